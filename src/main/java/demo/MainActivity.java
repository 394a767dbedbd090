/*
 * Main screen with public methods for payment, rewarded video, event logging, vibration and
 * alerts. onCreate stores the instance and its banner view in static fields, so those fields stay
 * null until the first creation, and each later creation replaces them.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.my.sevenRun.R;

import java.util.ArrayList;

import ads.RewardedVideoAd;
import layaair.game.browser.ConchJNI;

public class MainActivity extends Activity {
    public static MainActivity activity;
    public static View banner_container;
    public static boolean isForce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        banner_container = findViewById(R.id.banner_container);
    }

    public void startPay(String pId, String payType, String tId) {
        // Order matters to whoever reads the extra: index 0 holds tId and index 1 holds pId.
        ArrayList<String> myTextlist = new ArrayList<>();
        myTextlist.add(tId);
        myTextlist.add(pId);
        Intent intent = new Intent(this, ChosePayController.class);
        intent.putStringArrayListExtra("myTextlist", myTextlist);
        // Request code 1 tags the result the pay screen sends back to this activity.
        startActivityForResult(intent, 1);
    }

    public void playVideo() {
        boolean watched = RewardedVideoAd.show(this);
        // The boolean is joined into the script text, giving videoCallback(true) or
        // videoCallback(false) as soon as show returns.
        ConchJNI.RunJS("framework.sdk.IOSGamePlatform.videoCallback(" + watched + ")");
    }

    public void tabPointForKey(String eventId, String item) {
        Log.d("tabPointForKey", eventId + " " + item);
    }

    public void longShock() {
        // Durations are in milliseconds: 400 for the long shock, 40 for the short one.
        vibrate(400);
    }

    public void shortShock() {
        vibrate(40);
    }

    private void vibrate(long milliseconds) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public void alertPopup(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
