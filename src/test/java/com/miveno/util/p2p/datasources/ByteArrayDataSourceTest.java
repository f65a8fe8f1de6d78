/*
 * Checks that ByteArrayDataSource holds its own bytes and refuses to be written to.
 */
package com.miveno.util.p2p.datasources;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

import com.miveno.util.p2p.io.InputStreamUtil;

public class ByteArrayDataSourceTest {

	@Test
	public void arrayIsCopiedAndReadAgain() throws Exception {
		byte[] data = { 1, 2, 3 };
		ByteArrayDataSource ds = new ByteArrayDataSource( data, "application/octet-stream" );
		// Changing the caller's array after construction must not show, so the source keeps its
		// own copy.
		data[0] = 9;
		assertArrayEquals( new byte[] { 1, 2, 3 }, InputStreamUtil.toByteArray( ds.getInputStream() ) );
		// A second read gives the same bytes, so each getInputStream starts again from the first
		// byte.
		assertArrayEquals( new byte[] { 1, 2, 3 }, InputStreamUtil.toByteArray( ds.getInputStream() ) );
	}

	@Test
	public void streamIsRead() throws Exception {
		ByteArrayDataSource ds = new ByteArrayDataSource(
			new ByteArrayInputStream( "abc".getBytes() ), "text/plain" );
		assertEquals( "abc", new String( InputStreamUtil.toByteArray( ds.getInputStream() ) ) );
	}

	@Test( expected = IOException.class )
	public void outputStreamIsRefused() throws Exception {
		new ByteArrayDataSource( new byte[0], "text/plain" ).getOutputStream();
	}

}
