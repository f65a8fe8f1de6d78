package com.miveno.util.p2p.io;

/**
 * <p><b>InputStreamUtil:</b> Provides utility methods
 * for reading InputStreams.</p>
 * 
 */
public class InputStreamUtil {

    /**
     * Constructor - non instantiable.
     */
	protected InputStreamUtil() { }

	/**
	 * Reads the <code>InputStream</code> passed in to its end
	 * and returns the bytes read. The stream is not closed.
	 * @param is The source stream.
	 * @return the bytes read
	 */
	public static byte[] toByteArray(
			java.io.InputStream is )
		throws java.io.IOException {

		java.io.ByteArrayOutputStream baos 
			= new java.io.ByteArrayOutputStream();

		// Reads in 1024-byte chunks. A read may fill less than the buffer, so only bytesRead bytes
		// are copied each pass.
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		// Only -1 ends the loop. A read returning 0 bytes just loops again.
		while ((bytesRead = is.read(buffer)) != -1) {
			baos.write(buffer, 0, bytesRead);
		}

		return baos.toByteArray();
	}

}
