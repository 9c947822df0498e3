/*
 * Wraps the list of ClientVersionDto results from a client version check, returned by reference.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class CheckClientVersionResponseDto implements Serializable {
    private List<ClientVersionDto> versions;

	public List<ClientVersionDto> getVersions() {
		return versions;
	}

	public void setVersions(List<ClientVersionDto> versions) {
		this.versions = versions;
	}

}
