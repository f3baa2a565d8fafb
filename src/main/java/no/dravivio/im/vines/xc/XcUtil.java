/*
 * Static helpers used while resolving cross-connect termination points. They convert between layer
 * numbers, TP class names and numeric class ids, derive a layer from an SPDCBKLM value, and build
 * BasicXC and AU4 MOIDs and slot/port index filters. The management server is found through the
 * ServiceLocator on each call that needs it.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.ReflectionException;

public class XcUtil implements XcConstants, IMC {

  /**
   * Reads the MBeanInfo of the list's MOID and sets every non-null default whose attribute is
   * createable or writable.
   */
  public static void fillDefaultAtts(MoAttributeList atts)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException {
    MOID moid = atts.getMOID();
    MBeanInfo info = getManagementServer().getMBeanInfo(moid);
    MBeanAttributeInfo[] attInfos = info.getAttributes();
    for (int i = 0; i < attInfos.length; i++) {
      MBeanAttributeInfo attInfo = attInfos[i];
      Object defaultValue = attInfo.getDefaultValue();
      // Only add default values for createable or writable attributes
      if (defaultValue != null && (attInfo.isCreateable() || attInfo.isWritable())) {
       atts.set(attInfo.getName(), defaultValue);
      }
    }
  }

    /**
     * Checks B, then K, then L, and the first zero found sets the layer. For example, B=1 and K=0
     * give 3; no zeros at all give 1.
     */
    public static int getLayerFromDCBKLMValue(SPDCBKLM tp){
    int layer = -1;
    if(tp.getValueB() == 0) {
      layer = 4;
    } else if(tp.getValueK() == 0) {
      layer = 3;
    } else if(tp.getValueL() == 0) {
      layer = 2;
    } else {
      layer = 1;
    }
    return layer;
  }


  /**
   * The id has the form "32:" followed by slot.port.hex of the first TP, a dot, and slot.port.hex
   * of the second TP. For example, slots and ports 1/2 and 3/4 give "32:1.2.<hex>.3.4.<hex>".
   */
  public static MOID createXCMoid(ManagedResource resource, SPDCBKLM first, SPDCBKLM second) {
    StringBuffer sb = new StringBuffer();
    sb.append("32:");
    String cbklmHexStr = first.getDcbklm().toHexString();
    sb.append("" + first.getSlot() + "." + first.getPort() + "." + cbklmHexStr + ".");
    cbklmHexStr = second.getDcbklm().toHexString();
    sb.append("" + second.getSlot() + "." + second.getPort() + "." + cbklmHexStr);
    return new MOID("no.dravivio.im.vines.sdh.BasicXC", sb.toString(), resource.getRID());
  }


  /**
   * Takes the slot and port from index positions 1 and 2 of the MOID's index.
   */
  public static ManagedResourceWhere getSlotPortFilter(MOID moid) {
    int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
    int portNr = MOIDUtil.parseIntIndexAt(moid, 2);
	return getSlotPortFilter(slotNr, portNr);
  }


  public static ManagedResourceWhere getSlotPortFilter(int slotNr, int portNr) {
    // A port of -1 becomes 0, so slot 2 with port -1 filters on "2.0".
    if (portNr == -1) portNr = 0;
    ManagedResourceWhere filter = new ManagedResourceWhere();
    filter.setIndexFilter(slotNr+"."+portNr);
    return filter;
  }




  private static ManagementServer getManagementServer() {
	ServiceLocator sl = ServiceLocator.getInstance();
	return (ManagementServer)sl.lookup("ManagementServer", true);
  }

  /**
   * Returns false for a null MOID and for any class other than the three WAN channel classes.
   */
  public static boolean isWANChannel(MOID moid) {
	boolean res = false;
	if (moid != null) {
	  String className = moid.getClassname();
	  res =  ("no.dravivio.im.vines.eos.WANVC12Channel".equals(className) || "no.dravivio.im.vines.eos.WANVC3Channel".equals(className) || "no.dravivio.im.vines.eos.WANVC4Channel".equals(className));
	}
	return res;
  }

  public static boolean isVC(MOID moid) {
	String className = moid.getClassname();
	return "no.dravivio.im.vines.sdh.VC12".equals(className) || "no.dravivio.im.vines.sdh.VC3".equals(className) || "no.dravivio.im.vines.sdh.VC4".equals(className);
  }

  /**
   * Modes 2 and 5 map to layer 1, 3 and 6 to layer 2, and 4 and 7 to layer 3. Any other mode gives
   * -1.
   */
  public static int getLayer(int conCatMode) {
	int layer = -1;
	switch (conCatMode) {
	  case 2 :
		layer = 1;
		break;
	  case 3 :
		layer = 2;
		break;
	  case 4:
		layer = 3;
		break;
	  case 5:
		layer = 1;
		break;
	  case 6:
		layer = 2;
		break;
	  case 7:
		layer = 3;
		break;
	}
	return layer;
  }

  /**
   * Translates from layer to rate.
   */

  public static int getSDHRate(int layer) {
	// Layers 1 to 3 give rate 1 and layer 5 gives rate 2. Every other layer, including 4, gives
	// -1.
	int res = -1;
	switch (layer) {
	  case 1 :
	  case 2:
	  case 3:
		res = 1;
		break;
	  case 5:
		res = 2;
		break;
	}
	return res;
  }

  /**
   * The TP must already carry a MOID.
   */
  public static int getLayer(SPDCBKLM tp) {
    return getLayer(tp.getMOID().getClassname());
  }

  public static int getLayer(MOID tp) {
    return getLayer(tp.getClassname());
  }

  /**
   * Layer 1 covers the VC12, TU12 and WANVC12 channel classes, 2 the VC3 family, 3 the VC4/AU4
   * family, and AU4_4c is 5. Unknown names give -1.
   */
  public static int getLayer(String className) {
	int res = -1;
	if ("no.dravivio.im.vines.sdh.VC12".equals(className) ||
		"no.dravivio.im.vines.sdh.TU12".equals(className) ||
		"no.dravivio.im.vines.eos.WANVC12Channel".equals(className))
	{
	  res =  1;
	} else if ("no.dravivio.im.vines.sdh.VC3".equals(className) ||
			   "no.dravivio.im.vines.sdh.TU3".equals(className) ||
			   "no.dravivio.im.vines.eos.WANVC3Channel".equals(className))
	{
	  res = 2;
	} else if ("no.dravivio.im.vines.sdh.VC4".equals(className) ||
			   "no.dravivio.im.vines.sdh.AU4".equals(className) ||
			   "no.dravivio.im.vines.eos.WANVC4Channel".equals(className))
	{
	  res = 3;
	} else if ("no.dravivio.im.vines.sdh.AU4_4c".equals(className))
	{
	  res = 5;
	}
	return res;
  }

  /**
   * Layers other than 1, 2, 3 and 5 return a text that names the layer instead of an id.
   */
  public static String getAUTUClassId(int layer) {
    String cl = null;
    switch (layer) {
        case 1: cl = "195"; break;
        case 2: cl = "196"; break;
        case 3: cl = "16"; break;
        case 5: cl = "19"; break;
        default:
            cl = "No class ID not found for layer for layer : " + layer;
            break;
    }
    return cl;
  }

  /**
   * Keeps the AUG1's index part and resource and prefixes it with "16:", the same id
   * getAUTUClassId gives for layer 3.
   */
  public static MOID createAU4FromAUG1(MOID aug1){
    return new MOID("no.dravivio.im.vines.sdh.AU4","16:"+MOIDUtil.getIndexPart(aug1)   ,aug1.getResourceId());
  }
  
  
  public static String getVCClassId(int layer) {
     String cl = null;
     switch (layer) {
         case 1: cl = "200"; break;
         case 2: cl = "201"; break;
         case 3: cl = "202"; break;
         default:
             cl = "No class ID not found for layer for layer : "+layer;
             break;
     }
     return cl;
  }
  //------------------------
  public static String getAUTUClassName(int layer) {
	String cl = null;
	switch (layer) {
	  case 1:
		cl = "no.dravivio.im.vines.sdh.TU12";
		break;
	  case 2:
		cl = "no.dravivio.im.vines.sdh.TU3";
		break;
	  case 3:
		cl = "no.dravivio.im.vines.sdh.AU4";
		break;
      case 4:
      case 5:
        cl = "no.dravivio.im.vines.sdh.AU4_4c";
        break;
	  default:
		cl = null;
	}
	return cl;
  }

  /**
   * Returns null outside layers 1 to 3, for example for layer 4.
   */
  public static String getVCClassName(int layer) {
	String cl = null;
	switch (layer) {
	  case 1:
		cl = "no.dravivio.im.vines.sdh.VC12";
		break;
	  case 2:
		cl = "no.dravivio.im.vines.sdh.VC3";
		break;
	  case 3:
		cl = "no.dravivio.im.vines.sdh.VC4";
		break;

	}
	return cl;
  }


  public static String getWANChannelClassName(int layer) {
	String cl = null;
	switch (layer) {
	  case 1:
		cl = "no.dravivio.im.vines.eos.WANVC12Channel";
		break;
	  case 2:
		cl = "no.dravivio.im.vines.eos.WANVC3Channel";
		break;
	  case 3:
		cl = "no.dravivio.im.vines.eos.WANVC4Channel";
		break;

	}
	return cl;
  }

  public static String getWANChannelClassId(int layer) {
	String cl = null;
	switch (layer) {
	  case 1:
		cl = "192";
		break;
	  case 2:
		cl = "194";
		break;
	  case 3:
		cl = "209";
		break;
	}
	return cl;
  }

  /**
   * Reverses getAUTUClassId for its four ids and gives "NA" for any other id. classId must be
   * non-null because equals is called on it.
   */
  public static String getMappedClassName(String classId) {
    String cl = null;
    if(classId.equals("195")) {
      cl = "no.dravivio.im.vines.sdh.TU12";
    } else if (classId.equals("196")) {
      cl = "no.dravivio.im.vines.sdh.TU3";
    } else if (classId.equals("16")) {
      cl = "no.dravivio.im.vines.sdh.AU4";
    } else if (classId.equals("19")) {
      cl = "no.dravivio.im.vines.sdh.AU4_4c";
    } else {
      cl = "NA";
    }
    return cl;
  }

  /**
   * True only when K, L and M are all zero; such values make getLayerFromDCBKLMValue return 3 or
   * 4.
   */
  public static boolean isHighOrder(SPDCBKLM tp) {
    return tp.getValueK() == 0 && tp.getValueL() == 0 && tp.getValueM() == 0;
  }
}
