/*
 * Builds and refreshes the navigation drawer. It has an account header that shows either the
 * signed-in user or a login prompt, a breadcrumb and banner for the current category, and a
 * RecyclerView of category rows, static link rows, a footer and an optional logout row. Categories
 * come from the CategoryDao, and the static links come from a JSON string kept in shared
 * preferences. onCreateView and onResume call updateNavigationDrawerMainMenu, which reloads both
 * sources and then calls updateNavigationList. That method picks the top-level view or a
 * sub-category view from the shared categoryId and currentCategory state, and rebuilds the adapter
 * from scratch.
 */
package com.ralvilin.ralvilin;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Category;
import com.ralvilin.pojo.CategoryDao;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.utils.DeveloperUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.views.RoundedImageView;

import app.binder.recycler.BinderAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Maps a static link label to the page it opens. A LinkedHashMap keeps the rows in the order
     * the keys were read from JSON. The field is final, so updateNavigationDrawerMainMenu clears
     * and refills it rather than replacing it. A null or empty value gives a row that does nothing
     * when clicked.
     */
    private final LinkedHashMap<String, String> staticData;
    private CategoryDao categoryDao;
    /**
     * The category whose context the drawer shows. It is rootCategory at the top level, and
     * otherwise the category loaded by updateCategoryImageAndText; updateCategoryList compares it
     * with rootCategory.
     */
    private Category currentCategory;
    /**
     * Rows listed by updateCategoryList. It is reassigned to rootCategories or to a category's
     * child list, so it can be the same list object as either of those.
     */
    private ArrayList<Category> categories;
    private RecyclerView navigationRecyclerView;
    private RelativeLayout rlMyAccounts;
    private RelativeLayout rlImageWithText;
    private LinearLayout llParentCategoryContainer;
    /**
     * A category built here with id -1 and the name "All Departments". It stands for the top level
     * as a breadcrumb target and as the marker for the top-level spacer row.
     */
    private Category rootCategory;
    private DaoSession daoSession;
    private ProgressBar pbNavigationFragment;
    private LinearLayout llMyProductsNotifications;
    private LinearLayout llMyProducts;
    private LinearLayout llMyNotifications;
    private TextView tvUnread;
    private ProgressBar pbNotifications;
    private ProgressBar progressBar;
    /**
     * A value of -1 means the top level. updateNavigationList resets any id that the DAO cannot
     * load to -1.
     */
    public long categoryId;
    public int currentLevel = -1;
    private int count = 0;
    MainActivity mainActivity;
    /**
     * Every rebuild removes all binders and adds them again, all in SECTION_1. The order of the
     * addBinder calls is the order of the rows on screen.
     */
    protected BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter = new BinderAdapter<BinderWidgetSection, BinderWidgetTypes>();
    /**
     * Top-level categories ordered by sequence number. They are replaced only when the query
     * returns at least one row.
     */
    private ArrayList<Category> rootCategories;
    protected LinearLayoutManager rvLinearLayoutManager;


    public NavigationDrawerFragment() {
        this.staticData = new LinkedHashMap<String, String>();
    }

    /**
     * Appends, in this order, a row with no category and no listener, the footer, the bottom
     * divider and, for a logged-in user, the logout row. Because each call appends, changing the
     * call order changes the row order.
     */
    private void AddOthersInStaticDataContainer() {
        NavigationCategoryBinder NavigationCategoryBinder = new NavigationCategoryBinder(mainActivity, BinderWidgetTypes.NAVIGATION_CATEGORY, null, null, categoryId);
        adapter.addBinder(BinderWidgetSection.SECTION_1, NavigationCategoryBinder);
        addNavigationFooter();
        addDividerAtBottom();
        if (MainActivity.isLoggedIn) {
            addLogoutBlock();
        }
    }

    /**
     * The same empty category row, flagged with setLastElement(true), closes the list before the
     * optional logout row.
     */
    private void addDividerAtBottom() {
        NavigationCategoryBinder NavigationCategoryBinder = new NavigationCategoryBinder(mainActivity, BinderWidgetTypes.NAVIGATION_CATEGORY, null, null, categoryId);
        NavigationCategoryBinder.setLastElement(true);
        adapter.addBinder(BinderWidgetSection.SECTION_1, NavigationCategoryBinder);

    }

    /**
     * The logout row's click goes to MainActivity.handleSignOut. The row is added only when
     * MainActivity.isLoggedIn is true.
     */
    private void addLogoutBlock() {
        LogoutBinder logoutBinder = new LogoutBinder(mainActivity);
        logoutBinder.setOnLogoutClickListener(new LogoutBinder.OnLogoutClickListener() {
            @Override
            public void onClick() {
                mainActivity.handleSignOut();
            }
        });
        adapter.addBinder(BinderWidgetSection.SECTION_1, logoutBinder);
    }

    private void addNavigationFooter() {
        NavigationFooterBinder navigationFooterBinder = new NavigationFooterBinder(mainActivity);
        adapter.addBinder(BinderWidgetSection.SECTION_1, navigationFooterBinder);
    }

    /**
     * updateNotificationData treats -1 from this stored count as "no count available".
     */
    private int getNumberOfUnreadNotifications() {
        return SharedPrefHelper.getNumberOfUnreadNotifications(mainActivity);
    }

    /**
     * Makes the three header texts visible and hides the breadcrumb container. The account text is
     * hidden again right away, and updateUserProfileNameAndMyAccountText, called last, sets the
     * final visibility from the login state.
     */
    private void initializeMyAccounts() {
        TextView tvStringWellcome = (TextView) rlMyAccounts.findViewById(R.id.tv_string_welcome);
        TextView tvUserProfileName = (TextView) rlMyAccounts.findViewById(R.id.tv_user_profile_name);
        TextView tvMyAccounts = (TextView) rlMyAccounts.findViewById(R.id.tv_myaccount);

        tvStringWellcome.setVisibility(View.VISIBLE);
        tvUserProfileName.setVisibility(View.VISIBLE);
        tvMyAccounts.setVisibility(View.VISIBLE);
        llParentCategoryContainer.setVisibility(View.GONE);
        tvMyAccounts.setVisibility(View.GONE);
        updateUserProfileNameAndMyAccountText();
    }

    /**
     * Order matters here. updateCategoryImageAndText sets currentCategory from categoryId, and
     * updateParentCategories then reads currentCategory.getId(). Swapping the two calls would
     * build the breadcrumb from the previous category.
     */
    private void loadNavigationSubMenu() {
        updateCategoryImageAndText();
        updateParentCategories();
    }

    /**
     * A count of zero hides the badge. Any other value is shown as its number, so
     * updateNotificationData screens out -1 before calling this.
     */
    private void setNotificationData() {
        int numberOfUnreadNotifications = getNumberOfUnreadNotifications();
        if (numberOfUnreadNotifications == 0) {
            tvUnread.setVisibility(View.GONE);
        } else {
            tvUnread.setVisibility(View.VISIBLE);
            tvUnread.setText(Integer.toString(numberOfUnreadNotifications));
        }

    }

    /**
     * Shown after the endpoint dialog is dismissed, when the URL fails validation or saving it
     * throws.
     */
    private void showEndpointChangeErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Alert");
        builder.setMessage("Invalid URL");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Loads the category for categoryId. If none is found, nothing changes, including
     * currentCategory. A leaf category (no sub-categories) shows its parent's image and name in
     * normal type. A category with children shows its own image and name in bold. A leaf without a
     * parent hides the banner and returns before any click listener is set, although
     * currentCategory has already been updated.
     */
    private void updateCategoryImageAndText() {
        final Category category = categoryDao.load(categoryId);
        String imageLinkReplace = null;

        if (category != null) {
            currentCategory = category;
            ImageView imageView = (ImageView) rlImageWithText.findViewById(R.id.iv_category_image);
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rlImageWithText.getLayoutParams();
            // The banner height is 80% of the display width divided by goldenAspectRatio. For
            // example, a width of 1080 gives 864 divided by that ratio. The new height is written
            // into the existing layout params.
            int height = (int) (UserInterfaceUtils.display.getWidth() * 0.8f / UserInterfaceUtils.goldenAspectRatio);
            layoutparams.height = height;

            TextView textView = (TextView) rlImageWithText.findViewById(R.id.tv_category_name);

            if (category.getSubCategories().size() == 0) {
                if (category.getParentCategory() == null) {
                    rlImageWithText.setVisibility(View.GONE);
                    return;
                }
                imageLinkReplace = category.getParentCategory().getImageUrl();
                textView.setText(category.getParentCategory().getName());
                textView.setTypeface(null, Typeface.NORMAL);
            } else {
                imageLinkReplace = category.getImageUrl();
                textView.setText(category.getName());
                textView.setTypeface(null, Typeface.BOLD);
            }

            // Picasso's error() drawable covers failures while the image loads. The catch covers
            // exceptions thrown while the request is built, such as an empty link string, by
            // loading the missing-image drawable directly.
            try {
                Picasso.with(mainActivity).load(imageLinkReplace).noFade().fit().centerCrop().error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(imageView);
            } catch (Exception ex) {
                Picasso.with(mainActivity).load(R.drawable.missingimagegr200).into(imageView);
            }

            // The click opens the page of the category whose image is shown: the parent's URL for
            // a leaf, the category's own URL otherwise. It then closes the drawer. A leaf without
            // a parent never gets here because of the earlier return.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (category.getSubCategories().size() == 0) {
                        mainActivity.openPage(category.getParentCategory().getUrl());
                    } else {
                        mainActivity.openPage(category.getUrl());
                    }
                    mainActivity.navigationDrawer.closeDrawer(Gravity.START);
                    mainActivity.navigationDrawer.clearFocus();
                }
            });
        }
    }

    /**
     * Clears the adapter and the recycler's child views, then toggles the header sections. Level 0
     * shows the account header and the products/notifications row. Any other value shows the
     * breadcrumb and banner instead. Callers pass only 0 or 1.
     */
    private void updateNavigationLayout(int level) {

        adapter.removeAllBinders();
        navigationRecyclerView.removeAllViews();

        //show my accounts
        if (level == 0) {
            llParentCategoryContainer.setVisibility(View.GONE);
            rlMyAccounts.setVisibility(View.VISIBLE);
            llMyProductsNotifications.setVisibility(View.VISIBLE);
            rlImageWithText.setVisibility(View.GONE);
        } else {
            llParentCategoryContainer.setVisibility(View.VISIBLE);
            rlImageWithText.setVisibility(View.VISIBLE);

            // The cast applies to the difference before the integer division by 2. For example, a
            // text height of 49 px and a text size of 16 px give (int) 33 / 2 = 16 px of bottom
            // margin.
            int margin = (int) (getActivity().getResources().getDimension(R.dimen.navigation_drawer_category_item_text_height) - getActivity().getResources().getDimension(R.dimen.navigation_drawer_category_item_text_size)) / 2;

            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rlImageWithText.getLayoutParams();
            layoutparams.bottomMargin = margin;

            rlMyAccounts.setVisibility(View.GONE);
            llMyProductsNotifications.setVisibility(View.GONE);
        }
    }

    /**
     * Walks up from the current category through leaf categories until it reaches one with
     * children, then records that category's parent. The walk stops once parentCategoryId is -1 or
     * lower. For example, leaf C under B under top-level A records A, while a top-level A with
     * children records nothing, so rootCategory is used. The list therefore holds at most one
     * entry, so at most one breadcrumb view is added.
     */
    private void updateParentCategories() {
        if (llParentCategoryContainer.getChildCount() > 0) {
            llParentCategoryContainer.removeAllViews();
        }

        final ArrayList<Category> parents = new ArrayList<>();
        Category category = categoryDao.load(currentCategory.getId());

        while (category.getParentCategoryId() > -1) {
            if (category.getSubCategories().size() == 0) {
                category = category.getParentCategory();
            } else {
                parents.add(category.getParentCategory());
                break;
            }
        }

        if (parents.size() == 0) {
            parents.add(rootCategory);
        }

        // Builds the breadcrumb from the last entry to the first, and skips any entry whose id
        // equals categoryId so the category being viewed does not link to itself.
        for (int i = parents.size() - 1; i >= 0; i--) {
            if (parents.get(i).getId() != categoryId) {
                View prevItem = View.inflate(getContext(), R.layout.navigation_text_box_prev, null);
                TextView textView = (TextView) prevItem.findViewById(R.id.tv_navigation_item_prev);
                textView.setText(parents.get(i).getName());

                final int position = i;

                prevItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null entry sends the user to the top level. rootCategory's id of -1
                        // has the same effect through updateNavigationList.
                        Category category = parents.get(position);
                        if (category != null) {
                            updateNavigationList(category.getId());
                        } else
                            updateNavigationList(-1);
                    }
                });
                llParentCategoryContainer.addView(prevItem);
            }
        }
    }

    /**
     * updateCategoryList clears the adapter itself, so the static rows must be added after it;
     * otherwise they would be wiped. This is the only caller of updateStaticNavigatonList, so the
     * footer, divider and logout rows appear only at the top level.
     */
    private void updateRootCategoryViews() {
        updateNavigationLayout(0);
        updateCategoryList();
        updateStaticNavigatonList();
        updateUserProfileNameAndMyAccountText();
    }

    /**
     * When there is at least one static entry, a blank row goes before the entries. Each entry
     * becomes a throwaway Category named by its key, shown without an arrow.
     * AddOthersInStaticDataContainer runs even when the map is empty. Any exception is swallowed,
     * so rows already added stay in the list.
     */
    private void updateStaticNavigatonList() {

        try {

            Iterator iterator = staticData.entrySet().iterator();
            if (staticData.size() > 0) {
                NavigationCategoryBinder NavigationCategoryBinder = new NavigationCategoryBinder(mainActivity, BinderWidgetTypes.NAVIGATION_CATEGORY, null, null, categoryId);
                adapter.addBinder(BinderWidgetSection.SECTION_1, NavigationCategoryBinder);
            }
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();

                Category cat = new Category();
                cat.setName("" + entry.getKey().toString());
                View.OnClickListener onClickListener = null;
                // Only a non-empty value gets a listener that opens it as a page and closes the
                // drawer.
                if (entry.getValue() != null && !entry.getValue().toString().equals("")) {
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mainActivity.openPage("" + entry.getValue().toString());
                            mainActivity.navigationDrawer.closeDrawers();
                        }
                    };
                }
                NavigationCategoryBinder NavigationCategoryBinder = new NavigationCategoryBinder(mainActivity, BinderWidgetTypes.NAVIGATION_CATEGORY, cat, onClickListener, categoryId);
                NavigationCategoryBinder.setShowArrow(false);
                adapter.addBinder(BinderWidgetSection.SECTION_1, NavigationCategoryBinder);
            }

            AddOthersInStaticDataContainer();

        } catch (Exception ex) {

        }
    }

    /**
     * The host activity must be a MainActivity and the application context a TrackApplication;
     * otherwise the casts throw. mainActivity, categoryDao and rootCategory are set before the
     * update calls at the end, because those calls use all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        navigationRecyclerView = (RecyclerView) view.findViewById(R.id.navigation_recycler_view);
        rvLinearLayoutManager = new LinearLayoutManager(getActivity());
        navigationRecyclerView.setLayoutManager(rvLinearLayoutManager);
        navigationRecyclerView.setAdapter(adapter);
        rlMyAccounts = (RelativeLayout) view.findViewById(R.id.rl_myaccount);
        rlImageWithText = (RelativeLayout) view.findViewById(R.id.rl_image_with_text);
        llParentCategoryContainer = (LinearLayout) view.findViewById(R.id.ll_navigation_parent_categories_container);
        pbNavigationFragment = (ProgressBar) view.findViewById(R.id.pb_navigation_fragment);
        llMyProductsNotifications = (LinearLayout) view.findViewById(R.id.ll_my_notifications_products);
        llMyProducts = (LinearLayout) view.findViewById(R.id.ll_my_products);
        llMyNotifications = (LinearLayout) view.findViewById(R.id.ll_my_notifications);
        pbNotifications = (ProgressBar) view.findViewById(R.id.pb_notifications);
        tvUnread = (TextView) view.findViewById(R.id.tv_unread);

        pbNavigationFragment.setIndeterminate(true);
        categories = new ArrayList<>();
        rootCategories = new ArrayList<>();
        mainActivity = (MainActivity) getActivity();
        daoSession = ((TrackApplication) getActivity().getApplicationContext()).getDaoSession();
        categoryDao = daoSession.getCategoryDao();

        // Starts at the top level, with the banner and breadcrumb hidden and the badge hidden
        // until a count is read.
        categoryId = -1;
        rlImageWithText.setVisibility(View.GONE);
        rlMyAccounts.setVisibility(View.VISIBLE);
        llParentCategoryContainer.setVisibility(View.GONE);
        llMyProductsNotifications.setVisibility(View.VISIBLE);

        tvUnread.setVisibility(View.GONE);


        rootCategory = new Category(-1L);
        rootCategory.setName("All Departments");


        // For a logged-in user, the header clears two activity flags and opens the account page.
        // Otherwise it starts the login activity. The drawer closes in both cases.
        rlMyAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isLoggedIn) {
                    mainActivity.isResetPasswordClicked = false;
                    mainActivity.isAddNewAddressClicked = false;
                    mainActivity.openPage("my-account.json");
                } else {
                    //open Login /signup page
                    mainActivity.startLoginActivity();
                }
                mainActivity.navigationDrawer.closeDrawers();
            }
        });

        llMyProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openPage("my-products.json");
                mainActivity.navigationDrawer.closeDrawers();
            }
        });

        llMyNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openPage("notifications.json");
                mainActivity.navigationDrawer.closeDrawers();
            }
        });


        // Sets the header first, then loads the menu, then the unread badge.
        initializeMyAccounts();
        updateNavigationDrawerMainMenu();
        updateNotificationData();

        return view;
    }


    /**
     * Reloads the categories and static links so changes made since the view was created show up.
     * categoryId is kept, so the drawer reopens at the same level. On first display this runs
     * after the call in onCreateView as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNavigationDrawerMainMenu();
    }


    /**
     * Opens a dialog that the user cannot cancel, prefilled with endPoint. Change validates and
     * saves the typed URL, Reset clears the stored endpoint, and Cancel only dismisses. After a
     * save or a reset, the message tells the user a restart is needed to see the change.
     */
    public void showEndPointChangePopUp(String endPoint) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.change_end_point_popup);
        final EditText endPointField = (EditText) dialog.findViewById(R.id.endPoint);
        endPointField.setText(endPoint, TextView.BufferType.EDITABLE);
        Button changeEndpointButton = (Button) dialog.findViewById(R.id.changeEndpointButton);
        changeEndpointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the edited text. This local variable shadows the method parameter.
                String endPoint = endPointField.getText().toString();
                // An empty field shows an alert but leaves the dialog open for editing. Invalid
                // input dismisses it and shows the "Invalid URL" alert.
                if (endPoint.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle("Alert");
                    builder.setMessage("Field cannot be left Blank");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else if (URLUtil.isValidUrl(endPoint)) {
                    try {
                        DeveloperUtils.setEndpoint(mainActivity, endPoint);
                    } catch (Exception ex) {
                        dialog.dismiss();
                        showEndpointChangeErrorMessage();
                        return;
                    }
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
                    builder.setMessage("Please restart the app to reflect the change");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else {
                    dialog.dismiss();
                    showEndpointChangeErrorMessage();
                }
            }
        });
        Button resetEndpoitButton = (Button) dialog.findViewById(R.id.resetEndpointButton);
        resetEndpoitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefHelper.clearEndpointFromSharedPref(mainActivity);
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage("Please restart the app to reflect the change");
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Clears the list, adds a spacer row only when currentCategory equals rootCategory, then adds
     * one row per entry of categories. currentCategory must already be set; updateNavigationList
     * sets it before calling this method.
     */
    public void updateCategoryList() {

        navigationRecyclerView.removeAllViews();
        adapter.removeAllBinders();

        if (currentCategory.equals(rootCategory)) {
            SpaceBetweenWidgetsBinder spaceBetweenWidgetsBinder = new SpaceBetweenWidgetsBinder(mainActivity);
            adapter.addBinder(BinderWidgetSection.SECTION_1, spaceBetweenWidgetsBinder);
        }

        for (int i = 0; i < categories.size(); i++) {
            // The listener reads the categories field at click time rather than the list it was
            // built from. Each reassignment of that field in updateNavigationList is followed by a
            // rebuild.
            final int index = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A category with children drills into it. A leaf closes the drawer and opens
                    // its URL.
                    if (categories.get(index).getSubCategories().size() > 0) {
                        categoryId = categories.get(index).getId();
                        updateNavigationList(categories.get(index).getId());
                    } else {
                        mainActivity.navigationDrawer.closeDrawers();
                        mainActivity.openPage(categories.get(index).getUrl());
                    }
                }
            };
            NavigationCategoryBinder NavigationCategoryBinder = new NavigationCategoryBinder(mainActivity, BinderWidgetTypes.NAVIGATION_CATEGORY, categories.get(i), onClickListener, categoryId);
            adapter.addBinder(BinderWidgetSection.SECTION_1, NavigationCategoryBinder);
        }
    }

    /**
     * Queries categories with parent -1 and a sequence number other than -1, in ascending sequence
     * order. An empty result returns at once, so nothing is rebuilt and the progress bar stays
     * visible. If the query or the cast throws, the previous rootCategories are kept.
     */
    public void updateNavigationDrawerMainMenu() {
        String str = SharedPrefHelper.getCatDataFromSharedPref(mainActivity);

        try {
            List<Category> list = categoryDao.queryBuilder().where(CategoryDao.Properties.ParentCategoryId.eq(Long.valueOf(-1)), CategoryDao.Properties.SequenceNumber.notEq(Long.valueOf(-1))).orderAsc(CategoryDao.Properties.SequenceNumber).list();
            if (list.size() <= 0) {
                return;
            }
            // clear() empties the old list object before the field is replaced. Anything still
            // holding that object, such as categories, sees it empty until the rebuild below
            // reassigns it.
            rootCategories.clear();
            rootCategories = (ArrayList<Category>) list;
        } catch (Exception ex) {
        }

        // If parsing fails, jsonObject stays null. The lookup below then throws inside its try,
        // and staticData stays empty, so no static rows appear.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (Exception ex) {
        }

        staticData.clear();
        try {
            // Expects an object whose "notifications" array holds objects of label-to-page pairs.
            // Every pair becomes an entry. A repeated label overwrites the earlier page but keeps
            // its first position.
            JSONArray jsonArray = jsonObject.getJSONArray("notifications");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Iterator iterate = jsonObject.keys();
                while (iterate.hasNext()) {
                    String key = (String) iterate.next();
                    String strVal = jsonObject.getString(key);
                    staticData.put(key, strVal);
                }
            }
        } catch (Exception ex) {
        }

        // Rebuilds at the level already in categoryId, then hides the progress bar shown since
        // creation.
        updateNavigationList(categoryId);

        pbNavigationFragment.setVisibility(View.GONE);
    }


    /**
     * An id the DAO cannot load falls back to the top level. Otherwise the sub-level layout and
     * banner are shown, and the list becomes the current category's children. For a leaf it
     * becomes its siblings (the parent's children), or the root list if there is no parent. For
     * example, a leaf under "Shoes" lists Shoes' children, with the Shoes banner above. Every
     * exception is swallowed, so a failure can leave the header switched but the list unchanged.
     */
    public void updateNavigationList(long cid) {
        categoryId = cid;
        final Category category = categoryDao.load(categoryId);

        if (category == null) {
            categoryId = -1;
        }
        try {
            if (categoryId == -1) {
                currentCategory = rootCategory;
                categories = rootCategories;
                updateRootCategoryViews();
            } else {
                updateNavigationLayout(1);
                loadNavigationSubMenu();

                Category cat = null;
                try {
                    cat = currentCategory;
                } catch (Exception ex) {
                }


                if (cat.getSubCategories().size() == 0) {
                    if (cat.getParentCategory() != null) {
                        // If getSubCategories returns a list that is not an ArrayList, this cast
                        // throws, and the outer catch swallows it.
                        categories = (ArrayList<Category>) cat.getParentCategory().getSubCategories();
                    } else {
                        categories = rootCategories;
                    }
                } else {
                    categories = (ArrayList<Category>) cat.getSubCategories();
                }
                updateCategoryList();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * A count of -1 leaves the badge as it is, which starts out hidden.
     */
    public void updateNotificationData() {
        if (getNumberOfUnreadNotifications() != -1)
            setNotificationData();
    }


    /**
     * Switches the account header between two states and sets its height to match. Logged in shows
     * the greeting, stored name, profile picture and products/notifications row. Logged out shows
     * "Login/Sign up" with a login icon. The height is written into the existing layout params.
     * Any exception is printed and leaves the header partly updated.
     */
    protected void updateUserProfileNameAndMyAccountText() {

        TextView tvStringWellcome = (TextView) rlMyAccounts.findViewById(R.id.tv_string_welcome);
        TextView tvUserProfileName = (TextView) rlMyAccounts.findViewById(R.id.tv_user_profile_name);
        TextView tvMyAccounts = (TextView) rlMyAccounts.findViewById(R.id.tv_myaccount);
        RoundedImageView ivUserProfileImage = (RoundedImageView) rlMyAccounts.findViewById(R.id.iv_user_profile_image);
        ImageView ivLogIn = (ImageView) rlMyAccounts.findViewById(R.id.iv_log_in);
        ImageView ivRightArrow = (ImageView) rlMyAccounts.findViewById(R.id.iv_right_arrow);
        TextView tvYourAccount = (TextView) rlMyAccounts.findViewById(R.id.tv_your_account); //visible when logged in, gone otherwise
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlMyAccounts.getLayoutParams();
        try {
            if (MainActivity.isLoggedIn) {
                //set height of rl of my account for logged in user
                lp.height = (int)mainActivity.getResources().getDimension(R.dimen.navigation_drawer_logged_in_layout_height);
                SharedPreferences settings = getActivity().getSharedPreferences(
                        "SharedPref_Settings", Context.MODE_PRIVATE);
                String profImageLink = SharedPrefHelper.getUserProfileImageLinkFromSharedPref(mainActivity);
                // When no name is stored, an empty name is shown after the greeting.
                String fName = settings.getString("userProfileName", "");
                String welcomeMsg = getString(R.string.hi) + " ";
                tvUserProfileName.setText(fName);
                tvStringWellcome.setText(welcomeMsg);
                tvUserProfileName.setVisibility(View.VISIBLE);
                tvStringWellcome.setVisibility(View.VISIBLE);
                tvMyAccounts.setVisibility(View.GONE);
                ivUserProfileImage.setVisibility(View.VISIBLE);
                ivLogIn.setVisibility(View.GONE);
                ivRightArrow.setVisibility(View.VISIBLE);
                llMyProductsNotifications.setVisibility(View.VISIBLE);
                tvYourAccount.setVisibility(View.VISIBLE);


                try {
                    // A non-empty stored link loads the user's picture, otherwise the default
                    // picture is used. An exception while building the request also falls back to
                    // the default.
                    if (StringUtils.isStringNotNullAndNotEmpty(profImageLink)) {
                        Picasso.with(mainActivity.getApplicationContext()).load(profImageLink).placeholder(R.drawable.placeholder).into(ivUserProfileImage);
                    } else {
                        Picasso.with(mainActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder).into(ivUserProfileImage);
                    }
                } catch (Exception ex) {
                    Picasso.with(mainActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder).into(ivUserProfileImage);
                }
            } else {
                //set height of rl of my account for logged out user
                lp.height = (int)mainActivity.getResources().getDimension(R.dimen.navigation_drawer_log_out_item_view_size);
                tvStringWellcome.setVisibility(View.GONE);
                tvUserProfileName.setVisibility(View.GONE);
                tvMyAccounts.setText("Login/Sign up");
                tvMyAccounts.setVisibility(View.VISIBLE);
                ivUserProfileImage.setVisibility(View.GONE);
                ivLogIn.setVisibility(View.VISIBLE);
                ivRightArrow.setVisibility(View.GONE);
                llMyProductsNotifications.setVisibility(View.GONE);
                tvYourAccount.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
