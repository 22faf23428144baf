/*
 * Tracks the device location through the platform LocationManager with two listeners, one for the
 * "gps" provider and one for "network". Each fix updates the cached fields. A gps fix sets both
 * gpsLocation and latestLocation, while a network fix sets only latestLocation. A fix can also be
 * written to location_table, and it is announced by a local broadcast with action
 * "snap.location.receiver" and an isSuccess flag. requestSingleLocation registers a one-shot
 * receiver for that broadcast before calling startTracking, so the first success or failure
 * reaches its callback. getBestLocation falls back from the cached fixes to the manager's last
 * known locations.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.norvitix.snap.locations.SnapLocation;

import java.sql.Timestamp;

public class LocationTracker{


    /**
     * onReceivedLocation gets the result of getBestLocation, not the broadcast coordinates.
     * onFailedLocation is called for any broadcast whose isSuccess is false.
     */
    public interface LocationCallback {
        void onReceivedLocation(LocationTracker tracker,SnapLocation location);
        void onFailedLocation(LocationTracker tracker);

    }

    protected static LocationTracker instance;
    protected Context context;
    /**
     * Newest fix from either listener.
     */
    protected SnapLocation latestLocation;
    /**
     * Newest gps fix. It is cleared when the gps provider is disabled.
     */
    protected SnapLocation gpsLocation;
    /**
     * Read on every fix, so changing it affects the next fix without restarting tracking.
     */
    public boolean logToDatabase;
    protected LocationManager locationManager;
    protected LocationListener gpsListener;
    protected LocationListener networkListener;
    /**
     * Each constant carries a fixed integer code (0, 1 or 2), which getCode returns.
     */
    public enum CoordinateSystem {
        WGS84(0),
        GCJ02(1),
        BD09(2);
        
        int code;
        CoordinateSystem(int code){
            this.code = code;
        }
        
        public int getCode(){
            return this.code;
        }
    }

    public Context getContext() {
        return this.context;
    }

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        this.gpsListener = new LocationListener() {


            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;
                
                // Both caches get this fix, each wrapped in its own SnapLocation and marked as the
                // Default provider.
                gpsLocation = new SnapLocation(location);
                latestLocation = new SnapLocation(location);
                latestLocation.setProvider(SnapLocation.Provider.Default);
                gpsLocation.setProvider(SnapLocation.Provider.Default);
                if(logToDatabase){
                    saveLocationToDatabase(location, "Default GPS");
                }

                // The success broadcast carries the latitude and longitude. Pending receivers from
                // requestSingleLocation consume it.
                Intent i = new Intent();
                i.setAction("snap.location.receiver");
                i.putExtra("Latitude", location.getLatitude());
                i.putExtra("Longitude", location.getLongitude());
                i.putExtra("isSuccess", true);

                LocalBroadcastManager.getInstance(LocationTracker.this.context).sendBroadcast(i);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }


            @Override
            public void onProviderEnabled(String provider) {

            }


            @Override
            public void onProviderDisabled(String provider) {
                // With gpsLocation cleared, getBestLocation falls back to latestLocation, which
                // may hold a network fix or the last gps fix.
                gpsLocation = null;
                Intent i = new Intent();
                i.setAction("snap.location.receiver");
                i.putExtra("isSuccess", false);

                LocalBroadcastManager.getInstance(LocationTracker.this.context).sendBroadcast(i);
            }
        };

        this.networkListener = new LocationListener() {


            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;
                
                // Only latestLocation is replaced. gpsLocation keeps any earlier gps fix, so
                // getBestLocation still prefers that fix over this one.
                latestLocation = new SnapLocation(location);
                if(logToDatabase){
                    saveLocationToDatabase(location, "Default Network");
                }

                Intent i = new Intent();
                i.setAction("snap.location.receiver");
                i.putExtra("Latitude", location.getLatitude());
                i.putExtra("Longitude", location.getLongitude());
                i.putExtra("isSuccess", true);

                LocalBroadcastManager.getInstance(LocationTracker.this.context).sendBroadcast(i);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }


            @Override
            public void onProviderEnabled(String provider) {

            }


            @Override
            public void onProviderDisabled(String provider) {
                // Announces failure but leaves both cached fixes untouched.
                Intent i = new Intent();
                i.setAction("snap.location.receiver");
                i.putExtra("isSuccess", false);

                LocalBroadcastManager.getInstance(LocationTracker.this.context).sendBroadcast(i);
            }
        };
    }

    /**
     * A provider is used only if it is both listed by getAllProviders and enabled. A minimum time
     * of 0 ms and a minimum distance of 0 m request every fix the provider produces. isSuccess
     * becomes true if at least one listener was registered.
     */
    public void startTracking() {
        boolean isSuccess = false;
        if (this.locationManager.getAllProviders().contains("gps") && this.locationManager.isProviderEnabled("gps")){

            this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.gpsListener);
            isSuccess = true;

        }
        if (this.locationManager.getAllProviders().contains("network") && this.locationManager.isProviderEnabled("network"))
        {
            this.locationManager.requestLocationUpdates("network", 0L, 0.0F, this.networkListener);
            isSuccess = true;
        }

        // With neither provider usable, a failure broadcast is sent right away, so a pending
        // one-shot receiver reports onFailedLocation instead of waiting.
        if (!isSuccess)
        {
            Intent i = new Intent();
            i.setAction("snap.location.receiver");
            i.putExtra("isSuccess", false);

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
        }
    }

    public void stopTracking()
    {
        // Both listeners are removed, whichever of them startTracking actually registered.
        this.locationManager.removeUpdates(this.gpsListener);
        this.locationManager.removeUpdates(this.networkListener);
    }

    /**
     * Applies the same provider test as startTracking without registering anything.
     */
    public boolean isAnyProviderEnabled()
    {
        boolean isSuccess = false;
        if (this.locationManager.getAllProviders().contains("gps") && this.locationManager.isProviderEnabled("gps"))
        {
            isSuccess = true;
        }
        if (this.locationManager.getAllProviders().contains("network") && this.locationManager.isProviderEnabled("network"))
        {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Does nothing without location permission. Otherwise it starts a single callback-less request
     * that stops tracking after the first broadcast. This happens when there is no fix at all or
     * when the best fix is older than 60000 ms. For example, a fix timed 90 s ago gives age 90000
     * > 60000, so a refresh is started. A fix timed 30 s ago gives 30000, so it is kept.
     */
    public void refreshLocationIfStale()
    {
        if (!DeviceIdProvider.hasLocationPermission(context)){
            return;
        }                
        
        SnapLocation bestLocation = getBestLocation();
        if (bestLocation == null) {
            requestSingleLocation((LocationCallback) null, true);
            return;
        }

        long age = System.currentTimeMillis() - bestLocation.getTime();

        if (age > 60000L) {
            requestSingleLocation((LocationCallback) null, true);
            return;
        }
        return;
    }
    public BroadcastReceiver requestSingleLocation(LocationCallback callback, boolean stopAfter)
    {
        // The receiver listens only for the tracker's own broadcast action.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("snap.location.receiver");

        class LocationReceiver extends BroadcastReceiver {
            public LocationTracker tracker = null;
            public boolean stopTrackingAfter = false;
            public LocationCallback callback = null;
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on the first broadcast, so it handles exactly
                // one event, success or failure. A failure from one provider ends it even if the
                // other provider would later succeed.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                if (this.stopTrackingAfter) {
                    // With stopTrackingAfter set, both listeners stop after this first event.
                    // Without it, tracking continues and keeps updating the cached fields.
                    tracker.stopTracking();
                }
                if (this.callback != null) {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        this.callback.onReceivedLocation(this.tracker, (SnapLocation)tracker.getBestLocation());
                    } else {
                        this.callback.onFailedLocation(this.tracker);
                    }
                }
            }
        }

        LocationReceiver locationReceiver = new LocationReceiver();

        locationReceiver.tracker = this;
        locationReceiver.callback = callback;
        locationReceiver.stopTrackingAfter = stopAfter;

        // The receiver is registered before startTracking, because startTracking may send its
        // failure broadcast immediately. LocalBroadcastManager matches receivers when a broadcast
        // is sent.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(locationReceiver, intentFilter);

        startTracking();
        // The receiver is returned so the caller can unregister it before any broadcast arrives.
        return locationReceiver;
    }

    public SnapLocation getLatestLocation()
    {
        return this.latestLocation;
    }

    public SnapLocation getGpsLocation(){
        return this.gpsLocation;
    }

    public SnapLocation getLastKnownNetworkLocation() {
        return getLastKnownLocation("network");
    }

    public SnapLocation getLastKnownGpsLocation()
    {
        return getLastKnownLocation("gps");
    }

    /**
     * Returns null when the manager has no last fix for the provider. Otherwise it wraps that fix
     * with the Default provider.
     */
    public SnapLocation getLastKnownLocation(String provider) {
        SnapLocation location = null;

        Location locationManagerLocation = this.locationManager.getLastKnownLocation(provider);
        if (locationManagerLocation != null) {
            location = new SnapLocation(locationManagerLocation, SnapLocation.Provider.Default);
        }

        return location;
    }

    /**
     * The priority order is the cached gps fix, then the newest fix from either listener, then the
     * manager's last gps fix, then its last network fix. The result is null when all four are
     * absent. Each last-known getter may be queried twice.
     */
    public SnapLocation getBestLocation()
    {
        SnapLocation snapLocation = null;
        if(getGpsLocation() != null){
            snapLocation = getGpsLocation();
        } else if(getLatestLocation() != null){
            snapLocation  = getLatestLocation();
        } else  if(getLastKnownGpsLocation() != null){
            snapLocation  = getLastKnownGpsLocation();
        } else if(getLastKnownNetworkLocation() != null){
            snapLocation = getLastKnownNetworkLocation();
        }
        return snapLocation;
    }

    /**
     * Latitude, longitude and time are all stored as TEXT.
     */
    public static String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS location_table (_id integer primary key autoincrement,lat TEXT,lng TEXT,time TEXT,provide TEXT);";

    /**
     * Returns silently when LocalDataManager supplies no database. The provide label is "Default
     * GPS" or "Default Network" from the listeners. Any exception while building or inserting the
     * row is printed and swallowed.
     */
    public void saveLocationToDatabase(Location location,String provide){
        
        SQLiteDatabase database = LocalDataManager.getInstance(this.context).getDatabase();
        if (database == null) {
            return;
        }
        try {
            // Timestamp.toString renders the fix time in the JDBC escape format, in the default
            // time zone.
            Timestamp timestamp = new Timestamp(location.getTime());
            ContentValues values = new ContentValues();
            values.put("lat", String.valueOf(location.getLatitude()));
            values.put("lng", String.valueOf(location.getLongitude()));
            values.put("time",  timestamp.toString());
            values.put("provide", provide);
            database.insert("location_table",null,values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
}
