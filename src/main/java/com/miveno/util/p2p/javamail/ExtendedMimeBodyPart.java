package com.miveno.util.p2p.javamail;

/**
 * <p><b>ExtendedMimeBodyPart:</b></p>
 * 
 */
public class ExtendedMimeBodyPart
	extends javax.mail.internet.MimeBodyPart {

	/**
	 * Replaces the <code>DataHandler</code> of
	 * the parent class.
	 * @param dh
	 */
	public void setDataHandler(
			javax.activation.DataHandler dh ) {
	
		// This writes the inherited dh field directly, unlike the parent setter, so headers such
		// as Content-Type stay as they are.
		this.dh = dh;
	}

}
