/*
 * Lets the user view and change the stored default quick-bet amount. onCreateView binds the views,
 * fills the wager field from WHEnvironmentManager, and wires three handlers: a more-info button
 * that opens WHTutorialActivity, the wager field's Done action and the toggle button's click. The
 * last two run the same check. Blank or unparseable text counts as zero, and zero or any amount
 * below the environment's minimum bet is rejected with a toast and the field reset to the stored
 * display value. An accepted amount is written back through WHEnvironmentManager, echoed into the
 * amount label and the field, and confirmed by a fading success banner and a toast.
 */
package com.wh.us.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHWagerEditText;

/**
 * View references are found in onCreateView and stay null until it runs, which is why
 * playAlphaAnimationToNotifyValueChanged checks its layout for null.
 */
public class WHQuickBetConfigFragment extends WHBaseFragment {

    private TextView quickBetStatusTextView, quickBetDescriptionTextView, quickBetConfigAmountTextView;
    private LinearLayout quickBetEnabledConfigDetailLayout;
    private Button quickBetToggleButton;
    private WHWagerEditText quickBetWagerEditText;
    private RelativeLayout quickBetSaveSuccessLayout;
    private ImageButton moreInfoButton;

    /**
     * Receives the URIs passed to onButtonPressed; it is cleared in onDetach, so calls made after
     * detaching are dropped by the null check there.
     */
    private OnFragmentInteractionListener mListener;

    public WHQuickBetConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wh_quick_bet_config, container, false);

        quickBetStatusTextView = (TextView)v.findViewById(R.id.quickBetStatusTextView);
        quickBetEnabledConfigDetailLayout = (LinearLayout)v.findViewById(R.id.quickBetEnabledConfigDetailLayout);
        quickBetDescriptionTextView = (TextView)v.findViewById(R.id.quickBetDescriptionTextView);
        quickBetConfigAmountTextView = (TextView)v.findViewById(R.id.quickBetConfigAmountTextView);
        quickBetWagerEditText = (WHWagerEditText)v.findViewById(R.id.quickBetWagerEditText);

        // Seeds the field with the stored default amount, turned into a string with String.valueOf
        // and then formatted by WHUtility.getPrettyDollarAmount.
        double quickBetAmount = WHEnvironmentManager.shared().getDefaultQuickBetAmount(getContext());
        String quickBetAmountPretty = WHUtility.getPrettyDollarAmount(String.valueOf(quickBetAmount));
        quickBetWagerEditText.setText(quickBetAmountPretty);


        moreInfoButton = (ImageButton)v.findViewById(R.id.moreInfoButton);

        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), WHTutorialActivity.class);
                // The tutorial screen receives a boolean extra set to true, keyed by the quick_bet
                // string resource.
                i.putExtra(getActivity().getString(R.string.quick_bet), true);
                startActivity(i);

            }
        });

        quickBetWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action validates and saves; any other action falls through to
                // clearing focus and returning false, which leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String wagerAmountString = v.getText().toString();

                    // Blank or whitespace-only input becomes "0.00" so parsing succeeds and the
                    // zero check below rejects it.
                    if (wagerAmountString.trim().equalsIgnoreCase("") || wagerAmountString.isEmpty()) {
                        wagerAmountString = "0.00";
                    }

                    double minbetAmountDouble = WHEnvironmentManager.shared().getMinBetAmount();
                    double wagerAmountDouble;
                    try {
                        // Text the parser cannot read also ends up as zero, so it is rejected
                        // below rather than thrown.
                        wagerAmountDouble = Double.parseDouble(wagerAmountString);
                    } catch (NumberFormatException e) {
                        wagerAmountDouble = 0.00;
                    }

                    // Rejects anything under the minimum and also an exact zero, even when the
                    // minimum itself is zero. Example: with a minimum of 1.0, input "0.5" gives
                    // 1.0 > 0.5, so the warning toast shows and the field reverts to the stored
                    // display value.
                    if (minbetAmountDouble > wagerAmountDouble || wagerAmountDouble == 0.00) {
                        String warningMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minbetAmountDouble)) + ".";
                        Toast.makeText(getActivity(), warningMessage, Toast.LENGTH_SHORT).show();
                        quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
                        v.clearFocus();

                        // Returning true marks the Done action as consumed on the reject path; the
                        // success path below returns false instead.
                        return true;
                    }

                    // Persists first, then shows the typed text, reformatted, in both the summary
                    // label with a "$" prefix and the field. Example: input "5" is stored as 5.0
                    // and the label shows "$" followed by the formatted "5".
                    WHEnvironmentManager.shared().setDefaultQuickBetAmount(getContext(), wagerAmountDouble);
                    quickBetConfigAmountTextView.setText("$" + WHUtility.getPrettyDollarAmount(wagerAmountString));
                    quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(wagerAmountString));
                    playAlphaAnimationToNotifyValueChanged();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.quick_bet_success), Toast.LENGTH_SHORT).show();
                }
                v.clearFocus();
                return false;
            }
        });

        quickBetSaveSuccessLayout = (RelativeLayout)v.findViewById(R.id.quickBetSaveSuccessLayout);

        quickBetToggleButton = (Button)v.findViewById(R.id.quickBetToggleButton);
        quickBetToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs the same validation and save as the Done handler on whatever is in the
                // wager field. Unlike that handler, it clears focus and hides the soft keyboard
                // afterwards whether or not the amount was accepted.
                String wagerAmountString = quickBetWagerEditText.getText().toString();

                if (wagerAmountString.trim().equalsIgnoreCase("") || wagerAmountString.isEmpty()) {
                    wagerAmountString = "0.00";
                }

                double minbetAmountDouble = WHEnvironmentManager.shared().getMinBetAmount();
                double wagerAmountDouble;
                try {
                    wagerAmountDouble = Double.parseDouble(wagerAmountString);
                } catch (NumberFormatException e) {
                    wagerAmountDouble = 0.00;
                }

                if (minbetAmountDouble > wagerAmountDouble || wagerAmountDouble == 0.00) {
                    String warningMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minbetAmountDouble)) + ".";
                    Toast.makeText(getActivity(), warningMessage, Toast.LENGTH_SHORT).show();
                    quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));

                } else {

                    WHEnvironmentManager.shared().setDefaultQuickBetAmount(getContext(), wagerAmountDouble);
                    quickBetConfigAmountTextView.setText("$" + WHUtility.getPrettyDollarAmount(wagerAmountString));
                    quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(wagerAmountString));

                    playAlphaAnimationToNotifyValueChanged();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.quick_bet_success), Toast.LENGTH_SHORT).show();

                }
                quickBetWagerEditText.clearFocus();
                WHUtility.hideKeyboard(getContext(), quickBetWagerEditText);

            }
        });

        return v;
    }

    private void toggleViews() {

        if (isQuickBetEnabled()) {

            quickBetStatusTextView.setText(getActivity().getText(R.string.quick_bet_enabled));
            quickBetDescriptionTextView.setText(getActivity().getString(R.string.quick_bet_config_text_prefix));
            quickBetEnabledConfigDetailLayout.setVisibility(View.VISIBLE);

            String quickBetAmount = WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext());
            quickBetWagerEditText.setText(quickBetAmount);

            quickBetSaveSuccessLayout.setAlpha(0.0f);

            quickBetToggleButton.setText(getActivity().getString(R.string.disable_quick_bet));
            quickBetToggleButton.setBackgroundColor(getResources().getColor(R.color.textColorSecondary));

        } else {

            quickBetStatusTextView.setText(getActivity().getText(R.string.quick_bet));
            quickBetDescriptionTextView.setText(getActivity().getString(R.string.quick_bet_config_text_expedited_bet_placement));
            quickBetEnabledConfigDetailLayout.setVisibility(View.GONE);

            quickBetSaveSuccessLayout.setVisibility(View.INVISIBLE);

            quickBetToggleButton.setText(getActivity().getString(R.string.enable_quick_bet));
            quickBetToggleButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        }

    }

    /**
     * Makes the success banner fully opaque and visible, then fades it from alpha 1 to 0 over 1500
     * ms. Alpha and visibility are reset first because either may have been left hidden.
     * setFillAfter(true) keeps the final transparent frame, so the banner stays invisible until
     * the next save.
     */
    public void playAlphaAnimationToNotifyValueChanged() {

        if (quickBetSaveSuccessLayout != null) {

            quickBetSaveSuccessLayout.setAlpha(1.0f);

            quickBetSaveSuccessLayout.setVisibility(View.VISIBLE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
            alphaAnimation.setDuration(1500);
            alphaAnimation.setStartOffset(0);
            alphaAnimation.setFillAfter(true);

            quickBetSaveSuccessLayout.startAnimation(alphaAnimation);
        }
    }

    /**
     * Forwards the URI only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
