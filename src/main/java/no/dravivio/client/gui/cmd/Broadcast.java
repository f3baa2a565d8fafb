/*
 * Runs one command in several applications by sending appId.command through CommandManager, with
 * no parameters, for each target. The apps value picks the targets: null or ALL means every key in
 * ApplicationManager's map, ACTIVE means the focused desktop window, and anything else is read as
 * a comma-separated list of ids.
 */
package no.dravivio.client.gui.cmd;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.val.AxxString;

public class Broadcast extends AxxAction {

   public Broadcast() {
      super("Broadcast",                // id
            "Broadcast",                // navn
            "Synchronize.gif",          // bildenavn
            "Broadcast action to all applications",  // beskrivelse
            "control alt B",            // acceleratorKey
            'B');                       // mnemonic
   }


   /**
    *
    * @param params parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam params) {
      AxxResult result = null;

      if (params != null) {
         // Because of the cast, params must be an OpenParam; any other subclass throws
         // ClassCastException.
         String cmd      = ((OpenParam) params).command.value();

         if (cmd != null) {
            ApplicationManager am = ApplicationManager.getInstance();

            // Let's look for the scope parameter
            String appList = ((OpenParam) params).apps.value();
            if (appList == null || "ALL".equals(appList)) {
               // Send to all applications
               Map apps = am.getApplications();
         
               // Only the keys are walked, so each registered application id gets the command
               // once.
               Iterator i = apps.keySet().iterator();
               
               while (i.hasNext()) {
                  String appId = (String) i.next();

                  // For example, id Mail and command Refresh give Mail.Refresh.
                  String action = appId + "." + cmd;
         
                  CommandManager.getInstance().execute(action, null);
               }
            } else if ("ACTIVE".equals(appList)) {
               // Check which window has focuse and look for application
               Desktop d = Desktop.getInstance();
               if (d != null) {
                  // With no desktop or no focused window nothing is sent and no error is returned.
                  DesktopWindow dw = d.getAppFocus();
                  if (dw != null) {
                     String appId = dw.getId();
                     String action = appId + "." + cmd;
                     CommandManager.getInstance().execute(action, null);
                  }
               }
            } else if (appList != null) {
               // Assume applications are delimited by comma
               StringTokenizer st = new StringTokenizer(appList, ",");
               // Tokens are not trimmed, so apps set to "A, B" targets A and " B". The default
               // empty apps value yields no tokens, so nothing is sent.
               while (st.hasMoreTokens()) {
                  String appId = st.nextToken();
                  String action = appId + "." + cmd;
                  CommandManager.getInstance().execute(action, null);
               }
            }
         } else {
            // Only a null command is reported; otherwise result stays null, even when no
            // application was reached.
            result = AxxResult.error("Missing 'command' parameter!");
         }
      }

      return result;
   }

   public static class OpenParam extends AxxParam {
      /**
       * Both fields default to empty strings rather than null.
       */
      public AxxString command = AxxString.create("", null, "The command to broadcast");
      public AxxString apps = AxxString.create("", null, "The applications to broadcast to");
   
   }

}
