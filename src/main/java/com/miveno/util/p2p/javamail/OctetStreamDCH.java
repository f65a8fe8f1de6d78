package com.miveno.util.p2p.javamail;

/**
* A <code>DataContentHandler</code> for application/octet-stream mime objects.
*/
public class OctetStreamDCH 
	implements 
		javax.activation.DataContentHandler {
	
	private final java.awt.datatransfer.DataFlavor m_dataFlavor;
    private final java.awt.datatransfer.DataFlavor[]  m_transferDataFlavors;
    
    public OctetStreamDCH() {
        
		// The representation class is byte[], so getContent and writeTo work only with byte
		// arrays.
		m_dataFlavor = new javax.activation.ActivationDataFlavor(
				byte[].class, 
				"application/octet-stream", 
				"octet-stream");
		
		// The same array is returned on every call; callers that change it change it for all.
		m_transferDataFlavors = new java.awt.datatransfer.DataFlavor[] {
		    m_dataFlavor 
		};
    }
    
    /** Provides a simple access method for the DataFlavor so that subclasses
     * can make the interface to one object
     * @return the one and only DataFlavor that the class supports
     */
    protected java.awt.datatransfer.DataFlavor dataFlavor() { 
        return m_dataFlavor;
    }

    /**
     * Return an array of DataFlavor objects indicating the flavors
     * this DataContentHandler can transfer the specified object in.
     * 
     * @return an array containing octet-stream DataFlaver
     */
    public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
        return m_transferDataFlavors;
    }

    /** Reads the raw content from the data source's input stream
     * and returns it as a byte array.
     * @param aSource Data source, i.e. input stream
     * @return always byte[] object 
     * @throws IOException read error
     */
    public Object getContent( 
            javax.activation.DataSource aSource) 
        throws java.io.IOException {
    	
    	java.io.InputStream is = aSource.getInputStream();
    	java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        
    	byte[] buffer = new byte[1024];
    	int bytesRead = 0;
    	// Stops on 0 as well as -1.
    	while ((bytesRead = is.read(buffer)) > 0) {
    		baos.write(buffer, 0, bytesRead);
    	}
    	is.close();

    	return baos.toByteArray();
    }

    /** 
     * From the anObject, as the object is passed, convert into the
     * raw format. No conversion is done here since the object is
     * kept as byte[] and sent as such too.
     * 
     * @param anObject Java edition of the MIME type data, i.e. byte[] object
     * @param aMimeType MIME type of the input stream
     * @param anOutputStream output stream for the resulting stream
     * @throws IOException write error
     * @throws UnsupportedDataTypeException If the object is not a byte[]
     * or cannot be written
     */
    public void writeTo( 
    		Object anObject,
    		String aMimeType, 
    		java.io.OutputStream anOutputStream ) 
    	throws java.io.IOException {
    
    	if (anObject instanceof byte[]) {

    		try {

    			// The stream is not flushed or closed; that is left to the caller.
    			anOutputStream.write((byte[])anObject);

    			return;

    		} catch (Exception e) {

    			// Any write failure is turned into UnsupportedDataTypeException, which hides the
    			// original cause.
    			throw new javax.activation.UnsupportedDataTypeException("No support within codebase");
    		}

    	} 

    	throw new javax.activation.UnsupportedDataTypeException();
    }   
    
    /**
     * Returns the content if the requested flavor is the supported
     * one, otherwise null.
     */
    public Object getTransferData( java.awt.datatransfer.DataFlavor aFlavor, 
                                   javax.activation.DataSource aSource)
        throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {        
        
        // Only the one ActivationDataFlavor made in the constructor matches; any other flavor
        // returns null and never throws UnsupportedFlavorException.
        if ( dataFlavor().equals(aFlavor))
            return getContent(aSource);
        else return (null);
    }
}
