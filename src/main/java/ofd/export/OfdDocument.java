/*
 * Reads an OFD package (a ZIP of XML parts) into an in-memory document model and hands it to the
 * application as a file session. writeToSession first extracts the archive into a work directory.
 * parseRoot then reads OFD.xml and walks DocBody, going into Document.xml for common data,
 * resources, pages, layers and graphic objects, then outlines, bookmarks, annotations, custom tags
 * and finally signatures. The parse methods share state through tables filled as they go: media
 * paths by resource ID, pages and template pages by ID, graphic objects by ID, and pending page
 * destinations. Because of this, a part can resolve references only to things read before it.
 * Static helpers detect the format from a file or from bytes, and every length read passes through
 * toUnits.
 */
package ofd.export;

import app.core.io.FileSession;
import app.office.color.BitFlags;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.format2.BufferedRandomAccessFile;
import app.format2.RandomAccessBuffer;
import g.x.b.OfdExporter;
import app.model.shape.ActionTarget;
import app.model.shape.ActionTarget2;
import app.model.shape.AttrOps;
import app.model.shape.Big5FontNameComparator;
import app.model.shape.Binder;
import app.model.shape.BorderWidths;
import app.model.shape.CachedLayoutEngine;
import app.model.shape.CellRange;
import app.model.shape.CellStyle;
import app.model.shape.CellVisitState;
import app.model.shape.ChartPreviewModel;
import app.model.shape.CheckBoxUtility;
import app.model.shape.ColorNames;
import app.model.shape.Config;
import app.model.shape.DialogConfig;
import app.model.shape.Destination;
import app.model.shape.Dispatch;
import app.model.shape.FormulaNode;
import app.model.shape.GradientFill;
import app.model.shape.LabeledItem;
import app.model.shape.LayoutSlots;
import app.model.shape.LeaderResolver;
import app.model.shape.LineChain;
import app.model.shape.PathShape;
import app.model.shape.SheetHost;
import app.model.shape.TreeNode;
import app.numfmt.NumberParser;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.DocumentInfo;
import emo.doors.DocumentView;
import emo.ebeans.UIConstants;
import emo.uof.handlers.NameUtils;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.milato.Attribute;
import org.milato.Element;
import org.milato.io.ESAXReader;

/**
 * Session for one OFD source, given either as a file or as bytes. writeToSession must run before
 * getStatus or getSessionInfo mean anything. flushSession drops the parsed state and lookup tables
 * once the model has been handed over.
 */
public class OfdDocument implements FileSession {

    /**
     * 运行环境
     */
    public AppContext2 context;

    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 源文件数据
     */
    private byte[] data;

    /**
     * 工作目录
     */
    public String workDir;

    /**
     * 文档格式标识，解析为 OFD 文档后为 38，否则为 -1
     */
    private int formatVersion = -1;

    /**
     * 文件会话
     */
    private DocumentView docView;

    /**
     * 文档模型句柄
     */
    private ChartPreviewModel document;

    /**
     * 文档中的多媒体资源文件
     */
    private Hashtable mediaFiles;

    /**
     * 页面
     */
    private Hashtable pagesById;

    /**
     * 注解或者对象引用的对象
     */
    private Hashtable objectsById;

    /**
     * 目标页面
     */
    private Vector destPageIds;

    /**
     * 跳转
     */
    private Vector destinations;

    /**
     * 构造函数
     */
    public OfdDocument(File file) {
        // The extraction directory is derived from the source file. Parsing appends names such as
        // OFD.xml straight onto workDir by string concatenation, so the directory string is
        // expected to end with a path separator.
        this.filePath = file.getPath();
        /*获取工作目录*/
        this.workDir = BitFlags.getExtractDir(file);
    }

    /**
     * 构造函数
     */
    public OfdDocument(byte[] data, String fileName) {
        // Keeping the bytes makes writeToSession use this class's own unzip, which reads from
        // memory. fileName is never opened as a file; it only names the session when
        // getSessionInfo creates the document entry.
        this.data = data;
        this.filePath = fileName;
        // No source file exists here, so the extraction directory is obtained without one.
        this.workDir = BitFlags.getExtractDir(null);
    }

    /**
     * 解压并解析文档
     */
    @Override
    public void writeToSession(AppContext2 context, int property)
            throws Exception {
        /*0.获取句柄*/
        this.context = context;
        /*1.解压缩*/
        if (this.data == null)
            BitFlags.unzip(this.filePath, this.workDir);
        else
            this.unzip(this.filePath, this.workDir);
        /*2.开始文档解析*/
        this.parseRoot();
    }

    /**
     * 解析根配置文件
     */
    private void parseRoot() {
        // An exception here, or in a called parse method that has no handler of its own, ends the
        // whole pass and is only logged. Any state set before the failure, such as formatVersion
        // or pages already registered, stays in place.
        try {
            /*1.读取 OFD.xml*/
            final String path_ = this.workDir + "OFD.xml";
            // readXml returns null for a missing or malformed OFD.xml. The root name check ignores
            // case. Either failure returns with formatVersion still -1, so getStatus reports the
            // package as not OFD.
            final Element xmlElement = this.readXml(path_);
            if (xmlElement == null
                    || !"OFD".equalsIgnoreCase(xmlElement.getName()))
                return;
            /*2.判断是否是OFD 版式文档*/
            final String version = xmlElement.attributeValue("Version");
            final String docType = xmlElement.attributeValue("DocType");
            // Returns early only when the version does not start with "1." and DocType is OFD.
            // Every other combination of the two attributes is accepted and marked as OFD.
            if (!version.startsWith("1.") && "OFD".equalsIgnoreCase(docType))
                return;
            /*3.标记为 OFD 格式*/
            this.formatVersion = 2 * 19;
            /*4.生成文档对象*/
            this.document = new ChartPreviewModel();
            /*5.获取根节点*/
            Element docRoot;
            // The model is created and the format is marked before DocBody is looked up. A package
            // whose OFD.xml has no DocBody therefore still reports 38, with an empty model.
            docRoot = xmlElement.element("DocBody");
            if (docRoot == null)
                return;
            /*6.获取 DocBody 下的元素节点*/
            final List list = docRoot.elements();
            final int size = list.size();
            // DocBody children are handled in file order. parseSignatures attaches stamps to pages
            // found in pagesById, so a Signatures entry only finds pages when it follows the
            // DocRoot whose Document.xml registered them.
            for (int i = 0; i < size; i++) {
                Element element = (Element) list.get(i);
                String name_ = element.getName();
                if ("DocInfo".equals(name_))
                    this.parseDocInfo(element);
                else if ("DocRoot".equals(name_)) {
                    // DocRoot text is a path relative to the work directory; for example
                    // Doc_0/Document.xml becomes workDir plus Doc_0/Document.xml. Empty text, or a
                    // missing or zero-length file, skips the entry without any error.
                    String docRootPath = element.getText();
                    if (!ColorParser.hasText(
                            docRootPath))
                        continue;
                    String path = this.workDir + docRootPath;
                    if (!ObjectLayouter.isNonEmptyFile(
                            path))
                        continue;
                    this.parseDocument(path);
                } else if ("Signatures".equals(name_)) {
                    // The signature list path is resolved against the work directory in the same
                    // way as DocRoot, and the same empty-text and missing-file checks apply.
                    String signaturesPath = element.getText();
                    if (!ColorParser.hasText(
                            signaturesPath))
                        continue;
                    String path = this.workDir + signaturesPath;
                    if (!ObjectLayouter.isNonEmptyFile(path))
                        continue;
                    this.parseSignatures(path);
                }
            }
        } catch (Exception e) {
            // Only logged; the caller of writeToSession gets no exception from parsing.
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析签名列表
     */
    private void parseSignatures(String path) {
        // The list file is ignored unless its root element is named exactly Signatures; this
        // comparison is case-sensitive, unlike the one for OFD.xml.
        Element element = this.readXml(path);
        if (element == null || !"Signatures".equals(element.getName()))
            return;
        // directory keeps everything up to and including the last '/', so the signature files are
        // looked up next to the list file rather than at the package root.
        String directory = path.substring(0, path.lastIndexOf("/") + 1);
        List list = element.elements("Signature");
        for (int i = 0; i < list.size(); i++) {
            Element docRoot = (Element) list.get(i);
            String baseLoc = docRoot.attributeValue("BaseLoc");
            /*从 Sign_ 开始的相对路径*/
            String signtureXml = baseLoc.substring(baseLoc.lastIndexOf("Sign_"));
            if (!ColorParser.hasText(signtureXml))
                continue;
            String path_ = directory + signtureXml;
            if (!ObjectLayouter.isNonEmptyFile(path_))
                continue;
            parseSignature(path_);
        }
    }

    /**
     * Builds one image object per signature file. SignedInfo/StampAnnot supplies the stamp's
     * geometry and the body layer of the page it names; SignedValue supplies the image, cut out of
     * the signature data file at the PNG signature. Children are read in order and share de and
     * layer, so SignedValue only attaches an image when a SignedInfo with a resolvable page came
     * before it.
     */
    private void parseSignature(String path) {
        // 读取 signature.xml >>> signature<SignedInfo> >> StampAnnot >> SignedValue
        Element element = this.readXml(path);
        if (element == null || !"Signature"
                .equals(element.getName()))
            return;
        String directory = path.substring(0, path
                .lastIndexOf("/") + 1);
        /*获取根节点的元素列表*/
        List list_ = element.elements();
        /*印章图像*/
        CellRange layer = null;
        // One image object carries both the stamp position read from SignedInfo and the image path
        // set from SignedValue.
        CellVisitState de = new CellVisitState(document);
        for (int i = 0; i < list_.size(); i++) {
            /*获取元素*/
            Element element_ = (Element) list_.get(i);
            /*类型*/
            String type = element_.getName();
            // 包含页面关系
            if ("SignedInfo".equals(type)) {
                Element stampAnnot = element_.element("StampAnnot");
                if (stampAnnot != null) {
                    // PageRef must match a key in pagesById, which page and template-page parsing
                    // fill. Pages must therefore already be parsed when signatures are read.
                    String page = stampAnnot.attributeValue("PageRef");
                    if (!ColorParser.hasText(page))
                        continue;
                    // parseGraphicState copies Boundary, CTM, line style and colours from
                    // StampAnnot into de. When StampAnnot has an ID it also registers de in
                    // objectsById.
                    parseGraphicState(stampAnnot, de);
                    LeaderResolver page_ = (LeaderResolver) pagesById.get(page);
                    if (page_ != null) {
                        // The stamp goes on the page's body layer. A page without a body layer
                        // leaves layer null, and no image is attached later.
                        layer = page_.getLayer(CellRange.BODY);
                    }
                }
            } else if ("SignedValue".equals(type)) {
                String docRootPath = element_.getText();
                if (!ColorParser.hasText(docRootPath))
                    continue;
                // Only the file name of SignedValue is kept and looked up in the signature file's
                // own directory, whatever folders its text names.
                String filename = docRootPath.substring(docRootPath.lastIndexOf("/") + 1);

                String filePath = directory + filename;
                if (!ObjectLayouter.isNonEmptyFile(filePath))
                    continue;
                // 02. signature signedValue
                if (filePath.endsWith(".dat") && layer != null) {
                    // Sign_20/SignedValue.dat,
                    File file = new File(filePath);
                    // findPngOffset scans only the first 1024 bytes and returns -1 when the
                    // signature is not there. Only a result above 0 goes on to extraction; 0 and
                    // -1 both leave the layer unchanged.
                    int pngOffset = findPngOffset(file);
                    if (pngOffset > 0) {
                        // 替换掉后缀
                        String pngPath = filePath.replace(".dat", ".png");
                        // The extracted image is written to pngPath, which de then references as
                        // its PNG image.
                        BitFlags.copyFromOffset(file, new File(pngPath), pngOffset);

                        de.setImagePath(pngPath);
                        de.setPngImage(true);
                        // de 除了图片还有坐标信息
                        Vector v2 = layer.getAnnotations() != null ? layer.getAnnotations() : new Vector();
                        v2.add(de);
                        layer.setAnnotations(v2);
                    }

                }

            }
        }
    }

    /**
     * Returns the index of the first eight-byte PNG signature in the file's first 1024 bytes, or
     * -1 when none is there or reading fails. A single read fills the buffer; bytes it does not
     * fill stay zero and never match the signature's first byte.
     */
    public int findPngOffset(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[1024]; // assume PNG header is within the first 1024 bytes
            raf.read(buffer);
            // The bound i + 7 < length keeps all eight compared bytes inside the buffer, so index
            // 1016 is the last start position checked.
            for (int i = 0; i + 7 < buffer.length; i++) {
                // check for PNG header bytes
                if (buffer[i] == (byte) 0x89 && buffer[i + 1] == (byte) 0x50
                        && buffer[i + 2] == (byte) 0x4E && buffer[i + 3] == (byte) 0x47
                        && buffer[i + 4] == (byte) 0x0D && buffer[i + 5] == (byte) 0x0A
                        && buffer[i + 6] == (byte) 0x1A && buffer[i + 7] == (byte) 0x0A) {
                    return i;
                }
            }
        } catch (IOException e) {
            // Read errors are printed and the method falls through to return -1.
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 解析文档基础信息
     */
    private void parseDocInfo(final Element docInfo) {
        // Exceptions are logged here, so a faulty DocInfo does not stop the remaining DocBody
        // entries.
        try {
            /*创建实例*/
            final CellStyle resource_ = new CellStyle();
            /*提取元素*/
            final List list = docInfo.elements();
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                /*获取元素*/
                final Element element = (Element) list.get(i);
                /*类型*/
                final String type = element.getName();
                /*文档信息（暂不读取）*/
                if ("Title".equals(type))
                    continue;
                else if ("Author".equals(type))
                    continue;
                else if ("Subject".equals(type))
                    continue;
                else if ("Abstract".equals(type))
                    continue;
                else if ("CreationDate".equals(type))
                    continue;
                else if ("ModDate".equals(type))
                    continue;
                else if ("DocUsage".equals(type))
                    continue;
                else if ("Keywords".equals(type))
                    continue;
                else if ("CreationDate".equals(type))
                    continue;
            }
            // Relies on document having been created by parseRoot before the DocBody loop started.
            this.document.setDocInfo(resource_);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析文档配置文件
     */
    private void parseDocument(final String path) {
        // A failure is logged and ends this Document.xml. Sections already applied to the model
        // stay, and the final destination resolution is skipped.
        try {
            /*1.读取配置文件*/
            final Element docuXml = this.readXml(path);
            // The root name match ignores case; any other root ends the method without changes.
            if (docuXml == null || !"Document".equalsIgnoreCase(
                    docuXml.getName()))
                return;
            /*2.父目录*/
            final String directory = path.substring(0, path
                    .lastIndexOf("/") + 1);
            /*3.获取根节点的元素列表*/
            final List list_ = docuXml.elements();
            final int size = list_.size();
            // Sections are handled in file order, and the order matters. CommonData fills
            // mediaFiles and the template pages that Pages then uses. Annotations and CustomTags
            // look up pages, and objects, that Pages registered.
            for (int i = 0; i < size; i++) {
                /*3.1 获取元素*/
                Element element = (Element) list_.get(i);
                /*3.2 元素的类型*/
                String type = element.getName();
                /*3.3 解析公共数据*/
                if ("CommonData".equals(type))
                    this.parseCommonData(element, directory);
                /*3.4 解析页信息*/
                else if ("Pages".equals(type)) {
                    /*提取页信息元素的子元素 Page*/
                    List list = element.elements("Page");
                    int size_ = list.size();
                    // One slot per Page element. A Page with no BaseLoc or no file leaves null at
                    // its index, so array positions keep matching element order.
                    final LeaderResolver[] pages = new LeaderResolver[size_];
                    for (int j = 0; j < size_; j++) {
                        Element page = (Element) list.get(j);
                        // The page ID stays text for the pagesById key, which must match PageRef
                        // and PageID text exactly. parsePage stores it as a number, 0 when it is
                        // not numeric.
                        String id = page.attributeValue("ID");
                        String path_ = page.attributeValue("BaseLoc");
                        if (!ColorParser.hasText(path_))
                            continue;
                        String path__ = directory + path_;
                        if (!ObjectLayouter.isNonEmptyFile(path__))
                            continue;
                        pages[j] = this.parsePage(path__, id);
                        if (this.pagesById == null)
                            this.pagesById = new Hashtable();
                        // Pages share the table with template pages, so a page and a template with
                        // the same ID text replace each other.
                        this.pagesById.put(id, pages[j]);
                    }
                    // setPages runs once for each Pages element, and its array includes any null
                    // slots.
                    this.document.setPages(pages);
                }
                /*3.3 索引属性*/
                else if ("Outlines".equals(type))
                    this.parseOutlines(element);
                /*3.4 权限属性*/
                else if ("Permissions".equals(type))
                    this.parsePermissions(element);
                /*3.5 动作*/
                else if ("Actions".equals(type))
                    continue;
                /*3.6 偏好*/
                else if ("VPreferences".equals(type))
                    this.parsePreferences(element);
                /*3.7 书签*/
                else if ("Bookmarks".equals(type))
                    this.parseBookmarks(element);
                /*3.8 注释*/
                else if ("Annotations".equals(type)) {
                    String path_ = element.getText();
                    if (!ColorParser.hasText(path_))
                        continue;
                    // Annotation and custom tag list paths are resolved against Document.xml's
                    // directory, not the work directory.
                    path_ = directory + path_;
                    if (!ObjectLayouter.isNonEmptyFile(path_))
                        continue;
                    this.parseAnnotations(path_, directory);
                }
                /*3.9 隐藏数据的标记*/
                else if ("CustomTags".equals(type)) {
                    String path_ = element.getText();
                    if (!ColorParser.hasText(path_))
                        continue;
                    path_ = directory + path_;
                    if (!ObjectLayouter.isNonEmptyFile(path_))
                        continue;
                    this.parseCustomTags(path_, directory);
                }
                /*3.10 嵌入的文件*/
                else if ("Attachments".equals(type))
                    continue;
                /*3.11 扩展属性*/
                else if ("Extensions".equals(type))
                    continue;
            }
            /*4.将文档中的目标添加到对应的页面*/
            if (this.destPageIds == null || this.pagesById == null)
                return;
            // destPageIds and destinations are parallel: index i of one pairs with index i of the
            // other, because parseDest adds to both together.
            int size_ = this.destPageIds.size();
            for (int i = 0; i < size_; i++) {
                String pageId = (String) this.destPageIds.get(i);
                LeaderResolver page = null;
                Destination dest = (Destination) this.destinations.get(i);
                /*在文档中找页面去*/
                page = (LeaderResolver) this.pagesById.get(pageId);
                if (page != null)
                    dest.setPage(page);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析公共数据节点信息
     *
     * @param commonData 公共数据配置节点
     * @param directory  文档所在目录
     */
    private void parseCommonData(final Element commonData, final String directory) {
        // The page area is collected into a new holder that goes to the model only after the loop.
        // An exception midway leaves the model without common data, but keeps fonts, media and
        // templates already registered.
        try {
            /*1.页面区域*/
            final Dispatch csMgr = new Dispatch();
            /*2.提取节点*/
            final List list = commonData.elements();
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                /*2.1 提取元素信息*/
                Element element = (Element) list.get(i);
                String type = element.getName();
                /*2.2 获取最大图元 ID*/
                if ("MaxUnitID".equals(type)) {
                    /*读出最大图元ID*/
                    final int maxUnitId = NumberParser.parseInt(element.getText(), 0);
                    /*设置到文档*/
                    this.document.setMaxUnitId(maxUnitId);
                }
                /*2.3 获取页面区域*/
                else if ("PageArea".equals(type)) {
                    // A later PageArea replaces an earlier one in the same holder.
                    csMgr.setPageArea(this.parsePageArea(element));
                }
                /*2.4 获取公共资源列表*/
                else if ("PublicRes".equals(type)) {
                    String path = element.getText();
                    if (!ColorParser.hasText(path))
                        continue;
                    path = directory + path;
                    if (!ObjectLayouter.isNonEmptyFile(path))
                        continue;
                    // Public and document resource files both feed mediaFiles; only the public
                    // resource file also registers fonts.
                    this.parseResFile(path);
                }
                /*2.5 获取文档资源列表*/
                else if ("DocumentRes".equals(type)) {
                    String path = element.getText();
                    if (!ColorParser.hasText(path))
                        continue;
                    path = directory + path;
                    if (!ObjectLayouter.isNonEmptyFile(path))
                        continue;
                    this.parseDocumentRes(path);
                }
                /*2.6 获取模板页列表*/
                else if ("TemplatePage".equals(type)) {
                    String path = element.attributeValue("BaseLoc");
                    if (!ColorParser.hasText(path))
                        continue;
                    path = directory + path;
                    String id = element.attributeValue("ID");
                    // A blank page object is registered when the template file is missing or
                    // empty, so pages naming this template still find an entry with no layers.
                    LeaderResolver page = new LeaderResolver(
                            this.document);
                    if (ObjectLayouter.isNonEmptyFile(path))
                        page = this.parsePage(path, id);
                    if (this.pagesById == null)
                        this.pagesById = new Hashtable();
                    // Templates must be registered before any page that names them, because
                    // parsePage looks them up directly in this table.
                    this.pagesById.put(id, page);
                }
                /*默认颜色空间*/
                else if ("DefaultCS".equals(type))
                    continue;
            }
            this.document.setCommonData(csMgr);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析资源文件
     */
    private void parseResFile(final String path) {
        // All installed font names are loaded into a sorted set on each call, for the membership
        // test below. A String TreeSet compares names exactly, including case.
        final TreeSet set = new TreeSet(FontFileParseKit.getAllFontName());
        try {
            /*1.获取XML文档根节点*/
            final Element resXml = this.readXml(path);
            if (resXml == null || !"Res".equalsIgnoreCase(
                    resXml.getName()))
                return;
            /*2.获取基础路径*/
            final String loc = resXml.attributeValue("BaseLoc");
            /*3.父目录*/
            final String directory = path.substring(0, path.lastIndexOf("/") + 1);
            /*4.获取根节点的元素列表*/
            final List list_ = resXml.elements();
            final int size = list_.size();
            for (int i = 0; i < size; i++) {
                /*4.1 获取元素*/
                Element element = (Element) list_.get(i);
                /*4.2 元素的名称*/
                String type = element.getName();
                /*4.3 获取 CS 列表*/
                if ("ColorSpaces".equals(type))
                    continue;
                /*4.4 获取字体列表*/
                else if ("Fonts".equals(type)) {
                    final List list = element.elements("Font");
                    final int size_ = list.size();
                    for (int j = 0; j < size_; j++) {
                        Element font = (Element) list.get(j);
                        String id = font.attributeValue("ID");
                        String fontName = font.attributeValue(
                                "FontName");
                        // Fonts lacking ID or FontName are dropped. A non-numeric ID becomes 0, so
                        // all such fonts share the key 0.
                        if (!ColorParser.hasText(id)
                                || !ColorParser.hasText(fontName))
                            continue;
                        int id_ = NumberParser.parseInt(id, 0);
                        final LineChain resource_ = new LineChain(id_);
                        // A font installed under its exact name is used as it is. Otherwise a CJK
                        // name falls back to the Asian UI font, and any other name to the third
                        // entry of the Latin name list. The original names are stored either way.
                        if (set.contains(fontName)) {
                            /*设置字体名*/
                            resource_.setFontName(fontName);
                            /*设置字体族名*/
                            resource_.setFamilyName(font.attributeValue("FamilyName"));
                        } else {
                            /*设置中文字体名*/
                            if (FontFileParseKit.isCJKFont(fontName)) {
                                resource_.setFontName(UIConstants.ASIAN_FONT_NAME);
                                resource_.setFamilyName(UIConstants.ASIAN_FONT_NAME);
                            } else {
                                final Vector names = FontFileParseKit.getLatinName();
                                // get(2) needs at least three entries in the Latin list; with
                                // fewer it throws, and the catch below ends this resource file.
                                resource_.setFontName((String) names.get(2));
                                resource_.setFamilyName((String) names.get(2));
                            }
                        }
                        /*设置原始字体名*/
                        resource_.setOriginalFontName(fontName);
                        /*设置原始字体族名*/
                        resource_.setOriginalFamilyName(font.attributeValue("FamilyName"));
                        /*设置字符集*/
                        resource_.setCharset(font.attributeValue("Charset"));
                        /*设置是否存在斜体变形*/
                        String value = font.attributeValue("Italic");
                        if (ColorParser.hasText(value))
                            resource_.setItalic(NameUtils
                                    .parseBoolean(value));
                        /*设置是否需要实现 BOLD*/
                        value = font.attributeValue("Bold");
                        if (ColorParser.hasText(value))
                            resource_.setBold(NameUtils.parseBoolean(value));
                        /*设置字体文件路径*/
                        Element fontFile = font.element("FontFile");
                        if (fontFile != null) {
                            String path_ = fontFile.getText();
                            if (ColorParser.hasText(path_)) {
                                if (ColorParser.hasText(loc)) {
                                    // Example: resource file Doc_0/PublicRes.xml with BaseLoc Res
                                    // and FontFile font1.ttf gives workDir plus
                                    // Doc_0/Res/font1.ttf.
                                    path_ = directory + loc + "/" + path_;
                                } else
                                    path_ = directory + path_;
                                resource_.setFontFile(path_);
                            }
                        }
                        // Fonts are keyed by numeric ID, the number that TextObject Font
                        // attributes refer to.
                        this.document.getFonts().addFont(id_, resource_);
                    }
                }
                /*4.4 获取多媒体列表*/
                else if ("MultiMedias".equals(type)) {
                    /*提取多媒体资源元素*/
                    final List list = element.elements("MultiMedia");
                    final int size_ = list.size();
                    for (int j = 0; j < size_; j++) {
                        Element multiMedia = (Element) list.get(j);
                        Element mediaFileCfg = multiMedia.element("MediaFile");
                        if (mediaFileCfg != null) {
                            String path_ = mediaFileCfg.getText();
                            String id = multiMedia.attributeValue("ID");
                            String type_ = multiMedia.attributeValue("Type");
                            // Media entries need path text, ID and Type. Type is only checked for
                            // presence; whether an image is PNG is later decided by file
                            // extension.
                            if (!ColorParser.hasText(path_)
                                    || !ColorParser.hasText(id)
                                    || !ColorParser.hasText(type_))
                                continue;
                            if (ColorParser.hasText(loc)) {
                                path_ = directory + loc + "/" + path_;
                            } else
                                path_ = directory + path_;
                            if (this.mediaFiles == null)
                                this.mediaFiles = new Hashtable();
                            // Keys are the ID text, which ImageObject, Movie and Sound ResourceID
                            // values must match exactly. A repeated ID keeps the last path.
                            this.mediaFiles.put(id, path_);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析文档资源文件
     */
    private void parseDocumentRes(final String path) {
        // Handles media exactly as parseResFile does and ignores all other sections. Both methods
        // write into the one mediaFiles table, so IDs from both files share one namespace.
        try {
            /*1.获取XML文档根节点*/
            final Element resXml = this.readXml(path);
            if (resXml == null || !"Res".equalsIgnoreCase(
                    resXml.getName()))
                return;
            /*2.获取基础路径*/
            final String loc = resXml.attributeValue("BaseLoc");
            /*3.父目录*/
            final String directory = path.substring(0, path.lastIndexOf("/") + 1);
            /*4.获取根节点的元素列表*/
            final List list_ = resXml.elements();
            final int size = list_.size();
            for (int i = 0; i < size; i++) {
                /*4.1 获取元素*/
                Element element = (Element) list_.get(i);
                /*4.2 元素的名称*/
                String type = element.getName();
                /*4.4 获取多媒体列表*/
                if ("MultiMedias".equals(type)) {
                    /*提取多媒体资源元素*/
                    final List list = element.elements("MultiMedia");
                    final int size_ = list.size();
                    for (int j = 0; j < size_; j++) {
                        Element multiMedia = (Element) list.get(j);
                        Element mediaFileCfg = multiMedia.element("MediaFile");
                        if (mediaFileCfg != null) {
                            String path_ = mediaFileCfg.getText();
                            String id = multiMedia.attributeValue("ID");
                            String type_ = multiMedia.attributeValue("Type");
                            if (!ColorParser.hasText(path_)
                                    || !ColorParser.hasText(id)
                                    || !ColorParser.hasText(type_))
                                continue;
                            if (ColorParser.hasText(loc)) {
                                path_ = directory + loc + "/" + path_;
                            } else
                                path_ = directory + path_;
                            if (this.mediaFiles == null)
                                this.mediaFiles = new Hashtable();
                            this.mediaFiles.put(id, path_);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析页面信息
     */
    private LayoutSlots parsePageArea(final Element pageArea) {
        /*1.页面区域*/
        final LayoutSlots area = new LayoutSlots();
        /*2.页面区域内包含的矩形区域*/
        final List list = pageArea.elements();
        // Each recognised box needs exactly four numbers (x, y, width, height), each passed
        // through toUnits. A box with any other count is skipped, and an unparsable number becomes
        // 0. PhysicalBox, ApplicationBox, ContentBox and BleedBox fill the first to fourth slots,
        // and a repeated box replaces the earlier one.
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            /*2.1 获取元素*/
            final Element element = (Element) list.get(i);
            /*2.2 获取元素名称*/
            final String type = element.getName();
            /*2.3 提取物理坐标系*/
            if ("PhysicalBox".equals(type)) {
                final String[] s = NameUtils
                        .split(element.getText());
                if (s.length == 4) {
                    final CheckBoxUtility rect = new CheckBoxUtility();
                    rect.setX(toUnits(NumberParser.parseFloat(s[0],
                            0.0f)));
                    rect.setY(toUnits(NumberParser.parseFloat(s[1],
                            0.0f)));
                    rect.setWidth(toUnits(NumberParser.parseFloat(s[2],
                            0.0f)));
                    rect.setHeight(toUnits(NumberParser.parseFloat(s[3],
                            0.0f)));
                    area.setFirst(rect);
                }
            }
            /*裁切坐标系*/
            else if ("ApplicationBox".equals(type)) {
                final String[] s = NameUtils
                        .split(element.getText());
                if (s.length == 4) {
                    final CheckBoxUtility rect = new CheckBoxUtility();
                    rect.setX(toUnits(NumberParser.parseFloat(s[0],
                            0.0f)));
                    rect.setY(toUnits(NumberParser.parseFloat(s[1],
                            0.0f)));
                    rect.setWidth(toUnits(NumberParser.parseFloat(s[2],
                            0.0f)));
                    rect.setHeight(toUnits(NumberParser.parseFloat(s[3],
                            0.0f)));
                    area.setSecond(rect);
                }
            }
            /*内容坐标系*/
            else if ("ContentBox".equals(type)) {
                final String[] s = NameUtils
                        .split(element.getText());
                if (s.length == 4) {
                    final CheckBoxUtility rect = new CheckBoxUtility();
                    rect.setX(toUnits(NumberParser.parseFloat(s[0],
                            0.0f)));
                    rect.setY(toUnits(NumberParser.parseFloat(s[1],
                            0.0f)));
                    rect.setWidth(toUnits(NumberParser.parseFloat(s[2],
                            0.0f)));
                    rect.setHeight(toUnits(NumberParser.parseFloat(s[3],
                            0.0f)));
                    area.setThird(rect);
                }
            }
            /*出血坐标系*/
            else if ("BleedBox".equals(type)) {
                final String[] s = NameUtils.split(
                        element.getText());
                if (s.length == 4) {
                    final CheckBoxUtility rect = new CheckBoxUtility();
                    rect.setX(toUnits(NumberParser
                            .parseFloat(s[0], 0.0f)));
                    rect.setY(toUnits(NumberParser
                            .parseFloat(s[1], 0.0f)));
                    rect.setWidth(toUnits(NumberParser
                            .parseFloat(s[2], 0.0f)));
                    rect.setHeight(toUnits(NumberParser
                            .parseFloat(s[3], 0.0f)));
                    area.setFourth(rect);
                }
            }
        }
        return area;
    }

    /**
     * 解析具体页配置文件
     *
     * @param path 具体页的配置文件路径
     * @param id   页面的ID
     */
    private LeaderResolver parsePage(String path, final String id) {
        // Returns null when the root is not Page (case ignored) or on any logged exception, so one
        // bad page does not stop the others.
        try {
            /*1.获取XML文档根节点*/
            final Element pageXml = this.readXml(path);
            if (pageXml == null
                    || !"Page".equalsIgnoreCase(
                    pageXml.getName()))
                return null;
            /*2.创建页面对象*/
            final LeaderResolver page = new LeaderResolver(this.document);
            // A missing or non-numeric ID gives page ID 0; callers key the table by the ID text
            // instead.
            page.setId(NumberParser.parseInt(id,
                    0));
            /*3.获取页面根节点*/
            final List list = pageXml.elements();
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                /*3.1 获取页节点*/
                Element element = (Element) list.get(i);
                /*3.2 节点名称*/
                String name = element.getName();
                /*3.3 适用的模板页 ID*/
                if ("template".equals(name.toLowerCase())) {
                    String templateId = element.attributeValue("TemplateID");
                    LeaderResolver templatePage = (LeaderResolver) this.pagesById
                            .get(templateId);
                    page.setLayers(templatePage.getLayers());
                }
                /*3.4 区域*/
                if ("Area".equals(name))
                    page.setArea(this.parsePageArea(element));
                /*3.5 内容*/
                else if ("Content".equals(name)) {
                    // Only Layer children of Content are read, each into its own CellRange in file
                    // order.
                    final List list_ = element.elements("Layer");
                    int size_ = list_.size();
                    final CellRange[] layers = new CellRange[size_];
                    for (int j = 0; j < size_; j++) {
                        layers[j] = this.parseLayer((Element) list_.get(j));
                    }
                    // When a template already supplied layers, a new array holds the template
                    // layers first and this page's layers after them. Example: 2 template layers
                    // and 1 page layer give indices 0 and 1 from the template and index 2 from the
                    // page.
                    if (page.getLayers() != null) {
                        final CellRange[] trackLayers = page.getLayers();
                        final CellRange[] trackLayers_ = new CellRange[size_
                                + trackLayers.length];
                        for (int j = 0; j < size_ + trackLayers.length; j++)
                            if (j < trackLayers.length)
                                trackLayers_[j] = trackLayers[j];
                            else
                                trackLayers_[j] = layers[j - trackLayers.length];
                        page.setLayers(trackLayers_);
                    } else {
                        // Without template layers, the page uses its own array. A second Content
                        // element takes the branch above and appends its layers after the first.
                        page.setLayers(layers);
                    }
                }
                /*3.6 动作*/
                else if ("Actions".equals(name))
                    continue;
            }
            return page;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return null;
    }

    /**
     * 解析层信息
     */
    private CellRange parseLayer(Element layer) {
        /*1.处理标识*/
        String id = layer.attributeValue("ID");
        // The layer ID defaults to 0 when missing or non-numeric.
        final CellRange trackLayer = new CellRange(NumberParser
                .parseInt(id, 0));
        /*2.层类型*/
        String type = layer.attributeValue("Type");
        // Type matching ignores case. A missing or unknown type makes a body layer, the kind that
        // annotations and signature stamps attach to.
        if ("Foreground".equalsIgnoreCase(type))
            trackLayer.setType(CellRange.FOREGROUND);
        else if ("Background".equalsIgnoreCase(type))
            trackLayer.setType(CellRange.BACKGROUND);
        else
            trackLayer.setType(CellRange.BODY);
        /*3.层节点下的元素列表*/
        final List list = layer.elements();
        /*临时的图元句柄*/
        CachedLayoutEngine trackLayout;
        // Objects keep file order. Elements other than text, path and image objects are skipped.
        final Vector trackLayouts = new Vector();
        final int size = list.size();
        /*遍历所有元素*/
        for (int i = 0; i < size; i++) {
            /*1.获取元素句柄*/
            Element unit = (Element) list.get(i);
            /*2.获取图元的类型*/
            String type_ = unit.getName();
            /*2.1 创建文字对象*/
            if ("TextObject".equals(type_)) {
                trackLayout = this.parseTextObject(unit);
                trackLayouts.addElement(trackLayout);
            }
            /*2.2 创建路径对象*/
            else if ("PathObject".equals(type_)) {
                // Each path object gets a fresh Binder, and parsePathObject fills and returns that
                // same instance.
                trackLayout = this.parsePathObject(unit, new Binder(0));
                trackLayouts.addElement(trackLayout);
            }
            /*2.3 创建图像对象*/
            else if ("ImageObject".equals(type_)) {
                /*获取句柄*/
                trackLayout = this.parseImageObject(unit);
                trackLayouts.addElement(trackLayout);
            }
        }
        /*附加到层*/
        trackLayer.setObjects((CachedLayoutEngine[]) trackLayouts
                .toArray(new CachedLayoutEngine[trackLayouts.size()]));
        // The layer is returned even when it holds no objects.
        return trackLayer;
    }

    /**
     * 解析图元通用属性
     */
    private void parseGraphicState(Element graphicStateElem, CachedLayoutEngine object) {
        /*1.主键 ID*/
        String id = graphicStateElem.attributeValue("ID");
        // Objects with an ID are registered under the ID text, so custom tag ObjectRef entries can
        // find them. A later object with the same ID text replaces the earlier one; the numeric ID
        // defaults to 0.
        if (ColorParser.hasText(id)) {
            object.setId(NumberParser.parseInt(id, 0));
            /*记录id与图元的映射关系*/
            if (this.objectsById == null)
                this.objectsById = new Hashtable();
            this.objectsById.put(id, object);
        }
        /*整体不透明度，设置后覆盖填充颜色的不透明度*/
        String value = graphicStateElem.attributeValue("Alpha");
        // -1 means there is no object-level Alpha. When present it overrides FillColor's own Alpha
        // below; a non-numeric value gives 255.
        int alpha = -1;
        if (ColorParser.hasText(value))
            alpha = NumberParser.parseInt(value, 255);
        /*2.边界坐标系*/
        String boundary = graphicStateElem.attributeValue("Boundary");
        // Boundary needs exactly four numbers (x, y, width, height), all converted by toUnits; any
        // other count sets no boundary.
        if (ColorParser.hasText(boundary)) {
            String[] a = NameUtils.split(boundary);
            if (a.length == 4) {
                CheckBoxUtility rect = new CheckBoxUtility();
                rect.setX(toUnits(NumberParser.parseFloat(a[0], 0.0f)));
                rect.setY(toUnits(NumberParser.parseFloat(a[1], 0.0f)));
                rect.setWidth(toUnits(NumberParser.parseFloat(a[2], 0.0f)));
                rect.setHeight(toUnits(NumberParser.parseFloat(a[3], 0.0f)));
                object.setBoundary(rect);
            }
        }
        // 都有 Name
        String objectName = graphicStateElem.attributeValue("Name");
        if (ColorParser.hasText(objectName)) {
            object.setName(objectName);
        }
        // 可见性
        String objectVisible = graphicStateElem.attributeValue("Visible");
        if (ColorParser.hasText(objectVisible)) {
            object.setVisible(NameUtils.parseBoolean(objectVisible));
        }
        /*3.变换矩阵*/
        String ctm = graphicStateElem.attributeValue("CTM");
        if (ColorParser.hasText(ctm)) {
            // In CTM values a b c d e f, only index 4 and above (the translation terms) are
            // lengths and go through toUnits; the first four stay plain ratios. Other counts are
            // stored with the same index rule.
            String[] t = NameUtils.split(ctm);
            float[] matrix = new float[t.length];
            for (int i = 0; i < matrix.length; i++) {
                matrix[i] = NumberParser.parseFloat(t[i],
                        0.0f);
                if (i > 3)
                    matrix[i] = toUnits(matrix[i]);
            }
            object.setCtm(matrix);
        }
        /*4.线参数*/
        float lineWidth = toUnits(NumberParser.parseFloat(graphicStateElem.attributeValue("LineWidth"),
                0.0f));
        // A missing, unparsable, zero or negative width becomes 1.0 after conversion.
        if (lineWidth <= 0)
            lineWidth = 1.0f;
        // Cap and join are coded 0, 1 or 2. Any value other than the listed names, including a
        // missing attribute, gives 0.
        int cap = 0;
        value = graphicStateElem.attributeValue("Cap");
        if ("Round".equals(value))
            cap = 1;
        else if ("Square".equals(value))
            cap = 2;
        int join = 0;
        value = graphicStateElem.attributeValue("Join");
        if ("Round".equals(value))
            join = 1;
        else if ("Bevel".equals(value))
            join = 2;
        float miterLimit = toUnits(NumberParser.parseFloat(graphicStateElem.attributeValue(
                "MiterLimit"), 0.0f));
        // A missing or non-positive miter limit becomes 10. A given value is scaled by toUnits
        // like a length.
        if (miterLimit <= 0)
            miterLimit = 1.0f * 10;
        float dashOffset = toUnits(NumberParser.parseFloat(graphicStateElem.attributeValue(
                "DashOffset"), 0.0f));
        float[] dashes = null;
        String dashPattern = graphicStateElem.attributeValue("DashPattern");
        // Each dash length is converted by toUnits; without DashPattern, dashes stays null.
        if (ColorParser.hasText(dashPattern)) {
            String[] dp = NameUtils.split(dashPattern);
            dashes = new float[dp.length];
            for (int i = 0; i < dashes.length; i++)
                dashes[i] = toUnits(NumberParser.parseFloat(dp[i], 0.0f));
        }
        // The line style is set on every object that reaches here, so objects without stroke
        // attributes get the defaults above.
        object.setLineStyle(lineWidth, cap, join, miterLimit, dashes, dashOffset);
        /*填充、描边、裁切和动作*/
        final List list = graphicStateElem.elements();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            /*获取元素*/
            final Element element_ = (Element) list.get(i);
            /*类型*/
            final String type = element_.getName();
            /*1.填充颜色*/
            if ("FillColor".equals(type)) {
                /*1.1 提取颜色值*/
                String colorVal = element_.attributeValue("Value");
                if (ColorParser.hasText(colorVal)) {
                    String[] rgb = NameUtils.split(colorVal);
                    final int size_ = rgb.length;
                    // Colours need at least three components. Extra components are parsed but only
                    // the first three are used, and non-numeric ones become 0.
                    if (size_ >= 3) {
                        final short[] rgb_ = new short[size_];
                        for (int j = 0; j < rgb_.length; j++)
                            rgb_[j] = (short) NumberParser.parseInt(rgb[j],
                                    0);
                        /*1.2 不透明度*/
                        int alpha_ = NumberParser.parseInt(element_.attributeValue("Alpha"),
                                255);
                        // Example: object Alpha 128 with FillColor Alpha 200 gives 128. Neither
                        // attribute gives 255. Only a value other than 255 is also set as the fill
                        // alpha.
                        if (alpha != -1)
                            alpha_ = alpha;
                        object.setFillColor(ColorUtil.getColor(rgb_[0], rgb_[1], rgb_[2], alpha_));
                        if (alpha_ != 255) {
                            object.setFillAlpha(alpha_);
                        }
                    }
                }

                /*1.3 轴渐变着色模式*/
                Element axialShdElem = element_.element("AxialShd");
                // An axial shading is read from FillColor even when FillColor has no Value, and is
                // stored alongside any plain fill colour.
                if (axialShdElem != null) {
                    object.setAxialShading(this.parseAxialShading(axialShdElem));
                }
            }
            /*3. 线条颜色*/
            else if ("StrokeColor".equals(type)) {
                /*1/2 提取颜色值不透明度*/
                String value_ = element_.attributeValue("Value");
                if (ColorParser.hasText(value_)) {
                    String[] rgb = NameUtils.split(value_);
                    final int size_ = rgb.length;
                    if (size_ >= 3) {
                        final short[] rgb_ = new short[size_];
                        for (int j = 0; j < rgb_.length; j++)
                            rgb_[j] = (short) NumberParser.parseInt(rgb[j],
                                    0);
                        // Stroke alpha comes only from StrokeColor's own Alpha and defaults to
                        // 255; the object-level Alpha is not applied here.
                        int a = NumberParser.parseInt(element_.attributeValue("Alpha"),
                                255);
                        object.setStrokeColor(ColorUtil.getColor(rgb_[0], rgb_[1], rgb_[2], a));
                    }
                }
            }
            /*4. 裁切路径*/
            else if ("Clips".equals(type)) {
                // Only the first Clip, its Area and that area's first Path are used. The path goes
                // through the PathObject parser, so it also gets an ID registration, a boundary
                // and a line style.
                final Element clip = element_.element("Clip");
                if (clip != null) {
                    final Element area = clip.element("Area");
                    if (area != null) {
                        final Element path = area.element("Path");
                        if (path != null) {
                            Binder pathObject = this.parsePathObject(path, new Binder(0));
                            object.setClip(new Config(new BorderWidths(pathObject)));
                        }
                    }
                }
            }
            /*5. 动作 Action=> Event 属性*/
            else if ("Actions".equals(type)) {
                // Only the first Action is used; parseAction may return null, and that null is
                // then set on the object.
                final Element action = element_.element("Action");
                if (action != null) {
                    object.setAction(this.parseAction(action));
                }
            }
        }
    }

    /**
     * 解析轴渐变着色模型
     *
     * <p>StartPoint 开始点位置，坐标对应图形外包矩形的坐标系
     * EndPoint 结束点位置，坐标对应图形外包矩形的坐标系
     * Segment 渐变是通过多个线段构造而成，每一个 Segment 描述其中的一个线段。
     * Color 线段终点对应的颜色。
     * Position 线端终点对应于渐变轴的位置
     *
     * @param axialShadingElem 轴渐变着色模型配置
     */
    private GradientFill parseAxialShading(final Element axialShadingElem) {
        /*1.获取轴渐变着色模型*/
        final GradientFill shading = new GradientFill();
        /*2.颜色中间过渡类型*/
        String mapType = axialShadingElem.attributeValue("MapType");
        // Attributes are copied only when present, so GradientFill keeps its own values otherwise.
        // MapType is kept as text.
        if (ColorParser.hasText(mapType))
            shading.setMapType(mapType);
        /*3.每步大小*/
        String mapUnit = axialShadingElem.attributeValue("MapUnit");
        if (ColorParser.hasText(mapUnit))
            shading.setMapUnit(NumberParser.parseNumber(mapUnit));
        /*4.是否向x/y两个方向平滑过渡*/
        String extend = axialShadingElem.attributeValue("Extend");
        if (ColorParser.hasText(extend))
            shading.setExtend(NumberParser.parseInt(extend, 0));
        /*5.线段特征 StartPoint 开始点位置*/
        String startPoint = axialShadingElem.attributeValue("StartPoint");
        // Start and end points need at least two numbers, both converted by toUnits; extra numbers
        // are parsed but not used.
        if (ColorParser.hasText(startPoint)) {
            String[] a = NameUtils.split(startPoint);
            int aL = a.length;
            if (aL >= 2) {
                final float[] coords = new float[aL];
                for (int i = 0; i < coords.length; i++) {
                    coords[i] = toUnits(NumberParser.parseFloat(a[i], 0.0f));
                }
                shading.setStartPoint(new Point2D.Float(coords[0], coords[1]));
            }
        }
        /*6. EndPoint 结束点位置*/
        String endPoint = axialShadingElem.attributeValue("EndPoint");
        if (ColorParser.hasText(endPoint)) {
            String[] a = NameUtils.split(endPoint);
            int aL = a.length;
            if (aL >= 2) {
                final float[] coords = new float[aL];
                for (int i = 0; i < coords.length; i++) {
                    coords[i] = toUnits(NumberParser.parseFloat(a[i], 0.0f));
                }
                shading.setEndPoint(new Point2D.Float(coords[0], coords[1]));
            }
        }
        /*7.分步列表*/
        final List list = axialShadingElem.elements();
        final int size = list.size();
        // Stops and colours are sized by all child elements, so index i of both arrays pairs with
        // the i-th child. A child without Position keeps 0, and one without a usable Color leaves
        // a null colour. Positions are stored as read, without toUnits.
        final float[] values = new float[size];
        final Color[] keyColors = new Color[size];
        for (int i = 0; i < list.size(); i++) {
            /*获取分段节*/
            Element step = (Element) list.get(i);
            /*7.1 渐变轴上的位置*/
            String position = step.attributeValue("Position");
            if (ColorParser.hasText(position)) {
                float val = NumberParser
                        .toFloat(position);
                values[i] = val;
            }
            /*7.2 提取颜色*/
            Element color = step.element("Color");
            if (color != null) {
                /*7.2.1 RGB 值*/
                String value = color.attributeValue("Value");
                /*7.2.2 拆分颜色分量*/
                String[] aexAlpha = NameUtils.split(value);
                int aexlen = aexAlpha.length;
                if (aexlen >= 3) {
                    int[] aey = new int[aexlen];
                    for (int k = 0; k < aexlen; k++)
                        aey[k] = NumberParser.parseInt(aexAlpha[k], 255);
                    /*7.2.3 不透明度*/
                    int alpha;
                    String alpha_ = color.attributeValue("Alpha");
                    // A missing Alpha gives a fully opaque stop.
                    if (!ColorParser.hasText(alpha_))
                        alpha = 255;
                    else
                        alpha = NumberParser
                                .parseInt(alpha_, 255);
                    /*汇总所有着色*/
                    keyColors[i] = new Color(aey[0],
                            aey[1], aey[2], alpha);
                }
            }
        }
        /*设置着色链*/
        shading.setStops(values);
        shading.setColors(keyColors);
        return shading;
    }

    /**
     * 解析文字对象
     * <TextObject ID="5" Font="9999" Size="0.25" LineWidth="0" Stroke="false" Fill="true"
     * DrawParam="100" HScale="0.68" CTM="0.2525 0 18.135 -3.34055834720834E-17 -0.2525 48.41375">
     * <FillColor Value="0 0 0" ColorSpace="0" />
     * <TextCode X="0" Y="0" DeltaX="4.731011" DeltaY="">5C609010FF08</TextCode>
     * </TextObject>
     *
     * @param textObj 文字对象节点
     */
    private SheetHost parseTextObject(final Element textObj) {
        /*1.创建普通字符图元*/
        final SheetHost text = new SheetHost(
                this.document);
        /*2.设置通用属性*/
        this.parseGraphicState(textObj, text);
        /*2. 字体 ID*/
        String fontId = textObj.attributeValue("Font");
        /*2.1 设置字体*/
        text.setFontId(NumberParser.parseInt(fontId, 0));
        /*3. 文字大小*/
        String fontSize = textObj.attributeValue("Size");
        // Size, like X, Y and the delta lists below, is a length and goes through toUnits.
        if (ColorParser.hasText(fontSize)) {
            text.setFontSize(toUnits(NumberParser.parseFloat(fontSize, 0.0f)));
        }
        /*4. 字体粗细*/
        String textWeight = textObj.attributeValue("Weight");
        if (ColorParser.hasText(textWeight)) {
            // A weight of 700 or more also marks the text bold; an unparsable weight stores 400.
            text.setWeight(NumberParser.parseInt(textWeight, 400));
            if (NumberParser.toInt(textWeight) >= 700) {
                text.setBold(true);
            }
        }
        /*5. 斜体变形*/
        String italic = textObj.attributeValue("Italic");
        if (ColorParser.hasText(italic))
            text.setItalic(NameUtils
                    .parseBoolean(italic));
        /*6. 缩放比例*/
        String hScale = textObj.attributeValue("HScale");
        // HScale is a plain ratio and defaults to 1.0 when unparsable.
        if (ColorParser.hasText(hScale))
            text.setHScale(NumberParser.parseDouble(hScale, 1.0d));
        /*7.提取文字元素*/
        final List list = textObj.elements();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            /*提取文字元素*/
            final Element element = (Element) list.get(i);
            /*获取元素的名称*/
            final String name = element.getName();
            /*文字列表*/
            if ("TextCode".equals(name)) {
                /*7.1 起始点坐标*/
                String value = element.attributeValue("X");
                // Each TextCode overwrites the start point, deltas and text. With several TextCode
                // children, the last one that has each value wins.
                if (ColorParser.hasText(value))
                    text.setX(toUnits(NumberParser.parseFloat(value, 0.0f)));
                value = element.attributeValue("Y");
                if (ColorParser.hasText(value))
                    text.setY(toUnits(NumberParser.parseFloat(value, 0.0f)));
                /*7.4 X增量*/
                value = element.attributeValue("DeltaX");
                // Delta lists may use the g shorthand that parseRepeatedFloats expands; for
                // example "g 3 4.7" gives three equal converted steps.
                if (ColorParser.hasText(value))
                    text.setDeltaX(parseRepeatedFloats(NameUtils.split(value)));
                /*7.5 Y增量*/
                value = element.attributeValue("DeltaY");
                if (ColorParser.hasText(value))
                    text.setDeltaY(parseRepeatedFloats(NameUtils.split(value)));
                /*7.2 文字，去掉换行符*/
                String text_ = element.getText();
                // Only line feeds are removed. Carriage returns, spaces and every other character
                // are kept in the stored text.
                if (ColorParser.hasText(text_)) {
                    final char[] c = text_.toCharArray();
                    StringBuffer bf = new StringBuffer();
                    for (int j = 0, len = c.length; j < len; j++) {
                        if (c[j] != '\n')
                            bf.append(c[j]);
                    }
                    text.setText(bf.toString().toCharArray());
                }
            }

            /*CGTransform: <CGTransform CodeCount="9" GlyphCount="9" CodePosition="0"><Glyphs>0 1 2 3 4 5 6 7 8</Glyphs></CGTransform>*/
            if ("CGTransform".equals(name)) {
                String codeCount = element.attributeValue("CodeCount");
                String glyphCount = element.attributeValue("GlyphCount");
                String codePosition = element.attributeValue("CodePosition");
                ColorParser.hasText(codeCount);
                ColorParser.hasText(glyphCount);
                ColorParser.hasText(codePosition);
                List child = element.elements();
                // Glyph indices come from the first child element's text, split on whitespace and
                // parsed as ints. A non-integer entry or a missing child throws, which parsePage
                // logs before returning null for the whole page.
                Element glyphs = (Element) child.get(0);
                if (ColorParser.hasText(glyphs.getName())) { // 默认是Glyphs
                    String glyphsStr = glyphs.getText();
                    if (ColorParser.hasText(glyphsStr)) {
                        String[] glyphsArr = NameUtils.split(glyphsStr);
                        text.setGlyphs(Arrays.asList(glyphsArr).stream().mapToInt(Integer::parseInt).toArray());
                    }
                }
            }

        }
        // The same SheetHost already registered by parseGraphicState is returned, so objectsById
        // and the layer share one instance.
        return text;
    }

    /**
     * 解析路径对象
     */
    private Binder parsePathObject(Element pathObject, final Binder prop) {
        /*1.设置通用属性*/
        this.parseGraphicState(pathObject, prop);
        /*2.描边标记*/
        String src = pathObject.attributeValue("Stroke");
        // Stroke defaults to true when missing. The fill rule is 1 unless Rule is exactly
        // Even-Odd, which gives 0.
        prop.setStroke(NameUtils.toBoolean(src, true));
        /*规则*/
        int fillRule = 1;
        src = pathObject.attributeValue("Rule");
        if ("Even-Odd".equals(src))
            fillRule = 0;
        /*3.填充规则*/
        prop.setFillRule((byte) fillRule);
        /*4.缩略路径数据*/
        Element ppElem = pathObject.element("AbbreviatedData");
        // The abbreviated path data is stored as raw text; this parser does not split it into
        // commands or points.
        if (ppElem != null)
            prop.setAbbreviatedData(ppElem.getText());
        // prop is returned so callers passing a subclass such as PathShape keep their own type.
        return prop;
    }

    /**
     * 解析图像对象
     */
    private CellVisitState parseImageObject(final Element imageObject) {
        /*1.创建图像句柄*/
        final CellVisitState imageObj = new CellVisitState(this.document);
        /*2.解析通用属性*/
        this.parseGraphicState(imageObject, imageObj);
        /*3.多媒体路径*/
        final String mediaFileId = imageObject.attributeValue("ResourceID");
        // An image with no media table, no ResourceID, no matching path, or a missing or empty
        // file is still returned and placed on the layer, just without an image path.
        if (this.mediaFiles == null || !ColorParser
                .hasText(mediaFileId))
            return imageObj;
        final String mediaFilePath = (String) this.mediaFiles.get(mediaFileId);
        /*判断文件是否存在*/
        if (!ColorParser.hasText(mediaFilePath)
                || !ObjectLayouter.isNonEmptyFile(mediaFilePath))
            return imageObj;
        /*设置*/
        imageObj.setImagePath(mediaFilePath);
        // The PNG flag is decided by extension alone, ignoring case.
        if (mediaFilePath.toLowerCase().endsWith(".png")) {
            imageObj.setPngImage(true);
        }
        return imageObj;
    }


    /**
     * 解析索引信息
     */
    private void parseOutlines(final Element outlines) {
        /*1.提取子检索信息*/
        final List list = outlines.elements("OutlineElem");
        final int size = list.size();
        /*2.检索信息*/
        final TreeNode parent = new TreeNode(null, "");
        final TreeNode[] children = new TreeNode[size];
        /*3.解析子检索信息*/
        for (int i = 0; i < size; i++) {
            /*解析子检索信息*/
            children[i] = this.parseOutline((Element) list.get(i), parent);
        }
        /*4.附加到文档*/
        parent.setChildren(children);
        this.document.setOutline(parent);
    }

    /**
     * 解析具体索引信息
     */
    private TreeNode parseOutline(final Element outlineElem, final TreeNode parent) {
        /*1.创建检索节点*/
        final String title = outlineElem.attributeValue("Title");
        // A missing Title becomes an empty string.
        final TreeNode node = new TreeNode(parent, title != null ? title : "");
        /*----- Action -----*/
        final Element actionsElement = outlineElem.element("Actions");
        // Parsed actions may include nulls for unrecognised ones. Any Goto destination is queued
        // by parseDest and gets its page at the end of parseDocument.
        if (actionsElement != null)
            node.setActions(this.parseActions(actionsElement));
        /*子节点*/
        final List list = outlineElem.elements("OutlineElem"); // 包含子节点
        final int size = list.size();
        // setChildren is only called when nested entries exist; leaf nodes keep the children
        // TreeNode starts with.
        if (size > 0) {
            final TreeNode[] children = new TreeNode[size];
            for (int i = 0; i < size; i++) {
                final Element element = (Element) list.get(i);
                final TreeNode child = this.parseOutline(element, node);
                children[i] = child;
            }
            node.setChildren(children);
            return node;
        }
        return node;
    }

    /**
     * 解析动作信息
     */
    private ColorNames[] parseActions(Element actions) {
        /*1.创建动作列表*/
        final List list = actions.elements("Action");
        final int size = list.size();
        // One slot per Action element, in order; a slot holds null when parseAction recognises
        // nothing.
        final ColorNames[] actions_ = new ColorNames[size];
        /*2.解析动作*/
        for (int i = 0; i < size; i++)
            actions_[i] = this.parseAction((Element) list
                    .get(i));
        return actions_;
    }

    /**
     * 解析具体动作
     */
    private ColorNames parseAction(final Element action) {
        /*句柄*/
        ColorNames action_ = null;
        /*事件*/
        String event = action.attributeValue("Event");
        /*元素列表*/
        final List list = action.elements();
        final int size = list.size();
        // Children are scanned in order and each recognised one replaces action_, so the last
        // recognised child decides the result. null is returned when none applies. Event is passed
        // on unchanged, even when it is null.
        for (int i = 0; i < size; i++) {
            /*获取元素*/
            final Element element = (Element) list.get(i);
            /*获取元素的名称*/
            final String name = element.getName();
            /*1.区域*/
            if ("Region".equals(name))
                continue;
            /*2.打开指定页面*/
            else if ("Goto".equals(name)) {
                final Element destEle = element.element("Dest");
                if (destEle != null) {
                    // parseDest queues the page ID, so this destination gets its page after the
                    // whole Document.xml is read.
                    final Destination dest = this.parseDest(destEle);
                    action_ = new AttrOps(event, dest);
                }
            }
            /*3.打开网页*/
            else if ("URI".equals(name)) {
                final String uri = element.attributeValue("URI");
                // An empty or missing URI leaves any earlier result in place.
                if (ColorParser.hasText(uri))
                    action_ = new FormulaNode(event, uri);
            }
            /*3.GotoA 暂不处理*/
            else if ("GotoA".equals(name)) {
                continue;
            }
            /*4.播放视频*/
            else if ("Movie".equals(name)) {
                final String mediaFileId = element.attributeValue("ResourceID");
                if (this.mediaFiles != null
                        && ColorParser.hasText(mediaFileId)) {
                    final String mediaFilePath = (String) this.mediaFiles
                            .get(mediaFileId);
                    // Movie and Sound need the resource in mediaFiles and a non-empty file on
                    // disk; the numeric resource ID defaults to 0.
                    if (ColorParser.hasText(mediaFilePath)
                            && ObjectLayouter.isNonEmptyFile(mediaFilePath))
                        action_ = new ActionTarget(event, mediaFilePath, NumberParser.parseInt(mediaFileId, 0));
                }
            }
            /*声音*/
            else if ("Sound".equals(name)) {
                final String mediaFileId = element.attributeValue("ResourceID");
                if (this.mediaFiles != null
                        && ColorParser.hasText(mediaFileId)) {
                    final String mediaFilePath = (String) this.mediaFiles
                            .get(mediaFileId);
                    if (ColorParser.hasText(mediaFilePath)
                            && ObjectLayouter.isNonEmptyFile(mediaFilePath))
                        action_ = new LabeledItem(event, mediaFilePath, NumberParser.parseInt(mediaFileId, 0));
                }
            }
        }

        // May be null, which callers store without checking.
        return action_;
    }

    /**
     * 获取权限信息
     */
    private void parsePermissions(final Element permissions) {
        /*扩展权限信息*/
        final List list = permissions.elements();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final Element element = (Element) list.get(i);
            final String name = element.getName();
            if ("Edit".equals(name))
                continue;
            else if ("Annot".equals(name))
                continue;
            else if ("Export".equals(name))
                continue;
            else if ("Signature".equals(name))
                continue;
            else if ("Watermark".equals(name))
                continue;
            else if ("PrintScreen".equals(name))
                continue;
            else if ("Print".equals(name)) {
                /*获取打印权限*/
                String printable = element.attributeValue("Printable");
                /*获取打印份数*/
                String copies = element.attributeValue("Copies");
            } else if ("ValidPeriod".equals(name)) {
                /*开始时间*/
                String startDate = element.attributeValue("StartDate");
                /*结束时间*/
                String endDate = element.attributeValue("EndDate");
            }
        }
    }

    /**
     * 解析视图偏好
     */
    private void parsePreferences(final Element preferences) {
        /*提取子项*/
        final List list = preferences.elements();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final Element element = (Element) list.get(i);
            final String name = element.getName();
            if ("PageMode".equals(name))
                continue;
            else if ("PageLayout".equals(name))
                continue;
            else if ("TabDisplay".equals(name))
                continue;
            else if ("HideToolbar".equals(name))
                continue;
            else if ("HideMenubar".equals(name))
                continue;
            else if ("HideWindowUI".equals(name))
                continue;
            else if ("ZoomMode".equals(name))
                continue;
            else if ("Zoom".equals(name))
                continue;
        }
    }

    /**
     * 解析书签信息
     */
    private void parseBookmarks(final Element bookmarkCfg) {
        /*目标书签*/
        final List list = bookmarkCfg.elements("Bookmark");
        final int size = list.size();
        // Bookmarks keep element order. Each Dest goes through parseDest, so its page is resolved
        // with the others at the end of parseDocument.
        final DialogConfig[] bookmarks = new DialogConfig[size];
        /*提取书签信息*/
        for (int i = 0; i < size; i++) {
            final Element element = (Element) list.get(i);
            final DialogConfig bookmark = this.parseBookmark(element);
            bookmarks[i] = bookmark;
        }
        /*设置到文档*/
        this.document.setBookmarks(bookmarks);
    }

    /**
     * 解析具体书签
     */
    private DialogConfig parseBookmark(Element bookmarkElement) {
        String name = bookmarkElement.attributeValue("Name");
        final Element destEle = bookmarkElement.element("Dest");
        final Destination dest = this.parseDest(destEle);
        // Name is passed as read and may be null.
        return new DialogConfig(name, dest);
    }

    /**
     * 解析 dest 节点
     */
    private Destination parseDest(Element destEle) {
        /*1.矩形边缘 - 左*/
        float left = toUnits(NumberParser.parseFloat(destEle
                .attributeValue("Left"), 0.0f));
        /*2.矩形边缘 - 上*/
        float top = toUnits(NumberParser.parseFloat(destEle
                .attributeValue("Top"), 0.0f));
        /*3.矩形边缘 - 右*/
        float right = toUnits(NumberParser.parseFloat(destEle
                .attributeValue("Right"), 0.0f));
        /*4.矩形边缘 - 下*/
        float bottom = toUnits(NumberParser.parseFloat(destEle
                .attributeValue("Bottom"), 0.0f));
        /*5.缩放比例*/
        float zoom = NumberParser.parseFloat(destEle
                .attributeValue("Zoom"), 1.0f);
        /*新建目标*/
        Destination destination = new Destination(left, right,
                top, bottom, zoom);
        // Edges are lengths converted by toUnits and default to 0. Zoom is a plain factor
        // defaulting to 1.0. The constructor takes left, right, top, bottom, not the attribute
        // order.
        destination.setType(destEle.attributeValue("Type"));
        /*相关联的id*/
        String pageId = destEle.attributeValue("PageID");
        // Only destinations naming a page are queued. Both vectors are created together, so their
        // lengths stay equal.
        if (ColorParser
                .hasText(pageId)) {
            /*记录id与目标页的映射关系*/
            if (this.destPageIds == null) {
                this.destPageIds = new Vector();
                this.destinations = new Vector();
            }
            this.destPageIds.addElement(pageId);
            this.destinations.addElement(destination);
        }
        // The destination is returned before its page is known; parseDocument sets the page later.
        return destination;
    }

    /**
     * 解析注释
     */
    private void parseAnnotations(String path, final String directory) {
        /*读取注释配置文件*/
        final Element annotXml = this.readXml(path);
        // Ignored unless the root is Annotations, case ignored.
        if (annotXml == null || !"Annotations".equalsIgnoreCase(
                annotXml.getName()))
            return;
        /*列表 Page*/
        final List list = annotXml.elements("Page");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            /*提取页面的注释文件*/
            Element page = (Element) list.get(i);
            /*1.目标页的 ID*/
            String id = page.attributeValue("PageID");
            // A Page entry is skipped unless its PageID names a parsed page that has a body layer;
            // annotations always go on that body layer.
            if (this.pagesById == null || !ColorParser.hasText(
                    id))
                continue;
            LeaderResolver page_ = (LeaderResolver) this.pagesById.get(id);
            if (page_ == null)
                continue;
            CellRange layer = page_.getLayer(CellRange.BODY);
            if (layer == null)
                continue;
            /*2.注释文件路径*/
            Element fileLoc = page.element("FileLoc");
            if (fileLoc == null)
                continue;
            String annotPath = fileLoc.getText();
            if (!ColorParser.hasText(
                    annotPath))
                continue;
            annotPath = directory + annotPath;
            // If FileLoc does not resolve next to Document.xml, the part from its last Page_ is
            // retried under Annots/. For example, FileLoc Page_1/Annot.xml is retried as
            // Annots/Page_1/Annot.xml in the same directory.
            if (ObjectLayouter.isNonEmptyFile(
                    annotPath))
                this.parseAnnotFile(annotPath, layer);
            else {
                /*Annots目录下全部为页面的标注文件*/
                annotPath = directory + "Annots/"
                        + annotPath.substring(annotPath.lastIndexOf("Page_"));
                if (ObjectLayouter.isNonEmptyFile(
                        annotPath))
                    this.parseAnnotFile(annotPath, layer);
            }
        }
    }

    /**
     * 解析注标文件
     */
    private void parseAnnotFile(String path, CellRange layer) {
        /*获取具体页的注释文件*/
        Element pageAnnot = this.readXml(path);
        if (pageAnnot == null || !"PageAnnot"
                .equalsIgnoreCase(pageAnnot.getName()))
            return;
        /*提取 Annot 注释*/
        List list = pageAnnot.elements("Annot");
        // Only Path annotations add entries; parseInkAnnot appends every path of each such
        // annotation to vec.
        Vector vec = new Vector();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            /*提取注释*/
            Element annot = (Element) list.get(i);
            this.parseInkAnnot(annot, vec);
        }
        // The collected paths replace the layer's annotations only when at least one was found; an
        // empty result leaves existing annotations in place.
        if (vec.size() > 0)
            layer.setAnnotations(vec);
    }

    /**
     * 解析墨迹注释
     */
    private void parseInkAnnot(Element annotElement, Vector vec) {
        /*提取墨迹类型*/
        String type = annotElement.attributeValue("Type");
        // Only annotations of Type Path are read; all others are skipped entirely.
        if (!"Path".equals(type))
            return;
        /*创建人*/
        String creator = annotElement.attributeValue("Creator");
        /*修改时间*/
        String lastModDate = annotElement.attributeValue("LastModDate");
        /*墨迹标识*/
        String inkMarkId = annotElement.attributeValue("InkMarkID");
        /*注释外观*/
        Element appearance = annotElement.element("Appearance");
        if (appearance == null)
            return;
        String boundary = appearance.attributeValue("Boundary");
        // The appearance boundary serves only as an offset. Its x and y are added to each path's
        // own boundary, and its width and height are not used.
        CheckBoxUtility boundary_ = new CheckBoxUtility();
        if (ColorParser.hasText(boundary)) {
            String[] coords = NameUtils.split(boundary);
            if (coords.length == 4) {
                boundary_.setX(toUnits(NumberParser.parseFloat(coords[0], 0.0f)));
                boundary_.setY(toUnits(NumberParser.parseFloat(coords[1], 0.0f)));
                boundary_.setWidth(toUnits(NumberParser.parseFloat(coords[2], 0.0f)));
                boundary_.setHeight(toUnits(NumberParser.parseFloat(coords[3], 0.0f)));
            }
        }
        /*提取图元 - 路径对象列表*/
        List list = appearance.elements("PathObject");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            /*提取图元*/
            Element pathObject = (Element) list.get(i);
            /*创建路径对象*/
            PathShape object = new PathShape(0);
            // Creator, modification time and ink mark ID are copied onto every path of the
            // annotation.
            if (ColorParser.hasText(creator))
                object.setCreator(creator);
            // parseDate gives 0 for a value not in yyyy-MM-dd form.
            if (ColorParser.hasText(lastModDate))
                object.setLastModDate(parseDate(lastModDate));
            if (ColorParser.hasText(
                    inkMarkId))
                object.setInkMarkId(inkMarkId);
            /*解析图元路径对象*/
            Binder pathObject_ = this.parsePathObject(
                    pathObject, object);
            /*坐标加上外观边界的偏移*/
            CheckBoxUtility boundary__ = pathObject_.getBoundary();
            // Example: appearance Boundary 10 20 and path Boundary 1 2 place the path at the
            // converted values of 11 and 22. toUnits is linear, so adding converted values equals
            // converting the sum.
            boundary__.setX(boundary__.getX()
                    + boundary_.getX());
            boundary__.setY(boundary__.getY()
                    + boundary_.getY());
            // The PathShape filled by parsePathObject is the object added, carrying the creator
            // and date set above.
            vec.addElement(pathObject_);
        }
    }

    /**
     * 解析自定义标记列表
     */
    private void parseCustomTags(String path, final String directory) {
        try {
            /*1.自定义标记配置文件*/
            Element customTagsElement = this.readXml(path);
            if (customTagsElement == null || !"CustomTags"
                    .equalsIgnoreCase(customTagsElement.getName()))
                return;
            /*2.Tag 列表*/
            Element customTagElement = customTagsElement.element("CustomTag");
            if (customTagElement == null)
                return;
            Element fileLocElement = customTagElement.element("FileLoc");
            if (fileLocElement == null)
                return;
            String path_ = fileLocElement.getText();
            if (!ColorParser.hasText(path_))
                return;
            path_ = directory + path_;
            if (ObjectLayouter.isNonEmptyFile(path_))
                this.parseCustomTagFile(path_);
            else {
                // The fallback puts the raw FileLoc text under a Tags folder in Document.xml's
                // directory.
                path_ = directory + "Tags/" + fileLocElement
                        .getText();
                if (ObjectLayouter.isNonEmptyFile(path_))
                    this.parseCustomTagFile(path_);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析自定义标记
     */
    private void parseCustomTagFile(String path_) {
        try {
            /*1.获取标记配置文件*/
            Element gwElement = this.readXml(path_);
            if (gwElement == null)
                return;
            /*2.根标记*/
            String rootTagName = gwElement.getName();
            String version = gwElement.attributeValue("版本号");
            // Files whose root is not the 电子公文 element are ignored. The version attribute is
            // copied onto the new tag as read, even when absent.
            if (!"电子公文".equals(rootTagName))
                return;
            Big5FontNameComparator gwTag = new Big5FontNameComparator();
            gwTag.setName(rootTagName);
            gwTag.setAttribute("版本号", version);
            /*3.获取公文体标记*/
            Element gwtElement = gwElement.element("公文体");
            // Only the 公文体 body element is walked, and it becomes the single child of the root
            // tag.
            if (gwtElement != null)
                this.parseTagElement(gwtElement, gwTag);
            /*4.将自定义标记添加到文档对象*/
            this.document.addCustomTag(gwTag);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 解析自定义标记节点
     */
    private void parseTagElement(Element tagElement, Big5FontNameComparator tagParent) {
        /*1.标记的名称*/
        String name = tagElement.getName();
        // Each XML element becomes a tag carrying all its attributes. It is added to its parent
        // before its children are read, so the tag tree mirrors the XML nesting.
        Big5FontNameComparator parentTag = new Big5FontNameComparator();
        parentTag.setName(name);
        /*2.获取标记的属性列表*/
        int attCount = tagElement.attributeCount();
        Attribute attr;
        for (int i = 0; i < attCount; i++) {
            attr = tagElement.attribute(i);
            parentTag.setAttribute(attr.getName(), attr.getValue());
        }
        tagParent.addChild(parentTag);
        /*3.提取子节点*/
        List children = tagElement.elements();
        int size = children.size();
        Element subTagElement;
        for (int i = 0; i < size; i++) {
            /*提取子节点*/
            subTagElement = (Element) children.get(i);
            /*对象引用*/
            if ("ObjectRef".equals(subTagElement.getName())) {
                // ObjectRef children become items rather than tags. PageRef resolves a page, and
                // the element text resolves an object from objectsById. Either may stay unset when
                // no match exists, so objects are found only if pages were parsed before the
                // custom tags.
                ActionTarget2 tagItem = new ActionTarget2();
                LeaderResolver page;
                /*页面*/
                String pageRef = subTagElement.attributeValue("PageRef");
                if (this.pagesById != null
                        && ColorParser.hasText(pageRef)) {
                    page = (LeaderResolver) this.pagesById.get(pageRef);
                    if (page != null)
                        tagItem.setPage(page);
                }
                /*对象*/
                String objectRef = subTagElement.getText();
                if (this.objectsById != null
                        && ColorParser.hasText(objectRef)) {
                    CachedLayoutEngine object = (CachedLayoutEngine) this.objectsById
                            .get(objectRef);
                    if (object != null)
                        tagItem.setObject(object);
                }
                parentTag.addItem(tagItem);
            } else
                this.parseTagElement(subTagElement, parentTag);
        }
    }

    /**
     * 解析浮点数有规则重复字符串
     * <p>
     * 如:10 12 g 2 13.968 表示[10 , 12, 13.968, 13.968]
     *
     * @param src 拆分后的数值字符串
     */
    public static float[] parseRepeatedFloats(String[] src) {
        // state 0 reads plain values, 1 expects the repeat count after a g token, and 2 expects
        // the value to repeat. Example: "10 12 g 2 13.968" adds 10 and 12, sees g, reads count 2,
        // then adds 13.968 twice. Every value is converted by toUnits, so the result is in
        // converted units.
        int state = 0;
        int repeatCount = 0;
        final Vector vec = new Vector();
        for (String str : src) {
            /*1.首次识别*/
            if ("g".equalsIgnoreCase(str)) {
                // g matches ignoring case, and the token itself adds nothing.
                state++;
                continue;
            } else if (state == 1) {
                /*2.阀值*/
                repeatCount = Integer.parseInt(str);
                state++;
                continue;
            } else if (state == 2) {
                /*3.重复值*/
                if (repeatCount > 0) {
                    for (int i = 0; i < repeatCount; i++) {
                        vec.add(toUnits(NumberParser
                                .parseFloat(str,
                                        0.0f)));
                    }
                    repeatCount = 0;
                }
                state = 0;
                continue;
            } else
                /*正常逻辑*/
                vec.add(toUnits(NumberParser
                        .parseFloat(str,
                                0.0f)));

        }
        float[] resDeltas = new float[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            resDeltas[i] = (Float) vec.get(i);
        vec.clear();
        return resDeltas;
    }

    /**
     * 解析日期(yyyy-MM-dd)
     */
    public static long parseDate(final String source) {
        try {
            // Parsing uses the default time zone and returns epoch milliseconds. Any parse
            // failure, including null input, returns 0.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            final Date date = dateFormat.parse(source);
            return date.getTime();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 读取XML数据
     */
    public Element readXml(final String path) {
        // try-with-resources closes the stream. Any failure, from a missing file to malformed XML,
        // returns null, and each caller in this class checks for null before use.
        try (FileInputStream stream = new FileInputStream(path)) {
            final ESAXReader reader = new ESAXReader();
            return reader.read((InputStream) stream).getRootElement();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 长度单位转换
     */
    public static float toUnits(float data) {
        // Every length read from the package passes through here: multiplied by UNIT_RATIO, then
        // divided by 10. With ratio r, an input of 25 gives 2.5 r. The conversion is linear, which
        // lets converted offsets be added directly.
        return (float) (data * DlgUtility.UNIT_RATIO / 10.0);
    }

    /**
     * 检测文件是否为 OFD 格式
     * <p>
     * 是 OFD 版式文件压缩包时返回 38，否则返回 -1
     */
    public static int detectOfdFormat(File fp) {
        // Returns 38 for an OFD package and -1 otherwise, including when the file cannot be opened
        // or read.
        int result = -1;
        BufferedRandomAccessFile bra = null;
        try {
            // 随机读取磁盘上的文件
            bra = new BufferedRandomAccessFile(fp, "r");
            result = checkZipFile(fp, bra);
        } catch (Exception e) {
        } finally {
            if (bra != null) {
                // The reader is closed whatever checkZipFile returned.
                bra.closeStream();
                bra = null;
            }
        }
        return result;
    }

    /**
     * 解析OFD文件类型
     */
    public static int checkZipFile(File fp, BufferedRandomAccessFile bra) {
        int result = -1;
        boolean haveOfd = false; // 是否存在 OFD.xml
        // 存在 Doc_*Document.xml，表示一定是版式文件
        boolean haveVt = false;
        try {
            // The first four bytes are read as an int and compared with the ZIP marker; any other
            // value skips the listing and returns -1.
            bra.seekTo(0);
            int i = bra.readInt();
            /*ZIP文件?*/
            if (i == 0x4034b50) {
                ZipFile zip = new ZipFile(fp);
                Enumeration<?> entries = zip.entries();
                ZipEntry entry = null;
                while (entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    String zipName = entry.getName();
                    // OFD.xml must be a top-level entry, matched ignoring case. The Doc_ prefix
                    // and Document.xml suffix match is case-sensitive; for example
                    // Doc_0/Document.xml qualifies.
                    if ("OFD.xml".equalsIgnoreCase(zipName)) {
                        haveOfd = true;
                    } else if (zipName.startsWith("Doc_") && zipName.endsWith("Document.xml")) {
                        haveVt = true;
                    }
                }
                zip.close();
            }
            // Both kinds of entry are required; if either is missing, -1 is returned.
            if (!haveOfd || !haveVt) {
                return result;
            }
            /*版式文件压缩包*/
            return 2 * 19;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 检测内存中的数据是否为 OFD 格式
     */
    public static int checkOfdBytes(final byte[] bytes) {
        int result = -1;
        RandomAccessBuffer bra = null;
        try {
            // 随机读取内存中的的文件
            bra = new RandomAccessBuffer(bytes, "r", 0x200);
            result = checkZipBytes(bytes, bra);
        } catch (Exception e) {
        } finally {
            if (bra != null) {
                bra.closeStream();
                bra = null;
            }
        }
        return result;
    }

    /**
     * 解析OFD文件类型
     */
    public static int checkZipBytes(final byte[] bytes, final RandomAccessBuffer bra) {
        int result = -1;
        boolean haveOfd = false; // 是否存在 OFD.xml
        boolean haveVt = false; // 为true，表示一定是版式文件
        try {
            bra.seekTo(0);
            int i = bra.readInt();
            /*ZIP文件?*/
            if (i == 0x4034b50) {
                // The listing streams through the whole byte array entry by entry, without
                // extracting anything.
                final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bytes));
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    String zipName = entry.getName();
                    if ("OFD.xml".equalsIgnoreCase(zipName)) {
                        haveOfd = true;
                    } else if (zipName.startsWith("Doc_") && zipName.endsWith("Document.xml")) {
                        haveVt = true;
                    }
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
            }
            if (!haveOfd || !haveVt) {
                return result;
            }
            /*版式文件压缩包*/
            return 2 * 19;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 解压缩
     */
    public void unzip(final String filePath, final String destDir) {
        // Extracts every entry into destDir, from the in-memory bytes or from filePath when there
        // are none. Any exception ends extraction silently and leaves the files written so far.
        ZipInputStream zipInputStream;
        try {
            /*输入流*/
            InputStream inputStream = null;
            if (this.data == null)
                inputStream = new FileInputStream(filePath);
            else
                inputStream = new ByteArrayInputStream(this.data);
            zipInputStream = new ZipInputStream(inputStream);
            DocumentFileKit.ensureDirectory(destDir);
            /*提取每一个Entry*/
            final byte[] buffer = new byte[1024];
            int bytesRead;
            ZipEntry zipEntry;
            // Entries whose canonical target lies outside destDir are skipped without writing.
            final File baseDir = new File(destDir + File.separator);
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                File outFile = new File(destDir + File.separator + entryName);
                if (!isWithinDirectory(baseDir, outFile)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                // Parent folders of nested entries are created first. An entry ending in '/' is
                // only a folder and has no content to copy.
                int endIndex = entryName.lastIndexOf("/");
                if (endIndex > 0) {
                    DocumentFileKit.ensureDirectory(destDir + File.separator + entryName.substring(0, endIndex));
                    if (endIndex == entryName.length() - 1) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                }
                // Files already present are kept, so extracting again into the same folder leaves
                // their earlier content.
                if (!outFile.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    // The entry is copied in 1024-byte chunks until the stream reports its end.
                    while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileOutputStream.close();
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * 判断目标文件是否位于指定目录之内
     */
    private static boolean isWithinDirectory(final File baseDir, final File target) throws IOException {
        // Canonical paths resolve .. segments and links before the comparison; an IOException here
        // reaches unzip's catch and stops extraction.
        final String basePath = baseDir.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        // Adding the separator stops a sibling such as /out2 from matching a base of /out.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base folder itself counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

  /*▼ 重写方法 ▼*/

    /**
     * 获取状态
     */
    @Override
    public int getStatus() {
        // -1 until parseRoot accepts OFD.xml, and 38 from then on.
        return this.formatVersion;
    }

    @Override
    public void openSession() {
    }

    @Override
    public void closeSession() {
    }

    /**
     * 获取文件信息
     */
    @Override
    public DocumentView getSessionInfo() {

        /*初始化会话*/
        if (this.docView == null) {
            // Created on the first call and then cached. It needs the context set by
            // writeToSession, and it stores the parsed model in the new document info before
            // taking its view.
            final DocumentInfo info = this.context.getDocumentManager().createDocument(this.filePath,
                    OfdExporter.getOfdType());
            info.putObject(1, 0, this.document);
            this.docView = info.getData();
        }
        return this.docView;
    }

    /**
     * 获取文件
     */
    @Override
    public DocumentInfo[] getSessionFiles() {
        // No separate files are exposed; callers always get null.
        return null;
    }

    /**
     * 释放资源
     */
    @Override
    public void flushSession() {
        // Drops the context, source bytes, paths and model, and empties the lookup tables. docView
        // is kept, so a later getSessionInfo returns the view made earlier.
        this.context = null;
        this.data = null;
        this.filePath = null;
        this.workDir = null;
        this.document = null;
        if (this.mediaFiles != null) {
            this.mediaFiles.clear();
            this.mediaFiles = null;
        }
        if (this.pagesById != null) {
            this.pagesById.clear();
            this.pagesById = null;
        }
        if (this.objectsById != null) {
            this.objectsById.clear();
            this.objectsById = null;
        }
        if (this.destPageIds != null) {
            this.destPageIds.clear();
            this.destPageIds = null;
        }
        if (this.destinations != null) {
            this.destinations.clear();
            this.destinations = null;
        }

    }

}
