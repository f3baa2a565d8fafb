/*
 * Implements the resource hooks of AbstractDynamicMBean by forwarding each single or multiple
 * attribute get and set, with its MOID, unchanged to the inherited resource field.
 */
package no.dravivio.mgt;

@SuppressWarnings("serial")
public class DefaultDynamicMBean extends AbstractDynamicMBean {

    public DefaultDynamicMBean(MBeanInfo info) {
    	super(info);
    }

    @Override
    public AttributeList resourceGetAttributes(MOID moid, String[] atts) {
        return resource.getAttributes(moid, atts);
    }

    @Override
    public void resourceSetAttributes(MOID moid, AttributeList atts) {
        resource.setAttributes(moid, atts);
    }

    @Override
    public Object resourceGetAttribute(MOID moid, String name) {
        return resource.getAttribute(moid, name);
    }

    @Override
    public void resourceSetAttribute(MOID moid, String name, Object value) {
        resource.setAttribute(moid, name, value);
    }

}
