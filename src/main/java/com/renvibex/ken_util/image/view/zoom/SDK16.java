/*
 * Posts a Runnable to run on the view's next animation frame.
 */
package com.renvibex.ken_util.image.view.zoom;

import android.view.View;

public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
