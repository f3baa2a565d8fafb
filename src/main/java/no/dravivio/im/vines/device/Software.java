/*
 * Forwards new-release software operations to the device. Each public method packs its arguments
 * into an AttributeList and invokes a named operation. Most operations target this bean's MOID;
 * commitNR and the commit settings target the NRCommit object at index "dummy". downloadNR and
 * reschedule write the commit settings before invoking, and readCommitTime reads them back. The
 * value -1 stands for manual commit on the way in and on the way out.
 */
package no.dravivio.im.vines.device;

import java.util.Date;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class Software extends DefaultDynamicMBean {

    private static Logger log = Logger.getLogger();

    private static final String OP_INIT_NR_DL = "initNRDownload";
  	private static final String OP_DOWNLOAD = "downloadNR";
  	private static final String OP_CANCEL = "cancel";
  	private static final String OP_RESCHEDULE = "reschedule";
  	private static final String OP_ROLLBACK = "rollback";
  	private static final String OP_MK_RDNDT = "makeSystemRedundant";
    private static final String OP_COMMIT_NR = "commitNR";

	private static final String ATT_AUTO_COMMIT_ON = "AutomaticNrCommit";
	private static final String ATT_AUTO_COMMIT_AFTER = "NrCommitTime";
	private static final String ATT_COMMIT_START_TIME = "ActivationTime";
	private static final String ATT_IS_NR_COMMITED = "NrCommitted";

	/**
	 * A sentinel shared by both directions: as input, -1 requests manual commit instead of a delay
	 * in minutes; as output, it reports that manual commit is set.
	 */
	private static final int EV_MANUAL_COMMIT = -1;
  	
  	public Software(MBeanInfo oInfo) {
		super(oInfo);
  	}
  	
  	/**
  	 * Initializes new release download.
  	 *
  	 * @param sFileName      name of the file to download
  	 * @param oServIp        server IP address
  	 * @param iServPort      server port
  	 * @param sServUser      server's user name
  	 * @param sServPass      sent as SERV_RSA
  	 * @param sServRsa       not sent
  	 * @param sLocalPrivRsa  sent as PRIV_RSA
  	 * @param iForceDl       sent as FORCE_DL
  	 */
  	public void initNRDownload(String sFileName, IPAddress oServIp, Integer iServPort,
  			String sServUser, String sServPass, String sServRsa, String sLocalPrivRsa, Integer iForceDl) {
		
		AttributeList oParams = new AttributeList();
		
		oParams.add("FILENAME",	sFileName );
  		oParams.add("SERV_IP", oServIp);
  		oParams.add("SERV_PORT", iServPort);
  		oParams.add("SERV_USER", sServUser);
  		oParams.add("SERV_RSA", sServPass);
		oParams.add("PRIV_RSA", sLocalPrivRsa);
		oParams.add("FORCE_DL",	iForceDl );
		
		resource.invoke(moid, OP_INIT_NR_DL, oParams);
  	}
  	
  	public void initNRDownload(String sFileName, IPAddress oServIp, Integer iServPort,
  			String sServUser, String sServPass, String sServRsa, String sLocalPrivRsa, Integer iForceDl, String transferMode) {
		
		AttributeList oParams = new AttributeList();
		
		oParams.add("FILENAME",	sFileName );
  		oParams.add("SERV_IP", oServIp);
  		oParams.add("SERV_PORT", iServPort);
  		oParams.add("SERV_USER", sServUser);
  		oParams.add("SERV_RSA", sServPass);
		oParams.add("PRIV_RSA", sLocalPrivRsa);
		oParams.add("FORCE_DL",	iForceDl );
		// Looks up transferMode by name through TransferMode.valueOf and sends its getMode code as
		// TRANSF_MODE. This is the only difference from the eight-argument overload.
		oParams.add("TRANSF_MODE", Integer.valueOf(TransferMode.valueOf(transferMode).getMode()));
		resource.invoke(moid, OP_INIT_NR_DL, oParams);
  	}
  	
  	/**
  	 * Performs download of new release
  	 */
  	public void downloadNR(Date dteDlTime, Date dteAcTime, Integer automatic_commit_after) {
  		// Settings are written first, and a failure there is only logged, so the download is still
  		// invoked.
  		updateCommitSettings( automatic_commit_after );
  		AttributeList oParams = new AttributeList();	 
        oParams.add("DL_TIME", dteDlTime);
  		oParams.add("AC_TIME", dteAcTime);
  		((XmlRpcResource)resource).invoke(moid, OP_DOWNLOAD, oParams);
  	}

  	// Writes manual or timed automatic commit settings to NRCommit
  	private void updateCommitSettings(Integer automatic_commit_after) 
  	{
  		// A null argument leaves NRCommit untouched.
  		if ( automatic_commit_after != null ) 
  		{
  			try 
  			{  				
  				MOID commit_moid = new MOID( "no.dravivio.im.vines.device.NRCommit" , "dummy", moid.getResourceId() );
  				AttributeList commit_atts = new AttributeList();
  				// -1 writes AutomaticNrCommit 2 with no timer. Any other value writes
  				// AutomaticNrCommit 1 and stores the value as NrCommitTime in minutes.
  				if ( automatic_commit_after.intValue() == EV_MANUAL_COMMIT ) {
  					// Set NRCommit to manual commit
  					commit_atts.add( ATT_AUTO_COMMIT_ON,  new AxxEnum( 2 ) );
  				} else {
  					// Set NRCommit to automatic with timer
  					commit_atts.add( ATT_AUTO_COMMIT_ON,  new AxxEnum( 1 ) );
  					commit_atts.add( ATT_AUTO_COMMIT_AFTER, automatic_commit_after );
  				}
				// Exceptions are caught and logged below, so callers are not told the write
				// failed.
				resource.setAttributes( commit_moid, commit_atts );
  			} catch ( Exception ex ) {
  				log.error( "updateCommitSettings(" +automatic_commit_after + ") failed!", ex );
  			}
  		}
  	}
  	
	public Long readCommitTime() 
	{
		// Stays 0 when NrCommitted is not 2 or when reading fails before rc is assigned.
		long rc = 0;
		try 
		{
			MOID commit_moid = new MOID ("no.dravivio.im.vines.device.NRCommit", "dummy", moid.getResourceId());
			String[] commit_atts = new String[]{ ATT_IS_NR_COMMITED , ATT_AUTO_COMMIT_ON, ATT_AUTO_COMMIT_AFTER, ATT_COMMIT_START_TIME };
			AttributeList commit_rc = resource.getAttributes(commit_moid, commit_atts);
			Integer is_commited = (Integer) commit_rc.getValue( ATT_IS_NR_COMMITED );
			Integer is_auto = (Integer) commit_rc.getValue( ATT_AUTO_COMMIT_ON );
			Integer commit_after = (Integer) commit_rc.getValue( ATT_AUTO_COMMIT_AFTER );
			Date timer_start = (Date) commit_rc.getValue( ATT_COMMIT_START_TIME );
			
			// Only NrCommitted 2 yields a non-zero result. In that case AutomaticNrCommit 2 gives
			// -1, the value updateCommitSettings writes for manual commit.
			if ( is_commited.intValue() == 2 ) 
			{
				if ( is_auto.intValue() == 2 ) 
				{
					// Auto commit turned off: MANUAL commit.
					rc = EV_MANUAL_COMMIT;
				} else {
					// Automatic commit: timer start plus commit delay
					rc = timer_start.getTime();
					// Example: a start of 1,000,000 ms and 30 minutes gives 1,000,000 + 1,800,000
					// = 2,800,000.
					rc += ( commit_after.longValue() * 60 * 1000 );  // convert minutes to milliseconds and add timer start
				}
			} 
		} 
		catch ( Exception ex ) 
  			{
			// A missing attribute value also lands here as a NullPointerException, and rc is
			// returned as far as it was set.
			log.error( "readCommitTime() failed!", ex );
		}
		return new Long( rc );
	}
	
  	/**
  	 * Cancels the new release download
  	 */
  	public void cancel() {
  		// Cancel, rollback and makeSystemRedundant all send an empty list; the operation name
  		// alone selects the action.
  		AttributeList oParams = new AttributeList();
  		((XmlRpcResource)resource).invoke(moid, OP_CANCEL, oParams);
  	}

  	/**
  	 * Reschedules download and activation of new release
  	 */
  	public void reschedule(Date dteDlTime, Date dteAcTime, Integer automatic_commit_after) {
  		// Same order as downloadNR: the commit settings are written before the operation is
  		// invoked.
  		updateCommitSettings( automatic_commit_after );
  		AttributeList oParams = new AttributeList();
  		oParams.add("DL_TIME", dteDlTime);
  		oParams.add("AC_TIME", dteAcTime);
  		((XmlRpcResource)resource).invoke(moid, OP_RESCHEDULE, oParams);
  	}

  	/**
  	 * Rollbacks installation of new release
  	 */
  	public void rollback() {
  		AttributeList oParams = new AttributeList();
  		((XmlRpcResource)resource).invoke(moid, OP_ROLLBACK, oParams);
  	}
  	
  	/**
  	 * Makes system redundant
  	 */
  	public void makeSystemRedundant() {
  		AttributeList oParams = new AttributeList();
  		((XmlRpcResource)resource).invoke(moid, OP_MK_RDNDT, oParams);
  	}
  	
	/**
	 * Operator's action to commit new release
	 */
	public void commitNR() {
		// Targets the NRCommit object rather than this bean's MOID.
		MOID commit_moid = new MOID( "no.dravivio.im.vines.device.NRCommit" , "dummy", moid.getResourceId() );
		AttributeList oParams = new AttributeList();
		((XmlRpcResource)resource).invoke(commit_moid, OP_COMMIT_NR, oParams);
	}
}
