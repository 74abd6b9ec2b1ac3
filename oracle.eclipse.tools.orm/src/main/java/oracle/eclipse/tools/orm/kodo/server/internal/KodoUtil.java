/*
 * Looks up the project's current JPA library provider through the library provider framework and
 * compares its id with the two Kodo system-library ids in JptUtil.
 */
package oracle.eclipse.tools.orm.kodo.server.internal;

import oracle.eclipse.tools.orm.internal.JptUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.jst.common.project.facet.core.libprov.internal.LibraryProviderFrameworkImpl;

public class KodoUtil {

    /**
     * True when the project's current JPA library provider is one of WebLogic's Kodo system
     * libraries.
     */
    public static boolean isUsingKodoJPAProvider(IProject project){
        ILibraryProvider libProvider=LibraryProviderFrameworkImpl.get().getCurrentProvider(project,JptUtil.JPA_FACET);
        // A project with no current provider counts as not using Kodo.
        if(libProvider == null)
            return false;
        String providerId=libProvider.getId();
        // The constants come first, so a null id gives false instead of an exception.
        return JptUtil.KODO_4_2_SYSLIB_PROVIDER_ID.equals(providerId) || JptUtil.KODO_4_1_SYSLIB_PROVIDER_ID.equals(providerId);
    }
}
