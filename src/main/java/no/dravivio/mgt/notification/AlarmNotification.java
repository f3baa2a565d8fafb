/*
 * Alarm notification of type NT_ALARM whose source is a MOID. It carries severity, probable cause
 * and qualifier, clearability, layer rate, trend, location, the affected TP list, native values
 * and management info. Setters of these attributes call clearNotifMap before storing the new
 * value. getMap lays the alarm attributes over the base map, then merges native values, then
 * management data, and finally drops the "Type" entry. printAlarm renders one line per attribute
 * and backs toString, while setAlarmRemoved and isAlarmRemoved map removal onto the inherited SCM
 * state.
 */
package no.dravivio.mgt.notification;

import java.util.Date;
import java.util.Map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * AlarmNotification
 */
public class AlarmNotification extends Notification implements Cloneable {
    /** Do not change */
    static final long serialVersionUID = 9151096625083416137L;

    /**
     * Keys under which getMap publishes the alarm attributes. ATTR_NATIVE_VALUES and
     * NATIVE_VALUE_KEY hold the same text.
     */
    public static final String ATTR_PREV_SEQID = "PrvId";
    public static final String ATTR_ALARMID = "AlarmId";
    public static final String ATTR_ALARM_TYPE = "AlarmType";
    public static final String ATTR_PROB_CAUSE = "ProbCause";
    public static final String ATTR_PROB_CAUSE_Q = "ProbCauseQ";
    public static final String ATTR_SEVERITY = "Severity";
    public static final String ATTR_PREV_SEVERITY = "PrvSeverity";
    public static final String ATTR_CLEARABLE = "Clearable";
    public static final String ATTR_LAYER_RATE = "LayerRate";
    public static final String ATTR_LOCATION = "Location";
    public static final String ATTR_NATIVE_VALUES = "NativeValues";
    public static final String ATTR_NATIVE_VALUES_EXT = "NativeValuesExt";
    public static final String ATTR_TREND = "Trend";
    public static final String ATTR_RAISED_TIME = "RaisedTime";
    public static final String NATIVE_VALUE_KEY = "NativeValues";

    /**
     * Defaults that apply until a setter runs: severity indeterminate, trend no change, layer rate
     * not applicable, empty strings and an all-zero location. Native values and management info
     * start as null.
     */
    private long previousSeq = 0;
    private boolean isClearable = false;
    private String alarmId = "";
    private Severity severity = Severity.SEVERITY_INDETERMINATE;
    private Severity prevSeverity = null;
    private TrendIndication trendIndication = TrendIndication.NO_CHANGE;
    private String probableCause = "";
    private LayerRate layerRate = LayerRate.LR_Not_Applicable;
    private MOIDList affectedTPList = new MOIDList();
    private String probCauseQualif = "";
    private String alarmType = "";
    private AlarmLocation location = new AlarmLocation();
    /**
     * Extra entries merged directly into getMap's result. The map given to setNativeValues is
     * stored as the same reference, so later changes to it appear in the next map built.
     */
    private Map nativeValues = null;
    private MgtInfo mgtInfo = null;
    private long raisedTime = 0;

    public AlarmNotification(MOID source, long sequence) {
        super(NotificationType.NT_ALARM, source, sequence);
    }

    public AlarmNotification(MOID source, long sequence, Severity severity, String probableCause, boolean clearable) {
        super(NotificationType.NT_ALARM, source, sequence);
        this.severity = severity;
        this.probableCause = probableCause;
        isClearable = clearable;
    }

    /**
     * Gives the copy its own affected TP list and MgtInfo after the inherited clone.
     * getManagementInfo first creates an empty MgtInfo on this object if none exists, so the clone
     * always receives a separate instance. The location and native values map are still shared
     * with the original.
     */
    public Object clone() {
        AlarmNotification clone = (AlarmNotification) super.clone();
        clone.setAffectedTPList((MOIDList) getAffectedTPList().clone());
        clone.setManagementInfo((MgtInfo) getManagementInfo().clone());
        return clone;
    }

    /**
     * The cast holds because both constructors take a MOID as the source.
     */
    public MOID getMOID() {
        return (MOID) getSource();
    }


    public String getProbCauseQual() {
        return probCauseQualif;
    }

    /**
     * Like the other setters of mapped attributes, this calls clearNotifMap before storing. Keep
     * that order when adding an attribute to getMap.
     */
    public void setProbCauseQual(String probCauseQualif) {
        clearNotifMap();
        this.probCauseQualif = probCauseQualif;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Severity getPrevSeverity() {
        return prevSeverity;
    }

    public void setPrevSeverity(Severity severity) {
        prevSeverity = severity;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        clearNotifMap();
        this.alarmType = alarmType;
    }

    public void setSeverity(Severity severity) {
        clearNotifMap();
        this.severity = severity;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        clearNotifMap();
        this.alarmId = alarmId;
    }

    public boolean isClearable() {
        return isClearable;
    }

    public void setClearable(boolean isClearable) {
        clearNotifMap();
        this.isClearable = isClearable;
    }

    public String getProbableCause() {
        return this.probableCause;
    }

    public void setProbableCause(String cause) {
        clearNotifMap();
        this.probableCause = cause;
    }

    public LayerRate getLayerRate() {
        return layerRate;
    }

    public void setLayerRate(LayerRate layerRate) {
        clearNotifMap();
        this.layerRate = layerRate;
    }

    public long getPreviousSequence() {
        return this.previousSeq;
    }

    public void setPreviousSequence(long sequence) {
        clearNotifMap();
        previousSeq = sequence;
    }

    public MOIDList getAffectedTPList() {
        return affectedTPList;
    }

    public void setAffectedTPList(MOIDList list) {
        clearNotifMap();
        affectedTPList = list;
    }

    /**
     * Print alarm data to string
     * @return String contains alarm data.
     */
    public String toString() {
        return printAlarm();
    }

    public TrendIndication getTrendIndicaton() {
        return trendIndication;
    }

    public void setTrendIndication(TrendIndication trendIndication) {
        clearNotifMap();
        this.trendIndication = trendIndication;
    }

    /**
     * Print alarm data
     * @return String with one line per alarm attribute.
     */
    public String printAlarm() {
        // Calls toString directly on the MOID's resource and object ids, layer rate, severity and
        // trend, so any of them being null makes this throw NullPointerException.
        long neSeq = getNeSequenceNumber();
        String output = "AlarmNotification:\n";
        output = output + addLine("Id", alarmId + "   NeSeq: " + neSeq);
        output = output + addLine("Seq", "" + getSequenceNumber());
        output = output + addLine("LayerRate", getLayerRate().toString());
        output = output + addLine("RID", getMOID().getResourceId().toString());
        output = output + addLine("OID", getMOID().getObjectId().toString());
        output = output + addLine("Prob Cause", getProbableCause());
        output = output + addLine("Prob Cause Q", getProbCauseQual());
        output = output + addLine("Severity", getSeverity().toString());
        output = output + addLine("Clearable", "" + isClearable());
        output = output + addLine("Previous", "" + getPreviousSequence());
        output = output + addLine("Trend", getTrendIndicaton().toString());
        output = output + addLine("SCM", getSCMString());
        return output;
    }

    private String getSCMString() {
        // Translates the inherited SCM state to text; any value other than NEW, UPDATED or REMOVED
        // prints as an empty string.
        switch (getSCM()) {
            case NEW:
                return "New";
            case UPDATED:
                return "Updated";
            case REMOVED:
                return "Removed";
            default:
                return "";
        }
    }

    /**
     * Passing false sets the state to NEW rather than UPDATED, so an alarm that was UPDATED
     * reports "New" afterwards.
     */
    public void setAlarmRemoved(boolean isRemoved) {
        if (isRemoved) {
            setSCM(REMOVED);
        } else {
            setSCM(NEW);
        }
    }

    public boolean isAlarmRemoved() {
        return getSCM() == REMOVED;
    }

    private String addLine(String name, String val) {
        return name + ":" + val + "\n";
    }

    /**
     * Order matters here. Native values are merged after the fixed attributes, so a native entry
     * whose key equals an ATTR_ constant replaces that attribute. Management data is added after
     * both.
     */
    protected Map<String, Object> getMap() {
        Map<String, Object> map = super.getMap();
        map.put(ATTR_ALARMID, alarmId);
        map.put(ATTR_ALARM_TYPE, alarmType);
        map.put(ATTR_LAYER_RATE, layerRate);
        map.put(ATTR_PROB_CAUSE, probableCause);
        map.put(ATTR_PROB_CAUSE_Q, probCauseQualif);
        map.put(ATTR_SEVERITY, severity);
        map.put(ATTR_PREV_SEVERITY, getPrevSeverity());
        map.put(ATTR_CLEARABLE, isClearable);
        map.put(ATTR_PREV_SEQID, previousSeq);
        map.put(ATTR_TREND, trendIndication);
        map.put(ATTR_LOCATION, location);
        // A raisedTime that was never set stays 0 and is published as a Date at the epoch rather
        // than left out.
        map.put(ATTR_RAISED_TIME, new Date(raisedTime));

        if (nativeValues != null) {
            map.putAll(nativeValues);
        }

        if (mgtInfo != null) {
            mgtInfo.addManagementData(map);
        }

        // Removes the base map's "Type" entry. A native or management entry with that key is
        // removed as well.
        map.remove("Type");

        return map;
    }

    public void setNativeValues(Map values) {
        clearNotifMap();
        nativeValues = values;
    }

    public Map getNativeValues() {
        return nativeValues;
    }

    public AlarmLocation getLocation() {
        return location;
    }

    public void setLocation(AlarmLocation location) {
        clearNotifMap();
        this.location = location;
    }

    /**
     * Creates the MgtInfo on first use while holding the object lock, so concurrent callers share
     * one instance. The returned value is never null.
     */
    public synchronized MgtInfo getManagementInfo() {
        if (mgtInfo == null) {
            mgtInfo = new MgtInfo();
        }

        return mgtInfo;
    }

    public void setManagementInfo(MgtInfo mgtInfo) {
        clearNotifMap();
        this.mgtInfo = mgtInfo;
    }

    public long getRaisedTime() {
        return raisedTime;
    }

    public void setRaisedTime(long raisedTime) {
        this.raisedTime = raisedTime;
    }
}
