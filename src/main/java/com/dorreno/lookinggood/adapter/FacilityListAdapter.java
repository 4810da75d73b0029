/*
 * Shows a list of Facility objects in a RecyclerView, one row per facility holding its master
 * name. onCreateViewHolder inflates facilities_row and wraps it in a holder that keeps the name
 * TextView, and onBindViewHolder fills that holder from the list entry at the row's position. The
 * list is kept by reference, and a null list shows no rows.
 */
package com.dorreno.lookinggood.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorreno.lookinggood.R;
import com.dorreno.lookinggood.model.Facility;

import java.util.List;

/**
 * The adapter is declared without a holder type, so the overrides pass plain ViewHolder and
 * binding casts it back.
 */
public class FacilityListAdapter extends RecyclerView.Adapter
{
    static class FacilityViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;

        public FacilityViewHolder(View itemView)
        {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.facilities_row_name);
        }
    }

    /**
     * Stored as the reference passed to the constructor; getItemCount treats null as zero rows.
     */
    private List<Facility> facilities;

    public FacilityListAdapter(List<Facility> facilities)
    {
        this.facilities = facilities;
    }

    @Override
    public int getItemCount()
    {
        return facilities == null ? 0 : facilities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFacilityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder here only returns FacilityViewHolder
        // instances.
        bindFacilityViewHolder((FacilityViewHolder) holder, position);
    }

    public void bindFacilityViewHolder(FacilityViewHolder holder, int position)
    {
        // Position comes from the RecyclerView and stays below getItemCount, so the get stays in
        // range while the list is unchanged.
        Facility facility = facilities.get(position);
        holder.nameView.setText(facility.getFacilityMasterName());

        // Rows 0, 2, 4 and so on get the light background; the others none, also when recycled.
        if (position % 2 == 0)
            holder.itemView.setBackgroundResource(R.color.colorListItemLight);
        else
            holder.itemView.setBackgroundResource(0);
    }

    public FacilityViewHolder createFacilityViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false: the parent supplies layout params, and the
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.facilities_row, parent, false);
        return new FacilityViewHolder(v);
    }
}
