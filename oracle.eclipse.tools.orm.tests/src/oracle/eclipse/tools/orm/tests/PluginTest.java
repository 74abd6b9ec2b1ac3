/*
 * Checks that the plug-in's bundle is already started when tests run and that its message strings
 * were loaded, two of them being spot-checked by content.
 */
package oracle.eclipse.tools.orm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.eclipse.tools.orm.eclipselink.EclipseLinkCoreMessages;
import oracle.eclipse.tools.orm.internal.OrmToolsPlugin;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

	@Test
	public void pluginStartsWithItsMessages() {
		assertTrue(EclipseLinkCoreMessages.warnEclipseRedeployIssueOnWls3.endsWith("?"));
		assertTrue(EclipseLinkCoreMessages.updatingPersistenceXMl.contains("persistence.xml"));
		Bundle bundle = OrmToolsPlugin.getPluginBundle();
		assertEquals(OrmToolsPlugin.PLUGIN_ID, bundle.getSymbolicName());
		// ACTIVE means start has completed, and the instance reports the same bundle object.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertSame(bundle, OrmToolsPlugin.getInstance().getBundle());
	}
}
