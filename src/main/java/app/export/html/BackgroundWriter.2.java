package app.export.html;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.PictureFiles;
import emo.commonkit.image.ImageSaver;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import app.format2.PictureObject;
import app.chart.style.ChartElement;
import app.core.io.DataStream;
import app.editor.input.TextContent;
import app.export.io.BitFlags;
import app.drawing.reader.ChartNameEncoder;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureWriter;
import app.hyperlink.dialog.BorderState;
import app.shape.attr.ShapeAttributes;
import app.shape.JalsaLioShape;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Attribute;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.AbstractElement;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

/**
 * Writes image and shape-range markup for HTML export. The image methods act on currentObject.
 */
public class BackgroundWriter
{
    private int basePath;
    private String unit = "pt";

    private AttributeSet2 context2;

    private int exportMode;

    private ISolidObject currentObject;        // 当前处理的对象

    private SheetModel context3;
    private SheetModel2 sheet;
    protected int defaultFlags = 1026;

    /**
     * Shape names keyed by column number, created on first use in createShapeRanges.
     */
    private IntObjectTable connectorMap;

    protected ExportContext namespace;

    private PresentationExporter drawing;

    private SheetHtmlExporter commentAlignment;

    private PageUpdateTask chartHolder;

    private boolean inExcel;
    private boolean layoutDirty;

    private int counter;
    private int depth;
    private int unitCount;

    /**
     * Cached shape ranges, keyed by slide id.
     */
    private IntObjectTable elementCache;
    private boolean useRelativePaths;
    protected HashMap styleMap;
    private boolean cacheEnabled;
    protected boolean hasImageMap;
    /**
     * Counter for image map names. It starts at 2 and grows by one per map.
     */
    protected int defaultMode = 2;

    private boolean suppressStyle;

    /**
     * Static, so it applies to every writer at once.
     */
    public static boolean serverMode;

    private String currentFileName;
    private Vector pathList;

    protected boolean exportAsGroup;



//////////////////////////////////////////////////////////////////////
    private Element createShapeRanges(Element param)
    {
        try
        {
            PresentationSlide context3 = (PresentationSlide) this.context3;
            // The cache key and the master file name both use the layout id plus 3. Layout 2 gives
            // key 5 and master5.xml#, so slides sharing a layout share one cached result.
            int slideId = context3.getLayoutId() + 3;
            String href = "master" + slideId + ".xml#";
            if (elementCache == null)
            {
                elementCache = new IntObjectTable();
            }

            Element body = null;

            // On a cache hit, a stored null means this layout produced nothing, and body stays
            // null. The stored element is cloned on every hit, so each slide gets its own copy and
            // the cached one is never attached to a tree.
            if (elementCache.containsKey(slideId))
            {
                Object[] cached = (Object[]) elementCache.get(slideId);
                if (cached.length > 0 && cached[0] != null)
                {
                    body = (Element) ((Element) cached[0]).clone();
                }
            }
            else
            {
                ISolidObject[] layoutObjects
                        = context3.getLayout().getAnimationEffect().getObjects();
                ISolidObject[] slideObjects
                        = context3.getLayout().getObjects();
                // When the master is hidden, only getLayout().getObjects() is used. Otherwise the
                // getAnimationEffect() objects come first, followed by the getObjects() entries
                // not already present.
                if (!context3.getLayout().isMasterHidden()
                        && layoutObjects != null && slideObjects != null)
                {
                    // Layout objects first, then the slide objects not yet contained
                    ISolidObject[] shapes
                            = new ISolidObject[layoutObjects.length
                            + slideObjects.length];
                    for (int i = 0; i < shapes.length; i++)
                    {
                        if (i >= layoutObjects.length)
                        {
                            for (ISolidObject item : shapes)
                            {
                                if (item != null &&
                                        item.equals(slideObjects[i - layoutObjects.
                                                                  length]))
                                {
                                    i--;
                                    break;
                                }
                            }
                            shapes[i] = slideObjects[i - layoutObjects.length];
                        }
                        else
                        {
                            shapes[i] = layoutObjects[i];
                        }
                    }
                    slideObjects = shapes;
                }
                else if (!context3.getLayout().isMasterHidden() && slideObjects == null
                        && layoutObjects != null)
                {
                    // With only the effect objects available, they are used alone.
                    slideObjects = layoutObjects;
                }

                if (slideObjects != null)
                {
                    int groupId = 0;
                    body = DocumentFactory.getInstance().createIFComment("[if !ppt]",
                            (short) 15);
                    String[] exceptionStr = null;
                    int size = slideObjects.length;
                    for (int i = 0; i < size; i++)
                    {
                        ISolidObject graphicsObject = slideObjects[i];
                        int graphicsId = graphicsObject.getPlaceHolderType();

                        // Only top-level objects with placeholder type -1 or 0 are exported. Child
                        // objects and other placeholders are skipped.
                        if (graphicsObject.getParentObject() == null
                                && (graphicsId == -1 || graphicsId == 0))
                        {
                            Image image = null;
                            boolean isPicShape = false;
                            boolean ifVml = false;
                            boolean inGroup = false;
                            boolean ifGif = false;
                            int id = graphicsObject.getObjectType();

                            if (connectorMap == null)
                            {
                                connectorMap = new IntObjectTable(10);
                            }

                            String mark = href + connectorMap.get(graphicsObject.getColumnNumber());
                            Element elem = body.addElement(new QName("SHAPERANGE",
                                    namespace.pptNamespace));
                            elem.addAttribute("href", mark);

                            DefaultIValue style = new DefaultIValue();
                            // The z-index runs from -size up to -1 in list order, so later objects
                            // draw on top and all of them stay below content at 0. With 3 objects:
                            // -3, -2, -1. writeRangeShape gets the reverse count size - i: 3, 2,
                            // 1.
                            style.addAttribute("z-index", Integer.toString(i - size));
                            elem.add(new CompoundAttribute("STYLE", style));

                            // Types 0, 5, 6, 12 and 17 take the stored-picture path in the else
                            // branch. The other types are rendered from their view.
                            if (id != 0 && id != 17 && id != 5 && id != 12 && id != 6)
                            {
                                if (graphicsObject.getDataByPointer()
                                        instanceof TextContent &&
                                        !graphicsObject.isPGFreeTable())
                                {
                                    // Simple text objects are exported as images, the others as range shapes
                                    inGroup = isComplexObject(
                                            graphicsObject) ? false : true;

                                    // Complex text objects, where inGroup is false, become
                                    // pictures from getViewImage(). Simple ones are written by
                                    // writeRangeShape in the inGroup branch further down.
                                    if (!inGroup)
                                    {
                                        isPicShape = true;
                                        image = graphicsObject.getViewImage();
                                        ifGif = true;
                                    }
                                    // Type 1 objects get both a picture and a range shape here.
                                    // Because isPicShape is then set, the inGroup branch does not
                                    // write the range shape a second time.
                                    if (id == 1)
                                    {
                                        isPicShape = true;
                                        ifVml = true;
                                        ifGif = true;

                                        Rectangle2D.Float boundingRect = graphicsObject.
                                                getShowBounds();
                                        // A view image is taken only when both bounds truncate to
                                        // at least 1. A 0.6-wide object keeps whatever image was
                                        // set above.
                                        if ((int) boundingRect.width > 0 &&
                                                (int) boundingRect.height > 0)
                                        {
                                            image = graphicsObject.
                                                    getViewImage(true, false);
                                        }

                                        // Built once per call and shared by every range shape. It
                                        // holds the title, the id, the slide number as index plus
                                        // offset, and an empty string.
                                        if (exceptionStr == null)
                                        {
                                            exceptionStr = new String[]{this.context3.getTitle(),
                                                    this.context3.getId(),
                                                    String.valueOf(
                                                            drawing.presentation.
                                                            getSlideIndex(this.context3) + drawing.presentation.
                                                            getSlideOffset()), ""};
                                        }

                                        drawing.writeRangeShape(graphicsObject,
                                                body, exceptionStr,
                                                size - i);
                                    }
                                }
                                else if (graphicsObject.isComposite() ||
                                        id == 13 ||
                                        id == 1 ||
                                        graphicsObject.isPGFreeTable())
                                {
                                    isPicShape = true;
                                    ifVml = true;
                                    ifGif = true;
                                    Rectangle2D.Float boundingRect = graphicsObject.
                                            getShowBounds();
                                    if ((int) boundingRect.width > 0 &&
                                            (int) boundingRect.height > 0)
                                    {
                                        image = graphicsObject.getViewImage(true, true);
                                    }
                                }
                            }
                            else
                            {
                                currentObject = graphicsObject;
                                PictureObject container = (PictureObject)
                                        graphicsObject
                                        .getDataByPointer();
                                groupId = ShapeAttributes.getGroupId(currentObject.
                                        getShareAttLib(),
                                        currentObject.getReflectAttRow(),
                                        currentObject.getReflectAttLib());
                                // Objects with a positive group id are exported as a freshly
                                // rendered PNG preview. Others use their stored picture file.
                                if (groupId > 0)
                                {
                                    Image preview = PictureWriter.renderPreview(
                                            currentObject);
                                    mark = namespace.createFileName(namespace.outputDir,
                                            ".png");
                                    ImageSaver.writeImage(preview, mark, 3);
                                    namespace.addExportedFile(mark.substring(mark.lastIndexOf(File.separator)
                                            + 1));
                                }
                                else
                                {
                                    mark = PictureFiles.getFilePath(container, 0);
                                }
                                // Types 5 and 6 without a stored file are exported from the object
                                // itself.
                                if (mark == null &&
                                        (id == 5 || id == 6))
                                {
                                    mark = exportObjectImage(true, true);
                                }
                                // Vector pictures are converted to a bitmap image
                                if (mark != null && (mark.endsWith(".emf") ||
                                        mark.endsWith(".wmf") ||
                                        mark.endsWith(".pict")))
                                {
                                    // EMF, WMF and PICT files are rendered to a bitmap. ifGif
                                    // stays false, so the bitmap is saved as PNG below.
                                    image = resolveImage(
                                            graphicsObject, container);
                                    isPicShape = true;
                                    ifVml = true;
                                }
                                else if (mark != null)
                                {
                                    String converted = namespace.resolveImagePath(mark,
                                            useRelativePaths);

                                    // Prefer the picture when it already lies in the output folder
                                    File simpleFile = new File(
                                            namespace.outputDir + "\\"
                                            + converted
                                            .substring(converted.lastIndexOf(
                                                    File.separator)
                                            + 1));
                                    if (simpleFile.exists())
                                    {
                                        mark = converted;
                                    }

                                    namespace.addExportedFile(mark.substring(mark.
                                            lastIndexOf(File.separator) + 1));

                                    isPicShape = true;
                                    ifVml = true;
                                }
                            }

                            if (isPicShape)
                            {
                                if (image != null)
                                {
                                    boolean ifProTGif = false;
                                    if (ifGif)
                                    {
                                        mark = namespace.createFileName(namespace.outputDir,
                                                ".gif");
                                        ifProTGif = ImageSaver.saveToFileName(
                                                image, mark);
                                        namespace.addExportedFile(mark.
                                                substring(mark.lastIndexOf(
                                                File.separator) + 1));
                                    }
                                    // A failed GIF write leaves a file that is deleted before
                                    // falling back to PNG. Images that never tried GIF, such as
                                    // converted vector pictures, always go straight to PNG.
                                    if (!ifProTGif)
                                    {
                                        if (ifGif)
                                        {
                                            (new File(mark)).delete();
                                        }
                                        mark = namespace.createFileName(namespace.outputDir,
                                                ".png");
                                        ImageSaver.saveToFileName(image, mark);
                                        namespace.addExportedFile(mark.
                                                substring(mark.lastIndexOf(
                                                File.separator) + 1));
                                    }
                                    // From here mark holds only the bare file name, which is used
                                    // as src.
                                    mark = mark.substring(mark.
                                                          lastIndexOf(File.separator) + 1);
                                }

                                Element imgElem;
                                // VML pictures get a plain img. Others are wrapped so only non-VML
                                // readers show them, and only those carry a z-index.
                                if (!ifVml)
                                {
                                    imgElem = body.addIFElement("[if !vml]",
                                            (short) 15).addElement("img");
                                }
                                else
                                {
                                    imgElem = body.addElement("img");
                                }

                                if (namespace.useFileProtocol)
                                {
                                    mark = "file:///" + mark;
                                }

                                imgElem.addAttribute("src", mark);
                                style = new DefaultIValue();
                                style.addAttribute("position", "absolute");

                                if (!ifVml)
                                {
                                    style.addAttribute("z-index",
                                            Integer.toString(i -
                                            size));
                                }

                                // Rendered images are placed by shown bounds, which match the
                                // rendered picture. Stored pictures use the model position and
                                // size.
                                if (ifGif)
                                {
                                    Rectangle2D.Float boundingRect = graphicsObject.
                                            getShowBounds();
                                    style.addAttribute("left",
                                            drawing.toCssLength((float)
                                            boundingRect.getX(), true));
                                    style.addAttribute("top",
                                            drawing.toCssLength((float)
                                            boundingRect.getY(), false));
                                    style.addAttribute("width",
                                            drawing.toCssLength((float) boundingRect.
                                            getWidth(), true));
                                    style.addAttribute("height",
                                            drawing.toCssLength((float) boundingRect.
                                            getHeight(), false));
                                }
                                else
                                {
                                    style.addAttribute("left",
                                            drawing.toCssLength(graphicsObject.
                                            getX(), true));
                                    style.addAttribute("top",
                                            drawing.toCssLength(graphicsObject.
                                            getY(), false));
                                    style.addAttribute("width",
                                            drawing.toCssLength(graphicsObject.
                                            getWidth(), true));
                                    // The height is doubled for group pictures, so 40 becomes 80
                                    // before conversion.
                                    if (groupId > 0)
                                    {
                                        style.addAttribute(
                                                "height",
                                                drawing.toCssLength(graphicsObject.
                                                getHeight() * 2.0f,
                                                false));
                                    }
                                    else
                                    {
                                        style.addAttribute(
                                                "height",
                                                drawing.toCssLength(graphicsObject.
                                                getHeight(), false));
                                    }
                                }

                                if (id == 0)
                                {
                                    ISolidObject pre = null;
                                    boolean ifAddShadow = ObjectRenderUtil.
                                            isConnectorType(
                                                    graphicsObject.
                                                    getShapeType(), false);
                                    if (currentObject == null ||
                                            !currentObject.equals(
                                                    graphicsObject))
                                    {
                                        pre = currentObject;
                                        currentObject = graphicsObject;
                                    }
                                    addRotation(ifAddShadow, style);
                                    // Restores the previous object. When currentObject already was
                                    // graphicsObject, pre stays null, so currentObject is null
                                    // after the rotation is written.
                                    currentObject = pre;
                                }

                                imgElem.add(new CompoundAttribute("STYLE",
                                        style));
                            }
                            else if (inGroup)
                            {
                                if (exceptionStr == null)
                                {
                                    exceptionStr = new String[]{this.context3.getTitle(),
                                            this.context3.getId(),
                                            String.valueOf(
                                                    drawing.presentation.
                                                    getSlideIndex(this.context3) + drawing.presentation.
                                                    getSlideOffset()), ""};
                                }
                                drawing.writeRangeShape(graphicsObject,
                                        body, exceptionStr,
                                        size - i);
                            }
                        }
                    }

                    // Empty results are cached as a null entry too, so a layout with no exportable
                    // shapes is not scanned again.
                    if (body.nodeCount() > 0)
                    {
                        Object[] node = new Object[1];
                        node[0] = body.clone();
                        elementCache.put(slideId, node);
                    }
                    else
                    {
                        body = null;
                        Object[] node = new Object[1];
                        node[0] = body;
                        elementCache.put(slideId, node);
                    }
                }
                else
                {
                    Object[] node = new Object[1];
                    node[0] = body;
                    elementCache.put(slideId, node);
                }
            }

            if (body != null)
            {
                // Detached first so the element can be added under param.
                if (body.getParent() != null)
                {
                    body.setParent(null);
                }
                param.add(body);
            }

            return body;

        } catch (Throwable t)
        {
            // The result of rethrow is thrown, so the compiler sees no path that ends without a
            // return.
            throw rethrow(t);
        }
    } // createShapeRanges(Element param)

    private void writeImageShape(Element parent, boolean enablePpt, boolean forRange)
    {
        // With the file protocol outside server mode, mode 1 writes no image at all. Neither does
        // a JalsaLioShape that has selected objects.
        if (namespace.useFileProtocol && !BackgroundWriter.serverMode)
        {
            if (exportMode == 1)
            {
                return;
            }
            if (currentObject instanceof JalsaLioShape &&
                    currentObject.getSelectedObjects() != null)
            {
                return;
            }
        }

        boolean ifProTask = false;

        // Climb out of nested groups
        String localName = parent.getName();
        // Climbs to the first ancestor that is not a GROUP, stopping at the root.
        while (localName.equalsIgnoreCase("GROUP"))
        {
            Element parentElement = parent.getParent();
            if (parentElement == null)
            {
                break;
            }
            parent = parentElement;
            localName = parent.getName();
        }

        // The image does not go inside a VML-only block. It goes to that block's parent when one
        // exists.
        if (localName.equalsIgnoreCase("[if gte vml 1]"))
        {
            Element tmp = parent.getParent();
            if (tmp != null)
            {
                parent = tmp;
            }
        }

        Element elem;
        // Chooses the wrapper: [if !ppt] in mode 5 when requested, the parent itself in Excel, [if
        // !RotText] for complex non-group objects in modes 1 and 2, and [if !vml] otherwise.
        if (exportMode == 5 && enablePpt)
        {
            elem = parent.addIFElement("[if !ppt]",
                    (short) 15);
        }
        else if (inExcel)
        {
            elem = parent;
        }
        else
        {
            ifProTask = (exportMode == 2 || exportMode == 1)
                    && isComplexObject(currentObject)
                    && !currentObject.isGroup();
            if (ifProTask)
            {
                elem = parent.addIFElement("[if !RotText]",
                        (short) 15);
            }
            else
            {
                elem = parent.addIFElement("[if !vml]",
                        (short) 15);
            }
        }

        Element tMapElem = null;

        // Image map for the click action of the object
        int actionIdx = currentObject.getActionClickPointer();
        // Integer.MAX_VALUE and negative indexes mean there is no click action. Only action state
        // 1 creates the image map. Any exception is logged and the image is still written, just
        // without a map.
        if (actionIdx != Integer.MAX_VALUE && actionIdx >= 0)
        {
            try
            {
                if (drawing != null)
                {
                    ChartElement hyperlink = (ChartElement) drawing.dataStore.
                            getObject(29, actionIdx);

                    int action = hyperlink.getState();
                    if (action == 1)
                    {
                        tMapElem = parent.addIFElement("[if !vml]",
                                (short) 15);
                    }
                    if (hyperlink != null && tMapElem != null)
                    {
                        Element mapElem = tMapElem.addElement("map");
                        mapElem.addAttribute("Name",
                                "map_s" + defaultMode);
                        Element AreaElem = mapElem.addElement("Area");
                        String hrefMark;
                        BorderState target = hyperlink.getPalette();
                        // Action 8 and a missing target use the label as href. Otherwise href is
                        // the target address made relative to the output path, falling back to the
                        // label when that is empty.
                        if (target != null && action != 8)
                        {
                            hrefMark = target.
                                    toRelativeUrl(target.
                                       getAddress(),
                                       drawing.outputPath);
                            if (hrefMark == null || hrefMark.length() == 0)
                            {
                                hrefMark = hyperlink.getLabel();
                            }
                        }
                        else
                        {
                            hrefMark = hyperlink.getLabel();
                        }
                        AreaElem.addAttribute("href", hrefMark);
                        AreaElem.addAttribute("SHAPE", "rect");
                        AreaElem.addAttribute("onclick",
                                "window.event.cancelBubble=true;");
                        AreaElem.addAttribute("target", "_parent");
                        // The area covers the whole image in its own coordinates, from 0,0 to the
                        // object's width and height.
                        AreaElem.addAttribute("coords",
                                "0, 0, " + currentObject.getWidth() +
                                "," +
                                currentObject.getHeight());
                    }
                }
            } catch (Exception ex)
            {
                ObjectLayouter.logException(ex);
            }
        }

        boolean excelPicture = false;
        float xValue = currentObject.getX(true);
        float yValue = currentObject.getY(true);
        Element imgElem;
        // In mode 2, an object at 0,0, or one with layout type 0 or 6, gets a bare img with no
        // span.
        if (exportMode == 2 &&
                (xValue != 0.0F || yValue != 0.0F))
        {
            byte layoutObj = currentObject.getLayoutType();
            if (layoutObj != 6 && layoutObj != 0)
            {
                Element spanElem = elem.addElement("span");
                DefaultIValue style = new DefaultIValue();
                style.addAttribute("mso-ignore", "vglayout");
                if (layoutObj == 3)
                {
                    // Side to side: offset the image by a table cell
                    Element tableElem = spanElem.addElement("table");
                    // This builds a two-row table. The first row's single cell is sized to the
                    // object's x and y offsets, and the image sits in the second cell of the
                    // second row, so it appears shifted by that amount.
                    Element tmpTd = tableElem.addElement("tr").
                            addElement("td");
                    tmpTd.addAttribute("width", String.valueOf(xValue));
                    tmpTd.addAttribute("height", String.valueOf(yValue));
                    Element rowElem = tableElem.addElement("tr");
                    rowElem.addElement("td");
                    imgElem = rowElem.addElement("td").addElement("img");
                }
                else
                {
                    imgElem = spanElem.addElement("img");
                    // Layout types other than 1 and 2 are taken out of flow with absolute position
                    // and a z-index from the layout type. Types 1 and 2 float left instead.
                    if (layoutObj != 0
                        && layoutObj != 1
                        && layoutObj != 2)
                    {
                        style.addAttribute("position", "absolute");
                        String index = getZIndexValue(layoutObj);
                        if (index != null)
                        {
                            style.addAttribute("z-index", index);
                        }
                    }
                    else
                    {
                        imgElem.addAttribute("align", "left");
                    }
                    writeShapePosition(false, style, false, null);
                }
                spanElem.add(new CompoundAttribute("STYLE", style));
            }
            else
            {
                imgElem = elem.addElement("img");
            }
        }
        else if (exportMode == 1 && !inExcel)
        {
            Element spanElem = elem.addElement("span");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");
            writeShapePosition(false, style, false, null);
            spanElem.add(new CompoundAttribute("STYLE", style));
            // Type 3 objects without the file protocol get an img shown only outside Excel,
            // bracketed by conditional markers. excelPicture then gives it class shape and 96 dpi.
            if (currentObject.getObjectType() == 3
                    && !namespace.useFileProtocol)
            {
                spanElem.addIFElement("", (short) 19);
                imgElem = spanElem.addIFElement("[if !excel]",
                        (short) 15).addElement(
                        "img");
                spanElem.addIFElement("[if !vml]", (short) 18);
                excelPicture = true;
            }
            else
            {
                imgElem = spanElem.addElement("img");
            }
        }
        else
        {
            imgElem = elem.addElement("img");
            if (currentObject.getObjectType() == 28
                    ||
                    currentObject.getObjectType() == 7)
            {
                byte displyMode = currentObject.getLayoutType();
                if (displyMode == 0
                    || displyMode == 1
                    || displyMode == 2)
                {
                    imgElem.addAttribute("align", "left");
                }
            }
        }

        if (tMapElem != null)
        {
            // The map name and usemap share the current defaultMode, and only then does the
            // counter advance. With defaultMode 2 both use map_s2, and the next map gets map_s3.
            imgElem.addAttribute("usemap", "#map_s" + defaultMode++);
        }
        writeImageAttributes(imgElem, true, forRange, excelPicture, ifProTask);
    }

    private void writeImageAttributes(Element element, boolean fromImageShape,
            boolean inRange, boolean parentBr, boolean insertStyle)
    {
        String mark;
        // Reuses the previous image file instead of exporting again. currentFileName is only set
        // when an image is exported, so the first call always exports.
        if (commentAlignment != null && commentAlignment.reuseLastImage && currentFileName != null)
        {
            mark = currentFileName;
        }
        else
        {
            mark = exportObjectImage(inRange, parentBr);
            currentFileName = mark;
        }

        if (namespace.useFileProtocol)
        {
            mark = "file:///" + mark;
        }

        // With chartHolder set, src is prefixed with the last name of the output folder. An
        // outputDir ending in page_files with img1.png gives page_files, a separator and img1.png.
        if (chartHolder != null && namespace.outputDir != null
                && namespace.outputDir.lastIndexOf(File.separator) != -1)
        {
            mark = namespace.outputDir.substring(namespace.outputDir.lastIndexOf(File.separator) + 1)
                    + File.separator + mark;
        }

        if (BackgroundWriter.serverMode && namespace.outputDir != null)
        {
            if (context2 != null)
            {
                mark = context2.toServerPath(mark, true);
            }

            // Relative paths are resolved against the server address
            if (mark.startsWith("."))
            {
                // substring(2) drops a two-character prefix such as ./. With outputDir a\b\c and
                // mark ./img.png, the result is the server prefix, then a\b, a separator and
                // img.png. An outputDir without a separator is used whole.
                if (namespace.outputDir.lastIndexOf(File.separator) > 0)
                {
                    mark = "http://10.0.0.1/"
                            + namespace.outputDir.substring(0, namespace.outputDir.lastIndexOf(File.separator))
                            + File.separator + mark.substring(2);
                }
                else
                {
                    mark = "http://10.0.0.1/" + namespace.outputDir
                            + File.separator + mark.substring(2);
                }
            }
            else if (mark.startsWith("file:///"))
            {
                mark = "http://10.0.0.1/"
                        + mark.substring(8);
            }
            else
            {
                mark = "http://10.0.0.1/" + mark;
            }
        }

        element.addAttribute("src", mark);
        if (fromImageShape)
        {
            // In mode 1 a user-given name is written as an escaped shapes attribute. Otherwise the
            // name comes from connectorMap by column number.
            if (!currentObject.getIsDefaultName() && exportMode == 1)
            {
                String shapeName = currentObject.getName();
                Attribute attr = ((AbstractElement) element).getDocumentFactory().
                        createAttribute(element, new QName("shapes", namespace.officeNamespace),
                        shapeName);
                attr.setEscapeText(true);
                element.add(attr);
            }
            else
            {
                element.addAttribute(new QName("shapes", namespace.officeNamespace),
                        (String) connectorMap.
                get(currentObject.getColumnNumber()));
            }
        }
        // Mode 5 places the image absolutely through a STYLE attribute. Other modes give plain
        // width and height attributes.
        if (exportMode == 5)
        {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");

            // Model bounds are used only outside ranges, and not for type 1 with shape 709, types
            // 7 and 2 with a non-negative shine attribute, or connectors.
            if (!inRange
                    && (currentObject.getObjectType() != 1
                    || currentObject.getShapeType() != 709)
                    && (currentObject.getObjectType() != 7
                    && currentObject.getObjectType() != 2
                    || currentObject.getShineAttLib() < 0)
                    && !ObjectRenderUtil.isConnectorType(currentObject.getShapeType(),
                    false))
            {
                style.addAttribute("left",
                        drawing.toCssLength(currentObject.getX(), true));
                style.addAttribute("top",
                        drawing.toCssLength(currentObject.getY(), false));
                style.addAttribute("width",
                        drawing.toCssLength(currentObject.getWidth(), true));
                // Text objects with a positive group id get double height, matching the doubled
                // group pictures in createShapeRanges.
                if (ShapeAttributes.getGroupId(currentObject.getShareAttLib(),
                        currentObject.getReflectAttRow(),
                        currentObject.getReflectAttLib()) > 0
                        && currentObject.getDataByPointer() instanceof TextContent)
                {
                    style.addAttribute("height",
                            drawing.toCssLength(currentObject.getHeight() * 2.0f,
                            false));
                }
                else
                {
                    style.addAttribute("height",
                            drawing.toCssLength(currentObject.getHeight(),
                            false));
                }
            }
            else
            {
                // Use the shown bounds, which include effects such as shadows
                Rectangle2D.Float boundingRect = currentObject
                        .getShowBounds();
                style.addAttribute("left",
                        drawing.toCssLength((float) boundingRect.getX(), true));
                style.addAttribute("top",
                        drawing.toCssLength((float) boundingRect.getY(), false));
                style.addAttribute("width",
                        drawing.toCssLength((float) boundingRect.getWidth(), true));
                style.addAttribute("height",
                        drawing.toCssLength((float) boundingRect.getHeight(), false));
            }
            element.add(new CompoundAttribute("STYLE", style));
        }
        else
        {
            double width = currentObject.getShowBounds().getWidth();
            double height = currentObject.getShowBounds().getHeight();
            // Width and height are clamped to at least 1 so a flat object still gets a visible
            // img. Shown bounds of 0.4 by 10 give 1.0 by 10.0, and in mode 1 a type 1 object then
            // gets 3.0 by 16.0.
            if (width < 1.0)
            {
                width = 1.0;
            }
            if (height < 1.0)
            {
                height = 1.0;
            }
            if (exportMode == 1 &&
                    currentObject.getObjectType() == 1)
            {
                width += 2.0;
                height += 6.0;
            }
            element.addAttribute("width", String.valueOf(width));
            element.addAttribute("height", String.valueOf(height));
        }
        // The Excel-only picture and the RotText fallback are marked with class shape and a dpi of
        // 96 in the office namespace.
        if (parentBr || insertStyle)
        {
            element.addAttribute("class", "shape");
            element.addAttribute(new QName("dpi", namespace.officeNamespace), "96");
        }
        if (element.getParent() != null &&
                "a".equalsIgnoreCase(element.getParent().getName()))
        {
            // Inside a link the image gets border 0, so browsers draw no link border around it.
            element.addAttribute("border", "0");
        }
        if (exportMode == 2 && currentObject.getObjectType() == 0
                && currentObject.getLayoutType() == 0)
        {
            element.addAttribute("align", "left");
        }
        if (exportMode == 1 && sheet != null && !exportAsGroup)
        {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");
            // In sheet export the z-index follows the object's layer on the drawing canvas. It is
            // skipped when exporting as a group.
            style.addAttribute("z-index",
                    String.valueOf(sheet.getDrawingCanvas().getLayer(currentObject)));
            element.add(new CompoundAttribute("STYLE", style));
        }
    }

    /**
     * Writes the bullet image of the given index to a gif file and returns its path.
     */
    private String createBulletImage(int typeIndex)
    {
        String mark = namespace.createFileName(namespace.outputDir, ".gif");

        namespace.prepareOutputDir();

        DataStream output = null;
        try
        {
            output = BitFlags.open(
                    mark, "rw",
                    namespace.document.getOptions().streamFlag);
            // The file is written as the header, then the data of the chosen bullet, then ';', the
            // GIF trailer byte.
            output.writeBytes(ChartNameEncoder.header);
            int[] bytes = ChartNameEncoder.bulletImages[typeIndex];
            for (int i = 0; i < bytes.length; i++)
            {
                output.writeData(bytes[i]);
            }
            output.writeTrailer(';'); // terminator byte
            output.close();
        } catch (Exception ex)
        {
            // Failures, including a typeIndex outside bulletImages, are ignored, and the path
            // below is returned either way.
            ;
        }

        // The returned path is the relative prefix plus the file name, or the bare file name. The
        // file-protocol prefix is added last.
        if (useRelativePaths)
        {
            if (namespace.relativePrefix == null)
            {
                namespace.initRelativePrefix();
            }
            mark = namespace.relativePrefix.concat(mark.substring(mark.lastIndexOf(File.separator) + 1));
        }
        else
        {
            mark = mark.substring(mark.lastIndexOf(File.separator) + 1);
        }

        namespace.addExportedFile(mark.substring(mark.lastIndexOf(File.separator) + 1));

        if (namespace.useFileProtocol)
        {
            mark = "file:///" + mark;
        }

        return mark;
    }


}
