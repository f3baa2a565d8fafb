package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;

/**
 * Proxy for any swing component with a default constructor.
 * Usefull for reuse of standard components from swing.
 * <p>The class name is the part of the tag after the first '.', either
 * fully qualified or relative to one of the known packages.
 * <p>All properties except id and layout properties will be called as setters on the instance.
 * Name of the setter method the capitalized property name prefixed
 * with 'set', for example 'setBorder(border)'.
 * <p>Supports method overloading.
 * <p>Default constructor is used. 
 *
 */
public class SwingProxy implements IFormElement {
  private JComponent comp;
  
  
  /**
   * Form element.
   * 
   * @param container Containig component.
   * @param model Form model.
   * @param node Descriptor.
   * @param value Value.
   * @return Component.
   */
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
    // The component is created once; later calls only reapply the node's properties to the same
    // instance.
    if (comp == null) {
      String tag = node.getTag();
      String[] prefixes= new String[] {"javax.swing.", "no.dravivio.client.gui.", "com.ericsson.client.gui.", ""};
      // Everything before the first dot in the tag is dropped, so a tag without a dot is used
      // whole.
      tag = tag.substring(tag.indexOf('.') + 1);
      // Prefixes are tried in order, ending with the empty prefix, so a fully qualified name is
      // found last.
      for (String prefix : prefixes) {
        try {
          // Create instance as JComponent.
          String className = prefix + tag;
          Class cls = Class.forName(className);
          // The node's tag is rewritten to the resolved class name.
          node.setTag(className);
          comp = (JComponent)cls.newInstance();
          comp.setOpaque(false);
          break;
        } catch (ClassNotFoundException cnfe) {
          // Continue.
        } catch (Exception e) {
          Logger.getLogger().error("Unable to create swing proxy form element", e);
          // Create a null component.
          comp = new StringRenderer();
          break;
        }
      }
      if (comp == null) {
        comp = new StringRenderer();
      }
    }
    Map properties = node.getProperties();
    Iterator<String> iter = properties.keySet().iterator();
    while (iter.hasNext()) {
      String name = iter.next();
      String method = "";
      // Id, layout and the listed identifier properties are skipped; every other property becomes
      // a setter call, for example 'border' becomes setBorder.
      if (!(name.equals("id") || name.equals("x") || name.equals("y") ||
          name.equals("weight") || name.equals("width") || name.equals("height") ||
          name.equals("anchor") ||  name.equals("moid") || name.equals("insets") ||
          name.equals("featureid"))) {
        try {
          method = "set" + Character.toTitleCase(name.charAt(0)) + name.substring(1);
          // Each property value is cast to String; a non-String value throws and is only logged.
          invoke(method, (String)properties.get(name));
        } catch (Exception e) {
          Logger.getLogger().error("Unable to call method '" + method + "(" + value + ")' on Swing proxy form element '" +
              node.getTag() +"'", e);
        }
      }
    }
    return comp;
  }
  
  
  /**
   * Call method with suitable parameter. The method overloading
   * is resolved using type mapping.
   * 
   * @param name Method name.
   * @param value Value.
   * @throws Exception Runtime errors.
   */
  private void invoke(String name, String value) throws Exception {
    Method[] methods = comp.getClass().getMethods();
    for (Method method : methods) {
      if (method.getName().equals(name)) {
        Class[] types = method.getParameterTypes();
        Object val = null;
        int i = 0;
        // Parameter types are tried one at a time, each as the type of a single-argument setter,
        // so only one-argument setters can succeed.
        while (i < types.length) {
          try {
            if (types[i].getName().equals("boolean")) {
              // Return primitive datatype.
              types[i] = boolean.class;
              val =  new Boolean(value).booleanValue();
            } else if (types[i].getName().equals("char") && value.length() == 1) {
              // Return primitive datatype.
              types[i] = char.class;
              val = value.charAt(0);
            } else if (types[i].getName().equals("int")) {
              // Return primitive datatype.
              types[i] = int.class;
              val = new Integer(value).intValue();
            } else if (types[i].getName().equals("float")) {
              // Return primitive datatype.
              types[i] = float.class;
              val = new Float(value).floatValue();
            } else if (types[i].getName().equals("javax.swing.Icon")) {
              // Return Icon.
              val = ResourceService.getInstance().getImage(value);
            } else {
              // Check for constructor text.
              Constructor constructor = types[i].getConstructor(new Class[] {String.class});
              val = constructor.newInstance(new Object[] {value});
            }
            comp.getClass().getMethod(name, new Class[] {types[i]}).invoke(comp, new Object[] {val});
            return;
          } catch (Exception e) {
          }
          // Try next option.
          i++;
        }
      }
    }
    // Reached only when no overload accepted the value; the failure is logged, not thrown.
    Logger.getLogger().error("Unable to convert String to datatype required by " + name);
  }


  
  /**
   * Get layout constraints. Default values for individual
   * swing components should be ok.
   * 
   * @param node Form node.
   * @return Constraints.
   */
  public Object getConstraints(AxxFormNode node) {
    Rectangle r = FormUtil.getGrid(node);
    // Zero weights and no fill keep the component at its preferred size.
    Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(0, 0));
    int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
    int fill = FormUtil.getFill(node, GridBagConstraints.NONE);
    return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y,
        anchor, fill, FormUtil.getInsets(node, null), 0, 0);
  }


}
