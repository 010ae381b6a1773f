/*
 * Produces a sorted, text-filtered view of an app list for display. The constructor runs
 * sortAndFilter once. That method sorts a copy of the items by name or by clean size and replaces
 * the stored list with the copy, so the caller's list is not reordered. The filtered list then
 * holds every sorted item whose name contains the search text, ignoring case.
 */
package com.elravo.falconcleaner.util;

import android.content.Context;

import com.elravo.falconcleaner.Object.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppListFilter {
	public enum SortType {
        APP_NAME,
        SIZE;
    }

	private List<AppItem> mItems = new ArrayList<>();
	private List<AppItem> mFilteredItems = new ArrayList<>();
	
	public AppListFilter(Context context, List<AppItem> items, SortType sortType, String searchedText) {
		mItems = items;
		// An empty list skips sorting and filtering, and the filtered list is just an empty copy.
		if ( mItems.size()>0 )
			sortAndFilter(context, sortType, searchedText);
		else
			mFilteredItems = new ArrayList<>(mItems);
	}
	
	public List<AppItem> getmFilteredItems(){
		return mFilteredItems;
	}

	public void sortAndFilter(Context context, final SortType sortType, String searchedText) {
		ArrayList<AppItem>  itemsCopy = new ArrayList<>(mItems);
		Collections.sort(itemsCopy, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem item1, AppItem item2) {
				int ret = 0;
				switch (sortType) {
					case APP_NAME: ret = item1.getAppName().compareToIgnoreCase(item2.getAppName());
						break;
					// Sorts by clean size, largest first, comparing the sizes as longs.
					case SIZE: ret = Long.valueOf(item2.getCleanSize()).compareTo(item1.getCleanSize());
						break;
				}
				return ret;
			}
		});
		mItems = itemsCopy;


		// Null or empty search text keeps all items; otherwise "cam" matches both "Camera" and
		// "WebCam", because both sides are lowercased in the device locale.
		if ( searchedText==null || searchedText.equals("") ) {
			mFilteredItems = new ArrayList<>(mItems);
		} else {
			List<AppItem> fileList = new ArrayList<>();
			Locale locale = null;
			try{
				locale = context.getResources().getConfiguration().locale;
			}catch (NullPointerException e){
				locale = Locale.getDefault();
			}
			for (AppItem file : mItems) {
				if (file.getAppName().toLowerCase(locale).contains(searchedText.toLowerCase(locale))) {
					fileList.add(file);
				}
			}
			mFilteredItems = fileList;
		}
	}
	
	
	
}
