/*
 * Keeps the known storage locations in a map keyed by integer ids: internal storage, each external
 * mount point, the two cloud drives and, when present, a shared folder. One adapter shows this map
 * in both a vertical ListView and a HorizontalListView. The constructor checks for the shared
 * folder, fills the map, then wires both lists to this object as click and hierarchy listener.
 * refresh rescans, finds the previously checked device again by path and reports the selection to
 * the DeviceSelectListener, and clicks do the same. preConfigChanged detaches both lists, and
 * postConfigChanged puts the same instances into the new layout's containers.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.StorageLocation;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.widget.ChoiceMode;
import com.torletro.filemanager.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceListController implements OnHierarchyChangeListener, OnItemClickListener {
    private DeviceSelectListener selectListener;
    private ListView listView;

    /**
     * These three fields are package-private because DeviceAdapter reads them directly.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Keys are the ids given out in updateDeviceList, and key order is row order.
     */
    SparseArrayCompat<StorageLocation> devices;

    private DeviceAdapter adapter;
    private HorizontalListView horizontalListView;
    /**
     * Both statics are set by every constructor and read in buildDeviceList, so the most recently
     * constructed controller's values apply to all.
     */
    private static String sharedFolderPath = null;
    private static boolean sharedFolderAvailable = true;

    public DeviceListController(Activity activity) {
        context = activity;
        inflater = LayoutInflater.from(activity);
        // Splitting "/storage/emulated/0" on "/" gives ["", "storage", "emulated", "0"].
        // stgPath[1] is therefore the first path segment, and the shared folder becomes
        // "/storage/shared".
        String[] stgPath = Environment.getExternalStorageDirectory().getAbsolutePath().split(File.separator);
        sharedFolderPath = File.separator + stgPath[1] + File.separator + "shared";
        File shareFile = new File(sharedFolderPath);
        // The shared folder is listed only if it exists, is a directory and is not hidden. This is
        // checked once here, not again on refresh.
        sharedFolderAvailable = shareFile.exists() && shareFile.isDirectory() && !shareFile.isHidden();

        devices = new SparseArrayCompat<StorageLocation>();

        // The map is filled before the adapter is attached, so both lists have rows on their first
        // layout.
        updateDeviceList();

        adapter = new DeviceAdapter(this);

        listView = (ListView) activity.findViewById(R.id.listview_devicelist);
        // Checked state is kept only on the vertical ListView: getSelectedDevice and
        // onChildViewAdded read it there. The horizontal list is kept in step through
        // setCurrentPosition.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setOnHierarchyChangeListener(this);
        listView.setAdapter(adapter);

        horizontalListView = (HorizontalListView) activity.findViewById(R.id.horizontal_listview_devicelist);
        horizontalListView.setChoiceMode(ChoiceMode.SINGLE);
        horizontalListView.setOnItemClickListener(this);
        horizontalListView.setOnHierarchyChangeListener(this);
        horizontalListView.setAdapter(adapter);
    }

    /**
     * Returns the index of the first entry that isSameAs the device, or -1 if none matches.
     */
    private int findDeviceIndex(ArrayList<StorageLocation> devices, StorageLocation device) {
        int index = -1;

        for (int i = 0; i < devices.size(); ++i) {
            if (devices.get(i).isSameAs(device)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * If there is no device at the requested position, it retries with position 0. Otherwise it
     * checks the row and notifies the listener.
     */
    private void setDeviceSelected(int position) {
        Log.d("DeviceListController", "setDeviceSelected: position:" + position);
        // getItemAtPosition goes through the adapter, so it returns the map's value at that index.
        StorageLocation device = (StorageLocation) listView.getItemAtPosition(position);

        if (device == null) {
            Log.d("DeviceListController", "setDeviceSelected: position:" + position + " device==null... change to 0");
            setDeviceSelected(0);
        } else {
            listView.setItemChecked(position, true);
            notifyDeviceSelected(device);
        }
    }

    /**
     * Returns null when nothing is checked.
     */
    private StorageLocation getSelectedDevice() {
        int position = listView.getCheckedItemPosition();

        if (position != AbsListView.INVALID_POSITION) {
            return (StorageLocation) listView.getItemAtPosition(position);
        }

        return null;
    }

    /**
     * Compares the map against a fresh scan. Entries that still match keep their id, entries gone
     * from the scan are removed, and scan entries left unmatched are added with new ids. For
     * example, after a USB drive is unplugged its id becomes free and can be taken by the next
     * device that probes from 2500.
     */
    private void updateDeviceList() {
        Log.d("DeviceListController", "updateDeviceList");
        // The values are copied out first because the loop below removes entries from the map
        // while walking over them.
        ArrayList<StorageLocation> list = new ArrayList<StorageLocation>();
        for (int i = 0; i < devices.size(); i++) {
            list.add(devices.valueAt(i));
        }

        ArrayList<StorageLocation> newDevices = buildDeviceList();

        for (StorageLocation device : list) {
            int index = findDeviceIndex(newDevices, device);

            if (index >= 0) {
                // Each matched scan entry is dropped, so only new devices are left for the adding
                // loop.
                newDevices.remove(index);
            } else {
                // Remove a device that is no longer present
                devices.removeAt(devices.indexOfValue(device));
            }
        }

        for (StorageLocation device : newDevices) {
            // GOOGLE and BOX always take ids 5000 and 5001 without probing. LOCAL and SDCARD probe
            // upward from 0, everything else from 2500. Example: with devices.get(0) and
            // devices.get(1) non-null, a new SD card gets 2.
            int id = 2500;
            if (device.type == StorageType.GOOGLE) {
                id = 5000;
            } else if (device.type == StorageType.BOX) {
                id = 5001;
            } else {
                if (device.type == StorageType.LOCAL || device.type == StorageType.SDCARD) {
                    id = 0;
                }

                // Generate new id
                while (devices.get(id) != null) {
                    id++;
                }
            }

            Log.d("DeviceListController", "updateDeviceList: name:" + device.name + " path:" + device.path);
            // put stores the device under its chosen key. For GOOGLE and BOX that key is fixed, so
            // this replaces anything already stored there.
            devices.put(id, device);
        }
    }

    /**
     * Builds the scan in a fixed order: LOCAL first, then each mount point, then Google Drive, Box
     * and the optional shared folder. A mount point containing "usb" in any case is USB, else one
     * containing "hdd" is HDD, else it is SDCARD; for example "/mnt/UsbDisk1" becomes USB.
     */
    private ArrayList<StorageLocation> buildDeviceList() {
        ArrayList<StorageLocation> list = new ArrayList<StorageLocation>();
        list.add(new StorageLocation(StorageType.LOCAL, context.getResources().getString(R.string.My_Storage),
                Environment.getExternalStorageDirectory().getAbsolutePath()));
        for (String path : FileUtils.getExternalMountPoints()) {
            // Locale.US keeps the lowercasing, and so the match, the same whatever the device's
            // locale is.
            if (path.toLowerCase(Locale.US).contains("usb")) {
                list.add(new StorageLocation(StorageType.USB, context.getResources().getString(R.string.USB_Drive),
                        path));
            } else if (path.toLowerCase(Locale.US).contains("hdd")) {
                list.add(new StorageLocation(StorageType.HDD, context.getResources().getString(R.string.HDD),
                        path));
            } else {
                list.add(new StorageLocation(StorageType.SDCARD,
                        context.getResources().getString(R.string.SD_Card), path));
            }
        }
        // The cloud devices start at their root folders: "root" on Drive, folder id 0 on Box.
        list.add(new StorageLocation(StorageType.GOOGLE, context.getResources().getString(R.string.Google_Drive),
                "root"));
        list.add(new StorageLocation(StorageType.BOX, context.getResources().getString(R.string.Box), "0"));
        if (sharedFolderAvailable) {
            list.add(new StorageLocation(StorageType.SHAREDFOLDER,
                    context.getResources().getString(R.string.Windows_Shared_Folder), sharedFolderPath));
        }

        return list;
    }

    /**
     * A view can have only one parent, so both lists are detached here. This lets
     * postConfigChanged add these same instances to the new layout.
     */
    public void preConfigChanged() {
        Log.d("DeviceListController", "preConfigChanged");
        if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        if (horizontalListView.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
    }

    public void setDeviceSelectListener(DeviceSelectListener listener) {
        selectListener = listener;
    }

    public void notifyDeviceSelected(StorageLocation path) {
        if (selectListener != null) {
            selectListener.onDeviceSelected(path);
        }
    }

    /**
     * The activity's current layout must contain the two container ids. The lists inflated with
     * that layout are removed by id, and the kept instances go in their place, so adapter,
     * listeners and checked state carry over.
     */
    public void postConfigChanged() {
        Log.d("DeviceListController", "postConfigChanged");
        Activity activity = (Activity) context;
        int orientation = activity.getResources().getConfiguration().orientation;
        ((ViewGroup) activity.findViewById(R.id.layout_listview_devicelist))
                .removeView(activity.findViewById(R.id.listview_devicelist));
        ((ViewGroup) activity.findViewById(R.id.layout_listview_devicelist)).addView(this.listView);
        // The vertical list shows only in landscape and the horizontal one only in portrait. In
        // any other orientation both containers are hidden.
        activity.findViewById(R.id.layout_listview_devicelist).setVisibility(
                orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        ((ViewGroup) activity.findViewById(R.id.layout_horizontal_listview_devicelist))
                .removeView(activity.findViewById(R.id.horizontal_listview_devicelist));
        ((ViewGroup) activity.findViewById(R.id.layout_horizontal_listview_devicelist)).addView(this.horizontalListView);
        activity.findViewById(R.id.layout_horizontal_listview_devicelist).setVisibility(
                orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection is captured before the rebuild because rows can shift. It is then found again
     * by path.
     */
    public void refresh() {
        StorageLocation device = getSelectedDevice();

        updateDeviceList();
        adapter.notifyDataSetChanged();

        if (device != null) {
            // Falls back to row 0, the lowest id, when the selected path is no longer listed; for
            // example, when the selected USB drive has been unplugged.
            int position = 0;

            for (int i = 0; i < devices.size(); ++i) {
                // devices.get(devices.keyAt(i)) is the value at index i, which makes i its row
                // position.
                if (devices.get(devices.keyAt(i)) != null &&
                        device.path.equals(devices.get(devices.keyAt(i)).path)) {

                    position = i;
                    break;
                }
            }
            // The horizontal list is moved first and the vertical list is checked next, so both
            // show the same row before the listener is told.
            horizontalListView.setCurrentPosition(position);
            setDeviceSelected(position);
        } else {
            horizontalListView.setCurrentPosition(0);
            setDeviceSelected(0);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Acts only while nothing is checked, so rows added during scrolling do not override a
        // choice. The first rows added at start select row 0 and notify the listener.
        if (listView.getCheckedItemPosition() == AbsListView.INVALID_POSITION) {
            setDeviceSelected(0);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share one adapter, so a position from either list names the same device.
        horizontalListView.setCurrentPosition(position);
        setDeviceSelected(position);
    }
}
