/*
 * Sets up xUtils for the whole process and registers activity lifecycle callbacks. Once
 * MainActivity.isForce is true, every resumed activity calls backToShow in the game's JS to say
 * the app is in front again.
 */
package demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import layaair.game.browser.ConchJNI;

import org.xutils.x;

public class sevenRunApplication  extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any x.http() request, such as those in ChosePayController.
        // Application.onCreate runs before any activity is created.
        x.Ext.init(this);
        x.Ext.setDebug(false); // 输出debug日志，开启会影响性能

        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
            @Override
            public void onActivityStarted(Activity activity) {

            }
            @Override
            public void onActivityResumed(Activity activity) {

                // Resumes stay silent until AppDelegate.tabPointForKey sets isForce. Because every
                // activity passes through here, returning from ChosePayController to MainActivity
                // also sends backToShow.
                if(MainActivity.isForce) {
                    System.out.println("app进入前台");
                    ConchJNI.RunJS("framework.sdk.IOSGamePlatform.backToShow()");
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {

            }
            @Override
            public void onActivityStopped(Activity activity) {

            }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState){

            }
            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // The callbacks stay registered for the life of the process.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    public void onTerminate() {
        super.onTerminate();
    }



}
