package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

import java.util.Date;

/**
 * A file or folder of a virtual server's storage.
 */
public interface FileSystemEntry{

	/**
	 * @return the full name: the path below the storage folder, "/" for the root
	 */
	public String getName();

	public VirtualServer getVirtualServer();

	public Date getLastUpdateTimestamp();

	/**
	 * @return the size in bytes
	 */
	public long getEntrySize();
}
