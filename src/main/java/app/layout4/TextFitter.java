/*
 * Chooses a point size for a JalsaLio shape's text by reformatting padding and paragraphs at trial
 * sizes and measuring the result. fitFontSize first runs init and stashes some list dirty flags,
 * then formats at the requested size. It steps the size up or down until the measured text extent,
 * the first element's top margin or left margin when vertical, crosses the available height from
 * loadMetrics. Later passes shrink for width, broken words and multi-level bullets, clamp to 5..65
 * and apply type caps. Finally the flags are restored and reset clears the shared fields.
 * loadMetrics depends on the fields set by init.
 */
package app.layout4;

import app.attrs.CellCursor;
import app.attrs.FtRangeAttr;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.geom.render.ShapeModel2;
import app.geom.render.StyleSettings;
import app.shape.draw.TextFormatUtils;
import app.shape.JalsaLioShape;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextObject;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.geom.Rectangle2D;

/**
 * Finds a point size at which a JalsaLio shape's text fits its text box, reformatting padding and
 * paragraphs at each trial size. The fields hold one fit's state from init until reset.
 */
class TextFitter
{
  JalsaLioShape context;
  ISolidObject shape;
  JalsaLioData shapeData;
  DocumentModel model;

  /**
   * These are copied from the shape in init. textAttLib is read again on each loadMetrics call, so
   * insets follow the attributes written during the latest trial.
   */
  Rectangle2D defaultTextSize;
  AttrTable shareAttLib;
  int textAttRow;
  int textAttLib;

  /**
   * Insets are in pixels, converted from the point values in the attribute table.
   */
  float leftInset;
  float topInset;
  float rightInset;
  float bottomInset;

  float availHeight;
  float availWidth;

  int attFlags;
  boolean vertical;

  /**
   * When inverted is true, vertical text does not swap the available extents.
   */
  boolean inverted;
  boolean hasTypeOneChild;
  boolean hasTypeTwoChild;

  /**
   * Set to 1 in the static block. The shrink loops cast pointSize - shrinkStep to int, so each
   * pass lowers the size by one point, for example 20 to 19.
   */
  static float shrinkStep;
  static final int MAX_ITERATIONS = 100;

  /**
   * This must run before loadMetrics, which reads shareAttLib, textAttRow and defaultTextSize. The
   * shape's data is cast to JalsaLioData.
   */
  void init(JalsaLioShape context, ISolidObject shape, boolean inverted)
  {
	this.context = context;
	this.shape = shape;
	this.inverted = inverted;
	this.shapeData = (JalsaLioData)shape.getDataByPointer();
	this.model = this.shapeData.getDocumentModel();

	this.defaultTextSize = shape.getDefaultTextSize();
	this.shareAttLib = shape.getShareAttLib();
	this.textAttRow = shape.getTextAttRow();
	this.textAttLib = shape.getTextAttLib();

	this.attFlags = CellAttributes.getMode(this.shareAttLib, this.textAttRow, this.textAttLib);
	this.vertical = TextFormatUtils.isSupportedType(this.attFlags);
  }

  void loadMetrics()
  {
	this.textAttLib = this.shape.getTextAttLib();
	this.leftInset = (CellAttributes.getLeft(this.shareAttLib, this.textAttRow, this.textAttLib) * DlgUtility.POINT_TO_PIXEL);
	this.topInset = (CellAttributes.getTop(this.shareAttLib, this.textAttRow, this.textAttLib) * DlgUtility.POINT_TO_PIXEL);
	this.rightInset = (CellAttributes.getRight(this.shareAttLib, this.textAttRow, this.textAttLib) * DlgUtility.POINT_TO_PIXEL);
	this.bottomInset = (CellAttributes.getBottom(this.shareAttLib, this.textAttRow, this.textAttLib) * DlgUtility.POINT_TO_PIXEL);

	// With a box 100 high, left inset 5 and top inset 10, availHeight is 100 - 5 - 10 = 85.
	this.availHeight = (float)this.defaultTextSize.getHeight() - this.leftInset - this.topInset;
	this.availWidth = (float)this.defaultTextSize.getWidth() - this.rightInset - this.bottomInset;

	// vertical text swaps the available extents
	if ((!this.inverted) && (this.vertical)) {
	  float swap = this.availWidth; this.availWidth = this.availHeight; this.availHeight = swap;
	}
  }

  /**
   * The requested size is truncated to an int, so 18.7 is tried as 18. The result is always a
   * whole number returned as a float.
   */
  float fitFontSize(JalsaLioShape context, ISolidObject shape, float size)
  {
	init(context, shape, false);

	DocumentModel docModel = this.model;
	long shapeStart = this.shapeData.getStartOffset();
	int count = this.model.getParagraphCount(shapeStart);
	// dirty flags of one-character list paragraphs, cleared while measuring and restored at the end
	boolean[] reserve = new boolean[count];
	// While editing, each layout element is checked in turn. An element qualifies when its anchor
	// run has list flag 1, is dirty, and its line offset is exactly one past its caret offset. For
	// each such element, its dirty flag is saved at its paragraph index and then cleared so it
	// does not force shrinking.
	if (this.shapeData.isEditing())
	{
	  LayoutNode node = this.shapeData.currentLayout();
	  if (node != null)
	  {
		if ((node instanceof ShapeModel2))
		{
		  LayoutNode le = node.getFirst();

		  for (int i = 0; i < count; i++)
		  {
			if ((le == null) || (!(le instanceof LayoutElement)))
			  continue;
			LayoutNode nLe = (LayoutElement)le;
			TextRun first = nLe.getAnchorInfo();
			if ((first != null) && (docModel.getEditor().getListFlag(first) == 1) && ((nLe.getLineOffset(docModel) - nLe.getCaretOffset(docModel)) == 1L) && (((FtRangeAttr)first).isDirty()))
			{
			  reserve[i] = ((FtRangeAttr)first).isDirty();
			  ((FtRangeAttr)first).setDirty(false);
			}

			le = nLe.getPrevious();
		  }
		}

	  }

	}

	int pointSize = (int)size;

	this.shapeData.currentLayout();

	LayoutNode firstElem = JalsaLioUtil.applyParagraphFormatFull(context, shape, this.shapeData, docModel, pointSize, true, true, true, true);

	// If full formatting yields no first element, the state is cleared and the truncated requested
	// size is returned unchanged.
	if (firstElem == null)
	{
	  reset();

	  return pointSize;
	}
	StyleSettings settings = (StyleSettings)firstElem;
	float margin = 0.0F;

	margin = this.vertical ? settings.getLeftMargin() : settings.getTopMargin();

	Rectangle2D box = shape.getDefaultTextSize();
	// The box is converted back to points because applyPadding takes point sizes.
	float boxWidth = (float)(box.getWidth() / DlgUtility.POINT_TO_PIXEL);
	float boxHeight = (float)(box.getHeight() / DlgUtility.POINT_TO_PIXEL);

	JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);

	// Metrics are read after padding so the insets reflect the padding just written.
	loadMetrics();

	boolean selChanged = false;
	// selChanged is true only when the shape's whole text is one leaf run with a positive list
	// flag that is dirty.
	if (this.shapeData.isEditing()) {
	  long startPos = this.shapeData.getStartOffset();
	  long endPos = this.shapeData.getEndOffset();
	  TextRun anchor = docModel.getLeafElement(startPos);
	  if (anchor.getEndOffset(docModel) == endPos)
	  {
		if (docModel.getEditor().getListFlag(anchor) > 0)
		{
		  selChanged = ((FtRangeAttr)anchor).isDirty();
		}
	  }
	}

	// A non-positive extent or height restarts from 12 points and re-runs init and loadMetrics
	// before choosing a direction.
	if ((margin <= 0.0F) || (this.availHeight <= 0.0F))
	{
	  pointSize = 12;
	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);

	  init(context, shape, false);
	  loadMetrics();

	  settings = (StyleSettings)firstElem;
	  margin = this.vertical ? settings.getLeftMargin() : settings.getTopMargin();
	}

	// shrink when the text is too tall or a list paragraph is selected, otherwise grow
	int dir = (selChanged) || (margin > this.availHeight) ? 1 : 0;

	// dir 1 shrinks and dir 0 grows. With margin 120 and availHeight 100, the size steps down
	// while the margin stays above 100.
	boolean keepStepping = dir != 0 ? margin > this.availHeight : margin < this.availHeight;
	if (this.availHeight < 0.0F)
	  return pointSize;
	if (margin <= 0.0F) {
	  return pointSize;
	}
	int m1 = 0;
	// stepFontSize is told to grow when dir is 0. Each step reformats and remeasures, for at most
	// 100 steps.
	while ((keepStepping) && (m1 < 100))
	{
	  m1++;
	  int oldLevel = pointSize;
	  pointSize = (int)JalsaLioUtil.stepFontSize(pointSize, dir == 0);

	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);

	  loadMetrics();

	  settings = (StyleSettings)firstElem;
	  margin = this.vertical ? settings.getLeftMargin() : settings.getTopMargin();

	  keepStepping = dir != 0 ? margin > this.availHeight : margin < this.availHeight;

	  // A collapsed extent at the new size reverts to the previous size, reformats it and ends the
	  // search.
	  if (margin <= 0.0F) {
		pointSize = oldLevel;
		JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
		firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);

		loadMetrics();

		settings = (StyleSettings)firstElem;
		margin = this.vertical ? settings.getLeftMargin() : settings.getTopMargin();

		keepStepping = dir != 0 ? margin > this.availHeight : margin < this.availHeight;
		break;
	  }

	  // Shrinking stops at 5 points and growing stops at 65.
	  if (((dir != 0) && (pointSize <= 5)) || ((dir == 0) && (pointSize >= 65))) {
		break;
	  }
	}

	m1 = 0;
	// Growing can overshoot the height, so this pass shrinks one step at a time until the text
	// fits, 5 is reached or 100 passes run.
	while ((margin > this.availHeight) && (pointSize > 5) && (m1 < 100))
	{
	  m1++;

	  pointSize = (int)(pointSize - shrinkStep);

	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);

	  loadMetrics();

	  settings = (StyleSettings)firstElem;
	  margin = this.vertical ? settings.getLeftMargin() : settings.getTopMargin();
	}

	if ((margin <= 0.0F) || (pointSize < 5))
	{
	  pointSize = 5;
	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);
	}

	if (pointSize > 65) {
	  pointSize = 65;
	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  firstElem = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);
	}

	// Sets hasTypeTwoChild, which decides below whether decorated widths are measured.
	updateChildFlags(firstElem);
	int type = context.getJalsaLio_Type();

	SolidContentInterface shapeData2 = shape.getDataByPointer();
	StyleSettings result = (StyleSettings)firstElem;
	// The width measure is the opposite margin to the height measure: top margin when vertical,
	// left margin otherwise.
	float baseWidth = this.vertical ? result.getTopMargin() : result.getLeftMargin();

	boolean containsTabChar = false;
	if ((shapeData2 instanceof JalsaLioData)) {
	  JalsaLioData data = (JalsaLioData)shapeData2;
	  DocumentModel doc = data.getDocumentModel();
	  long start = data.getStartOffset();
	  long end = data.getEndOffset();
	  // The scan stops at the first run whose paragraph type is 4.
	  CellCursor iter = doc.createCursor(start);
	  while ((iter != null) && (iter.getOffset() < end))
	  {
		TextRun run = iter.getRun();
		if (doc.getEditor().getParagraphType(run) == 4) {
		  containsTabChar = true;
		  break;
		}
		iter = iter.next();
	  }
	}

	float maxWidth = baseWidth;
	// Decoration widths are skipped when a type-two paragraph exists and the type is not 9, when
	// the text is vertical, or when a type-4 run was found.
	boolean containsLevel2Node = ((type != 9) && (this.hasTypeTwoChild)) || (this.vertical) || (containsTabChar);

	// decorated paragraphs may be wider than the measured text
	if (!containsLevel2Node)
	{
	  // A line's width plus its decoration width replaces maxWidth when it exceeds baseWidth. For
	  // example, 70 + 15 = 85 beats a baseWidth of 80.
	  LayoutNode le = firstElem.getFirst();
	  int childCount = firstElem.getChildCount();
	  for (int n = 0; n < childCount; n++)
	  {
		if ((le instanceof LayoutElement))
		{
		  TextObject textObj = ((LayoutElement)le).getDecoration();
		  if (textObj != null)
		  {
			float textWidth = ((LayoutElement)le).computeWidth();
			if (textWidth + textObj.getWidth() > baseWidth)
			  maxWidth = textWidth + textObj.getWidth();
		  }
		}
		le = le.getPrevious();
	  }
	}

	m1 = 0;
	// A 1.5 tolerance applies. With availWidth 100, a maxWidth of 101 stops shrinking and 102
	// continues.
	while ((maxWidth > this.availWidth + 1.5F) && (pointSize > 5) && (m1 < 100))
	{
	  m1++;
	  pointSize = (int)(pointSize - shrinkStep);
	  JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
	  LayoutNode resized = JalsaLioUtil.applyParagraphFormat(context, shape, this.shapeData, docModel, pointSize);

	  loadMetrics();

	  StyleSettings r = (StyleSettings)resized;

	  // maxWidth restarts from the new base width on each pass before decorations widen it.
	  float lineWidth = this.vertical ? r.getTopMargin() : r.getLeftMargin();
	  maxWidth = lineWidth;

	  if (!containsLevel2Node)
	  {
		LayoutNode le = resized.getFirst();
		int childCount = resized.getChildCount();
		for (int n = 0; n < childCount; n++) {
		  if ((le instanceof LayoutElement))
		  {
			TextObject textObj = ((LayoutElement)le).getDecoration();
			if (textObj != null)
			{
			  float textWidth = ((LayoutElement)le).computeWidth();
			  if (textWidth + textObj.getWidth() > lineWidth)
				maxWidth = textWidth + textObj.getWidth();
			}
		  }
		   le = le.getPrevious();
		}
		}
	}
		if (pointSize < 5) {
			pointSize = 5;
			JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
			JalsaLioUtil.applyParagraphFormat(context, shape, shapeData, docModel, pointSize);
		}
		if (pointSize > 65) {
			pointSize = 65;
			JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
			JalsaLioUtil.applyParagraphFormat(context, shape, shapeData, docModel, pointSize);
		}
		
		// Shrinks one point at a time while any line break splits two ASCII letters or digits.
		while (pointSize > 5 && hasOverflow(shape)) {
			pointSize--;
			JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
			JalsaLioUtil.applyParagraphFormat(context, shape, shapeData, docModel, pointSize);
			loadMetrics();
		}
		
		// Only fit kind 0 keeps shrinking while multi-level bullets remain, down to 5 points.
		if (JalsaLioUtil.fitKind(context, shape) == 0) {
			while ((pointSize > 5) && (JalsaLioUtil.hasMultiLevelBullets(shape))) {
				pointSize--;
				JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
				JalsaLioUtil.applyParagraphFormat(context, shape, shapeData, docModel, pointSize);
				loadMetrics();
			}
		}
		
		// Type 13 caps non-leader shapes at 36 points and reformats. Type 45 scales the returned
		// size for non-leader shapes, so 30 becomes 18 since 30 * 0.61 = 18.3. The text is not
		// reformatted at that size.
		switch (type) {
			default:break;
			case 13:
				if (shape.getLeaderObject() != context) {
					if (pointSize > 36) {
						pointSize = 36;
						JalsaLioUtil.applyPadding(context, shape, pointSize, boxWidth, boxHeight);
						JalsaLioUtil.applyParagraphFormat(context, shape, shapeData, docModel, pointSize);
						loadMetrics();
					}
				}
				break;
			case 45:
				if (shape.getLeaderObject() != context) {
					pointSize = (int)(pointSize * 0.61F);
				}
				break;
		}

		// Restores the saved dirty flags by paragraph index, only on runs that are now clean and
		// still meet the stash conditions. Indexes that were not saved hold false, so writing them
		// changes nothing.
		if ((shapeData.isEditing())) {
			LayoutNode firstElem2 = shapeData.currentLayout();
			if ((firstElem2 != null) && ((firstElem2 instanceof ShapeModel2))) {
				LayoutNode le = firstElem2.getFirst();
				for (int n = 0; n < count; n++) {
					if ((le != null) && ((le instanceof LayoutElement))) {
						LayoutElement nLe2 = (LayoutElement)le;
						TextRun first2 = nLe2.getAnchorInfo();
						if ((first2 != null) && (docModel.getEditor().getListFlag(first2) == 1) && ((nLe2.getLineOffset(docModel) - nLe2
            .getCaretOffset(docModel)) == 1L)) {
							if (!((FtRangeAttr) first2).isDirty()) {
								((FtRangeAttr) first2).setDirty(reserve[n]);
							}
						}
						le = nLe2.getPrevious();
					}
				}
			}
		}

		// reset leaves inverted and the child-type flags as they are.
		reset();
		return pointSize;
	}

  /**
   * Walks layout elements alongside leaf runs. Each run is followed by the leaf at its end offset,
   * so the i-th run is matched with the i-th element.
   */
  private void updateChildFlags(LayoutNode firstElem)
  {
	this.hasTypeOneChild = false;
	this.hasTypeTwoChild = false;

	int size = firstElem.getChildCount();
	long shapeStart = this.shapeData.getStartOffset();

	TextRun first = model.getLeafElement(shapeStart);
	LayoutNode le = firstElem.getFirst();
	for (int i = 0; i < size; i++)
	{
	  long lineStart = first.getEndOffset(model);
	  if ((le instanceof LayoutElement))
	  {
		int flags = model.getEditor().getParagraphType(first);
		if ((flags == 1) && 
		  (!this.hasTypeOneChild))
		{
		  this.hasTypeOneChild = true;
		}
		if ((flags == 2) && 
		  (!this.hasTypeTwoChild))
		{
		  this.hasTypeTwoChild = true;
		}
	  }

	  le = le.getPrevious();
	  first = model.getLeafElement(lineStart);
	}
  }

  /**
   * Returns the widest decoration width among the layout elements, or 0 when none has a
   * decoration.
   */
  private float maxChildWidth(LayoutNode firstElem) {
	LayoutNode le = firstElem.getFirst();
	float maxWidth = 0.0F;
	int size = firstElem.getChildCount();
	for (int n = 0; n < size; n++)
	{
	  if ((le instanceof LayoutElement))
	  {
		TextObject textObj = ((LayoutElement)le).getDecoration();
		if ((textObj != null) && 
		  (textObj.getWidth() > maxWidth))
		{
		   maxWidth = textObj.getWidth();
		}
	  }

	   le = le.getPrevious();
	}
	return maxWidth;
  }

  /**
   * Clears the per-fit references and measurements so a later call starts from init.
   */
  void reset()
  {
	this.context = null;
	this.shape = null;
	this.shapeData = null;
	this.model = null;

	this.defaultTextSize = null;
	this.shareAttLib = null;
	this.textAttRow = 0;
	this.textAttLib = 0;

	this.bottomInset = 0.0F;
	this.rightInset = 0.0F;
	this.topInset = 0.0F;
	this.leftInset = 0.0F;

	this.availHeight = 0.0F;
	this.availWidth = 0.0F;

	this.attFlags = 0;
	this.vertical = false;
  }

  // true when a line break falls between two alphanumeric characters
  private static boolean hasOverflow(ISolidObject shape)
  {
	// Visits each paragraph's lines through getPrevious. The result is true as soon as one line
	// ends with an ASCII alphanumeric and the next visited line starts with one. The shape's
	// current layout must be non-null.
	SolidContentInterface shapeData2 = shape.getDataByPointer();
	JalsaLioData data = (JalsaLioData)shapeData2;
	DocumentModel docModel = data.getDocumentModel();
	LayoutNode firstElem = data.currentLayout();
	LayoutNode le = firstElem.getFirst();
	int size = firstElem.getChildCount();

	for (int n = 0; n < size; n++)
	{
	  if (le != null)
	  {
		LayoutNode line = le.getFirst();

		boolean afterWord = false;
		while (line != null)
		{
		  long startOff = line.getStartOffset(docModel);
		  long endOff = line.getEndOffset(docModel);

		  if (afterWord)
		  {
			if (JalsaLioUtil.isAsciiAlphanumeric(docModel.getCharAt(startOff)))
			{
			  return true;
			}
			afterWord = false;
		  }
		  if (JalsaLioUtil.isAsciiAlphanumeric(docModel.getCharAt(endOff - 1L)))
			afterWord = true;
		  line = line.getPrevious();
		}
	  }
	  le = le.getPrevious();
	}
	return false;
  }

  static
  {
	shrinkStep = 1.0F;
  }
}
