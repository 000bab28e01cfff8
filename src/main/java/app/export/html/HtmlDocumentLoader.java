/*
 * Loads an HTML-family file into the application's document model as a word-processing body, a
 * spreadsheet workbook or a presentation. The file can be plain HTML, MHT or UTF-7 HTML, local or
 * fetched over http. writeToSession sniffs the kind from the markup and returns early when that
 * format is not current. It then stages remote, MHT and UTF-7 input into temp files, picks an
 * encoding and parses with this object passed as the processor. The parser callback sets fileType,
 * reads the head links, may start the spreadsheet import and raises parseStopped. After the parse,
 * writeToSession builds the matching document and copies the title and properties into it;
 * flushSession then releases the held state.
 */
package app.export.html;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.tree.DefaultMutableTreeNode;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.HTMLParser;
import org.ixsator.HTMLScanner;
import org.ixsator.sax.IProcessor;

import game.commonkit.DocumentFileKit;
import game.commonkit.HttpsConnector;
import game.commonkit.OleFileUtils;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;
import app.core.io.FileSession;
import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.export.fileio.TextConverter;
import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.settings.DocumentPropertyUtils;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ShapeContext;
import app.propset.ChartData;
import app.propset.EmbeddedEntry;
import app.util.text.charset.CharsetDetector;
import app.office.props.custom.CustomPropertyTypes;

public class HtmlDocumentLoader implements FileSession, IProcessor {

    /**
     * Folder holding the companion files (pres.xml, OLE data). processMainFile sets it from a
     * File-List href or from the folder of a frame file that carries a Main-File link.
     */
    protected String filesDir; //目录

    /**
     * Maps each embedded entry name to {extracted path, 0}. Each extractEmbeddedFiles call
     * replaces the whole map.
     */
    protected HashMap extractedFiles; //提取的嵌入文件
    /**
     * True when the working path starts with exactly "http:". A remote presentation's pres.xml is
     * then parsed without an existence check.
     */
    protected boolean remote; //是否远程文档

    /**
     * Set through setFragmentMode before writeToSession. When true, the format gate and head-link
     * processing are skipped, the encoding comes from the byte-order mark, and sourceUrl is read
     * from the document's SourceURL property.
     */
    protected boolean fragmentMode;
    protected boolean skipCheck;

    /**
     * Both start at -1 in the constructor and are only read back through getStartTime and
     * getEndTime.
     */
    protected long startTime;
    protected long endTime;
    protected AppContext2 app;

    /**
     * Encoding for the main parse. It is UTF-8 after a UTF-7 conversion, comes from the BOM in
     * fragment mode, and otherwise comes from detectCharset.
     */
    protected String encoding;
    public WpDocument wpDocument;

    /**
     * Created anew by each writeToSession and disposed in flushSession.
     */
    public ObjectLayouter logger;
    private File file;
    /**
     * Working path, rewritten while loading: the URI form for http input, the HTML part of an MHT
     * archive, or the main file named by a Main-File link.
     */
    private String filePath;
    /**
     * Kind code passed to and updated by the parser callback. 16, 17 and 18 follow detectDocType's
     * word, excel and powerpoint matches. parser sets 15 and writeToSession sets 0 in the special
     * cases shown there.
     */
    private int fileType;

    private ShapeContext outputCache;

    /**
     * Set when a head link with rel Preview points at a file ending preview.wmf. applyProperties
     * then turns on the save-preview flag of the target document.
     */
    private boolean hasPreview; //是否有预览

    /**
     * Set true just before the main parse. The parser callback resets it to false and then stores
     * processHead's result in it. Afterwards it tells writeToSession whether the parsed document
     * can be reused or the path in filePath must be parsed again.
     */
    private boolean loaded;
    /**
     * Returned by stopParser, so the parser callback uses it to end the running parse early.
     */
    private boolean parseStopped;
    /**
     * True once the workbook's styles and first sheet were read straight from the main document.
     * The per-sheet link loop in writeToSession is then skipped.
     */
    private boolean styleLoaded;
    private HtmlSheetImporter converter;

    /**
     * After the first failed image download, resolveImageUrl returns fallbackUrl for every later
     * image without trying the network again.
     */
    private boolean urlFailed;
    private URL fallbackUrl;

    /**
     * Set by readMhtmlSource: true once a fragment's SourceURL starts with "mhtml:" and points at
     * a file or a URL.
     */
    public boolean mhtmlSource;

    private boolean utf7Html; //UTF7 html文件
    private boolean mhtml;//mht文件
    private MhtParser mhtmlParser;

    public String charset;

    /**
     * Path given before an MHT or UTF-7 source was replaced by its extracted or converted HTML.
     */
    private String originalUrl; // mht / utf7 原始路径
    /**
     * Location used to resolve a "file:" OLE data link. In fragment mode it comes from SourceURL,
     * or from filePath when that property is absent.
     */
    protected String sourceUrl; //文件真实路径

    /**
     * Href of the OLE-Object-Data head link. Unless it starts with "file:", it is cut to its last
     * path segment.
     */
    private String oleDataHref;

    private ConnectorRules resourceCache;

    /**
     * Body or presentation document built by writeToSession. getSessionInfo returns it when no
     * workbook was imported, and handleError closes it.
     */
    private Document2 doorsView;

    /**
     * Only stores the inputs and resets the timing and image-fallback state. All loading happens
     * in writeToSession.
     */
    public HtmlDocumentLoader(AppContext2 app, File file) {
        this.file = file;
        extractedFiles = null;
        startTime = endTime = -1;
        urlFailed = false;
        fallbackUrl = null;
        this.app = app;
    }

    protected AppContext2 getApp() {
        return app;
    }

    /**
     * Only when UIConstants.OS is 0, asks the native layer for a cached local copy of uri. A host
     * whose lookup returned null is added to the shared unconnectHostList, so later URIs on that
     * host return null without another native call. Any other OS code returns null. flushSession
     * empties the list.
     */
    public static String getIeCacheFile(String uri) {
        String cache = null;
        if (UIConstants.OS == 0) {
            URL url = null;
            try {
                url = new URL(uri);
            } catch (Exception e) {
            }
            int count = ENativeMethods.unconnectHostList.size();
            for (int i = 0; i < count; i++) {
                String host = (String) ENativeMethods.unconnectHostList.get(i);
                if (url.getHost().equals(host)) {
                    return null;
                }
            }
            cache = ENativeMethods.getIECacheFilePath(uri);
            if (cache == null) {
                ENativeMethods.unconnectHostList.addElement(url.getHost());
            }
        }
        return cache;
    }

    /**
     * writeToSession uses this to keep such files past the spreadsheet format gate, and parser
     * uses it to turn type 17 into 15. A null path gives false.
     */
    private boolean isWordDocument(int type, String filePath) {
        // 被识别为表格类型、应用类型为 1 且以 .doc 结尾的 html 文件
        if ((type == 17) && (app.getAppType() == 1)) {
            if (filePath != null && filePath.toLowerCase().endsWith(".doc")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeToSession(AppContext2 app, int document2View) throws Exception {
        // Without a file, filePath keeps whatever value it already had.
        if (file != null) {
            filePath = file.getPath();
        }

        // Sniffs the kind from the first 1024 bytes before any parse. The result is -1 when no
        // marker is found.
        int docKind = detectDocType(filePath);
        // Outside fragment mode a sniffed kind whose format is not current stops the load. For
        // example, an Excel-marked page (17) stops when isCurrentFormat(0) is false, unless it is
        // the .doc Word case. Kind -1 always passes.
        if (!fragmentMode) {
            if ((docKind == 17 && !isWordDocument(docKind, filePath) && !DocumentFileKit.isCurrentFormat(0)) //xls
                    || (docKind == 16 && !DocumentFileKit.isCurrentFormat(1)) //doc
                    || (docKind == 18 && !DocumentFileKit.isCurrentFormat(2))) { //ppt
                return;
            }
        }
        HTMLParser parser = new HTMLParser();
        parser.isHTMLFile(file);
        // Start value handed to the parser. The parser callback replaces it with the detected
        // kind.
        fileType = 16;
        // Kept because `file` may later be swapped for temp copies, while the MHT and UTF-7 checks
        // must look at the given file.
        File originalFile = file;

        // Temp names from BitFlags.createTempFileName are used below, so its state is set up
        // first.
        if (BitFlags.tempDir == null) {
            BitFlags.init();
        }
        logger = new ObjectLayouter();

        remote = filePath.startsWith("http:");
        if (remote) {
            filePath = HTMLScanner.fixURI(filePath);
            // A copy that DocumentFileKit already holds is reused instead of downloading again.
            String lFilePath = DocumentFileKit.getCachedFile(filePath);
            if (lFilePath != null && lFilePath.length() > 0) {
                parser.isHTMLFile(new File(lFilePath));

            } else {

                FileOutputStream fout = null;
                InputStream input = null;
                try {
                    URLConnection cn;
                    // Non-ASCII characters are percent-encoded first, and the connect timeout is 2
                    // seconds.
                    cn = new URL(encodeNonAscii(filePath)).openConnection();
                    cn.setConnectTimeout(2000);
                    input = cn.getInputStream();


                    // Streams the response into a temp .htm file in 2048-byte chunks.
                    File tmpFile = new File(BitFlags.createTempFileName(".htm"));
                    fout = new FileOutputStream(tmpFile);
                    byte[] data = new byte[2048];
                    int len;
                    while ((len = input.read(data)) != -1) {
                        fout.write(data, 0, len);
                    }
                    parser.isHTMLFile(tmpFile);
                    // Only MHT and UTF-7 input switches `file` to the downloaded copy, because the
                    // MHT branch below reads `file`. A failed download is swallowed and loading
                    // goes on with the URL path.
                    if (parser.isMHTFile(originalFile) || parser.isUTF7HTMLFILE(originalFile)) {
                        file = tmpFile;
                    }
                } catch (Exception ex) {

                } finally {
                    try {
                        if (fout != null) {
                            fout.close();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // htmlPath is what the main parse reads. It differs from filePath after the UTF-7
        // conversion.
        String htmlPath = filePath;
        // In fragment mode mhtml and utf7Html keep their earlier values, which start false.
        if (!fragmentMode) {
            parser.isHTMLFile(originalFile);
            mhtml = parser.isMHTFile(originalFile); //检测是否是mht文件
            utf7Html = parser.isUTF7HTMLFILE(originalFile); //检测是否是utf7文件
        }
        // MHT branch: the archive may first be rewritten to a temp .html, then MhtParser extracts
        // it, and the parse continues on its HTML part.
        if (mhtml) {
            originalUrl = filePath; // 备份原始路径
            loaded = true;
            mhtmlParser = new MhtParser();

            // 如果是excel保存的mht文件需要把charset="gb2312"改成charset="utf-8" 重新写到一个html文件
            if (parser.isMHTEXCELFile()) {
                DataStream rms;
                byte[] buf;
                int pos;
                rms = BitFlags.openStream(file, "r", app.ioContext);
                String head = rms.readString(1024, 0);
                // Within the first 1024 characters, charset="gb2312" (16 characters) at a position
                // above 0 is replaced. The bytes before it are copied, charset="utf-8" is written,
                // and the old attribute is skipped. For example, at pos 200 the output gets 200
                // bytes, the new attribute, then the source from offset 216.
                if ((pos = head.lastIndexOf("charset=\"gb2312\"")) > 0) {
                    rms.seekTo(0);
                    buf = new byte[pos];
                    rms.readBytes(buf, 0, pos);
                    rms.skipBytes(16);
                    file = new File(BitFlags.createTempFileName(".html"));

                    FileOutputStream out = new FileOutputStream(file);
                    out.write(buf);
                    out.write("charset=\"utf-8\"".getBytes());
                    int len = 4096;
                    buf = new byte[len];
                    // The bytes left are taken as readVarInt() minus the current position. They
                    // are copied in 4096-byte blocks with a short final block.
                    int num = rms.readVarInt() - rms.getPosition();
                    while (num > 0) {
                        if (num >= len) {
                            rms.readBytes(buf, 0, len);
                            out.write(buf);
                            num -= len;
                        } else {
                            rms.readBytes(buf, 0, num);
                            out.write(buf, 0, num);
                            num = 0;
                        }
                    }
                    out.close();
                    buf = null;
                }
                // The stream is closed whether or not a rewrite happened. Without a match, `file`
                // stays the original archive.
                rms.closeStream();
                buf = null;
            } else {
                DataStream rms;
                byte[] buf;
                int pos1;
                int pos2;
                int pos3;
                int pos4;
                rms = BitFlags.openStream(file, "r", app.ioContext);
                String head = rms.readString(1024, 0);
                // Three header patterns are looked for in the first 1024 characters. When several
                // match, the first in the order pos1, pos2, pos3 is rewritten.
                pos1 = head.lastIndexOf("charset='us-ascii'");
                pos2 = head.indexOf("boundary=----=");
                pos3 = head.indexOf("Content-Transfer-Encoding: text/html");

                if (pos1 > 0 || pos2 > 0 || pos3 > 0) {
                    rms.seekTo(0);
                    file = new File(BitFlags.createTempFileName(".html"));

                    FileOutputStream out = new FileOutputStream(file);
                    int len = 4096;
                    // Replaces the 18-character charset='us-ascii' with a double-quoted form.
                    if (pos1 > 0) {
                        buf = new byte[pos1];
                        rms.readBytes(buf, 0, pos1);
                        out.write(buf);
                        rms.skipBytes(18);
                        out.write("charset=\"us-ascii\"".getBytes());
                    } else if (pos2 > 0) {
                        buf = new byte[pos2 + 9];
                        rms.readBytes(buf, 0, pos2 + 9);
                        out.write(buf);
                        for (pos4 = pos2 + 14; pos4 < 1024; pos4++) {
                            if (head.charAt(pos4) <= ' ') {
                                break;
                            }
                        }
                        out.write('"');
                        rms.skipBytes(pos4 - pos2 - 9);
                        out.write(head.substring(pos2 + 9, pos4).getBytes());
                        out.write('"');
                    } else if (pos3 > 0) {
                        buf = new byte[pos3 + 27];
                        rms.readBytes(buf, 0, pos3 + 27);
                        out.write(buf);
                        rms.skipBytes(9);
                        out.write("quoted-printable".getBytes());

                    }
                    buf = new byte[len];
                    int num = rms.readVarInt() - rms.getPosition();
                    while (num > 0) {
                        if (num >= len) {
                            rms.readBytes(buf, 0, len);
                            out.write(buf);
                            num -= len;
                        } else {
                            rms.readBytes(buf, 0, num);
                            out.write(buf, 0, num);
                            num = 0;
                        }
                    }
                    out.close();
                    buf = null;
                }
                rms.closeStream();
                buf = null;
            }
            // Both paths now point at the HTML part, so charset detection and the main parse read
            // the extracted page.
            mhtmlParser.parseFile(file);
            filePath = mhtmlParser.getHtmlPath();
            htmlPath = filePath;
        } else if (utf7Html) {
            originalUrl = filePath;
            DataStream source = BitFlags.openStream(filePath, "r", app.ioContext);
            DataStream target = null;
            try {
                TextConverter encodingConverter = new TextConverter();
                htmlPath = BitFlags.createTempFileName(".html");
                encoding = "UTF-8";
                target = BitFlags.openStream(htmlPath, "rw", app.ioContext);
                encodingConverter.convert(source, source.readVarInt(), target, encoding);
            } catch (Exception e) {
                IOException ioException = new IOException();
                throw ioException;
            } finally {
                try {
                    if (source != null) {
                        source.closeStream();
                    }
                    if (target != null) {
                        target.closeStream();
                    }
                } catch (Exception e) {
                }
            }
        }
        // In fragment mode the byte-order mark decides the encoding, even after a UTF-7
        // conversion.
        if (fragmentMode) {
            // 根据 BOM 检测编码，如果文件没有 BOM，就返回 UTF-8
            encoding = detectBomEncoding(filePath);
        }
        // Otherwise the meta tag or the content decides, and on OS code 1 the name x-gbk is
        // replaced by GBK.
        if (encoding == null || encoding.length() == 0) {
            encoding = detectCharset(filePath);
            if (UIConstants.OS == 1) {
                if ("x-gbk".equalsIgnoreCase(encoding)) {
                    encoding = "GBK";
                }
            }
        }

        // The parser callback resets this, so after the parse it holds processHead's verdict.
        loaded = true;
        Document document = parser.parse(htmlPath, encoding, true, this, fileType, null, app);
        // On OS code 1, a document whose first node has no content ends the load with fileType 0,
        // so getStatus reports 0.
        if (UIConstants.OS == 1) {
            if (!((Node) document.nodeIterator().next()).hasContent()) {
                this.fileType = 0;
                return;
            }
        }

        // The charset the parser reports is recorded only when it is non-empty, and never in
        // fragment mode.
        if (loaded && !fragmentMode && ColorParser.hasText(parser.getCharset())) {
            charset = parser.getCharset();
        }

        if (fragmentMode) {
            loaded = true;
        }

        // A fragment's own SourceURL property takes precedence over the file path. remote is
        // recomputed from whichever is used.
        if (fragmentMode && sourceUrl == null) {
            sourceUrl = (String) document.getProperty("SourceURL");
            if (sourceUrl == null) {
                sourceUrl = filePath;
            }
            remote = sourceUrl.startsWith("http:");

        }

        // A "file:" OLE link is resolved against sourceUrl and its URL path is read; errors there
        // are ignored. Any other link is cut to its last segment and looked up inside filesDir.
        if (oleDataHref != null) {
            if (oleDataHref.startsWith("file:")) {
                try {
                    URL url = ColorParser.resolveUrl(sourceUrl, oleDataHref, remote);
                    extractEmbeddedFiles(url.getPath());
                } catch (Exception e1) {
                }
            } else {
                int i = ColorParser.lastSeparatorIndex(oleDataHref);
                oleDataHref = oleDataHref.substring(i + 1);
                extractEmbeddedFiles(filesDir + File.separator + oleDataHref);
            }
        }

        // Spreadsheet build: the first parse's document is dropped. Any import already done by the
        // parser callback lives in converter.
        if (fileType == 17) {
            document.dispose();
            document = null;
            if (!DocumentFileKit.isCurrentFormat(0)) {
                return;
            }
            // Reached when the parser callback followed a Main-File link and filePath now names
            // the main page. That page is parsed here without a processor and imported in one
            // pass.
            if (!loaded && !fragmentMode) {
                Document document1 = parser.parse(filePath, fragmentMode ? "UTF-8" : null, true, null);
                if (ColorParser.hasText(parser.getCharset())) {
                    charset = parser.getCharset();
                }
                if (converter == null) {
                    converter = new HtmlSheetImporter(this, filePath);
                }
                converter.importDocument(app, document1);

                Document2 document2 = converter.getWorkbook().getDocument();
                applyProperties(document1, document2);

                // With a positive getRowIndex and no entries in getRules, styles and the first
                // sheet come from this document. Otherwise parseStopped is set.
                if (converter.getRowIndex() > 0 && converter.getRules().size() == 0) {
                    styleLoaded = true;
                    try {
                        /********* 加载样式 ********/
                        converter.setCurrentSheet(0);
                        converter.startNextSheet(document1, filePath);
                        converter.readSheet(document1);
                        parseStopped = false;
                        /************************/
                    } catch (Exception ex) {
                        ObjectLayouter.logException(ex);
                    }
                } else parseStopped = true;

                document1.dispose();
                document1 = null;
            }

            // Without preloaded styles, sheet i is parsed from link i of getRules with converter
            // as processor. In an MHT the link is resolved in the archive, and an unresolved one
            // is skipped.
            if (converter != null) {
                if (!styleLoaded) {
                    int size = converter.getRowIndex();
                    Vector v = converter.getRules();
                    for (int i = 0; i < size; i++) {
                        converter.setCurrentSheet(i);

                        String link = (String) v.elementAt(i);
                        if (link == null) continue;

                        String path = null;
                        if (mhtml) {
                            path = mhtmlParser.resolveLocation(link);
                            if (path == null) continue;
                        } else {
                            path = HTMLParser.parserFilePath(filePath, link);
                        }

                        if (path != null) {
                            boolean canRead = true;
                            // A missing local path is retried in its normalized form and skipped
                            // if still missing. http paths are always attempted.
                            if (!new File(path).exists() && !path.toLowerCase().startsWith("http:")) {
                                path = BitFlags.normalizePath(path);
                                if (!(new File(path).exists() || path.toLowerCase().startsWith("http:"))) {
                                    canRead = false;
                                }
                            }
                            if (canRead) {
                                Document document1 = parser.parse(path, fragmentMode ? "UTF-8" : null, true, converter, fileType, charset, app);
                                document1.dispose();
                                document1 = null;
                            }
                        }
                    }
                }
                converter.finish();
            }

        } else if (fileType == 18) {
            if (!DocumentFileKit.isCurrentFormat(2)) {
                return;
            }
            Document document1;
            // The document from the main parse is reused when loaded is still true. Otherwise the
            // page in filePath is parsed again.
            if (loaded) {
                document1 = document;
            } else {
                document1 = parser.parse(filePath, fileType);
                if (!fragmentMode && ColorParser.hasText(parser.getCharset())) {
                    charset = parser.getCharset();
                }
            }
            String pres;
            if (mhtml) {
                pres = mhtmlParser.resolveLocation("pres.xml");
            } else {
                pres = (filesDir + File.separatorChar + "pres.xml");
            }
            // A remote pres.xml is tried blindly and any error is logged. A local one is used only
            // if it exists. If neither builds, doorsView keeps its prior value.
            if (remote) {
                try {
                    Document doc = parser.parse(pres, fileType);
                    PresentationBuilder pb = new PresentationBuilder(filePath, this);
                    doorsView = pb.build(doc);
                } catch (Exception e) {
                    ObjectLayouter.logException(e);
                }
            } else if (new File(pres).exists()) {
                Document doc = parser.parse(pres, fileType);
                PresentationBuilder pb = new PresentationBuilder(filePath, this);
                doorsView = pb.build(doc);
            }
            Document2 document2 = doorsView;
            applyProperties(document1, document2);
            document1.dispose();
            document1 = null;
        } else {
            // The body format gate applies here only outside fragment mode.
            if (!fragmentMode && !DocumentFileKit.isCurrentFormat(1)) {
                return;
            }
            if (!loaded) {
                document = parser.parse(filePath, fileType);
                if (!fragmentMode && ColorParser.hasText(parser.getCharset())) {
                    charset = parser.getCharset();
                }
            }
            BodyBuilder abb = new BodyBuilder(fileType, filePath, this);
            doorsView = abb.build(app, document);

            Document2 document2 = doorsView;
            applyProperties(document, document2);
        }

        // Clears the parser's state once all parses of this load are done.
        parser.reset();
    }

    /**
     * 根据 BOM 检测 html 编码，如果没有 BOM 就返回 UTF-8
     */
    private String detectBomEncoding(String htmlPath) {
        FileInputStream fi = null;
        FileChannel fc = null;
        byte[] buffer = null;
        try {
            fi = new FileInputStream(htmlPath);
            fc = fi.getChannel();
            long size = fc.size();
            if (size > 4096) {
                size = 4096;
            }
            buffer = new byte[(int) size];
            fi.read(buffer, 0, (int) size);
        } catch (Exception e) {
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
        if (buffer != null) {
            if (buffer.length >= 2) {
                if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE) {
                    return "UTF-16";
                }
                if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
                    return "UnicodeBigUnmarked";
                }
            }
            if (buffer.length >= 3 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
                return "UTF8";
            }
            return "UTF8";
        }
        return "UTF8";
    }

    /**
     * 根据meta标记检测编码，没有标记时根据文件内容检测。
     */
    private String detectCharset(String filePath) {
        RandomAccessFile fin = null;
        byte[] buf;
        try {
            fin = new RandomAccessFile(filePath, "r");
            int length = (int) fin.length();
            if (length > 4096)
                length = 4096;
            buf = new byte[length];
            fin.read(buf, 0, length);
            String enc = new String(buf);
            int ind = enc.toLowerCase().indexOf("charset"); //$NON-NLS-1$
            if (ind > 0) {
                enc = enc.substring(ind + 7).trim();
                if (enc.startsWith("=")) { //$NON-NLS-1$
                    enc = enc.substring(1).trim();
                    if (enc.startsWith("'")) { //$NON-NLS-1$
                        enc = enc.substring(1);
                    }
                    StringBuffer buffer = new StringBuffer();
                    int len = enc.length();
                    for (int i = 0; i < len; i++) {
                        char ch = enc.charAt(i);
                        if (ch == '"' || ch == ' ' ||
                                ch == ';' || ch == '\'' ||
                                ch == ':' || ch == '>' || ch == '<') {
                            break;
                        }
                        buffer.append(ch);
                    }
                    if (buffer.length() > 0) {
                        String temp = buffer.toString();
                        // For .doc pages declaring gb2312, a byte-based guess wins if it differs
                        // and is not EUC_CN.
                        if (filePath.toLowerCase().endsWith(".doc")
                                && temp.equalsIgnoreCase("gb2312")) {
                            String temp2 = CharsetDetector.detect(buf);
                            if (!temp2.equalsIgnoreCase(temp)
                                    && !temp2.equals("EUC_CN")) { //$NON-NLS-1$
                                return temp2;
                            }
                        }
                        // These two exact names are mapped to gb2312 and GBK.
                        if (temp.equals("ZHS16CGB231280")) //$NON-NLS-1$
                        {
                            return "gb2312"; //$NON-NLS-1$
                        } else if (temp.equals("ZHS16GBK")) //$NON-NLS-1$
                        {
                            return "GBK";
                        } else if (temp.equalsIgnoreCase("unicode")) //$NON-NLS-1$
                        {
                            // A declared "unicode" is replaced by the byte-based guess when that
                            // differs, with EUC_CN turned into GBK.
                            String temp2 = CharsetDetector.detect(buf);
                            if (!temp2.equalsIgnoreCase(temp)) {
                                if (temp2.equals("EUC_CN")) //$NON-NLS-1$
                                {
                                    temp2 = "GBK";
                                }
                                return temp2;
                            }
                        }
                        return temp;
                    }
                }
            }
            // FFFE 字节序标记后跟 '<' 或回车时按 UTF-16 处理
            if (buf.length > 3 && buf[0] == (byte) 0xFF
                    && buf[1] == (byte) 0xFE && (buf[2] == (byte) 0x3C || buf[2] == (byte) 0x0D)) {
                return "UTF-16";
            }

            // Without a usable declaration or the FF FE mark, the first 25000 bytes go to
            // CharsetDetector.
            int size = (int) fin.length();
            buf = new byte[(size > (25000)) ? (25000) : size];
            fin.seek(0);
            fin.read(buf, 0, (size > (25000)) ? (25000) : size);
            enc = CharsetDetector.detect(buf);
            return enc;
        } catch (Exception e) {
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only when reading or detection threw. The JVM's file.encoding property is
        // returned.
        return System.getProperties().getProperty("file.encoding");
    }

    /**
     * 检测文档类型 找到<html间的schemas-microsoft-com或者meta属性中的content 具备word、Excel或PowerPoint相关信息
     * 确认生成html Document的application可以是word/excel/powerpoint
     */
    private int detectDocType(String filePath_) {
        RandomAccessFile fin = null;
        byte[] buf;
        try {
            fin = new RandomAccessFile(filePath_, "r");
            int length = (int) fin.length();
            if (length > 1024)
                length = 1024;
            buf = new byte[length];
            fin.read(buf, 0, length);
            String str = new String(buf).toLowerCase();
            int ind, end, ind2;
            String sub;

            ind = str.indexOf("<html");
            if (ind >= 0) {
                end = str.indexOf(">");
                if (end > ind) {
                    sub = str.substring(ind + 5, end);
                    ind = sub.indexOf("schemas-microsoft-com");
                    if (ind > 0) {
                        ind2 = sub.indexOf("word");
                        if (ind2 > ind) {
                            return 16;
                        } else if (sub.indexOf("excel") > ind) {
                            return 17;
                        } else if (sub.indexOf("powerpoint") > ind) {
                            return 18;
                        }
                    }
                    str = str.substring(end + 1);
                }
            }
            // Then each <meta> tag is checked for a content attribute followed by word.document,
            // excel.sheet or powerpoint.slide. For example, <meta name=ProgId content=Excel.Sheet>
            // gives 17. The checks run in that order, so a tag naming several returns the
            // earliest.
            ind = str.indexOf("<meta");
            while (ind >= 0) {
                str = str.substring(ind + 5);
                end = str.indexOf(">");
                if (end > 0) {
                    sub = str.substring(0, end);
                    ind = sub.indexOf("content");
                    if (ind > 0) {
                        if (sub.indexOf("word.document") > ind) {
                            return 16;
                        } else if (sub.indexOf("excel.sheet") > ind) {
                            return 17;
                        } else if (sub.indexOf("powerpoint.slide") > ind) {
                            return 18;
                        }
                    }
                    str = str.substring(end + 1);
                }
                ind = str.indexOf("<meta");
            }

        } catch (Exception e) {
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        // No marker in the scanned bytes, or an I/O error, gives -1. writeToSession then skips its
        // format gate.
        return -1;
    }

    @Override
    public int getStatus() {
        return fileType;
    }

    @Override
    public void closeSession() {
        DocumentFileKit.clearCache();
    }

    @Override
    public void openSession() {
    }

    @Override
    public Document2 getSessionInfo() {
        if (converter == null || converter.getWorkbook() == null) {
            return doorsView;
        } else {
            return converter.getWorkbook().getDocument();
        }
    }

    @Override
    public DoorData[] getSessionFiles() {
        return null;
    }

    /**
     * Created on first request and cleared and dropped by flushSession.
     */
    public ShapeContext getOutputCache() {
        if (outputCache == null) {
            outputCache = new ShapeContext();
        }
        return outputCache;
    }

    @Override
    public void flushSession() {
        if (logger != null) {
            logger.dispose();
            logger = null;
        }
        if (outputCache != null) {
            outputCache.clearAll();
            outputCache = null;
        }
        HTMLScanner.dispose();
        doorsView = null;
        filePath = null;
        wpDocument = null;
        file = null;
        filesDir = null;
        if (converter != null) {
            converter.releaseResources();
            converter = null;
        }
        if (extractedFiles != null) {
            extractedFiles = null;
        }
        if (mhtmlParser != null) {
            mhtmlParser.release();
            mhtmlParser = null;
        }
        if (originalUrl != null) {
            originalUrl = null;
        }
        charset = null;
        encoding = null;
        if (ENativeMethods.unconnectHostList != null) {
            ENativeMethods.unconnectHostList.removeAllElements();
        }
        if (resourceCache != null) {
            resourceCache.clear();
            resourceCache = null;
        }
    }

    /**
     * Scans the head's LINK children by rel. A later matching link overrides an earlier one. A
     * File-List link counts as the main link for spreadsheets only when it has a non-empty id;
     * otherwise it is kept as a fallback. A missing head gives true, and the result becomes
     * `loaded`.
     */
    private boolean processHead(Document document, int type) {
        Element head = document.getHead();
        if (head == null) {
            return true;
        }

        Element file = null;
        Element head2 = null;
        int len = head.nodeCount();
        for (int i = 0; i < len; i++) {
            Node node = head.node(i);
            if ("LINK".equals(node.getName())) {
                Element link = (Element) node;
                String rel = link.attributeValue("rel", true);
                if (rel != null) {
                    if ("Main-File".equals(rel)) {
                        file = link;
                    } else if ("File-List".equals(rel)) {
                        if (type == 17) {
                            head2 = link;
                            String id = link.attributeValue("id", true);
                            if (id != null && id.length() > 0) {
                                file = link;
                            }
                        } else {
                            file = link;
                        }
                    } else if ("OLE-Object-Data".equals(rel)) {
                        // The OLE href is stored for writeToSession. Only hrefs not starting with
                        // "file:" are cut to their last segment.
                        oleDataHref = link.attributeValue("href", true);
                        if (oleDataHref != null && oleDataHref.length() > 0 && !oleDataHref.startsWith("file:")) {
                            oleDataHref = oleDataHref.substring(ColorParser.lastSeparatorIndex(oleDataHref) + 1, oleDataHref.length());
                        }
                    } else if ("Preview".equalsIgnoreCase(rel)) {
                        String href = link.attributeValue("href", true);
                        if (href != null && href.toLowerCase().endsWith("preview.wmf")) {
                            hasPreview = true;
                        }
                    }
                }
            }
        }

        // A spreadsheet whose only File-List link has no id still uses it to locate filesDir.
        if (type == 17 && head2 != null && file == null) {
            file = head2;
        }
        return processMainFile(document, file, type);
    }

    /**
     * Returns true when the current document should be kept, false when writeToSession must parse
     * the main page that filePath now names. Any rel other than the two handled gives false.
     */
    private boolean processMainFile(Document document, Element file, int type) {
        if (file == null) {
            return true;
        }
        String rel = file.attributeValue("rel", true);
        // File-List: filesDir becomes the page's folder plus the folder part of the href. For
        // example, page C:\a\book.htm with href book_files/filelist.xml gives C:\a\book_files,
        // taking separator positions from ColorParser.lastSeparatorIndex. A missing folder is
        // retried with the folder name normalized.
        if ("File-List".equalsIgnoreCase(rel)) {
            String href = file.attributeValue("href", true);
            int index = ColorParser.lastSeparatorIndex(href);
            if (index != -1) {
                String temp = href.substring(0, index);
                int index2 = ColorParser.lastSeparatorIndex(temp);
                if (index2 != -1) {
                    temp = temp.substring(index2 + 1);
                }
                index2 = ColorParser.lastSeparatorIndex(filePath);
                filesDir = index2 == -1 ? filePath :
                        (filePath.substring(0, index2) + File.separator + temp);

                if (!new File(filesDir).exists()) {
                    temp = BitFlags.normalizePath(temp);

                    filesDir = index2 == -1 ? filePath :
                            (filePath.substring(0, index2) + File.separator + temp);
                }
            } else {
                // An href with no separator falls back to the page name without its extension plus
                // ".files".
                index = filePath.lastIndexOf(".");
                filesDir = filePath.substring(0, index) + ".files";
            }
            return true;
        } else if (!fragmentMode && "Main-File".equalsIgnoreCase(rel)) {
            String filePath_ = filePath;
            int index = ColorParser.lastSeparatorIndex(filePath);
            if (index != -1) {
                filePath = filePath.substring(0, index);
            }
            filesDir = filePath;

            index = ColorParser.lastSeparatorIndex(filePath);
            if (index != -1) {
                filePath = filePath.substring(0, index);
            }
            String href = file.attributeValue("href", true);
            href = BitFlags.normalizePath(href);
            index = ColorParser.lastSeparatorIndex(href);
            href = href.substring(index + 1);
            filePath += File.separator + href;

            // If that page is absent and the path is not http, filePath is restored and the
            // current document is kept. filesDir stays as set.
            if (!new File(filePath).exists()) {

                if (filePath != null && !filePath.toLowerCase().startsWith("http:")) {
                    filePath = filePath_;
                    return true;
                }

            }
            return false;
        }
        return false;
    }

    @Override
    public boolean stopParser() {
        return parseStopped;
    }

    @Override
    public int getParsingFileType() {
        return fileType;
    }

    @Override
    public void parser(Document document) {
        loaded = false;
        fileType = HTMLParser.analyzeHTMLType(document);

        if (isWordDocument(fileType, filePath)) {
            fileType = 15;
        }

        if (!fragmentMode) {
            loaded = processHead(document, fileType);
        }
        if (fileType == 15) {
            if (document.getFileName() != null) {
                if (document.getFileName().toLowerCase().endsWith(".xls")
                        || document.getFileName().toLowerCase().endsWith(".xlsx")) {
                    fileType = 17;
                }
            }
            if (filePath != null && (filePath.toLowerCase().endsWith(".xls") || filePath.toLowerCase().endsWith(".xlsx"))) {
                fileType = 17;
            }
        }
        if (fragmentMode && file.getName().toLowerCase().endsWith(".dat")) {
            if (DocumentFileKit.isCurrentFormat(0) && !DocumentFileKit.isCurrentFormat(1)) {
                fileType = 17;
            }
        }

        // Body kinds stop the parse when processHead chose to re-parse a main page.
        if (fileType == 15 ||
                fileType == 16) {
            if (!fragmentMode && !loaded) {
                parseStopped = true;
            }
        } else if (fileType == 17) {
            if (!loaded && !fragmentMode) {
                parseStopped = true;
            } else {
                converter = new HtmlSheetImporter(this, filePath);
                converter.importDocument(app, document);
                Document2 document2 = app.getDocumentManager().getCurrent();
                applyProperties(document, document2);
                if (converter.getRowIndex() > 0 && converter.getRules().size() == 0) {
                    styleLoaded = true;
                    try {
                        /********* 加载样式 ********/
                        converter.setCurrentSheet(0);
                        converter.loadStyles(document.getWStyleSheet());
                        converter.startNextSheet(document, filePath);
                        converter.readSheet(document);
                        parseStopped = false;
                        /************************/
                    } catch (Exception ex) {
                        ObjectLayouter.logException(ex);
                    }
                } else if (!fragmentMode) {
                    parseStopped = true;
                }

            }
        } else if (!fragmentMode && fileType == 18) {
            if (!mhtml) {
                String filename_pres = (filesDir + File.separatorChar + "pres.xml");
                //网络版不能判断文件是否存在，直接加载
                if (remote || new File(filename_pres).exists()) {
                    parseStopped = true;
                } else {
                    fileType = 15;
                    return;
                }
            } else {
                parseStopped = true;
            }
        }

        // In fragment mode only 16 and 17 survive; every other kind becomes 15.
        if (fragmentMode && fileType != 17 && fileType != 16) {
            fileType = 15;
        }
    }

    @Override
    public void handleError() {
        if (doorsView != null) {
            doorsView.resetChanged();
            doorsView.getContext().getDocumentManager().closeDocument(doorsView);
        }
    }

    @Override
    public void endDocument(Document document) {
        if (converter != null) {
            converter.endDocument(document);
        }
    }

    /**
     * Both flags are false, so downloadToTemp returns fname unchanged.
     */
    public static String resolveToLocal(String fname) {
        return downloadToTemp(fname, false, false);
    }

    /**
     * When either flag is set, the name is processed by HTMLScanner and non-ASCII characters are
     * encoded. A copy cached by DocumentFileKit is returned if there is one. Otherwise the content
     * is downloaded into a temp file named with fname's extension. Any failure returns null.
     */
    public static String downloadToTemp(String fname, boolean loadFromIECache, boolean checkFromIECache) {
        if (!loadFromIECache && !checkFromIECache) {
            return fname;
        }
        FileOutputStream fout = null;
        InputStream input = null;
        try {

            String fixName = HTMLScanner.fixURI(fname);
            fixName = encodeNonAscii(fixName);

            String Ie_path = DocumentFileKit.getCachedFile(fixName);
            if (Ie_path != null) {
                return Ie_path;
            }

            fname = BitFlags.createTempFileName(
                    fname.substring(fname.lastIndexOf('.')));
            try {
                fout = new FileOutputStream(fname);
            } catch (FileNotFoundException e1) {
                // A temp name with that extension that cannot be opened is replaced by one ending
                // .fctemp.
                fname = BitFlags.createTempFileName(".fctemp"); //$NON-NLS-1$
                fout = new FileOutputStream(fname);
            }

            if (fixName.startsWith("file:")) {
                input = new FileInputStream(fixName);
            } else {
                URL url = new URL(fixName);

                boolean isReachable = true;
                try {
                    // A failed reachability lookup leaves isReachable true, so the open is still
                    // attempted. The ping waits at most 3 seconds.
                    InetAddress ipaddr = InetAddress.getByName(url.getAuthority());
                    isReachable = ipaddr.isReachable(3000);
                } catch (Exception e) {
                }
                if (isReachable) {
                    input = url.openStream();
                }
            }

            byte[] data = new byte[4096];
            int len;
            while ((len = input.read(data)) > 0) {
                fout.write(data, 0, len);
            }
            return fname;
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes of each character at or above 0x100. Lower characters,
     * including 0x80 to 0xFF, are kept. For example, "a/中" becomes "a/%E4%B8%AD". The builder is
     * created only at the first encoded character, so unchanged input returns the same string.
     */
    public static String encodeNonAscii(String uri) {
        StringBuilder sb = null;
        int length = uri.length();
        for (int i = 0; i < length; i++) {
            char c = uri.charAt(i);
            if (c >= 0x100) {
                byte[] bytes = null;
                try {
                    bytes = String.valueOf(c).getBytes("UTF-8");
                } catch (Exception e) {
                    if (sb != null) {
                        sb.append(c);
                    }
                    continue;
                }

                if (sb == null) {
                    sb = new StringBuilder().append(uri, 0, i);
                }
                for (int j = 0; j < bytes.length; j++) {
                    sb.append('%');
                    // The shift keeps the sign, but toHexDigit masks to four bits, so a byte such
                    // as 0xE4 still gives 'E' then '4'.
                    sb.append(toHexDigit(bytes[j] >> 4));
                    sb.append(toHexDigit(bytes[j]));
                }
            } else {
                if (sb != null) {
                    sb.append(c);
                }
            }
        }
        if (sb == null) {
            return uri;
        }
        return sb.toString();
    }

    /**
     * Maps the low four bits to '0'..'9' or uppercase 'A'..'F'. For example, 14 + 0x37 = 69, which
     * is 'E'.
     */
    public static char toHexDigit(int n) {
        n &= 0x0F;
        return (n < 10) ? (char) (n + 0x30) : (char) (n + 0x37);
    }

    /**
     * Copies the title, the preview flag, and the DocumentProperties and CustomDocumentProperties
     * found under the head's xml node into the target document. Missing nodes are skipped. Both
     * blocks may reuse the label because they are siblings, not nested.
     */
    private void applyProperties(Document document, Document2 document2) {
        if (document == null || document2 == null) {
            return;
        }
        Element head = document.getHead();
        String title = document.getTitle();
        if (title != null) {
            DocumentPropertyUtils.setTitle(document2, title);
        }
        if (hasPreview) {
            DocumentPropertyUtils.setSavePreviewPicture(document2, true);
        }

        // doc document properties
        doc2doorsbox:
        {
            Node xml = ColorParser.findChildNode(head, "xml");
            if (xml == null) {
                break doc2doorsbox;
            }
            xml = ColorParser.findChildNode(xml, "DocumentProperties");
            if (xml != null && xml.getNodeType() == 1) {
                Element ele = (Element) xml;
                Node n_name_;
                String name, text;
                int dt;
                int len = ele.nodeCount();
                for (int i = 0; i < len; i++) {
                    n_name_ = ele.node(i);
                    name = n_name_.getName();
                    text = n_name_.getText();

                    if (ColorParser.hasText(name)) {
                        // Names match without regard to case, and unknown names are ignored.
                        if ("Author".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setAuthor(document2, text);
                            }
                        } else if ("Keywords".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setKeywords(document2, text);
                            }
                        } else if ("Description".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setComments(document2, text);
                            }
                        } else if ("LastAuthor".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setLastAuthor(document2, text);
                            }
                        } else if ("Subject".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setSubject(document2, text);
                            }
                        } else if ("TotalTime".equalsIgnoreCase(name)) {
                            // TotalTime is parsed with NumberParser and multiplied by 60 before
                            // storing.
                            dt = NumberParser.parseInt(text,1);
                            DocumentPropertyUtils.setEditTime(document2, dt * 60);
                        } else if ("Created".equalsIgnoreCase(name)) {
                            // Only timestamps above 0 are stored, each with the fixed offset of
                            // 28800000 ms added. The same offset is used for LastSaved,
                            // LastPrinted and custom dates.
                            long l = ColorParser.parseTimestamp(text);
                            if (l > 0) {
                                DocumentPropertyUtils.setCreated(document2, l + 28800000);
                            }
                        } else if ("LastSaved".equalsIgnoreCase(name)) {
                            long l = ColorParser.parseTimestamp(text);
                            if (l > 0) {
                                document2.setCellData(600001, 1, 6, l + 28800000);
                            }
                        } else if ("LastPrinted".equalsIgnoreCase(name)) {
                            long l = ColorParser.parseTimestamp(text);
                            if (l > 0) {
                                document2.setCellData(600001, 1, 7, l + 28800000);
                            }
                        } else if ("Category".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setCategory(document2, text);
                            }
                        } else if ("Manager".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setManager(document2, text);
                            }
                        } else if ("Revision".equalsIgnoreCase(name)) {
                            dt = NumberParser.parseInt(text,1);
                            DocumentPropertyUtils.setRevision(document2, dt);
                        } else if ("Company".equalsIgnoreCase(name)) {
                            if (text != null) {
                                DocumentPropertyUtils.setCompany(document2, text);
                            }
                        }
                    }
                }
            }
        }

        // custom document properties
        doc2doorsbox:
        {
            Node xml = ColorParser.findChildNode(head, "xml");
            if (xml == null) {
                break doc2doorsbox;
            }
            xml = ColorParser.findChildNode(xml, "CustomDocumentProperties");
            if (xml != null && xml.getNodeType() == 1) {
                Element ele = (Element) xml;
                Node n_name_;
                Element node;
                String name, text, dtStr;
                int dt;
                int len = ele.nodeCount();
                for (int i = 0; i < len; i++) {
                    n_name_ = ele.node(i);
                    // Only element children count, and the dt attribute picks the index into
                    // CustomPropertyTypes.typeNames.
                    if (n_name_.getNodeType() == 1) {
                        node = (Element) n_name_;
                        name = node.getName();
                        text = node.getText();
                        dtStr = node.attributeValue("dt", false);

                        dt = ColorParser.parseDataType(dtStr);
                        if (dt == 1) {    // Date
                            // A date that parses is stored as yyyy-MM-dd text. One that does not
                            // is kept as type 0 with its raw text.
                            long l = ColorParser.parseTimestamp(text);
                            if (l > 0) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                text = formatter.format(new Date(l + 28800000));
                            } else {
                                dt = 0;
                            }
                        } else if (dt == 2) { // Number
                            try {
                                // A value that Float.parseFloat rejects is stored as type 0
                                // instead of a number.
                                Float.parseFloat(text);
                            } catch (NumberFormatException ex) {
                                dt = 0;
                            }
                        } else if (dt == 3) {
                            // Only the text "1" maps to the first boolean name; anything else maps
                            // to the second.
                            if ("1".equals(text)) {
                                text = CustomPropertyTypes.booleanNames[0];
                            } else {
                                text = CustomPropertyTypes.booleanNames[1];
                            }
                        }
                        DocumentPropertyUtils.setCustomProperty(document2, name, null, CustomPropertyTypes.typeNames[dt], text);
                    }
                }
            }
        }
    }

    /********************
     * related to extract
     ***************************/

    protected void extractEmbeddedFiles(String fname) {
        DataStream rms = null;
        ChartData data = null;
        try {
            String filename = resolveToLocal(fname);
            if (filename == null) {
                return;
            }
            File file = new File(filename);
            if (!file.exists()) {
                return;
            }
            extractedFiles = new HashMap();
            data = new ChartData();
            data.load(app, file, false);
            DefaultMutableTreeNode root = data.root;
            int count = root.getChildCount();
            DefaultMutableTreeNode node;
            EmbeddedEntry entry;
            String dir;
            for (int i = 0; i < count; i++) {
                node = (DefaultMutableTreeNode) root.getChildAt(i);
                entry = (EmbeddedEntry) node.getUserObject();
                rms = data.getStream(entry.name);
                rms.seekTo(4);
                dir = BitFlags.createTempFileName(".ezf"); //$NON-NLS-1$
                DataStream output = BitFlags.openStream(dir, "rw", app.ioContext); //$NON-NLS-1$
                DocumentFileKit.copyBytesChunk(rms, output, rms.readVarInt() - 4);
                output.closeStream();
                String dir_fromOle = OleFileUtils.extract(dir);
                extractedFiles.put(entry.name, new Object[]{dir_fromOle, 0});
            }
        } catch (Exception ex) {
        }

        data.close();
        data = null;
        if (rms != null) {
            rms.closeStream();
            rms = null;
        }
    }

    /**
     * 15 and 16 give 1, 17 gives 0 and 18 gives 2, matching the isCurrentFormat indices that
     * writeToSession checks for doc, xls and ppt. Anything else gives -1.
     */
    public int getDocKind() {
        if (fileType == 15 || fileType == 16) {
            return 1;
        } else if (fileType == 17) {
            return 0;
        } else if (fileType == 18) {
            return 2;
        } else {
            return -1;
        }
    }

    public void setFragmentMode(boolean fragmentMode) {
        this.fragmentMode = fragmentMode;
    }

    public void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isMhtml() {
        return mhtml;
    }

    public MhtParser getMhtmlParser() {
        return mhtmlParser;
    }

    @Override
    public void setValue(String key, String value) {
    }

    /**
     * A locally cached copy is used when ImageIO finds a reader for it, returned as a "file:\"
     * URL. Otherwise https goes through HttpsConnector and other URLs get a 2-second read timeout.
     * The image is saved into a temp file with the path's extension, or .png when the path has no
     * '.' past its start.
     */
    protected URL resolveImageUrl(URL url) throws Exception {
        String value = url.toString();
        String localPath = DocumentFileKit.getCachedFile(value);

        if (localPath != null) {
            try {
                ImageInputStream iis = ImageIO.createImageInputStream(new File(localPath));

                Iterator it = ImageIO.getImageReaders(iis);
                if (it.hasNext()) {
                    iis.close();
                    return new URL("file:\\" + localPath);
                }
            } catch (Exception e1) {
            }
        }

        // Once any download has failed, every later call skips the network and returns the file
        // URL of "null_text".
        if (urlFailed) {
            return fallbackUrl;
        }

        InputStream input = null;
        try {
            if (url.toString().trim().toLowerCase().startsWith("https")) {
                HttpsConnector https = new HttpsConnector();
                input = new BufferedInputStream(https.fetchStream(url));
            } else {
                URLConnection conn = url.openConnection();
                conn.setReadTimeout(2000);
                input = new BufferedInputStream(conn.getInputStream());
            }
        } catch (Exception e) {
            urlFailed = true;
            if (fallbackUrl == null) {
                fallbackUrl = (new File("null_text")).toURL();
            }
            return fallbackUrl;
        }

        String path = url.getPath();
        int index = path.lastIndexOf('.');
        String ext = index > 0 ? path.substring(index) : ".png";
        File image = new File(BitFlags.createTempFileName(ext));

        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(image));
        int size = 1024 * 4;
        byte[] buffer = new byte[size];
        int len = 0;
        while ((len = input.read(buffer, 0, size)) != -1) {
            output.write(buffer, 0, len);
        }
        input.close();
        output.close();

        return image.toURL();
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * True for both sources that replace the input with a temp HTML and remember originalUrl.
     */
    public boolean isMhtFormat() {
        return isMhtml() || utf7Html;
    }

    /**
     * Only in fragment mode, and only when SourceURL starts with "mhtml:" in any case, loads that
     * archive into mhtmlParser. Any error is swallowed with mhtmlSource left true.
     */
    protected void readMhtmlSource(Document doc) {
        if (doc == null || !fragmentMode) {
            mhtmlSource = false;
            return;
        }

        String property = (String) doc.getProperty("SourceURL");
        if (property == null || property.length() <= 0) {
            mhtmlSource = false;
            return;
        }

        String script = property.toLowerCase();
        if (!script.startsWith("mhtml:")) {
            mhtmlSource = false;
            return;
        }

        mhtmlSource = true;
        script = script.substring(6);

        InputStream stream = null;
        try {
            if (script.startsWith("file:")) {
                int p = 5;
                char c = script.charAt(p);
                while (c == '/') {
                    p = p + 1;
                    c = script.charAt(p);
                }
                String path = property.substring(p + 6);

                int index;
                if ((index = path.toLowerCase().indexOf(".mht!file:")) != -1) {
                    path = path.substring(0, index + 4);
                }

                File mhtml = new File(path);
                if (!mhtml.exists()) {
                    mhtmlSource = false;
                    return;
                }

                stream = new FileInputStream(mhtml);
            } else if (script.startsWith("http:") || script.startsWith("ftp")) {
                // The part after "mhtml:" is encoded, then processed by HTMLScanner, and opened
                // with a 2-second connect timeout.
                URL url = new URL(HTMLScanner.fixURI(encodeNonAscii(property.substring(6))));
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(2000);
                stream = conn.getInputStream();
            }

            if (stream != null) {
                // An existing parser is reset rather than replaced, so callers holding it through
                // getMhtmlParser see the new archive.
                if (mhtmlParser == null) {
                    mhtmlParser = new MhtParser();
                } else {
                    mhtmlParser.reset();
                }
                mhtmlParser.parseStream(stream);
            }
        } catch (Exception e) {
        }
    }

    protected ConnectorRules getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new ConnectorRules();
        }
        return resourceCache;
    }

    /**
     * Must follow getResourceCache, since it calls clear without a null check.
     */
    protected void clearResourceCache() {
        resourceCache.clear();
        resourceCache = null;
    }
}
