/*
 * Keeps an ordered, growable list of GUIMOID entries that identifies a position by the chain of
 * objects leading to it. The list is created on the first add, so an empty path has a null list
 * and every reader checks for that. toString writes the path as "Path[" plus the entries joined by
 * "|" plus "]", and the String constructor reads that same layout back into entries. getClone
 * builds a new list holding the same entry objects.
 */
package no.dravivio.client.gui.addressing;

import java.util.ArrayList;
import java.util.StringTokenizer;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

public class MOIDPath {
  
// ----------------------------------------------- Class Constants
  
  
  public static final char SEPARATOR = '/';
  private static final String PREFIX = "Path[";
  private static final String SUF = "]";
  private static final String DELIM = "|";
  
  
// ----------------------------------------------- Class Variables, Constructors
  
  
  private ArrayList path;
  
  
  public MOIDPath() {
  }
  
  public MOIDPath(GUIMOID moid) {
    add(moid);
  }
  
  public MOIDPath(MOIDPath path) {
    int s = path.getSize();
    for (int i = 0; i < s; i++) {
      add(path.get(i));      
    }
  }
  
  /**
   * Text missing either the prefix or the closing bracket leaves the path empty rather than
   * failing.
   */
  public MOIDPath(String pathString) {
    if (pathString != null && pathString.startsWith(PREFIX) && pathString.endsWith(SUF)) {
      
      // Strips "Path[" and the last character, e.g. "Path[a|b]" becomes "a|b" and then yields the
      // tokens a and b; StringTokenizer skips empty tokens, so "Path[]" adds nothing.
      pathString = pathString.substring(PREFIX.length(), pathString.length() - 1);
      StringTokenizer st = new StringTokenizer(pathString, DELIM);
      while (st.hasMoreTokens()) {
        String moidStr = st.nextToken();
        GUIMOID m = GUIMOID.getInstance(MOID.createMOID(moidStr));
        add(m);
      }
    }
  }
  
// ----------------------------------------------- Path operations
  
  
  public int getSize() {
    // A path that has never had an entry added has no list yet and counts as size 0.
    if (path != null) {
      return path.size();
    } else {
      return 0;
    }
  }

  public MOIDPath getClone() {
    // The copy constructor adds each entry by reference, so the clone has its own list but shares
    // the GUIMOID objects.
    return new MOIDPath(this);
  }
  
  public void add(GUIMOID moid) {
    if (path == null) {
      path = new ArrayList();
    }
    path.add(moid);
	}
	
  public void addAtStart(GUIMOID moid) {
    if (path == null) {
      path = new ArrayList();
    }
    path.add(0, moid);
  }

	  
	public void removeLast() {
    if (path != null && path.size() > 0) {
      path.remove(path.size() - 1);
    }
	}
	 
	public GUIMOID get(int idx) {
    // An index out of range, or an empty path, gives null instead of an exception.
    if (path != null && idx >= 0 && idx < path.size()) {
      return (GUIMOID)path.get(idx);
    }
    return null;
	}
	
	public GUIMOID getLast() {
    if (path != null) {
      // On an empty but existing list this asks for index -1, which get turns into null.
      return get(path.size() - 1);
    }
    return null;
	}
	
  public String getLabel() {
    StringBuffer sb = new StringBuffer();
    if (path != null) {
      int num = path.size();
      for (int i = 0; i < num; i++) {
        GUIMOID m = get(i);
        sb.append(m.getLabel());
        // The separator goes only between labels, so three entries give "a/b/c" with no trailing
        // slash.
        if (i < num - 1) {
        	sb.append(SEPARATOR);
        }
      }
    }
    return sb.toString();
  }
  
    
// ----------------------------------------------- Overwritten methods
  
  
  public String toString() {
    StringBuffer sb = new StringBuffer(PREFIX);
    if (path != null) {
      for (int i = 0; i < path.size(); i++) {
        sb.append(get(i));
        if (i < path.size() - 1) {
          sb.append(DELIM);
        }
      }
    }
    sb.append(SUF);
    return sb.toString();
  }
  
  public boolean equals(MOIDPath p) {
    boolean eq = true;
    // Paths of different length are unequal; otherwise entries are compared pairwise in order and
    // the first mismatch stops the loop.
    if (p.getSize() == getSize()) {
      for (int i = 0; i < getSize(); i++) {
        if (!get(i).equals(p.get(i))) {
          eq = false;
          break;
        }
      }
    } else {
      eq = false;
    }
    return eq;
  }
  
  
// ----------------------------------------------- Static helpers
  
  
  public static boolean isMOIDPath(String path) {
    if (path != null) {
      // Only the prefix is checked here, while the String constructor also needs the closing
      // bracket.
      return path.startsWith(MOIDPath.PREFIX);
    }
    return false;
  }
  
  public static boolean isMOIDPath(Address address) {
    if (address != null) {
      return MOIDPath.isMOIDPath(address.getPath());
    }
    return false;
  }
  
  
// ----------------------------------------------- MOID specific methods
  
  /**
   * Parent MOID or null if none.
   */
  public MOID getParent() {
    if (path != null && path.size() > 1) {
      // The parent is the entry before the last, e.g. index 1 of a three-entry path; paths of zero
      // or one entry have none.
      return (MOID)path.get(path.size() - 2);
    } else {
      return null;
    }
  }
	
}
