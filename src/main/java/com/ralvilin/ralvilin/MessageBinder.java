/*
 * Renders one message row in a recycler list from the message_widget layout: the binder holds the
 * text, a type string and a list of actions, and onBindViewHolder copies them into the ViewHolder.
 * A type of "ERROR", in any letter case, gets the error background and white text, and every other
 * type gets the success colors. Only the first two actions added through addMessageAction become
 * buttons, each opening its action's URL through the parent MainActivity, and unused button slots
 * are hidden.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvilin.pojo.MessageAction;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class MessageBinder extends AbstractBinder<BinderWidgetTypes> {

    private View.OnClickListener onClickListener = null;
    private String messageText;
    private String messageType;
    protected int startPositionOfWidget = 0;
    private ArrayList<MessageAction> messageActions = new ArrayList<>();
    private MainActivity parentActivity;
    Context context;

    /**
     * The activity must be a MainActivity, since it is cast here and later used to open action
     * URLs; the application context is kept for color lookups.
     */
    protected MessageBinder(Activity activity, String messageText, String messageType) {
        super(activity, BinderWidgetTypes.MESSAGE);
        this.messageText = messageText;
        this.messageType = messageType;
        parentActivity = (MainActivity) activity;
        context = parentActivity.getApplicationContext();
    }

    /**
     * Actions keep call order: index 0 fills the first button and index 1 the second, while any
     * further actions are stored but never shown.
     */
    public void addMessageAction(MessageAction messageAction){
        messageActions.add(messageAction);
    }

    @Override
    public int layoutResId() {
        return R.layout.message_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageBinder.ViewHolder viewHolder = (MessageBinder.ViewHolder) holder;
        viewHolder.tvMessage.setText(messageText);
        // messageType must be non-null here because equalsIgnoreCase is called on it.
        if(messageType.equalsIgnoreCase("ERROR")) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.MessageWidgetBackgroundError));
            viewHolder.tvMessage.setTextColor(context.getResources().getColor(R.color.White));
        }else{
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.MessageWidgetBackgroundSuccess));
            viewHolder.tvMessage.setTextColor(context.getResources().getColor(R.color.TextBlack));
        }

        if (this.onClickListener != null) {
            viewHolder.itemView.setOnClickListener(this.onClickListener);
        }

        // Walks exactly two button slots; with one action, slot 0 is shown and slot 1 falls to the
        // else branch.
        for(int index=0; index<2; index++)
        {
            if(messageActions.size() > index)
            {
                Button button = viewHolder.btButton1;
                if (index == 0){
                    button = viewHolder.btButton1;
                }
                if (index == 1){
                    button = viewHolder.btButton2;
                }
                button.setVisibility(View.VISIBLE);
                button.setText(messageActions.get(index).getText());
                // Copied into a final local so the anonymous listener can capture it; the action
                // itself is read from the list when the button is clicked, not at bind time.
                final int i = index;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentActivity.openPage(messageActions.get(i).getUrl());
                    }
                });


                // Button text color follows the same ERROR test as the row background.
                if(messageType.equalsIgnoreCase("ERROR")) {
                    button.setTextColor(context.getResources().getColor(R.color.MessageWidgetBackgroundError));
                }else{
                    button.setTextColor(context.getResources().getColor(R.color.TextBlack));
                }
            }
            else
            {
                // Empty slots are hidden and their listeners cleared, because the ViewHolder may
                // be recycled from a row that had more actions.
                Button button = (index == 0) ? viewHolder.btButton1 : viewHolder.btButton2;
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMessage;
        public Button btButton1;
        public Button btButton2;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMessage = (TextView)itemView.findViewById(R.id.tv_message);
            btButton1 = (Button)itemView.findViewById(R.id.bt_button1);
            btButton2 = (Button)itemView.findViewById(R.id.bt_button2);
        }
    }

    /**
     * Applied to the whole row at the next bind, and only when non-null.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }


    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }
}
