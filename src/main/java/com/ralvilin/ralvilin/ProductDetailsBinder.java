/*
 * Binds one product-detail card in a RecyclerView. The constructor loads the selected variant from
 * the DAO session, and onBindViewHolder then fills in the card in a fixed order: description with
 * a "Read More" toggle, cart buttons, veg marker, description visibility, price, stock and offer
 * details, and a horizontal variant picker. The binder holds state that persists across binds and
 * taps: currentVariant, the offers list, the description animators and flags, and the computed
 * short description. Picking a variant in the scroller replaces currentVariant and reruns
 * setVariantData. Cart changes are sent to MainActivity.updateCart with an action string.
 */
package com.ralvilin.ralvilin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Offer;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartToImageAnimationUtils;
import com.ralvilin.utils.ImageToCartAnimationUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.WrapContentViewPager;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the recycler binder framework as the PRODUCT_DETAIL_VIEW widget type, inflating
 * product_details_fragment.
 */
public class ProductDetailsBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Taken from currentVariant in the constructor. It stays fixed while currentVariant changes.
     */
    private Product product;
    /**
     * Changed by the variant scroller and by the add and remove taps; every cart listener reads it
     * at tap time, so they follow the latest selection.
     */
    private Variant currentVariant;
    private MainActivity parentActivity;

    /**
     * Stays null until the first layout pass finds the description ellipsized. Once set, later
     * binds reuse it and skip measuring again.
     */
    private String shortDescriptionText;
    /**
     * Built on first use and reused. Its running state also blocks description taps while an
     * animation plays.
     */
    private ObjectAnimator animationOpen;
    private ObjectAnimator animationClose;
    /**
     * Becomes true only when the laid-out description was cut short; until then, description taps
     * do nothing.
     */
    private Boolean isReadMoreEnabled = false;
    /**
     * Tracks whether the description is currently expanded, so each tap toggles between expanding
     * and collapsing.
     */
    private Boolean isDescriptionFull = false;

    /**
     * Trimmed visible text of the ellipsized description, passed to setDescriptions.
     */
    private String briefDescription;

    /**
     * Alpha applied to the add button once quantity reaches stock; enabledAlpha restores it.
     */
    final double disabledAlpha = 0.3;
    final double enabledAlpha = 1.0;
    private ArrayList<Variant> variants;
    /**
     * Reused buffer that setVariantData clears and refills from the variant's offer maps, then
     * hands to the offer pager adapter.
     */
    private ArrayList<Offer> offers = new ArrayList<>();
    private DaoSession daoSession;

    /**
     * Created once in the constructor and given the offer list again whenever more than one offer
     * resolves.
     */
    private ProductDetailsVpOfferAadpter productDetailsVpOfferAadpter;

    /**
     * Built inside the delayed runnable in setVariants; the item listener calls
     * changeSelectedVariant on it when a variant is picked.
     */
    private ProductDetailVariantScrollerAdapter productDetailVariantScrollerAdapter;

    /**
     * Supplied through setOnSimilarItemClickListener and called with the product when the
     * "Similar" button is tapped.
     */
    public OnSimilarItemClickListener onSimilarItemClickListener;

    /**
     * Holds the "veg" flag that setExtras reads.
     */
    private JSONObject extraData;
    /**
     * Filled by setVariantData when it splits the full name into the name part and the quantity
     * part.
     */
    private String properName;
    private String propertiesQuantity;
    private int lastIndexOfProperName;

    /**
     * Expects options to hold a long "variant" id and a JSON object under "extraData". Any failure
     * in the try block is swallowed, leaving the later fields at their prior values.
     */
    protected ProductDetailsBinder(MainActivity activity, JSONObject options) {
        super(activity, BinderWidgetTypes.PRODUCT_DETAIL_VIEW);
        this.parentActivity = activity;

        this.daoSession = ((TrackApplication) activity.getApplicationContext()).getDaoSession();
        try {
            // The variant is loaded first because product and its variants are both reached
            // through it.
            currentVariant = daoSession.getVariantDao().load(options.getLong("variant"));
            product = currentVariant.getProduct();
            variants = (ArrayList<Variant>) product.getVariants();
            extraData = options.getJSONObject("extraData");
        } catch (Exception e) {
        }

        // Sorts the product's variant list by MRP before any view is bound, so the scroller lists
        // variants in that order.
        Variant.sortVariantsByMRP((ArrayList<Variant>) product.getVariants());

        // The offer pager adapter receives the image URL of the product's current variant, which
        // may differ from the variant loaded by id.
        productDetailsVpOfferAadpter = new ProductDetailsVpOfferAadpter(offers, parentActivity, product.getCurrentVariant().getImageUrl());
    }

    @Override
    public int layoutResId() {
        return R.layout.product_details_fragment;
    }

    /**
     * Runs the steps in order: initDescriptionView sets the text before layout so ellipsis can be
     * measured, the cart listeners are attached, and setVariantData runs before setVariants builds
     * the picker.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder evh = (ViewHolder) viewHolder;
        initDescriptionView(evh);
        addOrRemoveProduct(evh);
        setExtras(evh);
        setProductData(evh);
        setVariantData(currentVariant, evh);
        setVariants(evh);
    }

    private void setAllData(ViewHolder evh) {
    }


    /**
     * Maps the "veg" flag as follows: "A" hides the marker, "N" shows the non-veg drawable, "Y"
     * shows the veg drawable, and a null extraData or any other value hides it. A missing key
     * throws, is reported to tracking, and leaves the marker as it was.
     */
    private void setExtras(ViewHolder evh) {
        try {
            if (extraData != null && extraData.getString("veg").equals("A")) {
                evh.ivVegOrNonVeg.setVisibility(View.GONE);
            } else if (extraData != null && extraData.getString("veg").equals("N")) {
                evh.ivVegOrNonVeg.setVisibility(View.VISIBLE);
                evh.ivVegOrNonVeg.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.non_veg));
            } else if (extraData != null && extraData.getString("veg").equals("Y")) {
                evh.ivVegOrNonVeg.setVisibility(View.VISIBLE);
                evh.ivVegOrNonVeg.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.veg));
            } else {
                evh.ivVegOrNonVeg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Treats a null description, an empty one, or the literal text "null" as absent, and then
     * hides the description, its label and both dividers.
     */
    private void setProductData(ViewHolder evh) {
        if ((product.getDescription() != null && product.getDescription().equals("null")) || product.getDescription() == null || product.getDescription().isEmpty()) {
            evh.productDescription.setVisibility(View.GONE);
            evh.tvDescriptionLabel.setVisibility(View.GONE);
            evh.dividerBelowDescription.setVisibility(View.GONE);
            evh.dividerTopSection.setVisibility(View.GONE);
        } else {
            evh.dividerBelowDescription.setVisibility(View.VISIBLE);
            evh.dividerTopSection.setVisibility(View.VISIBLE);
            evh.tvDescriptionLabel.setVisibility(View.VISIBLE);
        }
        // This call runs after both branches, so the label ends hidden either way.
        evh.tvDescriptionLabel.setVisibility(View.GONE);
    }

    private void setVariantData(final Variant variant, final ViewHolder evh) {
        try {

            // Expects a time such as "14:30": hours come from characters 0-1 and minutes from 3-4.
            // For example, "14:30" gives "After 2.30 PM", "00:15" gives "12.15 AM", "12:05" gives
            // "12.05 PM", and "09:00" gives "9.00 AM". A null or malformed value throws, the
            // exception is swallowed, and tvAfterTime keeps its earlier visibility (GONE from the
            // ViewHolder).
            String availableFromTime = product.getAvailableFromTime();
            if (!availableFromTime.equals("null")) {
                if (availableFromTime.length() > 0) {
                    String afterTimeText = "After <b>";

                    int hours = Integer.parseInt(availableFromTime.substring(0, 2));
                    if (hours < 12 && hours > 0) {
                        afterTimeText = afterTimeText + String.valueOf(hours) + "." + availableFromTime.substring(3, 5) + " " + "AM";
                    } else if (hours > 12) {
                        hours = hours - 12;
                        afterTimeText = afterTimeText + String.valueOf(hours) + "." + availableFromTime.substring(3, 5) + " " + "PM";
                    } else if (hours == 12) {
                        afterTimeText = afterTimeText + "12." + availableFromTime.substring(3, 5) + " " + "PM";
                    } else if (hours == 0) {
                        afterTimeText = afterTimeText + "12." + availableFromTime.substring(3, 5) + " " + "AM";
                    }
                    afterTimeText = afterTimeText + "</b>";
                    evh.tvAfterTime.setText(Html.fromHtml(afterTimeText));
                    evh.tvAfterTime.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {

        }

        // Null when the variant's large-image field is not a JSON array with a first string.
        final String largeImageUrl = getFirstLargeImage(variant.getLargeImageUrl());

        // Opens the zoom screen with the variant's full list of large image URLs, but only when a
        // first URL could be parsed.
        evh.imageUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (largeImageUrl != null) {
                    Intent intent = new Intent(parentActivity, ZoomImageActivity.class);
                    intent.putStringArrayListExtra("largeImageUrls", variant.getLargeImageUrls());
                    parentActivity.startActivity(intent);
                }
            }
        });

        // If Picasso throws while the request is being built, the fallback loads the missing-image
        // drawable instead.
        try {
            Picasso.with(parentActivity).load(largeImageUrl).error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(evh.imageUrl);
        } catch (Exception e) {
            Picasso.with(parentActivity).load(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(evh.imageUrl);
        }

        lastIndexOfProperName = currentVariant.getFullName().lastIndexOf(currentVariant.getPropertiesQuantity());
        properName = currentVariant.getFullName().substring(0, lastIndexOfProperName);
        propertiesQuantity = currentVariant.getPropertiesQuantity().replace(' ', '\u00A0');

        // The name is drawn in black and the quantity in the LightText color within a single
        // TextView.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        SpannableString properNameSpannable = new SpannableString(properName);
        properNameSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, properNameSpannable.length(), 0);
        spannable.append(properNameSpannable);

        SpannableString propertiesQuantitySpannable = new SpannableString(propertiesQuantity);
        propertiesQuantitySpannable.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.LightText)), 0, propertiesQuantitySpannable.length(), 0);
        spannable.append(propertiesQuantitySpannable);

        evh.productName.setText(spannable, TextView.BufferType.SPANNABLE);

        // MRP is wrapped in spaces and drawn struck through, because it is shown next to the lower
        // price actually paid.
        evh.tvMRPData.setText(" " + parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(variant.getMrp()) + " ");
        evh.tvMRPData.setPaintFlags(evh.tvMRPData.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // The percentage tag appears only when the variant has the offer flag and a positive
        // discount. For example, a discount of 25 on an MRP of 200 gives 12.5, rounded to "13%
        // OFF". A discount of 0.5 on 200 rounds to 0, which hides the tag.
        if (Double.compare(variant.getDiscount(), 0) > 0) {
            if (variant.getOffer()){
                evh.tvOfferData.setVisibility(View.VISIBLE);
                long discountPercentage = Math.round((variant.getDiscount() / variant.getMrp()) * 100.0000);
                if (discountPercentage > 0) {
                    evh.tvOfferData.setText(discountPercentage + "% OFF");
                } else {
                    evh.tvOfferData.setVisibility(View.GONE);
                }
            } else {
                evh.tvOfferData.setVisibility(View.GONE);
            }

        } else {
            evh.tvOfferData.setVisibility(View.GONE);
        }
        evh.tvYouPayData.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(variant.getActualPrice()));

        // The struck-through MRP is hidden when it equals the actual price, since there is no
        // reduction to show.
        if (Double.compare(currentVariant.getMrp(), currentVariant.getActualPrice()) == 0) {
            evh.tvMRPData.setVisibility(View.GONE);
        } else {
            evh.tvMRPData.setVisibility(View.VISIBLE);
        }

        // A special offer price replaces the displayed price and forces the MRP to show for
        // comparison.
        if (variant.getOffer() && variant.getSpecialOfferPrice() != null) {
            double specialOfferPrice = variant.getSpecialOfferPrice();
            evh.tvYouPayData.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(specialOfferPrice));
            evh.tvMRPData.setVisibility(View.VISIBLE);
        }

        // When stock is 0, the quantity controls give way to the notify button. The "Similar"
        // button appears only when the product has replacements.
        if (variant.getStock() == 0) {
            evh.ibAdd.setVisibility(View.GONE);
            evh.ibRemove.setVisibility(View.GONE);
            evh.tvQuantity.setVisibility(View.GONE);
            evh.btnNotify.setVisibility(View.VISIBLE);
            if (product.getReplacementCount() > 0) {
                evh.btnSimilar.setVisibility(View.VISIBLE);
            } else {
                evh.btnSimilar.setVisibility(View.GONE);
            }
        } else {
            evh.btnNotify.setVisibility(View.GONE);
            evh.btnSimilar.setVisibility(View.GONE);
            evh.ibAdd.setVisibility(View.VISIBLE);
            evh.ibAdd.setEnabled(true);
            evh.ibAdd.setAlpha((float) enabledAlpha);

            // Remove and quantity show only while the cart already holds this variant; the add
            // button is re-enabled here because an earlier bind may have disabled it at stock.
            if (variant.getQuantity() > 0) {
                evh.ibRemove.setVisibility(View.VISIBLE);
                evh.tvQuantity.setVisibility(View.VISIBLE);
                evh.tvQuantity.setText(String.valueOf(variant.getQuantity()));
            } else {
                evh.ibAdd.setEnabled(true);
                evh.ibRemove.setVisibility(View.GONE);
                evh.tvQuantity.setVisibility(View.GONE);
                evh.tvQuantity.setText(String.valueOf(0));
            }
        }

        // Stays true when the variant has no offer flag, no offer maps, or no offer resolves. In
        // those cases the pager is hidden below.
        boolean showSingleOfferDescription = true;

        if (variant.getOffer()) {
            if (variant.getOfferMaps().size() > 0) {
                // Cleared before refilling, so offers from a previously selected variant do not
                // carry over. Ids that resolve to null are skipped.
                offers.clear();
                for (int i = 0; i < variant.getOfferMaps().size(); i++) {
                    Offer offer = Offer.getOfferFromId(variant.getOfferMaps().get(i).getOfferId(), parentActivity.getApplicationContext());
                    if (offer != null)
                        offers.add(offer);
                }

                // With two or more offers, the percentage text gives way to a pager. It starts on
                // page 0, so the left arrow begins disabled and the right one enabled.
                if (offers.size() > 1) {

                    evh.ivOfferLeftArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_left_disabled));
                    evh.ivOfferRightArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_right_enabled));

                    evh.tvOfferData.setVisibility(View.GONE);
                    evh.vpOffer.setVisibility(View.VISIBLE);
                    evh.rlofferLayout.setVisibility(View.VISIBLE);

                    // The adapter is given the shared list and reattached, so the pager reflects
                    // the newly resolved offers.
                    productDetailsVpOfferAadpter.setOffers(offers);
                    evh.vpOffer.setAdapter(productDetailsVpOfferAadpter);
                    productDetailsVpOfferAadpter.notifyDataSetChanged();

                    evh.llOfferArrowRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ViewPager clamps out-of-range positions, so tapping past either end
                            // stays on the first or last page.
                            int pos = evh.vpOffer.getCurrentItem() + 1;
                            evh.vpOffer.setCurrentItem(pos, true);
                        }
                    });

                    evh.llOfferArrowLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = evh.vpOffer.getCurrentItem() - 1;
                            evh.vpOffer.setCurrentItem(pos, true);
                        }
                    });

                    evh.vpOffer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int selectedPage) {

                            // The arrow images follow the page. For example, with 3 offers, page 0
                            // disables the left arrow and page 2 disables the right one.
                            if (selectedPage == 0) {
                                evh.ivOfferLeftArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_left_disabled));
                            } else {
                                evh.ivOfferLeftArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_left_enabled));
                            }
                            if (selectedPage == offers.size() - 1) {
                                evh.ivOfferRightArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_right_disabled));
                            } else {
                                evh.ivOfferRightArrow.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.offer_arrow_right_enabled));
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    showSingleOfferDescription = false;

                } else if (offers.size() == 1) {
                    evh.tvOfferData.setVisibility(View.VISIBLE);
                    evh.vpOffer.setVisibility(View.GONE);
                    evh.rlofferLayout.setVisibility(View.GONE);
                    evh.tvOfferData.setText(offers.get(0).getDescription());
                    showSingleOfferDescription = false;
                } else {
                    evh.tvOfferData.setVisibility(View.GONE);
                }

            }
        }

        if (showSingleOfferDescription) {
            evh.vpOffer.setVisibility(View.GONE);
            evh.rlofferLayout.setVisibility(View.GONE);
        }

        // With fewer than two variants the picker is hidden, so padding of the picker's margin
        // height is added below the top section instead. A null list takes the else branch.
        if (variants != null && variants.size() < 2) {
            int swipeBarHeight = (int) parentActivity.getResources().getDimension(R.dimen.product_details_rv_variant_top_margin);
            evh.llTopSection.setPadding(0, 0, 0, swipeBarHeight);
        } else {
            evh.llTopSection.setPadding(0, 0, 0, 0);
        }

        // Both tags are reset first so a reused view keeps no stale tag. The offer tag takes
        // precedence, and "new" shows only without an offer.
        boolean offerFlag = variant.getOffer();
        evh.rlOfferTag.setVisibility(View.GONE);
        evh.rlNew.setVisibility(View.GONE);
        try {
            if (offerFlag)
                evh.rlOfferTag.setVisibility(View.VISIBLE);
            else {
                if (variant.getProduct() != null && variant.getProduct().getIsNew())
                    evh.rlNew.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){}

        // Taps are ignored while either animation runs or when the description was never cut
        // short. Expanding sets the full HTML and animates maxLines to 100 over 600 ms. Collapsing
        // restores the short text plus "… Read More." and animates back to 3 lines over 300 ms.
        evh.productDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((animationOpen == null || (!animationOpen.isRunning())) && (animationClose == null || (!animationClose.isRunning()))) {
                    if (isReadMoreEnabled) {
                        if (!isDescriptionFull) {
                            isDescriptionFull = true;
                            if (animationOpen == null) {
                                animationOpen = ObjectAnimator.ofInt(evh.productDescription, "maxLines", new int[]{100});
                                animationOpen.setInterpolator(new AccelerateDecelerateInterpolator());
                                animationOpen.setDuration(600L);
                            }
                            evh.productDescription.setText(Html.fromHtml(product.getDescription()));
                            animationOpen.start();

                        } else {
                            isDescriptionFull = false;
                            if (animationClose == null) {
                                animationClose = ObjectAnimator.ofInt(evh.productDescription, "maxLines", new int[]{3});
                                animationClose.setInterpolator(new DecelerateInterpolator());
                                animationClose.setDuration(300L);
                            }
                            SpannableStringBuilder descriptionSpan = new SpannableStringBuilder();
                            SpannableString spannableShortDescriptionText = new SpannableString(shortDescriptionText);
                            descriptionSpan.append(spannableShortDescriptionText);
                            descriptionSpan.append(getReadMoreSpannableText());
                            evh.productDescription.setText(descriptionSpan, TextView.BufferType.SPANNABLE);
                            animationClose.start();

                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the horizontal picker only for two or more variants; otherwise it is hidden.
     */
    private void setVariants(final ViewHolder evh) {
        if (variants != null && variants.size() > 1) {
            evh.rvVariantScroller.setVisibility(View.VISIBLE);

            // Tablet side padding on both sides. The phone alternative below is 2 dp on each side,
            // converted with the screen density.
            final int offset = (int) parentActivity.getResources().getDimension(R.dimen.product_details_rv_variant_padding_sides) * 2;

            final int padding = UserInterfaceUtils.dpToPixelConversion(2, parentActivity.getResources().getDisplayMetrics().density) * 2;

            // Selecting a variant stores it through WidgetUtils, marks it in the adapter, redraws
            // the price and stock parts of the card for it, and scrolls it into view.
            final ProductDetailVariantScrollerAdapter.ProductDetailsVariantItemClickListener productDetailsVariantItemClickListener = new ProductDetailVariantScrollerAdapter.ProductDetailsVariantItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    currentVariant = variants.get(position);

                    WidgetUtils.updateSelectedVariantInProduct(currentVariant.getProductId(), currentVariant.getId(), parentActivity);

                    productDetailVariantScrollerAdapter.changeSelectedVariant(position);
                    setVariantData(currentVariant, evh);
                    setAllData(evh);
                    evh.rvVariantScroller.scrollToPosition(position);
                }
            };

            // Read once at bind time, so the adapter opens on the variant that was current when
            // the card was bound.
            final int selectedPosition = getSelectedVariantPosition();

            // Horizontal space taken by the scroller's side padding
            final int horizontalPadding = (getActivity().getResources().getBoolean(R.bool.isTablet)) ? offset : padding;

            // The widths below read llTopSection.getWidth(), which is 0 until the view is laid
            // out, so the adapter is built after a 200 ms delay.
            evh.llTopSection.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fewer than 4 variants share the width evenly. For example, a width of 1080
                    // with padding 8 and 3 variants gives 1072 / 3 = 357. With 4 or more, the
                    // width is shared only if the items at their fixed width still fit; otherwise
                    // itemWidth stays 0 and is passed as is.
                    int itemWidth = 0;
                    if (variants.size() < 4) {
                        itemWidth = (evh.llTopSection.getWidth() - horizontalPadding) / variants.size();
                    } else {
                        int requiredWidth = (int) getActivity().getResources().getDimension(R.dimen.product_details_rv_variant_item_width) * variants.size() + horizontalPadding;
                        if (requiredWidth < evh.llTopSection.getWidth()) {
                            itemWidth = (evh.llTopSection.getWidth() - horizontalPadding) / variants.size();
                        }
                    }
                    productDetailVariantScrollerAdapter = new ProductDetailVariantScrollerAdapter(parentActivity.getApplicationContext(), variants, selectedPosition, productDetailsVariantItemClickListener, itemWidth);
                    evh.rvVariantScroller.setAdapter(productDetailVariantScrollerAdapter);
                    productDetailVariantScrollerAdapter.notifyDataSetChanged();
                    evh.rvVariantScroller.scrollToPosition(selectedPosition);
                }
            }, 200L);
        } else {
            evh.rvVariantScroller.setVisibility(View.GONE);
        }
    }

    /**
     * On the first bind, it sets the full HTML text and waits for one layout pass to see whether
     * the last line is ellipsized. If it is, the short text and the "Read More" suffix replace it.
     * On later binds it reuses shortDescriptionText and shows the collapsed form directly.
     */
    private void initDescriptionView(final ViewHolder evh) {
        if (product.getDescription() != null && !product.getDescription().isEmpty()) {
            evh.productDescription.setText(Html.fromHtml(product.getDescription()));
            if (shortDescriptionText == null) {

                final ViewTreeObserver observer = evh.productDescription.getViewTreeObserver();

                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener on its first call makes the measurement run once.
                        // The second removal goes through a freshly fetched observer, because the
                        // captured one may no longer be alive.
                        if (observer.isAlive()) {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                        evh.productDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        final Layout lay = evh.productDescription.getLayout();
                        if (lay != null) {
                            int lines = lay.getLineCount();
                            if (lines > 0) {
                                // A non-zero ellipsis count on the last line means the text did
                                // not fit, which is the only case where "Read More" is offered.
                                int ellipsisCount = lay.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0) {
                                    // setDescriptions cuts at the last "…", so this laid-out text
                                    // must contain one.
                                    briefDescription = lay.getText().toString();
                                    isReadMoreEnabled = true;
                                    isDescriptionFull = false;
                                    briefDescription = briefDescription.trim();
                                    setDescriptions(briefDescription);
                                    SpannableStringBuilder descriptionSpan = new SpannableStringBuilder();
                                    SpannableString spannableShortDescriptionText = new SpannableString(shortDescriptionText);
                                    descriptionSpan.append(spannableShortDescriptionText);
                                    descriptionSpan.append(getReadMoreSpannableText());
                                    evh.productDescription.setText(descriptionSpan, TextView.BufferType.SPANNABLE);
                                }
                            }
                        }
                    }
                });
            } else if (shortDescriptionText != null) {
                isDescriptionFull = false;
                SpannableStringBuilder descriptionSpan = new SpannableStringBuilder();
                SpannableString spannableShortDescriptionText = new SpannableString(shortDescriptionText);
                descriptionSpan.append(spannableShortDescriptionText);
                descriptionSpan.append(getReadMoreSpannableText());
                evh.productDescription.setText(descriptionSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Attaches the add, remove, "Similar" and notify listeners. Each one reads currentVariant when
     * tapped, not when bound.
     */
    private void addOrRemoveProduct(final ViewHolder holder) {

        holder.ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a problematic variant that is not yet in the cart (quantity hidden),
                // replacements are requested, and the add then continues as normal.
                if (currentVariant.getIsProblematic() && holder.tvQuantity.getVisibility() == View.GONE) {
                    parentActivity.getReplacements(currentVariant);
                }

                // A user who is neither logged in nor has a pincode is prompted for a pincode, and
                // the cart stays unchanged.
                if (!MainActivity.isLoggedIn && !MainActivity.isPincodeSet) {
                    parentActivity.showPincodeEditField();
                } else {
                    int stock = currentVariant.getStock();
                    int quantity = currentVariant.getQuantity();

                    // Quantity never rises above stock. The first unit sends "add" and reveals the
                    // remove controls; later units send "change_positive".
                    if (quantity < stock) {
                        currentVariant.setQuantity(quantity + 1);
                        holder.tvQuantity.setText(String.valueOf(quantity + 1));

                        // Animates the product image toward the cart icon to show that an item was
                        // added.
                        new ImageToCartAnimationUtils().attachActivity(parentActivity)
                                .setTargetView(holder.imageUrl)
                                .setDestView(parentActivity.ivCartIcon).startAnimation();

                        if (quantity == 0) {
                            holder.ibRemove.setVisibility(View.VISIBLE);
                            holder.tvQuantity.setVisibility(View.VISIBLE);
                            parentActivity.updateCart(currentVariant, "add");
                        } else if (quantity > 0) {
                            parentActivity.updateCart(currentVariant, "change_positive");
                        }
                    }
                    // Compares the quantity after this tap. For example, with stock 3, taps move
                    // 0→1→2→3, and the third tap disables the button.
                    if (currentVariant.getQuantity() == stock) {
                        holder.ibAdd.setEnabled(false);
                        holder.ibAdd.setAlpha((float) disabledAlpha);
                    }
                }
            }
        });

        holder.btnSimilar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSimilarItemClickListener.onSimilarItemClick(product);
            }
        });

        // For example, a replacement count of 3 labels the button "3 Similar".
        holder.btnSimilar.setText(product.getReplacementCount() + " " + "Similar");

        // The remove button is visible only while quantity is above 0. Going from 1 to 0 hides the
        // controls and sends "remove"; any higher count drops by one and sends "change_negative".
        holder.ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quantity = currentVariant.getQuantity();

                new CartToImageAnimationUtils().attachActivity(parentActivity)
                        .setTargetView(parentActivity.ivCartIcon)
                        .setDestView(holder.imageUrl)
                        .startAnimation(parentActivity.getResources().getFraction(R.fraction.remove_from_cart_scale_factor_product_details,1,1));

                if (quantity == 1) {
                    currentVariant.setQuantity(0);
                    holder.ibRemove.setVisibility(View.GONE);
                    holder.tvQuantity.setVisibility(View.GONE);
                    parentActivity.updateCart(currentVariant, "remove");
                } else {
                    currentVariant.setQuantity(quantity - 1);
                    holder.tvQuantity.setText(String.valueOf(quantity - 1));
                    parentActivity.updateCart(currentVariant, "change_negative");
                }

                // After a removal the quantity is below stock again, so an add button disabled at
                // the limit is re-enabled.
                if (!holder.ibAdd.isEnabled()) {
                    holder.ibAdd.setEnabled(true);
                    holder.ibAdd.setAlpha((float) enabledAlpha);
                }
            }
        });

        holder.btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String variantId = String.valueOf(currentVariant.getId());
                // The notify request takes the current variant id as a string.
                parentActivity.clickNotifyMe(variantId);
            }
        });
    }

    /**
     * Parses the JSON array, takes element 0 and adds an HTTP prefix through StringUtils. A null
     * input, invalid JSON or an empty array all return null.
     */
    private String getFirstLargeImage(String largeImageUrls) {
        String imageUrl = null;
        try {
            JSONArray largeImageUrlJsonArray = new JSONArray(largeImageUrls);
            imageUrl = largeImageUrlJsonArray.getString(0);
            imageUrl = StringUtils.prefixHTTPToURL(imageUrl);
        } catch (Exception e) {
        }
        return imageUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Builds the "… Read More." suffix in the read-more color. Its length of 12 also sets how much
     * setDescriptions trims.
     */
    public SpannableString getReadMoreSpannableText() {
        SpannableString readMoreString = new SpannableString("… Read More.");
        readMoreString.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.ProductDetailReadMoreTextColor)), 0, readMoreString.length(), 0);
        return readMoreString;
    }

    /**
     * Cuts the text at its last "…", then drops the suffix length plus 2 characters (14) to leave
     * room for the suffix. For example, a 100-character text before "…" keeps its first 86
     * characters. The text must contain "…", and that first part must be at least 14 characters
     * long.
     */
    public void setDescriptions(String text) {
        String modified = text.substring(0, text.lastIndexOf("…"));
        SpannableString readMore = getReadMoreSpannableText();
        shortDescriptionText = modified.substring(0, modified.length() - (readMore.length() + 2));
    }

    /**
     * Returns the index of currentVariant in the product's variant list, matched by id, or 0 when
     * no id matches.
     */
    public int getSelectedVariantPosition() {
        List<Variant> variantList = product.getVariants();
        long currentSelectedVariantId = currentVariant.getId();
        for (int i = 0; i < variantList.size(); i++)
            if (variantList.get(i).getId() == (currentSelectedVariantId))
                return i;
        return 0;
    }

    private Variant getCurrentVariantFromVariants(ArrayList<Variant> variants) {
        Variant variant = product.getCurrentVariant();
        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i).getId() == variant.getId())
                variant = variants.get(i);
        }
        return variant;
    }

    /**
     * Looks up every view once, when the holder is created, so each bind only updates the views'
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView productName;
        public ImageView imageUrl;
        public ImageView ivVegOrNonVeg;
        public TextView productDescription;
        public TextView tvDescriptionLabel;
        public ImageButton ibAdd;
        public ImageButton ibRemove;
        public TextView tvQuantity;
        public Button btnNotify;
        public Button btnSimilar;
        public RelativeLayout rlofferLayout;
        public RelativeLayout rlOfferTag;
        public RelativeLayout rlNew;
        public TextView tvMRPData;
        public TextView tvYouPayData;
        public TextView tvAfterTime;
        public TextView tvOfferData;
        public View dividerTopSection;
        public View dividerBelowDescription;
        public ImageView ivOfferLeftArrow;
        public ImageView ivOfferRightArrow;
        public LinearLayout llTopSection;
        public RelativeLayout llOfferArrowLeft;
        public RelativeLayout llOfferArrowRight;

        public RecyclerView rvVariantScroller;
        LinearLayoutManager layoutManager;

        public WrapContentViewPager vpOffer;

        public ViewHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            imageUrl = (ImageView) itemView.findViewById(R.id.iv_product_image);
            ivVegOrNonVeg = (ImageView) itemView.findViewById(R.id.iv_veg_non_veg);
            productDescription = (TextView) itemView.findViewById(R.id.tv_product_description);
            tvDescriptionLabel = (TextView) itemView.findViewById(R.id.tv_string_item_desciption);
            ibAdd = (ImageButton) itemView.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) itemView.findViewById(R.id.ib_remove);
            ivOfferLeftArrow = (ImageView) itemView.findViewById(R.id.iv_vp_offer_left_arrow);
            ivOfferRightArrow = (ImageView) itemView.findViewById(R.id.iv_vp_offer_right_arrow);
            tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            btnNotify = (Button) itemView.findViewById(R.id.btn_notify_me);
            btnSimilar = (Button) itemView.findViewById(R.id.btn_similar);
            rlofferLayout = (RelativeLayout) itemView.findViewById(R.id.ll_offer_scroller);
            rlOfferTag = (RelativeLayout) itemView.findViewById(R.id.rl_product_details_offer_tag);
            tvMRPData = (TextView) itemView.findViewById(R.id.tv_mrp_data);
            tvYouPayData = (TextView) itemView.findViewById(R.id.tv_you_pay_data);
            tvAfterTime = (TextView) itemView.findViewById(R.id.tv_product_availability);

            vpOffer = (WrapContentViewPager) itemView.findViewById(R.id.vp_offer);

            rvVariantScroller = (RecyclerView) itemView.findViewById(R.id.rv_variant_scroller);

            tvOfferData = (TextView) itemView.findViewById(R.id.tv_offer_data);

            dividerBelowDescription = itemView.findViewById(R.id.divider_below_description);
            dividerTopSection = itemView.findViewById(R.id.divider_product_top_section);

            llTopSection = (LinearLayout) itemView.findViewById(R.id.ll_product_details_top_section);

            llOfferArrowLeft = (RelativeLayout) itemView.findViewById(R.id.ll_offer_arrow_left);
            llOfferArrowRight = (RelativeLayout) itemView.findViewById(R.id.ll_offer_arrow_right);

            rlNew = (RelativeLayout) itemView.findViewById(R.id.rl_new);

            // Hidden until setVariantData parses an availability time.
            tvAfterTime.setVisibility(View.GONE);

            // The variant picker scrolls horizontally.
            layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvVariantScroller.setLayoutManager(layoutManager);

        }
    }


    /**
     * Must be called before the "Similar" button is tapped, because its listener calls this
     * without a check.
     */
    public void setOnSimilarItemClickListener(OnSimilarItemClickListener onSimilarItemClickListener) {
        this.onSimilarItemClickListener = onSimilarItemClickListener;
    }

    /**
     * Receives the product whose replacements should be shown when "Similar" is tapped.
     */
    public interface OnSimilarItemClickListener {
        public void onSimilarItemClick(Product product);
    }
}
