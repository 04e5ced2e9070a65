public class PropertyManager {
	public static String getProperty(String propName) {
		return null;
	}
}
