/*
 * Wraps a single static location client that starts on init with GPS on, bd09ll coordinates,
 * address lookup and a 3000 ms scan span. Each result is fanned out to the registered listeners
 * and the last non-null one is cached. init must run first; a listener added after the first
 * result gets the cached value right away, then later updates.
 */
package m.jcclouds.com.security.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class JcLocation {
    public interface LocationListener{
        void onLocation(BDLocation location);
    }
    private static BDLocation bdLocation;
    /**
     * Created by init; calling init again creates a new client and registers a new callback.
     */
    private static LocationClient client;
    /**
     * Becomes true after the first callback of any kind, even a null one, so a late listener may
     * receive null if no non-null result has come yet.
     */
    private static boolean locationed;
    private static ArrayList<LocationListener> listeners = new ArrayList<>();
    public static void init(Context context){
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests a new location about every 3000 ms, so listeners are called repeatedly until
        // they remove themselves.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Listeners get every result, including null, before the cache is touched. The
                // cache is only replaced by a non-null result. A copy is walked, so a listener may
                // remove itself.
                for (LocationListener listener:new ArrayList<>(listeners)){
                    listener.onLocation(bdLocation);
                }
                locationed=true;
                if(bdLocation!=null){
                    JcLocation.bdLocation=bdLocation;
                }
            }
        });
        client.start();
    }

    public static void addLocationListener(LocationListener listener){
        listeners.add(listener);
        // Replays the cached result immediately, so a caller does not wait up to a full scan
        // interval.
        if(locationed){
            listener.onLocation(bdLocation);
        }
    }
    public static void removeLocationListener(LocationListener listener){
        // Removes only the first equal entry; a listener added twice needs two removals.
        listeners.remove(listener);
    }

}
