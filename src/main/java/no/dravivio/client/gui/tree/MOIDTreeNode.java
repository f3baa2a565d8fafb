/*
 * A cached tree node identified by a GUIMOID, which supplies its icon and default label. Equality
 * and ordering go by that MOID, so refreshChildren and AxxTreeModel.getNode match nodes by MOID
 * rather than by identity.
 */
package no.dravivio.client.gui.tree;

import javax.swing.Icon;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

public class MOIDTreeNode extends CachedTreeNode implements Comparable {
  private GUIMOID moid;

  public MOIDTreeNode(MOID moid) {
    setMOID(moid);
  }

  /**
   * A plain MOID is converted through GUIMOID.getInstance, and a GUIMOID without an icon is passed
   * through getInstance again before being stored.
   */
  public void setMOID(MOID moid) {
    if(!(moid instanceof GUIMOID)) {
      moid = GUIMOID.getInstance(moid);
    }
    if ((moid != null) && (((GUIMOID) moid).getIcon() == null))
    {
      moid = GUIMOID.getInstance(moid);
    }
    this.moid = (GUIMOID) moid;
  }

  public GUIMOID getMOID() {
    return moid;
  }

  public Icon getIcon() {
    return moid.getIcon();
  }
  
  /**
   * An explicit label wins, then the MOID's label, then the base node's label.
   */
  public String getLabel() {
    if(label != null) {
      return label;
    } else if(moid != null) {
      return moid.getLabel();
    } else {
      return super.getLabel();
    }
  }
  
  /**
   * A node equals a MOID, or another MOID node, whose MOID is equal to its own; other objects fall
   * back to the default equality.
   */
  public boolean equals(Object obj) {
    if(moid != null) {
      if(obj instanceof MOID) {
        return moid.equals(obj);
      } else if(obj instanceof MOIDTreeNode) {
        return moid.equals(((MOIDTreeNode) obj).getMOID());
      }
    }
    return super.equals(obj);
  }
  
  public String toString() {
    return(label != null) ? label : getLabel();
  }

  public int compareTo(Object o) {
    return getMOID().compareTo(((MOIDTreeNode) o).getMOID());
  }
}
