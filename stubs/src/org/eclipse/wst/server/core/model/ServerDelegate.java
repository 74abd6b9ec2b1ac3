// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core.model;

import org.eclipse.wst.server.core.IServer;

/** The adapter of a server type, created by the server from its type's class. */
public abstract class ServerDelegate {

	private IServer server;

	public final void initialize(IServer server) {
		this.server = server;
	}

	public IServer getServer() {
		return server;
	}
}
