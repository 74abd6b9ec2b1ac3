// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/** A kind of server, declared on the serverTypes extension point with its adapter class. */
public interface IServerType {

	IServerWorkingCopy createServer(String id, IFile file, IRuntime runtime, IProgressMonitor monitor);
}
