package com.bridelin.storageServer.api;

/**
 * A folder.
 */
public interface FileSystemDirectory extends FileSystemEntry{

	/**
	 * @param p_includeNullResources there are no lock-null resources here, so it changes nothing
	 * @param p_forUpdate there are no locks here, so it changes nothing
	 * @return the entries directly below that the context may read
	 */
	public FileSystemEntry[] getReadableDirectoryContents(boolean p_includeNullResources, boolean p_forUpdate) throws StorageServerException;
}
