/*
 * Stand-in for the ironSource ad service, which these machines can't reach. Not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.function.Consumer;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener mListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setOnClickListener(view -> IronSource.click(this));
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    /**
     * Raises an event later on the main looper, unless the banner has been destroyed by then.
     */
    void raise(Consumer<BannerListener> event) {
        IronSource.post(() -> {
            if (mListener != null) {
                event.accept(mListener);
            }
        });
    }
}
