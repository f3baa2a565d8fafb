/*
 * Gathers per-slot state for a shelf view. One batch reads module, mode, install and service state
 * for every slot, and the results are stored as one SlotData per slot in a vector indexed by slot
 * number. Each entry also links the slot's hardware inventory object and a software inventory
 * object, taken from the system controller or else the service module with the same slot number.
 * getSlotData() builds the vector; updateSlotData then refreshes one existing entry.
 */
package no.dravivio.client.gui.forms.nodes;

import java.util.Iterator;
import java.util.Vector;

import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OID;

public class ShelfDisplay extends AxxFormNode {
	/**
	 * Null until getSlotData() builds it; positions with no slot hold null.
	 */
	Vector<SlotData> m_vecSlotData = null;

public ShelfDisplay() {
	super(null,null);
}

/**
 * Reads one slot's state and overwrites the four enum fields of the entry found by the returned
 * slot number. That entry must already exist, so getSlotData() has to have built the vector first.
 */
public void updateSlotData(MOID oMoid) {
	Batch oSlotDataBatch = new Batch();
	try {
		oSlotDataBatch.getAttributes(
			oMoid, 
			new String[] {
			"InstalledModule",
			"ExpectedMode",
			"InstallState",
			"ServiceState",
			"SlotNumber"
			});

		// A failed batch is passed on to the caller, so the loop below only reads executed results.
		MgtUtil.getInstance().getMgtService().executeBatch(oSlotDataBatch);
	} catch (Exception e) {
			throw new AxxRuntimeException(e.getMessage(), e);
	}
	Iterator<BatchOp> oIterator = oSlotDataBatch.getBatchList().iterator();
	while (oIterator.hasNext())
		{
		BatchOp oNext = oIterator.next();
		AttributeList oResult = (AttributeList) oNext.getResult();
		int iSlotNumber = ((Integer) oResult.getAttribute("SlotNumber").getValue()).intValue();
		SlotData oSlotData = m_vecSlotData.get(iSlotNumber);

		oSlotData.m_oInstalledModule = (AxxEnum) oResult.getAttribute("InstalledModule").getValue();
		oSlotData.m_oExpectedMode = (AxxEnum) oResult.getAttribute("ExpectedMode").getValue();
		oSlotData.m_oInstallState = (AxxEnum) oResult.getAttribute("InstallState").getValue();
		oSlotData.m_oServiceState = (AxxEnum) oResult.getAttribute("ServiceState").getValue();
		
		}
}



/**
 * Reads the state of all slots and rebuilds the slot data indexed by slot number.
 */
public void getSlotData() 
	{
	Batch oSlotDataBatch = new Batch();
	MOIDList oSlotMoidList = MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.shelf.Slot");
	for (int i = 0; i<oSlotMoidList.size(); i++)
		{
		// A slot whose request cannot be added is printed and left out of the batch, so it gets no
		// entry below.
		try	{
			oSlotDataBatch.getAttributes(
				oSlotMoidList.get(i), 
				new String[] {
				"InstalledModule",
				"ExpectedMode",
				"InstallState",
				"ServiceState",
				"SlotNumber"
				});
			} catch (MBeanException e) {
				e.printStackTrace();
			}
		}	
	try {
		// The returned batch replaces the local one, and its operations carry the results read
		// below.
		oSlotDataBatch = MgtUtil.getInstance().getMgtService().executeBatch(oSlotDataBatch);		
	} catch (Exception e) {
		throw new AxxRuntimeException(e.getMessage(), e);
	}
	// These lists are fetched once here and then searched for each slot below.
	MOIDList oHWInvMoidList = MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.shelf.ModuleHwInventory");
	MOIDList oControllerMoidList = MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.shelf.SystemController");
	MOIDList oServiceModuleMoidList = MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.shelf.ServiceModule");

	if (m_vecSlotData == null){
		// The first 10 positions are null placeholders that each slot's entry replaces at the
		// index of its slot number.
		m_vecSlotData = new Vector<SlotData>(20,10);
		m_vecSlotData.setSize(10);
	}
	else{
		// Clearing and then padding drops entries from an earlier call, including slots that no
		// longer report.
		m_vecSlotData.removeAllElements();
		m_vecSlotData.setSize(10);
	}
	
	Iterator<BatchOp> oIterator = oSlotDataBatch.getBatchList().iterator();
	while (oIterator.hasNext())
		{
		BatchOp oNext = oIterator.next();
		AttributeList oResult = (AttributeList) oNext.getResult();
		int iSlotNumber = ((Integer) oResult.getAttribute("SlotNumber").getValue()).intValue();
		// The entry replaces the placeholder at its slot number, whatever order the results come
		// in; a slot number past the end first grows the vector with placeholders.
		if (iSlotNumber >= m_vecSlotData.size())
			m_vecSlotData.setSize(iSlotNumber + 1);
		m_vecSlotData.set(
			iSlotNumber, 
			new SlotData(
				iSlotNumber,
				oNext.getMoid(),
				getMoidForSlot(iSlotNumber, oHWInvMoidList),
				getSWInvMOIDForSlot(iSlotNumber, oControllerMoidList, oServiceModuleMoidList),
				(AxxEnum) oResult.getAttribute("InstalledModule").getValue(),
				(AxxEnum) oResult.getAttribute("ExpectedMode").getValue(),
				(AxxEnum) oResult.getAttribute("InstallState").getValue(),
				(AxxEnum) oResult.getAttribute("ServiceState").getValue()
				)
			);
		}
	}
	

/**
 * Parses the text between the first colon and the next dot of the object id, or the end of the id
 * when no dot follows. For example, "x:3.1" gives 3 and "x:7" gives 7. An id with no colon gives
 * -1, and non-numeric text makes Integer.valueOf throw NumberFormatException.
 */
int getSlotNumberFromMOID(MOID oMOID){
	OID oOID = oMOID.getObjectId();
	int iColon = oOID.getId().indexOf(":");
	if (iColon < 0)
		return -1;
	int iDot = oOID.getId().indexOf(".", iColon);
	if (iDot < iColon)
		iDot = oOID.getId().length();
	return (Integer.valueOf(oOID.getId().substring(iColon+1, iDot))).intValue();
}


/**
 * A controller in the slot takes precedence. The service module list is searched only when no
 * controller matches, and null comes back if neither does.
 */
MOID getSWInvMOIDForSlot(int iSlotNumber, MOIDList oControllerMoidList, MOIDList oServiceModuleMoidList)
{
	MOID oMOID = getMoidForSlot(iSlotNumber, oControllerMoidList);
	if (oMOID == null)
		oMOID = getMoidForSlot(iSlotNumber, oServiceModuleMoidList);
	return oMOID;
}


/**
 * Linear scan that returns the first MOID whose parsed slot number equals iSlotNumber, or null.
 */
MOID getMoidForSlot(int iSlotNumber, MOIDList oMoidList)
{
	Iterator<MOID> oIterator = oMoidList.iterator();
	while (oIterator.hasNext())
		{
		MOID oNext = oIterator.next();
		if (getSlotNumberFromMOID(oNext) == iSlotNumber)
			return oNext;
		}
	return null;
}


/**
 * Returns null for a position with no entry; an index at or past the vector size makes Vector.get
 * throw.
 */
public SlotData getSlotData(int iSlotId) {
	return m_vecSlotData.get(iSlotId);
}


	/**
	 * Snapshot of one slot: its slot MOID, the linked inventory MOIDs (null when no match was
	 * found) and the four state enums.
	 */
	public class SlotData {
		int m_iSlotNumber = 0;
	public MOID m_oDetailsMoid = null;
	public MOID m_oHWInvMoid = null;
	public MOID m_oSWInvMoid = null;
	public AxxEnum m_oInstalledModule = null;
	public AxxEnum m_oExpectedMode = null;
	public AxxEnum m_oInstallState = null;
	public AxxEnum m_oServiceState = null;
	
	/**
	 * Starts at -1 and is not set by the constructor.
	 */
	public int m_iAlarmSeverity = -1;
	
	public SlotData(
		int iSlotNumber,
		MOID oDetailsMoid, 
		MOID oHWInvMoid,
		MOID oSWInvMoid,
		AxxEnum oInstalledModule,
		AxxEnum oExpectedMode,
		AxxEnum oInstallState,
		AxxEnum oServiceState
		)
	{
		m_iSlotNumber = iSlotNumber;
		m_oDetailsMoid = oDetailsMoid;
		m_oHWInvMoid = oHWInvMoid;
		m_oSWInvMoid = oSWInvMoid;
		m_oInstalledModule = oInstalledModule;
		m_oExpectedMode = oExpectedMode;
		m_oInstallState = oInstallState;
		m_oServiceState = oServiceState;
	}
}
}
