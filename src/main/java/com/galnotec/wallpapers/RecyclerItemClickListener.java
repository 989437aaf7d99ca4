package com.galnotec.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a completed tap on a RecyclerView row into onItemClick, passing the row's view and
 * position.
 */
class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private GestureDetector gestureDetector;


    RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report true only when a single tap ends, so
                // scrolls and presses pass through.
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // Taps on the favourite icon are left to the icon's own touch listener.
            View w = childView.findViewById(R.id.walp_fav);
            // w.getX() and w.getY() are relative to w's parent, so this test matches exactly only
            // when walp_fav sits directly in the card's root view.
            if (w != null && (childView.getX() + w.getX()) <= e.getX()
                    && (childView.getX() + w.getX() + w.getWidth()) >= e.getX() &&
                    (childView.getY() + w.getY()) <= e.getY()
                    && (childView.getY() + w.getY() + w.getHeight()) >= e.getY()) {
                return false;
            }
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {

    }

}
