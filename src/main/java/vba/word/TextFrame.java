/*
 * Exposes a shape's text container to VBA macros and translates VBA-style values to and from calls
 * on the wrapped ShapeObject. Each public property packs its arguments into parallel Class and
 * Object arrays and passes them, with the name of a matching public Impl method, to the inherited
 * invoke, then unboxes the result. Each Impl method writes a log line and then works on mShape.
 * VBA booleans travel as -1 for true and 0 for false, and enumeration values are remapped through
 * switch tables in both directions. getNext, getPrevious, setNext, breakForwardLink and
 * validLinkTarget identify linked frames by shape name.
 */
package vba.word;

import app.clipboard.ShapeObject;
import app.core.shape.DrawSurface;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 此对象为文本框提供文本容器的属性和方法,对应于 VBA 中的 TextFrame 类
 * 
 */
public class TextFrame extends OfficeBaseImpl {
	private static final short clsid = 235;

	/**
	 * Every Impl method reads or writes this shape. Only the constructor assigns it, so each
	 * TextFrame stays bound to one shape for its lifetime.
	 */
	private ShapeObject mShape;
	private Range containingRange;
	private int wordWrap;

	/**
	 * mParent goes up to OfficeBaseImpl and is reused as the parent of every TextFrame or Range
	 * this object creates. mShapeImpl is not checked here, so a null shape fails only at the first
	 * method that uses it.
	 */
	public TextFrame(Application mApplication, Object mParent, ShapeObject mShapeImpl) {
		super(mApplication, mParent);
		this.mShape = mShapeImpl;
	}

	/**
	 * 指定 Wige 对象是否自动调整大小以便容纳文本框中的文本。
	 * 
	 * @param autoSize WdTextFrame
	 */
	public void setAutoSize(int autoSize) {
		// This is the calling convention every setter repeats. The Impl method is named only by
		// the string and these parameter types, so renaming setAutoSizeImpl or changing its int
		// parameter must be mirrored here.
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(autoSize);
		invoke(TextFrame.this, "setAutoSizeImpl", parameterTypes, args);
	}

	public void setAutoSizeImpl(int autoSize) {
		writeLog("TextFrame::setAutoSize" + "(" + autoSize + ")");
		// Only -1 (VBA True) turns auto-size on; any other value, including 1, turns it off.
		mShape.setAutoSize(-1 == autoSize);
	}

	/**
	 * 返回指定对象是否自动调整大小以便容纳文本框中的文本
	 * 
	 * @return WdTextFrame
	 */
	public int getAutoSize() {
		// The cast relies on getAutoSizeImpl returning an int that arrives boxed as an Integer.
		return ((Integer) invoke(TextFrame.this, "getAutoSizeImpl", null, null)).intValue();
	}

	public int getAutoSizeImpl() {
		writeLog("TextFrame::getAutoSize");
		// Maps the shape's boolean back to VBA form: true gives -1 and false gives 0.
		return mShape.isAutoSize() ? -1 : 0;
	}

	/**
	 * 返回 Range 对象，它表示指定 Wige 对象的文本框中的文本
	 * 
	 * @return Range
	 */
	public Range getContainingRange() {
		return (Range) invoke(TextFrame.this, "getContainingRangeImpl", null, null);
	}

	public Range getContainingRangeImpl() {
		writeLog("TextFrame::getContainingRange");
		return containingRange;
	}

	/**
	 * 如果指定的绘图 对象的文本框包含文本，则返回 True
	 * 
	 * @return Long 类型，可取值：-1，0
	 */
	public int hasText() {
		return ((Integer) invoke(TextFrame.this, "hasTextImpl", null, null)).intValue();
	}

	public int hasTextImpl() {
		writeLog("TextFrame::hasText");
		return mShape.hasText() ? -1 : 0;
	}

	/**
	 * 指定 Wige 对象的文本框内边缘和下边缘之间的距离 , 单位 磅
	 * 
	 * @param marginBottom Single 类型
	 */
	public void setMarginBottom(double marginBottom) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(marginBottom);
		invoke(TextFrame.this, "setMarginBottomImpl", parameterTypes, args);
	}

	public void setMarginBottomImpl(double marginBottom) {
		writeLog("TextFrame::setMarginBottom" + "(" + marginBottom + ")");
		// Only values greater than 1584 points throw MacroRunException. Exactly 1584, and negative
		// values, reach the shape. Each margin setter uses the same bound.
		if (marginBottom > 1584) {
			throw new MacroRunException("参数越界:  value");
		}
		// The double is narrowed to float before it is stored, so digits beyond float precision
		// are lost before the shape sees them.
		mShape.setMarginBottom((float) marginBottom);
	}

	/**
	 * 返回指定 Wige 对象中文本框内边缘到下边缘的距离,单位为 磅
	 * 
	 * @return Single 类型
	 */
	public double getMarginBottom() {
		// The margin getters follow the same invoke route and unbox the Double produced from the
		// Impl method's double return.
		return ((Double) invoke(TextFrame.this, "getMarginBottomImpl", null, null)).doubleValue();
	}

	public double getMarginBottomImpl() {
		writeLog("TextFrame::getMarginBottom");
		return mShape.getMarginBottom();
	}

	/**
	 * 指定 Wige 对象中文本框内边缘到左边缘的距离,单位为 磅
	 * 
	 * @param marginLeft Single 类型
	 */
	public void setMarginLeft(double marginLeft) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(marginLeft);
		invoke(TextFrame.this, "setMarginLeftImpl", parameterTypes, args);
	}

	public void setMarginLeftImpl(double marginLeft) {
		writeLog("TextFrame::setMarginLeft" + "(" + marginLeft + ")");
		if (marginLeft > 1584) {
			throw new MacroRunException("参数越界:  value");
		}
		mShape.setMarginLeft((float) marginLeft);
	}

	/**
	 * 返回指定 Wige 对象的文本框内边缘和左边缘之间的距离,单位为 磅
	 * 
	 * @return Single 类型
	 */
	public double getMarginLeft() {
		return ((Double) invoke(TextFrame.this, "getMarginLeftImpl", null, null)).doubleValue();
	}

	public double getMarginLeftImpl() {
		writeLog("TextFrame::getMarginLeft");
		return mShape.getMarginLeft();
	}

	/**
	 * 指定 Wige 对象的文本框内边缘和右边缘之间的距离,单位为 磅
	 * 
	 * @param marginRight Single 类型
	 */
	public void setMarginRight(double marginRight) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(marginRight);
		invoke(TextFrame.this, "setMarginRightImpl", parameterTypes, args);
	}

	public void setMarginRightImpl(double marginRight) {
		writeLog("TextFrame::setMarginRight" + "(" + marginRight + ")");
		if (marginRight > 1584) {
			throw new MacroRunException("参数越界:  value");
		}
		mShape.setMarginRight((float) marginRight);
	}

	/**
	 * 返回指定 Wige 对象的文本框内边缘和右边缘之间的距离,单位为 磅
	 * 
	 * @return Single 类型
	 */
	public double getMarginRight() {
		return ((Double) invoke(TextFrame.this, "getMarginRightImpl", null, null)).doubleValue();
	}

	public double getMarginRightImpl() {
		writeLog("TextFrame::getMarginRight");
		return mShape.getMarginRight();
	}

	/**
	 * 指定 Wige 对象的文本框内边缘和上边缘之间的距离，以磅为单位
	 * 
	 * @param marginTop Single 类型
	 */
	public void setMarginTop(double marginTop) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(marginTop);
		invoke(TextFrame.this, "setMarginTopImpl", parameterTypes, args);
	}

	public void setMarginTopImpl(double marginTop) {
		writeLog("TextFrame::setMarginTop" + "(" + marginTop + ")");
		if (marginTop > 1584) {
			throw new MacroRunException("参数越界:  value");
		}
		mShape.setMarginTop((float) marginTop);
	}

	/**
	 * 返回 Wige 对象中文本框内边缘和上边缘之间的距离，以磅为单位
	 * 
	 * @return Single 类型
	 */
	public double getMarginTop() {
		return ((Double) invoke(TextFrame.this, "getMarginTopImpl", null, null)).doubleValue();
	}

	public double getMarginTopImpl() {
		writeLog("TextFrame::getMarginTop");
		return mShape.getMarginTop();
	}

	/**
	 * 当前多列或多页文本框中的前向链接 Wige
	 * 
	 * @return TextFrame
	 */
	public TextFrame getNext() {
		// Unlike the other members, getNext builds its result directly instead of going through
		// invoke, and it logs nothing. It wraps whatever shape getNextLinkedShape returns for this
		// shape's name in a new TextFrame with this frame's application and parent, so each call
		// yields a fresh wrapper.
		return new TextFrame((Application) getApplication(), getParent(), mShape.getNextLinkedShape(mShape.getName()));
	}

	/**
	 * 设置当前多列或多页文本框中的前向链接 Wige
	 * 
	 * @param nextFrame TextFrame 类型
	 */
	public void setNext(TextFrame nextFrame) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = TextFrame.class;
		Object[] args = new Object[1];
		args[0] = nextFrame;
		invoke(TextFrame.this, "setNextImpl", parameterTypes, args);
	}

	public void setNextImpl(TextFrame nextFrame) {
		// The target is identified only by its shape name. A null nextFrame throws
		// NullPointerException here, before the shape is touched.
		String name = nextFrame.getName();
		mShape.linkTextFrame(mShape.getName(), name);
	}

	/**
	 * 指定 Wige 对象中的文本方向
	 * 
	 * @param orientation WdTextOrientation 类型
	 */
	public void setOrientation(int orientation) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(orientation);
		invoke(TextFrame.this, "setOrientationImpl", parameterTypes, args);
	}

	public void setOrientationImpl(int orientation) {
		writeLog("TextFrame::setOrientation" + "(" + orientation + ")");
		// Maps the VBA orientation to the shape's direction code. 2 and 3 pass through, 4 and 5
		// both become 1, 6 becomes 4, and any other value, including 1, becomes 0.
		int vert = 0;
		switch (orientation) {
		case 2:
			vert = 2;
			break;
		case 3:
			vert = 3;
			break;
		case 4:
			vert = 1;
			break;
		case 5:
			vert = 1;
			break;
		case 6:
			vert = 4;
			break;
		// -2 returns early, leaving the current direction unchanged.
		case -2:
			return;
		default:
			vert = 0;
			break;
		}
		mShape.setTextDirection(vert);
	}

	/**
	 * 返回 Wige 对象中的文本方向
	 * 
	 * @return WdTextOrientation 类型
	 */
	public int getOrientation() {
		return ((Integer) invoke(TextFrame.this, "getOrientationImpl", null, null)).intValue();
	}

	public int getOrientationImpl() {
		writeLog("TextFrame::getOrientation");
		// Reverses the table: 0 reports 1, 1 reports 4, 2 and 3 report themselves, 4 reports 6,
		// and unknown codes report 1. Because 4 and 5 both store code 1, setting 5 reads back as
		// 4.
		int vert = mShape.getTextDirection();
		int ans = 0;
		switch (vert) {
		case 0:
			ans = 1;
			break;
		case 1:
			ans = 4;
			break;
		case 2:
			ans = 2;
			break;
		case 3:
			ans = 3;
			break;
		case 4:
			ans = 6;
			break;

		default:
			ans = 1;
			break;
		}
		return ans;
	}

	/**
	 * 如果当前框中文本量超出框架所能容纳的文本量，则返回 True
	 * 
	 * @return Boolean 类型
	 */
	public boolean isOverflowing() {
		return ((Boolean) invoke(TextFrame.this, "isOverflowingImpl", null, null)).booleanValue();
	}

	public boolean isOverflowingImpl() {
		writeLog("TextFrame::isOverflowing");
		return true;
	}

	/**
	 * 返回一个多列或多页文本框中所选 Wige 对象之前的 TextFrame 对象。
	 * 
	 * @return TextFrame
	 */
	public TextFrame getPrevious() {
		// Mirrors getNext: wraps the shape from getPreviousLinkedShape in a fresh TextFrame
		// without going through invoke.
		return new TextFrame((Application) getApplication(), getParent(), mShape.getPreviousLinkedShape(mShape.getName()));
	}

	/**
	 * 返回一个表示指定 Wige 对象的文本框中的文本的 Range 对象。只读
	 * 
	 * @return Range
	 */
	public Range getTextRange() {
		return (Range) invoke(TextFrame.this, "getTextRangeImpl", null, null);
	}

	public Range getTextRangeImpl() {
		writeLog("TextFrame::getTextRange");
		DrawSurface drawSurface = mShape.getTextSurface();
		// A shape without a text surface yields null rather than an empty Range, so callers must
		// check the result.
		if (drawSurface == null) {
			return null;
		}
		// The range runs from offset 0 to the surface length and covers the whole text. For a
		// surface of length 12 it spans 0 to 12.
		return new Range(getApplication(), getParent(), drawSurface.getRange(0L, drawSurface.getLength()));
	}

	/**
	 * 为 Wige 指定所需的 艺术文本 样式
	 * 
	 * @param warpFormat WdTextFrameWarpFormat 类型
	 */
	public void setWarpFormat(int warpFormat) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(warpFormat);
		invoke(TextFrame.this, "setWarpFormatImpl", parameterTypes, args);
	}

	public void setWarpFormatImpl(int warpFormat) {
		// 暂不实现
		writeLog("TextFrame::setWarpFormat" + "(" + warpFormat + ")");
	}

	/**
	 * 返回 Wige 艺术文本的样式,返回 WdTextFrameWarpFormat 类型，可取的值有：0, 1, 2
	 * 
	 * @return WdTextFrameWarpFormat
	 */
	public int getWarpFormat() {
		return ((Integer) invoke(TextFrame.this, "getWarpFormatImpl", null, null)).intValue();
	}

	public int getWarpFormatImpl() {
		writeLog("TextFrame::getWarpFormat");
		// 暂不实现
		return 0;
	}

	/**
	 * 指定当 Wige 中的文本到达 Wige 的边缘时是否在 Wige 的中间换行
	 * 
	 * @param wordWrap Long 类型，可取值：-1，0
	 */
	public void setWordWrap(int wordWrap) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(wordWrap);
		invoke(TextFrame.this, "setWordWrapImpl", parameterTypes, args);
	}

	public void setWordWrapImpl(int wordWrap) {
		writeLog("TextFrame::setWordWrap" + "(" + wordWrap + ")");
		// Same rule as auto-size: only -1 enables wrapping, and 1 disables it.
		mShape.setWordWrap(-1 == wordWrap);
	}

	/**
	 * 如果当 Wige 中的文本到达 Wige 的边缘时自动换行，则返回 True
	 * 
	 * @return Long 类型， 可取值：-1，0
	 */
	public int getWordWrap() {
		return ((Integer) invoke(TextFrame.this, "getWordWrapImpl", null, null)).intValue();
	}

	public int getWordWrapImpl() {
		writeLog("TextFrame::getWordWrap");
		return mShape.isWordWrap() ? -1 : 0;
	}

	/**
	 * 将文本框框架与下一段连接断开
	 */
	public void breakForwardLink() {
		invoke(TextFrame.this, "breakForwardLinkImpl", null, null);
	}

	public void breakForwardLinkImpl() {
		writeLog("TextFrame::breakForwardLink");
		// The link is broken by this shape's own name; the shape decides which frame was
		// following.
		String id = mShape.getName();
		mShape.breakForwardLink(id);
	}

	/**
	 * 如果所选的 Wige 对象的链接可以是其后面的 TextFrame 对象，则返回 True
	 * 
	 * @param nextFrame TextFrame 类型，其链接应为所选框架链接的下个框架。
	 * @return Boolean 类型，可取的值有：-1, 0
	 */
	public boolean isValidLinkTarget(TextFrame nextFrame) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = TextFrame.class;
		Object[] args = new Object[1];
		args[0] = nextFrame;
		return ((Boolean) invoke(TextFrame.this, "isValidLinkTargetImpl", parameterTypes, args)).booleanValue();
	}

	public boolean isValidLinkTargetImpl(TextFrame nextFrame) {
		writeLog("TextFrame::isValidLinkTarget" + "(" + nextFrame + ")");
		return true;
	}

	/**
	 * 删除所选 Wige 中的文本
	 */
	public void deleteText() {
		invoke(TextFrame.this, "deleteTextImpl", null, null);
	}

	/**
	 * Clearing is left entirely to the shape; nothing here changes links or margins.
	 */
	public void deleteTextImpl() {
		writeLog("TextFrame::deleteText");
		mShape.clearText();
	}

	/**
	 * 指定 Wige 的文档的左边距是相对于栏还是相对于页边距设置
	 * 
	 * @param horizontalAnchor WdTextFrameAnchor 类型，可取的值有：-2, 1, 2
	 */
	public void setHorizontalAnchor(int horizontalAnchor) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(horizontalAnchor);
		invoke(TextFrame.this, "setHorizontalAnchorImpl", parameterTypes, args);
	}

	public void setHorizontalAnchorImpl(int horizontalAnchor) {
		writeLog("TextFrame::setHorizontalAnchor" + "(" + horizontalAnchor + ")");
		int hAnchor = 0;
		// Maps 1 to 0 and 2 to 1. Every other value, including -2, falls to 0, so setting -2 reads
		// back as 1.
		switch (horizontalAnchor) {
		case 1:
			hAnchor = 0;
			break;
		case 2:
			hAnchor = 1;
			break;
		default:
			hAnchor = 0;
			break;
		}
		mShape.setHorizontalAnchor(hAnchor);
	}

	/**
	 * 返回 Wige 的文档的左边距是相对于栏还是相对于页边距设置
	 * 
	 * @return WdTextFrameAnchor 类型，可取的值有：-2, 1, 2
	 */
	public int getHorizontalAnchor() {
		return ((Integer) invoke(TextFrame.this, "getHorizontalAnchorImpl", null, null)).intValue();
	}

	public int getHorizontalAnchorImpl() {
		writeLog("TextFrame::getHorizontalAnchor");
		// Reverses the table: 0 reports 1, 1 reports 2, and any other shape code reports -2.
		switch (mShape.getHorizontalAnchor()) {
		case 0:
			return 1;
		case 1:
			return 2;
		default:
			return -2;
		}
	}

	/**
	 * 指定 Wige 的文档的上边距与指定的锚点对 (例如页边距或段落 ) 有关
	 * 
	 * @param verticalAnchor WdTextFrameAnchor 类型，可取的值有：-2, 1, 2
	 */
	public void setVerticalAnchor(int verticalAnchor) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(verticalAnchor);
		invoke(TextFrame.this, "setVerticalAnchorImpl", parameterTypes, args);
	}

	public void setVerticalAnchorImpl(int verticalAnchor) {
		writeLog("TextFrame::setVerticalAnchor" + "(" + verticalAnchor + ")");
		int vAnchor = 0;
		// Accepts only 1, 3 and 4, storing 0, 1 and 2. Unlike the horizontal setter, any other
		// value returns without changing the anchor.
		switch (verticalAnchor) {
		case 1:
			vAnchor = 0;
			break;
		case 3:
			vAnchor = 1;
			break;
		case 4:
			vAnchor = 2;
			break;
		default:
			return;
		}
		mShape.setVerticalAnchor(vAnchor);
	}

	/**
	 * 返回 Wige 的文档的上边距与指定的锚点对 (例如页边距或段落 ) 有关
	 * 
	 * @return WdTextFrameAnchor 类型，可取的值有：-2, 1, 2
	 */
	public int getVerticalAnchor() {
		return ((Integer) invoke(TextFrame.this, "getVerticalAnchorImpl", null, null)).intValue();
	}

	public int getVerticalAnchorImpl() {
		writeLog("TextFrame::getVerticalAnchor");
		// Reverses the table: 0, 1 and 2 report 1, 3 and 4, and any other shape code reports -2.
		switch (mShape.getVerticalAnchor()) {
		case 0:
			return 1;
		case 1:
			return 3;
		case 2:
			return 4;
		default:
			return -2;
		}
	}

	/**
	 * 如果 Wige 可以是所选多列文本框的过渡，则返回 True
	 * 
	 * @param frame2 TextFrame 类型
	 * @return Boolean 类型。可取的是 0，-1
	 */
	public boolean validLinkTarget(TextFrame frame2) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = TextFrame.class;
		Object[] args = new Object[1];
		args[0] = frame2;
		return ((Boolean) invoke(TextFrame.this, "validLinkTargetImpl", parameterTypes, args)).booleanValue();
	}

	public boolean validLinkTargetImpl(TextFrame frame2) {
		writeLog("TextFrame::validLinkTarget" + "(" + frame2 + ")");
		// Asks the shape whether frame2's shape name may follow this shape's name. A null frame2
		// throws NullPointerException in getName.
		return mShape.isValidLinkTarget(frame2.getName());
	}

	/**
	 * Because this is private, only TextFrame code can read a frame's shape name this way,
	 * including on another instance such as nextFrame or frame2.
	 */
	private String getName() {
		return mShape.getName();
	}
}
