/*
 * Holds a Text and a Display string pair; both are null until set, and the object is serializable.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class OrderDetailParameterDto implements Serializable{
    
	private String Text;
    private String Display;
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getDisplay() {
		return Display;
	}
	public void setDisplay(String display) {
		Display = display;
	}
    
}
