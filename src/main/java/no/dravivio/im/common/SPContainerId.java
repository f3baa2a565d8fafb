/*
 * Base of slot, port and container descriptors, with factories that pick the SPCBKLM or SPDCBKLM
 * subclass from a ContainerId type, a MOID class name or a dotted string. Subclasses supply the
 * slot, port and container, and the base combines them into a cached long key that the quick
 * comparator sorts on.
 */
package no.dravivio.im.common;

import java.io.Serializable;
import java.util.Comparator;

import no.dravivio.common.StringUtil;
import no.dravivio.mgt.MOID;

/**
 * <p>
 * A super class of all the SP port containers shelf/port descriptors
 * that wrap a ContainerId.
 * </p>
 */
public abstract class SPContainerId implements Serializable, Comparable, Cloneable
{
  private static final long serialVersionUID = -8987088380816187525L;

  /**
   * Cached on first use by longValue and never recomputed, so later changes to slot, port or
   * container do not show in comparisons.
   */
  private Long longValue;

  protected static final Integer zero = new Integer(0);

  private static SPContainerIdLongComparator quickComparator = null;

  public abstract boolean isEmpty();

  public abstract Integer getSlot();

  public abstract Integer getPort();

  public abstract ContainerId getContainerId();

  public static final SPContainerId create(Integer slot,
                                           Integer port,
                                           ContainerId cid)
  {
    SPContainerId rc = null;
    if(cid instanceof DCBKLM)
    {
      rc = new SPDCBKLM(slot,port,(DCBKLM)cid);
    }
    else if(cid instanceof CBKLM)
    {
      rc = new SPCBKLM(slot,port,(CBKLM)cid);
    }
    else
    {
      // Any other ContainerId type, as well as a null cid, ends in an exception here.
      throw new RuntimeException("Unknown class for cid: "+cid.getClass().getName());
    }
    return rc;
  }

  public static SPContainerId create(MOID m)
  {
    SPContainerId rc = null;
    // Class names containing neither "AXXMETRO" nor "im.vines" map to SPCBKLM; either substring
    // selects SPDCBKLM.
    if(-1 >=m.getClassname().indexOf("AXXMETRO") && -1 >=m.getClassname().indexOf("im.vines"))
    {
      rc = new SPCBKLM(m);
    }
    else
    {
      rc = new SPDCBKLM(m);
    }
    return rc;
  }

  public static SPContainerId create(String dotFormat)
  {
    SPContainerId rc = null;
    // Exactly four dots, as in "1.2.3.4.5", select SPCBKLM; any other count selects SPDCBKLM.
    if(4 == StringUtil.count(dotFormat,'.'))
    {
      rc = new SPCBKLM(dotFormat);
    }
    else
    {
      rc = new SPDCBKLM(dotFormat);
    }
    return rc;
  }

  private Long longValue()
  {
    if(null == longValue)
    {
      // Key = slot*100000000 + port*1000000 + container value; e.g. slot 2, port 3 and container
      // 45 give 203000045.
      long n =this.getContainerId().integerValue().intValue();
      n+=(long)(this.getPort().intValue()*1000000);
      n+=(long)this.getSlot().intValue()*100000000;
      longValue = new Long(n);
    }
    return longValue;
  }

  final static class SPContainerIdLongComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      SPContainerId c1 = (SPContainerId)o1;
      SPContainerId c2 = (SPContainerId)o2;
      return c1.longValue().compareTo(c2.longValue());
    }
  }

  public static Comparator getQuickComparator()
  {
    if (quickComparator == null) {
      quickComparator = new SPContainerIdLongComparator();
    }
    return quickComparator;
  }

  /**
   * Any failure, such as an out-of-range index or non-numeric text, yields the shared zero instead
   * of throwing.
   */
  protected final static Integer parseInt(String str, int start, int end) {
    Integer result;
    try
    {
      result = new Integer(Integer.parseInt(str.substring(start, end)));
    }
    catch(Exception e)
    {
      result = zero;
    }
    return result;
  }

}
