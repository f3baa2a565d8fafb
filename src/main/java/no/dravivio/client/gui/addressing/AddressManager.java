package no.dravivio.client.gui.addressing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Represents a registry for address resolvers. 
 * All clients of Address objects will send these to the manager,
 * which also returns success information.
 * 
 * Currently a singleton.
 * All address providers that wish to receive events regarding 
 * opened addresses should register with this class.
 */
public class AddressManager {

// ----------------------------------------------- Class Variables, Constructors

  
  /** Listeners notified when the current address changes. */
  private ArrayList changeListeners = new ArrayList();
  /** The address opened last. */
  private Address lastOpenedAddress;
  /** List of schemes currently supported. */
  private HashMap schemes;
  /** Use to identify default portion of addresses. */
  public final static String DEFAULT_SCHEME = "tree://";
  
  
  /**
   * This is the single instance, created when the class loads. The constructor is private.
   */
  private static final AddressManager instance = new AddressManager();
  
  
  private Category log = Category.getInstance(AddressManager.class.getName());


  /**
   * Constructs a manager for addresses.
   * Schemes can be registered using registerAddressable.
   */
  private AddressManager() {
  
    schemes = new HashMap();
    // Fill schemes with dumy resources and schemes for debug purpose.
    IAdressableResource tmnHandler = new IAdressableResource() {
      public BrowseResponse handleRequest(BrowseRequest request) {
        System.out.println("tmnHandler recieved a request");
        return new BrowseResponse(BrowseResponse.OK);
      }
    };
    IAdressableResource tmnHandler2 = new IAdressableResource() {
      public BrowseResponse handleRequest(BrowseRequest request) {
        System.out.println("tmnHandler2 recieved a request");
        return new BrowseResponse(BrowseResponse.OK);
      }
    };
    this.registerAddressable(tmnHandler, "test");
    this.registerAddressable(tmnHandler2, "test");
    log.debug("Created AdressManager");
  }

  
  /**
   * Notifies all listeners of the address change and stores
   * the new address as the last opened one.
   * @param oldAddress
   * @param newAddress
   */
  public void fireAddressChange(Address oldAddress, Address newAddress) {
    
    // Listeners are called before the last opened address is updated. During the callback,
    // getLastOpenedAddress still returns the old address.
    Iterator i = changeListeners.iterator();
    AddressChangeEvent event = new AddressChangeEvent(this, oldAddress, newAddress);
    while (i.hasNext()) {
      ((AddressChangeListener)i.next()).addressChanged(event);
    }
    lastOpenedAddress = newAddress;
  
  }


  /**
   * Adds a new listener to the list.
   * @param listener AddressChangeListener to be added.
   */
  public void addAddressChangeListener(AddressChangeListener listener) {
    
    changeListeners.add(listener);
    
  }

  /** 
   * Add an possible handler for an specific scheme.
   */
  public void registerAddressable(IAdressableResource resource,String scheme) {
    
    Object o = schemes.get(scheme);
    ArrayList resources;
    if (o != null) {
      resources = (ArrayList)o; 
    } else {
      resources = new ArrayList();
      schemes.put(scheme, resources);
    }
    resources.add(resource);
    
  }

  /** 
   * Returns the current instance of the AddressManager. 
   */
  public static AddressManager getInstance() {
    return instance;
  }

  /**
   * Processes an address by firing all Resolvers registered
   * for the protocol of the address supplied.
   * @param address Address to be processed.
   * @return BrowseResponse[] the responses of all resources registered
   *                          for the scheme, or a single INVALID_SCHEME
   *                          response if no resource is registered.
   */
  public BrowseResponse[] process(Address address) {
    // Get all receivers.
    Object o;
    // A scheme with no registered handler, including a null protocol, gives a single
    // INVALID_SCHEME response and no handler is called.
    if ((o = schemes.get(address.getProtocol())) == null) {
      return new BrowseResponse[] {new BrowseResponse(BrowseResponse.INVALID_SCHEME)};
    }
    ArrayList resources = (ArrayList)o;
    // Create request.
    BrowseRequest request = new BrowseRequest(address);
    // Send request to all valid resources in scheme.
    int resourceCounter = resources.size();
    BrowseResponse[] responses = new BrowseResponse[resourceCounter];
    boolean allOK = true;
    // All handlers are called with the same request, and the responses follow registration order.
    for (int i = 0; i < resourceCounter; i++) {
      IAdressableResource res = (IAdressableResource)resources.get(i);
      responses[i] = res.handleRequest(request);
      if (responses[i].getResponseCode() != BrowseResponse.OK) {
        allOK = false;
      }
    }
    // Update last opened address variable.
    if (allOK) {
      lastOpenedAddress = address;
    }
    // Return responses.
    return responses;
  }
  
  /** Get the current address. */
  public Address getLastOpenedAddress() {
    return this.lastOpenedAddress;
  }
  
  /** Set the current address. 
   * TODO: Figure out what should actually set the current address.
   * Maybe if it has been requested successfully?
   */
  public void setCurrentAddress(Address a) {
    fireAddressChange(this.lastOpenedAddress, a);
  }
  
  /**
   * Re-opens the last address with a new anchor and notifies listeners. The query is dropped. A
   * null or empty anchor, or no last address, does nothing.
   */
  public void setCurrentAnchor(String anchor) {
    if (lastOpenedAddress != null) {
      if (anchor != null && !anchor.equals("")) {
        setCurrentAddress(new Address(lastOpenedAddress.getProtocol(), lastOpenedAddress.getPath(), null, anchor));
      }
    }
  }
  
}
