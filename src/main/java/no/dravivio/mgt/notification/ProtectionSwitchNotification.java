/*
 * Carries a protection switch event for the managed object given as source, with switch id, type,
 * reason, description, the from and to objects, and optional extra native values. Setters clear
 * the parent's cached map before changing a field, and getMap adds these fields to the parent's
 * map. printEvent builds a text form of only some of them.
 */
package no.dravivio.mgt.notification;

import java.util.Map;

import no.dravivio.mgt.MOID;

public class ProtectionSwitchNotification extends Notification implements Cloneable {

  static final long serialVersionUID = 9151096625083416137L;

  public static final String ATTR_SWITCHID = "SwitchId";
  public static final String ATTR_SWITCH_TO = "SwitchTo";
  public static final String ATTR_SWITCH_FROM = "SwitchFrom";
  public static final String ATTR_SWITCH_TYPE = "SwitchType";
  public static final String ATTR_SWITCH_REASON = "SwitchReason";
  public static final String ATTR_SWITCH_DESCR = "Description";
  public static final String ATTR_NATIVE_VALUES = "NativeValues";
  public static final String ATTR_NATIVE_VALUES_EXT = "NativeValuesExt";

  /**
   * Same string as ATTR_NATIVE_VALUES.
   */
  public static final String NATIVE_VALUE_KEY = "NativeValues";
  
  /**
   * String fields start empty rather than null, so getMap and printEvent show empty strings for
   * fields that were never set.
   */
  private String switchId = "";
  private String switchType = "";
  private String switchReason= "";
  private String switchDescr="";
  private Map nativeValues = null;
  private MOID switchFromMO = null;
  private MOID switchToMO = null;

  public ProtectionSwitchNotification(MOID source, long seq) {
    super(NotificationType.NT_PROTECTION_SWITCH, source, seq);
  }
  /**
   * Only the switch reason is kept; severity and clearable are ignored.
   */
  public ProtectionSwitchNotification(MOID source, long seq, Severity severity, String switchReason, boolean clearable) {
    super(NotificationType.NT_PROTECTION_SWITCH, source, seq);
    this.switchReason = switchReason;
  }

  /**
   * Casts the source; both constructors take a MOID, so the cast holds for objects built here.
   */
  public MOID getMOID() {
    return (MOID) getSource();
  }

  public String getSwitchType(){
    return switchType;
  }

  public void setSwitchType(String switchType){
    clearNotifMap();
    this.switchType = switchType;
  }

  public MOID getSwitchFromMO(){
    return switchFromMO;
  }

  public MOID getSwitchToMO(){
    return switchToMO;
  }

  public void setSwitchFromMO(MOID switchFromMO){
    clearNotifMap();
    this.switchFromMO = switchFromMO;
  }

  public void setSwitchToMO(MOID switchToMO){
    clearNotifMap();
    this.switchToMO = switchToMO;
  }

  public String getSwitchId() {
    return switchId;
  }

  public void setSwitchId(String switchId) {
    clearNotifMap();
    this.switchId = switchId;
  }

  /**
   * Always false, whatever was passed to the five-argument constructor.
   */
  public boolean isClearable() {
    return false;
  }

  public String getSwitchReason() {
    return switchReason;
  }

  public void setSwitchReason(String switchReason){
    // Like setSwitchId, this setter and the ones for type, description and the MOIDs clear
    // notifMap, so the map is rebuilt with the new value.
    clearNotifMap();
    this.switchReason = switchReason;
  }

  public String getDesciption(){
    return switchDescr;
  }

  public void setDescription(String descr){
    clearNotifMap();
    switchDescr = descr;
  }

  public String toString() {
    return printEvent();
  }

  /**
   * Prints the id with the NE sequence number, then sequence, resource id, object id, reason and
   * clearable, one "name:value" line each; type, description, the MOIDs and native values are left
   * out.
   */
  public String printEvent() {
    long neSeq = getNeSequenceNumber();
    String output = "ProtectionSwitchNotification:\n";
    output += addLine("Id", switchId + "   NeSeq: " + neSeq);

    output += addLine("Seq", "" + getSequenceNumber());
    output += addLine("RID", getMOID().getResourceId().toString());
    output += addLine("OID", getMOID().getObjectId().toString());

    output += addLine("Reason", getSwitchReason());
    output += addLine("Clearable", "" + isClearable());

    return output;
  }


  private String addLine(String name, String val) {
    return name + ":" + val + "\n";
  }

  protected Map getMap() {
    Map map = super.getMap();
    map.put(ATTR_SWITCHID, switchId);
    map.put(ATTR_SWITCH_TYPE, switchType);
    map.put(ATTR_SWITCH_REASON,switchReason);
    map.put(ATTR_SWITCH_TO, switchToMO);
    map.put(ATTR_SWITCH_FROM, switchFromMO);
    map.put(ATTR_SWITCH_DESCR, switchDescr);

    // Native values go in last, so any entry whose key matches one of the names above replaces
    // that field's value.
    if (nativeValues != null) {
      map.putAll(nativeValues);
    }
    return map;
  }

  /**
   * Keeps the caller's map itself, and getNativeValues returns that same reference.
   */
  public void setNativeValues(Map values){
    clearNotifMap();
    this.nativeValues=values;
  }

  public Map getNativeValues(){
    return nativeValues;
  }

}
