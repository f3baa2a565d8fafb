/*
 * Explorer window without a location bar or navigation toolbar, driven instead by an AxxNeToolbar
 * selector. Picking an NE builds an "object" address from its MOID string and hands it to
 * handleAddress. handleAddress applies it only once askSaveChangesAll agrees: it sets the toolbar
 * selection, clears the window, makes the MOID the source and shows the current panel.
 * addressChangeInProgress is raised while this runs, so toolbar events fired during it are
 * ignored.
 */
package no.dravivio.client.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.ne.AxxNeToolbar;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.mgt.MOID;

public class NeExplorerWindow extends ExplorerWindow implements IEnvParam {
  public static final String PROTOCOL = "object";

  private AxxNeToolbar neToolbar;
  private boolean addressChangeInProgress = false;

  public NeExplorerWindow() {
    super(false);
  }

  public void initUI(String[] switches) {
    super.initUI(switches);

    setTitle("NE Explorer Template");

    neToolbar = new AxxNeToolbar(null);
    addToolbar(neToolbar);
    neToolbar.addActionListener(new ActionListener() {
      // Holds the last NE handled; the check compares references, so only a different MOID
      // instance triggers navigation.
      MOID oldNe = null;

      public void actionPerformed(ActionEvent e) {
        MOID ne = neToolbar.getSelectedNE();

        if (!addressChangeInProgress) {
          if (ne != oldNe) {
            oldNe = ne;

            Address address = new Address(PROTOCOL, ne.toString());

            handleAddress(address);
          }
        }
      }
    });
  }

  /**
   * An "ne" string in the given Env overrides the global EQUIPMENT.MOID value; nothing changes
   * before initUI has created the toolbar.
   */
  public void setParams(Env env) {
    String neStr = env.getString("ne");
    MOID paramNE = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

    if (neStr != null) {
      paramNE = MOID.createMOID(neStr);
    }
    if (neToolbar != null) {
      neToolbar.setSelectedNe(paramNE);
    }
  }

  public Env getParams(Env env) {
    return null;
  }

  public AxxNeToolbar getNeToolbar() {
    return neToolbar;
  }

  public Address handleAddress(Address address) {
    if (askSaveChangesAll()) {
      addressChangeInProgress = true;

      String value = address.getPath();
      MOID moid = MOID.createMOID(value);

      if (neToolbar != null) {
        neToolbar.setSelectedNe(moid);
      }
      address.setSource(this);
      // The navigation toolbar exists only with the location bar, which this window turns off.
      if (navToolbar != null) {
        navToolbar.add(address);
      }
      clear();
      setSource(moid);
      showPanel(getPanel());
      addressChangeInProgress = false;
    }
    return address;
  }
}
