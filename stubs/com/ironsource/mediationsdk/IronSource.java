/*
 * Stand-in for the ironSource ad service, which these machines can't reach. Not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves ads from memory. Every event is raised later on the main looper, as the SDK raises them.
 */
public final class IronSource {
    /** The revenue that each impression reports; tests may set it. */
    public static double impressionRevenue = 0.0025;

    private static boolean sInitialized = false;
    private static boolean sVideoAvailable = false;
    private static boolean sInterstitialReady = false;
    private static IronSourceBannerLayout sPresentedBanner = null;
    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static final List<ImpressionDataListener> sImpressionDataListeners = new ArrayList<>();

    private IronSource() {
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /**
     * Starts a new session: no ads are held, and they fail to load until init has completed, which
     * it does only for a non-blank app key.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        sInitialized = false;
        sVideoAvailable = false;
        sInterstitialReady = false;
        if (appKey != null && !appKey.trim().isEmpty()) {
            post(() -> {
                sInitialized = true;
                listener.onInitializationComplete();
            });
        }
    }

    public static void onPause(Activity activity) {
        // Nothing of the stand-in's runs in the background.
    }

    /**
     * The user is back in the app: a banner's screen that a click opened is dismissed.
     */
    public static void onResume(Activity activity) {
        if (sPresentedBanner != null) {
            sPresentedBanner.raise(listener -> listener.onBannerAdScreenDismissed());
            sPresentedBanner = null;
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        sImpressionDataListeners.add(listener);
    }

    private static void impression(String adUnit) {
        for (ImpressionDataListener listener : sImpressionDataListeners) {
            // Every impression names "ironSource" as its network and reports the one settable
            // revenue, whereas the SDK reports the serving network and its own revenue.
            listener.onImpressionSuccess(new ImpressionData(adUnit, "ironSource", impressionRevenue));
        }
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError("init has not completed");
    }

    public static boolean isRewardedVideoAvailable() {
        return sVideoAvailable;
    }

    private static void setVideoAvailable(boolean available) {
        if (sVideoAvailable != available) {
            sVideoAvailable = available;
            sRewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    public static void loadRewardedVideo() {
        if (sInitialized) {
            post(() -> setVideoAvailable(true));
        }
    }

    public static void showRewardedVideo(String placementName) {
        post(() -> {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (!sVideoAvailable) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError("no video is available"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            impression("rewarded_video");
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement(placementName));
            listener.onRewardedVideoAdClosed();
            setVideoAvailable(false);
        });
    }

    public static void loadInterstitial() {
        boolean initialized = sInitialized;
        post(() -> {
            if (!initialized) {
                sInterstitialListener.onInterstitialAdLoadFailed(notInitialized());
            } else if (!sInterstitialReady) {
                sInterstitialReady = true;
                sInterstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial(String placementName) {
        post(() -> {
            InterstitialListener listener = sInterstitialListener;
            if (!sInterstitialReady) {
                listener.onInterstitialAdShowFailed(new IronSourceError("no interstitial is ready"));
                return;
            }
            sInterstitialReady = false;
            listener.onInterstitialAdOpened();
            impression("interstitial");
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        boolean initialized = sInitialized;
        banner.raise(listener -> {
            if (!initialized) {
                listener.onBannerAdLoadFailed(notInitialized());
            } else {
                listener.onBannerAdLoaded();
                impression("banner");
            }
        });
    }

    /**
     * A click opens the banner's screen, which stays until the app resumes.
     */
    static void click(IronSourceBannerLayout banner) {
        sPresentedBanner = banner;
        banner.raise(listener -> {
            listener.onBannerAdClicked();
            listener.onBannerAdScreenPresented();
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        // Only drops the listener, so events still pending are skipped and the layout stays as it
        // is, whereas the SDK also destroys the banner.
        banner.setBannerListener(null);
    }
}
