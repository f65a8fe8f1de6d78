package com.miveno.util.p2p.javamail;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.mail.internet.InternetHeaders;

/**
 * <p><b>MimeUtil:</b></p>
 * 
 */
public class MimeUtil {

	/**
	 * Invokes the <code>javax.mail.internet.MimeUtility.encode(...)</code>
	 * or returns <code>src</code> 
	 * @param src
	 * @return the mime or raw content
	 */
	public byte[] mimeEncode(
			byte[] src,
			String encoding ){
	    
		if (encoding==null){
        	// With a null encoding the "binary" encoding is used, which leaves the bytes
        	// unchanged.
        	encoding="binary";
        }
		
	    try{
	        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
	        
	        java.io.OutputStream encodeStream = javax.mail.internet.MimeUtility.encode(baos, encoding);
	        encodeStream.write(src);
	        // Flush any output the encoder still buffers
	        encodeStream.close();
	        
	        return baos.toByteArray();
	    
	    } catch(Exception e){
	        // Any failure, such as an unknown encoding name, returns the input unencoded, so the
	        // caller cannot tell failure from a pass-through.
	        return src;
	    }
	}
	
	public java.io.InputStream mimeDecode( 
			java.io.InputStream is,
			String encoding ) 
		throws Exception {
		
		return javax.mail.internet.MimeUtility.decode(is, encoding);
	}
	
	/**
	 * Returns the mime portion of the comtent type string.
	 * NOTE: this function will return the first token
	 * that is a POSSIBLE mime-type substring.
	 * @param contentType
	 * @return the mime-type of the messae or null if it cannot be parsed.
	 */
	public String getMimeTypeFromContentType( 
			String contentType ){
	    
	    // Matches any token that contains a slash, for example " charset=a/b" as well; leading
	    // spaces are kept in the result.
	    String regexpPattern = ".*/.*";
	
	    // A null contentType throws NullPointerException.
	    StringTokenizer st = new StringTokenizer(
				contentType,";");

	    java.util.regex.Pattern p = java.util.regex.Pattern.compile(
	            regexpPattern,
	            java.util.regex.Pattern.CASE_INSENSITIVE);

	    while (st.hasMoreTokens()){
	        
	        String thisString = st.nextToken();
	        java.util.regex.Matcher m = p.matcher(thisString);
	        
	        if (m.matches()){
	            return thisString;
	        }
	    }

	    return null;
	}
	
	/**
	 * Looks for the charset element of a Mime object
	 * @param contentType - the <b>ContentType</b> string fetched from a Mime Object.
	 * @return the character Set or null if none was found.
	 */
	public String getCharSetFromContentType( 
			String contentType )
	    throws Exception {
	    
		return new javax.mail.internet.ContentType(contentType).getParameter("charset");
	}

	/**
	 * Escapes special regex characters in a string so they can be 'compiled' using a
	 * <code>java.util.regex.Patten</code> object.
	 * 
	 *  NOTE: Trivial special characters currently handled are:<br>
	 *  <b>(</b> and <b>)</b> and <b>.</b>
	 * 
	 *  @param regex - a regular expression in the form of a string.
	 *  @return regex with all 'escapable' characters escaped.
	 */
	public String insertEscapesIntoRegex( 
			String regex ){
	    
	    String returnString = regex;
	    
	    //Replace '('
	    returnString = returnString.replaceAll("\\(", "\\\\(");
	    
	    //Replace ')'
	    returnString = returnString.replaceAll("\\)", "\\\\)");
	    
	    //Replace '.'
	    returnString = returnString.replaceAll("\\.", "\\\\.");
	    
	    return returnString;
	}

	/**
	 * Extracts the filename part from a MIME content type string.
	 * @param contentType - A 'content-type' MIME string value 
	 * @return the matched filename part or null if none was found
	 */
	public String getFilenameFromContentType( 
			String contentType ){

	    // The group takes the value of the name parameter up to a closing quote.
	    String regexpPattern = ".*name=[ \"]?([^\"]*)\"?";
	
	    StringTokenizer st = new StringTokenizer(
				contentType,";");
	    
	    java.util.regex.Pattern p = java.util.regex.Pattern.compile(
	            regexpPattern,
	            java.util.regex.Pattern.CASE_INSENSITIVE);
	
	    while (st.hasMoreTokens()){
	        
	        String thisString = st.nextToken();
	        java.util.regex.Matcher m = p.matcher(thisString);
	        
	        if (m.find()){
	        	
	        	return m.group(1);
	            
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * Strips the "<" and ">" from a content-ID to just the tag
	 * @param contentID
	 * @return
	 */
	public String getTagfromContentID( String contentID ) {
		
		// Greedy: for "<a><b>" this yields "a><b".
		java.util.regex.Pattern p = java.util.regex.Pattern.compile( "<(.*)>" );
		java.util.regex.Matcher m = p.matcher( contentID );
		if (m.find()) {
		    return m.group(1);
		}
		
		return contentID;
	}
	
	/**
	 * Converts an enumeration containing Strings representing internet
	 * header lines into an InternetHeaders object.
	 * 
	 * @param en
	 * @return
	 * @throws Exception
	 */
	public InternetHeaders buildInternetHeaders( 
			Enumeration en ) 
		throws Exception {
	
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		while (en.hasMoreElements()){
			baos.write(((String)en.nextElement()).getBytes());
			baos.write("\n".getBytes());
		}
		// The empty line marks the end of the headers for the InternetHeaders parser.
		baos.write("\n".getBytes());
		
		return new InternetHeaders(new java.io.ByteArrayInputStream(baos.toByteArray()));
	}

	
	/**
	 * The String will either be the id or the entire name in <> brackets.
	 * @param src
	 * @return
	 */
	public static String getId(javax.mail.internet.MimeBodyPart src) 
		throws javax.mail.MessagingException {
		
		String[] ids = src.getHeader("Content-Id");
	
		if (ids!=null){
			// Only the first Content-Id is used, angle brackets included.
			return ids[0];
		}
		
		return getFilename(src);
		
	}

	/**
	 * Retrieves the filename associated with a MimeBodyPart resource.
	 * @param src
	 * @return the filename associated with the resource
	 */
	public static String getFilename( 
			javax.mail.internet.MimeBodyPart src ) 
		throws javax.mail.MessagingException {
		        
		String[] contentDispositions 
			= src.getHeader("Content-Disposition");
		java.util.regex.Pattern p;
		java.util.regex.Matcher m;
		String nextToken;
		
		if ( contentDispositions != null ) {

			StringTokenizer st 
				= new StringTokenizer(
						contentDispositions[0],
						";");

			while ( st.hasMoreTokens() ) {

				nextToken = st.nextToken();

				// The name runs up to a closing quote, so "my file (1).txt" is kept whole.
				p = java.util.regex.Pattern.compile(
						"(filename|name)\\s?=[\\s\"]*([^\"]*)\"?",
						java.util.regex.Pattern.CASE_INSENSITIVE);

				m = p.matcher( nextToken );

				if (m.find()) {

					return m.group( 2 );
				}

			}
		}

		String[] contentLocations = src.getHeader("Content-Location");
		if ( contentLocations != null ) {
			// Content-Location is returned whole, with no path stripped.
			return contentLocations[0];
		}
		
		String contentType = src.getContentType();
		        
		// Matches the filename or name parameter, quoted or not; the group runs up to a quote or ";".
		p = java.util.regex.Pattern.compile( 
		        "(?:filename|name) ?=[ \"]*([^\";]*)",
		        java.util.regex.Pattern.CASE_INSENSITIVE);
		m = p.matcher(contentType);
		
		if (m.find()){ 
		    return m.group(1);
		} 
		
		String contentId = src.getContentID();
		     
		if (contentId!=null){
        	p = java.util.regex.Pattern.compile("<(.*)>");
        	m = p.matcher(contentId);
        	if (m.find()){ 
        		return m.group(1);
        	}
			return contentId;
        }        
		
		// Reached only when no disposition name, location, content-type name or content-ID exists.
		throw new javax.mail.MessagingException("No filename contained in MIME object");
		
	}
	
}
