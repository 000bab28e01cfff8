/*
 * Wraps the ShapeObject held in mShape and exposes its properties and actions to macro code. Most
 * methods log a debug line through writeDebugLog and then forward to the matching mShape call,
 * some after checking arguments and throwing MacroRunException. The line, shadow, 3D, picture,
 * text-effect, connector, node and text helpers are built on first request and cached in fields.
 * Fill, text-frame and hyperlink wrappers are created anew on every call. The class also registers
 * itself with mShape as a mouse and mouse-motion listener, keeps the caller's listeners in
 * listenerList, and derives enter and exit notifications from move events by comparing each point
 * with the one stored in oldMoveEvent.
 */
package application.workbooks.workbook.shapes;

import application.IApplication;
import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.util.Utilities;
import application.workbooks.workbook.style.fill.FillAttribute;
import application.workbooks.workbook.style.hyperlink.Hyperlink;

import com.evermoresw.plugins.ShapeContent;

import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.plugin.DataObject;

import tools.graphics.data.CustomBarActionListener;
import tools.graphics.shape.ColorNames;
import tools.graphics.shape.DialogConfig;
import app.clipboard.ShapeObject;
import tools.object.ShapeImpl;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * 自选图形对象的基类，提供宏可用的属性和方法。
 */
public abstract class Shape extends OfficeBaseImpl implements IShape, java.awt.event.MouseListener, java.awt.event.MouseMotionListener {
	/**
	 * The underlying shape that every delegating call reaches; the constructor assigns it and
	 * nothing in this class reassigns it.
	 */
	protected ShapeObject mShape;

	/**
	 * The format helper fields below are filled lazily by their getters and, once set, are never
	 * cleared or rebuilt here, so repeated calls return the same wrapper object.
	 */
	private ShadowFormat shadowFormat;

	private ThreeDFormat threedFormat;

	private ConnectFormat connectFormat;

	private PictureFormat pictureFormat;

	private TextEffectFormat textEffectFormat;

	/**
	 * Unlike the shadow and 3D caches, this one stays null when mShape has no line attribute, so
	 * getLineFormat retries the lookup on each call until one exists.
	 */
	private LineFormat lineFormat;

	private Nodes nodes;

	/**
	 * Filled only while the shape is editable; see getShapeText.
	 */
	private ShapeText shapeText;

	@SuppressWarnings("unchecked")
	private Vector listenerList = new Vector(); // 对象事件监听器

	/**
	 * Last move or exit event recorded by mouseEntered2 or mouseExited2; its point is tested
	 * against the shape again to tell whether the pointer has crossed the outline. While null, an
	 * entry can be reported but an exit cannot.
	 */
	private MouseEvent oldMoveEvent;

	/**
	 * 初始化Shape的一个新实例
	 * 
	 * @param application
	 *            应用程序对象。
	 * @param parent
	 *            父对象
	 * @param shi
	 *            图形对象
	 */
	public Shape(IApplication application, Object parent, ShapeObject shi) {
		// shi is stored as given with no null check, so a null shape only fails at the first
		// delegating call.
		super(application, parent);
		mShape = shi;
	}

	/**
	 * 返回DataObject对象
	 * 
	 * @return 返回DataObject对象
	 */
	public DataObject getDataObject() {
		writeDebugLog("Shape::getDataObject");
		return mShape.getDataObject();
	}

	/**
	 * 用于设置上边距,单位：点.
	 * 
	 * @param top
	 *            要设置的上边距
	 * 
	 */
	public void setTop(float top) {
		writeDebugLog("Shape::setTop(" + top + ")");

		// Converts the absolute top into a shift from the current start point: with start y at 100
		// and top at 150, ndelt is 50, and moveByValue gets 50 for both the start and the end y.
		float ndelt = (float) (top - getStartPoint().getY());
		mShape.moveByValue(0, ndelt, 0, ndelt);
	}

	/**
	 * 用于设置左边距,单位：点
	 * 
	 * @param left
	 *            要设置的左边距
	 * 
	 */
	public void setLeft(float left) {
		writeDebugLog("Shape::setLeft(" + left + ")");

		// Same conversion on the x axis: with start x at 40 and left at 10, both start and end x
		// are shifted by -30.
		float ndelt = (float) (left - getStartPoint().getX());
		mShape.moveByValue(ndelt, 0, ndelt, 0);
	}

	/**
	 * 返回图形是否可编辑
	 * 
	 * @return 是否可编辑
	 */
	public boolean isEditable() {
		writeDebugLog("Shape::isEditable");
		// Also decides whether getShapeText can build its text wrapper.
		return mShape.isEditable();
	}

	public boolean isPicture() {
		writeDebugLog("Shape::isPicture");
		return mShape.isPicture();
	}

	public String getPicturePath() {
		writeDebugLog("Shape::getPicturePath");

		return mShape.getPicturePath();
	}

	public boolean isInkMark() {
		writeDebugLog("Shape::isInkMark");

		return mShape.isInkMark();
	}

	public boolean isSelected() {
		writeDebugLog("Shape::isSelected");
		return mShape.isSelected();
	}

	public boolean isTextEffect() {
		writeDebugLog("Shape::isTextEffect");
		return mShape.isTextEffect();
	}

	public boolean isConnectable() {
		writeDebugLog("Shape::isConnectable");
		return mShape.isConnectable();
	}

	public boolean isGroup() {
		writeDebugLog("Shape::isGroup");
		return mShape.isGroup();
	}

	/**
	 * 用于记取点
	 */
	public Point2D getStartPoint() {
		writeDebugLog("Shape::getStartPoint");

		// The reference point that setTop, setLeft and moveByAbsolute subtract from when they turn
		// an absolute position into an offset.
		return mShape.getLocation();
	}

	/**
	 * 用于记取终点
	 */
	public Point2D getEndPoint() {
		writeDebugLog("Shape::getEndPoint");

		return mShape.getEndPoint();
	}

	/**
	 * 用于记取自选图形名
	 */
	public String getName() {
		writeDebugLog("Shape::getName");
		return mShape.getName();
	}

	public void setName(String name) {
		writeDebugLog("Shape::setName(" + name + ")");
		// Null, empty or whitespace-only names are ignored without error, so the old name stays; a
		// name with surrounding spaces is passed on untrimmed.
		if (name == null || name.trim().length() == 0)
			return;

		mShape.setName(name);
	}

	public void select(boolean val) {
		writeDebugLog("Shape::select(" + val + ")");
		mShape.select(val);
	}

	public void unSelect() {
		writeDebugLog("Shape::unSelect");
		mShape.unSelect();
	}

	public void delete() {
		writeDebugLog("Shape::delete");

		// Deletion is refused when the flag set through setCanDelete is off, and in that case no
		// listeners are detached.
		if (!getCanDelete())
			throw new MacroRunException("\u6b64\u81ea\u9009\u56fe\u5f62\u5df2\u8bbe\u4e3a\u4e0d\u80fd\u5220\u9664");

		// Stored listeners go through removeMouseListener, which removes them from listenerList
		// and asks mShape to drop this wrapper as click and motion listener, before
		// mShape.delete() runs.
		for (int i = 0; i < listenerList.size(); i++) {
			removeMouseListener((MouseListener) listenerList.get(i));
		}

		mShape.delete();
	}

	public void remove() {
		writeDebugLog("Shape::remove");
		// An alias for delete, so the can-delete check applies here too.
		delete();
	}

	public void move(float dx, float dy) {
		writeDebugLog("Shape::move(" + dx + "," + dy + ")");
		mShape.move(dx, dy);
	}

	public void moveByAbsolute(float ax, float ay) {
		writeDebugLog("Shape::moveByAbsolute(" + ax + "," + ay + ")");
		// Turns target coordinates into offsets from the current location: for a shape at (20,
		// 30), a call with (50, 10) passes move(30, -20). The location is read once per axis.
		mShape.move((float) (ax - mShape.getLocation().getX()), (float) (ay - mShape.getLocation().getY()));
	}

	public void moveByValue(float delt_x_s, float delt_y_s, float delt_x_e, float delt_y_e) {
		writeDebugLog("Shape::moveByValue(" + delt_x_s + "," + delt_y_s + "," + delt_x_e + "," + delt_y_e + ")");
		mShape.moveByValue(delt_x_s, delt_y_s, delt_x_e, delt_y_e);
	}

	public void setLocation(float start_x, float start_y, float end_x, float end_y) {
		writeDebugLog("Shape::setLocation(" + start_x + "," + start_y + "," + end_x + "," + end_y + ")");
		mShape.setLocation(start_x, start_y, end_x, end_y);
	}

	public void duplicate(double dx, double dy) {
		writeDebugLog("Shape::duplicate(" + dx + "," + dy + ")");
		mShape.duplicate(dx, dy);
	}

	public void setHeight(double val) {
		writeDebugLog("Shape::setHeight(" + val + ")");

		// Negative heights are ignored without error; zero is passed through.
		if (val >= 0)
			mShape.setHeight(val);
	}

	public double getHeight() {
		writeDebugLog("Shape::getHeight");

		return mShape.getHeight();
	}

	public void setWidth(double val) {
		writeDebugLog("Shape::setWidth(" + val + ")");

		// Negative widths are ignored without error; zero is passed through.
		if (val >= 0)
			mShape.setWidth(val);
	}

	public double getWidth() {
		writeDebugLog("Shape::getWidth");

		return mShape.getWidth();
	}

	public void setLockRatio(boolean val) {
		writeDebugLog("Shape::setLockRatio(" + val + ")");
		mShape.setLockRatio(val);
	}

	public boolean isLockRatio() {
		writeDebugLog("Shape::isLockRatio");
		return mShape.isLockRatio();
	}

	public void setRotateAngle(double degree) {
		writeDebugLog("Shape::setRotateAngle(" + degree + ")");
		mShape.setRotation(degree);
	}

	public void setRotateAngleByDegree(double degree) {
		writeDebugLog("Shape::setRotateAngleByDegree(" + degree + ")");
		mShape.setRotateAngleByDegree(degree);
	}

	public double getRotateAngle() {
		writeDebugLog("Shape::getRotateAngle");
		return mShape.getRotation();
	}

	public void setPrintShape(boolean b) {
		writeDebugLog("Shape::setPrintShape(" + b + ")");
		mShape.setPrintObject(b);
	}

	public boolean isPrintShape() {
		writeDebugLog("Shape::isPrintShape");
		return mShape.isPrintObject();
	}

	public void setTextBoxAnchorPoint(int type) {
		writeDebugLog("Shape::setTextBoxAnchorPoint(" + type + ")");
		mShape.setTextBoxAnchorPoint(type);
	}

	public void changeOrder(int index) {
		writeDebugLog("Shape::changeOrder(" + index + ")");

		// Only values 0 to 5 reach mShape.changeOrder; anything else raises MacroRunException.
		// setOrder only sends 1 to 4 here.
		if (index < 0 || index > 5)
			throw new MacroRunException("\u8f93\u5165\u53c2\u6570\u4e0d\u7b26\u5408\u8303\u56f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");

		mShape.changeOrder(index);
	}

	public void changeType(int index) {
		writeDebugLog("Shape::changeType(" + index + ")");
		mShape.changeType(index);
	}

	public void changeConnector(int index) {
		writeDebugLog("Shape::changeConnector(" + index + ")");
		mShape.changeConnector(index);
	}

	public void reShape(double delt_x_s, double delt_y_s, int index) {
		writeDebugLog("Shape::reShape(" + delt_x_s + "," + delt_y_s + "," + index + ")");

		mShape.reShape(delt_x_s, delt_y_s, index);
	}

	public void setOrientationIndex(int index) {
		writeDebugLog("Shape::setOrientationIndex(" + index + ")");
		mShape.setOrientationIndex(index);
	}

	public int getOrientationIndex() {
		writeDebugLog("Shape::getOrientationIndex");
		return mShape.getOrientationIndex();
	}

	public void copyFormatInfo() {
		writeDebugLog("Shape::copyFormatInfo");

		// Copying format is refused when the owner document reports restriction 1; pasteFormatInfo
		// has no such check.
		if (mShape.getOwnerDocument().isRestricted(1))
			throw new MacroRunException("\u7981\u6b62\u590d\u5236");

		mShape.copyFormatInfo();
	}

	public void pasteFormatInfo() {
		writeDebugLog("Shape::pasteFormatInfo");
		mShape.pasteFormatInfo();
	}

	public LineFormat getLineFormat() {
		writeDebugLog("Shape::getLineFormat");

		// The wrapper is built only when mShape returns a line attribute, and that requires mShape
		// to be a ShapeImpl, otherwise the cast throws ClassCastException.
		if (lineFormat == null) {
			ColorNames line_attribute = mShape.getLineAttribute();

			if (line_attribute == null)
				return null;

			lineFormat = new LineFormat(getApplication(), this, (ShapeImpl) mShape, line_attribute);
		}

		return lineFormat;
	}

	public ShadowFormat getShadowFormat() {
		writeDebugLog("Shape::getShadowFormat");
		// No null check on the attribute here, so the wrapper is created and cached on the first
		// call whatever getShadowAttribute returns.
		if (shadowFormat == null)
			shadowFormat = new ShadowFormat(getApplication(), this, mShape.getShadowAttribute());

		return shadowFormat;
	}

	public ThreeDFormat getThreeDFormat() {
		writeDebugLog("Shape::getThreeDFormat");
		// Same lazy, cache-once pattern as getShadowFormat.
		if (threedFormat == null)
			threedFormat = new ThreeDFormat(getApplication(), this, mShape.getThreeDAttribute());

		return threedFormat;
	}

	public PictureFormat getPictureFormat() {
		writeDebugLog("Shape::getPictureFormat");
		// Same lazy, cache-once pattern as getShadowFormat.
		if (pictureFormat == null)
			pictureFormat = new PictureFormat(getApplication(), this, mShape.getPictureAttribute());

		return pictureFormat;
	}

	public TextEffectFormat getTextEffectFormat() {
		writeDebugLog("Shape::getTextEffectFormat");
		// Same lazy, cache-once pattern as getShadowFormat.
		if (textEffectFormat == null)
			textEffectFormat = new TextEffectFormat(getApplication(), this, mShape.getTextEffectAttribute());

		return textEffectFormat;
	}

	public ConnectFormat getConnectFormat() {
		writeDebugLog("Shape::getConnectFormat");
		// Same lazy, cache-once pattern as getShadowFormat.
		if (connectFormat == null)
			connectFormat = new ConnectFormat(getApplication(), this, mShape.getConnectAttribute());

		return connectFormat;
	}

	public int getType() {
		writeDebugLog("Shape::getType");
		return mShape.getType();
	}

	public void setCanDelete(final boolean canDelete) {
		writeDebugLog("Shape::setCanDelete(" + canDelete + ")");
		mShape.setCanDelete(canDelete);
	}

	public boolean getCanDelete() {
		writeDebugLog("Shape::getCanDelete");
		return mShape.getCanDelete();
	}

	public void setHalfDrag(boolean halfDrag) {
		writeDebugLog("Shape::setHalfDrag(" + halfDrag + ")");
		mShape.setHalfDrag(halfDrag);
	}

	public boolean getHalfDrag() {
		writeDebugLog("Shape::getHalfDrag");
		return mShape.getHalfDrag();
	}

	public void flipHorizontal() {
		writeDebugLog("Shape::flipHorizontal");
		mShape.flipHorizontal();
	}

	public void flipVertical() {
		writeDebugLog("Shape::flipVertical");
		mShape.flipVertical();
	}

	public Nodes getNodes() {
		writeDebugLog("Shape::getNodes");
		// Same pattern as getLineFormat: returns null without caching when mShape has no node
		// data, so the lookup repeats on later calls.
		if (nodes == null) {
			DialogConfig sNode = mShape.getNodes();

			if (sNode == null)
				return null;

			nodes = new Nodes(getApplication(), this, sNode);
		}

		return nodes;
	}

	/**
	 * 返回 FillFormat 对象,该对象包含与形状的填充属性.
	 * 
	 * @return 返回 FillFormat
	 */
	public FillAttribute getFillFormat() {
		writeDebugLog("Shape::getFillFormat");
		// An alias for getFillAttribute, so it also returns a new wrapper on every call.
		return getFillAttribute();
	}

	public FillAttribute getFillAttribute() {
		writeDebugLog("Shape::getFillAttribute");

		// Always reads fill slot 0 and wraps it in a new FillAttribute, so two calls give two
		// distinct wrappers; setFillAttribute writes back to the same slot 0.
		return new FillAttribute(getApplication(), this, mShape.getFillAttribute(0));
	}

	public void setFillAttribute(FillAttribute fillAttr) {
		writeDebugLog("Shape::setFillAttribute(" + fillAttr + ")");
		// A null attribute is ignored and the current fill stays.
		if (fillAttr != null)
			mShape.setFillAttribute(fillAttr.getFillAttr(), 0);
	}

	public void beginEdit() {
		writeDebugLog("Shape::beginEdit");
		mShape.beginEdit();
	}

	public void stopEdit() {
		writeDebugLog("Shape::stopEdit");
		mShape.stopEdit();
	}

	/**
	 * 返回包含与此自选图形对象关联的文本内容的 ShapeText 对象。
	 * 
	 * @return ShapeText
	 */
	public ShapeText getText() {
		writeDebugLog("Shape::getText");
		return getShapeText();
	}

	public ShapeText getShapeText() {
		writeDebugLog("Shape::getShapeText");
		// The wrapper is created only while mShape reports itself editable; for a non-editable
		// shape null is returned and the check repeats next time. Once created, it is returned
		// even if editability later changes. The ShapeImpl cast applies here as well.
		if (shapeText == null && mShape.isEditable())
			shapeText = new ShapeText((ShapeImpl) mShape, mShape.getTextObject());

		return shapeText;
	}

	/**
	 * 锁定位置。
	 * 
	 * @param bool
	 *            锁定/解锁布尔值
	 */
	public void setLockPosition(boolean bool) {
		writeDebugLog("Shape::setLockPosition(" + bool + ")");
		mShape.setLockPosition(bool);
	}

	/**
	 * 取得布尔值，该值指定自选图形是否带有文本框。
	 * 
	 * @return boolean 如果自选图形带有文本框，则为 true；否则为 false。
	 */
	public boolean hasTextFrame() {
		writeDebugLog("Shape::hasTextFrame");
		return mShape.hasTextFrame();
	}

	/**
	 * 取得TextFrame对象，该对象包含与此自选图形对象关联的文本内容
	 * 
	 * @return 返回TextFrame
	 */
	public TextFrame getTextFrame() {
		writeDebugLog("Shape::getTextFrame");
		// A new TextFrame is built on each call when hasTextFrame is true; otherwise the result is
		// null.
		if (hasTextFrame())
			return new TextFrame(this.getApplication(), this, mShape);
		else
			return null;
	}

	/**
	 * @param canGroup
	 *            指定是否设置组合的布尔值
	 */
	public void setCanGroup(boolean canGroup) {
		writeDebugLog("Shape::setCanGroup(" + canGroup + ")");
		mShape.setCanGroup(canGroup);
	}

	/**
	 * @return boolean 该图形是否组合
	 */
	public boolean isCanGroup() {
		writeDebugLog("Shape::isCanGroup");
		return mShape.isCanGroup();
	}

	/**
	 * 设置图形大小的锁定
	 * 
	 * @param lockSize
	 */
	public void setLockSize(boolean lockSize) {
		writeDebugLog("Shape::setLockSize(" + lockSize + ")");
		mShape.setLockSize(lockSize);
	}

	/**
	 * 判断图形大小是否锁定
	 * 
	 * @return
	 */
	public boolean isLockSize() {
		writeDebugLog("Shape::isLockSize");
		return mShape.isLockSize();
	}

	/**
	 * 图形位置是否锁定
	 * 
	 * @param lockLocation
	 */
	public void setLockLocation(boolean lockLocation) {
		writeDebugLog("Shape::setLockLocation(" + lockLocation + ")");
		mShape.setLockLocation(lockLocation);
	}

	/**
	 * 判断图形位置是否锁定
	 * 
	 * @return
	 */
	public boolean isLockLocation() {
		writeDebugLog("Shape::isLockLocation");
		return mShape.isLockLocation();
	}

	/**
	 * 是否可翻转
	 * 
	 * @param canFlip
	 */
	public void setCanFlip(boolean canFlip) {
		writeDebugLog("Shape::setCanFlip(" + canFlip + ")");
		mShape.setCanFlip(canFlip);
	}

	/**
	 * 判断图形是否可翻转
	 * 
	 * @return
	 */
	public boolean isCanFlip() {
		writeDebugLog("Shape::isCanFlip");
		return mShape.isCanFlip();
	}

	/**
	 * 是否可旋转
	 * 
	 * @param canRotate
	 */
	public void setCanRotate(boolean canRotate) {
		writeDebugLog("Shape::setCanRotate(" + canRotate + ")");
		mShape.setCanRotate(canRotate);
	}

	/**
	 * 判断图形是否可旋转
	 * 
	 * @return
	 */
	public boolean isCanRotate() {
		writeDebugLog("Shape::isCanRotate");
		return mShape.isCanRotate();
	}

	/**
	 * 设置默认属性
	 */
	public void setDefaultProperties() {
		writeDebugLog("Shape::setDefaultProperties");
		mShape.setDefaultProperties();
	}

	/**
	 * 将自选图形保存为图片
	 */
	public void saveAs(String savePath) {
		writeDebugLog("Shape::saveAs(" + savePath + ")");

		// A null or empty path raises MacroRunException; a path made only of spaces still passes
		// to mShape.saveAs.
		if (savePath == null || savePath.equals(""))
			throw new MacroRunException("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a:   savePath");

		mShape.saveAs(savePath);
	}

	/**
	 * 设置插件ID号
	 */
	public void setPlugID(int id) {
		writeDebugLog("Shape::setPlugID(" + id + ")");
		mShape.setPlugID(id);
	}

	/**
	 * 获得插件ID号
	 */
	public int getPlugID() {
		writeDebugLog("Shape::getPlugID");
		return mShape.getPlugID();
	}

	/**
	 * 设置插件分支ID号
	 */
	public void setPlugSubID(int id) {
		writeDebugLog("Shape::setPlugSubID(" + id + ")");
		mShape.setPlugSubID(id);
	}

	/**
	 * 获得插件分支ID号
	 */
	public int getPlugSubID() {
		writeDebugLog("Shape::getPlugSubID");
		return mShape.getPlugSubID();
	}

	/**
	 * 向自选图形设置插件数据
	 */
	public void setPlugInData(int index, byte[] data) {
		writeDebugLog("Shape::setPlugInData(" + index + ")");

		// Plug-in data slots are numbered 1 to 4, so 0 or 5 raise MacroRunException before mShape
		// is touched; the data array itself is passed on without a null check.
		if (index < 1 || index > 4)
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + index);

		mShape.setPlugInData(index, data);
	}

	/**
	 * @param index
	 *            索引位置，范围在[1=<index=<4]之间
	 * @return byte[] 对应索引位置上的数据。
	 */
	public byte[] getPlugInData(int index) {
		writeDebugLog("Shape::getPlugInData(" + index + ")");

		// Reads use the same 1 to 4 slot range as setPlugInData.
		if (index < 1 || index > 4)
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + index);

		return mShape.getPlugInData(index);
	}

	/**
	 * @param compress
	 *            是否压缩
	 * @param keepSize
	 *            是否保持大小
	 * @return Shape 对象
	 */
	public Shape compressPicture(boolean compress, boolean keepSize) {
		writeDebugLog("Shape::compressPicture(" + compress + "," + keepSize + ")");
		mShape.compressPicture(compress, keepSize);
		// Returns this so that macro calls can be chained.
		return this;
	}

	public void setCanMoveLocation(boolean b) {
		writeDebugLog("Shape::setCanMoveLocation(" + b + ")");
		mShape.setCanMoveLocation(b);
	}

	public boolean isCanMoveLocation() {
		writeDebugLog("Shape::isCanMoveLocation");
		return mShape.isCanMoveLocation();
	}

	public void setPosition(int i) {
		writeDebugLog("Shape::setPosition(" + i + ")");
	}

	public void setAnchorLock(boolean b) {
		writeDebugLog("Shape::setAnchorLock(" + b + ")");
	}

	public boolean isAnchorLock() {
		writeDebugLog("Shape::isAnchorLock");
		return mShape.isAnchorLocked();
	}

	public void setLayoutIndex(int index) {
		writeDebugLog("Shape::setLayoutIndex(" + index + ")");
		// Out-of-range values are clamped unevenly: -3 becomes 0, but 7 or more becomes 1 rather
		// than 6, and 0 to 6 pass unchanged. setOrder relies on values 3 and 4.
		if (index < 0)
			index = 0;
		if (index > 6)
			index = 1;

		mShape.setLayoutIndex(index);
	}

	public int getLayoutIndex() {
		writeDebugLog("Shape::getLayoutIndex");
		return mShape.getLayoutIndex();
	}

	public void setLevelDown(float i) {
		writeDebugLog("Shape::setLevelDown(" + i + ")");
	}

	public void setLevelLeft(float i) {
		writeDebugLog("Shape::setLevelLeft(" + i + ")");
	}

	public void setLevelRight(float i) {
		writeDebugLog("Shape::setLevelRight(" + i + ")");
	}

	public void setLevelUp(float i) {
		writeDebugLog("Shape::setLevelUp(" + i + ")");
	}

	public void setSurroundType(int i) {
		writeDebugLog("Shape::setSurroundType(" + i + ")");
	}

	public void setHorizonAlignment(int i) {
		writeDebugLog("Shape::setHorizonAlignment(" + i + ")");
	}

	public void setHorAlignLeft(int stype) {
		writeDebugLog("Shape::setHorAlignLeft(" + stype + ")");
	}

	public int getHorAlignLeft() {
		writeDebugLog("Shape::getHorAlignLeft");
		return -1;
	}

	public void setRelativeHorizontalPosition(int i) {
		writeDebugLog("Shape::setRelativeHorizontalPosition(" + i + ")");
	}

	public int getRelativeHorizontalPosition() {
		writeDebugLog("Shape::getRelativeHorizontalPosition");
		return -1;
	}

	public void setHorAlignLeftByCentimeters(double i) {
		writeDebugLog("Shape::setHorAlignLeftByCentimeters(" + i + ")");
	}

	public double getHorAlignLeftByCentimeters() {
		writeDebugLog("Shape::getHorAlignLeftByCentimeters");
		return -1;
	}

	public void setVerAlignTop(int stype) {
		writeDebugLog("Shape::setVerAlignTop(" + stype + ")");
	}

	public int getVerAlignTop() {
		writeDebugLog("Shape::getVerAlignTop");
		return -1;
	}

	public void setRelativeVerAlignPosition(int i) {
		writeDebugLog("Shape::setRelativeVerAlignPosition(" + i + ")");
	}

	public int getRelativeVerAlignPosition() {
		writeDebugLog("Shape::getRelativeVerAlignPosition");
		return -1;
	}

	public void setVerAlignTopByCentimeters(double i) {
		writeDebugLog("Shape::setVerAlignTopByCentimeters(" + i + ")");
	}

	public double getVerAlignTopByCentimeters() {
		writeDebugLog("Shape::getVerAlignTopByCentimeters");
		return -1;
	}

	public void setMovedByText(boolean b) {
		writeDebugLog("Shape::setMovedByText(" + b + ")");
	}

	public boolean isMovedByText() {
		writeDebugLog("Shape::isMovedByText");
		return false;
	}

	public void setAllowOverlap(boolean b) {
		writeDebugLog("Shape::setAllowOverlap(" + b + ")");
	}

	public boolean isAllowOverlap() {
		writeDebugLog("Shape::isAllowOverlap");
		return false;
	}

	public boolean isAllOverlap() {
		writeDebugLog("Shape::isAllOverlap");
		return this.isAllowOverlap();
	}

	public void setCanCopy(boolean canCopy) {
		writeDebugLog("Shape::setCanCopy(" + canCopy + ")");
		mShape.setCanCopy(canCopy);
	}

	public boolean isCanCopy() {
		writeDebugLog("Shape::isCanCopy");
		return mShape.isCanCopy();
	}

	public void setPrintCount(int count) {
		writeDebugLog("Shape::setPrintCount(" + count + ")");
		mShape.setPrintCount(count);
	}

	public int getPrintCount() {
		writeDebugLog("Shape::getPrintCount");
		return mShape.getPrintCount();

	}

	public ShapeContent getShapeContent() {
		writeDebugLog("Shape::getShapeContent");
		// A ShapeContent is returned only when the solid content is an instance of it; any other
		// type, or null, gives null.
		SolidContentInterface shapeContent = mShape.getSolidContent();
		if (shapeContent instanceof ShapeContent) {
			return (ShapeContent) shapeContent;
		}
		return null;
	}

	public void setAutoSize(boolean b) {
		writeDebugLog("Shape::setAutoSize(" + b + ")");
		mShape.setAutoSize(b);
	}

	public void setWordWrap(boolean b) {
		writeDebugLog("Shape::setWordWrap(" + b + ")");
		mShape.setWordWrap(b);
	}

	public void setTextRotateWithShape(boolean b) {
		writeDebugLog("Shape::setTextRotateWithShape(" + b + ")");
		mShape.setTextRotateWithShape(b);
	}

	public Image getImage() {
		writeDebugLog("Shape::getImage");
		return mShape.getImage();
	}

	public void setImage(Image image, String fileName) {
		writeDebugLog("Shape::setImage(" + image + "," + fileName + ")");
		// A null image returns silently before the file name is checked; with a non-null image, a
		// null or empty fileName raises MacroRunException.
		if (image == null)
			return;

		if (fileName == null || fileName.equals(""))
			throw new MacroRunException("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a:  fileName");

		mShape.setImage(image, fileName);
	}

	public int getTextBoxAnchorPoint() {
		writeDebugLog("Shape::getTextBoxAnchorPoint");
		return 0;
	}

	public void setRatio(boolean ratio) {
		writeDebugLog("Shape::setRatio(" + ratio + ")");
		// setRatio and isRatio are aliases for the lock-ratio setter and getter.
		mShape.setLockRatio(ratio);
	}

	public void reShape(int delt_x_s, int delt_y_s, int i) {
		writeDebugLog("Shape::reShape(" + delt_x_s + "," + delt_y_s + "," + i + ")");
		// The int overload widens its arguments and delegates to the double version, so two debug
		// lines are logged.
		reShape((double) delt_x_s, (double) delt_y_s, i);
	}

	public boolean isRatio() {
		writeDebugLog("Shape::isRatio");
		return mShape.isLockRatio();
	}

	public void move(double delt_x_s, double delt_y_s, double delt_x_e, double delt_y_e) {
		writeDebugLog("Shape::move(" + delt_x_s + "," + delt_y_s + "," + delt_x_e + "," + delt_y_e + ")");
		// The four offsets are narrowed to float and routed through moveByValue, which gives the
		// same result as calling moveByValue directly.
		moveByValue((float) delt_x_s, (float) delt_y_s, (float) delt_x_e, (float) delt_y_e);
	}

	public void setObjectPosition(int arg0) {
		writeDebugLog("Shape::setObjectPosition(" + arg0 + ")");
	}

	public double getWidthDoubleValue() {
		writeDebugLog("Shape::getWidthDoubleValue");
		return getWidth();
	}

	public void selectToEdit() {
		writeDebugLog("Shape::selectToEdit");
		// Editing started from here is the same as beginEdit; stopEdit ends it.
		beginEdit();
	}

	public void setSign(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
		writeDebugLog("Shape::setSign(" + arg0 + "," + arg1 + "," + arg2 + "," + arg3 + "," + arg4 + "," + arg5 + ")");
	}

	public void setVerifySeal(String arg0) {
		writeDebugLog("Shape::setVerifySeal(" + arg0 + ")");
	}

	public boolean isDocField() {
		writeDebugLog("Shape::isDocField");
		return mShape.isDocField();
	}

	public double getHeightDoubleValue() {
		writeDebugLog("Shape::getHeightDoubleValue");
		return getHeight();
	}

	public void setTextBoxMarginLeft(int value) {
		writeDebugLog("Shape::setTextBoxMarginLeft(" + value + ")");
		// Margins above the value returned by Utilities.otherToPoint(55.88, 1) raise
		// MacroRunException. There is no lower bound, so negative values pass. All four margin
		// setters use this same check.
		if (value > Utilities.otherToPoint(55.88, 1))
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c:  value");

		mShape.setTextBoxMarginLeft(value);
	}

	public void setTextBoxMarginRight(int value) {
		writeDebugLog("Shape::setTextBoxMarginRight(" + value + ")");
		if (value > Utilities.otherToPoint(55.88, 1))
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c:  value");

		mShape.setTextBoxMarginRight(value);
	}

	public void setTextBoxMarginTop(int value) {
		writeDebugLog("Shape::setTextBoxMarginTop(" + value + ")");
		if (value > Utilities.otherToPoint(55.88, 1))
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c:  value");

		mShape.setTextBoxMarginTop(value);
	}

	public void setTextBoxMarginBottom(int value) {
		writeDebugLog("Shape::setTextBoxMarginBottom(" + value + ")");
		if (value > Utilities.otherToPoint(55.88, 1))
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c:  value");

		mShape.setTextBoxMarginBottom(value);
	}

	public void setSeal(boolean isSeal) {
		writeDebugLog("Shape::setSeal(" + isSeal + ")");
		mShape.setSeal(isSeal);
	}

	public boolean isSeal() {
		writeDebugLog("Shape::isSeal");
		return mShape.isSeal();
	}

	public void setCanSelectInProtect(boolean canSelect) {
		writeDebugLog("Shape::setCanSelectInProtect(" + canSelect + ")");
		mShape.setCanSelectInProtect(canSelect);
	}

	public boolean isCanSelectInProtect() {
		writeDebugLog("Shape::isCanSelectInProtect");
		return mShape.isCanSelectInProtect();
	}

	/**
	 * 添加鼠标事件监听器。
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public void addMouseListener(java.awt.event.MouseListener l) {
		writeDebugLog("Shape::addMouseListener(" + l + ")");
		// A null listener is ignored and nothing is registered with mShape.
		if (l == null)
			return;

		if (listenerList == null) {
			listenerList = new Vector();
		}

		listenerList.add(l);

		// mShape calls this wrapper, not l. It registers for both click and motion events, because
		// mouseMoved is where entry and exit are worked out. The registration runs on every add.
		mShape.addMouseListener(this);
		mShape.addMouseMotionListener(this);
	}

	/**
	 * 处理鼠标单击事件，并转发给已注册的监听器。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseClicked(MouseEvent e) {
		writeDebugLog("Shape::mouseClicked(" + e + ")");
		// The source is replaced with this wrapper so that listeners see the macro-level Shape
		// instead of the internal object.
		e.setSource(this);

		if (!mShape.exists()) { // 被删除后，其监听器还未从事件线程中去除，重新绘制中引起的鼠标事件会执行到本方法
			removeListener();
		} else {
			// Only clicks whose point lies inside the shape's outline are forwarded; clicks
			// outside it are dropped.
			if (mShape.contains(e.getPoint())) {
				for (int i = 0; i < listenerList.size(); i++)
					((MouseListener) listenerList.get(i)).mouseClicked(e);
			}
		}
	}

	/**
	 * 处理鼠标按下事件，并转发给已注册的监听器。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mousePressed(MouseEvent e) {
		writeDebugLog("Shape::mousePressed(" + e + ")");
		e.setSource(this);

		if (!mShape.exists()) { // 被删除后，其监听器还未从事件线程中去除，重新绘制中引起的鼠标事件会执行到本方法
			removeListener();
		} else {
			// Presses are filtered by the same inside-the-outline test as clicks.
			if (mShape.contains(e.getPoint())) {
				for (int i = 0; i < listenerList.size(); i++) {
					((MouseListener) listenerList.get(i)).mousePressed(e);
				}
			}
		}
	}

	/**
	 * 处理鼠标释放事件，并转发给已注册的监听器。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseReleased(MouseEvent e) {
		writeDebugLog("Shape::mouseReleased(" + e + ")");
		// A null event skips setSource but is still passed to the listeners when the shape exists.
		if (e != null) {
			e.setSource(this);
		}

		if (!mShape.exists()) { // 被删除后，其监听器还未从事件线程中去除，重新绘制中引起的鼠标事件会执行到本方法
			removeListener();
		} else {
			// Releases are forwarded without a containment test, so a press inside followed by a
			// release outside still reaches the listeners.
			for (int i = 0; i < listenerList.size(); i++) {
				((MouseListener) listenerList.get(i)).mouseReleased(e);
			}
		}
	}

	/**
	 * 鼠标进入事件，进入判断由 mouseMoved 处理。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseEntered(MouseEvent e) {
		// Entry events from mShape are ignored; entries are derived from move events through
		// mouseEntered2 instead.
		writeDebugLog("Shape::mouseEntered(" + e + ")");
	}

	/**
	 * Decides whether a move crossed into the shape by testing both the current point and
	 * oldMoveEvent's point with mShape.contains. A first event inside, with no history, counts as
	 * an entry, and so does outside-to-inside. Inside-to-outside is handed to mouseExited2.
	 * Inside-to-inside and outside-to-outside fire nothing. In every case except the hand-off, the
	 * event is then stored as the new previous position.
	 */
	@SuppressWarnings("unchecked")
	private void mouseEntered2(MouseEvent e) {
		e.setSource(this);

		if (!mShape.exists()) { // 被删除后，其监听器还未从事件线程中去除，重新绘制中引起的鼠标事件会执行到本方法
			removeListener();
		} else {
			boolean happen_entered = false;

			boolean present_inWPA = mShape.contains(e.getPoint());

			if (oldMoveEvent == null) {
				if (present_inWPA) {
					happen_entered = true;
				}
			} else {
				Point p = oldMoveEvent.getPoint();

				boolean prev_inWPA = mShape.contains(p);

				if (!prev_inWPA && present_inWPA) {
					happen_entered = true;
				} else if (prev_inWPA && !present_inWPA) {
					// Returning right after the hand-off leaves the recording to mouseExited2.
					// That method sees the same earlier point inside and the current point
					// outside, so it reports the exit and stores the event.
					mouseExited2(e);
					return;
				}
			}

			if (happen_entered) {
				for (int i = 0; i < listenerList.size(); i++) {
					((MouseListener) listenerList.get(i)).mouseEntered(e);
				}
			}

			oldMoveEvent = e;
		}
	}

	/**
	 * 处理鼠标离开事件，并转发给已注册的监听器。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseExited(MouseEvent e) {
		writeDebugLog("Shape::mouseExited(" + e + ")");
		// Exit events from mShape go through the same boundary comparison as move events, so
		// listeners are told of an exit only when the recorded previous point was inside.
		mouseExited2(e);
	}

	/**
	 * Reports an exit only when the previous recorded point was inside and the current one is
	 * outside. An event with no previous event fires nothing but is recorded, so the next move has
	 * a baseline.
	 */
	@SuppressWarnings("unchecked")
	private void mouseExited2(MouseEvent e) {
		e.setSource(this);

		if (!mShape.exists()) { // 被删除后，其监听器还未从事件线程中去除，重新绘制中引起的鼠标事件会执行到本方法
			removeListener();
		} else {
			// Events whose point is inside return here without updating oldMoveEvent, so the
			// stored baseline is kept.
			if (mShape.contains(e.getPoint()))
				return;
			boolean happen_exited = false;
			boolean present_inWPA = mShape.contains(e.getPoint());

			if (oldMoveEvent != null) {
				Point p = oldMoveEvent.getPoint();
				boolean prev_inWPA = mShape.contains(p);

				if (prev_inWPA && !present_inWPA) {
					happen_exited = true;
				} else if (!prev_inWPA && present_inWPA) {
					mouseEntered2(e);
					return;
				}
			}

			if (happen_exited) {
				for (int i = 0; i < listenerList.size(); i++) {
					((MouseListener) listenerList.get(i)).mouseExited(e);
				}
			}

			oldMoveEvent = e;
		}
	}

	/**
	 * 移除鼠标事件监听器。
	 * 
	 * @param l
	 *            监听器对象。
	 */
	@SuppressWarnings("unchecked")
	public void removeMouseListener(java.awt.event.MouseListener l) {
		// A null listener is ignored. Otherwise l is taken out of listenerList, and mShape is then
		// asked to drop this wrapper as both mouse and motion listener, however many entries
		// remain in the list.
		writeDebugLog("Shape::removeMouseListener(" + l + ")");
		if (l == null)
			return;

		if (listenerList != null) {
			listenerList.remove(l);
		}

		mShape.removeMouseListener(this);
		mShape.removeMouseMotionListener(this);
	}

	/**
	 * 鼠标拖动事件，不做处理。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseDragged(MouseEvent e) {
		// Drags are ignored, so they neither fire events nor update oldMoveEvent.
		writeDebugLog("Shape::mouseDragged(" + e + ")");
	}

	/**
	 * 处理鼠标移动事件，据此判断鼠标进入或离开图形。
	 * 
	 * @param e
	 *            鼠标事件。
	 */
	public void mouseMoved(MouseEvent e) {
		writeDebugLog("Shape::mouseMoved(" + e + ")");
		// Synchronized on this, so concurrent move events cannot interleave their reads and writes
		// of oldMoveEvent. A result of 0 or more from isInWPShape counts as inside; a negative
		// result counts as outside.
		synchronized (this) {
			if (isInWPShape(e) >= 0) {
				mouseEntered2(e);
			} else {
				mouseExited2(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void removeListener() {
		// Each stored listener is passed to mShape.removeMouseListener; listenerList itself is
		// left unchanged, so this Shape still holds those listeners.
		for (int i = 0; i < listenerList.size(); i++) {
			mShape.removeMouseListener((MouseListener) listenerList.get(i));
		}
	}

	public void changePicture(String path) {
		writeDebugLog("Shape::changePicture(" + path + ")");
		// The scheme test runs on a lowercased copy, so "HTTPS:" and "Ftp:" match too. Such paths
		// are replaced by the local path that Utilities.download returns, and an IOException
		// becomes a MacroRunException carrying its message. A null path throws
		// NullPointerException here.
		String path1 = path.toLowerCase();
		if (path1.startsWith("http:") || path1.startsWith("https:") || path1.startsWith("ftp:")) {
			try {
				path = Utilities.download(path);
			} catch (IOException ioe) {
				throw new MacroRunException(ioe.getMessage());
			}
		}
		File file = new File(path);
		// The existence check covers both local and downloaded paths, so a missing file raises
		// MacroRunException before the picture is changed.
		if (!file.exists())
			throw new MacroRunException("\u6587\u4ef6\u4e0d\u5b58\u5728: " + path);

		mShape.changePicture(path);
	}

	public void setAlternativeText(String str) {
		writeDebugLog("Shape::setAlternativeText(" + str + ")");
		mShape.setAlternativeText(str);
	}

	public String getAlternativeText() {
		writeDebugLog("Shape::getAlternativeText");
		return mShape.getAlternativeText();
	}

	public void setOrder(int index) {
		writeDebugLog("Shape::setOrder(" + index + ")");
		// Values 1 to 4 go to changeOrder unchanged, 5 sets layout index 3 and 6 sets layout index
		// 4 through setLayoutIndex. Any other value, including 0, raises MacroRunException, even
		// though changeOrder itself accepts 0.
		switch (index) {
		case 1:
		case 2:
		case 3:
		case 4:
			changeOrder(index);
			break;
		case 6:
			setLayoutIndex(4);
			break;
		case 5:
			setLayoutIndex(3);
			break;
		default:
			throw new MacroRunException("\u5e38\u91cf\u4e0d\u5b58\u5728: " + index);
		}
	}

	public long getZOrderPosition() {
		writeDebugLog("Shape::getZOrderPosition");
		// Adds 1 to mShape's layer index, so layer 0 is reported as 1.
		return mShape.getLayerIndex() + 1;
	}

	public int isInWPShape(MouseEvent e) {
		writeDebugLog("Shape::isInWPShape(" + e + ")");
		// Returns the raw isInShape code; mouseMoved treats 0 and above as inside the shape.
		return mShape.isInShape(e);
	}

	public void setCanFormatDialog(boolean canFormatDialog) {
		writeDebugLog("Shape::setCanFormatDialog(" + canFormatDialog + ")");
		mShape.setCanFormatDialog(canFormatDialog);
	}

	/**
	 * 内容保护。
	 * 
	 * @param bool
	 *            布尔值
	 */
	public void setContentLock(boolean bool) {
		writeDebugLog("Shape::setContentLock(" + bool + ")");
		mShape.setContentLock(bool);
	}

	/**
	 * 设置超级连接。
	 * 
	 * @param hyperlink
	 *            超级连接对象。
	 */
	public void setHyperlink(Hyperlink hyperlink) {
		writeDebugLog("Shape::setHyperlink(" + hyperlink + ")");
		// A null hyperlink is rejected. A null show text is replaced with an empty string on the
		// Hyperlink object before its inner link is handed to mShape.
		if (hyperlink == null)
			throw new MacroRunException("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a: hyperlink");

		String showText = hyperlink.getShowText();

		if (showText == null || showText.equals("")) {
			showText = showText == null ? "" : showText;
			hyperlink.setShowText(showText);
		}

		mShape.setHyperlink(hyperlink.getMHyperlink());
	}

	/**
	 * 返回 Hyperlink 对象。
	 * 
	 * @return Hyperlink 对象。
	 */
	public Hyperlink getHyperlink() {
		writeDebugLog("Shape::getHyperlink");
		// Returns null when the shape has no link; otherwise a new wrapper tied to the owner
		// document is built on each call.
		CustomBarActionListener m = mShape.getHyperlink();

		if (m == null)
			return null;

		return new Hyperlink(getApplication(), this, mShape.getOwnerDocument(), m);
	}

	/** 删除超级连接 */
	public void removeHyperlink() {
		writeDebugLog("Shape::removeHyperlink");
		mShape.removeHyperlink();
	}

	/**
	 * 设置是否可见。
	 * 
	 * @param b
	 *            是否可见，布尔值。
	 */
	public void setVisible(boolean b) {
		writeDebugLog("Shape::setVisible(" + b + ")");
		mShape.setVisible(b);
	}

	/** 是否可见 */
	public boolean isVisible() {
		writeDebugLog("Shape::isVisible");
		return mShape.isVisible();
	}

	public boolean isValidLinkTarget(Shape shape) {
		writeDebugLog("Shape::isValidLinkTarget(" + shape + ")");
		// TODO: FINISH THIS FUNCTION...
		return false;
	}

	public void setNextLinkTextFrame(Shape shape) {
		writeDebugLog("Shape::setNextLinkTextFrame(" + shape + ")");
		// TODO: FINISH THIS FUNCTION...
	}

	/**
	 * 获取下一个链接文本框
	 * 
	 * @return
	 */
	public Shape getNextLinkTextFrame() {
		writeDebugLog("Shape::getNextLinkTextFrame");
		// TODO: FINISH THIS FUNCTION...
		return null;
	}

	/** 获取前一个链接文本框 */
	public Shape getPreviousLinkTextFrame() {
		writeDebugLog("Shape::getPreviousLinkTextFrame");
		// TODO: FINISH THIS FUNCTION...
		return null;
	}

	/**
	 * 和大小相关。尚未实现，仅记录调试日志。
	 * 
	 * @param i
	 *            int
	 * @param j
	 *            int
	 * @param d1
	 *            double
	 * @param d2
	 *            double
	 * @param b
	 *            boolean
	 */
	public void setLocate(int i, int j, double d1, double d2, boolean b) {
		writeDebugLog("Shape::setLocate(" + i + "," + j + "," + d1 + "," + d2 + "," + b + ")");
	}

	/**
	 * @param canSelect
	 *            是否可选取的布尔值
	 */
	public void setCanSelect(boolean canSelect) {
		writeDebugLog("Shape::setCanSelect(" + canSelect + ")");
		mShape.setCanSelect(canSelect);
	}

	/**
	 * @return 是否可选取
	 */
	public boolean getCanSelect() {
		writeDebugLog("Shape::getCanSelect");
		return mShape.getCanSelect();
	}

	/**
	 * @param canDrawSelectPoint
	 *            是否绘制选取点
	 */
	public void setDrawSelectFlag(boolean canDrawSelectPoint) {
		writeDebugLog("Shape::setDrawSelectFlag(" + canDrawSelectPoint + ")");
		// Switches the selection handles and the popup menu together. getDrawSelectFlag reads only
		// the handle flag, so a later setPopupMenuEnabled call does not change what it reports.
		mShape.setSelectedPointVisible(canDrawSelectPoint);
		mShape.setPopupMenuEnabled(canDrawSelectPoint);
	}

	/**
	 * @return 是否绘制选取点
	 */
	public boolean getDrawSelectFlag() {
		writeDebugLog("Shape::getDrawSelectFlag");
		return mShape.isSelectedPointVisible();
	}

	/**
	 * @param visible
	 *            是否显示选取点
	 */
	public void setSelectedPointVisible(boolean visible) {
		writeDebugLog("Shape::setSelectedPointVisible(" + visible + ")");
		mShape.setSelectedPointVisible(visible);
	}

	/**
	 * 返回选取点是否可见
	 * 
	 * @return
	 */
	public boolean isSelectedPointVisible() {
		writeDebugLog("Shape::isSelectedPointVisible");
		return mShape.isSelectedPointVisible();
	}

	/**
	 * @param canPopupMenu
	 *            是否可弹出菜单
	 */
	public void setPopupMenuEnabled(boolean canPopupMenu) {
		writeDebugLog("Shape::setPopupMenuEnabled(" + canPopupMenu + ")");
		mShape.setPopupMenuEnabled(canPopupMenu);
	}

	/**
	 * @return 是否具有弹出菜单功能
	 */
	public boolean isPopupMenuEnabled() {
		writeDebugLog("Shape::isPopupMenuEnabled");
		return mShape.isPopupMenuEnabled();
	}

	/**
	 * @param hashValue
	 *            图形对象的Hash值
	 */
	public void setPictureHashValue(byte[] hashValue) {
		writeDebugLog("Shape::setPictureHashValue(" + hashValue + ")");
		// A null hash is ignored and the previous value is kept.
		if (hashValue == null)
			return;

		mShape.setPictureHashValue(hashValue);
	}

	/**
	 * 取得图形对象的Hash值
	 * 
	 * @return byte[]
	 */
	public byte[] getPictureHashValue() {
		writeDebugLog("Shape::getPictureHashValue");
		return mShape.getPictureHashValue();
	}

	/**
	 * @param info
	 *            图片信息
	 */
	public void setPictureInfo(String[] info) {
		writeDebugLog("Shape::setPictureInfo(" + info + ")");
		// A null info array is ignored and the previous value is kept.
		if (info != null)
			mShape.setPictureInfo(info);
	}

	/**
	 * @return info - 图片信息
	 */
	public String[] getPictureInfo() {
		writeDebugLog("Shape::getPictureInfo");
		return mShape.getPictureInfo();
	}

	/**
	 * @return GroupShapes对象。
	 */
	public abstract GroupShapes getGroupShapes();

	/**
	 * 返回是否正在编辑
	 * 
	 * @return 是否正在编辑
	 */
	public boolean isEditing() {
		writeDebugLog("Shape::isEditing");
		return mShape.isEditing();
	}

	/**
	 * 返回页号
	 * 
	 * @return 页号
	 */
	public int getPageIndex() {
		writeDebugLog("Shape::getPageIndex");
		int ind = mShape.getPageIndex();

		// Turns mShape's page index into a one-based number: 0 becomes 1 and 4 becomes 5. Every
		// negative value is returned as -1.
		if (ind > -1)
			return ind + 1;
		else
			return -1;
	}

	/**
	 * 返回对象类型
	 * 
	 * @return 对象类型
	 */
	public int getObjectType() {
		writeDebugLog("Shape::getObjectType");
		return mShape.getObjectType();
	}

	/**
	 * 返回包含该图形的最小矩形面积（屏幕坐标）
	 * 
	 * @return Rectangle
	 */
	public Rectangle getBoundsOnScreen() {
		writeDebugLog("Shape::getBoundsOnScreen");
		// The four bounds getters cover the four combinations of mShape.getBounds' two flags: the
		// first is true for the screen-coordinate variants, and the second is true for the
		// showing-width variants.
		return mShape.getBounds(true, false);
	}

	/**
	 * 获得选定图形最小矩形
	 * 
	 * @return Rectangle
	 */
	public Rectangle getBounds() {
		writeDebugLog("Shape::getBounds");
		return mShape.getBounds(false, false);
	}

	/**
	 * 获得选定图形最小矩形，反映出可见宽度大小
	 * 
	 * @return Rectangle
	 */
	public Rectangle getShowingBounds() {
		writeDebugLog("Shape::getShowingBounds");
		return mShape.getBounds(false, true);
	}

	/**
	 * 获得选定图形最小矩形，反映出可见宽度大小（屏幕坐标）
	 * 
	 * @return Rectangle
	 */
	public Rectangle getShowingBoundsOnScreen() {
		writeDebugLog("Shape::getShowingBoundsOnScreen");
		return mShape.getBounds(true, true);
	}

	/**
	 * 设置到达鼠标停留该对象一定时间出现的提示字眼
	 * 
	 * @param text
	 *            要显示的提示字眼
	 */
	public void setTooltipText(String text) {
		writeDebugLog("Shape::setTooltipText(" + text + ")");
		mShape.setToolTipText(text);
	}

	/**
	 * 获得到达鼠标停留该对象一定时间出现的提示字眼
	 * 
	 * @return 所设置的提示字眼
	 */
	public String getToolTipText() {
		writeDebugLog("Shape::getToolTipText");
		return mShape.getToolTipText();
	}

	/**
	 * 显示布局按钮
	 * 
	 * @param visible
	 */
	public void setLayoutButtonVisible(boolean visible) {
		writeDebugLog("Shape::setLayoutButtonVisible(" + visible + ")");
		mShape.setLayoutButtonVisible(visible);
	}

	/**
	 * 布局按钮是否显示
	 * 
	 * @return
	 */
	public boolean isLayoutButtonVisible() {
		writeDebugLog("Shape::isLayoutButtonVisible");
		return mShape.isLayoutButtonVisible();
	}

	/**
	 * boolean属性，显示图片是否有效
	 * 
	 * @return 是否有效
	 */
	public boolean isValidPicture() {
		writeDebugLog("Shape::isValidPicture");
		return mShape.isValidPicture();
	}

	public void scaleHeight(float ft, boolean bool) {
		writeDebugLog("Shape::scaleHeight(" + ft + "," + bool + ")");
		// The factor becomes an integer percentage by truncation: 1.5 gives 150 and 0.335 gives
		// 33, because 33.5 is cut to 33.
		mShape.scaleHeight((int) (ft * 100), bool);
	}

	public void scaleWidth(float ft, boolean bool) {
		writeDebugLog("Shape::scaleWidth(" + ft + "," + bool + ")");
		// Width uses the same truncated percentage as scaleHeight, so 0.999 becomes 99, not 100.
		mShape.scaleWidth((int) (ft * 100), bool);
	}
}
