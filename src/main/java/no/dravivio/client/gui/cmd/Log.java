/*
 * Command that writes a message to the log4j category named by source, at the level given by the
 * type label.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

import org.apache.log4j.Category;

public class Log extends AxxAction {

   public Log() {
      super("Log",               // id/cmd
            "Log",               // tittel
            "New.gif",           // ikon
            "Send a message to the log",    // tooltip
            "",                  // acceleator
            'L');                // mnemonic
   }


   /**
    *
    * @param params parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam params) {
      OpenParam p = (OpenParam) params;
      // The label, not the number, picks the level; a label other than the four compared below
      // logs nothing.
      String type = p.type.getLabel();

      String source = p.source.value();
      String message = p.message.value();

      // Only a null message is skipped; the empty default is still logged.
      if (message != null) {
         // The default source Log gives a category named Log.
         Category log = Category.getInstance(source);

         if ("info".equals(type)) {
            log.info(message);
         } else if ("error".equals(type)) {
            log.error(message);
         } else if ("warning".equals(type)) {
            log.warn(message);
         } else if ("debug".equals(type)) {
            log.debug(message);
         }

         // A logged message returns null, while a skipped one returns OK.
         return null;
      }
      else {
         return OK;
      }
   }

   public static class OpenParam extends AxxParam {
      /**
       * The default type 0 is debug.
       */
      public AxxEnum type = AxxEnum.create(0, "debug(0)|info(1)|warning(2)|error(3)", "The type of log");
      public AxxString source = AxxString.create("Log", null, "The source for the log entry");
      public AxxString message = AxxString.create("", null, "The message to put into the log");
   }

}
