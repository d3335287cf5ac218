package com.dm;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * dlib's Application: keeps the running instance and sets up Universal Image Loader once.
 */
public class GlobalContext extends Application {

    private static GlobalContext instance;

    /** The running Application, or null before its onCreate. */
    public static GlobalContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
