package com.bridelin.storageServer.api;

/**
 * A name that a lock holds before anything is stored under it. This server takes no locks, so
 * nothing implements it.
 */
public interface FileSystemNullResource extends FileSystemEntry{
}
