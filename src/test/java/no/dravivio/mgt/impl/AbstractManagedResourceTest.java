/*
 * Tests AbstractManagedResource through MinimalResource, a subclass whose overridden operations
 * all throw MinimalResourceException. The first group calls ManagedResource methods, some through
 * overloads that MinimalResource does not declare, and expects that exception, so each call must
 * reach a MinimalResource method. The second group expects UnsupportedOperationException from
 * create, delete, invoke and getIterator, none of which MinimalResource overrides. The last test
 * checks that getResourceImpl returns an object of class MinimalResource.
 */
package no.dravivio.mgt.impl;

import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;

import org.junit.Assert;
import org.junit.Test;

public class AbstractManagedResourceTest {

    /**
     * One instance is shared by all tests. No test changes its state, because each call either
     * throws or only reads the resource's class.
     */
    private static ManagedResource resource = new MinimalResource();
    
    
    /**
     * Every overridden method throws the test-local exception. A test that sees that exception
     * therefore knows the call reached this subclass rather than a base-class default.
     */
    static class MinimalResource extends AbstractManagedResource {
        
        public Object getAttribute(final MOID moid, final String attribute, boolean supressError) throws SystemException {
            throw new MinimalResourceException();
        }
        
        public void setAttribute(final MOID moid, final String attribute, final Object value) {
            throw new MinimalResourceException();
        }
        
        public AttributeList getAttributes(final MOID moid, final String[] attributes, boolean supressError) throws SystemException {
            throw new MinimalResourceException();
        }
        
        public void setAttributes(final MOID moid, final AttributeList attrList) {
            throw new MinimalResourceException();
        }
        
        public MOID addRow(final MOID tableMoid, final AttributeList attrList, final String rowClassname) throws AttributeNotFoundException, InvalidAttributeValueException {
            throw new MinimalResourceException();
        }
        
        public void deleteRow(final MOID rowMoid, final String rowClassname) throws InstanceNotFoundException {
            throw new MinimalResourceException();
        }
        
        public boolean isConnected() {
            throw new MinimalResourceException();
        }
        
        public void executeBatch(final Batch batch) {
            throw new MinimalResourceException();
        }
        
        public String[] getMappedAttributes(final MOID moid, final String[] attributes) {
            throw new MinimalResourceException();
        }

    }
    
    
    /**
     * A dedicated unchecked type keeps calls routed to MinimalResource apart from the
     * UnsupportedOperationException that the base-class operations throw.
     */
    static class MinimalResourceException extends RuntimeException {
        private static final long serialVersionUID = -6962224197719591210L;
    }
    

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForGetAttribute() {
        // This is a two-argument overload, while MinimalResource declares only the three-argument
        // form with supressError. The expected exception shows that the base class forwards the
        // call to that form.
        resource.getAttribute(null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForGetAttributes() {
        // As with getAttribute, the two-argument call has to be forwarded to the subclass's
        // three-argument getAttributes.
        resource.getAttributes(null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForSetAttribute() {
        resource.setAttribute(null, null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForSetAttributes() {
        resource.setAttributes(null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForAddRow() {
        resource.addRow(null, null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForDeleteRow() {
        resource.deleteRow(null, null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForIsConnected() {
        resource.isConnected();
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForExecuteBatch() {
        resource.executeBatch(null);
    }

    @Test(expected=MinimalResourceException.class)
    public void throwLocalExceptionForGetMappedAttributes() {
        resource.getMappedAttributes(null, null);
    }

    @Test(expected=UnsupportedOperationException.class)
    public void verifyCreateNotSupported() {
        // MinimalResource does not override create, so this call runs the base-class behaviour.
        resource.create(null, null, null);
    }
    
    @Test(expected=UnsupportedOperationException.class)
    public void verifyDeleteNotSupported() {
        resource.delete(null);
    }

    @Test(expected=UnsupportedOperationException.class)
    public void verifyInvokeNotSupported() {
        resource.invoke(null, null, null);
    }

    @Test(expected=UnsupportedOperationException.class)
    public void verifyGetIteratorNotSupported() {
        resource.getIterator(null, null, null, null);
    }

    @Test
    public void checkThatResourceImplementationReturnsMinimalResource() {
        // getResourceImpl is not overridden here, so the base class must return an object whose
        // runtime class is the subclass.
        ManagedResource impl = resource.getResourceImpl();
        Assert.assertEquals(MinimalResource.class, impl.getClass());
    }

}
