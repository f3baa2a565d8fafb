/*
 * Manages one network element as a management bean whose Manage attribute switches it between
 * managed and unmanaged. When managed, it holds one "NECount" license, has a subclass load an
 * equipment tree whose root MOID is kept in eqMoid and stored as "EqMoid", and ties the root to a
 * TMN parent and to the NE through named relations. When unmanaged, it gives up the license,
 * deletes the equipment resource and hangs the NE under an UnmanagedNe parent instead. startup
 * restores either state from the stored Manage value. Setting Manage, through setAttribute or
 * setAttributes, runs doManage or doUnmanage before the value is stored. A static map, shared by
 * all instances, caches each NE's management IP under its main IP.
 */
package no.dravivio.im;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.lm.ILM;
import no.dravivio.common.lm.LicenseHandle;
import no.dravivio.common.lm.LicenseManagementException;
import no.dravivio.common.lm.LicensingException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RoleNotFoundException;
import no.dravivio.mgt.security.AxxLoginException;

import org.apache.log4j.Category;

/**
 * <p><strong>TITLE:</strong>Abstract class for all NE</p>
 *
 * <p><strong>DESCRIPTION:</strong></p>
 * The class contains code that is commen for all NE. The NE extend
 * the class and implemants loadEquipmentRoot to load the rootele-
 * ment in loadEquipment, this element represents the NE in the
 * Equipment tree.
 * All the equipmentelements are normaly added as children to this
 * element.
 */

public abstract class GeneralNE extends DefaultDynamicMBean {
  public static final String ATTR_MANAGE = "Manage";
  public static final String ATTR_ALARMRESYNC = "AlarmResync";
  public static final String ATTR_IPADDRESS = "IPAddress";
  public static final String ATTR_NETYPE = "NEType";
  public static final String ATTR_DELETE = "Delete";

  public static final String TMN_MOID = "no.dravivio.im.AXXTMN";
  public static final String UNMANAGED_NE_MOID = "no.dravivio.coreim.tmn.UnmanagedNe";
  public static final String TMN_EQ_RELATION = "TMN_EQ_RELATION";
  public static final String EQ_NE_RELATION = "EQ_NE_RELATION";
  public static final String TMN_EQ_RELID = "TMN<->EQ:";
  public static final String EQ_NE_RELID = "EQ<->NE:";

  public static final String CONSTRAINT_NOOP = "no.dravivio.im.TMN:NOOP";
  public static final String CONSTRAINT_DELETE = "no.dravivio.im.TMN:Delete";
  public static final String CONSTRAINT_MANAGE = "no.dravivio.im.TMN:Manage";

  /**
   * Manage states stored as Integer objects and compared with equals, so values read back from the
   * resource match by value, not by identity.
   */
  public static final Integer ENUM_MANAGED = new Integer(0);
  public static final Integer ENUM_UNMANAGED = new Integer(1);
  /**
   * The Delete and soft-resync commands share the value 1; which one applies depends only on the
   * attribute that carries it.
   */
  public static final int ENUM_DELETE = 1;
  public static final int ENUM_SOFTRESYNC = 1;
  public static final int ENUM_HARDRESYNC = 2;
  public static final String CONSTRAINT_ALARMSYNC = "no.dravivio.im.TMN:AlarmResync";
  /**
   * The rootelement in the Equipment tree
   */
  private transient MOID eqMoid = null;
  /**
   * Log category shared by all NE instances.
   */
  private static final Category cat = Category.getInstance("im.GeneralNE");
  /**
   * License held while managed; null means none, which makes acquireLicense and releaseLicense
   * safe to call twice.
   */
  private transient LicenseHandle  licenseHandle = null;
  /**
   * Maps an NE's IPAddress to its management IP for every instance in this process; filled by
   * startup and setManagementIP, emptied per entry by setDelete.
   */
  private static HashMap ipMap =new HashMap();
  public static String getCachedManagementIP(String mainIP){
    // Returns null when no NE with that main IP has cached a management IP.
    return (String)ipMap.get(mainIP);
  }

  private static ManagementServer getManagementserver(){
    ServiceLocator locator = ServiceLocator.getInstance();
    return (ManagementServer)
                              locator.lookup("ManagementServer", false);
  }

  
  /**
   * Finds an NE by comparing the IPAddress of every "no.dravivio.im.NE" bean in the DBResource
   * resource; a bean whose attribute read fails is skipped, and the first match wins.
   */
  private static MOID queryNe(String ip){
    ManagementServer server = getManagementserver();
    if (server!=null){
      MOID queryMOID = new MOID("no.dravivio.im.NE",null, new RID("DBResource"));
      MOIDList list = server.queryMBeans(queryMOID);
      Iterator i = list.iterator();
      while (i.hasNext()) {
        MOID m = (MOID)i.next();
        try{
          String ipRes =(String)server.getAttribute(m,ATTR_IPADDRESS);
          if (!ip.equals(ipRes))
            continue;
          return m;
        }catch (Exception ex){
        }
      }
    }
    // Reached when there is no management server or no bean has that address.
    return null;
  }

  /**
   * Writes the value through the management server and does not touch ipMap itself; if no server
   * is found, queryNe returns null and the server is never used.
   */
  public static void setCachedManagementIP(String mainIP,String mgtIP){
    ManagementServer server = getManagementserver();
    MOID ne = queryNe(mainIP);
    if (ne!=null){
      try{
        server.setAttribute(ne, new Attribute("ManagementIP",mgtIP));
      }catch (Exception e){
        cat.error("setCachedManagementIP",e);
      }
    }
  }
  /**
   * Sets managed ip .
   */
  public void setManagementIP(String ip) {
    try {
      // The resource is written first; if that fails the method returns, so the cache and
      // listeners never see a value that was not stored.
      context.getResource().setAttribute(moid, "ManagementIP", ip);
    }
    catch (Exception e) {
      cat.error("setManagementIP", e);
      return;
    }
    String currentIp = (String) super.getAttribute(ATTR_IPADDRESS);
    // Cached under the NE's current main IP so getCachedManagementIP can find it statically.
    ipMap.put(currentIp, ip);
    Attribute a = new Attribute("ManagementIP", ip);
    AttributeList al = new AttributeList();
    al.add(a);
    // Sends an attribute value change notification that carries only ManagementIP.
    this.sendAVC(al);
  }

  /**
   * Passes only NE management notifications whose source is this NE's equipment root; while no
   * equipment is loaded it rejects everything.
   */
  private NotificationFilter notFilter = new NotificationFilter() {
    public boolean match(Notification notification) {
      if (!(notification instanceof NeMgtNotification))
        return false;
      if (eqMoid != null && eqMoid.equals(notification.getSource()))
        return true;
      return false;
    }
  };

  /**
   * Constructor that take a MbeanInfo as a parameter.
   * @param info A MbeanInfo that describes the managed object.
   */
  public GeneralNE(MBeanInfo info) {
    super(info);
  }

  @Override
  public void handleNotification(Notification notification, Object handback) {
  }

  /**
   * Start up. When started it should load Equipment if managedState is set to managed.
   */
  public void startup() {

    // A stored management IP is copied into the shared cache before anything else, whatever the
    // managed state.
    String mgtIp = null;
    try {
      // if it fails, that means that the attribute doesn't exist yet.
      // just ignore it.
      mgtIp = (String) super.getAttribute("ManagementIP");
    }
    catch (Exception e) {}

    String currIp = (String) super.getAttribute(ATTR_IPADDRESS);
    if (mgtIp != null && currIp != null) {
      ipMap.put(currIp, mgtIp);
    }

    // A missing Manage value is treated as a broken record, and the bean is deleted rather than
    // started.
    Integer neState = (Integer) resource.getAttribute(moid, ATTR_MANAGE);
    if (neState == null) {
      cat.error("Found inconsistent in db for NE:" + moid + " deleting.");
      context.getManagementServer().delete(moid);
      return;
    }
    if (neState.equals(GeneralNE.ENUM_UNMANAGED)) {
      // An unmanaged NE takes no license and loads no equipment; it only makes sure its relation
      // to the UnmanagedNe parent exists.
      verifyAndCreateUnManagedRelations();
      return;
    }
    cat.info("Start NE:" + getId());
    // If no license is free, the NE falls back to unmanaged instead of loading equipment.
    if (!acquireLicense()) {
      cat.fatal("No license avalable for NE");
      try {
        unmanage();
      }
      catch (MBeanException e) {
        cat.error("Caught exeption", e);
      }
      return;
    }
    eqMoid = loadEquipmentRoot();
    if (eqMoid != null) {
      // The root is stored as EqMoid before the relations are checked, because those checks read
      // it back through getEquipmentMoid.
      resource.setAttribute(moid, "EqMoid", eqMoid);
      verifyAndCreateManagedRelations();

      // NE_START_INIT is sent before the children load, and sendNeMgtMessage only sends while
      // eqMoid is set.
      sendNeMgtMessage(NeMgtNotification.NE_START_INIT);
      loadEquipmentChildren();
    }
    else {
      cat.error("startup: returned eq moid was null");
    }
    // Reached on every managed path, including when the root failed to load.
    notificationSubscribe();
    cat.info("Finished NE:" + getId());
  }

  @Override
  public synchronized void setAttribute(Attribute attribute) throws MBeanException, OperationException {
    // The state change runs before the value is stored; for example, if doManage returns false for
    // new state 0, the attribute keeps its old value, but a failed change to 1 is still stored.
    if (attribute.getName().equals(ATTR_MANAGE)) {
      AxxEnum enumValue = (AxxEnum) attribute.getValue();
      Integer newState = (Integer) enumValue.getValue();
      if (!this.changeManagedState(newState) && newState.equals(ENUM_MANAGED))
        return;
    }
    super.setAttribute(attribute);
  }

  @Override
  public synchronized AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
    // Manage is taken out of the list so it is applied last, after all other attributes, through
    // this class's setAttribute.
    Attribute manage = attributes.getAttribute(ATTR_MANAGE);
    attributes.removeAttribute(ATTR_MANAGE);
    Attribute delete = attributes.getAttribute(ATTR_DELETE);
    if (delete != null) {
      AxxEnum d = (AxxEnum) delete.getValue();
      // A Delete with value 1 replaces the whole list, so every other attribute in the request
      // except Manage is dropped.
      if (d.value() == ENUM_DELETE) {
        attributes = new AttributeList();
        attributes.add(delete);
      }
    }
    //special treatment of NEType object.
    Attribute neType = attributes.getAttribute(ATTR_NETYPE);
    if (neType != null) {
      // NEType is written straight to the resource and kept out of the list given to the
      // superclass.
      context.getResource().setAttribute(moid, neType.getName(), neType.getValue());
      attributes.removeAttribute(ATTR_NETYPE);
    }
    AttributeList retvalue = super.setAttributes(attributes);
    if (manage != null) {
      this.setAttribute(manage);
      // The Manage attribute is appended to the result so the caller sees it as applied.
      retvalue.add(manage);
    }
    return retvalue;
  }

  /**
   * changes the managed state of the NE
   * @param newState The new state
   */
  protected boolean changeManagedState(Integer newState) {
    // Returns false for any value other than 0 or 1, which leaves the Manage attribute unstored
    // when called from setAttribute.
    if (newState.equals(ENUM_UNMANAGED))
      return doUnmanage();
    if (newState.equals(ENUM_MANAGED))
      return doManage();
    return false;
  }

  /**
   * Is NE managed.
   */
  public boolean isManaged() {
    // True only when an equipment root is loaded and it has a resource id.
    RID rid = getEqRID();
    if (rid == null)
      return false;
    return eqMoid != null;
  }

  public void manage() throws MBeanException {
    // The license is checked here so the caller gets an exception before any state change;
    // doManage then finds the handle already held.
    if (!acquireLicense()) {
      cat.fatal("No license avalable for NE");
      throw new AxxRuntimeException("No license avalable for NE");
    }
    AxxEnum e = new AxxEnum(ENUM_MANAGED.intValue(), CONSTRAINT_MANAGE);
    this.setAttribute(new Attribute(ATTR_MANAGE, e));
  }

  public void unmanage() throws MBeanException {
    // The license is released first; doUnmanage releases it again, which does nothing once the
    // handle is null.
    releaseLicense();
    AxxEnum e = new AxxEnum(ENUM_UNMANAGED.intValue(), CONSTRAINT_MANAGE);
    this.setAttribute(new Attribute(ATTR_MANAGE, e));
  }

  public void delete() throws MBeanException {
    this.setDelete(new AxxEnum(ENUM_DELETE, CONSTRAINT_DELETE));
  }

  public AxxEnum getDelete() {
    // Always reads as 0, so the Delete attribute acts as a one-shot command.
    return new AxxEnum(0, CONSTRAINT_DELETE);
  }

  public synchronized void setDelete(AxxEnum value) {
    if (value.value() == ENUM_DELETE) {
      try {
        // Unmanaging gives back the license and equipment; any failure is ignored so the deletion
        // still goes ahead.
        this.unmanage();
      }
      catch (Exception ex) {}
      String ip = (String) this.getAttribute(ATTR_IPADDRESS);
      if (ip != null)
        ipMap.remove(ip);
      // The bean itself is removed from the management server after its cache entry is cleared.
      context.getManagementServer().delete(moid);
    }
  }

  protected synchronized boolean doUnmanage() {
    releaseLicense();
    notificationUnSubscribe();
    // Must come before removeEquipment, which clears eqMoid and would turn this send into a no-op.
    sendNeMgtMessage(NeMgtNotification.NE_UNMANAGED);
    MOID newParent = null;

    // An UnmanagedNe parent is looked up only when equipment was loaded; otherwise no new relation
    // is made.
    if (eqMoid != null) {
      MOID unmanagedMoid = new MOID(UNMANAGED_NE_MOID, null, null);
      MOIDList moidList = context.getManagementServer().queryMBeans(unmanagedMoid);
      if (moidList != null && !moidList.isEmpty()) {
        newParent = moidList.get(0);
      }
    }
    // The RID is captured before removeEquipment clears eqMoid, after which getEqRID would return
    // null.
    RID rid = this.getEqRID();
    removeEquipment();
    if (newParent != null) {
      try {
        context.getRelationService().createRelation("UnmanagedNe<->" + rid,
            TMN_EQ_RELATION, "parent", newParent, "child", this.getId());
      }
      catch (Exception e) {
        if (cat.isDebugEnabled())
          cat.debug("unmanageNe:" + rid, e);
        // A failed relation makes the whole change fail, so setAttribute still stores the
        // unmanaged value but the caller of changeManagedState sees false.
        return false;
      }
    }
    // The stored EqMoid remains in the resource after the in-memory root is cleared, so the old
    // TMN relations can still be found and removed.
    MOID eMoid = (MOID) resource.getAttribute(moid, "EqMoid");
    if ( (eMoid != null) && (this.deleteTmnEqRelations(eMoid))) {
      cat.debug("Deleted relation for " + eMoid);
    }
    return true;
  }

  protected synchronized boolean doManage() {
    if (!acquireLicense()) {
      cat.fatal("No license avalable for NE");
      throw new AxxRuntimeException("No license avalable for NE");
    }
    //found the new parent..
    MOID newEqParent = getManagedEqParent();
    if (newEqParent == null)
      return false;
    try {
      // A login failure leaves eqMoid null and leads to the fallback branch below.
      eqMoid = loadEquipment();
    }
    catch (AxxLoginException le) {
      cat.warn("Failed logging in: " + le.getMessage());
    }
    if (eqMoid != null) {
      RID eqRID = eqMoid.getResourceId();
      resource.setAttribute(moid, "EqMoid", eqMoid);
      // Announces the new equipment root, with its TMN parent attached, before the relations are
      // created.
      NeMgtNotification domNotif = new NeMgtNotification(NeMgtNotification.NE_ENTERED_DOMAIN, eqMoid);
      domNotif.setParent(newEqParent);
      context.getNotificationHandler().handleNotification(domNotif, null);
      try {
        createManagedRelation(newEqParent, eqRID);
        RelationService relationService = context.getRelationService();
        // Relations of type TMN_EQ_RELATION that refer to the NE itself, such as the one to the
        // UnmanagedNe parent, are removed now that the NE has equipment.
        Map map = relationService.findReferencingRelations(moid, TMN_EQ_RELATION, null);
        if (map != null) {
          relationService.removeRelation(map);
        }
      }
      catch (Exception e) {
        cat.error("createNe:" + eqRID, e);
      }

      // NE_MANAGED and then NE_END_INIT are sent only when the equipment loaded.
      sendNeMgtMessage(NeMgtNotification.NE_MANAGED);
      sendNeMgtMessage(NeMgtNotification.NE_END_INIT);
    }
    else {
      AxxEnum manage = new AxxEnum(CONSTRAINT_MANAGE);
      manage.setValue(ENUM_UNMANAGED);
      try {
        // Sets Manage to unmanaged through setAttribute, which runs doUnmanage on the same thread;
        // errors are ignored.
        this.setAttribute(new Attribute(ATTR_MANAGE, manage));
      }
      catch (Exception e) {}
    }
    notificationSubscribe();
    // True only when the equipment root was loaded.
    return eqMoid != null;
  }

  protected boolean removeEquipment() {
    MBeanContainer container = getMBeanContainer();
    try {
      RID rid = this.getEqRID();
      if (rid != null) {
        // Deletes the whole equipment resource that the root belongs to.
        container.deleteMResource(rid);
      }
      eqMoid = null;
    }
    catch (InstanceNotFoundException e) {/*Ignore*/}
    catch (Exception ex) {
      cat.error("removeEquipment", ex);
      // On any other failure eqMoid is cleared anyway, so the NE no longer counts as managed.
      eqMoid = null;
      return false;
    }
    return true;
  }

  protected boolean acquireLicense() {
    // Each instance holds at most one license; a second call reuses the handle.
    if (licenseHandle != null)
      return true;
    try {
      ServiceLocator sLocator = ServiceLocator.getInstance();
      ILM lm = (ILM) sLocator.lookup("LicenseManager", false);
      // Only LicensingException is caught; other failures from the lookup or the manager propagate
      // to the caller.
      licenseHandle = lm.acquireLicense("NECount");
      return true;
    }
    catch (LicensingException e) {
      cat.error("Caught exeption", e);
      return false;
    }

  }

  protected void releaseLicense() {
    if (licenseHandle != null) {
      ServiceLocator sLocator = ServiceLocator.getInstance();
      ILM lm = (ILM) sLocator.lookup("LicenseManager", false);
      try {
        lm.releaseLicense(licenseHandle);
      }
      catch (LicenseManagementException e) {
        cat.error("Caught exeption", e);
      }
    }
    // Cleared even when the release fails, so a later acquireLicense asks for a fresh license.
    licenseHandle = null;
  }

  protected MOID getParent(MOID moid, String classname) {
    MOID result = null;
    RelationService rs = context.getRelationService();
    try {
      // Looks up relations where the given MOID plays "child" and takes the "parent" of the first
      // result; classname "*" is used by callers to accept any class.
      RelationResult[] rr = rs.getReferencedMBeans(null, "child", moid, "parent", classname);
      if (rr != null && rr.length > 0)
        result = rr[0].getMOID();
    }
    catch (RelationNotFoundException e1) {
      cat.warn("Failed finding parent for ne " + moid, e1);
    }
    return result;
  }

  /**
   * Finds the resource id of the the root element in the equipment tree.
   * @return The resource id of the root mo, or null if there is none.
   */
  protected final RID getEqRID() {
    MOID m = this.getEquipmentMoid();
    return m == null ? null : m.getResourceId();
  }

  /**
   * Finds the MOID of the the root element in the equipment tree.
   * @return The the root mo.
   */
  public no.dravivio.mgt.MOID getEquipmentMoid() {
    return eqMoid;
  }

  /**
   * Returns the parent element of the equipment that is managed.
   * @return Always MOID.NULL.
   */
  private MOID getManagedEqParent() {
    // Used as the TMN parent for every managed equipment root.
    return MOID.NULL;
  }

  private void checkRelation(String relId, MOID exEqMoid,
                             Map relations, String role) {
    RelationService relationService = context.getRelationService();
    // The relation is removed only if its role points at some other MOID than exEqMoid; for
    // example, "TMN<->EQ:r1" whose child is X, with X different from the new root, is deleted so
    // the same id can be created again.
    Relation relation = (Relation) relations.get(relId);
    if (relation != null) {
      try {
        MOID child = relation.getRole(role);
        if (child != null && !child.equals(exEqMoid)) {
          cat.info("Deleted relation :" + relId + " " + child + "!=" + exEqMoid);
          Map delete = new HashMap();
          delete.put(relId, relation);
          relationService.removeRelation(delete);
        }
      }
      catch (RoleNotFoundException e) {
        cat.error("Caught exeption", e);
      }
      catch (RelationNotFoundException e) {
        cat.error("Caught exeption", e);
      }
    }
  }

  private boolean checkTmnEqRelation(MOID tmnMoid, String relId, MOID exEqMoid) {
    //check if eq already is managed, must delete relation if it is.
    RelationService relationService = context.getRelationService();
    // Searches the parent's relations where it plays "parent" for the given relation id.
    Map relations = relationService.findReferencingRelations(tmnMoid, TMN_EQ_RELATION, "parent");
    if (relations != null) {
      Relation relation = (Relation) relations.get(relId);
      if (relation != null) {
        checkRelation(relId, exEqMoid, relations, "child");
      }
    }
    // Always returns true; stale relations are removed as a side effect.
    return true;
  }

  private void createEqNeRelation(RID rid) {
    if (eqMoid == null) {
      cat.error("createEqNeRelation == " + null);
      return;
    }
    RelationService relationService = context.getRelationService();
    try {
      // The id "EQ<->NE:" plus the RID links the equipment root as parent of this NE; any failure
      // is logged only at debug level.
      relationService.createRelation(EQ_NE_RELID + rid,
                                     EQ_NE_RELATION, "parent", eqMoid,
                                     "child", moid);
    }
    catch (Exception e1) {
      if (cat.isDebugEnabled()) {
        cat.debug("Caught exeption", e1);
      }
    }
  }

  private boolean checkEqNeRelation(MOID neMoid, String relId, MOID exEqMoid) {
    //check if eq already is managed, must delete relation if it is.
    RelationService relationService = context.getRelationService();
    // Searches the NE's relations where it plays "child" and checks the "parent" role against the
    // new root.
    Map relations = relationService.findReferencingRelations(neMoid, EQ_NE_RELATION, "child");
    if (relations != null) {
      checkRelation(relId, exEqMoid, relations, "parent");
    }
    return true;
  }

  protected boolean deleteTmnEqRelations(MOID eq) {
    RelationService relationService = context.getRelationService();
    // Role "*" collects relations in any role; returns true only when some were found and removed.
    Map relations = relationService.findReferencingRelations(eq, TMN_EQ_RELATION, "*");
    if (relations != null) {
      try {
        relationService.removeRelation(relations);
      }
      catch (RelationNotFoundException e) {
        cat.error("Caught exeption", e);
        return false;
      }
      return true;
    }
    return false;
  }

  protected void createTmnEqRelation(MOID eqParent, RID rid) {
    if (this.eqMoid == null) {
      cat.error("createTmnEqRelation == " + null);
      return;
    }
    RelationService relationService = context.getRelationService();
    try {
      // The id "TMN<->EQ:" plus the RID makes eqParent the parent of the equipment root.
      relationService.createRelation(TMN_EQ_RELID + rid,
                                     TMN_EQ_RELATION, "parent", eqParent,
                                     "child", this.eqMoid);
    }
    catch (Exception e1) {
      if (cat.isDebugEnabled()) {
        cat.debug("Caught exeption", e1);
      }
    }
  }

  protected void createManagedRelation(MOID eqParent, RID rid) {
    // Stale relations with the same ids are cleared first, so the two creations that follow do not
    // collide with old ones.
    this.checkTmnEqRelation(eqParent, TMN_EQ_RELID + rid, this.eqMoid);
    this.checkEqNeRelation(this.moid, EQ_NE_RELID + rid, this.eqMoid);
    this.createTmnEqRelation(eqParent, rid);
    this.createEqNeRelation(rid);
  }

  /**
   * Builds an NE management notification for the equipment and passes it
   * to the notification handler.
   * @param msg The message type.
   */
  protected void sendNeMgtMessage(int msg) {
    if (eqMoid != null) {
      // Each message takes the next number from the shared sequence generator and the current time
      // in milliseconds.
      long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
      long timestamp = Calendar.getInstance().getTime().getTime();
      NeMgtNotification mgtNotification = new NeMgtNotification(msg,
          eqMoid,
          seq,
          timestamp);
      mgtNotification.setMeMoid(eqMoid);
      // The equipment type is taken from the NE's NEType attribute.
      mgtNotification.setEqType((String) getAttribute(ATTR_NETYPE));
      NotificationHandler notHandler = context.getNotificationHandler();
      notHandler.handleNotification(mgtNotification, null);
    }
  }

  private void notificationSubscribe() {

    //subscribe to NE management notifications for the equipment.
    NotificationHandler notHandler = context.getNotificationHandler();
    // Registers with notFilter, so handleNotification only sees notifications about this NE's
    // equipment.
    notHandler.addNotificationListener(this, notFilter, null);
  }

  private void notificationUnSubscribe() {
    NotificationHandler notHandler = context.getNotificationHandler();
    notHandler.removeNotificationListener(this);
  }

  private synchronized boolean verifyAndCreateUnManagedRelations() {
    boolean missingRelation = false;
    // Any parent in any class counts as present; only a missing parent makes a new Unmanaged
    // relation.
    MOID unManaged = this.getParent(getId(), "*");
    if (unManaged == null) {
      cat.warn("Missed relation between Unmanaged and NE for NE:"
               + getId());
      missingRelation = true;

      this.createUnManagedRelation();
    }
    // True when the relation was missing and its creation was attempted.
    return missingRelation;
  }

  private synchronized boolean verifyAndCreateManagedRelations() {
    boolean missingRelation = false;
    // Checks that the equipment root has a parent; a missing one is recreated under
    // getManagedEqParent.
    MOID eqParent = this.getParent(getEquipmentMoid(), "*");
    if (eqParent == null) {
      cat.warn("Missed relation between eq and parent for eq:"
               + getEquipmentMoid());
      missingRelation = true;

      eqParent = getManagedEqParent();
      this.createTmnEqRelation(eqParent, getEqRID());
    }
    // Checks that the NE has a parent, which when managed is the equipment root through
    // EQ_NE_RELATION.
    MOID eq = this.getParent(getId(), "*");
    if (eq == null) {
      cat.warn("Missed relation between eq and NE for eq:"
               + getEquipmentMoid());
      missingRelation = true;

      this.createEqNeRelation(getEqRID());
    }
    return missingRelation;
  }

  private void createUnManagedRelation() {
    // The id uses the NE's object id, and the parent is the UnmanagedNe object named "Unmanaged"
    // in the NE's own resource.
    String relId = "Unmanaged<->" + getId().getObjectId();
    MOID parent = new MOID(UNMANAGED_NE_MOID, "Unmanaged", getId().
                           getResourceId());
    RelationService relationService = context.getRelationService();
    try {
      relationService.createRelation(relId, TMN_EQ_RELATION,
          "parent", parent,
          "child", getId());
    }
    catch (Throwable e) {
      // Any Throwable, errors included, is logged and not passed on.
      cat.fatal("Got exception", e);
    }
  }

  public synchronized boolean verifyAndCreateRelations() {
    boolean missingRelation = false;
    Integer neState = (Integer) resource.getAttribute(moid, ATTR_MANAGE);
    // The managed checks run only when the equipment root is loaded; a managed NE without one
    // reports no missing relation.
    if (this.getEquipmentMoid() != null && neState.equals(ENUM_MANAGED)) {
      return this.verifyAndCreateManagedRelations();
    }
    if (neState.equals(GeneralNE.ENUM_UNMANAGED)) {
      return this.verifyAndCreateUnManagedRelations();
    }
    return missingRelation;
  }

  protected MBeanContainer getMBeanContainer() {
    ServiceLocator locator = ServiceLocator.getInstance();
    return (MBeanContainer)
                               locator.lookup("MBeanContainer", true);
  }

  /**
   * Loads an equipment and return the root mo, the method
   * should be implemented in subclass.
   *
   * @return The the root mo.
   */
  protected abstract MOID loadEquipment() throws AxxLoginException;

  /**
   * Create a root element om the TMN.
   * @return The rootelement.
   */
  protected abstract MOID loadEquipmentRoot();

  /**
   * The equipment elements should be loaded.
   */
  protected abstract void loadEquipmentChildren();

  public static MOID getAlarmMoid(RID equipmentRid) {
    // The alarm object is named "alarms" and lives in the equipment's resource, so each equipment
    // tree has its own.
    return new MOID("no.dravivio.im.Alarms", "alarms", equipmentRid);
  }

  public AxxEnum getAlarmResync() {
    // Always reads as 0; the constraint offers resync commands only while equipment is loaded.
    if (this.getEquipmentMoid() != null)
      return new AxxEnum(0, CONSTRAINT_ALARMSYNC);
    else
      return new AxxEnum(0, CONSTRAINT_NOOP);
  }

  public void setAlarmResync(AxxEnum value) {
    try {
      MOID alarmMoid = getAlarmMoid(this.getEqRID());
      // Value 1 runs a soft resync and 2 a hard resync; any other value does nothing.
      switch (value.value()) {
        case ENUM_SOFTRESYNC:
          context.getManagementServer().invoke(alarmMoid, "softResync", null, null);
          break;
        case ENUM_HARDRESYNC:
          context.getManagementServer().invoke(alarmMoid, "hardResync", null, null);
          break;

      }
    }
    catch (OperationException e) {
      cat.error("Caught exeption", e);
    }
    catch (MBeanException e) {
      cat.error("Caught exeption", e);
    }
  }
}
