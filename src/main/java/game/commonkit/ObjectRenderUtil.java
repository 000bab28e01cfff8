/*
 * Static helpers for drawing document objects and keeping their numbering consistent. The paint
 * helpers render solid objects into off-screen BufferedImages. While painting, they temporarily
 * clear each object's selection and node type, and may also change editor caret styles, an
 * editor-tool size and option state 341; all of these are restored afterwards. The numbering
 * helpers walk the kind-49 entries of a DoorData to assign ms ids, object ids and link
 * back-pointers, and convert legacy path entries to CurveLine. The geometry helpers reuse shared
 * static scratch rectangles and transforms, so a returned scratch value is overwritten by the next
 * call that uses the same scratch. relayoutObjectsOfType reads and writes maxMsId, so ids
 * accumulate across its successive calls.
 */
package game.commonkit;

import export.awt.graphics.eps.PrintGraphics;

import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.PointConstrainable;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;

import app.chart.mouse.ChartMediator;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import app.jalsalio.JalsaLioData;
import app.view2.ContentView;
import app.format2.PictureObject;
import app.shape.ole.OleObject2;
import sheet.render.CellPainter;
import app.model.draw.path.PathData;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.clipboard.HitTester;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.doors.model.DoorsEntry;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.word.edit.mediator.WordMediator;
import app.editor.input.DocumentViewUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

public class ObjectRenderUtil {

	/**
	 * Private switch read and written only through getEnabledFlag, setEnabledFlag and
	 * toggleEnabledFlag.
	 */
	private static boolean enabledFlag;

	public static boolean ready;
	/**
	 * Created lazily by splitString and reused as its collecting list; it is cleared after every
	 * split.
	 */
	private static ArrayList splitBuffer;
	/**
	 * One past the highest regroup id seen by relayoutObjectsOfType. Each call starts its scan
	 * from this value minus one, so the value never decreases across calls.
	 */
	public  static int maxMsId = 0;

	/**
	 * Read and written only through getAssistMode and setAssistMode.
	 */
	private static boolean assistMode;

	public static Color highlightColor = Color.YELLOW;

	public static final int DEFAULT_OFFSET = 5;

	/**
	 * Set true by beginBatch and false by endBatch; createScaledImage brackets its whole run with
	 * this pair.
	 */
	public static transient boolean batchMode;

	/**
	 * True only while createObjectsImageFull paints a picture at its physical size; cleared after
	 * the paint loop and exposed through getRendering.
	 */
	private static boolean rendering = false;

	/**
	 * Set by paintObject only around the off-screen paint of a rotatable non-chart object, and
	 * cleared right after that paint.
	 */
	public static boolean shapePaintFlag = false;
	/**
	 * The chart counterpart of shapePaintFlag, set and cleared by paintObject around a rotatable
	 * chart's off-screen paint.
	 */
	public static boolean chartPaintFlag = false;

	/**
	 * Shared origin that paintObject fills before a rotated paint and resets to zeroPoint
	 * afterwards; callers must not keep a reference to it.
	 */
	public static Point2D paintOffset = new Point2D.Float(0.0F, 0.0F);

	/**
	 * Public table of twenty rows with six float values each.
	 */
	public static float[][] presetParams = {{0.0F, 0.0F, -135.0F, 0.5F, 0.0F, 36.0F}, {0.0F, 0.0F, -45.0F, 0.5F, 0.0F, 36.0F},
			{0.0F, 0.0F, 45.0F, 0.5F, 0.0F, 36.0F}, {0.0F, 0.0F, -135.0F, 0.5F, 0.0F, 36.0F},
			{-25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 36.0F}, {-25.0F, -25.0F, 0.0F, 0.0F, 1.0F, 36.0F},
			{0.0F, 0.0F, 90.0F, 0.5F, 1.0F, 72.0F}, {0.0F, 0.0F, 45.0F, 0.5F, 1.0F, 72.0F},
			{25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 36.0F}, {25.0F, -25.0F, 0.0F, 0.0F, 1.0F, 36.0F},
			{0.0F, 0.0F, -135.0F, 0.5F, 1.0F, 72.0F}, {0.0F, 0.0F, -90.0F, 0.5F, 1.0F, 72.0F},
			{-25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 72.0F}, {-25.0F, -25.0F, 0.0F, 0.0F, 1.0F, 72.0F},
			{0.0F, 0.0F, 90.0F, 0.5F, 1.0F, 9600.0F}, {0.0F, 0.0F, 45.0F, 0.5F, 1.0F, 9600.0F},
			{25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 72.0F}, {25.0F, -25.0F, 0.0F, 0.0F, 1.0F, 72.0F},
			{0.0F, 0.0F, -135.0F, 0.5F, 1.0F, 9600.0F}, {0.0F, 0.0F, -90.0F, 0.5F, 1.0F, 9600.0F}};

	/**
	 * Scratch transform reused by transformShapeWithFlag and rotateRect, so these calls share
	 * mutable state.
	 */
	public static AffineTransform tmpTransform = new AffineTransform();
	/**
	 * Scratch transform reserved for transformShapeAlt, so that method does not disturb
	 * tmpTransform.
	 */
	public static AffineTransform tmpTransform2 = new AffineTransform();
	/**
	 * The reference is final but the point is mutable; transformShapeWithFlag, transformShapeAlt
	 * and computeBounds reset it to (0,0) before using it as the default origin.
	 */
	public static final Point2D zeroPoint = new Point2D.Float();
	/**
	 * transformShapeWithFlag returns this instance for rectangle input, so a caller must copy the
	 * result before the next call. scratchRectB plays the same role for transformShapeAlt.
	 */
	public static Rectangle2D scratchRectA = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
	public static Rectangle2D scratchRectB = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
	public static boolean busyFlag;
	/**
	 * Working box for getBoundsOfObjects. The first box is cloned before any union, so the
	 * returned rectangle is never this instance.
	 */
	public static Rectangle2D.Float scratchBounds = new Rectangle2D.Float();
	public static final int THUMB_SIZE = 240;
	public static final int THUMB_GAP = 12;
	public static final int MARK_SIZE = 3;

	/**
	 * Synchronized on the class, like endBatch, so the flag changes are serialized with
	 * transformShapeWithFlag.
	 */
	public static final synchronized void beginBatch() {
		batchMode = true;
		}

	public static final synchronized void endBatch() {
		batchMode = false;
		}

	public static final boolean getEnabledFlag()
		{ return enabledFlag; }

	public static final void setEnabledFlag(boolean b) {
		enabledFlag=b;
		}

	public static final void toggleEnabledFlag() {
		enabledFlag = ! enabledFlag;
		}

	/**
	 * Tests bit value 2 of the context flags. Unlike hasFlag1 and hasFlag8 it has no null check,
	 * so app must be non-null.
	 */
	public static final boolean hasFlag2(AppContext2 app) {
		return (app.getFlags()&2) != 0;
		}
	/**
	 * Delegates with isImage false.
	 */
	public static void paintTextureFill(Graphics g,GradientFillPaint texturePaint,Rectangle rect) {
		paintTextureFillImage(g,texturePaint,rect,false);
	}

	/**
	 * Fills rect with the texture gradient by rendering it into an ARGB image the size of rect; a
	 * non-positive width or height draws nothing.
	 */
	public static void paintTextureFillImage(Graphics g,GradientFillPaint texturePaint,Rectangle rect,boolean isImage) {
		if(rect.width <=0 || rect.height <=0)
			return;
		BufferedImage textureImage = new BufferedImage(rect.width,rect.height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageg = (Graphics2D)textureImage.getGraphics();
		// The gradient is laid out over the wider of its own bounds and rect. For example, a paint
		// 50 wide on a 120-wide rect gets a 120-wide gradient, while a 200-wide paint keeps 200
		// and only its first 120 columns appear. The height always equals rect.height.
		int width = texturePaint.getBounds().width;
		if(width < rect.width)
			width = rect.width;
		GradientFillPaint gf = new GradientFillPaint(texturePaint.getShapeType(),texturePaint.getCycleMethod(),new Rectangle(0,0,width,
				rect.height),texturePaint.getFractions(),texturePaint.getColors(),isImage,isImage);
		imageg.setPaint(gf);
		imageg.fillRect(0, 0, rect.width, rect.height);

		// For PrintGraphics with UIConstants.OS 0 and print mode 1, the gradient is moved to
		// rect's origin and filled directly on the print graphics instead of drawing the raster.
		// The off-screen image has still been rendered above in that case.
		if(g instanceof PrintGraphics && UIConstants.OS == 0 && PrintState.getPrintMode() == 1) {
			gf.setBounds(new Rectangle(rect.x, rect.y, gf.getBounds().width, gf.getBounds().height));
			((Graphics2D)g).setPaint(gf);
			((Graphics2D)g).fillRect(rect.x, rect.y, rect.width, rect.height);
		}else
			g.drawImage(textureImage, rect.x, rect.y, rect.width, rect.height,null);
	}

	/**
	 * Renders the multi-stop gradient into an ARGB image sized to rect, with all its stops,
	 * indices and flags copied and its bounds reset to (0,0,width,height), then draws that image
	 * at rect's position. A non-positive size draws nothing.
	 */
	public static void paintGradientFill(Graphics g,MultiStopGradientPaint gradientPaint,Rectangle rect,boolean isFill) {
		if(rect.width <=0 || rect.height <=0)
			return;
		BufferedImage gradientImage = new BufferedImage(rect.width,rect.height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageg = (Graphics2D)gradientImage.getGraphics();
		imageg.setPaint(new MultiStopGradientPaint(gradientPaint.getShapeType(),new Rectangle(0,0,rect.width,
				rect.height),gradientPaint.getFractions(),gradientPaint.getColors(),gradientPaint.getIndices(),gradientPaint.isReversed(),gradientPaint.isInverted(),gradientPaint.getStartIndex(),gradientPaint.getEndIndex()));
		imageg.fillRect(0, 0, rect.width, rect.height);
		g.drawImage(gradientImage, rect.x, rect.y, rect.width, rect.height,null);
	}
	/**
	 * Rebuilds back-pointers along text links: for each kind-49 object with a next link, the next
	 * object's previous link is set to it. It acts only when doorData is non-null and getCount()
	 * is 1. A chain head's previous link is left as it is.
	 */
	public static void relinkSolidObjects(DoorData doorData) {
		if(doorData == null || doorData.getCount() != 1)
			return;
		int size = doorData.getFlags(49);
		for(int i = 0; i < size; i++) {
			ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
			if(solidObject == null)
				continue;
			ISolidObject nextObject = solidObject.getNextSolidInLink();
			if(nextObject != null) {
				nextObject.setPreSolidInLink(solidObject);
			}
		}
	}

	/**
	 * Re-lays out the three entry kinds in the fixed order 49, 65, 62. Because each pass continues
	 * from the maxMsId left by the previous one, regroup ids accumulate across the three kinds.
	 */
	public static final void relayoutObjects(DoorData doorData) {
		relayoutObjectsOfType(doorData, 49);
		relayoutObjectsOfType(doorData, 65);
		relayoutObjectsOfType(doorData, 62);
	}

	/**
	 * Runs two passes over the entries of kind nType. The first pass rebinds content, updates
	 * charts, relations and connector aim ids, and raises maxMsId from regroup ids. The second
	 * pass renumbers ms ids when no object had one, and re-syncs the positions of grouped objects.
	 * Legacy path entries are converted first, on every call.
	 */
	private static final void relayoutObjectsOfType(DoorData doorData,int nType) {
		convertLegacyLines(doorData);

		int size = doorData.getFlags(nType);
		int lastIndex = maxMsId-1;
		boolean defaultNameFlag = false;
		ISolidObject solidObject;
		int i;
		for(i = 0; i < size; i++) {
			solidObject = (ISolidObject)doorData.getEntry(nType, i);
			// The first pass skips entries whose column number differs from their slot index; the
			// second pass still visits them.
			if(solidObject == null || solidObject.getColumnNumber() != i)
				continue;
			// A single object that already has an ms id disables all renumbering in the second
			// pass.
			if(solidObject.hasMsId())
				defaultNameFlag = true;
			SolidContentInterface contentObject = solidObject.getDataByPointer();
			if(contentObject != null) {
				// Content is pointed back at its solid before content of type 15 is laid out, so
				// layout sees the current owner.
				contentObject.setSolidObject(solidObject);
				if(contentObject.getContentType() == 15) {
					((ContentView)contentObject).layoutContent();
				}
			}

			if(solidObject.getObjectType() == 3)
				solidObject.adjustChartShape(doorData);
			solidObject.adjustRelation();
			// With angleType true, shape types 502 and 503 also count as connectors here. The aim
			// ids are then copied from the aims resolved by updateAimByPoint.
			if(isConnectorType(solidObject.getShapeType(), true)) {
				IBaseShape shapeObject = solidObject.getShapeByPointer();
				shapeObject.updateAimByPoint(solidObject);
				ISolidObject startObject = shapeObject.getStartAim();
				if(startObject != null)
					shapeObject.setStartAimID(startObject.getObjectID());
				ISolidObject endObject = shapeObject.getEndAim();
				if(endObject != null)
					shapeObject.setEndAimID(endObject.getObjectID());
			}
			// Example: with maxMsId 5, regroup ids {3, 9} raise lastIndex to 9 and maxMsId becomes
			// 10, while ids {2} leave it at 5.
			int[] groupIds = solidObject.getRegroupIDByPointer();
			if(groupIds != null) {
				for(int j = groupIds.length-1; j >= 0; j--) {
					if(groupIds[j] > lastIndex)
						lastIndex=groupIds[j];
				}
			}
		}
		maxMsId = lastIndex + 1;

		int maxIndex = 1;
		// The base is 1024*(activeIndex+1) when there are no slots, so activeIndex 2 gives 3072;
		// otherwise the base is 1. maxIndex always starts at 1.
		int index = doorData.getSlotCount() == 0 ? 1024*(((WorkbookDocument)doorData.getBinder()).activeIndex+1) : maxIndex;
		int index2 = index;
		for(i = 0; i < size; i++) {
			solidObject = (ISolidObject)doorData.getEntry(nType, i);
			if(solidObject == null)
				continue;
			// Renumbering clears the default-name flag on every object. Default-name types count
			// up from index2. When index2 does not exceed maxIndex, it jumps to maxIndex+1 and
			// maxIndex follows it.
			if(!defaultNameFlag) {
				solidObject.setIsDefaultName(false);
				if(isDefaultNameType(solidObject.getObjectType())) {
					index2++;
					if(index2 <= maxIndex) {
						index2=maxIndex+1;
						maxIndex=index2;
					}
					solidObject.setMsId(index2);
				}else {
					// Other types advance maxIndex by 2 for lines and connectors, or by 1
					// otherwise. Trace with no slots and activeIndex 0 (base 1024): a rectangle
					// gets 2, then a default-name object gets 1025, and a line gets 4. Once
					// maxIndex passes the base, numbering restarts from index2 plus the span.
					int nShape = solidObject.getShapeType();
					int shapeSpan = !isLineShapeType(nShape) && !isConnectorType(nShape, false) ? 1 : 2;
					maxIndex+=shapeSpan;
					if(maxIndex > index) {
						maxIndex=index2+shapeSpan;
						index2=maxIndex;
					}
					solidObject.setMsId(maxIndex);
				}
			}
			// Grouped objects have mouse-move and open set around synchronizePos. Both flags are
			// then set to false, whatever they were before.
			if(solidObject.getGroup() != null) {
				solidObject.setMouseMove(true);
				solidObject.setOpen(true);
				solidObject.synchronizePos();
				solidObject.setMouseMove(false);
				solidObject.setOpen(false);
			}
		}
	}

	/**
	 * Gives every non-null kind-49 object its slot index as object id and notifies a DoorsEntry at
	 * its link cell with (0, index). Objects whose ms id is -1 get a new one. The numbering scheme
	 * depends on whether the DoorData has slots.
	 */
	public static void assignObjectIds(DoorData doorData) {
		int maxIndex = 1;
		int maxObjectIdIndex = -1;
		int maxObjectMsIndex = -1;

		int size = doorData.getFlags(49);
		if(doorData.getSlotCount() == 0) {
			for(int i = 0; i < size; i++) {
				ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
				// Objects without an ms id and temp-icon objects are ignored while measuring
				// existing ids. Default-name types supply the minimum and maximum of their ids;
				// all others raise maxIndex, which starts at 1.
				if(solidObject == null || !solidObject.hasMsId()
						|| solidObject.isForTempIcon())
					continue;
				if(isDefaultNameType(solidObject.getObjectType())) {
					int index = solidObject.getMsId();
					if(maxObjectIdIndex == -1) {
						maxObjectIdIndex=index;
						maxObjectMsIndex=index;
					}else {
						maxObjectIdIndex=Math.min(maxObjectIdIndex, index);
						maxObjectMsIndex=Math.max(maxObjectMsIndex, index);
					}
				}else {
					maxIndex=Math.max(maxIndex, solidObject.getMsId());
				}
			}
			int index;
			// With no existing default-name id, the base is 1024*(activeIndex+1) and also the
			// running maximum. Otherwise the base is the smallest such id rounded down to a
			// multiple of 1024, so 2051 gives 2048.
			if(maxObjectIdIndex == -1) {
				index = 1024*(((WorkbookDocument)doorData.getBinder()).activeIndex+1);
				maxObjectMsIndex = index;
			}else
				index=maxObjectIdIndex/1024*1024;

			for(int i = 0; i < size; i++) {
				ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
				if(solidObject == null) {
					continue;
				}
				solidObject.setObjectID(i);
				// getCellObjectSheet must be non-null for each object; the entry at the object's
				// link row and column is looked up there.
				Object objectLinked = solidObject.getCellObjectSheet().getEntry(solidObject.getLinkRow(), solidObject.getLinkCol());
				if(objectLinked != null && objectLinked instanceof DoorsEntry)
					((DoorsEntry)objectLinked).notifyChanged(0, i);
				if(solidObject.getMsId() == -1) {
					solidObject.setIsDefaultName(false);
					if(isDefaultNameType(solidObject.getObjectType())) {
						// A default-name object takes one more than the larger of the two running
						// maxima. For example, maxIndex 7 and maxObjectMsIndex 1030 give 1031. If
						// maxIndex is already above the base, it is carried up to the same value.
						int index2 = Math.max(maxIndex, maxObjectMsIndex) + 1;
						solidObject.setMsId(index2);
						maxObjectMsIndex=index2;
						if(maxIndex > index)
							maxIndex=index2;
					}else {
						// Other types take the next number after maxIndex.
						maxIndex++;
						solidObject.setMsId(maxIndex);
					}
				}
			}
			return;
		}
		// With slots, all types share one sequence: after finding the highest existing id, each
		// object with id -1 gets the next number. For example, existing ids 3 and 8 give two new
		// objects 9 and 10.
		for(int i = 0; i < size; i++) {
			ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
			if(solidObject == null || !solidObject.hasMsId()
					|| solidObject.isForTempIcon())
				continue;
			maxIndex = Math.max(maxIndex, solidObject.getMsId());
		}
		for(int i = 0; i < size; i++) {
			ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
			if(solidObject == null)
				continue;
			solidObject.setObjectID(i);
			Object objectLinked = solidObject.getCellObjectSheet().getEntry(solidObject.getLinkRow(), solidObject.getLinkCol());
			if(objectLinked != null && objectLinked instanceof DoorsEntry)
				((DoorsEntry)objectLinked).notifyChanged(0, i);
			if(solidObject.getMsId() == -1) {
				solidObject.setIsDefaultName(false);
				maxIndex++;
				solidObject.setMsId(maxIndex);
			}
		}
	}

	/**
	 * Null-safe test of bit value 1 of the context flags.
	 */
	public static final boolean hasFlag1(AppContext2 app) {
		if(app == null)
			return false;
		return (app.getFlags()&1) != 0;
		}

	/**
	 * Null-safe test of bit value 8 of the context flags.
	 */
	public static final boolean hasFlag8(AppContext2 app) {
		if(app == null)
			return false;
		return (app.getFlags()&8) != 0;
		}

	/**
	 * Replaces, at the same index, every kind-26 entry whose doors-object type is 1851392 with a
	 * CurveLine built from its path data; other entries stay untouched.
	 */
	public static void convertLegacyLines(DoorData doorData) {
		int size = doorData.getFlags(26);
		for(int i = 0; i < size; i++) {
			DoorsObject doorsObject = (DoorsObject)doorData.getEntry(26, i);
			if(doorsObject == null)
				continue;
			if(doorsObject.getDoorsObjectType() == 1851392) {
				doorData.replaceItem(26, i, buildLineInfo((PathData)doorsObject));
			}
		}
	}

	/**
	 * Builds a CurveLine from path segments: one encoded descriptor per segment, plus a flat
	 * coordinate array. Line type 3 maps to curve type 20 and any other to 0, and bend mode is set
	 * to -1. A null path list yields a line carrying only these flags; an empty list yields the
	 * default line.
	 */
	private static CurveLine buildLineInfo(PathData pathData) {
		CurveLine curveLine = new CurveLine();
		curveLine.setType(pathData.getLineType() == 3? 20:0);
		curveLine.setClosed(pathData.isClosed());
		curveLine.setSmooth(pathData.isSmooth());
		curveLine.setFreehand(pathData.isFreehand());
		curveLine.setLineType(pathData.getLineType());
		curveLine.setBendMode(-1);

		ArrayList pathList = pathData.getPathList();
		if(pathList == null) {
			return curveLine;
		}
		// First pass: the descriptor records each segment's start offset in the coordinate array.
		// Type-0 segments reserve 6 floats (their point plus two control points) and other
		// segments reserve 2. Segments of types 0, 1, 0 get offsets 0, 6, 8 and a total of 14.
		int[] dataType = new int[pathList.size()];
		int pos = 0;
		for(int i = 0; i < pathList.size(); i++) {
			float[] ps = (float[])pathList.get(i);
			int point = pathData.getSegmentPoints(ps);
			int type = pathData.getSegmentType(ps);
			dataType[i] = CurveLine.encodePoint(pos, point, type);
			if(type == 0) {
				pos+=6;
			}else {
				pos+=2;
			}
		}
		if(pathList.size() == 0) {
			curveLine.initDefaultLine();
			return curveLine;
		}else if(pathData.getSegmentType((float[])pathList.get(pathList.size()-1)) == 0
				&& !pathData.isClosed()) {
			pos-=4;
		}

		float[] xyArr = new float[pos];
		pos = 0;
		// For every segment but the last, a type-0 segment writes its point, its own control point
		// at indices 4 and 5, and the next segment's control point at indices 2 and 3. Other
		// segments write only their point.
		for(int i = 0; i < dataType.length-1; i++) {
			float[] ps = (float[])pathList.get(i);
			if(pathData.getSegmentType(ps) == 0) {
				xyArr[pos++]=ps[0];
				xyArr[pos++]=ps[1];
				xyArr[pos++]=ps[4];
				xyArr[pos++]=ps[5];
				float[] nextPs = (float[])pathList.get(i+1);
				xyArr[pos++]=nextPs[2];
				xyArr[pos++]=nextPs[3];
			}else {
				xyArr[pos++]=ps[0];
				xyArr[pos++]=ps[1];
			}
		}
		// The last segment writes its point. A closed path adds the closing curve from the last
		// segment's indices 4 and 5 and the first segment's indices 2 and 3, but only if at least
		// four slots remain, which happens when the last segment is type 0.
		float[] nextPs = (float[])pathList.get(dataType.length-1);
		xyArr[pos++]=nextPs[0];
		xyArr[pos++]=nextPs[1];
		if(pathData.isClosed() && xyArr.length-pos > 3) {
			xyArr[pos++]=nextPs[4];
			xyArr[pos++]=nextPs[5];
			nextPs = (float[])pathList.get(0);
			xyArr[pos++]=nextPs[2];
			xyArr[pos++]=nextPs[3];
		}

		curveLine.setArrays(xyArr, dataType);
		curveLine.updateBounds();

		return curveLine;
	}

	/**
	 * Null-safe; true when the context has at least one layer.
	 */
	public static final boolean hasPositiveCount(AppContext2 app) {
		return app != null && app.getLayerCount() > 0;
		}

	/**
	 * True for an app-type-0 view whose options mode is 2, or for any app-type-2 view, and in both
	 * cases only when the main control has at least one layer. A null view gives false.
	 */
	public static final boolean isEditableView(ShapeView view) {
		if(view == null)
			return false;
		return ((view.getAppType() == 0
						&& view.getMediator().getMainControl().getOptions().getMode() == 2)
				|| view.getAppType() == 2)
				&& view.getMediator().getMainControl().getLayerCount() > 0;
	}

	/**
	 * For each kind-49 object, opens it, clears SSRC and syncs its position. Its shape is then
	 * reinitialised with the object's shape type, or, for connectors, marked finished. The shape
	 * is marked changed, SSRC is set back to true, the object is closed, and the assist and
	 * employee change flags are set.
	 */
	public static void resetObjectShapes(DoorData doorData) {
		int size = doorData.getFlags(49);
		for(int i = 0;i < size; i++) {
			ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
			if(solidObject == null)
				continue;
			solidObject.setOpen(true);
			solidObject.setSSRC(false);
			solidObject.synchronizePos();
			if(!isConnectorType(solidObject.getShapeType(), false))
				solidObject.getShapeByPointer().initData(solidObject, solidObject.getShapeType());
			else
				solidObject.getShapeByPointer().setFinish();
			solidObject.getShapeByPointer().setChanged(true);
			solidObject.setSSRC(true);
			solidObject.setOpen(false);
			solidObject.setAssistChanged(true);
			solidObject.setEmployeeChangeed(true);
		}
	}

	/**
	 * Returns {highest ms id, second value}. When the requested object type is a default-name
	 * type, the second value counts the id-bearing, non-temp objects that matchesObjectKey
	 * accepts. Otherwise it is derived from the highest id.
	 */
	public static int[] computeMsIdRange(DoorData doorData,int nObjectType,Object typeData) {
		int maxIndex = 1;
		int maxObjectMsIndex = 0;

		int size = doorData.getFlags(49);
		boolean singleObjectInitMsID = isDefaultNameType(nObjectType);
		int slotCount = doorData.getSlotCount();
		if(slotCount == 0) {
			int maxObjectIdIndex = -1;
			int maxObjectMsIndex2 = -1;

			for(int i = 0; i < size; i++) {
				ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
				if(solidObject == null || !solidObject.hasMsId()
						|| solidObject.isForTempIcon())
					continue;
				if(isDefaultNameType(solidObject.getObjectType())) {
					int index = solidObject.getMsId();
					if(maxObjectIdIndex == -1) {
						maxObjectIdIndex=index;
						maxObjectMsIndex2=index;
					}else {
						maxObjectIdIndex=Math.min(maxObjectIdIndex, index);
						maxObjectMsIndex2=Math.max(maxObjectMsIndex2, index);
					}
				}else {
					maxIndex=Math.max(maxIndex, solidObject.getMsId());
				}
				// For types 17 and 8, matchesObjectKey accepts every object, so the count equals
				// the number of id-bearing objects. For type 35, only type-35 objects whose OLE
				// data string matches typeData are counted.
				if(singleObjectInitMsID && matchesObjectKey(solidObject, nObjectType, typeData))
					maxObjectMsIndex++;
			}
			int index;
			// The base is computed the same way as in assignObjectIds: from the active index when
			// no default-name id exists, otherwise from the smallest such id rounded down to a
			// multiple of 1024.
			if(maxObjectIdIndex == -1) {
				index = 1024*(((WorkbookDocument)doorData.getBinder()).activeIndex+1);
				maxObjectMsIndex2 = index;
			}else
				index=maxObjectIdIndex/1024*1024;

			// Default-name requests lift the highest id to at least the largest default-name id.
			// Other requests do so only when ordinary ids already exceed the base, and then report
			// one below the highest id.
			if(singleObjectInitMsID)
				maxIndex=Math.max(maxIndex, maxObjectMsIndex2);
			else {
				if(index >= 0
						&& maxIndex > index)
					maxIndex=Math.max(maxIndex, maxObjectMsIndex2);
				maxObjectMsIndex=maxIndex - 1;
			}
		}else {
			for(int i = 0;i < size; i++) {
				ISolidObject solidObject = (ISolidObject)doorData.getEntry(49, i);
				if(solidObject == null || !solidObject.hasMsId()
						|| solidObject.isForTempIcon())
					continue;
				maxIndex=Math.max(maxIndex, solidObject.getMsId());
				if(singleObjectInitMsID
						&& matchesObjectKey(solidObject, nObjectType, typeData))
					maxObjectMsIndex++;
			}

			// For non-default requests with slots, the second value is the highest id itself when
			// there is exactly one slot, and one less otherwise. Ids 2 and 5 give {5,5} for one
			// slot and {5,4} for two.
			if(!singleObjectInitMsID)
				maxObjectMsIndex = slotCount == 1? maxIndex:maxIndex-1;
		}

		return new int[] {maxIndex,maxObjectMsIndex};
	}

	/**
	 * For an object without an ms id, assigns nMaxMsId plus a span (2 for lines and connectors, 1
	 * otherwise) and then settles its name or default-name flag. For an object that already has an
	 * id, a default-name type with a default name gets index+1 appended to its name.
	 */
	public static void assignMsIdAndName(ISolidObject solidObject,int nMaxMsId,int index) {
		if(solidObject != null
				&& !solidObject.hasMsId()) {
			int shapeType = solidObject.getShapeType();
			int shapeSpan = isLineShapeType(shapeType)||isConnectorType(shapeType, false)?2:1;
			nMaxMsId += shapeSpan;
			solidObject.setMsId(nMaxMsId);
			if(isDefaultNameType(solidObject.getObjectType())) {
				if(solidObject.getIsDefaultName()) {
					// A default-name object with a default name gets index+span appended, so name
					// "A" with index 4 and span 1 becomes "A5".
					StringBuffer sbName = new StringBuffer(solidObject.getName());
					sbName.append(index+shapeSpan);
					solidObject.setName(sbName.toString());
				}
			}else {
				// Other types count as default-named when their show text equals the type display
				// name, a space, and the ms id. The id is used as is for application type 1 and
				// minus one otherwise, so id 6 under application type 2 expects "name 5".
				String showText = new StringBuilder(String.valueOf(((ShapeObject)solidObject).getTypeDisplayName(true))).append(" ").append(solidObject.getApplicationType() == 1? solidObject.getMsId():solidObject.getMsId()-1).toString();
				if(showText.equals(solidObject.getShowText()))
					solidObject.setIsDefaultName(true);
				else
					solidObject.setIsDefaultName(false);
			}
		}else {
			if(solidObject != null && isDefaultNameType(solidObject.getObjectType()) && solidObject.getIsDefaultName()) {
				StringBuffer sbName = new StringBuffer(solidObject.getName());
				sbName.append(index+1);
				solidObject.setName(sbName.toString());
			}
		}
	}

	/**
	 * Types 17 and 8 match every object. Type 35 matches only a type-35 object whose OLE data is a
	 * String equal to typeData ignoring case. A null or non-String typeData, or missing OLE
	 * content, does not match, and no other type matches.
	 */
	public static boolean matchesObjectKey(ISolidObject solidObject,int nObjectType,Object typeData) {
		if(nObjectType == 17
				|| nObjectType == 8)
			return true;
		if(nObjectType == 35
				&& solidObject.getObjectType() == nObjectType) {
			if(typeData == null
					|| !(typeData instanceof String))
				return false;
			OleObject2 oleObject = (OleObject2)solidObject.getDataByPointer();
			if(oleObject != null) {
				Object data = oleObject.getData();
				if(data != null
						&& data instanceof String
						&& ((String)data).equalsIgnoreCase((String)typeData))
					return true;
				else
					return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when at least one object in the array returned by ShapeObjectUtils.flattenGroupArray
	 * has linked content data; false for a null result.
	 */
	public static boolean anyObjectHasFlag(ISolidObject[] objects) {
		objects = ShapeObjectUtils.flattenGroupArray(objects);
		if(objects == null)
			return false;
		int nCount = 0;
		for(ISolidObject object : objects) {
			if(hasContentFlag(object))
				nCount++;
		}
		if(nCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * Only ContentView content with a non-null model is asked; null objects and other content give
	 * false.
	 */
	public static boolean hasContentFlag(ISolidObject solidObject) {
		if(solidObject != null) {
			SolidContentInterface contentInterface = solidObject.getDataByPointer();
			if(contentInterface != null && contentInterface instanceof ContentView
					&& ((ContentView)contentInterface).getContentModel() != null) {
				return ((ContentView)contentInterface).getContentModel().hasLinkedData();
			}
		}
		return false;
	}

	/**
	 * Delegates with no white background.
	 */
	public static Image createObjectsImage(ISolidObject[] objects,boolean flag) {
		return createObjectsImageFull(objects, flag, false);
	}
	/**
	 * Delegates with no white background.
	 */
	public static Image createObjectsImageNoBorder(ISolidObject[] objects,boolean flag) {
		return createObjectsImageNoBorderFull(objects, flag, false);
	}
	/**
	 * Delegates with no white background.
	 */
	public static Image createObjectsImageScaled(ISolidObject[] objects,boolean flag,Double scale) {

		return createObjectsImageWithScale(objects, flag,false,scale);
	}
	/**
	 * Paints the objects onto one image covering the union of their show bounds and returns it, or
	 * null for an empty array. Each object is painted unselected and with node type 0, and both
	 * are restored afterwards. Editor tools, the first object's text editor and option 341 are
	 * also put back after painting.
	 */
	public static Image createObjectsImageFull(ISolidObject[] objects,boolean flag,boolean addWhiteBack) {
		if(objects != null && objects.length != 0) {
			// When flag is false, only a single object of type 0, 3, 14 or 2 is accepted; when
			// flag is true, any non-empty array is.
			if(!flag
					&& (objects == null
					|| objects == null || objects.length != 1
					|| (objects[0].getObjectType() != 0
						&& objects[0].getObjectType() != 3
						&& objects[0].getObjectType() != 14
						&& objects[0].getObjectType() != 2))) {
				return null;
			}

			// The show-bounds-changed flag is set to the same value before and after the query. An
			// object with an animation path leaves with the flag set; one without keeps its
			// previous value.
			boolean showBounds = objects[0].getAnimationPathByPointer() != null || objects[0].isShowBoundsChanged();
			objects[0].setShowBoundsChanged(showBounds);
			Rectangle2D.Float rect = objects[0].getShowBounds(4);
			objects[0].setShowBoundsChanged(showBounds);

			boolean flag2 = false;
			// A type-17 object needing a line update gets its line-other value recomputed with
			// false before painting. flag2 records that the matching recompute with true must run
			// after the loop.
			if(objects[0].getObjectType() == 17
					&& objects[0].getLineInfo().needsLineUpdate(objects[0].getShareAttLib(),objects[0].getFillAttRow(),objects[0].getLineOtherLib())) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),false));
				flag2 = true;
			}
			// The first rectangle is cloned before the first union, so unions write into a copy
			// rather than into the rectangle returned by objects[0].
			for(int i = 1; i < objects.length; i++) {
				if(i == 1)
					rect = (Rectangle2D.Float)rect.clone();
				showBounds = objects[i].getAnimationPathByPointer() != null || objects[i].isShowBoundsChanged();
				objects[i].setShowBoundsChanged(showBounds);
				Rectangle.union(rect, objects[i].getShowBounds(4), rect);
				objects[i].setShowBoundsChanged(showBounds);
			}

			// The fractional size is truncated and 1 is added, so 99.6 gives 100. A side above
			// 3000*DPIZoom falls back to 1024*DPIZoom (width) or 768*DPIZoom (height), and a
			// non-positive side becomes 1. At DPIZoom 1.5 the limit is 4500 and the fallback width
			// is 1536.
			int width = (int)rect.getWidth()+1;
			int height = (int)rect.getHeight()+1;
			if(width > 3000*UIConstants.DPIZoom)
				width = (int)(1024 * UIConstants.DPIZoom);
			else if(width <= 0)
				width = 1;
			if(height > 3000*UIConstants.DPIZoom)
				height = (int)(768*UIConstants.DPIZoom);
			else if(height <= 0)
				height = 1;

			// In paint mode 1 with a white background, a picture whose DPI exceeds 30 on both axes
			// is rendered at its physical pixel size instead of its bounds size, and the rendering
			// flag stays set until the loop ends.
			if(objects[0].getCellObjectSheet().getBinder().getApp().getPaintMode() == 1 && addWhiteBack) {
				SolidContentInterface picObject = objects[0].getDataByPointer();
				if(picObject instanceof PictureObject && picObject.hasContent()) {
					PictureObject pic = (PictureObject)objects[0].getDataByPointer();
					if(pic != null && pic.getDpiX() > 30 && pic.getDpiY() > 30) {
						width = pic.getPhysicalWidth();
						height = pic.getPhysicalHeight();
						rendering = true;
					}
				}
			}

			double zoomX = 1;
			double zoomY = 1;
			// The origin moves the bounds' top-left to pixel (0,0), so bounds starting at x 40
			// give origin x -40.
			Point2D.Double origin = new Point2D.Double(-rect.x * zoomX, -rect.y * zoomY);
			// In compat mode, a type-2 first object whose side hit the fallback size uses rect.x +
			// (rect.width - width)/2 instead. Bounds at x 10 and 5000 wide, with fallback 1024,
			// give 1998.
			if(AppContext2.compatMode && objects[0].getObjectType() == 2) {
				origin = new Point2D.Double(width == 1024*UIConstants.DPIZoom ? rect.x + (rect.width - width) / 2f : -rect.x * zoomX, height == 768*UIConstants.DPIZoom ? rect.y + (rect.height - height) / 2f : -rect.y * zoomX);
			}
			AppContext2 app = objects[0].getCellObjectSheet().getBinder().getApp();
			// When the feature is not enabled, option state 341 is forced on for the render and
			// set back to false afterwards.
			boolean isRead = DocumentViewUtils.isFeatureEnabled(app);
			if(isRead == false)
				app.getOptions().setState(341, true);
			// A white background uses an opaque RGB image; otherwise the image is ARGB and starts
			// transparent.
			BufferedImage objectsImg = new BufferedImage(width, height, addWhiteBack ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D objectsG = (Graphics2D)objectsImg.getGraphics();
			objectsG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			objectsG.clipRect(0, 0, width, height);
			if(addWhiteBack) {
				objectsG.setColor(Color.WHITE);
				objectsG.fillRect(0,0,width,height);
			}

			TextEditor editor = null;
			SolidContentInterface object = objects[0].getDataByPointer();
			boolean oldChartZoomRef = false;
			boolean oldDragThroughShapes = false;
			boolean oldAutoNum = false;
			boolean oldTabBackIndent = false;
			boolean oldIsTabRightIndent = false;
			boolean oldLineHeight = false;
			// JalsaLio text editor state is captured, cleared for a plain render, and restored
			// after the loop. The restore order below must match these fields.
			if(object instanceof JalsaLioData && (editor = ((JalsaLioData)object).activeEditor()) != null) {
				// The null helper's state flag is saved and set true, and the five caret styles
				// are saved as booleans and zeroed; after the loop they are written back as 1 or
				// 0.
				oldChartZoomRef = editor.getNullHelper().isStateFlag();
				editor.getNullHelper().setStateFlag(true);
				oldDragThroughShapes = editor.isCaretStyleA();
				oldAutoNum = editor.isCaretStyleB();
				oldTabBackIndent = editor.isCaretStyleC();
				oldIsTabRightIndent = editor.isCaretStyleF();
				oldLineHeight = editor.isCaretStyleE();
				editor.setCaretStyleC(0);
				editor.setCaretStyleF(0);
				editor.setCaretStyleA(0);
				editor.setCaretStyleB(0);
				editor.setCaretStyleE(0);
			}
			for(int i = 0; i < objects.length; i++) {
				int offsetFirst = 0;
				int offsetAfter = 0;
				ShapeEditor editorTool = null;
				// If getTool throws, the object is skipped and not painted at all. Otherwise the
				// controller is made visible, and the tool's drag and snap modes are kept as the
				// width and height to set on it after painting.
				if(objects[i] != null && objects[i].getDataByPointer() instanceof EditController) {
					EditController controller = (EditController)objects[i].getDataByPointer();
					if(controller != null) {
						try {
							editorTool = controller.getTool();
						}catch(Exception err) {
							continue;
						}
						controller.setVisibleState(true);
						offsetFirst = editorTool.getDragMode();
						offsetAfter = editorTool.getSnapMode();
					}
				}

				// A non-zero node type is cleared for the paint and put back right after it.
				int nodeType = objects[i].getNodeType();
				if(nodeType != 0)
					objects[i].setNodeType(0);


				boolean isSelected = objects[i].isSelected();
				// The sheet-viewport test looks at the first object's content, but each object in
				// turn is registered with CellPainter; the registration is cleared at the end of
				// every iteration.
				if(object instanceof SheetViewport && ((SheetViewport)object).needsCellPaint()) {
					CellPainter.registerSolid(objects[i]);
				}

				ISolidObject[] snapshotObjects = null;
				// Selected JalsaLio children are recorded before deselecting, so their selection
				// can be given back to them instead of to the container.
				if (isSelected && objects[i].isJalsaLioCan()
						&& objects[i].getSelectedObjects() != null) {
					snapshotObjects = objects[i].getSelectedObjects();
				}
				// Each object is painted unselected, so the image carries no selection state.
				objects[i].setSelected(null, false);
				objects[i].paint(objectsG, zoomX, zoomY, origin,true,true,false);

				// When children were recorded, they get the saved selection back; the container
				// stays unselected.
				if(snapshotObjects != null) {
					for(int x = 0; x<snapshotObjects.length; x++) {
						snapshotObjects[x].setSelected(null, isSelected);
					}
				}else
					objects[i].setSelected(null, isSelected);

				if(nodeType != 0)
					objects[i].setNodeType(nodeType);

				// The editor tool is rescaled only when both recorded values are non-zero. In app
				// type 2, the scale is the sheet's DocumentModel zoom over 100, so 150 gives 1.5.
				// A chart mediator's owner view, when the tool cannot undo, supplies its view
				// scale and that scale divided by the width-height scale. A word mediator supplies
				// its width ratio.
				if(editorTool != null && offsetFirst * offsetAfter != 0) {
					try {
						float scale = 1;
						float rotateAngle = 1;
						IShapeMediator mediator = app.getMediator();
						if(objects[i].getApplicationType() == 2 && objects[i].getCellObjectSheet() != null) {
							Object data = objects[i].getCellObjectSheet().getValue(100, 0);
							if(data instanceof DocumentModel){
								scale = ((DocumentModel)data).getZoomPercent() / 100f;
								rotateAngle = scale;
							}
						}else if(!editorTool.canUndo() && mediator instanceof ChartMediator) {
							IShapeMediator wordMediator = ((ChartMediator)mediator).getOwnerMediator();
							ShapeView view = wordMediator == null? null:wordMediator.getView();
							if(view != null) {
								scale = (float)view.getViewScale();
								rotateAngle = (float)(view.getViewScale() / view.getWHScale());
							}
						}else if(mediator instanceof WordMediator && mediator.getWord() != null) {
							scale = mediator.getWord().getWidthRatio();
							rotateAngle = scale;
						}
						// A zero scale leaves scale and rotation untouched, but the tool size is
						// still set; any exception during this step is swallowed.
						if(scale != 0) {
							editorTool.setScale(scale);
							editorTool.setRotationAngle(rotateAngle);
						}
						((JComponent)editorTool).setSize(offsetFirst, offsetAfter);
					}catch(Exception err) {}
				}
				CellPainter.registerSolid(null);
			}
			rendering = false;

			// Second half of the type-17 line update started before painting, run only when the
			// first half ran.
			if(objects[0].getObjectType() == 17 && flag2) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),true));
			}
			// isRead is false inside this branch, so option 341 is turned back off.
			if(isRead == false)
				app.getOptions().setState(341,isRead);

			if(editor!=null) {
				editor.getNullHelper().setStateFlag(oldChartZoomRef);
				editor.setCaretStyleC(oldTabBackIndent? 1:0);
				editor.setCaretStyleF(oldIsTabRightIndent? 1:0);
				editor.setCaretStyleA(oldDragThroughShapes? 1:0);
				editor.setCaretStyleB(oldAutoNum? 1:0);
				editor.setCaretStyleE(oldLineHeight? 1:0);
			}
			return objectsImg;
		}else
			return null;
	}
	/**
	 * Same rendering as createObjectsImageFull, except that size limits are fixed at 3000 pixels
	 * with fallbacks 1024 and 768 and the picture physical-size path is absent. Only the editor's
	 * null-helper flag is saved, and editor tools keep their component size. scale must be
	 * non-null when compat mode is on and the first object is type 0.
	 */
	public static Image createObjectsImageWithScale(ISolidObject[] objects,boolean flag,boolean addWhiteBack,Double scale) {
		if(objects != null && objects.length != 0) {
			if(!flag
					&& (objects == null
					|| objects == null || objects.length != 1
					|| (objects[0].getObjectType() != 0
						&& objects[0].getObjectType() != 3
						&& objects[0].getObjectType() != 14
						&& objects[0].getObjectType() != 2))) {
				return null;
			}

			boolean showBounds = objects[0].getAnimationPathByPointer() != null || objects[0].isShowBoundsChanged();
			objects[0].setShowBoundsChanged(showBounds);
			float orginalWidth = objects[0].getWidth();
			float orginalHeight = objects[0].getHeight();
			// In compat mode, a type-0 first object is shrunk by scale before its bounds are
			// taken, so 200 by 100 at scale 2 becomes 100 by 50, and the image is sized to the
			// shrunk bounds.
			if(AppContext2.compatMode == true
					&&objects[0].getObjectType() == 0 ) {
				objects[0].setSize((float)(orginalWidth/scale),(float)(orginalHeight/scale));
			}
			Rectangle2D.Float rect = objects[0].getShowBounds(4);
			objects[0].setShowBoundsChanged(showBounds);

			boolean flag2 = false;
			if(objects[0].getObjectType() == 17
					&& objects[0].getLineInfo().needsLineUpdate(objects[0].getShareAttLib(),objects[0].getFillAttRow(),objects[0].getLineOtherLib())) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),false));
				flag2 = true;
			}
			int length = objects.length;
			for(int i = 1; i < length; i++) {
				if(i == 1)
					rect = (Rectangle2D.Float)rect.clone();
				showBounds = objects[i].getAnimationPathByPointer() != null || objects[i].isShowBoundsChanged();
				objects[i].setShowBoundsChanged(showBounds);
				Rectangle.union(rect, objects[i].getShowBounds(4), rect);
				objects[i].setShowBoundsChanged(showBounds);
			}

			int width = (int)rect.getWidth()+1;
			int height = (int)rect.getHeight()+1;
			if(width > 3000)
				width = 1024;
			else if(width <= 0)
				width = 1;
			if(height > 3000)
				height = 768;
			else if(height <= 0)
				height = 1;

			double zoomX = 1;
			double zoomY = 1;
			Point2D.Double origin = new Point2D.Double(-rect.x * zoomX, -rect.y * zoomY);
			if(AppContext2.compatMode && objects[0].getObjectType() == 2)
				origin = new Point2D.Double(width == 1024 ? rect.x + (rect.width - width) / 2f : -rect.x * zoomX, height == 768 ? rect.y + (rect.height - height) / 2f : -rect.y * zoomX);
			AppContext2 app = objects[0].getCellObjectSheet().getBinder().getApp();
			boolean isRead = DocumentViewUtils.isFeatureEnabled(app);
			if(isRead == false)
				app.getOptions().setState(341, true);
			BufferedImage objectsImg = new BufferedImage(width, height, addWhiteBack ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D objectsG = (Graphics2D)objectsImg.getGraphics();
			objectsG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			objectsG.clipRect(0, 0, width, height);
			if(addWhiteBack) {
				objectsG.setColor(Color.WHITE);
				objectsG.fillRect(0,0,width,height);
			}

			TextEditor editor = null;
			SolidContentInterface object = objects[0].getDataByPointer();
			boolean oldChartZoomRef = false;
			if(object instanceof JalsaLioData && (editor = ((JalsaLioData)object).activeEditor()) != null) {
				oldChartZoomRef = editor.getNullHelper().isStateFlag();
				editor.getNullHelper().setStateFlag(true);
			}
			for(int i = 0,lengthAll = objects.length; i < lengthAll; i++) {
				int offsetFirst = 0;
				int offsetAfter = 0;
				ShapeEditor editorTool = null;
				if(objects[i] != null && objects[i].getDataByPointer() instanceof EditController) {
					EditController controller = (EditController)objects[i].getDataByPointer();
					if(controller != null) {
						try {
							editorTool = controller.getTool();
						}catch(Exception err) {
							continue;
						}
						controller.setVisibleState(true);
						offsetFirst = ((JComponent)editorTool).getWidth();
						offsetAfter = ((JComponent)editorTool).getHeight();
					}
				}

				int nodeType = objects[i].getNodeType();
				if(nodeType != 0)
					objects[i].setNodeType(0);


				boolean isSelected = objects[i].isSelected();
				if(object instanceof SheetViewport && ((SheetViewport)object).needsCellPaint()) {
					CellPainter.registerSolid(objects[i]);
				}

				objects[i].setSelected(null, false);
				objects[i].paint(objectsG, zoomX, zoomY, origin,true,true,false);
				// The first object's original size is written back after each object's paint, so
				// it is already restored before the second object is painted.
				if(AppContext2.compatMode == true
								&&objects[0].getObjectType() == 0 ) {
					objects[0].setSize(orginalWidth,orginalHeight);
				}
				objects[i].setSelected(null, isSelected);

				if(nodeType != 0)
					objects[i].setNodeType(nodeType);

				if(editorTool != null && offsetFirst * offsetAfter != 0) {
					try {
						float scale2 = 1;
						// Only app-type-2 objects with a DocumentModel on their sheet get a
						// zoom-derived scale; all others are reset to scale 1.
						if(objects[i].getApplicationType() == 2) {
							if(objects[i].getCellObjectSheet() != null) {
								Object data = objects[i].getCellObjectSheet().getValue(100, 0);
								if(data instanceof DocumentModel)
									scale2 = ((DocumentModel)data).getZoomPercent() / 100f;
							}
						}
						if(scale2 != 0) {
							editorTool.setScale(scale2);
							editorTool.setRotationAngle(scale2);
						}
						((JComponent)editorTool).setSize(offsetFirst, offsetAfter);
					}catch(Exception err) {}
				}
				CellPainter.registerSolid(null);
			}

			if(objects[0].getObjectType() == 17 && flag2) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),true));
			}
			if(isRead == false)
				app.getOptions().setState(341,isRead);

			if(editor!=null)
				editor.getNullHelper().setStateFlag(oldChartZoomRef);
			return objectsImg;
		}else
			return null;
	}

	/**
	 * Same as createObjectsImageFull but painted through paintNoBorder. Size limits are fixed at
	 * 3000 pixels with fallbacks 1024 and 768. There is no picture physical-size path and no
	 * compat origin, and only the editor's null-helper flag is saved.
	 */
	public static Image createObjectsImageNoBorderFull(ISolidObject[] objects,boolean flag,boolean addWhiteBack) {
		if(objects != null && objects.length != 0) {
			if(!flag
					&& (objects == null
					|| objects == null || objects.length != 1
					|| (objects[0].getObjectType() != 0
						&& objects[0].getObjectType() != 3
						&& objects[0].getObjectType() != 14
						&& objects[0].getObjectType() != 2))) {
				return null;
			}

			boolean showBounds = objects[0].getAnimationPathByPointer() != null || objects[0].isShowBoundsChanged();
			objects[0].setShowBoundsChanged(showBounds);
			Rectangle2D.Float rect = objects[0].getShowBounds(4);
			objects[0].setShowBoundsChanged(showBounds);

			boolean flag2 = false;
			if(objects[0].getObjectType() == 17
					&& objects[0].getLineInfo().needsLineUpdate(objects[0].getShareAttLib(),objects[0].getFillAttRow(),objects[0].getLineOtherLib())) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),false));
				flag2 = true;
			}
			for(int i = 1; i < objects.length; i++) {
				if(i == 1)
					rect = (Rectangle2D.Float)rect.clone();
				showBounds = objects[i].getAnimationPathByPointer() != null || objects[i].isShowBoundsChanged();
				objects[i].setShowBoundsChanged(showBounds);
				Rectangle.union(rect, objects[i].getShowBounds(4), rect);
				objects[i].setShowBoundsChanged(showBounds);
			}

			int width = (int)rect.getWidth()+1;
			int height = (int)rect.getHeight()+1;
			if(width > 3000)
				width = 1024;
			else if(width <= 0)
				width = 1;
			if(height > 3000)
				height = 768;
			else if(height <= 0)
				height = 1;

			double zoomX = 1;
			double zoomY = 1;
			Point2D.Double origin = new Point2D.Double(-rect.x * zoomX, -rect.y * zoomY);
			AppContext2 app = objects[0].getCellObjectSheet().getBinder().getApp();
			boolean isRead = DocumentViewUtils.isFeatureEnabled(app);
			if(isRead == false)
				app.getOptions().setState(341, true);
			BufferedImage objectsImg = new BufferedImage(width, height, addWhiteBack ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D objectsG = (Graphics2D)objectsImg.getGraphics();
			objectsG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			objectsG.clipRect(0, 0, width, height);
			if(addWhiteBack) {
				objectsG.setColor(Color.WHITE);
				objectsG.fillRect(0,0,width,height);
			}

			TextEditor editor = null;
			SolidContentInterface object = objects[0].getDataByPointer();
			boolean oldChartZoomRef = false;
			if(object instanceof JalsaLioData && (editor = ((JalsaLioData)object).activeEditor()) != null) {
				oldChartZoomRef = editor.getNullHelper().isStateFlag();
				editor.getNullHelper().setStateFlag(true);
			}
			for(int i = 0; i < objects.length; i++) {
				int offsetFirst = 0;
				int offsetAfter = 0;
				ShapeEditor editorTool = null;
				if(objects[i] != null && objects[i].getDataByPointer() instanceof EditController) {
					EditController controller = (EditController)objects[i].getDataByPointer();
					if(controller != null) {
						try {
							editorTool = controller.getTool();
						}catch(Exception err) {
							continue;
						}
						controller.setVisibleState(true);
						offsetFirst = ((JComponent)editorTool).getWidth();
						offsetAfter = ((JComponent)editorTool).getHeight();
					}
				}

				int nodeType = objects[i].getNodeType();
				if(nodeType != 0)
					objects[i].setNodeType(0);


				boolean isSelected = objects[i].isSelected();
				if(object instanceof SheetViewport && ((SheetViewport)object).needsCellPaint()) {
					CellPainter.registerSolid(objects[i]);
				}

				objects[i].setSelected(null, false);
				objects[i].paintNoBorder(objectsG, zoomX, zoomY, origin,true,true,false);
				objects[i].setSelected(null, isSelected);

				if(nodeType != 0)
					objects[i].setNodeType(nodeType);

				if(editorTool != null && offsetFirst * offsetAfter != 0) {
					try {
						float scale = 1;
						if(objects[i].getApplicationType() == 2) {
							if(objects[i].getCellObjectSheet() != null) {
								Object data = objects[i].getCellObjectSheet().getValue(100, 0);
								if(data instanceof DocumentModel)
									scale = ((DocumentModel)data).getZoomPercent() / 100f;
							}
						}
						if(scale != 0) {
							editorTool.setScale(scale);
							editorTool.setRotationAngle(scale);
						}
						((JComponent)editorTool).setSize(offsetFirst, offsetAfter);
					}catch(Exception err) {}
				}
				CellPainter.registerSolid(null);
			}

			if(objects[0].getObjectType() == 17 && flag2) {
				objects[0].setLineOtherLib(objects[0].getLineInfo().computeLineOther(objects[0].getShareAttLib(), objects[0].getFillAttRow(), objects[0].getLineOtherLib(),true));
			}
			if(isRead == false)
				app.getOptions().setState(341,isRead);

			if(editor!=null)
				editor.getNullHelper().setStateFlag(oldChartZoomRef);
			return objectsImg;
		}else
			return null;
	}

	/**
	 * Renders one object into an ARGB image, or returns null for null. The image is sized from the
	 * object's width and height plus one, while the origin comes from its show-bounds top-left.
	 * Selection, node type, editor tool size and the editor's null-helper flag are restored after
	 * the paint.
	 */
	public static Image createObjectImage(ISolidObject solidObject) {
		if(solidObject == null)
			return null;

		boolean showBounds = solidObject.getAnimationPathByPointer() != null || solidObject.isShowBoundsChanged();
		solidObject.setShowBoundsChanged(showBounds);
		Rectangle2D.Float rect = solidObject.getShowBounds(4);
		solidObject.setShowBoundsChanged(showBounds);

		int width = (int)solidObject.getWidth() + 1;
		int height = (int)solidObject.getHeight() + 1;
		// Sides above 3000 fall back to 1024 by 768, and non-positive sides become 1.
		if(width > 3000)
			width = 1024;
		else if(width <= 0)
			width = 1;
		if(height > 3000)
			height = 768;
		else if(height <= 0)
			height = 1;
		double zoomX = 1;
		double zoomY = 1;
		Point2D.Double origin = new Point2D.Double(-rect.x * zoomX, -rect.y * zoomY);
		BufferedImage objectImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D objectG = (Graphics2D)objectImg.getGraphics();
		objectG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		objectG.clipRect(0, 0, width, height);

		TextEditor editor = null;
		SolidContentInterface object = solidObject.getDataByPointer();
		boolean oldChartZoomRef = false;
		if(object instanceof JalsaLioData && (editor = ((JalsaLioData)object).activeEditor()) != null) {
			oldChartZoomRef = editor.getNullHelper().isStateFlag();
			editor.getNullHelper().setStateFlag(true);
		}
		int offsetFirst = 0;
		int offsetAfter = 0;
		ShapeEditor editorTool = null;
		if(solidObject.getDataByPointer() instanceof EditController) {
			EditController controller = (EditController)solidObject.getDataByPointer();
			if(controller != null) {
				// Unlike the array variants, a failing getTool does not skip the paint.
				try {
					editorTool = controller.getTool();
				}catch(Exception err) {}
				controller.setVisibleState(true);
				offsetFirst = ((JComponent)editorTool).getWidth();
				offsetAfter = ((JComponent)editorTool).getHeight();
			}
		}

		int nodeType = solidObject.getNodeType();
		if(nodeType != 0)
			solidObject.setNodeType(0);


		boolean isSelected = solidObject.isSelected();
		if(object instanceof SheetViewport && ((SheetViewport)object).needsCellPaint()) {
			CellPainter.registerSolid(solidObject);
		}

		solidObject.setSelected(null, false);
		// This overload also passes the values 1, 0, false, false to the object's paint.
		solidObject.paint(objectG, zoomX, zoomY, origin,true,true,1,0,false,false);
		solidObject.setSelected(null, isSelected);

		if(nodeType != 0)
			solidObject.setNodeType(nodeType);

		if(editorTool != null && offsetFirst * offsetAfter != 0) {
			try {
				float scale = 1;
				if(solidObject.getApplicationType() == 2) {
					if(solidObject.getCellObjectSheet() != null) {
						Object data = solidObject.getCellObjectSheet().getValue(100, 0);
						if(data instanceof DocumentModel)
							scale = ((DocumentModel)data).getZoomPercent() / 100f;
					}
				}
				if(scale != 0) {
					editorTool.setScale(scale);
					editorTool.setRotationAngle(scale);
				}
				((JComponent)editorTool).setSize(offsetFirst, offsetAfter);
			}catch(Exception err) {}
		}
		CellPainter.registerSolid(null);

		if(editor!=null)
			editor.getNullHelper().setStateFlag(oldChartZoomRef);
		return objectImg;
	}

	/**
	 * Fits all objects into a width by height ARGB image with a 2-pixel margin, shrinking but
	 * never enlarging, and centering the content. Batch mode is turned on at entry and off before
	 * the image is returned.
	 */
	public static Image createScaledImage(ISolidObject[] objects,float width,float height) {
		beginBatch();
		if(objects == null || objects.length == 0)
			return null;
		boolean showBounds = objects[0].getAnimationPathByPointer() != null || objects[0].isShowBoundsChanged();
		objects[0].setShowBoundsChanged(showBounds);
		// Bounds are integer rectangles here, and their union is written into the first object's
		// rectangle.
		Rectangle rect = objects[0].getShowBounds(4).getBounds();
		objects[0].setShowBoundsChanged(showBounds);
		for(int i = 1; i < objects.length; i++) {
			showBounds = objects[i].getAnimationPathByPointer() != null || objects[i].isShowBoundsChanged();
			objects[i].setShowBoundsChanged(showBounds);
			Rectangle.union(rect, objects[i].getShowBounds(4).getBounds(), rect);
			objects[i].setShowBoundsChanged(showBounds);
		}
		if(rect.width > 3000)
			rect.width = 1024;
		if(rect.height > 3000)
			rect.height = 768;
		// The union is inset by 2 at its top-left and narrowed by 3, so 200 by 100 at (10,10)
		// becomes 197 by 97 at (12,12). A non-positive side becomes 1.
		rect.x+=2;
		rect.y+=2;
		rect.width-=3;
		rect.height-=3;

		if(rect.width <= 0)
			rect.width = 1;
		if(rect.height <= 0)
			rect.height = 1;

		float zoomX = 1;
		float zoomY = 1;
		float widthGap = 2;
		float heightGap = 2;

		Point origin = new Point(-rect.x, -rect.y);
		BufferedImage img = null;
		Graphics2D imgG = null;

		if(width > 0 && height > 0) {
			img = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_ARGB);
			// The margin is removed from the target on both sides before the zoom is measured. For
			// a 100 by 60 target and a 200 by 100 source, the room is 96 by 56 and the zooms are
			// 0.48 and 0.56.
			width -= widthGap * 2;
			height -= heightGap * 2;

			zoomX = width / (rect.width * 1f);
			zoomY = height / (rect.height * 1f);
			// When both zooms are at least 1, the content is drawn at 1:1 and centered: a 50 by 20
			// source in 96 by 56 room gives gaps of 25 and 20.
			if(zoomX >= 1 && zoomY >= 1) {
				widthGap+=(width - rect.width) / 2f;
				heightGap+=(height - rect.height) / 2f;
				zoomX = 1;
				zoomY = 1;
			}else if(zoomX < zoomY) {
				heightGap+=(height - height * (zoomX / zoomY)) / 2f;
				zoomY = zoomX;
			}else {
				widthGap+=(width - width * (zoomY / zoomX)) / 2f;
				zoomX = zoomY;
			}
			// The origin is scaled by the chosen zoom and rounded to whole pixels by Point; the
			// margins are applied as a translation of the graphics.
			origin.setLocation(origin.x * zoomX, origin.y * zoomY);
			imgG = (Graphics2D)img.getGraphics();
			imgG.clipRect(0, 0, img.getWidth(), img.getHeight());
			imgG.translate(widthGap, heightGap);
		}

		imgG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Text antialiasing is switched off for the paint and the previous hint is put back before
		// disposal.
		Object fontAntiAliasOld = imgG.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		TextEditor editor = null;
		SolidContentInterface object = objects[0].getDataByPointer();
		boolean oldChartZoomRef = false;
		if(object instanceof JalsaLioData && (editor = ((JalsaLioData)object).activeEditor()) != null) {
			oldChartZoomRef = editor.getNullHelper().isStateFlag();
			editor.getNullHelper().setStateFlag(true);
		}
		for(int i = 0; i < objects.length; i++) {
			int nodeType = objects[i].getNodeType();
			if(nodeType != 0)
				objects[i].setNodeType(0);


			boolean isSelected = objects[i].isSelected();
			objects[i].setSelected(null, false);
			objects[i].paint(imgG, zoomX, zoomY, origin,true,false);
			objects[i].setSelected(null, isSelected);

			if(nodeType != 0)
				objects[i].setNodeType(nodeType);
		}
		if(editor!=null)
			editor.getNullHelper().setStateFlag(oldChartZoomRef);
		imgG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fontAntiAliasOld);
		imgG.dispose();
		endBatch();

		return img;
	}

	/**
	 * width and height are zoom factors, not pixel sizes: the image is the show bounds times each
	 * factor, rounded. Bounds of 120 by 80 with factors 1.5 and 2 give 180 by 160. Null or a zero
	 * factor returns null. With ratio lock 1, both axes use the smaller zoom.
	 */
	public static Image createFixedSizeImage(ISolidObject solidObject,float width,float height,boolean versionChange26) {
		if(solidObject == null || width == 0 || height == 0)
			return null;

		Graphics2D imgG = null;
		boolean showBounds = solidObject.getAnimationPathByPointer() != null || solidObject.isShowBoundsChanged();
		solidObject.setShowBoundsChanged(showBounds);
		Rectangle2D.Float rect = solidObject.getShowBounds(4);
		solidObject.setShowBoundsChanged(showBounds);
		float startX = rect.x;
		float startY = rect.y;
		float objectWidth = rect.width;
		float objectHeight = rect.height;
		float zoomX = width;
		float zoomY = height;

		boolean heightFlag = solidObject.getLockRatio() == 1;


		int imgWidth = (int)(objectWidth * width+0.5f);
		int imgHeight = (int)(objectHeight * height+0.5f);


		// A side over 5000 pixels is clamped to 5000 and its zoom recomputed. A 4000-wide object
		// at factor 2 gets zoom 1.25, and under a ratio lock a 1000-high object becomes 1250.
		if(imgWidth > 5000) {
			imgWidth = 5000;
			zoomX = imgWidth / objectWidth;
			if(heightFlag)
				imgHeight = (int)(zoomX * objectHeight);
		}

		if(imgHeight > 5000) {
			imgHeight = 5000;
			zoomY = imgHeight / objectHeight;
			if(heightFlag)
				imgWidth = (int)(zoomY * objectWidth);
		}

		// A non-positive zoom is replaced by 1.
		if(zoomX <= 0)
			zoomX = 1;
		if(zoomY <= 0)
			zoomY = 1;

		if(heightFlag) {
			zoomX = Math.min(zoomX, zoomY);
			zoomY = zoomX;
		}

		Point2D.Float origin = new Point2D.Float(-startX * zoomX, -startY * zoomY);
		BufferedImage img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
		imgG = (Graphics2D)img.getGraphics();

		imgG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Object fontAntiAliasOld = imgG.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		TextEditor editor = null;
		SolidContentInterface object = solidObject.getDataByPointer();
		boolean oldChartZoomRef = false;
		boolean oldDragThroughShapes = false;
		boolean oldAutoNum = false;
		boolean oldTabBackIndent = false;
		boolean oldIsTabRightIndent = false;
		boolean oldLineHeight = false;
		ShapeEditor editorTool = null;
		int offsetFirst = 0;
		int offsetAfter = 0;
		// Only one kind of content state is saved: JalsaLio editor state, editor tool size, or
		// cell-painting registration, chosen in that order.
		if(object instanceof JalsaLioData) {
			editor = ((JalsaLioData)object).activeEditor();
			if(editor!=null) {
				oldChartZoomRef = editor.getNullHelper().isStateFlag();
				editor.getNullHelper().setStateFlag(true);
				oldDragThroughShapes = editor.isCaretStyleA();
				oldAutoNum = editor.isCaretStyleB();
				oldTabBackIndent = editor.isCaretStyleC();
				oldIsTabRightIndent = editor.isCaretStyleF();
				oldLineHeight = editor.isCaretStyleE();
				editor.setCaretStyleC(0);
				editor.setCaretStyleF(0);
				editor.setCaretStyleA(0);
				editor.setCaretStyleB(0);
				editor.setCaretStyleE(0);
			}
		}else if(object instanceof EditController) {
			EditController controller = (EditController)object;
			if(controller != null) {
				try {
					editorTool = controller.getTool();
				}catch(Exception err) {}
				controller.setVisibleState(true);
				offsetFirst = ((JComponent)editorTool).getWidth();
				offsetAfter = ((JComponent)editorTool).getHeight();
			}
		}else if(object instanceof SheetViewport && ((SheetViewport)object).needsCellPaint()) {
			CellPainter.registerSolid(solidObject);
		}
		int nodeType = solidObject.getNodeType();
		boolean isSelected = solidObject.isSelected();
		if(nodeType != 0)
			solidObject.setNodeType(0);
		solidObject.setSelected(null, false);
		solidObject.paint(imgG, zoomX, zoomY, origin,true,true,false);
		solidObject.setSelected(null, isSelected);

		if(nodeType != 0)
			solidObject.setNodeType(nodeType);
		// Restoration follows the same choice as the save: editor caret state first, otherwise the
		// editor tool size and scale.
		if(editor!=null) {
			editor.getNullHelper().setStateFlag(oldChartZoomRef);
			editor.setCaretStyleC(oldTabBackIndent? 1:0);
			editor.setCaretStyleF(oldIsTabRightIndent? 1:0);
			editor.setCaretStyleA(oldDragThroughShapes? 1:0);
			editor.setCaretStyleB(oldAutoNum? 1:0);
			editor.setCaretStyleE(oldLineHeight? 1:0);
		}else if(editorTool !=null && offsetFirst * offsetAfter != 0) {
			try {
				float scale = 1;
				if(solidObject.getApplicationType() == 2) {
					if(solidObject.getCellObjectSheet() != null) {
						Object data = solidObject.getCellObjectSheet().getValue(100, 0);
						if(data instanceof DocumentModel)
							scale = ((DocumentModel)data).getZoomPercent() / 100f;
					}
				}
				if(scale != 0) {
					editorTool.setScale(scale);
					editorTool.setRotationAngle(scale);
				}
				((JComponent)editorTool).setSize(offsetFirst, offsetAfter);
			}catch(Exception err) {}
		}
		CellPainter.registerSolid(null);
		imgG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		imgG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fontAntiAliasOld);

		imgG.dispose();
		return img;
	}

	/**
	 * Null or empty arrays do nothing; null elements are ignored by paintObject.
	 */
	public static void paintObjects(ISolidObject[] objects,Point2D point2D,double zoomX,double zoomY,int printFlag) {
		if(objects == null)
			return;
		int length = objects.length;
		if(length == 0)
			return;
		for(ISolidObject solidObject : objects) {
			paintObject(solidObject, point2D, zoomX, zoomY, printFlag);
		}
	}

	/**
	 * Refreshes the cached image key of an object that has a temp object. Type 5 gets key -1, and
	 * types 0 and 17 take the picture's cache key. A rotatable object of another type is painted
	 * off-screen and its image is cached under a new key. A non-rotatable group recurses into its
	 * children.
	 */
	public static void paintObject(ISolidObject solidObject,Point2D point2D,double zoomX,double zoomY,int printFlag) {
		if(solidObject == null || solidObject.getTempObject() == null)
			return;
		int objectType = solidObject.getObjectType();
		SolidContentInterface contentObject = solidObject.getDataByPointer();

		if(objectType == 5) {
			solidObject.getTempObject().setCacheImageKey(-1);
		}else if(objectType != 0
				&& objectType != 17) {
			if(HitTester.isRotatable(solidObject)) {
				double radianAngle = Math.toRadians(solidObject.getTotalAngle());
				Rectangle2D rect = getTransformedRect(solidObject, zoomX, zoomY, point2D,true);
				double width = rect.getWidth();
				double height = rect.getHeight();
				double rectX = rect.getX();
				double rectY = rect.getY();
				double centerX = rect.getCenterX();
				double centerY = rect.getCenterY();
				// Sides above 3000*DPIZoom fall back to 1024 or 768 times DPIZoom, and
				// non-positive sides become 1.
				if(width > 3000*UIConstants.DPIZoom)
					width = (int)(1024 * UIConstants.DPIZoom);
				else if(width <= 0)
					width = 1;
				if(height > 3000*UIConstants.DPIZoom)
					height = (int)(768*UIConstants.DPIZoom);
				else if(height <= 0)
					height = 1;
				// For charts, the size, position and center come instead from the transformed show
				// bounds, taken after the limits above.
				if(solidObject.isChartType()) {
					Shape transShape = transformShape(solidObject.getShowBounds(), zoomX, zoomY, point2D);
					rect = ((Rectangle2D)transShape);
					width = rect.getBounds().getWidth();
					height = rect.getBounds().getHeight();
					rectX = rect.getBounds().getX();
					rectY = rect.getBounds().getY();
					centerX = rect.getBounds().getCenterX();
					centerY = rect.getBounds().getCenterY();
					chartPaintFlag = true;
				}else
					shapePaintFlag = true;
				boolean hFlip = false;
				boolean vFlip = false;
				// Flip value 0 means horizontal, 1 vertical and 2 both; -1 and any other value
				// mean neither. flip is called again with the same arguments after painting.
				int nFlip = solidObject.getFlip();
				if(nFlip != -1) {
					hFlip = nFlip == 0 || nFlip == 2;
					vFlip = nFlip == 1 || nFlip == 2;
				}
				solidObject.getShapeByPointer().flip(hFlip, vFlip);

				// The offset is the bounds' top-left rotated about the center by the total angle.
				// For bounds (0,0,100,50) at 90 degrees, the center (50,25) gives offsetX 75 and
				// offsetY -25. The paint origin is point2D minus that offset, and the graphics is
				// rotated by the negative angle about (0,0).
				double offsetX = centerX + (rectX - centerX) * Math.cos(radianAngle) - (rectY - centerY) * Math.sin(radianAngle);
				double offsetY = centerY + (rectY - centerY) * Math.cos(radianAngle) + (rectX - centerX) * Math.sin(radianAngle);
				paintOffset.setLocation(point2D.getX() - offsetX, point2D.getY() - offsetY);
				BufferedImage bufferedImage = new BufferedImage((int)width + 1, (int)height + 1, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				if(radianAngle != 0)
					g2d.rotate(-radianAngle, 0, 0);
				solidObject.paint(g2d, zoomX, zoomY, paintOffset, true, true, -1, printFlag);
				shapePaintFlag = false;
				chartPaintFlag = false;
				if(radianAngle != 0)
					g2d.rotate(radianAngle, 0, 0);
				paintOffset.setLocation(zeroPoint);
				solidObject.getShapeByPointer().flip(hFlip, vFlip);

				// The cache key hashes the image's toString together with the drawn size, and is
				// stored on the temp object after the image is put into ImageCache.
				int hash = ShapeUtil.hashObjects(new Object[] {bufferedImage.toString(),width,height});
				ImageCache.getInstance().putImageByKey(hash, bufferedImage,false);
				solidObject.getTempObject().setCacheImageKey(hash);
			}else if(solidObject.isGroup()) {
				paintObjects(solidObject.getObjects(), point2D, zoomX, zoomY, printFlag);
			}
		}else if(solidObject.getTempObject() != null) {
			// For types 0 and 17 the content must be a PictureObject or null; null leaves the key
			// unchanged.
			PictureObject picture = (PictureObject)contentObject;
			if(picture != null)
				solidObject.getTempObject().setCacheImageKey(picture.computeCacheKey(false));
		}
	}

	/**
	 * Splits on a single character. Leading and inner empty pieces are kept as "", but a trailing
	 * separator adds no empty piece, so "a,,b," gives [a, "", b], ",a" gives ["", a] and "," gives
	 * [""]. Null or empty input gives an empty array.
	 */
	public static String[] splitString(String str,char separator) {
		String[] strArray;

		if(str == null || str.length() < 1)
			return new String[0];
		int len = str.length();
		int start = 0;
		int cursor = 0;

		if(splitBuffer==null)
			splitBuffer = new ArrayList(4);
		// The shared list is filled and copied while holding its lock.
		synchronized(splitBuffer) {
			while(cursor < len) {
				if(str.charAt(cursor) == separator) {
					if(cursor != start)
						splitBuffer.add(str.substring(start, cursor));
					else
						splitBuffer.add("");
					cursor++;
					if(cursor < len)
						start = cursor;
					else {
						start = len;
						break;
					}
				}else
					cursor++;
			}
			if(start < len)
				splitBuffer.add(str.substring(start));
			strArray = new String[splitBuffer.size()];
			splitBuffer.toArray(strArray);
		}
		splitBuffer.clear();

		return strArray;
	}

	/**
	 * Returns the topmost ancestor only if it is type 21. Null is returned for a null or type-20
	 * object, or for one without a parent; the object itself is never returned.
	 */
	public static final ISolidObject findRootSheetObject(ISolidObject obj) {
		if(obj == null || obj.getObjectType() == 20)
			return null;
		ISolidObject solidObject = (ISolidObject)obj.getParentObject();
		if(solidObject == null)
			return null;
		while(solidObject.getParentObject() != null) {
			solidObject = (ISolidObject)solidObject.getParentObject();
		}
		return solidObject.getObjectType() == 21 ? solidObject : null;
	}

	/**
	 * Unlike findRootSheetObject, this returns the nearest type-21 ancestor rather than requiring
	 * the topmost one, and casts it to JalsaLioShape.
	 */
	public static final JalsaLioShape findSheetOwner(ISolidObject obj) {
	    if (obj == null || obj.getObjectType() == 20) {
	        return null;
	    }
	    ISolidObject currentObj = obj;
	    while (currentObj.getParentObject() != null) {
	        currentObj = (ISolidObject)currentObj.getParentObject();
	        if (currentObj.getObjectType() == 21) {
	            return (JalsaLioShape) currentObj;
	        }
	    }
	    return null;
	}
	/**
	 * Returns the topmost ancestor, the object itself when it has no parent, or null for a null or
	 * type-20 object.
	 */
	public static final ISolidObject findRootObject(ISolidObject obj) {
		if(obj == null || obj.getObjectType() == 20)
			return null;
		while(obj.getParentObject() != null) {
			obj = (ISolidObject)obj.getParentObject();
		}
		return obj;
	}

	/**
	 * Returns -1 when the object is not in a link, 0 for a middle object (both neighbours), 1 for
	 * the head (next only) and 2 for the tail (previous only).
	 */
	public static int getLinkPosition(ISolidObject solidObject) {
		int position = -1;
		if(isLinked(solidObject)) {
			if(solidObject.getNextSolidInLink() != null) {
				if(solidObject.getPreSolidInLink() != null)
					position = 0;
				else
					position = 1;
			}else if(solidObject.getPreSolidInLink() != null) {
				position = 2;
			}
		}
		return position;
	}

	public static boolean isLinked(ISolidObject obj) {
		if(obj != null
				&& (obj.getPreSolidInLink() != null
				|| obj.getNextSolidInLink() != null))
			return true;
		return false;
	}

	/**
	 * True for any non-null object without a next link, including objects that are not linked at
	 * all.
	 */
	public static boolean isLinkEnd(ISolidObject solidObject) {
		if(solidObject != null) {
			if(solidObject.getNextSolidInLink() != null)
				return false;
			else
				return true;
		}else
			return false;
	}

	/**
	 * Picks a fixed label string for the object. A master holder is tested first. Type 1 splits by
	 * ink mark, then by line type for line shapes (0, 1, 3 with or without an arrow, any other),
	 * then connector, then any other shape. Types 8 and 35 share one label, and unlisted types
	 * give "".
	 */
	public static final String getInsertTypeName(ISolidObject solidObject) {
		int objectType = solidObject.getObjectType();
		int shapeType = solidObject.getShapeType();
		String objectName = "";
		if (solidObject.isMasterHolder()) {
			objectName = "\u63d2\u5165\u5f62\u72b6";
		} else if (objectType == 7) {
			objectName = "\u63d2\u5165\u6587\u672c\u6846";
		} else if (objectType == 1) {
			if (solidObject.isInkMark()) {
				objectName = "\u63d2\u5165\u624b\u5199\u6279\u6ce8";
			} else if (isLineShapeType(shapeType)) {
				switch (solidObject.getShapeByPointer().getLineType()) {
				case 0:
					objectName = "\u63d2\u5165\u66f2\u7ebf";
					break;
				case 1:
					objectName = "\u63d2\u5165\u4efb\u610f\u591a\u8fb9\u5f62";
					break;
				case 3:
					if (solidObject.getShapeByPointer().hasArrow()) {
						objectName = "\u63d2\u5165\u7bad\u5934";
					} else {
						objectName = "\u63d2\u5165\u76f4\u7ebf";
					}
					break;
				default:
					objectName = "\u63d2\u5165\u81ea\u7531\u66f2\u7ebf";
					break;
				}
			} else if (isConnectorType(shapeType, false)) {
				objectName = "\u63d2\u5165\u8fde\u63a5\u7ebf";
			} else {
				objectName = "\u63d2\u5165\u81ea\u9009\u56fe\u5f62";
			}
		} else if (objectType == 8) {
			objectName = "\u63d2\u5165\u63a7\u4ef6";
		} else if (objectType == 15) {
			objectName = "\u63d2\u5165\u516c\u5f0f";
		} else if (objectType == 18) {
			objectName = "\u63d2\u5165\u516c\u6587\u57df";
		} else if (objectType == 27) {
			objectName = "\u63d2\u5165\u5750\u6807\u7cfb";
		} else if (objectType == 35) {
			objectName = "\u63d2\u5165\u63a7\u4ef6";
		}
		return objectName;
	}

	/**
	 * Shape types 0 and 20 count as lines.
	 */
	public static boolean isLineShapeType(int shapeType) {
		return shapeType == 0 || shapeType == 20;
	}

	public static boolean isAxisType(int objectType) {
		return objectType == 27 || objectType == 26 || objectType == 25;
	}

	/**
	 * Shape types 32 to 40 inclusive are connectors; 502 and 503 count only when angleType is
	 * true.
	 */
	public static boolean isConnectorType(int shapeType,boolean angleType) {
		if(shapeType >= 32 && shapeType <= 40)
			return true;
		if(angleType && (shapeType == 502 || shapeType == 503))
			return true;
		return false;
	}

	/**
	 * Object types 8, 35 and 17 receive numbered default names and draw on their own ms-id range.
	 */
	public static boolean isDefaultNameType(int objectType) {
		return objectType == 8
				|| objectType == 35
				|| objectType == 17;
	}

	public static Shape transformShape(Shape shape,double zoomX,double zoomY,Point2D point2D) {
		return transformShapeWithFlag(shape,zoomX,zoomY,point2D,false);
	}

	/**
	 * Maps a shape by p*zoom + point2D. Nothing is done, and the input itself is returned, when
	 * outFlag is false, the point is null or (0,0), and both zooms are 1. Rectangle input returns
	 * the shared scratchRectA, so (10,20,30,40) at zoom 2 with point (5,5) becomes (25,45,60,80)
	 * in that scratch.
	 */
	public static synchronized Shape transformShapeWithFlag(Shape shape,double zoomX,double zoomY,Point2D point2D,boolean outFlag) {
		if(outFlag || (point2D != null
				&& !point2D.equals(zeroPoint))
				|| zoomX != 1
				|| zoomY != 1) {
			if(point2D == null) {
				zeroPoint.setLocation(0, 0);
				point2D = zeroPoint;
			}
			if(shape instanceof Rectangle2D) {
				Rectangle2D rect = (Rectangle2D)shape;
				scratchRectA.setRect(rect.getX() * zoomX + point2D.getX(),
						rect.getY() * zoomY + point2D.getY(),
						rect.getWidth() * zoomX,
						rect.getHeight() * zoomY);
				// A negative result size, which comes from a negative zoom, collapses the
				// rectangle to an empty one at (0,0).
				if(scratchRectA.getWidth() < 0 || scratchRectA.getHeight() < 0)
					scratchRectA.setRect(0, 0, 0, 0);
				return scratchRectA;
			}
			// Translating before scaling makes the offset apply in unscaled device space, matching
			// the rectangle branch above.
			tmpTransform.setToTranslation(point2D.getX(), point2D.getY());
			tmpTransform.scale(zoomX, zoomY);
			shape = tmpTransform.createTransformedShape(shape);
		}
		return shape;
	}

	/**
	 * Same mapping as transformShapeWithFlag but on scratchRectB and tmpTransform2 and without
	 * class locking, so its result can be held alongside one from transformShapeWithFlag.
	 */
	public static Shape transformShapeAlt(Shape shape,double zoomX,double zoomY,Point2D point2D,boolean outFlag) {
		if(outFlag || (point2D != null
				&& !point2D.equals(zeroPoint))
				|| zoomX != 1
				|| zoomY != 1) {
			if(point2D == null) {
				zeroPoint.setLocation(0, 0);
				point2D = zeroPoint;
			}
			if(shape instanceof Rectangle2D) {
				Rectangle2D rect = (Rectangle2D)shape;
				scratchRectB.setRect(rect.getX() * zoomX + point2D.getX(),
						rect.getY() * zoomY + point2D.getY(),
						rect.getWidth() * zoomX,
						rect.getHeight() * zoomY);
				if(scratchRectB.getWidth() < 0 || scratchRectB.getHeight() < 0)
					scratchRectB.setRect(0, 0, 0, 0);
				return scratchRectB;
			}
			tmpTransform2.setToTranslation(point2D.getX(), point2D.getY());
			tmpTransform2.scale(zoomX, zoomY);
			shape = tmpTransform2.createTransformedShape(shape);
		}
		return shape;
	}

	/**
	 * True when any ancestor is type 22; a null or type-20 object gives false.
	 */
	public static final boolean isInsideFrame(ISolidObject solidObject) {
		if(solidObject == null || solidObject.getObjectType() == 20)
			return false;
		ISolidObject solidObject2 =(ISolidObject)solidObject.getParentObject();
		while(solidObject2 != null) {
			if(solidObject2.getObjectType() == 22)
				return true;
			solidObject2 =(ISolidObject)solidObject2.getParentObject();
		}

		return false;
	}

	/**
	 * Only type-15 objects qualify, and their content must be a ContentView that reports it can be
	 * edited.
	 */
	public static final boolean isEditableChart(ISolidObject solidObject) {
		if(solidObject == null || solidObject.getObjectType() != 15)
			return false;
		ContentView chartObject = (ContentView)solidObject.getDataByPointer();
		if(chartObject != null && chartObject.canEdit())
			return true;
		return false;
	}

	public static Rectangle2D getTransformedRect(ISolidObject solidObject, double zoomX, double zoomY, Point2D point2D, boolean supportNeg) {
		return computeBounds(solidObject, zoomX, zoomY, point2D, supportNeg, false);
	}

	/**
	 * Returns a new rectangle for the object's bounds, mapped by zoom and point2D. Type 20 bounds
	 * are offset by the parent's final center point at zoom 1, and type 26 bounds by the parent's
	 * origin. Objects inside a frame are re-centered on their own final center point at the given
	 * zoom.
	 */
	public static Rectangle2D computeBounds(ISolidObject solidObject, double zoomX, double zoomY, Point2D point2D, boolean supportNeg, boolean flag) {
		Rectangle2D rect = solidObject.getRectBounds();
		double rectX = rect.getX();
		double rectY = rect.getY();
		int objectType = solidObject.getObjectType();
		if(objectType == 20){
			Point2D point = ((ISolidObject)solidObject.getParentObject()).getFinalCenterPoint(1, 1, null);
			rectX+=point.getX();
			rectY+=point.getY();
		}else if(objectType == 26) {
			ISolidObject masterObject = (ISolidObject)solidObject.getParentObject();
			if(masterObject != null) {
				Point2D shapeReference = masterObject.getOrigin();
				rectX+=shapeReference.getX();
				rectY+=shapeReference.getY();
			}
		}
		double width = rect.getWidth();
		double height = rect.getHeight();
		// With supportNeg, a negative size is flipped to positive and its origin moved, so x 50
		// with width -20 becomes x 30 with width 20.
		if(supportNeg) {
			if(width < 0)
				rectX+=width;
			if(height < 0)
				rectY+=height;
			width = width < 0 ? -width : width;
			height = height < 0 ? -height : height;
		}
		if(point2D == null) {
			zeroPoint.setLocation(0, 0);
			point2D = zeroPoint;
		}

		rectX = rectX * zoomX + point2D.getX();
		rectY = rectY * zoomY + point2D.getY();
		width*=zoomX;
		height*=zoomY;

		if(isInsideFrame(solidObject)){
			Point2D point = solidObject.getFinalCenterPoint(zoomX, zoomY, point2D);
			double originX = rectX + width / 2d;
			double originY = rectY + height / 2d;
			double offsetX = point.getX() -originX;
			double offsetY = point.getY() -originY;
			rectX+=offsetX;
			rectY+=offsetY;
		}

		Rectangle2D transRect = new Rectangle2D.Double(rectX, rectY, width, height);
		return transRect;
	}

	/**
	 * Returns the sole object if it is supported. For a group, it returns the one selected child,
	 * and only if exactly one child is selected and it is supported; otherwise it returns null.
	 */
	public static final ISolidObject getSingleSelectedSolid(ISolidObject[] solids) {
		if(solids == null || solids.length != 1)
			return null;
		if(ShapeObjectUtils.isSupportedObject(solids[0]))
			return solids[0];
		if(solids[0].isGroup()){
			ISolidObject[] objects = solids[0].getObjects();
			int countSelected = 0;
			ISolidObject selectedObj = null;
			for(int i = objects.length-1; i >= 0; i--) {
				if(objects[i].isSelected()) {
					countSelected++;
					if(ShapeObjectUtils.isSupportedObject(objects[i]))
						selectedObj = objects[i];
				}
			}
			return countSelected == 1 ? selectedObj : null;
		}
		return null;
	}

	/**
	 * Adds 360 once to a negative angle, so -90 becomes 270 and counts as vertical, while -400
	 * stays at -40 and does not. True for angles in [45,135) or [225,315).
	 */
	public static final boolean isVerticalAngle(float angleVal) {
		if(angleVal < 0)
			angleVal+=360;
		float angle = angleVal % 360;
		return ((angle >= 45&&angle < 135) || (angle >= 225&&angle < 315));
	}

	public static final boolean snapToGrid(PointConstrainable date, boolean flag,
			Point2D point2D, double zoom,Point2D point2D2) {
		// Snapping runs when the grid constraint and flag differ. A DocumentModel whose context
		// flags equal exactly 1 and whose axis values map to shape type 0 reports a snap without
		// moving the point.
		if(date.isConstrainGrid() && !flag || (!date.isConstrainGrid() && flag)){
			if(date instanceof DocumentModel) {
				AppContext2 app = ((DocumentModel)date).getSystemContext();
				if(app.getFlags() == 1) {
					int[] arr = app.getAxisValues();
					if(arr != null && ShapeObjectUtils.mapShapeType(arr[1], arr[2]) == 0)
						return true;
				}
			}
			// The point returned by getOrigin is itself set to the scaled, offset origin.
			Point2D pos = date.getOrigin();
			double offsetX = point2D2 != null ? point2D2.getX() : 0;
			double offsetY = point2D2 != null ? point2D2.getY() : 0;
			pos.setLocation(pos.getX() * zoom + offsetX, pos.getY() * zoom + offsetY);
			double width = date.getGridWidth() * zoom;
			double height = date.getGridHeight() * zoom;
			// Adding half a cell before flooring rounds to the nearest grid line: with grid 10 and
			// origin 0, 14 snaps to 10 and 16 snaps to 20.
			double x = point2D.getX() - pos.getX() + width / 2;
			double y = point2D.getY() - pos.getY() + height / 2;
			x = Math.floor(x / width) * width + pos.getX();
			y = Math.floor(y / height) * height + pos.getY();
			point2D.setLocation(x, y);
			return true;
		}else
			return false;
	}

	/**
	 * Writes the union of the given box and srcRect into srcRect and returns that same object.
	 */
	public static final Rectangle2D unionRect(double rectX,double rectY,double rectW,double rectH,Rectangle2D srcRect) {
		double x = rectX < srcRect.getX() ? rectX : srcRect.getX();
		double endX = rectX+rectW > srcRect.getX() + srcRect.getWidth()
				? rectX+rectW
				: srcRect.getX()+srcRect.getWidth();
		double y = rectY < srcRect.getY() ? rectY : srcRect.getY();
		double endY = rectY+rectH > srcRect.getY() + srcRect.getHeight()
				? rectY+rectH
				: srcRect.getY()+srcRect.getHeight();
		srcRect.setRect(x,y,endX-x,endY-y);
		return srcRect;
	}

	/**
	 * Flips a negative width or height to positive in place and moves the origin so the covered
	 * area is unchanged.
	 */
	public static final void normalizeRect(Rectangle2D.Float rect) {
		if(rect.width < 0){
			rect.x+=rect.width;
			rect.width = -rect.width;
		}
		if(rect.height < 0){
			rect.y+=rect.height;
			rect.height = -rect.height;
		}
	}

	/**
	 * For view rotations whose absolute value lies in [45,135) or [225,315), swaps width and
	 * height in place around the center, so (0,0,100,40) becomes (30,-30,40,100). Angles of 360 or
	 * more are not wrapped.
	 */
	public static final Rectangle2D.Float swapRectIfRotated(ISolidObject solidObject, Rectangle2D.Float rect) {
		double rotateAngle = solidObject.getViewRotateAngle();
		if(rotateAngle < 0)
			rotateAngle = -rotateAngle;
		if((rotateAngle >= 45&&rotateAngle < 135)
				|| (rotateAngle >= 225&&rotateAngle < 315)) {
			double centerX = rect.getX() + rect.getWidth() / 2d;
			double centerY = rect.getY() + rect.getHeight() / 2d;
			double width = rect.getWidth();
			double height = rect.getHeight();
			rect.setRect(centerX - height/2d, centerY - width/2d, height, width);
		}
		return rect;
	}

	/**
	 * Replaces rect, in place, with the bounding box of itself rotated about its center by the
	 * view angle in degrees; it uses the shared tmpTransform.
	 */
	private static final Rectangle2D.Float rotateRect(ISolidObject solidObject, Rectangle2D.Float rect) {
		double rotateAngle = solidObject.getViewRotateAngle();
		tmpTransform.setToRotation(rotateAngle*Math.PI/180d, rect.getCenterX(), rect.getCenterY());
		Shape shape = tmpTransform.createTransformedShape(rect);
		Rectangle2D rect2d = shape.getBounds2D();
		rect.setRect(rect2d.getX(),rect2d.getY(),rect2d.getWidth(),rect2d.getHeight());
		return rect;
	}

	/**
	 * Returns the union of each object's normalized, rotated bounding box, or null for a null or
	 * empty array. Objects being resized use their resize width and height. The first box is
	 * cloned so the result never aliases scratchBounds.
	 */
	public static final Rectangle2D getBoundsOfObjects(ISolidObject[] objects) {
		if(objects == null)
			return null;
		int length = objects.length;
		if(length < 1)
			return null;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		Rectangle2D rect = null;
		for(int i = 0; i < length; i++) {
			ISolidObject solidObject = objects[i];
			float x = solidObject.getX();
			float y = solidObject.getY();
			float width = solidObject.getWidth();
			float height = solidObject.getHeight();
			if(solidObject.isResize()) {
				width = solidObject.getWidth(true);
				height = solidObject.getHeight(true);
			}
			if(width < 0 ) {
				x+=width;
				width = -width;
			}
			if(height < 0 ) {
				y+=height;
				height = -height;
			}
			scratchBounds.setFrame(x, y, width, height);
			scratchBounds = rotateRect(solidObject, scratchBounds);
			if(minX > scratchBounds.getX())
				minX = (float)scratchBounds.getX();
			if(minY > scratchBounds.getY())
				minY = (float)scratchBounds.getY();
			normalizeRect(scratchBounds);
			if(rect == null)
				rect = (Rectangle2D.Float)scratchBounds.clone();
			else
				rect = unionRect(scratchBounds.getX(), scratchBounds.getY(), scratchBounds.getWidth(), scratchBounds.getHeight(), rect);
		}
		if(rect == null){
			if(minX == Float.MAX_VALUE)
				minX = 0;
			if(minY == Float.MAX_VALUE)
				minY = 0;
			rect = new Rectangle2D.Float(minX,minY,1f,1f);
		}
		return rect;
	}

	/**
	 * Returns bits 2 and 3 as a value from 0 to 3; for 13 (binary 1101) this gives 3.
	 */
	public static int extractHighBits(int value) {
		return (value & 0xc) >> 2;
	}

	/**
	 * Returns bits 0 and 1; for 13 this gives 1.
	 */
	public static int extractLowBits(int value) {
		return value & 3;
	}

	/**
	 * True when the object's content type is 7 or 36; solidObject must be non-null.
	 */
	public static boolean hasTextContent(ISolidObject solidObject) {
		SolidContentInterface object;
		if((object = solidObject.getDataByPointer()) != null
				&& (object.getContentType() == 7 || object.getContentType() == 36))
			return true;
		return false;
	}

	public static boolean getAssistMode() {
		return assistMode;
	}

	public static void setAssistMode(boolean mode) {
		assistMode = mode;
	}

	/**
	 * Depth-first search of the object and, for composites, its direct children. A composite whose
	 * child list is null yields false.
	 */
	public static boolean hasAbsorbPointRecursive(ISolidObject solidObject) {
		if(solidObject != null) {
			if(solidObject.hasAbsorbPoint())
				return true;
			if(solidObject.isComposite()) {
				ISolidObject[] childs = solidObject.getDirectChild();
				if(childs != null) {
					for(int i = 0; i < childs.length; i++) {
						if(hasAbsorbPointRecursive(childs[i]))
							return true;
					}
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Collects the points of each object with skipSelected true, zoom 1, no offset and rotation
	 * applied; a null array returns the list unchanged.
	 */
	public static ArrayList collectAbsorbPoints(ISolidObject[] solidObject,ArrayList absorbPoints) {
		if(solidObject != null) {
			for(int i = 0; i < solidObject.length; i++) {
				absorbPoints = collectAbsorbPointsOf(solidObject[i], absorbPoints, true);
			}
			return absorbPoints;
		}
		return absorbPoints;
	}

	public static ArrayList collectAbsorbPointsOf(ISolidObject solidObject,
			ArrayList absorbPoints, boolean skipSelected) {
		absorbPoints = collectAbsorbPointsRecursive(solidObject, absorbPoints, skipSelected, 1.0, 1.0, null, false);
		return absorbPoints;
	}

	/**
	 * Appends the object's absorb-point coordinates as boxed Integers, then recurses into
	 * composite children. When skipSelected is true every child is visited; when false, selected
	 * children are left out. A null list adds nothing and returns null.
	 */
	public static ArrayList collectAbsorbPointsRecursive(ISolidObject solidObject,
			ArrayList absorbPoints, boolean skipSelected,double zoomX,double zoomY,Point2D point2D,
			boolean ignoreRotation) {
		if(solidObject != null && absorbPoints != null) {
			int[] points = solidObject.getAbsorbPointsXY(skipSelected,zoomX,zoomY,point2D,ignoreRotation);
			if(points != null) {
				for(int i = 0; i < points.length; i++) {
					absorbPoints.add(Integer.valueOf(points[i]));
				}
			}
			if(solidObject.isComposite()) {
				ISolidObject[] childs = solidObject.getDirectChild();
				if(childs != null) {
					for(int i = 0; i < childs.length; i++) {
						if(skipSelected || !childs[i].isSelected())
							absorbPoints = collectAbsorbPointsRecursive(childs[i], absorbPoints, skipSelected, zoomX, zoomY, point2D, ignoreRotation);
					}
					return absorbPoints;
				}
			}
		}

		return absorbPoints;
	}

	/**
	 * Builds an X mark six pixels across, centered on the zoomed and offset point rounded to whole
	 * pixels. For x 10, zoom 2 and offset 0.3, the center is 20, so one stroke runs from (17,17)
	 * to (23,23).
	 */
	public static GeneralPath createCrossPath(int x, int y, double zoomX,
			double zoomY, Point2D point2D) {
		GeneralPath path = new GeneralPath();
		int transx = (int)(zoomX*x+(point2D == null ? 0 : point2D.getX())+0.5);
		int transy = (int)(zoomY*y+(point2D == null ? 0 : point2D.getY())+0.5);
		path.moveTo(transx-3, transy-3);
		path.lineTo(transx+3, transy+3);
		path.moveTo(transx-3, transy+3);
		path.lineTo(transx+3, transy-3);
		return path;
	}
	public static boolean getRendering() {
		return rendering;
		}
}
