/*
 * Runs a looping animation on six pictures for as long as the screen is shown. onCreate inflates
 * the bonus layout and looks up each ImageView. It then starts bonus_rotation on each view, with
 * that view's first listener attached. Each view has three listener fields. When a run ends, the
 * first listener reloads bonus_rotation and reattaches itself, so the rotation repeats with no
 * end. The second runs bonus_animation_3 and the third then runs bonus_animation_1, after which
 * control returns to the first listener and its loop. The lifecycle overrides call through to
 * RootActivity and log under TAG.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.R;

/**
 * The six ImageView fields are set in onCreate and are read by the listener fields each time an
 * animation ends. A listener therefore relies on its view having been assigned before any
 * animation it watches can finish.
 */
public class Bonus extends RootActivity implements View.OnClickListener {

    /**
     * Returned by TAG() and passed as the tag to each log call in this class.
     */
    private static final String TAG = "Bonus";

    /**
     * Assigned in onCreate from the bonus layout, and null before then. If the layout had no
     * matching id, findViewById would return null and the startAnimation call on it would throw.
     */
    public ImageView bonusPerfume;
    public ImageView bonusDuck;
    public ImageView bonusFlowers;
    public ImageView bonusChoc;
    public ImageView bonusBoxer;
    public ImageView bonusAfterShave;

    /**
     * Self-repeating step: when a run ends, a new bonus_rotation is loaded with this same listener
     * and started on bonusPerfume. The field is read inside the callback, not while the
     * initializer runs, so naming itself here is legal and sees the assigned value.
     */
    public Animation.AnimationListener anim1BonusPerfumeListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            // loadAnimation inflates a new Animation object on each call, so every cycle runs a
            // new instance instead of restarting the finished one.
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusPerfumeListener);
            bonusPerfume.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * First link of a longer chain for bonusPerfume: whatever animation carries this listener is
     * followed by bonus_animation_3, then bonus_animation_1, then the anim1 rotation loop.
     */
    public Animation.AnimationListener anim2BonusPerfumeListener = new Animation.AnimationListener() {
        /**
         * When the rotation is finished, start a new animation
         */
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            // anim3BonusPerfumeListener is declared further down, and naming it here is legal
            // because the field is read only when this callback runs.
            rotateAnim.setAnimationListener(anim3BonusPerfumeListener);
            bonusPerfume.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Hand-off back to the loop: after bonus_animation_3 ends, bonus_animation_1 runs once under
     * anim1. When that run ends, anim1 switches to bonus_rotation for good.
     */
    public Animation.AnimationListener anim3BonusPerfumeListener = new Animation.AnimationListener() {
        /**
         * When the rotation is finished, start a new animation
         */
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusPerfumeListener);
            bonusPerfume.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * The duck listeners repeat the perfume pattern for bonusDuck: anim1 loops bonus_rotation on
     * itself, and anim2 and anim3 chain the two other animations before handing back to anim1.
     */
    public Animation.AnimationListener anim1BonusDuckListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusDuckListener);
            bonusDuck.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim2BonusDuckListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            rotateAnim.setAnimationListener(anim3BonusDuckListener);
            bonusDuck.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Points to anim1, not anim2, so each pass through the chain runs bonus_animation_3 and
     * bonus_animation_1 only once before settling into the rotation.
     */
    public Animation.AnimationListener anim3BonusDuckListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusDuckListener);
            bonusDuck.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Same three-listener chain for bonusFlowers; only the target view differs.
     */
    public Animation.AnimationListener anim1BonusFlowersListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusFlowersListener);
            bonusFlowers.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim2BonusFlowersListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            rotateAnim.setAnimationListener(anim3BonusFlowersListener);
            bonusFlowers.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim3BonusFlowersListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusFlowersListener);
            bonusFlowers.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Same three-listener chain for bonusChoc; only the target view differs.
     */
    public Animation.AnimationListener anim1BonusChocListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusChocListener);
            bonusChoc.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim2BonusChocListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            rotateAnim.setAnimationListener(anim3BonusChocListener);
            bonusChoc.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim3BonusChocListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusChocListener);
            bonusChoc.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Same three-listener chain for bonusBoxer; only the target view differs.
     */
    public Animation.AnimationListener anim1BonusBoxerListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusBoxerListener);
            bonusBoxer.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim2BonusBoxerListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            rotateAnim.setAnimationListener(anim3BonusBoxerListener);
            bonusBoxer.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim3BonusBoxerListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusBoxerListener);
            bonusBoxer.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Same three-listener chain for bonusAfterShave, the last of the six views.
     */
    public Animation.AnimationListener anim1BonusAfterShaveListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_rotation);
            rotateAnim.setAnimationListener(anim1BonusAfterShaveListener);
            bonusAfterShave.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim2BonusAfterShaveListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_3);
            rotateAnim.setAnimationListener(anim3BonusAfterShaveListener);
            bonusAfterShave.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public Animation.AnimationListener anim3BonusAfterShaveListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(Bonus.this, R.anim.bonus_animation_1);
            rotateAnim.setAnimationListener(anim1BonusAfterShaveListener);
            bonusAfterShave.startAnimation(rotateAnim);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which search only the inflated layout and
        // would return null without it.
        setContentView(R.layout.bonus);

        bonusPerfume = (ImageView) findViewById(R.id.bonusPerfume);
        // Each view gets its own Animation instance, carrying the listener that restarts that same
        // view.
        final Animation rotateAnimbonusPerfume = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        // The listener is attached before startAnimation, so it is in place when the first run
        // ends and it starts the next cycle.
        rotateAnimbonusPerfume.setAnimationListener(anim1BonusPerfumeListener);
        bonusPerfume.startAnimation(rotateAnimbonusPerfume);

        // Each remaining view takes the same steps: look up, load bonus_rotation, attach the
        // view's anim1 listener and start. All six therefore begin in the rotation loop and not in
        // the anim2 chain.
        bonusDuck = (ImageView) findViewById(R.id.bonusDuck);
        final Animation rotateAnimbonusDuck = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        rotateAnimbonusDuck.setAnimationListener(anim1BonusDuckListener);
        bonusDuck.startAnimation(rotateAnimbonusDuck);

        bonusFlowers = (ImageView) findViewById(R.id.bonusFlowers);
        final Animation rotateAnimbonusFlowers = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        rotateAnimbonusFlowers.setAnimationListener(anim1BonusFlowersListener);
        bonusFlowers.startAnimation(rotateAnimbonusFlowers);

        bonusChoc = (ImageView) findViewById(R.id.bonusChoc);
        final Animation rotateAnimbonusChoc = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        rotateAnimbonusChoc.setAnimationListener(anim1BonusChocListener);
        bonusChoc.startAnimation(rotateAnimbonusChoc);

        bonusBoxer = (ImageView) findViewById(R.id.bonusBoxer);
        final Animation rotateAnimbonusBoxer = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        rotateAnimbonusBoxer.setAnimationListener(anim1BonusBoxerListener);
        bonusBoxer.startAnimation(rotateAnimbonusBoxer);

        bonusAfterShave = (ImageView) findViewById(R.id.bonusAfterShave);
        final Animation rotateAnimbonusAfterShave = AnimationUtils.loadAnimation(this, R.anim.bonus_rotation);
        rotateAnimbonusAfterShave.setAnimationListener(anim1BonusAfterShaveListener);
        bonusAfterShave.startAnimation(rotateAnimbonusAfterShave);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns the constant TAG, the same name this class uses in its own log calls.
     */
    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void onPause() {
        // Android requires the call to super.onPause(). The log line afterwards only records the
        // lifecycle step under TAG.
        super.onPause();
        Utils.DLog.i(TAG, "onPause called");
    }

    @Override
    protected void onResume() {
        // super.onResume() is likewise required, and the log line follows it.
        super.onResume();
        Utils.DLog.i(TAG, "onResume called");
    }

    @Override
    public void onDestroy() {
        // Logs before super.onDestroy() runs, while the activity has not yet passed its
        // destruction step to RootActivity.
        Utils.DLog.i(TAG, "onDestroy called");
        super.onDestroy();
    }

}
