/*
 * Presents a port as a row bean backed by a snapshot of the port's attributes. Reads are answered
 * from the snapshot. Writes go first to the port's own MOID, stored under MgmtPort, and then into
 * the snapshot. Single-attribute get and set both go through the list methods.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;

/**
 * <li> Custom implementation to map logical port attributes to the wrapped management port
 */
public class MgmtPorts
extends DefaultDynamicMBean
{
  private MoAttributeList orig_data = null;
  private static final String ATT_ID = "Id";
  public static final String WRAPPED_ID = "MgmtPort";

  public MgmtPorts(MBeanInfo minfo)
  {
    super(minfo);
  }

  public MgmtPorts(MBeanInfo minfo, MoAttributeList orig_data_)
  {
    super(minfo);
    this.orig_data = orig_data_;
  }

  public Object getAttribute(String attribute)
    throws AttributeOperationException
  {
    // The read goes through getAttributes, so "Id" and missing names are handled the same way as
    // in a list read.
    AttributeList rc = getAttributes(new String[]{ attribute });
    return rc.getValue(attribute);
  }

  public AttributeList getAttributes(String[] attributes)
  {
    MBeanInfo info = getMBeanInfo();
    AttributeList rc = new AttributeList();

    for (int i = 0; i < attributes.length; ++i)
    {
 	  // Id always answers with this row's own MOID, never with a value from the snapshot.
 	  if (ATT_ID.equals(attributes[i]))
      {
        rc.add(ATT_ID, moid);
        continue;
      }



      Attribute orig_val = orig_data.getAttribute(attributes[i]);
      if (orig_val != null)
      {
        MBeanAttributeInfo attInfo = info.getAttribute(attributes[i]);
        // Values already of AxxValue type are returned as stored; other values are converted using
        // the attribute's declared info.
        if (orig_val.getValue() instanceof AxxValue)
        {
          rc.add(attributes[i], orig_val.getValue());
        }
        else
        {
          rc.add(attributes[i], convertToAxxValue(attInfo, null, orig_val.getValue()));
        }
      }
      else
      {
         // The attribute could not be found
         rc.add(attributes[i], "NO ATTRIBUTE FOUND");
      }
    }

    return rc;
  }

  public void setAttribute(Attribute attribute)
    throws MBeanException,
      OperationException
  {
    AttributeList al = new AttributeList();
    al.add(attribute);
    setAttributes(al);
  }

  public AttributeList setAttributes(AttributeList attributes)
    throws OperationException
  {
    MOID wrapped = (MOID) orig_data.getValue(WRAPPED_ID);
    // The write to the wrapped port comes first, so if it throws, the snapshot is left unchanged.
    resource.setAttributes(wrapped, attributes);
    // This row reads its own copy of the port's attributes, so the copy takes the values set
    orig_data.setAll(attributes);
    return attributes;
  }
}
