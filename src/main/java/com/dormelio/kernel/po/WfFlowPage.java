/*
 * Serializable record for one drawing page of a flow save. It holds the page's key fields, its
 * position and size, a state, an image type and the image bytes, with one getter and one setter
 * per field. WfFlowPageRt wraps one instance, and its refreshOwnerFields rewrites domainId, flowId
 * and saveSerial from the owning build, so those three follow the build rather than the values
 * first given here.
 */
package com.dormelio.kernel.po;

/**
 * 流程画板页（持久化对象），image 为页面的 JPEG 快照。
 */
public class WfFlowPage implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int saveSerial;
	/**
	 * Numbered per build: WfFlowBuildRt.getNextPageId returns the largest pageId among its pages
	 * plus one, so pages 1 and 3 give 4 next.
	 */
	private int pageId;
	private String pageName;
	private int pageState;
	private int pageX;
	private int pageY;
	private int pageWidth;
	private int pageHeight;
	private int imageType;
	/**
	 * This is the very array passed to the constructor or setter, and getImage returns that same
	 * array, so a change made through any of these references shows in the others.
	 */
	private byte[] image;

	/**
	 * Leaves every int at 0 and pageName and image null until the setters fill them.
	 */
	public WfFlowPage() {
	}

	public WfFlowPage(int domainId, int flowId, int saveSerial, int pageId, String pageName, int pageState, int pageX, int pageY, int pageWidth, int pageHeight, int imageType, byte[] image) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.pageId = pageId;
		this.pageName = pageName;
		this.pageState = pageState;
		this.pageX = pageX;
		this.pageY = pageY;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.imageType = imageType;
		this.image = image;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getPageState() {
		return pageState;
	}

	public void setPageState(int pageState) {
		this.pageState = pageState;
	}

	public int getPageX() {
		return pageX;
	}

	public void setPageX(int pageX) {
		this.pageX = pageX;
	}

	public int getPageY() {
		return pageY;
	}

	public void setPageY(int pageY) {
		this.pageY = pageY;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

}
