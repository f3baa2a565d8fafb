/*
 * Describes one step of a query path: the relation and the from/to roles used to reach an element,
 * the element's MOID, an attribute list and a flag for including subclasses. All state is plain
 * mutable fields set through the constructors or setters, and clone() gives a copy whose MOID,
 * attribute list and strings are separate objects.
 */
package no.dravivio.mgt.query;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Contains one part of a query path.
 */
public class QueryPathElement implements Serializable, Cloneable
{
  static final long serialVersionUID = 8830209808994389246L;

  String relationType = null;
  String role_from = null;
  String role_to = null;
  MOID elementMOID;
  AttributeList attributes;
  private boolean includeSubclasses = false;

  public QueryPathElement() {}

  /**
   * Delegates to the five-argument constructor, then sets the subclass flag, which otherwise stays
   * false.
   */
  public QueryPathElement (String relType, String role_f,String role_t,
                           MOID elemMOID, AttributeList attribList, boolean includeSubclasses)
  {

    this(relType, role_f, role_t, elemMOID, attribList);
    this.includeSubclasses = includeSubclasses;
  }

  /**
   * A null relation type or role leaves that field at its initial null, so passing null and
   * passing nothing give the same result; the MOID and attribute list are stored as given.
   */
  public QueryPathElement (String relType, String role_f,String role_t,
                           MOID elemMOID, AttributeList attribList)
  {
    relationType = (relType == null ? relationType : relType);
    role_from = (role_f == null) ? role_from : role_f;
    role_to = (role_t == null) ? role_to : role_t;
    elementMOID = elemMOID;
    attributes = attribList;
  }

  /**
   * Yields the class name held by the MOID, or an empty string when no MOID is set, so an element
   * without a MOID does not throw here.
   */
  public String getPathElement()
  {
    if (elementMOID == null) return "";
    return elementMOID.getClassname();
  }

  public String getRoleFrom()
  {
    return role_from;
  }

  public String getRoleTo()
  {
    return role_to;
  }

  public String getRelationType()
  {
    return relationType;
  }

  public void setRoleFrom (String roleF)
  {
    role_from = roleF;
  }

  public void setRoleTo(String roleT)
  {
    role_to = roleT;
  }

  public AttributeList getAttributeList()
  {
    return attributes;
  }

  public void setAttributeList(AttributeList attributeList)
  {
    this.attributes = attributeList;
  }

  public void setRelationType(String relType)
  {
    this.relationType = relType;
  }

  public void setIncludeSubclasses(boolean includeSubclasses)
  {
    this.includeSubclasses = includeSubclasses;
  }

  public boolean isIncludeSubclasses()
  {
    return includeSubclasses;
  }

  /**
   * @return the element MOID
   */
  public MOID getElementMOID()
  {
    return elementMOID;
  }

  public void setElementMOID(MOID moid)
  {
    this.elementMOID = moid;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Only the MOID is rendered; a null MOID appears as the text null.
    StringBuffer sb = new StringBuffer();
    sb.append(elementMOID);
    return sb.toString();
  }

  /**
   * Getter for attribute includeSubclasses
   * @return Returns the includeSubclasses.
   */
  public boolean includeSubclasses()
  {
    // Reads the same field as isIncludeSubclasses().
    return includeSubclasses;
  }
  
  public Object clone()
  {
    try {
      // super.clone() copies every field, including the boolean flag; the reference fields are
      // then replaced below, so the copy shares no MOID or attribute list with this element.
      QueryPathElement copy = (QueryPathElement)super.clone();
      
      // The MOID is rebuilt from its string form through MOID.createMOID rather than shared.
      if(elementMOID!=null)
        copy.elementMOID = MOID.createMOID(elementMOID.toString());
      
      if(attributes!=null)
        copy.attributes = (AttributeList)attributes.clone();
      
      if(relationType != null)
        copy.relationType = new String(relationType);
      if(role_from != null)
        copy.role_from = new String(role_from);
      if(role_to != null)
        copy.role_to = new String(role_to);
      
      return copy;
    } catch(CloneNotSupportedException cnse)
    {
      throw new RuntimeException("QueryPathElement:Cloning failed unexpectedly");
    }    
  }
}
