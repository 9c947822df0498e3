/*
 * Wraps a list of PasswordErrorTimeDto entries; the list is stored by reference and reads null
 * until set.
 */
package com.zalletia.saas.remote.dtos;

import java.util.List;

public class PasswordErrorTimeResponseDto {
	private List<PasswordErrorTimeDto> passwordErrorTimeDto;

	public List<PasswordErrorTimeDto> getPasswordErrorTimeDto() {
		return passwordErrorTimeDto;
	}

	public void setPasswordErrorTimeDto(List<PasswordErrorTimeDto> passwordErrorTimeDto) {
		this.passwordErrorTimeDto = passwordErrorTimeDto;
	}
	
}
