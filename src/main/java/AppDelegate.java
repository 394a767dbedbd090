/*
 * Bridges calls from the game's JavaScript to native Android code. The instance methods hand their
 * answer back through ExportJavaFunction.CallBackToJS under the same name as the method. Several
 * static methods pass payment, video, vibration and tracking requests to the running MainActivity
 * instance or to its banner container.
 */
import android.view.View;

import demo.DeviceIdUtil;
import demo.MainActivity;

import layaair.game.browser.ExportJavaFunction;

public class AppDelegate {

    /**
     * Shared by getDeviceId and getUUIDByKeyChain. Each call overwrites it, so it holds whichever
     * identifier was fetched last.
     */
    private static String udid;
    private static String uid;
    public void getDeviceId()
    {
        udid = DeviceIdUtil.getDeviceId(MainActivity.activity);
        ExportJavaFunction.CallBackToJS(this,"getDeviceId",udid);
    }

    public void getIDFA()
    {
        // The value returned to JS is a fixed literal and is not read from the device.
        String idfa = "234242";
        ExportJavaFunction.CallBackToJS(this,"getIDFA",idfa);
    }
    public static void platformLogin()
    {
        System.out.println("platformLogin");
    }

    public static void choosePayForInfo(String pId, int type, String tId)
    {
        // The numeric type reaches startPay as a decimal string, so 2 becomes "2".
        String payType = String.valueOf(type);
        MainActivity.activity.startPay(pId,payType,tId);

    }
    public static void payAtInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6) {

    }
    public static void playRewardedVideoAd(String tId)
    {
        MainActivity.activity.playVideo();
    }

    public static void showBannerAdForFrame(String tId)
    {

    }

    public static void showInterstitialAd()
    {

    }

    public static void closeBannerAd()
    {
        // INVISIBLE hides the banner but keeps its layout space.
        MainActivity.banner_container.setVisibility(View.INVISIBLE);
    }

    public void init() {
    }

    public static void tabPointForKey(String eventId, String item) {
        MainActivity.activity.tabPointForKey(eventId,item);
        // After the first tracked event this stays true, which lets sevenRunApplication send
        // backToShow on later resumes.
        if (!MainActivity.isForce) {
            MainActivity.isForce = true;
        }
    }

    public static void longShock()
    {
        MainActivity.activity.longShock();
    }
    public static void shortShock()
    {
        MainActivity.activity.shortShock();
    }

    public void getUUIDByKeyChain() {
        udid = DeviceIdUtil.getUniquePsuedoID();
        ExportJavaFunction.CallBackToJS(this,"getUUIDByKeyChain",udid);
    }
}
