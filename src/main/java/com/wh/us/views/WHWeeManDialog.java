/*
 * Shows a dialog near an anchor point with the signed-in user's name, account number and balances
 * from WHUserInfo, above a one-column grid of account links. show fills the header views, then
 * loads the links from WHEnvironmentManager and attaches the adapter, so views and gridView exist
 * before the adapter uses them. Each grid row shows a link title with an icon chosen from its
 * text, and a tap hands the row index to processItem. processItem opens either a browser or one of
 * two modal activities, then dismisses the dialog and keeps the chosen link for getLink.
 */
package com.wh.us.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHModalActivity;
import com.wh.us.activities.WHModalWebViewActivity;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class WHWeeManDialog extends WHDialog
{

    /**
     * Shared by every instance; SetupLayout applies it to the grid.
     */
    private static int gridNumColumns = 1;

    private GridView    gridView;
    private List<WHExternalLink> accountLinks;
    private List<String> settingRelatedItems;
    private WHExternalLink clickedLink;

    public WHWeeManDialog( Context context, boolean isModal, DialogInterface.OnCancelListener cancelListener, Point anchor, int anchorGravity )
    {
        super( context, isModal, cancelListener, WHWeeManDialog.getAnchorFromCorner( context, anchor ), anchorGravity );
        this.setContentView( R.layout.wh_profile_dialog );

        clickedLink = null;
        settingRelatedItems = new ArrayList<String>();
        // Filled here, so the lower-cased reset password title is known before any row looks up
        // its icon.
        addSettingReleatedItem();
    }

    /**
     * Shifts the anchor by 35 by 20 density-independent pixels; at density 2.0 that is 70 by 40
     * pixels. The compound assignment truncates the scaled float back to an int. A null anchor
     * stays null.
     */
    private static Point getAnchorFromCorner( final Context context, final Point anchor )
    {
        float density;
        Point offsetCorner;

        offsetCorner = new Point( 35, 20 );

        density = context.getResources().getDisplayMetrics().density;
        offsetCorner.x *= density;
        offsetCorner.y *= density;

        return anchor == null ? null : new Point( anchor.x + offsetCorner.x, anchor.y + offsetCorner.y );
    }

    /**
     * Displays the menu
     */
    @Override
    public void show( )
    {
        // Order matters: the layout runs after super.show, and addItemsToScreen needs gridView,
        // which SetupLayout assigns.
        super.show();
        SetupLayout();
        addItemsToScreen();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    private void addSettingReleatedItem()
    {
        if( settingRelatedItems == null )
            settingRelatedItems = new ArrayList<String>();

        settingRelatedItems.add( m_context.getString( R.string.reset_password ).toLowerCase());
    }


    private void SetupLayout()
    {
        String accountNumber;

        accountNumber = WHUserInfo.shared().getAccountNumber();
        // Both balances pass through the same formatter with false as its second argument. The
        // undecided balance is shown in the view named for undecided balance despite the variable
        // name.
        String availableBalance = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas( String.valueOf( WHUserInfo.shared().getBalanceUndecided() ), false );

        String firstName = WHUtility.setFirstCaseUpperCase(WHUserInfo.shared().getFirstName());
        String lastName = WHUtility.setFirstCaseUpperCase(WHUserInfo.shared().getLastName());

        TextView name = (TextView) findViewById( R.id.profileDialogAccountName );
        name.setText( firstName + " " + lastName);

        String currentBalance = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas( String.valueOf( WHUserInfo.shared().getBalanceCurrent() ), false  );
        TextView balance = (TextView) findViewById( R.id.profileDialogAccountBalance );
        balance.setText( currentBalance );

        TextView accntNumber = ( TextView ) findViewById( R.id.profileDialogAccountNumber );
        accntNumber.setText( accountNumber );

        TextView undecidedView = ( TextView ) findViewById( R.id.profileDialogUndecidedBalance );
        undecidedView.setText( availableBalance );

        gridView = (GridView) findViewById(R.id.WeemanDialogGrid);
        gridView.setNumColumns(gridNumColumns);
    }

    private void SetListAdapter()
    {
        WHWeeManDialog.MyGridViewAdapter adapter = new WHWeeManDialog.MyGridViewAdapter();
        gridView.setAdapter( adapter );

    }
    /**
     * Checks run in sequence and each match overwrites the previous one, so "deposit limits" ends
     * with the block icon even though later checks win. The settings check needs the whole
     * lower-cased title to equal a stored item, while the others match substrings.
     */
    private int getMenuItemIconId(String item)
    {
        int imageResId = R.drawable.menu_star;
        item = item.toLowerCase();

        // Later matches take precedence over earlier ones
        if(item.contains("account history") ) {
            imageResId = R.drawable.transaction;
        }
        if(item.contains("deposit funds")) {
            imageResId = R.drawable.deposit;
        }
        if(item.contains("deposit history")) {
            imageResId = R.drawable.account_menu_account_withdrawal;
        }
        if(item.contains("help")) {
            imageResId = R.drawable.help;
        }
        if(item.contains("open tickets")) {
            imageResId = R.drawable.open_bets;
        }
        if(item.contains("logout")) {
            imageResId = R.drawable.exit;
        }
        if(item.contains("account limits")) {
            imageResId = R.drawable.block_3x;
        }
        if( settingRelatedItems != null && settingRelatedItems.contains( item )){
            imageResId = R.drawable.ic_setting_chathams;
        }
        if(item.contains("deposit limits")) {
            imageResId = R.drawable.ic_block;
        }

        return imageResId;
    }

    private void processItem(int index)
    {
        Intent intent;
        Class<?> activityClass;

        // An index with no matching link only closes the dialog.
        if (accountLinks == null || accountLinks.size() <= index )
        {
            dismiss();
            return;
        }

        clickedLink = accountLinks.get( index );

        // A browser is used only when the link asks for it and has a non-empty title; otherwise
        // the URL opens in an in-app activity.
        if ( clickedLink.isShouldOpenInBrowser() && !WHUtility.isEmpty(clickedLink.getTitle()) )
        {
            intent = new Intent( Intent.ACTION_VIEW, Uri.parse( clickedLink.getUrl() ));
        }
        else
        {



            // Only the "deposit funds" link records an analytics event, tagged with the account
            // number.
            if( clickedLink.getTitle().equalsIgnoreCase("deposit funds")){

                String accountNumber =  WHUserInfo.shared().getAccountNumber();
                WHAnalyticsManager.shareManager(m_context).createDepositFundsEvent( accountNumber );
            }

            activityClass = getModalClass();
            intent = new Intent( m_context, activityClass );
            intent.putExtra( "ACTIVITY_URL_KEY_FOR_INTENT", clickedLink.getUrl());
            intent.putExtra( "ACTIVITY_EXTERNAL_LINK_INDEX_KEY_FOR_INTENT", index );
            intent.putExtra( "ACTIVITY_TITLE_KEY_FOR_INTENT", clickedLink.getTitle());
            intent.putExtra( "ACTIVITY_EXTERNAL_LINK_FEATURED_STRING", clickedLink.getFeatureString());
        }

        m_context.startActivity( intent );
        this.dismiss();
    }

    /**
     * Titles equal, ignoring case, to the reset password, self limits, open ticket or account
     * history strings open WHModalActivity; all other links open WHModalWebViewActivity.
     */
    private Class getModalClass(){
        Class<?> activityClass;
        if (clickedLink.getTitle().equalsIgnoreCase( m_context.getString( R.string.reset_password ) ) ||
                clickedLink.getTitle().equalsIgnoreCase( m_context.getString( R.string.self_limits ) ) ||
                clickedLink.getTitle().equalsIgnoreCase( m_context.getString(R.string.open_ticket) ) ||
                clickedLink.getTitle().equalsIgnoreCase( m_context.getString(R.string.account_history) ) ) {
            activityClass = WHModalActivity.class;
        } else {
            activityClass = WHModalWebViewActivity.class;
        }
        return activityClass;
    }

    private void addItemsToScreen()
    {
        // Extra links are added to the environment manager first, then copied into a new list, so
        // later changes to the manager's list don't alter the rows.
        WHEnvironmentManager.shared().addExtraAccountLinks( getContext() );
        accountLinks = new ArrayList<>();
        accountLinks.addAll( WHEnvironmentManager.shared().getAccountLinks() );
        SetListAdapter();
    }

    public WHExternalLink getLink(){
        return clickedLink;
    }

    /**
     * Row count comes from accountLinks. getItem and getItemId return placeholders, and rows are
     * read directly from the list by position.
     */
    public class MyGridViewAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return accountLinks.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView( final int position, View view, ViewGroup viewGroup )
        {
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

                // Rows are inflated against gridView without attaching, and recycled views are
                // reused.
                view = inflater.inflate(R.layout.row_wee_man_dialog, gridView, false);
            }

            if( position >= accountLinks.size() )
                return null;

            WHExternalLink link = (WHExternalLink) accountLinks.get( position );
            TextView txtView = (TextView) view.findViewById(R.id.weeManButtonTextView);
            txtView.setText( link.getTitle() );

            ImageView imageView = (ImageView) view.findViewById( R.id.weeManButtonImageView );
            imageView.setImageResource( getMenuItemIconId(link.getTitle() ) );

            LinearLayout layout = (LinearLayout) view.findViewById( R.id.weeManButtonLayout );
            // The listener captures this row's final position, so a recycled view receives a new
            // listener on every bind.
            layout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    processItem(position);
                }
            });

            return view;
        }
    }
}
