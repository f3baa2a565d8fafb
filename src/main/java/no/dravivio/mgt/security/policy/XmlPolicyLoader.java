package no.dravivio.mgt.security.policy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.security.PermissionCollection;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.security.CollectionDefinition;
import no.dravivio.mgt.security.CollectionPermission;
import no.dravivio.mgt.security.NegatablePermission;
import no.dravivio.mgt.security.NegatablePermissionCollection;
import no.dravivio.mgt.security.SequencialPermissionCollection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class loads XML files intended to specify various security policies.
 */
public class XmlPolicyLoader extends XmlConfigLoader {

	/**
	 * Each map lists the child tags allowed inside its element.
	 */
	private XmlTagMapper policyMap     = new XmlTagMapper();
	private XmlTagMapper collectionMap = new XmlTagMapper();
	private XmlTagMapper grantMap      = new XmlTagMapper();
	private XmlTagMapper permissionMap = new XmlTagMapper();

	public XmlPolicyLoader() {
		policyMap.addHandlers(new XmlTagHandler[] { collectionTag, grantTag, implyTag });
		collectionMap.addHandlers(new XmlTagHandler[] { permissionTag });
		grantMap.addHandlers(new XmlTagHandler[] { permissionTag });
		// A permission can contain permissions, so nesting is recursive to any depth.
		permissionMap.addHandlers(new XmlTagHandler[] { permissionTag });
		XmlTagHandler deployTag= new XmlTagHandler("policy", policyMap);
		super.initParser(deployTag);
	}

	/**
	 * Definition of a collection of permissions. The collection is only defined but
	 * it is not given any specific roleclass which would make it a policy grant.
	 */
	XmlTagHandler collectionTag= new XmlTagHandler("collection", collectionMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String name= atts.getValue("name");
			String description= atts.getValue("description");
			CollectionDefinition def= new CollectionDefinition(name, description);
			// The definition is registered under its name before its permissions are parsed into
			// it.
			XmlPolicyLoader.this.addConfig(name, def);
			// Child permission tags add to whatever collection is on top of the "col" stack.
			context.push("col", def);
		}

		public void endElement(XmlContext context) throws SAXException {
			context.pop("col");
		}
	};

	/**
	 * Specification of actual grants. Different from the definition of a permission collection
	 * which only defines the collection itself but do not add it to a policy.
	 */
	XmlTagHandler grantTag= new XmlTagHandler("grant", grantMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String roleclass= atts.getValue("class");
			PolicyConfigContainer cont= (PolicyConfigContainer) XmlPolicyLoader.this.getCurrentContainer();
			// This returns the merged collection, so permissions added under a grant may end up in
			// an included container's collection.
			PermissionCollection col= cont.getPermissions(roleclass);
			if (col == null) {
				col= new NegatablePermissionCollection();
				// The new collection replaces only this container's own entry and clears the merge
				// cache.
				cont.setPermissions(roleclass, col);
			}
			context.push("col", col);
		}

		public void endElement(XmlContext context) throws SAXException {
			context.pop("col");
		}
	};

	/**
	 * Specification of a permission. Can be nested into an existing grant (same as nesting
	 * into a permission collection inclusion) or nested into a permission definition to create
	 * a permission including a collection of nested permissions.
	 * The nesting permission must be of the NegatablePermission type to be able to take nesting.
	 */
	XmlTagHandler permissionTag= new XmlTagHandler("permission", permissionMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
			String clazz= atts.getValue("class");
			String arg= atts.getValue("arg");
			String actions= atts.getValue("actions");
			PermissionCollection col= (PermissionCollection) context.peek("col");

			Object[] conArg= new Object[] { arg, actions };
			Class permCl= Class.forName(clazz);
			Class[] permSig= new Class[] { String.class, String.class };
			// Every permission class needs a public constructor taking (String, String); arg and
			// actions are null when those attributes are missing.
			Constructor permCon= permCl.getConstructor(permSig);
			Permission permission= (Permission) permCon.newInstance(conArg);
			if (permission instanceof CollectionPermission) {
				((CollectionPermission) permission).setPolicyContainer((PolicyConfigContainer) XmlPolicyLoader.this.getCurrentContainer());
			}
			col.add(permission);

			// Each permission gets its own collection for its children, and it is pushed above
			// this permission so the children land there.
			PermissionCollection nested= new SequencialPermissionCollection();
			context.push("col", nested);
			context.push("permission", permission);
		}

		public void endElement(XmlContext context) throws SAXException {
			// The values are popped in the reverse order of the pushes made in startElement.
			Permission current= (Permission) context.pop("permission");
			PermissionCollection nested= (PermissionCollection) context.pop("col");

			// An empty nested collection is dropped, so any permission class may appear without
			// children.
			if (nested.elements().hasMoreElements()) {
				if (current instanceof NegatablePermission)
					((NegatablePermission) current).setNestedPermissions(nested);
				else
					throwSAXException("Nested permissions only supported on NegatablePermissions: " + current);
			}
		}
	};

	/**
	 * Specification of which classes imply a given class. Defined in a XML file
	 * and loaded as any other part of the XML policy.
	 */
	XmlTagHandler implyTag= new XmlTagHandler("imply") {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String clname= atts.getValue("class");
			String transformer= atts.getValue("transformer");
			PolicyConfigContainer cont= (PolicyConfigContainer) XmlPolicyLoader.this.getCurrentContainer();
			// An unloadable transformer class is logged by addImply and does not abort parsing.
			cont.addImply(clname, transformer);
		}
	};
}
