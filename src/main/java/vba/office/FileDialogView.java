package vba.office;

/**
 * The ways a file dialog lists its files (MsoFileDialogView), as FileDialog.InitialView reads
 * and sets them.
 */
public final class FileDialogView {

	public static final int msoFileDialogViewList = 1;

	public static final int msoFileDialogViewDetails = 2;

	public static final int msoFileDialogViewThumbnail = 5;

	private FileDialogView() {
	}
}
