// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter, a host program's adapter:
// a plain stand-in).
package oracle.eclipse.tools.weblogic.server;

/** The type a server is adapted to when it is a WebLogic server. */
public interface IWeblogicServer {
}
