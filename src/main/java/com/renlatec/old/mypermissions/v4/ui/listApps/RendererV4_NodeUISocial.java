/*
 * Renders a rating card in the list as three stacked layers. A first yes/no question fades out and
 * shows either a rate-at-store prompt or a feedback prompt. Each answer logs an analytics view,
 * records that the rate card was seen, animates the answer layer away, and then calls the optional
 * dismiss listener. The card shows no data from the item, so all wiring is done once in
 * extractViews and render does nothing.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.ui.anim.HideViewAnim;

public class RendererV4_NodeUISocial extends GenericRecylerAdapter.ItemRenderer<DB_App> {

    private View mQuestion;
    private View mRateQuestion;
    private View mFeedbackQuestion;

    public RendererV4_NodeUISocial() {
        super(R.layout.v4_renderer__app_node_social);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * The card's content is fixed and was set in extractViews, so the bound item is ignored.
     */
    @Override
    protected void render(DB_App item) {

    }

    @Override
    public void extractViews(View rootView) {
        mQuestion = rootView.findViewById(R.id.question);
        mQuestion.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateQuestion();
            }
        });

        mQuestion.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackQuestion();
            }
        });

        mRateQuestion = rootView.findViewById(R.id.answer_yes);
        // Both answer layers start out GONE. Only showLayer makes one visible.
        mRateQuestion.setVisibility(View.GONE);
        ((TextView) mRateQuestion.findViewById(R.id.question_text)).setText(R.string.V4_RateQuestion);
        ((ImageView) mRateQuestion.findViewById(R.id.question_icon)).setImageResource(R.drawable.rate_stars);
        mRateQuestion.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the store, logging the view and dismissing all start at once. The store
                // opens 500 ms later, after rateUs's delay.
                rateUs();
                sendView("/v4/PM/Rate/Enjoying/RateAtStore");
                dismiss(mRateQuestion);
            }
        });

        mRateQuestion.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendView("/v4/PM/Rate/Enjoying/Dismiss");
                dismiss(mRateQuestion);
            }
        });


        mFeedbackQuestion = rootView.findViewById(R.id.answer_no);
        // Hidden until the user answers no to the first question.
        mFeedbackQuestion.setVisibility(View.GONE);
        ((TextView) mFeedbackQuestion.findViewById(R.id.question_text)).setText(R.string.V4_FeedbackQuestion);
        mFeedbackQuestion.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
                sendView("/v4/PM/Rate/NotEnjoying/Feedback");
                dismiss(mFeedbackQuestion);
            }
        });
        mFeedbackQuestion.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendView("/v4/PM/Rate/NotEnjoying/Dismiss");
                dismiss(mFeedbackQuestion);
            }
        });
    }

    /**
     * The layer becomes GONE only when the 300 ms fade ends, so it stops taking up space and
     * touches after it is invisible.
     */
    private void hideQuestionLayer() {

        mQuestion.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mQuestion.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void showLayer(View layer) {
        layer.setVisibility(View.VISIBLE);
        // Alpha is set to 0 before the layer animates in, so it does not flash at full opacity
        // before the 300 ms fade-in starts.
        layer.setAlpha(0f);
        layer.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    private void showRateQuestion() {
        sendView("/v4/PM/Rate/Enjoying");
        hideQuestionLayer();
        showLayer(mRateQuestion);
    }

    private void showFeedbackQuestion() {
        sendView("/v4/PM/Rate/NotEnjoying");
        hideQuestionLayer();
        showLayer(mFeedbackQuestion);
    }

    /**
     * The store launch is posted 500 ms later on the UI handler, so the tap and the dismiss
     * animation start first.
     */
    private void rateUs() {
        getUI_Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getManager(UtilsManager.class).openApplicationInPlayStore(getApplication(), getApplication().getPackageName());
            }
        }, 500);
    }

    /**
     * The feedback action runs 500 ms later on the UI handler, like the store launch.
     */
    private void feedback() {
        getUI_Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getManager(V4_RuntimeManager.class).sendFeedback();
            }
        }, 500);
    }

    /**
     * Marks the rate card as seen before the animation, so the flag is set even if the animation
     * never finishes. The listener is called only after the hide animation ends.
     */
    private void dismiss(View answerView) {
        getManager(V4_PreferencesManager.class).seenRateCard.set(true);
        HideViewAnim viewAnimation = new HideViewAnim(answerView);
        viewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDissmised();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        answerView.startAnimation(viewAnimation);
    }

    /**
     * Told when an answer layer has finished animating away, so the host can act on the dismissed
     * card.
     */
    public interface OnDismissListener {

        public void onDissmised();
    }

    /**
     * When null, dismissal still sets the preference and plays the animation, but no one is
     * notified.
     */
    private OnDismissListener mOnDismissListener;
}
