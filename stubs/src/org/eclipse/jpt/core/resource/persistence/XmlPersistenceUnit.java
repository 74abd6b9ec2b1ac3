// Stand-in for org.eclipse.jpt.core (JPA tooling): a persistence-unit element of persistence.xml.
package org.eclipse.jpt.core.resource.persistence;

import org.w3c.dom.Element;

public class XmlPersistenceUnit extends XmlObject {

	XmlPersistenceUnit(Element element) {
		super(element);
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	/** Null removes the transaction-type attribute. */
	public void setTransactionType(XmlPersistenceUnitTransactionType transactionType) {
		setAttribute("transaction-type", transactionType == null ? null : transactionType.name());
	}

	/** The provider element follows the description, as the schema orders them; null removes it. */
	public void setProvider(String provider) {
		Element element = child("provider");
		if (provider == null) {
			if (element != null) {
				getElement().removeChild(element);
			}
			return;
		}
		if (element == null) {
			Element description = child("description");
			element = insert("provider", description != null ? description.getNextSibling() : child(null));
		}
		element.setTextContent(provider);
	}

	public XmlProperties getProperties() {
		Element element = child("properties");
		return element == null ? null : new XmlProperties(element);
	}

	/** The properties element is the last of a unit. */
	public void setProperties(XmlProperties properties) {
		insert(properties, null);
	}
}
