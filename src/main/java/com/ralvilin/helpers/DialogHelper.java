/*
 * Builds, without showing, a CommonDialogFragment from a message-widget JSON object. The title
 * comes from "type", the text from "text", and up to two buttons from "actions". An action's "url"
 * makes its button open that page when the activity is a CommonActivity. Callers such as
 * CheckoutHelper decide whether and when to show the result.
 */
package com.ralvilin.helpers;

import android.app.Activity;
import android.view.View;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.ralvilin.CommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogHelper {

    /**
     * A null widget yields an untitled dialog with only an OK button bound to
     * positiveButtonListener.
     */
    public static CommonDialogFragment getMessageWidgetBuilder(JSONObject widget, View.OnClickListener positiveButtonListener, View.OnClickListener negativeButtonListener, final Activity activity) {
        CommonDialogFragment messageAlertBuilder = new CommonDialogFragment();
        if (widget != null && widget.has("type")) {
            try {
                // Matched case-insensitively, so "error" gives the title ERROR; any other type
                // gives no title.
                if (widget.getString("type").equalsIgnoreCase("ERROR")) {
                    messageAlertBuilder.setTitle("ERROR");
                } else if (widget.getString("type").equalsIgnoreCase("SUCCESS")) {
                    messageAlertBuilder.setTitle("SUCCESS");
                } else {
                    messageAlertBuilder.setTitle(null);
                }
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
        } else {
            messageAlertBuilder.setTitle(null);
        }
        if (widget != null && widget.has("text")) {
            try {
                messageAlertBuilder.setMessage(widget.getString("text"));
            } catch (Exception ex) {
            }
        }
        if(widget != null && widget.has("actions")) {
            try {
                // A JSON error on any action ends the loop, keeping the buttons already set.
                JSONArray actions = widget.getJSONArray("actions");
                for(int index = 0; index< actions.length(); index++) {
                    // Only the first two actions are used: index 0 sets the positive button and
                    // index 1 the negative one; further entries are ignored.
                    if(index < 2) {
                        JSONObject action = actions.getJSONObject(index);
                        if (index == 0) {
                            // The positive label defaults to OK here, and the negative label
                            // defaults to empty below.
                            String positiveButtonString = "OK";
                            if(action.has("text")) {
                                positiveButtonString = action.getString("text");
                            }
                            // A url counts only when it is present, not the text "null" and not
                            // empty. It overrides the caller's listener. On an activity that is
                            // not a CommonActivity, the button gets no listener at all.
                            if(action.has("url") && !action.getString("url").equals("null") && !action.getString("url").isEmpty()) {
                                final String url = action.getString("url");
                                if(activity instanceof CommonActivity) {
                                    messageAlertBuilder.setPositiveButton(positiveButtonString, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((CommonActivity) activity).openPage(url);
                                        }
                                    });
                                } else {
                                    messageAlertBuilder.setPositiveButton(positiveButtonString, null);
                                }

                            } else  {
                                messageAlertBuilder.setPositiveButton(positiveButtonString, positiveButtonListener);
                            }
                        } else if (index == 1) {
                            String negativeButtonString = "";
                            if(action.has("text")) {
                                negativeButtonString = action.getString("text");
                            }
                            if(action.has("url") && !action.getString("url").equals("null") && !action.getString("url").isEmpty()) {
                                final String url = action.getString("url");

                                if(activity instanceof CommonActivity) {
                                    messageAlertBuilder.setNegativeButton(negativeButtonString, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((CommonActivity) activity).openPage(url);
                                        }
                                    });
                                } else {
                                    messageAlertBuilder.setNegativeButton(negativeButtonString, null);
                                }
                            } else  {
                                // Without a url the caller's listener is used, which may be null.
                                messageAlertBuilder.setNegativeButton(negativeButtonString, negativeButtonListener);
                            }
                        }
                    }
                }

            } catch (Exception ex) {

            }
        } else {
            // With no actions key there is a single OK button with the caller's positive listener,
            // and negativeButtonListener goes unused.
            messageAlertBuilder.setPositiveButton("OK", positiveButtonListener);
        }

        return messageAlertBuilder;
    }
}
