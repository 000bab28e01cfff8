/*
 * Loads a thumbnail icon for one file into a label that belongs to a ThumbnailPanel. loadThumbnail
 * first copies the panel's current size into its thumbnail size, then picks a source by file name:
 * type-1 files are prepared through AppState, while previewable formats go through decodeImage.
 * decodeImage either stages embedded encoded bytes in a temporary PNG or builds an ARGB image from
 * packed ints. Any failure clears the owner panel.
 */
package app.filedialog;

import app.dalsavia.AppState;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.ELabel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * 浏览面板中缩略图组件
 * 
 */
class ThumbnailLabel extends ELabel {
	
	String path;
	final ThumbnailPanel owner;
	ThumbnailLabel(ThumbnailPanel o){
		owner = o;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	
	/**
	 * 加载缩略图
	 */
	public void loadThumbnail(File f){
		// A panel that has not been laid out reports a size of 0, so the previous thumbnail size
		// is kept instead.
		owner.thumbWidth = owner.getWidth()==0?owner.thumbWidth:owner.getWidth();
		owner.thumbHeight = owner.getHeight()==0?owner.thumbHeight:owner.getHeight();
		String name = f.getName().toLowerCase();
		if(owner.control.getFileTypes().isType(name,1)) {
			File cpFile = AppState.prepareImageFile(owner.control,f);
			// If no prepared copy exists, the panel is cleared and no icon is set.
			if(cpFile==null){
				owner.clear();
				return;
			}
			path = cpFile.getPath();
		} 
		else if(FileBrowserPanel.isPreviewableFormat(name)){
			BufferedImage image=decodeImage(f);
			if(image==null){
				owner.clear();
				return;
			}
		}
		BufferedImage bimage = ImageUtils.loadScaledImage(path, owner.thumbWidth, owner.thumbHeight);
		if(bimage!=null){
			setIcon(new ImageIcon(bimage));
		}
		else owner.clear();
	}
	
	/**
	 * 将编码图解析为图像
	 */
	BufferedImage decodeImage(File f){
		BufferedImage bimage = null;
		ImageFileReader reader = null;
		try {
			reader = new ImageFileReader();
			reader.open(f);
			// Only versions strictly between 10000 and 10020 are decoded; any other version
			// returns null.
			if(reader.getVersion()>10000&&reader.getVersion()<10020){
				byte[] decoded = reader.getData();
				if(reader.getFormat() != null){
					bimage = writeTempImage(decoded);
				} 
				else{
					// 每4个字节组成一个int，前两个为宽和高
					int[] image = new int[decoded.length/4];
					for(int i=0, j=0, size=image.length; i<size; i++, j+=4){
						// The bytes combine big-endian, so 00 00 01 00 gives 256, and any trailing
						// bytes short of a full group of 4 are dropped by the division.
						image[i] = ((decoded[j]&0xFF)<<24)|((decoded[j+1]&0xFF)<<16)|
									((decoded[j+2]&0xFF)<<8)|(decoded[j+3]&0xFF);
					}
					if(image.length<2) return bimage;
					int width = image[0];
					int height = image[1];
					if(width<=0||height<=0) return bimage;
					// 像素数据必须足以填满整幅图像
					if((long)width*height > image.length) return bimage;
					bimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					bimage.setRGB(0, 0, width, height, image, 0, width);
				}
			}
		} catch (IOException e) {
			// I/O failures end decoding without rethrowing.
			return bimage;
		}
		finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					
				}
				reader = null;
			}
		}
		return bimage;
	}

	// 将编码图像写成临时文件
	private BufferedImage writeTempImage(byte[] decoded){
		BufferedImage bimage = null;
		FileOutputStream out = null;
		try {
			// The bytes are staged in a file because ImageUtils loads from a path, and the file is
			// deleted after the load.
			File tmpImage = File.createTempFile("temp", ".png");
			out = new FileOutputStream(tmpImage);
			out.write(decoded);
			out.flush();
			out.close();
	        bimage = ImageUtils.loadImageFor(tmpImage.getAbsolutePath(), false, null, false);
	        tmpImage.delete();
		} catch (Exception ex) {
	    	// Any exception ends with the image built so far, which may be null.
	    	return bimage;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					
				}
			}
		}
		return bimage;
	}
	
}
