// Stand-in for org.eclipse.jst.server.core (JST server core).
package org.eclipse.jst.server.core;

import org.eclipse.jst.server.core.internal.RuntimeBridge;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class FacetUtil {

	/** The server runtime that the faceted project framework's runtime was bridged from; null for another runtime. */
	public static IRuntime getRuntime(org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime) {
		String id = runtime.getProperty(RuntimeBridge.PROPERTY_ID);
		return id == null ? null : ServerCore.findRuntime(id);
	}
}
