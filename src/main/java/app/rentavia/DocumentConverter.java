package app.rentavia;

import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.core.io.DataStream;
import app.core.io.Exporter;
import app.core.io.FileSession;
import app.doc.model.DocumentModel;
import app.format2.RandomAccessBuffer;
import app.common.io.file.ByteFileWriter;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.contentcontrol.ContentControls;
import app.telriren.ListenerHub;
import app.editor.input.ClipSession;
import app.editor.input.EditorContext;
import app.style2.SheetClipHelper;
import app.style2.WpDocument;
import app.fileio.DocumentOpener;
import app.propset.ChartData;
import app.propset.EmbeddedEntry;
import app.fileio.compound.reader.DocumentImporter;
import app.fileio.dbf.DbfExporter;
import app.export.html.ExportContext;
import app.export.html.HtmlDocumentLoader;
import app.office.color.BitFlags;
import app.fileio.xml.XmlExportWriter;
import app.sydarex.XmlFileImporter;
import app.sheet.paste.CellRegionHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DocumentConverter {

    /** Page count of the file; shows an error message on failure */
    public static int countPages(AppContext2 aCtx2, File aDocFile, boolean aLoadFlag) {
        return countPagesWithErrorFlag(aCtx2, aDocFile, aLoadFlag, true);
    }

    /** Page-count with explicit error-show flag; -1 on failure */
    public static int countPagesWithErrorFlag(AppContext2 aCtx2, File aDocFile, boolean aLoadFlag, boolean aShowError) {
        ChartData chartDataInst = new ChartData();
        try {
            chartDataInst.load(aCtx2, aDocFile, aLoadFlag);
            int pageCount = chartDataInst.getCount();
            chartDataInst.close();
            chartDataInst = null;
            return pageCount;
        } catch (Exception ex) {
            if (aShowError) {
                emo.system.MessageBox.show("w11294");
            }
            return -1;
        }
    }

    /** Page count from byte array; shows an error message on failure */
    public static int countPagesFromBytes(AppContext2 aCtx2, byte[] aData, boolean aLoadFlag) {
        return countPagesFromBytesWithErrorFlag(aCtx2, aData, aLoadFlag, true);
    }

    /** Page-count from byte array with error flag; -1 on failure */
    public static int countPagesFromBytesWithErrorFlag(AppContext2 aCtx2, byte[] aData, boolean aLoadFlag, boolean aShowError) {
        ChartData chartDataInst = new ChartData();
        try {
            chartDataInst.readBytes(aCtx2, aData, null, aLoadFlag);
            int pageCount = chartDataInst.getCount();
            chartDataInst.close();
            chartDataInst = null;
            return pageCount;
        } catch (Exception ex) {
            if (aShowError) {
                emo.system.MessageBox.show("w11294");
            }
            return -1;
        }
    }

    /** Load document via FileSession — returns null when no session could be opened */
    public static Document2 loadDocument(AppContext2 aCtx2, File aDocFile, int format, int flag, boolean aOpenFlag) throws Exception {
        Document2 doc4Inst = null;

        FileSession fileSessionInst = DocumentOpener.openFileWithOptions(aCtx2, format, aDocFile, aOpenFlag, null);
        if (fileSessionInst != null) {
            fileSessionInst.openSession();
            fileSessionInst.writeToSession(aCtx2, flag);
            fileSessionInst.closeSession();
            doc4Inst = fileSessionInst.getSessionInfo();
            fileSessionInst.flushSession();
            fileSessionInst = null;
        }
        return doc4Inst;
    }

    /** Load document from byte[] via FileSession — returns null when no session could be opened */
    public static Document2 loadDocumentFromBytes(AppContext2 aCtx2, byte[] aData, String aFileName, int format, int flag, boolean aOpenFlag) throws Exception {
        Document2 doc4Inst = null;

        FileSession fileSessionInst = DocumentOpener.openBytes(aCtx2, format, aData, aFileName, aOpenFlag, null);
        if (fileSessionInst != null) {
            fileSessionInst.openSession();
            fileSessionInst.writeToSession(aCtx2, flag);
            fileSessionInst.closeSession();
            doc4Inst = fileSessionInst.getSessionInfo();
            fileSessionInst.flushSession();
            fileSessionInst = null;
        }
        return doc4Inst;
    }

    /** Import the loaded file — returns {int[], Document2} */
    public static Object[] loadDocumentWithLayout(AppContext2 aCtx2, File aDocFile, boolean aLoadFlag, boolean aImportFlag) throws Exception {
        ChartData chartDataInst = new ChartData();
        chartDataInst.load(aCtx2, aDocFile, aLoadFlag);
        DocumentImporter importerInst = new DocumentImporter(chartDataInst, aDocFile, null);
        importerInst.openSession();
        int[] pageArr = importerInst.importDocument(aCtx2, chartDataInst, aImportFlag);
        Document2 doc4 = importerInst.getSessionInfo();
        importerInst.flushSession();
        return new Object[] { pageArr, doc4 };
    }

    /** Read the root entry bytes and whether the ObjInfo stream's first byte is 64 */
    public static Object[] readObjInfo(AppContext2 aCtx2, File aDocFile, boolean aLoadFlag) throws Exception {
        ChartData chartDataInst = new ChartData();
        chartDataInst.load(aCtx2, aDocFile, aLoadFlag);

        EmbeddedEntry embeddedEntryInst = (EmbeddedEntry) chartDataInst.rootNode.getUserObject();
        byte[] bytes = embeddedEntryInst.getBytes();
        boolean flag = false;

        DataStream dataStreamInst = chartDataInst.openStream("\u0003ObjInfo");
        if (dataStreamInst != null && dataStreamInst.readVarInt() > 1) {
            dataStreamInst.seekTo(0);
            flag = (dataStreamInst.readByte() == 64);
        }

        chartDataInst.close();
        chartDataInst = null;

        if (dataStreamInst != null) {
            dataStreamInst.closeStream();
            dataStreamInst = null;
        }

        return new Object[] { bytes, Boolean.valueOf(flag) };
    }

    /** Save document to file using specified format — returns true on success */
    public static boolean saveToFile(AppContext2 aCtx2, Object aDoc, int format, File aDest, String aLabel) {
        return saveToFileWithFormat(aCtx2, aDoc, format, aDest, aLabel, "");
    }

    /** Save document to file with optional format sub-type string */
    public static boolean saveToFileWithFormat(AppContext2 aCtx2, Object aDoc, int format, File aDest, String aLabel, String subFormat) {
        Exporter exporterInst = null;
        boolean success = false;

        try {
            exporterInst = DocumentOpener.createDocument(aCtx2, format, aDest.getName());
            if (subFormat.startsWith("DBF 3\uff08dBase III\uff09")) {
                ((DbfExporter) exporterInst).setVersion(3);
            }
            exporterInst.startExport();
            success = exporterInst.exportTo(aDoc, aDest, aLabel);
        } catch (Exception ex) {
            emo.system.ErrorLog.log(ex);
            emo.system.MessageBox.show("w10256");
        } finally {
            if (exporterInst != null) {
                exporterInst.finishExport();
                exporterInst.flushSession();
                exporterInst = null;
            }
        }
        return success;
    }

    /** Export document to byte array — returns null on failure */
    public static byte[] exportToBytes(AppContext2 aCtx2, Object aDoc, int format, String aFileName) {
        return exportToBytesWithFormat(aCtx2, aDoc, format, aFileName, "");
    }

    /** Export document to byte array with optional sub-format string */
    public static byte[] exportToBytesWithFormat(AppContext2 aCtx2, Object aDoc, int format, String aFileName, String subFormat) {
        Exporter exporterInst = null;
        byte[] exportBytes = null;

        try {
            exporterInst = DocumentOpener.createDocument(aCtx2, format, aFileName);
            if (subFormat.startsWith("DBF 3\uff08dBase III\uff09")) {
                ((DbfExporter) exporterInst).setVersion(3);
            }
            exporterInst.startExport();
            exporterInst.exportTo(aDoc, new File(aFileName), aFileName);
            exportBytes = exporterInst.getExportBytes();
        } catch (Exception ex) {
            emo.system.ErrorLog.log(ex);
            emo.system.MessageBox.show("w10256");
        } finally {
            if (exporterInst != null) {
                exporterInst.finishExport();
                exporterInst.flushSession();
                exporterInst = null;
            }
        }
        return exportBytes;
    }

    /** Parse pasted HTML clip through the HTML loader and build a clip item from the result */
    public static ClipItem convertPastedHtml(AppContext2 aCtx2, ClipItem aClip, File aHtmlFile) {
        if (!aCtx2.getClipBoard().isPasteWithHtml()) {
            return aClip;
        }

        Document2 savedDoc = aCtx2.getDocumentSession().getCurrentDocument();

        FileSession fileSessionInst = null;
        Document2 workDoc = null;
        int detectedFormat = -1;
        long rangeStart = -1L;
        long rangeEnd = -1L;

        String clipText = (String) aClip.getData(ClipItem.TEXT_DATAFLAVOR);
        boolean textEmpty = (clipText == null || clipText.length() == 0);

        try {
            fileSessionInst = DocumentOpener.openFile(aCtx2, 8, aHtmlFile, null);
            HtmlDocumentLoader htmlLoader = (HtmlDocumentLoader) fileSessionInst;
            htmlLoader.setFragmentMode(true);
            htmlLoader.setSkipCheck(textEmpty);
            fileSessionInst.openSession();
            aCtx2.setClipboardBusy(true);
            fileSessionInst.writeToSession(aCtx2, 1);
            workDoc = fileSessionInst.getSessionInfo();
            detectedFormat = fileSessionInst.getStatus();
            rangeStart = htmlLoader.getStartTime();
            rangeEnd = htmlLoader.getEndTime();
        } catch (Exception ex) {
            aCtx2.setClipboardBusy(false);
            if (!"cancel-html-user009-HTMLScanner".equals(ex.getMessage())) {
                ex.printStackTrace();
            }
        }

        ClipItem resultClip = aCtx2.getClipBoard().createClipItem(aCtx2);
        resultClip.setFromSystem(aClip.isFromSystem());

        switch (detectedFormat) {
            case 17:
                resultClip = new ClipItem(workDoc);
                resultClip.setFromSystem(aClip.isFromSystem());
                CellRegionHelper.copyAttributes(workDoc, resultClip);
                break;

            case 15:
            case 16:
                Object imageDataInst = aClip.getData(ClipItem.IMAGE_DATAFLAVOR);

                if (!aClip.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR) && textEmpty) {
                    ClipItem imgClip = new ClipItem(aCtx2);
                    imgClip.setData(ClipItem.IMAGE_DATAFLAVOR, aClip.getData(ClipItem.IMAGE_DATAFLAVOR));
                    if (null != fileSessionInst) {
                        fileSessionInst.closeSession();
                        fileSessionInst.flushSession();
                        fileSessionInst = null;
                    }
                    aCtx2.getDocumentSession().restoreDocument(savedDoc);
                    imgClip.setFromSystem(aClip.isFromSystem());
                    return imgClip;
                }

                if (null != workDoc) {
                    EditorHelper.getTextService().pasteRange(workDoc, resultClip, rangeStart, rangeEnd);
                    if (ContentControls.hasContentControl(resultClip)) {
                        aClip.hasCopySdt = true;
                    }
                    int sdtType = ContentControls.getContentControlType(resultClip);
                    if (sdtType > 0) {
                        aClip.startPosSdtType = sdtType;
                    }
                    if (textEmpty && ClipSession.isImageDuplicate(resultClip, imageDataInst)) {
                        ClipItem imgClip2 = new ClipItem(aCtx2);
                        imgClip2.setData(ClipItem.IMAGE_DATAFLAVOR, aClip.getData(ClipItem.IMAGE_DATAFLAVOR));
                        if (null != fileSessionInst) {
                            fileSessionInst.closeSession();
                            fileSessionInst.flushSession();
                            fileSessionInst = null;
                        }
                        aCtx2.getDocumentSession().restoreDocument(savedDoc);
                        imgClip2.setFromSystem(aClip.isFromSystem());
                        return imgClip2;
                    }
                    if (textEmpty) {
                        resultClip.setCopyAutoShape(textEmpty);
                    }
                }
                break;

            case 18:
                if (null != workDoc) {
                    EditorHelper.getTextService().pasteRange(workDoc, resultClip, rangeStart, rangeEnd);
                }
                break;
        }

        if (null != fileSessionInst) {
            fileSessionInst.closeSession();
            fileSessionInst.flushSession();
            fileSessionInst = null;
        }
        aCtx2.getDocumentSession().restoreDocument(savedDoc);
        resultClip.setData(ClipItem.TEXT_DATAFLAVOR, aClip.getData(ClipItem.TEXT_DATAFLAVOR));
        return resultClip;
    }

    /** Format the given values using ExportContext */
    public static String formatMessage(int code, Object... aParams) {
        ExportContext exportCtx = new ExportContext(code);
        return exportCtx.format(code, aParams);
    }

    /** Delete all files from the html temp directory */
    public static void clearHtmlCache() {
        String htmlDir = AppPaths.getPath(6) + File.separator + "html" + File.separator;
        File htmlFile = new File(htmlDir);
        if (htmlFile.exists() && htmlFile.isDirectory()) {
            File[] children = htmlFile.listFiles();
            for (int i = children.length; i-- > 0; ) {
                if (children[i].isFile()) {
                    children[i].delete();
                }
            }
        }
    }

    /** Write HTML clipboard text to a temp .htm file; returns null if not HTML */
    public static File writeClipboardHtmlToFile(ClipItem aClipItem) {
        File tmpFile = null;
        Object rawData = aClipItem.getData(ClipItem.TEXT_DATAFLAVOR);
        if (rawData != null && rawData instanceof String) {
            byte[] htmlBytes = ((String) rawData).getBytes(StandardCharsets.UTF_8);
            if (isHtmlContent(htmlBytes)) {
                String tmpDir = BitFlags.getTempDir();
                tmpFile = BitFlags.createTempFile(tmpDir, ".htm");
                try {
                    ByteFileWriter.writeBytes(htmlBytes, tmpFile);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    tmpFile = null;
                }
            }
        }
        return tmpFile;
    }

    /** Write string text to a temp .xls file; returns null if not HTML content */
    public static File writeStringToXlsFile(String aHtmlText) {
        File tmpFile = null;
        if (aHtmlText != null) {
            byte[] htmlBytes = aHtmlText.getBytes(StandardCharsets.UTF_8);
            if (isHtmlContent(htmlBytes)) {
                String tmpDir = BitFlags.getTempDir();
                tmpFile = BitFlags.createTempFile(tmpDir, ".xls");
                try {
                    ByteFileWriter.writeBytes(htmlBytes, tmpFile);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    tmpFile = null;
                }
            }
        }
        return tmpFile;
    }

    /** Detect whether a byte array contains an HTML open/close tag pair */
    public static boolean isHtmlContent(byte[] aData) {
        if (aData == null) return false;
        boolean foundHtmlClose = false;
        int tagState = 0;
        int dataLen = aData.length;
        for (int i = 0; i < dataLen; i++) {
            if (aData[i] == '<') {
                if (tagState == 0
                        && i + 12 < dataLen
                        && Character.toUpperCase((char) aData[i + 1]) == 'H'
                        && Character.toUpperCase((char) aData[i + 2]) == 'T'
                        && Character.toUpperCase((char) aData[i + 3]) == 'M'
                        && Character.toUpperCase((char) aData[i + 4]) == 'L') {
                    tagState = 1;
                } else if (tagState != 0
                        && i + 6 < dataLen
                        && (aData[i + 1] == '/')
                        && Character.toUpperCase((char) aData[i + 2]) == 'H'
                        && Character.toUpperCase((char) aData[i + 3]) == 'T'
                        && Character.toUpperCase((char) aData[i + 4]) == 'M'
                        && Character.toUpperCase((char) aData[i + 5]) == 'L'
                        && (aData[i + 6] == '>')) {
                    foundHtmlClose = true;
                    break;
                }
            }
        }
        return foundHtmlClose;
    }

    /** Parse RTF clipboard item via FileSession; returns clip mapping from results */
    public static ClipItem convertRtfClipItem(AppContext2 aCtx2, ClipItem aClip, File aRtfFile) {
        if (!aClip.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR)) {
            return aClip;
        }
        Document2 savedDoc = aCtx2.getDocumentSession().getCurrentDocument();
        FileSession rtfSessionInst = null;
        Document2 workDoc = null;

        try {
            rtfSessionInst = DocumentOpener.openFile(aCtx2, 7, aRtfFile, null);
            rtfSessionInst.openSession();
            rtfSessionInst.writeToSession(aCtx2, 3);
            workDoc = rtfSessionInst.getSessionInfo();
        } catch (Exception ex) {
            if (!"cancel-html-user009-HTMLScanner".equals(ex.getMessage())) {
                ex.printStackTrace();
            }
        }

        ClipItem resultClip = aCtx2.getClipBoard().createClipItem(aCtx2);
        if (null != workDoc) {
            SheetClipHelper.buildClipAll(workDoc, resultClip);
        }
        if (null != rtfSessionInst) {
            rtfSessionInst.closeSession();
            rtfSessionInst.flushSession();
            rtfSessionInst = null;
        }
        aCtx2.getDocumentSession().restoreDocument(savedDoc);
        resultClip.setData(ClipItem.TEXT_DATAFLAVOR, aClip.getData(ClipItem.TEXT_DATAFLAVOR));
        return resultClip;
    }

    /** Parse XML text through RandomAccessBuffer → XmlFileImporter → Document2 */
    public static Document2 loadDocumentFromText(String aXmlText, AppContext2 aCtx2) {
        Document2 resultDoc = null;
        FileSession xmlSessionInst = null;
        RandomAccessBuffer rafBuf = null;

        try {
            byte[] xmlBytes = aXmlText.getBytes(StandardCharsets.UTF_8);
            rafBuf = new RandomAccessBuffer(xmlBytes, "r", 8192);

            if (XmlFileImporter.detectFormat(rafBuf) == 35) {
                String tmpPath = BitFlags.createTempFileName(".xml");
                File tmpFile = new File(tmpPath);
                ByteFileWriter.writeBytes(xmlBytes, tmpFile);
                xmlSessionInst = DocumentOpener.openFile(aCtx2, 35, tmpFile, null);
                xmlSessionInst.openSession();
                xmlSessionInst.writeToSession(aCtx2, 1);
                resultDoc = xmlSessionInst.getSessionInfo();
            }
        } catch (Exception ex) {
            return resultDoc;
        } finally {
            if (rafBuf != null) {
                rafBuf.closeStream();
            }
            if (null != xmlSessionInst) {
                xmlSessionInst.closeSession();
                xmlSessionInst.flushSession();
                xmlSessionInst = null;
            }
        }
        return resultDoc;
    }

    /** Locate content stream in aSourceDoc, import into temp model, transfer to text cursor */
    public static void insertItemIntoRange(long aPosStart, long aPosEnd, Document2 aSourceDoc, Document2 aTargetDoc) {
        DocumentModel tempModel = null;
        try {
            String streamName = "";
            Object[][] fieldInfos = aSourceDoc.getFieldInfos();
            for (Object[] rec : fieldInfos) {
                int[] idArr = (int[]) rec[0];
                if (idArr[1] == 1) {
                    streamName = (String) rec[2];
                    break;
                }
            }
            tempModel = ListenerHub.openDocument(aSourceDoc.getSheetRef(streamName, 1));
            ClipItem tempClip = aSourceDoc.getApp().getClipBoard().createClipItem(aSourceDoc.getApp());
            tempModel.insertClipItem(0L, tempModel.lookupPosition(0L), tempClip);
            TextEditor txtEditor = EditorHelper.getActiveEditor(aTargetDoc.getApp());
            long[] rangePos = { aPosStart, aPosEnd };
            ClipSession.ClipHelper.insertRange(txtEditor, tempClip, rangePos);
        } catch (Exception ex) {
            // failures are ignored
        } finally {
            if (tempModel != null) {
                tempModel.dispose();
                tempModel = null;
            }
        }
    }

    /** Serialize range to XML, read back as UTF-8 string; null on failure */
    public static String exportRangeAsXml(long aPosStart, long aPosEnd, boolean aAll, Document2 aSourceDoc) {
        RandomAccessBuffer rafBuf = null;
        DocumentModel tempModel = null;

        try {
            String streamName = "";
            Object[][] fieldInfos = aSourceDoc.getFieldInfos();
            for (Object[] rec : fieldInfos) {
                int[] idArr = (int[]) rec[0];
                if (idArr[1] == 1) {
                    streamName = (String) rec[2];
                    break;
                }
            }
            tempModel = ListenerHub.openDocument(aSourceDoc.getSheetRef(streamName, 1));
            long[] rangePos = { aPosStart, aPosEnd };
            EditorContext editorCtx = new EditorContext(rangePos, (short) -1, aAll, tempModel);
            String tmpPath = BitFlags.createTempFileName(".xml");
            File tmpFile = new File(tmpPath);
            XmlExportWriter xmlWriterInst = new XmlExportWriter(tempModel.getModelHandle(), 1, (WpDocument) tempModel, tmpFile, tmpPath);
            if (xmlWriterInst.write(editorCtx)) {
                rafBuf = new RandomAccessBuffer(tmpFile, "r", 8192);
                byte[] xmlBytes = rafBuf.toByteArray();
                return new String(xmlBytes, StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        } finally {
            if (rafBuf != null) {
                rafBuf.closeStream();
            }
            if (tempModel != null) {
                tempModel.dispose();
                tempModel = null;
            }
        }
        return null;
    }
}
