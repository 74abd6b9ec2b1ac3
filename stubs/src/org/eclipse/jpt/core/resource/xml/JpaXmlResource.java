// Stand-in for org.eclipse.jpt.core (JPA tooling): persistence.xml read into a DOM document, edited
// through the model objects and written back through the workspace file.
package org.eclipse.jpt.core.resource.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jpt.core.resource.persistence.PersistenceFactory;
import org.eclipse.jpt.core.resource.persistence.XmlObject;
import org.eclipse.jpt.core.resource.persistence.XmlPersistence;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JpaXmlResource {

	private final IFile file;
	private final Document document;
	private long stamp;

	public JpaXmlResource(IFile file) {
		this.file = file;
		this.stamp = file.getModificationStamp();
		this.document = load(file);
	}

	private static Document load(IFile file) {
		try (InputStream in = file.getContents(true)) {
			return PersistenceFactory.newBuilderFactory().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			// a file that holds no element yet reads as an empty document
			return PersistenceFactory.newDocument();
		}
	}

	public IFile getFile() {
		return file;
	}

	/** False once the file has changed since it was read or saved. */
	public boolean isCurrent() {
		return stamp == file.getModificationStamp();
	}

	/** The persistence element; null while the file holds none. */
	public Object getRootObject() {
		Element root = document.getDocumentElement();
		return root != null && "persistence".equals(root.getLocalName()) ? new XmlPersistence(root) : null;
	}

	/** The root object, to which one can be added when there is none. */
	public List<Object> getContents() {
		return new AbstractList<Object>() {
			@Override
			public Object get(int index) {
				if (index != 0 || getRootObject() == null) {
					throw new IndexOutOfBoundsException(index);
				}
				return getRootObject();
			}

			@Override
			public int size() {
				return getRootObject() == null ? 0 : 1;
			}

			@Override
			public void add(int index, Object object) {
				Element root = XmlObject.adopt(document, ((XmlObject) object).getElement());
				root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE, root.getNamespaceURI());
				if (document.getDocumentElement() != null) {
					document.replaceChild(root, document.getDocumentElement());
				} else {
					document.appendChild(root);
				}
			}
		};
	}

	/**
	 * The options are ignored here, unlike an EMF resource's save, which reads them.
	 */
	public void save(Map<?, ?> options) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			document.setXmlStandalone(true);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
		} catch (TransformerException | CoreException e) {
			throw new IOException(e);
		}
		stamp = file.getModificationStamp();
	}
}
