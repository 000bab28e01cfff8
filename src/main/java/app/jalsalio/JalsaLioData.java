package app.jalsalio;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.chart.style2.CharacterStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.geom.render.StyleSettings;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The text a shape holds (a text box, a text frame, a placeholder): a content element of a
 * document model laid out in the shape's frame, with its editor, its range in the document, its
 * insets and the attributes of its runs. It is stored as a doors object of type 3670016;
 * TextFrameObject is the implementation.
 * <p>
 * Several callers name one member in more than one way; those names are given here once, as
 * default methods that hand on to the member they mean.
 */
public interface JalsaLioData extends SolidContentInterface {
	void setObjectType(int objectType);
	void setContent(RowSpanElement content, LayoutNode node);
	LayoutNode currentLayout();
	/**
	 * Builds the layout of the text anew and keeps it as the current layout; the getters that
	 * build it lazily on first access pass true.
	 */
	LayoutNode createLayout(boolean inited);
	/**
	 * The layout of the text: TextFrameObject builds it on first access, TextContent gives the
	 * one it holds.
	 */
	LayoutNode getLayout();
	RowSpanElement getContent();
	RowSpanElement peekContent();
	void dispose();
	@Override
	TextEditor getEditor();
	@Override
	ISolidObject getSolidObject();
	void releaseLayout();
	void releaseResources(boolean disposeContent);
	void dispatchEvent(MouseEvent event, JComponent component, float x, float y, float width, float height, double rotation, float zoom, float scale);
	void paint(Graphics graphics, float x, float y, float width, float height, float rotation, int index, float scale, float zoom, boolean printing, int mode, boolean highlight);
	void storeCell(CellRef attrs);
	CellRef getCellRefAt(long offset);
	void setAlignmentAttrs(CellRef attrs);
	CellRef getCellRef();
	int getClickMode();
	void setTimeOffset(long timeOffset);
	long getCaretOffset();
	void applyInsertText(String text);
	void setAllText(String text);
	void replaceSelection(String text);
	float[] applyOffsets(int offsetX, int offsetY);
	float[] getOffsets();
	void refreshState(boolean repaint);
	void refresh();
	void onEditingChanged(boolean editing);
	void scaleTo(float width, float height, double rotation);
	void scaleRectTo(float x, float y, float width, float height, double rotation);
	int getWritingMode();
	void applyLeaf(TextLeaf leaf, double rotation);
	void applyLeafAt(TextLeaf leaf, float width, float height, double rotation);
	void setTextContent(TextLeaf leaf, float width, float height, double rotation, boolean scale);
	void onTextLeafAdded(String text, int x, int y, double rotation, String extra);
	void placeRun(TextRun run, float width, float height, double rotation);
	void placeRunWith(TextRun run, float width, float height, boolean scale, double rotation);
	void applyRunStyles(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs);
	void applyRunStylesWith(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs, boolean replace);
	void setContent(TextRun run, boolean repaint);
	TextRun getCurrentRun();
	long[] getRangeIds();
	void adjustVerticalPosition();
	Color getTextColor();
	AttributeSet2 prepareAttrs(AttributeSet2 attrs);
	void resetAttrs();
	int getStartStyleIndex();
	String getContentText();
	String getTextRange(long start, long end);
	boolean isSingleCellContent();
	void clearContent();
	boolean isStatic();
	int getPlaceholderType();
	void applyFormat(int format);
	void fireAttrChange(int type);
	void setAttrTable(AttrTable pageContext);
	DoorData getDocument();
	void setDocument(DoorData doc);
	void applyAlign(int align);
	short[] getStyleCodes();
	float getLeftInset();
	float getRightInset();
	float getTopInset();
	float getBottomInset();
	void applyStyleAcross(TextLeaf[] leaves, RowSpanElement[] elements, Object style);
	CharacterStyle collectStyles(TextLeaf[] leaves, RowSpanElement[] elements);
	CharacterStyle getScaledStyle(TextLeaf leaf, double factor);
	void applyScale(RowSpanElement element, double factor);
	void setTextDirection(int direction);
	void setOffsetX(float offsetX);
	float getOffsetX();
	void setOffsetY(float offsetY);
	float getOffsetY();
	int getObjectType();
	byte getLayoutMode();
	void setLayoutMode(byte layoutMode);
	DocumentModel getDocumentModel();
	void onAttachModel(DocumentModel model);
	TextEditor activeEditor();
	TextEditor resolveEditor(boolean syncCaret);
	long getStartOffset();
	long getEndOffset();
	void attachDocument(DoorData doc);
	void loadContent(DoorData doc);
	int getPlaceholderIndex();
	void setRefreshNeeded(boolean refreshNeeded);
	boolean isRefreshNeeded();
	void setReadOnly(boolean readOnly);
	boolean isReadOnly();
	boolean isSpecialApplication();
	void onEditUpdate();
	RowSpanElement getNextContent();
	void setNextContent(RowSpanElement next);
	float[] getBoundsArray();
	float[] getCachedBounds();
	long getStartOffsetFor(DocumentModel model);
	boolean hasNoLayout();
	boolean isFixedSize();
	void onSelectionChanged();
	void setAlignment(int alignment);
	int getAlignment();
	void setSuppressed(boolean suppressed);
	void setAdjusting(boolean adjusting);
	float getRotationAngle();

	/** The zoom the text is laid out at. */
	float getScale();

	/** Lays the text out again at a new zoom. */
	void rescale(float scaleX, float scaleY);

	/** Width and height the text needs: [0] width, [1] height. */
	float[] getTextSize();

	/** The size of the laid-out content. */
	float[] getContentSize();

	/** The widest line of the laid-out text. */
	float getMaxWidth();

	/** Sizes the frame to its text. */
	void fitContent(boolean grow);

	/** The kind of source the text came from. */
	void setSourceType(int type);

	/** Selects the characters from start to end. */
	void setSelection(int start, int end);

	/** Limits the text to the characters from start to end. */
	void setRange(int start, int end);

	/** Applies character attributes to the whole text. */
	void setAttributes(AttributeSet2 attrs);

	/** Applies paragraph attributes to the whole text. */
	void setParagraphAttributes(AttributeSet2 attrs);

	/** The attributes the editor starts new text with. */
	void setEditorBinding(AttributeSet2 attrs);

	/** The attributes of the text's first run. */
	void setLeadingStyle(AttributeSet2 attrs);

	/** The attributes of the text's last run. */
	void setTrailingStyle(AttributeSet2 attrs);

	/** How the text is fitted into its frame. */
	void setMode(int mode);

	/** Horizontal and vertical alignment in the frame. */
	void setAlign(int horizontal, int vertical);

	/** Whether the text holds more than one style. */
	boolean isRichText();

	/** Lays the text out in the given box and gives its size. */
	float[] measure(int width, int height);

	/** The bounds of the text laid out in the given box. */
	float[] getBounds(int width, int height);

	/** The index of the object in its JalsaLio list. */
	int getJalsaLioIndex();

	/** The vertical alignment of the text in its frame. */
	int getVerticalAlign();

	/** Where the alignment is measured from, per direction. */
	short[] getAlignOrigin();

	/** A state flag of the text. */
	void setFlag(byte flag);

	/** Whether the text carries attributes of its own rather than a style's. */
	boolean isDirectAttr();

	/** Whether the text belongs to a top-level node. */
	boolean isRootLevel();

	/** Lets go of the JalsaLio object the text belongs to. */
	void detachFromJalsaLio();

	/** Where inserted text goes. */
	int getInsertPosition();

	/** The key the text is stored under. */
	long getTextKey();

	/** The id the text's data is stored under in its document. */
	long getDataId();

	/** Applies a paragraph's style to the text. */
	void applyStyle(RowSpanElement element, boolean replace);

	/** The style settings of the text frame. */
	StyleSettings getStyleSettings();

	/** The style of the text frame. */
	StyleSettings getStyle();

	default String getTextRange() {
		return getTextRange(getStartOffset(), getEndOffset());
	}

	default TextEditor getLayer() {
		return activeEditor();
	}

	default boolean isEmptyNode() {
		return !hasContent();
	}

	default void setLayoutMode(int layoutMode) {
		setLayoutMode((byte) layoutMode);
	}

	default void updateLayout() {
		refresh();
	}

	default void refreshLayout() {
		refresh();
	}

	default void relayout(boolean repaint) {
		refreshState(repaint);
	}

	default void beginUpdate() {
		setAdjusting(true);
	}

	default void endUpdate() {
		setAdjusting(false);
	}

	default void markTextChanged() {
		setRefreshNeeded(true);
	}

	default void reload() {
		loadContent(getDocument());
	}

}
