/*
 * Checks MimeBodyPartUtil's copying and clearing of headers, ExtendedMimeBodyPart's data handler,
 * and packing a multipart into one body part.
 */
package com.miveno.util.p2p.javamail;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import com.miveno.util.p2p.datasources.ByteArrayDataSource;
import com.miveno.util.p2p.io.InputStreamUtil;

public class MimeBodyPartUtilTest {

	/**
	 * Parses raw MIME text (headers, a blank line, then the body) into a part.
	 */
	private static MimeBodyPart parse( String text ) throws Exception {
		return new MimeBodyPart( new ByteArrayInputStream( text.getBytes() ) );
	}

	@Test
	public void copyKeepsHeadersAndRawBytes() throws Exception {
		MimeBodyPart src = parse( "Content-Type: text/plain\r\n"
			+ "Content-Transfer-Encoding: base64\r\nX-Tag: a\r\n\r\naGVsbG8=\r\n" );
		MimeBodyPart copy = MimeBodyPartUtil.copy( src );
		assertEquals( java.util.Collections.list( src.getAllHeaderLines() ),
			java.util.Collections.list( copy.getAllHeaderLines() ) );
		// The raw stream is still base64, so equal raw bytes show the copy did not decode and
		// re-encode; the content still decodes to hello.
		assertArrayEquals( InputStreamUtil.toByteArray( src.getRawInputStream() ),
			InputStreamUtil.toByteArray( copy.getRawInputStream() ) );
		assertEquals( "hello", copy.getContent() );
	}

	@Test
	public void headersAreCopiedAndCleared() throws Exception {
		MimeBodyPart src = parse( "Content-Type: text/plain\r\nX-Tag: a\r\n\r\nhi" );
		MimeBodyPart dest = new MimeBodyPart();
		MimeBodyPartUtil.copyAllHeaders( src, dest );
		assertEquals( "a", dest.getHeader( "X-Tag" )[0] );
		assertEquals( "text/plain", dest.getHeader( "Content-Type" )[0] );

		MimeBodyPartUtil.clearAllHeaders( src );
		// No header is left after clearing.
		assertFalse( src.getAllHeaders().hasMoreElements() );
	}

	@Test
	public void dataHandlerIsReplacedWithoutHeaders() throws Exception {
		ExtendedMimeBodyPart part = new ExtendedMimeBodyPart();
		part.setHeader( "Content-Type", "application/x-test" );
		// A plain MimeBodyPart drops its Content-Type when given a new data handler; this part
		// must keep application/x-test while serving the new bytes.
		part.setDataHandler( new DataHandler( new ByteArrayDataSource( "new".getBytes(), "text/plain" ) ) );
		assertEquals( "application/x-test", part.getHeader( "Content-Type" )[0] );
		assertEquals( "new", new String( InputStreamUtil.toByteArray( part.getInputStream() ) ) );
	}

	@Test
	public void multipartBecomesOnePart() throws Exception {
		// The byte 255 checks that values above 127 survive the round trip.
		byte[] data = { 0, 1, 2, (byte)255 };
		MimeMultipart mm = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText( "hi" );
		mm.addBodyPart( text );
		// Parts are written with the headers they hold; setContent alone sets none.
		MimeBodyPart bytes = new MimeBodyPart();
		bytes.setContent( data, "application/octet-stream" );
		bytes.setHeader( "Content-Type", "application/octet-stream" );
		mm.addBodyPart( bytes );

		// The result's content must parse back into both parts, the text and the four bytes
		// unchanged.
		MimeBodyPart part = MimeBodyPartUtil.convertMimeMultipart2MimeBodyPart( mm );
		MimeMultipart back = (MimeMultipart)part.getContent();
		assertEquals( 2, back.getCount() );
		assertEquals( "hi", back.getBodyPart( 0 ).getContent() );
		assertArrayEquals( data, (byte[])back.getBodyPart( 1 ).getContent() );
	}

}
