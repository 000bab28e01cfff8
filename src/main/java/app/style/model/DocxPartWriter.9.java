package app.style.model;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.field.data.model.CharInfo;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import app.office.fields.BitFlags;
import app.office.fields.DocUtil;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.drawing.ActionTarget;
import app.drawing.reader.ObjectLayouter;
import app.ui.shape.ShapeElement;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.EXMLWriter;

public class DocxPartWriter extends DocumentContext {
	private Object[] cellValues;
	private Vector borderList;
	private Vector commentEndPositions;
	private Vector anchors;
	private Vector collapsedMarks;
	private Vector commentIdNames;
	private Vector commentEndIds;
	private boolean hasComments;
	private int revisionId;
	public int currentIndex;
	private IntList numIdMap;
	private Vector drawList;
	private SpreadsheetView documentModel;
	private SheetFlags docParagraphs;
	public ActionTarget fieldRangeBuilder;
	private boolean hasAnnotations;
	private int commentCount;
	private Vector bookmarkStartPositions;
	private Vector bookmarkEndPositions;
	private Vector bookmarkNames;
	private Vector bookmarkEndNames;
	private Hashtable bookmarkIdMap;
	private boolean fullReplace;
	private BorderState context;
	private Vector fieldStartPositions;
	private Vector fieldEndPositions;
	private Vector anchorMapList;
	private IntList fieldCharQueue;
	private boolean convertMode;
	private Hashtable attrCache;
	private Vector anchorList;
	private IntList fieldRangeTypes;
	private IntList endPositions;
	private Vector childContainers;
	private int colIndex;
	private int columnCount;
	private FieldState currentField;
	private Vector extraElements;
	private Vector objectList;
	private IntList bulletIdMap;
	private IntList charStyleSet;
	private Vector bookmarkList3;
	private boolean inLevelOverride;
	private boolean hasComments2;
	private Vector headList;
	private Vector footList;
	private String currentPermId;
	private int defaultDepth;
	private boolean hasOpenDocFields;
	private Vector docFieldStartPositions;
	private Vector columnList;
	private Vector docFieldStartItems;
	private Vector borderRowList;
	private Hashtable docFieldIds;
	private boolean bold;

	// Returns the hyperlink pointer of the object at the run, or Integer.MAX_VALUE when none is written.
	private int hyperlinkPointerOf(CellRef element, long offset) {
		try {
			int objectIndex = textRange.getObjectIndex(element);
			// -2 is the "no object at this run" result of getObjectIndex.
			if (objectIndex == -2) {
				return Integer.MAX_VALUE;
			}
			ISolidObject object = (ISolidObject)pageSource.getObject(49, objectIndex);
			if (object== null)
				return Integer.MAX_VALUE;

			if (object.getParentObject() != null)
				return Integer.MAX_VALUE;

			int objectType = object.getObjectType();
			if (object.getLayoutType() != 6)
				return Integer.MAX_VALUE;

			if (inLevelOverride)
				return Integer.MAX_VALUE;

			switch (objectType) {
			case 0:
			case 8:
			case 24:
				// For rotated objects of kinds 0, 8 and 24, the pointer is kept only when offset
				// is at or above this threshold. Unrotated objects always keep it.
				if (object.getRotateAngle() != 0.0F
						&& offset < 3458764513820540928L) {
					return Integer.MAX_VALUE;
				} else {
					return object.getHyperLinkPointer();
				}
			case 1:
				if (object.getRotateAngle() != 0.0F) {
					return Integer.MAX_VALUE;
				}

				// Kind 1 keeps its pointer only when it is unrotated and its layout kind is 3.
				if (ObjectLayouter.getObjectKind(object) != 3) {
					return Integer.MAX_VALUE;
				}

				return object.getHyperLinkPointer();
			case 2:
				return object.getHyperLinkPointer();
			case 7:
			case 18:
			case 21:
			case 22:
			case 28:
				return Integer.MAX_VALUE;
			case 3:
			case 4:
			case 5:
			case 6:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			case 19:
			case 20:
			case 23:
			case 25:
			case 26:
			default:
				return object.getHyperLinkPointer();
			case 15:
			case 27:
				if (object.getRotateAngle() != 0.0F) {
					return Integer.MAX_VALUE;
				} else {
					return object.getHyperLinkPointer();
				}
			}
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Writes straight to the stream only at top level (defaultDepth 0) with a writer present; in
	 * every other case the child goes into the parent tree, so nesting order is kept.
	 */
	private void appendElement(Element parent, Element child, String displacedBy,
			EXMLWriter writer) throws Exception {
		// The displacedByCustomXml attribute is set only when displacedBy has text.
		if(ColorParser.hasText(displacedBy)){
			setAttribute(child, "displacedByCustomXml", displacedBy);
		}

		if(writer != null && defaultDepth == 0){
			writer.write(child);
		}else{
			parent.add(child);
		}
	}

	// Writes the bookmark, comment, permission and document field markers lying at the given position.
	private void emitRangeMarkers(Element parent, CellRef element, long start,
			long end, String displadep, EXMLWriter parentWriter, boolean atf) {
		try {
			Element marker;
			int index;
			if (hasAnnotations) {
				for (index = 0; index < bookmarkStartPositions.size(); ++index) {
					long position = ((Long) bookmarkStartPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String name = (String) bookmarkNames.get(index);
						marker = createElement("bookmarkStart");
						// Bookmark, permission and document field ids all come from the one
						// commentCount counter, so they never collide within a part.
						setAttribute(marker, "id", Integer.toString(this.commentCount));
						setAttribute(marker, "name", name);
						appendElement(parent, marker, displadep, parentWriter);
						bookmarkStartPositions.remove(index);
						bookmarkNames.remove(index);
						// The name-to-id map lets the matching bookmarkEnd reuse this id.
						bookmarkIdMap.put(name, new Integer(commentCount));
						++this.commentCount;
						// the next entry moved into this index
						--index;
					}
				}

				for (index = 0; index < bookmarkEndPositions.size(); ++index) {
					long position = ((Long) bookmarkEndPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						Integer id = (Integer) bookmarkIdMap
								.get(bookmarkEndNames.get(index));
						// An end whose name never got a start writes nothing, but it is still
						// consumed.
						if (id != null) {
							Element endMarker = createElement("bookmarkEnd");
							setAttribute(endMarker, "id", id.toString());
							appendElement(parent, endMarker, displadep, parentWriter);
						}

						bookmarkEndPositions.remove(index);
						bookmarkEndNames.remove(index);
						// The flag clears only when the end list is empty. Leftover starts are not
						// checked.
						if (bookmarkEndPositions.size() == 0) {
							hasAnnotations = false;
						}
						--index;
					}
				}
			}

			if (hasComments) {
				for (index = 0; index < borderList.size(); ++index) {
					long position = ((Long) borderList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String id = (String) commentIdNames.remove(index);
						// A true anchor flag suppresses commentRangeStart, but the id and position
						// are still consumed.
						if (!((Boolean) anchors.remove(index)).booleanValue()) {
							marker = createElement("commentRangeStart");
							setAttribute(marker, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						borderList.remove(index);
						--index;
					}
				}

				for (index = 0; index < commentEndPositions.size(); ++index) {
					// Comment end positions are stored one past the last character, hence the -1.
					long position = ((Long) commentEndPositions.get(index))
							.longValue() - 1;
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String id = (String) commentEndIds.remove(index);
						if (!((Boolean) collapsedMarks.remove(index))
								.booleanValue()) {
							marker = createElement("commentRangeEnd");
							setAttribute(marker, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						// The commentReference run is written even when commentRangeEnd was
						// suppressed.
						Element reference = createRun(parent, element);
						reference = addChild(reference, "commentReference");
						setAttribute(reference, "id", id);
						commentEndPositions.remove(index);
						if (commentEndPositions.size() == 0) {
							hasComments = false;
						}
						--index;
					}
				}
			}

			if (hasComments2) {
				for (index = 0; index < headList.size(); ++index) {
					long position = ((Long) headList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						marker = createElement("permStart");
						this.currentPermId = Integer.toString(commentCount);
						setAttribute(marker, "id", currentPermId);
						setAttribute(marker, "edGrp", "everyone");
						appendElement(parent, marker, displadep, parentWriter);
						headList.remove(index);
						++this.commentCount;
						--index;
					}
				}

				for (index = 0; index < footList.size(); ++index) {
					long position = ((Long) footList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						// permEnd pairs with the most recent permStart only, since currentPermId
						// holds a single id and is cleared after each end.
						if (ColorParser.hasText(this.currentPermId)) {
							marker = createElement("permEnd");
							setAttribute(marker, "id", this.currentPermId);
							appendElement(parent, marker, displadep, parentWriter);
						}

						footList.remove(index);
						this.currentPermId = null;
						if (footList.size() == 0) {
							hasComments2 = false;
						}
						--index;
					}
				}
			}

			if (this.hasOpenDocFields) {
				for (index = 0; index < docFieldStartPositions.size(); ++index) {
					long position = ((Long) docFieldStartPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						ShapeElement item = (ShapeElement) docFieldStartItems.remove(index);
						Element extList = createElement("extLst");
						// writeDocFieldStart reads commentCount before the increment below, so the
						// stored id equals the one written.
						writeDocFieldStart(extList, item);
						appendElement(parent, extList, displadep, parentWriter);
						docFieldStartPositions.remove(index);
						++this.commentCount;
						--index;
					}
				}

				for (index = 0; index < columnList.size(); ++index) {
					long position = ((Long) columnList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						// borderRowList runs parallel to columnList. The id was recorded by
						// writeDocFieldStart, and an item without one writes no dfEnd.
						ShapeElement item = (ShapeElement) borderRowList.remove(index);
						String id = (String) docFieldIds.get(item);
						if(ColorParser.hasText(id)){
							marker = createElement("extLst");
							Element ext = addChild(marker, "ext");
							Element fieldEnd = addChild(ext, "dfEnd");
							setAttribute(fieldEnd, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						columnList.remove(index);
						if (columnList.size() == 0) {
							this.hasOpenDocFields = false;
						}
						--index;
					}
				}
			}
		} catch (Exception e) {
			// Markers already written stay written; the remaining matches are kept for a later
			// call.
			e.printStackTrace();
		}

	}

	private void writeDocFieldStart(Element parent, ShapeElement item) {
		Element ext = addChild(parent, "ext");
		Element fieldStart = addChild(ext, "dfStart");
		String id = Integer.toString(this.commentCount);
		setAttribute(fieldStart, "id", id);
		// The first character of the name is dropped; an empty name throws here.
		setAttribute(fieldStart, "name", item.getName().substring(1));
		setAttribute(fieldStart, "hide", Boolean.toString(item.isHidden()));
		setAttribute(fieldStart, "print", Boolean.toString(item.isPrintable()));
		setAttribute(fieldStart, "readOnly", Boolean.toString(item.isReadOnly()));
		String[] texts = item.getTextList(document);
		if (texts != null) {
			Element textList = addChild(fieldStart, "dfTextList");

			Element text;
			for (int index = 0; index < texts.length; ++index) {
				text = addChild(textList, "dfText");
				text.addText(texts[index]);
			}
		}

		docFieldIds.put(item, id);
	}

	/**
	 * Rebuilds the document-wide field-character lists for kind 64. The parallel lists are
	 * objectList (positions), bulletIdMap (19/20/21 char types), charStyleSet (field types) and
	 * bookmarkList3 (locked flags).
	 */
	public void reset() {
		this.attrCache = new Hashtable();
		this.anchorList = new Vector();
		this.fieldRangeTypes = new IntList();
		this.endPositions = new IntList();
		this.childContainers = new Vector();
		this.objectList = new Vector();
		this.bulletIdMap = new IntList();
		this.charStyleSet = new IntList();
		this.bookmarkList3 = new Vector();
		this.extraElements = new Vector();
		this.buildFieldRanges(this.objectList, this.bulletIdMap,
				this.charStyleSet, this.bookmarkList3, 64);
	}

	// Collects the begin (19), separator (20) and end (21) positions of the fields of the given kind.
	private void buildFieldRanges(Vector objList, IntList typeList,
			IntList levelList, Vector flagList, int si) {
		try {
			if (pageSource == null) {
				return;
			}

			int total = pageSource.getCount(si);
			if (total < 1) {
				return;
			}

			int num = 0;
			long start = -1L;
			long separator = -1L;
			long end = -1L;
			CharInfo info = null;
			boolean locked = false;
			int insertAt = -1;
			int count = -1;
			Object[] objects = pageSource.getObjects(si);
			for(int m=0;m<total;m++){
				info = (CharInfo) objects[m];

				if (info != null) {
					num = info.getFieldType();
					locked = info.isLocked();
					start = document.toOffset(info.getStart());
					// Separator and end are stored as the positions of their own mark characters.
					// For example, start 10, separator 15 and end 20 record 10, 14 and 19.
					separator = document.toOffset(info.getSeparator()) - 1;
					end = document.toOffset(info.getEnd()) - 1;
					// A three-mark field needs start < separator < end and a non-negative start.
					if (end > separator && separator > start && start >= 0) {
						count = objList.size();

						// The search needs at least two entries. It inserts before the first entry
						// when the field ends before it, or between two entries when the field
						// fits strictly between them. Otherwise, including with fewer than two
						// entries, the marks are appended.
						for (int i = 0; i < count - 1; ++i) {
							long current = (Long) objList.elementAt(i);
							long next = (Long) objList.elementAt(i + 1);
							if (i == 0 && end < current) {
								insertAt = i;
								break;
							}

							if (start > current && end < next) {
								insertAt = i + 1;
								break;
							}
						}

						if (insertAt >= 0) {
							objList.insertElementAt(Long.valueOf(start), insertAt);
							typeList.insert(19, insertAt);
							levelList.insert(num, insertAt);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt);
							objList.insertElementAt(Long.valueOf(separator),
									insertAt + 1);
							typeList.insert(20, insertAt + 1);
							levelList.insert(num, insertAt + 1);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 1);
							objList.insertElementAt(Long.valueOf(end),
									insertAt + 2);
							typeList.insert(21, insertAt + 2);
							levelList.insert(num, insertAt + 2);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 2);
						} else {
							objList.addElement(Long.valueOf(start));
							objList.addElement(Long.valueOf(separator));
							objList.addElement(Long.valueOf(end));
							typeList.add(19);
							typeList.add(20);
							typeList.add(21);
							levelList.add(num);
							levelList.add(num);
							levelList.add(num);
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
						}

						// Only three-mark fields are cached by start position.
						attrCache.put(Long.valueOf(start), info);
					} else if (DocUtil.allowsNoSeparator(num) && separator < 0
							&& end > start && start >= 0) {
						count = objList.size();

						for (int index = 0; index < count - 1; ++index) {
							long current = (Long) objList.elementAt(index);
							long next = (Long) objList
									.elementAt(index + 1);
							if (index == 0 && end < current) {
								insertAt = index;
								break;
							}

							if (start > current && end < next) {
								insertAt = index + 1;
								break;
							}
						}

						if (insertAt >= 0) {
							objList.insertElementAt(Long.valueOf(start), insertAt);
							typeList.insert(19, insertAt);
							levelList.insert(num, insertAt);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt);
							objList.insertElementAt(Long.valueOf(end),
									insertAt + 1);
							typeList.insert(21, insertAt + 1);
							levelList.insert(num, insertAt + 1);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 1);
						} else {
							objList.addElement(Long.valueOf(start));
							objList.addElement(Long.valueOf(end));
							typeList.add(19);
							typeList.add(21);
							levelList.add(num);
							levelList.add(num);
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
						}
					}

					// Reset per record so the next field starts a fresh search.
					insertAt = -1;
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Selects the marks within [start, end) and resets the cursors. Conversion is switched on only
	 * when at least two marks fall inside. With fewer than two marks in the whole document, the
	 * earlier selection is left as it was.
	 */
	public void prepareRange(long start, long end) {
		try {
			convertMode = false;
			int num = objectList.size();
			if (num < 2) {
				return;
			}

			this.anchorList.clear();
			this.fieldRangeTypes.clear();
			this.endPositions.clear();
			this.childContainers.clear();
			this.colIndex = 0;
			this.columnCount = 0;
			this.extraElements.clear();
			long tmp = -1L;

			for (int i = 0; i < num; ++i) {
				tmp = ((Long) objectList.elementAt(i)).longValue();
				if (tmp >= start && tmp < end) {
					anchorList.addElement(Long.valueOf(tmp));
					tmp = this.bulletIdMap.get(i);
					fieldRangeTypes.add((int) tmp);
					tmp = this.charStyleSet.get(i);
					endPositions.add((int) tmp);
					childContainers.addElement((Boolean) bookmarkList3.elementAt(i));
				}
			}

			if (this.anchorList.size() >= 2) {
				convertMode = true;
			}
		} catch (Exception e) {
			convertMode = false;
			ObjectLayouter.logException(e);
		}
	}

	// Writes the text, splitting it at the field character positions prepared by prepareRange.
	private void writeRange(Element element, CellRef trackRef, long offset, String text,
			long end) throws Exception {
		if (colIndex >= anchorList.size()) {
			convertMode = false;
			writeTextWithMarks(element,  trackRef, offset, text, end);
		} else {
			long anchor = ((Long) anchorList.elementAt(colIndex)).longValue();
			if (offset == anchor) {
				int charType = fieldRangeTypes.get(colIndex);
				int fieldType = this.endPositions.get(colIndex);
				boolean locked = ((Boolean) this.childContainers.elementAt(colIndex))
						.booleanValue();
				if (charType == 19) {
					++columnCount;
					currentField = new FieldState(true);
					currentField.fieldType = fieldType;
					currentField.phase = 19;
					currentField.start = offset;
					extraElements.addElement(currentField);
					writeFieldBegin(element, trackRef, offset, locked);
				} else if (charType == 20) {
					flushFieldText(element, trackRef, offset);
					writeFieldSeparate(element, trackRef);
				} else if (charType == 21) {
					// Range markers lying on the end character are emitted before fldChar end so
					// they fall inside the field.
					emitRangeMarkers(element, trackRef, offset, -1L, (String) null,
							(EXMLWriter) null, false);
					writeFieldEnd(element, trackRef);
				}

				++colIndex;
				++offset;
				text = text.substring(1);
				if (colIndex == anchorList.size()) {
					convertMode = false;
				}
			} else {
				int length;
				if (offset < anchor) {
					length = text.length();
					long textEnd = offset + length;
					if (textEnd <= anchor) {
						writeFieldText(element, trackRef, offset, text, end);
						return;
					}

					if (textEnd > anchor) {
						length = (int) (anchor - offset);
						writeFieldText(element, trackRef, offset, text
								.substring(0, length), end);
						text = text.substring(length);
						offset += length;
					}
				} else if (offset > anchor) {
					// Text that starts past the current mark is written whole, and only one mark
					// is skipped.
					if (colIndex >= anchorList.size() - 1) {
						writeTextWithMarks(element, trackRef, offset, text, end);
						convertMode = false;
						return;
					}

					writeTextWithMarks(element, trackRef, offset, text, end);
					++colIndex;
					return;
				}
			}

			if (text.length() > 0) {
				writeRange(element, trackRef, offset, text, end);
			}
		}
	}

	/**
	 * The fldLock flag follows the locked flag. Form field types 131 to 134 get their data inside
	 * the begin fldChar.
	 */
	private void writeFieldBegin(Element parent, CellRef trackRef, long offset, boolean locked) {
		emitRangeMarkers(parent, trackRef, offset, -1L, (String) null, (EXMLWriter) null, false);
		if (DocUtil.isComplexField(currentField.fieldType) || DocUtil.isFormField(currentField.fieldType)) {
			Element fldChar = this.createFldChar(parent, trackRef, "begin", locked);
			if (currentField.fieldType == 131) {
				writeTextFormField(fldChar, offset);
			} else if (currentField.fieldType == 132) {
				writeCheckBoxFormField(fldChar, offset);
			} else if (currentField.fieldType == 133) {
				writeDropDownFormField(fldChar, offset);
			} else if (currentField.fieldType == 134) {
				writeFieldData(fldChar, offset);
			}
		}

	}

	/**
	 * extraElements is a stack of open fields with columnCount as its depth. Separate and end
	 * always act on the innermost field.
	 */
	private void writeFieldSeparate(Element parent, CellRef element) {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			currentField.phase = 20;
			if (DocUtil.isComplexField(currentField.fieldType)
					|| currentField.fieldType == 60
					|| currentField.fieldType == 131) {
				// Only complex fields and types 60 and 131 get a separate fldChar.
				createFldChar(parent, element, "separate", false);
			}
		}

	}

	private void writeFieldEnd(Element parent, CellRef element) {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			if (DocUtil.isComplexField(currentField.fieldType)
					|| DocUtil.isFormField(currentField.fieldType)) {
				createFldChar(parent, element, "end", false);
			}

			// The field is popped even when no end fldChar was written.
			extraElements.removeElementAt(--columnCount);
			currentField = null;
		}

	}

	// Writes the collected field code of the open field in front of its separator.
	private void flushFieldText(Element parent, CellRef element, long var) throws Exception {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			if (DocUtil.collectsCode(currentField.fieldType)) {
				String code = normalizeFieldCode(currentField.code);
				if (code.length() > 0) {
					// The collected code is placed so that it ends right at the separator offset.
					// It uses the formatting of the run where collection began, when known.
					long codeStart = var - code.length();
					writeTextWithMarks(parent, currentField.codeRun != null ? currentField.codeRun : element, codeStart, code, -1L);
				}
			}
		}

	}

	private String normalizeFieldCode(String fieldCode) {
		try {
			String code = fieldCode.trim();
			// The suffix "\* MERGEFORMAT" is 14 characters and is matched case-insensitively.
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				code = code.substring(0,
						code.length() - 14).trim();
			}

			StringBuffer buffer = new StringBuffer();
			int index = code.indexOf("\\@");
			if (index < 0) {
				// Without a \@ switch the untrimmed original is returned, MERGEFORMAT included.
				return fieldCode;
			}

			if (index == 0) {
				buffer.append(" ");
			}

			// For example, DATE \@ "dd.MM" gives the prefix "DATE \@ " and the format dd.MM.
			buffer.append(code.substring(0, index + 2) + " ");
			String format = code.substring(index + 2).trim();
			if (format.startsWith("\"")) {
				format = format.substring(1);
			}

			if (format.endsWith("\"")) {
				format = format
						.substring(0, format.length() - 1);
			}

			return DocUtil.buildFieldCode(buffer.toString(), format.trim());
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return fieldCode;
		}
	}

	private void writeFieldText(Element parent, CellRef trackRef, long offset, String text,
			long end) throws Exception {
		int spaceIndex;
		String code;
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			long fieldStart = currentField.start;
			if (!DocUtil.isComplexField(currentField.fieldType)
					&& !DocUtil.isFormField(currentField.fieldType)) {
				// Fields that are neither complex nor form fields drop their code text; only
				// markers inside it are emitted, and only the result is written.
				if (currentField.phase == 20) {
					writeTextWithMarks(parent, trackRef, offset, text, end);
				} else if (currentField.phase == 19) {
					emitRangeMarkers(parent, trackRef, offset, end, (String) null,
							(EXMLWriter) null, false);
				}
			} else if (currentField.phase == 19) {
				if (DocUtil.collectsCode(currentField.fieldType)) {
					// For example, on the first chunk after begin, "PAGE \* Arabic" writes " PAGE"
					// at once and keeps " \* Arabic" for flushFieldText. Later chunks are only
					// collected.
					if (offset == fieldStart + 1 && text.length() > 0) {
						code = BitFlags.normalizeFieldText(text);
						if (code.length() <= 0) {
							return;
						}

						// the first word is written now, the rest is kept as field code
						spaceIndex = code.indexOf(" ");
						if (spaceIndex > 0) {
							writeTextWithMarks(parent, trackRef, offset," "
									.concat(code.substring(0, spaceIndex)),
									end);
							code = code.substring(spaceIndex);
						} else {
							writeTextWithMarks(parent,trackRef, offset,
									" ".concat(code.substring(0, 1)), end);
							code = code.substring(1);
						}

						currentField.code = currentField.code.concat(code);
						currentField.codeRun = (TextRun) trackRef;
					} else {
						currentField.code = currentField.code
								.concat(text);
					}
				} else {
					int index;
					if (currentField.fieldType == 92) {
						index = text.toUpperCase().indexOf("FILENAMEPATH");
						if (index >= 0) {
							// The 12 characters of FILENAMEPATH are replaced by "FileName \p".
							code = "FileName \\p"
									+ text.substring(index + 12);
							writeTextWithMarks(parent, trackRef, offset, code, end);
						} else {
							writeTextWithMarks(parent, trackRef, offset, text, end);
						}
					} else if (currentField.fieldType == 126) {
						index = text.toUpperCase().indexOf("CUSTOM");
						if (index >= 0) {
							// The 6 characters of CUSTOM are replaced by QUOTE.
							code = "QUOTE"
									+ text.substring(index + 6);
							writeTextWithMarks(parent, trackRef, offset, code, end);
						} else {
							writeTextWithMarks(parent, trackRef, offset, text, end);
						}
					} else if (currentField.fieldType == 86) {
						index = text.toLowerCase().indexOf("\\l");
						String rest;
						if (index >= 0) {
							rest = text.substring(index + 2)
									.trim();
							code = text.substring(0, index);
							// When the value after \l starts with a quote, its first three
							// characters are dropped and the rest is kept. Otherwise everything
							// from \l on is dropped.
							if (rest.startsWith("\"")) {
								code = code.concat(rest
										.substring(3).trim());
							}
						} else {
							code = text;
						}

						if (code.length() > 0) {
							writeTextWithMarks(parent, trackRef, offset, code, end);
						}
					} else {
						writeTextWithMarks(parent, trackRef, offset, text, end);
					}
				}
			} else if (currentField.phase == 20
					&& currentField.fieldType != 132
					&& currentField.fieldType != 133){
				writeTextWithMarks(parent, trackRef, offset, text, end);
			}
		} else if(!textRange.isSkipped(trackRef)){
			writeTextWithMarks(parent, trackRef, offset, text, end);
		}
	}

	private Element createFldChar(Element parent, CellRef trackRef, String name,
			boolean version) {
		try {
			Element fldChar = createRun(parent, trackRef);
			fldChar = addChild(fldChar, "fldChar");
			setAttribute(fldChar, "fldCharType", name);
			if(version){
				setAttribute(fldChar, "fldLock", "1");
			}
			return fldChar;
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return null;
		}
	}

}
