// Stand-in for org.eclipse.jst.server.core (JST server core): offers the server runtimes to the
// faceted project framework, so that projects can target them.
package org.eclipse.jst.server.core.internal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeBridge;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class RuntimeBridge implements IRuntimeBridge {

	public static final String PROPERTY_ID = "id";
	private static final String COMPONENT_TYPE = "org.eclipse.wst.server.runtime";

	public Set<String> getExportedRuntimeNames() {
		return Arrays.stream(ServerCore.getRuntimes()).map(IRuntime::getName).collect(Collectors.toSet());
	}

	public IStub bridge(String name) {
		final IRuntime runtime = Arrays.stream(ServerCore.getRuntimes()).filter(r -> r.getName().equals(name)).findFirst().get();
		return new Stub() {
			// Every runtime gets the same single component, of a fixed type and version 1.0; JST's
			// bridge instead maps components from the runtime's type.
			public List<IRuntimeComponent> getRuntimeComponents() {
				return List.of(RuntimeManager.createRuntimeComponent(
						RuntimeManager.getRuntimeComponentType(COMPONENT_TYPE).getVersion("1.0"), null));
			}

			public Map<String, String> getProperties() {
				return Map.of(PROPERTY_ID, runtime.getId());
			}
		};
	}
}
