/*
 * Callbacks a feedback source makes for each operation: registration, progress updates, completion
 * and cancellation; Comparable lets implementations be held in a sorted set.
 */
package no.dravivio.im.common.feedback;

import no.dravivio.mgt.MOID;

public interface IFeedbackListener extends Comparable {

    public void registered( MOID root, String operation );

    public void update( long eventTime, MOID root, String operation, int progress, String text, String eta );

    public void completed( long eventTime, MOID root, String operation );

    public void cancelled( long eventTime, MOID root, String operation, String text );
}
