package no.dravivio.im.common.feedback;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * This class adapts an IMultiStatusFeedback implementation so that it can be injected into existing systems that were
 * designed to provide feedback using an IStatusFeedback interface.
 * <p/>
 * <b>Beware:</b> IStatusFeedback doesn't support notifying client about occurrence
 * of an error during execution, so it should not be used for cases where errors require intervention from client.
 */
public class StatusFeedbackBridge implements IStatusFeedback {

    /**
     * Operation names registered with the wrapped feedback; curOp indexes them and only moves
     * forward.
     */
    private static String []OPS = { "Idle", "Working", "Done" };
    private int curOp = 0;
    private IMultiStatusFeedback fb;

    /**
     * Registers OPS right away so that later updates name an operation that is already known.
     */
    public StatusFeedbackBridge( IMultiStatusFeedback mfb ) {
        fb = mfb;

        // The bridged IStatusFeedback does not tell which operations will be
        // reported, so a fixed set of generic operations is registered.
        mfb.registerFeedback( MOID.NULL, OPS );
    }

    public void setStatusText( String status ) {
        FeedbackAttributes fbatts = new FeedbackAttributes();
        fbatts.setOperation(OPS[curOp]);
        fbatts.setText( status );
        fb.updateFeedback( MOID.NULL, fbatts );
    }

    public void setStatusText( String status, int mode ) {
        FeedbackAttributes fbatts = new FeedbackAttributes();
        fbatts.setOperation(OPS[curOp]);
        fbatts.setText( status + "(" + mode + ")" );
        fb.updateFeedback( MOID.NULL, fbatts );
    }

    /**
     * The first progress report moves Idle to Working.
     */
    public void setStatusProgress( int value ) {
        // some operation in progress => operation is Working...
        if( 0 == curOp ) {
            curOp = 1;
        }
        FeedbackAttributes fbatts = new FeedbackAttributes();
        fbatts.setOperation( OPS[curOp] );
        fbatts.setProgress( value );
        fb.updateFeedback( MOID.NULL, fbatts );
        // Reaching 100 marks the work Done; later calls keep reporting under Done.
        if( 100 == value ) {
            // done
            curOp = 2;
        }
    }

    /**
     * id and statusValue are joined as text, e.g. "port1: up".
     */
    public void setStatus( Object id, Object statusValue ) {
        FeedbackAttributes fbatts = new FeedbackAttributes();
        fbatts.setOperation(OPS[curOp]);
        fbatts.setText( id + ": " + statusValue );
        fb.updateFeedback( MOID.NULL, fbatts );
    }

}
