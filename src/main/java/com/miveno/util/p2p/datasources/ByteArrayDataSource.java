package com.miveno.util.p2p.datasources;

import com.miveno.util.p2p.io.InputStreamUtil;

/**
 * <p><b>ByteArrayDataSource:</b></p>
 * 
 */
public class ByteArrayDataSource 
	implements 
		javax.activation.DataSource {

	/**
	 * Stores the byte array. 
	 */
	protected byte[] _buffer = null;

	/**
	 * stores the content type.
	 */
	protected String _contentType = null;
	
	/**
	 * Constructor.
	 */
	public ByteArrayDataSource( 
	        byte[] buffer,
	        String contentType){
	    
	    super();
	    
	    // The array is copied so later changes to the caller's array do not show through. A null
	    // buffer throws NullPointerException.
	    _buffer = new byte[buffer.length];
	    System.arraycopy(buffer,0,_buffer,0,buffer.length);
	    
	    _contentType = contentType;
	}
	
	/**
	 * Constructor that reads an <code>InputStream</code>
	 * into an internal byte array.
	 */
	public ByteArrayDataSource( 
		       java.io.InputStream inputStream,
		       String contentType)
		throws java.io.IOException {
	    
	    super();
	    
	    _buffer = InputStreamUtil.toByteArray( inputStream );
        _contentType = contentType;
	}
	
	/**
	 * Returns an <code>InputStream</code> that provides
	 * access to the internal <code>_buffer</code>
	 * @return <code>InputStream</code>
	 */
	public java.io.InputStream getInputStream()
	    throws java.io.IOException {
	
	    // Every call returns a new stream over the same buffer, so the data can be read again and
	    // again.
	    return new java.io.ByteArrayInputStream(_buffer);
	}
	
	/**
	 * Unsupported, only present because the interface requires it.
	 * @throws java.io.IOException always
	 */
	public java.io.OutputStream getOutputStream()
	    throws java.io.IOException {
	    
	    throw new java.io.IOException("getOutputStream is unsupported!");
	}
	
	/**
	 * Returns the content type passed in upon construction.
	 */
	public String getContentType(){
	    return _contentType;
	}
	
	/**
	 * Returns an empty string!
	 */
	public String getName() {
		// The name is always empty; there is no constructor argument for it.
		return "";	
	}
	
}
