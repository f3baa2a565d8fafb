/*
 * Loads protocols, viewers, aliases, an address validator and the views-button flag from
 * Protocols.xml, and resolves addresses to the viewer that should show them. flush lets open
 * viewer windows clean up, discards the tables and rereads the file; the constructor runs it once.
 * getDefaultViewer(Address) tries aliases, protocol defaults and finally file extensions. execute
 * routes a dotted command to the matching viewer's application context, or else to the global
 * CommandManager. The static initializer creates and loads the ViewConfigManager singleton once,
 * when this class is initialized.
 */
package no.dravivio.client.appl.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressValidator;
import no.dravivio.common.HashMapper;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigurationFileUtil;
import no.dravivio.common.xml.BlockHandler;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

public class ProtocolManager {

	/**
	 * Maps a protocol name to its Protocol; getDefaultViewer(Address) also adds entries keyed by
	 * resolved aliases.
	 */
	private HashMap protocols;
	/**
	 * Maps an alias key to its replacement; getAlias uses the keys as regular expressions.
	 */
	private HashMapper aliases;
    /**
     * Only the first validator element is kept, until flush resets it to null.
     */
    private IAddressValidator validator; 
    private boolean viewsVisible = true;

	public static final String OBJECT_PROTOCOL = "object"; 
    
	static {
		ViewConfigManager.create();
        ViewConfigManager.getInstance().load();
	}
	
	public ProtocolManager() {
	   flush();
	}

	public void readProtocols() {
		// A protocol is visible only when its visible attribute is exactly "true"; a repeated name
		// replaces the earlier Protocol and its viewers.
		XmlTagHandler protHandler = new XmlTagHandler("protocol") {
			public void startElement(Attributes attr, XmlContext c) {
				String name = attr.getValue("name");
				String visibleValue = attr.getValue("visible");
				boolean visible = visibleValue != null && visibleValue.equals("true");
			  Protocol p = new Protocol(name, attr.getValue("extension"), visible);
			  protocols.put(name, p);
			}
		};
		// A viewer's protocol is looked up when its element starts, so each viewer element must
		// come after its protocol element in the file; otherwise it is logged and dropped.
		XmlTagHandler viewerHandler = new XmlTagHandler("viewer") {
			public void startElement(Attributes attr, XmlContext c) {
				String name = attr.getValue("protocol");
				String id = attr.getValue("id");
				String cmd = attr.getValue("cmd");
				String def = attr.getValue("default");
				Protocol p = (Protocol)protocols.get(name);
				if (p != null) {
					ProtocolViewer viewer = new ProtocolViewer(p, id, cmd);
					p.addViewer(viewer);
					if (def != null && def.equals("true")) {
						// default viewer
						p.setDefaultViewer(viewer);
					}
				} else {
					log.error("No protocol defined for " + name);
				}
			}
		};
		XmlTagHandler aliasHandler = new XmlTagHandler("alias") {
			public void startElement(Attributes attr, XmlContext c) {
				String replace = attr.getValue("replace");
				String with = attr.getValue("with");
				aliases.put(replace, with);
			}
		};
        XmlTagHandler validatorHandler = new XmlTagHandler("validator") {
          public void startElement(Attributes attr, XmlContext c) {
                String cls = attr.getValue("class");
              try {
                  if (validator == null) {
                      // The class needs an accessible no-argument constructor; any failure is
                      // logged and the validator stays null.
                      validator = (IAddressValidator)(Class.forName(cls).newInstance());
                  } else {
                      Logger.getLogger().error("An address validator has already been defined: " + validator.getClass().getName());
                  }
              }  catch (Throwable t) {
                  Logger.getLogger().error("Unable to instantiate validator class " + cls, t);
              }
          }
        };
        XmlTagHandler viewsHandler = new XmlTagHandler("viewsButton") {
          public void startElement(Attributes attr, XmlContext c) {
                String visible = attr.getValue("visible");
              // A missing visible attribute throws inside the try and is logged, and viewsVisible
              // keeps its previous value.
              try {
                  viewsVisible = visible.equals("true");
              }  catch (Throwable t) {
                  Logger.getLogger().error("Unable to set the visibility of the views button", t);
              }
          }
        };
		DefaultXmlParser parser = new DefaultXmlParser();
		XmlTagMapper mapper = new XmlTagMapper();
		mapper.addHandler(protHandler);
		mapper.addHandler(viewerHandler);
		mapper.addHandler(aliasHandler);
        mapper.addHandler(validatorHandler);
        mapper.addHandler(viewsHandler);
		parser.addHandler(new BlockHandler("protocols", mapper));
		// Parse failures are only logged, so whatever was read before the error stays in the
		// tables.
		try {
			parser.parseDocument(ConfigurationFileUtil.getFullFileName("Protocols.xml", null));
		} catch (Throwable t) {
			Logger.getLogger().error("Unable to read Protocols.xml", t);
		}
	}
	
	public void cleanUp() {
		ProtocolViewer[] viewers = getViewers();
		if (viewers != null) {
			for (int i = 0; i < viewers.length; i++) {
				DesktopWindow app = viewers[i].getApp();
				// Only viewers whose window was created through createApp have a non-null app to
				// clean up.
				if (app != null) {
					app.cleanUp();
				}
			}
		}
	}
	
	public void flush() {
		cleanUp();
		// cleanUp must run before the maps are replaced, because it reaches the windows through
		// the old protocols; on the first call from the constructor protocols is still null, which
		// getViewers allows.
		protocols = new HashMap();
		aliases = new HashMapper();
        validator = null;
		readProtocols();
	}

	public ProtocolViewer[] getViewers(String protocolName) {
		Protocol prot = getProtocol(protocolName);
		if (prot != null) {
			return prot.getViewers();
		} else {
			return null;
		}
	}
	
	/**
	 * Collects the viewers of all protocols in HashMap key order, which is unspecified.
	 */
	public ProtocolViewer[] getViewers() {
		ArrayList list = new ArrayList();
		if (protocols != null) {
			Iterator iter = protocols.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String)iter.next();
				ProtocolViewer[] viewers = getViewers(name);
				for (int i=0; i<viewers.length; i++) {
					list.add(viewers[i]);
				}
			}
		}
		return (ProtocolViewer[])list.toArray(new ProtocolViewer[0]);
	}
	
	public ProtocolViewer getDefaultViewer(String protocolName) {
		Protocol prot = getProtocol(protocolName);
		if (prot != null) {
			return prot.getDefaultViewer();
		} else {
			return null;
		}
	}
	
	public ProtocolViewer getDefaultViewer(Address address) {
    ProtocolViewer viewer = null;
    String addr = address.toString();
    String alias = getAlias(addr);
    Object orgAddress = aliases.getKey(addr);
    String protocol = address.getProtocol();
    
    // When no alias pattern matches but aliases.getKey returns a value for addr, the address is
    // rebuilt from that value and addr itself becomes the alias.
    if (alias == null && orgAddress != null) {
      address = new Address(orgAddress.toString());
      alias = addr;
      address.setAddress(alias);
    }

    if (addr.startsWith(ProtocolViewer.APP_PROTOCOL)) {
      alias = protocol + "://" + address.getPath(); 
    }
    
    if (alias != null) {
      alias = CommandManager.resolveContext(alias, ApplicationManager.getInstance());
      protocol = address.getProtocol();
      viewer = getDefaultViewer(protocol);
      if (viewer == null) {
        // An unknown alias gets a Protocol named after it, with one viewer whose id is the alias
        // and whose command falls back to Open. Storing it lets later lookups reuse the same
        // viewer and its window.
        Protocol p = (Protocol)protocols.get(alias);
        if ( p == null) {
          p = new Protocol(alias, null);
          viewer = new ProtocolViewer(p, alias, null);
          p.addViewer(viewer);
          protocols.put(alias, p);
        } else {
          viewer = p.getDefaultViewer();
        }
      }
    } else {
      viewer = getDefaultViewer(address.getProtocol());
    }
    if (viewer == null) {
      String path = address.getPath();
      if (path==null)
        path = address.toString();
      // Extension fallback: for a path such as docs/readme.txt the text after the last dot, txt,
      // is compared with each comma-separated token of every protocol's extension, so "txt,log"
      // matches. Tokens are not trimmed, and when several protocols list the same extension the
      // HashMap order decides.
      int pos = path.lastIndexOf('.');
      if (pos != -1) {
        String ext = path.substring(pos+1);
        if (ext != null) {
          Iterator iter = protocols.keySet().iterator();
          while (iter.hasNext()) {
            Protocol prot = getProtocol((String)iter.next());
            String extension = prot.getExtension();
            if (extension != null) {
              String[] tokens = extension.split(",");
              for (int i=0; i<tokens.length; i++) {
                if (tokens[i].equals(ext)) {
                  return  prot.getDefaultViewer();
                }
              }
            }
          }
        }
      }
    }
    return viewer;
	}

	public void setDefaultViewer(String protocolName, ProtocolViewer viewer) {
		Protocol prot = getProtocol(protocolName);
		if (prot != null) {
			prot.setDefaultViewer(viewer);
		}
	}
	
	public Protocol getProtocol(String name) {
		return (Protocol)protocols.get(name);
	}
	
	private String getAlias(String address) {
		// An exact key wins. Otherwise each key is compiled as a regular expression, and the first
		// one found anywhere in the address, in key-set order, supplies the alias. A key that is
		// not a valid pattern makes Pattern.compile throw.
		String alias = (String)aliases.get(address);
		if (alias == null) {
			Iterator iter = aliases.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				Pattern pattern = Pattern.compile(key, 0);
				if (pattern.matcher(address).find()) {
					return (String)aliases.get(key);
				}
			}
		}
		return alias;
	}
	
	public void execute(Address address) {
		boolean success = false;
		try {
			String cmd = address.toString();
			ProtocolViewer[] viewers = getViewers();
			// The viewer id is the text before the first dot, so TextEditor.Open gives TextEditor;
			// with no dot, substring throws and the fallback below runs.
			String viewer = cmd.substring(0, cmd.indexOf('.'));
			for (int i=0; i<viewers.length; i++) {
				String id = viewers[i].getId();
				if (id.equals(viewer)) {
					ProtocolViewer pv = viewers[i];
					CommandID cid = CommandManager.getInstance().getCommandId(cmd);
					Map params = CommandManager.getInstance().getParams(cmd);
					// A viewer without a window throws here; every exception is swallowed and ends
					// in the CommandManager fallback.
					ApplicationContext appContext = pv.getApp().getApplicationContext();
					// removeFirst is applied before the command id and its parameters go to the
					// viewer's application context.
					cid.removeFirst();
					appContext.execute(cid, params);
					success = true;
				}
			}
		} catch (Throwable t) {
		}
		// Reached when no viewer id matched or dispatch threw before success was set.
		if (!success) {
			CommandManager.getInstance().execute(address.toString(), null);
		}
	}
    
    public Address validateAddress(ApplicationContext appContext, Address address) {
        if (validator != null) {
            try {
                // Without a validator, or when it throws, the address is returned unchanged.
                return validator.validateAddress(appContext, address);
            } catch (Throwable t) {
                Logger.getLogger().error("Unable to validate address", t);
            }
        }
        return address;
    }

    public boolean isViewsVisible() {
        return viewsVisible;
    }

}
