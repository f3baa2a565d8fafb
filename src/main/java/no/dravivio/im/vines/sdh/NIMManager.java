/*
 * Maps CTP managed objects to their NIM counterparts and back, lists the NIMs of one layer and
 * deletes NIMs singly or in a batch. Four static tables pair each CTP class with a NIM class and a
 * class id, in both directions. A NIM MOID is built from the NIM class, the id "cid:index" and the
 * CTP's resource id, and deletion reverses this to address the CTP. queryNIMs reads CTP rows that
 * carry only the NonIntrusiveMonitoring attribute, keeps the rows whose value a predicate accepts,
 * and turns each one into a NIM MOID through the transformer.
 */
package no.dravivio.im.vines.sdh;

import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class NIMManager extends DefaultDynamicMBean implements NIMManagerMBean {
	private static final long serialVersionUID = -3701381962612633275L;
	private static Logger log = Logger.getLogger();

	/**
	 * Layer codes passed to queryNIMs to choose which CTP class is read.
	 */
	public final static int LAYER_TU12 = 1;
	public final static int LAYER_TU3 = 2;
	public final static int LAYER_AU4 = 3;
	public final static int LAYER_AU44c = 4;
	public final static int LAYER_AU416c = 5;

	/**
	 * The two class tables are inverses, so a NIM MOID built from a CTP can be mapped back to that
	 * CTP class by deleteNIM.
	 */
	private final static HashMap<String, String> CTP_CLASS_TO_NIM_CLASS = new HashMap<String, String>();
	private final static HashMap<String, String> NIM_CLASS_TO_CTP_CLASS = new HashMap<String, String>();
	
	/**
	 * Class ids are put in front of the index part when a target MOID is built: a TU12 CTP with
	 * index part idx gives a VC12NIM whose object id is "239:" followed by idx.
	 */
	private final static HashMap<String, String> CTP_CLASS_TO_NIM_CID = new HashMap<String, String>();
	private final static HashMap<String, String> NIM_CLASS_TO_CTP_CID = new HashMap<String, String>();

	/**
	 * This empty parameter list is shared by every deleteNim invocation; it is created once in the
	 * constructor and nothing adds to it.
	 */
	private final AttributeList DEL_NIM_PRMS;

	private final static String DEL_NIM_CMD = "deleteNim";

	private final static String ATTR_NIM_USAGE = "NonIntrusiveMonitoring";
	
	/**
	 * Built in the constructor and used by queryNIMs to filter and convert the CTP rows.
	 */
	Predicate onlyManualPredicate;
	Predicate allNimsPredicate;
	Transformer ctpToNimTransformer;

	static {
		CTP_CLASS_TO_NIM_CLASS.put("no.dravivio.im.vines.sdh.AU4_4c", "no.dravivio.im.vines.sdh.VC4_4cNIM");
		CTP_CLASS_TO_NIM_CLASS.put("no.dravivio.im.vines.sdh.AU4", "no.dravivio.im.vines.sdh.VC4NIM");
		CTP_CLASS_TO_NIM_CLASS.put("no.dravivio.im.vines.sdh.TU3", "no.dravivio.im.vines.sdh.VC3NIM");
		CTP_CLASS_TO_NIM_CLASS.put("no.dravivio.im.vines.sdh.TU12", "no.dravivio.im.vines.sdh.VC12NIM");

		NIM_CLASS_TO_CTP_CLASS.put("no.dravivio.im.vines.sdh.VC4_4cNIM", "no.dravivio.im.vines.sdh.AU4_4c");
		NIM_CLASS_TO_CTP_CLASS.put("no.dravivio.im.vines.sdh.VC4NIM", "no.dravivio.im.vines.sdh.AU4");
		NIM_CLASS_TO_CTP_CLASS.put("no.dravivio.im.vines.sdh.VC3NIM", "no.dravivio.im.vines.sdh.TU3");
		NIM_CLASS_TO_CTP_CLASS.put("no.dravivio.im.vines.sdh.VC12NIM", "no.dravivio.im.vines.sdh.TU12");

		CTP_CLASS_TO_NIM_CID.put("no.dravivio.im.vines.sdh.AU4_4c", "243");
		CTP_CLASS_TO_NIM_CID.put("no.dravivio.im.vines.sdh.AU4", "245");
		CTP_CLASS_TO_NIM_CID.put("no.dravivio.im.vines.sdh.TU3", "240");
		CTP_CLASS_TO_NIM_CID.put("no.dravivio.im.vines.sdh.TU12", "239");

		NIM_CLASS_TO_CTP_CID.put("no.dravivio.im.vines.sdh.VC4_4cNIM", "19");
		NIM_CLASS_TO_CTP_CID.put("no.dravivio.im.vines.sdh.VC4NIM", "16");
		NIM_CLASS_TO_CTP_CID.put("no.dravivio.im.vines.sdh.VC3NIM", "196");
		NIM_CLASS_TO_CTP_CID.put("no.dravivio.im.vines.sdh.VC12NIM", "195");
	}

	public NIMManager(MBeanInfo beanInfo) {
		super(beanInfo);

		DEL_NIM_PRMS = new AttributeList();
		
		// Accepts a row only when its NonIntrusiveMonitoring value is the Integer 2; null input
		// gives false, and a row of another type or with a missing or non-Integer value gives
		// false and is logged.
		onlyManualPredicate = new Predicate() {
			@Override
			public boolean evaluate(Object o) {
				if (o != null) {
					if (o instanceof MoAttributeList) {
						Object nimUsage = ((MoAttributeList)o).getValue(ATTR_NIM_USAGE);
						if (nimUsage != null && nimUsage instanceof Integer) {
							switch ((Integer)nimUsage) {
							case 2:
								return true;
							default:
								return false;
							}
						}
						else
							log.error("onlyManualPredicate: Unable to get NonIntrusiveMonitoring value...");
					}
					else {
						log.error("onlyManualPredicate: Got unexpected class " + o.getClass().getName());
					}
				}
				return false;
			}
		};
		
		// Does the same checks as onlyManualPredicate but also accepts the value 4, so any other
		// code, for example 1 or 3, is dropped.
		allNimsPredicate = new Predicate() {
			@Override
			public boolean evaluate(Object o) {
				if (o != null) {
					if (o instanceof MoAttributeList) {
						Object nimUsage = ((MoAttributeList)o).getValue(ATTR_NIM_USAGE);
						if (nimUsage != null && nimUsage instanceof Integer) {
							switch ((Integer)nimUsage) {
							case 2:
							case 4:
								return true;
							default:
								return false;
							}
						}
						else
							log.error("onlyManualPredicate: Unable to get NonIntrusiveMonitoring value...");
					}
					else {
						log.error("onlyManualPredicate: Got unexpected class " + o.getClass().getName());
					}
				}
				return false;
			}
		};

		// Turns a CTP attribute row into its NIM MOID; a class with no entry in both CTP tables,
		// or input that is not an attribute list, is logged and gives MOID.NULL.
		ctpToNimTransformer = new Transformer() {
			@Override
			public Object transform(Object o) {
				if (o instanceof MoAttributeList) {
					MOID ctpMoid = ((MoAttributeList)o).getMOID();
					String nimClass = CTP_CLASS_TO_NIM_CLASS.get(ctpMoid.getClassname());
					String nimCid = CTP_CLASS_TO_NIM_CID.get(ctpMoid.getClassname());
					
					if (nimClass != null && nimCid != null) {
						String idx = MOIDUtil.getIndexPart(ctpMoid);
						return new MOID(nimClass, nimCid + ":" + idx, ctpMoid.getResourceId());						
					}
					else
						log.error("ctpToNimTransformer: Missing config for " + ctpMoid.getClassname());
				}
				else {
					log.error("ctpToNimTransformer: Got class " + o.getClass().getName());
				}
				return MOID.NULL;
			}
		};
	}
	
	/**
	 * Reverses the transformer: a VC12NIM with index part idx addresses the TU12 with id "195:"
	 * followed by idx on the same resource, and deleteNim is invoked on it at once; an unknown NIM
	 * class is only logged.
	 */
	public void deleteNIM(MOID nim) {
		String ctpClass = NIM_CLASS_TO_CTP_CLASS.get(nim.getClassname());
		String ctpCid = NIM_CLASS_TO_CTP_CID.get(nim.getClassname());
		
		if (ctpClass != null && ctpCid != null) {
			String idx = MOIDUtil.getIndexPart(nim);
			MOID ctp = new MOID(ctpClass, ctpCid + ":" + idx, nim.getResourceId());						
			resource.invoke(ctp, DEL_NIM_CMD, DEL_NIM_PRMS);
		}
		else
			log.error("deleteNIM: Missing config for " + nim.getClassname());		
	}

	/**
	 * Collects one deleteNim invocation per mappable NIM into a single batch and runs it in one
	 * call to the resource. NIMs that cannot be mapped, or whose invocation throws while being
	 * added, are logged and left out, so the rest are still sent.
	 */
	public void batchDeleteNIMs(MOIDList nims) {
		Batch batch = new Batch();

		for (Iterator<MOID> iter = nims.iterator(); iter.hasNext();) {
			MOID nim = iter.next();
			String ctpClass = NIM_CLASS_TO_CTP_CLASS.get(nim.getClassname());
			String ctpCid = NIM_CLASS_TO_CTP_CID.get(nim.getClassname());
			if (ctpClass != null && ctpCid != null) {
				try {
					String idx = MOIDUtil.getIndexPart(nim);
					MOID ctp = new MOID(ctpClass, ctpCid + ":" + idx, nim.getResourceId());						
					batch.invoke(ctp, DEL_NIM_CMD, DEL_NIM_PRMS.toArray(), null);						
				}
				catch (Exception ex) {
					log.error(ex);
				}
			}
			else
				log.error("deleteNIM: Missing config for " + nim.getClassname());		
		}
		resource.executeBatch(batch);

		// Failed operations are only logged as warnings; the method returns normally either way.
		if (batch.hasErrors()) {
			for (Iterator<BatchOp> it = batch.iterator(); it.hasNext();) {
				BatchOp op = it.next();
				if (op.hasErrors()) {
					Exception e = op.getException();
					log.warn(e.getMessage());
				}
			}
		}				
	}

	/**
	 * Each layer code selects one CTP class. For every filter string, one resource iterator is
	 * opened and wrapped with the chosen predicate. The iterators are chained in filter order, and
	 * the chain is wrapped once with the transformer so callers receive NIM MOIDs. An empty
	 * filters array gives an empty chain, and an unsupported layer code gives an empty iterator.
	 */
	public AxxIterator queryNIMs(int layer, String[] filters, boolean onlyManual) {
		String[] nimClasses = null;
		
		switch (layer) {
		case LAYER_TU12	:
			nimClasses = new String[] {"no.dravivio.im.vines.sdh.TU12"};
			break;
		case LAYER_TU3	:
			nimClasses = new String[] {"no.dravivio.im.vines.sdh.TU3"};
			break;
		case LAYER_AU4	:
			nimClasses = new String[] {"no.dravivio.im.vines.sdh.AU4"};
			break;			
		case LAYER_AU44c:
			nimClasses = new String[] {"no.dravivio.im.vines.sdh.AU4_4c"};
			break;
		default:
			// Don't do anything
		}

		if (nimClasses == null) {
			log.warn("Unsupported layer. Value='" + layer + "'");
			return EmptyIterator.getInstance();
		}
		
		ChainedAxxIterator chain = new ChainedAxxIterator();
		
		for (int nc = 0; nc < nimClasses.length; nc++) {
			for (int f = 0; f < filters.length; f++) {
				MOIDFilterWhere filter = analyzeFilters(filters[f]);
				AxxIteratorWrapper wrapper = null;
				// Only NonIntrusiveMonitoring is fetched, which is all the predicates read; the
				// transformer takes the MOID from the row itself.
				AxxIterator iter = resource.getIterator(nimClasses[nc], null, filter, new String[] {ATTR_NIM_USAGE});
				if (onlyManual)
					wrapper = new AxxIteratorWrapper(iter, onlyManualPredicate);
				else
					wrapper = new AxxIteratorWrapper(iter, allNimsPredicate);
				chain.add(wrapper);
			}			
		}
		return new AxxIteratorWrapper(chain, ctpToNimTransformer);
	}
	
	private MOIDFilterWhere analyzeFilters(String filter) {
		String filterStr = null;
		int dotPos1 = filter.indexOf('.');
		int dotPos2 = filter.indexOf('.', dotPos1+1);
		
		if (dotPos1 != -1) {
			if (dotPos2 == -1) {
				filterStr = filter.substring(0, dotPos1);
			}
			else
				filterStr = filter.substring(0, dotPos2);
		}

		if (filterStr != null)
			return new MOIDFilterWhere(filterStr);
		else
			return null;
	}
	
}
