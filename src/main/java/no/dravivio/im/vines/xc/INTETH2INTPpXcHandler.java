/*
 * Accepts ETH to INT_PP cross-connect operations but performs none. Query, create and delete
 * return the shared empty iterator, and getAttributes returns an empty list. Only the loader is
 * passed on to AbstractBatchHandler.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;

/**
 * Handler for ETH to INT_PP cross connects. All operations return empty results.
 */
public class INTETH2INTPpXcHandler extends AbstractBatchHandler {

   private static final String CN_ETH2INT = "no.dravivio.im.vines.xc.INTETH2INTCrossConnect";

   public INTETH2INTPpXcHandler(MBeanContext context, XCLoader loader) {
      super(loader);
   }

   /**
    * Ignores select and where, so no ETH to INT_PP cross connect is ever listed.
    */
   public AxxIterator query(String[] select, IWhere where) {
      return EmptyIterator.getInstance();
   }

   @Override
   public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException {
      // Returns a new empty list rather than null, whatever the MOID.
      return new AttributeList();
   }

   @Override
   public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
      // Nothing is created, and the status feedback is not used.
      return EmptyIterator.getInstance();
   }

   @Override
   public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws IllegalArgumentException {
      // Nothing is deleted, whatever cascade is set to.
      return EmptyIterator.getInstance();
   }
}
