package no.dravivio.mgt;

/**
 * The <code>MBeanFactory</code> is an interface for creating MBeans.
 */
public interface MBeanFactory {

    /**
     * Creates the MBean.
     *
     * @param id         The id of the MBean that has been selected for creation.
     * @param creParams  The param values of the constructor signature.
     * @param creSigs    The signature of the constructor to create an instance through.
     * @throws ReflectionException Thrown if the instance can't be created by reflection.
     * @throws MBeanException      General error.
     */
    Mo create(MOID id, Object[] creParams, Class<? extends Object>[] creSigs) throws ReflectionException,
            MBeanException;

    /**
     * Sets the eq id.
     */
    public void setEqId(String eq);
}
