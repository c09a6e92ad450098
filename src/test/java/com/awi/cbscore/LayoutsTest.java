/*
 * One Robolectric test walks LAYOUTS, each row a layout name followed by id:Type pairs. For each
 * row it looks the layout up in R.layout by reflection, inflates it, and checks every listed id
 * through R.id and findViewById. An inflation failure goes to isMissingAppClass, which decides
 * between skipping the row and failing with the layout's name. Each type name goes to typeOf,
 * which tries the PACKAGES prefixes in order and may return null, so that only presence is
 * checked. The two static arrays are the only shared state, and a count of checked rows guards
 * against a run in which every row is skipped.
 */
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
 * with the type it is cast to. A layout that names a com.wh.us class or a Play services stand-in
 * not yet in the build is passed over until that class joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** layout, then id:Type for each view the code casts. */
    private static final String[] LAYOUTS = {
            "activity_wh_account_creation container_body:ViewGroup stepsProgressTextView:TextView previousButton:Button nextStepButton:Button dismissImageButton:ImageButton",
            "activity_wh_camera progressSpinner:ProgressBar button_capture:Button re_take_picture_button:Button use_picture_button:Button camera_direction_text:TextView camera_2_overlay:View camera_overlay:View camera_2_taken_image_display:ImageView",
            "activity_wh_login tryAgainButton:Button fingerPrintButton:ImageButton errorMessages:TextView errorMessageLayout:RelativeLayout loginAccountName:EditText loginPassword:TextInputEditText accountNameWrapper:TextInputLayout passwordWrapper:TextInputLayout loginButton:Button forgotPasswordTextView:TextView forgotAccountNameTextView:TextView dont_have_account:Button responsibleGamblingText:TextView infoButton:Button",
            "activity_wh_modal_web_view container_body:FrameLayout toolBarTitle:TextView whToolbar:Toolbar tooBarBetSlipLayout:RelativeLayout profileLayout:RelativeLayout webViewCloseButtonLayout:RelativeLayout webViewCloseButton:ImageView",
            "activity_wh_permission permissionBodyMessage:TextView btnPermission:Button",
            "activity_wh_phone_entry phoneNumberEditText:EditText registerPhoneButton:Button",
            "activity_wh_secondary_market drawer_layout:DrawerLayout container_body:FrameLayout whToolbar:Toolbar toolBarTitle:TextView fragment_navigation_right_drawer:View userBalance:TextView betSlipCount:TextView betSlipIcon:ImageView profileLayout:RelativeLayout tooBarBetSlipLayout:RelativeLayout",
            "activity_wh_splash splashContentLayout:ViewGroup",
            "activity_wh_sport_main drawer_layout:DrawerLayout container_body:FrameLayout tutorialOverlayLayout:RelativeLayout whToolbar:Toolbar toolBarTitle:TextView toolBarBetSlipTitle:TextView profileLayout:RelativeLayout tooBarBetSlipLayout:RelativeLayout userBalance:TextView betSlipCount:TextView betSlipIcon:ImageView fragment_navigation_right_drawer:View",
            "activity_wh_terms_and_agreement HasAccountWeb:WebView HasAccountContinue:Button HasAccountAgreeCheckBox:CheckBox",
            "activity_wh_tutorial tutorialViewPager:ViewPager viewPagerIndicatorLayout:RelativeLayout viewPagerIndicatorDots:LinearLayout closeImageButton:ImageButton nextPageButton:Button",
            "bet_slip_leg_content betSlipReceiptLegsName:TextView betSlipReceiptEventMarketName:TextView betSlipReceiptStartAt:TextView selectionArrowImageView:ImageView",
            "bet_slip_line_mismatch_layout misMatchMessage:TextView yesButton:Button noButton:Button",
            "dialog_buy_point_view buyPointSelectionNameTextView:TextView buyPointEventNameTextView:TextView buyPointSeekBar:SeekBar seekBarMinLabel:TextView seekBarMaxLabel:TextView pointToBuyTextView:TextView pointLabel:TextView lineLabel:TextView payoutLabel:TextView cancelButton:Button buyButton:Button",
            "dialog_custom btnOk:Button btnOther:Button btnCancel:Button txtTitle:TextView txtMessage:TextView editCode:EditText txtIncorrect:TextView",
            "dialog_environments configUrls:Spinner editVersion:EditText editConfigUrl:EditText btnCancel:Button btnApply:Button btnReset:Button",
            "dialog_quick_bet_view quickBetSelectionNameTextView:TextView quickBetEventNameTextView:TextView quickBetPayoutTextView:TextView quickBetWagerEditText:WHWagerEditText loadingProgressBar:ProgressBar betSlipWagerPrettyLine:TextView selectionArrowImageView:ImageView quickBetPlaceBetButton:Button betSlipSuspendedTag:TextView betSlipOffTag:TextView",
            "dialog_set_limits editAmount:EditText txtMessage:TextView txtError:TextView txtTitle:TextView btnCancel:Button btnNoLimit:Button btnConfirm:Button",
            "dialog_two_factor editCode:EditText txtIncorrect:TextView",
            "fragment_about applicationNumber:TextView phoneNumber:TextView copyrightYear:TextView",
            "fragment_external_link_web loadingSpinner:ProgressBar externalFragmentWebView:WebView",
            "fragment_my_odds_opportunities my_odds_sport_name_title_bar:TextView opportunityList:RecyclerView my_odds_opportunities_error_layout:RelativeLayout loadingSpinnerLayout:WHProgressSpinnerLayout swipeRefreshLayout:SwipeRefreshLayout",
            "fragment_my_odds_selection selectionsList:RecyclerView my_odds_opportunities_error_layout:RelativeLayout loadingSpinnerLayout:WHProgressSpinnerLayout my_odds_selection_name_title_bar:TextView swipeRefreshLayout:SwipeRefreshLayout",
            "fragment_settings loadingLayout:WHProgressSpinnerLayout change_password_layout:LinearLayout update_contact_layout:LinearLayout biometricLayout:LinearLayout switchNotification:Switch switchTwoFactor:Switch switchBiometric:Switch progressNotification:ProgressBar progressTwoFactor:ProgressBar",
            "fragment_navigation_drawer drawerAccountNumber:TextView drawerBalance:TextView recyclerView:RecyclerView",
            "fragment_sport_competitions featureSportHeaderLayout:RelativeLayout featureSportHeaderBackgroundImage:ImageView featureSportHeaderTitle:TextView featureSportHeaderSubhead:TextView featureSportHeaderWebView:WebView loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView sportListSwipeRefreshLayout:SwipeRefreshLayout sportList:RecyclerView",
            "fragment_wh_ac_approved ac_approved_message:TextView ac_approved_promo_code_message:TextView ac_approved_next_button:Button",
            "fragment_wh_ac_contact_info ack_layout:ViewGroup email_entered_checkmark:ImageView emailEditText:EditText rewardsEditText:EditText rewardsLayout:LinearLayout rewards_entered_checkmark:ImageView mobile_number_entered_checkmark:ImageView phoneEditText:EditText pinEditText:TextInputEditText pin_entered_checkmark:ImageView input_layout_pin:TextInputLayout ssnEditText:EditText ssn_entered_checkmark:ImageView",
            "fragment_wh_ac_contact_info_ack_dc ackOneCheckbox:CheckBox ackTwoCheckBox:CheckBox ackThreeCheckBox:CheckBox ackFourCheckBox:CheckBox ackOneCheckBoxText:TextView",
            "fragment_wh_ac_contact_info_ack_ia iAgreeCheckBox:CheckBox iAgreePrivacyCheckBox:CheckBox iAgreeProhibitedCheckBox:CheckBox iAgreePrivacyCheckBoxText:TextView iAgreeCheckBoxText:TextView",
            "fragment_wh_ac_contact_info_ack_il ackOneCheckbox:CheckBox ackTwoCheckBox:CheckBox ackThreeCheckBox:CheckBox ackFourCheckBox:CheckBox ackOneCheckBoxText:TextView",
            "fragment_wh_ac_contact_info_ack_nv ackOneCheckbox:CheckBox ackOneCheckBoxText:TextView",
            "fragment_wh_ac_final_step ac_user_awid:TextView ac_final_step_button:Button",
            "fragment_wh_ac_landing_page ageRequirements:TextView accountCreationSteps:RecyclerView promoCodeButton:Button promoCodeEditText:EditText",
            "fragment_wh_ac_map loadingSpinnerLayout:WHProgressSpinnerLayout loadingLayout:RelativeLayout map_view_sportsbook_locations:MapView sportsBookLocationsRecyclerView:RecyclerView",
            "fragment_wh_ac_scan_id reset_button:ImageButton capture_id_front_text:TextView scanIDUserInfoRecyclerView:RecyclerView idBack:ImageView idBackLayout:LinearLayout idFront:ImageView idFrontLayout:LinearLayout",
            "fragment_wh_ac_status ac_status_processing:LinearLayout ac_failure_processing_account:TextView accept_failure_button:Button",
            "fragment_wh_ac_submission outerLayout:RelativeLayout verifyLocationLinearLayout:LinearLayout sportsBookTextView:TextView errorLinearLayout:LinearLayout errorSportsbookTextView:TextView tryAgainButton:Button selfieLinearLayout:LinearLayout takeSelfieButton:Button",
            "fragment_wh_ac_verify_details verifyIDUserInfoRecyclerView:ListView",
            "fragment_wh_account_history webView:WebView loadingSpinner:ProgressBar",
            "fragment_wh_betslip_right_drawer betSlipMessageBox:RelativeLayout betSlipWarningTextView:TextView errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView userBalance:TextView checkOutLayout:RelativeLayout checkOutTotalCostAmount:TextView checkOutTotalPayoutAmount:TextView betSlipPlaceBetLayout:RelativeLayout btnClearSlip:Button btnBetSlipPlaceBet:Button betSlipList:RecyclerView sportListSwipeRefreshLayout:SwipeRefreshLayout betSlipCloseButtonLayout:LinearLayout",
            "fragment_wh_blocker errorMessageLayout:RelativeLayout errorTitle:TextView errorMessages:TextView actionButton:Button",
            "fragment_wh_cooling_off loadingLayout:WHProgressSpinnerLayout setCoolingOffButton:Button txtCoolingOffDescription:TextView",
            "fragment_wh_market loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView swipeRefreshLayout:SwipeRefreshLayout marketsRecyclerView:RecyclerView scoreBoard:WebView",
            "fragment_wh_markets loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView viewPager:ViewPager pager_tab_strip:PagerTabStrip",
            "fragment_wh_my_odds sportList:RecyclerView myOddsCompetitionsListSwipeRefreshLayout:SwipeRefreshLayout errorMessageLayout:RelativeLayout loadingSpinnerLayout:WHProgressSpinnerLayout my_odds_competition_name_title_bar:TextView",
            "fragment_wh_opportunities loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView viewPager:ViewPager opportunitiesViewPagerIndicatorDots:LinearLayout pager_tab_strip:PagerTabStrip",
            "fragment_wh_opportunity errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView loadingSpinnerLayout:WHProgressSpinnerLayout swipeRefreshLayout:SwipeRefreshLayout opportunityList:RecyclerView",
            "fragment_wh_parlay_card loadingSpinner:ProgressBar errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView parlayCardList:RecyclerView",
            "fragment_wh_parlay_card_confirm_bet btnReceiptClose:Button receiptStatusTitle:TextView receiptMessageTextView:TextView receiptBetType:TextView receiptTicketId:TextView parlayCardEntriesTextView:TextView receiptCostTextView:TextView receiptMaxPayoutTextView:TextView",
            "fragment_wh_parlay_card_place_bet parlayEntriesListView:ListView parlayCardTitle:TextView parlayCardPayoutAmountTextView:TextView selectionsAtPayoutTextView:TextView parlayCardWagerEditText:EditText parlayCardPlaceBetMinMaxTextView:TextView parlayCardPlaceBetTotalPayoffTextView:TextView backButtonImageViewWrapper:RelativeLayout btnParlayCardPlaceBet:Button",
            "fragment_wh_parlay_card_selection parlayCardTitle:TextView parlayCardSelectionMaxMinTextView:TextView selectionsNumberTextView:TextView parlayCardWagerTextView:TextView btnParlayCardPlaceBet:Button loadingSpinner:ProgressBar errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView parlayEntriesGridView:GridView",
            "fragment_wh_phone_entry phoneNumberTextInputLayout:TextInputLayout phoneNumberEditText:EditText registerPhoneButton:Button",
            "fragment_wh_quick_bet_config quickBetStatusTextView:TextView quickBetEnabledConfigDetailLayout:LinearLayout quickBetDescriptionTextView:TextView quickBetConfigAmountTextView:TextView quickBetWagerEditText:WHWagerEditText moreInfoButton:ImageButton quickBetSaveSuccessLayout:RelativeLayout quickBetToggleButton:Button",
            "fragment_wh_receipt betSlipWarningIconLayout:RelativeLayout betSlipWarningIcon:ImageView betSlipReceiptWarningTitle:TextView betSlipReceiptWarningContent:TextView betSlipCloseButton:Button ticketsList:RecyclerView",
            "fragment_wh_reset_pin_update_pin txtPasswordFormat:TextView newPasswordWrapper:TextInputLayout newPasswordEditText:EditText confirmPasswordWrapper:TextInputLayout confirmNewPinEditText:EditText submitButton:Button",
            "fragment_wh_reset_pin_verify_pin txtError:TextView currentPinEditText:EditText confirmButton:Button",
            "fragment_wh_selection loadingSpinnerLayout:WHProgressSpinnerLayout errorMessageLayout:RelativeLayout errorImageView:ImageView errorMessage:TextView selectionTitle:TextView opportunityEventTitle:TextView selectionsList:RecyclerView",
            "fragment_wh_self_limits loadingLayout:WHProgressSpinnerLayout txtPendingDeposits:TextView txtPendingSpending:TextView txtPendingTime:TextView btnDepDaily:Button btnDepWeekly:Button btnDepMonthly:Button btnSpendDaily:Button btnSpendWeekly:Button btnSpendMonthly:Button btnTimeDaily:Button daily_weekly_limit_data_error:TextView daily_monthly_limit_data_error:TextView weekly_monthly_limit_data_error:TextView limits_update_available_at:TextView depositLimitsLayout:LinearLayout spendingLimitsLayout:LinearLayout timeLimitsLayout:LinearLayout",
            "fragment_wh_splash progressSpinner:ProgressBar splashProgressBarView:View appTitle:TextView splashCopyright:TextView versionLabel:TextView debugWarning:TextView whLogoLayout:RelativeLayout b2bLogoLayout:RelativeLayout",
            "fragment_wh_sportsbooks_map mapView:MapView addressRecyclerView:RecyclerView",
            "row_account_creation_scan_id_info scanIDInfoTitle:TextView scanIDInfoUserData:EditText",
            "row_account_creation_steps accountCreationStepName:TextView accountCreationStepCompletedCheckmark:ImageView",
            "row_bet_slip_combo betSlipTypeLayout:LinearLayout comboBetCount:TextView comboTypeName:TextView betSlipComboName:TextView betSlipComboBets:TextView betSlipPayoutLabel:TextView betSlipComboOdds:TextView betSlipWagerEditText:WHWagerEditText betSlipWagerLayout:RelativeLayout loadingSpinner:ProgressBar",
            "row_bet_slip_notification betSlipWarningTextView:TextView",
            "row_bet_slip_receipt betSlipReceiptTicketDescription:TextView betSlipReceiptTicketStatus:TextView rejectIcon:ImageView betSlipReceiptLegsName:TextView betSlipReceiptEventMarketName:TextView betSlipReceiptStartAt:TextView betSlipReceiptCost:TextView betSlipReceiptPayout:TextView betSlipReceiptTicketStatusLayout:RelativeLayout betSlipReceiptLegsLayout:LinearLayout betSlipReceiptLegLayout:LinearLayout betSlipReceiptMisMatchLayout:LinearLayout",
            "row_bet_slip_single mainSingleBetSlipCellLayout:LinearLayout betSlipTypeLayout:LinearLayout singleBetCount:TextView betSlipCellHeaderLayout:LinearLayout betSlipTitleLayout:LinearLayout betSlipSelectionName:TextView betSlipWagerPointTextView:TextView betSlipRemoveItem:ImageView betSlipEventName:TextView betSlipCompetitionNameAndMarket:TextView betSlipWagerEditText:WHWagerEditText betSlipWagerPrettyLine:TextView betSlipPayoutLabel:TextView betSlipSuspendedTag:TextView betSlipOffTag:TextView loadingSpinner:ProgressBar betSlipWagerLayout:RelativeLayout selectionArrowImageView:ImageView pointArrowImageView:ImageView buyHalfLabelLayout:RelativeLayout buyHalfLabel:TextView",
            "row_bet_slip_tease_buttons betSlipTypeLayout:RelativeLayout teaserButtonTypeName:TextView betSlipTeaserButtonsLayout:LinearLayout",
            "row_bet_slip_teased_selections betSlipTypeLayout:LinearLayout teasedBetCount:TextView betSlipTeaserSelectionTypeName:TextView betSlipTeaseSelectionName:TextView betSlipEventName:TextView betSlipCompetitionName:TextView betSlipMarketName:TextView",
            "row_my_odds_competitions sportListTitle:TextView sportListSubTitle:TextView sportListRowIcon:ImageView inPlayLayout:LinearLayout parlayInfoText:TextView parlayInfoLayout:LinearLayout",
            "row_my_odds_opportunity_markets opportunity_selection_title:TextView",
            "row_navigation_drawer drawerRowIcon:ImageView drawerRowTitle:TextView drawerDividerTop:View drawerDivider:View drawerRowSwitchView:Switch",
            "row_parlay_card_entry_button parlayCardEntryButtonTextViewWrapper:RelativeLayout parlayCardEntryButtonTextView:TextView subHeaderDate:TextView subHeaderTime:TextView subHeaderDateWrapper:LinearLayout subHeaderTimeWrapper:LinearLayout parlayCardEntryButton:RelativeLayout",
            "row_parlay_card_place_bet_entries parlayCardEntryNumberTextView:TextView parlayCardEntryDescTextView:TextView",
            "row_parlay_competitions parlayInfoText:TextView parlayInfoLayout:LinearLayout sportListTitle:TextView sportListSubTitle:TextView",
            "row_parlay_menu iconTextView:TextView parlayNameTextView:TextView",
            "row_sport_competitions sportListTitle:TextView sportListSubTitle:TextView sportListRowIcon:ImageView inPlayLayout:LinearLayout parlayInfoText:TextView parlayInfoLayout:LinearLayout",
            "row_sport_opportunity opportunity_selection_title:TextView listDivider:View opportunityCard:CardView opportunityEventTitle:TextView opportunitySubTitleDateLayout:LinearLayout dayNameInWeek:TextView monthYearString:TextView timeString:TextView bettingOnTag:TextView bettingOffTag:ImageView firstSelectionTeamName:TextView secondSelectionTeamName:TextView secondaryBetCountLayout:LinearLayout clickableSecondaryBetCountLayout:LinearLayout marketNameLayout:LinearLayout mlbLayout:LinearLayout plLayout:LinearLayout totLayout:LinearLayout mlbFirstSelectionLayout:WHSelectionMLBButton mlbSecondSelectionLayout:WHSelectionMLBButton plFirstSelectionLayout:WHSelectionPointTypeButton plSecondSelectionLayout:WHSelectionPointTypeButton totFirstSelectionLayout:WHSelectionPointTypeButton totSecondSelectionLayout:WHSelectionPointTypeButton middleSelectionTeamName:TextView optionalThreeItemDivider:View mlbMiddleSelectionLayout:WHSelectionMLBButton mlbLabel:TextView plbLabel:TextView totLabel:TextView marketNameViewHolder:View firstSelectionLogo:ImageView secondSelectionLogo:ImageView proBetHeader:RelativeLayout secondaryBetCountTextView:TextView",
            "row_sport_opportunity_markets proBetHeader:RelativeLayout opportunity_selection_title:TextView",
            "row_sport_selection selectionName:TextView selectionButtonLayout:WHSelectionMLBButton sectionDivider:View",
            "row_sportbook_locations sportsBookLocationTitle:TextView streetAddress:TextView bottomDivider:View imHereButton:Button contentViewLayout:LinearLayout",
            "row_wee_man_dialog weeManButtonTextView:TextView weeManButtonImageView:ImageView weeManButtonLayout:LinearLayout",
            "tutorial_pager_images_view brandedFirstLayout:LinearLayout tutorialImageView:ImageView tutorialDescTitle:TextView tutorialDescContent:TextView",
            "wh_message_info_dialog_content messageInfoTextView:TextView",
            "wh_mlb_selection_button clickableSelectionLayout:LinearLayout selectionSUSPTag:TextView selectionText:TextView selectionArrowImageView:ImageView",
            "wh_points_type_selection_button clickableSelectionLayout:LinearLayout selectionSUSPTag:TextView leftSelectionTextView:TextView offSelectionTextView:TextView rightSelectionTextView:TextView selectionArrowImageView:ImageView",
            "wh_profile_dialog profileDialogAccountName:TextView profileDialogAccountBalance:TextView profileDialogAccountNumber:TextView profileDialogUndecidedBalance:TextView WeemanDialogGrid:GridView"
    };

    /**
     * Prefixes that typeOf tries in this order, each ending in a dot so a simple name can be
     * appended. The order decides ties: Toolbar exists in both androidx.appcompat.widget and
     * android.widget, and the AppCompat class, listed first, is the one checked. A type found
     * under none of these prefixes fails the test in typeOf, unless its name starts with WH or is
     * MapView.
     */
    private static final String[] PACKAGES = {"androidx.appcompat.widget.", "android.widget.", "android.view.",
            "android.webkit.", "androidx.drawerlayout.widget.", "androidx.viewpager.widget.",
            "androidx.swiperefreshlayout.widget.", "androidx.recyclerview.widget.", "androidx.cardview.widget.",
            "com.google.android.material.textfield.", "com.google.android.gms.maps.", "com.wh.us.views."};

    /**
     * Passes only when every row that inflates holds each listed id with a matching type and at
     * least one row inflates. Reflection errors, such as a misspelt layout or id name, escape as
     * exceptions and fail it as well.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeCasts() throws Exception {
        // A bare AppCompatActivity, not one of the app's activities. With the plain Application
        // named in @Config, none of the app's own startup or screen code runs, so only the layouts
        // themselves are exercised.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() creates it. This way the activity, and
        // the inflater taken from it, resolve the theme attributes the layouts use against the
        // app's theme rather than a default one.
        controller.get().setTheme(R.style.AppTheme);
        // setup() drives the activity through create, start and resume, so it is a live activity
        // when inflation begins.
        AppCompatActivity activity = controller.setup().get();
        // The activity's own inflater, so views are created with the themed activity as their
        // context.
        LayoutInflater inflater = activity.getLayoutInflater();
        // Counts rows that inflated and passed all their checks; skipped rows are not counted.
        int checked = 0;
        // Rows are checked in array order, and the first failing assertion ends the test, so rows
        // after it go unchecked in that run.
        for (String row : LAYOUTS) {
            // Single spaces separate the tokens: parts[0] is the layout name and each later token
            // an id:Type pair. For "dialog_two_factor editCode:EditText txtIncorrect:TextView",
            // parts holds three entries. Two spaces in a row would yield an empty token, which no
            // R.id field matches, so the test would error.
            String[] parts = row.split(" ");
            // Reads the static int field of the generated R.layout class named by parts[0]; getInt
            // takes null because the field is static. A name with no such layout throws
            // NoSuchFieldException, which the test declares and so fails on.
            int layout = R.layout.class.getField(parts[0]).getInt(null);
            // Assigned only inside the try, since a failed inflation either skips the row or fails
            // the test.
            View root;
            try {
                // A fresh FrameLayout serves as the parent, so the root's layout_width and
                // layout_height are read into FrameLayout parameters. attachToRoot false keeps the
                // view detached and returns the layout's own root. A layout whose root is a merge
                // tag cannot inflate this way, because the inflater requires attachToRoot true for
                // it, and would fail below with its name.
                root = inflater.inflate(layout, new FrameLayout(activity), false);
            } catch (InflateException e) {
                // Only failures traced to an app class or a fragment tag are skipped; the row's
                // ids then go unchecked, and the row does not count toward checked.
                if (isMissingAppClass(e)) {
                    continue;
                }
                // Any other inflation failure fails the test with the layout name as message and
                // the original exception as cause, for example a misspelt framework widget tag.
                throw new AssertionError(parts[0], e);
            }
            // Starts at 1 to skip the layout name in parts[0].
            for (int i = 1; i < parts.length; i++) {
                // idType[0] is the id name and idType[1] the simple type name, for example
                // "editCode" and "EditText".
                String[] idType = parts[i].split(":");
                // The id is resolved through the R.id class by reflection, so an id name that no
                // layout declares throws NoSuchFieldException rather than failing an assertion.
                // findViewById searches the root and all its descendants, so the id may sit at any
                // depth or on the root itself.
                View view = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                // An id declared elsewhere but absent from this layout gives null, and the message
                // names both, for example "dialog_two_factor lacks editCode".
                assertNotNull(parts[0] + " lacks " + idType[0], view);
                // null means the type is one of the app's own WH views or MapView and was found
                // under no listed prefix; see typeOf.
                Class<?> type = typeOf(idType[1]);
                // isInstance accepts subclasses, so a view inflated as a subclass of the listed
                // type, such as AppCompatButton for a Button, passes. A null type skips the type
                // check and keeps only the presence check. A failure reads, for example,
                // "dialog_two_factor: editCode is no EditText".
                assertTrue(parts[0] + ": " + idType[0] + " is no " + idType[1], type == null || type.isInstance(view));
            }
            // Reached only when every id of the row was found with a matching type.
            checked++;
        }
        // Fails when every row was skipped, so a run in which no layout could be inflated does not
        // pass without checking anything.
        assertTrue(checked > 0);
    }

    /**
     * Decides whether an inflation failure stems from a class or fragment that the bare test
     * activity cannot provide; true skips the row in the test, and false fails it.
     */
    private static boolean isMissingAppClass(Throwable e) {
        // Walks the cause chain, since the inflater wraps the real error, such as a
        // ClassNotFoundException, in one or more InflateExceptions. The loop ends where getCause
        // returns null.
        for (Throwable t = e; t != null; t = t.getCause()) {
            // String.valueOf turns a null message into the text "null", which does not match.
            // matches needs the whole message to fit, hence the leading and trailing .* around the
            // package names. A message naming com.wh.us.views.WHWagerEditText matches; one naming
            // a class under android.widget does not.
            if (t instanceof ClassNotFoundException && String.valueOf(t.getMessage()).matches(".*(com\\.wh\\.us|com\\.google\\.android\\.gms)\\..*")) {
                // The first matching throwable in the chain settles it; later causes are not
                // examined.
                return true;
            }
            // the app's fragments (e.g. the drawers) need the app's state, which a bare activity lacks
            if (t instanceof InflateException && String.valueOf(t.getMessage()).endsWith("Error inflating class fragment")) {
                // Matched by its ending, so whatever position text the inflater puts before "Error
                // inflating class fragment" does not matter.
                return true;
            }
        }
        // No throwable in the chain matched, so the failure is taken as a real layout error.
        return false;
    }

    /** The class of a simple type name; null for a view class not yet in the build. */
    private static Class<?> typeOf(String simpleName) {
        // Returns at the first prefix under which the class loads, so the order of PACKAGES
        // decides which class a shared simple name maps to.
        for (String pkg : PACKAGES) {
            try {
                // Class.forName loads and initialises the class with this test class's loader. A
                // name missing under this prefix throws ClassNotFoundException, and the loop moves
                // on to the next prefix.
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // The fallback once every prefix has failed: the app's own WH views and MapView then yield
        // null, so only presence is checked, for example MapView when the maps classes are not on
        // the test classpath.
        if (simpleName.startsWith("WH") || simpleName.equals("MapView")) {
            return null;
        }
        // Any other unresolved name, such as a misspelt "Textview", fails at once instead of
        // silently skipping its type check.
        throw new AssertionError("unknown view type " + simpleName);
    }
}
