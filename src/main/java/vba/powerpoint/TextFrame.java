/*
 * Exposes a shape's text-frame settings to scripts. Each property pair calls a matching Impl
 * method, which logs the call and then reads or writes the wrapped ShapeObject. Along the way it
 * converts between the shape's own codes and the script's enum and boolean codes. Some wrappers
 * call their Impl method directly. Others reach it through the inherited invoke by method name, so
 * those name strings must stay in step with the Impl method names.
 */
package vba.powerpoint;

import app.clipboard.ShapeObject;
import tools.drawing.model.DrawSurface;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Script-facing text frame; reads and writes pass through to the wrapped ShapeObject,
 * translating script enum codes to and from the values it uses.
 */
public class TextFrame
    extends OfficeBaseImpl {
  private final static short clsid = 4184;
  /**
   * The wrapped shape that every accessor dereferences. The constructor stores it without a check,
   * so a null shape fails at the first property access.
   */
  private ShapeObject mShape = null;

  public TextFrame(Object application, Object parent, ShapeObject cShape) {
    super(application, parent);
    mShape = cShape;
  }

  /**
   * 当前文本框的大小是根据其中的文本来调整的还是由--决定？
   * @return 返回当前文本框的调整方式，可取以下值：msoAutoSizeNone(0)由--决定，msoAutoSizeTextToFitShape(1)由文本框中的文本决定。
   */
  public int getAutoSize() {
    // Auto-size uses 1/0 rather than the -1/0 boolean convention that HasText and WordWrap use.
    return Integer.valueOf(getAutoSizeImpl());
  }

  public int getAutoSizeImpl() {
	  writeLog("TextFrame::getAutoSize");
    return mShape.isAutoFit() ? 1 : 0;
  }

  /**
   * 设置当前文本框的调整方式是根据其中的文本来调整的还是由--决定？
   * @param i 文本框的调整方式，可取以下值：msoAutoSizeNone(0)由--决定，msoAutoSizeTextToFitShape(1)由文本框中的文本决定。
   */
  public void setAutoSize(int i) {
    setAutoSizeImpl(i);
  }

  public void setAutoSizeImpl(int i) {
	  writeLog("TextFrame::setAutoSize(" + i + ")");
    // Only exactly 1 turns auto-fit on; every other value, including -1, turns it off.
    mShape.setAutoFit( (1 == i));
  }

  /**
   * 判断当前文本框中是否有文本。
   * @return 如果当前文本框中有文本则返回 True，否则返回 False。
   */
  public int getHasText() {
    return Integer.valueOf(getHasTextImpl());
  }

  public int getHasTextImpl() {
	  writeLog("TextFrame::getHasText");
    // Returns -1 for true, the script convention for True, rather than 1.
    return mShape.hasText() ? -1 : 0;
  }

  /**
   * 当前文本框中的文本沿水平方向的对齐方式
   * @return 获取水平对齐方式可取以下值：msoAnchorLeft(1)靠左对齐，msoAnchorMiddle(2)居中，msoAnchorNone(-2)不设置对齐方式。
   */
  public int getHorizontalAnchor() {
    // The method name string must match getHorizontalAnchorImpl exactly; the cast unboxes the
    // Object that invoke returns.
    return (Integer)invoke(this, "getHorizontalAnchorImpl", null, null);
  }

  public int getHorizontalAnchorImpl() {
	  writeLog("TextFrame::getHorizontalAnchor");
    // Shape code 0 maps to left (1) and 1 maps to middle (2); any other shape code is reported as
    // -2.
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
   * 设置当前文本框中的文本沿水平方向的对齐方式
   * @param i 水平对齐方式可取以下值：msoAnchorLeft(1)靠左对齐，msoAnchorMiddle(2)居中，其他值按居中处理。
   */
  public void setHorizontalAnchor(int i) {
    invoke(this, "setHorizontalAnchorImpl", new Class[] {
           int.class}, new Object[] {
           i});
  }

  public void setHorizontalAnchorImpl(int i) {
	  writeLog("TextFrame::setHorizontalAnchor(" + i + ")");
    // Only 1 selects shape code 0. Every other input, including -2 and out-of-range values, ends
    // up as shape code 1.
    switch (i) {
      case 1:
        mShape.setHorizontalAnchor(0);
        break;
      case 2:
        mShape.setHorizontalAnchor(1);
        break;
      default:
        mShape.setHorizontalAnchor(1);
        break;
    }
  }

  /**
   * 获取当前文本框下封口到边框底的距离
   * @return 当前文本框下封口到边框底的距离
   */
  public float getMarginBottom() {
    return Float.valueOf(getMarginBottomImpl());
  }

  public float getMarginBottomImpl() {
	  writeLog("TextFrame::getMarginBottom");
    return mShape.getMarginBottom();
  }

  /**
   * 设置当前文本框下封口到边框底的距离
   * @param f 当前文本框下封口到边框底的距离
   */
  public void setMarginBottom(float f) {
    setMarginBottomImpl(f);
  }

  public void setMarginBottomImpl(float f) {
	  writeLog("TextFrame::setMarginBottom(" + f + ")");
    // Only values strictly greater than 1584 are rejected, so 1584 itself is stored. Negative
    // values are not checked here, and NaN passes because the comparison is false. The same limit
    // guards all four margin setters.
    if(1584 < f) {
		throw new MacroRunException("参数越界: " + " value");
    }
	mShape.setMarginBottom(f);
  }

  /**
   * 当前文本框中的文本左侧到边框的距离
   * @return 当前文本框中的文本左侧到边框的距离
   */
  public float getMarginLeft() {
    return Float.valueOf(getMarginLeftImpl());
  }

  public float getMarginLeftImpl() {
	  writeLog("TextFrame::getMarginLeft");
    return mShape.getMarginLeft();
  }

  /**
   * 设置当前文本框中的文本左侧到边框的距离
   * @param f 当前文本框中的文本左侧到边框的距离
   */
  public void setMarginLeft(float f) {
    setMarginLeftImpl(f);
  }

  public void setMarginLeftImpl(float f) {
	  writeLog("TextFrame::setMarginLeft(" + f + ")");
    // Same upper bound as the bottom margin. The shape is left untouched when the exception is
    // thrown.
    if(1584 < f) {
		throw new MacroRunException("参数越界: " + " value");
    }
	mShape.setMarginLeft(f);
  }

  /**
   * 获取当前文本框中的文本右侧到边框的距离
   * @return 当前文本框中的文本右侧到边框的距离
   */
  public float getMarginRight() {
    return Float.valueOf(getMarginRightImpl());
  }

  public float getMarginRightImpl() {
	  writeLog("TextFrame::getMarginRight");
    return mShape.getMarginRight();
  }

  /**
   * 设置当前文本框中的文本右侧到边框的距离
   * @param f 当前文本框中的文本右侧到边框的距离
   */
  public void setMarginRight(float f) {
    setMarginRightImpl(f);
  }

  public void setMarginRightImpl(float f) {
	  writeLog("TextFrame::setMarginRight(" + f + ")");
    // Same upper bound as the other margins.
    if(1584 < f) {
		throw new MacroRunException("参数越界: " + " value");
    }
	mShape.setMarginRight(f);
  }

  /**
   * 获取当前文本框上封口到边框顶的距离
   * @return 当前文本框上封口到边框顶的距离
   */
  public float getMarginTop() {
    return Float.valueOf(getMarginTopImpl());
  }

  public float getMarginTopImpl() {
	  writeLog("TextFrame::getMarginTop");
    return mShape.getMarginTop();
  }

  /**
   * 设置当前文本框中的文本上侧到边框的距离
   * @param f 当前文本框上封口到边框顶的距离
   */
  public void setMarginTop(float f) {
    setMarginTopImpl(f);
  }

  public void setMarginTopImpl(float f) {
	  writeLog("TextFrame::setMarginTop(" + f + ")");
    // Same upper bound as the other margins.
    if(1584 < f) {
		throw new MacroRunException("参数越界: " + " value");
    }
	mShape.setMarginTop(f);
  }

  /**
   * 获取当前文本框中文本的旋转角度
   * @return 当前文本框中文本的旋转角度，可取以下值：msoTextOrientationDownward(4)文本从左向右垂直下行，msoTextOrientationHorizontal(1)水平方向，
   *     msoTextOrientationMixed(-2)混合方向，msoTextOrientationUpward(3)文本从左向右垂直上行，msoTextOrientationVerticalFarEast(2)垂直方向。
   */
  public int getOrientation() {
    return (Integer)invoke(this, "getOrientationImpl", null, null);
  }

  public int getOrientationImpl() {
	writeLog("TextFrame::getOrientation");
    // Defaults to horizontal (1), so a shape direction not listed below, such as 1 or 5, is
    // reported as 1.
    int i = 1;
    int j = mShape.getTextDirection();
    switch (j) {
      case 0:
    	i = 1;
        break;
      case 2:
    	i = 2;
        break;
      case 3:
    	i = 3;
        break;
      case 4:
    	i = 4;
        break;
      case 6:
    	i = 6;
        break;
    }
    return i;
  }

  /**
   * 设置当前文本框中文本的旋转角度
   * @param i 当前文本框中文本的旋转角度，可取以下值：msoTextOrientationDownward(4)文本从左向右垂直下行，msoTextOrientationHorizontal(1)水平方向，
   *     msoTextOrientationMixed(-2)混合方向，msoTextOrientationUpward(3)文本从左向右垂直上行，msoTextOrientationVerticalFarEast(2)垂直方向。
   */
  public void setOrientation(int i) {
    invoke(this, "setOrientationImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setOrientationImpl(int i) {
	  writeLog("TextFrame::setOrientation(" + i + ")");
    // Starts at 0, so script values with no case here, including 1 (horizontal), set shape
    // direction 0.
    int j = 0;
    // 混合方向(-2)时保持原有方向不变
    switch (i) {
      case -2:
        return;
      case 2:
        j = 2;
        break;
      case 3:
        j = 3;
        break;
      // Script 4 sets shape direction 1 and script 6 sets shape direction 4. Reading back goes
      // through getOrientationImpl's separate table, so the value read may differ from the value
      // written.
      case 4:
        j = 1;
        break;
      case 6:
        j = 4;
        break;
    }
    // Reached for every input except -2, which returns before touching the shape.
    mShape.setTextDirection(j);
  }

  /**
   * 返回当前文本框的标尺对象
   * @return 当前文本框的标尺对象
   */
  public Ruler getRuler() {
    return (Ruler)invoke(this, "getRulerImpl", null, null);
  }

  public Ruler getRulerImpl() {
	  writeLog("TextFrame::getRuler");
    // Always returns null.
    return null;
  }

  /**
   * 获取当前文本框中的文本对象
   * @return 当前文本框中的文本对象
   */
  public TextRange getTextRange() {
    return getTextRangeImpl();
  }

  public TextRange getTextRangeImpl() {
	  writeLog("TextFrame::getTextRange");
    // A shape without a text document yields a null TextRange instead of an exception.
    DrawSurface aText = mShape.getTextDocument();
    // The range spans offset 0 to the full length, so it covers all current text. The new
    // TextRange gets this frame's application and parent rather than the frame itself.
    return aText == null ? null : new TextRange(getApplication(), getParent(),
    		aText.getRange(0L, aText.getLength()));
  }

  /**
   * 获取当前文本框中文本的垂直对齐方式
   * @return 当前文本框中文本的垂直对齐方式，可取以下值：msoAnchorTop(1)顶部对齐，msoAnchorMiddle(3)垂直居中，msoAnchorBottom(4)底部对齐，msoAnchorNone(-2)无对齐方式。
   */
  public int getVerticalAnchor() {
    return (Integer)invoke(this, "getVerticalAnchorImpl", null, null);
  }

  public int getVerticalAnchorImpl() {
	  writeLog("TextFrame::getVerticalAnchor");
    // Shape codes 0, 1 and 2 map to top (1), middle (3) and bottom (4); anything else is reported
    // as -2.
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
   * 设置当前文本框中文本的垂直对齐方式
   * @param i 当前文本框中文本的垂直对齐方式，可取以下值：msoAnchorTop(1)顶部对齐，msoAnchorMiddle(3)垂直居中，msoAnchorBottom(4)底部对齐，msoAnchorNone(-2)无对齐方式。
   */
  public void setVerticalAnchor(int i) {
    invoke(this, "setVerticalAnchorImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setVerticalAnchorImpl(int i) {
	  writeLog("TextFrame::setVerticalAnchor(" + i + ")");
    // Inputs other than 1, 3 and 4, such as -2, match no case and leave the anchor unchanged.
    switch (i) {
      case 1:
        mShape.setVerticalAnchor(0);
        break;
      case 3:
        mShape.setVerticalAnchor(1);
        break;
      case 4:
        mShape.setVerticalAnchor(2);
        break;
    }
  }

  /**
   * 当前文本框中的文本是否自动换行
   * @return 当前文本框中的文本是否自动换行，自动换行则返回 True，否则返回 False。
   */
  public int getWordWrap() {
    return Integer.valueOf(getWordWrapImpl());
  }

  public int getWordWrapImpl() {
	  writeLog("TextFrame::getWordWrap");
    // Uses the -1/0 boolean convention, like getHasTextImpl.
    return mShape.isWordWrap() ? -1 : 0;
  }

  /**
   * 设置当前文本框中的文本是否自动换行
   * @param i 当前文本框中的文本是否自动换行，自动换行则为 True，否则为 False。
   */
  public void setWordWrap(int i) {
    setWordWrapImpl(i);
  }

  public void setWordWrapImpl(int i) {
	  writeLog("TextFrame::setWordWrap(" + i + ")");
    // Only -1 enables wrapping; passing 1 disables it, unlike setAutoSizeImpl, which needs 1.
    mShape.setWordWrap( (i == -1));
  }

  /**
   * 清空当前文本框中的文本
   */
  public void deleteText() {
    // Reaches deleteTextImpl by name through invoke with no argument types or values.
    invoke(this, "deleteTextImpl", null, null);
  }

  public void deleteTextImpl() {
	  writeLog("TextFrame::deleteText");
    // Empties the text through the shape and keeps its margins, anchors and wrap settings.
    mShape.clearText();
  }
}
