/*
 * Records a barcode's settings so an edit can be undone and redone. The one-argument constructor
 * snapshots plain values such as data bytes, text, layout, color and scale; the two-argument
 * constructor snapshots link references resolved through a DocContext, the link flags and
 * position, and the size. On undo or redo, once the base edit agrees, the barcode's current link
 * mode picks which group to exchange: below 1 the plain group via saveState, otherwise the linked
 * group via restoreState. Each exchange writes the stored values into the barcode and keeps the
 * barcode's former values, so alternating undo and redo flips between two states.
 */
package app.render3;

import app.edit.AbstractEdit;
import emo.doors.DocContext;

/**
 * Edit that swaps the stored barcode values with the current ones on undo and redo.
 */
public class BarcodeDataWrapper extends AbstractEdit {

	/**
	 * Barcode being edited; every exchange reads from it and writes to it.
	 */
	BarcodeData barcode;
	/**
	 * Plain group, filled only by the one-argument constructor and swapped by saveState.
	 */
	private byte[] data;
	private int dataLength;
	private String[] textLines;
	private boolean showText;
	private boolean showBorder;
	private int codeType;
	private int textPosition;
	private int rotation;
	private int alignment;
	/**
	 * Width and height belong to both groups: both constructors capture them and both exchanges
	 * swap them.
	 */
	private int width;
	private int height;
	private int color;
	private boolean transparent;
	private boolean autoFit;
	private float scaleX;
	private float scaleY;

	/**
	 * Linked group, filled only by the two-argument constructor and swapped by restoreState; the
	 * strings are read and written through context.
	 */
	private String contentRef;
	private String codeTypeRef;
	private String widthRef;
	private String heightRef;
	private String colorRef;
	private String backgroundRef;
	private String fontNameRef;
	private String fontSizeRef;
	private String fontColorRef;
	private String textRef;
	private String captionRef;
	private int linkMode;
	private boolean sizeLinked;
	private boolean textLinked;
	private boolean colorLinked;
	private int linkRow;
	private int linkColumn;
	private boolean fontLinked;
	private String linkSheet;
	private String linkRange;
	/**
	 * Stays null when the one-argument constructor is used; otherwise it is the DocContext passed
	 * to every linked getter and setter in restoreState.
	 */
	private DocContext context;

	/**
	 * Captures the plain group from the barcode's current values; linked fields stay null, false
	 * or 0.
	 */
	public BarcodeDataWrapper(BarcodeData data){
		this.barcode = data;
		this.data = data.getData();
		this.dataLength = data.getDataLength();
		this.textLines = data.getTextLines();
		this.showText = data.isShowText();
		this.showBorder = data.isShowBorder();
		this.codeType = data.getCodeType();
		this.textPosition = data.getTextPosition();
		this.rotation = data.getRotation();
		this.alignment = data.getAlignment();
		this.width = data.getWidth();

		this.height = data.getHeight();
		this.color = data.getColor();
		this.transparent = data.isTransparent();
		this.autoFit = data.isAutoFit();
		this.scaleX = data.getScaleX();
		this.scaleY = data.getScaleY();
	}

	/**
	 * Captures the linked group; plain fields other than width and height keep their defaults, so
	 * only the restoreState path has captured values to swap in.
	 */
	public BarcodeDataWrapper(BarcodeData data, DocContext bm){
		this.context = bm;
		this.barcode = data;

		this.contentRef = data.getContentRef(bm);
		this.codeTypeRef = data.getCodeTypeRef(bm);
		this.widthRef = data.getWidthRef(bm);
		this.heightRef = data.getHeightRef(bm);
		this.colorRef = data.getColorRef(bm);
		this.backgroundRef = data.getBackgroundRef(bm);
		this.fontNameRef = data.getFontNameRef(bm);
		this.fontSizeRef = data.getFontSizeRef(bm);
		this.fontColorRef = data.getFontColorRef(bm);
		this.textRef = data.getTextRef(bm);
		this.captionRef = data.getCaptionRef(bm);
		this.linkMode = data.getLinkMode();
		this.sizeLinked = data.isSizeLinked();
		this.linkSheet = data.getLinkSheet(bm);

		this.textLinked = data.isTextLinked();
		this.colorLinked = data.isColorLinked();
		this.linkRow = data.getLinkRow();
		this.linkColumn = data.getLinkColumn();
		this.fontLinked = data.isFontLinked();
		this.linkRange = data.getLinkRange(bm);

		this.width = data.getWidth();
		this.height = data.getHeight();
	}

	/**
	 * Returns false and leaves the barcode untouched when the base edit refuses; the branch uses
	 * the barcode's link mode at call time, not the captured one.
	 */
	@Override
	public boolean undo() {
		if(!super.undo()){
			return false;
		}

		// A link mode of 0 or less takes the plain exchange; 1 or more takes the linked exchange.
		if(barcode.getLinkMode() < 1){
			saveState();
		} else {
			restoreState(context);
		}

		return true;
	}
	

	/**
	 * Runs the same exchange as undo, since a swap applied again brings back the state the
	 * previous call replaced.
	 */
	@Override
	public boolean redo() {
		if(!super.redo()){
			return false;
		}

		if(barcode.getLinkMode() < 1){
			saveState();
		} else {
			restoreState(context);
		}

		return true;
	}

	/**
	 * Exchanges the stored plain barcode values with the barcode's current ones.
	 */
	private void saveState() {
		// All current values are read before any setter runs, so writing the stored values cannot
		// overwrite what must be kept.
		byte[] currentData = barcode.getData();
		int currentDataLength = barcode.getDataLength();
		String[] currentTextLines = barcode.getTextLines();
		boolean currentShowText = barcode.isShowText();
		boolean currentShowBorder = barcode.isShowBorder();
		int currentCodeType = barcode.getCodeType();
		int currentTextPosition = barcode.getTextPosition();
		int currentRotation = barcode.getRotation();
		int currentAlignment = barcode.getAlignment();
		int currentWidth = barcode.getWidth();

		int currentHeight = barcode.getHeight();
		int currentColor = barcode.getColor();
		boolean currentTransparent = barcode.isTransparent();
		boolean currentAutoFit = barcode.isAutoFit();
		float currentScaleX = barcode.getScaleX();
		float currentScaleY = barcode.getScaleY();

		barcode.setData(data);
		barcode.setDataLength(dataLength);
		barcode.setTextLines(textLines);
		barcode.setShowText(showText);
		barcode.setShowBorder(showBorder);
		barcode.setCodeType(codeType);
		barcode.setTextPosition(textPosition);
		barcode.setRotation(rotation);
		barcode.setAlignment(alignment);
		barcode.setWidth(width);

		barcode.setHeight(height);
		barcode.setColor(color);
		barcode.setTransparent(transparent);
		barcode.setAutoFit(autoFit);
		barcode.setScaleX(scaleX);
		barcode.setScaleY(scaleY);

		// Keeps the former barcode values for the next exchange. Example: stored width 100 and
		// barcode width 200 leave the barcode at 100 and this field at 200.
		data = currentData;
		dataLength = currentDataLength;
		textLines = currentTextLines;
		showText = currentShowText;
		showBorder = currentShowBorder;
		codeType = currentCodeType;
		textPosition = currentTextPosition;
		rotation = currentRotation;
		alignment = currentAlignment;
		width = currentWidth;

		height = currentHeight;
		color = currentColor;
		transparent = currentTransparent;
		autoFit = currentAutoFit;
		scaleX = currentScaleX;
		scaleY = currentScaleY;

		// Rebuilds the barcode once, after all sixteen values are in place.
		barcode.updateBarcode();
	}

	/**
	 * Exchanges the stored linked values with the barcode's current ones.
	 */
	private void restoreState(DocContext bookmark) {

		// Reads every current linked value and the link mode before changing any of them.
		String currentContentRef = barcode.getContentRef(bookmark);
		String currentCodeTypeRef = barcode.getCodeTypeRef(bookmark);
		String currentWidthRef = barcode.getWidthRef(bookmark);
		String currentHeightRef = barcode.getHeightRef(bookmark);
		String currentColorRef = barcode.getColorRef(bookmark);
		String currentBackgroundRef = barcode.getBackgroundRef(bookmark);
		String currentFontNameRef = barcode.getFontNameRef(bookmark);
		String currentFontSizeRef = barcode.getFontSizeRef(bookmark);
		String currentFontColorRef = barcode.getFontColorRef(bookmark);
		String currentCaptionRef = barcode.getCaptionRef(bookmark);
		String currentTextRef = barcode.getTextRef(bookmark);
		Boolean currentTextLinked = barcode.isTextLinked();
		int currentLinkRow = barcode.getLinkRow();
		Boolean currentColorLinked = barcode.isColorLinked();
		int currentLinkColumn = barcode.getLinkColumn();
		Boolean currentSizeLinked = barcode.isSizeLinked();
		String currentLinkSheet = barcode.getLinkSheet(bookmark);
		Boolean currentFontLinked = barcode.isFontLinked();
		String currentLinkRange = barcode.getLinkRange(bookmark);

		// Link mode is swapped too, so if the stored mode is below 1 the next undo or redo takes
		// the plain branch instead.
		int currentLinkMode = barcode.getLinkMode();

		int currentWidth = barcode.getWidth();
		int currentHeight = barcode.getHeight();

		barcode.setLinkRow(linkRow);
		barcode.setLinkColumn(linkColumn);
		barcode.setLinkSheet(bookmark, linkSheet);
		barcode.setLinkRange(bookmark, linkRange);
		barcode.setContentRef(bookmark, contentRef);
		barcode.setTextLinked(textLinked);
		barcode.setSizeLinked(sizeLinked);
		barcode.setColorLinked(colorLinked);
		barcode.setCodeTypeRef(bookmark, codeTypeRef);
		barcode.setFontLinked(fontLinked);
		barcode.setWidthRef(bookmark, widthRef);
		barcode.setWidth(width);
		barcode.setHeight(height);
		barcode.setLinkMode(linkMode);
		barcode.setHeightRef(bookmark, heightRef);
		barcode.setBackgroundRef(bookmark, backgroundRef);
		barcode.setFontColorRef(bookmark, fontColorRef);
		barcode.setCaptionRef(bookmark, captionRef);
		barcode.setColorRef(bookmark, colorRef);
		barcode.setFontNameRef(bookmark, fontNameRef);
		barcode.setTextRef(bookmark, textRef);
		barcode.setFontSizeRef(bookmark, fontSizeRef);

		// Keeps the barcode's former linked values so the next exchange can put them back.
		contentRef = currentContentRef;
		codeTypeRef = currentCodeTypeRef;
		widthRef = currentWidthRef;
		heightRef = currentHeightRef;
		colorRef = currentColorRef;
		backgroundRef = currentBackgroundRef;
		fontNameRef = currentFontNameRef;
		fontSizeRef = currentFontSizeRef;
		fontColorRef = currentFontColorRef;
		textRef = currentTextRef;
		captionRef = currentCaptionRef;
		linkMode = currentLinkMode;
		width = currentWidth;
		height = currentHeight;
		sizeLinked = currentSizeLinked;
		textLinked = currentTextLinked;
		colorLinked = currentColorLinked;
		linkRow = currentLinkRow;
		linkColumn = currentLinkColumn;
		fontLinked = currentFontLinked;
		linkSheet = currentLinkSheet;
		linkRange = currentLinkRange;

		// Refreshes links once, after every reference and flag has been written.
		barcode.updateLinks();
	}
}
