/*
 * Loads fonts from the app's assets and applies them to view trees. A lazily created single
 * instance caches two Typefaces; each is loaded on first request and stays null, to be retried on
 * the next call, if loading fails. The applyFont methods walk a hierarchy depth-first and set the
 * typeface on every TextView found; the static variant takes a font file name instead of a
 * Typeface.
 */
package com.renvibex.ken_util.datatype;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvibex.ken_util.info.Li;

/**
 * 字体获取设置中心 单例
 */
public class FontHelper {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static FontHelper fontHelper;
    private Typeface robotoLight;

    private Typeface fangZhengLanTingQianHei;
    private Context mContext;

    /**
     * Only the first caller's application context is kept, so no Activity outlives its screen.
     * Every later asset load uses it, and contexts passed afterwards are ignored.
     */
    private FontHelper(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public Typeface getFangZhengLanTingQianHei() {
        if (fangZhengLanTingQianHei == null) {
            try {
                fangZhengLanTingQianHei = Typeface.createFromAsset(mContext.getAssets(), "fangzhenglantingqianhei.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                Li.i("未找到字体");
            }
        }
        return fangZhengLanTingQianHei;
    }


    public Typeface getRobotoLight() {
        if (robotoLight == null) {
            try {
                robotoLight = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                Li.i("未找到字体");
            }
        }
        return robotoLight;
    }

    /**
     * 获取单例
     */
    public static FontHelper getInstance(Context context) {
        if (fontHelper == null) {
            fontHelper = new FontHelper(context);
        }
        return fontHelper;
    }

    /**
     * 方正兰亭纤黑字体
     *
     * @param root 根ViewGroup
     */
    public void applyFontFangZhengLanTingQianHei(View root) {
        // Leaves views untouched when the font could not be loaded.
        Typeface typeface = getFangZhengLanTingQianHei();
        if (typeface != null) {
            applyFont(root, typeface);
        }
    }


    /**
     * 设置字体
     */
    public void applyFont(View root, Typeface typeface) {
        try {
            // Containers are recursed into; among other views, only TextView and its subclasses,
            // such as Button and EditText, get the typeface.
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyFont(viewGroup.getChildAt(i), typeface);
                }
            } else if (root instanceof TextView) {
                ((TextView) root).setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("设置字体错误");
        }
    }


    /**
     * 设置字体
     */
    public static void applyFont(Context context, final View root, final String fontName) {
        // Builds the Typeface from assets on every call, each recursive one included, and outside
        // the try, so a missing asset throws to the caller instead of being logged.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        try {
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyFont(context, viewGroup.getChildAt(i), fontName);
                }
            } else if (root instanceof TextView) {
                ((TextView) root).setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("设置字体错误");
        }
    }
}
