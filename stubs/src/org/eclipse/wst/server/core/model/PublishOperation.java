// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/** One step of a publish; a server runs its operations by ascending order. */
public abstract class PublishOperation {

	public PublishOperation(String label, String description) {
	}

	public abstract int getOrder();

	public abstract void execute(IProgressMonitor monitor, IAdaptable info) throws CoreException;
}
