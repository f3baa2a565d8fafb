/*
 * Applies one change to a managed object and can undo it afterwards: create ('c'), delete ('r'),
 * set attributes ('s') or nothing ('N'). execute and rollback each dispatch to whichever inherited
 * backend is set, managementOps or entityManager, and they refuse to run when both or neither are
 * set. Each backend-specific execute method stores rollbackData before or after the change, and
 * the matching rollback method reads it. Rollback therefore only works after execute on the same
 * instance. Each backend method reports its outcome through publishResult in a finally block.
 */
package no.dravivio.im.common;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.StatusFeedbackSink;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;

/**
 Operation that modifies a managed object, either through an
 IEntityDomainManager or through a ManagementOperations instance.
 The operation can be rolled back by calling the <code>rollback</code> method.
 */
public class MoModification extends MoOperation {

    /** Sink to receive status feedback from servers */
    protected IStatusFeedback statusFeedback = new StatusFeedbackSink(null);

    /**
     * Used by both IEntityDomainManager and ManagementOperations modes:
     * IEntityDomainManager
     * <code>create</code>: rollbackData is the MOID of the created object
     * IEntityDomainManager
     * <code>delete</code>: rollbackData is the attributes of the victim
     * ManagementOperations <code>create</code>:
     * rollbackData is the MOID of the created object ManagementOperations
     * <code>delete</code>: rollbackData is the attributes and MOID of the deleted
     * object ManagementOperations
     * <code>setAttributes</code>: attributes and MOID the object <u>prior</u>
     * to modifying all attributes
     */
    private Object rollbackData = null;

    static final long serialVersionUID = -2271129298272567941L;

    /**
     * @throws IllegalArgumentException
     */
    public MoModification(char operation, AttributeList attributes) throws IllegalArgumentException {
        this(operation, null, attributes);
    }

    /**
     * @throws IllegalArgumentException
     */
    public MoModification(char operation, MOID target, AttributeList attributes)
            throws IllegalArgumentException {
        setState(operation, target, attributes);
    }

    /**
     * Copy constructor
     */
    public MoModification(MoOperation op) {
        // The target and both backend references are assigned directly, and only the attribute
        // list goes through clone(). statusFeedback and rollbackData are not carried over, so the
        // copy starts with a fresh sink and no undo data.
        this.target = op.target;
        this.entityManager = op.entityManager;
        this.entityManagerType = op.entityManagerType;
        this.managementOps = op.managementOps;
        this.operation = op.operation;
        this.attributes = (AttributeList) op.getAttributeList().clone();
    }

    /**
     * A null sink is allowed, and the entity-manager create and delete calls then get a new
     * StatusFeedbackSink each time.
     */
    public void setStatusFeedback(IStatusFeedback newFb) {
        statusFeedback = newFb;
    }

    /**
     * Change parameters.
     * 
     * @throws IllegalArgumentException
     *             , if the value of the <b>operation </b> parameter is invalid.
     */
    public void setState(char operation, MOID target, AttributeList attributes)
            throws IllegalArgumentException {
        // The code is validated first, so an invalid code throws before any field changes.
        checkValidOperation(operation);
        this.operation = operation;
        this.target = target;
        this.attributes = attributes;
    }

    public void execute() throws ApplicationException, EnvironmentException {
        try {
            //Execute either against an entityManager or managementOperations interface
            if (null != managementOps && null == entityManager) {
                executeManagementOps();
            } else if(null == managementOps && null != entityManager) {
                executeEntityDomainManager();
            } else if(null != managementOps && null != entityManager) {
                throw new ApplicationException("Both an instance of ManagementOperations and IEntityDomainManager is regsiteres - don't know what to do");
            } else {
                throw new ApplicationException("Neither an instance of ManagementOperaions or IEntityDomainManager was registered - cannot do anything!");
            }
        } catch (MBeanException me) {
            throw new EnvironmentException("Failed to execute MoModification due to MBeanException",me);
        }
    }

    //Executes the operation requested against the IEntityDomainManager interface.
    protected void executeEntityDomainManager() throws MBeanException{
        // result and success feed publishResult in the finally block, which runs whether the
        // switch completes or throws.
        Object result = null;
        boolean success = false;
        try {
            switch (getOperation()) {
                case 'N':
                    break;
                case 'c':
                    // The entity manager receives a clone of the attributes, or an empty list when
                    // there are none.
                    AttributeList createList = null != getAttributeList() ? (AttributeList)getAttributeList().clone() : new AttributeList();
                    result = entityManager.create(entityManagerType, createList, null != statusFeedback ? statusFeedback : new StatusFeedbackSink(null));

                    // The returned value is stored even when the create does not count as a
                    // success, so rollback deletes whatever was returned.
                    rollbackData = result; // The MOID in a create operation
                    // Success needs a MOID that is not MOID.NULL and carries a resource id. Any
                    // other return value is published as a failure without throwing.
                    if (null != result && result instanceof MOID) {
                        if (!MOID.NULL.equals(result)&& null != ((MOID) result).getResourceId()) {
                            success = true;
                        }
                    }
                    break;
                case 'r':
                    // The optional "Cascade" attribute requests a cascading delete, and FALSE is
                    // passed when it is absent.
                    Boolean cascade = (Boolean)getAttributeList().getValue("Cascade");
                    try {
                        // The snapshot is taken before the delete, and a failed read is ignored.
                        // rollbackData then stays null, so rollback later throws "no recreation
                        // data".
                        rollbackData = entityManager.getAttributes(getMoid(),new String[0]);
                    } catch (Throwable t) {
                    }
                    result = entityManager.delete(getMoid(),null !=cascade ? cascade : Boolean.FALSE,null != statusFeedback ? statusFeedback : new StatusFeedbackSink(null));
                    // Success is reported whatever delete returns.
                    success = true;
                    break;
                case 's':
                    // Only the attributes about to change are read. The target MOID is stored
                    // under "Id" so rollback knows where to write the old values back.
                    rollbackData = entityManager.getAttributes(getMoid(),getAttributeList().getNames());
                    ((AttributeList) rollbackData).set("Id", getMoid());
                    result = entityManager.setAttributes(getMoid(), getAttributeList());
                    success = checkResults(result);
                    break;
                default:
                    // An unknown code falls into the Throwable handler below and surfaces as an
                    // ApplicationException.
                    throw new RuntimeException("No such MoModification operation: " +
                                               getOperation());
            }
        } catch (SystemException se) {
            // A SystemException passes through unwrapped. Any other throwable becomes an
            // ApplicationException with the throwable as its cause.
            throw se;
        } catch (Throwable t) {
            // The throwable becomes the published result, so receivers see the cause of the
            // failure.
            result = t;
            throw new ApplicationException("Failed to execute modification on " +
                                            IMUtil.getInstance().getLabel(getNE()) +
                                           ":\n" + toString() +
                                           (null != getAttributeList() ? "\n" +
                                                   getAttributeList().toColumnString() :
                                                   ""), t);
        } finally {
            publishResult(getOperation(), success, result);
        }
    }

    protected boolean checkResults(Object result) {
        boolean success = false;
        // Success means the backend returned null or a list equal to the one sent. A returned list
        // with a different value for any attribute marks the set as failed.
        if (null == result || getAttributeList().equals(result)) {
            success = true;
        }
        return success;
    }

    //Executes the operation requested against the ManagementOperations interface.
    protected void executeManagementOps() throws MBeanException,ApplicationException{
        Object result = null;
        boolean success = false;
        try {
            switch (getOperation()) {
                case 'N':
                    break;
                case 'c':
                    // The object is created at getMoid() with empty parameter and signature
                    // arrays. Its attributes are then set on the MOID the backend returned.
                    MOID rc = managementOps.create(getMoid(),new Object[0],new String[0]);
                    managementOps.setAttributes(rc, getAttributeList());
                    // setMoid points this operation at the created object, so later calls use the
                    // returned id.
                    setMoid(rc);
                    rollbackData = rc;
                    result = rc;
                    success = true;
                    break;
                case 'r':
                    // The attributes and MOID are read before the delete so that rollback can
                    // recreate the object; if the read fails, rollbackData stays null and rollback
                    // refuses.
                    try {
                        AttributeList saved = managementOps.getAttributes(getMoid(), new String[0]);
                        saved.set("Id", getMoid());
                        rollbackData = saved;
                    } catch (Throwable t) {
                    }
                    managementOps.delete(getMoid());
                    result = Boolean.TRUE;
                    success = true;
                    break;
                case 's':
                    // With no attributes, nothing is read or written and rollbackData stays null.
                    // rollbackManagementOps recognises this pair and succeeds without calling the
                    // backend.
                    if (!getAttributeList().isEmpty()) {
                        rollbackData = managementOps.getAttributes(getMoid(),getAttributeList().getNames());
                        ((AttributeList) rollbackData).set("Id",getMoid());
                        managementOps.setAttributes(getMoid(), getAttributeList());
                        result = Boolean.TRUE;
                        success = true;
                    } else {
                        result = Boolean.TRUE;
                        success = true;
                    }
                    break;
                default:
                    throw new RuntimeException("No such MoModification operation: " +
                                               getOperation());
            }
        } catch (SystemException se) {
            throw se;
        } catch (Throwable t) {
            result = t;
            throw new ApplicationException("Failed to execute " +
                                           toString(), t);
        } finally {
            publishResult(getOperation(), success, result);
        }
    }

    /**
     * Dispatches the same way as execute and relies on rollbackData from an earlier execute on
     * this instance.
     */
    public void rollback() {
        try {
            //Rollback either using a entityManager or managementOperations interface
            if (null != managementOps && null == entityManager) {
                rollbackManagementOps();
            } else if(null == managementOps && null != entityManager) {
                rollbackEntityDomainManager();
            } else if(null != managementOps && null != entityManager) {
                throw new ApplicationException("Both an instance of ManagementOperations and IEntityDomainManager is regsiteres - don't know what to do");
            } else {
                throw new ApplicationException("Neither an instance of ManagementOperaions or IEntityDomainManager was registered - cannot do anything!");
            }
        } catch (MBeanException me) {
            throw new EnvironmentException("Failed to rollback MoModification due to MBeanException",me);
        }
    }

    //Performs a rollback using the managementOperations interface
    protected void rollbackManagementOps() throws MBeanException,ApplicationException {
        Object result = null;
        boolean success = false;
        try {
            switch (getOperation()) {
                case 'c':
                    // Deletes the MOID recorded by the create.
                    MOID victim = (MOID) rollbackData;
                    managementOps.delete(victim);
                    success = true;
                    break;
                case 'r':
                    AttributeList recreate = (AttributeList) rollbackData;
                    if (null != recreate) {
                        // "Id" is removed before setAttributes so that only real attributes are
                        // written. The MOID stored under it is where the object is re-created.
                        MOID id = (MOID)recreate.removeAttribute("Id").getValue();
                        MOID createdId = managementOps.create(id,new Object[0],new String[0]);
                        result = "Created " + createdId;
                        managementOps.setAttributes(createdId , recreate);
                        // The message reads like "Created" plus the new MOID plus ", and set 4
                        // attributes", with the count taken after "Id" was removed.
                        result = result + ", and set " + recreate.size() + " attributes";
                        success = true;
                    } else {
                        throw new MoOperationRollbackException(this,
                            "Cannot rollback: no recreation data", null);
                    }
                    break;
                case 's':
                    // This matches the empty-list case of executeManagementOps, where nothing was
                    // changed.
                    if (null == rollbackData && getAttributeList().isEmpty()) {
                        success = true;
                        break;
                    }
                    AttributeList recreateAtts = (AttributeList) rollbackData;
                    // The saved values are written back to the MOID stored under "Id".
                    MOID id = (MOID)recreateAtts.removeAttribute("Id").getValue();
                    managementOps.setAttributes(id,recreateAtts);
                    success = true;
                    result = recreateAtts;
                    break;
                default:
                   // 'N' and any other code do nothing, so success stays false and a failed 'R' is
                   // published.
                   ;
            }
        } catch (Throwable t) {
            result = t;
            // A MoOperationRollbackException thrown above is rethrown as is, and any other
            // throwable is wrapped in one.
            if (t instanceof MoOperationRollbackException) {
                throw (MoOperationRollbackException) t;
            } else {
                throw new MoOperationRollbackException(this,"Failed to rollback " + toString(), t);
            }
        } finally {
            // Rollbacks are published under 'R', not under the original operation code.
            publishResult('R', success, result);
        }
    }
    
    //Performs a rollback using the EntityDomainManager interface. 
    protected void rollbackEntityDomainManager() throws MBeanException {
        boolean success = false;
        Object result = null;
        try {
            switch (getOperation()) {
                case 'c':
                    MOID victim = (MOID) rollbackData;
                    // The created object is deleted without cascade and with no feedback sink.
                    entityManager.delete(victim, Boolean.FALSE, null);
                    success = true;
                    break;
                case 'r':
                    AttributeList recreate = (AttributeList) rollbackData;
                    if (null != recreate) {
                        // The object is re-created from the saved attributes by entityManagerType.
                        // "Id" is dropped and no MOID is passed to create.
                        recreate.removeAttribute("Id");
                        result = entityManager.create(entityManagerType,recreate,null);
                        success = true;
                    } else {
                        throw new MoOperationRollbackException(this,
                            "Cannot rollback: no recreation data", null);
                    }
                    break;
                case 's':
                    // Needs the snapshot from an earlier 's' execute. Without it the call fails
                    // and surfaces as a MoOperationRollbackException.
                    AttributeList recreateAtts = (AttributeList) rollbackData;
                    MOID id = (MOID)recreateAtts.removeAttribute("Id").getValue();
                    entityManager.setAttributes(id,recreateAtts);
                    success = true;
                    result = recreateAtts;
                    break;
                default:
                   ;
            }
        } catch (Throwable t) {
            result = t;
            if (t instanceof MoOperationRollbackException) {
                throw (MoOperationRollbackException) t;
            } else {
                throw new MoOperationRollbackException(this,"Failed to rollback " + toString(), t);
            }
        } finally {
            publishResult('R', success, result);
        }
    }
}
