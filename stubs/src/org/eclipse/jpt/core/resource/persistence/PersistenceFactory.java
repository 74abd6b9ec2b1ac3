// Stand-in for org.eclipse.jpt.core (JPA tooling): makes the persistence.xml model objects. Their
// elements move into a file's document, and its namespace, when they are added to it.
package org.eclipse.jpt.core.resource.persistence;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The JPT factory makes EMF objects; this stub wraps DOM elements made in one scratch document.
 */
public class PersistenceFactory {

	private static final String NAMESPACE = "http://java.sun.com/xml/ns/persistence";
	public static final PersistenceFactory eINSTANCE = new PersistenceFactory();

	private final Document scratch = newDocument();

	public static Document newDocument() {
		try {
			return newBuilderFactory().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static DocumentBuilderFactory newBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	private synchronized Element create(String name) {
		return scratch.createElementNS(NAMESPACE, name);
	}

	public XmlPersistence createXmlPersistence() {
		return new XmlPersistence(create("persistence"));
	}

	public XmlPersistenceUnit createXmlPersistenceUnit() {
		return new XmlPersistenceUnit(create("persistence-unit"));
	}

	public XmlProperties createXmlProperties() {
		return new XmlProperties(create("properties"));
	}

	public XmlProperty createXmlProperty() {
		return new XmlProperty(create("property"));
	}

	/**
	 * dataType is ignored here; the generated EMF factory uses it only in its error message.
	 */
	public XmlPersistenceUnitTransactionType createXmlPersistenceUnitTransactionTypeFromString(Object dataType, String value) {
		return XmlPersistenceUnitTransactionType.valueOf(value);
	}
}
