/*
 * Exports a document model to an OOXML zip package, using a part writer chosen by the mode fixed
 * at construction. The writer lays the package parts out in a temporary directory tree.
 * writeZipFile then zips that tree into the writer's root name, using paths relative to the
 * temporary root as entry names. When the model yields a non-empty password, the package is
 * written to a temporary file first and then encrypted into the target file. The writer stays in
 * the worker field after exportTo returns, until flushSession releases it.
 */
package app.office.ooxml;

import emo.doors.DoorData;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.style2.WpDocument;
import app.imagecache.DocumentModel;
import app.sheet.filter3.ExportContext;
import app.style.model.DocxPartWriter;
import app.office.ooxml.tablestyle.TableStyleWriter;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import app.office.color.BitFlags;
import app.core.io.Exporter;
import game.commonkit.DocumentFileKit;
import emo.spreadsheet.CellEditor2;
import app.security.encryption.EncryptedPackageWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Mode 0, 1 and 2 each expect a different model type, and exportTo casts the model to it; any
 * other mode makes exportTo return false.
 */
public class OoxmlPackageWriter implements Exporter {

    /**
     * Holds the part writer built by the latest exportTo; flushSession releases it.
     */
    private DocumentContext worker;
    private AppContext2 context;
    private int mode = -1;
    /**
     * Set only by the four-argument constructor; in mode 2 without a password it overrides the
     * target given to exportTo.
     */
    private String targetPath;
    private int saveFlags;

    public OoxmlPackageWriter(AppContext2 context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public OoxmlPackageWriter(AppContext2 context, int mode, String targetPath, int saveFlags) {
        this.context = context;
        this.mode = mode;
        this.targetPath = targetPath;
        this.saveFlags = saveFlags;
    }

    /**
     * Returns false on null arguments, an unknown mode, a mode 1 document with no document or
     * content, or a writer that isn't ready. An IOException deletes the target path, is logged,
     * shows message w10727 and returns false.
     */
    @Override
    public boolean exportTo(Object model, File targetFile, String targetPath) throws Exception {
        try {
            if (model == null || targetFile == null || targetPath == null)
                return false;
            File tmpFile = null;
            String pwd = null;
            boolean isOK;
            // For mode 0 the password comes from the document's header text, and is dropped when
            // the model reports isAttached; modes 1 and 2 read it from the document's binder when
            // a document exists.
            if (mode == 0) {
                pwd = ((CellEditor2) model).getDocument().getHeaderText();
                if (((CellEditor2) model).isAttached()) {
                    pwd = null;
                }
            } else if (mode == 1) {
                DoorData wpDoc = ((WpDocument) model).getDocument();
                if (wpDoc != null) {
                    pwd = wpDoc.getBinder().getPassword();
                }
            } else if (mode == 2) {
                DoorData wpDoc = ((DocumentModel) model).getDocument();
                if (wpDoc != null) {
                    pwd = wpDoc.getBinder().getPassword();
                }
            } else {
                return false;
            }
            // 有密码时先导出到临时文件, 再加密写出
            if (pwd != null && pwd.length() > 0) {
                // The temporary package keeps the target's file name inside a fixed temp
                // subfolder, so a target ending in out/a.xlsx goes to the ooxmlEncryptWrite folder
                // as a.xlsx. With no separator in targetPath, lastIndexOf gives -1 and the whole
                // path is used. A stale file there is deleted and recreated.
                String ooxmlTmpPath = BitFlags.getTempDir() + "ooxmlEncryptWrite" + File.separator;
                DocumentFileKit.ensureDirectory(ooxmlTmpPath);
                // 获取文件名
                String oName = targetPath.substring(targetPath.lastIndexOf(File.separator) + 1);
                String oValue = ooxmlTmpPath + oName;
                tmpFile = new File(oValue);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
                // 导出OOXML文件
                if (mode == 0) {
                    // In the password branch every writer targets the temporary file, never
                    // targetFile.
                    worker = new ExportContext(context, mode, (CellEditor2) model, tmpFile, oValue);
                    isOK = worker.isReady();
                } else if (mode == 1) {
                    WpDocument wpDoc = (WpDocument) model;
                    if (wpDoc.getDocument() == null || wpDoc.getContent() == null) {
                        return false;
                    }
                    worker = new DocxPartWriter(context, mode, wpDoc, tmpFile, oValue, false);
                    isOK = worker.isReady();
                } else if (mode == 2) {
                    worker = new TableStyleWriter(context, mode, (DocumentModel) model, tmpFile, oValue, false);
                    isOK = worker.isReady();
                } else {
                    return false;
                }
            } else
            {
                if (mode == 0) {
                    worker = new ExportContext(context, mode, (CellEditor2) model, targetFile, targetPath);
                    isOK = worker.isReady();
                } else if (mode == 1) {
                    WpDocument wpDoc = (WpDocument) model;
                    if (wpDoc.getDocument() == null || wpDoc.getContent() == null) {
                        return false;
                    }

                    worker = new DocxPartWriter(context, mode, wpDoc, targetFile, targetPath, false);
                    isOK = worker.isReady();
                } else if (mode == 2) {
                    // A path given at construction replaces both exportTo arguments and brings
                    // saveFlags with it; otherwise the call's own target is used.
                    if (this.targetPath != null) {
                        worker = new TableStyleWriter(context, mode, (DocumentModel) model,
                                new File(this.targetPath), this.targetPath, saveFlags);
                        isOK = worker.isReady();
                    } else {
                        worker = new TableStyleWriter(context, mode, (DocumentModel) model, targetFile, targetPath,
                                false);
                        isOK = worker.isReady();
                    }
                } else {
                    return false;
                }
            }
            // For mode 2, a disk-full flag from the writer becomes an IOException, so the catch
            // below deletes the target and reports the failure.
            if (worker.diskFullFlag && mode == 2) {
                throw new IOException("file save failed");
            }
            // Zipping needs both the temporary root and the output name, so a writer missing
            // either gives false before anything is written.
            if ((!isOK) || worker.tempRootDir == null || worker.rootName == null) {
                return false;
            }

            // Every part must be on disk before writeZipFile walks the tree. So preparation,
            // custom parts and extra data all come first.
            worker.prepare();
            if (worker.customParts != null && worker.customParts.hasContent()) {
                worker.writeCustomParts(worker.tempRootDir, "", worker.customParts);
            }

            if (worker.extraData != null) {
                worker.writeExtraData();
            }

            writeZipFile(worker.tempRootDir, worker.rootName);
            // With a password, the encryptor's result is returned; the unencrypted path falls
            // through to true.
            if (pwd != null && pwd.length() > 0 && tmpFile != null && tmpFile.exists()) {
                EncryptedPackageWriter encyPackage = new EncryptedPackageWriter();
                return encyPackage.encrypt(context, pwd, targetFile, tmpFile, mode);
            }
        } catch (IOException e) {
            BitFlags.deleteRecursively(new File(targetPath));
            ErrorLog.log(e);
            MessageBox.showMessage("w10727", targetPath, null);
            return false;
        }
        return true;
    }

    /**
     * Output goes straight to files, so the session hooks do nothing and there are no bytes to
     * return.
     */
    @Override
    public void startExport() {

    }

    @Override
    public void finishExport() {

    }

    @Override
    public byte[] getExportBytes() {
        return null;
    }

    /**
     * Drops the context and the override path and releases the worker, so a later exportTo would
     * run with a null context.
     */
    @Override
    public void flushSession() {
        context = null;
        if (worker != null) {
            worker.release();
            worker = null;
        }
        targetPath = null;
    }

    /**
     * Writes every regular file under directory into the zip named fileName. Hidden targets are
     * opened through the stream's File constructor instead of a FileOutputStream.
     */
    private void writeZipFile(String directory, String fileName) throws IOException {
        File zipFile = null;
        ZipOutputStream zipOut = null;
        zipFile = new File(fileName);
        // Hidden files are opened through ZipOutputStream's File constructor, as a plain
        // FileOutputStream may fail to open them.
        if (!zipFile.isHidden()) {
            FileOutputStream fout = new FileOutputStream(fileName);
            zipOut = new ZipOutputStream(fout);
            addZipEntries(new File(directory), directory, zipOut);
            zipOut.finish();
        } else {
            zipOut = new ZipOutputStream(zipFile);
            addZipEntries(new File(directory), directory, zipOut);
            zipOut.finish();
        }
    }

    /**
     * Entry names are paths relative to directory, with the leading separator removed and
     * separators turned into '/'. For example, a root of /tmp/r and a file
     * /tmp/r/word/document.xml give word/document.xml. Directories add no entry of their own; they
     * only recurse.
     */
    private void addZipEntries(File input, String directory, ZipOutputStream zipOut) throws IOException {
        String zipEntryName = input.toString();
        if (zipEntryName.startsWith(directory)) {
            zipEntryName = zipEntryName.substring(directory.length());
            if (zipEntryName.length() > 0) {
                zipEntryName = zipEntryName.substring(1).replace(File.separator, "/")
                        .replace("\\", "/");
            }
        }

        if (input.isDirectory()) {
            File[] files = input.listFiles();
            if (files != null) {
                // Sorting by pathname fixes the order of the entries from run to run.
                Arrays.sort(files);
                int numFiles = files.length;
                for (int i = 0; i < numFiles; i++) {
                    if (files[i] != null) {
                        addZipEntries(files[i], directory, zipOut);
                    }
                }
            }
        } else if (input.isFile()) {

            ZipEntry entryInfo = null;
            // In mode 2, entries whose name contains vbaProject.bin are stored uncompressed. A
            // STORED entry needs its size, compressed size and CRC set before putNextEntry, so the
            // file is read once here for the CRC and again below for the copy.
            if (mode == 2 && zipEntryName.contains("vbaProject.bin")) {
                // vbaProject.bin 不压缩存储, 需预先计算大小和CRC
                entryInfo = new ZipEntry(zipEntryName);
                entryInfo.setMethod(ZipEntry.STORED);
                entryInfo.setSize(input.length());
                entryInfo.setCompressedSize(input.length());
                FileInputStream fis = new FileInputStream(input);
                CheckedInputStream checksumStream = new CheckedInputStream(fis, new CRC32());
                while (checksumStream.read() != -1) {
                    ;
                }
                Long value = checksumStream.getChecksum().getValue();
                checksumStream.close();
                fis.close();

                entryInfo.setCrc(value);
                // 写入ZipEntry
                zipOut.putNextEntry(entryInfo);
            } else {
                entryInfo = new ZipEntry(zipEntryName);
                // 写入ZipEntry
                zipOut.putNextEntry(entryInfo);
            }

            // Copies the file in 8192-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            int len;
            // 读取文件写入流中
            BufferedInputStream input2 = new BufferedInputStream(new FileInputStream(input));
            while ((len = input2.read(buf, 0, 8192)) > 0) {
                zipOut.write(buf, 0, len);
            }
            input2.close();
            // Each entry is closed before the next putNextEntry, so the recursion writes entries
            // one at a time.
            zipOut.closeEntry();
        }
    }

}
