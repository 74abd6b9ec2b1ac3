// Stand-in for org.eclipse.jpt.core (JPA tooling): a live list of the child elements of one name,
// through which model objects are added and removed in the DOM.
package org.eclipse.jpt.core.resource.persistence;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;

final class ElementList<T extends XmlObject> extends AbstractList<T> {

	private final XmlObject parent;
	private final String name;
	private final Function<Element, T> view;

	ElementList(XmlObject parent, String name, Function<Element, T> view) {
		this.parent = parent;
		this.name = name;
		this.view = view;
	}

	@Override
	public T get(int index) {
		return view.apply(parent.children(name).get(index));
	}

	@Override
	public int size() {
		return parent.children(name).size();
	}

	@Override
	public void add(int index, T object) {
		List<Element> elements = parent.children(name);
		parent.insert(object, index < elements.size() ? elements.get(index) : null);
	}

	@Override
	public T remove(int index) {
		Element element = parent.children(name).get(index);
		element.getParentNode().removeChild(element);
		return view.apply(element);
	}
}
