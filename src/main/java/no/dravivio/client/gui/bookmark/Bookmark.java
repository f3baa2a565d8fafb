/*
 * Bookmark record holding a translated display name, an icon loaded by name, an address parsed
 * from a string, and a description. getIcon falls back to the default icon for the address when no
 * image is held. clone builds a new Bookmark through the constructor, so the address is parsed
 * again and the icon is reloaded.
 */
package no.dravivio.client.gui.bookmark;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

public class Bookmark implements IBookmark {

    private String name;
    private ImageIcon icon;
    private String iconName;
    private Address address;
    private String description;
    
    public Bookmark(String name, String icon, String address, String description) {
        setName(name);
        setIcon(icon);
        // A null address string leaves the address null, which both getIcon and toString allow.
        if (address != null) {
            setAddress(new Address(address));
        }
        setDescription(description);
    }
    
    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Icon getIcon() {
        if (icon == null) {
            return BookmarkManager.getInstance().getDefaultIcon(address);
        }
        return icon;
    }
    
    public String getIconName() {
        return iconName;
    }
    
    public void setIcon(String icon) {
        // The icon name is stored as given; a null name clears the image, so getIcon falls back to
        // the address default.
        this.iconName = icon;
        if (icon != null) {
            this.icon = ResourceService.getInstance().getImage(icon);
        }
        else {
            this.icon = null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Names pass through TranslationManager, so getName returns the looked-up string rather
        // than the raw argument.
        this.name = TranslationManager.getInstance().getString(name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public Object clone() throws CloneNotSupportedException {
        Address addr = getAddress();
        return new Bookmark(getName(), getIconName(), addr != null ? addr.toString() : null, getDescription());
    }
    
    public String toString() {
        // A bookmark without an address prints as, for example, Bookmark[Home, ].
        return "Bookmark[" + name + ", " + (address != null ? address.toString() : "") + "]";
    }
}
