// Stand-in for the LayaAir engine's ConchJNI (the host is not rebuilt here):
// prints the script that the game would run.
package layaair.game.browser;

public class ConchJNI {
    public static void RunJS(String script) {
        System.out.println("RunJS: " + script);
    }
}
