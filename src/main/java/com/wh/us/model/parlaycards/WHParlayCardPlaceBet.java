/*
 * Places a parlay card wager by posting a form to the ticket URL and parsing the XML reply into a
 * WHParlayCardTicket. Callers set the card number, bet value and wager amount, then call loadData.
 * loadData builds the POST body from those fields, the user token and the currently selected
 * entries, and starts a WHParlayDownloader with this object as its WHDownloadTaskListener. The
 * listener hears the start from doOnPreExecute, network errors from downloadWithError, and the
 * parse outcome from doOnPostExecute. Afterwards, getParlayCardTicket, isPlaceBetError and
 * getParLayCardPlaceBetMessage expose what the reply contained.
 */
package com.wh.us.model.parlaycards;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WHParlayCardPlaceBet implements WHDownloadTaskListener
{
    /**
     * Used as the log tag and also passed as the identifier with every listener callback.
     */
    public  String TAG = "WHParlayCardPlaceBet";

    private String text;
    private String betValue;                                            //Parameter carried to put with the place_bet postParamsString
    private String PCARDNO;                                             //Parameter carried to put with the place_bet postParamsString
    /**
     * Sent as both TKT_COST and BET_AMT; it is empty after the bet-slip constructor until
     * setWagerAmountString is called.
     */
    private String wagerAmountString;                                   //Wager amount
    private String rawData;
    /**
     * Text of the BODY element of a parsed reply. It is not reset between replies, so it keeps an
     * older value when a newer reply has no BODY.
     */
    private String  parLayCardPlaceBetMessage;
    /**
     * Reset to false at the start of each parse and set true when a message element appears before
     * any CONFIRMATION element.
     */
    private boolean placeBetError;
    private Context context;
    private WHParlayDownloader downloader;
    protected WHDataRefreshListener dataRefreshListener;
    private WHBetSlipBasedDataModel betSlip;
    private WHParlayCardTicket parlayCardTicket;

     /**
      * Keeps the bet slip and leaves the wager amount empty, so setWagerAmountString is needed
      * before loadData to send a non-empty cost.
      */
     public WHParlayCardPlaceBet(Context context, WHDataRefreshListener dataRefreshListener, WHBetSlipBasedDataModel betSlip) {
         this.context = context;
         this.dataRefreshListener = dataRefreshListener;
         this.betSlip = betSlip;
         this.wagerAmountString = "" ;
    }

    public WHParlayCardPlaceBet(Context context, WHDataRefreshListener dataRefreshListener, String amount) {
        this.context = context;
        this.dataRefreshListener = dataRefreshListener;
        this.wagerAmountString = amount ;
    }

    /**
     * Replaced with a new ticket once a reply's first tag has been read. It is null before the
     * first such reply, and partly filled if parsing stopped on an exception.
     */
    public WHParlayCardTicket getParlayCardTicket() {
        return parlayCardTicket;
    }

    public void setBetValue(String betValue)
    {
        this.betValue = betValue;
    }
    public void setPCARDNO(String PCARDNO)
    {
        this.PCARDNO = PCARDNO;
    }
    public void setWagerAmountString(String amount){
         this.wagerAmountString = amount;
    }
    public String getParLayCardPlaceBetMessage() { return parLayCardPlaceBetMessage; }
    public boolean isPlaceBetError() { return placeBetError; }

    //custom method will call task (download) class execute
    public void loadData()
    {
        // Without a ticket URL, no request is made and the listener gets error -203 instead of a
        // start callback.
        String ticketUrl = WHEnvironmentManager.shared().getTicketUrl();

        if (ticketUrl == null) {
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-203, TAG);
            }

            return;
        }
        downloader = new WHParlayDownloader(context, this, "wager_offer");
        downloader.setBaseUrl(ticketUrl);
        // The POST body is built here at call time, so the bet value, card number, wager amount
        // and the selection manager's selected entries must all be set before loadData.
        downloader.setPostParamsString(getPostParams());
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.setReadTimeoutInterval(120000);
        downloader.execute();
    }

    /**
     * Encodes the fixed form fields with WHUtility.getPostDataStringFromHashMap, then appends one
     * ENTRY pair per selected entry, so that key repeats. For example, with selected entries
     * numbered 12 and 15, the body ends in "&ENTRY=12&ENTRY=15".
     */
    private String getPostParams()
    {
        //Create the string
        String token            = WHUserInfo.shared().getToken();
        String postParamsString = "";
        HashMap<String,String> params = new HashMap<>();
        params.put("RESPONSE",      "XML");
        params.put("TKT_COST",      wagerAmountString);
        params.put("TKT_TYPE",      "PCARD");
        // LEGS is sent as a fixed 0, while the chosen entries are sent as separate ENTRY pairs
        // appended below.
        params.put("LEGS",          "0");
        params.put("BET_AMT",       wagerAmountString);
        params.put("BET_VALUE",     betValue);
        params.put("PCARDNO",       PCARDNO);
        params.put("FORM",          "PROPOSE_BET");
        params.put("SKIP_CNFRM",    "YES");
        params.put("TOKEN",         token);
        try {
            postParamsString  = WHUtility.getPostDataStringFromHashMap(params);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // If encoding threw, the string is still empty, the ENTRY pairs are skipped, and an empty
        // body is returned.
        if (!WHUtility.isEmpty(postParamsString))
        {
            for (WHParlayCardEntry entry:WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries())
            {
                postParamsString += "&ENTRY=" + entry.getParlayCardSelectionNumber();
            }
        }

        //the session token is masked in the log
        Log.i(TAG, "postParamsString: " + postParamsString.replaceAll("TOKEN=[^&]*", "TOKEN=***"));
        return postParamsString;
    }
    @Override
    public void downloadDidFinish(String result)
    {
        // Only stores the raw reply; parsing and listener notification happen in doOnPostExecute,
        // which receives the result separately.
        this.rawData = result;
    }

    @Override
    public void downloadWithError(int errCode)
    {
        //report download error event to the listener
        Log.i(TAG, "downloadWithError: " + errCode );
        // Passes the downloader's error code through unchanged; no ticket is built and
        // placeBetError is not touched.
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int returnCode, String result)
    {

        // A null result reports -204 and returns before placeBetError is reset or a new ticket is
        // made, so both keep their values from the previous reply.
        if (result == null) {
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-204, TAG);
            }
            return;
        }
        Log.i(TAG, "doOnPostExecute: " + result );

        //Parse XML
        boolean firstServer = false;
        // firstServer turns true at the first STATUS element and gates ERROR capture.
        // firstCONFIRMATION turns true at a CONFIRMATION start tag and decides whether a later
        // message is kept or flags an error, so both depend on element order in the document.
        boolean firstCONFIRMATION = false;
        placeBetError = false;
        try {

            XmlPullParserFactory   factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(result));
            xpp.nextTag();                              // Skip <?xml version="1.0" encoding="utf-8" ?> document line
            int eventType = xpp.getEventType();

            parlayCardTicket = new WHParlayCardTicket();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = xpp.getName();

                // Tag names are matched case-insensitively, and the checks are independent ifs
                // rather than a chain. nextText leaves the parser on the element's END_TAG, which
                // the next() call below then passes. An element read this way that holds child
                // elements throws XmlPullParserException.
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if(name.equalsIgnoreCase("CONFIRMATION")){
                            parlayCardTicket.setIsConfirmation(true);
                            firstCONFIRMATION = true;
                        }

                        if(name.equalsIgnoreCase("STATUS")){
                            String status = xpp.nextText();
                            parlayCardTicket.setStatus(status);
                            if(!firstServer){
                                firstServer = true;
                            }
                        }
                        if(name.equalsIgnoreCase("ERROR")) {
                            // ERROR text is read only after a STATUS element has been seen; an
                            // earlier ERROR is skipped and its text arrives as a plain TEXT event.
                            if (firstServer) {
                                String error = xpp.nextText();
                                parlayCardTicket.setErrorMessage(error);
                            }
                        }

                        if (name.equalsIgnoreCase("ticket_id")) {
                            String ticket_id = xpp.nextText();
                            parlayCardTicket.setTicketId(ticket_id);
                            Log.i(TAG, "parlayCardTicket ticket:" + parlayCardTicket.getTicketId());
                        }

                        if (name.equalsIgnoreCase("timestamp")) {
                            String time_stamp = xpp.nextText();
                            parlayCardTicket.setTimeStamp(time_stamp);
                            Log.i(TAG, "parlayCardTicket time:" + parlayCardTicket.getTimeStamp());
                        }

                        if (name.equalsIgnoreCase("bet_type")) {
                            String bet_type = xpp.nextText();
                            parlayCardTicket.setBetType(bet_type);
                            Log.i(TAG, "parlayCardTicket setBetType:" + parlayCardTicket.getBetType());
                        }

                        if (name.equalsIgnoreCase("selections")) {
                            String selections = xpp.nextText();
                            parlayCardTicket.addTicketSelection(selections);
                            Log.i(TAG, "parlayCardTicket addTicketSelection:" + parlayCardTicket.getTicketSelections().size() + " " + parlayCardTicket);
                        }

                        if (name.equalsIgnoreCase("num_bets")) {
                            String num_bets = xpp.nextText();
                            parlayCardTicket.setNumBets(num_bets);
                            Log.i(TAG, "parlayCardTicket numberBet:" + parlayCardTicket.getNumBets());
                        }

                        if (name.equalsIgnoreCase("ticket_cost")) {
                            String ticket_cost = xpp.nextText();
                            parlayCardTicket.setTicketCost(ticket_cost);
                            Log.i(TAG, "parlayCardTicket ticketCost:" + parlayCardTicket.getTicketCost());
                        }

                        if (name.equalsIgnoreCase("to_win_amt")) {
                            String to_win_amt = xpp.nextText();
                            parlayCardTicket.setToWinAmt(to_win_amt);
                            Log.i(TAG, "parlayCardTicket toWinAmt:" + parlayCardTicket.getToWinAmt());
                        }

                        if (name.equalsIgnoreCase("payoff")) {
                            String payoff = xpp.nextText();
                            parlayCardTicket.setPayOff(payoff);
                            Log.i(TAG, "parlayCardTicket payoff:" + parlayCardTicket.getPayOff());
                        }

                        if (name.equalsIgnoreCase("LINE_MISMATCH")) {
                            // The value comes from the element's mismatch attribute, not its text,
                            // so the parser stays on the start tag.
                            String mismatch = xpp.getAttributeValue(null, "mismatch");
                            parlayCardTicket.setLineMisMatch(mismatch);
                            Log.i(TAG, "parlayCardTicket misMatch:" + parlayCardTicket.getLineMisMatch());
                        }

                        if (name.equalsIgnoreCase("message")) {
                            // A message after a CONFIRMATION start tag is stored on the ticket;
                            // one seen before any CONFIRMATION only sets placeBetError and its
                            // text is not kept.
                            if (firstCONFIRMATION) {
                                String message = xpp.nextText();
                                parlayCardTicket.setMessage(message);
                                Log.i(TAG, "parlayCardTicket message:" + parlayCardTicket.getMessage());

                            } else {
                                placeBetError = true;
                                Log.i(TAG, "parlayCardTicket contains Error MESSAGE: " + placeBetError);
                            }
                        }

                        // BODY text goes to the field returned by getParLayCardPlaceBetMessage,
                        // not to the ticket.
                        if(name.equalsIgnoreCase("BODY")){
                            parLayCardPlaceBetMessage = xpp.nextText();
                            Log.i(TAG, "parlayCardTicket Error MESSAGE: " + parLayCardPlaceBetMessage);
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                }

                eventType = xpp.next();

            }
            // The finish callback fires for any reply that parses without exception, including one
            // that set placeBetError or carried an ERROR, so listeners must check isPlaceBetError
            // and the ticket themselves.
            if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        }
        catch (XmlPullParserException e)
        {
            // A malformed reply, or an element read with nextText that holds child elements, ends
            // parsing with -202 and leaves the ticket partly filled.
            e.printStackTrace();
            Log.i(TAG, "testing pcardPlace bet downloadWithError: " + "XmlPullParserException");
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-202, TAG);
            }
            return;
        } catch (IOException ioException) {
            // An I/O failure from the reader reports -201; neither error path calls
            // dataRefreshDidFinish.
            ioException.printStackTrace();
            if (dataRefreshListener != null)
            {
                dataRefreshListener.dataRefreshWithError(-201, TAG);
            }
            return;
        }

    }

    @Override
    public void doOnPreExecute()
    {
        if (dataRefreshListener != null)
        {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
