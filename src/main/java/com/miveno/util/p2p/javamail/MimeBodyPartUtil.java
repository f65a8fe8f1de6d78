package com.miveno.util.p2p.javamail;

import java.util.Enumeration;

import javax.mail.MessagingException;

/**
 * <p><b>MimeBodyPartUtil:</b> Provides utility methods
 * for copying MimeBodyParts.</p>
 * 
 */
public class MimeBodyPartUtil {

    /**
     * Constructor - non instantiable.
     */
	protected MimeBodyPartUtil() { }
	
	/**
	 * Creates a copy of the <code>MimeBodyPart</code>
	 * passed in by copying its header lines returned by
	 * invoking <code>getAllHeaderLines()</code>.
	 * Copies the data by invoking <code>getRawInputStream()</code>,
	 * so no decoding is done.
	 * @param src The source body part.
	 * @return
	 */
	 public static javax.mail.internet.MimeBodyPart copy(
						 javax.mail.internet.MimeBodyPart src )
	    throws java.io.IOException, javax.mail.MessagingException {
	     
		 try {
			 
			 javax.mail.internet.InternetHeaders ih 
			 	= new javax.mail.internet.InternetHeaders();
			 // Header lines are copied verbatim, including folded lines and order.
			 Enumeration en = src.getAllHeaderLines();
			 while ( en.hasMoreElements() ) {
				 ih.addHeaderLine( (String)en.nextElement() );
			 }
			  
			 // The raw, still-encoded bytes are paired with the original Content-Transfer-Encoding
			 // header, so the copy stays consistent without re-encoding.
			 return new javax.mail.internet.MimeBodyPart(
					 	ih,
					 	com.miveno.util.p2p.io.InputStreamUtil.toByteArray( 
								 		src.getRawInputStream() ));

		 } catch ( java.io.IOException e ) {
			 throw e;
		 } catch ( javax.mail.MessagingException e ) {
			 throw e;
		 }
	}
	
	 /**
	  * Removes all headers from a MimeBodyPart.
	  * @param src
	  * @throws javax.mail.MessagingException
	  */
	 public static void clearAllHeaders(
	 			javax.mail.internet.MimeBodyPart src ) 
	 	throws javax.mail.MessagingException {
	
		 Enumeration en = src.getAllHeaders();
		 
		 while (en.hasMoreElements()) {
			 javax.mail.Header nextHeader = (javax.mail.Header)en.nextElement();
			 // Removing by name drops every header of that name. The enumeration was taken before
			 // the change, so a later repeat of the name just removes nothing.
			 src.removeHeader(nextHeader.getName());
		 }
	}
	 /**
	  * Copies all MimeHeaders from src to 
	  * dest.
	  * @param src the source MimeBodyPart
	  * @param dest the destination MimeBodPart
	  */
	 public static void copyAllHeaders(
	 			javax.mail.internet.MimeBodyPart src,
	 			javax.mail.internet.MimeBodyPart dest)
	 	throws javax.mail.MessagingException {
	
		 Enumeration en = src.getAllHeaders();
	
		 while (en.hasMoreElements()) {
			 javax.mail.Header nextHeader = (javax.mail.Header)en.nextElement();
			 // setHeader replaces, so when the source repeats a header only the last value remains
			 // in dest.
			 dest.setHeader(nextHeader.getName(),nextHeader.getValue());
		 }
	 }

	 /**
		 * Converts a MimeMultipart object to a MimeBodyPart object
		 * 
		 * @param src
		 *            MimeMultiPart to be converted.
		 * @return new MimeBodyPart object
		 * @throws MessagingException
		 */
		public static javax.mail.internet.MimeBodyPart convertMimeMultipart2MimeBodyPart(
				javax.mail.internet.MimeMultipart src)
				throws javax.mail.MessagingException {
			try{
				// Registers OctetStreamDCH as the content handler for
				// application/octet-stream parts.
				Class.forName("com.miveno.util.p2p.javamail.OctetStreamDCH");
		
				javax.activation.MailcapCommandMap mccm = 
		    		 (javax.activation.MailcapCommandMap)
		             javax.activation.CommandMap.getDefaultCommandMap();
		    	// This changes the process-wide default command map on every call, adding the
		    	// entry again each time.
		    	mccm.addMailcap("application/octet-stream;; x-java-content-handler=com.miveno.util.p2p.javamail.OctetStreamDCH");
		   		javax.activation.MailcapCommandMap.setDefaultCommandMap( mccm );
		   		
				java.io.ByteArrayOutputStream baos = 
					new java.io.ByteArrayOutputStream();
		
				// A Content-Type line is written in front so that the multipart bytes parse back
				// as one part with the original boundary.
				baos.write("Content-Type:".getBytes());
				baos.write(src.getContentType().getBytes());
				baos.write("\n\n".getBytes());
				
				src.writeTo(baos);
		
				// The whole multipart is held in memory twice, once in baos and once in the copy
				// made by toByteArray.
				java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(baos
						.toByteArray());
		
				return new javax.mail.internet.MimeBodyPart(
						bais);
			}catch(java.io.IOException e){
				e.printStackTrace();
				throw new MessagingException(e.getMessage());
			} catch (Exception e){
				e.printStackTrace();
				throw new MessagingException(e.getMessage());
				
			}
		}

}
