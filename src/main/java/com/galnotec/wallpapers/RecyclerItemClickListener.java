/*
 * Turns single taps on a RecyclerView's rows into onItemClick calls with the row view and its
 * adapter position. A GestureDetector decides whether each intercepted event completes a tap, and
 * only then is the row under the finger reported. A tap inside the row's walp_fav view is not
 * reported. Reporting a tap returns true, which takes the rest of the gesture from the row's
 * children.
 */
package com.galnotec.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private GestureDetector gestureDetector;


    /**
     * recyclerView is not kept; each onInterceptTouchEvent call supplies the view instead.
     */
    RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        // With onSingleTapUp returning true, onTouchEvent returns true on the up event that ends a
        // quick tap, and false for scrolls.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Both e's coordinates and the child's getX and getY are relative to the RecyclerView, so
        // the bounds test below compares like with like.
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The checks short-circuit, so the detector sees only events that land over a row while a
        // listener is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // Taps on the favourite icon are left to the icon's own touch listener.
            View favouriteButton = childView.findViewById(R.id.walp_fav);
            // Its getX() and getY() are relative to its parent, so this test matches exactly only
            // when walp_fav sits directly in the card's root view.
            if (favouriteButton != null && (childView.getX() + favouriteButton.getX()) <= e.getX()
                    && (childView.getX() + favouriteButton.getX() + favouriteButton.getWidth()) >= e.getX() &&
                    (childView.getY() + favouriteButton.getY()) <= e.getY()
                    && (childView.getY() + favouriteButton.getY() + favouriteButton.getHeight()) >= e.getY()) {
                return false;
            }
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            // Returning true intercepts; the rest of the gesture goes to onTouchEvent, which
            // ignores it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {

    }

}
