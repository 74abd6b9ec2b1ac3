// Stand-in for org.eclipse.jpt.core (JPA tooling).
package org.eclipse.jpt.core.internal;

public class JptCoreMessages {

	public static String ERROR_WRITING_FILE = "Error writing file";
}
