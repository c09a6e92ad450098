/*
 * Runs the login screen. It wires the account and password fields, keeps the login button enabled
 * only while both fields hold acceptable input, and on submit sends the credentials through a
 * chain of network helpers: an optional IP-hop check, account validation, account fetch plus
 * settings, self-limits, and post-login messages. Each helper reports back through
 * dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError, which compare the reported tag
 * with whichever helper field is set to pick the next step. The fields twoFactorCode,
 * enteredPassword and didUserUserBiometric carry state between the submit, the two-factor retry
 * and the error handler. A fingerprint path creates AES keys in the Android key store and, on
 * success, fills in the stored password and submits it.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.wh.us.action.WHForgottenPin;
import com.wh.us.action.WHGetAccount;
import com.wh.us.action.WHGetLogos;
import com.wh.us.action.WHGetSelfLimits;
import com.wh.us.action.WHGetSettings;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.action.WHValidateAccount;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.biometric.BiometricCallback;
import com.wh.us.biometric.BiometricManager;
import com.wh.us.interfaces.WHBiometricCallback;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.misc.FingerprintHelper;
import com.wh.us.model.WHUserMessages;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHFeaturedHeaderManager;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHFingerPrintUIHelper;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.utils.messaging.WHMessagingClient;
import com.wh.us.views.WHMessageInfoDialog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Implements the helpers' callback, text-watcher, spinner, message-dialog, location and biometric
 * interfaces itself, so each helper is built with this activity and reports straight back to it.
 * The activity's own afterTextChanged serves both the account and the password field.
 */
public class WHLoginActivity extends WHLoginBaseActivity 
implements AdapterView.OnItemSelectedListener, BiometricCallback, WHBiometricCallback, WHMessageInfoDialog.WHMessageInfoDoneProcessInterface, TextWatcher, WHLocationUpdatedListener,
FingerprintHelper.FingerprintHelperListener {

	private final String VIEW_NAME = "Log In";

	/**
	 * The account field. Its text is read at submit time. It has two watchers: the activity, which
	 * updates the login button, and an anonymous one that shows or hides the fingerprint button.
	 */
	private EditText userText ;
	private TextInputEditText passwordText;
	/**
	 * Holds the code from the two-factor dialog. An empty string means no code is pending. Each
	 * new WHValidateAccount gets it, dataRefreshWithError clears it at the end of every error, and
	 * that method calls equals on it, so it must never be null once a request can fail.
	 */
	private String twoFactorCode;

	private Button loginButton;
	private Button tryAgainButton;
	private Button dontHaveAccountButton;
	private ImageButton fingerPrintButton;

	private Button infoButton;

	private TextInputLayout accountNameWrapper;
	private TextInputLayout passwordWrapper;
	private TextView responsibleGamblingTextView;
	/**
	 * Holds the custom dialog shown most recently. Each of the dialog builders below replaces it,
	 * so it refers only to the latest one.
	 */
	private AlertDialog alertMessage;
	private AlertDialog.Builder changeEnviromentDialog;
	private AlertDialog twoFactorAlert;
	/**
	 * These three views are inflated once in onCreate and shared by every dialog built from them.
	 * A view can belong to only one parent, so each builder detaches the view from its old dialog
	 * before showing it again.
	 */
	private View twoFactorDialogView;
	private View dialogView;
	private View dialogMessageView;
	/**
	 * The watcher on the shared code field in dialogMessageView. It is kept so the next two-factor
	 * or forgot-password dialog can remove it first; otherwise watchers would pile up on that one
	 * EditText and keep changing the shared submit/reset button.
	 */
	private TextWatcher tfaCodeWatcher;

	/**
	 * Set to true only in onAuthenticationSuccessful. On a validation error, dataRefreshWithError
	 * reads it to choose the password-changed message and to clear the stored password, then
	 * resets it to false.
	 */
	private boolean didUserUserBiometric;

	/**
	 * Package-private so that FingerprintButtonClickListener, in the same file, can store the
	 * prompt it builds here.
	 */
	BiometricManager mBiometricManager;
	private WHLocationTracker locationTracker;

	private static final String DIALOG_FRAGMENT_TAG = "FINGERPRING_DIALOG";


	/** Alias for our key in the Android Key Store */
	static final String DEFAULT_KEY_NAME = "DEFAUlT_KEY";
	/** Alias for our key in the Android Key Store */
	private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";

	/**
	 * The bytes of this constant are what tryEncrypt passes to the cipher after a fingerprint
	 * match. The ciphertext is discarded.
	 */
	private static final String SECRET_KEY = "SECRET_KEY";

	/**
	 * Variables for the Fingerprint API Calls
	 */
	private KeyStore mKeyStore;
	/**
	 * Set by setupKeys and then used by createKey. mKeyStore follows the same order, so createKey
	 * must not run before setupKeys.
	 */
	private KeyGenerator mKeyGenerator;
	private WHFingerPrintUIHelper mFingerPrintHelper;
	private SharedPreferences mSharedPreferences;

	/**
	 * Each request helper below is created anew for each request. dataRefreshDidFinish,
	 * dataRefreshWithError and dataRefreshStart treat a helper as the source of a callback only
	 * when its field is non-null and the reported tag matches its TAG. Helpers from earlier
	 * requests stay set, so the order of the else-if chains decides which one wins.
	 */
	private WHUserMessages userMessages;
	private WHForgottenPin forgottenPin;
	/**
	 * Replaced by each call to processAccountValidation. The response handler and the error-text
	 * lookup both read this latest instance.
	 */
	private WHValidateAccount validateAccount;
	private WHGetAccount getAccount;
	private WHGetSelfLimits getSelfLimits;
	private WHGetSettings getSettings;
	private WHGCLocator velveTecLocator;

	private WHIPHopsTracker ipHopsTracker;

	/**
	 * Set only when post-login messages must be shown first. doneProcessingServerMessages then
	 * continues to the IRS notice and navigation. onResume clears it so a returning screen does
	 * not navigate on its own.
	 */
	private boolean shouldNavigateToSportAfterMessagesProcessed;
	/**
	 * Read from the launching intent's "auto_login" extra. When true, doneProcessingServerMessages
	 * submits the prefilled credentials instead of waiting for a tap.
	 */
	private boolean shouldAutoLogin;
	/**
	 * Stays false until displayServerMessages has run. While false, the account-field watcher
	 * keeps the fingerprint button hidden.
	 */
	private Boolean didMessagesLoad;
	/**
	 * Copy of the password at submit time. processUserMessagesResponse saves it to storage only
	 * after a successful login, and only for the primary account.
	 */
	private String enteredPassword;

	/**
	 * Builds the screen, the shared dialog views and the progress dialog. It then prefills
	 * credentials for auto-login, shows server messages, and starts the location tracker, the
	 * messaging-token fetch and the logo fetch.
	 */
	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);

		// Must be set before SetupLayout. Setting the remembered account text there fires the
		// watcher that unboxes this Boolean, and a null would fail once the earlier conditions
		// pass.
		didMessagesLoad = false;
		setContentView(R.layout.activity_wh_login);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent so that the dialogs below can attach and detach these views
		// freely.
		this.twoFactorDialogView = inflater.inflate(R.layout.dialog_two_factor, null);
		this.dialogView = inflater.inflate(R.layout.dialog_environments, null);
		this.dialogMessageView = inflater.inflate(R.layout.dialog_custom, null);
		this.changeEnviromentDialog = new AlertDialog.Builder(getApplicationContext());
		changeEnviromentDialog.setView(dialogView);

		// The order matters. SetupLayout finds the fields and buttons that
		// setupForAutoLoginIfNeeded writes into and that displayServerMessages shows or hides, and
		// the progress dialog exists before any request can start.
		SetupLayout();
		initProcessStatusUpdateDialog();
		setupForAutoLoginIfNeeded();
		displayServerMessages();

		// Initialised after the setup calls. dataRefreshWithError calls equals on this field, so
		// it must be a non-null string before any request can fail.
		twoFactorCode = "";
		didUserUserBiometric = false;


		// Kept as a field and registered for updates. Its callbacks below only log.
		locationTracker = new WHLocationTracker(this);
		locationTracker.setLocationUpdatedListener(this);

		// The messaging token is fetched only for logging: failure logs a warning and success logs
		// a fixed line. Any exception thrown while starting the request is printed, so the login
		// screen still opens.
		try {
			//Get Firebase messaging token
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								Log.w(TAG, "getInstanceId failed", task.getException());
								return;
							}

							Log.d(TAG, "Instance ID token received");
						}
					});
		} catch (Exception e){
			e.printStackTrace();
		}
		// The logo fetch reports through the same callbacks. dataRefreshWithError leaves the login
		// fields alone when an error carries WHGetLogos.TAG.
		WHGetLogos wHGetLogos = new WHGetLogos(this, this);
		wHGetLogos.getLogoFile();
	}

	@Override
	public void onPostCreate(Bundle b) {
		super.onPostCreate(b);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs each time the screen returns to the foreground. It clears the pending-navigation flag
	 * and the splash flag, stops the inactivity timer, and deletes any stored header image.
	 */
	@Override
	public void onResume() {
		super.onResume();
		shouldNavigateToSportAfterMessagesProcessed = false;
		alreadyToSplash = false;
		// The inactivity timer is stopped here because this is the login screen. onUserInteraction
		// still records touch times.
		WHInactivityTimeCheckManager.shareManager(null).stopTimerTask();
		//need to delete the stored IRS image file
		WHFeaturedHeaderManager.shareManager(getApplicationContext(), null).deleteImageIfExists();

	}

	/**
	 * Stores the time of each touch in the inactivity manager, which uses it for its idle checks.
	 */
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		WHInactivityTimeCheckManager.shareManager(null).setActivityLastTouchTime(System.currentTimeMillis());
	}

	/**
	 * Runs only when the feature manager allows RAWA. The tracker reports under its own TAG, and
	 * dataRefreshDidFinish then either starts the asynchronous validation or shows the IP-hops
	 * failure message.
	 */
	private void trackIPAddress() {
		if(WHFeatureManager.shared().isRAWAAllowed()) {
			ipHopsTracker = new WHIPHopsTracker(this,  this);
			ipHopsTracker.validIpHops();
		}
	}

	/**
	 * Finds and configures every view on the login screen: error banner, input fields and their
	 * watchers, login and link buttons, responsible-gambling text, and fingerprint key setup.
	 * Setting the remembered account here already fires the text watchers.
	 */
	private void SetupLayout(){

		// Runs first so that the environment dialog's spinner is filled and its selection listener
		// is registered before the login button can open that dialog.
		setupVersionDialogView();

		// ===== SETUP ACTION BUTTON ON THE ERROR MESSAGE LAYOUT ============
		this.tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		// Try Again only hides the error banner. It does not clear the fields or re-enable the
		// login button.
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(errorMessageLayout!=null){
					errorMessageLayout.setVisibility(View.GONE);
				}
			}
		});
		// This first listener calls showBiometricView. When fingerprint hardware with enrolled
		// prints is found below, setupKeys replaces it with a FingerprintButtonClickListener.
		fingerPrintButton = (ImageButton) findViewById(R.id.fingerPrintButton);
		fingerPrintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBiometricView();
			}
		});

		errorMessages = (TextView)findViewById(R.id.errorMessages);
		errorMessageLayout = (RelativeLayout)findViewById(R.id.errorMessageLayout);
		errorMessageLayout.setVisibility(View.GONE);

		userText= (EditText)findViewById(R.id.loginAccountName);       
		passwordText =  findViewById(R.id.loginPassword);


		// The activity itself watches both fields, so every edit reruns shouldEnableLoginButton.
		userText.addTextChangedListener(this);
		passwordText.addTextChangedListener(this);


		// Shows the fingerprint button only when all of these hold: the typed text is non-empty
		// and equals the stored primary account; fingerprint login is enabled in storage; the
		// environment's biometric flag is "y"; and messages have loaded. For example, with primary
		// account "12345", typing "1234" hides the button and typing the final "5" shows it if the
		// other conditions hold.
		userText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String enteredText = s.toString();
				WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
				Boolean isPrimary =  storageManager.isPrimaryAccountNumber(enteredText) && !enteredText.equals("");
				if(isPrimary && storageManager.getIsFingerprintEnabled() && WHEnvironmentManager.shared().getUseBiometric().equalsIgnoreCase("y") && didMessagesLoad){
					fingerPrintButton.setVisibility(View.VISIBLE);
				} else {
					fingerPrintButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});


		// Numeric password environments get a numeric, masked keyboard instead of the layout's
		// default input type.
		if(WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
			passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}

		// Caps the password length at the environment maximum. If that maximum were 8, a ninth
		// character would be dropped as it is typed.
		passwordText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});
		userText.requestFocus();
		passwordText.clearFocus();

		// Prefills the last account used and moves focus to the password. This setText runs before
		// loginButton is assigned, which is why shouldEnableLoginButton checks loginButton for
		// null.
		String lastUserName = WHDataStorageManager.shareManager(this).getAccountId();
		if(lastUserName != null && !lastUserName.isEmpty()){
			userText.setText(lastUserName);
			passwordText.requestFocus();
		}

		accountNameWrapper = (TextInputLayout) findViewById(R.id.accountNameWrapper);
		passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);

		accountNameWrapper.setHint(getString(R.string.hints_login_username));
		passwordWrapper.setHint(getString(R.string.hints_login_password));

		// ====== SETUP LOGIN BUTTON =========
		this.loginButton = (Button)findViewById(R.id.loginButton);
		// The button starts disabled with the disabled colours. Only the text watchers, the error
		// paths and resetLoginViews enable it again.
		loginButton.setEnabled(false);
		loginButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
		loginButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));

		this.loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				// When a sign-up is in progress and registrations are allowed, login first asks
				// whether to keep or reset the sign-up data. Both choices then continue to
				// startProcessingLoginData.
				boolean isApplicationStarted = WHACManager.shareManager(getApplicationContext()).isApplicationStarted();

				if(isApplicationStarted && WHFeatureManager.shared().isRegistrationsAllowed()) {
					displayApplicationStartedAlertDialog();
				} else {
					startProcessingLoginData();
				}
			}
		});

		// The long press that opens the environment and version dialog is wired only for these two
		// package names. Other builds have no long-press action.
		if(getApplicationContext().getPackageName().equalsIgnoreCase("com.computerizedbookmakingsystems.whocert") ||
				getApplicationContext().getPackageName().equalsIgnoreCase("com.awi.preprod.cz.whrp")){
			loginButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showVersionDialogView();
					return true;
				}
			});
		}

		TextView forgotPasswordView = (TextView)findViewById(R.id.forgotPasswordTextView);
		TextView forgotAccountView = (TextView)findViewById(R.id.forgotAccountNameTextView);
		forgotAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showForgotAccountDialog();
			}
		});
		// The forgot-password link is shown and wired only when the forgot-PIN feature is on;
		// otherwise it is removed from the layout.
		if(WHFeatureManager.shared().isForgotPinAllowed()){
			forgotPasswordView.setVisibility(View.VISIBLE);
			forgotPasswordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					askForForgotPassword();
				}
			});

		}else{
			forgotPasswordView.setVisibility(View.GONE);
		}

		dontHaveAccountButton = findViewById(R.id.dont_have_account);
		// Registration can be turned off, which hides the sign-up entry point.
		if(WHFeatureManager.shared().isRegistrationsAllowed()) {
			setupDontHaveAccountButton();
		} else {
			hideDontHaveAccountButton();
		}

		// Clears out stale account-creation data before setupDontHaveAccountButton... has already
		// chosen its label, so that label reflects the data as it was before cleanup.
		WHACManager.shareManager(getApplicationContext()).deleteAccountCreationDataIfStale();

		responsibleGamblingTextView = (TextView) findViewById(R.id.responsibleGamblingText);
		String responsibleGamblingMessage = WHEnvironmentManager.shared().getResponsibleGamblingMessage();
		String intoxicationDisclaimer = WHEnvironmentManager.shared().getShowIntoxicationDisclaimer();
		String responsibleGamblingMessageToShow = responsibleGamblingMessage;
		// When the intoxication flag is "Y", that disclaimer goes in front of the
		// responsible-gambling text with a blank line between them. Disclaimer "D" and message "M"
		// give "D\n\nM".
		if(intoxicationDisclaimer.equalsIgnoreCase("Y")){
			responsibleGamblingMessageToShow = WHEnvironmentManager.shared().getIntoxicationDisclaimerText() +
					"\n\n" +  responsibleGamblingMessage;
		}
		responsibleGamblingTextView.setText(responsibleGamblingMessageToShow);
		setupHowItWorksButton();

		// Keys are created only on API 23 or later, with fingerprint hardware present and at least
		// one fingerprint enrolled. On other devices the fingerprint button keeps its first
		// listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			FingerprintManager fpManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
			if (fpManager != null && fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints()) {
				setupKeys(fingerPrintButton);
			}
		}

		// If location permission is missing, a settings prompt with no cancel option is shown
		// straight away.
		if (!WHPermissionHelper.isGrantPermissionLocation(this)) {
			WHPermissionHelper.showRequestPermissionInAppSettingDialogNoCancel(this,
					R.string.permission_location_deny);
		}

	}

	private void showForgotAccountDialog(){
		showForgotAccountNumberDialog();
	}

	private void showTwoFactorDialog(String error){

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

		final EditText txtCode = twoFactorDialogView.findViewById(R.id.editCode);
		final TextView txtIncorrect = twoFactorDialogView.findViewById(R.id.txtIncorrect);

		txtIncorrect.setText(error);
		txtCode.setText("");


		if(twoFactorDialogView.getParent() != null) {
			((ViewGroup) twoFactorDialogView.getParent()).removeView(twoFactorDialogView);
		}

		builder1.setView(twoFactorDialogView);
		builder1.setTitle(getString(R.string.settings_two_factor_auth));
		builder1.setPositiveButton(
				"Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						twoFactorCode = txtCode.getText().toString();
						startProcessingLoginData();
					}
				});

		builder1.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						resetPasswordEditTextView();
					}
				});

		this.twoFactorAlert = builder1.create();

		txtCode.addTextChangedListener(new TextWatcher() {

			private void handleText() {
				Button btnOk = twoFactorAlert.getButton(AlertDialog.BUTTON_POSITIVE);

				if(txtCode.getText().length() == 6){
					btnOk.setEnabled(true);
				} else {
					btnOk.setEnabled(false);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override
			public void afterTextChanged(Editable arg0) {
				handleText();
			}

		});
		twoFactorAlert.show();

		twoFactorAlert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}
	private void setupForAutoLoginIfNeeded(){
		Intent intent = getIntent();
		String username;
		String password;

		// The password comes from the intent extra and the account from storage. The login itself
		// starts later, in doneProcessingServerMessages, once shouldAutoLogin is true.
		shouldAutoLogin = intent.getBooleanExtra("auto_login", false);

		if (shouldAutoLogin){
			password = intent.getStringExtra("password");
			WHDataStorageManager storageManager = WHDataStorageManager.shareManager(this);
			username = storageManager.getAccountId();
			userText.setText(username);
			passwordText.setText(password);
		}
	}

	private void hideDontHaveAccountButton(){
		dontHaveAccountButton.setVisibility(View.GONE);
	}

	/**
	 * Reads both fields and stops at the first empty one, showing an error on its wrapper.
	 * Otherwise it clears the errors, disables the button, stores the account number, and starts
	 * either the IP-hop check or validation. The submit analytics event is sent on every call,
	 * including rejected ones.
	 */
	private void startProcessingLoginData() {
		WHUtility.hideKeyboard(this, getWindow().getDecorView());
		String username = userText.getText().toString();
		String password = passwordText.getText().toString();
		// Saved before any checks. After a successful login it is the value that
		// processUserMessagesResponse can save as the stored password.
		this.enteredPassword = password;


		boolean isUsernameEmpty = WHUtility.isEmpty(username);
		boolean isPasswordEmpty = WHUtility.isEmpty(password);


		// When both fields are empty, only the account error shows, because the password check
		// sits in the else branch.
		if(isUsernameEmpty){
			Log.e(TAG,"Valid Check: Error: Username empty, cannot 'Submit'.");
			accountNameWrapper.setError("You must enter your account number.");

		}else if(isPasswordEmpty){
			Log.e(TAG,"Valid Check: Error: Password empty, cannot 'Submit'.");
			passwordWrapper.setError("You must enter your password.");
		}else{
			accountNameWrapper.setErrorEnabled(false);
			passwordWrapper.setErrorEnabled(false);
			// Disabling here stops a second tap from starting a parallel request. The error paths
			// in dataRefreshWithError and resetLoginViews enable it again.
			loginButton.setEnabled(false);
			//DOES NOT ACTUALLY VALIDATE the account but does save the account number for later.
			WHUserInfo whUserInfo = WHUserInfo.shared();
			whUserInfo.setAccountNumber(username);

			boolean raWAAllowed =  WHFeatureManager.shared().isRAWAAllowed();

			// With RAWA on, validation waits for the IP-hop result and then uses the asynchronous
			// overload with the current field values. Without RAWA, validation starts at once with
			// only the password.
			if(raWAAllowed) {
				trackIPAddress();
			} else {
				processAccountValidation(password);
			}
		}
		// Sent after the checks, whatever their outcome.
		WHAnalyticsManager.shareManager(this).createAndUploadLoginSubmitEvent();

	}


	private void setupHowItWorksButton() {
		this.infoButton = (Button)findViewById (R.id.infoButton);

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WHAnalyticsManager.shareManager(WHLoginActivity.this).createAndUploadHowItWorksEvent();
				launchHowItWorksLinkWebModal();
			}
		});

		// The How It Works button stays only when the environment provides a URL for it.
		if (WHUtility.isEmpty(WHEnvironmentManager.shared().getHowItWorksUrl())){
			infoButton.setVisibility(View.GONE);
		}
	}

	private void setupDontHaveAccountButton(){

		dontHaveAccountButton.setVisibility(View.VISIBLE);

		// Label precedence: an approval token gives the check-my-signup label, otherwise a started
		// application gives the finish label, and otherwise the label from the layout stays.
		if (WHACManager.shareManager(getApplicationContext()).getApprovalToken() != null) {
			dontHaveAccountButton.setText(R.string.check_my_signup);
		} else if(WHACManager.shareManager(getApplicationContext()).isApplicationStarted()){
			dontHaveAccountButton.setText(getString(R.string.finish_my_signup));
		}

		dontHaveAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WHAnalyticsManager.shareManager(WHLoginActivity.this).createAndUploadAccountCreationLinkEvent();
				navigateToAccountCreationActivity();
			}
		});
	}

	private void displayApplicationStartedAlertDialog(){
		showIncompleteRegDialogView(getString(R.string.title_incomplete_account_signup), getString(R.string.delete_account_signup_message));
	}

	/**
	 * Finishing the login screen means Back from account creation does not return here.
	 */
	private void navigateToAccountCreationActivity() {
		Intent intent = new Intent(this, WHACActivity.class);
		startActivity(intent);
		finish();
	}

	private void askForForgotPassword() {
		popupForgotPinDialog();
	}

	private void popupForgotPinDialog() {
		String lastUserName = WHDataStorageManager.shareManager(getApplicationContext()).getAccountId();
		showForgotPasswordDialog(lastUserName);
	}

	/**
	 * An empty account name returns silently, with no request and no message. Otherwise the
	 * helper's start, finish and error callbacks drive the progress dialog and the result dialog.
	 */
	private void postToForgetPinEndPoint(String username){
		Log.i(TAG, "postToForgetPinEndPoint: " + username);
		if (WHUtility.isEmpty(username)) return;
		this.forgottenPin = new WHForgottenPin(this, this);
		forgottenPin.postToForgotPin(username);
	}

	private void resetPasswordEditTextView() {
		if (this.passwordText != null) {
			passwordText.setText("");
			passwordText.requestFocus();
		}
	}

	private void setupAndDisplayCustomErrorMessageContent(String customErrorMessage){

		if (this.errorMessages != null ) {
			this.errorMessages.setText (customErrorMessage);
		}
		if (this.errorMessageLayout != null) {
			this.errorMessageLayout.setVisibility (View.VISIBLE);
		}
	}

	public void autoLogin(){
		startProcessingLoginData();
	}

	/**
	 * Both overloads create a fresh WHValidateAccount, so callbacks route to the current attempt,
	 * and pass in the pending two-factor code, where an empty string means none. This overload
	 * passes only the password.
	 */
	private void processAccountValidation(String enteredPassword){
		validateAccount = new WHValidateAccount(this,  this);
		validateAccount.setTowFactorCode(this.twoFactorCode);
		validateAccount.processAccountValidation(enteredPassword);
	}

	/**
	 * Used after a successful IP-hop check, with the account and password taken from the fields at
	 * that moment.
	 */
	private void processAccountValidation(String userName , String enteredPassword){
		validateAccount = new WHValidateAccount(this,  this);
		validateAccount.setTowFactorCode(this.twoFactorCode);
		validateAccount.processAccountValidationAsync(userName, enteredPassword);
	}


	/**
	 * Marks wagering as allowed and the session as newly logged in before fetching the account.
	 * When the fetch finishes, dataRefreshDidFinish starts the post-login messages and the
	 * self-limits.
	 */
	private void  processSwitchAccount(){

		WHEnvironmentManager.shared().setIsWagerAllowed(true);
		WHEnvironmentManager.shared().setIsWagerAllowedFromHeartbeat(true);
		WHEnvironmentManager.shared().setJustLoggedIn(true);
		getAccount = new WHGetAccount(this , this, false);
		getAccount.processAccounting();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);

	}



	/**
	 * Called when validation finishes. A valid result starts the account fetch, both
	 * login-complete analytics events and the settings fetch. An invalid result closes the
	 * progress dialog, shows the generic error banner, clears the password and logs an error
	 * event.
	 */
	private void processValidateAccountResponseData() {
		if (validateAccount == null){
			return;
		}

		if(validateAccount.isValid()){
			processSwitchAccount();
			WHAnalyticsManager.shareManager(this).createAndUploadLoginCompleteEvent(WHUserInfo.shared().getAccountNumber());
			WHAnalyticsManager.shareManager(this).createUserLoginCompletedEvent(WHUserInfo.shared().getAccountNumber());

			getSettings = new WHGetSettings(this, this);
			getSettings.loadData();
		}else{
			if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
				processStatusUpdateDialog.dismiss();
			}

			String errorMessage = getString(R.string.error_login_generic);
			this.errorMessageLayout.setVisibility(View.VISIBLE);
			setupAndDisplayCustomErrorMessageContent(errorMessage);
			resetLoginViews();
			WHAnalyticsManager.shareManager(this).createAndUploadLoginErrorEvent(errorMessage);
		}
	}

	/**
	 * Each setText on the password field also runs afterTextChanged. The final enabled state
	 * therefore comes from shouldEnableLoginButton as well as from the setEnabled call here.
	 */
	private void resetLoginViews(){
		resetPasswordEditTextView();
		loginButton.setEnabled(true);
		passwordText.setText("");
	}

	private void displayErrorPasswordChangedMessage(){

		String dialogTitle = "Log In";

		String errorDialogMessage = getString(R.string.error_login_pwchanged);


		showMessageDialogView(dialogTitle, errorDialogMessage);

	}

	private void displayErrorPasswordMessage(){

		String genericError = getString(R.string.error_login_generic);

		// The server's error description wins when validation left a non-empty one. Otherwise the
		// generic login error is shown.
		if (this.validateAccount == null || WHUtility.isEmpty(this.validateAccount.getErrorDescription())) {
			genericError = getString(R.string.error_login_generic);
		}
		else{
			genericError = this.validateAccount.getErrorDescription();
		}

		String dialogTitle = "Log In";

		String errorDialogMessage = genericError;


		showMessageDialogView(dialogTitle, errorDialogMessage);

	}

	private void processGetAccountResponseData (){


		processUserMessages();

	}

	/**
	 * Fetches the post-login messages. Their completion reaches processUserMessagesResponse
	 * through dataRefreshDidFinish.
	 */
	private void processUserMessages(){
		userMessages = new WHUserMessages(this, this);
		userMessages.getPostLoginMessages();

	}

	/**
	 * Shows the server's response message in the shared dialog. Its OK button resets the login
	 * fields.
	 */
	private void processForgottenPinResponse(){
		if (this.forgottenPin == null) {
			return;
		}

		String pinResponseTitle = "Log In";
		String pinResponseMessage = forgottenPin.getResponseMessage();

		showMessageDialogView(pinResponseTitle, pinResponseMessage);
	}

	/**
	 * Clears the re-login flag before opening the main screen, then finishes this screen so it is
	 * not left on the back stack.
	 */
	private void navigateToMainSportActivity() {
		WHInactivityTimeCheckManager.shareManager(null).setNeedToReLogIn(false);
		Intent intent = new Intent(WHLoginActivity.this,  WHMainActivity.class);
		startActivity(intent);
		finish();
	}

	private void navigateToTutorialActivity(){
		Intent intent = new Intent(WHLoginActivity.this,  WHTutorialActivity.class);
		startActivity(intent);
		finish();
	}

	private void navigateToTutorialOrMainSportActivity(){
		// Read before the caches are reset, so the choice depends only on whether the tutorial has
		// been seen.
		boolean tutorialShown = WHDataStorageManager.shareManager(this).isTutorialShown();

		// reset the pre-locate cache key
		WHEnvironmentManager.shared().setPreLocateCacheKeyUrl("");

		// clear any previous bet slip selections
		WHBetSlipManager.shareManager().clearBetSlipSelections();

		// The messaging client starts only after a successful login, just before leaving this
		// screen.
		WHMessagingClient.shareManager(getApplicationContext()).initMessagingClient();

		// A first login goes to the tutorial. Later logins go straight to the main screen.
		if(!tutorialShown){
			navigateToTutorialActivity();
		} else {
			navigateToMainSportActivity();
		}
	}

	private void processVelveTecLocation() {

		// The geolocation check through WHGCLocator, labelled "LOGIN", starts only when no
		// location permission request is needed.
		boolean isShouldGet = shouldRequestLocationPermission();

		if (!isShouldGet) {
			velveTecLocator = new WHGCLocator(this, this);
			velveTecLocator.doGeoLocate("LOGIN");
		}
	}

	/**
	 * Called once the message dialog has worked through its list. Pending post-login navigation
	 * takes priority over auto-login, so an auto-login launch that reaches messages does not
	 * submit again.
	 */
	@Override
	public void doneProcessingServerMessages() {

		if(shouldNavigateToSportAfterMessagesProcessed){
			popupIRSMessageIfAnyAndNavigateToNextActivity();
		} else if(shouldAutoLogin){
			autoLogin();
		}
	}

	@Override
	public void failedUpdateUserResponse() {

		// Closes the progress dialog, then shows the post-login messages again from a copy of the
		// helper's list, with callbacks on so that processing can finish.
		if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()){
			processStatusUpdateDialog.dismiss();
		}
		if(userMessages!=null){
			List<WHMessageInfo> tmpList = new ArrayList<WHMessageInfo>();
			tmpList.addAll(userMessages.getPostLoginMessageInfo());
			WHMessageInfoDialog messageDialog = new WHMessageInfoDialog(this, this);
			messageDialog.setNeedCallBack(true);
			messageDialog.startProcessingServerMessages(tmpList);
		}
	}

	/**
	 * Warns about pending IRS tickets, then navigates. With one ticket the text is singular, for
	 * example "Your account has 1 pending IRS ticket."; with three it reads "3 pending IRS
	 * tickets.". Either way the customer-service text follows after a blank line. With zero
	 * tickets it navigates at once.
	 */
	private void popupIRSMessageIfAnyAndNavigateToNextActivity(){

		int irsTicketCount = WHUserInfo.shared().getNumberIRSTickets();
		if(irsTicketCount > 0){
			String pleaseContactCustomerServiceMessage = getString(R.string.please_contact_customer_service_message);
			String irsTicektMessage = "Your account has " + irsTicketCount + " pending IRS tickets.";
			if(irsTicketCount == 1){
				irsTicektMessage = "Your account has " + irsTicketCount + " pending IRS ticket.";
			}

			String message = irsTicektMessage +"\n\n" + pleaseContactCustomerServiceMessage;

			AlertDialog.Builder dialog = getDialogBuilder(null, message, false);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					navigateToTutorialOrMainSportActivity();
				}
			});
			dialog.create().show();
		} else {
			navigateToTutorialOrMainSportActivity();
		}
		// This runs in the same call whether or not the IRS dialog is still open, so location
		// checks begin before or while navigation happens. The isDC resource decides between the
		// geolocation locator and the tracker's verifyLocation.
		if (!shouldRequestLocationPermission()){
			WHLocationTracker loc = new WHLocationTracker(this);

			if(getResources().getBoolean(R.bool.isDC)) {
				processVelveTecLocation();
			} else {
				loc.verifyLocation();
			}

		}
	}

	/**
	 * The main success router. Validation leads to the account fetch and settings. The account
	 * fetch leads to messages and self-limits. Messages lead to navigation. The rest handle the
	 * forgotten PIN, IP hops and settings. Only the first branch whose helper is set and whose TAG
	 * matches runs.
	 */
	@Override
	public void dataRefreshDidFinish(final String tag) {
		Log.i(TAG, "dataRefreshDidFinish: " +  tag);

		if(validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag)){

			processValidateAccountResponseData();
		}
		else if(getSelfLimits != null & WHGetSelfLimits.TAG.equalsIgnoreCase(tag)){
			// Stores the daily time limit reported by the self-limits fetch as the limit that
			// applies at login.
			WHEnvironmentManager.shared().setTimeLimitAtLogin(getSelfLimits.getDailyTimeLimit());
		}
		else if(getAccount != null && getAccount.TAG.equalsIgnoreCase(tag)){
			// Messages and self-limits are requested together. Their completions arrive separately
			// through this same method.
			processGetAccountResponseData();
			getSelfLimits = new WHGetSelfLimits(this, this);
			getSelfLimits.loadData();

		}
		else if(userMessages!=null && WHUserMessages.TAG.equalsIgnoreCase(tag)){
			// The progress dialog closes before the messages are handled, because the next step
			// may be a message dialog or navigation.
			if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
				processStatusUpdateDialog.dismiss();
			}
			processUserMessagesResponse();
		}
		else if(forgottenPin != null && forgottenPin.TAG.equalsIgnoreCase(tag)){
			if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
				processStatusUpdateDialog.dismiss();
			}
			processForgottenPinResponse();
		}
		else if(ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)){
			// A valid IP-hop result continues into validation with whatever the fields hold now.
			// An invalid one closes the progress dialog, resets the fields and shows the IP-hops
			// failure text in the banner.
			if(ipHopsTracker.isValid()){
				processAccountValidation(userText.getText().toString(), passwordText.getText().toString());
			} else {
				if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
					processStatusUpdateDialog.dismiss();
				}
				enableLoginButton();
				resetLoginViews();
				setupAndDisplayCustomErrorMessageContent(getString(R.string.ip_hops_failed_message));
			}
		} else if(getSettings != null && getSettings.TAG.equalsIgnoreCase(tag)) {
			// Saves the account's login-notification and multi-factor settings in the environment
			// manager for later screens.
			WHEnvironmentManager.shared().setLoginNotifications(getSettings.getLoginNotificationEnabled());
			WHEnvironmentManager.shared().setLoginTwoFactor(getSettings.getMultiFactorEnabled());
		}
	}

	/**
	 * Shows the black-listed server messages. When the environment description is non-empty and
	 * lacks "production", in any letter case, a warning comes first and the messages appear only
	 * after OK. It then records the current account as primary and decides whether to show the
	 * fingerprint button.
	 */
	private void displayServerMessages(){

		String connectedToServer  = WHEnvironmentManager.shared().getDesc();
		if(connectedToServer != null && !connectedToServer.isEmpty() && !connectedToServer.toLowerCase().contains("production")){

			AlertDialog.Builder dialog = getDialogBuilder(null, "WARNING: Connected to Server '" + connectedToServer +  "'", false);
			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					List<WHMessageInfo> tmpList = new ArrayList<WHMessageInfo>();
					tmpList.addAll(WHMessagesInfoManager.shared().getBlackListMessages());
					WHMessageInfoDialog messageDialog = new WHMessageInfoDialog(WHLoginActivity.this, WHLoginActivity.this);
					messageDialog.setNeedCallBack(false);
					messageDialog.startProcessingServerMessages(tmpList);
				}
			});
			dialog.create().show();
		} else {
			List<WHMessageInfo> tmpList = new ArrayList<WHMessageInfo>();
			tmpList.addAll(WHMessagesInfoManager.shared().getBlackListMessages());
			WHMessageInfoDialog messageDialog = new WHMessageInfoDialog(this, this);
			messageDialog.startProcessingServerMessages(tmpList);
		}

		// This runs on each onCreate, so the primary account number becomes whatever account
		// number the shared user info holds at that point.
		String accountId = WHUserInfo.shared().getAccountNumber();
		WHDataStorageManager.shareManager(this).setPrimaryAccountNumber(accountId);

		WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
		String primaryAccount = storageManager.getPrimaryAccountNumber();

		String accountName = storageManager.getAccountId();
		// An empty primary number counts as a match. So with primary "" any remembered account
		// qualifies, while with primary "12345" only the account "12345" does.
		Boolean isPrimary = primaryAccount.equals("") || storageManager.isPrimaryAccountNumber(accountName == null ? "" : accountName);
		String userPassword = storageManager.getAccountPassword();

		// Set before the message dialog is dismissed. From here on the account-field watcher may
		// show the fingerprint button.
		didMessagesLoad = true;

		// The button shows only when a password is stored and the account is primary, and when
		// fingerprint login is enabled in storage and the environment biometric flag is "y". In
		// every other case it is hidden.
		if(!userPassword.equals("") && isPrimary  && storageManager.getIsFingerprintEnabled() && WHEnvironmentManager.shared().getUseBiometric().equalsIgnoreCase("y")){
			fingerPrintButton.setVisibility(View.VISIBLE);
		} else {
			fingerPrintButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Either shows the post-login messages, with navigation deferred to
	 * doneProcessingServerMessages, or goes straight to the IRS notice and navigation. In both
	 * cases it then saves the account id, and it saves the entered password when that account is
	 * primary.
	 */
	private void processUserMessagesResponse(){

		if(userMessages == null){
			return;
		}

		// Copies the list before handing it to the dialog, so the helper's own list is not the one
		// being processed.
		if(userMessages.getPostLoginMessageInfo() != null && userMessages.getPostLoginMessageInfo().size() > 0){
			shouldNavigateToSportAfterMessagesProcessed = true;

			List<WHMessageInfo> tmpList = new ArrayList<WHMessageInfo>();
			tmpList.addAll(userMessages.getPostLoginMessageInfo());
			WHMessageInfoDialog messageDialog = new WHMessageInfoDialog(this, this);
			messageDialog.setNeedCallBack(true);
			messageDialog.startProcessingServerMessages(tmpList);
		}
		else {
			popupIRSMessageIfAnyAndNavigateToNextActivity();
		}

		// This storage work runs after navigation may already have started and called finish.
		// finish does not stop the current method, so the saves still happen.
		WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
		String accountId = WHUserInfo.shared().getAccountNumber();
		WHDataStorageManager.shareManager(this).setAccountId(accountId);
		String primaryAccount = storageManager.getPrimaryAccountNumber();

		String accountName = storageManager.getAccountId();
		Boolean isPrimary = primaryAccount.equals("") || storageManager.isPrimaryAccountNumber(accountName == null ? "" : accountName);

		// The password is stored only for the primary account, or when no primary is recorded. A
		// secondary account's login leaves the stored password as it was.
		if(isPrimary){
			WHDataStorageManager.shareManager(this).setAccountPassword(enteredPassword);
		}
	}

	/**
	 * Opens the How It Works page in the modal web view, passing the URL and title under the
	 * intent keys that activity reads.
	 */
	private void launchHowItWorksLinkWebModal() {
		Intent intent = new Intent(this, WHModalWebViewActivity.class);
		intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", WHEnvironmentManager.shared().getHowItWorksUrl());
		intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", getString(R.string.hows_it_work));
		startActivity(intent);
	}

	/**
	 * The common failure handler. It resets the fields when appropriate and closes the progress
	 * dialog. It then picks one reaction, checking error codes before tags, so a -201 from any
	 * helper shows the network banner rather than that helper's own dialog. Finally it clears the
	 * biometric flag after a validation error and always clears the two-factor code.
	 */
	@Override
	public void dataRefreshWithError(final int errorCode, final String tag) {

		// The fields are kept for logo errors, for -207, and while a two-factor code is pending.
		// In the last two cases the password must stay in the field, because the two-factor submit
		// calls startProcessingLoginData, which reads it again.
		if(!WHGetLogos.TAG.equalsIgnoreCase(tag) && errorCode!= -207 && this.twoFactorCode.equals("") ){
			enableLoginButton();
			resetLoginViews();
		}

		if(processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()){
			processStatusUpdateDialog.dismiss();
		}


		// The banner prefix names the failing step: "Validate Account: " for a validation tag,
		// "Get Message: " for the messages tag, and "Get Account: " for any other tag, logo errors
		// included.
		if(errorCode == -202 || errorCode == -204) {

			String messagePrefix = "Get Account: ";
			if(validateAccount!=null && validateAccount.TAG.equalsIgnoreCase(tag)){
				messagePrefix = "Validate Account: ";
			}
			else if(userMessages!=null && WHUserMessages.TAG.equalsIgnoreCase(tag)){
				messagePrefix = "Get Message: ";
			}

			// Generate proper error message for the user
			String errorMessage = messagePrefix + getString(R.string.data_parse_error);
			setupAndDisplayCustomErrorMessageContent(errorMessage);
		}

		//Network error
		else if (errorCode == -201) {
			// Same prefix rule as above. The text after it switches to the RAWA-specific
			// no-network string when the RAWA feature is on.
			String messagePrefix = "Get Account: ";
			if(validateAccount!=null && validateAccount.TAG.equalsIgnoreCase(tag)){
				messagePrefix = "Validate Account: ";
			}
			else if(userMessages!=null && WHUserMessages.TAG.equalsIgnoreCase(tag)){
				messagePrefix = "Get Message: ";
			}

			// Generate proper error message for the user
			String apiErrorMessage = WHFeatureManager.shared().isRAWAAllowed() ? getString(R.string.no_network_connection_detected_error_message_rawa) : getString(R.string.no_network_connection_detected_error_message);
			String errorMessage = messagePrefix + apiErrorMessage;

			setupAndDisplayCustomErrorMessageContent(errorMessage);
		}

		else if(errorCode == -205){
			// Clearing the flag first lets navigateToSplash go ahead even if an earlier splash
			// attempt had set it.
			alreadyToSplash = false;
			navigateToSplash();
		}
		else if(userMessages!=null && WHUserMessages.TAG.equalsIgnoreCase(tag)){

			// Reached only for the messages tag with a code that no earlier branch handled.
			String errorMessage = "Get Message: " + "Unable to load messages, please try again.";
			setupAndDisplayCustomErrorMessageContent(errorMessage);
		}
		else if(forgottenPin != null && forgottenPin.TAG.equalsIgnoreCase(tag)){
			String errorMessage = "Log In";
			String dialogMessage = getString(R.string.forgot_pin_request_error_message_body);
			showMessageDialogView(errorMessage, dialogMessage);

		}
		else  if(ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)){
			String errorMessage = getString(R.string.ip_hops_failed_message);
			setupAndDisplayCustomErrorMessageContent(errorMessage);
		} else if(errorCode ==  -207 ){
			// A -207 opens the two-factor dialog with no error line. Its submit stores the code
			// and resubmits the login.
			showTFADialog("");
		}  else if(errorCode == 401 && !this.twoFactorCode.equalsIgnoreCase("")){
			// A 401 while a code was pending is treated as a wrong code. The code is cleared and
			// the dialog reopens with the incorrect-code text.
			twoFactorCode = "";
			showTFADialog(getString(R.string.two_factor_incorrect));

		} else if(validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag) && errorCode != 204) {
			// After a biometric login, a validation error that carries a description hides the
			// fingerprint button, shows the password-changed dialog and erases the stored
			// password, so the next biometric attempt cannot resend it. Password logins get the
			// server's description or the generic text instead.
			if (didUserUserBiometric && validateAccount.getErrorDescription() != null){
				fingerPrintButton.setVisibility(View.GONE);
				displayErrorPasswordChangedMessage();
				WHDataStorageManager.shareManager(getApplicationContext()).setAccountPassword("");
			} else {
				displayErrorPasswordMessage();
			}

		} else if(errorCode == 204){
			//Account unlocked
			showMessageDialogView(getString(R.string.account_unlocked_title), getString(R.string.account_unlocked_text));
		}


		// Reset only for validation errors, so an unrelated error cannot clear a biometric attempt
		// that is still in progress.
		if(validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag)) {
			didUserUserBiometric = false;
		}
		// Always cleared, so the next submit carries no code unless the two-factor dialog supplies
		// a new one.
		twoFactorCode = "";
	}

	/**
	 * Creates the progress dialog if needed and shows it for validation, the forgotten PIN and the
	 * IP-hop check. The loading message set for the forgotten PIN stays on the shared dialog for
	 * later shows.
	 */
	@Override
	public void dataRefreshStart(final String tag) {
		Log.i(TAG, "dataRefreshStart: " +  tag);
		if(processStatusUpdateDialog == null){
			initProcessStatusUpdateDialog();
		}

		if(validateAccount!=null && tag.equalsIgnoreCase(validateAccount.TAG)){
			processStatusUpdateDialog.show();
		}else if(forgottenPin!=null && tag.equalsIgnoreCase(forgottenPin.TAG)){
			processStatusUpdateDialog.setMessage(getString(R.string.loading_message));
			processStatusUpdateDialog.show();
		} else if(ipHopsTracker != null && tag.equalsIgnoreCase(ipHopsTracker.TAG)){
			processStatusUpdateDialog.show();
		}
		// Runs for every tag, background fetches such as logos and settings included, so any
		// request start disables login until a watcher, enableLoginButton or resetLoginViews
		// enables it again.
		disableLoginButton();
	}

	/**
	 * Applies the disabled colours together with the disabled state. Calling setEnabled alone
	 * would leave the previous colours.
	 */
	private void disableLoginButton(){
		loginButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
		loginButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
		loginButton.setEnabled(false);
	}

	/**
	 * The counterpart of disableLoginButton: white text on the primary button colour, and enabled.
	 */
	private void enableLoginButton(){
		loginButton.setTextColor(getResources().getColor(R.color.white));
		loginButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
		loginButton.setEnabled(true);
	}

	/**
	 * Watchers fire during SetupLayout before loginButton is assigned, so a null button returns
	 * early. Afterwards the button is enabled only when the account is non-empty and the password
	 * passes WHACUtility.isValidPassword.
	 */
	private void shouldEnableLoginButton(){
		if(loginButton == null){
			return;
		}
		if(!WHUtility.isEmpty(userText.getText().toString()) && WHACUtility.isValidPassword(passwordText.getText().toString())){
			enableLoginButton();
		}else {
			disableLoginButton();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {


	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shared by both input fields, so an edit to either one rechecks the login button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		shouldEnableLoginButton();
	}
	/**
	 * The location callbacks only log. Login does not wait on or react to the tracker's results.
	 */
	@Override
	public void locationDidUpdated(final boolean validated, final String msg) {
		Log.d(TAG,"location Updated: " + msg);
	}

	@Override
	public void locationUpdateProgress(final String msg) {
		Log.d(TAG,"location Progress: " + msg);
	}

	@Override
	public void locationUpdateWithError(int err) {
		Log.d(TAG,"location error: " + err);
	}

	/**
	 * Shows a long toast after a failed fingerprint match. The fields are left unchanged.
	 */
	@Override
	public void authenticationFailed(String s) {
		Toast.makeText(this, "Invalid Fingeprint", Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs the cipher once on the fixed bytes, then copies the stored password into the field and
	 * submits. The account field keeps whatever it already holds, and didUserUserBiometric is not
	 * set on this path.
	 */
	public void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
		tryEncrypt(cryptoObject.getCipher());

		WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
		String userPassword = storageManager.getAccountPassword();
		passwordText.setText(userPassword);
		startProcessingLoginData();
	}

	/**
	 * doFinal on the authenticated cipher encrypts SECRET_KEY's bytes, and the result is dropped.
	 * A padding or block-size failure shows a toast and logs, and login carries on either way.
	 */
	private void tryEncrypt(Cipher cipher) {
		try {
			cipher.doFinal(SECRET_KEY.getBytes());

		} catch (BadPaddingException | IllegalBlockSizeException e) {
			Toast.makeText(this, "Failed to encrypt the data with the generated key. " +
					"Retry the purchase", Toast.LENGTH_LONG).show();
			Log.e(TAG, "Failed to encrypt the data with the generated key." + e.getMessage());
		}
	}

	/**
	 * Loads the Android key store and generates an AES key under keyName, for encryption and
	 * decryption, using CBC with PKCS7 padding and requiring user authentication. Checked failures
	 * are rethrown unchecked, so a key-store problem here ends onCreate with an exception.
	 */
	public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
		try {
			mKeyStore.load(null);
			// Set the alias of the entry in Android KeyStore where the key will appear
			// and the constrains (purposes) in the constructor of the Builder

			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7);
			// setInvalidatedByBiometricEnrollment exists only from API 24. On API 23 the key uses
			// the platform default for new enrollments.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);

			}
			// generateKey stores the key in the Android key store under the alias set on the
			// builder. Nothing is kept from the return value.
			mKeyGenerator.init(builder.build());
			mKeyGenerator.generateKey();

		} catch (NoSuchAlgorithmException |
				InvalidAlgorithmParameterException
				| CertificateException
				| IOException exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Gets the key store, the AES key generator and a cipher, failing with an unchecked exception
	 * if any is unavailable. It then puts the prompt-building listener on the fingerprint button
	 * and creates both key aliases: one invalidated by new biometric enrollment and one not.
	 */
	private void setupKeys(ImageButton fingerPrintButton) {
		// Will be used to load the keystore before your key is retrieved.
		try {
			mKeyStore = KeyStore.getInstance("AndroidKeyStore");

		} catch (KeyStoreException e) {
			throw new RuntimeException("Failed to get an instance of KeyStore", e);
		}
		Cipher cipherNotInvalidated;
		try {
			mKeyGenerator = KeyGenerator
					.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
		}
		try {
			Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipherNotInvalidated =  Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get an instance of Cipher", e);
		}
		KeyguardManager keyguardManager = this.getSystemService(KeyguardManager.class);
		FingerprintManager fingerprintManager = this.getSystemService(FingerprintManager.class);
		WHDataStorageManager.shareManager(getApplicationContext());
		// Replaces the listener set in SetupLayout. From now on, a tap builds the biometric prompt
		// instead of calling showBiometricView.
		fingerPrintButton.setOnClickListener(new FingerprintButtonClickListener(cipherNotInvalidated, KEY_NAME_NOT_INVALIDATED, this));

		// Both keys are generated on each call, so each onCreate on fingerprint-capable devices
		// goes through key generation again.
		createKey(DEFAULT_KEY_NAME, true);
		createKey(KEY_NAME_NOT_INVALIDATED, false);
	}

	private boolean initCipher(Cipher cipher, String keyName) {
		try {
			mKeyStore.load(null);
			SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch(KeyPermanentlyInvalidatedException e) {
			return false;
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			return true;
		}
	}

	/**
	 * Marks the attempt as biometric, so a validation error clears the stored password. It fills
	 * both fields from storage, using the primary account number rather than the last account id,
	 * and then submits.
	 */
	@Override
	public void onAuthenticationSuccessful() {
		this.didUserUserBiometric = true;
		WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
		String userPassword = storageManager.getAccountPassword();
		passwordText.setText(userPassword);
		String userName = WHDataStorageManager.shareManager(getApplicationContext()).getPrimaryAccountNumber();
		userText.setText(userName);
		startProcessingLoginData();
	}

	private void showBiometricView(){
	}

	/**
	 * Among the biometric callbacks, only onAuthenticationSuccessful, onFingerprintAuthenticated
	 * and authenticationFailed react; the rest have empty bodies.
	 */
	@Override
	public void authenticationSuccess(FingerprintManager.AuthenticationResult result) {

	}

	@Override
	public void onAuthenticationCancelled() {

	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {

	}

	@Override
	public void onAuthenticationFailed() {

	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

	}

	@Override
	public void onBiometricAuthenticationInternalError(String error) {

	}

	@Override
	public void onBiometricAuthenticationNotAvailable() {

	}

	@Override
	public void onBiometricAuthenticationNotSupported() {

	}

	@Override
	public void onBiometricAuthenticationPermissionNotGranted() {

	}

	@Override
	public void onSdkVersionNotSupported() {

	}

	/**
	 * Fills the environment dialog. Stored overrides for the version and the config URL take
	 * precedence when they are non-empty, and the build's defaults apply otherwise. The spinner
	 * lists the server names, and the entry whose URL equals the current config URL is selected.
	 */
	private void setupVersionDialogView(){


		String appVersion = WHEnvironmentManager.shared().getAppVersionWithoutBuildNumber(this);
		String configUrl = getString(R.string.app_config_url);


		Spinner numbers = (Spinner) this.dialogView.findViewById(R.id.configUrls);
		EditText txtVersion = (EditText)  this.dialogView.findViewById(R.id.editVersion);
		EditText txtConfigUrl = (EditText)  this.dialogView.findViewById(R.id.editConfigUrl);
		String[] stringsNames = this.getApplicationContext().getResources().getStringArray(R.array.config_server_names);
		String[] strings = this.getApplicationContext().getResources().getStringArray(R.array.config_urls);

		// An empty stored value means no override. The Reset button in showVersionDialogView
		// writes exactly that.
		if(!WHDataStorageManager.shareManager(getApplicationContext()).getEnteredVersionNumber().equals("")){
			appVersion = WHDataStorageManager.shareManager(this).getEnteredVersionNumber();
		}
		if(!WHDataStorageManager.shareManager(this).getSelectedConfigUrl().equals("")){
			configUrl = WHDataStorageManager.shareManager(this).getSelectedConfigUrl();
		}

		txtConfigUrl.setText(configUrl);
		txtVersion.setText(appVersion);
		List<String> values = new ArrayList<>();

		// The names and URL arrays are read as parallel arrays: index k of config_server_names
		// labels index k of config_urls, both here and in onItemSelected.
		for(int k=0; k < stringsNames.length; k++){
			values.add(stringsNames[k]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, values);
		numbers.setAdapter(adapter);


		numbers.setSelection(-1);
		//Listen for the server selection on the Spinner
		numbers.setOnItemSelectedListener(this);

		// Selects the first URL equal to the current config URL. With no match, no selection is
		// set from here.
		for (int k=0; k< strings.length; k++){
			if(strings[k].equals(configUrl)){
				numbers.setSelection(k);
				break;
			}
		}
	}

	/**
	 * Shows a one-button message in the shared dialog view, hiding the code field, the error line
	 * and the other buttons. OK resets the login fields and closes the dialog.
	 */
	private void showMessageDialogView(String title, String message) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(dialogMessageView);

		// The builder only holds the view until create. Detaching it here from the previous dialog
		// is what lets create attach it again, since a view can have only one parent.
		if(dialogMessageView.getParent() != null) {
			((ViewGroup) dialogMessageView.getParent()).removeView(dialogMessageView);
		}

		final Button btnOk = (Button)  dialogMessageView.findViewById(R.id.btnOk);
		final Button btnOther = (Button)  dialogMessageView.findViewById(R.id.btnOther);
		final Button btnCancel = (Button)  dialogMessageView.findViewById(R.id.btnCancel);
		final TextView txtTitle = (TextView)  dialogMessageView.findViewById(R.id.txtTitle);
		final TextView txtMessage = (TextView)  dialogMessageView.findViewById(R.id.txtMessage);
		final EditText txtCode = (EditText)  dialogMessageView.findViewById(R.id.editCode);
		final TextView txtIncorrect = (TextView)  dialogMessageView.findViewById(R.id.txtIncorrect);
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		txtCode.setVisibility(View.GONE);
		txtIncorrect.setVisibility(View.GONE);
		btnOther.setVisibility(View.GONE);
		btnOk.setText(getString(R.string.ok));
		btnOk.setBackgroundColor(getResources().getColor(R.color.login_field_label_color));
		AlertDialog alert = builder1.create();
		txtTitle.setText(title);
		txtMessage.setText(message);
		// The OK handler also clears the password and re-enables login, so each message shown this
		// way ends with the form ready for a new try.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Reset the login fields
				resetLoginViews();
				alert.dismiss();
			}
		});
		alertMessage = alert;
		alert.show();
	}

	/**
	 * Asks about an unfinished sign-up. Keep closes the dialog and logs in with the sign-up data
	 * kept.
	 */
	private void showIncompleteRegDialogView(String title, String message) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(dialogMessageView);

		if(dialogMessageView.getParent() != null) {
			((ViewGroup) dialogMessageView.getParent()).removeView(dialogMessageView);
		}

		final Button btnOk = (Button)  dialogMessageView.findViewById(R.id.btnOk);
		final Button btnOther = (Button)  dialogMessageView.findViewById(R.id.btnOther);
		final Button btnCancel = (Button)  dialogMessageView.findViewById(R.id.btnCancel);
		final TextView txtTitle = (TextView)  dialogMessageView.findViewById(R.id.txtTitle);
		final TextView txtMessage = (TextView)  dialogMessageView.findViewById(R.id.txtMessage);
		AlertDialog alert = builder1.create();


		final EditText txtCode = (EditText)  dialogMessageView.findViewById(R.id.editCode);
		final TextView txtIncorrect = (TextView)  dialogMessageView.findViewById(R.id.txtIncorrect);
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		txtCode.setVisibility(View.GONE);
		txtIncorrect.setVisibility(View.GONE);
		btnOk.setBackgroundColor(getResources().getColor(R.color.login_field_label_color));
		btnOther.setVisibility(View.VISIBLE);
		btnOther.setEnabled(true);
		btnOk.setText(getString(R.string.keep));
		btnOther.setText(getString(R.string.reset));
		txtTitle.setText(title);
		txtMessage.setText(message);
		// Keep continues the login without touching the stored sign-up data.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
				startProcessingLoginData();
			}
		});

		// Removes all the stored account creation data and continues with the login.
		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				WHACManager.shareManager(getApplicationContext()).deleteAllAccountCreationData();
				alert.dismiss();
				startProcessingLoginData();
			}
		});
		alertMessage = alert;
		alert.show();
	}

	/**
	 * Reuses the shared view as a forgot-account prompt. Cancel resets the password, and OK opens
	 * the live-chat URL in the modal web view.
	 */
	private void showForgotAccountNumberDialog() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(dialogMessageView);

		if(dialogMessageView.getParent() != null) {
			((ViewGroup) dialogMessageView.getParent()).removeView(dialogMessageView);
		}

		final Button btnOk = (Button)  dialogMessageView.findViewById(R.id.btnOk);
		final Button btnOther = (Button)  dialogMessageView.findViewById(R.id.btnOther);
		final Button btnCancel = (Button)  dialogMessageView.findViewById(R.id.btnCancel);
		final TextView txtTitle = (TextView)  dialogMessageView.findViewById(R.id.txtTitle);
		final TextView txtMessage = (TextView)  dialogMessageView.findViewById(R.id.txtMessage);
		AlertDialog alert = builder1.create();


		final EditText txtCode = (EditText)  dialogMessageView.findViewById(R.id.editCode);
		final TextView txtIncorrect = (TextView)  dialogMessageView.findViewById(R.id.txtIncorrect);
		txtCode.setVisibility(View.GONE);
		txtIncorrect.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
		// btnOther is given the call-support label and a dialler handler, but it is hidden here,
		// so only Cancel and the chat button appear.
		btnOther.setVisibility(View.GONE);
		btnOk.setVisibility(View.VISIBLE);
		btnOther.setText(getString(R.string.login_call_support));
		btnOther.setVisibility(View.GONE);
		btnOk.setText(getString(R.string.login_open_chat));
		btnOther.setEnabled(true);
		txtTitle.setText(getString(R.string.forgot_account));
		txtMessage.setText(R.string.forgot_account_message);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPasswordEditTextView();
				alert.dismiss();
			}
		});

		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(getString(R.string.login_customer_support_number)));
				startActivity(intent);
			}
		});

		// Closes the dialog before opening live chat, so going back from the web view returns to
		// the plain login screen.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
				String url = WHEnvironmentManager.shared().getLiveChatUrl();

				Intent intent = new Intent(getApplicationContext(), WHModalWebViewActivity.class);
				intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", url);
				intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", getString(R.string.nav_item_live_chat));
				startActivity(intent);
			}
		});

		alertMessage = alert;
		alert.show();
	}

	/**
	 * Two-factor prompt built on the shared view. message fills the error line when it is
	 * non-empty. The submit button starts disabled, and its handler stores the code, closes the
	 * dialog and resubmits the login.
	 */
	private void showTFADialog(String message) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(dialogMessageView);

		if(dialogMessageView.getParent() != null) {
			((ViewGroup) dialogMessageView.getParent()).removeView(dialogMessageView);
		}

		final Button btnOk = (Button)  dialogMessageView.findViewById(R.id.btnOk);
		final Button btnOther = (Button)  dialogMessageView.findViewById(R.id.btnOther);
		final Button btnCancel = (Button)  dialogMessageView.findViewById(R.id.btnCancel);
		final TextView txtTitle = (TextView)  dialogMessageView.findViewById(R.id.txtTitle);
		final TextView txtMessage = (TextView)  dialogMessageView.findViewById(R.id.txtMessage);
		AlertDialog alert = builder1.create();


		final EditText txtCode = (EditText)  dialogMessageView.findViewById(R.id.editCode);
		final TextView txtIncorrect = (TextView)  dialogMessageView.findViewById(R.id.txtIncorrect);
		// A null or empty message hides the error line. -207 passes "" and a rejected code passes
		// the incorrect-code text.
		if(message == null || message.equalsIgnoreCase("")){
			txtIncorrect.setVisibility(View.GONE);
		} else {
			txtIncorrect.setVisibility(View.VISIBLE);
			txtIncorrect.setText(message);
		}

		txtCode.setText("");
		txtCode.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		btnOther.setVisibility(View.VISIBLE);
		btnOther.setText(getString(R.string.button_submit));
		btnOther.setEnabled(false);
		btnOther.setBackgroundColor(getResources().getColor(R.color.dialog_secondary_disabled));
		txtTitle.setText(getString(R.string.settings_two_factor_auth));
		txtMessage.setText(R.string.two_factor_text);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPasswordEditTextView();
				alert.dismiss();
			}
		});

		// Submitting stores the code before startProcessingLoginData, which is where
		// processAccountValidation hands it to the new validator.
		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				twoFactorCode = txtCode.getText().toString();
				alert.dismiss();
				startProcessingLoginData();
			}
		});

		// Removes the watcher from the previous dialog first; otherwise each call would add one
		// more watcher to the shared code field.
		if(tfaCodeWatcher != null) {
			txtCode.removeTextChangedListener(tfaCodeWatcher);
		}
		tfaCodeWatcher = new TextWatcher() {

			private void handleText() {

				// Exactly six characters enable submit and switch to the active colour. Five or
				// seven leave it disabled with the disabled colour.
				if(txtCode.getText().length() == 6){
					btnOther.setEnabled(true);
					btnOther.setBackgroundColor(getResources().getColor(R.color.dialog_secondary));
				} else {
					btnOther.setEnabled(false);
					btnOther.setBackgroundColor(getResources().getColor(R.color.dialog_secondary_disabled));
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override
			public void afterTextChanged(Editable arg0) {
				handleText();
			}

		};
		txtCode.addTextChangedListener(tfaCodeWatcher);

		alertMessage = alert;
		alert.show();
	}

	/**
	 * Reuses the shared view as a forgot-password prompt. Despite its name, message is the last
	 * account id, which is prefilled into the code field and sent to the forgot-PIN endpoint when
	 * Reset is pressed.
	 */
	private void showForgotPasswordDialog(String message) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(dialogMessageView);

		if(dialogMessageView.getParent() != null) {
			((ViewGroup) dialogMessageView.getParent()).removeView(dialogMessageView);
		}

		final Button btnOk = (Button)  dialogMessageView.findViewById(R.id.btnOk);
		final Button btnOther = (Button)  dialogMessageView.findViewById(R.id.btnOther);
		final Button btnCancel = (Button)  dialogMessageView.findViewById(R.id.btnCancel);
		final TextView txtTitle = (TextView)  dialogMessageView.findViewById(R.id.txtTitle);
		final TextView txtMessage = (TextView)  dialogMessageView.findViewById(R.id.txtMessage);
		AlertDialog alert = builder1.create();


		final EditText txtCode = (EditText)  dialogMessageView.findViewById(R.id.editCode);
		final TextView txtIncorrect = (TextView)  dialogMessageView.findViewById(R.id.txtIncorrect);
		btnOk.setVisibility(View.GONE);
		// The two-factor watcher would still run here, since btnOther is the same button. Removing
		// and nulling it stops Reset from being disabled whenever the entered account id is not
		// exactly six characters long.
		if(tfaCodeWatcher != null) {
			txtCode.removeTextChangedListener(tfaCodeWatcher);
			tfaCodeWatcher = null;
		}
		txtCode.setText(message);
		txtCode.setVisibility(View.VISIBLE);
		txtIncorrect.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
		btnOther.setText(getString(R.string.reset));
		btnOther.setEnabled(true);
		btnOther.setVisibility(View.VISIBLE);
		txtTitle.setText(getString(R.string.forget_password));
		txtMessage.setText(R.string.forgot_password_message);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPasswordEditTextView();
				alert.dismiss();
			}
		});

		// Closes the dialog and posts the field text. An empty field makes postToForgetPinEndPoint
		// return without a request.
		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
				postToForgetPinEndPoint(txtCode.getText().toString());
			}
		});

		alertMessage = alert;
		alert.show();
	}

	/**
	 * Environment dialog opened by the long press. Cancel closes it. Apply saves the entered
	 * version and config URL, then goes to the splash screen. Reset clears both overrides to
	 * empty, restores the defaults in the fields, and also goes to the splash screen.
	 */
	private void showVersionDialogView(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

		// Captured before setupVersionDialogView fills the fields, so the Reset handler can put
		// these build defaults back.
		String appVersion = WHEnvironmentManager.shared().getAppVersionWithoutBuildNumber(this);
		String appConfigUrl = getString(R.string.app_config_url);


		// dialogView may still belong to an earlier dialog from this method, so it is detached
		// before the new builder uses it.
		if(dialogView.getParent() != null) {
			((ViewGroup) dialogView.getParent()).removeView(dialogView);
		}
		builder1.setView(dialogView);

		setupVersionDialogView();

		final Button btnCancel = (Button) this.dialogView.findViewById(R.id.btnCancel);
		final Button btnApply = (Button)  this.dialogView.findViewById(R.id.btnApply);
		final Button btnReset = (Button)  this.dialogView.findViewById(R.id.btnReset);
		AlertDialog alert = builder1.create();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		// Both values are saved from the fields as typed, then the splash screen is opened.
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Apply the entered values and restart
				EditText txtVersion = (EditText)  dialogView.findViewById(R.id.editVersion);
				EditText txtConfigUrl = (EditText)  dialogView.findViewById(R.id.editConfigUrl);
				WHDataStorageManager.shareManager(getApplicationContext()).setEnteredVersionNumber(txtVersion.getText().toString());
				WHDataStorageManager.shareManager(getApplicationContext()).setSelectedConfigUrl(txtConfigUrl.getText().toString());
				alert.dismiss();
				navigateToSplash();
			}
		});
		// Clearing the stored values to empty makes setupVersionDialogView fall back to the
		// defaults next time.
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText txtVersion = (EditText)  dialogView.findViewById(R.id.editVersion);
				EditText txtConfigUrl = (EditText)  dialogView.findViewById(R.id.editConfigUrl);
				Spinner numbers = (Spinner) dialogView.findViewById(R.id.configUrls);
				txtVersion.setText(appVersion);
				txtConfigUrl.setText(appConfigUrl);
				WHDataStorageManager.shareManager(getApplicationContext()).setEnteredVersionNumber("");
				WHDataStorageManager.shareManager(getApplicationContext()).setSelectedConfigUrl("");
				alert.dismiss();
				navigateToSplash();
			}
		});
		alert.show();

	}

	/**
	 * Puts the URL that pairs with the chosen server name into the config-URL field. Selecting a
	 * name in the spinner therefore overwrites any URL typed by hand.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

		EditText txtConfigUrl = (EditText)  this.dialogView.findViewById(R.id.editConfigUrl);
		String[] strings = this.getApplicationContext().getResources().getStringArray(R.array.config_urls);
		String[] stringsNames = this.getApplicationContext().getResources().getStringArray(R.array.config_server_names);
		String item = adapterView.getItemAtPosition(position).toString();
		int index = 0;

		// Finds the index of the selected name. Index 0 is used when nothing matches, and the last
		// index wins if a name repeats.
		for(int k=0; k < stringsNames.length; k++){
			if (stringsNames[k].equals(item)){
				index = k;
			}
		}

		// Looks up the URL at the same index, relying on config_urls being at least as long as
		// config_server_names.
		txtConfigUrl.setText(strings[index]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}

/**
 * Click handler installed by setupKeys on the fingerprint button. The cipher and key name are
 * stored from the constructor, and the activity is kept so each click can build a prompt and
 * report back to it.
 */
class FingerprintButtonClickListener implements View.OnClickListener {
	Cipher mCipher;
	String mKeyName;
	WHLoginActivity mActivity;
	FingerprintButtonClickListener(Cipher cipher, String keyName, WHLoginActivity activity) {
		mCipher = cipher;
		mKeyName = keyName;
		mActivity = activity;
	}

	/**
	 * Each click builds a new prompt with the titles from resources and an empty description,
	 * stores it on the activity, and starts authentication with the activity as the callback. A
	 * success then arrives in onAuthenticationSuccessful.
	 */
	@Override
	public void onClick(View view) {

		// Build the biometric prompt.
		mActivity.mBiometricManager = new BiometricManager.BiometricBuilder(mActivity)
				.setTitle(mActivity.getString(R.string.biometric_title))
				.setSubtitle(mActivity.getString(R.string.biometric_subtitle))
				.setDescription("")
				.setNegativeButtonText(mActivity.getString(R.string.biometric_negative_button_text))
				.build();

		//start authentication
		mActivity.mBiometricManager.authenticate(mActivity);
	}
}
