// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IServer {

	int STATE_STARTED = 2;
	int STATE_STOPPED = 4;
	int PUBLISH_INCREMENTAL = 1;

	/** The modules the next publish hands on, a removed one until it is published. */
	IModule[] getModules();

	/** The server's adapter (its server type's class) when it is an instance of the given type, else null. */
	Object loadAdapter(Class adapter, IProgressMonitor monitor);

	String getAttribute(String name, String defaultValue);

	boolean getAttribute(String name, boolean defaultValue);

	/** Runs the publish tasks registered for this server type on its modules, in the order of their operations. */
	IStatus publish(int kind, IProgressMonitor monitor);

	void restart(String launchMode, IProgressMonitor monitor);

	int getServerState();

	String getMode();
}
