/*
 * Creates, updates, deletes and queries ring-to-ring cross connects, each joining four termination
 * points A1, A2, B1 and B2. batchCreate validates the parameter lists, structures every
 * termination point, queues one fabric invocation per cross connect with two SNCP attribute sets,
 * and runs the whole batch at once. If that fails, or any queued operation reports an error, the
 * structuring is rolled back. batchSet queues attribute changes with one save point per object and
 * reads back the fixed XC_ATTS for each. getAttributes, which both methods use for their results,
 * reads XC_ATTS and passes them through transformers chosen by the layer of A1End.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;

public class DADXcHandler extends AbstractBatchHandler {

    /**
     * Operation names sent to the fabric: the create name by batchCreate, and the delete name
     * through defaultBatchDelete.
     */
    private static final String CREATEDOUBLEADDDROPXC = "createRingToRingXC";
    private static final String DELETEDOUBLEADDDROPXC = "deleteRingToRingXC";

    /**
     * Fixed attribute names that getAttributes reads whatever names the caller passes, and that
     * batchSet returns for each updated object.
     */
    private static final String[] XC_ATTS = { "Id", "Description",
            "A1End", "A2End", "B1End", "B2End" };


    public DADXcHandler(MBeanContext context, XCLoader loader) {
        super(loader);
        addSupportedClass("no.dravivio.im.vines.sdh.RingToRingXC");
        this.setSelectInfoFromMBean("no.dravivio.im.vines.xc.DADCrossConnect", context);
    }

    /**
     * Checks membership before adding, so the set grows only with distinct points; equality comes
     * from the point's equals and hashCode, and i is the 1-based cross connect number used in the
     * message.
     */
    private void verifyDuplicateTp(Set tpSet, SPDCBKLM tp, int i) {
        if (tpSet.contains(tp)) {
            String msg = "All termination points must be distinct."+
            "Termination point "+tp.toString()+" is a duplicate in cross connect number "+i;
            throw new ValidationException(msg);
        }
        tpSet.add(tp);
    }

    /**
     * For each list a fresh set takes A unchecked, then A2, B and B2 are each checked against the
     * earlier ones, so if B equals A in parameters[1] the message names cross connect 2. The
     * duplicate checks run before the emptiness checks.
     */
    protected void validateCreateParams(AttributeList[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            AttributeList p = parameters[i];

            Set set = new HashSet();

            SPDCBKLM a1 = (SPDCBKLM) p.getValue("A");
            set.add(a1);
            SPDCBKLM a2 = (SPDCBKLM) p.getValue("A2");
            verifyDuplicateTp(set, a2, i + 1);

            SPDCBKLM b1 = (SPDCBKLM) p.getValue("B");
            verifyDuplicateTp(set, b1, i + 1);

            SPDCBKLM b2 = (SPDCBKLM) p.getValue("B2");
            verifyDuplicateTp(set, b2, i + 1);

            // The all-empty case is tested first, so a wholly empty entry gets this general
            // message rather than the A1 one.
            if (a1.isEmpty() && a2.isEmpty() && b1.isEmpty() &&
               b2.isEmpty()) {
                throw new ValidationException("No termination points"+
                                              " are set");
            }
            if (a1.isEmpty()) {
                String msg =
                    "Termination point A1 is not set"+
                    " in cross connect";
                throw new ValidationException(msg);
            }

            if (a2.isEmpty()) {
                String msg =
                    "Termination point A2 is not set"+
                    " in cross connect";
                throw new ValidationException(msg);
            }

            if (b1.isEmpty()) {
                String msg =
                    "Termination point B1 is not set"+
                  " in cross connect";
                throw new ValidationException(msg);
            }
            
            if (b2.isEmpty()) {
                String msg =
                    "Termination point B2 is not set"+
                  " in cross connect";
                throw new ValidationException(msg);
            }

        }

    }

    /**
     * Object id is "150:" followed by the index part of A's MOID, a dot, and the index part of B's
     * MOID; for index parts x and y it is "150:x.y".
     */
    private MOID createXCMOID(SPDCBKLM spdA, SPDCBKLM spdB,
                              RID rid) {
        StringBuffer oid = new StringBuffer();
        oid.append("150");
        oid.append(":");

        oid.append(MOIDUtil.getIndexPart(spdA.
            getMOID()));
        oid.append(".");
        oid.append(MOIDUtil.getIndexPart(spdB.
            getMOID()));
        return new MOID("no.dravivio.im.vines.sdh.RingToRingXC",
                        oid.toString(), rid);
    }


    public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb) throws MBeanException,
            IllegalArgumentException {
    	
        validateCreateParams(parameters);
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        Batch batch = new Batch();
        // Empty start value keeps tps assigned for the rollback calls below.
        SPDCBKLM[] tps = new SPDCBKLM[0];
        MOIDList xcMoidList = new MOIDList();
        // Set only after structure returns, so the catch block rolls back only points that were
        // actually structured.
        boolean structured = false;
        try {
            String[] tpFields = { "A", "A2", "B", "B2" };
            // Gathers the points of all parameter lists under the four create field names.
            tps = getTpList(parameters, tpFields);
            structure(resource, tps, fb);
            structured = true;
            for (int i = 0; i < parameters.length; i++) {
                AttributeList atts = parameters[i];
                //fetch physical tps
                SPDCBKLM[] physTps = getPhysicalTps(resource, atts,
                    tpFields);
                //Create xc
                MOID xcMoid = createXCMOID(physTps[0], physTps[2],resource.getRID());
                MoAttributeList xcAtts =
                    new MoAttributeList(xcMoid);
                xcAtts.add("RingToRingXCType", new Integer(1));
                xcAtts.add("Description",
                           atts.getValue("Description"));
                xcAtts.add("Snc", "");
                // Layer comes from the first point of the first parameter list and is used for
                // every cross connect in the batch.
                int layer = XcUtil.getLayer(tps[0].getMOID().getClassname());
                xcAtts.add("Layer", new Integer(layer));
                xcAtts.add("A1End", physTps[0].getMOID());
                xcAtts.add("A2End", physTps[1].getMOID());
                xcAtts.add("B1End", physTps[2].getMOID());
                xcAtts.add("B2End", physTps[3].getMOID());
                // Both SNCP lists share this MOID with a null object id.
                MOID sncpMoid = new MOID("no.dravivio.im.vines.sdh.SNCP",null,resource.getRID());
                MoAttributeList sncpAttsA =new MoAttributeList(sncpMoid);
                MoAttributeList sncpAttsB =new MoAttributeList(sncpMoid);
                XcUtil.fillDefaultAtts(sncpAttsA);
                XcUtil.fillDefaultAtts(sncpAttsB);
                // Each SNCP protects the opposite side's first end: the A one protects B1, the B
                // one protects A1.
                sncpAttsA.set("ProtectedTP", physTps[2].getMOID());
                sncpAttsB.set("ProtectedTP",physTps[0].getMOID());
                AttributeList params = new AttributeList();
                params.add("XC", xcAtts); 
                params.add("SNCPA",sncpAttsA);
                params.add("SNCPB",sncpAttsB);


                // One invoke per cross connect, so batch operations and xcMoidList entries line up
                // by index.
                batch.invoke(XCFabric.XCFABRIC,
                             CREATEDOUBLEADDDROPXC, params.toArray(),null);

                xcMoidList.add(xcMoid);
            }
            // The queued operations run only here, after structuring.
            resource.executeBatch(batch);
        }
        catch (Exception e) {
            String msg =
                "Unexpected error while preparing or executing cross connect operations";
            ApplicationException e2 =
                new ApplicationException(msg + ":" + e.getMessage());
            if (structured) {
                try {
                    rollBack(tps, fb);
                }
                catch (Exception e3) {
                    XCFabric.logger.
                        error("Could not unstructure termination points after creation of cross connects",
                              e3);
                }
            }
            return this.getErrorIterator(e2, msg);
        }

        // xcNum pairs each BatchOp with its MOID; it advances only on success, which is enough
        // because the first error returns.
        List result = new ArrayList();
        int xcNum = 0;
        Iterator batchIt = batch.iterator();
        while (batchIt.hasNext()) {
            BatchOp op = (BatchOp) batchIt.next();
            MOID xcMoid = xcMoidList.getMOID(xcNum);
            // On the first failed operation all points are rolled back, and the results so far
            // plus that exception are returned; later operations are not examined.
            if (op.hasErrors()) {
                String msg =
                    "Could not create cross connection ( " +
                    xcMoid.getObjectId().toString() + " )";
                fb.setStatusText(msg);
                try {
                   rollBack(tps,fb);
                }
                catch (Exception e) {
                XCFabric.logger.
                    error("Could not unstructure termination points after creation of cross connects",
                          e);
                }
                result.add(op.getException());
                return new BatchResultIterator(
                    result.iterator(),
                    this.getPreferredBatchSize());
            }
            else
            {
                // Reads the select-info attributes through the overridden getAttributes, so the
                // result holds the transformed XC_ATTS values.
                this.ensureCreated(xcMoid);
                MBeanAttributeInfo[] attInfos = this.getSelectInfo();
                String[] attNames = this.getAttributeNames(attInfos);
                AttributeList createdAttList = this.getAttributes(xcMoid,attNames);
                MoAttributeList moList = new MoAttributeList(xcMoid,createdAttList);
                result.add(moList);
                xcNum++;
            }
        }
        return new BatchResultIterator(result.iterator(),
                                       this.getPreferredBatchSize());
    }

    

    /**
     * Each object gets a setAttributes call followed by a save point whose context is its MOID, so
     * errors can be traced to one object.
     */
    public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
       Batch batch = new Batch();
       XmlRpcResource resource = (XmlRpcResource) this.getContext().getResource();
       try
       {
        for (int i = 0; i < moAtts.length; i++) {
            MoAttributeList moList = moAtts[i];
            MOID xcMoid = moList.getMOID();
            AttributeList atts = moList.getAttributeList();
            batch.setAttributes(xcMoid, atts);
            batch.addSavePoint(xcMoid);
        }
          resource.executeBatch(batch);
        } catch(Exception e)
        {
              String msg = "Unexpected error while preparing or executing cross connect operations";
              ApplicationException e2 = new ApplicationException(msg+":"+e.getMessage());
              return this.getErrorIterator(e2,msg);
        }
        
        List result = new ArrayList();
        // The first save point with an error ends the loop with an error iterator carrying that
        // operation's exception.
        Iterator batchIt = batch.savePointIterator();
        while(batchIt.hasNext())
        {
            Batch.SavePoint sp = (Batch.SavePoint) batchIt.next();
            MOID moid = (MOID)sp.getContext();
            if(sp.hasErrors())
            {
              BatchOp op = sp.getFirstBatchOpWithError();
              result.add(op.getException());
              String msg = "Could not set attributes on cross connect : "+moid.getObjectId().toString();
              return this.getErrorIterator(op.getException(),msg);
            }
            else
            {
                AttributeList attList = this.getAttributes(moid,XC_ATTS);
                MoAttributeList moResList = new MoAttributeList(moid,attList);
                result.add(moResList);
            }
        }
        
        return new BatchResultIterator(result.iterator(), this.getPreferredBatchSize());
        
    }

    /**
     * Uses the stored end attribute names, which differ from the create parameter names.
     */
    public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws MBeanException,
            IllegalArgumentException {
        String[] tpFields = { "A1End", "A2End", "B1End", "B2End" };
        return defaultBatchDelete(victims, tpFields,
                                  DELETEDOUBLEADDDROPXC, fb, Boolean.TRUE);
    }

    /**
     * Delegates straight to the loader.
     */
    public AxxIterator query(String[] select, IWhere where)  {

        return getLoader().query(select,where);

    }
    
    
    public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException {
        // The requested names are not used; XC_ATTS is always read.
        AttributeList list =  super.getAttributes(moid, XC_ATTS);
        // The layer of A1End decides which transformers apply.
        int layer = XcUtil.getLayer((MOID)list.getValue("A1End"));
        Transformer trans = null;
        // For layers 1 and 2 the termination points are first mapped by TpMapperTransformer, then
        // passed to DADTransformer; chainedTransformer applies them in that order.
        if (layer == 1 || layer == 2)
        {
        	 Transformer t1 = new DADXcLoader.TpMapperTransformer(getContext());
             Transformer t2 = new DADXcLoader.DADTransformer(getContext());
             trans = TransformerUtils.chainedTransformer(t1, t2);
        	
        }
        else
        	trans = new DADXcLoader.DADTransformer(getContext());
        list = (AttributeList) trans.transform(list);
        // The status closure runs on the transformed list, and that same list is returned.
        DADXcLoader.SncpStatusClosure l = new DADXcLoader.SncpStatusClosure(getContext());
        l.execute(list);
        return list;
    }

}
