/*
 * Tests that installing and uninstalling the JPA facet makes the plug-in's job rewrite
 * persistence.xml according to the library provider, targeted server runtime and connection
 * profile chosen beforehand. Each test builds a new project, records its choices through
 * jpaChoices, runs jpaFacet, which returns an IStatus, and compares the string
 * persistence(project) makes of the file with an expected one.
 */
package oracle.eclipse.tools.orm.tests;

import static oracle.eclipse.tools.orm.tests.Fixtures.USER_LIBRARY;
import static oracle.eclipse.tools.orm.tests.Fixtures.jar;
import static oracle.eclipse.tools.orm.tests.Fixtures.javaProject;
import static oracle.eclipse.tools.orm.tests.Fixtures.jpaChoices;
import static oracle.eclipse.tools.orm.tests.Fixtures.jpaFacet;
import static oracle.eclipse.tools.orm.tests.Fixtures.persistence;
import static oracle.eclipse.tools.orm.tests.Fixtures.persistenceXml;
import static oracle.eclipse.tools.orm.tests.Fixtures.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.orm.internal.JptUtil;
import oracle.eclipse.tools.orm.internal.OrmToolsPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The JPA facet installed and uninstalled through the faceted project framework. */
public class FacetTest {

	private static final String ECLIPSELINK = " RESOURCE_LOCAL org.eclipse.persistence.jpa.PersistenceProvider";

	/**
	 * For example jdbc("eclipselink.jdbc") gives eclipselink.jdbc.driver=org.h2.Driver, then the
	 * url, user and password under the same prefix, then the logging level.
	 */
	private static String jdbc(String prefix) {
		return " " + prefix + ".driver=org.h2.Driver " + prefix + ".url=jdbc:h2:mem:test " + prefix + ".user=sa "
				+ prefix + ".password=secret eclipselink.logging.level=FINEST";
	}

	private static IProject project(String provider, String runtimeType, boolean profile, String... jars) throws Exception {
		return jpaChoices(javaProject(jars).getProject(), provider, runtimeType, profile);
	}

	@Test
	public void installThenUninstallWithEclipseLinkSystemLibrary() throws Exception {
		// WebLogic 10 yields target-server WebLogic_10 and eclipselink.jdbc keys; after uninstall
		// only the version is left, with empty provider fields and no properties.
		IProject project = project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, "com.bea.weblogic100", true);
		assertTrue(jpaFacet(project, true).isOK());
		assertEquals("1.0" + ECLIPSELINK + " eclipselink.target-server=WebLogic_10" + jdbc("eclipselink.jdbc"), persistence(project));
		assertTrue(jpaFacet(project, false).isOK());
		assertEquals("1.0  ", persistence(project));
	}

	@ParameterizedTest
	@CsvSource({ ",None,", "com.bea.weblogic92,WebLogic_9,eclipselink.jdbc", "com.bea.weblogic90,WebLogic,javax.persistence.jdbc" })
	public void targetServerAndJdbcKeysFollowTheTargetedRuntime(String runtimeType, String targetServer, String jdbc) throws Exception {
		IProject project = project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, runtimeType, true);
		jpaFacet(project, true);
		assertEquals("1.0" + ECLIPSELINK + " eclipselink.target-server=" + targetServer + (jdbc == null ? "" : jdbc(jdbc)),
				persistence(project));
	}

	@Test
	public void facetRuntimeThatIsNoServerRuntimeTargetsNone() throws Exception {
		IProject project = project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, null, true);
		// The runtime has only the generic server runtime component and matches no WebLogic type,
		// so target-server is None.
		ProjectFacetsManager.create(project, true, null).setTargetedRuntimes(Set.of(RuntimeManager.defineRuntime("plain",
				List.of(RuntimeManager.createRuntimeComponent(RuntimeManager.getRuntimeComponentType("org.eclipse.wst.server.runtime")
						.getVersion("1.0"), null)), null)), null);
		assertTrue(jpaFacet(project, true).isOK());
		assertEquals("1.0" + ECLIPSELINK + " eclipselink.target-server=None", persistence(project));
	}

	@Test
	public void withoutConnectionProfileNoJdbcPropertiesAreWritten() throws Exception {
		IProject project = project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, "com.bea.weblogic100", false);
		jpaFacet(project, true);
		assertEquals("1.0" + ECLIPSELINK + " eclipselink.target-server=WebLogic_10", persistence(project));
	}

	@Test
	public void userLibraryHoldingEclipseLinkJarIsConfiguredAsEclipseLink() throws Exception {
		IProject project = project(USER_LIBRARY, null, false, jar("eclipselink.jar"));
		jpaFacet(project, true);
		assertEquals("1.0" + ECLIPSELINK + " eclipselink.target-server=None", persistence(project));
		jpaFacet(project, false);
		assertEquals("1.0  ", persistence(project));
	}

	@Test
	public void kodoSystemLibraryIsConfiguredAsKodo() throws Exception {
		// Kodo gets its own provider, transaction mode and connection keys, and no target-server
		// property.
		IProject project = project(JptUtil.KODO_4_2_SYSLIB_PROVIDER_ID, "com.bea.weblogic100", true);
		jpaFacet(project, true);
		assertEquals("1.0 RESOURCE_LOCAL kodo.persistence.PersistenceProviderImpl kodo.TransactionMode=local "
				+ "kodo.ConnectionDriverName=org.h2.Driver kodo.ConnectionURL=jdbc:h2:mem:test kodo.ConnectionUserName=sa "
				+ "kodo.ConnectionPassword=secret", persistence(project));
		jpaFacet(project, false);
		assertEquals("1.0  ", persistence(project));
	}

	@Test
	public void noProviderOrAnotherLeavesPersistenceXmlAsItWas() throws Exception {
		// Neither no provider nor a user library holding only other.jar changes the file, yet the
		// job still ends OK.
		for (IProject project : new IProject[] { project(null, null, true), project(USER_LIBRARY, null, true, jar("other.jar")) }) {
			// The inner call writes the text as persistence.xml and returns the project; the outer
			// one returns that file.
			IFile file = persistenceXml(persistenceXml(project, "<persistence><persistence-unit name=\"u\"/></persistence>"));
			String before = text(file);
			assertTrue(jpaFacet(project, true).isOK());
			assertEquals(before, text(file));
		}
	}

	@Test
	public void versionIsKeptOrWrittenAndOtherSettingsStay() throws Exception {
		// The added settings sit beside the existing other=1; uninstall removes them and keeps
		// other=1 and the <class> entry.
		IProject project = persistenceXml(project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, null, false),
				"<persistence><persistence-unit name=\"first\"><class>a.B</class><properties>"
						+ "<property name=\"other\" value=\"1\"/></properties></persistence-unit><persistence-unit name=\"second\"/></persistence>");
		jpaFacet(project, true);
		assertEquals("1.0" + ECLIPSELINK + " other=1 eclipselink.target-server=None", persistence(project));
		jpaFacet(project, false);
		assertEquals("1.0   other=1", persistence(project));
		assertTrue(text(persistenceXml(project)).contains("<class>a.B</class>"));

		// A version already in the file is kept, and a file without a unit gets one named after
		// the project.
		project = persistenceXml(project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, null, false), "<persistence version=\"2.0\"/>");
		jpaFacet(project, true);
		assertEquals("2.0" + ECLIPSELINK + " eclipselink.target-server=None", persistence(project));
		assertTrue(text(persistenceXml(project)).contains("<persistence-unit name=\"" + project.getName() + "\""));
	}

	@Test
	public void readOnlyPersistenceXmlEndsInThePluginsErrorAndStaysAsItWas() throws Exception {
		// With the file read-only, the job's status is an ERROR carrying the plug-in's id, and the
		// file stays unchanged.
		IFile file = persistenceXml(persistenceXml(project(JptUtil.ECLIPSE_LINK_SYSLIB_PROVIDER_ID, null, false),
				"<persistence><persistence-unit name=\"u\"/></persistence>"));
		String before = text(file);
		ResourceAttributes attributes = file.getResourceAttributes();
		attributes.setReadOnly(true);
		file.setResourceAttributes(attributes);
		IStatus result = jpaFacet(file.getProject(), true);
		assertEquals(IStatus.ERROR, result.getSeverity());
		assertEquals(OrmToolsPlugin.PLUGIN_ID, result.getPlugin());
		assertEquals(before, text(file));
	}
}
