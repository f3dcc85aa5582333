/*
 * Bridges the page's ad calls to ad objects that a subclass builds for one ad SDK. execute routes
 * init, load, show and dispose. load creates or reuses an ad under the page's id in mADs, gives it
 * a fresh ADCallback and runs its Load on the UI thread, and show and dispose later look that id
 * up. Init is answered at once after the subclass has called OnInitSuccess, and before that it
 * waits in mInitCallback. Ad events go back through ADCallback to the JavaScript callback of the
 * load call, which stays open for repeated results, and onReset disposes every ad when the page
 * goes away.
 */
package cordova.plugins.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Base of the ad plug-ins: keeps the page's ads by id and turns the page's init, load, show and
 * dispose calls into calls on the ads that the subclass makes.
 */
public abstract class ADPluginBase extends CordovaPlugin {
    /**
     * Holds ads by the id the page chose. An id stays taken until dispose or a reset removes it.
     */
    private final HashMap<String, ADBase> mADs = new HashMap<>();
    /**
     * onReset leaves this true, so the next page's init is answered at once.
     */
    private boolean mInitialized = false;
    /**
     * Only one waiting init is kept, so a second init that arrives before the SDK starts takes its
     * place.
     */
    private CallbackContext mInitCallback = null;

    protected abstract String getPluginName();

    protected abstract RewardedVideoADBase createVideo();

    protected abstract BannerADBase createBanner();

    /**
     * Sent to the page as bannerType in the init answer.
     */
    protected abstract int getBannerADType();

    protected abstract InterstitialADBase createInterstitial();

    protected abstract NativeADBase createNative();

    protected abstract SplashADBase createSplash();

    /**
     * Called by the subclass once its SDK has started; answers a waiting init call.
     */
    protected void OnInitSuccess() {
        mInitialized = true;
        if (mInitCallback != null) {
            sendInit(mInitCallback);
            mInitCallback = null;
        }
    }

    /**
     * Answers with an object such as {"name":"ironsource","bannerType":2}. A failed put is only
     * logged, and the answer is still sent.
     */
    private void sendInit(CallbackContext callbackContext) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", getPluginName());
            json.put("bannerType", getBannerADType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(json);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("init")) {
            if (mInitialized) {
                sendInit(callbackContext);
            } else {
                mInitCallback = callbackContext;
            }
            return true;
        } else if (action.equals("load")) {
            // The arguments are kind, id and placement, for example
            // ["video","v1","DefaultRewardedVideo"]. A missing one throws a JSONException out of
            // execute.
            load(args.getString(0), args.getString(1), args.getString(2), callbackContext);
            return true;
        } else if (action.equals("show") || action.equals("dispose")) {
            String adID = args.getString(0);
            ADBase ad = mADs.get(adID);
            if (ad == null) {
                callbackContext.error("no ad " + adID);
            } else if (action.equals("show")) {
                // show and dispose send no result of their own when they succeed. The ad's events
                // reach the callback of the load that created it.
                runOnUiThread(() -> show(ad));
            } else {
                // The id is freed at once, so a show that arrives before the UI thread runs
                // Dispose already answers "no ad".
                mADs.remove(adID);
                runOnUiThread(() -> dispose(ad));
            }
            return true;
        }
        // Returning false leaves Cordova to report the action as invalid.
        return false;
    }

    private void load(String kind, String adID, String placementID, CallbackContext callbackContext) {
        // An id that is already loaded keeps its ad whatever kind is asked for now. Only the
        // placement and the callback are replaced, so later events go to the newest load's
        // callback.
        ADBase ad = mADs.get(adID);
        if (ad == null) {
            ad = create(kind);
            if (ad == null) {
                callbackContext.error(kind + " is not supported by " + getPluginName());
                return;
            }
            mADs.put(adID, ad);
        }
        ad.mPlacementID = placementID;
        ad.mCallback = new ADCallback(ad, callbackContext);
        // mPlacementID and mCallback are set before Load is posted, so Load can read them.
        runOnUiThread(ad::Load);
    }

    /**
     * An unknown kind gives null, and so does a factory whose SDK lacks that kind. load reports
     * either case as not supported.
     */
    private ADBase create(String kind) {
        switch (kind) {
            case "video":
                return createVideo();
            case "banner":
                return createBanner();
            case "interstitial":
                return createInterstitial();
            case "native":
                return createNative();
            case "splash":
                return createSplash();
            default:
                return null;
        }
    }

    private void show(ADBase ad) {
        // A banner whose SDK raises no show event joins the layout only now.
        if (ad instanceof BannerADBase && !((BannerADBase) ad).hasOnShowEvent()) {
            addBannerView((BannerADBase) ad);
        }
        ad.Show();
    }

    private void dispose(ADBase ad) {
        ad.Dispose();
        if (ad instanceof BannerADBase) {
            View view = ((BannerADBase) ad).getBannerView();
            // A view that was never added has no parent and is left alone.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Adds the banner's view at the bottom of the activity's content.
     */
    private void addBannerView(BannerADBase ad) {
        View view = ad.getBannerView();
        // A view that already has a parent is skipped, so a second show, or a show after the load
        // event, adds the banner only once.
        if (view != null && view.getParent() == null) {
            FrameLayout content = cordova.getActivity().findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when it is called on the UI thread, and
        // otherwise posts it.
        cordova.getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onReset() {
        // The ads and the init callback belong to the page that is going away.
        for (ADBase ad : mADs.values()) {
            // Each disposal is posted, but the map is cleared straight away, so calls from the new
            // page find none of the old ids.
            runOnUiThread(() -> dispose(ad));
        }
        mADs.clear();
        mInitCallback = null;
    }

    /**
     * Sends an ad's events to the JavaScript callback of the load call that set it.
     */
    protected class ADCallback {
        private final ADBase mAD;
        private final CallbackContext mCallbackContext;

        ADCallback(ADBase ad, CallbackContext callbackContext) {
            mAD = ad;
            mCallbackContext = callbackContext;
        }

        public void onLoadSuccess() {
            // A banner whose SDK raises the show event shows itself as soon as it has loaded.
            if (mAD instanceof BannerADBase && ((BannerADBase) mAD).hasOnShowEvent()) {
                runOnUiThread(() -> addBannerView((BannerADBase) mAD));
            }
            send("loadSuccess");
        }

        public void onLoadFailed(int code, String message) {
            send("loadFailed", "code", code, "message", message);
        }

        public void onShow() {
            send("show");
        }

        public void onShowFailed(int code, String message) {
            send("showFailed", "code", code, "message", message);
        }

        public void onClose(boolean rewarded) {
            send("close", "rewarded", rewarded);
        }

        public void onClick() {
            send("click");
        }

        private void send(String event, Object... keysAndValues) {
            JSONObject json = new JSONObject();
            try {
                json.put("event", event);
                // keysAndValues alternate key and value. For example, send("loadFailed", "code",
                // -3, "message", m) gives {"event":"loadFailed","code":-3,"message":m}.
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    json.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            // Keeping the callback open lets one load call receive every later event, not only the
            // first.
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    protected abstract static class ADBase {
        /**
         * Both are set by load before each Load.
         */
        protected String mPlacementID;
        protected ADCallback mCallback;

        protected abstract void Load();

        protected abstract void Show();

        protected abstract void Dispose();
    }

    protected abstract static class RewardedVideoADBase extends ADBase {
    }

    protected abstract static class InterstitialADBase extends ADBase {
    }

    protected abstract static class NativeADBase extends ADBase {
    }

    protected abstract static class SplashADBase extends ADBase {
    }

    protected abstract static class BannerADBase extends ADBase {
        protected abstract View getBannerView();

        /**
         * Whether the banner's SDK raises the show event by itself.
         */
        protected boolean hasOnShowEvent() {
            return true;
        }
    }
}
