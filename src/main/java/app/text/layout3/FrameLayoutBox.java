/*
 * Lays out a run of consecutive paragraphs that share one set of frame attributes and one frame
 * direction as a single positioned frame box. The constructor and relayout call computeLayout,
 * which collects one disabled record per paragraph into childList; the FrameChain built over that
 * same list is what layout later iterates. relayout then runs layoutChildren, which positions and
 * sizes the box from the frame attributes, flows lines through layoutLines in one of three
 * directions, aligns and spaces them, computes border margins and gathers anchored items into
 * childList2. Caret, hit-test and position queries delegate to the placed children and translate
 * by this box's coordinates, while tempState is scratch style state shared by every layout step.
 */
package app.text.layout3;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameBorder;
import app.draw.pattern.PooledFrameBorder;
import app.editor.input.DocumentPane;
import app.editor.input.PrintController;
import app.editor.input.SelectionUtil;
import app.border2.CursorFinder;
import app.constants2.GlyphSpacing;
import app.layout.pagestate.TextFlowEditor;
import app.preview.PreviewController;
import app.shape.edit.ShapeUtils;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.run.CellInfo;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.textframe.TextFrameUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.LevelMargins;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Frame box that also answers anchoring and margin queries (ItemNode, LevelMargins) and holds
 * anchored items (GroupNode); most anchoring setters are ignored, and the matching getters read
 * layoutProps or return constants.
 */
public class FrameLayoutBox extends LayoutElement implements ItemNode, LevelMargins, GroupNode
{
	/**
	 * Iterates the paragraph records in childList; layoutLines draws nodes from it, pushes
	 * unplaced remainders back onto it and splits it at line ends.
	 */
	private FrameChain frameChain;
	/**
	 * Raw frame direction of the first paragraph; computeLayout maps 0 and 4 to direction 2, 1, 3
	 * and 5 to direction 1, and 2 to direction 0, and relayout writes it into section.writingMode
	 * for the layout pass.
	 */
	private int direction2;
	private AttrStyleManager context;
	/**
	 * Character-level state; computeLayout loads it from the document only when it is null, and
	 * relayout replaces it with the caller's.
	 */
	private CharStyle pageState ;
	/**
	 * Paragraph-level state supplied by relayout; layoutLines and distributeSpacing read its
	 * writing mode, border style and footer from it.
	 */
	private ParaStyle section;
	/**
	 * Scratch style reloaded for each paragraph; besides line style it tracks a run of hidden
	 * paragraphs through active, startTime and endTime, with -1 meaning no run.
	 */
	private ShapeStyle tempState;
	/**
	 * One disabled record per paragraph of the frame, in document order; its size is what
	 * getHorAlignMode, getChildCount and computeLevels count.
	 */
	private ElementMap childList;
	private DocumentModel docModel;
	/**
	 * Frame attributes of the first paragraph; each following paragraph must have equal attributes
	 * to join the frame. Null leaves the box invalid.
	 */
	private CellAttr layoutProps;
	/**
	 * Displacement added to the origin by getOffsetX and getOffsetY when their flag is false; null
	 * counts as zero.
	 */
	private Point2D location;
	private byte coordinateState = 1;
	/**
	 * Box position captured after layoutChildren places an absolute position; the base for
	 * getOffsetX and getOffsetY.
	 */
	private float originX;
	private float originY;
	private float pageX;
	private float pageY;
	/**
	 * Value kept for setMark and getMark; containsRange reports removals of items whose mark is
	 * nonzero.
	 */
	private byte anchorMode;
	/**
	 * True when there are no frame attributes, or the paragraph is hidden or continues an earlier
	 * frame; while true, setState and setCollapsed are ignored and findPosition returns early.
	 */
	private boolean invalid;
	/**
	 * Measured extent of the laid-out content, written by layoutLines and returned by computeWidth
	 * and computeHeightDefault.
	 */
	private float contentWidth;
	private float contentHeight;
	/**
	 * Float.MAX_VALUE until layoutChildren adopts the parent's width or height, so a
	 * size-to-content measurement is unconstrained when no parent size is known.
	 */
	private float minWidth = 3.4028235E+38F;
	private float minHeight = 3.4028235E+38F;
	/**
	 * One-pixel stroke with 2-on, 2-off dashes, drawn around the frame when the caret or a
	 * selection lies inside it.
	 */
	private static BasicStroke dashedStroke = new BasicStroke(1.0F,0,0,10.0F,new float[] { 2, 2}, 0);
	/**
	 * Single rectangle reused by getRect and computeBounds, so each call overwrites what the
	 * previous one returned.
	 */
	private Rectangle2D.Float boundsRect;
	/**
	 * Anchored items gathered during layout and maintained by the GroupNode methods; created
	 * lazily, so it may be null.
	 */
	protected List childList2;


	/**
	 * Builds the chain over the same childList so that the records computeLayout adds are the ones
	 * layout iterates; the document's style manager must be an AttrStyleManager for the cast to
	 * succeed.
	 */
	public FrameLayoutBox(TextRun pao, DocumentModel document) {
		position = pao;
		docModel = document;
		tempState = new ShapeStyle();
		childList = new SpanList();
		frameChain = new FrameChain(childList, null, null, document);
		context = (AttrStyleManager)document.getStyleManager();
		computeLayout();
	}

	/**
	 * Decides whether this paragraph starts a frame and, if so, collects its records. A hidden
	 * paragraph, or one whose nearest visible predecessor has equal attributes, equal direction,
	 * no trailing page break and the same first anchor, is marked invalid because the earlier
	 * frame already covers it.
	 */
	private void computeLayout() {
		layoutProps = context.getFrameAttr(position);
		if (layoutProps == null) {
			// setState runs before invalid is raised because setState ignores calls once invalid
			// is true.
			setState(2);
			invalid = true;
			return;
		}
		// resultPao is the paragraph just before this one, since offset - 1 points into it.
		long offset = position.getStartOffset(docModel);
		TextRun resultPao = docModel.getLeafElement(offset - 1L);
		// Records are rebuilt from scratch on every call.
		getChildList().clear();
		direction2 = context.getFrameDirection(position);
		boolean flag = true;
		if (pageState == null) {
			pageState = new CharStyle();
			context.loadCharStyle((CellRef)docModel, pageState);
		}
		if (LayoutUtils.isHiddenRun(docModel, context, pageState, section, position))
			flag = false;
		// Looks up the editor for this document's owner key; when none is found, or the lookup
		// throws, the component that shows this box is used instead.
		TextEditor textEditor = null;
		try {
				textEditor = EditorHelper.findEditor(((WpDocument)docModel).getOwnerKey());
				if(textEditor == null) {
					textEditor = (TextEditor)getComponent();
				}
		} catch (Exception e) {
			textEditor = (TextEditor)getComponent();
		}
		// a frame continuing the previous paragraph's frame is not laid out on its own
		if (flag && resultPao != null && resultPao != position && isWithinFrame(textEditor, offset, resultPao)) {
			// Walks backwards over preceding paragraphs that canAdvanceOverRange accepts; flag2
			// stays true only when the walk runs past the document start.
			boolean flag2 = LayoutUtils.canAdvanceOverRange(docModel, context, pageState, section, resultPao);
			while (flag2) {
				TextRun pao1 = docModel.getLeafElement(resultPao.getStartOffset(docModel) - 1L);
				if (pao1 == null)
					break;
				resultPao = pao1;
				flag2 = LayoutUtils.canAdvanceOverRange(docModel, context, pageState, section, resultPao);
			}
			CellAttr style = context.getFrameAttr(resultPao);
			// Merging needs a visible predecessor with equal attributes and either no parent yet
			// or both offsets resolving to the same first anchor.
			if (textEditor != null && !flag2 && layoutProps.equals(style))
				if (getParent() == null || LayoutUtils.getFirstAt(textEditor, offset) == LayoutUtils.getFirstAt(textEditor, offset - 1L)) {
					int i = context.getFrameDirection(resultPao);
					if (direction2 == i && !TextFrameUtil.endsWithPageBreak(docModel, resultPao))
						flag = false;
				}
		}
		if (flag) {
			setState(0);
			invalid = false;
			// Records are created disabled; the first record is always this paragraph itself.
			LayoutNode layoutNode = DrawObjectFactory.createRecord(context, position, docModel, false, false);
			getChildList().add(layoutNode);
			layoutNode.setDisabled(true);
			// Scans forward from this paragraph's end up to the end of its text area.
			long i = position.getEndOffset(docModel);
			long myEnd = docModel.getAreaEnd(i);
			// collect the following paragraphs that share this frame
			while (i < myEnd) {
				TextRun pao1 = docModel.getLeafElement(i);
				// When the lookup at i still yields this paragraph, the next offset is tried
				// instead.
				if (pao1.equals(position) && i + 1L < myEnd)
					pao1 = docModel.getLeafElement(i + 1L);
				// Paragraphs outside the matching header or footer part are stepped over without
				// ending the frame.
				if (pao1 == null || !isWithinFrame(textEditor, offset, pao1)) {
					i = pao1.getEndOffset(docModel);
					continue;
				}
				CellAttr style = context.getFrameAttr(pao1);
				// The frame ends at the first paragraph with different attributes, a different
				// direction or a page break at its end.
				if (!layoutProps.equals(style))
					break;
				int d = context.getFrameDirection(pao1);
				if (direction2 != d || TextFrameUtil.endsWithPageBreak(docModel, pao1))
					break;
				i = pao1.getEndOffset(docModel);
				LayoutNode pacTextChild = DrawObjectFactory.createRecord(context, pao1, docModel, false, false);
				getChildList().add(pacTextChild);
				pacTextChild.setDisabled(true);
			}
			// Example: a frame direction of 3 gives direction 1; a value outside 0 to 5 leaves
			// direction as it was.
			if (direction2 == 0 || direction2 == 4) {
				direction = 2;
			} else if (direction2 == 1 || direction2 == 3 || direction2 == 5) {
				direction = 1;
			} else if (direction2 == 2) {
				direction = 0;
			}
		} else {
			setState(2);
			invalid = true;
		}
	}

	/**
	 * Recomputes the frame from the given character and paragraph state and lays it out when
	 * valid. The two vectors collect items found while laying out lines and are then merged into
	 * childList2.
	 */
	public void relayout(CharStyle charStyle, ParaStyle ds, Vector stringBuffer, Vector arrayList) {
		pageState = charStyle;
		section = ds;
		setFirstChild(null);
		contentWidth = contentHeight = 0.0F;
		computeLayout();
		if (!invalid) {
			if (getLayoutCache() == null) {
				// A pooled layout cache is obtained and registered with the shared cache only on
				// the first valid pass; later passes reuse it.
				PooledHolder objectPool = PooledHolder.obtain(this);
				LayoutElement.sharedCache.register(objectPool);
				setLayoutCache(objectPool);
			}
			// The writing mode is swapped for the frame direction only around layoutChildren and
			// then restored, so the caller's section keeps its mode. Mode 7 forces direction 0,
			// which makes layoutLines use stacked lines.
			byte byte0 = section.writingMode;
			section.writingMode = (byte)direction2;
			if (section.writingMode == 7)
				direction = 0;
			layoutChildren(stringBuffer, arrayList);
			section.writingMode = byte0;
		}
	}

	/**
	 * Adds this box to the table, then lays it out again with the stored character and paragraph
	 * states.
	 */
	@Override
	public void initFromPrototype(DocumentModel doc, DoorData pkg, ElementMap table, boolean newLine, float availableWidth, CellInfo spacing, short layoutContext) {
		this.spacing = spacing;
		table.add(this);
		relayout(pageState, section, null, null);
	}

	@Override
	public int getNodeType() {
		int type = 66;
		return type;
	}
	/**
	 * Releases the record list and chain and drops all other references; most methods dereference
	 * these fields, so the box cannot be laid out or queried afterwards.
	 */
	@Override
	public synchronized void dispose() {
		super.dispose();
		if (childList != null) {
			childList.release();
			childList = null;
		}
		if (frameChain != null) {
			frameChain.release();
			frameChain = null;
		}
		context = null;
		pageState = null;
		section = null;
		tempState = null;
		docModel = null;
		layoutProps = null;
		boundsRect = null;
		location = null;
	}
	/**
	 * Draws nothing; the frame's lines are painted through applyFormat.
	 */
	@Override
	public void paint(FontConfig iDrawContext, LayoutParams dSParams, float f, float f2, float f3) {
	}

	/**
	 * Draws the frame as selected, an outline plus eight black handles, when the panel's
	 * getLastTime offset lies inside it. Otherwise it draws a dashed outline when a selection
	 * range lies wholly inside the frame or, with no ranges, when the caret does. Paint and stroke
	 * are restored in both cases.
	 */
	public void paintSelection(FontConfig iDrawContext, float zoom) {
		DocumentPane panel = (DocumentPane)getComponent();
		if (panel == null)
			return;
		boolean contains = containsOffset(panel.getLastTime(), false);
		if (contains) {
			Paint paint = iDrawContext.getPaint();
			Stroke stroke = iDrawContext.getStroke();
			iDrawContext.setPaint(ShapeUtils.getSelectionPaint(Color.BLUE, true));
			iDrawContext.setStroke(ShapeUtils.SELECTION_STROKE);
			Rectangle2D.Float rectangle = computeBounds(zoom);
			iDrawContext.drawRect((int)rectangle.x, (int)rectangle.y, (int)rectangle.width, (int)rectangle.height);
			Point2D handles[] = computeHandles(rectangle);
			iDrawContext.setPaint(Color.BLACK);
			for (Point2D point2d1 : handles) {
				// Each handle is a square of side 2 × HANDLE_SIZE centred on its handle point.
				iDrawContext.fillRect((int)(point2d1.getX() - ShapeUtils.HANDLE_SIZE), (int)(point2d1.getY() - ShapeUtils.HANDLE_SIZE), 2 * ShapeUtils.HANDLE_SIZE, 2 * ShapeUtils.HANDLE_SIZE);
			}
			iDrawContext.setStroke(stroke);
			iDrawContext.setPaint(paint);
		} else {
			long selectionInfo[] = panel.getSelectionRanges();
			contains = false;
			if (selectionInfo != null) {
				long bounds1 = getRangeStart(docModel);
				long bounds2 = getRangeEnd(docModel);
				// the first entry holds the number of ranges, followed by start/end pairs
				for(int i = 1; i <= selectionInfo[0]; i++) {
					long s = selectionInfo[2*i];
					long e = selectionInfo[2*i+1];
					if(s >= bounds1 && s < bounds2 && e > bounds1 && e <= bounds2) {
						contains = true;
					}
				}
			} else {
				contains = containsOffset(panel.getCaretPosition(), false);
			}
			if (contains) {
				Paint paint = iDrawContext.getPaint();
				Stroke stroke = iDrawContext.getStroke();
				iDrawContext.setStroke(dashedStroke);
				iDrawContext.setPaint(Color.BLUE);
				Rectangle2D.Float rectangle = computeBounds(zoom);
				// The outline sits 2 pixels outside the bounds, with width and height grown by 3.5
				// before truncation.
				iDrawContext.drawRect((int)(rectangle.x - 2.0F), (int)(rectangle.y - 2.0F), (int)(rectangle.width + 3.5D), (int)(rectangle.height + 3.5D));
				iDrawContext.setStroke(stroke);
				iDrawContext.setPaint(paint);
			}
		}
	}

	/**
	 * Ignores the rectangle: every frame that is not collapsed reports an intersection.
	 */
	@Override
	public boolean intersects(float f, float f1, float f2, float f3) {
		if (isCollapsed())
			return false;
		else
			return true;
	}

	/**
	 * Returns the given bounds unchanged; the frame is laid out through relayout instead.
	 */
	@Override
	public Bounds buildLayout(DocumentModel doc, CharStyle charStyle, ParaStyle ds, ShapeStyle shapeStyle, Vector stringBuffer, Vector arrayList, Bounds rectangle2D, long l, long l1, long l2, short sh, int i, float f) {
		return rectangle2D;
	}

	/**
	 * Once the cache exists and lines are placed, the end comes from the last placed line, which
	 * can differ from the paragraph end after a split.
	 */
	@Override
	public long getRangeEnd(DocumentModel doc) {
		if (getLayoutCache() != null && getFirstChild() != null)
			return getLastChild().getRangeEnd(doc);
		else
			return super.getRangeEnd(doc);
	}

	@Override
	public long getEndOffset(DocumentModel doc) {
		return getRangeEnd(doc);
	}

	/**
	 * Collapse changes are ignored while the box is invalid.
	 */
	@Override
	public void setCollapsed(boolean flag) {
		if (!invalid)
			super.setCollapsed(flag);
	}

	/**
	 * Stores the state only while the box is valid.
	 */
	@Override
	public void setState(int state) {
		if (!invalid)
			extraState = state;
	}

	/**
	 * Paints a side marker for the frame's paragraphs in the view's highlight color. The marker
	 * coordinate is placed just outside the box on the side chosen by direction and mode (mode 2
	 * one side, other nonzero modes the other), the clip is narrowed to a band around the box, and
	 * each child meeting that band paints its own highlight. Clip and color are restored at the
	 * end.
	 */
	@Override
	public void paintHighlight(DocumentModel doc, FontConfig iDrawContext, float f, float f1, float zoom, int mode) {
		if (mode == 0 || isCollapsed())
			return;
		CellRef docEle = doc.getParagraphAt(getRangeStart(doc)).getElement();
		AttrStyleManager manager = (AttrStyleManager)doc.getStyleManager();
		short attrs[] = manager.getAttributes(docEle);
		float f3 = manager.getMeasureOf(attrs);
		// The returned indents are not used; only the measure feeds the band position.
		manager.getRightIndent(attrs);
		manager.getFirstIndent(attrs);
		Color color = ((WpDocument)doc).getViewSettings().getHighlightColor();
		float f_x = f + getX2();
		float f_y = f1 + getY2();
		short dir = getDirection();
		Shape shape = iDrawContext.getClip();
		Rectangle rectangle = iDrawContext.getClipBounds();

		Rectangle rectangle2 = new Rectangle(rectangle);
		// Gap between the box and the marker, scaled by zoom.
		float f2 = GlyphSpacing.MARK_GAP*zoom;
		if (dir == 2) {
			float width = getHorAlignMode() == 0 ? getWidth5() : computeWidth();
			// Example: x 10, width 100, zoom 2, gap 4: mode 2 gives 10·2 + 2·100 + 4 = 224, right
			// of the box; other modes give 20 − 4 = 16.
			f_x = f_x * zoom + (mode == 2 ? zoom * width + f2 : -f2);

			// The band starts 18 units past the paragraph measure, clamped at 0.
			rectangle2.x = (int)((f3 + 18.0F) * zoom);
			if (rectangle2.x < 0) rectangle2.x = 0;
			rectangle2.width = (int)((width + 2.0F * getX2()) * zoom);
			iDrawContext.setClip(rectangle2.x, rectangle.y, rectangle2.width, rectangle.height);
		} else if (dir == 0) {
			float height = getVerAlignMode() == 0 ? getHeight() : computeHeightDefault();
			f_y = f_y * zoom + (mode == 2 ? -f2 : zoom * height + f2);
			rectangle2.y = (int)(f1 * zoom - f2);
			if (rectangle2.y < 0) rectangle2.y = 0;
			rectangle2.height = (int)((height + 2.0F * getY2()) * zoom) + (int)(2.0F * f2);
			iDrawContext.setClip(rectangle.x, rectangle2.y, rectangle.width, rectangle2.height);
		} else if (dir == 1) {
			float height = getVerAlignMode() == 0 ? getHeight() : computeHeightDefault();
			f_y = f_y * zoom + (mode == 2 ? zoom * height + f2 : -f2);
			rectangle2.y = (int)(f1 * zoom - f2);
			if (rectangle2.y < 0) rectangle2.y = 0;
			rectangle2.height = (int)((height + 2.0F * getY2()) * zoom) + (int)(2.0F * f2);
			iDrawContext.setClip(rectangle.x, rectangle2.y, rectangle.width, rectangle2.height);
		}
		Color color1 = iDrawContext.getColor();
		LayoutNode pacTextChild = getFirstChild();
		iDrawContext.setColor(color);
		// Converts the band back to unscaled coordinates relative to the box, with a 2-unit margin
		// and 5 units of extra size, for the child intersection test.
		rectangle2.x = (int)(rectangle2.x - f*zoom);
		rectangle2.y = (int)(rectangle2.y - f1*zoom);
		rectangle2.x = (int)(rectangle2.x / zoom ) - 2;
		rectangle2.y = (int)(rectangle2.y / zoom ) - 2;
		rectangle2.width = (int)(rectangle2.width / zoom) + 5;
		rectangle2.height = (int)(rectangle2.height / zoom) + 5;

		for (; pacTextChild != null; pacTextChild = pacTextChild.getNext()) {
			if (!pacTextChild.intersects(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height))
				continue;
			((LayoutElement)pacTextChild).paintHighlight(doc, iDrawContext, f_x, f_y, zoom, mode);
		}

		iDrawContext.setClip(shape);
		iDrawContext.setColor(color1);
	}

	/**
	 * Places and sizes the box, then lays out its lines. Absolute positions come from the frame
	 * attributes, the available extent from the frame size or the parent's size, and the final
	 * size from the measured content according to the alignment modes. computeLevels runs after
	 * setWidth because it compares children against that width, and items are gathered only once
	 * lines exist.
	 */
	private void layoutChildren(Vector stringBuffer, Vector arrayList) {

		if (this.childList2 != null) {
			this.childList2.clear();
		}
		float f = 0.0F;
		// values at or above 2147483642 are alignment codes, not positions
		if (layoutProps.getHorPosition() < 2147483642) {
			// Positions are divided by 100 and scaled by POINT_TO_PIXEL, while the width and
			// height below are only scaled.
			f = (float)layoutProps.getHorPosition() * DlgUtility.POINT_TO_PIXEL / 100F ;
			if (layoutProps.getHorizontalAnchor() == 1) {
				// With anchor 1 the X of each ancestor is added, from the parent upward, stopping
				// before the first ancestor of type 8.
				LayoutNode pacTextChild = getParent();
				do {
					if (pacTextChild == null)
						break;
					f += pacTextChild.getX();
					pacTextChild = pacTextChild.getParent();
				} while (pacTextChild.getNodeType() != 8);
			}

			// Example: position 10 px and ancestor sum −30 give f = −20, so X = 10 + (−20) = −10;
			// when f is not negative X is the position alone.
			if (f < 0.0F && layoutProps.getHorizontalAnchor() == 1)
				setX((float)layoutProps.getHorPosition() * DlgUtility.POINT_TO_PIXEL / 100F  + f);
			else
				setX((float)layoutProps.getHorPosition() * DlgUtility.POINT_TO_PIXEL / 100F );
			originX = getX2();
		}
		float f1 = 0.0F;
		if (layoutProps.getVerPosition() < 2147483642) {
			f1 = (float)layoutProps.getVerPosition() * DlgUtility.POINT_TO_PIXEL / 100F ;
			if (layoutProps.getVerticalAnchor() == 1) {
				LayoutNode pacTextChild = getParent();
				do {
					if (pacTextChild == null)
						break;
					f1 += pacTextChild.getY();
					pacTextChild = pacTextChild.getParent();
				} while (pacTextChild.getNodeType() != 8);
			}
			if (f1 < 0.0F && layoutProps.getVerticalAnchor() == 1)
				setY((float)layoutProps.getVerPosition() * DlgUtility.POINT_TO_PIXEL / 100F  + f1);
			else
				setY((float)layoutProps.getVerPosition() * DlgUtility.POINT_TO_PIXEL / 100F );
			originY = getY2();
		}

		float f2 = layoutProps.getWidth() * DlgUtility.POINT_TO_PIXEL;
		float f3 = layoutProps.getHeight() * DlgUtility.POINT_TO_PIXEL;
		if(getParent() != null) {
			LayoutNode pacTextChild = getParent();
			// With width rule 0, a positive parent width replaces the frame width and also becomes
			// minWidth; height follows the same rule.
			if(layoutProps.getWidthRule() == 0 && pacTextChild.getWidth() > 0) {
				f2 = minWidth = pacTextChild.getWidth();
			}
			if(layoutProps.getHeightRule() == 0 &&  pacTextChild.getHeight() > 0) {
				 f3 = minHeight = pacTextChild.getHeight();
			}
		}
		// Alignment mode 0 lays out against the fixed size, mode 2 against minWidth or minHeight,
		// which stay Float.MAX_VALUE without a parent size.
		float width = getHorAlignMode() == 0 ? f2 : minWidth;
		float height = getVerAlignMode() == 0 ? f3 : minHeight;
		layoutLines(width, height, stringBuffer, arrayList);
		if (direction == 2)
		{
		    if (getHorAlignMode() == 2 )
		    {
		       // Size to content: the box takes the widest line, or DPIAdjust(20) when nothing was
		       // measured, and lines are realigned within that width.
		       width = contentWidth;
			   if(width == 0) {
				   width = UIConstants.DPIAdjust(20);
			   }
		       alignChildren(width, height);
		    }
		    height = getVerAlignMode() == 2 ? contentHeight : f3;
		    if(layoutProps.getHeightRule() == 1 && height < f3) { // keep at least the specified height
		    	height = f3;
		    }

		} else
		if (direction == 1 || direction == 0)
		{
			if (getVerAlignMode() == 2)
			{
				// In vertical directions the content height is capped at the available height when
				// a positive one is known.
				if(height>0.0F) {
					height = Math.min(contentHeight, height);
				} else {
					height = contentHeight;
				}
				if(layoutProps.getHeightRule() == 1 && height < f3) { // keep at least the specified height
					height = f3;
			    }
				alignChildren(width, height);
			}
			// Width is the measured column total in mode 2, else the frame width.
			width = getHorAlignMode() == 2 ? contentWidth : f2;
		}


		setWidth(width);
		setHeight(height);

		// Border-style spacing, level margins and item gathering all act on the size set just
		// above.
		distributeSpacing(width, height, direction);
		computeLevels();
		appendItems(stringBuffer);
		appendItems(arrayList);
		propagateChildren();
	}

	/**
	 * Flows the paragraph records into lines and links them as children of this box. Each
	 * direction branch collapses hidden paragraphs, merges adjacent borders, lays out one line,
	 * pushes any remainder back onto the chain and accumulates the content extent; the vertical
	 * branches also stretch or reposition columns afterwards. maxV is the remaining extent budget,
	 * reduced by each line's extent.
	 */
	private void layoutLines(float width, float height, Vector stringBuffer, Vector arrayList)
	{
		FrameChain frameChain =getChildChain();
		if (frameChain == null)
			return;
        // The chain is reset so each pass starts at the first record with no owner and no limit.
        frameChain.reset(0);
		LayoutNode layoutNode = frameChain.nextNode();
		float startX=0;
		float startY= 0;
		frameChain.setRecycle(false);
		frameChain.setOwner(null);
		frameChain.setLimit(Integer.MAX_VALUE);
		int flags = FlagUtil.set(0, 6, false);
		LayoutNode preNode = null ;
		PooledFrameBorder preBorder = null;
		float offV = 0.0F;
		float offH = 0.0F;
		int hit =0;
		float maxV = Float.MAX_VALUE;
		if(layoutNode!=null)
		{
			  // The first node is detached from any earlier sibling so it can become the first
			  // child.
			  layoutNode.setPrevious(null);
	    }
		if (direction == 2) {
			contentWidth = 0;
			boolean horAlignable = getHorAlignMode() == 2 || getHorAlignMode() == 1;
			// Flag bit 9 is set whenever the horizontal alignment mode is not 0.
			flags = FlagUtil.set(flags, 9, getHorAlignMode() != 0);
			tempState.startTime = -1L;
			while (layoutNode != null)

			{
				TextRun pao ;
				// hidden paragraphs are collapsed and their range remembered
				for ( pao= layoutNode.getTextRun(); LayoutUtils.canAdvanceOverRange(docModel, context, pageState, section, pao); pao= layoutNode.getTextRun()) {
					tempState.active = true;
					if (tempState.startTime == -1L)
						tempState.startTime = pao.getStartOffset(docModel);
					tempState.endTime = pao.getEndOffset(docModel);
					layoutNode.setCollapsed(true);
					layoutNode = frameChain.nextNode();
					// Reaching the chain's end while skipping hidden paragraphs closes the
					// hidden-range record.
					if (layoutNode == null) {
						tempState.active = false;
						tempState.startTime = tempState.endTime = -1L;
						break;
					}
					((LayoutElement)layoutNode).setChildCount(0);
				}

				if (layoutNode == null)
					break;
				layoutNode.setCollapsed(false);

				long oEnd = pao.getEndOffset(docModel);
				layoutNode.setNext(null);
				// The first placed node becomes the first child; later ones are chained after
				// preNode with this box as their parent.
				if (preNode == null) {
					appendChild(layoutNode);
					layoutNode.setParent(this);
				} else {
					layoutNode.setParent(this);
					layoutNode.setPrevious(preNode);
					preNode.setNext(layoutNode);
				}
				context.loadStyle(pageState.effects, pao, tempState);
				tempState.pending = false;
				// When the width is content-sized, line alignment is cleared here and applied
				// afterwards by alignChildren or paintChildFrames.
				if (horAlignable)
					tempState.lineStyle = 0;
				PreviewController.setPreviewTarget((LayoutElement)layoutNode, docModel);
				PreviewController.applyArrowhead(((LayoutElement)layoutNode).drawContext, pageState, tempState);

				PooledFrameBorder curBorder = FlowPainter.createBorder(preNode, (LayoutElement)layoutNode, section, tempState, (short)2);
				float savedSpace = 0.0F;
				boolean border = false;
				// adjacent borders are merged
				if (preBorder != null && curBorder != null && preBorder.bottomBorder) {
					// The previous bottom border and its spacing are taken back from the running
					// offset; a current border on side 0 adds its own top spacing, which is later
					// stored as the previous border's bottom spacing. Example: bottom space 4,
					// width 1, top space 3 give a net shift of −2.
					float extra = preBorder.bottomSpace + preBorder.getBottomWidth();
					offH -= extra;
					startY -= extra;
					savedSpace = 0.0F;
					if (curBorder.side == 0) {
						offH += curBorder.topSpace;
						startY +=curBorder.topSpace;
						savedSpace = curBorder.topSpace;
					}
					border = true;
				}

				// Returns the node that must continue on a later line, or null when the paragraph
				// fitted.
				LayoutNode nextNode = FlowPainter.layoutHorizontalLine(docModel, pageState, section, tempState, (LayoutElement)layoutNode, stringBuffer, arrayList, offV, offH, width, maxV, oEnd, true, flags);


				float extra = layoutNode.getExtent((byte)1);
				maxV -=  extra ;

				// Stops when the budget is used up, a remainder was returned, or a following
				// paragraph has no height. The remainder goes back onto the chain disabled; when
				// it is the node itself nothing was placed, so the node is unlinked from this box.
				if ( maxV < 0 || (nextNode != null || ( preNode != null &&  extra  <= 0))) {

					if (nextNode != null) {
						nextNode.setDisabled(true);
						frameChain.pushBack(nextNode);
					}


					if(nextNode == layoutNode) {
						if(layoutNode.getPrevious() != null)
							layoutNode.getPrevious().setNext(null);
						layoutNode.setPrevious(null);
						if(layoutNode == getFirstChild()) {
							setFirstChild(null);
						}
					}
					// Ends the pass when nothing was placed or the line has no extent; otherwise
					// the placed part is kept and layout continues with the remainder.
					if(extra <= 0 || nextNode == layoutNode) {
						break;
					}
				}

				float extra2 = layoutNode.getExtent((byte)1);
				if(border) {
					preBorder.setBottomJoined(true);
					preBorder.bottomSpace = savedSpace;
				}
				// Items anchored within the line's range are added to stringBuffer.
				FlowUtil.attachItems(docModel, this, layoutNode, layoutNode.getRangeStart(docModel), layoutNode.getRangeEnd(docModel), stringBuffer, false);



				preNode = layoutNode;
				preBorder = curBorder;
				if (getHorAlignMode() == 1) {
					paintChildFrames(docModel, tempState, layoutNode, width, (short)2);
				}


				 // Content width is the widest line seen so far.
				 float measure = measureColumnWidth(layoutNode);

		        contentWidth = Math.max(contentWidth, measure);
				startY += extra2;
				offH += extra2;


				// When the line ends past the paragraph end, the chain is split there and the
				// following record starts at that offset with state 3; otherwise, when nothing
				// remains, the next record's child count is reset.
				long endOffset = layoutNode.getRangeEnd(docModel);
				if (endOffset > layoutNode.getEndOffset(docModel)) {
					getChildChain().splitAt(endOffset);
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setCursorOffset(endOffset, docModel);
						((LayoutElement)layoutBase).setState(3);
					}
				} else if(nextNode == null) {
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setChildCount(0);
					}
				}
				layoutNode = nextNode != null ? nextNode : getChildChain().nextNode();
				// stretch the last line to the frame's minimum height
				if(layoutNode == null && preNode != null && layoutProps.getHeightRule() != 0) {
					// Example: a minimum height of 100 px with 70 px laid out adds 30 to the last
					// line's bottom border spacing, or to its height when it has no border.
					float minExtent = layoutProps.getHeight() * DlgUtility.POINT_TO_PIXEL;

					if(minExtent > startY) {
						float extraH = minExtent - startY;

							if (((LayoutElement)preNode).borderDecor != null)
							{

								((LayoutElement)preNode).borderDecor.bottomSpace += extraH;

								startY = minExtent;
								// layoutNode is null here, so continue ends the loop.
								continue;
							}else {
							preNode.setHeight(preNode.getHeight() + extraH);
							startY = minExtent;
							}

					}

				}
			}

			// Content height is the stacked line height after border merges and stretching.
			contentHeight = startY;


		} else if (direction == 1) {
			contentHeight = 0;
			boolean verAlignable = getVerAlignMode() == 2 || getVerAlignMode() == 1;
			flags = FlagUtil.set(flags, 9, getVerAlignMode() != 0);



			// The hidden-range start is kept while a hidden run is still open from earlier.
			if (!tempState.active)
				tempState.startTime = -1L;
			while (layoutNode != null)
			{
				TextRun pao;
				for (pao= layoutNode.getTextRun(); LayoutUtils.canAdvanceOverRange(docModel, context, pageState, section, pao); pao= layoutNode.getTextRun()) {
					tempState.active = true;
					if (tempState.startTime == -1L)
						tempState.startTime = pao.getStartOffset(docModel);
					tempState.endTime = pao.getEndOffset(docModel);

					layoutNode.setCollapsed(true);
					layoutNode = getChildChain().nextNode();
					if (layoutNode == null) {
						tempState.active = false;
						tempState.startTime = tempState.endTime = -1L;
						break;
					}
					((LayoutElement)layoutNode).setChildCount(0);
				}

				if (layoutNode == null)
					break;
				long oEnd = pao.getEndOffset(docModel);
				// Type 4 nodes are skipped in vertical layouts and are never linked as children.
				if (layoutNode.getNodeType() == 4) {
					layoutNode = getChildChain().nextNode();
					continue;
				}
				layoutNode.setNext(null);
				if (preNode == null) {
					appendChild(layoutNode);
					layoutNode.setParent(this);
				} else {
					layoutNode.setParent(this);
					layoutNode.setPrevious(preNode);
					preNode.setNext(layoutNode);
				}
				context.loadVerticalStyle(pao, tempState);
				tempState.pending = false;
				if (verAlignable)
					tempState.lineStyle = 0;
				PooledFrameBorder curBorder =FlowPainter.createBorder(preNode, (LayoutElement)layoutNode, section, tempState, (short)1);
				float savedSpace = 0.0F;
				boolean border = false;
				// Same border merge as horizontal layout on the left side; a current border on
				// side 3 contributes its right spacing instead.
				if (preBorder != null && curBorder != null && preBorder.leftBorder) {
					float extra = preBorder.leftSpace + preBorder.getLeftWidth();
					offV -= extra;
					startX -= extra;
					savedSpace = 0.0F;
					if (curBorder.side == 3) {
						offV += curBorder.rightSpace;
						startX += curBorder.rightSpace;
						savedSpace = curBorder.rightSpace;
					}
					border = true;
				}
				LayoutNode nextNode = FlowPainter.layoutVerticalLine(docModel, pageState, section, tempState, (LayoutElement)layoutNode, stringBuffer, arrayList, offV, offH, maxV, height, oEnd, true, flags);



				// Extent along x, since each vertical line forms a column.
				float extra = layoutNode.getExtent((byte)0);
				maxV -= extra;
				if ( maxV < 0 || ( nextNode != null || ( preNode != null && extra  <= 0))) {

					if (nextNode != null ) {
						nextNode.setDisabled(true);
						getChildChain().pushBack(nextNode);
					}

					if(nextNode == layoutNode) {
						if(layoutNode.getPrevious() != null)
							layoutNode.getPrevious().setNext(null);
						layoutNode.setPrevious(null);
						if(layoutNode == getFirstChild()) {
							setFirstChild(null);
						}
					}
					// Unlike horizontal layout, a placed column with a remainder sets hit, so the
					// pass ends once this column is finished.
					if (extra > 0 && nextNode != layoutNode ) {
						hit = 1;
					} else {
						break;
					}

				}



				float extra2 = layoutNode.getExtent((byte)0);


				if(border) {
					preBorder.setLeftJoined(true);
					preBorder.leftSpace = savedSpace;
				}


				FlowUtil.attachItems(docModel, this, layoutNode, layoutNode.getRangeStart(docModel), layoutNode.getRangeEnd(docModel), stringBuffer, false);


				preNode = layoutNode;
				preBorder = curBorder;
				if (getVerAlignMode() == 1) {
					paintChildFrames(docModel, tempState, layoutNode, height, (short)1);
				}



				// Content height is the tallest column.
				float measure = measureRowHeight(layoutNode);

				contentHeight = Math.max(contentHeight, measure);

				offV += extra2;
				startX += extra2;


				long endOffset = layoutNode.getRangeEnd(docModel);
				if (endOffset > layoutNode.getEndOffset(docModel)) {
					getChildChain().splitAt(endOffset);
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setCursorOffset(endOffset, docModel);
						((LayoutElement)layoutBase).setState(3);
					}
				} else if(nextNode == null) {
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setChildCount(0);
					}
				}
				if(hit == 1) break;
				layoutNode = nextNode != null ? nextNode : getChildChain().nextNode();
			}
			// startX now holds the sum of column widths.
			contentWidth = startX;

			float lineWidth = 0.0F;
			// The frame width (width rule set) or minWidth (mode 0) replaces the measured total
			// unless the mode is 2.
			if (layoutProps.getWidthRule() != 0) {
				lineWidth = layoutProps.getWidth() * DlgUtility.POINT_TO_PIXEL;
			} else if (getHorAlignMode() == 0) {
				lineWidth = minWidth;
			}
			if (getHorAlignMode() != 2) {
				startX = lineWidth;
				contentWidth = lineWidth;
			}
			// columns are placed from right to left
			for (layoutNode = getFirstChild(); layoutNode != null; layoutNode = layoutNode.getNext()) {
				// Example: width 100 with columns 30 and 40 wide: the first starts at 70, the
				// second at 30, before margins and left borders are added.
				startX -= layoutNode.getExtent((byte)0);
				PooledFrameBorder frameBorder = (PooledFrameBorder)layoutNode.getBorderDecor();
				layoutNode.setX(startX + layoutNode.getMarginLeft() + (frameBorder != null ? frameBorder.getLeftWidth() + frameBorder.leftSpace : 0.0F));
			}
			// Leftover space at the left edge is given to the last column's left border spacing so
			// its border reaches the column.
			if (lineWidth > startX) {
				LayoutElement lastNode = (LayoutElement)getLastChild();
				if (lastNode.borderDecor != null) {
					float extra =lastNode.getX2() - lastNode.borderDecor.getLeftEdge();
					lastNode.borderDecor.leftSpace = extra;
				}
			}
		} else if (direction == 0) {
			// Same flow as direction 1, but without the hit stop or right-to-left placement, and
			// with borders merged on the right.
			contentHeight = 0;
			boolean verAlignable = getVerAlignMode() == 2 || getVerAlignMode() == 1;
			flags = FlagUtil.set(flags, 9, getVerAlignMode() != 0);


			if (!tempState.active)
				tempState.startTime = -1L;
			while (layoutNode != null) {
				TextRun pao ;
				for (pao= layoutNode.getTextRun(); LayoutUtils.canAdvanceOverRange(docModel, context, pageState, section, pao); pao= layoutNode.getTextRun()) {
					tempState.active = true;
					if (tempState.startTime == -1L)
						tempState.startTime = pao.getStartOffset(docModel);
					tempState.endTime = pao.getEndOffset(docModel);
					layoutNode.setCollapsed(true);
					layoutNode = getChildChain().nextNode();
					if (layoutNode == null) {
						tempState.active = false;
						tempState.startTime = tempState.endTime = -1L;
						break;
					}
					((LayoutElement)layoutNode).setChildCount(0);
				}

				if (layoutNode == null)
					break;
				if (layoutNode.getNodeType() == 4) {
					layoutNode = getChildChain().nextNode();
					continue;
				}
				layoutNode.setNext(null);
				if (preNode == null) {
					appendChild(layoutNode);
					layoutNode.setParent(this);
				} else {
					layoutNode.setParent(this);
					layoutNode.setPrevious(preNode);
					preNode.setNext(layoutNode);
				}
				context.loadVerticalStyle(pao, tempState);
				tempState.pending = false;
				if (verAlignable)
					tempState.lineStyle = 0;
				PooledFrameBorder curBorder = FlowPainter.createBorder(preNode, (LayoutElement)layoutNode, section, tempState, (short)0);
				float savedSpace = 0.0F;
				boolean border = false;
				// Right-side border merge; a current border on side 2 contributes its left
				// spacing.
				if (preBorder != null && curBorder != null && preBorder.rightBorder) {
					float extra = preBorder.rightSpace + preBorder.getRightWidth();
					offV -= extra;
					startX -= extra;
					savedSpace = 0.0F;
					if (curBorder.side == 2) {
						offV += curBorder.leftSpace;
						startX += curBorder.leftSpace;
						savedSpace = curBorder.leftSpace;
					}
					border = true;
				}
				long oEnd = pao.getEndOffset(docModel);
				LayoutNode nextNode;
				// Writing mode 7, set by relayout from the frame direction, selects stacked rather
				// than rotated lines.
				if (section.writingMode == 7)
					nextNode = FlowPainter.layoutStackedLine(docModel, pageState, section, tempState, (LayoutElement)layoutNode, stringBuffer, arrayList, offV, offH, maxV, height, oEnd, true, flags);
				else
					nextNode = FlowPainter.layoutRotatedLine(docModel, pageState, section, tempState, (LayoutElement)layoutNode, stringBuffer, arrayList, offV, offH, maxV, height, oEnd, true, flags);


				float extra = layoutNode.getExtent((byte)0);
				maxV -= extra;
				if ( maxV < 0 || ( nextNode != null || ( preNode != null && extra  <= 0 ))) {

					if (nextNode != null ) {
						nextNode.setDisabled(true);
						getChildChain().pushBack(nextNode);
					}

					if(nextNode == layoutNode) {
						if(layoutNode.getPrevious() != null)
							layoutNode.getPrevious().setNext(null);
						layoutNode.setPrevious(null);
						if(layoutNode == getFirstChild()) {
							setFirstChild(null);
						}
					}
					if (extra <= 0 || nextNode == layoutNode ) {
						break;
					}


				}


				float extra2 = layoutNode.getExtent((byte)0);
				if(border) {
					preBorder.setRightJoined(true);
					preBorder.rightSpace = savedSpace;
				}


				FlowUtil.attachItems(docModel, this, layoutNode, layoutNode.getRangeStart(docModel), layoutNode.getRangeEnd(docModel), stringBuffer, false);


				preNode = layoutNode;
				preBorder = curBorder;
				if (getVerAlignMode() == 1) {
					paintChildFrames(docModel, tempState, layoutNode, height, (short)0);
				}


				float measure = measureRowHeight(layoutNode);




				contentHeight = Math.max(contentHeight, measure);

				offV += extra2;
				startX += extra2;

				long endOffset = layoutNode.getRangeEnd(docModel);
				if (endOffset > layoutNode.getEndOffset(docModel)) {
					getChildChain().splitAt(endOffset);
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setCursorOffset(endOffset, docModel);
						((LayoutElement)layoutBase).setState(3);
					}
				} else if(nextNode == null) {
					LayoutNode layoutBase = getChildChain().peekNode();
					if (layoutBase != null) {
						((LayoutElement)layoutBase).setChildCount(0);
					}
				}
				layoutNode = nextNode != null ? nextNode : getChildChain().nextNode();
				// stretch the last column to the frame's minimum width
				if(layoutNode == null && preNode != null) {
					float minExtent = 0.0f;
					// Minimum width is the frame width when a width rule is set, minWidth in mode
					// 0, else 0 so nothing is stretched.
					if (layoutProps.getWidthRule() != 0) {
						minExtent = layoutProps.getWidth() * DlgUtility.POINT_TO_PIXEL;
					} else if (getHorAlignMode() == 0) {
						minExtent = minWidth;
					}

					if(minExtent > startX) {
						float extraH = minExtent - startX;

							if (((LayoutElement)preNode).borderDecor != null)
							{

								((LayoutElement)preNode).borderDecor.rightSpace += extraH;

								startX = minExtent;
								continue;
							} else {
								preNode.setWidth(preNode.getWidth()+extraH);
								startX = minExtent;
							}


					}


				}
			}

			contentWidth = startX;
		}
		// With a section footer, the footer bounds of the anchor holding this paragraph are
		// recomputed and that anchor is invalidated in its page layout.
		if (section.docFooter != null) {
			Anchor anchor = null;
			Component component = getComponent();
			if (component != null && (component instanceof DocumentPane))
				anchor = LayoutUtils.findAnchor((DocumentPane)component, position.getStartOffset(docModel));
			if (anchor != null) {
				PageLayout3 pageLayout = PageLayout3.getInstance();
				anchor.setFooterBounds(pageLayout.computeFooterBounds(anchor, docModel, section.docFooter, anchor.getPageBox()), docModel);
				PageLayoutView pageLayoutView = (PageLayoutView)anchor.getParent();
				if (pageLayoutView != null) {
					LayoutBase layoutBase = (LayoutBase)pageLayoutView.getLayout();
					layoutBase.invalidate(anchor, 2);
				}
			}
		}

	}

	/**
	 * Realigns placed nodes within width (horizontal) or height (vertical) after size-to-content
	 * sizing. Available space is the extent minus the paragraph's lineWidth and miterLimit; type 4
	 * nodes align themselves, type 3 nodes take the full space and align their inline content, and
	 * others shift by none, half or all of the slack for line style 0, 1 or 2.
	 */
	private void alignChildren(float width, float height) {
		// Stays false, so every type 3 node has its inline content aligned.
		boolean decorated = false;
		LayoutNode layoutNode = getFirstChild();
		if (direction == 2) {
			while (layoutNode != null)
			{
				TextRun pao = layoutNode.getTextRun();
				context.loadStyle(pageState.effects, pao, tempState);
				float totalMargin = width - tempState.lineWidth - tempState.miterLimit;
				if (layoutNode.getNodeType() != 3) {
					if (layoutNode.getNodeType() == 4) {
						CursorFinder.align((TextFlowEditor)layoutNode, tempState.lineStyle, totalMargin);
					} else {
						float ratio = 0.0F;
						if (tempState.lineStyle == 1)
							ratio = 0.5F;
						else
						if (tempState.lineStyle == 2)
							ratio = 1.0F;

						// Example: space 200, node width 120, line style 1: X moves by (200 − 120)
						// × 0.5 = 40.
						float posX = layoutNode.getX() + (totalMargin -layoutNode.getWidth()) * ratio;
						layoutNode.setX(posX);
					}
				} else {
					layoutNode.setWidth(totalMargin);
					if (!decorated) {
						paintChildFrames(docModel, tempState, layoutNode, totalMargin, (short)2);
					}
				}
				layoutNode = layoutNode.getNext();
			}
		} else if (direction == 1) {
			while (layoutNode != null) {
				TextRun pao = layoutNode.getTextRun();
				context.loadVerticalStyle(pao, tempState);
				float totalMargin = height - tempState.lineWidth - tempState.miterLimit;
				if (layoutNode.getNodeType() != 3) {
					if (layoutNode.getNodeType() == 4) {
						CursorFinder.align((TextFlowEditor)layoutNode, tempState.lineStyle, totalMargin);
					} else {
						float ratio = 0.0F;
						if (tempState.lineStyle == 1)
							ratio = 0.5F;
						else
						if (tempState.lineStyle == 2)
							ratio = 1.0F;
						 float posX = layoutNode.getY() + (totalMargin - layoutNode.getHeight()) * ratio;
						layoutNode.setY(posX);
					}
				} else {
					layoutNode.setHeight(totalMargin);
					if (!decorated) {
						paintChildFrames(docModel, tempState, layoutNode, totalMargin, (short)1);
					}
				}
				layoutNode = layoutNode.getNext();
			}
		} else if (direction == 0) {
			while (layoutNode != null) {
				TextRun pao = layoutNode.getTextRun();
				context.loadVerticalStyle(pao, tempState);
				float totalMargin = height - tempState.lineWidth - tempState.miterLimit;
				if (layoutNode.getNodeType() != 3) {
					if (layoutNode.getNodeType() == 4) {
						CursorFinder.align((TextFlowEditor)layoutNode, tempState.lineStyle, totalMargin);
					} else {
						float ratio = 0.0F;
						if (tempState.lineStyle == 1)
							ratio = 0.5F;
						else
						if (tempState.lineStyle == 2)
							ratio = 1.0F;

						// Direction 0 shifts toward smaller Y, opposite to direction 1.
						float posX = (layoutNode.getY() - (totalMargin - layoutNode.getHeight()) * ratio);
						layoutNode.setY(posX);

					}
				} else {
					layoutNode.setHeight(totalMargin);
					if (!decorated) {
						paintChildFrames(docModel, tempState, layoutNode, totalMargin, (short)0);
					}
				}
				layoutNode = layoutNode.getNext();
			}
		}
	}

	/**
	 * Aligns each inline item of a line within extent f less the current indent, then finishes the
	 * line. The indent is the first-line indent when the line starts its paragraph, switching to
	 * the regular indent after the first item; a decoration's indent is added once, before the
	 * first item, with the base reset to 0 when pageState.startOffset is 2.
	 */
	private void paintChildFrames(DocumentModel doc, ShapeStyle fe, LayoutNode pacBase, float f, short sh) {
		LayoutNode layoutBase = ((LayoutElement)pacBase).getFirstInline();
		TextObject trecord = ((LayoutElement)pacBase).getDecoration();
		boolean firstline = (pacBase.getRangeStart(doc) == pacBase.getParagraphStart(doc) ? true
				: false);
		float indent = FlowPainter.getLineIndent(section, (LayoutElement)pacBase, fe, firstline);
		for (; layoutBase != null; layoutBase = layoutBase.getNext()) {


			if (trecord != null) {
				if(pageState.startOffset == 2)
				indent = 0.0F;
				indent += trecord.getIndent();
			}

			if (layoutBase.getNodeType() == 40)
				((ParagraphBox)layoutBase).alignContent(pageState, section, fe, trecord, f - indent, sh);
			else
				((LayoutNodeImpl)layoutBase).alignContent(pageState, section, fe, trecord, f - indent, sh);

			if(firstline) {
				indent = FlowPainter.getLineIndent(section, (LayoutElement)pacBase, fe, false);
				firstline = false;
			}
			if (trecord != null)
				trecord = null;

		}

		((LayoutElement)pacBase).finishInline();
	}

	/**
	 * Distributes unused space along the stacking axis by section.borderStyle: 1 shifts all
	 * children by half the slack, 2 by all of it, 3 spreads it evenly between children, 0 does
	 * nothing. Horizontal frames move Y; vertical ones move X, with direction 1 moving toward
	 * smaller X.
	 */
	private void distributeSpacing(float width, float height, short direction) {
		if (section.borderStyle == 0)
			return;
		if (section.borderStyle == 1) {
			if (direction == 2) {
				float totalMargin = (height - contentHeight) / 2.0F;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setY(layoutBase.getY() + totalMargin);
			} else if (direction == 1) {
				float totalMargin = (width - contentWidth) / 2.0F;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setX(layoutBase.getX() - totalMargin);
			} else if (direction == 0) {
				float totalMargin = (width - contentWidth) / 2.0F;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setX(layoutBase.getX() + totalMargin);
			}
			if (direction == 3) {
				float totalMargin = (height - contentHeight) / 2.0F;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setY(layoutBase.getY() - totalMargin);
			}
		} else if (section.borderStyle == 2) {
			if (direction == 2) {
				float totalMargin = height - contentHeight;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setY(layoutBase.getY() + totalMargin);
				return;
			}
			if (direction == 0) {
				float totalMargin = width - contentWidth;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setX(layoutBase.getX() + totalMargin);
				return;
			}
			if (direction == 1) {
				float totalMargin = width - contentWidth;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
					layoutBase.setX(layoutBase.getX() - totalMargin);
				return;
			}
			float totalMargin = height - contentHeight;
			for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase.getNext())
				layoutBase.setY(layoutBase.getY() - totalMargin);
		} else if (section.borderStyle == 3) {
			int childCount =0;
			for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase
					.getNext())
				childCount++;
			// childCount becomes the number of gaps; with one child or none positions stay
			// unchanged.
			if (--childCount < 1)
				return;
			if (direction == 2) {
				// Example: height 300, content 240, four children: gap 20, so offsets are 0, 20,
				// 40 and 60.
				float totalMargin = (height - contentHeight) / (float)childCount;
				if (totalMargin <= 0.0F)
					return;
				int i = 0;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase
						.getNext()) {
					layoutBase.setY(layoutBase.getY() + (float)i * totalMargin);
					i++;
				}

			} else if (direction == 0) {
				float totalMargin = (width - contentWidth) / (float)childCount;
				if (totalMargin <= 0.0F)
					return;
				int i = 0;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase
						.getNext()) {
					layoutBase.setX(layoutBase.getX() + (float)i * totalMargin);
					i++;
				}
			} else if (direction == 1) {
				float totalMargin = (width - contentWidth) / (float)childCount;
				if (totalMargin <= 0.0F)
					return;
				int i = 0;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase
						.getNext()) {
					layoutBase.setX(layoutBase.getX() - (float)i * totalMargin);
					i++;
				}
			} else {
				float totalMargin = (height - contentHeight) / (float)childCount;
				if (totalMargin <= 0.0F)
					return;
				int i = 0;
				for (LayoutNode layoutBase = getFirstChild(); layoutBase != null; layoutBase = layoutBase
						.getNext()) {
					layoutBase.setY(layoutBase.getY() - (float)i * totalMargin);
					i++;
				}
			}
		}
	}

	/**
	 * Returns 2 (size to content) only for width rule 0 with a single paragraph whose text flow is
	 * not 4; otherwise 0 (fixed width).
	 */
	private short getHorAlignMode() {
		if (layoutProps.getWidthRule() == 0
				&& getChildList().size() == 1) {
				if(context.getTextFlow(getTextRun()) == 4)
					return 0;
				else
					return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Height is fixed (0) only for height rule 2; every other rule sizes to content (2).
	 */
	private short getVerAlignMode() {
		if (layoutProps.getHeightRule() == 2)
			return 0;
		else
			return 2;
	}

	/**
	 * Finds the paragraph record containing offset. Negative offsets clamp to 0, and the offset
	 * steps back one when biased before and past its area start, or when it equals its area end,
	 * so the lookup lands on a character inside the text.
	 */
	public LayoutNode findChildAt(DocumentModel doc, long offset, boolean before) {
		if (offset < 0L)
			offset = 0L;
		if (before && offset > doc.getAreaStart(offset) || offset == doc.getAreaEnd(offset))
			offset--;
		return getChildList().findByOffset(offset, doc);
	}
	/**
	 * Computes a caret position for a move in direction byte0 starting from l; -1 and -2 request
	 * the last and first position. Moves along a line are delegated record by record, following a
	 * child's -2 to the next record and other failures to the one before; other moves pass the
	 * point, clamped into this box, to each child in turn.
	 */
	@Override
	public long findPosition(long l, boolean flag, boolean aflag[], byte byte0, float f, float f1, boolean setFrameInfo, boolean findNearest) {
		// An invalid frame leaves the position unchanged.
		if (invalid)
			return l;
		if (l == -1L) {
			aflag[0] = false;
			return getRangeEnd(docModel) - 1L;
		}
		if (l == -2L) {
			aflag[0] = false;
			return getRangeStart(docModel);
		}
		if (getLayoutCache() == null)
			createLayoutCache();
		LayoutNode layoutBase = findChildAt(docModel, l, flag);
		if (layoutBase == null)
			return -1L;
		// Unless a type 4 node already contains l, l is pulled into the child's range or moved to
		// the next child's start.
		if (!(layoutBase.getNodeType() == 4 && layoutBase.containsOffset(l, flag))) {
			long oo = layoutBase.getRangeStart(docModel);
			if (l < oo) {
				l = oo;
				flag = false;
			} else {
				long mEnd = layoutBase.getRangeEnd(docModel);
				if (l > mEnd || l == mEnd && !flag) {
					layoutBase = layoutBase.getNext();
					if (layoutBase != null) {
						l = layoutBase.getRangeStart(docModel);
						flag = false;
					}
				}
			}
		}

		if (layoutBase == null)
			return -1L;
		short byte1 = layoutBase.getTextDirection();
		// 0: move along the line, otherwise move across lines
		int mode;
		if (byte1 == 2) {
			// Example: a child with text direction 2 and byte0 0 gives mode 1, byte0 2 or 4 gives
			// mode 2, and any other gives 0.
			mode = byte0 != 2 && byte0 != 4 ? (byte0 == 0 ? 1 : 0) : 2;
		} else
		if (byte1 == 1) {
			mode = byte0 == 3 ? 2 : byte0 == 1 ? 1 : 0;
		} else
		if (byte1 == 3) {
			mode = byte0 == 2 ? 2 : byte0 == 0 ? 1 : 0;
		} else {
			mode = byte0 == 1 ? 2 : byte0 == 3 ? 1 : 0;
		}
		long l2 = -1L;
		long l3 = l;
		if (mode == 0) {
			aflag[1] = true;
			while (layoutBase != null) {
				l2 = layoutBase.findPosition(l3, flag, aflag, byte0, f, f1, setFrameInfo, findNearest);
				// Only positive results return at once; negative results are passed to the next
				// child as first or last requests.
				if (l2 > 0L)
					return l2;
				if (l2 == -2L) {
					long l5 = layoutBase.getRangeEnd(docModel);
					flag = false;
					LayoutNode layoutBase1 = findChildAt(docModel, l5, flag);
					// The search stops when the lookup returns the same child again.
					layoutBase = layoutBase1 == layoutBase ? null : layoutBase1;
				} else {
					long l6 = layoutBase.getRangeStart(docModel);
					flag = true;
					LayoutNode layoutBase2 = findChildAt(docModel, l6, flag);
					layoutBase = layoutBase2 == layoutBase ? null : layoutBase2;
				}
				l3 = l2;
			}
			return l2;
		}
		aflag[1] = false;
		float f2 = 0.0F;
		float f3 = 0.0F;
		// Clamping extent: the full box size in fixed modes, the measured content plus margins
		// otherwise.
		float f4 = getHorAlignMode() == 0 ? getExtent((byte)0) : computeWidth() + getMarginLeft() + getMarginRight();
		float f5 = getVerAlignMode() == 0 ? getExtent((byte)1) : computeHeightDefault() + getMarginBottom() + getMarginTop();
		// The point becomes relative to the box and is clamped into it; f2 and f3 are always 0.
		float clampedX = LayoutUtils.clamp(0.0f, f4, f - getX2() - f2);
		float clampedY = LayoutUtils.clamp(0.0f, f5, f1 - getY2() - f3);
		while (layoutBase != null) {
			l2 = layoutBase.findPosition(l3, flag, aflag, byte0, clampedX, clampedY, setFrameInfo, findNearest);
			if (l2 >= 0L)
				break;
			l3 = l2;
			// -1 continues with the previous child, any other negative result with the next.
			layoutBase = l2 == -1L ? layoutBase.getPrevious() : layoutBase.getNext();
			if (layoutBase == null)
				break;
		}
		return l2;
	}

	/**
	 * Returns the caret rectangle for offset l, translated from child to box coordinates. Offsets
	 * past the chain end return the given bounds untouched, and an offset outside the found
	 * child's range is moved to that child's start or the next child's start, as in findPosition.
	 */
	@Override
	public Bounds getCaretBounds(long l, boolean flag, Bounds rectangle2D) {
		if (getLayoutCache() == null)
			createLayoutCache();
		FrameChain frameChain = getChildChain();
		if (frameChain == null)
			return rectangle2D;
		long l2 = frameChain.getEnd();
		if (l > l2 || (l == l2 && !flag))
			return rectangle2D;
		LayoutNode layoutBase = findChildAt(docModel, l, flag);
		Bounds rectangle2d = null;
		if (layoutBase != null && (layoutBase.getNodeType() != 4 || !layoutBase.containsOffset(l, flag))) {
			long l3 = layoutBase.getRangeStart(docModel);
			if (l < l3) {
				l = l3;
				flag = false;
			} else {
				long l4 = layoutBase.getRangeEnd(docModel);
				if (l > l4 || l == l4 && !flag) {
					layoutBase = layoutBase.getNext();
					if (layoutBase != null) {
						l = layoutBase.getRangeStart(docModel);
						flag = false;
					}
				}
			}
		}
		if (layoutBase != null) {
			rectangle2d = layoutBase.getCaretBounds(l, flag, rectangle2D);
		}
		if (rectangle2d == null) {
			// Without a child rectangle the given bounds, or a new empty one, are returned without
			// translation.
			return rectangle2D != null ? rectangle2D : new Bounds();
		} else {
			rectangle2d.x += getX2();
			rectangle2d.y += getY2();
			return rectangle2d;
		}
	}

	/**
	 * Maps a point to a document offset by choosing the line under it and delegating. Horizontal
	 * frames pick the first line whose bottom is below the point, direction 0 the first column
	 * whose right edge is past it, and direction 1, whose columns run right to left, walks from
	 * the last (leftmost) column toward the first. Points beyond every line fall to the last line
	 * visited.
	 */
	@Override
	public long hitTest(float f, float f1, boolean aflag[], boolean flag) {
		if (getComponent() == null || position == null)
			return -1L;
		if (getLayoutCache() == null)
			createLayoutCache();
		f -= getX2();
		f1 -= getY2();
		// The measured width and height returned here are discarded.
		computeWidth();
		computeHeightDefault();
		LayoutNode layoutBase = null;
		LayoutNode obj = null;
		if (direction == 2 || direction == 3) {
			if (f1 <= 0.0F)
				layoutBase = getFirstChild();
			else
				for (layoutBase = getFirstChild(); layoutBase != null && f1 >= layoutBase.getOrigin((byte)1) + layoutBase.getExtent((byte)1); layoutBase = layoutBase.getNext())
					obj = layoutBase;

			if (layoutBase == null)
				layoutBase = obj;
		} else
		if (direction == 0) {
			if (f <= 0.0F) {
				layoutBase = getFirstChild();
			} else {
				for (layoutBase = getFirstChild(); layoutBase != null && f >= layoutBase.getOrigin((byte)0) + layoutBase.getExtent((byte)0); layoutBase = layoutBase.getNext())
					obj = layoutBase;

			}
			if (layoutBase == null)
				layoutBase = obj;
		} else {
			layoutBase = getLastChild();
			for (; layoutBase != null && f >= layoutBase.getOrigin((byte)0) + layoutBase.getExtent((byte)0); layoutBase = layoutBase
					.getPrevious())
				if (obj == layoutBase)
					break;
				else
					obj = layoutBase;

			if (layoutBase == null)
				layoutBase = obj;
		}
		if (layoutBase == null)
			return -1L;
		else
			return layoutBase.hitTest(f, f1, aflag, flag);
	}
	/**
	 * Measured content width from the last layout, which can differ from the box width.
	 */
	@Override
	public synchronized float computeWidth() {
		return contentWidth;
	}
	@Override
	public synchronized  float computeHeightDefault() {
		return contentHeight;
	}
	/**
	 * The box has no border of its own; borders are held by its lines.
	 */
	@Override
	public FrameBorder getBorderDecor() {
		return null;
	}
	@Override
	public Paint getPaint() {
		return null;
	}
	@Override
	public DocumentModel getContext() {
		return docModel;
	}

	private FrameChain getChildChain() {
		return frameChain;
	}

	private ElementMap getChildList() {
		return childList;
	}
	/**
	 * Anchoring setters such as this one are ignored; the matching getters read the frame
	 * attributes or return constants.
	 */
	@Override
	public void setHorAlignType(byte byte0) {
	}
	/**
	 * Decodes the reserved position codes 2147483646, 2147483645, 2147483644, 2147483643 and
	 * 2147483642 into 0, 2, 1, 3 and 4; an absolute position gives -1.
	 */
	@Override
	public byte getHorAlignType() {

		int textDir = layoutProps.getHorPosition();
		if(textDir == 2147483646){
			return 0;
		} else if(textDir == 2147483645) {
			return 2;
		} else if(textDir == 2147483644) {
			return 1;
		} else if(textDir == 2147483643) {
			return 3;
		} else if(textDir == 2147483642) {
			return 4;
		}
		return -1;
	}
	@Override
	public void setHorAlignTo(byte byte0) {
	}
	@Override
	public byte getHorAlignTo() {
		return (byte)layoutProps.getHorizontalAnchor();
	}
	@Override
	public void setVerAlignType(byte byte0) {
	}
	/**
	 * Same decoding as getHorAlignType, applied to the vertical position.
	 */
	@Override
	public byte getVerAlignType() {

    int textDir = layoutProps.getVerPosition();
    if(textDir == 2147483646){
        return 0;
    } else if(textDir == 2147483645) {
        return 2;
    } else if(textDir == 2147483644) {
        return 1;
    } else if(textDir == 2147483643) {
        return 3;
    } else if(textDir == 2147483642) {
        return 4;
    }
    return -1;
	}
	@Override
	public void setVerAlignTo(byte byte0) {
	}
	@Override
	public void setHorPercentValue(float f) {
	}
	@Override
	public float getHorPercentValue() {
		return 0.0F;
	}
	@Override
	public void setVerPercentValue(float f) {
	}
	@Override
	public float getVerPercentValue() {
		return 0.0F;
	}
	@Override
	public void setHorAlignNewType(byte byte0) {
	}
	@Override
	public byte getHorAlignNewType() {
		return 0;
	}
	@Override
	public void setVerAlignNewType(byte byte0) {
	}
	@Override
	public byte getVerAlignNewType() {
		return 0;
	}
	@Override
	public void setNewHorAlignTo(byte byte0) {
	}
	@Override
	public byte getNewHorAlignTo() {
		return 0;
	}
	@Override
	public void setNewVerAlignTo(byte byte0) {
	}
	@Override
	public byte getNewVerAlignTo() {
		return 0;
	}
	@Override
	public byte getVerAlignTo() {
		return (byte)layoutProps.getVerticalAnchor();
	}
	@Override
	public void setMovedByText(boolean flag) {
	}
	@Override
	public boolean isMovedByText() {
		return layoutProps.isMoveWithText();
	}
	@Override
	public void setAnchorLock(boolean flag) {
	}
	@Override
	public boolean isAnchorLock() {
		return layoutProps.isAnchorLocked();
	}
	@Override
	public void setAllowOverlap(boolean flag) {
	}

	@Override
	public boolean isAllowOverlap() {
		return true;
	}

	@Override
	public void setTableLayout(boolean flag) {
	}
	@Override
	public boolean isTableLayout() {
		return false;
	}
	@Override
	public void setLayoutType(byte byte0) {
	}
	/**
	 * Wrap mode 0 maps to layout type 3, any other wrap mode to 0.
	 */
	@Override
	public byte getLayoutType() {
		if(layoutProps.getWrapMode() == 0) {
			return 3;
		} else {
			return 0;
		}
	}
	@Override
	public void setWrapTextType(byte byte0) {
	}
	@Override
	public byte getWrapTextType() {
		return 0;
	}
	@Override
	public void setLevelUp(float f) {
	}
	/**
	 * Border margin above plus the frame's vertical spacing scaled by POINT_TO_PIXEL; getLevelDown
	 * matches it, while the left and right getters use the horizontal spacing.
	 */
	@Override
	public float getLevelUp() {

		return levelUp + layoutProps.getVerticalSpace() * DlgUtility.POINT_TO_PIXEL;
	}
	@Override
	public void setLevelDown(float f) {
	}
	@Override
	public float getLevelDown() {

		return levelDown + layoutProps.getVerticalSpace() * DlgUtility.POINT_TO_PIXEL;
	}
	@Override
	public void setLevelLeft(float f) {
	}
	@Override
	public float getLevelLeft() {
		return  levelLeft + layoutProps.getHorizontalSpace() * DlgUtility.POINT_TO_PIXEL;
	}
	@Override
	public void setLevelRight(float f) {
	}
	@Override
	public float getLevelRight() {
		return levelRight + layoutProps.getHorizontalSpace() * DlgUtility.POINT_TO_PIXEL;
	}
	@Override
	public void setPositionID(int i) {
	}
	@Override
	public int getPositionID() {
		return -1;
	}
	@Override
	public float getPageX() {
		return pageX;
	}
	@Override
	public void setPageX(float pageX) {
		this.pageX = pageX;
	}
	@Override
	public float getPageY() {
		return pageY;
	}
	@Override
	public void setPageY(float pageY) {
		this.pageY = pageY;
	}
	@Override
	public byte getCoordinateState() {
		return coordinateState;
	}
	@Override
	public void setCoordinateState(byte byte0) {
		coordinateState = byte0;
	}
	@Override
	public long getOldOffset() {
		return 0L;
	}
	@Override
	public void setOldOffset(long l) {
	}
	@Override
	public Point2D getPoint() {
		return location;
	}
	@Override
	public void movePoint(Point2D point2d, int i, boolean flag) {
		setPoint(point2d);
	}
	@Override
	public void setPoint(Point2D point2d) {
		location = point2d;
	}
	/**
	 * Offers this box as margins only when it is valid and has frame attributes.
	 */
	@Override
	public LevelMargins getMargins() {
		if (invalid || layoutProps == null)
			return null;
		return this;
	}
	/**
	 * With flag true only the origin is returned; otherwise the location's X is added.
	 */
	@Override
	public float getOffsetX(boolean flag) {
		return (float)( originX  + (flag == false ? location == null ? 0 : location.getX() : 0.0));
	}
	@Override
	public float getOffsetY(boolean flag) {
		return (float)(originY  +(flag == false ? location == null ? 0 : location.getY(): 0.0));
	}
	/**
	 * Flag false stores the target as a displacement from the origin, flag true moves the origin.
	 * Example: origin 50 and f 80 give a location X of 30, so getOffsetX(false) returns 80.
	 */
	@Override
	public void setOffset(float f, float f1, boolean flag) {
		if (!flag) {
			Point2D.Float point2d = new Point2D.Float();
			point2d.x = (f - getOffsetX(true));
			point2d.y = (f1 - getOffsetY(true));
			setPoint(point2d);
		} else {
			originX = f;
			originY = f1;
		}
	}
	/**
	 * Moves the origin to (f, f1), then replaces the displacement with the given point.
	 */
	@Override
	public void translate(Point2D point2d, float f, float f1) {
		setOffset(f, f1, true);
		setPoint(point2d);
	}
	/**
	 * Fills the shared boundsRect with the displaced origin and the box size.
	 */
	@Override
	public Rectangle2D.Float getRect() {
		if (boundsRect == null)
			boundsRect = new Rectangle2D.Float();

        float x = getOffsetX(false);
        float y = getOffsetY(false);
        float w = getWidth5();
        float h = getHeight();
		boundsRect.setRect(x, y,w, h);

		return boundsRect;
	}


	private float levelLeft ;
	private float levelRight ;
	private float levelUp ;
	private float levelDown ;

	/**
	 * Measures how far paragraph borders and overflow reach outside the box. In horizontal frames
	 * levelLeft is the widest left border plus spacing, plus the overhang of type 4 records at
	 * negative X, and levelRight the widest right border plus any width beyond the box. In
	 * vertical frames top borders feed levelLeft and bottom borders levelRight, while up and down
	 * stay 0.
	 */
	private void computeLevels() {
        int len = getChildList().size();
		float f_l = 0.0F;
		float f_r =0.0F;
		levelLeft = 0.0F;
		levelRight = 0.0f;
		levelUp = 0.0F;
		levelDown = 0.0F;

		if (direction == 2) {
			for(int i = 0; i < len;i++) {
				LayoutElement base = (LayoutElement)getChildList().get(i);
				float borderDecorLevelLeft = 0.0F;
				if(base.borderDecor != null) {
					float decorLeft = base.borderDecor.getLeftWidth();
					borderDecorLevelLeft = decorLeft + base.borderDecor.leftSpace;
				}
				if(base.getX2() < 0 && base.getNodeType() == 4) {
					borderDecorLevelLeft += Math.abs(base.getX2());
				}
				f_l = Math.max(f_l, borderDecorLevelLeft);


				float borderDecorLevelRight = 0.0F;
				if(base.borderDecor != null) {
					float decorRight = base.borderDecor.getRightWidth();
					borderDecorLevelRight = decorRight + base.borderDecor.rightSpace;
				}
				// Example: box width 200 and a record at X 10 with width 210 add 20 to the right
				// level.
				if(base.getX2() + base.getWidth5() > getWidth5()) {
					borderDecorLevelRight += base.getX2() + base.getWidth5()  - getWidth5();
				}
				f_r = Math.max(f_r, borderDecorLevelRight);
			}
			levelLeft = f_l;
			levelRight = f_r;

		} else {
			for(int i = 0; i < len;i++) {
				LayoutElement base = (LayoutElement)getChildList().get(i);
				if(base.borderDecor != null) {
					f_l = Math.max(f_l, base.borderDecor.getBottomWidth() + base.borderDecor.bottomSpace);
					f_r = Math.max(f_r, base.borderDecor.getTopWidth() + base.borderDecor.topSpace);
				}
			}
			levelLeft = f_r;
			levelRight = f_l;

		}
	}


	@Override
	public float getSpacingFor(byte byte0) {
		return 0.0F;
	}
	@Override
	public int getRowIndex() {
		return -1;
	}
	@Override
	public void setRowIndex(int i) {
	}
	@Override
	public int getColumnIndex() {
		return -1;
	}
	@Override
	public void setColumnIndex(int i) {
	}

    @Override
	public Object getData() {
		return null;
	}
	@Override
	public void setData(Object obj) {
	}
	@Override
	public void setMark(byte byte0) {
		anchorMode = byte0;
	}
	@Override
	public byte getMark() {
		return anchorMode;
	}
	@Override
	public boolean isFloating() {
		return false;
	}
	/**
	 * Paints the placed lines at the box offset under a clip of the scaled bounds widened by 1
	 * pixel on each side and extended by the frame's horizontal spacing, capped at MAX_DISTANCE,
	 * along the width for horizontal frames and the height otherwise. Marks the cache as used,
	 * then restores transform and clip.
	 */
	@Override
	public void applyFormat(TextEditor editor, FontConfig iDrawContext, LayoutParams dSParams,
			float scale) {
		if (layoutProps == null)
			return;
		if (getLayoutCache() == null)
			createLayoutCache();
		sharedCache.markUsed(getLayoutCache());
		Shape shape = iDrawContext.getClip();
		AffineTransform at = iDrawContext.getTransform();
		Rectangle2D.Float bounds = computeBounds(scale);

		if (direction == 2) {
			iDrawContext.clipRect((int)bounds.getX() - 1, (int)bounds.getY()- 1, (int)(bounds.getWidth()) + 2 + (int)(Math.min(GlyphSpacing.MAX_DISTANCE, layoutProps.getHorizontalSpace()) * scale), (int)(bounds.getHeight()) + 2);
		} else {
			iDrawContext.clipRect((int)bounds.getX() - 1,(int) bounds.getY() - 1, (int) (bounds.getWidth()) + 2, (int) (bounds.getHeight() + Math.min(GlyphSpacing.MAX_DISTANCE, layoutProps.getHorizontalSpace()) * scale) + 2);

		}
		for (LayoutNode node = getFirstChild(); node != null; node = node.getNext()) {
			node.paint(iDrawContext, dSParams, getOffsetX(false), getOffsetY(false), scale);
		}
		iDrawContext.setTransform(at);
		iDrawContext.setClip(shape);
	}

	@Override
	public boolean isValidFor(DocumentModel doc) {
		return !invalid;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}
	@Override
	public boolean hasBorderFlag() {
		return true;
	}
	/**
	 * Counts paragraph records, not placed lines.
	 */
	@Override
	public int getChildCount() {
		return getChildList().size();
	}
	/**
	 * Sums the rows of type 4 nodes and the line counts of other nodes, treating negative counts
	 * as 0.
	 */
	@Override
	public short getLineCount() {
		LayoutNode pacTextChild = getFirstChild();
		short count = 0;
		for(; pacTextChild != null; pacTextChild = pacTextChild.getNext()) {
			if(pacTextChild.getNodeType() == 4) {
				count += ((TextFlowEditor)pacTextChild).getRowCount();
			} else {
				count += (short)Math.max(0, ((LayoutElement)pacTextChild).getLineCount());
			}
		}
		return count;
	}

	/**
	 * On enabling, converts the page-level offset into coordinates relative to the parent by
	 * subtracting each ancestor's position, stopping before the first ancestor of type 8.
	 */
	@Override
	public void setDisabled(boolean disabled) {
		super.setDisabled(disabled);
		if(disabled == false) {
			float x = getOffsetX(false);
			float y = getOffsetY(false);
			LayoutNode bb = getParent();
			while(bb != null) {
				x -= bb.getX();
				y -= bb.getY();
				bb = bb.getParent();
                if (bb.getNodeType() == 8) {
                    break;
                }
			}
			setX(x);
			setY(y);
		}
	}
	/**
	 * Axis 1 selects the height; any other axis the box width.
	 */
	@Override
	public float getExtent(byte byte0) {
		if (byte0 == 1)
			return getHeight();
		else
			return getWidth5();
	}


	/**
	 * Fills the shared rectangle with the box grown by the level margins, times zoom. The margins
	 * are mapped to sides per direction because computeLevels measures them relative to the line;
	 * when the first record is null the rectangle keeps its previous contents.
	 */
	public Rectangle2D.Float computeBounds(float zoom) {
		if (boundsRect == null)
			boundsRect = new Rectangle2D.Float();

		LayoutElement pacTextChild = null;
		ElementMap base = getChildList();
		if(base != null) {
			pacTextChild = (LayoutElement)base.get(0);
		}
		if (pacTextChild != null)
		{
			if (direction == 2) {
				boundsRect.setRect((getOffsetX(false) - levelLeft)*zoom, (getOffsetY(false) - levelUp)*zoom, (getWidth5() + levelLeft + levelRight)*zoom, (getHeight()+levelUp + levelDown)*zoom);
			} else if(direction == 1){
				boundsRect.setRect((getOffsetX(false) - levelDown)*zoom, (getOffsetY(false) - levelLeft)*zoom, (getWidth5() + levelUp + levelDown)*zoom, (getHeight()+ levelLeft + levelRight)*zoom);
			} else if(direction == 0) {
				boundsRect.setRect((getOffsetX(false) - levelUp)*zoom, (getOffsetY(false) - levelRight)*zoom, (getWidth5() + levelUp + levelDown)*zoom, (getHeight()+ levelLeft + levelRight)*zoom);
			}


		}


		return boundsRect;
	}

	/**
	 * Returns eight handle points: the four corners (bottom-left, bottom-right, top-left,
	 * top-right), then the top and bottom midpoints and the left and right midpoints; null input
	 * gives null.
	 */
	public Point2D[] computeHandles(Rectangle2D rectangle2d) {
		if (rectangle2d != null) {
			Point2D point2d[] = new Point2D[8];
			point2d[0] = new Point2D.Double(rectangle2d.getX(), rectangle2d.getY() + rectangle2d.getHeight());
			point2d[1] = new Point2D.Double(rectangle2d.getX() + rectangle2d.getWidth(), rectangle2d.getY() + rectangle2d.getHeight());
			point2d[2] = new Point2D.Double(rectangle2d.getX(), rectangle2d.getY());
			point2d[3] = new Point2D.Double(rectangle2d.getX() + rectangle2d.getWidth(), rectangle2d.getY());
			point2d[4] = new Point2D.Double(rectangle2d.getX() + rectangle2d.getWidth() / 2D, rectangle2d.getY());
			point2d[5] = new Point2D.Double(rectangle2d.getX() + rectangle2d.getWidth() / 2D, rectangle2d.getY() + rectangle2d.getHeight());
			point2d[6] = new Point2D.Double(rectangle2d.getX(), rectangle2d.getY() + rectangle2d.getHeight() / 2D);
			point2d[7] = new Point2D.Double(rectangle2d.getX() + rectangle2d.getWidth(), rectangle2d.getY() + rectangle2d.getHeight() / 2D);
			return point2d;
		} else {
			return null;
		}
	}

	/**
	 * Width of a horizontal line: the widest child, minus trailing width for type 1 children
	 * unless the paragraph is special, plus positive margins. Example: children 120 and 150 with
	 * 10 trailing, left margin 5, right margin −3 give max(120, 140) + 5 = 145.
	 */
	private  float measureColumnWidth( LayoutNode node)
	{
		LayoutNode layoutBase = node.getFirstChild();
		float c_w =0;
        boolean special = node.getContext().getStyleManager().isSpecialParagraph(node.getTextRun().getElement());

		for(;layoutBase != null; layoutBase = layoutBase.getNext()) {
		   float ww = layoutBase.getExtent((byte)0);
			if(layoutBase.getNodeType() == 1 && !special) {
			  ww -= ((LayoutNodeImpl) layoutBase).getTrailingWidth(tempState);
			}
		   c_w = Math.max(c_w,ww);
		}
		float left = node.getMarginLeft();
		c_w += left>0? left: 0;
		float  right = node.getMarginRight();
		return c_w+=right>0? right : 0;
	}
	/**
	 * Height of a vertical line: the tallest child less trailing height for type 1 children, plus
	 * positive margins and the decoration's height when present.
	 */
	private  float measureRowHeight( LayoutNode node)
	{
		LayoutNode layoutBase = node.getFirstChild();
		float c_h =0;
        for(;layoutBase != null; layoutBase = layoutBase.getNext()) {
            float hh = layoutBase.getExtent((byte)1);
           	if(layoutBase.getNodeType() == 1) {
				hh -= ((LayoutNodeImpl) layoutBase).getTrailingHeight(tempState);
			}
            c_h = Math.max(c_h,hh);
        }
		float bottom =node.getMarginBottom();
		c_h += bottom>0? bottom : 0;
		float top = node.getMarginTop();
		c_h += top>0? top : 0;
		if(((LayoutElement)node).getDecoration() != null) {
			c_h += ((LayoutElement)node).getDecoration().getExtent((byte)1);
		}
		return c_h;
	}
	public CellAttr getLayoutProps() {

		return layoutProps;
	}
	@Override
	public float getPaddingLeft() {
		return 0;
	}
	@Override
	public float getPaddingTop() {
		return 0;
	}
	@Override
	public float getPaddingRight() {
		return 0;
	}
	@Override
	public float getPaddingBottom() {
		return 0;
	}
	@Override
	public boolean hasBorder() {
		return false;
	}
	@Override
	public float getBorderWidth(byte borderType) {
		return 0;
	}

    /**
     * Drops null entries, entries no longer valid for doc, and entries starting in [start, end).
     * Returns true when a null was dropped or any dropped entry had a nonzero mark.
     */
    @Override
    public boolean containsRange(DocumentModel doc, long start, long end) {
        boolean removed = false;
        if (childList2 != null) {
            for (Iterator it = childList2.iterator(); it.hasNext();) {
                ItemNode n = (ItemNode) it.next();
                if (n == null) {
                    it.remove();
                    removed = true;
                    continue;
                }
                if (!n.isValidFor(doc)) {
                    removed = removed ? removed : n.getMark() != 0;
                    it.remove();
                    continue;
                }
                long spos = n.getRangeStart(doc);
                if (spos >= start && spos < end) {
                    removed = removed ? removed : n.getMark() != 0;
                    it.remove();
                    continue;
                }
            }

        }
        return removed;
    }

    @Override
    public void update() {
        if (childList2 != null) {
            childList2.clear();
        }
    }

    /**
     * Re-attaches the held items and, when requested, hands them on to the nearest group ancestor.
     */
    @Override
    public void setGrouped(boolean collapseOutRange) {
        if (childList2 != null && childList2.size() > 0) {
            FlowUtil.attachItems(getContext(), this, null, 0L, 0L, childList2, false);
            if (collapseOutRange) {
                propagateChildren();
            }
        }
    }

    /**
     * Walks up to the nearest ancestor that is a Container2 or GroupNode; only a GroupNode
     * receives the items, so a Container2 met first stops propagation.
     */
    public void propagateChildren() {
        if (childList2 != null && childList2.size() > 0) {
            LayoutNode p = getParent();
            while (p != null) {
                if (!(p instanceof Container2) && !(p instanceof GroupNode)) {
                    p = p.getParent();
                    continue;
                }
                break;
            }
            if (p != null && p instanceof GroupNode) {
                ((GroupNode) p).setItems(childList2);
            }
            return;
        }
    }

    /**
     * Delegates to FlowUtil; returns 0 when no items are held.
     */
    @Override
    public long collectRange(DocumentModel doc, long s, long e, List result) {
        if (childList2 != null && childList2.size() > 0) {
            return FlowUtil.collectItems(doc, this, s, e, childList2, result);
        }
        return 0L;
    }

    /**
     * Keeps only type 49 items that start inside this box's range; an equal entry and any null
     * entries are removed before adding, so repeated calls do not duplicate items.
     */
    @Override
    public void setItems(List list) {
        DocumentModel doc = getContext();
        long mStart = getRangeStart(doc);
        long mEnd = getRangeEnd(doc);
        for (Iterator it = list.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            long pos = item.getRangeStart(doc);
            if (pos < mStart || pos >= mEnd) {
                continue;
            }
            if (item.getType() != 49) {
                continue;
            }
            if (childList2 == null) {
                childList2 = new ArrayList();
            }
            for (Iterator it2 = childList2.iterator(); it2.hasNext();) {
                ItemNode n = (ItemNode) it2.next();
                if (n == null || n.equals(item)) {
                    it2.remove();
                }
            }

            childList2.add(item);
        }

    }

    @Override
    public void insertBetween(LayoutNode spanNode, LayoutNode newNode, List otherNodeList) {
        setItems(otherNodeList);
    }

    /**
     * Forwards this box's items to the nearest group ancestor, found the same way as in
     * propagateChildren.
     */
    @Override
    public void insertAfter(DocumentModel doc, LayoutNode newNode, List nodeList) {
        if (childList2 == null) return;

        LayoutNode p = getParent();
        while (p != null) {
            if (!(p instanceof Container2) && !(p instanceof GroupNode)) {
                p = p.getParent();
                continue;
            }
            break;
        }
        if (p != null && p instanceof GroupNode) {
            ((GroupNode) p).insertAfter(doc, this, childList2);
        }
    }

    /**
     * A type 3 node removes items starting inside its range; any other node removes items that are
     * the node itself or lie below it.
     */
    @Override
    public void removeNode(LayoutNode node) {
        if (childList2 == null) return;

        for (Iterator it = childList2.iterator(); it.hasNext();) {
            LayoutNode n = (LayoutNode) it.next();
            if (node.getNodeType() == 3) {
                DocumentModel doc = getContext();
                long spos = node.getRangeStart(doc);
                long epos = node.getRangeEnd(doc);
                long tmpStart = n.getRangeStart(doc);
                if (tmpStart >= spos && tmpStart < epos) {
                    it.remove();
                    continue;
                }
            } else {
                while (n != null && n != node) {
                    n = n.getParent();
                }
                if (n != null) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Adds items of any type that start inside this box's range, replacing equal entries; the list
     * is created even when nothing is added.
     */
    @Override
    public void appendItems(List nodeList) {
        if (childList2 == null) {
            childList2 = new ArrayList();
        }
        DocumentModel doc = getContext();
        long mStart = getRangeStart(doc);
        long mEnd = getRangeEnd(doc);
        for (Iterator it = nodeList.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            long pos = item.getRangeStart(doc);
            if (pos >= mStart && pos < mEnd) {
                for (Iterator it2 = childList2.iterator(); it2.hasNext();) {
                    if (item.equals(it2.next())) {
                        it2.remove();
                    }
                }

                childList2.add(item);
            }
        }
    }

    @Override
    public void removeItems(List nodeList) {
        if (childList2 != null) {
            for (Iterator it = childList2.iterator(); it.hasNext();) {
                Object next = it.next();
                if (nodeList.contains(next)) {
                    it.remove();
                }
            }

        }
    }

    /**
     * Appends held items to list, or to a new list when it is null, skipping nulls and type 49
     * items owned by another parent. With no held items the argument is returned unchanged,
     * possibly null.
     */
    @Override
    public List filterItems(List list) {
        if (childList2 != null) {

            if (list == null) list = new ArrayList();
            for (ItemNode n : (List<ItemNode>) childList2) {
                if (n == null ||
                        n.getType() == 49 && n.getParent() != this) {
                    continue;
                }
                list.add(n);
            }

        }
        return list;
    }

    /**
     * Matches by identity of the data object, not by equality.
     */
    @Override
    public ItemNode findItem(Object data) {
        if (childList2 != null) {
            for (Iterator it = childList2.iterator(); it.hasNext();) {
                ItemNode item = (ItemNode) it.next();
                if (item.getData() == data) {
                    return item;
                }
            }

        }
        return null;
    }

    @Override
    public boolean isEmptyGroup() {
        if (childList2 != null && childList2.size() != 0) {
            return false;
        }
        return true;
    }

    @Override
    public List collectItems(DocumentModel doc, DoorData pkg) {
        return null;
    }

	// inside a header or footer, only paragraphs of the same header/footer part belong to the frame
	private boolean isWithinFrame(TextEditor editor, long start, TextRun resultPao) {
		// Without an editor every paragraph qualifies.
		if (editor == null)
			return true;
        // The high bits of start select the header part (first marker) or the footer part (second
        // marker); any other value lets every paragraph qualify.
        long epos = TextEditUtil.highBits(start);
	    boolean firstLayout = (epos == 0x1000000000000000L);
        boolean lastlayout = (epos == 0x2000000000000000L);
		TextRun headerFooter = null;
		ParaStyle ds = null;
		DocumentPane panel = (DocumentPane)editor;
		// The anchor is the frame's parent anchor when there is one, else the first anchor at
		// start.
		Anchor anchor = LayoutUtils.getFirstAt(panel, start);
		if(LayoutUtils.getFrameParent(this) != null) {
			anchor = LayoutUtils.getFrameParent(this);
		}
		if (anchor != null) {
			PageLayoutView pageLayoutView = (PageLayoutView)anchor.getParent();
			if (pageLayoutView != null) {
				LayoutBase pageLayout = (LayoutBase)pageLayoutView.getLayout();
				headerFooter = pageLayout.headerFooterRun;
				ds = pageLayout.paraStyle;
			}
			// Falls back to the controller's current view, and without one to a direct header or
			// footer lookup for start.
			if (headerFooter == null || ds == null) {
				PageLayoutView pageLayoutView2 = (PageLayoutView)((PrintController)panel.getController())
						.getCurrentView();
				if (pageLayoutView2 != null) {
					LayoutBase pageLayout2 = (LayoutBase)pageLayoutView2.getLayout();
					headerFooter = pageLayout2.headerFooterRun;
					ds = pageLayout2.paraStyle;
				} else {
					headerFooter = SelectionUtil.findHeaderFooter(panel, start);
				}
			}
		}
		if (ds == null || headerFooter == null || !firstLayout && !lastlayout)
			return true;
        // Picks the first-page part when the anchor starts at the header/footer run and
        // differentFirst is set, the even-page part on even pages with differentOddEven, otherwise
        // the default part.
        boolean even = (anchor.getPageNumber() % 2 == 0);
		TextRun header;
		TextRun footer;
		boolean flag3 = anchor.getParagraphStart(docModel) == headerFooter.getStartOffset(docModel);
		if (flag3 && ds.differentFirst) {
			header = TextEditUtil.getFirstPageHeader(docModel, headerFooter);
			footer = TextEditUtil.getFirstPageFooter(docModel, headerFooter);
		} else if (even && ds.differentOddEven) {
			header = TextEditUtil.getEvenPageHeader(docModel, headerFooter);
			footer = TextEditUtil.getEvenPageFooter(docModel, headerFooter);
		} else {
			header = TextEditUtil.getHeader(docModel, headerFooter);
			footer = TextEditUtil.getFooter(docModel, headerFooter);
		}

		TextRun range = firstLayout ? header : footer;
		// The paragraph must lie wholly within the chosen part, with both ends inclusive.
		return resultPao.getStartOffset(docModel) >= range.getStartOffset(docModel) && resultPao.getEndOffset(docModel) <= range.getEndOffset(docModel);
	}
}
