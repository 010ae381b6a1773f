/*
 * Turns touches on a RecyclerView into item click and long-click callbacks that carry the touched
 * child view and its adapter position. Taps are detected while intercepting: the gesture detector
 * sees each event that lands on a child, and because onSingleTapUp returns true, the tap's up
 * event reports a click. Long presses arrive through the detector's onLongPress callback instead.
 */
package com.elravo.falconcleaner.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }
    
    private OnItemClickListener listener;

    GestureDetector gestureDetector;
    
    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
    	this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    // The position can be RecyclerView.NO_POSITION when the child has no settled
                    // adapter position, so listeners should check it.
                    RecyclerItemClickListener.this.listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override 
    public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) {

    }

    @Override 
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
    
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // The detector is fed only when a child is under the touch and a listener exists, so
        // gestures starting on empty space are never seen.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }

        return false;
    }

    @Override 
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }


}
