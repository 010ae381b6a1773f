/*
 * Static helpers behind a duplicate-file screen. Find and getDuplicates group files by byte
 * length, and getHash fingerprints a file from a leading slice of it. The other methods fill in
 * and update DuplicateGroup and AppItem display data, and drive small UI effects.
 * getIconAndPosition prepares a group through getIconAndAppName, which relies on
 * getIconByExtension setting each item's file type before the APK check. The check and uncheck
 * methods keep each group's "selected / total" label and its clean state in step with the items'
 * clean flags.
 */
package com.elravo.falconcleaner.scan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.DuplicateGroup;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanHelper {

    /**
     * Recursively adds every file under dirPath to the map, keyed by length in bytes, with
     * absolute paths in visiting order. A directory whose listing is null, or that cannot be read,
     * is skipped together with its whole subtree.
     */
    public static void Find(String dirPath, HashMap<Long, ArrayList<String>> fileSizeHashMap) {

        File f = new File(dirPath);

        String[] files = f.list();

        if (files == null)
            return;

        if (!f.canRead())
            return;
        // Loop through the file names on the current directory
        for (String file : files) {
            // Get a File object based on the current directory plus the current file
            File temp = new File(dirPath + "/" + file);

            if (temp.isFile()) {
                // Group the file by its size
                long fl = temp.length();
                // The first file of a given length creates its list and later ones append to it,
                // so two 4096-byte files end up together under key 4096.
                ArrayList<String> data = fileSizeHashMap.get(fl);
                if (data == null) {
                    data = new ArrayList<String>(); //ArrayList to hold the file paths
                    fileSizeHashMap.put(fl, data);
                }
                data.add(temp.getAbsolutePath());

            } else if (temp.isDirectory()) {
                Find(temp.getAbsolutePath(), fileSizeHashMap);
            }
        }
    }

    /**
     * Returns every file that shares its byte length with at least one other scanned file, and all
     * members of each such group are included. Contents are not compared here. Files of 10, 10 and
     * 7 bytes yield the two 10-byte files.
     */
    public static ArrayList<File> getDuplicates(File[] directories) {
        ArrayList<File> mToDelete = new ArrayList<>();
        HashMap<Long, ArrayList<String>> fileSizeHashMap = new HashMap<>();

        Find(directories[0].getAbsolutePath(), fileSizeHashMap);
        // With a one-element array this lookup throws, and the exception is caught and printed, so
        // only the first directory is scanned. Entries past index 1 are never read.
        try {
            Find(directories[1].getAbsolutePath(), fileSizeHashMap);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        for (ArrayList<String> list : fileSizeHashMap.values()) {
            if (list.size() > 1) {
                for (String path : list) {
                    mToDelete.add(new File(path));
                }
            }
        }
        return mToDelete;
    }

    /**
     * Returns a hex MD5 of a leading slice of the file, not the whole file. On any I/O failure it
     * returns the empty string. The file's stream is closed either way.
     */
    public static String getHash(File file) {
        MessageDigest digest;
        String result = "";
        FileInputStream sourceStream = null;

        try {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Cannot initialize MD5 hash function", e);
            }

            sourceStream = new FileInputStream(file);

            // Files over 1 MB hash a buffer one hundredth of their length, so a 2097152-byte file
            // uses 20971 bytes.
            if (file.length() > 1048576L) { // 1 MB = 1048576 byte
                byte[] md5Bytes = new byte[(int) (file.length() / 100)];
                sourceStream.read(md5Bytes);
                sourceStream.close();
                // Signum 1 keeps the number positive. toString(16) drops leading zeros, so the
                // text can be shorter than 32 characters.
                BigInteger md5BigInt = new BigInteger(1, digest.digest(md5Bytes));
                result = md5BigInt.toString(16); // bytes to radix 16 string
            } else if (file.length() > 10240) {  // 10  KB
                byte[] md5Bytes = new byte[(int) file.length() / 10];
                sourceStream.read(md5Bytes);
                sourceStream.close();
                BigInteger md5BigInt = new BigInteger(1, digest.digest(md5Bytes));
                result = md5BigInt.toString(16); // bytes to radix 16 string
            } else {
                byte[] md5Bytes = new byte[(int) file.length()];
                sourceStream.read(md5Bytes);
                sourceStream.close();
                BigInteger md5BigInt = new BigInteger(1, digest.digest(md5Bytes));
                result = md5BigInt.toString(16); // bytes to radix 16 string
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                if (sourceStream != null) sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Fills in position, parent position, icon, clean size and, for APKs, the app name on each
     * item of the group's list. It works on that list in place and returns it.
     */
    public static ArrayList<AppItem> getIconAndAppName(Context context, DuplicateGroup duplicateGroup) {
        ArrayList<AppItem> arrayListAppScan = duplicateGroup.getAppScans();

        for (int j = 0; j < arrayListAppScan.size(); j++) {
            AppItem childItem = arrayListAppScan.get(j);
            childItem.setPosition(j);
            childItem.setParentPosition(duplicateGroup.getPosition());
            // getIconByExtension also stores the item's file type, which the APK comparison below
            // reads, so this call must come first.
            childItem.setIcon(getIconByExtension(context, childItem.getPackageName(), childItem));
            childItem.setCleanSize(duplicateGroup.getFilesSize());
            if (childItem.getFileType().equals(context.getString(R.string.file_type_apk))) {
                childItem.setAppName(FileUtils.getApkAppName(context, childItem.getPackageName()));
            }

            // The last item's clean flag is cleared, and earlier items keep whatever flag they
            // already had.
            if (j == (arrayListAppScan.size() - 1))
                childItem.setClean(false);
        }
        return arrayListAppScan;
    }

    /**
     * Labels the group with its 1-based place, so i = 0 with groupCount = 5 reads "1 / 5". The
     * group icon comes from the first item, so the group needs at least one item.
     */
    public static DuplicateGroup getIconAndPosition(Context context, DuplicateGroup duplicateGroup, int i, int groupCount) {
        int numFilesDelete = 0;
        duplicateGroup.setPositionGroup(i + 1 + " / " + groupCount);
        duplicateGroup.setPosition(i);
        AppItem firstChildItem = duplicateGroup.getAppScans().get(0);
        duplicateGroup.setIcon(getIconByExtension(context, firstChildItem.getPackageName(), firstChildItem));
        duplicateGroup.setAppScans(getIconAndAppName(context, duplicateGroup));

        for (AppItem childItem : duplicateGroup.getAppScans())
            if (childItem.isClean()) numFilesDelete++;
        // Four items with three selected gives "3 / 4".
        duplicateGroup.setNumFileDelete(numFilesDelete + " / " + duplicateGroup.getAppScans().size());

        return duplicateGroup;
    }

    /**
     * Decodes twice, first for bounds only and then with a power-of-two sample size. Returns null
     * if reading fails or memory runs out.
     */
    public static Bitmap decodeImageFile(File file, int thumbnailSizeW, int thumbnailSizeH) {

        Bitmap scaledBitmap = null;

        try {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            FileInputStream stream1 = new FileInputStream(file);
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. Each
            // stream is closed after its pass.
            BitmapFactory.decodeStream(stream1, null, options);
            stream1.close();

            // Find the correct scale value. It should be a power of 2.
            int tempWidth = options.outWidth, tempHeight = options.outHeight;
            int scale = 1;
            //noinspection ConstantConditions
            while (true) {
                // Doubles scale while one more halving keeps both sides at or above the target.
                // For 4000 by 3000 with a 96 by 96 target, scale goes 2, 4, 8, 16, then 3000 / 16
                // / 2 = 93 falls below 96, so 16 is used.
                if (tempWidth / scale / 2 < thumbnailSizeW || tempHeight / scale / 2 < thumbnailSizeH)
                    break;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            FileInputStream stream = new FileInputStream(file);
            scaledBitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Hides the delete button frame on downward scrolls of more than 10 pixels per event and shows
     * it on any upward scroll. The button's clickable flag records whether it is shown, so each
     * animation starts only when that state changes.
     */
    public static void setCleanBtnBehaviorWhenScroll(RecyclerView recyclerView, final Activity activity) {
        final Button button = (Button) activity.findViewById(R.id.btnDelete);
        final Animation animShow = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_show);
        final Animation animHide = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_hide);

        final RelativeLayout frameBtnClean = (RelativeLayout) activity.findViewById(R.id.frame_btn_delete);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Steps from 0 to 10 change nothing, so small downward movements do not hide the
                // button.
                if (dy > 10) {
                    if (button.isClickable())
                        frameBtnClean.startAnimation(animHide);
                    button.setClickable(false);
                }
                if (dy < 0) {
                    if (!button.isClickable())
                        frameBtnClean.startAnimation(animShow);
                    button.setClickable(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * On Honeycomb and later the bar animates from its current progress to percentage over one
     * second with deceleration, and earlier versions set it at once. The text updates immediately,
     * so 40 shows "40%".
     */
    public static void setProgressCleaning(int percentage, ProgressBar progressBar, TextView tvProgress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", percentage); // animate towards the given value
            animation.setDuration(1000); //in milliseconds
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress(percentage);
        }
        tvProgress.setText(percentage + "%");
    }

    /**
     * Picks an icon by extension and, as a side effect, stores the matching file type string on
     * childItem. Matching ignores case. Images and videos get a generated thumbnail, APKs their
     * app icon, and other listed types a fixed drawable.
     */
    public static Drawable getIconByExtension(Context context, String filePath,
                                              AppItem childItem) {
        Drawable drawable = null;
        String extension = PermissionUtils.getFileExtension(filePath);

        // A null extension is treated as unknown and never reaches the directory test below.
        if (extension == null) {
            childItem.setFileType(context.getString(R.string.file_type_unknown));
            drawable = context.getResources().getDrawable(R.drawable.ic_folder);

        } else if (extension.equalsIgnoreCase("apk")) {
            childItem.setFileType(context.getString(R.string.file_type_apk));
            drawable = FileUtils.getApkAppIcon(context, filePath);

        } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("jpeg") ||
                extension.equalsIgnoreCase("tiff")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_img));
            try {
                //noinspection ConstantConditions
                Bitmap myBitmap = ScanHelper.decodeImageFile(new File(filePath), (int) PermissionUtils.convertDpToPixel(48.0F, context), (int) PermissionUtils.convertDpToPixel(48.0F, context));
                //noinspection deprecation
                drawable = new BitmapDrawable(context.getResources(), myBitmap);
            } catch (Exception e) {
                drawable = context.getResources().getDrawable(R.drawable.ic_image);
            }

        } else if (extension.equalsIgnoreCase("zip")) {
            childItem.setFileType(context.getString(R.string.file_type_zip));
            drawable = context.getResources().getDrawable(R.drawable.ic_zip);

        } else if (extension.equalsIgnoreCase("rar")) {
            childItem.setFileType(context.getString(R.string.file_type_rar));
            drawable = context.getResources().getDrawable(R.drawable.ic_rar);

        } else if (extension.equalsIgnoreCase("pdf")) {
            childItem.setFileType(context.getString(R.string.file_type_pdf));
            drawable = context.getResources().getDrawable(R.drawable.ic_pdf);

        } else if (extension.equalsIgnoreCase("txt")) {
            childItem.setFileType(context.getString(R.string.file_type_txt));
            drawable = context.getResources().getDrawable(R.drawable.ic_txt);

        } else if (extension.equalsIgnoreCase("html")) {
            childItem.setFileType(context.getString(R.string.file_type_html));
            drawable = context.getResources().getDrawable(R.drawable.ic_html);

        } else if (extension.equalsIgnoreCase("xml")) {
            childItem.setFileType(context.getString(R.string.file_type_xml));
            drawable = context.getResources().getDrawable(R.drawable.ic_xml);

        } else if (
                extension.equalsIgnoreCase("mp3") ||
                        extension.equalsIgnoreCase("wav") ||
                        extension.equalsIgnoreCase("m4a") ||
                        extension.equalsIgnoreCase("ogg")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_mp3));
            drawable = context.getResources().getDrawable(R.drawable.ic_mp3);

        } else if (
                extension.equalsIgnoreCase("doc") ||
                        extension.equalsIgnoreCase("docx")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_doc));
            drawable = context.getResources().getDrawable(R.drawable.ic_doc);

        } else if (
                extension.equalsIgnoreCase("ppt") ||
                        extension.equalsIgnoreCase("pptx")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_ppt));
            drawable = context.getResources().getDrawable(R.drawable.ic_ppt);

        } else if (
                extension.equalsIgnoreCase("xls") ||
                        extension.equalsIgnoreCase("xlsx")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_xls));
            drawable = context.getResources().getDrawable(R.drawable.ic_xls);

        } else if (
                extension.equalsIgnoreCase("mp4") ||
                        extension.equalsIgnoreCase("3gp") ||
                        extension.equalsIgnoreCase("flv") ||
                        extension.equalsIgnoreCase("m4v")
                ) {
            childItem.setFileType(context.getString(R.string.file_type_mp4));
            try {
                // An exception here falls back to the generic video icon.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                //noinspection deprecation
                drawable = new BitmapDrawable(context.getResources(), bmThumbnail);
            } catch (Exception e) {
                drawable = context.getResources().getDrawable(R.drawable.ic_video);
            }

        } else if (new File(filePath).isDirectory()) {
            childItem.setFileType(context.getString(R.string.file_type_folder));
            drawable = context.getResources().getDrawable(R.drawable.ic_folder);

        } else {
            childItem.setFileType(context.getString(R.string.file_type_unknown));
            drawable = context.getResources().getDrawable(R.drawable.ic_folder);
        }

        return drawable;
    }

    /**
     * Marks one child for cleaning, then refreshes the "selected / total" label and the group
     * state. The state is CHECKED only when every child is selected, otherwise PARTIAL.
     */
    public static void checkItemDuplicate(ArrayList<AppItem> childItems, int position, DuplicateGroup duplicateGroup) {
        // position must be a valid index into childItems.
        childItems.get(position).setClean(true);
        duplicateGroup.setAppScans(childItems);
        int numFilesDelete = 0;

        //Count file to delete at current group
        for (AppItem childItem : duplicateGroup.getAppScans())
            if (childItem.isClean()) numFilesDelete++;
        duplicateGroup.setNumFileDelete(numFilesDelete + " / " + duplicateGroup.getAppScans().size());

        // Breaks on the first unselected item and sets PARTIAL. CHECKED is set only on reaching
        // the last index with none found.
        for (int m = 0; m < childItems.size(); m++) {
            if (!childItems.get(m).isClean()) {
                duplicateGroup.setCleanState(DuplicateGroup.STATE_PARTIAL);
                break;
            }

            if (m == childItems.size() - 1) {
                duplicateGroup.setCleanState(DuplicateGroup.STATE_CHECKED);
            }
        }
    }

    /**
     * Mirror of checkItemDuplicate. The state is UNCHECKED only when no child remains selected,
     * otherwise PARTIAL.
     */
    public static void unCheckItemDuplicate(ArrayList<AppItem> childItems, int position, DuplicateGroup duplicateGroup) {
        childItems.get(position).setClean(false);
        duplicateGroup.setAppScans(childItems);
        int numFilesDelete = 0;
        for (AppItem childItem : duplicateGroup.getAppScans())
            if (childItem.isClean()) numFilesDelete++;
        duplicateGroup.setNumFileDelete(numFilesDelete + " / " + duplicateGroup.getAppScans().size());

        // Any selected item sets PARTIAL, and reaching the end with none selected sets UNCHECKED.
        for (int m = 0; m < childItems.size(); m++) {
            if (childItems.get(m).isClean()) {
                duplicateGroup.setCleanState(DuplicateGroup.STATE_PARTIAL);
                break;
            }

            if (m == childItems.size() - 1) {
                duplicateGroup.setCleanState(DuplicateGroup.STATE_UNCHECKED);
            }
        }
    }

    public static void checkListDuplicate(ArrayList<AppItem> childItems, DuplicateGroup duplicateGroup) {
        for (AppItem childItem : childItems)
            childItem.setClean(true);

        // The label uses the group's list size read before setAppScans replaces the list with
        // childItems, giving "n / n".
        duplicateGroup.setNumFileDelete(duplicateGroup.getAppScans().size() + " / " + duplicateGroup.getAppScans().size());
        duplicateGroup.setAppScans(childItems);
        duplicateGroup.setCleanState(DuplicateGroup.STATE_CHECKED);
    }

    public static void unCheckListDuplicate(ArrayList<AppItem> childItems, DuplicateGroup duplicateGroup) {
        for (AppItem childItem : childItems)
            childItem.setClean(false);


        // As in checkListDuplicate, the total comes from the group's list before it is replaced.
        duplicateGroup.setNumFileDelete("0 / " + duplicateGroup.getAppScans().size());
        duplicateGroup.setAppScans(childItems);
        duplicateGroup.setCleanState(DuplicateGroup.STATE_UNCHECKED);
    }
}
