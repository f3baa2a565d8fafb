package no.dravivio.client.appl.mgttree;

import java.util.Enumeration;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressValidator;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.mgt.MOID;

/**
 * The viewer's address validator (Protocols.xml): an object address given by the labels of the
 * management tree, as the address bar shows it ("object://Device/Slot 2"), is turned into the MOID
 * path of the tree node with these labels. Other addresses, and labels no loaded node has, pass
 * unchanged.
 */
public class LabelPathValidator implements IAddressValidator {

    public Address validateAddress(ApplicationContext ac, Address address) {
        String path = address.getPath();
        ApplicationContext tree = ApplicationManager.getInstance().getApplicationContext("ManagementTree");
        // With no management tree open there are no labels to look up, and the address passes.
        ManagementTreePanel panel = tree != null ? (ManagementTreePanel) tree.get("mgtTreePanel") : null;
        // Addresses already in MOID or MOID path form need no translation.
        if (!"object".equals(address.getProtocol()) || path == null || MOID.isMOID(path)
                || MOIDPath.isMOIDPath(path) || panel == null)
            return address;
        // Breadth first, so when nodes share a label, the one nearest the root is chosen.
        Enumeration nodes = ((MOIDTreeNode) panel.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            MOIDPath moidPath = panel.getAddress((MOIDTreeNode) nodes.nextElement());
            // The first node whose label matches gives the new address; the query is carried over.
            if (path.equals(moidPath.getLabel()))
                return new Address("object://" + moidPath + (address.getQuery() != null ? "?" + address.getQuery() : ""));
        }
        return address;
    }
}
