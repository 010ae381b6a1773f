/*
 * Sets up a screen with a collapsing app bar. onCreate inflates whatever layout getLayoutId
 * returns, then setupCollapsingToolbar installs the toolbar as the action bar, with a back icon
 * and no titles. While the bar scrolls, an offset listener scales the suggested-size block. The
 * header content is pushed down by the theme's action bar height so it starts below the toolbar.
 */
package com.elravo.falconcleaner.Base;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.R;

public class BaseChooseScanningActivity extends BaseFontActivity {
    private int layoutId;

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupCollapsingToolbar must run after setContentView, because every view it looks up
        // comes from this layout.
        setContentView(getLayoutId());
        setupCollapsingToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's navigation icon reports this id, so tapping the back arrow acts like
            // the system back button and the event is consumed.
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setupCollapsingToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(com.elravo.boosterforpubg.R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(com.elravo.boosterforpubg.R.id.appbar_layout);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        collapsingToolbar.setTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(com.elravo.boosterforpubg.R.mipmap.ic_back));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses; scaling only happens while the visible bar height stays above twice
                // its minimum height.
                if (collapsingToolbar.getHeight() + verticalOffset > 2 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
                    float offsetAlpha = (verticalOffset + 170);
                    float alpha;
                    // Worked values: offset 0 gives 170/170 = 1.0, offset -85 gives 0.5, and
                    // offset -120 gives about 0.29, which the clamp below raises to 0.5.
                    alpha = offsetAlpha / 170;
                    if (verticalOffset > -170) {
                        // Shrink the suggested-size block as the toolbar collapses, down to half size
                        if (alpha < 0.5f) {
                            alpha = 0.5f;
                        }
                        ((RelativeLayout) findViewById(com.elravo.boosterforpubg.R.id.layout_size_suggested)).setScaleX(alpha);
                        ((RelativeLayout) findViewById(com.elravo.boosterforpubg.R.id.layout_size_suggested)).setScaleY(alpha);
                    }
                }
            }
        });
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme does not resolve actionBarSize, the top margin stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) findViewById(com.elravo.boosterforpubg.R.id.layout_collapsing_toolbar).getLayoutParams();
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        findViewById(com.elravo.boosterforpubg.R.id.layout_collapsing_toolbar).setLayoutParams(layoutParams);
    }
}
