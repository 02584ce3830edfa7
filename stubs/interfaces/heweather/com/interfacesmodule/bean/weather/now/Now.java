/*
 * Stand-in for the HeWeather SDK, which no registry here serves: one current-weather report.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.now;

import interfaces.heweather.com.interfacesmodule.bean.Basic;

/** A current-weather report: the place and its current conditions. */
public class Now {
    private final Basic basic;
    private final NowBase now;

    public Now(Basic basic, NowBase now) {
        this.basic = basic;
        this.now = now;
    }

    public Basic getBasic() {
        return basic;
    }

    public NowBase getNow() {
        return now;
    }
}
