/*
 * Runs a photo capture screen: on creation it builds a camera wrapper suited to the device's API
 * level, shows an optional direction hint from the launching intent, and wires the capture, retake
 * and use buttons. The wrapper reports back through the WHCameraListener callbacks:
 * pictureAvailable switches the screen from live preview to review, and errorConnectingToCamera
 * shows an error and closes. Accepting a picture passes the bitmap through the shared
 * WHCameraManager rather than through the result intent. Any return to the foreground after a
 * pause sends the user to the splash screen with its logout flag set and closes this screen.
 */
package com.wh.us.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHCameraListener;
import com.wh.us.misc.WHBaseCamera;
import com.wh.us.misc.WHCamera;
import com.wh.us.misc.WHCamera2;
import com.wh.us.model.manager.WHCameraManager;
import com.wh.us.utils.WHConstant;

public class WHCameraActivity extends AppCompatActivity implements WHCameraListener {
    /**
     * Either a WHCamera2 or a WHCamera, chosen in setupNewCameraInstance; every lifecycle method
     * and button handler delegates to it.
     */
    private WHBaseCamera camera;
    private String TAG = "WHCameraActivity";
    private Button captureButton;
    private Button useButton;
    private Button retakeButton;
    private ProgressBar spinner;
    private String cameraDirectionText;
    /**
     * Set in onPause and read in onResume, so the first onResume after onCreate sees false, while
     * any later one triggers navigateToSplash.
     */
    private boolean shouldNavigateToSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("direction_text") ) {
            cameraDirectionText = intent.getStringExtra("direction_text");
        }

        setContentView(R.layout.activity_wh_camera);
        // Has to run after setContentView, because the overlay view handed to the camera is looked
        // up in the inflated layout.
        setupNewCameraInstance();
        camera.cameraListener = this;



        spinner = findViewById(R.id.progressSpinner);
        if (spinner != null){
            spinner.setVisibility(View.GONE);
        }

        captureButton = findViewById(R.id.button_capture);

        if (captureButton != null) {
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The capture button stays hidden and the spinner visible until
                    // pictureAvailable runs setupImageDisplay, which hides the spinner and reveals
                    // use and retake.
                    camera.takePicture();
                    captureButton.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }

            });
        }

        retakeButton = findViewById(R.id.re_take_picture_button);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any picture left in the shared manager before going back to the live
                // preview.
                WHCameraManager.shared().setLastPictureTaken(null);
                setupRetakeImage();
            }
        });

        useButton = findViewById(R.id.use_picture_button);
        if (useButton != null) {
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinner.setVisibility(View.VISIBLE);
                    setDataAndFinishActivity();
                }
            });
        }

        TextView directionTextView = findViewById(R.id.camera_direction_text);
        if (cameraDirectionText != null && directionTextView != null) {
            directionTextView.setText(cameraDirectionText);
        }
    }

    private void setupNewCameraInstance() {
        Intent intent = getIntent();
        // If the extra is absent, the camera falls back to WH_CAMERA_FACING_BACK.
        int cameraDirection = intent.getIntExtra("com.wh.us.activities.camera", WHConstant.WH_CAMERA_FACING_BACK);

        View overlayView;

        // API 22 and above get the WHCamera2 wrapper with its own overlay, and older devices get
        // WHCamera with the other overlay, so only one overlay is made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            camera = new WHCamera2(getApplicationContext(), cameraDirection);
            overlayView = findViewById(R.id.camera_2_overlay);
        } else {
            camera = new WHCamera(getApplicationContext(), cameraDirection);
            overlayView = findViewById(R.id.camera_overlay);
        }

        if (overlayView != null){
            overlayView.setVisibility(View.VISIBLE);
            // If the layout lacks the chosen overlay, the camera is given no preview view.
            camera.setCameraPreview(overlayView);
        }
    }

    private void setDataAndFinishActivity() {
        // The result intent carries no data: the bitmap is published through
        // WHCameraManager.shared(), and RESULT_OK only signals that it was stored.
        Bitmap bitmap = camera.getTakenImage();

        WHCameraManager.shared().setLastPictureTaken(bitmap);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wrapper follows the activity lifecycle, resuming on every onResume and pausing on
        // every onPause.
        camera.onResume();

        if (shouldNavigateToSplash) {
            navigateToSplash();
            shouldNavigateToSplash = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.onPause();

        shouldNavigateToSplash = true;
    }

    //WHCameraListener delegate methods

    public void pictureAvailable(){
        // runOnUiThread makes the view changes happen on the main thread, whichever thread the
        // camera wrapper calls from.
        WHCameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView camera2ImageView = findViewById(R.id.camera_2_taken_image_display);
                // The separate still-image view is filled only when the wrapper is a WHCamera2.
                if (camera2ImageView != null && camera instanceof WHCamera2){
                    camera2ImageView.setImageBitmap(camera.getTakenImage());
                    camera2ImageView.setVisibility(View.VISIBLE);
                }
                setupImageDisplay();
            }
        });
    }

    public void errorConnectingToCamera(){
        showCameraErrorAndFinishActivity();
    }

    private void showCameraErrorAndFinishActivity(){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.camera_error);
        dlgAlert.setTitle(R.string.camera_error_title);
        dlgAlert.setNeutralButton(getResources().getString(R.string.ok),
                (dialog, which) -> finish());
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    private void setupRetakeImage(){
        // Reverses setupImageDisplay: the still view is hidden and, of the three buttons, only
        // capture stays visible.
        camera.setupRetakeImage();
        ImageView camera2ImageView = findViewById(R.id.camera_2_taken_image_display);
        if (camera2ImageView != null && camera instanceof WHCamera2) {
            camera2ImageView.setVisibility(View.GONE);
        }

        useButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
    }

    private void setupImageDisplay() {
        camera.hideCameraPreview();
        useButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
    }

    public void navigateToSplash(){
        Intent appIntent = new Intent(this, WHSplashActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the current task, so the splash activity starts
        // as its only activity.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(appIntent);
        WHSplashActivity.logoutFlag = true;
        finish();
    }
}
