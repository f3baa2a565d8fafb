/*
 * Action that stores one value in the shared Env instance, taking the key and value from an
 * EnvParam; a missing or empty key is refused with a warning and ERROR before anything is written.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.Env;
import no.dravivio.common.val.AxxString;

/**
 * Sets a value of the program environment.
 */
public class SetEnv extends AxxAction {

   public SetEnv() {
      super("SetEnv",                     // id
            "Set environment",            // name
            "Sets an environment value"); // description
   }


   public AxxResult execute(AxxParam params) {
      // The cast throws ClassCastException unless the caller passes an EnvParam.
      EnvParam p = (EnvParam) params;
      String key = p.key.value();
      if (key == null || key.length() == 0) {
         appContext.warn("No environment key specified");
         return ERROR;
      }
      // The value is passed on unchecked; only the key is validated.
      Env.getInstance().set(key, p.value.value());
      return OK;
   }

   public static class EnvParam extends AxxParam {
      public AxxString key = AxxString.create("", null, "The environment key, with dots for nested entries");
      public AxxString value = AxxString.create("", null, "The value to set");
   }
}
