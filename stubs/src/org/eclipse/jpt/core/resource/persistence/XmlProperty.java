// Stand-in for org.eclipse.jpt.core (JPA tooling): a property element of a persistence unit.
package org.eclipse.jpt.core.resource.persistence;

import org.w3c.dom.Element;

public class XmlProperty extends XmlObject {

	XmlProperty(Element element) {
		super(element);
	}

	public String getName() {
		return attribute("name");
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	public void setValue(String value) {
		setAttribute("value", value);
	}
}
