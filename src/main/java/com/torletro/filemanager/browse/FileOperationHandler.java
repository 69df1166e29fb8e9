package com.torletro.filemanager.browse;

import android.os.Handler;
import android.os.Message;

/**
 * Routes Handler messages to the abstract callbacks. msg.obj is cast to FileMessage before the
 * switch, so every message sent here must carry one, whatever its what code.
 */
public abstract class FileOperationHandler extends Handler {
	public abstract void onCreate(FileAction f, String destinationPath, String fileName);
	public abstract void onOpen(FileAction f);
	public abstract void onDelete(FileAction f);
	public abstract void onRename(FileAction f, String name);
	public abstract void onCopy(FileAction f, String destinationPath);
	public abstract void onMove(FileAction f, String destinationPath, String fileName);
	public abstract void onMkdir(FileAction f, String folderName);
	public abstract void onUpdate(FileAction f, String destinationPath, long update);
	public abstract void onSelect(FileAction f);
	public abstract void onShare(FileAction f, String destinationPath);
	
	/**
	 * A selected result goes to onSelect; any other result goes to onDelete.
	 */
	public void dispatchResult(FileMessage msg) {
		if (msg.selected) {
			onSelect(msg.action);
		} else {
			onDelete(msg.action);
		}
	}
	
	/**
	 * A type value outside 1 to 6 matches no case, and the operation is dropped without any
	 * callback.
	 */
	public void dispatchOperation(FileMessage operation) {
		switch (operation.type) {
		case 1:
			onCreate(operation.action, operation.path, operation.name);
			break;
		case 2:
			onRename(operation.action, operation.name);
			break;
		case 3:
			onMove(operation.action, operation.path, operation.name);
			break;
		case 4:
			onMkdir(operation.action, operation.name);
			break;
		case 5:
			onCopy(operation.action, operation.name);
			break;
		case 6:
			onShare(operation.action, operation.name);
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		FileMessage operation = (FileMessage) msg.obj;
		// what 1 opens, 2 reports a selection result, 3 carries an update with a long value, and 4
		// holds a typed file operation. Other codes are ignored.
		switch (msg.what) {
		case 1:
			onOpen(operation.action);
			break;
			
		case 2:
			dispatchResult(operation);
			break;
			
		case 3:
			onUpdate(operation.action, operation.name, operation.value);
			break;
			
		case 4:
			dispatchOperation(operation);
			break;
		}
	}
}
