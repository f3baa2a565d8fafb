/*
 * Starts an external program that is either named directly by fileName or looked up by id in the
 * ExternalApplications configuration, which is loaded on first use and kept in the instance.
 * Parameters are appended to the command line. With dir set, the command runs in that directory;
 * otherwise context variables are resolved, and outside Windows only the help, alarmhelp,
 * releasenotes and companyweb ids launch a PDF reader or a browser found with which. A recorded
 * error or exception is logged, shown in an error dialog and returned as an error result;
 * otherwise the result is OK.
 */
package no.dravivio.client.gui.cmd;

import java.io.File;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.DefaultContextStore;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.val.AxxString;

public class Execute extends AxxAction {

   private static String configFile = "ExternalApplications.xml";

   /**
    * Both paths are fixed when the class loads, so later changes to Client.configRoot or
    * Client.startupId are not seen.
    */
   private static String startupConfigFile = Client.configRoot + Client.startupId + "/" + configFile;
   private static String rootConfigFile = Client.configRoot + configFile;

   /**
    * Stays null until an id-based call finds a configuration; if none is found, the lookup runs
    * again on the next call.
    */
   private Env config;
   
   /**
    * This is the probe order: the first name that which finds on the PATH is used.
    */
   private static String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
   private static String pdfreader = "acroread";
   

   public Execute() {
      super("Execute",                           // id/cmd
            "Execute",                           // tittel
            "Note.gif",                          // ikon
            "Execute an external application",    // tooltip
            "",                                  // acceleator
            'X');                                // mnemonic
   }


   /**
    * Executes an external application
    *
    * @param params parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam params) {
      Exception exception = null;

      Process process = null;

      String errorString = null;
      
      
      // Other parameter types start nothing and fall through to OK.
      if (params != null && params instanceof ExecuteParam) {
         ExecuteParam p = (ExecuteParam) params;
         String fileName = p.fileName.value();
         String id = p.id.value();
         String dir = p.dir.value();
         String pStr = p.params.value();

         if (id != null) {
            if (config == null) {
               // Lookup order is the user's configuration, then the startup-specific file, then
               // the root file.
               config = UserMgtUtil.getInstance().getUserConfig(configFile, null);
               if (config == null) {
                  File f = new File(startupConfigFile);
                  if (f.exists()) {
                     config = new Env(startupConfigFile, false);
                  } else {
                     f = new File(rootConfigFile);
                     if (f.exists()) {
                        config = new Env(rootConfigFile, false);
                     }
                  }
               }
               if (config == null) {
                  errorString = "Unable to run application.\nConfiguration for external applications was not found.";
               }
            }
            if (config != null) {        
               // For id help this reads ExternalApplications.help.file and, when set,
               // ExternalApplications.help.params, which then replaces the caller's params.
               Env cf = config.getEnv("ExternalApplications." + id);
               if (cf != null) {
                  fileName = cf.getString("file");
                  String pa = cf.getString("params");
                  if (pa != null) {
                     pStr = pa;
                  }
               } else {
                  errorString = "Unknown external application id: " + id;
               }
            }
         } else {
            // Without an id, the file name doubles as the id used in error messages and in the
            // platform checks below.
            id = fileName;
         }
         String[] pArr = null;
         if (pStr != null) {
            pArr = new String[1];
            pArr[0] = pStr;
            // For example, file viewer and params a.pdf give the command line viewer a.pdf, which
            // Runtime.exec(String) splits on whitespace.
            fileName = fileName + " " + pStr;
         }
         if (fileName != null) {
            if (dir != null) {
               File directory = new File(dir);
               if (directory.exists()) {
                  // Using command line
                  try {
                     // A null environment makes the child inherit this process's environment;
                     // context variables are not resolved on this branch.
                     process = Runtime.getRuntime().exec(fileName, null, new File(dir));
                  }
                  catch (Exception ex) {
                     exception = ex;
                  }
               } else {
                  errorString = "Directory does not exist: " + dir;
               }
            }
            else {

               // Resolve any global variables form context
               ContextStore context = new DefaultContextStore();
               fileName = CommandManager.resolveContext(fileName, context);
               appContext.debug("Executing: " + fileName);
               String osName = System.getProperty("os.name", "");
               if (osName.startsWith("Windows")) {
                  // Create process using exec
                  try {
                     process = Runtime.getRuntime().exec(fileName);
                  } catch (Exception ex) {
                     exception = ex;
                  }
               } else {
                  // Strip the Windows URL handler prefix to get the link itself
                  String link = fileName.length() > "rundll32 url.dll,FileProtocolHandler".length()
                        ? fileName.substring("rundll32 url.dll,FileProtocolHandler".length() + 1, fileName.length())
                        : fileName;

                  // link is what follows the URL handler prefix and its space, so rundll32
                  // url.dll,FileProtocolHandler docs\help.pdf gives docs\help.pdf; only these
                  // three ids open it in a PDF reader.
                  if (id.equals("help") || id.equals("alarmhelp") || id.equals("releasenotes")) {
                     // For the time being we assume that the path is available
                     String pdfreader = "acroread";
                     String executeReader = null;
                     try {
                        // which exits with status 0 when the program is on the PATH.
                        if (Runtime.getRuntime().exec(new String[]{"which", pdfreader}).waitFor() == 0) {
                           executeReader = pdfreader;
                        }
                     } catch (Exception ex) {
                        exception = ex;
                     }
                     if (executeReader == null) {
                        errorString = "Could not find pdf reader";
                     } else {
                        try {
                           // Backslashes become forward slashes, so docs\help.pdf becomes
                           // docs/help.pdf; passing an array keeps a link that contains spaces as
                           // one argument.
                           String newlink = link.replace("\\", "/");
                           process = Runtime.getRuntime().exec(new String[]{executeReader, newlink});
                        } catch (Exception ex) {
                           errorString = executeReader + link;
                           exception = ex;
                        }
                     }                     
                  }

                  if (id.equals("companyweb")) {
                     String browser = null;
                     
                     // Stops at the first browser found; a probe that throws is recorded and the
                     // loop moves on.
                     for (int count = 0; count < browsers.length && browser == null; count++) {
                        try {
                           if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0) {
                              browser = browsers[count];
                           }
                        } catch (Exception ex) {
                           exception = ex;
                        }
                     }
                     
                     if (browser == null) {
                        errorString = "Could not find web browser";
                     } else {
                        try {
                           process = Runtime.getRuntime().exec(new String[]{browser, link});
                        } catch (Exception ex) {
                           exception = ex;
                        }
                     }                          
                  }
               }
            }
         	// Any path that started no process, including other ids outside Windows, replaces an
         	// earlier message with this generic one.
         	if (process == null) {               
               errorString = "Unable to run external application\n" + id;
            }
         }
      }

      // An exception is logged together with the message, while the dialog and the returned error
      // carry only the message.
      if ((errorString != null) || (exception != null)) {
         if (exception != null) {
            appContext.error(errorString, exception);
         } else {
            appContext.error(errorString);
         }
         appContext.showErrorDialog(errorString);
         
         return AxxResult.error(errorString);
      }      
      
      return OK;
   }

   public static class ExecuteParam extends AxxParam {
      /**
       * All defaults are null, so an unset value counts as absent.
       */
      public AxxString fileName = AxxString.create(null, null, "File to execute");
      public AxxString id = AxxString.create(null, null, "Id from ExternalApplications to execute");
      public AxxString dir = AxxString.create(null, null, "Root directory to use");
      public AxxString params = AxxString.create(null, null, "Parameters to pass to executable");
   }

}
