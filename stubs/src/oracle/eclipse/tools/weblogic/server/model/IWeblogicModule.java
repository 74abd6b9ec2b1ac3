// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter: a plain stand-in).
package oracle.eclipse.tools.weblogic.server.model;

import org.eclipse.wst.server.core.IModule;

/** A root module being published, with its publish kind (3 when it was removed from the server). */
public interface IWeblogicModule {

	int getKind();

	IModule getModule();
}
