/*
 * Handles a document whose content sits encrypted in the "EncryptedPackage" stream of a container.
 * writeToSession runs the decryptor, copies that stream into a temporary file and has the package
 * writer produce a file under the temp directory. It then detects that file's kind and hands
 * loading to a matching inner session. getSessionInfo, getSessionFiles and getStatus forward to
 * that inner session or to the detected kind. flushSession deletes the produced file, flushes the
 * inner session and closes the container, so it belongs after the inner session is no longer
 * needed.
 */
package app.office.ooxml;

import app.core.io.DataStream;
import app.core.io.FileSession;
import app.format2.BufferedRandomAccessFile;
import app.format2.ImportException;
import app.office.color.BitFlags;
import app.propset.ChartData;
import app.sydarex.XmlFileImporter;
import app.security.encryption.EncryptedPackageWriter;
import app.security.encryption.PackageDecryptor;
import game.commonkit.DocumentFileKit;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppContext2;

import java.io.File;
import java.io.RandomAccessFile;

public class EncryptedDocument implements FileSession {
   ChartData container;
   private FileSession document;
   private File sourceFile;
   public String path;
   private File tempFile;
   /**
    * Detected kind of the produced file and the value of getStatus; it stays -1 when
    * writeToSession returns before detection or fails earlier.
    */
   private int fileKind = -1;

   public EncryptedDocument(ChartData container, File sourceFile) {
      this.container = container;
      this.sourceFile = sourceFile;
      this.path = sourceFile.getPath();
   }

   @Override
   public void writeToSession(AppContext2 context, int mode) {
      // Nothing happens unless the path contains a separator, because the target file name is
      // taken from after the last separator.
      if (this.container != null && this.sourceFile != null && this.path.indexOf(File.separator) >= 0) {
         try {
            String dirPath = (new StringBuilder(String.valueOf(BitFlags.getTempDir()))).append("ooxmlEncryptRead").append(File.separator).toString();
            DocumentFileKit.ensureDirectory(dirPath);
            // For a source path "/docs/a.docx" the target becomes "<temp>ooxmlEncryptRead/a.docx",
            // so a later open of the same name reuses that path.
            String targetPath = (new StringBuilder(String.valueOf(dirPath))).append(this.path.substring(this.path.lastIndexOf(File.separator) + 1)).toString();
            PackageDecryptor decryptor = new PackageDecryptor(context, 37);
            EncryptedPackageWriter packageWriter = new EncryptedPackageWriter(this.container);
            // A nonzero result throws here, but the empty catch below swallows every exception, so
            // a failed open leaves document null and getSessionInfo returns null.
            if (decryptor.decrypt(packageWriter, this.sourceFile) != 0) {
               throw new ImportException(-1);
            }

            String password = decryptor.getPassword();
            this.decryptToFile(packageWriter, targetPath);
            this.tempFile = new File(targetPath);
            if (this.tempFile.exists()) {
               BufferedRandomAccessFile input = new BufferedRandomAccessFile(this.tempFile, "r");
               // Kinds 27, 28 and 29 go to DrawingContext; any other kind is detected again by
               // XmlFileImporter, and only kind 35 gets an importer, otherwise document stays
               // null.
               this.fileKind = (new DrawingContext()).detectTypeFromStream(this.tempFile, input);
               if (this.fileKind != 28 && this.fileKind != 29 && this.fileKind != 27) {
                  this.fileKind = XmlFileImporter.detectFormat(input);
                  if (this.fileKind == 35) {
                     this.document = new XmlFileImporter(this.tempFile, this.fileKind);
                  }
               } else {
                  this.document = new DrawingContext(this.tempFile, this.fileKind, null);
               }

               // The detection stream is closed before the inner session loads the file itself.
               input.closeStream();
               if (this.document != null) {
                  this.document.writeToSession(context, mode);
                  if (this.document.getSessionInfo() != null) {
                     // A nonempty password is copied onto the loaded document; kind 29 gets
                     // protection 2 plus permission 40, every other kind protection 1.
                     if (password != null && password.length() > 0) {
                        this.document.getSessionInfo().setPassword(password);
                        if (this.fileKind == 29) {
                           context.getDocumentOps().setProtection(context, this.document.getSessionInfo(), 2);
                           context.getDocumentOps().setPermission(context, this.document.getSessionInfo(), 40);
                        } else {
                           context.getDocumentOps().setProtection(context, this.document.getSessionInfo(), 1);
                        }
                     }

                     // Registered under the original source path, not the temporary target path.
                     context.getDocumentManager().registerDocument(this.document.getSessionInfo(), this.path);
                  }
               }
            }
         } catch (Exception e) {
         }

      }
   }

   // Copies the "EncryptedPackage" stream to a temporary file and hands it to the package writer.
   private void decryptToFile(EncryptedPackageWriter packageWriter, String targetPath) {
      // Declared outside the try so the finally block can delete the intermediate copy whether the
      // copy succeeded or not.
      File file = null;

      try {
         DataStream stream = this.container.getStream("EncryptedPackage");
         if (stream == null) {
            return;
         }

         String dirPath = (new StringBuilder(String.valueOf(BitFlags.getTempDir()))).append("ooxmlEncrypt").append(File.separator).toString();
         DocumentFileKit.ensureDirectory(dirPath);
         String tempPath = (new StringBuilder(String.valueOf(dirPath))).append("temp.bak").toString();
         file = new File(tempPath);
         // A leftover "temp.bak" is removed so the copy starts from an empty file.
         if (file.exists()) {
            file.delete();
         }

         file.createNewFile();
         RandomAccessFile output = new RandomAccessFile(file, "rw");
         // The leading long is the package size; it is read before copying, so the copy starts
         // after it and the size goes to writePackage.
         long packageSize = stream.readLongValue();
         int chunkSize = 4096;
         byte[] buffer = new byte[chunkSize];

         int read;
         while((read = stream.readBytes(buffer, 0, chunkSize)) != -1) {
            output.write(buffer, 0, read);
            // After each chunk, remaining is readVarInt() minus available(): 10000 - 2000 = 8000
            // keeps the chunk at 4096, 5000 - 4500 = 500 asks for 500 bytes next, and zero or less
            // ends the loop.
            int remaining = stream.readVarInt() - stream.available();
            if (remaining > 0) {
               if (remaining > 4096) {
                  chunkSize = 4096;
               } else {
                  chunkSize = remaining;
               }
            } else {
               break;
            }
         }

         // Closed before writePackage so every copied byte is in the file it reads.
         output.close();
         packageWriter.writePackage(targetPath, packageSize, file);
      } catch (Exception e) {
      } finally {
         if (file != null && file.exists()) {
            file.delete();
         }

      }

   }

   @Override
   public void flushSession() {
      this.sourceFile = null;
      this.path = null;
      // The produced file is deleted before the inner session is flushed and the container closed.
      if (this.tempFile != null && this.tempFile.exists()) {
         this.tempFile.delete();
         this.tempFile = null;
      }

      if (this.document != null) {
         this.document.flushSession();
         this.document = null;
      }

      if (this.container != null) {
         this.container.close();
         this.container = null;
      }

   }

   @Override
   public int getStatus() {
      return this.fileKind;
   }

   /**
    * Opening and closing do nothing; all work happens in writeToSession and flushSession.
    */
   @Override
   public void openSession() {
   }

   @Override
   public void closeSession() {
   }

   @Override
   public Document2 getSessionInfo() {
      return this.document == null ? null : this.document.getSessionInfo();
   }

   @Override
   public DoorData[] getSessionFiles() {
      return this.document == null ? null : this.document.getSessionFiles();
   }
}
