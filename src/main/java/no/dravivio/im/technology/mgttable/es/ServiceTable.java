/*
 * Builds an ethernet service overview for one source resource. It loads each row of the
 * EthernetServiceView table under the resource's ethernet services handler. For every child of
 * each service, it collects the child's attributes, adds a UNI label and one attribute per layer-2
 * control protocol entry, and nests that list inside the service row. The finished rows get user
 * labels, are turned into name/value pairs and are returned as an iterator. Any exception along
 * the way is rethrown wrapped in an ApplicationException.
 */
package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.mgttable.BatchTable;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.apache.commons.collections.CollectionUtils;

public class ServiceTable extends EtherTable {

    public ServiceTable(String tableName) {
        super(tableName);
    }

    public AxxIterator loadData(MOID source) {
        List result = new ArrayList();
        try {
            MOID etherHandler = getEthernetServicesHandler(source.getResourceId());
            // Only these columns are read from the view. The MOID carried by each returned row is
            // what the child lookup below starts from.
            final String[] etherCols = new String[]{"Id", "EvcName", "ServiceDescription", "ServiceType", "Type", "CeVlanIdPreservation", "CeVlanCosPreservation"};
            List etherServiceList = loadTable(etherHandler, "EthernetServiceView", etherCols);

            for (Iterator it = etherServiceList.iterator(); it.hasNext();) {
                MoAttributeList etherAtts = (MoAttributeList) it.next();
                MOID etherServ = etherAtts.getMOID();

                MOIDList fcps = getAllChildren(etherServ);
                List fcpAttList = getAllAttributes(fcps, 0);
                CollectionUtils.transform(fcpAttList, new BatchTable.UserLabelTransformer());
                final String attName = "UNI";

                for (Iterator iter = fcpAttList.iterator(); iter.hasNext();) {
                    MoAttributeList fcpMoAtts = (MoAttributeList) iter.next();
                    // The counter-clearing action is dropped from each child row before any
                    // attributes are added to it.
                    fcpMoAtts.removeAttribute("Clear PM Counters");

                    MOID fcp = fcpMoAtts.getMOID();
                    String sp = MOIDUtil.getIndexPart(fcp, 1, 2);
                    // The UNI attribute is inserted at position 2 rather than appended. Its value
                    // is "UNI:" followed by the index part of the child's MOID.
                    fcpMoAtts.add(2, new Attribute(attName, attName + ":" + sp));
                    TableRef tblRef = (TableRef) getManagementServer().getAttribute(fcp, "Layer2ControlProtocolEVC");
                    List tblList = loadTable(tblRef);
                    // Each Layer2ControlProtocolEVC entry becomes one attribute appended to the
                    // child row. It is named by the Protocol enum's label and carries the
                    // Disposition value.
                    for (Iterator tblIt = tblList.iterator(); tblIt.hasNext();) {
                        MoAttributeList l2CpAtts = (MoAttributeList) tblIt.next();
                        Attribute prot = l2CpAtts.getAttribute("Protocol");
                        Attribute disp = l2CpAtts.getAttribute("Disposition");
                        String name = ((AxxEnum) prot.getValue()).getLabel();
                        Attribute l2cpAtt = new Attribute(name, disp.getValue());
                        fcpMoAtts.add(l2cpAtt);
                    }

                    // Every child list is added under the same name "FcpId", so a service with
                    // three children carries three FcpId entries.
                    etherAtts.add("FcpId", fcpMoAtts);
                }
                result.add(etherAtts);
            }
            // Service rows get user labels only now, after their child lists are nested in them.
            CollectionUtils.transform(result, new BatchTable.UserLabelTransformer());

            result = transformResultToNameValuePair(result, true);
        } catch (Exception e) {
            throw new ApplicationException("Error loading ethernet service overview", e);
        }
        return new AxxIteratorWrapper(result.iterator());
    }
}
