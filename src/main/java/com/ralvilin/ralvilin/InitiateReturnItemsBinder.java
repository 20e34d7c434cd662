/*
 * Binds one order variant into a recycler row where the user picks a return reason, a return
 * action and a quantity to return. The host sets the reason and action indices through
 * setSelectedReason and setSelectedAction, and learns about taps on the reason and action texts
 * through the two listener interfaces. Each bind rebuilds the row from those indices, the expand
 * flag and the Variant's replace quantity. The add and remove buttons write quantity changes
 * straight back to the Variant, so the Variant is the state that survives rebinding. Choosing a
 * reason replaces the Variant's action list with that reason's allowed actions and clears the
 * chosen action.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.pojo.ActionAllowed;
import com.ralvilin.pojo.ReturnReason;
import com.ralvilin.pojo.Variant;
import com.ralvilin.views.CommonDialogFragment;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class InitiateReturnItemsBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Taken from the Variant at construction and never reassigned, so reason indices always refer
     * to this list.
     */
    private ArrayList<ReturnReason> reasonList;
    /**
     * Replaced in setSelectedReason with the chosen reason's allowed actions, so action indices
     * are only meaningful against the current reason.
     */
    private ArrayList<ActionAllowed> actionList;

    /**
     * -1 means nothing chosen yet; bind then shows the "Reason" and "Action" placeholder texts.
     */
    private int selectedReason = -1, selectedAction = -1;
    private Variant variant;
    private MainActivity parentActivity;

    public ReasonClickListener reasonClickListener;
    public ActionClickListener actionClickListener;

    /**
     * The shown code only stores and returns this value; nothing in this class reads it.
     */
    private int startPositionOfWidget = 0;

    private String properName;
    private String propertiesQuantity;
    /**
     * properName, propertiesQuantity and this index are scratch values rebuilt from the Variant on
     * every bind.
     */
    private int lastIndexOfProperName;

    /**
     * Kept across binds so a recycled row reopens in the state the user left it; hideOrShowView
     * keeps it in step with the lower panel.
     */
    private boolean isLayoutExpanded = false;


    /**
     * Called with the current selectedReason, which is -1 when no reason has been chosen.
     */
    public interface ReasonClickListener {
        void onReasonClick(int position);
    }

    public interface ActionClickListener {
        void onActionClick(int position);
    }

    public int getStartPositionOfWidget() {
        return startPositionOfWidget;
    }

    public void setStartPositionOfWidget(int positionOfWidget) {
        this.startPositionOfWidget = positionOfWidget;
    }

    public void setOnReasonClickListener(ReasonClickListener reasonClickListener) {
        this.reasonClickListener = reasonClickListener;
    }

    public void setOnActionClickListener(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }


    /**
     * A position of 0 or more must be a valid index into the Variant's return reasons, or get
     * throws. For example, position 2 loads reason 2's allowed actions into the Variant, clears
     * the chosen action and stores 2. A negative position only clears the reason and leaves the
     * actions untouched.
     */
    public void setSelectedReason(int position) {
        //changing action list according to reason
        if (position >= 0) {
            this.selectedAction = -1;
            variant.setActions(variant.getReturnReasons().get(position).getActionAlloweds());
            actionList = variant.getActions();
            // Stores -1 in the Variant as well, so its recorded action matches the cleared
            // selection.
            variant.setReplaceAction((this.selectedAction));
        }

        this.selectedReason = position;
    }

    /**
     * No range check here; bind leaves the action text unchanged when the index is past the action
     * list.
     */
    public void setSelectedAction(int position) {
        this.selectedAction = position;
    }

    /**
     * parent must be a MainActivity or the cast throws ClassCastException; the lists are read from
     * the Variant as it is at this point.
     */
    protected InitiateReturnItemsBinder(Activity parent, Variant variant) {
        super(parent, BinderWidgetTypes.INITIATE_RETURN_ITEM_BINDER);
        this.variant = variant;
        this.parentActivity = (MainActivity) parent;
        reasonList = variant.getReturnReasons();
        actionList = variant.getActions();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvReason;
        public LinearLayout llUpper;
        public RelativeLayout rlInnerLower;
        public ImageButton ibAdd;
        public ImageButton ibRemove;
        public TextView tvQuantity;
        public TextView tvAction;
        public TextView tvActionString;
        public TextView tvMaximumQuantity;
        public ImageView ivDropdown;
        public ImageView ivVariantImage;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvReason = (TextView) view.findViewById(R.id.tv_reason);
            llUpper = (LinearLayout) view.findViewById(R.id.ll_upper);
            rlInnerLower = (RelativeLayout) view.findViewById(R.id.rl_inner_lower);
            ibAdd = (ImageButton) view.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) view.findViewById(R.id.ib_remove);
            tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            tvAction = (TextView) view.findViewById(R.id.tv_action);
            tvActionString = (TextView) view.findViewById(R.id.tv_string_how_to_replace);
            ivDropdown = (ImageView) view.findViewById(R.id.iv_dropdown);
            tvMaximumQuantity = (TextView) view.findViewById(R.id.tv_maximum_quantity);
            ivVariantImage = (ImageView) view.findViewById(R.id.iv_variant_item);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.initiate_return_item_view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View parent) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The add button is reset first because a recycled row may still carry the disabled look
        // from an earlier bind.
        final ViewHolder initiateReturnBinder = (ViewHolder) holder;
        //initialising add button
        initiateReturnBinder.ibAdd.setEnabled(true);
        initiateReturnBinder.ibAdd.setAlpha(1.0f);


        // getReturnStatus must not be null, since equals is called on it; only "RETURNABLE"
        // variants get the dropdown arrow.
        if(variant.getReturnStatus().equals("RETURNABLE")) {
            initiateReturnBinder.ivDropdown.setVisibility(View.VISIBLE);
        } else  {
            initiateReturnBinder.ivDropdown.setVisibility(View.GONE);

        }

        //initialising variant setup
        if (isLayoutExpanded) {
            // A non-returnable row keeps its lower panel hidden even while the expand flag is set.
            if(variant.getReturnStatus().equals("RETURNABLE")) {
                initiateReturnBinder.rlInnerLower.setVisibility(View.VISIBLE);
            } else  {
                initiateReturnBinder.rlInnerLower.setVisibility(View.GONE);
            }
            // 270 degrees marks the expanded state and 90 the collapsed one, the same values
            // hideOrShowView uses.
            initiateReturnBinder.ivDropdown.setRotation(270);
        } else {
            initiateReturnBinder.rlInnerLower.setVisibility(View.GONE);
            initiateReturnBinder.ivDropdown.setRotation(90);
        }

        // initialising action
        if (selectedAction == -1) {
            initiateReturnBinder.tvAction.setText("Action");
        } else {
            if (actionList.size() > selectedAction)
                initiateReturnBinder.tvAction.setText(actionList.get(selectedAction).getValue());
        }

        //initialising reason
        if (selectedReason == -1) {
            // With no reason chosen, the action picker and its label are hidden, because the
            // actions depend on the reason.
            initiateReturnBinder.tvReason.setText("Reason");
            initiateReturnBinder.tvAction.setVisibility(View.GONE);
            initiateReturnBinder.tvActionString.setVisibility(View.GONE);
        } else {
            if (reasonList.size() > selectedReason) {
                initiateReturnBinder.tvReason.setText(reasonList.get(selectedReason).getValue());
                initiateReturnBinder.tvAction.setVisibility(View.VISIBLE);
                initiateReturnBinder.tvActionString.setVisibility(View.VISIBLE);
            }
        }

        //initialise remove button
        initiateReturnBinder.ibRemove.setVisibility(View.GONE);

        //initialise quantity text
        initiateReturnBinder.tvQuantity.setText("0");

        //initialising add button
        initiateReturnBinder.ibAdd.setVisibility(View.VISIBLE);


        // error() swaps in the missing-image drawable when loading fails; the catch uses the same
        // drawable if building the request throws.
        try {
            Picasso.with(parentActivity).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).into(initiateReturnBinder.ivVariantImage);
        } catch (Exception e) {
            Picasso.with(parentActivity).load(R.drawable.missingimagegr200).into(initiateReturnBinder.ivVariantImage);
        }

        initiateReturnBinder.llUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the header only expand or collapse returnable variants.
                if(variant.getReturnStatus().equals("RETURNABLE")) {
                    hideOrShowView(initiateReturnBinder.rlInnerLower, initiateReturnBinder.ivDropdown);
                }
            }
        });




        // Overrides the defaults set above (remove hidden, "0") when the Variant already has a
        // quantity chosen.
        if (variant.getReplaceQuantity() > 0) {
            initiateReturnBinder.ibRemove.setVisibility(View.VISIBLE);
            initiateReturnBinder.tvQuantity.setVisibility(View.VISIBLE);
            initiateReturnBinder.tvQuantity.setText(String.valueOf(variant.getReplaceQuantity()));
        }

        // For example, 3 ordered and 3 chosen disables add and dims it to 30 percent.
        if (variant.getReplaceQuantity() == variant.getCurrentQuantityInOrder()) {
            initiateReturnBinder.ibAdd.setEnabled(false);
            initiateReturnBinder.ibAdd.setAlpha(0.3f);
        }

        // For 3 ordered units sold by count, a tap at 1 raises the quantity to 2 and a tap at 2
        // raises it to 3 and disables the button. A sold-by-weight variant jumps straight to the
        // full ordered quantity and shows an alert. The count is always read from the Variant, not
        // from the text view.
        initiateReturnBinder.ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    //get maximum quantity
                    int maxQuantity = variant.getCurrentQuantityInOrder();
                    int currentQuantity = variant.getReplaceQuantity();
                    if (currentQuantity < maxQuantity) {
                        //maximum limit not yet hit
                        if (currentQuantity == 0) {
                            //we got 1st quantity after zero
                            initiateReturnBinder.ibRemove.setVisibility(View.VISIBLE);
                            initiateReturnBinder.tvQuantity.setVisibility(View.VISIBLE);
                        }

                        if (variant.isSoldByWeight()) {
                            currentQuantity = maxQuantity;
                            showDialogForSoldByWeightVariant();
                        } else {
                            currentQuantity++;
                        }

                        initiateReturnBinder.tvQuantity.setText(String.valueOf(currentQuantity));
                        variant.setReplaceQuantity(currentQuantity);
                    }

                    // This is checked even when nothing was added, so a tap made while already at
                    // the maximum still disables the button.
                    if (currentQuantity == maxQuantity) {
                        initiateReturnBinder.ibAdd.setEnabled(false);
                        initiateReturnBinder.ibAdd.setAlpha(0.3f);
                    }
                } catch (Exception ex) {
                }
            }
        });


        // Sold-by-weight variants and a quantity of 1 drop straight to 0 and hide the remove
        // button. Otherwise the count goes down by one, so 3 becomes 2. Add is enabled again in
        // every case, since the count is now below the maximum.
        initiateReturnBinder.ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentQuantity = variant.getReplaceQuantity();
                if (currentQuantity == 1|| variant.isSoldByWeight()) {
                    variant.setReplaceQuantity(0);
                    initiateReturnBinder.ibRemove.setVisibility(View.GONE);
                    initiateReturnBinder.tvQuantity.setText(String.valueOf(0));
                } else {
                    variant.setReplaceQuantity(currentQuantity - 1);
                    initiateReturnBinder.tvQuantity.setText(String.valueOf(currentQuantity - 1));
                }

                if (!initiateReturnBinder.ibAdd.isEnabled()) {
                    initiateReturnBinder.ibAdd.setEnabled(true);
                    initiateReturnBinder.ibAdd.setAlpha(1.0f);
                }
            }
        });

        initiateReturnBinder.tvReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current index so the host can mark the existing choice when it opens
                // its picker.
                if (reasonClickListener != null)
                    reasonClickListener.onReasonClick(InitiateReturnItemsBinder.this.selectedReason);
            }
        });

        initiateReturnBinder.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null)
                    actionClickListener.onActionClick(InitiateReturnItemsBinder.this.selectedAction);
            }
        });

        initiateReturnBinder.tvMaximumQuantity.setText(Integer.toString(variant.getCurrentQuantityInOrder()));

        lastIndexOfProperName = variant.getFullName().lastIndexOf(variant.getPropertiesQuantity());
        properName = variant.getFullName().substring(0, lastIndexOfProperName);

        // spaces in the quantity part are replaced with non-breaking spaces before appending it to
        // the name
        propertiesQuantity = variant.getPropertiesQuantity().replace(' ', '\u00A0');
        properName = properName + propertiesQuantity;

        initiateReturnBinder.tvName.setText(properName);
    }


    /**
     * Looks up the chosen action's key in the given reason's allowed actions and returns its
     * position there, or -1 when no action is chosen or the key is not found. selectedAction must
     * index the current actionList, and selectedReason must index the Variant's reasons.
     */
    private int checkIfActionIsAllowedForGivenReturnReason(int selectedAction, int selectedReason) {
        int index = -1;
        //only when an action is selected
        if (selectedAction != -1) {
            if(selectedAction>= 0) {
                String selectedActionString = actionList.get(selectedAction).getKey();
                ArrayList<ActionAllowed> actionList = variant.getReturnReasons().get(selectedReason).getActionAlloweds();
                for (int i = 0; i < actionList.size(); i++) {
                    if (selectedActionString.equals(actionList.get(i).getKey()))
                        return i;
                }
            }
        }
        return index;
    }


    /**
     * The decision comes from the view's current visibility, not from the flag; the flag only
     * records the result for later binds.
     */
    private void hideOrShowView(View view, ImageView ivArrow) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            ivArrow.setRotation(90);
            isLayoutExpanded = false;
        } else {
            view.setVisibility(View.VISIBLE);
            ivArrow.setRotation(270);
            isLayoutExpanded = true;
        }
    }


    /**
     * Shown through the activity's support fragment manager under the tag "ALERT", with no
     * listener attached to OK.
     */
    private void showDialogForSoldByWeightVariant() {
        CommonDialogFragment dialogFragment = new CommonDialogFragment();
        dialogFragment.setMessage("This item has to be returned in full quantity");
        dialogFragment.setTitle("ALERT");
        dialogFragment.setPositiveButton("OK", null);
        dialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
    }
}
