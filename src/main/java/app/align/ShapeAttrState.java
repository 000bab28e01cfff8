/*
 * Keeps, for the current selection of drawing objects, one value and one change flag per shape
 * attribute, so a settings dialog can show the values the objects share and write back only what
 * the user altered. Each fetch method reads the shared value into a field, using -1, null or
 * Integer.MAX_VALUE where the objects differ or have none. Each set method compares a dialog value
 * against that field and raises the matching flag only on a real difference. applyEdits then walks
 * the flags in a fixed order, writes the changed attributes through AttLibUtil, PictureFormat,
 * TableActions and the attribute table, and bundles the undo records into one Command. Calls
 * therefore run fetch, then set, then applyEdits, and resetState or clear returns the fields it
 * lists to their blank values.
 */
package app.align;

import game.commonkit.CellAttributes;
import app.shape.GroupShape;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.CellSheet;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.AppPaths;

import app.doc.ShapeCollector;
import app.format2.PictureObject;
import app.multipage.MultiPageUtil;
import app.name.NameRegistry;
import app.drawing.reader.PictureWriter;
import app.shape.connector.ShapeTextAccess;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.AttributeChangeCommand;
import app.shape.edit.FillAttributeAction;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeAttrs;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeEditor;
import app.shape.edit.ShapeHelper;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeStateUtil;
import app.shape.edit.ShapeUtils;
import app.shape.edit.StopEditAction;
import app.shape.edit.TableActions;
import app.shape.jalsalio.JalsaLioLayout;
import app.sheet.state.SheetState;
import app.sheet.view.SheetView;
import app.view.text.caret.CaretState;
import app.text.host.TextHostView;
import app.view2.ContentModel;
import app.view2.ContentView;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JComponent;

/**
 * 本类用于保存各种绘笔的工具属性的状态
 */
public class ShapeAttrState {

	/** 当前文档中的属性表 */
	protected AttrTable document;

	/** 缺省的属性索引号（这里是选择对象都有）*/
	protected int defaultKey = 268435479;

	/** 属性的记录标志*/
	private int flagBits = 0;

	/** 对象的样式，记录相同线宽的索引**/
	private int cellIndex = -1;

	/**
	 * Raised by setCellIndex only for a new index other than -1 that differs from the one fetched.
	 * In applyEdits it makes every flattened object's fill be rewritten, either on its own or
	 * together with fillIndexChanged.
	 */
	private boolean cellIndexChanged = false;

	/**
	 * Fill value that applyEdits writes with each object's fill; -1 is the blank value that
	 * setFillIndex ignores.
	 */
	private int fillIndex = -1;

	private boolean fillIndexChanged = false;

	/**
	 * Rotate-with-shape value of the style that fetchCellIndex read. When both it and the same
	 * value of a newly chosen style are -1, setCellIndex raises leftLinkSet, and applyEdits then
	 * copies each object's own value into the new style.
	 */
	private int leftLink = -1;

	private boolean leftLinkSet = false;

	/**
	 * Tile-mode value of the fetched style. It is used like leftLink, but setCellIndex checks it
	 * only when the new style's fill type is 3.
	 */
	private int rightLink = -1;

	private boolean rightLinkSet = false;

	private int groupIndex = -1;

	private boolean groupChanged = false;

	/**
	 * setRowOffset accepts only values that are not negative, while setColOffset rejects only -1,
	 * so a negative column offset other than -1 still counts as a change.
	 */
	private int rowOffset = -1;

	private boolean rowOffsetChanged = false;

	private int colOffset = -1;

	private boolean colOffsetChanged = false;

	/**
	 * setLineWidth counts a change only when the new width is not -1 and differs from the fetched
	 * width by at least 0.01, so 1.005 against 1.0 is not a change while 1.5 is.
	 */
	private float lineWidth = -1;

	private boolean lineWidthChanged = false;

	private int shapeVariant = -1;

	private boolean shapeVariantChanged = false;

	private int beginArrowStyle = -1;

	private boolean beginArrowStyleChanged = false;

	private int beginArrowSize = -1;

	private boolean beginArrowSizeChanged = false;

	private int endArrowStyle = -1;

	private boolean endArrowStyleChanged = false;

	private int endArrowSize = -1;

	private boolean endArrowSizeChanged = false;

	/**
	 * Wanted height for a resize; setTargetHeight needs a move of at least 0.1. getTargetHeight
	 * returns this field without reading the objects when isSizeChanged is true, so a height
	 * already typed is not replaced by the objects' height.
	 */
	private float targetHeight = -1;

	private boolean targetHeightChanged = false;

	private float targetWidth = -1;

	private boolean targetWidthChanged = false;

	private int alignment = -1;

	private boolean alignmentChanged = false;

	/**
	 * Height as a percentage of a base height. applyEdits turns it into a size only when neither
	 * an absolute width nor an absolute height was set.
	 */
	private int percentY = -1;

	private boolean percentYChanged = false;

	private int percentX = -1;

	private boolean percentXChanged = false;

	/**
	 * 1 when every object keeps its aspect ratio and 0 when none does; a mixed selection keeps the
	 * earlier value, which is -1 after a reset. In applyEdits a value of 1 makes a width or height
	 * edit scale the other side.
	 */
	private int lockRatio = -1;

	private boolean lockRatioChanged = false;

	private int rotation = -1;

	private boolean rotationChanged = false;

	private int printMode = -1;

	private boolean printModeChanged = false;

	private int halfDrag = -1;

	private boolean halfDragChanged = false;

	private int cellPosition = -1;

	private boolean cellPositionChanged = false;

	private int textAttIndex = -1;

	private boolean textAttIndexChanged = false;

	private float marginLeft = -1;

	private float marginTop = -1;

	private float marginRight = -1;

	private float marginBottom = -1;

	/**
	 * One flag for all four margins; applyEdits then writes the four together, each taken from its
	 * own field.
	 */
	private boolean marginsChanged = false;

	private int textAttrU = -1;

	private boolean textAttrUChanged = false;

	/**
	 * Protected and read by setCellPosition, which can also force it to 0. setTextAttrMode turns a
	 * 1 into 0 while any size or percent edit is pending.
	 */
	protected int textAttrMode = -1;

	private boolean textAttrModeChanged = false;

	/** The auto-fit state (fetchTextAttrMode) that the shape dialog read when it loaded the text settings. */
	public int savedFitShape = -1;

	private int textAttributes = -1;

	private boolean textAttributesChanged = false;

	private int textAttrS = -1;

	private boolean textAttrSChanged = false;

	private int textAttrW = -1;

	private boolean textAttrWChanged = false;

	private int textAttrA = -1;

	private boolean textAttrAChanged = false;

	private int textAttrM = -1;

	private boolean textAttrMChanged = false;

	private int contentLock = -1;

	private boolean contentLockChanged = false;

	private int positionLock = -1;

	private boolean positionLockChanged = false;

	private String objectName = null;

	private boolean objectNameChanged = false;

	/**
	 * Anchor coordinate measured in the first object's container. fetchAnchor sets an axis to
	 * Integer.MAX_VALUE when the objects differ on it, and setAnchor treats that value as no input
	 * for the axis.
	 */
	private float anchorX;

	private float anchorY;

	/**
	 * Only setAnchor, setAnchorValues, fetchAnchorValues and resetState write these. fetchAnchor
	 * leaves them alone, so setAnchor compares row and column against whatever they last held.
	 */
	private int anchorRow;

	private int anchorCol;

	/**
	 * anchorChanged comes from setAnchor and leads to ShapeUtils.applyAnchor; anchorPosChanged
	 * comes from setAnchorValues and leads to AttLibUtil.applyAnchorValues.
	 */
	private boolean anchorChanged = false;

	private boolean anchorPosChanged = false;

	/**
	 * Bounds start at Integer.MAX_VALUE, the value every bound setter ignores. They all share
	 * boundsChanged, so changing any one of them sends the whole set to the crop step of
	 * applyEdits.
	 */
	private float boundLeft = Integer.MAX_VALUE;

	private float boundTop = Integer.MAX_VALUE;

	private float boundRight = Integer.MAX_VALUE;

	private float boundBottom = Integer.MAX_VALUE;

	private float boundWidth = Integer.MAX_VALUE;

	private float boundHeight = Integer.MAX_VALUE;

	private float originX = Integer.MAX_VALUE;

	private float originY = Integer.MAX_VALUE;

	/**
	 * applyEdits recomputes these from the bound and origin fields before cropping, so values
	 * passed to the delta setters matter there only by raising boundsChanged.
	 */
	private float deltaLeft = Integer.MAX_VALUE;

	private float deltaWidth = Integer.MAX_VALUE;

	private float deltaTop = Integer.MAX_VALUE;

	private float deltaHeight = Integer.MAX_VALUE;

	private boolean boundsChanged = false;

	private int fillPattern = -1;

	/**
	 * Second half of the pair that fetchFillPattern reads; setFillPattern treats a change in
	 * either half as a change.
	 */
	private float fillPatternValue = 0.0f;

	private boolean fillPatternChanged = false;

	private int gradientIndex = -1;

	private boolean gradientIndexChanged = false;

	/**
	 * Starts at 0, the Java default, not at -1. setSaturation accepts only values from -1 to 1.
	 */
	private float saturation;

	private boolean saturationChanged;

	private float hue;

	private boolean hueChanged;

	private int colorTemperature;

	private boolean colorTemperatureChanged;

	private int contrast = -1;

	private boolean contrastChanged;

	private int selectionIndex = -1;

	private boolean selectionIndexChanged = false;

	private int contentFlag = -1;

	private boolean contentFlagChanged;

	private int textScale = -1;

	private boolean textScaleChanged;

	private float shapeScale = -1;

	private boolean shapeScaleChanged;

	/**
	 * Also serves as a cache: once it is non-null, getAltText returns it without reading the
	 * objects.
	 */
	private String altText = null;

	private boolean altTextChanged = false;

	private String altTextTitle = null;

	private boolean altTextTitleChanged = false;

	/**
	 * Read in the constructor only for application type 0 when the parent is an ObjectMediatorHub;
	 * otherwise they stay 0, and 0 turns off the page clamping in the locked-ratio resize of
	 * applyEdits.
	 */
	private float pageWidthLimit, pageHeightLimit;

	/**
	 * First and last entries of the cell range. getCellRange records them, and applyEdits writes
	 * them back as a two-element array when rangeChanged is set.
	 */
	private int rangeStart = -1, rangeEnd = -1;

	private boolean rangeChanged = false;

	/**
	 * Records the range that ShapeHelper reports as the baseline; a null result returns null and
	 * leaves the earlier values in place.
	 */
	public int[] getCellRange(ISolidObject[] s) {
		int[] result = ShapeHelper.getCellRange(s);
		if (result != null) {
			rangeStart = result[0];
			rangeEnd = result[1];
		}
		return result;
	}

	/**
	 * The array must hold at least two entries. There is no -1 guard, so any difference in either
	 * end raises rangeChanged.
	 */
	public void setCellRange(int[] range) {
		if (rangeStart != range[0] || rangeEnd != range[1]) {
			rangeStart = range[0];
			rangeEnd = range[1];
			rangeChanged = true;
		}
	}

	/**
	 * When set, each of these table arrays is handed to TableActions by applyEdits; resetState
	 * does not clear them.
	 */
	private float[] fillStyleArr;

	protected void setFillStyleArr(float[] values) {
		fillStyleArr = values;
	}

	private Object[] cellValueArr;

	protected void setCellValueArr(Object[] values) {
		cellValueArr = values;
	}

	private float[] colWidthArr;

	protected void setColWidthArr(float[] values) {
		colWidthArr = values;
	}

	private Object[] cellDataArr;

	protected void setCellDataArr(Object[] values) {
		cellDataArr = values;
	}

	/**
	 * Unlike most int fields these start at 0, the Java default, and their setters ignore negative
	 * values.
	 */
	private int lineAttributeI, lineAttributeG;
	private boolean lineAttributeIChanged, lineAttributeGChanged;

	/**
	 * Stores the common line attribute as the baseline for setLineAttributeI and returns it, both
	 * in one assignment expression.
	 */
	public int fetchLineAttributeI(ISolidObject[] objs) {
		return lineAttributeI = AttLibUtil.getCommonLineAttribute(document, objs);
	}

	public void setLineAttributeI(int i) {
		if (i >= 0 && lineAttributeI != i) {
			lineAttributeI = i;
			lineAttributeIChanged = true;
		}
	}

	public int fetchLineAttributeG(ISolidObject[] objs) {
		return lineAttributeG = AttLibUtil.getCommonLineAttributeH(document, objs);
	}

	public void setLineAttributeG(int i) {
		if (i >= 0 && lineAttributeG != i) {
			lineAttributeG = i;
			lineAttributeGChanged = true;
		}
	}

	/** 外围的绘笔控制器 */
	protected ShapeView view;

	/**
	 * In a locked-ratio resize, true makes the height drive the width even when the width was the
	 * edited value.
	 */
	protected boolean sizeFixed;

	/**
	 * When true, an absolute size edit sets targetWidth and targetHeight directly and skips the
	 * aspect-ratio handling.
	 */
	protected boolean forceSize;

	protected boolean forceFlag;

	/**
	 * 构造函数
	 * @param table 文档中的属性表
	 * @param view 外围的绘笔功能控制器
	 */
	public ShapeAttrState(AttrTable table, ShapeView view) {
		document = table;
		this.view = view;
		// The main control comes from the view's mediator, so the view must already have one;
		// applyEdits and the apply helpers pass mainControl throughout.
		mainControl = view.getMediator().getMainControl();

		// Page limits are read only here and only for application type 0; the model is fetched
		// from the parent hub.
		if (view.getAppType() == 0) {
			Container container = ((JComponent) view).getParent();
			if (container instanceof ObjectMediatorHub) {
				SheetModel2 model = (SheetModel2) ((ObjectMediatorHub) container)
						.invoke(11, null);
				pageWidthLimit = model.getPageWidth();
				pageHeightLimit = model.getPageHeight();
			}
		}
	}

	/**
	 * 设置纸张对象的标志状态
	 * @param flag int 标志索引
	 * @param sign boolean 标志的状态
	 */
	public void setCellFlag(int flag, boolean sign) {
		// Bits are indexed by flag. Java masks an int shift to five bits, so flag 32 touches bit
		// 0.
		if (sign) {
			flagBits |= (1 << flag);
		} else {
			// x ^ (x & bit) clears the bit whether or not it was set: 0b101 with flag 2 gives
			// 0b001, and with flag 1 it stays 0b101.
			flagBits ^= (flagBits & (1 << flag));
		}
	}

	/**
	 * applyEdits tests flag 0 to decide whether a new style is merged with each object's current
	 * fill or only gets the fill value set on top of it.
	 */
	public boolean isCellFlagSet(int flag) {
		if ((flagBits & (1 << flag)) != 0) {
			return true;
		}
		return false;
	}

	public void setCellIndex(int ind) {
		// Runs before the change test, so a repeated or -1 index still calls addReference with
		// true for the current index. A real change then calls it with false for the new index,
		// the same call that fetchCellIndex makes.
		document.addReference(268435479, cellIndex, true);
		if (ind != -1 && ind != cellIndex) {
			cellIndex = ind;
			cellIndexChanged = true;

			document.addReference(268435479, cellIndex, false);

			// Fill type of the chosen style. Only a valid type other than -1 leads to the link
			// checks below, and only type 3 also checks the tile mode.
			int levelIndex = CellAttributes3.getFillType(document, 268435479, cellIndex);
			if (DoorsUtil.isValid(levelIndex) && levelIndex != -1) {
				int leftIndex = CellAttributes3.getRotateWithShape(document, 268435479, cellIndex);
				if (leftIndex == -1 && leftLink == -1) {
					leftLinkSet = true;
				}
				if (levelIndex == 3) {
					int rightIndex = CellAttributes3.getTileMode(document, 268435479, cellIndex);
					if (rightIndex == -1 && rightLink == -1) {
						rightLinkSet = true;
					}
				}
			}
		}
	}

	/**
	 * 从对象集合中取出样式的索引
	 * @param objs ISolidObject[] 对象集合
	 * @return int 样式的索引
	 */
	public int fetchCellIndex(ISolidObject[] objs) {
		// In fullMode the common style is read through MultiPageUtil without the attribute table;
		// otherwise AttLibUtil resolves it against document.
		if (fullMode) {
			cellIndex = MultiPageUtil.getCommonCellIndex(objs);
		} else {
			cellIndex = AttLibUtil.getCommonCellIndex(document, objs);
		}
		document.addReference(268435479, cellIndex, false);
		// When the selection state is reset, the left and right link are recorded.
		leftLink = CellAttributes3.getRotateWithShape(document, defaultKey, cellIndex);
		rightLink = CellAttributes3.getTileMode(document, defaultKey, cellIndex);

		return cellIndex;
	}

	/**
	 * 设置联合键
	 * @param ind int 联合键的索引值
	 */
	public void setGroupIndex(int ind) {
		// Makes the same true call for the old index as setCellIndex but none for the new index;
		// applyEdits instead brackets the line writes with a false call and a true call.
		document.addReference(268435479, groupIndex, true);
		if (ind != -1 && ind != groupIndex) {
			groupIndex = ind;
			groupChanged = true;
		}
	}

	/**
	 * 从选择的对象中读取联合键
	 * @param objs ISolidObject[] 对象集合
	 * @return int 联合键索引
	 */
	public int fetchGroupIndex(ISolidObject[] objs) {
		groupIndex = AttLibUtil.getCommonGroupIndex(document, objs);
		document.addReference(268435479, groupIndex, false);
		return groupIndex;
	}

	/**
	 * 设置超链接
	 * @param ind int 超链接的索引值
	 */
	public void setLinkIndex(int ind) {
		// Unlike setCellIndex, the call made here for the current index passes false.
		document.addReference(268435479, selectionIndex, false);
		if (ind != -1 && ind != selectionIndex) {
			selectionIndex = ind;
			selectionIndexChanged = true;
		}
	}

	/**
	 * 从选择的对象中读取超链接
	 * @param objs ISolidObject[] 对象集合
	 * @return int 超链接的索引值
	 */
	public int fetchLinkIndex(ISolidObject[] objs) {
		selectionIndex = AttLibUtil.getCommonLinkIndex(document, objs);
		document.addReference(268435479, selectionIndex, false);
		return selectionIndex;
	}

	public void setFillIndex(int ind) {
		if (ind != -1 && ind != fillIndex) {
			fillIndex = ind;
			fillIndexChanged = true;
		}
	}

	/**
	 * 从选择的对象中读取填充角色
	 * @param objs ISolidObject[] 对象集合
	 * @return int 角色索引
	 */
	public int fetchFillIndex(ISolidObject[] objs) {
		// Groups are flattened first and only the objects that AttLibUtil accepts for fill are
		// kept, so a group's fill is read from its members.
		objs = AttLibUtil.filterFillObjects(
				ShapeObjectUtils.flattenGroupArray(objs));
		fillIndex = ShapeAttrs.getFillIndex(document, objs);
		return fillIndex;
	}

	/**
	 * 从选择的对象中读取填充角色
	 * @param objs ISolidObject[] 对象集合
	 * @return int 角色索引
	 */
	public int fetchFillMode(ISolidObject[] objs) {
		// Reads from the line objects among the flattened selection and returns the mode without
		// storing it in any field.
		objs = AttLibUtil.filterLineObjects(
				ShapeObjectUtils.flattenGroupArray(objs));
		return ShapeAttrs.getFillMode(document, objs);
	}

	public void setRowOffset(int offset) {
		if (offset >= 0 && offset != rowOffset) {
			rowOffset = offset;
			rowOffsetChanged = true;
		}
	}

	/**
	 * 从选择的对象中读取线宽的偏移值
	 * @param objs ISolidObject[] 对象集合
	 * @return int 偏移值索引
	 */
	public int fetchRowOffset(ISolidObject[] objs) {
		rowOffset = AttLibUtil.getCommonRowOffset(document, objs);
		return rowOffset;
	}

	public void setColOffset(int offset) {
		if (offset != -1 && offset != colOffset) {
			colOffset = offset;
			colOffsetChanged = true;
		}
	}

	/**
	 * 读取填充图像的偏移值
	 * @param objs ISolidObject[] 对象集合
	 * @return int 图像的偏移值
	 */
	public int fetchColOffset(ISolidObject[] objs) {
		colOffset = AttLibUtil.getCommonColOffset(document, objs);
		return colOffset;
	}

	public void setLineWidth(float width) {
		if (width != -1 && Math.abs(width - lineWidth) >= 0.01f) {
			lineWidth = width;
			lineWidthChanged = true;
		}
	}

	/**
	 * 从一个对象集合中读取线条的宽度
	 * @param objs ISolidObject[] 对象集合
	 * @return float 线条宽度
	 */
	public float fetchLineWidth(ISolidObject[] objs) {
		lineWidth = AttLibUtil.getCommonFloatAttr(document, objs);
		return lineWidth;
	}

	public void setShapeVariant(int variant) {
		if (variant != -1 && variant != shapeVariant) {
			shapeVariant = variant;
			shapeVariantChanged = true;
		}
	}

	/**
	 * Groups are flattened so that a group reports the value of its members; ShapeHelper decides
	 * what a mix of values gives.
	 */
	public int fetchShapeVariant(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);
		shapeVariant = ShapeHelper.getShapeVariant(objs);
		return shapeVariant;
	}

	public void setBeginArrowStyle(int style) {
		if (style >= 0 && style != beginArrowStyle) {
			beginArrowStyle = style;
			beginArrowStyleChanged = true;
		}
	}

	public int fetchBeginArrowStyle(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);
		beginArrowStyle = ShapeHelper.getBeginArrowStyle(objs);
		return beginArrowStyle;
	}

	public void setBeginArrowSize(int size) {
		if (size >= 0 && size != beginArrowSize) {
			beginArrowSize = size;
			beginArrowSizeChanged = true;
		}
	}

	public int fetchBeginArrowSize(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);
		beginArrowSize = ShapeHelper.getBeginArrowSize(objs);
		return beginArrowSize;
	}

	public void setEndArrowStyle(int style) {
		if (style >= 0 && style != endArrowStyle) {
			endArrowStyle = style;
			endArrowStyleChanged = true;
		}
	}

	public int fetchEndArrowStyle(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);
		endArrowStyle = ShapeHelper.getEndArrowStyle(objs);
		return endArrowStyle;
	}

	public void setEndArrowSize(int size) {
		if (size >= 0 && size != endArrowSize) {
			endArrowSize = size;
			endArrowSizeChanged = true;
		}
	}

	public int fetchEndArrowSize(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);
		endArrowSize = ShapeHelper.getEndArrowSize(objs);
		return endArrowSize;
	}

	public void setTargetHeight(float height) {
		if (height != -1 && Math.abs(height - targetHeight) >= 0.1f) {
			targetHeight = height;
			targetHeightChanged = true;
		}
	}

	/**
	 * When isSizeChanged is true the stored height is returned untouched; a null selection also
	 * keeps the stored value.
	 */
	public float getTargetHeight(ISolidObject[] objs, boolean isDimension,
			boolean isSizeChanged) {
		if (isSizeChanged) {
			return targetHeight;
		}
		if (objs != null) {
			targetHeight = ShapeHelper.getHeight(objs, false);
		}
		return targetHeight;
	}

	public void setTargetWidth(float width) {
		if (width != -1 && Math.abs(width - targetWidth) >= 0.1f) {
			targetWidth = width;
			targetWidthChanged = true;
		}
	}

	/**
	 * Same rule as getTargetHeight, applied to the width.
	 */
	public float getTargetWidth(ISolidObject[] objs, boolean isDimension,
			boolean isSizeChanged) {
		if (isSizeChanged) {
			return targetWidth;
		}
		if (objs != null) {
			targetWidth = ShapeHelper.getWidth(objs, false);
		}
		return targetWidth;
	}

	/**
	 * For ints, a tolerance of 1 is the same as a plain inequality test.
	 */
	public void setAlignment(int value) {
		if (value != -1 && Math.abs(value - alignment) >= 1.0f) {
			alignment = value;
			alignmentChanged = true;
		}
	}

	public int fetchAlignment(ISolidObject[] objs) {
		alignment = ShapeHelper.getAlignment(objs);
		return alignment;
	}

	/**
	 * Only a selection that starts with a picture gives a value; any non-picture after it, or any
	 * other height, yields -1, and a first object that is not a picture leaves -1. The array must
	 * not be empty, since objs[0] is read.
	 */
	public int getCommonPhysicalHeight(ISolidObject[] objs) {
		if (objs == null)
			return -1;
		int i, n, height = -1;
		if (AttLibUtil.isPicture(objs[0])) {
			height = ((PictureObject) objs[0].getDataByPointer()).getPhysicalHeight();
			for (i = 1, n = objs.length; i < n; i++) {
				if (AttLibUtil.isPicture(objs[i])) {
					if (((PictureObject) objs[i].getDataByPointer()).getPhysicalHeight() != height) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
		return height;
	}

	public int getCommonPhysicalWidth(ISolidObject[] objs) {
		if (objs == null)
			return -1;
		int i, n, width = -1;
		if (AttLibUtil.isPicture(objs[0])) {
			width = ((PictureObject) objs[0].getDataByPointer()).getPhysicalWidth();
			for (i = 1, n = objs.length; i < n; i++) {
				if (AttLibUtil.isPicture(objs[i])) {
					if (((PictureObject) objs[i].getDataByPointer()).getPhysicalWidth() != width) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
		return width;
	}

	/**
	 * Computes the picture height left after the top and bottom crop percentages: height 200 with
	 * crops 10 and 15 gives 200 - round(25 * 200 / 100) = 150. Every object must be a picture
	 * yielding the same value, otherwise the result is -1.
	 */
	public int getCommonShadowOffset(ISolidObject[] objs) {
		if (objs == null) {
			return -1;
		}
		int i, offset = -1, n;
		if (AttLibUtil.isPicture(objs[0])) {
			PictureObject pictureObj = (PictureObject) objs[0].getDataByPointer();
			int height = pictureObj.getPhysicalHeight();
			offset = height - Math.round((pictureObj.getCropTop()
					+ pictureObj.getCropBottom()) * height / 100f);
			for (i = 1, n = objs.length; i < n; i++) {
				if (AttLibUtil.isPicture(objs[i])) {
					pictureObj = (PictureObject) objs[i].getDataByPointer();
					height = pictureObj.getPhysicalHeight();
					height = height - Math.round((pictureObj.getCropTop()
							+ pictureObj.getCropBottom()) * height / 100f);
					if (height != offset) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
		return offset;
	}

	/**
	 * Width left after the left and right crops: width 300 with crops 5 and 5 gives 300 - round(10
	 * * 300 / 100) = 270. Any other value or any non-picture gives -1.
	 */
	public int getCommonShadowSize(ISolidObject[] objs) {
		if (objs == null)
			return -1;
		int i, size = -1, n;
		if (AttLibUtil.isPicture(objs[0])) {
			PictureObject pictureObj = (PictureObject) objs[0].getDataByPointer();
			int width = pictureObj.getPhysicalWidth();
			size = width - Math.round((pictureObj.getCropLeft()
					+ pictureObj.getCropRight()) * width / 100f);
			for (i = 1, n = objs.length; i < n; i++) {
				if (AttLibUtil.isPicture(objs[i])) {
					pictureObj = (PictureObject) objs[i].getDataByPointer();
					width = pictureObj.getPhysicalWidth();
					width = width - Math.round((pictureObj.getCropLeft()
							+ pictureObj.getCropRight()) * width / 100f);
					if (width != size) {
						return -1;
					}
				} else {
					return -1;
				}
			}
		}
		return size;
	}

	/**
	 * Reads only the first object, which must hold a ContentView, and returns its content height
	 * rounded to hundredths, so 12.346 becomes 12.35.
	 */
	public float getCommonPageLeft(ISolidObject[] objs) {
		if (objs == null)
			return -1;
		return Math.round(
				((ContentView) objs[0].getDataByPointer()).getContent()
						.getHeight() * 100f) / 100f;
	}

	/**
	 * Reads only the first object's content width, rounded to hundredths in the same way.
	 */
	public float getCommonPageWidth(ISolidObject[] objs) {
		if (objs == null)
			return -1;
		return Math.round(
				((ContentView) objs[0].getDataByPointer()).getContent()
						.getWidth() * 100f) / 100f;
	}

	public void setPercentY(int height) {
		if (height != -1 && height != percentY) {
			percentY = height;
			percentYChanged = true;
		}
	}

	/**
	 * isImage always yields 100. With both sizes known the result is round(current * 100 /
	 * physical), so 150 over 200 gives 75, and a physical size of 0 yields 100 instead of dividing
	 * by zero. If either size is -1 the method returns -1 and leaves percentY as it was.
	 */
	public int computePercentY(float currentHeight, float physicalHeight,
			boolean isImage, boolean isSizeChanged) {
		if (isImage) {
			percentY = 100;
			return percentY;
		}
		if (currentHeight != -1 && physicalHeight != -1) {
			if (currentHeight != -1 && physicalHeight != -1) {
				if (physicalHeight == 0) {
					percentY = 100;
				} else {
					percentY = Math.round((currentHeight * 100)
							/ physicalHeight);
				}
			} else if ((!textAttrModeChanged && textAttrMode == -1)
					|| textAttrMode == 0) {
				percentY = 100;
			}
			return percentY;
		}
		return -1;
	}

	public int getPercentY() {
		return percentY;
	}

	public void setPercentX(int width) {
		if (width != -1 && width != percentX) {
			percentX = width;
			percentXChanged = true;
		}
	}

	/**
	 * Same computation as computePercentY: a width of 50 over a physical width of 200 gives 25.
	 */
	public int computePercentX(float currentWidth, float physicalWidth,
			boolean isImage, boolean isSizeChanged) {
		if (isImage) {
			percentX = 100;
			return percentX;
		}
		if (currentWidth != -1 && physicalWidth != -1) {
			if (currentWidth != -1 && physicalWidth != -1) {
				if (physicalWidth == 0) {
					percentX = 100;
				} else {
					percentX = Math.round((currentWidth * 100)
							/ physicalWidth);
				}
			} else if ((!textAttrModeChanged && textAttrMode == -1)
					|| textAttrMode == 0) {
				percentX = 100;
			}
			return percentX;
		}
		return -1;
	}

	public int getPercentX() {
		return percentX;
	}

	/**
	 * No -1 guard here: any value that differs from the fetched one, -1 included, counts as a
	 * change.
	 */
	public void setLockRatio(int lock) {
		if (lock != lockRatio) {
			lockRatio = lock;
			lockRatioChanged = true;
		}
	}

	public int fetchLockRatio(ISolidObject[] objs, boolean isSizeChanged) {
		if (isSizeChanged) {
			return lockRatio;
		}
		if (objs == null) {
			return -1;
		}
		int i, n, numPositive = 0;
		for (i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getLockRatio() == 1) {
				numPositive++;
			}
		}
		// Counts the locked objects: all gives 1 and none gives 0, while a mix keeps the earlier
		// lockRatio, so three objects with two locked leave it unchanged.
		if (numPositive == n) {
			lockRatio = 1;
		} else if (numPositive == 0) {
			lockRatio = 0;
		}
		return lockRatio;
	}

	/**
	 * A blank rotation (-1) is ignored; any other value that differs from the one read counts as
	 * a change.
	 */
	public void setRotation(int rotation) {
		if (rotation != -1 && rotation != this.rotation) {
			this.rotation = rotation;
			rotationChanged = true;
		}
	}

	/**
	 * The rotation in whole degrees shared by every object, or -1 when they differ or there is
	 * none. The value read is the one setRotation compares against.
	 */
	public int getRotation(ISolidObject[] objs) {
		if (objs == null || objs.length == 0) {
			return rotation = -1;
		}
		// Rounded before the modulo, and Java's % keeps the sign: 370.2 gives 10 and -90.4 gives
		// -90, so -90 and 270 count as different angles.
		int angle = Math.round(objs[0].getRotateAngle()) % 360;
		for (int i = 1; i < objs.length; i++) {
			if (Math.round(objs[i].getRotateAngle()) % 360 != angle) {
				return rotation = -1;
			}
		}
		return rotation = angle;
	}

	public void setPrintMode(int mode) {
		// Like setLockRatio, any difference counts, including -1.
		if (mode != printMode) {
			printMode = mode;
			printModeChanged = true;
		}
	}

	public int fetchPrintMode(ISolidObject[] objs, boolean isImage,
			boolean isSizeChanged) {
		if (isSizeChanged) {
			return printMode;
		}
		// For images the objects are first flattened and passed through filterTextBoxes; otherwise
		// the selection is counted as given.
		if (isImage)
			objs = AttLibUtil.filterTextBoxes(
					ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		}
		int i, n, numPositive = 0;
		for (i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getPrintMode() == 1) {
				numPositive++;
			}
		}
		if (numPositive == n) {
			printMode = 1;
		} else if (numPositive == 0) {
			printMode = 0;
		}
		return printMode;
	}

	public void setHalfDrag(int drag) {
		if (drag != halfDrag) {
			halfDrag = drag;
			halfDragChanged = true;
		}
	}

	public int fetchHalfDrag(ISolidObject[] objs, boolean isSizeChanged) {
		if (isSizeChanged) {
			return halfDrag;
		}
		if (objs == null) {
			return -1;
		}
		int i, n, numPositive = 0;
		for (i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getHalfDrag() == 1) {
				numPositive++;
			}
		}
		if (numPositive == n) {
			halfDrag = 1;
		} else if (numPositive == 0) {
			halfDrag = 0;
		}
		return halfDrag;
	}

	public void setCellPosition(int position) {
		// If the text mode was changed to 1 during this session, any position is forced to 1, so
		// calling setTextAttrMode(1) and then setCellPosition(0) stores 1.
		if (position != 1
				&& textAttrModeChanged && textAttrMode == 1) {
			position = 1;
		}
		if (position != cellPosition) {
			cellPosition = position;
			cellPositionChanged = true;

			// Choosing position 0 sets the text mode to 0 and flags it, the reverse of the rule
			// above.
			if (cellPosition == 0 && textAttrMode != 0) {
				textAttrMode = 0;
				textAttrModeChanged = true;
			}
		}
	}

	public int fetchCellPosition(ISolidObject[] objs, boolean isSizeChanged) {
		if (isSizeChanged) {
			return cellPosition;
		}
		if (objs == null) {
			return -1;
		}
		// Takes the first object's position and stops with -1 as soon as another object differs;
		// the array must not be empty.
		cellPosition = objs[0].getCellPosition();
		for (int i = 1, n = objs.length; i < n; i++) {
			if (objs[i].getCellPosition() != cellPosition) {
				cellPosition = -1;
				break;
			}
		}
		return cellPosition;
	}

	public void setTextAttIndex(int ind) {
		if (ind != -1 && ind != textAttIndex) {
			textAttIndex = ind;
			textAttIndexChanged = true;
		}
	}

	public int fetchTextAttIndex(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextContent(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			// Index built from the first text-content object's attribute row and library; any
			// other object with a different index makes the result -1.
			textAttIndex = CellAttributes.getIndex(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib());
			for (int i = 1, n = objs.length; i < n; i++) {
				if (CellAttributes.getIndex(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()) != textAttIndex) {
					textAttIndex = -1;
					break;
				}
			}
		}
		return textAttIndex;
	}

	public void setMarginLeft(float margin) {
		// The margin must change by strictly more than 0.2, the same tolerance fetchMarginLeft
		// uses when it treats margins as equal.
		if (margin != -1 && Math.abs(margin - marginLeft) > 0.2f) {
			marginLeft = margin;
			marginsChanged = true;
		}
	}

	public float fetchMarginLeft(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextContent(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			float current;
			// Values are converted to display units before they are compared. An object more than
			// 0.2 away returns -1 at once, which skips the rounding to hundredths below.
			marginLeft = DlgUtility.toDisplayUnit(CellAttributes.getLeft(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib()), 3);
			for (int i = 1, n = objs.length; i < n; i++) {
				current = DlgUtility.toDisplayUnit(CellAttributes.getLeft(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()), 3);
				if (Math.abs(current - marginLeft) > 0.2f) {
					marginLeft = -1;
					return -1;
				}
			}
		}
		marginLeft = Math.round(marginLeft * 100f) / 100f;
		return marginLeft;
	}

	public void setMarginTop(float margin) {
		if (margin != -1 && Math.abs(margin - marginTop) > 0.2f) {
			marginTop = margin;
			marginsChanged = true;
		}
	}

	public float fetchMarginTop(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextContent(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			float current;
			marginTop = DlgUtility.toDisplayUnit(CellAttributes.getTop(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib()), 3);
			for (int i = 1, n = objs.length; i < n; i++) {
				current = DlgUtility.toDisplayUnit(CellAttributes.getTop(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()), 3);
				if (Math.abs(current - marginTop) > 0.2f) {
					marginTop = -1;
					return -1;
				}
			}
		}
		marginTop = Math.round(marginTop * 100f) / 100f;
		return marginTop;
	}

	public void setMarginRight(float margin) {
		if (margin != -1 && Math.abs(margin - marginRight) > 0.2f) {
			marginRight = margin;
			marginsChanged = true;
		}
	}

	public float fetchMarginRight(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextContent(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			float current;
			marginRight = DlgUtility.toDisplayUnit(CellAttributes.getRight(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib()), 3);
			for (int i = 1, n = objs.length; i < n; i++) {
				current = DlgUtility.toDisplayUnit(CellAttributes.getRight(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()), 3);
				if (Math.abs(current - marginRight) > 0.2f) {
					marginRight = -1;
					return -1;
				}
			}
		}
		marginRight = Math.round(marginRight * 100f) / 100f;
		return marginRight;
	}

	public void setMarginBottom(float margin) {
		if (margin != -1 && Math.abs(margin - marginBottom) > 0.2f) {
			marginBottom = margin;
			marginsChanged = true;
		}
	}

	public float fetchMarginBottom(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextContent(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			float current;
			marginBottom = DlgUtility.toDisplayUnit(CellAttributes.getBottom(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib()), 3);
			for (int i = 1, n = objs.length; i < n; i++) {
				current = DlgUtility.toDisplayUnit(CellAttributes.getBottom(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()), 3);
				if (Math.abs(current - marginBottom) > 0.2f) {
					marginBottom = -1;
					return -1;
				}
			}
		}
		marginBottom = Math.round(marginBottom * 100f) / 100f;
		return marginBottom;
	}

	public void setTextAttrMode(int mode) {
		// A mode of 1 becomes 0 while any size or percent edit is pending, so the size setters
		// must run first for this rule to take effect.
		if (mode == 1
				&& (targetHeightChanged || targetWidthChanged || percentYChanged || percentXChanged)) {
			mode = 0;
		}

		if (mode != textAttrMode) {
			textAttrMode = mode;
			textAttrModeChanged = true;
		}
	}

	public int fetchTextAttrMode(ISolidObject[] objs) {

		if (objs == null) {
			return -1;
		}

		int total = 0;

		ISolidObject[] flattenObjs = ShapeObjectUtils
				.flattenGroupArray(objs);

		if (flattenObjs != null) {
			total = flattenObjs.length;
		}

		objs = AttLibUtil.filterTextContent(flattenObjs);
		int count = objs != null ? objs.length : 0;
		// allSelect requires every flattened object to be text content. Two plain shapes give
		// total 2 and count 0, so no match is counted and the mode becomes 0; two selected text
		// boxes next to a plain shape keep the earlier value.
		boolean allSelect = total == count;

		int posibilityNumber = 0;
		for (int i = 0; i < count; i++) {
			if (CellAttributes.isSelected(document,
					objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
				posibilityNumber++;
			}
		}
		if (posibilityNumber == count && allSelect) {
			textAttrMode = 1;
		} else if (posibilityNumber == 0) {
			textAttrMode = 0;
		}
		return textAttrMode;
	}

	public void setTextAttrU(int exist) {
		if (exist != textAttrU) {
			textAttrU = exist;
			textAttrUChanged = true;
		}
	}

	public int fetchTextAttrU(ISolidObject[] objs) {
		if (objs == null || objs.length == 0) {
			textAttrU = -1;
		}

		int total = 0;

		ISolidObject[] temp = ShapeObjectUtils
				.flattenGroupArray(objs);
		if (temp != null) {
			total = temp.length;
		}

		objs = AttLibUtil.filterTextContent(temp);
		int count = objs != null ? objs.length : 0;
		// A single text-content object with nothing else in the flattened selection returns its
		// value directly.
		if (count == 1 && total == count) {
			textAttrU = CellAttributes.getTextAttrU(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib());
			return textAttrU;
		}

		// Later objects must match the first, and any mismatch sets -1. At the end a value other
		// than 0 survives only if the matches equal the flattened total: three text boxes holding
		// 2 give 2, but adding one plain shape gives -1.
		int posibilityNumber = 1;
		textAttrU = CellAttributes.getTextAttrU(document,
				objs[0].getTextAttRow(), objs[0].getTextAttLib());

		for (int i = 1; i < count; i++) {
			if (textAttrU != -1
					&& textAttrU == CellAttributes.getTextAttrU(document,
					objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
				posibilityNumber++;
			} else {
				textAttrU = -1;
			}
		}
		if (posibilityNumber != total && textAttrU != 0) {
			textAttrU = -1;
		}

		return textAttrU;
	}

	public void setTextAttributes(int exist) {
		if (exist != -1 && exist != textAttributes) {
			textAttributes = exist;
			textAttributesChanged = true;
		}
	}

	public int fetchTextAttributes(ISolidObject[] objs) {
		if (objs == null) {
			return -1;
		}

		int total = 0;
		ISolidObject[] temp = ShapeObjectUtils
				.flattenGroupArray(objs);

		if (temp != null) {
			total = temp.length;
		}

		objs = AttLibUtil.filterTextContent(temp);
		int count = objs != null ? objs.length : 0;
		boolean allSelect = total == count;

		int posibilityNumber = 0;
		for (int i = 0; i < count; i++) {
			// Same all, none or keep rule as fetchTextAttrMode, here counting the objects that
			// isEnabled reports.
			if (CellAttributes.isEnabled(
					document, objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
				posibilityNumber++;
			}
		}
		if (posibilityNumber == count && allSelect) {
			textAttributes = 1;
		} else if (posibilityNumber == 0) {
			textAttributes = 0;
		}
		return textAttributes;
	}

	public void setTextAttrW(int align) {
		if (align != -1 && align != textAttrW) {
			textAttrW = align;
			textAttrWChanged = true;
		}
	}

	public int fetchTextAttrW(ISolidObject[] objs) {
		if (objs == null) {
			return -1;
		}

		int total = 0;

		ISolidObject[] flattenObjs = ShapeObjectUtils
				.flattenGroupArray(objs);

		if (flattenObjs != null) {
			total = flattenObjs.length;
		}

		objs = AttLibUtil.filterTextContent(flattenObjs);
		int count = objs != null ? objs.length : 0;
		boolean allSelect = total == count;

		int posibilityNumber = 0;
		for (int i = 0; i < count; i++) {
			// Same rule again, counting the objects that isTextAttrW reports.
			if (CellAttributes.isTextAttrW(document,
					objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
				posibilityNumber++;
			}
		}
		if (posibilityNumber == count && allSelect) {
			textAttrW = 1;
		} else if (posibilityNumber == 0) {
			textAttrW = 0;
		}

		return textAttrW;
	}

	public void setTextMode(int type) {
		// Maps one dialog choice onto two fields: 0 sets mode 0 and S 0, 1 sets mode 0 and S 1,
		// and 2 sets mode 1 and S 0, while other values change nothing. It writes the fields
		// directly, so the pending-size rule of setTextAttrMode does not apply here.
		if (type == 0) {
			if (textAttrMode != 0) {
				textAttrMode = 0;
				textAttrModeChanged = true;
			}
			if (textAttrS != 0) {
				textAttrS = 0;
				textAttrSChanged = true;
			}
		} else if (type == 1) {
			if (textAttrMode != 0) {
				textAttrMode = 0;
				textAttrModeChanged = true;
			}
			if (textAttrS != 1) {
				textAttrS = 1;
				textAttrSChanged = true;
			}
		} else if (type == 2) {
			if (textAttrMode != 1) {
				textAttrMode = 1;
				textAttrModeChanged = true;
			}
			if (textAttrS != 0) {
				textAttrS = 0;
				textAttrSChanged = true;
			}
		}
	}

	public int fetchTextMode(ISolidObject[] objs) {
		int result = 0;
		// Reverses setTextMode: an S of 1 gives 1 and an S of -1 gives -1. Only when S is 0 is the
		// mode read, where 1 gives 2 and -1 gives -1.
		int textAttrSValue = fetchTextAttrS(objs);
		if (textAttrSValue == 1) {
			result = 1;
		} else if (textAttrSValue == -1) {
			result = -1;
		}
		if (result == 0) {
			int textAttrModeValue = fetchTextAttrMode(objs);
			if (textAttrModeValue == 1) {
				result = 2;
			} else if (textAttrModeValue == -1) {
				result = -1;
			}
		}
		return result;
	}

	public int fetchTextAttrS(ISolidObject[] objs) {

		if (objs == null || objs.length == 0) {
			textAttrS = -1;
		}
		int total = 0;

		ISolidObject[] flattenObjs = ShapeObjectUtils
				.flattenGroupArray(objs);

		if (flattenObjs != null) {
			total = flattenObjs.length;
		}

		objs = AttLibUtil.filterTextContent(flattenObjs);
		int count = objs != null ? objs.length : 0;
		boolean allSelect = total == count;

		int posibilityNumber = 0;
		for (int i = 0; i < count; i++) {
			// Same all, none or keep rule, counting the objects that isBold reports.
			if (CellAttributes.isBold(document,
					objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
				posibilityNumber++;
			}
		}
		if (posibilityNumber == count && allSelect) {
			textAttrS = 1;
		} else if (posibilityNumber == 0) {
			textAttrS = 0;
		}
		return textAttrS;
	}

	public void setTextAttrA(int style) {
		if (style != -1 && style != textAttrA) {
			textAttrA = style;
			textAttrAChanged = true;
		}
	}

	public int fetchTextAttrA(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextBoxes(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			// Same index lookup as fetchTextAttIndex, but over the filterTextBoxes result instead
			// of filterTextContent.
			textAttrA = CellAttributes.getIndex(document,
					objs[0].getTextAttRow(), objs[0].getTextAttLib());
			for (int i = 1, n = objs.length; i < n; i++) {
				if (CellAttributes.getIndex(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib()) != textAttrA) {
					textAttrA = -1;
					break;
				}
			}
		}
		return textAttrA;
	}

	public void setTextAttrM(int wrap) {
		// Same downgrade as setTextAttrMode: a 1 becomes 0 while any size or percent edit is
		// pending.
		if (wrap == 1
				&& (targetHeightChanged || targetWidthChanged || percentYChanged || percentXChanged)) {
			wrap = 0;
		}
		if (wrap != textAttrM) {
			textAttrM = wrap;
			textAttrMChanged = true;
		}
	}

	public int fetchTextAttrM(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextBoxes(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		} else {
			int i, n;
			int numPositive = 0;
			// Counts isSelected over the filtered objects without comparing against the flattened
			// total, unlike fetchTextAttrMode.
			for (i = 0, n = objs.length; i < n; i++) {
				if (CellAttributes.isSelected(document,
						objs[i].getTextAttRow(), objs[i].getTextAttLib())) {
					numPositive++;
				}
			}
			if (numPositive == n) {
				textAttrM = 1;
			} else if (numPositive == 0) {
				textAttrM = 0;
			}
		}
		return textAttrM;
	}

	public void setContentLock(int lock) {
		if (lock != -1 && lock != contentLock) {
			contentLock = lock;
			contentLockChanged = true;
		}
	}

	public int fetchContentLock(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextBoxes(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		}

		int i, n;
		int numPositive = 0;
		for (i = 0, n = objs.length; i < n; i++) {
			// All locked gives 1, none gives 0, and a mix keeps the earlier value;
			// fetchPositionLock follows the same rule.
			if (objs[i].getContentLock() == 1) {
				numPositive++;
			}
		}
		if (numPositive == n) {
			contentLock = 1;
		} else if (numPositive == 0) {
			contentLock = 0;
		}
		return contentLock;
	}

	public void setPositionLock(int lock) {
		if (lock != -1 && lock != positionLock) {
			positionLock = lock;
			positionLockChanged = true;
		}
	}

	public int fetchPositionLock(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextBoxes(
				ShapeObjectUtils.flattenGroupArray(objs));
		if (objs == null) {
			return -1;
		}

		int i, n;
		int numPositive = 0;
		for (i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getPositionLock() == 1) {
				numPositive++;
			}
		}
		if (numPositive == n) {
			positionLock = 1;
		} else if (numPositive == 0) {
			positionLock = 0;
		}
		return positionLock;
	}

	public void setObjectName(String name) {
		// A null name is ignored. equals tolerates a null objectName, so the first non-null name
		// always counts as a change.
		if (name != null && !name.equals(objectName)) {
			objectName = name;
			objectNameChanged = true;
		}
	}

	public String fetchObjectName(ISolidObject[] objs) {
		objs = AttLibUtil.filterTextBoxes(
				ShapeObjectUtils.flattenGroupArray(objs));
		int num = objs == null ? 0 : objs.length;
		// A name is read only when exactly one object remains after filtering; otherwise null is
		// returned and objectName keeps its value.
		if (num != 1) {
			return null;
		}

		objectName = objs[0].getName();

		return objectName;
	}

	public void setAnchor(float x, float y, int row, int col) {
		// A row or column change replaces all four values. Otherwise an axis given as anything but
		// Integer.MAX_VALUE is updated only when it moves by at least 1: with anchorX 10, an x of
		// 10.5 is ignored and an x of 12 is stored.
		if (row != anchorRow || col != anchorCol) {
			anchorX = x;
			anchorY = y;
			anchorRow = row;
			anchorCol = col;

			anchorChanged = true;
		} else if (x != Integer.MAX_VALUE || y != Integer.MAX_VALUE) {
			if (x != Integer.MAX_VALUE && Math.abs(anchorX - x) >= 1.0f) {
				anchorX = x;
				anchorChanged = true;
			}
			if (y != Integer.MAX_VALUE && Math.abs(anchorY - y) >= 1.0f) {
				anchorY = y;
				anchorChanged = true;
			}
		}
	}

	public void fetchAnchor(ISolidObject[] objs) {
		// Reads objs[0] before any null check, so the selection must not be empty; every anchor is
		// measured in the first object's container.
		GroupShape linkableRecord = ShapeUtils
				.getContainer(objs[0]);
		Point2D.Float anchor0 = ShapeUtils.getAnchorPoint(linkableRecord,
				objs[0]);

		anchorX = anchor0.x;
		anchorY = anchor0.y;

		for (int i = 1, n = objs == null ? 0 : objs.length; i < n; i++) {
			// Stops early once both axes are already mixed.
			if (anchorX == Integer.MAX_VALUE && anchorY == Integer.MAX_VALUE) {
				break;
			}
			Point2D.Float anchor = ShapeUtils.getAnchorPoint(linkableRecord,
					objs[i]);
			if (anchorX != Integer.MAX_VALUE && Math.abs(anchor.x - anchorX) >= 1.0f) {
				anchorX = Integer.MAX_VALUE;
			}
			if (anchorY != Integer.MAX_VALUE && Math.abs(anchor.y - anchorY) >= 1.0f) {
				anchorY = Integer.MAX_VALUE;
			}
		}
	}

	public void setAnchorValues(float x, float y, int row, int col) {
		// Exact comparison, with no tolerance and no Integer.MAX_VALUE skip.
		if (x != anchorX || y != anchorY || row != anchorRow || col != anchorCol) {
			anchorX = x;
			anchorY = y;
			anchorRow = row;
			anchorCol = col;

			anchorPosChanged = true;
		}
	}

	public void fetchAnchorValues(ISolidObject[] objs) {
		float[] anchor0 = AttLibUtil.getAnchorValues(objs);

		anchorX = anchor0[0];
		anchorY = anchor0[1];
		// Row and column are reset to 0 here, which fetchAnchor does not do.
		anchorRow = 0;
		anchorCol = 0;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	public void setBoundLeft(float left) {
		// Integer.MAX_VALUE means no input, and moves of less than 1 are ignored; the other bound,
		// origin and delta setters follow the same rule.
		if (left != Integer.MAX_VALUE && Math.abs(boundLeft - left) >= 1.0f) {
			boundLeft = left;
			boundsChanged = true;
		}
	}

	public float fetchBoundLeft(ISolidObject[] objs) {
		boundLeft = ShapeHelper.getLeft(objs,
				false);
		return boundLeft;
	}

	public void setBoundTop(float top) {
		if (top != Integer.MAX_VALUE && Math.abs(boundTop - top) >= 1.0f) {
			boundTop = top;
			boundsChanged = true;
		}
	}

	public float fetchBoundTop(ISolidObject[] objs) {
		boundTop = ShapeHelper.getTop(objs,
				false);
		return boundTop;
	}

	public void setBoundRight(float right) {
		if (right != Integer.MAX_VALUE
				&& Math.abs(boundRight - right) >= 1.0f) {
			boundRight = right;
			boundsChanged = true;
		}
	}

	public float fetchBoundRight(ISolidObject[] objs) {
		// Right and bottom pass true to ShapeHelper, while the other bound fetches pass false.
		boundRight = ShapeHelper.getRight(objs,
				true);
		return boundRight;
	}

	public void setBoundBottom(float bottom) {
		if (bottom != Integer.MAX_VALUE
				&& Math.abs(boundBottom - bottom) >= 1.0f) {
			boundBottom = bottom;
			boundsChanged = true;
		}
	}

	public float fetchBoundBottom(ISolidObject[] objs) {
		boundBottom = ShapeHelper.getBottom(objs,
				true);
		return boundBottom;
	}

	public void setBoundWidth(float width) {
		if (width != Integer.MAX_VALUE && Math.abs(boundWidth - width) >= 1.0f) {
			boundWidth = width;
			boundsChanged = true;
		}
	}

	public float fetchBoundWidth(ISolidObject[] objs) {
		boundWidth = ShapeHelper.getWidth(objs,
				false);
		return boundWidth;
	}

	public void setBoundHeight(float height) {
		if (height != Integer.MAX_VALUE
				&& Math.abs(boundHeight - height) >= 1.0f) {
			boundHeight = height;
			boundsChanged = true;
		}
	}

	public float fetchBoundHeight(ISolidObject[] objs) {
		boundHeight = ShapeHelper.getHeight(objs,
				false);
		return boundHeight;
	}

	public void setOriginX(float toX) {
		if (toX != Integer.MAX_VALUE
				&& Math.abs(originX - toX) >= 1.0f) {
			originX = toX;
			boundsChanged = true;
		}
	}

	public float fetchOriginX(ISolidObject[] objs) {
		originX = ShapeHelper.getOriginX(objs);
		return originX;
	}

	public void setOriginY(float toY) {
		if (toY != Integer.MAX_VALUE
				&& Math.abs(originY - toY) >= 1.0f) {
			originY = toY;
			boundsChanged = true;
		}
	}

	public float fetchOriginY(ISolidObject[] objs) {
		originY = ShapeHelper.getOriginY(objs);
		return originY;
	}

	public void setDeltaLeft(float value) {
		if (value != Integer.MAX_VALUE
				&& Math.abs(deltaLeft - value) >= 1.0f) {
			deltaLeft = value;
			boundsChanged = true;
		}
	}

	public float fetchDeltaLeft(ISolidObject[] objs) {
		deltaLeft = ShapeHelper.getDeltaLeft(objs, false);
		return deltaLeft;
	}

	public void setDeltaWidth(float value) {
		if (value != Integer.MAX_VALUE
				&& Math.abs(deltaWidth - value) >= 1.0f) {
			deltaWidth = value;
			boundsChanged = true;
		}
	}

	public float fetchDeltaWidth(ISolidObject[] objs) {
		deltaWidth = ShapeHelper.getDeltaWidth(objs, false);
		return deltaWidth;
	}

	public void setDeltaTop(float value) {
		if (value != Integer.MAX_VALUE
				&& Math.abs(deltaTop - value) >= 1.0f) {
			deltaTop = value;
			boundsChanged = true;
		}
	}

	public float fetchDeltaTop(ISolidObject[] objs) {
		deltaTop = ShapeHelper.getDeltaTop(objs, false);
		return deltaTop;
	}

	public void setDeltaHeight(float value) {
		if (value != Integer.MAX_VALUE
				&& Math.abs(deltaHeight - value) >= 1.0f) {
			deltaHeight = value;
			boundsChanged = true;
		}
	}

	public float fetchDeltaHeight(ISolidObject[] objs) {
		deltaHeight = ShapeHelper.getDeltaHeight(objs, false);
		return deltaHeight;
	}

	public void setFillPattern(int index, float substance) {
		// A change in either half counts; an index of -1 is ignored.
		if (index != -1
				&& (index != fillPattern || substance != fillPatternValue)) {
			fillPattern = index;
			fillPatternValue = substance;
			fillPatternChanged = true;
		}
	}

	public float[] fetchFillPattern(ISolidObject[] objs) {
		float[] result = ShapeHelper.getFillPattern(objs);
		// When there is no common pattern, -1 is stored in both fields and {-1, -1} is returned in
		// place of null, so callers always get two elements.
		if (result == null) {
			fillPattern = -1;
			fillPatternValue = -1;
			result = new float[]{-1, -1};
		} else {
			fillPattern = (int) result[0];
			fillPatternValue = result[1];
		}
		return result;
	}

	public void setContrast(int contrast) {
		if (contrast != -1 && contrast != this.contrast) {
			this.contrast = contrast;
			contrastChanged = true;
		}
	}

	public int fetchContrast(ISolidObject[] objs) {
		contrast = ShapeHelper.getContrast(objs);
		return contrast;
	}

	public void setGradientIndex(int index) {
		if (index != -1 && index != gradientIndex) {
			gradientIndex = index;
			gradientIndexChanged = true;
		}
	}

	public void setSaturation(float saturation) {
		// Only values from -1 to 1 are accepted.
		if (saturation >= -1 && saturation <= 1 && saturation != this.saturation) {
			this.saturation = saturation;
			saturationChanged = true;
		}
	}

	public void setHue(float hue) {
		// Negative hues are ignored.
		if (hue >= 0 && hue != this.hue) {
			this.hue = hue;
			hueChanged = true;
		}
	}

	/**
	 * Negative temperatures are ignored.
	 */
	public void setColorTemperature(int temperature) {
		if (temperature >= 0 && temperature != colorTemperature) {
			colorTemperature = temperature;
			colorTemperatureChanged = true;
		}
	}

	public int fetchGradientIndex(ISolidObject[] objs) {
		gradientIndex = ShapeHelper.getGradientIndex(objs);
		return gradientIndex;
	}

	public float fetchSaturation(ISolidObject[] objs) {
		saturation = ShapeHelper.getSaturation(objs);
		return saturation;
	}

	public float fetchHue(ISolidObject[] objs) {
		hue = ShapeHelper.getHue(objs);
		return hue;
	}

	public int fetchColorTemperature(ISolidObject[] objs) {
		colorTemperature = ShapeHelper.getColorTemperature(objs);
		return colorTemperature;
	}

	public void setContentFlag(int flag) {
		if (flag != contentFlag) {
			contentFlag = flag;
			contentFlagChanged = true;
		}
	}

	public int fetchContentFlag(ISolidObject[] objs) {
		ISolidObject[] objs2 = AttLibUtil.getContentObjects(objs);

		if (objs2 == null) {
			return -1;
		}

		int i, n;
		int numPositive = 0;
		for (i = 0, n = objs2.length; i < n; i++) {
			// Counts the contents that report isContentFixed: all gives 1, none gives 0, and a mix
			// keeps the earlier value.
			if (((ContentView) objs2[i].getDataByPointer()).getContent()
					.isContentFixed()) {
				numPositive++;
			}
		}
		if (numPositive == n) {
			contentFlag = 1;
		} else if (numPositive == 0) {
			contentFlag = 0;
		}
		return contentFlag;
	}

	public void setTextScale(int scale) {
		if (scale != -1 && scale != textScale) {
			textScale = scale;
			textScaleChanged = true;
		}
	}

	public int fetchTextScale(ISolidObject[] objs) {
		ISolidObject[] objs2 = AttLibUtil.getContentObjects(objs);

		if (objs2 == null) {
			return -1;
		}

		// The scale is multiplied by 100 and truncated, so 1.25 gives 125. All objects must give
		// the same whole number, otherwise the result is -1.
		textScale = (int) (((ContentView) objs2[0].getDataByPointer())
				.getContent().getTextScale() * 100);
		for (int i = 1, n = objs2.length; i < n; i++) {
			int current = (int) (((ContentView) objs2[i].getDataByPointer())
					.getContent().getTextScale() * 100);
			if (current != textScale) {
				textScale = -1;
				break;
			}
		}
		return textScale;
	}

	public void setShapeScale(float scale) {
		if (scale != -1
				&& Math.abs(scale - shapeScale) >= 1.0f) {
			shapeScale = scale;
			shapeScaleChanged = true;
		}
	}

	public float fetchShapeScale(ISolidObject[] objs) {
		objs = AttLibUtil.filterScalableObjects(objs);

		if (objs == null) {
			return -1;
		}

		// The first object's scale is read only when its type is scalable; otherwise shapeScale
		// keeps its earlier value as the reference. Differences under 1 count as equal, and the
		// result is rounded to hundredths.
		if (ShapeUtil.isScalableType(objs[0].getShapeType())) {
			shapeScale = ((ShapeTextAccess) objs[0].getShapeByPointer()).getScale();
		}
		for (int i = 1, n = objs.length; i < n; i++) {
			if (ShapeUtil.isScalableType(objs[i].getShapeType())) {
				float current = ((ShapeTextAccess) objs[i].getShapeByPointer())
						.getScale();
				if (Math.abs(current - shapeScale) >= 1.0f) {
					shapeScale = -1;
					return -1;
				}
			}
		}

		shapeScale = Math.round(shapeScale * 100f) / 100f;

		return shapeScale;
	}

	protected String getAltText(ISolidObject[] objs) {
		if (objs == null) {
			return null;
		}

		// A cached non-null text is returned without reading the objects, so once set it is not
		// replaced by a later fetch.
		if (altText != null) {
			return altText;
		}

		altText = objs[0].getAlternativeText();

		for (int i = 1, n = objs.length; i < n; i++) {
			String current = objs[i].getAlternativeText();
			// Null matches null, and a null next to a non-null text counts as a difference, so a
			// null result means either no text or differing texts.
			if (!(altText == null && current == null)
					&& !(altText != null && current != null && altText
					.equals(current))) {
				altText = null;
				break;
			}
		}

		return altText;
	}

	protected String getAltTextTitle(ISolidObject[] objs) {
		if (objs == null) {
			return null;
		}

		if (altTextTitle != null) {
			return altTextTitle;
		}

		altTextTitle = objs[0].getAlternativeTextTitle();

		for (int i = 1, n = objs.length; i < n; i++) {
			String current = objs[i].getAlternativeTextTitle();
			if (!(altTextTitle == null && current == null)
					&& !(altTextTitle != null && current != null && altTextTitle
					.equals(current))) {
				altTextTitle = null;
				break;
			}
		}

		return altTextTitle;
	}

	protected void setAltText(String altText) {
		// Null-safe comparison: null to text or text to null is a change, while null to null is
		// not.
		if (!(this.altText == null && altText == null)
				&& !(this.altText != null
				&& altText != null && this.altText.equals(altText))) {
			this.altText = altText;
			altTextChanged = true;
		}
	}

	protected void setAltTextTitle(String altTextTitle) {
		if (!(this.altTextTitle == null && altTextTitle == null)
				&& !(this.altTextTitle != null && altTextTitle != null && this.altTextTitle
				.equals(altTextTitle))) {
			this.altTextTitle = altTextTitle;
			altTextTitleChanged = true;
		}
	}

	/**
	 * Writes every flagged attribute to the selection and returns the undo record. The result is
	 * null when objs or view is null or when no step changed anything, the bare object snapshot
	 * when no other edit object was created, and otherwise a compound of all records. Size,
	 * rotation, lock, alignment, anchor and crop steps act on objs as given, while fill, line,
	 * text and picture steps act on the flattened list.
	 */
	public Command applyEdits(AttributeCommand attCmd, TextLayoutPanel textLayerPanel,
			ISolidObject[] objs) {
		if (objs == null || this.view == null) {
			return null;
		}
		boolean changed = false;
		int length = objs.length;
		int count = length;
		ISolidObject[] flatObjs = ShapeObjectUtils.flattenGroupArray(objs);
		// Outside fullMode, only the children that collectMatchingChildren picks from the
		// flattened list are edited.
		if (!fullMode) {
			flatObjs = ShapeObjectUtils.collectMatchingChildren(flatObjs);
		}
		ISolidObject[] snapshotObjs = ShapeCollector.collectRelated(mainControl, flatObjs);
		if (flatObjs != objs) {
			// snapshot both the selected objects and their flattened children
			count = flatObjs != null ? flatObjs.length : 0;
			// count switches to the flattened length, so the per-object loops below walk flatObjs:
			// a single group of three members gives length 1, count 3 and a snapshot of four
			// objects.
			snapshotObjs = new ISolidObject[length + count];
			System.arraycopy(objs, 0, snapshotObjs, 0, length);
			if (count != 0) {
				System.arraycopy(flatObjs, 0, snapshotObjs, length, count);
			}
		}
		// Decides whether each fill is applied with its own undo record or without one.
		boolean needsUndo = AttLibUtil.needsUndoRecord(flatObjs);
		// Gathers the text flags that go through the text block below; textAttrA and textAttrM
		// have a separate block.
		boolean textChanged = textAttIndexChanged || marginsChanged || textAttrModeChanged
				|| textAttributesChanged || textAttrWChanged || textAttrUChanged || textAttrSChanged;
		GroupShape container = ShapeUtils.getContainer(objs[0]);
		ShapeSnapshot containerSnapshot = null;
		if (container != null) {
			// The container's whole object list is snapshotted before any change is made.
			containerSnapshot = new ShapeSnapshot(this.view.getMediator(), container.getObjects(), 7);
		}
		IShapeMediator mediator = this.view.getMediator();
		// Taken before any attribute is written; textChanged is passed along with the objects.
		ShapeSnapshot objectSnapshot = new ShapeSnapshot(mediator, snapshotObjs, 10, textChanged);
		Object oldSelection = null;
		Integer oldActive = null;
		ActionList sheetEdit = null;
		CompoundEdit caretEdit = null;
		if (textLayerPanel != null) {
			CellSheet activeCellSheet = this.view.getMediator().getActiveCellSheet();
			// The sheet selection is cloned before the text layer panel applies its settings, so
			// it can be paired with the state read afterwards.
			oldSelection = ((int[]) SheetState.get(activeCellSheet, 77, 1)).clone();
			oldActive = (Integer) SheetState.get(activeCellSheet, 78, 1);
		}
		// sizes before the text fit settings change
		float[] heights = new float[count];
		float[] widths = new float[count];
		// For each object, heights keeps the pre-fit height when isSelected and the current height
		// otherwise, and widths keeps the current width when isEnabled and getWidthFit otherwise.
		// The restore steps after the mode changes use these values.
		for (int idx = 0; idx < count; idx++) {
			heights[idx] = CellAttributes.isSelected(document, flatObjs[idx].getTextAttRow(),
					flatObjs[idx].getTextAttLib())
					? flatObjs[idx].getHeightBeforeFit() : flatObjs[idx].getHeight();
			widths[idx] = CellAttributes.isEnabled(document, flatObjs[idx].getTextAttRow(),
					flatObjs[idx].getTextAttLib())
					? flatObjs[idx].getWidth() : flatObjs[idx].getWidthFit();
		}
		CompoundEdit textBoxFillEdit = null;
		CompoundEdit fillUndo = null;
		if (fillIndexChanged) {
			changed = true;
			for (int idx = 0; idx < count; idx++) {
				// In application type 2 the layout attribute is applied to each object before its
				// fill is written.
				if (this.view.getAppType() == 2) {
					ShapeUtil.applyLayoutAtt(flatObjs[idx], new int[1]);
				}
				if (cellIndexChanged) {
					int fillAttRow = flatObjs[idx].getFillAttRow();
					int fillAttLib = flatObjs[idx].getFillAttLib();
					int attr;
					// Flag 0 merges the object's current fill attributes with the chosen style;
					// without it the style only gets fillIndex set on top of it.
					if (isCellFlagSet(0)) {
						document.addReference(fillAttRow, fillAttLib, false);
						int merged = document.mergeAttributes(fillAttRow, fillAttLib, defaultKey, cellIndex);
						document.addReference(fillAttRow, fillAttLib, true);
						// For objects whose fill row is not defaultKey, the merged result is
						// converted into defaultKey's row.
						if (fillAttRow != defaultKey) {
							merged = document.convertAttributes(fillAttRow, merged, defaultKey, -1, false);
						}
						if (fillIndex != -1) {
							attr = document.setAttribute(defaultKey, merged, -232, fillIndex);
						} else {
							attr = document.setAttribute(defaultKey, merged, -232,
									CellAttributes3.getTransparency(document, fillAttRow, fillAttLib));
						}
						int oldType = CellAttributes3.getFillType(document, fillAttRow, fillAttLib);
						int newType = CellAttributes3.getFillType(document, defaultKey, cellIndex);
						// When the new style's fill type is 1, a gradient variant from 0 to 23
						// removes two attributes. Otherwise an empty slot is filled from the old
						// fill, either by copying the old type-3 value or by exporting the
						// resource chosen by the old variant to a new PNG named by the current
						// time and storing it as an ImageObject2.
						if (newType == 1) {
							int pattern = CellAttributes3.getGradientVariant(document, defaultKey, cellIndex);
							if (pattern >= 0 && pattern <= 23) {
								int removed = document.removeAttr(defaultKey, attr, 168);
								attr = document.removeAttr(defaultKey, removed, 169);
							} else if (!DoorsUtil.isValid(document.getInt(defaultKey, attr, 169))
									|| document.getInt(defaultKey, attr, 169) < 0) {
								if (oldType == 3) {
									attr = document.setAttribute(defaultKey, attr, 169,
											document.getInt(fillAttRow, fillAttLib, 168));
								} else if (oldType == 1
										&& CellAttributes3.getGradientVariant(document, defaultKey, cellIndex) == 800) {
									int oldPattern = CellAttributes3.getGradientVariant(document, fillAttRow, fillAttLib);
									if (oldPattern >= 0 && oldPattern <= 23) {
										String path = AppPaths.getPath(6) + File.separator
												+ System.currentTimeMillis() + ".png";
										if (PictureWriter.exportResource(1170 + oldPattern, path)) {
											attr = document.setObjectAttribute(defaultKey, attr, 169,
													new ImageObject2(path), 536870979);
										}
									}
								}
								attr = document.removeAttr(defaultKey, attr, 168);
							}
						} else if (newType == 3) {
							// Type 3 is the mirror case: an empty slot is filled from an old
							// type-1 fill, and the other attribute is then removed.
							if ((!DoorsUtil.isValid(document.getInt(defaultKey, attr, 168))
									|| document.getInt(defaultKey, attr, 168) < 0) && oldType == 1) {
								int oldPattern = CellAttributes3.getGradientVariant(document, fillAttRow, fillAttLib);
								if (oldPattern >= 0 && oldPattern <= 23) {
									String path = AppPaths.getPath(6) + File.separator
											+ System.currentTimeMillis() + ".png";
									if (PictureWriter.exportResource(1170 + oldPattern, path)) {
										attr = document.setObjectAttribute(defaultKey, attr, 168,
												new ImageObject2(path), 536870979);
									}
								} else {
									attr = document.setAttribute(defaultKey, attr, 168,
											document.getInt(fillAttRow, fillAttLib, 169));
								}
							}
							attr = document.removeAttr(defaultKey, attr, 169);
						}
					} else {
						attr = document.setAttribute(defaultKey, cellIndex, -232, fillIndex);
					}
					// Text boxes get a FillAttributeAction recorded before their fill is written.
					if (ObjectRenderUtil.isTextBox(flatObjs[idx])) {
						if (textBoxFillEdit == null) {
							textBoxFillEdit = new CompoundEdit();
						}
						textBoxFillEdit.addEdit(new FillAttributeAction(document, flatObjs[idx], 0));
					}
					if (needsUndo) {
						fillUndo = AttLibUtil.applyFillWithUndo(mainControl, document, flatObjs[idx], attr);
					} else {
						AttLibUtil.applyFill(mainControl, document, flatObjs[idx], attr);
					}
				} else {
					if (ObjectRenderUtil.isTextBox(flatObjs[idx])) {
						if (textBoxFillEdit == null) {
							textBoxFillEdit = new CompoundEdit();
						}
						textBoxFillEdit.addEdit(new FillAttributeAction(document, flatObjs[idx], 0));
					}
					if (needsUndo) {
						fillUndo = AttLibUtil.applyFillIndexWithUndo(mainControl, document, flatObjs[idx], fillIndex);
					} else {
						AttLibUtil.applyFillIndex(mainControl, document, flatObjs[idx], fillIndex);
					}
				}
			}
		} else if (cellIndexChanged) {
			// Style change without a fill change. Text boxes take the style with their content's
			// transparency; other objects either merge with the style or take it, and type-10
			// objects get a final adjustment.
			changed = true;
			ContentModel textContent = null;
			for (int idx = 0; idx < count; idx++) {
				int fillAttRow = flatObjs[idx].getFillAttRow();
				int fillAttLib = flatObjs[idx].getFillAttLib();
				int attr;
				if (ObjectRenderUtil.isTextBox(flatObjs[idx])) {
					if (textBoxFillEdit == null) {
						textBoxFillEdit = new CompoundEdit();
					}
					textBoxFillEdit.addEdit(new FillAttributeAction(document, flatObjs[idx], 0));
					textContent = ((ContentView) flatObjs[idx].getDataByPointer()).getContent();
					attr = document.setAttribute(defaultKey, cellIndex, -232,
							CellAttributes3.getTransparency(document, 268435479, textContent.getFillAttLib()));
				} else {
					if (isCellFlagSet(0)) {
						document.addReference(fillAttRow, fillAttLib, false);
						attr = document.mergeAttributes(fillAttRow, fillAttLib, defaultKey, cellIndex);
						document.addReference(fillAttRow, fillAttLib, true);
						if (fillAttRow != defaultKey) {
							attr = document.convertAttributes(fillAttRow, attr, defaultKey, -1, false);
						}
						// Transparency is written only for a style whose fill type is not 0.
						if (CellAttributes3.getFillType(document, defaultKey, cellIndex) != 0) {
							if (fillIndex != -1) {
								attr = document.setAttribute(defaultKey, attr, -232, fillIndex);
							} else {
								attr = document.setAttribute(defaultKey, attr, -232,
										CellAttributes3.getTransparency(document, fillAttRow, fillAttLib));
							}
						}
						int oldType = CellAttributes3.getFillType(document, fillAttRow, fillAttLib);
						int newType = CellAttributes3.getFillType(document, defaultKey, cellIndex);
						if (newType == 1) {
							int pattern = CellAttributes3.getGradientVariant(document, defaultKey, cellIndex);
							if (pattern >= 0 && pattern <= 23) {
								int removed = document.removeAttr(defaultKey, attr, 168);
								attr = document.removeAttr(defaultKey, removed, 169);
							} else if (!DoorsUtil.isValid(document.getInt(defaultKey, attr, 169))
									|| document.getInt(defaultKey, attr, 169) < 0) {
								if (oldType == 3) {
									attr = document.setAttribute(defaultKey, attr, 169,
											document.getInt(fillAttRow, fillAttLib, 168));
								} else if (oldType == 1 && pattern == 800) {
									int oldPattern = CellAttributes3.getGradientVariant(document, fillAttRow, fillAttLib);
									if (oldPattern >= 0 && oldPattern <= 23) {
										String path = AppPaths.getPath(6) + File.separator
												+ System.currentTimeMillis() + ".png";
										if (PictureWriter.exportResource(1170 + oldPattern, path)) {
											attr = document.setObjectAttribute(defaultKey, attr, 169,
													new ImageObject2(path), 536870979);
										}
									}
								}
								attr = document.removeAttr(defaultKey, attr, 168);
							}
						} else if (newType == 3) {
							if ((!DoorsUtil.isValid(document.getInt(defaultKey, attr, 168))
									|| document.getInt(defaultKey, attr, 168) < 0) && oldType == 1) {
								int oldPattern = CellAttributes3.getGradientVariant(document, fillAttRow, fillAttLib);
								if (oldPattern >= 0 && oldPattern <= 23) {
									String path = AppPaths.getPath(6) + File.separator
											+ System.currentTimeMillis() + ".png";
									if (PictureWriter.exportResource(1170 + oldPattern, path)) {
										attr = document.setObjectAttribute(defaultKey, attr, 168,
												new ImageObject2(path), 536870979);
									}
								} else {
									attr = document.setAttribute(defaultKey, attr, 168,
											document.getInt(fillAttRow, fillAttLib, 169));
								}
								attr = document.removeAttr(defaultKey, attr, 169);
							}
							attr = document.removeAttr(defaultKey, attr, 169);
						}
					} else if (CellAttributes3.getFillType(document, defaultKey, cellIndex) != 0) {
						attr = document.setAttribute(defaultKey, cellIndex, -232,
								CellAttributes3.getTransparency(document, flatObjs[idx].getFillAttRow(),
										flatObjs[idx].getFillAttLib()));
					} else {
						// Without flag 0, a style of fill type 0 is applied as it stands.
						attr = cellIndex;
					}
					if (flatObjs[idx].getObjectType() == 10) {
						attr = CellAttributes3.adjustTextObjectAttr(document, defaultKey, attr, 0);
					}
				}
				// When setCellIndex found that the new style lacked these link values, each
				// object's own value is copied in; text boxes take theirs from the content's fill
				// library.
				if (leftLinkSet) {
					if (textContent != null) {
						attr = document.setAttribute(defaultKey, cellIndex, -213,
								CellAttributes3.getRotateWithShape(document, 268435479, textContent.getFillAttLib()));
					} else {
						attr = document.setAttribute(defaultKey, attr, -213,
								CellAttributes3.getRotateWithShape(document, fillAttRow, fillAttLib));
					}
				}
				if (rightLinkSet) {
					if (textContent != null) {
						attr = document.setAttribute(defaultKey, cellIndex, -214,
								CellAttributes3.getTileMode(document, 268435479, textContent.getFillAttLib()));
					} else {
						attr = document.setAttribute(defaultKey, attr, -214,
								CellAttributes3.getTileMode(document, fillAttRow, fillAttLib));
					}
				}
				if (needsUndo) {
					fillUndo = AttLibUtil.applyFillWithUndo(mainControl, document, flatObjs[idx], attr);
				} else {
					AttLibUtil.applyFill(mainControl, document, flatObjs[idx], attr);
				}
			}
		}
		if (textBoxFillEdit != null) {
			textBoxFillEdit.end();
		}
		// Called with true for the style index once fill writing is done, whether or not a fill
		// flag was raised.
		document.addReference(268435479, cellIndex, true);
		CompoundEdit linkEdit = null;
		if (selectionIndexChanged) {
			changed = true;
			// Writes the new link index to the flattened objects and keeps the returned edit for
			// the compound.
			linkEdit = AttLibUtil.applyLink(flatObjs, selectionIndex);
		}
		CompoundEdit groupEdit = null;
		if (groupChanged) {
			changed = true;
			groupEdit = new CompoundEdit();
			// The line writes are bracketed by a false call before and a true call after; text
			// boxes also get a FillAttributeAction.
			document.addReference(268435479, groupIndex, false);
			ISolidObject[] lineObjs = AttLibUtil.filterLineObjects(flatObjs);
			if (lineObjs != null) {
				for (int idx = 0, n = lineObjs.length; idx < n; idx++) {
					if (ObjectRenderUtil.isTextBox(lineObjs[idx])) {
						groupEdit.addEdit(new FillAttributeAction(document, lineObjs[idx], 1));
					}
					AttLibUtil.applyLineAttr(mainControl, document, lineObjs[idx], groupIndex);
				}
			}
			document.addReference(268435479, groupIndex, true);
			groupEdit.end();
		}
		AttributeChangeCommand rowOffsetEdit = null;
		AttributeChangeCommand colOffsetEdit = null;
		AttributeChangeCommand lineWidthEdit = null;
		ActionList pendingEdit = null;
		ActionList pendingEdit2 = null;
		if (rowOffsetChanged || colOffsetChanged || lineWidthChanged || shapeVariantChanged
				|| lineAttributeIChanged || lineAttributeGChanged) {
			// Any line edit first converts each non-text-box object's fill info into a line
			// attribute, with black as the fallback colour, unless its fill is auto.
			for (int idx = 0; idx < count; idx++) {
				if (!ObjectRenderUtil.isTextBox(flatObjs[idx])) {
					int lineOtherLib = flatObjs[idx].getLineOtherLib();
					if (!CellAttributes3.isAutoFill(document, flatObjs[idx].getFillAttRow(), lineOtherLib)) {
						int lineAttr = flatObjs[idx].getFillInfo()
								.toLineAttr(document, flatObjs[idx].getFillAttRow(), lineOtherLib, Color.black);
						AttLibUtil.applyLineAttr(mainControl, document, flatObjs[idx], lineAttr);
					}
				}
			}
			if (rowOffsetChanged) {
				changed = true;
				// Each AttributeChangeCommand is built from the content objects before the new
				// value is applied.
				rowOffsetEdit = new AttributeChangeCommand(document, AttLibUtil.getContentObjects(flatObjs), -202);
				AttLibUtil.applyRowOffset(mainControl, flatObjs, rowOffset);
			}
			if (colOffsetChanged) {
				changed = true;
				colOffsetEdit = new AttributeChangeCommand(document, AttLibUtil.getContentObjects(flatObjs), -202);
				AttLibUtil.applyColOffset(mainControl, flatObjs, colOffset);
			}
			if (lineWidthChanged) {
				changed = true;
				lineWidthEdit = new AttributeChangeCommand(document, AttLibUtil.getContentObjects(flatObjs), -200);
				AttLibUtil.applyLineWidth(mainControl, flatObjs, lineWidth);
			}
			if (lineAttributeIChanged) {
				changed = true;
				AttLibUtil.applyLineAttributeI(mainControl, flatObjs, lineAttributeI);
			}
			if (lineAttributeGChanged) {
				changed = true;
				AttLibUtil.applyLineAttributeG(mainControl, flatObjs, lineAttributeG);
			}
			// The variant is applied here but does not mark a change on its own; fetchUndoCommand
			// builds the type change.
			if (shapeVariantChanged) {
				AttLibUtil.applyShapeVariant(mainControl, flatObjs, shapeVariant);
			}
		}
		if (beginArrowStyleChanged) {
			changed = true;
			AttLibUtil.applyBeginArrowStyle(mainControl, flatObjs, beginArrowStyle);
		}
		if (beginArrowSizeChanged) {
			changed = true;
			AttLibUtil.applyBeginArrowSize(mainControl, flatObjs, beginArrowSize);
		}
		if (endArrowStyleChanged) {
			changed = true;
			AttLibUtil.applyEndArrowStyle(mainControl, flatObjs, endArrowStyle);
		}
		if (endArrowSizeChanged) {
			changed = true;
			AttLibUtil.applyEndArrowSize(mainControl, flatObjs, endArrowSize);
		}
		if (textChanged) {
			changed = true;
			if (marginsChanged) {
				// Margins are converted back from display units, rounded to hundredths, and passed
				// in right, bottom, left, top order.
				AttLibUtil.applyMargins(mainControl, flatObjs,
						Math.round(DlgUtility.fromUnit(marginRight * 100.0F, 3)) / 100.0F,
						Math.round(DlgUtility.fromUnit(marginBottom * 100.0F, 3)) / 100.0F,
						Math.round(DlgUtility.fromUnit(marginLeft * 100.0F, 3)) / 100.0F,
						Math.round(DlgUtility.fromUnit(marginTop * 100.0F, 3)) / 100.0F);
			}
			if (textAttrModeChanged || textAttributesChanged) {
				if (textAttributesChanged) {
					AttLibUtil.applyTextAttributes(mainControl, flatObjs, textAttributes);
					// With attCmd in mode 1 and keepSize false, the widths saved earlier are
					// restored: an invalid width becomes 192, textAttributes 0 stores the width as
					// the fit width, and textAttributes 1 resizes the object to it.
					if (attCmd != null && attCmd.mode == 1 && !attCmd.keepSize) {
						for (int idx = 0; idx < count; idx++) {
							if (!DoorsUtil.isValid(widths[idx])) {
								widths[idx] = 192.0F;
							}
							if (textAttributes == 0) {
								flatObjs[idx].setWidthFit(widths[idx]);
							} else if (textAttributes == 1) {
								AttLibUtil.setBoundsClamped(flatObjs[idx], this.view, widths[idx], flatObjs[idx].getHeight());
							}
						}
					}
				}
				if (textAttrModeChanged) {
					AttLibUtil.applyTextAttrMode(mainControl, flatObjs, textAttrMode);
					if (attCmd != null && attCmd.mode == 1 && !attCmd.keepSize) {
						// Same restore for heights: text mode 0 resizes the object back to the
						// saved height, and mode 1 records the height as the pre-fit height;
						// invalid heights are skipped.
						for (int idx = 0; idx < count; idx++) {
							if (DoorsUtil.isValid(heights[idx])) {
								if (textAttrMode == 0) {
									AttLibUtil.setBoundsClamped(flatObjs[idx], this.view, flatObjs[idx].getWidth(), heights[idx]);
								} else if (textAttrMode == 1) {
									flatObjs[idx].setHeightBeforeFit(heights[idx]);
								}
							}
						}
					}
				}
			}
			if (textAttrUChanged) {
				AttLibUtil.applyTextAttrU(mainControl, flatObjs, textAttrU);
			}
			if (textAttrWChanged) {
				AttLibUtil.applyTextAttrW(mainControl, flatObjs, textAttrW);
			}
			if (textAttIndexChanged) {
				AttLibUtil.applyTextAttIndex(mainControl, flatObjs, textAttIndex);
			}
			if (textAttrSChanged) {
				AttLibUtil.applyTextAttrS(mainControl, flatObjs, textAttrS);
			}
		}
		if (textAttrAChanged || textAttrMChanged) {
			changed = true;
			if (textAttrAChanged) {
				AttLibUtil.applyTextAttrA(flatObjs, textAttrA);
			}
			if (textAttrMChanged) {
				AttLibUtil.applyTextAttrM(flatObjs, textAttrM);
			}
			// Text is refreshed once after either of these two settings is written.
			AttLibUtil.refreshText(flatObjs, this.view);
		}
		if (contentLockChanged) {
			changed = true;
			AttLibUtil.applyContentLock(mainControl, flatObjs, contentLock);
			// Locking content stops any edit in progress in the view.
			if (contentLock == 1) {
				this.view.stopEdit();
			}
		}
		if (positionLockChanged) {
			changed = true;
			AttLibUtil.applyPositionLock(flatObjs, positionLock);
		}
		if (objectNameChanged) {
			changed = true;
			// The name goes to the first flattened object only and is registered with
			// NameRegistry.
			flatObjs[0].setName(objectName);
			NameRegistry.register(mainControl, objectName);
		}
		if (lockRatioChanged) {
			changed = true;
			// Lock ratio and rotation apply to the selection as given, not to the flattened list.
			AttLibUtil.applyLockRatio(mainControl, objs, lockRatio);
		}
		// The object snapshot taken above holds the old angles, so undo restores them.
		if (rotationChanged) {
			changed = true;
			for (int idx = 0; idx < length; idx++) {
				objs[idx].setRotateAngle(rotation);
			}
		}
		CompoundEdit jalsaLioEdit = null;
		// Any size or percent change resizes every selected object. JalsaLio groups (type 21, not
		// organization) have their children snapshotted first so the relayout can be undone.
		if (targetHeightChanged || targetWidthChanged || percentYChanged || percentXChanged) {
			changed = true;
			for (int idx = 0; idx < length; idx++) {
				if (objs[idx].getObjectType() == 21 && !objs[idx].isOrganization()) {
					ISolidObject[] currentObjects = ((GroupShape) objs[idx]).getCurrentObjects();
					if (currentObjects != null) {
						if (jalsaLioEdit == null) {
							jalsaLioEdit = new CompoundEdit();
						}
						jalsaLioEdit.addEdit(new ShapeSnapshot(this.view.getMediator(), currentObjects, 9));
					}
				}
				// Percent-only path. The base size is the content size for text boxes, the
				// physical size for pictures and the current size otherwise; a 200 by 120 shape at
				// 50 and 75 percent becomes 100 by 90.
				if (!targetHeightChanged && !targetWidthChanged) {
					if (percentYChanged || percentXChanged) {
						float width;
						float height;
						if (ObjectRenderUtil.isTextBox(objs[idx])) {
							width = ((ContentView) objs[idx].getDataByPointer()).getContent().getWidth();
							height = ((ContentView) objs[idx].getDataByPointer()).getContent().getHeight();
						} else if (AttLibUtil.isPicture(objs[idx])) {
							width = ((PictureObject) objs[idx].getDataByPointer()).getPhysicalWidth();
							height = ((PictureObject) objs[idx].getDataByPointer()).getPhysicalHeight();
						} else {
							width = objs[idx].getWidth();
							height = objs[idx].getHeight();
						}
						AttLibUtil.setBoundsClamped(objs[idx], this.view, Math.round(width * percentX) / 100,
								Math.round(height * percentY / 100.0F));
					}
				} else if (this.forceSize) {
					// forceSize sets both target values directly, with no aspect handling.
					AttLibUtil.setBoundsClamped(objs[idx], this.view, targetWidth, targetHeight);
				} else {
					float width = objs[idx].getWidth();
					float height = objs[idx].getHeight();
					float newWidth;
					float newHeight;
					if (lockRatio == 1) {
						// keep the aspect ratio, clamped to the page limits
						float ratioHeight;
						// The width leads unless sizeFixed is set or only the height changed. A
						// 200 by 100 object given width 300 gets height round(100 * 300 * 100 /
						// 200) / 100 = 150, and a target past the page width is first cut back to
						// the page edge.
						if (!this.sizeFixed && (!targetHeightChanged || targetWidthChanged)) {
							newWidth = targetWidth;
							// A width close to zero cannot give a ratio, so the target height is
							// used as it is.
							if (Math.abs(width) <= 0.1F) {
								ratioHeight = targetHeight;
							} else {
								if (pageWidthLimit != 0.0F && objs[idx].getX() + targetWidth > pageWidthLimit) {
									targetWidth = pageWidthLimit - objs[idx].getX();
								}
								ratioHeight = Math.round(100.0F * targetWidth * height / width) / 100.0F;
							}
						} else {
							ratioHeight = targetHeight;
							// The height leads: a 200 by 100 object given height 50 gets width
							// 100, and a height close to zero keeps the target width.
							if (Math.abs(height) <= 0.1F) {
								newWidth = targetWidth;
							} else {
								if (this.pageHeightLimit != 0.0F && objs[idx].getY() + targetHeight > this.pageHeightLimit) {
									targetHeight = this.pageHeightLimit - objs[idx].getY();
								}
								newWidth = Math.round(100.0F * targetHeight * width / height) / 100.0F;
							}
						}
						// A ratio height within 1 of the target height snaps to the target height.
						newHeight = Math.abs(ratioHeight - targetHeight) <= 1.0F ? targetHeight : ratioHeight;
					} else {
						// Without a locked ratio, each side takes its target only if that side was
						// edited.
						newWidth = targetWidthChanged ? targetWidth : width;
						newHeight = targetHeightChanged ? targetHeight : height;
					}
					if (newWidth != width || newHeight != height) {
						// Any real size change clears the object's default-size mark.
						objs[idx].setDefaultSize(false);
					}
					AttLibUtil.setBoundsClamped(objs[idx], this.view, newWidth, newHeight);
				}
				// JalsaLio containers are laid out again after their size changes.
				if (objs[idx].getObjectType() == 21 && ((GroupShape) objs[idx]).isJalsaLioCan()) {
					// Relayout runs when the mediator has a main control, or when there is no
					// mediator but AppContext2 finds a context.
					if (mediator != null) {
						if (mediator.getMainControl() != null) {
							JalsaLioLayout.relayout(mediator, objs[idx]);
						}
					} else if (AppContext2.findContext(null) != null) {
						JalsaLioLayout.relayout(mediator, objs[idx]);
					}
				}
			}
			// Bounds are updated once, after every object has been resized.
			AttLibUtil.updateBounds(objs);
			if (jalsaLioEdit != null) {
				jalsaLioEdit.end();
			}
		}
		CompoundEdit cropEdit = null;
		if (boundsChanged) {
			changed = true;
			// Picture position and crop deltas are derived from the bound and origin fields. With
			// originX 0, boundWidth 100, boundRight 10 and boundLeft 120, picX = 0 + 50 + 10 - 60
			// = 0, deltaLeft = 0 and deltaWidth = 120 - 100 - 0 = 20.
			float picX = originX + boundWidth / 2.0F + this.boundRight - boundLeft / 2.0F;
			float picY = originY + boundHeight / 2.0F + boundBottom - boundTop / 2.0F;
			deltaLeft = originX - picX;
			deltaWidth = boundLeft - boundWidth - deltaLeft;
			deltaTop = originY - picY;
			deltaHeight = boundTop - boundHeight - deltaTop;
			cropEdit = PictureFormat.applyCrop(objs, deltaLeft, deltaWidth, deltaTop, deltaHeight,
					boundLeft, boundTop, -1.0F, -1.0F, true, this.view, true);
			// The first object is then sized to boundWidth by boundHeight and moved to the origin.
			// While cropping, the picture-context object is sized by boundLeft and boundTop and
			// placed at picX, picY.
			AttLibUtil.setBoundsClamped(objs[0], this.view, boundWidth, boundHeight);
			objs[0].setXY(originX, originY);
			if (ShapeStateUtil.isCropping(this.view, objs[0])) {
				ISolidObject picObj = mainControl.getPictureContext().getPicObj();
				if (picObj != null) {
					AttLibUtil.setBoundsClamped(picObj, this.view, boundLeft, boundTop);
					picObj.setXY(picX, picY);
				}
			}
		}
		if (alignmentChanged) {
			changed = true;
			// In application type 2 a layout attribute is applied to each object before it is
			// aligned.
			if (this.view.getAppType() == 2) {
				for (ISolidObject object : objs) {
					ShapeUtil.applyLayoutAtt(object, new int[]{4});
				}
			}
			AttLibUtil.applyAlignment(this.view, objs, alignment);
			// While cropping, the picture-context object is moved to the picture's bounds inside
			// the first object after alignment.
			if (ShapeStateUtil.isCropping(this.view, objs[0])) {
				ISolidObject picObj = mainControl.getPictureContext().getPicObj();
				PictureObject picture = (PictureObject) objs[0].getDataByPointer();
				if (picObj != null) {
					picObj.setBounds(picture.getBoundsX(objs[0]), picture.getBoundsY(objs[0]),
							picture.getBoundsWidth(objs[0]), picture.getBoundsHeight(objs[0]));
				}
			}
		}
		if (printModeChanged) {
			changed = true;
			// With attCmd marked imageOnly, print mode goes only to the objects that remain after
			// flattening and filterTextBoxes.
			if (attCmd != null && attCmd.imageOnly) {
				AttLibUtil.applyPrintMode(mainControl,
						AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(objs)), printMode);
			} else {
				AttLibUtil.applyPrintMode(mainControl, objs, printMode);
			}
		}
		if (halfDragChanged) {
			changed = true;
			AttLibUtil.applyHalfDrag(mainControl, objs, halfDrag);
		}
		ActionList anchorEdit = null;
		if (anchorChanged) {
			changed = true;
			// The anchor is applied to the selection, and the returned edit is kept for the
			// compound.
			anchorEdit = ShapeUtils.applyAnchor(mediator, objs, anchorX, anchorY, anchorRow, anchorCol);
		}
		ActionList anchorValueEdit = null;
		if (anchorPosChanged) {
			changed = true;
			anchorValueEdit = AttLibUtil.applyAnchorValues(mediator, objs, anchorX, anchorY, anchorRow, anchorCol);
		}
		CompoundEdit fillPatternEdit = null;
		if (fillPatternChanged) {
			changed = true;
			// The picture adjustments act on the flattened list, and each returns its own edit.
			fillPatternEdit = PictureFormat.applyFillPattern(mainControl, document, flatObjs, fillPattern, fillPatternValue);
		}
		CompoundEdit gradientEdit = null;
		if (gradientIndexChanged) {
			changed = true;
			gradientEdit = PictureFormat.applyGradient(mainControl, flatObjs, gradientIndex);
		}
		CompoundEdit saturationEdit = null;
		if (saturationChanged) {
			changed = true;
			saturationEdit = PictureFormat.applySaturation(mainControl, flatObjs, saturation);
		}
		CompoundEdit contrastEdit = null;
		if (contrastChanged) {
			changed = true;
			contrastEdit = PictureFormat.applyContrast(mainControl, flatObjs, contrast);
		}
		CompoundEdit hueEdit = null;
		if (hueChanged) {
			changed = true;
			hueEdit = PictureFormat.applyHue(mainControl, flatObjs, hue);
		}
		CompoundEdit rangeEdit = null;
		if (rangeChanged) {
			changed = true;
			// The range is passed to PictureFormat as a new two-element array.
			rangeEdit = PictureFormat.applyCellRange(mainControl, flatObjs, new int[]{rangeStart, rangeEnd});
		}
		CompoundEdit colorTemperatureEdit = null;
		if (colorTemperatureChanged) {
			changed = true;
			colorTemperatureEdit = PictureFormat.applyColorTemperature(mainControl, flatObjs, colorTemperature);
		}
		if (cellPositionChanged) {
			changed = true;
			// Cell position applies to the selection as given.
			AttLibUtil.applyCellPosition(mainControl, objs, cellPosition);
		}
		AttributeChangeCommand textScaleEdit = null;
		if (textScaleChanged) {
			changed = true;
			// The command is built from the content objects before the new scale is written.
			textScaleEdit = new AttributeChangeCommand(document, AttLibUtil.getContentObjects(flatObjs), 7);
			AttLibUtil.applyTextScale(flatObjs, textScale);
		}
		if (shapeScaleChanged) {
			changed = true;
			AttLibUtil.applyShapeScale(flatObjs, shapeScale);
		}
		AttributeChangeCommand contentFlagEdit = null;
		if (contentFlagChanged) {
			changed = true;
			contentFlagEdit = new AttributeChangeCommand(document, AttLibUtil.getContentObjects(flatObjs), -71);
			AttLibUtil.applyContentFlag(flatObjs, contentFlag);
		}
		if (this.altTextChanged) {
			changed = true;
			// Alternative text and title are written to each selected object as it stands, null
			// included.
			for (ISolidObject object : objs) {
				object.setAlternativeText(this.altText);
			}
		}
		if (this.altTextTitleChanged) {
			changed = true;
			for (ISolidObject object : objs) {
				object.setAlternativeTextTitle(this.altTextTitle);
			}
		}
		// saveAndCheckModified decides whether the text layer settings changed. Only then does
		// applySettings run, inside a caret record when the view is a TextHostView with a caret
		// state.
		if (textLayerPanel != null && textLayerPanel.saveAndCheckModified()) {
			changed = true;
			CaretState caretState = null;
			if (this.view != null && this.view instanceof TextHostView) {
				SheetView sheetView = ((TextHostView) this.view).getSheetView();
				if (sheetView != null) {
					caretState = sheetView.getCaretState();
					if (caretState != null) {
						caretState.beginRecord(2);
					}
				}
			}
			textLayerPanel.applySettings();
			if (caretState != null) {
				caretEdit = caretState.endRecord(2);
			}
			CellSheet activeCellSheet = this.view.getMediator().getActiveCellSheet();
			// The new selection is read after applySettings and, together with the old state from
			// the start, builds the sheet edit by reflection.
			Object newSelection = ((int[]) SheetState.get(activeCellSheet, 77, 1)).clone();
			Integer newActive = (Integer) SheetState.get(activeCellSheet, 78, 1);
			sheetEdit = (ActionList) ReflectUtil.newInstanceWithArgs("g.a9.e.ag.s", activeCellSheet,
					oldSelection, oldActive, newSelection, newActive);
		}
		ActionList cellDataEdit = null;
		// Each table array counts as a change only when TableActions returns an edit.
		if (cellDataArr != null) {
			cellDataEdit = TableActions.applyCellData(mediator, cellDataArr, false);
			changed = changed || cellDataEdit != null;
		}
		ActionList colWidthEdit = null;
		if (colWidthArr != null) {
			colWidthEdit = TableActions.applyColWidth(mediator, colWidthArr, false);
			changed = changed || colWidthEdit != null;
		}
		ActionList cellValueEdit = null;
		if (cellValueArr != null) {
			cellValueEdit = TableActions.applyCellValues(mediator, cellValueArr, false);
			changed = changed || cellValueEdit != null;
		}
		ActionList fillStyleEdit = null;
		if (fillStyleArr != null) {
			fillStyleEdit = TableActions.applyFillStyle(mediator, fillStyleArr, false);
			changed = changed || fillStyleEdit != null;
		}
		if (changed) {
			// Built only when something changed, for the selection inside the first object's
			// container.
			ActionList boundsEdit = ShapeUtils.createBoundsEdit(mediator, ShapeUtils.getContainer(objs[0]), objs);
			// Text is refreshed after text or alignment changes, so layout follows the new
			// settings.
			if (textChanged || alignmentChanged) {
				AttLibUtil.refreshText(flatObjs, this.view);
			}
			CompoundEdit result = null;
			// After alignment in application type 0, each object is clamped to the view bounds and
			// laid out again, from last to first.
			if (alignmentChanged && objs[0].getApplicationType() == 0) {
				Rectangle2D.Float viewBounds = mediator.getMainControl().getLayoutManager().getViewBounds(this.view);
				for (int idx = length - 1; idx >= 0; idx--) {
					ShapeUtils.clampToBounds(viewBounds, objs[idx]);
					ShapeStateUtil.refreshLayout(objs[idx]);
				}
			}
			// When none of the edit holders was filled, the object snapshot alone is the undo
			// record. containerSnapshot is non-null whenever the first object has a container, and
			// then this return is skipped.
			if (result == null && anchorEdit == null && jalsaLioEdit == null && boundsEdit == null
					&& containerSnapshot == null && sheetEdit == null && cropEdit == null
					&& fillPatternEdit == null && gradientEdit == null && contrastEdit == null
					&& textBoxFillEdit == null && linkEdit == null && groupEdit == null
					&& rowOffsetEdit == null && colOffsetEdit == null && lineWidthEdit == null
					&& textScaleEdit == null && contentFlagEdit == null && caretEdit == null
					&& pendingEdit == null && pendingEdit2 == null && cellDataEdit == null
					&& colWidthEdit == null && cellValueEdit == null && fillStyleEdit == null
					&& saturationEdit == null && hueEdit == null && colorTemperatureEdit == null
					&& rangeEdit == null && anchorValueEdit == null && fillUndo == null) {
				return objectSnapshot;
			}
			if (result == null) {
				result = new CompoundEdit();
			}
			// This order decides the undo sequence. The sheet, caret, anchor and crop edits come
			// before the attribute edits, and the object snapshot comes before the container,
			// bounds and JalsaLio edits.
			result.addEdit(sheetEdit);
			if (caretEdit != null) {
				result.addEdit(caretEdit);
			}
			result.addEdit(anchorEdit);
			result.addEdit(anchorValueEdit);
			result.addEdit(cropEdit);
			result.addEdit(fillPatternEdit);
			result.addEdit(gradientEdit);
			result.addEdit(fillUndo);
			result.addEdit(contrastEdit);
			result.addEdit(textBoxFillEdit);
			result.addEdit(linkEdit);
			result.addEdit(groupEdit);
			result.addEdit(rowOffsetEdit);
			result.addEdit(colOffsetEdit);
			result.addEdit(lineWidthEdit);
			result.addEdit(textScaleEdit);
			result.addEdit(contentFlagEdit);
			result.addEdit(objectSnapshot);
			result.addEdit(containerSnapshot);
			result.addEdit(boundsEdit);
			result.addEdit(jalsaLioEdit);
			result.addEdit(pendingEdit);
			result.addEdit(pendingEdit2);
			result.addEdit(cellDataEdit);
			result.addEdit(colWidthEdit);
			result.addEdit(cellValueEdit);
			result.addEdit(fillStyleEdit);
			result.addEdit(saturationEdit);
			result.addEdit(hueEdit);
			result.addEdit(colorTemperatureEdit);
			result.addEdit(rangeEdit);
			// Closing the compound makes the caller receive a single command for the whole apply.
			result.end();
			return result;
		}
		return null;
	}

	/**
	 * Taken from the view's mediator in the constructor, and passed to the apply helpers and to
	 * NameRegistry.
	 */
	AppContext2 mainControl;

	/**
	 * Chooses MultiPageUtil in fetchCellIndex and skips collectMatchingChildren in applyEdits.
	 */
	protected boolean fullMode;

	/** Whether the selection holds objects with the special flag; the shape dialog sets it with fullMode. */
	public boolean fetchShadowType;

	/**
	 * Only a shape-variant change yields a command: variant 0 maps to 32, 1 maps to 33 and
	 * anything else maps to 37 before changeObjectType runs. The mediator is cast to
	 * ShapeController before the null checks, and a null selection or a missing edit kit gives
	 * null.
	 */
	public ActionList fetchUndoCommand(ISolidObject[] objs) {
		ShapeEditor editKit = ((ShapeController) view
				.getMediator()).getUndoEditKit();
		if (objs == null || editKit == null) {
			return null;
		} else {
			if (shapeVariantChanged) {
				if (shapeVariant == 0) {
					shapeVariant = 32;
				} else if (shapeVariant == 1) {
					shapeVariant = 33;
				} else {
					shapeVariant = 37;
				}
				return editKit.changeObjectType(objs, shapeVariant, false);
			}
		}
		return null;
	}

	/**
	 * Returns a StopEditAction for the selection whenever a size or percent edit is pending, and
	 * null otherwise.
	 */
	public ActionList createUndoCommand(ShapeController e, ISolidObject[] objs) {
		ActionList result = null;
		if (targetHeightChanged || targetWidthChanged || percentYChanged
				|| percentXChanged) {
			result = new StopEditAction(e, objs);
		}
		return result;
	}

	/**
	 * True as soon as one flattened object with a fill has an auto fill that is not a no-fill;
	 * text boxes are checked through their content's fill library.
	 */
	protected boolean hasFillEdits(ISolidObject[] objs) {
		boolean result = false;
		objs = ShapeObjectUtils.flattenGroupArray(objs);

		if (objs == null) {
			return result;
		}

		int[] fillRowIndexArray = new int[objs.length];
		int[] fillValueIndexArray = new int[objs.length];
		boolean isDefaultFill = false;
		int countDefaultFill = 0;

		for (int i = 0, n = objs.length; i < n; i++) {
			if (AttLibUtil.hasFill(objs[i])) {
				fillRowIndexArray[i] = objs[i]
						.getFillAttRow();

				if (ObjectRenderUtil.isTextBox(objs[i])) {
					fillValueIndexArray[i] = ((ContentView) objs[i]
							.getDataByPointer()).getContent().getFillAttLib();
				} else {
					fillValueIndexArray[i] = objs[i].getFillAttLib();
				}
				isDefaultFill = CellAttributes3.isAutoFill(document,
						objs[i].getFillAttRow(), fillValueIndexArray[i]);
				isDefaultFill = isDefaultFill
						&& !CellAttributes3.isNoFill(document,
						objs[i].getFillAttRow(), fillValueIndexArray[i]);
				if (isDefaultFill) {
					countDefaultFill++;
				}
				if (countDefaultFill != 0) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * True when any flattened object has a text shape type; a null flattened list gives false.
	 */
	protected boolean hasShapeTypeEdits(ISolidObject[] objs) {
		boolean result = false;
		objs = ShapeObjectUtils.flattenGroupArray(objs);

		if (objs == null) {
			return result;
		}
		int countTextShape = 0;
		for (ISolidObject obj : objs) {
			if (ObjectRenderUtil.isTextShapeType(obj.getShapeType(), false)) {
				countTextShape++;
			}
		}
		if (countTextShape != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * A null array gives false and an empty array gives true.
	 */
	protected boolean isNotTextObject(ISolidObject[] objs) {
		if (objs == null) {
			return false;
		}

		// only the first object is checked
		if (objs.length > 0 && objs[0].getObjectType() == 10) {
			return false;
		}
		return true;
	}

	/**
	 * Only the first text box found decides, because the loop breaks after it. The result is true
	 * when its fill type is 2, or when it is -1 and the fill is auto, since && binds tighter than
	 * ||.
	 */
	protected boolean hasTextEdits(ISolidObject[] objs) {
		boolean result = false;
		objs = ShapeObjectUtils.flattenGroupArray(objs);

		if (objs == null) {
			return result;
		}

		for (int i = 0, n = objs.length; i < n; i++) {
			if (ObjectRenderUtil.isTextBox(
					objs[i])) {
				int attLib = ((ContentView) objs[i]
						.getDataByPointer()).getContent()
							.getTextAttLib();
				int styleIndex = CellAttributes3.getFillType(document,
						268435479, attLib);
				boolean isDefaultText = styleIndex == 2;
				isDefaultText = isDefaultText
						|| styleIndex == -1
						&& CellAttributes3.isAutoFill(document,
						268435479, attLib);
				if (isDefaultText) {
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Checks the selection without flattening; null gives false and an empty array gives true.
	 */
	protected boolean allObjectType21(ISolidObject[] objs) {
		if (objs != null) {
			for (Object obj : objs) {
				if (((ISolidObject) obj).getObjectType() == 21) {
					continue;
				}
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Each flattened object must be a text box or a text container; an empty flattened list gives
	 * true.
	 */
	protected boolean allTextEdits(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);

		if (objs == null) {
			return false;
		}

		int count = 0;
		for (int i = 0, n = objs.length; i < n; i++) {
			if (!ObjectRenderUtil.isTextBox(objs[i])
					&& !ShapeStateUtil.isTextContainer(objs[i])) {
				return false;
			}
			count++;
		}
		return count == objs.length;
	}

	/**
	 * Each flattened object must have object type 14; an empty flattened list gives true.
	 */
	public static boolean allObjectType14(ISolidObject[] objs) {
		objs = ShapeObjectUtils.flattenGroupArray(objs);

		if (objs == null) {
			return false;
		}

		int count = 0;
		for (int i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getObjectType() != 14) {
				return false;
			}
			count++;
		}
		return count == objs.length;
	}

	/**
	 * No null check, so objs must not be null; an empty array gives true.
	 */
	public static boolean allNodeTypeZero(ISolidObject[] objs) {
		for (int i = 0, n = objs.length; i < n; i++) {
			if (objs[i].getNodeType() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断属性是否更改
	 */
	public boolean isChanged() {
		// Reports alignmentChanged alone, not any other flag.
		return alignmentChanged;
	}

	/**
	 * Checks the same text flags that make up textChanged in applyEdits, and no others.
	 */
	public boolean hasAnyChange() {
		if (textAttributesChanged
				|| marginsChanged
				|| textAttrModeChanged
				|| textAttrSChanged
				|| textAttrWChanged
				|| textAttrUChanged
				|| textAttIndexChanged) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the fields listed here to their blank values and lowers their flags. Fields not
	 * listed keep their values across a reset, such as saturation, hue, colour temperature, the
	 * bounds, the alternative texts, the cell range, the line attributes and the table arrays,
	 * together with their flags where they have one.
	 */
	private void resetState() {
		flagBits = 0;
		cellIndex = -1;
		cellIndexChanged = false;
		groupIndex = -1;
		groupChanged = false;
		selectionIndex = -1;
		selectionIndexChanged = false;
		fillIndex = -1;
		leftLink = -1;
		rightLink = -1;
		rowOffset = -1;
		colOffset = -1;
		lineWidth = -1;
		shapeVariant = -1;
		beginArrowStyle = -1;
		beginArrowSize = -1;
		endArrowStyle = -1;
		endArrowSize = -1;
		targetHeight = -1;
		targetWidth = -1;
		percentY = -1;
		percentX = -1;
		alignment = -1;
		lockRatio = -1;
		rotation = -1;
		printMode = -1;
		halfDrag = -1;
		cellPosition = -1;
		textAttIndex = -1;
		marginLeft = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		textAttrMode = -1;
		textAttrU = -1;
		textAttributes = -1;
		textAttrS = -1;
		textAttrW = -1;
		textAttrA = -1;
		textAttrM = -1;
		contentLock = -1;
		positionLock = -1;
		objectName = null;
		anchorRow = 0;
		anchorCol = 0;
		deltaLeft = Integer.MAX_VALUE;
		deltaWidth = Integer.MAX_VALUE;
		deltaTop = Integer.MAX_VALUE;
		deltaHeight = Integer.MAX_VALUE;
		fillPattern = -1;
		gradientIndex = -1;
		contrast = -1;
		contentFlag = -1;
		textScale = -1;
		shapeScale = -1;

		fillIndexChanged = false;
		leftLinkSet = false;
		rightLinkSet = false;
		rowOffsetChanged = false;
		colOffsetChanged = false;
		lineWidthChanged = false;
		shapeVariantChanged = false;
		beginArrowStyleChanged = false;
		beginArrowSizeChanged = false;
		endArrowStyleChanged = false;
		endArrowSizeChanged = false;
		targetHeightChanged = false;
		targetWidthChanged = false;
		percentYChanged = false;
		percentXChanged = false;
		alignmentChanged = false;
		lockRatioChanged = false;
		rotationChanged = false;
		printModeChanged = false;
		halfDragChanged = false;
		cellPositionChanged = false;
		textAttIndexChanged = false;
		marginsChanged = false;
		textAttrModeChanged = false;
		textAttrUChanged = false;
		textAttributesChanged = false;
		textAttrSChanged = false;
		textAttrWChanged = false;
		textAttrAChanged = false;
		textAttrMChanged = false;
		contentLockChanged = false;
		positionLockChanged = false;
		objectNameChanged = false;
		anchorChanged = false;
		anchorPosChanged = false;
		boundsChanged = false;
		fillPatternChanged = false;
		gradientIndexChanged = false;
		contrastChanged = false;
		contentFlagChanged = false;
		textScaleChanged = false;
		shapeScaleChanged = false;

		sizeFixed = false;
		forceSize = false;
		forceFlag = false;
	}

	/**
	 * After clear the view is null, so applyEdits returns null from then on.
	 */
	public void clear() {
		resetState();
		if (view != null) {
			view = null;
		}
	}

}
