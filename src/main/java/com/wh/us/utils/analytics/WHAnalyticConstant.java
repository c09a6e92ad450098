/*
 * Holds string constants grouped by flow: event names for account creation, deposit, bet slip,
 * login, how-it-works and quick bet, plus attribute names for values attached to them. The fields
 * are package-private statics, so only classes in this package can read them. Most event names use
 * a dotted flow.action form, while a few use underscores instead.
 */
package com.wh.us.utils.analytics;

public class WHAnalyticConstant
{
    // BEGIN - Analytics for Account Creation
    static String WH_ACCOUNT_CREATION_START = "createaccount.start2";
    static String WH_ACCOUNT_CREATION_IM_HERE = "createaccount.imhere6";
    static String WH_ACCOUNT_CREATION_SCAN_ID = "createaccount.scanidnext4";
    static String WH_ACCOUNT_CREATION_CONTACT_INFO = "createaccount.accountinfonext3";
    static String WH_ACCOUNT_CREATION_SELFIE = "createaccount.takephoto7";
    static String WH_ACCOUNT_CREATION_APPROVED = "createaccount.approvednext8";
    static String WH_ACCOUNT_CREATION_REJECTED = "createaccount.rejection";
    static String WH_ACCOUNT_CREATION_LINK = "createaccount.open1";
    static String WH_ACCOUNT_CREATION_HEAD_TO_SPORTS_BOOK = "createaccount.headtoSBpopup5";
    static String WH_ACCOUNT_CREATION_FINISHED = "createaccount.continuetoapp9";
    // END - Analytics for Account Creation

    // BEGIN - Analytics for Deposit Funds
    static String WH_DEPOSIT_FUNDS_INITIAL = "depositfunds_initial";
    // END - Analytics for Deposit Funds

    // BEGIN - Analytics for BetSlip
    static String WH_BET_SLIP_SINGLE_BETS = "betslip.SingleBets";
    static String WH_BET_SLIP_PARLAY_BETS = "bestlip.ParlayBets";
    static String WH_BET_SLIP_ROUND_ROBIN_BETS = "betslip.RoundRobinBets";
    static String WH_BET_SLIP_TOTAL_STAKE = "betslip.TotalStake";
    static String WH_BET_SLIP_TOTAL_BETS = "betslip.TotalBets";
    static String WH_BET_SLIP_ID = "betslip.ID";
    static String WH_BET_SLIP_SELECTION_BET_TYPE = "betslip.SelectionBetType";
    static String WH_BET_SLIP_SELECTION_GAME_TYPE = "betslip.SelectionGameType";
    static String WH_BET_SLIP_SELECTION_SCREEN_LOCATION = "betslip.SelectionScreenLocation";
    /**
     * Holds the same string as WH_BET_SLIP_ADD below, so the two fields yield one identical key.
     */
    static String WH_BET_SLIP_SELECTION_ADD = "betslip.Add";

    static String WH_BET_SLIP_ADD = "betslip.Add";
    static String WH_BET_SLIP_SUBMIT = "betslip.Submit";
    static String WH_BET_SLIP_PURCHASE = "betslip.Purchase";
    static String WH_BET_SLIP_ERROR = "betslip.error";
    // END - Analytics for BetSlip

    // BEGIN - Analytics for the Login Process
    static String WH_LOGIN_SUBMIT = "login.Submit";
    static String WH_LOGIN_ERROR = "login.Error";
    /**
     * Underscore form, separate from the dotted WH_LOGIN_COMPLETE key below; the two strings are
     * distinct keys.
     */
    static String WH_LOGIN_COMPLETE_UNDERSCORE = "whus_login_complete";
    static String WH_LOGIN_COMPLETE = "login.Complete";
    // END - Analytics for the Login Process

    // BEGIN - Create Account Analytics
    static String WH_CREATE_ACCOUNT_SCAN_ID = "createaccount_scanid";
    /**
     * Underscore-style names, distinct from the dotted createaccount.* names at the top.
     */
    static String WH_CREATE_ACCOUNT_ACCOUNT_INFO = "createaccount_accountinfo";

    /**
     * From here on, values are camel-case field names, not flow.action event names.
     */
    static String WH_ACCOUNT_CREATION_SCAN_ID_FIRST_NAME = "firstName";
    static String WH_ACCOUNT_CREATION_SCAN_ID_LAST_NAME = "lastName";
    static String WH_ACCOUNT_CREATION_SCAN_ID_DATE_OF_BIRTH = "dateOfBirth";
    static String WH_ACCOUNT_CREATION_SCAN_ID_ADDRESS = "address";
    static String WH_ACCOUNT_CREATION_CONTACT_INFO_PHONE_NUMBER = "phoneNumber";
    static String WH_ACCOUNT_CREATION_CONTACT_INFO_EMAIL = "emailAddress";
    /**
     * Capitalized unlike the camel-case keys above; Java string equality is case-sensitive, so the
     * case must stay as written.
     */
    static String WH_ACCOUNT_NUMBER = "AccountNumber";
    static String WH_ERROR_STRING = "ErrorString";

    // END - Create Account Analytics

    // BEGIN - How It Works
    static String WH_HOW_IT_WORKS = "howitwork.open";
    // END - How It Works

    // BEGIN - QuickBet
    static String WH_QUICK_BET_LAUNCH = "quickbet.Launch";
    static String WH_QUICK_BET_WAGER_AMOUNT = "quickbet.WagerAmount";
    static String WH_QUICK_BET_SUBMIT = "quickbet.Submit";
    static String WH_QUICK_BET_COMPLETE = "quickbet.Complete";
    static String WH_QUICK_BET_ERROR = "quickbet.Error";
    /**
     * Lowercase action, unlike the capitalized actions earlier in this group; the case is part of
     * the key.
     */
    static String WH_QUICK_BET_CLOSE = "quickbet.close";
    // END - QuickBet


}
