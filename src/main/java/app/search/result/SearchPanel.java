/*
 * Provides a side panel that searches the active editor's document for the text typed in its
 * field, lists the hits and steps the editor selection through them. Typing or Enter leads to
 * search, which reads the options from FindDialog into searchFlags and has EditController collect
 * the matches into a flat Vector of start/end pairs. It then updates the labels and the result
 * list. findNext, findPrevious and advanceSelection walk either that raw vector (above 100 hits)
 * or the rendered ResultItem rows, moving the selection and updating countLabel and currentMatch.
 * Static fields such as lastText, currentMatch and the option flags are shared by every instance,
 * and the static helpers reach a panel through the host's DocumentPanel.
 */
package app.search.result;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import g.a9.a.menu.ToolbarMenuButton;
import g.a9.a.menu.ScrollViewport;
import g.a9.view.DocumentPanel;
import app.style2.TextEditUtil;
import app.barcode.ShapeEditor;
import app.ui.shape.MarkManager;
import app.edit.input.EditController;
import app.edit.input.FindReplaceDialog2;
import app.style2.AttrStyleManager;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.ui.menu2.EditActions;
import app.dialog.tabs.LimitedTextField;
import app.base.frame.FrameEdge;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.Timer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SearchPanel extends JPanel implements MouseListener, ActionListener, KeyListener, 
FocusListener, TextEventListener {

	/**
	 * Host context; whether its handler is a DocumentPanel decides which menu items are enabled,
	 * whether the field can be used, and whether the static helpers find a panel at all.
	 */
	private AppContext2 host;
	
	/**
	 * Editor being searched. search, onTextChanged and reapplySearch replace it with the host's
	 * active editor, and search and onTextChanged keep the old one when none is active; release
	 * disposes it.
	 */
	public TextEditor editor;
	
	/**
	 * Position used instead of the caret when choosing the first or next match. findNext,
	 * findPrevious and advanceSelection pass it on to findMatchStart.
	 */
	private long selectedPos;
	
	/**
	 * Preferred width of the panel; advanceSelection also uses it as the width of the rectangle it
	 * scrolls into view.
	 */
	private int panelWidth = UIConstants.DPIAdjust(273);
	
	public SearchResultPanel resultList;
	
	/**
	 * Width given to resultList, recomputed in every doLayout call.
	 */
	public int contentWidth;
	
	/**
	 * Height given to resultList, recomputed in every doLayout call from the heights and offsets
	 * of the rows above it.
	 */
	public int contentHeight;
	
	private ELabel titleLabel;
	
	private EButton closeButton;
	
	/**
	 * Wrapper around the text field and the drop-down arrow; buildComponents takes both out into
	 * searchField and arrowButton.
	 */
	private ArrowButtonComponent searchBar;
	
	public LimitedTextField searchField;
	
	/**
	 * searchButton and stopButton get the same bounds; the code shows one and hides the other as a
	 * search starts or ends.
	 */
	public EButton searchButton;
	
	public EButton stopButton;
	
	/**
	 * Placeholder shown while the field is empty and unfocused. While it is visible, the search
	 * button opens the options menu instead of searching.
	 */
	public ELabel hintLabel;
	
	/**
	 * countLabel, noMatchLabel and pausedLabel are all laid out at the same spot below the search
	 * bar, so visibility alone decides which one is seen.
	 */
	public ELabel countLabel;
	
	public ELabel noMatchLabel;
	
	/**
	 * When visible, this label marks the results as stale: findNext, findPrevious and Enter run
	 * the search again before moving.
	 */
	public ELabel pausedLabel;
	
	private EArrowButton arrowButton;
	
	public EButton prevButton;
	
	public EButton nextButton;
	
	private EMenuItem optionsItem;
	
	private EMenuItem advancedFindItem;
	
	private EMenuItem replaceItem;
	
	private EMenuItem gotoItem;
	
	/**
	 * Set to true once search has run; the clear, reset, refresh and text-change paths set it back
	 * to false.
	 */
	public boolean searchActive;
	
	public boolean cleared;
	
	public boolean closed;
	
	/**
	 * Set by the non-incremental text-change handlers; when true, Enter runs the search again
	 * before advancing, and then resets it.
	 */
	private boolean pendingSearch;
	
	/**
	 * Option flags loaded from FindDialog by loadSearchFlags on every search. Being static, they
	 * are shared by every panel.
	 */
	private static boolean matchCase;
	
	private static boolean wholeWord;
	
	private static boolean regexMode;
	
	private static boolean wrapAround;
	
	private static boolean highlightMatches;
	
	/**
	 * Refreshed from FindDialog in search, reapplySearch, keyPressed and both text handlers, so it
	 * always reflects the dialog's last state at those points.
	 */
	public static boolean incremental;
	
	/**
	 * Pattern that runSearch hands to EditController. search, reapplySearch and initSearchState
	 * set it; the reset methods set it to an empty string for every panel, because it is static.
	 */
	public static String lastText = "";
	
	public static Vector history;
	
	public static Vector recentTexts;
	
	private Vector undoStack;
	
	private Vector redoStack;
	
	private Vector markers;
	
	private Vector bookmarks;
	
	/**
	 * Shared attribute sets created once in initCollections; findOptions and searchPattern are
	 * passed to collectRangesWith.
	 */
	private static AttributeSet2 findOptions;
	
	private static AttributeSet2 backOptions;
	
	private static AttributeSet2 searchPattern;
	
	private static AttributeSet2 replacePattern;
	
	/**
	 * Bit mask of search options passed to collectRangesWith and to FindDialog; loadSearchFlags,
	 * applyMode and runSearch edit single bits of it.
	 */
	private int searchFlags;
	
	/**
	 * Static mode shared by all panels; once it is 1, setMode never changes it again.
	 */
	private static int searchMode;
	
	public EditController editController;
	
	/**
	 * True when the document's mark manager holds marks of type 16; search and reapplySearch then
	 * clear them before searching again.
	 */
	private boolean hasAnnotation;
	
	private int currentIndex;
	
	protected byte viewMode;
	
	public static byte normalMode = 0;
	
	public static byte findMode = 1;
	
	/**
	 * Flat list of Long positions: entries 2k and 2k+1 are the start and end of match k. It is
	 * null before any search, after a reset, or when validatePattern rejects the pattern.
	 */
	public Vector matches;
	
	/**
	 * Static index of the layout Anchor holding the current match; it is passed to locateRange as
	 * the index of the previous position and updated after each move.
	 */
	public static int currentMatch;
	
	/**
	 * Document model of the search field, not of the edited text; both text handlers ignore events
	 * coming from any other document.
	 */
	protected DocumentModel document;

	public SearchPanel(AppContext2 host) {
		// The initial flags 0x820200 already have bit 9 (full/half width, 512) set. applyMode in the
		// constructor then adds the mode bits.
		this.searchFlags = 0x820200;
		this.currentIndex = -1;
		this.viewMode = normalMode;
		this.host = host;
		editor = EditorHelper.getActiveEditor(host);
		searchActive = false;
		initCollections();
		editController = createSearcher();
		// Keeps the editor's selection when the controller works, so a match selected by this
		// panel is not dropped.
		editController.setKeepSelection(true);
		buildComponents();
		// initSearchState must come after editor and editController are set, because it reads the
		// editor's mark manager and the controller's selection. Its setMode(2) call also adds mode
		// bit 32 (or 16 when the shared mode is already 1) to the flags set above.
		initSearchState();
		
		setPreferredSize(new Dimension(panelWidth, 0));
		setBorder(BorderFactory.createLineBorder(new Color(212, 212, 212)));
		setBackground(new Color(230, 230, 230));
	}
	
	/**
	 * Creates each child only while its field is null and adds listeners only at creation, so a
	 * second call re-adds the existing components without registering this panel twice.
	 */
	private void buildComponents() {
		
		String fontName = UIConstants.FONT.getFamily();
		
		if(titleLabel == null){
			titleLabel = new ELabel("导航");
			titleLabel.setFont(new Font(fontName, Font.PLAIN, UIConstants.DPIAdjust(20)));
			titleLabel.setForeground(new Color(43, 87, 167));
		}
		this.add(titleLabel);
		
		if(closeButton == null) {
			closeButton = new EButton(ImageLoader.getIcon(49));
			closeButton.setUI(new CloseButtonUi());
			closeButton.setBackground(new Color(230, 230, 230));
			closeButton.setBorder(null);
			closeButton.addActionListener(this);
			closeButton.addMouseListener(this);
			closeButton.addFocusListener(this);
		}
		this.add(closeButton);
		
		if(searchBar == null) {
			// The field starts unfocusable; focusGained, mouseEntered and search make it
			// focusable, and the Escape handler in keyPressed only acts once it is.
			searchBar = new ArrowButtonComponent(4);
			searchField = searchBar.inner;
			arrowButton = searchBar.arrowButton;
			arrowButton.addActionListener(this);
			arrowButton.addMouseListener(this);
			document = searchField.getDocument();
			// Links typing in the field to onTextChanged and onTextUpdated, which drive
			// incremental search.
			document.addDocumentListener(this);
			searchField.setFocusable(false);
			searchField.addMouseListener(this);
			searchField.addKeyListener(this);
			searchField.addFocusListener(this);
		}
		this.add(searchBar);
		
		if(searchButton == null) {
			searchButton = new EButton();
			searchButton.setToolTipText("搜索更多内容");
			searchButton.setIcon(ImageLoader.getIcon(8009));
			searchButton.setUI(new EButtonPainter());
			searchButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			searchButton.addActionListener(this);
			searchButton.addMouseListener(this);
			searchButton.setVisible(true);
		}
		
		if(stopButton == null) {
			stopButton = new EButton();
			stopButton.setToolTipText("停止搜索。");
			stopButton.setIcon(ImageLoader.getIcon(8006));
			stopButton.setUI(new EButtonPainter());
			stopButton.setBackground(Color.WHITE);
			stopButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			stopButton.addActionListener(this);
			stopButton.addMouseListener(this);
			stopButton.setVisible(false);
		}
		
		if(hintLabel == null) {
			hintLabel = new ELabel("搜索文档");
			hintLabel.setFont(UIConstants.FONT);
			hintLabel.setForeground(new Color(106, 106, 106));
			hintLabel.setVisible(true);
		}
		// These three are children of searchBar rather than of this panel, so they sit inside the
		// bar.
		searchBar.add(searchButton);
		searchBar.add(stopButton);
		searchBar.add(hintLabel);
		
		if(countLabel == null) {
			countLabel = new ELabel();
			countLabel.setFont(new Font(fontName, Font.PLAIN, UIConstants.DPIAdjust(12)));
			countLabel.setForeground(new Color(64, 64, 64));
			countLabel.setVisible(false);
		}
		this.add(countLabel);
		
		if(noMatchLabel == null) {
			noMatchLabel = new ELabel("无匹配项");
			noMatchLabel.setFont(new Font(fontName, Font.PLAIN, UIConstants.DPIAdjust(12)));
			noMatchLabel.setForeground(new Color(64, 64, 64));
			noMatchLabel.setVisible(false);
		}
		this.add(noMatchLabel);
		
		if(pausedLabel == null) {
			pausedLabel = new ELabel("搜索暂停");
			pausedLabel.setFont(new Font(fontName, Font.PLAIN, UIConstants.DPIAdjust(12)));
			pausedLabel.setForeground(new Color(64, 64, 64));
			pausedLabel.setVisible(false);
		}
		this.add(pausedLabel);
		
		if(prevButton == null) {
			Image img = ImageLoader.getIcon(8503).getImage();
			
			Image newImg = img.getScaledInstance(UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(12), 
					Image.SCALE_SMOOTH);
			ImageIcon newImgIcon = new ImageIcon(newImg);
			prevButton = new EButton(newImgIcon);
			prevButton.setToolTipText("上一处  搜索结果");
			prevButton.setUI(new EButtonPainter());
			prevButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			prevButton.setVisible(false);
			prevButton.addActionListener(this);
			prevButton.addMouseListener(this);
			prevButton.addFocusListener(this);
		}
		this.add(prevButton);
		
		if(nextButton == null) {
			Image img = ImageLoader.getIcon(8504).getImage();
			
			Image newImg = img.getScaledInstance(UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(12), 
					Image.SCALE_SMOOTH);
			ImageIcon newImgIcon = new ImageIcon(newImg);
			nextButton = new EButton(newImgIcon);
			nextButton.setToolTipText("下一处 搜索结果");
			nextButton.setUI(new EButtonPainter());
			nextButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			nextButton.setVisible(false);
			nextButton.addActionListener(this);
			nextButton.addMouseListener(this);
			nextButton.addFocusListener(this);
		}
		this.add(nextButton);
		
		if(resultList == null) {
			resultList = new SearchResultPanel(host);
		}
		this.add(resultList);
		
		repaint();
	}
	
	/**
	 * Places every child on each layout pass; all sizes pass through DPIAdjust. When DPIAdjust
	 * returns its argument, a 273-wide panel gives width 253, contentWidth 249, a search bar 238
	 * wide at x 15, buttons at 198, and prev and next at 218 and 236.
	 */
	@Override
	public void doLayout() {
		
		int count = UIConstants.DPIAdjust(30);
		int number1 = UIConstants.DPIAdjust(1);
		int number2 = UIConstants.DPIAdjust(15);
		int number3 = UIConstants.DPIAdjust(3);
		// Leaves a 20-unit margin; contentWidth is a further 4 narrower.
		int width = this.getWidth() - UIConstants.DPIAdjust(20);
		contentWidth = width - UIConstants.DPIAdjust(4);
		
		int left = number2; 
		
		EBeanUtilities.setBounds(titleLabel, this, left, UIConstants.DPIAdjust(5), 
				titleLabel.getWidth(), titleLabel.getHeight());

		EBeanUtilities.setBounds(closeButton, this, width - UIConstants.DPIAdjust(5), 
				UIConstants.DPIAdjust(10), number2, number2);
		
		EBeanUtilities.setBounds(searchBar, this, left, UIConstants.DPIAdjust(12) + titleLabel.getHeight(), 
				width - number2, UIConstants.DPIAdjust(23));
		
		EBeanUtilities.setBounds(searchButton, this, searchBar.getWidth() - UIConstants.DPIAdjust(40), 
				number1, UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(21));
		
		EBeanUtilities.setBounds(stopButton, this, searchBar.getWidth() - UIConstants.DPIAdjust(40), 
				number1, UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(21));
		
		EBeanUtilities.setBounds(hintLabel, this, number3, number3 - number1, 
				hintLabel.getWidth(), hintLabel.getHeight());
		
		// Count, no-match and paused labels and the prev and next buttons share one row, 30 units
		// below the top of the search bar.
		EBeanUtilities.setBounds(countLabel, this, left + number1, searchBar.getY() + count, 
				UIConstants.DPIAdjust(200), countLabel.getHeight());
		
		EBeanUtilities.setBounds(noMatchLabel, this, left + number1, searchBar.getY() + count, 
				noMatchLabel.getWidth(), noMatchLabel.getHeight());
		
		EBeanUtilities.setBounds(pausedLabel, this, left + number1, searchBar.getY() + count, 
				pausedLabel.getWidth(), pausedLabel.getHeight());

		EBeanUtilities.setBounds(prevButton, this, searchBar.getWidth() - UIConstants.DPIAdjust(20), 
				searchBar.getY() + count, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(13));

		EBeanUtilities.setBounds(nextButton, this, searchBar.getWidth() - UIConstants.DPIAdjust(2), 
				searchBar.getY() + count, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(13));

		// Whatever height is left after the title, the search bar, the hint label and the two y
		// offsets goes to the result list.
		contentHeight = this.getHeight() - titleLabel.getHeight() - searchBar.getHeight() - hintLabel.getHeight() 
				- titleLabel.getY() - searchBar.getY();
		
		EBeanUtilities.setBounds(resultList, this, left, searchBar.getY() * 2 + searchBar.getHeight(), contentWidth, 
				contentHeight);
		
	}

	/**
	 * Removes every listener while the component fields are still set, then disposes and nulls
	 * them. After this, any method that touches a component field throws, so release must be the
	 * last call on the panel.
	 */
	public void release() {
		closeButton.removeActionListener(this);
		arrowButton.removeActionListener(this);
		arrowButton.removeMouseListener(this);
		// The listener is removed before the document is disposed further down, so a later text
		// event cannot reach this panel.
		document.removeDocumentListener(this);
		searchButton.removeActionListener(this);
		searchButton.removeMouseListener(this);
		stopButton.removeActionListener(this);
		stopButton.removeMouseListener(this);
		prevButton.removeActionListener(this);
		prevButton.removeMouseListener(this);
		prevButton.removeFocusListener(this);
		nextButton.removeActionListener(this);
		nextButton.removeMouseListener(this);
		nextButton.removeFocusListener(this);
		searchField.removeMouseListener(this);
		searchField.removeKeyListener(this);
		searchField.removeFocusListener(this);
		
		// The controller, result list, field and editor are disposed here, and nothing else is;
		// the other fields are only dropped.
		if(editController != null) {
			editController.dispose();
			editController = null;
		}
		if(resultList != null) {
			resultList.release();
			resultList = null;
		}
		if(searchField != null) {
			searchField.dispose();
			searchField = null;
		}
		if(document != null) {
			document.dispose();
			document = null;
		}
		if(searchBar != null) {
			searchBar.clearReference();
			searchBar = null;
		}
		if(titleLabel != null) {
			titleLabel = null;
		}
		if(searchButton != null) {
			searchButton.clearReference();
			searchButton = null;
		}
		if(stopButton != null) {
			stopButton.clearReference();
			stopButton = null;
		}
		if(arrowButton != null) {
			arrowButton.clearReference();
			arrowButton = null;
		}
		if(prevButton != null) {
			prevButton.clearReference();
			prevButton = null;
		}
		if(nextButton != null) {
			nextButton.clearReference();
			nextButton = null;
		}
		if(closeButton != null) {
			closeButton.clearReference();
			closeButton = null;
		}
		if(optionsItem != null) {
			optionsItem = null;
		}
		if(advancedFindItem != null) {
			advancedFindItem = null;
		}
		if(replaceItem != null) {
			replaceItem = null;
		}
		if(gotoItem != null) {
			gotoItem = null;
		}
		if(hintLabel != null) {
			hintLabel = null;
		}
		if(countLabel != null) {
			countLabel = null;
		}
		if(noMatchLabel != null) {
			noMatchLabel = null;
		}
		if(pausedLabel != null) {
			pausedLabel = null;
		}
        if(matches != null) {
            matches.clear();
            matches = null;
        }
        if(editor != null){
            editor.dispose();
            editor = null;
        }
		
		EBeanUtilities.clearComponent(this);
	}
	
	/**
	 * Builds a new menu on each call and reassigns the four item fields, which actionPerformed
	 * matches by identity, so only the items of the latest menu are recognised.
	 */
	private void showOptionsMenu() {
		Color click_bg = new Color(197, 197, 197);
		searchButton.setBackground(click_bg);
		arrowButton.setBackground(click_bg);
		
		EButtonMenu menu = new EButtonMenu();
		menu.flag = 1073741824;
		menu.exFlag = 2;
		
		optionsItem = EMenuItem.create("选项(O)...", 'O', 1, this);
		
		ImageIcon advanced_icon = ImageLoader.getIcon(276);
		advancedFindItem = EMenuItem.create("高级查找(A)...", 'A', 2, this);
		advancedFindItem.setIcon(advanced_icon);
		
		ImageIcon replace_icon = ImageLoader.getIcon(5249);
		replaceItem = EMenuItem.create("替换(R)...", 'R', 3, this);
		replaceItem.setIcon(replace_icon);
		
		ImageIcon goto_icon = ImageLoader.getIcon(5248);
		gotoItem = EMenuItem.create("转到(G)...", 'G', 4, this);
		gotoItem.setIcon(goto_icon);
		
		// Advanced find, replace and goto work only in a DocumentPanel. Replace and goto are also
		// turned off while the selected shape view is an ink or insert mark.
		if(host.getHandler() instanceof DocumentPanel) {
			advancedFindItem.setEnabled(true);
			replaceItem.setEnabled(true);
			gotoItem.setEnabled(true);
			
			ShapeView active = ((ShapeEditor)(editor.getShapeEditor())).getView();
			if (active != null && (active.isInkMark() || active.isInsertMark())) {
				replaceItem.setEnabled(false);
				gotoItem.setEnabled(false);
			}
		}else{
			advancedFindItem.setEnabled(false);
			replaceItem.setEnabled(false);
			gotoItem.setEnabled(false);
		}
		
		menu.add(optionsItem);
		menu.add(advancedFindItem);
		menu.add(replaceItem);
		menu.add(gotoItem);
		
		// Opens the menu just below the right end of the search bar.
		int x = searchBar.getWidth() - UIConstants.DPIAdjust(2);
		int y = searchBar.getY() + searchBar.getHeight() - UIConstants.DPIAdjust(2);
		
		menu.show(this, x, y);
	}
	
	public ELabel getCountLabel() {
		return countLabel;
	}
	
	public ELabel getPausedLabel() {
		return pausedLabel;
	}

	public boolean isCleared() {
		return cleared;
	}

	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}

	/**
	 * Does nothing when the field is empty, so an empty pattern never reaches search.
	 */
	private void searchCurrentText(boolean incremental) {
		
		String text = searchField.getText();
		if("".equals(text)){
			return;
		}
		search(text, incremental);
		
	}
	
    /**
     * These are read fresh from FindDialog on each search and are mirrored into searchFlags bits.
     * Bit 0 is match case, bit 2 is whole word, bit 3 is wildcard, and bit 9 is full/half width. Negative
     * masks clear one bit: -2 clears 1, -5 clears 4, -9 clears 8, and -513 clears 512.
     */
    private void loadSearchFlags() {
        matchCase = FindDialog.isCaseSensitive();
        wholeWord = FindDialog.isWholeWord();
        regexMode = FindDialog.isWildcard();
        wrapAround = FindDialog.isFullHalfWidth();

        if(matchCase) {
            searchFlags |= 1;
        }
        else {
            searchFlags &= -2;
        }

        if(wholeWord) {
            searchFlags |= 4;
        }
        else {
            searchFlags &= -5;
        }

        // Wildcard mode overrides match case and whole word, even when both were just set. For
        // example 0x820205 becomes 0x82020D, then 0x82020C, then 0x820208.
        if(regexMode) {
            searchFlags |= 8;
            searchFlags &= -2;
            searchFlags &= -5;
        }
        else {
            searchFlags &= -9;
        }

        if(wrapAround) {
            searchFlags |= 512;
        }
        else {
            searchFlags &= -513;
        }

    }
	
	/**
	 * Runs a full search: it selects the active editor and works out a start position from a
	 * selected shape, loads the options, fills matches through runSearch, then picks a first match
	 * and updates the labels and the result list. The incremental argument only decides whether a
	 * first match is selected here.
	 */
	public void search(String str, boolean incremental) {
		
		// The editor field keeps its old value when no editor is active.
		TextEditor editor_n = EditorHelper.getActiveEditor(host);
		if(editor_n != null) {
			editor = editor_n;
		}
		// This is reset on every search. It only becomes a real position when a selected
		// non-editing shape with JalsaLio data is found below. -1 means "use the caret instead".
		this.selectedPos = -1L;
		
		ShapeEditor shapeEditor = (ShapeEditor)(editor.getShapeEditor());
		// Only the first selected object is examined.
		ISolidObject[] selções = shapeEditor.getSelectedObjects();
		if(selções != null) {
			ISolidObject selObj = selções[0];
			if(selObj.isJalsaLio()) {
				shapeEditor.deSelectAll(selObj);
			}
			if(!selObj.isEditing() && selObj.getShapeType() != 0) {
				JalsaLioData smart = (JalsaLioData) selObj.getDataByPointer();
				if(smart != null) {
					selectedPos = smart.getStructure().findPosition(editor.getDocument());
				}
			}
		}
		
		// When the host is in state 1 it is flagged, refreshed and its root reset before the
		// search.
		if(host.getState() == 1) {
			host.setFlag(true);
			host.refresh();
			host.getRoot().reset();
		}
		
		editor.getRenderCache().clear();
		// The caret is taken before runSearch, so the first match is chosen relative to where the
		// caret was before the search.
		CaretState caret_fin = editor.getCaret();
        
        highlightMatches = FindDialog.isHighlightAll();
        SearchPanel.incremental = FindDialog.isIncremental();
        
        loadSearchFlags();
        
        // An open find-and-replace dialog is closed so the two do not work on the document at
        // once.
        if (FindReplaceDialog2.instance != null) {
        	FindReplaceDialog2.instance.close();
        }
        
        lastText = str;
        
        if (hasAnnotation) {
        	resetHighlight(editor);
        }
        
        if (editController != null) {
        	editController.setTextBoxOwned(highlightMatches);
        }
		
		// Fills matches, or leaves it null when the pattern is rejected.
		runSearch();
		
        searchActive = true;
        
		Vector matchs = matches;
		// Gives the number of pairs in matches whichever branch is taken, since the controller's
		// count is used only when it equals that number. Six entries give 3, and null gives 0.
		int count = matchs == null ? 0 : (matchs.size() / 2 == editController.getCount()) ? 
				editController.getCount() : matchs.size() / 2;
		
		boolean found = count > 0;
		Vector sorted = found ? resultList.sortMatches(matchs) : null;
		if (!found) {
			resultList.showNotFound();
		}else {
			// In incremental mode no match is selected here; Enter later moves through the matches
			// with advanceSelection.
			if(!incremental) {
				selectInitialMatch(caret_fin, sorted, incremental, this.selectedPos);
			}
			// Above 100 hits the list shows a too-many message instead of rows, and navigation
			// then walks the matches vector directly.
			if(count > 100) {
				resultList.showTooManyResults();
				countLabel.setText(count + "个结果");
			}else {
				resultList.renderResults(true);
				countLabel.setText(count + "个结果");
			}
			
		}
        // The field gets focus back even if the selection above moved into the editor.
        searchField.setFocusable(true);
        searchField.grabFocus();
        countLabel.setVisible(found);
        stopButton.setVisible(true);
        searchButton.setVisible(false);
        pausedLabel.setVisible(false);
        noMatchLabel.setVisible(!found);
        
        prevButton.setVisible(found);
        nextButton.setVisible(found);
		
	}
	
	/**
	 * With no caret, the first pair is selected and labelled as result 1. With a caret, it picks
	 * the nearest match from the lower end of the selection or from selectedPos. The caller only
	 * gets here with at least one match, so get(1) exists.
	 */
	private void selectInitialMatch(CaretState caretState, Vector matches, boolean incremental, long selectedPos) {
		Vector sorted = resultList.sortMatches(matches);
		if(caretState == null) {
			long first = (Long)sorted.get(0);
			long second = (Long)sorted.get(1);
            String s = "第1个结果 ，共" + sorted.size()/2 + "个结果";
            countLabel.setText(s);
            SelectionUtil.selectRange(editor,first,second,false);
            searchField.grabFocus();
		}else {
			// With no JalsaLio position, the search starts from the lower end of the selection,
			// whichever of anchor and cursor comes first.
			long targetPos = -1 == selectedPos ? Math.min(caretState.getMark(), caretState.getDot()) : selectedPos;
			int targetType = getPositionType(targetPos);
			selectMatchNear(sorted, caretState, targetPos, targetType, incremental);
		}
	}

	
	/**
	 * Walks the pairs in order and takes the first whose start has the same position type as
	 * selStart and which either contains selStart or starts after it; if none does, it wraps to
	 * the first pair. The label shows that match's ordinal out of the total.
	 */
	private void selectMatchNear(Vector matches, CaretState caretState, long selStart, 
			int selStartType, boolean incremental) {
		for (int j = 0; j < matches.size(); j += 2) {
			long start = (Long)matches.get(j);
			long end = (Long)matches.get(j + 1);
			long end2 = end;
			int phStart = getPositionType(start);
            // For type-0 positions outside a frame the end counts as one larger. A caret that sits
            // right after the match is then still inside it: for a match from 10 to 14 with the
            // caret at 14, end2 is 15, so this match is chosen.
            if (phStart == 0 && FrameEdge.getFrameAt(editor.getDocument(), start) == null) {
            	++end2;
            }
            if (selStartType == phStart && (selStart >= start && selStart < end2 || 
            		start > selStart)) {
        		String text = "第" + String.valueOf(j/2 + 1) + "个结果" + "," + "共" + matches.size()/2 + "个结果";
        		highlightRange(caretState, text, start, end, incremental);
        		return;
        	}
		}
		long start = (Long)matches.get(0);
		long end = (Long)matches.get(1);
		String text = "第1个结果,共" + matches.size()/2 + "个结果";
		highlightRange(caretState, text, start, end, incremental);
	}
	
	/**
	 * Uses the same rule as selectMatchNear, from selectedPos or else from the lower end of the
	 * caret selection, but widens every type-0 end without the frame check. It returns only the
	 * start, and falls back to the first match. It assumes matches is not empty.
	 */
	private Long findMatchStart(long selectedPos) {
		Vector sorted = resultList.sortMatches(matches);
		long pos = (selectedPos == -1 ? Math.min(editor.getCaret().getMark(), editor.getCaret().getDot()) : selectedPos);
		
		int type = getPositionType(pos);
		for (int i = 0; i < sorted.size(); i += 2) {
			long start = (Long)sorted.get(i);
			long end = (Long)sorted.get(i + 1);
			int pointerType = getPositionType(start);
            if (pointerType == 0) {
            	end += 1L;
            }
            if (type == pointerType && (pos >= start && pos < end || start > pos)) {
        		return start;
        	}
		}
		return (Long)sorted.get(0);
	}
	
	/**
	 * Works out currentMatch from the caret's layout node before moving. For positions of types 1
	 * and 2 it uses the node under the caret point divided by the zoom; otherwise it uses the
	 * first node at the caret. It then moves the caret to start, and selects the range only in
	 * incremental mode.
	 */
	private void highlightRange(CaretState caretState, String text, long start, 
			long end, boolean incremental) {
		Anchor s = null;
		long cursor = caretState.getDot();
		int end_type = getPositionType(cursor);
		Point2D.Float point = editor.getCaret().getCaretPoint();
		if(end_type != 1 && end_type != 2) {
			currentMatch = LayoutUtils.getFirstAt(editor, cursor).getIndex();
		}else {
			if(point != null) {
				s = LayoutUtils.findNodeAtPoint(editor, point.x / editor.getZoom(), point.y / editor.getZoom());
			}
			currentMatch = s.getIndex();
		}
		countLabel.setText(text);
		Anchor anchor2 = locateRange(editor, start, end, currentMatch);
		// When locateRange finds no page anchor the label has already changed, but the caret is
		// left where it was.
		if(anchor2 == null) {
			return;
		}
		// For a type-6 start, the caret is placed first when the match is on a different node than
		// before or the results were stale.
		if(getPositionType(start) == 6 && 
				(anchor2.getIndex() != currentMatch || pausedLabel.isVisible())) {
			SelectionUtil.placeCaret(editor, start, false);
		}
		
		caretState.setPosition(start);
		if(incremental) {
			SelectionUtil.selectRange(editor,start,end,false);
		}
		currentMatch = anchor2.getIndex();
	}
	
	/**
	 * Returns true when any of three holds: the level at the position is locked, the document is
	 * hidden, or the style check fails. The style check runs only when there is more than one main
	 * paragraph, with operation 102 for type-1 positions and 103 otherwise.
	 */
	public boolean hasMarkAt(long position) {
		DocumentModel doc = editor.getDocument();
        AttrStyleManager obj = (AttrStyleManager) doc.getEditor();
        boolean lock = obj.isLocked2(doc.getLevelAt(position));
        boolean tailPadding = obj.isHidden2((CellRef)doc);
		long mask = TextEditUtil.getTypeBits(position);
        int operationType = (mask == 1152921504606846976L) ? 102 : 103;
        boolean isInvalidStyle = doc.getMainParagraphCount() > 1 && 
        		!TextEditUtil.checkStyle(doc, SelectionUtil.getLineStart(editor, position), 
        				TextEditUtil.getRunCount(doc, position), operationType);
		
        if(!lock && !tailPadding && !isInvalidStyle) {
        	return false;
        }else {
        	return true;
        }
	}
	
	/**
	 * For type-1 or type-2 positions that pass hasMarkAt, it asks the controller for the page
	 * anchor (kind 4 for type 1, 5 otherwise) and scrolls the viewport to it. Every other position
	 * uses the first layout anchor at start. It returns null only when findPage does.
	 */
	private Anchor locateRange(TextEditor editor, long start, long end, int beforeIndex) {
		ScrollViewport viewport = null;
		int type2 = getPositionType(start);
		boolean type3 = TextEditUtil.getTypeBits(start) == 1152921504606846976L;
		if(type2 == 1 || type2 == 2) {
			editor.setSelectionMode(true, type3);
		}
		if(editor.getParent() instanceof ScrollViewport) {
			viewport = (ScrollViewport)editor.getParent();
		}
		int type = type3 ? 4 : 5;
		Anchor anchor;
		if((type2 == 1 || type2 == 2) && hasMarkAt(start)) {
			Anchor anchor2 = editController.findPage(type, start, end, beforeIndex);
			if(anchor2 == null) {
				return null;
			}
			// A type-1 match on the same node as before needs no scrolling.
			if (type3 && beforeIndex == anchor2.getIndex()) {
				return anchor2;
			}
			// Type 1 scrolls to the top of the anchor; other types scroll to its bottom minus the
			// descent and 5 scaled units.
			int offsetY = type3 ? ((int)anchor2.getY()) : (int)(anchor2.getY() + anchor2.getHeight() 
			- anchor2.getDescent() - UIConstants.DPIAdjust(5));
			anchor = anchor2;
			if(viewport != null) {
				viewport.scrollTo(new Point(viewport.getX(), offsetY));
			}
		}else {
			anchor = LayoutUtils.getFirstAt(editor, start);
		}
		return anchor;
	}
	 
	/**
	 * The compared values are 0 through 5 times 2^60. Values 0 to 4 map to types 0 to 4. The value
	 * 5 maps to 5 when an inline object sits at the position and to 6 otherwise, and any other
	 * value maps to 7.
	 */
	private int getPositionType(long position) {
		long type = TextEditUtil.getTypeBits(position);
        if (type == 0) {
        	return 0;
        }
        if (type == 1152921504606846976L) {
        	return 1;
        }
        if (type == 2305843009213693952L) {
        	return 2;
        }
        if (type == 3458764513820540928L) {
        	return 3;
        }
        if (type == 4611686018427387904L) {
        	return 4;
        }
        if (type == 5764607523034234880L) {
        	if (SelectionUtil.isInlineObjectAt(editor, position)) {
        		return 5;
        	}
        	return 6;
        }
        return 7;
	}
	
	/**
	 * Empties the field, hides the result labels and buttons, shows the search button and the hint
	 * again, and clears the highlight marks and the controller count. Only this method and
	 * setCleared set the cleared flag.
	 */
	public void clearSearch() {
		
		// Editor tracking is turned off only when incremental search is active.
		if(FindDialog.isIncremental()) {
			editor.setTracking(false);
		}
		
		searchField.setText("");
		resultList.showSearchHint();
		cleared = true;
		searchActive = false;
		stopButton.setVisible(false);
        searchButton.setVisible(true);
        hintLabel.setVisible(true);
        countLabel.setVisible(false);
        pausedLabel.setVisible(false);
        noMatchLabel.setVisible(false);
        prevButton.setVisible(false);
        nextButton.setVisible(false);
        resetHighlight(editor);
        
	}
	
	/**
	 * Resets whichever panel the host's DocumentPanel holds, not a given instance. Because
	 * lastText is static, the shared pattern is cleared for every panel. Setting matches to null
	 * makes the next Enter run the search again.
	 */
	public static void resetSearchState(AppContext2 host) {
		CallbackHandler handler = host.getHandler();
		if(handler instanceof DocumentPanel) {
			SearchPanel sp = ((DocumentPanel)handler).getSearchPanel();
			if(sp!= null) {
				TextEditor editor = EditorHelper.getActiveEditor(host);
				lastText = "";
				sp.searchActive = false;
				sp.matches = null;
				sp.searchField.setText("");
				sp.searchField.grabFocus();
				sp.resetHighlight(editor);
				sp.stopButton.setVisible(false);
				sp.searchButton.setVisible(true);
				sp.hintLabel.setVisible(true);
				sp.countLabel.setVisible(false);
				sp.pausedLabel.setVisible(false);
				sp.noMatchLabel.setVisible(false);
				sp.prevButton.setVisible(false);
				sp.nextButton.setVisible(false);
				sp.resultList.showSearchHint();
				editor.grabFocus();
			}
			
		}
	}
	
	/**
	 * Does the same reset as resetSearchState but on the given panel: focus is not moved and the
	 * panel is repainted. The receiver is not used apart from the shared lastText.
	 */
	public void resetPanel(AppContext2 host, SearchPanel sp) {
		TextEditor editor = EditorHelper.getActiveEditor(host);
		lastText = "";
		sp.searchActive = false;
		sp.matches = null;
		sp.searchField.setText("");
		sp.resetHighlight(editor);
		sp.stopButton.setVisible(false);
		sp.searchButton.setVisible(true);
		sp.hintLabel.setVisible(true);
		sp.countLabel.setVisible(false);
		sp.pausedLabel.setVisible(false);
		sp.noMatchLabel.setVisible(false);
		sp.prevButton.setVisible(false);
		sp.nextButton.setVisible(false);
		sp.resultList.showSearchHint();
		sp.repaint();
	}
	
	public static void refreshSearch(AppContext2 host) {
		refreshSearchState(host, null);
	}
	
	/**
	 * Marks the results as stale without clearing the field. An empty field shows the hint;
	 * otherwise the paused message and pausedLabel appear, so the next Enter, findNext or
	 * findPrevious runs the search again.
	 */
	public static void refreshSearchState(AppContext2 host, String event) {
		CallbackHandler handler = host.getHandler();
		if(handler instanceof DocumentPanel) {
			SearchPanel sp = ((DocumentPanel)handler).getSearchPanel();
			if(sp != null) {
				String text = sp.searchField.getText();
				boolean flag = "".equals(text);
				
				SearchResultPanel rl = sp.resultList;
				if(flag) {
					rl.showSearchHint();
				}else {
					rl.showPausedMessage();
				}
				TextEditor editor = EditorHelper.getActiveEditor(host);
				sp.matches = null;
				sp.searchActive = false;
				sp.hintLabel.setVisible(flag);
				sp.pausedLabel.setVisible(!flag);
				sp.countLabel.setVisible(false);
				sp.noMatchLabel.setVisible(false);
				sp.resetHighlight(editor);
				if(event != null && event == "插入批注") {
					editor.grabFocus();
				}
			}
		}
	}
	
	/**
	 * Puts a page-number tooltip on every rendered result row, or removes all of them when the
	 * host's dirty value is 18. It does nothing when no rows are rendered.
	 */
	public static void updatePageTooltips(AppContext2 host) {
		CallbackHandler han = host.getHandler();
		boolean flag = host.getDocumentInfo().dirty == 18;
		TextEditor editor = EditorHelper.getActiveEditor(host);
		if(han instanceof DocumentPanel) {
			SearchPanel sp = ((DocumentPanel)han).getSearchPanel();
			if(sp != null) {
				ResultItem[] results = sp.resultList.getResultItems();
				if(results == null) {
					return;
				}
				for(int i = 0; i < results.length; i++) {
					if(flag) {
						results[i].setToolTipText(null);
					}else {
						int pageNumber = LayoutUtils.getPageNumber(editor, results[i].startPos, false);
						results[i].setToolTipText("[第 " + pageNumber + " " + "页]");
					}
					
				}
			}
		}
	}
	
	public int getBaseIndex(int n) {
		return 0;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// The hint is hidden as soon as the field gains focus, and comes back on focus loss only
		// while the field is empty.
		if(e.getSource() == searchField) {
			searchField.setFocusable(true);
			hintLabel.setVisible(false);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		Object obj = e.getSource();
		String text = searchField.getText();
		if(obj == searchField) {
			if("".equals(text)) {
				hintLabel.setVisible(true);
			}
		}
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Enter has three paths. While results are stale, it runs the search again and focuses the row
	 * at the new selection start. In incremental mode, it searches only if nothing was counted yet
	 * and then advances to the next match. Otherwise it resets the panel on empty text, or
	 * searches when needed and advances. Escape clears everything and returns focus to the editor.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		String text = searchField.getText();
		boolean flag = pausedLabel.isVisible();
		incremental = FindDialog.isIncremental();
		
		int count = editController.getCount();
		CaretState caret = editor.getCaret();
		if(event.getKeyCode() == KeyEvent.VK_ENTER) {
			if(flag) {
				searchCurrentText(true);
				long pos = editor.getSelectionStart();
				// Rows exist only for 1 to 100 hits; above that the list shows a message, so there
				// is no row to focus.
				if(count <= 100 && count > 0) {
					ResultItem[] items = resultList.getResultItems();
					for(int i = 0; i < items.length; i++) {
						if(items[i].startPos == pos) {
							items[i].setFocused(true);
							break;
						}
					}
				}
				repaint();
			}else{
				if(incremental && !"".equals(text)) {
					if(count == 0) {
	                    search(text, true);
	                    count = editController.getCount();
	                }
	                if(count > 0) {
	                    Long l, l1;
	                    // advanceSelection returns the start and end of the next match and has
	                    // already updated the label and the row focus; the editor selection is
	                    // made here.
	                    Long aobj[] = advanceSelection();
	                    l = aobj[0];
	                    l1 = aobj[1];
	                    selectRange(editor, l.longValue(), l1.longValue());
	                    searchField.grabFocus();
	                }
				}else {
					if("".equals(text)) {
						resultList.showSearchHint();
						searchActive = false;
						clearAnnotationFlag(editor);
						// Setting the caret to its own dot collapses any selection left from the
						// last match.
						caret.setPosition(caret.getDot());
						stopButton.setVisible(false);
				        searchButton.setVisible(true);
				        countLabel.setVisible(false);
				        pausedLabel.setVisible(false);
				        noMatchLabel.setVisible(false);
				        prevButton.setVisible(false);
				        nextButton.setVisible(false);
					}else {
						// A search runs only when the text changed since the last one or no
						// results exist yet; otherwise Enter just steps to the next match.
						if(pendingSearch || matches == null) {
		                    search(text, true);
		                    count = editController.getCount();
		                    pendingSearch = false;
		                }
						if(count > 0) {
		                    Long l, l1;
		                    Long aobj[] = advanceSelection();
		                    l = aobj[0];
		                    l1 = aobj[1];
		                    selectRange(editor, l.longValue(), l1.longValue());
		                    searchField.grabFocus();
						}
					}
				}
				
			}
		} else if(event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape does nothing until the field has been made focusable and it reports itself
			// cancelable.
			if(searchField.isFocusable() && searchField.isCancelable()) {
				searchField.setText("");
				matches = null;
				searchActive = false;
				hintLabel.setVisible(true);
				pausedLabel.setVisible(false);
				countLabel.setVisible(false);
				noMatchLabel.setVisible(false);
				prevButton.setVisible(false);
				nextButton.setVisible(false);
				resetHighlight(editor);
				resultList.showSearchHint();
				editor.grabFocus();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Reacts to edits of the search field's own document. In incremental mode, empty text resets
	 * the display, and other text starts a search after a 400 ms delay. Otherwise the stop button
	 * goes away and pendingSearch is updated so Enter decides whether to search again.
	 */
	@Override
	public void onTextChanged(TextEvent e) {
		
		DocumentModel doc = e.getDocument();
		String text = searchField.getText();
		incremental = FindDialog.isIncremental();
		TextEditor editor_n = EditorHelper.getActiveEditor(host);
		if(editor_n != null) {
			editor = editor_n;
		}
		
		if(doc != document) {
			return;
		}
		hintLabel.setVisible(false);
		if(incremental) {
			if("".equals(text)) {
				resultList.showSearchHint();
				countLabel.setVisible(false);
				noMatchLabel.setVisible(false);
				resetHighlight(editor);
			}else {
				countLabel.setText("正在搜索...");
				// Each event creates its own Timer, and DelayedInvokeTask runs on that timer's
				// thread with this panel and the text as they were when scheduled.
				Timer t = new Timer();
				t.schedule(new DelayedInvokeTask(this, text), 400L);
			}
		}else {
			stopButton.setVisible(false);
			searchButton.setVisible(true);
			if(searchActive) {
				searchActive = false;
			}
			pendingSearch = text != lastText;
		}
	}

	/**
	 * Behaves like onTextChanged, but incremental searches are queued on the Swing event thread
	 * through invokeLater with no delay. The empty-text and non-incremental paths also hide more
	 * controls.
	 */
	@Override
	public void onTextUpdated(TextEvent e) {
		DocumentModel doc = e.getDocument();
		String text = searchField.getText();
		incremental = FindDialog.isIncremental();
		editor = EditorHelper.getActiveEditor(host);
		
		if(doc != document) {
			return;
		}
		hintLabel.setVisible(false);
		if(incremental) {
			if("".equals(text)) {
				resultList.showSearchHint();
				stopButton.setVisible(false);
				searchButton.setVisible(true);
				countLabel.setVisible(false);
				pausedLabel.setVisible(false);
				noMatchLabel.setVisible(false);
				prevButton.setVisible(false);
				nextButton.setVisible(false);
				resetHighlight(editor);
			}else {
				countLabel.setText("正在搜索...");
				SwingUtilities.invokeLater(new CallTask(this, text));
			}
		}else {
			stopButton.setVisible(false);
			searchButton.setVisible(true);
			prevButton.setVisible(false);
			nextButton.setVisible(false);
			pendingSearch = text != lastText;
		}
	}

	@Override
	public void onTextInserted(TextEvent e) {
	}

	@Override
	public void onTextRemoved(TextEvent e) {
	}

	/**
	 * Dispatches on which component fired the event. The menu items are recognised only when they
	 * belong to the latest menu built by showOptionsMenu.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		Color click_bg = new Color(197, 197, 197);
		CallbackHandler handler = host.getHandler();
		
		if(obj == searchButton) {
			// While the hint is showing, the field is empty and unfocused, so the button opens the
			// options menu instead of searching.
			if(hintLabel.isVisible()) {
				showOptionsMenu();
			}else {
				searchCurrentText(false);
			}
			searchButton.setBackground(click_bg);
		}else if(obj == stopButton) {
			if(!"".equals(searchField.getText())) {
				clearSearch();
			}
		}else if(obj == arrowButton) {
			showOptionsMenu();
		}else if(obj == prevButton) {
			findPrevious();	
		}else if(obj == nextButton) {
			findNext();
		}else if(obj == closeButton) {
			if(handler instanceof DocumentPanel) {
				SearchPanel sp = ((DocumentPanel)handler).getSearchPanel();
				if(sp != null) {
					closed = true;
					host.container.remove(sp);
					resetHighlight(editor);
					host.getCommands().execute(1136, false);
					host.container.revalidate();
					host.getToolbar().setToolbarVisible(false);
					editor.grabFocus();
					editor.beginEdit();
				}
			}
		}else if(obj == optionsItem) {
			// The options dialog is given the current searchFlags so it can start from them.
			new FindDialog(host, host.getSelectionContext(), true, searchFlags);
		}else if(obj == advancedFindItem) {
			EMenuItem item = (EMenuItem)obj;
            // All three items pass their order minus 2 to the same EditActions call.
            EditActions.applyAlignment(host, item.order - 2);
		}else if(obj == replaceItem) {
			EMenuItem item = (EMenuItem)obj;
            EditActions.applyAlignment(host, item.order - 2);
		}else if(obj == gotoItem) {
			EMenuItem item = (EMenuItem)obj;
            EditActions.applyAlignment(host, item.order - 2);
		}
		
	}
	
	/**
	 * Repeats the preparation and the matching of search using the field's current text. It does
	 * not choose a match or touch the labels, which is left to findNext and findPrevious.
	 */
	public void reapplySearch() {
		editor = EditorHelper.getActiveEditor(host);
		
		editor.getRenderCache().clear();
        
        highlightMatches = FindDialog.isHighlightAll();
        incremental = FindDialog.isIncremental();
        
        loadSearchFlags();
        
        if (FindReplaceDialog2.instance != null) {
        	FindReplaceDialog2.instance.close();
        }
        
        lastText = searchField.getText();
        
        if (hasAnnotation) {
        	resetHighlight(editor);
        }
        if (editController != null) {
        	editController.setTextBoxOwned(highlightMatches);
        }
		
		runSearch();
	}
	
	/**
	 * A match inside a run that has flag 277, or that has a pinyin element and is longer than one,
	 * grows to the whole run. For a run from 20 to 26, a match starting at 22 becomes 20 up to
	 * getRunEnd(20). For an inline object, tracking is turned off and the caret moved to start
	 * first when the current selection start is of type 1 or 2.
	 */
	public void selectRange(TextEditor editor, long start, long end) {
		DocumentModel doc = editor.getDocument();
		CellFormat format = doc.getEditor();
		TextRun run = doc.getLeafElement(start);
		if(format.isFlag277(run) || (null != format.getPinyinElement(run) && run.getLength(doc) > 1L)) {
			start = doc.getRunStart(start);
			end = doc.getRunEnd(start);
		}
		if(SelectionUtil.isInlineObjectAt(editor, start)) {
			int position = getPositionType(editor.getSelectionStart());
			if(position == 1 || position == 2) {
				editor.setTracking(false);
				editor.getCaret().setPosition(start);
			}
		}
		SelectionUtil.selectRange(editor,start,end,false);
	}
	
	/**
	 * Moves to the match before the current one, wrapping from the first to the last. Stale
	 * results are searched again first, and if that finds nothing the no-match state is shown.
	 * Above 100 hits it scans the pairs; otherwise it steps through the rendered rows, falling
	 * back to findMatchStart when no usable row is focused.
	 */
	public void findPrevious() {
		
		Long start;
        Long end;
		if(pausedLabel.isVisible()) {
			reapplySearch();
		}
		int count = editController.getCount();
		boolean flag = pausedLabel.isVisible();
		if(count == 0 && flag) {
			prevButton.setVisible(false);
            nextButton.setVisible(false);
            pausedLabel.setVisible(false);
            noMatchLabel.setVisible(true);
            resultList.showNotFound();
			return;
		}
		EPanel contentPanel = resultList.getContentPanel();
		ResultItem[] items = resultList.getResultItems();
		TextEditor editor = EditorHelper.getActiveEditor(host);
		if(count > 100) {
			if(flag) {
				pausedLabel.setVisible(false);
                countLabel.setText(count + "个结果");
                countLabel.setVisible(true);
                resultList.showTooManyResults();
			}
			Vector items2 = matches;
			long pos = editor.getCaret().getDot();
			// Scans the pairs backwards for the first one that ends before the caret. With pairs
			// 5–8, 20–24 and 40–43 and the caret at 30, index 5 (end 43) fails and index 3 (end
			// 24) matches, so 20–24 is selected as result 3/2+1 = 2.
			int i = items2.size() - 1;
			if(i >= 0) {
				do {
					start = (Long)items2.get(i - 1);
					end = (Long)items2.get(i);
					if(end < pos) {
						String text = "第" + String.valueOf(i/2 + 1) + "个结果" + "," 
								+ "共" + items2.size()/2 + "个结果";
						countLabel.setText(text);
                        selectRange(editor, start.longValue(), end.longValue());
                        return;
					}
					i -= 2;
				}while(i >= 0);
			}
			// If no pair ends before the caret, the search wraps to the end of the list and
			// reports result M of M.
			start = (Long) items2.get(items2.size() - 1);
	        end = (Long) items2.get(items2.size() - 2);
	        String text = "第" + String.valueOf(items2.size()/2) + "个结果" + "," 
					+ "共" + items2.size()/2 + "个结果";
	        countLabel.setText(text);
	        selectRange(editor, start.longValue(), end.longValue());
	        return;
		}
		int d = resultList.getWidth();
		int d1 = resultList.getHeight() - UIConstants.DPIAdjust(30);
		int height = 0;
		int isSelected = 1;
		// When no rows are rendered, the search runs and the rows are built first, so items can be
		// indexed below.
		if(items == null) {
            searchCurrentText(false);
            resultList.renderResults(true);
            items = resultList.getResultItems();
        }
		count = items.length;
		int i = resultList.findSelectedIndex(items);
		// The focused row is trusted only when the caret's position type equals the previous row's
		// type, or the previous and focused rows differ in type. Otherwise its focus is dropped
		// and the position comes from findMatchStart instead.
		if(i > -1) {
            long s = editor.getCaret().getDot();
            long s1 = i != 0 ? items[i - 1].startPos : items[count-1].startPos;
            long s2 = items[i].startPos;
            if (getPositionType(s) == getPositionType(s1) || 
                    getPositionType(s1) != getPositionType(s2)) {
                isSelected = 1;
            } else {
                isSelected = 0;
                items[i].setFocused(false);
            }
		}
		if(i > -1 && isSelected != 0) {
			int j;
			// Adds the heights of the rows from the last one up to the focused one, to decide
			// whether the target row is below the visible area (list height minus 30 scaled
			// units).
			for(j = count - 1; j >= i; j--) {
	            height += items[j].getHeight();
	        }
			// From the first row it wraps to the last one and scrolls that row into view.
			if(i == 0) {
				String text = "第" + count + "个结果" + "," 
						+ "共" + count + "个结果";
				countLabel.setText(text);
				start = items[count - 1].startPos;
		        end = items[count - 1].endPos;
		        Anchor anchor = locateRange(editor, start, end, currentMatch);
		        selectRange(editor, start, end);
		        currentMatch = anchor.getIndex();
		        items[0].setFocused(false);
		        items[count - 1].setFocused(true);
		        contentPanel.scrollRectToVisible(new Rectangle(0, items[count - 1].getY(), d, items[count - 1].getHeight()));
		        repaint();
		        return;
			}
			// Moving from row i to row i−1 gives the one-based ordinal i, so going from row 3 to
			// row 2 is labelled as result 3.
			String text = "第" + i + "个结果" + "," 
					+ "共" + count + "个结果";
			countLabel.setText(text);
			start = items[i - 1].startPos;
	        end = items[i - 1].endPos;
	        Anchor anchor = locateRange(editor, start, end, currentMatch);
	        selectRange(editor, start, end);
	        currentMatch = anchor.getIndex();
	        items[i].setFocused(false);
	        items[i - 1].setFocused(true);
	        if(i > 0 && height + items[i - 1].getHeight() > d1) {
	        	contentPanel.scrollRectToVisible(new Rectangle(0, items[i - 1].getY(), d, items[i].getHeight() + items[i - 1].getHeight()));
	        }
	        repaint();
	        return;
		}
		// With no focused row it goes to the row just before the one that starts at
		// findMatchStart, wrapping at row 0. If no row has that start, nothing is selected.
		Long start2 = findMatchStart(selectedPos);
		int j = count - 1;
		while(j >= 0) {
			height += items[j].getHeight();
			if(start2 != items[j].startPos) {
				j--;
			}else if(j == 0) {
				String text = "第" + count + "个结果" + "," 
						+ "共" + count + "个结果";
				countLabel.setText(text);
				start = items[count - 1].startPos;
		        end = items[count - 1].endPos;
		        Anchor anchor = locateRange(editor, start, end, currentMatch);
		        selectRange(editor, start, end);
		        currentMatch = anchor.getIndex();
		        items[0].setFocused(false);
		        items[count - 1].setFocused(true);
		        contentPanel.scrollRectToVisible(new Rectangle(0, items[count - 1].getY(), d, items[count - 1].getHeight()));
		        repaint();
		        return;
			}else {
				String text = "第" + j + "个结果" + "," 
						+ "共" + count + "个结果";
				countLabel.setText(text);
				start = items[j - 1].startPos;
		        end = items[j - 1].endPos;
		        Anchor anchor = locateRange(editor, start, end, currentMatch);
		        selectRange(editor, start, end);
		        currentMatch = anchor.getIndex();
		        items[j].setFocused(false);
		        items[j - 1].setFocused(true);
		        if(j > 0 && height + items[j - 1].getHeight() > d1) {
					contentPanel.scrollRectToVisible(new Rectangle(0, items[j - 1].getY(), d, items[j].getHeight() + items[j - 1].getHeight()));
				}
		        repaint();
		        return;
			}
		}
	}
	
	/**
	 * Moves to the match after the current one, wrapping from the last to the first. The steps
	 * mirror findPrevious, except that the fallback selects the row holding findMatchStart itself
	 * rather than the next one.
	 */
	public void findNext() {
		
		Long start;
        Long end;
		if(pausedLabel.isVisible()) {
			reapplySearch();
		}
		int count = editController.getCount();
		boolean flag = pausedLabel.isVisible();
		if(count == 0 && flag) {
			prevButton.setVisible(false);
            nextButton.setVisible(false);
            pausedLabel.setVisible(false);
            noMatchLabel.setVisible(true);
            resultList.showNotFound();
			return;
		}
		EPanel contentPanel = resultList.getContentPanel();
		ResultItem[] items = resultList.getResultItems();
		TextEditor editor = EditorHelper.getActiveEditor(host);
		if(count > 100) {
			if(flag) {
				pausedLabel.setVisible(false);
                countLabel.setText(count + "个结果");
                countLabel.setVisible(true);
                resultList.showTooManyResults();
			}
			Vector items2 = matches;
			long pos = editor.getCaret().getDot();
			// Takes the first pair that ends after the caret. With pairs 5–8, 20–24 and 40–43 and
			// the caret at 30, that is 40–43, reported as result 3 of 3; with the caret at 50 it
			// wraps to the first pair.
			for(int i = 0; i < items2.size(); i += 2) {
				start = (Long)items2.get(i);
				end = (Long)items2.get(i + 1);
				if(end > pos) {
					String text = "第" + String.valueOf(i/2 + 1) + "个结果" + "," 
							+ "共" + items2.size()/2 + "个结果";
					countLabel.setText(text);
                    selectRange(editor, start.longValue(), end.longValue());
                    return;
				}
			}
			start = (Long) items2.get(0);
	        end = (Long) items2.get(1);
	        String text = "第1个结果,共" + items2.size()/2 + "个结果";
	        countLabel.setText(text);
	        selectRange(editor, start.longValue(), end.longValue());
	        return;
		}
		int d = resultList.getWidth();
		int d1 = resultList.getHeight() - UIConstants.DPIAdjust(30);
		int height = 0;
		int isSelected = 1;
		if(items == null) {
            searchCurrentText(false);
            resultList.renderResults(true);
            items = resultList.getResultItems();
        }
		count = items.length;
		int i = resultList.findSelectedIndex(items);
		if(i > -1) {
			long s = editor.getCaret().getDot();
			// For the last row, the type comparison uses row 0, because the move will wrap there.
			long s1 = i != count - 1 ? items[i + 1].startPos : 
			items[0].startPos;
            long s2 = items[i].startPos;
            if (getPositionType(s) == getPositionType(s1) || 
                    getPositionType(s1) != getPositionType(s2)) {
                isSelected = 1;
            } else {
                isSelected = 0;
                items[i].setFocused(false);
            }
		}
		if(i > -1 && isSelected != 0) {
			int j;
			for(j = 0; j <= i; j++) {
	            height += items[j].getHeight();
	        }
			if(i == count - 1) {
				String text = "第1个结果,共" + count + "个结果";
				countLabel.setText(text);
				start = items[0].startPos;
		        end = items[0].endPos;
		        Anchor anchor = locateRange(editor, start, end, currentMatch);
		        selectRange(editor, start, end);
		        currentMatch = anchor.getIndex();
		        items[i].setFocused(false);
		        items[0].setFocused(true);
		        contentPanel.scrollRectToVisible(new Rectangle(0, items[0].getY(), d, items[0].getHeight()));
		        repaint();
		        return;
			}
			// Moving from row i to row i+1 gives the one-based ordinal i+2.
			String text = "第" + (i + 2) + "个结果" + "," 
					+ "共" + count + "个结果";
			countLabel.setText(text);
			start = items[i + 1].startPos;
	        end = items[i + 1].endPos;
	        Anchor anchor = locateRange(editor, start, end, currentMatch);
	        selectRange(editor, start, end);
	        currentMatch = anchor.getIndex();
	        items[i].setFocused(false);
	        items[i + 1].setFocused(true);
	        if(i < count - 1 && height + items[i + 1].getHeight() > d1) {
	        	contentPanel.scrollRectToVisible(new Rectangle(0, items[i].getY(), d, items[i].getHeight() + items[i + 1].getHeight()));
	        }
	        repaint();
	        return;
		}
		Long start2 = findMatchStart(selectedPos);
		int j = 0;
		while(j < count) {
			height += items[j].getHeight();
			if(start2 != items[j].startPos) {
				j++;
			}else {
				String text = "第" + (j + 1) + "个结果" + "," 
						+ "共" + count + "个结果";
				countLabel.setText(text);
				start = items[j].startPos;
		        end = items[j].endPos;
		        Anchor anchor = locateRange(editor, start, end, currentMatch);
		        selectRange(editor, start, end);
		        currentMatch = anchor.getIndex();
		        items[j].setFocused(true);
		        if(j > 0 && j < count && height + items[j].getHeight() > d1) {
					contentPanel.scrollRectToVisible(new Rectangle(0, items[j - 1].getY(), d, items[j - 1].getHeight() + items[j].getHeight()));
				}
		        repaint();
				return;
			}
		}
	}
	
	/**
	 * Works out the next match for the Enter key and returns its start and end without selecting
	 * it; it does update the label, the row focus and the list scroll. Unlike findNext there is no
	 * position-type check on the focused row. It returns null when no row starts at
	 * findMatchStart.
	 */
	public Long[] advanceSelection() {
		Long range[] = new Long[2];
		int count = editController.getCount();
		int d1 = resultList.getHeight() - UIConstants.DPIAdjust(30);
		int height = 0;
		EPanel contentPanel = resultList.getContentPanel();
		Long start;
        Long end;
		if(count > 100) {
			Vector items2 = matches;
			long pos = editor.getCaret().getDot();
			for(int i = 0; i < items2.size(); i += 2) {
				end = (Long)items2.get(i + 1);
				if(end > pos) {
					range[0] = (Long) items2.get(i);
		            range[1] = end;
		            String text = "第" + String.valueOf(i/2 + 1) + "个结果" + "," 
							+ "共" + items2.size()/2 + "个结果";
		            countLabel.setText(text);
		            return range;
				}
			}
			range[0] = (Long) items2.get(0);
	        range[1] = (Long) items2.get(1);
	        String text = "第1个结果,共" + items2.size()/2 + "个结果";
	        countLabel.setText(text);
	        return range;
		}
		// This path needs rendered rows; keyPressed reaches it only after a search that found at
		// most 100 hits.
		ResultItem[] items = resultList.getResultItems();
		int count2 = items.length;
		int i = resultList.findSelectedIndex(items);
		if(i > -1) {
			int j;
			for(j = 0; j <= i; j++) {
	            height += items[j].getHeight();
	        }
			if(i == count2 - 1) {
				String text = "第1个结果,共" + count2 + "个结果";
				countLabel.setText(text);
		        items[count2 - 1].setFocused(false);
		        items[0].setFocused(true);
		        range[0] = items[0].startPos;
		        range[1] = items[0].endPos;
		        contentPanel.scrollRectToVisible(new Rectangle(0, items[0].getY(), panelWidth, items[0].getHeight()));
		        repaint();
		        return range;
			}
			String text = "第" + (i + 2) + "个结果" + "," 
					+ "共" + count2 + "个结果";
			countLabel.setText(text);
	        items[i].setFocused(false);
	        items[i + 1].setFocused(true);
	        range[0] = items[i + 1].startPos;
	        range[1] = items[i + 1].endPos;
	        if(height + items[i + 1].getHeight() > d1 && i < count2 - 1) {
	        	contentPanel.scrollRectToVisible(new Rectangle(0, items[i].getY(), panelWidth, items[i].getHeight() + items[i + 1].getHeight()));
	        }
	        repaint();
	        return range;
		}
		start = findMatchStart(selectedPos);
		int j = 0;
		while(j < count2) {
			height += items[j].getHeight();
			if(start != items[j].startPos) {
				j++;
			}else {
				String text = "第" + (j + 1) + "个结果" + "," 
						+ "共" + count2 + "个结果";
				countLabel.setText(text);
		        items[j].setFocused(true);
		        range[0] = items[j].startPos;
		        range[1] = items[j].endPos;
		        if(j > 0 && j < count2 && height + items[j].getHeight() > d1) {
					contentPanel.scrollRectToVisible(new Rectangle(0, items[j - 1].getY(), panelWidth, items[j - 1].getHeight() + items[j].getHeight()));
				}
		        repaint();
				return range;
			}
		}
		return null;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Object obj = e.getSource();
		Color click_bg = new Color(197, 197, 197);
		// Gives visual feedback on press; actionPerformed sets the same background after the
		// click.
		if(obj == searchButton) {
			searchButton.setBackground(click_bg);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		CallbackHandler han = host.getHandler();
		// The field can be used only while the host's handler is a DocumentPanel; otherwise
		// hovering disables it.
		if(e.getSource() == searchField) {
			if(han instanceof DocumentPanel) {
				searchField.setEnabled(true);
				searchField.setFocusable(true);
			}else {
				searchField.setEnabled(false);
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource() == searchField) {
			return;
		}
	}
	
	/**
	 * Static sets and vectors are created once and then shared by every later panel; the instance
	 * vectors are created for each panel.
	 */
	private void initCollections() {
		
		if(findOptions == null) {
			findOptions = new AttributeSet2();
		}
		if(backOptions == null) {
			backOptions = new AttributeSet2();
		}
		if(searchPattern == null) {
			searchPattern = new AttributeSet2();
		}
		if(replacePattern == null) {
			replacePattern = new AttributeSet2();
		}
		if(history == null) {
			history = new Vector();
		}
		if(replaceItem == null) {
			recentTexts = new Vector();
		}
		if(undoStack == null) {
			undoStack = new Vector();
		}
		if(redoStack == null) {
			redoStack = new Vector();
		}
		if(markers == null) {
			markers = new Vector();
		}
		if(bookmarks == null) {
			bookmarks = new Vector();
		}
		
	}
	
	/**
	 * Overridable; it resets viewMode to normalMode and builds a controller tied to the host and
	 * this panel.
	 */
	protected EditController createSearcher() {
		viewMode = normalMode;
		return new EditController(getHost(), this);
	}
	
    public AppContext2 getHost() {
		return host;
	}
    
    /**
     * Replaces the whole mask, including the mode bits set by applyMode; the next search still
     * rewrites the option bits through loadSearchFlags.
     */
    public void setSearchFlags(int flags) {
    	this.searchFlags = flags;
    }
    
    private void initSearchState() {
    	if(((MarkManager)editor.getDocument().getHandler(0)).getMarksOfType(16) != null) {
    		hasAnnotation = true;
    	}
    	
    	// A non-empty selection in the editor becomes the starting pattern when it passes
    	// isSearchable. Since lastText is static, this overwrites the pattern for every panel.
    	if(editController.getSelStart() != editController.getSelEnd()) {
    		String s = editController.getSelectedText();
    		
    		if(isSearchable(s)) {
    			lastText = s;
    		}
    	}
    	
    	setMode(2);
    }
    
    /**
     * Accepts a single character above '\017' that is not a space or ideographic space, or text
     * made only of letters and digits, with surrogate pairs judged as one code point. "ab1" and
     * "-" pass, "a b" fails, and an empty string passes because the loop never runs.
     */
    private boolean isSearchable(String text) {
        int length = text.length();
        if (length == 1 && text.charAt(0) > '\017' && text.charAt(0) != ' ' && text.charAt(0) != '\u3000') {
            return true;
        }
        for (int i = 0; i < length; ++i) {
            if (i + 1 < length && SelectionUtil.isSurrogatePair(text.charAt(i), text.charAt(i + 1))) {
                if (!Character.isLetterOrDigit(Character.toCodePoint(text.charAt(i), text.charAt(i + 1)))) {
                    return false;
                }
                ++i;
                continue;
            }
            if (Character.isLetterOrDigit(text.charAt(i))) continue;
            return false;
        }
        return true;
    }
    
    /**
     * Opens and closes one edit on the editor with automatic repainting turned off.
     */
    private void finishEditing(TextEditor editor) {
    	if(editor != null) {
    		editor.beginEdit();
    		editor.setAutoRepaint(false);
    		editor.endEdit();
    	}
    }
    
    /**
     * Checks each '^' escape in lastText; it returns true after showing a message when the pattern
     * must be rejected, and false when it is accepted. For "a^pb" in wildcard mode, 'p' is a
     * wildcard character, so it is rejected. In other modes 'p' is valid, the scan moves past the
     * pair, finds no more '^' and accepts.
     */
    private boolean validatePattern(boolean search) {
        int i = 0;
        String pattern = search ? lastText : null;
        // The message argument is the field label cut off before '('.
        String suffix = (search ? " 查找内容(N):" : " 替换内容(I):").trim();
        int paren = suffix.indexOf('(');
        if (paren != -1) {
            suffix = suffix.substring(0, paren);
        }
        int length = pattern.length();
        int j;
        for (; i < length; i = j + 2) {
            j = pattern.indexOf('^', i);
            if (j == -1) {
                return false;
            }
            // In wildcard mode a trailing '^' is rejected; otherwise a trailing '^' is skipped and
            // the loop ends.
            if (search && regexMode && j + 1 == length) {
                MessageBox.showMessage("w10893", "^", "");
                return true;
            }
            if (j + 1 < length) {
                char c = pattern.charAt(j + 1);
                if (search && regexMode && isWildcardChar(c)) {
                    MessageBox.showMessage("w10893", pattern.substring(j, j + 2), "");
                    return true;
                }
                if (!isValidRegexChar(c, search)) {
                    MessageBox.warnWithArgs("w11876", pattern.substring(j, j + 2), suffix, true);
                    return true;
                }
            }
        }
        editController.getCount();
        return false;
    }
    
    /**
     * Digits and the first group are valid after '^' in both search and replace; the second group
     * only in search, and 'c' and '&' only in replace.
     */
    private boolean isValidRegexChar(char ch, boolean search) {
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        if (ch == 'p' || ch == 't' || ch == '^' || ch == '%' || ch == 'v' || ch == 'n' || ch == 'i' || ch == '+' || ch == '=' || ch == 'l' || ch == 'm' || ch == 's') {
            return true;
        }
        if (ch == '?' || ch == '#' || ch == '$' || ch == 'e' || ch == 'd' || ch == 'f' || ch == 'g' || ch == 'b' || ch == 'w' || ch == 'u' || ch == 'o') {
            return search;
        }
        if (ch == 'c' || ch == '&') {
            return !search;
        }
        return false;
    }
    
    private boolean isWildcardChar(char cHar) {
        if (cHar == 'p' || cHar == '?' || cHar == '#' || cHar == '$' || cHar == 'e' || cHar == 'd' || cHar == 'f' || cHar == 'g' || cHar == 'b' || cHar == 'w' || cHar == 'u' || cHar == 'o' || cHar == 'c' || cHar == '&') {
            return true;
        }
        // Fullwidth digits U+FF10 to U+FF19 also count as wildcard characters.
        return cHar >= '\uff10' && cHar <= '\uff19';
    }
    
    /**
     * The controller is given the pattern, the editor and the header and footer setup before
     * anything else, so validatePattern and collectRangesWith work on the current document. Bit 29
     * of searchFlags is cleared on every run.
     */
    private void runSearch() {
    	editController.setText(lastText);
    	editController.setDocument(editor);
    	editController.initHeadersAndFooters();
        searchFlags &= 0xdfffffff;
        // A rejected pattern leaves matches null, which search treats as zero hits.
        if (validatePattern(true)) {
        	matches = null;
            return;
        }
		matches = editController.collectRangesWith(searchFlags, lastText, searchPattern, findOptions, false);
        boolean alterFlag = matches == null;
        // After collection the editor gets one edit cycle and the toolbar state is refreshed.
        if (editor != null) {
            finishEditing(editor);
            ToolbarMenuButton.refreshDocument(host);
        }
        // The annotation state is read again, so the next search knows whether marks of type 16
        // must be cleared.
        hasAnnotation = ((MarkManager)editor.getDocument().getHandler(0)).getMarksOfType(16) != null;
    }
    
    /**
     * Zeroing the controller count makes later getCount calls report no hits, which sends
     * incremental Enter back through search.
     */
    private void resetHighlight(TextEditor editor) {
    	clearAnnotationFlag(editor);
    	editController.setCount(0);
    }
    
    public void clearAnnotationFlag(TextEditor editor) {
    	// Marks of type 16 are removed only while the editor's view state mode is 1; otherwise
    	// nothing is cleared or repainted.
    	if(editor != null && editor.getViewState().mode == 1) {
    		((MarkManager)editor.getDocument().getHandler(0)).removeMarksOfType(16, false);
    		editor.repaint();
    	}
    }

    public Vector getMatches() {
        return matches;
    }
    
    /**
     * Because searchMode is static, once any panel reaches mode 1 every later call keeps mode 1
     * and applies it instead of the requested mode.
     */
    private void setMode(int mode) {
    	if (searchMode != 1) {
            searchMode = mode;
        }
        applyMode(searchMode);
    }
    
    /**
     * -49 clears bits 16 and 32 before one of them is set, so exactly one of them is on for modes
     * 1 and 2, and neither for mode 0. For example 0x820200 with mode 2 becomes 0x820220.
     */
    private void applyMode(int mode) {
    	if(mode == 0) {
    		searchFlags &= -49;
    	}else if(mode == 1) {
    		searchFlags &= -49;
    		searchFlags |= 16;
    	}else if(mode == 2) {
    		searchFlags &= -49;
    		searchFlags |= 32;
    	}
    }
	
}
