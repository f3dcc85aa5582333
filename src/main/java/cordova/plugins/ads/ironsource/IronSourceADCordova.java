/*
 * Bridges the IronSource SDK into the shared Cordova ad plugin base. The base class asks for
 * rewarded-video, interstitial and banner objects through the create methods, and the outer class
 * registers itself as the SDK's global rewarded, interstitial and impression listener. Because
 * those SDK listeners are global, each rewarded or interstitial callback goes to the object
 * currently held in mRewardedVideo or mInterstitial, and is dropped when that field is null.
 * Banners register their own listener per layout instead. Impression revenue is sent as JSON to a
 * kept callback set through the setADRevenueListener action.
 */
package cordova.plugins.ads.ironsource;

import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import cordova.plugins.ads.ADPluginBase;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceADCordova extends ADPluginBase implements RewardedVideoListener, InterstitialListener, ImpressionDataListener {
    private static final String TAG = "IronSourceADCordova";

    private boolean mVideoLoaded = false;
    /**
     * Holds the single live rewarded video, which is the only target for SDK rewarded events;
     * createVideo refuses a second one until Dispose clears it.
     */
    private IronSourceRewardedVideo mRewardedVideo = null;
    private IronSourceInterstitial mInterstitial = null;
    /**
     * Callback kept across results so that every impression can be reported; cleared on reset.
     */
    private CallbackContext mADRevenueListenerCallback = null;

    @Override
    protected String getPluginName() {
        return "ironsource";
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // Forwards the lifecycle change to the SDK, using the Cordova host activity, after the
        // base class has handled it.
        IronSource.onResume(this.cordova.getActivity());
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        IronSource.onPause(this.cordova.getActivity());
    }

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();

        // App key read from the Cordova preference ironsource_ads_app_id, with surrounding
        // whitespace removed.
        final String appID = webView.getPreferences().getString("ironsource_ads_app_id", null).trim();
        // This instance acts as the global listener for every rewarded and interstitial ad, which
        // is why the callbacks below route by the held fields.
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        IronSource.addImpressionDataListener(this);

        // When the SDK reports that init has finished, OnInitSuccess is invoked.
        IronSource.init(this.cordova.getActivity(), appID, () -> OnInitSuccess());
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only setADRevenueListener is handled here and reports true; every other action goes to
        // the base class, whose return value is passed back.
        if (action.equals("setADRevenueListener")) {
            setADRevenueListener(callbackContext);
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    private void setADRevenueListener(CallbackContext callbackContext) {
        mADRevenueListenerCallback = callbackContext;
    }

    @Override
    protected RewardedVideoADBase createVideo() {
        // The SDK listener has a single rewarded target, so a second call before Dispose throws
        // instead of replacing the held video.
        if (mRewardedVideo != null) {
            throw new IllegalStateException("already has a video");
        }
        mRewardedVideo = new IronSourceRewardedVideo();
        return mRewardedVideo;
    }

    @Override
    protected BannerADBase createBanner() {
        return new IronSourceBanner();
    }

    @Override
    protected int getBannerADType() {
        return 2;
    }

    @Override
    protected InterstitialADBase createInterstitial() {
        if (mInterstitial != null) {
            throw new IllegalStateException("already has a mInterstitial");
        }
        mInterstitial = new IronSourceInterstitial();
        return mInterstitial;
    }

    @Override
    protected NativeADBase createNative() {
        // This adapter provides no native or splash format and returns null for both.
        return null;
    }

    @Override
    protected SplashADBase createSplash() {
        return null;
    }

    @Override
    public void onReset() {
        // The revenue callback is dropped before the base reset, so onImpressionSuccess returns
        // early rather than sending to the old context.
        mADRevenueListenerCallback = null;
        super.onReset();
    }

    class IronSourceRewardedVideo extends RewardedVideoADBase {
        boolean mRewarded = false;

        @Override
        protected void Load() {
            // Availability events are routed only to mRewardedVideo, so loading is allowed only
            // for the object held there.
            if (this != mRewardedVideo) {
                throw new IllegalStateException("can only load one video at a time");
            }
            // If the SDK already has a video available, success is reported at once; otherwise
            // loading starts and success comes later through
            // onRewardedVideoAvailabilityChanged(true).
            if (IronSource.isRewardedVideoAvailable()) {
                mCallback.onLoadSuccess();
            } else {
                IronSource.loadRewardedVideo();
            }
        }

        @Override
        protected void Show() {
            if (mRewardedVideo == null) {
                throw new IllegalStateException("try to show video before load");
            }
            // Shows with the placement id from the base class; start, reward, close and failure
            // then arrive through the outer listener methods.
            IronSource.showRewardedVideo(mPlacementID);
        }

        @Override
        protected void Dispose() {
            // Clears the field only while it still points at this object, so disposing an older
            // video cannot detach a newer one.
            if (this == mRewardedVideo)
                mRewardedVideo = null;
        }

        public void Notify_LoadSuccess() {
            mCallback.onLoadSuccess();
        }

        public void Notify_Show() {
            mCallback.onShow();
        }

        public void Notify_Close() {
            // Reports whether a reward event arrived before close: a rewarded callback followed by
            // a close gives onClose(true).
            mCallback.onClose(mRewarded);
        }

        public void Notify_Rewarded() {
            mRewarded = true;
        }

        public void Notify_ShowError(String errorMessage) {
            mCallback.onShowFailed(-3, errorMessage);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (mRewardedVideo != null) {
            mRewardedVideo.Notify_Close();
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Availability can change while no video is held; success is forwarded only when available
        // is true and a video object exists.
        mVideoLoaded = available;
        if (available && mRewardedVideo != null) {
            mRewardedVideo.Notify_LoadSuccess();
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        if (mRewardedVideo != null) {
            mRewardedVideo.Notify_Show();
        }
    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        if (mRewardedVideo != null) {
            mRewardedVideo.Notify_Rewarded();
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        if (mRewardedVideo != null) {
            mRewardedVideo.Notify_ShowError(ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

    class IronSourceInterstitial extends InterstitialADBase {
        boolean mRewarded = false;

        @Override
        protected void Load() {
            // Starts a load, then reports success immediately if an interstitial is already ready;
            // otherwise onInterstitialAdReady reports it later.
            IronSource.loadInterstitial();
            if (IronSource.isInterstitialReady()) {
                mCallback.onLoadSuccess();
            }
        }

        @Override
        protected void Show() {
            IronSource.showInterstitial(mPlacementID);
        }

        @Override
        protected void Dispose() {
            // Unlike the rewarded Dispose, this clears the field without checking which object it
            // holds.
            mInterstitial = null;
        }

        public void Notify_LoadSuccess() {
            mCallback.onLoadSuccess();
        }

        public void Notify_LoadError(String errorMessage) {
            mCallback.onLoadFailed(-3, errorMessage);
        }

        public void Notify_Show() {
            mCallback.onShow();
        }

        public void Notify_Close() {
            mCallback.onClose(mRewarded);
        }

        public void Notify_Rewarded() {
            mRewarded = true;
        }

        public void Notify_ShowError(String errorMessage) {
            mCallback.onShowFailed(-3, errorMessage);
        }
    }

    @Override
    public void onInterstitialAdReady() {
        if (mInterstitial != null) {
            mInterstitial.Notify_LoadSuccess();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        if (mInterstitial != null) {
            mInterstitial.Notify_LoadError(ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {
        if (mInterstitial != null) {
            mInterstitial.Notify_Close();
        }
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        if (mInterstitial != null) {
            mInterstitial.Notify_Show();
        }
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        if (mInterstitial != null) {
            mInterstitial.Notify_ShowError(ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdClicked() {
        if (mInterstitial != null) {
            mInterstitial.Notify_Rewarded();
        }
    }

    class IronSourceBanner extends BannerADBase implements BannerListener {
        IronSourceBannerLayout banner;
        boolean mClicked = false;

        @Override
        protected void Load() {
            // Each Load creates a new standard-size layout and registers this banner as that
            // layout's listener, so banner events bypass the outer class.
            banner = IronSource.createBanner(cordova.getActivity(), ISBannerSize.BANNER);
            banner.setBannerListener(this);
            IronSource.loadBanner(banner, mPlacementID);
        }

        @Override
        protected void Show() {
            // The layout is made visible and onShow is reported directly here instead of waiting
            // for an SDK event.
            banner.setVisibility(View.VISIBLE);
            mCallback.onShow();
        }

        @Override
        protected View getBannerView() {
            return banner;
        }

        @Override
        protected void Dispose() {
            IronSource.destroyBanner(banner);
        }

        @Override
        public void onBannerAdLoaded() {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            mCallback.onLoadFailed(-3, ironSourceError.getErrorMessage());
        }

        @Override
        public void onBannerAdClicked() {
            mClicked = true;
            mCallback.onClick();
        }

        @Override
        public void onBannerAdScreenPresented() {
            mCallback.onShow();
        }

        @Override
        public void onBannerAdScreenDismissed() {
            // Passes true once any click has happened on this banner, because mClicked is only
            // ever set to true.
            mCallback.onClose(mClicked);
        }

        @Override
        protected boolean hasOnShowEvent() {
            return false;
        }

        @Override
        public void onBannerAdLeftApplication() {

        }
    }

    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        // With no registered listener, impressions are ignored.
        if (mADRevenueListenerCallback == null) {
            return;
        }
        double revenue = impressionData.getRevenue();
        String adNetwork = impressionData.getAdNetwork();
        String adUnit = impressionData.getAdUnit();

        JSONObject object = new JSONObject();
        try {
            object.put("revenue", revenue);
            object.put("adNetwork", adNetwork);
            object.put("adUnit", adUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);
        // Keeping the callback lets the same JavaScript listener receive every later impression,
        // not just the first.
        pluginResult.setKeepCallback(true);
        mADRevenueListenerCallback.sendPluginResult(pluginResult);
    }
}
