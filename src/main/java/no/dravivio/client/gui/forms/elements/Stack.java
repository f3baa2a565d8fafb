/*
 * Shows one child panel at a time in a CardLayout and switches between them when form events
 * arrive. Children are registered by their card name as they are added, and the card named by the
 * node's "selected" property is shown as soon as it is added. handleEvent turns event data (a map
 * field, an enum or a string) into a card name, checks it against the registered names and the
 * form model, and falls back to an empty placeholder card when no match is found.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;

/**
 * Stacked layout of elements.
 *
 */
public class Stack extends JPanel implements ITargetable, IFormElement {
  /**
   * Card name of the empty placeholder page, shown whenever an event names no usable page.
   */
  private static final String BLANK = "Stack.#blank_page#";
  private AxxFormModel model;
  private String selected;
  private CardLayout cardLayout;
  private String field;
  /**
   * Names of all added cards, BLANK included; being a TreeSet, every constraint added must be
   * comparable with the String names already in it.
   */
  private Set pages;
  
  /**
   * Stack/card layout element.
   */
  public Stack() {
    setOpaque(false);
    cardLayout = new CardLayout();
    setLayout(cardLayout);
    pages = new TreeSet();
    // Added first so CardLayout shows the blank card until a page is selected; this call goes
    // through the add override below, so BLANK is registered in pages too.
    add(new JLabel(""), BLANK);
  }
  
  
  /**
   * Form element.
   * 
   * @param container Containig component.
   * @param model Form model.
   * @param node Descriptor..
   * @param value Value.
   * @return Component.
   */
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
    this.model = model;
    selected = (String)node.getProperty("selected");
    // selected is kept translated, so it matches a card only if that card was added under the
    // translated text.
    selected = TranslationManager.getInstance().getString(selected);
    field = (String)node.getProperty("field");
    return this;
  }

  
  /**
   * Get layout constraints.
   * 
   * @param node Form node.
   * @return Constraints.
   */
  public Object getConstraints(AxxFormNode node) {
    Rectangle r = FormUtil.getGrid(node);
    // Defaults to horizontal weight 1 and full fill so the stack takes the free width of its grid
    // cell.
    Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1, 0));
    int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
    int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
    return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y,
        anchor, fill, FormUtil.getInsets(node, null), 0, 0);
  }


  public void add(Component component, Object constraints) {
    pages.add(constraints);
    super.add(component, constraints);
    // Only pages added after getFormComponent has set selected can be shown here; earlier ones
    // stay hidden until an event selects them.
    if (constraints instanceof String && constraints.equals(selected)) {
      cardLayout.show(this, (String)constraints);
    }
  }  

  
  /**
   * Target handler for selected page. If the page isn't added, the blank page is shown.
   * <p>Error is reported if the field can't be read from the map.
   * <p>Page will be the Enum id, the StringEnum label or a String.
   * 
   * @param source Form node.
   * @param data Event data.
   */
  public void handleEvent(AxxFormNode source, Object data) {
    String page = BLANK;
    if (data != null) {
      if (data instanceof Map) {
      	try {
          // Only AxxEnum ids and AxxStringEnum labels yield a page; any other value under field
          // leaves BLANK.
          Object value = ((Map)data).get(field);
        	if (value instanceof  AxxEnum) {
        	  page = ((AxxEnum)value).getId();
        	} else if (value instanceof AxxStringEnum) {
        	  page = ((AxxStringEnum)value).getLabel();
        	}
        } catch (Exception e) {
          DesktopWindow.getDesktopWindow(this).getApplicationContext().showErrorDialog(TranslationManager.getInstance().getFormattedString("$FormViewer.MISSING_ARGUMENT", new Object[] {"field"}));
        }
      } else if (data instanceof AxxEnum) {
        page = ((AxxEnum)data).getId();
        // An enum without an id is matched by its label instead.
        if (page == null) {
          page = ((AxxEnum)data).getLabel();
        }
      } else if (data instanceof AxxStringEnum) {
        page = ((AxxStringEnum)data).getLabel();
      } else if (data instanceof String) {
        page = (String)data;
      } else {
        DesktopWindow.getDesktopWindow(this).getApplicationContext().showErrorDialog(TranslationManager.getInstance().getString("$FormViewer.TARGET_NOT_SUPPORTED"));
      }
    }
    if (page == null || !pages.contains(page)) {
      page = BLANK;
    } else {
      // A registered page also needs a model node of the same id; that node's "reference" property
      // can redirect to another registered card, e.g. data "A" with reference "B" shows B if B was
      // added, otherwise A.
      AxxFormNode node = model.getNode(page);
      if (node != null) {
        String ref = (String)node.getProperty("reference");
        if (ref != null && pages.contains(ref)) {
          page = ref;
        }
      } else {
        page = BLANK;
      }
    }
    cardLayout.show(this, page.toString());
  }
  
}
