/*
 * Table strategy whose rows combine the RstpCep and RstpPep objects under a parent index into one
 * list of RstpXep rows. The row iterator chains one iterator per class, both filtered by the
 * parent index. It wraps the chain so that each row is transformed as it is read. The transform
 * gives the row a new RstpXep MOID whose object id starts with the short class name of the
 * selected port. It also registers an RstpXep MBean for that row in the container DB.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Transformer;

public class RstpXepTableStrategy extends ComplexTableStrategy {
	private static Logger log = Logger.getLogger();
	private static final String RESULT_CLASS = "no.dravivio.im.vines.bridge.RstpXep";

	protected AxxMBTable.RowProvider getRowProvider(String rowclass, String oidPrefix, String classId,
			String parentIndex, String filter) {
		return new RstpXepRowProvider(parentIndex, filter);
	}

	public static class RstpXepRowProvider extends ComplexTableRowProvider {

		public RstpXepRowProvider(String parentIndex, String filter) {
			// The row class is fixed to RstpXep; null is passed for the other two values.
			super(RESULT_CLASS, null, null, parentIndex, filter);
		}

		public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
			ChainedAxxIterator chain = new ChainedAxxIterator();
			ManagedResourceWhere where = new ManagedResourceWhere();
			where.setIndexFilter(parentIndex);
			// CEP rows are returned first, then PEP rows.
			chain.add(mr.getIterator("no.dravivio.im.vines.bridge.RstpCep", null, where,
					null));
			chain.add(mr.getIterator("no.dravivio.im.vines.bridge.RstpPep", null, where,
					null));
			return new AxxIteratorWrapper(chain,
					new RstpXepTransformer(mr, parentIndex));
		}

		public class RstpXepTransformer implements Transformer {
			private ManagedResource res;
			private MBeanInfo info;
			private String oid_prefix;

			/**
			 * Resolves the parent index through the ETHERNET_L2_PORT_LIST enum to a port MOID and
			 * keeps its class name after the last dot. For example,
			 * "no.dravivio.im.vines.ethernet.WANXPort" gives "WANXPort".
			 */
			public RstpXepTransformer(ManagedResource res, String idx) {
				this.res = res;
				// The RstpXep MBean info is looked up once per transformer and reused for every
				// row.
				info = this.res.getMBeanContainer().getMBeanInfo(
						new MOID(RESULT_CLASS, null, null));
				AxxMOIDEnum portEnum = new AxxMOIDEnum("ETHERNET_L2_PORT_LIST",
						new ContId(res.getRID().getId()));
				portEnum.setValue(idx);
				MOID selected_port = (MOID) portEnum.getLabel();
				String selected_cn = selected_port.getClassname();
				oid_prefix = selected_cn.substring(selected_cn.lastIndexOf(".") + 1);
			}

			public Object transform(Object item) {
				MoAttributeList org = (MoAttributeList) item;
				// The prefix is joined to the row's object id with no separator, for example
				// "WANXPort" and "3.5" give "WANXPort3.5".
				MoAttributeList list = new MoAttributeList(new MOID(RESULT_CLASS,
						oid_prefix + org.getObjectId(), org.getResourceId()), org
						.getAttributeList());
				createInstance(list);
				return list;
			}

			private void createInstance(MoAttributeList list) {
				try {
					try {
						// Any earlier instance with this MOID is removed first so the create below
						// does not clash. On a first read none exists, so
						// InstanceNotFoundException is expected.
						res.getContainerDB().delete(list.getMOID());
					} catch (InstanceNotFoundException ex) {
						// Ignore
					}
					Object[] params = { info, list };
					// These parameters select RstpXep's two-argument constructor, which keeps the
					// row as orig_data.
					Class[] sigs = { MBeanInfo.class, list.getClass() };
					res.getContainerDB().create(list.getMOID(), params, sigs);
				} catch (Exception ex) {
					// A failed registration is only logged; the transformed row is still returned.
					log.error("Unable to create new unicast search result entry", ex);
				}
			}
		}
	}
}
