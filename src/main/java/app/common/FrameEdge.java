package app.common;

import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.system.CallbackHandler;

import app.imagecache.DocumentModel;
import app.slide.view.ThumbnailPageView;

import java.awt.geom.Rectangle2D;

/**
 * The state of the one print preview of a presentation that can be open at a time
 * (PrintPreview2): the document and its print settings, the layout chosen from them, and the
 * place and scale of the previewed page.
 */
public final class FrameEdge {

	private FrameEdge() {
	}

	/** The presentation being previewed. */
	public static DocumentModel document;

	/** The editor panel the preview was opened from. */
	public static CallbackHandler editorPanel;

	/** The controller that prints the previewed document. */
	public static PrintController controller;

	/** The print settings of the document. */
	public static PrintSettings settings;

	/** The page setup of the document. */
	public static PageSetup pageSetup;

	/** The layout mode of the preview, 0 to 3, taken from the settings' layout code or media type. */
	public static int layoutMode;

	/** The paper size code of the settings, or the kind of page within mode 1. */
	public static int layoutCode;

	/** The layout as one code: 0 for mode 0, 1 to 5 for the kinds of mode 1, 6 for mode 2, 7 else. */
	public static int layoutType;

	/** The node that draws the previewed pages into the editor. */
	public static ThumbnailPageView thumbnailView;

	/** The zoomed pages of the slide layout, in pixels. */
	public static Rectangle2D[] pageRects;

	/** The size of the previewed page; pageWidth is never the larger of the two. */
	public static float pageWidth, pageHeight;

	/** The scale of the 720x540 point page to the previewed page. */
	public static float scaleX, scaleY;

	/** The offset of the previewed page in the sheet. */
	public static float offsetX, offsetY;
}
