// Stand-in for org.eclipse.jst.common.project.facet.core (JST library providers).
package org.eclipse.jst.common.project.facet.core.libprov;

/** A way of putting a facet's libraries on a project's classpath. */
public interface ILibraryProvider {

	String getId();

	/** The provider this one is based on, followed to the root; a provider based on none is its own root. */
	ILibraryProvider getRootProvider();
}
