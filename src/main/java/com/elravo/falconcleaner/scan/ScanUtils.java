package com.elravo.falconcleaner.scan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.dialog.EmptyFoldersDialog;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanUtils {

    /**
     * Recomputes the checked-size total of the three groups and writes it to both the size label
     * and the clean button text.
     */
    public static void changeTextSizeChoosingTotal(AppCompatActivity activity, ScanGroup cacheGroup, ScanGroup residualGroup, ScanGroup scanGroup) {

        ((TextView) activity.findViewById(R.id.sizeChooseScanning)).setText(FileUtils.convertFileSize(computeListSizeClean(cacheGroup.getAppScans())
                + computeListSizeClean(residualGroup.getAppScans()) + computeListSizeClean(scanGroup.getAppScans())));

        ((TextView) activity.findViewById(R.id.txtClean)).setText(activity.getResources().getString(R.string.btn_clean)

                + FileUtils.convertFileSize(computeListSizeClean(cacheGroup.getAppScans())
                + computeListSizeClean(residualGroup.getAppScans())
                + computeListSizeClean(scanGroup.getAppScans())));

    }

    public static void changeTextSizeSuggestedBoost(Activity activity, List<ScanGroup> scanGroups) {
        // Refreshes the suggested-clean labels first, then the boost label shows the same total
        // after a slash.
        ScanUtils.changeTextSizeSuggestedClean(activity, scanGroups);

        ((TextView) activity.findViewById(R.id.txt_size_suggested_boost)).setText("/ " + FileUtils.convertFileSize(computeSizeCleanSuggested(scanGroups)));
    }

    /**
     * Change Suggested text when choose item
     *
     * @param activity
     * @param cacheGroups
     */
    public static void changeTextSizeSuggestedClean(Activity activity, List<ScanGroup> cacheGroups) {
        ((TextView) activity.findViewById(R.id.sizeSuggestedScanning)).setText(FileUtils.roundFileSize(computeSizeCleanSuggested(cacheGroups)));
        ((TextView) activity.findViewById(R.id.unitSuggestedScanning)).setText(FileUtils.computeFileSizeUnit(computeSizeCleanSuggested(cacheGroups)));
    }

    /**
     * @param appItems
     * @param position
     * @param scanGroup
     */
    public static void checkItem(ArrayList<AppItem> appItems, int position, ScanGroup scanGroup) {
        // position indexes an item inside appItems, not a group.
        appItems.get(position).setClean(true);
        scanGroup.setAppScans(appItems);
        // change scanning parent checkbox
        for (int i = 0; i < appItems.size(); i++) {
            // The group is "clean all" only if every item is checked; the loop stops at the first
            // unchecked item. An empty list leaves the flag unchanged.
            if (!appItems.get(i).isClean()) {
                scanGroup.setCleanAll(false);
                break;
            }

            if (i == appItems.size() - 1)
                scanGroup.setCleanAll(true);

        }
        // change scanning size of item in group
        scanGroup.setCleanKindSize(ScanUtils.computeListSizeClean(appItems));
    }

    /**
     * Check all and set scanning parent checkbox
     *
     * @param appItems
     * @param scanGroup
     */
    public static void checkList(ArrayList<AppItem> appItems, ScanGroup scanGroup) {
        for (AppItem appItem : appItems) {
            appItem.setClean(true);
        }
        scanGroup.setAppScans(appItems);

        // change scanning parent checkbox
        scanGroup.setCleanAll(true);

        // change scanning size of item in group
        scanGroup.setCleanKindSize(ScanUtils.computeListSizeClean(appItems));

    }

    /**
     * Get size clean of a group when choose all. If item in the array is not clean (chose), do NOT
     * count.
     *
     * @param appItems
     * @return
     */
    public static long computeListSizeClean(ArrayList<AppItem> appItems) {
        long listSize = 0;
        for (AppItem appItem : appItems) {
            // Only checked items count, e.g. checked 100 and 50 with unchecked 30 gives 150.
            listSize = (appItem.isClean()) ? (appItem.getCleanSize() + listSize) : listSize;
        }
        return listSize;
    }

    /**
     * Get total clean size of all items in the three groups
     *
     * @param cacheGroups
     * @param residualsGroups
     * @param threatGroups
     * @return
     */
    public static long computeSizeCleanSuggested(ScanGroup cacheGroups, ScanGroup residualsGroups, ScanGroup threatGroups) {

        // Unlike computeListSizeClean, this sums every item whether checked or not.
        long listSuggestedChoosing = 0;
        for (AppItem cacheItem : cacheGroups.getAppScans()) {
            listSuggestedChoosing = cacheItem.getCleanSize() + listSuggestedChoosing;
        }

        for (AppItem residualItem : residualsGroups.getAppScans()) {
            listSuggestedChoosing = listSuggestedChoosing + residualItem.getCleanSize();
        }

        for (AppItem threatItem : threatGroups.getAppScans()) {
            listSuggestedChoosing = listSuggestedChoosing + threatItem.getCleanSize();
        }

        return listSuggestedChoosing;
    }

    /**
     * Same unconditional sum over any number of groups; an empty list gives 0.
     */
    public static long computeSizeCleanSuggested(List<ScanGroup> scanGroups) {

        long totalSize = 0;
        for (ScanGroup scanGroup : scanGroups) {
            for (AppItem cacheItem : scanGroup.getAppScans()) {
                totalSize += cacheItem.getCleanSize();
            }
        }

        return totalSize;

    }


    /**
     * Set behavior of clean button when list view scroll down. If list scroll down, button is
     * gone.Else, button view.
     *
     * @param mList
     * @param activity
     */
    public static void setCleanBtnBehaviorWhenScroll(RecyclerView mList, final Activity activity) {
        final Button cleanButton = (Button) activity.findViewById(R.id.btnClean);
        // Load the animation resource
        final Animation animShow = AnimationUtils.loadAnimation(
                activity.getApplication(), R.anim.btn_clean_show);
        final Animation animHide = AnimationUtils.loadAnimation(
                activity.getApplication(), R.anim.btn_clean_hide);

        final RelativeLayout btnFrame = (RelativeLayout) activity.findViewById(R.id.frame_btn_clean);

        mList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down more than 10 px hides the button frame; clickable doubles as the
                // visible flag, so the hide animation plays only once per transition.
                if (dy > 10) {
                    if (cleanButton.isClickable()) {
                        btnFrame.startAnimation(animHide);
                    }
                    cleanButton.setClickable(false);
                }
                // Any upward scroll restores it; dy between 0 and 10 changes nothing.
                if (dy < 0) {
                    if (!cleanButton.isClickable()) {
                        btnFrame.startAnimation(animShow);
                    }
                    cleanButton.setClickable(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Set app icon for each item of the group
     *
     * @param context
     * @param scanGroup
     */
    public static ArrayList<AppItem> setIconToApps(Context context, ScanGroup scanGroup) {
        ArrayList<AppItem> appModules = scanGroup.getAppScans();

        for (AppItem appModule : scanGroup.getAppScans()) {

            // kind 3: icon is read from the apk file
            if (scanGroup.getCleanKind() == 3) {
                appModule.setIcon(FileUtils.getApkAppIcon(context, appModule.getPackageName()));
            } else if (appModule.getPackageName() != null && !appModule.getPackageName().equals("")) {

                // Other kinds need a non-empty package name; items without one keep their current
                // icon.
                Drawable appIcon = FileUtils.getIconFromPackage(appModule.getPackageName(), context);
                appModule.setIcon(appIcon);
            }
        }

        // Same list object as the group holds; icons are set in place.
        return appModules;
    }

    /**
     * @param context
     * @param listFiles
     */
    public static ArrayList<AppItem> setIconToEmptyFolder(
            Context context, ArrayList<AppItem> listFiles) {

        // Returns a single summary row no matter how many folders there are; the folders
        // themselves are not copied into it.
        ArrayList<AppItem> frameModule = new ArrayList<>();

        int emptyFolderNumberSize = listFiles.size();

        AppItem emptyFolderModule = new AppItem();
        // Singular for 0 and 1, so an empty input reads "0 Empty Folder".
        if (emptyFolderNumberSize == 1 || emptyFolderNumberSize == 0) {
            emptyFolderModule.setAppName(emptyFolderNumberSize + " Empty Folder");
        } else {
            emptyFolderModule.setAppName(emptyFolderNumberSize + " Empty Folders");
        }
        emptyFolderModule.setIcon(context.getResources()
                .getDrawable(R.drawable.ic_empty));
        emptyFolderModule.setAdvice("Clean");
        emptyFolderModule.setAppScanKind(2);
        // Size is 0, so this row adds nothing to any size total.
        emptyFolderModule.setCleanSize(0);
        frameModule.add(emptyFolderModule);

        return frameModule;

    }

    public static void setProgressCleaning(int progress, ProgressBar progressBar, TextView txtProgress) {
        // ObjectAnimator needs API 11; older versions jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animator.setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else {
            progressBar.setProgress(progress);
        }
        // The text shows the target at once while the bar is still animating toward it.
        txtProgress.setText(progress + "%");
    }

    public static void showEmptyFoldersDialog(Activity activity, ArrayList<AppItem> listEmptyFolders) {

        Dialog dialog = new EmptyFoldersDialog(activity, listEmptyFolders);

        dialog.show();
    }

    public static void unCheckItem(ArrayList<AppItem> appItems, int position, ScanGroup scanGroup, Context context) {

        // uncheck item
        appItems.get(position).setClean(false);
        scanGroup.setAppScans(appItems);

        // if not all items clean, uncheck clean all of group
        if (scanGroup.isCleanAll()) {

            scanGroup.setCleanAll(false);

            // Kind 0 groups warn the user that all cache should be cleaned.
            if (scanGroup.getCleanKind() == 0) {
                Toast.makeText(context,
                        context.getString(R.string.toast_should_clean_all_cache),
                        Toast.LENGTH_LONG).show();
            }
        }
        // change scanning size of item in group
        scanGroup.setCleanKindSize(ScanUtils.computeListSizeClean(appItems));
    }

    public static void unCheckList(ArrayList<AppItem> appItems, ScanGroup scanGroup) {
        // uncheck all and set scanning parent checkbox
        for (AppItem appItem : appItems) {

            appItem.setClean(false);
        }
        scanGroup.setAppScans(appItems);

        // change scanning parent checkbox
        scanGroup.setCleanAll(false);

        // change scanning size of item in group
        scanGroup.setCleanKindSize(ScanUtils.computeListSizeClean(appItems));

    }

    /**
     * Uncheck item and count in preferences how often its package was unchecked, up to 4
     *
     * @param appItems
     * @param position
     * @param scanGroup
     * @param context
     */
    public static void uncheckItemBoost(ArrayList<AppItem> appItems, int position, ScanGroup scanGroup, Context context) {

        appItems.get(position).setClean(false);

        // Counter key is the package name itself.
        SharedPreferences preferences = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        if (!preferences.contains(appItems.get(position).getPackageName())) {
            // First uncheck stores 1; later ones add one each up to a cap of 4, e.g. 3 becomes 4
            // and 4 stays 4.
            preferences.edit().putInt(appItems.get(position).getPackageName(), 1).commit();
        } else {
            int oldValue = preferences.getInt(appItems.get(position).getPackageName(), 0);
            if (oldValue < 4) {
                preferences.edit().putInt(appItems.get(position).getPackageName(), (oldValue + 1)).commit();
            }
        }


        scanGroup.setAppScans(appItems);

        // change scanning parent checkbox if necessary
        if (scanGroup.isCleanAll()) {
            // No toast here, unlike unCheckItem.
            scanGroup.setCleanAll(false);
        }

        // change scanning size of item in group
        scanGroup.setCleanKindSize(ScanUtils.computeListSizeClean(appItems));
    }
}
