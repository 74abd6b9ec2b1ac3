/*
 * Exposes message strings that NLS fills from the eclipselink_core bundle when the class loads;
 * the publish task joins the three warning parts, in order, into one prompt.
 */
package oracle.eclipse.tools.orm.eclipselink;

import org.eclipse.osgi.util.NLS;

public class EclipseLinkCoreMessages extends NLS {

	private static final String BUNDLE_NAME = "eclipselink_core"; //$NON-NLS-1$

	public static String warnEclipseRedeployIssueOnWls1;
	public static String warnEclipseRedeployIssueOnWls2;
	public static String warnEclipseRedeployIssueOnWls3;
	public static String updatingPersistenceXMl;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, EclipseLinkCoreMessages.class);
	}

	
}
