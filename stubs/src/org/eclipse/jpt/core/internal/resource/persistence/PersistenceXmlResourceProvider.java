// Stand-in for org.eclipse.jpt.core (JPA tooling): gives the resource of a project's
// META-INF/persistence.xml, in its first source folder. While the platform runs there is one
// resource per file, read again once the file changes, so that unsaved edits made through one
// provider are seen through another and saved together.
package org.eclipse.jpt.core.internal.resource.persistence;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jpt.core.resource.xml.JpaXmlResource;

public class PersistenceXmlResourceProvider {

	private static final Map<IFile, JpaXmlResource> resources = new HashMap<>();

	private final IFile file;

	private PersistenceXmlResourceProvider(IFile file) {
		this.file = file;
	}

	public static PersistenceXmlResourceProvider getDefaultXmlResourceProvider(IProject project) {
		return new PersistenceXmlResourceProvider(getDefaultFile(project));
	}

	public static IFile getDefaultFile(IProject project) {
		IContainer root = project;
		try {
			for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					if (entry.getPath().segmentCount() > 1) {
						root = project.getWorkspace().getRoot().getFolder(entry.getPath());
					}
					break;
				}
			}
		} catch (JavaModelException e) {
			// not a Java project: the file lies in the project itself
		}
		return root.getFile(new Path("META-INF/persistence.xml"));
	}

	/** Null while the file does not exist. */
	public JpaXmlResource getXmlResource() {
		synchronized (resources) {
			if (!file.exists()) {
				resources.remove(file);
				return null;
			}
			JpaXmlResource resource = resources.get(file);
			if (resource == null || !resource.isCurrent()) {
				resource = new JpaXmlResource(file);
				resources.put(file, resource);
			}
			return resource;
		}
	}
}
