/*
 * Checked exception with a message, thrown when parsing a response fails.
 */
package com.zalletia.saas.net;

public class ProtocolException extends Exception {

	private static final long serialVersionUID = -5104251675246411780L;

	public ProtocolException(String detailMessage) {
		super(detailMessage);
	}
}
