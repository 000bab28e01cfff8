/*
 * Loads a UOF document from a file or an in-memory byte array by running an ESAXReader and keeping
 * the processor it produces. writeToSession must run first: when unzip is set, it unpacks the
 * source with the native unCompress into the directory from BitFlags.getSubDir("uof") and reads
 * uof.xml from there. It then stores the reader's processor. The query methods cast that processor
 * to BaseSlideParser to fetch the page document and solid objects, and return null before a
 * successful read. closeSession releases the parser, and flushSession disposes it and drops every
 * reference.
 */
package emo.uof.handlers;

import app.core.io.FileSession;
import app.office.color.BitFlags;

import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.io.File;

import org.milato.io.ESAXReader;
import org.ixsator.sax.IProcessor;

/**
 * 用来读取UOF文档的会话
 */
public class UofDocumentLoader implements FileSession {

	/**
	 * 文件
	 */
	private File file;
	
	/**字节数组数据*/
	private byte[] data;
	
	/**
	 * 路径,即内存时的存储路径
	 */
	private String path;
	
	/**
	 * 标志文件是否需要解压处理
	 */
	private boolean unzip;
	/**
	 * 读取文档后得到的处理器
	 */
	private IProcessor processor;

		public UofDocumentLoader(AppContext2 appCtx,File file,boolean unzip) {
			this.file = file;
			//获取全路径
			this.path = file.getAbsolutePath();
			this.unzip = unzip;
		}
		
		/**
		 * 仅用于在内存中对文档进行处理时
		 * @param appCtx
		 * @param data
		 * @param path
		 * @param unzip
		 */
		public UofDocumentLoader(AppContext2 appCtx,byte[] data,String path,boolean unzip) {
			// No File is set here, so writeToSession reads data unless unzip replaces file with
			// the unpacked uof.xml.
			this.data = data;
			//全路径
			this.path = path;
			this.unzip = unzip;
		}

		
		@Override
		public int getStatus(){
			return processor.getParsingFileType();

		}

	

		@Override
		public void openSession() {	
			DocumentFileKit.getFcDir();

		}

		@Override
		public void writeToSession(AppContext2 appCtx, int mode) throws Exception {	
			ESAXReader reader = new ESAXReader();
			try {
				if(unzip) {
					String targetDir = BitFlags.getSubDir("uof");
					/**
					 * 调用底层实现库进行文件的解压缩
					 */
					ENativeMethods.unCompress(path, targetDir);

					file = new File(targetDir + File.separator + "uof.xml");
					
					// If the unpacked directory has no uof.xml, the method returns without
					// reading, so processor stays null and the getters return null.
					if(!file.exists())
						return;
				}
				if(file != null) {
					reader.read(appCtx, file, path, (byte)1,mode);	

				}else if(data != null) {
					reader.read(appCtx, data, path, (byte)1,mode);	

				}
				this.processor = reader.getProcessor();
			} catch (Exception e) {	
				throw e;
			}		
		
		}
	
		@Override
		public void closeSession() {
			if(processor != null) {
				((BaseSlideParser)processor).release();
				Document2 doc = ((BaseSlideParser)processor).getPage();
				// Only unpacked documents get the original path set as their path.
				if(this.unzip && doc != null) {
					doc.setPath(path);
				}
			}
		}

	
		@Override
		public Document2 getSessionInfo() {
			if(processor == null) {
				return null;
			}
			return ((BaseSlideParser)processor).getPage();

		
		}

	
		@Override
		public DoorData[] getSessionFiles() {
			if(processor == null) {
				return null;
			}
			return ((BaseSlideParser)processor).getSolidObjects();
		}

	
		@Override
		public void flushSession() {
			if(file != null) {
				file = null;
			}
			if(data != null) {
				data = null;
			}
			if(processor != null) {
				((BaseSlideParser)processor).dispose();
				processor = null;
			}
			path = null;
			if(ENativeMethods.unconnectHostList != null) {
				ENativeMethods.unconnectHostList.removeAllElements();
			}
		}
}
