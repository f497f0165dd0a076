/*
 * Turns text into one token per code point. A lazily created singleton owns an ICU transliterator,
 * and get walks the input by code point, skipping whitespace. Han characters are transliterated;
 * every other character is copied as it is.
 */
package com.renvibex.ken_util.datatype;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音：one token per character, a Han character as its upper-case pinyin ("张" gives
 * "ZHANG"), anything else as itself; whitespace gives no token.
 */
public class HanziToPinyin {

    private static HanziToPinyin instance;
    /**
     * The chain runs in order: Han to Latin pinyin, then accents stripped to ASCII, then
     * upper-casing.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-Ascii; Any-Upper");

    private HanziToPinyin() {
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // Null input gives an empty list rather than an exception.
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); ) {
            int codePoint = input.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            // Advances by one or two chars, so a surrogate pair stays one token and is never
            // split.
            i += character.length();
            if (Character.isWhitespace(codePoint)) {
                continue;
            }
            Token token = new Token();
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                // trim drops any leading or trailing whitespace from the transliterated syllable.
                token.target = transliterator.transliterate(character).trim();
            } else {
                token.target = character;
            }
            tokens.add(token);
        }
        return tokens;
    }

    public static class Token {
        public String target;
    }
}
