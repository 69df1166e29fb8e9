/*
 * Adapts a Google Drive File to the app's FileItem, deriving folder or file kind from its MIME
 * type at construction.
 */
package com.torletro.filemanager.browse;

import com.google.api.services.drive.model.File;

public class DriveFileItem extends FileItem {

    File driveFile;
    FileKind kind;
    FileCategory category;

    public DriveFileItem(File f){
        driveFile = f;
        // Any MIME type containing the Drive folder type counts as a folder; everything else is a
        // file.
        kind = (f.getMimeType().indexOf("application/vnd.google-apps.folder")>=0)? FileKind.Folder : FileKind.File;
    }

    @Override
    public String getName() {
        return driveFile.getTitle();
    }

    @Override
    public void setCategory(FileCategory category) {
        this.category = category;
    }

    @Override
    public FileKind getKind() {
        return kind;
    }

    @Override
    public FileCategory getCategory() {
        return category;
    }

    @Override
    public String getPath() {
        // The path is the Drive file id, not a filesystem path.
        return driveFile.getId();
    }

    public File getDriveFile( ) {
        return driveFile;
    }

    @Override
    public long getSize() {
        long size = 0;

        // A missing size is reported as 0.
        if(driveFile.getFileSize()!=null){
            size = driveFile.getFileSize();
        }

        return size;
    }

    @Override
    public long getModified() {
        // The server's date as milliseconds since the epoch, whatever its time zone.
        return driveFile.getModifiedDate().getValue();
    }
}
