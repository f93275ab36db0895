/*
 * Drives the module end to end the way a page does. It opens an input box and a letter keyboard,
 * types by tapping keys by label, and prints the box's text. It then opens the number keyboard and
 * taps more keys. Every callback prints its ret and err as it arrives. After each open and each
 * tap, the main looper is drained, so output appears in step order.
 */
package com.minetix.zhaofei.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: a page's window with the module in it, its jsmethods called as a page's script calls them,
 * keys tapped on the shown keyboard, and each callback's ret and err printed.
 * Run: mvn -q test -Dtest=KeyboardModuleExample
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardModuleExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        KeyboardModule module = new KeyboardModule(webView);

        // The input box is opened first, so it is child 0 of the window, where the print after the
        // taps reads it.
        module.jsmethod_openEditText(call("openEditText", "{x:0, y:0, w:320, h:50, placeholder:'请输入'}"));
        // chars turns each 26-letter string into a JSON array of one-character strings for
        // charDefault, charShift and charAlt.
        module.jsmethod_openCustomKeyboard(call("openCustomKeyboard", "{y:267,"
                + " charDefault:" + chars("qwertyuiopasdfghjklzxcvbnm") + ","
                + " charShift:" + chars("QWERTYUIOPASDFGHJKLZXCVBNM") + ","
                + " charAlt:" + chars("1234567890-/:;()$&@*\".,?!'") + "}"));
        // Lets what the open queued on the main looper run before keys are looked up in the
        // keyboard view.
        idle();
        // Types h and i, a space and return, then deletes one character, and each tap prints that
        // key's callback.
        for (String label : new String[]{"h", "i", "空格", "确定", "DEL"}) {
            tap(webView, label);
        }
        System.out.println("input box: " + ((EditText) webView.getChildAt(0)).getText());

        // The tests expect this open to replace the letter keyboard, so the later taps land on
        // number keys; dotLable sets the dot key's label.
        module.jsmethod_openKeyboard(call("openKeyboard", "{x:0, y:267, dotLable:'.'}"));
        idle();
        for (String label : new String[]{"7", ".", "DEL"}) {
            tap(webView, label);
        }
    }

    static UZModuleContext call(final String method, String params) throws Exception {
        // Each call gets its own callback tagged with the method name, and err prints as null when
        // the answer comes through success.
        return new UZModuleContext(new JSONObject(params),
                (ret, err) -> System.out.println(method + ": ret " + ret + ", err " + err));
    }

    static String chars(String s) {
        StringBuilder json = new StringBuilder("[");
        // Only the opening bracket gives length 1, so a comma goes before every element but the
        // first. quote escapes the double quote in the alt set, so "ab" becomes ["a","b"].
        for (char c : s.toCharArray()) {
            json.append(json.length() > 1 ? "," : "").append(JSONObject.quote(String.valueOf(c)));
        }
        return json.append("]").toString();
    }

    static void idle() {
        // Runs every task waiting on the main looper, so work the module posted there is done
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keyboard view that the module put in the window. */
    static KeyboardView keyboardView(UZWebView webView) {
        // Returns the first KeyboardView child, or null when the window holds none.
        for (int i = 0; i < webView.getChildCount(); i++) {
            if (webView.getChildAt(i) instanceof KeyboardView) {
                return (KeyboardView) webView.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the key with this label on the keyboard shown in the window, as a finger would. */
    static void tap(UZWebView webView, String label) {
        KeyboardView view = keyboardView(webView);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                // Aims at the key's centre in view coordinates, since key positions start inside
                // the padding; a key at x 0 and 32 wide with no padding is hit at 16.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long time = SystemClock.uptimeMillis();
                // A down and an up 50 ms apart make one tap, and idle then lets the key's callback
                // run before returning.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        // Reached when no key on the current page has this label, such as a symbol before the alt
        // page is shown.
        throw new IllegalArgumentException("no key " + label);
    }
}
