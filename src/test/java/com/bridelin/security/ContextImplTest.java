/*
 * Checks that committing a context whose staged changes cannot all be prepared throws
 * PrepareException, and that a rollback afterwards leaves nothing on disk.
 */
package com.bridelin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridelin.security.api.PrepareException;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jetty.server.Request;
import org.junit.Test;

/**
 * The staged changes of a request's context.
 */
public class ContextImplTest{

	@Test
	public void aCommitThatCannotBePreparedChangesNothing() throws Exception{
		Path l_folder = Files.createTempDirectory("wfs-test");
		ContextImpl l_context = new ContextImpl(new Request(null, null), null, new Properties(), null, null);
		l_context.stageFile(l_folder.resolve("put.txt"), new ByteArrayInputStream(new byte[]{'x'}));
		// The move's source is never created, so this is the one change expected to fail
		// preparation; the staged file write is valid.
		l_context.stageChange(ContextImpl.MOVE, l_folder.resolve("gone.txt"), l_folder.resolve("moved.txt"));
		try{
			l_context.commitContext();
			fail("a change whose source is gone was committed");
		}catch(PrepareException l_pe){
			assertEquals(1, l_pe.elements().length);
		}
		l_context.rollbackContext();
		// An empty folder shows that put.txt was not written either.
		assertEquals(0, l_folder.toFile().list().length);
		Files.delete(l_folder);
	}
}
