/*
 * Turns the ID holder's details held by WHACManager into title/value rows for a RecyclerView and
 * writes edited values back. One of two builders fills idInfoList: buildVerifyInfoList makes ten
 * typed rows, and buildIdInfoList makes five summary rows. Each bound row's EditText copies typed
 * text straight into its row item, so edits collect in the list until saveData copies them into
 * the manager by fixed index. A builder must run before the adapter is asked for a count, since
 * the list starts null.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACVerifyFragment;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHACUtility;

import java.util.ArrayList;
import java.util.List;

public class WHACScanIDInfoAdapter extends RecyclerView.Adapter<WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder> {
    /**
     * Null until a builder runs, and each builder only fills it when it is null or empty, so
     * switching layouts needs clearIdInfoList first.
     */
    private List<WHACScanIDInfoRowItem> idInfoList;
    private LayoutInflater inflater;
    /**
     * Set to true only by buildVerifyInfoList, and only when that call actually builds rows.
     */
    private boolean isVerify;
    private Context context;
    private WHACVerifyFragment fragment;
    /**
     * Field-type codes stored in each row's fieldType; WHACVerifyIDInfoAdapter reads TYPE_DATE and
     * TYPE_NUMERIC to pick the keyboard and length limit.
     */
    public static int TYPE_STRING = 2, TYPE_DATE = 3;
    public static final int TYPE_NUMERIC = 1;
    public static final int REQUEST_CODE = 10;

    public WHACScanIDInfoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isVerify = false;
    }

    public WHACScanIDInfoAdapter(Context context, WHACVerifyFragment fragment){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isVerify = false;
        this.fragment = fragment;
    }

    /**
     * Builds the ten-row editable layout, whose order saveData reads back by index: 0 first name
     * through 9 expiry date. Returns without change if rows already exist, even rows from
     * buildIdInfoList, and unlike that builder it does not notify observers.
     */
    public void buildVerifyInfoList(){
        if(idInfoList == null){
            idInfoList = new ArrayList<WHACScanIDInfoRowItem>();
        } else if (idInfoList.size() > 0) {
            return;
        }

        isVerify = true;

        // Info Row
        WHACScanIDInfoRowItem firstName = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_first_name), WHACManager.shareManager(this.context).getFirstNameString(), TYPE_STRING);
        WHACScanIDInfoRowItem lastName = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_last_name), WHACManager.shareManager(this.context).getLastNameString(), TYPE_STRING);
        // Dates are shown through getFormatACDate, and saveData stores whatever text the row then
        // holds, so the manager gets back the displayed form.
        WHACScanIDInfoRowItem dob = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_date_of_birth), WHACUtility.getFormatACDate(WHACManager.shareManager(context).getDOBString()), TYPE_DATE);
        WHACAddress address = WHACManager.shareManager(context).getAddress();
        // A missing address is replaced by a new empty WHACAddress so the five address getters
        // below can still be called.
        if(address == null){
            address = new WHACAddress();
        }

        WHACScanIDInfoRowItem street1 = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_street), address.getStreet1(), TYPE_STRING);
        WHACScanIDInfoRowItem street2 = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_street_2), address.getStreet2(), TYPE_STRING);
        WHACScanIDInfoRowItem city = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_city), address.getCity(), TYPE_STRING);
        WHACScanIDInfoRowItem state = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_state), address.getState(), TYPE_STRING);
        WHACScanIDInfoRowItem zip = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_zip), address.getZip(), TYPE_NUMERIC);
        WHACScanIDInfoRowItem idNumber = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_number), WHACManager.shareManager(context).getIDNumberString(), TYPE_STRING);
        WHACScanIDInfoRowItem expDate = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_expiration_date), WHACUtility.getFormatACDate(WHACManager.shareManager(this.context).getExpDateString()), TYPE_DATE);

        idInfoList.add(firstName);
        idInfoList.add(lastName);
        idInfoList.add(dob);
        idInfoList.add(street1);
        idInfoList.add(street2);
        idInfoList.add(city);
        idInfoList.add(state);
        idInfoList.add(zip);
        idInfoList.add(idNumber);
        idInfoList.add(expDate);
    }

    /**
     * Builds five read-out rows: full name, address, birth date, ID number and expiry, all typed
     * TYPE_STRING by the two-argument constructor. The name joins first and last with one space,
     * so "Ann" and "Lee" give "Ann Lee".
     */
    public void buildIdInfoList() {
        if (this.idInfoList == null) {
            this.idInfoList = new ArrayList<>();
        } else if (idInfoList.size() > 0) {
            return;
        }

        WHACScanIDInfoRowItem name = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_full_name), WHACManager.shareManager(this.context).getFirstNameString() + " " + WHACManager.shareManager(this.context).getLastNameString());
        WHACScanIDInfoRowItem address = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_address), getFullAddressString(WHACManager.shareManager(this.context).getAddress()));
        WHACScanIDInfoRowItem idNumber = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_number), WHACManager.shareManager(this.context).getIDNumberString());
        String dob = WHACUtility.getFormatACDate(WHACManager.shareManager(this.context).getDOBString());
        String expirationDate = WHACUtility.getFormatACDate(WHACManager.shareManager(this.context).getExpDateString());
        WHACScanIDInfoRowItem birth = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_date_of_birth), dob);
        WHACScanIDInfoRowItem exp = new WHACScanIDInfoRowItem(this.context.getResources().getString(R.string.id_expiration_date), expirationDate);


        this.idInfoList.add(name);
        this.idInfoList.add(address);
        this.idInfoList.add(birth);
        this.idInfoList.add(idNumber);
        this.idInfoList.add(exp);
        notifyDataSetChanged();
    }

    /**
     * Expects the ten-row layout from buildVerifyInfoList; rows 3 to 7 go into a new WHACAddress
     * that replaces the stored address as a whole.
     */
    public void saveData() {
        WHACManager.shareManager(context).setFirstNameString(this.idInfoList.get(0).info);
        WHACManager.shareManager(context).setLastNameString(this.idInfoList.get(1).info);
        WHACManager.shareManager(context).setDOBString(this.idInfoList.get(2).info);
        WHACAddress address = new WHACAddress();
        address.setStreet1(this.idInfoList.get(3).info);
        address.setStreet2(this.idInfoList.get(4).info);
        address.setCity(this.idInfoList.get(5).info);
        address.setState(this.idInfoList.get(6).info);
        address.setZip(this.idInfoList.get(7).info);
        WHACManager.shareManager(context).setAddress(address);

        WHACManager.shareManager(context).setIDNumberString(this.idInfoList.get(8).info);
        WHACManager.shareManager(context).setIDExpDateString(this.idInfoList.get(9).info);
    }


    /**
     * Returns null for a missing address, otherwise the address's own toString text.
     */
    private String getFullAddressString(WHACAddress address) {
        if (address == null) {
            return null;
        }

        return address.toString();
    }

    /**
     * Keeps the list instance but empties it, so the next build call fills it again; observers are
     * not notified.
     */
    public void clearIdInfoList() {
        if (this.idInfoList != null) {
            this.idInfoList.clear();
        }
    }

    @Override
    public WHACScanIDInfoAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_account_creation_scan_id_info, parent, false);
        WHACScanIDInfoAdapterViewHolder viewHolder = new WHACScanIDInfoAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(WHACScanIDInfoAdapterViewHolder viewHolder, final int position) {
        final WHACScanIDInfoRowItem row = this.idInfoList.get(position);

        viewHolder.title.setText(row.title);
        // The old watcher must come off before setText, or setting this row's text would fire it
        // and overwrite the previous row's info with this value.
        if (viewHolder.watcher != null) {
            viewHolder.info.removeTextChangedListener(viewHolder.watcher);
        }
        viewHolder.info.setText(row.info);
        // The watcher captures this row item, so each edit lands in row.info at once; nothing
        // reaches the manager until saveData runs.
        viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.info = s.toString();
            }
        };
        viewHolder.info.addTextChangedListener(viewHolder.watcher);
    }

    @Override
    public int getItemCount() {
        return this.idInfoList.size();
    }

    class WHACScanIDInfoAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        /**
         * Filled from row.info; typed text is copied back into the bound row by the watcher.
         */
        EditText info;
        TextWatcher watcher;
        public WHACScanIDInfoAdapterViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.scanIDInfoTitle);
            info = (EditText) itemView.findViewById(R.id.scanIDInfoUserData);

        }
    }

    /**
     * One displayed field: its label, its value as last edited, and its field-type code.
     */
    class WHACScanIDInfoRowItem {
        String title;
        String info;
        int fieldType;
        TextWatcher textWatcher;

        /**
         * Two-argument form used by buildIdInfoList; the type defaults to TYPE_STRING.
         */
        public WHACScanIDInfoRowItem(String title, String info) {
            this.title = title;
            this.info = info;
            this.fieldType = TYPE_STRING;
        }

        public WHACScanIDInfoRowItem(String title, String info, int ftype) {
            this.fieldType = ftype;
            this.info = info;
            this.title = title;
        }
    }
}
