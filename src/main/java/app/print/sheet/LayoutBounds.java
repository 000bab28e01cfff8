package app.print.sheet;

import app.geom.render.LayoutNode;

/**
 * 表格布局边界信息类
 * 用于存储Sheet布局的边界坐标信息
 * 包含左、上、右、下边界坐标以及左右裁剪节点
 */
class LayoutBounds{
    /** 左边界坐标 */
    protected float left;
    /** 上边界坐标 */
	protected float top;
	/** 右边界坐标 */
	protected float right;
	/** 下边界坐标 */
	protected float bottom;
	/** 左裁剪布局节点 */
	protected LayoutNode leftClip;
	/** 右裁剪布局节点 */
	protected LayoutNode rightClip;
	
	/**
	 * 重置边界信息
	 * 清空左右裁剪节点的引用
	 */
	public void reset(){
		// Only the clip node references are dropped; coordinates are left as they are.
		leftClip = null;
		rightClip = null;
	}
}
