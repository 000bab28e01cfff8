package office.ui.dialog.chooser;

import emo.commonkit.image.ImageUtils;
import emo.system.AppContext2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The program's dialog for choosing files to insert: a file chooser with the filters, title and
 * approve button its caller sets, and a preview of the selected picture. The kind names the
 * folder it starts in (2 pictures, 3 sounds, 4 videos, as the options keep them); while the
 * remember state is on, it starts in the folder of the last file chosen with a chooser of that
 * kind instead.
 */
public class FileChooserDialog {

	/** Whether choosers start in the folder of the last choice of their kind. */
	private static boolean rememberState = true;

	/** The folder of the last choice, by kind. */
	private static final File[] lastFolders = new File[8];

	/** The preview of the selected picture, beside the file list. */
	public final Preview preview;

	private final AppContext2 context;
	private final Window owner;
	private final int kind;
	private final JFileChooser chooser;
	private JDialog dialog;
	private String title;
	private boolean approved;

	/**
	 * @param context the program
	 * @param owner   the frame or dialog the chooser belongs to
	 * @param kind    the kind of files: 2 pictures, 3 sounds, 4 videos
	 */
	public FileChooserDialog(AppContext2 context, Window owner, int kind) {
		this.context = context;
		this.owner = owner;
		this.kind = kind;
		this.chooser = new JFileChooser();
		this.chooser.setAcceptAllFileFilterUsed(false);
		this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.chooser.addActionListener(e -> {
			approved = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand());
			if (dialog != null) {
				dialog.setVisible(false);
			}
		});
		this.preview = new Preview(chooser);
	}

	/** Sets whether choosers start in the folder of the last choice of their kind. */
	public static void setRememberState(boolean remember) {
		rememberState = remember;
	}

	/** Removes all filters. */
	public void clearFilters() {
		chooser.resetChoosableFileFilters();
		chooser.setAcceptAllFileFilterUsed(false);
	}

	public void addFilter(FileFilter filter) {
		chooser.addChoosableFileFilter(filter);
	}

	/** Selects the filter the list starts with. */
	public void setFilter(FileFilter filter) {
		chooser.setFileFilter(filter);
	}

	public void setTitle(String title) {
		this.title = title;
		chooser.setDialogTitle(title);
	}

	/** The text of the approve button. */
	public void setApproveText(String text) {
		chooser.setApproveButtonText(text);
	}

	/** The text and the mnemonic of the approve button. */
	public void setApproveButton(String text, char mnemonic) {
		chooser.setApproveButtonText(text);
		chooser.setApproveButtonMnemonic(mnemonic);
	}

	/** Whether several files can be chosen at once. */
	public void setMultiSelection(boolean multiple) {
		chooser.setMultiSelectionEnabled(multiple);
	}

	/**
	 * Shows the chooser modally and returns when the user approved or cancelled it.
	 */
	public void show() {
		File start = rememberState && kind >= 0 && kind < lastFolders.length ? lastFolders[kind] : null;
		if (start == null) {
			String folder = context != null ? ImageUtils.getDefaultDirectory(context, kind) : null;
			start = folder != null ? new File(folder) : null;
		}
		if (start != null && start.isDirectory()) {
			chooser.setCurrentDirectory(start);
		}
		approved = false;
		if (!preview.chosen) {
			// No caller chose for this chooser: the shared setting decides.
			preview.attach(ChooserOptions.showPreview);
		}
		if (dialog == null) {
			dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
			dialog.getContentPane().setLayout(new BorderLayout());
			dialog.getContentPane().add(chooser, BorderLayout.CENTER);
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
		} else {
			dialog.setTitle(title);
		}
		dialog.setVisible(true);
		if (approved && kind >= 0 && kind < lastFolders.length) {
			lastFolders[kind] = chooser.getCurrentDirectory();
		}
	}

	/** The files chosen, or null when the chooser was cancelled. */
	public File[] getSelectedFiles() {
		if (!approved) {
			return null;
		}
		if (chooser.isMultiSelectionEnabled()) {
			return chooser.getSelectedFiles();
		}
		File file = chooser.getSelectedFile();
		return file != null ? new File[] {file} : null;
	}

	/** The file chosen, or null when the chooser was cancelled. */
	public File getSelectedFile() {
		return approved ? chooser.getSelectedFile() : null;
	}

	/** Frees the dialog and stops the preview following the selection. */
	public void disposeDialog() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		chooser.removePropertyChangeListener(preview);
	}

	/**
	 * The picture of the selected file, scaled to fit, shown beside the file list of the chooser.
	 */
	public static class Preview extends JComponent implements PropertyChangeListener {

		private static final int SIZE = 160;

		private final JFileChooser chooser;
		private Image image;
		/** Whether a caller chose to show or hide this preview. */
		private boolean chosen;

		Preview(JFileChooser chooser) {
			this.chooser = chooser;
			setPreferredSize(new Dimension(SIZE, SIZE));
			chooser.addPropertyChangeListener(this);
		}

		/** Shows or hides the preview beside the file list. */
		public void setShowPreview(boolean show) {
			chosen = true;
			attach(show);
		}

		private void attach(boolean show) {
			chooser.setAccessory(show ? this : null);
			if (show) {
				refresh();
			}
		}

		/** Reads the picture of the selected file again. */
		public void refresh() {
			load(chooser.getSelectedFile());
		}

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
				load((File) e.getNewValue());
			}
		}

		private void load(File file) {
			image = null;
			if (file != null && file.isFile() && chooser.getAccessory() == this) {
				try {
					BufferedImage read = ImageIO.read(file);
					if (read != null) {
						int w = read.getWidth();
						int h = read.getHeight();
						double scale = Math.min(1.0, Math.min((double) SIZE / w, (double) SIZE / h));
						image = read.getScaledInstance(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)),
								Image.SCALE_SMOOTH);
					}
				} catch (IOException ex) {
					// not a picture that can be read: nothing is shown
				}
			}
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (image != null) {
				int w = image.getWidth(null);
				int h = image.getHeight(null);
				g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, null);
			}
		}
	}
}
