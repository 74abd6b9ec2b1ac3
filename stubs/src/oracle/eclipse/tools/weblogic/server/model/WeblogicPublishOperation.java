// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter: a plain stand-in): hands
// each root module of the server, with its publish kind, to processRootModule until the publish is
// cancelled.
package oracle.eclipse.tools.weblogic.server.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.PublishOperation;

public abstract class WeblogicPublishOperation extends PublishOperation {

	private final IServer server;

	public WeblogicPublishOperation(String label, String description, IServer server) {
		super(label, description);
		this.server = server;
	}

	@Override
	public void execute(IProgressMonitor monitor, IAdaptable info) throws CoreException {
		for (IModule module : server.getModules()) {
			if (monitor.isCanceled()) {
				return;
			}
			int kind = ((Server) server).getPublishKind(module);
			processRootModule(new IWeblogicModule() {
				public int getKind() {
					return kind;
				}

				public IModule getModule() {
					return module;
				}
			}, monitor);
		}
	}

	protected abstract void processRootModule(IWeblogicModule module, IProgressMonitor monitor) throws CoreException;
}
