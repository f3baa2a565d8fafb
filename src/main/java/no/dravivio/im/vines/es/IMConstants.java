package no.dravivio.im.vines.es;

/**
 * This interface extends the tech-level constants, so the VINES names are added on top of those
 * inherited.
 */
public interface IMConstants extends no.dravivio.im.tech.es.IMConstants
{
   /**
    * Constant for class name representing an UNI.
    */
   public static final String CN_VINES_UNI = "no.dravivio.im.vines.es.UNI";
   
   /**
    * Constant for class name representing an EVC.
    */
   public static final String CN_VINES_EVC = "no.dravivio.im.vines.es.EVC";
   
   /**
    * Constant for class name representing an EthernetService.
    */
   public static final String CN_VINES_ETHERNETSERVICE = "no.dravivio.im.vines.es.EthernetService";
   
   /**
    * Constant for class name representing a PrivateBandwidthProfile.
    */
   public static final String CN_VINES_PRIV_BWP = "no.dravivio.im.vines.es.PrivateBandwidthProfile";
   
   /**
    * Constant for Enumeration Name representing the UNI Bundling
    */
   public static final String ENUM_UNI_BUNDLING = "UNI_BUNDLING";
}
