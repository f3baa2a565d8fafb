/*
 * Inspects a NotificationSubscriber add batch before the default handling. For each failed
 * operation whose error message starts with the table-full text, it has
 * NotificationSubscriberTmnAlarmGenerator update the table-full alarm. The default post-processing
 * then runs over the whole batch.
 */
package no.dravivio.im.vines.notification;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Special strategy to parse the response from the NotificationSubscriber table add operation.
 * Raises a TMN alarm when the table is full.
 */
public class NotificationSubscriberAddRowStrategy extends DefaultAddRowStrategy {

    @Override
    protected void postProcessBatch (ArrayList<Object> holder, XmlBatch b, MOID tableMoid, ArrayList<AttributeList> attLists, String rowclass, AxxRpcMapper mapper) {

      for (int i = 0; i < b.size(); i++) {
        if (b.hasError(i)) {
          Map<String, Object> result = (Map) b.getResult(i);
          AxxRpcException ex = (AxxRpcException) result.get("ERROR");

          if (ex.getMessage().startsWith("20012:Table is full")) {
              // The generator uses this MOID for the resource id, the NE lookup and the alarm
              // aggregation. ex.getI() is passed as the code; the alarm is raised only when that
              // code equals 108 and cleared otherwise.
              MOID rowMoid = new MOID (rowclass, "test", tableMoid.getResourceId());
              NotificationSubscriberTmnAlarmGenerator.updateAlarmState(ex.getI(), rowMoid);
          }
        }
      }

      super.postProcessBatch (holder, b, tableMoid, attLists, rowclass, mapper);
    }
}
