package no.dravivio.mgt.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class representing the transfer object used when specifying a relation type.
 *
 */
public class RelationType implements Serializable{
	
    static final long serialVersionUID = -7301381870055297305L;


    /**
	* The name of the relation.
	*/
	private String mTypeName;

    /**
     * Name to RoleType transformation table.
     */
    private HashMap mName2TypeMap = new HashMap();


    /**
	 * Constructs a <code>RelationType</code> generic object. Basic checking
	 * is done to the input arguments. If any check fails an invalid relation
	 * exception is thrown
	 *
	 * @param theRelTypeName	name of the RelationType
	 * @param roleTypes	Array of RoleType
	 *
	 * @throws IllegalArgumentException If <code>theRelTypeName</code> or
	 *         (array) <code>roleTypes</code> is null. 
	 * @throws InvalidRelationTypeException If Relation type has invalid
     *				    information
	 *
	 */
	public RelationType(String theRelTypeName, final RoleType[] roleTypes)
        throws IllegalArgumentException, InvalidRelationTypeException {

        if( theRelTypeName == null || roleTypes == null){
            throw new IllegalArgumentException("One of the arguments is null!");
        }

		// A new String copy, so the stored name is independent of the caller's instance.
		mTypeName = new String(theRelTypeName);
		
		// Checked before any role is stored, so an invalid array leaves the map empty and the
		// object is never built.
		checkRoles(roleTypes);

        //Put all roletypes in map for easier access
        for( int i=0; i < roleTypes.length; i++){
            RoleType current = roleTypes[i];
            // Keyed by role name; checkRoles has already rejected duplicate names, so no entry is
            // overwritten.
            mName2TypeMap.put(current.getName(), current);
        }

    }


    /**
    * Returns the name of the relation type
    *
    * @return	name of the relation type
    */
    public String getName() {
		return mTypeName;
    }


    /**
    * Returns a list of RoleType objects containing information for each role.
    *
    * @return	Information for each (instance)role in the RelationType.
    */
    public List getRoleTypes() {
		return new ArrayList(mName2TypeMap.values()); //defensive copy
    }


    /**
    * Returns a specific role.
    *
    * @param roleTypeName	The name of the role, returned from getName()
    * @return A RoleType object containing information for a specific role.
    * @throws IllegalArgumentException if roleTypeName is null
    * @throws RoleTypeNotFoundException if no RoleType with name <code>roleTypeName</code> exists
     */
	public RoleType getRoleType(String roleTypeName)
                    throws RoleTypeNotFoundException{

        if( roleTypeName == null ){
            throw new IllegalArgumentException("roleTypeName cannot be null");
        }

		RoleType roleType = (RoleType) mName2TypeMap.get(roleTypeName);

		if( roleType == null ){
            String errMsg = "RoleType " + roleTypeName + " not found";
            throw new RoleTypeNotFoundException(errMsg);
        }

        return roleType;
    }




    /**
    * Compares this object with input obj
    */
    @Override
    public boolean equals(Object o) {

        if(!(o instanceof RelationType)){
            return false;
        }

        RelationType toComapre = (RelationType) o;

        //Start comparing
        if(!mTypeName.equals(toComapre.getName())){
            return false;
        }

        // Both role maps are keyed by role name, so each role is matched with the role of the
        // same name rather than by position.
        return mName2TypeMap.equals(toComapre.mName2TypeMap);
    }

    /**
    * Returns a hash code consistent with equals
    */
    @Override
    public int hashCode() {
        return mTypeName.hashCode();
    }

    /**
    *
    *	Check that roles in 'Object[] roles' are ok:
    *		1. Must exist
    *		2. RoleType element cannot be null
    *		3. RoleType element must have unque name within whole relation type
    *
    */
    public static void checkRoles(RoleType[] theRoleTypeArray) throws IllegalArgumentException,InvalidRelationTypeException {
        //Checks that at least role is in received array
        if( theRoleTypeArray.length == 0){
            throw new InvalidRelationTypeException("No roles provided...");
        }

        //Uses this object to find if two or more roles have same name
        ArrayList roleNameList = new ArrayList();

        //Add each rolename to the roleNameList. If we find another role with the same
        //name we have an error.
        for( int i =0; i < theRoleTypeArray.length; i++){
            RoleType current = theRoleTypeArray[i];

            if( current == null ){
                throw new InvalidRelationTypeException("Null role provided...");
            }

            String roleTypeName = current.getName();

            // A linear search, so checking n roles costs O(n squared); null role names are
            // compared like any other.
            if(roleNameList.contains(roleTypeName)){
                throw new InvalidRelationTypeException("Two roles provided for " + roleTypeName);
            }

            roleNameList.add(roleTypeName);
        }
    }
}
