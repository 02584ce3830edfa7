/*
 * Stand-in for the HeWeather SDK, which no registry here serves: keeps the account and server
 * settings. No key is checked, since nothing is sent to a server.
 */
package interfaces.heweather.com.interfacesmodule.view;

/** Account and server settings of the weather SDK. */
public class HeConfig {
    private static String userId;
    private static String key;
    private static boolean freeServerNode;

    private HeConfig() {
    }

    public static void init(String userId, String key) {
        HeConfig.userId = userId;
        HeConfig.key = key;
    }

    public static void switchToFreeServerNode() {
        freeServerNode = true;
    }
}
