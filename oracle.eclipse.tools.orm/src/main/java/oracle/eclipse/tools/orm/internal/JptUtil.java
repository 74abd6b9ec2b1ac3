/*
 * Holds identifiers shared by the listener and configurators: the JPA facet, and the library
 * provider ids that are compared with a project's current library provider.
 */
package oracle.eclipse.tools.orm.internal;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class JptUtil {
    /**
     * Looked up once, when the class loads, by the same id the listener checks on facet events.
     */
    public static final IProjectFacet JPA_FACET=ProjectFacetsManager.getProjectFacet("jpt.jpa");

    //User library provider id
    public static final String USERLIB_PROVIDER_ID="user-library-provider";

    //WebLogic system library provider ids
    public static final String ECLIPSE_LINK_SYSLIB_PROVIDER_ID="wls-system-library-provider-eclipselink";
    public static final String KODO_4_2_SYSLIB_PROVIDER_ID="wls-system-library-provider-kodo-4.2";
    public static final String KODO_4_1_SYSLIB_PROVIDER_ID="wls-system-library-provider-kodo-4.1";

}
