package app.shape;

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
import app.clipboard.ShapeFactory;
import app.shape.edit.ShapeUtils;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ThreeDShape;
import app.view.layout.DrawObject;
import app.view.table.cell.CellRef;
import app.doors.model.ViewHandle;
import app.tools.Binder;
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
 * 图形对象。
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject,
		Disposable, JustSaver, Serializable {
	
	private transient boolean boundsInited;
	private transient Rectangle2D oldBounds;
	private transient boolean boundsChanged;
	private transient boolean sizeChanged;
	private transient boolean positionChanged;
	private transient float nearestDistance = Float.MAX_VALUE;
	
	protected int cachedAttLib = -1;
	
	protected String name;
	
	protected byte objectFlags;
	
	protected float width;
	protected float height;
	
	protected float boundsX;
	protected float boundsY;
	
	/**
	 * 对象类型
	 */
	protected int objectType = -1;
	
	/**
	 * 形状类型
	 */
	protected int shapeKind = -1;
	
	protected byte layerType = -1;
	protected int parentColumn = -1;
	private int groupColumn = -1;
	
	protected boolean enabled = true;	
	
	private transient boolean columnChanged;
	private transient int lastColumn = -1;
	
	/**
	 * 填充属性类型属性索引值
	 */
	public transient int fillAttIndex;

	/**
	 * 此对象的边框属性类型属性表
	 */
	public transient int lineAttLib;

	/**
	 * 三维效果属性类型属性表
	 */
	public transient int threeDAttIndex;

	/**
	 * 阴影属性类型属性索引值
	 */
	public transient int shadowAttIndex;

	/**
	 * 边框属性类型属性索引值
	 */
	public transient int lineOtherIndex;

	/**
	 * 文本属性类型属性索引值
	 */
	public transient int textAttIndex;

	/**
	 * 反射属性类型属性索引值
	 */
	public transient int reflectAttIndex;

	/**
	 * 泛光属性类型属性索引值
	 */
	public transient int shineAttIndex;
	
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	
	protected transient boolean disposed;
	
	/**
	 * 是否可见
	 */
	protected transient boolean visible = true;
	
	protected transient boolean pathDirty = true;
	
	transient double scale = 1.0D;
	
	transient int counter;
	
	public transient GeneralPath path;
	
	protected transient boolean inited;
	
	protected transient Rectangle2D.Float cachedBounds;
	protected transient int cacheGen;
	
	private transient boolean boundsValid;
	
	protected transient Rectangle2D textBounds;
	
	protected transient boolean inverted;
	
	protected transient BufferedImage cachedImage;
	protected transient boolean imageDirty;
	protected transient boolean shadowChanged;
	
	public transient Point2D anchorPoint;

	protected transient ThreeDShape boundsHelper;
	private transient boolean altAttRow;
	private transient int[] attrIndexBackup;
	
	private transient boolean attrLoaded;
	
	transient DrawObject attrCache;
	transient Object userData;
	transient boolean changeContent = true;
	transient boolean dirtyFlag;
	
	transient Rectangle2D clipBounds;
	protected transient boolean resizing;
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
	/**
	 * 普通画笔笔划
	 */
	private transient BasicStroke stroke;
	
	private transient boolean painting;
	
	transient boolean selected;
	
	private transient boolean showHandles = true;
	private transient boolean showBorder = true;
	
	private transient boolean endColumnStale = true;
	
	private transient boolean showText = true;
	private transient int attrRefR;
	private transient int attrRefS;
	private transient int attrRefT;
	private transient int attrLibIndex;
	private transient int attrRefV;
	protected transient boolean contentDirty;
	public transient boolean contentChanged;
	protected transient boolean visibleFlag = true;
	private transient boolean dirty2;
	private transient Binder fillInfo;
	private transient Binder lineInfo;	
	private transient Vector children;
	
	protected transient Color fillColor;
	protected transient Color backColor;

	public transient float offsetX2;
	public transient float offsetY2;

	private transient boolean autoFit;
	
	private transient float lastX = Float.NaN;
	private transient float lastY = Float.NaN;
	
	private transient long oldOffset = -1L;
	
	private transient byte alignment = 1;
	
	private transient SolidContentInterface content;
	private transient ViewHandle dataSource;
	
	protected transient boolean editable = true;
	
	public transient boolean autoContentSize;
	private transient boolean alternatePaint;
	private transient int groupId = -1;
	private transient int groupDepth;
	private static transient boolean firstRun;
	transient boolean tiled;
	transient boolean clipped;
	private transient BasicStroke borderStroke;
	protected transient boolean locked2;
	private transient boolean clipEnabled = true;
	private transient boolean moved = false;
	
	private transient Point2D.Float[] controlPoints;
	
	private transient boolean cacheValid = true;
	private transient int cachedState3;
	private transient int commentPointY;
	transient boolean mirrored = true;
	private transient boolean grayscale;
	transient double[] values;
	transient int animationParentObjectColumn = -1;
	transient BufferedImage[] effectImages;
	transient boolean loaded;
	transient int effectFlags;
	transient boolean adjusting;
	
	private transient ISolidObject parentObject;
	private transient ISolidObject childObject;
	private transient boolean attached;
	protected transient ISolidObject[] childObjects;
	
	protected transient ISolidObject[] employeeObjects;
	protected transient boolean assistStale = true;
	protected transient boolean employeeStale = true;
	protected transient int depth;
	private transient boolean interactive = true;
	public transient int lastLayoutState = -2;
	
	public transient boolean layoutEnabled = true;
	transient boolean pendingUpdate;
	
	protected transient ArrayList absorbPoints;
	protected transient int[] absorbPointsXY;
	protected transient boolean pointChanged;
	private transient boolean absorbInited;
	
	private transient Color esealColor;
	private transient boolean hasShadow;
	
	private transient boolean asOneAni = true;
	
	private transient byte[] rawData;
	
	private transient int connectionId = -1;
	public transient int connectorId = -1;
	
	private transient short cacheFlags;
	private transient boolean lineWidthSet;
	public transient boolean[] cellMask;
	
	private transient float scaleFactor;
	private transient float scaleFactor2;
	
	private transient int glowRadius;
	private transient int blurRadius;
	
	private transient int insetBottom;
	private transient String altText;
	private transient String displayText;
	private transient boolean hasText;
	
	private transient boolean autoFit2;
	private transient boolean textWrapped;
	
	private transient boolean autoRotate;
	private transient boolean pausedByShape;
	private transient int cropIndex;
	transient BufferedImage[] debugImages;
	
	private transient ArrayList history;
	
	private transient boolean flipped2;
	
	private transient boolean frozen;
	private transient boolean drawn = true;
	private transient List dataList;
	
	private transient boolean bordersVisible;
	private transient Color fillColor2;
	
	private transient Color borderColor;
	private transient Color fontColor;
	
	private transient boolean dirtyPath;
	private transient double angle;
	/**
	 * 水平翻转
	 */
	private transient boolean flipX;
	private transient boolean fitFreeTable;
	private transient float cachedRotateAngle = Float.NaN;
	private transient int adjustIndex = -1;
	
	private transient boolean checked = true;
	
	private transient boolean oleEditing;
	private transient boolean dragging;
	private transient boolean dropped;
	
	private transient float cachedAngle = -1;
	
	private transient float endAngle = -1;
	private transient float aspectRatio;
	private transient boolean cacheValid2;
	private transient float arrowSize;
	private transient float arrowLength;
	private transient CellRef attr;
	private transient boolean animated;
	private transient boolean clipped2;
	private transient float adjustValue;
	private transient boolean adjustBySS;
	private transient int cacheKey = -1;
	
	public transient ISolidObject anchorObject;
	private transient boolean animSkipped;
	private transient boolean dragging2;
	private transient boolean movePicInClip;
	private transient HashMap attributes2;
	private transient int calloutFlag;
	
	private transient float cachedMargin;
	
	private transient boolean autoAdjust = false;
	
	private transient int lineOverride = -1;
	private transient int cellOffsetX;
	private transient int cellOffsetY;
	private transient boolean extraFlag;
	
	private transient double scaleX = 1.0D;
	private transient double scaleY = 1.0D;
	
	
	/**
	 * Creates a new empty <code>SolidObject</code> instance.
	 */
	public ShapeObject() {
	}
	
	/**
	 * Object type 2 gets shape type -1, every other object type gets shape type 1.
	 */
	public ShapeObject(DoorData document, int objectType) {
		this(document, objectType, (objectType != 2 ? 1 : -1));
	}
	
	/**
	 * altAttRow is set only after the delegated constructor returns.
	 */
	public ShapeObject(DoorData document, SolidContentInterface content, boolean altAttRow, IShapeMediator mediator) {
		this(document, content, 1, null, mediator);
		this.altAttRow = altAttRow;
	}

	public ShapeObject(DoorData document, int objectType, int shapeType) {
		this(document, objectType, shapeType, null, document.getBook().getShapeModel().getMediator());
	}
	
	public ShapeObject(DoorData document, int objectType, IBaseShape shape, int[] attIndexs) {
		this(document, objectType, shape, attIndexs, document.getBook().getShapeModel().getMediator());
	}

	/**
	 * shape must not be null: its type is read before the null check further down, so that check
	 * never sees null.
	 */
	public ShapeObject(DoorData document, int objectType, IBaseShape shape, int[] attIndexs, IShapeMediator mediator) {
		assert document != null : "the sheet is none (new SolidObject)";		
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		this.objectType = objectType;
		this.shapeKind = shape.getType();
		setShapeByPointer(shape);		
		setParentLib(attIndexs, mediator);
		createContent(mediator, objectType);
		
		applyDefaultOthers(mediator);
		
		// Flip flags come from the shape's end point lying left of or above its start point.
		if (shape != null) {
			shape.setISheet(document);
			changeParentPos();
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());	
		}
	}
	
	public ShapeObject(DoorData document, SolidContentInterface content, IBaseShape shape, 
			boolean altAttRow, IShapeMediator mediator) {
		assert document != null : "the sheet is none (new SolidObject)";
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		objectType = content.getContentType();
		shapeKind = shape.getType();
		setShapeByPointer(shape);
		// attrIndexBackup is normally still null here, so this takes the mediator-default path of
		// setParentLib.
		setParentLib(attrIndexBackup, mediator);
		setDataByPointer(content);
		content.setSolidObject(this);
		
		applyDefaultOthers(mediator);
		
		// Content types 3 and 17 store their line-other and fill attributes again through the line
		// and fill info after defaults have been applied.
		int type = content.getContentType();
		if (type == 3 || type == 17) {
			setLineOtherLib(getLineInfo().storeAttr(attrTable, 268435479, lineOtherIndex, false));
			setFillAttLib(getFillInfo().storeAttr(attrTable, 268435479, fillAttIndex, false));
		}
		
		// Content types 5 and 6 start with their aspect ratio locked.
		if (type == 5 || type == 6) {
			setLockRatio(1);
		}
		
		if (shape != null) {
			shape.setISheet(document);
			changeParentPos();
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());
		}
		
		this.altAttRow = altAttRow;
	}

	/**
	 * The node type is set first because setParentLib reads getNodeType to choose its
	 * default-attribute path.
	 */
	public ShapeObject(DoorData document, int objectType, int shapeType, int[] attIndexs, IShapeMediator mediator, int type) {	
		setNodeType(type);
		IBaseShape shape = null;
		assert document != null : "the sheet is none (new SolidObject)";
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		this.objectType = objectType;
		shape = ShapeFactory.createShape(document.getBook().getShapeModel(), shapeType);
		this.shapeKind = shape.getType();
		setShapeTypeSM(shapeKind);
		
		setShapeByPointer(shape);

		setParentLib(attIndexs, mediator);
		createContent(mediator, objectType);
		
		applyDefaultOthers(mediator);
		
		if (shape != null) {
			shape.setISheet(document);
			changeParentPos();
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());	
		}
	}
	
	public ShapeObject(DoorData document, SolidContentInterface content, int shapeType, int[] attIndexs) {
		this(document, content, shapeType, attIndexs, document.getBook().getShapeModel().getMediator());
	}
	
	public ShapeObject(DoorData document, SolidContentInterface content, int shapeType, int[] attIndexs,
			IShapeMediator mediator) {
		this(document, content, shapeType,
				ShapeFactory.createShape(document.getBook().getShapeModel(), shapeType), attIndexs,
				mediator);
	}
	
	/**
	 * shapeKind comes from shapeType, not from the shape, so it is set even when shape is null;
	 * the shape is only attached when it is non-null.
	 */
	public ShapeObject(DoorData document, SolidContentInterface content, int shapeType, IBaseShape shape,
			int[] attIndexs, IShapeMediator mediator) {
		assert document != null : "the sheet is none (new SolidObject)";
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		objectType = content.getContentType();
		shapeKind = shapeType;
		
		setParentLib(attIndexs, mediator);
		setDataByPointer(content);
		content.setSolidObject(this);
		
		applyDefaultOthers(mediator);

		if (shape != null) {
			setShapeByPointer(shape);
			shape.setISheet(document);
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());
			changeParentPos();
		}

		int type = content.getContentType();
		if (type == 3 || type == 17) {
			setLineOtherLib(getLineInfo().storeAttr(attrTable, 268435479,
							lineOtherIndex, false));
			setFillAttLib(getFillInfo().storeAttr(attrTable, 268435479,
							fillAttIndex, false));
		}

		if (type == 5 || type == 6) {
			setLockRatio(1);
		}
	}
	
	public ShapeObject(DoorData document, int ct, int shapeType, int[] attIndexs,
			IShapeMediator mediator) {
		this(document, ct, shapeType, attIndexs, mediator, false);
	}
	
	public ShapeObject(DoorData document, int ct, int shapeType, int[] attIndexs,
			IShapeMediator mediator, boolean altAttRow) {
		assert document != null : "the sheet is none (new SolidObject)";
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		this.objectType = ct;

		this.altAttRow = altAttRow;

		// Shape type -1 creates no shape; a group's new shape has its state cleared before it is
		// attached.
		if (shapeType != -1) {

			IBaseShape shape = ShapeFactory.createShape(document.getBook().getShapeModel(), shapeType);

			if (this.isGroup()) {
				shape.clearState();
			}
			setShapeByPointer(shape);
		}

		this.shapeKind = shapeType;
		setParentLib(attIndexs, mediator);
		createContent(mediator, ct);
		
		applyDefaultOthers(mediator);

		// This constructor does not call changeParentPos.
		IBaseShape shape = getShapeByPointer();
		if (shape != null) {
			shape.setISheet(document);
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());
		}
	}

	public ShapeObject(DoorData document, int ct, int shapeType, IBaseShape shape,
			int[] attIndexs, IShapeMediator mediator, boolean altAttRow) {
		assert document != null : "the sheet is none (new SolidObject)";
		this.document = document;
		this.attrTable = document.getBook().getAttrTable();
		this.objectType = ct;

		this.altAttRow = altAttRow;
		this.shapeKind = shapeType;
		
		if (shape != null) {
			setShapeByPointer(shape);
		}
		setParentLib(attIndexs, mediator);
		createContent(mediator, ct);
		
		applyDefaultOthers(mediator);

		if (shape != null) {
			shape.setISheet(document);
			setHorizontalFlip(shape.getEndX() < shape.getStartX());
			setVerticalFlip(shape.getEndY() < shape.getStartY());
			changeParentPos();
		}
	}
	

	/**
	 * With no attribute indexes, builds a fresh set from the mediator's custom libraries or from
	 * freshly created indexes; with exactly seven, re-parents each existing attribute onto the
	 * given index. A null mediator with null indexes leaves every attribute untouched, and arrays
	 * of any other length are ignored.
	 */
	@Override
	public void setParentLib(int[] attLibs, IShapeMediator mediator) {
		if (attLibs == null) {
			if (mediator == null) {
				return;
			}

			int t = getObjectType();
			
			// Only plain objects (node type 0) that are not valid content objects, not special
			// shapes and not one of the listed object types take the mediator's custom libraries;
			// everything else gets indexes from ShapeUtil.createAttrIndexes.
			if (t != 10 &&
					getNodeType() == 0 &&
					!AttLibUtil.isValidContentObject(this) && t != 25
					&& t != 27 && t != 26
					&& t != 21 && t != 14
					&& t != 24 && t != 3 && t != 23 && !ShapeUtils.isSpecialShape(this)) {
                
				setFillAttLib(attrTable.setAttr(268435479, -1, -32766, mediator.getCustomFillLib()));
				setLineAttLib(attrTable.setAttr(268435483, -1, -32766, mediator.getCustomLineLib()));
				// Line-other attributes are stored in the fill attribute type (268435479) but
				// seeded from the custom line library, so they share a source with the line
				// attributes while being kept as a separate fill-type entry.
				setLineOtherLib(attrTable.setAttr(268435479, -1, -32766, mediator.getCustomLineLib()));
				setShadowAttLib(attrTable.setAttr(268435481, -1, -32766, mediator.getCustomShadowLib()));
				setThreeDAttLib(attrTable.setAttr(268435480, -1, -32766, mediator.getCustomThreeDLib()));
				setShareAttLib(attrTable.setAttr(268435471, -1, -32766, mediator.getCustomSolidObjectLib()));
				setTextAttLib(attrTable.setAttr(268435474, -1, -32766, mediator.getCustomAutoShapeLib()));
				
				int customLib;
				
				// Reflection and glow are applied only when the mediator reports a library other
				// than -1; otherwise their indexes keep their current values.
				if((customLib= mediator.getCustomReflectLib())!=-1){
					setReflectAttLib(attrTable.setAttr(268435528, -1, -32766, customLib));
				}
				
				if((customLib= mediator.getCustomShineLib())!=-1){
					setShineAttLib(attrTable.setAttr(268435528, -1, -32766, customLib));
				}
			} else {
				
				// The created index array is read by position: 0 fill, 1 line (also used for
				// line-other), 2 shadow, 3 three-D, 4 share, 5 text. Reflection and glow get no
				// default on this path.
				int[] tempAtts = ShapeUtil.createAttrIndexes(attrTable);
				
				int fillLib = attrTable.setAttr(268435479, -1, -32766, tempAtts[0]);
				int lineLib = attrTable.setAttr(268435483, -1, -32766, tempAtts[1]);
				int lineOtherLib = attrTable.setAttr(268435479, -1, -32766, tempAtts[1]);
				int shadowLib = attrTable.setAttr(268435481, -1, -32766, tempAtts[2]);
				int threeDLib = attrTable.setAttr(268435480, -1, -32766, tempAtts[3]);
				int textLib = attrTable.setAttr(268435474, -1, -32766, tempAtts[5]);
				int shareLib = attrTable.setAttr(268435471, -1, -32766, tempAtts[4]);
				setFillAttLib(fillLib);
				setLineAttLib(lineLib);
				setLineOtherLib(lineOtherLib);
				setShadowAttLib(shadowLib);
				setThreeDAttLib(threeDLib);
				setShareAttLib(shareLib);
				setTextAttLib(textLib);
			}

			// Runs after either branch so a missing fill attribute -104 is set to 1; without it a
			// new object could be left with that fill attribute unset.
			if (!DoorsUtil.hasValue(attrTable.getAttr(268435479, getFillAttLib(), -104))) {
				setFillAttLib(attrTable.setAttr(268435479, getFillAttLib(), -104, 1));
			}

			if (!DoorsUtil.hasValue(attrTable.getAttr(268435479, getLineOtherLib(), -104))) {
				setLineOtherLib(attrTable.setAttr(268435479, getLineOtherLib(), -104, 1));
			}

		} else if (attLibs.length == 7) {

			// Array order here is fill, line, shadow, three-D, share, text, line-other, the same
			// order setMasterAtt reads and getMasterAtt writes. Key -32765 sets the parent on the
			// existing index, while the null-array path uses -32766 on a fresh index (-1).
			setFillAttLib(attrTable.setAttr(268435479, getFillAttLib(),
					-32765, attLibs[0]));
			setLineAttLib(attrTable.setAttr(268435483, getLineAttLib(),
					-32765, attLibs[1]));
			setShadowAttLib(attrTable.setAttr(268435481, getShadowAttLib(),
					-32765, attLibs[2]));
			setThreeDAttLib(attrTable.setAttr(268435480, getThreeDAttLib(),
					-32765, attLibs[3]));
			setShareAttLib(attrTable.setAttr(268435471, getShareAttLib(),
					-32765, attLibs[4]));
			setTextAttLib(attrTable.setAttr(268435474, getTextAttLib(),
					-32765, attLibs[5]));
			setLineOtherLib(attrTable.setAttr(268435479, getLineOtherLib(),
					-32765, attLibs[6]));

		}
	}

	/**
	 * Re-parents the object's current attribute indexes onto the mediator's custom libraries; a
	 * null mediator changes nothing. Reflection and glow are not touched here.
	 */
	@Override
	public void setParentLib(IShapeMediator mediator) {

		if (mediator == null) {
			return;
		}

		setFillAttLib(attrTable.setAttr(268435479, getFillAttLib(), -32766,
				mediator.getCustomFillLib()));
		setLineAttLib(attrTable.setAttr(268435483, getLineAttLib(), -32766,
				mediator.getCustomLineLib()));
		setLineOtherLib(attrTable.setAttr(268435479, getLineOtherLib(), -32766,
				mediator.getCustomLineLib()));
		setShadowAttLib(attrTable.setAttr(268435481, getShadowAttLib(), -32766,
				mediator.getCustomShadowLib()));
		setThreeDAttLib(attrTable.setAttr(268435480, getThreeDAttLib(), -32766,
				mediator.getCustomThreeDLib()));
		setShareAttLib(attrTable.setAttr(268435471, getShareAttLib(), -32766,
				mediator.getCustomSolidObjectLib()));
		setTextAttLib(attrTable.setAttr(268435474, getTextAttLib(), -32766,
				mediator.getCustomAutoShapeLib()));
	}
	
	/**
	 * Takes the seven indexes in the same order as setParentLib: fill, line, shadow, three-D,
	 * share, text, line-other. A null array or one of any other length is ignored. The array is
	 * kept by reference as the backup.
	 */
	@Override
	public void setMasterAtt(int[] attrIndexs) {
		if(attrIndexs==null||attrIndexs.length!=7){
			return;
		}
		this.attrIndexBackup = attrIndexs;
		setFillAttLib(attrIndexs[0]);
		setLineAttLib(attrIndexs[1]);
		setShadowAttLib(attrIndexs[2]) ;
		setThreeDAttLib(attrIndexs[3]);
		setShareAttLib(attrIndexs[4]);
		setTextAttLib(attrIndexs[5]);
		setLineOtherLib(attrIndexs[6]);
	}

	/**
	 * Refreshes the backup array from the current indexes every call and returns that same array,
	 * so callers share one instance that changes on the next call.
	 */
	@Override
	public int[] getMasterAtt() {
		if(attrIndexBackup==null){
			attrIndexBackup = new int[7];
		}
		attrIndexBackup[0] = getFillAttLib();
		attrIndexBackup[1] = getLineAttLib() ;
		attrIndexBackup[2] = getShadowAttLib() ;
		attrIndexBackup[3] = getThreeDAttLib();
		attrIndexBackup[4] = getShareAttLib();
		attrIndexBackup[5] = getTextAttLib();
		attrIndexBackup[6] = getLineOtherLib();
		return attrIndexBackup;
	}

	/**
	 * Lets the mediator apply its remaining defaults; it is called after the attribute libraries
	 * and content are set so it sees them.
	 */
	private void applyDefaultOthers(IShapeMediator mediator) {
		if (mediator != null) {
			mediator.setDefaultOthers(this);
		}
	}
	
	/**
	 * Also switches to the new document's book attribute table, so indexes set after this refer to
	 * that table; sheet must not be null.
	 */
	@Override
	public void setCellObjectSheet(DoorData sheet) {
		document = sheet;
		attrTable = document.getBook().getAttrTable();
	}

	@Override
	public DoorData getCellObjectSheet() {
		return document;
	}

	/**
	 * Replaces only the attribute table; the document stays the same.
	 */
	@Override
	public void setSharedAttrLib(AttrTable table) {
		attrTable = table;
	}

	/**
	 * Content of type 15 is re-linked to this object whenever the column number changes.
	 */
	@Override
	public void setColumnNumber(int column) {
		this.columnNumber = column;
		SolidContentInterface content = getDataByPointer();
		if (content != null) {
			if (content.getContentType() == 15) {
				content.setSolidObject(this);
			}
		}
	}

	@Override
	public int getColumnNumber() {
		return this.columnNumber;
	}

	private int columnNumber = -1;

}
