package com.shasin.notificationbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for the notification banner library (com.shasin.notificationbanner), which is not served here.
// make() inflates a layout for a root view; show() puts it at the top of that root; dismissBanner() takes it away.
public class Banner {

    public static final int TOP = 0;

    private static Banner instance = new Banner();

    private ViewGroup rootView;
    private View bannerView;

    public static Banner make(View rootView, Context context, int position, int layoutRes) {
        Banner banner = new Banner();
        banner.rootView = (ViewGroup) rootView;
        banner.bannerView = LayoutInflater.from(context).inflate(layoutRes, banner.rootView, false);
        instance = banner;
        return banner;
    }

    public static Banner getInstance() {
        return instance;
    }

    public View getBannerView() {
        return bannerView;
    }

    // The root is the activity's content frame, whose children sit at its top; added last, the
    // banner is drawn over the screen's content.
    public void show() {
        if (bannerView.getParent() == null) {
            rootView.addView(bannerView);
        }
    }

    public void dismissBanner() {
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
