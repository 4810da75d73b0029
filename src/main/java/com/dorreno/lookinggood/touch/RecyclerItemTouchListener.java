/*
 * Turns single taps on RecyclerView rows into OnItemClickListener calls. onInterceptTouchEvent
 * passes each touch event to a GestureDetector and reports a tap together with the row under the
 * touch point.
 */
package com.dorreno.lookinggood.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public static interface OnItemClickListener
    {
        public void onItemClick(View view , int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context , final RecyclerView  recyclerView , OnItemClickListener listener)
    {
        this.listener=listener;

        gestureDetector = new GestureDetector(context,

                new GestureDetector.SimpleOnGestureListener()
                {
                    // Returning true makes the detector report a tap when the finger lifts.
                    public boolean onSingleTapUp(MotionEvent e)
                    {
                        return true;
                    }

                    public void onLongPress(MotionEvent e)
                    {

                    }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX() , e.getY());
        boolean res=false;


        // The detector is fed only when a row and a listener are present, since && stops at the
        // first false.
        if(child!= null && listener!=null && gestureDetector.onTouchEvent(e))
        {
            listener.onItemClick(child , rv.getChildAdapterPosition(child));
            // Returning true makes the RecyclerView intercept the gesture from this point.
            res=true;

        }

        return res;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
