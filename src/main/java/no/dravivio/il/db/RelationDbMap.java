package no.dravivio.il.db;

import java.util.HashMap;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.Role;

/**
 * Map of Relation objects by their ID, with methods to fetch- and store Relation objects.
 */
public class RelationDbMap extends HashMap<String, Relation>
{

    /**
     *
     * @param theId The ID of the relation to get
     * @return the type of the relation
     */
    public String getType(String theId)
    {
        // Throws NullPointerException when no relation is stored under the id.
        Relation r = getRelation(theId);
        return r.getRelationTypeName();
    }

    /**
     * 
     * @param theId
     */
    public Relation getRelation(String theId)
    {
        return get(theId);
    }

    /**
     * 
     * @param rel
     */
    public void setRelation(Relation rel)
    {
        // The removal makes no difference to a HashMap put, which already replaces the value for
        // an existing key.
        remove(rel.getId());
        put(rel.getId(), rel);
    }

    /**
     *
     * @param theId The ID of the relation to get
     * @return Name of role A in the relation
     */
    public String getRoleAName(String theId)
    {
        Relation r = getRelation(theId);
        // Role A is index 0 and role B index 1; a relation with fewer than two roles makes the B
        // accessors throw.
        Role[] roles = r.getRole();
        return roles[0].getName();
    }

    /**
     *
     * @param theId The ID of the relation to get
     * @return Value of role A in the relation
     */
    public MOID getValueA(String theId)
    {
        Relation r = getRelation(theId);
        Role[] roles = r.getRole();
        return roles[0].getRoleValue();
    }

    /**
     *
     * @param theId The ID of the relation to get
     * @return Name of role B in the relation
     */
    public String getRoleBName(String theId)
    {
        Relation r = getRelation(theId);
        Role[] roles = r.getRole();
        return roles[1].getName();
    }
    /**
     *
     * @param theId The ID of the relation to get
     * @return Value of role B in the relation
     */
    public MOID getValueB(String theId)
    {
        Relation r = getRelation(theId);
        Role[] roles = r.getRole();
        return roles[1].getRoleValue();
    }

    /**
     * Creates a relation between two roles and adds it to the map.
     *
     * @param id
     * @param type
     * @param roleAName
     * @param valueA
     * @param roleBName
     * @param valueB
     */
    public void addRelation(String id, String type, String roleAName, String valueA, String roleBName, String valueB)
    {
        // Both role values are parsed with MOID.createMOID, so they must be MOID strings.
        Role aRole = new Role(roleAName, MOID.createMOID(valueA));
        Role bRole = new Role(roleBName, MOID.createMOID(valueB));
        Relation r = new Relation(id, type, aRole, bRole);
        // An existing relation with the same id is replaced.
        put(id, r);
    }

}
