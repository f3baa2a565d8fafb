/*
 * Converts event notifications to a delimited CSV line or an XML string; there is no parsing back.
 * Only presentation mode is accepted. The constructor builds a DOM template and registers its
 * elements in elemMap. toXMLString overwrites their "val" attributes in place and serializes the
 * root, so it is synchronized to keep concurrent calls from mixing values.
 */
package no.dravivio.im.util;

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
import no.dravivio.mgt.notification.EventNotification;
import no.dravivio.mgt.notification.Notification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for transforming events from objects to text representation.
 */
public class EventTransformer extends NotifTransformer
{
  /**
   * Element name to template element, filled by createElement and read by setAttribute.
   */
  private Map elemMap = new HashMap();
  /**
   * One document reused across calls; values from each call overwrite the previous ones in place.
   */
  private Document template = null;

  private static final String TAG_EVENT = "event";


  public EventTransformer(int mode)
  {
    super(mode);

    // 1 = presentation mode
    if (mode != MODE_PRESENTATION)
    {
      // Other modes are rejected before any template is built.
      throw new IllegalArgumentException("Only presentation mode is supported");
    }

    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      template = builder.newDocument();

      Element rootElem = template.createElement("event");
      template.appendChild(rootElem);
      createPresentationTemplate(rootElem);
    } catch (Throwable t)
    {
      // Template creation failures become unchecked, so the constructor declares no checked
      // exceptions.
      throw new RuntimeException("Could not create DOM template", t);
    }
  }


  private void createPresentationTemplate(Element rootElem)
  {
    createElement(rootElem, "AddTxt");
    createElement(rootElem, "EventType");
    createElement(rootElem, "EventId");
    createElement(rootElem, "EmsTime");
    createElement(rootElem, "Source");
    createElement(rootElem, "NeTime");
    createElement(rootElem, "NE");
    createElement(rootElem, "SCM");
    createElement(rootElem, "Id");
    createElement(rootElem, "Description");
  }

  /**
   * Needs no template and no lock. The line is the literal "event" followed by nine escaped
   * values, each preceded by CSV_DEL, with no trailing delimiter.
   */
  public String toCsvString(Notification notif) throws Exception
  {
    // A notification of another type fails here with ClassCastException.
    EventNotification event = (EventNotification) notif;

    StringBuffer sb = new StringBuffer();
    sb.append("event");
    sb.append(CSV_DEL);
    sb.append(escape(event.getAdditionalText()));
    sb.append(CSV_DEL);
    sb.append(escape(event.getEventType()));
    sb.append(CSV_DEL);
    sb.append(escape(event.getEventId()));
    sb.append(CSV_DEL);
    sb.append(escape(getTime(event.getEmsTimeStamp())));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(event.getMOID())));
    sb.append(CSV_DEL);
    sb.append(escape(getTime(event.getNeTimeStamp())));
    sb.append(CSV_DEL);
    sb.append(escape(getMoid(event.getMeMoid())));
    sb.append(CSV_DEL);
    sb.append(escape("" + event.getSCM()));
    sb.append(CSV_DEL);
    sb.append(escape("" + event.getSequenceNumber()));

    return sb.toString();
  }

  /**
   * Fills the shared template and serializes only its root element with an identity Transformer;
   * the indent flag chooses between a plain writer and IndentFilterWriter.
   */
  public synchronized String toXMLString(Notification notif, boolean indent) throws Exception
  {
    EventNotification event = (EventNotification) notif;

    // Add contents
    setAttribute("AddTxt",      event.getAdditionalText());
    setAttribute("EventType",   event.getEventType());
    setAttribute("EventId",     event.getEventId());
    setAttribute("EmsTime",     getTime(event.getEmsTimeStamp()));
    setAttribute("Source",      getMoid(event.getMOID()));
    setAttribute("NeTime",      getTime(event.getNeTimeStamp()));
    setAttribute("NE",          getMoid(event.getMeMoid()));
    setAttribute("SCM",         "" + event.getSCM());
    setAttribute("Id",          "" + event.getSequenceNumber());

    // Transform document to string
    Transformer transformer = TransformerFactory.newInstance().newTransformer();

    DOMSource source = new DOMSource(template.getFirstChild());

    StringWriter strw = new StringWriter(1000);
    StreamResult result = null;

    if (indent)
    {
      // Indented output passes through IndentFilterWriter with the INDENT property set; strw is
      // read only after that writer is closed.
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


  private void createElement(Element rootElem, String attrName)
  {
    Element elem= template.createElement(attrName);
    rootElem.appendChild(elem);
    elemMap.put(attrName, elem);
  }

  /**
   * Sets the "val" attribute of the named template element; a name not created by
   * createPresentationTemplate gives NullPointerException.
   */
  private void setAttribute(String attrName, String attrValue)
  {
    Element elem = (Element) elemMap.get(attrName);
    elem.setAttribute("val", attrValue);
  }
}
