/*
 * Parses an XML string once, inside the constructor, and keeps each element that carries
 * attributes as one entry of an insertion-ordered map. A private SAX handler fills that map during
 * the parse, so getAttributesMap returns the finished result as soon as construction returns. Any
 * parser setup, syntax or read failure is rethrown as a SystemException, so no partially built
 * parser is ever handed back.
 */
package as.asac.activityinscription.web.util;

import com.liferay.portal.kernel.exception.SystemException;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class ActivitiesXMLParser {
	/**
	 * Keys are "0", "1" and so on, in document order; for <a><b x="1"/><c/><d y="2"/></a> it holds
	 * "0" for b and "1" for d, because a and c have no attributes.
	 */
	protected Map<String, Attributes> attributesMap = new LinkedHashMap<String, Attributes>();

	public ActivitiesXMLParser(String xml) {
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			// External entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new ActivitiesXMLReader());
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new SystemException(e);
		}
	}

	// Each element with attributes is one activity record
	private class ActivitiesXMLReader extends DefaultHandler {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (attributes.getLength() > 0) {
				// Using the current size as the key keeps the numbering dense even though elements
				// without attributes are skipped. AttributesImpl copies the values because a SAX
				// parser may reuse the Attributes object once this callback returns.
				attributesMap.put(String.valueOf(attributesMap.size()), new AttributesImpl(attributes));
			}
		}
	}

	public Map<String, Attributes> getAttributesMap() {
		return attributesMap;
	}
}
