// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

/** A module that servers publish; a project's module is given by ServerUtil. */
public interface IModule {

	String getId();

	String getName();

	/** The module's project; null for a deleted module. */
	IProject getProject();
}
