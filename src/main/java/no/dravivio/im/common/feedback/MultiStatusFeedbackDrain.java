/*
 * Writes feedback as text to whichever single sink its constructor received: a print stream, a
 * logger or a status-feedback object. Each constructor sets one sink and leaves the others null,
 * so the no-argument form discards everything. Listeners are only announced on the stream, never
 * stored, and error requests always resolve to rollback.
 */
package no.dravivio.im.common.feedback;

import java.io.PrintStream;
import java.util.Map;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * An implementation that passes on feedback to a print stream, a logger or an IStatusFeedback and does not respond
 * to errors
 */
public class MultiStatusFeedbackDrain implements IMultiStatusFeedback {

    private PrintStream stream;
    private Logger log;
    private IStatusFeedback sf;

    public MultiStatusFeedbackDrain() {
        stream = null;
    }

    public MultiStatusFeedbackDrain( Logger log ) {
        this.log = log;
    }

    public MultiStatusFeedbackDrain( PrintStream ps ) {
        stream = ps;
    }

    public MultiStatusFeedbackDrain( IStatusFeedback fb ) {
        sf = fb;
    }

    /**
     * One line per operation name goes to each sink that is set.
     */
    public void registerFeedback( MOID deviceId, String[] operationNames ) {
        if( null != stream ) {
            for( int i = 0; i < operationNames.length; i++ ) {
                stream.println( "Feedback registered: " + deviceId + "/" + operationNames[i] );
            }
        }
        if( null != log ) {
            for( int i = 0; i < operationNames.length; i++ ) {
                log.info( "Feedback registered: " + deviceId + "/" + operationNames[i] );
            }
        }
        if( null != sf ) {
            for( int i = 0; i < operationNames.length; i++ ) {
                sf.setStatusText( "Feedback registered: " + deviceId + "/" + operationNames[i] );
            }
        }
    }

    /**
     * The whole list is rendered in column form for each sink.
     */
    public void updateFeedback( MOID deviceId, AttributeList atts ) {
        if( null != stream ) {
            stream.println( "Feedback: " + deviceId + "/\n" + atts.toColumnString() );
        }
        if( null != log ) {
            log.info( "Feedback: " + deviceId + "/\n" + atts.toColumnString() );
        }
        if( null != sf ) {
            sf.setStatusText( "Feedback: " + deviceId + "/\n" + atts.toColumnString() );
        }

    }

    /**
     * The listener is not kept, so it never receives callbacks; only the print stream sees this.
     */
    public void addListener( IFeedbackListener listener ) {
        if( null != stream ) {
            stream.println( "Feedback Listener added: " + listener );
        }
    }

    public void removeListener( IFeedbackListener listener ) {
        if( null != stream ) {
            stream.println( "Feedback Listener removed: " + listener );
        }
    }

    /**
     * Cancellation is never requested.
     */
    public boolean isCancelled() {
        return false;
    }

    /**
     * Always answers rollback without looking at the cause or the offered options.
     */
    public int requestErrorHandling( MOID root, int cause, String request, String fixHint, Throwable exception, Map<String, Integer> replyOptions ) {
        return IMultiStatusFeedback.DECISION_FAIL_ROLLBACK;
    }
}
