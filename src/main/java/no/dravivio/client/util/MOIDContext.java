/*
 * Turns placeholder ids into display strings for one managed object, held as a MOID and optionally
 * the MOIDPath that ends in it. getContext lower-cases the id and picks one case. Some cases slice
 * the object id string, some ask IMLookup, MgtUtil or GUIMOID, and "ne." ids recurse through a new
 * context built on the owning Ne. setMOIDPath keeps moid equal to the path's last element. While
 * moid is null every id resolves to null, as do ids that match no case and cases that find
 * nothing.
 */
package no.dravivio.client.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.ResourceNotFoundException;

import org.apache.commons.lang.StringUtils;

public class MOIDContext implements IContextProvider
{
  private static Logger log  = Logger.getLogger(MOIDContext.class);
  private MOID moid;
  private MOIDPath path;

  public MOIDContext()
  {
  }

  public MOIDContext(MOID moid)
  {
    this.moid = moid;  
  }
  
  @SuppressWarnings("deprecation")
  public String getContext(String id)
  {
    if (moid != null)
    {
      // Only the matching ignores case: the mo., moid. and ne. cases cut their remainder from the
      // original id, so attribute names keep their case.
      String lid = id.toLowerCase();
      if (lid.equals("moid") || lid.equals("mo"))
        return moid.toString();
      else if (lid.startsWith("path."))
      {
        // not resolved here
      }
      else if (lid.startsWith("path"))
      {
        // Reached for ids starting with "path" other than "path." ids, which the earlier branch
        // claims and leaves to return null; with no path set, a literal empty-path marker is
        // returned.
        if (path != null) {
          return path.toString();
        }
        else  {
          return "Path[]";
        }
      }
      else if (lid.equals("oid"))
        return moid.getObjectId().toString();
      else if (lid.equals("class")) 
        return moid.getClassname();
      else if (lid.equals("shortclass")) 
        return moid.getClassname().substring(moid.getClassname().lastIndexOf('.')+1);
      else if (lid.equals("rid")) {
        return moid.getResourceId().toString();
      }
      else if (lid.equals("port")) {
        int port = IMLookup.getPort(moid);
        return Integer.toString(port);
      }
      else if (lid.equals("slot")) {
        int slot = IMLookup.getSlot(moid);
        return Integer.toString(slot);
      }
      else if (lid.equals("nolabel"))
      {
        return "";
      }
      else if (lid.equals("nocontext"))
      {
        // Drops everything up to and including the first '>', e.g. "A>B:1" gives "B:1"; without a
        // '>' the whole object id is returned.
        String str = moid.getObjectId().toString();
        int idx = str.indexOf('>');
        if (idx != -1)
        {
          str = str.substring(idx+1);
        }
        return str;
      }
      else if (lid.equals("index"))
      {
        // Keeps what follows the first ':', e.g. "Port:1.2" gives "1.2"; without a ':' the whole
        // id is returned.
        String str = moid.getObjectId().toString();
        int idx = str.indexOf(':');
        if (idx != -1)
        {
          str = str.substring(idx+1);
        }
        return str;
      }
      else if (lid.equals("mindex"))
      {
        String str = moid.getObjectId().toString();
        int idx = str.indexOf(':');
        if (idx != -1)
        {
          str = str.substring(idx+1);
          int dot = str.lastIndexOf('.');
          if (dot > -1) {
            String metroIdx = str.substring(dot+1);
            String s = "";
            for (int pos = 0; pos < metroIdx.length(); pos+=2) {
              // Reads two characters per step as hex, so the segment needs an even count of hex
              // digits; otherwise substring or parseInt throws out of getContext.
              s += "." + Integer.parseInt(metroIdx.substring(pos, pos + 2), 16);
            }
            str = str.substring(0, dot) + s; 
          }
        }
        return str;
      }
      else if (lid.equals("hideslot"))
      {
        // Keeps only the last dot segment after the ':', e.g. "Port:1.5" gives "5"; an id without
        // ':' is returned whole.
        String str = moid.getObjectId().toString();
        try {
          int idx = str.indexOf(':');
          if (idx != -1)
          {
            // keep only the part after the last dot
            str = str.substring(idx+1);
            int dot = str.lastIndexOf('.');
            if (dot > -1) {
              str = str.substring(dot+1);
            }
          }
        }
        catch (Exception e) {
          log.warn("Unable to resolve mlag for : " + moid, e);
        }
        return str;
      }
      else if (lid.equals("dynamicmolabel"))
      {
        Mo resolver = null;

        try
        {
          resolver = IMLookup.getDynamicMoLabelMBean(moid);
          String []sigs = {MOID.class.getName()};
          Object []args = {moid};
          return (String)MgtUtil.getInstance().getMgtService().invoke(resolver.getId(), "resolveMoLabel", args, sigs);        
        }
        catch (ResourceNotFoundException t) {
          return null;
        }
        catch (Exception ex) {
          log.warn("Unable to resolve label for : " + moid, ex);
          return null;
        }
      }
      else if (lid.equals("mlag"))
      {
        // Takes the last dot segment after the ':' and lowers it by one, e.g. "Lag:1.3" gives
        // "lag:2"; if that segment is not numeric, the warning is logged and the bare segment is
        // returned.
        String str = moid.getObjectId().toString();
        try {
          int idx = str.indexOf(':');
          if (idx != -1)
          {
            // keep only the part after the last dot
            str = str.substring(idx+1);
            int dot = str.lastIndexOf('.');
            if (dot > -1) {
              str = str.substring(dot+1);
            }
            int lagVal = Integer.parseInt(str);
            str = "lag:"+(lagVal-1);
          }
        }
        catch (Exception e) {
          log.warn("Unable to resolve mlag for : " + moid, e);
        }
        return str;
      }
      else if (lid.equals("noindex"))
      {
        // Keeps the part before the first ':', e.g. "Port:1.2" gives "Port".
        String str = moid.getObjectId().toString();
        int idx = str.indexOf(':');
        if (idx != -1)
          str = str.substring(0, idx);
        
        return str;
      }
      else if (lid.equals("dcc"))
      {
        String str = moid.getObjectId().toString();
        // Clamped to 0 so an id without ':' is appended whole; with one, the suffix keeps its
        // colon, e.g. "X:1.2" gives "dccM:1.2" and "X:1.1" gives "dccR:1.1".
        int idx = Math.max(0, str.indexOf(':'));

        if (str.endsWith(".2"))
          str = "dccM"+str.substring(idx);
        else
          str = "dccR"+str.substring(idx);
        
        return str;
      }
      else if (lid.equals("rstpxep"))
      {
        // With more than one dot after the ':', the last segment becomes the pep index, e.g.
        // "LAN:1.2.3" gives "lan:1.2 (pep:3)" and "WAN:1.2" gives "wan:1.2 (cep)"; any prefix not
        // starting with "WAN" counts as lan.
        String string = moid.getObjectId().getId();
        String idxstr = string.substring(string.indexOf(":")+1);
        String pepIndex = null;
        int matches = StringUtils.countMatches(idxstr, ".");
        
        if (matches > 1)
        {
          pepIndex = idxstr.substring(idxstr.lastIndexOf(".")+1);
          idxstr = idxstr.substring(0, idxstr.lastIndexOf("."));
        }

        boolean isLan = !string.startsWith("WAN");

        StringBuilder sb = new StringBuilder();
        sb.append(isLan ? "lan:" : "wan:").append(idxstr);
        if (matches == 1)
          sb.append(" (cep)");
        else
          sb.append(" (pep:").append(pepIndex).append(")");
        return sb.toString();
      }
      else if (lid.equals("osi"))
      {
        //OSI-Tunnel, display value based on index
        String string = moid.getObjectId().getId();
        // Needs a numeric second ':' token; it is lowered by one and padded to at least two
        // digits, e.g. "T:5" gives "osiTunnel04".
        Integer tunnelId = Integer.valueOf(string.split(":")[1]);
        tunnelId = tunnelId - 1;
        NumberFormat format = new DecimalFormat("##00");
        String result = format.format(tunnelId);

        return "osiTunnel" + result;
      }
      else if (lid.equals("connector"))
      {
        // Compares the ConnectorLocation attribute with the index part of the id; enum values
        // return their bare label straight away.
        String str = moid.getObjectId().toString();
        int idx = str.indexOf(':');
        if (idx != -1)
          str = str.substring(idx + 1);

        String attrId = "ConnectorLocation";
        String val = str;
        try
        {
          Object o = MgtUtil.getInstance().getAttribute(moid, attrId);

          if (o != null)
          {
            if (o instanceof AxxEnum)
              return ((AxxEnum)o).getLabel();
            if (o instanceof AxxStringEnum)
              return ((AxxStringEnum)o).getLabel();
            if (o instanceof AttRef)
              o = ((AttRef)o).getMoid();
            val = o.toString();
          }
        }
        catch (ResourceNotFoundException t)
        {
        }
        catch (Exception ex)
        {
          log.warn("Unable to resolve attribute: " + attrId, ex);
        }
        // An unresolved attribute leaves val equal to str, so the result is empty; a differing
        // value is shown in parentheses, e.g. " (Front)".
        if (str.equals(val))
          str = "";
        else
          str = " (" + val +")";
        return str;
      }
      else if (lid.startsWith("mo.") || lid.startsWith("moid."))
      {
        // Attribute name after the first dot, so "mo.Name" and "moid.Name" both read "Name".
        String attrId = id.substring(id.indexOf('.') + 1);
        try
        {
          Object o = MgtUtil.getInstance().getAttribute(moid, attrId);
          if (o == null)
            return null;

          if (o instanceof AxxEnum)
            return ((AxxEnum)o).getLabel();
          
          if (o instanceof AxxStringEnum)
            return ((AxxStringEnum)o).getLabel();
          
          // References are shown as the MOID they point to rather than the reference object.
          if (o instanceof AttRef)
            o = ((AttRef)o).getMoid();
          
          return (o == null) ? null : o.toString();
        }
        catch (ResourceNotFoundException t)
        {
          return null;
        }
        catch(InstanceNotFoundException infe) {
          // MO not known: no value, no warning
          return null;
        }
        catch (Exception ex)
        {
          log.warn("Unable to resolve attribute: " + attrId, ex);
          return null;
        }
      }
      else if (lid.equals("type"))
      {
        return MgtUtil.getInstance().getNeType(moid);
      }
      else if (lid.startsWith("ne."))
      {
        // A null Ne lets control fall through to the final return, giving null.
        String restId = id.substring(id.indexOf('.') + 1);
        MOID neMoid = MgtUtil.getInstance().getNe(moid);
        if (neMoid != null)
        {
          MOIDContext c = new MOIDContext(neMoid);
          return c.getContext(restId);
        }
      }
      else if (lid.startsWith("child("))
      {
        // The relation text lies between "child(" and the first ')'; only the first child found is
        // used.
        String relationData = id.substring(6, id.indexOf(')'));
        MOID m = resolveRelation(relationData);

        if (m != null)
          return m.toString();
      }
      else if (lid.equals("label"))
      {
        GUIMOID guiMoid = GUIMOID.getInstance(moid);
        return guiMoid.getLabel();
      }
      else if (lid.equals("uclabel"))
      {
        GUIMOID guiMoid = GUIMOID.getInstance(moid);
        String l = guiMoid.getLabel();
        // Guarded so an empty label is returned unchanged instead of failing on charAt(0).
        if (l.length() > 0)
        {
          l = Character.toUpperCase(l.charAt(0)) + l.substring(1);
        }
        return l;
      }
      else if (lid.startsWith("format{"))
      {
        // Receives the lower-cased id, so the format parts are matched in lower case.
        return decodeFormatString(lid);
      }
    }
    return null;
  }
  
  /**
   * Builds text from comma-separated parts between "format{" and the closing brace: "oid" appends
   * the base oid and ':', numeric parts append the MOID index at that position, dot-joined, and
   * other parts are skipped; e.g. "format{oid,0,2}" gives base, ':', index 0, '.', index 2. Parts
   * are not trimmed, so " 1" is skipped.
   */
  private String decodeFormatString(String lid)
  {
    StringBuilder result = new StringBuilder();
    boolean indexAlreadyAdded = false;
    // 7 is to remove "format{" and last character is '}'
    String format = lid.substring(7, lid.length() - 1);
    String[] formatParts = format.split(",");
    for (int i = 0; i < formatParts.length; i++)
    {
      String nextPart = formatParts[i];
      if ("oid".equals(nextPart))
      {
        result.append(MOIDUtil.getBaseOid(moid)).append(":");
      }
      else
      {
        // -1 marks a part that did not parse, so a literal "-1" part is skipped too.
        int nextIndex = -1;
        try
        {
          nextIndex = Integer.parseInt(nextPart);
        }
        catch (NumberFormatException nfe)
        {
          // not a numeric index; ignored
        }
        if (nextIndex != -1)
        {
          String nextIndexValue = MOIDUtil.getIndexAt(moid, nextIndex);
          if (nextIndexValue != null)
          {
            // The dot is written only between indexes, never after the oid prefix, and indexes
            // that resolve to null add nothing.
            if (indexAlreadyAdded)
            {
              result.append(".");
            }
            result.append(nextIndexValue);
            indexAlreadyAdded = true;
          }
        }
      }
    }
    return result.toString();
  }

  /**
   * Returns the first child MOID for the relation, or null after logging when the list is empty,
   * null or the lookup throws.
   */
  private MOID resolveRelation(String relationData)
  {
    MOID m = null;
    try
    {
      MOID[] list = MgtUtil.getInstance().getChildren(moid, relationData);
      if (list != null && list.length > 0)
      {
        m = list[0];
      }
      else
      {
        log.error("Unable to resolve child relation!");
      }
    }
    catch (Exception e)
    {
      log.error("Unable to resolve child relation!", e);
    }
    return m;
  }

  public void setMOID(MOID moid)
  {
    this.moid = moid;
  }

  /**
   * moid is cleared first so a null path leaves no stale MOID behind; otherwise it tracks the
   * path's last element.
   */
  public void setMOIDPath(MOIDPath path)
  {
    this.path = path;
    
    setMOID(null);
    if (path != null) {
      setMOID(path.getLast());
    }
  }
}
