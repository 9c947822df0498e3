/*
 * Serializable holder for a list of UserAppInstallDto entries, stored by reference and null until
 * setUsers is called.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class UserAppInstallResponseDto implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	private List<UserAppInstallDto> users;
	
	public List<UserAppInstallDto> getUsers() {
		return users;
	}
	
	public void setUsers(List<UserAppInstallDto> users) {
		this.users = users;
	}

	
}
