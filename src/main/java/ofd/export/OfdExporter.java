/*
 * Converts a word-processing document, a spreadsheet, a presentation or a prepared page model into
 * an OFD package. exportTo picks the source branch from exportType. exportDocument or exportDirect
 * then writes OFD.xml, Doc_0/Document.xml, the per-page Content.xml and Annotation.xml files,
 * PublicRes.xml, DocumentRes.xml and the tag files into a temporary folder, and zipDir packs that
 * folder into the target path. While pages are walked, instance fields gather the fonts,
 * characters, glyphs, media files, deferred goto actions and page boxes in use. The resource and
 * common-data writers read those fields afterwards, so they must run after every page has been
 * added. flushSession closes every exportTo call: it deletes the temporary folder and nulls most
 * of that per-export state.
 */
package ofd.export;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.image.ImageSaver;

import emo.doors.Document2;
import emo.file.print.PrintController;
import emo.spreadsheet.CellEditor2;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.format2.IntList;
import office.ui.progress.ExportCancelListener;
import app.pdf.ProgressDialog;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.sheet.border.PrintJobUtil;
import app.settings.DocumentPropertyUtils;
import app.font.subset.FontSubsetter;
import app.imagecache.DocumentModel;
import app.text.ElementRegistry;
import app.text.TagSet;
import app.model.shape.*;
import app.core.io.Exporter;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.ESAXReader;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

/**
 * One instance carries the state of one export at a time, because the page, font and media methods
 * communicate only through its fields. cancel only sets a flag; exportDocument checks that flag
 * once, and canShowProgress stops dialog updates once it is set.
 */
public class OfdExporter implements Exporter, ExportCancelListener {
    /**
     * Source kind chosen by exportTo: 1 is a word-processing document, 0 a spreadsheet and 2 a
     * presentation. Any other value is accepted only when the static OfdExporter in package g.x.b
     * reports it through isOfdType.
     */
    private int exportType = -1;
    private AppContext2 context; // 运行时环境
    /**
     * Copy buffer for addToZip; zipDir allocates it with 512 bytes, and bytesRead holds the count
     * of the latest read.
     */
    private byte[] buffer;
    private int bytesRead;
    private String outputPath; // 生成OFD文件的完整路径
    private String fileName; // 生成OFD的文件名
    private String tempDir; // 生成OFD文件的临时文件夹路径
    public String docDir; // 生成OFD的Doc_0文件夹路径
    private String resDir; // 生成OFD的Doc_0/Res文件夹路径
    public Namespace namespace; // XML的命名空间
    public Document2 doc; // 输入的文档model
    private boolean cancelled; // 是否取消
    /**
     * Font IDs referenced by exported text objects, each stored once by markFont; writeFontRes
     * emits exactly these fonts, in insertion order.
     */
    private IntList fontSet; // 已处理过的字体ID集合
    /**
     * Parallel to mediaFiles: index i of mediaIds is the resource ID whose copied file name sits
     * at index i of mediaFiles. videoIds and audioIds mark which of those IDs writeDocumentRes
     * labels Video or Audio; the rest become Image.
     */
    private Vector mediaIds; // 已处理过的嵌入式对象ID集合
    private Vector mediaFiles; // 已处理过的嵌入式对象文件名集合
    private Vector videoIds; // 已处理的视频文件ID集合
    private Vector audioIds; // 已处理的音频文件的ID集合
    private LayoutSlots pageBox; // 页面区域
    /**
     * Goto actions found outside annotation mode, kept in step with actionElements: the action at
     * index j is written into the Actions element at index j once all pages are done.
     */
    private Vector actionAnnots; // 关联动作的实际模型类的集合
    private Vector actionElements; // 关联动作的XML节点的集合
    /**
     * Page Content documents that hold deferred action elements, paired by index with the file
     * paths in annotDocPaths. They are written only after exportDocument fills in the actions.
     */
    private Vector annotDocs; // 页面需要关联动作的Doc集合
    private Vector annotDocPaths; // 页面需要关联文档的路径集合
    private boolean hasActions; // 标识当前页面中是否有关联动作
    /**
     * Shared Annotations.xml document, created on the first layer that has annotations.
     * annotationsRoot gets one Page entry per such layer.
     */
    private Document annotationsDoc; // 记录所有页面的Annotations.xml内容
    private Element annotationsRoot; // 所有页面注释的Annotations.xml节点
    public ProgressDialog progressDialog; // 进度监听窗口
    /**
     * Physical box of the current page as a space-separated string. addPageBoxes sets it from
     * rounded values and exportDirect from four-decimal values; addAnnot copies it into each
     * annotation's Boundary.
     */
    private String boundary; // 页物理区域辅助字符串
    /**
     * Per font ID, the text of every character drawn with that font when glyph subsetting is on
     * but a text object has no glyph array. writeFontRes uses it only for fonts with no glyph set
     * in fontChars.
     */
    private Hashtable fontBuffers = new Hashtable();// 当不想去重时的暂存字符串
    private boolean directMode; // 是否为直接导出模式
    /**
     * When true, goto actions are written in place rather than deferred, and fonts use their
     * alternate names. For image objects it also skips the unit conversion of the CTM scale
     * entries and switches clip paths to converted units.
     */
    private boolean inAnnotation;// 设置当前是否在导出注释正文
    /**
     * Optional switches read by index: [0] controls document properties in writeOfdRoot, [1]
     * custom tags in exportDocument, and [2] font subsetting in addTextObject and writeFontRes.
     * addTextObject fills this with a fresh 16-slot array when it is null.
     */
    private Object[] options;
    /**
     * Name and value strings in alternating slots, taken from the page data in exportDocument and
     * written into CustomDatas by writeOfdRoot, which then clears it.
     */
    private String[] customData;
    /**
     * Per font ID, a TreeSet of the glyph indices used, in ascending order, when subsetting is on.
     * writeFontRes prefers this over fontBuffers when it is non-empty.
     */
    private Hashtable fontChars = new Hashtable();; // 记录嵌入字体所用的字符

    /**
     * Keeps the caller's options array, so the document-property, custom-tag and subsetting
     * switches come from the caller.
     */
    public OfdExporter(AppContext2 context, int type, boolean direct, Object[] options) {
        this.context = context;
        exportType = type;
        directMode = direct;
        this.options = options;
    }

    /**
     * Leaves options null; the first text object then creates it, with index 2 set from the font
     * embedding level and indexes 0 and 1 left null, so properties and tags default to on.
     */
    public OfdExporter(AppContext2 context, int type, boolean direct) {
        this.context = context;
        exportType = type;
        directMode = direct;
    }

    /**
     * Returns true only when the chosen export branch succeeded, a temporary folder and output
     * path exist and the zip step ran. Any exception is logged and gives false. The finally block
     * always calls flushSession, so the temporary folder is removed whatever the outcome.
     */
    @Override
    public boolean exportTo(Object src, File targetFile, String targetPath) {
        // 供外部调用
        try {
            // The print controller is created and handed to the dialog before the arguments are
            // checked, so the dialog sees it even when the call then returns false.
            PrintController printer = new PrintController(context, exportType);
            if (canShowProgress()) {
                progressDialog.setPrintController(printer);
            }
            // Any null argument ends the export at once; the finally block still runs
            // flushSession.
            if (src == null || targetFile == null || targetPath == null) {
                return false;
            }
            boolean success = false; // 标志变量
            if (exportType == 1) {
                // WP导出OFD
                WpDocument wpDocument = (WpDocument) src;
                // A document without an editor or main view cannot supply the model read on the
                // next line, so it is rejected.
                if (wpDocument == null || wpDocument.getEditor() == null || wpDocument.getMainView() == null) {
                    return false;
                }
                // doc is kept for writeOfdRoot, which reads the title, author, dates and custom
                // properties from it.
                doc = wpDocument.getMainView().getDocument();
                success = exportDocument(wpDocument, targetFile, targetPath);
            } else if (exportType == 0) {
                // Sheet导出OFD
                CellEditor2 cellEditor = (CellEditor2) src;
                if (cellEditor == null) {
                    return false;
                }
                doc = cellEditor.getDocument();
                // The resolved value decides the sheet path. The one fixed string below aborts
                // with a message from the resource bundle; any other string marks fonts as
                // unavailable; null or a non-string marks them available.
                Object obj = PrintJobUtil.resolveValue(cellEditor, cellEditor.getActiveSheet(), cellEditor.getDefaultOptions(), false);
                if (obj != null && obj instanceof String) {
                    // On this value no export happens. The localized message is looked up with the
                    // value as its key and shown in the progress dialog, when there is one.
                    if ("w11553".equals(obj)) {
                        String str = ResourceBundle.getBundle("g/a1/errorFile").getString((String) obj);
                        if (canShowProgress()) {
                            progressDialog.setMessage(str);
                            progressDialog.show();
                        }
                        return false;
                    } else {
                        g.x.b.OfdExporter.setFontAvailable(false);
                    }
                } else {
                    g.x.b.OfdExporter.setFontAvailable(true);
                }
                success = exportDocument(cellEditor, targetFile, targetPath);
            } else if (exportType == 2) {
                // Ppt导出OFD
                DocumentModel pptDoc = (DocumentModel) src;
                if (pptDoc == null)
                    return false;
                // The presentation's model is kept in doc so page setup and fonts can be read from
                // it.
                doc = pptDoc.getMainView().getDocument(); // 供PPT获取页配置字体使用
                success = exportDocument(pptDoc, targetFile, targetPath);
            } else if (g.x.b.OfdExporter.isOfdType(exportType)) {
                // 导出为OFD
                if (directMode) {
                    // In direct mode the caller has already produced the package content, so only
                    // the annotations and the Document.xml patch are added here.
                    success = exportDirect((DocumentData) src, targetFile, targetPath);
                } else {
                    // The source is already a page model, so inAnnotation makes exportDocument
                    // walk its pages itself and write goto actions in place.
                    inAnnotation = true;
                    success = exportDocument(src, targetFile, targetPath);
                }
            }
            // Packaging needs a successful export plus the paths that initPaths or initSimplePaths
            // set; if either path is absent, the call returns false without writing a zip.
            if (success && tempDir != null && outputPath != null) {
                if (!directMode) {
                    // 直接模式中，文档部分在导出时已经导出
                    WpDocument wpDocument = null;
                    if (exportType == 1) {
                        wpDocument = (WpDocument) src;
                    }
                    // OFD.xml is written only after exportDocument, because it reads customData,
                    // which exportDocument fills from the page data.
                    writeOfdRoot(wpDocument); // 生成OFD.xml
                }
                // zipDir logs and swallows its own failures, so reaching the next line does not
                // prove the zip was written.
                zipDir(tempDir, outputPath); // 根据目录生成zip
            } else {
                return false;
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            ErrorLog.log(e);
            return false;
        } finally {
            // This runs on every exit, so any run that leaves the dialog below its maximum shows
            // the failure text, whether or not an exception occurred.
            if (canShowProgress()) {
                if (progressDialog.getValue() < progressDialog.getMaximum()) {
                    progressDialog.setMessage("导出失败");
                }
            }
            // Deletes the temporary folder and drops all collected state, so nothing from this
            // export leaks into the next call.
            this.flushSession();
        }
        return true;
    }

    // 设置导出路径并创建临时目录
    private void initPaths(File targetFile, String targetPath) {
        // Starts a fresh export: the font and media collections are recreated, and Doc_0 and
        // Doc_0/Res are created beneath a temporary folder named after the target file. tempDir is
        // the shared temporary root with the file name appended directly, for example root "T/"
        // and file "a.ofd" give "T/a.ofd".
        outputPath = targetPath;
        fileName = targetFile.getName();
        fontSet = new IntList();
        mediaIds = new Vector();
        mediaFiles = new Vector();
        videoIds = new Vector();
        audioIds = new Vector();
        // The shared temporary root is resolved once and then reused by every later export.
        if (BitFlags.tempDir == null) {
            BitFlags.tempDir = BitFlags.getTempDir();
        }
        tempDir = BitFlags.tempDir + fileName;
        BitFlags.ensureDir(tempDir);
        docDir = tempDir + File.separator + "Doc_0";
        BitFlags.ensureDir(docDir);
        resDir = docDir + File.separator + "Res";
        BitFlags.ensureDir(resDir);
        namespace = new Namespace("ofd", "http://www.ofdspec.org/2016");
    }

    // 不创建Doc_0/Res文件夹
    private void initSimplePaths(File targetFile, String targetPath) {
        // Sets the same path fields as initPaths but creates no folders and no font or media
        // collections. Direct mode therefore must not reach code that uses fontSet or mediaIds,
        // such as addTextObject or addImageObject.
        outputPath = targetPath;
        fileName = targetFile.getName();
        if (BitFlags.tempDir == null) {
            BitFlags.tempDir = BitFlags.getTempDir();
        }
        tempDir = BitFlags.tempDir + fileName;
        docDir = tempDir + File.separator + "Doc_0";
        namespace = new Namespace("ofd", "http://www.ofdspec.org/2016");
    }

    // 直接导出模式的接入点，导出后必须清除缓存
    private boolean exportDirect(DocumentData data, File targetFile, String targetPath) {
        try {
            // Direct export keeps the caller's files and only adds per-page annotation files, the
            // shared Annotations.xml and an Annotations entry in Document.xml. Any missing or
            // unexpected node returns false.
            initSimplePaths(targetFile, targetPath);
            // The steps below read OFD.xml and the document file from tempDir, so that content
            // must already be present there after this call.
            BitFlags.prepareOutput(targetPath, tempDir + File.separator);
            // 外部接口必须提供OFD文件的剩余部分、页、页对象等
            Page[] pages = data.getPages();
            int pageCount = pages.length;
            for (int i = 0; i < pageCount; i++) {
                int id = pages[i].getId();
                CheckBoxUtility mediaBox = pages[i].getArea().getFirst();
                if (mediaBox != null) {
                    // Each page's physical box is formatted to four decimals before its layers are
                    // walked, because addAnnot copies this string into every annotation's
                    // Boundary.
                    boundary = toUnitPrecise(mediaBox.getX()) + " " + toUnitPrecise(mediaBox.getY()) //
                            + " " + toUnitPrecise(mediaBox.getWidth()) + " " + toUnitPrecise(mediaBox.getHeight());
                }
                Layer[] layers = pages[i].getLayers();
                // Page folders are named by array position (Page_0, Page_1, ...), while
                // annotations are filed under the page's own ID.
                String pageDir = "Pages/Page_" + i;
                for (Layer layer : layers) {
                    // Only annotations are exported here; layer objects are left to the caller's
                    // files.
                    addPageAnnots(layer, id, pageDir);
                }
            }
            // annotationsDoc stays null when no layer had annotations, and then no Annotations.xml
            // is written or referenced.
            if (annotationsDoc != null) {
                writeXml(docDir + File.separator + "Annotations.xml", annotationsDoc);
            }
            // 取出当前已经生成的OFD.xml节点
            FileInputStream ofdIn = new FileInputStream(tempDir + File.separator + "OFD.xml");
            Element root = new ESAXReader().read(ofdIn).getRootElement();
            if (root != null && "OFD".equalsIgnoreCase(root.getName())) {
                Element body = root.element("DocBody");
                if (body != null) {
                    Element docRoot = body.element("DocRoot");
                    // A DocBody without DocRoot makes this call throw; the catch then logs the
                    // error and returns false.
                    String docPath = docRoot.getText();
                    if (ColorParser.hasText(docPath)) {
                        String filePath = tempDir + File.separator + docPath;
                        // A missing or empty document file ends the export with false, since there
                        // is nothing to patch.
                        if (ObjectLayouter.isNonEmptyFile(filePath)) {
                            FileInputStream documentIn = new FileInputStream(filePath);
                            // 取出当前已经生成的Document部分并添加Annotation部分记录
                            Document document = new ESAXReader().read(documentIn);
                            Element rootNode = document.getRootElement();
                            if (rootNode == null || !("Document".equalsIgnoreCase(rootNode.getName()))) {
                                return false;
                            }
                            // 设置节点的最大编号
                            Element common = rootNode.element("CommonData");
                            if (common != null) {
                                Element maxId = common.element("MaxUnitID");
                                if (maxId != null) {
                                    // MaxUnitID is replaced with the page data's value, which
                                    // counts the IDs given to the added annotations.
                                    maxId.setText(Integer.toString(data.getMaxUnitId()));
                                }
                            }
                            // 添加Annotations节点
                            if (rootNode.element("Annotations") == null) {
                                // CustomTags is taken out and appended again after the new
                                // Annotations element, so CustomTags stays the last child.
                                Element tagRoot = rootNode.element("CustomTags");
                                if (tagRoot != null) {
                                    tagRoot.detach();
                                }
                                this.addSubElement(rootNode, "Annotations").addText("Annotations.xml");
                                if (tagRoot != null) {
                                    rootNode.add(tagRoot);
                                }
                            }
                            // The patched document is always saved as Doc_0/Document.xml, so this
                            // matches the file that was read only when DocRoot names that path.
                            writeXml(docDir + File.separator + "Document.xml", document);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
        return true;
    }

    // 生成Document部分
    private boolean exportDocument(Object src, File targetFile, String targetPath) {
        try {
            // Builds Document.xml and every file it refers to. It returns false on cancellation or
            // on any exception, which is logged.
            initPaths(targetFile, targetPath);
            // 取出源文档内容，此模式下必须保证所有产生的对象不能相同
            Document document = DocumentHelper.createDocument();
            // CommonData and Pages are added first so they precede every element appended later,
            // even though CommonData is only filled at the end.
            Element rootNode = document.addElement(new QName("Document", namespace));
            Element common = addSubElement(rootNode, "CommonData");
            Element pages = addSubElement(rootNode, "Pages");
            // Cancellation is checked once, here; a cancel that arrives later does not stop this
            // export.
            if (isCancelled()) {
                return false;
            }
            // 取出源文档的页、图层、对象等
            DocumentData data = null;
            ElementRegistry register = null;
            // Page-model sources are walked page by page with addPage. The other sources go
            // through the static exportPages helper, which receives this exporter, the Pages
            // element and the options.
            if (inAnnotation) {
                data = (DocumentData) src;
                register = data.getRegistry();
                Page[] list = data.getPages();
                int len = list.length;
                Page page = null;
                for (int i = 0; i < len; i++) {
                    page = list[i];
                    // The array index becomes the folder number Page_i, and index 0 also sets
                    // pageBox for CommonData.
                    addPage(i, pages, page, register);
                }
            } else {
                data = g.x.b.OfdExporter.exportPages(src, exportType, this, pages, options);
                register = data.getRegistry(); // 字体对象集合
            }
            // The completion message appears only once the dialog has reached its maximum.
            if (canShowProgress()) {
                if (progressDialog.getValue() >= progressDialog.getMaximum()) {
                    progressDialog.setMessage("正在完成...");
                }
            }
            // 添加超链接内容
            if (actionAnnots != null) {
                // Deferred goto actions are filled in only now, after all pages exist; the page
                // files that contain them were held back and are written next.
                int gSize = actionAnnots.size();
                for (int j = 0; j < gSize; j++) {
                    addAction((ColorNames) actionAnnots.get(j), (Element) actionElements.get(j));
                }
                // 生成所有需要加超链接的页面Content.xml文件
                int docSize = annotDocs.size();
                for (int j = 0; j < docSize; j++) {
                    // Each held page document is written to the Content.xml path that was stored
                    // with it at the same index.
                    writeXml((String) annotDocPaths.get(j), (Document) annotDocs.get(j));
                }
            }
            // 写入文档目录
            TreeNode root = data.getOutlineRoot();
            if (root != null) {
                TreeNode[] subOutlines = root.getChildren();
                Element outlines = null;
                if (subOutlines != null) {
                    outlines = addSubElement(rootNode, "Outlines");
                    for (TreeNode subOutline : subOutlines) {
                        addOutline(subOutline, outlines);
                    }
                }
            }
            // 导出文档的书签列表
            Bookmark[] marks = data.getBookmarks();
            // A non-null bookmark array adds a Bookmarks element even when it is empty.
            if (marks != null) {
                Element bookmarks = addSubElement(rootNode, "Bookmarks");
                for (Bookmark bookmark : marks) {
                    addBookmark(bookmark, bookmarks);
                }
            }
            // 导出文档注释部分
            ArrayList<AnnotationItem[]> annotArray = data.getAnnotations();
            // Comment annotations from the page data go to Annots/, while layer annotations
            // collected by addPageAnnots go to Doc_0/Annotations.xml. When both exist,
            // Document.xml gets two Annotations entries.
            if (annotArray != null) {
                addAnnots(rootNode, annotArray);
                Element annotations = addSubElement(rootNode, "Annotations");
                annotations.addText("Annots/Annotations.xml");
            }
            if (annotationsDoc != null) {
                writeXml(docDir + File.separator + "Annotations.xml", annotationsDoc);
                Element annotations = addSubElement(rootNode, "Annotations");
                annotations.addText("Annotations.xml");
            }
            // 写入字体信息，并进行字体嵌入
            writeFontRes(register);
            // 写入对象部分
            boolean mediaFlag = writeDocumentRes();
            // 添加公共数据
            Element nodeId = addSubElement(common, "MaxUnitID");
            // MaxUnitID, PageArea, PublicRes and DocumentRes are filled last because they depend
            // on the page walk: the font set, the media lists and the first page's box.
            nodeId.addText(Integer.toString(data.getMaxUnitId()));
            Element area = addSubElement(common, "PageArea");
            // pageBox comes from the first page only; if no page was added it is null and PageArea
            // stays empty.
            addPageBoxes(area, pageBox);
            Element res = addSubElement(common, "PublicRes");
            res.addText("PublicRes.xml");
            // DocumentRes is referenced only when writeDocumentRes wrote at least one media entry.
            if (mediaFlag) {
                Element objRes = addSubElement(common, "DocumentRes");
                objRes.addText("DocumentRes.xml");
            }
            // 导出自定义标签部分
            boolean customFlag = true;
            // Slot 1 switches custom tags off when it holds false; a missing array or null slot
            // leaves them on.
            if (options != null && options[1] != null) {
                customFlag = ((Boolean) options[1]).booleanValue();
            }
            TagSet tagSet = data.getTagSet();
            if (customFlag && tagSet != null) {
                CustomTag tagRoot = tagSet.getRoot();
                // Without an explicit root in the tag set, the page data's default tags are used.
                if (tagRoot == null) {
                    tagRoot = data.getDefaultTags();
                }
                if (tagRoot != null) {
                    addCustomTags(tagRoot);
                    Element tags = addSubElement(rootNode, "CustomTags");
                    tags.addText("Tags/CustomTags.xml");
                }
            }
            // Kept for writeOfdRoot, which runs after this method returns and consumes the pairs.
            customData = data.getCustomData();
            // 写入Document.xml
            writeXml(docDir + File.separator + "Document.xml", document);
        } catch (Exception e) {
            // Errors are logged and reported as false; files already written stay in the temporary
            // folder until flushSession removes it.
            ObjectLayouter.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Writes one Bookmark with its Name and a single Dest child. A bookmark without a destination
     * makes addDest throw, and exportDocument catches that.
     */
    private void addBookmark(Bookmark mark, Element parent) {
        Element bookmark = addSubElement(parent, "Bookmark");
        String name = mark.getName();
        bookmark.addAttribute("Name", name);
        Dest dest = mark.getDest();
        addDest(dest, bookmark);
    }

    /**
     * Recursive: each child TreeNode becomes a nested OutlineElem. Count records the direct child
     * count, so a node with three children gets Count="3", and leaves get no Count.
     */
    private void addOutline(TreeNode item, Element parent) {
        Element outline = addSubElement(parent, "OutlineElem");
        String title = item.getName();
        if (ColorParser.hasText(title)) {
            outline.addAttribute("Title", title);
        }
        int cnt = item.getChildCount();
        if (cnt > 0) {
            outline.addAttribute("Count", Integer.toString(cnt));
        }
        // Outline actions go through addAction, so only goto actions with an event and a
        // destination are written.
        ColorNames[] actions = item.getItems();
        if (actions != null) {
            Element actionElement = addSubElement(outline, "Actions");
            for (ColorNames action : actions) {
                addAction(action, actionElement);
            }
        }
        TreeNode[] subGroups = item.getChildren();
        if (subGroups != null) {
            for (TreeNode subGroup : subGroups) {
                addOutline(subGroup, outline);
            }
        }
    }

    /**
     * Writes one Action with a Goto destination. Kind 1 is the only kind handled; other kinds, or
     * a goto without an event or destination, add nothing.
     */
    private void addAction(ColorNames action, Element actionElement) {
        if (action == null) {
            return;
        }
        int type = action.getKind();
        if (type == 1) {
            String event = action.getEvent();
            Dest dest = ((GotoAction) action).getDest();
            if (dest != null && ColorParser.hasText(event)) {
                Element actionUnit = addSubElement(actionElement, "Action");
                actionUnit.addAttribute("Event", event);
                Element goTo = addSubElement(actionUnit, "Goto");
                addDest(dest, goTo);
            }
        }
    }

    /**
     * Coordinates are scaled with roundUnit to two decimals. Zoom is written unscaled.
     */
    private void addDest(Dest dest, Element destParent) {
        Element target = addSubElement(destParent, "Dest");
        String type = dest.getType();
        target.addAttribute("Type", type);
        target.addAttribute("PageID", Integer.toString(dest.getPageId()));
        target.addAttribute("Left", Float.toString(roundUnit(dest.getLeft())));
        target.addAttribute("Top", Float.toString(roundUnit(dest.getTop())));
        // An XYZ destination is just a point, so only Left and Top are written; the other types
        // also get Right and Bottom.
        if (!Dest.TYPE_XYZ.equals(type)) {
            target.addAttribute("Right", Float.toString(roundUnit(dest.getRight())));
            target.addAttribute("Bottom", Float.toString(roundUnit(dest.getBottom())));
        }
        target.addAttribute("Zoom", Float.toString(dest.getZoom()));
    }

    // 生成OFD.xml部分
    private void writeOfdRoot(WpDocument wpDocument) {
        // Builds OFD.xml: a fresh DocID, document properties, custom data and the DocRoot pointer.
        // Errors are logged only, so exportTo still zips whatever was written.
        try {
            // 生成OFD.xml部分，此部分包含所有文档保持不变的部分
            Document document = DocumentHelper.createDocument();
            Element ofd = document.addElement(new QName("OFD", namespace)); // 将document节点添加为显式根目录
            ofd.addAttribute("Version", "1.1");
            ofd.addAttribute("DocType", "OFD");
            Element body = addSubElement(ofd, "DocBody");
            Element info = addSubElement(body, "DocInfo");
            // 是否导出文档属性
            boolean textProps = true;
            // Slot 0 switches off the title, author, subject, abstract, keywords and creator when
            // false; dates, usage and version are written anyway.
            if (options != null && options[0] != null) {
                textProps = ((Boolean) options[0]).booleanValue();
            }
            Element uuid = addSubElement(info, "DocID");
            // A random UUID without hyphens gives 32 hex characters, so each export gets a
            // different DocID.
            uuid.addText(UUID.randomUUID().toString().replaceAll("-", ""));
            if (doc != null) {
                if (textProps) {
                    String title = DocumentPropertyUtils.getTitle(doc);
                    if (ColorParser.hasText(title)) {
                        Element t = addSubElement(info, "Title");
                        // The title passes through removeControlChars, which drops characters
                        // below code 32 such as tabs and line breaks; the other text properties
                        // are written as they are.
                        String title2 = removeControlChars(title);
                        t.addText(title2);
                    }
                    String author = DocumentPropertyUtils.getAuthor(doc);
                    if (textProps && ColorParser.hasText(author)) {
                        Element t = addSubElement(info, "Author");
                        t.addText(author);
                    }
                    String subject = DocumentPropertyUtils.getSubject(doc);
                    if (ColorParser.hasText(subject)) {
                        Element t = addSubElement(info, "Subject");
                        t.addText(subject);
                    }
                    String abstr = DocumentPropertyUtils.getComments(doc);
                    if (ColorParser.hasText(abstr)) {
                        Element t = addSubElement(info, "Abstract");
                        t.addText(abstr);
                    }
                }
                // Dates are written only when positive and formatted as yyyy-MM-dd in the local
                // time zone, so the time of day is dropped.
                long ct = DocumentPropertyUtils.getCreated(doc);
                if (ct > 0) {
                    String cts = formatDate(ct);
                    if (ColorParser.hasText(cts)) {
                        Element t = addSubElement(info, "CreationDate");
                        t.addText(cts);
                    }
                }
                long mt = DocumentPropertyUtils.getModified(doc);
                if (mt > 0) {
                    String mts = formatDate(mt);
                    if (ColorParser.hasText(mts)) {
                        Element t = addSubElement(info, "ModDate");
                        t.addText(mts);
                    }
                }
            }
            Element usage = addSubElement(info, "DocUsage");
            usage.addText("Normal");
            if (textProps) {
                if (doc != null) {
                    String keyword = DocumentPropertyUtils.getKeywords(doc);
                    if (ColorParser.hasText(keyword)) {
                        Element kw = addSubElement(info, "Keywords");
                        Element t = addSubElement(kw, "Keyword");
                        t.addText(keyword);
                    }
                }
                Element c = addSubElement(info, "Creator");
                c.addText("Sample_Suite");
            }
            Element cvs = addSubElement(info, "CreatorVersion");
            // CreatorVersion comes from application setting 7 and is written even when properties
            // are switched off.
            cvs.addText(AppConfig.get(7));
            Element customs = null;
            // Bit j is set when the document already has a custom property named specs[j]. Later
            // steps skip those names so each is written once: for example a property named BT sets
            // bit 3, giving 8.
            int settings = 0;
            if (doc != null) {
                String[] customNames = doc.getCustomNames();
                String[] specs = { "WZ", "GWBS", "MJHBMQX", "BT", "CWRQ" };
                if (customNames != null && customNames.length > 0) {
                    customs = addSubElement(info, "CustomDatas");
                    int len = customNames.length;
                    int sLen = specs.length;
                    for (int i = 0; i < len; i++) {
                        for (int j = 0; j < sLen; j++) {
                            if (customNames[i].equals(specs[j])) {
                                // 如果目标属性存在于OFD文档中，则记录对应的标识
                                settings += (1 << j);
                            }
                        }
                        // The value is read under the property name plus ".value". Empty values
                        // produce no CustomData element, and values are trimmed before writing.
                        String value = (String) doc.getCustomValue(customNames[i].concat(".value"));
                        if (ColorParser.hasText(value)) {
                            Element custom = addSubElement(customs, "CustomData");
                            custom.addAttribute("Name", customNames[i]);
                            value = value.trim();
                            custom.addText(value);
                        }
                    }
                }
            }
            if (wpDocument != null) {
                if (customs == null) {
                    customs = addSubElement(info, "CustomDatas");
                }
                Element custom = null;
                String value = null;
                AttrStyleManager styleManager = (AttrStyleManager) wpDocument.getStyleManager();
                // An even value means bit 0 is clear, so WZ was not among the document's
                // properties and is taken from the style manager instead.
                if (settings % 2 == 0) {
                    value = styleManager.getLabelAttr(wpDocument);
                    if (value != null) {
                        custom = addSubElement(customs, "CustomData");
                        custom.addAttribute("Name", "WZ");
                        custom.addText(value);
                    }
                }
                // Shifting right by one tests bit 1 in the same way, for GWBS.
                if ((settings >> 1) % 2 == 0) {
                    value = styleManager.getNameAttr(wpDocument);
                    if (value != null) {
                        custom = addSubElement(customs, "CustomData");
                        custom.addAttribute("Name", "GWBS");
                        custom.addText(value);
                    }
                }
            }
            // Pairs from customData fill the remaining three specs: pair 0 (slots 0 and 1) is
            // gated by bit 2, pair 1 by bit 3 and pair 2 by bit 4. With settings 8, the pair in
            // slots 2 and 3 is skipped.
            if (customData != null) {
                if (customs == null) {
                    customs = addSubElement(info, "CustomDatas");
                }
                Element custom = null;
                String value = null;
                // A fixed single character stands in when a pair's value is null, so every written
                // name has text.
                String voidMarks = Character.toString('\u65e0');
                for (int i = 0; i < customData.length; i++) {
                    // The loop index is advanced inside the body to consume the value slot, so a
                    // pair that passes the check takes both slots in one pass.
                    if ((settings >> (i / 2 + 2)) % 2 == 0 && customData[i] != null) {
                        // 名称与值成对存放
                        custom = addSubElement(customs, "CustomData");
                        custom.addAttribute("Name", customData[i]);
                        i++;
                        value = customData[i];
                        value = value != null ? value : voidMarks;
                        custom.addText(value);
                    }
                }
                customData = null; // 置空，匹配完成，不需要继续使用
            }
            Element file = addSubElement(body, "DocRoot");
            // DocRoot must match the file exportDocument writes, Doc_0/Document.xml, or readers
            // cannot find the document.
            file.addText("Doc_0/Document.xml"); // 此处文件名称必须为Document.xml；
            writeXml(tempDir + File.separator + "OFD.xml", document);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Adds a Page entry under Pages and builds that page's Content.xml with its area, one Layer
     * per model layer and any layer annotations. Exceptions are logged and the page is skipped, so
     * later pages still export.
     */
    public void addPage(int index, Element pages, Page page, ElementRegistry register) {
        try {
            // 添加Page子节点
            Element subPage = addSubElement(pages, "Page");
            int id = page.getId();
            subPage.addAttribute("ID", Integer.toString(id));
            // The folder name comes from the position, not the ID: index 2 gives
            // Pages/Page_2/Content.xml, while ID is the page's own ID.
            String pageDir = "Pages/Page_" + index;
            subPage.addAttribute("BaseLoc", pageDir + "/Content.xml");
            String pagePath = docDir + File.separator + pageDir;
            BitFlags.ensureDir(pagePath);
            // 生成Content.xml内容
            Document document = DocumentHelper.createDocument();
            Element rootNode = document.addElement(new QName("Page", namespace));
            // 添加页及其区域子节点
            Element area = addSubElement(rootNode, "Area");
            addPageBoxes(area, page.getArea());
            // Only the first page's four boxes are copied into pageBox; it becomes CommonData's
            // PageArea, the default for every page.
            if (index == 0) {
                // 如果添加第一页，记录页的区域、大小等
                if (pageBox == null) {
                    pageBox = new LayoutSlots();
                }
                LayoutSlots areaSet = page.getArea();
                pageBox.setSecond(areaSet.getSecond());
                pageBox.setFourth(areaSet.getFourth());
                pageBox.setThird(areaSet.getThird());
                pageBox.setFirst(areaSet.getFirst());
            }
            // Reset for each page so that only goto actions found on this page cause its
            // Content.xml to be held back.
            hasActions = false;
            Element content = addSubElement(rootNode, "Content");
            Layer[] layers = page.getLayers();
            for (Layer layer : layers) {
                addLayer(content, layer, register, id, pageDir);
            }
            // A page with deferred goto actions cannot be written yet, because its Actions
            // elements are still empty; the document and its path are kept until exportDocument
            // fills them.
            if (hasActions) {
                // 如果记录有超链接动作，则记录此内容
                if (annotDocs == null) {
                    annotDocs = new Vector();
                    annotDocPaths = new Vector();
                }
                annotDocs.addElement(document);
                annotDocPaths.addElement(pagePath + File.separator + "Content.xml");
            } else {
                writeXml(pagePath + File.separator + "Content.xml", document);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Every layer is written with Type Body, and objects keep their model order. Text, path and
     * image objects are exported; any other object type is skipped.
     */
    private void addLayer(Element content, Layer layer, ElementRegistry register, int pageId, String pageDir) {
        Element subLayer = addSubElement(content, "Layer");
        subLayer.addAttribute("ID", Integer.toString(layer.getId()));
        subLayer.addAttribute("Type", "Body");
        DrawObject[] objects = layer.getObjects();
        if (objects != null) {
            int oLen = objects.length;
            for (int m = 0; m < oLen; m++) {
                if (objects[m] instanceof TextObject) {
                    addTextObject(subLayer, (TextObject) objects[m], register);
                } else if (objects[m] instanceof PathObject) {
                    Element pathObject = addSubElement(subLayer, "PathObject");
                    addPathObject(pathObject, (PathObject) objects[m], true);
                } else if (objects[m] instanceof ImageObject) {
                    addImageObject(subLayer, (ImageObject) objects[m]);
                }
            }
        }
        // Annotations are handled per layer after its objects, so each annotated layer writes its
        // own Annotation.xml in the page folder.
        addPageAnnots(layer, pageId, pageDir);
    }

    // 添加图层注释
    private void addPageAnnots(Layer layer, int pageId, String pageDir) {
        // Writes the layer's path annotations to pageDir/Annotation.xml and adds a Page entry
        // pointing there to the shared Annotations document. Non-path annotations are ignored. The
        // file name is the same for every layer, so on a page with two annotated layers the second
        // write replaces the first file.
        Vector annots = layer.getAnnotations();
        if (annots != null) {
            // 生成Annotation.xml
            Document annotDoc = DocumentHelper.createDocument();
            Element nodeAnnot = annotDoc.addElement(new QName("PageAnnot", namespace));
            int aLen = annots.size();
            DrawObject temp = null;
            for (int m = 0; m < aLen; m++) {
                temp = (DrawObject) annots.get(m);
                // 只处理路径注释对象
                if (temp instanceof PathShape) {
                    // Annotations use the boundary string of the current page, so the page box
                    // must be set before this runs.
                    addAnnot(nodeAnnot, (PathShape) temp);
                }
            }
            writeXml(docDir + File.separator + pageDir + File.separator + "Annotation.xml", annotDoc);
            // The shared document is created on first use; if it stays null, nothing about layer
            // annotations is written.
            if (annotationsDoc == null) {
                annotationsDoc = DocumentHelper.createDocument();
                annotationsRoot = annotationsDoc.addElement(new QName("Annotations", namespace));
            }
            Element pageAnnot = addSubElement(annotationsRoot, "Page");
            pageAnnot.addAttribute("PageID", Integer.toString(pageId));
            Element nodeLoc = addSubElement(pageAnnot, "FileLoc");
            nodeLoc.addText(pageDir + "/Annotation.xml");
        }
    }

    /**
     * Writes one path annotation with its ID, creator and date, plus an Appearance holding the
     * path drawn in converted units.
     */
    private void addAnnot(Element parent, PathShape annot) {
        Element nodeAnnot = addSubElement(parent, "Annot");
        nodeAnnot.addAttribute("ID", Integer.toString(annot.getId()));
        nodeAnnot.addAttribute("Type", "Path"); // 此模型类不支持导出的注释对象，所以只能为路径注释
        // 添加注释的属性信息
        String creator = annot.getCreator();
        if (ColorParser.hasText(creator)) {
            nodeAnnot.addAttribute("Creator", creator);
        } else {
            nodeAnnot.addAttribute("Creator", "Unknown");
        }
        long modTime = annot.getModTime();
        // A missing or non-positive modification time falls back to the current time, so
        // LastModDate is never left out.
        if (modTime <= 0) {
            modTime = System.currentTimeMillis();
        }
        nodeAnnot.addAttribute("LastModDate", formatDate(modTime));
        String id = annot.getLabel();
        if (ColorParser.hasText(id)) {
            nodeAnnot.addAttribute("InkMarkID", id);
        }
        // 添加注释的外观
        Element appearance = addSubElement(nodeAnnot, "Appearance");
        // The boundary is whatever page box was last stored, not the annotation's own bounds.
        appearance.addAttribute("Boundary", boundary); // 边界值为页物理区域
        Element pathObject = addSubElement(appearance, "PathObject");
        addPathObject(pathObject, annot, true);
    }

    // 添加注释列表
    private void addAnnots(Element rootNode, ArrayList<AnnotationItem[]> annotArray) {
        // Each array entry holds the annotations of one page and must not be empty, since page
        // index and ID are read from its first item. Each page gets Annots/Page_n/Annotation.xml,
        // and Annots/Annotations.xml lists them with FileLoc relative to Annots.
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("Annotations", namespace));
        String annotsDir = "Annots/";
        for (int i = 0; i < annotArray.size(); i++) {
            AnnotationItem[] iGroup = (AnnotationItem[]) annotArray.get(i);
            // The folder uses the page index, while PageID records the page's ID, so pages are
            // found by position on disk and by ID in the XML.
            int pageIndex = iGroup[0].getPageIndex();
            String pageDir = annotsDir + "Page_" + pageIndex;
            Element nodePage = addSubElement(root, "Page");
            nodePage.addAttribute("PageID", Integer.toString(iGroup[0].getPageId()));
            Element nodeLoc = addSubElement(nodePage, "FileLoc");
            nodeLoc.addText("Page_" + pageIndex + "/" + "Annotation.xml");
            BitFlags.ensureDir(docDir + File.separator + pageDir);
            // 单独生成注释文件
            Document annots = DocumentHelper.createDocument();
            Element nodeAnnot = annots.addElement(new QName("PageAnnot", namespace));
            for (int m = 0; m < iGroup.length; m++) {
                Element nodeI = addSubElement(nodeAnnot, "Annot");
                nodeI.addAttribute("Type", iGroup[m].getType());
                nodeI.addAttribute("ID", Integer.toString(iGroup[m].getId()));
                // 填写注释的属性
                String creator = iGroup[m].getCreator();
                if (ColorParser.hasText(creator)) {
                    nodeI.addAttribute("Creator", creator);
                } else {
                    nodeI.addAttribute("Creator", "Unknown");
                }
                long modTime = iGroup[m].getModTime();
                if (modTime <= 0) {
                    modTime = System.currentTimeMillis();
                }
                nodeI.addAttribute("LastModDate", formatDate(modTime));
                // 添加注释的外观属性
                Element appearance = addSubElement(nodeI, "Appearance");
                addGraphicAttrs(appearance, iGroup[m], true);
                Element pathObject = addSubElement(appearance, "PathObject");
                // inAnnotation is forced true while the path is written, so goto actions go inline
                // and CTM and clip conversion follow annotation rules. It is then set false
                // whatever it was before, so later steps such as writeFontRes see false.
                inAnnotation = true;
                addPathObject(pathObject, iGroup[m].getPath(), true);
                inAnnotation = false;
            }
            // 每个页面的注释单独创建文件
            writeXml(docDir + File.separator + pageDir + File.separator + "Annotation.xml", annots);
        }
        // The index file goes under Annots, next to the per-page folders that its FileLoc entries
        // name.
        writeXml(docDir + File.separator + "Annots" + File.separator + "Annotations.xml", document);
    }

    // 添加对象共有属性
    private void addGraphicAttrs(Element element, DrawObject drawObject, boolean unit) {
        // 填写对象相关属性 ID Boundary Name Visible
        int id = drawObject.getId();
        // Writes the attributes shared by text, path, image and annotation nodes: ID, Boundary,
        // Name, Visible, CTM, line style, fill and stroke colours, actions and clip. Child
        // elements are added in that fixed order.
        element.addAttribute("ID", Integer.toString(id));
        CheckBoxUtility boundary = drawObject.getBoundary();
        if (boundary != null) {
            if (unit) {
                // With unit true the box is converted with toUnitPrecise to four decimals;
                // otherwise the raw model values are written.
                element.addAttribute("Boundary", toUnitPrecise(boundary.getX()) + " " + toUnitPrecise(boundary.getY()) //
                        + " " + toUnitPrecise(boundary.getWidth()) + " " + toUnitPrecise(boundary.getHeight()));
            } else {
                element.addAttribute("Boundary", boundary.getX() + " " + boundary.getY() //
                        + " " + boundary.getWidth() + " " + boundary.getHeight());
            }
        }
        String name = drawObject.getName();
        if (ColorParser.hasText(name)) {
            element.addAttribute("Name", name);
        }
        boolean visible = drawObject.isVisible();
        if (!visible) {
            element.addAttribute("Visible", "false");
        }
        float[] ctm = drawObject.getCtm();// 对象的CTM信息
        if (ctm != null) {
            int len = ctm.length;
            float[] ctm2 = new float[len];
            for (int m = 0; m < len; m++) {
                // Entries 4 and 5, the translation of a six-entry matrix, are always converted.
                // For an image outside annotation and direct mode, entries 0 and 3, the scale, are
                // converted as well. Entries 1 and 2 are never converted.
                if (m == 4 || m == 5 || (!(inAnnotation || directMode) && (m == 0 || m == 3) && drawObject instanceof ImageObject)) {
                    ctm2[m] = toUnitPrecise(ctm[m]);
                } else {
                    ctm2[m] = ctm[m];
                }
            }
            element.addAttribute("CTM", joinFloats(ctm2));
        }
        float lineWidth = drawObject.getLineWidth();
        // Line width is written only when positive, with two decimals via roundUnit.
        if (lineWidth > 0) {
            element.addAttribute("LineWidth", Float.toString(roundUnit(lineWidth)));
        }
        int cap = drawObject.getCapStyle();
        // Integer.MIN_VALUE means unset. Values 1 and 2 map to Round and Square; other values
        // write nothing, leaving the default cap.
        if (cap != Integer.MIN_VALUE) {
            if (cap == 1) {
                element.addAttribute("Cap", "Round");
            } else if (cap == 2) {
                element.addAttribute("Cap", "Square");
            } // 平头为默认，此处不添加
        }
        int join = drawObject.getJoinStyle();
        if (Integer.MIN_VALUE != join) {
            if (join == 1) {
                element.addAttribute("Join", "Round");
            } else if (join == 2) {
                element.addAttribute("Join", "Bevel");
            } // 尖角为默认，此处不添加
        }
        float miterLimit = drawObject.getMiterLimit();
        // MiterLimit only affects miter joins, so it is written only when the join is 0 and the
        // limit is positive.
        if (miterLimit > 0 && join == 0) {
            element.addAttribute("MiterLimit", Float.toString(roundUnit(miterLimit)));
        }
        float dashOffset = drawObject.getDashOffset();
        // Both the fixed sentinel and zero count as no offset and write nothing.
        if (dashOffset != -2.1474836E09F && dashOffset != 0) {
            element.addAttribute("DashOffset", Float.toString(roundUnit(dashOffset)));
        }
        float[] dashPattern = drawObject.getDashPattern();
        if (dashPattern != null) {
            int len = dashPattern.length;
            float[] dashPattern2 = new float[len];
            for (int m = 0; m < len; m++) {
                dashPattern2[m] = roundUnit(dashPattern[m]);
            }
            element.addAttribute("DashPattern", joinFloats(dashPattern2));
        }
        // The fill colour is written as "R G B" in 0 to 255, and Alpha is added only below full
        // opacity; the object's alpha is used rather than the colour's own.
        Color fillColor = drawObject.getFillColor();
        if (fillColor != null) {
            Element fColor = addSubElement(element, "FillColor");
            fColor.addAttribute("Value", fillColor.getRed() + " " + fillColor.getGreen() + " " + fillColor.getBlue());
            int alpha = drawObject.getAlpha();
            if (alpha != 255) {
                fColor.addAttribute("Alpha", Integer.toString(alpha));
            }
        }
        // A gradient adds a second FillColor element holding an axial shading. Its points are
        // converted to four decimals, and its stop and colour arrays must have the same length.
        GradientFill fill = drawObject.getShading();// 填充属性
        if (fill != null) {
            Element fColor = addSubElement(element, "FillColor");
            Element nodeShd = addSubElement(fColor, "AxialShd");
            nodeShd.addAttribute("StartPoint", String.valueOf(toUnitPrecise((float) fill.getStartPoint().getX())) + " "
                    + String.valueOf(toUnitPrecise((float) fill.getStartPoint().getY())));
            nodeShd.addAttribute("EndPoint", String.valueOf(toUnitPrecise((float) fill.getEndPoint().getX())) + " "
                    + String.valueOf(toUnitPrecise((float) fill.getEndPoint().getY())));
            for (int m = 0; m < fill.getStops().length; m++) {
                Element nodeSeg = addSubElement(nodeShd, "Segment");
                // Stop positions are written as given, without unit conversion.
                nodeSeg.addAttribute("Position", String.valueOf(fill.getStops()[m]));
                Element nodeCol = addSubElement(nodeSeg, "Color");

                nodeCol.addAttribute("Value", String.valueOf(fill.getColors()[m].getRed()) + " "
                        + String.valueOf(fill.getColors()[m].getGreen()) + " " + String.valueOf(fill.getColors()[m].getBlue()));
                int alpha = fill.getColors()[m].getAlpha();
                if (alpha != 255) {
                    nodeCol.addAttribute("Alpha", Integer.toString(alpha));
                }
            }
        }
        Color strokeColor = drawObject.getStrokeColor();
        if (strokeColor != null) {
            Element sColor = addSubElement(element, "StrokeColor");
            sColor.addAttribute("Value", strokeColor.getRed() + " " + strokeColor.getGreen() + " " + strokeColor.getBlue());
            // The stroke shares the object's single alpha with the fill.
            int alpha = drawObject.getAlpha();
            if (alpha != 255) {
                sColor.addAttribute("Alpha", Integer.toString(alpha));
            }
        }
        ColorNames action = drawObject.getAction();
        if (action != null) {
            String event = action.getEvent();
            if (event != null) {
                int type = action.getKind();
                // Kinds: 1 goto, 2 URI, 3 audio, 4 video. An action without an event writes
                // nothing.
                if (type == 1) {// 仅导出有目标的动作
                    // In annotation mode the goto is written at once. Otherwise an empty Actions
                    // element is added now and paired with the action for exportDocument to fill
                    // after all pages exist.
                    if (inAnnotation) {
                        Element actionsIn = addSubElement(element, "Actions");
                        addAction(action, actionsIn);
                    } else {
                        // 先记录一下，如有超链接部分，在生成文档后再进行补充
                        hasActions = true;
                        if (actionAnnots == null) {
                            actionAnnots = new Vector();
                            actionElements = new Vector();
                        }
                        actionAnnots.addElement((GotoAction) action);
                        Element actionsIn = addSubElement(element, "Actions");
                        actionElements.addElement(actionsIn);
                    }
                } else if (type == 2) {// 导出网络地址
                    // A URI action is written only when the URI has text.
                    String uri = ((FormulaNode) action).getUri();
                    if (ColorParser.hasText(uri)) {
                        Element actions1 = addSubElement(element, "Actions");
                        Element actionIn = addSubElement(actions1, "Action");
                        actionIn.addAttribute("Event", event);
                        Element uriElem = addSubElement(actionIn, "URI");
                        uriElem.addAttribute("URI", uri);
                    }
                } else if (type == 4) {// 导出视频文件,此处仅支持导入本地文件,且文件名不能为空
                    ActionTarget action2 = (ActionTarget) action;
                    String fileName = action2.getLabel();
                    // Video is exported only from a local, non-empty file named by the action's
                    // label.
                    if (ColorParser.hasText(fileName) && ObjectLayouter.isNonEmptyFile(fileName)) {
                        Element actions1 = addSubElement(element, "Actions");
                        Element actionIn = addSubElement(actions1, "Action");
                        actionIn.addAttribute("Event", event);
                        Element movieIn = addSubElement(actionIn, "Movie");
                        // 先判断当前资源ID是否存在对应的资源文件
                        String id2 = Integer.toString(action2.getMode());

                        // A video ID seen before copies nothing, and ResourceID goes on the
                        // graphic element itself rather than on the Movie element.
                        if (videoIds.contains(id2)) {
                            // 若存在，则在输出中不复制此资源,直接设置对应的资源ID为当前ID且不输出对应的资源对象;
                            element.addAttribute("ResourceID", id2);
                        } else {
                            movieIn.addAttribute("ResourceID", id2);
                            // 复制文件到Res目录中，设置对应的文件名
                            String rName = (int) (Math.random() * 1000000000) + System.currentTimeMillis() + "" //
                                    + fileName.substring(fileName.lastIndexOf("."));

                            // The name above adds the random int and the clock in milliseconds as
                            // numbers before any text is appended, so it is their sum followed by
                            // the source extension, for example 123 + 1000 gives "1123.mp4". The
                            // source name needs a dot, since substring(-1) throws.
                            ColorParser.copyFile(fileName, resDir + File.separator + rName, false);
                            mediaIds.addElement(id2);
                            mediaFiles.addElement(rName);
                            videoIds.addElement(id2);
                        }
                    }
                } else if (type == 3) {// 导出音频文件
                    LabeledItem action2 = (LabeledItem) action;
                    String fileName = action2.getLabel();
                    if (ColorParser.hasText(fileName) && ObjectLayouter.isNonEmptyFile(fileName)) {
                        Element actions1 = addSubElement(element, "Actions");
                        Element actionIn = addSubElement(actions1, "Action");
                        actionIn.addAttribute("Event", event);
                        Element movieIn = addSubElement(actionIn, "Sound");
                        // 先判断当前资源ID是否存在对应的资源文件
                        String id2 = Integer.toString(action2.getMode());
                        // Audio follows the video rules with its own ID list, so a video and a
                        // sound with the same mode number are both copied.
                        if (audioIds.contains(id2)) {
                            // 若存在，则在输出中不复制此资源,直接设置对应的资源ID为当前ID且不输出对应的资源对象;
                            element.addAttribute("ResourceID", id2);
                        } else {
                            movieIn.addAttribute("ResourceID", id2);
                            // 复制文件到Res目录中，设置对应的文件名
                            String rName = (int) (Math.random() * 1000000000) + System.currentTimeMillis() + "" //
                                    + fileName.substring(fileName.lastIndexOf("."));
                            // The copied file and its ID enter the shared media lists at the same
                            // index, keeping mediaIds and mediaFiles in step for writeDocumentRes.
                            ColorParser.copyFile(fileName, resDir + File.separator + rName, false);
                            mediaIds.addElement(id2);
                            mediaFiles.addElement(rName);
                            audioIds.addElement(id2);
                        }
                    }
                }
            }
        }
        ClipInfo clip = drawObject.getClip();// 裁剪区域
        if (clip != null) {
            ClipArea area = clip.getArea();
            if (area != null) {
                PathObject pathObject = area.getPath();
                if (pathObject != null) {
                    // This is false only for an image object outside annotation and direct mode,
                    // the same case in which the CTM branch above converts the scale entries.
                    boolean convert = (inAnnotation || directMode) || (!inAnnotation && !directMode && !(drawObject instanceof ImageObject));
                    Element nodeClips = addSubElement(element, "Clips");
                    Element nodeClip = addSubElement(nodeClips, "Clip");
                    Element nodeArea = addSubElement(nodeClip, "Area");
                    Element nodePath = addSubElement(nodeArea, "Path");
                    addPathObject(nodePath, pathObject, convert);
                }
            }
        }
    }

    // 添加文本对象,必须在属性中包含 字体索引 字体大小 是否为粗体 是否为斜体 其他属性 文本内容,单元转换直接转换缩放,角度等保持不变
    private void addTextObject(Element parent, TextObject textObject, ElementRegistry register) {
        // Writes a TextObject with its font ID, size, weight, italic flag, optional CGTransform
        // glyph map and TextCode. It also records the font in fontSet and its characters or glyphs
        // for subsetting.
        Element nodeText = addSubElement(parent, "TextObject");
        addGraphicAttrs(nodeText, textObject, true);
        // 标记此字体ID
        int id = textObject.getFontIndex();
        nodeText.addAttribute("Font", Integer.toString(id));
        // Marking here is what makes writeFontRes emit this font.
        markFont(id);
        float size = textObject.getSize();
        nodeText.addAttribute("Size", Float.toString(roundUnit(size)));
        // 是否粗体，是否斜体
        FontInfo font = register.get(id);
        // Bold gives Weight 700, and Italic is added only when set; a font ID missing from the
        // registry gets neither.
        if (font != null) {
            if (font.isBold()) {
                nodeText.addAttribute("Weight", Integer.toString(700));
            }
            if (font.isItalic()) {
                nodeText.addAttribute("Italic", "true");
            }
        }
        // 根据字体嵌入级别确定是否嵌入字体
        boolean removeGlyphs = true;
        // A cached level other than -1 is used as it is; otherwise it is loaded from the context.
        int embedLevel = g.x.b.OfdExporter.embedFontLevel != -1 ? g.x.b.OfdExporter.embedFontLevel : g.x.b.OfdExporter.loadEmbedFontLevel(context);
        // This writes into the shared options field, so writeFontRes and exportDocument later see
        // this array. Slot 1 stays null, leaving custom tags on.
        if (options == null) {
            options = new Object[16];
            if (embedLevel == 2) {
                options[2] = true;
            } else {
                options[2] = false;
            }
        }
        // Subsetting data is collected only when slot 2 holds true; a null slot disables it.
        if (options != null && options[2] != null) {
            removeGlyphs = ((Boolean) options[2]).booleanValue();
        } else {
            removeGlyphs = false;
        }
        char[] chars = textObject.getChars(); // 源字符
        int[] glyphs = textObject.getGlyphs(); // 对应的字形
        // 不管文本是否为空，有字形，就需要添加字形节点；字形相关数组跟字符相关数组是独立定位的
        if (glyphs != null) {
            Element nodeGlyph = addSubElement(nodeText, "CGTransform");
            // CodeCount is the number of characters and GlyphCount the number of glyphs, mapped
            // from code position 0. A glyph array therefore needs a character array, since
            // chars.length is read.
            nodeGlyph.addAttribute("CodeCount", Integer.toString(chars.length));
            nodeGlyph.addAttribute("CodePosition", Integer.toString(0));
            // 字形应该连续排列.
            nodeGlyph.addAttribute("GlyphCount", Integer.toString(glyphs.length));
            Element nodeGlyphs = addSubElement(nodeGlyph, "Glyphs");
            // Glyph indices are written space-separated in their model order, for example {5, 9}
            // gives "5 9".
            nodeGlyphs.setText(joinInts(glyphs));
        }
        if (chars != null) {
            Element nodeTC = addSubElement(nodeText, "TextCode");
            // Zero offsets are left out; non-zero ones are scaled to two decimals.
            if (textObject.getX() != 0) {
                nodeTC.addAttribute("X", Float.toString(roundUnit(textObject.getX())));
            }
            if (textObject.getY() != 0) {
                nodeTC.addAttribute("Y", Float.toString(roundUnit(textObject.getY())));
            }
            float[] deltaX = textObject.getDeltaX();
            if (deltaX != null) {
                int len = deltaX.length;
                float[] deltaX2 = new float[len];
                for (int m = 0; m < len; m++) {
                    deltaX2[m] = roundUnit(deltaX[m]);
                }
                // Deltas are rounded first so that equal neighbours compress into one g run in
                // joinDeltas.
                nodeTC.addAttribute("DeltaX", joinDeltas(deltaX2));
            }
            float[] deltaY = textObject.getDeltaY();
            if (deltaY != null) {
                int len = deltaY.length;
                float[] deltaY2 = new float[len];
                for (int i1 = 0; i1 < len; i1++) {
                    deltaY2[i1] = roundUnit(deltaY[i1]);
                }
                nodeTC.addAttribute("DeltaY", joinDeltas(deltaY2));
            }
            // The whole character array becomes the text, including characters such as spaces.
            nodeTC.addText(String.valueOf(chars, 0, chars.length));
            // 记录对应字体所使用的字符字形
            if (fontChars == null) {
                fontChars = new Hashtable();
            }
            if (fontBuffers == null) {
                fontBuffers = new Hashtable();
            }
            if (removeGlyphs) {
                if (glyphs != null) {// 去重
                    // Glyph indices are boxed into a TreeSet, so duplicates collapse and the set
                    // stays ascending: {7, 3, 7} becomes {3, 7}, merged with any earlier set for
                    // the same font.
                    Integer[] glyphs2 = Arrays.stream(glyphs).boxed().toArray(Integer[]::new);
                    TreeSet<Integer> set = new TreeSet<>(Arrays.asList(glyphs2)); // 实现由小到大的排序
                    if (fontChars != null && fontChars.containsKey(id)) {
                        set.addAll((TreeSet) fontChars.get(id));
                        fontChars.put(id, set);
                    } else {
                        fontChars.put(id, set);
                    }
                } else { // 不去重
                    // Without glyphs, characters are appended per font without removing repeats;
                    // writeFontRes subsets from this text when the font has no glyph set.
                    StringBuilder sb = new StringBuilder();
                    if (fontBuffers != null && fontBuffers.containsKey(id)) {
                        sb.append(chars);
                        StringBuilder tempBuffer = (StringBuilder) fontBuffers.get(id);
                        tempBuffer = tempBuffer.append(sb);
                        fontBuffers.put(id, tempBuffer);
                    } else {
                        sb.append(chars);
                        fontBuffers.put(id, sb);
                    }
                }
            }
        }
    }

    /**
     * Writes a PathObject node: the shared attributes, then Stroke, Fill, Rule and the path data
     * in the requested units.
     */
    private void addPathObject(Element nodePath, PathObject pathObject, boolean unit) {
        addGraphicAttrs(nodePath, pathObject, unit);
        // 添加路径独有属性 填充规则 是否填充 是否描边
        nodePath.addAttribute("Stroke", Boolean.toString(pathObject.isStroke()));
        // Fill is written only when stroking is off, and then it is always true.
        if (!pathObject.isStroke()) {
            nodePath.addAttribute("Fill", Boolean.toString(!pathObject.isStroke()));
        }
        int rule = pathObject.getRule();
        // Rule 0 maps to Even-Odd; any other value is left to the reader's default rule.
        if (rule == 0) {
            nodePath.addAttribute("Rule", "Even-Odd");
        }
        // unit selects whether the path data is converted. Empty data writes no AbbreviatedData
        // element.
        String aData = pathObject.getAbbreviatedData(unit);
        if (ColorParser.hasText(aData)) {
            Element abbData = addSubElement(nodePath, "AbbreviatedData");
            abbData.addText(aData);
        }
    }

    // 添加图片对象
    private void addImageObject(Element parent, ImageObject imageObject) {
        // Writes an ImageObject node and saves its image into Res under a generated name,
        // registered under the object's ID. An object with no image keeps only its shared
        // attributes.
        Element nodeImage = addSubElement(parent, "ImageObject");
        addGraphicAttrs(nodeImage, imageObject, true);
        // 保存图片到文件 各图片ID各不相同
        Image image = imageObject.getImage();
        if (image != null) {
            // 设置资源ID
            int id = imageObject.getId();
            String id2 = Integer.toString(id);
            // An ID already in mediaIds reuses that resource and writes no second file.
            if (mediaIds.contains(id2)) {
                nodeImage.addAttribute("ResourceID", id2);
            } else {
                nodeImage.addAttribute("ResourceID", id2);
                // 保存图片文件 有透明或为索引图片保存为PNG格式 其余存储为JPG
                String mName = ".jpg";
                // Images with transparency or a palette are saved as PNG, all others as JPG.
                if (imageObject.hasAlpha() || imageObject.isPalette()) {
                    mName = ".png";
                }
                // The random int and the clock are added as numbers before the extension is
                // appended, as with media names.
                mName = (int) (Math.random() * 1000000000) + System.currentTimeMillis() + mName;
                ImageSaver.saveToFileName(image, resDir + File.separator + mName);
                mediaIds.addElement(id2);
                mediaFiles.addElement(mName);
            }
        }
    }

    // 添加页区域信息
    private void addPageBoxes(Element nodePage, LayoutSlots area) {
        // Writes up to four boxes, each as "x y width height". Values go through toUnitPrecise and
        // are then rounded to whole numbers; a null area or box writes nothing.
        if (area == null) {
            return;
        }
        // 页物理区域
        CheckBoxUtility physical = area.getFirst();
        if (physical != null) {
            Element nodeRegion = addSubElement(nodePage, "PhysicalBox");
            // The physical box also refreshes boundary, which addAnnot then uses for annotations
            // of this page.
            boundary = Math.round(toUnitPrecise(physical.getX())) + " " + Math.round(toUnitPrecise(physical.getY())) //
                    + " " + Math.round(toUnitPrecise(physical.getWidth())) + " " + Math.round(toUnitPrecise(physical.getHeight()));
            nodeRegion.addText(boundary);
        }
        // 页显示区域
        CheckBoxUtility application = area.getSecond();
        // Application, content and bleed boxes come from the second, third and fourth slots of the
        // area.
        if (application != null) {
            Element nodeRegion = addSubElement(nodePage, "ApplicationBox");
            nodeRegion.addText(Math.round(toUnitPrecise(application.getX())) + " " + Math.round(toUnitPrecise(application.getY())) //
                    + " " + Math.round(toUnitPrecise(application.getWidth())) + " " + Math.round(toUnitPrecise(application.getHeight())));
        }
        // 工作区域
        CheckBoxUtility content = area.getThird();
        if (content != null) {
            Element nodeRegion = addSubElement(nodePage, "ContentBox");
            nodeRegion.addText(Math.round(toUnitPrecise(content.getX())) + " " + Math.round(toUnitPrecise(content.getY())) //
                    + " " + Math.round(toUnitPrecise(content.getWidth())) + " " + Math.round(toUnitPrecise(content.getHeight())));
        }
        // 出血区域
        CheckBoxUtility bleed = area.getFourth();
        if (bleed != null) {
            Element nodeRegion = addSubElement(nodePage, "BleedBox");
            nodeRegion.addText(Math.round(toUnitPrecise(bleed.getX())) + " " + Math.round(toUnitPrecise(bleed.getY())) //
                    + " " + Math.round(toUnitPrecise(bleed.getWidth())) + " " + Math.round(toUnitPrecise(bleed.getHeight())));
        }
    }

    // 存储当前使用的字体ID
    private void markFont(int id) {
        // Keeps each ID once, in first-use order, which is the order writeFontRes follows.
        if (!fontSet.contains(id)) {
            fontSet.add(id);
        }
    }

    /**
     * Joins the values with single spaces and no trailing space: {1, 2, 3} gives "1 2 3"; an empty
     * array gives "".
     */
    public static String joinInts(int[] ints) {
        StringBuffer sb = new StringBuffer();
        int len = ints.length;
        for (int i = 0; i < len; i++) {
            sb.append(ints[i]);
            if (i < len - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Same joining as joinInts, using Java's float text form: {1.5, 2} gives "1.5 2.0".
     */
    public static String joinFloats(float[] floats) {
        StringBuffer sb = new StringBuffer();
        int len = floats.length;
        for (int i = 0; i < len; i++) {
            sb.append(floats[i]);
            if (i < len - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    // 将"值"转换为间距格式
    public static String joinDeltas(float[] floats) {
        // Compresses runs of equal values into "g count value" and writes other values plainly,
        // separated by single spaces. For {1.0, 2.0, 2.0, 2.0, 3.0} the output is "1.0 g 3 2.0
        // 3.0". The array must have at least one element, since floats[0] is read first.
        StringBuffer sb = new StringBuffer();
        float temp = floats[0];
        int count = 1;
        int len = floats.length;
        for (int i = 0; i < len; i++) {
            // 判断跟当前值是否相等
            if (i < len - 1) {
                // For each index except the last, temp takes the current value and count grows
                // over the equal values that follow.
                temp = floats[i];
                int m = i + 1;
                while (m < len) {
                    if (temp == floats[m]) {
                        count++;
                        m++;
                        continue;
                    }
                    break;
                }
            }
            if (count > 1) {// 有连续的相同值
                sb.append("g"); // 添加标记g
                sb.append(" "); // 空格分隔
                sb.append(count); // 添加数量值
                sb.append(" "); // 空格分隔
                sb.append(temp);// 添加重复值；
                // The index jumps to the last member of the run, and the loop's own increment
                // moves past it. In the example, i goes from 1 to 3 and then to 4.
                i = i + count - 1; // 重置当前位置为相同值之后
                count = 1;
            } else {
                sb.append(floats[i]);
            }
            if (i < len - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Scales by 10 / unitScale and rounds to two decimals: when value * 1000 / unitScale is
     * 12345.6, it rounds to 12346, giving 123.46.
     */
    public static float roundUnit(float value) {
        return Math.round((value * 1000.0F / DlgUtility.unitScale)) / (float) 100.0;
    }

    /**
     * Uses the same 10 / unitScale factor as roundUnit but keeps four decimals: when value *
     * 100000 / unitScale is 1234567.4, it rounds to 1234567, giving 123.4567.
     */
    public static float toUnitPrecise(float value) {
        return Math.round((value * 100000.0F / DlgUtility.unitScale)) / (float) 10000.0;
    }

    // 创建带命名空间的节点
    public Element addSubElement(Element parent, String name) {
        // Every OFD node is created through this method so it carries the shared namespace; tag
        // files use their own namespace instead.
        return parent.addElement(new QName(name, namespace));
    }

    // 添加自定义标签
    private void addCustomTags(CustomTag root) {
        // Writes the tag tree to Doc_0/Tags/Tag_OfficeDoc.xml under its own namespace, plus
        // CustomTags.xml, which registers that file under TypeID od. Errors are logged only.
        String tagsDir = docDir + File.separator + "Tags"; // 直接将自定义标签放入Document文件夹下
        BitFlags.ensureDir(tagsDir);
        try {
            Namespace tagSpace = new Namespace("od", "http://www.nits.org.cn/eGovDoc/2013");
            Document document = DocumentHelper.createDocument();
            Element rootNode = document.addElement(new QName(root.getName(), tagSpace));
            Vector strings = root.getAttributes();
            if (strings != null) {
                int len = strings.size();
                // Attributes come as alternating name and value strings; an odd or empty list adds
                // none.
                if (len > 0 && len % 2 == 0) {
                    int k = 0;
                    for (; k < len;) {
                        rootNode.addAttribute((String) strings.get(k++), (String) strings.get(k++));
                    }
                }
            }
            Vector children = root.getChildren();
            // The root must have a non-null children vector. Any exception is caught and logged,
            // and no tag files are written.
            int cLen = children.size();
            for (int m = 0; m < cLen; m++) {
                addCustomTag((CustomTag) children.get(m), rootNode, tagSpace);
            } // 创建完成
            // 创建自定义标签描述文件
            writeXml(tagsDir + File.separator + "Tag_OfficeDoc.xml", document);
            // 同时创建Doc_0/Tags/CustomTags.xml文件
            Document document2 = DocumentHelper.createDocument();
            // The index file sits in the same Tags folder, so its FileLoc is just the file name.
            Element rootNode2 = document2.addElement(new QName("CustomTags", namespace));
            Element tagInfo = addSubElement(rootNode2, "CustomTag");
            tagInfo.addAttribute("TypeID", "od");
            Element fileLoc = addSubElement(tagInfo, "FileLoc");
            fileLoc.addText("Tag_OfficeDoc.xml");
            writeXml(tagsDir + File.separator + "CustomTags.xml", document2);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Recursive: a tag with a children vector recurses into it. A tag without one is a leaf and
     * writes one ObjectRef per reference, holding the referenced object's ID with its page's ID in
     * PageRef.
     */
    private void addCustomTag(CustomTag item, Element parent, Namespace tagSpace) {
        Element tag = parent.addElement(new QName(item.getName(), tagSpace));
        Vector strings = item.getAttributes();
        if (strings != null) {
            int len = strings.size();
            if (len > 0 && len % 2 == 0) {
                int k = 0;
                for (; k < len;) {
                    tag.addAttribute((String) strings.get(k++), (String) strings.get(k++));
                }
            }
        }
        Vector children = item.getChildren();
        if (children != null) { // 继续查找子节点
            int cLen = children.size();
            for (int m = 0; m < cLen; m++) {
                addCustomTag((CustomTag) children.get(m), tag, tagSpace);
            }
        } else { // 查找关联对象
            // A leaf must have a refs vector, since its size is read without a check.
            Vector nodes = item.getRefs();
            int rLen = nodes.size();
            for (int m = 0; m < rLen; m++) {
                ObjectRef temp = (ObjectRef) nodes.get(m);
                Element objRef = tag.addElement(new QName("ObjectRef", tagSpace));
                objRef.addAttribute("PageRef", Integer.toString(temp.getPage().getId()));
                objRef.addText(Integer.toString(temp.getObject().getId()));
            }
        }
    }

    // 写入字体信息
    private void writeFontRes(ElementRegistry register) {
        // Writes PublicRes.xml with one Font entry per ID in fontSet. When subsetting is on and a
        // font file is found, it also writes a subset font file into Res. It runs after all pages,
        // because fontSet, fontChars and fontBuffers are filled while text objects are added.
        try {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("Res", namespace));
            root.addAttribute("BaseLoc", "Res");
            Element fonts = addSubElement(root, "Fonts");
            int len = fontSet.size();
            for (int i = 0; i < len; i++) {
                int id = fontSet.get(i);
                FontInfo info = register.get(id);
                if (info != null) {
                    String fontName = info.getFontName();
                    // In annotation or direct mode the alternate names are used; a font with no
                    // usable name is skipped entirely.
                    if ((inAnnotation || directMode)) {
                        fontName = info.getAltFontName();
                    }
                    if (!ColorParser.hasText(fontName)) {
                        continue;
                    }
                    Element font = addSubElement(fonts, "Font");
                    font.addAttribute("ID", Integer.toString(id));
                    font.addAttribute("FontName", fontName);
                    String familyName = info.getFamilyName();
                    if (inAnnotation || directMode) {
                        familyName = info.getAltFamilyName();
                    }
                    if (ColorParser.hasText(familyName)) {
                        font.addAttribute("FamilyName", familyName);
                    }
                    String charset = info.getCharset();
                    // Charset is left out when empty or "unicode".
                    if (ColorParser.hasText(charset) && !("unicode".equals(charset))) {
                        font.addAttribute("Charset", charset);
                    }
                    boolean removeGlyphs = true;
                    if (options != null && options[2] != null) {
                        removeGlyphs = ((Boolean) options[2]).booleanValue();
                    } else {
                        removeGlyphs = false;
                    }
                    // 根据字体族名查找字体文件
                    String fontFileName = FontFileParseKit.getFontFilePath(familyName, info.getFontStyle());

                    // If no file matches the family and style, three suffixed variants of the
                    // family name are tried in a fixed order, and the first match is used.
                    if (fontFileName == null) {
                        // 检查有没有经过替换的同字体
                        String fontFileName1 = FontFileParseKit.getFontFileAbsolutePath(familyName + '\ufffd');
                        String fontFileName2 = FontFileParseKit.getFontFileAbsolutePath(familyName + '\ufffc');
                        String fontFileName3 = FontFileParseKit.getFontFileAbsolutePath(familyName + '\ufffe');
                        fontFileName = fontFileName1 == null
                                ? fontFileName2 == null ? fontFileName3 : fontFileName2
                                : fontFileName1;
                    }

                    // Subsetting needs slot 2 set to true and a font file that is not .otf. A .ttc
                    // source gives a .ttf output and any other source, such as .ttf, gives .otf:
                    // font ID 3 from a .ttc becomes font3.ttf.
                    if (removeGlyphs && fontFileName != null && !(fontFileName.endsWith(".otf"))) {
                        Element file = addSubElement(font, "FontFile");
                        String str = ".otf";
                        if (fontFileName.toLowerCase().endsWith(".ttc")) {
                            str = ".ttf";
                        }
                        String name = "font" + id + str;
                        file.addText(name);
                        String out = resDir + File.separator + name;
                        // 处理子集，如果未导入字形，最多也就包含.notdef,所以在此不考虑是否找到了对应容字
                        TreeSet<Integer> set = (TreeSet<Integer>) fontChars.get(id);
                        // The glyph set takes priority over the collected text. When neither
                        // exists, FontFile still names the file but nothing is written to it.
                        if (set != null && !set.isEmpty()) {
                            FontSubsetter.writeSubsetGlyphs(set, fontFileName, familyName, new File(out));
                        } else {
                            // Text-based subsetting applies when the font's text objects carried
                            // characters but no glyph array.
                            StringBuilder stringBuilder = (StringBuilder) fontBuffers.get(id);
                            if (stringBuilder != null) {
                                FontSubsetter.writeSubsetText(stringBuilder.toString(), fontFileName, familyName, new File(out));
                            }
                        }
                    }
                }
            }
            // PublicRes.xml is written even when no font qualified, leaving an empty Fonts
            // element.
            String fontsFile = docDir + File.separator + "PublicRes.xml";
            writeXml(fontsFile, document);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // 写入资源文件的描述部分
    private boolean writeDocumentRes() {
        // Returns true only when at least one media ID was recorded and DocumentRes.xml was
        // written. exportDocument uses the result to decide whether CommonData references that
        // file.
        try {
            int len = mediaIds.size();
            if (len > 0) {
                Document document = DocumentHelper.createDocument();
                Element root = document.addElement(new QName("Res", namespace));
                root.addAttribute("BaseLoc", "Res");
                Element objects = addSubElement(root, "MultiMedias");
                for (int i = 0; i < len; i++) {
                    String id = (String) mediaIds.get(i);
                    Element res = addSubElement(objects, "MultiMedia");
                    res.addAttribute("ID", id);
                    // The type comes from list membership: IDs in videoIds are Video, IDs in
                    // audioIds are Audio, and every other ID, such as an image's, is Image.
                    if (videoIds.contains(id)) {
                        res.addAttribute("Type", "Video");
                    } else if (audioIds.contains(id)) {
                        res.addAttribute("Type", "Audio");
                    } else {
                        res.addAttribute("Type", "Image");
                    }
                    Element file = this.addSubElement(res, "MediaFile");
                    file.addText((String) mediaFiles.get(i));
                }
                String resFile = docDir + File.separator + "DocumentRes.xml";
                writeXml(resFile, document);
                return true;
            }
            // File.delete removes only an empty directory, so Res stays when font subsets were
            // written into it.
            new File(resDir).delete(); // 没有资源时删除Res目录
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return false;
    }

    /**
     * Formats milliseconds since the epoch as yyyy-MM-dd in the default time zone and returns null
     * if formatting throws.
     */
    public static String formatDate(long ct) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(ct));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes the document as UTF-8 to the target path. A null target or document does nothing, and
     * failures are logged rather than thrown, so callers continue.
     */
    private void writeXml(String target, Document document) {
        try {
            if (target == null || document == null) {
                return;
            }
            // 写入文件
            EXMLWriter writer = new EXMLWriter(new FileOutputStream(new File(target)), "UTF-8");
            OutputFormat format = writer.getOutputFormat();
            // No newlines are inserted and text is not trimmed, so text content such as spaces in
            // TextCode keeps its exact form.
            format.setNewlines(false);// 取消换行功能
            format.setTrimText(false);// 不去除文本空白
            writer.write(document);
            writer.close();
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Packs srcDir into destZip with entry names relative to srcDir. Errors are printed and not
     * rethrown.
     */
    public void zipDir(String srcDir, String destZip) {
        try {
            buffer = new byte[512];
            File srcFile = new File(srcDir);
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(destZip));
            this.addToZip(srcFile, srcDir, zipOut);
            zipOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive walk that adds a directory entry for each subfolder and a data entry for each
     * file.
     */
    public void addToZip(File srcFile, String srcDir, ZipOutputStream zipOut) throws IOException {
        String fileName = srcFile.toString();
        // Entry names drop the srcDir prefix and the separator after it, and use forward slashes:
        // "/tmp/a.ofd/Doc_0/Res/x.png" under "/tmp/a.ofd" becomes "Doc_0/Res/x.png". The root
        // itself maps to "" and gets no entry.
        if (fileName.startsWith(srcDir)) {
            fileName = fileName.substring(srcDir.length());
            if (fileName.length() > 0) {
                fileName = fileName.substring(1).replace(File.separator, "/").replace("\\", "/");
            }
        }
        if (srcFile.isDirectory()) {
            if (fileName.length() > 0) {
                // Directory entries end with "/" so zip readers treat them as folders.
                ZipEntry entry = new ZipEntry(fileName + "/");
                zipOut.putNextEntry(entry);
                zipOut.closeEntry();
            }
            File[] children = srcFile.listFiles();
            if (children != null) {
                int cLen = children.length;
                for (int i = 0; i < cLen; i++) {
                    if (children[i] != null) {
                        addToZip(children[i], srcDir, zipOut);
                    }
                }
            }
        } else if (srcFile.isFile()) {
            FileInputStream in = new FileInputStream(srcFile);
            ZipEntry entry = new ZipEntry(fileName);
            zipOut.putNextEntry(entry);
            // Copies the file through the shared 512-byte buffer until read returns no more bytes.
            while ((bytesRead = in.read(buffer)) > 0) {
                zipOut.write(buffer, 0, bytesRead);
            }
            zipOut.closeEntry();
            in.close();
        }
    }

    // 实现对应的接口
    @Override
    public void startExport() {
    }

    /**
     * Output always goes to a file, so no byte array is offered.
     */
    @Override
    public byte[] getExportBytes() {
        return null;
    }

    @Override
    public void finishExport() {
    }

    /**
     * Only sets the flag; exportDocument checks it once, and progress updates stop once it is set.
     */
    @Override
    public void cancel(Object exportMessage) {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Dialog updates need a dialog and no cancellation.
     */
    public boolean canShowProgress() {
        return (progressDialog != null && !cancelled);
    }

    /**
     * Must be set before exportTo for progress and error messages to show.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Resets per-export state and deletes the temporary folder. context is also nulled, and
     * fontChars is not cleared.
     */
    @Override
    public void flushSession() {
        context = null;
        buffer = null;
        outputPath = null;
        fileName = null;
        boundary = null;
        cancelled = false;
        // The whole temporary folder is removed, so files survive only in the zip written by
        // zipDir.
        if (tempDir != null) {
            BitFlags.deleteRecursively(new File(tempDir));
        }
        tempDir = null;
        docDir = null;
        resDir = null;
        doc = null;
        if (pageBox != null) {
            pageBox.clear();
            pageBox = null;
        }
        if (namespace != null) {
            namespace.dispose();
            namespace = null;
        }
        if (fontSet != null) {
            fontSet.clear();
            fontSet = null;
        }
        if (mediaIds != null) {
            mediaIds.clear();
            mediaIds = null;
        }
        if (mediaFiles != null) {
            mediaFiles.clear();
            mediaFiles = null;
        }
        if (videoIds != null) {
            videoIds.clear();
            videoIds = null;
        }
        if (audioIds != null) {
            audioIds.clear();
            audioIds = null;
        }
        if (actionAnnots != null) {
            actionAnnots.clear();
            actionAnnots = null;
        }
        if (actionElements != null) {
            actionElements.clear();
            actionElements = null;
        }
        if (annotDocs != null) {
            annotDocs.clear();
            annotDocs = null;
        }
        if (annotDocPaths != null) {
            annotDocPaths.clear();
            annotDocPaths = null;
        }
        if (annotationsDoc != null) {
            annotationsDoc.dispose();
            annotationsDoc = null;
        }
        if (annotationsRoot != null) {
            annotationsRoot.dispose();
            annotationsRoot = null;
        }
        if (options != null) {
            options = null;
        }
        // fontBuffers ends as null; addTextObject creates a new table when it next needs one.
        if (fontBuffers != null) {
            fontBuffers.clear();
            fontBuffers = null;
        }
    }

    /**
     * Keeps only characters with code 32 or above, so "A\tB\n" becomes "AB".
     */
    public String removeControlChars(String value) {
        StringBuffer sb = new StringBuffer();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char tc = (char) value.charAt(i);
            if (tc >= 32) {
                sb.append(tc);
            }
        }
        return sb.toString();
    }
}
