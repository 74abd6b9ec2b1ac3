// Stand-in for org.eclipse.jst.common.project.facet.core (JST library providers): providers are
// declared on the libraryProviders extension point, and the provider chosen for a project's facet
// is recorded in the project's settings.
package org.eclipse.jst.common.project.facet.core.libprov.internal;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.core.resources.IProject;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class LibraryProviderFrameworkImpl {

	private static final String EXTENSION_POINT = "org.eclipse.jst.common.project.facet.core.libraryProviders";
	private static final String SETTINGS_NODE = "org.eclipse.jst.common.project.facet.core.libprov";
	private static final String PROVIDER_ID = "provider-id";

	private static final LibraryProviderFrameworkImpl INSTANCE = new LibraryProviderFrameworkImpl();

	public static LibraryProviderFrameworkImpl get() {
		return INSTANCE;
	}

	/** The provider recorded for the facet in the project's settings; null when none is recorded or it is not declared. */
	public ILibraryProvider getCurrentProvider(IProject project, IProjectFacet facet) {
		String id = settings(project, facet).get(PROVIDER_ID, null);
		return id == null ? null : getProvider(id);
	}

	/** Records the provider chosen for the facet, as the facet wizard does. */
	public void setCurrentProvider(IProject project, IProjectFacet facet, String providerId) throws BackingStoreException {
		Preferences settings = settings(project, facet);
		settings.put(PROVIDER_ID, providerId);
		settings.flush();
	}

	private static Preferences settings(IProject project, IProjectFacet facet) {
		return new ProjectScope(project).getNode(SETTINGS_NODE).node(facet.getId());
	}

	private static ILibraryProvider getProvider(String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (id.equals(element.getAttribute("id"))) {
				String base = element.getAttribute("extends");
				return new Provider(id, base == null ? null : getProvider(base));
			}
		}
		return null;
	}

	private record Provider(String id, ILibraryProvider base) implements ILibraryProvider {

		public String getId() {
			return id;
		}

		public ILibraryProvider getRootProvider() {
			return base == null ? this : base.getRootProvider();
		}
	}
}
