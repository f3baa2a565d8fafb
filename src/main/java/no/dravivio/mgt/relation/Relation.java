package no.dravivio.mgt.relation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.MOID;

/**
 * Relation, containing relation roles.
 */
public class Relation implements Serializable
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=5006889289565808767L;
  private final String id;
  private final String relTypeName;
  /**
   * Always exactly two roles, enforced in the constructor.
   */
  private final Role roles[];
  private transient boolean isTransient=false;
  /**
   * Map from role value to role name, built on first use.
   */
  private transient HashMap<MOID, String> refBeans = null;
  
  /**
   * @param id Relation id.
   * @param relTypeName Name of relation type.
   * @param roleA First role.
   * @param roleB Second role.
   */
  public Relation(String id, String relTypeName, Role roleA, Role roleB)
  {
    this(id, relTypeName, new Role[] { roleA, roleB });
  }
  
  /**
   * @param id Relation id.
   * @param relTypeName Name of relation type.
   * @param roles Roles in relation.
   */
  public Relation(String id, String relTypeName, Role[] roles)
  {
    // Relations are strictly binary; any other role count is rejected.
    if(id==null || relTypeName==null || roles==null || roles.length!=2)
    {
      throw new IllegalArgumentException("Invalid relation data");
    }
    this.id=id;
    this.relTypeName=relTypeName;
    // The array is kept as given, so the caller's array and this relation share it.
    this.roles=roles;
  }
  
  /**
   * Returns the role related to an instance.
   * @param instance Managed bean to query.
   * @return Role role definition.
   */
  public Role getRole(MOID instance)
  {
    // If both roles hold the same instance, the first role wins.
    int idx=indexOf(instance);
    if(idx!=-1)
    {
      return roles[idx];
    }
    return null;
  }
  
  /**
   * Returns opposing role for a role/instance.
   * @param instance Role/instance to query.
   * @return Role opposing role.
   */
  public Role getOpposingRole(MOID instance)
  {
    int idx=indexOf(instance);
    if(idx!=-1)
    {
      // Index 0 maps to 1 and 1 to 0.
      return roles[(idx+1)%2];
    }
    return null;
  }
  
  /**
   * Return relation id.
   * @return String relation id.
   */
  public String getId()
  {
    return this.id;
  }
  
  /**
   * Returns relation type name.
   * @return String relation type name.
   */
  public String getRelationTypeName()
  {
    return this.relTypeName;
  }
  
  /**
   * Returns map withh beans and roles involved in relation.
   * @return Map Hashmap with managed beans and roles.
   */
  public Map<MOID, String> getReferencedMBeans()
  {
    // built lazily; the map is transient and rebuilt after deserialization
    if (refBeans == null)
    {
      refBeans = new HashMap<MOID, String>();
      // If both roles hold the same MOID, the second put overwrites the first and the map has one
      // entry.
      refBeans.put(roles[0].getRoleValue(), roles[0].getName());
      refBeans.put(roles[1].getRoleValue(), roles[1].getName());
    }
    
    return refBeans;
  }
  
  
  /**
   * Returns the role related to a role name.
   * @param roleName Role name.
   * @return MOID Managed bean instance.
   */
  public MOID getRole(String roleName)
      throws RoleNotFoundException
  {
    if(roleName==null)
    {
      throw new IllegalArgumentException(
          "Parameter roleName cannot be null!");
    }
    Role role=null;
    // Role names are compared in order, so a name shared by both roles resolves to the first.
    if(roles[0].getName().equals(roleName))
    {
      role=roles[0];
    }
    else if(roles[1].getName().equals(roleName))
    {
      role=roles[1];
    }
    else
    {
      throw new RoleNotFoundException(roleName);
    }
    return role.getRoleValue();
  }
  
  /**
   * Returns list of roles in the relation.
   * @return Role[] List of roles.
   */
  public Role[] getRole()
  {
    // Returns the internal array itself.
    return roles;
  }
  
  /**
   * Returns relation definition in plain text.
   * @return String definition
   */
  public String toString()
  {
    StringBuilder sb=new StringBuilder();
    sb.append("Relation(");
        // Output has no closing parenthesis.
        sb.append(roles[0]);
        sb.append(" - ");
        sb.append(roles[1]);
    return sb.toString();
  }
  
  public void setTransient(boolean t)
  {
    isTransient=t;
  }
  
  public boolean isTransient()
  {
    return isTransient;
  }
  
  
  /**
   * Returns 0 or 1 for the role holding instance, or -1 if neither does.
   */
  private final int indexOf(MOID instance)
  {
    if(roles[0].getRoleValue().equals(instance))
    {
      return 0;
    }
    else if(roles[1].getRoleValue().equals(instance))
    {
      return 1;
    }
    return -1;
  }
}
