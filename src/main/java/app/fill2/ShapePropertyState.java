/*
 * Keeps one cached copy of the format values for the current selection of drawing objects, fills
 * the format panels from it, and writes panel edits back as undoable changes. Each property
 * follows one pattern. A fetch or common method reduces the selection to one shared value, using
 * -1 or the float form of Integer.MAX_VALUE when the objects differ, and caches it in a field. A
 * setter stores a new value and raises a matching changed flag only when the value really differs.
 * Populate and apply method pairs link one panel to these fields. Apply methods reload the
 * selection from the host's mediator, flatten groups, build a BarcodeEditCommand holding a
 * ShapeSnapshot, change the objects through helper utilities, end the command and fire it to the
 * model for undo; several setters also couple vertical align, cell position, wrap mode and lock
 * flag.
 */
package app.fill2;

import app.format2.PictureObject;
import app.shape.ole.OleObjectApi;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.style2.WpDocument;
import app.editor.input.TextContent;
import app.measure.core.PointSizes;
import app.shape.connector.IconStyles;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeHelper;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.layout4.LayoutRules;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.imagecache.SlideUtils;
import app.border2.TableHelper;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.view2.ContentView;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.view.text.pane.TextPaneView;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageShapeUtils;
import emo.commonkit.image.PropertyChange;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.ESpinner;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/*
 * Holds the values shown in the shape format panels and applies them to the selected objects.
 */
public class ShapePropertyState {
    /**
     * Attribute table of the active cell sheet. Every CellAttributes lookup in the text fetch
     * methods reads it, so the populate and apply methods reload it before reading text
     * attributes. It stays null when the constructor finds no mediator, until one of those methods
     * loads it.
     */
    protected AttrTable cellSheet;
    protected int flags = 268435479;
    /**
     * Most populate and apply methods overwrite this with the mediator's current selection,
     * narrowed to selected children. Its contents therefore reflect the last panel operation, not
     * the array the constructor received.
     */
    public ISolidObject[] selectedObjects;
    public AppContext2 host;

    /**
     * Set only while populateTextAttrPanel runs. While it is true, the four text metric setters
     * store their value without raising textMetricsChanged, and the flag is cleared again at the
     * end of that method.
     */
    private boolean refreshing;
    /**
     * Size, scale, rotation and the tri-state values use -1 for unknown or mixed. Each is paired
     * with a ...Changed flag that its setter raises on a real difference. Only resetFields clears
     * these flags.
     */
    private float height = -1.0f;
    private boolean heightChanged;
    private float width = -1.0f;
    private boolean widthChanged;
    private float originalHeight;
    private float originalWidth;
    private int rotation = -1;
    private boolean rotationChanged;
    private int scaleHeight = -1;
    private boolean scaleHeightChanged;
    private int scaleWidth = -1;
    private boolean scaleWidthChanged;
    private int lockRatio = -1;
    private boolean lockRatioChanged;
    private int printMode = -1;
    private boolean printModeChanged;
    private int halfDrag = -1;
    private boolean halfDragChanged;
    private int cellPosition = -1;
    private boolean cellPositionChanged;
    /**
     * Position coordinates use the float form of Integer.MAX_VALUE as the marker for "differs
     * across the selection". setPosition and fetchPosition check that marker; the anchors default
     * to 0.
     */
    private float posX;
    private float posY;
    private int posXAnchor;
    private int posYAnchor;
    private boolean positionChanged;
    private boolean positionSet;
    private int fontFamily = -1;
    private boolean fontFamilyChanged;
    private float textWidth = -1.0f;
    private float textHeight = -1.0f;
    private float textTop = -1.0f;
    private float textBottom = -1.0f;
    private boolean textMetricsChanged;
    private int textStyle = -1;
    private boolean textStyleChanged;
    protected int verticalAlign = -1;
    private boolean verticalAlignChanged;
    private int horizontalAlign = -1;
    private boolean horizontalAlignChanged;
    private int wrapMode = -1;
    private boolean wrapModeChanged;
    private int underline = -1;
    private boolean underlineChanged;
    private int fitMode = -1;
    private int fitModeValue = -1;
    private boolean fitModeChanged;
    private int bgColorIndex = -1;
    private boolean bgColorChanged;
    private int lockFlag = -1;
    private boolean lockFlagChanged;
    private int contentLock = -1;
    private boolean contentLockChanged;
    private int positionLock = -1;
    private boolean positionLockChanged;
    private String name;
    private boolean nameChanged;
    private String altText;
    private boolean altTextChanged;
    private String altTextTitle;
    private boolean altTextTitleChanged;
    /**
     * (float)2147483647L rounds to 2147483648f and marks a layout value that is not known yet. The
     * matching setters never accept it and require a change of at least 1 unit before they raise
     * layoutChanged.
     */
    private float widthValue = (float)2147483647L;
    private float heightValue = (float)2147483647L;
    private float leftValue = (float)2147483647L;
    private float topValue = (float)2147483647L;
    private float marginWidth = (float)2147483647L;
    private float marginHeight = (float)2147483647L;
    private float marginLeft = (float)2147483647L;
    private float marginTop = (float)2147483647L;
    private float insetLeft = (float)2147483647L;
    private float insetRight = (float)2147483647L;
    private float insetTop = (float)2147483647L;
    private float insetBottom = (float)2147483647L;
    private boolean layoutChanged;
    private int rotateMode = -1;
    private float rotateAngle;
    private boolean rotateChanged;
    private int flipMode = -1;
    private boolean flipChanged;
    /**
     * Besides their own meaning, these fields carry panel values for picture adjustments. skewX
     * holds sharpness for the sharpen panel, skewY and zOrder hold saturation and color
     * temperature for the color panel, and fillMode and flipMode hold brightness and contrast.
     */
    private float skewX;
    private boolean skewXChanged;
    private float skewY;
    private boolean skewYChanged;
    private int zOrder;
    private boolean zOrderChanged;
    private int fillMode = -1;
    private boolean fillModeChanged;
    protected ShapeView view;
    protected boolean viewReady;
    protected boolean busy;
    protected boolean pending;
    private float minWidth;
    private float minHeight;
    private int selectionCount;
    private int colorMode;
    private boolean colorModeChanged;
    private boolean colorModeSet;
    private Object[] objectsCache;
    private Object[] objectsCache2;
    private float[] floatCache;
    private float[] floatCache2;
    /**
     * Filled by fetchFillPair. populateColorPanel compares the pair with preset entries to pick
     * the recolor entry shown in the color panel.
     */
    private int fillColor = -1;
    private int fillAlpha = -1;
    private boolean fillChanged;
    protected boolean dirty;
    
    /**
     * Stores the selection and host as given. cellSheet is resolved only when a mediator exists at
     * construction, so fetches that read text attributes depend on a later populate or apply
     * method to load it otherwise.
     */
    public ShapePropertyState(final ISolidObject[] objects, final AppContext2 host) {
        super();
        this.selectedObjects = objects;
        this.host = host;

        // Resolve shared attribute table from editor mediator
        if (host.getMediator() != null) {	// mediator may be null during init
        	this.cellSheet = host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        }
    }

    /**
     * ShapeHelper.getFillPair returns a two-entry array: entry 0 is used as the fill color and
     * entry 1 as the alpha. Both are cached. A null result leaves the cached pair untouched and is
     * returned as is.
     */
    public int[] fetchFillPair(final ISolidObject[] objs) {
        final int[] array = ShapeHelper.getFillPair(objs);
        if (array != null) {
            this.fillColor = array[0];
            this.fillAlpha = array[1];
        }
        return array;
    }
    
    /**
     * Expects at least two entries. fillChanged is raised when either entry differs, so keeping
     * the color but switching alpha from 0 to 1 counts as a change.
     */
    public void applyFillPair(final int[] array) {
        if (this.fillColor != array[0] || this.fillAlpha != array[1]) {
            this.fillColor = array[0];
            this.fillAlpha = array[1];
            this.fillChanged = true;
        }
    }
    
    protected void setFloatCache2(final float[] floatCache2) {
        this.floatCache2 = floatCache2;
    }
    
    protected void setObjectsCache2(final Object[] objectsCache2) {
        this.objectsCache2 = objectsCache2;
    }
    
    protected void setFloatCache(final float[] floatCache) {
        this.floatCache = floatCache;
    }
    
    protected void setObjectsCache(final Object[] objectsCache) {
        this.objectsCache = objectsCache;
    }
    
    /**
     * Asks AttLibUtil for the color mode shared by the objects, evaluated against cellSheet, and
     * caches it. This does not raise colorModeSet, so a fetch never looks like a user change.
     */
    public int fetchColorMode(final ISolidObject[] array) {
        return this.colorMode = AttLibUtil.getCommonColorMode(this.cellSheet, array);
    }
    
    /**
     * Negative values are ignored. colorModeSet is raised only for a new non-negative value, which
     * leaves a fetched -1 in place when the panel reports nothing.
     */
    public void setColorMode(final int colorMode) {
        if (colorMode >= 0 && this.colorMode != colorMode) {
            this.colorMode = colorMode;
            this.colorModeSet = true;
        }
    }
    
    /**
     * Uses exact float comparison, so even a difference of 0.01 raises heightChanged. While that
     * flag is set, setVerticalAlign and setLockFlag turn a requested 1 into 0.
     */
    public void setHeight(final float height) {
        if (height != this.height) {
            this.height = height;
            this.heightChanged = true;
        }
    }
    
    /**
     * Compares every height with the first using a tolerance of 0.2. Heights 10.0 and 10.15 count
     * as equal and 10.0 is returned; 10.0 and 10.3 give -1. A null array gives -1; otherwise the
     * array must hold at least one object, because array[0] is read first.
     */
    public float commonHeight(final ISolidObject[] array) {
        if (array != null) {
            final float height = array[0].getHeight();
            for (int i = 1, length = array.length; i < length; ++i) {
                if (Math.abs(array[i].getHeight() - height) < 0.2f) {
                	continue;
                }
                return -1.0f;
            }
            return height;
        }
        return -1.0f;
    }
    
    public void setWidth(final float width) {
        if (width != this.width) {
            this.width = width;
            this.widthChanged = true;
        }
    }
    
    /**
     * Same tolerance rule as commonHeight, applied to widths. The first object's width is returned
     * when every other width is within 0.2 of it.
     */
    public float commonWidth(final ISolidObject[] array) {
        if (array != null) {
            final float width = array[0].getWidth();
            for (int i = 1, length = array.length; i < length; ++i) {
                if (Math.abs(array[i].getWidth() - width) < 0.2f) {
                	continue;
                }
                return -1.0f;
            }
            return width;
        }
        return -1.0f;
    }
    
    public void setRotation(final int rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            this.rotationChanged = true;
        }
    }
    
    /**
     * Caches the rotation ShapeHelper reports for the selection. populateSizePanel later folds
     * multiples of 360 to 0 before showing it.
     */
    public int fetchRotation(final ISolidObject[] array) {
        return this.rotation = ShapeHelper.getRotation(array);
    }
    
    /*
     * Common physical height of the pictures in the selection, -1 when they differ.
     */
    public int fetchPhysicalHeight(final ISolidObject[] array) {
        // A null array gives -1. Any other array must be non-empty because array[0] is inspected.
        if (array == null) {
            return -1;
        }
        int n = -1;
        // When the first object has type 22, the array is flattened and the first picture found
        // sets the reference height. Every picture in the flattened list must match it, otherwise
        // -1 is returned. If the flattened list holds no picture, n stays -1.
        if (array[0].getObjectType() == 22) {
            final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(array);
            for (int i = 0, flatLen = fromGroupArray.length; i < flatLen; ++i) {
                if (AttLibUtil.isPicture(fromGroupArray[i])) {
                    n = ((PictureObject)fromGroupArray[i].getDataByPointer()).getPhysicalHeight();
                    for (int j = 0; j < flatLen; ++j) {
                        if (AttLibUtil.isPicture(fromGroupArray[j]) && ((PictureObject)fromGroupArray[j].getDataByPointer()).getPhysicalHeight() != n) {
                        	// abort if mixed picture heights in group
                            return -1;
                        }
                    }
                    return n;
                }
            }
        }
        else {
            // Otherwise the first object seeds the value only when it is a picture. Later
            // non-pictures are skipped and later pictures must match. If the first object is not a
            // picture, n stays -1, so any later picture, whose height differs from -1, makes the
            // result -1.
            if (AttLibUtil.isPicture(array[0])) {
                n = ((PictureObject)array[0].getDataByPointer()).getPhysicalHeight();
            }
            for (int k = 1, arrLen = array.length; k < arrLen; ++k) {
                if (AttLibUtil.isPicture(array[k]) && ((PictureObject)array[k].getDataByPointer()).getPhysicalHeight() != n) {
                	return -1;
                }
            }
        }
        return n;
    }

    /*
     * Common physical width of the pictures in the selection, -1 when they differ.
     */
    public int fetchPhysicalWidth(final ISolidObject[] array) {
        if (array == null) {
            return -1;
        }
        int n = -1;
        // Same group handling as fetchPhysicalHeight: the first picture in the flattened list is
        // the reference, and any picture with another physical width gives -1.
        if (array[0].getObjectType() == 22) {
            final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(array);
            for (int i = 0, length = fromGroupArray.length; i < length; ++i) {
                if (AttLibUtil.isPicture(fromGroupArray[i])) {
                    n = ((PictureObject)fromGroupArray[i].getDataByPointer()).getPhysicalWidth();
                    for (int j = 0; j < length; ++j) {
                        if (AttLibUtil.isPicture(fromGroupArray[j]) && ((PictureObject)fromGroupArray[j].getDataByPointer()).getPhysicalWidth() != n) {
                            return -1;
                        }
                    }
                    return n;
                }
            }
        }
        else {
            // Without a type 22 first object, only a picture in first place can seed the width,
            // and non-pictures after it are skipped.
            if (AttLibUtil.isPicture(array[0])) {
                n = ((PictureObject)array[0].getDataByPointer()).getPhysicalWidth();
            }
            for (int k = 1, length2 = array.length; k < length2; ++k) {
                if (AttLibUtil.isPicture(array[k]) && ((PictureObject)array[k].getDataByPointer()).getPhysicalWidth() != n) {
                	return -1;
                }
            }
        }
        return n;
    }
    
    /*
     * Physical height reduced by the picture's percentage offsets, common to all selected pictures.
     */
    public int fetchCroppedHeight(final ISolidObject[] array) {
        if (array == null) {
            return -1;
        }
        if (AttLibUtil.isPicture(array[0])) {
            final PictureObject pictureObject = (PictureObject)array[0].getDataByPointer();
            final int n = pictureObject.getPhysicalHeight();
            // Subtracts the sum of the two shadow offsets, read as percentages of the physical
            // height. For height 200 with offsets 10 and 5, the result is 200 - round(15 * 200 /
            // 100) = 170.
            final int n2 = n - Math.round((pictureObject.getShadowOffsetX() + pictureObject.getShadowOffsetY()) * n / 100.0f);
            for (int i = 1, length = array.length; i < length; ++i) {
                // Any non-picture after the first object makes the result -1. fetchPhysicalHeight
                // instead skips non-pictures.
                if (!AttLibUtil.isPicture(array[i])) {
                    return -1;
                }
                final PictureObject pictureObject2 = (PictureObject)array[i].getDataByPointer();
                final int physicalHeight = pictureObject2.getPhysicalHeight();
                if (physicalHeight - Math.round((pictureObject2.getShadowOffsetX() + pictureObject2.getShadowOffsetY()) * physicalHeight / 100.0f) != n2) {
                	return -1;
                }
            }
            return n2;
        }
        // A first object that is not a picture gives -1, whatever the rest of the selection holds.
        return -1;
    }
    
    /*
     * Physical width reduced by the picture's percentage offsets, common to all selected pictures.
     */
    public int fetchCroppedWidth(final ISolidObject[] array) {
        if (array == null) {
            return -1;
        }
        if (AttLibUtil.isPicture(array[0])) {
            final PictureObject pictureObject = (PictureObject)array[0].getDataByPointer();
            final int n = pictureObject.getPhysicalWidth();
            // Uses the shadow size pair instead of the offset pair. For width 300 with sizes 4 and
            // 6, the result is 300 - round(10 * 300 / 100) = 270, and every later picture must
            // reach the same number.
            final int n2 = n - Math.round((pictureObject.getShadowSizeX() + pictureObject.getShadowSizeY()) * n / 100.0f);
            for (int i = 1, length = array.length; i < length; ++i) {
                if (!AttLibUtil.isPicture(array[i])) {
                    return -1;
                }
                final PictureObject pictureObject2 = (PictureObject)array[i].getDataByPointer();
                final int physicalWidth = pictureObject2.getPhysicalWidth();
                if (physicalWidth - Math.round((pictureObject2.getShadowSizeX() + pictureObject2.getShadowSizeY()) * physicalWidth / 100.0f) != n2) {
                	return -1;
                }
            }
            return n2;
        }
        return -1;
    }
    
    /**
     * Reads only the first object, whose data must be a ContentView; the rest of the array is not
     * compared. The value is rounded to two decimals, so 12.3456 becomes round(1234.56) / 100 =
     * 12.35.
     */
    public float commonMarginWidth(final ISolidObject[] array) {
        if (array == null) {
            return -1.0f;
        }
        return Math.round(((ContentView)array[0].getDataByPointer()).getContentModel().getMarginWidth() * 100.0f) / 100.0f;
    }
    
    public float commonMarginHeight(final ISolidObject[] array) {
        if (array == null) {
            return -1.0f;
        }
        return Math.round(((ContentView)array[0].getDataByPointer()).getContentModel().getMarginHeight() * 100.0f) / 100.0f;
    }
    
    public void setScaleHeight(final int scaleHeight) {
        if (scaleHeight != this.scaleHeight) {
            this.scaleHeight = scaleHeight;
            this.scaleHeightChanged = true;
        }
    }
    
    /*
     * Common height scale in percent, -1 when mixed, 100 when out of range.
     */
    public int commonScaleHeight(final ISolidObject[] array) {
        // The percent scale is the current height over the original height times 100, rounded.
        // Height 150 over original 100 gives 150. There is no null check here, so the array must
        // be non-empty.
        final int n2 = Math.round(array[0].getHeight() * 100.0f / array[0].getOriheight());
        for (int i = 1; i < array.length; ++i) {
            if (n2 != Math.round(array[i].getHeight() * 100.0f / array[i].getOriheight())) {
                return -1;
            }
        }
        // A mixed selection has already returned -1 inside the loop. Values outside 0..10675 fall
        // back to 100. An original height of 0 under a nonzero height divides to infinity, which
        // Math.round turns into Integer.MAX_VALUE, so 100 is returned.
        if (n2 >= 0 && n2 <= 10675) {
            return n2;
        }
        return 100;
    }
    
    public int getScaleHeight() {
        return this.scaleHeight;
    }
    
    public void setScaleWidth(final int scaleWidth) {
        if (scaleWidth != this.scaleWidth) {
            this.scaleWidth = scaleWidth;
            this.scaleWidthChanged = true;
        }
    }
    
    /*
     * Common width scale in percent, -1 when mixed, 100 when out of range.
     */
    public int commonScaleWidth(final ISolidObject[] array) {
        // Width counterpart of commonScaleHeight: width 75 over original 50 gives 150. The same
        // 0..10675 range applies, with 100 as the fallback.
        final int n2 = Math.round(array[0].getWidth() * 100.0f / array[0].getOriwidth());
        for (int i = 1; i < array.length; ++i) {
            if (n2 != Math.round(array[i].getWidth() * 100.0f / array[i].getOriwidth())) {
                return -1;
            }
        }
        if (n2 >= 0 && n2 <= 10675) {
            return n2;
        }
        return 100;
    }
    
    public int getScaleWidth() {
        return this.scaleWidth;
    }
    
    public void setLockRatio(final int lockRatio) {
        if (lockRatio != this.lockRatio) {
            this.lockRatio = lockRatio;
            this.lockRatioChanged = true;
        }
    }
    
    /*
     * 1 when all objects keep their aspect ratio, 0 when none do, -1 when mixed.
     */
    public int fetchLockRatio(final ISolidObject[] array, final boolean b) {
        // With b true, the cached value is returned without reading any object. Otherwise the
        // method counts objects whose getLockRatio is 1: 3 of 3 gives 1, 0 of 3 gives 0 and 2 of 3
        // gives -1.
        if (b) {
            return this.lockRatio;
        }
        if (array == null) {
            return -1;
        }
        int count = 0;
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            if (array[i].getLockRatio() == 1) {
                ++count;
            }
        }
        if (count == length) {
            this.lockRatio = 1;
        }
        else if (count == 0) {
            this.lockRatio = 0;
        }
        else {
            this.lockRatio = -1;
        }
        return this.lockRatio;
    }
    
    /**
     * A change of either anchor replaces all four values at once, marker coordinates included.
     * With the same anchors, each coordinate is taken only when it is not the marker and moves by
     * at least 1. So posX 10 to 10.5 is ignored, while 10 to 11 is kept and raises
     * positionChanged.
     */
    public void setPosition(final float posX, final float posY, final int posXAnchor, final int posYAnchor) {
        if (posXAnchor != this.posXAnchor || posYAnchor != this.posYAnchor) {
            this.posX = posX;
            this.posY = posY;
            this.posXAnchor = posXAnchor;
            this.posYAnchor = posYAnchor;
            this.positionChanged = true;
        }
        else if (posX != (float)2147483647L || posY != (float)2147483647L) {
            if (posX != (float)2147483647L && Math.abs(this.posX - posX) >= 1.0f) {
                this.posX = posX;
                this.positionChanged = true;
            }
            if (posY != (float)2147483647L && Math.abs(this.posY - posY) >= 1.0f) {
                this.posY = posY;
                this.positionChanged = true;
            }
        }
    }
    
    /*
     * Common position of objects inside a smart art; a coordinate that differs becomes the unset marker.
     */
    public void fetchPosition(final ISolidObject[] array) {
        // array[0] is read before anything else, so the array must be non-empty.
        // populatePositionPanel calls this only when BarcodeUtils.getJalsaLio finds a smart art
        // for the first object, and every location is measured against that smart art.
        final JalsaLioShape jalsaLio = BarcodeUtils.getJalsaLio(array[0]);
        final Point2D.Float location = BarcodeUtils.getLocation(jalsaLio, array[0]);
        this.posX = location.x;
        this.posY = location.y;
        final int n = (array == null) ? 0 : array.length;
        // Each later location is compared with the first. A coordinate that drifts by 1 or more
        // becomes the marker, and the loop stops early once both coordinates are markers. The
        // anchors are set to 0 afterwards in every case.
        for (int i = 1; i < n; ++i) {
            if (this.posX == (float)2147483647L && this.posY == (float)2147483647L) {
                break;
            }
            final Point2D.Float location2 = BarcodeUtils.getLocation(jalsaLio, array[i]);
            if (this.posX != (float)2147483647L && Math.abs(location2.x - this.posX) >= 1.0f) {
                this.posX = (float)2147483647L;
            }
            if (this.posY != (float)2147483647L && Math.abs(location2.y - this.posY) >= 1.0f) {
                this.posY = (float)2147483647L;
            }
        }
        this.posXAnchor = 0;
        this.posYAnchor = 0;
    }
    
    /**
     * Compares all four values exactly and raises positionSet rather than positionChanged. This
     * keeps a position pushed in here separate from changes made through setPosition.
     */
    public void updatePosition(final float posX, final float posY, final int posXAnchor, final int posYAnchor) {
        if (posX != this.posX || posY != this.posY || posXAnchor != this.posXAnchor || posYAnchor != this.posYAnchor) {
            this.posX = posX;
            this.posY = posY;
            this.posXAnchor = posXAnchor;
            this.posYAnchor = posYAnchor;
            this.positionSet = true;
        }
    }
    
    /**
     * Takes the first two entries of AttLibUtil.commonPosition as x and y and resets both anchors
     * to 0. This is the path for objects outside a smart art.
     */
    public void fetchPositionFromData(final ISolidObject[] array) {
        final float[] commonPosition = AttLibUtil.commonPosition(array);
        this.posX = commonPosition[0];
        this.posY = commonPosition[1];
        this.posXAnchor = 0;
        this.posYAnchor = 0;
    }
    
    public float getPosX() {
        return this.posX;
    }
    
    public float getPosY() {
        return this.posY;
    }
    
    public int getPosXAnchor() {
        return this.posXAnchor;
    }
    
    public int getPosYAnchor() {
        return this.posYAnchor;
    }
    
    public void setPrintMode(final int printMode) {
        if (printMode != this.printMode) {
            this.printMode = printMode;
            this.printModeChanged = true;
        }
    }
    
    /*
     * 1 when all objects print, 0 when none do, -1 when mixed; 0 for no objects.
     */
    public int fetchPrintMode(final ISolidObject[] array) {
        // Unlike the other tri-state fetches, a null array gives 0 here rather than -1. Counting
        // works as in fetchLockRatio: all printing gives 1, none gives 0, some gives -1.
        if (array == null) {
            return 0;
        }
        int count = 0;
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            if (array[i].getPrintMode() == 1) {
                ++count;
            }
            else {
                this.printMode = -1;
            }
        }
        if (count == length) {
            this.printMode = 1;
        }
        else if (count == 0) {
            this.printMode = 0;
        }
        else {
            this.printMode = -1;
        }
        return this.printMode;
    }
    
    protected String fetchAltText(final ISolidObject[] array) {
        if (array == null) {
            return null;
        }
        // Starts from the first object's text and compares each later one with a null-aware test.
        // Two nulls match, while a null against a string, or two different strings, do not. The
        // first mismatch stores and returns null, so null means the text is either mixed or absent
        // everywhere.
        this.altText = array[0].getAlternativeText();
        for (int i = 1, length = array.length; i < length; ++i) {
            final String alternativeText = array[i].getAlternativeText();
            if ((this.altText != null || alternativeText != null) && (this.altText == null || alternativeText == null || !this.altText.equals(alternativeText))) {
                this.altText = null;
                return this.altText;
            }
        }
        return this.altText;
    }
    
    protected String fetchAltTextTitle(final ISolidObject[] array) {
        if (array == null) {
            return null;
        }
        // Same null-aware comparison as fetchAltText, applied to the title. Any mismatch leaves
        // the cached title null.
        this.altTextTitle = array[0].getAlternativeTextTitle();
        for (int i = 1, length = array.length; i < length; ++i) {
            final String alternativeTextTitle = array[i].getAlternativeTextTitle();
            if ((this.altTextTitle != null || alternativeTextTitle != null) && (this.altTextTitle == null || alternativeTextTitle == null || !this.altTextTitle.equals(alternativeTextTitle))) {
                this.altTextTitle = null;
                return this.altTextTitle;
            }
        }
        return this.altTextTitle;
    }
    
    protected void setAltText(final String altText) {
        // Uses the same null-aware test, so setting null over null, or an equal string over
        // itself, leaves altTextChanged untouched.
        if ((this.altText != null || altText != null) && (this.altText == null || altText == null || !this.altText.equals(altText))) {
            this.altText = altText;
            this.altTextChanged = true;
        }
    }
    
    protected void setAltTextTitle(final String altTextTitle) {
        if ((this.altTextTitle != null || altTextTitle != null) && (this.altTextTitle == null || altTextTitle == null || !this.altTextTitle.equals(altTextTitle))) {
            this.altTextTitle = altTextTitle;
            this.altTextTitleChanged = true;
        }
    }
    
    public void setHalfDrag(final int halfDrag) {
        if (halfDrag != this.halfDrag) {
            this.halfDrag = halfDrag;
            this.halfDragChanged = true;
        }
    }
    
    /*
     * 1 when all objects use half drag, 0 when none do, -1 when mixed.
     */
    public int fetchHalfDrag(final ISolidObject[] array, final boolean b) {
        // With b true, the cached value is returned as is. Otherwise objects whose getHalfDrag is
        // 1 are counted: all gives 1, none gives 0, some gives -1.
        if (b) {
            return this.halfDrag;
        }
        if (array == null) {
            return -1;
        }
        int count = 0;
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            if (array[i].getHalfDrag() == 1) {
                ++count;
            }
        }
        if (count == length) {
            this.halfDrag = 1;
        }
        else if (count == 0) {
            this.halfDrag = 0;
        }
        else {
            this.halfDrag = -1;
        }
        return this.halfDrag;
    }
    
    public void setCellPosition(int cellPosition) {
        // While a vertical align of 1 is pending (flagged as changed and equal to 1), any other
        // requested cell position is forced to 1. This keeps the two settings consistent before
        // anything is applied.
        if (cellPosition != 1 && this.verticalAlignChanged && this.verticalAlign == 1) {
            cellPosition = 1;
        }
        if (cellPosition != this.cellPosition) {
            this.cellPosition = cellPosition;
            this.cellPositionChanged = true;
            // Choosing cell position 0 forces vertical align to 0 and marks it as changed.
            // applyLayoutPanel keeps the same pairing when it writes to the objects.
            if (cellPosition == 0 && this.verticalAlign != 0) {
                this.verticalAlign = 0;
                this.verticalAlignChanged = true;
            }
        }
    }
    
    /**
     * With b true, the cache is returned without reading objects. Otherwise the first object sets
     * the value, and the first object that differs turns it into -1 and ends the scan.
     */
    public int fetchCellPosition(final ISolidObject[] array, final boolean b) {
        if (b) {
            return this.cellPosition;
        }
        if (array == null) {
            return -1;
        }
        this.cellPosition = array[0].getCellPosition();
        for (int i = 1, length = array.length; i < length; ++i) {
            if (array[i].getCellPosition() != this.cellPosition) {
                this.cellPosition = -1;
                return -1;
            }
        }
        return this.cellPosition;
    }
    
    public void setFontFamily(final int n) {
        // -1 from the panel means "no choice" and is never stored. Only a different index raises
        // fontFamilyChanged.
        if (n != -1 && n != this.fontFamily) {
            this.fontFamily = n;
            this.fontFamilyChanged = true;
        }
    }
    
    public int fetchFontFamily(final ISolidObject[] array) {
        // Flattens groups and keeps only objects with text content. Each object's index is then
        // read from cellSheet through its text attribute row and library. When no text objects
        // remain, -1 is returned and the cache is left as it was.
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1;
        }
        this.fontFamily = CellAttributes.getIndex(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib());
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (CellAttributes.getIndex(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()) != this.fontFamily) {
                this.fontFamily = -1;
                return -1;
            }
        }
        return this.fontFamily;
    }
    
    /**
     * Accepts a value only when it is not -1 and differs from the cache by more than 0.2. A move
     * from 5.0 to 5.1 is dropped, while 5.0 to 5.3 is stored.
     */
    public void setTextWidth(final float textWidth) {
        if (textWidth != -1.0f && Math.abs(textWidth - this.textWidth) > 0.2f) {
            this.textWidth = textWidth;
            if (!this.refreshing) {
                this.textMetricsChanged = true;
            }
        }
    }

    /*
     * Common right text margin, -1 when mixed.
     */
    public float fetchTextWidth(final ISolidObject[] array) {
        // Reads each object's right attribute, converted with DlgUtility.toUnit using unit code 3.
        // Every object must stay within 0.2 of the first, or the result is -1.
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1.0f;
        }
        this.textWidth = DlgUtility.toUnit(CellAttributes.getRight(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib()), 3);
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (Math.abs(DlgUtility.toUnit(CellAttributes.getRight(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()), 3) - this.textWidth) > 0.2f) {
                this.textWidth = -1.0f;
                return -1.0f;
            }
        }
        // Rounds the agreed value to two decimals. For example, 12.3456 becomes round(1234.56) /
        // 100 = 12.35.
        this.textWidth = Math.round(this.textWidth * 100.0f) / 100.0f;
        return this.textWidth;
    }
    
    public void setTextHeight(final float textHeight) {
        if (textHeight != -1.0f && Math.abs(textHeight - this.textHeight) > 0.2f) {
            this.textHeight = textHeight;
            if (!this.refreshing) {
                this.textMetricsChanged = true;
            }
        }
    }
    
    /**
     * Same scheme as fetchTextWidth, but it reads the bottom attribute: unit code 3, a tolerance
     * of 0.2 and rounding to two decimals.
     */
    public float fetchTextHeight(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1.0f;
        }
        this.textHeight = DlgUtility.toUnit(CellAttributes.getBottom(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib()), 3);
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (Math.abs(DlgUtility.toUnit(CellAttributes.getBottom(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()), 3) - this.textHeight) > 0.2f) {
                this.textHeight = -1.0f;
                return -1.0f;
            }
        }
        this.textHeight = Math.round(this.textHeight * 100.0f) / 100.0f;
        return this.textHeight;
    }
    
    public void setTextTop(final float textTop) {
        if (textTop != -1.0f && Math.abs(textTop - this.textTop) > 0.2f) {
            this.textTop = textTop;
            if (!this.refreshing) {
                this.textMetricsChanged = true;
            }
        }
    }
    
    /**
     * Same scheme as fetchTextWidth, but textTop is read from the left attribute.
     */
    public float fetchTextTop(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1.0f;
        }
        this.textTop = DlgUtility.toUnit(CellAttributes.getLeft(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib()), 3);
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (Math.abs(DlgUtility.toUnit(CellAttributes.getLeft(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()), 3) - this.textTop) > 0.2f) {
                this.textTop = -1.0f;
                return -1.0f;
            }
        }
        this.textTop = Math.round(this.textTop * 100.0f) / 100.0f;
        return this.textTop;
    }
    
    public void setTextBottom(final float textBottom) {
        if (textBottom != -1.0f && Math.abs(textBottom - this.textBottom) > 0.2f) {
            this.textBottom = textBottom;
            if (!this.refreshing) {
                this.textMetricsChanged = true;
            }
        }
    }
    
    /**
     * Same scheme as fetchTextWidth, but textBottom is read from the top attribute.
     */
    public float fetchTextBottom(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1.0f;
        }
        this.textBottom = DlgUtility.toUnit(CellAttributes.getTop(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib()), 3);
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (Math.abs(DlgUtility.toUnit(CellAttributes.getTop(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()), 3) - this.textBottom) > 0.2f) {
                this.textBottom = -1.0f;
                return -1.0f;
            }
        }
        this.textBottom = Math.round(this.textBottom * 100.0f) / 100.0f;
        return this.textBottom;
    }

    public void setVerticalAlign(int verticalAlign) {
    	// a pending size or scale change rules out mode 1
        if (verticalAlign == 1 && (heightChanged || widthChanged || scaleHeightChanged || scaleWidthChanged)) {
            verticalAlign = 0;
        }
        // Apart from the guard above, any value, including -1, is stored as given.
        // verticalAlignChanged is raised only on an actual difference.
        if (verticalAlign != this.verticalAlign) {
            this.verticalAlign = verticalAlign;
            this.verticalAlignChanged = true;
        }
    }
    
    /**
     * When the filtered list is null, the cached value is returned unchanged. Otherwise the method
     * counts objects whose attributes report isSelected: all gives 1, some gives -1, none gives 0.
     */
    public int fetchVerticalAlign(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null) {
            return this.verticalAlign;
        }
        final int length = filterTextContent.length;
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (CellAttributes.isSelected(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib())) {
                ++count;
            }
        }
        if (count == length) {
            this.verticalAlign = 1;
        }
        else if (count < length && count > 0) {
            this.verticalAlign = -1;
        }
        else if (count == 0) {
            this.verticalAlign = 0;
        }
        return this.verticalAlign;
    }
    
    public void setTextStyle(final int textStyle) {
        if (textStyle != this.textStyle) {
            this.textStyle = textStyle;
            this.textStyleChanged = true;
        }
    }
    
    /**
     * Counts objects whose style is 3: all gives 3, some gives -1, none gives 0. The only uniform
     * non-zero value this can report is therefore 3.
     */
    public int fetchTextStyle(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null) {
            return this.textStyle;
        }
        final int length = filterTextContent.length;
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (CellAttributes.getStyle(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()) == 3) {
                ++count;
            }
        }
        if (count == length) {
            this.textStyle = 3;
        }
        else if (count < length && count > 0) {
            this.textStyle = -1;
        }
        else if (count == 0) {
            this.textStyle = 0;
        }
        return this.textStyle;
    }
    
    public void setHorizontalAlign(final int horizontalAlign) {
        if (horizontalAlign != -1 && horizontalAlign != this.horizontalAlign) {
            this.horizontalAlign = horizontalAlign;
            this.horizontalAlignChanged = true;
        }
    }
    
    /**
     * Counts text objects whose attributes report isEnabled: all gives 1, some gives -1, none
     * gives 0. A null filtered list returns the cached value unchanged.
     */
    public int fetchHorizontalAlign(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null) {
            return this.horizontalAlign;
        }
        final int length = filterTextContent.length;
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (CellAttributes.isEnabled(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib())) {
                ++count;
            }
        }
        if (count == length) {
            this.horizontalAlign = 1;
        }
        else if (count < length && count > 0) {
            this.horizontalAlign = -1;
        }
        else if (count == 0) {
            this.horizontalAlign = 0;
        }
        return this.horizontalAlign;
    }
    
    public void setUnderline(final int underline) {
        if (underline != -1 && underline != this.underline) {
            this.underline = underline;
            this.underlineChanged = true;
        }
    }
    
    /**
     * Counts text objects whose attributes report isChecked and maps the count like
     * fetchHorizontalAlign: all gives 1, some gives -1, none gives 0.
     */
    public int fetchUnderline(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null) {
            return this.underline;
        }
        final int length = filterTextContent.length;
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (CellAttributes.isChecked(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib())) {
                ++count;
            }
        }
        if (count == length) {
            this.underline = 1;
        }
        else if (count < length && count > 0) {
            this.underline = -1;
        }
        else if (count == 0) {
            this.underline = 0;
        }
        return this.underline;
    }
    
    /*
     * 0 and 1 set the wrap mode with vertical align 0; 2 sets vertical align 1 with wrap mode 0.
     */
    public void setWrapMode(final int n) {
        // Each branch raises a changed flag only for the field that actually moves. Any value
        // other than 0, 1 or 2, including -1, changes nothing.
        if (n == 0) {
            if (this.verticalAlign != 0) {
                this.verticalAlign = 0;
                this.verticalAlignChanged = true;
            }
            if (this.wrapMode != 0) {
                this.wrapMode = 0;
                this.wrapModeChanged = true;
            }
        }
        else if (n == 1) {
            if (this.verticalAlign != 0) {
                this.verticalAlign = 0;
                this.verticalAlignChanged = true;
            }
            if (this.wrapMode != 1) {
                this.wrapMode = 1;
                this.wrapModeChanged = true;
            }
        }
        else if (n == 2) {
            if (this.verticalAlign != 1) {
                this.verticalAlign = 1;
                this.verticalAlignChanged = true;
            }
            if (this.wrapMode != 0) {
                this.wrapMode = 0;
                this.wrapModeChanged = true;
            }
        }
    }
    
    /*
     * Combined value for the panel: 1 from the fit mode, otherwise 2 from the vertical align.
     */
    public int fetchWrapMode(final ISolidObject[] array) {
        // Calls fetchFitMode and fetchVerticalAlign, which also overwrite the cached wrapMode and
        // verticalAlign as a side effect. Fit mode 0 with vertical align 1 gives 2. Fit mode -1
        // gives -1 without reading vertical align.
        int wrapMode = 0;
        final int fetchFitMode = this.fetchFitMode(array);
        if (fetchFitMode == 1) {
            wrapMode = 1;
        }
        else if (fetchFitMode == -1) {
            wrapMode = -1;
        }
        if (wrapMode == 0) {
            final int n = this.fetchVerticalAlign(array);
            if (n == 1) {
                wrapMode = 2;
            }
            else if (n == -1) {
                wrapMode = -1;
            }
        }
        return wrapMode;
    }

    /**
     * Counts text objects whose attributes report isBold. All of them counted, with both filtered
     * lists of the same length, gives 1; none gives 0; anything else gives -1.
     */
    public int fetchFitMode(final ISolidObject[] array) {
        if (array == null || array.length == 0) {
            this.wrapMode = -1;
        }
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        final int n = (filterTextContent != null) ? filterTextContent.length : 0;
        final ISolidObject[] filterTextLinks = AttLibUtil.filterTextContent(filterTextContent);
        final int n2 = (filterTextLinks != null) ? filterTextLinks.length : 0;
        final boolean b = n == n2;
        int count = 0;
        for (int i = 0; i < n2; ++i) {
            if (CellAttributes.isBold(this.cellSheet, filterTextLinks[i].getTextAttRow(), filterTextLinks[i].getTextAttLib())) {
                ++count;
            }
        }
        if (count == n2 && b) {
            this.wrapMode = 1;
        }
        else if (count == 0) {
            this.wrapMode = 0;
        }
        else {
            this.wrapMode = -1;
        }
        return this.wrapMode;
    }
    
    public void setBgColorIndex(final int bgColorIndex) {
        if (bgColorIndex != -1 && bgColorIndex != this.bgColorIndex) {
            this.bgColorIndex = bgColorIndex;
            this.bgColorChanged = true;
        }
    }
    
    /**
     * Uses the text-box filter rather than the text-content filter. A null list gives -1 and
     * leaves the cache alone; a differing index gives -1.
     */
    public int fetchBgColorIndex(final ISolidObject[] array) {
        final ISolidObject[] filterTextBoxes = AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextBoxes == null) {
            return -1;
        }
        this.bgColorIndex = CellAttributes.getIndex(this.cellSheet, filterTextBoxes[0].getTextAttRow(), filterTextBoxes[0].getTextAttLib());
        for (int i = 1, length = filterTextBoxes.length; i < length; ++i) {
            if (CellAttributes.getIndex(this.cellSheet, filterTextBoxes[i].getTextAttRow(), filterTextBoxes[i].getTextAttLib()) != this.bgColorIndex) {
                this.bgColorIndex = -1;
                return -1;
            }
        }
        return this.bgColorIndex;
    }
    
    public void setLockFlag(int lockFlag) {
        // Same guard as setVerticalAlign: a pending height, width or scale change turns a
        // requested 1 into 0 before comparing.
        if (lockFlag == 1 && (this.heightChanged || this.widthChanged || this.scaleHeightChanged || this.scaleWidthChanged)) {
            lockFlag = 0;
        }
        if (lockFlag != this.lockFlag) {
            this.lockFlag = lockFlag;
            this.lockFlagChanged = true;
        }
    }
    
    /**
     * Counts text boxes whose attributes report isSelected: all gives 1, none gives 0. A null
     * text-box list gives -1.
     */
    public int fetchLockFlag(final ISolidObject[] array) {
        final ISolidObject[] filterTextBoxes = AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextBoxes == null) {
            return -1;
        }
        int count = 0;
        final int length = filterTextBoxes.length;
        for (int i = 0; i < length; ++i) {
            if (CellAttributes.isSelected(this.cellSheet, filterTextBoxes[i].getTextAttRow(), filterTextBoxes[i].getTextAttLib())) {
                ++count;
            }
        }
        if (count == length) {
            this.lockFlag = 1;
        }
        else if (count == 0) {
            this.lockFlag = 0;
        }
        return this.lockFlag;
    }
    
    public void setContentLock(final int contentLock) {
        if (contentLock != -1 && contentLock != this.contentLock) {
            this.contentLock = contentLock;
            this.contentLockChanged = true;
        }
    }
    
    /**
     * Counts text boxes whose getContentLock is 1: all gives 1, none gives 0. A null list gives
     * -1.
     */
    public int fetchContentLock(final ISolidObject[] array) {
        final ISolidObject[] filterTextBoxes = AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextBoxes == null) {
            return -1;
        }
        int count = 0;
        final int length = filterTextBoxes.length;
        for (int i = 0; i < length; ++i) {
            if (filterTextBoxes[i].getContentLock() == 1) {
                ++count;
            }
        }
        if (count == length) {
            this.contentLock = 1;
        }
        else if (count == 0) {
            this.contentLock = 0;
        }
        return this.contentLock;
    }
    
    public void setPositionLock(final int positionLock) {
        if (positionLock != -1 && positionLock != this.positionLock) {
            this.positionLock = positionLock;
            this.positionLockChanged = true;
        }
    }
    
    /**
     * Counts text boxes whose getPositionLock is 1: all gives 1, none gives 0. A null list gives
     * -1.
     */
    public int fetchPositionLock(final ISolidObject[] array) {
        final ISolidObject[] filterTextBoxes = AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextBoxes == null) {
            return -1;
        }
        int count = 0;
        final int length = filterTextBoxes.length;
        for (int i = 0; i < length; ++i) {
            if (filterTextBoxes[i].getPositionLock() == 1) {
                ++count;
            }
        }
        if (count == length) {
            this.positionLock = 1;
        }
        else if (count == 0) {
            this.positionLock = 0;
        }
        return this.positionLock;
    }
    
    public void setName(final String name) {
        // A null name is ignored. An equal name does not raise nameChanged.
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            this.nameChanged = true;
        }
    }
    
    /**
     * Only a selection with exactly one text box, after groups are flattened, reports a name. Any
     * other count returns null and keeps the cached name.
     */
    public String fetchName(final ISolidObject[] array) {
        final ISolidObject[] filterTextBoxes = AttLibUtil.filterTextBoxes(ShapeObjectUtils.flattenGroupArray(array));
        int length = 0;
        if (filterTextBoxes != null) {
            length = filterTextBoxes.length;
        }
        if (length != 1) {
            return null;
        }
        return this.name = filterTextBoxes[0].getName();
    }
    
    /**
     * Like every layout setter, this ignores the marker value and changes smaller than 1 unit, so
     * 100.0 to 100.5 is dropped. All of these setters share the single layoutChanged flag.
     */
    public void setWidthValue(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.widthValue) >= 1.0f) {
            this.widthValue = n;
            this.layoutChanged = true;
        }
    }
    
    /**
     * ShapeHelper receives false as its second argument for width, height, the margin sizes and
     * the insets, but true for the left and top values.
     */
    public float fetchWidthValue(final ISolidObject[] array) {
        return this.widthValue = ShapeHelper.getWidthValue(array, false);
    }
    
    public void setHeightValue(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.heightValue) >= 1.0f) {
            this.heightValue = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchHeightValue(final ISolidObject[] array) {
        return this.heightValue = ShapeHelper.getHeightValue(array, false);
    }
    
    public void setLeftValue(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.leftValue) >= 1.0f) {
            this.leftValue = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchLeftValue(final ISolidObject[] array) {
        return this.leftValue = ShapeHelper.getLeftValue(array, true);
    }
    
    public void setTopValue(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.topValue) >= 1.0f) {
            this.topValue = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchTopValue(final ISolidObject[] array) {
        return this.topValue = ShapeHelper.getTopValue(array, true);
    }
    
    public void setMarginWidth(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.marginWidth) >= 1.0f) {
            this.marginWidth = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchMarginWidth(final ISolidObject[] array) {
        return this.marginWidth = ShapeHelper.getMarginWidth(array, false);
    }
    
    public void setMarginHeight(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.marginHeight) >= 1.0f) {
            this.marginHeight = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchMarginHeight(final ISolidObject[] array) {
        return this.marginHeight = ShapeHelper.getMarginHeight(array, false);
    }
    
    public void setMarginLeft(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.marginLeft) >= 1.0f) {
            this.marginLeft = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchMarginLeft(final ISolidObject[] array) {
        return this.marginLeft = ShapeHelper.getMarginLeft(array);
    }
    
    public void setMarginTop(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.marginTop) >= 1.0f) {
            this.marginTop = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchMarginTop(final ISolidObject[] array) {
        return this.marginTop = ShapeHelper.getMarginTop(array);
    }
    
    public void setInsetLeft(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.insetLeft) >= 1.0f) {
            this.insetLeft = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchInsetLeft(final ISolidObject[] array) {
        return this.insetLeft = ShapeHelper.getInsetLeft(array, false);
    }
    
    public void setInsetRight(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.insetRight) >= 1.0f) {
            this.insetRight = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchInsetRight(final ISolidObject[] array) {
        return this.insetRight = ShapeHelper.getInsetRight(array, false);
    }
    
    public void setInsetTop(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.insetTop) >= 1.0f) {
            this.insetTop = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchInsetTop(final ISolidObject[] array) {
        return this.insetTop = ShapeHelper.getInsetTop(array, false);
    }
    
    public void setInsetBottom(final float n) {
        if (n != (float)2147483647L && Math.abs(n - this.insetBottom) >= 1.0f) {
            this.insetBottom = n;
            this.layoutChanged = true;
        }
    }
    
    public float fetchInsetBottom(final ISolidObject[] array) {
        return this.insetBottom = ShapeHelper.getInsetBottom(array, false);
    }
    
    /**
     * A mode of -1 is ignored entirely. For any other mode, a new mode, or a different angle with
     * the same mode, stores both values and raises rotateChanged. For example, mode 2 with angle
     * 0.25 followed by 0.5 counts as a change.
     */
    public void setRotate(final int rotateMode, final float rotateAngle) {
    	boolean changed = false;
        if (rotateMode != -1 && rotateMode != this.rotateMode) {
        	changed = true;
        }
        else if (rotateMode != -1 && this.rotateAngle != rotateAngle) {
        	changed = true;
        }
        if (changed) {
            this.rotateMode = rotateMode;
            this.rotateAngle = rotateAngle;
            this.rotateChanged = true;
        }
    }
    
    /**
     * When ShapeHelper returns null, the method stores -1 for both mode and angle and returns a
     * new pair of -1 values. Otherwise the mode is the first entry truncated to int, the angle is
     * the second entry, and the helper's own array is returned.
     */
    public float[] fetchRotate(final ISolidObject[] array) {
        final float[] rotateInfo = ShapeHelper.getRotateInfo(array);
        if (rotateInfo == null) {
            this.rotateMode = -1;
            this.rotateAngle = -1.0f;
            return new float[] { -1.0f, -1.0f };
        }
        this.rotateMode = (int)rotateInfo[0];
        this.rotateAngle = rotateInfo[1];
        return rotateInfo;
    }
    
    public void setFillMode(final int fillMode) {
        if (fillMode != -1 && fillMode != this.fillMode) {
            this.fillMode = fillMode;
            this.fillModeChanged = true;
        }
    }
    
    public int fetchFillMode(final ISolidObject[] array) {
        return this.fillMode = ShapeHelper.getFillMode(array);
    }
    
    public void setFlipMode(final int flipMode) {
        if (flipMode != -1 && flipMode != this.flipMode) {
            this.flipMode = flipMode;
            this.flipChanged = true;
        }
    }
    
    /**
     * Only values from -1 to 1 inclusive are accepted. Anything outside that range leaves skewX
     * and its flag untouched.
     */
    public void setSkewX(final float skewX) {
        if (skewX >= -1.0f && skewX <= 1.0f && skewX != this.skewX) {
            this.skewX = skewX;
            this.skewXChanged = true;
        }
    }
    
    /**
     * Negative values are ignored, so 0 is the lowest value that can be stored.
     */
    public void setSkewY(final float skewY) {
        if (skewY >= 0.0f && skewY != this.skewY) {
            this.skewY = skewY;
            this.skewYChanged = true;
        }
    }
    
    /**
     * Negative values are ignored, and only a different non-negative value raises zOrderChanged.
     */
    public void setZOrder(final int zOrder) {
        if (zOrder >= 0 && zOrder != this.zOrder) {
            this.zOrder = zOrder;
            this.zOrderChanged = true;
        }
    }
    
    public int fetchFlipMode(final ISolidObject[] array) {
        return this.flipMode = ShapeHelper.getFlipMode(array);
    }
    
    public float fetchSkewX(final ISolidObject[] array) {
        return this.skewX = ShapeHelper.getSkewX(array);
    }
    
    public float fetchSkewY(final ISolidObject[] array) {
        return this.skewY = ShapeHelper.getSkewY(array);
    }
    
    public int fetchZOrder(final ISolidObject[] array) {
        return this.zOrder = ShapeHelper.getZOrder(array);
    }
    
    /*
     * Stores the common original height, -1 when the objects differ.
     */
    public void commonOriHeight(final ISolidObject[] array) {
        final float oriheight = array[0].getOriheight();
        for (int i = 1; i < array.length; ++i) {
            if (Math.abs(array[i].getOriheight() - oriheight) < 0.2f) {
            	this.originalHeight = oriheight;
            }
            else {
                this.originalHeight = -1.0f;
            }
        }
    }
    
    /**
     * Unlike commonOriHeight, this stores nothing. It returns -1 as soon as one original height
     * differs from the first by 0.2 or more. The array must be non-empty.
     */
    public float fetchOriHeight(final ISolidObject[] array) {
        final float oriheight = array[0].getOriheight();
        for (int i = 1; i < array.length; ++i) {
            if (Math.abs(array[i].getOriheight() - oriheight) >= 0.2f) {
                return -1.0f;
            }
        }
        return oriheight;
    }
    
    /*
     * Stores the common original width, -1 when the objects differ.
     */
    public void commonOriWidth(final ISolidObject[] array) {
        final float oriwidth = array[0].getOriwidth();
        for (int i = 1; i < array.length; ++i) {
            if (Math.abs(array[i].getOriwidth() - oriwidth) < 0.2f) {
            	this.originalWidth = oriwidth;
            }
            else {
                this.originalWidth = -1.0f;
            }
        }
    }
    
    public float fetchOriWidth(final ISolidObject[] array) {
        final float oriwidth = array[0].getOriwidth();
        for (int i = 1; i < array.length; ++i) {
            if (Math.abs(array[i].getOriwidth() - oriwidth) >= 0.2f) {
                return -1.0f;
            }
        }
        return oriwidth;
    }
    
    /*
     * Common text mode of the selected text objects, -1 when mixed.
     */
    public int fetchFontStyleFlag(final ISolidObject[] array) {
        // Each text object's mode is read from cellSheet and cached in fitMode. A mismatch sets
        // -1, but the loop still visits the remaining objects.
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1;
        }
        this.fitMode = CellAttributes.getMode(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib());
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (CellAttributes.getMode(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()) != this.fitMode) {
                this.fitMode = -1;
            }
        }
        return this.fitMode;
    }
    
    /**
     * The weight is cached in fitModeValue. applyTextAttrPanel compares the panel's value with
     * this cache to decide whether the weight and spacing must be rewritten.
     */
    public int fetchFontWeight(final ISolidObject[] array) {
        final ISolidObject[] filterTextContent = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(array));
        if (filterTextContent == null || filterTextContent.length == 0) {
            return -1;
        }
        this.fitModeValue = CellAttributes.getWeight(this.cellSheet, filterTextContent[0].getTextAttRow(), filterTextContent[0].getTextAttLib());
        for (int i = 1, length = filterTextContent.length; i < length; ++i) {
            if (CellAttributes.getWeight(this.cellSheet, filterTextContent[i].getTextAttRow(), filterTextContent[i].getTextAttLib()) != this.fitModeValue) {
                this.fitModeValue = -1;
            }
        }
        return this.fitModeValue;
    }
    
    /**
     * Populate the size panel from the current selection.
     * @param shapePanel
     */
    public void populateSizePanel(final ShapeSizePanel shapePanel) {
        // Reloads the selection from the mediator, narrows it to selected children without
        // free-table content, and reloads cellSheet. A mediator must be present at this point.
        this.selectedObjects = this.host.getMediator().getSelectedObjects();
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        this.selectedObjects = ShapeObjectUtils.removeFreeTableContent(this.selectedObjects);
        this.cellSheet = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        if (this.selectedObjects == null) {
            return;
        }
        // Caches the size values first. The display code below shows -1 for any size at or above
        // PointSizes.UNSET.
        this.height = this.commonHeight(this.selectedObjects);
        this.width = this.commonWidth(this.selectedObjects);
        this.rotation = this.fetchRotation(this.selectedObjects);
        this.scaleHeight = this.commonScaleHeight(this.selectedObjects);
        this.scaleWidth = this.commonScaleWidth(this.selectedObjects);
        // Folds 0, 360 and 720 to 0. A -1 stays -1, because Java's % keeps the sign of the
        // dividend, and 450 stays 450.
        if (this.rotation % 360 == 0) {
            this.rotation = 0;
        }
        this.lockRatio = this.fetchLockRatio(this.selectedObjects, false);
        this.halfDrag = this.fetchHalfDrag(this.selectedObjects, false);
        shapePanel.checkCanvasObjects(this.selectedObjects);
        final boolean layoutEditable = AttLibUtil.isLayoutEditable(this.selectedObjects);
        final boolean containsContentObject = AttLibUtil.containsContentObject(this.selectedObjects);
        final boolean containsContent = AttLibUtil.containsContentObject(this.selectedObjects);
        // Objects without content get scale values and zero padding; the scale is skipped for
        // editing type 15 selections and for diagram members. Objects with content also get
        // physical sizes, reset availability and padding computed by refreshGeometry.
        if (!containsContentObject && !containsContent) {
            // A diagram is recognised when the first object's smart art owner reports being an
            // organization or a smart art.
            final ISolidObject jalsaLioOf = (this.selectedObjects[0] != null) ? BarcodeUtils.getJalsaLio(this.selectedObjects[0]) : null;
            final boolean isDiagram = (jalsaLioOf != null && (jalsaLioOf.isOrganization() || jalsaLioOf.isJalsaLio()));
            if (!AttLibUtil.isAllType15(this.selectedObjects) || !this.selectedObjects[0].isEditing()) {
                if (!isDiagram) {
                    shapePanel.setScaleHeightValue(this.scaleHeight);
                    shapePanel.setScaleWidthValue(this.scaleWidth);
                }
            }
            shapePanel.setHorizPadLeft(0.0f);
            shapePanel.setHorizPadRight(0.0f);
            shapePanel.setVertPadTop(0.0f);
            shapePanel.setVertPadBottom(0.0f);
        }
        else {
            shapePanel.setOriginalHeightText(this.fetchPhysicalHeight(this.selectedObjects));
            shapePanel.setOriginalWidthText(this.fetchPhysicalWidth(this.selectedObjects));
            shapePanel.setResetEnabled(layoutEditable);
            shapePanel.setScaleHeightValue(this.commonScaleHeight(this.selectedObjects));
            shapePanel.setScaleWidthValue(this.commonScaleWidth(this.selectedObjects));
            // refreshGeometry must run before the padding setters, because it computes the four
            // insets they read.
            this.refreshGeometry(this.selectedObjects);
            shapePanel.setHorizPadLeft(this.insetLeft);
            shapePanel.setHorizPadRight(this.insetRight);
            shapePanel.setVertPadTop(this.insetTop);
            shapePanel.setVertPadBottom(this.insetBottom);
        }
        // Size fields are left untouched when every object is type 15 and the first one is being
        // edited.
        if (!AttLibUtil.isAllType15(this.selectedObjects) || !this.selectedObjects[0].isEditing()) {
            if (this.height >= PointSizes.UNSET) {
                shapePanel.setHeightValue(-1.0f);
            }
            else {
                shapePanel.setHeightValue(this.height);
            }
            if (this.width >= PointSizes.UNSET) {
                shapePanel.setWidthValue(-1.0f);
            }
            else {
                shapePanel.setWidthValue(this.width);
            }
        }
        shapePanel.setRotationValue(this.rotation);
        shapePanel.setLockRatioValue(this.lockRatio);
        shapePanel.setDragValue(this.halfDrag);
    }
    
    /*
     * Applies the size panel to the current selection.
     */
    public void applySizePanel(final ShapeSizePanel shapeSizePanel) {
        // Falls back to null when there is no mediator. It passes b false so the resize is fired
        // as an undo event, and n -1 so ratio-locked objects take both panel sizes as given.
        this.selectedObjects = (this.host.getMediator() != null) ? this.host.getMediator().getSelectedObjects() : null;
        this.applySizeChange(shapeSizePanel, false, this.selectedObjects, -1);
    }
    
    /*
     * Applies the size panel; n tells which field drives a ratio-locked resize.
     */
    public void applySizeChange(final ShapeSizePanel shapeSizePanel, final boolean b, final ISolidObject[] array, final int n) {
        // Works on the selected children without free-table content. Nothing happens if that list,
        // the controller or the view is missing.
        ISolidObject[] array2 = ShapeObjectUtils.getSelectedChildren(array);
        array2 = ShapeObjectUtils.removeFreeTableContent(array2);
        final ShapeController shapeController = (ShapeController)this.host.getMediator();
        final ShapeView view = this.host.getMediator().getView();
        if (array2 == null || shapeController == null || view == null) {
            return;
        }
        final int length = array2.length;
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(array2);
        // The snapshot normally covers the flattened and expanded selection. A group resized with
        // n equal to 3 is recorded as the group itself instead.
        ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        if (array2 != null && array2[0].isGroup() && n == 3) {
            expandSelection = array2;
        }
        // The command and the snapshot are both created before any object is changed. The snapshot
        // is added to the command only after the loop, together with any smart art snapshots.
        final CompoundEdit shapeUndoEdit = new BarcodeEditCommand(shapeController, array2, array2);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(shapeController, expandSelection, 10, false);
        // The loop runs over array2's count but works on the objects that
        // ImageShapeUtils.addPictureObject returns, at the same indices.
        final ISolidObject[] addPictureObject = ImageShapeUtils.addPictureObject(array2, view);
        CompoundEdit compoundEdit = null;
        for (int i = 0; i < length; ++i) {
            // Type 21 objects that are not organizations add a type 9 snapshot of their current
            // objects. These snapshots are gathered in one CompoundEdit, created when the first
            // one is needed.
            if (addPictureObject[i].getObjectType() == 21 && !addPictureObject[i].isOrganization()) {
                final ISolidObject[] currentObjects = ((JalsaLioShape)addPictureObject[i]).getCurrentObjects();
                if (currentObjects != null) {
                    if (compoundEdit == null) {
                    	compoundEdit = new CompoundEdit();
                    }
                    compoundEdit.add(new ShapeSnapshot(view.getMediator(), currentObjects, 9));
                }
            }
            // Panel values are read and pushed into the cached fields on every pass. The setters
            // raise changed flags only on the pass where a value first differs.
            final float heightValue = shapeSizePanel.getHeightValue();
            final float widthValue = shapeSizePanel.getWidthValue();
            final int rotationValue = shapeSizePanel.getRotationValue();
            final int scaleHeightValue = shapeSizePanel.getScaleHeightValue();
            final int scaleWidthValue = shapeSizePanel.getScaleWidthValue();
            this.setHeight(heightValue);
            this.setWidth(widthValue);
            this.setRotation(rotationValue);
            this.setScaleHeight(scaleHeightValue);
            this.setScaleWidth(scaleWidthValue);
            // With b true and a clip picture as the first object, the object is shifted back by
            // the picture's shadow size and offset percentages. The four values are recorded for
            // undo and then zeroed. For example, physical width 200 with shadow size x 10 moves x
            // left by 10 * 200 / 100 = 20.
            if (b && ShapeUtils.isClipPicture(view, addPictureObject[0])) {
                final PictureObject pictureObject = (PictureObject)addPictureObject[0].getDataByPointer();
                final float n2 = pictureObject.getPhysicalWidth();
                final float n3 = pictureObject.getPhysicalHeight();
                final float shadowSizeX = pictureObject.getShadowSizeX();
                final float shadowOffsetX = pictureObject.getShadowOffsetX();
                addPictureObject[i].setXY(addPictureObject[i].getX() - shadowSizeX * n2 / 100.0f, addPictureObject[i].getY() - shadowOffsetX * n3 / 100.0f);
                shapeUndoEdit.add(new PropertyChange(addPictureObject[0], 16185, pictureObject.getShadowSizeX(), 0.0f));
                shapeUndoEdit.add(new PropertyChange(addPictureObject[0], 16186, pictureObject.getShadowSizeY(), 0.0f));
                shapeUndoEdit.add(new PropertyChange(addPictureObject[0], 16183, pictureObject.getShadowOffsetX(), 0.0f));
                shapeUndoEdit.add(new PropertyChange(addPictureObject[0], 16184, pictureObject.getShadowOffsetY(), 0.0f));
                pictureObject.setShadowOffsetX(0.0f);
                pictureObject.setShadowOffsetY(0.0f);
                pictureObject.setShadowSizeX(0.0f);
                pictureObject.setShadowSizeY(0.0f);
            }
            // When the panel's suppressUpdate is set, pictures are put back to their original
            // width and height.
            if (shapeSizePanel.suppressUpdate && AttLibUtil.isPicture(addPictureObject[i])) {
                AttLibUtil.setBoundsClamped(addPictureObject[i], view, addPictureObject[i].getOriwidth(), addPictureObject[i].getOriheight());
            }
            else {
                float n4 = -1.0f;
                float n5 = -1.0f;
                // Objects without a locked ratio take the panel height and width directly. A -1
                // field falls back to the original size times the panel scale, or to the original
                // size when the scale is not positive. For example, original height 80 at scale
                // 150 gives 80 * 150 / 100 = 120.
                if (addPictureObject[i].getLockRatio() == 0) {
                    n5 = heightValue;
                    if (heightValue == -1.0f) {
                        if (scaleHeightValue > 0) {
                            n5 = addPictureObject[i].getOriheight() * scaleHeightValue / 100.0f;
                        }
                        else {
                            n5 = addPictureObject[i].getOriheight();
                        }
                    }
                    n4 = widthValue;
                    if (widthValue == -1.0f) {
                        if (scaleWidthValue > 0) {
                            n4 = addPictureObject[i].getOriwidth() * scaleWidthValue / 100.0f;
                        }
                        else {
                            n4 = addPictureObject[i].getOriwidth();
                        }
                    }
                }
                else {
                    // Ratio-locked objects derive the other side from the field named by n. n 1
                    // follows the height, n 2 the width, n 3 or -1 uses both fields as given, and
                    // n 4 or 5 applies the height or width scale to both original sides.
                    final float width = addPictureObject[i].getWidth();
                    final float height = addPictureObject[i].getHeight();
                    if (n == 1 && heightValue != -1.0f) {
                        n5 = heightValue;
                        if (Math.abs(height) > 0.1f) {
                            // Keeps the current aspect to two decimals. Width 100, height 200 and
                            // a new height of 50 give round(100 * 50 * 100 / 200) / 100 = 25.0. A
                            // current height of 0.1 or less falls back to the panel width.
                            n4 = Math.round(100.0f * n5 * width / height) / 100.0f;
                        }
                        else {
                            n4 = widthValue;
                        }
                    }
                    else if (n == 2 && widthValue != -1.0f) {
                        n4 = widthValue;
                        if (Math.abs(width) > 0.1f) {
                            n5 = Math.round(100.0f * n4 * height / width) / 100.0f;
                        }
                        else {
                            n5 = heightValue;
                        }
                    }
                    else if ((n == 3 || n == -1) && widthValue != -1.0f && widthValue != -1.0f) {
                        n5 = heightValue;
                        n4 = widthValue;
                    }
                    else if (n == 4 && scaleHeightValue != -1) {
                        // Rounds to hundredths: original height 80 at scale 150 gives round(12000)
                        // / 100 = 120.0. The same scale is applied to the original width, so the
                        // aspect is preserved.
                        n5 = Math.round(addPictureObject[i].getOriheight() * scaleHeightValue) / 100.0f;
                        n4 = Math.round(addPictureObject[i].getOriwidth() * scaleHeightValue) / 100.0f;
                    }
                    else if (n == 5 && scaleWidthValue != -1) {
                        n5 = Math.round(addPictureObject[i].getOriheight() * scaleWidthValue) / 100.0f;
                        n4 = Math.round(addPictureObject[i].getOriwidth() * scaleWidthValue) / 100.0f;
                    }
                }
                // Bounds change only when both sizes are known (not negative), so a branch that
                // set neither side leaves the size alone. The text alignment is adjusted first and
                // is told which sides change.
                if (n4 >= 0.0f && n5 >= 0.0f && (!AttLibUtil.isAllType15(addPictureObject) || !addPictureObject[0].isEditing())) {
                    ((ShapeObject)addPictureObject[i]).adjustTextAlignment(n4 != addPictureObject[i].getWidth(), n5 != addPictureObject[i].getHeight());
                    AttLibUtil.setBoundsClamped(addPictureObject[i], view, n4, n5);
                }
                // Type 35 objects sync their OLE data with the new shape after the bounds change.
                if (addPictureObject[i] != null && addPictureObject[i].getObjectType() == 35) {
                    final OleObjectApi api = (OleObjectApi)addPictureObject[i].getDataByPointer();
                    if (api != null) {
                        api.syncShape();
                    }
                }
                // When the view's app type is 2, layout attribute 4 is applied again to every
                // object in the list.
                if (view.getAppType() == 2) {
                    for (final ISolidObject object : addPictureObject) {
                        ShapeUtil.applyLayoutAtt(object, new int[] { 4 });
                    }
                }
                // When the first object is a clip picture, the mediator's picture object is moved
                // to the bounds that the picture data reports for it.
                if (ShapeUtils.isClipPicture(view, addPictureObject[0])) {
                    final ISolidObject picObj = this.host.getMediator().getPicObj();
                    final PictureObject pictureObject2 = (PictureObject)addPictureObject[0].getDataByPointer();
                    if (picObj != null) {
                        picObj.setBounds(pictureObject2.getBoundsX(addPictureObject[0]), pictureObject2.getBoundsY(addPictureObject[0]), pictureObject2.getBoundsWidth(addPictureObject[0]), pictureObject2.getBoundsHeight(addPictureObject[0]));
                    }
                }
            }
            // A rotation of -1 means mixed or unknown and leaves the angles alone. The panel is
            // always given the cached rotation back.
            if (this.rotation != -1) {
                AttLibUtil.setRotateAngle(view, addPictureObject, this.rotation);
            }
            shapeSizePanel.setRotationValue(this.rotation);
            // A free-table object with content is fitted to the panel sizes through the panel
            // editor, and the editor's edit is added to the command. If the object is being
            // edited, its sheet's changes are committed.
            if (addPictureObject[i].isPGFreeTable() && addPictureObject[i].hasContent()) {
                ((ShapeObject)addPictureObject[i]).setFitFreeTable(true);
                shapeController.getPanelEditor().setEditState(2);
                AttLibUtil.setBoundsClamped(addPictureObject[i], view, widthValue, heightValue);
                shapeUndoEdit.add(shapeController.getPanelEditor().createEdit(2));
                if (addPictureObject[i].isEditing()) {
                    TableHelper.getSheetFromObject(addPictureObject[i]).commitChanges();
                }
            }
            // Only a smart art that reports isJalsaLioCan has its layout re-run after resizing.
            if (addPictureObject[i].getObjectType() == 21 && ((JalsaLioShape)addPictureObject[i]).isJalsaLioCan()) {
                // With a controller whose main control is present, the layout is re-run. The
                // branch for a null controller runs it only when AppContext2 can find a context.
                if (shapeController != null) {
                    if (shapeController.getMainControl() != null) {
                        LayoutRules.applyLayout(shapeController, addPictureObject[i]);
                    }
                }
                else if (AppContext2.findContext(null) != null) {
                    LayoutRules.applyLayout(shapeController, addPictureObject[i]);
                }
            }
        }
        // The objects are refreshed once, after every object has been processed.
        AttLibUtil.refreshObjects(addPictureObject);
        final CompoundEdit compoundEdit2 = new CompoundEdit();
        // When smart art snapshots exist, the general snapshot and those snapshots are nested in
        // one CompoundEdit. Otherwise the snapshot goes straight into the command.
        if (compoundEdit != null) {
            compoundEdit.end();
            compoundEdit2.add(shapeSnapshot);
            compoundEdit2.add(compoundEdit);
            compoundEdit2.end();
            shapeUndoEdit.add(compoundEdit2);
        }
        else {
            shapeUndoEdit.add(shapeSnapshot);
        }
        shapeUndoEdit.end();
        // With b true, the command is ended but not fired to the model.
        if (!b) {
            shapeController.getModel().fireUndoableEditUpdate(shapeUndoEdit, "调整对象大小");
        }
    }
    
    /*
     * Applies the lock-ratio and half-drag settings.
     */
    public void applyFormatChange(final int n, final int n2, final ISolidObject[] array) {
        // n goes to setLockRatioAll and n2 to setHalfDragAll. Both act on the selected children
        // without free-table content, after the snapshot of the expanded selection has been
        // created.
        final ISolidObject[] array2 = ShapeObjectUtils.removeFreeTableContent(ShapeObjectUtils.getSelectedChildren(array));
        final ShapeController shapeController = (ShapeController)this.host.getMediator();
        if (array2 == null || shapeController == null) {
            return;
        }
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(array2);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final CompoundEdit shapeUndoEdit = new BarcodeEditCommand(shapeController, array2, array2);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(shapeController, expandSelection, 10, false);
        
        AttLibUtil.setLockRatioAll(this.host, array2, n);
        AttLibUtil.setHalfDragAll(this.host, array2, n2);
        
        shapeUndoEdit.add(shapeSnapshot);
        shapeUndoEdit.end();
        shapeController.getModel().fireUndoableEditUpdate(shapeUndoEdit, "对象格式");
    }
    
    public void populateSharpenPanel(final SharpenSoftenPanel sizePanel) {
        // Clears the selection first, so a missing mediator leads to an early return instead of
        // reusing stale objects.
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        if (this.selectedObjects == null) {
            return;
        }
        final ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        // Values are read from the selected children without removing free-table content. skewX
        // carries sharpness, fillMode brightness and flipMode contrast.
        this.skewX = this.fetchSkewX(selectedChildren);
        this.fillMode = this.fetchFillMode(selectedChildren);
        this.flipMode = this.fetchFlipMode(selectedChildren);
        sizePanel.setSharpenValue(this.skewX);
        sizePanel.setBrightnessValue(this.fillMode);
        sizePanel.setContrastValue(this.flipMode);
    }
    
    public void applySharpenPanel(final SharpenSoftenPanel sizePanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        final IShapeMediator mediator = this.host.getMediator();
        if (this.selectedObjects == null || mediator == null) {
            return;
        }
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        // The snapshot and the command are built from the selection before free-table content is
        // removed. The picture changes then act on the flattened list after that removal.
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, this.selectedObjects, this.selectedObjects);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(mediator, expandSelection, 10, false);
        final CompoundEdit compoundEdit = new CompoundEdit();
        this.cellSheet = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        this.selectedObjects = ShapeObjectUtils.removeFreeTableContent(this.selectedObjects);
        final ISolidObject[] flattenGroupArray = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
        this.flipMode = sizePanel.getContrastValue();
        // Contrast, sharpness and brightness are applied in that order, and each helper may return
        // null.
        final CompoundEdit contrastEdit = PictureFormat.setContrast(this.host, flattenGroupArray, this.flipMode);
        this.skewX = sizePanel.getSharpenValue();
        final CompoundEdit sharpnessEdit = PictureFormat.setSharpness(this.host, flattenGroupArray, this.skewX);
        this.fillMode = sizePanel.getBrightnessValue();
        final CompoundEdit brightnessEdit = PictureFormat.setBrightness(this.host, flattenGroupArray, this.fillMode);
        // If no helper returned an edit, only the snapshot is recorded. Otherwise the snapshot
        // leads a compound edit holding the brightness, sharpness and contrast edits.
        if (contrastEdit == null && sharpnessEdit == null && brightnessEdit == null) {
            barcodeEditCommand.add(shapeSnapshot);
        }
        else {
            compoundEdit.add(shapeSnapshot);
            compoundEdit.add(brightnessEdit);
            compoundEdit.add(sharpnessEdit);
            compoundEdit.add(contrastEdit);
            compoundEdit.end();
            barcodeEditCommand.add(compoundEdit);
        }
        barcodeEditCommand.end();
        mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    /**
     * Populate the color adjustment panel.
     * @param recolorPanel
     */
    public void populateColorPanel(final ColorAdjustPanel recolorPanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        if (this.selectedObjects == null || this.selectedObjects.length == 0) {
            return;
        }
        final ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        if (selectedChildren == null || selectedChildren.length == 0) {
            return;
        }
        this.skewY = this.fetchSkewY(selectedChildren);
        this.zOrder = this.fetchZOrder(selectedChildren);
        int recolorIndex = 0;
        // fetchRotate caches the picture mode and angle. Modes 3 and 1 map straight to recolor
        // entries 3 and 1. Mode 2 maps angles 0.25, 0.5 and 0.75 to entries 4, 5 and 6, and any
        // other angle leaves entry 0.
        this.fetchRotate(selectedChildren);
        switch (this.rotateMode) {
            case 3: {
                recolorIndex = 3;
                break;
            }
            case 1: {
                recolorIndex = 1;
                break;
            }
            case 2: {
                if (this.rotateAngle == 0.25f) {
                    recolorIndex = 4;
                    break;
                }
                if (this.rotateAngle == 0.5f) {
                    recolorIndex = 5;
                    break;
                }
                if (this.rotateAngle != 0.75f) {
                    break;
                }
                recolorIndex = 6;
                break;
            }
        }
        this.fetchFillPair(selectedChildren);
        // preset recolor entries are recognised by their fill color
        if (this.fillAlpha == 0) {
            // With alpha 0, seven fill colors select entries 7 to 13; with alpha 1, seven others
            // select 14 to 20. A match overrides the entry chosen from the picture mode.
            if (this.fillColor == -5128731) {
                recolorIndex = 7;
            }
            if (this.fillColor == -5650177) {
                recolorIndex = 8;
            }
            if (this.fillColor == -21589) {
                recolorIndex = 9;
            }
            if (this.fillColor == -2228309) {
                recolorIndex = 10;
            }
            if (this.fillColor == -3229966) {
                recolorIndex = 11;
            }
            if (this.fillColor == -5379841) {
                recolorIndex = 12;
            }
            if (this.fillColor == -10559) {
                recolorIndex = 13;
            }
        }
        if (this.fillAlpha == 1) {
            if (this.fillColor == -5724772) {
                recolorIndex = 14;
            }
            if (this.fillColor == -14002032) {
                recolorIndex = 15;
            }
            if (this.fillColor == -7001561) {
                recolorIndex = 16;
            }
            if (this.fillColor == -9466318) {
                recolorIndex = 17;
            }
            if (this.fillColor == -10994311) {
                recolorIndex = 18;
            }
            if (this.fillColor == -14319463) {
                recolorIndex = 19;
            }
            if (this.fillColor == -4037094) {
                recolorIndex = 20;
            }
        }
        // This color selects entry 2 whatever the alpha. It is checked last, so it wins over every
        // earlier match.
        if (this.fillColor == -662576) {
            recolorIndex = 2;
        }
        // The action's selected index is the entry plus 200, so entry 5 selects 205. The panel's
        // own recolor index receives the raw picture mode instead.
        final int n = recolorIndex + 200;
        recolorPanel.setRecolorIndex(this.rotateMode);
        recolorPanel.setSaturation(this.skewY);
        recolorPanel.setTemperature(this.zOrder);
        recolorPanel.getRecolorAction().setSelectedIndex(n);
    }
    
    public void applyColorPanel(final ColorAdjustPanel recolorPanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        final IShapeMediator mediator = this.host.getMediator();
        if (this.selectedObjects == null || mediator == null) {
            return;
        }
        // The clip-move flag is cleared before any change. Color temperature is applied only if
        // the flag is still false after the earlier picture calls.
        PictureFormat.setMovePicInClip(false);
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, this.selectedObjects, this.selectedObjects);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(mediator, expandSelection, 10, false);
        final CompoundEdit compoundEdit = new CompoundEdit();
        CompoundEdit compoundEdit2 = null;
        CompoundEdit compoundEdit3 = null;
        CompoundEdit compoundEdit5 = null;
        this.cellSheet = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        this.selectedObjects = ShapeObjectUtils.removeFreeTableContent(this.selectedObjects);
        final ISolidObject[] flattenGroupArray = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
        this.skewY = recolorPanel.getSaturation();
        // Saturation is applied first, using the flattened list without free-table content.
        final CompoundEdit compoundEdit4 = PictureFormat.setSaturation(this.host, flattenGroupArray, this.skewY);
        final int recolorIndex = recolorPanel.getRecolorIndex();
        // The current picture mode is read before anything changes. It is used when entry 0 is
        // chosen.
        final int n2 = (int)this.fetchRotate(this.selectedObjects)[0];
        int rotateMode = -1;
        // A negative recolor index skips both the mode change and the color change.
        if (recolorIndex >= 0) {
            final int[] array2 = { -1, -1 };
            float rotateAngle = -1.0f;
            // Entries 1 and 3 select picture modes 1 and 3, and entries 4 to 6 select mode 2 with
            // angles 0.25, 0.5 and 0.75. This reverses the mapping in populateColorPanel.
            switch (recolorIndex) {
                case 1: {
                    rotateMode = 1;
                    break;
                }
                case 3: {
                    rotateMode = 3;
                    break;
                }
                case 4: {
                    rotateMode = 2;
                    rotateAngle = 0.25f;
                    break;
                }
                case 5: {
                    rotateMode = 2;
                    rotateAngle = 0.5f;
                    break;
                }
                case 6: {
                    rotateMode = 2;
                    rotateAngle = 0.75f;
                    break;
                }
            }
            if (rotateMode >= 0) {
                // setRotate either stores the new pair or finds the pair cached by fetchRotate
                // already equal. Either way, rotateMode matches the chosen mode when it is passed
                // to setPictureMode.
                this.setRotate(rotateMode, rotateAngle);
                compoundEdit2 = PictureFormat.setPictureMode(this.host, this.cellSheet, flattenGroupArray, this.rotateMode, rotateAngle);
            }
            else {
                // Any other non-zero entry passes the preset color's RGB and its group. Entry 0 on
                // a picture currently in mode 1 to 3 passes -2 as the group with color -1;
                // otherwise both stay -1.
                if (recolorIndex != 0) {
                    final Color presetColor = IconStyles.getPresetColor(recolorIndex);
                    final int n3 = IconStyles.getPresetGroup(recolorIndex);
                    array2[0] = presetColor.getRGB();
                    array2[1] = n3;
                }
                else if (n2 >= 1 && n2 <= 3) {
                    array2[1] = -2;
                }
                compoundEdit5 = PictureFormat.setTransparentColor(this.host, flattenGroupArray, array2);
            }
        }
        this.zOrder = recolorPanel.getTemperatureValue();
        if (!PictureFormat.getMovePicInClip()) {
            compoundEdit3 = PictureFormat.setColorTemperature(this.host, flattenGroupArray, this.zOrder);
        }
        // When every helper returned null, only the snapshot is recorded. Otherwise the four edits
        // and then the snapshot are nested in one compound edit.
        if (compoundEdit4 == null && compoundEdit5 == null && compoundEdit3 == null && compoundEdit2 == null) {
            barcodeEditCommand.add(shapeSnapshot);
        }
        else {
            compoundEdit.add(compoundEdit4);
            compoundEdit.add(compoundEdit3);
            compoundEdit.add(compoundEdit2);
            compoundEdit.add(compoundEdit5);
            compoundEdit.add(shapeSnapshot);
            compoundEdit.end();
            barcodeEditCommand.add(compoundEdit);
        }
        barcodeEditCommand.end();
        mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    /*
     * Populate the ImagePanel
     */
    public void populateGeometryPanel(final ImagePositionPanel imagePanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        this.selectedObjects = ShapeObjectUtils.removeFreeTableContent(this.selectedObjects);
        // Works only when exactly one object remains and it contains content. refreshGeometry then
        // fills the twelve values shown in the panel.
        if (this.selectedObjects == null || this.selectedObjects.length != 1) {
            return;
        }
        if (AttLibUtil.containsContentObject(this.selectedObjects)) {
            this.refreshGeometry(this.selectedObjects);
            imagePanel.setScaleWidth(this.widthValue);
            imagePanel.setScaleHeight(this.heightValue);
            imagePanel.setOffsetX(this.leftValue);
            imagePanel.setOffsetY(this.topValue);
            imagePanel.setCropWidth(this.marginWidth);
            imagePanel.setCropHeight(this.marginHeight);
            imagePanel.setCropLeft(this.marginLeft);
            imagePanel.setCropTop(this.marginTop);
            imagePanel.setLeftMargin(this.insetLeft);
            imagePanel.setRightMargin(this.insetRight);
            imagePanel.setTopMargin(this.insetTop);
            imagePanel.setBottomMargin(this.insetBottom);
        }
    }
    
    public void applyGeometryPanel(final ImagePositionPanel imagePanel, final ISolidObject[] array) {
        this.applyGeometryPanelInternal(imagePanel, false, array);
    }
    
    public void applyGeometryPanelInternal(final ImagePositionPanel imagePanel, final boolean b, final ISolidObject[] array) {
        ISolidObject[] araySelectedChild = ShapeObjectUtils.getSelectedChildren(array);
        araySelectedChild = ShapeObjectUtils.removeFreeTableContent(araySelectedChild);
        final IShapeMediator mediator = this.host.getMediator();
        if (araySelectedChild == null || mediator == null) {
            return;
        }
        this.view = this.host.getMediator().getView();
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(araySelectedChild);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, araySelectedChild, araySelectedChild);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(mediator, expandSelection, 10, true);
        final CompoundEdit compoundEdit = new CompoundEdit();
        // Every panel value is converted with DlgUtility.toUnit using unit code 5 before use, and
        // the cached layout fields are overwritten directly, bypassing their setters.
        final float unitValue = DlgUtility.toUnit(imagePanel.getScaleWidth(), 5);
        final float unitValue2 = DlgUtility.toUnit(imagePanel.getScaleHeight(), 5);
        this.widthValue = unitValue;
        this.heightValue = unitValue2;
        final float unitValue3 = DlgUtility.toUnit(imagePanel.getOffsetX(), 5);
        final float unitValue4 = DlgUtility.toUnit(imagePanel.getOffsetY(), 5);
        this.leftValue = unitValue3;
        this.topValue = unitValue4;
        final float unitValue5 = DlgUtility.toUnit(imagePanel.getCropWidth(), 5);
        final float unitValue6 = DlgUtility.toUnit(imagePanel.getCropHeight(), 5);
        this.marginWidth = unitValue5;
        this.marginHeight = unitValue6;
        final float unitValue7 = DlgUtility.toUnit(imagePanel.getCropLeft(), 5);
        final float unitValue8 = DlgUtility.toUnit(imagePanel.getCropTop(), 5);
        this.marginLeft = unitValue7;
        this.marginTop = unitValue8;
        // n and n2 follow the same formula as refreshGeometry. The insets then reduce to half of
        // (picture size minus crop size) minus the offset. For example, width 100, crop width 60,
        // offset 5 and crop left 30 give n = 30 + 30 + 5 - 50 = 15, insetLeft 15 and insetRight
        // 25.
        final float n = unitValue7 + unitValue5 / 2.0f + unitValue3 - unitValue / 2.0f;
        final float n2 = unitValue8 + unitValue6 / 2.0f + unitValue4 - unitValue2 / 2.0f;
        this.insetLeft = unitValue7 - n;
        this.insetRight = unitValue - unitValue5 - this.insetLeft;
        this.insetTop = unitValue8 - n2;
        this.insetBottom = unitValue2 - unitValue6 - this.insetTop;
        // The crop helper receives the four insets and the full picture size. Only the first
        // object is then resized to the crop size and moved to the crop corner.
        final CompoundEdit cropPicture = PictureFormat.cropPicture(araySelectedChild, this.insetLeft, this.insetRight, this.insetTop, this.insetBottom, this.widthValue, this.heightValue, -1.0f, -1.0f, true, this.view, true);
        AttLibUtil.setBoundsClamped(araySelectedChild[0], this.view, this.marginWidth, this.marginHeight);
        araySelectedChild[0].setXY(this.marginLeft, this.marginTop);
        // For a clip picture, the mediator's picture object is placed at the computed offset (n,
        // n2).
        if (ShapeUtils.isClipPicture(this.view, araySelectedChild[0])) {
            final ISolidObject picObj = this.host.getMediator().getPicObj();
            if (picObj != null) {
                picObj.setXY(n, n2);
            }
        }
        imagePanel.setScaleWidth(imagePanel.getScaleWidth());
        imagePanel.setScaleHeight(imagePanel.getScaleHeight());
        imagePanel.setOffsetX(imagePanel.getOffsetX());
        imagePanel.setOffsetY(imagePanel.getOffsetY());
        imagePanel.setCropWidth(imagePanel.getCropWidth());
        imagePanel.setCropHeight(imagePanel.getCropHeight());
        imagePanel.setCropLeft(imagePanel.getCropLeft());
        imagePanel.setCropTop(imagePanel.getCropTop());
        // A crop edit is nested after the snapshot. Without one, only the snapshot is recorded.
        if (cropPicture != null) {
            compoundEdit.add(shapeSnapshot);
            compoundEdit.add(cropPicture);
            compoundEdit.end();
            barcodeEditCommand.add(compoundEdit);
        }
        else {
            barcodeEditCommand.add(shapeSnapshot);
        }
        barcodeEditCommand.end();
        mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    /*
     * Populate the TextDockingPanel
     */
    public void populateTextAttrPanel(final LinePatternPanel textDockingPanel) {
        // A mediator is expected here; the selection and cellSheet are reloaded as in
        // populateSizePanel.
        this.selectedObjects = this.host.getMediator().getSelectedObjects();
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        this.selectedObjects = ShapeObjectUtils.removeFreeTableContent(this.selectedObjects);
        this.cellSheet = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        if (this.selectedObjects == null) {
            return;
        }
        // refreshing stays true until the end of the method. Meanwhile the text metric setters
        // store values without raising textMetricsChanged.
        this.refreshing = true;
        this.textWidth = this.fetchTextWidth(this.selectedObjects);
        this.textHeight = this.fetchTextHeight(this.selectedObjects);
        this.textTop = this.fetchTextTop(this.selectedObjects);
        this.textBottom = this.fetchTextBottom(this.selectedObjects);
        // The panel's left spacing shows the value read from the right attribute, right spacing
        // the bottom, top spacing the left, and bottom spacing the top, as the fetch methods read
        // them.
        textDockingPanel.setLeftSpacing(this.textWidth);
        textDockingPanel.setRightSpacing(this.textHeight);
        textDockingPanel.setTopSpacing(this.textTop);
        textDockingPanel.setBottomSpacing(this.textBottom);
        this.fontFamily = this.fetchFontFamily(this.selectedObjects);
        this.underline = this.fetchUnderline(this.selectedObjects);
        this.textStyle = this.fetchTextStyle(this.selectedObjects);
        this.verticalAlign = this.fetchVerticalAlign(this.selectedObjects);
        this.horizontalAlign = this.fetchHorizontalAlign(this.selectedObjects);
        // fetchWrapMode re-reads fit mode and vertical align and returns the combined 0, 1, 2 or
        // -1 value. That value replaces what the side effect of fetchFitMode stored in wrapMode.
        this.wrapMode = this.fetchWrapMode(this.selectedObjects);
        this.fitMode = this.fetchFontStyleFlag(this.selectedObjects);
        this.fitModeValue = this.fetchFontWeight(this.selectedObjects);
        textDockingPanel.setWrapMode(this.wrapMode);
        textDockingPanel.setNoRotate(this.underline);
        textDockingPanel.setOverflow(this.textStyle);
        textDockingPanel.setVerticalAlign(this.verticalAlign);
        textDockingPanel.setWrapText(this.horizontalAlign);
        // Font family and both fit values are set between beginEdit and endEdit.
        textDockingPanel.beginEdit();
        textDockingPanel.setFontFamily(this.fontFamily);
        textDockingPanel.setFitMode(this.fitMode);
        textDockingPanel.setFitModeValue(this.fitModeValue);
        textDockingPanel.endEdit();
        this.refreshing = false;
    }
    
    /*
     * Apply the text docking panel to the selected shape objects
     */
    public void applyTextAttrPanel(final LinePatternPanel textDockingPanel, final ISolidObject[] array) {
        // The view and cellSheet are read from the mediator before the null checks, so a mediator
        // is expected.
        final IShapeMediator mediator = this.host.getMediator();
        ISolidObject[] array2 = ShapeObjectUtils.getSelectedChildren(array);
        array2 = ShapeObjectUtils.removeFreeTableContent(array2);
        this.view = this.host.getMediator().getView();
        this.cellSheet = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
        if (array2 == null || mediator == null) {
            return;
        }
        final int length = array2.length;
        int length2 = length;
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(array2);
        ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, array2, array2);
        if (fromGroupArray != array2) {
            // snapshot both the selected objects and their flattened children
            length2 = ((fromGroupArray != null) ? fromGroupArray.length : 0);
            expandSelection = new ISolidObject[length + length2];
            System.arraycopy(array2, 0, expandSelection, 0, length);
            if (length2 != 0) {
                System.arraycopy(fromGroupArray, 0, expandSelection, length, length2);
            }
        }
        ShapeSnapshot shapeSnapshot = null;
        // If the first object belongs to a smart art, a type 7 snapshot of all its objects is
        // added. That case also skips the app mode 1 resizing below.
        final JalsaLioShape jalsaLioOf = BarcodeUtils.getJalsaLio(array2[0]);
        if (jalsaLioOf != null) {
            shapeSnapshot = new ShapeSnapshot(this.view.getMediator(), jalsaLioOf.getObjects(), 7);
        }
        final ShapeSnapshot shapeSnapshot2 = new ShapeSnapshot(mediator, expandSelection, 10, true);
        CompoundEdit shapeEdit = null;
        final float[] array4 = new float[length2];
        final float[] array5 = new float[length2];
        final boolean[] array6 = new boolean[length2];
        final boolean[] array7 = new boolean[length2];
        // For each flattened object, array6 is true for unchecked text turned between 45 and 135
        // or between 225 and 315 degrees, and array7 is true for modes other than 0 and 4. When
        // the two differ, height and width swap roles. array4 keeps the height and array5 the
        // width to restore, choosing between current and pre-fit sizes by isEnabled and
        // isSelected.
        for (int i = 0; i < length2; ++i) {
            final float totalAngle = fromGroupArray[i].getTotalAngle();
            final int mode = CellAttributes.getMode(fromGroupArray[i].getShareAttLib(), fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib());
            array6[i] = (!CellAttributes.isChecked(fromGroupArray[i].getShareAttLib(), fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib()) && ((totalAngle >= 45.0f && totalAngle < 135.0f) || (totalAngle >= 225.0f && totalAngle < 315.0f)));
            array7[i] = (mode != 0 && mode != 4);
            array4[i] = ((array6[i] != array7[i]) ? (CellAttributes.isEnabled(this.cellSheet, fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib()) ? fromGroupArray[i].getHeight() : fromGroupArray[i].getHeightBeforeFit()) : (CellAttributes.isSelected(this.cellSheet, fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib()) ? fromGroupArray[i].getHeightBeforeFit() : fromGroupArray[i].getHeight()));
            array5[i] = ((array6[i] != array7[i]) ? (CellAttributes.isSelected(this.cellSheet, fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib()) ? fromGroupArray[i].getWidthFit() : fromGroupArray[i].getWidth()) : (CellAttributes.isEnabled(this.cellSheet, fromGroupArray[i].getTextAttRow(), fromGroupArray[i].getTextAttLib()) ? fromGroupArray[i].getWidth() : fromGroupArray[i].getWidthFit()));
        }
        // Each margin is converted with unit code 3 on a hundredfold value, rounded, and divided
        // by 100. This keeps two decimals of the converted value.
        float textMarginLeft = DlgUtility.fromUnit(textDockingPanel.getTextMarginLeft() * 100.0f, 3);
        textMarginLeft = Math.round(textMarginLeft) / 100.0f;
        float textMarginTop = DlgUtility.fromUnit(textDockingPanel.getTextMarginTop() * 100.0f, 3);
        textMarginTop = Math.round(textMarginTop) / 100.0f;
        float textMarginRight = DlgUtility.fromUnit(textDockingPanel.getTextMarginRight() * 100.0f, 3);
        textMarginRight = Math.round(textMarginRight) / 100.0f;
        float textMarginBottom = DlgUtility.fromUnit(textDockingPanel.getTextMarginBottom() * 100.0f, 3);
        textMarginBottom = Math.round(textMarginBottom) / 100.0f;
        AttLibUtil.applyTextMargins(this.host, array2, textMarginLeft, textMarginTop, textMarginRight, textMarginBottom);
        // The spacing fields are written back from the margin getters: the left margin into top
        // spacing, top into bottom, right into left, and bottom into right.
        textDockingPanel.setTopSpacing(textDockingPanel.getTextMarginLeft());
        textDockingPanel.setBottomSpacing(textDockingPanel.getTextMarginTop());
        textDockingPanel.setLeftSpacing(textDockingPanel.getTextMarginRight());
        textDockingPanel.setRightSpacing(textDockingPanel.getTextMarginBottom());
        // A horizontal align of -1 means mixed and is not applied.
        if (this.horizontalAlign != -1) {
            AttLibUtil.applyHorizontalAlign(this.host, fromGroupArray, this.horizontalAlign);
        }
        // In app mode 1 and outside smart art, horizontal align 0 stores the saved size as the fit
        // size, while 1 restores the saved size, guarded by DoorsUtil.isValid. For turned text the
        // object is shifted by half the size difference, plus on x and minus on y. A saved height
        // of 120 against a current 100 moves it by 10.
        if (this.host.getAppMode() == 1 && jalsaLioOf == null) {
            for (int j = 0; j < length2; ++j) {
                if (DoorsUtil.isValid((array6[j] != array7[j]) ? array4[j] : array5[j])) {
                    if (this.horizontalAlign == 0) {
                        if (array6[j] != array7[j]) {
                            fromGroupArray[j].setHeightBeforeFit(array4[j]);
                        }
                        else {
                            fromGroupArray[j].setWidthFit(array5[j]);
                        }
                    }
                    else if (this.horizontalAlign == 1) {
                        if (array6[j] != array7[j]) {
                            final float n = (array4[j] - fromGroupArray[j].getHeight()) / 2.0f;
                            if (array6[j]) {
                                fromGroupArray[j].setXY(fromGroupArray[j].getX() + n, fromGroupArray[j].getY() - n);
                            }
                            AttLibUtil.setBoundsClamped(fromGroupArray[j], this.view, fromGroupArray[j].getWidth(), array4[j]);
                        }
                        else {
                            final float n2 = (fromGroupArray[j].getWidth() - array5[j]) / 2.0f;
                            if (array6[j]) {
                                fromGroupArray[j].setXY(fromGroupArray[j].getX() + n2, fromGroupArray[j].getY() - n2);
                            }
                            AttLibUtil.setBoundsClamped(fromGroupArray[j], this.view, array5[j], fromGroupArray[j].getHeight());
                        }
                    }
                }
            }
        }
        // Vertical align is applied even when it is -1. A value of 1 also forces cell position 1
        // on the selected objects, the rule setCellPosition follows.
        AttLibUtil.applyVerticalAlign(this.host, fromGroupArray, this.verticalAlign);
        if (this.verticalAlign == 1) {
            this.cellPosition = 1;
            AttLibUtil.setCellPositions(this.host, array2, this.cellPosition);
        }
        // The vertical counterpart of the loop above, with the two sides swapped: align 0 restores
        // the saved size and shifts turned text by half the difference, while align 1 stores the
        // saved size as the fit size.
        if (this.host.getAppMode() == 1 && jalsaLioOf == null) {
            for (int k = 0; k < length2; ++k) {
                if (DoorsUtil.isValid((array6[k] != array7[k]) ? array5[k] : array4[k])) {
                    if (this.verticalAlign == 0) {
                        if (array6[k] != array7[k]) {
                            final float n3 = (fromGroupArray[k].getWidth() - array5[k]) / 2.0f;
                            if (array6[k]) {
                                fromGroupArray[k].setXY(fromGroupArray[k].getX() + n3, fromGroupArray[k].getY() - n3);
                            }
                            AttLibUtil.setBoundsClamped(fromGroupArray[k], this.view, array5[k], fromGroupArray[k].getHeight());
                        }
                        else {
                            final float n4 = (array4[k] - fromGroupArray[k].getHeight()) / 2.0f;
                            if (array6[k]) {
                                fromGroupArray[k].setXY(fromGroupArray[k].getX() + n4, fromGroupArray[k].getY() - n4);
                            }
                            AttLibUtil.setBoundsClamped(fromGroupArray[k], this.view, fromGroupArray[k].getWidth(), array4[k]);
                        }
                    }
                    else if (this.verticalAlign == 1) {
                        if (array6[k] != array7[k]) {
                            fromGroupArray[k].setWidthFit(array5[k]);
                        }
                        else {
                            fromGroupArray[k].setHeightBeforeFit(array4[k]);
                        }
                    }
                }
            }
        }
        // Text style is applied unconditionally. Underline, font family and wrap mode are applied
        // only when they are not -1.
        AttLibUtil.applyTextStyle(this.host, fromGroupArray, this.textStyle);
        if (this.underline != -1) {
            AttLibUtil.applyUnderline(this.host, fromGroupArray, this.underline);
        }
        if (this.fontFamily != -1) {
            AttLibUtil.applyFontFamily(this.host, fromGroupArray, this.fontFamily);
        }
        if (this.wrapMode != -1) {
            AttLibUtil.applyWrapMode(this.host, fromGroupArray, this.wrapMode);
        }
        CompoundEdit compoundEdit = null;
        CaretState caretState = null;
        CompoundEdit editsLocal = null;
        // A text attribute kind of -1 leaves the modes alone. Otherwise every selected object gets
        // the new mode in the active attribute table, and the library index returned replaces the
        // object's own.
        final int fitMode = textDockingPanel.getTextAttrKind();
        if (fitMode != -1) {
            final AttrTable attrTable = this.host.getMediator().getActiveCellSheet().getStyle().getAttrTable();
            for (int l = 0; l < length; ++l) {
                final int textAttRow = array2[l].getTextAttRow();
                final int textAttLib = array2[l].getTextAttLib();
                array2[l].setTextAttLib(CellAttributes.setMode(attrTable, textAttRow, textAttLib, fitMode));
                // Kind 5 also writes the panel value as the weight when it differs from the cached
                // fitModeValue. For text content, it applies a spacing attribute across the
                // content's span in the document, with the caret set to edit state 2 and its edit
                // collected in editsLocal.
                if (fitMode == 5) {
                    final int textAttrValue = textDockingPanel.getTextAttrValue();
                    if (textAttrValue != this.fitModeValue) {
                        final int textAttLib2 = array2[l].getTextAttLib();
                        array2[l].setTextAttLib(CellAttributes.setWeight(attrTable, textAttRow, textAttLib2, textAttrValue));
                        if (array2[l].getDataByPointer() instanceof TextContent) {
                            final TextContent textContent = (TextContent)array2[l].getDataByPointer();
                            final TextEditor textEditor = textContent.activeEditor();
                            final DocumentModel documentModel = textEditor.getDocument();
                            caretState = textEditor.getCaret();
                            if (caretState != null) {
                                caretState.setEditState(2);
                            }
                            final RowSpanElement rowSpan = textContent.getContent();
                            final CellFormat cellFormat = documentModel.getEditor();
                            final AttributeSet2 attributeSet = new AttributeSet2();
                            cellFormat.setSpacing(attributeSet, textAttrValue);
                            ((WpDocument)documentModel).applyAttributes(rowSpan.getStartPosition(documentModel), rowSpan.getSpanLength(documentModel), attributeSet);
                            if (caretState != null) {
                                if (editsLocal == null) {
                                	editsLocal = new CompoundEdit();
                                }
                                editsLocal.add(caretState.createEdit(2));
                            }
                        }
                    }
                }
            }
            if (editsLocal != null) {
                editsLocal.end();
            }
        }
        // A text pane view supplies the caret whose edit becomes shapeEdit. It replaces any caret
        // found in the loop above.
        if (this.view != null && this.view instanceof TextPaneView) {
            final TextEditor editor = ((TextPaneView)this.view).getEditor();
            if (editor != null) {
                caretState = editor.getCaret();
                if (caretState != null) {
                    caretState.setEditState(2);
                }
            }
        }
        if (caretState != null) {
            shapeEdit = caretState.createEdit(2);
        }
        if (compoundEdit == null) {
            compoundEdit = new CompoundEdit();
        }
        // When a caret edit or a smart art snapshot exists, the general snapshot, the caret edit,
        // the spacing edits and the smart art snapshot are nested in that order. Otherwise only
        // the general snapshot is recorded.
        if (shapeEdit != null || shapeSnapshot != null) {
            compoundEdit.add(shapeSnapshot2);
            compoundEdit.add(shapeEdit);
            if (editsLocal != null) {
                compoundEdit.add(editsLocal);
            }
            compoundEdit.add(shapeSnapshot);
            compoundEdit.end();
            barcodeEditCommand.add(compoundEdit);
        }
        else {
            barcodeEditCommand.add(shapeSnapshot2);
        }
        barcodeEditCommand.end();
        this.host.getMediator().getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    public void populateLayoutPanel(final PropertyPanel propertyPanel, final ISolidObject[] array) {
        // Uses the passed array directly, without the child and free-table filtering that the
        // apply side performs.
        this.cellPosition = this.fetchCellPosition(array, false);
        propertyPanel.setCellPosition(this.cellPosition);
        this.printMode = this.fetchPrintMode(array);
        propertyPanel.setPrintMode(this.printMode);
    }
    
    public void applyLayoutPanel(final PropertyPanel propertyPanel) {
        final IShapeMediator mediator = this.host.getMediator();
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        if (this.selectedObjects == null || mediator == null) {
            return;
        }
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(mediator, expandSelection, 10, true);
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, this.selectedObjects, this.selectedObjects);
        this.cellPosition = propertyPanel.getCellPosition();
        // Cell position 0 resets vertical align to 0 on the flattened objects before the cell
        // positions are written. This matches setCellPosition.
        if (this.cellPosition == 0) {
            this.verticalAlign = 0;
            AttLibUtil.applyVerticalAlign(this.host, fromGroupArray, this.verticalAlign);
        }
        this.printMode = propertyPanel.getPrintMode();
        AttLibUtil.setCellPositions(this.host, this.selectedObjects, this.cellPosition);
        // Cell positions are set on the selected children, while print mode is set on the
        // flattened list.
        AttLibUtil.setPrintModeAll(this.host, fromGroupArray, this.printMode);
        barcodeEditCommand.add(shapeSnapshot);
        barcodeEditCommand.end();
        this.host.getMediator().getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    public void populateAltTextPanel(final AltTextPanel namePanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        // Passing the values just fetched back into the setters leaves altTextChanged and
        // altTextTitleChanged unset, because the compared values are equal.
        this.altText = this.fetchAltText(this.selectedObjects);
        this.altTextTitle = this.fetchAltTextTitle(this.selectedObjects);
        this.setAltText(this.altText);
        this.setAltTextTitle(this.altTextTitle);
        namePanel.setTitleText(this.altTextTitle);
        namePanel.setDescriptionText(this.altText);
    }
    
    public void applyAltTextPanel(final AltTextPanel namePanel, final ISolidObject[] array) {
        final IShapeMediator mediator = this.host.getMediator();
        final ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(array);
        if (selectedChildren == null || mediator == null) {
            return;
        }
        final int length = selectedChildren.length;
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(selectedChildren);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(mediator, expandSelection, 10, true);
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(mediator, selectedChildren, selectedChildren);
        if (fromGroupArray != selectedChildren) {
            final int length2 = ((fromGroupArray != null) ? fromGroupArray.length : 0);
            final ISolidObject[] array2 = new ISolidObject[length + length2];
            System.arraycopy(selectedChildren, 0, array2, 0, length);
            if (length2 != 0) {
                System.arraycopy(fromGroupArray, 0, array2, length, length2);
            }
        }
        // The panel texts are written to every selected child, overwriting mixed values. Group
        // children are not visited here.
        this.altText = namePanel.readDescription();
        this.altTextTitle = namePanel.readTitle();
        for (int i = 0; i < length; ++i) {
            selectedChildren[i].setAlternativeText(this.altText);
            selectedChildren[i].setAlternativeTextTitle(this.altTextTitle);
        }
        barcodeEditCommand.add(shapeSnapshot);
        barcodeEditCommand.end();
        this.host.getMediator().getModel().fireUndoableEditUpdate(barcodeEditCommand, "对象格式");
    }
    
    /*
     * Populate the Position Panel
     */
    public void populatePositionPanel(final PositionPanel positionPanel) {
        this.selectedObjects = null;
        if (this.host.getMediator() != null) {
            this.selectedObjects = this.host.getMediator().getSelectedObjects();
        }
        this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
        if (this.selectedObjects == null) {
            return;
        }
        // Smart art members report their locations within the smart art, while other objects use
        // the common position from AttLibUtil.
        final ISolidObject jalsaLioOf = BarcodeUtils.getJalsaLio(this.selectedObjects[0]);
        if (jalsaLioOf != null) {
            this.fetchPosition(this.selectedObjects);
        }
        else {
            this.fetchPositionFromData(this.selectedObjects);
        }
        positionPanel.setHValue(this.posX);
        positionPanel.setVValue(this.posY);
        // Listeners are detached while the anchor selections are set, then attached again.
        positionPanel.removeListeners();
        positionPanel.setHSelection(this.posXAnchor);
        positionPanel.setVSelection(this.posYAnchor);
        positionPanel.addListeners();
    }
    
    /*
     * Apply the Position Panel
     */
    public void applyPositionPanel(final PositionPanel positionPanel, final ISolidObject[] array) {
        final ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(array);
        final ShapeController shapeController = (ShapeController)this.host.getMediator();
        if (selectedChildren == null || shapeController == null) {
            return;
        }
        final ISolidObject[] fromGroupArray = ShapeObjectUtils.flattenGroupArray(selectedChildren);
        final ISolidObject[] expandSelection = SelectionUtil.expandSelection(this.host, fromGroupArray);
        this.posX = positionPanel.getHValue();
        this.posY = positionPanel.getVValue();
        this.posXAnchor = positionPanel.getHSelection();
        this.posYAnchor = positionPanel.getVSelection();
        final BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(shapeController, selectedChildren, selectedChildren, true);
        final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(shapeController, expandSelection, 10, false);
        final CompoundEdit compoundEdit = new CompoundEdit();
        if (selectedChildren != null) {
            if (expandSelection != null) {
                // Entries of the expanded selection beyond the selected children are treated as
                // extra objects. Those that SlideUtils reports as movable are moved with the same
                // position and anchors, and their edit is queued after the snapshot.
                final int n = expandSelection.length - selectedChildren.length;
                if (n > 0) {
                    final ISolidObject[] array2 = new ISolidObject[n];
                    System.arraycopy(expandSelection, selectedChildren.length, array2, 0, n);
                    final ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
                    for (int i = 0; i < n; ++i) {
                        if (SlideUtils.isPlaceholderMovable(array2[i], true, true, true, false)) {
                            list.add(array2[i]);
                        }
                    }
                    final int size = list.size();
                    if (size > 0) {
                        final ISolidObject[] array3 = new ISolidObject[size];
                        final ActionList moveObjects = AttLibUtil.moveObjects(this.host.getMediator(), list.toArray(array3), this.posX, this.posY, this.posXAnchor, this.posYAnchor);
                        if (moveObjects != null) {
                            compoundEdit.add(shapeSnapshot);
                            compoundEdit.add(moveObjects);
                        }
                    }
                }
            }
            // Smart art members move through BarcodeUtils.buildMoveEdit and other objects through
            // AttLibUtil.moveObjects. A null edit leaves only the snapshot recorded.
            final ISolidObject jalsaLioOf = BarcodeUtils.getJalsaLio(selectedChildren[0]);
            if (jalsaLioOf != null) {
                final ActionList buildMoveEdit = BarcodeUtils.buildMoveEdit(this.host.getMediator(), selectedChildren, this.posX, this.posY, this.posXAnchor, this.posYAnchor);
                if (buildMoveEdit != null) {
                    compoundEdit.add(shapeSnapshot);
                    compoundEdit.add(buildMoveEdit);
                    compoundEdit.end();
                    barcodeEditCommand.add(compoundEdit);
                }
                else {
                    barcodeEditCommand.add(shapeSnapshot);
                }
            }
            else {
                final ActionList buildMoveEdit = AttLibUtil.moveObjects(this.host.getMediator(), selectedChildren, this.posX, this.posY, this.posXAnchor, this.posYAnchor);
                if (buildMoveEdit != null) {
                    compoundEdit.add(shapeSnapshot);
                    compoundEdit.add(buildMoveEdit);
                    compoundEdit.end();
                    barcodeEditCommand.add(compoundEdit);
                }
                else {
                    barcodeEditCommand.add(shapeSnapshot);
                }
            }
            barcodeEditCommand.end();
            this.host.getMediator().getModel().fireUndoableEditUpdate(barcodeEditCommand, "移动对象");
        }
    }
    
    /*
     * Reads the geometry values and derives the insets from them.
     */
    public void refreshGeometry(final ISolidObject[] array) {
        this.widthValue = this.fetchWidthValue(array);
        this.heightValue = this.fetchHeightValue(array);
        this.leftValue = this.fetchLeftValue(array);
        this.topValue = this.fetchTopValue(array);
        this.marginWidth = this.fetchMarginWidth(array);
        this.marginHeight = this.fetchMarginHeight(array);
        this.marginLeft = this.fetchMarginLeft(array);
        this.marginTop = this.fetchMarginTop(array);
        // marginLeft cancels out of the inset, so insetLeft equals (widthValue - marginWidth) / 2
        // - leftValue. For example, widthValue 100, marginWidth 60 and leftValue 5 give 15, and
        // insetRight = 100 - 60 - 15 = 25; the insets and crop width add up to the full width. The
        // vertical pair follows the same arithmetic.
        final float n = this.marginLeft + this.marginWidth / 2.0f + this.leftValue - this.widthValue / 2.0f;
        final float n2 = this.marginTop + this.marginHeight / 2.0f + this.topValue - this.heightValue / 2.0f;
        this.insetLeft = this.marginLeft - n;
        this.insetRight = this.widthValue - this.marginWidth - this.insetLeft;
        this.insetTop = this.marginTop - n2;
        this.insetBottom = this.heightValue - this.marginHeight - this.insetTop;
    }
    
    /*
     * Shows the spinner's error, if any; true when there was one.
     */
    public static boolean showSpinnerError(final ESpinner eSpinner) {
        // Error type 0 means no error, so nothing is shown and false is returned.
        final int n = eSpinner.getErrorType();
        if (n != 0) {
        	eSpinner.showError(n);
            return true;
        }
        return false;
    }
    
    /*
     * Reset Fields
     */
    private void resetFields() {
        // Puts sizes, scales, rotation, tri-states, text metrics, anchors, insets and modes back
        // to their markers and clears their changed flags and the view state flags. Position
        // coordinates, other layout values, skew, z-order, fill pair, color mode and alt texts
        // keep their values.
        this.height = -1.0f;
        this.width = -1.0f;
        this.scaleHeight = -1;
        this.scaleWidth = -1;
        this.rotation = -1;
        this.lockRatio = -1;
        this.printMode = -1;
        this.halfDrag = -1;
        this.cellPosition = -1;
        this.fontFamily = -1;
        this.textWidth = -1.0f;
        this.textHeight = -1.0f;
        this.textTop = -1.0f;
        this.textBottom = -1.0f;
        this.verticalAlign = -1;
        this.textStyle = -1;
        this.horizontalAlign = -1;
        this.wrapMode = -1;
        this.underline = -1;
        this.bgColorIndex = -1;
        this.lockFlag = -1;
        this.contentLock = -1;
        this.positionLock = -1;
        this.name = null;
        this.posXAnchor = 0;
        this.posYAnchor = 0;
        this.insetLeft = (float)2147483647L;
        this.insetRight = (float)2147483647L;
        this.insetTop = (float)2147483647L;
        this.insetBottom = (float)2147483647L;
        this.rotateMode = -1;
        this.flipMode = -1;
        this.fillMode = -1;
        this.heightChanged = false;
        this.widthChanged = false;
        this.scaleHeightChanged = false;
        this.scaleWidthChanged = false;
        this.rotationChanged = false;
        this.lockRatioChanged = false;
        this.printModeChanged = false;
        this.halfDragChanged = false;
        this.cellPositionChanged = false;
        this.fontFamilyChanged = false;
        this.textMetricsChanged = false;
        this.verticalAlignChanged = false;
        this.textStyleChanged = false;
        this.horizontalAlignChanged = false;
        this.wrapModeChanged = false;
        this.underlineChanged = false;
        this.bgColorChanged = false;
        this.lockFlagChanged = false;
        this.contentLockChanged = false;
        this.positionLockChanged = false;
        this.nameChanged = false;
        this.positionChanged = false;
        this.positionSet = false;
        this.layoutChanged = false;
        this.rotateChanged = false;
        this.flipChanged = false;
        this.fillModeChanged = false;
        this.viewReady = false;
        this.busy = false;
        this.pending = false;
        this.dirty = false;
    }
    
    /*
     * Clears the state and drops all references.
     */
    public void release() {
        // Resets first, then drops the view, the selection, the attribute table and the host.
        // After this, any method that reaches host throws NullPointerException.
        this.resetFields();
        if (this.view != null) {
            this.view = null;
        }
        if (this.selectedObjects != null) {
            this.selectedObjects = null;
        }
        if (this.cellSheet != null) {
            this.cellSheet = null;
        }
        if (this.host != null) {
            this.host = null;
        }
    }
}
