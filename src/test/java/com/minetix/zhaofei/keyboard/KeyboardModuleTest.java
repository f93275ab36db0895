/*
 * Checks the keyboard module through its jsmethods in a Robolectric window. Each test opens the
 * number keyboard, the custom keyboard or the input box with JSON params and taps keys using
 * KeyboardModuleExample's helpers. It then compares the ret and err each callback got and the
 * views left in the window. Answers are kept in call order in one list, and lastRet and lastMsg
 * read the newest. setUp builds a fresh window and module before every test, so answer counts
 * start at zero.
 */
package com.minetix.zhaofei.keyboard;

import static com.minetix.zhaofei.keyboard.KeyboardModuleExample.chars;
import static com.minetix.zhaofei.keyboard.KeyboardModuleExample.idle;
import static com.minetix.zhaofei.keyboard.KeyboardModuleExample.keyboardView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardModuleTest {

    /**
     * Each set is 26 characters long, matching the default key count; the escaped double quote
     * counts as one character.
     */
    private static final String LOWER = "qwertyuiopasdfghjklzxcvbnm";
    private static final String UPPER = "QWERTYUIOPASDFGHJKLZXCVBNM";
    private static final String ALT = "1234567890-/:;()$&@*\".,?!'";

    private UZWebView webView;
    private KeyboardModule module;
    /** What the page's callbacks got: ret, then err. */
    private final List<JSONObject[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        module = new KeyboardModule(webView);
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), (ret, err) -> answers.add(new JSONObject[]{ret, err}));
    }

    private String lastRet() {
        // Throws when nothing has answered yet, so callers must make a call first.
        return answers.get(answers.size() - 1)[0].toString();
    }

    private String lastMsg() throws Exception {
        // Reads msg from err, which holds only when the last answer came through error.
        return answers.get(answers.size() - 1)[1].getString("msg");
    }

    private String tap(String label) {
        KeyboardModuleExample.tap(webView, label);
        // Returns the newest ret, assuming the tap itself produced an answer; otherwise it would
        // return an older one.
        return lastRet();
    }

    /** openCustomKeyboard's params: 26-long charDefault, charShift and charAlt, then these. */
    private static String customParams(String params) {
        // Puts the three 26-long arrays first; when params repeats one of their names, the later
        // value is meant to be the one checked.
        return "{charDefault:" + chars(LOWER) + ", charShift:" + chars(UPPER) + ", charAlt:" + chars(ALT) + ", " + params + "}";
    }

    private void openCustom(String params) throws Exception {
        module.jsmethod_openCustomKeyboard(call(customParams(params)));
        idle();
    }

    /** The labels of the shown keyboard's keys, in order. */
    private String labels() {
        // Labels are joined with no separator, so rows show only as the order of keys.
        StringBuilder labels = new StringBuilder();
        for (Keyboard.Key key : keyboardView(webView).getKeyboard().getKeys()) {
            labels.append(key.label);
        }
        return labels.toString();
    }

    private EditText editText() {
        return (EditText) webView.getChildAt(0);
    }

    @Test
    public void numberKeyboardOpensAtItsHeightAndAnswersEachKey() throws Exception {
        module.jsmethod_openKeyboard(call("{x:10, y:200, w:300, dotLable:'·'}"));
        idle();
        assertEquals("{\"status\":true,\"enenType\":\"open\",\"height\":200}", lastRet());
        // These params come from insertViewToCurWindow, which has scaled the dip values by
        // density, so they are in pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView(webView).getLayoutParams();
        assertEquals(203, params.topMargin);
        assertEquals(200, params.height);

        assertEquals("{\"status\":true,\"enenType\":\"click\",\"value\":\"7\"}", tap("7"));
        // With dotLable '·' the dot key shows that label and answers with a dot event, not a click
        // value.
        assertEquals("{\"status\":true,\"enenType\":\"dot\"}", tap("·"));
        assertEquals("{\"status\":true,\"enenType\":\"delete\"}", tap("DEL"));
    }

    /** Calls hidden, show and close before open, then after it. */
    private void assertHiddenShowClose(Consumer<UZModuleContext> open, Consumer<UZModuleContext> hidden,
                                       Consumer<UZModuleContext> show, Consumer<UZModuleContext> close) throws Exception {
        // Before any open, each of the three calls must fail with the open-first message, giving
        // exactly three answers.
        hidden.accept(call("{}"));
        show.accept(call("{}"));
        close.accept(call("{}"));
        assertEquals(3, answers.size());
        for (JSONObject[] answer : answers) {
            assertFalse(answer[0].getBoolean("status"));
            assertEquals("请先执行打开键盘接口", answer[1].getString("msg"));
        }

        // Both keyboards are opened with the custom params, so one helper serves number and custom
        // keyboards alike.
        open.accept(call(customParams("fixed:true")));
        idle();
        // The view is kept before close, so its parent can still be checked after it leaves the
        // window.
        KeyboardView view = keyboardView(webView);
        hidden.accept(call("{}"));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("{\"status\":true}", lastRet());
        show.accept(call("{}"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("{\"status\":true}", lastRet());
        close.accept(call("{}"));
        assertNull(view.getParent());
        assertEquals("{\"status\":true}", lastRet());
        // Seven answers are the three refusals, plus open, hidden, show and close once each, so
        // each of these calls answers exactly once.
        assertEquals(7, answers.size());
    }

    @Test
    public void numberKeyboardHidesShowsClosesOnlyOnceOpen() throws Exception {
        assertHiddenShowClose(module::jsmethod_openKeyboard, module::jsmethod_hiddenKeyboard,
                module::jsmethod_showKeyboard, module::jsmethod_closeKeyboard);
    }

    @Test
    public void customKeyboardHidesShowsClosesOnlyOnceOpen() throws Exception {
        assertHiddenShowClose(module::jsmethod_openCustomKeyboard, module::jsmethod_hiddenCustomKeyboard,
                module::jsmethod_showCustomKeyboard, module::jsmethod_closeCustomKeyboard);
    }

    @Test
    public void editTextShowsMessageElsePlaceholderAndAnswersTouch() throws Exception {
        module.jsmethod_openEditText(call("{message:'abc', placeholder:'请输入'}"));
        assertEquals("abc", editText().getText().toString());
        // A second openEditText replaces the first box rather than adding one, and without message
        // the placeholder becomes the box's text.
        module.jsmethod_openEditText(call("{placeholder:'请输入'}"));
        assertEquals(1, webView.getChildCount());
        assertEquals("请输入", editText().getText().toString());
        assertEquals("{\"status\":true,\"enenType\":\"open\"}", lastRet());

        long time = SystemClock.uptimeMillis();
        // A touch on the box answers with a touch event, and the box keeps the system soft
        // keyboard from showing on focus.
        editText().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("{\"status\":true,\"enenType\":\"touch\"}", lastRet());
        assertFalse(editText().getShowSoftInputOnFocus());
    }

    @Test
    public void customKeyboardAnswersEachKeyWithTheTextTypedIntoTheInputBox() throws Exception {
        module.jsmethod_openEditText(call("{placeholder:'请输入'}"));
        openCustom("y:100");
        assertEquals("{\"status\":true,\"enenType\":\"open\",\"height\":200}", lastRet());

        // completeValue is the box text after each key; it runs h, then "h ", then "h \n", and DEL
        // goes back to "h ". The placeholder text is never part of it.
        assertEquals("{\"status\":true,\"enenType\":\"click\",\"value\":\"h\",\"completeValue\":\"h\"}", tap("h"));
        assertEquals("{\"status\":true,\"enenType\":\"space\",\"value\":\" \",\"completeValue\":\"h \"}", tap("空格"));
        assertEquals("{\"status\":true,\"enenType\":\"return\",\"value\":\"\\n\",\"completeValue\":\"h \\n\"}", tap("确定"));
        assertEquals("{\"status\":true,\"enenType\":\"delete\",\"completeValue\":\"h \"}", tap("DEL"));
        assertEquals("h ", editText().getText().toString());
    }

    @Test
    public void deletingTheLastCharacterPutsThePlaceholderBackOrEmptiesTheBox() throws Exception {
        module.jsmethod_openEditText(call("{message:'a', placeholder:'请输入'}"));
        openCustom("y:100");
        // Deleting the only character leaves completeValue empty and puts the placeholder back as
        // the box's text.
        assertEquals("{\"status\":true,\"enenType\":\"delete\",\"completeValue\":\"\"}", tap("DEL"));
        assertEquals("请输入", editText().getText().toString());
        // A DEL while the placeholder shows still reports an empty completeValue rather than
        // removing placeholder characters.
        tap("DEL");
        assertEquals("{\"status\":true,\"enenType\":\"delete\",\"completeValue\":\"\"}", lastRet());

        // With no placeholder, the same delete leaves the box truly empty.
        module.jsmethod_openEditText(call("{message:'a'}"));
        openCustom("y:100");
        tap("DEL");
        assertEquals("", editText().getText().toString());
    }

    @Test
    public void charArraysMustHaveKeyNumbersCharacters() throws Exception {
        String[] names = {"charDefault", "charShift", "charAlt"};
        for (String name : names) {
            // Each pass gives one name a 25-long array. The open must fail with a message naming
            // that array, and no keyboard view may appear.
            openCustom(name + ":" + chars(LOWER.substring(1)));
            assertEquals("{\"status\":false}", lastRet());
            assertEquals(name + "的数组长度必须为26", lastMsg());
            assertNull(keyboardView(webView));
        }
        // keyNumbers 36 needs 36-long arrays, so the default 26-long ones are refused, starting
        // with charDefault.
        openCustom("keyNumbers:36");
        assertEquals("charDefault的数组长度必须为36", lastMsg());

        // keyNumbers 30 is accepted with 26-long arrays and lays out the same keys as the default.
        openCustom("keyNumbers:30");
        assertEquals("{\"status\":true,\"enenType\":\"open\",\"height\":200}", lastRet());
        assertEquals("qwertyuiopasdfghjklSHIFTzxcvbnmDEL符号空格确定", labels());
    }

    @Test
    public void keyNumbers36ShowsFiveRowsWithItsOwnCharacters() throws Exception {
        String digits = "0123456789";
        // Each 36-long array is ten digits followed by the usual 26 characters.
        module.jsmethod_openCustomKeyboard(call("{keyNumbers:36, charDefault:" + chars(digits + LOWER)
                + ", charShift:" + chars(digits + UPPER) + ", charAlt:" + chars(digits + ALT) + "}"));
        idle();
        // Height 250 against 200 for four rows reflects the extra digit row at the top, 50 per row
        // in both cases.
        assertEquals("{\"status\":true,\"enenType\":\"open\",\"height\":250}", lastRet());
        assertEquals("0123456789qwertyuiopasdfghjklSHIFTzxcvbnmDEL符号空格确定", labels());
        assertEquals("{\"status\":true,\"enenType\":\"click\",\"value\":\"j\",\"completeValue\":\"j\"}", tap("j"));
    }

    @Test
    public void shiftAndAltSwitchTheCharacters() throws Exception {
        // Shows that spaceLabel, returnLabel and altLabel1 replace 空格, 确定 and 符号; altLabel2 is the
        // label the symbol page shows for going back.
        openCustom("spaceLabel:'space', returnLabel:'go', altLabel1:'#+=', altLabel2:'abc'");
        assertEquals("qwertyuiopasdfghjklSHIFTzxcvbnmDEL#+=spacego", labels());
        // SHIFT swaps the letter keys to charShift, and a second SHIFT swaps them back.
        tap("SHIFT");
        assertEquals("QWERTYUIOPASDFGHJKLSHIFTZXCVBNMDEL#+=spacego", labels());
        assertEquals("{\"status\":true,\"enenType\":\"click\",\"value\":\"Q\",\"completeValue\":\"Q\"}", tap("Q"));
        tap("SHIFT");
        assertEquals("qwertyuiopasdfghjklSHIFTzxcvbnmDEL#+=spacego", labels());

        tap("#+=");
        // The alt page fills the same 26 slots from charAlt: 19 characters before SHIFT and 7
        // after it, with altLabel2 in place of altLabel1.
        assertEquals("1234567890-/:;()$&@SHIFT*\".,?!'DELabcspacego", labels());
        // completeValue keeps the Q typed before the page switch, so "$" makes it Q$.
        assertEquals("{\"status\":true,\"enenType\":\"click\",\"value\":\"$\",\"completeValue\":\"Q$\"}", tap("$"));
        tap("abc");
        assertEquals("qwertyuiopasdfghjklSHIFTzxcvbnmDEL#+=spacego", labels());
    }

    @Test
    public void openingAKeyboardReplacesTheOneShown() throws Exception {
        module.jsmethod_openKeyboard(call("{y:200}"));
        idle();
        openCustom("y:100");
        // After each open only one view is in the window, so the keyboard shown before has been
        // taken out.
        assertEquals(1, webView.getChildCount());
        assertEquals("qwertyuiopasdfghjklSHIFTzxcvbnmDEL符号空格确定", labels());
        module.jsmethod_openKeyboard(call("{y:200}"));
        idle();
        assertEquals(1, webView.getChildCount());
        // With no dotLable, the number keyboard's dot key shows "." between 9 and 0.
        assertEquals("123456789.0DEL", labels());
    }
}
