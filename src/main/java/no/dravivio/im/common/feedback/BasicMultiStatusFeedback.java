/*
 * Fans progress reports out to a set of registered feedback listeners. The set is guarded by
 * synchronizing on itself, so registration, removal and dispatch never overlap. updateFeedback
 * decodes an attribute list into a completed, cancelled or update callback, and drops listeners
 * that fail with communication or I/O errors. Cancellation is never reported, and every
 * error-handling request is answered with rollback.
 */
package no.dravivio.im.common.feedback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * A dynamic implementation allowing calling clients to register listeners for subsequent feedback
 */
public class BasicMultiStatusFeedback implements IMultiStatusFeedback {
    // rollback, retry, continue SKIP
    public static Map<String, Integer> OPT_ROLLBACK_RETRY_CONTINUE;
    // retry, continue SKIP
    public static Map<String, Integer> OPT_RETRY_CONTINUE;
    // continue SKIP, cancel ROLLBACK
    public static Map<String, Integer> OPT_CONTINUE_CANCEL;

    /**
     * Each construction rebuilds the three static option maps, which map a button label to a
     * decision code; the rollback map copies the retry and continue entries and adds Rollback,
     * giving three entries.
     */
    public BasicMultiStatusFeedback() {
        OPT_RETRY_CONTINUE = new HashMap<String, Integer>(  );
        OPT_RETRY_CONTINUE.put( "Retry", new Integer( IMultiStatusFeedback.DECISION_RETRY ) );
        OPT_RETRY_CONTINUE.put( "Continue", new Integer( IMultiStatusFeedback.DECISION_SKIP_CONTINUE ) );

        OPT_CONTINUE_CANCEL = new HashMap<String, Integer>(  );
        OPT_CONTINUE_CANCEL.put( "Continue", new Integer( IMultiStatusFeedback.DECISION_SKIP_CONTINUE ) );
        OPT_CONTINUE_CANCEL.put( "Cancel", new Integer( IMultiStatusFeedback.DECISION_FAIL_ROLLBACK ) );

        OPT_ROLLBACK_RETRY_CONTINUE = new HashMap<String, Integer>(  );
        OPT_ROLLBACK_RETRY_CONTINUE.putAll( OPT_RETRY_CONTINUE );
        OPT_ROLLBACK_RETRY_CONTINUE.put( "Rollback", new Integer( IMultiStatusFeedback.DECISION_FAIL_ROLLBACK ) );

        // A TreeSet orders and deduplicates listeners through compareTo, which is why
        // IFeedbackListener extends Comparable; two listeners that compare as equal count as one.
        listeners = new TreeSet<IFeedbackListener>(  );
    }

    private Set<IFeedbackListener> listeners;
    protected static final Logger log = Logger.getLogger();

    public void addListener(IFeedbackListener listener ) {
        synchronized( listeners ) {
            if( ! listeners.contains( listener ) ) {
                listeners.add( listener );
            }
        }
    }

    /**
     * Each listener gets a registered call and a not-started update per operation, then one more
     * not-started update for the first operation, so the array must hold at least one name.
     */
    public void registerFeedback(MOID root, String[] operations) {
        synchronized( listeners ) {
            Iterator<IFeedbackListener> iter = listeners.iterator();
            while( iter.hasNext() ) {
                IFeedbackListener l = iter.next();
                for( int i = 0 ; i < operations.length; i++ ) {
                    l.registered( root, operations[i] );
                    l.update( System.currentTimeMillis(), root, operations[i], IMultiStatusFeedback.PROGRESS_NOT_STARTED, null, null );
                }
                l.update( System.currentTimeMillis(), root, operations[0], IMultiStatusFeedback.PROGRESS_NOT_STARTED, null, null );
            }
        }
    }

    public void removeListener( IFeedbackListener listener ) {
        synchronized( listeners ) {
            listeners.remove( listener );
        }
    }

    public void updateFeedback(MOID root, AttributeList atts) {
        String op = (String)atts.getValue( IMultiStatusFeedback.ATT_OPERATION );
        Integer p = (Integer) atts.getValue( IMultiStatusFeedback.ATT_PROGRESS );
        String txt = (String) atts.getValue( IMultiStatusFeedback.ATT_TEXT );
        String eta = (String) atts.getValue( IMultiStatusFeedback.ATT_ETA );
        // The event time comes from the EmsTime attribute when it is present, otherwise from the
        // local clock.
        long time = null == atts.getValue( IMultiStatusFeedback.ATT_EMSTIME )
                            ? System.currentTimeMillis()
                            : ((Long)atts.getValue( IMultiStatusFeedback.ATT_EMSTIME )).longValue();
        synchronized( listeners ) {
            Iterator<IFeedbackListener> iter = listeners.iterator();
            while( iter.hasNext() ) {
                IFeedbackListener l = iter.next();
                boolean errorRemove = false;
                try {
                    // Progress 100 becomes completed, -1024 becomes cancelled, and any other
                    // value, such as 50 or -666, is passed on as an update; a missing progress is
                    // reported as not started.
                    if( null != p ) {
                        switch ( p.intValue() ) {
                            case IMultiStatusFeedback.PROGRESS_COMPLETED:
                                l.completed( time, root, op );
                                break;
                            case IMultiStatusFeedback.PROGRESS_CANCELLED:
                                l.cancelled( time, root, op, txt );
                                break;
                            default:
                                l.update(time, root, op, p, txt, eta);
                                break;
                        }
                    } else {
                        l.update(time, root, op, IMultiStatusFeedback.PROGRESS_NOT_STARTED, txt, eta);
                    }
                } catch (Throwable t) {
                    log.warn( "Failed to update feedback listener: " + l.toString() + "\n" + atts.toColumnString(), t );
                    // Only communication and I/O failures mark the listener for removal; other
                    // exceptions are logged and the listener stays.
                    errorRemove = (t instanceof CommunicationException || t instanceof IOException);
                }
                if( errorRemove ) {
                    log.info( "Removing failed feedback listener: " + l.toString() );
                    // Removing through the iterator keeps the ongoing iteration valid.
                    iter.remove();
                }
            }
        }
    }

    public boolean isCancelled() {
        return false;
    }

    /**
     * Ignores the cause and the offered options and always answers rollback.
     */
    public int requestErrorHandling( MOID root, int cause, String request, String fixHint, Throwable exception, Map<String, Integer> replyOptions ) {
        return IMultiStatusFeedback.DECISION_FAIL_ROLLBACK;
    }
}
