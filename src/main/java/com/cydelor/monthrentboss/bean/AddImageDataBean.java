package com.cydelor.monthrentboss.bean;

/**
 * One tile of an image grid (local, not from JSON).
 * id: "-1" add tile, "-2" local file, otherwise the server image id.
 */
public class AddImageDataBean {
	private String id;
	
	/** 图片路径、网址或资源id */
	private String image;
	
	/** 1 添加按钮 2 本地图片 3 网络图片 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
