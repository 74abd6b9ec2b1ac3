// Stand-in for org.eclipse.jpt.core (JPA tooling): the properties element of a persistence unit.
package org.eclipse.jpt.core.resource.persistence;

import java.util.List;

import org.w3c.dom.Element;

public class XmlProperties extends XmlObject {

	XmlProperties(Element element) {
		super(element);
	}

	public List<XmlProperty> getProperties() {
		return new ElementList<>(this, "property", XmlProperty::new);
	}
}
