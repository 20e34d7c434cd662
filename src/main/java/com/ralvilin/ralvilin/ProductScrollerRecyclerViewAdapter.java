/*
 * Binds a list of Variant objects into product cards in a RecyclerView, with an optional trailing
 * footer row that shows an animated loading image. Each card shows the product name with its
 * quantity suffix in a second colour, the price with a struck-through MRP, a discount or offer
 * badge, an availability time, a see-other-variants link and add/remove cart controls. The cart
 * buttons change the Variant's quantity in place and report each change and animation request to
 * listeners the host installs through setters. The adapter keeps the variant list it is given, and
 * a footer flag that is static and so shared by every instance.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvilin.pojo.Offer;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.WidgetUtils;

import java.util.ArrayList;

/**
 * Implements ProductScrollerItemChangeListener so the see-other-variants click can hand this
 * adapter to its listener, which can then call back into changeVariantItemToSelected or
 * changeVariantItemToNormal.
 */
public class ProductScrollerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ProductScrollerItemChangeListener
{


    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; only
     * FOOTER_VIEW is tested there, so any other code produces an item card.
     */
    private static final int ITEM_VIEW = 1;
    private static final int FOOTER_VIEW = 2;
    private boolean performAddAnimation = false;
    private boolean performRemoveAnimation = false;
    private ArrayList<Variant> variants;
    /**
     * Static, so every adapter instance reads and writes the same flag: either constructor sets it
     * to false, and enableFooter on one adapter changes the item count and last view type of all
     * of them.
     */
    private static boolean isFooterEnabled = true;
    public Context context;
    public BaseActivity activity;
    public OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener;
    public OnItemNotifyMeClickListener onItemNotifyMeClickListener;
    public OnProductScrollerImageItemClickListener onProductScrollerImageItemClickListener;
    public OnProductScrollerSeeOtherVariantsItemClickListener onProductScrollerSeeOtherVariantsItemClickListener;
    public OpenPincodeFieldCallback openPincodeFieldCallback;
    public OnSimilarItemClickListener onSimilarItemClickListener;
    /**
     * Scratch values rewritten on each item bind while building the name text; they carry no
     * meaning between binds.
     */
    private  String properName;
    private String propertiesQuantity;
    private int lastIndexOfProperName;

    /**
     * -1 means no size override; any other value makes each bind resize the card's root layout.
     */
    private int itemPadding = -1;
    /**
     * Keeps the caller's list by reference, so later changes to that list show up here once a
     * notify call is made. Creating the adapter turns the shared footer flag off.
     */
    public ProductScrollerRecyclerViewAdapter(ArrayList<Variant> variants, Context context, BaseActivity activity)
    {
        try
        {
            this.variants = variants;
            this.context = context;
            this.activity = activity;
            isFooterEnabled = false;
        } catch (Exception e)
        {
        }
    }

    //Item padding is added on both sides of the item's width.

    public ProductScrollerRecyclerViewAdapter(ArrayList<Variant> variants, Context context, MainActivity activity, int itemPadding)
    {
        // A MainActivity is accepted as the activity, so it must be a BaseActivity for the
        // assignment to compile. Apart from the padding this does the same as the first
        // constructor, including turning the shared footer flag off.
        try
        {
            this.variants = variants;
            this.context = context;
            this.activity = activity;
            isFooterEnabled = false;
            this.itemPadding = itemPadding;

        } catch (Exception e)
        {
        }
    }

    /**
     * Appends to the same list the caller passed in, then rebinds every visible row rather than
     * animating a single insert.
     */
    public void addVariant(Variant variant)
    {
        variants.add(variant);
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list reference. The old list is no longer read, and every row is rebound.
     */
    public void changeDataSet(ArrayList<Variant> variants)
    {
        this.variants = variants;
        notifyDataSetChanged();
    }

    /**
     * A footer type inflates rv_footer with a FooterViewHolder; every other type inflates the
     * product card with an ItemViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == FOOTER_VIEW)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_scroller_item_view, parent, false);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * A footer is bound only when the holder is a FooterViewHolder sitting at the last position.
     * Every other holder is cast to ItemViewHolder and bound from variants at the same index.
     */
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof FooterViewHolder && (position == (getItemCount() - 1)))
        {
            onBindFooterViewHolder((FooterViewHolder) holder, position);
        } else
        {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }

    }

    /**
     * Nothing to bind, because the footer's loading animation is started once in the
     * FooterViewHolder constructor.
     */
    public void onBindFooterViewHolder(FooterViewHolder holder, int position)
    {

    }

    /**
     * Holders are recycled, so the first block returns every optional view to its default state
     * before this variant's data switches parts back on. The click listeners set below capture
     * this call's position and variant, and the next bind of the holder replaces them.
     */
    public void onBindItemViewHolder(final ItemViewHolder holder, final int position)
    {

        // Hidden, cleared or enabled by default: struck MRP, quantity and remove button,
        // notify-me, similar link, availability, offer views, variants link, both tags and the
        // discount badge. The add button is visible, enabled and fully opaque.
        holder.tvOfferMRP.setText("");
        holder.tvActualMRP.setVisibility(View.GONE);
        holder.tvActualMRP.setText("");
        holder.ibRemove.setVisibility(View.GONE);
        holder.tvQuantity.setVisibility(View.GONE);
        holder.tvQuantity.setText("");
        holder.ibAdd.setVisibility(View.VISIBLE);
        holder.tvNotifyMe.setVisibility(View.GONE);
        holder.tvSimilarProducts.setVisibility(View.GONE);
        holder.tvProductAvailability.setVisibility(View.GONE);
        holder.flOfferDetails.setVisibility(View.GONE);
        holder.tvOfferText.setVisibility(View.GONE);
        holder.rlSeeOtherVariants.setVisibility(View.GONE);
        holder.tvDiscount.setVisibility(View.INVISIBLE);
        holder.rlNew.setVisibility(View.GONE);
        holder.rlOffer.setVisibility(View.GONE);
        holder.ibAdd.setEnabled(true);
        holder.ibAdd.setAlpha(1);


        // The footer position was handled by the caller, so the position here is a valid index
        // into variants.
        final Variant variant = variants.get(position);
        if (variant != null)
        {

            final Product product = variant.getProduct();
            if (product != null)
            {
                // The similar count is written for every card but only shown below, when the
                // variant is out of stock and the count is non-zero.
                holder.tvSimilarProducts.setText(product.getReplacementCount() + " Similar");

            }
            // Copied onto the holder so the add button's click handler can read it later without
            // going back to the variant.
            holder.isProblematic = variant.getIsProblematic();
            try
            {

                // Expects a time string with a two-digit hour at indexes 0-1 and minutes at 3-4.
                // The literal text "null" and an empty string leave the label hidden. If the
                // product is null or the string is malformed, the exception is caught and the
                // label can stay visible with no new text set. Examples: "09:45" gives 9.45 AM,
                // "12:05" gives 12.05 PM, "14:30" gives 2.30 PM, "00:15" gives 12.15 AM.
                String availableFromTime = product.getAvailableFromTime();

                if (!availableFromTime.equals("null") && availableFromTime.length() > 0)
                {

                    holder.tvProductAvailability.setVisibility(View.VISIBLE);

                    String htmlTextForAvailability = "After <b>";
                    int hourFromTime = Integer.parseInt(availableFromTime.substring(0, 2));
                    if (hourFromTime < 12 && hourFromTime > 0)
                    {
                        htmlTextForAvailability = htmlTextForAvailability + String.valueOf(hourFromTime) + "." + availableFromTime.substring(3, 5) + " AM";
                    } else if (hourFromTime > 12)
                    {
                        hourFromTime = hourFromTime - 12;
                        htmlTextForAvailability = htmlTextForAvailability + String.valueOf(hourFromTime) + "." + availableFromTime.substring(3, 5) + " PM";
                    }
                    else if (hourFromTime == 12)
                    {
                        htmlTextForAvailability = "After <b>12." + availableFromTime.substring(3, 5) + " PM";
                    }
                    else if (hourFromTime == 0)
                    {
                        htmlTextForAvailability = "After <b>12." + availableFromTime.substring(3, 5) + " AM";
                    }

                    htmlTextForAvailability += "</b>";
                    holder.tvProductAvailability.setText(Html.fromHtml(htmlTextForAvailability));
                }

            } catch (Exception e)
            {
            }

            try
            {
                // Shown only when the product has more than one variant; the count excludes the
                // current one. Three variants give "See 2 other variants", two give "See 1 other
                // variant".
                if ((product != null) && (product.getVariants().size()) > 1)
                {
                    holder.rlSeeOtherVariants.setVisibility(View.VISIBLE);
                    String variantOrVariants = " other variant";

                    if ((product.getVariants().size() - 1) > 1)
                        variantOrVariants += "s";
                    //TODO: Get strings from resources
                    holder.tvSeeOtherVariants.setText("See " + (product.getVariants().size() - 1) + variantOrVariants);

                    // Passes the card's views, its position and variant, and this adapter as the
                    // change listener, so the receiver can swap the selected variant back into
                    // this row.
                    holder.rlSeeOtherVariants.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (onProductScrollerSeeOtherVariantsItemClickListener != null)
                            {
                                onProductScrollerSeeOtherVariantsItemClickListener.onItemClick(v, holder.itemView, holder.ivProductImage, position, variant, ProductScrollerRecyclerViewAdapter.this, holder.rlSeeOtherVariants);
                            }
                        }
                    });
                }
            } catch (Exception e)
            {
            }

            ////////// Prices

            Double actualMrp = 0.0;

            Double discount = 0.0;

            Double offerPrice = 0.0;
            // Prices default to zero, so if a getter throws, the card shows a zero price and no
            // discount.
            try
            {
                actualMrp = variant.getMrp();
                discount = variant.getDiscount();
                offerPrice = variant.getActualPrice();
            } catch (Exception e)
            {
            }

            // If product has Discount upon it
            if (Double.compare(discount, 0.0) > 0)
            {

                // With a positive discount, the card shows the selling price next to the struck
                // MRP. The percentage badge appears only when the variant's offer flag is also
                // true, because calculateAndSetDiscount checks it.
                showAndSetOfferMrp(holder.tvOfferMRP, holder.tvActualMRP, offerPrice, actualMrp);
                calculateAndSetDiscount(holder.tvDiscount, offerPrice, actualMrp, variant.getOffer());

            } else
            {
                // With no discount, only the selling price is shown and the MRP label keeps the
                // GONE state set by the reset.
                holder.tvOfferMRP.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(offerPrice));
            }


            ///////////// End of Prices

            if (variant != null && variant.getOffer())
            {

                // Badge text by offer count: with exactly one offer map, the Offer is looked up by
                // id and its short description is preferred over its description. With two or
                // more, the badge reads "N Offers". Either text overwrites any percentage written
                // to the same view above.
                Offer offer = null;

                if (variant.getOfferMaps().size() > 0)
                {
                    if (variant.getOfferMaps().size() == 1)
                    {

                        offer = Offer.getOfferFromId(variant.getOfferMaps().get(0).getOfferId(), context.getApplicationContext());

                        if (offer != null)
                        {
                            if (StringUtils.isStringNotNullAndNotEmpty(offer.getShortDescription()))
                            {
                                setDiscountOrOffer(holder.tvDiscount, offer.getShortDescription());
                            } else if (StringUtils.isStringNotNullAndNotEmpty(offer.getDescription()))
                            {
                                setDiscountOrOffer(holder.tvDiscount, offer.getDescription());
                            }

                        }
                    } else
                    {
                        setDiscountOrOffer(holder.tvDiscount, variant.getOfferMaps().size() + " Offers");
                    }
                }

                // A special offer price replaces the displayed price. The percentage is recomputed
                // from it only when the single looked-up offer has neither description, so a text
                // badge is never replaced by a number.
                if (variant.getSpecialOfferPrice() != null)
                {

                    double offerMRPDouble = (double) variant.getSpecialOfferPrice();

                    showAndSetOfferMrp(holder.tvOfferMRP, holder.tvActualMRP, offerMRPDouble, actualMrp);

                    // If offer is not set then, for discount display also for Special Offer Price
                    if (offer != null && (variant.getOfferMaps().size() == 1) && (!StringUtils.isStringNotNullAndNotEmpty(offer.getShortDescription())) && (!StringUtils.isStringNotNullAndNotEmpty(offer.getDescription())))
                    {

                        calculateAndSetDiscount(holder.tvDiscount, offerMRPDouble, actualMrp, variant.getOffer());
                    }
                }

            }

            if (variant.getFullName() != null && variant.getPropertiesQuantity() != null)
            {
                lastIndexOfProperName = variant.getFullName().lastIndexOf(variant.getPropertiesQuantity());

                properName = variant.getFullName().substring(0, lastIndexOfProperName);

                //For making the 'g' in 'mL' and 'g' not to be in the next line

                propertiesQuantity = variant.getPropertiesQuantity().replace(' ', '\u00A0');

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString properNameSpannable = new SpannableString(properName);
                properNameSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, properNameSpannable.length(), 0);
                spannableStringBuilder.append(properNameSpannable);
                SpannableString propertiesQuantitySpannable = new SpannableString(propertiesQuantity);
                propertiesQuantitySpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.properties_quantity_color)), 0, propertiesQuantitySpannable.length(), 0);
                spannableStringBuilder.append(propertiesQuantitySpannable);

                holder.tvName.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }

            // A positive cart quantity shows the remove button and the count; stock handling below
            // can hide them again.
            if (variant.getQuantity() > 0)
            {
                holder.ibRemove.setVisibility(View.VISIBLE);
                holder.tvQuantity.setVisibility(View.VISIBLE);
                holder.tvQuantity.setText(String.valueOf(variant.getQuantity()));
            }

            // Out of stock: the cart controls give way to notify-me. The notify-me layout params
            // persist across recycling, so each branch both adds its own rules and clears the
            // opposite one. Passing 0 to addRule removes a rule.
            if (variant.getStock() == 0)
            {
                holder.ibAdd.setVisibility(View.GONE);
                holder.ibRemove.setVisibility(View.GONE);
                holder.tvQuantity.setVisibility(View.GONE);
                holder.tvNotifyMe.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tvNotifyMe.getLayoutParams();

                // With replacements, notify-me moves to the right and is centred vertically to
                // make room for the "Similar" link; without them, it is centred horizontally.
                if (product != null && product.getReplacementCount() != 0)
                {
                    holder.tvSimilarProducts.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

                } else
                {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }

            }

            try
            {
                // Shows a placeholder while loading and a missing-image drawable if the load
                // fails. If building the request throws, the launcher icon is loaded instead.
                Glide.with(context).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
            } catch (Exception e)
            {
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_launcher)).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
            }

            holder.ivProductImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (onProductScrollerImageItemClickListener != null)
                    {
                        onProductScrollerImageItemClickListener.onItemClick(view, position, variant);
                    }
                }
            });

            holder.tvNotifyMe.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (onItemNotifyMeClickListener != null)
                    {
                        onItemNotifyMeClickListener.onNotifyMeClick(String.valueOf(variant.getId()));
                    }

                    // The button becomes unclickable only for a logged-in user. The listener is
                    // still called first in either case.
                    if (MainActivity.isLoggedIn)
                    {
                        holder.tvNotifyMe.setClickable(false);
                    }
                }
            });

            holder.tvSimilarProducts.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if (onSimilarItemClickListener != null)
                    {

                        onSimilarItemClickListener.onSimilarItemClick(product);
                    }

                }
            });

            // Add is dimmed and disabled once the cart holds the whole stock, for example with a
            // stock of 3 and a quantity of 3. A stock of 0 with a quantity of 0 also matches, but
            // the button is already hidden then.
            if(variant.getQuantity() == variant.getStock())
            {
                holder.ibAdd.setEnabled(false);
                holder.ibAdd.setAlpha(0.3f);
            }

            else
            {
                holder.ibAdd.setEnabled(true);
                holder.ibAdd.setAlpha(1);
            }

            // If the variant is marked problematic and not yet in the cart, the activity is asked
            // for replacements and the add still goes ahead. Adding needs either a login or a set
            // pincode; otherwise the pincode callback runs, or a toast is shown if there is none.
            holder.ibAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    try
                    {

                        if(holder.isProblematic && (holder.tvQuantity.getVisibility() == View.GONE))
                        {
                            activity.getReplacements(variant);
                        }

                        if (MainActivity.isLoggedIn || MainActivity.isPincodeSet)
                        {
                            int stock = variant.getStock();
                            int cartedQuantity = variant.getQuantity();

                            // The variant is changed in place and the label is updated directly,
                            // with no adapter notify. The first unit reports "add", later units
                            // report "change_positive", and both request the "addToCart"
                            // animation. Example: with stock 2 and quantity 1, the quantity
                            // becomes 2, "change_positive" is sent, and the button is disabled
                            // below.
                            if (cartedQuantity < stock)
                            {
                                holder.tvQuantity.setText(String.valueOf(cartedQuantity + 1));
                                variant.setQuantity(cartedQuantity + 1);

                                if (cartedQuantity == 0)
                                {
                                    holder.ibRemove.setVisibility(View.VISIBLE);
                                    holder.tvQuantity.setVisibility(View.VISIBLE);
                                    if (onItemAddedOrRemovedOrChangedListener != null)
                                    {
                                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant, "add");
                                        onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(holder.ivProductImage, "addToCart");
                                    }

                                } else if (cartedQuantity > 0)
                                {
                                    holder.ibRemove.setVisibility(View.VISIBLE);
                                    holder.tvQuantity.setVisibility(View.VISIBLE);
                                    if (onItemAddedOrRemovedOrChangedListener != null)
                                    {
                                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant, "change_positive");
                                        onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(holder.ivProductImage, "addToCart");
                                    }
                                }
                            }

                            // Compared against the stock read before the increment, so reaching
                            // the limit disables the button in the same click.
                            if(variant.getQuantity() == stock)
                            {
                                holder.ibAdd.setEnabled(false);
                                holder.ibAdd.setAlpha(0.3f);
                            }
                        } else
                        {
                            if (openPincodeFieldCallback != null)
                            {
                                openPincodeFieldCallback.openPincodeField();
                            } else
                            {
                                Toast.makeText(context, "Please enter the pincode", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    catch (Exception e)
                    {
                    }
                }
            });

            // Needs no login check. A quantity of 1 becomes 0 and reports "remove", a quantity of
            // 0 only hides the controls, and higher quantities step down by one and report
            // "change_negative". Every path except the zero case requests the "removeFromCart"
            // animation.
            holder.ibRemove.setOnClickListener(new View.OnClickListener()
            {


                @Override
                public void onClick(View view)
                {
                    int cartedQuantity = variant.getQuantity();
                    if (cartedQuantity == 1)
                    {
                        variant.setQuantity(0);
                        holder.ibRemove.setVisibility(View.GONE);
                        holder.tvQuantity.setVisibility(View.GONE);
                        if (onItemAddedOrRemovedOrChangedListener != null)
                        {
                            onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant, "remove");
                            onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(holder.ivProductImage, "removeFromCart");
                        }


                    } else if (cartedQuantity == 0)
                    {
                        variant.setQuantity(0);
                        holder.ibRemove.setVisibility(View.GONE);
                        holder.tvQuantity.setVisibility(View.GONE);
                    } else
                    {

                        variant.setQuantity(cartedQuantity - 1);
                        holder.tvQuantity.setText(String.valueOf(cartedQuantity - 1));
                        if (onItemAddedOrRemovedOrChangedListener != null)
                        {
                            onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant, "change_negative");
                            onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(holder.ivProductImage, "removeFromCart");
                        }
                    }

                    // Any removal leaves the quantity below stock, so a disabled add button is
                    // turned back on.
                    if(!holder.ibAdd.isEnabled())
                    {
                        holder.ibAdd.setEnabled(true);
                        holder.ibAdd.setAlpha(1);
                    }
                }
            });

            try
            {
                // The offer tag takes precedence over the new tag, and at most one of them is
                // shown. Both start hidden from the reset.
                if (variant.getOffer())
                {
                    holder.rlOffer.setVisibility(View.VISIBLE);
                } else
                {
                    if (variant.getProduct() != null && variant.getProduct().getIsNew())
                    {
                        holder.rlNew.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e)
            {
            }


            // Width is the base dimension plus the padding on each side; with a padding of 8 px
            // the card is 16 px wider. Height is reset to the base dimension.
            if(itemPadding != -1)
            {
                ViewGroup.LayoutParams layoutParams = holder.rlItemLayout.getLayoutParams();
                layoutParams.width = (int)context.getResources().getDimension(R.dimen.product_scroller_width) + itemPadding + itemPadding;
                layoutParams.height = (int)context.getResources().getDimension(R.dimen.product_scroller_height);
                holder.rlItemLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The actualPrice argument receives either the selling price or the special offer price.
     * Example: mrp 200 and price 150 give 25% OFF. mrp 100 and price 99.6 round to 0, so no badge
     * is shown. An mrp of zero produces NaN or an infinity, which never rounds above 0.
     */
    private void calculateAndSetDiscount(TextView tvDiscount, double actualPrice,
                                         double mrp, boolean isOffer)
    {
        if (Math.round(((mrp - actualPrice) / mrp) * 100) > 0 && isOffer)
        {
            setDiscountOrOffer(tvDiscount, Long.toString(Math.round(((mrp - actualPrice) / mrp) * 100)) + "% OFF");
        }
    }

    /**
     * Showing the badge and setting its text happen together, so callers never need to undo the
     * INVISIBLE state from the reset.
     */
    private void setDiscountOrOffer(TextView tvDiscount, String text)
    {
        tvDiscount.setVisibility(View.VISIBLE);
        tvDiscount.setText(text);
    }

    /**
     * Puts the currency symbol and a two-decimal price on both labels. The strike-through on the
     * MRP label is set once in the holder's constructor.
     */
    private void showAndSetOfferMrp(TextView tvOfferMrp, TextView tvActualMrp, double actualPrice, double mrp)
    {

        tvOfferMrp.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(actualPrice));

        tvActualMrp.setVisibility(View.VISIBLE);  //visible
        tvActualMrp.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(mrp));
    }

    public void setOnProductScrollerImageItemClickListener(OnProductScrollerImageItemClickListener onProductScrollerImageItemClickListener)
    {
        this.onProductScrollerImageItemClickListener = onProductScrollerImageItemClickListener;
    }

    public void setOnProductScrollerSeeOtherVariantsItemClickListener(OnProductScrollerSeeOtherVariantsItemClickListener onProductScrollerSeeOtherVariantsItemClickListener)
    {
        this.onProductScrollerSeeOtherVariantsItemClickListener = onProductScrollerSeeOtherVariantsItemClickListener;
    }

    /**
     * Counts variants only, unlike getItemCount, which adds the footer row when it is enabled.
     */
    public int getProductScrollerListSize()
    {
        return variants.size();
    }

    /**
     * Only the last position is a footer, and only while the shared footer flag is on.
     */
    @Override
    public int getItemViewType(int position)
    {
        return (position == getItemCount() - 1) && isFooterEnabled ? FOOTER_VIEW : ITEM_VIEW;
    }

    /**
     * Adds one row for the footer when it is enabled, so an empty list still has one row.
     */
    @Override
    public int getItemCount()
    {
        return isFooterEnabled ? variants.size() + 1 : variants.size();
    }

    /**
     * Writes the static flag, so this affects every adapter instance. A notify call is needed
     * before the list shows the change.
     */
    public void enableFooter(boolean toBeSet)
    {
        isFooterEnabled = toBeSet;
    }

    public void setOnItemAddedOrRemovedOrChangedListener(OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener)
    {
        this.onItemAddedOrRemovedOrChangedListener = onItemAddedOrRemovedOrChangedListener;
    }

    public void setOnNotifyMeClickListener(OnItemNotifyMeClickListener onNotifyMeClickListener)
    {
        this.onItemNotifyMeClickListener = onNotifyMeClickListener;
    }

    /**
     * Stores the selection through WidgetUtils, puts the new variant at the given index and
     * rebinds only that row. The position must be a variant index, not the footer's.
     */
    @Override
    public void changeVariantItemToSelected(Variant variant, int position)
    {
        WidgetUtils.updateSelectedVariantInProduct(variant.getProductId(), variant.getId(), context);
        variants.set(position, variant);
        notifyItemChanged(position);
    }

    @Override
    public void changeVariantItemToNormal(int position, View itemView)
    {
        // Only resets the given view's background to the variant_button drawable; the data and the
        // other rows are left unchanged.
        itemView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.variant_button));
    }

    /**
     * No action in this adapter; cart changes are reported through the add/remove listener
     * instead.
     */
    @Override
    public void variantAddedToCart(Variant variant, int position)
    {

    }

    /**
     * No action in this adapter, as with variantAddedToCart.
     */
    @Override
    public void variantRemovedFromCart(Variant variant, int position)
    {

    }

    public void setOpenPincodeFieldCallback(OpenPincodeFieldCallback openPincodeFieldCallback)
    {
        this.openPincodeFieldCallback = openPincodeFieldCallback;
    }

    public void setOnSimilarItemClickListener(OnSimilarItemClickListener onSimilarItemClickListener)
    {
        this.onSimilarItemClickListener = onSimilarItemClickListener;
    }


    /**
     * Looks up every child view once when the card is inflated, so binding only sets values on the
     * held views.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public CustomEllipsizingTextView tvName;
        public ImageView ivProductImage;
        public TextView tvDiscount;
        public ImageView ivOffer;
        public TextView tvOfferText;
        public TextView tvOfferMRP;
        public TextView tvActualMRP;
        public RelativeLayout rlItemLayout;
        public FrameLayout flOfferDetails;
        public LinearLayout llItemContainer;
        public ImageButton ibAdd, ibRemove;
        public TextView tvQuantity, tvNotifyMe, tvProductAvailability;
        public RelativeLayout rlSeeOtherVariants;
        public TextView tvSeeOtherVariants;
        public RelativeLayout rlNew;
        public ImageView ivExpandVariants;
        public RelativeLayout rlOffer;
        public TextView tvSimilarProducts;
        /**
         * Private, but readable from the outer adapter because the class is nested; it is
         * refreshed on every bind.
         */
        private boolean isProblematic = false;
        public ItemViewHolder(View itemView)
        {
            super(itemView);
            tvOfferMRP = (TextView) itemView.findViewById(R.id.tv_product_mrp_offer);
            tvName = (CustomEllipsizingTextView) itemView.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_item);
            ibAdd = (ImageButton) itemView.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) itemView.findViewById(R.id.ib_remove);
            tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);

            tvActualMRP = (TextView) itemView.findViewById(R.id.tv_product_mrp_actual);
            // Paint flags persist on the view, so adding the strike-through once here covers every
            // later bind of this holder.
            tvActualMRP.setPaintFlags(tvActualMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvNotifyMe = (TextView) itemView.findViewById(R.id.tv_notify_me);

            tvProductAvailability = (TextView) itemView.findViewById(R.id.tv_product_availability);

            tvSeeOtherVariants = (TextView) itemView.findViewById(R.id.tv_see_other_variants);

            ivOffer = (ImageView) itemView.findViewById(R.id.iv_offer);
            tvOfferText = (TextView) itemView.findViewById(R.id.tv_offer_text);

            flOfferDetails = (FrameLayout) itemView.findViewById(R.id.fl_offer_details);

            isProblematic = false;
            tvSimilarProducts = (TextView)itemView.findViewById(R.id.tv_similar_products);
            rlItemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_item_layout);
            llItemContainer = (LinearLayout)itemView.findViewById(R.id.ll_item_container);
            rlSeeOtherVariants = (RelativeLayout)itemView.findViewById(R.id.rl_other_variants);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);

            ivExpandVariants = (ImageView) itemView.findViewById(R.id.iv_expand_variants);
            rlOffer = (RelativeLayout) itemView.findViewById(R.id.rl_product_details_offer_tag);
            rlNew = (RelativeLayout) itemView.findViewById(R.id.rl_new);
        }
    }


    /**
     * Starts the loading animation as soon as the footer is created. The indicator's background
     * must be an AnimationDrawable, or the cast throws.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView pbProductList;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            pbProductList = (ImageView) itemView.findViewById(R.id.pb_product_list);
            ((AnimationDrawable) pbProductList.getBackground()).start();
        }
    }

    public static interface OnProductScrollerImageItemClickListener
    {
        /**
         * Called with the clicked image view, the card's position at bind time and its variant.
         */
        public void onItemClick(View view, int position, Variant variant);
    }

    public static interface OnProductScrollerSeeOtherVariantsItemClickListener
    {
        /**
         * Receives the clicked view, the card root, the product image, the position, the variant,
         * an object to call back for variant changes and the variants link view.
         */
        public void onItemClick(View view, View itemView, View ivProductImage, int position, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View rlSeeOtherVariants);
    }

    public interface OnSimilarItemClickListener
    {
        /**
         * Receives the product whose variant is shown on the card; it may be null, because the
         * click listener is set whether or not the product exists.
         */
        public void onSimilarItemClick(Product product);
    }
}
