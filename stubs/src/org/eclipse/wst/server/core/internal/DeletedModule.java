// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IModule;

/** A server's module whose project no longer exists. */
public class DeletedModule implements IModule {

	private final String id;
	private final String name;

	public DeletedModule(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IProject getProject() {
		return null;
	}
}
