/*
 * Receives the storage location that has just become selected in the device lists.
 */
package com.torletro.filemanager.browser;

import com.torletro.filemanager.browse.StorageLocation;

public interface DeviceSelectListener {
    public void onDeviceSelected(StorageLocation device);
}
