/*
 * Base for account-creation step fragments: on attach it takes the host activity as both the
 * step-completed and the external-action callback, and it gives subclasses helpers to fill and
 * show an error layout and to show or hide a loading spinner overlay with an optional fade.
 * Subclasses are expected to assign the view fields (errorMessageLayout, errorMessage,
 * errorImageView, loadingSpinnerLayout) from their own layouts, and every helper null-checks them
 * and skips any that are missing. The show and dismiss spinner helpers share the overlay's alpha
 * state, so a dismiss fade affects what a later show must undo. Navigation helpers reach the host
 * by casting it to WHACActivity.
 */
package com.wh.us.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACStepCompletedListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

public class WHBaseAccountCreationFragment extends Fragment {

    /**
     * Starts as a fixed default and is replaced in onCreate by the concrete class's simple name,
     * so subclass logs carry their own name.
     */
    public String TAG = "WHBaseACFrag";

    protected WHProgressSpinnerLayout loadingSpinnerLayout;
    /**
     * Set from outside through setListItemSelectedListener and cleared in onDetach, so a detached
     * fragment stops holding the listener.
     */
    protected WHFragmentListItemSelectedListener listItemSelectedListener;

    protected RelativeLayout errorMessageLayout;
    protected TextView errorMessage;
    protected ImageView errorImageView;

    //Callbacks provided by the hosting activity, assigned in onAttach
    protected WHACStepCompletedListener stepRequirementsCompletedCallback;
    protected WHACPerformExternalActionListener performExternalActionListener;

    public void setListItemSelectedListener(WHFragmentListItemSelectedListener listener) {
        this.listItemSelectedListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts use the host activity rather than the context argument, so a host that does
        // not implement WHACStepCompletedListener and WHACPerformExternalActionListener fails here
        // with a ClassCastException.
        stepRequirementsCompletedCallback = (WHACStepCompletedListener) getActivity();
        performExternalActionListener = (WHACPerformExternalActionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the list listener is cleared; the two host callbacks assigned in onAttach keep
        // their references after detach.
        listItemSelectedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view used only when a subclass does not override onCreateView.
        TextView tv = new TextView(getActivity());
        tv.setText(R.string.hello_blank_fragment);
        return tv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass named, say, WHACEmailFragment logs under "WHACEmailFragment" from here on.
        TAG = getClass().getSimpleName();
    }


    protected int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    protected void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Holds 0 until a subclass calls setSelectedItemPosition.
     */
    private int selectedItemPosition;

    /**
     * Does nothing while detached. Otherwise the host, the sign-up's WHACActivity, goes to the splash screen.
     */
    public void displayNullReferenceReloadAppToastAndBackToSplash() {
        // The string lookup and the cast both need a host, so nothing happens while detached.
        if (getActivity() != null) {
            String errorMessage = getString(R.string.null_instance_message_body);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            ((WHACActivity) getActivity()).navigateToSplash();
        }
    }

    public void updateNavButtonStatus() {
        // The instanceof test also fails for a null activity, so this is a silent no-op when
        // detached or hosted elsewhere.
        if (getActivity() instanceof WHACActivity) {
            ((WHACActivity) getActivity()).updateNavButtonStatus();
        }
    }


    /**
     * Empty hook for subclasses to override; calling it on the base does nothing.
     */
    public void setStepIncomplete() {
    }


    protected void displayGenericErrorMessageLayout() {
        // Fragment.getString needs an attached context, so the whole method is skipped while not
        // added.
        if (!isAdded())
            return;

        if (errorImageView != null)
            errorImageView.setImageResource(R.drawable.football_player_404);

        if (errorMessage != null) {
            // The text shown is the generic title, a newline, then the generic body.
            String errorMessageString = getString(R.string.generic_error_message_title)
                    + '\n' + getString(R.string.generic_error_message_body);
            errorMessage.setText(errorMessageString);
        }
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display the error message layout, falling back to the generic message when the given one is empty
     */
    protected void displayErrorMessageLayout(String errorMessageString) {
        // This variant has no isAdded guard; its fallback text is read through the TextView's own
        // resources, which needs only the view.
        if (errorImageView != null)
            errorImageView.setImageResource(R.drawable.football_player_404);

        if (errorMessage != null) {

            // An empty message, as judged by WHUtility.isEmpty, is replaced by the same
            // title-plus-body text the generic method uses.
            if (WHUtility.isEmpty(errorMessageString))
                errorMessageString = errorMessage.getResources().getString(R.string.generic_error_message_title)
                        + '\n' + errorMessage.getResources().getString(R.string.generic_error_message_body);

            errorMessage.setText(errorMessageString);
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the loading spinner layout
     *
     * @param shouldAnimate Specific condition to animate for on certain occasions
     */
    protected void dismissLoadingSpinnerLayoutWithAnimation(boolean shouldAnimate) {
        // Acts only when the overlay exists and reports itself showing, so a repeated dismiss does
        // nothing.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            // Undoes the setClickable(true) from the show method, so the overlay stops taking
            // taps.
            loadingSpinnerLayout.setClickable(false);
            loadingSpinnerLayout.dismissProgressSpinner();

            if (shouldAnimate) {
                // Create and start Alpha Out anim
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                // With a 500 ms start offset and 500 ms duration, the overlay is fully faded about
                // one second after this call.
                anim.setDuration(500);
                anim.setStartOffset(500);
                // fillAfter keeps the overlay at alpha 0 after the fade, which the show method's
                // reset has to undo later.
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the view from layout only after the fade lets the fade stay
                        // visible.
                        loadingSpinnerLayout.setVisibility(View.GONE);
                    }
                });
                loadingSpinnerLayout.startAnimation(anim);
            } else {
                // Reset initial state if previous animations were run
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param shouldAnimate Specific condition to animate for on certain occasions
     */
    protected void showLoadingSpinnerLayoutWithAnimation(final boolean shouldAnimate) {
        // Already showing means no second fade-in is started.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            return;
        }

        if (loadingSpinnerLayout != null) {
            // Set before the host check, so with no activity the overlay still becomes clickable
            // but is never shown.
            loadingSpinnerLayout.setClickable(true);

            if (getActivity() != null) {
                // runOnUiThread runs at once on the main thread and posts otherwise, so callers
                // may use this from background threads.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingSpinnerLayout.showProgressSpinner();

                        if (shouldAnimate) {
                            // Create and start Alpha In anim
                            AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
                            // Fades from alpha 0 to 1 over 500 ms with no delay.
                            anim1.setDuration(500);
                            anim1.setStartOffset(0);
                            anim1.setFillAfter(true);
                            anim1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Visibility is set only at the end of the animation.
                                    loadingSpinnerLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            loadingSpinnerLayout.startAnimation(anim1);
                        } else {
                            // Reset initial state if previous animations were run
                            AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
                            // A 0 ms, 0-to-1 animation with fillAfter replaces the alpha 0 left by
                            // a previous dismiss fade; a plain visibility change alone would leave
                            // the overlay invisible.
                            anim1.setDuration(0);
                            anim1.setStartOffset(0);
                            anim1.setFillAfter(true);
                            anim1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Same end step as the animated path, so both branches end
                                    // VISIBLE at full alpha.
                                    loadingSpinnerLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            loadingSpinnerLayout.startAnimation(anim1);
                        }
                    }
                });
            }
        }
    }
}
