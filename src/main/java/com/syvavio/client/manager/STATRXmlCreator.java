/*
 * Turns one STATREvent into an indented XML string. The result is an event element carrying the
 * event's name, time, time zone, order and optional value, plus the installation and execution
 * keys from STATRProperties. It gets one param child per parameter that has both a name and a
 * value. createXml builds a fresh DOM document in the doc field, which both element helpers write
 * into, so they only work during a createXml call. The instance reads STATRProperties.instance()
 * when constructed, so it must be created after STATRProperties.createInstance.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATRParam;
import com.syvavio.client.bean.STATRParamType;
import com.syvavio.client.event.STATREvent;
import com.syvavio.client.utils.STATRUtils;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class STATRXmlCreator {

    
    /**
     * STATRSender wraps batches of event elements in this element.
     */
    public static final String STAT_TAG_PACKAGE = "package";
    public static final String STAT_MOUSE_CURSOR_X = "mouse-cursorX";
    public static final String STAT_MOUSE_CURSOR_Y = "mouse-cursorY";
    public static final String STAT_WINDOW_CAPTION = "window-caption";
    public static final String STAT_PARENT_WINDOW_CAPTION = "parent-window-caption";
    public static final String STAT_WINDOW_WIDTH = "window-width";
    public static final String STAT_WINDOW_HEIGHT = "window-height";
    
    
    private static final String STAT_TAG_EVENT = "event";
    private static final String STAT_TAG_PARAM = "param";
    private static final String STAT_ATTR_INSTALLATION_KEY = "installation";
    private static final String STAT_ATTR_EXECUTION_KEY = "execution";
    private static final String STAT_ATTR_DATE_TIME = "dt";
    private static final String STAT_ATTR_TIMEZONE = "tz";
    private static final String STAT_ATTR_ORDER = "ord";
    private static final String STAT_ATTR_NAME = "name";
    private static final String STAT_ATTR_VALUE = "value";
    private static final String STAT_ATTR_TYPE = "type";
    
    /**
     * Replaced on every createXml call.
     */
    private Document doc;
    private STATRProperties properties;
    
    public STATRXmlCreator() {
	properties = STATRProperties.instance();
    }
    
    public String createXml(final STATREvent currentEvent) throws Exception {

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = factory.newDocumentBuilder();

	DOMImplementation impl = builder.getDOMImplementation();
	doc = impl.createDocument(null, null, null);

	final Element eventElement = createEventElement(currentEvent);
	doc.appendChild(eventElement);
	
	List<STATRParam> params = currentEvent.getParams();
	
	for (STATRParam param: params) {
	    // Parameters with a null or empty name or value are left out.
	    if (!STATRUtils.isNullOrEmpty(param.getName()) && !STATRUtils.isNullOrEmpty(param.getValue())) {
		eventElement.appendChild(createParamElement(param));
	    }
	}
	

	// transforming doc to string
	DOMSource domSource = new DOMSource(doc);
	// init transformer
	TransformerFactory tf = TransformerFactory.newInstance();
	Transformer transformer = tf.newTransformer();
	transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	// This Apache XSLT output extension sets the indentation that INDENT turns on to four spaces.
	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	
	StringWriter sw = new StringWriter();
	transformer.transform(domSource, new StreamResult(sw));
	// Trimming drops the whitespace the transformer leaves around the output.
	return sw.toString().trim();

    }
    
    
    private Element createEventElement(final STATREvent event) {
	Element eventElement = doc.createElement(STAT_TAG_EVENT);
	eventElement.setAttribute(STAT_ATTR_NAME, event.getName());
	eventElement.setAttribute(STAT_ATTR_DATE_TIME, STATRUtils.dateTimeToXml(event.getEventTime()));
	eventElement.setAttribute(STAT_ATTR_TIMEZONE, STATRUtils.timeZoneToString(event.getTimeZone()));
	eventElement.setAttribute(STAT_ATTR_ORDER, String.valueOf(event.getOrder()));
	// The installation key is wrapped in braces, giving {} when it is unset.
	eventElement.setAttribute(STAT_ATTR_INSTALLATION_KEY, "{" + properties.getString(STATRProperties.PROP_INSTALLATION_KEY, "") + "}");
	eventElement.setAttribute(STAT_ATTR_EXECUTION_KEY, properties.getString(STATRProperties.PROP_EXECUTION_KEY, ""));
	if (!STATRUtils.isNullOrEmpty(event.getValue())) {
	    eventElement.setAttribute(STAT_ATTR_VALUE, event.getValue());
	}
	return eventElement;
    }

    
    private Element createParamElement(final STATRParam param) {
	Element paramElement = doc.createElement(STAT_TAG_PARAM);
	paramElement.setAttribute(STAT_ATTR_NAME, param.getName());
	paramElement.setAttribute(STAT_ATTR_VALUE, param.getValue());
	// The type attribute is omitted for NONE; other types are written with toString.
	if (param.getType() != STATRParamType.NONE) {
	    paramElement.setAttribute(STAT_ATTR_TYPE, param.getType().toString());
	}
	
	return paramElement;
    }
    
    
}
