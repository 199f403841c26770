/*
 * Replacement for LitePal's LitePalApplication (LitePal is served by no registry reachable here):
 * the manifest's application class, keeping the Context that the database is opened with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
