// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeWorkingCopy extends IRuntime {

	/** Adds the runtime to those that ServerCore knows. */
	IRuntime save(boolean force, IProgressMonitor monitor);
}
