package com.zalletia.saas.view;

/**
 * 广告信息: the picture shown in the carousel and where a click leads (an app code or a web
 * address).
 */
public class ADInfo {
	/**
	 * Both fields stay null until set.
	 */
	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
