/*
 * Runs EchoServlet in an embedded Jetty server and posts SOAP text to it over HTTP, checking the
 * status, content type and body of each reply. The server is started once before all tests and
 * stopped after them. post looks up the port the server actually bound. One test skips HTTP and
 * calls the servlet's DOM-to-SOAP element conversion directly on a servlet initialised by hand.
 */
package com.miveno.commons.servlet;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.miveno.example.EchoServlet;
import com.miveno.util.p2p.io.InputStreamUtil;

public class FaultCapableJAXMServletTest {

	private static final String ENVELOPE_START
		= "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>";

	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EchoServlet.start( 0 );
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** POSTs body as text/xml and returns the status, the content type and the reply. */
	private static String[] post( String body ) throws Exception {
		// The port is read back from the first connector because the server was started on port 0,
		// which lets the system choose a free one.
		int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection)new URL(
			"http://127.0.0.1:" + port + "/soap" ).openConnection();
		con.setDoOutput( true );
		con.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
		OutputStream os = con.getOutputStream();
		os.write( body.getBytes( "UTF-8" ) );
		os.close();
		int status = con.getResponseCode();
		// HttpURLConnection throws on getInputStream for error statuses, so replies of 400 and
		// above are read from the error stream.
		InputStream is = status < 400 ? con.getInputStream() : con.getErrorStream();
		return new String[] { String.valueOf( status ), con.getContentType(),
			new String( InputStreamUtil.toByteArray( is ), "UTF-8" ) };
	}

	@Test
	public void envelopeIsAnsweredAsXml() throws Exception {
		String[] reply = post( ENVELOPE_START + "<hello>world</hello></e:Body></e:Envelope>" );
		assertEquals( "200", reply[0] );
		assertTrue( reply[1], reply[1].startsWith( "text/xml" ) );
		// EchoServlet trims the body text and sets the from attribute to the caller's address, so
		// posting world from the loopback address gives this fragment.
		assertTrue( reply[2], reply[2].contains( "from=\"127.0.0.1\">world<" ) );
	}

	@Test
	public void faultAndExceptionGiveStatus500() throws Exception {
		// A body with no text makes EchoServlet add a Client fault, which is expected to come back
		// with status 500.
		String[] fault = post( ENVELOPE_START + "</e:Body></e:Envelope>" );
		assertEquals( "500", fault[0] );
		assertTrue( fault[2], fault[2].contains( "<faultstring>The request body is empty.</faultstring>" ) );

		// Text that is not XML is expected to fail before processing and come back as a plain
		// message with status 500.
		String[] error = post( "not xml" );
		assertEquals( "500", error[0] );
		assertTrue( error[2], error[2].startsWith( "Unable to create envelope" ) );
	}

	@Test
	public void domElementBecomesSOAPElement() throws Exception {
		EchoServlet servlet = new EchoServlet();
		// The servlet is initialised without a container; the config gives only the servlet name
		// and null for everything else.
		servlet.init( new ServletConfig() {
			public String getServletName() { return "echo"; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter( String name ) { return null; }
			public Enumeration<String> getInitParameterNames() { return null; }
		} );
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware( true );
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element order = doc.createElementNS( "urn:a", "a:order" );
		order.setAttributeNS( "urn:a", "a:id", "7" );
		order.appendChild( doc.createTextNode( "text" ) );
		Element item = doc.createElementNS( "urn:b", "item" );
		item.appendChild( doc.createTextNode( "x" ) );
		order.appendChild( item );
		order.appendChild( doc.createComment( "note" ) );
		order.appendChild( doc.createCDATASection( "<y>" ) );
		SOAPMessage msg = MessageFactory.newInstance().createMessage();

		SOAPElement se = servlet.createElementNodeFromSOAPElement( msg, order );
		assertEquals( "a:order", se.getTagName() );
		assertEquals( "urn:a", se.getNamespaceURI() );
		assertEquals( "7", se.getAttributeNS( "urn:a", "id" ) );
		// Text content joins the text nodes and CDATA of the tree and leaves out the comment:
		// text, then x from the child, then <y>.
		assertEquals( "textx<y>", se.getTextContent() );
		SOAPElement child = (SOAPElement)se.getChildElements( new QName( "urn:b", "item" ) ).next();
		// The DOM child had no prefix, so this pins the prefix that the conversion gives it.
		assertEquals( "m365", child.getPrefix() );
		assertEquals( "x", child.getTextContent() );

		try {
			// Only element nodes are expected to convert; a text node must raise SOAPException.
			servlet.createElementNodeFromSOAPElement( msg, doc.createTextNode( "t" ) );
			fail( "a text node was accepted" );
		} catch ( SOAPException expected ) {
		}
	}

}
