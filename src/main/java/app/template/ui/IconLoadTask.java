/*
 * Fills in thumbnail icons for a grid of template cells and is meant to run off the UI thread as a
 * Runnable. It walks the cells row by row and skips empty cells and cells that already have an
 * icon. For each remaining cell it picks target dimensions from the template type, then looks in
 * the panel's shared file-to-icon cache. On a miss it loads a preview, either from the
 * application's preview store for remote paths or from a thumbnail path derived from the file for
 * local templates and documents, scales it and stores the result in the cache. The loop stops as
 * soon as the panel's ready flag is set, so later cells keep no icon.
 */
package app.template.ui;

import app.docprops.TemplateThumbnail;
import app.dalsavia.AppState;
import app.office.color.BitFlags;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageLoaderFactory;
import emo.commonkit.image.ImageScaler;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;

class IconLoadTask implements Runnable {
    final TemplatePanel panel;
    /**
     * Grid of cells to fill; rows may differ in length and any entry may be null.
     */
    private final TemplateThumbnail[][] cells;
    private final AppContext2 context;
    
    IconLoadTask(TemplatePanel panel, TemplateThumbnail[][] cells,
            AppContext2 context) {
        this.panel = panel;
        this.cells = cells;
        this.context = context;
    }
        
    /**
     * Synchronized on this task, so two threads running the same instance take turns; separate
     * instances do not block each other.
     */
    @Override
    public synchronized void run() {
        ImageIcon icon = null;
        String path = null;
        BufferedImage img = null;
        CachedImageLoader imageLoader = ImageLoaderFactory.getLoader();
        File thumbnailFile = null;
        String thumbnailPath = null;
        int width = 0;
        int height = 0;
        for(int i = 0; i < cells.length; i++){
            for(int j = 0; j < cells[i].length; j++){
                // Checked before every cell, so setting panel.ready from another thread abandons
                // the rest of the grid at the next cell.
                if(panel.ready) return;
                // Cells that already hold an icon are left alone, so running the task again only
                // fills the gaps.
                if(cells[i][j] == null || cells[i][j].getIcon() != null)
                    continue;
                // Type 0 uses the small size, 2 the large size and any other value the blank size;
                // these dimensions drive both loading and scaling.
                int type = cells[i][j].template.getType();
                if(type == 0){
                    width = cells[i][j].smallWidth;
                    height = cells[i][j].smallHeight;
                }else if(type == 2){
                    width = cells[i][j].largeWidth;
                    height = cells[i][j].largeHeight;
                }else{
                    width = cells[i][j].blankWidth;
                    height = cells[i][j].blankHeight;
                }
                path = cells[i][j].template.getPath();
                File file = new File(path);
                // The cache is keyed by a File built from the template path, so two cells with the
                // same path share one icon.
                if(panel.cache != null && file != null)
                    icon = panel.cache.get(file);
                // Remote entries take their preview from the application's preview store; local
                // templates and documents use a thumbnail path derived from the file.
                if(FileTypes.isRemotePath(path) || FileTypes.isRemoteTemplate(path, panel.docType)){
                    if(icon == null &&  file != null){
                        thumbnailFile = AppState.getPreviewFile(context, file);
                        if(thumbnailFile != null && thumbnailFile.exists()){
                            if(imageLoader != null){
                                BufferedImage loaded = imageLoader.loadImage(thumbnailFile
                                        .getAbsolutePath(), width, height, 0);
                                // A null result gets exactly one more attempt after a 100 ms
                                // sleep; an exception during the sleep is swallowed and the retry
                                // still runs.
                                if (loaded == null) {
                                    // retry once after a short pause
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ex) {
                                    }
                                    loaded = imageLoader.loadImage(
                                        thumbnailFile.getAbsolutePath(), width,
                                        height, 0);
                                }
                                if(loaded != null){
                                    // A type 1 template with a landscape preview, for example
                                    // 400x300, is scaled to the static large size instead of the
                                    // per-type width and height.
                                    if (cells[i][j].template.getType() == 1 
                                            && loaded.getWidth() > loaded.getHeight()) {
                                        img = ImageScaler.scaleImage(loaded, 
                                                TemplateThumbnail.largeWidth, TemplateThumbnail.largeHeight);
                                    } else {
                                        img = ImageScaler.scaleImage(loaded, width, height);
                                    }
                                }
                                if(img != null){
                                    icon = new ImageIcon(img);
                                }
                                
                                // The map is created lazily on the first store, so panel.cache
                                // stays null until some preview has been looked up.
                                if(panel.cache == null){
                                    panel.cache = new HashMap<File, ImageIcon>();
                                }
                                panel.cache.put(file, icon);
                            }
                        }
                    }
                }else if(FileTypes.matchesTemplateType(path, panel.docType) || FileTypes.isDocumentFile(panel.docType, path)){
                    if(icon == null && file != null){
                        thumbnailPath = BitFlags.getThumbnailPath(file);
                        if(thumbnailPath != null){
                            thumbnailFile = new File(thumbnailPath);
                            if(thumbnailFile != null && thumbnailFile.exists()){
                                if(imageLoader != null){
                                    BufferedImage loaded = imageLoader.loadImage(thumbnailPath, width, height, 0);
                                    if (loaded == null) {
                                        // retry once after a short pause
                                        try {
                                            Thread.sleep(100);
                                        } catch (Exception ex) {
                                        }
                                        loaded = imageLoader.loadImage(thumbnailPath, width, height, 0);
                                    }
                                    if(loaded != null){
                                        if (cells[i][j].template.getType() == 1 && loaded.getWidth() > loaded.getHeight()) {
                                            img = ImageScaler.scaleImage(loaded, TemplateThumbnail.largeWidth, TemplateThumbnail.largeHeight);
                                        } else if(thumbnailPath.endsWith("wmf") || thumbnailPath.endsWith("emf")){
                                            img = loaded;
                                        } else {
                                            img = ImageScaler.scaleImage(loaded, width, height);
                                        }
                                    }
                                    if(img != null){
                                        icon = new ImageIcon(img);
                                    }
                                        
                                    if(panel.cache == null){
                                        panel.cache = new HashMap<File, ImageIcon>();
                                    }
                                    panel.cache.put(file, icon);
                                }
                            }
                        }else{
                            // With no thumbnail path, a stock icon is chosen by file kind 0, 1 or
                            // 2; any other kind leaves icon null, which is still cached.
                            if(FileTypes.getFileKind(file.getName()) == 0){
                                icon = ImageLoader.getIcon(8230);
                            }else if(FileTypes.getFileKind(file.getName()) == 1){
                                icon = ImageLoader.getIcon(8231);
                            }else if(FileTypes.getFileKind(file.getName()) == 2){
                                icon = ImageLoader.getIcon(8232);
                            }
                            if(panel.cache == null){
                                panel.cache = new HashMap<File, ImageIcon>();
                            }
                            panel.cache.put(file, icon);
                        }
                        
                    }
                }
                // The icon is set and the cell repainted even when nothing was found; the parent
                // is repainted too so the whole grid refreshes.
                cells[i][j].setIcon(icon);
                cells[i][j].repaint();
                if(cells[i][j].getParent() != null)
                    cells[i][j].getParent().repaint();
            }
        }
    }
}
