package com.zenrovia.escape.sshbygoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: MainActivity under Robolectric, with this class playing the part of the
 * app's JavaScript page. {@code mvn -q test -Dtest=AppRun -Dcalls=FILE} runs each line of FILE,
 * {@code Service action [json args]}, as the page's calls, or {@code @pause}, {@code @resume} and
 * {@code @reload} as the host's events, and prints every result that would reach JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static boolean sPrint = false;

    /** Starts the app as Android does. */
    public static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The plug-ins that the app's Cordova web view holds. */
    public static PluginManager plugins(Activity activity) {
        SystemWebView webView = activity.findViewById(100);
        return webView.getCordovaWebView().getPluginManager();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls a plug-in as PluginManager.exec does. The list gets every result sent to this call's
     * callback, later ones included: those come as the main looper idles.
     */
    public static List<PluginResult> call(PluginManager plugins, String service, String action, String rawArgs) {
        List<PluginResult> results = new ArrayList<>();
        CallbackContext callbackContext = new CallbackContext(service + "." + action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
                if (sPrint) {
                    System.out.println(service + " " + action + " " + PluginResult.Status.values()[result.getStatus()]
                            + (result.getKeepCallback() ? " keep " : " ") + result.getMessage());
                }
            }
        };
        CordovaPlugin plugin = plugins.getPlugin(service);
        try {
            if (plugin == null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            } else if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
        return results;
    }

    @Test
    public void run() throws Exception {
        sPrint = true;
        ActivityController<MainActivity> app = start();
        PluginManager plugins = plugins(app.get());
        String calls = System.getProperty("calls");
        if (calls == null) {
            for (PluginEntry entry : Config.getPluginEntries()) {
                System.out.println(entry.service + " loaded: " + plugins.getPlugin(entry.service).getClass().getName());
            }
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("@pause")) {
                app.pause();
            } else if (words[0].equals("@resume")) {
                app.resume();
            } else if (words[0].equals("@reload")) {
                plugins.onReset();
            } else {
                call(plugins, words[0], words[1], words.length > 2 ? words[2] : "[]");
            }
            idle();
        }
    }
}
