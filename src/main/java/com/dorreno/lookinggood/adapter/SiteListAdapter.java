/*
 * Lists assessments in a RecyclerView, one row per site showing the business unit name and site
 * number, with an assess button. Clicks on that button go to the RecyclerItemClickListener given
 * to the constructor, together with the row's current adapter position. The holder is an inner
 * class, so it reads that listener from its adapter. Rows at even positions get a light
 * background, and odd rows have it cleared, so recycled rows do not keep the wrong color.
 */
package com.dorreno.lookinggood.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorreno.lookinggood.R;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.touch.RecyclerItemClickListener;

import java.util.List;

public class SiteListAdapter extends RecyclerView.Adapter
{
    /**
     * Not static, so it can reach the enclosing adapter's assessListener.
     */
    class SiteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameView;
        TextView numberView;
        Button assessButton;

        public SiteViewHolder(View itemView)
        {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.site_list_row_name);
            numberView = (TextView) itemView.findViewById(R.id.site_list_row_number);
            assessButton = (Button) itemView.findViewById(R.id.site_list_row_assess);
            // Only the button takes clicks; a tap elsewhere on the row does nothing here.
            assessButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION
            // (-1) while an update is pending; the listener gets the button as the view.
            assessListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Kept by reference; null counts as zero rows.
     */
    private List<Assessment> assessments;
    /**
     * Each adapter's holders call the listener given to that adapter.
     */
    private RecyclerItemClickListener assessListener;

    public SiteListAdapter(List<Assessment> assessments, RecyclerItemClickListener assessListener)
    {
        this.assessments = assessments;
        this.assessListener = assessListener;
    }

    @Override
    public int getItemCount()
    {
        return assessments == null ? 0 : assessments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createSiteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createSiteViewHolder only builds SiteViewHolder instances.
        bindSiteRow((SiteViewHolder)holder, position);
    }

    public void bindSiteRow(SiteViewHolder holder, int position)
    {
        Assessment assessment = assessments.get(position);
        holder.nameView.setText(assessment.getBusinessUnitName());
        holder.numberView.setText(assessment.getSiteNo());

        // Rows 0, 2, 4 and so on get the light background; the others none, also when recycled.
        if (position%2==0)
            holder.itemView.setBackgroundResource(R.color.colorListItemLight);
        else
            holder.itemView.setBackgroundResource(0);
    }

    public SiteViewHolder createSiteViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself while the
        // parent supplies layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_list_row, parent, false);
        return new SiteViewHolder(v);
    }
}
