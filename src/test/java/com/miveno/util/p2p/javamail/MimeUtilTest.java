/*
 * Exercises MimeUtil's encoding, Content-Type parameter parsing, ID and header helpers, and the
 * order in which getId and getFilename look for a name.
 */
package com.miveno.util.p2p.javamail;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

import org.junit.Test;

import com.miveno.util.p2p.io.InputStreamUtil;

public class MimeUtilTest {

	private final MimeUtil util = new MimeUtil();

	/**
	 * Encodes, requires the encoded form to differ from the input, then decodes and returns the
	 * bytes for comparison.
	 */
	private byte[] roundTrip( byte[] data, String encoding ) throws Exception {
		byte[] encoded = util.mimeEncode( data, encoding );
		assertFalse( Arrays.equals( data, encoded ) );
		return InputStreamUtil.toByteArray(
			util.mimeDecode( new ByteArrayInputStream( encoded ), encoding ) );
	}

	@Test
	public void encodeAndDecode() throws Exception {
		assertEquals( "aGVsbG8=", new String( util.mimeEncode( "hello".getBytes(), "base64" ) ).trim() );
		// The e-acute bytes and the equals sign both need escaping in quoted-printable, so neither
		// encoding can pass this data through unchanged.
		byte[] data = "caf\u00e9 = 1\u00e9".getBytes( "UTF-8" );
		assertArrayEquals( data, roundTrip( data, "base64" ) );
		assertArrayEquals( data, roundTrip( data, "quoted-printable" ) );
	}

	@Test
	public void contentTypeParts() throws Exception {
		assertEquals( "text/plain", util.getMimeTypeFromContentType( "text/plain; charset=UTF-8" ) );
		assertEquals( "UTF-8", util.getCharSetFromContentType( "text/plain; charset=UTF-8" ) );
		assertNull( util.getCharSetFromContentType( "text/plain" ) );
		assertEquals( "report.pdf",
			util.getFilenameFromContentType( "application/octet-stream; name=\"report.pdf\"" ) );
		// An unquoted name keeps all its dots.
		assertEquals( "a.b.txt", util.getFilenameFromContentType( "application/octet-stream; name=a.b.txt" ) );
		// The name parameter is found even after another parameter.
		assertEquals( "README", util.getFilenameFromContentType( "text/plain; charset=UTF-8; name=README" ) );
	}

	@Test
	public void idsRegexAndHeaders() throws Exception {
		// The angle brackets around a Content-ID are stripped.
		assertEquals( "part1@host", util.getTagfromContentID( "<part1@host>" ) );
		// Parentheses and the dot are escaped with a backslash so that they match literally.
		assertEquals( "a\\(b\\)\\.c", util.insertEscapesIntoRegex( "a(b).c" ) );
		InternetHeaders ih = util.buildInternetHeaders(
			Collections.enumeration( Arrays.asList( "Content-Type: text/plain", "X-Tag: a" ) ) );
		assertEquals( "text/plain", ih.getHeader( "Content-Type" )[0] );
		assertEquals( "a", ih.getHeader( "X-Tag" )[0] );
	}

	private static MimeBodyPart part( String headers ) throws Exception {
		// Headers, a blank line, then a one-character body.
		return new MimeBodyPart( new ByteArrayInputStream( (headers + "\r\n\r\nx").getBytes() ) );
	}

	@Test
	public void idAndFilenameFallbacks() throws Exception {
		// Content-Id wins over the disposition filename, and getId returns it with its angle
		// brackets.
		assertEquals( "<id1>", MimeUtil.getId( part( "Content-Id: <id1>\r\n"
			+ "Content-Disposition: attachment; filename=\"a.txt\"" ) ) );
		assertEquals( "a.txt", MimeUtil.getId( part( "Content-Disposition: attachment; filename=\"a.txt\"" ) ) );
		assertEquals( "files/b.txt", MimeUtil.getFilename( part( "Content-Location: files/b.txt" ) ) );
		assertEquals( "c.bin", MimeUtil.getFilename( part( "Content-Type: application/octet-stream; name=\"c.bin\"" ) ) );
		// Spaces and parentheses inside a quoted filename are kept.
		assertEquals( "my file (1).txt",
			MimeUtil.getFilename( part( "Content-Disposition: attachment; filename=\"my file (1).txt\"" ) ) );
		assertEquals( "my-file (2).txt",
			MimeUtil.getFilename( part( "Content-Type: text/plain; name=\"my-file (2).txt\"" ) ) );
		assertEquals( "e.bin", MimeUtil.getFilename( part( "Content-Type: application/octet-stream; name=e.bin" ) ) );
		// A charset parameter is not a name, so the lookup falls through to Content-Id, which
		// getFilename returns without brackets.
		assertEquals( "f@host", MimeUtil.getFilename( part( "Content-Type: text/plain; charset=\"us-ascii\"\r\n"
			+ "Content-Id: <f@host>" ) ) );
		assertEquals( "d@host", MimeUtil.getFilename( part( "Content-Id: <d@host>" ) ) );
	}

	@Test( expected = MessagingException.class )
	public void partWithNoNameIsRefused() throws Exception {
		// A part with no Content-Id, filename, location or name gives MessagingException.
		MimeUtil.getFilename( part( "Content-Type: text/plain" ) );
	}

}
