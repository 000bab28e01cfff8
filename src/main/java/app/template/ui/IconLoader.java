/*
 * Fills in missing thumbnail icons for a grid of templates, row by row, on the thread that
 * startIconLoading creates. Before each cell it checks FileTypes.stopped, and it skips null cells
 * and cells that already have an icon. Sizes come from the template type. A cell without a preview
 * file is looked up in the shared FileTypes.iconCache, or else decoded from the preview that
 * AppState extracts, with one retry. That result is scaled, cached by the template's File, set on
 * the cell, and repainted with the cell's parent.
 */
package app.template.ui;

import app.dalsavia.AppState;
import app.docprops.TemplateThumbnail;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageScaler;
import emo.system.AppContext2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;

class IconLoader implements Runnable {
    private final TemplateThumbnail[][] cells;
    private final AppContext2 context;

    IconLoader(TemplateThumbnail[][] cells, AppContext2 context) {
        this.cells = cells;
        this.context = context;
    }

    @Override
    public synchronized void run() {
        Object unusedObj = null;
        Object unusedObj1 = null;
        BufferedImage image = null;
        // A null service leaves every decode skipped, so cells in the cache-or-extract branch get
        // a null icon unless the cache already has one.
        ImageInfo imageInfo = CachedImageLoader.getService();
        int unusedInt = 0;
        int unusedInt1 = 0;
        Object unusedObj2 = null;
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                // Checked once per cell, so a stop takes effect before the next cell is touched.
                if (FileTypes.stopped) {
                    return;
                }
                if (cells[row][col] != null && cells[row][col].getIcon() == null) {
                    int kind = cells[row][col].template.getType();
                    int width;
                    int height;
                    // Type 0 uses the small size and type 2 the large size; every other type uses
                    // the blank size.
                    if (kind == 0) {
                        TemplateThumbnail thumb = cells[row][col];
                        width = TemplateThumbnail.smallWidth;
                        TemplateThumbnail thumb1 = cells[row][col];
                        height = TemplateThumbnail.smallHeight;
                    } else if (kind == 2) {
                        TemplateThumbnail thumb = cells[row][col];
                        width = TemplateThumbnail.largeWidth;
                        TemplateThumbnail thumb1 = cells[row][col];
                        height = TemplateThumbnail.largeHeight;
                    } else {
                        TemplateThumbnail thumb = cells[row][col];
                        width = TemplateThumbnail.blankWidth;
                        TemplateThumbnail thumb1 = cells[row][col];
                        height = TemplateThumbnail.blankHeight;
                    }
                    String path = cells[row][col].template.getPreviewPath();
                    File file = new File(path);
                    if (file != null && file.exists() && imageInfo != null) {
                        BufferedImage decoded = imageInfo.createImage(cells[row][col].template.getPreviewPath(), width, height, 0);
                        if (decoded != null) {
                            image = ImageScaler.scaleImage(decoded, width, height);
                        }
                        if (image != null) {
                            new ImageIcon(image);
                        }
                    } else {
                        ImageIcon icon = null;
                        if (icon == null) {
                            // The key is the template file itself, and File equality compares
                            // abstract paths, so the same path hits the same entry.
                            File key = new File(cells[row][col].template.getPath());
                            if (FileTypes.iconCache != null && key != null) {
                                icon = (ImageIcon) FileTypes.iconCache.get(key);
                            }
                            if (icon == null && key != null) {
                                File embedded = AppState.getPreviewFile(context, key);
                                if (embedded != null && embedded.exists() && imageInfo != null) {
                                    BufferedImage decoded = imageInfo.createImage(embedded.getAbsolutePath(), width, height, 0);
                                    // the first decode may fail while the file is still being written; retry once
                                    if (decoded == null) {
                                        try {
                                            Thread.sleep(100L);
                                        } catch (Exception e) {}
                                        decoded = imageInfo.createImage(embedded.getAbsolutePath(), width, height, 0);
                                    }
                                    if (decoded != null) {
                                        // A type 1 preview that is wider than it is tall is scaled
                                        // to the large size instead of the blank size. Example: a
                                        // 400×300 decode for type 1 goes to largeWidth ×
                                        // largeHeight.
                                        if (cells[row][col].template.getType() == 1 && decoded.getWidth() > decoded.getHeight()) {
                                            image = ImageScaler.scaleImage(decoded, TemplateThumbnail.largeWidth, TemplateThumbnail.largeHeight);
                                        } else {
                                            image = ImageScaler.scaleImage(decoded, width, height);
                                        }
                                    }
                                    if (image != null) {
                                        icon = new ImageIcon(image);
                                    }
                                    if (FileTypes.iconCache == null) {
                                        FileTypes.iconCache = new HashMap<>();
                                    }
                                    // A null icon is stored too, but get then returns null, so a
                                    // later run tries the extraction again.
                                    FileTypes.iconCache.put(key, icon);
                                }
                            }
                        }
                        // Runs for every cell in this branch, including one whose icon stayed
                        // null, and the parent is repainted as well so the grid shows the change.
                        cells[row][col].setIcon(icon);
                        cells[row][col].repaint();
                        if (cells[row][col].getParent() != null) {
                            cells[row][col].getParent().repaint();
                        }
                    }
                }
            }
        }
    }
}
