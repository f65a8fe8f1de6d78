package com.miveno.example;

import java.net.InetSocketAddress;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.miveno.commons.servlet.FaultCapableJAXMServlet;

/**
 * <p><b>EchoServlet:</b> Example service that answers each SOAP
 * request with the text of its body and the caller's address,
 * or with a SOAP Fault when the body is empty.</p>
 * 
 * Run with: <code>mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.miveno.example.EchoServlet [-Dexec.args=PORT]</code>
 */
public class EchoServlet 
	extends FaultCapableJAXMServlet {

	/**
	 * Builds the response from the text of the request body.
	 * @param soapRequest the received SOAPMessage
	 * @return an echo element, or a SOAP Fault for an empty body
	 */
	protected SOAPMessage processSOAPMessageRequest(
			SOAPMessage soapRequest )
		throws Exception {

		// getTextContent joins all text under the body. After trimming, a body holding only
		// whitespace or no elements counts as empty.
		String text = soapRequest.getSOAPBody().getTextContent().trim();

		SOAPMessage soapResponse = msgFactory.createMessage();
		SOAPBody body = soapResponse.getSOAPBody();

		// An empty body gets a Client fault. The tests expect this reply with status 500.
		if ( text.length() == 0 ) {
			body.addFault(
				new QName( SOAPConstants.URI_NS_SOAP_ENVELOPE, "Client" ),
				"The request body is empty." );
		} else {
			SOAPElement echo = body.addChildElement( "echo", "ex", "urn:miveno:example" );
			echo.setAttribute( "from", (String)soapRequest.getProperty( SOURCE_ADDRESS_PROPERTY ) );
			echo.addTextNode( text );
		}

		return soapResponse;
	}

	/**
	 * Serves an EchoServlet at http://127.0.0.1:PORT/soap.
	 * @param port the port to listen on, 0 for any free one
	 * @return the started server
	 */
	public static Server start( int port ) throws Exception {

		Server server = new Server( new InetSocketAddress( "127.0.0.1", port ) );
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet( EchoServlet.class, "/soap" );
		server.setHandler( context );
		server.start();
		return server;
	}

	/**
	 * Starts the example; the first argument is the port, 8080 by default.
	 */
	public static void main( String[] args ) throws Exception {

		// join keeps main blocked until the server stops.
		start( args.length > 0 ? Integer.parseInt( args[0] ) : 8080 ).join();
	}

}
