package emo.file.io.newbook;

/**
 * One item of a net template: its caption, the local copy of its picture, the path its file is
 * downloaded from, and the version the picture was cached under.
 */
public class AlignParams {

	private final String text;

	private final String picPath;

	private final String filePath;

	private final String version;

	public AlignParams(String text, String picPath, String filePath, String version) {
		this.text = text;
		this.picPath = picPath;
		this.filePath = filePath;
		this.version = version;
	}

	/** The caption shown under the item's picture. */
	public String getText() {
		return text;
	}

	/** The local path of the item's cached picture. */
	public String getPicPath() {
		return picPath;
	}

	/** The path the item's template file is downloaded from. */
	public String getFilePath() {
		return filePath;
	}
}
