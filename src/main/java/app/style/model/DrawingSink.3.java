package app.style.model;

import app.attrs.field.ref.CharInfo;
import app.attrs.text.AttributeSet2;
import app.numfmt.NumberParser;
import app.contentcontrol.ShapeElement;
import g.a9.e.fieldformat.FieldHandler;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.graphics.model.charset.DefaultValues;
import app.format2.IntList;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import app.document.format.DocumentConstants;
import app.wp.field.DocUtil;
import app.wp.field.IdAllocator;
import app.drawing.reader.ObjectLayouter;
import app.wp.ooxml.ActionTarget2;
import app.wp.ooxml.Dispatch;
import app.office.ooxml.DrawingContext;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

/**
 * Reads content-control properties and field characters from WordprocessingML through an
 * XmlPullParser and writes their text and markers into the document. Event type 2 is a start tag
 * and 3 an end tag, so each "while (next() != 3 || !name)" loop consumes one element up to its own
 * closing tag.
 */
public class DrawingSink {
	public DrawingContext context;
	protected DoorData docModel;
	protected WpDocument context2;
	protected AttrStyleManager tableModel;
	protected AttrTable docModel2;
	protected ActionTarget2 currentContainer;
	private ActionTarget2 columnScroller;
	protected int defaultAttr = 111;
	protected long position;
	protected int columnCount;
	private StringBuffer textBuffer = new StringBuffer();
	protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.DEFAULT);
	/**
	 * The field stacks are pushed and popped together; stackDepth must equal fieldStack's size,
	 * since the top field is read at stackDepth - 1.
	 */
	private Vector sectionStack = new Vector<>();
	private boolean pendingBookmark;
	private int autoListLevel;
	private Vector rowStack = new Vector<>();
	private IntList rowOrder = new IntList();
	protected IdAllocator idAllocator = new IdAllocator();
	protected BulletSettings styleResolver;
	private int stackDepth;
	private FieldState currentField;
	private CharInfo colorHelper;
	private Vector fieldStack = new Vector<>();
	private boolean borderFlag;
	private int blockIndex;
	private int blockCount2;
	private int sdtDepth;
	private int nestedCount;
	/**
	 * flagStack, clipBounds, footnoteRefs and contentStack2 each get one entry per content control
	 * in parseSdtPr, so the same index in each refers to the same control.
	 */
	private IntList flagStack = new IntList();
	private IntList clipBounds = new IntList();
	private Vector contentStack2 = new Vector<>();
	private Vector bookmarkStack = new Vector<>();
	private Vector cellRanges = new Vector<>();
	private Hashtable cellIndex2 = new Hashtable<>();
	private Vector anchorNames;
	private Vector footnoteRefs = new Vector<>();
	private boolean fieldLocked;
	private AttributeSet2 bracketRun = new AttributeSet2(DefaultValues.DEFAULT);

	/**
	 * Parses one sdtPr element, then opens a content control at the current position. A later
	 * type-setting child overrides an earlier one, so only the last kind of control found is kept.
	 */
	private void parseSdtPr(XmlPullParser parser) throws Exception {
		// The run properties are read into a snapshot so that an rPr child does not change
		// currentRun.
		AttributeSet2 run = this.currentRun.snapshot();
		ShapeElement element = new ShapeElement();
		// bit flags describing the content control (lock state, placeholder, checked, ...)
		int flags = 0;
		String value = null;
		int type = 1;

		while (parser.next() != 3 || !parser.equalsName("sdtPr")) {
			if (parser.getEventType() == 2) {
				if (parser.getNameINS().equals("alias")) {
					value = parser.getAttributeValue("w:val");
					if (ColorParser.hasValue(value)) {
						element.setText(value);
					}
				} else if (parser.getNameINS().equals("tag")) {
					value = parser.getAttributeValue("w:val");
					if (ColorParser.hasValue(value)) {
						element.setNote(value);
					}
				} else if (parser.getNameINS().equals("temporary")) {
					flags |= 1;
				} else {
					int index;
					if (parser.getNameINS().equals("lock")) {
						String lock = parser.getAttributeValue("w:val");
						if ("sdtLocked".equals(lock)) {
							flags |= 2;
						} else if ("contentLocked".equals(lock)) {
							flags |= 4;
						} else if ("sdtContentLocked".equals(lock)) {
							// 6 is 2 | 4: a control whose frame and content are both locked gets
							// both lock bits.
							flags |= 6;
						}
					} else {
						String attr;
						if (parser.getNameINS().equals("rPr")) {
							this.styleResolver.parseRunProperties(parser, run, false, true);
							// The resolver reports a character style through currentStyleId2. It
							// is reset to -1 after each rPr so a stale id is not read for the next
							// control; appliedStyles keeps each style id only once.
							if (this.styleResolver.currentStyleId2 > -1) {
								flags |= 8;
								element.setDepth(this.styleResolver.currentStyleId2);
								if (!this.styleResolver.appliedStyles.contains(this.styleResolver.currentStyleId2)) {
									this.styleResolver.appliedStyles.add(this.styleResolver.currentStyleId2);
								}
							}

							this.styleResolver.currentStyleId2 = -1;
						} else if (parser.getNameINS().equals("text")) {
							type = 2;
							String multiLine = parser.getAttributeValue("w:multiLine");
							if ("1".equals(multiLine)) {
								flags |= 16;
							}
						} else if (parser.getNameINS().equals("showingPlcHdr")) {
							flags |= 256;
						} else if (parser.getNameINS().equals("placeholder")) {
							while (parser.next() != 3 || !parser.equalsName("placeholder")) {
								if (parser.getEventType() == 2 && parser.getNameINS().equals("docPart")) {
									attr = parser.getAttributeValue("w:val");
									if (ColorParser.hasValue(attr)) {
										// bookmarkStack and cellRanges are parallel: the docPart
										// name's index in one gives its text in the other. Names
										// not found add no flag and no format.
										index = this.bookmarkStack.indexOf(attr);
										if (index >= 0) {
											flags = flags | 512;
											element.setFormat((String) this.cellRanges.get(index));
										}
									}
								}
							}
						} else if (parser.getNameINS().equals("picture")) {
							type = 3;
						} else if (parser.getNameINS().equals("appearance")) {
							String appearance = parser.getAttributeValue("w15:val");
							if ("tags".equals(appearance)) {
								element.setLayer(1);
							} else if ("hidden".equals(appearance)) {
								element.setLayer(2);
							}
						} else if (parser.getNameINS().equals("color")) {
							value = parser.getAttributeValue("w:val");
							if (ColorParser.hasValue(value)) {
								element.setColor(this.context.parseColor(value));
							}
						} else if (parser.getNameINS().equals("comboBox")) {
							type = 6;
							element = this.readDropDownItems(parser, element, "comboBox");
						} else if (parser.getNameINS().equals("dropDownList")) {
							type = 7;
							element = this.readDropDownItems(parser, element, "dropDownList");
						} else if (!parser.getNameINS().equals("checkbox")) {
							if (parser.getNameINS().equals("docPartList") || parser.getNameINS().equals("docPartObj")) {
								while (parser.next() != 3 || !parser.getNameINS().equals("docPartList") && !parser.getNameINS().equals("docPartObj")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("docPartGallery")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												element.setHint(value);
											}
										} else if (parser.getNameINS().equals("docPartCategory")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												element.setTooltip(value);
											}
										} else if (parser.getNameINS().equals("docPartUnique")) {
											flags |= 128;
										}
									}
								}

								type = 4;
							} else if (parser.getNameINS().equals("date")) {
								value = parser.getAttributeValue("fullDate");
								if (ColorParser.hasValue(value)) {
									element.setStamp(ColorParser.parseDate(value));
								}

								// These defaults stay when the date element has no dateFormat or
								// lid child. The calendar is never read from the XML here.
								attr = "yyyy/M/d";
								String locale = "zh-CN";
								String calendar = "公历";

								while (parser.next() != 3 || !parser.equalsName("date")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("dateFormat")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												attr = value;
											}
										} else if (parser.getNameINS().equals("lid")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												locale = value;
											}
										} else if (parser.getNameINS().equals("storeMappedDataAs")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												element.setSource(value);
											}
										}
									}
								}

								type = 8;
								element.setAuthor(attr);
								element.setOwner(locale);
								element.setCreator(calendar);
							} else if (parser.getNameINS().equals("dataBinding")) {
								value = parser.getAttributeValue("prefixMappings");
								if (ColorParser.hasValue(value)) {
									element.setComment(value);
								}

								value = parser.getAttributeValue("xpath");
								if (ColorParser.hasValue(value)) {
									element.setGroup(value);
								}

								value = parser.getAttributeValue("storeItemID");
								if (ColorParser.hasValue(value)) {
									element.setLink(value);
								}
							} else if (parser.getNameINS().equals("repeatingSection")) {
								flags |= 64;

								while (parser.next() != 3 || !parser.equalsName("repeatingSection")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("sectionTitle")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasValue(value)) {
												element.setTitle(value);
											}
										} else if (parser.getNameINS().equals("doNotAllowInsertDeleteSection")) {
											attr = parser.getAttributeValue("w:val");
											if ("1".equals(attr)) {
												// -65 is ~64, so this clears only the
												// repeating-section bit set just above and leaves
												// the other flags unchanged.
												flags &= -65;
											}
										}
									}
								}

								type = 9;
							} else if (parser.getNameINS().equals("repeatingSectionItem")) {
								type = 10;
							} else if (parser.getNameINS().equals("group")) {
								type = 11;
							}
						} else {
							// These are fallbacks, used when checkedState or uncheckedState has no
							// value.
							char checkedChar = 9746;
							String checkedFont = "MS Gothic";
							char uncheckedChar = 9744;
							String uncheckedFont = "MS Gothic";

							while (parser.next() != 3 || !parser.equalsName("checkbox")) {
								if (parser.getEventType() == 2) {
									if (parser.getNameINS().equals("checked")) {
										String checked = parser.getAttributeValue("w14:val");
										if ("1".equals(checked)) {
											flags |= 32;
										}
									} else if (parser.getNameINS().equals("checkedState")) {
										value = parser.getAttributeValue("w14:val");
										if (ColorParser.hasValue(value)) {
											// w14:val is written in hex with no prefix, so "0x" is
											// prepended before parsing; for example "00FE" becomes
											// "0x00FE".
											value = "0x".concat(value);
											checkedChar = (char) Dispatch.parseNumber(value, 32);
										}

										value = parser.getAttributeValue("w14:font");
										if (ColorParser.hasValue(value)) {
											checkedFont = value;
										}
									} else if (parser.getNameINS().equals("uncheckedState")) {
										value = parser.getAttributeValue("w14:val");
										if (ColorParser.hasValue(value)) {
											value = "0x".concat(value);
											uncheckedChar = (char) Dispatch.parseNumber(value, 32);
										}

										value = parser.getAttributeValue("w14:font");
										if (ColorParser.hasValue(value)) {
											uncheckedFont = value;
										}
									}
								}
							}

							type = 5;
							element.setAlignH(checkedChar);
							element.setLabel(checkedFont);
							element.setAlignV(uncheckedChar);
							element.setCaption(uncheckedFont);
						}
					}
				}
			}
		}

		// The order is fixed: the run copy is stacked before bindRun changes the run, and the mark
		// is written before the control's element is stored in the document model under its block
		// index.
		++this.sdtDepth;
		element.setType(type);
		element.setSizeAttrId(this.idAllocator.allocate(this.position, true));
		this.contentStack2.addElement(run.snapshot());
		this.tableModel.bindRun(run, 1);
		// start mark of the content control
		String separator = String.valueOf('\u0014');
		this.addText(run, separator);
		// The enclosing control's nestedCount is saved, so this control starts counting its own
		// nested items from 0.
		this.flagStack.add(this.nestedCount);
		this.nestedCount = 0;
		this.footnoteRefs.addElement(element);
		this.clipBounds.add(flags);
		this.docModel.setAt(123, this.blockCount2++, element);
	}

	/**
	 * Collects listItem children as display/value pairs. The pair array is rebuilt after every
	 * item, so the element ends up with the array from the last item.
	 */
	private ShapeElement readDropDownItems(XmlPullParser parser, ShapeElement element, String tagName) throws Exception {
		int count = 0;
		Vector items = new Vector();

		while (parser.next() != 3 || !parser.equalsName(tagName)) {
			if (parser.getEventType() == 2 && parser.equalsName("listItem")) {
				++count;
				items = this.readListItem(parser, items);
				String[] pairs = new String[count * 2];
				element.setPairs((String[]) items.toArray(pairs));
			}
		}

		return element;
	}

	private Vector readListItem(XmlPullParser parser, Vector items) throws Exception {
		String displayText = parser.getAttributeValue("w:displayText");
		String itemValue = parser.getAttributeValue("w:value");
		// Without a display text, the value is shown and paired with "". An item with neither adds
		// nothing.
		if (ColorParser.hasValue(displayText)) {
			items.addElement(displayText);
			items.addElement(itemValue);
		} else if (ColorParser.hasValue(itemValue)) {
			items.addElement(itemValue);
			items.addElement("");
		}

		return items;
	}

	/**
	 * A field whose whole instruction is in the w:instr attribute. An empty or missing instruction
	 * produces no field. Exceptions are logged and not rethrown.
	 */
	private void parseInstrText(XmlPullParser parser) {
		try {
			String instr = parser.getAttributeValue("w:instr");
			if (instr == null || instr.length() == 0) {
				return;
			}

			this.beginComplexField(false);
			this.currentField.start = this.position;
			if (this.recognizeKeyword(instr) && this.shouldEmit()) {
				if (DocUtil.isSupported(this.currentField.code)) {
					instr = this.normalizeDateFormat(instr);
				}

				if (this.currentField.code == 86) {
					this.borderFlag = true;
					++this.blockIndex;
				}

				AttributeSet2 run = this.currentRun.snapshot();
				this.applyRunStyle(run, 0);
				this.addText(run, instr);
				this.currentField.state = 20;
				this.currentField.end = this.position;
				this.markPosition(1);
			} else {
				// The instruction is kept on the field so that applyFieldResult can use it later.
				this.currentField.instr = instr;
			}

			this.readElement(parser);
			this.popState();
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Only changes an instruction with a '@' switch after its first character. It keeps the text
	 * up to '@', adds a space and a quote, then the format with its surrounding quotes removed.
	 * Any other input, or an exception, returns the instruction untouched.
	 */
	private String normalizeDateFormat(String instr) {
		try {
			String trimmed = instr.trim();
			int atIndex = trimmed.indexOf(64);
			if (atIndex <= 0) {
				return instr;
			} else {
				String head = trimmed.substring(0, atIndex + 1).concat(" ");
				String format = trimmed.substring(atIndex + 1).trim();
				if (format.startsWith("\"")) {
					format = format.substring(1);
				}

				if (format.endsWith("\"")) {
					int end = format.length() - 1;
					format = format.substring(0, end);
				}

				// A format that matches dateFormats[6], ignoring case, is replaced with a
				// year-month-day pattern using Chinese date characters.
				if (format.equalsIgnoreCase(DocumentConstants.dateFormats[6])) {
					format = "yyyy年M月d日";
				}

				String result = head + "\"" + format;
				return result;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return instr;
		}
	}

	/**
	 * Children of fldChar are only read when fldCharType has a value.
	 */
	private void parseFldChar(XmlPullParser parser) throws Exception {
		String lock = parser.getAttributeValue("w:fldLock");
		if (ColorParser.hasValue(lock) && lock.equals("1")) {
			this.fieldLocked = true;
		}

		String charType = parser.getAttributeValue("w:fldCharType");
		if (ColorParser.hasValue(charType)) {
			if (charType.equals("begin")) {
				this.beginComplexField(true);
			} else if (charType.equals("separate")) {
				// On the separator the result text must be written before endComplexField, because
				// that method records the field's end at the position reached after the result.
				this.insertListField();
				this.applyFieldResult();
				this.endComplexField();
			} else if (charType.equals("end")) {
				this.popState();
			}

			while (parser.next() != 3 || !parser.equalsName("fldChar")) {
				if (parser.getEventType() == 2) {
					if (parser.equalsName("ffData")) {
						this.parseFormFieldData(parser);
					} else if (parser.equalsName("fldData")) {
						this.readTextElement(parser);
					}
				}
			}
		}

	}

	/**
	 * Reads legacy form-field settings into the field handler for the element on top of the stack.
	 * If there is no handler or no element, the ffData children are left for the caller's loop,
	 * which ignores them.
	 */
	private void parseFormFieldData(XmlPullParser parser) throws Exception {
		FieldHandler handler = (FieldHandler) this.context2.getFieldHandler(24);
		this.colorHelper = this.peekElement();
		this.currentField.start = this.position;
		this.markPosition(0);
		boolean enabled = true;
		boolean calcOnExit = true;
		int formatIndex = -1;
		int inputType = 0;
		int maxLength = Integer.MAX_VALUE;
		boolean applyTextInput = true;
		String value = null;
		String enabledValue = null;
		String text = null;
		String entry = null;

		if (handler != null && this.colorHelper != null) {
			while (parser.next() != 3 || !parser.equalsName("ffData")) {
				int number;
				if (parser.getEventType() == 2) {
					if (parser.equalsName("name")) {
						value = parser.getAttributeValue("w:val");
						if (ColorParser.hasValue(value)) {
							handler.setFieldName(this.colorHelper, value);
						}
					} else if (parser.equalsName("enabled")) {
						enabledValue = parser.getAttributeValue("w:val");
						if (ColorParser.hasValue(enabledValue)) {
							// Only an explicit 0 disables the field. A value that does not parse
							// gives -1 and leaves it enabled.
							number = NumberParser.parseInt(enabledValue, -1);
							if (number == 0) {
								enabled = false;
							}
						}

						// setLocked is called even when w:val is absent, with the default true.
						handler.setLocked(this.colorHelper, enabled);
					} else if (parser.equalsName("statusText")) {
						text = parser.getAttributeValue("w:val");
						if (ColorParser.hasValue(text)) {
							handler.setTooltip(this.colorHelper, text);
						}
					} else if (parser.equalsName("calcOnExit")) {
						value = parser.getAttributeValue("w:val");
						number = NumberParser.parseInt(value, -1);
						if (number == 0) {
							calcOnExit = false;
						}

						handler.setHidden(this.colorHelper, calcOnExit);
					} else {
						String typeName;
						if (parser.equalsName("textInput")) {
							while (parser.next() != 3 || !parser.equalsName("textInput")) {
								if (parser.getEventType() == 2 && parser.getNameINS().equals("type")) {
									typeName = parser.getAttributeValue("w:val");
									if (ColorParser.hasValue(typeName)) {
										if ("number".equals(typeName)) {
											inputType = 1;
										} else if ("date".equals(typeName)) {
											inputType = 2;
										} else if ("currentDate".equals(typeName)) {
											inputType = 3;
										} else if ("currentTime".equals(typeName)) {
											inputType = 4;
										} else if ("calculated".equals(typeName)) {
											inputType = 5;
										}
									}
								}
							}
						} else if (parser.equalsName("default")) {
							value = parser.getAttributeValue("w:val");
							handler.setFormatString(this.colorHelper, value);
						} else if (parser.equalsName("format")) {
							text = parser.getAttributeValue("w:val");
							formatIndex = DocUtil.parseFormatIndex(inputType, text);
						} else if (parser.equalsName("maxLength")) {
							value = parser.getAttributeValue("w:val");
							if (ColorParser.hasValue(value)) {
								// A value that does not parse gives a maximum length of 0. With no
								// value the limit stays Integer.MAX_VALUE.
								maxLength = NumberParser.parseInt(value, 0);
							}
						} else if (parser.equalsName("checkBox")) {
							boolean autoSize = true;
							boolean checked = true;
							int size = 10;

							while (parser.next() != 3 || !parser.equalsName("checkBox")) {
								if (parser.getEventType() == 2) {
									if (parser.equalsName("size")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasValue(value)) {
											// w:val is in half-points and is halved: "24" gives
											// 12. An unparsable value gives 20 / 2 = 10. An
											// explicit size turns auto-size off.
											size = NumberParser.parseInt(value, 20) / 2;
											autoSize = false;
										}
									} else if (parser.equalsName("checked")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasValue(value) && "0".equals(value)) {
											checked = false;
										}
									} else if (parser.equalsName("default")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasValue(value)) {
											if ("0".equals(value)) {
												checked = false;
											}
										} else {
											checked = false;
										}
									}
								}
							}

							applyTextInput = false;
							handler.setWrapped(this.colorHelper, autoSize);
							handler.setOutlineLevel(this.colorHelper, size);
							handler.setNumbered(this.colorHelper, checked);
						} else if (parser.equalsName("ddList")) {
							Vector entries = new Vector();
							int selected = 0;

							while (parser.next() != 3 || !parser.equalsName("ddList")) {
								if (parser.getEventType() == 2) {
									if (parser.equalsName("result")) {
										text = parser.getAttributeValue("w:val");
										selected = NumberParser.parseInt(text, 0);
									} else if (parser.equalsName("listEntry")) {
										entry = parser.getAttributeValue("w:val");
										entries.addElement(entry);
									}
								}
							}

							applyTextInput = false;
							number = entries.size();
							// An out-of-range selection falls back to the first entry, including
							// when the list is empty.
							if (selected < 0 || selected >= number) {
								selected = 0;
							}

							String[] options = new String[number];

							for (int k = 0; k < number; ++k) {
								options[k] = (String) entries.elementAt(k);
							}

							handler.setOrder(this.colorHelper, selected);
							handler.setOptions(this.colorHelper, options);
						}
					}
				}
			}

			// Check boxes and drop-down lists skip the text-input format, type and length
			// settings.
			if (applyTextInput) {
				handler.setFormatIndex(this.colorHelper, formatIndex);
				handler.setFieldType(this.colorHelper, inputType);
				handler.setMaxLength(this.colorHelper, maxLength);
			}

		}
	}

	/**
	 * Pushes a new field in state 19 and records the run in effect at the field's start in
	 * bracketRun.
	 */
	private void beginComplexField(boolean locked) {
		++this.stackDepth;
		this.currentField = new FieldState(locked);
		this.currentField.state = 19;
		this.fieldStack.addElement(this.currentField);
		this.bracketRun = this.currentRun.snapshot();
	}

	private void applyFieldResult() {
		try {
			if (this.stackDepth > 0) {
				this.currentField = (FieldState) this.fieldStack.elementAt(this.stackDepth - 1);
				if (DocUtil.isSupported(this.currentField.code)) {
					int size = this.currentField.segments.size();
					String instr = this.currentField.instr.trim();
					int atIndex = instr.indexOf(64);
					// With no date switch, each stored segment is written with its matching
					// result, so segments and results must have the same length.
					if (atIndex <= 0) {
						for (int k = 0; k < size; ++k) {
							AttributeSet2 segment = (AttributeSet2) this.currentField.segments.elementAt(k);
							this.applyRunStyle(segment, 0);
							String result = (String) this.currentField.results.elementAt(k);
							this.addText(segment, result);
						}

						return;
					}

					AttributeSet2 run;
					// The rewritten instruction takes the first segment's run, or a default run
					// when there are no segments.
					if (size > 0) {
						run = (AttributeSet2) this.currentField.segments.elementAt(0);
					} else {
						run = new AttributeSet2(DefaultValues.DEFAULT);
					}

					String head = instr.substring(0, atIndex + 1).concat(" ");
					String format = instr.substring(atIndex + 1).trim();
					if (format.startsWith("\"")) {
						format = format.substring(1);
					}

					if (format.endsWith("\"")) {
						int end = format.length() - 1;
						format = format.substring(0, end);
					}

					if (format.equalsIgnoreCase(DocumentConstants.dateFormats[6])) {
						format = "yyyy年M月d日";
					}

					instr = head + "\"" + format;
					this.applyRunStyle(run, 0);
					this.addText(run, instr);
				}
			}

		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void endComplexField() {
		if (this.stackDepth > 0) {
			this.currentField = (FieldState) this.fieldStack.elementAt(this.stackDepth - 1);
			// Fields with codes 132 and 133 are not closed here. For code 66, parseHyperlink runs
			// only when there is no result to mark and borderFlag has not been set by a code 86
			// field.
			if (this.currentField.code != 132 && this.currentField.code != 133) {
				this.currentField.state = 20;
				this.currentField.end = this.position;
				if (this.currentField.hasResult && this.shouldEmit()) {
					this.markPosition(1);
				} else if (!this.borderFlag && this.currentField.code == 66) {
					this.parseHyperlink();
				}

			}
		}
	}
}
