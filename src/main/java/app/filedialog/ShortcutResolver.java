package app.filedialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the target of a Windows shortcut (.lnk) file: the local path its link information holds
 * (the local base path followed by the common path suffix).
 */
public class ShortcutResolver {

   private static final int HEADER_SIZE = 0x4C;
   private static final int HAS_ID_LIST = 0x01;
   private static final int HAS_LINK_INFO = 0x02;
   private static final int VOLUME_AND_LOCAL_PATH = 0x01;

   private ShortcutResolver() {
   }

   /**
    * The target of the shortcut at path; the path itself when it is no shortcut or its target
    * cannot be read.
    */
   public static String resolve(String path) {
      String target = readTarget(path);
      return target != null ? target : path;
   }

   /**
    * For a folder path (which may end in a separator): the target folder when the path is a
    * shortcut, ending in a separator as the path did; null when the shortcut's target cannot be
    * read; any other path unchanged.
    */
   public static String resolvePath(String path) {
      if (path == null) {
         return null;
      }
      boolean trailing = path.endsWith(File.separator);
      String bare = trailing ? path.substring(0, path.length() - File.separator.length()) : path;
      if (!bare.toLowerCase().endsWith(".lnk")) {
         return path;
      }
      String target = readTarget(bare);
      if (target == null) {
         return null;
      }
      return trailing && !target.endsWith(File.separator) ? target.concat(File.separator) : target;
   }

   /**
    * Whether path is a shortcut whose target is a folder that exists; false for any other path
    * and for a shortcut whose target cannot be read.
    */
   public static boolean isFolderLink(String path) {
      String target = readTarget(path);
      return target != null && new File(target).isDirectory();
   }

   private static String readTarget(String path) {
      if (path == null || !path.toLowerCase().endsWith(".lnk")) {
         return null;
      }
      File file = new File(path);
      if (!file.isFile()) {
         return null;
      }
      try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
         if (in.length() < HEADER_SIZE || readInt(in, 0) != HEADER_SIZE) {
            return null;
         }
         int flags = readInt(in, 0x14);
         long pos = HEADER_SIZE;
         if ((flags & HAS_ID_LIST) != 0) {
            pos += 2 + readShort(in, pos);
         }
         if ((flags & HAS_LINK_INFO) == 0) {
            return null;
         }
         int infoFlags = readInt(in, pos + 8);
         if ((infoFlags & VOLUME_AND_LOCAL_PATH) == 0) {
            return null;
         }
         String base = readString(in, pos + readInt(in, pos + 16));
         String suffix = readString(in, pos + readInt(in, pos + 24));
         if (base == null || base.length() == 0) {
            return null;
         }
         if (suffix != null && suffix.length() > 0) {
            base = base.endsWith("\\") ? base.concat(suffix) : base + "\\" + suffix;
         }
         return base;
      } catch (IOException e) {
         return null;
      }
   }

   /** A little-endian 32-bit value at pos. */
   private static int readInt(RandomAccessFile in, long pos) throws IOException {
      in.seek(pos);
      byte[] b = new byte[4];
      in.readFully(b);
      return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
   }

   /** A little-endian unsigned 16-bit value at pos. */
   private static int readShort(RandomAccessFile in, long pos) throws IOException {
      in.seek(pos);
      return in.readUnsignedByte() | in.readUnsignedByte() << 8;
   }

   /** The zero-ended string of the system code page at pos. */
   private static String readString(RandomAccessFile in, long pos) throws IOException {
      if (pos <= 0 || pos >= in.length()) {
         return null;
      }
      in.seek(pos);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      int c;
      while ((c = in.read()) > 0) {
         out.write(c);
      }
      return new String(out.toByteArray());
   }
}
