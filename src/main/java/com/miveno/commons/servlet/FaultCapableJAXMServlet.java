package com.miveno.commons.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p><b>FaultCapableJAXMServlet:</b> Acts as a base class for identifying and
 * returning errors that occur within servlet implementations.</p>
 * 
 * 
 */
public abstract class FaultCapableJAXMServlet 
				extends javax.xml.messaging.JAXMServlet 
				implements javax.xml.messaging.ReqRespListener {

	/** {@link Log} instance */
	protected Log _log = LogFactory.getLog(FaultCapableJAXMServlet.class);

	/** SOAPFactory instance */
	protected SOAPFactory soapFactory = null;

	/** Stores the Servlet context */
	protected String _context = null;

	/** SOAPMessage property that stores the source address */
	protected final static String SOURCE_ADDRESS_PROPERTY = "com.miveno.commons.servlet.srcaddress";
	
	/**
	 * Processes the SOAP request received by the servlet and
	 * creates the SOAPMessage sent back to the client.
	 * @param soapRequest the received SOAPMessage
	 * @return the SOAPMessage to send as response
	 */
	protected abstract SOAPMessage processSOAPMessageRequest(
				SOAPMessage soapRequest)
		throws Exception;

	/**
	 * Obtains a SOAPFactory instance for use later within the class.
	 * @param config
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException {

		// The parent must be initialised first; it sets up msgFactory, which
		// getSOAPMessageFromHttpServletRequest uses.
		super.init(config);
		
		try {
			// A failure here is rethrown as ServletException so the servlet never starts without a
			// factory; createElementNodeFromSOAPElement needs it.
			soapFactory = SOAPFactory.newInstance();
		} catch ( SOAPException e ) {
			_log.error( "Unable to create SOAPFactory instance." );
			_log.debug( "Exception trace: ", e );
			throw new ServletException( e );
		}

		return;
	}
	
	/**
	 * Not used; requests are handled by doPost.
	 * 
	 * @return null.  The processSOAPMessageRequest is
	 * responsible for creating the returned SOAPMessage if any.
	 */
	public final SOAPMessage onMessage( SOAPMessage soapRequest ) {
		
		// Requests never reach this method because doPost is final and calls
		// processSOAPMessageRequest directly.
		return null;
	}
		
	/**
	 * Main entry point.  Catches all requests that are
	 * POSTed to a JAXM servlet and sends back either the
	 * processed SOAP response or an error response.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public final void doPost(
			HttpServletRequest request,
			HttpServletResponse response )
		throws ServletException, IOException {

		// Any exception from parsing, processing or sending ends up in sendExceptionHTTPResponse,
		// so a request always gets a reply unless that write fails too.
		try {
			
			_log.info("Received a HTTP POST request.");

			/*
			 * Store the context.
			 */
			if ( _context == null ) {
				// The null check runs outside the lock, so two first requests may both write the
				// path; each writes the servlet path of the same servlet.
				synchronized (this) {
					_context = request.getServletPath();
				}
			}
	
			SOAPMessage soapRequest 
				= getSOAPMessageFromHttpServletRequest(request);
			_log.info("Extracted SOAPMessage from HTTP request.");
			
			// A null result makes sendSOAPMessage log and return false, so the client gets an
			// empty response with the default status.
			SOAPMessage soapResponse = processSOAPMessageRequest(soapRequest);
			_log.info("Successfully processed SOAPMessage.");
			
			sendSOAPMessage(soapResponse, response);
			_log.info("SOAPMessage sent as a HTTP response.");
			
		} catch ( Exception e ) {

			_log.error(
				new StringBuffer().append("Failed : ").append(e.getMessage()).toString()
			);
			
			_log.debug( "Exception trace: ", e );
			sendExceptionHTTPResponse( response, e );
		}
		
		return;
	}
		
	/**
	 * Sends a SOAPMessage back to the client as a HTTP response.
	 * @param msg
	 * @return true if OK and false otherwise.
	 */
	private boolean sendSOAPMessage(
			SOAPMessage msg, 
			HttpServletResponse httpResponse)
		throws SOAPException, IOException {
		
		if ( msg == null ) {
			
			_log.error("Unable to send a null SOAPMessage response.");
			return false;
		}
	
		if ( httpResponse == null ) {
			
			_log.error("Unable to send a response to a null destination.");
			return false;
		}
		
		// First check if we have a SOAPFault
		if ( msg.getSOAPBody().hasFault() ) {
			// A fault body is sent with status 500, while a normal body keeps the default status.
			httpResponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		}
		
		_log.info("Sending response to client ...");
	
		//Make sure an appropriate Content-Type is being set
		//on response object.
		MimeHeaders mh = msg.getMimeHeaders();
		if ( mh != null ) {
			// The header is added on top of any content-type already in the message headers, so
			// both are copied into the HTTP response.
			mh.addHeader("content-type", "text/xml; charset=utf-8");
			putHeaders( mh, httpResponse );
		
		} else {
			_log.warn(
				"SOAPMessage has no transport headers! This could lead to translation problems on client side! ");
		}
	
		// Headers and status must be set before the output stream is written, or the container may
		// already have committed them.
		ServletOutputStream sOutputStream 
			= httpResponse.getOutputStream();
		msg.writeTo( sOutputStream );
		sOutputStream.flush();
		_log.info("... sent!");
			
		return true;
	}

	/**
	 * Writes an error to the response.  Response in the form
	 * of a '500 Internal Server Error'
	 * @param response
	 */
	private void sendExceptionHTTPResponse(
		HttpServletResponse response, 
		Exception e ) throws IOException {

		StringBuffer buf = new StringBuffer();
		
		if ( response == null ) {
			_log.error("HttpServletResponse may not be null.  No destination object for response.");
			return;
		}
	
		// If the response was already committed during sendSOAPMessage, this status change has no
		// effect.
		response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
	
		ServletOutputStream sOutputStream 
			= response.getOutputStream();

		if ( sOutputStream == null ) {
			_log.error("Unable to access HttpServletResponse stream to send response.");
			return;
		}

		if ( e != null) {
			String msg = e.getMessage();
			if ( msg != null ) {
				// The body holds only the exception message, in the platform default charset,
				// followed by a newline; buf is always empty here.
				sOutputStream.write( msg.getBytes() );
				sOutputStream.write( '\n' );
			}
			
			//TODO -- use stack trace instead of msg?
			sOutputStream.write( buf.toString().getBytes() );
			
		}
		
		sOutputStream.flush();
				
	}

	/**
	 * Returns a SOAPMessage by reading the http headers and the http body.
	 * The http body should be a SOAPMessage compliant xml string.
	 * @param httpRequest
	 * @return the SOAPMessage built.
	 */
	private SOAPMessage getSOAPMessageFromHttpServletRequest(
			HttpServletRequest httpRequest)
		throws IOException {

		if ( httpRequest == null ) {
			_log.warn("Unable to extract a SOAPMessagr from a null request.");
			return null;
		}
	
		_log.debug("Building a SOAPMessage using http headers and http body.");
		MimeHeaders mimeHeaders 
			= javax.xml.messaging.JAXMServlet.getHeaders(httpRequest);
		// The whole body is read into memory before parsing, so request size is bounded only by
		// the heap.
		byte[] data 
			= com.miveno.util.p2p.io.InputStreamUtil.toByteArray(
				httpRequest.getInputStream());
		
		ByteArrayInputStream bais 
			= new ByteArrayInputStream( data );
	
		try {
			
			SOAPMessage returnMessage
				= msgFactory.createMessage(
						mimeHeaders,
						bais);
			
			// The client address travels with the message so subclasses can read it back under
			// SOURCE_ADDRESS_PROPERTY.
			returnMessage.setProperty( 
				SOURCE_ADDRESS_PROPERTY,
				httpRequest.getRemoteAddr());
			
			return returnMessage;
			
		} catch ( SOAPException e ) {
			
			_log.error("Unable to create a valid SOAPMessage from http request.");
			_log.debug("Exception trace: ", e );
			// The parse failure becomes an IOException, which doPost turns into a 500 text reply.
			throw new IOException(
				"Unable to crete a valid SOAPMessage from http request.");
			
		} catch ( Exception e ) {
			
			_log.error("Unable to create SOAPMessage: ", e);
			throw new IOException(
				"Unable to create valid SOAPMessage from http request.");
		}
		
	}

 	/**
 	 * Recursive method that converts an element <code>Node</code> within an XML
 	 * document (an <code>org.w3c.dom.Node</code>) into a SOAPElement.
 	 * @param msg the SOAPMessage the created SOAPElement belongs to.
 	 * @param DOMNode the Node to be converted
 	 * @return the created SOAPElement
 	 * @throws SOAPException
 	 */
 	protected SOAPElement createElementNodeFromSOAPElement( 
 			SOAPMessage msg, 
 			Node DOMNode ) 
 		throws SOAPException {
	
 		// Only element nodes can become SOAPElements; the recursion below relies on this check to
 		// reject unsupported child types.
 		if ( DOMNode.getNodeType() != Node.ELEMENT_NODE) {

 			throw new SOAPException("DOMNode must of type ELEMENT_NODE");
 		}

 		if ( msg == null ) {

 			throw new SOAPException(
 				"Cannot create a SOAPElement from a null SOAPMessage.");
 		}
	
 		SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
 		
 		String dPre = DOMNode.getPrefix();
 		if (dPre==null) {
 			// A DOM element without a prefix gets "m365" as its SOAP prefix.
 			dPre="m365";
 		}
 		SOAPElement se = soapFactory.createElement(
 			DOMNode.getLocalName(), 
 			dPre,
 			DOMNode.getNamespaceURI());

 		if ( DOMNode.hasAttributes() ) {

 			NamedNodeMap DOMAttributes = DOMNode.getAttributes();
 	
 			int noOfAttributes = DOMAttributes.getLength();

 			for (
 				int i = 0; 
 				i < noOfAttributes; 
 				i++ ) {

 				Node attr = DOMAttributes.item(i);
 				String pre = attr.getPrefix();
 				if (pre==null) {
 					// Attributes without a prefix get "m365" as well.
 					pre = "m365";
 				}
 				se.addAttribute(
 					env.createName(
						attr.getLocalName(),
						pre, 
						attr.getNamespaceURI()
 					), 
 					attr.getNodeValue());
 			}

 		}

 		if ( DOMNode.hasChildNodes() ) {
	
 			NodeList children = DOMNode.getChildNodes();
	
 			// Text and CDATA sections are added in document order, mixed with child elements.
 			for ( int i = 0; i < children.getLength(); i++ ) {

 				Node child = children.item(i);

 				switch ( child.getNodeType() ) {

 					case Node.TEXT_NODE:
 					case Node.CDATA_SECTION_NODE:
 						se.addTextNode( child.getNodeValue() );
 						break;
 					case Node.PROCESSING_INSTRUCTION_NODE:
 					case Node.COMMENT_NODE:
 					// Processing instructions, comments and doctype nodes are dropped without notice.
 					case Node.DOCUMENT_TYPE_NODE:
 						break;
 					default:
 						se.addChildElement(
 							createElementNodeFromSOAPElement(
 								msg, 
 								child));

 				}
 			}
	
 		}
	
 		return se;

 	}
	
}
