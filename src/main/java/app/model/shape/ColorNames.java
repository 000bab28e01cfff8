package app.model.shape;

/**
 * 动作：触发它的事件与动作的种类（1 跳转到目标，2 打开网址，3 播放声音，4 播放视频）
 * 
 */
public abstract class ColorNames {

	/**
	 * 触发动作的事件
	 */
	private String event;

	public ColorNames(String event) {
		this.event = event;
	}

	/**
	 * 设置触发动作的事件
	 */
	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * 返回触发动作的事件
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * 返回动作的种类
	 */
	public abstract int getKind();

	/**
	 * 销毁动作
	 */
	public void destroy() {
		this.event = null;
	}
}
