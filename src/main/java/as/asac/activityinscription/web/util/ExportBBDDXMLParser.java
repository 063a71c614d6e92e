/*
 * Parses an XML string at construction time with SAX and collects the text of each child of a
 * RECORD element into a name-to-text map. Each finished record is stored under a sequential index
 * from 0, so results are ready as soon as the constructor returns. The inner handler writes
 * straight into the outer map, and its boolean flags track whether parsing is inside RECORDS, a
 * RECORD and a field. Parser setup, SAX and I/O failures are wrapped in SystemException.
 */
package as.asac.activityinscription.web.util;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExportBBDDXMLParser {
	private static Log log = LogFactoryUtil.getLog(ExportBBDDXMLParser.class);
	/**
	 * Keys are record positions in document order; each value maps a field element name to its
	 * text, e.g. {0={NAME=Ana}, 1={NAME=Luis}}.
	 */
	protected Map<Integer, Map<String, String>> elementsMap = new HashMap<Integer, Map<String,String>>();

	public ExportBBDDXMLParser(String xml) {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		SAXParser saxParser;
		try {
			// External entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			// The handler is a non-static inner class, so it fills this instance's elementsMap
			// during the parse.
			saxParser.parse(new InputSource(new StringReader(xml)), new DomainAccessXMLReader());

		} catch (ParserConfigurationException e) {
			throw new SystemException(e);
		} catch (SAXException e) {
			throw new SystemException(e);
		} catch (IOException e) {
			throw new SystemException(e);
		}
	}
	
	private class DomainAccessXMLReader extends DefaultHandler {

		boolean isRecords = false;
		boolean isRecord = false;
		boolean isElement = false; 
		/**
		 * Index given to the next completed record; it is incremented only when a RECORD closes.
		 */
		Integer count = 0;
		String element = "";
		Map<String, String> attributesMap = new HashMap<String, String>(); 

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			
			// Remembers the most recently opened tag so characters() knows which field the text
			// belongs to.
			element = new String(qName);

			if(qName.equalsIgnoreCase("RECORDS")){
				isRecords = true;
			}
			
			if(qName.equalsIgnoreCase("RECORD")){
				isRecord = true;
			}
			
			// Marks that a field has opened. The flag is also set when RECORDS opens, so text
			// right after RECORD or RECORDS is excluded by the name check in characters() instead.
			if(!isElement && !qName.equalsIgnoreCase("RECORD") && !qName.equalsIgnoreCase("RECORD")){
				isElement = true;
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			
			if(qName.equalsIgnoreCase("RECORDS")){
				isRecords = false;
			}
			
			if(qName.equalsIgnoreCase("RECORD")){
				isRecord = false;
				elementsMap.put(count, attributesMap);
				count++;
				// A fresh map per record keeps the map already stored from being changed by the
				// next record's fields.
				attributesMap = new HashMap<String, String>();
			}
			
			// Closing a field clears the flag, so whitespace between fields and between records is
			// not recorded.
			if(isElement && !qName.equalsIgnoreCase("RECORD") && !qName.equalsIgnoreCase("RECORDS")){
				isElement = false;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			String value = new String(ch, start, length);

			if( isRecords && isRecord && isElement && !element.equalsIgnoreCase("RECORD") && !element.equalsIgnoreCase("RECORDS") ){
				// SAX may split one element's text across several characters() calls, so later
				// chunks are appended to the value already stored.
				if(Validator.isNotNull(attributesMap.get(element))){
					attributesMap.put(element, attributesMap.get(element)+value);
				} else {
					attributesMap.put(element, value);
				}
			}
		}
	}

	
	public Map<Integer, Map<String, String>> getElementsMap() {
		return elementsMap;
	}

	/**
	 * Replaces the whole result map; records parsed earlier stay only in the old map.
	 */
	public void setElementsMap(
			Map<Integer, Map<String, String>> elementsMap) {
		this.elementsMap = elementsMap;
	}
	
	
}
