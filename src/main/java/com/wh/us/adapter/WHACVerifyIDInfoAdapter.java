/*
 * Backs a ListView of the ID fields to check, one WHACVerifyRowItem per row, and keeps WHACManager
 * in step with each edit. In manual-ID mode every row accepts input; otherwise only rows whose
 * titles pass isEditableField do. Each edit is stored in its item, saveData copies all ten items
 * into the manager, and the fragment refreshes its button state. Date rows get slashes inserted as
 * the user types.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACVerifyFragment;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.accountcreation.WHACVerifyRowItem;
import com.wh.us.model.manager.WHACManager;

import java.util.ArrayList;

public class WHACVerifyIDInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WHACVerifyRowItem> items;
    private WHACVerifyFragment fragment;

    /**
     * The list is kept by reference; saveData reads indexes 0 to 9, so it needs at least ten items
     * in that order.
     */
    public WHACVerifyIDInfoAdapter(Context context, ArrayList<WHACVerifyRowItem> items, WHACVerifyFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WHACVerifyRowItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call, so the listener added below belongs to this
        // view and item alone.
        final View v = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.row_account_creation_scan_id_info, parent, false);

        TextView title = (TextView) v.findViewById(R.id.scanIDInfoTitle);
        final EditText info = (EditText) v.findViewById(R.id.scanIDInfoUserData);

        final WHACVerifyRowItem item = items.get(position);
        title.setText(item.getTitle());
        info.setText(item.getInfo());

        // Same as manual mode or an editable title; rows failing it keep the layout defaults and
        // get no watcher, so their items are never updated from the view.
        if(WHACManager.shareManager(this.context).getIsManualId() || (!WHACManager.shareManager(this.context).getIsManualId() && isEditableField(item))) {
            if(item.getFieldType() == WHACScanIDInfoAdapter.TYPE_DATE) {
                info.setInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_NORMAL);
                // Ten characters fits two digits, slash, two digits, slash, four digits, matching
                // where the watcher puts slashes.
                info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }

            if(item.getFieldType() == WHACScanIDInfoAdapter.TYPE_NUMERIC) {
                info.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            if(item.getTitle().equalsIgnoreCase("state (2 letters)")) {
                info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            }

            // Done shows on the last row, or outside manual mode on the third-from-last; with ten
            // rows that is position 7, which saveData treats as the zip.
            if(position == items.size()-1 || (!WHACManager.shareManager(this.context).getIsManualId() && position == items.size()-3)) {
                info.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            info.setEnabled(true);
            info.setTextColor(context.getResources().getColor(R.color.white));
            info.addTextChangedListener(new TextWatcher()
            {
                // Length before the current change, recorded only for date rows so typing can be
                // told from deleting.
                int len = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if(item.getFieldType() == WHACScanIDInfoAdapter.TYPE_DATE) {
                        len = info.getText().toString().length();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing 1 then 2 gives "12" with len 1, so "/" is appended: "12/".
                    // Backspacing "12/" to "12" has len 3, so no slash returns. A non-slash third
                    // character, as in "123", gets "/" at index 2: "12/3". Lengths 5 and 6 place
                    // the second slash at index 5 the same way.
                    if(item.getFieldType() == WHACScanIDInfoAdapter.TYPE_DATE) {
                        String enteredValue = info.getText().toString();
                        if((enteredValue.length() == 2 && len < enteredValue.length()) || (enteredValue.length() == 5 && len < enteredValue.length()))
                        {
                            info.getText().append("/");
                        }
                        else if (enteredValue.length() == 3 && !enteredValue.substring(enteredValue.length() - 1).equalsIgnoreCase("/"))
                        {
                            info.getText().insert(2, "/");
                        }
                        else if (enteredValue.length() == 6 && !enteredValue.substring(enteredValue.length() - 1).equalsIgnoreCase("/"))
                        {
                            info.getText().insert(5, "/");
                        }
                    }
                }

                // Also runs for the watcher's own slash insertions; the fragment is told after the
                // manager is updated.
                @Override
                public void afterTextChanged(Editable s) {
                    item.setInfo(s.toString());
                    saveData();
                    fragment.updateButtonStatus();
                }
            });
        }

        return v;
    }

    /**
     * Positions 3 to 7 build a new WHACAddress that replaces the stored one; 8 and 9 are the ID
     * number and expiry.
     */
    public void saveData() {
        WHACManager.shareManager(this.context).setFirstNameString(this.items.get(0).getInfo());
        WHACManager.shareManager(this.context).setLastNameString(this.items.get(1).getInfo());
        WHACManager.shareManager(this.context).setDOBString(this.items.get(2).getInfo());
        WHACAddress address = new WHACAddress();
        address.setStreet1(this.items.get(3).getInfo());
        address.setStreet2(this.items.get(4).getInfo());
        address.setCity(this.items.get(5).getInfo());
        address.setState(this.items.get(6).getInfo());
        address.setZip(this.items.get(7).getInfo());
        WHACManager.shareManager(this.context).setAddress(address);
        WHACManager.shareManager(this.context).setIDNumberString(this.items.get(8).getInfo());
        WHACManager.shareManager(this.context).setIDExpDateString(this.items.get(9).getInfo());
    }

    /**
     * Matches the displayed title text ignoring case, so a title worded unlike these seven
     * literals counts as not editable.
     */
    private boolean isEditableField(WHACVerifyRowItem item) {
        return (item.getTitle().equalsIgnoreCase("first name") || item.getTitle().equalsIgnoreCase("last name") || item.getTitle().equalsIgnoreCase("street") || item.getTitle().equalsIgnoreCase("street 2") || item.getTitle().equalsIgnoreCase("city") || item.getTitle().equalsIgnoreCase("state (2 letters)") || item.getTitle().equalsIgnoreCase("zip code"));
    }
}
