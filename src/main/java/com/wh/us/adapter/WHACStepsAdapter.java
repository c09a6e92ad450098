/*
 * Shows the account-creation steps in a RecyclerView, one row per WHACStepItem with its title and
 * a checkmark image.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHACStepItem;

import java.util.Collections;
import java.util.List;

public class WHACStepsAdapter extends RecyclerView.Adapter<WHACStepsAdapter.WHAccountCreationStepsViewHolder>{

    /**
     * The constructor replaces this empty default with the caller's list reference, so later
     * changes to that list appear once the adapter is notified.
     */
    List<WHACStepItem> data = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private Context context;

    public WHACStepsAdapter(Context context, List<WHACStepItem> data){
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public WHAccountCreationStepsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_account_creation_steps, parent, false);
        WHAccountCreationStepsViewHolder viewHolder = new WHAccountCreationStepsViewHolder(view);
        return viewHolder;
    }

    /**
     * Binds by position; getCheckmarkId is passed to setImageResource, so it is treated as a
     * drawable resource id.
     */
    @Override
    public void onBindViewHolder(WHAccountCreationStepsViewHolder viewHolder, int position) {
        WHACStepItem step = data.get(position);
        viewHolder.accountCreationStepName.setText(step.getTitle());
        viewHolder.accountCreationStepCompletedCheckmark.setImageResource(step.getCheckmarkId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the name label and checkmark image once per inflated row so binding does not search
     * the view tree again.
     */
    class WHAccountCreationStepsViewHolder extends RecyclerView.ViewHolder{

        TextView accountCreationStepName;
        ImageView accountCreationStepCompletedCheckmark;

        public WHAccountCreationStepsViewHolder(View itemView) {
            super(itemView);
            accountCreationStepName = (TextView) itemView.findViewById(R.id.accountCreationStepName);
            accountCreationStepCompletedCheckmark = (ImageView) itemView.findViewById(R.id.accountCreationStepCompletedCheckmark);
        }
    }

}
