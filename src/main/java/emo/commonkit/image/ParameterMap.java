/*
 * Stores parser parameters as string name-value pairs in a Properties table; clear empties the
 * table and then drops it.
 */
package emo.commonkit.image;

import java.util.Properties;

public class ParameterMap implements ParameterSet {
	private Properties properties = new Properties();

	@Override
	public String getParameter(String name) {
		return properties.getProperty(name);
	}

	@Override
	public void setParameter(String name, String value) {
		properties.setProperty(name, value);
	}

	@Override
	public void clear() {
		properties.clear();
		properties = null;
	}
}
