/*
 * Request asking for version checks: an array of current client versions plus one client type
 * code.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class CheckClientVersionRequestDto implements Serializable {
    private CurrentVersion[] clients ;
    /**
     * An int that reads 0 when never set.
     */
    private int clienttype ;

	public CurrentVersion[] getClients() {
		return clients;
	}

	public void setClients(CurrentVersion[] clients) {
		this.clients = clients;
	}

	public int getClienttype() {
		return clienttype;
	}

	public void setClienttype(int clienttype) {
		this.clienttype = clienttype;
	}
    
    
}
