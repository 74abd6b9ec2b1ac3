// Stand-in for org.eclipse.jpt.core (JPA tooling): JPA projects, and the connection profile named
// in a project's settings.
package org.eclipse.jpt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class JptCorePlugin {

	public static final String FACET_ID = "jpt.jpa";

	/** The JPA project of a project with the JPA facet; null for any other project. */
	public static JpaProject getJpaProject(IProject project) {
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			if (facetedProject != null && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(FACET_ID))) {
				return new JpaProject(project);
			}
		} catch (CoreException e) {
			// not a faceted project that can be read
		}
		return null;
	}

	public static String getConnectionProfileName(IProject project) {
		return settings(project).get("connectionProfileName", null);
	}

	/** Records the project's connection profile, as the JPA facet wizard does. */
	public static void setConnectionProfileName(IProject project, String name) throws BackingStoreException {
		Preferences settings = settings(project);
		settings.put("connectionProfileName", name);
		settings.flush();
	}

	private static Preferences settings(IProject project) {
		return new ProjectScope(project).getNode("org.eclipse.jpt.core");
	}
}
