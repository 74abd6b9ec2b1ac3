/*
 * Runs the ORM plug-in from an Equinox application: the first argument names a folder whose
 * host.properties holds the choices and whose src becomes a new workspace project. start imports
 * that project and, only if the import succeeded, runs four numbered steps in order through
 * step(). step() skips a step whose property is absent and prints any exception instead of
 * stopping. The import sets the project field that every later step reads, and the workspace is
 * saved at the end whatever happened.
 */
package oracle.eclipse.tools.orm.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import oracle.eclipse.tools.orm.eclipselink.EclipseLinkCoreMessages;
import oracle.eclipse.tools.orm.internal.JptUtil;
import oracle.eclipse.tools.orm.internal.mapping.AnnotationData;
import oracle.eclipse.tools.orm.internal.mapping.ClassAnnotations;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jpt.core.JptCorePlugin;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.jpt.db.ConnectionProfile;
import org.eclipse.jst.common.project.facet.core.libprov.internal.LibraryProviderFrameworkImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;

/**
 * The start of the plug-in's jobs. Eclipse's part, and no more: it imports the project in the folder
 * given as argument, makes the choices its host.properties holds as the wizards, the Servers view and
 * the user would, and prints what the plug-in did at each step.
 */
public class ExampleApplication implements IApplication {

	/**
	 * Lets step() take lambdas and method references whose bodies throw checked exceptions, so
	 * every failure reaches its single catch.
	 */
	private interface Step {
		void run() throws Exception;
	}

	private final Properties host = new Properties();
	private File dir;
	/**
	 * Null until importProject creates it; every later step acts on this one project.
	 */
	private IProject project;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// With no application argument, indexing [0] throws out of start before anything is read
		// or created.
		dir = new File(((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))[0]);
		try (Reader reader = new FileReader(new File(dir, "host.properties"))) {
			host.load(reader);
		}
		// Only a successful import opens the numbered steps. After that each step runs even when
		// the one before it failed or was skipped, so it may find the project as a failed step
		// left it.
		if (step("Import " + dir + " as a Java project, a web module", null, this::importProject)) {
			step("1. Install the JPA facet", "jpa.library.provider", this::installJpaFacet);
			step("2. Publish to the WebLogic server", "weblogic.domain", this::publish);
			step("3. Uninstall the JPA facet", "jpa.library.provider", () -> {
				jpaFacet(false);
				printPersistenceXml();
			});
			step("4. Annotations of the class", "class", this::showAnnotations);
		}
		// Reached after every path through the steps, failed ones included, so the workspace keeps
		// the imported project.
		ResourcesPlugin.getWorkspace().save(true, null);
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/** Runs the step when its choice was made, printing an error with its message; true when it ran through. */
	private boolean step(String title, String choice, Step step) {
		System.out.println("== " + title);
		// A null choice means the step always runs; a key present even with an empty value counts
		// as chosen, since only a missing key gives null.
		if (choice != null && host.getProperty(choice) == null) {
			System.out.println("skipped: host.properties chooses no " + choice);
			return false;
		}
		try {
			step.run();
			return true;
		} catch (Exception e) {
			System.out.println("error: " + e.getMessage());
			return false;
		}
	}

	/** Copies DIR/src into a new Java 17 project with the JRE and the jars host.properties names, and makes it a web module. */
	private void importProject() throws Exception {
		// The project takes the folder's own name; if the workspace already holds one of that
		// name, create throws and start runs no numbered step.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(dir.getName());
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		Path src = dir.toPath().resolve("src");
		// Files.walk yields a directory before its contents, starting with src itself, whose empty
		// relative path maps to the folder src, so each folder exists before its files. For
		// example dir/src/com/acme/Order.java becomes the project file src/com/acme/Order.java.
		try (Stream<Path> files = Files.walk(src)) {
			// Looping over the iterator instead of forEach lets the body throw the IOException of
			// readAllBytes.
			for (Path file : (Iterable<Path>) files::iterator) {
				IPath path = IPath.fromOSString("src").append(src.relativize(file).toString());
				if (Files.isDirectory(file)) {
					project.getFolder(path).create(true, true, null);
				} else {
					project.getFile(path).create(new ByteArrayInputStream(Files.readAllBytes(file)), true, null);
				}
			}
		}
		List<IClasspathEntry> entries = new ArrayList<>();
		entries.add(JavaCore.newSourceEntry(project.getFullPath().append("src")));
		entries.add(JavaCore.newLibraryEntry(IPath.fromOSString(System.getProperty("java.home")).append("lib/jrt-fs.jar"), null, null));
		// jars is a comma-separated list of paths relative to the folder; a missing key splits
		// into one blank item, which is skipped. For example "lib/a.jar, ../b.jar" adds
		// DIR/lib/a.jar and the normalized path of b.jar beside DIR.
		for (String jar : host.getProperty("jars", "").split(",")) {
			if (!jar.isBlank()) {
				entries.add(JavaCore.newLibraryEntry(IPath.fromOSString(dir.toPath().resolve(jar.trim()).normalize().toString()), null, null));
			}
		}
		IJavaProject javaProject = JavaCore.create(project);
		// getOptions(false) takes only the project's own settings; compliance 17 is set in that
		// map and written back.
		Map<String, String> options = javaProject.getOptions(false);
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		javaProject.setOptions(options);
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		ProjectFacetsManager.create(project, true, null).installProjectFacet(
				ProjectFacetsManager.getProjectFacet("jst.web").getLatestVersion(), null, null);
		System.out.println("project " + project.getName() + ", classpath " + Arrays.toString(javaProject.getRawClasspath()));
	}

	/** Records what the JPA facet wizard records, installs the facet and waits for the plug-in's job. */
	private void installJpaFacet() throws Exception {
		LibraryProviderFrameworkImpl.get().setCurrentProvider(project, JptUtil.JPA_FACET, host.getProperty("jpa.library.provider"));
		// The runtime is optional: it is created and saved under the runtime type's own id, then
		// looked up by that id as the only targeted runtime. An unknown type throws before the
		// facet is installed.
		String runtimeTypeId = host.getProperty("runtime.type");
		if (runtimeTypeId != null) {
			IRuntimeType runtimeType = ServerCore.findRuntimeType(runtimeTypeId);
			if (runtimeType == null) {
				throw new IllegalArgumentException("no runtime type " + runtimeTypeId);
			}
			runtimeType.createRuntime(runtimeTypeId, null).save(true, null);
			ProjectFacetsManager.create(project).setTargetedRuntimes(Set.of(RuntimeManager.getRuntime(runtimeTypeId)), null);
		}
		// The profile is made only when connection.url is set; the driver, user and password keys
		// may be missing and pass as null.
		if (host.getProperty("connection.url") != null) {
			new ConnectionProfile("connection", host.getProperty("connection.driver"), host.getProperty("connection.url"),
					host.getProperty("connection.user"), host.getProperty("connection.password")).save();
			JptCorePlugin.setConnectionProfileName(project, "connection");
		}
		jpaFacet(true);
		printPersistenceXml();
	}

	/** Installs or uninstalls the JPA facet and prints the result of the plug-in's job when it failed. */
	private void jpaFacet(boolean install) throws Exception {
		// Hands the status from the job listener to this method, which waits on it.
		BlockingQueue<IStatus> results = new LinkedBlockingQueue<>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals(EclipseLinkCoreMessages.updatingPersistenceXMl)) {
					results.add(event.getResult());
				}
			}
		};
		// Registered before the facet change starts, so a job finishing during the install or
		// uninstall is still seen.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			if (install) {
				facetedProject.installProjectFacet(JptUtil.JPA_FACET.getVersion("1.0"), null, null);
			} else {
				facetedProject.uninstallProjectFacet(JptUtil.JPA_FACET.getVersion("1.0"), null, null);
			}
			// Waits at most 60 seconds; a null result, when no such job ended in time, and an OK
			// status both print nothing.
			IStatus result = results.poll(60, TimeUnit.SECONDS);
			if (result != null && !result.isOK()) {
				System.out.println("the plug-in's job: " + result.getMessage());
			}
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	private void printPersistenceXml() throws Exception {
		System.out.println(Files.readString(PersistenceXmlResourceProvider.getDefaultFile(project).getLocation().toFile().toPath()));
	}

	/** Adds the project to a WebLogic server of that domain and publishes it as the Servers view does. */
	private void publish() throws Exception {
		File domain = dir.toPath().resolve(host.getProperty("weblogic.domain")).toFile();
		IServerWorkingCopy server = ServerCore.findServerType(WeblogicServer.SERVER_TYPE_ID).createServer("weblogic", null, null, null);
		server.setAttribute(WeblogicServer.ATTR_DOMAIN_PATH, domain.getPath());
		// parseBoolean is true only for the text true in any case, so a missing weblogic.remote
		// means false.
		server.setAttribute(WeblogicServer.ATTR_REMOTE, Boolean.parseBoolean(host.getProperty("weblogic.remote")));
		server.modifyModules(new IModule[] { ServerUtil.getModule(project) }, null, null);
		Display display = Display.getDefault();
		String answer = host.getProperty("restart.answer");
		// Each run presses the answer's button in every visible shell and schedules itself again
		// 100 ms later, so questions shown while publishing keep being answered until the timer is
		// cancelled.
		Runnable user = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						press(shell, answer);
					}
				}
				display.timerExec(100, this);
			}
		};
		if (answer != null) {
			display.timerExec(100, user);
		}
		IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, new NullProgressMonitor());
		// A negative delay cancels the pending run, ending the rescheduling loop.
		display.timerExec(-1, user);
		if (status.getSeverity() == IStatus.ERROR) {
			System.out.println("publish failed: " + status.getMessage());
		}
		// list gives null when domain/lib is missing or not a directory; otherwise the TreeSet
		// prints the names sorted.
		String[] lib = new File(domain, "lib").list();
		System.out.println(domain + "/lib holds " + (lib == null ? "nothing" : new TreeSet<>(Arrays.asList(lib))));
		System.out.println("server restarted: "
				+ (server.getServerState() == IServer.STATE_STARTED ? "yes, in " + server.getMode() + " mode" : "no"));
	}

	/** Presses the button of that label, as the user answers the question. */
	private static boolean press(Composite composite, String label) {
		// Searches depth first through nested composites; the first matching button is pressed and
		// true stops the search, so at most one button per shell is pressed.
		for (Control control : composite.getChildren()) {
			// Ampersands are dropped and case ignored, so "&Yes" matches the answer yes.
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equalsIgnoreCase(label)) {
				System.out.println("answered " + label + " to: " + composite.getShell().getText());
				control.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (control instanceof Composite && press((Composite) control, label)) {
				return true;
			}
		}
		return false;
	}

	/** Prints the class's annotations, then sets @Column(name) on each field to its name in capitals. */
	private void showAnnotations() throws Exception {
		ClassAnnotations annotations = new ClassAnnotations(host.getProperty("class"), project);
		System.out.println("type: " + format(annotations.getTypeAnnotations()));
		new TreeMap<Object, Object>(annotations.getGettersAnnotations())
				.forEach((getter, list) -> System.out.println("getter " + getter + ": " + format(list)));
		new TreeMap<Object, Object>(annotations.getFieldsAnnotations())
				.forEach((field, list) -> System.out.println("field " + field + ": " + format(list)));
		// ensureClassMemberAnnotation reuses an existing @Column or adds one, and setMemberValue
		// replaces only name, keeping members such as length. Fields declared together, like
		// quantity and price in the sample Order, share one declaration and one @Column, so the
		// field handled last names both.
		for (IField field : annotations.getType().getFields()) {
			annotations.ensureClassMemberAnnotation(null, field.getElementName(), "javax.persistence.Column")
					.setMemberValue("name", field.getElementName().toUpperCase());
		}
		System.out.println("new source:\n" + annotations.getCompilationUnitNode());
	}

	private static String format(Object value) {
		if (value instanceof List) {
			List<String> items = new ArrayList<>();
			for (Object item : (List<?>) value) {
				items.add(format(item));
			}
			return items.toString();
		}
		if (value instanceof AnnotationData) {
			AnnotationData annotation = (AnnotationData) value;
			List<String> members = new ArrayList<>();
			for (Object member : new TreeSet<Object>(annotation.getMemberNames())) {
				members.add(member + "=" + format(annotation.getMemberValue((String) member)));
			}
			return "@" + annotation.getName() + (members.isEmpty() ? "" : "(" + String.join(", ", members) + ")");
		}
		return String.valueOf(value);
	}
}
