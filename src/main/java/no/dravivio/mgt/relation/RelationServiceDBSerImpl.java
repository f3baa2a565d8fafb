package no.dravivio.mgt.relation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 *
 * Basic persistence impl for the relation service, storing its maps as
 * serialized files.
 */
public abstract class RelationServiceDBSerImpl implements RelationServiceDB {

    /**
     * The four maps are HashMaps guarded by synchronizing on each map itself; a step that touches
     * several maps is not atomic across them.
     */
    private Category cat =  Category.getInstance( "mgt.relation.RelationServiceDB");
    /**
     * Starts as the working directory; init resolves the configured path against it and then
     * replaces it with the absolute result.
     */
    private String currentPath = System.getProperty("user.dir");
    private HashMap mRelTypeName2RelTypeObject;
    private HashMap mRelTypeName2RelIds;
    private HashMap mRelId2RelObj;
    private HashMap mRelId2RelTypeName;
    private File rtn2rto;
    private File rtn2ri;
    private File ri2ro;
    private File ri2rtn;

    /** Creates a new instance. */
    public RelationServiceDBSerImpl() {
        if(cat.isDebugEnabled()){
            cat.debug("RealtionServieceDBSerImpl constructor called");
        }
    }

    /**
     * Notifies the service dbimpl to initialize itself. The database location
     * can be provided in the 'Relation.db.path' property.
     *
     * @param properties The Properties containing the required arguments
     */
    public void init(Properties properties) throws AxxException {

        // A relative value is resolved against the working directory, so the default "." stores
        // the map files there.
        String path = properties.getProperty("Relation.db.path", ".");

        File root = new File(path);
        if(!root.isAbsolute()){
            root = new File(currentPath,path);
        }

        // An existing directory is reused; mkdirs also creates any missing parents, and failure to
        // create aborts init.
        if(!root.isDirectory()){
            if(!root.mkdirs()){
                cat.error( "Unable to init the RelationService DB" );
                throw new DBErrorException("Unable to create needed directory");
            }
        }

        currentPath = root.getAbsolutePath();

        // Each map has its own file under the root; initMap creates an empty file when none
        // exists, which writeMap later relies on.
        rtn2rto = new File(currentPath,"rtn2rto.map");
        mRelTypeName2RelTypeObject = initMap( rtn2rto.getAbsolutePath() );

        rtn2ri = new File(currentPath,"rtn2ri.map");
        mRelTypeName2RelIds = initMap( rtn2ri.getAbsolutePath() );

        ri2ro = new File(currentPath,"ri2ro.map");
        mRelId2RelObj = initMap(ri2ro.getAbsolutePath() );

        ri2rtn = new File(currentPath,"ri2rtn.map");
        mRelId2RelTypeName = initMap( ri2rtn.getAbsolutePath() );

    }

    /**
     * Adds a relation.
     *
     * @param theRelObject The Relation object to store in the database.
     * @throws DBErrorException If there is a problem accessing the DB.
     */
    public void addRelation( Relation theRelObject ) throws DBErrorException {
        String theRelId = theRelObject.getId();
        String theRelTypeName = theRelObject.getRelationTypeName();

        //Add to relation id to relation object table
        synchronized( mRelId2RelObj ) {
            mRelId2RelObj.put( theRelId, theRelObject );
        }

        //Add to relation id to relation type name table
        synchronized( mRelId2RelTypeName ) {
            mRelId2RelTypeName.put( theRelId, theRelTypeName );
        }

        //Add to relation type name to relation id table
        synchronized( mRelTypeName2RelIds ) {
            // The list stored in the map is changed in place, so it is put back only when newly
            // created.
            ArrayList relIdsList = (ArrayList) mRelTypeName2RelIds.get( theRelTypeName );

            boolean firstRelationId = false; //Knows if this is the first relation of this type
            if( relIdsList == null ){
                firstRelationId = true;
                relIdsList = new ArrayList();
            }
            // Duplicate ids are not checked; adding the same relation twice lists its id twice
            // under the type.
            relIdsList.add( theRelId );

            if ( firstRelationId ){	//Only add to table if it is not already available
                mRelTypeName2RelIds.put( theRelTypeName, relIdsList );
            }
        }

        //and save the maps to file
        writeMap( mRelId2RelObj, ri2ro.getAbsolutePath() );
        writeMap( mRelId2RelTypeName, ri2rtn.getAbsolutePath() );
        writeMap( mRelTypeName2RelIds, rtn2ri.getAbsolutePath());
    }

    /**
     * Adds a relation type The name of RelationType is its unique identifier in
     * relation service.
     *
     * @param type The relation type to insert.
     * @throws DBErrorException If there is a problem accessing the DB.
     * @throws InvalidRelationTypeException If there exists a relation type with the same name already in the database.
     */
    public void addRelationType( RelationType type ) throws InvalidRelationTypeException, DBErrorException {
        String relTypeName = type.getName();
        RelationType theType = null;

        // Lookup and insert take the lock separately, so two callers with the same name can both
        // pass the check and the later one wins.
        synchronized( mRelTypeName2RelTypeObject ) {
            theType = (RelationType) mRelTypeName2RelTypeObject.get( relTypeName );
        }

        if( theType != null ){
            String errMsg = "Relation " + relTypeName + " allready exists";
            throw new InvalidRelationTypeException( errMsg );
        }

        synchronized( mRelTypeName2RelTypeObject ) {
            mRelTypeName2RelTypeObject.put( type.getName(), type );
        }

        writeMap(mRelTypeName2RelTypeObject, rtn2rto.getAbsolutePath());
    }

    /**
     * Finds all mbeans referenced by this <code>relationId</code>.
     *
     * @param relationId The id of the relation
     * @return Return the Map of referenced mbeans held by the relation with the
     * specified <code>relationId</code>.
     * @throws RelationNotFoundException If no relation with id
     * <code>relationId</code> exists
     * @throws DBErrorException If there is a problem accessing the DB.
     */
    public Map findReferencedMBeans( String relationId )
        throws RelationNotFoundException, DBErrorException {

        if( relationId == null ){
            throw new IllegalArgumentException( "relationId cannot be null!" );
        }

        Relation relation = null;

        synchronized( mRelId2RelObj ) {
            relation = (Relation) mRelId2RelObj.get( relationId );
        }

        if( relation == null ){
            throw new RelationNotFoundException( "No Relation with id " + relationId );
        }

        return relation.getReferencedMBeans();
    }

    /**
     * Returns all the mbeans having a role <code>fromRole</code> in the relation
     * type <code>relTypeName</code>, where the mbeans have a role
     * <code>toRole</code>. Not implemented; always throws a RuntimeException.
     *
     * @param relTypeName The relation type identifier of the relation.
     * @param fromRole The name of the role we want to query.
     * @param fromInstance The instance on the 'fromRole' side.
     * @param toRole The name of the role in the opposite side.
     * @param toClass The class of the instances on the opposite side.
     * @throws RelationNotFoundException If no Relation with
     * <code>relTypeName</code> exists
     */
    public RelationResult[] getReferencedMBeans( String relTypeName, String fromRole, MOID fromInstance,
                                                 String toRole, String toClass )
        throws RelationNotFoundException {

        throw new RuntimeException( "not implemented" );
    }

    /**
     * Finds all releations referencing the specified <code>instance</code>.
     *
     * @param instance The MOID instance
     * @param relTypeName The relation type name, or "*" for all types
     * @param roleName The name of the role the <code>instance</code> should reference, or "*" for all roles.
     * @return Map from relation id to the role names of <code>instance</code>.
     * @throws DBErrorException If there is a problem accessing the DB.
     */
    public Map findReferencingRelations( MOID instance, String relTypeName, String roleName )
        throws DBErrorException {

        HashMap returnMap = new HashMap();
        // Both relTypeName and roleName must be non-null; "*" is the wildcard for each.
        boolean allRoles = roleName.equals( "*" );
        ArrayList theRelationIds = new ArrayList(); //The id of all relations of this type

        if( relTypeName.equals( "*" ) ){
            ArrayList allArrays = null;

            //Find all relation ids (values not keys
            synchronized( mRelTypeName2RelIds ) {
                // Copies the id lists under the lock so the later walk does not iterate the live
                // map's values.
                allArrays = new ArrayList( mRelTypeName2RelIds.values() );
            }

            if( allArrays.iterator().hasNext() ){
                theRelationIds = new ArrayList();
            }

            Iterator iter = allArrays.iterator();
            while( iter.hasNext() ){
                ArrayList lRelIdArray = (ArrayList) iter.next();
                theRelationIds.addAll( lRelIdArray );
            }

        }else{
            //Find all relation ids for one relation type
            synchronized( mRelTypeName2RelIds ) {
                // Null when the type has no relations, which leaves the result empty.
                theRelationIds = (ArrayList) mRelTypeName2RelIds.get( relTypeName );
                if( theRelationIds != null ){
                    theRelationIds = new ArrayList( theRelationIds );
                }
            }
        }

        if( theRelationIds != null ){
            //For all relations of this type
            Iterator relIdIter = theRelationIds.iterator();
            while( relIdIter.hasNext() ){
                String currentId = (String) relIdIter.next();
                Relation currentRelation = null;

                //Lookup relation for current id
                synchronized( mRelId2RelObj ) {
                    currentRelation = (Relation) mRelId2RelObj.get( currentId );
                }

                // Assumes every listed id still has a relation object and that the referenced
                // mbeans come back as a HashMap of instance to an ArrayList of role names.
                HashMap beanMap = (HashMap) currentRelation.getReferencedMBeans();

                if( beanMap.containsKey( instance ) ){
                    if( allRoles ){
                        //Wanted all rolenames for an mbean in a relation
                        returnMap.put( currentId, beanMap.get( instance ) );
                    }else{
                        //Wanted one role for an mbean
                        ArrayList roleNameList = (ArrayList) beanMap.get( instance );

                        //Search (ridiculous) for the wanted rolename
                        boolean found = false;
                        Iterator rnlIter = roleNameList.iterator();
                        // Stops at the first matching role name; the whole role list is returned,
                        // not only the match.
                        while( !found && rnlIter.hasNext() ){
                            String currentRoleName = (String) rnlIter.next();
                            if( currentRoleName.equals( roleName ) ){
                                found = true;
                            }
                        }

                        if( found ){
                            returnMap.put( currentId, roleNameList );
                        }
                    }
                }
            }
        }
        return returnMap;
    }

    /**
     * Return all of the RelationType objects currently in the database.
     *
     * @throws DBErrorException If there is a problem accessing the DB.
     */
    public Collection getAllRelationTypes() throws DBErrorException {
        ArrayList relTypeList = null;

        synchronized( mRelTypeName2RelTypeObject ) {
            // A copy, so callers cannot change the stored map through it.
            relTypeList = new ArrayList( mRelTypeName2RelTypeObject.values() );
        }

        return relTypeList;
    }

    /**
     * Returns the relation associated with <code>relId</code>.
     *
     * @param relId The relation identifier.
     * @throws RelationNotFoundException If no Relation is found using
     * <code>relId</code>
     */
    public Relation getRelation( String relId ) throws RelationNotFoundException, DBErrorException {
        Relation returnValue = null;

        synchronized( mRelId2RelObj ) {
            returnValue = (Relation) mRelId2RelObj.get( relId );
        }

        if( returnValue == null ){
            throw new RelationNotFoundException( "No Relation with id " + relId );
        }

        return returnValue;

    }

    /**
     * Returns the relation type from the database. The retrieved relationtype
     * has a name matching <code>relTypeName</code>
     *
     * @param relTypeName The relation identifier selecting the relation
     * @throws RelationTypeNotFoundException If no relationtype with the
     * specified name <code>relTypeName</code> exist in the DB.
     */
    public RelationType getRelationType( String relTypeName ) throws RelationTypeNotFoundException, DBErrorException {
        RelationType returnType = null;

        synchronized( mRelTypeName2RelTypeObject ) {
            returnType = (RelationType) mRelTypeName2RelTypeObject.get( relTypeName );
        }

        if( returnType == null ){
            String errMsg = "Unknown RelationType:" + relTypeName;
            throw new RelationTypeNotFoundException( errMsg );
        }

        return returnType;
    }

    /**
     * Removes the relation with id = <code>relId</code> from the database.
     *
     * @param relId The id of the Relation
     * @throws DBErrorException If there is a problem accessing the DB.
     * @throws RelationNotFoundException If no relation with id = <code>relId</code> could be found.
     */
    public void removeRelation( String relId ) throws RelationNotFoundException, DBErrorException {
        //First fetch the relation to find its type name
        Relation lRelation = getRelation( relId );
        String relTypeName = lRelation.getRelationTypeName();

        //Remove from typeName to relationId table
        synchronized( mRelTypeName2RelIds ) {
            ArrayList relIdArray = (ArrayList) mRelTypeName2RelIds.get( relTypeName );
            // Removes the id but keeps an empty list under the type name when it was the last one.
            relIdArray.remove( relId );
        }

        //Removes from the relationId to relationName table
        synchronized( mRelId2RelTypeName ) {
            mRelId2RelTypeName.remove( relId );
        }

        //Removes from the relationId to object table
        synchronized( mRelId2RelObj ) {
            mRelId2RelObj.remove( relId );
        }

        //Save maps to file
        writeMap( mRelTypeName2RelIds, rtn2ri.getAbsolutePath() );
        writeMap( mRelId2RelTypeName, ri2rtn.getAbsolutePath() );
        writeMap( mRelId2RelObj, ri2ro.getAbsolutePath() );
    }

    /**
     * Removes the relation type with name <code>relTypeName</code> from the
     * database. All relations having this relation type will also be removed
     * from the database
     *
     * @param relTypeName The name of the relation type
     * @throws DBErrorException If there is a problem accessing the DB, or if no
     * relationType has type name <code>relTypeName</code>.
     */
    public void removeRelationType( String relTypeName ) throws DBErrorException {
        RelationType toRemove = null;

        synchronized( mRelTypeName2RelTypeObject ) {
            // Removing first under the lock makes a second concurrent remove of the same name fail
            // with DBErrorException.
            toRemove = (RelationType) mRelTypeName2RelTypeObject.remove( relTypeName );
        }

        if( toRemove == null ){
            throw new DBErrorException( "RelationType not found!" );
        }

        //Now remove all the relations with the specified relationtype
        ArrayList relationIds = null;

        //First remove from map to find ids
        synchronized( mRelTypeName2RelIds ) {
            relationIds = (ArrayList) mRelTypeName2RelIds.remove( relTypeName );
        }

        //And remove all relations
        if( relationIds != null ){
            Iterator idIter = relationIds.iterator();

            while( idIter.hasNext() ){

                String currentId = (String) idIter.next();

                //Remove from id to relation table
                synchronized( mRelId2RelObj ) {
                    mRelId2RelObj.remove( currentId );
                }

                //Remove from id to relationType table
                synchronized( mRelId2RelTypeName ) {
                    mRelId2RelTypeName.remove( currentId );
                }
            }

            //Save map's to file
            writeMap( mRelTypeName2RelIds, rtn2ri.getAbsolutePath() );
            writeMap( mRelId2RelObj, ri2ro.getAbsolutePath() );
            writeMap( mRelId2RelTypeName, ri2rtn.getAbsolutePath() );
        }

        //Save map to file
        writeMap( mRelTypeName2RelTypeObject, rtn2rto.getAbsolutePath() );
    }

    // --- PRIVATE HELP METHODS FOR RELATION SERVICE DBIMPL ---
    /**
     * Retriees previously serialized hash map, creating an empty one if the
     * file does not exist.
     *
     * @param fileName The fileName to the file where the map is stored.
     * @return The HashMap.
     * @throws AxxException If there occurs an exception when reading or creating
     * the Map.
     */
    private HashMap initMap( String fileName ) throws AxxException
    {

        HashMap theMap;

        //Check if map exists
        File mapFile = new File( fileName );

        // Writing an empty map at once makes the file exist, which writeMap requires before every
        // later save.
        if( !mapFile.exists() ){
            try{
                //map serialized file does not exist, must init
                theMap = new HashMap();


                // On an IOException during the write the stream is not closed.
                ObjectOutputStream output = new ObjectOutputStream( new FileOutputStream( mapFile ) );

                output.writeObject( theMap );
                output.flush();
                output.close();

            }catch( IOException ex ){
                cat.error( "initMap caught IOE: " + ex.getMessage(), ex );
                Msg msg = new Msg( 1, -10000, "initMap caught Exception for file:" + fileName, ex );
                throw new AxxException( msg );
            }
        }else{

            //Map serialized file exists, must fetch it
            try{
                ObjectInputStream input = new ObjectInputStream( new FileInputStream( mapFile ) );
                // A file holding anything other than a serialized HashMap fails here with
                // ClassCastException, which is not wrapped.
                theMap = (HashMap) input.readObject();
                input.close();

            }catch( ClassNotFoundException ex ){
                cat.error( "initMap caught CNFE: " + ex.getMessage(), ex );
                Msg msg = new Msg( 1, -10000, "initMap caught Exception for file:" + fileName, ex );
                throw new AxxException( msg );
            }catch( IOException ex ){
                cat.error( "initMap caught IOE: " + ex.getMessage(), ex );
                Msg msg = new Msg( 1, -10000, "initMap caught Exception for file:" + fileName, ex );
                throw new AxxException( msg );
            }
        }

        //And retrun the map to caller
        return theMap;
    }

    //-------------------------------------------------------------------------
    /**
     * Saves the input map to file
     *
     * @param map Save this map
     * @param fileName The name of the file used to save the map
     * @throws DBErrorException If there is a problem accessing the DB.
     */
    private void writeMap( HashMap map, String fileName ) throws DBErrorException {
        File mapFile = new File( fileName );

        // Refuses to recreate a missing file, so deleting a map file after init makes every later
        // save of that map fail.
        if( !mapFile.exists() ){
            cat.error( "Map file does not exist!" );
            throw new DBErrorException( "Invalid map file: " + mapFile.getAbsolutePath() );
        }

        try{
            // Overwrites the file in place; a failure mid-write can leave a truncated file that
            // initMap cannot read back.
            synchronized( map ) {
                ObjectOutputStream output = new ObjectOutputStream( new FileOutputStream( mapFile ) );

                output.writeObject( map );
                output.flush();
                output.close();
            }

        }catch( IOException ex ){
            cat.error( "writeMap caught IOE: " + ex.getMessage() );
            throw new DBErrorException( ex.getMessage() );
        }

    }
    /**
     * Queries the underlying relation service of the specified query path.
     * Not implemented; always throws a RuntimeException.
     */
    public RelationResult[] queryMBeans(QueryPath qp) {
        throw new RuntimeException("not implemented yet");
    }

}
