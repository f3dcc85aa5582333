/*
 * Drives the IronSourceAD plug-in through the running app as the page would. AppRun makes the
 * calls and idles the main looper so that posted SDK events arrive. Each test reads the results
 * that reached one call's callback and checks their JSON messages in order, and the banner tests
 * also check the children of the activity's content layout. The cases cover a waiting init, load,
 * show, close and dispose for each ad kind, one video at a time, the revenue listener, and what a
 * page reset drops.
 */
package cordova.plugins.ads.ironsource;

import static com.zenrovia.escape.sshbygoogle.AppRun.call;
import static com.zenrovia.escape.sshbygoogle.AppRun.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.zenrovia.escape.sshbygoogle.AppRun;
import com.zenrovia.escape.sshbygoogle.MainActivity;

import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IronSourceADCordovaTest {
    /**
     * Load arguments in the order ADPluginBase.load reads them: kind, page id, placement.
     */
    private static final String VIDEO = "[\"video\",\"v1\",\"DefaultRewardedVideo\"]";
    private static final String BANNER = "[\"banner\",\"b1\",\"DefaultBanner\"]";
    /**
     * Messages are compared as exact JSON strings.
     */
    private static final String LOADED = "{\"event\":\"loadSuccess\"}";
    private static final String SHOWN = "{\"event\":\"show\"}";

    private ActivityController<MainActivity> app;
    private PluginManager plugins;

    /**
     * Each test gets a freshly set-up app and plug-in manager, so ads and ids from one test never
     * reach another.
     */
    @Before
    public void startApp() {
        app = AppRun.start();
        plugins = AppRun.plugins(app.get());
    }

    /**
     * Idles after the call, so the list already holds the events that the call caused by the time
     * it is read.
     */
    private List<PluginResult> ad(String action, String args) {
        List<PluginResult> results = call(plugins, "IronSourceAD", action, args);
        idle();
        return results;
    }

    private static List<String> messages(List<PluginResult> results) {
        List<String> messages = new ArrayList<>();
        for (PluginResult result : results) {
            messages.add(result.getMessage());
        }
        return messages;
    }

    /**
     * The activity's content frame, where ADPluginBase adds banners.
     */
    private FrameLayout content() {
        return app.get().findViewById(android.R.id.content);
    }

    @Test
    public void initWaitsForTheSdkAndLoadsBeforeItFail() throws Exception {
        // This activity has only been created and nothing has idled yet, so the plug-in's SDK
        // start is still pending when init and load arrive.
        PluginManager starting = AppRun.plugins(Robolectric.buildActivity(MainActivity.class).create().get());
        List<PluginResult> init = call(starting, "IronSourceAD", "init", "[]");
        List<PluginResult> interstitial = call(starting, "IronSourceAD", "load", "[\"interstitial\",\"i1\",\"p\"]");
        // Init waits in mInitCallback until the SDK reports success, which happens on idle.
        assertTrue(init.isEmpty());
        idle();
        JSONObject answer = new JSONObject(init.get(0).getMessage());
        assertEquals("ironsource", answer.getString("name"));
        assertEquals(2, answer.getInt("bannerType"));
        JSONObject failed = new JSONObject(interstitial.get(0).getMessage());
        assertEquals("loadFailed", failed.getString("event"));
        // The load sent before the SDK started fails with code -3 instead of waiting.
        assertEquals(-3, failed.getInt("code"));
        assertTrue(failed.getString("message").length() > 0);
    }

    @Test
    public void videoLoadsShowsAndClosesRewarded() {
        List<PluginResult> video = ad("load", VIDEO);
        // The show call's own list is not read, because its events go to the load's callback.
        ad("show", "[\"v1\"]");
        assertEquals(asList(LOADED, SHOWN, "{\"event\":\"close\",\"rewarded\":true}"), messages(video));
    }

    @Test
    public void secondVideoIsRefusedUntilTheFirstIsDisposed() {
        ad("load", VIDEO);
        List<PluginResult> second = ad("load", "[\"video\",\"v2\",\"DefaultRewardedVideo\"]");
        // The message is a JSON string, hence the quotes, and it is sent with ERROR status.
        assertEquals(asList("\"already has a video\""), messages(second));
        assertEquals(PluginResult.Status.ERROR.ordinal(), second.get(0).getStatus());
        ad("dispose", "[\"v1\"]");
        // Once v1 is disposed, a second video id loads normally.
        assertEquals(asList(LOADED), messages(ad("load", "[\"video\",\"v2\",\"DefaultRewardedVideo\"]")));
    }

    @Test
    public void interstitialLoadsShowsClosesAndIsDisposed() {
        List<PluginResult> interstitial = ad("load", "[\"interstitial\",\"i1\",\"DefaultInterstitial\"]");
        ad("show", "[\"i1\"]");
        assertEquals(asList(LOADED, SHOWN, "{\"event\":\"close\",\"rewarded\":false}"), messages(interstitial));
        ad("dispose", "[\"i1\"]");
        assertEquals(asList("\"no ad i1\""), messages(ad("show", "[\"i1\"]")));
    }

    @Test
    public void bannerJoinsTheActivityOnShowAndLeavesOnDispose() {
        List<PluginResult> banner = ad("load", BANNER);
        // After load, the content holds only its earlier child. The banner joins at index 1 only
        // on show.
        assertEquals(1, content().getChildCount());
        ad("show", "[\"b1\"]");
        assertEquals(asList(LOADED, SHOWN), messages(banner));
        assertTrue(content().getChildAt(1) instanceof IronSourceBannerLayout);
        ad("dispose", "[\"b1\"]");
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void bannerClickIsReportedAndItsCloseSaysClicked() {
        List<PluginResult> banner = ad("load", BANNER);
        ad("show", "[\"b1\"]");
        // Clicking the banner reports a click. The pause and resume that follow give a second show
        // and then a close with rewarded true.
        content().getChildAt(1).performClick();
        idle();
        app.pause().resume();
        idle();
        assertEquals(asList(LOADED, SHOWN, "{\"event\":\"click\"}", SHOWN, "{\"event\":\"close\",\"rewarded\":true}"),
                messages(banner));
    }

    @Test
    public void nativeIsNotSupported() {
        List<PluginResult> nativeAd = ad("load", "[\"native\",\"n1\",\"DefaultNative\"]");
        assertEquals(asList("\"native is not supported by ironsource\""), messages(nativeAd));
    }

    @Test
    public void revenueListenerReceivesEachImpression() {
        double revenue = IronSource.impressionRevenue;
        // impressionRevenue is static and outlives this test's app, so the finally block puts it
        // back.
        IronSource.impressionRevenue = 0.125;
        try {
            List<PluginResult> revenues = ad("setADRevenueListener", "[]");
            ad("load", BANNER);
            // Loading the banner produces one impression, reported with its value, network and ad
            // unit.
            assertEquals(asList("{\"revenue\":0.125,\"adNetwork\":\"ironSource\",\"adUnit\":\"banner\"}"),
                    messages(revenues));
        } finally {
            IronSource.impressionRevenue = revenue;
        }
    }

    @Test
    public void reloadDropsTheOldPagesAdsAndCallbacks() {
        List<PluginResult> revenues = ad("setADRevenueListener", "[]");
        List<PluginResult> video = ad("load", VIDEO);
        ad("load", BANNER);
        ad("show", "[\"b1\"]");
        // Called without idling, so the show's events are still queued when the reset runs.
        call(plugins, "IronSourceAD", "show", "[\"v1\"]");
        plugins.onReset();
        idle();
        assertEquals(1, content().getChildCount());
        assertEquals(asList("\"no ad v1\""), messages(ad("show", "[\"v1\"]")));

        List<PluginResult> next = ad("load", "[\"video\",\"v2\",\"DefaultRewardedVideo\"]");
        ad("show", "[\"v2\"]");
        // The new page's video gets loadSuccess, show and close. The old video list keeps only its
        // loadSuccess, and the old revenue list keeps only its one result.
        assertEquals(3, next.size());
        assertEquals(1, video.size());
        assertEquals(1, revenues.size());
    }
}
