package no.dravivio.mgt.relation;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * Defines a relation resulting from a GetReferencedMBeans request.
 */
public class RelationResult implements Serializable
{
  /**
   * Fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID=7605384364255860021L;
  private final Relation rel;
  private final Role role;
  
  public RelationResult(Relation rel, Role role)
  {
    this.rel=rel;
    this.role=role;
  }
  
  /**
   * Builds a stand-alone relation whose second role is named "unknown" and holds the same MOID as
   * the first.
   */
  public RelationResult(String relTypeName, String relId, String roleName, MOID moid)
  {
    this(new Relation(relId, relTypeName, new Role[]{new Role(roleName, moid),new Role("unknown", moid)}),
        new Role(roleName, moid));
  }
  
  /**
   * @return The Relation.
   */
  public Relation getRelation()
  {
    return rel;
  }
  
  /**
   * @return String name of relation type.
   */
  public String getRelationTypeName()
  {
    return rel.getRelationTypeName();
  }
  
  /**
   * @return The id of the relation.
   */
  public String getRelationId()
  {
    return rel.getId();
  }
  
  /**
   * @return The name of the role involved.
   */
  public String getRoleName()
  {
    return role.getName();
  }
  
  /**
   * @return The managed bean involved.
   */
  public MOID getMOID()
  {
    return role.getRoleValue();
  }
  
  /**
   * @return String representation of the relation result.
   */
  public String toString()
  {
    return role.toString();
  }
}
