package com.bridelin.storageServer.api;

/**
 * A file.
 */
public interface FileSystemFile extends FileSystemEntry{
}
