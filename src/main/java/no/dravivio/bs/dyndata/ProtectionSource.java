/*
 * Reports a managed object's ProtectionStatus as DataChangeReports tagged PROTECTION_SOURCE to the
 * owning subscription. The service first calls init with the result of its read-permission check,
 * and poll results then arrive through handlePollResult. A denied source reports once with a null
 * value and ignores later polls.
 */
package no.dravivio.bs.dyndata;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.poll.PollListener;
import no.dravivio.mgt.poll.PollResultReport;

/**
 *
 * Supplies ProtectionStatus for DynamicData.
 *
 * @see DynamicDataService
 * @see DataChangeReport
 */
public class ProtectionSource extends DataSource implements PollListener
{
  private static final long serialVersionUID = -1743853286539226843L;
  private static final String attName = "ProtectionStatus";

  private static no.dravivio.common.Logger log = no.dravivio.common.Logger.getLogger();

  public ProtectionSource(MOID moid, String srcId)
  {
    super(moid,srcId);
  }

  public void init(int status)
  {
    setStatus(status);
    
    // An access-denied source fires at once with a null value, so the listener learns the outcome
    // without waiting for a poll.
    if (getStatus() == DataSource.ACCESS_DENIED)
    {
      
      MOID moid = getMoid();
      String subscrId = this.getSubscriptionId();
      String id = getId();
      DataChangeReport newReport = new DataChangeReport(moid,
          attName, subscrId, id, DataSource.PROTECTION_SOURCE,
          null);
        this.fireChangeReport(newReport);
    }
  }

  public void handlePollResult(PollResultReport result)
  {
    
    if (log.isDebugEnabled())
    {
        log.debug("Received pollresult for " + this.getMoid() + " Status : " +
                  this.getStatusAsStr() + " " + result.toString());
    }
    
    // Once access is denied, every later poll result is dropped.
    if(getStatus()==DataSource.ACCESS_DENIED){
      return;
    }
    
    // The report takes its MOID from the poll result and passes the polled value unchanged.
    MOID moid = result.getMoid();
    String id = getId();
    String subscrId = this.getSubscriptionId();
    Object newValue = result.getValue();

    // Create the datachange report and fire it..
    DataChangeReport newReport = new DataChangeReport(moid, attName,
        subscrId, id, DataSource.PROTECTION_SOURCE, newValue);
    this.fireChangeReport(newReport);
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("ProtectionSource[");
    buf.append("id=").append(this.getId()).append(",");
    buf.append("moid=").append(this.getMoid()).append("]");

    return buf.toString();
  }

}
