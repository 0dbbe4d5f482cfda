// Stand-in for AMapLocationClient of the AMap location SDK (which needs AMap's cloud). Both callers ask
// for one high-accuracy fix: it reads the device's last known location from LocationManager (GPS, then
// network) and reports it to the listener on the main thread with error code 0, or with error 13 when
// there is none. One result for each startLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_LOCATION_FAILED = 13;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(lastKnownLocation());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Starts locating; the result comes on the main thread after this call returns.
     */
    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new AMapLocation(location);
                }
            } catch (IllegalArgumentException e) {
                // this device has no such provider
            }
        }
        AMapLocation result = new AMapLocation("lbs");
        result.setError(ERROR_LOCATION_FAILED, "定位失败，没有可用的位置信息");
        return result;
    }
}
