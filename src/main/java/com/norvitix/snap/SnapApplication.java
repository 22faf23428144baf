/*
 * Picks the server setup at startup and then runs the app initializer. It applies a host override
 * and one ServerConfig preset chosen from a fixed environment and region, then calls
 * AppInitializer. It also supplies PhotoUploadManager with a database helper and a proxy.
 */
package com.norvitix.snap;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.Proxy;

import unnamed.LocalDataManager;
import unnamed.AppInitializer;
import unnamed.ServerConfig;
import unnamed.PhotoUploadManager;
import unnamed.CacheInitializer;

public class SnapApplication extends Application implements PhotoUploadManager.Callbacks {
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();

        ServerConfig.applyHostOverride("cn");

        // With these literals, "PRODUCTION" matches the first branch and "cn".toUpperCase() gives
        // "CN", so only useCnProductionConfig runs.
        if ("PRODUCTION".toUpperCase().equals("PRODUCTION"))
        {
            if ("cn".toUpperCase().equals("INTERNATIONAL")){
                ServerConfig.useHkProductionConfig();
            }else if ("cn".toUpperCase().equals("CN")){
                ServerConfig.useCnProductionConfig();
            }
        }else if ("PRODUCTION".equals("STAGING"))
        {
            if ("cn".toUpperCase().equals("INTERNATIONAL")){
                ServerConfig.useHkStagingConfig();
            }else if ("cn".toUpperCase().equals("CN")){
                ServerConfig.useCnStagingConfig();
            }
        }else if ("PRODUCTION".equals("UAT"))
        {
            if ("cn".toUpperCase().equals("INTERNATIONAL")){
                ServerConfig.useHkUatConfig();
            }else if ("cn".toUpperCase().equals("CN")){
                ServerConfig.useCnUatConfig();
            }
        }

        // Runs last, after the server configuration has been chosen.
        AppInitializer.initialize(this);
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        // Returns the open helper from the LocalDataManager instance bound to this application.
        return LocalDataManager.getInstance(this).getOpenHelper();
    }

    @Override
    public Proxy getProxy() {
        // The proxy comes from CacheInitializer.buildProxy.
        return CacheInitializer.buildProxy();
    }


}
