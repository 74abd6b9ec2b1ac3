/*
 * Adds a publish step that copies eclipselink.jar from a JPA project's resolved classpath into the
 * lib folder of a local WebLogic server's domain. getTasks runs first and stores the server and
 * its WebLogic adapter in fields that the operation and copyEclipseLinkJarToDomain read later. For
 * each root web or EJB module, the operation checks the module's own JPA facet or else its
 * referenced projects. For an EAR, it searches referenced projects one level deeper. A copy
 * happens only when the JPA library comes from the user-library provider, and each newly copied
 * jar prompts whether to restart the server.
 */
package oracle.eclipse.tools.orm.eclipselink.server.internal;

import java.io.File;
import java.io.IOException;
import java.util.List;

import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.orm.eclipselink.EclipseLinkCoreMessages;
import oracle.eclipse.tools.orm.internal.EclipseLinkConfigurator;
import oracle.eclipse.tools.orm.internal.JptUtil;
import oracle.eclipse.tools.orm.internal.OrmToolsPlugin;
import oracle.eclipse.tools.weblogic.server.IWeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.util.FacetUtil;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;
import oracle.eclipse.tools.weblogic.server.model.WeblogicPublishOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.jst.common.project.facet.core.libprov.internal.LibraryProviderFrameworkImpl;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.DeletedModule;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;

public class EclipseLinkJarPublishTask extends PublishTaskDelegate {

	/**
	 * Shared empty result, meaning no publish operation is contributed.
	 */
	private static final PublishOperation[] EMPTY_OP_TASK = new PublishOperation[0];

	private IServer server = null;
	private WeblogicServer weblogicServer = null;

	@Override
	public PublishOperation[] getTasks(IServer server, List modules) {
		// Both fields are overwritten on every call, so the server passed in most recently is the
		// one the copy step later uses.
		this.weblogicServer = (WeblogicServer) server
				.loadAdapter(IWeblogicServer.class, null);
		this.server = server;
		// A missing WebLogic adapter, a remote server or an empty module list each yield no work;
		// only a local server with modules gets the operation.
		if (this.weblogicServer == null) {
			return EMPTY_OP_TASK;
		} else if (weblogicServer.isRemote()) {
			// do nothing for remote server
			return EMPTY_OP_TASK;
		}
		if (modules == null || modules.isEmpty()) {
			return EMPTY_OP_TASK;
		}

		return new PublishOperation[] { new PublishEclipseLinkJarToWlsDomainOperation(
				server) };
	}

	/**
	 * Inner class so it can call the outer task's search and copy methods, which read the server
	 * fields set in getTasks.
	 */
	private class PublishEclipseLinkJarToWlsDomainOperation extends
			WeblogicPublishOperation {

		public PublishEclipseLinkJarToWlsDomainOperation(IServer server) {
			super("PublishEclipseLink",
					"Publish EclipseLink JPA Provider To WebLogic Domain",
					server);
		}

		/**
		 * Position among the server's publish operations; in WTP, operations with smaller order
		 * values run first.
		 */
		@Override
		public int getOrder() {
			return 300;
		}

		@Override
		protected void processRootModule(IWeblogicModule mod,
				IProgressMonitor monitor) throws CoreException {
			// Modules whose kind is 3 are skipped before any facet checks.
			if (mod.getKind() == 3) {
				return;
			}
			IModule module = mod.getModule();
			if (module instanceof DeletedModule) {
				return; // do nothing for deleted module
			}
			// Web and EJB modules with the JPA facet are handled directly; without it, their
			// references are searched with no further descent (false). EAR modules search their
			// references and may descend one level (true). Other module types are ignored.
			if (FacetUtil.hasWebFacet(module)
					|| FacetUtil.hasEjbFacet(module)) {
				if (FacetUtil.hasProjectFacet(module, JptUtil.JPA_FACET)) {
					if (isUsingEclipseLinkUserLib(module.getProject())) {
						copyEclipseLinkJarToDomain(module.getProject(),
								monitor);
					}
				} else {
					checkReferencedProjects(module.getProject(), false,
							monitor);
				}
			} else if (FacetUtil.hasEarFacet(module)) {
				checkReferencedProjects(module.getProject(), true, monitor);
			}
		}

	}

	/**
	 * Walks the project's virtual component references, skipping any without a project. The first
	 * referenced project with the JPA facet ends this call, whether or not it uses the user
	 * library. Non-JPA references are searched again only when isEarModule is true, and then with
	 * false, so depth is at most two. Example: EAR refs [web (no JPA), model (JPA)]: web's own
	 * refs are scanned first, then model is checked and the loop returns.
	 */
	private void checkReferencedProjects(IProject project, boolean isEarModule,
			IProgressMonitor monitor) throws CoreException {
		final IFacetedProject facetProject = ProjectFacetsManager
				.create(project);
		IVirtualComponent earComp = ComponentCore.createComponent(project);
		IVirtualReference[] refs = earComp.getReferences();
		for (int i = 0; i < refs.length; i++) {
			IVirtualComponent c = refs[i].getReferencedComponent();
			IProject p = c.getProject();
			if (p != null) {
				IFacetedProject facetedProject = ProjectFacetsManager.create(p);
				if (facetedProject == null || !facetedProject.hasProjectFacet(JptUtil.JPA_FACET)) {
					if (isEarModule) {
						checkReferencedProjects(p, false, monitor);
					}
				} else {
					if (isUsingEclipseLinkUserLib(p)) {
						copyEclipseLinkJarToDomain(p, monitor);
					}
					return;
				}
			}
		}
	}

	/**
	 * Only library classpath entries whose path contains eclipselink.jar are copied. A jar already
	 * present in the domain lib is left untouched and prompts nothing. A failure to resolve the
	 * classpath, copy a jar or restart ends the publish with an error.
	 */
	public void copyEclipseLinkJarToDomain(final IProject project,
			final IProgressMonitor monitor) throws CoreException {
		// Without a WebLogic adapter from getTasks there is no domain path to copy into.
		if (this.weblogicServer == null)
			return;
		IPath domainPath = this.weblogicServer.getDomainPath();
		IPath libPath = domainPath.append("lib");
		File libDir = libPath.toFile();
		// Creates domain/lib when absent so the target files below can be written.
		if (!libDir.exists()) {
			libDir.mkdirs();
		}
		boolean needRestartWls = false;
		IJavaProject javaProj = JavaCore.create(project);
		try {
			// true makes JDT skip entries it cannot resolve instead of failing the whole
			// resolution.
			final IClasspathEntry[] classpathEntries = javaProj
					.getResolvedClasspath(true);
			for (IClasspathEntry cpe : classpathEntries) {
				if (cpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					IPath path = cpe.getPath();
					// Plain substring match on the full path, so the jar name appearing anywhere
					// in the path qualifies; the copy keeps the source file's own name.
					if (path.toString().indexOf(
							EclipseLinkConfigurator.ECLIPSE_LINK_JAR_NAME) < 0) {
						continue;
					}
					File f = path.toFile();
					File target = new File(libDir, f.getName());
					try {
						if (!target.exists()) {
							FileUtil.copy(f, target);
							// One Yes answer for any copied jar is enough to request a single
							// restart after the loop.
							if (warnEclipseJarReloadIssue()) {
								needRestartWls = true;
							}
						}
					} catch (IOException e) {
						throw OrmToolsPlugin.createCoreException(e.getMessage(), e);
					}
				}
			}
			// The current publish monitor is marked cancelled before the server is restarted in
			// run mode with its own monitor.
			if (needRestartWls) {
				monitor.setCanceled(true);
				this.server.restart("run", new NullProgressMonitor());
			}
		} catch (CoreException e) {
			// CoreException passes through unchanged, so only other exceptions are wrapped below.
			throw e;
		} catch (Exception e) {
			throw OrmToolsPlugin.createCoreException(e.getMessage(), e);
		}
	}

	/**
	 * Asks a Yes/No question on the UI thread and returns true for Yes. syncExec blocks the
	 * publishing thread until the dialog closes, and the one-element array carries the answer out
	 * of the anonymous Runnable.
	 */
	private boolean warnEclipseJarReloadIssue() {
		final String message = EclipseLinkCoreMessages.warnEclipseRedeployIssueOnWls1 + 
				EclipseLinkCoreMessages.warnEclipseRedeployIssueOnWls2 +
				EclipseLinkCoreMessages.warnEclipseRedeployIssueOnWls3 ; 
		final boolean[] rets = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				rets[0] = MessageDialog.openQuestion(Display.getDefault()
						.getActiveShell(), "EclipseLink JPA Provider Publisher",
						message);
			}
		});
		return rets[0];
	}

	/**
	 * True only when the root of the project's current JPA library provider has the user-library
	 * provider id, so a provider derived from that root also counts.
	 */
	private boolean isUsingEclipseLinkUserLib(IProject project) {
		ILibraryProvider libProvider = LibraryProviderFrameworkImpl.get()
				.getCurrentProvider(project, JptUtil.JPA_FACET);
		ILibraryProvider rootProvider = libProvider.getRootProvider();
		if (JptUtil.USERLIB_PROVIDER_ID.equals(rootProvider.getId())) {
			return true;
		}
		return false;
	}

}
