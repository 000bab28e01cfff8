/*
 * Caches rendered PDF page images at two levels: an in-memory table of byte arrays keyed by page
 * number, and PNG files in a pdf folder under the working directory, named by page number or by a
 * caller-given name. A shared instance is exposed through a static field and getInstance. Pages
 * written by savePage are also recorded in savedPages, which is emptied once it grows past
 * maxFiles. Loads from memory or disk return null when the entry is absent or cannot be read, and
 * clear empties the table and deletes the files in the folder.
 */
package app.pdf.cache;

import game.commonkit.DocumentFileKit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ImageCache {

    private Hashtable memory;
    /**
     * Every file name is built as filePrefix + key + fileSuffix, so page 3 maps to the file 3.png
     * inside this folder.
     */
    public static String cacheDir = System.getProperty("user.dir") + File.separator + "pdf";
    public static String filePrefix = cacheDir + File.separator;
    public static String fileSuffix = ".png";
    public static String formatName = "png";
    /**
     * Limits the savedPages list only; files on disk are not removed when it is exceeded.
     */
    public static int maxFiles = 20;
    public static boolean enabled;

    public ArrayList savedPages = new ArrayList();

    public static ImageCache instance = new ImageCache();
    public static ImageCache getInstance(){
        return instance;
    }

    public ImageCache() {
        memory = new Hashtable();
        File dir = new File(cacheDir);
    }

    /**
     * 预留空间
     *
     * @param pageNum
     */
    public void reserveSlot(BufferedImage image, int pageNum) {
        // Null images and images with a zero or negative side are ignored.
        if (image == null) {
            return;
        }
        if (image.getWidth() <= 0 || image.getHeight() <= 0) {
            return;
        }
        //已缓存3张及以上时，移除其中3张图片
        if (memory.size() >= 3) {
            Enumeration e = memory.keys();
            ArrayList keys = new ArrayList();
            while (e.hasMoreElements()) {
                keys.add(e.nextElement());
            }
            Object[] array = keys.toArray();
            Arrays.sort(array);
            for (int i = 0; i < 3; i++) {
                memory.remove(keys.get(i));
            }
        }
        // The Integer-boxed pageNum is the key, and an existing entry for that page is left
        // untouched.
        byte[] imageData = (byte[]) memory.get(pageNum);
        try {
            if (imageData == null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                imageData = os.toByteArray();
                os.close();
                memory.put(pageNum, imageData);
                image.flush();
                image = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从缓存中取一个图片
     * @param pageNum
     * @return
     */
    public BufferedImage getCachedImage(int pageNum) {
        if (memory == null) {
            return null;
        }
        try {
            // Returns null for an unknown page; decoding errors are printed and also give null.
            byte[] imageData = (byte[]) memory.get(pageNum);
            if (imageData == null) {
                return null;
            }
            return ImageIO.read(ImageIO.createImageInputStream(new ByteArrayInputStream(imageData)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public synchronized boolean hasPageFile(int pageNum) {
        // Checks only the page-number file name, not files saved under custom names.
        File file = new File(filePrefix + pageNum + fileSuffix);
        return file.exists();
    }

    /**
     * 保存指定页的图片
     * @param name
     * @param img
     */
    public synchronized void savePageImage(String name, BufferedImage img) {
        File dir = new File(cacheDir);
        // The cache folder is created on the first write if it is missing.
        if (!dir.exists()) {
            DocumentFileKit.ensureDirectory(dir.getAbsolutePath());
        }

        // With 21 or more recorded entries the list is emptied before this write; savePageImage
        // never adds to it.
        if (savedPages.size() > maxFiles) {
            savedPages.clear();
        }
        try {
            File file = new File(filePrefix + name + fileSuffix);
            // Any exception while creating or writing the file is ignored, so the caller gets no
            // failure signal.
            if (!file.exists()) {
                file.createNewFile();
            }
            ImageIO.write(img, formatName, file);
        } catch (Exception ex) {
        }
    }

    /**
     * 保存指定页的图片
     * @param pageNum
     * @param img
     */
    public synchronized void savePage(int pageNum, BufferedImage img) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            DocumentFileKit.ensureDirectory(dir.getAbsolutePath());
        }

        if (savedPages.size() > maxFiles) {
            savedPages.clear();
        }
        try {
            File file = new File(filePrefix + pageNum + fileSuffix);
            if (!file.exists()) {
                file.createNewFile();
            }
            ImageIO.write(img, formatName, file);
            // The page is recorded only after ImageIO.write returns without throwing.
            savedPages.add(pageNum);
        } catch (Exception ex) {
        }
    }

    public BufferedImage loadPage(int pageNum) {
        //判断此页存不存在
        String pageFileName = filePrefix + pageNum + fileSuffix;
        try {
            File file = new File(pageFileName);
            // Returns null when the page file is missing or when reading it throws.
            if (!file.exists()) {
                return null;
            }
            BufferedImage image = ImageIO.read(file);
            return image;
        } catch (Exception ex) {
        }
        return null;
    }

    public BufferedImage loadImage(String name) {
        //判断此页存不存在
        String pageFileName = filePrefix + name + fileSuffix;
        try {
            File file = new File(pageFileName);
            // Works like loadPage but is keyed by the name passed to savePageImage.
            if (!file.exists()) {
                return null;
            }
            BufferedImage image = ImageIO.read(file);
            return image;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * 清除所有的临时图片
     */
    public void clearDisk() {
        isDiskMode();
        String dirName = cacheDir;
        File dir = new File(dirName);
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing, and then nothing is deleted.
        if (files != null) {
            for (int i = 0, n = files.length; i < n; i++) {
                files[i].delete();
            }
        }
    }
    /**
     * 删除指定页的图片
     */
    public void deletePage(int pageNum) {
        String pageFileName = filePrefix + pageNum + fileSuffix;
        File file = new File(pageFileName);
        // Deleting a page file leaves any in-memory entry for that page in place.
        if (file.exists()) {
            file.delete();
        }
    }

    public void clear() {
        if (memory != null) {
            memory.clear();
        }
        // Memory is emptied first, then every file listed in the cache folder is deleted.
        clearDisk();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDiskMode() {
        return false;
    }
}
