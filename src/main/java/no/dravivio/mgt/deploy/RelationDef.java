/*
 * Holds one relation definition, set once by the constructor: relation type, source and target
 * classes with their roles, a relation loader class name and an optional attribute list. It can
 * render itself as a relationLoader XML element and build an identity string from its fields.
 */
package no.dravivio.mgt.deploy;

import no.dravivio.mgt.AttributeList;

public class RelationDef 
{
	private String fromClass;
	private String relationClass;
	private String fromRole;
	private String toRole;
	private String toClass;
	private String relationType;
	
	// Storing info about attributes for containment relations
	private AttributeList attributeList;
	
	private String defId;
	
	public RelationDef(
  		String relationType, 
  		String fromClass, 
  		String fromRole, 
  		String toRole, 
  		String toClass, 
  		String relationClass, 
  		AttributeList attributeList)
	{
		this.fromClass = fromClass;
		this.relationClass = relationClass;
		this.relationType = relationType;
		this.fromRole = fromRole;
		this.toRole = toRole;
		this.toClass = toClass;
		this.attributeList = attributeList;
	}
	
	public String getFromClass()
	{
		return fromClass;
	}
	
	public String getRelationLoaderClass()
	{
		return relationClass;
	}
	
	public String getFromRole()
	{
		return fromRole;
	}
	
	public String getToRole()
	{
		return toRole;
	}
	
	public String getToClass()
	{
		return toClass;
	}
	
	public String getRelationType()
	{
		return relationType;
	}
	
	public AttributeList getAttributeList()
	{
		return attributeList;
	}
	
	/**
	 * Values are inserted as they are, so a null field appears as the text null; the attribute
	 * list is not written.
	 */
	public String getXMLRepresentation()
	{
		return "<relationLoader relationType=\"" + relationType + "\" " +
				"fromClass=\"" + fromClass + "\" " +
				"fromRole=\"" + fromRole + "\" " +
				"toRole=\"" + toRole + "\" " +
				"toClass=\"" + toClass + "\" " +
				"relationClass=\"" + relationClass + "\"/>";
	}
	
	/**
	 * The id is built on the first call and then cached. For example, from A to B with roles x and
	 * y and type T gives FC:A-TC:B-FR:x-TR:y-RT:T; the loader class is not part of it.
	 */
	public String getRelationDefId()
	{
		if( defId == null )
			defId =
				"FC:" + fromClass +
				"-TC:" + toClass +
        "-FR:" + fromRole +
        "-TR:" + toRole +
        "-RT:" + relationType;
		
		return defId;
	}
}
