/*
 * Turns messages from file operations into calls on abstract hooks that a subclass implements, on
 * the thread this handler delivers to. handleMessage reads a FileMessage from msg.obj and picks a
 * hook by msg.what. Code 2 splits into cancelled or finished, and code 4 fans out again by the
 * message's type field. Codes the switches do not list are ignored.
 */
package com.torletro.filemanager.browse;

import android.os.Handler;
import android.os.Message;

public abstract class FileOperationHandler extends Handler {
	public abstract void onConflict(FileAction f, String source, String target);
	public abstract void onStarted(FileAction f);
	public abstract void onFinished(FileAction f);
	public abstract void onDeleteFailure(FileAction f, String name);
	public abstract void onCopyFailure(FileAction f, String name);
	public abstract void onOverwriteFailure(FileAction f, String source, String target);
	public abstract void onMkdirFailure(FileAction f, String folderName);
	public abstract void onUpdate(FileAction f, String destinationPath, long update);
	public abstract void onCancelled(FileAction f);
	public abstract void onTooLarge(FileAction f, String name);
	
	/**
	 * A cancelled result goes to onCancelled; any other result goes to onFinished.
	 */
	public void dispatchResult(FileMessage msg) {
		if (msg.cancelled) {
			onCancelled(msg.action);
		} else {
			onFinished(msg.action);
		}
	}
	
	public void dispatchOperation(FileMessage operation) {
		// Types 1 to 6 map to conflict, delete, overwrite, mkdir, copy and too-large failures; any
		// other type is ignored. Conflict and overwrite pass path as the source and name as the
		// target.
		switch (operation.type) {
		case 1:
			onConflict(operation.action, operation.path, operation.name);
			break;
		case 2:
			onDeleteFailure(operation.action, operation.name);
			break;
		case 3:
			onOverwriteFailure(operation.action, operation.path, operation.name);
			break;
		case 4:
			onMkdirFailure(operation.action, operation.name);
			break;
		case 5:
			onCopyFailure(operation.action, operation.name);
			break;
		case 6:
			onTooLarge(operation.action, operation.name);
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a FileMessage, or the cast throws ClassCastException; the cast happens
		// before msg.what is checked.
		FileMessage operation = (FileMessage) msg.obj;
		switch (msg.what) {
		case 1:
			onStarted(operation.action);
			break;
			
		case 2:
			dispatchResult(operation);
			break;
			
		case 3:
			// For updates, name is passed as the destination path and value as the update amount.
			onUpdate(operation.action, operation.name, operation.value);
			break;
			
		case 4:
			dispatchOperation(operation);
			break;
		}
	}
}
