/*
 * Tracks the device location through Android's LocationManager and answers callers through
 * LocationCallback, keeping all state in static fields that every caller shares. The first
 * requestLocation call holding both location permissions creates the manager and one listener.
 * That listener converts each fix with CoordinateConverter, caches longitude and latitude, and on
 * the first fix notifies all queued callers. A GPS status listener keeps a flag saying whether at
 * least four satellites report a signal. Later calls answer at once from the cache, queue the
 * caller until the first fix, or report an error string.
 */
package interfaces.heweather.com.interfacesmodule.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public class LocationHelper {
    /**
     * A single listener serves both providers and is created together with locationManager.
     */
    private static LocationListener locationListener;
    /**
     * True until the first converted fix arrives; while it is true, callers are queued instead of
     * answered.
     */
    private static boolean firstFix=true;
    /**
     * Stays false until a satellite status event reports four or more satellites with a nonzero
     * SNR, and any other GPS event sets it back to false.
     */
    private static boolean gpsSignalGood=false;
    /**
     * Recomputed on every requestLocation call from the two permission checks.
     */
    private static boolean hasPermission;
    /**
     * Null until the first fix; read only after firstFix has become false.
     */
    private static Double longitude;
    private static Double latitude;
    /**
     * Non-null after the first permitted call and never reset, so the setup below runs once per
     * process.
     */
    private static LocationManager locationManager;
    /**
     * The callers that asked before the first fix; each of them gets it.
     */
    private static final List<LocationCallback> waitingCallbacks = new ArrayList<>();
    
    /**
     * 请求定位，需已获得定位权限
     */
    public static void requestLocation(final Context context, LocationCallback locationCallback) {
        if (locationManager == null) { //首次调用时创建定位管理器并注册监听
            // Without both permissions nothing is created and locationManager stays null, so a
            // later permitted call still runs this setup.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // The second null check under the class lock keeps two threads that both saw null
                // from creating two managers and listeners.
                synchronized (LocationHelper.class) {
                    if (locationManager == null) {
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                        // This listener keeps the context of the first call that created it. The
                        // first fix goes to every caller waiting for it; later callers are answered
                        // from the cached coordinates below.
                        locationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                if (location != null) {
                                    // The converted result is used only when it is a non-null
                                    // two-element array, index 0 as longitude and 1 as latitude;
                                    // anything else drops the fix and keeps the cached values.
                                    double[] doubles = CoordinateConverter.convert(location.getLongitude(), location.getLatitude());
                                    if (doubles != null && doubles.length == 2) {
                                        longitude=doubles[0];
                                        latitude=doubles[1];
                                        // Later fixes only refresh the cached coordinates; queued
                                        // callers are notified once, at the first fix, and the
                                        // queue is then emptied.
                                        if (firstFix) {
                                            firstFix = false;
                                            for (LocationCallback waiting : waitingCallbacks) {
                                                waiting.onLocated(longitude, latitude);
                                            }
                                            waitingCallbacks.clear();
                                        }
                                    }
                                }
                            }


                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                                // Uses the context of the call that created the listener; a
                                // provider switched on after setup gets updates every 15 seconds
                                // with no minimum distance.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    if (LocationManager.NETWORK_PROVIDER.equals(provider))
                                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15 * 1000, 0, locationListener);
                                    else if (LocationManager.GPS_PROVIDER.equals(provider))
                                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000, 0, locationListener);
                                }
                            }

                            @Override
                            public void onProviderDisabled(String provider) {

                            }
                        };

                        // Recomputes gpsSignalGood on each GPS status event from the count of
                        // satellites with a signal.
                        GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
                            @Override
                            public void onGpsStatusChanged(int event) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                                    gpsSignalGood = countSatellites(event, gpsStatus) >= 4;
                                }
                            }
                        };

                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // The status listener is registered only here, once; providers that
                            // are off at this point are picked up through onProviderEnabled or by
                            // the requests made on each call below.
                            locationManager.addGpsStatusListener(gpsStatusListener);

                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000, 0, locationListener);
                            }

                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15 * 1000, 0, locationListener);
                            }
                        }
                    }
                }
            } else {
                hasPermission = false;
            }
        }
        // Checked again on every call, since permissions can change between calls.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            hasPermission=true;
        }else {
            hasPermission=false;
        }

        if (hasPermission) {
            // The caller is queued before the provider checks, so one that also receives an error
            // below stays queued and still gets the first fix if one arrives.
            if (firstFix) {
                waitingCallbacks.add(locationCallback);
            }
            boolean gpsEnabledFlag,networkEnabledFlag;
            // Updates are requested again on every call for each enabled provider, with the same
            // listener, a 15000 ms interval and 0 m minimum distance.
            gpsEnabledFlag=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabledFlag) {    //gps
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15*1000, 0, locationListener);
            }
            networkEnabledFlag=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkEnabledFlag) {//network
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15*1000, 0, locationListener);
            }
            // With neither provider on, the caller gets "not open" even when a cached fix exists.
            if (!networkEnabledFlag&&!gpsEnabledFlag){
                locationCallback.onError(" GPS is error [ not open ] ");
            }else {
                if (!firstFix) {   //已经成功获取到经纬度
                    locationCallback.onLocated(longitude, latitude);
                }else {   //未获取到经纬度
                    // Before any fix, "low power" is reported only when the network provider is
                    // off and fewer than four satellites were seen; otherwise the caller just
                    // waits in the queue.
                    if (!networkEnabledFlag&&!gpsSignalGood){
                        locationCallback.onError(" GPS is error [ low power ] ");
                    }
                }
            }
        }else {
            // Reached whenever either permission is missing, even after an earlier call completed
            // the setup.
            locationCallback.onError(" GPS is error [ no access ] ");
        }
    }

    //计算有信号的卫星数量
    private static int countSatellites(int event, GpsStatus gpsStatus){
        int count = 0;
        // Only satellite status events are counted; every other event type returns 0.
        if (event== GpsStatus.GPS_EVENT_SATELLITE_STATUS){
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            // A satellite counts when its SNR is nonzero, and the loop stops once the count
            // exceeds getMaxSatellites, so the result is at most that maximum plus one.
            while (iterator.hasNext()&&count<=maxSatellites){
                GpsSatellite gpsSatellite = iterator.next();
                if (gpsSatellite.getSnr()!=0.0f){
                    count++;
                }
            }
        }else {
            return 0;
        }
        return count;
    }


    /**
     * Results come either at once inside requestLocation or later from the location listener at
     * the first fix; onError receives one of three fixed messages: not open, low power or no
     * access.
     */
    public interface LocationCallback {
        void onLocated(double lng, double lat); //定位成功后返回的经纬度

        void onError(String errorMsg);
    }

}
