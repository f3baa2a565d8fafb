package no.dravivio.im.common;

import java.util.Properties;

/**
 * Container for transmitting communication configuration between internal components
 */
public class ComProperties extends Properties {
  private static final long serialVersionUID = 1;
  public static final String A_IP = "Ip";
	public static final String A_IPALIASES = "IpAliases";
  public static final String A_EQID = "EQID";
  public static final String A_PORT = "Port";
  public static final String A_PASSWORD = "Password";
  public static final String A_USER = "User";
  public static final String A_RETRIES = "Retries";
  public static final String A_TIMEOUT = "Timeout";
  public static final String A_PINGTIMEOUT = "PingTimeout";
  public static final String A_PINGRETRIES = "PingRetries";

  /**
   * Create instance with default values.
   */
  public ComProperties(Properties defaults) {
    super(defaults);
  }

  public ComProperties() {
    super();
  }

	public ComProperties(String ip, String username, String password) {
		super();
		setIp(ip);
		setUsername(username);
		setPassword(password);
	}

	public void setPassword(String password) {
		put(A_PASSWORD,password);
	}

	public String getUsername() {
		return getProperty(A_USER);
	}

	public String getPassword() {
		return getProperty(A_PASSWORD);
	}

	public String getIp() {
		return getProperty(A_IP);
	}

	public int getPort() {
    // -1 signals an unset or unparsable port; the retry and timeout getters below use the same
    // convention.
    return getInt(A_PORT,-1);
	}

	public void setPort(int i) {
		put(A_PORT,new Integer(i));
	}

	public void setIp(String string) {
		put(A_IP,string);
	}

	public void setUsername(String userName) {
		put(A_USER,userName);
	}

  /**
   * If value is not null, inserts non-null value into this property,
   * and returns the old value. Otherwise remove this property from the list.
   * @param key - key to insert value for
   * @param val - the value to be inserted
   * @return the old value as specified in java.util.Hashtable.
   * @see java.util.Hashtable#put
   */
  public Object put(Object key, Object val)
  {
    Object result;
    if (val!=null) {
      result=super.put(key, val);
    } else {
      result=super.remove(key);
    }
    return result;
  }
  /**
   * Clones the properties.
   * @see java.lang.Object#clone()
   */
  public Object clone() {
    // The copy is shallow: it shares the defaults table and the value objects with this instance.
    return (ComProperties)super.clone();
  }


  // helper methods

  /**
   * Gets an integer property.
   * @param key - the name of the property
   * @param valIfNull - the value if property is missing
   * @return the value of the property, or the valIfNull if the property is missing
   */
  public int getInt(String key, int valIfNull)
  {
    int result=valIfNull;
    Object value=get(key);
    if (value==null && defaults!=null) {
      value=defaults.get(key);
    }
    if (value!=null) {
      if (value instanceof Integer) {
        result=((Integer)value).intValue();
      } else if (value instanceof String) {
        try {
          result=Integer.parseInt((String)value);
        } catch (NumberFormatException ex) {}
      }
    }
    return result;
  }

  /**
   * Gets the EQID.
   * @return the equipment id.
   */
  public String getEqId()
  {
    return getProperty(A_EQID);
  }

  /**
   * Sets the EQID.
   * @param string - the equipment id.
   */
  public void setEqId(String string)
  {
    put(A_EQID,string);
  }

  public int getPingRetries()
  {
    return getInt(A_PINGRETRIES,-1);
  }

  public int getPingTimeout()
  {
    return getInt(A_PINGTIMEOUT,-1);
  }

  public int getRetries()
  {
    return getInt(A_RETRIES,-1);
  }

  public int getTimeout()
  {
    return getInt(A_TIMEOUT,-1);
  }

  public void setPingRetries(int i)
  {
    put(A_PINGRETRIES,new Integer(i));
  }

  public void setPingTimeout(int i)
  {
    put(A_PINGTIMEOUT,new Integer(i));
  }

  public void setRetries(int i)
  {
    put(A_RETRIES,new Integer(i));
  }

  public void setTimeout(int i)
  {
    put(A_TIMEOUT,new Integer(i));
  }

}
