// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

/** A kind of server runtime, declared on the runtimeTypes extension point. */
public interface IRuntimeType {

	String getId();

	IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor);
}
