/*
 * Attaches input rules to Android EditText fields by registering TextWatchers or focus listeners
 * that rewrite the text as the user types or leaves the field. addSpace groups digits with spaces,
 * maxLengthBytesLimit trims to a byte budget through getWholeText, and decimalLimit, maxNumber and
 * maxNumberInt clamp numeric input. Watchers that rewrite text re-enter their own callback, so
 * each stops that with a flag, an oldString check or a no-change return. minNumber and
 * onFocusHideHint both call setOnFocusChangeListener, so on one field the later call replaces the
 * earlier listener.
 */
package com.renvibex.ken_util.datatype;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.renvibex.ken_util.info.Li;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds no state; each call adds a new listener to the given field, so calling a watcher method
 * twice on one field stacks two watchers.
 */
public class EditTextUtiil {
    /**
     * 银行卡号专用
     */
    public static final int SPACE_TYPE_BANK_CARD_NUM = 1;
    /**
     * 手机号专用
     */
    public static final int SPACE_TYPE_PHONE_NUMBER = 2;
    /**
     * 身份证号专用
     */
    public static final int SPACE_TYPE_ID_CARD = 3;

    /**
     * On every edit, strips all spaces, re-inserts them at the positions for spaceType, and writes
     * back only if the text changed. Any spaceType other than the three constants is grouped like
     * a bank card number.
     */
    public void addSpace(final EditText mEditText, final int spaceType) {
        mEditText.addTextChangedListener(new TextWatcher() {

            private StringBuffer buffer = new StringBuffer();
            // True while setText below runs, since setText fires afterTextChanged again on this
            // watcher; the nested call returns at once instead of reformatting recursively.
            private boolean changeInTextWatcher = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (changeInTextWatcher) {
                    return;
                }

                int oldLength = s.length();
                if (oldLength == 0) {
                    return;
                }

                buffer.setLength(0);
                String str = s.toString();
                boolean cursorAddFlag = false;
                int selectionEnd = mEditText.getSelectionEnd();

                // 先把所有空格去了
                buffer.append(str.replace(" ", ""));

                switch (spaceType) {
                    case SPACE_TYPE_BANK_CARD_NUM:
                        // The loop sees each inserted space because the buffer grows, so i % 5 ==
                        // 4 puts a space after every four digits: "12345678" becomes "1234 5678".
                        for (int i = 0; i < buffer.length(); i++) {
                            if (i % 5 == 4) {
                                buffer.insert(i, ' ');
                                // Marks a cursor sitting where a space went in before it: typing a
                                // fifth digit gives "12345" with cursor 5, the space lands at
                                // index 4, and the cursor must move to 6 to stay after the new
                                // digit.
                                if (selectionEnd == i + 1) {
                                    cursorAddFlag = true;
                                }
                            }
                        }
                        break;
                    case SPACE_TYPE_PHONE_NUMBER:
                        // Spaces at 3, 8 and 13 give 3-4-4 groups: "13812345678" becomes "138 1234
                        // 5678".
                        for (int i = 0; i < buffer.length(); i++) {
                            if (i % 5 == 3) {
                                buffer.insert(i, ' ');
                                if (selectionEnd == i + 1) {
                                    cursorAddFlag = true;
                                }
                            }
                        }
                        break;
                    case SPACE_TYPE_ID_CARD:
                        for (int i = 0; i < buffer.length(); i++) {
                            // Spaces at 3, 7, 12 and 17 give 3-3-4-4-4 groups for 18 characters:
                            // "110101199001011234" becomes "110 101 1990 0101 1234".
                            if (i == 3
                                    || i == 7
                                    || (i > 11 && (i % 5 == 2))
                                    ) {
                                buffer.insert(i, ' ');
                                if (selectionEnd == i + 1) {
                                    cursorAddFlag = true;
                                }
                            }
                        }
                        break;
                    default:
                        for (int i = 0; i < buffer.length(); i++) {
                            if (i % 5 == 4) {
                                buffer.insert(i, ' ');
                                if (selectionEnd == i + 1) {
                                    cursorAddFlag = true;
                                }
                            }
                        }
                }

                String finalStr = buffer.toString();
                // Returning when the text is already formatted also ends the nested call set off
                // by setText below.
                if (TextUtils.equals(finalStr, str)) {
                    return;
                }

                changeInTextWatcher = true;
                mEditText.setText(finalStr);
                int newLength = finalStr.length();
                // Shifts only when the text did not shrink, so deleting next to a space does not
                // push the cursor forward.
                if (newLength >= oldLength && cursorAddFlag) {
                    selectionEnd++;
                }
                if (selectionEnd > newLength) {
                    selectionEnd = newLength;
                }
                try {
                    mEditText.setSelection(selectionEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changeInTextWatcher = false;
            }
        });
    }

    /**
     * 去空格
     */
    public String removeSpace(String string) {
        return string.replace(" ", "");
    }


    /**
     * 利用字节限制最大长度
     *
     * @param editText the edit text to limit
     * @param maxLengthBytes maxim length of bytes
     */
    public void maxLengthBytesLimit(final EditText editText, final int maxLengthBytes) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = editText.getText();
                // getBytes() uses the platform default charset while getWholeText measures UTF-8;
                // on Android the default is UTF-8, so both agree there.
                int len = editable.toString().getBytes().length;
                if (len > maxLengthBytes) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = getWholeText(str, maxLengthBytes);

                    // setText fires onTextChanged again; the trimmed text fits the limit, so the
                    // nested call skips this block.
                    editText.setText(newStr);
                    editable = editText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }

                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns the longest prefix whose estimated UTF-8 size is at most byteCount, or text itself
     * when null or already within it.
     */
    private String getWholeText(String text, int byteCount) {
        try {
            if (text == null
                    || text.getBytes("utf-8").length <= byteCount)
                return text;


            // Sums each char's UTF-8 width and cuts at the first char that passes byteCount: with
            // byteCount 5, "ab中文" sums 1, 2, 5, 8, so "ab中" is returned.
            char[] tempChars = text.toCharArray();
            int sumByte = 0;
            int charIndex = 0;
            // The estimate is never below a char's real UTF-8 width, so once the true size exceeds
            // byteCount this loop breaks before its end.
            for (int i = 0, len = tempChars.length; i < len; i++) {
                char itemChar = tempChars[i];
                if (itemChar >= 0x0000 && itemChar <= 0x007F) {// 字节长度为1
                    sumByte++;
                } else if (itemChar >= 0x0080
                        && itemChar <= 0x07FF) {// 字节长度为2
                    sumByte += 2;
                } else {
                    //不考虑UTF-8字符集3字节，4字节的超码位情况
                    sumByte += 3;
                }
                // The char that overflows is excluded, and with it the high half of a surrogate
                // pair whose low half overflows. Each half counts 3 bytes, so a pair is estimated
                // at 6 bytes.
                if (sumByte > byteCount) {
                    charIndex = Character.isLowSurrogate(itemChar) ? i - 1 : i;
                    break;
                }

            }

            return String.valueOf(tempChars, 0, charIndex);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * 限制小数点位数
     * @param editText the EditText to limit
     * @param decimal the maxim decimal
     */
    public void decimalLimit(EditText editText, final int decimal) {
        // Truncates digits after the point to decimal places, turns a lone "." into "0.", and
        // collapses a leading zero not followed by "." to "0", then puts the cursor at the end.
        editText.addTextChangedListener(new TextWatcher() {
            private String oldString;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // s.replace below calls afterTextChanged again with the new string, which passes
                // every check and returns at the equality test, so the chain stops after one extra
                // pass.
                if (string.equals(oldString)) {
                    return;
                }
                oldString = string;
                String newString = string;
                // The left side counts digits after the point: with decimal 2, "3.456" has 3 and
                // is cut to "3.45".
                if (string.contains(".") && s.length() - 1 - string.indexOf(".") > decimal) {
                    newString = string.substring(0, string.indexOf(".") + decimal + 1);
                }

                // 判断第一个字符如果是点，补0
                if (string.equals(".")) {
                    newString = "0.";
                }
                // 以0开头且第二个字符不是小数点时，只保留0
                if (string.startsWith("0") && string.length() > 1 && !string.substring(1, 2).equals(".")) {
                    // Runs last, so it overrides the truncation: with decimal 2, "0123.456"
                    // becomes "0", not "0123.45".
                    newString = "0";
                }

                if (string.equals(newString)) {
                    return;
                }
                s.replace(0, s.length(), newString);
                editText.setSelection(newString.length());
            }
        });
    }

    /**
     * 限制输入的数值最大值
     */
    public TextWatcher maxNumber(final EditText editText, final double max) {
        // Formats max with two decimals and a dot separator on any device locale: max 100 shows as
        // "100.00".
        final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        TextWatcher watcher = new TextWatcher() {
            private String oldString;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if (string.equals(oldString)) {
                    return;
                }
                oldString = string;
                try {
                    double number;
                    String s1 = string.trim();
                    // Blank text and "." would make Double.valueOf throw, so they and "0." count
                    // as 0 and are never clamped.
                    if (s1.length() == 0 || s1.equals(".") || s1.equals("0.")) {
                        number = 0;
                    } else {
                        number = Double.valueOf(string);
                    }
                    // With max 100, typing "150" gives "100.00"; the nested call parses 100.0, not
                    // above max, and stops.
                    if (number > max) {
                        String value = df.format(max);
                        s.replace(0, s.length(), value);
                        editText.setSelection(value.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Li.i("数值类型转换异常1:" + s);
                }
            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * 限制输入的数值最大值
     */
    public TextWatcher maxNumberInt(final EditText editText, final int max) {

        TextWatcher watcher = new TextWatcher() {
            private String oldString;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if (string.equals(oldString)) {
                    return;
                }
                oldString = string;
                int number = DataTransferUtil.stringToInt(string);
                // A leading zero is removed by rewriting the field as the parsed number; the
                // return leaves the max check to the nested call that the replace triggers.
                if (string.length() > 1 && string.charAt(0) == '0') {
                    String value = number + "";
                    s.replace(0, s.length(), value);
                    editText.setSelection(value.length());
                    return;
                }

                if (number > max) {
                    String value = max + "";
                    s.replace(0, s.length(), value);
                    editText.setSelection(value.length());
                }
            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }


    /**
     * 限制输入的数值最小值
     */
    public void minNumber(EditText editText, final double min) {
        final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Checks only on focus loss, so partial input is never raised while typing; with min 1,
        // "0.5" becomes "1.00".
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double number;
                    String s1 = editText.getText().toString().trim();
                    // With a positive min, leaving an empty field fills it with min.
                    if (s1.length() == 0 || s1.equals(".") || s1.equals("0.")) {
                        number = 0;
                    } else {
                        try {
                            number = Double.valueOf(editText.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    if (number < min) {
                        String value = df.format(min);
                        editText.setText(value);
                        editText.setSelection(value.length());
                    }
                }
            }
        });
    }


    /**
     * 获得焦点时就隐藏Hint,失去焦点就显示Hint信息
     */
    public void onFocusHideHint(EditText editText) {
        // Moves the hint into the view's tag on focus gain and restores it on loss; the restore
        // relies on an earlier focus gain having set the tag, and overwrites any other tag.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText field = (EditText) v;
                if (!hasFocus) {
                    field.setHint(field.getTag().toString());
                } else {
                    String hint = field.getHint().toString();
                    field.setTag(hint);
                    field.setHint("");
                }
            }
        });
    }


}
