package app.shape;

import app.doc.model.core.DocumentModel;
import app.doc.model.data.JalsaLioData;
import app.doc.model.layout.Container2;
import app.layout.page.ShapeNode;
import app.view.layout.DrawObject;
import app.shape.draw.TextFormatUtils;
import app.sheet.edit4.RangeEditor;
import app.layout.flow.TextFrame;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.sheet.view.EmbeddedObjectEditor;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.doc.util.MathUtil;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Drawing object anchored in a document; holds position and size, and caches view angle, bounds
 * and layout state in transient fields that are rebuilt rather than serialized.
 */
public class ShapeObject
  extends DoorObject
  implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable
{
  protected float shapeWidth;
  protected float shapeHeight;
  protected float shapeX;
  protected float shapeY;
  public transient int cachedState;
  protected transient DoorData document;
  protected transient AttrTable attrTable;
  protected transient boolean showBoundsChanged = true;
  transient int stateIndex;
  private transient boolean pendingChange;
  protected transient Rectangle2D cachedBounds;
  private transient boolean useCommonAttRow;
  transient DrawObject parent;
  transient Object linkedObject;
  transient boolean changeContent = true;
  protected transient boolean resizing;
  protected transient boolean textAnchored;
  private transient boolean layoutWhileReading;
  protected transient boolean autoFitText;
  public transient boolean ContentChanged;
  private transient boolean noRubber;
  public transient boolean autoContentSize;
  private static transient boolean autoFresh = false;
  public transient int lastLayoutState = -2;
  protected transient ArrayList elementList;
  private transient boolean lastIsText;
  private transient boolean fitFreeTable;
  /**
   * NaN marks the cached view angle as stale; resetViewRotateCache puts it back, and anything that
   * changes rotation or group flips must call it or the old angle keeps being returned.
   */
  private transient float cachedViewAngle = Float.NaN;
  private transient boolean skipTextFit;
  private transient float textSize;
  
	@Override
	public int getPaintShareLib()
    {
      // A temporary share index, when set (not -1), overrides the stored one for painting.
      if (getTempShare() != -1) {
        return getTempShare();
      }
      return getShareLibIndex();
    }

	@Override
	public void setNoRubber(boolean noRubber) {
		this.noRubber = noRubber;
	}

	@Override
	public boolean isNoRubber() {
		return noRubber;
	}

	@Override
	public int getSolidAttRow() {
		// When useCommonAttRow is set, every attribute getter returns the same shared row instead
		// of its own row.
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435471;
	}

	@Override
	public int getFillAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435479;
	}

	@Override
	public int getLineAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435483;
	}

	@Override
	public int getThreeDAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435480;
	}

	@Override
	public int getShadowAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435481;
	}

	@Override
	public int getTextAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435474;
	}

	@Override
	public int getReflectAttRow() {
		if (useCommonAttRow) {
			return 201326602;
		}
		return 268435528;
	}
    
  @Override
	public float getViewRotateAngle() {
		return getViewRotateAngle(null);
	}

	// Angle as seen on screen, taking the flips of the enclosing groups into account; the result is cached.
	@Override
	public float getViewRotateAngle(ISolidObject group)
	{
		// Returns the cache without checking the group argument, so the first caller's group
		// decides the value until the cache is reset.
		if (DoorsUtil.isValid(this.cachedViewAngle)) {
			return this.cachedViewAngle;
		}
    
      float angle = getRotateAngle();
      // Shape types 32 to 40 report their raw angle, ignoring flips of the enclosing groups.
      if ((getShapeType() >= 32) && (getShapeType() <= 40))
      {
        this.cachedViewAngle = angle;
        return angle;
      }
      if (angle != 0.0F)
      {
        boolean isHorizontalFlip = isHorizontalFlip();
        boolean isVerticalFlip = isVerticalFlip();
        GroupShape2 gc = (GroupShape2)getGroup();
        if (gc != group) {
          // Walks up from the direct group to the given group (null means the top); each flipped
          // ancestor toggles the effective flip, so two flips cancel out.
          for (; gc != group; gc = (GroupShape2)gc.getGroup()) {
            // While resizing, the top group's flip comes from its start and end points, because
            // its flip flags may not be updated yet.
            if ((this.resizing) && (gc.getGroup() == null))
            {
              IBaseShape tmpSh = gc.getShapeByPointer();
              if (tmpSh.getStartX() > tmpSh.getEndX()) {
                isHorizontalFlip = !isHorizontalFlip ? true : false;
              }
              if (tmpSh.getStartY() > tmpSh.getEndY()) {
                isVerticalFlip = !isVerticalFlip ? true : false;
              }
            }
            else
            {
              if (gc.isHorizontalFlip()) {
                isHorizontalFlip = !isHorizontalFlip ? true : false;
              }
              if (gc.isVerticalFlip()) {
                isVerticalFlip = !isVerticalFlip ? true : false;
              }
            }
          }
        }
        // A single flip mirrors the angle: 30 becomes 330. Flipping on both axes gives 360 - (360
        // - 30) = 30, so the two cancel.
        if (isHorizontalFlip) {
          angle = 360.0F - angle;
        }
        if (isVerticalFlip) {
          angle = 360.0F - angle;
        }
        // For sideways angles, a group flip swaps axes relative to the shape, so the shape's own
        // flips are recomputed ancestor by ancestor.
        if ((ObjectRenderUtil.isSideways(angle)) || (((isHorizontalFlip)) && (!(isVerticalFlip)) || ((!(isHorizontalFlip)) && ((isVerticalFlip)))) && (ObjectRenderUtil.isSideways(360.0F - angle)))
        {
          IBaseShape sh = getShapeByPointer();
          boolean shFlipV = sh.isVerticalFlip();
          boolean shFlipH = sh.isHorizonFlip();
          gc = (GroupShape2)getGroup();
          while (gc != group)
          {
            boolean rotate = ObjectRenderUtil.isSideways(gc.getViewRotateAngle());
            boolean isHorFlip;
            boolean isVerFlip;
            if ((this.resizing) && (gc.getGroup() == null))
            {
              IBaseShape tmpSh = gc.getShapeByPointer();
              isHorFlip = tmpSh.getStartX() > tmpSh.getEndX();
              isVerFlip = tmpSh.getStartY() > tmpSh.getEndY();
            }
            else
            {
              isHorFlip = gc.isHorizontalFlip();
              isVerFlip = gc.isVerticalFlip();
            }
            // Inside a group that is not sideways, a horizontal group flip counts as a vertical
            // flip of the shape, and the reverse; a sideways group keeps the axis.
            if (isHorFlip) {
              if (!rotate) {
                shFlipV = shFlipV ? false : true;
              } else {
                shFlipH = shFlipH ? false : true;
              }
            }
            if (isVerFlip) {
              if (!rotate) {
                shFlipH = shFlipH ? false : true;
              } else {
                shFlipV = shFlipV ? false : true;
              }
            }
            gc = (GroupShape2)gc.getGroup();
          }
          // Each own flip that comes out different adds 180 degrees, for example 90 becomes 270;
          // the modulo below brings the angle back under 360.
          if (sh.isHorizonFlip() != shFlipH) {
            angle += 180.0F;
          }
          if (sh.isVerticalFlip() != shFlipV) {
            angle += 180.0F;
          }
        }
        // Keeps the result in [0, 360) for the positive sums above; 360 - 0 gives 360, which
        // becomes 0.
        angle %= 360.0F;
      }
      this.cachedViewAngle = angle;
      return angle;
    }
    
  @Override
	public void setViewRotateAngle(float r)
    {
      setViewRotateAngle(r, false);
    }
	 
	@Override
	public void setViewRotateAngle(float r, boolean flag)
    {
      // IEEEremainder gives a value in [-180, 180], so negatives are shifted: -90 becomes 270.
      float rotateAngle = (float) Math.IEEEremainder(r, 360.0D);
      if (rotateAngle < 0.0F) {
        rotateAngle += 360.0F;
      }
      // Inverse of getViewRotateAngle: group and own flips are undone before storing. Unlike the
      // getter, this always walks to the top group and skips the resizing special case.
      if (rotateAngle != 0.0F)
      {
        boolean isHorizontalFlip = isHorizontalFlip();
        boolean isVerticalFlip = isVerticalFlip();
        GroupShape2 gc = (GroupShape2)getGroup();
        if (gc != null) {
          for (; gc != null; gc = (GroupShape2)gc.getGroup())
          {
            if (gc.isHorizontalFlip()) {
              isHorizontalFlip = !isHorizontalFlip ? true : false;
            }
            if (gc.isVerticalFlip()) {
              isVerticalFlip = !isVerticalFlip ? true : false;
            }
          }
        }
        if (isHorizontalFlip) {
          rotateAngle = 360.0F - rotateAngle;
        }
        if (isVerticalFlip) {
          rotateAngle = 360.0F - rotateAngle;
        }
        setRotateAngle(rotateAngle);
      }
      else
      {
        setRotateAngle(rotateAngle);
      }
      // When flag is set and the total angle is sideways, text in content type 7 is switched to
      // rotated and auto-fit is turned off, then laid out again.
      if (flag)
      {
        float shapeRotateAngle = getTotalAngle();
        if (shapeRotateAngle < 0.0F) {
          shapeRotateAngle += 360.0F;
        }
        if (ObjectRenderUtil.isSideways(shapeRotateAngle))
        {
          SolidContentInterface data = getDataByPointer();
          if ((data != null) && (data.getContentType() == 7))
          {
            boolean isBDRotate = CellAttributes.isTextRotated(this.attrTable, getTextAttRow(), getTextAttLib());
            if (!isBDRotate)
            {
              setTextAttLib(CellAttributes.setTextRotated(this.attrTable, getTextAttRow(), getTextAttLib(), true));
              setTextAttLib(CellAttributes.setTextAutoFit(this.attrTable, getTextAttRow(), getTextAttLib(), false));
              // Clearing cachedBounds and marking bounds as changed forces the bounds to be
              // computed again after the text attributes change.
              this.cachedBounds = null;
              setShowBoundsChanged(true);
              ((JalsaLioData)data).layoutText();
            }
          }
        }
      }
    }
	
	public void resetViewRotateCache()
    {
      this.cachedViewAngle = Float.NaN;
    }
    
	@Override
	public void setChangeContent(boolean change)
    {
      this.changeContent = change;
    }
    
  @Override
	public void resetContentSize()
    {
      resetContentSize(this.document.getOwner().getControl().getShapeMediator());
    }
    
	@Override
	public void resetContentSize(IShapeMediator shapeMediator)
	{
		try {
			// changeContent is false while changeShapeByText moves the shape, which prevents the
			// content from being resized again in the middle of that move.
			if (this.changeContent) {
				SolidContentInterface solidContent = getDataByPointer();
				if ((solidContent != null) && (solidContent.getContentType() == 7)) {
					JalsaLioData smData = (JalsaLioData) solidContent;
					Rectangle2D bounds = getDefaultTextSize();
					try {
						// Sizes are passed in view pixels; with no mediator or view the scale is
						// 1.
						double scale = (shapeMediator != null) && (shapeMediator.getView() != null) ? shapeMediator.getView().getViewScale() : 1;
						// Layout is skipped while the file is being read, unless
						// layoutWhileReading is set; autoContentSize is then left as it is.
						if (!this.layoutWhileReading && (isFCReadFlag())) {
							return;
						}
						if ((this.autoFitText) && (this.ContentChanged)) {
							smData.resizeForContent(-1.0F, -1.0F, (float) (bounds.getWidth() * scale), (float) (bounds.getHeight() * scale), scale);
						} else {
							if (isPGFreeTable()) {
								this.fitFreeTableText(smData, bounds);
							}
							smData.resetSize(-1.0F, -1.0F, (float) (bounds.getWidth() * scale), (float) (bounds.getHeight() * scale), scale);
						}
					} catch (Exception e) {
					}
					// reset stays -1 (no auto-fit) unless auto-fit or auto content size is active,
					// in which case it is 0 and is passed to layoutContent.
					int reset = -1;
					if (this.autoFitText) {
						reset = 0;
						// ContentChanged is cleared before fitting, so only one pass treats the
						// content as changed.
						boolean changed = this.ContentChanged;
						this.ContentChanged = false;
						if (changed) {
							smData.fitContent(true);
							if (isPGFreeTable()) {
								this.fitFreeTableText(smData, bounds);
							}
						} else {
							int appType = getApplicationType();
							// Application type 2 refits the content even when it has not changed;
							// other types only lay out the text again.
							if (appType == 2) {
								smData.fitContent(true);
							} else {
								smData.layoutText();
							}
						}

					}
					if (this.ContentChanged) {
						if (this.autoContentSize) {
							reset = 0;
							this.ContentChanged = false;
						}
					}
					this.autoContentSize = false;
					ShapeUtils.layoutContent(this, shapeMediator != null ? shapeMediator.getView() : null, reset);
				} else if (solidContent != null) {
					if ((getObjectTypeDirect() == 14) && ((solidContent instanceof EmbeddedObjectEditor))) {
						EmbeddedObjectEditor oleTable = (EmbeddedObjectEditor) solidContent;
						// Adding 1 before truncating rounds the count up to the cells that fit;
						// for example, a width of 250 with columns of 100 gives 3 columns.
						int columns = (int) (getWidth() / oleTable.getModel().getColumnWidth() + 1.0F);
						int rows = (int) (getHeight() / oleTable.getModel().getRowHeight() + 1.0F);
						oleTable.setRowCount(rows);
						oleTable.setColumnCount(columns);
					} else {
						solidContent.resetSize(getWidth(this.resizing), getHeight(this.resizing));
					}
					if ((solidContent.isEditing()) && ((solidContent.getContentType() == 31) || (solidContent.getContentType() == 32))) {
						// Stops editing of content types 31 and 32 after a resize; shapeMediator
						// must not be null here, or the exception is swallowed.
						shapeMediator.stopAll();
					}
				}
			}

			this.autoContentSize = false;
		} catch (Exception e) {
		}
	}
   
  @Override
	public void resetContentSizeNoLayout(IShapeMediator shapeMediator)
  {
    // Unlike resetContentSize, this returns at once while the file is being read.
    if (isFCReadFlag() == true) {
      return;
    }
    try
    {
      if (this.changeContent)
      {
        boolean resized = false;
        SolidContentInterface solidContent = getDataByPointer();
        if ((solidContent != null) && (solidContent.getContentType() == 7))
        {
          JalsaLioData smData = (JalsaLioData)solidContent;
          Rectangle2D bounds = getDefaultTextSize();
          try
          {
            double scale = (shapeMediator != null) && (shapeMediator.getView() != null) ? shapeMediator.getView().getViewScale() : 1;
            if ((!this.autoFitText) || (!this.ContentChanged))
            {
              if (isPGFreeTable()) {
                fitFreeTableText(smData, bounds);
              }
              resized = true;
              smData.resetSize(-1.0F, -1.0F, (float)(bounds.getWidth() * scale), (float)(bounds.getHeight() * scale), scale);
            }
            else
            {
              smData.resizeForContent(-1.0F, -1.0F, (float)(bounds.getWidth() * scale), (float)(bounds.getHeight() * scale), scale);
            }
          }
          catch (Exception ex) {}
          int reset = -1;
          if (this.autoFitText)
          {
            reset = 0;
            if (this.ContentChanged)
            {
              smData.fitContent(false);
              if (isPGFreeTable()) {
                fitFreeTableText(smData, bounds);
              }
              this.ContentChanged = false;
            }
            else
            {
              smData.relayout(false);
            }
          }
          if (this.ContentChanged) {
            if (this.autoContentSize)
            {
              reset = 0;
              this.ContentChanged = false;
            }
          }
          this.autoContentSize = false;
          // Layout runs only when resetSize was used, not after resizeForContent; lastLayoutState
          // keeps the reset value either way.
          if (resized) {
            ShapeUtils.layoutContent(this, shapeMediator != null ? shapeMediator.getView() : null, reset);
          }
          this.lastLayoutState = reset;
        }
        else if (solidContent != null)
        {
          // Other content gets a size rounded to whole units, which does not depend on the
          // resizing state.
          solidContent.resetSize(Math.round(getWidth()), Math.round(getHeight()));
        }
      }
      this.autoContentSize = false;
    }
    catch (Exception ex) {}
  }
  
  // Fits the free table inside the text area once, after setFitFreeTable(true).
  private void fitFreeTableText(JalsaLioData smData, Rectangle2D bounds)
  {
    if (!this.fitFreeTable) {
      return;
    }
    int i = getTextAttRow();
    int j = getTextAttLib();
    float inflateVal = 0.0F;
    inflateVal += CellAttributes.getLeftInset(this.attrTable, i, j);
    inflateVal += CellAttributes.getRightInset(this.attrTable, i, j);
    float inflateHighVal = 0.0F;
    inflateHighVal += CellAttributes.getTopInset(this.attrTable, i, j);
    inflateHighVal += CellAttributes.getBottomInset(this.attrTable, i, j);
    DocumentModel doc = smData.getEditor().getDocument();
    ShapeNode sn = TableHelper.findShapeNode(smData.getTextSource().getText(doc), doc);
    // The text area size minus the insets on both sides, converted to pixels.
    float w = (float) (bounds.getWidth() - MathUtil.toPixels(inflateVal));
    float h = (float) (bounds.getHeight() - MathUtil.toPixels(inflateHighVal));
    // Assumes findShapeNode returns a node; the frame may be missing, in which case the table is
    // not fitted but the flag is still cleared.
    TextFrame f = (TextFrame)CursorFinder.findFrame((Container2)smData.getContainer(), sn.getIndex());
    if (f != null) {
      TableHelper.fitTable(f, w, h, RangeEditor.getColumnSpan(sn), RangeEditor.getRowSpan(sn), sn);
    }
    if (this.fitFreeTable) {
      this.fitFreeTable = false;
    }
  }
  
  public void setFitFreeTable(boolean fit)
  {
    this.fitFreeTable = fit;
  }
  
	@Override
	public void changeShapeByText(float x, float y, float w, float h)
	{
		// Text-driven resizing is skipped while reading, during autoFresh, or for text in
		// application type 2, except for free tables.
		if (((isFCReadFlag()) || (autoFresh) || ((this.lastIsText) && (getApplicationType() == 2))) && !(isPGFreeTable()))
			return;
		if ((this.skipTextFit) && (getApplicationType() == 0)) {
			return;
		}
		if (!isPGFreeTable()) {
		setDefaultSize(false);
		}
		float oldX = x;
		float oldY = y;
		float oldShapeX = this.shapeX;
		float oldShapeY = this.shapeY;
		float oldShapeW = this.shapeWidth;
		float oldShapeH = this.shapeHeight;
		// Content resizing is off while the shape moves to match the text, and is turned back on
		// before returning.
		this.changeContent = false;
		float cX = x + w / 2.0F;
		float cY = y + h / 2.0F;
		boolean isTextHor = TextFormatUtils.isHorizontal(CellAttributes.getTextFlow(getShareAttLib(), getTextAttRow(), getTextAttLib()));
		int direct = getTextDirection();
		// Vertical text: the box is laid out with width and height swapped around its center.
		if ((direct == 1) || (direct == 3)) {
			x = cX - h / 2.0F;
			y = cY - w / 2.0F;
			float t = w;
			w = h;
			h = t;
		} else if (CellAttributes.isTextRotated(this.attrTable, getTextAttRow(), getTextAttLib())) {
			int dir = CellAttributes.getTextOrientation(getShareAttLib(), getTextAttRow(),
					getTextAttLib());
			if ((dir == 1) || (dir == 3)) {
				x = cX - h / 2.0F;
				y = cY - w / 2.0F;
				float t = w;
				w = h;
				h = t;
			}
		}
		// Space for arrowheads: each side grows by half the arrow scale in pixels, but by at least
		// 1, and x and y shift back by the same amount.
		if ((getApplicationType() != 2) && (getApplicationType() != 0) && (isResetTextSizeType())) {
			if (CellAttributes3.isFlag(this.attrTable, getFillAttRow(), getLineOtherLib())) {
				int lineAtt = getLineAttRow();
				float t = ShapeBorderAttributes.getArrowScale(this.attrTable, lineAtt,
						getPaintLineLib())
						* DlgUtility.POINT_TO_PIXEL / 2.0F;
				// When the minimum of 1 is used, width and height grow by 1 instead of 2.
				if (t < 1.0F) {
					t = 1.0F;
					w += t;
					h += t;
				} else {
					w += t * 2.0F;
					h += t * 2.0F;
				}
				x -= t;
				y -= t;
			}
		}
		// With the position locked, the original unswapped x and y are passed, so only the size
		// changes.
		if (getPositionLock() == 1) {
			getShapeByPointer().changeShapeByText(this, oldX, oldY, w, h);
		} else {
			getShapeByPointer().changeShapeByText(this, x, y, w, h);
		}
		if ((!(isTextHor)) && (getApplicationType() == 2)) {
			oldShapeX = this.shapeX;
			oldShapeY = this.shapeY;
		}
		IBaseShape tmpShape = getShapeByPointer();
		float dy = 0.0F;
		float dx = 0.0F;
		// A text-anchored shape in application type 2 is moved back so that its anchor corner (the
		// top right for horizontal text) stays where it was.
		if ((getApplicationType() == 2) && (this.textAnchored)) {
			if (isTextHor) {
				dx = oldShapeX + oldShapeW
						- (tmpShape.isHorizonFlip() ? tmpShape.getStartX() : tmpShape.getEndX());
				dy = oldShapeY
						- (tmpShape.isVerticalFlip() ? tmpShape.getEndY() : tmpShape.getStartY());
			} else {
				dx = oldShapeX
						- (tmpShape.isHorizonFlip() ? tmpShape.getEndX() : tmpShape.getStartX());
				dy = oldShapeY
						- (tmpShape.isVerticalFlip() ? tmpShape.getEndY() : tmpShape.getStartY());
			}
		} else {
			Rectangle2D bounds = getDefaultTextSize();
			dx = (float) (oldX - bounds.getX());
			dy = (float) (oldY - bounds.getY());
		}
		// Moves of less than 1 unit on both axes are ignored, and application type 1 never moves.
		if (((Math.abs(dx) >= 1.0F) || (Math.abs(dy) >= 1.0F))
				&& ((getApplicationType() != 1)))
			moveByValue(dx, dy, dx, dy, 0);
		this.changeContent = true;
		// Any change larger than 0.01 in position or size marks the top group so its bounds are
		// recomputed.
		if ((Math.abs(oldShapeX - this.shapeX) > 0.01D) || (Math.abs(oldShapeY - this.shapeY) > 0.01D)
				|| (Math.abs(oldShapeW - this.shapeWidth) > 0.01D)
				|| (Math.abs(oldShapeH - this.shapeHeight) > 0.01D)) {
			GroupShape2 gc = BarcodeUtils.findTopGroup(this);
			if (gc != null) {
				gc.setRecalcBounds(true);
			}
		}
		if (getObjectType() == 23)
			this.textSize = this.shapeHeight;
	}
     
	@Override
	public boolean isEditing()
	{
		SolidContentInterface data = getDataByPointer();
		if ((data != null) && (data.isEditing())) {
			return true;
		}
		return false;
	}
    
	@Override
	public DrawObject getParent()
	{
		// Type 20 uses the parent of its owning object; a linked object uses the parent of its
		// root.
		if (getObjectType() == 20)
			return ((ShapeObject) getParentObject()).parent;
		if (this.linkedObject != null) {
			ShapeObject gc = (ShapeObject) ShapeObjectUtils.getRootParent(this);
			if (gc != null)
				return gc.parent;
		}
		return this.parent;
	}
    
	@Override
	public void setParent(DrawObject drawObject) {
		this.parent = drawObject;
	}
    
	@Override
	public boolean isHolder() {
		int type = getPlaceHolderType();
		if ((type > 0) && (DoorsUtil.isHolderType(type))) {
			return true;
		}
		return false;
	}
    
	@Override
	public boolean isSlideHolder()
    {
      switch (getPlaceHolderType())
      {
      case 13: 
      case 14: 
      case 15: 
      case 16: 
      case 17: 
      case 18: 
      case 20: 
      case 21: 
      case 22: 
      case 24: 
      case 25: 
        return true;
      }
      return false;
    }
    
	@Override
	public boolean isPathVisible() {
		// Bit 0x1 of the path info is visible, 0x2 is lock, 0x4 is reverse and 0x8 is close; each
		// setter clears only its own bit before setting it.
		return (getPathObjectInfo() & 0x1) == 1;
	}
    
	@Override
	public void setPathVisible(boolean visible)
    {
      if (visible) {
        setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFE | 0x1);
      } else {
        setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFE | 0x0);
      }
    }
    
	@Override
	public boolean isPathLock() {
		return (getPathObjectInfo() & 0x2) == 2;
	}
    
	@Override
	public void setPathLock(boolean lock) {
		if (lock) {
			setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFD | 0x2);
		} else {
			setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFD | 0x0);
		}
	}
    
	@Override
	public boolean isPathReverse() {
		return (getPathObjectInfo() & 0x4) == 4;
	}
    
	@Override
	public void setPathReverse(boolean reverse) {
		if (reverse) {
			setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFB | 0x4);
		} else {
			setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFFB | 0x0);
		}
	}

	@Override
	public boolean isPathClose() {
		return (getPathObjectInfo() & 0x8) == 8;
	}
    
	@Override
	public void setPathClose(boolean close)
    {
      if (close) {
        setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFF7 | 0x8);
      } else {
        setPathObjectInfo(getPathObjectInfo() & 0xFFFFFFF7 | 0x0);
      }
    }
	
	@Override
	public void addAnimationPath(ISolidObject act)
	{
		// An unset column number (-1) is looked up in table 49 and stored on the object before it
		// is appended.
		int num = act.getColumnNumber();
		if (num == -1) {
			num = this.document.indexOfValue(49, act);
			act.setColumnNumber(num);
		}
		int[] arr = getAnimationPathByPointer();
		if (arr == null) {
			arr = new int[1];
		} else {
			int n = arr.length;
			int[] news = new int[n + 1];
			System.arraycopy(arr, 0, news, 0, n);
			arr = news;
		}
		// The path array grows by one for each addition and is copied; duplicates are not checked.
		act.setParentObject(this);
		arr[(arr.length - 1)] = num;
		setAnimationPathByPointer(arr);
		setShowBoundsChanged(true);
	}
    
	@Override
	public int removeAnimationPath(ISolidObject act)
    {
      this.showBoundsChanged = true;
      int[] aPath = getAnimationPathByPointer();
      int rIndex = -1;
      if (aPath != null)
      {
        act.setParentObject(null);
        int arrSize = aPath.length;
        // The last path clears the array and returns index 0 without checking that it matches act.
        if (arrSize == 1)
        {
          setAnimationPathByPointer(null);
          return 0;
        }
        // Assumes act appears exactly once; if it is missing, the last slot overflows and throws,
        // and if it appears more than once, the last match is returned.
        int[] _aPath = new int[arrSize - 1];
        int j = 0;
        int n = act.getColumnNumber();
        for (int i = 0; i < arrSize; i++) {
          if (n != aPath[i])
          {
            _aPath[(j++)] = aPath[i];
          }
          else
          {
            rIndex = i;
          }
        }
        setAnimationPathByPointer(_aPath);
        
        return rIndex;
      }
      return -1;
    }
}
