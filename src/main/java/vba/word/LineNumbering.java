/*
 * Holds a section's line numbering options as a snapshot taken from a PageSetupModel at
 * construction; the getters return that snapshot and never read the model again. Each setter goes
 * through the inherited invoke to its Impl method. The Impl method stores the new value and then
 * passes the whole object to the owning PageSetup with setLineNumbering, so every change pushes
 * all five options together.
 */
package vba.word;

import tools.word.model.PageSetupModel;

import vba.office.OfficeBaseImpl;

/**
 * 表示 Microsoft Word 部分在文档中的行编号选项。
 * @see app.model.section.PageSetupModel
 */
public class LineNumbering extends OfficeBaseImpl{

	//class 116
	private final static short clsid = 0x74;
	/**
	 * 行编号是否启用.
	 */
	private int active;
	/**
	 * 决定行计数步幅.
	 */
	private int countBy;
	/**
	 * 行号和其他正文之间的距离.
	 */
	private float distanceFromText;
	/**
	 * 打印此文档的每页上的起始行号。
	 */
	private int startingNumber;
	/**
	 * 行编号重起方式
	 */
	private int restartMode;
	/**
	 * LineNumbering所在的PageSetup
	 */
	private PageSetup setup;
	
	/**
	 * 实例化LineNumbering。
	 * @param parent 父对象。
	 * @param setup LineNumbering所在的PageSetup对象。
	 */
	public LineNumbering(Application parent, PageSetup setup, PageSetupModel model){
		// The PageSetup is passed as the base object and is also kept in its own field for the
		// Impl setters.
		super(parent, setup);
		this.setup = setup;
		// Line numbering on is stored as -1 and off as 0.
		active = model.isLineNumbering()? -1 : 0;
		startingNumber = model.getLineNumberStart();
		// The distance is narrowed to float here and again in setDistanceFromTextImpl.
		distanceFromText = (float)model.getLineNumberDistance();
		countBy = model.getLineNumberCountBy();
		restartMode = model.getLineNumberRestart();
	}

	/**
	 * 返回或设置当前文档或节中是否显示行号。
	 * @return int 
	 */
	public int getActive() {
		writeLog("LineNumbering::getActive");
		return active;
	}


	/**
	 * 返回或设置当前文档或节中是否显示行号。
	 * @param xlActive int
	 */
	public void setActive(int xlActive) {
		// Passes Integer.TYPE so the name and type array match the primitive parameter of
		// setActiveImpl.
		invoke(this, "setActiveImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(xlActive)});
	}
	
	public void setActiveImpl(int xlActive){
		writeLog("LineNumbering::setActive(" + xlActive + ")");
		// The field is updated before setLineNumbering so the PageSetup receives the new value;
		// swapping the two lines would push the old one.
		this.active = xlActive;
		setup.setLineNumbering(this);
	}

	/**
	 * 返回或设置在文档或选定内容中包含行号的行间隔（例如，为每个第 5 个段落创建行号）。
	 * @return int 
	 */
	public int getCountBy() {
		writeLog("LineNumbering::getCountBy");
		return countBy;
	}


	/**
	 * 设置在文档或选定内容中包含行号的行间隔（例如，为每个第 5 个段落创建行号）。
	 * @param xlCountBy int
	 */
	public void setCountBy(int xlCountBy) {
		invoke(this, "setCountByImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(xlCountBy)});
	}
	
	public void setCountByImpl(int xlCountBy) {
		writeLog("LineNumbering::setCountBy(" + xlCountBy + ")");
		// Any int is stored as given, with no range check, before the push to the PageSetup.
		this.countBy = xlCountBy;
		setup.setLineNumbering(this);
	}

	/**
	 * 返回或设置在行号和其他正文之间提供的间距量。
	 * @return double 
	 */
	public double getDistanceFromText() {
		writeLog("LineNumbering::getDistanceFromText");
		return distanceFromText;
	}


	/**
	 * 返回或设置在行号和其他正文之间提供的间距量。
	 * @param xlDistanceFromText double
	 */
	public void setDistanceFromText(double xlDistanceFromText) {
		// Uses Double.TYPE to match the primitive double parameter of setDistanceFromTextImpl.
		invoke(this, "setDistanceFromTextImpl", new Class[]{Double.TYPE}, new Object[]{new Double(xlDistanceFromText)});
	}
	
	public void setDistanceFromTextImpl(double xlDistanceFromText) {
		writeLog("LineNumbering::setDistanceFromText(" + xlDistanceFromText + ")");
		this.distanceFromText = (float)xlDistanceFromText;
		setup.setLineNumbering(this);
	}

	/**
	 * 返回或设置行编号的重启模式。
	 * @return int 
	 */
	public int getRestartMode() {
		writeLog("LineNumbering::getRestartMode");
		return restartMode;
	}


	/**
	 * 返回或设置行编号的重启模式。
	 * @param xlRestartMode int
	 */
	public void setRestartMode(int xlRestartMode) {
		invoke(this, "setRestartModeImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(xlRestartMode)});
	}
	
	public void setRestartModeImpl(int xlRestartMode) {
		writeLog("LineNumbering::setRestartMode(" + xlRestartMode + ")");
		// Like the other Impl setters, stores the value unchecked and then pushes the whole
		// object.
		this.restartMode = xlRestartMode;
		setup.setLineNumbering(this);
	}

	/**
	 * 返回或设置打印此文档的每页上的起始行号。
	 * @return int 
	 */
	public int getStartingNumber() {
		writeLog("LineNumbering::getStartingNumber");
		return startingNumber;
	}


	/**
	 * 返回或设置打印此文档的每页上的起始行号。
	 * @param xlStartingNumber int
	 */
	public void setStartingNumber(int xlStartingNumber) {
		invoke(this, "setStartingNumberImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(xlStartingNumber)});
	}
	
	
	public void setStartingNumberImpl(int xlStartingNumber) {
		writeLog("LineNumbering::setStartingNumber(" + xlStartingNumber + ")");
		this.startingNumber = xlStartingNumber;
		setup.setLineNumbering(this);
	}
}
