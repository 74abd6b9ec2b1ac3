// Stand-in for org.eclipse.jpt.core (JPA tooling): installing the JPA facet writes
// META-INF/persistence.xml, with one persistence unit named after the project, into the project's
// first source folder, unless the file is there already.
package org.eclipse.jpt.core.internal.facet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class JpaFacetInstallDelegate implements IDelegate {

	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		IFile file = PersistenceXmlResourceProvider.getDefaultFile(project);
		if (file.exists()) {
			return;
		}
		if (!file.getParent().exists()) {
			((IFolder) file.getParent()).create(true, true, monitor);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<persistence version=\"1.0\" xmlns=\"http://java.sun.com/xml/ns/persistence\">\n"
				+ "\t<persistence-unit name=\"" + project.getName() + "\">\n"
				+ "\t</persistence-unit>\n"
				+ "</persistence>\n";
		file.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, monitor);
	}
}
