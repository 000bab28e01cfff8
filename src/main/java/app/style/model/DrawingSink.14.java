package app.style.model;

import app.attr.style.chars.CharInfo;
import app.attr.text.AttributeSet;
import app.attr.text.ContentRange;
import app.common.attr.defaults.AttributeDefaults;
import app.common.text.CharConstants;
import app.docx.common.StringUtil;
import app.docx.reader.ImportContext;
import app.docx.reader.NumberUtil;
import app.docx.reader.StoryContainer;
import ooxml.chart.ChartDocument;
import app.docx.drawing.DrawingReader;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ShapeContext;
import app.docx.text.buffer.RunBuffer;
import app.docx.util.DateUtil;
import app.docx.util.IdAllocator;
import app.shape.GroupShape;
import app.shape.ShapeObject;
import app.format2.IntList;
import app.wp.doc.ContentBuilder;
import app.style2.WpDocument;
import app.barcode.ShapeEditor;
import app.editor.input.TextContent;
import app.wp.text.TextFitUtil;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DocumentHandle;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {

	protected AppContext application;
	public ImportContext context;
	protected DoorData docModel;
	protected DocumentHandle docHandler;
	protected WpDocument context2;
	protected ContentBuilder tableModel;
	protected AttrTable docModel2;
	protected StoryContainer currentContainer;
	private StoryContainer commentSource;
	protected long position;
	protected RunBuffer textState = new RunBuffer();
	private SectionState sectionState;
	private Hashtable attrMap2 = new Hashtable<>();
	private Vector borderList = new Vector<>();
	private Hashtable commentParsers = new Hashtable<>();
	private Hashtable commentStarts = new Hashtable<>();
	private Hashtable commentEnds = new Hashtable<>();
	private Vector commentIds = new Vector<>();
	private boolean readingComment;
	private int commentIndex;
	private String commentHeader;
	private int commentCount;
	public Vector deferredSolids = new Vector<>();
	private Vector deferredParsers = new Vector<>();
	private Vector deferredContainers = new Vector<>();
	private int deferredCount;
	public Vector linkedSolids = new Vector<>();
	private Vector linkedRuns = new Vector<>();
	private int linkedCount;
	protected long auxPos = 5764607523034234880L;
	protected int rangeStart = 251;
	protected int rangeEnd = rangeStart;
	protected IdAllocator idAllocator = new IdAllocator();
	protected PageSetup pageSetup;
	private CharInfo colorHelper;
	private Vector lastRuns = new Vector<>();
	private int layoutCount;
	private DrawingReader borderSource;
	private int progress;
	private int sectionCount;
	private Vector fieldRuns;
	private Vector scaledSolids = new Vector<>();
	private IntList scaleValues = new IntList();
	private int scaledCount;
	private ShapeObject currentSolid = null;
	private boolean isCommentLayout;
	private AttributeSet bracketRun = new AttributeSet(AttributeDefaults.DEFAULT);
	private Vector pendingShapes = new Vector<>();
	private int shapeCount;
	private XmlPullParser currentParser;
	private int partIndex;

	private void createCommentShapes() throws Exception {
		currentContainer = commentSource;
		for (int i = 0; i < commentCount; i++) {
			String id = (String) commentIds.get(i);
			KXmlParser parser = (KXmlParser) commentParsers.get(id);
			if (parser == null)
				continue;

			// A comment without a date takes the current time; one without an author becomes
			// "Unknown", and one without initials gets an empty abbreviation.
			long dttm = System.currentTimeMillis();
			String date = parser.getAttributeValue("w:date");
			if (StringUtil.hasText(date)) {
				dttm = DateUtil.parseDateTime(date);
			}
			String user = "Unknown";
			String auth = parser.getAttributeValue("w:author");
			if (StringUtil.hasText(auth)) {
				user = auth;
			}
			String abb = "";
			String init = parser.getAttributeValue("w:initials");
			if (StringUtil.hasText(init)) {
				abb = init;
			}

			// keep the high 32 bits, reset the low 32 bits
			auxPos &= ~0xFFFFFFFFL;
			setMode(3);
			// The header shows the initials and a 1-based number, e.g. "AB" with commentIndex 2
			// gives "AB3" between the brackets. commentIndex advances only when a comment yields
			// text, so an empty comment does not use up a number.
			commentHeader = new StringBuilder("\u6279\u6ce8[").append(abb)
					.append(Integer.toString(commentIndex + 1)).append("]")
					.append(CharConstants.SEPARATOR).toString();
			// Moves past the header and one more position before the comment body is read, so body
			// text starts after the header.
			position += commentHeader.length() + 1;
			readingComment = true;
			readElement(parser);
			readingComment = false;
			if (rangeStart < rangeEnd) {
				ContentRange model = new ContentRange(this.docModel,
						rangeStart, rangeEnd,
						0, (short) 350);
				this.docModel.addObject(23, model);
				ISolidObject object = new ShapeObject(
						this.docModel, 23,
						1, null, null);

				object.setFCReadFlag(true);
				object.setFirstPaint(true);
				object.setFcNeedBool(true);
				SolidContentInterface content = object.getDataByPointer();
				if (content != null && content instanceof TextContent) {
					TextContent textContent = (TextContent) content;
					textContent.setObjectType(13);
					textContent.bindModel(model, null);
				} else {
					object.setDataByPointer(new TextContent(model, null, this.docModel2,
							this.docModel, 13));
				}

				// These unbox directly, so every comment id that produces text must have both a
				// start and an end recorded, or this throws.
				long commentStart = (Long) commentStarts.get(id);
				long commentEnd = (Long) commentEnds.get(id);
				object.setWpCommentStart(idAllocator.allocate(commentStart, false));
				object.setWpCommentEnd(idAllocator.allocate(commentEnd, false));
				object.setApplicationType(1);
				applyDefaultAttributes(object);
				object.setWpCommentTimeByPointer(dttm);
				int authorIndex = context2.getAuthorTable().indexOfAuthor(user);
				object.setWpCommentResvionType(-1);
				object.setWpCommentAuthor(authorIndex);
				object.setWpCommentAuthorAbb(abb);

				object.setSize(10.0F, 10.0F);
				int lineAttr = object.getTextAttLib();
				int textAttr = object.getTextAttRow();
				lineAttr = CellAttributes.setEnabled(this.docModel2,
						textAttr, lineAttr, true);
				lineAttr = CellAttributes.setSelected(this.docModel2,
						textAttr, lineAttr, true);
				object.setTextAttLib(lineAttr);

				// The column number and the slot in table 65 are the same commentIndex, so the two
				// stay in step.
				object.setColumnNumber(commentIndex);
				object.setRecalcText(true);
				this.docModel.setAt(65, commentIndex++,
						object);

				// The next box's range begins where this one ended. Adding 0x100000000 raises the
				// high 32-bit counter by one, so each finished box gets a distinct high part.
				rangeStart = rangeEnd;
				auxPos += 0x100000000L;
				updateLinkRanges(object.getObjectID(), model.getStartPosition(context2),
						model.getEndPosition(context2));
			}
		}
	}

	public void queueSolidInContainer(ShapeObject solid, XmlPullParser un_eaten) {
		queueSolid(solid, un_eaten, currentContainer);
	}

	/**
	 * The three vectors are parallel and deferredCount is their shared length; always add to all
	 * three together.
	 */
	public void queueSolid(ShapeObject solid, XmlPullParser un_eaten, StoryContainer container) {
		deferredSolids.addElement(solid);
		deferredParsers.addElement(un_eaten);
		deferredContainers.addElement(container);
		deferredCount++;
	}

	public void queueLinkedSolid(ShapeObject solid, Vector runs) {
		linkedSolids.addElement(solid);
		linkedRuns.addElement(runs);
		linkedCount++;
	}

	public void addScaledSolid(ShapeObject solid, int scalePromil) {
		scaledSolids.add(solid);
		scaleValues.addValue(scalePromil);
		scaledCount++;
	}

	private void layoutQueuedSolids() throws Exception {
		for (int i = 0; i < deferredCount; i++) {
			currentContainer = (StoryContainer) deferredContainers
					.get(i);

			auxPos &= ~0xffffffffL;
			setMode(5);

			ShapeObject solid = (ShapeObject) deferredSolids
					.get(i);
			SolidContentInterface content = solid.getDataByPointer();
			// currentSolid is set only while a text-holding solid is read, and cleared right
			// after, so reading another shape never sees a stale one.
			if (content instanceof TextContent) {
				currentSolid = solid;
			}

			XmlPullParser un_eaten = (XmlPullParser) deferredParsers
					.get(i);
			// A linked text box is not read here, but its parser is still closed.
			if (!"linkedTxbx".equals(un_eaten.getNameINS()))
				readElement(un_eaten);
			un_eaten.close();
			currentSolid = null;

			// A box that read no text gets one empty run so that it can still get a range of its
			// own below.
			if (rangeStart == rangeEnd) {
				textState = newRunBuffer();
				appendRun();
			}

			if (rangeStart < rangeEnd) {
				ContentRange model = new ContentRange(this.docModel,
						rangeStart, rangeEnd,
						0, (short) 350);
				this.docModel.addObject(23, model);

				if (content != null && content instanceof TextContent) {
					TextContent textContent = (TextContent) content;
					textContent.setObjectType(13);
					textContent.bindModel(model, null);
				} else {
					solid.setDataByPointer(new TextContent(model, null, docModel2,
							this.docModel, 13));
				}

				AttributeSet attr = new AttributeSet(AttributeDefaults.DEFAULT);
				TextFitUtil.fitToSize(tableModel, attr,
						solid.getWidth(), solid.getHeight());
				model.setContent(tableModel.buildContent(
						model, null, attr),
						context2);
				// The builder is shared by every box, so it is reset before the next one uses it.
				tableModel.reset();

				solid.setRecalcText(true);
				rangeStart = rangeEnd;
				auxPos += 0x100000000L;
				updateLinkRanges(solid.getObjectID(), model.getStartPosition(context2),
						model.getEndPosition(context2));
			}
		}
	}

	private void layoutLinkedSolids() {
		for (int i = 0; i < linkedCount; i++) {
			Vector runs = (Vector) linkedRuns.get(i);
			// A null run list skips that solid entirely, and it gets no text range.
			if (runs != null) {
				auxPos &= ~0xffffffffL;
				setMode(5);

				int charsToRead = runs.size();
				for (int j = 0; j < charsToRead; j++) {
					// Each stored run replaces textState in turn before it is appended.
					textState = (RunBuffer) runs.get(j);
					appendRun();
				}

				if (rangeStart < rangeEnd) {
					ContentRange model = new ContentRange(this.docModel,
							rangeStart, rangeEnd,
							0, (short) 350);
					this.docModel.addObject(23, model);

					ISolidObject object = (ISolidObject) linkedSolids.get(i);
					SolidContentInterface content = object.getDataByPointer();
					if (content != null && content instanceof TextContent) {
						TextContent textContent = (TextContent) content;
						textContent.setObjectType(13);
						textContent.bindModel(model, null);
					} else {
						object.setDataByPointer(new TextContent(model, null, docModel2,
								this.docModel, 13));
					}

					AttributeSet attr = new AttributeSet(AttributeDefaults.DEFAULT);
					TextFitUtil.fitToSize(this.tableModel, attr, object
							.getWidth(), object.getHeight());
					model.setContent(this.tableModel
							.buildContent(model, null, attr), this.context2);
					this.tableModel.reset();

					object.setRecalcText(true);
					rangeStart = rangeEnd;
					auxPos += 0x100000000L;
					updateLinkRanges(object.getObjectID(), model
								.getStartPosition(this.context2),
							  model.getEndPosition(this.context2));
				}
			}
		}
	}

	private void applyPageWidthScale() {
		// This is the page width in pixels. When it is not positive, no shape is resized.
		float scale = pageSetup.pageWidth
				* DlgUtility.POINT_TO_PIXEL;
		if (scale > 0) {
			for (int i = 0; i < scaledCount; i++) {
				ShapeObject solid = (ShapeObject) scaledSolids
						.get(i);
				// the stored scale is in thousandths
				float scale2 = scaleValues.getValueAt(i) / 1000f;
				// A stored 500 on a 600-pixel page sets the width to 300. A stored 0 only shrinks
				// shapes wider than the page down to the page width.
				if (scale2 != 0) {
					solid.setStartEnd(solid.getX(), solid.getY(),
							solid.getX() + scale * scale2, solid.getY2(), true);
				} else if (solid.getWidth() > scale) {
					solid.setStartEnd(solid.getX(), solid.getY(), solid.getX()
							+ scale, solid.getY2(), true);
				}
			}
		}
	}

	public void applyDefaultAttributes(ISolidObject object) {
		ShapeContext pds = context.getShapeContext();
		int fillAttr = pds.getFillAttId();
		// The seven attribute ids are copied together, and only when a fill id is set.
		if (fillAttr > 0) {
			object.setFillAttLib(fillAttr);
			object.setLineAttLib(pds.getLineAttId());
			object.setLineOtherLib(pds.getLineOtherAttId());
			object.setShadowAttLib(pds.getShadowAttId());
			object.setThreeDAttLib(pds.getThreeDAttId());
			object.setTextAttLib(pds.getTextAttId());
			object.setShareAttLib(pds.getShareAttId());
		}
	}

	private void assignColumnNumbers() {
		if (this.borderSource == null)
			return;
		ArrayList zOrderList = this.borderSource.getZOrderList();
		IntObjectTable idMap = this.borderSource.getIdMap();
		if (zOrderList == null)
			return;
		int count = zOrderList.size();
		if (count <= 0)
			return;
		ArrayList wan = new ArrayList();
		// Ids are registered in z-order, except that negative entries whose shape has layout type
		// 4 are collected and registered last, keeping their relative order.
		for (int counter = 0; counter < count; counter++) {
			Object shapeId = idMap.get((Integer) zOrderList
					.get(counter));
			ShapeObject solid = null;
			if (shapeId != null)
				solid = (ShapeObject) this.context.getShapeContext().getShapeById((Integer) shapeId);
			if (solid != null) {
				// negative entries of layout type 4 are handled after the others
				if (solid.getLayoutType() == 4
						&& ((Integer) zOrderList.get(counter)).intValue() < 0) {
					wan.add((Integer) zOrderList.get(counter));
				} else {
					((ShapeEditor) this.context2.getEditor(2)).addObjectId(solid.getColumnNumber());
				}
			}

		}
		// The reader's own z-order list and id map are cleared, so a second call finds nothing to
		// register. The id map is cleared only when the list was non-empty.
		zOrderList.clear();
		zOrderList = null;

		int wanCount = wan.size();
		for (int counter = 0; counter < wanCount; counter++) {
			Object shapeId = idMap
					.get((Integer) wan.get(counter));
			ShapeObject solid = null;
			if (shapeId != null)
				solid = (ShapeObject) this.context.getShapeContext().getShapeById((Integer) shapeId);
			if (solid != null) {
				((ShapeEditor) this.context2.getEditor(2)).addObjectId(solid.getColumnNumber());
			}
		}
		wan.clear();
		wan = null;

		idMap.clear();
		idMap = null;
	}

	private void restoreSolidLinks() {
		if (this.borderSource == null)
			return;
		Hashtable mapK1 = this.borderSource.getPartMapOne();
		Hashtable mapK2 = this.borderSource.getPartMapTwo();
		if (mapK2 != null && mapK1 != null) {
			Enumeration monty = mapK2.keys();
			if (monty != null) {
				String name = null;
				ISolidObject object = null;
				ISolidObject preSolid = null;
				// A name present in both maps links the map-two solid forward to the map-one
				// solid. Names found in only one map are ignored, and both maps are emptied
				// afterwards.
				while (monty.hasMoreElements()) {
					name = (String) monty.nextElement();
					object = (ISolidObject) mapK2.get(name);
					preSolid = (ISolidObject) mapK1.get(name);
					if (object != null && preSolid != null) {
						object.setNextSolidInLink(preSolid);
						preSolid.setPreSolidInLink(object);
					}
				}
			}
			mapK1.clear();
			mapK1 = null;
			mapK2.clear();
			mapK2 = null;
		}

		Hashtable mapK3 = this.borderSource.getPartMapThree();
		if (mapK3 != null) {
			mapK3.clear();
			mapK3 = null;
		}

		Hashtable listMap = this.borderSource.getLinkedTextBoxes();
		Hashtable boxMap = this.borderSource.getTextBoxes();
		if (listMap != null && boxMap != null) {
			Enumeration monty = listMap.keys();
			if (monty != null) {
				int id = -1;
				Integer temp = null;
				ShapeObject object = null;
				Hashtable innerList = null;
				// Every key in the linked map must have a non-null inner table, or size() throws.
				// If the first box is missing, the whole chain for that id is skipped.
				while (monty.hasMoreElements()) {
					temp = (Integer) monty.nextElement();
					id = temp;
					object = (ShapeObject) boxMap.get(id);
					innerList = (Hashtable) listMap.get(id);
					// chain entries are numbered from 1
					for (int i = 1; i <= innerList.size(); i++) {
						ShapeObject preSolid = (ShapeObject) innerList
								.get(i);
						// A missing entry is skipped without moving object, so the chain continues
						// from the last box that was linked.
						if (object != null && preSolid != null) {
							object.setNextSolidInLink(preSolid);
							preSolid.setPreSolidInLink(object);
							object = preSolid;
						}
					}
				}
			}
			listMap.clear();
			listMap = null;
			boxMap.clear();
			boxMap = null;
		}
	}

	private void restoreMappedSolids() {
		HashMap solids = this.context.getShapeContext().getLabels();
		ISolidObject[] objects = new ISolidObject[solids.keySet().size()];
		solids.keySet().toArray(objects);
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			String name = (String) solids.get(objects[i]);
			if (name != null) {
				ISolidObject solidContent = ObjectLayouter
						.restoreClipObject(name, this.docModel, 13,
								this.context2);
				// Type 15 only shares the restored data, while type 27 replaces the item in table
				// 49 at the original solid's column.
				if (solidContent != null
						&& solidContent.getObjectType() == 15) {
					objects[i].setDataPointer(solidContent
							.getDataPointer());
					objects[i].setObjectType(15);
				} else if (solidContent != null
						&& solidContent.getObjectType() == 27) {
					int at = objects[i].getColumnNumber();
					this.docModel.replaceItem(
							49, at, solidContent);
					solidContent.setColumnNumber(at);

					// The restored object takes the original bounds, except for a rotated group
					// with layout type 6, which keeps its own.
					if (!solidContent.isGroup()
							|| solidContent.getLayoutType() != 6
							|| solidContent.getRotateAngle() == 0.0F) {
						solidContent.setStartEnd(objects[i].getX(),
								objects[i].getY(), objects[i].getX2(),
								objects[i].getY2(), true);
					}

					ISolidObject group = (ISolidObject) objects[i]
							.getParentObject();
					// Inside a group, the position id comes from the group and the group is
					// invalidated; otherwise it comes from the original solid.
					if (group != null && group instanceof GroupShape) {
						solidContent.setParentObject(group);
						solidContent.setPositionID(group.getPositionID());
						((GroupShape) group).invalidateGroup();
					} else {
						solidContent.setPositionID(objects[i].getPositionID());
					}
				}
			}
		}
	}

	private void renderShapeEntries() {
		HashMap chartLabels = this.context.getShapeContext().getChartLabels();
		if (chartLabels == null)
			return;

		for (Map.Entry entry : (Set<Map.Entry>) chartLabels.entrySet()) {
			ISolidObject solid = (ISolidObject) entry.getKey();
			String name = (String) entry.getValue();
			if (solid != null && name != null) {
				ChartDocument chart = this.context.getChartCache().getChart(name);
				// On a cache miss the chart is built and run here. The cache is flushed once,
				// after all charts are rendered.
				if (chart == null) {
					chart = new ChartDocument(this.context, name);
					chart.call();
				}
				chart.render(this.docModel, (ShapeObject) solid,
						solid.getWidth(), solid.getHeight());
			}
		}
		this.context.getChartCache().flush();
	}

	private void loadKeymapFile(String filename) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(filename), "UTF-8");
			// Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					if (parser.equalsName("keymap")) {
						String accelerator = parser
								.getAttributeValue("wne:kcmPrimary");
						String name = null;
						// Reads to the matching keymap end tag; if there are several fci elements,
						// the last name wins.
						while (parser.next() != 3
								|| !parser.equalsName("keymap")) {
							if (parser.getEventType() == 2) {
								if (parser.equalsName("fci")) {
									name = parser
											.getAttributeValue("wne:fciName");
								}
							}
						}
						// A name not listed leaves cmd and code at -1, but a parsable accelerator
						// is still passed on with them.
						if (StringUtil.hasText(name)
								&& StringUtil.hasText(accelerator)) {
							int cmd = -1;
							int code = -1;
							if (name.equals("FileNew")) {
								cmd = 0;
								code = 1091;
							} else if (name.equals("FileOpen")) {
								cmd = 1;
								code = 2;
							} else if (name.equals("FileSave")) {
								cmd = 4;
								code = 5;
							} else if (name.equals("FileSaveAs")) {
								cmd = 6;
								code = 7;
							} else if (name.equals("FilePrint")) {
								cmd = 14;
								code = 16;
							} else if (name.equals("EditCopy")) {
								cmd = 21;
								code = 24;
							} else if (name.equals("EditPaste")) {
								cmd = 22;
								code = 25;
							} else if (name.equals("EditCut")) {
								cmd = 20;
								code = 23;
							} else if (name.equals("EditClear")) {
								cmd = 38;
								code = 42;
							} else if (name.equals("EditSelectAll")) {
								cmd = 40;
								code = 44;
							} else if (name.equals("EditFind")) {
								cmd = 51;
								code = 49;
							} else if (name.equals("EditReplace")) {
								cmd = 52;
								code = 50;
							} else if (name.equals("EditGoTo")) {
								cmd = 53;
								code = 51;
							} else if (name.equals("Bold")) {
								cmd = 299;
								code = 402;
							} else if (name.equals("Italic")) {
								cmd = 299;
								code = 403;
							} else if (name.equals("Underline")) {
								cmd = 299;
								code = 404;
							} else if (name.equals("LeftPara")) {
								cmd = 300;
								code = 405;
							} else if (name.equals("CenterPara")) {
								cmd = 300;
								code = 406;
							} else if (name.equals("RightPara")) {
								cmd = 300;
								code = 407;
							} else if (name.equals("JustifyPara")) {
								cmd = 300;
								code = 408;
							} else if (name.equals("DistributePara")) {
								cmd = 301;
								code = 409;
							} else if (name.equals("EditUndo")) {
								cmd = 18;
								code = 21;
							} else if (name.equals("EditRedo")) {
								cmd = 19;
								code = 22;
							} else if (name.equals("InsertAnnotation")) {
								cmd = 114;
								code = 143;
							} else if (name.equals("Font")) {
								cmd = 138;
								code = 173;
							} else if (name.equals("GrowFont")) {
								cmd = 325;
								code = 469;
							} else if (name.equals("ShrinkFont")) {
								cmd = 325;
								code = 470;
							}
							// The accelerator is hex text: "0241" becomes 0x241, giving modifiers
							// 0x02 and key 0x41. Text that does not parse gives -1 and is skipped.
							int acc = NumberUtil.parseInt(
									"0x" + accelerator, -1);
							if (acc != -1) {
								// high byte holds the modifiers, low byte the key
								this.application.keyboardSettings
										.setCustomizedAcc(
												cmd,
												code,
												(acc >> 8) & 0xFF,
												acc & 0xFF,
												this.docHandler.getDocumentId());
							}
						}
					}
				}
			}
			parser.close();
		} catch (Exception excep) {
			// Any failure while reading stops at the first error and is only logged; entries
			// already applied stay.
			ObjectLayouter.logException(excep);
		}
	}

	private void advanceProgress() {
		// With no progress bar the counter is not advanced either.
		if (this.application.progressBar == null)
			return;
		progress++;

		// progress reported from here stops at 90
		if (progress > 90) {
			progress = 90;
		}
		this.application.progressBar.setProgress(progress);
	}

	public PageSetup getPageSetup() {
		return this.pageSetup;
	}

}
