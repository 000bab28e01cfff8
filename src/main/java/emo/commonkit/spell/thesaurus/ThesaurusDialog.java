/*
 * Looks up a word in the thesaurus session obtained from the kit. It lists the word's meanings in
 * one list and the synonyms of the selected meaning in another, and writes a chosen word back into
 * the editor's document. Construction builds the backing Vectors and widgets, reads the word or
 * selection from the kit, selects that range in the editor and runs the first lookup. Each lookup
 * goes through fillLists and updateSynonyms, which refill the shared Vectors behind the two lists,
 * then records the word in the combo history and on a back stack that the Previous button pops.
 * Replace swaps the original word for the field text and keeps its character attributes; Insert
 * removes the selection and inserts the field text. The key, text, list and mouse listeners keep
 * the enabled state of the buttons in step with the word field.
 */
package emo.commonkit.spell.thesaurus;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.StyleUtil;
import app.editor.input.SelectionUtil;
import app.doc.util.EditorHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.border2.TableHelper;
import app.ui.view.support.ViewSupport;
import app.layout.page.ShapeNode;
import g.a2.b.text.TextElement;
import g.a2.b.text.ToolAction;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import ui.LayoutMetrics;
import layout.dialog.Binder;

import app.base.util.collect.sets.AttrOps;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Thesaurus dialog: look up synonyms and replace/insert them into the document.
 */
public class ThesaurusDialog extends EDialog implements ActionListener,
                                                         KeyListener, ListSelectionListener, MouseListener, TextEventListener
{
    /**
     * Static, so it is shared by every dialog; it is passed into init and replaced by init's
     * result, which lets a later dialog start from the height that was last used.
     */
    private static int lastFrameHeight = 0;

    /**
     * Word reported by the kit for the caret or selection; replaceWord removes exactly
     * englishWord.length() characters starting at wordStart.
     */
    private String englishWord = "";
    /**
     * Document offset of englishWord; replaceWord and insertWord move it to the tracked position
     * of a layout-cache mark after they edit.
     */
    private long wordStart = 0;

    private EPanel contentPanel;

    /**
     * After a lookup these counts are forced to zero when the first entry is the not-found
     * placeholder, so a placeholder row never counts as a result.
     */
    private int categoryCount = 0;
    private int synonymCount = 0;

    private ELabel lookupLabel, meaningLabel;
    /**
     * Both labels carry the same text and sit at the same position on the word field;
     * updateButtons keeps exactly one of them visible.
     */
    private ELabel replaceLabel, emptyReplaceLabel;
    private EList categoryList, synonymList;
    private EButton replaceButton, insertButton, lookupButton, previousButton;

    private EComboBox lookupCombo;
    private ETextField wordField;
    /**
     * Set by goBack so that the next lookup takes its history branch, which clears the flag again.
     */
    private boolean fromHistory;
    private int comboIndex;

    /**
     * Backing data of categoryList; wordKeys runs alongside it and holds the thesaurus key for
     * each row, which updateSynonyms reads by the selected index.
     */
    private Vector categoryNames;
    /**
     * Backing data of synonymList; after fillLists it always holds at least one entry, the
     * placeholder when nothing was found.
     */
    private Vector synonyms;
    private Vector lookupHistory;
    /**
     * Placeholder row shown in either list when a lookup finds nothing; every handler compares
     * against it by equality to treat such rows as empty.
     */
    private final String notFoundText = "[Not found.]";
    private Vector wordKeys;
    private CompositeThesaurus thesaurus;
    private ThesaurusKit kit;
    /**
     * Starts true and is cleared by lookup; while it is false, updateButtonStates marks
     * hasPrevious whenever the field holds text.
     */
    private boolean recordHistory = true;
    /**
     * Still false during the constructor's first lookup and set to true only after init, so
     * fillLists shows its not-found message only for later lookups.
     */
    private boolean showNotFoundMessage;
    /**
     * True until the first lookup, and set again when goBack empties the stack; while it is true,
     * updateButtons keeps Previous disabled.
     */
    private boolean atStart = true;
    private TextEditor editor;
    /**
     * Words that earlier lookups replaced; lookup pushes the outgoing currentWord and goBack pops
     * it to look that word up again.
     */
    private Stack backStack;
    private boolean hasPrevious;
    /**
     * Null until the first lookup and reset to null after a back step, so the next lookup pushes
     * nothing for the word that was just restored.
     */
    private String currentWord;

    public ThesaurusDialog(ThesaurusKit kit, Frame frame, boolean modal, TextEditor editor)
    {
        super(frame, modal);

        this.kit = kit;
        this.editor = editor;
        thesaurus = kit.getSession();

        // The Vectors must exist before initComponents, because the combo and both lists are built
        // over them.
        initLists();
        initComponents();

        // The stack must exist before initFromSelection, since the lookup run there may push onto
        // it.
        backStack = new Stack();
        initFromSelection();

        // The dialog height is taken from the Cancel button's vertical position plus the bottom
        // margin.
        lastFrameHeight = init(lastFrameHeight, Binder.dialogWidth, cancel.getY() + LayoutMetrics.bottomMargin);
        showNotFoundMessage = true;
        wordField.requestFocus();
        show();
    }

    private void initLists()
    {
        wordKeys = new Vector();
        categoryNames = new Vector();
        synonyms = new Vector();
        lookupHistory = new Vector();
    }

    private void initComponents()
    {
        setTitle("\u8bcd\u5178: English(U.S.)");

        contentPanel = new EPanel();
        contentPanel.setBorder(null);

        replaceLabel = new ELabel("\u66ff\u6362\u4e3a\u540c\u4e49\u8bcd(S):", 'S');
        emptyReplaceLabel = new ELabel("\u66ff\u6362\u4e3a\u540c\u4e49\u8bcd(S):", 'S');

        // X offset of the second column: one field width plus the gap between columns.
        int col2 = Binder.fieldWidth + Binder.columnGap;
        wordField = new ETextField("", Binder.fieldWidth);
        // The word field, both replace labels and the synonym list all use the second column,
        // while the lookup combo and the meaning list use the first.
        wordField.added(contentPanel, col2, 0, replaceLabel, Binder.fieldLabelWidth + UIConstants.DPIAdjust(19), this);
        wordField.added(contentPanel, col2, 0, emptyReplaceLabel, Binder.fieldLabelWidth + UIConstants.DPIAdjust(19), this);
        wordField.addKeyListener(this);
        wordField.getTextModel().addTextEventListener(this);

        lookupLabel = new ELabel("\u67e5\u9605(U):", 'u');
        lookupCombo = new EComboBox(lookupHistory, Binder.comboWidth);
        lookupCombo.added(contentPanel, 0, 0, lookupLabel, Binder.comboLabelWidth + UIConstants.DPIAdjust(19), this);

        meaningLabel = new ELabel("\u542b\u4e49(M):", 'M');
        categoryList = new EList(categoryNames, Binder.meaningListWidth,
                                 Binder.meaningListHeight, true);
        categoryList.added(contentPanel, 0, LayoutMetrics.topMargin + LayoutMetrics.labelGap, meaningLabel, -1, this);

        synonymList = new EList(synonyms, Binder.synonymListWidth, Binder.synonymListHeight, true);
        synonymList.added(contentPanel, col2, LayoutMetrics.topMargin + LayoutMetrics.labelGap);

        // Vertical position of the button row, placed one spacing below the synonym list.
        int buttonY = LayoutMetrics.topMargin + LayoutMetrics.labelGap + Binder.synonymListHeight + LayoutMetrics.buttonSpacing;
        replaceButton = new EButton("\u66ff\u6362(R)", 'R');
        // Replace and Insert share one position; initFromSelection makes exactly one of them
        // visible, and the other handlers only ever enable the visible one.
        replaceButton.added(panel, 0, buttonY, this);

        insertButton = new EButton("\u63d2\u5165(R)", 'r');
        insertButton.added(panel, 0, buttonY, this);

        lookupButton = new EButton("\u67e5\u9605(L)", 'L');
        lookupButton.added(panel, Binder.lookupButtonX, buttonY, this);

        previousButton = new EButton("\u4e0a\u4e00\u4e2a(P)", 'P');
        previousButton.added(panel, col2, buttonY, this);

        cancel = new EButton("\u53d6\u6d88");
        cancel.added(panel, col2 + Binder.synonymListWidth - LayoutMetrics.buttonInset, buttonY);

        contentPanel.setSize(Binder.panelWidth, Binder.panelHeight);
        panel.add(contentPanel);

        cancel.addActionListener(this);

        lookupButton.addActionListener(this);
        previousButton.addActionListener(this);
        replaceButton.addActionListener(this);
        insertButton.addActionListener(this);
        // actionPerformed handles combo events only while the combo has focus, so selections set
        // by code while focus is elsewhere do not start a history lookup.
        lookupCombo.addActionListener(this);

        categoryList.addListSelectionListener(this);
        categoryList.addMouseListener(this);

        synonymList.addListSelectionListener(this);
        synonymList.addMouseListener(this);

        ViewSupport.install(editor.getComponent());
    }

    /**
     * Takes the word and its start offset from the kit and mirrors the target range in the editor:
     * the existing selection when the kit reports one, otherwise the word's own span.
     */
    private void initFromSelection()
    {
        englishWord = kit.getEnglishWord(editor);
        wordStart = kit.getWordStart();

        if (kit.getSelectStatus())
        {
            editor.select(editor.getSelectionStart(), editor.getSelectionEnd());
        }
        else
        {
            editor.select(wordStart, wordStart + englishWord.length());
        }

        // Initially the empty-field label shows, and Lookup and Previous wait until there is text
        // or history.
        replaceLabel.setVisible(false);
        lookupButton.setEnabled(false);
        previousButton.setEnabled(false);

        // With no word there is nothing to replace, so the dialog switches to Insert mode,
        // disabled until text is entered; otherwise it stays in Replace mode and looks the word up
        // at once.
        if ("".equals(englishWord) || englishWord == null)
        {
            replaceButton.setVisible(false);
            insertButton.setVisible(true);
            insertButton.setEnabled(false);
        }
        else
        {
            insertButton.setVisible(false);
            replaceButton.setVisible(true);
            lookup(englishWord);
            updateButtons();
        }
    }

    /**
     * Fills both lists for the word, puts the first synonym into the word field, and updates the
     * history. Example: looking up "big" and then "large" first sets currentWord to "big" with
     * nothing pushed, then pushes "big". A back step pops "big" and takes the history branch; the
     * stack is now empty, so "big" is pushed back, atStart becomes true and Previous turns off.
     */
    private void lookup(String word)
    {
        boolean notFound = false;
        atStart = false;

        if (!"".equals(word))
        {
            fillLists(word);

            categoryCount = categoryNames.size();
            synonymCount = synonyms.size();
            synonymList.setListData(synonyms);
            categoryList.setListData(categoryNames);

            // Counts are taken before the placeholder check, so a placeholder in the first row
            // reduces the count to zero.
            if ((categoryCount > 0)
                    && categoryNames.elementAt(0).toString().equals(notFoundText))
            {
                categoryCount = 0;
            }
            if ((synonymCount > 0)
                    && synonyms.elementAt(0).toString().equals(notFoundText))
            {
                synonymCount = 0;
            }

            if (synonymCount > 0 || categoryCount > 0)
            {
                String lowerWord = "";
                String firstSynonym = synonyms.elementAt(0).toString();

                if (!firstSynonym.equals(notFoundText))
                {
                    // When something was found, the first synonym becomes the suggested
                    // replacement text.
                    wordField.setText(firstSynonym);
                }
                else
                {
                    notFound = true;
                }
            }
            else
            {
                notFound = true;
            }
        }
        else
        {
            notFound = true;
        }

        if (notFound)
        {
            wordField.setText("");
        }

        // Only a fresh lookup adds to the combo history and the back stack; a lookup started by
        // goBack leaves both alone apart from re-seeding an empty stack.
        if (!fromHistory)
        {
            addToHistory(word);

            if (currentWord != null)
            {
                recordHistory = false;
                hasPrevious = true;
                backStack.push(currentWord);
            }
            currentWord = word;
        }
        else
        {
            fromHistory = false;

            if (backStack.isEmpty())
            {
                hasPrevious = false;
                atStart = true;
                // Re-pushing the restored word keeps the stack non-empty, so a later Previous
                // still has an entry to pop.
                backStack.push(word);
            }

            currentWord = null;
            recordHistory = false;
        }

        // Moves the combo selection to the looked-up word, or to the last history entry when the
        // word is not listed.
        selectComboItem(word);
    }

    /**
     * Enables the visible Replace or Insert button, and Lookup, only when the trimmed field text
     * is non-empty, and picks which replace label to show.
     */
    private void updateButtons()
    {
        String text = wordField.getText().trim();

        if (!"".equals(text))
        {
            if (insertButton.isVisible())
            {
                insertButton.setEnabled(true);
            }
            else
            {
                replaceButton.setEnabled(true);
            }

            lookupButton.setEnabled(true);
            setButton(lookupButton, cancel);
        }
        else
        {
            if (insertButton.isVisible())
            {
                insertButton.setEnabled(false);
            }
            else
            {
                replaceButton.setEnabled(false);
            }

            lookupButton.setEnabled(false);
        }

        // Previous is enabled only when there is something to go back to and the dialog is not at
        // the start of its history.
        previousButton.setEnabled((hasPrevious || !backStack.isEmpty()) && !atStart);

        // The empty-field label shows only when there are no synonyms and the field is blank; in
        // every other case the normal label shows.
        if ((synonymCount == 0) && "".equals(text))
        {
            emptyReplaceLabel.setVisible(true);
            replaceLabel.setVisible(false);
        }
        else
        {
            emptyReplaceLabel.setVisible(false);
            replaceLabel.setVisible(true);
        }
    }

    /**
     * Refills the lists for a word chosen from the combo history. Unlike lookup, it does not add
     * to the history or touch fromHistory, but it still pushes the outgoing currentWord.
     */
    private void selectHistoryWord(String word)
    {
        if (!"".equals(word) && word != null)
        {
            fillLists(word);

            if (currentWord != null)
            {
                backStack.push(currentWord);
            }
            currentWord = word;
            synonymList.setListData(synonyms);
            categoryList.setListData(categoryNames);

            // Element 0 always exists here, because fillLists leaves the placeholder in synonyms
            // when nothing was found.
            String first = synonymList.getModel().getElementAt(0).toString();

            if (!"".equals(first) && !"[Not found.]".equals(first))
            {
                wordField.setText(first);

                if (insertButton.isVisible())
                {
                    if (!insertButton.isEnabled())
                    {
                        insertButton.setEnabled(true);
                    }
                }
                else if (!replaceButton.isEnabled())
                {
                    replaceButton.setEnabled(true);
                }

                if (!lookupButton.isEnabled())
                {
                    lookupButton.setEnabled(true);
                }
            }
            else
            {
                wordField.setText("");
            }
        }
    }

    /**
     * Appends the word only if it is not already present, so the history holds no duplicates, then
     * rebuilds the combo model from the whole Vector.
     */
    private void addToHistory(String word)
    {
        if (lookupHistory.size() == 0 || lookupHistory.indexOf(word) < 0)
        {
            lookupHistory.add(word);
        }

        DefaultComboBoxModel model = new DefaultComboBoxModel(lookupHistory);
        lookupCombo.setModel(model);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (source == lookupButton)
        {
            lookupCurrentWord();
        }
        else if (source == previousButton)
        {
            goBack();
        }
        else if (source == replaceButton)
        {
            // Replace closes the dialog right after editing; insertWord closes the dialog itself,
            // but only on its successful path.
            replaceWord();
            close();
        }
        else if (source == insertButton)
        {
            insertWord();
        }
        else if (source == lookupCombo && lookupCombo.hasFocus())
        {
            onLookupComboSelected();
        }

        // Every button or combo event ends by returning focus to the editor.
        if (editor != null)
        {
            editor.restoreFocus();
        }
    }

    private void onLookupComboSelected()
    {
        String text = "";
        Object item = null;

        Object selected = lookupCombo.getSelectedItem();

        if (selected == null)
        {
            return;
        }

        String word = selected.toString();
        comboIndex = lookupCombo.getSelectedIndex();
        // Previous is enabled whenever an entry other than the first is picked, independent of the
        // back stack.
        previousButton.setEnabled(comboIndex > 0);

        selectHistoryWord(word);
    }

    private void lookupCurrentWord()
    {
        // The field text is trimmed, and a blank field is ignored, so no lookup or history entry
        // is made for whitespace.
        String word = wordField.getText().toString().trim();

        if (!"".equals(word))
        {
            lookup(word);
            updateButtons();
        }
    }

    /**
     * Steps back one word. fromHistory must be set before calling lookup so that lookup does not
     * push this word again.
     */
    private void goBack()
    {
        fromHistory = true;
        String word = "";

        if (!backStack.isEmpty())
        {
            word = backStack.pop().toString();
        }
        else
        {
            previousButton.setEnabled(hasPrevious);
        }

        // With an empty stack the lookup runs on "", which takes the not-found path and clears the
        // word field.
        lookup(word);
        updateButtons();
    }

    /**
     * Replaces the original word at wordStart with the field text inside one named edit. Nothing
     * happens when the text equals the original word.
     */
    private void replaceWord()
    {
        String text = wordField.getText();

        if (!englishWord.equals(text))
        {
            editor.beginEdit();
            DocumentModel docModel = editor.getDocument();
            // The run's attributes are captured before the text is removed, because the removal
            // can take that run away.
            TextRun run = docModel.getLeafElement(wordStart);
            short[] styles = StyleUtil.copyAttrs(run.getRawAttributes(docModel));
            short[] extraStyles = run.getAttrs();
            TextElement element = docModel.getAttrTable().getElement(run.getCachedAttr());

            docModel.removeText(wordStart, englishWord.length());

            if (extraStyles != null)
            {
                if (element != null)
                {
                    // When the run carries extra attributes, a clone of the element is stored with
                    // the merged set rather than the run's own element.
                    element = (TextElement) element.clone();
                }

                styles = StyleUtil.merge(styles, extraStyles);
            }

            AttributeSet2 attrSet = new AttributeSet2(styles);

            if (element != null)
            {
                docModel.getAttrTable().setElement(attrSet, element);

                // While the document is recording, the element change is also fired as a
                // ToolAction command.
                if (docModel.isRecording())
                {
                    int styleValue = StyleUtil.getValue(
                            attrSet.getAttributes(),
                            32733);
                    docModel.fireCommand(new ToolAction(docModel.getDocument(), element,
                                                                  styleValue));
                }
            }

            docModel.insertString(wordStart, text, attrSet);
            // A layout-cache mark tracks wordStart across refreshControl, which may shift text;
            // its position is read back into wordStart and the mark is removed.
            int markerIndex = docModel.getLayoutCache().insert(wordStart, false);

            ContentControls.refreshControl(docModel, wordStart);
            wordStart = docModel.getLayoutCache().getPosition(markerIndex);
            docModel.getLayoutCache().removeMark(markerIndex);
            editor.getCaret().setPosition(wordStart);

            // The inserted text is left selected in the editor.
            editor.select(wordStart, wordStart + text.length());
            editor.setEditName("\u8bcd\u5178");
            editor.endEdit();
        }
    }

    /**
     * Inserts the field text over the current selection, or at wordStart when there is none, then
     * selects the new text and closes the dialog. Protected selections are rejected with a warning
     * before any edit begins.
     */
    private void insertWord()
    {
        if (ContentControls.isProtected(editor,
                                                editor.getSelectionStart(),
                                                editor.getSelectionEnd(), 3))
        {
            editor.getMessenger().showWarning("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            return;
        }

        String text = wordField.getText();

        editor.beginEdit();
        DocumentModel docModel = editor.getDocument();

        if (kit.getSelectStatus())
        {
            TextRun run = docModel.getLeafElement(wordStart);
            long paraStart = docModel.getParagraphStart(wordStart);

            // When the paragraph starts with character code 7, insertion begins one position later
            // and the run there supplies the attributes.
            if (docModel.getCharAt(paraStart) == 7)
            {
                wordStart = paraStart + 1L;
                run = docModel.getLeafElement(wordStart);
            }

            short[] styles = StyleUtil.copyAttrs(
                    run.getRawAttributes(docModel));
            short[] extraStyles = run.getAttrs();
            String selection = editor.getSelectedText();
            SdtController sdt = ContentControls.getFormStore(docModel);
            ShapeElement shapeElement = sdt != null
                    ? sdt.getControlAt(wordStart, false) : null;

            if (shapeElement != null && shapeElement.getType() == 7)
            {
                return;
            }

            // The loop below clips the removal at the boundary of the first range the selection
            // overlaps. Take wordStart 10 with a selection of 20, so selEnd is 30. A range from 25
            // to 40 (last index 39) matches the first test and removes 25-10-1 = 14 characters. A
            // range from 5 to 20 (last index 19) matches the second test and removes 9. A range
            // from 12 to 20 matches only the third test and removes 1.
            long selEnd = wordStart + selection.length();
            ArrayList list = TableHelper.getRanges(docModel);
            boolean merged = false;

            // Only remove up to the boundary of a range the selection overlaps
            for (int i = 0; i < list.size(); i++)
            {
                ShapeNode shape = (ShapeNode) list.get(i);
                long rangeStart = shape.getStart();
                long rangeEnd = shape.getEnd() - 1L;

                if (wordStart <= rangeStart && rangeStart <= selEnd
                        && selEnd <= rangeEnd)
                {
                    docModel.removeText(wordStart, rangeStart - wordStart - 1L);
                    merged = true;
                    break;
                }

                if (rangeStart <= wordStart && wordStart <= rangeEnd
                        && selEnd >= rangeEnd)
                {
                    docModel.removeText(wordStart, rangeEnd - wordStart);
                    merged = true;
                    break;
                }

                if (wordStart <= rangeStart && rangeEnd <= selEnd)
                {
                    docModel.removeText(wordStart, rangeStart - wordStart - 1L);
                    merged = true;
                    break;
                }
            }

            if (!merged)
            {
                // A trailing newline in the selection is kept, so only length minus one characters
                // are removed.
                if (selection.endsWith("\n"))
                {
                    docModel.removeText(wordStart, selection.length() - 1);
                }
                else
                {
                    docModel.removeText(wordStart, selection.length());
                }
            }

            if (extraStyles != null)
            {
                // The attribute is written on a clone so that the run's own array stays unchanged;
                // the value written equals 0x80000000 as an int, which is the value the test
                // compares against.
                if (StyleUtil.getValue(extraStyles, 32733)
                        != 0x80000000)
                {
                    extraStyles = (short[]) extraStyles.clone();
                    StyleUtil.putAttr(extraStyles, 32733,
                                                        -2147483648);
                }

                // Extra attributes are merged in only when the cached attribute's style type is
                // not 10001.
                if (docModel.getAttrTable().getStyleType(run.getCachedAttr()) != 10001)
                {
                    styles = StyleUtil.merge(styles, extraStyles);
                }
            }

            AttributeSet2 attrSet = new AttributeSet2(styles);
            docModel.insertString(wordStart, text, attrSet);
        }
        else
        {
            // Without a selection, the text goes in through the editor at wordStart with null
            // attributes.
            editor.clearSelection();
            editor.insertString(wordStart, text, null);
        }

        // Same mark technique as in replaceWord: wordStart follows any shift caused by
        // refreshControl.
        int markerIndex = docModel.getLayoutCache().insert(wordStart, false);
        ContentControls.refreshControl(docModel, wordStart);
        wordStart = docModel.getLayoutCache().getPosition(markerIndex);
        docModel.getLayoutCache().removeMark(markerIndex);

        ISolidObject[] selectedObjects =
                editor.getShapeMediator().getSelectedObjects();

        if (selectedObjects != null && selectedObjects.length > 0)
        {
            // When the first selected shape object has type 7, the final selection covers one
            // character beyond the inserted text.
            if (selectedObjects[0].getObjectType() == 7)
            {
                editor.select(wordStart, wordStart + text.length() + 1L);
            }
            else
            {
                editor.select(wordStart, wordStart + text.length());
            }
        }
        else
        {
            editor.select(wordStart, wordStart + text.length());
        }

        editor.setEditName("\u8bcd\u5178");
        editor.endEdit();
        close();
    }

    /**
     * Linear search comparing each trimmed history entry with the word; when no entry matches, the
     * last entry is selected.
     */
    private void selectComboItem(String word)
    {
        int size = lookupCombo.getModel().getSize();
        int index = 0;

        for (; index < size; index++)
        {
            if (((String) lookupCombo.getModel().getElementAt(index))
                    .trim().equals(word))
            {
                break;
            }
        }

        if (index >= size)
        {
            lookupCombo.setSelectedIndex(size - 1);
        }
        else
        {
            lookupCombo.setSelectedIndex(index);
        }
    }

    /**
     * Clears the three backing Vectors and refills them from the thesaurus: one display name and
     * one key per meaning, then, if any antonyms were found, a blank row, an "Antonyms:" header
     * and the antonym rows. When nothing is found, both lists get the placeholder, and the message
     * box appears only if showNotFoundMessage is set.
     */
    private void fillLists(String word)
    {
        boolean notFoundCategories = false;
        boolean notFoundSynonyms = false;
        Enumeration meanings = thesaurus.findMeanings(word);

        wordKeys.removeAllElements();
        categoryNames.removeAllElements();
        synonyms.removeAllElements();

        if (meanings.hasMoreElements())
        {
            // Antonyms from all meanings are gathered first and appended only after every meaning
            // row.
            AttrOps collector = new AttrOps();

            while (meanings.hasMoreElements())
            {
                String key = (String) meanings.nextElement();
                wordKeys.addElement(key);
                categoryNames.addElement(kit.categoryNameString(key));

                String antonym = thesaurus.findAntonym(key);

                if (antonym != null)
                {
                    collector.add(antonym);
                }
            }

            if (collector.size() > 0)
            {
                categoryNames.addElement("");
                categoryNames.addElement("Antonyms:");

                for (int pad = 0; pad < 4; pad++)
                {
                    wordKeys.addElement("");
                }

                Enumeration antonyms = collector.elements();

                while (antonyms.hasMoreElements())
                {
                    String key = (String) antonyms.nextElement();
                    categoryNames.addElement(kit.categoryNameString(key));
                    wordKeys.addElement(key);
                }
            }

            categoryList.setListData(categoryNames);
            // Selecting the first meaning and calling updateSynonyms fills synonyms for that
            // meaning; callers then push synonyms into the list.
            categoryList.setSelectedIndex(0);
            updateSynonyms();
        }
        else
        {
            notFoundCategories = true;
            categoryNames.add(0, notFoundText);
            categoryList.setListData(categoryNames);
            // A blank key matches the placeholder row, so updateSynonyms sees it as empty.
            wordKeys.addElement("");
            updateSynonyms();
        }

        if (synonyms.isEmpty())
        {
            notFoundSynonyms = true;
            synonyms.add(0, notFoundText);
            synonymList.setListData(synonyms);
        }

        if (notFoundCategories && notFoundSynonyms && showNotFoundMessage)
        {
            int unusedStart = 0;
            int unusedEnd = 0;
            MessageBox.show("w10447");
        }
    }

    /**
     * Rebuilds synonyms for the selected meaning by looking up the key at the same index in
     * wordKeys. Blank, header and placeholder keys produce a single placeholder row. Enumeration
     * stops at the first null entry, and in the found case the list widget is not updated here.
     */
    private void updateSynonyms()
    {
        int selectedIndex = categoryList.getSelectedIndex();

        // The bounds check is against categoryNames, and nothing changes when no meaning is
        // selected.
        if (selectedIndex < 0 || selectedIndex >= categoryNames.size())
        {
            return;
        }

        Object categoryEntry = wordKeys.elementAt(selectedIndex);

        if (categoryEntry == null)
        {
            return;
        }

        String key = categoryEntry.toString();

        if ("".equals(key) || key.equals("Antonyms:")
                || key.equals(notFoundText))
        {
            synonyms.removeAllElements();
            synonyms.add(notFoundText);
            synonymList.setListData(synonyms);
            return;
        }

        if (key.length() > 0)
        {
            Object unusedEntry = null;
            synonyms.removeAllElements();
            Enumeration found = thesaurus.findSynonyms(key);
            Object entry;

            while (found != null && found.hasMoreElements()
                    && (entry = found.nextElement()) != null)
            {
                synonyms.addElement(entry);
            }
        }
    }

    /**
     * Sets the button states from the field text and from whether the editor still permits editing
     * its current selection ranges. It runs after every key release and every text change in the
     * field.
     */
    private void updateButtonStates()
    {
        String text = "";
        boolean inEditable = false;

        if (editor != null)
        {
            long[] ranges = editor.getSelectionRanges();
            int x = EditorHelper
                    .getCellAlignment(editor.getDocument());
            inEditable = SelectionUtil.isOperationPermitted(editor, x, ranges);
        }

        String typed = wordField.getText();

        // An empty field or a selection that may not be edited disables Lookup, Insert and Replace
        // alike.
        if ("".equals(typed) || typed == null || !inEditable)
        {
            lookupButton.setEnabled(false);
            insertButton.setEnabled(false);
            replaceButton.setEnabled(false);
            setButton(null, cancel);
        }
        else
        {
            lookupButton.setEnabled(true);
            setButton(lookupButton, cancel);

            if (insertButton.isVisible())
            {
                insertButton.setEnabled(true);
            }
            else
            {
                replaceButton.setEnabled(true);
            }

            // Once lookup has cleared recordHistory, any non-empty field text counts as having a
            // previous step.
            if (!recordHistory)
            {
                hasPrevious = true;
            }
        }
    }

    @Override
    protected void extraAction()
    {
        // Empties the Vectors behind both lists, the key list and the combo history.
        wordKeys.removeAllElements();
        categoryNames.removeAllElements();
        synonyms.removeAllElements();
        lookupHistory.removeAllElements();
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // Lets the arrow keys in the word field move through the synonym list. Code 40 advances
        // the selection by one and stays on the last item; the other arrow code steps back and
        // stays at index 0. Keys 33 and 34 are forwarded to the list unchanged.
        if (synonymList.getModel().getSize() > 0)
        {
            if (event.getKeyCode() == 38
                    || event.getKeyCode() == 40)
            {
                // Focus leaves the word field before the list selection is changed.
                wordField.transferFocus();

                if (event.getKeyCode() == 40)
                {
                    if (synonymList.getSelectedIndex()
                            == synonymList.getModel().getSize() - 1)
                    {
                        synonymList.setSelectedIndex(
                                synonymList.getSelectedIndex());
                    }
                    else
                    {
                        synonymList.setSelectedIndex(
                                synonymList.getSelectedIndex() + 1);
                    }
                }
                else if (synonymList.getSelectedIndex() <= 0)
                {
                    synonymList.setSelectedIndex(0);
                }
                else
                {
                    synonymList.setSelectedIndex(
                            synonymList.getSelectedIndex() - 1);
                }
                synonymList.ensureIndexIsVisible(
                        synonymList.getSelectedIndex());
            }
            else if (event.getKeyCode() == 33
                    || event.getKeyCode() == 34)
            {
                synonymList.dispatchEvent(event);
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent event)
    {
        // Every key release re-evaluates the button states from the field text.
        updateButtonStates();
    }

    @Override
    public void keyTyped(KeyEvent event)
    {
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        Object source = event.getSource();

        // Copies the chosen synonym into the field and selects it. Picking the placeholder or an
        // empty row clears the field instead and disables the replace buttons and Lookup.
        if (source == synonymList)
        {
            String word = "";
            Object selectedValue = synonymList.getSelectedValue();

            if (selectedValue != null)
            {
                word = selectedValue.toString();
            }

            if (word.equals(notFoundText) || word.equals(""))
            {
                word = "";

                if (insertButton.isVisible())
                {
                    insertButton.setEnabled(false);
                }
                else
                {
                    replaceButton.setEnabled(false);
                }

                lookupButton.setEnabled(false);
            }

            wordField.setText(word);
            wordField.requestFocus();
            wordField.selectAll();
        }
        else if (source == categoryList)
        {
            String word = "";
            Object selectedValue = categoryList.getSelectedValue();

            if (selectedValue != null)
            {
                word = selectedValue.toString();
                int indexOf = word.indexOf("(");

                if ("".equals(word) || word.equals("Antonyms:")
                        || word.equals(notFoundText))
                {
                    word = "";
                }
                else if (indexOf >= 0)
                {
                    word = word.substring(0, indexOf).trim();
                }
            }

            wordField.setText(word);
            updateSynonyms();

            if (!word.equals("") && !word.equals(notFoundText))
            {
                // After updateSynonyms refills the list, the meaning's word is removed from
                // synonyms and written over the first entry, so it appears at the top of the list.
                synonyms.remove(word);
                synonyms.setElementAt(word, 0);

                if (insertButton.isVisible())
                {
                    if (!insertButton.isEnabled())
                    {
                        insertButton.setEnabled(true);
                    }
                }
                else if (!replaceButton.isEnabled())
                {
                    replaceButton.setEnabled(true);
                }

                if (!lookupButton.isEnabled())
                {
                    lookupButton.setEnabled(true);
                }
            }
            else
            {
                if (insertButton.isVisible())
                {
                    if (insertButton.isEnabled())
                    {
                        insertButton.setEnabled(false);
                    }
                }
                else if (replaceButton.isEnabled())
                {
                    replaceButton.setEnabled(false);
                }

                if (lookupButton.isEnabled())
                {
                    lookupButton.setEnabled(false);
                }
            }

            // Pushed last, so the synonym list shows the reordered Vector.
            synonymList.setListData(synonyms);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        String word = "";
        Object source = event.getSource();
        int clickCount = event.getClickCount();

        if (source == synonymList)
        {
            // A double click on a synonym looks that word up as a new entry in the history; a
            // double click on the placeholder resets the meaning list to the placeholder instead.
            if (clickCount == 2 && !synonyms.isEmpty())
            {
                hasPrevious = true;
                Object selectedValue = synonymList.getSelectedValue();

                if (selectedValue == null)
                {
                    return;
                }

                String key = selectedValue.toString();

                if (notFoundText.equals(key) || key.equals(""))
                {
                    categoryNames.removeAllElements();
                    categoryNames.add(notFoundText);
                    categoryList.setListData(categoryNames);
                    return;
                }

                lookup(key);
                updateButtons();
            }
        }
        else if (source == categoryList && clickCount == 2
                && !categoryNames.isEmpty())
        {
            previousButton.setEnabled(hasPrevious);
            Object selectedValue = categoryList.getSelectedValue();

            if (selectedValue == null)
            {
                return;
            }

            String key = selectedValue.toString();

            if ("".equals(key) || key.equals("Antonyms:")
                    || key.equals(notFoundText))
            {
                synonyms.removeAllElements();
                synonyms.add(notFoundText);
                synonymList.setListData(synonyms);
                return;
            }

            String token = new StringTokenizer(key, "(").nextToken();
            wordField.setText(token);
            lookupCurrentWord();
            updateButtons();
        }
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
    }

    @Override
    public void textChanged(TextEvent event)
    {
        // Any change to the field's text model re-evaluates the button states, the same as a key
        // release.
        updateButtonStates();
    }

    @Override
    public void textInserted(TextEvent event)
    {
    }

    @Override
    public void textRemoved(TextEvent event)
    {
    }

    @Override
    public void textReplaced(TextEvent event)
    {
    }
}
