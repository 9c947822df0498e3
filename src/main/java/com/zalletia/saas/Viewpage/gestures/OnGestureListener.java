package com.zalletia.saas.Viewpage.gestures;

/**
 * 该接口表现出了多点触摸屏幕最基本的监听事件，
 * 比如平移onDrag(float, float)、缩放onScale(float, float, float)、
 * 滚动onFling(float, float, float, float)。
 */
public interface OnGestureListener {
	/**
	 * @param dx
	 *            拖动时产生的横向移动
	 * @param dy
	 *            拖动时产生的纵向移动
	 */
	public void onDrag(float dx, float dy);

	/**
	 * @param velocityX
	 *            X轴上的移动速度，像素/秒
	 * @param velocityY
	 *            Y轴上的移动速度，像素/秒
	 */
	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	/**
	 * @param scaleFactor
	 *            原来的基础上的缩放比例
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);
}
