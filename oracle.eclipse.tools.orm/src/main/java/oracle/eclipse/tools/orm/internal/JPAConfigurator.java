/*
 * Base class for configurators that edit a project's persistence.xml model. updatePersistenceXml
 * and cleanupPersistenceXml locate the resource with retries and stop with a CoreException unless
 * the file exists and is writable on disk. update also gives the root a version of 1.0 when it has
 * none. Neither method saves: subclasses call them first, then edit the model with the
 * get-or-create helpers and setProperty, and save the resource themselves.
 */
package oracle.eclipse.tools.orm.internal;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.jpt.core.resource.persistence.PersistenceFactory;
import org.eclipse.jpt.core.resource.persistence.XmlPersistence;
import org.eclipse.jpt.core.resource.persistence.XmlPersistenceUnit;
import org.eclipse.jpt.core.resource.persistence.XmlProperties;
import org.eclipse.jpt.core.resource.persistence.XmlProperty;
import org.eclipse.jpt.core.resource.xml.JpaXmlResource;

public abstract class JPAConfigurator {

	/**
	 * Returns the existing root, or creates an empty persistence root and adds it to the resource
	 * contents so later edits are saved with it.
	 */
	protected XmlPersistence getPersistence(JpaXmlResource persistenceResource) {
		if (persistenceResource.getRootObject() != null) {
			return (XmlPersistence)persistenceResource.getRootObject();
		} 

		XmlPersistence ret = PersistenceFactory.eINSTANCE.createXmlPersistence();
		persistenceResource.getContents().add(ret);
		return ret;
	}

	protected XmlProperties getPersistenceUnitProperties(XmlPersistenceUnit persistenceUnitResource) {
		if (persistenceUnitResource.getProperties() != null) {
			return persistenceUnitResource.getProperties();
		}
		XmlProperties properties = PersistenceFactory.eINSTANCE.createXmlProperties();
		persistenceUnitResource.setProperties(properties);
		return properties;
	}

	/**
	 * Only the first persistence unit is ever used; when there is none, a new unit named after the
	 * project is appended.
	 */
	protected XmlPersistenceUnit getPersistenceUnit(IProject project,
			XmlPersistence persistence) {
		XmlPersistenceUnit persistenceUnitResource = null;
		if (persistence.getPersistenceUnits() != null
				&& persistence.getPersistenceUnits().size() > 0) {

			persistenceUnitResource = persistence.getPersistenceUnits().get(0);
		} else {
			persistenceUnitResource = PersistenceFactory.eINSTANCE
					.createXmlPersistenceUnit();
			persistenceUnitResource.setName(project.getName());
			persistence.getPersistenceUnits().add(persistenceUnitResource);
		}
		return persistenceUnitResource;
	}

	/**
	 * Appends a new property without looking for one of the same name, so existing values are not
	 * replaced.
	 */
	protected void setProperty(XmlProperties properties, String name,
			String value) {
		XmlProperty property = PersistenceFactory.eINSTANCE.createXmlProperty();
		property.setName(name);
		property.setValue(value);
		properties.getProperties().add(property);
	}

	public void updatePersistenceXml(IProject project,
			IProgressMonitor monitor) throws CoreException {

		JpaXmlResource persistenceResource = getPersistenceResource(project);

		IFile file = persistenceResource.getFile();
		// A resource whose workspace file is absent is rejected before any edit.
		if (!file.exists()) {
			throw OrmToolsPlugin.createCoreException("persistence.xml not found in project " + project.getName());
		}
		File f = file.getLocation().toFile();
		// Writability is tested on the local file-system copy, so a read-only file fails here with
		// guidance, before subclasses edit the model.
		if (!f.canWrite()) {
			String msg = "Failed to update " + f.getName() + ". The file is readonly. Please make sure the file is writable and reinstall the facet.";
			throw OrmToolsPlugin.createCoreException(msg);
		} 

		XmlPersistence persistence = getPersistence(persistenceResource);

		if (persistence.getVersion() == null) {
			persistence.setVersion("1.0"); //$NON-NLS-1$
		}
	}

	/**
	 * Throws CoreException when no resource turns up within the attempts.
	 */
	private JpaXmlResource getPersistenceResource(IProject project)
			throws CoreException {
		PersistenceXmlResourceProvider modelProvider = PersistenceXmlResourceProvider
				.getDefaultXmlResourceProvider(project);

		// Up to 10 attempts; each null result is followed by a 1 s sleep, so about 10 s in all. An
		// exception uses up an attempt too.
		int retry = 10;
		JpaXmlResource persistenceResource = null;
		while (retry > 0) {
			try {
				persistenceResource = modelProvider.getXmlResource();
				if (persistenceResource == null) {
					Thread.sleep(1000);
				} else {
					break;
				}
			} catch (Exception e) {
				// try again, counting this attempt
			}
			// Reached after a null result or an exception, but not after a break; an exception
			// goes straight to the next attempt without the 1 s pause.
			retry--;
		}

		if (persistenceResource == null) {
			throw  OrmToolsPlugin.createCoreException("persistence.xml not found in project " + project.getName());
		}
		return persistenceResource;
	}

	/**
	 * Same lookup and file checks as update, without touching the model.
	 */
	public void cleanupPersistenceXml(IProject project,
			IProgressMonitor monitor) throws CoreException {
		JpaXmlResource persistenceResource = getPersistenceResource(project);

		IFile file = persistenceResource.getFile();
		if (!file.exists()) {
			throw OrmToolsPlugin.createCoreException("persistence.xml not found in project " + project.getName());
		}
		File f = file.getLocation().toFile();
		if (!f.canWrite()) {
			String msg = "Failed to update " + f.getName() + ". The file is readonly. Please make sure the file is writable and reinstall the facet.";
			throw OrmToolsPlugin.createCoreException(msg);
		}
	}

}
