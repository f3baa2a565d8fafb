/*
 * Loads a table from XML into an AxxTableModel. Each row element pushes a fresh ordered map on the
 * XML context. Each cell element inside a row turns its text into a typed value and stores it in
 * that map under its name. When the row element ends, the map is added to the model. The
 * constructor nests the handlers: the table tag's mapper knows row, and the row mapper knows cell.
 */
package no.dravivio.client.gui.table.xml;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Map;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.Duration;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;

import org.xml.sax.Attributes;

/**
 * Xml handler for taking an xml structure loaded into an <code>AxxTableModel</code>.
 */
public class XmlTableHandler extends XmlTagHandler {
	public static final String ROW = "row";
	public static final String CELL = "cell";
	public static final String KEY = "name";
	public static final String TYPE = "type";
	private AxxTableModel model;

	private XmlTagMapper rowMapper = new XmlTagMapper();
	/**
	 * The map is pushed under ROW so that cell handlers can reach it with peek while the row is
	 * open.
	 */
	private XmlTagHandler rowHandler = new XmlTagHandler(ROW, rowMapper) {
		public void startElement(Attributes atts, XmlContext context) {
			context.push(ROW, new OrderedMap());
		}

		public void endElement(XmlContext context) {
			model.add((Map) context.peek(ROW));
		}
	};

	XmlTagHandler cellHandler = new XmlTagHandler(CELL) {

		@SuppressWarnings("unchecked")
		public void startElement(Attributes atts, XmlContext context) {
			// Underscores in the XML name become spaces, so "Alarm_Text" is stored under "Alarm
			// Text". The name and type stay on the context until setValue reads them.
			context.push(KEY, atts.getValue(KEY).replace('_', ' '));
			context.push(TYPE, atts.getValue(TYPE));
		}

		public void setValue(String value, XmlContext context) {
			Object val = null;
			Map map = (Map) context.peek(ROW);
			String key = (String) context.peek(KEY);
			String type = (String) context.peek(TYPE);
			// The first value stored for a name wins, and later text for the same name is ignored.
			if (map.containsKey(key))
				return;
			try {
				Class cls = Class.forName(type);
				if (cls == Date.class) {
					val = new Date(Long.parseLong(value));
				} else if (cls == MOID.class || cls == GUIMOID.class) {
					val = GUIMOID.getInstance(MOID.createMOID(value));
				} else if (AxxValue.class.isAssignableFrom(cls)) {
					Map constraints = model.getConstraints();
					Constructor constr = cls.getConstructor(new Class[] { String.class });
					// With constraints, the constraint for the cell's name picks the value: an
					// enum constraint builds an AxxEnum from the integer text, and a value
					// constraint passes its id to the String constructor.
					if (constraints != null) {
						PropertyConstraint pc = (PropertyConstraint) constraints.get(key);
						Object c = pc.getConstraint();
						if (c instanceof AxxEnumConstraint) {
							val = new AxxEnum(Integer.parseInt(value), ((AxxEnumConstraint) c).getConstraintId());
						} else if (c instanceof AxxValueConstraint) {
							val = constr.newInstance(new Object[] { ((AxxValueConstraint) c).getConstraintId() });
						}
					} else {
						val = constr.newInstance((Object[]) null);
					}
					((AxxValue) val).setValue(value);
				} else if (cls == Severity.class) {
					// An arbitrary Severity instance is used only as a factory for parsing the
					// text.
					Severity sev = Severity.from_int(0);
					val = sev.createValue(value);
				} else if (cls == TrendIndication.class) {
					TrendIndication trend = TrendIndication.from_int(0);
					val = trend.createValue(value);
				} else if (cls == LayerRate.class) {
					val = value;
				} else if (cls == Duration.class) {
					// Use only the leading digits of the value
					String newValue = "";
					// Only the leading digits are kept, so "15 min" yields 15. The loop stops at
					// the first non-digit, so the text must contain one.
					for (int index = 0; Character.isDigit(value.charAt(index)); index++) {
						newValue += value.substring(index, index + 1);
					}
					Integer dur = new Integer(newValue);
					val = new Duration(0L).createValue(dur);
				} else if (cls == AlarmLocation.class) {
					val = AlarmLocation.parseAlarmLocation(value);
				} else {
					Constructor constr = cls.getConstructor(new Class[] { String.class });
					val = constr.newInstance(new Object[] { value });
				}
				// Any exception thrown above skips this put, so a cell that fails to convert is
				// simply missing from the row map.
				map.put(key, val);
			} catch (Exception e) {
			}
		}
	};

	public XmlTableHandler(String tag, AxxTableModel model) {
		super(tag, new XmlTagMapper());
		this.model = model;
		rowMapper.addHandler(cellHandler);
		getMapper().addHandler(rowHandler);
	}
}
