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
import app.doc.model.CellRef;
import app.doors.model.ViewHandle;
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
import game.commonkit.AttrStyleApplier;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import emo.doors.DocumentRoot;
import emo.ebeans.UIConstants;
import emo.eiobeans.com.MacroComponentContainer;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ShapeView;
import app.style2.SprmUtil;
import g.cellobject.util.CellObjectUtil;
import g.document.media.MediaClip;
import g.document.media.MediaContent;
import g.embed.content.EmbeddedContent;
import app.format2.PictureObject;
import g.graphics.ole.OleControlView;
import app.shape.ole.OleObject2;
import app.shape.ole.OleObjectApi;
import app.sheet.view.EmbeddedObjectEditor;
import g.presentation.MacroBinder;
import app.shape.draw.ShapeUtil;
import text.lookup.OffsetLocator;
import text.lookup.ShortPairTable;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.edit.EditController;
import app.layout.page.ShapeNode;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import g.text.box.TextBoxContent;
import app.imagecache.ChartSheet;
import app.editor.input.TextContent;
import app.layout4.JalsaLioUtil;
import game.commonkit.CellAttributes3;
import emo.system.ComponentFactory;
import java.awt.Rectangle;
import game.commonkit.DlgUtility;
import emo.graphics.wordart.WordArtShape;
import emo.system.AppContext2;
import app.control.focus.ControlFocusUtil;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.FrameRenderer;
import app.slide.view.EditMediator;
import game.commonkit.CellAttributes2;
import game.commonkit.ShapeObjectUtils;
import app.shape.edit.ArrowHelper;
import app.shape.edit.ObjectFilters;
import app.shape.edit.BarcodeUtils;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PathGroup;
import app.shape.connector.SubPath;
import app.shape.connector.ConnectorShape;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import game.commonkit.KitConstants;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.commonkit.image.ImageShapeUtils;
import emo.graphics.wordart.WordArtObject;
import external.render.output.device.DeviceGraphics;
import app.doc.border.BorderUtil;
import app.text.run.DrawingDefaults;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.contentcontrol.BorderPainter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.input.DocumentViewUtils;
import app.style2.WpDocument;
import g.x.b.OfdExporter;
import app.shape.edit.ShapePainter;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import ext.awt.paint.record.RecordingGraphics;
import app.transition.AnimationUtils;
import app.chart.data.ChartObject;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.layout.flow.TextFrame;
import app.format2.ShapePaintCache;
import app.chart.style.ColorPalette;
import app.listformat.ShapeAttributes;
import app.shape.attr.ShadowAttributes;
import app.shape.edit.ImageBuffer;
import app.shape.edit.ShapeEffects;
import app.jalsalio.style.ConnectorPainter;
import app.barcode.ShapeEditor;
import app.geom.render.LayoutNode;
import game.commonkit.CellAttributes;
import game.commonkit.ColorModes;
import game.commonkit.ColorUtil;
import game.commonkit.EditorUtils;
import emo.commonkit.image.CropUtil;
import emo.commonkit.image.ImageScaler;
import emo.interfaces.spreadsheet.SheetViewport;
import java.awt.AlphaComposite;
import javax.swing.SwingUtilities;
import core.api.env.config.RuntimeEnv;
import app.clipboard.HitTester;
import app.imagecache.ImageCache;
import app.shape.edit.PathStyler;
import app.slide.view.SlideView2;
import app.ui.overlay.OverlayStyle;
import game.commonkit.ColorUtil2;
import game.commonkit.SpecialLinePainter;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TexturePaintFactory;
import core.print.PrintGraphics;
import emo.commonkit.image.ImageUtils;
import emo.system.CallbackHandler;
import app.control.SessionControl;
import app.dialog.geometry.ScreenMetrics;
import app.doors.model.AppOptions;
import app.shape.edit.ShapeContentUtil;
import app.shape.edit.ShapeController;
import app.sheet.view.EditSessionHandler;
import app.names.LinkRange;
import app.chart.interaction.EmbeddedShapeView;
import game.commonkit.CommonKit;
import app.attr.FlagsAttr;
import app.shape.edit.ShapeCombiner;
import app.doors.model.ClipUtils;
import constants.ShapeTypeTable;
import java.awt.Composite;
import java.awt.TexturePaint;
import java.awt.geom.Area;
import app.slide.layout.SlideLayout;
import app.slide.layout.sheet.SlideSheet;
import app.transition.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.view.layout.SheetContext;
import emo.dialog.texture.GradientFillPaint;
import app.comment2.JalsaLioTextDialog;
import app.editor.input.DocumentPane;
import app.layout4.CommandRunner;
import app.view2.ContentView;
import emo.chart.control.ChartEditor;
import app.shape.connector.ElbowConnector;
import java.awt.Image;
import java.awt.image.WritableRaster;
import ext.awt.adapter.print.PrintSurface;
import emo.dialog.texture.PatternFactory;
import app.chart.style.ChartElement;
import app.geom.render.LevelMargins;
import app.style2.CellLookup;
import app.sheet.edit5.AttrApplier;
import emo.doors.DoorsObject;
import emo.doors.WorkbookDocument;
import emo.ebeans.data.IPluginObject;
import java.util.Hashtable;
import static game.commonkit.DlgUtility.POINT_TO_PIXEL;
import emo.doors.Document2;
import emo.doors.ShortPairBuffer;
import app.attrs.StyleUtil;
import app.media.MediaObject2;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.geom.render.Container2;
import app.shape.draw.TextFormatUtils;
import app.sheet.edit4.RangeEditor;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.doc.util.MathUtil;
import game.commonkit.SheetUtils;
import emo.doors.ConfigStore;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import app.dalsavia.AppState;
import emo.system.ImageLoader;
import app.attrs.RowSpanElement;
import app.shape.draw.TextAutoFitter;
import app.format2.ContentFormat;
import app.render.paint.core.RenderContext;
import app.imagecache.SlideUtils;
import app.geom.render.Bounds;
import java.awt.image.ImageObserver;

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
	
	/**
	 * 宽度。
	 */
	protected float width;
	/**
	 * 高度。
	 */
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
	
	/**
     * 无需序列化
     */
    protected transient DoorData document;
	/**
     * 无需序列化
     */
    protected transient AttrTable attrTable;
	
	protected transient boolean disposed;
	
	/**
	 * 是否可见
	 */
	protected transient boolean visible = true;
	
	/**
	 * 显示范围是否需要重新计算。
	 */
	protected transient boolean pathDirty = true;
	
	transient double scale = 1.0D;
	
	/** The width and height direction compose. */
	transient int counter;
	
	public transient GeneralPath path;
	
	protected transient boolean inited;
	
	protected transient Rectangle2D.Float cachedBounds;
	/**
	 * 代表cachedBounds的是哪类Bounds。
	 */
	protected transient int cacheGen;
	
	private transient boolean boundsValid;
	
	protected transient Rectangle2D textBounds;
	
	protected transient boolean inverted;
	
	/**
	 * 图像。
	 */
	protected transient BufferedImage cachedImage;
	/**
	 * 是否打印背景。
	 */
	protected transient boolean imageDirty;
	protected transient boolean shadowChanged;
	
	public transient Point2D anchorPoint;

	protected transient app.shape.edit.ThreeDShape boundsHelper = null;
	private transient boolean altAttRow;
	private transient int[] attrIndexBackup;
	
	// 是否处于需要删除的模式
    private transient boolean attrLoaded;
	
	transient app.render.graphics.RenderState attrCache;
	transient Object userData;
	transient boolean changeContent = true;
	transient boolean dirtyFlag = false;
	
	transient Rectangle2D clipBounds;
	// 标识对象处于尺寸调整状态
    protected transient boolean resizing;
	protected transient boolean locked;
	protected transient boolean flipped;
	transient double offsetX;
	transient double offsetY;
	private transient Point2D[] handles;
	private static transient GeneralPath sharedPath;
	private transient GeneralPath cachedPath;
	protected static transient boolean debugMode;
	private transient int cachedIndex = -1;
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
	
	// 正在绘制效果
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
	private transient ShapePaintCache fillInfo;
	private transient ShapePaintCache lineInfo;	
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
	/**
	 * This is kept only in the field, not in attributes. Being transient, it is not written by
	 * default serialization.
	 */
	transient int animationParentObjectColumn = -1;
	transient BufferedImage[] effectImages;
	transient boolean loaded;
	// 效果缓存位：2 形状图，4 阴影图，8 倒影图
	transient int effectFlags;
	transient boolean adjusting;
	
	private transient ISolidObject parentObject;
	private transient ISolidObject childObject;
	private transient boolean attached;
	// assistant objects -- employee objects

	protected transient  ISolidObject[] childObjects;
	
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
	
	/** 章使用的颜色 */
	private transient Color esealColor;
	private transient boolean hasShadow;
	
	private transient boolean asOneAni = true;
	
	/** 图片哈希值 **/
	private transient byte[] rawData;
	
	private transient int connectionId = -1;
	public transient int connectorId = -1;
	
	// 第1位为1表示不缓存形状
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
	// 调试时使用，用于查看效果运算结果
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
	// 图片是否处于裁剪状态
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
		this(document, objectType, shapeType, null, document.getBinder().getApp().getShapeMediator());
	}
	
	public ShapeObject(DoorData document, int objectType, IBaseShape shape, int[] attIndexs) {
		this(document, objectType, shape, attIndexs, document.getBinder().getApp().getShapeMediator());
	}

	/**
	 * shape must not be null: its type is read before the null check further down, so that check
	 * never sees null.
	 */
	public ShapeObject(DoorData document, int objectType, IBaseShape shape, int[] attIndexs, IShapeMediator mediator) {
		assert document != null : "the sheet is none (new SolidObject)";		
		this.document = document;
		this.attrTable = document.getBinder().getAttrTable();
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
		this.attrTable = document.getBinder().getAttrTable();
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
			setLineOtherLib(getLineInfo().setAntialias(attrTable, 268435479, lineOtherIndex, false));
			setFillAttLib(getFillInfo().setAntialias(attrTable, 268435479, fillAttIndex, false));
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
		this.attrTable = document.getBinder().getAttrTable();
		this.objectType = objectType;
		shape = ShapeFactory.createShape(document.getBinder().getApp(), shapeType);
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
		this(document, content, shapeType, attIndexs, document.getBinder().getApp().getShapeMediator());
	}
	
	public ShapeObject(DoorData document, SolidContentInterface content, int shapeType, int[] attIndexs,
			IShapeMediator mediator) {
		this(document, content, shapeType,
				ShapeFactory.createShape(document.getBinder().getApp(), shapeType), attIndexs,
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
		this.attrTable = document.getBinder().getAttrTable();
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
			setLineOtherLib(getLineInfo().setAntialias(attrTable, 268435479,
							lineOtherIndex, false));
			setFillAttLib(getFillInfo().setAntialias(attrTable, 268435479,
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
		this.attrTable = document.getBinder().getAttrTable();
		this.objectType = ct;

		this.altAttRow = altAttRow;

		// Shape type -1 creates no shape; a group's new shape has its state cleared before it is
		// attached.
		if (shapeType != -1) {

			IBaseShape shape = ShapeFactory.createShape(document.getBinder().getApp(), shapeType);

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
		this.attrTable = document.getBinder().getAttrTable();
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
					!AttLibUtil.isPicture(this) && t != 25
					&& t != 27 && t != 26
					&& t != 21 && t != 14
					&& t != 24 && t != 3 && t != 23 && !ShapeUtils.isSpecialShape(this)) {
                
				setFillAttLib(attrTable.setAttribute(268435479, -1, -32766, mediator.getCustomFillLib()));
				setLineAttLib(attrTable.setAttribute(268435483, -1, -32766, mediator.getCustomLineLib()));
				// Line-other attributes are stored in the fill attribute type (268435479) but
				// seeded from the custom line library, so they share a source with the line
				// attributes while being kept as a separate fill-type entry.
				setLineOtherLib(attrTable.setAttribute(268435479, -1, -32766, mediator.getCustomLineLib()));
				setShadowAttLib(attrTable.setAttribute(268435481, -1, -32766, mediator.getCustomShadowLib()));
				setThreeDAttLib(attrTable.setAttribute(268435480, -1, -32766, mediator.getCustomThreeDLib()));
				setShareAttLib(attrTable.setAttribute(268435471, -1, -32766, mediator.getCustomSolidObjectLib()));
				setTextAttLib(attrTable.setAttribute(268435474, -1, -32766, mediator.getCustomAutoShapeLib()));
				
				int customLib;
				
				// Reflection and glow are applied only when the mediator reports a library other
				// than -1; otherwise their indexes keep their current values.
				if((customLib= mediator.getCustomReflectLib())!=-1){
					setReflectAttLib(attrTable.setAttribute(268435528, -1, -32766, customLib));
				}
				
				if((customLib= mediator.getCustomShineLib())!=-1){
					setShineAttLib(attrTable.setAttribute(268435528, -1, -32766, customLib));
				}
			} else {
				
				// The created index array is read by position: 0 fill, 1 line (also used for
				// line-other), 2 shadow, 3 three-D, 4 share, 5 text. Reflection and glow get no
				// default on this path.
				int[] tempAtts = app.shape.ShapeUtil.createAttrIndexes(attrTable);
				
				int fillLib = attrTable.setAttribute(268435479, -1, -32766, tempAtts[0]);
				int lineLib = attrTable.setAttribute(268435483, -1, -32766, tempAtts[1]);
				int lineOtherLib = attrTable.setAttribute(268435479, -1, -32766, tempAtts[1]);
				int shadowLib = attrTable.setAttribute(268435481, -1, -32766, tempAtts[2]);
				int threeDLib = attrTable.setAttribute(268435480, -1, -32766, tempAtts[3]);
				int textLib = attrTable.setAttribute(268435474, -1, -32766, tempAtts[5]);
				int shareLib = attrTable.setAttribute(268435471, -1, -32766, tempAtts[4]);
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
			if (!DoorsUtil.isValid(attrTable.getInt(268435479, getFillAttLib(), -104))) {
				setFillAttLib(attrTable.setAttribute(268435479, getFillAttLib(), -104, 1));
			}

			if (!DoorsUtil.isValid(attrTable.getInt(268435479, getLineOtherLib(), -104))) {
				setLineOtherLib(attrTable.setAttribute(268435479, getLineOtherLib(), -104, 1));
			}

		} else if (attLibs.length == 7) {

			// Array order here is fill, line, shadow, three-D, share, text, line-other, the same
			// order setMasterAtt reads and getMasterAtt writes. Key -32765 sets the parent on the
			// existing index, while the null-array path uses -32766 on a fresh index (-1).
			setFillAttLib(attrTable.setAttribute(268435479, getFillAttLib(),
					-32765, attLibs[0]));
			setLineAttLib(attrTable.setAttribute(268435483, getLineAttLib(),
					-32765, attLibs[1]));
			setShadowAttLib(attrTable.setAttribute(268435481, getShadowAttLib(),
					-32765, attLibs[2]));
			setThreeDAttLib(attrTable.setAttribute(268435480, getThreeDAttLib(),
					-32765, attLibs[3]));
			setShareAttLib(attrTable.setAttribute(268435471, getShareAttLib(),
					-32765, attLibs[4]));
			setTextAttLib(attrTable.setAttribute(268435474, getTextAttLib(),
					-32765, attLibs[5]));
			setLineOtherLib(attrTable.setAttribute(268435479, getLineOtherLib(),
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

		setFillAttLib(attrTable.setAttribute(268435479, getFillAttLib(), -32766,
				mediator.getCustomFillLib()));
		setLineAttLib(attrTable.setAttribute(268435483, getLineAttLib(), -32766,
				mediator.getCustomLineLib()));
		setLineOtherLib(attrTable.setAttribute(268435479, getLineOtherLib(), -32766,
				mediator.getCustomLineLib()));
		setShadowAttLib(attrTable.setAttribute(268435481, getShadowAttLib(), -32766,
				mediator.getCustomShadowLib()));
		setThreeDAttLib(attrTable.setAttribute(268435480, getThreeDAttLib(), -32766,
				mediator.getCustomThreeDLib()));
		setShareAttLib(attrTable.setAttribute(268435471, getShareAttLib(), -32766,
				mediator.getCustomSolidObjectLib()));
		setTextAttLib(attrTable.setAttribute(268435474, getTextAttLib(), -32766,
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
		attrTable = document.getBinder().getAttrTable();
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
	private transient boolean dirtyCache;
	private transient boolean dirtyLayout;
	private transient boolean dirtyPaint;
	protected int animationTarget = -1;
	protected byte state;
    protected byte applicationType = (byte) -1;
	private int cachedState = -1;
	protected transient boolean cachedFlag;
	protected transient boolean active = true;
    protected int objectId = -1;
    private transient Rectangle2D bounds;
    private transient boolean pendingLayout;
    private transient float minDistance = Float.MAX_VALUE;
    private transient boolean dirty3;
//图形的类型

	private int lastType = -1;
	transient double[] coordinates;
    protected float floatValue;
	private transient int cacheIndex = -1;
	private transient int pendingIndex = -1;
	public transient float ratio;
	private transient boolean layoutDirty;
	private transient boolean resized;
	private transient float lastZoom = Float.MAX_VALUE;
	private transient boolean isLocked;
	private transient int layerIndex = -1;
	private transient BasicStroke lineStroke;
    protected int secondaryIndex = -1;
    public transient int drawFlags;
    transient int workIndex;
    private transient boolean stateFlag;
    private transient float cachedScale = -1.0F;
    private transient boolean clipPending;
    private transient boolean marked;
    protected transient boolean previewing;
    private static transient boolean sharedFlag;
    private static final float OUTLINE_SCALE_FACTOR_MAC = 1.5f;
    private static final float OUTLINE_THRESHOLD_MAC = 50.0f;
    public transient int viewIndex;
    public transient int viewPage;
    public transient int viewRow;
    public transient int viewColumn;
    protected transient boolean layoutValid = true;
    transient int changeState;
	private transient int cachedState2;
	protected String objectName;
	protected byte drawFlag;
	protected int refIndex = -1;
	protected byte placeholderKind = -1;
	protected int layoutIndex = -1;
	protected transient boolean enabledFlag = true;
	transient double zoom = 1.0;
	protected transient Rectangle2D.Float bounds2D;
	transient boolean showFlag = true;
	transient boolean selectedFlag;
	protected transient boolean lockedFlag;
	protected transient boolean editingFlag;
	protected static transient boolean drawingFlag;
	private transient int drawCount;
	private transient int paintState;
	private transient boolean changedFlag;
	private transient int groupLevel;
	transient boolean hiddenFlag;
	protected transient ISolidObject[] groupMembers;
	private transient float strokeWidth;
    private transient boolean dirty;
  protected float shapeWidth;
  protected float shapeHeight;
  protected float shapeX;
  protected float shapeY;
  protected transient boolean showBoundsChanged = true;
  transient int stateIndex;
  private transient boolean pendingChange;
  private transient boolean useCommonAttRow;
  transient DrawObject parent;
  transient Object linkedObject;
  protected transient boolean textAnchored;
  private transient boolean layoutWhileReading;
  protected transient boolean autoFitText;
  public transient boolean ContentChanged;
  private transient boolean noRubber;
  private static transient boolean autoFresh = false;
  protected transient ArrayList elementList;
  private transient boolean lastIsText;
  /**
   * NaN marks the cached view angle as stale; resetViewRotateCache puts it back, and anything that
   * changes rotation or group flips must call it or the old angle keeps being returned.
   */
  private transient float cachedViewAngle = Float.NaN;
  private transient boolean skipTextFit;
  private transient float textSize;
    private transient boolean commentPointChange = true;
	protected transient  DoorData doorData;
	private transient boolean fixBoolean;
    private transient int[] prevVal;
	private transient boolean deleteBoolean;
	private	transient boolean needRefresh=false;
	transient boolean blnCreate = true;
	private transient boolean twoSideAtt = false;
	transient BufferedImage[] decorImgArr;
	transient int flagChanged;
	transient boolean layoutChanged;
	protected transient boolean assistChanged=true;
	protected transient boolean employeeChanged=true;
    private transient boolean blnPaintBounds = true;
    transient boolean undo;
	protected transient  boolean absorbPointChanged;
    private transient boolean absorbPointsPrepared;
   private transient float cachedX = Float.NaN;
   private transient float cachedY = Float.NaN;
	private transient int cachedWidth;
	private transient int cachedHeight;
	protected transient boolean autoRefresh = true;
   private transient boolean layoutPending;
   private transient ContentFormat primaryFormat;
   private transient ContentFormat secondaryFormat;
   protected transient Color vSolidFillColor;
   protected transient Color vGradFillColor;
   private transient RenderContext renderContext;
   private transient boolean highlighted;
   private transient Point2D.Float[] points;
   private transient boolean resizable = true;
   private transient int vDefaultLawId;
   private transient boolean expanded;
   private transient float oriHeight = -1.0F;
   private transient float oriWidth = -1.0F;
   private transient boolean vCornerGlyphsVisible;
   private transient boolean grayFlag;
   private transient double widthScale = 1.0D;
   private transient double heightScale = 1.0D;


	// Creates the content object that belongs to the given object type.
	private void createContent(IShapeMediator mediator, int type) {
		switch (type) {
		case 0:
			setDataByPointer(new PictureObject());
			setLineOtherLib(getLineInfo().setAntialias(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().setAntialias(attrTable, getFillAttRow(), getFillAttLib(), false));
			setLockRatio(1);
			break;
		case 5:
			setDataByPointer(new MediaContent());
			setLockRatio(1);
			break;
		case 6:
			setDataByPointer(new MediaContent());
			setLockRatio(1);
			break;
		case 7:
		case 18:
		case 23:
		case 28: {
			SolidContentInterface data;
			if (mediator != null && mediator.getView() != null) {
				data = (SolidContentInterface) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", getCellObjectSheet(),
						mediator.getView().getComponent());
				setDataByPointer(data);
			} else {
				int componentType = CellObjectUtil.getComponentType(getCellObjectSheet(), getObjectType());
				data = (SolidContentInterface) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", getCellObjectSheet(),
						componentType);
				setDataByPointer(data);
			}
			// Default attributes are applied only for newly created objects (not read from file)
			// when option flag 2 is 1. Type 23 skips the text attribute step but still gets the
			// JalsaLio defaults.
			if (!isFCReadFlag() && document.getBinder().getOptions().getFlags()[2] == 1) {
				if (type != 23) {
					setTextAttLib(AttrStyleApplier.applyTextAttr(getShareAttLib(), getTextAttRow(),
							getTextAttLib(), 1));
				}
				((JalsaLioData) data).resetAttrs();
			}
			break;
		}
		case 8: {
			MacroComponentContainer container = new MacroComponentContainer(getCellObjectSheet(),
					document.getBinder().getOptions().getMacroContext(), this, mediator);
			if (mediator != null) {
				MacroBinder.bindContainer(mediator.getModel(), container);
			}
			setDataByPointer(container);
			setLineOtherLib(getLineInfo().setAntialias(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().setAntialias(attrTable, getFillAttRow(), getFillAttLib(), false));
			break;
		}
		case 9:
			setDataByPointer(new EmbeddedContent());
			break;
		case 10: {
			if (mediator != null && mediator.getView() != null) {
				setDataByPointer((SolidContentInterface) ReflectUtil.newInstanceWithArgs("g.a9.c.ah",
						getCellObjectSheet(), mediator.getView().getComponent()));
				break;
			}
			int componentType = CellObjectUtil.getComponentType(getCellObjectSheet(), getObjectType());
			setDataByPointer((SolidContentInterface) ReflectUtil.newInstanceWithArgs("g.a9.c.ah",
					getCellObjectSheet(), componentType));
			break;
		}
		case 11:
			setDataByPointer((SolidContentInterface) ReflectUtil.newInstance2("g.z.g.b.g"));
			break;
		case 12:
			setDataByPointer(new MediaClip());
			setLockRatio(1);
			break;
		case 15:
			setDataByPointer(new TextBoxContent(document, this));
			break;
		case 16:
			setEsealColor((Color) getLineInfo().computePaint(attrTable, getFillAttRow(), getLineOtherLib(),
					null, false, null, 0, false, 3, false, getParentObject() != null, null));
			break;
		case 17:
			setDataByPointer(new OleObject());
			setLineOtherLib(getLineInfo().setAntialias(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().setAntialias(attrTable, getFillAttRow(), getFillAttLib(), false));
			setLockRatio(1);
			break;
		case 35: {
			// mediator is dereferenced without a null check for type 35. If the view is not an
			// OleControlView, no content is set and the pointer stays unchanged.
			ShapeView view = mediator.getView();
			if (view != null && view instanceof OleControlView) {
				OleControlView controlView = (OleControlView) view;
				setDataByPointer(new OleObject2(document, this, controlView, null));
				setLineOtherLib(getLineInfo().setAntialias(attrTable, getFillAttRow(), getLineOtherLib(), false));
				setFillAttLib(getFillInfo().setAntialias(attrTable, getFillAttRow(), getFillAttLib(), false));
				setLockRatio(1);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setShareAttLib(int row) {
		// The document size is passed as both trailing arguments.
		applyAttribute(attrTable, row, document.size(), document.size());
	}

	@Override
	public int getAttrType() {
		// The attribute type switches between two fixed codes depending on altAttRow.
		if (altAttRow)
			return 0xc00000a;
		return 0x1000000f;
	}

	@Override
	public AttrTable getShareAttLib() {
		return attrTable;
	}

	@Override
	public void setShapePointer(int pointer) {
		cachedAttLib = pointer;
	}

	@Override
	public int getShapePointer() {
		return cachedAttLib;
	}

	@Override
	public void setShapeByPointer(IBaseShape shape) {
		// The shape is interned in table 26 and its index cached; shapeKind mirrors the shape's
		// type at the time of the call.
		cachedAttLib = document.indexOfValue(26, shape);
		shapeKind = shape.getType();
	}

	@Override
	public void setCustomizedTextRect(int[] array) {
		IBaseShape presetShape = getShapeByPointer();
		if (presetShape == null)
			return;
		// Fewer than four values resets the custom text rect to -1 in all four positions; any
		// extra values are ignored.
		if (array == null || array.length < 4)
			presetShape.setCustomizedTextRect(-1, -1, -1, -1);
		else
			presetShape.setCustomizedTextRect(array[0], array[1], array[2],
					array[3]);
	}

	@Override
	public IBaseShape getShapeByPointer() {
		IBaseShape presetShape = (IBaseShape) document.getEntry(26, cachedAttLib);
		if (presetShape != null) {
			PresetShape presetShape2 = (PresetShape) presetShape;
			presetShape2.extraFlag = connectorId;
		}
		return presetShape;
	}

	@Override
	public void setDataPointer(int pointer) {
		// Setting the same pointer again is a no-op. When a ChartSheet is being replaced, its old
		// pointer is kept in groupId so getOldContentHolder can still reach it until
		// clearOldContentHolder drops it.
		if (cachedState != pointer) {
			if (cachedState != -1) {
				SolidContentInterface data = getDataByPointer();
				if (data instanceof ChartSheet)
					groupId = cachedState;
			}
			cachedState = pointer;
		}
	}

	@Override
	public int getDataPointer() {
		return cachedState;
	}

	@Override
	public void setDataByPointer(SolidContentInterface content) {
		int pointer = -1;
		// Composite objects never register content, so their pointer stays -1. OleObjectApi
		// content goes into table 121 and everything else into table 48; getDataByPointer picks
		// the table by objectType == 35, so the two choices must stay consistent.
		if (!isComposite() && content != null) {
			pointer = document.indexOfValue(
					content instanceof OleObjectApi ? 121 : 48,
					content);
			// Only these content kinds, or any content type above 10000, get a back reference to
			// this object; other content does not learn its owner here.
			if (content instanceof JalsaLioData
					|| content instanceof PictureObject
					|| content instanceof EditController
					|| content instanceof EmbeddedObjectEditor
					|| content.getContentType() > 10000) {
				content.setSolidObject(this);
			}
		}
		setDataPointer(pointer);
		// A picture-type object (0) that receives an EditController is promoted to type 14, which
		// getTypeDisplayName reports as a chart.
		if (pointer != -1 && (content instanceof EditController)
				&& getObjectType() == 0) {
			setObjectType(14);
		}
	}

	@Override
	public SolidContentInterface getDataByPointer() {
		// A linked content set through setLinkData takes priority over the table entry, but only
		// while a data pointer exists; with cachedState at -1 the result is null even if a link is
		// set.
		if (cachedState == -1) {
			return null;
		}
		if (content != null) {
			return content;
		}
		return (SolidContentInterface) document.getEntry((objectType == 35 ? 121
				: 48), cachedState);
	}

	@Override
	public ShapeNode getPGTableByPointer() {
		// The cached table index is cleared whenever the object is no longer a free table, so a
		// later switch back starts from a fresh lookup.
		if (!isPGFreeTable()) {
			adjustIndex = -1;
			return null;
		}

		// With no cached index, the table node is found through the attribute 16048 of the text
		// run at the JalsaLio caret. The index is cached only for application type 2 or temp
		// icons; elsewhere the lookup repeats on every call.
		if (adjustIndex < 0) {
			ShapeNode node = null;
			SolidContentInterface data = getDataByPointer();
			if (data != null && (data instanceof JalsaLioData)) {
				JalsaLioData jalsaLioData = (JalsaLioData) data;
				DocumentModel docModel = jalsaLioData.activeEditor().getDocument();
				TextRun run = OffsetLocator.findNode(docModel,
						jalsaLioData.getCaret().getOffset(docModel));
				if (run != null) {
					int index = ShortPairTable.lookup(
							run.getCellRef(), 16048);
					if (DoorsUtil.isValid(index)) {
						node = (ShapeNode) document.getEntry(
								89, index);
					}
					if (node != null && (getApplicationType() == 2 || isForTempIcon())) {
						adjustIndex = index;
					}
				}
			}
			return node;
		}

		return (ShapeNode) document.getEntry(89,
				adjustIndex);
	}

	@Override
	public void setPGTableByPointer(ShapeNode table) {
		if (table == null) {
			adjustIndex = -1;
			return;
		}
		// The index stored here is read from the anchor run's attribute 16048, the same key the
		// caret lookup above uses, so both paths resolve to the same table entry.
		adjustIndex = SprmUtil.getValue(
				table.getAnchorRun().getAttributes(), 16048);
		table.bindSolidObject(this);
	}

	@Override
	public int getPGTablePointer() {
		return adjustIndex;
	}

	@Override
	public void setPGTablePointer(int pointer) {
		adjustIndex = pointer;
	}

	@Override
	public ChartSheet getOldContentHolder() {
		if (groupId != -1) {
			return (ChartSheet) document.getEntry((objectType == 35 ? 121
					: 48), groupId);
		}
		return null;
	}

	public void clearOldContentHolder() {
		if (groupId != -1) {
			document.replaceItem((objectType == 35 ? 121 : 48),
					groupId, null);
			groupId = -1;
		}
	}

	@Override
	public void setLinkData(SolidContentInterface content) {
		if (content instanceof EditController)
			content.setSolidObject(this);
		this.content = content;
	}

	@Override
	public SolidContentInterface getLinkData() {
		return content;
	}

	@Override
	public void setLinkObj(ViewHandle dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public ViewHandle getLinkObj() {
		return dataSource;
	}

	@Override
	public int getObjectID() {
		return animationTarget;
	}

	@Override
	public void setObjectID(int id) {
		// The id can be set only once; later calls are ignored until resetObjectID clears
		// cachedFlag.
		if (cachedFlag) {
			return;
		}
		cachedFlag = true;
		animationTarget = id;
	}

	@Override
	public int getMsId() {
		// A missing id (-1) is assigned lazily on first read. The assign helpers are expected to
		// call back into setMsId, which is what fills lineOverride before it is returned.
		if (lineOverride == -1) {
			int type = getObjectType();
			Object data = null;
			if (ObjectRenderUtil.isDefaultNameType(type)) {
				// For controls (type 8) and OLE controls (type 35), the control type or class data
				// is passed on so the id range can depend on the kind of control.
				if (type == 8) {
					MacroComponentContainer container = (MacroComponentContainer) getDataByPointer();
					data = container != null ? Integer.valueOf(
							container.getControlType())
							: null;
				} else if (type == 35) {
					OleObject2 ole2Object =
							(OleObject2) getDataByPointer();
					if (ole2Object != null)
						data = ole2Object.getData();
				}
			}
			if (getApplicationType() == 2) {
				if (getParent() != null) {
					int[] pair = ShapeUtil.computeMsIdRange(
							getParent(), type, data);
					ObjectRenderUtil.assignMsIdAndName(this,
							pair[0], pair[1]);
				}
			} else {
				int[] pair = ObjectRenderUtil.computeMsIdRange(
						getCellObjectSheet(), type, data);
				ObjectRenderUtil.assignMsIdAndName(this,
						pair[0], pair[1]);
			}
		}
		return lineOverride;
	}

	@Override
	public void setMsId(int id) {
		// An existing id can be replaced only by -1. Once an id is set, setting another
		// non-negative id is ignored until it is cleared first.
		if ((lineOverride == -1 || id == -1) && lineOverride != id) {
			lineOverride = id;
			if (id >= 0) {
				attributes = DoorsUtil.setValue(attributes,
						16764, id, false);
			} else {
				attributes = DoorsUtil.removeAttr(attributes,
						16764);
			}
			// The document's activeIndex keeps the largest id / 1024 seen for default-named
			// objects in application type 0, for example id 5120 raises it to at least 5.
			if (lineOverride > 0 && applicationType == 0 && document != null
					&& ObjectRenderUtil.isDefaultNameType(getObjectType())) {
				int maxId = lineOverride / 1024;
				((DocumentRoot) document.getBinder()).activeIndex =
						Math.max(maxId, ((DocumentRoot) document
								.getBinder()).activeIndex);
			}
		}
	}

	@Override
	public boolean hasMsId() {
		return lineOverride >= 0;
	}

	@Override
	public void resetObjectID() {
		cachedFlag = false;
		animationTarget = -1;
	}

	@Override
	public String getName() {
		return getDisplayName(false);
	}

	public String getDisplayName(boolean isCurrLocal) {
		// An explicit, non-default name wins. Otherwise the name is computed once and cached in
		// name, so later changes to the shape or control are not reflected until
		// setIsDefaultName(true) clears it.
		if (name != null && !getIsDefaultName()) {
			return name;
		}
		if (name == null) {
			switch (getObjectType()) {
			case 1:
				altText = getCustomName();
				if (altText == null || altText.length() == 0) {
					// A shape with no preset falls back to a single space rather than null, which
					// prevents the type display name fallback below.
					if (getShapeByPointer() != null)
						name = getShapeByPointer().getName();
					else
						name = " ";
				} else
					name = altText;
				break;
			case 35:
				OleObjectApi oleObjectApi =
						(OleObjectApi) getDataByPointer();
				if (oleObjectApi != null)
					name = oleObjectApi.getControlName();
				break;
			}
		}
		if (name == null) {
			name = getTypeDisplayName(true);
		}
		if (isCurrLocal && name != null) {
			StringBuffer localName = new StringBuffer(name);
			localName.append(" ");
			// Application type 1 shows the id as stored; other application types show it one
			// lower. Calling getMsId here may assign an id as a side effect.
			localName.append(getApplicationType() == 1 ? getMsId() : getMsId() - 1);
			return localName.toString();
		}
		return name;
	}

	public String getTypeDisplayName(boolean isLocalName) {
		String name = this.name;

		// JalsaLio and placeholder labels take precedence over the object type. A null placeholder
		// label falls through to the type switch.
		if (isJalsaLioCan()) {
			return isLocalName ? "图示" : "Diagram";
		} else if (getApplicationType() == 2 && isHolder()) {
			if (isLocalName) {
				name = ShapeUtil.getPlaceholderLabel(this);
			} else {
				name = ShapeUtil.getPlaceholderDescription(this);
			}

			if (name != null) {
				return name;
			}
		}
		switch (getObjectType()) {
		case 0:
			name = isLocalName ? "图片" : "Picture";
			break;
		case 1:
			if (isLocalName) {
				// shapeKind 0 is assumed to be a CurveLine; the cast and the hasPressure call fail
				// if the preset is missing or of another class.
				if (shapeKind == 0) {
					CurveLine curveLine = (CurveLine) getShapeByPointer();
					if (curveLine.hasPressure() || curveLine.isFreehand()) {
						name = "墨迹";
						break;
					}
				}
				name = ShapeFactory.getShapeName(shapeKind);
			} else {
				// For kinds 20 and 32 the English name depends on whether the shape has an arrow;
				// without one it uses the generic English shape name.
				if (shapeKind == 20 || shapeKind == 32) {
					IBaseShape shape = getShapeByPointer();
					if (shape != null && shape.hasArrow()) {
						name = "Straight Arrow Connector";
						break;
					}
				} else if (shapeKind == 0) {
					CurveLine curveLine = (CurveLine) getShapeByPointer();
					if (curveLine.hasPressure() || curveLine.isFreehand()) {
						name = "Ink";
						break;
					}
				}
				name = ShapeFactory.getShapeEnglishName(shapeKind);
			}
			break;
		case 2:
			name = isLocalName ? "艺术字" : "WordArt";
			break;
		case 3:
		case 14:
			name = isLocalName ? "图表" : "Chart";
			break;
		case 5:
		case 6:
		case 12:
			name = isLocalName ? "多媒体" : "Media";
			break;
		case 7:
			if (isPGFreeTable()) {
				name = isLocalName ? "表格" : "Table";
				break;
			} else {
				name = isLocalName ? "文本框" : "TextBox";
			}
			break;
		case 8: {
			// When the container is missing, name keeps whatever this.name held, which may be
			// null.
			MacroComponentContainer container = (MacroComponentContainer) getDataByPointer();
			if (container != null) {
				switch (container.getControlType()) {
				case 2:
					name = "Check Box";
					break;
				case 3:
					name = "Button";
					break;
				case 4:
					name = "Option Button";
					break;
				case 5:
					name = "List Box";
					break;
				case 6:
					name = "Drop Down";
					break;
				case 7:
					name = "Spinner ";
					break;
				case 8:
					name = "Scroll Bar";
					break;
				case 11:
					name = "Label";
					break;
				default:
					name = "Object";
					break;
				}
			}
			break;
		}
		case 10:
			name = isLocalName ? "批注" : "Comment";
			break;
		case 15:
			if (isLocalName) {
				name = "文本框";
			} else {
				if (getApplicationType() == 1) {
					name = "Text Box";
				} else {
					name = "TextBox";
				}
			}
			break;
		case 18:
			name = isLocalName ? "公文域" : "Document Field";
			break;
		case 21:
			name = isLocalName ? "画布" : "Canvas";
			break;
		case 22:
			name = isLocalName ? "组合" : "Group";
			break;
		case 35: {
			OleObject2 oleObj = (OleObject2) getDataByPointer();
			if (oleObj != null) {
				Object classIDObj = oleObj.getData();
				// Known control class ids map to fixed names. Unknown ids ask the native client,
				// only when UIConstants.OS is 0, and fall back to the generic object name.
				if (classIDObj != null && classIDObj instanceof String) {
					String classID = (String) classIDObj;

					if (classID
							.equalsIgnoreCase("{D7053240-CE69-11CD-A777-00DD01143C57}")) {
						name = "CommandButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D30-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ComboBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D40-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "CheckBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D20-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ListBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D10-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "TextBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{DFD181E0-5E2F-11CE-A449-00AA004A803D}")) {
						name = "ScrollBar";
						break;
					} else if (classID
							.equalsIgnoreCase("{79176FB0-B7F2-11CE-97EF-00AA006D2776}")) {
						name = "SpinButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D50-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "OptionButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{978C9E23-D4B0-11CE-BF2D-00AA003F40D0}")) {
						name = "Label";
						break;
					} else if (classID
							.equalsIgnoreCase("{4C599241-6926-101B-9992-00000B65C6F9}")) {
						name = "Image";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D60-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ToggleButton";
						break;
					} else {
						if (UIConstants.OS == 0) {
							name = (String) EClient.getInfo(oleObj.ensureShape(false), 70, null);
						}
						if (name == null) {
							name = isLocalName ? "对象" : "Object";
						}
					}
				}
			}
			break;
		}
		case 1001:
			name = isLocalName ? "墨迹" : "Ink";
			break;
		default:
			name = isLocalName ? "对象" : "Object";
			break;
		}
		return name;
	}

	@Override
	public void setName(String name) {
		// Setting an equal name, or null over null, returns early and leaves the default-name flag
		// untouched.
		if ((this.name == null && name == null)
				|| (this.name != null && this.name.equals(name))) {
			return;
		}

		this.name = name;
		// Any real change, even to null, marks the name as user-set.
		setIsDefaultName(false);

		if (getObjectType() == 35) {
			OleObjectApi oleObjectApi =
					(OleObjectApi) getDataByPointer();
			// The name is pushed to the OLE control only when it differs, which avoids redundant
			// updates.
			if (oleObjectApi != null && name != null
					&& !name.equals(oleObjectApi.getControlName())) {
				oleObjectApi.setControlName(name);
			}
		}
	}

	@Override
	public void setIsDefaultName(boolean isDefaultName) {
		attributes = DoorsUtil.setValue(attributes, 16294,
				isDefaultName ? 1 : 0, false);
		if (isDefaultName) {
			name = null;
		}
	}

	@Override
	public boolean getIsDefaultName() {
		// With no stored attribute the name counts as default, so new objects get computed names.
		int attrIndex = DoorsUtil.getValue(attributes,
				16294);
		if (!DoorsUtil.isValid(attrIndex)) {
			return true;
		}
		return attrIndex == 1 ? true : false;
	}

	@Override
	public void setCustomName(String altText) {
		this.altText = altText;
		// The text is interned in table 24 and only its index is stored in the attributes;
		// getCustomName reads it back through that index.
		int id = document.indexOfValue(24, altText);
		attributes = DoorsUtil.setValue(attributes,
				32643, id, false);
	}

	@Override
	public String getCustomName() {
		int id = DoorsUtil.getValue(attributes, 32643);
		return (String) document.getEntry(24, id);
	}

	@Override
	public boolean needDelayPaint() {
		boolean delay = false;
		// delay is always false here, so the block always runs and the method ends up returning
		// false whenever no case below matches.
		if (!delay) {
			int mode = CellAttributes3.getFillType(attrTable, getFillAttRow(),
					getPaintFillLib());
			// Fill types 1 and 3, and the listed object types, always delay painting regardless of
			// content.
			if(mode == 1 || mode == 3){
				return true;
			}
			int objecttype = getObjectType();
			if ((objecttype == 0) || (objecttype == 29) || (objecttype == 7) || (objecttype == 17)||(objecttype == 21)||(objecttype == 3)) {
				return true;
			}
			SolidContentInterface content = getDataByPointer();
			if (content instanceof JalsaLioData) {
				return true;
			}
		}
		return delay;
	}

	@Override
	public void setState(byte state) {
		this.state = state;
	}

    public byte getState() {
        return state;
    }

    public boolean isDefaultText() {
        return this.enabled;
    }

    public void setDefaultText(boolean b) {
        this.enabled = b;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        syncShapeBounds();
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        syncShapeBounds();
        return height;
    }

    public float getWidth(boolean getshape) {
        syncShapeBounds();
        return getshape == false ? width : getShapeByPointer().getWidth();
    }

    public float getHeight(boolean getshapeHeight) {
        syncShapeBounds();
        return getshapeHeight == false ? height : getShapeByPointer().getHeight();
    }

    public void setXY(float x, float y) {
        setXY(x, y, false);
    }

    /**
     * 锚点影响，不绑定直接位置下
     */
    public void setXY(float x, float y, boolean absolute) {
        if (hasPendingLayout())
            return;
        if (getPositionLock() == 1) {
            return;
        }
        float boundsX1 = boundsX;
        float boundsY1 = boundsY;
        if (!absolute && anchorPoint != null) {
            boundsX = (float) (x - anchorPoint.getX());
            boundsY = (float) (y - anchorPoint.getY());
        } else {
            boundsX = x;
            boundsY = y;
        }
        if (boundsX1 != boundsX || boundsY1 != boundsY) {
            applyLocation(false);
            setShowBoundsChanged(true);
        }
    }

    public void setSize(float newWidth, float newHeight) {
        if (Math.abs(newWidth - width) >= 0.01 || Math.abs(height - newHeight) >= 0.01) {
            this.setBounds(this.getX(), this.getY(), newWidth, newHeight);
        }
    }

    public float getX() {
        if (!resizing) {
            return getX(false);
        } else {
            return getShapeByPointer().getStartX();
        }
    }

    public float getX(boolean absolute) {
        syncShapeBounds();
        if (!absolute && anchorPoint != null) {
            return (float) (boundsX + anchorPoint.getX());
        }
        return boundsX;
    }

    public float getY() {
        if (!resizing) {
            return getY(false);
        } else {
            return getShapeByPointer().getStartY();
        }
    }

    public float getY(boolean absolute) {
        syncShapeBounds();
        if (!absolute && anchorPoint != null) {
            return (float) (boundsY + anchorPoint.getY());
        }
        return boundsY;
    }

    public void setStartEnd(float top, float left, float bottom, float right, boolean readOnly) {
        if (!readOnly) {
            setStartEnd(top, left, bottom, right);
            return;
        }
        // In read-only mode the parameters are used as x/y pairs despite their names: top/bottom
        // are x start/end, left/right are y start/end, so width = bottom - top and height = right
        // - left.
        boundsX = top;
        boundsY = left;
        width = bottom - top;
        height = right - left;
        if (!isFCReadFlag() && isGroup()) {
            // A non-read group with zero width or height is widened to 1 and the end point pushed
            // by 1, keeping the group's bounds non-degenerate.
            if (width == 0) {
                width = 1;
                bottom = bottom + 1;
            }

            if (height == 0) {
                height = 1;
                right = right + 1;
            }
        }
        IBaseShape shape = getShapeByPointer();
        boolean horizonFlip = isHorizontalFlip();
        boolean verticalFlip = isVerticalFlip();
        GroupShape2 parentShape = (GroupShape2) getGroup();
        // Flip is accumulated up the group chain: each flipped ancestor toggles the effective
        // flip, so two nested horizontal flips cancel out.
        while (parentShape != null) {
            if (parentShape.isHorizontalFlip()) {
                horizonFlip = !horizonFlip;
            }
            if (parentShape.isVerticalFlip()) {
                verticalFlip = !verticalFlip;
            }
            parentShape = (GroupShape2) parentShape.getGroup();
        }
        // With an effective flip the start and end coordinates are swapped so the shape's start
        // point lands on the flipped side.
        if (horizonFlip) {
            float temp = top;
            top = bottom;
            bottom = temp;
        }
        if (verticalFlip) {
            float temp = left;
            left = right;
            right = temp;
        }
        if (isFCReadFlag()
                && ((!app.shape.ShapeUtil.checkShapeTypeFlags(shapeKind, false, false) && !ObjectRenderUtil.isSpecialShapeType(getShapeType())) || getObjectType() == 21)) {
            shape.setStartPoint(top, left);
            shape.setEndPoint(bottom, right);
            setShapeChanged(0);
        } else {
            // Remembers whether a resize was already open, so only a resize begun here is ended
            // here; nested callers keep their own resize open.
            boolean isResized = resizing;
            if (!resizing) {
                beginResize();
            }
            // Children are made movable only for the duration of the move, then locked again after
            // the resize ends.
            if (isComposite()) {
                ((GroupShape) this).setChildrenMovable(true);
            }

            moveByValue(top - shape.getStartX(), left - shape.getStartY(), bottom - shape.getEndX(), right - shape.getEndY(), 2);

            if (!isResized) {
                endResize();
            }
            if (isComposite()) {
                ((GroupShape) this).setChildrenMovable(false);
            }
            if (isFCReadFlag()) {
                shape.changeFlip();
            }
        }
        shape.setFinish();
    }

    public void setStartEnd(float top, float left, float bottom, float right) {
        // Stored bounds are normalised to the top-left corner and a non-negative size, whichever
        // way the end points were given, and kept relative to the anchor point.
        boundsX = top < bottom ? top : bottom;
        boundsY = left < right ? left : right;
        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        boundsX -= dx;
        boundsY -= dy;
        width = Math.abs(bottom - top);
        height = Math.abs(right - left);

        IBaseShape oldShape = getShapeByPointer();
        if (oldShape == null) {
            return;
        }
        // For oriented shapes the current direction of the shape is preserved: if the old start
        // lies past the old end, the new minimum edge is applied to the end and the maximum edge
        // to the start. E.g. old start x 100, end x 20, new bounds 30..130 gives end delta 10 and
        // start delta 30.
        if (ObjectRenderUtil.isConnectorType(getShapeType(), true)) {
            float oldStartX = oldShape.getStartX();
            float oldStartY = oldShape.getStartY();
            float oldEndX = oldShape.getEndX();
            float oldEndY = oldShape.getEndY();
            float tempStartX, tempStartY;
            float tempEndX, tempEndY;
            if (oldStartX > oldEndX) {
                tempEndX = boundsX + dx - oldEndX;
                tempStartX = boundsX + width + dx - oldStartX;
            } else {
                tempStartX = boundsX + dx - oldStartX;
                tempEndX = boundsX + width + dx - oldEndX;
            }
            if (oldStartY > oldEndY) {
                tempEndY = boundsY + dy - oldEndY;
                tempStartY = boundsY + height + dy - oldStartY;
            } else {
                tempStartY = boundsY + dy - oldStartY;
                tempEndY = boundsY + height + dy - oldEndY;
            }
            oldShape.moveByValue(tempStartX, tempStartY, tempEndX, tempEndY, 2);
        } else {
            boolean isResized = resizing;
            if (!resizing) {
                beginResize();
            }
            moveByValue(
                    top - oldShape.getStartX(),
                    left - oldShape.getStartY(),
                    bottom - oldShape.getEndX(),
                    right - oldShape.getEndY(),
                    2);
            if (!isResized) {
                endResize(null);
            }
        }
        // Flip attributes follow the sign of the requested extent; bottom < top turns on
        // horizontal flip.
        applyFlipAttributes(bottom - top, right - left);
    }

    public void setBounds(float x, float y, float width, float height) {
        setBounds(x, y, width, height, null);
    }

    public void setBounds(float x, float y, float width, float height, IShapeMediator mediator) {
        //最小值判断问题，直接分值影响粒度
        float min = 0.01f;
        if (selected) {
            min = 0.0001f;
        }
        // Returns early when nothing moved by at least the threshold, unless the forced-anchor
        // mode is on and a non-zero anchor point exists.
        if (!(Math.abs(boundsX - x) >= min
                || Math.abs(boundsY - y) >= min
                || Math.abs(width - this.width) >= min
                || Math.abs(this.height - height) >= min
                || (ShapeUtils.forceAnchorBounds && anchorPoint != null &&
                (anchorPoint.getX() != 0.0 || anchorPoint.getY() != 0.0)))) {
            return;
        }
        // A size-locked shape keeps its current width and height unless dirtyFlag is set; only the
        // position may change.
        if (isLockSize() && !dirtyFlag) {
            width = this.width;
            height = this.height;
        }
        IBaseShape shape = getShapeByPointer();
        // The old centre is captured before moving so the animation path can be shifted by the
        // same amount afterwards.
        Point2D oldCenterPos = shape != null ? shape.getCenterPoint() : null;
        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        // Incoming coordinates are absolute; subtracting the anchor makes them comparable with
        // boundsX/boundsY, which are anchor-relative.
        x -= dx;
        y -= dy;

        boolean isResize = beginResize();
        if (this.width < 0) {
            x = x + width;
            width = -width;
        }
        if (this.height < 0) {
            y = y + height;
            height = -height;
        }
        // Deltas are given per edge: start moves by the position change, end by the change of
        // position plus size.
        moveByValue(x - boundsX, y - boundsY, x + width - (boundsX + this.width), y + height - (boundsY + this.height), 2);
        if (isResize) {
            endResize(mediator);
        }
        if (shape.isChanged() && boundsHelper != null) {
            boundsHelper.setNeedsRebuild(true);
        }
        if (oldCenterPos != null) {
            changeAnimationPathPos(shape, (float) oldCenterPos.getX(), (float) oldCenterPos.getY());
        }
        setShowBoundsChanged(true);
        setPointIsChanged(true);

    }

    public void setBoundsByLayout(float x, float y, float width, float height) {
        this.boundsX = x;
        this.boundsY = y;
        this.width = width;
        this.height = height;

        IBaseShape shape = getShapeByPointer();
        if (shape != null) {
            // For JalsaLio a flipped shape gets its start and end swapped by passing a negative
            // extent, e.g. x 10, width 50 becomes start 60, end 10.
            if (isJalsaLio()) {
                if (shape.isHorizonFlip()) {
                    x = x + this.width;
                    width = -this.width;
                }
                if (shape.isVerticalFlip()) {
                    y = y + this.height;
                    height = -this.height;
                }
            }
            shape.setStartEnd(x, y, (x + width), (y + height));
        }
    }

    public void setTextFullSize(float left, float top, float right, float bottom) {
        // For JalsaLio type 50 with text content, positive left and right insets are reduced by
        // the text margins before being applied.
        ShapeObject parent = JalsaLioUtil.jalsaLioOf(this);
        if (parent != null && parent.getJalsaLio_Type() == 50
                && this.getDataByPointer() instanceof TextContent) {
            TextContent td = (TextContent) this.getDataByPointer();
            if (left > 0.0f) left -= td.getLeftInset();
            if (right > 0.0f) right -= td.getRightInset();
        }
        Rectangle2D defSize = getDefaultTextSize();
        // The insets shrink the default text frame: x grows by left, width shrinks by left +
        // right. E.g. width 100, left 5, right 5 gives width 90.
        double _x = defSize.getX() + left;
        double _y = defSize.getY() + top;
        double _w = defSize.getWidth() - left - right;
        double _h = defSize.getHeight() - top - bottom;
        defSize.setFrame(_x, _y, _w, _h);
        dirty3 = true;
        if (bounds == null) bounds = new Rectangle();
        bounds.setFrame(_x, _y, _w, _h);
        setTextSize(defSize);
    }

    public void setIsTextFullSize(boolean b) {
        dirty3 = b;
    }

    public boolean isLayoutFromLeftToRight() {
        // A missing or invalid value counts as left-to-right; only a stored 0 means left-to-right,
        // any other value means right-to-left.
        int val = DoorsUtil.getValue(attributes, 16567);
        if (!DoorsUtil.isValid(val)) {
            return true;
        }
        if (val == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setLayoutFromLeftToRight(boolean b) {
        attributes = DoorsUtil.setValue(attributes, 16567, b ? 0 : 1, false);
    }

    /**
     * 图形对象类型
     */
    public void setObjectType(int type) {
        objectType = type;
    }

    public int getObjectType() {
        int type = objectType;
        // 形状，以内部为主
        SolidContentInterface data = getDataByPointer();
        // Apart from the listed fixed types, link row 79 and composites, the type reported is the
        // content's own type when content exists.
        if (objectType != 1&&objectType != 18
                && getLinkRow()!=79
                && !isComposite()&&objectType != 23
                && objectType != 28
                && data != null
                && objectType != 10
                && objectType != 16
                && objectType !=  36) {
              type = data.getContentType();
        }
        // Content types above 10000 always override the stored object type.
        if (data != null && data.getContentType() > 10000) {
            type = data.getContentType();
        }
        return type;
    }

    public int getObjectTypeDirect() {
        return objectType;
    }

    public boolean isInkMark() {
        if (getShapeByPointer() instanceof CurveLine && ((CurveLine) getShapeByPointer()).isFreehand()) {
            return true;
        }
        return false;
    }

    public void setShapeType(int shapeType, int type) {
        // Bit 1 forces the change; bit 2 selects the conversion check; with neither bit the
        // ordinary change check decides. Force wins when both are set.
        boolean isConvertScene = (type & 2) != 0;
        boolean force = (type & 1) != 0;
        if (force) {
            changeType(shapeType);
        } else if (isConvertScene) {
            if (ShapeUtils.canConvertType(this, shapeType)) {
                this.shapeKind = shapeType;
            }
        } else {
            if (ShapeUtils.canChangeType(this, shapeType)) {
                this.shapeKind = shapeType;
            }
        }
    }

    public void setShapeType(int shapeType) {
        this.setShapeType(shapeType, 0);
    }

    public int getShapeType() {
        return this.shapeKind;
    }

    /**
     * 用于smart art，保存图形的绘制类型
     * @param shapeKind 图形绘制类型
     */
    public void setShapeTypeSM(int shapeKind) {
        attributes = DoorsUtil.setValue(attributes, 16631, shapeKind, false);
    }

    /**
     * 用于smart art，获取图形的绘制类型
     */
    public int getShapeTypeSM() {
        int val = DoorsUtil.getValue(attributes, 16631);
        // Returns -1 when no valid JalsaLio shape type is stored.
        if (!DoorsUtil.isValid(val)) {
            return -1;
        }
        return val;
    }

    /**
     * SM 类型有效且与当前图形类型不同时返回 true
     */
    public boolean isChangeShapeTypeSM() {
        int smShapeType = getShapeTypeSM();
        if (smShapeType >= 0 && smShapeType != this.shapeKind) {
            return true;
        }
        return false;
    }

    public int getApplicationType() {
        // The stored value 6 stands for the sketch component, whose id is looked up at runtime;
        // other values are returned as stored.
        if (applicationType == 6) {
            int id = ComponentFactory.getComponentType("com.evermore.sketch");
            return id;
        }
        return applicationType;
    }

    public void setApplicationType(int toType) {
        if (getApplicationType() == toType) {
            return;
        }
        SolidContentInterface data;
        // JalsaLio data gets a source type matching the new application type, skipped while
        // reading and, for type 2, for title placeholders.
        if (!isFCReadFlag() && (data = getDataByPointer()) instanceof JalsaLioData) {
            JalsaLioData ds = (JalsaLioData) data;
            if (toType == 0) {
                ds.setSourceType(12);
            } else if (toType == ComponentFactory.getComponentType("com.evermore.sketch")) {
                ds.setSourceType(26);
            } else if (toType == 1) {
                ds.setSourceType(13);
            } else if (toType == 2 && !ShapeUtil.isTitleType(this.getPlaceHolderType())) {
                ds.setSourceType(14);
            }
        }
        // The sketch component is stored as 6 so it fits in a byte regardless of its runtime id.
        if (toType == ComponentFactory.getComponentType("com.evermore.sketch")) {
            applicationType = (byte) 6;
        } else {
            applicationType = (byte) toType;
        }
        //应用类型不为 0 时清除形状的 SS 信息
        if (toType != 0) {
            IBaseShape curShape = getShapeByPointer();
            if (curShape != null) {
                curShape.clearSSInfo();
            }
        }
    }

    public void replaceShape(IBaseShape newShape) {
        if (newShape != null) {
            int ck = getShapePointer();
            // Without a valid shape pointer the new shape is looked up in the document table and
            // its index cached; otherwise the existing slot is replaced.
            if (!DoorsUtil.isValid(ck)) {
                cachedAttLib = document.indexOfValue(26, newShape);
            } else {
                document.replaceItem(26, ck, newShape);
            }
            shapeKind = newShape.getType();
        }
    }

    private void applyFlipAttributes(double deltaX, double deltaY) {
        // Flip attributes are updated only during a top-level resize and not when dirtyFlag is
        // set.
        if (!resizing || getGroup() != null || dirtyFlag) {
            return;
        }
        boolean haPosFlip = false;
        boolean hFlip = isHorizontalFlip();
        boolean vFlip = isVerticalFlip();
        // A flip toggles when the sign of the non-zero delta disagrees with the current flip; a
        // zero delta leaves the flip alone.
        if (deltaX != 0 && (deltaX < 0) != hFlip) {
            hFlip = !hFlip;
            setHorizontalFlip(hFlip);
            haPosFlip = true;
        }
        if (deltaY != 0 && (deltaY < 0) != vFlip) {
            vFlip = !vFlip;
            setVerticalFlip(vFlip);
            haPosFlip = true;
        }
        if (haPosFlip) {
            if (isComposite()) {
                ISolidObject[] arr = getObjects();
                if (arr != null) {
                    int num = arr.length;
                    for (int i = 0; i < num; i++) {
                        int row = arr[i].getFillAttRow();
                        int lib = arr[i].getFillAttLib();
                        // Special gradients of fills at level 0 are refreshed after a flip so the
                        // gradient direction follows the shape.
                        if (CellAttributes3.isFillVisible(attrTable, row, lib)) {
                            if (CellAttributes3.getFillType(attrTable, row, lib) == 0
                                    && arr[i].getShapeByPointer().isSpecialGradient()) {
                                arr[i].getFillInfo().invalidate();
                            }
                        }
                    }
                }
            } else {
                int row = getFillAttRow();
                int lib = getFillAttLib();
                if (CellAttributes3.isFillVisible(attrTable, row, lib)) {
                    if (CellAttributes3.getFillType(attrTable, row, lib) == 0
                            && getShapeByPointer().isSpecialGradient()) {
                        fillInfo.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Sync the shape's bounds
     */
    public void synchronizePos() {
        IBaseShape shape = getShapeByPointer();
        // The stored bounds are saved and restored at the end, so this method only pushes them
        // into the shape and leaves them unchanged.
        float tempX = boundsX;
        float tempY = boundsY;
        float tempWidth = width;
        float tempHeight = height;

        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        float startX = boundsX;
        float startY = boundsY;
        float endX = boundsX + width;
        float endY = boundsY + height;

        boolean haFlipX = isHorizontalFlip();
        boolean haFlipY = isVerticalFlip();
        GroupShape2 parent = (GroupShape2) getGroup();
        ArrayList fliplist = new ArrayList();
        fliplist.add(this);
        while (parent != null) {
            fliplist.add(parent);
            parent = (GroupShape2) parent.getGroup();
        }
        int len = fliplist.size();
        // Index 0 is this object, whose own flip is already the start value; each ancestor toggles
        // the flips, swapping axes when its view rotation is vertical.
        for (int i = 1; i < len; i++) {
            ISolidObject d = (ISolidObject) fliplist.get(i);
            if (d.isHorizontalFlip()) {
                if (!ObjectRenderUtil.isVerticalAngle(getViewRotateAngle(d))) {
                    haFlipX = !haFlipX;
                } else {
                    haFlipY = !haFlipY;
                }
            }
            if (d.isVerticalFlip()) {
                if (!ObjectRenderUtil.isVerticalAngle(getViewRotateAngle(d))) {
                    haFlipY = !haFlipY;
                } else {
                    haFlipX = !haFlipX;
                }
            }
        }
        fliplist.clear();
        shape.setHorizonFlip(haFlipX);
        shape.setVerticalFlip(haFlipY);

        if (!app.shape.ShapeUtil.checkShapeTypeFlags(shapeKind, false, false)) {
            // For flipped shapes that are not of the flag-checked kind, start and end swap along
            // the flipped axis.
            if (haFlipX) {
                startX += width;
                endX -= width;
            }

            if (haFlipY) {
                startY += height;
                endY -= height;
            }
        }

        startX = startX + dx;
        startY = startY + dy;
        endX = endX + dx;
        endY = endY + dy;

        if (ObjectRenderUtil.isConnectorType(getShapeType(), true)) {
            float oldStartX = shape.getStartX();
            float oldStartY = shape.getStartY();
            float oldEndX = shape.getEndX();
            float oldEndY = shape.getEndY();
            float tempStartX, tempStartY;
            float tempEndX, tempEndY;
            if (oldStartX > oldEndX) {
                tempEndX = boundsX + dx - oldEndX;
                tempStartX = boundsX + width + dx - oldStartX;
            } else {
                tempStartX = boundsX + dx - oldStartX;
                tempEndX = boundsX + width + dx - oldEndX;
            }
            if (oldStartY > oldEndY) {
                tempEndY = boundsY + dy - oldEndY;
                tempStartY = boundsY + height + dy - oldStartY;
            } else {
                tempStartY = boundsY + dy - oldStartY;
                tempEndY = boundsY + height + dy - oldEndY;
            }
            moveByValue(tempStartX, tempStartY, tempEndX, tempEndY, 2);
        } else {
            // A dirty composite moves only its own shape, not through this object's moveByValue.
            if (dirtyFlag && this.isComposite()) {
                shape.moveByValue(
                        startX - shape.getStartX(),
                        startY - shape.getStartY(),
                        endX - shape.getEndX(),
                        endY - shape.getEndY(),
                        2);
            } else if (this.dirtyFlag && shape instanceof CurveLine) {
                CurveLine curve = (CurveLine) shape;
                Rectangle2D bound = curve.getBounds();
                if (bound == null) {
                    bound = new Rectangle2D.Float(startX, startY, endX - startX, endY - startY);
                    curve.setBounds(bound);
                }
                // A dirty curve with existing non-empty bounds is rescaled to those bounds when
                // the document has a duplicate; otherwise its end points are set directly.
                if (document != null && document.duplicate() != null &&
                        bound != null && (bound.getX() != 0 || bound.getY() != 0 || bound.getWidth() != 0 || bound.getHeight() != 0)) {
                    curve.scaleToBounds(
                            (float) bound.getX(), (float) bound.getY(),
                            (float) (bound.getX() + bound.getWidth()), (float) (bound.getY() + bound.getHeight()), bound);
                } else {
                    ((CurveLine) shape).setEndpoints(
                            startX,
                            startY,
                            endX,
                            endY);
                }
            } else {
                moveByValue(
                        startX - shape.getStartX(),
                        startY - shape.getStartY(),
                        endX - shape.getEndX(),
                        endY - shape.getEndY(),
                        2);
            }
        }

        if (shape.isChanged() && boundsHelper != null) {
            boundsHelper.setNeedsRebuild(true);
        }
        boundsX = tempX;
        boundsY = tempY;
        width = tempWidth;
        height = tempHeight;
    }

    public void changeParentPos() {
        this.refreshShape(false);
    }

	private void refreshShape(boolean moveChildren) {
		IBaseShape shape = getShapeByPointer();
		float x1 = shape.getStartX();
		float y1 = shape.getStartY();
		float x2 = shape.getEndX();
		float y2 = shape.getEndY();
		float x0 = getX();
		float y0 = getY();
		float ax = anchorPoint != null ? (float) anchorPoint.getX() : 0;
		float ay = anchorPoint != null ? (float) anchorPoint.getY() : 0;
		boundsX = (x1 < x2) ? x1 : x2;
		boundsY = (y1 < y2) ? y1 : y2;
		boundsX -= ax;
		boundsY -= ay;
		width = Math.abs(x2 - x1);
		height = Math.abs(y2 - y1);
		// While resizing the extents keep their sign, so a shape whose start lies past its end
		// keeps a negative width or height and an origin at its far edge.
		if(resizing){
			if(x1 > x2){
				boundsX += width;
				width = -width;
			}
			if(y1 > y2){
				boundsY += height;
				height = -height;
			}
		}

		applyFlipAttributes(x2 - x1, y2 - y1);
		// 组合图形的子图形跟随移动
		if(moveChildren && getObjectType() == 21){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				float offx = getX()-x0;
				float offy = getY()-y0;
				for(int i = objs.length-1; i>=0; i--){
					objs[i].moveByValue(offx, offy, offx, offy, 0);
				}
			}
		}
		setShapeChanged(2);
	}

	@Override
	public boolean beginResize() {
		boolean begin = false;
        if(!resizing){
            locked = true;
            resizing = true;
	        offsetX = width;
	        offsetY = height;
	        IBaseShape shape = getShapeByPointer();
	        if(shape == null){
	        	return false;
	        }
	        // A start point beyond the end point means the shape is mirrored, so the stored extent
	        // is made negative and the origin moved to the far edge; endResize normalises it back.
	        if(shape.getStartX() - shape.getEndX() > 0.001){
	        	boundsX += width;
	        	width = -width;
	        }
	        if(shape.getStartY() - shape.getEndY() > 0.001){
	        	boundsY += height;
	        	height = -height;
	        }
	        // Type 20 keeps its bounds relative to the parent's center; during a resize they are
	        // shifted to absolute coordinates and endResize subtracts the same offset.
	        if(getObjectType() == 20){
	        	ISolidObject parent = (ISolidObject)getParentObject();
	        	if(parent != null){
	        		Point2D pt = parent.getFinalCenterPoint(1, 1, null);
	        		boundsX += pt.getX();
	        		boundsY += pt.getY();
	        		getShapeByPointer().moveByValue((float)pt.getX(), (float)pt.getY(), (float)pt.getX(), (float)pt.getY(), 0);
	        	}
	        }
	        if(getParentObject() == null || getObjectType() == 20){
	        	shape.setCacheCenter(true);
	        }
			begin = true;
        }
		return begin;
	}

	@Override
	public void endResize() {
		endResize(null);
	}

	@Override
	public void endResize(IShapeMediator mediator){
		if(resizing){
			// The flag can hold resizing true until after applyFlipAttributes runs, so flip
			// attributes are computed while getX2/getY2 still read the live shape end points.
			if(!AppContext2.deferResizeReset){
				resizing = false;
			}
			IBaseShape shape = getShapeByPointer();
			shape.setCacheCenter(false);
			boundsX = shape.getStartX();
			boundsY = shape.getStartY();
			float x2 = shape.getEndX();
			float y2 = shape.getEndY();
			width = x2 - this.boundsX;
			height = y2 - this.boundsY;
			applyFlipAttributes(width, height);
			// Second half of the deferred reset; the flag is cleared exactly once on either path.
			if(AppContext2.deferResizeReset){
				resizing = false;
			}
			// Width and height are normalised to non-negative here, undoing the negative extents
			// set in beginResize for a shape dragged past its start point.
			if(width < 0){
				boundsX += width;
				width = -width;
			}
			if(height < 0){
				boundsY += height;
				height = -height;
			}
			float con1 = anchorPoint == null ? 0 : (float)anchorPoint.getX();
			float con2 = anchorPoint == null ? 0 : (float)anchorPoint.getY();
			boundsX -= con1;
			boundsY -= con2;
			if(getObjectType() == 20){
				ISolidObject parent = (ISolidObject)getParentObject();
				if(parent != null){
					Point2D pt = parent.getFinalCenterPoint(1, 1, null);
					boundsX -= pt.getX();
					boundsY -= pt.getY();
					getShapeByPointer().moveByValue(-(float)pt.getX(), -(float)pt.getY(), -(float)pt.getX(), -(float)pt.getY(), 0);
				}
			}
			if(!CellAttributes.isSelected(attrTable, getTextAttRow(), getTextAttLib())){
				setTextSize(null);
			}
            if((changeContent || isUndo()) && !dirtyFlag && !isFCReadFlag() && getNodeType() != 0
                    && getNodeType() != 0){
	            if(!isJalsaLio() && !ShapeUtil.skipResizeUndo(getShapeType())){

		            // offsetX and offsetY hold the width and height captured in beginResize, so an
		            // undo step is recorded only when the size really changed, converted from
		            // pixels to points.
		            if(offsetX != width || offsetY != height){
			            FrameRenderer.recordResize(this, (float) (offsetX / DlgUtility.POINT_TO_PIXEL), (float) (offsetY / DlgUtility.POINT_TO_PIXEL),
					            width / DlgUtility.POINT_TO_PIXEL, height / DlgUtility.POINT_TO_PIXEL);
		            }
	            }
            }
			if(!dirtyFlag){
				// With an active editor on the view, content sizing is deferred instead of done
				// now.
				if(attrCache != null &&  attrCache.getView() != null && ((DocumentModel)attrCache.getView()).getActiveEditor() != null){
					setWantResetContentSize();
				}else{
					float ow = width;
					float oh = height;
					resetContentSize(mediator);
					// resetContentSize can change the size again, so a second undo step records
					// that change against the size measured just before it.
					if((changeContent || isUndo()) && !dirtyFlag && !isFCReadFlag() && getNodeType() != 0
							&& !ShapeUtil.skipResizeUndo(getShapeType())){

						if(ow != width || oh != height){
							FrameRenderer.recordResize(this, ow / DlgUtility.POINT_TO_PIXEL, oh / DlgUtility.POINT_TO_PIXEL,
									width / DlgUtility.POINT_TO_PIXEL, height / DlgUtility.POINT_TO_PIXEL);
						}

					}
				}
			}

			if (editable && !isFCReadFlag()){
				ShapeUtils.updateBounds(this);
            }
	        locked = false;
        }
	}

	@Override
	public boolean isResize() {
		return resizing;
	}

	@Override
	public void endDnd() {
		dragging2 = false;
		if(isComposite()){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				for(ISolidObject obj : objs){
					obj.endDnd();
				}
			}
		}
	}

	@Override
	public void startDnd() {
		dragging2 = true;
		if(isComposite()){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				for(ISolidObject obj : objs){
					obj.startDnd();
				}
			}
		}
	}

	@Override
    public boolean isDnd() {
		return dragging2;
	}

	@Override
	public boolean isObjectResize() {
		return locked;
	}

	@Override
	public boolean isMouseResize() {
		return flipped;
	}

	@Override
	public void setMouseResize(final boolean mouseResize) {
		flipped = mouseResize;
	}

	@Override
	public void setSSRC(final boolean editable) {
		this.editable = editable;
	}

	@Override
    public void dragFinish(final ISolidObject other, final int moveType){
		dragFinish(other, moveType, true, false, false);
	}

	/**
	 * 平移完成之后，更新图形
	 *
	 * @param other
	 *            平移后的图形对象
	 * @param moveKind
	 *            平移的类型
	 */
    @Override
    public void dragFinish(final ISolidObject other, final int moveKind, final boolean updateParentPos, boolean skipParent, boolean isChangeAnchor) {
		endDnd();
		float owidth = Math.abs(width);
		float oheight = Math.abs(height);
		IBaseShape obj = getShapeByPointer();
		Point2D pt = obj.getCenterPoint();
		float cx = (float)pt.getX();
		float cy = (float)pt.getY();
		int shapeType = 0;
		// Kinds 0 and 1 are reported as resizes and any other kind as a move; only kinds 0 and 1
		// refresh the bounds at the end.
		if(moveKind == 0 || moveKind == 1){
			ControlFocusUtil.onResize(document.getBinder().getControl(), other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2());
		}else {
			ControlFocusUtil.onMove(document.getBinder().getControl(), other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2(), moveKind);
		}
		if(moveKind == 0 && boundsHelper != null){
			boundsHelper.setPivot(other.getX() - getX(), other.getY() - getY());
		}
		boolean ok = false;
		if(!updateParentPos){
			if(isChangeAnchor){
				float dx = other.getX() - getX(true);
				float dy = other.getY() - getY(true);
				ok = moveByValue(dx, dy, dx, dy, moveKind);
				setLocationPoint(null);
			}else{
				float dx = other.getX() - getX();
				float dy = other.getY() - getY();
				ok = moveByValue(dx, dy, dx, dy, moveKind);
			}
			if(!skipParent && (getObjectType() == 5 || getObjectType() == 6)){
				DrawObject dw = getParent();
				if(dw != null){
					((EditMediator)dw.getView().getMediator()).relayout();
				}
			}
		} else
			ok = moveByValue(other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2(), moveKind);

		if (ok && resizing) {
			setDefaultSize(false);
		}

		if(ShapeUtil.hasAdjustPoints(getShapeType(), false, false)){
			obj.dragFinish(other.getShapeByPointer());
			if (boundsHelper != null) {
				boundsHelper.setNeedsRebuild(true);
			}
			setShowBoundsChanged(true);
		}
		if(moveKind == 3){
			moved = true;
		}
		boolean horale = isHorizontalFlip();
		boolean vertical = isVerticalFlip();
		changeParentPos();
		// 翻转状态改变后修正旋转角度
		float angle = getRotateAngle();
		// Each flip that changed during the move mirrors the rotation, so 30 degrees becomes 330;
		// two changed flips give 30 again and nothing is set.
		if(getGroup() == null && angle != 0){
			float newengle = angle;
			if(horale != isHorizontalFlip()){
				newengle = 360 - newengle;
			}
			if(vertical != isVerticalFlip()){
				newengle = 360 - newengle;
			}
			if(newengle != angle){
				setRotateAngle(newengle);
			}
		}

		shapeKind = obj.getType();
		if(updateParentPos){
			// A change of more than 0.01 in width or height decides which text alignment setting
			// is adjusted.
			boolean named = Math.abs(owidth - Math.abs(other.getX2() - other.getX())) > 0.01;
			boolean namec = Math.abs(oheight - Math.abs(other.getY2() - other.getY())) > 0.01;
			if(!isComposite()){
				adjustTextAlignment(named, namec);
			}else if(objectType != 21 || !((GroupShape)this).isPendingResize()){
				ISolidObject[] cs = getObjects();
				if(cs != null){
					for(int i = cs.length -1; i >= 0; i--){
						((ShapeObject)cs[i]).adjustTextAlignment(named, namec);
					}
				}
			}
		}
		// For type 28 a height change takes precedence over a width change when choosing the
		// autofit type.
		if (getObjectType() == 28) {
			if(Math.abs(oheight - Math.abs(height)) > 0.01){
				setElrinorAutofitType((byte) 1);
			}else{
				if(Math.abs(owidth - Math.abs(width)) > 0.01){
					setElrinorAutofitType((byte) 2);
				}
			}
		}
	    if(moveKind == 0 || moveKind == 1) {
			ShapeUtils.updateBounds(this);
		}
		if(!skipParent) {
			changeAnimationPathPos(obj, cx, cy);
		}
		if(ShapeUtil.needsFlipSync(shapeKind, true)){
			setHorizontalFlip(obj.isHorizonFlip());
			setVerticalFlip(obj.isVerticalFlip());
		}
		AbsorbPointTool.setPointChanged(this, true);
	}

    public void adjustTextAlignment(boolean namew, boolean named){
		SolidContentInterface data = getDataByPointer();

		if(data != null && data.getContentType() == 7){
			int alignmode = CellAttributes.getMode(getShareAttLib(), getTextAttRow(), getTextAttLib());
	        boolean ishor = alignmode == 0 ||
	         alignmode == 4;
	        boolean change = false;
	        boolean lastisShow = CellAttributes.isSelected(attrTable, getTextAttRow(), getTextAttLib());
			if(!isPGFreeTable() && ((namew && ishor) || (named && !ishor)) && !CellAttributes.isEnabled(attrTable, getTextAttRow(), getTextAttLib()) && 
					(lastisShow || this.getApplicationType() == 1 )){
				setTextAttLib(CellAttributes.setEnabled(attrTable, getTextAttRow(), getTextAttLib(), true));
				change = true;
			}
			if(((named && ishor) || (namew && !ishor))
					 && CellAttributes.isSelected(attrTable, getTextAttRow(), getTextAttLib())){
				setTextAttLib(CellAttributes.setSelected(attrTable, getTextAttRow(), getTextAttLib(), false));
				change = true;
			}
			if(change){
				((JalsaLioData)data).refresh();
			}

		}
	}

	/**
	 * 根据坐标点移动动画路径
	 *
	 * @param obj 当前移动的图形
	 * @param cx 图形中心x坐标
	 * @param cy 图形中心y坐标
	 */
	@Override
	public void changeAnimationPathPos(IBaseShape obj, float cx, float cy) {
		int[] paths = getAnimationPathByPointer();
		if(paths !=null){
			int len = paths.length;
	        float ncx = (obj.getStartX() + obj.getEndX()) / 2;//取移动之后图形中心坐标
	        float ncy = (obj.getStartY() + obj.getEndY()) / 2;
	        // The offset points from the new center back to the old one, and is applied only to
	        // locked paths; unlocked paths are just marked for a bounds refresh.
	        float offx = cx - ncx;//图形偏移
	        float offy = cy - ncy;
			for(int i = 0; i < len; i++){
				ISolidObject path = getAnimationPath(paths[i]);
				if(path != null){
					if(path.isPathLock()){
						path.moveByValue(offx, offy, offx, offy, 0);
					}else{
						path.setShowBoundsChanged(true);
					}
				}
			}
		}
	}

	@Override
	public float getX2(){
		// While resizing, the far edge is read from the live shape, because width and height may
		// be negative or not yet updated.
		if(!resizing){
			return getX() + width;
		}else{
			return getShapeByPointer().getEndX();
		}
	}

	@Override
	public float getY2(){
		if(!resizing){
			return getY() + height;
		}else{
			return getShapeByPointer().getEndY();
		}
	}

	@Override
	public ISolidObject[] getDirectChild(){
		return null;
	}

	@Override
	public ISolidObject[] getObjects(){
		return null;
	}

	@Override
	public void setRecalcBounds(boolean recalc) {
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	@Override
	public void lockRatio() {
	}

	private void syncShapeBounds() {
		IBaseShape shape = getShapeByPointer();
		// No bounds sync happens before the first paint.
		if(isFirstPaint()){
			return;
		}
		if(shape != null){
			shape.getRectBounds();
			if(shape.isBoundsChange()){
				// The old center is taken before the bounds-change flag is cleared, so animation
				// paths move by the real offset.
				float x = boundsX + width/2;
				float y = boundsY + height/2;
				shape.setBoundsChange(false);
				changeParentPos();
				ShapeUtils.updateBounds(this);
				changeAnimationPathPos(shape, x, y);
			}
		}
	}

	@Override
	public void setLocationPoint(final Point2D pt) {
		if(getPositionLock() == 1 && !isFirstPaint()){
			return;
		}
		// Float.MAX_VALUE in either coordinate is treated as no position and the call is ignored.
		if (pt != null && (pt.getX() == Float.MAX_VALUE || pt.getY() == Float.MAX_VALUE)) {
			return;
		}
		if(hasPendingLayout()){
			return;
		}
		// The anchor, the stored coordinate array and the shape position are updated together
		// under this object's lock so they stay consistent.
		synchronized (this) {
			anchorPoint = pt;
			updateLocationArray(pt);
			applyLocation(true);
		}
	}

	private void updateLocationArray(final Point2D pt) {
		int objType = getObjectType();
		// Only type 21 persists its anchor, in points, in document table 46; an anchor of (0,0)
		// removes the entry and clears attribute 32695 to -1.
		if (objType == 21) {
			if(coordinates == null){
				coordinates = new double[2];
			}
			int index = DoorsUtil.getValue(attributes, 32695);
			if (pt != null) {
				coordinates[0] = pt.getX()/DlgUtility.POINT_TO_PIXEL;
				coordinates[1] = pt.getY()/DlgUtility.POINT_TO_PIXEL;
			} else {
				coordinates[0] = 0;
				coordinates[1] = 0;
			}
			if(coordinates[0] == 0 && coordinates[1] == 0){
				if(DoorsUtil.isValid(index) && index != -1){
					document.replaceItem(46, index, null);
				}
				attributes = DoorsUtil.setValue(attributes, 32695, -1, false);
			}else{
				if(DoorsUtil.isValid(index) && index != -1){
					document.replaceItem(46, index, coordinates);
				}else{
					// With no valid stored index, the coordinates are added to table 46 and the
					// returned index is kept in attribute 32695.
					int attIndex = document.indexOfValue(46, coordinates);
					attributes = DoorsUtil.setValue(attributes, 32695, attIndex, false);
				}
			}
		}
	}

	@Override
	public void setLocationPoint(final Point2D pt, final int alignment, boolean rect) {
		if(getPositionLock() == 1){
			return;
		}
		if(hasPendingLayout()){
			return;
		}
		if (!rect) {
			setLocationPoint(pt);
			return;
		}

        float angle = getViewRotateAngle();
        Rectangle realRect;
        if (rect && (angle != 0)) {
            realRect = getFinalShape(getRectBounds(false)).getBounds();
        } else {
            realRect = new Rectangle();
            realRect.setFrame(getX(), getY(), getWidth(), getHeight());
        }

		realRect.add(getShowBounds());

		float offsetHoriz;
		float offsetVerti;
		// 横向
		if((alignment & 1)!=0) {
			// Bit 1 of alignment aligns horizontally and bit 2 vertically; an unset axis gets an
			// offset of 0.
			offsetHoriz = (float)(pt.getX() + boundsX) - realRect.x;
		} else {
			offsetHoriz = 0;
		}
		// 纵向
		if((alignment & 2)!=0) {
			offsetVerti = (float)(pt.getY() + boundsY) - realRect.y;
		} else {
			offsetVerti = 0;
		}

		// Setting resizing during the move makes getX2/getY2 read the live shape end points.
		resizing = true;
		moveByValue(offsetHoriz, offsetVerti, offsetHoriz, offsetVerti, 0);
		resizing = false;

		// boundsX and boundsY are restored after recording the anchor, so only the anchor and the
		// shape move.
		float oldBoundsX = boundsX;
		float oldBoundsY = boundsY;

		Rectangle2D.Float rOld = getRectBounds();
        float rx;
        // A negative rectangle extent means the origin is on the far side, so the smaller edge is
        // taken as the left or top.
        if(rOld.width >= 0)
            rx = rOld.x;
        else
            rx = rOld.x+rOld.width;
        float ry;
        if(rOld.height >= 0)
            ry = rOld.y;
        else
            ry = rOld.y+rOld.height;

		getLocationPoint().setLocation(rx - oldBoundsX, ry - oldBoundsY);

		updateLocationArray(pt);
		boundsX = oldBoundsX;
		boundsY = oldBoundsY;

	}

	@Override
	public void clearLocationPoint() {
		// The anchor offset is folded into boundsX and boundsY so the absolute position is kept
		// when the anchor is dropped.
		if (anchorPoint != null) {
            boundsX += anchorPoint.getX();
            boundsY += anchorPoint.getY();
			anchorPoint = null;
			updateLocationArray(anchorPoint);
			setPageX(this.boundsX);
			setPageY(this.boundsY);
			setCoordinateState((byte)0);
		}
	}

	private synchronized void applyLocation(final boolean rect){
        if(isCanvasObject() && anchorPoint != null){
            ISolidObject[] objects =  getSelectedObjects();
            if(objects != null && objects.length == 1 && objects[0].getApplicationType() != 1 && objects[0].getDataByPointer() instanceof PictureObject){
                boundsX = 0;
                boundsY = 0;
                anchorPoint.setLocation(objects[0].getX(), objects[0].getY());
            }
        }
		// The target position is bounds plus anchor, and the shape is moved by its distance from
		// the shape's current top left corner.
		float locationX = (float)(boundsX + (anchorPoint==null ? 0 : anchorPoint.getX()));
		float locationY = (float)(boundsY + (anchorPoint==null ? 0 : anchorPoint.getY()));

		IBaseShape shape = getShapeByPointer();

		float x = shape.getStartX();
		float x2 = shape.getEndX();
		float y = shape.getStartY();
		float y2 = shape.getEndY();

		float dx = (x < x2) ? x : x2;
		float dy = (y < y2) ? y : y2;
		// resizing is forced true for the move and restored afterwards, so the caller's resize
		// state is kept.
		boolean oresizing = resizing;
		resizing = true;

		if (visibleFlag && rect) {
			int enable = 0;
			if(document != null && document.getBinder() != null && document.getBinder().getDocumentInfo() != null){
				String way = document.getBinder().getDocumentInfo().getVersion();
				if(way != null && way.startsWith("4.1.18")){
					enable = 1;
				}
			}
			int objtype = getObjectType();
			if(objtype == 21){
				// With an anchor at or near the origin, or the document version check setting
				// enable to 1, only the underlying shape is moved, unless contentChanged is set.
				enable = coordinates == null && anchorPoint != null && anchorPoint.getX() <= 0.001 && anchorPoint.getY() <= 0.001 || enable == 1 ? 1 : 0;
			}else{
				enable = !isGroup() && anchorPoint != null && anchorPoint.getX() <= 0.001 && anchorPoint.getY() <= 0.001 || enable == 1 ? 1 : 0;
			}
				if(!contentChanged && (enable == 1)){
					shape.moveByValue( locationX - dx, locationY - dy,
							locationX - dx,locationY - dy, 2);
				}else{
					moveByValue( locationX - dx, locationY - dy,
							locationX - dx,locationY - dy, 2);
				}
			if(isRecalcBounds()){
				setShapeChanged(0);
			}
			// visibleFlag is cleared on both paths, so the first call with rect true takes this
			// branch at most once.
			visibleFlag = false;
		} else {
			visibleFlag = false;

			moveByValue(locationX - dx, locationY - dy,
					locationX - dx,locationY - dy, 2);

			// 艺术字图形另行刷新
			if(getShapeByPointer() instanceof WordArtShape){
				((WordArtShape)getShapeByPointer()).getWordArtData().refresh(2);
			}

		}

		resizing = oresizing;
		AbsorbPointTool.setPointChanged(this, true);
	}

	@Override
	public Point2D getLocationPoint() {
		// Creates an anchor at (0,0) on first access, so the result is never null and later writes
		// change this object's anchor.
		if(anchorPoint == null){
			anchorPoint = new Point2D.Double();
		}
		return anchorPoint;
	}

	/**
	 * 获取锚点的副本
	 */
	@Override
	public Point2D getLocationPointForUndo() {
		// A clone is returned, so undo data does not change when the live anchor moves.
		return anchorPoint != null ? (Point2D)anchorPoint.clone() : null;
	}

    /**
     * 改变图形的类型
     *
     * @param type
     *            表示的类型
     * @param styleFlag
     *            改变方式的标志位
     */

    @Override
    public void changeType(int type, int styleFlag) {
        // Bit 2 of styleFlag selects the linked path: it checks canApplyTypeChange and may demote
        // object type 7 to 1. Without bit 2, only canApplyType is checked. Either check failing
        // leaves the shape untouched.
        boolean linkage = (styleFlag & 2) == 0 ? false : true;

        if (linkage) {
            if (!ShapeUtils.canApplyTypeChange(this, type))
                return;

            if (getObjectType() == 7) {
                setObjectType(1);
            }
        } else {
            if (!ShapeUtils.canApplyType(this, type))
                return;
        }

        // Object type 22 is treated as a GroupShape2, and every child gets the same type change
        // with the same flags before this shape's own kind is updated.
        if (getObjectType() == 22) {
            ISolidObject[] items = ((GroupShape2) this).getObjects();
            for (int j = 0; j < items.length; j++) {
                items[j].changeType(type, styleFlag);
            }
        }
        if (this.getName() == null) {
            this.getShapeByPointer().setName(ShapeFactory.getShapeName(type));
        }
        // The shape is rebuilt and its arrow reset only when the kind really changes; calling
        // again with the same type skips straight to the object type, 3D and shadow fixes below.
        if (shapeKind != type) {
            int oldShapeKind = shapeKind;
            shapeKind = type;
            // Bit 1 of styleFlag asks for the geometry to be replaced. The single-argument
            // changeType passes 1, so it always rebuilds, while a flag of 2 alone only records the
            // new kind.
            if ((styleFlag & 1) != 0
                    && type != -1) {
                IBaseShape temp = null;
                // Book, sheet and sheet view IDs are read before the shape is replaced so the new
                // shape can be placed in the same sheet context.
                java.lang.String bookName = getShapeByPointer().getBookName();
                int sheetID = getShapeByPointer().getSheetID();
                int sheetID2 = getShapeByPointer().getSheetViewID();
                if (ObjectRenderUtil.isConnectorType(type, false)) {
                    int typeValue = 0;
                    // Connector types map to a connector subtype: 33 to 36 give 1, 37 to 40 give
                    // 2, and any other connector type gives 0.
                    if (type >= 33 && type < 37) {
                        typeValue = 1;
                    } else if (type >= 37 && type <= 40) {
                        typeValue = 2;
                    }
                    temp = (ConnectorShape2) getShapeByPointer();
                    temp.setType(typeValue);
                    setShapeType(temp.getType());
                    temp.setName(ShapeFactory.getShapeName(type));
                } else if (type == 0) {
                    IBaseShape data = getShapeByPointer();
                    Shape src = data.getShape();
                    Rectangle2D textSize = getDataByPointer() instanceof JalsaLioData ? getTextSize() : null;
                    float newRotation = getRotateAngle();
                    // On the linked path the rotation is folded into the geometry before the
                    // preset outline becomes a freeform path.
                    if (linkage) {
                        float spin = getSpinAngle();
                        if (spin != 0) {
                            float actual = getRotateAngle();
                            Point2D c = getFinalCenterPoint(1d, 1d, null);
                            AffineTransform at = ShapeObjectUtils.getSharedTransform();
                            // The outline and text box are rotated back by the spin about the
                            // final center, so a spin of 30 rotates them by -30 degrees.
                            at.setToRotation(-spin * Math.PI / 180, c.getX(), c.getY());
                            src = at.createTransformedShape(src);
                            if (textSize != null)
                                textSize = at.createTransformedShape(textSize).getBounds2D();
                            // A normalized angle of -90 becomes 270 before the check below, so a
                            // quarter turn either way counts as a swapped layout.
                            float h = getNormalizedAngle();
                            newRotation = h + spin + (actual - h);
                            if (h < 0) {
                                h += 360;
                            }
                            if (h == 90 || h == 270) {
                                float x = getX();
                                float y = getY();
                                float w = getWidth();
                                float hh = getHeight();
                                float halfW = w / 2;
                                float halfH = hh / 2;
                                // A quarter turn swaps width and height about the same center. For
                                // example x=0, y=0, w=100, h=40 becomes x=30, y=-30, w=40, h=100.
                                setBoundsByLayout(x + halfW - halfH, y + halfH - halfW, hh, w);
                            }
                        } else {
                            float actual = getRotateAngle();
                            if (actual != 0) {
                                Point2D c = getFinalCenterPoint(1d, 1d, null);
                                Rectangle2D rect = src.getBounds2D();
                                double x = rect.getCenterX();
                                double y = rect.getCenterY();
                                // The rotation is baked into the path only when the outline center
                                // is more than 1 unit from the rotated center. Then newRotation is
                                // reset to 0 so the angle is not applied twice.
                                if (Math.abs(x - c.getX()) > 1 || Math.abs(y - c.getY()) > 1) {
                                    AffineTransform at = ShapeObjectUtils.getSharedTransform();
                                    at.setToRotation(actual * Math.PI / 180, c.getX(), c.getY());
                                    src = at.createTransformedShape(src);
                                    newRotation = 0;
                                }
                            }
                        }

                        // The old connector is detached from its start and end targets, because
                        // the freeform shape that replaces it no longer links to them.
                        if (ObjectRenderUtil.isConnectorType(oldShapeKind, false)) {
                            ConnectorShape2 ocd = (ConnectorShape2) data;
                            ISolidObject item = ocd.getStartAim();
                            if (item != null)
                                item.removeConnector(this);
                            item = ocd.getEndAim();
                            if (item != null)
                                item.removeConnector(this);
                        }
                    }

                    ConnectorShape temp1 = ArrowHelper.toConnectorShape(src, getCellObjectSheet());
                    temp1.setType(type);
                    temp1.setLineType(1);
                    temp1.setEndArrowSize(4);
                    temp1.setBeginArrowStyle(0);
                    temp1.setEndArrowStyle(0);
                    float sX = data.getStartX();
                    float sY = data.getStartY();
                    float bSX = temp1.getStartX();
                    float bSY = temp1.getStartY();
                    float bEX = temp1.getEndX();
                    float bEY = temp1.getEndY();

                    // The old start point is added as an extra vertex only when it lies more than
                    // 0.1 away from both ends of the new path on the x axis, or on the y axis.
                    // This keeps the original endpoint without doubling it.
                    if (Math.abs(bSX - sX) > 0.1 && Math.abs(bEX - sX) > 0.1 || Math.abs(bSY - sY) > 0.1 && Math.abs(bEY - sY) > 0.1) {
                        temp1.appendPoint(sX, sY);
                    }
                    // The old end point gets the same 0.1 tolerance test against both ends of the
                    // new path.
                    sX = data.getEndX();
                    sY = data.getEndY();
                    if (Math.abs(bSX - sX) > 0.1 && Math.abs(bEX - sX) > 0.1 || Math.abs(bSY - sY) > 0.1 && Math.abs(bEY - sY) > 0.1) {
                        temp1.appendPoint(sX, sY);
                    }

                    // Flip flags are copied and the bounds recomputed, so the freeform path
                    // mirrors the way the preset did.
                    if (data.isHorizonFlip() || data.isVerticalFlip()) {
                        temp1.setHorizonFlip(data.isHorizonFlip());
                        temp1.setVerticalFlip(data.isVerticalFlip());
                        temp1.updateBounds();
                    }

                    // 文本区域换算为相对图形边框的 21600 坐标
                    int[] rect = null;
                    if (textSize != null) {
                        Rectangle2D.Float shapeBounds = getRectBounds();
                        // The text box is scaled into the 0..21600 frame of the shape bounds. For
                        // example, bounds from x=0 with width 200 and a text box from x=50 with
                        // width 100 give left 5400 and right 16200.
                        if (!shapeBounds.equals(textSize)) {
                            rect = new int[4];
                            // Under a vertical flip the top and bottom edges swap; under a
                            // horizontal flip only the left and right edges swap. The vertical
                            // flip is checked first, so it wins when both flips are set.
                            if (data.isVerticalFlip()) {
                                rect[0] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            } else if (data.isHorizonFlip()) {
                                rect[0] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            } else {
                                rect[0] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            }
                        }
                    }
                    if (rect != null && rect.length >= 4)
                        temp1.setCustomizedTextRect(rect[0], rect[1], rect[2], rect[3]);
                    temp1.changeType(data);
                    PresetShape preset = (PresetShape) data;
                    SubPath[] list = preset.getTextPaths();
                    // Text paths from the preset are copied through this object's transform into a
                    // PathGroup. Each copy keeps its stroke, fill and join settings.
                    if (list != null && list.length > 0) {
                        PathGroup renderer = new PathGroup();
                        SubPath[] arr = new SubPath[list.length];
                        int i = 0;
                        for (int j = list.length; i < j; i++) {
                            Shape temp3 = getTransformedShape(list[i].getShape());
                            GeneralPath gp = new GeneralPath(temp3);
                            arr[i] = new SubPath(gp, !list[i].isNoStroke(), !list[i].isNoFill(), list[i].getJoinStyle());
                        }
                        renderer.setPaths(arr);
                        temp1.setRenderer(renderer);
                    }
                    temp = temp1;
                    // A shape that was a connector or a line has its fill index resolved again,
                    // now that it turns into a closed shape.
                    if (ObjectRenderUtil.isConnectorType(oldShapeKind, false)
                            || ObjectRenderUtil.isLineShapeType(oldShapeKind)) {
                        setFillAttLib(getFillInfo().resolveFillIndex(attrTable, getFillAttRow(), getPaintFillLib(), false));
                    }
                    setRotateAngle(newRotation);
                } else {
                    temp = ShapeFactory.createShape(document.getBinder().getShapeContext(), type);
                    temp.changeType(getShapeByPointer());
                }
                temp.setBookName(bookName);
                temp.setSheetID(sheetID);
                temp.setSheetViewID(sheetID2);
                // The replacement shape must be installed before the refresh, so the refresh and
                // the change flags act on the new geometry.
                replaceShape(temp);
                refreshShape(true);
                setShapeChanged(0);
                setPointIsChanged(true);
            }
            // Outside texture types, a nonzero end arrow size is cleared when the shape isn't
            // formattable, since a closed shape would not show the arrow.
            if (!app.shape.ShapeUtil.isTextureShapeType(type) &&
                    ShapeBorderAttributes.getEndArrowSize(attrTable, getLineAttRow(), lineAttLib) != 0
                    && !AttLibUtil.isFormattable(this)) {
                lineAttLib = ShapeBorderAttributes.setEndArrowSize(attrTable, getLineAttRow(), lineAttLib, 0);
            }
        }
        // Object type 7 falls back to 1 unless the shape has a valid placeholder, the type is 202,
        // or it has a JalsaLio node type. Type 202 always sets object type 7.
        if (!(ShapeUtil.isValidPlaceHolder(getPlaceHolderType()))
                && getObjectType() == 7
                && type != 202) {
            int smartNodeType = getJalsaLio_NodeType();
            boolean b = smartNodeType != -1 && getObjectType() == 7;
            if (!b) {
                setObjectType(1);
            }
        } else if (type == 202) {
            setObjectType(7);
        }
        if (!ShapeUtils.isFormatLocked(this)) {
            setThreeDAttLib(CellAttributes2.resolveIndex(attrTable, getThreeDAttRow(), getThreeDAttLib(), false));
        }
        // When the shadow no longer matches the stored list level, the shadow attribute's list
        // level is set to 20.
        if (!ShapeUtils.isShadowEqual(this, ListFormatUtil.getListLevel(attrTable, getShadowAttRow(), getShadowAttLib()))) {
            setShadowAttLib(ListFormatUtil.setListLevel(attrTable, getShadowAttRow(), getShadowAttLib(), 20));
        }
    }

    /**
     * 改变图形的类型
     *
     * @param type
     *            表示的类型
     */

    @Override
    public void changeType(int type) {
        changeType(type, 1);
        // The path is marked for recalculation after the type change, so the next paint rebuilds
        // it.
        setRecalPath(true);

        if (ObjectFilters.isRefreshable(this)) {
            if (boundsHelper != null) {
                boundsHelper.setNeedsRebuild(true);
            }
        }
    }

    /**
     * 设置是否形状是否已经改变了
     */

    @Override
    public void setShapeChanged(int chaged) {
        // Nothing is updated while the FC read flag is set, so no flags change during that state.
        if (isFCReadFlag())
            return;
        IBaseShape shape =  getShapeByPointer();
        if (shape != null) {
            if (chaged == 1) {
                // 根据不同的箭头，进行相应的调整
                shape.setArrowChange();
                setRecalPath(true);
            } else if (chaged == 0) {
                visible = true;
                int[] paths = getAnimationPathByPointer();
                if (paths != null) {
                    // Each animation path attached to this shape must recompute its display bounds
                    // after the move.
                    for (int i = paths.length - 1; i >= 0; i--) {
                        ISolidObject temp = getAnimationPath(paths[i]);
                        if (temp != null) {
                            temp.setShowBoundsChanged(true);
                        }
                    }
                }
                // The owning group's bounds are skipped during a resize or mouse drag; they are
                // recalculated once the change ends.
                if (!resizing && !isMouseMove()) {
                    GroupShape2 group = BarcodeUtils.findOwnerGroup(this);
                    if (group != null) {
                        // 当前图形在组合内部，设置组合需要重新计算边框
                        group.setRecalcBounds(true);
                    }
                }
            }
        }
        setShowBoundsChanged(true);
        if (boundsHelper != null) {
            boundsHelper.setNeedsRebuild(true);
        }
        debugMode = true;
        // Object type 35 is an OleObject2 host, and its data is synced to the new shape.
        if (getObjectType() == 35) {
            OleObject2 data = (OleObject2) getDataByPointer();
            if (data != null) {
                data.syncShape();
            }
        }
    }

    @Override
    public boolean isChanged() {
        // This reports unchanged only when the visible flag is false and the shape is either
        // missing or itself unchanged.
        if (!visible && (getShapeByPointer() == null || !getShapeByPointer().isChanged())) {
            return false;
        }
        return true;
    }

    @Override
    public void setShadowChanged(boolean changed) {
        shadowChanged = changed;
    }

    @Override
    public boolean getShadowChanged() {
        return shadowChanged;
    }

    /**
     * This flag is stored in the field named attrLoaded.
     */
    @Override
    public void setNeedDeleteMode(boolean need) {
        attrLoaded = need;
    }

    @Override
    public boolean isNeedDeleteMode() {
        return attrLoaded;
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D draw_object) {
        paint(g, shapeX, shapeY, draw_object, false, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D draw_object, boolean drawArrow, boolean noDrawTextBox) {
        paint(g, shapeX, shapeY, draw_object, drawArrow, false, noDrawTextBox);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox,
                      boolean no_fill_style) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paintNoBorder(Graphics g, double shapeX, double shapeY,
                              Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox,
                              boolean no_fill_style) {
        paintInternal(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        // Object type 10 is painted only when visible, with its arrow drawn first. Other types go
        // to the full paint with border mode -1.
        if (getObjectType() != 10) {
            paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
        } else{
            if (isVisible()) {
                drawArrow(g, shapeX, shapeY, shadow_left_top, drawFrameStyle);
                paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
            }
        }
    }

    /**
     * This differs from the full paint only for types other than 10, which pass border mode 0
     * instead of -1. paintNoBorder uses it.
     */
    public void paintInternal(Graphics g, double shapeX, double shapeY,
                              Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        if (getObjectType() != 10) {
            paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, drawFrameStyle, no_fill_style, noDrawShadow);
        } else{
            if (isVisible()) {
                drawArrow(g, shapeX, shapeY, shadow_left_top, drawFrameStyle);
                paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
            }
        }
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY, Point2D shadow_left_top,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics canvas, double shapeX, double shapeY, Point2D leftTop,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        paint(canvas, shapeX, shapeY, leftTop, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, noDrawShadow, false);
    }

    /**
     * 绘制图形
     */
    @Override
    public void paint(Graphics canvas, double shapeX, double shapeY, Point2D leftTop,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow, boolean disableCrop) {
        // The disableCrop argument is not forwarded; false is passed in its place, along with one
        // more trailing false.
        paint(canvas, shapeX, shapeY, leftTop, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, noDrawShadow, false, false);
    }

	protected void paintShape(Graphics g, double scale, double offset,
			Point2D p, boolean quick, boolean draft, int styleMode,
			int printMode, boolean textLayout, boolean drawPoint,
			boolean forceScale) {

		AppContext2 context = document.getBinder().getContext();
		int displayMode = context.getViewSettings().displayMode;

		// Painting happens only when the object is not hidden, and either print mode 1 is set or
		// the view is in display mode 0 outside text layout.
		if ((getPrintMode() == 1 || (displayMode == 0 && !textLayout))
				&& getHide() == 0) {

			IBaseShape ibaseShape = this.getShapeByPointer();
			if (textLayout && ibaseShape instanceof WordArtObject) {
				String txt = ibaseShape.getText();
				String artStr = this.getShowText();
				if (txt == null || txt.length() == 0
						|| txt.equalsIgnoreCase("\n")) {
					// In text layout, WordArt with an empty or newline-only text is skipped when
					// its shown text is the default placeholder.
					if (artStr != null && artStr.startsWith("艺术字"))
						return;
				}
			}
			if (context.getLayoutSettings().getEditMode() == 0
					&& displayMode == 1
					&& getLayoutType() != 6)
				return;
			int printederr = 0;

			// Content objects being printed in mode 2 or the alternate print mode are painted as
			// mode 1.
			if(AttLibUtil.isPicture(this)&&(printMode==2||printMode== KitConstants.ALT_PRINT_MODE)){
				printMode = 1;
			}
			try {
				// painting and the document selection flag are set only for the duration of the
				// paint; the finally block clears both even on an early return or an exception.
				this.painting = true;
				document.setSelected(true);

				reCalcul(context);
				Graphics2D g2d = (Graphics2D) g;
				Paint paint = g2d.getPaint();
				Stroke stroker = g2d.getStroke();
				boolean fillErr = false;

				int showastext = 0;

				SolidContentInterface cheatDataFace = getDataByPointer();
				boolean isPicture = cheatDataFace instanceof PictureObject;
				if (isPicture && cheatDataFace.hasContent()) {
					showastext = 1;
				}

				if (styleMode != 0) {

					if (ObjectFilters.usesShapePainter(this)) {
						setCustomFlag(true);
						ShapePainter.getInstance().paintOutline(g2d, this,
								scale, offset, p, quick, draft, styleMode,
								printMode, textLayout);
						setCustomFlag(false);
					} else {
						if (getDataByPointer() instanceof PictureObject) {
							((PictureObject) getDataByPointer())
									.setEdgeColor(null);
						}
					}
					Rectangle2D.Float pb = getBoundsByType(1);
					// An explicit fill colour always fills. Otherwise the fill runs for
					// non-pictures, for pictures with a source, or when the fill flag is set, and
					// then only if the bounds exceed one unit on each side or the line flag is
					// clear.
					if (fillColor != null) {
						fillErr = true;
						fillContainer(g, scale, offset, p, this.alternatePaint,
										boundsValid?0:printMode, textLayout);
					} else if (!isPicture
							|| ((PictureObject) cheatDataFace).getSource() != null
							|| CellAttributes3.isFillVisible(attrTable, getFillAttRow(),
												getFillAttLib())) {

						if (((pb != null && pb.width > 1 && pb.height > 1) || !CellAttributes3
								.isFillVisible(attrTable, getFillAttRow(),
										getLineOtherLib()))) {
							fillErr = true;
							fillContainer(g, scale, offset, p, this.alternatePaint,
									boundsValid?0:printMode, textLayout);
						}
					}
				}
				int phType = getPlaceHolderType();

				// Content is drawn outside style mode 1 for pictures, objects with content, and,
				// outside a slide show, empty title, body, date, footer or number placeholders.
				boolean drawPottern = (styleMode != 1)
						&& (isPicture
								|| hasContent() || (!ShapeUtil.isSessionActive() && (ShapeUtil
								.isTitleHolder(phType)
								|| ShapeUtil.isBodyHolder(phType)
								|| ShapeUtil.isDateHolder(phType)
								|| ShapeUtil.isFooterHolder(phType) || ShapeUtil
									.isNumberHolder(phType))));
				if (phType == 0 && hasContent() && forceScale) {
					drawPottern = true;
				}
				
				boolean dopaint = false;

				// The && binds tighter than ||, so a JalsaLio node of type 5 always paints its
				// content, whatever drawPottern says.
				if (drawPottern
						&& !(cheatDataFace instanceof JalsaLioData)
						|| this.getJalsaLio_NodeType() == 5) {
					dopaint = true;
					paintContent(g, scale, offset, p, quick, draft, printMode,
							textLayout);
					if (ImageShapeUtils.hasTextPaths(
							shapeKind) && getObjectType() == 0) {
						SubPath[] textSubPaths = ((PresetShape) getShapeByPointer())
								.getTextPaths();
						int len = textSubPaths != null ? textSubPaths.length
								: 0;
						// No outline array is created when there are no text sub paths; the loop
						// then runs zero times.
						Shape[] outlines = (len != 0) ? new Shape[len] : null;
						for (int i = 0; i < len; i++) {
							outlines[i] = ShapeUtils
									.toOutline(ObjectRenderUtil.transformShape(
											getFinalShape(textSubPaths[i]
													.getShape()), scale,
											offset, p), 0, null);
						}
						this.paintColorBlocks(g2d, len, getFillAttRow(),
								getFillAttLib(), printMode, textSubPaths,
								false, false, outlines, textLayout);
					}
				} else {
					if (this.objectType == 36
							|| (forceScale && this.objectType == 0) || ShapeUtil.isContentObject(this)) {
						dopaint = true;
						if (forceScale){
							paintContentWithScale(g, scale, offset, p, quick, draft,
									printMode, textLayout, forceScale);
						}else if(drawPottern){
							paintContent(g, scale, offset, p, quick, draft,
									printMode, textLayout);
						}
						if (ImageShapeUtils.hasTextPaths(shapeKind) && getObjectType() == 0) {
							SubPath[] textSubPaths = ((PresetShape) getShapeByPointer())
									.getTextPaths();
							int len = textSubPaths != null ? textSubPaths.length
									: 0;
							Shape[] outlines = (len != 0) ? new Shape[len]
									: null;
							for (int i = 0; i < len; i++) {
								outlines[i] = ShapeUtils
										.toOutline(ObjectRenderUtil.transformShape(
												getFinalShape(textSubPaths[i]
														.getShape()), scale,
												offset, p), 0, null);
							}
							this.paintColorBlocks(g2d, len,
									getFillAttRow(), getFillAttLib(), printMode,
									textSubPaths, false, false, outlines,
									textLayout);

						}
					}
				}
				if (!ObjectFilters.isSkippedForPaint(this) && styleMode != 0) {
					float ext = 1;
					boolean font72 = false;

					// A copy of p is taken so that the 72 dpi rescale never moves the caller's
					// point; p itself is still used for fills and content.
					Point2D p1 = p == null ? null : new Point2D.Double(p
							.getX(), p.getY());

					// Text layout of dashed lines is drawn at 72 dpi unless the target is a device graphics
					if (textLayout && UIConstants.OS != 1
							 && !OfdExporter.isOfdGraphics(g2d)
					) {
						if (CellAttributes3.isFillVisible(attrTable,
								getFillAttRow(), getLineOtherLib())
								&& (CellAttributes3.getLineKind(attrTable,
										getFillAttRow(), getLineOtherLib()) == 2 ||
										(CellAttributes3.getLineKind(attrTable,
												getFillAttRow(), getLineOtherLib()) == -1 && 
												CellAttributes3.getLineValue(attrTable,
											getFillAttRow(), getLineOtherLib()) != 0))){
							if((!(g2d instanceof FontConfig) || 
									!(((FontConfig)g2d).getInnerGraphics() instanceof DeviceGraphics))
									&& !(g2d instanceof DeviceGraphics)){
								// ext rescales the drawing so dashes are laid out at 72 units per
								// inch instead of the editor default size; the graphics is shrunk
								// by 1/ext while scale, offset and the copied point grow by ext,
								// so geometry lands in the same place.
								ext = 72f / EditorHelper.defaultSize[0];
								font72 = true;
							}
						}
					}

					if (font72) {
						g2d.scale(1 / ext, 1 / ext);
						scale = ext * scale;
						offset = ext * offset;
						if (p1 != null) {
							p1.setLocation(p1.getX() * ext, p1.getY() * ext);
						}
					}
					int paintLineAttLib = CellAttributes3.getPaintLineType(attrTable,
							getLineAttRow(), getPaintLineLib());

					// A selected curve being edited is drawn with a wider line and a white line over it
					if (isSelected()
							&& cheatDataFace instanceof CurveLine
							&& (((CurveLine) cheatDataFace).isPointEditing() || ((CurveLine) cheatDataFace)
									.isCurveEditing())
							&& !textLayout
							&& (paintLineAttLib < 100 || paintLineAttLib > 117)) {
						int libIndex = getLineAttLib();
						boolean flagA = attrTable.isFlagA(getLineAttRow(),
								libIndex);
						boolean flagB = attrTable.isFlagB(getLineAttRow(),
								libIndex);
						float width = CellAttributes2.getLineWidth(attrTable,
								getLineAttRow(), libIndex);
						attrTable.setFlagA(getLineAttRow(), libIndex, false);
						attrTable.setFlagB(getLineAttRow(), libIndex, false);
						// The line is widened by two units for one pass, then drawn again in white
						// at the original width over the same path; both flags and both lib
						// indexes are put back after each pass, so the attribute table ends where
						// it began.
						setLineAttLib(CellAttributes2.setLineWidth(
								attrTable, this.getLineAttRow(), libIndex,
								width + 2));
						drawContainer(g, scale, offset, p, this.alternatePaint,
								draft,boundsValid?0:printMode, null, textLayout);
						attrTable.setFlagA(getLineAttRow(), libIndex, flagA);
						attrTable.setFlagB(getLineAttRow(), libIndex, flagB);
						setLineAttLib(libIndex);

						libIndex = getLineOtherLib();
						flagA = attrTable.isFlagA(getFillAttRow(), libIndex);
						flagB = attrTable.isFlagB(getFillAttRow(), libIndex);

						attrTable.setFlagA(getFillAttRow(), libIndex, false);
						attrTable.setFlagB(getFillAttRow(), libIndex, false);
						setLineOtherLib(this.getLineInfo().setBackground(attrTable,
								this.getFillAttRow(), libIndex, Color.white));
						drawContainer(g, scale, offset, p1, this.alternatePaint,
								draft,boundsValid?0:printMode, null, textLayout);
						attrTable.setFlagA(getFillAttRow(), libIndex, flagA);
						attrTable.setFlagB(getFillAttRow(), libIndex, flagB);
						setLineOtherLib(libIndex);
						// The shared LineInfo still caches the white paint of the pass above; it is
						// marked stale so the next paint resolves the restored lib again.
						getLineInfo().invalidate();
					} else {
						boolean b = this.alternatePaint;
						drawOutline(g, scale, offset, p1, b, draft,
								 boundsValid?0:printMode, null, textLayout, forceScale);
					}
				
					// A picture with content whose fill and content were both skipped so far is
					// filled here after its outline.
					if (showastext == 1 && !fillErr && !dopaint) {
						fillContainer(g, scale, offset, p, this.alternatePaint,
								boundsValid?0:printMode, textLayout);
					}

					// This undoes the 72 dpi rescale exactly, so later steps see the caller's
					// scale and offset again.
					if (font72) {
						g2d.scale(ext, ext);
						scale = scale / ext;
						offset = offset / ext;

					}
				}

				// Content that qualified but was not painted in the branches above is painted
				// after the outline, so it appears on top.
				if (drawPottern && !dopaint) {
					paintContent(g, scale, offset, p, quick, draft,
							printMode, textLayout);
				}

				if (getApplicationType() == 2 && !hasContent()
						&& !ShapeUtil.isSessionActive()&&!textLayout&&!ShapeUtil.exportMode
						&&(ShapeUtil.isPictureHolder(phType)||ShapeUtil.isMediaHolder(phType))) {

					drawPlaceHolderImage(g, scale, offset, p, phType, draft, forceScale);
				}

				if (!textLayout
						&& context.getViewSettings().displayMode == 0
						&& !this.isEditing() && drawPoint
						&& (context.getFeatureSet().isEnabled(691)
								|| (!context.getFeatureSet().isEnabled(691) && (this
										.isSelected() || (ShapeObjectUtils
										.getRootParent(this) != null && ShapeObjectUtils
										.getRootParent(this).isSelected()))))) {
					AbsorbPointTool.drawAbsorbPoints(g2d, getAbsorbPointsXY(),
							scale, offset, p, printMode);
				}

				// The paint and stroke are restored before the overlays that follow, which do not
				// depend on them.
				g2d.setPaint(paint);
				g2d.setStroke(stroker);
				TextEditor editor = EditorHelper.getActiveEditor(context);
				boolean print = DocumentViewUtils.isFeatureEnabled(context);
				if (getDataByPointer() instanceof PictureObject && editor != null&&!print) {

					if(!editor.isHidden()){
						DocumentModel model = editor.getDocument();
						if (model instanceof WpDocument) {
							long offset2 = BorderUtil.getObjectOffset(model,
									this);
							SdtController control = ContentControls
									.getFormStore(model);
							ShapeElement element = control == null ? null
									: control.getControlAt(offset2, true);
							if (element != null
									&& element.getType() == 3
									&& element.isFlag8()
									&& element.getLayer() != 2
									&& editor.getEditorType() != 1 && !(g instanceof PooledGraphics))
								BorderPainter.drawPlaceholder(g, this, scale,
										offset, p);
						}
					}
					
				}
				// Small black marker triangle in the lower right corner
				if (this.objectType == 23 && calloutFlag !=0) {
					int[] x3 = new int[3];
					int[] y3 = new int[3];
					// The triangle is scaled in x by scale and in y by offset, so offset acts as
					// the vertical scale factor here, as it does for image y positions above.
					x3[0] = (int) ((this.boundsX + this.width - 7) * scale);
					x3[1] = (int) ((this.boundsX + this.width - 10) * scale);
					x3[2] = (int) ((this.boundsX + this.width - 4) * scale);

					y3[0] = (int) ((this.boundsY + this.height - 4) * offset);
					y3[1] = (int) ((this.boundsY + this.height - 9) * offset);
					y3[2] = (int) ((this.boundsY + this.height - 9) * offset);
					Color cor = g.getColor();
					g.setColor(Color.BLACK);
					g.fillPolygon(x3, y3, 3);
					g.setColor(cor);
				}
				if (getJalsaLio_NodeType() == 5
						&& !ShapeUtil.isSessionActive()
						&& CellAttributes3.getFillPaint(attrTable,
								getFillAttRow(), getPaintFillLib()) == null
						&& !draft && isSmartShowDefPic()
						&& !hasSmartChangeFill()) {
					// The default JalsaLio picture is drawn only in display mode 0 outside text
					// layout; otherwise painting ends here.
					if (document.getBinder().getContext().getViewSettings()
							.displayMode != 0 || textLayout) {
						return;
					}
					JalsaLioUtil
							.drawDefaultPicture(g, this, scale, offset, p);
				}
				SolidContentInterface oleData = this.getDataByPointer();
				if (oleData == null
						|| !(oleData instanceof OleObject)
						|| !((OleObject) oleData).isEdited()) {
					// The method also returns here for anything but an edited OleObject; nothing
					// after this point runs.
					return;
				}

			} finally {
				this.painting = false;
				document.setSelected(false);
			}
		}
	}

	@Override
	public void reCalcul(AppContext2 context) {
		// JalsaLio layout runs only when layout is enabled and the content is dirty or a group
		// depth is pending; the group depth is cleared before any work.
		if (layoutEnabled && (contentDirty || groupDepth != 0)
				&& getDataByPointer() instanceof JalsaLioData) {
			boolean doerr = wantResetContentSize();
			boolean doerr2 = wantRecalTextSize();
			boolean needRelayout = wantDoLayout();
			groupDepth = 0;
			// The want flags are read before the bounds check, so each branch acts on the state as
			// it was on entry.
			if (!this.checkTextBounds(contentDirty)) {
				if(!this.contentChanged)
					setRecalc(true);
				
				JalsaLioData jalsaLioData = (JalsaLioData) getDataByPointer();
				
				// Resizing happens for JalsaLio text longer than one character, for a selected
				// node in editor mode 2, for a free table, or for JalsaLio node type 4.
				if ((jalsaLioData != null
										&& (jalsaLioData.getContentText() != null && 
												jalsaLioData.getContentText().length() > 1 || 
											(context.getEditorMode() == 2 && 
											jalsaLioData.getSelectedIndex() != -1)))||
											isPGFreeTable()||
											(this.isJalsaLio() && this.getJalsaLio_NodeType() == 4)){
											if(doerr){
												contentDirty = true;
											}
					resetContentSize();

				}
				
				setRecalc(false);
				
			} else if (doerr) {
				// contentDirty is forced true only so that resetContentSize does its work, and its
				// earlier value is put back afterwards.
				boolean b = contentDirty;
				contentDirty = true;
				resetContentSize();
				contentDirty = b;
			} else if (doerr2){
				SolidContentInterface object = this.getDataByPointer();
				if (object instanceof JalsaLioData) {
						if( object.hasContent())
							((JalsaLioData) object).refresh();
						IShapeMediator mediator = context.getMediator();
						
						if(mediator != null && mediator.getView()!= null){
							mediator.getView().recalcTextBox(this,0);
						}
				}
			}else if (needRelayout) {
				 ((JalsaLioData) getDataByPointer()).refresh();
			}
		}
		if (visibleFlag && getAnimationPathByPointer() != null &&
				getAnimationPathByPointer().length > 0 && 
				!isPGFreeTable() && !animSkipped) {
			DrawObject sheet = getParent();
			if (sheet != null && sheet.getView() != null && sheet.getView().
					getMediator() != null) {
				AnimationItemList itemList = ((SheetModel) sheet).
						getAnimationList();
				AnimationScheme animationScheme = itemList.getScheme();
				// Scheme effects for this object of effect type 3 with compute mode 2 are applied
				// to the edit view.
				for (int i = 0; i < animationScheme.size(); i++) {
					if (animationScheme.getObjectId(i) == getObjectID()) {
						AnimationEffect effect = animationScheme.getEffect(i);
						final AnimationEffect renderEffect = effect;
						getAnimationPath(renderEffect.getSourceId());
						if(renderEffect.getEffectType() == 3 && renderEffect.updateShapeMode() == 2 )
							
							((EditMediator) sheet.getView().getMediator()).
									applyAnimationEffect(this, getAnimationPath(
											renderEffect.getSourceId()), effect);
					}
				}
				
				int cx = itemList.getSlotCount();
				int[] countfv = new int[cx];
				for (int i = 0; i < cx; i++) {
					
					countfv[i] = itemList.getTriggerEffectCount(i);
					if(countfv[i]==0){
						continue;
					}
					// Item list effects are walked from last to first and applied only when their
					// flag bits match animationTarget; getAnimationPath is called for every
					// effect, matched or not.
					for(int j = countfv[i] - 1; j >= 0; j--){
						
						AnimationEffect effect = itemList.getEffect(i, j);
						final AnimationEffect renderEffect = effect;
						getAnimationPath(renderEffect.getSourceId());
						if(renderEffect.getEffectType() == 3 && 
								renderEffect.updateShapeMode() == 2 &&
								renderEffect.getRepeatType() == animationTarget )
							
							((EditMediator) sheet.getView().getMediator()).
									applyAnimationEffect(this, getAnimationPath(
											renderEffect.getSourceId()), effect);
					}
				}
			}
		}

		// These flags are reset on every call, including when no JalsaLio or animation work ran,
		// so each recalculation consumes the pending state.
		this.contentDirty = false;
		visibleFlag = false;
		layoutEnabled = true;
	}

	private void drawRotatedImage(double scale, double offset, Point2D p,
			Graphics2D g2d) {

		RenderingHints hints = g2d.getRenderingHints();
		PictureObject data = (PictureObject) getDataByPointer();
		float angleY = getTotalAngle();
		int np = getFlip();
		// Flip code 0 mirrors only on y, 1 only on x, 2 on both; any other value leaves both axes
		// at 1, so nothing is mirrored.
		int flipx = np != 0 && np != 2 ? 1 : -1;
		int flipy = np != 1 && np != 2 ? 1 : -1;

		AffineTransform saveTransform = g2d.getTransform();
		if (angleY != 0 || flipx != 1 || flipy != 1) {
			Shape shape = getCellObjectSheet().getBinder().getContext().getMediator()
					.getPicObj().getShapeByPointer().getShape();
			Shape fShape = ObjectRenderUtil.transformShape(shape, scale, scale, p);
			Rectangle2D rect2D = fShape.getBounds2D();
			double x = rect2D.getCenterX();
			double y = rect2D.getCenterY();
			if (ImageShapeUtils.useFinalCenter(getShapeByPointer())) {
				x = this.getFinalCenterPoint(scale, offset, p).getX();
				y = this.getFinalCenterPoint(scale, offset, p).getY();
			}
			
			if(angleY != 0){
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);

				// The rotation is about the shape centre, or about the final centre point when
				// ImageShapeUtils asks for it, so the image turns in place.
				g2d.rotate(angleY * Math.PI / 180, x, y);
			} 
			
			if(!(flipx==1&&flipy==1)){
				g2d.translate(x, y);
				g2d.scale(flipx, flipy);
				g2d.translate(-x, -y);

			}
			
			BufferedImage bufImage = data.getScaledImage(scale, offset, true);
			g2d.drawImage(bufImage, (int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), null);
			Color c = g2d.getColor();
			g2d.setColor(DrawingDefaults.shadowFill);
			// A rectangle the size of the scaled image is filled with DrawingDefaults.shadowFill
			// over the image just drawn, and the original colour is put back afterwards.
			g2d.fillRect((int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), bufImage.getWidth(), bufImage.getHeight());
			g2d.setColor(c);
			if(angleY != 0)
				g2d.rotate(-angleY * Math.PI / 180, x, y);

			if(!(flipx==1&&flipy==1)){
				// The transform is restored wholesale only when a flip was applied; a rotation
				// alone was already undone by the opposite rotate call above.
				g2d.setTransform(saveTransform);
			}
			
		
		} else {

			
			BufferedImage bufImage = data.getScaledImage(scale, offset, true);
			g2d.drawImage(bufImage, (int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), null);
			Color c = g2d.getColor();
			g2d.setColor(DrawingDefaults.shadowFill);
			g2d.fillRect((int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), bufImage.getWidth(), bufImage.getHeight());
			g2d.setColor(c);
			
		}
		// The rendering hints are restored because the rotated branch switches interpolation to
		// bicubic on the caller's graphics.
		g2d.setRenderingHints(hints);

		}

	/**
	 * Paints the object. When glow, soft edge, shadow or reflection effects are set, the shape is first
	 * drawn into an image buffer, the effects are built from it (and cached where allowed) and the
	 * results are drawn onto the given graphics.
	 */
	@Override
	public void paint(Graphics graphics, double scaleFactorX, double scaleFactorY,
			Point2D offset, boolean flag, boolean flagBack, int eff, int eff2,
			boolean printing, boolean exporting, boolean forceRedraw, boolean refreshParent) {

		boolean hasGlow = ObjectFilters.hasGlow(this);
		boolean hasSoftEdge = ObjectFilters.hasSoftEdge(this);
		boolean hasShadow = ObjectFilters.hasShadow(this);
		boolean hasReflection = ObjectFilters.hasReflection(this);
		boolean lineVisible = CellAttributes3.isFillVisible(attrTable, getFillAttRow(),
				getLineOtherLib());
		boolean fillVisible = CellAttributes3.isFillVisible(attrTable, getFillAttRow(),
				getFillAttLib());
		if (fillVisible) {
			// 完全透明的非纯色填充视为无填充
			if (CellAttributes3.getFillType(attrTable, getFillAttRow(),
					getFillAttLib()) != 0
					&& CellAttributes3.getTransparency(attrTable,
							getFillAttRow(), getFillAttLib()) == 100) {
				fillVisible = false;
			}
		} else {
			int type = getObjectType();
			// With no visible fill, object types 0 and 17 still count as filled for the glow,
			// shadow and drop-shadow checks below.
			fillVisible = type == 0 || type == 17;
		}

		SolidContentInterface contentObj = getDataByPointer();
		boolean hasPicture = contentObj != null
				&& contentObj instanceof PictureObject
				&& contentObj.hasContent();
		// 是否有发光或柔化边缘可绘
		boolean hasBounds = (hasGlow || hasSoftEdge) && (lineVisible
				|| hasPicture || fillVisible);
		// Effects are off for non-zero object types when eff is 0, and off while the slide show
		// has effects suspended.
		boolean effectsAllowed = !(getObjectType() != 0 && eff == 0
				|| ShapeUtil.isSessionActive() && ShapeUtil.effectsSuspended);

		boolean reflect = true;
	
		Rectangle2D.Float bounds = computeShowBounds(6, null);
		if (hasShadow || hasReflection || hasBounds) {
			// The effect path is skipped when the shown bounds are taller or wider than 6000,
			// because effect images would be built at that size.
			reflect = !(bounds.getHeight() > 6000.0)
					&& !(bounds.getWidth() > 6000.0);
		}
		if (reflect && ShapeUtil.isSessionActive()) {
			reflect = AnimationUtils.isInVisibleArea(this, bounds,
					scaleFactorX, scaleFactorY);
			// In a slide show an off-screen object with a reflection still goes through the effect
			// path, but only the reflection is drawn for it.
			if (!reflect && hasReflection) {
				reflect = true;
				hasShadow = false;
				hasBounds = false;
			}
		}
		if ((isJalsaLioCan() || isCanvasObject()) && !fillVisible) {
			hasShadow = false;
		}

		AppContext2 oa = getCellObjectSheet().getBinder().getApp();
		// 判断图片是否处于裁剪状态
		movePicInClip = oa.getShapeMediator() != null ? oa.getShapeMediator().isMovePicInClipState() : false;

		if (!hasShadow && !hasReflection && !hasBounds || !effectsAllowed || !reflect
				|| movePicInClip || ObjectRenderUtil.shapePaintFlag) {
			paintShape(graphics, scaleFactorX, scaleFactorY, offset, flag,
					flagBack, eff, eff2, printing, exporting, forceRedraw);
		} else {
			// On the effect path nothing is drawn when print mode is not 1 and the view is in a
			// non-zero mode or printing, or when the object is hidden.
			if (getPrintMode() != 1
					&& (oa.getViewState().mode != 0 || printing) || getHide() != 0) {
				return;
			}
			// painting stays true until the effect images are drawn. document.setPaintingEffects
			// brackets only reCalcul.
			painting = true;
			document.setPaintingEffects(true);
			reCalcul(oa);
			document.setPaintingEffects(false);
			ShapeEffects effects = new ShapeEffects();
			DrawObject docSheet = getParent();
			effects.beginObjectWithPointer(this, eff2, flagBack
					&& !printing ? 10 : 0,
					docSheet == null ? -1 : docSheet.getLayer(),
					docSheet == null ? -1 : docSheet.getDepth());

			AttrTable table = getShareAttLib();
			int att = getShineAttRow();
			int librarby = getShineAttLib();

			// 柔化边缘
			int softEdgeType = ShapeAttributes.getBorderWidth(table, att, librarby);
			float softEdgeSize = (float) (ShapeAttributes.getScaleFactor(table, att,
					librarby) * DlgUtility.POINT_TO_PIXEL * scaleFactorX);
			if (!ObjectFilters.isEffectExempt(this)) {
				effects.setInnerGlowParams(softEdgeType, softEdgeSize);
			}

			// 发光
			int glowStyle = ShapeAttributes.getLineStyle(table, att, librarby);
			Color softEdgeColor = null;
			int glowColorIndex = ShapeAttributes.getTextStyleId(table, att,
					librarby);
			ColorPalette style2 = docSheet == null ? oa
					.getDocumentPalette(document)
					: docSheet.getPalette();
			if (style2 == null) {
				style2 = oa.getDefaultPalette();
			}
			// Colour indexes 0 to 11 go through the palette. The (short) cast keeps the check to
			// the low 16 bits.
			if (glowColorIndex >= 0 && (short) glowColorIndex <= 11 && style2 != null) {
				softEdgeColor = AttrStyleApplier.applyFullOpacity(
						table, att, librarby, style2.getMappedColor(
								getParent() != null ? getParent()
										.getColorMap() : ShapeUtil
										.getSelectionIndexes(oa),
								glowColorIndex));
			}
			if (softEdgeColor == null) {
				softEdgeColor = ShapeAttributes.getFillColor(table,
						att, librarby);
			}
			// eff2 1 turns the colour to gray with 0.3/0.6/0.1 weights, and eff2 2 turns it to
			// white. Alpha is kept in both cases.
			if (eff2 == 1 && softEdgeColor != null) {
				int gray = (int) (0.3 * softEdgeColor.getRed() + 0.6
						* softEdgeColor.getGreen() + 0.1 * softEdgeColor
						.getBlue());
				softEdgeColor = new Color(gray, gray, gray, softEdgeColor
						.getAlpha());
			}
			if (eff2 == 2 && softEdgeColor != null) {
				softEdgeColor = new Color(255, 255, 255, softEdgeColor
						.getAlpha());
			}

			int glowAlpha = ShapeAttributes.getTransparency(table, att,
					librarby);
			float glowRadius = (float) (ShapeAttributes.getTiltAngle(table, att,
					librarby) * DlgUtility.POINT_TO_PIXEL * scaleFactorX);

			// This overwrites the glow colour with the shadow colour when the shadow row's index
			// is in the palette range, except in modes 1 and 2.
			int q = ShadowAttributes.getColorIndex(table, att, librarby);
			if (q >= 0 && (short) q <= 11 && eff2 != 1 && eff2 != 2 && style2 != null) {
				softEdgeColor = AttrStyleApplier
						.applyFullOpacity(
								table,
								att,
								librarby,
								style2
										.getMappedColor(
												getParent() != null ? getParent()
														.getColorMap()
														: ShapeUtil
																.getSelectionIndexes(oa),
												q));
			}

			effects.setGlowParams(glowStyle, softEdgeColor, glowAlpha,
					glowRadius);

			// 阴影
			int attRow = getShadowAttRow();
			int attLib = getShadowAttLib();
			int shadowType = ShadowAttributes.getShadowType(table, attRow,
					attLib);
			int shadowAngle = ListFormatUtil.getListNumberAlignment(table,
					attRow, attLib);
			Color shadowColor = null;
			int shadowColorIndex = ShadowAttributes.getColorIndex(table,
					attRow, attLib);
			// 0 - 11 使用主题颜色，否则使用阴影属性定义的颜色
			if (shadowColorIndex >= 0 && (short) shadowColorIndex <= 11) {
				if (style2 != null) {
					shadowColor = AttrStyleApplier.applyFullOpacity(
							table,
							attRow,
							attLib,
							style2.getMappedColor(getParent() != null ? getParent()
									.getColorMap() : ShapeUtil
									.getSelectionIndexes(oa),
									shadowColorIndex));
				}
			} else {
				shadowColor = ShadowAttributes.getShadowColor(table, attRow,
						attLib);
			}

			if (eff2 == 1 && shadowColor != null) {
				int gray = (int) (0.3 * shadowColor.getRed() + 0.6
						* shadowColor.getGreen() + 0.1 * shadowColor
						.getBlue());
				shadowColor = new Color(gray, gray, gray, shadowColor
						.getAlpha());
			}
			// In mode 2 the shadow is black, while the glow above is white.
			if (eff2 == 2 && shadowColor != null) {
				shadowColor = new Color(0, 0, 0, shadowColor.getAlpha());
			}
			// Shadow transparency is read on a 0-255 scale and turned into a 0-100 opacity. For
			// example, 51 gives 100 - 51*100/255 = 100 - 20 = 80.
			int bule = 100 - ShadowAttributes.getShadowTransparency(table, attRow,
					attLib) * 100 / 255;

			// 阴影缩放比例限制在 6000 像素以内
			float scaleX = ListFormatUtil.getListLeftMargin(table, attRow,
					attLib);
			int fiex = scaleX >= 0.0F ? 1 : -1;
			// The shadow scale is capped so the scaled shadow stays within 6000 pixels. For a
			// 1500-wide shape the cap is 4.0, so a scale of -5.0 becomes -4.0 and keeps its sign.
			float biasx = (float) (6000.0 / bounds.getWidth());
			float gotX = Math.abs(scaleX) > biasx ? fiex * biasx : scaleX;

			float scaleY = ListFormatUtil.getListRightMargin(table, attRow,
					attLib);
			int fixey = scaleY >= 0.0F ? 1 : -1;
			float biasy = (float) (6000.0 / bounds.getHeight());
			float gotY = Math.abs(scaleY) > biasy ? fixey * biasy : scaleY;
			effects
					.setShapeParams(
							shadowType,
							shadowAngle,
							shadowColor,
							bule,
							gotX,
							gotY,
							ListFormatUtil.getListTopMargin(table, attRow,
									attLib),
							ListFormatUtil.getListBottomMargin(table,
									attRow, attLib),
							ListFormatUtil
									.getListSpacingBefore(table, attRow,
											attLib)
									* DlgUtility.POINT_TO_PIXEL,
							ListFormatUtil.getListSpacingAfter(table,
									attRow, attLib),
							(float) (ListFormatUtil.getListLineSpacing(table,
									attRow, attLib)
									* DlgUtility.POINT_TO_PIXEL * scaleFactorX));
 
			// 倒影
			int attRow_1 = getReflectAttRow();
			int attLib_1 = getReflectAttLib();
			int reflectionType = ShapeAttributes.getGroupId(table,
					attRow_1, attLib_1);
			int reflectionStyle = ShapeAttributes.getOrderIndex(table,
					attRow_1, attLib_1);
			float shadowAlpha = ShapeAttributes.getOpacityValue(table,
					attRow_1, attLib_1);
			float shadowOffset = (float) (ShapeAttributes
					.getShadowOffsetX(table, attRow_1, attLib_1)
					* DlgUtility.POINT_TO_PIXEL * scaleFactorY);
			effects.setReflectionParams(reflectionType, reflectionStyle,
					shadowAlpha, shadowOffset,
					ShapeAttributes.getShadowOffsetY(table, attRow_1, attLib_1) * DlgUtility.POINT_TO_PIXEL);

			double anchorX = offset == null ? 0.0 : offset.getX();
			double anchorY = offset == null ? 0.0 : offset.getY();

			int token = effects.getCacheToken();

			ImageBuffer contentImg = null;
			Shape glowShape = ObjectRenderUtil.transformShape(getFinalShape(),
					scaleFactorX, scaleFactorY, offset);
			boolean calculatedStroke = false;
			Rectangle2D.Float showRect = computeShowBounds(6, null);
			Rectangle2D bound2;
			if (getApplicationType() == 2
					&& !isJalsaLio() && !isPGFreeTable() && !isGroup()
					&& !isOrganization()
					&& (bound2 = ShapeUtils.getExtraBounds(this)) != null) {
				showRect.add(bound2);
			}
			boolean slideShow = ShapeUtil.needsEffectRefresh(this);
			if (slideShow) {
				clearEffectImage();
			}
			// Bit 1 of cacheFlags turns off caching. In a slide show only autoFit2 blocks caching.
			// Otherwise printing, exporting or a forced refresh blocks it.
			boolean storeImage = (cacheFlags & 1) == 0
					&& (ShapeUtil.isSessionActive() ? !autoFit2
					: !printing && !ShapeUtil.exporting && !slideShow);
			if (getJalsaLio_NodeType() == -2) {
				storeImage = false;
			}
			// 如果前面有链接对象在编辑则不缓存
			if (ObjectRenderUtil.hasAnimationLink(this)) {
				ISolidObject currentSolid = this;
				while (currentSolid.getPreSolidInLink() != null) {
					currentSolid = currentSolid.getPreSolidInLink();
					if (currentSolid.isEditing()) {
						storeImage = false;
						break;
					}
				}
			}
			boolean cacheable = true;
			if (contentObj instanceof PictureObject
					&& !((PictureObject) contentObj).isCacheable(eff2)) {
				cacheable = false;
			}
			// An uncacheable picture stops caching only when flagBack is false.
			if (!flagBack && storeImage) {
				storeImage &= cacheable;
			}
			if (oa.getAppKind() == 1 && !isEditing()) {
				ShapeEditor editor = EditorUtils.getShapeEditor(oa);
				TextEditor te = EditorHelper.getActiveEditor(oa);
				if (editor != null && te != null) {
					ChartObject obj = (ChartObject) editor
							.getPainterState();
					if (obj != null && SelectionUtil.getContainerType(te.getModel()
							.getPosition(((ISolidObject) obj.getSolidObject()).getPositionID())) == 5) {
						storeImage = false;
					}
				}
			}
			boolean isTextbox = getObjectType() == 24;
			// Text boxes (type 24) never reuse a cached shape image.
			ImageBuffer shapeImg = storeImage ? isTextbox ? null : effects
					.getShapeImage(this, token) : null;
			boolean hasDropShadow = storeImage
					&& !ShapeUtil.isCacheDisabled()
					&& !AnimationUtils.isAnimating(this);
			if (isEditing() && getApplicationType() == 1) {
				hasDropShadow = false;
			}
			ImageBuffer cachedShape = null;

			// A cached shape image is reused only at the same scale factors. When it is stale,
			// only its position is recomputed, from the current offset.
			if (shapeImg != null && shapeImg.getShearX() == scaleFactorX
					&& shapeImg.getShearY() == scaleFactorY) {
				if (shapeImg.isDirty()) {
					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setDirty(false);
				}
			} else {
				if (storeImage && cacheable && flagBack && !printing
						&& !enabled) {
					// 在对象的图片缓存池中查找有没有缓存的形状
					cachedShape = effects.findCachedShape(this, 0);
				}

				int type = getObjectType();
				ISolidObject[] groups = ShapeObjectUtils
						.flattenGroupArray(getDirectChild());

				if (cachedShape != null) {
					// A shape found in the pool is scaled into a buffer padded by the glow radius
					// plus 3 pixels on each side.
					shapeImg = new ImageBuffer((int) (showRect.width
							* scaleFactorX + 0.5 + 2.0F * glowRadius + 6.0
							* scaleFactorX),
							(int) (showRect.height * scaleFactorY + 0.5
									+ 2.0F * glowRadius + 6.0 * scaleFactorY), 2);

					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setClipBottom((int) (showRect.height
							* scaleFactorY + 0.5));
					shapeImg.setClipRight((int) (showRect.width
							* scaleFactorX + 0.5));
					shapeImg.setClipWidth((int) (glowRadius + 3.0 * scaleFactorX));
					shapeImg.setClipHeight((int) (glowRadius + 3.0 * scaleFactorY));

					shapeImg.setScaleX(anchorX);
					shapeImg.setScaleY(anchorY);
					shapeImg.setShearX(scaleFactorX);
					shapeImg.setShearY(scaleFactorY);

					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();

					g2
							.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);

					g2.drawImage(ImageScaler.scaleImage(cachedShape, shapeImg
							.getWidth(), shapeImg.getHeight()), 0, 0, shapeImg
							.getWidth(), shapeImg.getHeight(), null);
					g2.dispose();
				} else { // 创建新的形状图
					// A fresh image has a 3-pixel margin on each side, which is why 6 is added and
					// the clip offsets are 3.
					shapeImg = new ImageBuffer((int) (showRect.width
							* scaleFactorX + 0.5)
							+ 6, (int) (showRect.height
							* scaleFactorY + 0.5) + 6, 2);

					shapeImg.setClipLeft((int) (showRect.x * scaleFactorX
							+ anchorX + 0.5));
					shapeImg.setClipTop((int) (showRect.y * scaleFactorY
							+ anchorY + 0.5));
					shapeImg.setClipBottom((int) (showRect.height
							* scaleFactorY + 0.5));
					shapeImg.setClipRight((int) (showRect.width
							* scaleFactorX + 0.5));
					shapeImg.setClipWidth(3);
					shapeImg.setClipHeight(3);
					shapeImg.setScaleX(anchorX);
					shapeImg.setScaleY(anchorY);
					shapeImg.setShearX(scaleFactorX);
					shapeImg.setShearY(scaleFactorY);

					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();
					g2
							.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);

					// The translation moves the shape's on-screen top-left to (3,3) inside the
					// buffer.
					g2.translate(-shapeImg.getClipLeft()
							+ shapeImg.getClipWidth(), -shapeImg.getClipTop()
							+ shapeImg.getClipHeight());

					int level = 0;
					if (graphics instanceof FontConfig) {
						level = ((FontConfig) graphics).getNestLevel();
					}
					// Free tables draw one nest level deeper into the buffer. The level is
					// restored after each paint.
					if (g2 instanceof FontConfig && isPGFreeTable()) {
						((FontConfig) g2).setNestLevel(level + 1);
					}
					paintShape(g2, scaleFactorX, scaleFactorY, offset, flag,
							flagBack, type != 0 && type != 17 && type != 5
									&& type != 6 && type != 11 && !isPGFreeTable() ? 1
									: eff, eff2, graphics instanceof RecordingGraphics ? false
									: printing, exporting, forceRedraw);
					if (g2 instanceof FontConfig && isPGFreeTable()) {
						((FontConfig) g2).setNestLevel(level);
					}
					// Content that the graphics marks as uncacheable turns off caching, and
					// drop-shadow storage with it.
					if (storeImage) {
						storeImage &= !((FontConfig) g2).hasUncacheableContent();
						if (hasDropShadow) {
							hasDropShadow &= storeImage;
						}
					}

					if (groups != null && groups.length > 0) {
						for (int j = 0; j < groups.length; j++) {
							ShapeObject child = (ShapeObject) groups[j];
							if (child.getTempObject() == null) {
								if (g2 instanceof FontConfig && isPGFreeTable()) {
									((FontConfig) g2).setNestLevel(level + 1);
								}
								child.paintShape(g2, scaleFactorX, scaleFactorY,
										offset, flag, flagBack, type != 0 && type != 17
												&& type != 5 && type != 6
												&& !isPGFreeTable() ? 1
												: eff, eff2, printing, exporting, forceRedraw);
								if (g2 instanceof FontConfig
										&& isPGFreeTable()) {
									((FontConfig) g2).setNestLevel(level);
								}
								if (storeImage) {
									storeImage &= !((FontConfig) g2)
											.hasUncacheableContent();
									if (hasDropShadow) {
										hasDropShadow &= storeImage;
									}
								}
							}
						}
					}
					g2.dispose();

					// A drop shadow (shadow type 2) is built into the shape image itself. It is
					// not drawn as a separate shadow image.
					if (shadowType == 2 && fillVisible
							&& !ObjectFilters.isEffectExempt(this) && !flagBack) {
						shapeImg = effects.applyDropShadow(this, glowShape,
								shapeImg, scaleFactorX, scaleFactorY, printing);
					}

					double lineWidth = ShapeBorderAttributes.getArrowScale(attrTable,
							getLineAttRow(), lineAttLib)
							* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
					// Strokes of 2 pixels or less are ignored, so thin outlines do not widen the
					// glow outline.
					BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
							(float) lineWidth) : null;
					glowShape = stroke != null ? stroke
							.createStrokedShape(glowShape) : glowShape;
					calculatedStroke = true;
					if (hasSoftEdge) {
						shapeImg = effects.createInnerGlow(glowShape,
								shapeImg);
					}
					if (hasGlow
							&& (!isJalsaLioCan() || fillVisible)
							&& (eff2 != ColorModes.specialMode || getApplicationType() != 0)) {
						shapeImg = effects.createOuterGlow(glowShape,
								shapeImg);
					}
				}

				int textStyle = CellAttributes.getStyle(attrTable, getTextAttRow(), getTextAttLib());
				boolean hotTrack = CellAttributes
						.isSelected(attrTable, getTextAttRow(), getTextAttLib());

				// A shadow scale other than 1 on both axes, or text style 3 when not selected,
				// needs a separate copy of the shape image. This copy is taken before the repaint
				// below.
				if (gotX != 1.0F || gotY != 1.0F
						|| textStyle == 3 && !hotTrack) {
					SolidContentInterface content = getDataByPointer();
					if (content != null && content instanceof TextContent) {
						contentImg = new ImageBuffer(shapeImg.getWidth(),
								shapeImg.getHeight(), shapeImg.getType());

						Graphics2D g3 = (Graphics2D) contentImg.getGraphics();
						g3.drawImage(shapeImg, 0, 0, null);
						g3.dispose();

						contentImg.setClipLeft(shapeImg.getClipLeft());
						contentImg.setClipTop(shapeImg.getClipTop());
						contentImg.setClipRight(shapeImg.getClipRight());
						contentImg.setClipBottom(shapeImg.getClipBottom());
						contentImg.setClipWidth(shapeImg.getClipWidth());
						contentImg.setClipHeight(shapeImg.getClipHeight());
						contentImg.setScaleX(shapeImg.getScaleX());
						contentImg.setScaleY(shapeImg.getScaleY());
						contentImg.setShearX(shapeImg.getShearX());
						contentImg.setShearY(shapeImg.getShearY());
					}
				}

				// With eff -1 on object types other than 0, 17, 5 and 6, the shape and its
				// children are painted again over the effects with eff 0. Type 3 skips its own
				// repaint.
				if (cachedShape == null
						&& eff == -1
						&& objectType != 0 && objectType != 17
						&& type != 5 && type != 6 && !isPGFreeTable()) {
					Graphics2D g2 = (Graphics2D) shapeImg.getGraphics();
					g2.setClip(0, 0, shapeImg.getWidth(), shapeImg.getHeight());
					g2.translate(-shapeImg.getClipLeft()
							+ shapeImg.getClipWidth(), -shapeImg.getClipTop()
							+ shapeImg.getClipHeight());
					if (getObjectType() != 3) {
						paintShape(g2, scaleFactorX, scaleFactorY, offset, flag,
								flagBack, 0, eff2, printing, exporting, forceRedraw);
					}

					if (groups != null && groups.length > 0) {
						for (int j = 0; j < groups.length; j++) {
							ShapeObject child = (ShapeObject) groups[j];
							if (child.getTempObject() == null) {
								child.paintShape(g2, scaleFactorX, scaleFactorY,
										offset, flag, flagBack, 0, eff2, printing, exporting,
										forceRedraw);
							}
						}
					}

					g2.dispose();
				}

				// Objects painted as background are stored only when printing or when the shape
				// came from the pool.
				if (hasDropShadow && (!flagBack || printing || cachedShape != null)) {
					effects.putShapeImage(this, shapeImg, token);
					// The effectFlags bits are 2 for the shape image, 4 for the shadow image and 8
					// for the reflection image.
					effectFlags |= 2;
				}
			}

			ImageBuffer shadowImg = null;
			if (hasShadow && shadowType != 2) {
				shadowImg = storeImage ? effects.getShadowImage(this, token) : null;
				if (shadowImg != null && shadowImg.getShearX() == scaleFactorX
						&& shadowImg.getShearY() == scaleFactorY) {
					if (shadowImg.isStale()) {
						effects.updateImageBounds(shadowImg, this, glowShape,
								scaleFactorX, scaleFactorY, offset);
						shadowImg.setStale(false);
					}
				} else {
					// The three stroke blocks below repeat one widening step. calculatedStroke
					// makes it run at most once.
					if (glowShape == null) {
						glowShape = ObjectRenderUtil.transformShape(
								getFinalShape(), scaleFactorX, scaleFactorY,
								offset);
					}
					if (!calculatedStroke) {
						double lineWidth = ShapeBorderAttributes.getArrowScale(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					// Type 3 casts its shadow from the bare outline, not from the painted image.
					shadowImg = effects.createShadowImage(this, glowShape,
							getObjectType() == 3 ? effects.createShapeImage(glowShape)
									: contentImg == null ? shapeImg : contentImg,
							scaleFactorX, scaleFactorY, offset, flag, flagBack,
							eff, eff2, printing);

					if (hasDropShadow) {
						effects.putShadowImage(this, shadowImg, token);
						effectFlags |= 4;
					}

					if (AppContext2.debugEffects) {
						debugImages = new BufferedImage[] { shadowImg };
					}
				}
			}

			ImageBuffer glowGradient = null;
			if (hasReflection) {
				glowGradient = storeImage ? effects.getReflectionImage(this, token) : null;
				if (glowGradient != null
						&& glowGradient.getShearX() == scaleFactorX
						&& glowGradient.getShearY() == scaleFactorY) {
					if (glowGradient.isStale()) {
						effects.updateReflectionBounds(glowGradient,
								glowShape, shapeImg, shadowImg);
						glowGradient.setStale(false);
					}
				} else {
					if (glowShape == null) {
						glowShape = ObjectRenderUtil.transformShape(
								getFinalShape(), scaleFactorX, scaleFactorY,
								offset);
					}
					if (!calculatedStroke) {
						double lineWidth = ShapeBorderAttributes.getArrowScale(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					glowGradient = effects.createReflectionImage(this,
							glowShape, shapeImg, shadowImg, printing);
					if (hasDropShadow) {
						effects.putReflectionImage(this, glowGradient, token);
						effectFlags |= 8;
					}
				}
			}
			
			Shape oldClip = graphics.getClip();
			
			Rectangle rc = null;
			if (glowGradient != null || shapeImg != null) {
				boolean editMode = oa.getViewState().mode != 0;
	
				IShapeMediator imgEditor = getCellObjectSheet().getBinder().getApp().getShapeMediator();
				// The crop-edit overlay is drawn when this object is the crop target outside edit
				// mode and no crop is in progress.
				if (imgEditor != null && ShapeUtils.isClipPicture(imgEditor.getView(), this)
						&& !ShapeUtil.isCropping() && !editMode) {
					ISolidObject pic = imgEditor.getPicObj();
					ISolidObject[] adjustObj = imgEditor.getSelectedObjects();
					if (pic != null && adjustObj[0] != null && imgEditor.getAppType() == 1
							&& adjustObj[0].getLayoutType() == 6) {
						CropUtil.buildCropEdit(adjustObj[0], pic);
					}
					if (offset == null) {
						offset = new Point2D.Float(0.0F, 0.0F);
					}
					
					if (getApplicationType() == 1) {
						Rectangle viewPort = imgEditor != null ? imgEditor.getViewPortSize() : null;
						TextEditor te = EditorHelper.getActiveEditor(oa);
						if (te != null) {
							Rectangle r = ((Rectangle2D) ShapeUtils.getViewBounds(te, this, viewPort)).getBounds();
							long pos = te.getModel().getPosition(getPositionID());
			
							// 表格中的对象减去所在表格、单元格和行的偏移
							if (EditorHelper.isInTable(pos)
									&& !SelectionUtil.isInTextBox(te, pos)) {
								ISolidObject solid2 = BorderUtil.findSolidObject(
										te.getModel(), pos);
								LayoutNode tblBox = LayoutUtils.findTableBox(te, pos, false);
								LayoutNode cellBox = tblBox != null ? tblBox.getChildAt(pos)
										: null;
								LayoutNode rowBox = cellBox != null ? cellBox.getChildAt(pos)
										: null;
								LayoutNode lineBox = tblBox != null ? tblBox.getParentBox() : null;
			
								if (solid2 != null && tblBox != null && cellBox != null
										&& rowBox != null) {
									Rectangle2D textSize = solid2.getTextSize();
									double sc = scaleFactorX;
									double t = textSize.getX();
									double t1 = textSize.getY();
									r.x -= (int) (t * sc);
									r.y -= (int) (t1 * sc);
									 
									float f1 = lineBox.getX() + cellBox.getX()
											+ rowBox.getX() + tblBox.getX();
									float f2 = lineBox.getY() + cellBox.getY()
											+ rowBox.getX() + tblBox.getY();
			
									if (lineBox instanceof TextFrame) {
										TextFrame frame = (TextFrame) lineBox;
										f1 += frame.getOffsetX();
										f2 += frame.getOffsetY();
									}
			
									r.x -= (int) (f1 * sc);
									r.y -= (int) (f2 * sc);
								}
							}
							rc = r;
							graphics.setClip(rc);
						}
					}
					
					drawRotatedImage(scaleFactorX, scaleFactorY, offset, (Graphics2D) graphics);
					
					graphics.setClip(oldClip);
				}
			}
			boolean isRenderSelect = false;
			Rectangle selectBounds = null;
			// Highlight mode is switched off while the images are drawn. It is turned on again
			// after the highlight rectangle is filled.
			if (graphics instanceof FontConfig && ((FontConfig) graphics).isHighlightMode()) {
				isRenderSelect = true;
				((FontConfig) graphics).setHighlightMode(false);
			}
			if (glowGradient != null) {
				int mx = (int) (glowGradient.getClipLeft() - glowGradient.getClipWidth() + anchorX
						- glowGradient.getScaleX());
				int my = (int) (glowGradient.getClipTop() - glowGradient.getClipHeight() + anchorY
						- glowGradient.getScaleY());
				if (isRenderSelect) {
					// The highlighted height is the reflection height times its size percentage.
					selectBounds = new Rectangle(mx, my, glowGradient.getWidth(),
							(int) (glowGradient.getHeight() * shadowAlpha / 100.0F));
				}
				// When a separate shadow is drawn, the reflection stays at its own position.
				// Otherwise it is placed under the outline's bottom edge.
				if (hasShadow && shadowType != 2) {
					graphics.drawImage(glowGradient, mx, my, null);
				} else {
					if (!calculatedStroke) {
						double lineWidth = ShapeBorderAttributes.getArrowScale(attrTable,
								getLineAttRow(), lineAttLib)
								* DlgUtility.POINT_TO_PIXEL * scaleFactorX;
						BasicStroke stroke = lineWidth > 2.0 ? new BasicStroke(
								(float) lineWidth) : null;
						glowShape = stroke != null ? stroke
								.createStrokedShape(glowShape) : glowShape;
						calculatedStroke = true;
					}
					Rectangle2D bound = glowShape.getBounds2D();
					
					int alignment = CellAttributes.getIndex(attrTable, getTextAttRow(), getTextAttLib());
					
					float textTheta = (getTotalAngle() + ShapeUtil.getTextRotation(this)) % 360.0F;
					
					// 文本形状的倒影位置随文本对齐方式和旋转角度调整
					double imageHeight = 0.0;
					if (!CellAttributes2.isEnabledAt(attrTable, getThreeDAttRow(),
							getThreeDAttLib()) && AttrStyleApplier.getFillKind(this) != 1
							&& getDataByPointer() instanceof TextContent) {
						if (alignment != 1 && alignment != 4) {
							if (alignment != 0 && alignment != 3) {
								if (textTheta > 90.0F && textTheta < 270.0F) {
									imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight());
								}
							} else if (textTheta >= 0.0F && textTheta <= 90.0F
									|| textTheta >= 270.0F && textTheta < 360.0F) {
								imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight());
							}
						} else {
							imageHeight = Math.abs(shapeImg.getClipBottom() - bound.getHeight()) / 2.0;
						}
					}
					
					int hs = (int) (bound.getY() + bound.getHeight() - imageHeight - glowGradient.getClipHeight() + shadowOffset);
					graphics.drawImage(glowGradient, mx, hs, null);
				}
			}

			if (shadowImg != null) {
				int mx = (int) (shadowImg.getClipLeft() - shadowImg.getClipWidth() + anchorX
						- shadowImg.getScaleX());
				int my = (int) (shadowImg.getClipTop() - shadowImg.getClipHeight() + anchorY
						- shadowImg.getScaleY());
				if (getObjectType() == 3) {
					mx = (int) (shadowImg.getClipLeft() - shadowImg.getClipWidth() - shadowImg.getScaleX());
					// For type 3 the anchor is left out of the position, and the shape's own area
					// is cleared from the shadow.
					my = (int) (shadowImg.getClipTop() - shadowImg.getClipHeight() - shadowImg.getScaleY());
					// 清除阴影图中形状本身所在的区域
					Graphics2D g2 = (Graphics2D) shadowImg.getGraphics();
					Rectangle2D area = new Rectangle2D.Double();
					area.setFrame(glowShape.getBounds().getX() - mx, glowShape.getBounds().getY() - my,
							glowShape.getBounds().getWidth(), glowShape.getBounds().getHeight());
					g2.setComposite(AlphaComposite.Clear);
					g2.setClip(area);
					g2.fill(area);
					g2.dispose();
				}
				graphics.drawImage(shadowImg, mx, my, null);
				if (isRenderSelect) {
					if (selectBounds == null) {
						selectBounds = new Rectangle(mx, my,
								shadowImg.getWidth(), shadowImg.getHeight());
					} else {
						selectBounds = SwingUtilities.computeUnion(mx,
								my, shadowImg.getWidth(), shadowImg.getHeight(),
								selectBounds);
					}
				}
			}

			// Free tables and type 3 are painted directly, not from the buffer.
			if (!isPGFreeTable() && getObjectType() != 3) {
				int mx = (int) (shapeImg.getClipLeft() - shapeImg.getClipWidth() + anchorX
						- shapeImg.getScaleX());
				int my = (int) (shapeImg.getClipTop() - shapeImg.getClipHeight() + anchorY
						- shapeImg.getScaleY());
				if (rc != null) {
					graphics.setClip(rc);
				}
				graphics.drawImage(shapeImg, mx, my, null);
				graphics.setClip(oldClip);
				if (isRenderSelect) {
					Rectangle highlight;
					if (selectBounds == null) {
						highlight = new Rectangle(mx, my, shapeImg
								.getWidth(), shapeImg.getHeight());
					} else {
						highlight = SwingUtilities.computeUnion(mx,
								my, shapeImg.getWidth(), shapeImg.getHeight(),
								selectBounds);
					}
					Color oldColor = graphics.getColor();
					graphics.setColor(DrawingDefaults.highlightFill);
					graphics.fillRect(highlight.x, highlight.y,
							highlight.width, highlight.height);
					((FontConfig) graphics).setHighlightMode(true);
					graphics.setColor(oldColor);
				}
			} else {
				paintShape(graphics, scaleFactorX, scaleFactorY, offset, flag,
						flagBack, eff, eff2, printing, exporting, forceRedraw);
			}
			// Sheet viewports that ask for an overlay are painted again on top.
			if (contentObj instanceof SheetViewport
					&& ((SheetViewport) contentObj).needsOverlayPaint()) {
				paintShape(graphics, scaleFactorX, scaleFactorY, offset,
						flag, flagBack, eff, eff2, printing, exporting, forceRedraw);
			}
			painting = false;
			// The fill and back colours are reset after every effect paint.
			this.fillColor = null;
			backColor = null;
		}
		
		// In application type 2, objects off the master sheet flush drawables on a refresh or
		// forced redraw.
		if (getApplicationType() == 2 && getParent() != null
				&& !ShapeUtil.isMasterSheet(getParent()) && (refreshParent || forceRedraw)) {
			flushDrawables();
		}
		
		if (isJalsaLio()) {
			JalsaLioShape art = JalsaLioUtil.jalsaLioOf(this);
			if (art != null && this != art && ConnectorPainter.needsOutline(art, this)) {
				Shape shape = ObjectRenderUtil.transformShape(getFinalShape(),
						scaleFactorX, scaleFactorY, offset);
				if (shape != null) {
					Graphics2D g = (Graphics2D) graphics;
					Stroke oldStroke = g.getStroke();
					Color oldColor = g.getColor();

					// Non-root JalsaLio shapes that need an outline get a 1-pixel gray border.
					g.setColor(ColorUtil.getColor(170, 170, 170));
					g.setStroke(new BasicStroke(1.0F));
					g.draw(shape);
					g.setStroke(oldStroke);
					g.setColor(oldColor);
				}
			}
		}
	}

	@Override
	public void paintPreview(Graphics g, double zoomX, double zoomY, Point2D p, int pictureCache) {
		IShapeMediator medator = document.getBinder().getApp().getMediator();
		if(medator == null){
			return;
		}
		ShapeView v = medator.getView();
		movePicInClip = medator.isMovePicInClipState();
		// 文档索引
		int index = 0;
		// 文档
		if (medator.getAppType() == 2) {
			// A view index is needed only for application type 2. Other types keep index 0.
			index = ((DocumentModel) medator.getModel()).getViewIndex();
		}
		// 图片对象直接绘制缓存中的图片
		if (AttLibUtil.isPicture(this) && pictureCache != -1) {
			paintImage(g, zoomX, zoomY,p, pictureCache);
			return;
		}
		boolean hapPaint = v.isPictureClip();
		// The quick outline-style paint is used while dragging unless a picture clip is active.
		if (v.isDndDragging() && !hapPaint) {
			paint(g, zoomX, zoomY, p, true, false, -1, index);
		} else {
			paintShape(g, zoomX, zoomY, p
					, false, true, -1, index
					,false,false, false);
		}
	}

	/**
	 * 用缓存中的图片绘制图片形状
	 * @param g Graphices对象，绘制所用
	 * @param zoomX 	x方向缩放比例
	 * @param zoomY 	y方向缩放比例
	 * @param pt 	绘制起点
	 * @param pictureCache 图片缓存
	 */
	public void paintImage(Graphics g, double zoomX, double zoomY, Point2D pt, int pictureCache){
		// 实际需要的坐标
		int nx, ny, nw, nh;
		// 预览状态的图片
		BufferedImage img = null;
		// 通过key 获取指定图片
		img = ImageCache.getInstance().getImageByKey(pictureCache);
		if (img == null) // null，不进行绘制
			return;
		if(pt==null) {
			// zeroPoint is shared, so it is reset to (0,0) before every use.
			ObjectRenderUtil.zeroPoint.setLocation(0, 0);
			pt = ObjectRenderUtil.zeroPoint;
		}
		int flip = this.getFlip();//水平和垂直翻转情况
		int flipX = 1,flipY = 1;//实际上向x轴翻转时,x坐标乘-1;向y轴翻转时,y坐标乘(-1)
		if(flip != -1){
			// Flip code 0 mirrors x, 1 mirrors y, 2 mirrors both, and -1 means none.
			flipX = (flip == 0||flip == 2)?-1:1;
			flipY = (flip == 1||flip == 2)?-1:1;
		} 
		nx = (int)(getRectBounds(false).getX()*zoomX+pt.getX()); // 图形真实的左上角的x
		ny = (int)(getRectBounds(false).getY()*zoomY+pt.getY()); // y坐标
		nw = Math.abs((int)(getWidth(true)*zoomX)); // 宽度
		nh = Math.abs((int)(getHeight(true)*zoomY)); // 高度
		boolean extendPic = false;
		if(isChartType()||(isPGFreeTable())||(getObjectType()==27)){
			extendPic = true;
		}
		// For these types the cached image already has its final pixel size, so it is drawn at
		// that size instead of the zoomed bounds.
		if (extendPic){
			nx = (int)(getShowBounds().getX()*zoomX+pt.getX()); // 图形真实的左上角的x
			ny = (int)(getShowBounds().getY()*zoomY+pt.getY()); // y坐标
			nw = img.getWidth(); // 宽度
			nh = img.getHeight(); // 高度
		}
		double angle = (double)(getViewRotateAngle()*Math.PI/180); //图片预览时要以视觉旋转角度为准
		Point2D p = ShapeUtils.modelToView(getShapeByPointer()
				.getCenterPoint(), zoomX, zoomY, pt);
		double centerX = p.getX();
		double centerY = p.getY();
		// The remaining rotation is taken about the group centre, and the view angle about the
		// shape's own centre. Their sum is the total angle.
		double totalAngle = (double)(this.getTotalAngle()*Math.PI/180)-angle;
		GroupShape2 group = BarcodeUtils.findGroupObject(this);
		if(group!=null) {
			 p = ShapeUtils.modelToView(group
						.getShapeByPointer().getCenterPoint(), zoomX, zoomY, pt);
		}
		// 组合对象时以组合的中心旋转
		double groupCenterX = p.getX();
		double groupCenterY = p.getY();
		Graphics2D g2d = (Graphics2D)g;
		// The flip is a scale of ±1 about the shape centre. Applying the same scale again below
		// restores the transform, so the two blocks must stay paired.
		if(flipX != 1 || flipY != 1){
			g2d.translate(centerX, centerY);
			g2d.scale(flipX, flipY);
			g2d.translate(-centerX, -centerY);
			// A mirror on only one axis reverses the sense of rotation, so the angle is negated to
			// keep the visual rotation unchanged. The second negation below restores it.
			if(flipX!=flipY) angle = -angle;
		}
		if(totalAngle!=0) {
			g2d.rotate(totalAngle, groupCenterX, groupCenterY); //考虑组合对象内的图形绘制
		}
		if(angle!=0){
			g2d.rotate(angle, centerX, centerY);
		}
		g2d.drawImage(img, nx, ny, nw, nh, null);
		if(angle!=0){
			g2d.rotate(-angle, centerX, centerY);
		}
		if(totalAngle!=0) {
			g2d.rotate(-totalAngle, groupCenterX, groupCenterY);
		}	
		// The transform is undone in the reverse order it was applied: view rotation, then the
		// group rotation, then the flip. Changing the order leaves the Graphics transformed for
		// later drawing.
		if(flipX != 1 || flipY != 1){
			g2d.translate(centerX, centerY);
			g2d.scale(flipX, flipY);
			g2d.translate(-centerX, -centerY);
			if(flipX!=flipY) angle = -angle;
		}
	}

	@Override
	public void fillContainer(Graphics g, double zoomX, double zoomY, 
			Point2D pt, boolean ignoreFlip, int coordinate, boolean changeSize) {
		Graphics2D g2 = (Graphics2D) g;
		float rate = 1;
		boolean fontScale = false;
		// 不需要按 72 DPI 缩放的情况
		if((changeSize && !RuntimeEnv.isForceScale() && getApplicationType() == 2) || OfdExporter.isOfdGraphics(g2)){
			fontScale = false;
		}else if(changeSize){
			// With the Graphics scaled by 1/rate and the zoom and point scaled by rate, device
			// positions stay the same while drawing happens at 72 DPI. For example, if
			// defaultSize[0] is 96, rate is 0.75.
			rate = 72.0F/EditorHelper.defaultSize[0];
			fontScale = true;
		}
		if(ObjectFilters.matchesFilter(this)){
			// Shapes being resized, or with connectorId of 100 or more, are drawn as an outline
			// only.
			if (resizing || connectorId >= 100) {
				drawContainer(g2, zoomX, zoomY, pt, ignoreFlip, coordinate, changeSize);
			} else {
				if (boundsHelper == null) {
					boundsHelper = new ThreeDShape();
				}
				if (fillColor != null)
					boundsHelper.setFillColor(fillColor);
				else if (backColor != null)
					boundsHelper.setBackColor(backColor);
				if(fontScale){
					g2.scale(1/rate, 1/rate);
					zoomX = rate*zoomX;
					zoomY = rate*zoomY;
					Point2D p = null;
					if(pt != null){
						// A copy is scaled so that the caller's point is left unchanged.
						p = new Point2D.Double();
						p.setLocation(pt);
						p.setLocation(p.getX()*rate, p.getY()*rate);
					} 
					ShapePainter.drawObject(g, this, boundsHelper, zoomX, zoomY, p,
							ignoreFlip, boundsValid ? 0 : coordinate, changeSize);
					// This restores the scale applied above, so it must run even though drawing is
					// done.
					g2.scale(rate, rate);
				}else{
					ShapePainter.drawObject(g, this, boundsHelper, zoomX, zoomY, pt,
							ignoreFlip, boundsValid ? 0 : coordinate, changeSize);
				}
				// The colours apply to one draw only. Clearing them keeps a later paint from
				// reusing them.
				fillColor = null;
				backColor = null;
				return;
			}
		} 
		if(!AttLibUtil.isSelectableObject(this)) {
			return;
		}
		if (ShapeUtil.isExporting()) {
			// While exporting, fill level 1, or level 3 outside application type 1, draws nothing.
			int level = CellAttributes3.getFillType(attrTable, getFillAttRow(), getPaintFillLib());
			if (level == 1 || (applicationType != 1 && level == 3)) {
				return;
			}
		}
		if(fontScale){
			g2.scale(1/rate, 1/rate);
			zoomX = rate*zoomX;
			zoomY = rate*zoomY;
			Point2D p = null;
			if(pt != null){
				p = new Point2D.Double();
				p.setLocation(pt);
				p.setLocation(p.getX()*rate, p.getY()*rate);
			} 
			paintFill(g2, zoomX, zoomY, p, ignoreFlip, coordinate, changeSize);
			g2.scale(rate, rate);
		}else{
			paintFill(g2, zoomX, zoomY, pt, ignoreFlip, coordinate, changeSize);
		}
	}

	@Override
	public void drawContainer(Graphics g, double zoomX, double zoomY,
			Point2D pt, boolean ignoreFlip, int coordinate, boolean changeSize) {
		drawContainer(g, zoomX, zoomY, pt, ignoreFlip, false, coordinate, null, changeSize);
	}

	@Override
	public void drawContainer(Graphics g, double zoomX, double zoomY,
			Point2D pt, boolean ignoreFlip, boolean preDraw, int coordinate, Shape clipRegion, boolean changeSize) {
		drawOutline(g, zoomX, zoomY, pt, ignoreFlip, false, coordinate, null,
				changeSize, false);
	}

    // Draws the outline of the shape: line paint, dash pattern, rotation and arrow heads.
    public void drawOutline(Graphics g, double xShear, double yShear, Point2D shift, boolean isTrasp, boolean isDraw, int temp, Shape itShape, boolean isHighQuality, boolean is) {
        // Painting is skipped for filtered shapes unless animSkipped is set, and for any shape
        // that AttLibUtil does not consider drawable.
        if ((!ObjectFilters.isFiltered(this) || this.animSkipped) && AttLibUtil.isDrawable(this)) {
            // This local shadows the field of the same name; here it only records whether the view
            // is in picture-clip mode, which later gates the resize outline.
            int animationTarget = 0;
            IShapeMediator shapeMediator = this.document.getMainModel().getViewControl().getShapeMediator();
            if (this.applicationType == 2 && shapeMediator != null) {
                ShapeView view = shapeMediator.getView();
                if (view != null && view.isPictureClip()) {
                    animationTarget = 1;
                }
            }
            Graphics2D g2 = (Graphics2D) g;
            if ((this.getObjectType() == 31 || this.getObjectType() == 32) && this.getDataByPointer().isEditing()) {
                ShapeUtils.drawEditingFrame(null, this.document.getMainModel().getViewControl(), g2, this, xShear, yShear, shift, false);
            }
            IBaseShape baseShape = this.getShapeByPointer();
            // The ink-mark cache is created lazily and only for application type 1, so every later
            // use of attributes2 is guarded by the same type check.
            if (this.applicationType == 1 && this.attributes2 == null) {
                this.attributes2 = new HashMap();
            }
            Shape finalShape;
            // A caller-supplied shape is used as is, unless it is null or a highlight (isTrasp)
            // pass is requested, in which case the outline is rebuilt from the base shape.
            if (isTrasp || itShape == null) {
                // For ink marks, the already transformed outline cached under animationTarget is
                // reused, so repeated paints skip the transform work.
                if (this.applicationType == 1 && shapeMediator != null && shapeMediator.isInkMark() && this.attributes2.containsKey(this.animationTarget)) {
                    finalShape = (Shape) this.attributes2.get(this.animationTarget);
                } else if (!this.clipPending) {
                    // JalsaLio shapes get their path built with this object as context and are
                    // transformed differently from ordinary shapes.
                    if (this.isJalsaLio()) {
                        Shape shapea = !isTrasp ? baseShape.getShape(this) : baseShape.getHighlightPath();
                        finalShape = this.getTransformedShape(shapea);
                    } else {
                        Shape shapea = !isTrasp ? baseShape.getShape() : baseShape.getHighlightPath();
                        finalShape = this.getFinalShape(shapea);
                    }

                    finalShape = ObjectRenderUtil.transformShape(finalShape, xShear, yShear, shift);
                } else {
                    finalShape = ObjectRenderUtil.transformShape(baseShape.getShape(), xShear, yShear, shift);
                }
            } else {
                finalShape = itShape;
            }

            // Nothing can be drawn without an outline; returning here leaves the graphics state
            // untouched because nothing has been changed yet.
            if (finalShape == null) {
                return;
            }

            // The stroke is saved before any change so that the finally block can restore it on
            // every exit path, including the early returns.
            Stroke um = g2.getStroke();
            // In batch mode, shapes of the matching kind first paint their fill area without a
            // border.
            if (ObjectRenderUtil.batchMode && app.shape.ShapeUtil.checkShapeTypeFlags(this.shapeKind, false, false)) {
                Shape noBorderShape = this.getFinalShape(!isTrasp ? baseShape.getFillShape(this) : baseShape.getHighlightPath());
                noBorderShape = ObjectRenderUtil.transformShape(noBorderShape, xShear, yShear, shift);
                this.drawNoBorderShape(g2, noBorderShape, xShear, false);
            }

            try {
                int mh = this.getFillAttRow();
                int k = this.getLineOtherLib();
                boolean hasFill = CellAttributes3.isFillVisible(this.attrTable, mh, k);
                // With no line set and no override color, only placeholder hints are drawn: black
                // outlines for some temp modes, or a dark-gray line with a white dashed line over
                // it for picture placeholders. After that the method returns.
                if (!hasFill && this.backColor == null) {
                    int arrowWidth = 0;
                    if (this.applicationType == 2 && shapeMediator != null) {
                        ShapeView view = shapeMediator.getView();
                        if (view != null && view.isPictureClip()) {
                            arrowWidth = 1;
                        }
                    }

                    // The black outline is drawn only when the current color is the Color.WHITE
                    // constant itself, since == compares references.
                    if (temp == 1 && CellAttributes3.isFillVisible(this.attrTable, mh, this.getPaintFillLib()) && CellAttributes3.getFillType(this.attrTable, this.getFillAttRow(), this.getPaintFillLib()) == -1 && g2.getColor() == Color.WHITE) {
                        g2.setColor(Color.black);
                        g2.draw(finalShape);
                    }

                    if (temp == 2 && CellAttributes3.isFillVisible(this.attrTable, mh, this.getPaintFillLib()) && ((ShapeUtil.isSpecialPlaceholder(this.getPlaceHolderType()) ? 0 : 1) | (this.document.getMainModel().getViewControl().getViewInfo().viewMode == 2 ? 1 : 0)) != 0 && CellAttributes3.getFillType(this.attrTable, this.getFillAttRow(), this.getPaintFillLib()) == -1) {
                        g2.setColor(Color.black);
                        g2.draw(finalShape);
                    } else if (this.getDataByPointer() instanceof PictureObject && this.getDataByPointer().hasContent() && this.getLayoutPosition() != -1 && arrowWidth == 0 && this.shapeKind >= 41 && (this.shapeKind <= 52 || this.shapeKind == 61 || this.shapeKind == 62 || this.shapeKind == 63)) {
                        Paint um1 = g2.getPaint();
                        Stroke shapeBorderPaint = g2.getStroke();
                        Paint b = Color.darkGray;
                        g2.setPaint(b);
                        g2.setStroke(OverlayStyle.plainStroke);
                        if (finalShape != null) {
                            g2.draw(finalShape);
                        }

                        BasicStroke um3 = SlideView2.dashedStroke;
                        b = Color.white;
                        g2.setPaint(b);
                        g2.setStroke(um3);
                        if (finalShape != null) {
                            g2.draw(finalShape);
                        }

                        // Paint and stroke are put back so later drawing on g2 is not affected by
                        // the placeholder styling.
                        g2.setPaint(um1);
                        g2.setStroke(shapeBorderPaint);
                    }

                    return;
                }

                // During a resize in picture-clip mode, application type 2 draws a thin 0.5 px
                // preview in dark gray and then white, with no real line styling.
                if (this.getApplicationType() == 2 && this.getObjectType() == 0 && this.resizing && animationTarget != 0) {
                    Paint um1 = g2.getPaint();
                    Stroke animationTarget1 = g2.getStroke();
                    Paint shape1 = Color.DARK_GRAY;
                    g2.setPaint(shape1);
                    Stroke shape2 = new BasicStroke(0.5F, 0, 0, 10.0F);
                    g2.setStroke(shape2);
                    if (finalShape != null) {
                        g2.draw(finalShape);
                    }

                    shape1 = Color.white;
                    g2.setPaint(shape1);
                    g2.setStroke(shape2);
                    if (finalShape != null) {
                        g2.draw(finalShape);
                    }

                    g2.setPaint(um1);
                    g2.setStroke(animationTarget1);
                    return;
                }

                boolean specialLine = ShapeUtils.hasSpecialLine(this);
                if (specialLine) {
                    int lineStyle = CellAttributes3.getGradientVariant(this.attrTable, this.getLineAttRow(), this.getLineAttLib());
                    // Line styles 100 to 117 are drawn by SpecialLinePainter, which handles the
                    // whole outline, so nothing else is drawn.
                    if (lineStyle >= 100 && lineStyle <= 117) {
                        SpecialLinePainter.draw(g2, this, xShear, yShear, shift, lineStyle, temp);
                        return;
                    }
                }

                int lineArrow1 = 0;
                // An override color without a line setting keeps dash style 0, so the override is
                // drawn with a solid line.
                if (this.backColor == null || hasFill) {
                    if (!specialLine) {
                        lineArrow1 = ShapeBorderAttributes.getDashStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib());
                    }
                }

                // A mirrored shape with unscaled dashes swaps dash styles 2 and 3 so the
                // asymmetric pattern still reads the same way after the flip.
                if (AttLibUtil.isMirrored(this) && !AttLibUtil.isScaledDash(this)) {
                    if (lineArrow1 == 2) {
                        lineArrow1 = 3;
                    } else if (lineArrow1 == 3) {
                        lineArrow1 = 2;
                    }
                }

                // The dash buffer is sized per style and reused: style 0 uses 2 floats, style 1
                // uses 4, and styles 2 to 4 use 6. It is only reallocated when the length does not
                // match.
                if (lineArrow1 >= 0 && lineArrow1 <= 4 && AttLibUtil.supportsDash(this)) {
                    if (lineArrow1 == 0) {
                        if (this.dashPattern == null || this.dashPattern.length != 2) {
                            this.dashPattern = new float[2];
                        }
                    } else if (lineArrow1 == 1) {
                        if (this.dashPattern == null || this.dashPattern.length != 4) {
                            this.dashPattern = new float[4];
                        }
                    } else if (lineArrow1 >= 2 && lineArrow1 <= 4 && (this.dashPattern == null || this.dashPattern.length != 6)) {
                        this.dashPattern = new float[6];
                    }
                }

                int lineArrow2 = 0;
                float angle = 0.0F;
                if (!this.clipPending) {
                    // The total angle in degrees is turned into radians for Graphics2D.rotate; for
                    // example, 90 becomes about 1.5708.
                    angle = (float) (this.getTotalAngle() * 3.141592653589793D / 180.0D);
                }

                Point2D center = null;
                // For a rotated shape with shading, the paint is set up in unrotated space and the
                // graphics are rotated about the center. Every shape drawn later is rotated back
                // by -angle to cancel this.
                if (CellAttributes3.getShadingIndex(this.attrTable, mh, k) != -1 && CellAttributes3.isFillStyle(this.attrTable, this.getFillAttRow(), this.getLineOtherLib()) && angle != 0.0F) {
                    lineArrow2 = 1;
                    center = this.getFinalCenterPoint(1.0D, 1.0D, null);
                }

                Paint linePaint;
                if (this.backColor != null) {
                    linePaint = this.backColor;
                } else {
                    int alpha = CellAttributes3.getTransparency(this.attrTable, mh, k);
                    int mit = CellAttributes3.getFillType(this.attrTable, mh, k);
                    DrawObject lt = this.getParent();
                    AppContext2 context = AppContext2.findContext(null);
                    // The palette comes from the parent when there is one, otherwise from the
                    // document context, and then from the default palette if both are missing.
                    ColorPalette clp = lt == null ? context.getDocumentPalette(this.document) : lt.getPalette();
                    if (clp == null) {
                        clp = context.getDefaultColorPalette();
                    }

                    int[] clk = lt == null ? ShapeUtil.getSelectionIndexes(context) : lt.getThemeColors();
                    // Special lines with fill level 2 get a flat color paint, adjusted by the
                    // alignment value when it is nonzero.
                    if (specialLine && hasFill && mit == 2) {
                        linePaint = this.getLineInfo().getFillColor(this.attrTable, mh, k, clp, 0, 2, clk);
                        if (alpha != 0 && linePaint != null) {
                            linePaint = ColorUtil2.adjustColor((Color) linePaint, alpha);
                        }
                    } else {
                        Rectangle bgt;
                        if (lineArrow2 != 0) {
                            // Paint bounds are taken from the unrotated outline so a gradient
                            // lines up with the shape, not with its rotated bounding box.
                            bgt = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape).getBounds();
                        } else {
                            bgt = finalShape.getBounds();
                        }

                        // The line width is converted from points to pixels and scaled. Pictures
                        // use double plus one; for example, a 2 px width becomes 5.
                        double lineWidth = CellAttributes2.getLineWidth(this.attrTable, this.getLineAttRow(), this.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL * xShear;
                        if (this.getDataByPointer() instanceof PictureObject) {
                            lineWidth = lineWidth * 2.0D + 1.0D;
                        }

                        // Without the line flag the width is zero, so the paint bounds are just
                        // the outline bounds.
                        if (!CellAttributes3.isFillVisible(this.attrTable, this.getFillAttRow(), this.getLineOtherLib())) {
                            lineWidth = 0.0D;
                        }

                        // The bounds grow by half the width on each side to cover the whole
                        // stroke. For example, width 4 at x=10 gives x=8 and adds 4 to the width.
                        bgt.x = (int) (bgt.x - lineWidth / 2.0D);
                        bgt.y = (int) (bgt.y - lineWidth / 2.0D);
                        bgt.width = (int) (bgt.width + lineWidth);
                        bgt.height = (int) (bgt.height + lineWidth);
                        linePaint = this.getLineInfo().computePaint(this.attrTable, mh, k, bgt, false, clp, 0, false, 2, false, this.getParentObject() != null, this.getParent() == null ? ShapeUtil.getSelectionIndexes(context) : this.getParent().getThemeColors());
                    }
                }

                Paint paint = g2.getPaint();
                if (linePaint != null) {
                    // Highlight passes (isTrasp, or temp above 90) change the paint unless the
                    // preset shape has its own custom paint.
                    if ((isTrasp || temp > 90) && ((PresetShape) baseShape).getCustomPaint() == null) {
                        linePaint = ShapeUtil.toHighlightPaint(linePaint);
                    }

                    // Temp values from 1 to 89 force a black line, replacing any paint or
                    // highlight set above.
                    if (temp != 0 && temp < 90 && linePaint != null) {
                        linePaint = Color.black;
                    }

                    // Delete mode draws solid colors at alpha 50 out of 255, so the shape looks
                    // faded.
                    if (this.isNeedDeleteMode() && linePaint instanceof Color) {
                        Color fillType = (Color) linePaint;
                        linePaint = ColorUtil.getColor(fillType.getRed(), fillType.getGreen(), fillType.getBlue(), 50);
                    }

                    // a gradient on a line is turned to follow the line's direction and restored afterwards
                    int savedAngle = Integer.MAX_VALUE;
                    // Only linear gradients (type 0) on line or connector shapes are turned. The
                    // amount depends on the angle quadrant and on which way the line runs from
                    // start to end.
                    if ((app.shape.ShapeUtil.isContentTypeCode(this.shapeKind, true) || app.shape.ShapeUtil.isTextureShapeType(this.shapeKind)) && linePaint instanceof MultiStopGradientPaint && ((MultiStopGradientPaint) linePaint).getShapeType() == 0) {
                        int gradientAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                        float startX = baseShape.getStartX();
                        float startY = baseShape.getStartY();
                        float endX = baseShape.getEndX();
                        float endY = baseShape.getEndY();
                        // For angles 0 and 180, only lines running right to left are turned by
                        // 180. For 90 and 270, only lines running upward are turned by 180.
                        if (gradientAngle != 0 && gradientAngle != 180) {
                            if (gradientAngle != 90 && gradientAngle != 270) {
                                // For example, with an angle of 45 and a line running down and to
                                // the left, the angle becomes 135. savedAngle keeps 45 so it can
                                // be restored.
                                if ((gradientAngle > 0 && gradientAngle < 90) || (gradientAngle > 180 && gradientAngle < 270)) {
                                    if (startX >= endX && startY < endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 90) % 360);
                                    }

                                    if (startX > endX && startY >= endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 180) % 360);
                                    }

                                    if (startX <= endX && startY > endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 270) % 360);
                                    }
                                } else if ((gradientAngle > 90 && gradientAngle < 180) || (gradientAngle > 270 && gradientAngle < 360)) {
                                    if (startX >= endX && startY < endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle - 90) % 360);
                                    }

                                    if (startX > endX && startY >= endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 180) % 360);
                                    }

                                    if (startX <= endX && startY > endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                        ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 90) % 360);
                                    }
                                }
                            } else if (startY > endY) {
                                savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                                ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 180) % 360);
                            }
                        } else if (startX > endX) {
                            savedAngle = ((MultiStopGradientPaint) linePaint).getStartIndex();
                            ((MultiStopGradientPaint) linePaint).setStartIndex((savedAngle + 180) % 360);
                        }
                    }

                    // Saved hints are restored at the end, but only when line shapes changed them.
                    RenderingHints lineArrow = null;
                    if (ObjectRenderUtil.isLineShapeType(this.shapeKind)) {
                        lineArrow = g2.getRenderingHints();
                        if (this.shapeKind == 0) {
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                        } else if (AttLibUtil.isStraightLine((CurveLine) baseShape)) {
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }

                    g2.setPaint(linePaint);
                    // An override color without a line setting draws at 1 px. Otherwise the stroke
                    // width is the line width in points converted to pixels, with a minimum of 1.
                    float fill = this.backColor != null && !hasFill ? 1.0F : (float) (CellAttributes2.getLineWidth(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL * xShear);
                    boolean isClosed = ShapeUtils.isFillOnly(this);
                    // Fill-only shapes always use a width of 1, because they are filled rather
                    // than stroked.
                    if (fill < 1.0F || isClosed) {
                        fill = 1.0F;
                    }

                    if (lineArrow2 != 0) {
                        g2.rotate(angle, center.getX(), center.getY());
                    }

                    int lineType = 0;
                    if (!specialLine) {
                        lineType = ShapeBorderAttributes.getLineType(this.attrTable, this.getLineAttRow(), this.getPaintLineLib());
                    }

                    int joinStyle = !specialLine ? ShapeBorderAttributes.getJoinStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) : 1;
                    if (joinStyle == -1) {
                        joinStyle = baseShape.getJoinStyle();
                    }

                    int capStyle = !specialLine ? ShapeBorderAttributes.getCapStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) : 1;
                    BasicStroke shapeStroke1 = TexturePaintFactory.createStroke(lineType, fill, joinStyle, capStyle);
                    // The high-quality path for non-color paints draws the dashes through
                    // drawShape or fillOrStrokeShape, one visible subpath at a time when there are
                    // several.
                    if (isHighQuality && !(linePaint instanceof Color)) {
                        if (lineArrow1 >= 0 && lineArrow1 < 5 && AttLibUtil.supportsDash(this)) {
                            this.dashPattern = PathStyler.createDashPattern(lineArrow1, fill, this.dashPattern, AttLibUtil.isScaledDash(this), baseShape);
                            PresetShape tempValue = (PresetShape) baseShape;
                            SubPath[] temp1 = tempValue.getSubPaths();
                            if (temp1 != null && temp1.length > 1) {
                                for (int index = 0; index < temp1.length; ++index) {
                                    SubPath subPath = temp1[index];
                                    if (subPath.isVisible()) {
                                        Shape subShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(subPath.getPath()) : subPath.getPath(), xShear, yShear, shift);
                                        if (lineArrow2 != 0) {
                                            subShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, subShape);
                                        }

                                        this.drawShape(g2, subShape, shapeStroke1, lineArrow1, lineType, baseShape, xShear, yShear, isDraw, shift, true);
                                    }
                                }
                            } else {
                                // When a shape has arrows, its line is replaced by the cut line,
                                // which ends where the arrow head starts, so the two do not
                                // overlap.
                                if (baseShape.hasArrow()) {
                                    finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                                }

                                if (lineArrow2 != 0) {
                                    finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                                }

                                this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, true);
                            }
                        } else {
                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                                // When rotated, the un-rotated outline is also drawn before the
                                // arrow cut line is picked.
                                this.fillOrStrokeShape(g2, shapeStroke1, finalShape, linePaint);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            this.fillOrStrokeShape(g2, shapeStroke1, finalShape, linePaint);
                        }

                        if (baseShape.hasArrow()) {
                            Shape arrowShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getArrowShape()) : baseShape.getArrowShape(), xShear, yShear, shift);
                            if (lineArrow2 != 0) {
                                arrowShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, arrowShape);
                            }

                            ShapeTypeUtil.paintArrow(g2, 2, linePaint, arrowShape, true, false);
                        }
                    } else {
                        if (lineArrow1 >= 0 && lineArrow1 < 5 && AttLibUtil.supportsDash(this)) {
                            this.dashPattern = PathStyler.createDashPattern(lineArrow1, fill, this.dashPattern, AttLibUtil.isScaledDash(this), baseShape);
                            if (ShapeTypeUtil.hasOutline(this.getShapeType())) {
                                this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, false);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                            }

                            if (this.applicationType == 1 && this.objectType == 0 && shapeMediator != null) {
                                TextEditor temp1 = shapeMediator.getWord();
                                if (temp1 != null) {
                                    Rectangle bounds = g2.getClipBounds();
                                    // The clip is widened by 1 plus the editor's clip margin on
                                    // every side so thick or antialiased edges next to a text
                                    // frame are not cut off.
                                    int xs = 1 + (int) (1.0F * temp1.getClipMargin());
                                    if (bounds != null) {
                                        g2.setClip(bounds.x - xs, bounds.y - xs, bounds.width + xs * 2, bounds.height + xs * 2);
                                    }
                                }
                            }

                            // Degenerate outlines with zero width and zero height are skipped.
                            if (finalShape.getBounds2D().getHeight() != 0.0D || finalShape.getBounds2D().getWidth() != 0.0D) {
                                // Solid lines with width 1 or less use a butt cap and bevel join.
                                // Wider solid lines and thin lines with line types use the full
                                // stroke with antialiasing.
                                if (lineArrow1 == 0 && lineType == 0 && !AttLibUtil.isScaledDash(this)) {
                                    if (fill <= 1.0F) {
                                        g2.setStroke(new BasicStroke(fill, 0, 2));
                                        if (this.getShapeType() == 20) {
                                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        }

                                        g2.draw(finalShape);
                                    } else {
                                        g2.setStroke(shapeStroke1);
                                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        g2.draw(finalShape);
                                    }
                                } else if (fill < 2.0F && lineArrow1 == 0 && !AttLibUtil.isScaledDash(this)) {
                                    g2.setStroke(shapeStroke1);
                                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g2.draw(finalShape);
                                } else {
                                    this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, false);
                                }
                            }
                        } else {
                            if (shapeStroke1 != null) {
                                g2.setStroke(shapeStroke1);
                            }

                            if (ShapeTypeUtil.hasOutline(this.getShapeType())) {
                                g2.draw(finalShape);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                            }

                            // The first ink-mark paint stores the transformed outline so later
                            // paints can reuse it.
                            if (this.applicationType == 1 && shapeMediator != null && shapeMediator.isInkMark() && !this.attributes2.containsKey(this.animationTarget)) {
                                this.attributes2.put(this.animationTarget, finalShape);
                            }

                            // Closed fill-only shapes are filled instead of stroked.
                            if (!isClosed) {
                                if (this.applicationType == 1 && this.objectType == 0 && shapeMediator != null) {
                                    TextEditor temp1 = shapeMediator.getWord();
                                    if (temp1 != null) {
                                        Rectangle bounds = g2.getClipBounds();
                                        int xs = 1 + (int) (1.0F * temp1.getClipMargin());
                                        if (bounds != null) {
                                            g2.setClip(bounds.x - xs, bounds.y - xs, bounds.width + xs * 2, bounds.height + xs * 2);
                                        }
                                    }
                                }

                                g2.draw(finalShape);
                            } else {
                                g2.fill(finalShape);
                            }
                        }

                        if (baseShape.hasArrow()) {
                            Shape arrowShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getArrowShape()) : baseShape.getArrowShape(), xShear, yShear, shift);
                            if (lineArrow2 != 0) {
                                arrowShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, arrowShape);
                            }

                            g2.fill(arrowShape);
                        }
                    }

                    // The override color only applies to one paint call, so it is cleared here.
                    this.backColor = null;
                    if (lineArrow2 != 0) {
                        // The rotation is undone about the same center, so later drawing on g2
                        // uses the original transform.
                        g2.rotate(-angle, center.getX(), center.getY());
                    }

                    g2.setPaint(paint);
                    if (lineArrow != null) {
                        g2.setRenderingHints(lineArrow);
                    }

                    // The gradient object is shared, so its angle is put back so the next paint
                    // starts from the stored value.
                    if (savedAngle != Integer.MAX_VALUE) {
                        ((MultiStopGradientPaint) linePaint).setStartIndex(savedAngle);
                    }
                }
            } catch (Exception ignored) {
                // a failed outline is skipped; the original stroke is restored below
            } finally {
                g2.setStroke(um);
            }
        }
    }

    @Override
    public void paintContent(Graphics g, double scaleX, double scaleY, Point2D p, boolean b, boolean flag, int paintMode, boolean printMode) {
        paintShape(g, scaleX, scaleY, p, b, flag, paintMode, printMode, false);
    }

    public void paintShape(Graphics g, double scaleX, double scaleY, Point2D offset, boolean antialias, boolean highlight, int paintMode, boolean printMode, boolean ignoreCache) {
        // 获取对象包含的内容数据
        SolidContentInterface dataByPointer = getDataByPointer();
        if (dataByPointer == null) {
            return;
        }
        if (dataByPointer.getSolidObject() == null) {
            dataByPointer.setSolidObject(this);
        }
        // 内容对象是否处于编辑中
        boolean isTextEditing = dataByPointer.isEditing() || dataByPointer instanceof TextContent && ((TextContent)dataByPointer).isTextEditing();
        // Draws only the frame for a non-root JalsaLio text node that is not being edited, outside
        // print mode and outside an active session; when the edit context is suppressed or the
        // view mode is not 0, the method stops here and draws nothing else.
        if(!printMode && !ShapeUtil.isSessionActive() && (getNodeType() != 0) && !isTextEditing &&
                dataByPointer.getContentType() == 7 && !((JalsaLioData)dataByPointer).isEmptyNode() && !isJalsaLio()) {
            if (document.getBinder().getEditContext().suppressed) {
                return;
            }
            if (document.getBinder().getEditContext().getViewState().mode != 0 || printMode) {
                return;
            }
            // 绘制边框
            double x = (offset == null ? 0 : offset.getX());
            double y = (offset == null ? 0 : offset.getY());
            FrameRenderer.drawFrame(g, (float) (getX() * scaleX + x), (float) (getY() * scaleY + y), (float) (getWidth() * scaleX), (float) (getHeight() * scaleY), this);
        }
        // With application type 1, text content on a shape less than one unit wide or high is not
        // painted at all.
        if (getApplicationType() == 1 && dataByPointer != null && dataByPointer.getContentType() == 7 && (Math.abs(getWidth()) < 1 || Math.abs(getHeight()) < 1)) {
            return;
        }
        boolean docDraw = true;
        // While text or type 15 content is being edited in place, the document copy is usually not
        // drawn, so the editor's own rendering is not doubled; grayscale, highlight, animation and
        // an active session skip this check.
        if (!this.grayscale &&  dataByPointer != null && (dataByPointer.getContentType() == 7 || dataByPointer.getContentType() == 15)
                && isTextEditing && !ShapeUtil.isSessionActive() && !highlight && !animated){
            if(getParentObject() instanceof ShapeObject&&((ShapeObject)getParentObject()).isLinkRange()){

            } else {

                if (getApplicationType() == 1){
                    docDraw = isJalsaLio();
                } else {
                    if (!AppOptions.isFlagSet() && objectType != 36 && !ShapeUtil.isContentObject(this)){
                        CallbackHandler handle = document.getBinder().getEditContext().getCallbackHandler();
                        // Returns without painting unless the edit handler is an
                        // EditSessionHandler editing this text; it also returns when the embedded
                        // view contains this shape, since that view paints it.
                        if (!(handle instanceof EditSessionHandler) || dataByPointer == null ||
                                dataByPointer.getContentType() != 7 || !isTextEditing){
                            return;
                        } else {
                            // 取出bean的内容
                            ShapeController bean = ((EditSessionHandler)handle).getBean();
                            // 查看当前编辑视图
                            EmbeddedShapeView view = bean != null ? (EmbeddedShapeView)bean.getView() : null;
                            if (view != null && view.isInsideRange(this)){
                                return;
                            }
                        }

                        docDraw = false;
                    }
                }
            }
        }

        // The offset is divided by the scale here because the content paint calls add x and y to
        // unscaled coordinates.
        double x = offset != null ? offset.getX() / scaleX : 0.0;
        double y = offset != null ? offset.getY() / scaleY : 0.0;

        Rectangle2D rect;
        if (ShapeObjectUtils.isSupportedObject(this)) {
            rect = ShapeUtils.getTextBounds(this, 1.0, 1.0, null);
        } else {
            rect = getShapeByPointer().getTextSize();
        }
        // 图形对象中包含图片
        if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() != null) {
            if (getShapeByPointer().getType() == 74) {
                rect = getShapeByPointer().getRectBounds();
            } else if (app.shape.ShapeUtil.isLinkedShapeTypeFlagged(getShapeByPointer().getType(), false) || getShapeByPointer().getType() == 95) {
                rect = getShapeByPointer().getFillShape().getBounds2D();
            } else {
                rect = getShapeByPointer().getShape().getBounds2D();
            }
        }
        // 是否为文本
        boolean text = dataByPointer.getContentType() == 7;
        // Text is drawn only if docDraw is still set and the text attribute passes the check;
        // other content is drawn only when it is not being edited.
        docDraw = text ? docDraw && CellAttributes.isChecked(attrTable, getTextAttRow(), getTextAttLib()) : !isTextEditing;
        // 当前旋转角度
        float angle = getTotalAngle();
        // 翻转
        int flip = this.getFlip();
        int depth = 0;
        if (docDraw && dataByPointer.getContentType() == 7) {
            // 获取旋转角度
            depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
        }
        if (text && angle != 0.0F || !text && isTextEditing) {
            if (docDraw) {
                // 获取中心点
                Point2D finalCenterPoint = getFinalCenterPoint(1.0, 1.0, null);
                AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                // Degrees to radians; 90 degrees gives about 1.5708.
                double angle1 = angle * 3.141592653589793 / 180.0;
                transform.setToRotation(angle1, finalCenterPoint.getX(), finalCenterPoint.getY());
                Shape transformedShape = transform.createTransformedShape(rect);
                Rectangle2D bounds2D = transformedShape.getBounds2D();
                // Rotating the rotated text rectangle back about its own new center, not the shape
                // center, keeps the rect's size and leaves its center at the rotated position, so
                // the text box follows the shape's rotation without the content being turned
                // twice.
                transform.setToRotation(-angle1, bounds2D.getCenterX(), bounds2D.getCenterY());
                transformedShape = transform.createTransformedShape(transformedShape);
                rect = transformedShape.getBounds2D();
            } else {
                angle = 0;
                if (!text && !(dataByPointer instanceof ChartObject)) {
                    Point2D finalCenterPoint = getFinalCenterPoint(1.0, 1.0, null);
                    // With no rotation applied, the rect is re-centred on the shape center while
                    // its size is kept.
                    rect.setFrame(rect.getX() + finalCenterPoint.getX() - rect.getCenterX(), rect.getY() + finalCenterPoint.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
                }
            }
        } else if (angle != 0 || docDraw && !text && !(dataByPointer instanceof ChartObject)) {
            Point2D centerPoint = this.getFinalCenterPoint(1, 1, null);
            if (!ImageUtils.isImageShape(this.getShapeByPointer())) {
                rect.setFrame(rect.getX() + centerPoint.getX() - rect.getCenterX(), rect.getY() + centerPoint.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
            }
        }
        // Depth 1 to 3 turns the text a further 90, 180 or 270 degrees about the shape center; the
        // rect center is moved by that rotation while its width and height are kept, and the same
        // quarter turns are added to angle below.
        if (depth >= 1 && depth <= 3) {
            Point2D finalCenterPoint = this.getFinalCenterPoint(1, 1, null);
            AffineTransform transform = ShapeObjectUtils.getSharedTransform();
            double rotation = 0;
            if(depth == 1){
                rotation = 1.5707963267948966;
            } else if (depth == 2){
                rotation = 3.141592653589793;
            } else {
                rotation = 4.71238898038469;
            }
            // A flipped shape turns the text half a turn more, so depth 1 with flip becomes 270
            // degrees of rotation.
            if(flip >= 1){
                rotation += 3.141592653589793;
            }
            transform.setToRotation(rotation, finalCenterPoint.getX(), finalCenterPoint.getY());
            // 旋转矩形的中心点
            double[] movePoint = new double[]{rect.getCenterX(), rect.getCenterY()};
            // 直接在本身做变换 : 源点数组，偏移量(源开始转换的位置)，结果数组，偏移量(结果从哪个位置开始存储)，源点数组中的点数
            transform.transform(movePoint, 0, movePoint, 0, 1);
            double width = rect.getWidth();
            double height = rect.getHeight();
            rect.setFrame(movePoint[0] - width / 2, movePoint[1] - height / 2, width, height);
            if(depth == 1){
                angle += 90f;
            } else if (depth == 2){
                angle += 180;
            } else if (depth == 3) {
                angle += 270f;
            }
        }

        if(text && docDraw && flip >= 1 && (!this.isJalsaLio() || this.getSpinAngle() == 0.0F)){
            angle += 180f;
        }

        if (this.getJalsaLio_NodeType() == 4 || this.getJalsaLio_NodeType() == 6 || this.getJalsaLio_NodeType() == 8) {
            angle += this.getSpinAngle();
        }

        // Keeps the summed angle below 360; for example 270 plus 180 gives 90. A negative sum
        // stays negative because Java's remainder keeps the sign.
        angle %= 360;


        // The antialias hint is saved so it can be restored at the end; painting must not leave it
        // turned off for the caller.
        Object renderingHint = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // 不平滑边缘时关闭抗锯齿
        if (!antialias){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        if (dataByPointer instanceof EditController) {
            ((EditController) dataByPointer).setSolidObject(this);
        }

        float fontSizeScale = 1F;
        boolean sizeScale = false;
        Point2D.Double shiftPoint = offset == null ? null : new Point2D.Double(offset.getX(), offset.getY());
        // 打印时调整缩放比例
        if (printMode && UIConstants.OS !=1 && ShapeContentUtil.isValidContentObject(this) &&  !OfdExporter.isOfdGraphics((Graphics2D) g)
                && !OfdExporter.isOfdGraphics((Graphics2D) g)
                && (!(g instanceof FontConfig) || !(((FontConfig)g).getDelegate() instanceof PrintGraphics)) && !(g instanceof PrintGraphics)){
            // Print-time scale factor is 72 divided by the first screen resolution entry; at 96
            // dpi this gives 0.75, and the graphics is scaled by 1/0.75 while scaleX and scaleY
            // shrink by 0.75, so drawn sizes stay the same in device space.
            fontSizeScale = 72.0f / ScreenMetrics.resolutions[0];
            sizeScale = true;
        }

        if (sizeScale) {
            ((Graphics2D)g).scale(1.0f / fontSizeScale, 1.0f / fontSizeScale);
            scaleX *= fontSizeScale;
            scaleY *= fontSizeScale;
            if (shiftPoint != null) {
                shiftPoint.setLocation(shiftPoint.getX() * fontSizeScale, shiftPoint.getY() * fontSizeScale);
            }
        }


        if (dataByPointer instanceof ChartSheet) {
            ((ChartSheet) dataByPointer).setOrigin(offset);
            // 第8、9个参数为宽高的缩放
            ((ChartSheet) dataByPointer).paintCells(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float)rect.getWidth(), (float)rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias,
                    getApplicationType() == 2 && highlight && (printMode || !SessionControl.isHighlightSuppressed()) ?
                    (4 | paintMode) | (boundsValid ? 3 : 0) : (alternatePaint ? 100 + paintMode : paintMode), printMode, ignoreCache, highlight);
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() == null && ObjectRenderUtil.getRendering()) {

            PictureObject pictureObject = (PictureObject)getDataByPointer();
            if (pictureObject != null) {
                dataByPointer.paint(g, (float)(getX() + x), (float)(getY() + y),
                        pictureObject.getPhysicalWidth(), pictureObject.getPhysicalHeight(),
                        angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            }
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && !(getParentObject() instanceof GroupShape2)) {

            float rectX = 0, rectY = 0;
            float rectWidth = 0, rectHeight = 0;
            // 获取应用视图
            IShapeMediator mediator = document.getBinder().getEditContext().getMediator();
            if (mediator != null && ShapeUtils.isObjectInView(mediator.getView(), this)) {
                ISolidObject picObj = mediator.getPicObj();
                if (picObj != null && picObj.getTempObject() != null) {
                    picObj = picObj.getTempObject();
                }
                float originWidth = picObj.getWidth();
                float originHeight = picObj.getHeight();
                float originX = (float)(picObj.getX() + x);
                float originY = (float)(picObj.getY() + y);
                // During a resize the picture is drawn from the start point with unclipped size;
                // flip 1 or 2 mirrors vertically and flip 0 or 2 horizontally by moving the origin
                // to the far edge and negating the size.
                if (resizing || picObj.isResize()) {
                    originWidth = picObj.getWidth(true);
                    originHeight = picObj.getHeight(true);
                    originX = (float)(picObj.getShapeByPointer().getStartX() + x);
                    originY = (float)(picObj.getShapeByPointer().getStartY() + y);
                    if (flip == 1 || flip == 2) {
                        originY += originHeight;
                        originHeight = -originHeight;
                    }
                    if (flip == 0 || flip == 2) {
                        originX += originWidth;
                        originWidth = -originWidth;
                    }
                }
                dataByPointer.paint(g, originX, originY, originWidth, originHeight, angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            } else {
                float originWidth = getWidth();
                float originHeight = getHeight();
                float originX = (float)(getX() + x);
                float originY = (float)(getY() + y);
                // A temporary copy that is not being dragged is drawn with flip -1.
                if (isTempObject() && !dragging2) {
                    flip = -1;
                }
                dataByPointer.paint(g, originX, originY, originWidth, originHeight, angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            }
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() != null) {
            dataByPointer.paint(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float) rect.getWidth(), (float) rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias,
                    getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                            (alternatePaint ? 100 + paintMode : paintMode), printMode);
        } else {
            boolean highlight1 = getApplicationType() == 2 && highlight;
            // Bulk updating stays set only around this paint call and is reset to 0 right after
            // it.
            if(highlight1 && dataByPointer instanceof LinkRange) {
                ((LinkRange)dataByPointer).setBulkUpdating(1);
            }
            dataByPointer.paint(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float) rect.getWidth(), (float) rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias, highlight1 ? (4 | paintMode) |
                            (boundsValid ? 3 : 0) : (alternatePaint ? 100 + paintMode : paintMode), printMode);
            if (highlight1 && dataByPointer instanceof LinkRange) {
                ((LinkRange)dataByPointer).setBulkUpdating(0);
            }
        }

        // Undoes the print-time scale applied above; it must mirror that block exactly or every
        // later paint on this Graphics keeps the enlarged transform.
        if(sizeScale){
            ((Graphics2D)g).scale(fontSizeScale, fontSizeScale);
            scaleX /= fontSizeScale;
            scaleY /= fontSizeScale;
        }

        if(!antialias){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
        }
    }

    /**
     * 用黑色虚线绘制无边框图形的轮廓
     *
     * @param g2d         画笔
     * @param p           要绘制的图形
     * @param zoom        缩放
     * @param printMode   是否为打印模式
     */
    @Override
    public void drawNoBorderShape(Graphics2D g2d, Shape p, double zoom, boolean printMode) {
        Rectangle bounds = p == null ? null : p.getBounds();
        // Nothing is drawn for a missing shape, an empty bounds box, or bounds over 100000 pixels
        // on either side.
        if (p == null || bounds.width == 0 && bounds.height == 0 || bounds.width > 100000 || bounds.height > 100000) {
            return;
        }

        Paint op = g2d.getPaint();
        g2d.setPaint(Color.BLACK);
        double value = ShapeBorderAttributes.getArrowScale(attrTable, getLineAttRow(), getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL * zoom;
        AffineTransform oldTransform = g2d.getTransform();
        double sx = oldTransform.getScaleX();
        double sy = oldTransform.getScaleY();
        // The transform's scale is removed and applied to the shape itself instead, so the dashed
        // outline keeps its 1-pixel stroke and dash length at any zoom; the translation in the
        // transform is left in place.
        if ((sx != 1 || sy != 1) && sx != 0 && sy != 0) {
            g2d.scale(1 / sx, 1 / sy);
            AffineTransform transform = ShapeObjectUtils.getSharedTransform();
            transform.setToScale(sx, sy);
            p = transform.createTransformedShape(p);
            value *= 1.2D * sx;
        }

        // A floor of 0.8 on the computed value.
        if (value < 0.80000000000000004) {
            value = 0.80000000000000004;
        }

        // The dashed stroke is built on first use and then reused.
        if (borderStroke == null) {
            float[] dash = {2.0f, 2.0f};
            borderStroke = new BasicStroke(1.0f, 0, 1, 10.0f, dash, 0.0f);
        }

        g2d.setStroke(borderStroke);

        g2d.draw(p);
        // The caller's transform and paint are put back after drawing.
        g2d.setTransform(oldTransform);
        g2d.setPaint(op);
    }

    protected void paintFill(Graphics2D g, double scaleX, double scaleY, Point2D offset, boolean printMode, int paintMode, boolean doFill) {
        fillVariegateShape(g, scaleX, scaleY, offset, printMode, paintMode, doFill, null, null);
    }

	@Override
	public void fillVariegateShape(Graphics2D  g,double dx,double dy,Point2D shift,boolean sel,int mode,boolean copyImpl,Shape clip,Color color) {
		if (isLinkChartType()){
			try {
				EditController edit = ClipUtils.getEditController(this);
				boolean isConnector = false;
				if (edit != null && edit.getShape() != null && edit.getShape().getConnector() != null) {
					Object obj[] = edit.getShape().getLinkedObjects(edit.getMode());
					if (obj != null && obj[0] instanceof FlagsAttr) {
						isConnector = true;
					}
				}
				// Only a linked connector asks for confirmation. Any answer other than 1 cancels
				// the fill, and any exception thrown while checking also skips the fill.
				if (isConnector && CommonKit.showConfirmDialog(edit.getTool().getFrame(), edit.getTool().getComponent(), 196608, 19, -210, true) != 1) return;
			}catch (Exception e) {
				return;
			}
		}
		boolean hasPaint = getFillInfo().moveTo(attrTable,getFillAttRow(),getPaintFillLib()) || fillColor!=null;
		// With no fill and no picture with content, there is nothing to paint and g is left
		// unchanged.
		if (!hasPaint && !(getDataByPointer() instanceof PictureObject && getDataByPointer().hasContent()))  return;
		if (CellAttributes3.isPatternFill(attrTable,getFillAttRow(),getPaintFillLib())){
			paintPatternFill(g,dx,dy,shift,sel,mode,copyImpl,clip,color);
			return;
		}

		int fillType = CellAttributes3.getFillType(attrTable,getFillAttRow(),getPaintFillLib());   //填充类型
		int transparency = CellAttributes3.getTransparency(attrTable,getFillAttRow(),getPaintFillLib()); //透明度
		Composite oldcom = null;
		// Fill type 0 only gets the alpha in mode 2. When gamma is on, the existing alpha is
		// multiplied in, so 50 transparency over alpha 0.8 gives 0.8*50/100 = 0.4.
		if (transparency != 0 && (fillType!=0 || (fillType==0 && mode == 2))){
			float alpha = 1f;
			if(app.draw.ShapeUtil.gammaEnabled){
				oldcom = g.getComposite();
				alpha = ((AlphaComposite)oldcom).getAlpha();
			}
			if (transparency>=0)g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha*(100-transparency)/100f));   //设置透明度
		}
		AffineTransform af = g.getTransform();                    //预备缩放

		// For fill type 1 the scale goes onto g itself, so shapes stay unscaled. Every other type
		// scales the shapes through transformShape instead, which is why the fillType != 1 checks come
		// in pairs.
		if (fillType == 1) {
			if (shift != null) g.translate(shift.getX(),shift.getY());
			g.scale(dx,dy);
		}

		Shape fillShape = (clip != null) ? clip : getFinalShape(getRectBounds(false));
		if (fillType != 1){
			fillShape = ObjectRenderUtil.transformShape(fillShape,dx,dy,shift);
		}
		Point2D center = getFinalCenterPoint(1,1,null);
		if (fillType != 1){
			center = ShapeUtils.modelToView(center,dx,dy,shift);
		}
		int oldmode = mode;
		IBaseShape shape = getShapeByPointer();
		Shape fill = shape.getFillShape(this);
		// When dirty2 is set the raw fill shape is used untransformed and theta is forced to 0, so
		// no rotation is applied.
		Shape s = (!dirty2)? ((clip != null) ? clip : getTransformedShape(fill)):
		    fill ;
		if (fillType != 1){
			s = ObjectRenderUtil.transformShape(s, dx, dy, shift);
		}
		float theta = (float)(!dirty2? (getTotalAngle() * Math.PI / 180.0f) : 0F);
		Paint paint = null;
		if (fillColor!=null){
			paint = fillColor;
		}
		boolean rotated = false;
		boolean specialGradient = false;
		boolean rotateWithShape = false;
		if (CellAttributes3.getFillMode(attrTable,getFillAttRow(),getFillAttLib()) == 3){
			specialGradient = shape.isSpecialGradient();
		}
		if (CellAttributes3.getShadingType(attrTable, getFillAttRow(), getPaintFillLib()) == 5){
			specialGradient = shape.isSpecialGradient();
			if (theta != 0f){
				// The shapes are rotated back by -theta and g is rotated by +theta, so the fill is
				// laid out unrotated and ends up turned with the shape. The rotated flag records
				// when g must be turned back.
				fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
				if (!isJalsaLio()){
					g.rotate(theta, center.getX(), center.getY());
					rotated = true;
				}
			}
		}else{
			rotateWithShape = CellAttributes3.isRotateWithShape(attrTable, getFillAttRow(), getPaintFillLib());
			boolean editing = isEditing();
			if (theta != 0f && (!editing || (!editing && isJalsaLio())) && fillType != 2 && fillType != -1 && rotateWithShape){
				fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
				g.rotate(theta, center.getX(), center.getY());
				rotated = true;
			}else if (theta != 0f && editing && isJalsaLio() && fillType != 2 && fillType != -1){
				// JalsaLio node types 4 and 6 with align mode 1 rotate the text shape and g. All
				// other cases rotate only the outer fill shape, which leaves g untouched.
				if (getJalsaLio_NodeType() != 4 && getJalsaLio_NodeType() != 6 || CellAttributes3.getAlignMode(attrTable, getFillAttRow(), getPaintFillLib()) != 1){
					fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				}else{
					s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
					g.rotate(theta, center.getX(), center.getY());
					rotated = true;
				}
			}
		}
		
		DrawObject parent  = getParent();
        AppContext2 context = AppContext2.findContext(null);
        ColorPalette colorPalette = (parent == null) ?
        		context.getPalette(document) : parent.getPalette();
        if (colorPalette == null) colorPalette = context.getDefaultPalette();
        
		int flags[] = (parent == null) ? ShapeUtil.getSelectionIndexes(context) : parent.getColorMap() ;
		boolean specialType = false;
		boolean isLinkShape = app.shape.ShapeUtil.isLinkedShapeTypeFlagged(shapeKind, true);
		boolean isStrstSqurtChart = false;
		for (int i = 0; i < ShapeTypeTable.BOUNDS_PAINT_TYPES.length; i++) {
			if (shapeKind == ShapeTypeTable.BOUNDS_PAINT_TYPES[i] && ObjectFilters.matches(this)){
				isStrstSqurtChart = true;
				break;
			}
		}
		for (int i = 0; i < ShapeTypeTable.SPECIAL_GRADIENT_TYPES.length; i++) { //判断是否有特殊渐变
			if (shapeKind == ShapeTypeTable.SPECIAL_GRADIENT_TYPES[i]){
				specialGradient = true;
				break;
			}
		}
		if (paint == null) {
			specialType = (shapeKind == 3) || (shapeKind == 96) || (shapeKind == 120) || (shapeKind == 123) || (shapeKind == 124);
			if (copyImpl){
				paint = (color != null) ? color : CellAttributes3.createFillPaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient || isLinkShape) ? s : fillShape,specialGradient,colorPalette,mode,false,1,false,false,specialType,transparency,flags);
			}else if (((PresetShape)shape).morphed){          //如果是变形
				// Bit 0 is set in both halves. For example, mode 0x20000 gives (0x2 | 1) << 16 | 1
				// = 0x30001.
				int morphMode = (1 | ((mode >> 16 | 1) << 16));
				if(isStrstSqurtChart) {
					paint = (color != null) ? color : getFillInfo().computePaint(attrTable,getFillAttRow(),getPaintFillLib(),s.getBounds(),true,colorPalette,mode,false,morphMode, shapeKind != 704,getParentObject() != null,flags);
				}else {
					paint = (color != null) ? color: getFillInfo().computePaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient||isLinkShape) ? s : fillShape,false,colorPalette,mode,false,morphMode,specialType,getParentObject()!=null,flags);
				}
				((PresetShape)shape).morphed = false;
			}else if(isStrstSqurtChart){
				paint = (color!=null) ? color: getFillInfo().computePaint(attrTable,getFillAttRow(),getPaintFillLib(),s.getBounds(),true,colorPalette,oldmode,false,1, shapeKind != 704,getParentObject()!=null,flags);

			}else{
				paint = (color!=null) ? color: getFillInfo().computePaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient || isLinkShape) ? s : fillShape,false,colorPalette,oldmode==2&&fillType==3?1:oldmode,false,1,specialType,getParentObject()!=null,flags);
			}
		}
		SubPath[] subPaths = (!sel) ? (((PresetShape)shape).getTextPaths()) : (((PresetShape)shape).getHighlightSubPaths());
		boolean highlighted = sel && subPaths != null;
		if (sel && !highlighted){
			subPaths = ((PresetShape)shape).getTextPaths();
			// A selection without highlight subpaths falls back to the text paths and paints with
			// the inverted paint.
			paint  = ShapeUtil.invertPaint(paint);
		}
		g.setPaint(paint);

		if (hasPaint){
			// A shrunken copy (dx or dy below 1) takes a separate path. Linked shapes are clipped
			// to the parent's scaled bounds, offset by shift, so they do not spill past it.
			if (fillType == 2 || fillType != 1 && copyImpl && (dx < 1 || dy < 1)){
				if (isLinkShape && parent != null){
					Area area = new Area(s);
					area.intersect(new Area(new Rectangle2D.Double(shift != null ? shift.getX() : 0,shift != null ? shift.getY() : 0,parent.getWidth()*dx,parent.getHeight()*dy)));
					s = area;
				}
				paintFillShape(g,fillType,paint,s,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
			}else if (fillType == 1 && copyImpl && (dx < 1 || dy < 1)){
				Shape shape2 = ObjectRenderUtil.transformShape(s,dx,dy,shift);
				// g is scaled back to unit scale so the image can be rebuilt at the reduced size
				// and not resampled by g. The translate and scale after painting put the fill type
				// 1 scale back again.
				g.scale(1/dx,1/dy);
				if (shift != null) g.translate(-shift.getX(),-shift.getY());      //缩放并平移至指定位置
				if (oldmode != 2){   //按缩放比例重建图片纹理
					BufferedImage im = CellAttributes3.getFillImage(attrTable,getFillAttRow(),getPaintFillLib(),colorPalette,flags);
					if (im != null){
						// The image size is truncated by the int cast. A 100x40 image at dx=0.5,
						// dy=0.25 becomes 50x10.
						im = ImageScaler.scaleImage(im, (int)(im.getWidth()*dx), (int)(im.getHeight()*dy));
						paint = CellAttributes3.createImagePaint(attrTable,getFillAttRow(),getPaintFillLib(),im,shape2,oldmode,transparency);
					}
				}
				paintFillShape(g,fillType,paint,shape2,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
				if (shift != null) g.translate(shift.getX(),shift.getY());  //平移至指定位置
				g.scale(dx,dy);       //缩放
			}else {
				paintFillShape(g,fillType,paint,s,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
			}
		}

		if (rotated) g.rotate(-theta,center.getX(),center.getY());    //图形校正

		// The composite is reset on the same condition under which it was set, but only when gamma
		// is off. In the gamma case the saved composite is restored at the end instead.
		if (transparency != 0 && (fillType!=0 || (fillType==0 && oldmode == 2)) && !app.draw.ShapeUtil.gammaEnabled) g.setComposite(AlphaComposite.SrcOver);      //重设透明度


		// 绘制形状本身效果
		int size = subPaths!=null?subPaths.length:0;
		Shape links[] = size!=0?new Shape[size]:null;

		for (int i = 0; i < size; i++) {
			Shape elink = subPaths[i].getShape();
			links[i] = getTransformedShape(elink);     //预处理
		}
		// Shape type 96 subpaths are projected through the 3D helper before they are scaled.
		if (ObjectFilters.matches(this) && boundsHelper != null && getShapeType() == 96) {
			links = boundsHelper.projectShapes(links);
		}
		if  (fillType != 1){
			for (int i = 0; i < size; i++) {
				links[i] = ObjectRenderUtil.transformShape(links[i],dx,dy,shift);      //缩放
			}
		}
		paintColorBlocks(g,size,getFillAttRow(),getFillAttLib(),mode,subPaths,sel,highlighted,links,copyImpl);
		// fillColor is a one-shot override. Clearing it keeps later fills from reusing the colour.
		fillColor = null;
		// The graphics transform is restored here, so the rotate and scale steps above do not need
		// their own exact undo to keep the caller's transform.
		g.setTransform(af);    //图形重置
		if(oldcom!=null)g.setComposite(oldcom);
	}

	private void paintFillShape(Graphics2D g,int fillType,Paint paint,Shape fillShape,boolean copy,boolean actual,IBaseShape shape,boolean rotateWithShape,boolean specialType){
		if (paint == null) return;
		// Fills that do not rotate with the shape, type 2 and type -1, and textured special
		// gradients of type 0 are painted plainly and never mirrored.
		if (!rotateWithShape || fillType == 2 || fillType == -1 || (fillType == 0 && shape.isSpecialGradient() && paint instanceof TexturePaint)){
			app.shape.ShapeUtil.paintShape(g,fillType,paint,fillShape,copy,false,true,specialType,getWaterMarkStringByPointer() != null);
		}else{
			boolean horiz = shape.isHorizonFlip();
			boolean vert = shape.isVerticalFlip();
			if (horiz || vert){
				// 按翻转方向镜像后绘制
				Rectangle2D bds = ShapeCombiner.boundsOf(fillShape);
				double x = bds.getCenterX(); double y = bds.getCenterY();
				// The shared transform is overwritten here. The shape is mirrored about its own
				// bounds centre, and g is mirrored the same way so the paint stays aligned. g's
				// transform is restored right after.
				AffineTransform af = ShapeObjectUtils.getSharedTransform();
				af.setToTranslation(x,y);
				af.scale(horiz? -1:1,vert? -1:1);
				af.translate(-x,-y);
				fillShape = af.createTransformedShape(fillShape);
				AffineTransform af2 = g.getTransform();
				g.translate(x,y);
				g.scale(horiz? -1:1,vert? -1:1);
				g.translate(-x,-y);
				ShapeUtil.paintAlignedShape(g,fillType,paint,fillShape,copy,actual,true,specialType);
				g.setTransform(af2);
			}else{
				ShapeUtil.paintAlignedShape(g,fillType,paint,fillShape,copy,actual,true,specialType);
			}
		}
	}

    private void paintPatternFill(Graphics2D graphics, double scaleX, double scaleY, Point2D panOffset,
            boolean outputPreview, int previewMode, boolean highQuality, Shape clipShape, Color solidOverride) {

        AffineTransform originalTransform = graphics.getTransform();

        DrawObject parentObject = getParent();
        if (parentObject == null)
            return;

        SheetContext context = parentObject.getView();
        if (context == null)
            return;

        IShapeMediator mediator = context.getMediator();
        if (mediator == null)
            return;

        ShapeView view = mediator.getView();
        // Only application type 2 is painted here. A null view is still allowed through.
        if (view != null && view.getAppType() != 2)
            return;

        IBaseShape shapeContent = getShapeByPointer();

        Shape sourceShape = null;
        // A caller-supplied clip shape replaces the shape's own fill outline as the source
        // geometry.
        if (clipShape != null)
            sourceShape = clipShape;
        else
            sourceShape = getFinalShape(shapeContent.getFillShape(this));

        // filledShape is in device space (scaled and panned). sourceShape stays in shape space and
        // is only used after the graphics has been translated and scaled itself.
        Shape filledShape = ObjectRenderUtil.transformShape(sourceShape, scaleX, scaleY, panOffset);

        int shapeFlags = parentObject.getFlags();

        // A flag value of Integer.MAX_VALUE means the sheet inherits its flags. Selected sheets
        // take their sheet-info index, others fall back to the parent's flags. If the parent also
        // inherits, the parent's sheet-info index is used.
        if (shapeFlags == Integer.MAX_VALUE && ((SlideSheet) parentObject).inheritsFlags()) {
            if (parentObject.isSelected()) {
                shapeFlags = ((SlideLayout) parentObject).getSheetInfo().getIndex();
            } else {
                shapeFlags = parentObject.getParent().getFlags();
                if (shapeFlags == Integer.MAX_VALUE && ((SlideLayout) parentObject.getParent()).inheritsFlags()) {
                    shapeFlags = ((SlideLayout) parentObject.getParent()).getSheetInfo().getIndex();
                }
            }
        }

        // Nothing is painted unless this fill attribute is either flagged for the resolved flags
        // or present in the merged fill state.
        if (!CellAttributes3.isFillVisible(attrTable, 268435479, shapeFlags)
                && !CellAttributes3.isPatternFill(attrTable, 268435479, getFillAttLib())) {
            return;
        }

        // 文本内容区域划分情况
        SubPath[] textPaths;
        SubPath[] subPaths = null;
        int subPathCount;
        boolean isHighLightPath;

        // 处理方案：获取高亮区域绘制形式
        if (outputPreview) {
            textPaths = ((PresetShape) shapeContent).getHighlightSubPaths();
            isHighLightPath = textPaths != null;
            if (!isHighLightPath) // 未指定高亮路径，则直接使用文本区域来划分;
                textPaths = ((PresetShape) shapeContent).getTextPaths();
        } else {
            textPaths = ((PresetShape) shapeContent).getTextPaths();
            isHighLightPath = false;
        }

        subPaths = textPaths;
        // 总共划分的区域个数
        subPathCount = subPaths != null ? subPaths.length : 0;

        // 文本内容划分的个数
        Shape[] bandShapes = subPathCount != 0 ? new Shape[subPathCount] : null;

        // Band shapes are transformed the same way as filledShape, so paintColorBlocks can fill
        // them after the transform is restored.
        for (int i = 0; i < subPathCount; ++i) {

            bandShapes[i] = ObjectRenderUtil.transformShape(getFinalShape(subPaths[i].getShape()), scaleX, scaleY,
                    panOffset);

        }

        // 渐变、纹理等表中索引
        int fillLevel = CellAttributes3.getFillType(attrTable, 268435479, shapeFlags);
        // 如下地方统一使用裁剪来处理
        if (fillLevel != -1 && previewMode == 0 && fillColor == null) {

            boolean isSession = ShapeUtil.isSessionActive();

            // 可见区域;
            Rectangle visibleRect = (Rectangle) mediator.call(4, view);

            // 原始大小
            Rectangle baseRect = new Rectangle(visibleRect);

            // 处理方案：调整可视区域大小，当图形位置有效偏移后
            if (panOffset != null) {
                // With a pan offset the reference rectangle keeps the visible size but is anchored
                // at the shape's pan origin.
                baseRect.x = (int) panOffset.getX();
                baseRect.y = (int) panOffset.getY();
            }

            // 绘制区域;
            Rectangle filledRect = filledShape.getBounds();

            // When the shape only partly overlaps the reference area, filledRect grows to cover
            // both. The tile range below then spans the union.
            boolean contain = baseRect.contains(filledRect) ? true : false;
            if (contain == false && baseRect.intersects(filledRect)) {
                filledRect.add(baseRect);
            }

            // 是否需要平移;
            double offX = 0, offY = 0;
            Rectangle targetRect = null;
            // 渐变填充前的原始区域，绘制后用于还原;
            Rectangle savedRect = null;
            int move = -1;
            int type = -1;

            // Level 2 works in device space with no transform change. Every other level translates
            // and scales the graphics first, so targetRect is in sheet units.
            if (fillLevel == 2) {
                targetRect = new Rectangle(baseRect);
            } else {
                if (panOffset != null) {
                    offX = panOffset.getX();
                    offY = panOffset.getY();
                }

                // 处理方案：移动画布到图形的位置
                if (offX != 0D || offY != 0D) {
                    graphics.translate(offX, offY);
                }

                // 处理方案：变换到目前指定的页面上
                graphics.scale(scaleX, scaleY);

                // The child count picks which pair of context dimensions sizes the paint
                // rectangle.
                switch (parentObject.getChildCount()) {
                    case 2:
                    case 3:
                    case 5:
                        targetRect = new Rectangle(0, 0, context.getSheetIndex(), context.getColumnCount());
                        break;
                    default:
                        targetRect = new Rectangle(0, 0, context.getVisibleColumns(), context.getVisibleRows());
                        break;

                }

                // 渐变转移;
                if (fillLevel == 0) {
                    savedRect = new Rectangle(targetRect);
                    move = CellAttributes3.getGradientAngle(attrTable, 268435479, shapeFlags);
                    // 获取渐变填充的过渡形式;
                    type = CellAttributes3.getTileMode(attrTable, 268435479, shapeFlags);
                }

                // 处理方案：比较页面视图的缩放比;
                if (isSession && attrCache != null) {
                    double sX = 1.0, sY = 1.0;
                    SheetContext sctx = attrCache.getView();
                    if (sctx instanceof DocumentModel) {
                        CallbackHandler handler = sctx.getSystemHandle();
                        PageRenderer render = null;
                        if ((handler != null) && (handler instanceof SlideEditorPanel)) {
                            SlideEditorPanel wdoc = (SlideEditorPanel) handler;
                            render = wdoc.getChartEditor();
                        }
                        if (render != null) {
                            sX = render.getScaleX();
                            sY = render.getScaleY();
                        }
                    }
                    if (sX == scaleX && sY == scaleY) {
                        targetRect.width = (int) (baseRect.width / scaleX);
                        targetRect.height = (int) (baseRect.height / scaleY);
                    }

                }

                // Mirrored moves 2 and 3 with tile modes 0 or 1 need a double-sized tile so both
                // halves of the mirror fit. Move 3 also shifts one width to the left first.
                // Containment is then recomputed against the enlarged rectangle.
                if ((move == 2 || move == 3) && (type == 0 || type == 1)) {
                    if (move == 3) {
                        baseRect.x -= baseRect.width; // 左移一个距离;
                        targetRect.x -= targetRect.width;
                    }
                    baseRect.width += baseRect.width;
                    baseRect.height += baseRect.height;
                    targetRect.width += targetRect.width;
                    targetRect.height += targetRect.height;

                    //重新计算一次;
                    contain = baseRect.contains(filledRect) ? true : false;
                    if (contain == false && baseRect.intersects(filledRect)) {
                        filledRect.add(baseRect);
                    }
                }
            }

            Paint fillPaint = null;

            if (fillColor != null) {
                fillPaint = fillColor;
            } else {
                fillPaint = parentObject.getPaint(targetRect, previewMode);
            }

            // 高亮，取反色
            if (outputPreview && !isHighLightPath) {
                fillPaint = ShapeUtil.invertPaint(fillPaint);
            }

            // 图形出界的情况下，即必须大于可能目前的界面，才需要处理;
            int gradientWidth = 0;
            int gradientHeight = 0;
            int widthIndex = 1;
            int heightIndex = 1;
            int tileWidth = baseRect.width;
            int tileHeight = baseRect.height;
            // Tile indexing is needed only when the shape leaves the reference rectangle. Example:
            // base x=0, width=100 and filled x=-150, maxX=50. floor(-1.5) gives -2, so the base
            // moves to x=-200 and its maxX becomes -100. The overhang is 150, so widthIndex is
            // 1+ceil(1.5)=3, which gives tiles -2, -1 and 0.
            if (contain == false) {
                if (filledRect.x < baseRect.x)
                    gradientWidth = (int) Math.floor((filledRect.getX() - baseRect.getX()) / tileWidth);

                // A shape starting right of the base uses ceil, so the first tile begins at or
                // past the shape's left edge.
                if (filledRect.x > baseRect.x + baseRect.width)
                    gradientWidth = (int) Math
                            .ceil((filledRect.getX() - baseRect.getX() - baseRect.getWidth()) / tileWidth);

                if (filledRect.y < baseRect.y)
                    gradientHeight = (int) Math.floor((filledRect.getY() - baseRect.getY()) / tileHeight);

                if (filledRect.y > baseRect.y + baseRect.height)
                    gradientHeight = (int) Math
                        .ceil((filledRect.getY() - baseRect.getY() - baseRect.getHeight()) / tileHeight);

                if (gradientWidth != 0)
                    baseRect.x += gradientWidth * tileWidth;
                if (gradientHeight != 0)
                    baseRect.y += gradientHeight * tileHeight;

                // 计算出界的矩形区域大小;
                double max = filledRect.getMaxX() - baseRect.getMaxX();
                if (max > 0)
                    widthIndex += (int) Math.ceil(max / tileWidth);
                max = filledRect.getMaxY() - baseRect.getMaxY();
                if (max > 0)
                    heightIndex += (int) Math.ceil(max / tileHeight);
            }

            // The clip is saved here and reset with setClip after filling, so the next painter
            // sees the caller's clip.
            Shape saved = graphics.getClip();

            // 取得填充方式对应的模型
            graphics.clip(fillLevel == 2 ? filledShape : sourceShape);

            // 如果是渐变的话，就需要特殊处理;
            if (fillLevel == 0 && fillPaint instanceof GradientFillPaint) {
                int i, j;
                // 渐变过渡模型;
                GradientFillPaint gradient = (fillPaint instanceof GradientFillPaint)
                        ? (GradientFillPaint) fillPaint
                        : null;
                if (gradient == null || type < 0 || type > 3)
                    return;

                // The cycle method is changed per tile, so the starting mode is kept and restored
                // on the gradient afterwards.
                int cachetype = type;
                if (contain == false) {

                    // 缩放比小于1时的像素补偿;
                    int ceilX = scaleX < 1D ? (int) Math.ceil(1 / scaleX) : 0;
                    int ceilY = scaleY < 1D ? (int) Math.ceil(1 / scaleY) : 0;
                    if (move == 0) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                // Only positive indices get the seam overlap. Negative tiles use
                                // plain multiples of the width.
                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                // Move 0 flips between tile modes 0 and 1 on odd rows. Math.abs
                                // keeps negative rows such as -1 counted as odd.
                                int circle = Math.abs(j % 2);
                                if (circle == 1 && (type == 0 || type == 1)) {
                                    curType = (type + 1) % 2;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 1) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                // Move 1 applies the same 0/1 flip on odd columns instead of odd
                                // rows.
                                int circle = Math.abs(i % 2);
                                if (circle == 1 && (type == 0 || type == 1)) {
                                    curType = (type + 1) % 2;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 2) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                // Moves 2 and 3 form a checkerboard. Tiles with mixed parity take
                                // mode 2 or 3, and the others shift modes 0 and 1 up by two.
                                if ((circle == 1 && row == 0) || (circle == 0 && row == 1)) {
                                    curType = (type != 0 && type != 2) ? 2 : 3;
                                } else {
                                    curType = type < 2 ? type + 2 : type;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 3) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                //纵向过渡，需要左移一个距离;
                                if (type == 0 || type == 1)
                                    targetRect.x -= targetRect.width / 2;

                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                if ((circle == 1 && row == 0) || (circle == 0 && row == 1)) {
                                    curType = (type != 0 && type != 2) ? 2 : 3;
                                } else {
                                    curType = type < 2 ? type + 2 : type;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 4) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                // Move 4 mirrors in both axes and maps each parity pair to its own
                                // mode. For example, type 0 maps to 3 at (odd, odd), 2 at (even,
                                // odd), 1 at (odd, even) and 0 at (even, even).
                                if (circle == 1 && row == 1) {
                                    if (type == 0)
                                        curType = 3;
                                    else if (type == 1)
                                        curType = 2;
                                    else if (type == 2)
                                        curType = 1;
                                    else
                                        curType = 0;
                                } else if (circle == 0 && row == 1) {
                                    curType = (type == 2 || type == 3) ? type - 2 : type + 2;
                                } else if (circle == 1 && row == 0) {
                                    if (type == 0 || type == 1)
                                        curType = (type + 1) % 2;
                                    else
                                        curType = (type == 2) ? 3 : 2;
                                } else {
                                    curType = type;
                                }
                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 5) {
                        // Move 5 repeats the gradient unchanged, keeping whatever cycle method it
                        // already has.
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                // 填充图形;
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                } else {
                    //处理方案：纠正矩形绘制时大小的问题;
                    if ((move == 2 || move == 3)
                            && (type == 0 || type == 1)) {
                        gradient.setCycleMethod(type + 2);
                    }
                    gradient.setBounds(targetRect);
                    graphics.setPaint(gradient);

                    app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality, false, false);
                }

                // The gradient is returned to the mode and bounds it had before the tiles changed
                // it.
                gradient.setCycleMethod(cachetype);
                if (savedRect != null)
                    gradient.setBounds(savedRect);
            } else {
                // setting paint
                graphics.setPaint(fillPaint);
                // 直接取rect来填充;
                targetRect.x += gradientWidth * targetRect.width;
                targetRect.y += gradientHeight * targetRect.height;
                targetRect.width = widthIndex * targetRect.width;
                targetRect.height = heightIndex * targetRect.height;

                app.shape.ShapeUtil.fillShapeWithPaint(graphics, fillLevel, fillPaint, targetRect, highQuality,
                        highQuality && fillLevel == 3
                                && CellAttributes3.getTileMode(attrTable, 268435479, shapeFlags) == 2,
                        false);

            }

            // 恢复至前一模型;
            graphics.setClip(saved);
            // The transform must be restored before paintColorBlocks, because the band shapes are
            // already in device space.
            graphics.setTransform(originalTransform);

            // 通过裁剪去区分颜色;
            paintColorBlocks(graphics, subPathCount, 268435479, shapeFlags, previewMode, subPaths,
                    outputPreview, isHighLightPath, bandShapes, highQuality);

            // 将用于临时的填充色恢复
            fillColor = null;

            return;
        }

        // Plain path: the override colour comes first, then white for non-zero render modes, then
        // the caller's solid colour, then the parent's paint.
        Paint fillPaint = null;
        if (fillColor != null)
            fillPaint = fillColor;
        else if (previewMode != 0)
            fillPaint = Color.white;
        else
            fillPaint = solidOverride != null ? solidOverride : parentObject.getPaint(null, previewMode);

        // 高亮，取反色
        if (outputPreview && !isHighLightPath)
            fillPaint = ShapeUtil.invertPaint(fillPaint);

        graphics.setPaint(fillPaint);

        app.shape.ShapeUtil.fillShapeWithPaint(graphics, -1, fillPaint, filledShape, highQuality, false,
                false);

        paintColorBlocks(graphics, subPathCount, 268435479, shapeFlags, previewMode, subPaths,
                outputPreview, isHighLightPath, bandShapes, highQuality);

        // 将用于临时的填充色恢复
        fillColor = null;
    }

    /**
     * Fills each text band over the base fill. Picture content gets fixed light and dark bands.
     * Other content gets the resolved fill colour with per-band alpha.
     */
    private void paintColorBlocks(Graphics2D graphics, int subPathCount, int attrFlags, int shapeFlags, int renderType,
            SubPath[] subPaths, boolean isHighLight, boolean isHighLightPath, Shape[] bandShapes, boolean highQuality) {

        // With no bands there is nothing to paint, and bandShapes is null exactly when the count
        // is zero.
        if (subPathCount == 0 || subPaths == null || bandShapes == null)
            return;

        // 图形内容为图片时，按段填充固定颜色
        if (getDataByPointer() instanceof PictureObject && getDataByPointer().hasContent()) {

            Paint oldPaint = graphics.getPaint();

            Color fillColor = null; // 渐变颜色;
            if (subPathCount == 1) { // 只有一个分割区域，则直接填白色;
                fillColor = OverlayStyle.whiteMid;
                graphics.setPaint(fillColor);

                app.shape.ShapeUtil.fillShape(graphics, -1, fillColor, bandShapes[0], highQuality, false);
            }
            // 多个区域;
            else {
                // This is integer division, so the +0.5f is truncated away. Five bands give
                // high=2, so bands 0 and 1 are the first group.
                int high = (int) (subPathCount / 2 + 0.5f);
                for (int i = 0; i < subPathCount; ++i) {
                    if (ShapeUtils.isEditableType(shapeKind) && getObjectType() == 0) {

                        // Kinds 84, 16 and 22 get their own schemes. Other editable kinds are
                        // either all dark or, when embedded, dark then light.
                        if (shapeKind != 84 && shapeKind != 16 && shapeKind != 22) {
                            // 其余的图形按段均分
                            if (!app.shape.ShapeUtil.isEmbeddedType(shapeKind)) {
                                fillColor = OverlayStyle.blackSoft;
                            } else {
                                fillColor = i < high ? OverlayStyle.blackSoft : OverlayStyle.whiteMid;
                            }
                        } else if (shapeKind == 84) {
                            // Kind 84 colours only its first four bands. Later bands keep the
                            // previous band's colour.
                            switch (i) {
                                case 0:
                                    fillColor = ColorUtil.getColor(255, 255, 255, 102);
                                    break;
                                case 1:
                                    fillColor = ColorUtil.getColor(255, 255, 255, 51);
                                    break;
                                case 2:
                                    fillColor = ColorUtil.getColor(0, 0, 0, 100);
                                    break;
                                case 3:
                                    fillColor = ColorUtil.getColor(0, 0, 0, 50);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            fillColor = i < high ? OverlayStyle.whiteMid : OverlayStyle.blackSoft;
                        }
                        // 其余类型图形渐变按段均分
                    } else {
                        fillColor = i < high ? OverlayStyle.whiteMid : OverlayStyle.blackSoft;
                    }

                    graphics.setPaint(fillColor);
                    app.shape.ShapeUtil.fillShape(graphics, -1, fillColor, bandShapes[i], highQuality, false);
                }
            }

            // 恢复至前一模型;
            graphics.setPaint(oldPaint);

            // Picture content never reaches the attribute-based colouring below.
            return;
        }

        // 设置渐变色;
        Color blockPaint = null;

        // 处理方案：判断当前填充风格;
        if (fillColor == null) {

            DrawObject drawObj = getParent();
            AppContext2 ctx = AppContext2.findContext(null);
            ColorPalette style = drawObj == null ? ctx.getDocumentPalette(document) : drawObj.getPalette();
            if (style == null)
                style = ctx.getFallbackPalette();

            // 单个图形设置颜色，即用图形本身的信息;
            int[] indexs = drawObj == null ? ShapeUtil.getSelectionIndexes(ctx) : drawObj.getColorMap();

            blockPaint = getFillInfo().getFillColor(attrTable, attrFlags, shapeFlags, style, renderType, 1, indexs);

            // 数据异常的情况，就直接返回;
            if (blockPaint == null)
                return;

            // 处理方案：底色存在透明支持;
            int transValue = CellAttributes3.getTransparency(attrTable, attrFlags, shapeFlags);
            if (transValue != 0 && blockPaint != null) {
                // The transparency value is a percentage. For example, 30 gives (70/100)*255,
                // which is 178 alpha.
                int nAlpha = (int) ((100 - transValue) / (float) 100 * 255);
                blockPaint = ColorUtil.getColor(blockPaint.getRed(), blockPaint.getGreen(),
                        blockPaint.getBlue(), nAlpha);
            }
        }
        // 已设置的填充颜色，就直接使用;
        else
            blockPaint = fillColor;

        // 通过裁剪去区分颜色;
        for (int i = 0; i < subPathCount; ++i) {

            // 检查当前填充参数索引值是否属于独立填充范围值
            int level = CellAttributes3.getFillType(attrTable, getFillAttRow(), getPaintFillLib());

            // 只有带填充的部分才进行颜色的处理
            if (subPaths[i].isFilled()) {

                // A positive level replaces the colour per band. Paint kinds up to 2 keep the RGB
                // at alpha 51, kind 3 uses black at 102, and the rest use black at 51. The value
                // carries over into later bands.
                if (level > 0) {
                    if (subPaths[i].getPaintKind() <= 2) { // 统一的透明度
                        blockPaint = ColorUtil.getColor(blockPaint.getRed(), blockPaint.getGreen(),
                                blockPaint.getBlue(), (int) (0.2f * 255));
                    } else if (subPaths[i].getPaintKind() == 3) { // 统一的透明度
                        blockPaint = ColorUtil.getColor(Color.black.getRed(), Color.black.getGreen(),
                                Color.black.getBlue(), (int) (0.4f * 255));
                    } else {
                        blockPaint = ColorUtil.getColor(Color.black.getRed(), Color.black.getGreen(),
                                Color.black.getBlue(), (int) (0.2f * 255));
                    }
                }

                // Unfilled sub-paths are skipped, so their bands show the base fill unchanged.
                Paint newPaint = subPaths[i].createPaint(blockPaint);

                // 高亮，取反色
                if (isHighLight && !isHighLightPath)
                    newPaint = ShapeUtil.invertPaint(newPaint);

                // setting paint
                graphics.setPaint(newPaint);

                app.shape.ShapeUtil.fillShape(graphics, -1, newPaint, bandShapes[i], highQuality, false);

            }
        }
    }

    @Override
    public boolean isLinkChartType() {
        // Type 14 marks a linked chart, type 3 a chart, type 22 a group and any negative type
        // means no type.
        return objectType == 14 ? true : false;
    }

    @Override
    public boolean isChartType() {
        return objectType == 3 ? true : false;
    }

    @Override
    public boolean isNullType() {
        return objectType < 0 ? true : false;
    }

    @Override
    public boolean isGroup() {
        return getObjectType() == 22 ? true : false;
    }

    @Override
    public void setPreviewMode(boolean mode) {
        this.previewing = mode;
    }

    @Override
    public boolean isPreviewMode() {
        return previewing;
    }

    @Override
    public float getTotalAngle() {
        float angle = getViewRotateAngle();

        // Rotation accumulates up the chain of enclosing groups until getGroup returns null.
        for (GroupShape container = (GroupShape) getGroup(); container != null;
                container = (GroupShape) container.getGroup()) {
            angle += container.getViewRotateAngle();
        }

        // Java's remainder keeps the sign, so a total of -30 stays -30 and 370 becomes 10.
        return angle % 360;
    }

    @Override
    public void setSelected(ShapeView view, boolean selected) {
        ISolidObject parent = (ISolidObject)getParentObject();
        // A child with user data inside a selected group is not selected on its own when its
        // JalsaLio type is -2; the call returns before any state or mediator change.
        if (selected && this.userData != null && parent.isGroup() && getJalsaLio_Type() == -2) {
            return;
        }

        boolean canSelect = getCanSelect();
        // An object whose can-select attribute is off is always treated as a deselect, so a select
        // request on it runs the whole deselect path below.
        if (!canSelect){
        	selected = false;
        }
        setState((byte)(selected ? 1 : 0));
        if (view != null && view.getMediator() != null) {
            if (selected) {
                view.getMediator().addSelObj(this);
            } else {
                view.getMediator().removeSelObj(this);
            }
        }

        // Only in application type 1 is a pending anchor read from the document pane; while one is
        // pending, the stored previous positions of the selection are left untouched.
        String pendingBookmarkName = null;
        if (view != null && view.getAppType() == 1) {
        	pendingBookmarkName = ((DocumentPane) view.getMediator().getWord()).getPendingAnchor();
        }

        if (view != null && pendingBookmarkName == null
            && (view.getMediator() instanceof ShapeEditor)) {
            ISolidObject[] selObjs = view.getMediator().getSelectedObjects();
            // Previous positions are cleared for every selected object unless this call is
            // selecting a child of the one selected group; in that case the group keeps its stored
            // position.
            if (selObjs != null && (selObjs.length != 1 ||
                                    !selObjs[0].isGroup() ||
                                    !selected ||
                                    this.getParentObject() == null ||
                                    this.getParentObject() != selObjs[0]))
            {
                for (int i = 0; i < selObjs.length; i++) {
                    selObjs[i].setPreXandY(0.0f, 0.0f);
                }
            }
        }

        if (selected && this.getObjectType() != 20) {
            ISolidObject groupParent = BarcodeUtils.getGroup(this);
            if (groupParent != null) {
                // Selecting the group resets its previous position, so it is read first and
                // written back after the group is selected.
                float[] preXY = ((ShapeObject)groupParent).getPreXY();
                groupParent.setSelected(view, true);
                ((ShapeObject)groupParent).setPreXandY(preXY[0], preXY[1]);

                if (this.isJalsaLio() && !this.isJalsaLioCan() && groupParent instanceof GroupShape2) {
                	AppContext2 appContext = this.document.getBinder().getApp();
                	// With no text dialog open and option 902 enabled, the JalsaLio panel of the
                	// container is refreshed; otherwise command 16 runs instead.
                	if(JalsaLioTextDialog.current == null && appContext.getDocumentManager().isEnabled(902)){
                		ISolidObject rootParent = (ISolidObject)getParentObject();
                		if(rootParent != null && rootParent.isJalsaLioCan()){
                			((JalsaLioShape)rootParent).updateJalsaLioPanel(appContext, true, false);
                		}
                	} else {
                		CommandRunner.getInstance(appContext).invokeWithArgs(16, (Object) null);
                	}
                }
            }
            else {
                // Without a group the root parent is selected instead, so selecting any nested
                // child also selects its outermost owner.
                groupParent = ShapeObjectUtils.getRootParent(this);
                if (groupParent != null) {
                    groupParent.setSelected(view, true);
                }
            }
        }
        else if (!selected && !AppContext2.suspended) {
            BarcodeUtils.onDeselected(view, this);
            this.setPaintBorder(true);
        }

        // JalsaLio data is released on deselect only when it is not being edited, so an open edit
        // keeps its data.
        if (!selected && this.getDataByPointer() instanceof JalsaLioData) {
            JalsaLioData sd = (JalsaLioData)this.getDataByPointer();
            if (!sd.isEditing()) {
            	ClipUtils.release(this);
            }
        }
    }

    @Override
    public boolean isSelected() {
        return getState() != 0;
    }

    @Override
    public void setCanSelect(boolean canSelect) {
        // The attribute stores the inverse: 1 means off, 0 means on. An unset attribute reads as
        // true in the getter, so the default is on.
        int flag = canSelect ? 0 : 1;
        // putValue may return a different attribute row; it is stored through setShareAttLib so
        // later reads use the new row.
        int attRow = attrTable.setAttribute(getSolidAttRow(), getLevel(), -508, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean getCanSelect() {
        // An unset attribute means selectable; only an explicit value of 1 disables selection.
        int attValue = attrTable.getInt(getSolidAttRow(), getLevel(), -508);
        if (DoorsUtil.isValid(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setLayoutButtonVisible(boolean visible) {
        // Same encoding as the can-select flag, under attribute key -618: 1 hides the layout
        // button, and unset means visible.
        int flag = visible ? 0 : 1;
        int attRow = attrTable.setAttribute(getSolidAttRow(), getLevel(), -618, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean isLayoutButtonVisible() {
        int attValue = attrTable.getInt(getSolidAttRow(), getLevel(), -618);
        if (DoorsUtil.isValid(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setDrawSelectFlag(boolean drawSelectFlag) {
        // Attribute key -509 uses the same inverse encoding: 1 turns off drawing of the selection,
        // and unset means draw it.
        int flag = drawSelectFlag ? 0 : 1;
        int attRow = attrTable.setAttribute(getSolidAttRow(), getLevel(), -509, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean getDrawSelectFlag() {
        int attValue = attrTable.getInt(getSolidAttRow(), getLevel(), -509);
        if (DoorsUtil.isValid(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setPopupMenuEnabled(boolean enabled) {
        // Attribute key -617 uses the same inverse encoding: 1 disables the popup menu, and unset
        // means enabled.
        int flag = enabled ? 0 : 1;
        int attRow = attrTable.setAttribute(getSolidAttRow(), getLevel(), -617, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean isPopupMenuEnabled() {
        int attValue = attrTable.getInt(getSolidAttRow(), getLevel(), -617);
        if (DoorsUtil.isValid(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void addConnector(ISolidObject connector) {
        // Connectors whose shape type fails the texture-type test are ignored and never recorded.
        if (!app.shape.ShapeUtil.isTextureShapeType(connector.getShapeType())) {
            return;
        }

        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors;
        // The stored vector is cloned and written back whole, never changed in place, so any
        // holder of the old vector keeps seeing its old contents.
        connectors = getConnectorsByPointer();
        if (connectors != null && connectors instanceof Vector){
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
        }
        else {
            connectorsByPointer = new Vector<ISolidObject>();
        }
        // Duplicates are checked by identity; adding the same connector twice leaves the list
        // unchanged and skips the group refresh.
        for (int i = 0; i < connectorsByPointer.size(); i++) {
            if (connectorsByPointer.get(i) == connector) {
                return;
            }
        }
        connectorsByPointer.add(connector);
        setConnectorsByPointer(connectorsByPointer);
        // The enclosing group caches connector state, so it is refreshed after every change to the
        // list.
        GroupShape2 parent = BarcodeUtils.getGroup(this);
        if (parent != null) {
            parent.refreshConnectors();
        }
    }

    @Override
    public boolean removeConnector(ISolidObject connector) {
        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors = getConnectorsByPointer();
        // With no stored vector nothing is removed, false is returned and the group is not
        // refreshed.
        if (connectors != null && connectors instanceof Vector) {
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
            boolean b = connectorsByPointer.remove(connector);
            setConnectorsByPointer(connectorsByPointer);
            GroupShape2 parent = BarcodeUtils.getGroup(this);
            if (parent != null) {
                parent.refreshConnectors();
            }
            return b;
        }
        return false;
    }

    @Override
    public void removeAllConnector() {
        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors = getConnectorsByPointer();
        if (connectors != null && connectors instanceof Vector) {
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
        }
        else {
            return;
        }
        if (connectorsByPointer != null) {
            // Each connector that starts or ends on this shape is detached from it before the list
            // is emptied, so no connector keeps pointing here.
            for (int i = connectorsByPointer.size() - 1; i >= 0; i--) {
                ISolidObject connector = (ISolidObject)connectorsByPointer.get(i);
                // Every entry is assumed to hold a ConnectorShape2; any other shape type throws
                // ClassCastException here.
                ConnectorShape2 connectorShape = (ConnectorShape2)connector.getShapeByPointer();
                if (connectorShape.getStartAim() == this) {
                    connectorShape.attachStart(connector, null);
                }
                if (connectorShape.getEndAim() == this) {
                    connectorShape.attachEnd(connector, null);
                }
            }
            connectorsByPointer.removeAllElements();
            setConnectorsByPointer(connectorsByPointer);
            GroupShape2 parent = BarcodeUtils.getGroup(this);
            if (parent != null) {
                parent.refreshConnectors();
            }
        }
    }

    @Override
    public Rectangle2D getConnectorBounds() {
        return this.getFinalShape().getBounds();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("sheet:" + getCellObjectSheet().hashCode() + ";id=");
        buf.append(getObjectID());
        buf.append(";appType=" + getApplicationType());
        buf.append(";column=" + getColumnNumber());
        buf.append(";hide=" + getHide());
        buf.append(";" + getLocationPoint());
        buf.append(";att " + getLevel() + "," + getFillAttLib() + "," + getLineAttLib() + "," +
                   getLineOtherLib() + "," + getShadowAttLib() + "," +
                   getThreeDAttLib() + ", " + getTextAttLib());
        buf.append(";" + getX() + "," + getY() + "," + getWidth() + "," + getHeight() + ",[" +
                   getStartColumn() + "," + getStartRow() + "," + getEndColumn() + "," + getEndRow() + "]");
        buf.append(";" + getStartCellHorScale() + "," + getStartCellVerScale() + "," + getEndCellHorScale() + "," + getEndCellVerScale());
        buf.append(";" + this.getShapeByPointer().getBookName() + "," + this.getShapeByPointer().getSheetID());
        buf.append(";" + super.toString());
        buf.append(";" + getName() + "," + this.getShapeByPointer());
        buf.append(";" + this.getDataByPointer());
        return buf.toString();
    }

    @Override
    public Rectangle2D.Float getRectBounds() {
        return getRectBounds(true);
    }

    @Override
    public Rectangle2D.Float getRectBounds(boolean needBounds) {
    	// Shape bounds are synchronised first so the pointer shape, or the local fields used when
    	// there is none, reflect the latest geometry.
    	syncShapeBounds();
        IBaseShape shapePointer = this.getShapeByPointer();
        if (shapePointer == null) {
            return new Rectangle2D.Float(this.boundsX, boundsY, width, height);
        }
        Rectangle2D.Float bounds = shapePointer.getRectBounds();
        // Flipped shapes keep negative width or height. They are normalised only when needBounds
        // is false; for example x=10, width=-4 becomes x=6, width=4.
        if (!needBounds && (bounds.width < 0 || bounds.height < 0)) {
            if (bounds.width < 0) {
                bounds.x = bounds.x + bounds.width;
                bounds.width = -bounds.width;
            }
            if (bounds.height < 0) {
                bounds.y = bounds.y + bounds.height;
                bounds.height = -bounds.height;
            }
        }
        return bounds;
    }

    @Override
    public Rectangle2D.Float getFinalRectBounds(Rectangle2D.Float rect, Point2D pos) {
        // This recentres rect on pos while keeping its size. For example a 4x2 rect at (0,0) with
        // pos (10,10) becomes the frame at (8,9).
        rect.setFrame(rect.getX() + pos.getX() - rect.getCenterX(),
                                  rect.getY() + pos.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
        return rect;
    }

    @Override
    public boolean moveByValue(float x, float y, float w, float h, int type) {
        // JalsaLio nodes cannot use move types 1 and 3; they are mapped to 0 and 2.
        if (getJalsaLio_NodeType() > 0) {
            if (type == 1) {
                type = 0;
            }
            if (type == 3){
                type = 2;
            }
        }
        // A locked position blocks the move unless the dirty flag forces it. Deltas all under
        // 0.001 count as no movement and return false.
        if ((getPositionLock() == 1 && !this.dirtyFlag) || (Math.abs(x) < 0.001 && Math.abs(y) < 0.001 && Math.abs(w) < 0.001 && Math.abs(h) < 0.001)) {
            return false;
        }
        boolean isResizing = this.resizing;
        boolean turnOff = false;

        // When the start delta equals the end delta on both axes, the shape is only translated,
        // not resized, so a size lock does not block it.
        if (Math.abs(x - w) < 0.001 && Math.abs(y - h) < 0.001) {
            turnOff = true;
        }

        if (this.isLockSize() && (turnOff == false) && !this.dirtyFlag) {
            return false;
        }


        if (turnOff) {
            this.locked2 = true;
        }

        // A resize starts here only if none is already open; isResizing records the earlier state
        // so that only the call which began the resize ends it.
        if (turnOff == false && !this.resizing) {
            this.beginResize();
        }

        IBaseShape shape = this.getShapeByPointer();
        shape.moveByValue(x, y, w, h, type);

        // The local bounds follow the pointer shape only outside a resize. The width gains w - x,
        // for example x=2, w=5 grows it by 3.
        if (!this.resizing) {
            this.boundsX += x;
            this.boundsY += y;
            this.width += w - x;
            this.height += h - y;
        }

        if (turnOff == false && !isResizing) {
            endResize();
            if (!this.dirtyFlag) {
                setShapeChanged(0);
            }
        }
        else {
            // Nested or translate calls mark the shape changed, except for a dirty connector type.
            if (!this.dirtyFlag || !ObjectRenderUtil.isConnectorType(this.getShapeType(), true)) {
                setShapeChanged(0);
            }
        }
        if (turnOff)
            if (this.boundsHelper != null && type == 0) {
                this.boundsHelper.setPivot(x, y);
            }
        // locked2 marks translation only for the length of this call and is always cleared before
        // returning.
        locked2 = false;
        this.moved = true;

        JalsaLioShape parent = BarcodeUtils.getJalsaLio(this);
        if (parent != null) {
            // A shape inside JalsaLio forces a path recalculation and clears the cached points of
            // the container.
            setRecalPath(true);
            parent.clearPoint();
        }
        return true;
    }

    @Override
    public Point2D[] getRotatePoint() {
        Rectangle2D bounds = ObjectRenderUtil.computeBounds(this, 1.0, 1.0, null, false,  true);

        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        Point2D[] points = ShapeUtils.getCornerPoints(minX,minY,maxX,maxY, this, null);

        // Content-type shapes use two handles and all others use four. The handle array is reused
        // across calls and rebuilt only when its length is wrong.
        if (app.shape.ShapeUtil.isContentTypeCode(this.shapeKind, true)) {
            if (this.handles != null && this.handles.length != 2) {
                this.handles = null;
            }

            if (this.handles == null) {
                this.handles = new Point2D[2];
            }

            for (int i = 0; i < 2; i++) {
                if (this.handles[i] == null) {
                    this.handles[i] = new Point2D.Double();
                }
            }

            handles[0].setLocation(points[0]);
            handles[1].setLocation(points[1]);
        }
        else {
            if (this.handles != null && this.handles.length != 4) {
                this.handles = null;
            }
            if (handles == null) {
                handles = new Point2D[4];
            }

            for (int i = 0; i < 4; i++) {
                if (this.handles[i] == null){
                    this.handles[i] = new Point2D.Double();
                }
            }

            handles[0].setLocation(points[0]);
            handles[1].setLocation(points[1]);
            handles[2].setLocation(points[2]);
            handles[3].setLocation(points[3]);
        }

        // The corner points come from a pool and are returned to it once copied, so the returned
        // handles must not alias them.
        for (int i = points.length - 1; i >= 0; i--) {
            if (points[i] != null) {
                ShapeUtils.recyclePoint(points[i]);
            }
        }

        // The same array is returned on every call, so callers must copy it if they keep it past
        // the next call.
        return this.handles;
    }

    @Override
    public Point2D[] getFinalConnectPoint() {
        Point2D[] connectPoint = null;

        if (app.shape.ShapeUtil.isGroupShapeType(this.shapeKind)) {
            connectPoint = ((ConnectorShape)this.getShapeByPointer()).getConnectPoint();

            // Connect points are rotated in place only when a view rotation is set.
            if (connectPoint != null && this.getViewRotateAngle() != 0.0f) {

                for (int i = 0; i < connectPoint.length; i++) {
                    connectPoint[i] = ObjectFilters.rotatePoint(connectPoint[i], this, false);
                }
            }
        }
        return connectPoint;
    }

    @Override
    public Shape getFinalShape() {
        // Type 20 objects take their outline from their parent as an arrow path and skip all
        // rotation handling.
        if (this.getObjectType() == 20) {
            ISolidObject tmp = (ISolidObject)getParentObject();
            return ArrowHelper.getArrowPath(tmp, this);
        }

        IBaseShape shape = this.getShapeByPointer();

        // The path is rebuilt when this shape changed, when none is cached, or when the preset
        // shape reports a dirty path. The preset cast assumes the shape is a PresetShape.
        if (this.isChanged() || this.path == null
            || ((PresetShape)shape).isPathDirty())
        {
            // Types 64 and 188 use the preset curve shape instead of the generic outline.
            if (shape.getType() == 64 || shape.getType() == 188) {
                this.path = ((PresetShape)shape).getCurveShape();
            }
            else {
                this.path = shape.getShape(this);
            }

            this.pathDirty = true;
            shape.setChanged(false);
            this.visible = false;
        }

        GeneralPath finalShape = this.path;

        // When the fill flag is set, the fill shape replaces the cached outline for the result.
        if (CellAttributes3.isFillVisible(this.attrTable, this.getFillAttRow(), this.fillAttIndex)) {
            finalShape = shape.getFillShape(this);
        }

        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        // While content is being edited, a type 7 content without the text flag still takes the
        // normal rotation path below.
        if (data != null && data.isEditing() && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            // Without && grouping, a JalsaLio shape takes this branch even with no parent or angle
            // difference.
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle() || this.isJalsaLio())
            {
                subShape = rotateShape(this, finalShape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0 && !this.isJalsaLio()) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    // The transform is shared, so it is set fully before use and the transformed
                    // shape is a new object.
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    // While editing, the total rotation is undone around the final centre, so the
                    // text stays upright inside rotated groups.
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return finalShape;
            }
        }

        subShape = rotateShape(this, finalShape);

        // Rotation is applied from this shape outward through each enclosing group, innermost
        // first.
        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    public Shape getTransformedShape(Shape shape){
    	if(shape == null){
    		return shape;
    	}
        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        // Unlike getFinalShape(Shape), this excludes content whose owner is JalsaLio from the
        // editing branch, so such shapes always get full group rotation.
        if (data != null && (data.isEditing() || (data instanceof TextContent && ((TextContent)data).isActive())) && !((ShapeObject)data.getSolidObject()).isJalsaLio() && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle())
            {
                subShape = rotateShape(this, shape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return shape;
            }
        }

        subShape = rotateShape(this, shape);

        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    @Override
    public Shape getFinalShape(Shape shape) {
    	if(shape == null){
    		return shape;
    	}
        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        if (data != null && (data.isEditing() || (data instanceof TextContent && ((TextContent)data).isActive())) && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle())
            {
                subShape = rotateShape(this, shape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return shape;
            }
        }

        subShape = rotateShape(this, shape);

        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    @Override
    public GeneralPath getFinalShirrShape() {
        IBaseShape shape;

        // Type 20 objects get the arrow path from their parent, except during a resize.
        if (this.resizing || this.getObjectType() != 20) {
            GeneralPath shirrShape = null;

            if (ObjectRenderUtil.hasContentFlag(this)) {
                shape = this.getShapeByPointer();
                shirrShape = shape.getShape(((ContentView)this.getDataByPointer()).getContentModel().getHostObject());
            }
            else {
                shape = this.getShapeByPointer();
                shirrShape = shape.getShirrShape(this);
            }

            Shape tmpShape = null;

            tmpShape = rotateShape(this, shirrShape);

            for (GroupShape2 parent = (GroupShape2)this.getGroup(); parent != null;
                    parent = (GroupShape2)parent.getGroup()) {
                tmpShape = rotateShape(parent, tmpShape);
            }

            // A new path is returned each time, so callers may change it freely.
            return new GeneralPath(tmpShape);
        }
        else {
            ISolidObject tmp = (ISolidObject)getParentObject();
            return ArrowHelper.getArrowPath(tmp, this);
        }
    }

    @Override
    public void setTextSize(Rectangle2D textShape) {
        // The text bounds are stored relative to the shape origin after adjustment for text
        // direction. Equal input is ignored.
        if (textShape != null && !textShape.equals(this.textBounds)) {
            if (this.textBounds == null) {
                this.textBounds = new Rectangle2D.Float();
                this.textBounds.setRect(textShape.getX(), textShape.getY(),
                                        textShape.getWidth(), textShape.getHeight());
                this.setShowBoundsChanged(true);
                if (this.textBounds != null) {
                    this.changeTextSize(this.textBounds, true,
                                        this.getTextDirection());
                    this.textBounds.setFrame(this.textBounds.getX() -
                                             this.getX(),
                                             this.textBounds.getY() -
                                             this.getY(),
                                             this.textBounds.getWidth(),
                                             this.textBounds.getHeight());
                }
            }
            else {
                Rectangle2D tmp = (Rectangle2D)textShape.clone();
                this.changeTextSize(tmp, true, this.getTextDirection());
                tmp.setFrame(tmp.getX() - this.getX(), tmp.getY() - this.getY(),
                             tmp.getWidth(), tmp.getHeight());

                // Show-bounds-changed is raised only when the adjusted relative bounds actually
                // differ.
                if (!tmp.equals(this.textBounds)) {
                    this.textBounds.setRect(tmp.getX(), tmp.getY(),
                                            tmp.getWidth(), tmp.getHeight());
                    this.setShowBoundsChanged(true);
                }
                else {
                    this.setShowBoundsChanged(false);
                }
            }
        }
        else if (textShape == null) {
            // A null input clears the text bounds and always marks them changed; the block below
            // never runs because textBounds is null.
            this.textBounds = textShape;
            this.setShowBoundsChanged(true);
            if (this.textBounds != null) {
                this.changeTextSize(this.textBounds, true,
                                    this.getTextDirection());
                this.textBounds.setFrame(this.textBounds.getX() - this.getX(),
                                         this.textBounds.getY() - this.getY(),
                                         this.textBounds.getWidth(),
                                         this.textBounds.getHeight());
            }
        }
    }

    @Override
    public Rectangle2D getDefaultTextSize() {
        // JalsaLio node types 4 and 6 take the spin path below unless the forced flag is set; all
        // other shapes take the default text path.
        if (!(getJalsaLio_NodeType() == 4 || getJalsaLio_NodeType() == 6) || isForcedFlag()) {
            Rectangle2D textSize = getShapeByPointer().getTextSize();
            changeTextSize(textSize, false, getTextDirection());
            if (CellAttributes.isChecked(this.attrTable, getTextAttRow(), getTextAttLib())) {
                int depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
                if (depth == 1 || depth == 3) {
                    // For depth 1 or 3 the text box is turned a quarter turn about its own center
                    // by swapping width and height; a 100x40 box centered at (50,20) becomes
                    // 40x100 at (30,-30).
                    textSize.setFrame(textSize.getCenterX() - (textSize.getHeight() / 2.0d), textSize.getCenterY() - (textSize.getWidth() / 2.0d), textSize.getHeight(), textSize.getWidth());
                }
            }
            // The inset is applied after the depth swap so that it acts on the final orientation.
            insetTextBounds(textSize);
            return textSize;
        }
        Rectangle2D textSize2 = getShapeByPointer().getTextSize();
        // The angle is brought into 0 to 360, so -90 becomes 270, before a rotation is applied.
        float spinAngle = getSpinAngle() % 360.0f;
        if (spinAngle < 0.0f) {
            spinAngle += 360.0f;
        }
        if (spinAngle != 0.0f) {
            double centerX = textSize2.getCenterX();
            double centerY = textSize2.getCenterY();
            AffineTransform sharedTransform = ShapeObjectUtils.getSharedTransform();
            sharedTransform.setToIdentity();
            // The rotation runs opposite to the spin, in radians about the box center, and the
            // result is the axis-aligned bounds of the turned box.
            sharedTransform.setToRotation(((-((double) spinAngle)) * 3.141592653589793d) / 180.0d, centerX, centerY);
            textSize2.setFrame(sharedTransform.createTransformedShape(textSize2).getBounds2D());
        }
        return textSize2;
    }

    private void insetTextBounds(Rectangle2D rectangle2D) {
        // The inset applies only outside application types 0 and 2, to the shape kinds listed in
        // isResetTextSizeType, when the fill-row line flag is set.
        if (!(getApplicationType() == 2 || getApplicationType() == 0) && isResetTextSizeType() && CellAttributes3.isFillVisible(this.attrTable, getFillAttRow(), getLineOtherLib())) {
            // The inset is half the arrow scale converted to pixels. Below one pixel it is held at
            // 1 on each side, but the size shrinks by only 1 in total, not by 2.
            float arrowScale = app.listformat.ShapeBorderAttributes.getArrowScale(this.attrTable, getLineAttRow(), getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL / 2.0f;
            double d;
            double d2;
            if (arrowScale < 1.0f) {
                arrowScale = 1.0f;
                d = rectangle2D.getWidth() - 1.0d;
                d2 = rectangle2D.getHeight() - 1.0d;
            } else {
                double d3 = (double) arrowScale;
                d = rectangle2D.getWidth() - (2.0d * d3);
                d2 = rectangle2D.getHeight() - (d3 * 2.0d);
            }
            double x = rectangle2D.getX() + ((double) arrowScale);
            // A box narrower than the inset collapses to zero width at its center instead of
            // taking a negative size; the height is handled the same way below.
            if (d < 0.0d) {
                d = 0.0d;
                x = rectangle2D.getCenterX();
            }
            double y = rectangle2D.getY() + ((double) arrowScale);
            if (d2 < 0.0d) {
                d2 = 0.0d;
                y = rectangle2D.getCenterY();
            }
            rectangle2D.setFrame(x, y, d, d2);
        }
    }

    @Override
    public boolean isResetTextSizeType() {
        return this.shapeKind == 1 || this.shapeKind == 2 || this.shapeKind == 109 || this.shapeKind == 176 || this.shapeKind == 202 || this.shapeKind == 714;
    }

    // Number of quarter turns applied to the text of rotated content of type 7.
    private final int getTextDirection() {
        SolidContentInterface dataByPointer = getDataByPointer();
        if (dataByPointer == null || dataByPointer.getContentType() != 7 || CellAttributes.isChecked(this.attrTable, getTextAttRow(), getTextAttLib())) {
            return 0;
        }
        double totalAngle = getTotalAngle();
        // Only one full turn is added here, so an angle below -360 still ends up negative and
        // falls through to 0.
        if (totalAngle < 0.0d) {
            totalAngle += 360.0d;
        }
        if (totalAngle >= 45.0d && totalAngle < 135.0d) {
            return 1;
        }
        if (totalAngle >= 135.0d && totalAngle < 225.0d) {
            return 2;
        }
        if (totalAngle < 225.0d || totalAngle >= 315.0d) {
            return 0;
        }
        return 3;
    }

    @Override
    public final void changeTextSize(Rectangle2D rectangle2D, boolean z, int i) {
        double d;
        if (i != 0) {
            if (ShapeObjectUtils.isSupportedObject(this)) {
                double centerX = rectangle2D.getCenterX();
                double centerY = rectangle2D.getCenterY();
                double rotatedCenterX = centerX;
                double rotatedCenterY = centerY;
                if (i == 1) {
                    d = 1.5707963267948966d;
                } else if (i == 2) {
                    d = 3.141592653589793d;
                } else {
                    d = 4.71238898038469d;
                }
                // With the share-table check set, the box center is first swung around the shape
                // center, and then the box is rotated about that new center.
                if (d != 0.0d && CellAttributes.isChecked(getShareAttLib(), getTextAttRow(), getTextAttLib())) {
                    Point2D centerPoint = getShapeByPointer().getCenterPoint();
                    AffineTransform sharedTransform = ShapeObjectUtils.getSharedTransform();
                    sharedTransform.setToRotation(z ? -d : d, centerPoint.getX(), centerPoint.getY());
                    Point2D transform = sharedTransform.transform(new Point2D.Double(centerX, centerY), (Point2D) null);
                    rotatedCenterX = transform.getX();
                    rotatedCenterY = transform.getY();
                    rectangle2D.setFrame((rectangle2D.getX() + transform.getX()) - rectangle2D.getCenterX(), (rectangle2D.getY() + transform.getY()) - rectangle2D.getCenterY(), rectangle2D.getWidth(), rectangle2D.getHeight());
                }
                rectangle2D.setFrame(ShapeObjectUtils.rotateShape(rotatedCenterX, rotatedCenterY, z ? -d : d, rectangle2D).getBounds2D());
            } else {
                return;
            }
        }
    }

    @Override
    public Rectangle2D getTextSize() {
        // When the stored text bounds are not valid they are dropped and the measurement is made
        // again.
        if (!isTextBoundsAvlid()) {
            this.textBounds = null;
            return getDefaultTextSize();
        }
        // dirtyBounds is reused across calls, so callers get the same rectangle each time and it
        // is overwritten on the next call.
        if (this.dirtyBounds == null) {
            this.dirtyBounds = new Rectangle2D.Double();
        }
        int textDirection = getTextDirection();
        if (textDirection == 0) {
            // The stored text bounds are relative to the object, so the object origin is added
            // before any rotation.
            this.dirtyBounds.setFrame(this.textBounds.getX() + ((double) getX()), this.textBounds.getY() + ((double) getY()), this.textBounds.getWidth(), this.textBounds.getHeight());
        } else {
            this.dirtyBounds.setFrame(this.textBounds.getX(), this.textBounds.getY(), this.textBounds.getWidth(), this.textBounds.getHeight());
            this.dirtyBounds.setFrame(this.dirtyBounds.getX() + ((double) getX()), this.dirtyBounds.getY() + ((double) getY()), this.dirtyBounds.getWidth(), this.dirtyBounds.getHeight());
            changeTextSize(this.dirtyBounds, false, textDirection);
        }
        return this.dirtyBounds;
    }

    @Override
    public Point2D[] getConnectorPoints() {
        Point2D[] connectorPoints = getShapeByPointer().getConnectorPoints();
        // An unrotated shape, or one with no connector points, returns the points as given.
        if (getTotalAngle() == 0.0f || connectorPoints == null) {
            return connectorPoints;
        }
        // JalsaLio points are rotated in place by the normalized angle about the shape center. For
        // object type 20 without a cached center, the parent's final center point is added to that
        // pivot.
        if (isJalsaLio()) {
            float normalizedAngle = getNormalizedAngle();
            if (normalizedAngle == 0.0f) {
                return connectorPoints;
            }
            Point2D centerPoint = getShapeByPointer().getCenterPoint();
            float radians = (float) (((double) normalizedAngle) * 0.017453292519943295d);
            AffineTransform sharedTransform2 = ShapeObjectUtils.getSharedTransform();
            if (getObjectType() != 20 || getShapeByPointer().isCacheCenter()) {
                sharedTransform2.setToRotation(radians, centerPoint.getX(), centerPoint.getY());
            } else {
                Point2D finalCenterPoint = ((ISolidObject) getParentObject()).getFinalCenterPoint(1.0d, 1.0d, null);
                sharedTransform2.setToRotation(radians, centerPoint.getX() + finalCenterPoint.getX(), centerPoint.getY() + finalCenterPoint.getY());
            }
            for (int i = 0; i < connectorPoints.length; i++) {
                connectorPoints[i] = sharedTransform2.transform(connectorPoints[i], connectorPoints[i]);
            }
            return connectorPoints;
        }
        // Each point is rotated by this object first and then by every enclosing group, innermost
        // outward.
        for (int i2 = 0; i2 < connectorPoints.length; i2++) {
            connectorPoints[i2] = ObjectFilters.rotatePoint(connectorPoints[i2], this, false);
            GroupShape2 group = (GroupShape2) getGroup();
            while (group != null) {
                connectorPoints[i2] = ObjectFilters.rotatePoint(connectorPoints[i2], group, false);
                group = (GroupShape2) group.getGroup();
            }
        }
        return connectorPoints;
    }

    @Override
    public Point2D getFinalCenterPoint(double d, double d2, Point2D point2D) {
        Point2D centerPoint = getShapeByPointer().getCenterPoint();
        GroupShape2 group = (GroupShape2) getGroup();
        while (group != null) {
            centerPoint = ObjectFilters.rotatePoint(centerPoint, group, false);
            group = (GroupShape2) group.getGroup();
        }
        // Scaling is skipped only when both factors are 1 and the offset is null or at the origin.
        if (!(d == 1.0d && d2 == 1.0d && (point2D == null || (point2D.getX() == 0.0d && point2D.getY() == 0.0d)))) {
            centerPoint = ShapeUtils.modelToView(centerPoint, d, d2, point2D);
        }
        // Object type 20 is positioned relative to its parent, so the parent's final center, taken
        // without an offset, is added.
        if (getObjectType() == 20) {
            Point2D finalCenterPoint = ((ISolidObject) getParentObject()).getFinalCenterPoint(d, d2, null);
            centerPoint.setLocation(centerPoint.getX() + finalCenterPoint.getX(), centerPoint.getY() + finalCenterPoint.getY());
        }
        return centerPoint;
    }

    @Override
    public void applyFormat(int i) {
        setShareAttLib(i);
    }

    @Override
    public void setShowBoundsChanged(boolean z) {
        this.pathDirty = z;
        if (z) {
            ISolidObject iSolidObject = (ISolidObject) getParentObject();
            // A child of a JalsaLio shape does not mark its parent while dragging or resizing.
            boolean z2 = (iSolidObject instanceof JalsaLioShape) && (this.dragging2 || this.resizing);
            if (iSolidObject != null && !z2) {
                iSolidObject.setShowBoundsChanged(true);
            }
            SolidContentInterface dataByPointer = getDataByPointer();
            if (dataByPointer != null && dataByPointer.getContentType() == 3
                    && ((ChartObject) dataByPointer).getEditor() != null) {
                ((ChartEditor) ((ChartObject) dataByPointer).getEditor()).setSnapping(true);
            }
            resetViewRotateCache();
        }
        // While dragging, only the effect image is invalidated; otherwise the fill cache is reset
        // and any effect image is cleared.
        if (!this.dragging2) {
            getFillInfo().invalidate();
            if (this.effectFlags != 0) {
                clearEffectImage();
                return;
            }
            return;
        }
        ShapeEffects.invalidateObject(this);
    }

    @Override
    public boolean isShowBoundsChanged() {
        return this.pathDirty;
    }

    @Override
    public Rectangle2D.Float getShowBounds(int i) {
        if (getObjectType() != 10) {
            return getBoundsByType(i);
        }
        if (this.cachedBounds == null) {
            this.cachedBounds = new Rectangle2D.Float();
        }
        // A hidden object returns the last cached bounds, unless type 3 is asked for.
        if (!isVisible() && i != 3) {
            return this.cachedBounds;
        }
        // pathDirty is forced so that getBoundsByType rebuilds the path before the arrow bounds
        // are added.
        this.pathDirty = true;
        getBoundsByType(i);
        this.cachedBounds.add(getArrowShape(1.0d, 1.0d, ObjectRenderUtil.zeroPoint).getBounds());
        return this.cachedBounds;
    }

    @Override
    public Rectangle2D.Float getCommentPrintUseShowBounds(int i) {
        this.pathDirty = true;
        return getBoundsByType(i);
    }

    // Grows the given bounds by the shine, shadow and reflection of the object.
    private static Rectangle2D.Float getEffectBounds(Shape shape, ISolidObject iSolidObject, int i, Rectangle2D.Float bounds) {
        float f;
        float f2;
        // Types 6 and 8 never get effect bounds, so the given bounds, possibly null, come back
        // untouched.
        if (i == 6 || i == 8) {
            return bounds;
        }
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }
        Shape shape2 = shape;
        Shape shape3 = shape;
        AttrTable shareAttLib = iSolidObject.getShareAttLib();
        int shineAttRow = iSolidObject.getShineAttRow();
        int shineAttLib = iSolidObject.getShineAttLib();
        int lineStyle = app.listformat.ShapeAttributes.getLineStyle(shareAttLib, shineAttRow, shineAttLib);
        ShapeEffects shapeEffects = null;
        if (lineStyle == 1 && i != 6) {
            int transparency = app.listformat.ShapeAttributes.getTransparency(shareAttLib, shineAttRow, shineAttLib);
            float tiltAngle = app.listformat.ShapeAttributes.getTiltAngle(shareAttLib, shineAttRow, shineAttLib) * DlgUtility.POINT_TO_PIXEL;
            boolean isFlag = CellAttributes3.isFillVisible(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getLineOtherLib());
            boolean isFlag2 = CellAttributes3.isFillVisible(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib());
            if (isFlag2) {
                // A set fill flag with a non-zero level and alignment 100 counts as no fill for
                // the shine test.
                if (CellAttributes3.getFillType(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib()) != 0 && CellAttributes3.getTransparency(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib()) == 100) {
                    isFlag2 = false;
                }
            } else {
                int objectType = iSolidObject.getObjectType();
                isFlag2 = objectType == 0 || objectType == 17;
            }
            SolidContentInterface dataByPointer = iSolidObject.getDataByPointer();
            boolean z = dataByPointer != null && (dataByPointer instanceof PictureObject) && dataByPointer.hasContent();
            // A shine only adds size when it is wider than one pixel, not fully transparent, and
            // the object has a flag set, a fill of object type 0 or 17, or a picture with content.
            if (tiltAngle > 1.0f && transparency != 100 && (isFlag || isFlag2 || z)) {
                // The stroke is twice the tilt width, so each side grows by the tilt width; the
                // later steps start from this stroked outline, not from the bare shape.
                shape3 = new BasicStroke(tiltAngle * 2.0f, 1, 1).createStrokedShape(shape);
                bounds.add(shape3.getBounds2D());
            }
        }
        int shadowAttRow = iSolidObject.getShadowAttRow();
        int shadowAttLib = iSolidObject.getShadowAttLib();
        int listAlignment = app.listformat.ListFormatUtil.getListAlignment(shareAttLib, shadowAttRow, shadowAttLib);
        Rectangle2D rectangle2D = null;
        int i3 = 0;
        int i4 = 0;
        if (listAlignment == 1 && i != 6) {
            int listNumberAlignment = app.listformat.ListFormatUtil.getListNumberAlignment(shareAttLib, shadowAttRow, shadowAttLib);
            Color bulletColor = app.listformat.ListFormatUtil.getBulletColor(shareAttLib, shadowAttRow, shadowAttLib);
            int bulletSize = app.listformat.ListFormatUtil.getBulletSize(shareAttLib, shadowAttRow, shadowAttLib);
            float listLeftMargin = app.listformat.ListFormatUtil.getListLeftMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listRightMargin = app.listformat.ListFormatUtil.getListRightMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listTopMargin = app.listformat.ListFormatUtil.getListTopMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listBottomMargin = app.listformat.ListFormatUtil.getListBottomMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listMarginHeight = app.listformat.ListFormatUtil.getListSpacingAfter(shareAttLib, shadowAttRow, shadowAttLib);
            float listPaddingLeft = app.listformat.ListFormatUtil.getListLineSpacing(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            float listMarginWidth = app.listformat.ListFormatUtil.getListSpacingBefore(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setShapeParams(listAlignment, listNumberAlignment, bulletColor, bulletSize, listLeftMargin, listRightMargin, listTopMargin, listBottomMargin, listMarginWidth, listMarginHeight, listPaddingLeft);
            AffineTransform createAnchorTransform = shapeEffects.createAnchorTransform(shape3, true);
            if (lineStyle != 0) {
                // Half of the glow size is added to the margin only when the shine style is set at
                // all.
                f2 = shapeEffects.glowSize / 2.0f;
            } else {
                f2 = 0.0f;
            }
            float scale;
            if (UIConstants.OS == 1) {
                scale = listMarginWidth + f2 > OUTLINE_THRESHOLD_MAC ? OUTLINE_SCALE_FACTOR_MAC : 2.0f;
            } else {
                scale = 1.0f;
            }
            // The margin is rounded half up and is at least one pixel. On OS 1 a total margin
            // above 50 is scaled by 1.5 and a smaller one by 2, so 40 becomes 80 and 60 becomes
            // 90; elsewhere it is left unscaled.
            i3 = (int) ((listMarginWidth + f2) * scale + 0.5d);
            if (i3 == 0) {
                i3 = 1;
            }
            i4 = (int) ((listMarginWidth + f2) * scale + 0.5d);
            if (i4 == 0) {
                i4 = 1;
            }
            if (createAnchorTransform != null) {
                rectangle2D = ShapeCombiner.boundsOf(createAnchorTransform.createTransformedShape(shape3));
                rectangle2D.setFrame(rectangle2D.getMinX() - ((double) i3), rectangle2D.getMinY() - ((double) i4), rectangle2D.getWidth() + ((double) (i3 * 2)), rectangle2D.getHeight() + ((double) (i4 * 2)));
                bounds.add(rectangle2D);
            }
        }
        int reflectAttRow = iSolidObject.getReflectAttRow();
        int reflectAttLib = iSolidObject.getReflectAttLib();
        int groupId = app.listformat.ShapeAttributes.getGroupId(shareAttLib, reflectAttRow, reflectAttLib);
        if (groupId == 1 && i != 6) {
            int orderIndex = app.listformat.ShapeAttributes.getOrderIndex(shareAttLib, reflectAttRow, reflectAttLib);
            float opacityValue = app.listformat.ShapeAttributes.getOpacityValue(shareAttLib, reflectAttRow, reflectAttLib);
            float shadowOffsetX = app.listformat.ShapeAttributes.getShadowOffsetX(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            float shadowOffsetY = app.listformat.ShapeAttributes.getShadowOffsetY(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setReflectionParams(groupId, orderIndex, opacityValue, shadowOffsetX, shadowOffsetY);
            Shape createTransformedShape = shapeEffects.createFlipTransform(shape2, true).createTransformedShape(shape3);
            if (shadowOffsetY != 0.0f) {
                if (UIConstants.OS == 1) {
                    f = shadowOffsetY > OUTLINE_THRESHOLD_MAC ? OUTLINE_SCALE_FACTOR_MAC : 2.0f;
                } else {
                    f = 1.0f;
                }
                // The reflection margin only ever grows the shine margin, never shrinks it,
                // because the same i3 and i4 frame the union of both rectangles below.
                i3 = Math.max(i3, (int) (shadowOffsetY * f + 0.5d));
                i4 = Math.max(i4, (int) (shadowOffsetY * f + 0.5d));
            }
            Rectangle2D bounds2D = createTransformedShape.getBounds2D();
            if (rectangle2D != null) {
                double min = Math.min(bounds2D.getMinX(), rectangle2D.getMinX());
                double min2 = Math.min(bounds2D.getMinY(), rectangle2D.getMinY());
                // When a shine outline was measured, the reflection box is widened to cover both
                // rectangles before the margin is added, so the outline and its reflection share
                // one frame.
                bounds2D.setFrame(min - ((double) i3), min2 - ((double) i4), (Math.max(bounds2D.getMaxX(), rectangle2D.getMaxX()) - min) + ((double) (i3 * 2)), (Math.max(bounds2D.getMaxY(), rectangle2D.getMaxY()) - min2) + ((double) (i4 * 2)));
            } else {
                // Without a shine outline this reflection box keeps only opacityValue percent of
                // the flipped height, then adds the margin; with height 80, opacityValue 50 and
                // margin 3 the new height is 40 + 6 = 46.
                bounds2D.setFrame(bounds2D.getMinX() - ((double) i3), bounds2D.getMinY() - ((double) i4), bounds2D.getWidth() + ((double) (i3 * 2)), (bounds2D.getHeight() * ((double) opacityValue)) / 100.0d + ((double) (i4 * 2)));
            }
            bounds.add(bounds2D);
        }
        return bounds;
    }

    /**
     * Builds one path from the final shape plus the outlines of its shine, shadow and reflection.
     * Unlike getEffectBounds, the shine here has no fill or picture condition.
     */
    public Shape getEffectShape() {
        Shape finalShape = getFinalShape(getShapeByPointer().getShape());
        GeneralPath generalPath = new GeneralPath(finalShape);
        AttrTable shareAttLib = getShareAttLib();
        int shineAttRow = getShineAttRow();
        int shineAttLib = getShineAttLib();
        int lineStyle = app.listformat.ShapeAttributes.getLineStyle(shareAttLib, shineAttRow, shineAttLib);
        ShapeEffects shapeEffects = null;
        if (lineStyle == 1) {
            int transparency = app.listformat.ShapeAttributes.getTransparency(shareAttLib, shineAttRow, shineAttLib);
            float tiltAngle = app.listformat.ShapeAttributes.getTiltAngle(shareAttLib, shineAttRow, shineAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (tiltAngle > 1.0f && transparency != 100) {
                generalPath.append(new BasicStroke(tiltAngle * 2.0f).createStrokedShape(finalShape), false);
            }
        }
        int shadowAttRow = getShadowAttRow();
        int shadowAttLib = getShadowAttLib();
        int listAlignment = app.listformat.ListFormatUtil.getListAlignment(shareAttLib, shadowAttRow, shadowAttLib);
        if (listAlignment == 1) {
            int listNumberAlignment = app.listformat.ListFormatUtil.getListNumberAlignment(shareAttLib, shadowAttRow, shadowAttLib);
            Color bulletColor = app.listformat.ListFormatUtil.getBulletColor(shareAttLib, shadowAttRow, shadowAttLib);
            int bulletSize = app.listformat.ListFormatUtil.getBulletSize(shareAttLib, shadowAttRow, shadowAttLib);
            float listLeftMargin = app.listformat.ListFormatUtil.getListLeftMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listRightMargin = app.listformat.ListFormatUtil.getListRightMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listTopMargin = app.listformat.ListFormatUtil.getListTopMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listBottomMargin = app.listformat.ListFormatUtil.getListBottomMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listMarginHeight = app.listformat.ListFormatUtil.getListSpacingAfter(shareAttLib, shadowAttRow, shadowAttLib);
            float listPaddingLeft = app.listformat.ListFormatUtil.getListLineSpacing(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            float listMarginWidth = app.listformat.ListFormatUtil.getListSpacingBefore(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setShapeParams(listAlignment, listNumberAlignment, bulletColor, bulletSize, listLeftMargin, listRightMargin, listTopMargin, listBottomMargin, listMarginWidth, listMarginHeight, listPaddingLeft);
            AffineTransform createAnchorTransform = shapeEffects.createAnchorTransform(finalShape, true);
            if (createAnchorTransform != null) {
                generalPath.append(createAnchorTransform.createTransformedShape(finalShape), false);
            }
        }
        int reflectAttRow = getReflectAttRow();
        int reflectAttLib = getReflectAttLib();
        int groupId = app.listformat.ShapeAttributes.getGroupId(shareAttLib, reflectAttRow, reflectAttLib);
        if (groupId == 1) {
            int orderIndex = app.listformat.ShapeAttributes.getOrderIndex(shareAttLib, reflectAttRow, reflectAttLib);
            float opacityValue = app.listformat.ShapeAttributes.getOpacityValue(shareAttLib, reflectAttRow, reflectAttLib);
            float shadowOffsetX = app.listformat.ShapeAttributes.getShadowOffsetX(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            float shadowOffsetY = app.listformat.ShapeAttributes.getShadowOffsetY(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setReflectionParams(groupId, orderIndex, opacityValue, shadowOffsetX, shadowOffsetY);
            AffineTransform createFlipTransform = shapeEffects.createFlipTransform(finalShape, true);
            if (createFlipTransform != null) {
                generalPath.append(createFlipTransform.createTransformedShape(finalShape), false);
            }
        }
        return generalPath;
    }

	/**
	 * 计算显示尺寸。
	 *
	 * @param dataType
	 *            数据类型。
	 * @param bound
	 *            边框尺寸信息。
	 */
	private Rectangle2D.Float computeShowBounds(int dataType, Rectangle2D.Float bound) {
		Rectangle2D.Float showBounds;
		if (bound == null) {
			showBounds = new Rectangle2D.Float();
		} else {
			showBounds = bound;
		}
		// A shape cache supplies the bounds directly, except for a JalsaLio object whose hide
		// value is 1, which takes the full geometric path.
		if (ObjectFilters.hasShapeCache(this) && (getHide() != 1 || !isJalsaLio())) {
			Rectangle2D.Float cacheBounds = getShapeCache().getBounds();
			showBounds.setRect(cacheBounds);
			showBounds = getEffectBounds(cacheBounds, this, dataType, showBounds);
		} else {
			IBaseShape shapeByPointer = getShapeByPointer();
			boolean isTwoPointShape = app.shape.ShapeUtil.checkShapeTypeFlags(shapeKind, false, true);
			Shape mainShape = null;
			Shape secondaryShape = null;
			Shape headTailShape = null;
			if (shapeByPointer != null && shapeByPointer.hasArrow()) {
				mainShape = getFinalShape(shapeByPointer.getCutLine(this));
				headTailShape = getFinalShape(shapeByPointer.getArrowShape());
			}
			Shape primaryShape;
			if (!isTwoPointShape) {
				primaryShape = isJalsaLio() ? getTransformedShape(shapeByPointer.getShape()) : getFinalShape();
			} else {
				primaryShape = getFinalShape(shapeByPointer.getShape());
				if (shapeByPointer instanceof ElbowConnector) {
					GeneralPath extensionPath = null;

					if (!((ElbowConnector) shapeByPointer).isShowOutline()) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(getFinalShape(getRectBounds(false)), false);
					}
					if (mainShape != null) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(mainShape, false);
					}
					if (headTailShape != null) {
						if (extensionPath == null) {
							extensionPath = new GeneralPath();
						}
						extensionPath.append(headTailShape, false);
					}
					secondaryShape = extensionPath;
				}
			}
			boolean bounds = false;
			if (primaryShape != null) {
				Rectangle2D rect = ShapeCombiner.boundsOf(primaryShape);
				// A zero-sized rectangle at the origin counts as no geometry. One-dimensional
				// shapes fall back to the frame and return early without effect, text or animation
				// bounds; two-point shapes use the elbow extension or the frame instead.
				if (rect.getX() == 0.0 && rect.getY() == 0.0 && rect.getWidth() == 0 && rect.getHeight() == 0) {
					bounds = true;
					if(!isTwoPointShape){
						showBounds.setRect(getFinalShape(getRectBounds(false)).getBounds2D());
						pathDirty = false;
						return showBounds;
					}
					else{
						Rectangle2D b = secondaryShape != null ? secondaryShape.getBounds2D() : getFinalShape(getRectBounds(false)).getBounds2D();
						showBounds.setRect(b);
					}
				} else {
					double width = rect.getWidth();
					double height = rect.getHeight();
					// A horizontal or vertical line has zero area; each zero side is widened to 1
					// so the bounds stay non-empty and can still be hit and repainted.
					if (width == 0.0 || height == 0.0) {
						if (width == 0.0) {
							width = 1.0;
						}
						if (height == 0.0) {
							height = 1.0;
						}
						rect.setFrame(rect.getX(), rect.getY(), width, height);
					}
					showBounds.setRect(rect);
				}
				if (secondaryShape != null && !bounds) {
					showBounds.add(secondaryShape.getBounds2D());
				}
			}
			if (getShapeType() == 19 || (shapeByPointer != null
					&& (shapeByPointer.getOriginX() != 0 || shapeByPointer.getOriginY() != 0))) {
				showBounds.add(getFinalShape(getRectBounds(false)).getBounds2D());
			}

			// The arrow scale is turned into pixels; pictures double it and add 1. A stroke is
			// built only above 2 pixels, so thin lines add nothing to the bounds.
			double scale = ShapeBorderAttributes.getArrowScale(attrTable, getLineAttRow(), lineAttLib)
					* DlgUtility.POINT_TO_PIXEL;
			if (getDataByPointer() instanceof PictureObject)
				scale = scale * 2 + 1;
			// When the flag in the fill row is off, the scale is zeroed, which also removes the
			// stroke and the stroked-path widening below.
			if (!CellAttributes3.isFillVisible(attrTable, getFillAttRow(), lineOtherIndex)) {
				scale = 0;
			}
			BasicStroke stroke = scale > 2 ? new BasicStroke((float) scale) : null;
			if (!isTwoPointShape) {
				if (mainShape != null) {
					showBounds.add(
							(stroke != null ? stroke.createStrokedShape(mainShape) : mainShape).getBounds2D());
				}
				if (headTailShape != null && !headTailShape.getBounds().equals(app.shape.ShapeUtil.emptyBounds)) {
					showBounds.add(
							(stroke != null ? stroke.createStrokedShape(headTailShape) : headTailShape).getBounds2D());
				}
			} else if (secondaryShape != null) {
				showBounds.add((stroke != null ? stroke.createStrokedShape(secondaryShape) : secondaryShape).getBounds2D());
			}

			int shadowStyle = ListFormatUtil.getListLevel(attrTable, getShadowAttRow(), shadowAttIndex);
			if (ObjectFilters.isShadowVisible(this, shadowStyle)) {
				Shape[] shaodwArray = null;
				if (!bounds) {
					shaodwArray = ShapePainter.getInstance().getOutlineShapes(this, primaryShape);
				}
				if (shaodwArray != null) {
					for (int i = 0; i < shaodwArray.length; i++) {
						showBounds.add(shaodwArray[i].getBounds2D());
						if (stroke != null) {
							showBounds.add(stroke.createStrokedShape(shaodwArray[i]).getBounds2D());
						}
					}
				}
				if (secondaryShape != null) {
					shaodwArray = ShapePainter.getInstance().getOutlineShapes(this,
							secondaryShape instanceof GeneralPath ? secondaryShape
									: new GeneralPath(secondaryShape));
					if (shaodwArray != null) {
						for (int i = 0; i < shaodwArray.length; i++) {
							showBounds.add(shaodwArray[i].getBounds2D());
							if (stroke != null) {
								showBounds.add(stroke.createStrokedShape(shaodwArray[i]).getBounds2D());
							}
						}
					}
				}
			}
			// In the stroked outline, arrow heads widen the bounds beyond the raw path. If the
			// styled path fails, the plain stroked outline is used instead.
			if (stroke != null && primaryShape != null && !bounds && (!isJalsaLioCan() || dataType != 8)) {
				try {
					PathStyler styler = new PathStyler();
					float[] size = null;
					if ((size == null || size.length != 2))
						size = new float[2];
					float[] arrowSize = PathStyler.createArrowHead(0, stroke.getLineWidth(), size,
							AttLibUtil.isStandardContent(this), shapeByPointer);
					if (stroke.getLineWidth() > 1) {
						primaryShape = styler.buildStrokePath(primaryShape, shapeByPointer, arrowSize, 0,
								stroke.getLineJoin(), stroke.getEndCap(), 0);
					} else {
						primaryShape = stroke.createStrokedShape(primaryShape);
					}
				} catch (Exception e) {
					primaryShape = stroke.createStrokedShape(primaryShape);
				}
				showBounds.add(primaryShape.getBounds2D());
			}

			showBounds = getEffectBounds(primaryShape, this, dataType, showBounds);
		}
		// The dirty flag is cleared before text and animation bounds are added, so they are part
		// of the cached result.
		pathDirty = false;
		if (dataType != 5 && !isJalsaLio()) {
			if (isEditing()) {
				showBounds.add(getTextSize());
			} else if (dataType != 2
					&& (ShapeObjectUtils.isSupportedObject(this) || ObjectRenderUtil.isEditableChart(this))
					&& getDataByPointer() != null) {
				Shape shape = getRealTextSize();
				if (shape != null) {
					showBounds.add(shape.getBounds2D());
				}
			}
		}
		// Animation paths are added only for data types below 4, for objects outside any group,
		// and for object types other than 13.
		if (dataType < 4 && getGroup() == null && getObjectType() != 13) {
			int[] arr = getAnimationPathByPointer();
			if (arr != null) {
				for (int i = arr.length - 1; i >= 0; i--) {
					ISolidObject object = getAnimationPath(arr[i]);
					if (object != null) {
						showBounds.add(object.getShowBounds(dataType));
					}
				}
			}
		}
		// Object type 30 grows by its outer insets, converted from points to pixels on each side.
		if (getObjectType() == 30) {
			float left = getLeftOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float right = getRightOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float top = getTopOuterInset() * DlgUtility.POINT_TO_PIXEL;
			float bottom = getBottomOuterInset() * DlgUtility.POINT_TO_PIXEL;
			showBounds.x -= left;
			showBounds.y -= top;
			showBounds.width += right + left;
			showBounds.height += bottom + top;
		}
		return showBounds;
	}

	/**
	 * 获取显示尺寸。
	 *
	 * @param type
	 *            数据类型。
	 */
	public Rectangle2D.Float getBoundsByType(int type) {

		if (cachedBounds == null) {
			cachedBounds = new Rectangle2D.Float();
		}

		// Content size is reset before the dirty check, so any size change is included in the
		// bounds computed below.
		if (autoContentSize && contentChanged) {
			resetContentSize();
		}

		// The cache holds bounds for one data type only; asking for another type marks the path
		// dirty so the bounds are rebuilt for that type.
		if (cacheGen != type) {
			cacheGen = type;
			pathDirty = true;
		}

		// When the path is clean only text bounds are merged into the cache; this is cheaper than
		// a full rebuild but can only grow the cached rectangle.
		if (pathDirty) {
			cachedBounds = computeShowBounds(type, cachedBounds);
		} else if (type != 5 && ShapeObjectUtils.isSupportedObject(this)
				&& getDataByPointer() != null) {
			Rectangle2D size = getTextSize();
			if (isEditing() && !isJalsaLio()) {
				if (!cachedBounds.contains(size)) {
					cachedBounds.add(size);
				}
			} else if (type != 2) {
				if (getRectBounds(false).contains(size) || isJalsaLio()) {
				} else {
					cachedBounds.add(getRealTextSize().getBounds2D());
				}
			}

			else if (!getRectBounds(false).contains(size)) {
				pathDirty = true;
				return getBoundsByType(type);
			}
		}

		// If the computed bounds are empty while the object has a size, its own position and size
		// are used as a fallback.
		if (cachedBounds.equals(app.shape.ShapeUtil.emptyBounds) && (width != 0 || height != 0)) {
			cachedBounds.setRect(getX(), getY(), width, height);
		}

		return cachedBounds;
	}

	@Override
	public Shape getRealTextSize() {
		return getRealTextSize(true);
	}

	@Override
	public Shape getRealTextSize(boolean forUI) {
		SolidContentInterface solidContentInterface = getDataByPointer();
		if (solidContentInterface == null) {
			return null;
		}

		Rectangle2D shape;
		boolean isExtraTextContent = true;
		if (ShapeObjectUtils.isSupportedObject(this)) {
			shape = app.shape.edit.ShapeUtils.getTextBounds(this, 1.0, 1.0, null);
		} else {
			shape = getShapeByPointer().getTextSize();
		}

		// The shared transform is overwritten by each setToRotation call, so it must not be held
		// across calls.
		AffineTransform transform = ShapeObjectUtils.getSharedTransform();

		Rectangle2D textRect = shape;
		boolean userChecked = solidContentInterface.isEditing();
		int contentType = solidContentInterface.getContentType();
		boolean isText = contentType == 7;

		// Extra text content is off for text being edited outside JalsaLio, for text whose
		// attribute check is unset, and for non-text that is being edited.
		if (isText && (userChecked && !isJalsaLio()
				|| !CellAttributes.isChecked(attrTable, getTextAttRow(), getTextAttLib()))
				|| !isText && userChecked) {
			isExtraTextContent = false;
		}
		float totalAngle = getTotalAngle();

		float tempAngle = getSpinAngle();
		boolean shouldTransform = isText && totalAngle != 0
				|| isText && tempAngle != 0
				|| !isText && userChecked;

		// Without a transform, rotated text is centred on the shape's final centre and then turned
		// by the total angle about its own centre.
		if (!shouldTransform) {
			if (totalAngle != 0) {
				Point2D point = getFinalCenterPoint(1.0, 1.0, null);
				textRect.setFrame(textRect.getX() + point.getX() - textRect.getCenterX(),
						textRect.getY() + point.getY() - textRect.getCenterY(), textRect.getWidth(),
						textRect.getHeight());

				transform.setToRotation(totalAngle * Math.PI / 180, textRect.getCenterX(), textRect.getCenterY());
				return transform.createTransformedShape(textRect);
			} else {
				return shape;
			}
		} else if (isExtraTextContent) {
			double radians = totalAngle * Math.PI / 180;
			Point2D point = getFinalCenterPoint(1.0, 1.0, null);
			if (forUI && isExtraTextContent && (solidContentInterface.getContentType() == 7)) {
				int depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
				// Depths 1 to 3 add a quarter, half or three-quarter turn to the text direction; a
				// flip adds a further half turn.
				if (depth >= 1 && depth <= 3) {
					transform.setToRotation(radians, point.getX(), point.getY());
					Shape shape1 = transform.createTransformedShape(shape);
					Rectangle2D variRect;
					Rectangle2D textSrcRect = shape1.getBounds2D();

					//处理文字坐标问题
					transform.setToRotation(-radians, textSrcRect.getCenterX(), textSrcRect.getCenterY());
					variRect = transform.createTransformedShape(shape1).getBounds2D();
					double dx = 0;
					double directRotate = 0;
					if (depth == 1) {
						directRotate = Math.PI / 2;
					} else if (depth == 2) {
						directRotate = Math.PI;
					} else {
						directRotate = Math.PI * 3 / 2;
					}
					if (getFlip() >= 1) {
						directRotate = directRotate + Math.PI;
					}
					transform.setToRotation(directRotate, point.getX(), point.getY());
					double[] ds = new double[] { variRect.getCenterX(), variRect.getCenterY() };
					transform.transform(ds, 0, ds, 0, 1);
					double varW = variRect.getWidth();
					double varH = variRect.getHeight();
					variRect.setFrame(ds[0] - varW / 2, ds[1] - varH / 2, varW, varH);
					if (depth == 1) {
						totalAngle = totalAngle + 90;
					} else if (depth == 2) {
						totalAngle = totalAngle + 180;
					} else if (depth == 3) {
						totalAngle = totalAngle + 270;
					}
					transform.setToRotation(totalAngle * Math.PI / 180, variRect.getCenterX(), variRect.getCenterY());
					return transform.createTransformedShape(variRect);
				}
			}
			point = getFinalCenterPoint(1.0, 1.0, null);
			Shape frame = ShapeObjectUtils.rotateShape(point.getX(), point.getY(), radians, textRect);
			if (tempAngle != 0) {
				radians = tempAngle * Math.PI / 180;
				Rectangle2D var = getTextSize();
				frame = ShapeObjectUtils.rotateShape(var.getCenterX(), var.getCenterY(), radians, frame);
			}
			if (forUI) {
				return frame;
			}
			// For output other than the UI, the frame is turned back by the last angle used, the
			// spin angle when there is one, about its own bounding centre.
			Rectangle2D variRect = frame.getBounds2D();
			transform.setToRotation(-radians, variRect.getCenterX(), variRect.getCenterY());
			return transform.createTransformedShape(frame);
		} else if (!isText) {
			Point2D point = getFinalCenterPoint(1.0, 1.0, null);
			textRect.setFrame(textRect.getX() + point.getX() - textRect.getCenterX(),
					textRect.getY() + point.getY() - textRect.getCenterY(), textRect.getWidth(),
					textRect.getHeight());

		}
		return textRect;
	}

	@Override
	public Rectangle2D.Float getShowBounds() {
		return getShowBounds(1);
	}

	/**
	 * Resets the height/width scale and the direction from the current bounds.
	 */
    @Override
    public void resetLockParam(){
    	scale = 1;
		counter = 0;
    	Rectangle2D r = getRectBounds();
		// A zero width gives a scale of 0 rather than dividing by zero.
		if(r.getWidth() != 0){
			scale = r.getHeight() / r.getWidth();
		}
		else
			scale = 0;
		// The direction packs the signs into bits: 1 for a negative width and 2 for a negative
		// height, so both negative gives 3.
		if(r.getWidth() < 0 )
			counter++;
		if(r.getHeight() < 0 )
			counter+=2;
    }

	/**
	 * Updates the sign of the scale and the direction from the shape's bounds.
	 */
    @Override
    public void updateLockParam(){
    	Rectangle2D.Float r = getShapeByPointer().getRectBounds();
		// The scale's sign follows whether the width and height have opposite signs; its magnitude
		// is kept from the last reset.
		boolean flag = (r.width * r.height < 0);
		if(flag && scale > 0 || !flag && scale < 0)
			scale = -scale;
		counter = 0;
		if(r .width< 0)
			counter++;
		if(r.height < 0)
			counter+=2;
    }

    /**
     * Returns the scale between height and width.
     * 
     * @return The scale.
     */
    @Override
    public double getHWScale(){
    	return scale;
    }

    /**
     * Returns the direction.
     * 
     * @return The direction.
     */
    @Override
    public int getDirection(){
    	return counter;
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(true)</code>.
     *
     * @return The image.
     */
    @Override
    public Image getViewImage() {
        return getViewImage(true);
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(transparent, true)</code>.
     *
     * @param transparent Whether the background stays transparent.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent) {
        return getViewImage(transparent, true);
    }

    /**
     * Returns the image of the solid object.
     * Calls <code>getViewImage(transparent, false, true)</code>.
     *
     * @param transparent Whether the background stays transparent.
     * @param clipped     Not passed on.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent, boolean clipped) {
        return getViewImage(transparent, false, true);
    }

    /**
     * Returns the image of the solid object.
     *
     * @param transparent Whether the background stays transparent.
     * @param clipped Whether clipping.
     * @param separated Whether the image is one pixel smaller in each direction.
     * @return The image.
     */
    @Override
    public Image getViewImage(boolean transparent, boolean clipped, boolean separated) {
        boolean showBoundsChanged = getAnimationPathByPointer() != null || isShowBoundsChanged();
        // The flag is set both before and after getShowBounds(4), so any change that call makes to
        // it is undone; animation paths force it on.
        setShowBoundsChanged(showBoundsChanged);
        Rectangle2D.Float rect = getShowBounds(4);
        setShowBoundsChanged(showBoundsChanged);
        // Truncating to int drops the fraction before padding, so a width of 10.7 becomes 11 when
        // separated and 12 otherwise; the extra pixel keeps the stroke on the far edge inside the
        // image.
        rect.width = (int)rect.width + (separated ? 1 : 2);
        rect.height = (int)rect.height + (separated ? 1 : 2);
        // An empty rectangle yields no image; this is checked after padding, so only bounds that
        // still equal the empty rectangle stop here.
        if (rect.equals(app.shape.ShapeUtil.emptyBounds)) return null;
        if (rect.width < 1) rect.width = 1;
        if (rect.height < 1) rect.height = 1;
        cachedImage = getBufferedImage(rect);
        Graphics2D cacheGraphics = (Graphics2D) cachedImage.getGraphics();
        cacheGraphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        cacheGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (!transparent) {
            cacheGraphics.setColor(Color.white);
            cacheGraphics.fillRect(0, 0, cachedImage.getWidth(), cachedImage.getHeight());
        }
        // The origin is shifted by minus the show bounds, so the shape's top-left effect edge
        // lands on pixel (0,0) of the image; separated passes -1 and otherwise 1.
        paint(cacheGraphics, 1.0, 1.0, new Point2D.Float(-(float) rect.getX(), -(float) rect.getY()), false, clipped, separated ? -1 : 1, 0, false);
        cacheGraphics.dispose();
        return cachedImage;
    }

    /**
     * Returns the BufferedImage of the solid object.
     * @param rect The bounds of the image.
     * @return The image.
     */
	@Override
	public BufferedImage getBufferedImage(Rectangle2D rect) {
		// The cached image is reused only when both integer dimensions match; otherwise a new ARGB
		// image is made and the old one is dropped.
		if (cachedImage == null
				|| (int) rect.getWidth() != cachedImage.getWidth()
				|| (int) rect.getHeight() != cachedImage.getHeight()) {
			cachedImage = null;
			cachedImage = new BufferedImage((int) rect.getWidth(), (int) rect
					.getHeight(), BufferedImage.TYPE_INT_ARGB);
		} else {
			// A reused image is cleared pixel by pixel to all-zero ARGB, which is fully
			// transparent, so nothing painted earlier shows through.
			WritableRaster raster = cachedImage.getRaster();
			int minX = raster.getMinX();
			int minY = raster.getMinY();
			int maxX = minX + raster.getWidth();
			int maxY = minY + raster.getHeight();
			int[] p = new int[4];
			for (int x = minX; x < maxX; x++) {
				for (int y = minY; y < maxY; y++) {
					raster.setPixel(x, y, p);
				}
			}
		}

		return cachedImage;

	}

    /**
     * Sets whether to print the background.
     * @param imageDirty   Whether to print the background.
     */
	@Override
	public void setPrintBackground(boolean imageDirty) {
		this.imageDirty = imageDirty;
	}

	/**
	 * Returns whether to print the background.
       * @return Whether to print the background.
       */
    @Override
    public boolean isPrintBackground() {
        return imageDirty;
    }

	/**
	 * Sets the made-image flag.
       * @param inverted  The flag.
       */
	@Override
	public void setMadeImage(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * Returns the made-image flag.
       * @return The flag.
       */
	@Override
	public boolean getMadeImage() {
		return inverted;
	}

   /**
    * Builds, caches and paints the stroke outline of a shape. The outline depends on the stroke,
    * the end codes, the offset, the adjust values and the anchor; the hash of these decides
    * whether the cached GeneralPath can be reused.
    */
   protected void drawShape( Graphics2D g2d, Shape gp, BasicStroke bs, int capEc, int dashEc,  IBaseShape base, double x, double y,  boolean cache, Point2D anchor,  boolean isDraw) {

    Object aObject = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING );
    boolean antiAliasOff = false;
    // Unrotated or quarter-turned shapes of kinds 1, 109 and 202 are the case where the prior
    // antialias hint is saved for restoring at the end.
    if ( (getViewRotateAngle()%90) == 0 && ((shapeKind == 1 || shapeKind == 109 || shapeKind == 202))) {
        antiAliasOff = true;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
    }

    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

    int sum = 0;
    int[] adj = base.getAdj();
    if (adj != null) {
        for (int i = 0; i < adj.length; i++) {
            sum += adj[i];
        }
    }

    int index = ShapeUtil.hashObjects(new Object[]{
            gp.getBounds2D(),
            bs.getLineWidth(),
            bs.getLineJoin(),
            bs.getEndCap(),
            capEc,
            dashEc,
            x,
            y,
            sum,
            anchor
            });

    // The hash covers the outline bounds, stroke width, join, cap, both end codes, the offset, the
    // sum of the adjust values and the anchor; any change to one of these sets the shared static
    // flag so the stroke path is rebuilt on this pass.
    if( index!=cachedIndex ) { //如果缓存这次必须重新计算！！！
        debugMode = true;
        cachedIndex = index;
    }

	boolean nocache = false;

	// 只有非绘制状态、有锚点，且锚点不在原点或没有布局缓存时才使用缓存路径
	if( isDraw || ShapeUtil.isSessionActive() || cache || anchor==null || (attrCache!=null&&anchor.getX()==0&&anchor.getY()==0) ){
		nocache = true;
	}
	// With nocache set, path starts as null, so a new GeneralPath is always built and the cached
	// one is neither reused nor overwritten.
	GeneralPath path = nocache?null:cachedPath;
	// The path is rebuilt when the hash changed since the last build or when no usable cached path
	// exists; otherwise the cached stroke outline is filled as it is.
	if ( debugMode || path==null) {
		if( path==null){
			path = new GeneralPath();
		}
		else{
			path.reset();
		}
        int j = bs.getLineJoin();
        int endcap = bs.getEndCap();

        // Shape types 728 and 106 never use join code 0; it is promoted to 2 before the stroke
        // path is built.
        if ((getShapeType()==728 || getShapeType()==106) && j == 0) {
            j = 2;
        }

        PathStyler pathStyler = new PathStyler();

		if( AttLibUtil.isStandardContent(this) ){
			float[] arrowSizes = null;

			if(arrowSizes == null || arrowSizes.length != 2){
				arrowSizes = new float[2];
			}

			float[] arrowHead = PathStyler.createArrowHead(0, bs.getLineWidth(), arrowSizes, AttLibUtil.isStandardContent(this),base);

			// 需要合并时，先求箭头路径与原形状的并集，再生成描边路径
			if (pathStyler.needsBooleanUnion(gp) && ((getShapeType() != 728)&&(getShapeType()!=106))) {
                // The styler is switched to open for the arrow pass and back to closed before the
                // final stroke, so later calls on the same styler see the closed setting.
                pathStyler.setClosed(false);
                GeneralPath tempPath = pathStyler.buildStrokePath(gp, base, arrowHead, 0, 0, 0, 0);
                pathStyler.setClosed(true);
                Area areaTemp = new Area(tempPath);
                areaTemp.add(new Area(gp));
                Shape tempShape = pathStyler.buildReversedOutline(areaTemp, base);
                path = pathStyler.buildStrokePath(tempShape, base, dashPattern, capEc, j, endcap, dashEc);
			} else {
                path = pathStyler.buildStrokePath(gp, base, dashPattern, capEc, j, endcap, dashEc);
            }
		}
		else {
            path = pathStyler.buildStrokePath(gp, base, dashPattern, capEc, j, endcap, dashEc);
        }


		// Only a path built under caching conditions is stored, so a path made for drawing or for
		// a session never replaces the cached outline.
		if (!nocache ) {
			this.cachedPath = path;
		}
		// Clearing the static flag after a rebuild means the next object with an unchanged hash
		// reuses its own cache; the flag is class-wide, so it is shared by every instance.
		debugMode = false;
	}

    // When not drawing, the prebuilt stroke outline is filled with the current paint; when
    // drawing, the fill goes through the clip-based helper below.
    if (!isDraw) {
            g2d.fill(path);
        } else{
            fillOrStrokeShape(g2d, bs, path, g2d.getPaint());
        }

	// The saved antialias hint is put back only when this method had switched it off at entry.
	if (antiAliasOff) {
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, aObject);
	}

}

/**
 * Paints inside the given outline by clipping to it. The previous clip is saved first and restored
 * at the end, so callers keep their clip region.
 */
private void fillOrStrokeShape(Graphics2D g2d, BasicStroke bs,Shape gp, Paint p) {
	if (bs != null) {
		g2d.setStroke(bs);
	}
	Shape ss = g2d.getClip();
	g2d.clip(gp);
	Rectangle rec = gp.getBounds();
	if( p instanceof Color){
		// On a print surface a solid color is painted as a pattern image stretched over the
		// outline bounds; elsewhere the outline is filled directly. Non-color paints go through
		// PrintPainter over the bounds.
		if (g2d instanceof FontConfig && ((FontConfig)g2d).getTarget() instanceof PrintSurface) {
			Image img = PatternFactory.createPatternImage(null, (Color) p, rec);

			g2d.drawImage(img,rec.x,rec.y,rec.width,rec.height,null);
		} else {
            g2d.fill(gp);
        }

	}
	else {
        emo.file.print.LineChain.fill(g2d, rec);
    }

	g2d.setClip(ss);
}

/**
 * Zero removes the hide attribute entirely instead of storing 0; getHide reports 0 for a missing
 * or invalid value either way.
 */
public void setHide(int isHide){
	if( isHide==0 ){
		this.attributes = DoorsUtil.removeAttr(attributes, 32602);
	}
	else{
		this.attributes = DoorsUtil.setValue(attributes, 32602, isHide, false);
	}
}

public int getHide(){
	int iv = DoorsUtil.getValue(attributes, 32602);
	return DoorsUtil.isValid(iv) ? iv:0;
}

/**
 * Flipping is ignored when the shape cannot flip or its position is locked. A real change marks
 * the shape moved and visible; the stored flag is 1 or 0, and the cached rotation angle is reset
 * to NaN so it is recomputed.
 */
public void setHorizontalFlip(boolean b) {
	if (!isCanFlip() || isLockLocation()){
		return;
	}

	if (isHorizontalFlip() != b) {
		this.moved = true;
		this.visible = true;
	}

	// Writing the attribute yields a new shared attribute row id, which must be stored back
	// through setShareAttLib or the change is lost.
	int attsID = this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -415, (b ? 1 : 0));
	setShareAttLib(attsID);
	this.cachedRotateAngle = Float.NaN;
}

public boolean isHorizontalFlip() {
	if (this.attrTable.getInt(getSolidAttRow(), getLevel(), -415) == 1)
		return true;
	else {
        return false;
    }
}

public void setVerticalFlip(boolean b) {
	if (!isCanFlip()|| isLockLocation())
		return;
	if (isVerticalFlip() != b) {
		this.moved = true;
		this.visible = true;
	}
	int attsID = this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -416, (b ? 1 : 0));
	setShareAttLib(attsID);
	this.cachedRotateAngle = Float.NaN;
}

public boolean isVerticalFlip() {
	if (this.attrTable.getInt(getSolidAttRow(), getLevel(), -416) == 1)
		return true;
	else {
        return false;
    }
}

//设置旋转的角度
public void setRotateAngle(float release) {
	// A changed angle sets clipEnabled when the 3D attributes are enabled and sets moved
	// otherwise. The angle is stored even when unchanged, the cached angle is reset, and the shape
	// is flagged changed with code 2.
	if (isCanRotate() && !isLockLocation()) {
		if (release != getRotateAngle()) {
			if( CellAttributes2.isEnabledAt( getShareAttLib(), getThreeDAttRow(), getThreeDAttLib() )){
				clipEnabled=true;
			}
			else{
				moved=true;
			}
		}
		int t = this.attrTable.setFloat(getSolidAttRow(), getLevel(), -457, release);
		setShareAttLib(t);
		this.cachedRotateAngle = Float.NaN;
		setShapeChanged(2);
		// JalsaLio 节点需要同步旋转
		if (!lineWidthSet&&getJalsaLio_NodeType()!= -1) {
			setJalsaLioChangeRotateAngle(true);
		}
	}
}

public float getRotateAngle() {
	float ang = this.attrTable.getAttrFloat(getSolidAttRow(), getLevel(), -457);
	// A missing or invalid stored angle reads as 0 degrees.
	return DoorsUtil.isValid(ang)?ang:0.0F;
}

public void setLockRatio(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -417,b ));

}

public int getLockRatio() {
	int v = this.attrTable.getInt(getSolidAttRow(), getLevel(),-417);
	return DoorsUtil.isValid(v)?v:0 ;
}

public void setHalfDrag(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -418, b));
}

public int getHalfDrag() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -418);
	// Half drag, print mode and delete mode default to 1 when unset, while the lock values default
	// to 0.
	return DoorsUtil.isValid(i) ? i: 1;
}

public void setPrintMode(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -419, b));
}

public int getPrintMode() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -419);
	return DoorsUtil.isValid(i)? i:1;
}

public void setDeleteMode(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -420, b));
}

public int getDeleteMode() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -420);
	return DoorsUtil.isValid(i)?i:1;
}

/**
 * 设置位置是否锁定。
 */
public void setPositionLock(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -421, b));
}

public int getPositionLock() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -421);
	return DoorsUtil.isValid(i) ? i : 0;
}

/**
 * 设置尺寸是否锁定。
 */
public void setSizeLock(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -414, b));
}

public int getSizeLock() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -414);
	return DoorsUtil.isValid(i) ? i : 0;
}

/**
 * 设置内容是否锁定。
 */
public void setContentLock(int b) {
	setShareAttLib(this.attrTable.setAttribute(getSolidAttRow(), getLevel(), -422, b));
}

public int getContentLock() {
	int i = this.attrTable.getInt(getSolidAttRow(), getLevel(), -422);
	return DoorsUtil.isValid(i) ? i : 0;
}

	public void setFillAttLib(int index)
	{
		setFillAttLib(index,false);
	}

	public void setFillAttLib(int index,boolean isnew){
		// Setting the same index again is a no-op unless isnew is set. With isnew the old
		// reference is not released (-1 triplet), so the new index is registered as a fresh
		// reference.
		if(!isnew && (this.fillAttIndex == index)){
			return;
		}
		if (isnew) {
			this.fillAttIndex = this.attrTable.recordEdit(-1,-1,-1, getFillAttRow(), index, this.document.size());
		} else
			this.fillAttIndex = this.attrTable.recordEdit(
				getFillAttRow(),
				this.fillAttIndex,
				this.document.size(),
				getFillAttRow(),
				index,
				this.document.size());
		// Any existing effect image is discarded because it was rendered with the previous fill.
		if (effectFlags != 0) {
			clearEffectImage();
		}
	}

	public int getFillAttLib(){
		return this.fillAttIndex;
	}

	public void setLineAttLib(int index){
		setLineAttLib(index, false);
	}

	public void setLineAttLib(int index,boolean isnew){
		if ((!isnew) && (this.lineAttLib == index)) {
			return;
		}
		if (isnew)
			this.lineAttLib = this.attrTable.recordEdit( -1,-1,-1, getLineAttRow(), index, this.document.size());
		else
			this.lineAttLib = this.attrTable.recordEdit(
				getLineAttRow(),
				this.lineAttLib,
				this.document.size(),
				getLineAttRow(),
				index,
				this.document.size());
		if (effectFlags != 0) {
			clearEffectImage();
		}
	}

	public int getLineAttLib(){
		return this.lineAttLib;
	}

	public void setLineOtherLib(int index)
	{
		setLineOtherLib(index,false);
	}

	public void setLineOtherLib(int index,boolean isnew){
		if((!isnew) && (this.lineOtherIndex == index)){
			return;
		}
		if(isnew){
			// The other-line index is registered under the fill attribute row, the same row as
			// setFillAttLib.
			this.lineOtherIndex =this.attrTable.recordEdit(-1,-1,-1, getFillAttRow(), index, this.document.size());
		} else{
			this.lineOtherIndex = this.attrTable.recordEdit(
				getFillAttRow(),
				this.lineOtherIndex,
				this.document.size(),
				getFillAttRow(),
				index,
				this.document.size());
		}
		if(effectFlags !=0 ){
			clearEffectImage();
		}
	}

	public int getLineOtherLib(){
		return this.lineOtherIndex;
	}

	public void setThreeDAttLib(int index)
	{
		setThreeDAttLib(index,false);
	}

	public void setThreeDAttLib(int index,boolean isnew){
		if ((!isnew) && (this.threeDAttIndex == index))
			return;
		if (isnew)
			this.threeDAttIndex = this.attrTable.recordEdit(-1,-1,-1, getThreeDAttRow(), index, this.document.size());
		else
			this.threeDAttIndex =this.attrTable.recordEdit(
			getThreeDAttRow(),
			this.threeDAttIndex,
			this.document.size(),
			getThreeDAttRow(),
			index,
			this.document.size());
	}

	public int getThreeDAttLib(){
		return this.threeDAttIndex;
	}

	public void setShadowAttLib(int index)
	{
		setShadowAttLib(index,false);
	}

	public void setShadowAttLib(int index,boolean isnew){
		// Objects of type 14 never take a shadow attribute; the call is ignored.
		if (getObjectType() == 14) {
			return;
		}
		if ((!isnew) && (this.shadowAttIndex == index))
			return;
		if (isnew)
			this.shadowAttIndex = this.attrTable.recordEdit(-1,-1,-1, getShadowAttRow(), index, this.document.size());
		else
			this.shadowAttIndex =
				this.attrTable.recordEdit(
					getShadowAttRow(),
					this.shadowAttIndex,
					this.document.size(),
					getShadowAttRow(),
					index,
					this.document.size());
	}

	public int getShadowAttLib(){
		return this.shadowAttIndex;
	}

	public void setTextAttLib(int index)
	{	setTextAttLib(index,false);
	}

	public void setTextAttLib(int index,boolean isnew){
		if ((!isnew) && (this.textAttIndex == index))
			return;
		// The two text values are read under the old index before it is replaced, so the JalsaLio
		// checks below can compare the old and new settings.
		int bf = this.attrTable.getInt(getTextAttRow(),textAttIndex,-424);
		int bsf = this.attrTable.getInt(getTextAttRow(),textAttIndex,-429);
		if (isnew)
			this.textAttIndex = this.attrTable.recordEdit(-1,-1,-1, getTextAttRow(), index, this.document.size());
		else

			this.textAttIndex = this.attrTable.recordEdit(
				getTextAttRow(),
				this.textAttIndex,
				this.document.size(),
				getTextAttRow(),
				index,
				this.document.size());
		// The content attached to this shape is notified with code 1 after the text attribute
		// changes.
		SolidContentInterface sci = getDataByPointer();
		if(sci!=null){
			sci.fireAttrChange(1);
		}

		if (!lineWidthSet&&getJalsaLio_NodeType()!= -1) { // jalsaLio
			// 设置文本后处理Smart属性。
			if(this.attrTable.getInt(getTextAttRow(),index,-424)!=bf){
				setJalsaLioChange(true,6);
			}
			if(this.attrTable.getInt(getTextAttRow(),index,-429)!=bsf){
				setJalsaLioChange(true,7);
			}
		}
	}

	public int getTextAttLib(){
		return this.textAttIndex;
	}

	public void setRegroupIDPointer(int index){
		this.attributes = DoorsUtil.setValue(this.attributes, 32721, index,false);
	}

	public int getRegroupIDPointer(){
		return DoorsUtil.getValue(this.attributes,32721);
	}

	public void setRegroupIDByPointer(int[] ids){
		int id = getRegroupIDPointer();
		// With no valid group pointer, a null list leaves nothing to store and returns; otherwise
		// the list is added to table 27 and its index stored. With a pointer, the entry is
		// replaced in place, and a null list also resets the pointer to -1.
		if (!DoorsUtil.isValid(id)|| (id==-1)) {
			if (ids == null) {
                return;
            }
			int index = this.document.indexOfValue(27, ids);
			this.attributes = DoorsUtil.setValue(this.attributes, 32721, index, false);
		} else {
			this.document.replaceItem(27, id, ids);
			if (ids == null)
				this.attributes = DoorsUtil.setValue(this.attributes, 32721, -1, false);
		}
	}

	public int[] getRegroupIDByPointer(){
		int index = getRegroupIDPointer();
		return (int[])this.document.getEntry(27, index);
	}

	public void setParentObject(Object solidParent){
		userData = solidParent;
		if (solidParent instanceof ISolidObject && (getObjectType() == 20)) {
			setAnimationParentObjectColumn(((ISolidObject)solidParent).getColumnNumber());
		}
		// For node type 1 the parent records this shape's column as its boss; the parent must then
		// be an ISolidObject or the cast fails.
		if (userData != null && getNodeType() == 1) {
            ((ISolidObject)userData).setBoss(getColumnNumber());
        }
	}

	public Object getParentObject(){
		// For type 20 a missing parent is looked up lazily from table 49 by the stored animation
		// parent column.
		if (userData == null && getObjectType() == 20) {
			userData = (ISolidObject)this.document.getEntry(49,getAnimationParentObjectColumn());
		}

		// A shape never reports itself as its own parent.
		if(userData == this)
			return null;
		else
			return userData;
	}

	public void setSubPointer(int index){
		this.attributes = DoorsUtil.setValue(this.attributes, 32722, index,false);
	}

	public int getSubPointer(){
		return DoorsUtil.getValue(this.attributes,32722);
	}

	public void setSubByPointer(int[] ids){
		setSubByPointer(ids,true);
	}

	public void setSubByPointer(int[] ids, boolean deep){
		// Without deep, or when no sub list is stored yet, the list is added to table 38 and its
		// index stored, -1 for null. Otherwise the existing entry is replaced in place.
		if ((!deep)||(getSubByPointer() == null)) {
			int index = this.document.indexOfValue(38, ids);
			if (ids == null) {
                index = -1;
            }
			this.attributes = DoorsUtil.setValue(this.attributes, 32722, index, false);
		} else {
			this.document.replaceItem(38, getSubPointer(), ids);
			if (ids == null)
				this.attributes = DoorsUtil.setValue(this.attributes, 32722, -1, false);
		}
	}

	public int[] getSubByPointer(){
		int index = getSubPointer();
		return (int[])this.document.getEntry(38, index);
	}

	public void setSurroundPointsXPointer(int index){
		this.attributes = DoorsUtil.setValue(this.attributes, 32723, index,false);
	}

	public int getSurroundPointsXPointer(){
		return DoorsUtil.getValue(this.attributes,32723);
	}

	public void setSurroundPointsXByPointer(Object ias){
		int index = this.document.indexOfValue(34, ias);
		this.attributes = DoorsUtil.setValue(this.attributes, 32723, index, false);
	}

	public Object getSurroundPointsXByPointer(){
		int index = getSurroundPointsXPointer();
		return this.document.getEntry(34, index);
	}

	public void setSurroundPointsYPointer(int index){
		this.attributes = DoorsUtil.setValue(this.attributes, 32724, index,false);
	}

	public int getSurroundPointsYPointer(){
		return DoorsUtil.getValue(this.attributes,32724);
	}

	public void setSurroundPointsYByPointer(Object ias){
		int index = this.document.indexOfValue(34, ias);
		this.attributes = DoorsUtil.setValue(this.attributes, 32724, index, false);
	}

	public Object getSurroundPointsYByPointer(){
		int index = getSurroundPointsYPointer();
		return this.document.getEntry(34, index);
	}

	public void setConnectorsByPointer(Vector vc){
		this.children = vc;
	}

	public Vector getConnectorsByPointer(){
		return this.children;
	}

	public void setActionMovePointer(int index) {
		this.attributes = DoorsUtil.setValue(this.attributes, 32726, index, false);
	}

	public int getActionMovePointer() {
		return DoorsUtil.getValue(this.attributes, 32726);
	}

	public void setActionMoveByPointer(ChartElement move) {
		int index = this.document.indexOfValue(29, move);
		this.attributes = DoorsUtil.setValue(this.attributes, 32726, index, false);
	}

	public ChartElement getActionMoveByPointer() {
		int index = getActionMovePointer();
		return (ChartElement)this.document.getEntry(29, index);
	}

	public void setActionClickPointer(int index) {
		this.attributes = DoorsUtil.setValue(this.attributes, 32727, index, false);
	}

	public int getActionClickPointer() {
		return DoorsUtil.getValue(this.attributes, 32727);
	}

	public void setActionClickByPointer(ChartElement click) {
		int index = this.document.indexOfValue(29, click);
		this.attributes = DoorsUtil.setValue(this.attributes, 32727, index, false);
	}

	public ChartElement getActionClickByPointer() {
		int index = getActionClickPointer();
		return (ChartElement)this.document.getEntry(29, index);
	}

	public void setHyperLinkPointer(int index) {
		this.attributes = DoorsUtil.setValue(this.attributes, 32728, index, false);
	}

	public int getHyperLinkPointer() {
		return DoorsUtil.getValue(this.attributes, 32728);
	}

	public void setHyperLinkByPointer(Object link) {
		if(link != null){
			int index = this.document.indexOfValue(30, link);
			this.attributes = DoorsUtil.setValue(this.attributes, 32728, index, false);
		}else{
			this.attributes = DoorsUtil.removeAttr(this.attributes, 32728);
		}
	}

	public Object getHyperLinkByPointer() {
		int index = getHyperLinkPointer();
		return this.document.getEntry(30, index);
	}

	public void setPositionModify(boolean bool) {
		// Attribute 16001 is a bit set: 1 for position, 2 for shape type, 4 for rotation. When
		// unset it is started from just the requested bit, e.g. setRotateModify(true) on an empty
		// value stores 4.
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			modify = bool ? 1 : 0;
		else
			modify = bool ? (modify | 1) : (modify & 0xfffe);
		this.attributes = DoorsUtil.setValue(this.attributes,16001,modify,false);
	}

	public boolean isPositionModify() {
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			return false;
		return (modify & 1) != 0;
	}

	public void setShapeTypeModify(boolean bool){
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			modify = bool ? 2 : 0;
		else
			modify = bool ? (modify | 2) : (modify & 0xffd);
		this.attributes = DoorsUtil.setValue(attributes, 16001, modify,false);
	}

	public boolean isShapeTypeModify(){
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			return false;
		return (modify & 2) != 0;
	}

	public void setRotateModify(boolean bool){
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			modify = bool ? 4 : 0;
		else
			modify = bool ? (modify | 4) : (modify & 0xffb);
		this.attributes = DoorsUtil.setValue(attributes, 16001, modify,false);
	}

	public boolean isRotateModify(){
		int modify = DoorsUtil.getValue(attributes, 16001);
		if (!DoorsUtil.isValid(modify))
			return false;
		return (modify & 4) != 0;
	}

	/**
	 * 设置自选图形的type为placeholder类型。
	 */
	public void setPlaceHolderType(int type){
		// -1 is stored as 0, and getPlaceHolderType reports 0 for any value of 104 or more.
		if (type == -1) {
            type = 0;
        }
		attributes=DoorsUtil.setValue(attributes, 16002, type,false);
	}

	/**
	 * 获得自选图形的type为placeholder类型。
	 */
	public int getPlaceHolderType(){
		int type = DoorsUtil.getValue(attributes, 16002);
		type = (DoorsUtil.isValid(type) && (type < 104)) ? type : 0;
		return type;
	}

	@Override
	public void setAnimationPathPointer(int animationPathPointer) { 
	    attributes = DoorsUtil.setValue(attributes, 32729, animationPathPointer, false);
	}

	@Override
	public int getAnimationPathPointer() {
	    return DoorsUtil.getValue(attributes, 32729);
	}

	@Override
	public void setAnimationPathByPointer(int[] animationPath) {
	    int animationPathPointer = getAnimationPathPointer();
	    // An invalid or -1 pointer means no entry is held yet. A new entry is added only for a
	    // non-null path, so a null path leaves it unset. Once a pointer exists, the entry is
	    // replaced in place. Replacing it with null also resets the pointer to -1, so the next
	    // non-null path adds a fresh entry.
	    if (!DoorsUtil.isValid(animationPathPointer) || animationPathPointer == -1) {
	        if (animationPath != null) {
	            animationPathPointer = document.indexOfValue(40, animationPath);
	            attributes = DoorsUtil.setValue(attributes, 32729, animationPathPointer, false);
	        }
	    } else {
	        document.replaceItem(40, animationPathPointer, animationPath);
	        if (animationPath == null) {
	            attributes = DoorsUtil.setValue(attributes, 32729, -1, false);
	        }
	    }
	}

	@Override
	public int[] getAnimationPathByPointer() {
	    // Only application type 2 keeps an animation path. Every other type gets null whatever the
	    // pointer holds.
	    if (applicationType != 2)
	        return null;
	    int animationPathPointer = getAnimationPathPointer();
	    return (int[]) document.getEntry(40, animationPathPointer);
	}

	// Marks one of the cached start/end rows or columns as stale so it is read again.
	@Override
	public void changeRC(int code) {
	    // Codes map to the caches as follows: 1 is the start column, 2 the start row, 3 the end
	    // column and 4 the end row. Any other code is ignored.
	    switch (code) {
	        case 1:
	            showHandles = true;
	            break;
	        case 2:
	            showBorder = true;
	            break;
	        case 3:
	            endColumnStale = true;
	            break;
	        case 4:
	            showText = true;
	            break;
	    }
	}

	@Override
	public void setStartRow(int startRow) {
	    attributes = DoorsUtil.setValue(attributes, 16003, startRow, false);
	    showBorder = true;
	}

	@Override
	public int getStartRow() {
	    // The cache is cleared before reading. An invalid stored value is cached as read and
	    // reported as -1 on every call until the row is set again.
	    if (showBorder) {
	        showBorder = false;
	        attrRefS = DoorsUtil.getValue(attributes, 16003);
	    }
	    return DoorsUtil.isValid(attrRefS) ? attrRefS : -1;
	}

	@Override
	public void setStartColumn(int startColumn) {
	    attributes = DoorsUtil.setValue(attributes, 16004, startColumn, false);
	    showHandles = true;
	}

	@Override
	public int getStartColumn() {
	    if (showHandles) {
	        showHandles = false;
	        attrRefR = DoorsUtil.getValue(attributes, 16004);
	    }
	    return DoorsUtil.isValid(attrRefR) ? attrRefR : -1;
	}

	@Override
	public void setStartCellHorScale(float cellHorScale) {
	    attributes = DoorsUtil.setFloat(attributes, 16005, cellHorScale, false);
	}

	@Override
	public float getStartCellHorScale() {
	    float startCellHorScale = DoorsUtil.getFloat(attributes, 16005);
	    // An unset scale reads as 0. The same applies to the other three cell scale getters.
	    return DoorsUtil.isValid(startCellHorScale) ? startCellHorScale : 0;
	}

	@Override
	public void setStartCellVerScale(float cellVerScale) {
	    attributes = DoorsUtil.setFloat(attributes, 16006, cellVerScale, false);
	}

	@Override
	public float getStartCellVerScale() {
	    float startCellVerScale = DoorsUtil.getFloat(attributes, 16006);
	    return DoorsUtil.isValid(startCellVerScale) ? startCellVerScale : 0;
	}

	@Override
	public void setEndRow(int endRow) {
	    // The cache is marked stale as well as written, so the next getEndRow reads the new value.
	    showText = true;
	    attributes = DoorsUtil.setValue(attributes, 16007, endRow, false);
	}

	@Override
	public int getEndRow() {
	    if (showText) {
	        attrLibIndex = DoorsUtil.getValue(attributes, 16007);
	        showText = false;
	    }
	    return DoorsUtil.isValid(attrLibIndex) ? attrLibIndex : -1;
	}

	@Override
	public void setEndColumn(int endColumn) {
	    endColumnStale = true;
	    attributes = DoorsUtil.setValue(attributes, 16008, endColumn, false);
	}

	@Override
	public int getEndColumn() {
	    if (endColumnStale) {
	        endColumnStale = false;
	        attrRefT = DoorsUtil.getValue(attributes, 16008);
	    }
	    return DoorsUtil.isValid(attrRefT) ? attrRefT : -1;
	}

	@Override
	public void setEndCellHorScale(float cellHorScale) {
	    attributes = DoorsUtil.setFloat(attributes, 16009, cellHorScale, false);
	}

	@Override
	public float getEndCellHorScale() {
	    float endCellHorScale = DoorsUtil.getFloat(attributes, 16009);
	    return DoorsUtil.isValid(endCellHorScale) ? endCellHorScale : 0;
	}

	@Override
	public void setEndCellVerScale(float cellVerScale) {
	    attributes = DoorsUtil.setFloat(attributes, 16010, cellVerScale, false);
	}

	@Override
	public float getEndCellVerScale() {
	    float endCellVerScale = DoorsUtil.getFloat(attributes, 16010);
	    return DoorsUtil.isValid(endCellVerScale) ? endCellVerScale : 0;
	}

	@Override
	public void setCellPosition(int cellPosition) {
	    // Only node type 0 stores a cell position. Calls on any other node type change nothing.
	    if (getNodeType() == 0) {
	        attributes = DoorsUtil.setValue(attributes, 16011, cellPosition, false);
	    }
	}

	@Override
	public int getCellPosition() {
	    int cellPosition = DoorsUtil.getValue(attributes, 16011);
	    // Only 0, 1 and 2 are accepted. An unset or out-of-range value reads as 0, so a stored 5
	    // gives 0.
	    return DoorsUtil.isValid(cellPosition) && cellPosition >= 0
	            && cellPosition <= 2 ? cellPosition : 0;
	}

	@Override
	public void setCommentRow(int commentRow) {
	    // The comment point is flagged as changed before the row is written, so both setters
	    // always raise the flag.
	    setCommentPointChange(true);
	    attributes = DoorsUtil.setValue(attributes, 16029, commentRow, false);
	}

	@Override
	public int getCommentRow() {
	    int commentRow = DoorsUtil.getValue(attributes, 16029);
	    return !DoorsUtil.isValid(commentRow) ? -1 : commentRow;
	}

	@Override
	public void setCommentColumn(int commentColumn) {
	    setCommentPointChange(true);
	    attributes = DoorsUtil.setValue(attributes, 16030, commentColumn, false);
	}

	@Override
	public int getCommentColumn() {
	    int commentColumn = DoorsUtil.getValue(attributes, 16030);
	    return !DoorsUtil.isValid(commentColumn) ? -1 : commentColumn;
	}

	@Override
	public void setCommentVisible(int commentVisible) {
	    attributes = DoorsUtil.setValue(attributes, 16031, commentVisible, false);
	}

	@Override
	public int getCommentVisible() {
	    return DoorsUtil.getValue(attributes, 16031);
	}

	@Override
	public void setPathObjectInfo(int type) {
	    attributes = DoorsUtil.setValue(attributes, 16032, type, false);
	}

	@Override
	public int getPathObjectInfo() {
	    int type = DoorsUtil.getValue(attributes, 16032);
	    // A stored Integer.MAX_VALUE is reported as 9. Every other value is returned unchanged.
	    return type == Integer.MAX_VALUE ? 9 : type;
	}

	@Override
	public void setWpCommentStart(int start) {
	    attributes = DoorsUtil.setValue(attributes, 16014, start, false);
	}

	@Override
	public int getWpCommentStart() {
	    return DoorsUtil.getValue(attributes, 16014);
	}

	@Override
	public void setWpCommentEnd(int end) {
	    attributes = DoorsUtil.setValue(attributes, 16015, end, false);
	}

	@Override
	public int getWpCommentEnd() {
	    return DoorsUtil.getValue(attributes, 16015);
	}

	@Override
	public void setWpCommentAuthor(int author) {
	    attributes = DoorsUtil.setValue(attributes, 16016, author, false);
	}

	@Override
	public int getWpCommentAuthor() {
	    return DoorsUtil.getValue(attributes, 16016);
	}

	@Override
	public void setCommentAuthorAbbPointer(int rotAngelPointer) {
	    attributes = DoorsUtil.setValue(attributes, 32710, rotAngelPointer, false);
	}

	@Override
	public int getCommentAuthorAbbPointer() {
	    return DoorsUtil.getValue(attributes, 32710);
	}

	@Override
	public void setWpCommentAuthorAbb(Object commentAuthorAbb) {
	    setWpCommentAuthorAbb(commentAuthorAbb, false);
	}

	@Override
	public void setWpCommentAuthorAbb(Object commentAuthorAbb, boolean exactPosition) {
	    // With exactPosition the entry at the current pointer is overwritten and the pointer stays
	    // the same. Otherwise the value is looked up or added through indexOfValue, and the
	    // pointer is moved to that index.
	    if (exactPosition) {
	        int commentAuthorAbbPointer = DoorsUtil.getValue(attributes, 32710);
	        document.replaceItem(24, commentAuthorAbbPointer, commentAuthorAbb);
	    } else {
	        int commentAuthorAbbPointer = document.indexOfValue(24, commentAuthorAbb);
	        attributes = DoorsUtil.setValue(attributes, 32710, commentAuthorAbbPointer, false);
	    }
	}

	@Override
	public Object getWpCommentAuthorAbb() {
	    int commentAuthorAbbPointer = getCommentAuthorAbbPointer();
	    return document.getEntry(24, commentAuthorAbbPointer);
	}

	@Override
	public void setWpCommentTimePointer(int dateTimePointer) {
	    attributes = DoorsUtil.setValue(attributes, 32719, dateTimePointer, false);
	}

	@Override
	public int getWpCommentTimePointer() {
	    return DoorsUtil.getValue(attributes, 32719);
	}

	@Override
	public void setWpCommentTimeByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.setValue(attributes, 32719, dateTimePointer, false);
	}

	@Override
	public long getWpCommentTimeByPointer() {
	    int dateTimePointer = getWpCommentTimePointer();
	    // The Long entry is unboxed, so the pointer must refer to an existing non-null entry, or a
	    // NullPointerException is thrown.
	    return (Long) document.getEntry(88, dateTimePointer);
	}

	@Override
	public void setWpCommentColor(int commentColor) {
	    attributes = DoorsUtil.setValue(attributes, 16018, commentColor, false);
	}

	@Override
	public int getWpCommentColor() {
	    return DoorsUtil.getValue(attributes, 16018);
	}

	@Override
	public void setWpCommentResvionType(int revisionType) {
	    attributes = DoorsUtil.setValue(attributes, 16293, revisionType, false);
	}

	@Override
	public int getWpCommentResvionType() {
	    return DoorsUtil.getValue(attributes, 16293);
	}

	@Override
	public void setWpCommentDeleteStartPointer(int deleteStartPointer) {
	    attributes = DoorsUtil.setValue(attributes, 32718, deleteStartPointer, false);
	}

	@Override
	public int getWpCommentDeleteStartPointer() {
	    return DoorsUtil.getValue(attributes, 32718);
	}

	@Override
	public void setWpCommentDeleteStartByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.setValue(attributes, 32718, dateTimePointer, false);
	}

	@Override
	public long getWpCommentDeleteStartByPointer() {
	    int deleteStartPointer = getWpCommentDeleteStartPointer();
	    // This is unboxed like getWpCommentTimeByPointer, so the pointer must refer to a non-null
	    // entry.
	    return (Long) document.getEntry(88, deleteStartPointer);
	}

	@Override
	public void setWpCommentDeleteEndPointer(int deleteEndPointer) {
	    attributes = DoorsUtil.setValue(attributes, 32717, deleteEndPointer, false);
	}

	@Override
	public int getWpCommentDeleteEndPointer() {
	    return DoorsUtil.getValue(attributes, 32717);
	}

	@Override
	public void setWpCommentDeleteEndByPointer(long dateTime) {
	    int dateTimePointer = document.indexOfValue(88, dateTime);
	    attributes = DoorsUtil.setValue(attributes, 32717, dateTimePointer, false);
	}

	@Override
	public long getWpCommentDeleteEndByPointer() {
	    int deleteEndPointer = getWpCommentDeleteEndPointer();
	    // This is unboxed like getWpCommentTimeByPointer, so the pointer must refer to a non-null
	    // entry.
	    return (Long) document.getEntry(88, deleteEndPointer);
	}

	@Override
	public void setLayoutPointer(int layoutPointer) {
	    attributes = DoorsUtil.setValue(attributes, 32731, layoutPointer, false);
	}

	@Override
	public int getLayoutPointer() {
	    return DoorsUtil.getValue(attributes, 32731);
	}

	@Override
	public void setLayoutByPointer(Object layout) { 
	}

	@Override
	public LevelMargins getLayoutByPointer() {
	    return this;
	}

	@Override
	public void setLinkRow(int row) {
	    attributes = DoorsUtil.setValue(attributes, 16023, row, false);
	}

	@Override
	public int getLinkRow() {
	    return DoorsUtil.getValue(attributes, 16023);
	}

	@Override
	public void setLinkCol(int col) {
	    attributes = DoorsUtil.setValue(attributes, 16024, col, false);
	}

	@Override
	public int getLinkCol() {
	    return DoorsUtil.getValue(attributes, 16024);
	}

	@Override
	public void setWaterMarkStringPointer(int waterMarkStringPointer) {
	    attributes = DoorsUtil.setValue(attributes, 16027, waterMarkStringPointer, false);
	}

	@Override
	public int getWaterMarkStringPointer() {
	    return DoorsUtil.getValue(attributes, 16027);
	}

	@Override
	public void setWaterMarkStringByPointer(Object WaterMarkString) {
	    int index = document.indexOfValue(24, WaterMarkString);
	    attributes = DoorsUtil.setValue(attributes, 16027, index, false);
	}

	@Override
	public Object getWaterMarkStringByPointer() {
	    int WaterMarkStringPointer = getWaterMarkStringPointer();
	    return document.getEntry(24, WaterMarkStringPointer);
	}

	@Override
	public void setAnimationParentObjectColumn(int column) {
	    this.animationParentObjectColumn = column;
	}

	@Override
	public int getAnimationParentObjectColumn() {
	    return animationParentObjectColumn;
	}

	@Override
	public void setHeightBeforeFit(float heightBeforeFit) {
	    attributes = DoorsUtil.setFloat(attributes, 16017, heightBeforeFit, false);
	}

	@Override
	public float getHeightBeforeFit() {
	    return DoorsUtil.getFloat(attributes, 16017);
	}

	@Override
	public void setWidthFit(float widthFit) {
	    attributes = DoorsUtil.setFloat(attributes, 16350, widthFit, false);
	}

	@Override
	public float getWidthFit() {
	    return DoorsUtil.getFloat(attributes, 16350);
	}

	@Override
	public void setPrintCount(int count) {
	    attributes = DoorsUtil.setValue(attributes, 16020, count, false);
	}

	@Override
	public int getPrintCount() {
	    int count = DoorsUtil.getValue(attributes, 16020);
	    return DoorsUtil.isValid(count) ? count : -1;
	}

	@Override
	public void setCanGroup(boolean canGroup) { 
	    attributes = DoorsUtil.setValue(attributes, 16104, canGroup ? 1 : 0, false);
	}

	@Override
	public boolean isCanGroup() {
	    int canGroup = DoorsUtil.getValue(attributes, 16104);
	    // An unset value reads as true, so grouping is allowed by default. Only a stored 1 counts
	    // as true once the value is set. The same default-true rule applies to isCanFormat,
	    // isCanCopy, isCanFlip and isCanRotate.
	    return DoorsUtil.isValid(canGroup) ? canGroup == 1 ? true : false : true;
	}

	@Override
	public void setCanFormat(boolean canFormat) { 
	    attributes = DoorsUtil.setValue(attributes, 16105, canFormat ? 1 : 0, false);
	}

	@Override
	public boolean isCanFormat() {
	    int canFormat = DoorsUtil.getValue(attributes, 16105);
	    return DoorsUtil.isValid(canFormat) ? canFormat == 1 ? true : false : true;
	}

	@Override
	public void setOutProtect(boolean outProtect) {
	    attributes = DoorsUtil.setValue(attributes, 16245, outProtect ? 1 : 0, false);
	}

	@Override
	public boolean isOutProtect() {
	    int outProtect = DoorsUtil.getValue(attributes, 16245);
	    // There is no validity check here, so an unset value reads as false.
	    return outProtect == 1;
	}

	@Override
	public void setCanCopy(boolean canCopy) { 
	    attributes = DoorsUtil.setValue(attributes, 16248, canCopy ? 1 : 0, false);
	}

	@Override
	public boolean isCanCopy() {
	    if (!DoorsUtil.isValid(DoorsUtil.getValue(attributes, 16248))) {
	        return true;
	    }
	    int canCopy = DoorsUtil.getValue(attributes, 16248);
	    return canCopy == 1;
	}

	@Override
	public void setBoundsLimit(boolean boundsLimit) {
	    attributes = DoorsUtil.setValue(attributes, 16316, boundsLimit ? 1 : 0, false);
	}

	@Override
	public boolean isBoundsLimit() {
	    int boundsLimit = DoorsUtil.getValue(attributes, 16316);
	    // An unset value reads as false. The same default-false rule applies to the lock, yutong
	    // and record flags.
	    return DoorsUtil.isValid(boundsLimit) ? boundsLimit == 1 ? true : false : false;
	}

	@Override
	public void setPlugID(int plugID_hq) {
	    attributes = DoorsUtil.setValue(attributes, 16354, plugID_hq, false);
	}

	@Override
	public int getPlugID() {
	    int plugID_hq = DoorsUtil.getValue(attributes, 16354);
	    // An unset ID reads as -1.
	    return DoorsUtil.isValid(plugID_hq) ? plugID_hq : -1;
	}

	@Override
	public void setPlugSubID(int plugSubID) {
	    attributes = DoorsUtil.setValue(attributes, 16355, plugSubID, false);
	}

	@Override
	public int getPlugSubID() {
	    int plugSubID = DoorsUtil.getValue(attributes, 16355);
	    return DoorsUtil.isValid(plugSubID) ? plugSubID : -1;
	}

	@Override
	public void setLockSize(boolean LockSize) {
	    attributes = DoorsUtil.setValue(attributes, 16357, LockSize ? 1 : 0, false);
	}

	@Override
	public boolean isLockSize() {
	    int LockSize = DoorsUtil.getValue(attributes, 16357);
	    return DoorsUtil.isValid(LockSize) ? LockSize == 1 ? true : false : false;
	}

	@Override
	public void setLockLocation(boolean LockLocation) {
	    attributes = DoorsUtil.setValue(attributes, 16358, LockLocation ? 1 : 0, false);
	}

	@Override
	public boolean isLockLocation() {
	    int LockLocation = DoorsUtil.getValue(attributes, 16358);
	    return DoorsUtil.isValid(LockLocation) ? LockLocation == 1 ? true : false : false;
	}

	@Override
	public void setCanFlip(boolean canFlip) { 
	    attributes = DoorsUtil.setValue(attributes, 16359, canFlip ? 1 : 0, false);
	}

	@Override
	public boolean isCanFlip() {
	    int canFlip = DoorsUtil.getValue(attributes, 16359);
	    return DoorsUtil.isValid(canFlip) ? canFlip == 1 ? true : false : true;
	}

	@Override
	public void setCanRotate(boolean canRotate) { 
	    attributes = DoorsUtil.setValue(attributes, 16360, canRotate ? 1 : 0, false);
	}

	@Override
	public boolean isCanRotate() {
	    int canRotate = DoorsUtil.getValue(attributes, 16360);
	    return DoorsUtil.isValid(canRotate) ? canRotate == 1 ? true : false : true;
	}

	@Override
	public void setEncryptedDocInfo(byte[] encryptedDocInfo) {
	    int encryptedDocInfoPointer = document.indexOfValue(94, encryptedDocInfo);
	    attributes = DoorsUtil.setValue(attributes, 32707, encryptedDocInfoPointer, false);
	}

	@Override
	public byte[] getEncryptedDocInfo() {
	    int encryptedDocInfoPointer = DoorsUtil.getValue(attributes, 32707);
	    return (byte[]) document.getEntry(94, encryptedDocInfoPointer);
	}

	@Override
	public void setEncryptedSealInfo(byte[] encryptedSealInfo) {
	    int encryptedSealInfoPointer = document.indexOfValue(94, encryptedSealInfo);
	    attributes = DoorsUtil.setValue(attributes, 32706, encryptedSealInfoPointer, false);
	}

	@Override
	public byte[] getEncryptedSealInfo() {
	    int encryptedSealInfoPointer = DoorsUtil.getValue(attributes, 32706);
	    return (byte[]) document.getEntry(94, encryptedSealInfoPointer);
	}

	@Override
	public void setSealInfos(byte[] sealInfos) {
	    int sealInfosPointer = document.indexOfValue(94, sealInfos);
	    attributes = DoorsUtil.setValue(attributes, 32705, sealInfosPointer, false);
	}

	@Override
	public byte[] getSealInfos() {
	    int sealInfosPointer = DoorsUtil.getValue(attributes, 32705);
	    return (byte[]) document.getEntry(94, sealInfosPointer);
	}

	@Override
	public void setExtendedSealInfos(byte[] extendedSealInfos) {
	    int extendedSealInfosPointer = document.indexOfValue(94, extendedSealInfos);
	    attributes = DoorsUtil.setValue(attributes, 32704, extendedSealInfosPointer, false);
	}

	@Override
	public byte[] getExtendedSealInfos() {
	    int extendedSealInfoPointer = DoorsUtil.getValue(attributes, 32704);
	    return (byte[]) document.getEntry(94, extendedSealInfoPointer);
	}

	@Override
	public void setYutong(boolean yutong) { 
	    attributes = DoorsUtil.setValue(attributes, 16381, yutong ? 1 : 0, false);
	}

	@Override
	public boolean isYutong() {
	    int yutong = DoorsUtil.getValue(attributes, 16381);
	    return DoorsUtil.isValid(yutong) ? yutong == 1 ? true : false : false;
	}

	@Override
	public void setRecord(boolean record) { 
	    attributes = DoorsUtil.setValue(attributes, 16382, record ? 1 : 0, false);
	}

	@Override
	public boolean isRecord() {
	    int record = DoorsUtil.getValue(attributes, 16382);
	    return DoorsUtil.isValid(record) ? record == 1 ? true : false : false;
	}

	@Override
	public void setAlternativeText(String alternativeText) {
	    int alternativeTextPointer = document.indexOfValue(24, alternativeText);
	    attributes = DoorsUtil.setValue(attributes, 32674, alternativeTextPointer, false);
	}

	@Override
	public String getAlternativeText() {
	    int alternativeTextPointer = DoorsUtil.getValue(attributes, 32674);
	    return (String) document.getEntry(24, alternativeTextPointer);
	}

	@Override
	public void setAlternativeTextTitle(String alternativeTextTitle) {
	    int alternativeTextTitlePointer = document.indexOfValue(24, alternativeTextTitle);
	    attributes = DoorsUtil.setValue(attributes, 32645, alternativeTextTitlePointer,
	            false);
	}

	@Override
	public String getAlternativeTextTitle() {
	    int alternativeTextTitlePointer = DoorsUtil.getValue(attributes, 32645);
	    return (String) document.getEntry(24, alternativeTextTitlePointer);
	}

	public void flushScaleValues() {
	    int[] values = null;
	    if (absorbPoints != null) {
	        // A null or empty list both end up as a null array, which clears any stored entry
	        // below.
	        int size = absorbPoints.size();
	        if (size > 0) {
	            values = new int[size];
	            for (int i = 0; i < size; i++) {
	                // Each element must be a Float, or the cast fails. It is kept as a rounded
	                // integer hundredth, so 1.5f becomes 150 and 0.333f becomes 33.
	                values[i] = Math.round((Float) absorbPoints.get(i) * 100);
	            }
	        }
	    }
	    // This follows the same rule as setAnimationPathByPointer. With no pointer, an entry is
	    // added only when there are values. With a pointer, the entry is replaced, and a null list
	    // resets the pointer to -1.
	    int pointer = DoorsUtil.getValue(attributes, 32673);
	    if (!DoorsUtil.isValid(pointer) || pointer == -1) {
	        if (values != null) {
	            int scaleVane = document.indexOfValue(77, values);
	            attributes = DoorsUtil.setValue(attributes, 32673, scaleVane, false);
	        }
	    } else {
	        document.replaceItem(77, pointer, values);
	        if (values == null) {
	            attributes = DoorsUtil.setValue(attributes, 32673, -1, false);
	        }
	    }
	}

	public int[] getScaleValueArray() {
	    int pointer = DoorsUtil.getValue(attributes, 32673);
	    // Only an invalid raw value gives null. A stored -1 is still passed on to getEntry.
	    if (DoorsUtil.isValid(pointer)) {
	        return (int[]) document.getEntry(77, pointer);
	    }
	    return null;

	}

	@Override
	public void setOthersIDPointer(int ID, int pointer) {
	    attributes = DoorsUtil.setValue(attributes, ID, pointer, false);
	}

	@Override
	public int getOthersIDPointer(int ID) {
	    return DoorsUtil.getValue(attributes, ID);
	}

	@Override
	public void setOthersIDByPointer(Object objectID, int storeTypeID, int pointerID) {
	    // storeTypeID chooses the document table and pointerID the attributes key that receives
	    // the index.
	    int pointerValue = document.indexOfValue(storeTypeID, objectID);
	    attributes = DoorsUtil.setValue(attributes, pointerID, pointerValue, false);
	}

	@Override
	public Object getOthersIDByPointer(int storeTypeID, int pointerID) {
		int othersIDPointer = getOthersIDPointer(pointerID);
		return document.getEntry(storeTypeID, othersIDPointer);
	}

	@Override
	public Enumeration getConnector() {
		Vector connectors = getConnectorsByPointer();
		// With no connector Vector, the object returns itself. Its own enumeration is always
		// empty.
		return connectors != null && connectors instanceof Vector
				? ((Vector) connectors).elements()
				: this;
	}

	@Override
	public Object getGroup() {
	    // Type 20 never reports a group. Other types report their parent only when it is a
	    // GroupShape2.
	    if (objectType != 20) {
	        Object parentObject = getParentObject();
	        if (parentObject != null && parentObject instanceof GroupShape2) {
	            return (GroupShape2) parentObject;
	        }
	    }
	    return null;
	}

	@Override
	public void setGroup(Object group) {
	    setParentObject(group);
	}

	@Override
	public void addRegroupID(int groupID) {
	    // The IDs are copied into an array one longer, with the new ID last. For example, [3, 7]
	    // plus 9 gives [3, 7, 9]. The array is then stored again through its pointer.
	    int[] values = getRegroupIDByPointer();
	    if (values == null) {
	        values = new int[1];
	    } else {
	        int length = values.length;
	        int[] vs = new int[length + 1];
	        System.arraycopy(values, 0, vs, 0, length);
	        values = vs;
	    }
	    values[values.length - 1] = groupID;
	    setRegroupIDByPointer(values);
	}

	@Override
	public int removeLastGroup() {
	    // With one ID, the list is cleared and -1 is returned. With more, the last ID is dropped
	    // and returned, so [3, 7, 9] gives 9 and leaves [3, 7]. With no list, -1 is returned and
	    // null is stored.
	    int laseGroupID = -1;
	    int[] values = getRegroupIDByPointer();
	    if (values != null) {
	        int length = values.length;
	        if (length == 1) {
	            values = null;
	        } else {
	            laseGroupID = values[length - 1];
	            int[] vs = new int[length - 1];
	            System.arraycopy(values, 0, vs, 0, length - 1);
	            values = vs;
	        }
	    }
	    setRegroupIDByPointer(values);
	    return laseGroupID;
	}

	@Override
	public boolean hasContent() {
	    SolidContentInterface dataByPointer = getDataByPointer();
	    // Content counts only when data exists and reports content itself.
	    if (dataByPointer == null || !dataByPointer.hasContent())
	        return false;
	    return true;
	}

	@Override
	public boolean hasMoreElements() {
	    // The object enumerates nothing. It stands in as an empty connector enumeration.
	    return false;
	}

	@Override
	public Object nextElement() {
	    return null;
	}

	/**
	 * Returns the shape unchanged when the view angle is 0. Otherwise it rotates about the shape's
	 * centre, with the angle converted from degrees to radians.
	 */
	private final Shape rotateShape(ISolidObject obj, Shape sh) {
		
		Shape retSh = sh;
		
		float rotateAngle = obj.getViewRotateAngle();
		
		if(rotateAngle != 0f) {
			Point2D pt;
			IBaseShape baseShape = obj.getShapeByPointer();
			pt = baseShape.getCenterPoint();
			float angle = (float) (rotateAngle * (Math.PI / 180));
			// For object type 20 without a cached centre, the centre is taken relative to the
			// parent, so the parent's final centre at scale 1 is added to it.
			if(obj.getObjectType() == 20 &&
					 !baseShape.isCacheCenter()) {
				
				Point2D tempPt = (Point2D) ((ISolidObject)obj.getParentObject()).getFinalCenterPoint(1.0, 1.0, null);
				retSh = ShapeObjectUtils.rotateShape(pt.getX() + tempPt.getX(), pt.getY() + tempPt.getY(), angle, sh);
			}else{
				retSh = ShapeObjectUtils.rotateShape(pt.getX(), pt.getY(), angle, sh);
			}
		}
		
		return retSh;
	}

	@Override
	public int getFlip() {
		int flip = 0;
		IBaseShape bs = getShapeByPointer();
		
		boolean flipX = bs.isHorizonFlip();
		boolean flipY = bs.isVerticalFlip();
		
		if(flipX && flipY) {
			flip = 2;
		}
		else {
	        if(flipX) {
	        	flip = 0;
	        }else if(flipY) {
	        	flip = 1;
	        }else {
	        	flip = -1;
	        }
		}
		return flip;
	}

	/**
	 * The helper is created lazily and refilled only when it reports that a rebuild is needed. The
	 * geometry delegate must be a PresetShape, or the cast fails. JalsaLio outlines get the
	 * transformed shape; all others get the final shape.
	 */
	public ThreeDShape getShapeCache() {
		
		if(boundsHelper == null) {
			boundsHelper = new ThreeDShape();
		}
		
		if(boundsHelper.isRebuildNeeded()) {
			ShapeObject so = this;
			IBaseShape shape = so.getShapeByPointer();
			PresetShape ps = (PresetShape)shape;
			Shape orignalShape = ps.getOutlinePath(so);
			if(so.isJalsaLio()){
				orignalShape = so.getTransformedShape(orignalShape);
			}else{
				orignalShape = so.getFinalShape(orignalShape);
			}
			boundsHelper.setShape(orignalShape, this);
		}
		
		return boundsHelper;
	}

	@Override
	public DoorsObject clone(DoorData srcData,int srcKey, DoorData dstData, int key, int mode) {
		// Shapes whose data object has doors type 1712128 are never copied; every clone entry
		// point returns null for them. Callers must accept a null result.
		SolidContentInterface aiFrame = this.getDataByPointer();
		if(aiFrame != null && aiFrame instanceof DoorsObject){
			// component data is never copied
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
		DoorsObject pObj = clone(srcData, dstData, mode, false);
		return pObj;
	}

	@Override
    public Object clone(){
        // Clearing the absorb-point edit target first means no editing session still refers to the
        // source while the copy is made.
        AbsorbPointTool.setEditTarget(false, null, null, false);
        SolidContentInterface aiFrame = this.getDataByPointer();
		if(aiFrame != null && aiFrame instanceof DoorsObject){
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
		// Attribute indices are reset to 0 and the paint info is dropped, so the copy does not
		// share the source's attribute slots until the caller assigns new ones. The absorb point
		// list is copied shallowly, and the derived XY array is left for rebuilding.
		ShapeObject obj = (ShapeObject) super.clone();
		obj.fillAttIndex = 0;
		obj.lineAttLib = 0;
		obj.lineOtherIndex = 0;
		obj.shadowAttIndex = 0;
		obj.threeDAttIndex = 0;
		obj.textAttIndex = 0;
		obj.reflectAttIndex = 0;
		obj.shineAttIndex = 0;
		obj.fillInfo = null;
		obj.lineInfo = null;
		obj.setMsId(-1);
		if (absorbPoints != null) {
			obj.absorbPoints = (ArrayList) absorbPoints.clone();
		}
		obj.absorbPointsXY = null;
		return obj;
    }

	@Override
    public final void setFillAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getFillAttRow();
		// A row of 0 or less means this shape has no such attribute row, and the index is left
		// unchanged.
		if(fillAndRow > 0){
			fillAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, fillAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	public final void setLineAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getLineAttRow();
		if(fillAndRow > 0){
			lineAttLib = emo.doors.AttrTable.transferAttr(fillAndRow, lineAttLib, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	@Override
	public final void setLineOtherAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getFillAttRow();
		if(fillAndRow > 0){
			lineOtherIndex = emo.doors.AttrTable.transferAttr(fillAndRow, lineOtherIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	@Override
	public final void setShadowAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getShadowAttRow();
		if(fillAndRow > 0){
			shadowAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, shadowAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	@Override
	public final void setThreeDAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getThreeDAttRow();
		if(fillAndRow > 0){
			threeDAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, threeDAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	@Override
	public final void setTextAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getTextAttRow();
		if(fillAndRow > 0){
			textAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, textAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}

	@Override
    public DoorsObject clone(DoorData srcData, DoorData dstData, int srcChange, boolean sameData) {  
        SolidContentInterface aiFrame = this.getDataByPointer();
        if(aiFrame != null && aiFrame instanceof DoorsObject){
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
        if(!isCanCopy() && !sameData){
			return null;
		}
        // Section type 1 keeps the source id on placeholder copies. Type 2 is the hold mode, which
        // resets the default style column unless the destination has exactly two slots.
        boolean preserveIds=(getSectionType(srcChange)==1);
		boolean holdFlag=getSectionType(srcChange) == 2;
		ShapeObject obj;
		// With sameData, the attribute indices are left as they are, since source and destination
		// share one attribute table. Only the geometry, the flags and the per-object arrays are
		// duplicated.
		if(sameData){
			obj = (ShapeObject) super.clone();
			obj.setObjectType(this.getObjectType());
			obj.setDataPointer(-1);			
			obj.attributes = attributes;
			if(obj.attributes != null){
				obj.attributes = (short[]) attributes.clone();
			}

			obj.setAnimationPathPointer(-1);
			obj.setCellObjectSheet(dstData.copy());
			obj.setShapeByPointer((IBaseShape)((DoorsObject)getShapeByPointer()).clone(srcData,
					26,dstData,26,srcChange));
			// The geometry clone is completed here with the word-art text, font, style, effect,
			// layout and adjust values taken from the source. Its render cache is reset to state 0
			// so it is rebuilt with the new values.
			if(obj.getShapeByPointer() instanceof WordArtShape){
				WordArtShape wsOld = (WordArtShape)(obj.getShapeByPointer());
				WordArtShape wsNew = (WordArtShape)getShapeByPointer();
				wsOld.setText(wsNew.getTextContent());
				wsOld.setFontInfo(wsNew.getFontInfo());
				wsOld.setStyleInfo(wsNew.getStyleInfo());
				wsOld.setEffectInfo(wsNew.getEffectInfo());
				wsOld.setLayoutInfo(wsNew.getLayoutInfo());
				
				int[] adj = wsNew.getAdj();
				if(adj != null){
					int size = adj.length;
					// Adjust values are written from the last index down to 0.
					for(int i=size-1;i>=0;i--)
						wsOld.setAdj(i, adj[i]);;
				}
				wsOld.getRenderCache().setState(0);
			}
			
			obj.boundsHelper = null;
			obj.children = null;
			
			obj.setRotateAngle(getRotateAngle());
			obj.setLockRatio(getLockRatio());
			obj.setHorizontalFlip(isHorizontalFlip());
			obj.setVerticalFlip(isVerticalFlip());
			Vector i = getConnectorsByPointer();
			if (i != null) {
				i = (Vector) i.clone();
				obj.setConnectorsByPointer(i);
			}
			obj.bounds2D = null;
			
			// When links are unsupported, a link row of 80 is cleared to 0 so the copy carries no
			// link.
			if(AppOptions.isLinkSupported() == false){
				int linkRow = getLinkRow();
				if(linkRow == 80){
					obj.setLinkRow(0);
				}
			}
			
			if (absorbPoints != null) {
				obj.absorbPoints = (ArrayList) absorbPoints.clone();
			}
			obj.absorbPointsXY = null;
			
			if(holdFlag&&dstData.getSlotCount()!=2){
			    obj.setHoldDefaultStypeCol(-1);
			}
			// Ids are kept only for holder shapes in preserve mode, and never for object types
			// that use default names. Every other copy gets -1.
			if(!preserveIds || !this.isHolder() || ObjectRenderUtil.isDefaultNameType(this.getObjectType())){
				obj.setMsId(-1);
			}
			else{
				obj.setMsId(this.getMsId());
			}
		}
		else{
			obj = (ShapeObject) clone();
			obj.oldOffset = -1;

			int att = this.getAttrType();
			
            AttrTable source = srcData.getBinder().getAttrTable();
            AttrTable desc = dstData.getBinder().getAttrTable();
            
            if(this.isMasterHolder() && (!holdFlag || dstData.getSlotCount()==2)){
            	WorkbookDocument wb = (WorkbookDocument) dstData.getBinder();
            	boolean sameDoc = wb == (WorkbookDocument) srcData.getBinder();
                // 如果是占位符，则需要将 attrIndex 到具体的值存起来
	            if(att > 0){
	            	if(!sameDoc){
		    			int level = AttrTable.copyAttr(source, desc, att,this.getLevel(), srcChange);
		    			obj.updateLevel(srcData.getBinder().getAttrTable(), dstData.getBinder().getAttrTable(), level, srcChange, srcChange);
	            	}else{
	            		obj.setLevel(getLevel());
	            	}
	            }
	            
				//FillAttr
				int fillAttr = wb.getNested("fill",this.fillAttIndex);
				// A result of -1 means no mapping exists yet. Only in that case, and only across
				// documents, is the attribute transferred and the new index recorded.
				if (fillAttr == -1 && !sameDoc) {// 如果不存在
					obj.setFillAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getFillAttRow(), this.fillAttIndex, srcChange), srcChange, srcChange);
   					fillAttr = obj.getFillAttLib();
   					wb.putNested("fill",this.fillAttIndex, fillAttr);
				}else{
					obj.setFillAttLib(fillAttr == -1 ? this.fillAttIndex:fillAttr, false);
				}
				//lineAttr
				int lineAttr = wb.getNested("line",this.lineAttLib);
				if (lineAttr == -1 && !sameDoc) {// 如果不存在
					obj.setLineAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getLineAttRow(), this.lineAttLib, srcChange), srcChange, srcChange);
   					lineAttr = obj.getLineAttLib();
   					wb.putNested("line",this.lineAttLib, lineAttr);
				}else{
					obj.setLineAttLib(lineAttr == -1 ? this.lineAttLib:lineAttr, false);
				}   				

				//LineOtherAttr
				lineAttr = wb.getNested("lineOther",this.lineOtherIndex);
				if (lineAttr == -1 && !sameDoc) {// 如果不存在
					obj.setLineOtherAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getFillAttRow(), this.lineOtherIndex, srcChange), srcChange, srcChange);
   					lineAttr = obj.getLineOtherLib();
   					wb.putNested("lineOther",this.lineOtherIndex, lineAttr);
				}else{
					obj.setLineOtherLib(lineAttr == -1 ? this.lineOtherIndex:lineAttr, false);
				}    
				
				//shadowAttr
				int shadowAttr = wb.getNested("shadow",this.shadowAttIndex);
				if (shadowAttr == -1 && !sameDoc) {// 如果不存在
					obj.setShadowAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getShadowAttRow(), this.shadowAttIndex, srcChange), srcChange, srcChange);
   					shadowAttr = obj.getShadowAttLib();
   					wb.putNested("shadow",this.shadowAttIndex, shadowAttr);
				}else{
					obj.setShadowAttLib(shadowAttr == -1 ? this.shadowAttIndex:shadowAttr, false);
				} 
				
				// 3D
				int threeDAttr = wb.getNested("threeD",this.threeDAttIndex);
				if (threeDAttr == -1 && !sameDoc) {// 如果不存在
					obj.setThreeDAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getThreeDAttRow(), this.threeDAttIndex, srcChange), srcChange, srcChange);
					threeDAttr = obj.getThreeDAttLib();
					wb.putNested("threeD",this.threeDAttIndex, threeDAttr);
				} else {
					obj.setThreeDAttLib(threeDAttr == -1 ? this.threeDAttIndex : threeDAttr, false);
				}
				
				// Text
				int textAtt = wb.getNested("text",this.textAttIndex);
				if (textAtt == -1 && !sameDoc) {// 如果不存在
					obj.setTextAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
							getTextAttRow(), this.textAttIndex, srcChange), srcChange, srcChange);
					textAtt = obj.getTextAttLib();
					wb.putNested("text",this.textAttIndex, textAtt);
				} else {
					obj.setTextAttLib(textAtt == -1 ? this.textAttIndex : textAtt, false);
				}
				
				// Reflect
				int reflectLib = wb.getNested("reflect",this.reflectAttIndex);
				if (reflectLib == -1 && !sameDoc) {// 如果不存在
					obj.remapReflectAtt(source, desc, emo.doors.AttrTable.copyAttr(source, desc, 
							getReflectAttRow(), reflectAttIndex, srcChange), srcChange, srcChange);
					reflectLib = obj.getReflectAttLib();
					wb.putNested("reflect",this.reflectAttIndex, reflectLib);
				} else {
					obj.applyReflectAtt(reflectLib == -1 ? this.reflectAttIndex : reflectLib, false);
				}
				
				// Shine
				int shineLib = wb.getNested("shine", this.shineAttIndex);
				if (shineLib == -1 && !sameDoc) {// 如果不存在
					obj.remapShineAtt(source, desc, emo.doors.AttrTable.copyAttr(source, desc, 
							getShineAttRow(), shineAttIndex, srcChange), srcChange, srcChange);
					shineLib = obj.getShineAttLib();
					wb.putNested("shine",this.shineAttIndex, shineLib);
				} else {
					obj.applyShineAtt(shineLib == -1 ? this.shineAttIndex : shineLib, false);
				}
            }else{
            	if(att > 0){
            		int level = AttrTable.copyAttr(source, desc, att,this.getLevel(), srcChange);
            		obj.updateLevel(srcData.getBinder().getAttrTable(), dstData.getBinder().getAttrTable(), level, srcChange, srcChange);
            	}
            	
            	obj.setFillAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getFillAttRow(), this.fillAttIndex, srcChange), srcChange, srcChange);
            	obj.setLineAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getLineAttRow(), this.lineAttLib, srcChange), srcChange, srcChange);
            	obj.setLineOtherAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getFillAttRow(), this.lineOtherIndex, srcChange), srcChange, srcChange);
            	
            	obj.setShadowAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getShadowAttRow(), this.shadowAttIndex, srcChange), srcChange, srcChange);
            	obj.setThreeDAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getThreeDAttRow(), this.threeDAttIndex, srcChange), srcChange, srcChange);
            	obj.setTextAttrIndex(source, desc, emo.doors.AttrTable.copyAttr(source, desc,
            			getTextAttRow(), this.textAttIndex, srcChange), srcChange, srcChange);

            	obj.remapReflectAtt(source, desc, emo.doors.AttrTable.copyAttr(source, desc, 
            			getReflectAttRow(), this.reflectAttIndex, srcChange), srcChange, srcChange);
               	obj.remapShineAtt(source, desc, emo.doors.AttrTable.copyAttr(source, desc, 
            			getShineAttRow(), this.shineAttIndex, srcChange), srcChange, srcChange);
            }
            
			obj.setCellObjectSheet(dstData.copy());
			obj.setLinkObj(dataSource);
			
			obj.path = null;
			obj.pathDirty = true;
			obj.visibleFlag=true;
			obj.bounds2D = null;
			obj.textBounds = textBounds != null ? (Rectangle2D) textBounds.clone() : null;
			obj.cachedImage = null;
			obj.anchorPoint = anchorPoint != null ? (Point2D) anchorPoint.clone() : null;
			obj.boundsHelper = null;
			obj.attrIndexBackup = null;
			obj.attrCache = null;
			obj.cachedFlag = false;
			obj.userData = null;
			obj.clipBounds = null;
			obj.handles = null;
			obj.dashPattern = null;
			obj.dashPattern2 = null;
			obj.dirtyBounds = null;
			obj.stroke = null;
			obj.children = null;
			obj.fillInfo = null;
			obj.lineInfo = null;
			obj.fillColor = null;
			obj.backColor = null;
			obj.cacheValid = true;
			obj.coordinates = null;
			obj.effectImages = null;
			obj.parentObject = null;
			obj.groupId = -1;
			obj.cachedPath = null;
			if(!preserveIds || !this.isHolder()){
				obj.setMsId(-1);
			}
			else{
				obj.setMsId(this.getMsId());
			}
			if(attributes != null){
				obj.attributes = (short[]) attributes.clone();
			}
			
			// Section type 3 returns right after the attribute and id handling. Shape geometry,
			// content data, animation paths and style columns are then not copied, and the copy
			// keeps whatever the plain clone left in them.
			if(getSectionType(srcChange) == 3){
				if(AppOptions.isLinkSupported() == false){
					int linkRow = getLinkRow();
					if(linkRow == 80){
						obj.setLinkRow(0);
					}
				}
				return obj;
			}
			
			if(getShapeByPointer() != null){
			    obj.setShapeByPointer((IBaseShape)((DoorsObject)getShapeByPointer()).clone(srcData,
			    		26,dstData,26,srcChange));
			}
			
			// detach the cached content while the data is cloned
			SolidContentInterface oldContent = content;
			// The shape's own cached content is set to null while the data object is cloned and
			// restored afterwards, so the content clone cannot reach the source shape's cached
			// content through it. The restore has to run on every path that gets past this point.
			content = null;
			SolidContentInterface ai = null;
			if(aiFrame != null){
				if(aiFrame instanceof DoorsObject){
					ai = (SolidContentInterface)((DoorsObject)aiFrame).clone(
							srcData, 48, dstData, 48, srcChange);
					obj.setDataByPointer(ai);
					obj.groupId = -1;
					ai.setSolidObject(obj);
				}else if(aiFrame instanceof IPluginObject){
					IPluginObject plugin = (IPluginObject)aiFrame;
					Object val= plugin.clonePluginObject();
					// If the plugin clone yields null or a non-plugin value, a fresh ColorNames is
					// attached so the copy never ends up without data.
					if(val==null || !(val instanceof IPluginObject)){
						val = new ColorNames();
					}
					obj.setDataByPointer((SolidContentInterface)val);
				}
			}
			else{
				obj.setDataByPointer(null);
			}
			content = oldContent;

			// The attribute array is replaced here with the remapped copy for the destination
			// data, overriding the plain array copy made above.
			obj.attributes = (short[]) DoorsUtil.remapAttributes(attributes, getSourceKey(srcData), dstData.copy(), srcChange);
			
			if(holdFlag&&dstData.getSlotCount()!=2){
			    obj.setHoldDefaultStypeCol(-1);
			}
			
	        int[]animatPath = getAnimationPathByPointer();
	        if(animatPath != null){
	        	 // Animation paths are deep-copied only when the destination has two slots. Each
	        	 // entry of kind 49 is cloned, stored, re-parented to the new shape and saved; in
	        	 // any other destination the copy has no animation path.
	        	 if(dstData.getSlotCount() == 2){
	        		 int len = animatPath.length;
	        		 int[] newList = obj.getAnimationPathByPointer();
	        		 // When the clone already has a path array, it is overwritten in place by
	        		 // position and is assumed to be at least as long as the source array.
	        		 if(newList == null)
	        			  newList = new int[len];
	        		 ISolidObject copy;
	        		 for(int i=0;i<len;i++){
	        			 copy = (ISolidObject)srcData.getEntry(49, animatPath[i]);
	        			 copy = (ISolidObject) copy.clone(srcData, dstData, srcChange, false);
	        			 newList[i] = dstData.indexOfValue(49, copy);
	        			 copy.setParentObject(obj);
	        			 copy.setColumnNumber(newList[i]);
						 copy.justSave(dstData.getBinder().getSettings(), 
							dstData, 49, newList[i], false, 0);
	        		 }
	        		 obj.setAnimationPathByPointer(newList);
	        	 }
	        	 else
	        		 obj.setAnimationPathByPointer(null);
	         }
	    	
    		if (srcChange == 0 && ShapeUtil.isEditingLocked(dstData) && ai != null && (aiFrame instanceof TextContent)) {
				AttrApplier.copyAnnotations(srcData.copy(), dstData.copy(), (TextContent) aiFrame,
						(TextContent) ai, srcChange);
			}
			
			int col = getHoldDefaultStypeCol();
			int newcol = obj.getHoldDefaultStypeCol();
			if((isMasterHolder()) && col != -1 && newcol != -1 && (aiFrame instanceof TextContent)){
				WorkbookDocument sourceSheet = (WorkbookDocument) srcData.getBinder();
				WorkbookDocument desSheet = (WorkbookDocument) dstData.getBinder();
				// When ids are kept, the source style column number is reused. Otherwise the next
				// free column of kind 50 in the destination is taken, raised to at least 36 by the
				// following check.
				int styleCol = preserveIds ? col : CellLookup.nextStyleColumn(dstData.copy(), 50);
				if(styleCol < 36)
					styleCol = 36;
				// A placeholder with a layout position that is not a footer or date owns eight
				// consecutive style columns; every other holder owns one. For example, with
				// styleCol 40 and l 8, columns 40 to 47 are filled and result starts at 48.
				int l = 1;
				int type = getLayoutPosition();
				if(type != 0 && !ShapeUtil.isNonNumberField(getPlaceHolderType()))
					l = 8;
				int result = styleCol + l;
				// Within one document, style cells are copied as fresh short arrays so the two
				// holders never share an array. Footer and date holders keep pointing at the
				// source column instead.
				if(sourceSheet == desSheet){ // same document: copy the style cells directly
					if(!ShapeUtil.isNonNumberField(getPlaceHolderType())){
						for (int i = 0; i < l;i++) {
							short[] d = (short[]) srcData.getEntry(50, col + i);
							if (d != null) {
								short[] nd = new short[d.length];
								System.arraycopy(d, 0, nd, 0, nd.length);
								dstData.insertItem(50, styleCol + i,nd);
							}
						}
					}
					else{
						styleCol = col;
					}
				}
				else{ // different document: reuse a mapped column or copy with styles
					// A non-negative pair means this source column was already mapped into the
					// destination document, so that mapping is reused and nothing is copied again.
					int ii = desSheet.getPair(col);
					if(ii == -1){     
						Hashtable hashSet = new Hashtable<>();
						// Each copy returns the next free column, which is passed into the
						// following call. The shared hash set is filled by those calls across the
						// l columns.
						for (int i = 0; i < l; i++) {
							result = AttrApplier.copyCellWithStyle(
									desSheet, srcData.copy(), dstData.copy(), col + i, styleCol + i, 
											    hashSet, result, preserveIds);
						}
					}
					else 
						styleCol = ii;
				}
				
				obj.setHoldDefaultStypeCol(styleCol);
			}
			
			// The backup holds the seven resolved indices in this fixed order: fill, line, shadow,
			// 3D, level, text, line-other. Code reading attrIndexBackup depends on these
			// positions.
			if(ShapeUtil.isPlaceholderOfMaster(obj)){
				obj.setIsMasterHolder(true);
				obj.attrIndexBackup = new int[7];
				obj.attrIndexBackup[0] = obj.fillAttIndex;
				obj.attrIndexBackup[1] = obj.lineAttLib;
				obj.attrIndexBackup[2] = obj.shadowAttIndex;
				obj.attrIndexBackup[3] = obj.threeDAttIndex;
				obj.attrIndexBackup[4] = obj.getLevel();
				obj.attrIndexBackup[5] = obj.textAttIndex;
				obj.attrIndexBackup[6] = obj.lineOtherIndex;
			}
			
			if(AttrOps.listeners.size() == 0)
				obj.setRegroupIDPointer(-1);
			
			if(getSectionType(srcChange)==2){
				if(obj.getObjectType()==3){
				    obj.setLinkRow(0);
				}
			}

		}
		return obj;
	}

    @Override
    public void apply(DoorData doc, int flag, int index) {
        int[] p1 = getAnimationPathByPointer();

        if (p1 != null) {
            for (int i = 0; i < p1.length; i ++) {
                // Animation paths live in table 49. Each one is applied and then its entry is
                // cleared so it is not left behind.
                ISolidObject so = (ISolidObject)doc.getEntry(49, p1[i]);

                if (so != null) {
                    ((DoorsObject)so).apply(doc, 49, index);
                    doc.replaceItem(49, so.getColumnNumber(), null);
                }
            }
        }

        // The base apply runs after the animation paths and before the shape (table 26) and data
        // entries are applied and cleared.
        super.apply(doc, flag, index);

        DoorsObject t1 = (DoorsObject)getShapeByPointer();

        if (t1 != null) {
            t1.apply(doc, flag, index);
            doc.replaceItem(26, getShapePointer(), null);
        }

        SolidContentInterface t2 = getDataByPointer();

        if (t2 != null) {
            if (t2 instanceof DoorsObject) {
                ((DoorsObject)t2).apply(doc, flag, index);
            }

            // OLE data is kept in table 121 and other data in table 48, so each is cleared from
            // its own table.
            if (t2 instanceof OleObjectApi) {
                doc.replaceItem(121, getDataPointer(), null);
            }
            else {
                doc.replaceItem(48, getDataPointer(), null);
            }
        }

        // Attribute indexes are reset to 0 after apply. Reflect and shine indexes are left as they
        // are.
        if (getFillAttLib() > 0) {
            setFillAttLib(0);
        }

        if (getLineAttLib() > 0) {
            setLineAttLib(0);
        }

        if (getLineOtherLib() > 0) {
            setLineOtherLib(0);
        }

        if (getThreeDAttLib() > 0) {
            setThreeDAttLib(0);
        }

        if (getShadowAttLib() > 0) {
            setShadowAttLib(0);
        }

        if (getTextAttLib() > 0) {
            setTextAttLib(0);
        }

        int v = getHoldDefaultStypeCol();

        if (isMasterHolder() && v != -1 && getObjectType() == 7) {
            if (!ShapeUtil.isNonNumberField(getPlaceHolderType())) {
                // A master placeholder owns either 1 or 8 consecutive style entries, depending on
                // its layout position, and all of them are cleared.
                int count = getLayoutPosition() <= 0 ? 1 : 8;

                for (int n = 0; n < count; n ++) {
                    doc.replaceItem(50, v + n, null);
                }
            }
            else if (attrCache != null && (attrCache.isLocked2() || attrCache.isRotated() || attrCache.isGrouped())) {
                doc.replaceItem(50, v, null);
            }
        }

        setJalsaLio_NodeType(-1);
        setJalsaLio_Type(-1);
        return;
    }

    @Override
    public void blend(DoorData dest, int row, DoorData source, int col, int rows, int cols) {
        int n1;
        AttrTable attrTable1 = dest.getBinder().getAttrTable();
        AttrTable attrTable2 = source.getBinder().getAttrTable();
        int n3 = getAttrType();

        if (n3 > 0) {
            n1 = AttrTable.attributeRange(attrTable1, attrTable2, n3, getLevel());
            updateLevel(attrTable1, attrTable2, n1, rows, cols);
        }

        // Every attribute index is mapped from the source table to the destination table, and the
        // shape and data references are remapped to match.
        attributes = DoorsUtil.remapAttributes(attributes, getDataOf(dest), source, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getFillAttRow(), fillAttIndex);
        setFillAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getLineAttRow(), lineAttLib);
        setLineAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        // Line-other uses the fill row for its range, as adjustAfterOpen does when resolving
        // colors.
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getFillAttRow(), lineOtherIndex);
        setLineOtherAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getShadowAttRow(), shadowAttIndex);
        setShadowAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getThreeDAttRow(), threeDAttIndex);
        setThreeDAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getTextAttRow(), textAttIndex);
        setTextAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getReflectAttRow(), reflectAttIndex);
        remapReflectAtt(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getShineAttRow(), shineAttIndex);
        remapShineAtt(attrTable1, attrTable2, n1, rows, cols);

        if (getShapePointer() != -1) {
            setShapePointer(DoorsUtil.remapRef(dest, 26, getShapePointer(), source, 26, -1, rows, cols));
        }

        if (getDataPointer() != -1) {
            setDataPointer(DoorsUtil.remapRef(dest, 48, getDataPointer(), source, 48, -1, rows, cols));
        }

        setCellObjectSheet(source);
    }

    @Override
    public int getDoorsObjectType() {
        // Both type ids must remain the same value.
        return 1769472;
    }

    @Override
    public int getInternalType() {
        return 1769472;
    }

    public int getDefaultAttrIndex() {return -1;}

    @Override
    public void adjustBeforeSave(DoorData doc, int flags, int count) {
        // Set first; adjustAfterSave clears it, so it is true only while fields hold point units
        // for writing.
        adjusting = true;
        boolean avlid = isTextBoundsAvlid();
        Document2 d2 = doc.getBinder();
        // In read-only or direct mode the old content holder is kept.
        boolean flag = d2 != null && (d2.isReadOnly() || d2.getDocProps() != null && d2.getDocProps().isDirectMode());

        if (groupId >= 0 && groupId != cachedState && !flag) {
            clearOldContentHolder();  // 清除之前的holder
        }

        if (contentDirty && contentChanged && doc != null && d2 != null) {
            int n = d2.getFormatVersion();
            doc.getBinder().getCacheManager().flush();

            // Only formats below 0x1000_0000 reset the content size and clear contentDirty; newer
            // ones keep it dirty after the cache flush.
            if (n < 0x1000_0000) {
                resetContentSize();
                contentDirty = false;
            }
        }

        if (isGroup() && objectType != 22) {
            objectType = 22;
        }

        // Bounds are kept in pixels in memory and written in points; adjustAfterSave multiplies
        // them back, so these two must stay paired. With POINT_TO_PIXEL 2, a width of 200 is saved
        // as 100 and restored to 200.
        boundsX /= POINT_TO_PIXEL;
        boundsY /= POINT_TO_PIXEL;
        width /= POINT_TO_PIXEL;
        height /= POINT_TO_PIXEL;

        if (applicationType == 2) {
            // Saved text bounds are only meaningful when no recalculation is pending; otherwise -1
            // is written so the text box is measured again on open.
            if (!wantRecalTextSize() && !wantResetContentSize() && avlid) {
                setTextX((float)(textBounds.getX() / POINT_TO_PIXEL));
                setTextY((float)(textBounds.getY() / POINT_TO_PIXEL));
                setTextWidth((float)(textBounds.getWidth() / POINT_TO_PIXEL));
                setTextHeight((float)(textBounds.getHeight() / POINT_TO_PIXEL));
            }
            else if (wantRecalTextSize() || wantResetContentSize()) {
                setTextX(-1);
                setTextY(-1);
                setTextWidth(-1);
                setTextHeight(-1);
            }
        }

        // Cell anchor scales follow the same pixel to point conversion as the bounds, but only for
        // application type 0, and only values that pass isValidValue.
        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValid(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() / POINT_TO_PIXEL);
            }
        }

        boolean flag2 = getParent() != null && getParent().isLocked2();

        // An unlocked type 2 shape syncs its shared attributes through AttrApplier; every other
        // shape rebuilds them from the eight attribute indexes below.
        if (applicationType == 2 && !flag2) {
            AttrApplier.syncShareAttrs(this);
        }
        else {
            // Each pair stores a slot key and a library index. Indexes below 1 or failing
            // isValidIndex are left out, so an empty slot is never written.
            ShortPairBuffer buffer = getShareAttLib().getPairBuffer();

            if (isAttrValid(getFillAttLib())) {
                buffer.putPair(19, getFillAttLib());
            }

            if (isAttrValid(getLineAttLib())) {
                buffer.putPair(23, getLineAttLib());
            }

            if (isAttrValid(getThreeDAttLib())) {
                buffer.putPair(20, getThreeDAttLib());
            }

            if (isAttrValid(getShadowAttLib())) {
                buffer.putPair(21, getShadowAttLib());
            }

            if (isAttrValid(getLineOtherLib())) {
                buffer.putPair(60, getLineOtherLib());
            }

            if (isAttrValid(getTextAttLib())) {
                buffer.putPair(14, getTextAttLib());
            }

            if (isAttrValid(getReflectAttLib())) {
                buffer.putPair(183, getReflectAttLib());
            }

            if (isAttrValid(getShineAttLib())) {
                buffer.putPair(184, getShineAttLib());
            }

            setShareAttLib(buffer.flushAndRelease(getAttrType(), getLevel(), false));
        }

        // d2 is dereferenced here without the null check used above, so a document without data
        // fails at this point.
        if (d2.getDocProps().simpleRouting && altAttRow) {
            setTemplateObj(true);
        }

        if (app.shape.ShapeUtil.isContentTypeCode(shapeKind, true) && getGroup() == null) {
            setHorizontalFlip(getShapeByPointer().isHorizonFlip());
            setVerticalFlip(getShapeByPointer().isVerticalFlip());
        }
    }

    /**
     * True only for indexes of at least 1 that DoorsUtil also accepts; 0 and -1 mean no attribute.
     */
    private boolean isAttrValid(int v) {
        if (v < 1 || !DoorsUtil.isValid(v)) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void setOpen(boolean flag) {
        this.dirtyFlag = flag;
    }

    @Override
    public boolean isOpen() {
        return this.dirtyFlag;
    }

    @Override
    public int getValue(int attrType) {
        // An invalid index from the shared table reads as 0, the same value isAttrValid treats as
        // absent.
        int index = getShareAttLib().getInt(getAttrType(), getLevel(), attrType);
        return DoorsUtil.isValid(index) ? index : 0;
    }

    @Override
    public void adjustAfterOpen(DoorData doc, int flags, int count) {
        // Without document data nothing is set up, and attrTable stays null.
        document = doc;

        if (document == null || document.getBinder() == null) {
            return;
        }

        attrTable = document.getBinder().getAttrTable();

        // Called only for its side effect before the master placeholder check; the return value is
        // unused.
        getPlaceHolderType();

        if (ShapeUtil.isPlaceholderOfMaster(this)) {
            altAttRow = true;
        }

        // The slot keys must match the ones written in adjustBeforeSave (19, 23, 20, 21, 60, 14,
        // 183, 184).
        fillAttIndex = getValue(19);
        lineAttLib = getValue(23);
        threeDAttIndex = getValue(20);
        shadowAttIndex = getValue(21);
        lineOtherIndex = getValue(60);
        textAttIndex = getValue(14);
        reflectAttIndex = getValue(183);
        shineAttIndex = getValue(184);

        // Text attributes fall back to slot 10 when slot 14 gives no index.
        if (textAttIndex < 1) {
            textAttIndex = getValue(10);
        }

        if (animationTarget != -1) {
            cachedFlag = true;
        }

        if (StyleUtil.hasKey(attributes, 16764)) {
            lineOverride = DoorsUtil.getValue(attributes, 16764);
        }
        else {
            lineOverride = -1;
        }

        // older data may lack text insets, so insert default text attributes
        if (CellAttributes.getRight(attrTable, getTextAttRow(), textAttIndex) < 0) {
            // The key used depends on whether this is a master placeholder. A non-master shape
            // wraps the new attribute in a second one under key 268435474 before it is assigned.
            int newAttr = attrTable.setAttribute(altAttRow ? 201326602 : 67108873, -1, -32767, 8);

            if (altAttRow) {
                setTextAttLib(newAttr);
                attrTable.incRef(altAttRow ? 201326602 : 67108873, newAttr, 1);
            }
            else {
                newAttr = attrTable.setAttribute(268435474, -1, altAttRow ? -32765 : -32766, newAttr);
                setTextAttLib(newAttr);
                attrTable.incRef(268435474, newAttr, 1);
            }
        }

        if (this.getObjectType() == 21) {
            int index = DoorsUtil.getValue(attributes, 32695);

            if (DoorsUtil.isValid(index) && index != -1) {
                // Type 21 coordinates are converted to pixels in place, which also changes the
                // array held by the document entry.
                coordinates = (double[])document.getEntry(46, index);

                if (coordinates != null) {
                    coordinates[0] *= POINT_TO_PIXEL;
                    coordinates[1] *= POINT_TO_PIXEL;
                    anchorPoint = new java.awt.geom.Point2D.Double(coordinates[0], coordinates[1]);
                }
            }
            else {
                coordinates = null;
            }
        }

        if (this.getObjectType() == 16) {
            setEsealColor((Color)getLineInfo().computePaint(this.attrTable, getFillAttRow(), getLineOtherLib(), null, false, null, 0, false, 3, false, getParentObject() != null, null));
        }

        boundsX *= POINT_TO_PIXEL;
        boundsY *= POINT_TO_PIXEL;
        width *= POINT_TO_PIXEL;
        height *= POINT_TO_PIXEL;

        // A size over 15000 pixels is treated as corrupt and collapsed to a near-zero box rather
        // than drawn huge.
        if (width > 15000 || height > 15000) {
            width = (float) 0.0001;
            height = (float) 0.0001;
        }

        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValid(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * POINT_TO_PIXEL);
            }
        }

        // dirtyFlag stays true while the shape is created, positioned and initialised, and is
        // cleared once adjustments are refreshed.
        dirtyFlag = true;

        // A shape with no geometry gets a default one so later calls through getShapeByPointer do
        // not hit null.
        if (getShapeByPointer() == null) {
            setShapeByPointer(ShapeFactory.createShape(document.getBinder().getCacheManager(), 1));
        }

        contentDirty = true;

        if (getSurroundPointsXByPointer() != null) {
            clipEnabled = false;
        }

        synchronizePos();

        getShapeByPointer().initData(this, shapeKind);

        refreshAdjustments(document);
        dirtyFlag = false;

        // Saved text bounds are restored only when they were written; adjustBeforeSave stores -1
        // when recalculation is pending. JalsaLio text may be disabled and then gets no bounds.
        if (DoorsUtil.isValid(getTextX()) && applicationType == 2) {
            boolean enabled = true;

            if (getDataByPointer() instanceof JalsaLioData) {
                enabled = CellAttributes.isEnabled(getShareAttLib(), getTextAttRow(), getTextAttLib());
            }

            if (enabled) {
                if (textBounds == null) {
                    textBounds = new Rectangle2D.Float();
                }

                float x = getTextX() * POINT_TO_PIXEL;

                float y = getTextY() * POINT_TO_PIXEL;

                float w = getTextWidth() * POINT_TO_PIXEL;

                float h = getTextHeight() * POINT_TO_PIXEL;

                textBounds.setFrame(x, y, w, h);
            }
        }

        int v2 = -1;
        v2 = attrTable.getInt(getSolidAttRow(), getLevel(), -294);

        // Only an attribute value of 1 hides the shape.
        if (v2 == 1) {
            this.setHide(v2);
        }

        SolidContentInterface dataByPointer = this.getDataByPointer();

        if (dataByPointer instanceof JalsaLioData) {
            ((JalsaLioData)dataByPointer).setSolidObject(this);
        }

        // While media is still loading, its fill, line-other and shadow attributes are replaced
        // with loading-state values.
        if (dataByPointer instanceof MediaObject2 && ((MediaObject2)dataByPointer).isLoading()) {
            AttrTable sAttrTable = getShareAttLib();
            int attr = -1;
            attr = CellAttributes3.setFillVisible(sAttrTable, getFillAttRow(), this.getLineOtherLib(), false);
            this.setLineOtherLib(attr);
            attr = CellAttributes3.setAutoFill(sAttrTable, getFillAttRow(), this.getFillAttLib(), true);
            this.setFillAttLib(attr);
            attr = ListFormatUtil.setBulletMetrics(sAttrTable, getShadowAttRow(), this.getShadowAttLib(), 13, -2, -2);
            this.setShadowAttLib(attr);
        }

        // Link rows 79 and 80 keep their link column; every other row gets Integer.MAX_VALUE.
        if (this.getLinkRow() == 79 || this.getLinkRow() == 80) {

        }
        else {
            setLinkCol(Integer.MAX_VALUE);
        }

        long version = document.getBinder().getDocProps().getVersion();

        // Type 0 shapes from documents below version 19 that are hidden with state 1 are moved to
        // state 2.
        if (version < 19 && applicationType == 0 && getHide() == 1) {
            this.setHide(2);
        }

        IBaseShape s1 = getShapeByPointer();

        if (s1 instanceof CurveLine) {
            float tmp2 = ShapeBorderAttributes.getArrowScale(getShareAttLib(), getLineAttRow(), getLineAttLib());
            ((CurveLine)s1).setMarkWidth(tmp2);
            ((CurveLine)s1).loadPressuresFromStore();
            ((CurveLine)s1).setBendMode(objectType == 26 ? 1 : 0);
            ShapeUtils.syncCurveLine((CurveLine)s1);
        }

        // Records the indexes as loaded. The order is fill, line, shadow, 3D, level, text,
        // line-other, unlike the order they are read in above.
        attrIndexBackup = new int[7];

        attrIndexBackup[0] = fillAttIndex;
        attrIndexBackup[1] = lineAttLib;
        attrIndexBackup[2] = shadowAttIndex;
        attrIndexBackup[3] = threeDAttIndex;
        attrIndexBackup[4] = getLevel();
        attrIndexBackup[5] = textAttIndex;
        attrIndexBackup[6] = lineOtherIndex;
        return;
    }

    @Override
    public void adjustRelation() {
        int[] ids = getAnimationPathByPointer();

        if (ids != null) {
            // Runs backwards so that removeAnimationPath can drop entries without skipping the
            // next id.
            for (int i = ids.length - 1; i >= 0; i--) {
                ISolidObject so = getAnimationPath(ids[i]);

                if (so != null) {
                    so.setParentObject(this);
                }
                else {
                    removeAnimationPath(ids[i]);
                }
            }
        }

        IBaseShape s1 = getShapeByPointer();

        if (s1 != null && s1 instanceof CurveLine) {
            ((CurveLine)s1).bendMode = 0;
            ShapeUtils.syncCurveLine((CurveLine)s1);
        }
    }

    @Override
    public void adjustAfterSave(DoorData doc, int flags, int count) {
        // Reverses the point conversion from adjustBeforeSave so the in-memory fields are back in
        // pixels.
        boundsX *= POINT_TO_PIXEL;
        boundsY *= POINT_TO_PIXEL;
        width *= POINT_TO_PIXEL;
        height *= POINT_TO_PIXEL;

        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValid(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValid(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * POINT_TO_PIXEL);
            }
        }

        adjusting = false;
    }

    @Override
    public byte[] getBytes(DoorData arg0, int arg1) {
        // Fields are converted to points for writing and restored by adjustAfterSave before
        // returning. An exception in between leaves them in points.
        adjustBeforeSave(arg0, -1, -1);
        ByteWriter bw = new ByteWriter();
        byte[] bytes = super.getBytes(arg0, arg1);

        if (bytes != null) {
            bw.write(bytes);
        }

        // The field order is part of the binary format: target, optional name, state, size,
        // position, types, application type, shape, data, enabled flag. Reordering breaks reading.
        bw.reserve(4);
        // The int is written over the 4 bytes just reserved at the end of the buffer.
        BinaryCodec.writeInt(bw.buf, bw.count - 4, animationTarget);

        // A null name writes nothing, so whatever reads this must handle a missing name.
        if (name != null) {
            bw.write(BinaryCodec.encodeString(name));
        }

        bw.reserve(1);
        bw.buf[bw.count - 1] = state;
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(width));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(height));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(boundsX));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(boundsY));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, objectType);
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, shapeKind);
        bw.reserve(1);
        bw.buf[bw.count - 1] = applicationType;

        DoorsObject p = (DoorsObject)getShapeByPointer();

        if (p != null) {
            bw.write(p.getBytes(arg0, arg1));
        }

        SolidContentInterface ss = getDataByPointer();

        if (ss != null && ss instanceof DoorsObject) {
            bw.write(((DoorsObject)ss).getBytes(arg0, arg1));
        }
        else if (ss != null && ss instanceof IPluginObject) {
            // seal plugin data is skipped when flag 2 is set
            if ((arg1 & 2) != 2 || !isSeal()) {
                bw.write(((IPluginObject)ss).getData());
            }
        }

        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, enabled ? 1 : 0);
        adjustAfterSave(arg0, -1, -1);
        return bw.toByteArray();
    }

    @Override
    public void setTempShadow(int p) {
        this.attrCacheB = p;
    }

    @Override
    public int getTempShadow() {
        return this.attrCacheB;
    }

    @Override
    public void setTempThreeD(int p) {
        this.attrCacheC = p;
    }

    @Override
    public int getTempThreeD() {
        return attrCacheC;
    }

    @Override
    public void setTempLineOther(int p) {
        this.attrCacheA = p;
    }

    @Override
    public int getTempLineOther() {
        return attrCacheA;
    }

    @Override
    public void setTempShare(int p) {
        this.attrCacheD = p;
    }

    @Override
    public int getTempShare() {
        return attrCacheD;
    }

    @Override
    public void setTempText(int index) {
        this.attrCacheE = index;
    }

    @Override
    public int getTempText() {
        return attrCacheE;
    }

    @Override
    public int getPaintFillLib() {
        return getFillAttLib();
    }

    @Override
    public int getPaintLineLib() {
        return getLineAttLib();
    }

    @Override
    public int getPaintLineOtherLib() {

        // A temporary override, which is -1 when unset, takes priority over the stored index while
        // painting.
        if (getTempLineOther() != -1) {
            return getTempLineOther();
        } else {
            return getLineOtherLib();
        }
    }

    @Override
    public int getPaintShadowLib() {
        if (getTempShadow() != -1) {
            return getTempShadow();
        } else {
            return getShadowAttLib();
        }
    }

    @Override
    public int getPaintThreeDLib() {
        if (getTempThreeD() != -1) {
            return getTempThreeD();
        } else {
            return getThreeDAttLib();
        }
    }

	@Override
	public int getPaintShareLib()
    {
      // A temporary share index, when set (not -1), overrides the stored one for painting.
      if (getTempShare() != -1) {
        return getTempShare();
      }
      return getLevel();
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
        if ((ObjectRenderUtil.isVerticalAngle(angle)) || (((isHorizontalFlip)) && (!(isVerticalFlip)) || ((!(isHorizontalFlip)) && ((isVerticalFlip)))) && (ObjectRenderUtil.isVerticalAngle(360.0F - angle)))
        {
          IBaseShape sh = getShapeByPointer();
          boolean shFlipV = sh.isVerticalFlip();
          boolean shFlipH = sh.isHorizonFlip();
          gc = (GroupShape2)getGroup();
          while (gc != group)
          {
            boolean rotate = ObjectRenderUtil.isVerticalAngle(gc.getViewRotateAngle());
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
        if (ObjectRenderUtil.isVerticalAngle(shapeRotateAngle))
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
              ((JalsaLioData)data).refresh();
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
      resetContentSize(this.document.getBinder().getControl().getShapeMediator());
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
							smData.scaleRectTo(-1.0F, -1.0F, (float) (bounds.getWidth() * scale), (float) (bounds.getHeight() * scale), scale);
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
								smData.refresh();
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
              smData.scaleRectTo(-1.0F, -1.0F, (float)(bounds.getWidth() * scale), (float)(bounds.getHeight() * scale), scale);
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
    inflateVal += CellAttributes3.getLeftInset(this.attrTable, i, j);
    inflateVal += CellAttributes3.getRightInset(this.attrTable, i, j);
    float inflateHighVal = 0.0F;
    inflateHighVal += CellAttributes.getTop(this.attrTable, i, j);
    inflateHighVal += CellAttributes.getBottom(this.attrTable, i, j);
    DocumentModel doc = smData.getEditor().getDocument();
    ShapeNode sn = TableHelper.getTableAt(smData.getTextSource().getText(doc), doc);
    // The text area size minus the insets on both sides, converted to pixels.
    float w = (float) (bounds.getWidth() - DlgUtility.toPixels(inflateVal));
    float h = (float) (bounds.getHeight() - DlgUtility.toPixels(inflateHighVal));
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
			if (CellAttributes3.isFillVisible(this.attrTable, getFillAttRow(), getLineOtherLib())) {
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

    @Override
    public int removeAnimationPath(int removePath) {
        this.pathDirty = true;
        final int[] path = this.getAnimationPathByPointer();
        if (path != null) {
            // The removed path object is detached from its parent before the index list changes.
            final ISolidObject shape = (ISolidObject) this.document.getEntry(49, removePath);
            if (shape != null) {
                shape.setParentObject(null);
            }
            int length = path.length;
            if (length == 1) {
                this.setAnimationPathByPointer(null);
                return 0;
            }
            // The new array is one shorter on the assumption that removePath occurs exactly once.
            // A duplicate would leave a trailing 0, and an absent value would overflow the array.
            final int[] newPath = new int[--length];
            int m = 0;
            int res = -1;
            for (int i = 0; i < path.length; ++i) {
                if (removePath != path[i]) {
                    newPath[m++] = path[i];
                } else {
                    res = i;
                }
            }
            this.setAnimationPathByPointer(newPath);
            return res;
        }
        return -1;
    }

    @Override
    public ISolidObject getAnimationPath(final int index) {
        return (ISolidObject) this.document.getEntry(49, index);
    }

    @Override
    public boolean isToObjCenter() {
        return this.checked;
    }

    @Override
    public void setToObjCenter(final boolean checked) {
        this.checked = checked;
    }

    @Override
    public void changeAnimationPath(final ISolidObject shape) {
        // Acts only when both objects are type 20. The old index in the parent's path list is
        // replaced by the new shape's index, and then the old entry is removed from the document.
        if (this.getObjectType() == 20 && shape.getObjectType() == 20) {
            final int columnNumber = this.document.indexOfValue(49, shape);
            shape.setColumnNumber(columnNumber);
            shape.setParentObject(this);
            final int[] paths = ((ISolidObject) this.getParentObject())
                    .getAnimationPathByPointer();
            if (paths != null) {
                final int index = this.getColumnNumber();
                // Searches from the end and stops at the first match, so only one occurrence is
                // replaced.
                int i = paths.length - 1;
                while (i >= 0) {
                    if (paths[i] == index) {
                        paths[i] = columnNumber;
                        DoorsUtil.removeEntry(this.document, 49, index, this.document.size());
                        break;
                    } else {
                        --i;
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutPosition() {
        int flag = DoorsUtil.getValue(this.attributes, 16021);
        if (!DoorsUtil.isValid(flag)) {
            flag = -1;
        }
        return flag;
    }

    @Override
    public void setTempFillColor(final Color color) {
        this.fillColor = color;
    }

    @Override
    public Color getTempFillColor() {
        return this.fillColor;
    }

    /**
     * An opaque fill gets alpha from the stored transparency percentage. For example, 25 gives
     * (100 − 25)/100·255 = 191. A colour that already carries alpha is kept as is, and a
     * percentage of 0 leaves the fill opaque.
     */
    protected void applyFillAlpha(Color fill) {
        if (fill != null && fill.getAlpha() == 255) {
            int alpha = CellAttributes3.getTransparency(this.attrTable, this.getFillAttRow(),
                    this.getFillAttLib());
            if (alpha != 0) {
                alpha = (int) ((100 - alpha) / 100.0f * 255.0f);
                fill = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), alpha);
            }
        }
        this.fillColor = fill;
    }

    @Override
    public void setTempLineColor(final Color color) {
        this.backColor = color;
    }

    @Override
    public void setLayoutPosition(final int position) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16021, position, false);
    }

    @Override
    public boolean isTemplateObj() {
        final int value = DoorsUtil.getValue(this.attributes, 16025);
        if (DoorsUtil.isValid(value)) {
            return value != 0;
        }
        return false;
    }

    @Override
    public void setTemplateObj(final boolean isTemplete) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16025, isTemplete ? 1 : 0, false);
    }

    @Override
    public int getBodyIndex() {
        int flag = DoorsUtil.getValue(this.attributes, 16022);
        // Only values 0 to 2 are valid body indexes. Anything larger, or an unset value, gives −1.
        if (!DoorsUtil.isValid(flag) || flag > 2) {
            flag = -1;
        }
        return flag;
    }

    @Override
    public void setBodyIndex(final int index) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16022, index, false);
    }

    @Override
    public void setCurrentPlayLayer(final int layer) {
        this.attrCacheF = layer;
    }

    @Override
    public int getCurrentPlaylayer() {
        return this.attrCacheF;
    }

    @Override
    public boolean isTransparency() {
        if (this.isGroup()) {
            return true;
        }
        if (CellAttributes3.isFillVisible(this.attrTable, this.getFillAttRow(),
                this.getPaintFillLib())) {
            if (CellAttributes3.getFillType(this.attrTable, this.getFillAttRow(),
                    this.getPaintFillLib()) != -1) {
                return false;
            }
            if (CellAttributes3.getTransparency(this.attrTable, this.getFillAttRow(),
                    this.getFillAttLib()) == 0) {
                return false;
            }
        }
        final SolidContentInterface data = this.getDataByPointer();
        switch (this.getObjectType()) {
            case 0: {
                final PictureObject po = (PictureObject) data;
                if (po != null) {
                    // Pictures count as transparent when they have no data or when they have a
                    // shadow colour.
                    return po.getShadowColor() != null;
                }
                return true;
            }
            case 1:
            case 2:
            case 5:
            case 7:
            case 10: {
                return true;
            }
            case 3:
            case 6:
            case 12: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public Rectangle2D.Float getObjectShapeBounds() {
        if (this.isJalsaLioCan()) {
            return this.getShowBounds(5);
        }
        return this.getBoundsByType(5);
    }

    private void drawArrow(final Graphics g, final double dx, final double dy,
                           final Point2D beingCommentedCenter, final int printSign) {
        final Graphics2D g2d = (Graphics2D) g;
        final int fillAttRow = this.getFillAttRow();
        final int otherColorIndex = this.getLineOtherLib();
        final DrawObject db = this.getParent();
        final AppContext2 context = AppContext2.findContext(null);
        ColorPalette style;
        if (db == null) {
            style = context.getDocumentPalette(this.document);
        } else {
            style = db.getPalette();
        }
        if (style == null) {
            style = context.getDefaultColorPalette();
        }
        // The colour scheme table comes from the parent when one exists, otherwise from the
        // application context. The palette follows the same rule and falls back to the default
        // palette.
        final int[] scTable = (db == null) ? ShapeUtil.getSchemeTable(context) : db.getColorMap();
        final Color color = this
                .getLineInfo().getFillColor(this.attrTable, fillAttRow,
                        otherColorIndex, style, 0, 2, scTable);
        if (color != null) {
            // When printing, the arrow is drawn in black
            g2d.setPaint(printSign != 0 ? Color.black : color);
        }
        // The 0.5 stroke is created once and reused for every arrow.
        if (this.stroke == null) {
            this.stroke = new BasicStroke(0.5f);
        }
        g2d.setStroke(this.stroke);
        final Shape arrow = this.getArrowShape(dx, dy, beingCommentedCenter);
        // Drawing and then filling paints both the outline, including the connecting line, and the
        // solid head.
        g2d.draw(arrow);
        g2d.fill(arrow);
    }

    @Override
    public void setCommentPointChange(final boolean commentPointChange) {
        this.commentPointChange = commentPointChange;
    }

    @Override
    public Shape getArrowShape(final double dx, final double dy, final Point2D commentPoint) {
        final ConfigStore optionTable = this.document.getBinder().getOptions().getConfigStore();
        SpreadsheetView view;
        if (this.document.duplicate() instanceof SheetModel2) {
            view = ((SheetModel2) this.document.duplicate()).getSheet();
        } else {
            view = optionTable.getWorkspace().getActiveView();
        }
        Object setting = null;
        if (view == null) {
            setting = null;
        } else {
            setting = optionTable.lookup(String.valueOf(view.getKeyPrefix()) + view.getKeySuffix());
        }
        // An empty path is returned whenever the view, the option setting or the sheet cannot be
        // found. Callers therefore always get a drawable, possibly empty, Shape.
        if (setting == null) {
            return new GeneralPath(new Polygon());
        }
        final SheetModel2 cs = view.getSheetById(this.getShapeByPointer().getSheetID());
        if (cs == null) {
            return new GeneralPath(new Polygon());
        }
        final Vector r = cs.getMergedRanges();
        int mc = 0;
        CellRange merge = null;
        if (r != null) {
            mc = r.size();
        }
        final int commentRow = this.getCommentRow();
        int commentColumn = this.getCommentColumn();
        // Finds the merged range that holds the commented cell, if any. merge is reset to null
        // after each miss, so it ends non-null only on a hit.
        for (int i = 0; i < mc; ++i) {
            merge = (CellRange) r.get(i);
            if (merge != null && merge.contains(commentRow, commentColumn)) {
                break;
            }
            merge = null;
        }
        // When the cell is merged, the arrow points to the start column of the merged range.
        if (merge != null) {
            commentColumn = merge.getStartColumn();
        }
        // The anchor position is recomputed only after setCommentPointChange(true). Otherwise the
        // cached cachedState2 and commentPointY are reused.
        if (this.commentPointChange) {
            this.cachedState2 = SheetUtils.sumColumnWidths(cs, 0, commentColumn);
            // The y position uses commentRow − 1, so the anchor lies at the row above the
            // commented row.
            this.commentPointY = SheetUtils.sumRowHeights(cs, 0, commentRow - 1);
            this.commentPointChange = false;
        }
        // Right-to-left sheets mirror the x position
        if (cs.isRightToLeft()) {
            this.cachedState2 = cs.getTotalWidth() - this.cachedState2;
        }
        Point2D point = new Point2D.Double(this.cachedState2, this.commentPointY);
        final Point2D beingCommentedCenter = this.clipArrowPoint(this.cachedState2, this.commentPointY, this.getX(),
                this.getY(), this.getX2(), this.getY2());
        if (cs.isRightToLeft()) {
            this.cachedState2 = cs.getTotalWidth() - this.cachedState2;
        }
        // An x of −1 is the sentinel from clipArrowPoint meaning the anchor is inside the shape,
        // in which case no arrow is drawn.
        if (beingCommentedCenter.getX() == -1.0) {
            return new GeneralPath(new Polygon());
        }
        // Maps sheet coordinates into drawing coordinates as origin + value·scale, with
        // commentPoint as the origin and dx, dy as the scale.
        point.setLocation(commentPoint.getX() + point.getX() * dx,
                commentPoint.getY() + point.getY() * dy);
        beingCommentedCenter.setLocation(commentPoint.getX() + beingCommentedCenter.getX() * dx,
                commentPoint.getY() + beingCommentedCenter.getY() * dy);
        final Line2D.Double line = new Line2D.Double(point, beingCommentedCenter);
        // The arrow head is 8 units long and 3 units half-wide, scaled by dx and dy, so it keeps
        // its proportion when the view is zoomed.
        final double side = 8.0 * dx;
        final double high = 3.0 * dy;
        final double px = point.getX();
        final double py = point.getY();
        final double x1 = beingCommentedCenter.getX();
        final double y1 = beingCommentedCenter.getY();
        double x2 = 0.0;
        double y2 = 0.0;
        double x3 = 0.0;
        double y3 = 0.0;
        // Base corners of the arrow head at the comment point
        if (px != x1) {
            // Solves for the two base corners of the arrow head: points whose distance from the
            // tip (px, py) is sqrt(side² + high²) and whose distance from the far end is (line
            // length − side) combined with high. Subtracting the two circle equations leaves a
            // straight line x = k + k2·y, which is then put back into the first circle.
            final double k = (side * side + high * high - px * px - py * py
                    - ((Math.sqrt((px - x1) * (px - x1) + (py - y1) * (py - y1)) - side)
                    * (Math.sqrt((px - x1) * (px - x1) + (py - y1) * (py - y1)) - side)
                    + high * high - x1 * x1 - y1 * y1))
                    / 2.0 / (x1 - px);
            final double k2 = (py - y1) / (x1 - px);
            // Quadratic a·y² + b·y + c = 0 in y. Its two roots are the two base corners, one on
            // each side of the line. If the discriminant is negative, Math.sqrt yields NaN and the
            // corners become NaN.
            final double a = k2 * k2 + 1.0;
            final double b = 2.0 * k * k2 - 2.0 * k2 * px - 2.0 * py;
            final double c = k * k - 2.0 * k * px - (side * side + high * high - px * px - py * py);
            y2 = (Math.sqrt(b * b - 4.0 * a * c) - b) / 2.0 / a;
            x2 = k + k2 * y2;
            y3 = (-Math.sqrt(b * b - 4.0 * a * c) - b) / 2.0 / a;
            x3 = k + k2 * y3;
        } else {
            // With a vertical line, both base corners sit `side` units from the tip toward the far
            // end, and `high` units to the left and right. For example, with dx = dy = 1, a tip at
            // (50, 10) and the far end below it, the corners are (53, 18) and (47, 18).
            y3 = (y2 = ((py < y1) ? (py + side) : (py - side)));
            x2 = px + high;
            x3 = px - high;
        }
        final GeneralPath path = new GeneralPath();
        path.moveTo((float) x2, (float) y2);
        path.lineTo((float) x3, (float) y3);
        path.lineTo((float) point.getX(), (float) point.getY());
        path.closePath();
        path.append(line, false);
        return path;
    }

    // Returns (-1, -1) when the point lies inside the shape's rectangle
    private Point2D clipArrowPoint(final float x1, final float y1, final float cx0,
                                   final float cy0, final float cx1, final float cy1) {
        // For shape type 1 the arrow ends at a corner of the rectangle, chosen from where the
        // anchor lies: the top-left corner if the anchor is left of it, the top-right corner if
        // the anchor is above its bottom edge, otherwise the bottom-right corner. Other shape
        // types use the shape's centre point.
        if (this.getShapeType() == 1) {
            if (x1 >= cx0 && y1 >= cy0 && x1 < cx1 && y1 < cy1) {
                return new Point2D.Float(-1.0f, -1.0f);
            }
            if (cx0 > x1) {
                return new Point2D.Float(cx0, cy0);
            }
            if (cy1 > y1) {
                return new Point2D.Float(cx1, cy0);
            }
            return new Point2D.Float(cx1, cy1);
        } else {
            return this.getShapeByPointer().getCenterPoint();
        }
    }

    @Override
    public boolean isVisible() {
        // Comments, type 10, also show while they are being edited or are selected, even when they
        // are hidden or not set visible.
        if (this.getObjectType() == 10) {
            return (this.getCommentVisible() == 1 && this.getHide() == 0)
                    || this.isEditing() || this.isSelected();
        }
        return this.getHide() == 0;
    }

    @Override
    public void setFCReadFlag(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isFCReadFlag() {
        return this.selected;
    }

    @Override
    public void setFCGetImage(final boolean getImage) {
        this.dirty2 = getImage;
    }

    @Override
    public void setSizeChangeCount(final int count) {
        this.attrRefV = count;
    }

    @Override
    public int getSizeChangeCount() {
        return this.attrRefV;
    }

    @Override
    public void clearCustomAttr() {
        this.setShareAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getAttrType(), this.getShareAttIndex()), this.getAttrType()));
        this.setFillAttLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getFillAttRow(), this.fillAttIndex),
                this.getFillAttRow()));
        this.setLineAttLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getLineAttRow(), this.lineAttLib), this.getLineAttRow()));
        this.setLineOtherLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getFillAttRow(), this.lineOtherIndex),
                this.getFillAttRow()));
        this.setThreeDAttLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getThreeDAttRow(), this.threeDAttIndex),
                this.getThreeDAttRow()));
        this.setShadowAttLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getShadowAttRow(), this.shadowAttIndex),
                this.getShadowAttRow()));
        this.setTextAttLib(this.attrTable.addAttrs(
                this.attrTable.getAttrs(this.getTextAttRow(), this.textAttIndex), this.getTextAttRow()));
        this.setShapeType(1);
        this
                .setReflectAttLib(this.attrTable.addAttrs(
                        this.attrTable.getAttrs(this.getReflectAttRow(), this.reflectAttIndex),
                        this.getReflectAttRow()));
        this
                .setShineAttLib(this.attrTable.addAttrs(
                        this.attrTable.getAttrs(this.getShineAttRow(), this.shineAttIndex),
                        this.getShineAttRow()));
    }

    @Override
    public void clearAllAttr() {
        // Gives every attribute slot a new empty record in its row, in the same order as
        // clearCustomAttr.
        this.setShareAttLib(this.attrTable.addAttrs(null, this.getAttrType()));
        this.setFillAttLib(this.attrTable.addAttrs(null, this.getFillAttRow()));
        this.setLineAttLib(this.attrTable.addAttrs(null, this.getLineAttRow()));
        this.setLineOtherLib(this.attrTable.addAttrs(null, this.getFillAttRow()));
        this.setThreeDAttLib(this.attrTable.addAttrs(null, this.getThreeDAttRow()));
        this.setShadowAttLib(this.attrTable.addAttrs(null, this.getShadowAttRow()));
        this.setTextAttLib(this.attrTable.addAttrs(null, this.getTextAttRow()));
        this.setShapeType(1);
        this.setReflectAttLib(this.attrTable.addAttrs(null, this.getReflectAttRow()));
        this.setShineAttLib(this.attrTable.addAttrs(null, this.getShineAttRow()));
    }

    @Override
    public void setFirstPaint(final boolean firstPaint) {
        this.contentDirty = firstPaint;
    }

    @Override
    public boolean isFirstPaint() {
        return this.contentDirty;
    }

    @Override
    public void setFcNeedBool(final boolean fcNeedBool) {
        this.contentChanged = fcNeedBool;
    }

    @Override
    public boolean getFcNeedBool() {
        return this.contentChanged;
    }

    @Override
    public ShapePaintCache getFillInfo() {
        if (this.fillInfo == null) {
            this.fillInfo = new ShapePaintCache();
        }
        return this.fillInfo;
    }

    @Override
    public ShapePaintCache getLineInfo() {
        if (this.lineInfo == null) {
            this.lineInfo = new ShapePaintCache();
        }
        return this.lineInfo;
    }

    @Override
    public void setTextureChanged(final int flag) {
        // Flag 0 clears the fill cache and flag 1 clears the line cache. Both also drop the effect
        // image. Other values do nothing.
        if (flag == 0) {
            if (this.fillInfo != null) {
                this.fillInfo.clearAll();
            }
            this.clearEffectImage();
        } else if (flag == 1) {
            if (this.lineInfo != null) {
                this.lineInfo.clearAll();
            }
            this.clearEffectImage();
        }
    }

    @Override
    public void setHorAlignType(final byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16297, type, false);
    }

    @Override
    public byte getHorAlignType() {
        final int result = DoorsUtil.getValue(this.attributes, 16297);
        if (!DoorsUtil.isValid(result)) {
            final byte align = this.document.getBinder().getOptions().getLayoutDefaults().getHorAlignType();
            this.setHorAlignType(align);
            return align;
        }
        return (byte) result;
    }

    @Override
    public void setHorAlignTo(final byte alignTo) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16298, alignTo, false);
    }

    @Override
    public byte getHorAlignTo() {
        final int result = DoorsUtil.getValue(this.attributes, 16298);
        if (!DoorsUtil.isValid(result)) {
            final byte alignTo = this.document.getBinder().getOptions().getLayoutDefaults().getHorAlignTo();
            this.setHorAlignTo(alignTo);
            return alignTo;
        }
        return (byte) result;
    }

    @Override
    public void setHorPercentValue(final float value) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16699, value, false);
    }

    @Override
    public float getHorPercentValue() {
        final float result = DoorsUtil.getFloat(this.attributes, 16699);
        if (!DoorsUtil.isValid(result)) {
            final float value = this.document.getBinder().getOptions().getLayoutDefaults().getHorPercentValue();
            this.setHorPercentValue(value);
            return value;
        }
        return result;
    }

    @Override
    public void setVerPercentValue(final float value) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16700, value, false);
    }

    @Override
    public float getVerPercentValue() {
        final float result = DoorsUtil.getFloat(this.attributes, 16700);
        if (!DoorsUtil.isValid(result)) {
            final float value = this.document.getBinder().getOptions().getLayoutDefaults().getVerPercentValue();
            this.setVerPercentValue(value);
            return value;
        }
        return result;
    }

    @Override
    public void setHorAlignNewType(final byte alignNew) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16701, alignNew, false);
    }

    @Override
    public byte getHorAlignNewType() {
        final int result = DoorsUtil.getValue(this.attributes, 16701);
        if (!DoorsUtil.isValid(result)) {
            final byte value = this.document.getBinder().getOptions().getLayoutDefaults().getHorAlignNewType();
            this.setHorAlignNewType(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignNewType(final byte alignNew) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16703, alignNew, false);
    }

    @Override
    public byte getVerAlignNewType() {
        final int result = DoorsUtil.getValue(this.attributes, 16703);
        if (!DoorsUtil.isValid(result)) {
            final byte value = this.document.getBinder().getOptions().getLayoutDefaults().getVerAlignNewType();
            this.setVerAlignNewType(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setNewHorAlignTo(final byte alignToNew) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16702, alignToNew, false);
    }

    @Override
    public byte getNewHorAlignTo() {
        final int result = DoorsUtil.getValue(this.attributes, 16702);
        if (!DoorsUtil.isValid(result)) {
            final byte value = this.document.getBinder().getOptions().getLayoutDefaults().getNewHorAlignTo();
            this.setNewHorAlignTo(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setNewVerAlignTo(final byte aligntToNew) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16704, aligntToNew, false);
    }

    @Override
    public byte getNewVerAlignTo() {
        final int result = DoorsUtil.getValue(this.attributes, 16704);
        if (!DoorsUtil.isValid(result)) {
            final byte value = this.document.getBinder().getOptions().getLayoutDefaults().getNewVerAlignTo();
            this.setNewVerAlignTo(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignType(final byte alignType) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16299, alignType, false);
    }

    @Override
    public byte getVerAlignType() {
        final int result = DoorsUtil.getValue(this.attributes, 16299);
        if (!DoorsUtil.isValid(result)) {
            final byte alignType = this.document.getBinder().getOptions().getLayoutDefaults().getVerAlignType();
            this.setVerAlignType(alignType);
            return alignType;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignTo(final byte alignTo) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16300, alignTo, false);
    }

    @Override
    public byte getVerAlignTo() {
        final int result = DoorsUtil.getValue(this.attributes, 16300);
        if (!DoorsUtil.isValid(result)) {
            final byte alignTo = this.document.getBinder().getOptions().getLayoutDefaults().getVerAlignTo();
            this.setVerAlignTo(alignTo);
            return alignTo;
        }
        return (byte) result;
    }

    @Override
    public void setMovedByText(final boolean auto) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16301, auto ? 1 : 0, false);
    }

    @Override
    public boolean isMovedByText() {
        final int result = DoorsUtil.getValue(this.attributes, 16301);
        if (!DoorsUtil.isValid(result)) {
            final boolean auto = this.document.getBinder().getOptions().getLayoutDefaults().isMovedByText();
            this.setMovedByText(auto);
            return auto;
        }
        return result == 1;
    }

    @Override
    public void setAnchorLock(final boolean allow) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16302, allow ? 1 : 0, false);
    }

    @Override
    public boolean isAnchorLock() {
        final int result = DoorsUtil.getValue(this.attributes, 16302);
        if (!DoorsUtil.isValid(result)) {
            final boolean allow = this.document.getBinder().getOptions().getLayoutDefaults().isAnchorLock();
            this.setAnchorLock(allow);
            // After storing the default, this re-reads the attribute through a recursive call.
            // That call ends only if the value is now set.
            return this.isAnchorLock();
        }
        return result == 1;
    }

    @Override
    public void setAllowOverlap(final boolean allow) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16303, allow ? 1 : 0, false);
    }

    @Override
    public boolean isAllowOverlap() {
        final int result = DoorsUtil.getValue(this.attributes, 16303);
        if (!DoorsUtil.isValid(result)) {
            final boolean allow = this.document.getBinder().getOptions().getLayoutDefaults().isAllowOverlap();
            this.setAllowOverlap(allow);
            return this.isAllowOverlap();
        }
        return result == 1;
    }

    @Override
    public void setTableLayout(final boolean allow) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16304, allow ? 1 : 0, false);
    }

    @Override
    public boolean isTableLayout() {
        final int result = DoorsUtil.getValue(this.attributes, 16304);
        if (!DoorsUtil.isValid(result)) {
            final boolean allow = this.document.getBinder().getOptions().getLayoutDefaults().isTableLayout();
            this.setTableLayout(allow);
            return this.isTableLayout();
        }
        return result == 1;
    }

    @Override
    public void setLayoutType(final byte layoutType) {
        final int oldType = DoorsUtil.getValue(this.attributes, 16305);
        // Switching away from layout type 1 or 2 to any other set type marks the path for
        // recalculation.
        if (DoorsUtil.isValid(layoutType) && (oldType == 1 || oldType == 2) && layoutType != 1
                && layoutType != 2) {
            this.setRecalPath(true);
        }

        this.attributes = DoorsUtil.setValue(this.attributes, 16305, layoutType, false);
    }

    @Override
    public byte getLayoutType() {
        final int result = DoorsUtil.getValue(this.attributes, 16305);
        if (!DoorsUtil.isValid(result)) {
            final byte layoutType = this.document.getBinder().getOptions().getLayoutDefaults().getLayoutType();
            this.setLayoutType(layoutType);
            return layoutType;
        }
        return (byte) result;
    }

    @Override
    public void setWrapTextType(final byte wrapType) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16306, wrapType, false);
    }

    @Override
    public byte getWrapTextType() {
        // When no wrap type is stored, the host default is written back, so later reads get the
        // same value even if the default changes.
        int intValue = DoorsUtil.getValue(attributes, 16306);
        if (!DoorsUtil.isValid(intValue)) {
            byte db = document.getHost().getShapeControl().getDefaults().getDefaultWrapType();
            setWrapTextType(db);
            return db;
        }
        return (byte) intValue;
    }

    @Override
    public void setLevelUp(float offsetFT) {
        attributes = DoorsUtil.setFloat(attributes, 16307, offsetFT, false);
    }

    @Override
    public float getLevelUp() {
        return getLevelUp(true);
    }

    /**
     * When the flag is true, a missing value is filled from the host default and written into the
     * attributes. When it is false, the default is returned without changing the object.
     */
    @Override
    public float getLevelUp(boolean UpDefValue) {
        float f = DoorsUtil.getFloat(attributes, 16307);
        if (!DoorsUtil.isValid(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelUp();
            if (UpDefValue) {
                setLevelUp(f);
            }
        }
        return f;
    }

    @Override
    public void setLevelDown(float value) {
        attributes = DoorsUtil.setFloat(attributes, 16308, value, false);
    }

    @Override
    public float getLevelDown() {
        return getLevelDown(true);
    }

    @Override
    public float getLevelDown(boolean downDefValue) {
        float f = DoorsUtil.getFloat(attributes, 16308);
        if (!DoorsUtil.isValid(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelDown();
            if (downDefValue) {
                setLevelDown(f);
            }
        }
        return f;
    }

    @Override
    public void setLevelLeft(float value) {
        attributes = DoorsUtil.setFloat(attributes, 16309, value, false);
    }

    @Override
    public float getLevelLeft() {
        return getLevelLeft(true);
    }

    @Override
    public float getLevelLeft(boolean isLift) {
        float f = DoorsUtil.getFloat(attributes, 16309);
        if (!DoorsUtil.isValid(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelLeft();
            if (isLift) {
                setLevelLeft(f);
            }
        }
        return f;
    }

    @Override
    public void setLevelRight(float value) {
        attributes = DoorsUtil.setFloat(attributes, 16310, value, false);
    }

    @Override
    public float getLevelRight() {
        return getLevelRight(true);
    }

    @Override
    public float getLevelRight(boolean isRight) {
        float f = DoorsUtil.getFloat(attributes, 16310);
        if (!DoorsUtil.isValid(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelRight();
            if (isRight) {
                setLevelRight(f);
            }
        }
        return f;
    }

    @Override
    public void setPositionID(int value) {

        attributes = DoorsUtil.setValue(attributes, 16311, value, false);
    }

    @Override
    public int getPositionID() {

        int intValue = DoorsUtil.getValue(attributes, 16311);
        // Integer.MAX_VALUE is the stored value meaning unset, and it reads as 0.
        if (intValue == Integer.MAX_VALUE) {
            return 0;
        }

        return intValue;
    }

    @Override
    public void setCanSelectInProtect(boolean allowSelect) {
        // Attribute 16430 is a bit set shared with setSeal. An unset value counts as 0 before a
        // bit is changed.
        int value = DoorsUtil.getValue(attributes, 16430);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        int isFlag = 0x01;
        if (allowSelect) {
            value |= isFlag;
        } else {
            // Only bit 0x01 is cleared. The mask also drops any bits above 0xFFFF.
            value &= (0xFFFF ^ isFlag);
        }
        attributes = DoorsUtil.setValue(attributes, 16430, value, false);
    }

    @Override
    public boolean isCanSelectInProtect() {
        int value = DoorsUtil.getValue(attributes, 16430);
        if (!DoorsUtil.isValid(value)) {
            return false;
        }
        if ((value & 0x01) == 0x01) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSeal(boolean seal) {
        int value = DoorsUtil.getValue(attributes, 16430);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        if (seal) {
            value = value | 2;
        } else {
            // Only bit 0x02 is cleared. 0xffd also drops any bits above 0xFFF, so other flags in
            // higher bits do not survive this call.
            value = value & 0xffd;
        }
        attributes = DoorsUtil.setValue(attributes, 16430, value, false);
    }

    @Override
    public boolean isSeal() {
        int value = DoorsUtil.getValue(attributes, 16430);
        if (!DoorsUtil.isValid(value)) {
            return false;
        }
        if ((value & 0x02) != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setNextSolidAddressInLink(int id) {
        attributes = DoorsUtil.setValue(attributes, 16429, id, false);
    }

    @Override
    public int getNextSolidAddressInLink() {

        int intValue = DoorsUtil.getValue(attributes, 16429);
        // The unset value Integer.MAX_VALUE reads as -1, which getNextSolidInLink treats as no
        // next object.
        if (intValue == Integer.MAX_VALUE) {
            return -1;
        }

        return intValue;
    }

    @Override
    public void setNextSolidInLink(ISolidObject next) {
        int id;
        if (next == null) {
            // A null next object is stored as Integer.MAX_VALUE, so it reads back as -1.
            id = Integer.MAX_VALUE;
        } else {
            id = next.getColumnNumber();
        }
        setNextSolidAddressInLink(id);
    }

    @Override
    public ISolidObject getNextSolidInLink() {
        int id = getNextSolidAddressInLink();
        if (id == -1) {
            return null;
        }
        // The link holds the next object's column number, which is looked up in table 49.
        ISolidObject shape = (ISolidObject) document.getValue(49, id);
        return shape;
    }

    @Override
    public void setPreSolidInLink(ISolidObject sobj) {
        parentObject = sobj;
    }

    @Override
    public ISolidObject getNextSolidInLinkForRefer() {
        return childObject;
    }

    @Override
    public void setNextSolidInLinkForRefer(ISolidObject sobj) {
        childObject = sobj;
    }

    @Override
    public ISolidObject getPreSolidInLink() {
        return parentObject;
    }

    @Override
    public float getPageX() {
        return lastX;
    }

    @Override
    public void setPageX(float lastX) {
        this.lastX = lastX;
    }

    @Override
    public float getPageY() {
        return lastY;
    }

    @Override
    public void setPageY(float lastY) {
        this.lastY = lastY;
    }

    @Override
    public byte getCoordinateState() {
        return alignment;
    }

    @Override
    public void setCoordinateState(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public void setOldOffset(long oldOffset) {
        this.oldOffset = oldOffset;
    }

    @Override
    public long getOldOffset() {
        return oldOffset;
    }

    @Override
    public void setElrinorType(byte dtype) {

        attributes = DoorsUtil.setValue(attributes, 16351, dtype, false);
    }

    @Override
    public byte getElrinorType() {

        int intValue = DoorsUtil.getValue(attributes, 16351);
        if (!DoorsUtil.isValid(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }

    @Override
    public void setElrinorLineNum(byte num) {

        attributes = DoorsUtil.setValue(attributes, 16352, num, false);
    }

    @Override
    public byte getElrinorLineNum() {

        int intValue = DoorsUtil.getValue(attributes, 16352);
        if (!DoorsUtil.isValid(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }

    @Override
    public void setElrinorAutofitType(byte type) {
        // Types 1 and 2 combine. Requesting one while the other or 3 is already set gives 3, and
        // unknown values fall back to 0.
        byte elrinorType = getElrinorAutofitType();
        switch (type) {
            case 0:
                setElrinorAutofitType2Model((byte) 0);
                break;
            case 1:
                if (elrinorType != 2 && elrinorType != 3) {
                    setElrinorAutofitType2Model((byte) 1);
                } else {
                    setElrinorAutofitType2Model((byte) 3);
                }
                break;
            case 2:
                if (elrinorType != 1 && elrinorType != 3) {
                    setElrinorAutofitType2Model((byte) 2);
                } else {
                    setElrinorAutofitType2Model((byte) 3);
                }
                break;
            case 3:
                setElrinorAutofitType2Model((byte) 3);
                break;
            default:
                setElrinorAutofitType2Model((byte) 0);
                break;
        }
    }

    @Override
    public void setElrinorAutofitType2Model(byte type) {

        attributes = DoorsUtil.setValue(attributes, 16364, type, false);

    }

    @Override
    public byte getElrinorAutofitType() {

        int intValue = DoorsUtil.getValue(attributes, 16364);
        if (!DoorsUtil.isValid(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }

    @Override
    public void setFTHeadStyle(byte type) {

        attributes = DoorsUtil.setValue(attributes, 16365, type, false);

    }

    @Override
    public byte getFTHeadStyle() {

        int intValue = DoorsUtil.getValue(attributes, 16365);
        if (!DoorsUtil.isValid(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }

    @Override
    public boolean hasParentAttrs() {
        if (attrTable.getAttrs(getSolidAttRow(), getLevel()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void setTextX(float x) {
        attributes = DoorsUtil.setFloat(attributes, 16312, x, false);
    }

    @Override
    public float getTextX() {
        return DoorsUtil.getFloat(attributes, 16312);
    }

    @Override
    public void setTextY(float y) {
        attributes = DoorsUtil.setFloat(attributes, 16313, y, false);
    }

    @Override
    public float getTextY() {
        return DoorsUtil.getFloat(attributes, 16313);
    }

    @Override
    public void setTextWidth(float w) {
        attributes = DoorsUtil.setFloat(attributes, 16314, w, false);
    }

    @Override
    public float getTextWidth() {
        return DoorsUtil.getFloat(attributes, 16314);
    }

    @Override
    public void setTextHeight(float h) {
        attributes = DoorsUtil.setFloat(attributes, 16315, h, false);
    }

    @Override
    public float getTextHeight() {
        return DoorsUtil.getFloat(attributes, 16315);
    }

    @Override
    public boolean isTextBoundsAvlid() {
        // Bounds count as valid when either dimension is positive, so a zero-width but tall
        // rectangle passes.
        if (textBounds != null && (textBounds.getWidth() > 0.0 || textBounds.getHeight() > 0.0)) {
            return true;
        }
        return false;
    }

    public boolean checkTextBounds(boolean check) {
        boolean bound = false;
        if (textBounds == null) {
            return bound;
        }
        if (textBounds.getWidth() > 0.0 || textBounds.getHeight() > 0.0) {
            bound = true;
        }
        if (!check) {
            return bound;
        }
        // bounds lying far off the page are treated as invalid
        if (Math.abs(textBounds.getY()) > 2500.0d || Math.abs(textBounds.getX()) > 2500.0d) {
            bound = false;
        }
        return bound;
    }

    @Override
    public void setIsMasterHolder(boolean b) {
        altAttRow = b;
        // Chart sheet data keeps its own copy of the flag, so it is updated along with the field.
        SolidContentInterface data = getDataByPointer();
        if (data instanceof ChartSheet) {
            ((ChartSheet) data).setMasterHolder(b);
        }
    }

    @Override
    public boolean isMasterHolder() {
        return altAttRow;
    }

    @Override
    public void setPGFreeTable(boolean ite) {
        attributes = DoorsUtil.setValue(attributes, 16356, (ite ? 1 : 0), false);
    }

    @Override
    public boolean isPGFreeTable() {
        int intValue = DoorsUtil.getValue(attributes, 16356);
        // Only a stored value of 1 counts as true, so an unset attribute reads as false.
        if (intValue == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setisOutline(boolean b) {
        this.boundsValid = b;
    }

    @Override
    public void setMasterHolder(boolean p) {
        altAttRow = p;
    }

    @Override
    public void justSave(AppState control, DoorData oldData, int oldOff, int id, boolean isReadyWrite,
                         int beginAddr) {
        // Nothing is written unless the control is currently saving.
        if (!(control.isSaving())) {
            return;
        }
        // Connected objects are saved first, each under its own column number, before this
        // object's data and shape pointers.
        Enumeration e = getConnector();
        if (e != null) {
            while (e.hasMoreElements()) {
                ISolidObject solid = (ISolidObject) e.nextElement();
                solid.justSave(control, oldData, oldOff, solid.getColumnNumber(), isReadyWrite, beginAddr);
            }
        }
        control.record(document, 48, getDataPointer(), isReadyWrite, beginAddr);
        control.record(document, 26, getShapePointer(), isReadyWrite, beginAddr);
        // When a write is ready, null is passed instead of this object.
        control.markChanged(oldData.size(), oldOff, id, isReadyWrite ? null : this);

        DoorsUtil.justSaveAttrs(attributes, control, document, isReadyWrite, beginAddr);
    }

    @Override
    public void setRecalcText(boolean b) {
        autoContentSize = b;
    }

    @Override
    public boolean getRecalcText() {
        return this.autoContentSize;
    }

    @Override
    public void setReverseColor(boolean p) {
        alternatePaint = p;
        // For objects with text content, the flag is also passed on to every object found in the
        // text range, so the nested objects paint the same way.
        if (ObjectRenderUtil.hasTextContent(this)) {
            JalsaLioData jalsaLio = (JalsaLioData) getDataByPointer();
            long start = jalsaLio.getStartOffset();
            long end = jalsaLio.getEndOffset();
            ISolidObject[] objs = BorderUtil.getSolidObjects(jalsaLio.getEditor().getDocument(), start, end);
            int len = objs == null ? 0 : objs.length;
            for (int i = 0; i < len; i++) {
                objs[i].setReverseColor(p);
            }
        }

    }

    @Override
    public boolean isReverseColor() {
        return alternatePaint;
    }

    @Override
    public void setWantDoLayout() {
        // The layout request bit is set only when no text-size recalculation is pending. Bits are
        // 0x01 layout, 0x02 text size and 0x04 content-size reset, and resetRecaltSate clears all
        // of them.
        if (!wantRecalTextSize()) {
            groupDepth = groupDepth | 0x01;
        }
    }

    @Override
    public void setWantRecalTextSize() {
        groupDepth = groupDepth | 0x02;
    }

    @Override
    public void setWantResetContentSize() {
        groupDepth = groupDepth | 0x04;
    }

    @Override
    public boolean wantResetContentSize() {
        if ((groupDepth & 0x04) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean wantDoLayout() {
        if ((groupDepth & 0x01) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean wantRecalTextSize() {
        if ((groupDepth & 0x02) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void resetRecaltSate() {
        groupDepth = 0;
    }

    @Override
    public final void setRecalc(boolean recalc) {
        // The value is stored in a static field, so it is shared by every ShapeObject instance.
        firstRun = recalc;
    }

    @Override
    public final boolean isWPRead() {
        return tiled;
    }

    @Override
    public final void setWPRead(boolean tiled) {
        this.tiled = tiled;
    }

    @Override
    public final boolean isMouseMove() {
        return locked2;
    }

    @Override
    public void setMouseMove(boolean b) {
        locked2 = b;
    }

    @Override
    public void setRecalPath(boolean recal) {
        clipEnabled = recal;

        // Asking for a path recalculation also drops the cached points, unless clearing has been
        // disabled.
        if (recal) {
            clearPoint();
        }
    }

    @Override
    public boolean getIsRecalPath() {
        return clipEnabled;
    }

    @Override
    public void setRecalPoint(boolean moved) {
        this.moved = moved;
    }

    @Override
    public boolean getRecalPoint() {
        return moved;
    }

    @Override
    public void clearPoint() {
        // Bit 0x02 of cacheFlags blocks clearing, so enableClearPoint(false) keeps the cached and
        // stored points across setRecalPath(true).
        boolean isCanClearPoint = (cacheFlags & 0x02) == 0;
        if (isCanClearPoint) {
            controlPoints = null;
            setSurroundPointsXByPointer(null);
        }
    }

    @Override
    public void enableClearPoint(boolean flag) {
        if (flag) {
            // Masking with 0xfffd clears only bit 0x02 and leaves the other flag bits as they are.
            cacheFlags = (short) (cacheFlags & 0xfffd);
        } else {
            cacheFlags = (short) (cacheFlags | 0x02);
        }
    }

    @Override
    public Point2D.Float[] getAllPoint(boolean needStore) {

        // The cached points are reused only when storing is requested, the path is not marked for
        // recalculation, a cache exists and no point recalculation is pending.
        if (!getIsRecalPath() && needStore && controlPoints != null && !getRecalPoint()) {
            return controlPoints;
        }

        float[] temp = (float[]) getSurroundPointsXByPointer();
        boolean isNewTableMode = false;
        // Layout type 2 triggers a check of the editor's layout mode. Mode 11 forces the stored
        // percent points to be used even when storing is requested.
        if (getLayoutType() == 2 && document != null && document.getHost() != null && document.getHost().getShapeControl() != null) {
            IShapeMediator medioator = document.getHost().getShapeControl().getMediator();
            if (medioator != null) {
                TextEditor editor = medioator.getWord();
                if (editor != null && editor.getDocument() != null) {
                    DocumentModel how = editor.getDocument();
                    isNewTableMode = how.getEditor().getLayoutMode((CellRef) how) == 11;
                }
            }
        }
        // Stored surround points are transformed directly when the caller does not store, when the
        // object type is 0, or in the mode above. Otherwise the outline is rebuilt below.
        if (temp != null && (!needStore || getObjectType() == 0 || isNewTableMode)) {
            return transformPoints(temp);
        }

        boolean toCalc = true;
        ArrayList list = new ArrayList();
        AttrTable attr = getShareAttLib();
        int row = getFillAttRow();
        int idx = getFillAttLib();
        int gVal = getLineOtherLib();
        // Groups, and type 21 objects with neither attribute flag set, take their outline from
        // their direct children's points. Computing the outline from the shape itself is then
        // skipped, unless the group has no children.
        if ((getObjectType() == 21 && !CellAttributes3.isFillVisible(attr, row, gVal) && !CellAttributes3
                .isFillVisible(attr, row, idx)) || isGroup()) {
            ISolidObject[] children = getDirectChild();

            if (children != null) {
                for (ISolidObject obj : children) {
                    Point2D.Float[] pass = obj.getAllPoint(false);
                    list.add(pass);
                    toCalc = false;
                }
            }
        }

        if (toCalc) {

            AttrTable attrLibs = getShareAttLib();
            int aRow = getShadowAttRow();
            int aLib = getShadowAttLib();
            int fRow = getFillAttRow();
            int val = getLineOtherLib();

            float lineSize = ShapeBorderAttributes.getArrowScale(attrLibs, getLineAttRow(),
                    getLineAttLib());
            // Without this flag the stroke width is ignored and the outline is taken at zero line
            // size.
            if (!CellAttributes3.isFillVisible(attrLibs, fRow, val)) {
                lineSize = 0;
            }
            int level = ListFormatUtil.getListLevel(attrLibs, aRow, aLib);
            if (ObjectFilters.hasShadowOutline(this, level)) {
                Shape tempShape = ((PresetShape) getShapeByPointer()).getOutlinePath(this);
                Point2D.Float[] outline = AttLibUtil.getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, false);
                int markType = ListFormatUtil.getListMarkStyle(attrLibs, aRow, aLib);
                int nulType = ListFormatUtil.getListNumberStyle(attrLibs, aRow, aLib);
                Rectangle2D.Float rectBounds = getRectBounds(false);

                // The list level is passed incremented by one.
                Point2D.Float[][] table = AttLibUtil.computeArrowPoints(outline, level + 1, markType, nulType, rectBounds);
                int count = table == null ? 0 : table.length;
                for (int i = 0; i < count; i++) {
                    if (table[i] != null)
                        list.add(table[i]);
                }

            } else {
                int oRow = getThreeDAttRow();
                int oCol = getThreeDAttLib();
                // When the attribute at this row and column is not enabled, a single stroked
                // outline is returned at once and contour tracing is skipped. Only the storing
                // variant updates the saved surround points.
                if (!CellAttributes2.isEnabledAt(attrLibs, oRow, oCol)) {
                    Point2D.Float[] points = null;
                    if (needStore) {
                        Shape tempShape = ((PresetShape) getShapeByPointer())
                                .getOutlinePath(this);
                        points = AttLibUtil.getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, true);
                        applySurroundPoints(points);
                    } else {
                        Shape tempShape = ((PresetShape) getShapeByPointer())
                                .getOutlinePath(this);
                        points = AttLibUtil
                                .getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, false);
                    }
                    return points;
                }

                Point2D.Float[][] points = AttLibUtil.buildPointPairs(getThreeDShape());
                for (Point2D.Float[] poall : points) {
                    list.add(poall);
                }
            }
        }

        int len = list.size();
        Point2D.Float[][] polys = new Point2D.Float[len][];
        for (int i = 0; i < len; i++) {
            polys[i] = (Point2D.Float[]) list.get(i);
        }
        Point2D.Float[] result = null;
        if (needStore) {
            // The collected polygons are merged into one contour, with 10 passed as a parameter.
            // When storing, the result is also saved as the surround points.
            result = AttLibUtil.traceContourPoints(polys, 10, true);
            applySurroundPoints(result);
        } else {
            result = AttLibUtil.traceContourPoints(polys, 10, false);
        }
        return result;
    }

    /**
     * Maps surround points given in percent of the shape size onto the page, applying flips and rotation.
     * Slots 0 and 1 of the result hold the minimum and maximum corners of the bounds.
     */
    private Point2D.Float[] transformPoints(float[] temp) {
        float startX = getX();
        float startY = getY();
        float scaleX = (getX2() - getX()) / 100f;
        float scaleY = (getY2() - getY()) / 100f;
        int len = temp.length;

        controlPoints = new Point2D.Float[len / 2 + 2];
        Point2D center = getFinalCenterPoint(1d, 1d, null);

        boolean toSwapHorizontal = isHorizontalFlip();
        boolean toSwapVertical = isVerticalFlip();
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        double radian = (getTotalAngle()) * Math.PI / 180;
        // The center is made relative to the shape origin so each point can be rotated about it,
        // then shifted back by the absolute center.
        float centerX = (float) center.getX() - startX;
        float centerY = (float) center.getY() - startY;

        int idx = 2;
        for (int i = 0; i < len; i = i + 2) {
            // Stored coordinates are percentages of the shape size, so each pair is scaled by
            // width/100 and height/100. For a 200-wide shape a stored x of 50 becomes 100 before
            // the center is subtracted.
            float offTTX = temp[i] * scaleX - centerX;
            float offTTY = temp[i + 1] * scaleY - centerY;
            // Flips mirror the offset about the center before rotation, so a flipped and rotated
            // shape rotates its mirrored outline.
            if (toSwapHorizontal) {
                offTTX = -offTTX;
            }
            if (toSwapVertical) {
                offTTY = -offTTY;
            }

            // Standard 2D rotation by the total angle in radians. At 90 degrees an offset of (10,
            // 0) becomes (0, 10).
            float tempSinX = (float) (Math.cos(radian) * offTTX - Math.sin(radian) * offTTY);
            float tempSinY = (float) (Math.cos(radian) * offTTY + Math.sin(radian) * offTTX);

            float tempX = (float) (tempSinX + center.getX());
            float tempY = (float) (tempSinY + center.getY());
            // Bounds are accumulated on truncated int values, so the min and max corners can
            // differ from the float points by less than one unit.
            minX = minX < (int) (tempX) ? minX : (int) (tempX);
            minY = minY < (int) (tempY) ? minY : (int) (tempY);
            maxX = maxX > (int) (tempX) ? maxX : (int) (tempX);
            maxY = maxY > (int) (tempY) ? maxY : (int) (tempY);

            // Points fill slots from index 2 on, because slots 0 and 1 are set to the bounds once
            // the loop ends. An odd-length input leaves its last value unread.
            controlPoints[idx] = new Point2D.Float(tempX, tempY);
            idx += 1;
        }
        controlPoints[0] = new Point2D.Float(minX, minY);
        controlPoints[1] = new Point2D.Float(maxX, maxY);
        // Clearing the flag lets the next getAllPoint call with needStore return this cached
        // array, provided path recalculation is also off.
        moved = false;
        return controlPoints;
    }

	// converts the outline points (skipping the first two) into surround values relative to the shape bounds
	private void applySurroundPoints(final Point2D.Float[] points){
		if(points==null) return;
		this.controlPoints=points;
		final int len=points.length;
		// Each point is turned back by the total angle around the final center and unflipped, so
		// the stored values describe the unrotated shape.
		final double angle=this.getTotalAngle()*Math.PI/180.0;
		final float[] values=new float[len*2-4];
		final Point2D center=this.getFinalCenterPoint(1.0, 1.0, null);
		final boolean hFlip=this.isHorizontalFlip();
		final boolean vFlip=this.isVerticalFlip();
		final float unitX=(this.getX2()-this.getX())/100f;
		final float unitY=(this.getY2()-this.getY())/100f;
		final float x=this.getX();
		final float y=this.getY();
		int index=2;
		for(int i=0;i<len*2-4;i+=2){
			final double dx=points[index].x-center.getX();
			final double dy=points[index].y-center.getY();
			index++;
			values[i]=(float)(Math.cos(angle)*dx+Math.sin(angle)*dy);
			values[i+1]=(float)(Math.cos(angle)*dy-Math.sin(angle)*dx);
			if(hFlip) values[i]=-values[i];
			if(vFlip) values[i+1]=-values[i+1];
			// Values become percent of width and height, e.g. width 200 gives unitX 2, so an
			// offset of 50 is stored as 25. A zero width or height gives infinite or NaN values.
			values[i]=(float)(values[i]+center.getX()-x)/unitX;
			values[i+1]=(float)(values[i+1]+center.getY()-y)/unitY;
		}
		this.setSurroundPointsXByPointer(values);
		this.setRecalPath(false);
		this.needRefresh=false;
	}

	@Override
	public final boolean isHasLayout(){
		return this.layoutChanged;
	}

	@Override
	public final void setHasLayout(final boolean b){
		this.layoutChanged=b;
	}

	@Override
	public final boolean isPosError(){
		return ! this.blnCreate;
	}

	@Override
	public void setLinkBox(final boolean b){
		this.fixBoolean=b;
	}

    @Override
	public void setShadowImageFlag(final boolean b){
		this.shadowChanged=b;
	}

    @Override
	public void clearShadowImage(){
		if(this.decorImgArr==null) return;
		for(int i=this.decorImgArr.length-1;i>=0;i--){
			if(this.decorImgArr[i]!=null){
				this.decorImgArr[i].flush();
				this.decorImgArr[i]=null;
			}
		}
		this.decorImgArr=null;
	}

    @Override
	public BufferedImage[] getShadowImage(final BufferedImage image,final Color shadowColor,final Color glowColor){
		// The colored pair is rebuilt when there is none yet or the source image size changed;
		// otherwise the cached pair is reused until the flag is set from outside.
		if(this.decorImgArr==null) shadowChanged=true;
		else if(this.decorImgArr[0]!=null) if((this.decorImgArr[0].getWidth()!=image.getWidth())||(this.decorImgArr[0].getHeight()!=image.getHeight())) shadowChanged=true;
		if(this.shadowChanged) {
			shadowChanged=false;
			// The old images are handed in so the helper can reuse them where it is able.
			if(this.decorImgArr!=null) this.decorImgArr=ImageUtils.colorizeImagePair(image,this.decorImgArr[0],shadowColor,this.decorImgArr[1],glowColor);
			else this.decorImgArr=ImageUtils.colorizeImagePair(image,null,shadowColor,null,glowColor);
			// Bit 0x0001 of flagChanged records that the shadow images were regenerated.
			this.flagChanged|=0x0001;
		}
		return this.decorImgArr;
	}

	/**
	 * Returns true if this shape or any descendant is still adjusting; every direct child must be
	 * a ShapeObject or the cast fails.
	 */
	boolean hasPendingLayout(){
		if(this.adjusting) return true;
		final ISolidObject[] objs=this.getDirectChild();
		if(objs!=null)for(int i=objs.length-1;i>=0;i--){
			final ShapeObject shape=(ShapeObject)objs[i];
			if(shape!=null){
				if(shape.hasPendingLayout()) return true;
			}
		}
		return this.adjusting;
	}

	@Override
	public void setLayoutFlagForLink(final boolean b){
		this.twoSideAtt=b;
	}

	@Override
	public boolean getLayoutFlagForLink(){
		return this.twoSideAtt;
	}

	@Override
	public String getShowText(){
		return this.getDisplayName(true);
	}

	@Override
	public void setLeftOuterInset(final float f) {
		// Only a real change marks the shown bounds dirty; an unset attribute reads as 0, so
		// setting 0 on an unset inset does nothing.
		if(this.getLeftOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloat(this.attributes, 16413, f, false);
		}
	}

	@Override
	public float getLeftOuterInset() {
		final float f=DoorsUtil.getFloat(this.attributes, 16413);
		if(DoorsUtil.isValid(f))return f;
		return 0;
	}

	@Override
	public void setRightOuterInset(final float f) {
		if(this.getRightOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloat(this.attributes, 16414, f, false);
		}
	}

	@Override
	public float getRightOuterInset() {
		final float f=DoorsUtil.getFloat(this.attributes, 16414);
		if(DoorsUtil.isValid(f))return f;
		return 0;
	}

	@Override
	public void setTopOuterInset(final float f) {
		if(this.getTopOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloat(this.attributes, 16415, f, false);
		}
	}

	@Override
	public float getTopOuterInset() {
		final float f=DoorsUtil.getFloat(this.attributes, 16415);
		if(DoorsUtil.isValid(f))return f;
		return 0;
	}

	@Override
	public void setBottomOuterInset(final float f) {
		if(this.getBottomOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloat(this.attributes, 16416, f, false);
		}
	}

	@Override
	public float getBottomOuterInset() {
		final float f=DoorsUtil.getFloat(this.attributes, 16416);
		if(DoorsUtil.isValid(f))return f;
		return 0;
	}

	//for JalsaLio organization chart
	@Override
	public void setNodeType(final int i){
		// Node types outside 1 to 4 are stored as 0, which clearOrganizeInfo treats as not part of
		// an organization chart.
		final int value=(i<1)||(i>4)?0:i;
		this.attributes=DoorsUtil.setValue(this.attributes, 16434, value, false);
	}

	@Override
	public int getNodeType(){
		int nodeType=DoorsUtil.getValue(this.attributes, 16434);
		if((nodeType<1)||(nodeType>4)) nodeType=0;
		return nodeType;
	}

	@Override
	public void setLeader(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16435, i, false);
	}

	@Override
	public int getLeader(){
		int leader=DoorsUtil.getValue(this.attributes, 16435);
		if(!DoorsUtil.isValid(leader)) leader=-1;
		return leader;
	}

	@Override
	public ISolidObject getLeaderObject(){
		final int index=DoorsUtil.getValue(this.attributes, 16435);
		if(DoorsUtil.isValid(index)) return (ISolidObject)this.document.getEntry(49, index);
		return null;
	}

	/**
	 * The attribute holds an index into table 77. If none exists yet, a new array is placed there;
	 * otherwise the entry is replaced in place, and a null array also resets the index to -1.
	 */
	@Override
	public void setAssist(final int[] objIndexs){
		int oldIndex=DoorsUtil.getValue(this.attributes, 32680);
		if((!DoorsUtil.isValid(oldIndex))||(oldIndex==-1)){
			if(objIndexs!=null){
				oldIndex=this.document.indexOfValue(77, objIndexs);
				this.attributes=DoorsUtil.setValue(this.attributes, 32680, oldIndex, false);
			}
		}else{
			this.document.replaceItem(77, oldIndex, objIndexs);
			if(objIndexs==null) this.attributes=DoorsUtil.setValue(this.attributes, 32680, -1, false);
		}
		// Marking the cache changed drops childObjects so the next read resolves the new indexes.
		this.setAssistChanged(true);
	}

	@Override
	public int[] getAssist(){
		final int index=DoorsUtil.getValue(this.attributes, 32680);
		if(DoorsUtil.isValid(index)) return (int[])this.document.getEntry(77, index);
		return null;
	}

	@Override
	public ISolidObject[] getAssistObjects(){
		// The resolved objects are cached until the assist list changes. When the index list is
		// null the old array is not replaced, but setAssistChanged has already set it to null.
		if(this.assistChanged){
			final int[] indexs=this.getAssist();
			if(indexs!=null){
				final int size=indexs.length;
				this.childObjects=new ISolidObject[size];
				for(int i=0;i<size;i++)	this.childObjects[i]=(ISolidObject)this.document.getEntry(49, indexs[i]);
			}
			this.assistChanged=false;
		}
		return this.childObjects;
	}

	/**
	 * Same storage rules as setAssist, under attribute 32681.
	 */
	@Override
	public void setEmployee(final int[] employeesIndex){
		int oldIndex=DoorsUtil.getValue(this.attributes, 32681);
		if((!DoorsUtil.isValid(oldIndex))||(oldIndex==-1)){
			if(employeesIndex!=null){
				oldIndex=this.document.indexOfValue(77, employeesIndex);
				this.attributes=DoorsUtil.setValue(this.attributes, 32681, oldIndex, false);
			}
		} else{
			this.document.replaceItem(77, oldIndex, employeesIndex);
			if(employeesIndex==null) this.attributes=DoorsUtil.setValue(this.attributes, 32681, -1, false);
		}
		this.setEmployeeChangeed(true);
	}

	@Override
	public int[] getEmployee(){
		final int index=DoorsUtil.getValue(this.attributes, 32681);
		if(DoorsUtil.isValid(index)) return (int[])this.document.getEntry(77, index);
		return null;
	}

	@Override
	public ISolidObject[] getEmployeeObjects(){
		if(this.employeeChanged){
			final int[] indexs=this.getEmployee();
			if(indexs!=null){
				final int size=indexs.length;
				this.employeeObjects=new ISolidObject[size];
				for(int i=0;i<size;i++) this.employeeObjects[i]=(ISolidObject)this.document.getEntry(49, indexs[i]);
			}
			this.employeeChanged=false;
		}
		return this.employeeObjects;
	}

	@Override
	public void setFormatType(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16436, i, false);
	}

	@Override
	public int getFormatType(){
		int type=DoorsUtil.getValue(this.attributes, 16436);
		if(!DoorsUtil.isValid(type))type=0;
		return type;
	}

	@Override
	public void setOrganizationStyle(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16437, i, false);
	}

	@Override
	public int getOrganizationStyle(){
		int style=DoorsUtil.getValue(this.attributes, 16437);
		if(!DoorsUtil.isValid(style)) style=0;
		return style;
	}

	@Override
	public void setAutoLayout(final boolean b){
		this.attributes=DoorsUtil.setValue(this.attributes, 16438, b?1:0, false);
	}

	@Override
	public boolean isAutoLayout(){
		final int isAutoLayout=DoorsUtil.getValue(this.attributes, 16438);
		// An unset attribute counts as automatic layout; only a stored value of 1 also counts as
		// true.
		if(!DoorsUtil.isValid(isAutoLayout)) return true;
		if(isAutoLayout==1) return true;
		return false;
	}

	@Override
	public void setBoss(final int bossIndex){
		this.attributes=DoorsUtil.setValue(this.attributes, 16439, bossIndex, false);
	}

	@Override
	public ISolidObject getBossObject(){
		final int boss=DoorsUtil.getValue(this.attributes, 16439);
		if(DoorsUtil.isValid(boss)) return (ISolidObject)this.document.getEntry(49, boss);
		return null;
	}

	@Override
	public void setOrganization(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16440, i, false);
	}

	@Override
	public void setIsOrganization(final boolean b){
		this.setOrganization(b?1:0);
	}

	@Override
	public boolean isOrganization(){
		final int organization=DoorsUtil.getValue(this.attributes, 16440);
		if(!DoorsUtil.isValid(organization)) return false;
		if(organization==1) return true;
		return false;
	}

	/**
	 * The organization attribute is shared: 1 means an organization chart, 2 means this test
	 * passes.
	 */
	@Override
	public boolean isJalsaLioCan(){
		final int organization=DoorsUtil.getValue(this.attributes, 16440);
		if(!DoorsUtil.isValid(organization)) return false;
		if(organization==2) return true;
		return false;
	}

	@Override
	public final void setAssistChanged( final boolean assistChanged){
		this.assistChanged=assistChanged;
		if(this.assistChanged) this.childObjects=null;
	}

	@Override
	public final void setEmployeeChangeed( final boolean  employeeChanged){
		this.employeeChanged=employeeChanged;
		if(this.employeeChanged) this.employeeObjects=null;
	}

	@Override
	public void setDepth(final int depth) {
		 this.depth=depth;
	}

	@Override
	public int getDepth() {
		return  this.depth;
	}

	/**
	 * Bounds grow to include the subtrees of all assistants and employees except excluded nodes;
	 * the counts are read first so the cached arrays are filled.
	 */
	@Override
	public Rectangle2D.Float getTreeBounds(){
		final Rectangle2D.Float bounds=this.getRectBounds(false);
		final int assis=this.getAssistCount();
		for(int i=0;i<assis;i++) if(!isExcludedNode(this.childObjects[i])) bounds.add(this.childObjects[i].getTreeBounds());
		final int emps=this.getEmployeeCount();
		for(int i=0;i<emps;i++) if(!isExcludedNode(this.employeeObjects[i])) bounds.add(this.employeeObjects[i].getTreeBounds());
		return bounds;
	}

	@Override
	public int getEmployeeCount(){
		if(this.employeeChanged) this.getEmployeeObjects();
		return this.employeeObjects!=null?this.employeeObjects.length:0;
	}

	@Override
	public int getAssistCount(){
		if(this.assistChanged) this.getAssistObjects();
		return this.childObjects!=null?this.childObjects.length:0;
	}

	/**
	 * Moves this node and, recursively, every non-excluded assistant and employee by the same
	 * offset, and marks their absorb points for recompute.
	 */
	@Override
	public void moveNode(final float x,final float y){
		this.moveByValue(x, y, x, y, 0);
		this.absorbPointChanged=true;
		for(int i=0, len=this.getAssistCount();i<len;i++){
			if(!isExcludedNode(this.childObjects[i])){
				this.childObjects[i].moveNode(x, y);
				this.childObjects[i].setPointIsChanged(true);
			}
		}
		for(int i=0, len=this.getEmployeeCount();i<len;i++){
			if(!isExcludedNode(this.employeeObjects[i])){
				this.employeeObjects[i].moveNode(x, y);
				this.employeeObjects[i].setPointIsChanged(true);
			}
		}
	}

	/**
	 * A node is left out of tree moves and bounds when it has an organization node type and a
	 * JalsaLio node type of 8.
	 */
	private boolean isExcludedNode(final ISolidObject obj){
		return (obj.getNodeType()>0)&&(obj.getJalsaLio_NodeType()==8);
	}

	@Override
	public void setEmployeeTarget(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16445, i, false);
	}

	@Override
	public int getEmployeeTarget(){
		int target=DoorsUtil.getValue(this.attributes, 16445);
		if(!DoorsUtil.isValid(target)) target=-1;
		return target;
	}

	@Override
	public ISolidObject getTargetObject(){
		final int index=DoorsUtil.getValue(this.attributes, 16445);
		if(DoorsUtil.isValid(index)) return (ISolidObject)this.document.getEntry(49, index);
		return null;
	}

	@Override
	public void setDuty(final int i){
		this.attributes=DoorsUtil.setValue(this.attributes, 16637, i, false);
	}

	@Override
	public int getDuty(){
		int  duty=DoorsUtil.getValue(this.attributes, 16637);
		if(!DoorsUtil.isValid(duty)) duty=-1;
		return duty;
	}

	@Override
	public ISolidObject getDutyObject(){
		final int index=DoorsUtil.getValue(this.attributes, 16637);
		if(DoorsUtil.isValid(index)) return (ISolidObject)this.document.getEntry(49, index);
		return null;
	}

	/**
	 * Only acts on organization nodes; resetting the node type first means a second call does
	 * nothing.
	 */
	@Override
	public void clearOrganizeInfo(){
		if(getNodeType()!=0){
			setNodeType(0);
			setLeader(-1);
			setEmployeeTarget(-1);
			setAssist(null);
			setEmployee(null);
		}
	}

	@Override
	public final boolean isPaintBorder() {
		return this.blnPaintBounds;
	}

	@Override
	public final void setPaintBorder(final boolean paintBorder) {
		this.blnPaintBounds = paintBorder;
	}

	@Override
	public final boolean isUndo() {
		return this.undo;
	}

	@Override
	public void setUndo(final boolean undo) {
		this.undo = undo;
	}

	@Override
	public void setIsShowIcon(final int b){
		this.attributes=DoorsUtil.setValue(this.attributes, 16446, b, false);
	}

	@Override
	public int getIsShowIcon(){
		return DoorsUtil.getValue(this.attributes, 16446);
	}

	@Override
	public void adjustChartShape(final DoorData document){
		ShapeUtils.adjustShape(document, this);
	}

	@Override
	public boolean isCanvasObject(){
		if(this instanceof JalsaLioShape) return true;
		return false;
	}

	@Override
	public ISolidObject[] getCurrentObjects(){
		return null;
	}

	@Override
	public ISolidObject[] getSelectedObjects(){
		return null;
	}

	@Override
	public Point2D getOrigin(){
		return null;
	}

	@Override
	public void setIsInkMark(final boolean b){
		final IBaseShape graph=this.getShapeByPointer();
		if(graph instanceof CurveLine){
			final CurveLine curve=(CurveLine)graph;
			curve.setFreehand(b);
		}
	}

	@Override
	public void insertAbsorbPoint(final float fx,final float fy){
		if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
		this.absorbPoints.add(new Float(fx));
		this.absorbPoints.add(new Float(fy));
		this.setPointIsChanged(true);
		this.flushScaleValues();
	}

	/**
	 * Compares against pixel positions. On a match the x and y entries sit at the same index, so
	 * removing index i twice deletes both.
	 */
	@Override
	public void deleteAbsorbPoint(final int x,final int y,final boolean deleteScale){
		this.absorbPointsXY=this.getAbsorbPointsXY();
		if(this.absorbPointsXY==null) return;
		final int len=this.absorbPointsXY.length;
		for(int i=0;i<len;i+=2){
			if(this.absorbPointsXY[i]==x&&this.absorbPointsXY[i+1]==y){
				this.absorbPoints.remove(i);
				this.absorbPoints.remove(i);
				this.setPointIsChanged(true);
				if(deleteScale) this.flushScaleValues();
				break;
			}
		}
	}

	/**
	 * A null or empty array clears the list entirely; values are stored flat as x, y pairs.
	 */
	@Override
	public void setAbsorbPoints(final float[] absorbPoints){
		final int len=absorbPoints==null?0:absorbPoints.length;
		if(len==0){
			this.absorbPoints=null;
			return;
		}
		if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
		else this.absorbPoints.clear();
		for(int i=0;i<len;i++) this.absorbPoints.add(new Float(absorbPoints[i]));
		this.absorbPointChanged=true;
		this.flushScaleValues();
	}

	@Override
	public float[] getAbsorbPoints(){
		if(this.absorbPoints==null) return null;
		final int num=this.absorbPoints.size();
		if(num==0) return null;
		final float[] temp=new float[num];
		for(int i=0;i<num;i++) temp[i]=((Float)this.absorbPoints.get(i)).floatValue();
		return temp;
	}

	@Override
	public int[] getAbsorbPointsXY(){
		return getAbsorbPointsXY(false, 1.0, 1.0, null, false);
	}

	// absorb points are kept as fractions of the shape bounds and mapped to absolute coordinates here
	@Override
	public int[] getAbsorbPointsXY(boolean flush, final double scaleX,
								   final double scaleY, final Point2D origin, final boolean shearOnly) {
		// On first use, loads the stored scale values as percentages (e.g. 50 becomes 0.5) into
		// the absorb point list, then forces a recompute; this runs once per object because the
		// prepared flag is never cleared here.
		if(!this.absorbPointsPrepared){
			final int[] temp=this.getScaleValueArray();
			if(temp!=null){
				final int len=temp.length;
				if(len>0){
					if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
					for(int i=0;i<len;i++) this.absorbPoints.add(new Float(temp[i]/100f));
				}
			}
			flush=true;
			this.absorbPointsPrepared=true;
		}
		final int aps=this.absorbPoints!=null?this.absorbPoints.size():0;
		Rectangle2D bounds;
		// No absorb points means no pixel array; the cache is cleared so callers see null rather
		// than a stale array.
		if(aps==0) return this.absorbPointsXY=null;
		// Recomputes only when there is no cache, a point changed, or the caller forces it;
		// otherwise the previous array is returned even if scale or origin differ.
		if(this.absorbPointsXY==null||this.absorbPointChanged||flush){
			this.absorbPointsXY=new int[aps];
			final float angleTemp=(float)(this.getTotalAngle()*Math.PI/180);
			// Unrotated case: each fraction maps straight onto the bounds, e.g. bounds x=100,
			// width=200 and fraction 0.25 give x=150.
			if(angleTemp==0){
				if(shearOnly) bounds=ObjectRenderUtil.transformShape(this.getFinalShape(this.getRectBounds(false)),scaleX,scaleY,origin).getBounds2D();
				else bounds=this.getRectBounds(false);
				final IBaseShape sp=this.getShapeByPointer();
				// A horizontal flip moves the origin to the right edge and makes the width
				// negative, so fraction 0 lands on the right side and 1 on the left.
				if(sp.isHorizonFlip()) bounds.setRect(bounds.getMaxX(),bounds.getMinY(),-bounds.getWidth(),bounds.getHeight());
				if(sp.isVerticalFlip()) bounds.setRect(bounds.getMinX(),bounds.getMaxY(),bounds.getWidth(),-bounds.getHeight());
				for(int i=0;i<aps;i+=2){
					// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
					// coordinates.
					this.absorbPointsXY[i]=(int)(bounds.getX()+bounds.getWidth()*((Float)this.absorbPoints.get(i)).floatValue()+0.5);
					this.absorbPointsXY[i+1]=(int)(bounds.getY()+bounds.getHeight()*((Float)this.absorbPoints.get(i+1)).floatValue()+0.5);
				}
			}else{
				Shape shape=null;
				if(shearOnly){
					shape=this.getFinalShirrShape();
					shape=ObjectRenderUtil.transformShape(shape,scaleX,scaleY,origin);
				}else shape=this.getFinalShape(this.getRectBounds(false));
				bounds=shape.getBounds2D();
				final IBaseShape sp=this.getShapeByPointer();
				// With shearOnly the center of the transformed bounds is used, since the shape's
				// own center point is in untransformed coordinates.
				final Point2D centroid=shearOnly?new Point2D.Double(bounds.getCenterX(),bounds.getCenterY()):sp.getCenterPoint();
				// The shape is turned back by the total angle so the fractions apply to the
				// unrotated bounds; the points are then rotated forward about the same centroid.
				shape=ShapeObjectUtils.rotateShape(centroid.getX(),centroid.getY(),-angleTemp,shape);
				bounds=shape.getBounds2D();
				if(sp.isHorizonFlip()) bounds.setRect(bounds.getMaxX(),bounds.getMinY(),-bounds.getWidth(),bounds.getHeight());
				if(sp.isVerticalFlip()) bounds.setRect(bounds.getMinX(),bounds.getMaxY(),bounds.getWidth(),-bounds.getHeight());
				final Point2D pt=ShapeUtils.obtainPoint();
				// The transform is shared, so it is reset by setToRotation here and must not be
				// kept across calls.
				final AffineTransform at=ShapeObjectUtils.getSharedTransform();
				at.setToRotation(angleTemp,centroid.getX(),centroid.getY());
				for(int i=0;i<aps;i+=2){
					pt.setLocation(bounds.getX()+bounds.getWidth()*((Float)this.absorbPoints.get(i)).floatValue(),
							bounds.getY()+bounds.getHeight()*((Float)this.absorbPoints.get(i+1)).floatValue());
					at.transform(pt,pt);
					this.absorbPointsXY[i]=(int)(pt.getX()+0.5);
					this.absorbPointsXY[i+1]=(int)(pt.getY()+0.5);
				}
			}
		}
		// Clearing the changed flag after every call, including cached returns, marks the array as
		// current.
		this.absorbPointChanged=false;
		return this.absorbPointsXY;
	}

	@Override
	public void setPointIsChanged(final boolean b){
		this.absorbPointChanged=b;
	}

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

		app.util.CellInfo ci = document.getBinder().getApp().getBookManager()
				.getBook(getShapeByPointer().getBookName()).getCellInfo(getName());

		// The stored colour is used only when the linked cell's value type is 2. Otherwise a
		// half-transparent grey (128, 128, 128, alpha 128) is returned.
		if (ci != null && ci.getValueType() == 2) {
			return esealColor;
		} else {
			return game.commonkit.ColorUtil.getColor(128, 128, 128, 128);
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
				fillInfo.releaseTexture();
			}
			fillInfo = null;
		}
		if (lineInfo != null) {
			if (!fullClean) {
				lineInfo.releaseTexture();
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

	@Override
	public boolean isSmartShowDefPic() {
		return drawn;
	}

	@Override
	public void setSmartShowDefPic(boolean flag) {
		drawn = flag;
	}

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

	public void setFlipped(boolean b) {
		flipped2 = b;
	}

	public boolean isFlipped() {
		return flipped2;
	}

	public void setReversed(boolean r) {
		frozen = r;
	}

	public boolean isReversed() {
		return frozen;
	}

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List list) {
		dataList = list;
	}

	public boolean getDataFlag() {
		return bordersVisible;
	}

	public void setDataFlag(boolean flag) {
		bordersVisible = flag;
	}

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
		setSmartChangeFlag(app.text.run.FlagUtil.set(oldFlag, flag, isTure));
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
		return app.text.run.FlagUtil.isSet(getSmartChangeFlag(), 0);
	}

	@Override
	public void setHoldDefaultStypeCol(int value) {
		// -1 removes the attribute, and the getter maps an absent value back to -1, so -1
		// round-trips.
		if (value == -1) {
			attributes = DoorsUtil.removeAttr(attributes, 0x7f79);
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
		return app.text.run.FlagUtil.isSet(getSmartChangeFlag(), 4);
	}

	@Override
	public void setSmartChangeParaIndent() {
		updateSmartChangeFlag(true, 1);
	}

	@Override
	public boolean hasSmartChangeParaIndent() {
		return app.text.run.FlagUtil.isSet(getSmartChangeFlag(), 1);
	}

	@Override
	public void setSmartChangeParaAfter() {
		updateSmartChangeFlag(true, 2);
	}

	@Override
	public boolean hasSmartChangeParaAfter() {
		return app.text.run.FlagUtil.isSet(getSmartChangeFlag(), 2);
	}

	@Override
	public void setSmartHideAdj(boolean hiddenAdj) {
		updateSmartChangeFlag(true, 3);
	}

	@Override
	public boolean isSmartHideAdj() {
		return app.text.run.FlagUtil.isSet(getSmartChangeFlag(), 3);
	}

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
		setJalsaLioFlag(app.text.run.FlagUtil.set(oldFlag, flag, isTure));
	}

	@Override
	public boolean hasJalsaLioChange(int flag) {
		return app.text.run.FlagUtil.isSet(getJalsaLioFlag(), flag);
	}

	/** 是否设置智能艺术填充修改标记 */
	@Override
	public void setSmartChangeFill(boolean isTure) {
		setJalsaLioChange(isTure, 0);
	}

	/** 检查当前智能艺术的填充修改标记 */
	@Override
	public boolean hasSmartChangeFill() {
		return app.text.run.FlagUtil.isSet(getJalsaLioFlag(), 0);
	}

	/** 是否智能艺术旋转角度修改标记 */
	@Override
	public void setJalsaLioChangeRotateAngle(boolean isTure) {
		setJalsaLioChange(isTure, 3);
	}

	/** 检查当前智能艺术是否修改旋转角度 */
	@Override
	public boolean hasJalsaLioChangeRotateAngle() {
		return app.text.run.FlagUtil.isSet(getJalsaLioFlag(), 3);
	}

	/** 是否文字修改标记 */
	@Override
	public void setJalsaLioChangeText(boolean isTure) {
		setJalsaLioChange(isTure, 4);
	}

	/** 检查当前智能艺术是否发生文字修改 */
	@Override
	public boolean hasJalsaLioChangeText() {
		return app.text.run.FlagUtil.isSet(getJalsaLioFlag(), 4);
	}

	/** 是否修改布局标记 */
	@Override
	public void setJalsaLioChangeLayout(boolean isTure) {
		setJalsaLioChange(isTure, 12);
	}

	/** 检查当前智能艺术是否修改布局 */
	@Override
	public boolean hasJalsaLioChangeLayout() {
		return app.text.run.FlagUtil.isSet(getJalsaLioFlag(), 12);
	}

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
		connectionId = attrTable.getInt(getSolidAttRow(), getLevel(), -510);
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
		setShareAttLib(attrTable.setAttribute(getSolidAttRow(), getLevel(), -510, connectionId));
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
				reflectAttIndex = attrTable.recordEdit(-1, -1, -1, getReflectAttRow(),
						reflectIndex, document.size());
			} else {
				reflectAttIndex = attrTable.recordEdit(getReflectAttRow(),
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
			reflectAttIndex = AttrTable.transferAttr(reflectRow, reflectAttIndex, srcId,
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
				shineAttIndex = attrTable.recordEdit(-1, -1, -1, getShineAttRow(),
						shineIndex, document.size());
			} else {
				shineAttIndex = attrTable.recordEdit(getShineAttRow(), shineAttIndex,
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
			shineAttIndex = AttrTable.transferAttr(shineRow, shineAttIndex, srcId,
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
				attributes = DoorsUtil.removeAttr(attributes, 0x7f86);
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

	/**
	 * Raised while layout code rewrites a JalsaLio node's attributes itself (layout type, text
	 * attributes, rotation): the setters then record no user change flags for the node.
	 * Callers save the old value, raise it and restore it when done.
	 */
	public void setJalsaLioLayoutChanged(boolean value) {
		lineWidthSet = value;
	}

	public boolean isJalsaLioLayoutChanged() {
		return lineWidthSet;
	}

	public void setTextScale(float scale) {
		scaleFactor = scale;
	}

	public float getSpinAngle() {
		return scaleFactor;
	}

	public void setTextSpacing(float spacing) {
		scaleFactor2 = spacing;
	}

	public float getNormalizedAngle() {
		return scaleFactor2;
	}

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
		int att = attrTable.getInt(fillRow, fillIndex, -607);
		return DoorsUtil.isValid(att) ? att : -1;
	}

	public int getFillAttValue2() {
		int fillRow = getFillAttRow();
		int fillIndex = getPaintFillLib();
		int att = attrTable.getInt(fillRow, fillIndex, -608);
		return DoorsUtil.isValid(att) ? att : -1;
	}

	/**
	 * 两个值有变化时写入新的填充属性并返回新的填充属性索引
	 */
	public int setFillAttValues(int val1, int val2) {
		int fillRow = getFillAttRow();
		int fillIndex = getPaintFillLib();
		int att = attrTable.getInt(fillRow, fillIndex, -607);
		int att2 = attrTable.getInt(fillRow, fillIndex, -608);
		// Nothing is written unless at least one of the two values differs from what is stored.
		if (val1 != att || val2 != att2) {
			// The pushed state is cleared before writing and then restored on the resulting index.
			// This is needed because setAttr may return a different index.
			boolean isPush = attrTable.isPushed(fillRow, fillIndex);
			attrTable.setPushed(fillRow, fillIndex, false);
			fillIndex = attrTable.setAttribute(fillRow, fillIndex, -607, val1);
			// The second write must use the index returned by the first, or the first value would
			// be lost.
			fillIndex = attrTable.setAttribute(fillRow, fillIndex, -608, val2);
			// The paint cache is invalidated before the lib switch, so the next paint rebuilds the
			// fill.
			getFillInfo().invalidate();
			setFillAttLib(fillIndex);
			attrTable.setPushed(fillRow, fillIndex, isPush);
		}
		// Returns the lib now in effect, which is unchanged when no write took place.
		return getPaintFillLib();
	}

	public boolean isAutoFit() {
		return autoFit2;
	}

	public void setAutoFit(boolean on) {
		this.autoFit2 = on;
	}

	public void setDisplayText(String text) {
		displayText = text;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void markInvalidated() {
		hasText = true;
	}

	public boolean isInvalidated() {
		return hasText;
	}

	public void setTextWrapped(boolean on) {
		textWrapped = on;
	}

	public boolean isTextWrapped() {
		return textWrapped;
	}

	public void flushDrawables() {
		// Only cached drawables are cleared; the paint cache objects stay, unlike in dispose.
		if (fillInfo != null) {
			fillInfo.clearAll();
		}
		if (lineInfo != null) {
			lineInfo.clearAll();
		}
	}

   /**
    * Draws a centered placeholder icon for an empty shape in application type 2. It draws nothing
    * for type 21 while editing, or in preview mode unless the type is 29.
    */
   public void drawPlaceHolderImage(Graphics graphics, double zoomX, double zoomY, Point2D offset, int type, boolean preview, boolean plain) {
      Graphics2D g2 = (Graphics2D)graphics;
      if ((type != 21 || !this.isEditing()) && (!preview || type == 29)) {
         if (this.getApplicationType() == 2) {
            if (!this.hasContent()) {
               Shape shape = ObjectRenderUtil.transformShape(this.getShapeByPointer().getShape(), zoomX, zoomY, offset);
               // Converts the total angle from degrees to radians. The graphics context is rotated
               // about the shape's center, so every exit path after this point must undo the same
               // rotation.
               double angle = (double)this.getTotalAngle() * Math.PI / 180.0D;
               double centerX = 0.0D;
               double centerY = 0.0D;
               if (angle != 0.0D && shape != null) {
                  centerX = shape.getBounds2D().getCenterX();
                  centerY = shape.getBounds2D().getCenterY();
                  g2.rotate(angle, centerX, centerY);
               }

               Image image = null;
               if (preview && type == 29) {
                  // A preview of type 29 renders the icon at twice the horizontal zoom instead of
                  // taking a fixed cached icon.
                  image = ImageLoader.renderImage(2506, 0, (float)zoomX * 2.0F);
               } else if (type != 22 && type != 29) {
                  if (type == 24) {
                     image = SlideUtils.getPlaceholderImage();
                  } else if (type == 21) {
                     image = ImageLoader.getImageFor(2524, true);
                  } else if (type == 20) {
                     image = ImageLoader.getImageFor(2503, true);
                  }
               } else {
                  image = SlideUtils.getPlaceholderImage();
               }

               if (image != null) {
                  int imageWidth = image.getWidth((ImageObserver)null);
                  int imageHeight = image.getHeight((ImageObserver)null);
                  // An image without a known size yet, such as one still loading, is not drawn.
                  // The rotation applied above is reverted before the early return so the caller's
                  // Graphics is not left rotated.
                  if (imageWidth <= 0 || imageHeight <= 0) {
                     if (angle != 0.0D && shape != null) {
                        g2.rotate(-angle, centerX, centerY);
                     }

                     return;
                  }

                  // The icon is drawn only when the shape is strictly larger in both dimensions.
                  // For example, a 100x60 shape holding a 32x32 icon gives left = x+34 and top =
                  // y+14.
                  if (shape.getBounds().width > imageWidth && shape.getBounds().height > imageHeight) {
                     int left = shape.getBounds().x + (shape.getBounds().width - imageWidth) / 2;
                     int top = shape.getBounds().y + (shape.getBounds().height - imageHeight) / 2;
                     // The plain mode always draws the icon as is, and it neither reads nor
                     // changes the shared flag.
                     if (plain) {
                        g2.drawImage(image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                     } else if (ShapeUtil.autoFitFlag) {
                        // once the flag is set, the icon is drawn faded
                        BufferedImage copy = new BufferedImage(imageWidth, imageHeight, 1);
                        copy.getGraphics().drawImage(image, 0, 0, imageWidth, imageHeight, (ImageObserver)null);
                        BufferedImage filtered = ImageUtils.adjustImage(copy, null, 0.0D, 0.0D, 0.0D, 0.0D, 1, 0.0D, 1.0D, null, 0);
                        image = ImageUtils.applyAlpha(filtered, 0.3F);
                        g2.drawImage((Image)image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                     } else {
                        // This is the first non-plain draw while the static flag is clear. It
                        // draws at full opacity and then sets the flag, so later non-plain draws
                        // in any instance take the faded branch.
                        g2.drawImage(image, left, top, imageWidth, imageHeight, (ImageObserver)null);
                        ShapeUtil.autoFitFlag = true;
                     }
                  }
               }

               if (angle != 0.0D && shape != null) {
                  g2.rotate(-angle, centerX, centerY);
               }

            }
         }
      }
   }

   /**
    * Returns true only for an insert-type placeholder in application type 2. When onlyType29 is
    * set, the placeholder type must also be exactly 29.
    */
   private boolean isPlaceHolderShape(boolean onlyType29) {
      if (this.getApplicationType() == 2) {
         int placeHolderType = this.getPlaceHolderType();
         if (ShapeUtil.isInsertType(placeHolderType)) {
            if (onlyType29) {
               if (placeHolderType != 29) {
                  return false;
               }

               return true;
            }

            return true;
         }
      }

      return false;
   }

   @Override
   public void setDefaultSize(boolean defaultSize) {
      this.attributes = DoorsUtil.setValue(this.attributes, 16667, defaultSize ? 1 : 0, false);
   }

   @Override
   public boolean isDefaultSize() {
      // An unset value counts as the default size, so only an explicit 0 reports false.
      int value = DoorsUtil.getValue(this.attributes, 16667);
      if (!DoorsUtil.isValid(value)) {
         return true;
      } else {
         return value == 1;
      }
   }

   @Override
   public void pauseAdjustByShape(boolean paused) {
      this.pausedByShape = paused;
   }

   @Override
   public boolean isPauseAdjustByShape() {
      return this.pausedByShape;
   }

   @Override
   public void setNativeHandle(int handle) {
      this.cropIndex = handle;
   }

   @Override
   public int getNativeHandle() {
      return this.cropIndex;
   }

   @Override
   public void setShapeStyleIndex(int index) {
      // A negative index clears the stored value instead of storing it, and the getter then
      // reports -1.
      if (index >= 0) {
         this.attributes = DoorsUtil.setValue(this.attributes, 16689, index, false);
      } else {
         this.attributes = DoorsUtil.removeAttr(this.attributes, 16689);
      }

   }

   @Override
   public int getShapeStyleIndex() {
      int value = DoorsUtil.getValue(this.attributes, 16689);
      return DoorsUtil.isValid(value) ? value : -1;
   }

   @Override
   public void setShapeStyleType(int type) {
      if (type >= 0) {
         this.attributes = DoorsUtil.setValue(this.attributes, 16695, type, false);
      } else {
         this.attributes = DoorsUtil.removeAttr(this.attributes, 16695);
      }

   }

   @Override
   public int getShapeStyleType() {
      int value = DoorsUtil.getValue(this.attributes, 16695);
      // Without an explicit style type, the value comes from the fill kind applier.
      return DoorsUtil.isValid(value) ? value : AttrStyleApplier.getFillKindOrZero(this);
   }

   @Override
   public void setIsForTempIcon(boolean forTempIcon) {
      this.attributes = DoorsUtil.setValue(this.attributes, 16690, forTempIcon ? 1 : 0, false);
   }

   @Override
   public boolean isForTempIcon() {
      // Unlike isDefaultSize, an unset value here means false.
      int value = DoorsUtil.getValue(this.attributes, 16690);
      if (!DoorsUtil.isValid(value)) {
         return false;
      } else {
         return value == 1;
      }
   }

   @Override
   public boolean isSVG() {
      SolidContentInterface content = this.getDataByPointer();
      return content != null && content instanceof PictureObject ? ((PictureObject)content).getImageType() == 17 : false;
   }

   @Override
   public boolean hasDefaultAttr() {
      return this.autoRotate;
   }

   @Override
   public void setHasDefaultAttr(boolean hasDefaultAttr) {
      this.autoRotate = hasDefaultAttr;
   }

   @Override
   public BufferedImage[] getShadowImageForWeb() {
      return AppContext2.webMode ? this.debugImages : null;
   }

   @Override
   public void setJalsaLioToShape(boolean jalsaLioToShape) {
      this.isLocked = jalsaLioToShape;
   }

   @Override
   public boolean isJalsaLioToShape() {
      return this.isLocked;
   }

   public void setForcedFlag(boolean forced) {
      this.dirtyCache = forced;
   }

   public boolean isForcedFlag() {
      return this.dirtyCache;
   }

   @Override
   public void setIconObj(boolean iconObj) {
      this.dirty = iconObj;
   }

   @Override
   public boolean isIconObj() {
      return this.dirty;
   }

   public void setSingleCellRange(boolean singleCellRange) {
      this.flipX = singleCellRange;
   }

   /**
    * Marks the text as a single cell range when its span matches the selection ranges. ranges[0]
    * holds the count of start/end pairs, which follow from index 1 onward. Pair k's start is at
    * ranges[2k-1] and its end at ranges[2k]. The code must be called with text content whose row
    * span element is not null.
    */
   public void updateSingleCellRange(DocumentModel model, long[] ranges) {
      boolean single = false;
      SolidContentInterface content = this.getDataByPointer();
      if (content != null && content instanceof TextContent) {
         RowSpanElement span = ((TextContent)content).getModel();
         long start = span.getStartPosition(model);
         long end = span.getEndPosition(model);
         if (ShapeUtil.isTitleType(this.getPlaceHolderType())) {
            // The span of a title placeholder is compared one position shorter at the end.
            --end;
         }

         boolean oneRange = ranges[0] == 1L;
         // With a single pair, the span must equal ranges[2] through ranges[3], and a pair of 0 to
         // 0 never counts.
         if (oneRange && start == ranges[2] && end == ranges[3] && (ranges[2] != 0L || ranges[3] != 0L)) {
            single = true;
         }

         // With several pairs, each pair after the first must be a single position, start equal to
         // end. The whole span must then run from ranges[2] to the last element of the array.
         if (ranges[0] > 1L) {
            single = true;

            for(int i = (int)ranges[0]; i > 1; --i) {
               if (ranges[i * 2] != ranges[i * 2 - 1]) {
                  single = false;
                  break;
               }
            }

            if (single) {
               if (start != ranges[2] || end != ranges[ranges.length - 1]) {
                  single = false;
               }
            }
         }
      }

      this.flipX = single;
   }

   public boolean isSingleCellRange() {
      return this.flipX;
   }

   @Override
   public void setPictureClipSize(boolean clipSize) {
      this.dragging = clipSize;
   }

   @Override
   public void setPictureClipSize(int clipType) {
      if (clipType >= 1 && clipType <= 11) {
         this.dragging = true;
      } else {
         this.dragging = false;
      }

   }

   @Override
   public boolean isPictureClipSize() {
      return this.dragging;
   }

   @Override
   public void setPictureClipShape(boolean clipShape) {
      this.dropped = clipShape;
   }

   @Override
   public boolean isPictureClipShape() {
      return this.dropped;
   }

   /**
    * For some preset shape types, when the stored value in entry 600001 is below the threshold,
    * the adjustment values are recomputed from the current coordinate size. Only the low 32 bits
    * of the stored long are compared. The cast to PresetShape assumes that every listed type is
    * backed by one.
    */
   private void refreshAdjustments(DoorData data) {
      if (data != null) {
         DoorData entry = data.getBinder().getDoorData(600001);
         if (entry != null && entry.getValue(7, 29) != null && (((Long)entry.getValue(7, 29)).longValue() & 4294967295L) < 8211L && (this.getShapeType() == 104 || this.getShapeType() == 103 || this.getShapeType() == 105 || this.getShapeType() == 102 || this.getShapeType() == 13 || this.getShapeType() == 66 || this.getShapeType() == 67 || this.getShapeType() == 68 || this.getShapeType() == 182 || this.getShapeType() == 76 || this.getShapeType() == 89 || this.getShapeType() == 90)) {
            PresetShape preset = (PresetShape)this.getShapeByPointer();
            preset.updateCoordSize();
            preset.setAdj(preset.computeAdjValues(preset.getType(), preset.getAdj(), preset.getAdj().length));
         }

      }
   }

   public boolean isLockedFlag() {
      return this.clipped2;
   }

   public void setLockedFlag(boolean locked) {
      this.clipped2 = locked;
   }

   public float getAdjustValue() {
      return this.adjustValue;
   }

   public void setAdjustValue(float value) {
      this.adjustValue = value;
   }

   @Override
   public void setOleEditStatus(boolean editing) {
      this.oleEditing = editing;
   }

   @Override
   public boolean getOleEditStatus() {
      return this.oleEditing;
   }

   public boolean isPendingFlag() {
      return this.clipPending;
   }

   public void setPendingFlag(boolean pending) {
      this.clipPending = pending;
   }

   @Override
   public boolean isRecalcBounds() {
      boolean recalc = true;
      // Object type 22 is assumed to be a GroupShape2 and uses its own flag. Every other type
      // always recalculates.
      if (this.getObjectType() == 22) {
         recalc = ((GroupShape2)this).recalcBounds;
      }

      return recalc;
   }

   public Bounds getTextBounds(TextContent content) {
      // When the fit mode is 0, no text bounds are reported. Otherwise a fixed 6x5 box is placed
      // 10 and 9 units in from the shape's right and bottom edges, relative to the frame offset.
      if (this.calloutFlag == 0) {
         return null;
      } else if (content == null) {
         return null;
      } else {
         app.text.layout3.TextFrame frame = content.getTextFrame();
         if (frame == null) {
            return null;
         } else {
            Bounds bounds = frame.computeOffset(new Bounds());
            bounds.x = bounds.x + this.width - 10.0F;
            bounds.y = bounds.y + this.height - 9.0F;
            bounds.width = 6.0F;
            bounds.height = 5.0F;
            return bounds;
         }
      }
   }

   public int getTextFitMode() {
      return this.calloutFlag;
   }

   public void setTextFitMode(int mode) {
      this.calloutFlag = mode;
   }

   public float getTextFitWidth() {
      return this.cachedMargin;
   }

   public void setTextFitWidth(float fitWidth) {
      this.cachedMargin = fitWidth;
   }

   /**
    * Shrinks the shape's height to the text lines that fit under the limit. It returns and stores
    * mode 1 when at least one line fits, or when the saved fit width is already below the limit.
    * It returns mode 2 when not even the first child of the first line fits; in that case that
    * child is counted anyway, so the height never drops to the insets alone.
    */
   public byte fitTextToWidth(float limit) {
      SolidContentInterface content = this.getDataByPointer();
      if (content instanceof TextContent && ((TextContent)content).needsRotationReset()) {
         TextEditor editor = ((TextContent)content).activeEditor();
         ShapeView view = editor.getViewFactory().getView(editor);
         ((TextContent)content).resetRotation();
         ((TextContent)content).setNeedsRotationReset(false);
         // Rotation is cleared and the text laid out again before measuring, so the extents below
         // are those of unrotated text.
         this.setRotateAngle(0.0F);
         TextAutoFitter.adjustTextSize(this, view, 2);
      }

      // A fit width of 0 means none has been saved yet, so the current height is taken as the
      // baseline.
      if (this.cachedMargin == 0.0F) {
         this.cachedMargin = this.height;
      }

      if (this.cachedMargin < limit) {
         this.calloutFlag = 1;
         return 1;
      } else {
         // This branch casts the content to TextContent without checking its type first.
         app.text.layout3.TextFrame frame = ((TextContent)this.getDataByPointer()).getTextFrame();
         float inset = frame.getTopInset();
         float spacing = frame.getTopSpacing();
         float total = inset + spacing;
         LayoutNode node = frame.getFirstLine();

         // adds whole nodes while they fit, then the children of the first node that does not
         while(node != null && total + node.getExtent((byte)1) < limit) {
            total += node.getExtent((byte)1);
            node = node.getNext();
         }

         if (node != null) {
            node = node.getFirstChild();
         }

         while(node != null && total + node.getExtent((byte)1) < limit) {
            total += node.getExtent((byte)1);
            node = node.getNext();
         }

         if (total == inset + spacing) {
            this.calloutFlag = 2;
            // This assumes that the first line and its first child exist whenever no node fit.
            total += frame.getFirstLine().getFirstChild().getExtent((byte)1);
         } else {
            this.calloutFlag = 1;
         }

         this.setTextAttLib(CellAttributes.resolveAttLib(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib(), false));
         this.setSize(this.width, total);
         return (byte)this.calloutFlag;
      }
   }

   @Override
   public float getOriheight() {
      if (AttLibUtil.isPicture(this)) {
         PictureObject picture = (PictureObject)this.getDataByPointer();
         // The shadow offsets are treated as a percentage of the physical height. For example, a
         // height of 200 with offsets of 5 and 5 gives 200 - 20 = 180. If the content is not
         // valid, the last stored value is returned, and it starts at -1.
         this.oriHeight = picture.getPhysicalHeight() - Math.round((picture.getShadowOffsetX() + picture.getShadowOffsetY()) * picture.getPhysicalHeight() / 100.0F);
      }

      return this.oriHeight;
   }

   @Override
   public float getOriwidth() {
      if (AttLibUtil.isPicture(this)) {
         PictureObject picture = (PictureObject)this.getDataByPointer();
         // This works the same way as getOriheight, but it uses the shadow size values and the
         // physical width.
         this.oriWidth = picture.getPhysicalWidth() - Math.round((picture.getShadowSizeX() + picture.getShadowSizeY()) * picture.getPhysicalWidth() / 100.0F);
      }

      return this.oriWidth;
   }

   @Override
   public void setOriheight(float oriHeight) {
      this.oriHeight = oriHeight;
   }

   @Override
   public void setOriwidth(float oriWidth) {
      this.oriWidth = oriWidth;
   }

   @Override
   public void setAspectRatio(float ratio) {
      this.aspectRatio = ratio;
   }

   @Override
   public float getAspectRatio() {
      return this.aspectRatio;
   }

   @Override
   public void setCommmentFlag(boolean commentFlag) {
      this.vCornerGlyphsVisible = commentFlag;
   }

   @Override
   public boolean isCommentFlag() {
      return this.vCornerGlyphsVisible;
   }

   @Override
   public void setPreXandY(float preX, float preY) {
      this.arrowSize = preX;
      this.arrowLength = preY;
   }

   public float[] getPreXY() {
      return new float[]{this.arrowSize, this.arrowLength};
   }

   @Override
   public int getMoveX() {
      // When no previous X has been stored (0), the move falls back to 10. Otherwise it is the
      // current X minus the previous X, truncated to an int.
      return this.arrowSize == 0.0F ? 10 : (int)(this.getX() - this.arrowSize);
   }

   @Override
   public int getMoveY() {
      // This works like getMoveX, for the Y axis.
      return this.arrowLength == 0.0F ? 10 : (int)(this.getY() - this.arrowLength);
   }

   @Override
   public void setAttr(CellRef attr) {
      this.attr = attr;
   }

   @Override
   public CellRef getAttr() {
      return this.attr;
   }

   @Override
   public void setLinkRange(boolean linkRange) {
      this.animated = linkRange;
   }

   @Override
   public boolean isLinkRange() {
      return this.animated;
   }

   @Override
   public void setAdjustBySSShape(boolean adjust) {
      this.adjustBySS = adjust;
   }

   @Override
   public boolean needAdjustBySSShape() {
      return this.adjustBySS;
   }

   @Override
   public int getCacheImageKey() {
      return this.cacheKey;
   }

   @Override
   public void setCacheImageKey(int key) {
      this.cacheKey = key;
   }

   @Override
   public ISolidObject getTempObject() {
      return this.anchorObject;
   }

   @Override
   public void setTempObject(ISolidObject tempObject) {
      this.anchorObject = tempObject;
   }

   @Override
   public boolean isTempObject() {
      return this.animSkipped;
   }

   @Override
   public void setTempStatus(boolean tempStatus) {
      this.animSkipped = tempStatus;
   }

   public void setTextMarginLeft(float margin) {
      this.attributes = DoorsUtil.setFloat(this.attributes, 16760, margin, false);
   }

   public void setTextMarginTop(float margin) {
      this.attributes = DoorsUtil.setFloat(this.attributes, 16761, margin, false);
   }

   public void setTextMarginRight(float margin) {
      this.attributes = DoorsUtil.setFloat(this.attributes, 16762, margin, false);
   }

   public void setTextMarginBottom(float margin) {
      this.attributes = DoorsUtil.setFloat(this.attributes, 16763, margin, false);
   }

   public float getTextMarginLeft() {
      float margin = DoorsUtil.getFloat(this.attributes, 16760);
      // An unset margin is reported as -1, which keeps it distinct from an explicit 0.
      return !DoorsUtil.isValid(margin) ? -1.0F : margin;
   }

   public float getTextMarginTop() {
      float margin = DoorsUtil.getFloat(this.attributes, 16761);
      return !DoorsUtil.isValid(margin) ? -1.0F : margin;
   }

   public float getTextMarginRight() {
      float margin = DoorsUtil.getFloat(this.attributes, 16762);
      return !DoorsUtil.isValid(margin) ? -1.0F : margin;
   }

   public float getTextMarginBottom() {
      float margin = DoorsUtil.getFloat(this.attributes, 16763);
      return !DoorsUtil.isValid(margin) ? -1.0F : margin;
   }

   @Override
   public void setGrayFlag(boolean gray) {
      this.grayFlag = gray;
   }

   @Override
   public boolean getGrayFlag() {
      return this.grayFlag;
   }

   @Override
   public double getWidthScale() {
      return this.widthScale;
   }

   @Override
   public void setWidthScale(double widthScale) {
      this.widthScale = widthScale;
   }

   @Override
   public double getHeightScale() {
      return this.heightScale;
   }

   @Override
   public void setHeightScale(double heightScale) {
      this.heightScale = heightScale;
   }

   public int getCellOffsetX() {
      return this.cellOffsetX;
   }

   public void setCellOffsetX(int offsetX) {
      this.cellOffsetX = offsetX;
   }

   public int getCellOffsetY() {
      return this.cellOffsetY;
   }

   public void setCellOffsetY(int offsetY) {
      this.cellOffsetY = offsetY;
   }
}
