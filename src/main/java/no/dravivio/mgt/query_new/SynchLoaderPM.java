/*
 * Times calls per loader class: tick stores a start time and counts the call, and tack adds the
 * elapsed milliseconds to that class's total, minimum and maximum. Entries live in one shared map
 * keyed by class name, and tick must come before tack for the same class. printToFile formats the
 * entries as a fixed-width table, writes it to a file and returns it.
 */
package no.dravivio.mgt.query_new;

import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects performance measurements per loader class.
 */
public class SynchLoaderPM
{
  /**
   * Entries are created only by tick, so each entry counts at least one call.
   */
  private Map instance_map=new Hashtable();
  
  public void tick(String loaderclass)
  {
    PMEntry entry=(PMEntry)instance_map.get(loaderclass);
    if(entry==null)
    {
      entry=new PMEntry(loaderclass);
      instance_map.put(loaderclass, entry);
    }
    entry.tick();
  }
  
  public void tack(String loaderclass)
  {
    // A tack with no earlier tick for that class is ignored.
    PMEntry entry=(PMEntry)instance_map.get(loaderclass);
    if(entry!=null)
    {
      entry.tack();
    }
  }
  
  public String printToFile(String fn)
  {
    String rc="";
    // Each pad appends text, then spaces up to an absolute column. For example, "Calls" after
    // column 80 ends at 85 and is padded to 90. Longer text gets no padding and shifts the later
    // columns.
    rc=pad(rc, "Loader class", 80);
    rc=pad(rc, "Calls", 90);
    rc=pad(rc, "Avg (ms)", 100);
    rc=pad(rc, "Min/Max (ms)", 110);
    rc+="\n";
    Iterator iter=instance_map.values().iterator();
    while(iter.hasNext())
    {
      PMEntry element=(PMEntry)iter.next();
      rc+=element.toString()+"\n";
    }
    try
    {
      FileWriter writer=new FileWriter(fn);
      writer.write(rc);
      writer.flush();
      writer.close();
    }
    catch(Exception ex)
    {
      //ignore...
    }
    // Write failures are swallowed, so the table is returned either way.
    return rc;
  }
  
  private String pad(String orig, String add, int end)
  {
    String paddedString=orig+add;
    String padder="                                                                                       ";
    if(paddedString.length()<end)
    {
      paddedString+=padder.substring(
          0, end-paddedString.length());
    }
    return paddedString;
  }
  
  private class PMEntry
  {
    String cn=null;
    int calls=0;
    long exec_time=0;
    long max_exec=0;
    /**
     * Starts high so that the first measured time replaces it.
     */
    long min_exec=100000;
    long tmp=0;
    
    public PMEntry(String cn)
    {
      this.cn=cn;
    }
    
    public int hashCode()
    {
      return cn.hashCode();
    }
    
    public void tick()
    {
      // Only one start time is kept, so a second tick before tack overwrites it.
      tmp=System.currentTimeMillis();
      calls++;
    }
    
    public void tack()
    {
      long time=System.currentTimeMillis()-tmp;
      exec_time+=time;
      if(time>max_exec)
      {
        max_exec=time;
      }
      if(time<min_exec)
      {
        min_exec=time;
      }
    }
    
    public String toString()
    {
      String rc="";
      rc=pad(rc, cn, 80);
      rc=pad(rc, ""+calls, 90);
      // Integer division. Ticks without a matching tack still raise calls, which lowers the
      // average.
      rc=pad(rc, ""+(exec_time/calls), 100);
      rc=pad(rc, ""+min_exec+"/"+max_exec, 110);
      return rc;
    }
  }
}
