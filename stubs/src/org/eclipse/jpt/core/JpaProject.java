// Stand-in for org.eclipse.jpt.core (JPA tooling): a project with the JPA facet.
package org.eclipse.jpt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.jpt.db.ConnectionProfile;
import org.osgi.service.prefs.BackingStoreException;

public class JpaProject {

	private final IProject project;

	JpaProject(IProject project) {
		this.project = project;
	}

	/** The profile that the project's settings name; null when they name none, or one not defined. */
	public ConnectionProfile getConnectionProfile() {
		String name = JptCorePlugin.getConnectionProfileName(project);
		try {
			return name == null ? null : ConnectionProfile.find(name);
		} catch (BackingStoreException e) {
			return null;
		}
	}
}
