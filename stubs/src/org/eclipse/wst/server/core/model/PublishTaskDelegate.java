// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core.model;

import java.util.List;

import org.eclipse.wst.server.core.IServer;

/** A class registered on the publishTasks extension point, asked for operations on each publish. */
public abstract class PublishTaskDelegate {

	public abstract PublishOperation[] getTasks(IServer server, List modules);
}
