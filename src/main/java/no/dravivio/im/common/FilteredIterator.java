/*
 * Iterates over a list of MOIDs, returning an AttributeList for each one a subclass accepts.
 * Subclasses supply isMatch and collectAttributes, and getNext walks the list skipping rejected
 * ids. hasNext fetches ahead into currentNext and next_n hands that buffered item out first, so
 * the two share that state. close releases the list and its iterator.
 */
package no.dravivio.im.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.im.common.fabric.IObjectTypeHandler;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;

public abstract class FilteredIterator implements AxxIterator {
  protected IObjectTypeHandler handler;
  protected MOIDList   list   = null;
  protected Iterator   listIt = null;
  protected String[]     select;
  /**
   * Item fetched by hasNext but not yet returned; next_n returns it first and clears it.
   */
  protected AttributeList currentNext = null;
  protected AttributeList where;
  private Logger logger;

  public FilteredIterator(MOIDList list,String[] select, AttributeList where, IObjectTypeHandler handler) {
    this.handler=handler;
    this.list   = list;
    this.listIt = list.iterator();
    this.where  = where;
    // The caller's select array is copied, so later changes to it don't affect this iterator; null
    // becomes an empty array.
    this.select = new String[ (null == select) ? 0 : select.length ];
    if (null != select && 0 < select.length) {
      System.arraycopy(select, 0, this.select, 0, this.select.length);
    }
    logger=Logger.getLogger();
  }

  public int getPreferredBatchSize() {
    return 10;
  }

  /**
   * Returns up to n items: any item buffered by hasNext first, then getNext results until n are
   * collected or the list ends. An MBeanException is logged and the items gathered so far are
   * returned. The result is an empty array, not null, when nothing is left.
   */
  public Object[] next_n(int n) {
    AttributeList[] rc = new AttributeList[]{};
    ArrayList temp=new ArrayList();
    int collected=0;

    if (null != currentNext) {
      collected++;
      temp.add(currentNext);
      currentNext=null;
    }
    try {
      boolean theresMore = true;
      while (collected < n && theresMore) {
        AttributeList nextTemp = getNext();
        if (null != nextTemp) {
          temp.add(nextTemp);
          collected++;
        }
        else {
          theresMore = false;
        }
      }
    }
    catch (MBeanException mbe) {
      logger.warn("Exception during query.", mbe);
    }

    if (0 < temp.size()) {
      rc = new AttributeList[temp.size()];
      temp.toArray(rc);
    }

    return rc;

  }

  /**
   * Unlike next_n this throws NoSuchElementException when exhausted; the hasNext call also buffers
   * the first item, which next_n then returns.
   */
  public java.util.List nextN(int n) {
    if (!hasNext()) throw new NoSuchElementException();
    Object[] next_n = next_n(n);
    return Arrays.asList(next_n);
  }

  /**
   * Repeated calls keep the same buffered item until it is consumed. An MBeanException while
   * fetching ahead is rethrown as an unchecked OperationException, whereas next_n only logs it.
   */
  public boolean hasNext() {
    boolean rc = (null != currentNext);
    if (!rc) {
      try {
        currentNext=getNext();
        if (null != currentNext) {
          rc=true;
        }
      }
      catch (MBeanException e) {
        throw new OperationException("Unable to assert next: "+e.getMessage());
      }
    }
    return rc;
  }

  /**
   * Returns -1: the number of matches is only known after walking the list.
   */
  public int size() {
    return -1;
  }

  /**
   * Clears the caller's MOIDList itself, since the constructor keeps that reference; a second call
   * does nothing.
   */
  public void close() {
    if (null != list) {
      list.clear();
      list = null;
      listIt = null;
    }
  }

  /**
   * Returns the attributes of the first id accepted by isMatch, or null once the list is
   * exhausted. If collectAttributes returns null the loop moves on to the next id.
   */
  private AttributeList getNext() throws MBeanException {
    AttributeList rc = null;
    while (null == rc && listIt.hasNext()) {
      MOID m = (MOID)listIt.next();
      boolean match = isMatch(m);
      if (match) {
        rc = collectAttributes(m);

      }
    }
    return rc;
  }

  /**
   * Delegates to next_n(1), so an item buffered by hasNext is returned first; an empty result
   * throws NoSuchElementException.
   */
  public Object next() {
    Object[] objects = next_n(1);
    if (objects != null && objects.length > 0) {
      return objects[0];
    }
    throw new NoSuchElementException();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * getNext calls this for each id that isMatch accepts; returning null skips that id.
   */
  abstract protected AttributeList collectAttributes(MOID moid) throws MBeanException;

  abstract protected boolean isMatch(MOID moid);


}
