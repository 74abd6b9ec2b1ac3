// Stand-in for oracle.eclipse.tools.weblogic (the WebLogic server adapter: a plain stand-in): the
// Java EE module facets, checked on a module's project through the faceted project framework.
package oracle.eclipse.tools.weblogic.server.internal.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;

public class FacetUtil {

	public static boolean hasWebFacet(IModule module) {
		return hasProjectFacet(module, ProjectFacetsManager.getProjectFacet("jst.web"));
	}

	public static boolean hasEjbFacet(IModule module) {
		return hasProjectFacet(module, ProjectFacetsManager.getProjectFacet("jst.ejb"));
	}

	public static boolean hasEarFacet(IModule module) {
		return hasProjectFacet(module, ProjectFacetsManager.getProjectFacet("jst.ear"));
	}

	public static boolean hasProjectFacet(IModule module, IProjectFacet facet) {
		try {
			IFacetedProject project = module.getProject() == null ? null : ProjectFacetsManager.create(module.getProject());
			return project != null && project.hasProjectFacet(facet);
		} catch (CoreException e) {
			return false;
		}
	}
}
