// Stand-in for org.eclipse.wst.common.componentcore (WTP module components).
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

	IProject getProject();

	IVirtualReference[] getReferences();
}
