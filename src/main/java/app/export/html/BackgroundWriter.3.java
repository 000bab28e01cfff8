package app.export.html;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import game.commonkit.CellAttributes3;
import game.commonkit.ImageNames;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.system.AppContext2;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureWriter;
import app.editor.input.TextContent;
import app.doc.util.TextEditor;
import app.format2.PictureObject;
import app.listformat.ListFormatUtil;
import app.shape.attr.ShapeAttributes;
import app.shape.GroupShape;
import app.shape.edit.ShapeUtils;
import animation.effect.AnimationEffect;
import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;

/**
 * Writes exported shapes as image files and GROUP elements. Most methods work on the shared
 * currentObject field rather than on parameters.
 */
public class BackgroundWriter {

    private String unit = "pt"; //$NON-NLS-1$
    private ExportOptions options;
    private SheetModel2 sheet;
    protected HtmlTableExporter context2;
    private PresentationExporter drawing;
    private IntObjectTable elementCache;
    protected HashMap styleMap;
    private Vector pathList; // 导出时被重置光标样式的文本编辑层
    private int counter;
    private int depth;
    private int exportMode;
    private int basePath;
    private boolean inExcel;
    private ISolidObject currentObject;
    private boolean useRelativePaths;
    private String imageFileName;
    private HashMap attributeCache;
    private boolean cacheEnabled;

    private String exportObjectImage(boolean exportImages, boolean convertImages) {
        if (imageFileName != null && !imageFileName.endsWith(".emz") && !imageFileName.endsWith(".wmz")
                && (!currentObject.isGroup() && currentObject.getObjectType() != 21
                || currentObject.getObjectType() == 8)) {
            if (currentObject != null) {
                SolidContentInterface objView = currentObject.getDataByPointer();
                if (objView instanceof PictureObject) {
                    PictureObject pic = ((PictureObject) objView);
                    boolean nested = false;
                    if (currentObject.getParent() != null && currentObject.getParent().getInfo().getKind() == 2) {
                        nested = true;
                    }
                    AttrTable attrLib = currentObject.getShareAttLib();
                    int gid = ShapeAttributes.getGroupId(attrLib, currentObject.getReflectAttRow(), currentObject.getReflectAttLib());
                    int type = currentObject.getShapeType();
                    int shadowFlag = ListFormatUtil.getListAlignment(currentObject.getShareAttLib(), currentObject.getShadowAttRow(), currentObject.getShadowAttLib());
                    int lineType = ShapeAttributes.getLineStyle(currentObject.getShareAttLib(), currentObject.getShineAttRow(), currentObject.getShineAttLib());
                    int lineWidth = ShapeAttributes.getBorderWidth(currentObject.getShareAttLib(), currentObject.getShineAttRow(), currentObject.getShineAttLib());
                    boolean haveLine = CellAttributes3.isFlag(attrLib, currentObject.getFillAttRow(), currentObject.getLineOtherLib());
                    boolean haveFill = CellAttributes3.isFlag(attrLib, currentObject.getFillAttRow(), currentObject.getFillAttLib());
                    // A picture counts as unaltered only when every value sits at its neutral
                    // setting: brightness 0, contrast 1, colour temperature 6500, gamma 1, border
                    // colour -1, opacity 0 and no shadow. Any other value, nesting in a parent of
                    // kind 2, or a group id sends it to a freshly written PNG.
                    if (pic.getShadowColor() != null || pic.getBrightness() != 0 || pic.getContrast() != 1 || pic.getEffectType() == 1 || pic.getEffectType() == 2 ||
                            pic.getShadowOffsetY() != 0 || pic.getShadowSizeX() != 0 || pic.getShadowOffsetX() != 0 || pic.getShadowSizeY() != 0
                            || currentObject.getRotateAngle() > 0 || pic.getColorTemperature() != 6500 || pic.getGamma() != 1 || pic.getBorderColor() != -1
                            || pic.getOpacity() != 0 || nested || gid > 0 || (type != 1 && type != 75)
                            || shadowFlag > 0 || lineType > 0 || lineWidth > 0 || haveLine || haveFill) {
                        boolean isSelected = false;
                        IShapeMediator mediator = currentObject.getCellObjectSheet().getLayout().getRenderer().getMediator();
                        if (mediator != null && ShapeUtils.isSelectedIn(mediator.getView(), currentObject))
                            isSelected = true;
                        Image imageView = null;
                        // The stored picture is reused only when nothing changes its look on
                        // screen. Rotation, flips, group membership, shape types other than 1 or
                        // 75, lines, fill, selection, a non-empty presentation and shadow offsets
                        // or sizes all force PictureWriter.renderPreview, so the drawn result is
                        // saved instead.
                        if (!((currentObject.getRotateAngle() > 0) || (currentObject.isVerticalFlip() || currentObject.isHorizontalFlip()) ||
                                gid > 0 || (type != 1 && type != 75) ||
                                shadowFlag > 0 || lineType > 0 || lineWidth > 0 || haveLine || haveFill || isSelected || (drawing != null && drawing.presentation.getCount() > 0) ||
                                pic.getShadowOffsetY() != 0 || pic.getShadowSizeX() != 0 || pic.getShadowOffsetX() != 0 || pic.getShadowSizeY() != 0)) {
                            imageView = this.resolveImage(currentObject, pic);
                        } else {
                            imageView = PictureWriter.renderPreview(currentObject);
                        }
                        String fileName = this.context2.newFileName(this.context2.imageDir, ".png"); //$NON-NLS-1$
                        ImageSaver.writeImage(imageView, fileName, 3);
                        String path;
                        if (this.useRelativePaths) {
                            if (this.context2.basePath == null)
                                this.context2.initBasePath();
                            // The path is basePath plus the bare file name, e.g. "out/img/a.png"
                            // gives basePath + "a.png". lastIndexOf returning -1 keeps the whole
                            // name. registerFile always receives only the last segment.
                            path = this.context2.basePath.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
                        } else {
                            path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                        }
                        this.context2.registerFile(path.substring(path.lastIndexOf(File.separator) + 1));
                        return path;
                    } else if (currentObject.isVerticalFlip() || currentObject.isHorizontalFlip()) {
                        String filePath = ImageNames.getImagePath(pic, 0);
                        String result = ImageUtils.flipAndEncode(filePath, pic.getImage(), currentObject.isHorizontalFlip(), currentObject.isVerticalFlip());
                        if (result != null) {
                            String copiedFile = this.context2.copyToFile(result, this.useRelativePaths);
                            String path = "";
                            if (this.useRelativePaths) {
                                if (this.context2.basePath == null)
                                    this.context2.initBasePath();
                                path = this.context2.basePath.concat(copiedFile.substring(copiedFile.lastIndexOf(File.separator) + 1));
                            } else {
                                path = copiedFile.substring(copiedFile.lastIndexOf(File.separator) + 1);
                            }
                            this.context2.registerFile(path.substring(path.lastIndexOf(File.separator) + 1));
                            return path;
                        }
                    } else if (this.inExcel && this.imageFileName.endsWith(".png"))
                    {
                        Image img = this.resolveImage(currentObject, pic);
                        String file = this.context2.newFileName(this.context2.imageDir, ".gif"); //$NON-NLS-1$
                        // If the GIF cannot be saved, the original image name is returned instead,
                        // reduced to its last path segment.
                        if (!ImageSaver.saveToFileName(img, file))
                            file = this.imageFileName;
                        String path;
                        if (this.useRelativePaths) {
                            if (this.context2.basePath == null)
                                this.context2.initBasePath();
                            path = this.context2.basePath.concat(file.substring(file.lastIndexOf(File.separator) + 1));
                        } else {
                            path = file.substring(file.lastIndexOf(File.separator) + 1);
                        }
                        this.context2.registerFile(path.substring(path.lastIndexOf(File.separator) + 1));
                        return path;
                    }
                }
            }
            // Pictures with no effect, flip or Excel PNG case keep their existing file name
            // unchanged.
            return imageFileName;
        } else {
            if (currentObject == null)
                return " ";
            // wmz和emz返回文件名时要看缓存中是否已经存在
            if (attributeCache != null && this.imageFileName != null && !currentObject.isGroup()
                    && (imageFileName.endsWith(".wmz") || imageFileName.endsWith(".emz"))) {
                // WMZ and EMZ results are cached under the name without its extension. A second
                // object with the same source reuses the converted file. The '.' always exists
                // because of the suffix check.
                String s = (String) attributeCache.get(this.imageFileName.substring(0, this.imageFileName.lastIndexOf('.')));
                if (s != null) {
                    if (useRelativePaths) {
                        if (this.context2.basePath == null)
                            this.context2.initBasePath();
                        // Cached paths may already carry basePath, so it is prefixed only once.
                        if (!s.startsWith(context2.basePath))
                            s = this.context2.basePath.concat(s);
                    }
                    return s;
                }
            }
            this.context2.prepareImages();
            Image imageView = null;
            String path2 = null;
            boolean canSaveWhole = false;
            boolean inerPicCtrl = false;
            if (imageFileName != null && (this.imageFileName.endsWith(".wmz") || this.imageFileName.endsWith(".emz"))
                    && currentObject.getDataByPointer() instanceof PictureObject) {
                imageView = this.resolveImage(currentObject, ((PictureObject) currentObject.getDataByPointer()));
                AttrTable attrLib = currentObject.getShareAttLib();
                int gid = ShapeAttributes.getGroupId(attrLib, currentObject.getReflectAttRow(), currentObject.getReflectAttLib());
                int shadowFlag = ListFormatUtil.getListAlignment(attrLib, currentObject.getShadowAttRow(), currentObject.getShadowAttLib());
                int lineType = ShapeAttributes.getLineStyle(attrLib, currentObject.getShineAttRow(), currentObject.getShineAttLib());
                int lineWidth = ShapeAttributes.getBorderWidth(attrLib, currentObject.getShineAttRow(), currentObject.getShineAttLib());
                int note = 0;
                if (drawing != null && drawing.presentation.getNotes() != null)
                    note = drawing.presentation.getNotes().getKind();
                // Group membership, shadow, lines or a non-zero notes kind mean the metafile
                // preview must be drawn, and the result is kept as PNG instead of GIF.
                if (shadowFlag > 0 || gid > 0 || lineType > 0 || lineWidth > 0 || note > 0) {
                    inerPicCtrl = true;
                    imageView = PictureWriter.renderPreview(currentObject);
                }
                if (this.useRelativePaths) {
                    // With relative paths only the bare file name is kept. Otherwise the whole
                    // name, directories included, is kept without its extension.
                    String imgName = this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1, this.imageFileName.lastIndexOf('.'));
                    path2 = this.context2.imageDir + File.separator + imgName + (inerPicCtrl ? ".png" : ".gif");
                } else {
                    String imgName = this.imageFileName.substring(0, this.imageFileName.lastIndexOf('.'));
                    path2 = this.context2.imageDir + File.separator + imgName + (inerPicCtrl ? ".png" : ".gif");
                }
            } else {
                path2 = this.context2.newFileName(this.context2.imageDir, ".gif"); //$NON-NLS-1$
                boolean bl = false;
                // An object being edited is switched to link-box mode and its text leaves editing
                // mode, so the render does not show the live edit state. Both are switched back
                // after rendering.
                if (currentObject.isEditing()) {
                    bl = true;
                    currentObject.setLinkBox(true);
                    if (currentObject.getDataByPointer() instanceof TextContent) {
                        TextContent text = ((TextContent) currentObject.getDataByPointer());
                        text.setEditing(false);
                    }
                }
                // Mode 5 leaves the layout flag untouched. Every other mode clears it for the
                // render and sets it again afterwards.
                if (exportMode != 5)
                    ObjectLayouter.setFlagForObject(currentObject, false);
                if (convertImages && this.exportMode == 5) {
                    canSaveWhole = true;
                    imageView = ShapeUtils.renderSelection(currentObject, true, convertImages);
                } else {
                    // In mode 2, selected text children of an organization object stop editing
                    // first, so their committed text is what gets drawn.
                    if (exportMode == 2 && currentObject.isOrganization()) {
                        ISolidObject[] cur = currentObject.getSelectedObjects();
                        if (cur != null) {
                            for (int i = 0, len = cur.length; i < len; i++) {
                                if (cur[i].getDataByPointer() instanceof TextContent) {
                                    TextContent text = (TextContent) cur[i].getDataByPointer();
                                    text.stopEdit(null);
                                }
                            }
                        }
                    }
                    imageView = PictureWriter.renderPreviewWith(currentObject, convertImages);
                }
                if (bl) {
                    currentObject.setLinkBox(false);
                    if (currentObject.getDataByPointer() instanceof TextContent) {
                        TextContent text = ((TextContent) currentObject.getDataByPointer());
                        text.setEditing(true);
                    }
                }
                if (exportMode != 5)
                    ObjectLayouter.setFlagForObject(currentObject, true);
            }
            if (inerPicCtrl == true) {
                ImageSaver.writeImage(imageView, path2, 3);
            } else {
                String path = null;
                boolean oleExport = false;
                int oType = currentObject.getObjectType();
                // Only non-group shape types other than 7, 1, 22 and 21 try the quality-dependent
                // GIF write, and only when exportImages is false and the object was not rendered
                // whole. Every other case, and a failed write, falls through to the PNG branch.
                if (!exportImages && !canSaveWhole
                        && (oType != 7 && oType != 1 && oType != 22 && oType != 21)) {
                    oleExport = ImageSaver.writeImage(imageView, path2, AppContext2.highQuality ? 0 : (2));
                    path = path2.substring(path2.lastIndexOf(File.separator) + 1);
                    this.context2.registerFile(path);
                }
                if (oleExport == false) {
                    // The GIF attempt is deleted before the extension is swapped, so a failed
                    // write leaves no stray file, e.g. "img/x.gif" becomes "img/x.png".
                    new File(path2).delete();
                    path2 = path2.substring(0, path2.lastIndexOf('.')).concat(".png");
                    ImageSaver.saveToFileName(imageView, path2);
                    path = path2.substring(path2.lastIndexOf(File.separator) + 1);
                    this.context2.registerFile(path);
                }
            }
            String path;

            if (this.useRelativePaths) {
                if (this.context2.basePath == null)
                    this.context2.initBasePath();
                path = this.context2.basePath.concat(path2.substring(path2.lastIndexOf(File.separator) + 1));
            } else {
                path = path2.substring(path2.lastIndexOf(File.separator) + 1);
            }
            if (imageFileName != null && (this.imageFileName.endsWith(".wmz") || this.imageFileName.endsWith(".emz"))) {
                if (attributeCache == null) {
                    attributeCache = new HashMap();
                }
                attributeCache.put(imageFileName.substring(0, imageFileName.lastIndexOf('.')), path);
            }
            return path;
        }
    }

    /**
     * 获取图形数据
     */
    private Image resolveImage(ISolidObject solid, PictureObject pic) {
        Image imageView;
        // When the picture is not refreshed, its stored image is returned even if null. Only a
        // refreshed picture with no image is rendered.
        if (pic.isRefreshed()) {

            if ((imageView = pic.getImage()) == null)
                imageView = PictureWriter.renderPreview(solid);
        } else
            imageView = pic.getImage();
        return imageView;
    }

    private Element writeGroupElement(AppContext2 writer, Element root, ISolidObject group, boolean topLevel, boolean textFlag) {
        Element ele = root.addElement(new QName("GROUP", this.context2.namespaceUri)); //$NON-NLS-1$
        // fillShapeAttributes, writeShape and writeShapeContent read currentObject, so the group
        // must be current before they run.
        this.currentObject = group;
        this.fillShapeAttributes(root, ele, true, topLevel, -1);

        // Type 21 groups carry their own shape and content besides their children.
        if (group.getObjectType() == 21) {
            this.writeShape(ele, false);
            this.writeShapeContent(writer, ele, true);
        }
        if (drawing != null && drawing.attributeMap != null && drawing.attributeMap.get(group.getObjectID()) != null) {
            this.writeAnimation(ele, (AnimationEffect) drawing.attributeMap.get(group.getObjectID()));
        }

        ISolidObject bg = this.currentObject;
        // group must be a GroupShape; any other ISolidObject throws ClassCastException here.
        ISolidObject[] objs = ((GroupShape) group).getDirectChild();
        if (objs != null) {
            int length = objs.length;
            for (int i = 0; i < length; i++) {
                int childType = objs[i].getObjectType();
                // Nested groups are written by recursion, which also writes their children, so the
                // shape writing below is skipped for them.
                if (childType == 22 ||
                        childType == 21) {
                    this.writeGroupElement(writer, ele, objs[i], true, textFlag);
                    continue;
                }
                // The recursive call changes currentObject, so it is set again for every child.
                this.currentObject = objs[i];
                if (currentObject.getObjectType() == 7 ||
                        currentObject.getObjectType() == 1) {
                    SolidContentInterface obj = currentObject.getDataByPointer();
                    if (obj != null && obj instanceof TextContent) {
                        TextEditor editor = ((TextContent) obj).getLayer();
                        // Cached drawing is turned off for text children. A caret style is reset
                        // to 0, and its layer is recorded in pathList.
                        currentObject.enableCachDrawing(false);
                        if (editor != null && editor.hasCaretStyle()) {
                            editor.setCaretStyleC(0);
                            if (pathList == null)
                                pathList = new Vector();
                            pathList.add(editor);
                        }
                    }
                }
                this.writeShape(ele, false);
                this.writeShapeContent(writer, ele, true);
            }
        }
        // The object that was current before the children were written is restored, so the caller
        // continues with the group as current.
        this.currentObject = bg;
        return ele;
    }

}
