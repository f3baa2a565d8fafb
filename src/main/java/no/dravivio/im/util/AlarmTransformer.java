/*
 * Converts alarm notifications to a delimited CSV line and to an XML string, and parses that XML
 * back into an AlarmNotification. The constructor builds one DOM template whose child elements
 * depend on the mode, and records each element in elemMap. toXMLString then overwrites each
 * element's "val" attribute in place and serializes the root element. Parsing reads the same tags
 * back from the first matching descendant. The XML methods are synchronized because they share the
 * mutable template and the parser.
 */
package no.dravivio.im.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.dravivio.common.xml.IndentFilterWriter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class for transforming alarms between objects and text representation.
 */
public class AlarmTransformer extends NotifTransformer
{
  /**
   * Maps each template element name to its element, so setAttribute reaches it directly without
   * searching the tree; only createElement fills it.
   */
  private Map elemMap = new HashMap();
  /**
   * A single document reused by every toXMLString call; values are overwritten in place rather
   * than rebuilt per alarm.
   */
  private Document template = null;
  /**
   * Parser used only by toAlarmNotification(String); a DocumentBuilder is not guaranteed to be
   * thread-safe, so it is used only inside synchronized methods.
   */
  private DocumentBuilder docBuilder = null;

  private static final String TAG_ALARM = "alarm";


  /**
   * Raw mode is the default; its template holds every element that toAlarmNotification reads.
   */
  public AlarmTransformer()
  {
    // raw mode
    this(MODE_RAW);
  }

  public AlarmTransformer(int mode)
  {
    super(mode);
    try
    {
      DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
      // With this feature on, parse rejects any input containing a DOCTYPE declaration; if the
      // parser does not support the feature, setFeature throws and construction fails.
      parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      docBuilder = parserFactory.newDocumentBuilder();

      // A second factory without that feature; it only creates the empty template document and
      // never parses input.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      template = builder.newDocument();

      Element rootElem = template.createElement("alarm");
      template.appendChild(rootElem);

      // 1 = presentation mode, otherwise raw mode
      if (mode == MODE_PRESENTATION)
      {
        createPresentationTemplate(rootElem);
      } else
      {
        // Any mode other than presentation gets the raw template.
        createRawTemplate(rootElem);
      }

    } catch (Throwable t)
    {
      // Every setup failure, including parser configuration, surfaces as an unchecked exception,
      // so neither constructor declares checked exceptions.
      throw new RuntimeException("Could not create DOM template", t);
    }
  }

  /**
   * The call order fixes the order of child elements in the XML output. Compared with
   * presentation, raw adds NativeValues, NeSeq, DefAggr, Supr, NumUpdated and Synch, all of which
   * toAlarmNotification requires.
   */
  private void createRawTemplate(Element rootElem)
  {
    createElement(rootElem, "AddTxt");
    createElement(rootElem, "AlarmType");
    createElement(rootElem, "AlarmId");
    createElement(rootElem, "Clearable");
    createElement(rootElem, "EmsTime");
    createElement(rootElem, "LayerRate");
    createElement(rootElem, "Location");
    createElement(rootElem, "Source");
    createElement(rootElem, "Ref");
    createElement(rootElem, "NativeValues");
    createElement(rootElem, "NeTime");
    createElement(rootElem, "NeSeq");
    createElement(rootElem, "NE");
    createElement(rootElem, "DefAggr");
    createElement(rootElem, "PrvId");
    createElement(rootElem, "ProbCause");
    createElement(rootElem, "ProbCauseQ");
    createElement(rootElem, "SCM");
    createElement(rootElem, "Id");
    createElement(rootElem, "Severity");
    createElement(rootElem, "Supr");
    createElement(rootElem, "Trend");
    createElement(rootElem, "AckSign");
    createElement(rootElem, "AckTime");
    createElement(rootElem, "Acked");
    createElement(rootElem, "Comments");
    createElement(rootElem, "Duration");
    createElement(rootElem, "NumUpdated");
    createElement(rootElem, "Synch");
    createElement(rootElem, "Link");

  }

  /**
   * Each of these elements is set unconditionally by toXMLString, so no value from a previous
   * alarm survives into the next output.
   */
  private void createPresentationTemplate(Element rootElem)
  {
    createElement(rootElem, "AddTxt");
    createElement(rootElem, "AlarmType");
    createElement(rootElem, "AlarmId");
    createElement(rootElem, "Clearable");
    createElement(rootElem, "EmsTime");
    createElement(rootElem, "LayerRate");
    createElement(rootElem, "Location");
    createElement(rootElem, "Source");
    createElement(rootElem, "Ref");
    createElement(rootElem, "NeTime");
    createElement(rootElem, "NE");
    createElement(rootElem, "PrvId");
    createElement(rootElem, "ProbCause");
    createElement(rootElem, "ProbCauseQ");
    createElement(rootElem, "SCM");
    createElement(rootElem, "Id");
    createElement(rootElem, "Severity");
    createElement(rootElem, "Trend");
    createElement(rootElem, "AckSign");
    createElement(rootElem, "AckTime");
    createElement(rootElem, "Acked");
    createElement(rootElem, "Comments");
    createElement(rootElem, "Duration");
    createElement(rootElem, "Link");
  }

  /**
   * Does not touch the template, so it needs no synchronization and ignores the mode. The line is
   * the literal "alarm" followed by 23 escaped values, each preceded by CSV_DEL, with no trailing
   * delimiter. It omits PrvId and the raw-only fields, and it formats AckTime through getTime.
   */
  public String toCsvString(Notification notif) throws Exception
  {
    // Any notification that is not an AlarmNotification fails here with ClassCastException.
    AlarmNotification alarm = (AlarmNotification) notif;

    StringBuffer sb = new StringBuffer();
    sb.append("alarm");
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getAdditionalText()));
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getAlarmType()));
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getAlarmId()));
    sb.append(CSV_DEL);
    sb.append(escape(getBoolean(alarm.isClearable())));
    sb.append(CSV_DEL);
    sb.append(escape(getTime(alarm.getEmsTimeStamp())));
    sb.append(CSV_DEL);
    sb.append(escape(getLayerRate(alarm.getLayerRate())));
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getLocation().toString()));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(alarm.getMOID())));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(alarm.getReference())));
    sb.append(CSV_DEL);
    sb.append(escape(getTime(alarm.getNeTimeStamp())));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(alarm.getMeMoid())));
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getProbableCause()));
    sb.append(CSV_DEL);
    sb.append(escape(alarm.getProbCauseQual()));
    sb.append(CSV_DEL);
    // Concatenating with "" turns the number into decimal text so it can be escaped like the
    // string fields.
    sb.append(escape("" + alarm.getSCM()));
    sb.append(CSV_DEL);
    sb.append(escape("" + alarm.getSequenceNumber()));
    sb.append(CSV_DEL);
    sb.append(escape(getSeverity(alarm.getSeverity())));
    sb.append(CSV_DEL);
    sb.append(escape(getTrend(alarm.getTrendIndicaton())));
    sb.append(CSV_DEL);

    // The management info is dereferenced directly, so the alarm must carry one.
    MgtInfo mgt = alarm.getManagementInfo();

    sb.append(escape(mgt.getAckSign()));
    sb.append(CSV_DEL);
    sb.append(escape(getTime(mgt.getAckTime())));
    sb.append(CSV_DEL);
    sb.append(escape(getBoolean(mgt.isAcked())));
    sb.append(CSV_DEL);
    sb.append(escape(mgt.getComment()));
    sb.append(CSV_DEL);
    sb.append(escape(getDuration(mgt.getDuration())));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(mgt.getLink())));

    return sb.toString();
  }

  /**
   * The mode checks below are required: setAttribute looks names up in elemMap, and the
   * presentation template has no raw-only elements, so an unguarded call would throw
   * NullPointerException. The whole template is then serialized with an identity Transformer.
   */
  public synchronized String toXMLString(Notification notif, boolean indent) throws Exception
  {
    AlarmNotification alarm = (AlarmNotification) notif;

    MgtInfo mgtInfo = alarm.getManagementInfo();

    // Add contents
    setAttribute("AddTxt",      alarm.getAdditionalText());
    setAttribute("AlarmType",   alarm.getAlarmType());
    setAttribute("AlarmId",     alarm.getAlarmId());
    setAttribute("Clearable",   getBoolean(alarm.isClearable()));
    setAttribute("EmsTime",     getTime(alarm.getEmsTimeStamp()));
    setAttribute("LayerRate",   getLayerRate(alarm.getLayerRate()));
    setAttribute("Location",    alarm.getLocation().toString());
    setAttribute("Source",      getMoid(alarm.getMOID()));
    setAttribute("Ref",         getMoid(alarm.getReference()));

    // 0 = raw mode; only the raw template has the extra elements
    int mode = getMode();

    if (mode == MODE_RAW)
    {
      Map natValMap = alarm.getNativeValues();

      if (natValMap != null)
      {
        // Only the "NativeValues" entry of the map is written, and toAlarmNotification rebuilds a
        // map holding just that key.
        setAttribute("NativeValues", (String) natValMap.get("NativeValues"));
      } else
      {
        // An absent map is written as an empty value, which toAlarmNotification reads back as "no
        // native values".
        setAttribute("NativeValues", "");
      }
    }

    setAttribute("NeTime",      getTime(alarm.getNeTimeStamp()));

    if (mode == MODE_RAW)
    {
      setAttribute("NeSeq", "" + alarm.getNeSequenceNumber());
    }

    setAttribute("PrvId",       "" + alarm.getPreviousSequence());
    setAttribute("NE",          getMoid(alarm.getMeMoid()));

    if (mode == MODE_RAW)
    {
      MOID defAggr = alarm.getDefinedAggregation();
      // A null aggregation is written as "", which the parser skips, so a null survives the round
      // trip.
      setAttribute("DefAggr",     (defAggr == null) ? "" : defAggr.toString());
    }

    setAttribute("ProbCause",   alarm.getProbableCause());
    setAttribute("ProbCauseQ",  alarm.getProbCauseQual());
    setAttribute("SCM",         "" + alarm.getSCM());
    setAttribute("Id",          "" + alarm.getSequenceNumber());
    setAttribute("Severity",    getSeverity(alarm.getSeverity()));

    if (mode == MODE_RAW)
    {
      setAttribute("Supr",     "" + alarm.isSuppressed());
    }

    setAttribute("Trend",       getTrend(alarm.getTrendIndicaton()));
    setAttribute("AckSign",     mgtInfo.getAckSign());
    // AckTime is written as the raw decimal number rather than through getTime, matching the
    // Long.parseLong used when parsing.
    setAttribute("AckTime",     "" + mgtInfo.getAckTime());
    setAttribute("Acked",       getBoolean(mgtInfo.isAcked()));
    setAttribute("Comments",    mgtInfo.getComment());
    setAttribute("Duration",    getDuration(mgtInfo.getDuration()));

    if (mode == MODE_RAW)
    {
      setAttribute("NumUpdated",  "" + mgtInfo.getNumUpdated());
      setAttribute("Synch",       "" + mgtInfo.isSynchronized());
    }

    setAttribute("Link",        getMoid(mgtInfo.getLink()));

    // Transform document to string
    Transformer transformer = TransformerFactory.newInstance().newTransformer();

    // Only the root element is serialized, not the owning Document.
    DOMSource source = new DOMSource(template.getFirstChild());

    StringWriter strw = new StringWriter(1000);
    StreamResult result = null;

    if (indent)
    {
      // With indentation, the transformer writes through IndentFilterWriter into strw and INDENT
      // is requested. The text is read from strw only after that writer is closed.
      IndentFilterWriter idw = new IndentFilterWriter(strw);
      result = new StreamResult(idw);

      transformer.setOutputProperty(OutputKeys.INDENT,"yes");

      transformer.transform(source, result);

      idw.close();

    } else
    {
      result = new StreamResult(strw);

      transformer.transform(source, result);

      strw.close();
    }

    return strw.toString();
  }

  /**
   * Wraps the string for the DOCTYPE-rejecting parser; malformed input or a DOCTYPE raises
   * SAXException before any alarm is built.
   */
  public synchronized AlarmNotification toAlarmNotification(String xmlStr) throws SAXException, IOException
  {
    StringReader reader = new StringReader(xmlStr);
    InputSource ips = new InputSource(reader);
    Document doc = docBuilder.parse(ips);

    return toAlarmNotification(doc);
  }

  public synchronized AlarmNotification toAlarmNotification(Document doc) throws SAXException, IOException
  {
    // Expects the document's first child node to be the alarm element; a leading comment or
    // processing instruction makes this cast fail.
    return toAlarmNotification((Element) doc.getFirstChild());
  }

  /**
   * Every tag read here must exist and every numeric field must parse, so input needs the raw
   * layout. Presentation output lacks NeSeq, for example, so getAttribute would throw
   * NullPointerException for it.
   */
  public synchronized AlarmNotification toAlarmNotification(Element alarmElem) throws SAXException, IOException
  {
    // Get constructor arguments
    MOID moid = MOID.createMOID(getAttribute(alarmElem, "Source"));
    long seqId = Long.parseLong(getAttribute(alarmElem, "Id"));

    // -1 is treated as "no id". For Id="-1", a fresh number is drawn from the shared generator
    // instead of keeping -1.
    if (seqId == -1L)
    {
      seqId = SequenceNumberGenerator.getInstance().getSequnceNumber();
    }

    // Source and Id are read first because the factory needs them to create the alarm.
    AlarmNotification alarm = AlarmNotificationFactory.createNotification(moid, seqId);

    alarm.setAdditionalText(getAttribute(alarmElem, "AddTxt"));
    alarm.setAlarmType(getAttribute(alarmElem, "AlarmType"));
    alarm.setAlarmId(getAttribute(alarmElem, "AlarmId"));
    // Only the exact text "true" yields true; "" or "TRUE" yields false.
    alarm.setClearable(getAttribute(alarmElem, "Clearable").equals("true"));
    alarm.setEmsTimeStamp(Long.parseLong(getAttribute(alarmElem, "EmsTime")));
    alarm.setLayerRate(LayerRate.from_short(Short.parseShort(getAttribute(alarmElem, "LayerRate"))));
    alarm.setLocation(AlarmLocation.parseAlarmLocation(getAttribute(alarmElem, "Location")));

    String natValStr = getAttribute(alarmElem, "NativeValues");
    // An empty value leaves native values unset rather than storing an empty map.
    if (! natValStr.equals(""))
    {
      Map natValMap = new HashMap();
      natValMap.put("NativeValues", natValStr);
      alarm.setNativeValues(natValMap);
    }

    alarm.setNeTimeStamp(Long.parseLong(getAttribute(alarmElem, "NeTime")));
    alarm.setNeSequenceNumber(Long.parseLong(getAttribute(alarmElem, "NeSeq")));
    alarm.setMeMoid(MOID.createMOID(getAttribute(alarmElem, "NE")));

    String defAggrValStr = getAttribute(alarmElem, "DefAggr");
    if (! defAggrValStr.equals(""))
    {
      alarm.setDefinedAggregation(MOID.createMOID(defAggrValStr));
    }

    alarm.setPreviousSequence(Long.parseLong(getAttribute(alarmElem, "PrvId")));
    alarm.setProbableCause(getAttribute(alarmElem, "ProbCause"));
    alarm.setProbCauseQual(getAttribute(alarmElem, "ProbCauseQ"));
    alarm.setSCM(Integer.parseInt(getAttribute(alarmElem, "SCM")));
    alarm.setSeverity(Severity.from_int(Integer.parseInt(getAttribute(alarmElem, "Severity"))));
    alarm.setSuppressed(getAttribute(alarmElem, "Supr").equals("true"));
    alarm.setTrendIndication(TrendIndication.from_int(Integer.parseInt(getAttribute(alarmElem, "Trend"))));

    // Set management info
    MgtInfo mgtInfo = alarm.getManagementInfo();
    mgtInfo.setAckSign(getAttribute(alarmElem, "AckSign"));
    mgtInfo.setAckTime(Long.parseLong(getAttribute(alarmElem, "AckTime")));
    mgtInfo.setAcked(getAttribute(alarmElem, "Acked").equals("true"));
    mgtInfo.setComment(getAttribute(alarmElem, "Comments"));
    mgtInfo.setDuration(Long.parseLong(getAttribute(alarmElem, "Duration")));
    mgtInfo.setNumUpdated(Integer.parseInt(getAttribute(alarmElem, "NumUpdated")));
    mgtInfo.setSynchronized(getAttribute(alarmElem, "Synch").equals("true"));

    String linkStr = getAttribute(alarmElem, "Link");
    // An empty Link leaves the link unset, mirroring how the XML writer may emit "".
    if (! linkStr.equals(""))
    {
      mgtInfo.setLink(MOID.createMOID(linkStr));
    }

    // Set reference
    alarm.setReference(MOID.createMOID(getAttribute(alarmElem, "Ref")));

    return alarm;
  }


  /**
   * Appends a named child to the root and registers it for setAttribute; names must be unique or
   * the map would keep only the last element.
   */
  private void createElement(Element rootElem, String attrName)
  {
    Element elem= template.createElement(attrName);
    rootElem.appendChild(elem);
    elemMap.put(attrName, elem);
  }

  /**
   * Stores the value in the "val" attribute of the template element; a name not present in the
   * current template gives NullPointerException.
   */
  private void setAttribute(String attrName, String attrValue)
  {
    Element elem = (Element) elemMap.get(attrName);
    elem.setAttribute("val", attrValue);
  }

  /**
   * getElementsByTagName searches all descendants in document order, and item(0) is the first
   * match. A missing tag yields null and then NullPointerException, while a missing "val"
   * attribute yields "" under DOM rules.
   */
  private String getAttribute(Element alarmElem, String attrName)
  {
    NodeList nl = alarmElem.getElementsByTagName(attrName);
    Element  elem = (Element) nl.item(0);
    String   attrStr = elem.getAttribute("val");

    return attrStr;
  }
}
