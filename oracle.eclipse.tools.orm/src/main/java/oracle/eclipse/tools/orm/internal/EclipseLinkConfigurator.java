/*
 * Rewrites a project's persistence.xml for EclipseLink through one shared instance.
 * updatePersistenceXml runs the base checks and waits for the JPA project, then edits the first
 * persistence unit before saving. It sets RESOURCE_LOCAL transactions and the EclipseLink
 * provider, chooses a target-server value from the project's targeted runtime, and copies JDBC
 * connection properties from the JPA connection profile. cleanupPersistenceXml undoes this: it
 * clears the transaction type and provider and deletes every property whose name is in
 * ECLIPSELINK_PROPERTIES. Failures after the base checks surface as a CoreException carrying the
 * JPT write-error message.
 */
package oracle.eclipse.tools.orm.internal;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.eclipse.tools.weblogic.server.IWeblogicServerRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jpt.core.JpaProject;
import org.eclipse.jpt.core.JptCorePlugin;
import org.eclipse.jpt.core.internal.JptCoreMessages;
import org.eclipse.jpt.core.internal.resource.persistence.PersistenceXmlResourceProvider;
import org.eclipse.jpt.core.resource.persistence.PersistenceFactory;
import org.eclipse.jpt.core.resource.persistence.XmlPersistence;
import org.eclipse.jpt.core.resource.persistence.XmlPersistenceUnit;
import org.eclipse.jpt.core.resource.persistence.XmlPersistenceUnitTransactionType;
import org.eclipse.jpt.core.resource.persistence.XmlProperties;
import org.eclipse.jpt.core.resource.persistence.XmlProperty;
import org.eclipse.jpt.core.resource.xml.JpaXmlResource;
import org.eclipse.jpt.db.ConnectionProfile;
import org.eclipse.jst.server.core.FacetUtil;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class EclipseLinkConfigurator extends JPAConfigurator {
	private static final String ECLIPSELINK_JPA_PROVIDER = "org.eclipse.persistence.jpa.PersistenceProvider";
	private static final String RESOURCE_LOCAL = "RESOURCE_LOCAL";
	/**
	 * Public so the publish task can find the jar on a classpath by substring match.
	 */
	public final static String ECLIPSE_LINK_JAR_NAME = "eclipselink.jar";

	// Generic properties persistence.xml
	private final static String JDBC_DRIVER = "javax.persistence.jdbc.driver";
	private final static String JDBC_URL = "javax.persistence.jdbc.url";
	private final static String JDBC_USER = "javax.persistence.jdbc.user";
	private final static String JDBC_PASSWORD = "javax.persistence.jdbc.password";

	// EclipseLink properties
	private final static String EL_TARGET_SERVER = "eclipselink.target-server";
	private final static String EL_LOGGING_LEVEL = "eclipselink.logging.level";

	/**
	 * EclipseLink-prefixed JDBC keys, written instead of the generic ones for the 9.2 and 10.0
	 * WebLogic runtime types.
	 */
	private final static String EL_JDBC_DRIVER = "eclipselink.jdbc.driver";
	private final static String EL_JDBC_URL = "eclipselink.jdbc.url";
	private final static String EL_JDBC_USER = "eclipselink.jdbc.user";
	private final static String EL_JDBC_PASSWORD = "eclipselink.jdbc.password";

	/**
	 * Values for the eclipselink.target-server property; updatePersistenceXml only ever picks
	 * None, WebLogic, WebLogic_9 or WebLogic_10.
	 */
	class TargetServer {
		public static final String None = "None";
		public static final String OC4J = "OC4J";
		public static final String SunAS9 = "SunAS9";
		public static final String WebSphere = "WebSphere";
		public static final String WebSphere_6_1 = "WebSphere_6_1";
		public static final String WebLogic = "WebLogic";
		public static final String WebLogic_9 = "WebLogic_9";
		public static final String WebLogic_10 = "WebLogic_10";
		public static final String JBoss = "JBoss";

		public static final String DEFAULT = TargetServer.None;
	}

	/**
	 * Every key that update can write, from both JDBC families, so cleanup removes whichever set
	 * was written, along with target server and logging level.
	 */
	private static String[] ECLIPSELINK_PROPERTIES = { EL_TARGET_SERVER,
			JDBC_DRIVER, JDBC_URL, JDBC_USER, JDBC_PASSWORD,
			EL_LOGGING_LEVEL, EL_JDBC_DRIVER, EL_JDBC_URL,
			EL_JDBC_USER, EL_JDBC_PASSWORD };

	/**
	 * Eagerly built single instance; the private constructor keeps callers on getInstance.
	 */
	private static EclipseLinkConfigurator instance = new EclipseLinkConfigurator();

	private EclipseLinkConfigurator() {
	}

	public static EclipseLinkConfigurator getInstance() {
		return instance;
	}

	@Override
	public void updatePersistenceXml(IProject project, IProgressMonitor monitor)
			throws CoreException {
		// The base step checks that the file exists and is writable and defaults the version; it
		// runs outside the try, so its CoreException is not rewrapped.
		super.updatePersistenceXml(project, monitor);
		try {

			JpaProject jpaProject = JptCorePlugin.getJpaProject(project);
			// Polls every 500 ms until JPT has a JpaProject for the project. There is no time
			// limit, and cancellation returns without saving anything.
			while (jpaProject == null) {
				Thread.sleep(500);
				if (monitor.isCanceled()) {
					return;
				}
				jpaProject = JptCorePlugin.getJpaProject(project);
			}

			PersistenceXmlResourceProvider modelProvider = PersistenceXmlResourceProvider
					.getDefaultXmlResourceProvider(project);
			
			JpaXmlResource persistenceResource = modelProvider.getXmlResource();
			XmlPersistence persistence = getPersistence(persistenceResource);

			XmlPersistenceUnit persistenceUnitResource = getPersistenceUnit(
					project, persistence);

			// Always RESOURCE_LOCAL, whatever transaction type the unit had before.
			XmlPersistenceUnitTransactionType newTransactionType = PersistenceFactory.eINSTANCE
					.createXmlPersistenceUnitTransactionTypeFromString(null,
							RESOURCE_LOCAL);
			persistenceUnitResource.setTransactionType(newTransactionType);
			persistenceUnitResource.setProvider(ECLIPSELINK_JPA_PROVIDER);

			// Stays None unless a targeted WebLogic runtime is recognized below.
			String targetServer = TargetServer.DEFAULT;

			IFacetedProject facetedProject = ProjectFacetsManager
					.create(project);
			org.eclipse.wst.server.core.IRuntime serverRt = null;
			if (facetedProject != null) {
				Set<org.eclipse.wst.common.project.facet.core.runtime.IRuntime> set = facetedProject
						.getTargetedRuntimes();
				Iterator<org.eclipse.wst.common.project.facet.core.runtime.IRuntime> it = set
						.iterator();
				// Only the first runtime the set's iterator yields is considered; with several
				// targeted runtimes, the choice follows set iteration order.
				if (it.hasNext()) {
					org.eclipse.wst.common.project.facet.core.runtime.IRuntime rt = it
							.next();
					serverRt = FacetUtil.getRuntime(rt);
					// A facet runtime that is no server runtime keeps the target server None.
					String id = serverRt == null ? "" : serverRt.getRuntimeType().getId();
					// The 9.2 type is matched by identity first. Otherwise the id prefix decides:
					// the weblogic10 prefix gives WebLogic_10, any other id with the shorter
					// weblogic prefix gives WebLogic, and anything else keeps None.
					if (serverRt != null && IWeblogicServerRuntime.RUNTIME_TYPE_9_2 == serverRt
							.getRuntimeType()) {
						targetServer = TargetServer.WebLogic_9;
					} else if (id.startsWith("com.bea.weblogic10")) {
						targetServer = TargetServer.WebLogic_10;
					} else if (id.startsWith("com.bea.weblogic")) {
						targetServer = TargetServer.WebLogic;
					}
				}

			}

			// Creates the properties element if the unit had none.
			XmlProperties properties = getPersistenceUnitProperties(persistenceUnitResource);
			// setProperty appends, so this entry is added next to any existing property of the
			// same name.
			setProperty(properties, EL_TARGET_SERVER, targetServer);

			ConnectionProfile profile = jpaProject.getConnectionProfile();
			// Connection properties are written only when both a connection profile and a server
			// runtime exist; a project with no targeted runtime gets none.
			if (profile != null && serverRt != null) {
				// The 9.2 and 10.0 runtime types get the eclipselink.jdbc.* keys, and every other
				// server runtime gets the javax.persistence.jdbc.* keys; both branches set logging
				// to FINEST.
				if (IWeblogicServerRuntime.RUNTIME_TYPE_9_2 == serverRt
						.getRuntimeType()
						|| IWeblogicServerRuntime.RUNTIME_TYPE_10_0 == serverRt
								.getRuntimeType()) {
					setProperty(properties, EL_JDBC_DRIVER,
							profile.getDriverClassName());
					setProperty(properties, EL_JDBC_URL, profile.getURL());
					setProperty(properties, EL_JDBC_USER, profile.getUserName());
					setProperty(properties, EL_JDBC_PASSWORD,
							profile.getUserPassword());
					
					setProperty(properties, EL_LOGGING_LEVEL, "FINEST");
				} else {
					setProperty(properties, JDBC_DRIVER,
							profile.getDriverClassName());
					setProperty(properties, JDBC_URL, profile.getURL());
					setProperty(properties, JDBC_USER, profile.getUserName());
					setProperty(properties, JDBC_PASSWORD,
							profile.getUserPassword());
					setProperty(properties, EL_LOGGING_LEVEL, "FINEST");
				}
			}

			// Saves once, after all edits, so nothing is written if an earlier step throws or the
			// wait above is cancelled.
			persistenceResource.save(null);
		} catch (IOException ioe) {
			// IO failures and every other exception are wrapped the same way, with the JPT
			// write-error message and the cause attached.
			throw OrmToolsPlugin.createCoreException(
					JptCoreMessages.ERROR_WRITING_FILE, ioe);
		} catch (Exception e) {
			throw OrmToolsPlugin.createCoreException(
					JptCoreMessages.ERROR_WRITING_FILE, e);
		}

	}

	@Override
	public void cleanupPersistenceXml(IProject project, IProgressMonitor monitor)
			throws CoreException {
		// The base step only locates the resource and checks that the file exists and is writable.
		super.cleanupPersistenceXml(project, monitor);
		try {
			PersistenceXmlResourceProvider modelProvider = PersistenceXmlResourceProvider
					.getDefaultXmlResourceProvider(project);

			JpaXmlResource persistenceResource = modelProvider.getXmlResource();
			XmlPersistence persistence = getPersistence(persistenceResource);

			XmlPersistenceUnit persistenceUnitResource = getPersistenceUnit(
					project, persistence);

			// A null transaction type and an empty provider string replace whatever values the
			// unit holds.
			persistenceUnitResource.setTransactionType(null);
			persistenceUnitResource.setProvider("");
			XmlProperties properties = getPersistenceUnitProperties(persistenceUnitResource);
			// A set copy of the key array, so each property name is looked up without scanning the
			// array.
			Set<String> propNames = new HashSet<String>();
			for (String s : ECLIPSELINK_PROPERTIES) {
				propNames.add(s);
			}
			Iterator<XmlProperty> it = properties.getProperties().iterator();
			while (it.hasNext()) {
				XmlProperty property = it.next();
				if (propNames.contains(property.getName())) {
					// Removing through the iterator keeps the walk over the live list valid; every
					// entry with a matching name is dropped, repeats included.
					it.remove();
				}
			}
			persistenceResource.save(null);
		} catch (IOException ioe) {
			throw OrmToolsPlugin.createCoreException(
					JptCoreMessages.ERROR_WRITING_FILE, ioe);
		} catch (Exception e) {
			throw OrmToolsPlugin.createCoreException(
					JptCoreMessages.ERROR_WRITING_FILE, e);
		}
	}

}
