/*
 * Managed resource backed by a DBAdapter: attribute reads and writes and single-row add and delete
 * go straight to the adapter. init must run first, because it creates the adapter from the given
 * properties through DBAdapterFactory, registers this resource with it and opens it; a creation or
 * open failure is only logged, leaving the adapter null or unopened. MOID queries merge the
 * superclass container DB with the adapter's results, and path queries use the relation DB.
 * shutdown runs the superclass shutdown and then closes the adapter.
 */
package no.dravivio.mgt.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.il.db.DBAdapter;
import no.dravivio.il.db.DBAdapterFactory;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;

public class DBResource extends AbstractManagedResource implements Serializable
{
    private static Logger log = Logger.getLogger();

    static final long serialVersionUID = -6875010593850041851L;

    /**
     * Default RID, shared by every instance built with the no-argument constructor.
     */
    public static final RID DB_RID = new RID( "DBResource" );

    private DBAdapter dbAdapter = null;

    public DBResource()
    {
        this( DB_RID );
    }

    public DBResource( RID rid )
    {
        setRID( rid );
    }

    public void setAttribute( MOID moid, String attribute, Object value )
    {
        // Each adapter-backed method dereferences dbAdapter directly, so calling one before init,
        // or after adapter creation failed, throws NullPointerException.
        dbAdapter.setAttribute( moid, attribute, value );
    }

    public void setAttributes( MOID moid, AttributeList attrList )
    {
        dbAdapter.setAttributes( moid, attrList );
    }

    public Object getAttribute( MOID moid, String attribute, boolean supressError )
    {
        return dbAdapter.getAttribute( moid, attribute, supressError );
    }

    public AttributeList getAttributes( MOID moid, String[] attributes, boolean supressError )
    {
        return dbAdapter.getAttributes( moid, attributes, supressError );
    }

    public MOID addRow( MOID tableMoid, AttributeList attributes, String rowClassname ) throws AttributeNotFoundException, InvalidAttributeValueException
    {
        return dbAdapter.addRow( tableMoid, attributes, rowClassname );
    }

    public void deleteRow( MOID rowMoid, String rowClassname ) throws InstanceNotFoundException
    {
        dbAdapter.deleteRow( rowMoid, rowClassname );
    }

    @Override
    public MOIDList queryMBeans( QueryPath qp )
    {
        MOIDList retvalue = new MOIDList();
        try {
            // Results are copied into the list by index in the order the relation DB returns them;
            // a null result leaves the list empty.
            RelationResult[] result = getRelationDB().queryMBeans( qp );
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    retvalue.add( i, result[i].getMOID() );
                }
            }
        }
        catch (RelationNotFoundException e) {
            // A lookup failure is logged and an empty list is returned instead of the exception.
            log.warn( "Failed looking up relations for query " + qp, e );
        }

        return retvalue;
    }

    @Override
    public MOIDList queryMBeans( MOID moid )
    {
        MOIDList rc = null;

        // A null QueryExp is passed, so the container DB is not given a filter expression.
        MOIDList containerList = getContainerDB().find( moid, (QueryExp) null );

        MOIDList dbadapterList = dbAdapter.findMBeans( moid );

        // Container matches come first and adapter matches are appended after them; nothing here
        // removes an MOID that both sources return.
        rc = new MOIDList( containerList );
        rc.addAll( dbadapterList );

        return rc;
    }

    public boolean isConnected()
    {
        // Always reports connected, whatever state the adapter is in.
        return true;
    }

    /**
     * No startup work; the adapter is created and opened in init.
     */
    @Override
    public void startup()
    {
    }

    @Override
    public void shutdown( boolean removeActiveAlarms )
    {
        // The superclass shutdown runs before the adapter is closed; a close failure is logged and
        // not rethrown.
        super.shutdown( removeActiveAlarms );
        try {
            dbAdapter.close();
        }
        catch (AxxException e) {
            log.error( "Failed cleaning up DBAdapter", e );
        }
    }

    @Override
    public void init( Properties properties, MBeanContainer cont )
    {
        // Read before super.init; when the property is set it wins over the application profile
        // name.
        String eqType = properties.getProperty( "DBResource.eqType" );

        super.init( properties, cont );

        if (eqType != null) {
            setEquipmentType( eqType );
        }
        else {

            // Without the property, the equipment type becomes the name of the current application
            // profile.
            String appName = ApplicationRunner.getCurrentProfile().getName();

            setEquipmentType( appName );
        }

        // The no-argument form always runs; the named feature list is applied afterwards only when
        // DBResource.features is set.
        initFeatures();

        String features = properties.getProperty( "DBResource.features" );
        if (features != null) {
            initFeatures( features );
        }

        try {
            dbAdapter = DBAdapterFactory.createAdapter( properties );
            // The adapter is given this resource before open is called with the same properties.
            dbAdapter.setManagedResource( this );
            dbAdapter.open( properties );
        }
        catch (AxxException e) {
            // Failure is only logged, so init returns normally even when the adapter is unusable.
            log.error( "Failed creating db adapter", e );
        }
    }

    @Override
    public void setEquipmentType( String eqType )
    {
        super.setEquipmentType( eqType );
    }

    public void executeBatch( Batch batch )
    {
        List batchList = batch.getBatchList();
        Iterator iter = batchList.iterator();
        while (iter.hasNext()) {
            BatchOp op = (BatchOp) iter.next();
            // Each operation has its own try, so one failing operation does not stop the rest of
            // the batch.
            try {
                switch (op.getType()) {
                    case BatchOp.GET:
                        BatchGet getOp = (BatchGet) op;
                        String[] attrs = getOp.getAttributes();
                        if (attrs.length > 0) {
                            AttributeList params = new AttributeList();
                            op.setResult( params );
                        }
                        else {
                            op.setResult( new AttributeList() );
                        }
                        break;
                    default:
                        // Operations of any other type are logged and left without a result or
                        // exception.
                        log.warn( "No handler for " + op.getTypeString() );
                }
            }
            catch (Exception e) {
                SystemException se = null;
                if (!(e instanceof SystemException)) {
                    // Exceptions that are not already SystemException are wrapped in a
                    // RemoteException whose message starts with the operation's type string.
                    se = new RemoteException( op.getTypeString() + " operation failed", e );
                }
                else {
                    se = (SystemException) e;
                }

                // The error is recorded on the operation rather than thrown, and the loop
                // continues with the next operation.
                op.setException( se );
            }
        }
    }

    public String[] getMappedAttributes( MOID moid, String[] attributes )
    {
        // No mapping is applied; the same array instance is returned.
        return attributes;
    }

}
