/*
 * Holds the single process-wide EntityDbHelper for the open database. Callers check hasInstance,
 * fetch the helper and close it, after which getCurrentDbName returns an empty string.
 */
package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;

public class DbHelperSingleton {

	private static EntityDbHelper sDbHelper;

	public static boolean hasInstance() {
		return (sDbHelper != null);
	}
	
	public static String getCurrentDbName() {
		if (hasInstance())
			return sDbHelper.getDatabaseName();
		else
			return "";
	}
	
	public static synchronized EntityDbHelper getInstance() {
		return sDbHelper;
	}
	
	public static synchronized void closeInstance() {
		if (sDbHelper != null) {
			sDbHelper.close();
			sDbHelper = null;
		}
	}
	
	public static void setInstance(EntityDbHelper dbHelper) {
		sDbHelper = dbHelper;
	}

}
