package doc.parse.rtf;

import app.core.io.Exporter;
import app.doc.model.CellRef;
import app.drawing.reader.ObjectLayouter;
import app.fileio.color.BitFlags;
import app.fileio.color.DocUtil;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.ui.shape.ShapeElement;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import layout.text.field.CharInfo;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Exports a document as RTF. Fields become field groups and bookmarks become bkmkstart and bkmkend
 * groups. Their data is loaded once for the whole document; for each text range a subset is
 * collected and then used up as the text is written in ascending position order.
 */
public class RtfExporter implements Exporter {
	
	/** Document that maps stored positions to offsets. */
	private WpDocument document;

	/** Source of bookmarks, fields and objects. */
	private DoorData defaultFormat;

	/** Character attribute lookups. */
	private AttrStyleManager tableModel;

	private SheetFlags docContext;

	/** The RTF writer. */
	private RtfWriter rtfWriter;

	private ObjectSink bodyWriter;

	private int defaultPadding = 15;
	
	private boolean fieldActive;

	/** True while field markers remain in the current range. */
	private boolean flag;

	/** Field marker positions in the current range. */
	private Vector pendingFields;

	/** Marker kinds (begin, separator, end) in the current range. */
	private IntList charStyles;

	/** Field types in the current range. */
	private IntList listStyles;

	/** Index of the next marker in the current range. */
	private int fieldDepth;

	/** Number of open fields. */
	private int fieldDepth2;

	/** Innermost open field. */
	private FieldEntry currentField;

	/** Open fields, innermost last. */
	private Vector fieldStack;

	/** Marker positions of all fields. */
	private Vector fieldPositions;

	/** Marker kinds of all fields. */
	private IntList fieldStyles;

	/** Field types of all fields. */
	private IntList fieldSources;

	/** Field records by separator position. */
	private Hashtable cellMap;

	private boolean inTable;

	private Vector linkStarts;

	private Vector hyperlinks;

	private Vector fields;

	private IntList charFlags;

	/** True while bookmarks remain in the current range. */
	private boolean hasBookmarks;

	/** Start positions of all bookmarks. */
	private Vector bookmarkStarts;

	/** End positions of all bookmarks. */
	private Vector annotations;

	/** Names of all bookmarks. */
	private Vector bookmarkNames;

	/** Unwritten bookmark starts in the current range. */
	private Vector bookmarkList;

	/** Unwritten bookmark ends in the current range. */
	private Vector endPositions;

	/** Bookmark starts in the current range. */
	private Vector endnotes;

	/** Bookmark ends in the current range. */
	private Vector endSnapshot;

	/** Names of unwritten bookmark starts. */
	private Vector savedPaddingRows;

	/** Names of unwritten bookmark ends. */
	private Vector endNames;

	/** Text pieces written by writeBookmarkList. */
	private Vector bookmarkList2;

	private boolean hasOle;

	private Vector embeddedObjects = new Vector();

	private boolean bookmarkClosed;

	private boolean dirty;

	private long[] annotationStarts;

	private TreeSet breakPositions;

	private boolean hasRangeEnd;
	
	/** Write a text run with its character properties. */
	private void writeRunProps(String text, CellRef attributes) {
		this.rtfWriter.writeKeyword("ltrch");
		if (this.tableModel.isAssociatedBold(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("ab");
		}

		if (this.tableModel.isAssociatedItalic(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("ai");
		}

		// RTF font sizes are in half-points, so the point size is doubled and truncated: 10.5
		// becomes 21 and 10.25 becomes 20.
		this.rtfWriter.writeKeywordValue("afs", (int) (this.tableModel.getAssociatedFontSize(attributes, this.rtfWriter.currentAttributes) * 2.0F));
		this.rtfWriter.writeKeyword("rtlch");
		if (this.tableModel.isBold(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("b");
		}

		if (this.tableModel.isItalic(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("i");
		}

		// The font keyword is written and the current font updated only when the run carries
		// attribute 108.
		if (SprmUtil.hasAttribute(attributes, 108, this.document)) {
			int fontIndex = this.rtfWriter.getFontIndex(this.tableModel.getFontName(attributes));
			this.rtfWriter.writeKeywordValue("f", fontIndex);
			this.rtfWriter.setCurrentFont(fontIndex);
		}

		this.rtfWriter.writeKeywordValue("fs", (int) (this.tableModel.getFontSize(attributes, this.rtfWriter.currentAttributes) * 2.0F));
		this.rtfWriter.writeText(text);
		this.rtfWriter.endRun();
	}

	/** Write a text run with its font keywords. */
	private void writeFontRun(String text, char ch, String fontName, String otherFontName, boolean doubleByte, int lineBreak) {
		String firstKeyword = "loch";
		String secondKeyword = "hich";
		String thirdKeyword = "dbch";
		int firstFont = this.rtfWriter.getFontIndex(fontName);
		int secondFont = firstFont;
		int thirdFont = this.rtfWriter.getFontIndex(otherFontName);
		// The keyword written last gets f and becomes the current font; the two before it get af.
		// ASCII characters end with loch on fontName. Characters from 128 to 255, or any text that
		// is not double-byte, end with hich on fontName. Everything else ends with dbch on
		// otherFontName.
		if (ch <= 127) {
			firstKeyword = "hich";
			secondKeyword = "dbch";
			secondFont = thirdFont;
			thirdKeyword = "loch";
			thirdFont = firstFont;
		} else if (ch <= 255 || !doubleByte) {
			secondKeyword = "dbch";
			secondFont = thirdFont;
			thirdKeyword = "hich";
			thirdFont = firstFont;
		}

		this.rtfWriter.writeKeyword(firstKeyword);
		this.rtfWriter.writeKeywordValue("af", firstFont);
		this.rtfWriter.writeKeyword(secondKeyword);
		this.rtfWriter.writeKeywordValue("af", secondFont);
		this.rtfWriter.writeKeyword(thirdKeyword);
		this.rtfWriter.writeKeywordValue("f", thirdFont);
		this.rtfWriter.setCurrentFont(thirdFont);
		// Only break values 1 to 3 are written.
		if (lineBreak > 0 && lineBreak <= 3) {
			this.rtfWriter.writeKeywordValue("lbr", lineBreak);
		}

		this.rtfWriter.writeText(text);
		this.rtfWriter.endRun();
	}

	/** Find the hyperlink of the object attached to a run. */
	private BorderState findHyperLink(CellRef attributes, long position) {
		try {
			int objectIndex = this.tableModel.getObjectIndex(attributes);
			// -2 marks a run with no object.
			if (objectIndex == -2) {
				return null;
			}

			ISolidObject object = (ISolidObject) this.defaultFormat.getAt(49, objectIndex);
			if (object == null) {
				return null;
			}

			// Objects that belong to a parent object, and any layout type other than 6, yield no
			// link.
			if (object.getParentObject() != null) {
				return null;
			}

			int objectType = object.getObjectType();
			if (object.getLayoutType() != 6) {
				return null;
			}

			BorderState hyperLink;
			switch (objectType) {
				case 0:
				case 8:
				case 24:
					// Rotated objects of these types get a link only at positions at or above this
					// constant.
					if (object.getRotateAngle() != 0.0F && position < 3458764513820540928L) {
						return null;
					}

					return (BorderState) object.getHyperLinkByPointer();
				case 1:
					if (object.getRotateAngle() == 0.0F && ObjectLayouter.getObjectKind(object) == 3) {
						return (BorderState) object.getHyperLinkByPointer();
					}

					return null;
				case 2:
					return (BorderState) object.getHyperLinkByPointer();
				case 7:
				case 18:
				case 21:
				case 22:
				case 28:
					return null;
				case 15:
				case 27:
					if (object.getRotateAngle() != 0.0F) {
						return null;
					}

					return (BorderState) object.getHyperLinkByPointer();
				default:
					hyperLink = (BorderState) object.getHyperLinkByPointer();
					break;
			}

			return hyperLink;
		} catch (Exception e) {
			return null;
		}
	}

	/** Write the stored text pieces with the bookmarks at their positions. */
	private void writeBookmarkList(CellRef attributes, long position) {
		// Bookmarks are written before each piece, at its start position. The position advances by
		// the piece length, so pieces "ab" and "cde" at 10 check positions 10 and 12.
		int count = this.bookmarkList2.size();

		for (int i = 0; i < count; ++i) {
			this.writeBookmarksAt(position);
			String text = (String) this.bookmarkList2.elementAt(i);
			this.writeTextPlain(attributes, position, text);
			position += text.length();
		}

	}

	/** Write bookmark starts and ends at a position. */
	private void writeBookmarksAt(long position) {
		int index = 0;

		// The index advances only when nothing is removed, since removal shifts the next element
		// into the current slot. Positions and names are parallel lists and must be removed
		// together.
		while (index < this.bookmarkList.size()) {
			if ((Long) this.bookmarkList.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkstart");
				this.rtfWriter.writeText((String) this.savedPaddingRows.elementAt(index));
				this.rtfWriter.closeGroup();
				this.bookmarkList.removeElementAt(index);
				this.savedPaddingRows.removeElementAt(index);
			} else {
				++index;
			}
		}

		index = 0;

		while (index < this.endPositions.size()) {
			if ((Long) this.endPositions.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		// The flag follows the unwritten ends only and clears once every end is written.
		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark starts and ends within a range. */
	private void writeBookmarksInRange(long start, long end) {
		int index = 0;

		while (index < this.bookmarkList.size()) {
			long bookmarkStart = (Long) this.bookmarkList.elementAt(index);
			// The range is half-open: start is included, end is excluded.
			if (bookmarkStart >= start && bookmarkStart < end) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkstart");
				this.rtfWriter.writeText((String) this.savedPaddingRows.elementAt(index));
				this.rtfWriter.closeGroup();
				this.bookmarkList.removeElementAt(index);
				this.savedPaddingRows.removeElementAt(index);
			} else {
				++index;
			}
		}

		index = 0;

		while (index < this.endPositions.size()) {
			long bookmarkEnd = (Long) this.endPositions.elementAt(index);
			if (bookmarkEnd >= start && bookmarkEnd < end) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark ends at a position. */
	private void writeBookmarkEndsAt(long position) {
		int index = 0;

		while (index < this.endPositions.size()) {
			if ((Long) this.endPositions.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark ends at a position, except those whose start is at the same position. */
	private void writeBookmarkEndsUnlessNested(long position) {
		int index = 0;

		while (index < this.endPositions.size()) {
			// An end is held back while a start of the same name at the same position is still
			// unwritten, so it never comes before that start.
			if ((Long) this.endPositions.elementAt(index) == position && !this.hasBookmarkStart((String) this.endNames.elementAt(index), position)) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Check if there exists a specific bookmark-start at a position. */
	private boolean hasBookmarkStart(String name, long position) {
		for (int i = 0; i < this.savedPaddingRows.size(); ++i) {
			// Relies on savedPaddingRows and bookmarkList being parallel.
			if (((String) this.savedPaddingRows.elementAt(i)).equals(name) && (Long) this.bookmarkList.elementAt(i) == position) {
				return true;
			}
		}

		return false;
	}

	/** Initialize bookmarks. */
	private void initBookmarks() {
		this.bookmarkStarts = new Vector();
		this.annotations = new Vector();
		this.bookmarkNames = new Vector();
		this.bookmarkList = new Vector();
		this.endnotes = new Vector();
		this.endPositions = new Vector();
		this.endSnapshot = new Vector();
		this.savedPaddingRows = new Vector();
		this.endNames = new Vector();
		this.loadBookmarks(63, this.bookmarkStarts, this.annotations, this.bookmarkNames);
	}

	/** Load bookmarks and record positions. */
	private void loadBookmarks(int kind, Vector starts, Vector ends, Vector names) {
		try {
			int count = this.defaultFormat.getFlags(kind);
			if (count < 1) {
				return;
			}

			long lastStart = -1L;
			long lastEnd = -1L;
			Object[] objects = this.defaultFormat.getAllAsArray(kind);

			for (int i = 0; i < count; ++i) {
				ShapeElement bookmark = (ShapeElement) objects[i];
				if (bookmark != null) {
					int type = bookmark.getType();
					// Bookmark types 7, 8 and 14 are not exported.
					if (type != 7 && type != 8 && type != 14) {
						long start = this.document.toOffset(bookmark.getStart());
						long end = this.document.toOffset(bookmark.getEnd());
						// Start, end and name are always added together, so the three lists stay
						// parallel. A failure keeps the entries loaded so far.
						starts.addElement(start);
						ends.addElement(end);
						names.addElement(bookmark.getName());
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/** Collect bookmarks that might be in a range. */
	private void collectBookmarksInRange(long start, long end) {
		try {
			this.hasBookmarks = false;
			int count = this.bookmarkNames.size();
			if (count < 1) {
				return;
			}

			this.bookmarkList.clear();
			this.endPositions.clear();
			this.savedPaddingRows.clear();
			this.endNames.clear();
			this.endnotes.clear();
			this.endSnapshot.clear();
			long lastStart = -1L;
			long lastEnd = -1L;

			for (int i = 0; i < count; ++i) {
				long bookmarkStart = (Long) this.bookmarkStarts.elementAt(i);
				long bookmarkEnd = (Long) this.annotations.elementAt(i);
				String name;
				// A bookmark is taken when it lies in [start, end), or when it ends exactly at end
				// and is not empty. For the range 100 to 200, 150..200 and 150..150 are taken and
				// 200..200 is not.
				if (bookmarkStart <= bookmarkEnd && bookmarkStart >= start && bookmarkEnd < end) {
					name = (String) this.bookmarkNames.elementAt(i);
					// bookmarkList and endPositions are used up as bookmarks are written; endnotes
					// and endSnapshot keep the full set for the range.
					this.bookmarkList.addElement(bookmarkStart);
					this.endnotes.addElement(bookmarkStart);
					this.endPositions.addElement(bookmarkEnd);
					this.endSnapshot.addElement(bookmarkEnd);
					this.savedPaddingRows.addElement(name);
					this.endNames.addElement(name);
				} else if (bookmarkEnd == end && bookmarkStart < bookmarkEnd && bookmarkStart >= start) {
					name = (String) this.bookmarkNames.elementAt(i);
					this.bookmarkList.addElement(bookmarkStart);
					this.endnotes.addElement(bookmarkStart);
					this.endPositions.addElement(bookmarkEnd);
					this.endSnapshot.addElement(bookmarkEnd);
					this.savedPaddingRows.addElement(name);
					this.endNames.addElement(name);
				}
			}

			if (this.bookmarkList.size() > 0) {
				this.hasBookmarks = true;
			}
		} catch (Exception e) {
			this.hasBookmarks = false;
			ObjectLayouter.logException(e);
		}

	}

	/** Initialize field lists. */
	private void initHyperLinks() {
		this.cellMap = new Hashtable();
		this.pendingFields = new Vector();
		this.charStyles = new IntList();
		this.listStyles = new IntList();
		this.fieldPositions = new Vector();
		this.fieldStyles = new IntList();
		this.fieldSources = new IntList();
		this.fieldStack = new Vector();
		this.loadHyperLinkRanges(this.fieldPositions, this.fieldStyles, this.fieldSources, 64);
	}

	/** Load field ranges and record their marker positions in order. */
	private void loadHyperLinkRanges(Vector positions, IntList kinds, IntList types, int kind) {
		try {
			int count = this.defaultFormat.getFlags(kind);
			if (count < 1) {
				return;
			}

			int processed = 0;
			long current = -1L;
			long next = -1L;
			long lastEnd = -1L;
			int insertIndex = -1;
			Object[] objects = this.defaultFormat.getAllAsArray(kind);

			for (int i = 0; i < count; ++i) {
				CharInfo field = (CharInfo) objects[i];
				if (field != null) {
					int fieldType = field.getFieldType();
					long start = this.document.toOffset(field.getStart());
					// Separator and end are taken one position before their stored offsets. A
					// field is kept only when start < separator < end and start is not negative.
					long separator = this.document.toOffset(field.getSeparator()) - 1L;
					long end = this.document.toOffset(field.getEnd()) - 1L;
					int size;
					if (end > separator && separator > start && start >= 0L) {
						size = positions.size();

						// Keeps the marker list in position order when fields nest. A field wholly
						// before the first marker goes to the front, and one lying strictly
						// between two adjacent markers goes between them; anything else is
						// appended. With markers 10, 20, 30, a field at 12, 15, 18 is inserted at
						// index 1, giving 10, 12, 15, 18, 20, 30.
						for (int j = 0; j < size - 1; ++j) {
							current = (Long) positions.elementAt(j);
							next = (Long) positions.elementAt(j + 1);
							if (j == 0 && end < current) {
								insertIndex = j;
								break;
							}

							if (start > current && end < next) {
								insertIndex = j + 1;
								break;
							}
						}

						if (insertIndex >= 0) {
							positions.insertElementAt(start, insertIndex);
							kinds.insertAt(19, insertIndex);
							types.insertAt(fieldType, insertIndex);
							positions.insertElementAt(separator, insertIndex + 1);
							kinds.insertAt(20, insertIndex + 1);
							types.insertAt(fieldType, insertIndex + 1);
							positions.insertElementAt(end, insertIndex + 2);
							kinds.insertAt(21, insertIndex + 2);
							types.insertAt(fieldType, insertIndex + 2);
						} else {
							positions.addElement(start);
							positions.addElement(separator);
							positions.addElement(end);
							kinds.add(19);
							kinds.add(20);
							kinds.add(21);
							types.add(fieldType);
							types.add(fieldType);
							types.add(fieldType);
						}

						// Keyed by separator position, and only for fields that have a separator.
						this.cellMap.put(separator, field);
						// Reset so the next field is appended unless its own search finds a slot.
						insertIndex = -1;
					} else if (DocUtil.mayLackSeparator(fieldType) && separator < 0L && end > start && start >= 0L) {
						size = positions.size();

						for (int j = 0; j < size - 1; ++j) {
							current = (Long) positions.elementAt(j);
							next = (Long) positions.elementAt(j + 1);
							if (j == 0 && end < current) {
								insertIndex = j;
								break;
							}

							if (start > current && end < next) {
								insertIndex = j + 1;
								break;
							}
						}

						if (insertIndex >= 0) {
							positions.insertElementAt(start, insertIndex);
							kinds.insertAt(19, insertIndex);
							types.insertAt(fieldType, insertIndex);
							positions.insertElementAt(end, insertIndex + 1);
							kinds.insertAt(21, insertIndex + 1);
							types.insertAt(fieldType, insertIndex + 1);
						} else {
							positions.addElement(start);
							positions.addElement(end);
							kinds.add(19);
							kinds.add(21);
							types.add(fieldType);
							types.add(fieldType);
						}

						insertIndex = -1;
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/** Collect field markers within a range. */
	private void collectFieldRange(long start, long end) {
		try {
			this.flag = false;
			int count = this.fieldPositions.size();
			if (count < 2) {
				return;
			}

			this.pendingFields.clear();
			this.charStyles.clear();
			this.listStyles.clear();
			// The marker index and the open-field stack start fresh for each range.
			this.fieldDepth = 0;
			this.fieldDepth2 = 0;
			this.fieldStack.clear();
			long lastPosition = -1L;

			for (int i = 0; i < count; ++i) {
				long position = (Long) this.fieldPositions.elementAt(i);
				if (position >= start && position < end) {
					this.pendingFields.addElement(position);
					this.charStyles.add(this.fieldStyles.get(i));
					this.listStyles.add(this.fieldSources.get(i));
				}
			}

			// Field handling turns on only when at least two markers fall in the range.
			if (this.pendingFields.size() >= 2) {
				this.flag = true;
			}
		} catch (Exception e) {
			this.flag = false;
			ObjectLayouter.logException(e);
		}

	}

	/** Write text, opening and closing fields at their markers. */
	private void writeTextWithFields(CellRef attributes, long position, String text) {
		// Once every marker is used up, the rest of the text is written plainly.
		if (this.fieldDepth >= this.pendingFields.size()) {
			this.flag = false;
			this.writeSegmentPlain(attributes, position, text);
		} else {
			long markerPosition = (Long) this.pendingFields.elementAt(this.fieldDepth);
			if (position == markerPosition) {
				int markerKind = this.charStyles.get(this.fieldDepth);
				int fieldType = this.listStyles.get(this.fieldDepth);
				// Bookmarks at the marker are written before the field group opens or closes.
				if (this.hasBookmarks) {
					this.writeBookmarksAt(position);
				}

				// TreeSet.first throws on an empty set, so breakPositions must hold an element
				// whenever dirty is set and bookmarkClosed is clear.
				if (this.dirty && !this.bookmarkClosed && (Long) this.breakPositions.first() == position) {
					this.finishPosition(position, attributes);
				}

				if (markerKind == 19) {
					++this.fieldDepth2;
					this.currentField = new FieldEntry();
					this.currentField.type = fieldType;
					this.currentField.state = 19;
					this.currentField.start = position;
					this.fieldStack.addElement(this.currentField);
					this.openFieldIfNeeded();
				} else if (markerKind == 20) {
					this.handleField(attributes, position);
					this.beginFieldResult();
				} else if (markerKind == 21) {
					this.endField();
				}

				++this.fieldDepth;
				++position;
				// The marker takes up one character of the text; it is used up here and never
				// written. With text "abcdef" at 5 and a marker at 8, "abc" is written first, then
				// the call for "def" at 8 drops "d".
				text = text.substring(1);
				// After the last marker of the range, every field still open is closed, so no
				// field group spans into the next range.
				if (this.fieldDepth == this.pendingFields.size()) {
					this.flag = false;
					this.closeFields(false);
				}
			} else if (position < markerPosition) {
				long textEnd = position + text.length();
				if (textEnd <= markerPosition) {
					this.writeFieldText(attributes, position, text);
					return;
				}

				if (textEnd > markerPosition) {
					int length = (int) (markerPosition - position);
					this.writeFieldText(attributes, position, text.substring(0, length));
					text = text.substring(length);
					position += length;
				}
			} else if (position > markerPosition) {
				// The text began past the marker. If that was the last marker, the text is written
				// plainly and all open fields are closed. Otherwise the whole text is written,
				// only one marker is skipped and only the innermost field is closed.
				if (this.fieldDepth >= this.pendingFields.size() - 1) {
					this.writeSegmentPlain(attributes, position, text);
					this.flag = false;
					this.closeFields(false);
					return;
				}

				this.writeSegmentPlain(attributes, position, text);
				++this.fieldDepth;
				this.closeFields(true);
				return;
			}

			if (text.length() > 0) {
				this.writeTextWithFields(attributes, position, text);
			}

		}
	}

	/** Close fields in this body segment. */
	private void closeFields(boolean innermostOnly) {
		if (this.fieldDepth2 > 0) {
			if (!innermostOnly) {
				while (this.fieldDepth2 > 0) {
					this.endField();
				}

			} else {
				// A field still in its instruction gets its result begun first. That moves it to
				// state 20, so the following check ends it in the same call.
				this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
				if (this.currentField.state == 19) {
					this.beginFieldResult();
				}

				if (this.currentField.state == 20) {
					this.endField();
				}

			}
		}
	}

	/** Open a field context. */
	private void openFieldIfNeeded() {
		// Only RTF and converted field types produce field groups; other fields write no group
		// syntax.
		if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
			this.writeFieldInstructionStart();
		}

	}

	/** Begin the result of the innermost field. */
	private void beginFieldResult() {
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			this.currentField.state = 20;
			if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
				this.writeFieldResultStart();
			}

		}
	}

	/** End a field context. */
	private void endField() {
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
				this.writeFieldEnd();
			}

			// Pops the innermost field; with no open field this does nothing.
			this.fieldStack.removeElementAt(--this.fieldDepth2);
			this.currentField = null;
		}
	}

	/** Write field instruction start. */
	private void writeFieldInstructionStart() {
		// Opens two groups, the field and its instruction; writeFieldEnd closes the last two.
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("field");
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("*");
		this.rtfWriter.writeKeyword("fldinst");
		this.rtfWriter.writeRaw(" ");
	}

	/** Write field result start. */
	private void writeFieldResultStart() {
		// Closes the instruction group and opens the result group inside the field group.
		this.rtfWriter.closeGroup();
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("fldrslt");
		this.rtfWriter.writeRaw(" ");
	}

	/** Write field-end syntax. */
	private void writeFieldEnd() {
		// Each field opened by writeFieldInstructionStart must be ended here exactly once, or the
		// RTF groups will not balance.
		this.rtfWriter.closeGroup();
		this.rtfWriter.closeGroup();
		// With fieldActive set, paragraph properties are written again after every field end.
		if (this.fieldActive) {
			this.writeParagraphProps(this.rtfWriter.currentAttributes, false, false);
		}

	}

	/** Write text that lies inside the innermost field. */
	private void writeFieldText(CellRef attributes, long position, String text) {
		int index;
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			long fieldStart = this.currentField.start;
			// Fields not written as RTF fields lose their instruction text but keep their result.
			// Bookmarks inside the dropped instruction are still written, so none is lost.
			if (!DocUtil.isRtfField(this.currentField.type) && !DocUtil.isConvertedField(this.currentField.type)) {
				if (this.currentField.state == 20) {
					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.state == 19 && this.hasBookmarks) {
					this.writeBookmarksInRange(position, position + text.length());
				}
			} else if (this.currentField.state == 19) {
				String rest;
				if (DocUtil.collectsInstruction(this.currentField.type)) {
					// The first instruction piece, starting right after the begin marker, is
					// normalized, and only its first word is written with a leading space; the
					// rest is kept in instruction. Normalized "ABC def" writes " ABC" and keeps "
					// def". Without a space, only the first character is written.
					if (position == fieldStart + 1L && text.length() > 0) {
						rest = BitFlags.normalize(text);
						if (rest.length() > 0) {
							index = rest.indexOf(" ");
							String remainder;
							if (index > 0) {
								this.writeSegmentPlain(attributes, position, " ".concat(rest.substring(0, index)));
								remainder = rest.substring(index);
							} else {
								this.writeSegmentPlain(attributes, position, " ".concat(rest.substring(0, 1)));
								remainder = rest.substring(1);
							}

							this.currentField.instruction = this.currentField.instruction.concat(remainder);
							this.currentField.attributes = attributes;
						}
					} else {
						// Later pieces are only accumulated; attributes keeps those of the last
						// run.
						this.currentField.instruction = this.currentField.instruction.concat(text);
						this.currentField.attributes = attributes;
					}
				} else if (this.currentField.type == 92) {
					index = text.toUpperCase().indexOf("FILENAMEPATH");
					if (index >= 0) {
						// Text before the match is dropped and the 12 characters of "FILENAMEPATH"
						// are replaced, so " FILENAMEPATH \* X" becomes "FileName \p \* X".
						rest = text.substring(index + 12);
						text = "FileName \\p" + rest;
					}

					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.type == 126) {
					index = text.toUpperCase().indexOf("CUSTOM");
					if (index >= 0) {
						// Same replacement for the 6 characters of "CUSTOM", with "QUOTE".
						rest = text.substring(index + 6);
						text = "QUOTE" + rest;
					}

					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.type == 86) {
					index = text.toLowerCase().indexOf("\\l");
					if (index >= 0) {
						rest = text.substring(index + 2).trim();
						text = text.substring(0, index);
						if (rest.startsWith("\"")) {
							text = text.concat(rest.substring(3).trim());
						}
					}

					// Removing the switch can leave nothing, in which case nothing is written.
					if (text.length() > 0) {
						this.writeSegmentPlain(attributes, position, text);
					}
				} else {
					this.writeSegmentPlain(attributes, position, text);
					// These types also keep their instruction text while writing it.
					if (this.currentField.type == 71 || this.currentField.type == 73 || this.currentField.type == 70) {
						this.currentField.instruction = this.currentField.instruction.concat(text);
					}
				}
			} else if (this.currentField.state == 20 && this.currentField.type != 132 && this.currentField.type != 133) {
				this.writeSegmentPlain(attributes, position, text);
			}
		} else if (!this.tableModel.isHidden(attributes)) {
			this.writeSegmentPlain(attributes, position, text);
		}

	}
}
