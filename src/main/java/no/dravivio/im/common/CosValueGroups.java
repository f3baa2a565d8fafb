/*
 * Holds an array of ints read as bit masks plus a group index, and renders them as lists of set
 * bit positions. toString skips zero entries and decodes each remaining int, offsetting every
 * position by 32 times the group index.
 */
package no.dravivio.im.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CosValueGroups implements java.io.Serializable {
  static final long serialVersionUID = -4602312427092168943L;
  
  private int[] groupDetails = null;
  private int m_iBitGroup = 0;
  
  public CosValueGroups() {
    groupDetails=new int[0];
  }
  /**
   * The string argument is ignored; the result matches the no-argument constructor, an empty array
   * with group 0.
   */
  public CosValueGroups(String s) {
    groupDetails=new int[0];
  }
  public CosValueGroups(int[] grps) {
    groupDetails = grps;
  }
  public CosValueGroups(int[] grps, int iBitGroup) {
    groupDetails = grps;
    m_iBitGroup = iBitGroup;
  }
  
  public int[] getValue() {
    return groupDetails;
  }
  
  
  public String toString() {
    List<Integer> holder = new ArrayList<Integer>();
    for (int i = 0; i < groupDetails.length; i++) {
      if(groupDetails[i] != 0) {
        holder.add(new Integer(groupDetails[i]));
      }
    }
    // Reached when the array is empty or every entry is zero.
    if (holder.size() == 0)
      return "No groups";

    StringBuilder sb = new StringBuilder();
    Iterator<Integer> iter=holder.iterator();
    while (iter.hasNext()) {
      Integer next = iter.next();
      sb.append(decodeAsBitString(next, m_iBitGroup));
      if (iter.hasNext())
        sb.append("  ");
    }
    return sb.toString();
  }
  
  /**
   * Walks the binary string from its last character, so j counts bit positions from the least
   * significant bit. For example value 5 (binary 101) with group 1 gives [32,34].
   */
  private static String decodeAsBitString(Integer val, int iBitGroup) {
    StringBuilder sb=new StringBuilder();
    sb.append("[");
    String strValue = Integer.toBinaryString(val);
    char k,mask='1';
    for (int j = 0; j < strValue.length(); j++) {
      k=strValue.charAt(strValue.length()-(j+1));
      if (k=='1') {
        if(sb.length()>1){
          sb.append(",");
        }
        sb.append((j+(iBitGroup*32)));
      }
    }
    sb.append("]");
    return sb.toString();
  }
}
