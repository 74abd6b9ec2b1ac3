// Stand-in for org.eclipse.wst.common.componentcore (WTP module components).
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualReference {

	IVirtualComponent getReferencedComponent();
}
