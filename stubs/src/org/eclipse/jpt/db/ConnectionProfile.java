// Stand-in for org.eclipse.jpt.db (JPA tooling's database connections): a named connection profile,
// kept in the workspace's preferences as the data tools would keep it.
package org.eclipse.jpt.db;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ConnectionProfile {

	private final String name;
	private final String driverClassName;
	private final String url;
	private final String userName;
	private final String userPassword;

	public ConnectionProfile(String name, String driverClassName, String url, String userName, String userPassword) {
		this.name = name;
		this.driverClassName = driverClassName;
		this.url = url;
		this.userName = userName;
		this.userPassword = userPassword;
	}

	/** The profile of that name; null when none is defined. */
	public static ConnectionProfile find(String name) throws BackingStoreException {
		if (!profiles().nodeExists(name)) {
			return null;
		}
		Preferences p = profiles().node(name);
		return new ConnectionProfile(name, p.get("driver", null), p.get("url", null), p.get("user", null), p.get("password", null));
	}

	/** Defines the profile, replacing one of the same name. */
	public void save() throws BackingStoreException {
		Preferences p = profiles().node(name);
		p.put("driver", driverClassName);
		p.put("url", url);
		p.put("user", userName);
		p.put("password", userPassword);
		p.flush();
	}

	private static Preferences profiles() {
		return InstanceScope.INSTANCE.getNode("org.eclipse.jpt.db").node("profiles");
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getURL() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}
}
