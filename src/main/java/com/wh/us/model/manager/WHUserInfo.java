/*
 * Holds the logged-in user's account fields in one lazily created shared instance. shared()
 * returns that instance, set() fills the account number, names and balances from an account JSON
 * object whose keys come from string resources, and setters change the token and account number
 * directly. The name getters turn null into an empty string.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the relevant user info of the logged in user.
 */
public class WHUserInfo
{

    /* MARK: Class Variables */

    private static WHUserInfo userInfo;

    /**
     * set() does not read the token from JSON; it changes only through setToken.
     */
    private String token;
    private String accountNumber;
    private String firstName;
    private String lastName;
    private String nickName;
    private String password;
    private double balanceCurrent;
    private double balanceUndecided;
    /**
     * Starts at 0 and keeps its previous value when the JSON lacks the ticket key.
     */
    private int numberIRSTickets = 0;

    /* MARK Lifecycle */

    private WHUserInfo()
    {

    }

    public static WHUserInfo shared()
    {
        // Created on the first call; later calls return the same object, so every caller sees and
        // changes the same fields.
        if (userInfo == null)
        {
            userInfo = new WHUserInfo();
        }
        return userInfo;
    }

    public void set(Context context, JSONObject jsonObj) throws JSONException
    {
        String accountNumberKey = context.getString(R.string.json_account_account_id_key);
        String firstNameKey = context.getString(R.string.json_account_first_name_key);
        String lastNameKey = context.getString(R.string.json_account_last_name_key);
        // the nick name key is looked up but not read from the JSON
        context.getString(R.string.json_account_nick_name_key);
        String balanceCurrentKey = context.getString(R.string.json_account_balance_amount_key);
        String balanceUndecidedKey = context.getString(R.string.json_account_undecided_amount_key);
        String irsTicketsKey = context.getString(R.string.json_account_irs_ticket_count_key);

        // getString and getDouble throw JSONException for a missing key, so set() stops partway:
        // if the last name key is absent, accountNumber and firstName already hold the new values.
        this.accountNumber = jsonObj.getString(accountNumberKey);
        this.firstName = jsonObj.getString(firstNameKey);
        this.lastName = jsonObj.getString(lastNameKey);

        // set Current Balance
        this.balanceCurrent = jsonObj.getDouble(balanceCurrentKey);
        // set Current Undecided
        if (jsonObj.has(balanceUndecidedKey))
        {
            this.balanceUndecided = jsonObj.getDouble(balanceUndecidedKey);
        }
        // set number of IRS tickets
        if (jsonObj.has(irsTicketsKey))
        {
            this.numberIRSTickets = jsonObj.getInt(irsTicketsKey);
        }

    }

    /* MARK Public Methods */

    public String getToken()
    {
        return token;
    }

    public void setToken( String value )
    {
        token = value;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber( String value )
    {
        accountNumber = value;
    }

    public String getFirstName()
    {
        if (firstName == null)
        {
            return "";
        }
        return firstName;
    }

    public String getLastName()
    {
        if (lastName == null)
        {
            return "";
        }
        return lastName;
    }

    public String getNickName()
    {
        return nickName;
    }

    public double getBalanceCurrent()
    {
        return balanceCurrent;
    }

    public double getBalanceUndecided()
    {
        return balanceUndecided;
    }

    public int getNumberIRSTickets()
    {
        return numberIRSTickets;
    }

    public String getPrettyBalance()
    {
        // No currency formatting is applied: 12.5 becomes "12.5" and 10 becomes "10.0".
        return String.valueOf( balanceCurrent );
    }
}
