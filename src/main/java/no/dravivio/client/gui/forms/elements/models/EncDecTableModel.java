package no.dravivio.client.gui.forms.elements.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.Filter;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.MOID;

/**
 * Shows the PCP encoding or decoding table on top of the loaded model,
 * switching depending on if running in encode or decode mode.
 */
public class EncDecTableModel extends AxxMBTableModel {
	/**
	 * The modes double as the value stored in mode; 0 is encoding and 1 is decoding.
	 */
	private static final long serialVersionUID = 1L;
	public static int MODE_ENCODING = 0;
	public static int MODE_DECODING = 1;
	private int mode = MODE_ENCODING;
	private AxxMBTableModel actualModel = new AxxMBTableModel();
	public EncDecTableModel(MOID moid,Filter f)
	{
		String oid = moid.getObjectId().toString();
		// Only an object id starting with PriorityCodePointDecoding selects decoding; every other
		// id, including an empty one, encodes.
		if(oid.startsWith("PriorityCodePointDecoding"))
		{
			mode = MODE_DECODING;
		}
		else
		{
			mode = MODE_ENCODING;
		}
		actualModel.setFilter(f);
		actualModel.setMOID(moid);
		// Constraints are fetched on the wrapped model here so they exist before load runs.
		actualModel.getConstraints();
		if(mode == MODE_ENCODING)
		{

		}

	}
	@Override
	public void load(DesktopWindow app) throws Exception {
		actualModel.load(app);
		actualModel.setMonitorAdd(true);
		if(mode == MODE_ENCODING)
		{
			// Four rows, one per PCP code; row i is labelled (8-i)p(i)d, so i=0 gives "8p0d" and
			// i=3 gives "5p3d".
			for(int i = 0; i < 4; i++)
			{
				HashMap<String, AxxValue> row = new HashMap<String, AxxValue>();
				row.put("PCP", new AxxString(""+(8-i)+"p"+i+"d"));
				for(int j = 7; j >= 0; j--)
				{
					// Column "j" holds the encoding with DE clear and "jDE" the one with DE set,
					// for priority j.
					row.put(""+j, new AxxEnum(getEncodeEnum(i,j,false),"IEEE_PRIORITY",new ContId("OMS1410")));
					row.put(""+j+"DE", new AxxEnum(getEncodeEnum(i,j,true),"IEEE_PRIORITY",new ContId("OMS1410")));
				}
				add(row);
			}

		}
		else
		{
			for(int i = 0; i < 4; i++)
			{
				HashMap<String, AxxValue> row = new HashMap<String, AxxValue>();
				row.put("PCP", new AxxString(""+(8-i)+"p"+i+"d"));
				for(int j = 7; j >= 0; j--)
				{
					// Decoding columns are keyed 0..7 but look up PCP value j+1, so column "0"
					// reads PCP value 1.
					row.put(""+j, new AxxEnum(getDecodeEnumValue(i, j+1),"PCP_DECODING",new ContId("OMS1410")));
				}
				add(row);
			}
		}
	}
	/**
	 * The loaded model consist of only one iteration of the enum list.
	 * The table has the enum list for each column, so we need to find
	 * the correct enum for a specific pcp code, priority and dropEligible.
	 */
	private int getEncodeEnum(int code, int pri, boolean de)
	{
		// A linear scan of the wrapped model for each cell; codes and priorities in it are
		// 1-based, hence the +1.
		int cnt = actualModel.getRowCount();
		for(int i = 0; i < cnt; i++)
		{
			Map<String,Object> m = actualModel.getRow(i);
			AxxEnum pcpcode = (AxxEnum)m.get("PcpCode");
			if(code+1 == pcpcode.value())
			{
				AxxEnum prienum = (AxxEnum)m.get("Priority");
				if(pri+1 == prienum.value())
				{
					Boolean deval = (Boolean)m.get("DropEligible");
					if(de == deval.booleanValue())
					{
						AxxEnum pcpvalue = (AxxEnum)m.get("PcpValue");
						return pcpvalue.value();
					}
				}
			}
		}
		// No matching entry found, fall back to 1.
		return 1;
	}
	/**
	 * Finds the enum for a specific pcp code and pcp value in the loaded
	 * model. The enum index is derived from the priority and dropEligible
	 * (two entries per priority, the odd ones with DE set).
	 */
	private int getDecodeEnumValue(int code, int value)
	{
		int cnt = actualModel.getRowCount();
		for(int i = 0; i < cnt; i++)
		{
			Map<String,Object> m = actualModel.getRow(i);
			AxxEnum pcp = (AxxEnum)m.get("PcpCode");
			if(code+1 == pcp.value())
			{
				AxxEnum v = (AxxEnum)m.get("PcpValue");
				if(value == v.value())
				{
					AxxEnum pri = (AxxEnum)m.get("Priority");
					Boolean de = (Boolean)m.get("DropEligible");
					// Two enum entries per priority, the odd one with DE set: priority 3 with DE
					// gives (3-1)*2+1 = 5.
					return ((pri.value()-1)*2) +(de.booleanValue() ? 1 : 0);
				}
			}
		}
		// No matching entry found, fall back to 0.
		return 0;
	}
	/**
	 * We allready have the enum for this cell. We just need to calculate
	 * what priority and DE we must set in the loaded iteration of this table
	 * model.
	 */
	private void setDecodeEnumValue(String code, int value, int enumeration)
	{
		int cnt = actualModel.getRowCount();
		for(int i = 0; i < cnt; i++)
		{
			Map<String,Object> m = actualModel.getRow(i);
			AxxEnum pcp = (AxxEnum)m.get("PcpCode");
			if(code.equals(pcp.getLabel()))
			{
				AxxEnum v = (AxxEnum)m.get("PcpValue");
				if(value == v.value())
				{
					// This is the row we should set the enums value
					// The odd values have DE set.
					boolean dropE = false;
					// Reverses the index built in getDecodeEnumValue: 5 becomes priority 2+1 = 3
					// with DE set.
					if(enumeration%2 == 1)
					{
						enumeration--;
						dropE = true;
					}
					int pri = enumeration/2;
					// The stored priority is 1-based, so pri+1 is written.
					actualModel.setValueAt(new AxxEnum((pri+1)),"Priority",i);
					actualModel.setValueAt(new Boolean(dropE),"DropEligible",i);
					return;
				}
			}
		}
	}
	/**
	 * Sets the pcp value in the loaded model for the row matching the pcp code,
	 * the priority and the DE given by the column id.
	 */
	private void setEncodeEnumValue(String code, String value, int enumeration)
	{
		int cnt = actualModel.getRowCount();
		for(int i = 0; i < cnt; i++)
		{
			Map<String,Object> m = actualModel.getRow(i);
			AxxEnum pcp = (AxxEnum)m.get("PcpCode");
			if(code.equals(pcp.getLabel()))
			{
				// Parse the text in the value for editing
				int pri = Integer.parseInt(""+value.charAt(0));
				AxxEnum priEnum = (AxxEnum)m.get("Priority");
				if(pri+1 == priEnum.value())
				{
					boolean dropE = false;
					// Any column id longer than one character counts as DE set.
					if(value.length() > 1)
					{
						// A suffix after the priority digit indicates that the DE is set.
						dropE = true;
					}
					Boolean d = (Boolean) m.get("DropEligible");
					if(dropE == d.booleanValue())
					{
						actualModel.setValueAt(new AxxEnum(enumeration), "PcpValue", i);
						return;
					}
				}
			}

		}
	}
	@Override
	public boolean save(DesktopWindow application)
	{
		// Edits made in this view are copied into the wrapped model first, since only the wrapped
		// model is saved.
		Map m = getEditedRows();
		Iterator i = m.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry e = (Map.Entry) i.next();
			Map row = (Map) e.getKey();
			Map<String,AxxEnum> changes = (Map<String, AxxEnum>) e.getValue();
			Iterator<String> j = changes.keySet().iterator();
			while(j.hasNext())
			{
				String colId = j.next();
				AxxEnum val = changes.get(colId);
				Object pcp = row.get("PCP");
				if(mode == MODE_ENCODING)
				{
					// In encoding mode the column id carries priority and DE; in decoding mode it
					// is the 0-based column number, so 1 is added to get the PCP value.
					setEncodeEnumValue(pcp.toString(),colId,val.value());
				}
				else
				{
					setDecodeEnumValue(pcp.toString(),Integer.parseInt(colId)+1,val.value());

				}
			}
		}
		boolean res = actualModel.save(application);
		if(res)
		{
			// Edit marks are cleared only on a successful save, so a failed save keeps them for
			// another try.
			clearMarkedRows();
		}
		return res;
	}
	public Map<String,PropertyConstraint> getTableConstraints(int mode)
	{
		return null;
	}
}
