// Stand-in for org.eclipse.wst.server.core (WTP server core): a server with its attributes, its
// modules and the publish kind of each (added, removed, or no change once published), that publishes
// through the publish tasks registered for its type and that starts in the mode it is restarted in.
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class Server implements IServerWorkingCopy {

	private static final int NO_CHANGE = 0;
	private static final int ADDED = 1;
	private static final int REMOVED = 3;

	private final String typeId;
	private final IConfigurationElement type;
	private final Map<String, Object> attributes = new HashMap<>();
	private final Map<String, IModule> modules = new LinkedHashMap<>();
	private final Map<String, Integer> kinds = new HashMap<>();
	private ServerDelegate delegate;
	private int state = STATE_STOPPED;
	private String mode;

	public Server(String typeId, IConfigurationElement type) {
		this.typeId = typeId;
		this.type = type;
	}

	public IModule[] getModules() {
		return modules.values().stream()
				.map(m -> m.getProject() == null || m.getProject().exists() ? m : new DeletedModule(m.getId(), m.getName()))
				.toArray(IModule[]::new);
	}

	/** How the module changed since the last publish: NO_CHANGE, ADDED or REMOVED. */
	public int getPublishKind(IModule module) {
		return kinds.getOrDefault(module.getId(), NO_CHANGE);
	}

	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
		for (IModule module : add == null ? new IModule[0] : add) {
			modules.put(module.getId(), module);
			kinds.put(module.getId(), ADDED);
		}
		for (IModule module : remove == null ? new IModule[0] : remove) {
			kinds.put(module.getId(), REMOVED);
		}
	}

	public Object loadAdapter(Class adapter, IProgressMonitor monitor) {
		if (delegate == null && type.getAttribute("class") != null) {
			try {
				delegate = (ServerDelegate) type.createExecutableExtension("class");
				delegate.initialize(this);
			} catch (CoreException e) {
				return null;
			}
		}
		return adapter.isInstance(delegate) ? delegate : null;
	}

	public String getAttribute(String name, String defaultValue) {
		return (String) attributes.getOrDefault(name, defaultValue);
	}

	public boolean getAttribute(String name, boolean defaultValue) {
		return (Boolean) attributes.getOrDefault(name, defaultValue);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	/**
	 * Stores nothing and ignores force and the monitor, returning this working copy itself; WTP's
	 * save persists the server and returns the saved server rather than the working copy.
	 */
	public IServer save(boolean force, IProgressMonitor monitor) {
		return this;
	}

	/**
	 * The kind argument is ignored and only registered publish tasks run; WTP also hands the kind
	 * to the server's behaviour delegate, which publishes each module.
	 */
	public IStatus publish(int kind, IProgressMonitor monitor) {
		List<IModule> moduleList = Arrays.asList(getModules());
		List<PublishOperation> operations = new ArrayList<>();
		try {
			for (IConfigurationElement task : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.wst.server.core.publishTasks")) {
				if (supportsType(task.getAttribute("typeIds"))) {
					operations.addAll(Arrays.asList(((PublishTaskDelegate) task.createExecutableExtension("class"))
							.getTasks(this, moduleList)));
				}
			}
			operations.sort(Comparator.comparingInt(PublishOperation::getOrder));
			for (PublishOperation operation : operations) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				operation.execute(monitor, null);
			}
		} catch (CoreException e) {
			return e.getStatus();
		}
		kinds.forEach((moduleId, moduleKind) -> {
			if (moduleKind == REMOVED) {
				modules.remove(moduleId);
			}
		});
		kinds.clear();
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/** Type ids are separated by commas; one ending with '*' matches every id it starts. */
	private boolean supportsType(String typeIds) {
		for (String typeIdPattern : typeIds.split(",")) {
			String pattern = typeIdPattern.trim();
			if (pattern.endsWith("*") ? typeId.startsWith(pattern.substring(0, pattern.length() - 1)) : typeId.equals(pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Launches nothing and sets the started state at once, whatever the prior state; WTP stops and
	 * starts the server through its behaviour delegate.
	 */
	public void restart(String launchMode, IProgressMonitor monitor) {
		mode = launchMode;
		state = STATE_STARTED;
	}

	public int getServerState() {
		return state;
	}

	public String getMode() {
		return mode;
	}
}
