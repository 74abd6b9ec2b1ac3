// Stand-in for org.eclipse.wst.server.core (WTP server core): every project is one module.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

public class ServerUtil {

	public static IModule getModule(IProject project) {
		return new ProjectModule(project);
	}

	private record ProjectModule(IProject project) implements IModule {

		public String getId() {
			return project.getName();
		}

		public String getName() {
			return project.getName();
		}

		public IProject getProject() {
			return project;
		}
	}
}
