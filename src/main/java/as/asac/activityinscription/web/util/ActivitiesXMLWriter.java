/*
 * Builds an XML request document and returns it serialized as a string. A Solicitud root holds a
 * sec block filled from the usu, pwd, fecha, nonce and token entries of serviceData. After the sec
 * block come Modulo and Metodo, filled from the modulo and metodo entries. Last comes a Parametros
 * element with one child per entry of params.
 */
package as.asac.activityinscription.web.util;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivitiesXMLWriter {
	
	/**
	 * serviceData is read only for the keys usu, pwd, fecha, nonce, token, modulo and metodo; any
	 * other entries are ignored.
	 */
	public String getInscriptionXMLSchema(Map<String, String> params, Map<String, String> serviceData) throws ParserConfigurationException, TransformerException{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// Solicitud
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("Solicitud");
		doc.appendChild(rootElement);

		// sec
		Element secElement = doc.createElement("sec");
		rootElement.appendChild(secElement);

		// incoming user
		Element usuElement = doc.createElement("usu");
		usuElement.appendChild(doc.createTextNode(serviceData.get("usu")));
		secElement.appendChild(usuElement);
		
		// incoming user password
		Element pwdElement = doc.createElement("pwd");
		pwdElement.appendChild(doc.createTextNode(serviceData.get("pwd")));
		secElement.appendChild(pwdElement);
		
		// incoming fecha
		Element fechaElement = doc.createElement("fecha");
		fechaElement.appendChild(doc.createTextNode(serviceData.get("fecha")));
		secElement.appendChild(fechaElement);
		
		// incoming nonce
		Element nonceElement = doc.createElement("nonce");
		nonceElement.appendChild(doc.createTextNode(serviceData.get("nonce")));
		secElement.appendChild(nonceElement);
		
		// incoming token
		Element tokenElement = doc.createElement("token");
		tokenElement.appendChild(doc.createTextNode(serviceData.get("token")));
		secElement.appendChild(tokenElement);
		

		// Modulo
		Element moduloElement = doc.createElement("Modulo");
		moduloElement.appendChild(doc.createTextNode(serviceData.get("modulo")));
		rootElement.appendChild(moduloElement);
		
		// Metodo
		Element metodoElement = doc.createElement("Metodo");
		metodoElement.appendChild(doc.createTextNode(serviceData.get("metodo")));
		rootElement.appendChild(metodoElement);
		
		// Parametros
		Element parametrosElement = doc.createElement("Parametros");

		
		
		// Each params key becomes an element name, so a key that is not a valid XML name makes
		// createElement throw a DOMException. Children follow the map's iteration order; for
		// example, a key a with value 1 yields a child element a with text 1.
		for (Map.Entry<String, String> entry : params.entrySet()){
			Element element = doc.createElement(entry.getKey());
			element.appendChild(doc.createTextNode(entry.getValue()));
			parametrosElement.appendChild(element);
		}
		// Parametros is attached after its children are added, and it ends up last under
		// Solicitud, after Metodo.
		rootElement.appendChild(parametrosElement);

		
		// write the content into a string
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new StringWriter());
		transformer.transform(source, result);
		
		String xmlstring = result.getWriter().toString();
		return xmlstring;
	}

}
