/*
 * Acknowledges alarms through the IAlarmOperations handler in the application context. The mode
 * parameter decides which alarms: the ids in the selected table rows (read from the column named
 * by the "index" context entry), all alarms, or a comma-separated id list. The table is repainted
 * afterwards in every mode. toArray is shared with CommentAction.
 */
package no.dravivio.client.appl.nl.cmd;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JTable;

import no.dravivio.client.appl.nl.IAlarmOperations;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

public class AckAction extends AxxAction implements NotificationListConstants
{
   private static final long serialVersionUID = -8009983413009894576L;

   /**
    * These values must match the numbers built into the mode enum description in AckParam.
    */
   private static final int MODE_SELECTED = 0;
   private static final int MODE_ALL = 1;
   private static final int MODE_LIST = 2;

   public AckAction()
   {
      super("Ack", "$NotificationList.ACK", "Ack.gif", "$NotificationList.ACK_DESCR", "control shift A",
            "$NotificationList.ACK_MNEMONIC");
   }

   public AxxResult execute(AxxParam params)
   {
      JTable table = appContext.get(JTable.class);
      IAlarmOperations handler = appContext.get(IAlarmOperations.class);
      String index = (String)appContext.get("index");
      AckParam p = (AckParam)params;
      long[] ids;
      // MODE_ALL passes null, meaning every alarm. In MODE_LIST a null idList acknowledges
      // nothing, but the repaint and the OK result still happen.
      switch(p.mode.value()) {
         case MODE_SELECTED:
            ids = TableHelper.getSelectedLongValues(index,table);
            handler.ackAlarms(ids);
            break;
         case MODE_ALL:
            handler.ackAlarms(null);
            break;
         case MODE_LIST:
            if(p.idList.value() != null) {
               ids = toArray(p.idList.value());
               handler.ackAlarms(ids);
            }
            break;
      }
      table.repaint();
      return OK;
   }

   /**
    * Splits on commas only, so "4, 5" fails on " 5"; each token is parsed as a Long, as alarm ids
    * are.
    */
   public static long[] toArray(String p)
   {
      // p should look like '4,5,6,7'
      ArrayList idl = new ArrayList();
      StringTokenizer st = new StringTokenizer(p, ","); // delimiters and no return of delimiters
      while (st.hasMoreTokens()) {
          String sval = st.nextToken();
          // A token that is not a whole number throws NumberFormatException. An empty string gives
          // an empty array.
          idl.add(new Long(sval));
      }
      long[] ids = new long[idl.size()];
      for (int i = 0; i < ids.length; i++)
      {
         ids[i] = ((Long)idl.get(i)).longValue();
      }
      return ids;
   }

   public static class AckParam extends AxxParam
   {
      public AckParam()
      {
      }

      /**
       * Builds a description such as "selected(0)|all(1)|list(2)" from the constants, with
       * selected as the default.
       */
      public AxxEnum mode =
            AxxEnum.create(MODE_SELECTED,
                           "selected("+MODE_SELECTED+")|all("+MODE_ALL+")|list("+MODE_LIST+")",
                           "Mode of ack");
      public AxxString idList =
            AxxString.create(null, null,
                           "Comma separated list of alarm ids");

   }

}
