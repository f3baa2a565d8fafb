/*
 * Maps the type label of its parameter to one of the application context's message, error or
 * warning dialogs and always returns OK.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

public class Message extends AxxAction {

   public Message() {
      super("Message",                // id
            "Message",                // navn
            "Note.gif",               // bildenavn
            "Message dialog",    // beskrivelse
            "",         // acceleratorKey
            'M');       // mnemonic
   }


   /**
    * Shows a message, warning or error dialog with the given text.
    *
    * @param params parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam params) {
      appContext.getDesktopWindow();
      
      // params must be an OpenParam, or the cast throws ClassCastException.
      OpenParam p = (OpenParam) params;
      String type = p.type.getLabel();

      String message = p.message.value();

      // Matching is done on the label text, so type 1 gives warning and shows the warning dialog.
      if (type.equals("message")) {
         appContext.showMessageDialog(message);
      } else if (type.equals("error")) {
         appContext.showErrorDialog(message);
      } else if (type.equals("warning")) {
         appContext.showWarningDialog(message);
      } else {
         // An unknown label is only logged; the caller still gets OK.
         appContext.warn("Invalid message type specified");
      }
      
      return OK;
   }
   
   public static class OpenParam extends AxxParam {
      /**
       * The default type 0 shows a plain message dialog with empty text.
       */
      public AxxEnum type = AxxEnum.create(0, "message(0)|warning(1)|error(2)", "The type of dialog to show");
      public AxxString message = AxxString.create("", null, "The message text");
   }
}
