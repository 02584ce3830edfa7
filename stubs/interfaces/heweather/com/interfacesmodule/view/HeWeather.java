/*
 * Stand-in for the HeWeather SDK, which no registry here serves: locates the device through
 * LocationHelper and, as the weather server can't be had, answers with the nearest station listed
 * in the stations.csv resource next to this class.
 */
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import interfaces.heweather.com.interfacesmodule.bean.Basic;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.NowBase;
import interfaces.heweather.com.interfacesmodule.location.LocationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Weather queries. Results and errors are delivered on the main thread. */
public class HeWeather {
    private static final String STATIONS = "stations.csv";

    private HeWeather() {
    }

    public interface OnResultWeatherNowBeanListener {
        void onError(Throwable throwable);

        void onSuccess(List<Now> list);
    }

    /**
     * Gets the current weather where the device is: one Now for the station nearest to the
     * located point. A location error reaches onError with LocationHelper's message.
     */
    public static void getWeatherNow(Context context, final OnResultWeatherNowBeanListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        LocationHelper.requestLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(double lng, double lat) {
                try {
                    final Now now = nearestStation(lng, lat);
                    main.post(() -> listener.onSuccess(Collections.singletonList(now)));
                } catch (IOException | RuntimeException e) {
                    postError(main, listener, e);
                }
            }

            @Override
            public void onError(String errorMsg) {
                postError(main, listener, new Exception(errorMsg));
            }
        });
    }

    private static void postError(Handler main, final OnResultWeatherNowBeanListener listener,
                                  final Throwable error) {
        main.post(() -> listener.onError(error));
    }

    /**
     * Reads the stations (name, longitude, latitude, humidity; '#' lines are comments and the
     * first other line is the header) and returns the one with the shortest great-circle distance.
     */
    private static Now nearestStation(double lng, double lat) throws IOException {
        InputStream in = HeWeather.class.getResourceAsStream(STATIONS);
        if (in == null) {
            throw new IOException("Weather station list " + STATIONS + " not found");
        }
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            boolean header = true;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (header) {
                    header = false;
                    continue;
                }
                String[] fields = line.split(",");
                double distance = distance(lng, lat, Double.parseDouble(fields[1].trim()),
                        Double.parseDouble(fields[2].trim()));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = fields;
                }
            }
        }
        if (best == null) {
            throw new IOException("Weather station list " + STATIONS + " is empty");
        }
        return new Now(new Basic(best[0].trim()), new NowBase(best[3].trim()));
    }

    /** Great-circle distance in radians between two points given in degrees. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
