/*
 * Presents one Ethernet service as a merged view of its own service attributes and those of the
 * EVC object that shares its index under class id 311. Reads always fetch both sets, calling
 * create on the EVC first and ignoring it if it already exists, and add a derived TagPreservation
 * value. Writes split the incoming list: EVC attributes go to the EVC, then service attributes go
 * to the base MBean. TagPreservation is a single client-facing switch backed by both CE-VLAN
 * preservation flags.
 */
package no.dravivio.im.vines.es;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.OperationException;

/**
 * Implementation of the EthernetService MO as a DynamicMBean.
 *
 */
public class EthernetService extends DefaultDynamicMBean {
	private static final long serialVersionUID = 8780034128372742017L;
	
  static private final String ATTR_TAG_PRESERVATION = "TagPreservation";
  static private final String ATTR_VLANID_PRESERVATION = "CeVlanIdPreservation";
  static private final String ATTR_VLANCOS_PRESERVATION = "CeVlanCosPreservation";
  
  private static final String MASTER_PRESERVATION = ATTR_VLANID_PRESERVATION;

  private static final String[] SERVICE_ATTS = new String[] {
  	"Id",
		"ServiceType",
		"ServiceDescription"
  };
  
  private final static String[] EVC_ATTS = new String[] {
		"Type",
		"EvcName",
		ATTR_VLANID_PRESERVATION,
		ATTR_VLANCOS_PRESERVATION,
		"Description",
		"RemoteUniList",
		"UniList"
  };

	public EthernetService(MBeanInfo info) {
  		super(info);
  		//Nothing to do
	}

	/**
	 * Goes through getAttributes, so even a single read fetches every service and EVC attribute.
	 */
	public Object getAttribute(String attribute) throws AttributeOperationException {
  		AttributeList atts = getAttributes(new String[] { attribute });
  		return atts.getValue(attribute);
	}

		/**
		 * Requested names absent from the merged list come back as null-valued entries, so the
		 * result has one entry per requested name, in request order.
		 */
		public AttributeList getAttributes(String[] attributes) {
  		//Fetch the service and EVC attributes
  		AttributeList serviceAtts = super.getAttributes(SERVICE_ATTS);
  		AttributeList evcAtts     = fetchEVCAttributes(EVC_ATTS);
  		AttributeList joined = new AttributeList();
  		joined.addAll(serviceAtts);
  		joined.addAll( evcAtts );
  		// Resolve the tag preservation
  		joined.add( readResolveTagPreservation(evcAtts) );
  		// Return only those requested at the order requested
  		AttributeList rc = new AttributeList();
  		for( int i=0; i<attributes.length; i++ ) {
  			Attribute att = joined.getAttribute( attributes[i] );
  			if( att == null )
  				rc.add( attributes[i], null );
  			else
        	rc.add( att );
  		}
  		// return requested attributes
  		return( rc );
	}

	private Attribute readResolveTagPreservation(AttributeList evcAtts) {
  		// TagPreservation is read from CeVlanIdPreservation only; CeVlanCosPreservation does not
  		// affect it.
  		return new Attribute(ATTR_TAG_PRESERVATION, evcAtts.getValue(ATTR_VLANID_PRESERVATION));
	}

	/**
	 * Service attributes are collected first, and whatever removeAttribute leaves in the list goes
	 * to the EVC, which is written before the service attributes.
	 */
	public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
  		// Build lists
  		AttributeList serviceAtts = new AttributeList();
  		for( int i = 0; i < SERVICE_ATTS.length ; i++ ) {
  			Attribute att = attributes.removeAttribute( SERVICE_ATTS[i] );
  			if( att != null )
					serviceAtts.add( att );
  		}
  		// Resolve tag preservation
  		Attribute tagPreservation = attributes.removeAttribute( ATTR_TAG_PRESERVATION );
  		if( tagPreservation != null ) {
  			// Setting TagPreservation writes the same value to both CE-VLAN preservation flags; a
  			// later read reports it through CeVlanIdPreservation.
  			attributes.set( ATTR_VLANID_PRESERVATION, tagPreservation.getValue() );
  			attributes.set( ATTR_VLANCOS_PRESERVATION, tagPreservation.getValue() );
  		}
  		//Set the EVC attributes
  		String idx = MOIDUtil.getIndexPart( moid );
  		MOID evcMoid = new MOID( "no.dravivio.im.vines.es.EVC", "311:" + idx, moid.getResourceId() );
  		resourceSetAttributes(evcMoid, attributes );
  		// Set the service attributes
  		return super.setAttributes(serviceAtts);
	}

		private AttributeList fetchEVCAttributes(String[] evcAtts) {
  		AttributeList rc = new AttributeList();
  		try {
  			String idx = MOIDUtil.getIndexPart(moid);
  			MOID evcMoid = new MOID("no.dravivio.im.vines.es.EVC", "311:" + idx, moid.getResourceId());
  			// Calling create on read lets a service whose EVC is missing still return EVC
  			// attributes; an existing instance is left unchanged.
  			try {
  				// Create the EVC object if it does not exist yet
  				context.getResource().getContainerDB().create(evcMoid);
  			} catch( InstanceAlreadyExistsException iaee ) {
  				// Ignoring
  			}
  			// Get the EVC attributes
  			rc = context.getManagementServer().getAttributes(evcMoid, evcAtts);
  		} catch( Exception ex ) {
  			// Any failure is only printed and an empty list is returned, so getAttributes
  			// continues with the service attributes alone.
  			ex.printStackTrace();
  		}
  		return rc;
		}
}
