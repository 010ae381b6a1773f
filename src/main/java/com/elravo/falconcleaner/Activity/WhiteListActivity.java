/*
 * Lists the packages stored in the white list database, with each app's name and icon looked up by
 * package, plus a count of them. onCreate loads the list and builds a RecyclerView adapter over
 * that same list object. While the activity is started it is registered on the default EventBus. A
 * PackageHolder event removes that package from the database and the list, then updates the row
 * and the count.
 */
package com.elravo.falconcleaner.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.adapter.WhiteListAdapter;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.model.PackageHolder;
import com.elravo.falconcleaner.util.FileUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteListActivity extends BaseToolbarActivity {
    private WhiteListAdapter adapter;
    private RecyclerView recyclerView;
    private List<WhiteListApp> whiteListApps;
    private TextView appCountText;
    private WhiteListDbHelper whiteListDao;
    private String logTag = "WhiteListActivity";

    /**
     * initList must run first, since refreshText and the adapter both read whiteListApps.
     */
    private void setupViews() {
        initList();
        this.appCountText = (TextView) findViewById(R.id.txt_app_count);
        refreshText();
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter shares this list, so removals in the event handler change what it shows and
        // need only a notify call.
        this.adapter = new WhiteListAdapter(this.whiteListApps, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    public int getLayoutId() {
        return R.layout.activity_white_list;
    }

    public void initList() {
        this.whiteListDao = new WhiteListDbHelper(this);
        this.whiteListApps = this.whiteListDao.getAllWhiteListApps();
        Log.d(this.logTag, "get all apps: " + this.whiteListApps.size());
        Iterator it = this.whiteListApps.iterator();
        while (it.hasNext()) {
            WhiteListApp app = (WhiteListApp) it.next();
            Log.d(this.logTag, app.getId() + " " + app.getPackageName());
            app.setAppName(FileUtils.getAppNameFromPackage(getApplicationContext(), app.getPackageName()));
            app.setIcon(FileUtils.getIconFromPackage(app.getPackageName(), getApplicationContext()));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFromWhiteListEvent(PackageHolder holder) {
        // The database row is deleted only if the package is still stored. The list then loses the
        // first entry with that package name, and the adapter is told of that row alone.
        if (this.whiteListDao.isIn(holder.getPackageName())) {
            this.whiteListDao.deleteApp(new WhiteListApp(holder.getPackageName()));
        }
        int i = 0;
        while (i < this.whiteListApps.size()) {
            if (this.whiteListApps.get(i).getPackageName().equals(holder.getPackageName())) {
                this.whiteListApps.remove(i);
                this.adapter.notifyItemRemoved(i);
                break;
            }
            i++;
        }
        refreshText();
    }

    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so delete events arrive only while the activity is
        // started, on the main thread as the annotation asks.
        EventBus.getDefault().register(this);
    }

    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void refreshText() {
        int numberApps = this.whiteListApps.size();
        this.appCountText.setText(numberApps + " ");
        // The plural text is used only above one, so zero and one both get the singular string; 0
        // shows "0 " plus the singular text.
        if (numberApps > 1) {
            ((TextView) findViewById(R.id.txt_app_count_description)).setText(R.string.apps_ignored);
        } else {
            ((TextView) findViewById(R.id.txt_app_count_description)).setText(R.string.app_ignored);
        }
    }
}
