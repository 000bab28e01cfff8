package app.export.html;

import java.io.File;
import java.util.Vector;

import app.core.io.Exporter;
import app.office.color.BitFlags;
import emo.system.AppContext2;

public class MhtExporter implements Exporter {

	private int pageLimit;

	public MhtExporter(AppContext2 context, int saveHtmHead) {
		pageLimit = saveHtmHead;
	}

	@Override
	public void startExport() {
	}

	@Override
	public boolean exportTo(Object filter, File file, String path)
			throws Exception {
		if (filter == null || file == null || path == null) {
			return false;
		}

		String headerPath = BitFlags.createTempFileName("MHT")
				+ File.separator;
		BitFlags.ensureDir(headerPath);
		String htmlPath = file.getName();

		// The target file name needs a dot, because substring(0, -1) throws when there is none;
		// for example "book.mht" becomes "book", and the HTML goes to "<temp>/book.htm".
		htmlPath = htmlPath.substring(0, htmlPath.lastIndexOf("."));
		htmlPath = headerPath + htmlPath + ".htm";
		ExportContext context = new ExportContext(pageLimit);
		context.mhtMode = true;
		// The archive is written only when the HTML step reports success; otherwise nothing is
		// archived and false is returned.
		if (context.exportTo(filter, new File(htmlPath), htmlPath)) {
			MhtmlArchiver archiver = new MhtmlArchiver("file:///" + htmlPath);
			archiver.parseUrl();
			archiver.writeArchive(path);
			return true;
		}
		return false;
	}

	/**
	 * 将htmPath这个html文件压缩，保存成一个mht文件
	 * @param htmPath html文件地址
	 * @param headerFiles 额外需要保存的内容
	 * @return 保存的mht文件地址
	 */
	public String exportMht(String htmPath, Vector headerFiles) {
		String headerPath = BitFlags.createTempFileName("MHT") + File.separator;
		BitFlags.ensureDir(headerPath);
		String path = headerPath + (System.currentTimeMillis()) + ".mht";
		MhtmlArchiver archiver = new MhtmlArchiver("file:///" + htmPath, true, false);
		archiver.setImageUrls(headerFiles);
		archiver.parseUrl();
		archiver.writeArchive(path);

		return path;
	}

	@Override
	public byte[] getExportBytes() {
		return null;
	}

	@Override
	public void finishExport() {
	}

	@Override
	public void flushSession() {
	}

}
