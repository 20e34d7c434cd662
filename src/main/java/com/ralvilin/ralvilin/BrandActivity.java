/*
 * Acts as a brand filter screen: it reads brand ids, already chosen brand slugs and a url from its
 * intent, loads each brand from the database and lists them with tick marks. The ticks follow a
 * slug-to-boolean map that the adapter shares with this activity and writes to. The adapter's
 * listener keeps slugs in step whenever a row is bound or tapped. Done passes the url and slugs to
 * StringUtils.modifyParams under the key "brands" and returns the result. Slugs survive recreation
 * through saved instance state.
 */
package com.ralvilin.ralvilin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Brand;
import com.ralvilin.pojo.BrandDao;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandActivity extends AppCompatActivity {

    private ArrayList<Brand> brands = new ArrayList<Brand>();
    private RecyclerView rvBrands;
    private MainActivity parentActivity;
    private BrandFilterRecyclerViewAdapter brandFilterRecyclerViewAdapter;
    /**
     * Keyed by brand slug, with true meaning the row is drawn ticked; the same map object is
     * handed to the adapter, so both sides see each other's writes until clearFilter swaps the
     * adapter's copy.
     */
    private HashMap<String, Boolean> selectedBrandsHashMap = new HashMap<String, Boolean>();
    private ArrayList<Long> brandIds = new ArrayList<Long>();
    private ArrayList<String> selectedBrands;    // Already selected brands whwnever user come here
    /**
     * Selected slugs in the order they were added, with no duplicates; this list alone decides the
     * brands parameter of the returned url.
     */
    private ArrayList<String> slugs = new ArrayList<String>();
    private Toolbar toolbar;
    private TextView toolBarTitle;
    private ImageButton ibBack;
    private String url;
    private TextView tvClear;
    private TextView tvDone;

    @Override
    public void finish() {
        super.finish();
        // Every exit runs through here, including back, Done and the system back key, so each one
        // plays the slide-out animation.
        overridePendingTransition(R.anim.no_animation, R.anim.translate_slide_out);
    }

    private String getFilteredUrl() {
        String filteredUrl = StringUtils.modifyParams(url, "brands", slugs);
        return filteredUrl;
    }

    /**
     * Only sets entries to true for slugs in the list; it never resets other entries to false, and
     * then redraws every row from the map.
     */
    private void notifyDataSetChanged() {
        for (int i = 0; i < slugs.size(); i++) {

            selectedBrandsHashMap.put(slugs.get(i), true);
        }
        brandFilterRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        rvBrands = (RecyclerView) findViewById(R.id.rv_brands);

        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getString(R.string.filter_by_brands));


        tvClear = (TextView) findViewById(R.id.tv_clear);

        ibBack = (ImageButton) findViewById(R.id.ibtn_navigation_back);

        tvDone = (TextView) findViewById(R.id.tv_done);

        tvClear.setVisibility(View.VISIBLE);

        Intent intent = getIntent();

        // Both extras must be present, because setBrands and setSelectedBrands loop over these
        // lists without null checks.
        brandIds = (ArrayList<Long>) intent.getSerializableExtra("brandIds");

        selectedBrands = intent.getStringArrayListExtra("selectedBrands");

        url = intent.getStringExtra("url");

        // Order matters: setBrands first puts false for every loaded brand, then setSelectedBrands
        // overwrites the chosen ones with true; reversing them would untick the preselected
        // brands.
        setBrands();

        setSelectedBrands();

        setRecyclerView();

        setClickListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putStringArrayList("SelectedBrandSlugs", slugs);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate, so the list rebuilt from the intent is
        // replaced by the saved one and its slugs are then marked true.
        slugs = savedInstanceState.getStringArrayList("SelectedBrandSlugs");

        notifyDataSetChanged();
    }

    private void setBrands() {
        BrandDao brandDao = ((TrackApplication) getApplicationContext()).getDaoSession().getBrandDao();
        for (int i = 0; i < brandIds.size(); i++) {
            // Ids with no stored brand are skipped, so the list can be shorter than brandIds.
            Brand brand = brandDao.load(brandIds.get(i));
            if (null != brand) {
                brands.add(brand);
                selectedBrandsHashMap.put(brand.getSlug(), false);
            }
        }
    }

    private void setSelectedBrands() {
        // Slugs are marked true even when no loaded brand has them, and each is added to slugs
        // only once; for example ["a", "a"] gives slugs ["a"].
        for (int i = 0; i < selectedBrands.size(); i++) {
            selectedBrandsHashMap.put(selectedBrands.get(i), true);
            if (!slugs.contains(selectedBrands.get(i))) {
                slugs.add(selectedBrands.get(i));
            }
        }
    }

    private void setRecyclerView() {

        brandFilterRecyclerViewAdapter = new BrandFilterRecyclerViewAdapter(BrandActivity.this, brands, selectedBrandsHashMap);

        rvBrands.setAdapter(brandFilterRecyclerViewAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BrandActivity.this, LinearLayoutManager.VERTICAL, false);

        rvBrands.setLayoutManager(linearLayoutManager);

        brandFilterRecyclerViewAdapter.setOnItemClickListener(new BrandFilterRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onClick(String slug, String state) {

                // Binding a row also reports its state; preselected brands are already in slugs,
                // and the contains check stops duplicates.
                if (state.equals("selected") && !slugs.contains(slug)) {
                    slugs.add(slug);
                } else if (state.equals("unSelected")) {
                    // Removing an absent slug does nothing, so unselected rows reported while
                    // binding are harmless.
                    slugs.remove(slug);
                }
            }
        });
    }

    private void setClickListeners() {
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brands that are not bound right now would otherwise stay in the result
                slugs.clear();
                // clearFilter gives the adapter a new empty map, so each row binds unticked and
                // reports "unSelected"; this activity's own map keeps its old entries.
                brandFilterRecyclerViewAdapter.clearFilter();

                brandFilterRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The caller reads the rewritten url back from the "url" extra.
                intent.putExtra("url",getFilteredUrl());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
