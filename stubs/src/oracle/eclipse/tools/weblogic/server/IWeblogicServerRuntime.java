// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter: a plain stand-in).
package oracle.eclipse.tools.weblogic.server;

import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.ServerCore;

/** The WebLogic runtime types that the stand-in's plugin.xml declares. */
public interface IWeblogicServerRuntime {

	IRuntimeType RUNTIME_TYPE_9_2 = ServerCore.findRuntimeType("com.bea.weblogic92");
	IRuntimeType RUNTIME_TYPE_10_0 = ServerCore.findRuntimeType("com.bea.weblogic100");
}
