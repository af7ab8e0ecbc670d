package cn.soltetro.utils;

/**
 * Addresses of the lists the server configures (from getConf), as the list pages ask for them.
 */
public class ConfigUrlData {

	private static ConfigUrlData instance;

	public static synchronized ConfigUrlData getInstance() {
		if (instance == null) {
			instance = new ConfigUrlData();
		}
		return instance;
	}

	/** Address of the first-level categories (conf "category_root"); "" when not configured. */
	public String getM_category_root() {
		// Read on every call, so it follows the newest configuration as soon as getConf answers.
		return GetConf.getInstance().getCategoryRoot();
	}
}
