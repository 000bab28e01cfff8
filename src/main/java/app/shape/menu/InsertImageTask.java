/*
 * Saves a captured image as a PNG file and inserts that file into the open document. The
 * application type reported by the shape mediator picks the sheet, text or slide insertion path.
 */
package app.shape.menu;

import emo.interfaces.graphics.IShapeMediator;

import app.doc.util.TextEditor;
import app.sheet.format.PictureInserter;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;
import emo.commonkit.image.ImageSaver;

import java.awt.Image;

/**
 * 将捕获到的屏幕截图保存为文件并插入当前文档的任务。
 */
class InsertImageTask implements Runnable {
	private final Image image;

	/**
	 * Reached through owner.owner to get the main control, which supplies the mediator, views,
	 * document and frame.
	 */
	final CaptureScreenTask owner;

	InsertImageTask(CaptureScreenTask owner, Image image) {
		this.owner = owner;
		this.image = image;
	}

	@Override
	public void run() {
		String fileName = ImageSaver.saveAsPng(image);
		// Each insertion call takes an array of paths, so the one saved file is wrapped in a
		// single-element array.
		final String[] paramStr = { fileName };

		IShapeMediator mediator = owner.owner.mainControl.getShapeMediator();
		final int type = mediator.getView().getAppType();
		// Types 0 and 3 go to the sheet path, 1 to text, and 2 to slides; any other value inserts
		// nothing.
		switch (type) {
		case 0:
		case 3:{
			new PictureInserter().insertPictureBatch(owner.owner.mainControl.getDocumentHolder().getDocument().getActiveSheet(), (SheetView) owner.owner.mainControl.getTableView(),
			                                         owner.owner.mainControl.getFrame(), paramStr, 0, false);
			break;
		}
		case 1:{
			if (mediator != null) {
				TextEditor word = mediator.getWord();
				word.getActionHandler().insertPictures(word, paramStr, 0);
			}
			break;
		}
		case 2:{
			// With type 2, the editor view is cast to the slide panel.
			SlideEditorPanel panel = (SlideEditorPanel) owner.owner.mainControl.getEditorView();
			panel.getInputHandler().insertPictures(paramStr,0);
			break;
		}
		default:
		}
	}
}
