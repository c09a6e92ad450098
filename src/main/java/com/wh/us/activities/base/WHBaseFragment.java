/*
 * General base fragment used across screens: it keeps the attach context, and on each resume it
 * checks whether the app must restart from the splash screen, marking isInitStage otherwise. It
 * gives subclasses helpers to show a no-sports or error message in an error layout, a loading
 * spinner overlay with an optional fade, and simple alert and progress dialogs. Subclasses assign
 * the view fields; helpers null-check them. Navigation and dialog-manager helpers cast the host to
 * WHBaseActivity, so they assume that host type.
 */
package com.wh.us.activities.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

public class WHBaseFragment extends Fragment {

    //Log tag, replaced by the subclass name in onCreate
    public String TAG = "WHBaseFragment";

    /**
     * Holds the context passed to onAttach; onDetach does not clear it.
     */
    protected Context mContext;

    protected WHProgressSpinnerLayout loadingSpinnerLayout;
    protected WHFragmentListItemSelectedListener listItemSelectedListener;

    protected RelativeLayout errorMessageLayout;
    protected TextView errorMessage;
    protected ImageView errorImageView;

    /**
     * Holds 0 until a subclass calls setSelectedItemPosition.
     */
    private int selectedItemPosition;

    /**
     * Set true on a resume that does not redirect to splash; nothing in this class sets it back to
     * false.
     */
    protected boolean isInitStage;

    //Process Status Update Dialog
    protected ProgressDialog processStatusUpdateDialog;

    public void setListItemSelectedListener(WHFragmentListItemSelectedListener listener) {
        this.listItemSelectedListener = listener;
    }


    protected int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    protected void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Needs a host for both the string lookup and the navigation, so it does nothing while
     * detached.
     */
    public void displayNullReferenceReloadAppToastAndBackToSplash() {
        if (getActivity() != null) {
            String errorMessage = getString(R.string.null_instance_message_body);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            WHBaseActivity whBaseActivity = (WHBaseActivity) getActivity();
            whBaseActivity.navigateToSplash();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Any exception here, including a ClassCastException from a host that is not a
        // WHBaseActivity, is printed and swallowed, and isInitStage then stays unchanged.
        try {
            //Go back to the splash screen if the app state needs to be reloaded
            if ( getActivity() != null) {
                // On a redirect the method returns before isInitStage is set, so subclasses can
                // tell the resume was cut short.
                if (WHUtility.shouldNavigateToSplash(getActivity())) {
                    WHBaseActivity whBaseActivity = (WHBaseActivity) getActivity();
                    whBaseActivity.navigateToSplash();
                    return;
                }
            }
            isInitStage = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(getActivity());
        // The field keeps the context argument, not the activity handed to super.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listItemSelectedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setText(R.string.hello_blank_fragment);
        return tv;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass named, say, WHSportsFragment logs under "WHSportsFragment" after this.
        TAG = getClass().getSimpleName();
    }

    /**
     * Returns false only when there is no host; any attached fragment gets true.
     */
    protected boolean isQuickBetEnabled() {
        if (getActivity() == null)
            return false;

        return true;
    }

    protected void displayNoSportsLayout()
    {
        // Any showing shared progress dialog is dismissed first, so it does not cover the message;
        // the manager is looked up again for each call.
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing())
        {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        }

        // The layout is made visible before its image and text are filled in.
        if(errorMessageLayout!=null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }

        if (errorImageView != null) {
            errorImageView.setImageResource(R.drawable.no_sports_icon);
        }

        if (errorMessage != null) {
            String errorMessageString = getString(R.string.no_sport_competitions);
            errorMessage.setText(errorMessageString);
        }
    }

    protected void hideNoSportsLayout() {
        // Visibility is changed only when the layout is not already GONE.
        if(errorMessageLayout!=null && errorMessageLayout.getVisibility() != View.GONE)
            errorMessageLayout.setVisibility(View.GONE);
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
        if(errorMessageLayout!=null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display the error message layout, falling back to the generic message when the given one is empty
     */
    protected void displayErrorMessageLayout(String errorMessageString) {
        // Unlike the account-creation variant, this one returns early when not added, since its
        // fallback uses Fragment.getString.
        if (!isAdded())
            return;

        if (errorImageView != null)
            errorImageView.setImageResource(R.drawable.football_player_404);

        if (errorMessage != null) {

            // An empty message, as judged by WHUtility.isEmpty, is replaced by the generic title
            // and body joined by a newline.
            if (WHUtility.isEmpty(errorMessageString))
                errorMessageString = getString(R.string.generic_error_message_title)
                                        + '\n' + getString(R.string.generic_error_message_body);

            errorMessage.setText(errorMessageString);
        }
        if(errorMessageLayout!=null) {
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
            loadingSpinnerLayout.setClickable(false);
            loadingSpinnerLayout.dismissProgressSpinner();

            if (shouldAnimate) {
                // Create and start Alpha Out anim
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                // After a 500 ms start offset and 500 ms fade, the overlay is fully transparent
                // about one second after the call; fillAfter holds it at alpha 0.
                anim.setStartOffset(500);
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
                        // The view is removed from layout only after the fade has finished.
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
     *
     * @param shouldAnimate Specific condition to animate for on certain occasions
     */
    protected void showLoadingSpinnerLayoutWithAnimation(final boolean shouldAnimate) {
        // Already showing means no second fade-in is started.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            return;
        }

        if (loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setClickable(true);
            // Clickable is already set, so with no host the overlay becomes clickable but is never
            // shown.
            if (getActivity() == null)
                return;

            // runOnUiThread runs at once on the main thread and posts otherwise, so callers may
            // use this from background threads.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingSpinnerLayout.showProgressSpinner();

                    if (shouldAnimate) {
                        // Create and start Alpha In anim
                        AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
                        // Fades from alpha 0 to 1 over 500 ms, then marks the overlay VISIBLE.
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
                                loadingSpinnerLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        loadingSpinnerLayout.startAnimation(anim1);
                    } else {
                        // Reset initial state if previous animations were run
                        AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
                        // A 0 ms, 0-to-1 animation with fillAfter replaces the alpha 0 left by an
                        // earlier dismiss fade; setting visibility alone would leave the overlay
                        // invisible.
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
                                loadingSpinnerLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        loadingSpinnerLayout.startAnimation(anim1);
                    }
                }
            });
        }
    }

    /********************************************************************************
     *  Inner Dialog Methods
     * ******************************************************************************/

    public AlertDialog.Builder getDialogBuilder(String title, String message, boolean cancelable) {
        // Built against the host activity; callers get title, message and cancelable set and add
        // their own buttons before create.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(cancelable);

        return builder;
    }

    public void displayPopupMessages(String title, String message) {
        // Cancelable is true, so back also closes the popup.
        AlertDialog.Builder builder = getDialogBuilder(title, message, true);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK button only closes the dialog; no other action is taken.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void initProcessStatusUpdateDialog(String message){
        // Each call replaces the field with a new dialog, and it is not shown here; the caller
        // must call show.
        processStatusUpdateDialog = new ProgressDialog(getActivity());

        // With a null message the dialog is left with no message set.
        if(message!=null)
            processStatusUpdateDialog.setMessage(message);
        // Neither back nor an outside touch closes it, so code must dismiss it once the process
        // ends.
        processStatusUpdateDialog.setCancelable(false);
        processStatusUpdateDialog.setCanceledOnTouchOutside(false);
    }

    protected boolean isFragmentReadyForViewUpdates() {
        // The readiness check is delegated to WHUtility with the host cast to WHBaseActivity.
        return WHUtility.isFragmentReadyToHandleViewUpdates((WHBaseActivity) this.getActivity(), this);
    }
}
