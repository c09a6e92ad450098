/*
 * Shows the account-creation landing page, with a list of steps and check marks plus an optional
 * promo code field. The step rows come from a string array resource: the first three are always
 * shown, and later ones only when tethered registrations are enabled. Each row's check state is
 * read from WHACManager, and a tap on any row moves a WHACActivity host to the next page. The list
 * is rebuilt in onCreate and again in onResume, so changes made on other steps show when the user
 * returns.
 */
package com.wh.us.activities.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACStepsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHACStepItem;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHACLandingPageFragment extends WHBaseAccountCreationFragment  {
    private String TAG = "WHACLandingPageFragment";
    /**
     * The adapter holds this same list instance, so loadAccountCreationStepsData clears and
     * refills it in place, and notifyDataSetChanged then shows the new rows.
     */
    private List<WHACStepItem> data = new ArrayList<>();
    WHACStepsAdapter stepsAdapter;
    private EditText promoCodeEditText;
    private Button promoCodeButton;
    /**
     * This flag is only ever set to true, either by the promo button or by a stored non-empty
     * promo code.
     */
    private boolean isPromoCodeEditTextDisplayed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling the list here means the adapter built in onCreateView has rows the first time it
        // is shown.
        loadAccountCreationStepsData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up completion changes made while other steps were open.
        loadAccountCreationStepsData();
        stepsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_wh_ac_landing_page, container, false);

        TextView ageRequirementsText = v.findViewById(R.id.ageRequirements);
        if (getResources().getBoolean(R.bool.isDC)) {
            ageRequirementsText.setText(getString(R.string.account_sign_up_description_18));
        }

        RecyclerView recyclerViewA = v.findViewById(R.id.accountCreationSteps);
        stepsAdapter = new WHACStepsAdapter(getContext(), data);
        recyclerViewA.setAdapter(stepsAdapter);
        recyclerViewA.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerViewA.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerViewA, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped position is ignored, so every row leads to the same next page.
                if (getActivity() instanceof WHACActivity) {
                    ((WHACActivity) getActivity()).navigateToNextPage();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        setupPromoCodeViews(v);
        return v;
    }

    private void setupPromoCodeViews(View rootView) {
        promoCodeButton = rootView.findViewById(R.id.promoCodeButton);

        // When promo codes are off, the method returns before promoCodeEditText is looked up, so
        // the field stays null. setPromoCodeEditTextVisibility checks the same flag first and
        // never touches it.
        if (!WHEnvironmentManager.shared().isAccountCreationPromoCodeDisplayed()) {
            promoCodeButton.setVisibility(View.INVISIBLE);
            return;
        }

        promoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPromoCodeEditTextDisplayed = true;
                setPromoCodeEditTextVisibility();
            }
        });

        promoCodeEditText = rootView.findViewById(R.id.promoCodeEditText);
        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only text typed while the field has focus is saved, so restoring the saved code
                // with setText is not written back unless the field holds focus.
                if (getActivity().getCurrentFocus() == promoCodeEditText){
                    WHACManager.shareManager(getContext()).setPromoCode(promoCodeEditText.getText().toString());
                }
            }
        });

        String savedPromoCode = WHACManager.shareManager(getContext()).getPromoCode();
        if (!WHUtility.isEmpty(savedPromoCode)) {
            promoCodeEditText.setText(savedPromoCode);
        }
        setPromoCodeEditTextVisibility();
    }

    /**
     * For a five-entry array with tethered registrations off, only indices 0, 1 and 2 are added.
     * With them on, all five are added.
     */
    private void loadAccountCreationStepsData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        String[] accountCreationSteps = getResources().getStringArray(R.array.account_creation_step_list);
        for (int i = 0; i < accountCreationSteps.length; i++) {
            String stepString = accountCreationSteps[i];
            // Each row's icon is a complete or incomplete check mark, chosen by shouldCheckItem
            // for that index.
            int accountCreationCheckmarkIcon = shouldCheckItem(i) ? R.drawable.ic_complete_checkmark :
                    R.drawable.ic_incomplete_checkmark;
            WHACStepItem item = new WHACStepItem(stepString, accountCreationCheckmarkIcon);
            if (i < 3) {
                data.add(item);
            } else if (WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
                data.add(item);
            }
        }
    }

    private void setPromoCodeEditTextVisibility() {
        if (!WHEnvironmentManager.shared().isAccountCreationPromoCodeDisplayed()) {
            return;
        }

        // A stored non-empty code forces the field to show even if the button was never pressed.
        if (!WHUtility.isEmpty(WHACManager.shareManager(getContext()).getPromoCode())) {
            isPromoCodeEditTextDisplayed = true;
        }

        if (isPromoCodeEditTextDisplayed) {
            promoCodeEditText.setVisibility(View.VISIBLE);
        } else {
            promoCodeEditText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Index 0 needs full contact info. Index 1 needs full ID info or the manual-ID flag. Index 2
     * needs valid info, and only when tethered registrations are on. Every other index stays
     * unchecked.
     */
    private boolean shouldCheckItem(int stepNumber) {
        boolean shouldCheckItem = false;
        if (stepNumber == 0) {
            shouldCheckItem = WHACManager.shareManager(getContext()).containsFullContactInfo();
        } else if (stepNumber == 1) {
            if (WHACManager.shareManager(getActivity()).containsFullIDInfo() ||
                    WHACManager.shareManager(getActivity()).getIsManualId()) {
                shouldCheckItem = true;
            }
        } else if (stepNumber == 2 && WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
            shouldCheckItem = WHACManager.shareManager(getActivity()).isInfoValid();
        }
        return shouldCheckItem;
    }
}
