package no.dravivio.mgt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.NotImplementedException;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;

/**
 * A mock implementation of ManagementServer.
 */
public class ManagementServerMock extends DefaultBaseService implements ManagementServer {
    /**
     * Package-visible so tests in this package can inspect it; lookups use RID's equals and
     * hashCode, so a test must query with an RID equal to the one it inserted.
     */
    Map<RID, String> ridToEqType = new HashMap<RID, String>();

    public ManagementServerMock() {
    }

    /**
     * Registers or replaces the equipment type for a resource; a second call with an equal RID
     * overwrites the earlier value.
     */
    public void mockInsertResource(RID rid, String eqType) {
        ridToEqType.put(rid, eqType);
    }

    /**
     * Removing an unknown RID does nothing; after removal, getEquipmentType for that resource
     * throws ResourceNotFoundException.
     */
    public void mockRemoveResource(RID rid) {
        ridToEqType.remove(rid);
    }

    public Feature getFeature(MOID moid, String featureKey) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public FeatureList getFeatures(MOID moid, boolean onlyEnabled) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * Grants every operation regardless of object, operation type, name or arguments, so callers
     * under test never see an authorization refusal here.
     */
    public boolean isAuthorized(MOID moid, ManagementOperations.OperationType opType, String name, Object[] args) {
        return true;
    }

    /**
     * Reports every feature as enabled, even though getFeature and getFeatures themselves are not
     * implemented.
     */
    public boolean isEnabled(MOID moid, String featureKey) {
        return true;
    }

    public void setFeatureEnabled(MOID moid, String featureKey, boolean enableStatus) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * Object reads and writes are not modelled; a test that reaches any of these methods fails
     * with NotImplementedException instead of getting a default value.
     */
    public MOID create(MOID moid, Object[] params, String[] signature) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public void delete(MOID moid) throws OperationException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public Batch executeBatch(Batch batch) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public Object getAttribute(MOID moid, String attribute) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public String getEquipmentType(RID rid) {
        String eqType = ridToEqType.get(rid);
        // A missing entry, whether never inserted or since removed, surfaces as
        // ResourceNotFoundException rather than a null equipment type.
        if (eqType == null) {
            throw new ResourceNotFoundException("No resource found for " + rid);
        }

        return eqType;
    }

    public Object invoke(MOID moid, String method, Object[] args, String[] sigs) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * All three query variants throw, so tests cannot discover MOIDs through this server.
     */
    public MOIDList queryMBeans(QueryPath qp) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public MOIDList queryMBeans(MOID moid) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public void setAttribute(MOID moid, Attribute attribute) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public void setAttributes(MOID moid, AttributeList attributes) throws OperationException, MBeanException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * @return Empty set.
     */
    public Set<String> getAncestors(String classname) {
        // No class hierarchy is modelled, so every class name or object appears to have neither
        // ancestors nor descendants.
        return Collections.emptySet();
    }

    /**
     * @return Empty set.
     */
    public Set<String> getAncestors(MOID child) {
        return Collections.emptySet();
    }

    /**
     * @return Empty set.
     */
    public Set<String> getDescendants(String classname) {
        return Collections.emptySet();
    }

    /**
     * @return Empty set.
     */
    public Set<String> getDescendants(MOID parent) {
        return Collections.emptySet();
    }

    public MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException, ReflectionException,
                                                    IntrospectionException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public boolean isInstanceOf(MOID name, String className) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * MBean registration is not modelled, so class metadata cannot be supplied to or read from
     * this mock.
     */
    public MBeanInfo registerMBean(String className) throws NotCompliantMBeanException, ReflectionException,
                                                             IntrospectionException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public MBeanInfo registerMBean(MBeanInfo info) throws NotCompliantMBeanException, ReflectionException,
                                                           IntrospectionException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public void unRegisterMBean(String className) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    /**
     * Notification support is absent, so registering a listener throws instead of silently
     * dropping it.
     */
    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter, Object handback)
                throws IllegalArgumentException {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }

    public void removeNotificationListener(NotificationListener listener) {
        throw new NotImplementedException("Method not implemented in ManagementServerMock class");
    }
}
