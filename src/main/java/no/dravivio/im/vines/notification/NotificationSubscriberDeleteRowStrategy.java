package no.dravivio.im.vines.notification;

import java.util.ArrayList;
import java.util.HashMap;

import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.axxrpc.batch.XmlBatchOp;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.mgt.MOID;

/**
 * Special strategy to parse the response from the NotificationSubscriber table delete operation.
 * Clears the table-full TMN alarm for each deleted row.
 */
public class NotificationSubscriberDeleteRowStrategy extends DefaultDeleteRowStrategy {

    @Override
    protected void postProcessBatch (ArrayList<Object> holder, HashMap<String, MOID> rowMap, XmlBatch xmlBatch) {

      // Every operation in the batch counts as a deleted row, whether or not it succeeded, so each
      // one clears the table-full alarm.
      for (int i = 0; i < xmlBatch.size(); i++) {
        XmlBatchOp deleteOp = xmlBatch.getBatchList().get(i);

        // A row missing from rowMap gives a null MOID, and updateAlarmState then fails on
        // moid.getResourceId().
        MOID row = rowMap.get(deleteOp.getOid());
        NotificationSubscriberTmnAlarmGenerator.updateAlarmState(null, row);
      }

      super.postProcessBatch (holder, rowMap, xmlBatch);
    }
}
