package vba.office;

/**
 * The kinds of file dialog (MsoFileDialogType): the values a macro passes to
 * Application.FileDialog and reads back from FileDialog.DialogType.
 */
public final class FileDialogType {

	public static final int msoFileDialogOpen = 1;

	public static final int msoFileDialogSaveAs = 2;

	public static final int msoFileDialogFilePicker = 3;

	public static final int msoFileDialogFolderPicker = 4;

	private FileDialogType() {
	}
}
