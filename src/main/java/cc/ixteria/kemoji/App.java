/*
 * Sets up an analytics tracker with exception reporting, advertising ID collection and automatic
 * activity tracking, and exposes it and the application statically. The static getters return null
 * until onCreate has run.
 */
package cc.ixteria.kemoji;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Application instance;

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        // EmojiEngine reads its file through this instance, so this must be set before the engine
        // is first created.
        instance=this;
    }
}
