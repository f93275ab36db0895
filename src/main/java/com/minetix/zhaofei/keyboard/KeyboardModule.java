/*
 * Exposes JavaScript-callable methods that overlay two on-screen keyboards on the current window.
 * One is a numeric keypad that reports each key to the caller. The other is a configurable letter
 * keyboard whose keys are relabeled from caller-supplied arrays and whose input is gathered into a
 * shared buffer. Each open call removes both previous keyboard views before inflating a new one,
 * so only one keyboard view is on screen at a time. After insertion, a one-shot layout listener
 * measures the real keyboard height, re-inserts the view so its bottom edge stays where the
 * requested height would have put it, and reports an open event with that height. An optional
 * edit-text overlay mirrors the buffer and blocks the system soft input, and each hide, show or
 * close call needs the matching open call to have run first.
 */
package com.minetix.zhaofei.keyboard;

import android.annotation.SuppressLint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class itself is the key listener for the custom letter keyboard, while the numeric keypad
 * gets its own anonymous listener inside jsmethod_openKeyboard. Events go back to JavaScript as
 * JSON objects with status and enenType fields.
 */
@SuppressLint("ClickableViewAccessibility")
public class KeyboardModule extends UZModule implements KeyboardView.OnKeyboardActionListener {

    /**
     * Callback context of the latest jsmethod_openCustomKeyboard call. onKey sends every
     * custom-keyboard event through it, and jsmethod_closeCustomKeyboard clears it.
     */
    private UZModuleContext moduleCustomContext;
    /**
     * Inflated numeric keypad view while open. It is null when the keypad was never opened, was
     * closed, or was replaced by the custom keyboard.
     */
    private View moduleNumberView;
    /**
     * Inflated custom keyboard view while open, with the same null meaning as moduleNumberView.
     */
    private View moduleEnglishView;

    /**
     * Labels written onto the space, done and mode-change keys on every relabel pass. mAltLabel1
     * shows on the mode-change key in the letter modes and mAltLabel2 in the alt mode.
     */
    private String mSpaceLabel;
    private String mReturnLabel;
    private String mAltLabel1;
    private String mAltLabel2;

    /**
     * Per-key characters for the lowercase, shift and alt modes. Once accepted, each holds exactly
     * mKeyNumbers entries, and entry i goes to the i-th labeled character key of the layout.
     */
    private JSONArray mCharDefault;
    private JSONArray mCharShift;
    private JSONArray mCharAlt;

    /**
     * Active layout size, always 26 or 36. It selects keyboardEnglish26 or keyboardEnglish36 and
     * sets the initial custom keyboard height.
     */
    private int mKeyNumbers;

    /**
     * KeyboardView inside moduleEnglishView. The relabel methods and onPress act on it, so they
     * need jsmethod_openCustomKeyboard to have set it.
     */
    private KeyboardView keyboardEnglishView;

    /**
     * Mode flags read by onKey: isSmallEnglish picks where shift goes, and isAltKeyboard picks
     * where mode-change goes.
     */
    private boolean isSmallEnglish = true;
    private boolean isAltKeyboard = false;


    /**
     * 自定义键盘  收集的数据
     */
    private StringBuffer mText2Collect = new StringBuffer();

    /**
     * Layouts parsed once in the constructor and reused by every open call, so edits to their key
     * labels and codes stay in place until the next relabel pass.
     */
    private Keyboard keyboardNumber;
    private Keyboard keyboardEnglish26;
    private Keyboard keyboardEnglish36;
    /**
     * Edit-text overlay from jsmethod_openEditText, its EditText and its placeholder. When
     * edtInput exists, onKey mirrors the buffer into it and shows the placeholder again once
     * deletes empty the buffer.
     */
    private View mEditTextView;
    private EditText edtInput;
    private String placeholder;

    /**
     * Loads the three keyboard XML layouts by resource name, so keyboard_number,
     * keyboard_english26 and keyboard_english36 must exist among the package's XML resources.
     */
    public KeyboardModule(UZWebView webView) {
        super(webView);
        keyboardNumber = new Keyboard(context(), UZResourcesIDFinder.getResXmlID("keyboard_number"));
        keyboardEnglish26 = new Keyboard(context(), UZResourcesIDFinder.getResXmlID("keyboard_english26"));
        keyboardEnglish36 = new Keyboard(context(), UZResourcesIDFinder.getResXmlID("keyboard_english36"));
    }

    /**
     * 打开键盘
     */
    public void jsmethod_openKeyboard(final UZModuleContext moduleContext) {
        // Defaults are x 0, y at the screen height from GetDeviceInfo, and the full screen width.
        // The layout pass later shifts y by the difference between 203 and the measured height.
        final int mX = moduleContext.optInt("x");
        final int mY = moduleContext.optInt("y", GetDeviceInfo.getScreenHeight(context()));
        final int mW = moduleContext.optInt("w", GetDeviceInfo.getScreenWidth(context()));
        String dotLable = moduleContext.optString("dotLable", ".");
        final String mFixedOn = moduleContext.optString("fixedOn");
        final boolean mFixed = moduleContext.optBoolean("fixed", true);

        // Removing both existing views first leaves a single keyboard on screen, so opening the
        // keypad also discards an open custom keyboard.
        if (null != moduleEnglishView) {
            removeViewFromCurWindow(moduleEnglishView);
            moduleEnglishView = null;
        }
        if (null != moduleNumberView) {
            removeViewFromCurWindow(moduleNumberView);
            moduleNumberView = null;
        }


        LayoutInflater mInflater = LayoutInflater.from(context());
        moduleNumberView = mInflater.inflate(UZResourcesIDFinder.getResLayoutID("activity_number_main"), null);
        final KeyboardView keyboardNumberView = moduleNumberView.findViewById(UZResourcesIDFinder.getResIdID("keyboard_view"));
        keyboardNumberView.setPreviewEnabled(false);//关闭预览气泡

        // Sets the label of the code-46 key to dotLable on the shared keyboardNumber. Because that
        // object outlives each view, every open call writes the label again from its own
        // parameter.
        List<Keyboard.Key> keyList = keyboardNumber.getKeys();
        for (Keyboard.Key key : keyList) {
            if (null != key.label && key.codes[0] == 46) {
                key.label = dotLable;
            }
        }
        keyboardNumberView.setKeyboard(keyboardNumber);

        // Keypad events only report the key and never touch mText2Collect or edtInput. They go to
        // this call's moduleContext, not to moduleCustomContext.
        keyboardNumberView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int i) {
            }

            @Override
            public void onRelease(int i) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {

                // Delete and the code-46 key are reported by type alone, with no value. Any other
                // code is sent as the single character it encodes, so code 55 gives value "7".
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("enenType", "delete");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                } else if (primaryCode == 46) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("enenType", "dot");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("enenType", "click");
                        ret.put("value", Character.toString((char) primaryCode));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            }

            @Override
            public void onText(CharSequence charSequence) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });

        // The view is first inserted at a fixed 203 dip height so it can be laid out and measured.
        // The global layout listener then replaces these params.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, 203);
        params.leftMargin = mX;
        params.topMargin = mY;
        // An empty fixedOn uses the two-argument insert. Otherwise the view is attached to the
        // named frame using the fixed flag.
        if (TextUtils.isEmpty(mFixedOn)) {
            insertViewToCurWindow(moduleNumberView, params);
        } else {
            insertViewToCurWindow(moduleNumberView, params, mFixedOn, mFixed);
        }

        ViewTreeObserver vto = keyboardNumberView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before re-inserting the view, so the layout caused
                // by that re-insertion does not run this block again and send a second open event.
                keyboardNumberView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = keyboardNumberView.getMeasuredHeight();
                // Keeps the bottom edge where the initial 203 dip box ended. With y 500 and a
                // measured height of 180 dip, y becomes 500 + (203 - 180) = 523, and the bottom
                // edge stays at 703.
                int y = mY + (203 - UZCoreUtil.pixToDip(height));
                removeViewFromCurWindow(moduleNumberView);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, UZCoreUtil.pixToDip(height));
                params.leftMargin = mX;
                params.topMargin = y;
                if (TextUtils.isEmpty(mFixedOn)) {
                    insertViewToCurWindow(moduleNumberView, params);
                } else {
                    insertViewToCurWindow(moduleNumberView, params, mFixedOn, mFixed);
                }

                // The open event carries the measured height in dip, so the caller can lay out its
                // content around the keypad.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("enenType", "open");
                    ret.put("height", UZCoreUtil.pixToDip(height));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
        });

    }

    /**
     * 隐藏键盘
     */
    public void jsmethod_hiddenKeyboard(final UZModuleContext moduleContext) {
        // Hiding only changes visibility and keeps the view and its listener, so show can restore
        // it. moduleNumberView is also null after jsmethod_openCustomKeyboard, and then this call
        // takes the error path.
        if (moduleNumberView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        moduleNumberView.setVisibility(View.GONE);

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * 显示键盘
     */
    public void jsmethod_showKeyboard(final UZModuleContext moduleContext) {
        if (moduleNumberView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        // Show only works on a keypad that is still open or was hidden by jsmethod_hiddenKeyboard.
        // After jsmethod_closeKeyboard the field is null and the error path runs.
        moduleNumberView.setVisibility(View.VISIBLE);

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * 关闭键盘
     */
    public void jsmethod_closeKeyboard(final UZModuleContext moduleContext) {
        if (moduleNumberView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        // Removing the view and setting the field to null sends later hide, show or close calls
        // down the error path until openKeyboard runs again.
        removeViewFromCurWindow(moduleNumberView);
        moduleNumberView = null;

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }


    /**
     * 打开输入框
     */
    public void jsmethod_openEditText(final UZModuleContext moduleContext) {
        // Defaults place the overlay at 0,0 with the full screen size from GetDeviceInfo.
        final int w = GetDeviceInfo.getScreenWidth(context());
        final int h = GetDeviceInfo.getScreenHeight(context());

        final int mX = moduleContext.optInt("x", 0);
        final int mY = moduleContext.optInt("y", 0);
        final int mW = moduleContext.optInt("w", w);
        final int mH = moduleContext.optInt("h", h);
        final String mFixedOn = moduleContext.optString("fixedOn");
        final boolean mFixed = moduleContext.optBoolean("fixed", true);
        String message = moduleContext.optString("message");
        // placeholder is kept in a field so onKey can show it again when deletes empty the buffer.
        placeholder = moduleContext.optString("placeholder");
        // Replaces any previous overlay, so only one edit text is shown at a time.
        if (null != mEditTextView) {
            removeViewFromCurWindow(mEditTextView);
            mEditTextView = null;

        }
        int layoutId = UZResourcesIDFinder.getResLayoutID("keyboardcustom_edittext");
        mEditTextView = View.inflate(context(), layoutId, null);
        edtInput = mEditTextView.findViewById(UZResourcesIDFinder.getResIdID("edtInput"));

        // Clears mText2Collect and seeds it with message, so the custom keyboard continues from
        // that text. The placeholder is only displayed and never added to the buffer, so
        // completeValue stays empty until a key is typed.
        int length = mText2Collect.length();
        if (length > 0) {
            mText2Collect.delete(0, mText2Collect.length());
        }
        if (!TextUtils.isEmpty(message)) {
            mText2Collect.append(message);
            edtInput.setText(mText2Collect.toString());
            edtInput.setSelection(mText2Collect.length());//光标移到最后
        } else {
            if (!TextUtils.isEmpty(placeholder)) {
                edtInput.setText(placeholder);
                edtInput.setSelection(placeholder.length());//光标移到最后
            }
        }

        // Every touch blocks soft input before the EditText handles the event. Only ACTION_DOWN
        // sends a touch event, so one tap reports once, and returning false lets the EditText's
        // own touch handling still run.
        edtInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputMode(edtInput);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("enenType", "touch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moduleContext.success(ret, false);
                }
                return false;
            }
        });


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
        params.leftMargin = mX;
        params.topMargin = mY;
        // The four-argument insert is used even when fixedOn is empty.
        insertViewToCurWindow(mEditTextView, params, mFixedOn, mFixed);

        // The open event is sent right after insertion, without waiting for layout or a measured
        // height.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("enenType", "open");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);

    }

    /**
     * 屏蔽输入法
     */
    private void hideSoftInputMode(EditText editText) {
        // On API 10 and below, the input type is set to TYPE_NULL. On newer versions the two
        // method names are tried by reflection, each in its own try so a missing one does not skip
        // the other, and every failure is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }

            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }


    /**
     * 打开自定义键盘
     */
    public void jsmethod_openCustomKeyboard(final UZModuleContext moduleContext) {
        // The context and mKeyNumbers are stored before the arrays are checked, so even a rejected
        // call replaces the callback that onKey uses and the layout size.
        moduleCustomContext = moduleContext;
        // Labels default to the Chinese texts shown; the trailing comments give their English
        // roles.
        String returnLabel = moduleContext.optString("returnLabel", "确定");//Return
        String spaceLabel = moduleContext.optString("spaceLabel", "空格");//Space
        String altLabel1 = moduleContext.optString("altLabel1", "符号");//Alt
        String altLabel2 = moduleContext.optString("altLabel2", "英文");//Alt

        final JSONArray charDefault = moduleContext.optJSONArray("charDefault");
        final JSONArray charShift = moduleContext.optJSONArray("charShift");
        final JSONArray charAlt = moduleContext.optJSONArray("charAlt");
        // Any count other than 26 or 36 falls back to 26. For example, keyNumbers 30 gives
        // mKeyNumbers 26 and then requires 26-entry arrays.
        final int keyNumbers = moduleContext.optInt("keyNumbers", 26);
        if (keyNumbers != 26 && keyNumbers != 36) {
            mKeyNumbers = 26;
        } else {
            mKeyNumbers = keyNumbers;
        }

        // Arrays are checked in the order default, shift, alt, and only the first failing one is
        // reported. A null array and a wrong length fail alike. On any failure no view is created,
        // and the stored arrays and labels keep their previous values.
        if (null == charDefault || charDefault.length() != mKeyNumbers) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "charDefault的数组长度必须为" + mKeyNumbers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.error(ret, err, true);
        } else if (null == charShift || charShift.length() != mKeyNumbers) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "charShift的数组长度必须为" + mKeyNumbers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.error(ret, err, true);
        } else if (null == charAlt || charAlt.length() != mKeyNumbers) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "charAlt的数组长度必须为" + mKeyNumbers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.error(ret, err, true);
        } else {
            // Arrays and labels are stored before smallEnglishKeyboard runs, because the relabel
            // pass reads these fields.
            mCharDefault = charDefault;
            mCharShift = charShift;
            mCharAlt = charAlt;

            mAltLabel1 = altLabel1;
            mAltLabel2 = altLabel2;
            mReturnLabel = returnLabel;
            mSpaceLabel = spaceLabel;

            int w = GetDeviceInfo.getScreenWidth(context());
            final int mX = moduleContext.optInt("x");
            final int mY = moduleContext.optInt("y");
            final int mW = moduleContext.optInt("w", w);
            // The initial height is 253 dip for the 36-key layout and 203 otherwise. The layout
            // listener later replaces it with the measured height.
            final int mH = mKeyNumbers == 36 ? 253 : 203;
            final String mFixedOn = moduleContext.optString("fixedOn");
            final boolean mFixed = moduleContext.optBoolean("fixed", true);

            // Removes both previous keyboards, so opening the custom keyboard also closes the
            // keypad. After that, the keypad hide, show and close calls return errors.
            if (null != moduleNumberView) {
                removeViewFromCurWindow(moduleNumberView);
                moduleNumberView = null;
            }
            if (null != moduleEnglishView) {
                removeViewFromCurWindow(moduleEnglishView);
                moduleEnglishView = null;
            }


            LayoutInflater mInflater = LayoutInflater.from(context());
            moduleEnglishView = mInflater.inflate(UZResourcesIDFinder.getResLayoutID("activity_english_main"), null);
            keyboardEnglishView = moduleEnglishView.findViewById(UZResourcesIDFinder.getResIdID("keyboard_view"));
            // The 26-key layout is set here only to attach a keyboard to the view.
            // smallEnglishKeyboard then relabels the layout chosen by mKeyNumbers and sets that
            // one.
            keyboardEnglishView.setKeyboard(keyboardEnglish26);
            // Passing this makes onKey and onPress of this class handle the view's key events.
            keyboardEnglishView.setOnKeyboardActionListener(this);
            smallEnglishKeyboard();//小写键盘
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
            params.leftMargin = mX;
            params.topMargin = mY;
            // The first insert always passes fixedOn, even when it is empty. The re-insert below
            // picks the two-argument form for an empty fixedOn.
            insertViewToCurWindow(moduleEnglishView, params, mFixedOn, mFixed);

            ViewTreeObserver vto = keyboardEnglishView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once, as in jsmethod_openKeyboard. The y shift keeps the bottom edge of
                    // the mH box: with mH 253, y 400 and a measured 240 dip, y becomes 413.
                    keyboardEnglishView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = keyboardEnglishView.getMeasuredHeight();
                    int y = mY + (mH - UZCoreUtil.pixToDip(height));
                    removeViewFromCurWindow(moduleEnglishView);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, UZCoreUtil.pixToDip(height));
                    params.leftMargin = mX;
                    params.topMargin = y;
                    if (TextUtils.isEmpty(mFixedOn)) {
                        insertViewToCurWindow(moduleEnglishView, params);
                    } else {
                        insertViewToCurWindow(moduleEnglishView, params, mFixedOn, mFixed);
                    }

                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("enenType", "open");
                        ret.put("height", UZCoreUtil.pixToDip(height));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            });
        }
    }

    /**
     * 加载小写键盘
     */
    private void smallEnglishKeyboard() {
        // Walks the keys in layout order. Unlabeled, shift and delete keys are skipped, and the
        // mode-change, space (32) and done keys get their fixed labels. Every other labeled key
        // takes mCharDefault[i] as its label and that entry's first character as its code, with i
        // advancing only on these keys.
        List<Keyboard.Key> keyList = keyboardEnglish26.getKeys();
        if (mKeyNumbers == 36) {
            keyList = keyboardEnglish36.getKeys();
        }
        int i = 0;
        for (Keyboard.Key key : keyList) {

            if (null != key.label) {
                int code = key.codes[0];
                if (code != Keyboard.KEYCODE_SHIFT && code != Keyboard.KEYCODE_DELETE) {
                    if (code == Keyboard.KEYCODE_MODE_CHANGE) {
                        key.label = mAltLabel1;
                    } else {
                        if (code == 32) {
                            key.label = mSpaceLabel;
                        } else {
                            if (code == Keyboard.KEYCODE_DONE) {
                                key.label = mReturnLabel;
                            } else {
                                String temp = mCharDefault.optString(i);
                                key.label = temp;
                                // Rewriting the code makes onKey type the new character. An entry
                                // of "ab" shows ab but types a, and an empty entry gets code 0.
                                key.codes[0] = firstCharCode(temp);
                                i++;
                            }
                        }
                    }
                }
            }
        }

        // The edited layout is set on the view again so it draws the new labels.
        if (mKeyNumbers == 36) {
            keyboardEnglishView.setKeyboard(keyboardEnglish36);
        } else {
            keyboardEnglishView.setKeyboard(keyboardEnglish26);
        }
        // After this pass the mode is lowercase and not alt, so shift next goes to uppercase and
        // mode-change goes to alt.
        isSmallEnglish = true;
        isAltKeyboard = false;
    }

    /**
     * 加载大写键盘
     */
    private void bigEnglishKeyboard() {
        // Same walk as smallEnglishKeyboard, but with mCharShift as the source. The fixed keys get
        // the same labels, so only the character keys differ between the two modes.
        List<Keyboard.Key> keyList = keyboardEnglish26.getKeys();
        if (mKeyNumbers == 36) {
            keyList = keyboardEnglish36.getKeys();
        }
        int i = 0;
        for (Keyboard.Key key : keyList) {

            if (null != key.label) {
                int code = key.codes[0];
                if (code != Keyboard.KEYCODE_SHIFT && code != Keyboard.KEYCODE_DELETE) {
                    if (code == Keyboard.KEYCODE_MODE_CHANGE) {
                        key.label = mAltLabel1;
                    } else {
                        if (code == 32) {
                            key.label = mSpaceLabel;
                        } else {
                            if (code == Keyboard.KEYCODE_DONE) {
                                key.label = mReturnLabel;
                            } else {
                                String temp = mCharShift.optString(i);
                                key.label = temp;
                                key.codes[0] = firstCharCode(temp);
                                i++;
                            }
                        }
                    }
                }
            }
        }
        if (mKeyNumbers == 36) {
            keyboardEnglishView.setKeyboard(keyboardEnglish36);
        } else {
            keyboardEnglishView.setKeyboard(keyboardEnglish26);
        }
        // Marks uppercase, so the next shift returns to lowercase.
        isSmallEnglish = false;
        isAltKeyboard = false;
    }

    /**
     * 加载alt键盘
     */
    private void altKeyboard() {
        // Same walk with mCharAlt as the source, except that the mode-change key shows mAltLabel2.
        List<Keyboard.Key> keyList = keyboardEnglish26.getKeys();
        if (mKeyNumbers == 36) {
            keyList = keyboardEnglish36.getKeys();
        }
        int i = 0;
        for (Keyboard.Key key : keyList) {
            if (null != key.label) {
                int code = key.codes[0];
                if (code != Keyboard.KEYCODE_SHIFT && code != Keyboard.KEYCODE_DELETE) {
                    if (code == Keyboard.KEYCODE_MODE_CHANGE) {
                        key.label = mAltLabel2;
                    } else {
                        if (code == 32) {
                            key.label = mSpaceLabel;
                        } else {
                            if (code == Keyboard.KEYCODE_DONE) {
                                key.label = mReturnLabel;
                            } else {
                                String temp = mCharAlt.optString(i);
                                key.label = temp;
                                key.codes[0] = firstCharCode(temp);
                                i++;
                            }
                        }
                    }
                }
            }
        }

        if (mKeyNumbers == 36) {
            keyboardEnglishView.setKeyboard(keyboardEnglish36);
        } else {
            keyboardEnglishView.setKeyboard(keyboardEnglish26);
        }
        // isSmallEnglish is left unchanged here, and shift in alt mode reads it. In alt mode
        // entered from lowercase, shift loads uppercase and clears isAltKeyboard.
        isAltKeyboard = true;
    }

    /**
     * Returns the first UTF-16 char as an int, or 0 for an empty string. For example, "Q" gives 81
     * and "" gives 0, and only the first char of a longer entry counts.
     */
    public static int firstCharCode(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 0) {
            return 0;
        }
        return chars[0];
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        JSONObject ret = new JSONObject();
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {//切换大小写键盘
            if (isSmallEnglish) {
                bigEnglishKeyboard();
            } else {
                smallEnglishKeyboard();
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {//删除
            // Deleting from an empty buffer changes nothing but still sends a delete event, with
            // completeValue empty.
            toDelete();
            if (null != edtInput) {
                if (mText2Collect.length() == 0) {
                    if (!TextUtils.isEmpty(placeholder)) {
                        edtInput.setText(placeholder);
                        edtInput.setSelection(placeholder.length());//光标移到最后
                    } else {
                        edtInput.setText("");
                    }
                } else {
                    edtInput.setText(mText2Collect.toString());
                    edtInput.setSelection(mText2Collect.length());//光标移到最后
                }
            }

            ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("enenType", "delete");
                ret.put("completeValue", mText2Collect.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.success(ret, false);
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//切换符号键盘
            // Leaving alt mode always lands in lowercase, so an uppercase state is lost. The
            // sequence uppercase, mode-change to alt, mode-change again ends in lowercase.
            if (isAltKeyboard) {
                smallEnglishKeyboard();
            } else {
                altKeyboard();
            }
        } else if (primaryCode == 32) {//空格
            mText2Collect.append(" ");
            if (null != edtInput) {
                edtInput.setText(mText2Collect.toString());
                edtInput.setSelection(mText2Collect.length());//光标移到最后
            }

            ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("enenType", "space");
                ret.put("value", " ");
                ret.put("completeValue", mText2Collect.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.success(ret, false);

        } else if (primaryCode == Keyboard.KEYCODE_DONE) {//return
            // Done appends a newline to the buffer instead of closing the keyboard, and the caller
            // sees it as a return event.
            mText2Collect.append("\n");
            if (null != edtInput) {
                edtInput.setText(mText2Collect.toString());
                edtInput.setSelection(mText2Collect.length());//光标移到最后
            }

            ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("enenType", "return");
                ret.put("value", "\n");
                ret.put("completeValue", mText2Collect.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.success(ret, false);
        } else {
            // Other codes are cast to a single char, so after relabeling each character key types
            // the first character of its array entry. With buffer "ab" and key c, the event has
            // value c and completeValue abc.
            mText2Collect.append(Character.toString((char) primaryCode));
            if (null != edtInput) {
                edtInput.setText(mText2Collect.toString());
                edtInput.setSelection(mText2Collect.length());//光标移到最后
            }

            ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("enenType", "click");
                ret.put("value", Character.toString((char) primaryCode));
                ret.put("completeValue", mText2Collect.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleCustomContext.success(ret, false);
        }
    }

    /**
     * 删除方法
     */
    private void toDelete() {
        // Removes the last char only when the buffer is non-empty. deleteCharAt changes the buffer
        // in place and returns it, so the assignment keeps the same object.
        int length = mText2Collect.length();
        if (length > 0) {
            mText2Collect = mText2Collect.deleteCharAt(mText2Collect.length() - 1);
        }
    }

    /**
     * 键盘按下
     */
    @Override
    public void onPress(int primaryCode) {
        // The preview setting is made on each press, so it applies to the key now held. Bubbles
        // show only for character keys.
        List<Integer> list = Arrays.asList(Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_DONE, 32);//-2 符号切换 -5 删除 -1 大小写切换 -4 Return 32 空格
        if (list.contains(primaryCode)) {
            keyboardEnglishView.setPreviewEnabled(false);//关闭预览气泡
        } else {
            keyboardEnglishView.setPreviewEnabled(true);
        }
    }

    /**
     * The remaining listener callbacks are empty, so release, text entry and swipes send nothing.
     */
    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence charSequence) {
    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    /**
     * 隐藏自定义键盘
     */
    public void jsmethod_hiddenCustomKeyboard(final UZModuleContext moduleContext) {
        // Hiding only changes the custom keyboard's visibility. Its layout state, mode flags and
        // mText2Collect stay as they are, so show resumes in the same mode.
        if (moduleEnglishView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        moduleEnglishView.setVisibility(View.GONE);

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * 显示自定义键盘
     */
    public void jsmethod_showCustomKeyboard(final UZModuleContext moduleContext) {
        if (moduleEnglishView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        // Restores a custom keyboard hidden by jsmethod_hiddenCustomKeyboard. After a close or a
        // keypad open, the field is null and the error path runs.
        moduleEnglishView.setVisibility(View.VISIBLE);

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * 关闭自定义键盘
     */
    public void jsmethod_closeCustomKeyboard(final UZModuleContext moduleContext) {
        if (moduleEnglishView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先执行打开键盘接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
            return;
        }
        // Clearing moduleCustomContext together with the view ends custom key reporting.
        // mText2Collect is not cleared here; only jsmethod_openEditText resets it.
        removeViewFromCurWindow(moduleEnglishView);

        moduleEnglishView = null;
        moduleCustomContext = null;

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }
}
