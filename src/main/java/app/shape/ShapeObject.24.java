package app.shape;

import game.commonkit.ColorUtil2;
import emo.doors.Disposable;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.Anchored;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.format2.ShapePaintCache;
import app.shape.edit.ThreeDShape;
import app.shape.edit.ShapeEffects;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Shape object backed by the document's attribute tables. Almost every field is transient, so all
 * cached drawing state is rebuilt after deserialization rather than restored.
 */
public class ShapeObject extends DoorObject
		implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {
	private transient int cacheIndex = -1;
	public transient int reflectAttIndex;
	public transient int shineAttIndex;
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	public transient GeneralPath path;
	protected transient Rectangle2D.Float cachedBounds;
	protected transient Rectangle2D textBounds;
	protected transient BufferedImage cachedImage;
	public transient Point2D anchorPoint;

	protected transient ThreeDShape boundsHelper;

	private transient boolean altAttRow;
	private transient int[] attrIndexBackup;
	private transient boolean pendingUpdate;
	transient app.render.graphics.RenderState attrCache;
	transient Object userData;
	transient boolean changeContent = true;

	transient boolean dirtyFlag;
	transient Rectangle2D clipBounds;
	protected transient boolean locked;
	protected transient boolean flipped;
	transient double offsetX;
	transient double offsetY;

	private transient Point2D[] handles;
	private static transient GeneralPath sharedPath;

	private transient GeneralPath cachedPath;
	protected static transient boolean debugMode;
	private transient int cachedIndex;
	protected transient float[] dashPattern;
	protected transient float[] dashPattern2;

	transient Rectangle2D dirtyBounds;
	private transient int attrCacheA = -1;
	private transient int attrCacheB = -1;
	private transient int attrCacheC = -1;
	private transient int attrCacheD = -1;
	private transient int attrCacheE = -1;
	transient int attrCacheF = -1;
	private transient BasicStroke stroke;

	private transient boolean painting;

	transient boolean selected;
	private transient boolean showHandles = true;
	private transient boolean showBorder = true;
	private transient boolean endColumnStale = true;
	private transient boolean showText = true;
	private transient int cachedX;
	private transient int cachedY;
	private transient int cachedWidth;
	private transient int cachedHeight;
	private transient int cachedState;
	protected transient boolean visibleFlag;
	public transient boolean contentChanged;
	protected transient boolean autoRefresh = true;
	private transient ShapePaintCache fillInfo;
	private transient ShapePaintCache lineInfo;
	private transient Vector children;
	private transient SolidContentInterface content;
	transient double[] coordinates;
	transient BufferedImage[] effectImages;
	transient int effectFlags;
	protected transient ArrayList absorbPoints;
	private transient boolean absorbInited;
	private transient boolean asOneAni = true;
	private transient int connectionId = -1;
	private transient short cacheFlags;
	private transient double angle;
	private transient app.render.kit.cell.CellRef attr;
	private transient HashMap attributes2;

	private transient boolean autoAdjust = false;

	@Override
	public boolean hasAbsorbPoint() {
		if (!absorbInited) {
			int[] arr = getScaleValueArray();
			if (arr != null) {
				int size = arr.length;
				if (size > 0) {
					if (absorbPoints == null) {
						absorbPoints = new ArrayList();
					}
					int i = 0;
					while (i < size) {
						// Scale values are percentages stored as fractions, so 50 becomes 0.5f.
						absorbPoints.add(arr[i] / 100f);
						i++;
					}
				}
			}

			absorbInited = true;
		}

		if (absorbPoints == null || absorbPoints.size() == 0) {
			return false;
		}
		return true;
	}

	/** 章使用的颜色 */
	private transient Color esealColor;

	@Override
	public void setEsealColor(Color color) {
		// Transparency is applied on the way in, so the getter never re-applies it. Use
		// setEsealColorRaw to store a colour unchanged.
		esealColor = ColorUtil2.applyTransparency(color, 50);
	}

	@Override
	public Color getEsealColor() {
		// 是章-才能拿到章使用的颜色
		if (getObjectType() != 16) {
			return null;
		}

		app.util.CellInfo ci = document.getData().getMainControl().getBookManager()
				.getBook(getShapeByPointer().getBookName()).getCellInfo(getName());

		// The stored colour is used only when the linked cell's value type is 2. Otherwise a
		// half-transparent grey (128, 128, 128, alpha 128) is returned.
		if (ci != null && ci.getValueType() == 2) {
			return esealColor;
		} else {
			return game.commonkit.ColorUtil.createColor(128, 128, 128, 128);
		}
	}

	public void setEsealColorRaw(Color color) {
		esealColor = color;
	}

	public Color getEsealColorRaw() {
		return esealColor;
	}

	@Override
	public void dispose() {
		dispose(false);
	}

	@Override
	public void dispose(boolean fullClean) {
		path = null;
		cachedBounds = null;
		textBounds = null;
		cachedImage = null;
		anchorPoint = null;
		boundsHelper = null;

		attrIndexBackup = null;
		attrCache = null;
		userData = null;
		clipBounds = null;
		handles = null;
		// sharedPath is static, so disposing any one shape clears it for every instance.
		sharedPath = null;
		cachedPath = null;
		dashPattern = null;
		dashPattern2 = null;
		dirtyBounds = null;
		stroke = null;
		if (fillInfo != null) {
			if (!fullClean) {
				fillInfo.release();
			}
			fillInfo = null;
		}
		if (lineInfo != null) {
			if (!fullClean) {
				lineInfo.release();
			}
			lineInfo = null;
		}
		children = null;
		content = null;
		coordinates = null;

		// Effect images are cleared only when some effect bit is set. clearEffectImage resets the
		// bits to 0.
		if (effectFlags != 0) {
			clearEffectImage();
		}

		attr = null;
		if (attributes2 != null) {
			attributes2.clear();
			attributes2 = null;
		}
	}

	@Override
	public int getIndexOfSketch() {
		return cacheIndex;
	}

	@Override
	public void setIndexOfSketch(int index) {
		cacheIndex = index;
	}

	private transient boolean hasShadow;

	@Override
	public void setShapeField(boolean isShadow) {
		hasShadow = isShadow;
	}

	@Override
	public boolean isShapeField() {
		return hasShadow;
	}

	@Override
	public boolean isJalsaLio() {
		int type = getJalsaLio_NodeType();
		int type2 = getJalsaLio_Type();
		if (type > -1 || type2 > -1) {
			return true;
		}

		return false;
	}

	@Override
	public void setJalsaLio_Type(int type) {
		attributes = DoorsUtil.setValue(attributes, 0x40fc, type, false);
	}

	@Override
	public int getJalsaLio_Type() {
		int type = DoorsUtil.getValue(attributes, 0x40fc);
		// A missing or invalid attribute reads as -1. Callers test for -1 and not for 0.
		if (!DoorsUtil.isValid(type)) {
			type = -1;
		}

		return type;
	}

	@Override
	public void setJalsaLio_NodeType(int type) {
		attributes = DoorsUtil.setValue(attributes, 0x4107, type, false);
	}

	@Override
	public int getJalsaLio_NodeType() {
		int type = DoorsUtil.getValue(attributes, 0x4107);
		if (!DoorsUtil.isValid(type)) {
			type = -1;
		}

		return type;
	}

	@Override
	public void setJalsaLio_ColorType(int type) {
		attributes = DoorsUtil.setValue(attributes, 0x40b3, type, false);
		// Only a colour-type change marks the JalsaLio colour as set; hasJalsaLioColor reports
		// this flag.
		dirtyPath = true;
	}

	@Override
	public int getJalsaLio_ColorType() {
		int type = DoorsUtil.getValue(attributes, 0x40b3);
		if (!DoorsUtil.isValid(type)) {
			type = -1;
		}
		return type;
	}

	@Override
	public void setJalsaLio_Style(int type) {
		attributes = DoorsUtil.setValue(attributes, 0x40b4, type, false);
	}

	@Override
	public int getJalsaLio_Style() {
		int type = DoorsUtil.getValue(attributes, 0x40b4);
		if (!DoorsUtil.isValid(type)) {
			type = -1;
		}
		return type;
	}

	@Override
	public int getJalsaLioLayoutType() {
		int type = DoorsUtil.getValue(attributes, 0x4105);
		// Unlike the other JalsaLio getters, a missing layout type defaults to 0 rather than -1.
		if (!DoorsUtil.isValid(type)) {
			type = 0;
		}
		return type;
	}

	@Override
	public void setJalsaLioLayoutType(int layoutType) {
		attributes = DoorsUtil.setValue(attributes, 0x4105, layoutType, false);
		// The layout-changed bit (12) is raised only for JalsaLio nodes, and only while
		// lineWidthSet is false.
		if (!this.lineWidthSet) {
			if (getJalsaLio_NodeType() != -1) {
				setJalsaLioChangeLayout(true);
			}
		}
	}

	private transient boolean drawn = true;

	@Override
	public boolean isSmartShowDefPic() {
		return drawn;
	}

	@Override
	public void setSmartShowDefPic(boolean flag) {
		drawn = flag;
	}

	private transient ArrayList history;

	public void addLayoutType(int layoutType) {
		// Only layout types 0 to 6 are recorded. Other values are dropped without notice.
		if (layoutType < 0 || layoutType > 6) {
			return;
		}
		if (history == null) {
			history = new ArrayList();
		}
		history.add(layoutType);
	}

	public ArrayList getLayoutTypes() {
		return history;
	}

	public int getLayoutType3(int index) {
		// Returns -1 both when no history exists and when the index is out of range.
		if (history == null) {
			return -1;
		}

		if (index < 0 || index >= history.size()) {
			return -1;
		}

		return (Integer) history.get(index);
	}

	private transient boolean flipped2;

	public void setFlipped(boolean b) {
		flipped2 = b;
	}

	public boolean isFlipped() {
		return flipped2;
	}

	private transient boolean frozen;

	public void setReversed(boolean r) {
		frozen = r;
	}

	public boolean isReversed() {
		return frozen;
	}

	private transient List dataList;

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List list) {
		dataList = list;
	}

	private transient boolean bordersVisible;

	public boolean getDataFlag() {
		return bordersVisible;
	}

	public void setDataFlag(boolean flag) {
		bordersVisible = flag;
	}

	private transient Color fillColor2;
	private transient Color borderColor;
	private transient Color fontColor;

	@Override
	public void setJalsaLio_Color(Color bColor, Color fColor, Color fontColor) {
		fillColor2 = bColor;
		borderColor = fColor;
		this.fontColor = fontColor;
	}

	@Override
	public Color getJalsaLio_FillColor() {
		return fillColor2;
	}

	@Override
	public Color getJalsaLio_BorderColor() {
		return borderColor;
	}

	@Override
	public Color getJalsaLio_FontColor() {
		return fontColor;
	}

	@Override
	public void setJalsaLio_borderWidth(double width) {
		angle = width;
	}

	@Override
	public double getJalsaLio_borderWidth() {
		return angle;
	}

	private transient boolean dirtyPath;

	@Override
	public boolean hasJalsaLioColor() {
		return dirtyPath;
	}

	@Override
	public int getSmartChangeFlag() {
		int value = DoorsUtil.getValue(attributes, 0x40b6);
		// Integer.MAX_VALUE means the attribute is absent, so no change bits are set.
		if (value == Integer.MAX_VALUE) {
			return 0;
		}
		return value;
	}

	@Override
	public void setSmartChangeFlag(int value) {
		// Writes only on a real change, which avoids copying the attribute array for a no-op.
		if (getSmartChangeFlag() != value) {
			attributes = DoorsUtil.setValue(attributes, 0x40b6, value, false);
		}
	}

	private void updateSmartChangeFlag(boolean isTure, int flag) {
		// Change-flag bits used here: 0 font size, 1 paragraph indent, 2 paragraph spacing after,
		// 3 hidden adjust handles, 4 line spacing.
		int oldFlag = getSmartChangeFlag();
		setSmartChangeFlag(app.text.run.FlagUtil.setBit(oldFlag, flag, isTure));
	}

	@Override
	public void resetChangeFontSizeFlag() {
		updateSmartChangeFlag(false, 0);
	}

	@Override
	public void resetChangeParaIndentFlag() {
		updateSmartChangeFlag(false, 1);
	}

	@Override
	public void resetChangeParaSpaceFlag() {
		updateSmartChangeFlag(false, 2);
	}

	@Override
	public void setChangeFontSize() {
		updateSmartChangeFlag(true, 0);
	}

	@Override
	public boolean hasChangeFontSize() {
		return app.text.run.FlagUtil.isBitSet(getSmartChangeFlag(), 0);
	}

	@Override
	public void setHoldDefaultStypeCol(int value) {
		// -1 removes the attribute, and the getter maps an absent value back to -1, so -1
		// round-trips.
		if (value == -1) {
			attributes = DoorsUtil.removeValue(attributes, 0x7f79);
		} else {
			attributes = DoorsUtil.setValue(attributes, 0x7f79, value, false);
		}
	}

	@Override
	public int getHoldDefaultStypeCol() {
		int value = DoorsUtil.getValue(attributes, 0x7f79);
		if (value == Integer.MAX_VALUE) {
			value = -1;
		}
		return value;
	}

	@Override
	public void setSmartChangeLineSpacing() {
		updateSmartChangeFlag(true, 4);
	}

	@Override
	public void setSmartChangeLineSpacing(boolean isSmartChange) {
		updateSmartChangeFlag(isSmartChange, 4);
	}

	@Override
	public boolean hasSmartChangeLineSpacing() {
		return app.text.run.FlagUtil.isBitSet(getSmartChangeFlag(), 4);
	}

	@Override
	public void setSmartChangeParaIndent() {
		updateSmartChangeFlag(true, 1);
	}

	@Override
	public boolean hasSmartChangeParaIndent() {
		return app.text.run.FlagUtil.isBitSet(getSmartChangeFlag(), 1);
	}

	@Override
	public void setSmartChangeParaAfter() {
		updateSmartChangeFlag(true, 2);
	}

	@Override
	public boolean hasSmartChangeParaAfter() {
		return app.text.run.FlagUtil.isBitSet(getSmartChangeFlag(), 2);
	}

	@Override
	public void setSmartHideAdj(boolean hiddenAdj) {
		updateSmartChangeFlag(true, 3);
	}

	@Override
	public boolean isSmartHideAdj() {
		return app.text.run.FlagUtil.isBitSet(getSmartChangeFlag(), 3);
	}

	private transient float minDistance = Float.MAX_VALUE;

	@Override
	public void setJalsaLio_MaxFontSize(float min) {
		minDistance = min;
	}

	@Override
	public float getJalsaLio_MaxFontSize() {
		return minDistance;
	}

	@Override
	public boolean isAsOneAni() {
		return asOneAni;
	}

	@Override
	public void setAsOneAni(boolean as) {
		asOneAni = as;
	}

	@Override
	public int getJalsaLioFlag() {
		int value = DoorsUtil.getValue(attributes, 0x40f6);
		if (value == Integer.MAX_VALUE) {
			return 0;
		}

		return value;
	}

	@Override
	public void setJalsaLioFlag(int flag) {
		// Same as setSmartChangeFlag: the attribute is rewritten only when the value differs.
		if (getJalsaLioFlag() != flag) {
			attributes = DoorsUtil.setValue(attributes, 0x40f6, flag, false);
		}
	}

	@Override
	public void setJalsaLioChange(boolean isTure, int flag) {
		int oldFlag = getJalsaLioFlag();
		setJalsaLioFlag(app.text.run.FlagUtil.setBit(oldFlag, flag, isTure));
	}

	@Override
	public boolean hasJalsaLioChange(int flag) {
		return app.text.run.FlagUtil.isBitSet(getJalsaLioFlag(), flag);
	}

	/** 是否设置智能艺术填充修改标记 */
	@Override
	public void setSmartChangeFill(boolean isTure) {
		setJalsaLioChange(isTure, 0);
	}

	/** 检查当前智能艺术的填充修改标记 */
	@Override
	public boolean hasSmartChangeFill() {
		return app.text.run.FlagUtil.isBitSet(getJalsaLioFlag(), 0);
	}

	/** 是否智能艺术旋转角度修改标记 */
	@Override
	public void setJalsaLioChangeRotateAngle(boolean isTure) {
		setJalsaLioChange(isTure, 3);
	}

	/** 检查当前智能艺术是否修改旋转角度 */
	@Override
	public boolean hasJalsaLioChangeRotateAngle() {
		return app.text.run.FlagUtil.isBitSet(getJalsaLioFlag(), 3);
	}

	/** 是否文字修改标记 */
	@Override
	public void setJalsaLioChangeText(boolean isTure) {
		setJalsaLioChange(isTure, 4);
	}

	/** 检查当前智能艺术是否发生文字修改 */
	@Override
	public boolean hasJalsaLioChangeText() {
		return app.text.run.FlagUtil.isBitSet(getJalsaLioFlag(), 4);
	}

	/** 是否修改布局标记 */
	@Override
	public void setJalsaLioChangeLayout(boolean isTure) {
		setJalsaLioChange(isTure, 12);
	}

	/** 检查当前智能艺术是否修改布局 */
	@Override
	public boolean hasJalsaLioChangeLayout() {
		return app.text.run.FlagUtil.isBitSet(getJalsaLioFlag(), 12);
	}

	/** 图片哈希值 **/
	private transient byte[] rawData;

	@Override
	public void setPictureHashValue(byte[] bts) {
		rawData = bts;
	}

	@Override
	public byte[] getPictureHashValue() {
		return rawData;
	}

	@Override
	public String[] getPictureCustomValue() {
		// The attribute at -510 holds an index into document entry table 32651. This getter also
		// refreshes connectionId from it.
		connectionId = attrTable.getAttr(getSolidAttRow(), getLevel(), -510);
		Object object = document.getEntry(32651, connectionId);
		if (object instanceof String[]) {
			return (String[]) object;
		} else {
			// A missing or non-array entry yields an empty array, never null.
			return new String[0];
		}
	}

	@Override
	public void setPictureCustomValue(String[] values) {
		// indexOfValue gives the entry index for these values. setAttr may return a new row index,
		// so the shared lib is re-set from its result.
		connectionId = document.indexOfValue(32651, values);
		setShareAttLib(attrTable.setAttr(getSolidAttRow(), getLevel(), -510, connectionId));
	}

	@Override
	public void setReflectAttLib(int reflectIndex) {
		applyReflectAtt(reflectIndex, false);
	}

	public void applyReflectAtt(int reflectIndex, boolean always) {
		int type = getObjectType();
		// Types 3 and 14 never carry a reflection lib. Calls for them leave the index untouched.
		if (type != 3 && type != 14) {
			if (!always && this.reflectAttIndex == reflectIndex) {
				return;
			}

			// With always set, the old lib is not passed (-1s), so the new index is taken on
			// without swapping out the previous one. This also happens when the index is equal.
			if (always) {
				reflectAttIndex = attrTable.changeLib(-1, -1, -1, getReflectAttRow(),
						reflectIndex, document.size());
			} else {
				reflectAttIndex = attrTable.changeLib(getReflectAttRow(),
						reflectAttIndex, document.size(), getReflectAttRow(),
						reflectIndex, document.size());
			}
		}
	}

	@Override
	public int getReflectAttLib() {
		return reflectAttIndex;
	}

	public final void remapReflectAtt(AttrTable srcAttrTable,
			AttrTable destAttrTable, int op, int srcId, int destId) {

		int reflectRow = getReflectAttRow();
		// Row 0 or below means no reflection row, so there is nothing to copy between tables.
		if (reflectRow > 0) {
			reflectAttIndex = AttrTable.copyLib(reflectRow, reflectAttIndex, srcId,
					srcAttrTable, reflectRow, op, destId, destAttrTable);
		}
	}

	@Override
	public void setShineAttLib(int shineIndex) {
		applyShineAtt(shineIndex, false);
	}

	public void applyShineAtt(int shineIndex, boolean always) {
		int type = getObjectType();
		// Same rules as applyReflectAtt, applied to the shine lib.
		if (type != 3 && type != 14) {
			if (!always && this.shineAttIndex == shineIndex) {
				return;
			}

			if (always) {
				shineAttIndex = attrTable.changeLib(-1, -1, -1, getShineAttRow(),
						shineIndex, document.size());
			} else {
				shineAttIndex = attrTable.changeLib(getShineAttRow(), shineAttIndex,
						document.size(), getShineAttRow(), shineIndex,
						document.size());
			}
		}
	}

	@Override
	public int getShineAttLib() {
		return shineAttIndex;
	}

	public final void remapShineAtt(AttrTable srcAttrTable,
			AttrTable destAttrTable, int op, int srcId, int destId) {

		int shineRow = getShineAttRow();
		// Row 0 or below means no shine row, so nothing is copied.
		if (shineRow > 0) {
			shineAttIndex = AttrTable.copyLib(shineRow, shineAttIndex, srcId,
					srcAttrTable, shineRow, op, destId, destAttrTable);
		}
	}

	@Override
	public int getShineAttRow() {
		// altAttRow selects which attribute row holds the shine settings. The two constants are
		// distinct rows, not flags.
		return altAttRow ? 0x0C00000A : 0x10000048;
	}

	@Override
	public String getShapeName() {
		int val = DoorsUtil.getValue(attributes, 0x7f86);
		// An absent name gives an empty string, never null.
		return DoorsUtil.isValid(val) ? (String) document.getEntry(24, val) : "";
	}

	@Override
	public void setShapeName(String name) {
		// The equality check relies on getShapeName never returning null. Setting the same name
		// writes nothing, and a null name removes the attribute.
		if (!this.getShapeName().equals(name)) {
			if (name == null) {
				attributes = DoorsUtil.removeValue(attributes, 0x7f86);
			} else {
				int val = document.indexOfValue(24, name);
				attributes = DoorsUtil.setValue(attributes, 0x7f86, val, false);
			}
		}
	}

	public boolean hasCustomFlag() {
		return autoAdjust;
	}

	public void setCustomFlag(boolean he) {
		// Returns early when the value is unchanged.
		if (autoAdjust == he) {
			return;
		}
		this.autoAdjust = he;
	}

	@Override
	public void clearEffectImage() {
		if ((effectFlags & 0x1) != 0) {
			if (effectImages != null) {
				// Each image is flushed before its slot is nulled, so its pixel memory is freed
				// without waiting for collection.
				for (int i = effectImages.length - 1; i >= 0; i--) {
					if (effectImages[i] != null) {
						effectImages[i].flush();
						effectImages[i] = null;
					}
				}
				effectImages = null;
			}
		}

		if ((effectFlags & 0x2) != 0) {
			ShapeEffects.clearShadowImages(this);
		}

		if ((effectFlags & 0x4) != 0) {
			ShapeEffects.clearReflectImages(this);
		}

		if ((effectFlags & 0x8) != 0) {
			ShapeEffects.clearGlowImages(this);
		}

		effectFlags = 0;
	}

	@Override
	public void clearEffectImage(int which) {
		if ((effectFlags & 0x2) != 0) {
			ShapeEffects.clearShadowImage(this, which);
		}
		if ((effectFlags & 0x4) != 0) {
			ShapeEffects.clearReflectImage(this, which);
		}
		if ((effectFlags & 0x8) != 0) {
			ShapeEffects.clearGlowImage(this, which);
		}
		effectFlags = 0;
	}

	@Override
	public void enableCachDrawing(boolean b) {
		// Bit 0x1 of cacheFlags means cached drawing is off, so enabling clears the bit and
		// disabling sets it.
		if (b) {
			cacheFlags &= ~0x1;
		} else {
			cacheFlags |= 0x1;
		}
	}

	private transient boolean lineWidthSet;

	public void setLineWidthSet(boolean value) {
		lineWidthSet = value;
	}

	public boolean isLineWidthSet() {
		return lineWidthSet;
	}

	private transient float scaleFactor;

	public void setTextScale(float scale) {
		scaleFactor = scale;
	}

	public float getSpinAngle() {
		return scaleFactor;
	}

	private transient float scaleFactor2;

	public void setTextSpacing(float spacing) {
		scaleFactor2 = spacing;
	}

	public float getNormalizedAngle() {
		return scaleFactor2;
	}

	private transient int glowRadius;
	private transient int blurRadius;
	private transient int insetBottom;

	public void setInsets(int top, int right, int bottom) {
		glowRadius = top;
		blurRadius = right;
		insetBottom = bottom;
	}

	/**
	 * A new array is returned on each call, so callers may change it freely.
	 */
	public int[] getInsets() {
		return new int[] { glowRadius, blurRadius, insetBottom };
	}

	public int getFillAttValue1() {
		int fillRow = getFillAttRow();
		int fillIndex = getPaintFillLib();
		// -607 and -608 are read from the current fill lib. An invalid value comes back as -1.
		int att = attrTable.getAttr(fillRow, fillIndex, -607);
		return DoorsUtil.isValid(att) ? att : -1;
	}

	public int getFillAttValue2() {
		int fillRow = getFillAttRow();
		int fillIndex = getPaintFillLib();
		int att = attrTable.getAttr(fillRow, fillIndex, -608);
		return DoorsUtil.isValid(att) ? att : -1;
	}

	/**
	 * 两个值有变化时写入新的填充属性并返回新的填充属性索引
	 */
	public int setFillAttValues(int val1, int val2) {
		int fillRow = getFillAttRow();
		int fillIndex = getPaintFillLib();
		int att = attrTable.getAttr(fillRow, fillIndex, -607);
		int att2 = attrTable.getAttr(fillRow, fillIndex, -608);
		// Nothing is written unless at least one of the two values differs from what is stored.
		if (val1 != att || val2 != att2) {
			// The pushed state is cleared before writing and then restored on the resulting index.
			// This is needed because setAttr may return a different index.
			boolean isPush = attrTable.isPushed(fillRow, fillIndex);
			attrTable.setPushed(fillRow, fillIndex, false);
			fillIndex = attrTable.setAttr(fillRow, fillIndex, -607, val1);
			// The second write must use the index returned by the first, or the first value would
			// be lost.
			fillIndex = attrTable.setAttr(fillRow, fillIndex, -608, val2);
			// The paint cache is invalidated before the lib switch, so the next paint rebuilds the
			// fill.
			getFillInfo().invalidate();
			setFillAttLib(fillIndex);
			attrTable.setPushed(fillRow, fillIndex, isPush);
		}
		// Returns the lib now in effect, which is unchanged when no write took place.
		return getPaintFillLib();
	}

	private transient boolean autoFit2;

	public boolean isAutoFit() {
		return autoFit2;
	}

	public void setAutoFit(boolean on) {
		this.autoFit2 = on;
	}

	private transient String displayText;

	public void setDisplayText(String text) {
		displayText = text;
	}

	public String getDisplayText() {
		return displayText;
	}

	private transient boolean hasText;

	public void markInvalidated() {
		hasText = true;
	}

	public boolean isInvalidated() {
		return hasText;
	}

	private transient boolean textWrapped;

	public void setTextWrapped(boolean on) {
		textWrapped = on;
	}

	public boolean isTextWrapped() {
		return textWrapped;
	}

	public void flushDrawables() {
		// Only cached drawables are cleared; the paint cache objects stay, unlike in dispose.
		if (fillInfo != null) {
			fillInfo.clearCache();
		}
		if (lineInfo != null) {
			lineInfo.clearCache();
		}
	}

}
