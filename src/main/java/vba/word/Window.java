/*
 * Exposes one document window to macro code as a Word-style Window object, wrapping a DocSettings
 * window (mWindow) and the DocumentBody read from it when the wrapper is built. Most public
 * setters, and a few getters, call invoke with the name of a matching ...Impl method, which logs
 * the call and does the work. Properties are handled in three ways: some are delegated to mWindow,
 * some go to the application's shared options or main frame, and some are only held in fields of
 * this wrapper. Scrolling, hit testing in rangeFromPoint and revision-mark toggles work through
 * the document body's editor, view and LeaderResolver.
 */
package vba.word;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ActionInfo;

import app.doc.util.DocView;
import app.doc.util.EditorHelper;
import app.barcode.ShapeEditor;
import app.style2.Dispatch;
import app.clipboard.ShapeObject;
import app.shape.edit.ShapeUtils;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.editor.view.DocSettings;
import app.editor.view.DrawSurface;
import app.control.ViewModeController;
import tools.word.model.DocumentBody;
import tools.word.model.Host;
import app.editor.text.LeaderResolver;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.office.ribbon.RibbonView;

public class Window extends OfficeBaseImpl {

	private static final short clsid = 247;

	/**
	 * Built on the first getPanes call and reused after that.
	 */
	private Panes panes;
	/**
	 * The underlying window; every delegated property and every split, view and window-number
	 * query reads from it.
	 */
	private DocSettings mWindow;
	/**
	 * Cached in the constructor, so scrolling, split and hit-testing calls keep using this body
	 * even if mWindow later reports a different one; getDocument instead re-reads
	 * mWindow.getDocumentBody() on each call.
	 */
	private DocumentBody windowDoc;
	private boolean isDisplayHorizontalScrollBar;
	/**
	 * Flags like this one that a getter below returns directly live only in this Java object and
	 * are not passed to the editor. Because getNext, getPrevious and newWindow build fresh Window
	 * objects, a value set on one wrapper is not seen by another wrapper for the same window.
	 */
	private boolean isDisplayLeftScrollBar;
	private boolean isDisplayRightRuler;
	private boolean isDisplayRulers;
	private boolean isDisplayScreenTips;
	private boolean isDisplayVerticalRuler;
	private boolean isDisplayVerticalScrollBar;
	private boolean isDocumentMap;
	private int documentMapPercentWidth;
	private boolean isEnvelopeVisible;
	private boolean isHorizontalPercentScrolled;
	private int imeMode;
	private float styleAreaWidth;
	private boolean isThumbnails;
	private int verticalPercentScrolled;
	
	/**
	 * mWindow must not be null, because its document body is read here straight away.
	 */
	public Window(Object application, Object parent, DocSettings mWindow) {
		super(application, parent);
		
		this.mWindow = mWindow;
		windowDoc = this.mWindow.getDocumentBody();
	}

	/**
	 * Goes through invoke by method name, so renaming getMWindowImpl means updating this string
	 * too.
	 */
	public DocSettings getMWindow() {
		return (DocSettings)invoke(this, "getMWindowImpl", null, null);
	}

	public DocSettings getMWindowImpl() {
		return mWindow;
	}

	/**
	 * 是否处于激活状态。
	 */
	public boolean isActive() {
		writeLog("Window::isActive");
		return mWindow.isActive();
	}

	/**
	 * 返回表示该窗口中当前活动窗格。
	 */
	public Pane getActivePane() {
		writeLog("Window::getActivePane");
		DrawSurface p = mWindow.getActivePane();
		return p == null ? null : new Pane(getApplication(), this, p);
	}

	/**
	 * 指定窗口标题栏中显示的文本。
	 * @param caption 要显示的文本。
	 */
	public void setCaption(String caption) {
		invoke(this, "setCaptionImpl", new Class[]{String.class}, new Object[]{caption});
	}

	/**
	 * The name and parameter types passed to invoke in setCaption must match this signature. A
	 * null caption leaves the current title as it is.
	 */
	public void setCaptionImpl(String caption) {
		writeLog("Window::setCaption(" + caption + ")");
		if (caption != null)
			mWindow.setTitle(caption.toString());
	}

	/**
	 * 返回窗口标题栏中显示的文本。
	 */
	public String getCaption() {
		writeLog("Window::getCaption");
		// Reads the title through getMWindow, so through invoke. If the title contains the
		// document name, only the name is returned: a title "Report.doc [2]" with name
		// "Report.doc" gives "Report.doc"; otherwise the whole title comes back unchanged.
		String caption = getMWindow().getTitle();
		String name = getDocument().getName();
		if (caption.contains(name)) {
			return name;
		}
		return caption;
	}

	/**
	 * 设置水平滚动条可见性.
	 */
	public void setDisplayHorizontalScrollBar(boolean display) {
		invoke(this, "setDisplayHorizontalScrollBarImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayHorizontalScrollBarImpl(boolean display) {
		writeLog("Window::setDisplayHorizontalScrollBar(" + display + ")");
		// The setting goes to the options object of the application's main control, not to
		// mWindow; the trailing 1 is passed as it stands and is read back by the matching getter.
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		ms.getOptions().setHorizontalScrollBarVisible(ms, display, 1);
	}

	/**
	 * 获取水平滚动条可见性.
	 */
	public boolean isDisplayHorizontalScrollBar() {
		writeLog("Window::isDisplayHorizontalScrollBar");
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		return ms.getOptions().isHorizontalBarShown(ms, 1);
	}

	/**
	 * 确定页面左侧留空的滚动条是否会显示在“页面”视图或“打印预览”屏幕上。
	 */
	public void setDisplayLeftScrollBar(boolean display) {
		invoke(this, "setDisplayLeftScrollBarImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayLeftScrollBarImpl(boolean b) {
		writeLog("Window::setDisplayLeftScrollBar(" + b + ")");
		isDisplayLeftScrollBar = b;
	}

	public boolean isDisplayLeftScrollBar() {
		writeLog("Window::isDisplayLeftScrollBar");
		return isDisplayLeftScrollBar;
	}

	/**
	 * 确定右边缩进标记是否会显示在“页面”视图中。
	 */
	public void setDisplayRightRuler(boolean display) {
		invoke(this, "setDisplayRightRulerImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayRightRulerImpl(boolean b) {
		writeLog("Window::setDisplayRightRuler(" + b + ")");
		isDisplayRightRuler = b;
	}

	public boolean isDisplayRightRuler() {
		writeLog("Window::isDisplayRightRuler");
		return isDisplayRightRuler;
	}

	/**
	 * 设置标尺是否可见
	 */
	public void setDisplayRulers(boolean display) {
		invoke(this, "setDisplayRulersImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayRulersImpl(boolean display) {
		writeLog("Window::setDisplayRulers(" + display + ")");
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		ms.getOptions().setRulerVisible(ms, display, 1);
		// The view is refreshed after the option changes so the new ruler state shows without
		// waiting for another repaint.
		DocView d = windowDoc.getDocView();
		d.refreshView();
	}

	/**
	 * 获取标尺是否可见
	 */
	public boolean isDisplayRulers() {
		writeLog("Window::isDisplayRulers");
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		// Unlike the scroll-bar getters, this one calls isRulerVisible with no arguments.
		return ms.getOptions().isRulerVisible();
	}

	/**
	 * 确定将显示屏幕提示，如由“视图”选项卡上的 “屏幕提示”按钮控制。
	 */
	public void setDisplayScreenTips(boolean display) {
		invoke(this, "setDisplayScreenTipsImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayScreenTipsImpl(boolean b) {
		writeLog("Window::setDisplayScreenTips(" + b + ")");
		isDisplayScreenTips = b;
	}

	public boolean isDisplayScreenTips() {
		writeLog("Window::isDisplayScreenTips");
		return isDisplayScreenTips;
	}

	/**
	 * 设置竖直标尺是否可见
	 */
	public void setDisplayVerticalRuler(boolean display) {
		invoke(this, "setDisplayVerticalRulerImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayVerticalRulerImpl(boolean b) {
		writeLog("Window::setDisplayVerticalRuler(" + b + ")");
		isDisplayVerticalRuler = b;
	}

	public boolean isDisplayVerticalRuler() {
		writeLog("Window::isDisplayVerticalRuler");
		return isDisplayVerticalRuler;
	}

	/**
	 * 设置垂直滚动条可见性.
	 */
	public void setDisplayVerticalScrollBar(boolean display) {
		invoke(this, "setDisplayVerticalScrollBarImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDisplayVerticalScrollBarImpl(boolean display) {
		writeLog("Window::setDisplayVerticalScrollBar(" + display + ")");
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		ms.getOptions().setVerticalScrollBarVisible(ms, display, 1);
	}

	/**
	 * 获取垂直滚动条可见性.
	 */
	public boolean isDisplayVerticalScrollBar() {
		writeLog("Window::isDisplayVerticalScrollBar");
		AppContext2 ms = ((Application)getApplication()).getMainControl();
		return ms.getOptions().isVerticalBarShown(ms, 1);
	}

	/**
	 * 返回指定窗口中显示的 Document 对象。
	 */
	public Document getDocument() {
		writeLog("Window::getDocument");
		// Looks the Document up by mWindow's current body rather than the cached windowDoc.
		return ((Application)getApplication()).getDocuments().getDocument(mWindow.getDocumentBody());
	}

	/**
	 * 设置文档地图显示
	 */
	public void setDocumentMap(boolean display) {
		invoke(this, "setDocumentMapImpl", new Class[]{boolean.class}, new Object[]{display});
	}

	public void setDocumentMapImpl(boolean display) {
		writeLog("Window::setDocumentMap(" + display + ")");
		mWindow.setDocumentMapVisible(display);
	}

	/**
	 * 获取文档地图显示
	 */
	public boolean isDocumentMap() {
		writeLog("Window::isDocumentMap");
		return mWindow.isDocumentMapVisible();
	}

	/**
	 * 设置文档地图宽度百分比
	 */
	public void setDocumentMapPercentWidth(int x) {
		invoke(this, "setDocumentMapPercentWidthImpl", new Class[]{int.class}, new Object[]{x});
	}

	public void setDocumentMapPercentWidthImpl(int b) {
		writeLog("Window::setDocumentMapPercentWidth(" + b + ")");
		// Kept only in this wrapper; the document map's real width is not changed.
		documentMapPercentWidth = b;
	}

	/**
	 * 获取文档地图宽度百分比
	 */
	public int getDocumentMapPercentWidth() {
		return (Integer)invoke(this, "getDocumentMapPercentWidthImpl", null, null);
	}

	public int getDocumentMapPercentWidthImpl() {
		writeLog("Window::getDocumentMapPercentWidth");
		return documentMapPercentWidth;
	}

	/**
	 * 确定邮件信封是否显示在文档窗口中。如果该音信封未显示该值为false；否则，该值为 true。
	 */
	public void setEnvelopeVisible(boolean visible) {
		invoke(this, "setEnvelopeVisibleImpl", new Class[]{boolean.class}, new Object[]{visible});
	}

	public void setEnvelopeVisibleImpl(boolean b) {
		writeLog("Window::setEnvelopeVisible(" + b + ")");
		isEnvelopeVisible = b;
	}

	public boolean isEnvelopeVisible() {
		writeLog("Window::isEnvelopeVisible");
		return isEnvelopeVisible;
	}

	/**
	 * 设置窗口高度.
	 */
	public void setHeight(int height) {
		invoke(this, "setHeightImpl", new Class[]{int.class}, new Object[]{height});
	}

	public void setHeightImpl(int height) {
		writeLog("Window::setHeight(" + height + ")");
		if (height <= 0) {
			throw new MacroRunException("无效参数:" + height);
		}
		// Points are converted with changeUnit(3, 6) and the result is truncated by the int cast,
		// while getHeight converts back with changeUnit(6, 3) and rounds, so a value read back can
		// differ by one from the value set. The other frame dimension is kept as it is.
		int rh = (int)Utilities.changeUnit(3, 6, height);
		java.awt.Frame f = ((Application)getApplication()).getMainControl().getFrame();
		f.setSize(f.getWidth(), rh);
	}

	public int getHeight() {
		writeLog("Window::getHeight");
		int rh = (int)Math.round(Utilities.changeUnit(6, 3
				, ((Application)getApplication()).getMainControl().getFrame().getHeight()));
		return rh;
	}

	/**
	 * 设置Web水平滚动条可见性.
	 */
	public void setHorizontalPercentScrolled(int percent) {
		invoke(this, "setHorizontalPercentScrolledImpl", new Class[]{int.class}, new Object[]{percent});
	}

	public void setHorizontalPercentScrolledImpl(int b) {
		writeLog("Window::setHorizontalPercentScrolled(" + b + ")");
		// Only whether the value equals -1 is kept: -1 stores true, while 50 or 0 stores false, so
		// the percentage itself is lost.
		isHorizontalPercentScrolled = b == -1;
	}

	/**
	 * 获取Web水平滚动条可见性.
	 */
	public boolean isHorizontalPercentScrolled() {
		writeLog("Window::isHorizontalPercentScrolled");
		return isHorizontalPercentScrolled;
	}

	/**
	 * 返回中的 WdIMEMode 指定文档窗口中的输入法编辑器 (IME) 模式
	 */
	public void setIMEMode(int imeMode) {
		// Unlike most setters, this writes the field directly without going through invoke.
		writeLog("Window::setIMEMode(" + imeMode + ")");
		this.imeMode = imeMode;
	}

	/**
	 * 返回中的 WdIMEMode 指定文档窗口中的输入法编辑器 (IME) 模式
	 */
	public int getIMEMode() {
		writeLog("Window::getIMEMode");
		return imeMode;
	}

	/**
	 * 返回窗口的索引号，当前固定返回 0。只读。
	 */
	public int getIndex() {
		writeLog("Window::getIndex");
		return 0;
	}

	/**
	 * 设置窗口的位置相对于系统窗口区域的左上角。单位磅。
	 */
	public void setLeft(int l) {
		invoke(this, "setLeftImpl", new Class[]{int.class}, new Object[]{l});
	}

	public void setLeftImpl(int l) {
		writeLog("Window::setLeft(" + l + ")");
		java.awt.Frame f = ((Application)getApplication()).getMainControl().getFrame();
		// Same unit conversion as setHeightImpl; only the frame's X changes and its Y is kept.
		int x = (int)Utilities.changeUnit(3, 6, l);
		f.setLocation(x, f.getY());
	}

	/**
	 * 返回窗口的位置相对于系统窗口区域的左上角。单位磅。
	 */
	public int getLeft() {
		writeLog("Window::getLeft");
		int rl = (int)Math.round(Utilities.changeUnit(6, 3
				, ((Application)getApplication()).getMainControl().getFrame().getX()));
		return rl;
	}

	/**
	 * 返回索引更高一位的下一个窗口。
	 */
	public Window getNext() {
		// Each call builds a new wrapper whose parent is this window, so two calls give different
		// Window objects for the same underlying window.
		return new Window(getApplication(), this, mWindow.getNextWindow());
	}

	/**
	 * 返回中的 Panes 指定窗口中面板的集合。只读。
	 */
	public Panes getPanes() {
		writeLog("Window::getPanes");
		// The pane list is read only once; later calls return the same Panes object without
		// calling getPaneList again.
		if (panes == null)
			panes = new Panes(getApplication(), this, mWindow.getPaneList());
		return panes;
	}

	/**
	 * 返回索引下一个较低的窗口。
	 */
	public Window getPrevious() {
		return new Window(getApplication(), this, mWindow.getPreviousWindow());
	}

	/**
	 * 返回活动窗口或窗格中的当前所选内容。只读。
	 */
	public Selection getSelection() {
		writeLog("Window::getSelection");
		return getDocument().getSelection();
	}

	/**
	 * 如果文档窗口拆分为两部分，则为 true。可读写。
	 */
	public void setSplit(boolean split) {
		invoke(this, "setSplitImpl", new Class[]{boolean.class}, new Object[]{split});
	}

	public void setSplitImpl(boolean b) {
		writeLog("Window::setSplit(" + b + ")");
		// The split is applied to the DocView of the cached windowDoc.
		mWindow.setSplit(windowDoc.getDocView(), b);
	}

	/**
	 * 如果文档窗口拆分为两部分，则为 true。可读写。
	 */
	public boolean isSplit() {
		writeLog("Window::isSplit");
		return mWindow.isSplit(windowDoc.getDocView());
	}

	/**
	 * 设置窗口拆分区域的水平偏移量。值从 0 到 100 表示窗口水平百分比。
	 */
	public void setSplitVertical(int percent) {
		invoke(this, "setSplitVerticalImpl", new Class[]{int.class}, new Object[]{percent});
	}

	public void setSplitVerticalImpl(int b) {
		writeLog("Window::setSplitVertical(" + b + ")");
		// Both ends are allowed: 0 and 100 pass, while -1 or 101 throw before mWindow is touched.
		if (b < 0 || b > 100) {
			throw new MacroRunException("参数越界: " + b);
		}
		mWindow.setSplitPosition(windowDoc.getDocView(), b);
	}

	/**
	 * 返回窗口拆分区域的水平偏移量值从 0 到 100 表示窗口水平百分比。
	 */
	public int getSplitVertical() {
		writeLog("Window::getSplitVertical");
		return (int)mWindow.getSplitPosition(windowDoc.getDocView());
	}

	/**
	 * 返回或设置样式区域的宽度（以磅为单位）。
	 */
	public void setStyleAreaWidth(double width) {
		invoke(this, "setStyleAreaWidthImpl", new Class[]{double.class}, new Object[]{width});
	}

	public void setStyleAreaWidthImpl(double b) {
		writeLog("Window::setStyleAreaWidth(" + b + ")");
		// Narrowed to float for storage, so a value such as 12.3 may read back with float
		// precision.
		styleAreaWidth = (float)b;
	}

	public double getStyleAreaWidth() {
		writeLog("Window::getStyleAreaWidth");
		return styleAreaWidth;
	}

	/**
	 * 如果“视图”菜单设置为以缩略图布局文档，则为 true。
	 */
	public void setThumbnails(boolean thumbnails) {
		writeLog("Window::setThumbnails(" + thumbnails + ")");
		isThumbnails = thumbnails;
	}

	public boolean isThumbnails() {
		writeLog("Window::isThumbnails");
		return isThumbnails;
	}

	/**
	 * 设置Word窗口顶端到主窗口顶部的距离。以磅为单位。
	 */
	public void setTop(int top) {
		invoke(this, "setTopImpl", new Class[]{int.class}, new Object[]{top});
	}

	public void setTopImpl(int top) {
		writeLog("Window::setTop(" + top + ")");
		java.awt.Frame f = ((Application)getApplication()).getMainControl().getFrame();
		// Only Y is replaced; X is read back from the frame so the horizontal position stays the
		// same.
		int y = (int)Utilities.changeUnit(3, 6, top);
		f.setLocation(f.getX(), y);
	}

	//返回Word窗口顶端到主窗口顶部的距离。以磅为单位。
	public int getTop() {
		writeLog("Window::getTop");
		int rt = (int)Math.round(Utilities.changeUnit(6, 3
				, ((Application)getApplication()).getMainControl().getFrame().getY()));
		return rt;
	}

	/**
	 * 获取窗口类型
	 */
	public int getType() {
		writeLog("Window::getType");
		return 0;
	}

	/**
	 * 返回文档窗口中可用的文档区域的高度（以磅为单位），当前固定返回 0。只读。
	 */
	public int getUsableHeight() {
		writeLog("Window::getUsableHeight");
		return 0;
	}

	/**
	 * 返回文档窗口中可用的文档区域的宽度（以磅为单位），当前固定返回 0。只读。
	 */
	public int getUsableWidth() {
		writeLog("Window::getUsableWidth");
		return 0;
	}

	/**
	 * 设置Web竖直滚动条可见性.
	 */
	public void setVerticalPercentScrolled(int percent) {
		invoke(this, "setVerticalPercentScrolledImpl", new Class[]{int.class}, new Object[]{percent});
	}

	public void setVerticalPercentScrolledImpl(int b) {
		writeLog("Window::setVerticalPercentScrolled(" + b + ")");
		verticalPercentScrolled = b;
	}

	/**
	 * 获取Web竖直滚动条可见性.
	 */
	public int getVerticalPercentScrolled() {
		writeLog("Window::getVerticalPercentScrolled");
		return verticalPercentScrolled;
	}

	/**
	 * 获取中的 View 代表文档的当前视图的。只读。
	 */
	public View getView() {
		writeLog("Window::getView");
		// When mWindow has no view controller this returns null rather than an empty View.
		ViewModeController th = mWindow.getView();
		if (th != null) {
			return new View(getApplication(), this, th, windowDoc);
		}
		return null;
	}

	/**
	 * 设置一个值，该值用以确定窗口是否为可显示。如果该窗口有条目在任务栏上显示，并且在屏幕上可见，则该值为true；否则该值为 false
	 */
	public void setVisible(boolean visible) {
		invoke(this, "setVisibleImpl", new Class[]{boolean.class}, new Object[]{visible});
	}

	public void setVisibleImpl(boolean visible) {
		writeLog("Window::setVisible(" + visible + ")");
		mWindow.setVisible(visible);
	}

	/**
	 * 返回一个值，该值用以确定窗口是否为可显示。如果该窗口有条目在任务栏上显示，并且在屏幕上可见，则该值为true；否则该值为 false
	 */
	public boolean isVisible() {
		writeLog("Window::isVisible");
		return mWindow.isVisible();
	}

	/**
	 * 设置窗口的宽度。以磅为单位。
	 */
	public void setWidth(int width) {
		invoke(this, "setWidthImpl", new Class[]{int.class}, new Object[]{width});
	}

	public void setWidthImpl(int w) {
		writeLog("Window::setWidth(" + w + ")");
		// Unlike setHeightImpl there is no check here, so zero or negative widths are passed on to
		// the frame.
		int rw = (int)Utilities.changeUnit(3, 6, w);
		java.awt.Frame f = ((Application)getApplication()).getMainControl().getFrame();
		f.setSize(rw, f.getHeight());
	}

	/**
	 * 返回窗口的宽度。以磅为单位。
	 */
	public int getWidth() {
		writeLog("Window::getWidth");
		int rw = (int)Math.round(Utilities.changeUnit(6, 3
				, ((Application)getApplication()).getMainControl().getFrame().getWidth()));
		return rw;
	}

	/**
	 * 返回当前文档的窗口编号。例如，当同一文档的两个窗口显示在屏幕上时,
	 * ActiveWindow.WindowNumber 属性值为1 表示第一个窗口，ActiveWindow.WindowNumber 属性值为 2 表示第二个窗口。
	 */
	public int getWindowNumber() {
		writeLog("Window::getWindowNumber");
		return mWindow.getWindowNumber();
	}

	/**
	 * 指定窗口的状态，是否为最大化、最小化、正常。
	 */
	public void setState(int windowMode) {
		invoke(this, "setStateImpl", new Class[]{int.class}, new Object[]{windowMode});
	}

	public void setStateImpl(int mode) {
		writeLog("Window::setState(" + mode + ")");
		// Passes the mode to mWindow as it is, while setWindowState works on the main application
		// frame.
		mWindow.setState(mode);
	}

	/**
	 * 指定窗口的状态，是否为最大化、最小化、正常。
	 */
	public void setWindowState(int windowState) {
		invoke(this, "setWindowStateImpl", new Class[]{int.class}, new Object[]{windowState});
	}

	public void setWindowStateImpl(int windowState) {
		writeLog("Window::setWindowState(" + windowState + ")");
		java.awt.Frame mframe = ((Application)getApplication()).getMainControl().getFrame();
		try {
			// Only 0 (normal), 1 (maximized) and 2 (minimized) are mapped; any other value falls
			// through the switch and changes nothing.
			switch (windowState) {
			case 0:// 普通状态
				mframe.setExtendedState(JFrame.NORMAL);
				break;
			case 1:// 最大
				mframe.setExtendedState(JFrame.MAXIMIZED_BOTH);
				break;
			case 2:// 最小
				mframe.setExtendedState(JFrame.ICONIFIED);
				break;
			}
		} catch (Exception e) {
			// Failures are printed and not rethrown, so the macro keeps running even when the
			// state change fails.
			e.printStackTrace();
		}
	}

	/**
	 * 返回的窗口状态，如最大化、最小化或正常的说明。只读。
	 */
	public int getWindowState() {
		writeLog("Window::getWindowState");
		// Reads mWindow's internal frame rather than the main frame that setWindowStateImpl
		// changes. Maximized is checked before minimized, and with no internal frame the result is
		// 0.
		ActionInfo f = mWindow.getInternalFrame();
		if (f != null) {
			if (f.isMaximum()) {
				return 1;
			} else if (f.isIcon()) {
				return 2;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 激活该窗口，使其成为活动窗口。
	 */
	public void activate() {
		invoke(this, "activateImpl", null, null);
	}

	public void activateImpl() {
		writeLog("Window::activate");
		mWindow.activate();
	}

	/**
	 * 关闭该窗口。
	 * @param saveChanges 关闭前是否要保存任何更改。
	 * @param routeDocument 如果要将窗口中的文档 发送到下一收件人，则为 True；否则，为 False。
	 */
	public void close(Object saveChanges, Object routeDocument) {
		invoke(this, "closeImpl", new Class[]{Object.class, Object.class}, new Object[]{saveChanges, routeDocument});
	}

	public void closeImpl(Object saveChanges, Object routeDocument) {
		writeLog("Window::close(" + saveChanges + "," + routeDocument + ")");
		// The document is closed first, with the fixed value 1 as its second argument and the
		// caller's other two arguments unchanged, and only then is the window itself closed.
		Document doc = getDocument();
		if (doc != null) {
			doc.close(saveChanges, Integer.valueOf(1), routeDocument);
		}
		mWindow.close();
	}

	/**
	 * 返回形状或范围的坐标
	 */
	public Rectangle getPoint(Object obj) {
		writeLog("Window::getPoint(" + obj + ")");
		java.awt.Rectangle r = null;
		if (obj instanceof Shape) {
			Shape shape = (Shape)obj;
			// Shapes use getDisplayBounds(true, false); scrollIntoViewImpl asks for the same
			// bounds with false flags.
			r = shape.getShape().getDisplayBounds(true, false);
		} else if (obj instanceof Range) {
			Range range = (Range)obj;
			// Selecting the range is a side effect the caller will see: the document's selection
			// moves to this range before its screen bounds are read. Any object that is neither
			// Shape nor Range leaves r null, so null is returned.
			range.select();
			r = range.getMRange().getScreenBounds(true);
		}
		writeLog("Window::getPoint()::rect=" + r);
		if (r == null) {
			return null;
		} else {
			return new Rectangle((Application)getApplication(), this, r, obj);
		}
	}

	/**
	 * 从活动窗口向下、向上、向右和向左滚动文档。
	 * @param down 向下滚动文档的量。为正数。
	 * @param up 向上滚动文档的量。为正数。
	 * @param toRight 向右滚动文档的量。为正数。
	 * @param toLeft 向左滚动文档的量。为正数。
	 */
	public void largeScroll(Object down, Object up, Object toRight, Object toLeft) {
		invoke(this, "largeScrollImpl", new Class[]{Object.class, Object.class, Object.class, Object.class}
		, new Object[]{down, up, toRight, toLeft});
	}

	public void largeScrollImpl(Object down, Object up, Object toRight, Object toLeft) {
		writeLog("Window::largeScroll(" + down + "," + up + "," + toRight + "," + toLeft + ")");
		// Horizontal steps are the net of right minus left, made one step at a time: toRight 2 and
		// toLeft 5 give hv -3, so three calls with direction -1.
		int hv = Utilities.getDefaultArgByInt(toRight, 0) - Utilities.getDefaultArgByInt(toLeft, 0);
		for (int i = 0, hc = hv >= 0 ? hv : -hv; i < hc; i++) {
			windowDoc.getEditor().getLeaderResolver().largeScroll(true, hv > 0 ? 1 : -1);
		}
		// The default for down is 1 only when up, toRight and toLeft all resolve to 0, so a call
		// with no arguments scrolls one step down. With up 3 the default for down is 0 and dv is
		// -3, giving three upward steps; with toRight 2 the default is 0 and there is no vertical
		// scroll.
		int dv = Utilities.getDefaultArgByInt(down, Utilities.getDefaultArgByInt(up, 0) == 0 && Utilities.getDefaultArgByInt(toRight, 0) == 0 && Utilities.getDefaultArgByInt(toLeft, 0) == 0 ? 1 : 0) - Utilities.getDefaultArgByInt(up, 0);
		for (int i = 0, dc = dv >= 0 ? dv : -dv; i < dc; i++) {
			windowDoc.getEditor().getLeaderResolver().largeScroll(false, dv > 0 ? 1 : -1);
		}
	}

	/**
	 * 打开新窗口。新窗口显示指定窗口指定的文件，但可在不同的位置显示该文件。
	 */
	public Window newWindow() {
		return new Window(getApplication(), getParent(), mWindow.newWindow());
	}

	/**
	 * 在活动窗口中向下或向上滚动一页以前后切换屏幕。
	 * @param down 向下滚动一页以前后切换屏幕。为正数。
	 * @param up 向上滚动的页数，当前未使用。
	 */
	public void pageScroll(Object down, Object up) {
		invoke(this, "pageScrollImpl", new Class[]{Object.class, Object.class}, new Object[]{down, up});
	}

	public void pageScrollImpl(Object down, Object up) {
		writeLog("Window::pageScroll(" + down + "," + up + ")");
		int c1, c2;
		// A down that is not a Number counts as 1, so a call with no arguments scrolls one page.
		c1 = down instanceof Number ? ((Number)down).intValue() : 1;
		c2 = up instanceof Number ? ((Number)up).intValue() : 1;

		int cont = c1;
		if (cont < 0) {
			cont = -cont;
		}
		for (int i = 0; i < cont; i++) {
			// Repeats |down| times; a positive down passes 1 and a negative one passes 0, so down
			// -2 gives two calls with 0 and down 0 gives none.
			windowDoc.getEditor().getLeaderResolver().pageScroll(c1 > 0 ? 1 : 0);
		}

	}

	/**
	 * 打印窗口中的文档。
	 * @param Background 用以指定用后台打印模式打印文档
	 * @param Append 用以指定将文档附加到已存在的文件
	 * @param Range 描述打印范围.可以以下面的一个常量或一个字符串形式表示:wdPrintAllDocument,
	 * wdPrintCurrentPage,wdPrintFromTo,wdPrintRangeOfPages,wdPrintSelection
	 * @param OutputFileName 输出文件的名称
	 * @param From Range 属性设置 wdPrintFromTo 或 wdPrintRangeOfPages 时打印范围的起始点
	 * @param To Range 属性设置 wdPrintFromTo 或 wdPrintRangeOfPages 时打印范围的终止点
	 * @param Item 指定 Range 属性设置为 wdP rintRangeOfPages 时要打印项的类型
	 * @param Copies 打印份数
	 * @param Pages 打印范围(范围内的页等)
	 * @param PageType 要打印的页码的类型（奇数页或偶数页）
	 * @param PrintToFile 将文档打印到文件
	 * @param Collate 打印多份时对它们进行整理
	 * @param FileName 指定 Range设置为 wdPrintRangeOfPages 时，文档中所引用文件的名称
	 * @param ActivePrinterMacGX 在 Microsoft? Windows? 操作系统上，该字符串为打印机的名称。 在 Macintosh 系统上使用 GX，指定为指定打印机新建打印选项文件的路径
	 * @param ManualDuplexPrint 进行手动双面打印，以将奇数页面发送到纸张的一侧，将偶数页面发送到另一侧
	 */
	public void printOut(Object background, Object append, Object range,
			Object outputFileName, Object from, Object to, Object item,
			Object copies, String pages, Object pageType,
			Object printToFile, Object collate, Object fileName,
			Object activePrinterMacGX, Object manualDuplexPrint, Object prntFmtHiddenValue
			, Object prntFmtTrayValue, Object prntFmtEnvelopeValue) {
		invoke(this, "printOutImpl", new Class[] { Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class,Object.class,Object.class },
				new Object[] { background, append, range, outputFileName, from,
						to, item, copies, pages, pageType, printToFile,
						collate, fileName, activePrinterMacGX,
						manualDuplexPrint, prntFmtHiddenValue, prntFmtTrayValue,
						prntFmtEnvelopeValue });
	}

	public void printOutImpl(Object background, Object append, Object range,
			Object outputFileName, Object from, Object to, Object item,
			Object copies, String pages, Object pageType,
			Object printToFile, Object collate, Object fileName,
			Object activePrinterMacGX, Object manualDuplexPrint,Object prntFmtHiddenValue
			,Object prntFmtTrayValue,Object prntFmtEnvelopeValue) {
		writeLog("Window::printOut(" + background + "," + append + ","
				+ range + "," + outputFileName + "," + from + "," + to + "," + item + ","
				+ copies + "," + pages + "," + pageType + "," + printToFile + ","
				+ collate + "," + fileName + "," + activePrinterMacGX + ","
				+ manualDuplexPrint+ "," + prntFmtHiddenValue + "," + prntFmtTrayValue + "," + prntFmtEnvelopeValue + ")");
		// Every argument is forwarded unchanged to the Document shown in this window.
		getDocument().printOut(background, append, range, outputFileName,
				from, to, item, copies, pages, pageType, printToFile, collate,
				fileName, activePrinterMacGX, manualDuplexPrint,prntFmtHiddenValue,prntFmtTrayValue,prntFmtEnvelopeValue);
	}

	/**
	 * 返回与窗口内指定点对应的 Range 对象。只读。
	 * @param x, y 指定点的屏幕坐标
	 */
	public Object rangeFromPoint(int x, int y) {
		writeLog("Window::rangeFromPoint(" + x + "," + y + ")");
		DocView dv = windowDoc.getDocView();
		// x and y are screen coordinates; convertPointFromScreen below changes operPoint in place
		// into coordinates local to the DocView.
		Point operPoint = new Point(x, y);//鼠标选中的点坐标
		Point screenOrigin = dv.getLocationOnScreen();//文档左上角点在屏幕上的坐标
		SwingUtilities.convertPointFromScreen(operPoint, dv);
		DocumentModel dm = dv.getModel();
		float _rate = dv.getZoom();
		//判断是否表格模式
		boolean isCellModel = dm.getTableHelper().isCellModel((CellRef)dv.getModel());
		//由水平、竖直标尺决定的Anchor
		Anchor rulerAnchor = LayoutUtils.getAnchorAt(dv, (float)x - (float)screenOrigin.getX(), (float)y - (float)screenOrigin.getY());
		//文档区域的Anchor，此Anchor不随标尺的变化而变化。
		Anchor docAnchor = LayoutUtils.getAnchorAt(dv, (float)operPoint.getX(), (float)operPoint.getY());
		float dx = 0, dy = 0;
		float docPartOffset = 0;
		// The offsets move the local point into the space the shape bounds use. In cell mode they
		// are the anchor's own origin and part offset times zoom; otherwise all anchor offsets are
		// summed into a fresh Bounds and scaled, so at zoom 2 an accumulated X of 30 gives dx 60.
		if (isCellModel) {
			dx = docAnchor.getOrigin((byte)0) * _rate;
			dy = docAnchor.getOrigin((byte)1) * _rate;
			docPartOffset =  docAnchor.getPartOffset() * _rate;
		} else {
			Bounds b = LayoutUtils.accumulateAnchorOffset(docAnchor, new Bounds());
			dx = b.getX() * _rate;
			dy = b.getY() * _rate;
			// The Bounds is flushed once its X and Y have been read.
			b.flush();
		}

		IShapeMediator editor = dv.getShapeMediator();
		ArrayList<ISolidObject> hostObject = new ArrayList<ISolidObject>();
		Vector<ISolidObject> solids = new Vector<ISolidObject>();
		ISolidObject[] sos = null;
		// With no ruler anchor sos stays null, and getContainSolidObject then finds no shape, so
		// the result falls back to a text range.
		if (rulerAnchor != null) {
			java.util.List<Integer> ss = rulerAnchor.collectObjectIds(hostObject);
			for (int i = 0, size = ss.size(); i < size; i ++) {
				int id = ss.get(i);
				// Each collected id is looked up in the model's shape store; ids that give null
				// are skipped, so sos may be shorter than the id list.
				ISolidObject so = (ISolidObject)Dispatch.get(dm.getShapeStore(), 49, id);
				if (so != null) {
					solids.add(so);
				}
			}
			sos = solids.toArray(new ISolidObject[solids.size()]);
		}
		// The text position is worked out before the shape test, though it is used only when no
		// shape is hit.
		long index = EditorHelper.getTextService().viewToModel(
				dv, (float)operPoint.getX(), (float)operPoint.getY(), LayoutUtils.getHitMode(dv, 0));
		// The hit point is the local point minus dx and dy, with the cell part offset added back
		// to Y. A new Point is passed because getContainSolidObject recycles it.
		ISolidObject edo = getContainSolidObject(editor
				, new Point((int) (operPoint.getX() - dx)
						, (int) (operPoint.getY() - dy + docPartOffset))
						, sos, dv.getMainControl());
		// A hit shape wins over text and comes back as a Shape wrapping only that object, so
		// callers must test the returned Object's type.
		if (edo != null) {
			ShapeObject sobject = new ShapeObject(dv.mainControl,
					dv.getShapeMediator(), new ISolidObject[] { edo },
					2);
			return new Shape((Application)getApplication(), this, sobject);
		}
		// Start and end are both the hit index, so the Range is collapsed at the point and covers
		// no text.
		Host host = windowDoc.getEditor().createRange(index, index);
		Application app = (Application)getApplication();
		Document doc = app.getDocuments().getDocument(windowDoc);
		Range range = new Range(app, doc, host);
		writeLog("Window::rangeFromPoint()::range=" + range);
		return range;
	}

	/**
	 * Returns the first shape in objArray, scanned from the end, whose bounds widened by the hit
	 * tolerance contain location. location is recycled on every return path, so the caller must
	 * not use it afterwards.
	 */
	private ISolidObject getContainSolidObject(IShapeMediator editor, Point location, ISolidObject[] objArray, AppContext2 mCore) {
		ISolidObject editObject = null;
		double s = ((ShapeEditor)editor).getView().getViewScale();
		int offset = 0;
		// The tolerance is divided by the view scale, so a tolerance of 4 at scale 2 gives a
		// margin of 2 in shape units.
		double len = ShapeUtils.getHitTolerance(mCore) / s;
		// 未收集到任何对象时直接返回
		if (objArray == null) {
			ShapeUtils.recyclePoint(location);
			return null;
		}
		// Scanning runs from the last entry back, so when shapes overlap a later entry is picked
		// before an earlier one.
		for (int i = objArray.length - 1; i >= 0; i--) {
			ISolidObject so = objArray[i];
			// 不处理隐藏对象
			if (so.getHide() != 0) {
				continue;
			}
			if (objArray[i].getObjectType() == 10 && !objArray[i].isVisible()) {
				continue;
			}
			// 微软图表插件不选择
			if (objArray[i].getObjectType() == 35 && !mCore.getOptions().isEnabled(341)) {
				continue;
			}
			boolean isInside = true;
			Rectangle2D.Float bounds = so.getShowBounds(1);//放大或缩小到显示范围
			// A type-21 object with no parent counts as hit wherever the point is, without any
			// bounds test.
			if (so.getObjectType() == 21 && so.getParentObject() == null) {
				isInside = true;
			} else {
				// The margin is len on the left and top but 2·len on the right and bottom: with x
				// 100, width 50 and len 2, X hits from just above 98 to just below 154. offset
				// stays 0 here.
				if (location.getX() > (bounds.x - len)
						&& location.getX() < (bounds.x + bounds.width + len * 2) + offset
						&& location.getY() > (bounds.y - len)
						&& location.getY() < (bounds.y + bounds.height + len * 2) + offset) {
					isInside = true;
				} else {
					isInside = false;
				}
			}
			if (isInside) {
				ShapeUtils.recyclePoint(location);
				editObject = objArray[i];
				return editObject;
			}
		}
		ShapeUtils.recyclePoint(location);
		return null;
	}

	/**
	 * 滚动文档窗口直至指定对象可见。
	 * @param object 要在文档窗口中显示的形状或范围
	 * @param extend 在水平和竖直方向上都应设为 True
	 */
	public void scrollIntoView(Object object, Object extend) {
		invoke(this, "scrollIntoViewImpl", new Class[]{Object.class, Object.class}, new Object[]{object, extend});
	}

	public void scrollIntoViewImpl(Object object, Object extend) {
		writeLog("Window::scrollIntoView(" + object + "," + extend + ")");
		Document doc = getDocument();
		java.awt.Rectangle rect = null;
		if (object instanceof Shape) {
			Shape shape = (Shape)object;
			// Unlike getPoint, nothing is selected here, so scrolling an object into view leaves
			// the current selection alone.
			rect = shape.getShape().getDisplayBounds(false, false);
		} else if (object instanceof Range) {
			Range range = (Range)object;
			rect = range.getMRange().getScreenBounds(false);
		}
		// Anything other than a Shape or Range leaves rect null, and then nothing scrolls.
		if (rect != null)
			doc.getMDocument().getEditor()
					.scrollRectToVisible(rect);
	}

	/**
	 * 将焦点从窗口中的文档转到其他活动应用程序运行的窗口。
	 */
	public void setFocus() {
		invoke(this, "setFocusImpl", null, null);
	}

	public void setFocusImpl() {
		writeLog("Window::setFocus");
		// TODO 暂时不实现，仅做了记录
	}

	/**
	 * 从活动窗口向下、向上、向右和向左滚动文档。
	 * @param down 向下滚动文档的量。为正数。
	 * @param up 向上滚动文档的量。为正数。
	 * @param toRight 向右滚动文档的量。为正数。
	 * @param toLeft 向左滚动文档的量。为正数。
	 */
	public void smallScroll(Object down, Object up, Object toRight, Object toLeft) {
		invoke(this, "smallScrollImpl", new Class[]{Object.class, Object.class, Object.class, Object.class}
		, new Object[]{down, up, toRight, toLeft});
	}

	public void smallScrollImpl(Object down, Object up, Object toRight, Object toLeft) {
		writeLog("Window::smallScroll(" + down + "," + up + "," + toRight + "," + toLeft + ")");
		// Same stepping as largeScrollImpl but with small steps: toLeft 2 alone gives hv -2, so
		// two calls with direction -1, and the down default becomes 0, so there is no vertical
		// scroll.
		int hv = Utilities.getDefaultArgByInt(toRight, 0) - Utilities.getDefaultArgByInt(toLeft, 0);
		for (int i = 0, hc = hv >= 0 ? hv : -hv; i < hc; i++) {
			windowDoc.getEditor().getLeaderResolver()
					.smallScroll(true, hv > 0 ? 1 : -1);
		}

		int dv = Utilities.getDefaultArgByInt(down, Utilities.getDefaultArgByInt(up, 0) == 0 && Utilities.getDefaultArgByInt(toRight, 0) == 0 && Utilities.getDefaultArgByInt(toLeft, 0) == 0 ? 1 : 0)
				- Utilities.getDefaultArgByInt(up, 0);
		for (int i = 0, dc = dv >= 0 ? dv : -dv; i < dc; i++) {
			windowDoc.getEditor().getLeaderResolver()
					.smallScroll(false, dv > 0 ? 1 : -1);
		}
	}

	/**
	 * 切换各审阅者修订标记的显示状态。
	 */
	public void toggleShowAllReviewers() {
		invoke(this, "toggleShowAllReviewersImpl", null, null);
	}

	public void toggleShowAllReviewersImpl() {
		writeLog("Window::toggleShowAllReviewers");
		// Each of the five flags is inverted on its own rather than all being set to one value, so
		// mixed states stay mixed: insertions shown with deletions hidden become insertions hidden
		// with deletions shown.
		LeaderResolver lr = windowDoc.getEditor().getLeaderResolver();
		lr.setShowInsertions(!lr.isShowInsertions());
		lr.setShowDeletions(!lr.isShowDeletions());
		lr.setShowFormatting(!lr.isShowFormatting());
		lr.setShowComments(!lr.isShowComments());
		lr.setShowInkAnnotations(!lr.isShowInkAnnotations());
	}

	/**
	 * 显示或隐藏Ribbon区
	 */
	public void toggleRibbon() {
		invoke(this, "toggleRibbonImpl", null, null);
	}

	public void toggleRibbonImpl() {
		writeLog("Window::toggleRibbon");
		Application app = (Application)getApplication();
		// When the ribbon is not enabled on the main control the call does nothing; otherwise its
		// visibility is flipped.
		if (app.getMainControl().ribbonEnabled) {
			RibbonView ribbon = app.getRibbonView();
			ribbon.setVisible(!ribbon.isVisible());
		}
	}
}
