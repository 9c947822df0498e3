/*
 * Pairs a list of Synchronizemessage entries with a requestagain int, which reads 0 when unset.
 */
package com.zalletia.saas.remote.dtos;

import java.util.List;

public class SynchronizemessageResponseDto {
	private int requestagain;
	/**
	 * The field is capitalized, but the accessors expose it as the bean property
	 * synchronizeMessages.
	 */
	private List<Synchronizemessage> SynchronizeMessages;
	
	public int getRequestagain() {
		return requestagain;
	}
	public void setRequestagain(int requestagain) {
		this.requestagain = requestagain;
	}
	public List<Synchronizemessage> getSynchronizeMessages() {
		return SynchronizeMessages;
	}
	public void setSynchronizeMessages(List<Synchronizemessage> synchronizeMessages) {
		SynchronizeMessages = synchronizeMessages;
	}
	
	
}
