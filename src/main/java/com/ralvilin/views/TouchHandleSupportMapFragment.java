/*
 * Extends the Google Maps support fragment so that a listener is told whenever the user presses or
 * releases a finger on the map. onCreateView lays a transparent full-size TouchableWrapper over
 * the map's view. Each press and release passing through it calls propagateTouch, which calls the
 * listener if one is set. The event is then passed on normally.
 */
package com.ralvilin.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class  TouchHandleSupportMapFragment extends SupportMapFragment{
    private Activity activity;
    private OnTouchListener mListener;

    private void propagateTouch(){
        if(mListener!=null)
            mListener.onTouch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so onCreateView can use it as the wrapper's context; onAttach runs before
        // onCreateView in the fragment lifecycle.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(activity);
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((ViewGroup) layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        this.mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // Only ACTION_DOWN and ACTION_UP notify the listener. Moves and cancels do not, so a
            // single drag gives two calls.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    propagateTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    propagateTouch();
                    break;
            }
            // The wrapper has no children, so the default dispatch does not consume the touch and
            // the map beneath still receives its gestures.
            return super.dispatchTouchEvent(event);
        }
    }
    public interface OnTouchListener{
        public void onTouch();
    }
}
