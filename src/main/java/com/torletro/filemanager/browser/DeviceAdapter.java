/*
 * Turns the controller's id-keyed device map into list rows. Each row is a TextView with the
 * device name and an icon above it. The icon is chosen from the storage type and the current
 * screen orientation. Count, items and ids are read from the controller's live map on every call,
 * so after refresh changes the map, its call to notifyDataSetChanged is what makes the new rows
 * appear.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageLocation;
import com.torletro.filemanager.browse.StorageType;

class DeviceAdapter extends BaseAdapter {
    final DeviceListController controller;

    DeviceAdapter(DeviceListController aController) {
        controller = aController;
    }

    @Override
    public int getCount() {
        // A null map counts as an empty list.
        return controller.devices != null ? controller.devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position is an index into the sparse array, and that array is ordered by key. Rows are
        // therefore sorted by device id: LOCAL and SDCARD ids probed from 0 come first, then other
        // types from 2500, then GOOGLE at 5000 and BOX at 5001.
        return controller.devices.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The map key is the row id. A device keeps its key across updateDeviceList for as long as
        // it is still found, so the ids stay stable.
        return (long) controller.devices.keyAt(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("DeviceListController", "getView --- begin");

        // A recycled row is reused as it is. Only a fresh row is inflated from item_device.
        View view = convertView;

        if (view == null) {
            if (controller.inflater == null) {
                Log.d("DeviceListController", "getView: mLayoutInflater==null");
            }
            view = controller.inflater.inflate(R.layout.item_device, null);
        }

        // These defaults give an empty label and icon resource 0, which means no icon, when the
        // map holds nothing at this position.
        String text = "";
        int iconResId = 0;
        StorageLocation deviceItem = (StorageLocation) getItem(position);
        if (deviceItem != null) {
            text = deviceItem.getName();
            iconResId = getIconResource(deviceItem.getType());
            // BOX rows show only their icon, because the name read above is blanked here.
            if (deviceItem.type == StorageType.BOX) {
                text = "";
            }
        } else {
            Log.d("DeviceListController", "getView: deviceItem==null");
        }

        if ((TextView) view == null) {
            Log.d("DeviceListController", "getView: ((TextView) view)==null");
        }
        ((TextView) view).setText(text);
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);

        Log.d("DeviceListController", "getView --- end");

        return view;
    }

    /**
     * Returns the landscape drawable when the activity's orientation is landscape and the
     * _portrait variant otherwise. For example, a USB device in portrait gets
     * state_common_icon_usb_portrait, and in landscape it gets state_common_icon_usb.
     */
    public int getIconResource(StorageType stgType) {
        int res = R.drawable.state_common_icon_storage;
        // The cast holds because the controller stores the Activity it was built with in context.
        int orientation = ((Activity) controller.context).getResources().getConfiguration().orientation;

        switch (stgType) {
            case LOCAL:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_storage
                        : R.drawable.state_common_icon_storage_portrait;
                break;
            case SDCARD:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_sdcard
                        : R.drawable.state_common_icon_sdcard_portrait;
                break;
            case USB:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_usb
                        : R.drawable.state_common_icon_usb_portrait;
                break;
            case HDD:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_hdd
                        : R.drawable.state_common_icon_hdd_portrait;
                break;
            case GOOGLE:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_google
                        : R.drawable.state_common_icon_google_portrait;
                break;
            case BOX:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_box
                        : R.drawable.state_common_icon_box_portrait;
                break;
            case SHAREDFOLDER:
                res = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.drawable.state_common_icon_sharedfolder
                        : R.drawable.state_common_icon_sharedfolder_portrait;
                break;
            // Any type not listed here falls back to the generic storage icon for the current
            // orientation.
            default:
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    res = R.drawable.state_common_icon_storage_portrait;
                } else {
                    res = R.drawable.state_common_icon_storage;
                }
                break;
        }

        return res;
    }
}
