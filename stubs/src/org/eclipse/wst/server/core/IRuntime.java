// Stand-in for org.eclipse.wst.server.core (WTP server core).
package org.eclipse.wst.server.core;

/** A server runtime installed on this machine. */
public interface IRuntime {

	String getId();

	String getName();

	IRuntimeType getRuntimeType();
}
