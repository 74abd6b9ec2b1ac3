// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy extends IServer {

	void setAttribute(String name, String value);

	void setAttribute(String name, boolean value);

	/**
	 * Unlike in WTP, neither this nor save declares CoreException.
	 */
	void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor);

	IServer save(boolean force, IProgressMonitor monitor);
}
