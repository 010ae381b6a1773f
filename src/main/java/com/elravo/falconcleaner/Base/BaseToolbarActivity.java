package com.elravo.falconcleaner.Base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elravo.boosterforpubg.R;

/**
 * Screen with a plain toolbar: sets getLayoutId() as content, titles the toolbar with
 * getToolbarText() and goes back from its back icon.
 */
public abstract class BaseToolbarActivity extends BaseFontActivity {

    public abstract int getLayoutId();

    public String getToolbarText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getToolbarText());
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
        }
    }
}
