/*
 * Turns an MHT/MIME archive into local files using JavaMail: text/plain and the first text/html
 * body are appended to one temp HTML file, and other parts are saved as separate temp files.
 * Images, octet-stream parts and inline text go into cidToFile, keyed by Content-Location or
 * "cid:<id>". CSS, XML, later HTML and audio parts go into locationToFile, keyed by their
 * location. resolveCid and resolveLocation then map the references in that HTML to the saved
 * files. When a File is given, scanLocations first reads the raw text, and its per-part
 * Content-Location values replace the decoded headers of the top-level parts. reset clears only
 * the two maps, and release empties the instance for good.
 */
package app.export.html;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;

import app.office.color.BitFlags;
import emo.system.ErrorLog;

public class MhtParser {
	/**
	 * Chosen once per instance, so every parse truncates and rewrites this same HTML file.
	 */
	private String htmlPath = BitFlags.createTempFileName(".html");
	private FileOutputStream htmlStream;
	private byte[] buffer = new byte[4096];
	private String tempDir = BitFlags.tempDir + File.separator;
	/**
	 * Added to the current millisecond time in saveResource, so two resources saved in the same
	 * millisecond still get different names.
	 */
	private int fileCounter;
	private HashMap cidToFile = new HashMap();
	private HashMap locationToFile = new HashMap();
	/**
	 * Once the first text/html part has been seen, this flag is false, and later HTML parts are
	 * saved as resources instead of being written into the main file.
	 */
	private boolean debug, firstHtml = true;
	private String headerPath;
	/**
	 * Holds one location string per top-level part, by index. It is null when the scan was skipped
	 * or its count did not match the part count.
	 */
	private Vector contentLocations;

	/**
	 * 解析MHT文件
	 *
	 * @param mhtFile
	 *            文件
	 * @throws Exception
	 */
	public void parseFile(File mhtFile) throws Exception {
		if (!mhtFile.exists() || mhtFile.isDirectory())
			throw new IllegalArgumentException("参数错误");
		// The File is passed along so scanLocations can reread the raw text; parseSource closes
		// the stream.
		parseSource(mhtFile, new FileInputStream(mhtFile));
	}

	/**
	 * 解析流式数据
	 *
	 * @param data
	 *            流数据
	 * @throws Exception
	 */
	public void parseStream(InputStream data) throws Exception {
		parseSource(null, data);
	}

	private void parseSource(File file, InputStream data) throws Exception {
		if (data == null)
			throw new IllegalArgumentException("参数错误");
		// Only the maps are cleared here; firstHtml, headerPath and contentLocations keep the
		// values from any earlier parse.
		reset();

		htmlStream = new FileOutputStream(htmlPath);

		// MimeBodyPart parses the headers from the stream. getContent then gives a MimeMultipart
		// for a multipart archive or a String for a single text body, and any other content writes
		// nothing.
		MimeBodyPart mtp = new MimeBodyPart(data);
		Object obj = mtp.getContent();
		if (obj instanceof MimeMultipart) {
			if (file != null) {
				scanLocations((MimeMultipart) obj, file);
			}
			processParts((MimeMultipart) obj);
		} else if (obj instanceof String) {// 单个文件
			writeText(mtp);
		}
		htmlStream.close();
		if (data != null) {
			data.close();
		}

	}

	/** 开始解析前，清空内存数据 */
	public void reset() {
		locationToFile.clear();
		cidToFile.clear();
	}

	/** 获得当前mht文件输出为html后文件的地址 */
	public String getHtmlPath() {
		return htmlPath;
	}

	/**
	 * cid类型的内容定位，用于定位图片等
	 * @param cid cid
	 * @return 文件路径
	 */
	public String resolveCid(String cid) {
		// The lookups run in this order: exact key, trimmed key, the first key that ends with cid,
		// then the same suffix test with one leading dot removed. HashMap order decides which key
		// wins when several share the suffix.
		String r = (String) cidToFile.get(cid);
		if (r == null) {
			cid = cid.trim();
			r = (String) cidToFile.get(cid);
			if (r == null) {
				Set keys = cidToFile.keySet();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					Object o = iter.next();
					if (o.toString().endsWith(cid)) {
						r = (String) cidToFile.get(o);
						break;
					}
				}
				if (r == null && cid.startsWith(".")) {
					cid = cid.substring(1);
					iter = keys.iterator();
					while (iter.hasNext()) {
						Object o = iter.next();
						if (o.toString().endsWith(cid)) {
							r = (String) cidToFile.get(o);
							break;
						}
					}
				}
			}
		}
		return r;
	}

	/**
	 * 根据地址定位已经保存到本地的资源
	 * @param loc 地址
	 * @return 文件路径
	 */
	public String resolveLocation(String loc) {
		// Uses the same fallbacks as resolveCid, except that the later passes turn backslashes in
		// keys into slashes. For example, "./b.css" loses the dot to become "/b.css", which
		// matches the key "C:\a\b.css" once that key reads "C:/a/b.css".
		String r = (String) locationToFile.get(loc);
		if (r == null) {
			loc = loc.trim();
			r = (String) locationToFile.get(loc);
			if (r == null) {
				Set keys = locationToFile.keySet();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					Object o = iter.next();
					if (o.toString().endsWith(loc)) {
						r = (String) locationToFile.get(o);
						break;
					}
				}
				if (r == null && loc.startsWith(".")) {
					loc = loc.substring(1);
					iter = keys.iterator();
					while (iter.hasNext()) {
						Object o = iter.next();
						if (o.toString().replaceAll("\\\\", "/").endsWith(loc)) {
							r = (String) locationToFile.get(o);
							break;
						}
					}
				}


				// This last pass also catches a query without a leading dot, such as "a/b.css",
				// against a backslash key "x\a\b.css", which the raw suffix pass missed.
				if (r == null) {
					iter = keys.iterator();
					while (iter.hasNext()) {
						Object o = iter.next();
						if (o.toString().replaceAll("\\\\", "/").endsWith(loc)) {
							r = (String) locationToFile.get(o);
							break;
						}
					}
				}
			}
		}
		return r;
	}

	/**
	 * 依次递归processPart完成解析
	 * @param mtp MimeMultipart
	 * @throws Exception
	 */
	private void processParts(MimeMultipart mtp) throws Exception {
		int count = mtp.getCount();
		// Each top-level part gets its index so processPart can pick its scanned location. A
		// failure in one part is dropped so the rest still get processed.
		for (int i = 0; i < count; i++) {
			try {
				processPart(mtp.getBodyPart(i), i);
			} catch (Exception ex1) {
			}
		}
	}

	/**
	 * 解析文件格式
	 * @param part Part
	 * @param multipartId -1表示不在multipart处理
	 */
	private void processPart(Part part, int multipartId) {
		MimeBodyPart tmpBodyPart = (MimeBodyPart) part;
		if (tmpBodyPart == null) {
			return;
		}
		try {
			// Compares on the bare type; parameters are stripped and a missing type counts as
			// text/html.
			ContentType tempPartType = getContentType2((MimeBodyPart) part);
			if (debug) {
				System.out.println("tempPartType:" + tempPartType);
				System.out.println("*************************************************************");
				System.out.println("tempPartType = " + tempPartType.toString());
				System.out.println("tempPartType.BaseType = "
						+ tempPartType.getBaseType());
				System.out.println("tempPartType.PrimaryType = "
						+ tempPartType.getPrimaryType());
				System.out.println("tempPartType.SubType = "
						+ tempPartType.getSubType());
				System.out.println("tmpBodyPart.Description = "
						+ tmpBodyPart.getDescription());
				System.out.println("tmpBodyPart.Encoding = " + tmpBodyPart.getEncoding());
				System.out.println("tmpBodyPart.Disposition = "
						+ tmpBodyPart.getDisposition());
				System.out.println("tmpBodyPart.getContentID() = "
						+ tmpBodyPart.getContentID());
				System.out.println("tmpBodyPart.getFileName() = "
						+ tmpBodyPart.getFileName());
				System.out.println("tmpBodyPart.getContentLanguage() = "
						+ tmpBodyPart.getContentLanguage());

				System.out.println("getAllHeaderLines（） = ");
				for (Enumeration e = tmpBodyPart.getAllHeaderLines(); e
						.hasMoreElements();) {
					Object obj = e.nextElement();
					System.out.println("class:"+obj.getClass().getName()+"  obj="+obj+"==");
				}
				System.out.println("");
				for (Enumeration e = tmpBodyPart.getAllHeaders(); e
						.hasMoreElements();) {
					Object obj = e.nextElement();
					String name = ((Header) obj).getName();
					String value = ((Header) obj).getValue();
					System.out.println("name:" + name + " value=" + value + "==");
					System.out.println("class:"+obj.getClass().getName()+"  obj="+obj+"==");
				}

				System.out.println("*************************************************************");
			}
			if (tempPartType.match("multipart/mixed")
					|| tempPartType.match("multipart/related")
					|| tempPartType.match("multipart/signed")
					|| tempPartType.match("multipart/report")
					|| tempPartType.match("multipart/alternative")) {
				MimeMultipart w = (MimeMultipart) tmpBodyPart.getContent();
				int count = w.getCount();
				try {
					for (int i = 0; i < count; i++) {
						// Nested parts get -1, so scanned locations, which only line up with
						// top-level parts, never apply to them.
						processPart(w.getBodyPart(i), -1);
					}
				} catch (OutOfMemoryError e) {
					ErrorLog.log("Out of Memory");
				} catch (MessagingException e) {
					ErrorLog.reportException(e);
				}
				return;
			} else if (tempPartType.match("text/plain")) {
				String dis = "";
				try {
					dis = tmpBodyPart.getDisposition();
				} catch (MessagingException e) {
					ErrorLog.reportException(e);
					return;
				}

				// Inline plain text is saved as a resource with the default ".jpg" extension. Text
				// with no disposition is appended to the main HTML, and attachments are skipped.
				if (Part.INLINE.equals(dis)) {
					saveResource(tmpBodyPart, null);
					return ;
				} else if(!Part.ATTACHMENT.equals(dis)){
					if(tmpBodyPart.getContent() instanceof String){
						writeText(tmpBodyPart);
					}
				}
				return;
			} else if (firstHtml&&tempPartType.match("text/html")) {
				// The flag is cleared before the disposition check, so even an attachment uses up
				// the single main-HTML slot.
				firstHtml = false;
				String dis = "";
				try {
					dis = tmpBodyPart.getDisposition();
				} catch (MessagingException e) {
					ErrorLog.reportException(e);
					return;
				}
				if(!Part.ATTACHMENT.equals(dis)){
					writeText(tmpBodyPart);
				}
				return;

			} else if (tempPartType.match("image/*")
					||tempPartType.match("application/x-bmp")
					||tempPartType.match("application/x-jpg")) {

				if (!MimePart.ATTACHMENT.equals(tmpBodyPart.getDisposition())) {
					// The subtype becomes the file extension, for example image/png gives ".png"
					// and application/x-bmp gives ".bmp".
					saveResource(tmpBodyPart, tempPartType.getSubType());
				}
			} else if (tempPartType.match("application/octet-stream")) {
				if (tmpBodyPart.getDisposition() != null &&
						tmpBodyPart.
						getDisposition().equals(MimePart.ATTACHMENT)) {
					return;
				}
				// Has a null subtype, so the file gets ".jpg".
				saveResource(tmpBodyPart, null);
			} else if (tempPartType.match("text/css")
					|| tempPartType.match("text/xml") ||
					(!firstHtml&&tempPartType.match("text/html"))
					|| tempPartType.match(
					"audio/*")) {
				InputStream in = null;
				FileOutputStream f = null;
				try {
					String[] t = tmpBodyPart.getHeader("Content-Location");
					if (t != null && t.length > 0) {
						// Decodes twice, so a value encoded twice comes out as plain text.
						String loc = MimeUtility.decodeText(MimeUtility.decodeText(t[0]));
						// For a top-level part whose raw scan succeeded, the scanned location
						// replaces the decoded header.
						if (contentLocations != null && multipartId >= 0
								&& multipartId < contentLocations.size()) {
							loc = (String) contentLocations.get(multipartId);
						}
						// The extension keeps its dot, for example "style.css" gives ".css", and a
						// location with no dot gives no extension.
						int index = loc.lastIndexOf('.');
						String ext = "";
						if (index != -1) {
							ext = loc.substring(index);
						}

						String file2 = BitFlags.createTempFileName(ext);
						in = tmpBodyPart.getInputStream();
						f = new FileOutputStream(file2);
						int r = 0;
						while ( (r = in.read(buffer)) != -1) {
							f.write(buffer, 0, r);
						}
						f.flush();
						// Remembers the saved copy of header.htm(l) for getHeaderPath; a later
						// match replaces it.
						if (loc.endsWith("header.htm")||loc.endsWith("header.html")) {
							headerPath = (file2);
						}
						// Parts without a Content-Location header are copied nowhere and never
						// registered.
						locationToFile.put(loc, file2);
					}
				} catch (Exception e) {
				} finally {
					if (f != null) {
						f.close();
					}
					if (in != null) {
						in.close();
					}
				}

			} else {
				return;
			}
		} catch (MessagingException ex) {
			ErrorLog.reportException(ex);
		} catch (IOException ex) {
			ErrorLog.reportException(ex);
		}
	}

	/**
	 * 写入主文件内容
	 * @param tmpBodyPart MimeBodyPart
	 */
	private void writeText(MimeBodyPart tmpBodyPart) {
		try {
			// Copies the decoded bytes of the part and appends them to the main HTML in part
			// order. A size of 0 or -1 (unknown, in JavaMail) writes nothing.
			InputStream in = tmpBodyPart.getInputStream();
			int size = tmpBodyPart.getSize();
			if (in != null&&size>0) {
					int r;
					while ( (r = in.read(buffer)) != -1) {
						htmlStream.write(buffer, 0, r);
					}
				htmlStream.flush();
			}else{
				if (debug) {
					System.out.println("setMailContent obj:" + tmpBodyPart.getContent());
				}
			}
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}
	}

	/**
	 * 保存图片等资源文件
	 * @param tmpBodyPart MimeBodyPart
	 * @param subType String
	 */
	private void saveResource(MimeBodyPart tmpBodyPart, String subType) {
		// Normalises the extension: null or empty gives ".jpg", "x-bmp" gives ".bmp", "png" gives
		// ".png", and ".gif" stays as it is.
		if (subType == null || subType.length() == 0) {
			subType = ".jpg";
		}
		if (subType.startsWith("x-")) {
			subType = '.'+subType.substring(2);
		} else if (subType.charAt(0) != '.') {
			subType = '.'+subType;
		}

		String file = "";
		int len = 0;
		try {
			String tempFile = tempDir + (System.currentTimeMillis() + fileCounter++) + subType;
			// Content-Location is preferred as the key. Failing that, a Content-ID "<abc>" becomes
			// "cid:abc", the form resolveCid is queried with.
			String[] t = tmpBodyPart.getHeader("Content-Location");
			if (t != null && t.length > 0) {
				if (debug) {
					System.out.println("header:" + t[0]);
				}
				file = t[0];
			} else {
				t = tmpBodyPart.getHeader("Content-ID");
				if (t != null && t.length > 0) {
					file = t[0];
					len = file.length();
					if (len > 2 && file.startsWith("<") && file.endsWith(">")) {
						file = "cid:" + file.substring(1, len - 1);
					}
				}
			}
			String file2 = MimeUtility.decodeText(tempFile);

			BufferedInputStream in = null;
			FileOutputStream f = null;
			MimePartDataSource mpds = (MimePartDataSource) tmpBodyPart.getDataHandler().getDataSource();
			in = new BufferedInputStream(mpds.getInputStream());
			f = new FileOutputStream(file2);
			// The bytes available from the stream serve as the size; when none are available the
			// part gets no map entry.
			len = in.available();
			if (len == 0) {
				return;
			}

			file = MimeUtility.decodeText(file);
			// The key is registered before any bytes are copied, so a copy that fails later still
			// leaves its entry in the map.
			cidToFile.put(file, file2);

			byte[] b = new byte[len];
			int r;
			while ( (r = in.read(b)) != -1) {
				f.write(b, 0, r);
			}
			in.close();
			f.close();
		} catch (UnsupportedEncodingException ex1) {
			ErrorLog.reportException(ex1);
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}
	}

	/**
	 * 返回每个节点文件的format
	 * @param part MimePart
	 * @return ContentType
	 */
	private ContentType getContentType2(MimePart part) {
		try {
			// Drops the parameters, so "text/html; charset=utf-8" gives "text/html". A missing or
			// unparsable type is treated as text/html.
			String s = part.getContentType();
			if (s == null) {
				s = "text/html";
			} else {
				int j = s.indexOf(';');
				if (j != -1) {
					s = s.substring(0, j);
				}
			}
			return new ContentType(s);
		} catch (Exception e) {
			return new ContentType("text", "html", null);
		}
	}

	/**
	 * 扫描MHT文件中Content-Location
	 * @param mtp MimeMultipart
	 * @param file File
	 * @throws Exception
	 */
	private void scanLocations(MimeMultipart mtp, File file) throws Exception {
		// Only a quoted boundary is used, for example boundary="--X" gives "--X". An unquoted one
		// skips the scan.
		String type = mtp.getContentType();
		int index = type.indexOf("boundary=");
		boolean b = false;
		if (index >= 0) {
			index += 9;
			if (type.length() > index) {
				char c = type.charAt(index);
				if (c == '\'' || c == '"') {
					type = type.substring(index + 1);
					index = type.indexOf(c);
					if (index >= 0) {
						type = type.substring(0, index);
						b = true;
					}
				}
			}
		}

		if (!b) {
			return;
		}

		int count = mtp.getCount();
		String charset = null;
		// Every part that declares a quoted charset must declare the same one. A conflict, or no
		// charset at all, stops the scan.
		for (int i = 0; i < count; i++) {
			BodyPart bp = mtp.getBodyPart(i);
			String tmpString = ((MimeBodyPart) bp).getContentType();
			index = tmpString.indexOf("charset=");
			if (index >= 0) {
				index += 8;
				if (tmpString.length() > index) {
					char c = tmpString.charAt(index);
					if (c == '\'' || c == '"') {
						tmpString = tmpString.substring(index + 1);
						index = tmpString.indexOf(c);
						if (index >= 0) {
							tmpString = tmpString.substring(0, index);
							if (tmpString.length() > 0) {
								if (charset == null) {
									charset = tmpString;
								} else {
									if (!charset.equals(tmpString)) {
										return;
									}
								}
							}
						}
					}
				}
			}
		}
		if (charset == null) {
			return;
		}

		char[] chars = type.toCharArray();
		InputStreamReader fr
				= new InputStreamReader(new FileInputStream(file), charset);
		BufferedReader buff = new BufferedReader(fr);
		char[] sb = new char[2048];
		int len2 = type.length();
		int index2 = 0, count2, count3;
		boolean b2 = false;
		StringBuffer line = new StringBuffer();
		contentLocations = new Vector();
		boolean b4 = false;
		int newLine = 0;
		while ( (count = buff.read(sb)) != -1) {
			count2 = 0;
			count3 = 0;
			// 继续匹配上一块末尾未匹配完的boundary
			int prevIndex = index2;
			// index2 holds a boundary prefix that was matched partway at the end of the last
			// chunk. The loop tries that prefix and then its shorter self-overlapping suffixes,
			// and continues each into the new chunk. A full match sets count2 so those characters
			// are not scanned again.
			for (int i = prevIndex; i > 0; i--) {
				b = false;
				if (i != prevIndex) {
					for (int j = 0; j < i; j++) {
						if (chars[j] != chars[prevIndex - i + j]) {
							b = true;
							break;
						}
					}
				}

				if (!b) {
					index2 = i;
					for (int j = 0; j < count && index2 < len2; j++, index2++) {
						if (chars[j + index2] != sb[j]) {
							b = true;
							break;
						}
					}
					if (!b && index2 == len2) {
						count2 = len2 - i;
						index2 = 0;
						b2 = true;
						break;
					}
				}
			}
			for (int i = count2; i < count; i++) {
				// Tracks CR LF CR LF through states 0 to 3. b4 becomes true after a blank line,
				// meaning a header block has ended.
				if (!b4) {
					if (sb[i] == '\r') {
						if (newLine == 0) {
							newLine = 1;
						} else if (newLine == 2) {
							newLine = 3;
						}
					} else if (sb[i] == '\n') {
						if (newLine == 1) {
							newLine = 2;
						} else if (newLine == 3) {
							b4 = true;
							newLine = 0;
						}
					} else {
						newLine = 0;
					}
				}

				if (index2 == len2) {
					index2 = 0;
					b2 = true;
					count3 = 0;
				}
				// After a boundary, the next non-empty line is collected. It is recorded only if
				// it starts with "Content-Location:" and a blank line has been seen since the last
				// record.
				if (b2) {
					if (sb[i] != '\r' && sb[i] != '\n') {
						line.append(sb[i]);
					} else {
						if (line.length() != 0) {
							String str = line.toString().trim();
							if (str.startsWith("Content-Location:") && b4) {
								str = str.substring(17).trim();
								contentLocations.add(str);
								b4 = false;
							}
							b2 = false;
							line.setLength(0);
						}
					}
				} else if (count3 == 0 && chars[0] == sb[i]) {
					index2++;
					count3 = i;
				} else if (count3 != 0) {
					if (chars[i - count3] == sb[i]) {
						index2++;
					} else {
						index2 = 0;
						i = count3;
						count3 = 0;
					}
				}
			}
		}
		buff.close();

		// The list is kept only if it has exactly one entry per top-level part; otherwise the
		// index lookups in processPart would point at the wrong parts.
		if (contentLocations.size() != mtp.getCount()) {
			contentLocations.clear();
			contentLocations = null;
		}
	}

	/**
	 * 获得header网址
	 * @return String
	 */
	public String getHeaderPath(){
		return headerPath;
	}

	/**
	 * Nulls the maps, buffer and paths, so call this only when the instance will not parse again,
	 * since parsing uses these fields.
	 */
	public void release() {
		if (cidToFile != null) {
			cidToFile.clear();
			cidToFile = null;
		}
		if (locationToFile != null) {
			locationToFile.clear();
			locationToFile = null;
		}
		if (contentLocations != null) {
			contentLocations.clear();
			contentLocations = null;
		}
		htmlPath = null;
		htmlStream=null;
		buffer = null;
	}
}
