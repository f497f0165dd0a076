/*
 * Robolectric tests cover EditTextUtiil's text watchers and focus listeners and FontHelper's
 * typeface application. Each watcher is attached to an EditText and fed whole strings through
 * setText. The test then reads back what the watcher left, so each assert pairs an input with its
 * rewritten form. Focus behaviour is driven by calling the installed OnFocusChangeListener
 * directly instead of moving focus.
 */
package com.renvibex.ken_util.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextAndFontTest {

    /**
     * One activity per test instance is the context for every view the tests build.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final EditTextUtiil util = new EditTextUtiil();

    private EditText typed(String text) {
        EditText editText = new EditText(activity);
        editText.setText(text);
        return editText;
    }

    /**
     * setText fires the attached watcher, which rewrites the text in place before getText reads
     * it.
     */
    private String after(EditText editText, String text) {
        editText.setText(text);
        return editText.getText().toString();
    }

    @Test
    public void spacesGroupCardPhoneAndIdNumbers() {
        EditText card = typed("");
        util.addSpace(card, EditTextUtiil.SPACE_TYPE_BANK_CARD_NUM);
        // Card numbers group in fours. Spaces already in the input are dropped before regrouping,
        // so "12 34 5" becomes "1234 5".
        assertEquals("1234 5678 9", after(card, "123456789"));
        assertEquals("1234 5", after(card, "12 34 5"));
        EditText phone = typed("");
        util.addSpace(phone, EditTextUtiil.SPACE_TYPE_PHONE_NUMBER);
        // Phone numbers group as 3-4-4, and 18-digit ID numbers as 3-3-4-4-4.
        assertEquals("138 1234 5678", after(phone, "13812345678"));
        EditText id = typed("");
        util.addSpace(id, EditTextUtiil.SPACE_TYPE_ID_CARD);
        assertEquals("110 101 1990 0101 1234", after(id, "110101199001011234"));
        // removeSpace drops every space, including leading and trailing ones.
        assertEquals("ab", util.removeSpace(" a b "));
    }

    @Test
    public void textIsLimitedByBytesDecimalsAndValues() {
        EditText bytes = typed("");
        util.maxLengthBytesLimit(bytes, 5);
        // The limit counts bytes, and each of these Han characters takes several, so "ab中" fits in
        // 5 but the next character does not.
        assertEquals("ab中", after(bytes, "ab中文"));
        assertEquals("abcde", after(bytes, "abcde"));
        assertEquals("ab", after(bytes, "ab\uD83D\uDE00"));// no half of the emoji is kept

        EditText decimal = typed("");
        util.decimalLimit(decimal, 2);
        // Input is cut to 2 decimal places, and a lone point gains a leading zero. With "0123"
        // only "0" is kept.
        assertEquals("1.23", after(decimal, "1.2345"));
        assertEquals("0.", after(decimal, "."));
        assertEquals("0", after(decimal, "0123"));

        EditText max = typed("");
        util.maxNumber(max, 100);
        // A value above the maximum is replaced by the maximum with two decimals. 99 is kept, and
        // a lone minus is left alone.
        assertEquals("100.00", after(max, "150"));
        assertEquals("99", after(max, "99"));
        assertEquals("-", after(max, "-"));

        EditText maxInt = typed("");
        util.maxNumberInt(maxInt, 10);
        // Leading zeros are stripped, and values above 10 are clamped to "10".
        assertEquals("7", after(maxInt, "007"));
        assertEquals("10", after(maxInt, "15"));
    }

    @Test
    public void focusLossRaisesToTheMinimumAndRestoresTheHint() {
        EditText min = typed("5");
        util.minNumber(min, 10);
        // On focus loss a value below the minimum is replaced by the minimum with two decimals. A
        // value at or above it, or a lone minus, stays as typed.
        min.getOnFocusChangeListener().onFocusChange(min, false);
        assertEquals("10.00", min.getText().toString());
        min.setText("12");
        min.getOnFocusChangeListener().onFocusChange(min, false);
        assertEquals("12", min.getText().toString());
        min.setText("-");
        min.getOnFocusChangeListener().onFocusChange(min, false);
        assertEquals("-", min.getText().toString());

        EditText hinted = typed("");
        hinted.setHint("name");
        util.onFocusHideHint(hinted);
        // Gaining focus clears the hint and losing focus restores the original "name".
        hinted.getOnFocusChangeListener().onFocusChange(hinted, true);
        assertEquals("", hinted.getHint().toString());
        hinted.getOnFocusChangeListener().onFocusChange(hinted, false);
        assertEquals("name", hinted.getHint().toString());
    }

    @Test
    public void assetFontsAreAppliedToEveryTextView() {
        // The nested group and the ImageView check that the walk goes into child groups and
        // reaches Button and EditText as TextView subclasses.
        LinearLayout root = new LinearLayout(activity);
        TextView text = new TextView(activity);
        Button button = new Button(activity);
        LinearLayout nested = new LinearLayout(activity);
        EditText edit = new EditText(activity);
        root.addView(text);
        root.addView(nested);
        nested.addView(button);
        nested.addView(edit);
        nested.addView(new ImageView(activity));

        FontHelper helper = FontHelper.getInstance(activity);
        helper.applyFontFangZhengLanTingQianHei(root);
        // The typeface is loaded once and cached, so the same object is set on every TextView.
        Typeface font = helper.getFangZhengLanTingQianHei();
        assertNotNull(font);
        assertSame(font, text.getTypeface());
        assertSame(font, button.getTypeface());
        assertSame(font, edit.getTypeface());

        helper.applyFont(root, helper.getRobotoLight());
        assertSame(helper.getRobotoLight(), edit.getTypeface());

        // The static overload loads the asset by file name and replaces the Roboto Light set just
        // before.
        FontHelper.applyFont(activity, root, "fangzhenglantingqianhei.ttf");
        assertNotSame(helper.getRobotoLight(), text.getTypeface());
        try {
            // A missing asset is not swallowed: it reaches the caller as a RuntimeException.
            FontHelper.applyFont(activity, root, "missing.ttf");
            fail("a missing asset reaches the caller");
        } catch (RuntimeException expected) {
        }
    }
}
