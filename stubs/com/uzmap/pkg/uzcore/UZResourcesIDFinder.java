// Stand-in for the APICloud engine (com.uzmap.pkg.uzcore), the host program that loads this module:
// finds the id of a named resource in the running app.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    static Context context;

    public static int getResXmlID(String name) {
        return getResID(name, "xml");
    }

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    private static int getResID(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
