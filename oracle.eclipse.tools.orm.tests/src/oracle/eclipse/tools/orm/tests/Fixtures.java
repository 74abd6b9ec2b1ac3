/*
 * Builds workspace projects and files for the tests and drives the JPA facet as the IDE would.
 * javaProject makes a uniquely named Java project, whose jars may come from jar. jpaChoices then
 * records the provider, runtime and connection profile on that project, and jpaFacet installs or
 * uninstalls the facet and waits for the plug-in's persistence.xml job. persistenceXml can write a
 * starting file before install, and persistence and text read the outcome back as strings for
 * assertions. The only shared state is the counter that names projects.
 */
package oracle.eclipse.tools.orm.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.orm.eclipselink.EclipseLinkCoreMessages;
import oracle.eclipse.tools.orm.internal.JptUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jpt.core.JptCorePlugin;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.jpt.db.ConnectionProfile;
import org.eclipse.jst.common.project.facet.core.libprov.internal.LibraryProviderFrameworkImpl;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.ServerCore;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Projects set up as Eclipse's wizards leave them, and the facet actions as the user takes them. */
final class Fixtures {

	/**
	 * Library provider id the tests pass to jpaChoices for a user library.
	 */
	static final String USER_LIBRARY = "jpa-user-library-provider";
	/**
	 * Name under which jpaChoices saves the connection profile and then records it on the project.
	 */
	static final String PROFILE = "db";

	/**
	 * Only ever increased, so each javaProject call in one run gets a name not used before.
	 */
	private static int count;

	/** A Java 17 project with source folder src, the JRE, and the given jars as libraries. */
	static IJavaProject javaProject(String... jars) throws Exception {
		// The pre-increment makes the first project p1 and the second p2; creating a project whose
		// name already exists in the workspace fails.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p" + ++count);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Replaces any earlier natures with just the Java nature.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		// Two fixed entries come first, so the jars start at index 2; with two jars the array
		// holds four entries.
		IClasspathEntry[] entries = new IClasspathEntry[jars.length + 2];
		entries[0] = JavaCore.newSourceEntry(project.getFullPath().append("src"));
		// The JRE is added as the jrt-fs.jar found under the running JVM's java.home rather than
		// as a classpath container.
		entries[1] = JavaCore.newLibraryEntry(new Path(System.getProperty("java.home")).append("lib/jrt-fs.jar"), null, null);
		for (int i = 0; i < jars.length; i++) {
			entries[i + 2] = JavaCore.newLibraryEntry(new Path(jars[i]), null, null);
		}
		IJavaProject javaProject = JavaCore.create(project);
		// False takes only the project's own options, without workspace defaults; compliance,
		// source and target then go to 17 and are stored back.
		Map<String, String> options = javaProject.getOptions(false);
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		javaProject.setOptions(options);
		// Output goes to bin, and the src folder named by the source entry already exists by this
		// point.
		javaProject.setRawClasspath(entries, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** A jar of that name in a new folder outside the workspace. */
	static String jar(String name) throws Exception {
		// A new temporary directory per call, so two calls with the same name never collide.
		File jar = new File(Files.createTempDirectory("lib").toFile(), name);
		// Writes a fixed short byte content so that the file exists and a library entry can point
		// at it.
		Files.write(jar.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		return jar.getPath();
	}

	/**
	 * Records what the JPA facet wizard records: the library provider (may be null), the targeted
	 * server runtime of that type (none when null), and the connection profile when asked.
	 */
	static IProject jpaChoices(IProject project, String provider, String runtimeType, boolean profile) throws Exception {
		// A null provider leaves the provider setting untouched.
		if (provider != null) {
			LibraryProviderFrameworkImpl.get().setCurrentProvider(project, JptUtil.JPA_FACET, provider);
		}
		if (profile) {
			// The profile is saved under PROFILE before its name is set on the project, so the
			// name refers to a saved profile.
			new ConnectionProfile(PROFILE, "org.h2.Driver", "jdbc:h2:mem:test", "sa", "secret").save();
			JptCorePlugin.setConnectionProfileName(project, PROFILE);
		}
		if (runtimeType != null) {
			// The runtime is created and saved only on the first call for a type; its id is the
			// type id itself, which is what findRuntime looks up on later calls.
			if (ServerCore.findRuntime(runtimeType) == null) {
				ServerCore.findRuntimeType(runtimeType).createRuntime(runtimeType, null).save(true, null);
			}
			// Replaces the targeted runtimes with exactly this one, creating the faceted project
			// if needed.
			ProjectFacetsManager.create(project, true, null).setTargetedRuntimes(Set.of(RuntimeManager.getRuntime(runtimeType)), null);
		}
		return project;
	}

	/** Installs (or uninstalls) the JPA facet and returns the result of the plug-in's job. */
	static IStatus jpaFacet(IProject project, boolean install) throws Exception {
		// Filled from job manager threads and read on this thread, so a blocking queue carries the
		// status across.
		BlockingQueue<IStatus> results = new LinkedBlockingQueue<>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only the plug-in's job, matched by its display name, is recorded; other jobs
				// finishing meanwhile are ignored.
				if (event.getJob().getName().equals(EclipseLinkCoreMessages.updatingPersistenceXMl)) {
					results.add(event.getResult());
				}
			}
		};
		// Registered before the facet action starts, so a job that finishes quickly is not missed.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project, true, null);
			if (install) {
				// Version 1.0 of the JPA facet is used both to install and to uninstall.
				facetedProject.installProjectFacet(JptUtil.JPA_FACET.getVersion("1.0"), null, null);
			} else {
				facetedProject.uninstallProjectFacet(JptUtil.JPA_FACET.getVersion("1.0"), null, null);
			}
			// Waits up to 60 seconds for the first status; null means the job did not finish in
			// that time or never ran.
			return results.poll(60, TimeUnit.SECONDS);
		} finally {
			// Removed in every case, including on exceptions, so the listener stops receiving
			// events once the call ends.
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	/**
	 * The file where the JPA tooling keeps the project's persistence.xml by default.
	 */
	static IFile persistenceXml(IProject project) {
		return PersistenceXmlResourceProvider.getDefaultFile(project);
	}

	/** Writes persistence.xml as the user left it before installing the facet. */
	static IProject persistenceXml(IProject project, String units) throws Exception {
		// The parent folder is created first, since the file cannot be created without it;
		// creating it fails if it already exists.
		IFile file = persistenceXml(project);
		((IFolder) file.getParent()).create(true, true, null);
		// Prepends an XML declaration and adds the persistence namespace to the first <persistence
		// only, so "<persistence version=\"1.0\">" becomes "<persistence xmlns=\"…\"
		// version=\"1.0\">" and callers write the units without it.
		file.create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ units.replaceFirst("<persistence", "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\"")).getBytes(StandardCharsets.UTF_8)), true, null);
		return project;
	}

	static String text(IFile file) throws Exception {
		// Reads straight from disk through the file's local location as UTF-8, not through the
		// workspace.
		return Files.readString(file.getLocation().toFile().toPath());
	}

	/** persistence.xml in short: version, the first unit's transaction type and provider, its properties. */
	static String persistence(IProject project) throws Exception {
		// The factory is not namespace aware by default, so the tag and attribute names below are
		// matched as written.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(persistenceXml(project).getLocation().toFile()).getDocumentElement();
		// Only the first persistence-unit is summarised.
		Element unit = (Element) root.getElementsByTagName("persistence-unit").item(0);
		NodeList provider = unit.getElementsByTagName("provider");
		// Fields are separated by single spaces, and an absent provider leaves an empty field;
		// version 2.0, RESOURCE_LOCAL and no provider give "2.0 RESOURCE_LOCAL ".
		StringBuilder s = new StringBuilder(root.getAttribute("version")).append(' ')
				.append(unit.getAttribute("transaction-type")).append(' ')
				.append(provider.getLength() == 0 ? "" : provider.item(0).getTextContent());
		// Properties follow in document order as name=value; one property a with value 1 adds "
		// a=1".
		NodeList properties = unit.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			s.append(' ').append(property.getAttribute("name")).append('=').append(property.getAttribute("value"));
		}
		return s.toString();
	}
}
