package com.obterio.tools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lecture d'un document XML : recherche d'un element par son attribut id
 */
public class XmlDatas {

	private Document document;

	public XmlDatas(InputStream inputStream) throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		// normalize merges adjacent text nodes, so getTextContent reads each value whole.
		document.getDocumentElement().normalize();
	}

	/**
	 * @return l'element dont l'attribut id vaut sId, null si aucun
	 */
	public Node searchWithId(String sId) {
		// "*" lists every element in document order, so the first matching id wins. Each call
		// scans the whole document.
		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			// getElementsByTagName only yields elements, so the cast holds. A null sId throws.
			if (sId.equals(((Element) elements.item(i)).getAttribute("id"))) {
				return elements.item(i);
			}
		}
		return null;
	}

	/**
	 * @return le texte de l'enfant sTag de l'element, "" si absent
	 */
	public String getValueElement(Node node, String sTag) {
		for (Node enfant = node.getFirstChild(); enfant != null; enfant = enfant.getNextSibling()) {
			// Only direct children are checked, and the first one with the tag wins. Its text
			// includes nested text and is trimmed.
			if (enfant.getNodeType() == Node.ELEMENT_NODE && sTag.equals(enfant.getNodeName())) {
				return enfant.getTextContent().trim();
			}
		}
		return "";
	}
}
