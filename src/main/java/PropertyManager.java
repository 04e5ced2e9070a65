/*
 * Looks up a key in the config resource bundle, returning null when it is absent.
 */
import java.util.ResourceBundle;

public class PropertyManager {
	public static String getProperty(String propName) {
		ResourceBundle config = ResourceBundle.getBundle("config");
		return config.containsKey(propName) ? config.getString(propName) : null;
	}
}
