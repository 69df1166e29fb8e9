/*
 * Shows a three-button sort popup below an anchor view and applies the chosen field to a
 * StorageBrowser. showSortPopup records the preference key, the browser and the reload flag that a
 * later applySortType relies on, so showSortPopup must be called first. The field and the order
 * are saved per key under "sort_options" and "sort_order", and read back with NAME and INCREASE as
 * defaults. Label updates are posted with runOnUiThread, so updateSortLabel can be called from any
 * thread.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.Util.PreferencesUtil;
import com.torletro.filemanager.browse.StorageBrowser;
import com.torletro.filemanager.browse.SortField;
import com.torletro.filemanager.browse.SortOrder;

import java.util.ArrayList;

public class SortPopupController {
    private static final String TAG = SortPopupController.class.getSimpleName();

    private SortPopupListener sortListener;
    Activity activity;
    /**
     * The field last applied; it is null until applySortField or applySortType sets it.
     * applySortType compares against it to decide whether to flip the order.
     */
    private SortField currentSortType;
    private String sortKey;
    private StorageBrowser fileList;
    private boolean reloadRequired;
    /**
     * Package-private so that SortClickListener can clear it after a tap.
     */
    ArrayList<Integer> sortViewIds;

    private View popupView;
    private View.OnClickListener clickListener = new SortClickListener(this);

    public SortPopupController(Activity activity) {
        this.activity = activity;
    }

    public SortField loadSortType(String flag) {
        String sortType = PreferencesUtil.getPreference(activity, "sort_options", flag);
        // The saved string comes from String.valueOf on the enum, which valueOf parses back into
        // the constant.
        return sortType != null ? SortField.valueOf(sortType) : SortField.NAME;
    }

    public SortOrder toggleSortOrder(SortOrder originSort) {
        // Any value other than INCREASE, null included, yields INCREASE.
        return originSort == SortOrder.INCREASE ? SortOrder.DECREASE : SortOrder.INCREASE;
    }

    public void showSortPopup(View v, String sortKey, StorageBrowser fileList, boolean reloadRequired) {
        Log.d(TAG, "showSortPopup");
        this.sortKey = sortKey;
        this.fileList = fileList;
        this.reloadRequired = reloadRequired;

        sortViewIds = new ArrayList<Integer>();
        sortViewIds.add(R.id.btn_sort_name);
        sortViewIds.add(R.id.btn_sort_size);
        sortViewIds.add(R.id.btn_sort_last_modified_date);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.view_popup_sort, null, false);

        for (int i = 0; i < sortViewIds.size(); i++) {
            int viewId = sortViewIds.get(i);
            popupView.findViewById(viewId).setOnClickListener(clickListener);
        }

        // The popup height is one popup_window_height per button, so three times that dimension.
        int popupHeight = sortViewIds.size() * (int) activity.getResources().getDimension(R.dimen.popup_window_height);
        int popupWidth = (int) activity.getResources().getDimension(R.dimen.popup_window_width);
        FileUtils.showPopupBelow(activity, popupView, popupWidth, popupHeight, v, 0, 0, false);
    }

    public void setSortListener(SortPopupListener listener) {
        sortListener = listener;
    }

    public void applySortType(SortField newSortType) {
        // The field is saved before the order is worked out, and the order is read from the stored
        // "sort_order" value. For example, with NAME in use and INCREASE saved, tapping NAME saves
        // DECREASE and shows the decrease arrow, while tapping SIZE saves INCREASE.
        PreferencesUtil.savePreference(activity, "sort_options", sortKey, String.valueOf(newSortType));
        // Picking the field already in use flips the saved order; any other field starts at
        // INCREASE. The field in use is the loaded folder's saved field (applySortField) or the
        // last one picked.
        SortOrder sortOrder = currentSortType == newSortType ? toggleSortOrder(loadSortOrder(sortKey))
                : SortOrder.INCREASE;
        if (sortOrder == SortOrder.INCREASE) {
            ((ImageView) activity.findViewById(R.id.img_sort))
                    .setImageResource(R.drawable.common_icon_sort_increase);
        } else {
            ((ImageView) activity.findViewById(R.id.img_sort))
                    .setImageResource(R.drawable.common_icon_sort_decrease);
        }
        PreferencesUtil.savePreference(activity, "sort_order", sortKey, String.valueOf(sortOrder));
        currentSortType = newSortType;
        // onSortRefresh fires before the files are re-sorted and gets the flag passed to
        // showSortPopup. onSortApplied fires after the sort and the label update.
        if (sortListener != null) {
            sortListener.onSortRefresh(reloadRequired);
        }

        fileList.sortFiles(newSortType, sortOrder);
        updateSortLabel(newSortType);
        if (sortListener != null) {
            sortListener.onSortApplied();
        }
    }

    public SortOrder loadSortOrder(String flag) {
        String sortOrder = PreferencesUtil.getPreference(activity, "sort_order", flag);
        return sortOrder != null ? SortOrder.valueOf(sortOrder) : SortOrder.INCREASE;
    }

    /**
     * Sets the field in use without saving or sorting, so a following applySortType with the same
     * field flips the order instead of resetting it.
     */
    public void applySortField(SortField sortType) {
        currentSortType = sortType;
        updateSortLabel(sortType);
    }

    public void updateSortLabel(SortField sortType) {
        // SortLabelUpdater touches activity views, so it is posted to the UI thread. runOnUiThread
        // runs it at once when already on that thread.
        activity.runOnUiThread(new SortLabelUpdater(this, sortType));
    }

    public String getSortLabel(SortField sortType) {
        String sortTypeLabel = "";
        switch (sortType) {
            case NAME:
                sortTypeLabel = activity.getResources().getString(R.string.Sort_by_name);
                break;
            case SIZE:
                sortTypeLabel = activity.getResources().getString(R.string.Sort_by_size);
                break;
            case LAST_MODIFIED_DATE:
                sortTypeLabel = activity.getResources().getString(R.string.Sort_by_last_modified_date);
                break;
            case RECENT_OPEN:
                sortTypeLabel = activity.getResources().getString(R.string.Sort_by_recent_open);
                break;
            // RECENT_OPEN gets a label here but has no button in the popup.
            default:
                sortTypeLabel = "";
                break;
        }
        return sortTypeLabel;
    }
}
