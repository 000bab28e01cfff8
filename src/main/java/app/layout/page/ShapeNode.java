package app.layout.page;

import app.doc.util.TextEditor;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LevelMargins;

import java.util.ArrayList;

/**
 * A drawable object node that holds text runs, a layout grid addressed by row and column, and
 * per-axis and per-point scales.
 */
public interface ShapeNode extends PageNode, LevelMargins {
   ArrayList getShapes();

   void setTextRun(TextRun run);

   TextRun getTextRun();

   TextRun getNextRun();

   void setModel(DocumentModel model);

   void setStartTime(long time);

   void setDoor(CellRange range);

   ArrayList getSelectedShapes();

   void setScale(float scale, int mode);

   /**
    * The scale and the x and y origin are passed per call, so a shape can be drawn at many
    * positions without changing its state.
    */
   void renderShape(TextEditor editor, AppContext2 context, float scale, int x, int y, boolean selected);

   void renderShapeBorder(TextEditor editor, AppContext2 context, float scale, int x, int y, boolean selected);

   void setAxisScale(int axis, float scale);

   void setIndexPair(int first, int second);

   void setAxisOffset(int axis, float offset);

   void adjustAxis(int axis, float value, boolean relative);

   float getAxisScale(int axis);

   int getPointCount(int series);

   void setPointOffset(int index, float offset);

   void setPointScale(int index, float scale);

   float getPointScale(int index);

   PageLayout getLayoutAt(int row, int column);

   void drawBounds(TextEditor editor, int x, int y, int width, int height);

   /**
    * The extra flag makes clipping a per-call choice; drawBounds takes no such flag.
    */
   void drawBoundsClipped(TextEditor editor, int x, int y, int width, int height, boolean clip);

   /**
    * Collects runs for the offsets given; the inclusive flag decides whether range ends count,
    * which collectRunsAll does not take.
    */
   void collectRuns(DocumentModel model, long[] offsets, boolean inclusive);

   void collectRunsAll(DocumentModel model, long[] offsets);

   int getShapeCount();

   int getZOrder();

   void drawShape(TextEditor editor, int x, int y, int width, int height);

   void linkLayouts(TextEditor editor, PageLayout first, PageLayout second);

   ObjectStyle getStyle();

   void setStyle(ObjectStyle style);

   boolean isGrouped();

   ContainerNode getContainer(long offset, DocumentModel model);

   ContainerNode getContainerAt(int index);

   PageLayout findLayout(long offset, DocumentModel model);

   PageLayout getLayout(int row, int column);

   int getSegmentCount();

   void setSegmentCount(int count);

   int getLayer();

   void setLayer(int layer);

   int getDepth();

   void setDepth(int depth);

   int getRotation();

   void setRotation(int rotation);

   int getFlipCount();

   int getAnchor();

   void setAnchor(int anchor);

   void setEndTime(long time);

   float getAngle();

   void setAngle(float angle);

   float getScaleX();

   void setScaleX(float scale);

   float getScaleAt(int row, int column);

   void setScaleAt(int row, int column, float scale);

   void layoutContainers(DocumentModel model, int start, int end, ContainerNode[] containers, boolean force);

   /**
    * Declared again from PageNode so the offset lookup is part of the shape contract.
    */
   @Override
   int findOffset(DocumentModel model, long offset);

   TextRun getDefaultRun();

   int getRunCount();

   int getRunIndex();

   void setRunIndex(int index);

   void setRunCount(int count);

   DoorData getData();

   /**
    * Both source and target come with their own index, so data can be combined across positions in
    * a chosen mode.
    */
   DoorsObject blendData(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode);

   void attachModel(DocumentModel model);

   void setBounds(float x, float y, float width, float height);

   /**
    * The new node is tied to the given editor and offset; the original is left as its own object.
    */
   ShapeNode cloneFor(TextEditor editor, long offset);

   /**
    * The forward flag sets the direction of the move and the extend flag sets whether a selection
    * grows.
    */
   long computeOffset(TextEditor editor, DocumentModel model, long offset, boolean forward, boolean extend);

   long computeOffsetSimple(TextEditor editor, DocumentModel model, long offset, boolean forward);

   TextRun[] getRunsFor(DocumentModel model);

   TextRun[] getRunsAt(DocumentModel model);

   ArrayList getRunList(DocumentModel model);

   void setRunFor(DocumentModel model, TextRun run);

   ObjectStyle getObjectStyle();

   ShapeNode mergeShape(TextEditor editor, DocumentModel model, ShapeNode other);

   DoorsObject blendDoors(DoorData source, DoorData target, int start, int end);

   long getDataSize(DoorData data);

   void layoutShape(TextEditor editor, int width, int height, boolean force);

   int getShapeIndex(DocumentModel model, int index);

   void setSolidObject(ISolidObject solidObject);

   ISolidObject getSolidObject();

   PageLayout findLayoutAt(int row, int column);

   ArrayList getPoints();
}
