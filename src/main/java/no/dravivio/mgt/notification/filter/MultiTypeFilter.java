package no.dravivio.mgt.notification.filter;

/**
 * Matches notifications of any of the given types.
 */
public class MultiTypeFilter extends TypeFilter {

    static final long serialVersionUID = 2604985873311254902L;

    /**
     * All matching is inherited from TypeFilter; this class only takes an array of types.
     */
    public MultiTypeFilter(int[] notificationTypes) {
        super(notificationTypes);
    }
}
