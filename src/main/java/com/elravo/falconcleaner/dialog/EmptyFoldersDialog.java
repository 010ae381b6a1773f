/*
 * Lists empty folders in a dialog sized to three quarters of the screen width and half its height.
 * onCreate sets the layout and window size, then calls initDraw to fill the content. An empty list
 * shows a "no empty folder" message; otherwise a RecyclerView is backed by EmptyFolderAdapter.
 * Both cases get a close button.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.adapter.EmptyFolderAdapter;

import java.util.ArrayList;

public class EmptyFoldersDialog extends Dialog {
    public Activity activity;
    public Context context;
    /**
     * Held by reference and must be non-null, since initDraw calls size() on it.
     */
    private ArrayList<AppItem> folders;
    public EmptyFoldersDialog(Activity activity, ArrayList<AppItem> folders){
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.folders = folders;
    }
    /**
     * Looks views up by id, so the content view must already be set; onCreate calls it after
     * setContentView.
     */
    public void initDraw(){
        // With no folders the recycler view gets no adapter, and only the message is made visible.
        if(folders.size() == 0){
            findViewById(R.id.txt_no_empty_folder).setVisibility(View.VISIBLE);
        }
        else {
            RecyclerView mRecyclerView = findViewById(R.id.empty_folders_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            EmptyFolderAdapter mAdapter = new EmptyFolderAdapter(this.folders);
            mRecyclerView.setAdapter(mAdapter);
        }
        ((ImageButton) findViewById(R.id.img_btn_close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_empty_folders);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Integer division runs first. A width of 1080 gives 1080/4 = 270, times 3 = 810 pixels,
        // and a height of 1920 gives 960.
        lp.width = width/4*3;
        lp.height = height/2;
        getWindow().setAttributes(lp);

        initDraw();
    }

}
