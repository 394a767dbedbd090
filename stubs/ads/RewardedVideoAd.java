// Stand-in for the ad service's rewarded video (ads are not rebuilt here): it has no ad
// to show and answers at once that the video was not watched, unless a test's own call
// sets watched.
package ads;

import android.app.Activity;

public class RewardedVideoAd {
    public static boolean watched = false;

    public static boolean show(Activity activity) {
        return watched;
    }
}
