// Stand-in for org.eclipse.wst.common.componentcore (WTP module components): a project's component
// references the projects that its project description references.
package org.eclipse.wst.common.componentcore;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class ComponentCore {

	public static IVirtualComponent createComponent(final IProject project) {
		return new IVirtualComponent() {
			public IProject getProject() {
				return project;
			}

			public IVirtualReference[] getReferences() {
				try {
					// References here follow the project description's referenced projects; WTP
					// reads them from the component's own metadata.
					return Arrays.stream(project.getReferencedProjects())
							.map(p -> (IVirtualReference) () -> createComponent(p))
							.toArray(IVirtualReference[]::new);
				} catch (CoreException e) {
					return new IVirtualReference[0];
				}
			}
		};
	}
}
