package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

/**
 * Committable attribute that use the attribute of an information
 * model as storage.
 */
public class IMAttribute extends Committable {
  /**
   * Public constant; this class does not read it.
   */
  public static final boolean HOTMODE = true;
  private MOID root = null;
  private String imAttPath;

  private MOID moid = null;

  public IMAttribute(String name, String group, MOID root, String strAtt) {
    this(name, null, group, root, strAtt, null);
  }

  public IMAttribute(String name, Object context, String group, MOID root, String strAtt) {
    this(name, context, group, root, strAtt, null);
  }

  public IMAttribute(String name, Object context,
                     String group, MOID root, String strAtt, Object def) {
    super(name, context, group, def);
    this.root = root;
    // An empty or null path is rejected because the label and the traversal both split this path
    // into names.
    if(strAtt == null || strAtt.equals("")) {
      throw new IllegalArgumentException("Information model attribute can not be null");
    }
    imAttPath = strAtt;
  }

  public boolean commit(IStatusFeedback fb) {
    boolean res = false;
    String imAttName = getLabel();
    try {
      // The locally set value is what is written; getValue in this class reads from the
      // information model instead.
      Object value = super.getValue();
      Object context = getContext();
      String contextStr = null;
      if(context == null) {
        contextStr = "";
      } else {
        contextStr = " (" + context.toString() + ")";
      }
      fb.setStatusText("Setting attribute " + imAttName + contextStr + " to " + prettyPrint(value));
      // Resolved once and cached, so later commits write to the same MO even if references along
      // the path change.
      MOID moid = getMOID();
      Attribute att = new Attribute(imAttName, value);
      getManagementServer().setAttribute(moid, att);
      res = true;
    } catch(Exception e) {
      log.error("Could not set attribute: " + getName(), e);
      fb.setStatusText("Could not set attribute '" + getName() + "'. Please see log for more details. "+e.getMessage());
    }
    return res;
  }

  public RID getRID() {
    return getRoot().getResourceId();
  }

  /**
   * Will make a traversal starting at the root MO, following
   * attribute references (AttRef) along the path.
   *
   * @param moid MOID of MO from where the traversal should
   *             start
   * @param path the path of the attribute that should be
   *             fetched
   * @return the attribute under root MO at path
   */
  public Object getAttribute(MOID moid, String path) {
    Object value = null;
    try {

      // The path is dot-separated. For "a.b.c", "a" is read under the start MO and each AttRef
      // found is followed to read the next name.
      String[] attNames = path.split("[.]");
      Object[] result = new Object[2];
      result[0] = moid;
      traverse(0, result, attNames);
      value = result[1];
    } catch(Exception e) {
      String msg = "Could not get attribute " + path + " under MO " + moid.toString();
      log.error(msg, e);
      throw new RuntimeException(msg, e);
    }
    return value;
  }

  private void traverse(int level, Object[] result, String[] attNames)
    throws OperationException, MBeanException {
    /*
     * result[0] is entry point in OSS and result[1] must contain the found value.
     * Current level in the path is level
     */
    ManagementServer server = getManagementServer();
    // result[1] holds the last value read and result[0] the MO it was read from, or the MO an
    // AttRef points at.
    result[1] = server.getAttribute((MOID)result[0], attNames[level]);
    // On the last name an attribute keeps the MO it was read from; a table (IMTable) is the MO
    // that its last name refers to.
    boolean keepMO = level == attNames.length - 1 && !(this instanceof IMTable);
    // A null value stops the walk; unless the MO is kept it is cleared, so getMOID then returns
    // null.
    if(result[1] == null) {
      if(!keepMO) {
        result[0] = null;
      }
       return;
     } else if(result[1] instanceof AttRef) {
       // Unless the MO is kept, result[0] becomes the MO the AttRef points at; the walk stops on
       // the last name, and a non-AttRef value also ends it early, even if names remain.
       if(!keepMO) {
         result[0] = ((AttRef)result[1]).getMoid();
       }
       if(level < attNames.length - 1) {
         level++;
         traverse(level, result, attNames);
       }
    }
  }

  public MOID getMOID() {
    try {
      // The MOID is cached after the first successful lookup; a null result is looked up again on
      // the next call.
      if(moid == null) {
        String path = getIMAttributePath();
        String[] attNames = path.split("[.]");
        Object[] result = new Object[2];
        result[0] = getRoot();
        traverse(0, result, attNames);
        moid = (MOID)result[0];
      }
    } catch(OperationException e) {
      throwException(e);
    } catch(MBeanException e) {
      throwException(e);
    }
    return moid;
  }

  private void throwException(Exception e) {
    String msg = "Could not getMOID() for model attribute " + getName() + " (attribute " + getRoot() + "/" +
      getIMAttributePath() + ")";
    log.warn(msg, e);
    throw new RuntimeException(msg, e);
  }

  public MOID getRoot() {
    return root;
  }

  /**
   * Get the value of this item from the information model.
   *
   * @return a value as specified above
   */
  public Object getValue() {
    Object value = null;
    try {
      String path = getIMAttributePath();
      MOID root = getRoot();
      value = getAttribute(root, path);
    } catch(Exception e) {
      String msg = "Could not GET attribute:" + getIMAttributePath() + " under MO " + getRoot();
      throw new RuntimeException(msg, e);
    }
    return value;
  }

  public void setValue(Object data) {
    super.setValue(data);
  }

  public String getIMAttributePath() {
    return imAttPath;
  }

  /**
   * @return A appropeat lable for this attribute: the last element of the IM attribute path
   */
  public String getLabel() {
    String imAttName = "NA";
    // Uses the last path element, e.g. "port.speed" gives "speed"; a path without a dot is used
    // whole.
    int idx = imAttPath.lastIndexOf('.');
    if(idx == -1) {
      imAttName = imAttPath;
    } else {
      imAttName = imAttPath.substring(idx+1);
    }
    return imAttName;
  }


  public String toString() {
    return "IMAttribute[name:" + getName() + ",root:" + getRoot() + ",IMAtt:" + getIMAttributePath();
  }

}
