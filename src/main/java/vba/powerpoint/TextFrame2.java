/*
 * Offers a script interface like a text frame, with extra WordArt, warp, path and rotation
 * properties, but holds no shape: the constructor takes only application and parent. Each public
 * method forwards to its Impl counterpart, mostly through the inherited invoke by method name.
 * Each Impl method writes a log line naming the call and its argument. Getters then return fixed
 * values (0, 0.0F or null) and setters store nothing, so a value written is not seen by a later
 * read.
 */
package vba.powerpoint;

import vba.office.OfficeBaseImpl;
import vba.office.Ruler2;
import vba.office.TextColumn2;
import vba.office.TextRange2;

public class TextFrame2
    extends OfficeBaseImpl {
  /**
   * Class identifier constant shared by all instances; it is a different number from the one
   * TextFrame holds.
   */
  private final static short clsid = 4185;

  /**
   * Only application and parent are kept, through the base class; there is no field for a shape or
   * text, so no method here depends on document state.
   */
  public TextFrame2(Object application, Object parent) {
    super(application, parent);
  }

  /**
   * 获取当前文本框的大小是根据其中的文本来调整的还是由--决定？ <P>MsoTriState值之一。
   * @return int
   */
  public int getAutoSize() {
    // Calls the Impl directly instead of through invoke; Integer.valueOf boxes and the int return
    // unboxes, so the result is the Impl's 0.
    return Integer.valueOf(getAutoSizeImpl());
  }

  public int getAutoSizeImpl() {
	writeLog("TextFrame2::getAutoSize");
	// Returns 0 whatever setAutoSize was last given, since the setter keeps nothing.
	return 0;
  }

  /**
   * 设置当前文本框的大小是根据其中的文本来调整的还是由--决定？ <P>MsoTriState值之一。
   * @param i int
   */
  public void setAutoSize(int i) {
	setAutoSizeImpl(i);
  }

  public void setAutoSizeImpl(int i) {
	// The requested value is recorded only in the log entry; i is not range-checked, so any int is
	// accepted.
	writeLog("TextFrame2::setAutoSize(" + i + ")");
  }

  /**
   * 获取当前文本框中文本的列对象（或列表），多个列一个一个地排列， 可以垂直排列，也可以水平排列。
   * @return TextColumn2
   */
  public TextColumn2 getColumn() {
    // The Impl name is passed as a string, so renaming getColumnImpl means updating it here; a
    // null result casts to TextColumn2 without error.
    return (TextColumn2)invoke(this, "getColumnImpl", null, null);
  }

  public TextColumn2 getColumnImpl() {
	writeLog("TextFrame2::getColumn");
	return null;
  }

  /**
   * 指定当前文本框中是否有文本。如果当前文本框中有文本，MsoTriState msoTrue；否则，MsoTriState msoFalse。
   * <P>MsoTriState值之一。
   * @return int
   */
  public int getHasText() {
    // Unlike getAutoSize, this goes through invoke; the Integer cast and unboxing need invoke to
    // return the boxed int from getHasTextImpl.
    return (Integer)invoke(this, "getHasTextImpl", null, null);
  }

  public int getHasTextImpl() {
	writeLog("TextFrame2::getHasText");
	// 0 is returned for every frame, whatever text it shows, because no text source is held.
	return 0;
  }

  /**
   * 当前文本框中的文本沿水平方向的对齐方式。 <P>MsoHorizontalAnchor值之一。
   * @return int
   */
  public int getHorizontalAnchor() {
    return (Integer)invoke(this, "getHorizontalAnchorImpl", null, null);
  }

  public int getHorizontalAnchorImpl() {
	writeLog("TextFrame2::getHorizontalAnchor");
	return 0;
  }

  /**
   * 设置当前文本框中的文本沿水平方向的对齐方式。 <P>MsoHorizontalAnchor值之一。
   * @param i int
   */
  public void setHorizontalAnchor(int i) {
    // int.class and the boxed argument let the lookup match the primitive int parameter of
    // setHorizontalAnchorImpl.
    invoke(this, "setHorizontalAnchorImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setHorizontalAnchorImpl(int i)  {
	writeLog("TextFrame2::setHorizontalAnchor(" + i + ")");
  }

  /**
   * 获取当前文本框的下边距，也就是说从文本框中文本的下封口到边框底之间的距离。
   * @return float
   */
  public float getMarginBottom() {
    // The Float cast and unboxing to float need the boxed value that getMarginBottomImpl returns.
    return (Float)invoke(this, "getMarginBottomImpl", null, null);
  }

  public float getMarginBottomImpl() {
	  writeLog("TextFrame2::getMarginBottom");
	  return 0.0F;
  }

  /**
   * 设置当前文本框的下边距，也就是说从文本框中文本的下封口到边框底之间的距离。
   * @param f float
   */
  public void setMarginBottom(float f) {
    // float.class is passed, not Float.class, so the lookup finds setMarginBottomImpl(float); the
    // argument array autoboxes f.
    invoke(this, "setMarginBottomImpl", new Class[] { float.class }, new Object[] { f });
  }

  public void setMarginBottomImpl(float f) {
	  // No bounds are applied here, unlike the 1584 limit in TextFrame's margin setters; the value
	  // is only logged.
	  writeLog("TextFrame2::setMarginBottom(" + f + ")");
  }

  /**
   * 获取当前文本框的左边距，也就是说从文本框中文本的左测面到边框左侧之间的距离。
   * @return float
   */
  public float getMarginLeft() {
    return (Float)invoke(this, "getMarginLeftImpl", null, null);
  }

  public float getMarginLeftImpl() {
	  writeLog("TextFrame2::getMarginLeft");
	  // Every margin getter in this class returns 0.0F.
	  return 0.0F;
  }

  /**
   * 设置当前文本框的左边距，也就是说从文本框中文本的左测面到边框左侧之间的距离。
   * @param f float
   */
  public void setMarginLeft(float f) {
    invoke(this, "setMarginLeftImpl", new Class[] { float.class }, new Object[] { f });
  }

  public void setMarginLeftImpl(float f) {
	  writeLog("TextFrame2::setMarginLeft(" + f + ")");
  }

  /**
   * 获取当前文本框的右边距，也就是说从文本框中文本的右测面到边框右侧之间的距离。
   * @return float
   */
  public float getMarginRight() {
    return (Float)invoke(this, "getMarginRightImpl", null, null);
  }

  public float getMarginRightImpl() {
	  writeLog("TextFrame2::getMarginRight");
	  return 0.0F;
  }

  /**
   * 设置当前文本框的右边距，也就是说从文本框中文本的右测面到边框右侧之间的距离。
   * @param f float
   */
  public void setMarginRight(float f) {
    invoke(this, "setMarginRightImpl", new Class[] { float.class }, new Object[] { f });
  }

  public void setMarginRightImpl(float f) {
	  writeLog("TextFrame2::setMarginRight(" + f + ")");
  }

  /**
   * 获取当前文本框的上边距，也就是说从文本框中文本的上封口到边框顶之间的距离。
   * @return float
   */
  public float getMarginTop() {
    return (Float)invoke(this, "getMarginTopImpl", null, null);
  }

  public float getMarginTopImpl() {
	  writeLog("TextFrame2::getMarginTop");
	  return 0.0F;
  }

  /**
   * 设置当前文本框的上边距，也就是说从文本框中文本的上封口到边框顶之间的距离。
   * @param f float
   */
  public void setMarginTop(float f) {
    invoke(this, "setMarginTopImpl", new Class[] { float.class }, new Object[] { f });
  }

  public void setMarginTopImpl(float f) {
	  writeLog("TextFrame2::setMarginTop(" + f + ")");
  }

  /**
   * 获取当前文本框的文本旋转是根据占位符还是旋转和翻转数据。
   * @return int
   */
  public int getNoTextRotation() {
	return (Integer)invoke(this, "getNoTextRotationImpl", null, null);
  }

  public int getNoTextRotationImpl() {
	writeLog("TextFrame2::getNoTextRotation");
	// Returns 0 no matter what setNoTextRotation received.
	return 0;
  }

  /**
   * 设置当前文本框的文本旋转是根据占位符还是旋转和翻转数据。
   * @param i int
   */
  public void setNoTextRotation(int i) {
    invoke(this, "setNoTextRotationImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setNoTextRotationImpl(int i) {
	writeLog("TextFrame2::setNoTextRotation(" + i + ")");
  }

  /**
   * 获取当前文本框中文本的写入方向。 <P>MsoTextOrientation值之一。
   * @return int
   */
  public int getOrientation() {
    return (Integer)invoke(this, "getOrientationImpl", null, null);
  }

  public int getOrientationImpl() {
	writeLog("TextFrame2::getOrientation");
	// Returns 0 for orientation, a number TextFrame's getOrientationImpl never produces.
	return 0;
  }

  /**
   * 设置当前文本框中文本的写入方向。 <P>MsoTextOrientation值之一。
   * @param i int
   */
  public void setOrientation(int i) {
	invoke(this, "setOrientationImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setOrientationImpl(int i) {
	writeLog("TextFrame2::setOrientation(" + i + ")");
  }

  /**
   * 获取文本框路径的格式，它指定如何处理文本，使文本适合的形状。
   * @return int
   */
  public int getPathFormat() {
    return (Integer)invoke(this, "getPathFormatImpl", null, null);
  }

  public int getPathFormatImpl() {
	writeLog("TextFrame2::getPathFormat");
	return 0;
  }

  /**
   * 设置文本框路径的格式，它指定如何处理文本，使文本适合的形状。
   * @param i int
   */
  public void setPathFormat(int i) {
    invoke(this, "setPathFormatImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setPathFormatImpl(int i) {
	writeLog("TextFrame2::setPathFormat(" + i + ")");
  }

  /**
   * 获取当前文本框的 Ruler 对象。
   * @return Ruler2
   */
  public Ruler2 getRuler() {
    // The result is cast to Ruler2 from vba.office, not to the Ruler type that TextFrame returns.
    return (Ruler2)invoke(this, "getRulerImpl", null, null);
  }

  public Ruler2 getRulerImpl() {
	writeLog("TextFrame2::getRuler");
	return null;
  }

  /**
   * 获取当前文本框的 TextRange 对象。
   * @return TextRange2
   */
  public TextRange2 getTextRange() {
    return (TextRange2)invoke(this, "getTextRangeImpl", null, null);
  }

  public TextRange2 getTextRangeImpl() {
	writeLog("TextFrame2::getTextRange");
	// Returns null, so a caller chaining into the range must check it first.
	return null;
  }

  /**
   * 获取当前文本框中的ThreeDFormat 对象。
   * @return ThreeDFormat
   */
  public ThreeDFormat getThreeD() {
    // ThreeDFormat is not imported, so it resolves to the type of that name in this package.
    return (ThreeDFormat)invoke(this, "getThreeDImpl", null, null);
  }

  public ThreeDFormat getThreeDImpl() {
	writeLog("TextFrame2::getThreeD");
	return null;
  }

  /**
   * 获取当前文本框中文本的垂直对齐方式。 <P>MsoVerticalAnchor值之一。
   * @return int
   */
  public int getVerticalAnchor() {
    return (Integer)invoke(this, "getVerticalAnchorImpl", null, null);
  }

  public int getVerticalAnchorImpl() {
	writeLog("TextFrame2::getVerticalAnchor");
	return 0;
  }

  /**
   * 设置当前文本框中文本的垂直对齐方式。 <P>MsoVerticalAnchor值之一。
   * @param i int
   */
  public void setVerticalAnchor(int i) {
	invoke(this, "setVerticalAnchorImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setVerticalAnchorImpl(int i) {
	writeLog("TextFrame2::setVerticalAnchor(" + i + ")");
  }

  /**
   * 获取文本框是否被应用了 TextEffect 变形编号中的一种。
   * @return int
   */
  public int getWarpFormat() {
	return (Integer)invoke(this, "getWarpFormatImpl", null, null);
  }

  public int getWarpFormatImpl() {
	writeLog("TextFrame2::getWarpFormat");
	// Returns 0 no matter what setWarpFormat received.
	return 0;
  }

  /**
   * 设置文本框是否被应用了 TextEffect 变形编号中的一种。
   * @param i int
   */
  public void setWarpFormat(int i) {
    invoke(this, "setWarpFormatImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setWarpFormatImpl(int i) {
	writeLog("TextFrame2::setWarpFormat(" + i + ")");
  }

  /**
   * 获取文本框是否被应用了 WordArt 样式列表中的一种。 <P>MsoPresetTextEffect 值之一。
   * @return int
   */
  public int getWordArtFormat() {
    return (Integer)invoke(this, "getWordArtFormatImpl", null, null);
  }

  public int getWordArtFormatImpl() {
	writeLog("TextFrame2::getWordArtFormat");
	return 0;
  }

  /**
   * 设置文本框是否被应用了 WordArt 样式列表中的一种。 <P>MsoPresetTextEffect 值之一。
   * @param i int
   */
  public void setWordArtFormat(int i) {
	invoke(this, "setWordArtFormatImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setWordArtFormatImpl(int i) {
	writeLog("TextFrame2::setWordArtFormat(" + i + ")");
  }

  /**
   * 获取当前文本框中的文本是否自动换行。 <P>MsoTriState值之一。
   * @return int
   */
  public int getWordWrap() {
    return (Integer)invoke(this, "getWordWrapImpl", null, null);
  }

  public int getWordWrapImpl() {
	writeLog("TextFrame2::getWordWrap");
	return 0;
  }

  /**
   * 设置当前文本框中的文本是否自动换行。 <P>MsoTriState值之一。
   * @param i int
   */
  public void setWordWrap(int i) {
	// Routed through invoke; unlike TextFrame, which treats -1 as on, this Impl records the value
	// only in the log.
	invoke(this, "setWordWrapImpl", new Class[] { int.class }, new Object[] { i });
  }

  public void setWordWrapImpl(int i) {
	writeLog("TextFrame2::setWordWrap(" + i + ")");
  }

  /**
   * 清空文本框中的文本。
   */
  public void deleteText() {
	invoke(this, "deleteTextImpl", null, null);
  }

  public void deleteTextImpl() {
	// Only the log line is written; no text is removed, since this class holds none.
	writeLog("TextFrame2::deleteText");
  }
}
