/*
 * Imports XML-based office files into a Document2 through the FileSession interface. detectFormat
 * sniffs the start of a stream and returns code 30, 35 or 40, or -1 when none fits. The
 * constructors record a path and such a code, and writeToSession dispatches on it: 40 goes to
 * PackageLoader, 30 to SpreadsheetXmlReader, and 35 to DocxImporter or PackageParser, depending on
 * the root element. Before dispatch, convertToXml may rewrite a code-30 file into a temporary
 * copy, which the reader then parses instead; flushSession deletes that copy. Two helpers turn
 * color names or values into Color objects.
 */
package app.sydarex;

import app.core.io.DataStream;
import app.core.io.FileSession;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import game.commonkit.DocumentFileKit;

import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.office.color.BitFlags;
import app.export.codec.EncoderFactory;
import app.office.ooxml.ColorNames;
import emo.uof.handlers.NameUtils;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.kxml2.io.KXmlParser;

public class XmlFileImporter implements FileSession {
   /**
    * Path of the file that is actually parsed. convertToXml can replace it with the path of a
    * rewritten copy, while writeToSession keeps the caller's path for registering the document.
    */
   private String filePath;
   /**
    * Format code that selects the reader in writeToSession and is reported by getStatus; it uses
    * the same values detectFormat returns.
    */
   private int formatType;
   private Document2 document;
   /**
    * Rewritten copy made by convertToXml; it is null until a rewrite happens and is deleted in
    * flushSession.
    */
   private File tempFile;
   /**
    * Extraction directory from BitFlags.getExtractDir, used by PackageLoader as the base path for
    * code 40.
    */
   public String name;

   public XmlFileImporter(File file, int type) {
      this.filePath = file.getPath();
      this.formatType = type;
      this.name = BitFlags.getExtractDir(file);
   }

   /**
    * When the path does not name an existing file and data is non-empty, the bytes are written to
    * the temp directory under that path, with ".xml" added unless the path already ends with it.
    * For example, "book" becomes tempDir + "book.xml". I/O failures are ignored, and filePath then
    * stays as given.
    */
   public XmlFileImporter(byte[] data, String path, int type) {
      this.filePath = path;
      this.formatType = type;
      if (!(new File(this.filePath)).exists() && data != null && data.length > 0) {
         try {
            // A non-empty file already at the target is deleted first, so the new bytes replace it
            // instead of being mixed with it.
            File file = new File(BitFlags.getTempDir() + path + (path != null && path.endsWith(".xml") ? "" : ".xml"));
            if (file.exists() && file.length() > 0L) {
               file.delete();
            }

            FileOutputStream stream = new FileOutputStream(file);
            stream.write(data);
            stream.close();
            this.filePath = file.getAbsolutePath();
         } catch (IOException e) {
         }
      }

      this.name = BitFlags.getExtractDir((File)null);
   }

   @Override
   public void openSession() {
   }

   @Override
   public void closeSession() {
   }

   @Override
   public Document2 getSessionInfo() {
      return this.document;
   }

   @Override
   public int getStatus() {
      return this.formatType;
   }

   @Override
   public DoorData[] getSessionFiles() {
      return null;
   }

   /**
    * convertToXml runs before the dispatch for every code, but it only rewrites code-30 files.
    * Code 40 returns straight after loading. Codes 30 and 35 first require
    * DocumentFileKit.isCurrentFormat(0) or (1) respectively; otherwise the message "w10418" is
    * shown and nothing is loaded.
    */
   @Override
   public void writeToSession(AppContext2 context, int mode) throws Exception {
      String originalPath = this.filePath;
      boolean converted = this.convertToXml();
      if (this.formatType == 40) {
         PackageLoader loader = new PackageLoader(this.name, this.filePath);
         this.document = loader.load(context, mode);
         return;
      } else if (this.formatType == 30) {
         if (!DocumentFileKit.isCurrentFormat(0)) {
            MessageBox.show("w10418");
         } else {
            SpreadsheetXmlReader reader = new SpreadsheetXmlReader(this, this.filePath);
            this.document = reader.read(context, mode);
            // A document read from a rewritten copy is registered under the caller's original
            // path, not the temp copy's path.
            if (context != null && this.document != null && converted) {
               context.getDocumentManager().registerDocument(this.document, originalPath);
            }

         }
         return;
      } else if (this.formatType == 35) {
         if (!DocumentFileKit.isCurrentFormat(1)) {
            MessageBox.show("w10418");
            return;
         } else {
            // 0 means the root element matched neither name. In that case no importer runs and
            // document keeps its earlier value.
            byte rootKind = 0;
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(this.filePath), "UTF-8");

            // Events are pull-parser codes: 1 is end of document and 2 a start tag.
            for(int event = parser.next(); event != 1; event = parser.next()) {
               if (parser.getEventType() == 2) {
                  if (parser.equalsName("wordDocument")) {
                     rootKind = 1;
                  } else if (parser.equalsName("package")) {
                     rootKind = 2;
                  }

                  // only the root element decides the kind
                  break;
               }
            }

            parser.close();
            // A "wordDocument" root goes to DocxImporter and a "package" root to PackageParser;
            // both receive this importer and the possibly rewritten path.
            if (rootKind == 1) {
               DocxImporter importer = new DocxImporter(this, this.filePath);
               this.document = importer.load(context, mode);
            } else if (rootKind == 2) {
               PackageParser packageParser = new PackageParser(this, this.filePath);
               this.document = packageParser.parse(context, mode);
            }
         }
      }

      if (context != null && this.document != null && converted) {
         context.getDocumentManager().registerDocument(this.document, originalPath);
      }

   }

   /**
    * Makes two independent rewrites of a code-30 file, both into the temp "xml" directory under
    * the source's file name. The first handles a file that starts with "<xml"; the second handles
    * an "Excel.Sheet" file whose declaration does not start at byte 0. The method returns true if
    * either rewrite replaced filePath. Any exception is swallowed, and the flag keeps whatever
    * value it had reached.
    */
   private boolean convertToXml() {
      boolean converted = false;

      try {
         if (this.formatType == 30) {
            RandomAccessFile source = new RandomAccessFile(this.filePath, "r");
            // a file starting with "<xml" gets a proper "<?xml ... ?>" declaration
            if (source.read() == 60 && source.read() == 120 && source.read() == 109 && source.read() == 108) {
               // The copy keeps the source's file name and replaces any earlier copy with the same
               // name in that directory.
               String xmlDir = BitFlags.getTempDir() + "xml";
               BitFlags.ensureDir(xmlDir);
               String targetPath = xmlDir + File.separator + this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1);
               this.tempFile = new File(targetPath);
               if (this.tempFile.exists()) {
                  this.tempFile.delete();
               }

               this.tempFile.createNewFile();
               long length = source.length();
               // The position is 4 here, just past the matched "<xml".
               long position = source.getFilePointer();
               boolean htmlWrapped = false;
               // The file counts as wrapped in HTML only when both "</body>" and "</html>" appear
               // in its last 64 bytes and "<ss:Workbook" appears in its first 64, each at a
               // position above 0.
               if (length > 64L) {
                  byte[] edge = new byte[64];
                  source.seek(length - (long)edge.length);
                  source.read(edge);
                  String tail = new String(edge, "UTF-8");
                  if (tail.toLowerCase().indexOf("</body>") > 0 && tail.toLowerCase().indexOf("</html>") > 0) {
                     source.seek(0L);
                     source.read(edge);
                     String head = new String(edge, "UTF-8");
                     int workbookIndex = head.indexOf("<ss:Workbook");
                     if (workbookIndex > 0) {
                        htmlWrapped = true;
                     }
                  }
               }

               // The probes moved the file pointer, so reading resumes right after "<xml".
               source.seek(position);
               RandomAccessFile target = new RandomAccessFile(this.tempFile, "rw");
               target.writeBytes("<?xml");
               boolean hasQuestionMark = false;

               // Copies the rest of the declaration up to its first '>' and inserts '?' before it
               // unless a '?' was seen. For example, "<xml version="1.0">" becomes "<?xml
               // version="1.0"?>".
               while(position < length) {
                  byte value = source.readByte();
                  if (value == 63) {
                     hasQuestionMark = true;
                     target.writeByte(value);
                  } else {
                     if (value == 62) {
                        if (!hasQuestionMark) {
                           target.writeByte(63);
                        }

                        target.writeByte(value);
                        break;
                     }

                     target.writeByte(value);
                  }

                  position = source.getFilePointer();
               }

               // 13 is the length of "/ss:Workbook>". The wrapped case copies blocks until a '/'
               // starts that closing tag, compared without case, writes through the tag's end, and
               // then stops, which drops the trailing HTML.
               int tagLength = 13;
               int read;
               if (htmlWrapped) {
                  // copy only up to the end of the workbook element
                  byte[] probe = new byte[tagLength];
                  String closingTag = "/ss:Workbook>";
                  byte[] buffer = new byte[4096];

                  while((read = source.read(buffer)) != -1) {
                     boolean found = false;

                     for(int index = 0; index < read; ++index) {
                        if (buffer[index] == 47 && index + tagLength <= read) {
                           System.arraycopy(buffer, index, probe, 0, tagLength);
                           String candidate = new String(probe, "UTF-8");
                           if (closingTag.equalsIgnoreCase(candidate)) {
                              target.write(buffer, 0, index + tagLength);
                              found = true;
                              break;
                           }
                        }
                     }

                     if (found) {
                        break;
                     }

                     target.write(buffer, 0, read);
                  }
               } else {
                  // Without a wrapper, every '&' byte in the remainder becomes a space, so the
                  // parser meets no entity or reference syntax.
                  byte[] buffer = new byte[4096];

                  while((read = source.read(buffer)) != -1) {
                     for(int index = 0; index < read; ++index) {
                        if (buffer[index] == 38) {
                           buffer[index] = 32;
                        }
                     }

                     target.write(buffer, 0, read);
                  }
               }

               target.close();
               // From here on the reader parses the rewritten copy rather than the original.
               this.filePath = targetPath;
               converted = true;
            }

            // The second check always reads the first 128 bytes of the original file, whether or
            // not the first rewrite ran.
            source.seek(0L);
            int headLength = 128;
            byte[] head = new byte[headLength];

            for(int index = 0; index < headLength; ++index) {
               head[index] = source.readByte();
            }

            String headText = new String(head);
            if (headText.indexOf("<?xml") >= 0 && headText.indexOf("Excel.Sheet") > 0) {
               int declarationStart = 0;

               // The loop does not break, so declarationStart ends at the last "<?x" within the
               // first 128 bytes. For "ab<?xml ..." it is 2; 0 means the declaration already
               // begins the file and no copy is made.
               for(int index = 0; index < headLength; ++index) {
                  if (head[index] == 60 && index + 2 < headLength && head[index + 1] == 63 && head[index + 2] == 120) {
                     declarationStart = index;
                  }
               }

               // content before the XML declaration is dropped
               if (declarationStart > 0) {
                  String xmlDir = BitFlags.getTempDir() + "xml";
                  BitFlags.ensureDir(xmlDir);
                  String targetPath = xmlDir + File.separator + this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1);
                  this.tempFile = new File(targetPath);
                  if (this.tempFile.exists()) {
                     this.tempFile.delete();
                  }

                  this.tempFile.createNewFile();
                  RandomAccessFile target = new RandomAccessFile(this.tempFile, "rw");
                  byte[] buffer = new byte[4096];
                  // Copying starts at the declaration, so any bytes before it are left out of the
                  // copy.
                  source.seek((long)declarationStart);

                  int read;
                  while((read = source.read(buffer)) != -1) {
                     int count = 0;
                     // Replacements never produce more bytes than they consume, so a buffer the
                     // size of the block is enough. For example, "A&amp;B" comes out as "A amp;B".
                     byte[] cleaned = new byte[read];

                     // "&#160;" and "&nbsp;" become spaces, "&#10;" a line feed, "&quot;" is dropped, any other '&' a space
                     for(int index = 0; index < read; ++index) {
                        if (buffer[index] == 38) {
                           if (index + 5 < read && buffer[index + 1] == 35 && buffer[index + 2] == 49 && buffer[index + 3] == 54 && buffer[index + 4] == 48 && buffer[index + 5] == 59) {
                              index += 5;
                              cleaned[count] = 32;
                              ++count;
                           } else if (index + 5 < read && buffer[index + 1] == 110 && buffer[index + 2] == 98 && buffer[index + 3] == 115 && buffer[index + 4] == 112 && buffer[index + 5] == 59) {
                              index += 5;
                              cleaned[count] = 32;
                              ++count;
                           } else if (index + 4 < read && buffer[index + 1] == 35 && buffer[index + 2] == 49 && buffer[index + 3] == 48 && buffer[index + 4] == 59) {
                              index += 4;
                              cleaned[count] = 10;
                              ++count;
                           } else if (index + 5 < read && buffer[index + 1] == 113 && buffer[index + 2] == 117 && buffer[index + 3] == 111 && buffer[index + 4] == 116 && buffer[index + 5] == 59) {
                              index += 5;
                           } else {
                              cleaned[count] = 32;
                              ++count;
                           }
                        } else {
                           cleaned[count] = buffer[index];
                           ++count;
                        }
                     }

                     target.write(cleaned, 0, count);
                  }

                  target.close();
                  this.filePath = targetPath;
                  converted = true;
               }
            }

            source.close();
         }
      } catch (Exception e) {
      }

      return converted;
   }

   /**
    * Clears the state and deletes any rewritten copy. After this the importer has no path, so
    * writeToSession should not be called again.
    */
   @Override
   public void flushSession() {
      this.filePath = null;
      this.name = null;
      this.document = null;
      if (this.tempFile != null && this.tempFile.exists()) {
         this.tempFile.delete();
         this.tempFile = null;
      }

   }

   /**
    * Tries four openings in turn: a UTF-16 little-endian byte order mark, a UTF-8 byte order mark
    * or a leading line break, "<xml", and "<?xml". Within the first branch that matches, it
    * searches the text after it for marker names. It returns 30, 35 or 40, returns -1 when nothing
    * fits, and also returns -1 on any exception.
    */
   public static int detectFormat(DataStream stream) {
      int result = -1;

      try {
         stream.seekTo(0);
         // UTF-16 little-endian byte order mark
         if (stream.readInt() == 255 && stream.readInt() == 254) {
            // Keeps the first byte of each two-byte code unit and skips the second, which turns
            // the first 128 code units into 128 bytes for the marker search.
            byte[] head = new byte[128];

            for(int index = 0; index < 128; ++index) {
               head[index] = (byte)stream.readByte();
               stream.readByte();
            }

            String text = new String(head);
            if (text.indexOf("<?xml") >= 0 && text.indexOf("Excel.Sheet") > 0) {
               return 30;
            }

            if (text.indexOf("<?xml") >= 0 && text.indexOf("Word.Document") > 0) {
               return 35;
            }

            return -1;
         }

         stream.seekTo(0);
         // UTF-8 byte order mark, or a leading line break
         boolean textStart = stream.readInt() == 239 && stream.readInt() == 187 && stream.readInt() == 191;
         if (!textStart) {
            stream.seekTo(0);
            textStart = stream.readInt() == 13 && stream.readInt() == 10;
         }

         // In these text openings, a workbook root counts as code 30 even without the
         // "Excel.Sheet" marker.
         if (textStart) {
            byte[] head = new byte[128];

            for(int index = 0; index < 128; ++index) {
               head[index] = (byte)stream.readByte();
            }

            String text = new String(head);
            if (text.indexOf("<?xml") >= 0 && text.indexOf("Excel.Sheet") > 0) {
               return 30;
            }

            if (text.indexOf("<?xml") >= 0 && text.indexOf("<ss:Workbook") > 0) {
               return 30;
            }

            if (text.indexOf("<?xml") >= 0 && text.indexOf("<Workbook") > 0) {
               return 30;
            }

            if (text.indexOf("<?xml") >= 0 && text.indexOf("Word.Document") > 0) {
               return 35;
            }

            return -1;
         }

         stream.seekTo(0);
         // A file beginning with "<xml" is recognized only when "<ss:Workbook" follows within the
         // next 128 bytes.
         if (stream.readInt() == 60 && stream.readInt() == 120 && stream.readInt() == 109 && stream.readInt() == 108) {
            byte[] head = new byte[128];

            for(int index = 0; index < 128; ++index) {
               head[index] = (byte)stream.readByte();
            }

            if (new String(head).indexOf("<ss:Workbook") > 0) {
               return 30;
            }
         }

         stream.seekTo(0);
         // "<?xml" at the start of the file
         long signature = ((long)stream.readInt() << 32) + (stream.readInt() << 24) + (stream.readInt() << 16) + (stream.readInt() << 8) + stream.readInt();
         // After the "<?xml" signature, the first later '<' decides the result. Its following
         // characters are packed and compared with fixed constants, and a '<' that matches none of
         // them ends the search with -1.
         if (signature == 258762894700L) {
            for(int value = stream.readInt(); value != -1; value = stream.readInt()) {
               if (value == 60) {
                  long tag = ((long)stream.readLength() << 48) + ((long)stream.readLength() << 32) + ((long)stream.readLength() << 16) + stream.readLength();
                  if (tag >> 32 == 1064137583L) {
                     // For this tag, the following characters are collected and searched for
                     // "Excel.Sheet" (30), "Word.Document" (35) or "PowerPoint.Show" (40), in that
                     // order.
                     long end = stream.available() + 33;
                     StringBuffer buffer = new StringBuffer(33);

                     while(stream.available() < end) {
                        buffer.append((char)stream.readInt());
                     }

                     if (buffer.toString().indexOf("Excel.Sheet") > 0) {
                        return 30;
                     }

                     if (buffer.toString().indexOf("Word.Document") > 0) {
                        return 35;
                     }

                     if (buffer.toString().indexOf("PowerPoint.Show") > 0) {
                        return 40;
                     }

                     return result;
                  }

                  // These two tag forms are accepted as code 30 only when "office:spreadsheet"
                  // occurs in the next 128 bytes.
                  if (tag == 6300380209253150571L) {
                     byte[] head = new byte[128];
                     stream.readBytes(head, 0, 128);
                     if (new String(head).indexOf("office:spreadsheet") > 0) {
                        return 30;
                     }

                     return result;
                  }

                  if (tag == 8319057083889773410L && (stream.readLength() << 8) + stream.readInt() == 7303019L) {
                     byte[] head = new byte[128];
                     stream.readBytes(head, 0, 128);
                     if (new String(head).indexOf("office:spreadsheet") > 0) {
                        return 30;
                     }
                  }

                  return result;
               }
            }

            return result;
         }

         return result;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Returns null for null, empty or "auto" in any case. Otherwise it keeps only the text before
    * the first space, when that space is not at index 0, and lower-cases it. It then looks the
    * result up in OfficeConstants.colorNames and parses the matching colorHexValues entry, or
    * parses the value itself when no name matches. For example, "Navy 2" is looked up as "navy".
    */
   public Color parsePaletteColor(String value) {
      if (value != null && value.length() != 0 && !"auto".equalsIgnoreCase(value)) {
         int space = value.indexOf(32);
         if (space < value.length() && space > 0) {
            value = value.substring(0, space);
         }

         value = value.toLowerCase();
         int index = NameUtils.indexOfName(OfficeConstants.colorNames, value);
         Color color;
         if (index == -1) {
            color = ColorParser.parseColor(value);
         } else {
            color = ColorParser.parseColor(OfficeConstants.colorHexValues[index]);
         }

         return color;
      } else {
         return null;
      }
   }

   /**
    * Works like parsePaletteColor but uses the ColorNames tables: the name is trimmed at its first
    * space, lower-cased and looked up, and the value itself is parsed when no name matches.
    */
   public Color parseNamedColor(String value) {
      if (value != null && value.length() != 0 && !"auto".equalsIgnoreCase(value)) {
         int space = value.indexOf(32);
         if (space < value.length() && space > 0) {
            value = value.substring(0, space);
         }

         value = value.toLowerCase();
         int index = NameUtils.indexOfName(ColorNames.COLOR_NAMES, value);
         Color color;
         if (index == -1) {
            color = ColorParser.parseColor(value);
         } else {
            color = ColorParser.parseColor(ColorNames.COLOR_VALUES[index]);
         }

         return color;
      } else {
         return null;
      }
   }

   /**
    * Encodes the text's bytes in the platform default charset with the EncoderFactory encoder and
    * writes the result to path, replacing any existing content. A null text or path does nothing,
    * and I/O errors are printed.
    */
   public void writeCompressed(String text, String path) {
      if (text != null && path != null) {
         try {
            byte[] encoded = EncoderFactory.getEncoder().encode(text.getBytes());
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
            stream.write(encoded, 0, encoded.length);
            stream.flush();
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }
   }
}
