/*
 * Drives the app under Robolectric with a stack of activity controllers in screens, whose last
 * entry is the front screen. launch must run first: it makes sure the server is listening and
 * resets the stack to one set-up MainActivity. step dispatches one call or tap, then settle pumps
 * the main looper and pushes or pops screens so that front() follows navigation.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.my.sevenRun.R;

import demo.MainActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

// The start: does the host's part. Starts the game server stand-in, launches MainActivity as
// Android does, then carries out -Dsteps: "name arg…" is a call the game makes on AppDelegate
// (or, where AppDelegate has none, on the front screen), "#id" taps that view on the front screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Static so that SevenRunTest shares it through launch, step and front.
     */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        launch();
        // Blank pieces, including the single one that an unset property gives, are skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) step(step.trim());
        }
    }

    static void launch() throws Exception {
        GameServer.start();
        screens.clear();
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    static Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    static void step(String step) throws Exception {
        System.out.println("step: " + step);
        // A limit of -1 keeps trailing empty words: "choosePayForInfo 1001 1 " gives four words,
        // so the last argument is an empty string.
        String[] words = step.split(" ", -1);
        if (words[0].startsWith("#")) {
            front().findViewById(R.id.class.getField(words[0].substring(1)).getInt(null)).performClick();
        } else if (!call(new AppDelegate(), words) && !call(front(), words)) {
            throw new IllegalArgumentException("no call " + step);
        }
        settle();
        System.out.println("front: " + front().getClass().getSimpleName());
    }

    static boolean call(Object target, String[] words) throws Exception {
        // getMethods returns public methods, inherited ones included, in no set order, so among
        // overloads with the same arity the first one found wins.
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                boolean number = types[i] == int.class || types[i] == Integer.class;
                // Integer.valueOf throws on words that are not numbers.
                args[i] = number ? Integer.valueOf(words[i + 1]) : words[i + 1];
            }
            // Static methods run without a receiver, so the new AppDelegate only serves to find
            // them.
            method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
            return true;
        }
        return false;
    }

    // lets the main looper and the network settle, opening and closing screens as Android does
    static void settle() throws Exception {
        // Fifteen rounds of 100 ms give background work at least 1.5 s, and each round handles at
        // most one screen change.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front()).getNextStartedActivity();
            if (next != null) {
                screens.get(screens.size() - 1).pause();
                Class<?> type = Class.forName(next.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup());
            } else if (front().isFinishing() && screens.size() > 1) {
                screens.remove(screens.size() - 1).pause().stop().destroy();
                screens.get(screens.size() - 1).resume();
            }
        }
    }
}
