/*
 * Runs the ID step of account creation, where the user photographs the front of an ID through a
 * camera activity and scans the back through a separate scan activity, both launched by the host
 * activity. Progress lives in the shared WHACManager state: the back counts as done once an ID
 * number string is stored, and the front once a base64 front image string is stored. onResume
 * rebuilds both areas from that state, reports step 2 complete when both parts are done, and shows
 * the reset button when either part is done. Reset deletes the stored ID data and marks step 2
 * incomplete again.
 */
package com.wh.us.activities.signup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACScanIDInfoAdapter;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACPermissionListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;

public class WHACIdFragment extends WHBaseAccountCreationFragment {

    private String TAG = "WHACIdFragment";
    private WHACPerformExternalActionListener loadExternalActivityListener;
    private WHACPermissionListener permissionListener;
    boolean isBlinkId = true;

    ImageView idFront;
    ImageView idBack;
    LinearLayout idFrontLayout;
    LinearLayout idBackLayout;
    ImageButton resetButton;
    RecyclerView recyclerView;
    WHACScanIDInfoAdapter scanIDInfoAdapter;
    TextView captureFrontText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException when the fragment attaches.
        this.loadExternalActivityListener = (WHACPerformExternalActionListener)getActivity();
        this.permissionListener = (WHACPermissionListener)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored ID number means the back was scanned, so the info list is rebuilt from that
        // data and made visible.
        if (WHACManager.shareManager(this.getContext()).getIDNumberString() != null) {
            scanIDInfoAdapter.buildIdInfoList();
            recyclerView.setVisibility(View.VISIBLE);
        }
        setupIdFrontLayout();
        setupIdBackScanLayout();

        // Step 2 is reported only when both parts are done, and reset marks the same step index
        // incomplete.
        if (isBackScanComplete() && isFrontImageCaptureComplete()) {
            stepRequirementsCompletedCallback.onStepRequirementsCompletedForStep(2);
        }

        if (isFrontImageCaptureComplete() || isBackScanComplete()) {
            resetButton.setVisibility(View.VISIBLE);
        }
        updateNavButtonStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_wh_ac_scan_id, container, false);

        resetButton = view.findViewById(R.id.reset_button);
        // The layouts are rebuilt from manager state after the data is deleted, so the front area
        // falls back to its placeholder and capture click, and the back area gets its scan click
        // again.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHACManager.shareManager(getContext()).deleteIDData(); // delete the stored ID data
                WHACManager.shareManager(getContext()).setStepIncomplete(2); // changed the step 2 back to incomplete
                setupIdFrontLayout(); // reset
                recyclerView.setVisibility(View.GONE); // scanned Id info not visible
                scanIDInfoAdapter.clearIdInfoList(); // clear the scanned ID info list
                setupIdBackScanLayout(); // reset the back scan layout
                resetButton.setVisibility(View.GONE); // no need to reset now
                updateNavButtonStatus(); // refresh the navigation button state
            }
        });

        // Shows reset right away when ID data is already stored; onResume checks this again each
        // time.
        if (isBackScanComplete() || isFrontImageCaptureComplete()) {
            resetButton.setVisibility(View.VISIBLE);
        }

        captureFrontText = view.findViewById(R.id.capture_id_front_text);

        // The adapter for a RecyclerView to display scanned ID info
        scanIDInfoAdapter = new WHACScanIDInfoAdapter(getContext());
        // The adapter and recycler view must exist before setupIdBackScanLayout runs, and
        // captureFrontText must exist before setupIdFrontLayout runs, because both read these
        // fields.
        recyclerView = view.findViewById(R.id.scanIDUserInfoRecyclerView);

        // Setup Id back scan layout
        idBack = view.findViewById(R.id.idBack);
        idBackLayout = view.findViewById(R.id.idBackLayout);
        setupIdBackScanLayout();

        // Setup Id Front layout for the first time
        idFront = view.findViewById(R.id.idFront);
        idFrontLayout = view.findViewById(R.id.idFrontLayout);
        setupIdFrontLayout();

        return view;
    }

    /**
     * The front area shows the stored bitmap once a front image exists. Without one, it shows a
     * placeholder whose click first asks for camera permission and then, once permission is
     * granted, opens the camera.
     */
    private void setupIdFrontLayout() {
        Bitmap frontImage = WHACManager.shareManager(getContext()).getIDFrontImage();

        if (frontImage != null) {
            idFront.setImageBitmap(frontImage);
            idFront.setBackgroundResource(R.drawable.white_rounded_area_with_transp);
            // Removing the click listener stops a second capture until reset clears the image.
            idFrontLayout.setOnClickListener(null);
            captureFrontText.setVisibility(View.INVISIBLE);
        } else {
            captureFrontText.setVisibility(View.VISIBLE);
            idFront.setImageResource(R.drawable.ic_id_front);
            idFrontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadExternalActivityListener != null) {
                        if (!WHPermissionHelper.isGrantCameraPermission(getContext())) {
                            permissionListener.requestCameraPermissions(WHPermissionHelper.WH_PERMISSION_CAMERA_ID);
                        } else {
                            loadExternalActivityListener.startCameraActivity(WHConstant.WH_CAMERA_FACING_BACK,
                                    1,
                                    getString(R.string.ac_id_picture_directions));
                        }
                    }
                }
            });
            // A resource id of 0 clears the rounded background set for a captured image.
            idFront.setBackgroundResource(0);
        }
    }

    /**
     * Once the scan is complete, the adapter and a vertical layout manager are attached to show
     * the scanned fields. Otherwise a tap on the back area launches the scan activity.
     */
    private void setupIdBackScanLayout() {
        if (isBackScanComplete()) {
            recyclerView.setAdapter(scanIDInfoAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            idBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadExternalActivityListener != null) {
                        loadExternalActivityListener.startIDScanActivity();
                    }
                }
            });
        }
    }

    /**
     * The back scan counts as done only when a non-null ID number string is stored.
     */
    private boolean isBackScanComplete() {
        return WHACManager.shareManager(getContext()).getIDNumberString() != null;
    }

    /**
     * Front completion is judged by the stored base64 string, while setupIdFrontLayout reads the
     * bitmap instead.
     */
    private boolean isFrontImageCaptureComplete() {
        return WHACManager.shareManager(getContext()).getIDFrontImageB64String() != null;
    }
}
