/*
 * Checks that toByteArray returns a stream's bytes unchanged.
 */
package com.miveno.util.p2p.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class InputStreamUtilTest {

	@Test
	public void readsWholeStream() throws Exception {
		// 3000 bytes take three reads of the 1024-byte buffer: 1024, 1024, then 952.
		byte[] data = new byte[3000];
		for ( int i = 0; i < data.length; i++ ) {
			data[i] = (byte)i;
		}
		assertArrayEquals( data, InputStreamUtil.toByteArray( new ByteArrayInputStream( data ) ) );
	}

}
