/*
 * Panels window whose content follows a selected NE: choosing one in the AxxNeToolbar turns its
 * MOID into an "object" address and passes it to handleAddress. handleAddress sets the toolbar
 * selection, clears the window, makes the MOID the source and shows the current panel, with no
 * save prompt first. The addressChangeInProgress flag is raised meanwhile, so toolbar events fired
 * during the change are ignored.
 */
package no.dravivio.client.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.dravivio.client.gui.NavigationToolbar;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.ne.AxxNeToolbar;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.mgt.MOID;

public class NePanelsWindow extends PanelsWindow implements IEnvParam, INavigational {
  public static final String PROTOCOL = "object";

  private AxxNeToolbar neToolbar;
  private boolean addressChangeInProgress = false;

  protected NavigationToolbar navToolbar;

  public void initUI(String[] switches) {
    super.initUI(switches);

    setTitle("NE PanelWindow Template");

    // When clients.preventNESelection is true, no toolbar is created, neToolbar stays null, and
    // setParams and handleAddress skip every toolbar update.
    if (!Env.getInstance().getBoolean("clients.preventNESelection")) {
      neToolbar = new AxxNeToolbar(null);
      addToolbar(neToolbar);
      neToolbar.addActionListener(new ActionListener() {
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

  }

  /**
   * An "ne" string in the given Env wins over the global EQUIPMENT.MOID value.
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
    addressChangeInProgress = true;

    String value = address.getPath();
    MOID moid = MOID.createMOID(value);

    if (neToolbar != null) {
      neToolbar.setSelectedNe(moid);
    }
    address.setSource(this);
    // The navigation toolbar is never created in this class, so it may be null when an address
    // arrives.
    if (navToolbar != null) {
      navToolbar.add(address);
    }
    clear();
    setSource(moid);
    showPanel(getPanel());
    addressChangeInProgress = false;

    return address;
  }

  /**
   * Home navigation does nothing in this window.
   */
  public void home() {
  }
}
