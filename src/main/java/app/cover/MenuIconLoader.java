/*
 * Fills in missing cover thumbnails for the items of a menu group, meant to run off the UI thread.
 * For each non-null item it first sets the enabled state from the owner's locked flag. If the
 * item's icon is a ThumbnailIcon with no image yet, it loads the image from the icon's image path,
 * or from the preview file derived from its fallback path when that file is absent. It then scales
 * the image to the icon's orientation box and stores it on the icon. The group is repainted once
 * after all items are handled.
 */
package app.cover;

import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageScaler;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuGroup;
import emo.system.AppContext2;

import app.dalsavia.AppState;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 封面列表图像异步加载线程执行
 */
class MenuIconLoader implements Runnable {
	
	private final MenuGroup group;
	/**
	 * Read on every run: when its locked flag is set, every item in the group is disabled.
	 */
	final FrameEdge owner;
	private final AppContext2 document;
	
	MenuIconLoader(FrameEdge bind, MenuGroup group, AppContext2 document) {
		this.owner = bind;
		this.group = group;
		this.document = document;
	}
	
	@Override
	public synchronized void run() {
		ImageIcon ic = null;
		ImageIcon ic1 = null;
		BufferedImage image = null;
		ImageInfo loader = CachedImageLoader.getService();
		ImageIcon bg = null;
		
		Object[] items2 = group.getElements();
		// A group with no elements returns at once, and the group is not repainted.
		if (items2 == null) {
			return;
		}
		int count1 = items2.length;
		BufferedImage temp_image = null;
		BufferedImage bg_image = null;
		for (int i = 0; i < count1; i++) {
			if (items2[i] == null) {
				continue;
			}
			EMenuItem item = (EMenuItem) items2[i];
			// The enabled state is reset on each non-null item, including items whose icon is not
			// a ThumbnailIcon.
			item.setEnabled(!owner.locked);
			Icon iconData = item.getIcon();
			if(iconData instanceof ThumbnailIcon){
				Icon icon = ((ThumbnailIcon) iconData).getImage();
				// Only icons still lacking an image are loaded, so a later run fills just the gaps
				// left by failed loads.
				if (icon == null) {
					// Reset per item so that an image loaded for an earlier item is never attached
					// to this one.
					ic1 = null;
					bg_image = null;
					String s = ((ThumbnailIcon) iconData).getImagePath();
					File file = new File(s);
					boolean flag = ((ThumbnailIcon) iconData).isLandscape();
					// A landscape icon gets a box LONG_SIDE wide and SHORT_SIDE high; a portrait
					// icon gets the same box turned upright.
					int maxWidth = flag ? ThumbnailIcon.LONG_SIDE:ThumbnailIcon.SHORT_SIDE; 
					int maxHeight = flag ? ThumbnailIcon.SHORT_SIDE:ThumbnailIcon.LONG_SIDE;
					//若图像文件存在则直接加载，否则通过备用路径获取预览图像
					if(file!=null&&file.exists()&&loader!=null){
						image = loader.createImage(((ThumbnailIcon) iconData).getImagePath(), -1, -1,0);
						if (image != null) {
							bg_image = ImageUtils.scaleToFit(image, maxWidth,maxHeight,0);
						}
						if (bg_image != null) {
							ic1 = new ImageIcon(bg_image);
						}
					}else{
						ic1 = null;
						if(ic1 == null){
							//判断预览文件是否存在
							File path = new File(((ThumbnailIcon) iconData).getFallbackPath());
							File file2 = null;
							if (path != null && file2 == null) {
								file2 = AppState.getPreviewFile(document, path);
							}
							if(file2!=null&&file2.exists()&&loader!=null){
								image = loader.createImage(file2.getAbsolutePath(), -1, -1,0);
								// A null result gets one retry after a 100 ms pause; an
								// interruption during the pause is ignored.
								if(image == null){
									try {
										Thread.sleep(100);
									} catch (Exception e) {
									}
									image = loader.createImage(file2.getAbsolutePath(), -1, -1,0);
								}
								if (image != null) {
									bg_image = ImageScaler.scaleImage(image, maxWidth,maxHeight);
								}
								if (bg_image != null) {
									ic1 = new ImageIcon(bg_image);
								}
							}
							file2 = null;
						}
					}
					((ThumbnailIcon) iconData).setImage(ic1);
					((ThumbnailIcon) iconData).repaint();
					item.repaint();
				}
			}
		}
		group.repaint();
	}
	
}
