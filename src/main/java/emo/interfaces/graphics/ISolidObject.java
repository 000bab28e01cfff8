/*
 * Declares, with no fields, bodies or default methods, what a drawable object must supply:
 * geometry accessors, integer attribute indices with typed companions, paint and image producers
 * over java.awt graphics, connector, group, animation-path and linked-chain references, cell
 * anchoring, comment metadata, and organisation and JalsaLio settings. Because the interface holds
 * no state, any ordering or consistency between related calls rests on the implementing class.
 * This covers begin and end pairs, a set followed by a get, and an int accessor beside its typed
 * ByPointer companion. Methods marked @Override repeat declarations from a superinterface, so
 * changing one of those signatures also needs the matching change in that supertype.
 */
package emo.interfaces.graphics;

import app.chart.style.ChartElement;
import app.dalsavia.AppState;
import app.doors.model.ViewHandle;
import app.format2.ShapePaintCache;
import app.imagecache.ChartSheet;
import app.layout.page.ShapeNode;
import app.view.layout.DrawObject;
import app.doc.model.CellRef;
import app.geom.render.LevelMargins;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Contract for a drawable object: position, size, attribute indices, paint overloads, comment and
 * organisation-chart data, and JalsaLio state. It extends LevelMargins and ISize, so every
 * implementer must also meet both of those contracts.
 */
public interface ISolidObject extends LevelMargins, ISize
{
    /**
     * Overloaded with the mediator-only form below, and the int array is the one extra input. The
     * interface does not say how a null array is handled, so that behaviour belongs to each
     * implementation.
     */
    void setParentLib(final int[] p0, final IShapeMediator p1);

    void setParentLib(final IShapeMediator p0);

    /**
     * Takes and returns a bare int array. The contract does not state whether the array is kept or
     * copied, so a caller that mutates it after setting it depends on the implementing class.
     */
    void setMasterAtt(final int[] p0);

    int[] getMasterAtt();

    void setCellObjectSheet(final DoorData p0);

    DoorData getCellObjectSheet();

    /**
     * This stem uses several types: setSharedAttrLib takes an AttrTable, setShareAttLib takes an
     * int, and getShareAttLib returns an AttrTable. The int setter therefore has no int getter
     * here, and the AttrTable getter pairs with a differently named setter.
     */
    void setSharedAttrLib(final AttrTable p0);

    void setColumnNumber(final int p0);

    int getColumnNumber();

    void setShareAttLib(final int p0);

    int getAttrType();

    AttrTable getShareAttLib();

    /**
     * First of several Pointer/ByPointer groups: an int accessor pair plus a typed accessor pair
     * under the same stem. Nothing in this interface ties the two together, so code that updates
     * one side must not assume the other follows.
     */
    void setShapePointer(final int p0);

    int getShapePointer();

    void setShapeByPointer(final IBaseShape p0);

    IBaseShape getShapeByPointer();

    /**
     * Same int-plus-typed split as the shape accessors, with SolidContentInterface on the typed
     * side. setLinkData below takes that same type through a separately named accessor, with no
     * stated link to this pair.
     */
    void setDataPointer(final int p0);

    int getDataPointer();

    void setDataByPointer(final SolidContentInterface p0);

    SolidContentInterface getDataByPointer();

    /**
     * No setter is declared for this ChartSheet, so any value returned comes from the implementing
     * class itself.
     */
    ChartSheet getOldContentHolder();

    void setLinkData(final SolidContentInterface p0);

    SolidContentInterface getLinkData();

    /**
     * ViewHandle is the typed link here, while getLinkData returns SolidContentInterface; the two
     * link accessors are independent declarations.
     */
    void setLinkObj(final ViewHandle p0);

    ViewHandle getLinkObj();

    int getObjectID();

    void setObjectID(final int p0);

    /**
     * Unlike setObjectID, this takes no argument, so whatever identifier it leaves behind is
     * chosen by the implementation rather than the caller.
     */
    void resetObjectID();

    String getName();

    /**
     * Name, default-name flag and custom name are three separate accessor pairs. The interface
     * does not tie setName to setIsDefaultName, so a caller that relies on the flag must set it
     * explicitly.
     */
    void setName(final String p0);

    void setIsDefaultName(final boolean p0);

    boolean getIsDefaultName();

    void setCustomName(final String p0);

    String getCustomName();

    boolean needDelayPaint();

    /**
     * State is carried as a byte in both directions, so values outside -128..127 cannot pass
     * through this pair.
     */
    void setState(final byte p0);

    byte getState();

    boolean isDefaultText();

    void setDefaultText(final boolean p0);

    void setWidth(final float p0);

    @Override
    float getWidth();

    void setHeight(final float p0);

    @Override
    float getHeight();

    /**
     * Boolean overloads of getWidth and getHeight sit beside the inherited no-argument forms. The
     * same split applies to getX and getY, so implementers supply both variants of each.
     */
    float getWidth(final boolean p0);

    float getHeight(final boolean p0);

    @Override
    void setXY(final float p0, final float p1);

    /**
     * This three-argument setXY is local to this interface, while the two-argument form above
     * redeclares a superinterface method. Code holding only the superinterface type can reach just
     * the two-argument form.
     */
    void setXY(final float p0, final float p1, final boolean p2);

    @Override
    void setSize(final float p0, final float p1);

    @Override
    float getX();

    float getX(final boolean p0);

    @Override
    float getY();

    float getY(final boolean p0);

    /**
     * The five-argument and four-argument setStartEnd are separate abstract methods; the interface
     * does not make one delegate to the other.
     */
    void setStartEnd(final float p0, final float p1, final float p2, final float p3, final boolean p4);

    void setStartEnd(final float p0, final float p1, final float p2, final float p3);

    @Override
    void setBounds(final float p0, final float p1, final float p2, final float p3);

    /**
     * Unlike the inherited four-float setBounds, this version adds an IShapeMediator.
     * setBoundsByLayout and setTextFullSize take the same four floats under other names, and
     * nothing here relates their effects.
     */
    void setBounds(final float p0, final float p1, final float p2, final float p3, final IShapeMediator p4);

    void setBoundsByLayout(final float p0, final float p1, final float p2, final float p3);

    void setTextFullSize(final float p0, final float p1, final float p2, final float p3);

    boolean isLayoutFromLeftToRight();

    void setLayoutFromLeftToRight(final boolean p0);

    void setObjectType(final int p0);

    /**
     * getObjectTypeDirect and getObjectType are both declared beside one setter, and no contract
     * says they return the same value, so callers should not assume they agree.
     */
    int getObjectTypeDirect();

    int getObjectType();

    boolean isInkMark();

    void setShapeType(final int p0);

    /**
     * One- and two-int overloads of setShapeType share one getter. The SM accessors below form a
     * separate pair with their own change query.
     */
    void setShapeType(final int p0, final int p1);

    int getShapeType();

    void setShapeTypeSM(final int p0);

    int getShapeTypeSM();

    boolean isChangeShapeTypeSM();

    void setApplicationType(final int p0);

    int getApplicationType();

    void replaceShape(final IBaseShape p0);

    void synchronizePos();

    void changeParentPos();

    /**
     * beginResize returns a boolean while both endResize overloads return nothing. Any state kept
     * between begin and end lives in the implementation, and a caller that ignores the boolean
     * still decides for itself whether to call endResize.
     */
    boolean beginResize();

    void endResize();

    void endResize(final IShapeMediator p0);

    boolean isResize();

    boolean isObjectResize();

    boolean isMouseResize();

    void endDnd();

    /**
     * startDnd, endDnd and isDnd follow the same begin/end/query shape as resizing, with no return
     * value from either end.
     */
    void startDnd();

    boolean isDnd();

    void setMouseResize(final boolean p0);

    void setSSRC(final boolean p0);

    void dragFinish(final ISolidObject p0, final int p1);

    /**
     * Adds three trailing booleans after the same ISolidObject and int as the short form.
     * Interfaces give parameters no defaults, so the short form is a separate method each
     * implementer must write.
     */
    void dragFinish(final ISolidObject p0, final int p1, final boolean p2, final boolean p3, final boolean p4);

    void changeAnimationPathPos(final IBaseShape p0, final float p1, final float p2);

    float getX2();

    float getY2();

    /**
     * getDirectChild and getObjects both return ISolidObject arrays; no contract relates their
     * contents or lengths.
     */
    ISolidObject[] getDirectChild();

    ISolidObject[] getObjects();

    void setRecalcBounds(final boolean p0);

    boolean isComposite();

    void lockRatio();

    void setLocationPoint(final Point2D p0);

    /**
     * Overload of setLocationPoint that adds an int and a boolean. clearLocationPoint and
     * getLocationPointForUndo below are separate methods, with no stated link to the getter.
     */
    void setLocationPoint(final Point2D p0, final int p1, final boolean p2);

    void clearLocationPoint();

    Point2D getLocationPoint();

    Point2D getLocationPointForUndo();

    void changeType(final int p0, final int p1);

    void changeType(final int p0);

    void setShapeChanged(final int p0);

    boolean isChanged();

    void setShadowChanged(final boolean p0);

    boolean getShadowChanged();

    void setNeedDeleteMode(final boolean p0);

    boolean isNeedDeleteMode();

    /**
     * Each paint overload starts with the same four parameters: a Graphics, two doubles and a
     * Point2D. Longer overloads append booleans and ints. None has a default, so adding a
     * parameter here means adding a new abstract method for every implementer.
     */
    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final boolean p6);

    void paintNoBorder(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final boolean p6);

    /**
     * Here an int sits between booleans. A call with arguments (g, a, b, p, true, false, 1, true,
     * false) resolves to this overload rather than the (…, int, int, boolean) form, because its
     * eighth argument is a boolean and cannot convert to int.
     */
    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final boolean p7, final boolean p8);

    /**
     * Differs from the next overload only by the trailing boolean, so dropping or adding that flag
     * at a call site switches which implementation runs.
     */
    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final int p7);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final int p7, final boolean p8);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final int p7, final boolean p8, final boolean p9);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final int p7, final boolean p8, final boolean p9, final boolean p10);

    void paint(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final int p7, final boolean p8, final boolean p9, final boolean p10, final boolean p11);

    void fillContainer(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final int p5, final boolean p6);

    /**
     * fillContainer and this drawContainer take identical parameter lists. The longer
     * drawContainer adds a boolean before the int and a Shape after it, so the two draw forms are
     * not interchangeable.
     */
    void drawContainer(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final int p5, final boolean p6);

    void drawContainer(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final Shape p7, final boolean p8);

    void paintContent(final Graphics p0, final double p1, final double p2, final Point2D p3, final boolean p4, final boolean p5, final int p6, final boolean p7);

    void paintPreview(final Graphics p0, final double p1, final double p2, final Point2D p3, final int p4);

    /**
     * This method and fillVariegateShape take Graphics2D rather than Graphics, so a caller holding
     * a plain Graphics must cast or obtain a Graphics2D first.
     */
    void drawNoBorderShape(final Graphics2D p0, final Shape p1, final double p2, final boolean p3);

    void fillVariegateShape(final Graphics2D p0, final double p1, final double p2, final Point2D p3, final boolean p4, final int p5, final boolean p6, final Shape p7, final Color p8);

    boolean isLinkChartType();

    boolean isChartType();

    boolean isNullType();

    boolean isGroup();

    void setPreviewMode(final boolean p0);

    boolean isPreviewMode();

    float getTotalAngle();

    /**
     * The selection setter takes a ShapeView with the flag, while isSelected takes no view, so a
     * single boolean answer is returned whatever view was passed.
     */
    void setSelected(final ShapeView p0, final boolean p1);

    boolean isSelected();

    void setCanSelect(final boolean p0);

    boolean getCanSelect();

    void setLayoutButtonVisible(final boolean p0);

    boolean isLayoutButtonVisible();

    void setDrawSelectFlag(final boolean p0);

    boolean getDrawSelectFlag();

    void setPopupMenuEnabled(final boolean p0);

    boolean isPopupMenuEnabled();

    void addConnector(final ISolidObject p0);

    /**
     * removeConnector reports a boolean while addConnector returns nothing, so only removal gives
     * the caller a result to check.
     */
    boolean removeConnector(final ISolidObject p0);

    void removeAllConnector();

    Rectangle2D getConnectorBounds();

    /**
     * The bounds getters return Rectangle2D.Float, while getConnectorBounds returns the wider
     * Rectangle2D type, so its result cannot be assigned to a Float without a cast.
     */
    Rectangle2D.Float getRectBounds();

    Rectangle2D.Float getRectBounds(final boolean p0);

    Rectangle2D.Float getFinalRectBounds(final Rectangle2D.Float p0, final Point2D p1);

    /**
     * The boolean result is the only feedback from a move; callers that discard it cannot tell
     * what the implementation reported.
     */
    boolean moveByValue(final float p0, final float p1, final float p2, final float p3, final int p4);

    Point2D[] getRotatePoint();

    Point2D[] getFinalConnectPoint();

    Shape getFinalShape();

    Shape getFinalShape(final Shape p0);

    GeneralPath getFinalShirrShape();

    void setTextSize(final Rectangle2D p0);

    Rectangle2D getDefaultTextSize();

    boolean isResetTextSizeType();

    /**
     * changeTextSize takes a Rectangle2D plus a boolean and an int, whereas setTextSize takes the
     * rectangle alone. getTextSize and getDefaultTextSize are separate reads.
     */
    void changeTextSize(final Rectangle2D p0, final boolean p1, final int p2);

    Rectangle2D getTextSize();

    Point2D[] getConnectorPoints();

    Point2D getFinalCenterPoint(final double p0, final double p1, final Point2D p2);

    void applyFormat(final int p0);

    void setShowBoundsChanged(final boolean p0);

    boolean isShowBoundsChanged();

    /**
     * getShowBounds exists with and without an int argument, and getCommentPrintUseShowBounds
     * takes the same int; each is its own abstract method.
     */
    Rectangle2D.Float getShowBounds(final int p0);

    Rectangle2D.Float getCommentPrintUseShowBounds(final int p0);

    Shape getRealTextSize();

    Shape getRealTextSize(final boolean p0);

    Rectangle2D.Float getShowBounds();

    void resetLockParam();

    void updateLockParam();

    double getHWScale();

    int getDirection();

    /**
     * Four getViewImage overloads take zero to three booleans, and getBufferedImage below returns
     * the narrower BufferedImage type. Any defaulting between the overloads is the implementer's
     * choice.
     */
    Image getViewImage();

    Image getViewImage(final boolean p0);

    Image getViewImage(final boolean p0, final boolean p1);

    Image getViewImage(final boolean p0, final boolean p1, final boolean p2);

    BufferedImage getBufferedImage(final Rectangle2D p0);

    void setPrintBackground(final boolean p0);

    boolean isPrintBackground();

    void setMadeImage(final boolean p0);

    boolean getMadeImage();

    /**
     * Hide, lock-ratio, half-drag, print, delete and lock modes are int-valued. setLockSize and
     * setLockLocation further down are separate boolean pairs, so changing one kind does not
     * change the other through this interface.
     */
    void setHide(final int p0);

    int getHide();

    void setHorizontalFlip(final boolean p0);

    boolean isHorizontalFlip();

    void setVerticalFlip(final boolean p0);

    boolean isVerticalFlip();

    void setRotateAngle(final float p0);

    float getRotateAngle();

    void setLockRatio(final int p0);

    int getLockRatio();

    void setHalfDrag(final int p0);

    int getHalfDrag();

    void setPrintMode(final int p0);

    int getPrintMode();

    void setDeleteMode(final int p0);

    int getDeleteMode();

    void setPositionLock(final int p0);

    int getPositionLock();

    void setSizeLock(final int p0);

    int getSizeLock();

    void setContentLock(final int p0);

    int getContentLock();

    /**
     * Each AttLib setter from here has a boolean overload. The interface gives that flag no
     * meaning, so the one- and two-argument forms may behave differently in an implementation.
     */
    void setFillAttLib(final int p0);

    void setFillAttLib(final int p0, final boolean p1);

    int getFillAttLib();

    void setLineAttLib(final int p0);

    void setLineAttLib(final int p0, final boolean p1);

    int getLineAttLib();

    void setLineOtherLib(final int p0);

    void setLineOtherLib(final int p0, final boolean p1);

    int getLineOtherLib();

    void setThreeDAttLib(final int p0);

    void setThreeDAttLib(final int p0, final boolean p1);

    int getThreeDAttLib();

    void setShadowAttLib(final int p0);

    void setShadowAttLib(final int p0, final boolean p1);

    int getShadowAttLib();

    void setTextAttLib(final int p0);

    void setTextAttLib(final int p0, final boolean p1);

    int getTextAttLib();

    void setRegroupIDPointer(final int p0);

    int getRegroupIDPointer();

    void setRegroupIDByPointer(final int[] p0);

    int[] getRegroupIDByPointer();

    /**
     * The parent is typed Object here, while setParent and getParent below use DrawObject. The two
     * parent accessors are unrelated declarations.
     */
    void setParentObject(final Object p0);

    Object getParentObject();

    void setSubPointer(final int p0);

    int getSubPointer();

    void setSubByPointer(final int[] p0);

    void setSubByPointer(final int[] p0, final boolean p1);

    int[] getSubByPointer();

    void setSurroundPointsXPointer(final int p0);

    int getSurroundPointsXPointer();

    /**
     * Surround points on both axes pass through Object, so callers must cast what they read back
     * and the compiler cannot check what is stored.
     */
    void setSurroundPointsXByPointer(final Object p0);

    Object getSurroundPointsXByPointer();

    void setSurroundPointsYPointer(final int p0);

    int getSurroundPointsYPointer();

    void setSurroundPointsYByPointer(final Object p0);

    Object getSurroundPointsYByPointer();

    /**
     * Raw Vector in and out: elements come back as Object, so each one must be cast, and nothing
     * here checks what is stored.
     */
    void setConnectorsByPointer(final Vector p0);

    Vector getConnectorsByPointer();

    void setActionMovePointer(final int p0);

    int getActionMovePointer();

    /**
     * The action-move and action-click typed accessors use ChartElement, while the hyperlink typed
     * accessors below use Object.
     */
    void setActionMoveByPointer(final ChartElement p0);

    ChartElement getActionMoveByPointer();

    void setActionClickPointer(final int p0);

    int getActionClickPointer();

    void setActionClickByPointer(final ChartElement p0);

    ChartElement getActionClickByPointer();

    void setHyperLinkPointer(final int p0);

    int getHyperLinkPointer();

    void setHyperLinkByPointer(final Object p0);

    Object getHyperLinkByPointer();

    void setPositionModify(final boolean p0);

    boolean isPositionModify();

    void setShapeTypeModify(final boolean p0);

    boolean isShapeTypeModify();

    void setRotateModify(final boolean p0);

    boolean isRotateModify();

    void setPlaceHolderType(final int p0);

    int getPlaceHolderType();

    void setAnimationPathPointer(final int p0);

    int getAnimationPathPointer();

    void setAnimationPathByPointer(final int[] p0);

    int[] getAnimationPathByPointer();

    void changeRC(final int p0);

    void setStartRow(final int p0);

    int getStartRow();

    void setStartColumn(final int p0);

    int getStartColumn();

    /**
     * Start and end cell scales are floats, while rows and columns are ints, so a cell anchor here
     * combines whole-number cells with fractional scales.
     */
    void setStartCellHorScale(final float p0);

    float getStartCellHorScale();

    void setStartCellVerScale(final float p0);

    float getStartCellVerScale();

    void setEndRow(final int p0);

    int getEndRow();

    void setEndColumn(final int p0);

    int getEndColumn();

    void setEndCellHorScale(final float p0);

    float getEndCellHorScale();

    void setEndCellVerScale(final float p0);

    float getEndCellVerScale();

    void setCellPosition(final int p0);

    int getCellPosition();

    void setCommentRow(final int p0);

    int getCommentRow();

    void setCommentColumn(final int p0);

    int getCommentColumn();

    void setCommentVisible(final int p0);

    int getCommentVisible();

    void setPathObjectInfo(final int p0);

    int getPathObjectInfo();

    void setWpCommentStart(final int p0);

    int getWpCommentStart();

    void setWpCommentEnd(final int p0);

    int getWpCommentEnd();

    void setWpCommentAuthor(final int p0);

    int getWpCommentAuthor();

    void setCommentAuthorAbbPointer(final int p0);

    int getCommentAuthorAbbPointer();

    void setWpCommentAuthorAbb(final Object p0);

    /**
     * Overload of setWpCommentAuthorAbb that adds a boolean; the single getter returns Object, so
     * callers must cast the result.
     */
    void setWpCommentAuthorAbb(final Object p0, final boolean p1);

    Object getWpCommentAuthorAbb();

    void setWpCommentTimePointer(final int p0);

    int getWpCommentTimePointer();

    /**
     * The time pointer is an int while the by-pointer time is a long, so the two halves cannot
     * hold the same number beyond the int range. The same split applies to the delete-start and
     * delete-end pairs below.
     */
    void setWpCommentTimeByPointer(final long p0);

    long getWpCommentTimeByPointer();

    void setWpCommentColor(final int p0);

    int getWpCommentColor();

    void setWpCommentResvionType(final int p0);

    int getWpCommentResvionType();

    void setWpCommentDeleteStartPointer(final int p0);

    int getWpCommentDeleteStartPointer();

    void setWpCommentDeleteStartByPointer(final long p0);

    long getWpCommentDeleteStartByPointer();

    void setWpCommentDeleteEndPointer(final int p0);

    int getWpCommentDeleteEndPointer();

    void setWpCommentDeleteEndByPointer(final long p0);

    long getWpCommentDeleteEndByPointer();

    void setLayoutPointer(final int p0);

    int getLayoutPointer();

    /**
     * The setter accepts any Object but the getter returns LevelMargins. A value that is not a
     * LevelMargins cannot come back unchanged through getLayoutByPointer.
     */
    void setLayoutByPointer(final Object p0);

    LevelMargins getLayoutByPointer();

    void setLinkRow(final int p0);

    int getLinkRow();

    void setLinkCol(final int p0);

    int getLinkCol();

    void setWaterMarkStringPointer(final int p0);

    int getWaterMarkStringPointer();

    /**
     * The watermark typed accessors use Object on both sides, so the stored type is not checked at
     * compile time.
     */
    void setWaterMarkStringByPointer(final Object p0);

    Object getWaterMarkStringByPointer();

    void setAnimationParentObjectColumn(final int p0);

    int getAnimationParentObjectColumn();

    void setHeightBeforeFit(final float p0);

    float getHeightBeforeFit();

    void setWidthFit(final float p0);

    float getWidthFit();

    void setPrintCount(final int p0);

    int getPrintCount();

    void setCanGroup(final boolean p0);

    boolean isCanGroup();

    void setCanFormat(final boolean p0);

    boolean isCanFormat();

    void setOutProtect(final boolean p0);

    boolean isOutProtect();

    void setCanCopy(final boolean p0);

    boolean isCanCopy();

    void setBoundsLimit(final boolean p0);

    boolean isBoundsLimit();

    void setPlugID(final int p0);

    int getPlugID();

    void setPlugSubID(final int p0);

    int getPlugSubID();

    void setLockSize(final boolean p0);

    boolean isLockSize();

    void setLockLocation(final boolean p0);

    boolean isLockLocation();

    void setCanFlip(final boolean p0);

    boolean isCanFlip();

    void setCanRotate(final boolean p0);

    boolean isCanRotate();

    /**
     * The encrypted, seal and extended seal values pass as byte arrays in both directions. The
     * contract does not state whether arrays are copied, so mutating one after passing it relies
     * on the implementation.
     */
    void setEncryptedDocInfo(final byte[] p0);

    byte[] getEncryptedDocInfo();

    void setEncryptedSealInfo(final byte[] p0);

    byte[] getEncryptedSealInfo();

    void setSealInfos(final byte[] p0);

    byte[] getSealInfos();

    void setExtendedSealInfos(final byte[] p0);

    byte[] getExtendedSealInfos();

    void setYutong(final boolean p0);

    boolean isYutong();

    void setRecord(final boolean p0);

    boolean isRecord();

    void setAlternativeText(final String p0);

    String getAlternativeText();

    void setOthersIDPointer(final int p0, final int p1);

    int getOthersIDPointer(final int p0);

    /**
     * The by-pointer setter takes the value followed by two ints, and the getter takes just those
     * two ints. The int-pointer pair above is keyed by a single int.
     */
    void setOthersIDByPointer(final Object p0, final int p1, final int p2);

    Object getOthersIDByPointer(final int p0, final int p1);

    /**
     * Raw Enumeration: elements come back as Object and must be cast by the caller.
     */
    Enumeration getConnector();

    Object getGroup();

    void setGroup(final Object p0);

    void addRegroupID(final int p0);

    /**
     * Unlike addRegroupID, this takes no argument and returns an int, so the value removed is
     * chosen by the implementation.
     */
    int removeLastGroup();

    boolean hasContent();

    /**
     * These mirror Enumeration's method names, but ISolidObject does not extend Enumeration, so an
     * instance cannot be passed where an Enumeration is required.
     */
    boolean hasMoreElements();

    Object nextElement();

    int getFlip();

    /**
     * Five setters share one shape: two AttrTable arguments, then three ints. They cover fill,
     * line-other, shadow, ThreeD and text, with no plain line counterpart.
     */
    void setFillAttrIndex(final AttrTable p0, final AttrTable p1, final int p2, final int p3, final int p4);

    void setLineOtherAttrIndex(final AttrTable p0, final AttrTable p1, final int p2, final int p3, final int p4);

    void setShadowAttrIndex(final AttrTable p0, final AttrTable p1, final int p2, final int p3, final int p4);

    void setThreeDAttrIndex(final AttrTable p0, final AttrTable p1, final int p2, final int p3, final int p4);

    void setTextAttrIndex(final AttrTable p0, final AttrTable p1, final int p2, final int p3, final int p4);

    void setOpen(final boolean p0);

    boolean isOpen();

    int getValue(final int p0);

    void setTempShadow(final int p0);

    int getTempShadow();

    void setTempThreeD(final int p0);

    int getTempThreeD();

    void setTempLineOther(final int p0);

    int getTempLineOther();

    void setTempShare(final int p0);

    int getTempShare();

    void setTempText(final int p0);

    int getTempText();

    /**
     * The getPaint…Lib readers sit beside the AttLib getters above. Nothing here says, for
     * example, that getPaintFillLib and getFillAttLib return the same index.
     */
    int getPaintFillLib();

    int getPaintLineLib();

    int getPaintLineOtherLib();

    int getPaintShadowLib();

    int getPaintThreeDLib();

    int getPaintShareLib();

    void setNoRubber(final boolean p0);

    boolean isNoRubber();

    int getSolidAttRow();

    int getFillAttRow();

    int getLineAttRow();

    int getThreeDAttRow();

    int getShadowAttRow();

    int getTextAttRow();

    float getViewRotateAngle();

    float getViewRotateAngle(final ISolidObject p0);

    void setViewRotateAngle(final float p0);

    /**
     * Overload of setViewRotateAngle that adds a boolean. getViewRotateAngle also has a form
     * taking another ISolidObject, so the angle read back may depend on that argument.
     */
    void setViewRotateAngle(final float p0, final boolean p1);

    void setChangeContent(final boolean p0);

    void resetContentSize();

    void resetContentSize(final IShapeMediator p0);

    /**
     * resetContentSize comes in no-argument and mediator forms, plus this NoLayout variant. The
     * names alone do not make any of them call another.
     */
    void resetContentSizeNoLayout(final IShapeMediator p0);

    void changeShapeByText(final float p0, final float p1, final float p2, final float p3);

    boolean isEditing();

    DrawObject getParent();

    void setParent(final DrawObject p0);

    boolean isHolder();

    boolean isSlideHolder();

    boolean isPathVisible();

    void setPathVisible(final boolean p0);

    boolean isPathLock();

    void setPathLock(final boolean p0);

    boolean isPathReverse();

    void setPathReverse(final boolean p0);

    boolean isPathClose();

    void setPathClose(final boolean p0);

    /**
     * removeAnimationPath is overloaded on ISolidObject and int, and both return int. Passing a
     * boxed Integer selects the int form after unboxing, since Integer is not an ISolidObject.
     */
    void addAnimationPath(final ISolidObject p0);

    int removeAnimationPath(final ISolidObject p0);

    int removeAnimationPath(final int p0);

    ISolidObject getAnimationPath(final int p0);

    void changeAnimationPath(final ISolidObject p0);

    int getLayoutPosition();

    /**
     * Fill has both a temporary setter and getter, but line colour below has only a setter.
     */
    void setTempFillColor(final Color p0);

    Color getTempFillColor();

    void setTempLineColor(final Color p0);

    void setLayoutPosition(final int p0);

    boolean isTemplateObj();

    void setTemplateObj(final boolean p0);

    int getBodyIndex();

    void setBodyIndex(final int p0);

    void setCurrentPlayLayer(final int p0);

    int getCurrentPlaylayer();

    boolean isTransparency();

    Rectangle2D.Float getObjectShapeBounds();

    void setCommentPointChange(final boolean p0);

    /**
     * Takes the same double, double and Point2D prefix as the paint overloads and returns the
     * resulting Shape.
     */
    Shape getArrowShape(final double p0, final double p1, final Point2D p2);

    boolean isVisible();

    void setFCReadFlag(final boolean p0);

    boolean isFCReadFlag();

    void setFCGetImage(final boolean p0);

    void setSizeChangeCount(final int p0);

    int getSizeChangeCount();

    /**
     * clearCustomAttr and clearAllAttr are separate methods; the interface does not say whether
     * one includes the other.
     */
    void clearCustomAttr();

    void clearAllAttr();

    void setFirstPaint(final boolean p0);

    boolean isFirstPaint();

    void setFcNeedBool(final boolean p0);

    boolean getFcNeedBool();

    ShapePaintCache getFillInfo();

    ShapePaintCache getLineInfo();

    void setTextureChanged(final int p0);

    @Override
    void setHorAlignType(final byte p0);

    @Override
    byte getHorAlignType();

    @Override
    void setHorAlignTo(final byte p0);

    @Override
    byte getHorAlignTo();

    @Override
    void setHorPercentValue(final float p0);

    @Override
    float getHorPercentValue();

    @Override
    void setVerPercentValue(final float p0);

    @Override
    float getVerPercentValue();

    @Override
    void setHorAlignNewType(final byte p0);

    @Override
    byte getHorAlignNewType();

    @Override
    void setVerAlignNewType(final byte p0);

    @Override
    byte getVerAlignNewType();

    @Override
    void setNewHorAlignTo(final byte p0);

    @Override
    byte getNewHorAlignTo();

    @Override
    void setNewVerAlignTo(final byte p0);

    @Override
    byte getNewVerAlignTo();

    @Override
    void setVerAlignType(final byte p0);

    @Override
    byte getVerAlignType();

    @Override
    void setVerAlignTo(final byte p0);

    @Override
    byte getVerAlignTo();

    @Override
    void setMovedByText(final boolean p0);

    @Override
    boolean isMovedByText();

    @Override
    void setAnchorLock(final boolean p0);

    @Override
    boolean isAnchorLock();

    @Override
    void setAllowOverlap(final boolean p0);

    @Override
    boolean isAllowOverlap();

    @Override
    void setTableLayout(final boolean p0);

    @Override
    boolean isTableLayout();

    @Override
    void setLayoutType(final byte p0);

    @Override
    byte getLayoutType();

    @Override
    void setWrapTextType(final byte p0);

    @Override
    byte getWrapTextType();

    @Override
    void setLevelUp(final float p0);

    @Override
    float getLevelUp();

    /**
     * Code typed as the superinterface sees only the no-argument level getters; this boolean form
     * and its down, left and right siblings are reachable only through ISolidObject.
     */
    float getLevelUp(final boolean p0);

    @Override
    void setLevelDown(final float p0);

    @Override
    float getLevelDown();

    float getLevelDown(final boolean p0);

    @Override
    void setLevelLeft(final float p0);

    @Override
    float getLevelLeft();

    float getLevelLeft(final boolean p0);

    @Override
    void setLevelRight(final float p0);

    @Override
    float getLevelRight();

    float getLevelRight(final boolean p0);

    @Override
    void setPositionID(final int p0);

    @Override
    int getPositionID();

    void setCanSelectInProtect(final boolean p0);

    boolean isCanSelectInProtect();

    void setSeal(final boolean p0);

    boolean isSeal();

    /**
     * The next link has both an int address pair and an object pair, while the previous link has
     * only the object pair. Nothing here keeps the int address and the object reference in step.
     */
    void setNextSolidAddressInLink(final int p0);

    int getNextSolidAddressInLink();

    void setNextSolidInLink(final ISolidObject p0);

    ISolidObject getNextSolidInLink();

    void setPreSolidInLink(final ISolidObject p0);

    /**
     * A second next-link pair under a ForRefer name sits beside getNextSolidInLink, with no stated
     * relation between them.
     */
    ISolidObject getNextSolidInLinkForRefer();

    void setNextSolidInLinkForRefer(final ISolidObject p0);

    ISolidObject getPreSolidInLink();

    @Override
    float getPageX();

    @Override
    void setPageX(final float p0);

    @Override
    float getPageY();

    @Override
    void setPageY(final float p0);

    @Override
    byte getCoordinateState();

    @Override
    void setCoordinateState(final byte p0);

    /**
     * The offset is a long, wider than the int pointers used elsewhere in this interface.
     */
    @Override
    void setOldOffset(final long p0);

    @Override
    long getOldOffset();

    void setElrinorType(final byte p0);

    byte getElrinorType();

    void setElrinorLineNum(final byte p0);

    byte getElrinorLineNum();

    /**
     * Two byte setters, setElrinorAutofitType and the …2Model form, share the single getter below,
     * so the value read back depends on which setter the implementation lets win.
     */
    void setElrinorAutofitType(final byte p0);

    void setElrinorAutofitType2Model(final byte p0);

    byte getElrinorAutofitType();

    void setFTHeadStyle(final byte p0);

    byte getFTHeadStyle();

    boolean hasParentAttrs();

    void setTextX(final float p0);

    float getTextX();

    void setTextY(final float p0);

    float getTextY();

    void setTextWidth(final float p0);

    float getTextWidth();

    void setTextHeight(final float p0);

    float getTextHeight();

    boolean isTextBoundsAvlid();

    /**
     * setIsMasterHolder and setMasterHolder both take a boolean and share the single
     * isMasterHolder getter; setisOutline has no getter at all.
     */
    void setIsMasterHolder(final boolean p0);

    boolean isMasterHolder();

    void setPGFreeTable(final boolean p0);

    boolean isPGFreeTable();

    void setisOutline(final boolean p0);

    void setMasterHolder(final boolean p0);

    /**
     * Receives an AppState and a DoorData together with three ints and a boolean. It returns
     * nothing, so any result of the save is visible only through state the implementation changes.
     */
    void justSave(final AppState p0, final DoorData p1, final int p2, final int p3, final boolean p4, final int p5);

    void setRecalcText(final boolean p0);

    boolean getRecalcText();

    void setReverseColor(final boolean p0);

    boolean isReverseColor();

    /**
     * The want… setters take no argument and the want… queries return booleans. No per-flag clear
     * method is declared beside them.
     */
    void setWantDoLayout();

    void setWantRecalTextSize();

    void setWantResetContentSize();

    boolean wantResetContentSize();

    boolean wantDoLayout();

    boolean wantRecalTextSize();

    void resetRecaltSate();

    void setRecalc(final boolean p0);

    boolean isWPRead();

    void setWPRead(final boolean p0);

    boolean isMouseMove();

    void setMouseMove(final boolean p0);

    void setRecalPath(final boolean p0);

    boolean getIsRecalPath();

    void setRecalPoint(final boolean p0);

    boolean getRecalPoint();

    /**
     * enableClearPoint takes a flag while clearPoint takes none; getAllPoint returns Point2D.Float
     * values.
     */
    void enableClearPoint(final boolean p0);

    void clearPoint();

    Point2D.Float[] getAllPoint(final boolean p0);

    boolean isHasLayout();

    void setHasLayout(final boolean p0);

    boolean isPosError();

    void setLinkBox(final boolean p0);

    void setShadowImageFlag(final boolean p0);

    /**
     * Returns an array of images derived from one source image and two colours; the array length
     * is decided by the implementation.
     */
    BufferedImage[] getShadowImage(final BufferedImage p0, final Color p1, final Color p2);

    void setLayoutFlagForLink(final boolean p0);

    boolean getLayoutFlagForLink();

    String getShowText();

    void setLeftOuterInset(final float p0);

    float getLeftOuterInset();

    void setRightOuterInset(final float p0);

    float getRightOuterInset();

    void setTopOuterInset(final float p0);

    float getTopOuterInset();

    void setBottomOuterInset(final float p0);

    float getBottomOuterInset();

    /**
     * Leader, assist, employee, target, duty and boss are set as ints, but their Object getters
     * return ISolidObject. Lookup from int to object happens inside the implementation.
     */
    void setNodeType(final int p0);

    int getNodeType();

    void setLeader(final int p0);

    int getLeader();

    ISolidObject getLeaderObject();

    void setAssist(final int[] p0);

    int[] getAssist();

    ISolidObject[] getAssistObjects();

    void setEmployee(final int[] p0);

    int[] getEmployee();

    ISolidObject[] getEmployeeObjects();

    void setFormatType(final int p0);

    int getFormatType();

    void setOrganizationStyle(final int p0);

    int getOrganizationStyle();

    void setAutoLayout(final boolean p0);

    boolean isAutoLayout();

    /**
     * setBoss has no int getter; the boss can be read back only as an object through
     * getBossObject.
     */
    void setBoss(final int p0);

    ISolidObject getBossObject();

    /**
     * setIsOrganization takes a boolean and setOrganization an int, while isOrganization returns a
     * boolean, so it is not stated how the int setter affects that answer.
     */
    void setIsOrganization(final boolean p0);

    void setOrganization(final int p0);

    boolean isOrganization();

    boolean isJalsaLioCan();

    void setAssistChanged(final boolean p0);

    void setEmployeeChangeed(final boolean p0);

    void setDepth(final int p0);

    int getDepth();

    Rectangle2D.Float getTreeBounds();

    int getEmployeeCount();

    int getAssistCount();

    void moveNode(final float p0, final float p1);

    void setEmployeeTarget(final int p0);

    int getEmployeeTarget();

    ISolidObject getTargetObject();

    void setDuty(final int p0);

    int getDuty();

    ISolidObject getDutyObject();

    void clearOrganizeInfo();

    boolean isPaintBorder();

    void setPaintBorder(final boolean p0);

    boolean isUndo();

    void setUndo(final boolean p0);

    void setIsShowIcon(final int p0);

    int getIsShowIcon();

    /**
     * This is not an override of Object.clone, because it takes four parameters. It returns a
     * DoorsObject, so callers needing an ISolidObject must cast.
     */
    DoorsObject clone(final DoorData p0, final DoorData p1, final int p2, final boolean p3);

    void adjustRelation();

    void adjustChartShape(final DoorData p0);

    boolean isCanvasObject();

    ISolidObject[] getCurrentObjects();

    ISolidObject[] getSelectedObjects();

    Point2D getOrigin();

    void setIsInkMark(final boolean p0);

    /**
     * Absorb points are inserted as float pairs and deleted by two ints and a boolean. They are
     * stored and read as float arrays, with getAbsorbPointsXY returning int arrays.
     */
    void insertAbsorbPoint(final float p0, final float p1);

    void deleteAbsorbPoint(final int p0, final int p1, final boolean p2);

    boolean hasAbsorbPoint();

    void setAbsorbPoints(final float[] p0);

    int[] getAbsorbPointsXY();

    int[] getAbsorbPointsXY(final boolean p0, final double p1, final double p2, final Point2D p3, final boolean p4);

    float[] getAbsorbPoints();

    void setPointIsChanged(final boolean p0);

    void setEsealColor(final Color p0);

    Color getEsealColor();

    void dispose();

    /**
     * dispose comes with and without a boolean; each is a separate abstract method.
     */
    void dispose(final boolean p0);

    int getIndexOfSketch();

    void setIndexOfSketch(final int p0);

    void setShapeField(final boolean p0);

    boolean isShapeField();

    boolean isJalsaLio();

    void setJalsaLio_Type(final int p0);

    int getJalsaLio_Type();

    void setJalsaLio_NodeType(final int p0);

    int getJalsaLio_NodeType();

    void setJalsaLio_ColorType(final int p0);

    int getJalsaLio_ColorType();

    void setJalsaLio_Style(final int p0);

    int getJalsaLio_Style();

    int getJalsaLioLayoutType();

    void setJalsaLioLayoutType(final int p0);

    boolean isSmartShowDefPic();

    void setSmartShowDefPic(final boolean p0);

    /**
     * The three JalsaLio colours are set together in one call but read through three separate
     * getters, and no single-colour setter is declared.
     */
    void setJalsaLio_Color(final Color p0, final Color p1, final Color p2);

    Color getJalsaLio_FillColor();

    Color getJalsaLio_BorderColor();

    Color getJalsaLio_FontColor();

    void setJalsaLio_borderWidth(final double p0);

    double getJalsaLio_borderWidth();

    boolean hasJalsaLioColor();

    int getSmartChangeFlag();

    void setSmartChangeFlag(final int p0);

    void setChangeFontSize();

    void resetChangeFontSizeFlag();

    void resetChangeParaIndentFlag();

    void resetChangeParaSpaceFlag();

    boolean hasChangeFontSize();

    void setSmartChangeLineSpacing();

    void setSmartChangeLineSpacing(final boolean p0);

    boolean hasSmartChangeLineSpacing();

    void setSmartChangeParaIndent();

    boolean hasSmartChangeParaIndent();

    void setSmartChangeParaAfter();

    boolean hasSmartChangeParaAfter();

    void setSmartHideAdj(final boolean p0);

    boolean isSmartHideAdj();

    void setJalsaLio_MaxFontSize(final float p0);

    float getJalsaLio_MaxFontSize();

    boolean isAsOneAni();

    void setAsOneAni(final boolean p0);

    int getJalsaLioFlag();

    void setJalsaLioFlag(final int p0);

    /**
     * Change flags here are keyed by an int, so setJalsaLioChange and hasJalsaLioChange must use
     * the same int to refer to the same flag.
     */
    void setJalsaLioChange(final boolean p0, final int p1);

    boolean hasJalsaLioChange(final int p0);

    void setSmartChangeFill(final boolean p0);

    boolean hasSmartChangeFill();

    void setJalsaLioChangeRotateAngle(final boolean p0);

    boolean hasJalsaLioChangeRotateAngle();

    void setJalsaLioChangeText(final boolean p0);

    boolean hasJalsaLioChangeText();

    void setJalsaLioChangeLayout(final boolean p0);

    boolean hasJalsaLioChangeLayout();

    void setJalsaLioToShape(final boolean p0);

    boolean isJalsaLioToShape();

    void setPictureHashValue(final byte[] p0);

    byte[] getPictureHashValue();

    String[] getPictureCustomValue();

    void setPictureCustomValue(final String[] p0);

    /**
     * Reflect and shine each have a lib setter and getter plus a row getter without a setter.
     */
    int getReflectAttLib();

    int getReflectAttRow();

    int getShineAttLib();

    int getShineAttRow();

    void setReflectAttLib(final int p0);

    void setShineAttLib(final int p0);

    String getAlternativeTextTitle();

    void setAlternativeTextTitle(final String p0);

    void clearShadowImage();

    void clearEffectImage();

    void clearEffectImage(final int p0);

    void enableCachDrawing(final boolean p0);

    /**
     * The shape name is a separate pair from getName and setName above; nothing here relates the
     * two.
     */
    String getShapeName();

    void setShapeName(final String p0);

    /**
     * Takes an int array with no matching getter in this interface.
     */
    void setCustomizedTextRect(final int[] p0);

    int getHoldDefaultStypeCol();

    void setHoldDefaultStypeCol(final int p0);

    void setIsTextFullSize(final boolean p0);

    void setDefaultSize(final boolean p0);

    boolean isDefaultSize();

    void pauseAdjustByShape(final boolean p0);

    boolean isPauseAdjustByShape();

    void setNativeHandle(final int p0);

    int getNativeHandle();

    BufferedImage[] getShadowImageForWeb();

    void setShapeStyleIndex(final int p0);

    int getShapeStyleIndex();

    void setShapeStyleType(final int p0);

    int getShapeStyleType();

    void setIsForTempIcon(final boolean p0);

    boolean isForTempIcon();

    boolean isSVG();

    boolean hasDefaultAttr();

    void setHasDefaultAttr(final boolean p0);

    ShapeNode getPGTableByPointer();

    void setPGTableByPointer(final ShapeNode p0);

    int getPGTablePointer();

    void setPGTablePointer(final int p0);

    boolean isToObjCenter();

    void setToObjCenter(final boolean p0);

    /**
     * setPictureClipSize is overloaded on int and boolean while the getter returns boolean. A
     * literal 1 selects the int form and true selects the boolean form.
     */
    boolean isPictureClipSize();

    void setPictureClipSize(final int p0);

    void setPictureClipSize(final boolean p0);

    boolean isPictureClipShape();

    void setPictureClipShape(final boolean p0);

    void setOleEditStatus(final boolean p0);

    boolean getOleEditStatus();

    boolean isRecalcBounds();

    float getOriheight();

    float getOriwidth();

    void setOriheight(final float p0);

    void setOriwidth(final float p0);

    void setAspectRatio(final float p0);

    float getAspectRatio();

    /**
     * This boolean setter pairs with isCommentFlag below.
     */
    void setCommmentFlag(final boolean p0);

    boolean isCommentFlag();

    void setPreXandY(final float p0, final float p1);

    /**
     * getMoveX and getMoveY return int, so the values they report are whole numbers, unlike the
     * float coordinates elsewhere in this interface.
     */
    int getMoveX();

    int getMoveY();

    void setAttr(final CellRef p0);

    CellRef getAttr();

    void setIconObj(final boolean p0);

    boolean isIconObj();

    int getCacheImageKey();

    void setCacheImageKey(final int p0);

    ISolidObject getTempObject();

    void setTempObject(final ISolidObject p0);

    /**
     * isTempObject pairs with setTempStatus rather than setTempObject, so setting a temp object
     * does not by contract change the answer.
     */
    boolean isTempObject();

    void setTempStatus(final boolean p0);

    void setLinkRange(final boolean p0);

    boolean isLinkRange();

    void setAdjustBySSShape(final boolean p0);

    boolean needAdjustBySSShape();

    void reCalcul(final AppContext2 p0);

    int getMsId();

    void setMsId(final int p0);

    /**
     * hasMsId is a separate query; the interface does not say which getMsId value, if any, means
     * absent.
     */
    boolean hasMsId();

    boolean getGrayFlag();

    void setGrayFlag(final boolean p0);

    /**
     * The width and height scales are doubles while setWidth and setHeight take floats. A product
     * such as 1.5 × 10.0f is the double 15.0 and needs an explicit (float) cast before it can be
     * passed to setWidth.
     */
    double getWidthScale();

    void setWidthScale(final double p0);

    double getHeightScale();

    void setHeightScale(final double p0);
}
