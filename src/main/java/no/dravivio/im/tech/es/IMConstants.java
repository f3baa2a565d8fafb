/*
 * Collects shared constants: fully qualified class names, identifiers of enumeration constraints,
 * integer codes for enumeration values such as CoS type, encapsulation, UNI bundling and layer,
 * and Integer keys for port settings.
 */
package no.dravivio.im.tech.es;

/**
 *         Info/description about EthernetServices - package.
 */
public interface IMConstants {

    /**
     * Has the same value 1 as FEATURE_EDITABLE_LAYER in EthernetServicesHandlerMBean, so both test
     * the same bit of the handler's feature mask.
     */
    public static final int FEATURE_CTP_PTOFIES = 1;

    /**
     * Equals the fully qualified name of EthernetServicesHandler in this package.
     */
    public static final String CN_ETHERNETSERVICESHANDLER = "no.dravivio.im.tech.es.EthernetServicesHandler";
    public static final String CN_UNI = "no.dravivio.im.tech.es.UNI";
    public static final String CN_BANDWIDTHPROFILE = "no.dravivio.im.tech.es.BandwidthProfile";
    public static final String CN_COSPROFILE = "no.dravivio.im.tech.es.CosProfile";

    public static final String ENUM_ALL_EVC_IDENTIFIERS = "ALL_EVC_IDENTIFIERS";
    public static final String ENUM_ENCAPSULATION_TYPE = "ENCAPSULATION_TYPE";
    public static final String ENUM_ENCAPSULATION_TYPE_L2 = "ENCAPSULATION_TYPE_L2";
    public static final String ENUM_COSP_8021P = "COS_PROFILE_INSTANCES_8021P";
    public static final String ENUM_COSP_TOS = "COS_PROFILE_INSTANCES_TOS";
    public static final String ENUM_COSP_EXP = "COS_PROFILE_INSTANCES_EXP";
    public static final String ENUM_COSP_DSCP = "COS_PROFILE_INSTANCES_DSCP";
    public static final String ENUM_CLEAR_COUNTERS = "CLEAR_COUNTERS";

    public static final int EV_COS_TYPE__8021P = 1;
    public static final int EV_COS_TYPE__TOS = 2;
    public static final int EV_COS_TYPE__EXP = 3;
    public static final int EV_COS_TYPE__DSCP = 4;

    /**
     * The codes are not contiguous: 3 to 5 have no constant here.
     */
    public static final int EV_ENCAPSULATION_TYPE__NONE = 1;
    public static final int EV_ENCAPSULATION_TYPE__DOT_1_Q = 2;
    public static final int EV_ENCAPSULATION_TYPE__Q_IN_Q = 6;

    /**
     * Likewise, code 2 has no constant.
     */
    public static final int EV_RATE_LIMITATION_TARGETS__UNI = 1;
    public static final int EV_RATE_LIMITATION_TARGETS__EVC = 3;

    /**
     * Bundling codes start at 0, unlike the other groups here, which start at 1.
     */
    public static final int EV_UNI_BUNDLING__ONE_TO_ONE = 0;
    public static final int EV_UNI_BUNDLING__BUNDLING = 1;
    public static final int EV_UNI_BUNDLING__ALL_TO_ONE = 2;
    public static final int EV_UNI_BUNDLING__SERVMULT_ONE_TO_ONE = 3;
    public static final int EV_UNI_BUNDLING__SERVMULT_BUNDLING = 4;

    public static final int EV_UNI_LAYER__L1 = 1;
    public static final int EV_UNI_LAYER__L2_1Q = 2;
    public static final int EV_UNI_LAYER__L2_PNP = 3;
    public static final int EV_UNI_LAYER__L2_CNP = 4;
    public static final int EV_UNI_LAYER__L2_CEP = 5;

    public static final int EV_UNI_FLOW_CLASSIFICATION__CVLAN = 1;
    public static final int EV_UNI_FLOW_CLASSIFICATION__SVLAN = 2;

    public static final int EV_SYSTEM_BRIDGEMODE__DOT1AD = 1;
    public static final int EV_SYSTEM_BRIDGEMODE__DOT1Q = 2;

    /**
     * Each key is a distinct Integer object made with new, so compare keys with equals; == against
     * an Integer obtained by autoboxing or valueOf is false even when the numbers match.
     */
    public static final Integer PORT_SETTING_HALF_DUPLEX = new Integer(1);
    public static final Integer PORT_SETTING_LAG_MEMBER = new Integer(2);
    public static final Integer PORT_SETTING_QinQ_ENABLED = new Integer(3);
    /** true means useed, false means disabled */
    public static final Integer PORT_SETTING_FLOWCONTROL = new Integer(4);
    public static final Integer PORT_SETTING_PTNL_ENABLED = new Integer(5);
    /** this setting is returened if eith port shall not be supported of if port is not in adequate layer */
    public static final Integer PORT_SETTINGS_NA = new Integer(999);

}
