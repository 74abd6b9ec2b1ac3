// Stand-in for org.eclipse.jpt.core (JPA tooling): the base of the persistence.xml model classes.
// Each is a view of one element of the file's DOM, so edits happen in place and whatever the model
// does not know is kept.
package org.eclipse.jpt.core.resource.persistence;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmlObject {

	private final Element element;

	XmlObject(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	String attribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	void setAttribute(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	List<Element> children(String localName) {
		List<Element> children = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				children.add((Element) n);
			}
		}
		return children;
	}

	Element child(String localName) {
		List<Element> children = children(localName);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Inserts a new element of that name before the node, or at the end when it is null. */
	Element insert(String localName, Node before) {
		Element child = element.getOwnerDocument().createElementNS(element.getNamespaceURI(), localName);
		child.setPrefix(element.getPrefix());
		return (Element) element.insertBefore(child, before);
	}

	void insert(XmlObject child, Node before) {
		element.insertBefore(adopt(element, child.getElement()), before);
	}

	/** Moves an element made by the factory into the parent's document, in the parent element's namespace. */
	public static Element adopt(Node parent, Element child) {
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		document.adoptNode(child);
		if (parent instanceof Element) {
			String prefix = parent.getPrefix();
			String name = prefix == null ? child.getLocalName() : prefix + ':' + child.getLocalName();
			return (Element) document.renameNode(child, parent.getNamespaceURI(), name);
		}
		return child;
	}
}
