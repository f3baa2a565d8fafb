package no.dravivio.mgt;

/**
 * This interface allows an class to describe the initial data in the
 * {@link no.dravivio.mgt.ManagedResourceMock}. An example is provided below:
 * <p>
 * <i> ManagedResourceMock mrMock = new ManagedResourceMock(&quot;test&quot;);</i><br/>
 * <i> new ManagedResourceMockPopulator() {</i><br/>
 * <i> public void populate(ManagedResourceMock resource) {</i><br/>
 * <i>      // Populate the database here</i><br/>
 * <i>      resource.insertMockBean(....);</i><br/>
 * <i>  }</i><br/>
 * <i> }.populate(mrMock);</i><br/>
 */
public interface ManagedResourceMockPopulator {
    /**
     * The populate method. It is in this method that the database
     * will be initialized using the
     * {@link no.dravivio.mgt.ManagedResourceMock#insertMockBean(MOID, AttributeList)}
     * method.
     * @param resource The resource.
     */
    void populate(ManagedResourceMock resource);
}
