// Stand-in for the APICloud engine (com.uzmap.pkg.uzcore), the host program that loads this module:
// one call of a jsmethod, with the page's JSON params and its callback function(ret, err).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    public interface Callback {
        void call(JSONObject ret, JSONObject err);
    }

    private final JSONObject mParams;
    private Callback mCallback;

    public UZModuleContext(JSONObject params, Callback callback) {
        mParams = params;
        mCallback = callback;
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int defaultValue) {
        return mParams.optInt(name, defaultValue);
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return mParams.optString(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return mParams.optBoolean(name, defaultValue);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public void success(JSONObject ret, boolean delete) {
        callback(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback(ret, err, delete);
    }

    /**
     * A callback that was deleted is gone from the page: it gets no more calls.
     */
    private void callback(JSONObject ret, JSONObject err, boolean delete) {
        if (mCallback != null) {
            mCallback.call(ret, err);
        }
        if (delete) {
            mCallback = null;
        }
    }
}
