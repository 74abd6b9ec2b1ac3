// Stand-in for the Java EE module and JPA facets' own actions (WTP and the JPA tooling): installing a
// module facet, or removing the JPA facet, changes no file here.
package oracle.eclipse.tools.weblogic.server.internal.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class FacetDelegate implements IDelegate {

	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor) {
	}
}
