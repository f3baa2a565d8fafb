package no.dravivio.im.common.feedback;

import java.util.Map;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public interface IMultiStatusFeedback {

    public static final String CLASS_OVERALL_STATUS =
            "no.dravivio.im.common.feedback.OverallFeedback";
    public static final MOID MOID_OVERALL_STATUS =
            new MOID( CLASS_OVERALL_STATUS, "Overall status", new RID( "DBResource" ) );
    public static final String ATT_ID = "Id";
    public static final String ATT_OPERATION = "Operation";
    public static final String ATT_PROGRESS = "Progress";
    public static final String ATT_TEXT = "Text";
    public static final String ATT_ETA = "ETA";
    public static final String ATT_EMSTIME = "EmsTime";
    
    /**
     * Special values are negative so they cannot clash with a percentage from 0 to 100.
     */
    public static final int PROGRESS_NOT_STARTED = -66;
    public static final int PROGRESS_INDETERMINATE = -1;
    /**
     * Progress values handled on their own: COMPLETED and CANCELLED get separate callbacks in
     * BasicMultiStatusFeedback.
     */
    public static final int PROGRESS_CANCELLED = -1024;
    public static final int PROGRESS_ERROR = -666;
    public static final int PROGRESS_COMPLETED = 100;

    // failure causes
    public static final int CAUSE_NETWORK_ERROR = 1;
    /** Connection dropped or timed out */
    public static final int CAUSE_NETWORK_TIMEOUT = 2;
    /** retrieved and computed data not the same */
    public static final int CAUSE_DATA_CORRUPTION = 3;
    /** The EMS cannot comply with a request */
    public static final int CAUSE_SYSTEM_ERROR = 4;
    /** unexpected, e.g. NPE, ClassCastException, */
    public static final int CAUSE_RUNTIME_ERROR = 5;
    /** If something unexpected came as the error, or there was a system error without any notification or hints about what it is*/
    public static final int CAUSE_UNKNOWN = 6;
    /** If the code did not anticipate the error */
    public static final int CAUSE_UNEXPECTED_ERROR = 7;
    /** abort and undo changes */
    public static final int DECISION_FAIL_ROLLBACK = 1;
    /** continue, may invalidate causality */
    public static final int DECISION_SKIP_CONTINUE = 2;
    /** retry */
    public static final int DECISION_RETRY = 3;

    /** Operation completion signalling fake operation name */
    public static final String OPERATION_COMPLETED = "Completed";

    /**
     * Announces the operations that will later be reported for deviceId.
     */
    public void registerFeedback ( MOID deviceId, String[] operationNames );    
    /**
     * progress carries the ATT_ keys of this interface; FeedbackAttributes fills them in.
     */
    public void updateFeedback( MOID deviceId, AttributeList progress );
    public void addListener(IFeedbackListener listener );
    public void removeListener( IFeedbackListener listener );

    /**
     * Returns true if cancel operation is requested, so the worker can stop its execution.
     * @return true if the client wants the calling concurrent process to stop in a graceful manner
     * */
    public boolean isCancelled();

    /**
     * The client may request the handler to give a decision about what to do in next step of processing.
     * @param root id indicating the domain
     * @param causeCode indicating what went wrong, intended for automated processing
     * @param errorString brief information to be shown to operator
     * @param resolution how to resolve this situation
     * @param exception the exception that the request handler wants to relay to adder
     * @param optionMapReturned normally one of the BasicMultiStatusFeedback options: OPT_ROLLBACK_RETRY_CONTINUE, OPT_RETRY_CONTINUE or OPT_CONTINUE_CANCEL 
     * @return one of the DECISION_XXX values, like DECISION_SKIP_CONTINUE
     */
    public int requestErrorHandling( MOID root, int causeCode, String errorString, String resolution, Throwable exception, Map <String, Integer>optionMapReturned );
}
