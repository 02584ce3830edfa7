/*
 * Stand-in for the HeWeather SDK, which no registry here serves: the place a weather report is for.
 */
package interfaces.heweather.com.interfacesmodule.bean;

/** The place a weather report is for. */
public class Basic {
    private final String location;

    public Basic(String location) {
        this.location = location;
    }

    /** The place name, e.g. "北京". */
    public String getLocation() {
        return location;
    }
}
