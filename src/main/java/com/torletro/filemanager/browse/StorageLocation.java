/*
 * Names a storage place by its type, label and path.
 */
package com.torletro.filemanager.browse;

public class StorageLocation {
	public StorageType type;
	public String name, path;
	
	public StorageLocation(StorageType type, String name, String path) {
		this.type = type;
		this.name = name;
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Any two GOOGLE locations count as the same whatever their paths; other types must match both
	 * type and path, and null never matches.
	 */
	public boolean isSameAs(StorageLocation storage) {
		return storage != null && ((type == StorageType.GOOGLE && storage.type == StorageType.GOOGLE) ||
				(type == storage.type && path.equals(storage.path)));
	}
	
	public StorageType getType() {
		return type;
	}
	
	public String getPath() {
		return path;
	}
}
