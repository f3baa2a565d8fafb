/*
 * Collects MoOperations in order while tracking the distinct network element MOIDs they touch and
 * a count of operations that have none. The constructor and addAll both insert through add, which
 * keeps that tracking current, and toString summarises both figures before listing the operations.
 */
package no.dravivio.im.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * A list of modifications to perform, keeping track of the network
 * elements the modifications apply to.
 */
public class MoOperationList extends ArrayList<MoOperation>
{
  private static final long serialVersionUID = -973328543500606785L;

  public static final MoOperationList EMPTY_LIST = new MoOperationList();

  /**
   * Sorted set of distinct NE MOIDs, so repeats count once; notEqMod counts operations whose getNE
   * returned null.
   */
  private Set<MOID> eqRoots = new TreeSet<MOID>();
  private int notEqMod = 0;

  public MoOperationList(Collection<MoOperation> set)
  {
    addAll(set);
  }

  public MoOperationList()
  {
    super();
  }

  public String toString()
  {
    return "MoOperationList ("+size()+" mods on "+eqRoots.size()+""+(0 < notEqMod ?"[not eq: "+notEqMod+"] ":"")+")\n"+super.toString();

  }

  /**
   * Always appends the operation and returns true; synchronized covers this method only, not the
   * loop in addAll or other ArrayList methods.
   */
  public synchronized boolean add(MoOperation o)
  {
    MoOperation op = o;
    super.add(op);
    if(null != op.getNE() && !eqRoots.contains(op.getNE()))
    {
      eqRoots.add(op.getNE());
    }
    else if(null == op.getNE())
      notEqMod++;
    return true;
  }
  
  public boolean addAll(Collection<? extends MoOperation> c)
  {
    CollectionUtils.forAllDo(c, new Closure() 
                         {
                          public void execute(Object input)
                          {
                            add((MoOperation)input);
                          }
                         });
    return true;
  }


}
