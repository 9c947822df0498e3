/*
 * Holds a single Belonglanddtolist object under the name list, not a java.util.List.
 */
package com.zalletia.saas.remote.dtos;

public class BelonglanddtoResponseDto {
    private Belonglanddtolist list;

	public Belonglanddtolist getList() {
		return list;
	}

	public void setList(Belonglanddtolist list) {
		this.list = list;
	}    
}
