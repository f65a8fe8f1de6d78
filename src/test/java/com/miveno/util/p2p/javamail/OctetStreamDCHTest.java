/*
 * Checks that OctetStreamDCH reads and writes raw byte arrays and refuses other objects.
 */
package com.miveno.util.p2p.javamail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.activation.UnsupportedDataTypeException;

import org.junit.Test;

import com.miveno.util.p2p.datasources.ByteArrayDataSource;

public class OctetStreamDCHTest {

	@Test
	public void readsAndWritesBytes() throws Exception {
		byte[] data = new byte[2500];
		// Only the last byte is nonzero, so a read that stops early or drops the tail fails.
		data[2499] = 5;
		OctetStreamDCH dch = new OctetStreamDCH();
		assertArrayEquals( data,
			(byte[])dch.getContent( new ByteArrayDataSource( data, "application/octet-stream" ) ) );
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		dch.writeTo( data, "application/octet-stream", baos );
		assertArrayEquals( data, baos.toByteArray() );
	}

	@Test( expected = UnsupportedDataTypeException.class )
	public void refusesWhatIsNotBytes() throws Exception {
		// A String is not a byte array, so writeTo refuses it.
		new OctetStreamDCH().writeTo( "text", "application/octet-stream", new ByteArrayOutputStream() );
	}

}
