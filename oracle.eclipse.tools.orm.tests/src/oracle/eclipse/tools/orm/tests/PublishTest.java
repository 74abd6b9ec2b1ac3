/*
 * Drives publishing to a WebLogic server from end to end. module and referencing build faceted
 * projects, optionally with the JPA facet and an EclipseLink jar on the classpath. server attaches
 * them to a server working copy pointing at a fresh temporary domain folder. publish runs an
 * incremental publish while a repeating UI timer answers any dialog that appears, and lib lists
 * what ended up in the domain's lib folder. The static fields asked and publishStatus carry
 * results out of publish, so publish calls must not overlap.
 */
package oracle.eclipse.tools.orm.tests;

import static oracle.eclipse.tools.orm.tests.Fixtures.USER_LIBRARY;
import static oracle.eclipse.tools.orm.tests.Fixtures.jar;
import static oracle.eclipse.tools.orm.tests.Fixtures.javaProject;
import static oracle.eclipse.tools.orm.tests.Fixtures.jpaChoices;
import static oracle.eclipse.tools.orm.tests.Fixtures.jpaFacet;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import oracle.eclipse.tools.orm.internal.JptUtil;
import oracle.eclipse.tools.orm.internal.OrmToolsPlugin;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;
import org.junit.jupiter.api.Test;

/** Publishing to a WebLogic server copies the EclipseLink jar into the domain's lib folder. */
public class PublishTest {

	/** A project with the module facet (none when null), and the JPA facet when a provider is given. */
	private static IProject module(String facet, String provider, String... jars) throws Exception {
		// Every module starts as a plain Java project with the given jars on its classpath.
		IProject project = javaProject(jars).getProject();
		// The latest version of the named facet is installed.
		if (facet != null) {
			ProjectFacetsManager.create(project, true, null).installProjectFacet(
					ProjectFacetsManager.getProjectFacet(facet).getLatestVersion(), null, null);
		}
		if (provider != null) {
			// The provider is recorded before the JPA facet is installed, with no runtime or
			// profile; the returned status is not checked here.
			jpaFacet(jpaChoices(project, provider, null, false), true);
		}
		return project;
	}

	private static IProject referencing(String facet, IProject referenced) throws Exception {
		IProject project = module(facet, null);
		IProjectDescription description = project.getDescription();
		// Replaces any project references with just this one, which is how an EAR or web module
		// reaches the JPA project in these tests.
		description.setReferencedProjects(new IProject[] { referenced });
		project.setDescription(description, null);
		return project;
	}

	private static IServerWorkingCopy server(String type, boolean remote, File domain, IProject... projects) {
		// The working copy is never saved; tests use it directly as an IServer.
		IServerWorkingCopy server = ServerCore.findServerType(type).createServer("server", null, null, null);
		server.setAttribute(WeblogicServer.ATTR_DOMAIN_PATH, domain.getPath());
		// Marking the server remote means another machine, and such a server gets no publish
		// operation from the plug-in's task.
		server.setAttribute(WeblogicServer.ATTR_REMOTE, remote);
		IModule[] modules = new IModule[projects.length];
		for (int i = 0; i < projects.length; i++) {
			modules[i] = ServerUtil.getModule(projects[i]);
		}
		// Adds all modules in one call and removes none.
		server.modifyModules(modules, null, null);
		return server;
	}

	private static File domain() throws Exception {
		// A new empty folder per call, so each lib listing starts from nothing.
		return Files.createTempDirectory("domain").toFile();
	}

	private static String[] lib(File domain) {
		// list gives null when lib was never created; an empty array lets assertions compare
		// directly.
		String[] files = new File(domain, "lib").list();
		return files == null ? new String[0] : files;
	}

	/**
	 * Questions answered during the latest publish, reset to zero at its start.
	 */
	private static int asked;
	/**
	 * Status of the latest publish, read by tests after publish returns.
	 */
	private static IStatus publishStatus;

	/** Publishes as the Servers view does, pressing the button on every question asked; returns the questions. */
	private static int publish(IServer server, String button) {
		// SWT timers fire only on the display thread while it dispatches events, so answers come
		// while a dialog opened during the publish runs its event loop.
		Display display = Display.getDefault();
		asked = 0;
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Every visible shell is searched for a button with the label, and each press
					// counts as one question.
					if (shell.isVisible() && press(shell, button)) {
						asked++;
					}
				}
				// Re-arms itself every 100 ms until it is cancelled after the publish.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, answer);
		publishStatus = server.publish(IServer.PUBLISH_INCREMENTAL, new NullProgressMonitor());
		// A negative delay cancels the pending timer, so it stops firing once publish returns.
		display.timerExec(-1, answer);
		return asked;
	}

	private static boolean press(Composite composite, String label) {
		for (Control control : composite.getChildren()) {
			// The first matching button, searched depth first through nested composites, gets a
			// Selection event as a click would send.
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (control instanceof Composite && press((Composite) control, label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eclipseLinkJarIsCopiedAndYesRestartsTheServer() throws Exception {
		File domain = domain();
		IServer server = server(WeblogicServer.SERVER_TYPE_ID, false, domain,
				module("jst.web", USER_LIBRARY, jar("eclipselink.jar")));
		// One question is asked and answered Yes; the jar is copied, and the server ends started
		// in run mode while the publish status itself is CANCEL.
		assertEquals(1, publish(server, IDialogConstants.YES_LABEL));
		assertArrayEquals(new String[] { "eclipselink.jar" }, lib(domain));
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		assertEquals("run", server.getMode());
		assertEquals(IStatus.CANCEL, publishStatus.getSeverity());
	}

	@Test
	public void answeringNoOrPublishingAgainRestartsNothing() throws Exception {
		File domain = domain();
		IServer server = server(WeblogicServer.SERVER_TYPE_ID, false, domain,
				module("jst.ejb", USER_LIBRARY, jar("eclipselink.jar")));
		// Answering No still copies the jar; a second publish asks nothing, and the server stays
		// stopped with no mode.
		assertEquals(1, publish(server, IDialogConstants.NO_LABEL));
		assertArrayEquals(new String[] { "eclipselink.jar" }, lib(domain));
		assertEquals(0, publish(server, IDialogConstants.YES_LABEL));
		assertEquals(IServer.STATE_STOPPED, server.getServerState());
		assertNull(server.getMode());
	}

	@Test
	public void jpaProjectIsFoundThroughTheReferencesOfAnEarOrAWebModule() throws Exception {
		IProject jpa = module(null, USER_LIBRARY, jar("eclipselink.jar"));
		// Two roots: an EAR referencing a web module that references the JPA project, and a web
		// module referencing it directly; each gets its own domain and both must end with the jar
		// copied.
		for (IProject root : new IProject[] { referencing("jst.ear", referencing("jst.web", jpa)), referencing("jst.web", jpa) }) {
			File domain = domain();
			publish(server(WeblogicServer.SERVER_TYPE_ID, false, domain, root), IDialogConstants.NO_LABEL);
			assertArrayEquals(new String[] { "eclipselink.jar" }, lib(domain));
		}
	}

	@Test
	public void onlyLocalWeblogicServersWithModulesGetTheOperation() throws Exception {
		PublishTaskDelegate task = null;
		// Picks out the publish task contributed by this plug-in among all publishTasks
		// extensions.
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.server.core.publishTasks")) {
			if (element.getContributor().getName().equals(OrmToolsPlugin.PLUGIN_ID)) {
				task = (PublishTaskDelegate) element.createExecutableExtension("class");
			}
		}
		List<IModule> modules = List.of(ServerUtil.getModule(module("jst.web", null)));
		PublishOperation[] operations = task.getTasks(server(WeblogicServer.SERVER_TYPE_ID, false, domain()), modules);
		// A local WebLogic server with one module gets exactly one operation, with order 300; a
		// remote server, another server type, or an empty module list get none.
		assertEquals(300, operations[0].getOrder());
		assertEquals(1, operations.length);
		assertEquals(0, task.getTasks(server(WeblogicServer.SERVER_TYPE_ID, true, domain()), modules).length);
		assertEquals(0, task.getTasks(server("test.other.server", false, domain()), modules).length);
		assertEquals(0, task.getTasks(server(WeblogicServer.SERVER_TYPE_ID, false, domain()), List.of()).length);
	}

	@Test
	public void removedAndDeletedModulesAndSystemLibrariesCopyNothing() throws Exception {
		IProject removed = module("jst.web", USER_LIBRARY, jar("eclipselink.jar"));
		IProject deleted = module("jst.web", USER_LIBRARY, jar("eclipselink.jar"));
		IProject system = module("jst.web", JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, jar("eclipselink.jar"));
		File domain = domain();
		IServerWorkingCopy server = server(WeblogicServer.SERVER_TYPE_ID, false, domain, removed, deleted, system);
		// removed is detached from the server, deleted is removed from the workspace, and system
		// uses the EclipseLink system library provider; none of the three leads to a question or a
		// copied jar.
		server.modifyModules(null, new IModule[] { ServerUtil.getModule(removed) }, null);
		deleted.delete(true, null);
		assertEquals(0, publish(server, IDialogConstants.YES_LABEL));
		assertArrayEquals(new String[0], lib(domain));
	}
}
