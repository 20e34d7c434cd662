/*
 * Binds one order's detail card in a RecyclerView from an Order captured at construction.
 * onCreateViewHolder wraps the inflated past_order_details layout in a ViewHolder that looks up
 * its views once and records the layout's starting text colours and invoice margin.
 * onBindViewHolder writes the amounts, discounts, address and paid or pending state into those
 * views. Tap actions go through listener interfaces stored by the setters, and onBinderDestroy
 * nulls all four. Colour and margin changes each have a branch that restores the recorded values,
 * because a recycled holder may still carry changes from an earlier order.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Order;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

import org.json.JSONObject;

public class MyOrderDetailsWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
    Activity activity;
    private String referenceNumber;
    private Order order;
    private JSONObject jsonPayData;
    public InvoiceClickListener invoiceClickListener;
    private OnAddToCartClickListener onAddToCartClickListener;
    private OnPaymentHistoryClickListener onPaymentHistoryClickListener;
    public PayByZoppiesClickListener payByZoppiesClickListener;
    /**
     * Both hold only what their setters pass in; positionOfWidget reads 0 until
     * setPositionOfWidget is called.
     */
    int userZoppies = 0, positionOfWidget;

    /**
     * Receives the order's reference number when the invoice view is tapped.
     */
    public interface InvoiceClickListener {
        void onInvoiceClick(String referenceNumber);
    }

    /**
     * Registered through setOnPayByZoppiesOnClickListener and cleared by onBinderDestroy.
     */
    public interface PayByZoppiesClickListener {
        public void onPayByZoppiesClick(Order order);
    }

    /**
     * Fired with no arguments by both the add-all-to-cart text and the add icon.
     */
    public interface OnAddToCartClickListener {
        void onClick();
    }

    /**
     * Receives the bound Order when the payment history link is tapped.
     */
    public interface OnPaymentHistoryClickListener {
        void onClick(Order order);
    }

    /**
     * orderWidget must be non-null, since its reference number is read at once; the activity is
     * kept for string, colour and resource lookups during binding.
     */
    public MyOrderDetailsWidgetBinder(Activity activity, Order orderWidget, JSONObject jsonPayData) {
        super(activity, BinderWidgetTypes.ORDER_DETAILS_WIDGET_BINDER);
        this.activity = activity;
        this.referenceNumber = orderWidget.getReferenceNumber();
        this.order = orderWidget;
        this.jsonPayData = jsonPayData;
    }

    public int getPositionOfWidget() {
        return positionOfWidget;
    }

    @Override
    public int layoutResId() {
        return R.layout.past_order_details;
    }

    /**
     * The cast to this class's ViewHolder holds because every holder comes from
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder abstractViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) abstractViewHolder;

        holder.tvPaymentHistory.setClickable(true);
        // Each money line is the currency_symbol string, a space, then the value passed through
        // StringUtils.formatToTwoDecimalValue.
        holder.price.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getAmount()));
        holder.tvProductDiscount.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getSkuDiscount()));
        holder.amountPayable.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getInvoiceAmount()));
        // The count is the size of the variant list placed between the bracket strings after the
        // label, so three variants give the label, the open bracket, 3 and the close bracket.
        holder.numberOfItems.setText(activity.getString(R.string.items_in_order_without_colon) + activity.getString(R.string.bracket_open) + order.getVariants().size() + activity.getString(R.string.bracket_close));

        holder.tvDiscountZoppies.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getZoppieDiscount()));
        // The coupon rows are made visible first, so a holder hidden for an earlier cash-back-only
        // order is reset; the block below may hide them again.
        holder.tvStringDiscountCoupon.setVisibility(View.VISIBLE);
        holder.tvDiscountCoupon.setVisibility(View.VISIBLE);
        holder.tvDiscountCoupon.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getCouponDiscount()));

        // A positive cash-back shows the cash-back row and hides the plain coupon row when the
        // coupon discount is not positive. Cash-back 50 with coupon 0 shows only cash-back.
        // Cash-back 0 with coupon 0 hides cash-back and still shows the coupon row at 0.
        if(order.getCouponDiscountCashBack()>0)
        {
            holder.tvStringCouponDiscountCashBack.setVisibility(View.VISIBLE);
            holder.tvCouponDiscountCashBack.setVisibility(View.VISIBLE);

            holder.tvCouponDiscountCashBack.setText(activity.getResources().getString(R.string.currency_symbol)+" "+StringUtils.formatToTwoDecimalValue(order.getCouponDiscountCashBack()));

            if(order.getCouponDiscount()<=0)
            {
                holder.tvStringDiscountCoupon.setVisibility(View.GONE);
                holder.tvDiscountCoupon.setVisibility(View.GONE);
            }

        }
        else{
            holder.tvStringCouponDiscountCashBack.setVisibility(View.GONE);
            holder.tvCouponDiscountCashBack.setVisibility(View.GONE);
        }

        // A packing charge of zero or less hides both the label and the value; the shipping line
        // below is always filled, even at 0.
        if(order.getPackingCharges() > 0) {
            holder.tvPackingCharges.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getPackingCharges()));
            holder.tvPackingCharges.setVisibility(View.VISIBLE);
            holder.tvPackingChargesText.setVisibility(View.VISIBLE);
        }
        else {
            holder.tvPackingCharges.setVisibility(View.GONE);
            holder.tvPackingChargesText.setVisibility(View.GONE);
        }
        holder.tvShippingCharges.setText(activity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getShipping()));

        // The heading is the order type followed by " ADDRESS", then passed through
        // capitalizeFirstLetterOfEveryWord.
        if(order.getType() != null) {
            holder.tvAddressHeading.setVisibility(View.VISIBLE);
            holder.tvAddressHeading.setText(StringUtils.capitalizeFirstLetterOfEveryWord(order.getType() + " ADDRESS"));
        }
        else
            holder.tvAddressHeading.setVisibility(View.GONE);

        // A pick-up address takes priority over a delivery address, and only the pick-up form adds
        // a leading name line, when a name exists. Lines are joined with the comma string and a
        // newline, and end with the city, the hyphen string and the pincode. With neither address,
        // the text is emptied but the view's visibility is left as it was.
        if(order.getPickUpAddress() != null) {
            holder.tvAddress.setVisibility(View.VISIBLE);

            String name = "";

            if(order.getPickUpAddress().getName() != null)
                name = order.getPickUpAddress().getName() + activity.getString(R.string.comma) + "\n";

            String address = name + order.getPickUpAddress().getAddress() + activity.getString(R.string.comma) + "\n" + order.getPickUpAddress().getLandmark() + activity.getString(R.string.comma) + "\n" + order.getPickUpAddress().getCity() + " " + activity.getString(R.string.hyphen) + " " + order.getPickUpAddress().getPincode();
            holder.tvAddress.setText(address);
        }
        else if(order.getDeliveryAddress() != null) {
            holder.tvAddress.setVisibility(View.VISIBLE);

            String address = order.getDeliveryAddress().getAddress() + activity.getString(R.string.comma) + "\n" + order.getDeliveryAddress().getLandmark() + activity.getString(R.string.comma) + "\n" + order.getDeliveryAddress().getCity() + " " + activity.getString(R.string.hyphen) + " " + order.getDeliveryAddress().getPincode();
            holder.tvAddress.setText(address);
        }
        else
            holder.tvAddress.setText("");

        // setLetterSpacing exists only from API 21, hence the version check; any exception it
        // throws is swallowed so the bind carries on.
        if(Build.VERSION.SDK_INT >= 21) {
            try{holder.tvAddress.setLetterSpacing(0.02f);}catch(Exception e){}
        }


        holder.tvInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceClickListener.onInvoiceClick(order.getReferenceNumber());
            }
        });

        // Each handler reads the listener field when tapped, so a listener set or cleared after
        // binding takes effect without a rebind; a null listener makes the tap do nothing.
        holder.tvAddAllToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAddToCartClickListener != null)
                    onAddToCartClickListener.onClick();
            }
        });

        // The add icon triggers the same action as the add-all text.
        holder.ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAddToCartClickListener != null)
                    onAddToCartClickListener.onClick();
            }
        });

        // A positive payable amount means money is still owed, so the label switches to the
        // pending text, both views turn dark grey, and the payable amount is shown. Otherwise the
        // holder's recorded original colours come back and the invoice amount is shown: payable 0
        // with invoice 120 displays amount paid 120.
        if(order.getPayableAmount()>0)
        {
            holder.tvAmounPaidText.setText(activity.getString(R.string.pending_amount_without_colon));
            holder.tvAmounPaid.setTextColor(activity.getResources().getColor(R.color.DarkGreyText));
            holder.tvAmounPaidText.setTextColor(activity.getResources().getColor(R.color.DarkGreyText));
            holder.tvAmounPaid.setText(activity.getResources().getString(R.string.currency_symbol)+" "+StringUtils.formatToTwoDecimalValue(order.getPayableAmount()));

        }
        else
        {
            holder.tvAmounPaidText.setText(activity.getString(R.string.amount_paid));
            holder.tvAmounPaid.setTextColor(holder.amountPaidColors);
            holder.tvAmounPaidText.setTextColor(holder.amountPaidTextColors);
            holder.tvAmounPaid.setText(activity.getResources().getString(R.string.currency_symbol)+" "+StringUtils.formatToTwoDecimalValue(order.getInvoiceAmount()));
        }

        // The history link is shown only when entries exist. When it is hidden, the invoice
        // button's left margin is set to 0; when it is shown, the layout's margin is restored.
        if(order.getPaymentHistoryDetails().size() > 0)
        {
            holder.tvPaymentHistory.setVisibility(View.VISIBLE);
            // invoiceLeftMargin is the value recorded from the freshly inflated layout, so this
            // undoes a margin zeroed for an earlier order shown in this holder.
            LinearLayout.LayoutParams invoiceParams = (LinearLayout.LayoutParams)holder.tvInvoice.getLayoutParams();
            invoiceParams.leftMargin = holder.invoiceLeftMargin;
            holder.tvInvoice.setLayoutParams(invoiceParams);
            holder.tvPaymentHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onPaymentHistoryClickListener != null)
                        onPaymentHistoryClickListener.onClick(order);
                }
            });
        }
        else
        {
            holder.tvPaymentHistory.setVisibility(View.GONE);
            LinearLayout.LayoutParams arr = (LinearLayout.LayoutParams)holder.tvInvoice.getLayoutParams();
            arr.leftMargin=0;
            holder.tvInvoice.setLayoutParams(arr);
        }
    }

    /**
     * Nulls every listener field, so the binder stops holding the objects given to its setters.
     */
    public void onBinderDestroy() {
        setInvoiceOnClickListener(null);
        setOnPayByZoppiesOnClickListener(null);
        setOnAddToCartClickListener(null);
        setOnPaymentHistoryClickListener(null);
    }

    /**
     * Called with the view inflated from layoutResId(); each new holder does its own lookups.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setInvoiceOnClickListener(InvoiceClickListener invoiceClickListener) {
        this.invoiceClickListener = invoiceClickListener;
    }

    public void setOnAddToCartClickListener(OnAddToCartClickListener onAddToCartClickListener) {
        this.onAddToCartClickListener = onAddToCartClickListener;
    }

    public void setOnPayByZoppiesOnClickListener(PayByZoppiesClickListener payByZoppiesClickListener) {
        this.payByZoppiesClickListener = payByZoppiesClickListener;
    }

    public void setOnPaymentHistoryClickListener(OnPaymentHistoryClickListener onPaymentHistoryClickListener) {
        this.onPaymentHistoryClickListener = onPaymentHistoryClickListener;
    }

    public void setPositionOfWidget(int positionOfWidget) {
        this.positionOfWidget = positionOfWidget;
    }

    public void setUserZoppies(int userZoppies) {
        this.userZoppies = userZoppies;
    }


    /**
     * Looks up each view once per inflated layout. It also records the paid amount's and label's
     * starting text colours and the invoice view's starting left margin, so binds can restore them
     * after changing them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView price, numberOfItems, tvProductDiscount, amountPayable, productNotFound, coupons, tvInvoice, tvAddress, tvAddressHeading, tvShippingCharges, tvPackingCharges, tvPackingChargesText, tvAddAllToCart, tvPaymentHistory, tvAmounPaidText, tvAmounPaid, tvDiscountCoupon, tvStringDiscountCoupon,tvStringCouponDiscountCashBack,tvCouponDiscountCashBack;
        public TextView tvDiscountZoppies;
        public ImageView ivHorizantalLine, ibAdd;
        public ColorStateList amountPaidColors, amountPaidTextColors;
        public int invoiceLeftMargin;

        public ViewHolder(View view) {
            super(view);
            price = (TextView) view.findViewById(R.id.tv_price);
            tvProductDiscount = (TextView) view.findViewById(R.id.tv_discounts_saving);
            amountPayable = (TextView) view.findViewById(R.id.tv_amount_payable);
            numberOfItems = (TextView) view.findViewById(R.id.tv_items_in_order);
            productNotFound = (TextView) view.findViewById(R.id.tv_product_not_found);
            tvDiscountCoupon = (TextView) view.findViewById(R.id.tv_coupon_discounts_saving);

            tvCouponDiscountCashBack=(TextView)view.findViewById(R.id.tv_coupon_discount_cashback);
            tvStringDiscountCoupon = (TextView) view.findViewById(R.id.tv_coupon_discount_text);
            tvStringCouponDiscountCashBack=(TextView)view.findViewById(R.id.tv_string_coupon_discount_cashback);
            tvAddressHeading = (TextView) view.findViewById(R.id.tv_address_heading);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvInvoice = (TextView) view.findViewById(R.id.bt_invoice);
            tvShippingCharges = (TextView) view.findViewById(R.id.tv_shipping_charges);
            tvPackingCharges = (TextView) view.findViewById(R.id.tv_packing_charges);
            tvPackingChargesText = (TextView) view.findViewById(R.id.tv_packing_charges_text);
            tvDiscountZoppies = (TextView) view.findViewById(R.id.tv_zoppies_discounts_saving);
            tvAddAllToCart = (TextView) view.findViewById(R.id.tv_add_all_to_cart);
            ibAdd = (ImageView) view.findViewById(R.id.ib_add);
            tvAmounPaidText = (TextView) view.findViewById(R.id.tv_amount_paid_string);
            tvAmounPaid = (TextView) view.findViewById(R.id.tv_amount_paid);
            tvPaymentHistory = (TextView) view.findViewById(R.id.tv_payment_history);
            // These are read before any bind alters the colours, so they hold the layout's own
            // values.
            amountPaidColors = tvAmounPaid.getTextColors();
            amountPaidTextColors = tvAmounPaidText.getTextColors();
            // The cast requires tvInvoice's parent to be a LinearLayout.
            invoiceLeftMargin = ((LinearLayout.LayoutParams) tvInvoice.getLayoutParams()).leftMargin;

            ivHorizantalLine = (ImageView) view.findViewById(R.id.divider_bottom);
        }
    }
}
