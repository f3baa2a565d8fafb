package no.dravivio.mgt.db;

import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.ReflectionException;

import org.apache.log4j.Category;

/**
 * MBeanContainerDB based on HashMap (MemoryDBImpl).
 * This is CSM specific implementation where we just create a dummy MBean when a request for a
 * non-existing MBean is received.
 */
public class CsmMemoryDBImpl extends MemoryDBImpl {

    private static Category cat = Category.getInstance( "mgt.db.MBeanContainerDB" );

    /**
     * Creates an instance of CsmMemoryDBImpl.
     */
    public CsmMemoryDBImpl() {
        cat.debug( "CsmMemoryDBImpl constructor" );
    }

    /**
     * Retrieves a Mo from the in-memory db.
     *
     * @param moid ID to search for.
     * @return Requested MBean.
     * @throws InstanceNotFoundException In case the instance wasn't found.
     * @see MBeanContainerDB#getMBean(MOID)
     */
    public Mo getMBean( MOID moid ) throws DBErrorException, InstanceNotFoundException {
        // Unlike MemoryDBImpl, a lookup for an unknown MOID never fails as not found: the MBean is
        // created and stored on the spot.
        Mo retval = null;

        if ( cat.isDebugEnabled() ) cat.debug( "CsmMemoryDBImpl.getMBean(" + moid.toString() + ") called..." );

        try {
            // A null QueryExp makes find use a null QueryPath, so no subclass expansion happens
            // here.
            MOIDList list = find( moid, ( QueryExp ) null );
            if ( list.size() > 0 )
                retval = super.getMBean( moid );
            else {
                // create() already inserts the new bean, so the following insertMBean finds the
                // MOID present and does nothing.
                retval = create( moid );
                insertMBean( retval );
            }
        } catch ( ReflectionException e ) {
            cat.error( "ReflectionException when trying " +
                    "to create new MBean with MOID " + moid.toString() +
                    " in getMBean()" + e.toString() );
            // Creation failures are logged and reported as not found, so callers see the same
            // exception as a plain miss.
            throw new InstanceNotFoundException();
        } catch ( MBeanException e ) {
            cat.error( "MBeanException when trying " +
                    "to create new MBean with MOID " + moid.toString() +
                    " in getMBean()" + e.toString() );
            throw new InstanceNotFoundException();
        } catch ( InstanceAlreadyExistsException e ) {
            cat.error( "MBeanException when trying " +
                    "to create new MBean with MOID " + moid.toString() +
                    " in getMBean()" + e.toString() );
            throw new InstanceNotFoundException();
        }

        return retval;
    }

    /**
     * Inserts a Mo to the database.
     *
     * @param bean MBean to insert.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     * @see MBeanContainerDB#insertMBean(Mo)
     */
    public void insertMBean( Mo bean ) throws DBErrorException {
        super.insertMBean( bean );
    }

    /**
     * Searches for Mo(s) in the repository specified by the MOID
     * with the given QueryExp.
     *
     * @param moid Template for the Mo(s) to search for. If this is <code>null</code> all
     * 			   Mo will match this parameter.
     * @param exp Query expression
     *
     * @return List of MOIDs matching the 'moid' and the QueryExp parameter.
     */
    public MOIDList find( MOID moid, QueryExp exp ) {
        return super.find( moid, exp );
    }

    /**
     * Not implemented.
     *
     * @param bean MBean to be updated in the repository.
     * @exception InstanceNotFoundException In case the MBean does not exist.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void updateMBean( Mo bean ) throws InstanceNotFoundException, DBErrorException {
    }

}
