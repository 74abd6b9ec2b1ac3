// Stand-in for org.eclipse.wst.server.core (WTP server core): runtime and server types come from
// their extension points; runtimes live while the platform runs.
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.server.core.internal.Server;

public class ServerCore {

	private static final Map<String, IRuntimeType> runtimeTypes = new HashMap<>();
	/**
	 * Filled only by save calls made while the platform runs; WTP also restores runtimes saved in
	 * earlier sessions, which this stub never does.
	 */
	private static final List<IRuntime> runtimes = new ArrayList<>();

	/** The declared runtime type with this id, always the same object; null when none is declared. */
	public static synchronized IRuntimeType findRuntimeType(String id) {
		if (!runtimeTypes.containsKey(id)) {
			runtimeTypes.put(id, element("runtimeTypes", id) == null ? null : new RuntimeType(id));
		}
		return runtimeTypes.get(id);
	}

	public static IServerType findServerType(String id) {
		IConfigurationElement element = element("serverTypes", id);
		return element == null ? null : (serverId, file, runtime, monitor) -> new Server(id, element);
	}

	public static synchronized IRuntime[] getRuntimes() {
		return runtimes.toArray(new IRuntime[0]);
	}

	public static synchronized IRuntime findRuntime(String id) {
		return runtimes.stream().filter(r -> r.getId().equals(id)).findFirst().orElse(null);
	}

	private static IConfigurationElement element(String point, String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.server.core." + point)) {
			if (id.equals(element.getAttribute("id"))) {
				return element;
			}
		}
		return null;
	}

	private record RuntimeType(String id) implements IRuntimeType {

		public String getId() {
			return id;
		}

		public IRuntimeWorkingCopy createRuntime(String runtimeId, IProgressMonitor monitor) {
			return new IRuntimeWorkingCopy() {
				public String getId() {
					return runtimeId;
				}

				public String getName() {
					return runtimeId;
				}

				public IRuntimeType getRuntimeType() {
					return RuntimeType.this;
				}

				public IRuntime save(boolean force, IProgressMonitor saveMonitor) {
					synchronized (ServerCore.class) {
						// Saving the same copy twice lists it twice here.
						runtimes.add(this);
					}
					return this;
				}
			};
		}
	}
}
