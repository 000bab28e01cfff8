package app.text.layout3;

import java.awt.Font;
import java.awt.Paint;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.textbase.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.pool.Segment;
import app.view.layout.TextRenderer;
import app.draw.pattern.FrameRenderer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.view.doc.render.RenderNode;
import app.shape.draw.TextFormatUtils;
import app.common.spacing.SpacingConstants;
import app.style2.AttrStyleManager;
import emo.commonkit.font.CompositeFontMetrics;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

	protected float fixedExtent;

	private int layoutMode;

	private float leading;

	protected float ascent;

	private float ascent2;
	private float ascent3;

	public byte align;

	public float ascent4;

	protected boolean visible = true;
	protected boolean dirty;

	protected boolean dirty2;

	protected boolean cellFixed;

	protected boolean hasBreak;

	protected boolean clipped;

	private boolean closing;

	protected OffsetValueTable layoutParams;

	protected int startOffset;

	protected int length;

	private int flags;

	private boolean breakable;

	private float limitWidth = Float.MAX_VALUE;

	private int firstLine;

	protected float indent;

	private float spacing;

	private BufferState breakInfo;

	private byte direction;

	private float baseline;

	private long cursorOffset;

	private RulerIndentMarker firstChild;

	private List items;

	private Vector breakOffsets;

	private Hashtable attributeCache;

	private Segment lineSpacing;

	private Paint[] paints;

	protected GlyphPainter decorator;

	private boolean deferred;

	private float[] paintBounds;

	private byte alignment;
	private int cellIndex;
	private boolean compressed;

	private boolean frozen;
	private boolean breakOnly;


	protected LayoutNode(TextRun source) {
		setSource(source);
	}

	/*-------------------------------------------------------*\
	|*			Text State Methods			 *|
	\*-------------------------------------------------------*/

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public synchronized void recycle() {
        super.recycle();
    }

	/*-------------------------------------------------------*\
	|*			Layout methods				 *|
	\*-------------------------------------------------------*/

	/**
	 * Restores this layout to its initial state.
	 */
    @Override
    public synchronized void reset() {
        // The first child is read before the base reset so that the loop below clears the rows
        // this node held on entry.
        RenderNode first = getFirst();
        super.reset();

        this.startOffset = 0;
        this.length = 0;
        breakInfo = null;
        ascent = 0.0F;
        fixedExtent = 0.0F;
        leading = 0.0F;

        if (this.decorator != null) {
            this.decorator.release();
            this.decorator = null;
        }

        this.hasCellBounds = false;

        dirty2 = false;
        cellFixed = false;

        this.alignment = 0;

        align = 0;
        ascent4 = 0.0F;

        this.setBoundsRect(0.0F, 0.0F, 0.0F, 0.0F);

        this.compressed = false;

        RenderNode next;
        for (RenderNode node = first; node != null; node = next) {
            next = node.getPrevious();
            node.clearChildren();
        }

        RenderNode nextChild;
        for (RenderNode node = this.firstChild; node != null; node = nextChild) {
            // A child whose parent is another node stops the reset at once: replaceFrame(null)
            // runs, and every field below, including layoutParams and the final release(), keeps
            // its current value.
            if (node.getParent() != this) {
                replaceFrame(null);
                return;
            }
            nextChild = node.getPrevious();
            node.clearChildren();
        }

        this.firstChild = null;

        if (this.layoutParams != null) {
            this.layoutParams.recycle();
            this.layoutParams = null;
        }

        hasBreak = false;

        attributeCache = null;
        breakOffsets = null;

        closing = false;
        clipped = false;

        items = null;

        spacing = 0.0F;

        ascent2 = -1.0F;

        indent = 0.0F;

        flags = 0;

        ascent3 = 0.0F;

        direction = (byte)0;

        cursorOffset = -1L;

        baseline = 0.0F;

        firstLine = 0;

        breakable = false;

        release();
    }

    public void setBaseOffset(int offset)
    {
    	this.startOffset = offset;
    }
    
    @Override
    public long getStartX(DocumentModel doc) {
        return getAnchorInfo().positionOf(doc) + this.startOffset;
    }

	/**
	 * The argument is an end offset from the same base as setBaseOffset, so set the base first: a
	 * base of 10 and an end of 25 give a length of 15.
	 */
	public void setExtraOffset(int offset) {

		this.length = offset - this.startOffset;
	}

    @Override
    public long getEndX(DocumentModel doc) {
        long anchorStart = getAnchorInfo().positionOf(doc);

        return anchorStart + this.startOffset + this.length;
    }

    @Override
    public FrameRenderer getOutline() {
        return null;
    }

    /**
     * Adds the given child to this text object.
     */
    @Override
    public synchronized void insertChild(RenderNode row, boolean tail) {
        super.insertChild(row, tail);
    }

	/**
	 * Aligns text on lines.
	 */
	private void layoutLines(CharStyle str, ParaStyle elt, ShapeStyle bg, TextObject pf, short flag) {
		RenderNode row = getFirst();
		boolean anchoredOlEntry = false;
		boolean bulleted = false;
		boolean bulletedNumberTab = false;
		boolean indented = false;
		boolean tabs = true;
		// Any parent other than index 3 sends the lines to the general layout, whatever the rows
		// hold.
		boolean numeric = getParent() != null && getParent().getIndex() != 3;

		// The scan stops at the first row that needs the general layout, and the remaining rows
		// are not looked at.
		for (RenderNode node = row; node != null; node = node.getPrevious()) {
			CellRef row2 = (CellRef) node;

			if (row2.getStyle().extent != 0.0D) {
				anchoredOlEntry = true;

				break;
			}

			if (row2.getStyle().count > 0) {
				indented = true;

				break;
			}

			if (node.getIndex() == 13 || node.getIndex() == 19) {
				bulletedNumberTab = true;

				break;
			}

			if (node.getColorModel() != null) {
				bulleted = true;

				break;
			}

			// Tabs stays true only if every scanned row has style mode 1. A row with any other
			// mode forces the general layout.
			if ((tabs) && row2.getStyle().mode != 1) {
				tabs = false;
			}
		}

		// lines that need the general layout
		if ((bulletedNumberTab) || (bulleted) || (anchoredOlEntry) || (indented) || (!tabs) || (numeric)) {
			alignLines(str, elt, bg, pf, flag);

			return;
		}

		totalHeight = 0.0F;

		byte position = bg.fillStyle;

		// In mode 8 the fill style is ignored and the rows take the path of position 2.
		if (this.getScaleInfo().getMode() == 8) {
			position = 2;
		}

		float y = 0.0F;

		float throbHeight = 0.0F;
		float throbMax = 0.0F;

		boolean b = true;

		for (; row != null; row = row.getPrevious()) {
			CellRef row2 = (CellRef) row;
			// Total height sums every row, break-only rows included, even though those rows are
			// left out of the line measure.
			totalHeight += row.getHeight();

			/*
			 * A break-only run is left out of the measuring when it ends the
			 * paragraph after its first run, or when it follows the first run
			 * of a fixed cell.
			 */
			boolean skipped = ((!b) && (row2.getPrevious() == null)) || ((b) && (this.cellFixed) && (row2.getPrevious() != null));

			// The cast to TextRun7 is reached only for index-0 rows that are already skipped. Keep
			// it as the last operand so that no other row is cast.
			boolean breakOnly = ((row2.getIndex() == 0) && (skipped) && (((TextRun7) row2).isBreakOnly()));

			if (!breakOnly) {
				CompositeFontMetrics period = row2.getFontMetrics();
				Font strDraw = period.getFont();

				float delta = row2.getLineHeight() + row2.getSpacing(true) + row2.getSpacing(false);

				if (row.getIndex() != 13) {
					delta = TextFormatUtils.toPoints(strDraw.getSize2D()) + row2.getSpacing(true) + row2.getSpacing(false);

					if (strDraw.getSize2D() == 27.0F) {
						delta += 1.0F;
					}
				}

				float lineHeight = row2.getLineHeight();
				float title = lineHeight * row.getAngle(1);

				if (row2.getStyle().mode == 1) {
					delta -= period.roman.getMetrics()[3] * row2.getFontMetrics().romanHeight(row2.getStyle());
				} else if (row2.getStyle().mode == 2) {
					delta -= period.roman.getMetrics()[1] * row2.getFontMetrics().romanHeight(row2.getStyle());
				}

				if (title > throbHeight) {
					throbHeight = title;
				}

				if (delta > y) {
					y = delta;
				}

				if (throbMax < lineHeight) {
					throbMax = lineHeight;
				}
			}

			// b is true only while the first row is handled, so the skip test can tell the first
			// row from the rest.
			if (b) {
				b = false;
			}
		}

		this.maxLineHeight = y;

		if (this.getScaleInfo().getMode() == 8) {
			int mul = ((AttrStyleManager) getScaleInfo().getStyleManager()).lookupFlag(getParent().getAnchorInfo().getKey());

			// The minimum height applies only in mode 8, and only when the parent's key has flag
			// 0. It never lowers a larger height.
			if (this.maxLineHeight < SpacingConstants.minHeight && mul == 0) {
				this.maxLineHeight = SpacingConstants.minHeight;
			}
		}

		RenderNode node;

		switch (position) {
		case 0:
			node = this.getFirst();
			// Ascent is the tallest scaled line part plus the gap between the largest measured
			// height and the tallest line: y 20, throbMax 16 and throbHeight 12 give 16.
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				float layoutY2 = node.getRotation();

				node.setPosition(node.getLeft(), 0.0F - layoutY2);
				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();
				pf.setVerticalShift(0.0F - pf.getVerticalShift());
			}

			break;

		case 1:
			node = getFirst();

			float height6 = this.maxLineHeight;
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				// Each row is centred in the line: a 20 high line and a 14 high row give an offset
				// of 3 before the rotation is subtracted.
				float layoutY = (height6 - node.getLineHeight()) / 2.0F;
				float layoutY2 = node.getRotation();

				node.setPosition(node.getLeft(), layoutY - layoutY2);
				node = node.getPrevious();
			}

			if (pf != null) {
				float height4 = pf.measure();
				float height5 = (height6 - height4) / 2.0F + this.padding - pf.getVerticalShift();

				pf.setVerticalShift(pf.getBaseHeight() + height5);
			}
			break;


		case 2:
		case 4:
			node = getFirst();

			// Only five eighths of the room above the tallest line goes above it: a maxLineHeight
			// of 24 and a tallest line of 16 give 5. This case uses maxLineHeight, which mode 8
			// may have raised, while the other cases use y.
			float height3 = (this.maxLineHeight - throbMax) * 5.0F / 8.0F;

			ascent = height3 + throbHeight;

			while (node != null) {
				float layoutY = node.getLineHeight() * node.getAngle(1);
				float layoutY2 = node.getRotation();
				node.setPosition(node.getLeft(), height3 + throbHeight - layoutY - layoutY2);

				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();

				float wid = pf.getTextWidth();
				float t = this.ascent + this.padding - wid - pf.getVerticalShift();
				pf.setVerticalShift(pf.getBaseHeight() + t);
			}
			break;


		case 3:
			node = this.getFirst();

			float height2 = this.maxLineHeight;
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				// Rows sit on the bottom of the line, so a 14 high row in a 20 high line moves
				// down by 6.
				float layoutY = height2 - node.getLineHeight();
				float layoutY2 = node.getRotation();
				node.setPosition(node.getLeft(), layoutY - layoutY2);

				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();

				float height = this.ascent + this.padding - pf.getTextWidth() - pf.getVerticalShift();
				pf.setVerticalShift(pf.getBaseHeight() + height);
			}
			break;


		// Any other fill style leaves the rows where they were and keeps ascent at its earlier
		// value.
		default:
			break;
		}

		layoutSpacing(str, elt, bg, pf, this.maxLineHeight, this.maxLineHeight, 0.0F);
	}


}
