/*
 * Reports BasicXC as the cross-connect class and 1 as the type. The constructor only hands the
 * context to AbstractXcLoader.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.mgt.MBeanContext;

/**
 * Loader for SDH to INT_PP cross connects.
 */
public class INTSDH2INTPpXcLoader extends AbstractXcLoader {

   public INTSDH2INTPpXcLoader(MBeanContext context) {
      super(context);
   }

   @Override
   public String getXCClass() {
      return "no.dravivio.im.vines.sdh.BasicXC";
   }

   @Override
   public int getXCType() {
      return 1;
   }
}
