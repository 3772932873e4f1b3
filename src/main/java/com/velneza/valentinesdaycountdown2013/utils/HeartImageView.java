/*
 * Button whose background is a frame animation of a heart. Each state method swaps the drawable
 * resource and re-reads it into mHeartAnim, so later calls control the animation now shown.
 */
package com.velneza.valentinesdaycountdown2013.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.velneza.valentinesdaycountdown2013.R;

public class HeartImageView extends Button {

    private boolean opened = false;
    private AnimationDrawable mHeartAnim;

    public HeartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.heart_gold_anim);
        mHeartAnim = (AnimationDrawable) getBackground();
    }

    /**
     * Stops the animation, then makes it visible with restart, so it runs again from its first
     * frame.
     */
    public void startAnim() {
        mHeartAnim.stop();
        mHeartAnim.setVisible(true, true);
    }

    public void setTodayHeart() {
        setBackgroundResource(R.drawable.heart_gold_big_anim);
        mHeartAnim = (AnimationDrawable) getBackground();
        mHeartAnim.start();
    }

    /**
     * Passing false only records the flag; the background stays as it was.
     */
    public void setOpened(boolean value) {
        opened = value;
        if (opened) {
            setBackgroundResource(R.drawable.heart_pink_anim);
            mHeartAnim = (AnimationDrawable) getBackground();
        }
    }

    public void setStaticBigHeart() {
        setBackgroundResource(R.drawable.heart_gold_big_anim);
        mHeartAnim = (AnimationDrawable) getBackground();
        mHeartAnim.start();
    }
}
