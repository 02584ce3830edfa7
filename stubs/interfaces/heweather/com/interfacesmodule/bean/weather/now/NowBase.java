/*
 * Stand-in for the HeWeather SDK, which no registry here serves: the current conditions, of which
 * only the relative humidity is kept.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.now;

/** Current weather conditions. */
public class NowBase {
    private final String hum;

    public NowBase(String hum) {
        this.hum = hum;
    }

    /** Relative humidity in percent, as an integer string such as "35". */
    public String getHum() {
        return hum;
    }
}
