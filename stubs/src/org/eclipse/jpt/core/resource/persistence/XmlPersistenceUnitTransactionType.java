// Stand-in for org.eclipse.jpt.core (JPA tooling).
package org.eclipse.jpt.core.resource.persistence;

public enum XmlPersistenceUnitTransactionType {
	JTA,
	RESOURCE_LOCAL
}
