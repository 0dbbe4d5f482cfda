// Stand-in for AMapLocationClient of the AMap location SDK (which needs AMap's cloud). It reads the
// device's last known location from LocationManager (GPS, then network, as the option's mode allows)
// and reports it to the listener on the main thread with error code 0; with none it reports error 13,
// without location permission error 12. Once, or every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_LOCATION_FAILED = 13;
    private static final int ERROR_NO_PERMISSION = 12;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            AMapLocation location = lastKnownLocation();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    /**
     * Starts locating; the first result comes on the main thread after this call returns.
     */
    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocation result;
        if (manager == null) {
            result = new AMapLocation("lbs");
            result.setError(ERROR_LOCATION_FAILED, "定位失败，设备没有定位服务");
            return result;
        }
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        boolean denied = false;
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new AMapLocation(location);
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // this device has no such provider
            }
        }
        result = new AMapLocation("lbs");
        if (denied) {
            result.setError(ERROR_NO_PERMISSION, "缺少定位权限");
        } else {
            result.setError(ERROR_LOCATION_FAILED, "定位失败，没有可用的位置信息");
        }
        return result;
    }
}
