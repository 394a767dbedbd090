// Stand-in for the LayaAir engine's ExportJavaFunction (the host is not rebuilt here):
// prints the answer that the game would receive.
package layaair.game.browser;

public class ExportJavaFunction {
    public static void CallBackToJS(Object obj, String method, Object value) {
        System.out.println("CallBackToJS: " + method + " " + value);
    }
}
