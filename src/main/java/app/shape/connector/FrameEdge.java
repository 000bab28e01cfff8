/*
 * Keeps one shape's geometry: a start/end box, a path string in its own coordinate space (21600 by
 * 21600 unless set), formulas, adjustment values and drag handles. It turns these into cached
 * GeneralPaths for stroke, fill, text and highlight areas, arrow-cut lines and connector points.
 * Mutators such as moveByValue, setAdj, flip and setSizeInternal mostly record pending work
 * through setState (2 = full rebuild, 1 = translate cached paths, 0 = current) and dirty flags.
 * Getters call updateGeometry, which evaluates formulas, rebuilds subpaths through AdjParser and
 * then clears the state. Flips are kept as flags, and many reads swap start and end with
 * applyFlipToPoints around the work and swap them back. Custom-shape (type 100) strings are saved
 * as indices into the sheet's tables 24 and 45 by the ForFC setters and read back in initData.
 */
package app.shape.connector;

import app.dalsavia.AppState;
import app.clipboard.ShapeFactory;
import app.listformat.ShapeBorderAttributes;
import app.shape.line.CurveLine;
import app.shape.edit.ArrowPathBuilder;
import app.shape.edit.ShapeCombiner;
import app.jalsalio.style.PresetGeometry;
import app.shape.ShapeUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.dialog.texture.TexturePaintFactory;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class FrameEdge
  extends DoorObject
  implements Cloneable, JustSaver, IBaseShape, Disposable
{
  /**
   * Numeric shape type, -1 until setType or initData assigns it; many branches below compare it
   * against fixed values, and the same value picks templates, path builders and adjustment
   * conversions.
   */
  protected transient int shapeType = -1;
  protected transient String path;
  /**
   * FormulaEvaluator objects in parse order; updateGeometry evaluates each against this shape and
   * stores result i in values[i], so later formulas and path references can use earlier results by
   * index.
   */
  protected transient ArrayList formulas;
  protected transient double[] values;
  /**
   * Adjustment values in path coordinate units; the only field declared here without transient,
   * and getBytes also writes them ahead of the superclass bytes.
   */
  protected int[] adjustments;
  protected transient int originX;
  protected transient int originY;
  /**
   * Width of the path coordinate space; path points are scaled by width / coordWidth (see
   * getXScale), so a point at 10800 sits at mid-width when coordWidth is 21600.
   */
  protected transient int coordWidth = 21600;
  protected transient int coordHeight = 21600;
  protected transient float width;
  protected transient float height;
  /**
   * Set true by setChanged; while set and insertion is finished, getWidth and getHeight recompute
   * the size from the current points on every call.
   */
  protected transient boolean changed = true;
  /**
   * fillDirty and pathDirty tell getFillShape and getShape to rebuild their caches; setState and
   * markDirty set them, and the getters clear them after rebuilding.
   */
  protected transient boolean fillDirty = true;
  protected transient boolean pathDirty = true;
  protected transient SubPath[] subPaths;
  protected transient GeneralPath pathCache;
  protected transient GeneralPath fillCache;
  /**
   * Set when some subpath is not stroked (strokeDirty) or not filled (hasHiddenSegments); either
   * one makes getFillShape collect filled subpaths apart from the stroke path. No method in this
   * class clears them.
   */
  protected transient boolean strokeDirty;
  protected transient boolean hasHiddenSegments;
  /**
   * Drag handles; when present they also decide hasSwitch and supply the morph points.
   */
  protected transient AdjustHandleSet handles;
  /**
   * Flip flags: setSizeInternal derives them from the sign of width and height, flip toggles them,
   * and applyFlipToPoints swaps start and end for each flag that is set.
   */
  protected transient boolean horizonFlip;
  protected transient boolean verticalFlip;
  protected transient TextBoxInfo textInfo;
  protected transient PathGroup textPath;
  protected transient PathGroup highlightPath;
  /**
   * Line join code: 2 until setJoinStyle maps "miter" to 0 or "round" to 1; other strings leave it
   * unchanged.
   */
  protected transient int joinStyle = 2;
  /**
   * True until insertion finishes (insertFinish, initData, setFinish, clearState); while true,
   * getWidth and getHeight skip recomputing and isBoundsChange reports false.
   */
  protected transient boolean insertPending = true;
  protected transient boolean hasFill = true;
  protected transient boolean hasStroke = true;
  /**
   * Corners of the shape box in model units; start may lie right of or below end, which is how a
   * flip shows in the geometry.
   */
  protected transient float startX;
  protected transient float startY;
  protected transient float endX;
  protected transient float endY;
  protected transient float defaultSize = DlgUtility.defaultShapeSize;
  private transient String name;
  /**
   * When cacheCenter is true, centerPoint holds the centre captured at the moment caching was
   * switched on instead of following later moves.
   */
  protected transient boolean cacheCenter;
  private transient Point2D.Float centerPoint;
  /**
   * Reused result objects: getRectBounds, getConnectorPoints and getTextSize refill and return
   * these same instances, so callers see later changes.
   */
  protected transient Rectangle2D.Float rectBounds;
  protected transient Point2D[] connectorPoints;
  protected transient Rectangle2D.Float textRect;
  protected transient Point2D[] morphPoints;
  protected transient int sheetID = -1;
  protected transient int sheetViewID = -1;
  protected transient String bookName;
  public transient float[] adjFloats;
  public transient int[] adjInts;
  public transient float[] adjDoubles;
  /**
   * Static two-float buffer shared by every instance of this class.
   */
  public static transient float[] scratch = new float[2];
  /**
   * While true, getShape returns the existing pathCache instead of rebuilding; updateGeometry
   * resets it to false when it finishes, even after an exception.
   */
  transient boolean parseState;
  /**
   * Path with its ends shortened to make room for arrowheads, and the arrowhead outline itself;
   * getCutLine rebuilds both whenever arrowChanged is true.
   */
  transient Shape cutLine;
  transient GeneralPath arrowShape;
  transient boolean arrowChanged;
  private transient boolean boundsChanged;
  transient boolean pathValid = true;
  transient GeneralPath outline;
  /**
   * Geometry state for updateGeometry: starts at 2 so the first read does a full rebuild.
   */
  protected transient int stateFlag = 2;
  /**
   * Top-left corner recorded at the last rebuild; a state-1 update moves every cached path by the
   * distance from this corner to the current one.
   */
  transient float minX;
  transient float minY;
  public transient int extraFlag = -1;
  /**
   * Fallback answer for hasSwitch when the shape has no handles.
   */
  transient boolean limo;
  /**
   * Selects how connector points and connection angles are produced: 0 or below uses text-box data
   * when present, 1 to 3 use the built-in layouts in getConnectorPoints and getConnectionAngle.
   */
  public transient int connectorType;
  public transient boolean morphed = false;
  public transient GeneralPath curvePath;
  /**
   * Document data whose tables 24 (strings) and 45 (string arrays) hold custom-shape geometry;
   * clone, blend, setISheet and adjustAfterOpen rebind it.
   */
  protected transient DoorData sheet;
  
  public FrameEdge() {}
  
  public FrameEdge(DoorData paramDoorData)
  {
    sheet = paramDoorData;
  }
  
  /**
   * Stores the style under attribute key 16033; shapes for which
   * ShapeUtil.checkShapeTypeFlags(shapeType, false, false) holds have all caches marked dirty,
   * others only get their arrows rebuilt on the next getCutLine.
   */
  public void setBeginArrowStyle(int paramInt)
  {
    attributes = DoorsUtil.setValue(attributes, 16033, paramInt, false);
    if (ShapeUtil.checkShapeTypeFlags(shapeType, false, false)) {
      markDirty();
    } else {
      arrowChanged = true;
    }
  }
  
  public int getBeginArrowStyle()
  {
    return DoorsUtil.getValue(attributes, 16033);
  }
  
  /**
   * Size changes never affect the path itself, so only arrowChanged is raised and the cut line and
   * arrowhead are rebuilt lazily.
   */
  public void setBeginArrowSize(int paramInt)
  {
    attributes = DoorsUtil.setValue(attributes, 16034, paramInt, false);
    arrowChanged = true;
  }
  
  /**
   * Returns -1 rather than the raw attribute when DoorsUtil reports the stored value as not valid,
   * for example when no size was ever set.
   */
  public int getBeginArrowSize()
  {
    int i = -1;
    i = DoorsUtil.getValue(attributes, 16034);
    if (DoorsUtil.isValid(i)) {
      return i;
    }
    return -1;
  }
  
  public void setEndArrowStyle(int paramInt)
  {
    attributes = DoorsUtil.setValue(attributes, 16035, paramInt, false);
    if (ShapeUtil.checkShapeTypeFlags(shapeType, false, false)) {
      markDirty();
    } else {
      arrowChanged = true;
    }
  }
  
  public int getEndArrowStyle()
  {
    return DoorsUtil.getValue(attributes, 16035);
  }
  
  public void setEndArrowSize(int paramInt)
  {
    attributes = DoorsUtil.setValue(attributes, 16036, paramInt, false);
    arrowChanged = true;
  }
  
  public int getEndArrowSize()
  {
    int i = -1;
    i = DoorsUtil.getValue(attributes, 16036);
    if (DoorsUtil.isValid(i)) {
      return i;
    }
    return -1;
  }
  
  public void setType(int paramInt)
  {
    shapeType = paramInt;
  }
  
  public int getType()
  {
    return shapeType;
  }
  
  /**
   * Splits a comma list into one int per item by counting commas first. "5400,10800" gives two
   * slots: the loop parses 0..4 at the comma and the tail after it is parsed with an end of -1. A
   * single value skips the loop, and a trailing comma still gets a slot, parsed from an empty
   * tail.
   */
  public void setAdj(String paramString)
  {
    int i = 1;
    int j = paramString.length();
    for (int k = 0; k < j; k++) {
      if (paramString.charAt(k) == ',') {
        i++;
      }
    }
    adjustments = new int[i];
    if (i == 1)
    {
      adjustments[0] = AdjParser.parseNumber(paramString, 0, -1);
      return;
    }
    int k = 0;
    int i4 = 0;
    for (int i5 = 0; i5 < j; i5++) {
      if (paramString.charAt(i5) == ',')
      {
        adjustments[(k++)] = AdjParser.parseNumber(paramString, i4, i5);
        i4 = i5 + 1;
      }
    }
    if (k < i) {
      adjustments[k] = AdjParser.parseNumber(paramString, i4, -1);
    }
  }
  
  /**
   * Returns adjustments as seen by the handle logic for a few shape types. Type 703 derives entry
   * 1 from handle point 1, types 716 to 722 rescale entries to the shorter side, and every other
   * type gets the live adjustments array itself rather than a copy.
   */
  public int[] getAdjustedValues()
  {
    if (adjustments == null) {
      return null;
    }
    Point2D[] arrayOfPoint2D = getMorphPoint();
    int[] arrayOfInt = new int[adjustments.length];
    float f1 = getWidth();
    float f2 = getHeight();
    if (shapeType == 703)
    {
      // Entry 1 measures how far handle 1 sits from the horizontal centre, as a fraction of height
      // in 21600 units, offset from 10800; entries 0 and 2 are copied unchanged.
      arrayOfInt[1] = (10800 - (int)((f1 / 2.0F - (arrayOfPoint2D[1].getX() - startX)) * 21600.0D / f2));
      arrayOfInt[0] = adjustments[0];
      arrayOfInt[2] = adjustments[2];
    }
    else
    {
      if ((shapeType != 716) && (shapeType != 717) && (shapeType != 718) && (shapeType != 719) && (shapeType != 720) && 
        (shapeType != 722) && (shapeType != 721)) {
        return adjustments;
      }
      // Rescales by the shorter side. With width 200, height 100 and coordHeight 21600, YScale is
      // 100/21600, so adjustment 5400 maps back to 5400, and adding height minus width gives 5400
      // - 100 = 5300 for entry 0.
      if (f1 >= f2)
      {
        arrayOfInt[0] = ((int)(f2 - f1 + getAdj()[0] * getYScale() * 21600.0D / f2));
        // Types 716 and 720 only use entry 0; entry 1 of the new array stays 0.
        if ((shapeType != 716) && (shapeType != 720)) {
          arrayOfInt[1] = ((int)(getAdj()[1] * getYScale() * 21600.0D / f2));
        }
        return arrayOfInt;
      }
      arrayOfInt[0] = ((int)(getAdj()[0] * getXScale() * 21600.0D / f1));
      if ((shapeType != 716) && (shapeType != 720)) {
        arrayOfInt[1] = ((int)(getAdj()[1] * getXScale() * 21600.0D / f1));
      }
    }
    return arrayOfInt;
  }
  
  public int[] getAdj()
  {
    return adjustments;
  }
  
  /**
   * Replaces all adjustments at once. Null clears them and forces a rebuild; a different length
   * makes a new array keeping the common prefix; only a changed value raises state 2; and a change
   * to certain index/type pairs also stores the current size.
   */
  public void setAdj(int[] paramArrayOfInt)
  {
    if (paramArrayOfInt == null)
    {
      adjustments = null;
      setState(2);
      return;
    }
    int i = paramArrayOfInt.length;
    // Resizing keeps existing values up to the shorter length, so setting 3 values over 2 keeps
    // the old two until the loop overwrites them and fills the third.
    if ((adjustments == null) || (adjustments.length != i))
    {
      int[] arrayOfInt = new int[i];
      if (adjustments != null) {
        System.arraycopy(adjustments, 0, arrayOfInt, 0, adjustments.length > i ? i : adjustments.length);
      }
      adjustments = arrayOfInt;
    }
    int j = 0;
    int k = 0;
    for (int m = 0; m < i; m++) {
      if (adjustments[m] != paramArrayOfInt[m])
      {
        j = 1;
        adjustments[m] = paramArrayOfInt[m];
        // Index 1 of types 703/705, index 0 of type 700 and types 717 to 722, and any index of
        // type 716 are tied to the size, so a change there records width and height through
        // storeSize once per call.
        if ((k == 0) && (((m == 1) && ((shapeType == 703) || (shapeType == 705))) || ((m == 0) && (shapeType == 700)) || 
          (shapeType == 716) || (((m == 0) && ((shapeType == 717) || (shapeType == 718) || (shapeType == 719) || 
          (shapeType == 720) || (shapeType == 721) || (shapeType == 722)))))) {
          k = 1;
        }
      }
    }
    if (j != 0) {
      setState(2);
    }
    if (k != 0) {
      storeSize(width, height);
    }
  }
  
  /**
   * Single-slot variant: out-of-range indices, a null array or an unchanged value do nothing, so
   * repeated drags with the same value cause no rebuild.
   */
  public void setAdj(int paramInt1, int paramInt2)
  {
    if ((adjustments != null) && (paramInt1 >= 0) && (paramInt1 < adjustments.length) && (paramInt2 != adjustments[paramInt1]))
    {
      adjustments[paramInt1] = paramInt2;
      if (((paramInt1 == 1) && ((shapeType == 703) || (shapeType == 705))) || ((paramInt1 == 0) && (shapeType == 700)) || (shapeType == 716) || ((paramInt1 == 0) && ((shapeType == 717) || (shapeType == 718) || (shapeType == 719) || 
        (shapeType == 720) || (shapeType == 721) || (shapeType == 722)))) {
        storeSize(width, height);
      }
      setState(2);
    }
  }
  
  /**
   * Records the size in attributes 16607 and 16608; a zero or negative value, as from a flipped
   * span, leaves both stored values as they were.
   */
  public void storeSize(float paramFloat1, float paramFloat2)
  {
    if ((paramFloat1 > 0.0F) && (paramFloat2 > 0.0F))
    {
      attributes = DoorsUtil.setFloat(attributes, 16607, paramFloat1, false);
      attributes = DoorsUtil.setFloat(attributes, 16608, paramFloat2, false);
    }
  }
  
  /**
   * Falls back to the live width when attribute 16607 is not valid, for example before storeSize
   * has ever accepted a size.
   */
  public float getStoredWidth()
  {
    float f = DoorsUtil.getFloat(attributes, 16607);
    return DoorsUtil.isValid(f) ? f : width;
  }
  
  public float getStoredHeight()
  {
    float f = DoorsUtil.getFloat(attributes, 16608);
    return DoorsUtil.isValid(f) ? f : height;
  }
  
  public void setPath(String paramString)
  {
    path = paramString;
  }
  
  public String getPath()
  {
    return path;
  }
  
  /**
   * Creates the highlight group (flag true) or the text group (flag false) on first use, then
   * replaces its definition with the given string.
   */
  void setPathText(String paramString, boolean paramBoolean)
  {
    if ((paramBoolean) && (highlightPath == null)) {
      highlightPath = new PathGroup();
    } else if ((!paramBoolean) && (textPath == null)) {
      textPath = new PathGroup();
    }
    (paramBoolean ? highlightPath : textPath).setDefinition(paramString);
  }
  
  /**
   * Appends one parsed formula; formulas are never replaced here, so the order of calls sets each
   * formula's index in values.
   */
  public void setFormula(String paramString)
  {
    if (formulas == null) {
      formulas = new ArrayList();
    }
    FormulaEvaluator localFormulaEvaluator = new FormulaEvaluator();
    localFormulaEvaluator.parse(paramString);
    formulas.add(localFormulaEvaluator);
  }
  
  public ArrayList getFormula()
  {
    return formulas;
  }
  
  /**
   * Reads "width,height" from the string. A start of -1 is treated as 0 for both indexOf and
   * parsing; "21600,43200" finds the comma at 5, parses width from 0 to 5 and height from 6 to the
   * given end. With no comma, indexOf yields -1 and height is parsed from index 0.
   */
  public void setCoordSize(String paramString, int paramInt1, int paramInt2)
  {
    int i = paramString.indexOf(',', paramInt1);
    coordWidth = AdjParser.parseNumber(paramString, paramInt1 != -1 ? paramInt1 : 0, i);
    coordHeight = AdjParser.parseNumber(paramString, i + 1, paramInt2);
  }
  
  public void setCoordSize2(int paramInt1, int paramInt2)
  {
    coordWidth = paramInt1;
    coordHeight = paramInt2;
  }
  
  public float getCoordWidth()
  {
    return coordWidth;
  }
  
  public float getCoordHeight()
  {
    return coordHeight;
  }
  
  /**
   * Same layout as setCoordSize, filling originX and originY instead.
   */
  public void setCoordOrigin(String paramString, int paramInt1, int paramInt2)
  {
    int i = paramString.indexOf(',', paramInt1);
    originX = AdjParser.parseNumber(paramString, paramInt1 != -1 ? paramInt1 : 0, i);
    originY = AdjParser.parseNumber(paramString, i + 1, paramInt2);
  }
  
  public float getOriginX()
  {
    return originX;
  }
  
  public float getOriginY()
  {
    return originY;
  }
  
  /**
   * Any character other than 'f' or 'F' at the given index turns fill on, so "t", "true" or "1"
   * all enable it.
   */
  void setFillFlag(String paramString, int paramInt)
  {
    hasFill = (Character.toLowerCase(paramString.charAt(paramInt)) != 'f');
  }
  
  public boolean hasFill()
  {
    return hasFill;
  }
  
  void setStrokeFlag(String paramString, int paramInt)
  {
    hasStroke = (Character.toLowerCase(paramString.charAt(paramInt)) != 'f');
  }
  
  public boolean hasStroke()
  {
    return hasStroke;
  }
  
  /**
   * Stores freshly built subpaths and, for shapes with locked handles or limo set, mirrors them
   * for the current flips.
   */
  void setSubPaths(SubPath[] paramArrayOfSubPath)
  {
    subPaths = paramArrayOfSubPath;
    applySwitchFlip(paramArrayOfSubPath);
  }
  
  /**
   * Mirrors every subpath inside the start/end box: move to the origin, scale by -1 on each
   * flipped axis, then move back to the far corner. With startX 10 and endX 110, x = 40 goes to
   * 30, then -30, then 110 - 30 = 80.
   */
  void applySwitchFlip(SubPath[] paramArrayOfSubPath)
  {
    if ((paramArrayOfSubPath == null) || (!hasSwitch()) || ((!horizonFlip) && (!verticalFlip))) {
      return;
    }
    AffineTransform localAffineTransform = ShapeObjectUtils.getSharedTransform();
    for (int i = paramArrayOfSubPath.length - 1; i >= 0; i--)
    {
      localAffineTransform.setToTranslation(-startX, -startY);
      paramArrayOfSubPath[i].path.transform(localAffineTransform);
      localAffineTransform.setToScale(horizonFlip ? -1.0D : 1.0D, verticalFlip ? -1.0D : 1.0D);
      paramArrayOfSubPath[i].path.transform(localAffineTransform);
      localAffineTransform.setToTranslation(horizonFlip ? endX : startX, verticalFlip ? endY : startY);
      paramArrayOfSubPath[i].path.transform(localAffineTransform);
    }
  }
  
  public SubPath[] getSubPaths()
  {
    return subPaths;
  }
  
  // State 2 re-evaluates formulas and re-parses the path; state 1 only translates cached geometry.
  protected void updateGeometry()
  {
    // Full rebuild: size and flips are refreshed, formulas evaluated, paths re-parsed and
    // dependent caches marked dirty. Start and end are swapped before the work and swapped back
    // after it, so formulas and paths are built for the unflipped box.
    if (stateFlag == 2)
    {
      // For these types the coordinate space follows the shape's own size via updateCoordSize, so
      // the path is built in scaled units rather than a fixed 21600 space.
      if ((getType() == 104) || (getType() == 103) || (getType() == 105) || 
        (getType() == 102) || (getType() == 13) || (getType() == 66) || 
        (getType() == 67) || (getType() == 68) || (getType() == 182) || 
        (getType() == 76) || (getType() == 89) || (getType() == 90) || 
        (getType() == 749) || (getType() == 101)) {
        updateCoordSize();
      }
      updateSize(endX - startX, endY - startY);
      applyFlipToPoints();
      // values is allocated on the first evaluation with one slot per formula; evaluation order
      // matters because formulas may read earlier results.
      int j = formulas == null ? 0 : formulas.size();
      try
      {
        if (j > 0)
        {
          if (values == null) {
            values = new double[j];
          }
          for (int i10 = 0; i10 < j; i10++)
          {
            FormulaEvaluator localFormulaEvaluator = (FormulaEvaluator)formulas.get(i10);
            values[i10] = localFormulaEvaluator.evaluate(this);
          }
          // Types 64 and 188 build curvePath from the formula results; types 102 to 105 choose a
          // path string from them before it is parsed below.
          if ((getType() == 64) || (getType() == 188)) {
            buildCurves(values);
          }
          if ((getType() == 104) || (getType() == 103) || (getType() == 105) || 
            (getType() == 102)) {
            buildPathForType();
          }
        }
        // Type 19 keeps its geometry elsewhere; every other type re-parses the path, passing the
        // old subpaths to buildPaths.
        if (shapeType != 19)
        {
          setSubPaths(AdjParser.getInstance().buildPaths(this, path, subPaths));
          if (textPath != null) {
            textPath.needsRebuild = true;
          }
          if (highlightPath != null) {
            highlightPath.needsRebuild = true;
          }
          // A single unfilled or unstroked subpath is enough to make getFillShape build its own
          // fill path.
          if (subPaths != null) {
            for (int i10 = subPaths.length - 1; i10 >= 0; i10--)
            {
              if (!subPaths[i10].isFilled()) {
                hasHiddenSegments = true;
              }
              if (!subPaths[i10].isStroked()) {
                strokeDirty = true;
              }
            }
          }
        }
        if (handles != null) {
          handles.setDirty(true);
        }
        if (textInfo != null) {
          textInfo.setDirty(true);
        }
        // Second swap undoes the one after updateSize, restoring the caller's start and end before
        // the baseline corner is recorded.
        applyFlipToPoints();
        minX = (startX < endX ? startX : endX);
        minY = (startY < endY ? startY : endY);
      }
      catch (Exception localException1) {}finally
      {
        // Any exception during evaluation or parsing is swallowed, and the parse state is still
        // cleared and the state set to 0, so readers get whatever paths were built.
        setParseState(false);
      }
      stateFlag = 0;
    }
    else if (stateFlag == 1)
    {
      // Translation-only update: the cached geometry moves by the shift of the top-left corner. If
      // minX was 10 and the box now starts at 25, every subpath, text path and highlight path
      // moves right by 15.
      float f3 = (startX < endX ? startX : endX) - minX;
      float f4 = (startY < endY ? startY : endY) - minY;
      AffineTransform localAffineTransform = ShapeObjectUtils.getSharedTransform();
      localAffineTransform.setToTranslation(f3, f4);
      if (subPaths != null) {
        for (int i9 = subPaths.length - 1; i9 >= 0; i9--) {
          subPaths[i9].path.transform(localAffineTransform);
        }
      }
      if (textPath != null) {
        textPath.transformPaths(localAffineTransform);
      }
      if (highlightPath != null) {
        highlightPath.transformPaths(localAffineTransform);
      }
      if (handles != null) {
        handles.setDirty(true);
      }
      // If arrows are already due for a rebuild, moving them would be wasted, so only still-valid
      // cut lines and arrowheads are translated.
      if (!arrowChanged)
      {
        if (cutLine != null) {
          ((GeneralPath)cutLine).transform(localAffineTransform);
        }
        if (arrowShape != null) {
          arrowShape.transform(localAffineTransform);
        }
      }
      minX = (startX < endX ? startX : endX);
      minY = (startY < endY ? startY : endY);
      stateFlag = 0;
    }
  }
  
  /**
   * Self-inverse: for shapes with locked handles or limo set, each flipped axis has start and end
   * swapped and its size negated, so calling it twice restores the original values.
   */
  void applyFlipToPoints()
  {
    if (hasSwitch())
    {
      if (horizonFlip)
      {
        float f = startX;
        startX = endX;
        endX = f;
        width = (-width);
      }
      if (verticalFlip)
      {
        float f = startY;
        startY = endY;
        endY = f;
        height = (-height);
      }
    }
  }
  
  public GeneralPath getShape()
  {
    return getShape((ISolidObject)null);
  }
  
  /**
   * A preset path from PresetGeometry wins when one is built; otherwise the shape's own path is
   * parsed and the stroked subpaths are gathered into the reused pathCache.
   */
  public GeneralPath getShape(ISolidObject paramISolidObject)
  {
    GeneralPath localGeneralPath = PresetGeometry.buildPath(this);
    if (localGeneralPath != null)
    {
      updateGeometry();
      return localGeneralPath;
    }
    if (paramISolidObject != null) {
      PresetGeometry.adjustForJalsaLio(paramISolidObject, this);
    }
    // Shapes without a path fall back to a rectangle over the whole coordinate space with mitred
    // joins, a rect connect type and a rectangle text box.
    if (path == null)
    {
      setPath("m0,0l0,21600,21600,21600,21600,0xe");
      setJoinStyle("miter");
      setPathElement(6, "rect");
      setTextBoxForRect();
    }
    // Re-entrant calls made while a rebuild is in progress get the old cache instead of starting
    // another rebuild.
    if (isParseState()) {
      return pathCache;
    }
    updateGeometry();
    if (pathDirty)
    {
      pathDirty = false;
      pathValid = false;
      if (pathCache == null) {
        // GeneralPath rule 1 is WIND_NON_ZERO and 0 is WIND_EVEN_ODD; types 224 and 225 use
        // even-odd, all others non-zero.
        pathCache = new GeneralPath(shapeType != 224 && shapeType != 225 ? 1 : 0);
      } else {
        pathCache.reset();
      }
      // Only stroked subpaths go into the stroke path; filled-only parts are picked up by
      // getFillShape.
      if (subPaths != null) {
        for (int i = 0; i < subPaths.length; i++) {
          if ((subPaths[i] != null) && (subPaths[i].isStroked())) {
            pathCache.append(subPaths[i].path, false);
          }
        }
      }
    }
    return pathCache;
  }
  
  /**
   * Fits the given path to the start/end box by translating to start and scaling by span over the
   * path's bounds: in a path 200 wide with startX 10 and endX 110, x = 100 lands at 10 + 100 x 0.5
   * = 60. A zero bounds dimension keeps scale 1 on that axis.
   */
  public GeneralPath getShape(GeneralPath paramGeneralPath)
  {
    if (paramGeneralPath != null)
    {
      AffineTransform localAffineTransform = ShapeObjectUtils.getSharedTransform();
      localAffineTransform.setToIdentity();
      localAffineTransform.translate(startX, startY);
      Rectangle2D localRectangle2D = paramGeneralPath.getBounds2D();
      localAffineTransform.scale(localRectangle2D.getWidth() != 0.0D ? (endX - startX) / localRectangle2D.getWidth() : 1.0D, localRectangle2D.getHeight() != 0.0D ? (endY - startY) / localRectangle2D.getHeight() : 1.0D);
      return (GeneralPath)paramGeneralPath.createTransformedShape(localAffineTransform);
    }
    return null;
  }
  
  /**
   * Text-area subpaths, built with start and end swapped for locked-handle flips and swapped back
   * afterwards; null when the shape defines no text path.
   */
  public SubPath[] getTextPaths()
  {
    if (textPath != null)
    {
      applyFlipToPoints();
      SubPath[] arrayOfSubPath = textPath.getPaths(this, true);
      applyFlipToPoints();
      return arrayOfSubPath;
    }
    return null;
  }
  
  public SubPath[] getHighlightSubPaths()
  {
    if (highlightPath != null)
    {
      applyFlipToPoints();
      SubPath[] arrayOfSubPath = highlightPath.getPaths(this, true);
      applyFlipToPoints();
      return arrayOfSubPath;
    }
    return null;
  }
  
  public GeneralPath getLineGeneralPath()
  {
    return null;
  }
  
  /**
   * The arrow path exists only for shapes whose text-box data allows arrows; otherwise null, and
   * getCutLine then uses null as the cut line.
   */
  GeneralPath getArrowPath()
  {
    return isArrowOK() ? getShape() : null;
  }
  
  /**
   * Uses the highlight path when one is defined, building it from the flipped box, else the
   * ordinary stroke shape.
   */
  public GeneralPath getHighlightPath()
  {
    if (highlightPath != null)
    {
      applyFlipToPoints();
      highlightPath.ensurePaths(this);
      applyFlipToPoints();
      return highlightPath.buildPath();
    }
    return getShape();
  }
  
  public GeneralPath getFillShape()
  {
    return getFillShape(null);
  }
  
  /**
   * When some subpath is unfilled or unstroked, rebuilds a separate fill path from the filled
   * subpaths only while fillDirty is set. Otherwise the fill shape is the same object as the
   * stroke path returned by getShape.
   */
  public GeneralPath getFillShape(ISolidObject paramISolidObject)
  {
    updateGeometry();
    if ((strokeDirty) || (hasHiddenSegments))
    {
      if (fillDirty)
      {
        if (fillCache == null) {
          fillCache = new GeneralPath();
        } else {
          fillCache.reset();
        }
        if (subPaths != null) {
          for (int i = 0; i < subPaths.length; i++) {
            if (subPaths[i].isFilled()) {
              fillCache.append(subPaths[i].path, false);
            }
          }
        }
        fillDirty = false;
      }
    }
    else {
      fillCache = getShape(paramISolidObject);
    }
    return fillCache;
  }
  
  /**
   * Like setPathText, but hands the string to parseColorModes of the chosen group instead of
   * replacing its definition.
   */
  void appendPathText(String paramString, boolean paramBoolean)
  {
    if ((paramBoolean) && (highlightPath == null)) {
      highlightPath = new PathGroup();
    } else if ((!paramBoolean) && (textPath == null)) {
      textPath = new PathGroup();
    }
    (paramBoolean ? highlightPath : textPath).parseColorModes(paramString);
  }
  
  public void setTextBoxForRect()
  {
    if (textInfo == null) {
      textInfo = new TextBoxInfo();
    }
    textInfo.setRectTextBox();
  }
  
  public void setTextBoxRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if (textInfo == null) {
      textInfo = new TextBoxInfo();
    }
    textInfo.setTextRect(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  /**
   * Routes a text-box element string by key: 2 flags, 3 text rectangle, 4 connect locations, 5
   * connect angles, 6 connect type, 7 options, 8 extra options. Other keys are ignored, though
   * textInfo is still created.
   */
  public void setPathElement(int paramInt, String paramString)
  {
    if (textInfo == null) {
      textInfo = new TextBoxInfo();
    }
    switch (paramInt)
    {
    case 2: 
      textInfo.parseFlags(paramString);
      break;
    case 6: 
      textInfo.parseConnectType(paramString);
      break;
    case 3: 
      textInfo.parseTextRect(paramString);
      break;
    case 4: 
      textInfo.parseConnectLocations(paramString);
      break;
    case 5: 
      textInfo.parseConnectAngles(paramString);
      break;
    case 7: 
      textInfo.parseOptions(paramString);
      break;
    case 8: 
      textInfo.parseExtraOptions(paramString);
    }
  }
  
  /**
   * Turning arrows on for a shape without text-box data creates it and resets both arrow styles to
   * 0; turning them off without text-box data does nothing.
   */
  protected void setTextBoxEnabled(boolean paramBoolean)
  {
    if (textInfo != null)
    {
      textInfo.setArrowOk(paramBoolean);
    }
    else if (paramBoolean)
    {
      textInfo = new TextBoxInfo();
      textInfo.setArrowOk(true);
      setBeginArrowStyle(0);
      setEndArrowStyle(0);
    }
  }
  
  public boolean isArrowOK()
  {
    if (textInfo != null) {
      return textInfo.arrowOk;
    }
    return false;
  }
  
  /**
   * True only when arrows are allowed and at least one end has a style above 0.
   */
  public boolean hasArrow()
  {
    if ((isArrowOK()) && ((getBeginArrowStyle() > 0) || (getEndArrowStyle() > 0))) {
      return true;
    }
    return false;
  }
  
  /**
   * Model units per path unit: a width of 200 over coordWidth 21600 gives about 0.00926; getWidth
   * never returns 0, so the scale is never 0.
   */
  public double getXScale()
  {
    return getWidth() / coordWidth;
  }
  
  public double getYScale()
  {
    return getHeight() / coordHeight;
  }
  
  /**
   * Brings the geometry up to date, then lets the handles compute their points for the flipped
   * box, swapping start and end back afterwards; null without handles.
   */
  public Point2D[] getMorphPoint()
  {
    if (handles != null)
    {
      updateGeometry();
      applyFlipToPoints();
      Point[] arrayOfPoint = handles.computePoints(this);
      applyFlipToPoints();
      return arrayOfPoint;
    }
    return null;
  }
  
  public boolean isTopLeft(int paramInt, boolean paramBoolean)
  {
    if (handles != null) {
      return handles.isTopLeftHandle(paramInt, paramBoolean);
    }
    return false;
  }
  
  public boolean isRightBottom(int paramInt, boolean paramBoolean)
  {
    if (handles != null) {
      return handles.isBottomRightHandle(paramInt, paramBoolean);
    }
    return false;
  }
  
  /**
   * Requires handles to be set; offsets are relative to the start corner, and the text box is
   * marked dirty because the handle may move it.
   */
  void moveMorphPoint(int paramInt, double paramDouble1, double paramDouble2)
  {
    updateGeometry();
    applyFlipToPoints();
    handles.moveHandle(this, paramInt, paramDouble1, paramDouble2);
    if (textInfo != null) {
      textInfo.setDirty(true);
    }
    applyFlipToPoints();
  }
  
  /**
   * Null leaves the current handles in place; otherwise the handle set is created on first use and
   * its handles replaced.
   */
  public void setHandler(IAdjustHandler[] paramArrayOfIAdjustHandler)
  {
    if (paramArrayOfIAdjustHandler != null)
    {
      if (handles == null) {
        handles = new AdjustHandleSet();
      }
      handles.setHandles(paramArrayOfIAdjustHandler);
    }
  }
  
  public void setJoinStyle(String paramString)
  {
    if (paramString.equals("miter")) {
      joinStyle = 0;
    } else if (paramString.equals("round")) {
      joinStyle = 1;
    }
  }
  
  public int getJoinStyle()
  {
    return joinStyle;
  }
  
  protected void updateSize(float paramFloat1, float paramFloat2)
  {
    setSizeInternal(paramFloat1, paramFloat2, true);
  }
  
  /**
   * Stores the size and, when deriveFlips is set, takes each flip from the sign of a non-trivial
   * span; a span within 0.001 of zero keeps the previous flip. Handles rescale, text is marked
   * dirty and a full rebuild is requested.
   */
  protected void setSizeInternal(float paramFloat1, float paramFloat2, boolean paramBoolean)
  {
    width = paramFloat1;
    height = paramFloat2;
    if (paramBoolean)
    {
      if (Math.abs(paramFloat1) > 0.001D) {
        horizonFlip = (paramFloat1 < 0.0F);
      }
      if (Math.abs(paramFloat2) > 0.001D) {
        verticalFlip = (paramFloat2 < 0.0F);
      }
    }
    if (handles != null) {
      handles.setScale(paramFloat1, paramFloat2);
    }
    if (textInfo != null) {
      textInfo.setDirty(true);
    }
    setState(2);
  }
  
  /**
   * Recomputes the size from the points while the shape is marked changed and insertion is done,
   * which also requests a rebuild.
   */
  public float getWidth()
  {
    if ((changed) && (!insertPending)) {
      updateSize(endX - startX, endY - startY);
    }
    // A zero width is reported as 1, or -1 when flipped horizontally, so callers that divide by
    // it, such as getAdjustedValues, never divide by zero.
    return width != 0.0F ? width : horizonFlip ? -1.0F : 1.0F;
  }
  
  public float getHeight()
  {
    if ((changed) && (!insertPending)) {
      updateSize(endX - startX, endY - startY);
    }
    return height != 0.0F ? height : verticalFlip ? -1.0F : 1.0F;
  }
  
  /**
   * Copies through the superclass and rebinds the copy to the destination document data, so its
   * table lookups use the target sheet.
   */
  public DoorsObject clone(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3)
  {
    FrameEdge localFrameEdge = (FrameEdge)super.clone(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3);
    localFrameEdge.sheet = paramDoorData2;
    return localFrameEdge;
  }
  
  public void blend(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3, int paramInt4)
  {
    super.blend(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3, paramInt4);
    sheet = paramDoorData2;
  }
  
  public Object clone()
  {
    return clone(false);
  }
  
  /**
   * Shallow clone, then caches and result objects are dropped so the copy rebuilds them. values,
   * adjustments, path groups, handles and text-box data are duplicated; formulas and path stay
   * shared. attributes are duplicated only when the flag is true, otherwise both objects hold the
   * same array. Returns null if cloning throws.
   */
  public FrameEdge clone(boolean paramBoolean)
  {
    FrameEdge localFrameEdge;
    try
    {
      localFrameEdge = (FrameEdge)super.clone();
    }
    catch (Exception localException)
    {
      return null;
    }
    localFrameEdge.connectorPoints = null;
    localFrameEdge.morphPoints = null;
    localFrameEdge.textRect = null;
    localFrameEdge.rectBounds = null;
    if (values != null)
    {
      double[] arrayOfDouble = new double[values.length];
      System.arraycopy(values, 0, arrayOfDouble, 0, values.length);
      localFrameEdge.values = arrayOfDouble;
    }
    localFrameEdge.setState(2);
    localFrameEdge.subPaths = null;
    if (textPath != null) {
      localFrameEdge.textPath = ((PathGroup)textPath.clone());
    }
    if (highlightPath != null) {
      localFrameEdge.highlightPath = ((PathGroup)highlightPath.clone());
    }
    localFrameEdge.pathCache = null;
    localFrameEdge.fillCache = null;
    localFrameEdge.pathDirty = true;
    if (adjustments != null)
    {
      int[] arrayOfInt = new int[adjustments.length];
      System.arraycopy(adjustments, 0, arrayOfInt, 0, adjustments.length);
      localFrameEdge.adjustments = arrayOfInt;
    }
    if (handles != null) {
      localFrameEdge.handles = ((AdjustHandleSet)handles.clone());
    }
    if (textInfo != null) {
      localFrameEdge.textInfo = ((TextBoxInfo)textInfo.clone());
    }
    localFrameEdge.cutLine = null;
    localFrameEdge.arrowShape = null;
    localFrameEdge.cacheCenter = false;
    localFrameEdge.centerPoint = null;
    if ((paramBoolean) && (attributes != null)) {
      localFrameEdge.attributes = ((short[])attributes.clone());
    }
    return localFrameEdge;
  }
  
  /**
   * With handles, true when any handle is locked; without them, the limo flag decides.
   */
  public boolean hasSwitch()
  {
    if (handles != null) {
      return handles.anyLocked();
    }
    return limo;
  }
  
  /**
   * Returns connection points, reusing one cached array. Type 0 or below with text-box points
   * takes them from the text box on the flipped box; otherwise the four side midpoints are used,
   * with types 2 and 3 adjusting them below.
   */
  public Point2D[] getConnectorPoints()
  {
    updateGeometry();
    if ((connectorType <= 0) && (textInfo != null) && (textInfo.hasConnectorPoints()))
    {
      applyFlipToPoints();
      Point2D[] arrayOfPoint1 = textInfo.getConnectorPoints(this);
      applyFlipToPoints();
      return arrayOfPoint1;
    }
    if (connectorPoints == null)
    {
      connectorPoints = new Point2D.Double[4];
      for (int i = 0; i < 4; i++) {
        connectorPoints[i] = new Point2D.Double();
      }
    }
    // Index 0 is the midpoint of the start edge in y, 1 of the start edge in x, 2 of the end edge
    // in y and 3 of the end edge in x; with start (0,0) and end (80,40) they are (40,0), (0,20),
    // (40,40) and (80,20).
    connectorPoints[1].setLocation(startX, (startY + endY) / 2.0F);
    connectorPoints[0].setLocation((startX + endX) / 2.0F, startY);
    connectorPoints[3].setLocation(endX, (startY + endY) / 2.0F);
    connectorPoints[2].setLocation((startX + endX) / 2.0F, endY);
    // Type 2 grows the array to six and adds two points on the end edge at 1/8 and 7/8 of the
    // width: with start (0,0) and end (80,40) these are (10,40) and (70,40).
    if (connectorType == 2)
    {
      if ((connectorPoints == null) || (connectorPoints.length < 6))
      {
        connectorPoints = new Point2D.Double[6];
        for (int i = 0; i < 6; i++) {
          connectorPoints[i] = new Point2D.Double();
        }
      }
      connectorPoints[1].setLocation(startX, (startY + endY) / 2.0F);
      connectorPoints[0].setLocation((startX + endX) / 2.0F, startY);
      connectorPoints[3].setLocation(endX, (startY + endY) / 2.0F);
      connectorPoints[2].setLocation((startX + endX) / 2.0F, endY);
      connectorPoints[4].setLocation(startX + (endX - startX) / 8.0F, endY);
      connectorPoints[5].setLocation(startX + (endX - startX) * 7.0F / 8.0F, endY);
    }
    else if (connectorType == 3)
    {
      // Type 3 pulls points 1 and 3 in by 1/8 of the width and down by 1/5.3 of the height: for an
      // 80 by 53 box at the origin they become (10,10) and (70,10).
      double d1 = 8.0D;
      double d2 = 5.3D;
      double d3 = endX - (endX - startX) / d1;
      double d4 = startY + (endY - startY) / d2;
      connectorPoints[3].setLocation(d3, d4);
      d3 = startX + (endX - startX) / d1;
      connectorPoints[1].setLocation(d3, d4);
    }
    return connectorPoints;
  }
  
  /**
   * Returns the outward angle in degrees for a connection point. Text-box data or a fixed table is
   * used first; if that yields a negative value, the angle is computed from the point's position
   * around the centre.
   */
  int getConnectionAngle(int paramInt)
  {
    updateGeometry();
    int i = -1;
    if ((connectorType <= 0) && (textInfo != null)) {
      i = textInfo.getConnectionAngle(paramInt);
    } else if (connectorType == 1) {
      // Type 1: index 0 faces 270, 1 faces 180, 2 faces 90, anything else 0. Type 2 uses the same
      // for 0 to 3 and 90 for the two extra bottom points.
      i = paramInt == 0 ? 270 : paramInt == 1 ? 180 : paramInt == 2 ? 90 : 0;
    } else if (connectorType == 2) {
      i = paramInt == 0 ? 270 : paramInt == 1 ? 180 : paramInt == 2 ? 90 : paramInt == 3 ? 0 : 90;
    } else if (connectorType == 3) {
      i = textInfo.getConnectionAngle(paramInt);
    }
    // Fallback from geometry; an index past the point count gives 0, and a negative index is
    // clamped to 0.
    if (i < 0)
    {
      Point2D[] arrayOfPoint2D = getConnectorPoints();
      if ((arrayOfPoint2D == null) || (paramInt >= arrayOfPoint2D.length)) {
        return 0;
      }
      if (paramInt < 0) {
        paramInt = 0;
      } else if (paramInt >= arrayOfPoint2D.length) {
        paramInt = arrayOfPoint2D.length - 1;
      }
      Point2D localPoint2D = arrayOfPoint2D[paramInt];
      float f1 = getHalfWidth();
      float f2 = getHalfHeight();
      float f3 = (float)localPoint2D.getX() - getCenterX();
      float f4 = (float)localPoint2D.getY() - getCenterY();
      // A flat box gives 0; a point straight above or below the centre gives 90, and a point
      // exactly at the centre asks computeAngle.
      if (Math.abs(f2) < 1.0E-007D) {
        i = 0;
      } else if (Math.abs(f3) < 1.0E-007D) {
        i = Math.abs(f4) < 1.0E-007D ? computeAngle() : 90;
      } else {
        // Converts the slope scaled by the half-size ratio to degrees, rounded: half sizes 50 by
        // 25 with the point at dx 25, dy 25 give atan(2) = about 63.
        i = (int)(Math.atan(f1 / f2 * f4 / f3) * 180.0D / 3.1416D + 0.5D);
      }
      // Points left of or above the centre are turned half a turn: dx -50, dy 0 gives 0 + 180 =
      // 180.
      if ((f3 < 0.0F) || (f4 < 0.0F)) {
        i += 180;
      }
    }
    return i;
  }
  
  /**
   * Arc shapes (type 19) measure width, height and centre through ArcShape; all other types use
   * the start/end box.
   */
  private float getHalfWidth()
  {
    if (shapeType == 19) {
      return ((ArcShape)this).getWidth6() / 2.0F;
    }
    return Math.abs(endX - startX) / 2.0F;
  }
  
  private float getHalfHeight()
  {
    if (shapeType == 19) {
      return ((ArcShape)this).getHeight4() / 2.0F;
    }
    return Math.abs(endY - startY) / 2.0F;
  }
  
  public float getCenterX()
  {
    if (shapeType == 19) {
      return ((ArcShape)this).getCenterX2();
    }
    return (startX + endX) / 2.0F;
  }
  
  public float getCenterY()
  {
    if (shapeType == 19) {
      return ((ArcShape)this).getCenterY2();
    }
    return (startY + endY) / 2.0F;
  }
  
  /**
   * For arcs, i is the sweep 360 - |start - end|. A sweep under 90 that stays within one quadrant
   * gives 90; otherwise the mid-angle is used. Start 30 and end 300 give sweep 90 and angle 75;
   * start 10 and end 300 give sweep 70 inside quadrant 0, so 90.
   */
  private int computeAngle()
  {
    if (shapeType == 19)
    {
      double d1 = ((ArcShape)this).getStartAngle();
      double d2 = ((ArcShape)this).getEndAngle();
      int i = (int)(360.0D - Math.abs(d1 - d2));
      if ((i < 90) && ((int)d1 / 90 == (int)(d1 + i) / 90)) {
        return 90;
      }
      return (int)(d1 + i / 2);
    }
    return 90;
  }
  
  /**
   * Text rectangle: from text-box data when present, else the box narrowed by a customized text
   * rectangle in 21600 units.
   */
  public Rectangle2D.Float getTextSize()
  {
    if (textInfo != null)
    {
      updateGeometry();
      Rectangle2D.Float localFloat = textInfo.getTextRect(this);
      // With a locked-handle flip, the rectangle is measured on a clone flipped back by the same
      // flags, so the recursion ends once both flip flags are off.
      if ((hasSwitch()) && ((horizonFlip) || (verticalFlip)))
      {
        FrameEdge localFrameEdge = clone(true);
        localFrameEdge.flip(horizonFlip, verticalFlip);
        return localFrameEdge.getTextSize();
      }
      return localFloat;
    }
    // Bounding box of start and end with no text-box data, normalized to a positive size.
    if (textRect == null) {
      textRect = new Rectangle2D.Float();
    }
    float f1 = Math.min(startX, endX);
    float f2 = Math.min(startY, endY);
    float f3 = Math.abs(startX - endX);
    float f4 = Math.abs(startY - endY);
    int[] arrayOfInt = getCustomizedTextRect();
    // Custom edges are fractions of 21600: a 216 by 108 box with edges (2160, 2160, 19440, 19440)
    // gives x 21.6, y 10.8, width 172.8, height 86.4.
    if ((arrayOfInt != null) && (arrayOfInt.length >= 4))
    {
      f1 += f3 * arrayOfInt[0] / 21600.0F;
      f2 += f4 * arrayOfInt[1] / 21600.0F;
      f3 = f3 * (arrayOfInt[2] - arrayOfInt[0]) / 21600.0F;
      f4 = f4 * (arrayOfInt[3] - arrayOfInt[1]) / 21600.0F;
    }
    textRect.setFrame(f1, f2, f3, f4);
    return textRect;
  }
  
  /**
   * Toggles the requested flip flags and updates the points to match; a call with both flags false
   * changes nothing.
   */
  public void flip(boolean paramBoolean1, boolean paramBoolean2)
  {
    if ((!paramBoolean1) && (!paramBoolean2)) {
      return;
    }
    if (paramBoolean1) {
      horizonFlip = (!horizonFlip);
    }
    if (paramBoolean2) {
      verticalFlip = (!verticalFlip);
    }
    float f1;
    float f2;
    // Arcs and lines move their ends through moveByValue so the end points swap: with startX 10
    // and endX 110 the centre is 60, start moves by 100 to 110 and end by -100 to 10.
    if ((shapeType == 19) || (ObjectRenderUtil.isLineShapeType(shapeType)))
    {
      if (paramBoolean1)
      {
        f1 = (startX + endX) / 2.0F;
        moveByValue((float)(2.0D * f1 - startX * 2.0F), 0.0F, (float)(2.0D * f1 - endX * 2.0F), 0.0F, 2);
      }
      if (paramBoolean2)
      {
        f1 = (startY + endY) / 2.0F;
        moveByValue(0.0F, (float)(2.0D * f1 - startY * 2.0F), 0.0F, (float)(2.0D * f1 - endY * 2.0F), 2);
      }
    }
    else if (!ShapeUtil.checkShapeTypeFlags(shapeType, false, false))
    {
      // Other shapes outside ShapeUtil.checkShapeTypeFlags(shapeType, false, false) swap the
      // points and negate the size directly; setSizeInternal is called without deriving flips so
      // the toggled flags are kept.
      if (paramBoolean1)
      {
        width = (-width);
        f1 = startX;
        startX = endX;
        endX = f1;
      }
      if (paramBoolean2)
      {
        height = (-height);
        f1 = startY;
        startY = endY;
        endY = f1;
      }
      f1 = width;
      f2 = height;
      setSizeInternal(f1, f2, false);
    }
    setState(2);
  }
  
  public void setHorizonFlip(boolean paramBoolean)
  {
    horizonFlip = paramBoolean;
  }
  
  public boolean isHorizonFlip()
  {
    return horizonFlip;
  }
  
  public void setVerticalFlip(boolean paramBoolean)
  {
    verticalFlip = paramBoolean;
  }
  
  public boolean isVerticalFlip()
  {
    return verticalFlip;
  }
  
  /**
   * Rebuilds the cut line and arrowhead when arrows changed, or when arrows exist but no cut line
   * is cached. Arrow scale comes from the object's line attributes times 4/3, never below 1: 0.6
   * becomes 1 and 1.5 becomes 2. A null object keeps scale 1.
   */
  public Shape getCutLine(ISolidObject paramISolidObject)
  {
    updateGeometry();
    if ((arrowChanged) || ((hasArrow()) && (cutLine == null)))
    {
      GeneralPath localGeneralPath = getArrowPath();
      if ((localGeneralPath != null) && ((getBeginArrowStyle() > 0) || 
        (getEndArrowStyle() > 0)))
      {
        float f = 1.0F;
        if (paramISolidObject != null) {
          f = ShapeBorderAttributes.getArrowScale(paramISolidObject.getShareAttLib(), paramISolidObject.getLineAttRow(), paramISolidObject.getPaintLineLib()) * 4.0F / 3.0F;
        }
        f = f <= 1.0F ? 1.0F : f;
        cutLine = ArrowPathBuilder.getInstance().cutPathForArrows(this, f, localGeneralPath);
        ArrowPathBuilder.getInstance().cutPathAtArrows(this, localGeneralPath, cutLine);
        // A zero-length line gets an empty arrowhead path instead of one built from a direction it
        // doesn't have.
        if ((startX == endX) && (startY == endY)) {
          arrowShape = new GeneralPath();
        } else {
          arrowShape = ArrowPathBuilder.getInstance().createArrowPath(this, f, arrowShape);
        }
      }
      else
      {
        // Without arrow styles the cut line is the uncut arrow path, which is null when arrows are
        // not allowed.
        cutLine = localGeneralPath;
      }
      arrowChanged = false;
    }
    return cutLine;
  }
  
  /**
   * Same as getCutLine(ISolidObject) except the flag can force the full shape to be used even for
   * shapes whose text-box data does not allow arrows.
   */
  public Shape getCutLine(ISolidObject paramISolidObject, boolean paramBoolean)
  {
    updateGeometry();
    if ((arrowChanged) || ((hasArrow()) && (cutLine == null)))
    {
      GeneralPath localGeneralPath = getCutPath(paramBoolean);
      if ((localGeneralPath != null) && ((getBeginArrowStyle() > 0) || 
        (getEndArrowStyle() > 0)))
      {
        float f = 1.0F;
        if (paramISolidObject != null) {
          f = ShapeBorderAttributes.getArrowScale(paramISolidObject.getShareAttLib(), paramISolidObject.getLineAttRow(), paramISolidObject.getPaintLineLib()) * 4.0F / 3.0F;
        }
        f = f <= 1.0F ? 1.0F : f;
        cutLine = ArrowPathBuilder.getInstance().cutPathForArrows(this, f, localGeneralPath);
        ArrowPathBuilder.getInstance().cutPathAtArrows(this, localGeneralPath, cutLine);
        if ((startX == endX) && (startY == endY)) {
          arrowShape = new GeneralPath();
        } else {
          arrowShape = ArrowPathBuilder.getInstance().createArrowPath(this, f, arrowShape);
        }
      }
      else
      {
        cutLine = localGeneralPath;
      }
      arrowChanged = false;
    }
    return cutLine;
  }
  
  /**
   * Arrow-enabled shapes, or any shape when forced, use the stroke shape; otherwise null.
   */
  GeneralPath getCutPath(boolean paramBoolean)
  {
    return (isArrowOK()) || (paramBoolean) ? getShape() : null;
  }
  
  /**
   * Builds one outline into the reused outline path: the cut line or the shape, replaced by the
   * fill shape or a stroked version when arrows are allowed, plus the arrowhead. Requires a
   * non-null object whenever isArrowOK is true.
   */
  public synchronized Shape getOutlinePath(ISolidObject paramISolidObject)
  {
    if (outline == null) {
      outline = new GeneralPath();
    } else {
      outline.reset();
    }
    boolean bool = true;
    Shape localObject = hasArrow() ? getCutLine(paramISolidObject) : getShape();
    // With visible fill on a non-connector object, the fill shape is the outline; otherwise the
    // line is widened by a stroke built from the object's arrow size, scale times 4/3 and this
    // shape's join style.
    if (isArrowOK())
    {
      boolean k = CellAttributes3.isFillVisible(paramISolidObject.getShareAttLib(), paramISolidObject.getFillAttRow(), paramISolidObject.getFillAttLib());
      if ((k) && (!ObjectRenderUtil.isConnectorType(paramISolidObject.getShapeType(), false)) && 
        ((!ObjectRenderUtil.isLineShapeType(paramISolidObject.getShapeType())) || (((CurveLine)paramISolidObject.getShapeByPointer()).isClosed()) || (k)))
      {
        GeneralPath localGeneralPath = getFillShape();
        int m = paramISolidObject.getShapeType();
        // Line and frame types get a closed copy of the fill shape, so the shared cache stays
        // open, and their arrowhead is left out of the outline.
        if ((k) && ((ObjectRenderUtil.isLineShapeType(m)) || (AttrStyleApplier.isFrameType(m))))
        {
          localGeneralPath = (GeneralPath)localGeneralPath.clone();
          localGeneralPath.closePath();
          bool = false;
        }
        localObject = localGeneralPath;
      }
      else
      {
        AttrTable localAttrTable = paramISolidObject.getShareAttLib();
        int i = paramISolidObject.getLineAttLib();
        localObject = TexturePaintFactory.createStroke(ShapeBorderAttributes.getBeginArrowSize(localAttrTable, paramISolidObject.getLineAttRow(), i), ShapeBorderAttributes.getArrowScale(localAttrTable, paramISolidObject.getLineAttRow(), i) * 4.0F / 3.0F, getJoinStyle()).createStrokedShape(localObject);
      }
    }
    outline.append(localObject, false);
    // The arrowhead is added only when arrows exist, one was built, and the fill branch did not
    // turn it off.
    if ((bool) && (hasArrow()) && (arrowShape != null)) {
      outline.append(arrowShape, false);
    }
    return outline;
  }
  
  public Shape getArrowShape()
  {
    return arrowShape;
  }
  
  /**
   * Moves start and end by separate offsets; all-zero offsets return before any state changes.
   */
  public void moveByValue(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, int paramInt)
  {
    if ((paramFloat1 == 0.0F) && (paramFloat2 == 0.0F) && (paramFloat3 == 0.0F) && (paramFloat4 == 0.0F)) {
      return;
    }
    startX += paramFloat1;
    startY += paramFloat2;
    endX += paramFloat3;
    endY += paramFloat4;
    // These types keep their coordinate space equal to their size, so it is recomputed from the
    // new span before the size update.
    if ((getType() == 104) || (getType() == 103) || (getType() == 105) || 
      (getType() == 102) || (getType() == 13) || (getType() == 66) || 
      (getType() == 67) || (getType() == 68) || (getType() == 182) || 
      (getType() == 76) || (getType() == 89) || (getType() == 90) || 
      (getType() == 749)) {
      updateCoordSize();
    }
    updateSize(endX - startX, endY - startY);
    // Equal offsets for both corners within 0.001 request state 1, for example (5,3) on both; any
    // resize requests 2. setState keeps an already pending 2, and updateSize above has already
    // requested it.
    if ((paramFloat1 != 0.0F) || (paramFloat2 != 0.0F) || (paramFloat3 != 0.0F) || (paramFloat4 != 0.0F)) {
      // a pure translation only needs the cached paths moved
      setState((Math.abs(paramFloat1 - paramFloat3) < 0.001D) && (Math.abs(paramFloat2 - paramFloat4) < 0.001D) ? 1 : 2);
    }
  }
  
  /**
   * Setting true marks the path, fill path state and arrows for rebuild; setting false only clears
   * the flag.
   */
  public void setChanged(boolean paramBoolean)
  {
    changed = paramBoolean;
    if (changed)
    {
      arrowChanged = true;
      pathDirty = true;
      pathValid = true;
    }
  }
  
  public void setArrowChange()
  {
    arrowChanged = true;
  }
  
  /**
   * Passes the point as an offset from start, mirrored on flipped axes for locked-handle shapes:
   * start (10,10), point (40,25) and a horizontal flip give (-30, 15).
   */
  public void setMorphPoint(Point2D paramPoint2D, int paramInt)
  {
    int i = 1;
    int j = 1;
    if (hasSwitch())
    {
      if (horizonFlip) {
        i = -1;
      }
      if (verticalFlip) {
        j = -1;
      }
    }
    morphed = true;
    moveMorphPoint(paramInt, (paramPoint2D.getX() - startX) * i, (paramPoint2D.getY() - startY) * j);
  }
  
  /**
   * Snapshot of handle points taken at the start of a handle drag; dragChange refreshes it.
   */
  public void startChangeMorph()
  {
    morphPoints = getMorphPoint();
  }
  
  /**
   * Moves this shape's corners onto those of the given shape, which must be a FrameEdge; always
   * requests a full rebuild.
   */
  public void dragFinish(IBaseShape paramIBaseShape)
  {
    moveByValue(((FrameEdge)paramIBaseShape).startX - startX, ((FrameEdge)paramIBaseShape).startY - startY, ((FrameEdge)paramIBaseShape).endX - endX, ((FrameEdge)paramIBaseShape).endY - endY, 2);
  }
  
  /**
   * Normalizes the corners: (100,50) to (20,80) becomes start (20,50), end (100,80), width 80 and
   * height 30, so a shape inserted here starts unflipped.
   */
  public void insert(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble)
  {
    float f1 = paramFloat1 < paramFloat3 ? paramFloat1 : paramFloat3;
    float f2 = paramFloat2 < paramFloat4 ? paramFloat2 : paramFloat4;
    float f3 = paramFloat1 < paramFloat3 ? paramFloat3 : paramFloat1;
    float f4 = paramFloat2 < paramFloat4 ? paramFloat4 : paramFloat2;
    setStartPoint(f1, f2);
    setEndPoint(f3, f4);
    width = (f3 - f1);
    height = (f4 - f2);
  }
  
  public void insert(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble1, double paramDouble2, Point2D paramPoint2D, int paramInt)
  {
    insert(paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramDouble1);
  }
  
  /**
   * Ends insertion. A non-unit scale or non-zero offset converts the points back by subtracting
   * the offset and dividing by the scale, then re-normalizes: startX 110 with offset 10 and scale
   * 2 becomes 50.
   */
  public void insertFinish(double paramDouble1, double paramDouble2, Point2D paramPoint2D)
  {
    insertPending = false;
    double d1 = paramPoint2D != null ? paramPoint2D.getX() : 0.0D;
    double d2 = paramPoint2D != null ? paramPoint2D.getY() : 0.0D;
    if ((paramDouble1 != 1.0D) || (paramDouble2 != 1.0D) || (d1 != 0.0D) || (d2 != 0.0D))
    {
      startX = ((float)((startX - d1) / paramDouble1));
      startY = ((float)((startY - d2) / paramDouble2));
      endX = ((float)((endX - d1) / paramDouble1));
      endY = ((float)((endY - d2) / paramDouble2));
      insert(startX, startY, endX, endY, 1.0D);
    }
    setChanged(true);
    setBoundsChange(true);
  }
  
  /**
   * Inserts a default-sized shape at the click. Listed types take their size from the coordinate
   * space through fromEmu, others a square of defaultSize. The end is placed at size times scale,
   * and insertFinish divides by the same scale, so with scale 2 and size 72 the final width is 72.
   */
  public void clickInsert(float paramFloat1, float paramFloat2, double paramDouble1, double paramDouble2, Point2D paramPoint2D)
  {
    if ((getType() == 104) || (getType() == 103) || (getType() == 105) || 
      (getType() == 102) || (getType() == 13) || (getType() == 66) || 
      (getType() == 67) || (getType() == 68) || (getType() == 182) || 
      (getType() == 76) || (getType() == 89) || (getType() == 90) || 
      (getType() == 749))
    {
      insert(paramFloat1, paramFloat2, (float)(paramFloat1 + getScaledDefault(true) * paramDouble1), (float)(paramFloat2 + getScaledDefault(false) * paramDouble2), 1.0D);
      insertFinish(paramDouble1, paramDouble2, paramPoint2D);
    }
    else
    {
      insert(paramFloat1, paramFloat2, (float)(paramFloat1 + getDefaultWidth() * paramDouble1), (float)(paramFloat2 + getDefaultWidth() * paramDouble2), 1.0D);
      insertFinish(paramDouble1, paramDouble2, paramPoint2D);
    }
  }
  
  /**
   * Takes over another shape's definition by reference, so both share the path, formulas, values,
   * handles and text data. With keepType false it also takes the type and adjustments and resets
   * arrow styles to 0 for arrow-enabled shapes. Null or self is ignored.
   */
  protected void copyFrom(IBaseShape paramIBaseShape, boolean paramBoolean)
  {
    if ((paramIBaseShape == null) || (paramIBaseShape == this)) {
      return;
    }
    path = ((FrameEdge)paramIBaseShape).path;
    formulas = ((FrameEdge)paramIBaseShape).formulas;
    values = ((FrameEdge)paramIBaseShape).values;
    coordWidth = ((FrameEdge)paramIBaseShape).coordWidth;
    coordHeight = ((FrameEdge)paramIBaseShape).coordHeight;
    handles = ((FrameEdge)paramIBaseShape).handles;
    textInfo = ((FrameEdge)paramIBaseShape).textInfo;
    textPath = ((FrameEdge)paramIBaseShape).textPath;
    highlightPath = ((FrameEdge)paramIBaseShape).highlightPath;
    joinStyle = ((FrameEdge)paramIBaseShape).joinStyle;
    hasFill = ((FrameEdge)paramIBaseShape).hasFill;
    hasStroke = ((FrameEdge)paramIBaseShape).hasStroke;
    if (!paramBoolean)
    {
      shapeType = ((FrameEdge)paramIBaseShape).shapeType;
      adjustments = ((FrameEdge)paramIBaseShape).adjustments;
      if ((textInfo != null) && (textInfo.arrowOk))
      {
        setBeginArrowStyle(0);
        setEndArrowStyle(0);
      }
    }
    setState(2);
  }
  
  public void copy(IBaseShape paramIBaseShape)
  {
    copyFrom(paramIBaseShape, false);
  }
  
  /**
   * Resizes the object so its text area becomes the given rectangle.
   */
  public void changeShapeByText(ISolidObject paramISolidObject, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    if ((hasSwitch()) && ((shapeType == 84) || (shapeType == 11) || ((shapeType >= 189) && (shapeType <= 200))))
    {
      // d is adjustment 0 as a fraction of 21600, the inset on each side; at d = 0.5 the formula
      // would divide by zero, so the current span is kept instead.
      double d = adjustments[0] / 21600.0D;
      int j = Math.abs(d * 2.0D - 1.0D) < 0.001D ? 1 : 0;
      float f1 = 0.0F;
      float f2 = 0.0F;
      float f3 = 0.0F;
      float f4 = 0.0F;
      // Wide text: height = 50 / (1 - 2 x 0.25) = 100 for text 100 by 50 at d 0.25, inset 25, so
      // bounds become (x - 25, y - 25, 150, 100).
      if (paramFloat3 >= paramFloat4)
      {
        f1 = j == 0 ? (float)(paramFloat4 / (1.0D - 2.0D * d)) : Math.abs(endY - startY);
        f3 = (float)(d * f1);
        f2 = paramFloat1 - f3;
        f4 = paramFloat2 - f3;
        f3 = paramFloat3 + 2.0F * f3;
      }
      else
      {
        f3 = j == 0 ? (float)(paramFloat3 / (1.0D - 2.0D * d)) : Math.abs(endX - startX);
        f1 = (float)(d * f3);
        f2 = paramFloat1 - f1;
        f4 = paramFloat2 - f1;
        f1 = paramFloat4 + 2.0F * f1;
      }
      if (handles != null) {
        handles.setScale(f3, f1);
      }
      if (textInfo != null) {
        textInfo.setDirty(true);
      }
      paramISolidObject.setBounds(f2, f4, f3, f1);
    }
    else
    {
      // Other shapes scale the box so the current text rectangle maps onto the requested one; an
      // unchanged rectangle, within 0.001 on each value, returns early.
      Rectangle2D.Float localFloat = getTextSize();
      if ((Math.abs(paramFloat1 - localFloat.getX()) <= 0.001D) && (Math.abs(paramFloat2 - localFloat.getY()) <= 0.001D) && 
        (Math.abs(paramFloat3 - localFloat.getWidth()) <= 0.001D) && (Math.abs(paramFloat4 - localFloat.getHeight()) <= 0.001D)) {
        return;
      }
      float f5 = startX < endX ? startX : endX;
      float f6 = startY < endY ? startY : endY;
      setChanged(true);
      float f7 = Math.abs(getWidth());
      float f8 = Math.abs(getHeight());
      double d1 = (localFloat.getY() - f6) / f8;
      if ((localFloat.getHeight() - 0.0D <= 0.01D) && (paramFloat4 == 0.0F)) {
        paramFloat4 = 0.001F;
      }
      // New height = requested height over current text height times shape height, and the top
      // keeps the text's relative offset: height 100, text at 20 with height 50, request at 30
      // with height 75 gives height 150 and top 10. A near-zero text height with a zero request
      // uses 0.001 over itself, so the factor is 1.
      float f9 = (float)(paramFloat4 / (localFloat.getHeight() - 0.0D > 0.01D ? localFloat.getHeight() : paramFloat4) * f8);
      float f10 = (float)(paramFloat2 - f8 * d1);
      double d2 = (localFloat.getX() - f5) / f7;
      if ((localFloat.getWidth() - 0.0D <= 0.01D) && (paramFloat3 == 0.0F)) {
        paramFloat3 = 0.001F;
      }
      float f11 = (float)(paramFloat3 / (localFloat.getWidth() - 0.0D > 0.01D ? localFloat.getWidth() : paramFloat3) * f7);
      float f12 = (float)(paramFloat1 - f7 * d2);
      if (handles != null) {
        handles.setScale(f11, f9);
      }
      if (textInfo != null) {
        textInfo.setDirty(true);
      }
      paramISolidObject.setBounds(f12, f10, f11, f9);
      if (!paramISolidObject.isPGFreeTable()) {
        paramISolidObject.setWantResetContentSize();
      }
    }
  }
  
  public float getStartX()
  {
    return startX;
  }
  
  public float getStartY()
  {
    return startY;
  }
  
  public float getEndX()
  {
    return endX;
  }
  
  public float getEndY()
  {
    return endY;
  }
  
  /**
   * Only an actual change of either coordinate requests a rebuild; setEndPoint behaves the same.
   */
  public void setStartPoint(float paramFloat1, float paramFloat2)
  {
    if ((startX != paramFloat1) || (startY != paramFloat2))
    {
      startX = paramFloat1;
      startY = paramFloat2;
      setState(2);
    }
  }
  
  /**
   * Raw start/end frame, so width and height keep their sign; a zero dimension is replaced by
   * 1e-5, negative when flipped on that axis.
   */
  public Rectangle2D.Float getRectBounds()
  {
    if (rectBounds == null) {
      rectBounds = new Rectangle2D.Float();
    }
    rectBounds.setFrame(startX, startY, endX - startX, endY - startY);
    if (rectBounds.width == 0.0F) {
      rectBounds.width = (horizonFlip ? -1.0E-005F : 1.0E-005F);
    }
    if (rectBounds.height == 0.0F) {
      rectBounds.height = (verticalFlip ? -1.0E-005F : 1.0E-005F);
    }
    return rectBounds;
  }
  
  public void setEndPoint(float paramFloat1, float paramFloat2)
  {
    if ((endX != paramFloat1) || (endY != paramFloat2))
    {
      endX = paramFloat1;
      endY = paramFloat2;
      setState(2);
    }
  }
  
  public void setName(String paramString)
  {
    name = paramString;
  }
  
  public String getName()
  {
    return name;
  }
  
  public GeneralPath getShirrShape()
  {
    return getShape();
  }
  
  public GeneralPath getShirrShape(ISolidObject paramISolidObject)
  {
    return getShape(paramISolidObject);
  }
  
  /**
   * Switching caching on captures the current centre; while it stays on, getCenterPoint returns
   * that value even after moves.
   */
  public void setCacheCenter(boolean paramBoolean)
  {
    if (cacheCenter != paramBoolean)
    {
      cacheCenter = paramBoolean;
      if (cacheCenter)
      {
        if (centerPoint == null) {
          centerPoint = new Point2D.Float();
        }
        centerPoint.setLocation((startX + endX) / 2.0F, (startY + endY) / 2.0F);
      }
    }
  }
  
  public boolean isCacheCenter()
  {
    return cacheCenter;
  }
  
  public Point2D getCenterPoint()
  {
    if (centerPoint == null) {
      centerPoint = new Point2D.Float();
    }
    if (!cacheCenter) {
      centerPoint.setLocation((startX + endX) / 2.0F, (startY + endY) / 2.0F);
    }
    return centerPoint;
  }
  
  /**
   * False only when the shape is not marked changed, a stroke path is cached and no full rebuild
   * is pending (state 0 or 1).
   */
  public boolean isChanged()
  {
    if ((!changed) && (pathCache != null) && ((stateFlag & 0x2) == 0)) {
      return false;
    }
    return true;
  }
  
  /**
   * Without text-box data 3D is allowed; with it, the text-box flag decides.
   */
  public boolean canMake3D()
  {
    if (textInfo != null) {
      return textInfo.make3D;
    }
    return true;
  }
  
  public boolean isSpecialGradient()
  {
    if (textInfo != null) {
      return textInfo.specialGradient;
    }
    return false;
  }
  
  /**
   * Drops caches and data so the object can be collected; reset is called on cached paths and
   * groups first, and textInfo is released before it is cleared.
   */
  public void dispose()
  {
    if (pathCache != null)
    {
      pathCache.reset();
      pathCache = null;
    }
    connectorPoints = null;
    rectBounds = null;
    textRect = null;
    morphPoints = null;
    centerPoint = null;
    adjFloats = null;
    adjDoubles = null;
    formulas = null;
    values = null;
    adjustments = null;
    if (textPath != null)
    {
      textPath.reset();
      textPath = null;
    }
    if (highlightPath != null)
    {
      highlightPath.reset();
      highlightPath = null;
    }
    if (handles != null)
    {
      handles.clearHandles();
      handles = null;
    }
    if (textInfo != null) {
      textInfo.release();
    }
    textInfo = null;
    subPaths = null;
    if (fillCache != null)
    {
      fillCache.reset();
      fillCache = null;
    }
    if (curvePath != null) {
      curvePath = null;
    }
  }
  
  public int getSheetID()
  {
    return sheetID;
  }
  
  public void setSheetID(int paramInt)
  {
    sheetID = paramInt;
  }
  
  public String getBookName()
  {
    return bookName;
  }
  
  public void setBookName(String paramString)
  {
    bookName = paramString;
  }
  
  public int getSheetViewID()
  {
    return sheetViewID;
  }
  
  public void setSheetViewID(int paramInt)
  {
    sheetViewID = paramInt;
  }
  
  protected float getDefaultWidth()
  {
    return defaultSize;
  }
  
  /**
   * Default size from the coordinate space divided by 952.5: coordWidth 95250 gives 100.
   */
  protected float getScaledDefault(boolean paramBoolean)
  {
    if (paramBoolean) {
      return (float)fromEmu(getCoordWidth());
    }
    return (float)fromEmu(getCoordHeight());
  }
  
  public void setDefaultSize(float paramFloat)
  {
    defaultSize = paramFloat;
  }
  
  public int getDoorsObjectType()
  {
    return 1835008;
  }
  
  public int getInternalType()
  {
    return 1835008;
  }
  
  public int getSubType()
  {
    return 0;
  }
  
  public int getAttrType()
  {
    return 0;
  }
  
  /**
   * Takes the corners and flips of a shape being replaced, then carries its arrow settings over
   * when both shapes allow arrows.
   */
  public void changeType(IBaseShape paramIBaseShape)
  {
    startX = ((FrameEdge)paramIBaseShape).startX;
    startY = ((FrameEdge)paramIBaseShape).startY;
    endX = ((FrameEdge)paramIBaseShape).endX;
    endY = ((FrameEdge)paramIBaseShape).endY;
    width = (endX - startX);
    height = (endY - startY);
    setSizeInternal(width, height, false);
    horizonFlip = ((FrameEdge)paramIBaseShape).horizonFlip;
    verticalFlip = ((FrameEdge)paramIBaseShape).verticalFlip;
    // An elbow connector source whose flip disagrees with a positive span has its ends exchanged:
    // start 10, end 110 and width 100 become start 110, end 10 and width -100.
    if ((paramIBaseShape instanceof ElbowConnector))
    {
      if ((horizonFlip) && (width > 0.0F))
      {
        startX += width;
        endX -= width;
        width = (-width);
      }
      if ((verticalFlip) && (height > 0.0F))
      {
        startY += height;
        endY -= height;
        height = (-height);
      }
    }
    if ((paramIBaseShape.isArrowOK()) && (isArrowOK()))
    {
      setBeginArrowStyle(paramIBaseShape.getBeginArrowStyle());
      setBeginArrowSize(paramIBaseShape.getBeginArrowSize());
      setEndArrowStyle(paramIBaseShape.getEndArrowStyle());
      setEndArrowSize(paramIBaseShape.getEndArrowSize());
    }
  }
  
  public void setBoundsChange(boolean paramBoolean)
  {
    boundsChanged = paramBoolean;
  }
  
  /**
   * Reports a bounds change only after insertion is finished, so changes made while drawing are
   * not reported.
   */
  public boolean isBoundsChange()
  {
    if ((boundsChanged) && (!insertPending)) {
      return true;
    }
    return false;
  }
  
  /**
   * True when the type passes ShapeUtil.checkShapeTypeFlags(shapeType, true, false) and the index
   * is the last connector point, for example index 3 of 4.
   */
  boolean hasConnectorAt(int paramInt)
  {
    if ((ShapeUtil.checkShapeTypeFlags(shapeType, true, false)) && 
      (getConnectorPoints().length == paramInt + 1)) {
      return true;
    }
    return false;
  }
  
  public void setISheet(DoorData paramDoorData)
  {
    sheet = paramDoorData;
  }
  
  /**
   * Sets the type and loads the shape's definition. Linked, connector and line types have none and
   * only finish insertion. Text-box types 1 and 202 copy from ShapeFactory.createTextBoxShape,
   * other preset types copy from the shape table, and type 100 reads its strings back from the
   * sheet.
   */
  public void initData(ISolidObject paramISolidObject, int paramInt)
  {
    shapeType = paramInt;
    if ((ShapeUtil.isLinkedShapeTypeFlagged(shapeType, false)) || (ObjectRenderUtil.isConnectorType(shapeType, false)) || 
      (ObjectRenderUtil.isLineShapeType(shapeType)))
    {
      insertPending = false;
      return;
    }
    if (shapeType != 100)
    {
      if ((shapeType != 1) && (shapeType != 202)) {
        copyFrom(ShapeFactory.getShapeTable().getShape(paramInt), true);
      } else {
        copyFrom(ShapeFactory.createTextBoxShape(paramInt), true);
      }
    }
    else
    {
      // custom shape: geometry strings are stored in the sheet's shared tables
      int i = DoorsUtil.getValue(attributes, 16385);
      String str;
      if (DoorsUtil.isValid(i))
      {
        // Each attribute holds an index saved by a ForFC setter; strings come from table 24 and
        // string arrays from table 45, and missing entries are skipped.
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setPath(str);
        }
      }
      i = DoorsUtil.getValue(attributes, 16388);
      if (DoorsUtil.isValid(i))
      {
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setCoordSize(str, -1, -1);
        }
      }
      i = DoorsUtil.getValue(attributes, 16392);
      if (DoorsUtil.isValid(i))
      {
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setCoordOrigin(str, -1, -1);
        }
      }
      i = DoorsUtil.getValue(attributes, 16389);
      if (DoorsUtil.isValid(i))
      {
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setPathElement(4, str);
        }
      }
      i = DoorsUtil.getValue(attributes, 16390);
      if (DoorsUtil.isValid(i))
      {
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setPathElement(5, str);
        }
      }
      // The connect flag is applied before the text rectangle and before formulas and handles are
      // attached, matching the order the geometry is later rebuilt in.
      i = DoorsUtil.getValue(attributes, 16393);
      if (DoorsUtil.isValid(i)) {
        setConnectTypeForFC(i == 1, false);
      }
      i = DoorsUtil.getValue(attributes, 16391);
      if (DoorsUtil.isValid(i))
      {
        str = (String)sheet.getEntry(24, i);
        if (str != null) {
          setPathElement(3, str);
        }
      }
      // Formulas from table 45 are appended to any already present, so calling initData twice on
      // the same object would evaluate them twice.
      i = DoorsUtil.getValue(attributes, 16387);
      if (DoorsUtil.isValid(i))
      {
        String[] arrayOfString = (String[])sheet.getEntry(45, i);
        if (arrayOfString != null) {
          setFormulaForFC(arrayOfString, false);
        }
      }
      i = DoorsUtil.getValue(attributes, 16386);
      if (DoorsUtil.isValid(i))
      {
        String[] arrayOfString = (String[])sheet.getEntry(45, i);
        if (arrayOfString != null) {
          setHandlerForFC(arrayOfString, false);
        }
      }
    }
    insertPending = false;
  }
  
  public String getConnectorString()
  {
    if (textInfo != null) {
      return textInfo.connectorString;
    }
    return null;
  }
  
  public String getConnectorAngle()
  {
    if (textInfo != null) {
      return textInfo.connectorAngle;
    }
    return null;
  }
  
  public String getTextRectString()
  {
    if (textInfo != null) {
      return textInfo.textRectString;
    }
    return null;
  }
  
  public IAdjustHandler[] getHandler()
  {
    if (handles != null) {
      return handles.handles;
    }
    return null;
  }
  
  public void setFinish()
  {
    insertPending = false;
  }
  
  public void clearState()
  {
    insertPending = false;
  }
  
  /**
   * For linked shape types with adjustments, follows another shape during a drag: with copy set
   * the adjustments are copied directly (the source needs at least as many), otherwise each of its
   * handle points is replayed. The morph snapshot is then refreshed.
   */
  public void dragChange(IBaseShape paramIBaseShape, boolean paramBoolean)
  {
    if ((ShapeUtil.isLinkedShapeType(shapeType)) && 
      (adjustments != null))
    {
      Point2D[] arrayOfPoint2D;
      int i;
      if (paramBoolean)
      {
        for (i = adjustments.length - 1; i >= 0; i--) {
          adjustments[i] = ((FrameEdge)paramIBaseShape).adjustments[i];
        }
      }
      else
      {
        arrayOfPoint2D = paramIBaseShape.getMorphPoint();
        if (arrayOfPoint2D != null) {
          for (i = arrayOfPoint2D.length - 1; i >= 0; i--) {
            setMorphPoint(arrayOfPoint2D[i], i);
          }
        }
      }
      morphPoints = getMorphPoint();
    }
  }
  
  /**
   * Sets the corners as given, without normalizing, so negative width or height stay and a full
   * rebuild is requested.
   */
  public void setStartEnd(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    startX = paramFloat1;
    startY = paramFloat2;
    endX = paramFloat3;
    endY = paramFloat4;
    width = (endX - startX);
    height = (endY - startY);
    setState(2);
  }
  
  public Point2D[] getConnectPoint()
  {
    return null;
  }
  
  public void clearSSInfo()
  {
    sheetID = -1;
    sheetViewID = -1;
    bookName = null;
  }
  
  /**
   * Prefixes the superclass bytes with one 4-byte int per adjustment; three adjustments add 12
   * bytes. The count itself is not written.
   */
  public byte[] getBytes(DoorData paramDoorData, int paramInt)
  {
    byte[] arrayOfByte = super.getBytes(paramDoorData, paramInt);
    ByteWriter localByteWriter;
    int i;
    if (adjustments != null)
    {
      localByteWriter = new ByteWriter();
      i = adjustments.length;
      for (int j = 0; j < i; j++)
      {
        localByteWriter.reserve(4);
        BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.length - 4, adjustments[j]);
      }
      if (arrayOfByte != null) {
        localByteWriter.write(arrayOfByte);
      }
      return localByteWriter.toByteArray();
    }
    return arrayOfByte;
  }
  
  public void changeFlip() {}
  
  /**
   * Records the change in the app state, passing null instead of this object when the flag is set,
   * and saves the attributes through the sheet.
   */
  public void justSave(AppState paramAppState, DoorData paramDoorData, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    paramAppState.markChanged(paramDoorData.size(), paramInt1, paramInt2, paramBoolean ? null : this);
    DoorsUtil.saveAttributes(getOrder(), paramAppState, sheet, paramBoolean, paramInt3);
  }
  
  public boolean isParseState()
  {
    return parseState;
  }
  
  public void setParseState(boolean paramBoolean)
  {
    parseState = paramBoolean;
  }
  
  /**
   * Fallback switch flag used by hasSwitch when no handles exist.
   */
  public final void setLimo(boolean paramBoolean)
  {
    limo = paramBoolean;
  }
  
  public final boolean isLimo()
  {
    return limo;
  }
  
  public ISolidObject getEndAim()
  {
    return null;
  }
  
  public int getLineType()
  {
    return 0;
  }
  
  public ISolidObject getStartAim()
  {
    return null;
  }
  
  public void setEndAimID(int paramInt) {}
  
  public void setStartAimID(int paramInt) {}
  
  public void updateAimByPoint(ISolidObject paramISolidObject) {}
  
  public void changeProperty(ISolidObject paramISolidObject, int paramInt, IShapeMediator paramIShapeMediator) {}
  
  public void rotateLine(double paramDouble) {}
  
  public int getEndIndex()
  {
    return -1;
  }
  
  public int getStartIndex()
  {
    return -1;
  }
  
  public void setEndIndex(int paramInt) {}
  
  public void setStartIndex(int paramInt) {}
  
  public float getPosition(int paramInt1, int paramInt2)
  {
    return 0.0F;
  }
  
  public int getSign(int paramInt)
  {
    return 0;
  }
  
  public int getSize()
  {
    return 0;
  }
  
  public String getText()
  {
    return null;
  }
  
  public Font getTextFont()
  {
    return null;
  }
  
  public int getWordArtType()
  {
    return 0;
  }
  
  public final int getState()
  {
    return stateFlag;
  }
  
  // 0 = up to date, 1 = translated only, 2 = full rebuild needed
  public final void setState(int paramInt)
  {
    // A pending full rebuild can only be cleared by 0; a request for 1 or 2 while at 2 keeps 2 and
    // re-marks the caches dirty, including arrows.
    if (stateFlag == 2)
    {
      if (paramInt == 0) {
        stateFlag = paramInt;
      }
      if (stateFlag != 0)
      {
        pathValid = true;
        arrowChanged = true;
        pathDirty = true;
        fillDirty = true;
      }
    }
    else
    {
      // From 0 or 1 the new value is taken; any non-zero value dirties path and fill, and only 2
      // also marks arrows for rebuild.
      stateFlag = paramInt;
      if (stateFlag != 0)
      {
        pathValid = true;
        pathDirty = true;
        fillDirty = true;
        if (paramInt == 2) {
          arrowChanged = true;
        }
      }
    }
  }
  
  /**
   * Marks caches for rebuild without touching the geometry state, so cached subpaths are reused
   * and only the stroke, fill and arrows are recomputed.
   */
  protected void markDirty()
  {
    fillDirty = true;
    pathDirty = true;
    arrowChanged = true;
  }
  
  public boolean isPathDirty()
  {
    return pathDirty;
  }
  
  /**
   * Applies the path and stores its index in table 24 under attribute 16385, which initData reads
   * back for custom shapes.
   */
  public void setPathForFC(String paramString)
  {
    setPath(paramString);
    int i = sheet.indexOfValue(24, paramString);
    attributes = DoorsUtil.setValue(attributes, 16385, i, false);
  }
  
  /**
   * Appends formulas parsed from each string; with the flag set, the array's index in table 45 is
   * saved under 16387.
   */
  public void setFormulaForFC(String[] paramArrayOfString, boolean paramBoolean)
  {
    if (formulas == null) {
      formulas = new ArrayList();
    }
    int i = paramArrayOfString.length;
    for (int j = 0; j < i; j++)
    {
      FormulaEvaluator localFormulaEvaluator = new FormulaEvaluator();
      localFormulaEvaluator.parse(paramArrayOfString[j]);
      formulas.add(localFormulaEvaluator);
    }
    if (paramBoolean)
    {
      int k = sheet.indexOfValue(45, paramArrayOfString);
      attributes = DoorsUtil.setValue(attributes, 16387, k, false);
    }
  }
  
  /**
   * Replaces all handles with ones parsed through the shape table; with the flag set, the array's
   * index in table 45 is saved under 16386. Null is ignored.
   */
  public void setHandlerForFC(String[] paramArrayOfString, boolean paramBoolean)
  {
    if (paramArrayOfString == null) {
      return;
    }
    if (handles == null) {
      handles = new AdjustHandleSet();
    }
    int i = paramArrayOfString.length;
    ShapeAdjuster[] arrayOfShapeAdjuster = new ShapeAdjuster[i];
    ShapeTemplateLoader localShapeTemplateLoader = ShapeFactory.getShapeTable();
    for (int j = 0; j < i; j++) {
      arrayOfShapeAdjuster[j] = localShapeTemplateLoader.parseHandle(paramArrayOfString[j]);
    }
    handles.setHandles(arrayOfShapeAdjuster);
    if (paramBoolean)
    {
      int k = sheet.indexOfValue(45, paramArrayOfString);
      attributes = DoorsUtil.setValue(attributes, 16386, k, false);
    }
  }
  
  /**
   * Start 0 parses the same as -1 here; the string's table-24 index is saved under 16388 for
   * initData.
   */
  public void setCoordSizeForFC(String paramString)
  {
    setCoordSize(paramString, 0, -1);
    int i = sheet.indexOfValue(24, paramString);
    attributes = DoorsUtil.setValue(attributes, 16388, i, false);
  }
  
  public void setCoordOriginForFC(String paramString)
  {
    setCoordOrigin(paramString, -1, -1);
    int i = sheet.indexOfValue(24, paramString);
    attributes = DoorsUtil.setValue(attributes, 16392, i, false);
  }
  
  public void setAdjForFC(String paramString)
  {
    setAdj(paramString);
  }
  
  /**
   * Only elements 3, 4 and 5 are persisted, under 16391, 16389 and 16390; other elements are
   * applied but not saved, and initData restores just these three.
   */
  public void setPathElementForFC(int paramInt, String paramString)
  {
    setPathElement(paramInt, paramString);
    int i = -1;
    switch (paramInt)
    {
    case 4: 
      i = 16389;
      break;
    case 5: 
      i = 16390;
      break;
    case 3: 
      i = 16391;
    }
    if (i != -1)
    {
      paramInt = sheet.indexOfValue(24, paramString);
      attributes = DoorsUtil.setValue(attributes, i, paramInt, false);
    }
  }
  
  /**
   * Sets custom connection on the text-box data, creating it if needed; with the flag set it is
   * also saved under 16393 as 1 or 0.
   */
  public void setConnectTypeForFC(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (textInfo == null) {
      textInfo = new TextBoxInfo();
    }
    textInfo.customConnect = paramBoolean1;
    if (paramBoolean2) {
      attributes = DoorsUtil.setValue(attributes, 16393, paramBoolean1 ? 1 : 0, false);
    }
  }
  
  /**
   * Rebinds the sheet first, then lets the superclass finish its post-open work.
   */
  public void adjustAfterOpen(DoorData paramDoorData, int paramInt1, int paramInt2)
  {
    sheet = paramDoorData;
    super.adjustAfterOpen(paramDoorData, paramInt1, paramInt2);
  }
  
  /**
   * Returns all four custom text edges, or null as soon as any one is not valid, so a partial set
   * is ignored.
   */
  public int[] getCustomizedTextRect()
  {
    int i = DoorsUtil.getValue(attributes, 16632);
    if (!DoorsUtil.isValid(i)) {
      return null;
    }
    int[] arrayOfInt = new int[4];
    arrayOfInt[0] = i;
    i = DoorsUtil.getValue(attributes, 16633);
    if (!DoorsUtil.isValid(i)) {
      return null;
    }
    arrayOfInt[1] = i;
    i = DoorsUtil.getValue(attributes, 16634);
    if (!DoorsUtil.isValid(i)) {
      return null;
    }
    arrayOfInt[2] = i;
    i = DoorsUtil.getValue(attributes, 16635);
    if (!DoorsUtil.isValid(i)) {
      return null;
    }
    arrayOfInt[3] = i;
    return arrayOfInt;
  }
  
  /**
   * Any non-negative value stores all four edges; four negative values, such as (-1,-1,-1,-1),
   * remove them.
   */
  public void setCustomizedTextRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if ((paramInt1 >= 0) || (paramInt2 >= 0) || (paramInt3 >= 0) || (paramInt4 >= 0))
    {
      attributes = DoorsUtil.setValue(attributes, 16632, paramInt1, false);
      attributes = DoorsUtil.setValue(attributes, 16633, paramInt2, false);
      attributes = DoorsUtil.setValue(attributes, 16634, paramInt3, false);
      attributes = DoorsUtil.setValue(attributes, 16635, paramInt4, false);
    }
    else
    {
      attributes = DoorsUtil.removeValues(attributes, new short[] { 16632, 16633, 16634, 16635 });
    }
  }
  
  /**
   * Coordinate space equals the span times 952.5, without sign: a 100 by 50 box gives 95250 by
   * 47625.
   */
  public void updateCoordSize()
  {
    int i = (int)toEmu(endX - startX);
    int j = (int)toEmu(endY - startY);
    setCoordSize2(Math.abs(i), Math.abs(j));
  }
  
  /**
   * Multiplies by 952.5; fromEmu divides by the same factor, so the two undo each other.
   */
  double toEmu(double paramDouble)
  {
    return paramDouble * 952.5D;
  }
  
  double fromEmu(double paramDouble)
  {
    return paramDouble / 952.5D;
  }
  
  /**
   * Converts adjustments in 21600 units into values per 10000 of the shorter side for the given
   * type. Entries of -1 are replaced by type defaults in the caller's array; a zero-size box
   * returns the input as is, and unknown types yield zeros of length paramInt2.
   */
  public int[] computeAdjValues(int paramInt1, int[] paramArrayOfInt, int paramInt2)
  {
    double d1 = 0.0D;
    double d2 = 0.0D;
    double d3 = 0.0D;
    double d4 = Math.abs(toEmu(endY - startY));
    double d5 = Math.abs(toEmu(endX - startX));
    double d6 = Math.min(d5, d4);
    if ((d5 == 0.0D) && (d4 == 0.0D)) {
      return paramArrayOfInt;
    }
    int[] arrayOfInt = new int[paramInt2];
    switch (paramInt1)
    {
    // With defaults 10800 and 5400: entry 0 is (21600 - 10800) x 10000 / 21600 = 5000. Entry 1
    // does the integer division first, 5000, then multiplies by width over shorter side, giving
    // 10000 for a 200 by 100 box.
    case 66: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 10800 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 5400 : paramArrayOfInt[1]);
      arrayOfInt[0] = ((21600 - paramArrayOfInt[1] * 2) * 10000 / 21600);
      arrayOfInt[1] = ((int)(paramArrayOfInt[0] * 10000 / 21600 * d5 / d6));
      break;
    case 67: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 10800 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 5400 : paramArrayOfInt[1]);
      arrayOfInt[0] = ((21600 - paramArrayOfInt[1] * 2) * 10000 / 21600);
      arrayOfInt[1] = ((int)((21600 - paramArrayOfInt[0]) * 10000 / 21600 * d4 / d6));
      break;
    case 68: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 10800 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 5400 : paramArrayOfInt[1]);
      arrayOfInt[0] = ((21600 - paramArrayOfInt[1] * 2) * 10000 / 21600);
      arrayOfInt[1] = ((int)(paramArrayOfInt[0] * 10000 / 21600 * d4 / d6));
      break;
    // Types 76 and 182 measure entries 0 and 1 back from the right edge in 10800 units and entry 2
    // down from the top in 21600 units; entry 1 uses 5000 rather than 10000.
    case 76: 
    case 182: 
      double d7 = d5 - paramArrayOfInt[0] * d5 / 10800.0D;
      double d8 = d5 - paramArrayOfInt[1] * d5 / 10800.0D;
      double d9 = paramArrayOfInt[2] * d4 / 21600.0D;
      arrayOfInt[0] = ((int)(d8 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d7 * 5000.0D / d6));
      arrayOfInt[2] = ((int)(d9 * 10000.0D / d6));
      break;
    case 89: 
    case 90: 
      d3 = d5 - paramArrayOfInt[0] * d5 / 21600.0D;
      d1 = d3 - (d5 - paramArrayOfInt[1] * d5 / 21600.0D) * 2.0D;
      d2 = paramArrayOfInt[2] * d4 / 21600.0D;
      arrayOfInt[0] = ((int)(d1 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d3 * 5000.0D / d6));
      arrayOfInt[2] = ((int)(d2 * 10000.0D / d6));
      break;
    // Types 102 to 105 share one pattern with different defaults: two offsets along one axis and
    // one across it, each divided by the shorter side.
    case 102: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 12960 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 19440 : paramArrayOfInt[1]);
      paramArrayOfInt[2] = (paramArrayOfInt[2] == -1 ? 14400 : paramArrayOfInt[2]);
      d3 = d4 - paramArrayOfInt[0] * d4 / 21600.0D;
      d1 = d3 - (d4 - paramArrayOfInt[1] * d4 / 21600.0D) * 2.0D;
      d2 = (21600 - paramArrayOfInt[2]) * d5 / 21600.0D;
      arrayOfInt[0] = ((int)(d1 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d3 * 10000.0D / d6));
      arrayOfInt[2] = ((int)(d2 * 10000.0D / d6));
      break;
    case 103: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 12960 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 19440 : paramArrayOfInt[1]);
      paramArrayOfInt[2] = (paramArrayOfInt[2] == -1 ? 7200 : paramArrayOfInt[2]);
      d3 = d4 - paramArrayOfInt[0] * d4 / 21600.0D;
      d1 = d3 - (d4 - paramArrayOfInt[1] * d4 / 21600.0D) * 2.0D;
      d2 = paramArrayOfInt[2] * d5 / 21600.0D;
      arrayOfInt[0] = ((int)(d1 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d3 * 10000.0D / d6));
      arrayOfInt[2] = ((int)(d2 * 10000.0D / d6));
      break;
    case 104: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 12960 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 19440 : paramArrayOfInt[1]);
      paramArrayOfInt[2] = (paramArrayOfInt[2] == -1 ? 7200 : paramArrayOfInt[2]);
      d3 = d5 - paramArrayOfInt[0] * d5 / 21600.0D;
      d1 = d3 - (d5 - paramArrayOfInt[1] * d5 / 21600.0D) * 2.0D;
      d2 = paramArrayOfInt[2] * d4 / 21600.0D;
      arrayOfInt[0] = ((int)(d1 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d3 * 10000.0D / d6));
      arrayOfInt[2] = ((int)(d2 * 10000.0D / d6));
      break;
    case 105: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 12960 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 19440 : paramArrayOfInt[1]);
      paramArrayOfInt[2] = (paramArrayOfInt[2] == -1 ? 14400 : paramArrayOfInt[2]);
      d3 = d5 - paramArrayOfInt[0] * d5 / 21600.0D;
      d1 = d3 - (d5 - paramArrayOfInt[1] * d5 / 21600.0D) * 2.0D;
      d2 = (21600 - paramArrayOfInt[2]) * d4 / 21600.0D;
      arrayOfInt[0] = ((int)(d1 * 10000.0D / d6));
      arrayOfInt[1] = ((int)(d3 * 10000.0D / d6));
      arrayOfInt[2] = ((int)(d2 * 10000.0D / d6));
      break;
    // Type 13 divides entry 0 by the height rather than the shorter side.
    case 13: 
      paramArrayOfInt[0] = (paramArrayOfInt[0] == -1 ? 10800 : paramArrayOfInt[0]);
      paramArrayOfInt[1] = (paramArrayOfInt[1] == -1 ? 5400 : paramArrayOfInt[1]);
      d3 = (21600 - paramArrayOfInt[1] * 2) * d4 / 21600.0D;
      d1 = d5 - paramArrayOfInt[0] * d5 / 21600.0D;
      arrayOfInt[0] = ((int)(d3 * 10000.0D / d4));
      arrayOfInt[1] = ((int)(d1 * 10000.0D / d6));
    }
    return arrayOfInt;
  }
  
  /**
   * Inverse of computeAdjValues, using the coordinate space instead of the box; adjustments must
   * be set. Unknown types give zeros.
   */
  public int[] computeAdjFromPoints(int paramInt)
  {
    int[] arrayOfInt1 = getAdj();
    int[] arrayOfInt2 = new int[arrayOfInt1.length];
    double d1 = 0.0D;
    double d2 = 0.0D;
    double d3 = 0.0D;
    double d4 = coordHeight;
    double d5 = coordWidth;
    double d6 = Math.min(d5, d4);
    switch (paramInt)
    {
    // Round trip for type 66 on a 190500 by 95250 space: adjustments (5000, 10000) give (190500 -
    // 95250) x 21600 / 190500 = 10800 and (95250 - 47625) x 10800 / 95250 = 5400.
    case 13: 
    case 66: 
      d1 = arrayOfInt1[0] * d4 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - arrayOfInt1[1] * d6 / 10000.0D) * 21600.0D / d5));
      arrayOfInt2[1] = ((int)((d4 - d1) * 10800.0D / d4));
      break;
    case 67: 
      d1 = arrayOfInt1[0] * d5 / 10000.0D;
      arrayOfInt2[0] = ((int)((d4 - arrayOfInt1[1] * d6 / 10000.0D) * 21600.0D / d4));
      arrayOfInt2[1] = ((int)((d5 - d1) * 10800.0D / d5));
      break;
    case 68: 
      d1 = arrayOfInt1[0] * d5 / 10000.0D;
      arrayOfInt2[0] = ((int)(arrayOfInt1[1] * d6 / 10000.0D * 21600.0D / d4));
      arrayOfInt2[1] = ((int)((d5 - d1) * 10800.0D / d5));
      break;
    case 89: 
      d3 = arrayOfInt1[1] * d6 / 5000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - d3) * 21600.0D / d5));
      arrayOfInt2[1] = ((int)((2.0D * d5 - d3 + d1) * 10800.0D / d5));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d4));
      break;
    case 90: 
      d3 = arrayOfInt1[1] * d6 / 5000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - d3) * 21600.0D / d5));
      arrayOfInt2[1] = ((int)((2.0D * d5 - d3 + d1) * 10800.0D / d5));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d4));
      break;
    case 76: 
    case 182: 
      d3 = arrayOfInt1[1] * d6 / 5000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - d3) * 10800.0D / d5));
      arrayOfInt2[1] = ((int)((d5 - d1) * 10800.0D / d5));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d4));
      break;
    case 102: 
      d3 = arrayOfInt1[1] * d6 / 10000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d4 - d3) * 21600.0D / d4));
      arrayOfInt2[1] = ((int)((2.0D * d4 - d3 + d1) * 10800.0D / d4));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d5));
      break;
    case 103: 
      d3 = arrayOfInt1[1] * d6 / 10000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d4 - d3) * 21600.0D / d4));
      arrayOfInt2[1] = ((int)((2.0D * d4 - d3 + d1) * 10800.0D / d4));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d5));
      break;
    case 104: 
      d3 = arrayOfInt1[1] * d6 / 10000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - d3) * 21600.0D / d5));
      arrayOfInt2[1] = ((int)((2.0D * d5 - d3 + d1) * 10800.0D / d5));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d4));
      break;
    case 105: 
      d3 = arrayOfInt1[1] * d6 / 10000.0D;
      d1 = arrayOfInt1[0] * d6 / 10000.0D;
      d2 = arrayOfInt1[2] * d6 / 10000.0D;
      arrayOfInt2[0] = ((int)((d5 - d3) * 21600.0D / d5));
      arrayOfInt2[1] = ((int)((2.0D * d5 - d3 + d1) * 10800.0D / d5));
      arrayOfInt2[2] = ((int)(d2 * 21600.0D / d4));
    }
    return arrayOfInt2;
  }
  
  /**
   * Chooses a path string for types 102 to 105 by comparing formula results, then sets it;
   * requires values to be filled by updateGeometry first.
   */
  public void buildPathForType()
  {
    double[] arrayOfDouble = values;
    String str = null;
    // Type 104: a NaN at index 15 counts as 0, and the distance between results 15 and 24 picks
    // the template.
    if (getType() == 104)
    {
      if (Double.isNaN(arrayOfDouble[15])) {
        arrayOfDouble[15] = 0.0D;
      }
      if (Math.abs(arrayOfDouble[15] - arrayOfDouble[24]) <= 9525.0D) {
        str = "m@13,0l@28,@24,@26,@24ar@7,@30,@34,@31,@33,@15,@35,@31ar@7,@30,@34,@31,@35,@31,@27,@24l@29,@24xewr@7,@30,@34,@31,@35,@31,@7,0l0,0ar0,@30,@10,@31,0,0,@11,@31xe";
      } else if ((arrayOfDouble[15] == arrayOfDouble[24]) && (arrayOfDouble[15] != 0.0D) && (arrayOfDouble[24] != 0.0D)) {
        str = "m@13,0l@28,@24,@26,@24l@29,@24xewr@7,@30,@34,@31,@35,@31,@7,0l0,0ar0,@30,@10,@31,0,0,@11,@31xe";
      } else if (arrayOfDouble[15] < arrayOfDouble[24]) {
        str = "m@13,0l@28,@24,@26,@24ar0,@30,@10,@31,@26,@24,@33,@15ar@7,@30,@34,@31,@33,@15,@35,@31ar@7,@30,@34,@31,@35,@31,@27,@24l@29,@24xewr@7,@30,@34,@31,@35,@31,@7,0l0,0ar0,@30,@10,@31,0,0,@11,@31xe";
      } else {
        str = "m@13,0l@28,@24,@26,@24wr0,@30,@10,@31,@26,@24,@33,@15ar@7,@30,@34,@31,@33,@15,@35,@31ar@7,@30,@34,@31,@35,@31,@27,@24l@29,@24xewr@7,@30,@34,@31,@35,@31,@7,0l0,0ar0,@30,@10,@31,0,0,@11,@31xe";
      }
      setPath(str);
    }
    // Type 105 also sets the text path to match the chosen outline.
    if (getType() == 105)
    {
      if (Double.isNaN(arrayOfDouble[14]))
      {
        arrayOfDouble[14] = 0.0D;
        if (Double.isNaN(arrayOfDouble[15]))
        {
          arrayOfDouble[15] = getCoordHeight();
          arrayOfDouble[18] = 0.0D;
        }
      }
      if ((arrayOfDouble[15] == 0.0D) && (arrayOfDouble[25] == 0.0D)) {
        str = "m@13,@32l@29,@25,@27,@25,@30,@25xear0,0,@10,@31,@37,@15,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15xe";
      } else if (arrayOfDouble[15] > arrayOfDouble[25])
      {
        if (arrayOfDouble[25] == 0.0D)
        {
          str = "m@13,@32l@29,@25,@27,@25,@35,0l@30,@25xear0,0,@10,@31,@27,@25,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15e";
        }
        else if (getCoordHeight() - arrayOfDouble[15] > 9525.0D)
        {
          str = "m@13,@32l@29,@25,@27,@25ar0,0,@10,@31,@27,@25,@11,0l@35,0wr@7,0,@34,@31,@35,0,@28,@25l@30,@25xear0,0,@10,@31,@27,@25,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15e";
          setPathText("ar0,0,@10,@31,@27,@25,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15e", false);
        }
        else
        {
          str = "m@13,@32l@29,@25,@27,@25ar0,0,@10,@31,@27,@25,@11,0l@35,0wr@7,0,@34,@31,@35,0,@28,@25l@30,@25xear0,0,@10,@31,@27,@25,0,@32l@7,@32e";
          setPathText("ar0,0,@10,@31,@37,@15,0,@32l@7,@32e", false);
        }
      }
      else if (adjustments[0] == 0)
      {
        str = "m@13,@32l@29,@25,@27,@25ar0,0,@10,@31,@27,@25,@11,0l@35,0wr@7,0,@34,@31,@35,0,@28,@25l@30,@25xear0,0,@10,@31,@37,@15,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15xe";
        setPathText("ar0,0,@10,@31,@37,@15,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15xe", false);
      }
      else
      {
        str = "m@13,@32l@29,@25,@27,@25ar0,0,@10,@31,@27,@25,@11,0l@35,0wr@7,0,@34,@31,@35,0,@28,@25l@30,@25xear0,0,@10,@31,@37,@15,@11,0ar0,0,@10,@31,@11,0,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15xe";
        setPathText("ar0,0,@10,@31,@37,@15,@11,0ar0,0,@10,@31,@11,0,0,@32l@7,@32wr@7,0,@34,@31,@7,@32,@37,@15xe", false);
      }
      setPath(str);
    }
    if (getType() == 103)
    {
      // When result 11 is within 100 of result 14, 14 is set to 11 and results from 15 on are
      // evaluated again so the formulas that depend on it see the new value.
      if (arrayOfDouble[11] - arrayOfDouble[14] < 100.0D)
      {
        arrayOfDouble[14] = arrayOfDouble[11];
        for (int i = 15; i < arrayOfDouble.length; i++) {
          arrayOfDouble[i] = ((FormulaEvaluator)formulas.get(i)).evaluate(this);
        }
      }
      if (Math.abs(arrayOfDouble[16] - arrayOfDouble[21]) <= 1905.0D)
      {
        str = "m0,@13l@21,@25,@21,@23wr@27,@7,@28,@32,@16,@30,@21,@24l@21,@26xear@27,@7,@28,@32,@28,@31,0,@7l0,0wr@27,0,@28,@10,0,0,@28,@11xe";
        if (arrayOfDouble[16] == getCoordWidth()) {
          str = "m0,@13l@21,@25,@21,@23l@21,@26xear@27,@7,@28,@32,@28,@31,0,@7l0,0wr@27,0,@28,@10,0,0,@28,@11xe";
        }
        setPath(str);
      }
      else
      {
        setPath("m0,@13l@21,@25,@21,@23ar@27,0,@28,@10,@21,@23,@16,@30wr@27,@7,@28,@32,@16,@30,@28,@31wr@27,@7,@28,@32,@28,@31,@21,@24l@21,@26xear@27,@7,@28,@32,@28,@31,0,@7l0,0wr@27,0,@28,@10,0,0,@28,@11xe");
      }
    }
    if (getType() == 102)
    {
      if (arrayOfDouble[11] - arrayOfDouble[14] < 100.0D)
      {
        arrayOfDouble[14] = arrayOfDouble[11];
        for (int i = 15; i < arrayOfDouble.length; i++) {
          arrayOfDouble[i] = ((FormulaEvaluator)formulas.get(i)).evaluate(this);
        }
      }
      // Result 16 is nudged 10 below result 29 when the two are equal.
      if (arrayOfDouble[16] == arrayOfDouble[29]) {
        arrayOfDouble[16] = (arrayOfDouble[29] - 10.0D);
      }
      if ((arrayOfDouble[15] == getCoordWidth()) && (getCoordWidth() - arrayOfDouble[21] <= 1905.0D)) {
        setPath("m@29,@13l@22,@26,@22,@24l0,@32l@22,@27xewr0,0,@28,@10,@16,@31,0,@11wr 0,0,@28,@10,0,@11,@29,0l@29,@7ar0,@7,@28,@33,@29,@7,@16,@31xe");
      } else {
        setPath("m@29,@13l@22,@26,@22,@24wr0,0,@28,@10,@22,@24,0,@11l0,@32ar0,@7,@28,@33,0,@32,@22,@25l@22,@27xewr0,0,@28,@10,@16,@31,0,@11wr 0,0,@28,@10,0,@11,@29,0l@29,@7ar0,@7,@28,@33,@29,@7,@16,@31xe");
      }
    }
  }
  
  /**
   * Builds an integer path string from formula results for the given type, or returns the stored
   * path for other types or when values is null.
   */
  public String buildPathString(int paramInt)
  {
    String str = null;
    double[] arrayOfDouble = values;
    if (arrayOfDouble == null) {
      return getPath();
    }
    switch (paramInt)
    {
    // Most entries scale a result to 21600 units of the box: 95250 / 952.5 = 100, and 100 x 21600
    // / 200 = 10800 for a height of 200.
    case 13: 
      str = "m0," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / height) + "l" + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + ",0," + (int)(arrayOfDouble[14] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[8] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[13] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / height) + ",0," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / height) + "xe";
      break;
    case 66: 
      str = "m0," + (int)(arrayOfDouble[8] / 952.5D * 21600.0D / height) + "l" + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + ",0," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[14] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[14] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[13] / 952.5D * 21600.0D / height) + "xe";
      break;
    case 67: 
      str = "m" + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / width) + ",0l" + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / width) + ",0," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[14] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[8] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[13] / 952.5D * 21600.0D / height) + ",0," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "xe";
      break;
    case 68: 
      str = "m0," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "l" + (int)(arrayOfDouble[8] / 952.5D * 21600.0D / width) + ",0," + (int)(arrayOfDouble[14] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[10] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[13] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[13] / 952.5D * 21600.0D / height) + "," + (int)(arrayOfDouble[9] / 952.5D * 21600.0D / width) + "," + (int)(arrayOfDouble[6] / 952.5D * 21600.0D / height) + "xe";
      break;
    // Entries for 712 to 722 scale results by 21600 over width or height without the 952.5 step;
    // 715 and 723 onward use the results as they are.
    case 712: 
      int i = (int)(21600.0D * arrayOfDouble[0] / width);
      int j = 21600 - i;
      int k = (int)(21600.0D * arrayOfDouble[0] / height);
      int m = 21600 - k;
      str = "m0,0l21600,0,21600,21600,0,21600,0,0xm" + i + "," + k + "l" + j + "," + k + "," + j + "," + m + "," + i + "," + m + "," + i + "," + k + "xe";
      break;
    case 713: 
      str = "m0,0l0,21600," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[7] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[0] * 21600.0D / height) + "," + (int)(arrayOfDouble[6] * 21600.0D / width) + "," + (int)(arrayOfDouble[0] * 21600.0D / height) + ",21600,0xe";
      break;
    case 714: 
      str = "m0,0l0,21600,21600,21600,21600," + (int)(arrayOfDouble[0] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[0] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + ",0xe";
      break;
    case 715: 
      str = "m0," + (int)arrayOfDouble[2] + "l0,21600,21600,0," + (int)arrayOfDouble[2] + ",0xe";
      break;
    case 716: 
      str = "m0,0l0," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "," + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 717: 
      str = "m" + (int)(arrayOfDouble[3] * 21600.0D / width) + ",0l0," + (int)(arrayOfDouble[3] * 21600.0D / height) + ",0," + (int)(arrayOfDouble[17] * 21600.0D / height) + "," + (int)(arrayOfDouble[16] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[18] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[17] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "," + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 718: 
      str = "m" + (int)(arrayOfDouble[16] * 21600.0D / width) + "," + "0l0," + (int)(arrayOfDouble[16] * 21600.0D / width) + ",0," + (int)(arrayOfDouble[17] * 21600.0D / height) + "," + (int)(arrayOfDouble[3] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[18] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[19] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "," + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 719: 
      str = "m" + (int)(arrayOfDouble[16] * 21600.0D / width) + ",0qx0," + (int)(arrayOfDouble[16] * 21600.0D / height) + "l0," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "," + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "," + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 720: 
      str = "m0,0l" + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0qx" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "l" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + ",0," + (int)(arrayOfDouble[2] * 21600.0D / height) + "xe";
      break;
    case 721: 
      str = "m" + (int)(arrayOfDouble[3] * 21600.0D / width) + ",0qx0," + (int)(arrayOfDouble[3] * 21600.0D / height) + "l0," + (int)(arrayOfDouble[17] * 21600.0D / height) + "qy" + (int)(arrayOfDouble[16] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "l" + (int)(arrayOfDouble[18] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "qx" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[17] * 21600.0D / height) + "l" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "qy" + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 722: 
      str = "m" + (int)(arrayOfDouble[16] * 21600.0D / width) + ",0" + "qx0," + (int)(arrayOfDouble[16] * 21600.0D / height) + "l0," + (int)(arrayOfDouble[17] * 21600.0D / height) + "qy" + (int)(arrayOfDouble[3] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "l" + (int)(arrayOfDouble[18] * 21600.0D / width) + "," + (int)(arrayOfDouble[2] * 21600.0D / height) + "qx" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[19] * 21600.0D / height) + "l" + (int)(arrayOfDouble[1] * 21600.0D / width) + "," + (int)(arrayOfDouble[3] * 21600.0D / height) + "qy" + (int)(arrayOfDouble[0] * 21600.0D / width) + ",0xe";
      break;
    case 723: 
      str = "m" + (int)arrayOfDouble[0] + ",0l0," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[3] + ",0xe";
      break;
    case 724: 
      str = "m10800,0l" + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[6] + "," + "0,5400," + (int)arrayOfDouble[10] + "," + "10800,0," + "16200," + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[7] + "," + "10800,21600," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[7] + "," + "21600,16200," + (int)arrayOfDouble[11] + "," + "10800,21600," + "5400," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[6] + "xe";
      break;
    case 725: 
      str = "m" + (int)arrayOfDouble[20] + "," + (int)arrayOfDouble[21] + "l" + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[22] + "," + (int)arrayOfDouble[23] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[24] + "," + (int)arrayOfDouble[25] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[26] + "," + (int)arrayOfDouble[27] + "," + (int)arrayOfDouble[20] + "," + (int)arrayOfDouble[19] + "," + (int)arrayOfDouble[28] + "," + (int)arrayOfDouble[27] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[29] + "," + (int)arrayOfDouble[25] + "," + (int)arrayOfDouble[12] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[30] + "," + (int)arrayOfDouble[23] + "," + (int)arrayOfDouble[11] + "," + (int)arrayOfDouble[6] + "xe";
      break;
    case 726: 
      str = "m" + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[4] + "l" + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[13] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[18] + "," + (int)arrayOfDouble[13] + "," + (int)arrayOfDouble[19] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[20] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[21] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[22] + "," + (int)arrayOfDouble[26] + "," + (int)arrayOfDouble[21] + "," + (int)arrayOfDouble[23] + "," + (int)arrayOfDouble[20] + "," + (int)arrayOfDouble[24] + "," + (int)arrayOfDouble[19] + "," + (int)arrayOfDouble[22] + "," + (int)arrayOfDouble[18] + "," + (int)arrayOfDouble[25] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[22] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[24] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[23] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[26] + "," + (int)arrayOfDouble[8] + "xe";
      break;
    case 727: 
      str = "m" + (int)arrayOfDouble[12] + "," + (int)arrayOfDouble[13] + "l" + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[13] + "," + (int)arrayOfDouble[12] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[11] + "," + (int)arrayOfDouble[12] + "," + (int)arrayOfDouble[18] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[11] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[11] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[18] + "," + (int)arrayOfDouble[12] + "," + (int)arrayOfDouble[11] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[17] + "," + (int)arrayOfDouble[15] + "," + (int)arrayOfDouble[10] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[16] + "," + (int)arrayOfDouble[14] + "," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[6] + "xe";
      break;
    case 706: 
      str = "m" + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[1] + "l" + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[3] + "xe";
      break;
    case 707: 
      str = "m" + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[1] + "l" + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[8] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[1] + "xe";
      break;
    case 708: 
      str = "m" + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[1] + "l" + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[5] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[6] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[0] + "," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[4] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[1] + "xe";
      break;
    case 709: 
      str = "al10800,10800,10800,10800," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[6] + "l10800,10800xe";
      break;
    case 710: 
      str = "al10800,10800,10800,10800," + (int)arrayOfDouble[2] + "," + (int)arrayOfDouble[6] + "xe";
      break;
    case 711: 
      str = "al10800,10800,10800,10800,5898240,17694720m21600,10800v0," + (int)arrayOfDouble[7] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[3] + ",v0,0," + (int)arrayOfDouble[9] + "," + (int)arrayOfDouble[1] + "," + (int)arrayOfDouble[3] + "," + (int)arrayOfDouble[1] + "e";
      break;
    default: 
      str = getPath();
    }
    return str;
  }
  
  /**
   * Builds curvePath from formula results: type 64 from two cubic curves, any other type from
   * four. Each curve is cut at two parameters into three pieces, and each curve starts a new
   * subpath. Null clears curvePath.
   */
  public void buildCurves(double[] paramArrayOfDouble)
  {
    if (paramArrayOfDouble == null)
    {
      curvePath = null;
      return;
    }
    double[] arrayOfDouble = paramArrayOfDouble;
    // Each control polygon takes x from the listed results and y from results 0, 1, 3 and 0, or 4,
    // 5, 6 and 4.
    if (shapeType == 64)
    {
      float[] localObject = { (float)arrayOfDouble[28], (float)arrayOfDouble[0], (float)arrayOfDouble[27], (float)arrayOfDouble[1], (float)arrayOfDouble[26], (float)arrayOfDouble[3], (float)arrayOfDouble[25], (float)arrayOfDouble[0] };
      float[] arrayOfFloat2 = { (float)arrayOfDouble[21], (float)arrayOfDouble[4], (float)arrayOfDouble[22], (float)arrayOfDouble[5], (float)arrayOfDouble[23], (float)arrayOfDouble[6], (float)arrayOfDouble[24], (float)arrayOfDouble[4] };
      // First piece up to the first parameter, middle piece from splitBezier, last piece after the
      // second parameter; only their end and control points are appended after one moveTo.
      float[] arrayOfFloat3 = ShapeCombiner.subdivideAt(localObject, 0.21133322F, null)[0];
      float[] arrayOfFloat4 = splitBezier(localObject, 0.21133322F, 0.7886835F);
      float[] arrayOfFloat5 = ShapeCombiner.subdivideAt(localObject, 0.7886835F, null)[1];
      curvePath = new GeneralPath();
      curvePath.moveTo(arrayOfFloat3[0], arrayOfFloat3[1]);
      curvePath.curveTo(arrayOfFloat3[2], arrayOfFloat3[3], arrayOfFloat3[4], arrayOfFloat3[5], arrayOfFloat3[6], arrayOfFloat3[7]);
      curvePath.curveTo(arrayOfFloat4[2], arrayOfFloat4[3], arrayOfFloat4[4], arrayOfFloat4[5], arrayOfFloat4[6], arrayOfFloat4[7]);
      curvePath.curveTo(arrayOfFloat5[2], arrayOfFloat5[3], arrayOfFloat5[4], arrayOfFloat5[5], arrayOfFloat5[6], arrayOfFloat5[7]);
      float[] arrayOfFloat1 = ShapeCombiner.subdivideAt(arrayOfFloat2, 0.21133322F, null)[0];
      arrayOfFloat4 = splitBezier(arrayOfFloat2, 0.21133322F, 0.7886835F);
      arrayOfFloat5 = ShapeCombiner.subdivideAt(arrayOfFloat2, 0.7886835F, null)[1];
      curvePath.moveTo(arrayOfFloat1[0], arrayOfFloat1[1]);
      curvePath.curveTo(arrayOfFloat1[2], arrayOfFloat1[3], arrayOfFloat1[4], arrayOfFloat1[5], arrayOfFloat1[6], arrayOfFloat1[7]);
      curvePath.curveTo(arrayOfFloat4[2], arrayOfFloat4[3], arrayOfFloat4[4], arrayOfFloat4[5], arrayOfFloat4[6], arrayOfFloat4[7]);
      curvePath.curveTo(arrayOfFloat5[2], arrayOfFloat5[3], arrayOfFloat5[4], arrayOfFloat5[5], arrayOfFloat5[6], arrayOfFloat5[7]);
      curvePath.closePath();
    }
    else
    {
      // Four control polygons for the other type; the second continues from the end x of the first
      // and the fourth from the end x of the third.
      float[] localObject = { (float)arrayOfDouble[43], (float)arrayOfDouble[0], (float)arrayOfDouble[42], (float)arrayOfDouble[1], (float)arrayOfDouble[41], (float)arrayOfDouble[3], (float)arrayOfDouble[40], (float)arrayOfDouble[0] };
      float[] arrayOfFloat2 = { (float)arrayOfDouble[40], (float)arrayOfDouble[0], (float)arrayOfDouble[39], (float)arrayOfDouble[1], (float)arrayOfDouble[38], (float)arrayOfDouble[3], (float)arrayOfDouble[37], (float)arrayOfDouble[0] };
      float[] arrayOfFloat3 = { (float)arrayOfDouble[30], (float)arrayOfDouble[4], (float)arrayOfDouble[31], (float)arrayOfDouble[5], (float)arrayOfDouble[32], (float)arrayOfDouble[6], (float)arrayOfDouble[33], (float)arrayOfDouble[4] };
      float[] arrayOfFloat4 = { (float)arrayOfDouble[33], (float)arrayOfDouble[4], (float)arrayOfDouble[34], (float)arrayOfDouble[5], (float)arrayOfDouble[35], (float)arrayOfDouble[6], (float)arrayOfDouble[36], (float)arrayOfDouble[4] };
      float[] arrayOfFloat5 = ShapeCombiner.subdivideAt(localObject, 0.21133322F, null)[0];
      float[] arrayOfFloat6 = splitBezier(localObject, 0.21133322F, 0.7886835F);
      float[] arrayOfFloat7 = ShapeCombiner.subdivideAt(localObject, 0.7886835F, null)[1];
      curvePath = new GeneralPath();
      curvePath.moveTo(arrayOfFloat5[0], arrayOfFloat5[1]);
      curvePath.curveTo(arrayOfFloat5[2], arrayOfFloat5[3], arrayOfFloat5[4], arrayOfFloat5[5], arrayOfFloat5[6], arrayOfFloat5[7]);
      curvePath.curveTo(arrayOfFloat6[2], arrayOfFloat6[3], arrayOfFloat6[4], arrayOfFloat6[5], arrayOfFloat6[6], arrayOfFloat6[7]);
      curvePath.curveTo(arrayOfFloat7[2], arrayOfFloat7[3], arrayOfFloat7[4], arrayOfFloat7[5], arrayOfFloat7[6], arrayOfFloat7[7]);
      float[] arrayOfFloat1 = ShapeCombiner.subdivideAt(arrayOfFloat2, 0.21133322F, null)[0];
      arrayOfFloat6 = splitBezier(arrayOfFloat2, 0.21133322F, 0.7886835F);
      arrayOfFloat7 = ShapeCombiner.subdivideAt(arrayOfFloat2, 0.7886835F, null)[1];
      curvePath.moveTo(arrayOfFloat1[0], arrayOfFloat1[1]);
      curvePath.curveTo(arrayOfFloat1[2], arrayOfFloat1[3], arrayOfFloat1[4], arrayOfFloat1[5], arrayOfFloat1[6], arrayOfFloat1[7]);
      curvePath.curveTo(arrayOfFloat6[2], arrayOfFloat6[3], arrayOfFloat6[4], arrayOfFloat6[5], arrayOfFloat6[6], arrayOfFloat6[7]);
      curvePath.curveTo(arrayOfFloat7[2], arrayOfFloat7[3], arrayOfFloat7[4], arrayOfFloat7[5], arrayOfFloat7[6], arrayOfFloat7[7]);
      arrayOfFloat1 = ShapeCombiner.subdivideAt(arrayOfFloat3, 0.21133322F, null)[0];
      arrayOfFloat6 = splitBezier(arrayOfFloat3, 0.21133322F, 0.7886835F);
      arrayOfFloat7 = ShapeCombiner.subdivideAt(arrayOfFloat3, 0.7886835F, null)[1];
      curvePath.moveTo(arrayOfFloat1[0], arrayOfFloat1[1]);
      curvePath.curveTo(arrayOfFloat1[2], arrayOfFloat1[3], arrayOfFloat1[4], arrayOfFloat1[5], arrayOfFloat1[6], arrayOfFloat1[7]);
      curvePath.curveTo(arrayOfFloat6[2], arrayOfFloat6[3], arrayOfFloat6[4], arrayOfFloat6[5], arrayOfFloat6[6], arrayOfFloat6[7]);
      curvePath.curveTo(arrayOfFloat7[2], arrayOfFloat7[3], arrayOfFloat7[4], arrayOfFloat7[5], arrayOfFloat7[6], arrayOfFloat7[7]);
      arrayOfFloat1 = ShapeCombiner.subdivideAt(arrayOfFloat4, 0.21133322F, null)[0];
      arrayOfFloat6 = splitBezier(arrayOfFloat4, 0.21133322F, 0.7886835F);
      arrayOfFloat7 = ShapeCombiner.subdivideAt(arrayOfFloat4, 0.7886835F, null)[1];
      curvePath.moveTo(arrayOfFloat1[0], arrayOfFloat1[1]);
      curvePath.curveTo(arrayOfFloat1[2], arrayOfFloat1[3], arrayOfFloat1[4], arrayOfFloat1[5], arrayOfFloat1[6], arrayOfFloat1[7]);
      curvePath.curveTo(arrayOfFloat6[2], arrayOfFloat6[3], arrayOfFloat6[4], arrayOfFloat6[5], arrayOfFloat6[6], arrayOfFloat6[7]);
      curvePath.curveTo(arrayOfFloat7[2], arrayOfFloat7[3], arrayOfFloat7[4], arrayOfFloat7[5], arrayOfFloat7[6], arrayOfFloat7[7]);
      curvePath.closePath();
    }
  }
  
  /**
   * Fits curvePath to the box the same way getShape(GeneralPath) does, after bringing geometry up
   * to date; null when no curve was built.
   */
  public GeneralPath getCurveShape()
  {
    updateGeometry();
    if (curvePath != null)
    {
      AffineTransform localAffineTransform = ShapeObjectUtils.getSharedTransform();
      localAffineTransform.setToIdentity();
      localAffineTransform.translate(startX, startY);
      Rectangle2D localRectangle2D = curvePath.getBounds2D();
      localAffineTransform.scale(localRectangle2D.getWidth() != 0.0D ? (endX - startX) / localRectangle2D.getWidth() : 1.0D, localRectangle2D.getHeight() != 0.0D ? (endY - startY) / localRectangle2D.getHeight() : 1.0D);
      return (GeneralPath)curvePath.createTransformedShape(localAffineTransform);
    }
    return null;
  }
  
  // Returns the segment of a cubic Bezier between parameters paramFloat1 and paramFloat2.
  public float[] splitBezier(float[] paramArrayOfFloat, float paramFloat1, float paramFloat2)
  {
    // Subdivides at the first parameter, keeps the second part, then subdivides that at (second -
    // first) / second and keeps the first part; with 0.21133322 and 0.7886835 that inner parameter
    // is about 0.732.
    return ShapeCombiner.subdivideAt(ShapeCombiner.subdivideAt(paramArrayOfFloat, paramFloat1, null)[1], (paramFloat2 - paramFloat1) / paramFloat2, null)[0];
  }
}
