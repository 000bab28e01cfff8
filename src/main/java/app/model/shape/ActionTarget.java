/*
 * Play-video action: getKind reports 4, and beside the triggering event kept by ColorNames it
 * stores the video path and, through the BinderImpl mode methods, the resource number.
 */
package app.model.shape;

/**
 * 播放视频的动作（种类 4）：视频文件的路径及其多媒体资源的标识
 * 
 */
public class ActionTarget extends ColorNames implements BinderImpl {

	/**
	 * 视频文件的路径
	 */
	private String label;

	/**
	 * 多媒体资源的标识
	 */
	private int mode;

	public ActionTarget(String event, String label, int mode) {
		super(event);
		this.label = label;
		this.mode = mode;
	}

	@Override
	public int getKind() {
		return 4;
	}

	/**
	 * 设置视频文件的路径
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 返回视频文件的路径
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public void destroy() {
		// The base clears the event first, then the path goes; the int mode keeps its number.
		super.destroy();
		this.label = null;
	}
}
