/*
 * Reacts to facet changes on a project: when the facet with id "jpt.jpa" has just been installed
 * or is about to be uninstalled, it schedules a workspace job that updates or cleans up the
 * persistence configuration through a configurator. Both jobs choose the configurator the same
 * way: first an EclipseLink system library provider, then a Kodo provider, then a user library
 * whose resolved classpath holds the EclipseLink jar. Other facets and other event types are
 * ignored. A project with no current library provider for the JPA facet is left unchanged.
 */
package oracle.eclipse.tools.orm.internal;

import oracle.eclipse.tools.orm.eclipselink.EclipseLinkCoreMessages;
import oracle.eclipse.tools.orm.kodo.server.internal.KodoUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.jst.common.project.facet.core.libprov.internal.LibraryProviderFrameworkImpl;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.events.IProjectFacetActionEvent;

public class JpaFacetedInstallChangeListener implements IFacetedProjectListener {

    public void handleEvent(final IFacetedProjectEvent event){
        
        final IProjectFacetActionEvent actionEvent=(IProjectFacetActionEvent)event;
        IProjectFacet facet=actionEvent.getProjectFacet();
        // The literal id here is the same one JptUtil.JPA_FACET is looked up by.
        if(facet.getId().equals("jpt.jpa")){
            if(actionEvent.getType() == IFacetedProjectEvent.Type.POST_INSTALL){
                // The work runs in a WorkspaceJob instead of in the listener, so handleEvent
                // returns at once. The anonymous job keeps actionEvent and reads the project only
                // when it runs.
                WorkspaceJob updateJob=new WorkspaceJob(EclipseLinkCoreMessages.updatingPersistenceXMl){
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException{
                        updatePersistenceXml(actionEvent.getProject().getProject(),monitor);
                        return Status.OK_STATUS;
                    }
                };
                // The install job starts after a 1000 ms delay, while the uninstall job below is
                // scheduled with no delay.
                updateJob.schedule(1000);
            }else if(actionEvent.getType() == IFacetedProjectEvent.Type.PRE_UNINSTALL){
                WorkspaceJob updateJob=new WorkspaceJob(EclipseLinkCoreMessages.updatingPersistenceXMl){
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException{
                        cleanupPersistenceXml(actionEvent.getProject().getProject(),monitor);
                        return Status.OK_STATUS;
                    }
                };
                updateJob.schedule();

            }
        }
    }

    /**
     * Only the first matching branch runs, so a project matched by the EclipseLink prefix never
     * reaches the Kodo check. A project that matches no branch is left unchanged.
     */
    private void updatePersistenceXml(IProject project,IProgressMonitor monitor) throws CoreException{
        ILibraryProvider libProvider=LibraryProviderFrameworkImpl.get().getCurrentProvider(project,JptUtil.JPA_FACET);
        if(libProvider == null)
            return;
        // The root provider's id, not the current provider's own id, decides the user-library
        // branch.
        ILibraryProvider rootProvider=libProvider.getRootProvider();

        // startsWith accepts any id that begins with ECLIPSE_LINK_SYSLIB_PROVIDER_ID, such as that
        // prefix followed by a suffix, as well as the exact id.
        final String providerId=libProvider.getId();
        // WebLogic's EclipseLink library uses the EclipseLink configurator
        if(providerId.startsWith(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID)){
            EclipseLinkConfigurator.getInstance().updatePersistenceXml(project,monitor);
        }else if(KodoUtil.isUsingKodoJPAProvider(project)){

            KodoConfigurator.getInstance().updatePersistenceXml(project,monitor);
        }else if(JptUtil.USERLIB_PROVIDER_ID.equals(rootProvider.getId()) && isUsingEclipseLinkLib(project)){
            // a user library containing eclipselink.jar is treated as EclipseLink
            EclipseLinkConfigurator.getInstance().updatePersistenceXml(project,monitor);
        }
    }

    /**
     * Mirrors updatePersistenceXml branch for branch and calls cleanupPersistenceXml on the same
     * configurator. A change to the selection in one method should be made in both to keep install
     * and uninstall symmetric.
     */
    private void cleanupPersistenceXml(IProject project,IProgressMonitor monitor) throws CoreException{
        ILibraryProvider libProvider=LibraryProviderFrameworkImpl.get().getCurrentProvider(project,JptUtil.JPA_FACET);
        if(libProvider == null)
            return;
        ILibraryProvider rootProvider=libProvider.getRootProvider();

        if(libProvider.getId().startsWith(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID)){
            EclipseLinkConfigurator.getInstance().cleanupPersistenceXml(project,monitor);
        }else if(KodoUtil.isUsingKodoJPAProvider(project)){
            KodoConfigurator.getInstance().cleanupPersistenceXml(project,monitor);
        }else if(JptUtil.USERLIB_PROVIDER_ID.equals(rootProvider.getId()) && isUsingEclipseLinkLib(project)){
            // a user library containing eclipselink.jar is treated as EclipseLink
            EclipseLinkConfigurator.getInstance().cleanupPersistenceXml(project,monitor);
        }

    }

    /**
     * Scans the resolved classpath for a library entry whose path text contains
     * ECLIPSE_LINK_JAR_NAME anywhere, so a match in a folder name also counts. Any exception, such
     * as a project that cannot be read as a Java project, gives false.
     */
    boolean isUsingEclipseLinkLib(IProject project){
        IJavaProject javaProj=JavaCore.create(project);
        try{
            // Passing true skips entries that cannot be resolved instead of failing. Containers
            // such as user libraries are expanded into their library entries.
            IClasspathEntry[] classpathEntries=javaProj.getResolvedClasspath(true);
            for(IClasspathEntry cpe:classpathEntries){
                if(cpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY){
                    IPath path=cpe.getPath();
                    if(path.toString().indexOf(EclipseLinkConfigurator.ECLIPSE_LINK_JAR_NAME) >= 0)
                        return true;
                }
            }
        }catch(Exception e){}
        return false;
    }
}
