/*
 * Management bean for a role holding named text resources in its Resources table. Each row carries
 * a Name, a Resource reference to a separate XMLResource bean that stores the text in its Data
 * attribute, a LastModified date and a Writable flag. getResource finds a row by Name and reads
 * Data through the reference, while setResource creates, updates or deletes rows and their beans.
 * When the table is first read empty, getResources seeds it from files under ../res/roleConfig.
 */
package no.dravivio.coreim.usermgt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.TableRef;

import org.apache.log4j.Category;

public class Role extends DefaultDynamicMBean implements RoleMBean {

	private Category cat = Category.getInstance("im.usermgt.Role");

	private static final String ATTR_ROLE_RESOURCES = "Resources";

	private static final String ATTR_ROLE_NAME = "RoleName";

	public Role(MBeanInfo info) {
		super(info);
	}

	/**
	 * With both arguments the named resource is stored, with null data it is removed, and with a
	 * null id nothing happens. Errors in either branch are logged, not thrown.
	 */
	public void setResource(String id, String data) {
		if (id != null && data != null) {
			TableRef resources = (TableRef) getAttribute(ATTR_ROLE_RESOURCES);
			String currentRoleId = (String) getAttribute(ATTR_ROLE_NAME);
			try {
				MOID[] rows = ((AxxMBTableMBean) MBeanProxy.createInstance(
						resources.getMoid(), context.getManagementServer())).getRows();
				MOID found = null;
				// Rows are matched by a linear scan on their Name attribute, and the first match
				// wins.
				for (int i = 0; i<rows.length; i++) {
					String name = (String) context.getManagementServer()
							.getAttribute(rows[i], "Name");
					if (name.equals(id)) {
						found = rows[i];
						break;
					}
				} 
				// An existing row keeps its XMLResource bean. Only LastModified is stamped, and
				// the new text is handed to the row's newXmlResource operation.
				if (found != null) {
					Attribute att = new Attribute("LastModified", new Date());
					context.getManagementServer().setAttribute(found, att);
					UserManagementResourceMBean bean = 
						(UserManagementResourceMBean) MBeanProxy.createInstance(found, context.getManagementServer());
					bean.newXmlResource(data);
					return;
				}
				// A new bean gets object id role name, underscore, resource id, with the role name
				// taken from the RoleName attribute. For example, role admin and id menu.xml give
				// admin_menu.xml, under this role's resource id.
				MOID res = new MOID("no.dravivio.coreim.usermgt.XMLResource", 
				        currentRoleId + "_" + id, getId().getResourceId());
				    
				// The MOID returned by create is used from here on, and Data is set before the row
				// that refers to the bean is added.
				res = context.getManagementServer().create(res, null, null);
				context.getManagementServer().setAttribute(res, new Attribute("Data", data));


				AttributeList list = new AttributeList();
				list.add(new Attribute("Name", id));
				list.add(new Attribute("Resource", res));
				list.add(new Attribute("LastModified", new Date()));
				list.add(new Attribute("Writable", Boolean.TRUE));
				((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(),
						context.getManagementServer())).addRow(list);				
			} catch (Exception e) {
				cat.error("Unable to set resource : " + id, e);
			}
		} else if (id != null && data == null) {
			TableRef resources = (TableRef) getAttribute(ATTR_ROLE_RESOURCES);
			try {
				MOID[] rows = ((AxxMBTableMBean) MBeanProxy.createInstance(
						resources.getMoid(), context.getManagementServer())).getRows();
				MOID found = null;
				for (int i = 0; i<rows.length; i++) {
					String name = (String) context.getManagementServer()
							.getAttribute(rows[i], "Name");
					if (name.equals(id)) {
						found = rows[i];
						break;
					}
				} 
				if (found != null) {
					MOID res = ((AttRef) context.getManagementServer()
							.getAttribute(found, "Resource")).getMoid();

					super.delete(res);
					((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(),
							context.getManagementServer())).deleteRow(found);
				} else {
					cat.debug("Unable to find resource with id : " + id);
				}
			} catch (Exception e) {
				cat.error("Unable to delete resource : " + id, e);
			}
    	}

    }

    /**
     * Reads the whole file into one array sized from its length, which is why sizes over
     * Integer.MAX_VALUE are refused before the cast. The loop calls read until the array is full
     * or the stream ends. An IOException mid-read is only logged, after which the short-read check
     * below raises EnvironmentException. Bytes are decoded with the platform default charset.
     */
    private String loadFile(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new EnvironmentException("File too big" + file.getName());
        }
        InputStream is = new FileInputStream(file);
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        int numRead = 0;
        try {
            while ((offset < bytes.length)
                    && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
                offset += numRead;
            }
        } catch (IOException e) {
            cat.error("Could not completely read file " + file.getName());
        } finally {
            is.close();
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new EnvironmentException("Could not completely read file " + file.getName());
        }
        return new String(bytes);
    }

    /**
     * Loads every regular file in the directory as a resource named by its file name, skipping
     * subdirectories; a missing directory does nothing. If a bean named role id, underscore, file
     * name already exists, only its Data is overwritten and no second row is added. Otherwise a
     * bean and a row are created, with LastModified taken from the file. The first exception stops
     * the remaining files and is logged.
     */
    private void readResources(File filePathDescriptor, String currentRoleId,	TableRef resources) {
		if (filePathDescriptor.exists()) {
			try {
				File[] files = filePathDescriptor.listFiles();
				if ((files != null) && (files.length > 0)) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							String id = files[i].getName();
							String data = loadFile(files[i]);
							MOID res = new MOID("no.dravivio.coreim.usermgt.XMLResource", currentRoleId + "_" + id, getId().getResourceId());
							ManagementServer mgt = context.getManagementServer();

							MOIDList l = mgt.queryMBeans(res);
							if (!l.isEmpty()) {
								mgt.setAttribute(res, new Attribute("Data", data));
							} else {
								res = mgt.create(res, null, null);
								mgt.setAttribute(res, new Attribute("Data", data));
								AttributeList list = new AttributeList();
								list.add(new Attribute("Name", id));
								list.add(new Attribute("Resource", res));
								list.add(new Attribute("LastModified", new Date(files[i].lastModified()))); 
								list.add(new Attribute("Writable", Boolean.TRUE));
								((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(), mgt)).addRow(list);
							}
						}
					}
				}
			} catch (Exception ioex) {
				cat.error("Unable to load default settings for Role.", ioex);
			}
		}
	}

    /**
     * Seeding happens only when the table has no rows. Shared files in ../res/roleConfig, resolved
     * against the working directory, load first, then files in its subdirectory named after this
     * role's object id. A role file with the same name as a shared one finds the bean the first
     * pass made and overwrites its Data. So if both hold menu.xml, one row remains, carrying the
     * role's text. The attribute is read again afterwards.
     */
    public TableRef getResources() {
		TableRef resources = (TableRef) defaultGetObject(ATTR_ROLE_RESOURCES);
		try {
			MOID[] rows = ((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(), context.getManagementServer())).getRows();
			if (rows.length == 0) {
				File filePathDescriptor = new File("../res/roleConfig");
				String currentRoleId = getId().getObjectId().getId();
				readResources(filePathDescriptor, currentRoleId, resources);
				readResources(new File(filePathDescriptor.getAbsolutePath() + "/" + currentRoleId), currentRoleId,	resources);
				resources = (TableRef) defaultGetObject(ATTR_ROLE_RESOURCES);
			}
		} catch (Exception ioex) {
			cat.error("Unable to load default settings for Role.", ioex);
		}
		return resources;
	}

	/**
	 * Returns the Data of the XMLResource referenced by the row whose Name equals id. Returns null
	 * for a null id, a table without a MOID, no matching row, or any error, which is logged at
	 * debug level.
	 */
	public String getResource(String id) {
		if (id == null) {
			return null;
		}
		TableRef resources = (TableRef) getAttribute(ATTR_ROLE_RESOURCES);
		if (resources.getMoid() == null) {
			return null;
		}
		try {
			MOID[] rows = ((AxxMBTableMBean) MBeanProxy.createInstance(
					resources.getMoid(), context.getManagementServer())).getRows();
			MOID found = null;
			for (int i = 0; i < rows.length; i++) {
				String name = (String) context.getManagementServer()
						.getAttribute(rows[i], "Name");
				if (name.equals(id)) {
					found = rows[i];
					break;
				}
			}
			if (found != null) {
				MOID res = ((AttRef) context.getManagementServer()
						.getAttribute(found, "Resource")).getMoid();
				return (String) context.getManagementServer().getAttribute(res, "Data");
			} 
			cat.debug("Unable to find resource with id : " + id);
		} catch (Exception e) {
			cat.debug("Unable to get resource : " + id, e);
		}
		return null;

    }
}
