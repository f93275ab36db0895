// Stand-in for the APICloud engine (com.uzmap.pkg.uzcore), the host program that loads this module:
// the page's window, a view group that the module's views are put into.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(Context context) {
        super(context);
        UZResourcesIDFinder.context = context.getApplicationContext();
    }
}
