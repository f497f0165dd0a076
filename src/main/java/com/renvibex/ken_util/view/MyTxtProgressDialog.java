/*
 * Shows a centered dialog with a fixed message line and a tip line that cycles through a list of
 * strings while the dialog is showing. show starts the cycle, and hide or dismiss stop it. The
 * cycle is a Runnable posted on a Handler: each run advances an index, wraps it to 0 past the end,
 * shows that tip and reposts itself after delayTime ms. isCycling is shared by the start guard and
 * the Runnable, so a run that was already due does nothing once the cycle is stopped.
 */
package com.renvibex.ken_util.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.renvibex.ken_util.R;

public class MyTxtProgressDialog extends Dialog {

    private TextView tipsTV;
    private TextView messageTV;
    /**
     * Neither setTips nor stopping the cycle resets this index, so after a new setTips the next
     * step continues from the old index, wrapping to 0 if that runs past the new array.
     */
    private int tipsPosition = 0;

    /**
     * Delay in milliseconds before the first tip change and between later ones; setDelayTime takes
     * effect at the next post.
     */
    private long delayTime = 500;

    private String[] tipsTxt;

    /**
     * new Handler() binds to the Looper of the thread that builds the dialog, so the dialog must
     * be built on a thread with a Looper, normally the main thread.
     */
    private Handler handler;
    private boolean isCycling;

    public MyTxtProgressDialog(Context context) {
        super(context, R.style.CustomTxtProgressDialog);
        init();
    }


    public MyTxtProgressDialog(Context context, int theme) {
        super(context, theme);
        init();
    }


    /**
     * setMessage and setTips use the two views found here, so this must have run before they are
     * called, as both constructors do.
     */
    public void init(){
        setContentView(R.layout.view_my_txt_progress_dialog);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        tipsTV = findViewById(R.id.tv_my_progress_dialog_tips);
        messageTV = findViewById(R.id.tv_my_progress_dialog_message);

        handler = new Handler();
    }

    @Override
    public void show() {
        super.show();
        startRecycleTips();
    }

    @Override
    public void hide() {
        super.hide();
        stopRecycleTips();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        stopRecycleTips();
    }

    public void setMessage(String message){
        messageTV.setText(message);
    }

    /**
     * With no arguments the tip text is left as it was. Tips set while the dialog is showing do
     * not start a cycle until the next show.
     */
    public void setTips(String... tips){
        this.tipsTxt = tips;
        if(tips.length > 0){
            tipsTV.setText(tips[0]);
        }
    }

    public void setDelayTime(long delayTime){
        this.delayTime = delayTime;
    }

    /**
     * Only a list of two or more tips cycles; with one tip, or none, the first tip stays fixed.
     * The isCycling guard keeps a second show from posting a second chain of runs.
     */
    private void startRecycleTips(){
        if(isCycling){
            return;
        }
        if(tipsTxt != null && tipsTxt.length > 1){
            isCycling = true;
            handler.postDelayed(runnable, delayTime);
        }
    }

    private void stopRecycleTips(){
        // The queued tip is removed too, so a show soon after does not leave two cycles running.
        isCycling = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * With tips A, B, C the index goes 1, 2, then 3 wraps to 0, so the text reads B, C, A, B and
     * so on, one change per delayTime.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!isCycling){
                return;
            }
            tipsPosition++;
            if(tipsPosition >= tipsTxt.length){
                tipsPosition = 0;
            }
            tipsTV.setText(tipsTxt[tipsPosition]);
            handler.postDelayed(this, delayTime);
        }
    };
}
