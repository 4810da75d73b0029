/*
 * Callback receiving a tapped list item's view and adapter position.
 */
package com.dorreno.lookinggood.touch;

import android.view.View;

public interface RecyclerItemClickListener
{

    public void onItemClick(View view , int position);

}
