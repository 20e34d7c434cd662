/*
 * Builds a custom alert dialog from a layout, with an optional title whose color depends on its
 * text, an optional message, and one or two text-view buttons. Callers set the title, message and
 * buttons through the setters before the fragment is shown, and onCreateDialog reads those fields
 * to build the view. Button listeners are wrapped so the dialog dismisses after the caller's
 * listener runs, except for a positive button set through setPositiveButtonWithoutDismiss. Title,
 * message and button texts go through the saved-instance bundle so that a recreated dialog shows
 * the same text.
 */
package com.ralvilin.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.R;
import com.ralvilin.utils.StringUtils;

public class CommonDialogFragment extends DialogFragment {
    public static final String TAG_MESSAGE = "MESSAGE";
    public static final String TAG_ALERT = "ALERT";

    private String title;
    private String message;

    private String positiveButtonText = "OK";
    private String negativeButtonText;
    private View.OnClickListener positiveButtonClickListener;
    private View.OnClickListener negativeButtonClickListener;
    private Activity activity;

    /**
     * Both buttons start with a dismiss-only listener, so a shown button still closes the dialog
     * even if the caller never supplies a listener.
     */
    public CommonDialogFragment() {
        positiveButtonClickListener = getClickListenerWithDismiss(null);
        negativeButtonClickListener = getClickListenerWithDismiss(null);
    }

    /**
     * Runs the caller's listener first, if any, and then dismisses only when the dialog exists and
     * is still showing, so a listener that already dismissed it does not cause a second dismiss.
     */
    private View.OnClickListener getClickListenerWithDismiss(final View.OnClickListener clickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null)
                    clickListener.onClick(v);

                if (getDialog() != null) {
                    if (getDialog().isShowing())
                        getDialog().dismiss();
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, because onCreateDialog uses it for the builder and the
        // inflater; any other context makes this cast throw ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.common_dialog_layout, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        TextView messageTextView = (TextView) view.findViewById(R.id.tv_message);

        // On recreation the bundle values replace whatever the setters stored; the keys ending in
        // "ClickListener" hold the button texts, not the listeners.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
            positiveButtonText = savedInstanceState.getString("positiveClickListener");
            negativeButtonText = savedInstanceState.getString("negativeClickListener");
        }

        // An empty title is handled the same as a null title.
        if (title != null && !title.isEmpty()) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(StringUtils.capitalizeFirstLetterOfEveryWord(title));

            // The color check uses the raw field and ignores case, so "success" and "Success" both
            // get the success color, while the displayed text is capitalized separately.
            if (title.equalsIgnoreCase("SUCCESS")) {
                titleTextView.setTextColor(getResources().getColor(R.color.dialog_title_success_background_color));
            } else if (title.equalsIgnoreCase("ERROR")) {
                titleTextView.setTextColor(getResources().getColor(R.color.dialog_title_error_background_color));
            } else {
                titleTextView.setTextColor(getResources().getColor(R.color.dialog_title_normal_background_color));
            }

        } else {
            // With the title hidden, the message gets its top margin from a dimension resource so
            // it does not sit flush against the top edge.
            titleTextView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) messageTextView.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.dialog_message_text_margin_top);
        }

        // Only null hides the message; an empty string still shows an empty text view.
        if (message != null) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        TextView positiveButton = (TextView) view.findViewById(R.id.tv_positive_button);
        // The text defaults to "OK", so the positive button shows unless a caller sets its text to
        // null.
        if (positiveButtonText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonText);
            if (positiveButtonClickListener != null)
                positiveButton.setOnClickListener(positiveButtonClickListener);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        TextView negativeButton = (TextView) view.findViewById(R.id.tv_negative_button);
        View dividerView = view.findViewById(R.id.v_divider);
        // When the negative text is null or empty, the positive button gets weight 1 and the
        // divider is hidden, so the single button fills the row.
        if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeButtonText);
            if (negativeButtonClickListener != null)
                negativeButton.setOnClickListener(negativeButtonClickListener);
        } else {
            negativeButton.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).weight = 1;
            dividerView.setVisibility(View.GONE);
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveClickListener", positiveButtonText);
        outState.putString("negativeClickListener", negativeButtonText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * These values are read only in onCreateDialog, so calls made after the dialog is built do not
     * change the visible view.
     */
    public void setNegativeButton(String buttonText, View.OnClickListener clickListener) {
        negativeButtonClickListener = getClickListenerWithDismiss(clickListener);
        negativeButtonText = buttonText;
    }

    public void setPositiveButton(String buttonText, View.OnClickListener clickListener) {
        positiveButtonText = buttonText;
        positiveButtonClickListener = getClickListenerWithDismiss(clickListener);
    }


    /**
     * This method is used when you have to show the button with some text but you expect that dialog dismiss be handled manually
     */
    public void setPositiveButtonWithoutDismiss(String buttonText, View.OnClickListener clickListener) {
        // The listener is stored unwrapped, so the dialog stays open unless the listener dismisses
        // it; a null listener leaves the button with no click handler at all.
        positiveButtonText = buttonText;
        positiveButtonClickListener = clickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
