/*
 * Exposes the game services to JavaScript. initialize creates a single NorraraGameServices from
 * the web view's context, and execute matches the action name and passes positional JSON arguments
 * to a private helper. Missing arguments fall back to defaults through the opt getters instead of
 * throwing. The init action keeps its JavaScript callback open and pushes named string events
 * through it. The ad actions reply once with success, carrying either an error text or an empty
 * string.
 */
package com.norrara.sdk;

import android.content.Context;
import android.util.Log;

import com.norrara.sdk.ads.AdEvents;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge; each JS action maps to one NorraraGameServices call and gets its result through
 * the CallbackContext.
 */
public class NorraraPlugin extends CordovaPlugin {
    private final String LOGTAG = "NorraraPlugin";
    /**
     * Created in initialize, which Cordova runs before any execute call.
     */
    private NorraraGameServices norraraSDK;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.i(LOGTAG, "init java");

        Context context = webView.getContext();
        norraraSDK = new NorraraGameServices(context);
    }

    @Override
    public boolean execute(
        String action,
        JSONArray args,
        CallbackContext callbackContext
    ) throws JSONException {
        Log.i(LOGTAG, "action: " + action);

        boolean actionExecuted = true;
        if (action.equals("init")) {
            init(args, callbackContext);
        } else if (action.equals("showAd")) {
            showAd(args, callbackContext);
        } else if (action.equals("forceAd")) {
            forceAd(callbackContext);
        } else if (action.equals("submitHighscore")) {
            submitHighscore(args, callbackContext);
        } else if (action.equals("levelUp")) {
            levelUp(callbackContext);
        } else if (action.equals("gameOver")) {
            gameOver(callbackContext);
        } else if (action.equals("trackView")) {
            trackView(args, callbackContext);
        } else if (action.equals("trackEvent")) {
            trackEvent(args, callbackContext);
        } else {
            // Returning false tells Cordova the action is not handled, in addition to the error
            // sent to the callback.
            actionExecuted = false;
            callbackContext.error("unknown action: " + action);
        }

        return actionExecuted;
    }

    private void init(final JSONArray args, final CallbackContext callbackContext)
    {
        // Argument 0 is the app id and argument 1 the test-mode flag; absent values become an
        // empty string and false.
        final String appId = args.optString(0, "");
        final boolean isTestmode = args.optBoolean(1, false);

        Log.i(LOGTAG, "appId: " + appId);
        Log.i(LOGTAG, "isTestmode: " + isTestmode);

        norraraSDK.init(
            appId,
            isTestmode,
            new SDKCallback() {
                @Override
                public void onDone(String err) {
                    // This is sent whatever err holds, so the JavaScript side sees onInitDone
                    // without any error detail.
                    sendEvent(callbackContext, "onInitDone");
                }
            },
            new AdEvents() {
                @Override
                public void onAdClosed() {
                    sendEvent(callbackContext, "onAdClosed");
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The error code is appended after a colon, so code 3 arrives as
                    // "onAdFailedToLoad:3" and the JavaScript side must split it off.
                    sendEvent(callbackContext, "onAdFailedToLoad:" + errorCode);
                }
                @Override
                public void onAdLeftApplication() {
                    sendEvent(callbackContext, "onAdLeftApplication");
                }
                @Override
                public void onAdOpened() {
                    sendEvent(callbackContext, "onAdOpened");
                }
                @Override
                public void onAdLoaded() {
                    sendEvent(callbackContext, "onAdLoaded");
                }
            }
        );
    }

    private void sendEvent(CallbackContext callbackContext, String event)
    {
        PluginResult result = new PluginResult(PluginResult.Status.OK, event);
        // Keeping the callback lets the single init callback receive many results: first
        // onInitDone, then each ad event. Without it, Cordova would drop the callback after the
        // first result.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    private void showAd(final JSONArray args, final CallbackContext callbackContext)
    {
        // Argument 0 chooses whether the cooldown is skipped; it defaults to false.
        final boolean force = args.optBoolean(0, false);

        norraraSDK.showAd(force, new SDKCallback() {
            @Override
            public void onDone(String err) {
                // err is empty after a shown ad closes and holds a message when no ad was shown.
                // Both arrive as success, so the JavaScript side must test the string.
                callbackContext.success(err);
            }
        });
    }

    private void forceAd(final CallbackContext callbackContext)
    {
        norraraSDK.forceAd(new SDKCallback() {
            @Override
            public void onDone(String err) {
                callbackContext.success(err);
            }
        });
    }

    private void submitHighscore(final JSONArray args, final CallbackContext callbackContext)
    {
        // Level and score default to 0 and are passed on. The call still resolves through the same
        // non-forced ad path as levelUp and gameOver.
        int level = args.optInt(0, 0);
        int score = args.optInt(1, 0);

        norraraSDK.submitHighscore(level, score, new SDKCallback() {
            @Override
            public void onDone(String err) {
                callbackContext.success(err);
            }
        });
    }

    private void levelUp(final CallbackContext callbackContext)
    {
        norraraSDK.levelUp(new SDKCallback() {
            @Override
            public void onDone(String err) {
                callbackContext.success(err);
            }
        });
    }

    private void gameOver(final CallbackContext callbackContext)
    {
        norraraSDK.gameOver(new SDKCallback() {
            @Override
            public void onDone(String err) {
                callbackContext.success(err);
            }
        });
    }

    private void trackView(final JSONArray args, final CallbackContext callbackContext)
    {
        // A missing view name becomes an empty string.
        String view = args.optString(0, "");

        norraraSDK.trackView(view);
    }

    private void trackEvent(final JSONArray args, final CallbackContext callbackContext)
    {
        // Category, action and label are positions 0 to 2, each defaulting to an empty string.
        String category = args.optString(0, "");
        String action = args.optString(1, "");
        String label = args.optString(2, "");

        norraraSDK.trackEvent(category, action, label);
    }
}
