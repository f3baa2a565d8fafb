package no.dravivio.im.vines.es;

import java.util.HashMap;

import no.dravivio.mgt.AttributeList;

public interface DataCollectorMBean {
	/**
	 * These codes match the TargetRateLimitation values read from UNI and FlowControlPoint
	 * objects.
	 */
	static final int RATE_LIMITATION_TARGETS_UNI = 1; // TRL=uni
	static final int RATE_LIMITATION_TARGETS_UNI_COS = 2; // TRL=uni/cos
	static final int RATE_LIMITATION_TARGETS_EVC = 3; // TRL=evc
	static final int RATE_LIMITATION_TARGETS_EVC_COS = 4; // TRL=evc/cos
	
	/**
	 * In MOID index parts this value marks a service or profile that does not apply, for example
	 * UNI-level entries.
	 */
	public static final int WORD_MAX = 0xFFFF; // max value for 2 Bytes(all 1's for 2 Bytes)
	/**
	 * 0xFF in the CoS group index part marks "no particular group".
	 */
	public static final int BYTE_MAX = 0xFF; // max value for 1 Byte (all 1's for 1 Byte)
	
  static final int COS_TYPE_8021P = 1;
  static final int COS_TYPE_DSCP = 4;
  
  static final String ATT_DIRECTION = "Direction";
  static final String SLASH = "/";
  static final String COS = "_COS";

  	public enum IntervalType {
	  	_15MIN("15min"),
	  	_24HR("24hr");
	
	  	private String description;
	  	IntervalType(String description) {
	  		this.description = description;
	  	}
	  	public String getDescription() {
	  		return description;
	  	}
  	};
  	
  	public enum StatType {
	  	OCTET("Octet"),
	  	FRAME("Frame");
	
	  	private String description;
	  	StatType(String description) {
	  		this.description = description;
	  	}
	  	public String getDescription() {
	  		return description;
	  	}
  	};
  	
  	public enum DirectionType {
  		INGRESS("Ingress"),
  		EGRESS("Egress");
	
  		private String description;
  		DirectionType(String description) {
  			this.description = description;
  		}
  		public String getDescription() {
  			return description;
  		}
  		/**
  		 * This value must match the direction part of the EthernetServicePm index and its
  		 * Direction attribute: 1 means ingress, 2 means egress.
  		 */
  		public int getIntValue() {
  			return (this == INGRESS) ? 1 : 2;
  		}
  	};

  	public enum TimeRangeType {
  		CURRENT("Current"),
  		HISTORY("History");

  		private String description;
  		TimeRangeType(String description) {
  			this.description = description;
  		}
  		public String getDescription() {
  			return description;
  		}
  	};

  /**
   * Retrieve list of PM entries belongs to the Slot & Port & Interval & directionType.
   * HistoryFrame/Octet15minPm or HistoryFrame/Octet24hPm
   *
   */
	public HashMap<Integer, HashMap<Integer, AttributeList>> getEthernetServicePmData(Integer slot, Integer port, Integer serviceId, 
      IntervalType intervalType, StatType statType, DirectionType directionType);

	public HashMap<Integer, HashMap<Integer, AttributeList>> getEthernetServicePmCurrentData(Integer slot, Integer port, Integer serviceId, 
      IntervalType intervalType, StatType statType, DirectionType directionType);

  /**
   * Retrieve list of Current PM entries belongs to the Interval & Stat & directionType.
   * CurrentFrame/Octet15minPm or CurrentFrame/Octet24hPm
   * @param intervalType   - [15min, 24h]
   * @param directionType  - [Ingress, Egress]
   * @return HashMap<String(PM name), AttributeList>
   */
	public HashMap<String, AttributeList> getEthernetServiceInstances(IntervalType intervalType, StatType statType, DirectionType directionType);
}
