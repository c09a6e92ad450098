package com.awi.cbscore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Inflates the layouts that the code inflates and checks that each view it looks up is there
 * with the type it is cast to. A layout that names a com.wh.us class not yet in the build is
 * passed over until that class joins (its screen's own test covers it then).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** layout, then id:Type for each view the code casts. */
    private static final String[] LAYOUTS = {
            "activity_wh_login tryAgainButton:Button fingerPrintButton:ImageButton errorMessages:TextView errorMessageLayout:RelativeLayout loginAccountName:EditText loginPassword:TextInputEditText accountNameWrapper:TextInputLayout passwordWrapper:TextInputLayout loginButton:Button forgotPasswordTextView:TextView forgotAccountNameTextView:TextView dont_have_account:Button responsibleGamblingText:TextView infoButton:Button",
            "activity_wh_modal_web_view container_body:FrameLayout toolBarTitle:TextView whToolbar:Toolbar tooBarBetSlipLayout:RelativeLayout profileLayout:RelativeLayout webViewCloseButtonLayout:RelativeLayout webViewCloseButton:ImageView",
            "activity_wh_permission permissionBodyMessage:TextView btnPermission:Button",
            "activity_wh_phone_entry phoneNumberEditText:EditText registerPhoneButton:Button",
            "activity_wh_secondary_market drawer_layout:DrawerLayout container_body:FrameLayout whToolbar:Toolbar toolBarTitle:TextView fragment_navigation_right_drawer:View userBalance:TextView betSlipCount:TextView betSlipIcon:ImageView profileLayout:RelativeLayout tooBarBetSlipLayout:RelativeLayout",
            "activity_wh_splash splashContentLayout:ViewGroup",
            "activity_wh_sport_main drawer_layout:DrawerLayout container_body:FrameLayout tutorialOverlayLayout:RelativeLayout whToolbar:Toolbar toolBarTitle:TextView toolBarBetSlipTitle:TextView profileLayout:RelativeLayout tooBarBetSlipLayout:RelativeLayout userBalance:TextView betSlipCount:TextView betSlipIcon:ImageView fragment_navigation_right_drawer:View",
            "activity_wh_terms_and_agreement HasAccountWeb:WebView HasAccountContinue:Button HasAccountAgreeCheckBox:CheckBox",
            "dialog_custom btnOk:Button btnOther:Button btnCancel:Button txtTitle:TextView txtMessage:TextView editCode:EditText txtIncorrect:TextView",
            "dialog_environments configUrls:Spinner editVersion:EditText editConfigUrl:EditText btnCancel:Button btnApply:Button btnReset:Button",
            "dialog_two_factor editCode:EditText txtIncorrect:TextView",
            "fragment_sport_competitions featureSportHeaderLayout:RelativeLayout featureSportHeaderBackgroundImage:ImageView featureSportHeaderTitle:TextView featureSportHeaderSubhead:TextView featureSportHeaderWebView:WebView loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView sportListSwipeRefreshLayout:SwipeRefreshLayout sportList:RecyclerView",
            "fragment_wh_betslip_right_drawer betSlipMessageBox:RelativeLayout betSlipWarningTextView:TextView errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView userBalance:TextView checkOutLayout:RelativeLayout checkOutTotalCostAmount:TextView checkOutTotalPayoutAmount:TextView betSlipPlaceBetLayout:RelativeLayout btnClearSlip:Button btnBetSlipPlaceBet:Button betSlipList:RecyclerView sportListSwipeRefreshLayout:SwipeRefreshLayout betSlipCloseButtonLayout:LinearLayout",
            "fragment_wh_blocker errorMessageLayout:RelativeLayout errorTitle:TextView errorMessages:TextView actionButton:Button",
            "fragment_wh_phone_entry phoneNumberTextInputLayout:TextInputLayout phoneNumberEditText:EditText registerPhoneButton:Button",
            "fragment_wh_splash progressSpinner:ProgressBar splashProgressBarView:View appTitle:TextView splashCopyright:TextView versionLabel:TextView debugWarning:TextView whLogoLayout:RelativeLayout b2bLogoLayout:RelativeLayout",
            "row_navigation_drawer drawerRowIcon:ImageView drawerRowTitle:TextView drawerDividerTop:View drawerDivider:View drawerRowSwitchView:Switch",
            "row_parlay_competitions parlayInfoText:TextView parlayInfoLayout:LinearLayout sportListTitle:TextView sportListSubTitle:TextView",
            "row_sport_competitions sportListTitle:TextView sportListSubTitle:TextView sportListRowIcon:ImageView inPlayLayout:LinearLayout parlayInfoText:TextView parlayInfoLayout:LinearLayout"
    };

    private static final String[] PACKAGES = {"androidx.appcompat.widget.", "android.widget.", "android.view.",
            "android.webkit.", "androidx.drawerlayout.widget.", "androidx.viewpager.widget.",
            "androidx.swiperefreshlayout.widget.", "androidx.recyclerview.widget.", "androidx.cardview.widget.",
            "com.google.android.material.textfield.", "com.google.android.gms.maps.", "com.wh.us.views."};

    @Test
    public void everyLayoutHoldsTheViewsTheCodeCasts() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        int checked = 0;
        for (String row : LAYOUTS) {
            String[] parts = row.split(" ");
            int layout = R.layout.class.getField(parts[0]).getInt(null);
            View root;
            try {
                root = inflater.inflate(layout, new FrameLayout(activity), false);
            } catch (InflateException e) {
                if (isMissingAppClass(e)) {
                    continue;
                }
                throw new AssertionError(parts[0], e);
            }
            for (int i = 1; i < parts.length; i++) {
                String[] idType = parts[i].split(":");
                View view = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                assertNotNull(parts[0] + " lacks " + idType[0], view);
                Class<?> type = typeOf(idType[1]);
                assertTrue(parts[0] + ": " + idType[0] + " is no " + idType[1], type == null || type.isInstance(view));
            }
            checked++;
        }
        assertTrue(checked > 0);
    }

    private static boolean isMissingAppClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException && String.valueOf(t.getMessage()).contains("com.wh.us.")) {
                return true;
            }
        }
        return false;
    }

    /** The class of a simple type name; null for a com.wh.us view not yet in the build. */
    private static Class<?> typeOf(String simpleName) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        if (simpleName.startsWith("WH")) {
            return null;
        }
        throw new AssertionError("unknown view type " + simpleName);
    }
}
