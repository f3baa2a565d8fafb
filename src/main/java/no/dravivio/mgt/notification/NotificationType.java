/*
 * Maps integer notification type codes to readable names and builds management descriptors for
 * five of them. getType is a plain switch with a default name, and getNotificationTypes feeds its
 * names into parallel arrays of class names and descriptions.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MBeanNotificationInfo;

public class NotificationType {

  public static final int NT_OBJECT_CREATION = 0;
  public static final int NT_OBJECT_DELETION = 1;
  public static final int NT_ATTRIBUTE_VALUE_CHANGE = 2;
  public static final int NT_STATE_CHANGE = 3;
  /**
   * Codes 4, 6 and 8 have no constant here, so getType gives them the default name.
   */
  public static final int NT_PROTECTION_SWITCH = 5;
  public static final int NT_ALARM = 7;
  public static final int NT_EVENT = 9;

  public static final int RS_RELATION_CREATED = 10;
  public static final int RS_RELATION_DELETED = 11;

  public static final int RS_MO_ADDED = 12;
  public static final int RS_MO_REMOVED = 13;

  public static final int NT_DEVICE_STATUS = 20;
  public static final int NT_RESYNC = 21;
  public static final int NT_NE_MGT = 22;
  public static final int NT_LOGGING = 23;
  public static final int NT_SYS_MGT = 24;
  public static final int NT_AUDIT = 25;
  public static final int NT_CALLBACK = 26;
  public static final int NT_SECURITY = 27;
  public static final int NT_G826 = 28;

  public static final int NT_TABLE_ALTERED = 29;

  public static final int NT_PM_SAMPLE = 30;
  public static final int NT_SESSION = 31;
  public static final int NT_DB_RES_MOD = 32;
  /**
   * NT_NE_AVC has no case in getType and so maps to "Unknown notification".
   */
  public static final int NT_NE_AVC = 33;
  public static final int NT_EMS_INIT = 34;

  /**
   * Returns a fixed label for each known code and "Unknown notification" for any other int,
   * including negatives; it never returns null.
   */
  public static String getType(int type) {
    switch (type) {
      case NT_RESYNC:
        return "Notification Resync";
      case NT_OBJECT_CREATION:
        return "Object Creation";
      case NT_OBJECT_DELETION:
        return "Object Deletion";
      case NT_STATE_CHANGE:
        return "State Change";
      case NT_PROTECTION_SWITCH:
        return "Notification for Protection Switch";

      case NT_ALARM:
        return "Alarm";

      case NT_LOGGING:
        return "Logging event";

      case NT_ATTRIBUTE_VALUE_CHANGE:
        return "Attribute Value Change";

      case NT_PM_SAMPLE:
        return "Notification for PM sample data";
      case NT_SYS_MGT:
        return "Notification for management of system";
      case NT_NE_MGT:
        return "Notification for management of NE";
      case NT_AUDIT:
        return "Notification for audit data";
      case NT_G826:
        return "Notification for G.826 data";
      case NT_CALLBACK:
        return "User callback event";
      case NT_SECURITY:
        return "Security Change Event";
      case NT_DEVICE_STATUS:
        return "Device Status";
      case NT_TABLE_ALTERED:
        return "Notification creation and deletion of rows";
      case NT_EMS_INIT:
        return "EMS initialized";
      case NT_EVENT:
        return "Event";
      case NT_SESSION:
        return "Notification for cration and deletion of session";
      case RS_RELATION_CREATED:
        return "Relation Created";
      case RS_RELATION_DELETED:
        return "Relation Deleted";
      case RS_MO_ADDED:
        return "Relation Altered, Mo added";
      case RS_MO_REMOVED:
        return "Relation Altered, Mo removed";

      case NT_DB_RES_MOD:
        return "Resource modified in the database notification";
      default:
        return "Unknown notification";
    }
  }

  /**
   * Builds a new array on each call, with one descriptor per entry of types.
   */
  public static MBeanNotificationInfo[] getNotificationTypes() {
    // types, classNames and desc are read at the same index, so they must keep the same length and
    // order; for example, index 2 pairs "Attribute Value Change" with "AVCNotification" and the
    // attribute-change text.
    String[] types = new String[]{
        getType(NotificationType.NT_OBJECT_CREATION),
        getType(NotificationType.NT_OBJECT_DELETION),
        getType(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE),
        getType(NotificationType.NT_STATE_CHANGE),
        getType(NotificationType.NT_ALARM)
    };

    String[] classNames = new String[]{
        "OCNotification",
        "ODNotification",
        "AVCNotification",
        "SCNotification",
        "AlarmNotification"
    };

    String[] desc = new String[]{
        "Sent when a object is created.",
        "Sent when a object is deleted.",
        "Sent when the value of some attribute is changed.",
        "Sent when a state transition has occured.",
        "Sent when an SNMPTrap is detected."
    };

    // Sized from types, so a shorter classNames or desc array would throw
    // ArrayIndexOutOfBoundsException in the loop.
    MBeanNotificationInfo[] returnInfo = new MBeanNotificationInfo[types.length];
    for(int i = 0; i < returnInfo.length; i++){
      // Each descriptor gets a one-element array holding only its class name.
      String[] notifs = new String[1];
      notifs[0] = classNames[i];
      returnInfo[i] = new MBeanNotificationInfo(types[i], notifs, desc[i]);
    }
    return returnInfo;
  }


}
