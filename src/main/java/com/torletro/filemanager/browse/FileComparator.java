package com.torletro.filemanager.browse;

import android.app.Activity;

import java.util.Comparator;

/**
 * Comparator with modifiable ordering.
 * 
 */
public class FileComparator implements Comparator {

	/**
	 * Unused.
	 */
	private static final String TAG = FileComparator.class.getSimpleName();
	
	/** File sort field */
	private SortField sortField;
	/** Sort order */
	private SortOrder sortOrder;
	/** Activity context */
	private Activity activity;
	
	/**
	 * Constructs FileComparator with following items.
	 * @param activity context
	 * @param sortField SortField
	 * @param sortOrder SortOrder
	 */	
	public FileComparator(Activity activity, SortField sortField, SortOrder sortOrder) {
		this.sortField = sortField;
		this.sortOrder = sortOrder;
		this.activity = activity;
	}
	
	/**
	 * Constructs FileComparator with following items.
	 * 
	 * @param sortField SortField
	 * @param sortOrder SortOrder
	 */
	public FileComparator(SortField sortField, SortOrder sortOrder) {
		// Leaves activity null, but RECENT_OPEN passes activity to getLastOpened, so use the other
		// constructor for that field.
		this.sortField = sortField;
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Compares two file names, ignoring case.
	 * 
	 * @param name1
	 * @param name2
	 * @return int
	 */
	private int compareNames(String name1, String name2)
	{
		// Case-insensitive, so "a.txt" and "A.txt" compare equal (0). Both names must be non-null.
		return name1.compareToIgnoreCase(name2);
	}
		
	/**
	 * Compares two file items by the selected sort field; equal sizes,
	 * dates or open times fall back to the name. The result is negated
	 * for a decreasing sort order.
	 * 
	 * @param item1 File
	 * @param item2 File
	 * @return int
	 */
	public int compareItems(FileItem item1, FileItem item2) {
		int result = 0;

		// A null on either side yields 0, treating it as equal to anything.
		if (item1 != null && item2 != null) {
			switch (this.sortField) {
			case NAME:
				result = compareNames(item1.getName(), item2.getName());
				break;
			case SIZE:
				// Ties on size, date or open time fall back to the name; otherwise the result is
				// only 1 or -1.
				if (item1.getSize() == item2.getSize()) {
					result = compareNames(item1.getName(), item2.getName()); 
				}
				else {
					if (item1.getSize() > item2.getSize()) {
						result = 1;
					}
					else {
						result = -1;
					}
				}
				break;
			case LAST_MODIFIED_DATE:
				if (item1.getModified() == item2.getModified()) {
					result = compareNames(item1.getName(), item2.getName()); 
				}
				else {
					if (item1.getModified() > item2.getModified()) {
						result = 1;
					}
					else {
						result = -1;
					}
				}
				break;
			case RECENT_OPEN:
				// item1 must be a LocalFileItem or this cast throws ClassCastException.
				long time0 = ((LocalFileItem)item1).getLastOpened(this.activity, item1.getPath());
				long time1 = ((LocalFileItem)item1).getLastOpened(this.activity, item2.getPath());
				if (time0 == time1) {
					result = compareNames(item1.getName(), item2.getName()); 
				}
				else {
					if (time0 > time1) {
						result = 1;
					}
					else {
						result = -1;
					}
				}				
				default:
				break;
			}
			
			// Any order other than INCREASE reverses the result: sizes 10 vs 20 give -1, or 1 for
			// DECREASE.
			result = result * (this.sortOrder == SortOrder.INCREASE ? 1 : -1);
		}

		return result;
	}
	
	/**
	 * Compares two file items by compareItems method.
	 * 
	 * @param item1 Object casted to FileItem
	 * @param item2 Object casted to FileItem
	 * @return int
	 */
	@Override
	public int compare(Object item1, Object item2) {
		return compareItems((FileItem)item1, (FileItem)item2);
	}
}
