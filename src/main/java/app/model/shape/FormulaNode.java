/*
 * Open-URL action: getKind reports 2, and beside the event kept by ColorNames it holds the address
 * to open; destroy clears both, event first.
 */
package app.model.shape;

/**
 * 打开网址的动作（种类 2）
 * 
 */
public class FormulaNode extends ColorNames {

	/**
	 * 要打开的网址
	 */
	private String uri;

	public FormulaNode(String event, String uri) {
		super(event);
		this.uri = uri;
	}

	@Override
	public int getKind() {
		return 2;
	}

	/**
	 * 设置要打开的网址
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * 返回要打开的网址
	 */
	public String getUri() {
		return uri;
	}

	@Override
	public void destroy() {
		super.destroy();
		this.uri = null;
	}
}
