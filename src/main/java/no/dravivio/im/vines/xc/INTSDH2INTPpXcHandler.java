/*
 * Accepts SDH to INT_PP cross-connect operations but returns empty results. Query, create and
 * delete return the shared empty iterator, structure defers to AbstractBatchHandler, and the
 * static structuring step yields an empty Batch. getAttributes is inherited. Only the loader is
 * passed to the superclass.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.SystemException;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;

/**
 * Handler for SDH to INT_PP cross connects. Create, delete and query return empty results.
 */
public class INTSDH2INTPpXcHandler extends AbstractBatchHandler {
   private static Logger log = Logger.getLogger();

   private static final String CN_SDH2INT = "no.dravivio.im.vines.xc.INTSDH2INTCrossConnect";

   public INTSDH2INTPpXcHandler(MBeanContext context, XCLoader loader) {
      super(loader);
   }

   /**
    * Ignores select and where, so no SDH to INT_PP cross connect is ever listed.
    */
   public AxxIterator query(String[] select, IWhere where) {
      return EmptyIterator.getInstance();
   }

   @Override
   public AxxIterator batchCreate(AttributeList[] mbeans, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
      // No cross connects are created, and the feedback is not used.
      return EmptyIterator.getInstance();
   }

   @Override
   public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
      // No cross connects are deleted, whatever cascade is set to.
      return EmptyIterator.getInstance();
   }

   /**
    * Overrides without changing behaviour. All of the work is done by
    * AbstractBatchHandler.structure with the same arguments.
    */
   @Override
   protected void structure(ManagedResource resource, SPDCBKLM[] terminations, IStatusFeedback fb) throws SystemException {
      super.structure(resource, terminations, fb); 
   }

   /**
    * Ignores its arguments and returns a new Batch with no operations, so running it changes
    * nothing. It never throws the declared XCStructureException.
    */
   static Batch getStructuringOperations(ManagedResource resource, SPDCBKLM[] terminations, IStatusFeedback fb) throws XCStructureException {
      return new Batch();
   }

}
