package app.filedialog;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * 浏览面板右侧的预览：所选图片或文档的缩略图，文本文件的开头，或者什么都不显示。
 * The file browser adds it on the east side of the detail view and fills it from its preview
 * timer (showImage, showText, clear).
 */
class ThumbnailPanel extends EPanel {

	/** The most bytes of a text file that the preview reads. */
	private static final int TEXT_SIZE = 4096;

	private static final String IMAGE = "image";
	private static final String TEXT = "text";

	final AppContext2 control;
	/** The size of the last thumbnail; ThumbnailLabel keeps it while the panel has no size yet. */
	int thumbWidth = UIConstants.DPIAdjust(160);
	int thumbHeight = UIConstants.DPIAdjust(160);

	private ThumbnailLabel label;
	private JTextArea textArea;
	private CardLayout cards;

	ThumbnailPanel(AppContext2 control) {
		this.control = control;
		cards = new CardLayout();
		setLayout(cards);
		label = new ThumbnailLabel(this);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setFont(UIConstants.FONT);
		EPanel textPanel = new EPanel(new BorderLayout());
		textPanel.add(textArea, BorderLayout.CENTER);
		add(label, IMAGE);
		add(textPanel, TEXT);
		setPreferredSize(new Dimension(thumbWidth, thumbHeight));
	}

	/** Shows the thumbnail of an image or of a document that has one. */
	public void showImage(File file) {
		label.setIcon(null);
		label.setPath(file.getPath());
		cards.show(this, IMAGE);
		label.loadThumbnail(file);
	}

	/** Shows the head of a text file. */
	public void showText(File file) {
		label.setIcon(null);
		textArea.setText(readHead(file));
		textArea.setCaretPosition(0);
		cards.show(this, TEXT);
	}

	public void clear() {
		label.setIcon(null);
		label.setPath(null);
		textArea.setText("");
		cards.show(this, IMAGE);
	}

	public void release() {
		clear();
		removeAll();
		label = null;
		textArea = null;
	}

	private static String readHead(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[(int) Math.min(file.length(), TEXT_SIZE)];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(buf, 0, n);
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
