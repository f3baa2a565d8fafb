package no.dravivio.client.gui.addressing;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * Represents an address to a resource.
 * An Address reference has a protocol part, a path part, a query part
 * and an anchor part like this:
 * <br><b>protocol</b>://<b>path</b>?<b>query</b>#<b>anchor</b>
 * <p>
 * This is basically the same as the request object for HTTP requests
 * or the hyperlink concept on the internet.
 * </p><p>
 * Examples of protocols are: "http", "ftp", "mailto", "file" and "xml".
 * Yet, the protocol part must be supported by all the participating
 * Addressable resources, so an application can not use arbitrary
 * protocols. Yet, new resources can be registered with AddressManager
 * and human resources can of course use IAddressable resources without
 * registering with protocols.
 * </p>
 * Attributes with the same name will be overwritten.
 * Attributes without value are ignored.
 *
 * <br><br>Example:
 * <br>http://docs.example/pdf/manual.pdf
 * <br>- A protocol is HTTP.
 * <br>- The path is docs.example/pdf/manual.pdf
 * @todo  Guess the path is protocol specific.
 * @todo  How to deal with this differently depending on protocol?
 */
public class Address implements IEnvParam, IContextProvider {

  /** Constants */
  private static final String QUOTE = "'";
  /** Indicates whether or not the address has been parsed. */
  protected boolean parsed = false;
  /** The scheme part. */
  private String protocol;
  /** The network path. */
  private String path;
  /** Additional data appended as a fragment identifier. (Ancor) */
  private String anchor;
  /** The query part. */
  private String query;
  /** Parsed attributes. */
  private HashMap parameters = new HashMap();
  /** Source of the address. */
  private INavigational source;
  /** Icon shown with the address. */
  private Icon icon = null;
  /** Label to be used in user interface */
  private String label;
  /** The path. */
  private MOIDPath moidPath;
  /** The address string. */
  protected String complete;
  /** Name of target frame */
  private String targetFrame;

  /** Names used when setting/getting an environment. */
  public static final String ENV_NAME = "address";
  public static final String PATH_NAME = "path";

  /**
   * Creates a new Address from the Env values given.
   * @param e
   */
  public Address(Env e) {
    setParams(e);
  }

  /**
   * Creates a new Address from a complete addreess string.
   * Strings like "http://docs.example/pdf/manual.pdf#anchor"
   * and "xml://tree1/10/20/30".
   * @param address
   */
  public Address(String address) {
    setAddress(address);
  }

  public Address(String address, Icon icon) {
    this(address);
    this.setIcon(icon);
  }

  /**
   * Same as <b>Address(protocol + "://" + address)</b>.
   */
  public Address(String protocol, String address) {
    this(protocol + "://" + address);
  }

  /**
   * Same as <b>Address(protocol + "://" + address, icon)</b>.
   */
  public Address(String protocol, String address, Icon icon) {
    this(protocol, address);
    setIcon(icon);
  }

// ----------------------------------------------- parse address

  public void parseAddress(String address) {
    if (address == null) {
      System.out.println("BOMBE!!!");
    }
    // Locate the different parts of the address.
    address = address.trim();
    int colon = address.indexOf(':');
    int qmark = address.indexOf('?');
    int hash = address.indexOf('#');
    int doubleslash = address.indexOf("//");
    int paranthesis = address.indexOf('(');
    // Determine protocol.
    if (paranthesis != -1 && doubleslash >= paranthesis) {
      // Address contains a paranthesis (probably from a path identifier)
      // before double slash.
    } else {
      // Any protocol descriptions?
      if (colon != -1 && doubleslash == colon + 1) {
        protocol = address.substring(0, colon);
      } else {
        path = address;
      }
      // Retrieve path.
      if (colon != -1 && doubleslash == colon + 1) {
        // Cut the path ouf of the address.
        int pathEnd;
        if (qmark != -1) {
          pathEnd = qmark;
        } else if (hash != -1) {
          pathEnd = hash;
        } else {
          pathEnd = address.length();
        }
        int resourceEnd = address.indexOf('/', doubleslash + 2);
        if (resourceEnd == -1) {
          resourceEnd = address.length() - 1;
        }
        path = address.substring(protocol.length() + "://".length(), pathEnd);
      }
      // Retrieve query.
      if (qmark != -1) {
        // Set query-ancor interface.
        int queryEnd;
        if (hash != -1) {
          queryEnd = hash;
        } else {
          queryEnd = address.length();
        }
        // Store query in query property.
        query = address.substring(qmark + 1, queryEnd);
        // Parse query for parameters.
        try {
          int start = 0;
          int mid = query.indexOf(QUOTE, start);
          String unquotedQuery = "";
          while (mid != -1) {
            unquotedQuery += query.substring(start, mid);
            int end = query.indexOf(QUOTE, mid + 1);
            if (end != -1) {
              unquotedQuery += query.substring(mid, end + 1).replaceAll("'", "").replace(',', '#');
            } else {
              break;
            }
            start = end + 1;
            mid = query.indexOf(QUOTE, start);
          }
          unquotedQuery += query.substring(start);
          String[] token = unquotedQuery.split(",");
          for (int i = 0; i < token.length; i++) {
            addParam(token[i].replace('#', ','));
          }
        } catch (Throwable t) {
          Logger.getLogger().error("Error parsing URL parameters: " + address, t);
        }
      }
      if (hash != -1) {
        // Retrieve ancor.
        anchor = address.substring(hash);
      }
    }
    complete = address;
    parsed = true;
  }

  /**
   * A token without '=' is ignored. The key is everything before the first '=', so "a=b=c" stores
   * a -> "b=c". A repeated key overwrites the earlier value.
   */
  private void addParam(String token) {
  	int eq = token.indexOf('=');
  	if (eq != -1) {
  		String key = token.substring(0,eq);
  		String value = token.substring(eq +1);
  		parameters.put(key, value);
  	}
  }

  /**
   * Creates a new Address from the parts supplied.
   * @param protocol
   * @param path
   * @param query can be null.
   * @param anchor can be null.
   */
  public Address(String protocol, String path, String query, String anchor) {
    String complete = protocol
        + "://"
        + path
        + (query != null ? "?" + query : "")
        + (anchor != null ? "#" + anchor : "");
    setAddress(complete);
  }

// ----------------------------------------------- getters/setters

  public String getQuery() {
    // The getters parse on demand whenever the parsed flag is false.
    if (!parsed) {
      parseAddress(complete);
    }
    return query;
  }

  public String getProtocol() {
    if (!parsed) {
      parseAddress(complete);
    }
    return protocol;
  }

  public String toString() {
    return complete;
  }

  public String getAnchor() {
    if (!parsed) {
      parseAddress(complete);
    }
    return anchor;
  }

  /**
   * Returns the path without protocol and ancor part.
   */
  public String getPath() {
    if (!parsed) {
      parseAddress(complete);
    }
    return path;
  }

  /**
   * Returns the complete path with protocol.
   */
  public String getAbsolutePath() {
    // If the path was stored with its query or anchor cut off, those parts are not in this result.
    return getProtocol() + "://" + getPath();
  }

  /**
   * Takes the complete address from the "address" entry of the Env. A null Env leaves this address
   * unchanged.
   */
  public void setParams(Env env) {
    if (env != null) {
      parseAddress(env.getString(ENV_NAME));
    }
  }

  public Env getParams(Env env) {
    Env e = (env == null ? new Env() : env);
    e.set(ENV_NAME, this.toString());
    return e;
  }

  /**
   * Returns the live map, so any change made through it changes this address.
   */
  public Map getParameters() {
    return parameters;
  }

  public String getParam(String name) {
    if (parameters != null) {
      return (String)parameters.get(name);
    } else {
      return null;
    }
  }

  public void setSource(INavigational source) {
    this.source = source;
  }

  public INavigational getSource() {
    return source;
  }

  /**
   * Equality test.<br>
   * Compares the complete address (toString()) with that of another Address.
   * It is case-sensitive and matches fully.
   * @param object
   * @return
   */
  public boolean equals(Object object) {
    // Only the complete strings are compared. Labels, icons, source and parameters do not take
    // part.
    if (object instanceof Address) {
      return this.toString().equals(object.toString());
    }
    return false;
  }

  public int hashCode() {
    return toString() == null ? 0 : toString().hashCode();
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Falls back to the complete address string when no label has been set.
   */
  public String getLabel() {
    if (label != null) {
      return label;
    } else {
      return complete;
    }
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * The complete string is stored before parsing, so it is also set when parsing is skipped for a
   * '(' before "//".
   */
  public void setAddress(String address) {
  	complete = address;
    parseAddress(address);
  }

  public MOIDPath getMOIDPath() {
    // The path is built lazily, only when the address path is in the "Path[" form. A clone is
    // returned so callers cannot change the cached path. The result is null when there is no path.
    if (moidPath == null && MOIDPath.isMOIDPath(this)) {
      moidPath = new MOIDPath(this.getPath());
    }
    return moidPath == null ? moidPath : moidPath.getClone();
  }

  public void setMOIDPath(MOIDPath p) {
    moidPath = p;
  }

  /**
   * The sources are tried in this order: the path itself as a MOID, then the last element of a
   * "Path[" path, then the "moid" query parameter.
   */
  public MOID getMOID() {
    MOID moid = null;
    String path = getPath();
    if (path != null) {
      if (MOID.isMOID(path)) {
        moid = MOID.createMOID(path);
      } else if (MOIDPath.isMOIDPath(path)) {
        moid = getMOIDPath().getLast();
      } else {
      	String moidStr = (String)parameters.get("moid");
      	if (moidStr != null) {
      		moid = MOID.createMOID(moidStr);
      	}
      }
    }
    return moid;
  }

  public String getTargetFrame() {
    return targetFrame;
  }

  public void setTargetFrame(String name) {
    targetFrame = name;
  }

// ----------------------------------------------- implements IContextProvider

  public String getContext(String id) {
    if (!parsed) {
      parseAddress(complete);
    }
    if (id.equals(Address.ENV_NAME)) {
      return toString();
    } else if (id.equals(Address.PATH_NAME)) {
      // This uses the field directly, which is set only by setMOIDPath or by an earlier
      // getMOIDPath call.
      if (moidPath != null) {
        return moidPath.toString();
      }
    } else if (id.startsWith(Address.PATH_NAME + '.')) {
      // Each dotted segment is looked up as context "mo.<segment>", and a resulting MOID is
      // appended to a copy of the path. For example, "path.x.y" resolves x and then y, giving the
      // path plus two elements.
      if (moidPath != null) {
        MOIDPath p = moidPath.getClone();
        id = id.substring(Address.PATH_NAME.length() + 1);
        if (id.indexOf('.') > 0) {
          do {
            String subId = id.substring(0, id.indexOf('.'));
            id = id.substring(id.indexOf('.') + 1);
            // Intermediate segments are resolved against the last element of the copy as it grows.
            MOIDContext mc = new MOIDContext(p.getLast());
            String moidStr = mc.getContext("mo." + subId);
            if (moidStr != null) {
              if (MOID.isMOID(moidStr)) {
                MOID m = MOID.createMOID(moidStr);
                p.add(GUIMOID.getInstance(m));
              } else {
                // An attribute that is not a MOID is logged and skipped, and the walk goes on.
                Logger.getLogger().error("Attribute is not AttRef or TableRef: " + id);
              }
            }
          } while (id.indexOf('.') > 0);
        }
        // The final segment is resolved against the last element of the copy, which includes any
        // MOIDs appended above.
        MOIDContext mc = new MOIDContext(p.getLast());
        String moidStr = mc.getContext("mo." + id);
        if (moidStr != null) {
          if (MOID.isMOID(moidStr)) {
            MOID m = MOID.createMOID(moidStr);
            p.add(GUIMOID.getInstance(m));
            return p.toString();
          } else {
            Logger.getLogger().error("Attribute is not AttRef or TableRef: " + id);
          }
        }
      }
    } else {
      if (parameters != null) {
        Object val = parameters.get(id);
        if (val != null) {
          return val.toString();
        }
      }
    }
    return null;
  }

  /** Set a parameter of the address. */
  public void setParam(String id, String val) {
    if (parameters != null) {
      parameters.put(id, val);
    }
  }

}
