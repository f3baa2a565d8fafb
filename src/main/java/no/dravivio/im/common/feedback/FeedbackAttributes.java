/*
 * An attribute list with typed accessors for the feedback keys, in which every write also stamps
 * EmsTime with the current time. BasicMultiStatusFeedback later reads that stamp as the event
 * time, so it records the moment of the last change.
 */
package no.dravivio.im.common.feedback;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class FeedbackAttributes extends AttributeList {

    private static final long serialVersionUID = 6095389480912807671L;

    /**
     * Calls the superclass set directly, because going through the overriding set would call back
     * here without end.
     */
    private void recalcTime() {
        super.set( IMultiStatusFeedback.ATT_EMSTIME, new Long( System.currentTimeMillis() ) );
    }

    public FeedbackAttributes() {
        super();
    }

    public FeedbackAttributes( MOID id, String operation, int progress, String text ) {
        this();
        setId( id );
        // Operation is set before text because setOperation removes any existing text; a null
        // operation or text is skipped, while progress is always written.
        if( operation != null ) {
            setOperation( operation );
        }
        setProgress( progress );
        if( text != null ) {
            setText( text );
        }

    }

    public void set( String name, Object value ) {
        super.set( name, value );
        recalcTime();
    }

    public void setText( String text ) {
        set( IMultiStatusFeedback.ATT_TEXT, text );
    }

    public String getText() {
        return (String) getValue( IMultiStatusFeedback.ATT_TEXT );
    }

    public void setProgress( int progress ) {
        set( IMultiStatusFeedback.ATT_PROGRESS, new Integer( progress ) );
    }

    public Integer getProgress() {
        return (Integer) getValue( IMultiStatusFeedback.ATT_PROGRESS );
    }

    public void setETA( long eta ) {
        set( IMultiStatusFeedback.ATT_ETA, new Long( eta ) );
    }

    public Long getETA() {
        return (Long) getValue( IMultiStatusFeedback.ATT_ETA );
    }

    public void setOperation( String op ) {
        set( IMultiStatusFeedback.ATT_OPERATION, op );
        // A new operation starts without the previous operation's text.
        removeAttribute( IMultiStatusFeedback.ATT_TEXT );
    }

    public String getOperation() {
        return (String) getValue( IMultiStatusFeedback.ATT_OPERATION );
    }

    public void setId( MOID id ) {
        set( IMultiStatusFeedback.ATT_ID, id );
    }

    public MOID getId() {
        return (MOID) getValue( IMultiStatusFeedback.ATT_ID );
    }

}
