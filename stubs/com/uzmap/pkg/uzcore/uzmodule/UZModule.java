// Stand-in for the APICloud engine (com.uzmap.pkg.uzcore), the host program that loads this module:
// the base of a module, which puts views into the page's window at dip positions and sizes.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        float density = context().getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams pixParams = new RelativeLayout.LayoutParams(
                Math.round(params.width * density), Math.round(params.height * density));
        pixParams.leftMargin = Math.round(params.leftMargin * density);
        pixParams.topMargin = Math.round(params.topMargin * density);
        mWebView.addView(view, pixParams);
    }

    /**
     * The engine's fixedOn names a frame and fixed keeps the view from scrolling with it; this window has one frame.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }
}
