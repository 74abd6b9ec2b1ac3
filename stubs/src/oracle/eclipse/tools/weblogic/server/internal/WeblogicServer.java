// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter: a plain stand-in): the
// server's domain folder and whether it runs on another machine are server attributes.
package oracle.eclipse.tools.weblogic.server.internal;

import oracle.eclipse.tools.weblogic.server.IWeblogicServer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class WeblogicServer extends ServerDelegate implements IWeblogicServer {

	public static final String SERVER_TYPE_ID = "com.bea.weblogic.server";
	public static final String ATTR_DOMAIN_PATH = "domain-path";
	public static final String ATTR_REMOTE = "remote";

	public IPath getDomainPath() {
		return new Path(getServer().getAttribute(ATTR_DOMAIN_PATH, ""));
	}

	public boolean isRemote() {
		return getServer().getAttribute(ATTR_REMOTE, false);
	}
}
