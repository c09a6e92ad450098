package com.wh.us.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHUserMessages;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows use of an AlertDialog to show contents of server messages.
 *
 */
public class WHMessageInfoDialog implements WHDataRefreshListener {
    /**
     * Tag string for this class; not read anywhere in this class.
     */
    public String TAG = WHMessageInfoDialog.class.getSimpleName();
    private ProgressDialog progressDialog;
    private WHBaseActivity activity;
    private WHMessageInfoDoneProcessInterface messageInfoDoneProcessInterface;
    /**
     * Index of the message whose dialog is showing. The button handlers and dataRefreshDidFinish
     * read it to choose the next message.
     */
    private int currentMessageIndex;
    /**
     * Set only by the Cancel button of an accept message and cleared for each new message.
     * dataRefreshDidFinish then sends the user to the splash screen instead of continuing.
     */
    private boolean isCancel;
    /**
     * Created with this as listener, so posted responses report back to dataRefreshDidFinish.
     * Button handlers create one with a null listener if it is still missing.
     */
    private WHUserMessages updateUserMessage;

    /**
     * Copy of the list being walked, rebuilt on every step.
     */
    private List<WHMessageInfo> messagesList;

    /**
     * When true, already-read messages are shown again, accept and persist answers are posted, and
     * advancing past an accept waits for the server response.
     */
    private boolean needCallBack;

    public WHMessageInfoDialog(WHBaseActivity activity, WHMessageInfoDoneProcessInterface messageInfoDoneProcessInterface) {
        this.messageInfoDoneProcessInterface = messageInfoDoneProcessInterface;
        this.activity = activity;
    }

    /**
     * Set whether response needs to be posted back to server.
     */
    public void setNeedCallBack(boolean needCallBack) {
        this.needCallBack = needCallBack;
    }

    /**
     * Begins processing of messages.  When completed will invoke the
     * doneProcessingServerMessages method of messageInfoDoneProcessInterface.
     */
    public void startProcessingServerMessages(List<WHMessageInfo> messageInfoList) {
        // A null list does nothing and never calls doneProcessingServerMessages. An empty list
        // calls it at once.
        if (messageInfoList != null) {
            // The first dialog is built before updateUserMessage exists. Its handlers only run on
            // a click, after the next line has set it.
            processNextServerMessage(0, messageInfoList);
            updateUserMessage = new WHUserMessages(activity, this);
        }
    }

    /**
     * Uses AlertDialog to display a serverMessage.  Processes each message one at a time by recurisvely invoking
     * itself after user response from prior message.
     *
     * @param index
     */
    private void processNextServerMessage(final int index, final List<WHMessageInfo> messageInfoList) {

        // Recorded before any early return, so the index always matches the message being handled.
        currentMessageIndex = index;

        isCancel = false;

        // Terminating case:  return if no more messages to show
        if (messageInfoList == null || messageInfoList.size() < 1) {
            if (messageInfoDoneProcessInterface != null) {
                messageInfoDoneProcessInterface.doneProcessingServerMessages();
            }
            return;
        }

        // A new copy is made on each step, even though recursive calls pass messagesList itself.
        messagesList = new ArrayList<WHMessageInfo>();
        messagesList.addAll(messageInfoList);

        // Running past the end finishes processing. This is how continueProcessingMessages ends
        // the run when it is not on the last message with needCallBack set.
        if (index >= messageInfoList.size()) {
            if (messageInfoDoneProcessInterface != null) {
                messageInfoDoneProcessInterface.doneProcessingServerMessages();
            }
            return;
        }

        final WHMessageInfo messageInfo = messageInfoList.get(index);

        // Null entries are skipped. Each skip adds one level of recursion, as do already-read
        // messages.
        if (messageInfo == null) {
            processNextServerMessage(currentMessageIndex + 1, messagesList);
        } else {

            // Generate set of previously read messages from messages ids.   Display dialog only if
            // serverMessage has an id that has not already been read.
            Set<String> didReadMessageInfoIds = WHDataStorageManager.shareManager(activity).getDidReadMessageInfoIds();

            // Show the message if needCallBack is set, if the id is empty and cannot be tracked,
            // if there is no read set, or if the id is not in the set ("Don't ask again" adds it).
            if (needCallBack || WHUtility.isEmpty(messageInfo.getId()) || didReadMessageInfoIds == null || !didReadMessageInfoIds.contains(messageInfo.getId())) {

                String messageContent = messageInfo.getMessage();
                CharSequence messageText = messageContent;

                // Read action features from response.   Defaults are false
                final boolean isActionPersist = messageInfo.isActionPersist();
                final boolean isActionAccept = messageInfo.isActionAccept();
                final boolean isActionQuit = messageInfo.isActionQuit();


                // Create message Dailog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Only typed-HTML messages are parsed; all others are shown as plain text.
                if (messageContent != null && messageInfo.isTypeHtml()) {
                    messageText = Html.fromHtml(messageContent);
                }

                // Build custom view and assign content of message
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogView = inflater.inflate(R.layout.wh_message_info_dialog_content, null);
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageInfoTextView);
                messageTextView.setClickable(true);
                // Required to make html links work
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                messageTextView.setText(messageText);
                builder.setView(dialogView);

                // Set dialog's defaults.   Not cancelable, set title to blank
                builder.setCancelable(false);
                builder.setTitle(" ");

                String positiveButtonText = "Ok";
                String negativeButtonText = activity.getString(R.string.cancel);
                String secondaryButtonText = "cancel";
                boolean showCancelButton = false;
                boolean showSecondaryButton = false;

                // Button labels follow one branch only: persist before accept before quit. The
                // positive handler still checks isActionAccept and isActionQuit itself, so a
                // persist message with the accept flag shows "Ok" but acts as an accept.
                if (isActionPersist) {
                    // secondary button if persistent
                    showSecondaryButton = true;
                    secondaryButtonText = "Don't ask again";
                }
                else if (isActionAccept) {
                    // 2 buttons if action is to accept.  Modify text to Accept
                    positiveButtonText = "I Accept";
                    negativeButtonText = activity.getString(R.string.cancel);
                    showCancelButton = true;
                }
                else if (isActionQuit) {
                    // change text of positive button to quit if message is a quit.
                    positiveButtonText = activity.getString(R.string.quit);
                }

                // Define positive button, called if user selects ok or "I Accept"
                builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isActionAccept) {
                            if (needCallBack) {
                                if (updateUserMessage == null) {
                                    updateUserMessage = new WHUserMessages(activity, null);
                                }
                                updateUserMessage.postMessageResponse(messageInfo.getId(), true);
                            }
                            else {
                                continueProcessingMessages();
                            }
                        } else if (isActionQuit) {
                            if (activity != null) {
                                activity.quitEntireApplication();
                                return;
                            }
                        } else {
                            continueProcessingMessages();
                        }
                    }
                });

                // Define negative button.   Only used as "cancel" button
                if (showCancelButton) {
                    // With needCallBack Cancel posts false, and the response leads to the splash
                    // screen. Without it, processing goes on with the next message.
                    builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isCancel = true;
                            if (isActionAccept) {
                                if (needCallBack) {
                                    if (updateUserMessage == null) {
                                        updateUserMessage = new WHUserMessages(activity, null);
                                    }
                                    updateUserMessage.postMessageResponse(messageInfo.getId(), false);
                                    return;
                                }
                            }
                            continueProcessingMessages();
                        }
                    });
                }

                // If dialog to not display action button, use negative button as secondary button
                // Call different on click listener
                if (showSecondaryButton) {
                    // The persist button stores the id as read and posts true when needCallBack is
                    // set (the response advances); otherwise it advances at once.
                    builder.setNegativeButton(secondaryButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Set<String> readIds = new HashSet<String>();
                            if (didReadMessageInfoIds != null) readIds.addAll(didReadMessageInfoIds);
                            readIds.add(messageInfo.getId());
                            WHDataStorageManager.shareManager(activity).setDidReadMessageInfoIds(readIds);
                            if (needCallBack) {
                                if (updateUserMessage == null) {
                                    updateUserMessage = new WHUserMessages(activity, null);
                                }
                                updateUserMessage.postMessageResponse(messageInfo.getId(), true);
                            } else {
                                continueProcessingMessages();
                            }
                        }
                    });
                }

                // The dialog is not cancelable, so only its buttons close it.
                builder.show();
            } else {
                // dialog was already shown and doesn't need to be called back.  Move to next message
                processNextServerMessage(currentMessageIndex + 1, messagesList);
            }
        }

    }

    private void continueProcessingMessages() {

        // On the last message with needCallBack, this finishes directly. Every other case ends in
        // the same callback through the index check.
        if (needCallBack && currentMessageIndex == messagesList.size() - 1) {
            messageInfoDoneProcessInterface.doneProcessingServerMessages();
        }
        else {
            processNextServerMessage(currentMessageIndex + 1, messagesList);
        }
    }

    /**
     * Creates a progress dialog.  Displays message from R.string.loading_message
     */
    private void displayProgressDialog() {
        // Empty title; only the loading message is shown.
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_message));
        progressDialog.show();
    }

    /**
     * Dismisses current progress dialog
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Displays toast message describing error receiving data from server
     *
     */
    private void displayErrorMessage() {
        Toast.makeText(activity, "Login Error:  Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dataRefreshDidFinish(String functionTag) {
        // Called after a posted response. With 3 messages and needCallBack, a response on index 1
        // shows index 2, and a response on index 2 finishes.
        if (activity == null) return;
        dismissProgressDialog();
        if (messageInfoDoneProcessInterface != null) {
            if(isCancel) {
                if(activity!=null) {
                    Toast.makeText(activity,activity.getString(R.string.accept_before_loggin_in),Toast.LENGTH_LONG).show();
                    activity.navigateToSplash();
                }
            }
            else if (needCallBack && currentMessageIndex != messagesList.size() - 1) {
                processNextServerMessage(currentMessageIndex + 1, messagesList);
            }
            else {
                messageInfoDoneProcessInterface.doneProcessingServerMessages();
            }
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String functionTag) {
        if (activity == null) return;
        dismissProgressDialog();
        // Session expiry and the -205 code are handled for any request. The user-message failure
        // below can also apply to the same call.
        if (errorCode == 401) {
            activity.logout();
            WHUtility.showSessionExpiredToastMessage(activity);
        }
        else if(errorCode == -205) {
            activity.navigateToSplash();
        }
        // Only failures of the message-response post report failedUpdateUserResponse.
        if (updateUserMessage != null &&
                WHUserMessages.TAG.equalsIgnoreCase(functionTag)) {
            displayErrorMessage();
            if (messageInfoDoneProcessInterface != null) {
                messageInfoDoneProcessInterface.failedUpdateUserResponse();
            }
        }
    }

    @Override
    public void dataRefreshStart(String functionTag) {
        if (activity == null) return;
        displayProgressDialog();
    }

    /**
     * Callbacks for the caller. Only one of them, or neither, is called per run.
     */
    public interface WHMessageInfoDoneProcessInterface {
        public void doneProcessingServerMessages();

        public void failedUpdateUserResponse();

    }

}
