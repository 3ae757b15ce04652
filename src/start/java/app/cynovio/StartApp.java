package app.cynovio;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import playkit.PlaykitServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity under Robolectric, with the config, attribution and hit replacement
 * serving the folder -Dplaykit names, if any, and sends NorraraPlugin each call in the file -Dcalls
 * names, one a line as ACTION JSON-ARGS, printing every result that each call gets.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Shared by every Results: start reads it to tell when results have stopped coming in.
     */
    private static volatile long lastResult;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String folder = System.getProperty("playkit");
        PlaykitServer server = folder == null ? null : new PlaykitServer(new File(folder));
        try {
            CordovaPlugin plugin = launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                // "showAd [false]" splits into showAd and [false]; a bare action gets [] and a
                // blank line gives an empty action, which is skipped.
                String[] call = line.trim().split("\\s+", 2);
                if (!call[0].isEmpty()) {
                    final Results results = call(plugin, call[0], call.length > 1 ? call[1] : "[]");
                    // Done once results came in and none has for half a second, or after 3 s.
                    idle(3000, () -> !results.list.isEmpty() && System.currentTimeMillis() - lastResult > 500);
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Starts MainActivity as Android does and returns the plug-in as Cordova makes it. */
    public static CordovaPlugin launch() {
        // setup() runs create, start, resume and visible, so Cordova has made its plug-ins by the
        // return.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity keeps appView in a field with no getter.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return appView.getPluginManager().getPlugin("NorraraPlugin");
    }

    /** Sends one action with its JSON arguments, as PluginManager.exec does for the page. */
    public static Results call(CordovaPlugin plugin, String action, String args) {
        System.out.println("> " + action + " " + args);
        Results results = new Results(action, plugin.webView);
        try {
            // False means the plug-in doesn't know the action; Cordova answers that with
            // INVALID_ACTION.
            if (!plugin.execute(action, args, results)) {
                results.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            results.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        return results;
    }

    /** Runs what is posted to the main looper until done holds or maxMillis have passed. */
    public static void idle(long maxMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + maxMillis;
        // Runs the looper at least once, even when done already holds.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives other threads, such as network replies, time to post before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** A call's callback: prints and keeps each result as "STATUS MESSAGE", the message as JSON. */
    public static class Results extends CallbackContext {
        public final List<String> list = new CopyOnWriteArrayList<>();
        private final String action;

        Results(String action, CordovaWebView webView) {
            super(action, webView);
            this.action = action;
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // Checked before super, which finishes the context unless the result keeps the
            // callback, so that final result is still recorded.
            if (!isFinished()) {
                // getStatus is the enum ordinal, and the message is JSON: a string result reads OK
                // "onInitDone".
                String text = PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
                System.out.println("< " + action + ": " + text);
                list.add(text);
                lastResult = System.currentTimeMillis();
            }
            super.sendPluginResult(result);
        }
    }
}
