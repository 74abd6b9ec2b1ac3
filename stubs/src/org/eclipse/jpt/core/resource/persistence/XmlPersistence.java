// Stand-in for org.eclipse.jpt.core (JPA tooling): the persistence element of persistence.xml.
package org.eclipse.jpt.core.resource.persistence;

import java.util.List;

import org.w3c.dom.Element;

public class XmlPersistence extends XmlObject {

	public XmlPersistence(Element element) {
		super(element);
	}

	public String getVersion() {
		return attribute("version");
	}

	public void setVersion(String version) {
		setAttribute("version", version);
	}

	/**
	 * Each call gives a new live DOM view; EMF returns one kept EList.
	 */
	public List<XmlPersistenceUnit> getPersistenceUnits() {
		return new ElementList<>(this, "persistence-unit", XmlPersistenceUnit::new);
	}
}
