package app.style.model;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.numfmt.NumberParser;
import app.graphics.model.common.AttributePool;
import app.jalsalio.style.ColorPalette2;
import app.text.common.ColorParser;
import app.document.format.MathFont;
import doc.parse.rtf.StyleEntry;
import app.text.kit.ColumnLayout;
import app.text.kit.DocUtil;
import app.xml.nodes.NodeListParser;
import app.xml.nodes.XmlNode;
import app.text.style.ImportOptions;
import app.office.ooxml.ThemeFonts;
import app.format2.IntList;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.system.AppContext2;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

// Sets up the default bullet list and reads the style definitions of a styles file.
public class BulletSettings {

	private FrameEdge context;
	private AppContext2 app;
	protected ColumnLayout paraFormat;
	private DoorData context2;
	private DoorData document;
	protected CellFormat layoutEngine;
	private WpDocument charset;
	protected boolean compatFlag;
	protected Hashtable numIdMap;
	protected IntObjectTable glyphTable;

	protected ColumnLayout fontData = new ColumnLayout();

	protected boolean changed;

	protected float defaultCharSpacing = 10.5f; // default line height, derived from the normal style
	protected IntList appliedStyles = new IntList();

	protected IntObjectTable headerList = new IntObjectTable(12); // style id hash -> style index
	private IntList mapping = new IntList();
	private IntList altMapping;
	private IntObjectTable indexTable;
	private int maxLevel = 15; // next index for styles that are not built in
	private boolean hasDocDefaults;
	private short[] currentStyleKey;
	protected int columnStyle;
	protected IntObjectTable numIdTable = new IntObjectTable(12);
	private IntObjectTable styleCache = new IntObjectTable(12);
	protected IntObjectTable tableStyles = new IntObjectTable(12);
	protected IntObjectTable advanceTable = new IntObjectTable(12);
	private IntList lockedStyles = new IntList();
	private IntList latentLockedIds = new IntList();
	protected int styleCount;
	protected IntObjectTable bitmapTable = new IntObjectTable(12);

	private ImportOptions importOptions;

	private ThemeFonts documentOptions;

	protected boolean collectNames;
	private int cachedIndex = -1;
	protected Vector pageRanges = new Vector();
	private Vector numIds;

	public void initDefaults() {
		ParagraphStub stub = new ParagraphStub();
		stub.setFlagBit6(false);
		stub.setLowNibble((byte) 0);
		cachedIndex = document.getFlags(52);
		stub.setLevel(cachedIndex);
		document.setAt(52, cachedIndex, stub);
		AttributeSet2 attrs = new AttributeSet2(AttributePool.DEFAULT);
		layoutEngine.setFontName(attrs, ColorPalette2.getDefaultFontName());
		short[] attrArray = attrs.buildArray(charset);
		char[] bulletChars = new char[] { '\u2022' };
		byte[] rawBytes = new byte[9];
		Paragraph bullet;
		// Nine levels, indented 9 units each: level 3 gets 27 for both the left and hanging
		// indent.
		for (int i = 0; i < 9; ++i) {
			bullet = new Paragraph();
			bullet.setRawBytes(rawBytes);
			bullet.setStartNumber((byte) 23);
			bullet.setBulletChars(bulletChars);
			bullet.setTabStops(attrArray);
			bullet.setLeftIndent(9 * i);
			bullet.setHangingIndent(9 * i);
			bullet.setAlignPosition((byte) 1);
			bullet.setFlagBit2(true);
			document.setAt(53 + i, cachedIndex, bullet);
		}
	}

	private float computeLineHeight(ColumnLayout layout) {
		float gap;
		gap = (layout.getFontSize()) * layout.getLineScale();
		gap = gap + 2 * layout.getExtraSpacing();
		// The negated test also turns NaN into 0.
		if (!(gap > 0)) {
			gap = 0.0f;
		}
		return gap;
	}

	// Maps a name, by the hash of its lower-case form, to its numeric code.
	private byte styleIdFor(String name) {
		if (!ColorParser.hasText(name)) {
			return 0;
		} else {
			// Matching is case-insensitive because the name is lower-cased first. Names sharing a
			// hash get the same code.
			int hash = name.toLowerCase().hashCode();
			// The range checks only pick a group of candidates. An unmatched name and one listed
			// hash both yield 0, so 0 does not mean "not found".
			return (byte) (hash < -1600000000 ? (
				hash == -1646440805 ? 1 :
				hash == -2012064672 ? 37 :
				hash == -1710689737 ? 28 :
				hash == -2100048911 ? 53 :
				hash == -2087776684 ? 17 :
				hash == -2040497888 ? 48 :
				hash == -2040193998 ? 46 :
				hash == -2020062808 ? 16 :
				hash == -1872586609 ? 10 :
				hash == -1602215282 ? 50 :
				0) :
				hash < -700000000 ? (
				hash == -1377934078 ? 23 :
				hash == -1452313820 ? 27 :
				hash == -1439488498 ? 29 :
				hash == -1378221703 ? 22 :
				hash == -1369720252 ? 38 :
				hash == -1253209782 ? 24 :
				hash == -1211578562 ? 39 :
				hash == -1206994319 ? 5 :
				hash == -931383113 ? 34 :
				hash == -711493852 ? 11 :
				0) :
				hash < 100000000 ? (
				hash == -258913689 ? 4 :
				hash == 3387192 ? 127 :
				hash == -630451304 ? 21 :
				hash == -381424492 ? 41 :
				hash == -154021835 ? 43 :
				hash == -24898382 ? 56 :
				hash == 103195 ? 8 :
				hash == 70720649 ? 36 :
				hash == 92825271 ? 12 :
				0) :
				hash < 760000000 ? (
				hash == 319159112 ? 3 :
				hash == 447571046 ? 14 :
				hash == 100475871 ? 13 :
				hash == 432114765 ? 6 :
				hash == 704253378 ? 32 :
				hash == 713433797 ? 31 :
				hash == 752035653 ? 25 :
				hash == 753420663 ? 42 :
				hash == 126023982 ? 54 :
				0) :
				hash < 1100000000 ? (
				hash == 770799429 ? 52 :
				hash == 796648594 ? 45 :
				hash == 796648595 ? 47 :
				hash == 866567326 ? 30 :
				hash == 878871488 ? 20 :
				hash == 945843512 ? 51 :
				hash == 969940814 ? 58 :
				hash == 978275567 ? 59 :
				hash == 1060742686 ? 44 :
				0) :
				hash < 2100000000 ? (
				hash == 1542263633 ? 0 :
				hash == 1244405660 ? 2 :
				hash == 1126197775 ? 55 :
				hash == 1150312222 ? 7 :
				hash == 1417324800 ? 35 :
				hash == 1679385280 ? 57 :
				hash == 1776452279 ? 26 :
				hash == 1858119158 ? 18 :
				hash == 1885018146 ? 33 :
				hash == 2055419488 ? 49 :
				0) :
				0);
		}
	}

	private Paragraph createStyleEntry(int level) {
		Paragraph entry = new Paragraph(0);
		byte[] rawBytes = new byte[9];
		entry.setRawBytes(rawBytes);
		entry.setBulletChars(new char[0]);
		if (level > 0) {
			// Levels of 0 or below leave the number level and auto picture unset.
			entry.setNumberLevel((byte) level);
			entry.setAutoPicture(true);
		}

		entry.setFlagBit2(true);
		entry.setFlagBit4(true);
		return entry;
	}

	/**
	 * Wraps value modulo 65536 into [-limit, limit], or gives 0 if neither wrap lands inside. With
	 * limit 1000: 65000 becomes -536, -65000 becomes 536, and 30000 becomes 0.
	 */
	protected int clampOffset(int value, int limit) {
		value %= 65536;
		if (value < -limit) {
			value += 65536;
			if (value > limit) {
				value = 0;
			}
		} else if (value > limit) {
			value -= 65536;
			if (value < -limit) {
				value = 0;
			}
		}

		return value;
	}

	protected int lookupStyleId(String name) {
		// The name must not be null. A missing or negative index both give -1.
		Integer index = (Integer) headerList.get(name.hashCode());
		return index != null && index.intValue() >= 0 ? index : -1;
	}

	protected void parseStylesFile(String path) {
		try {
			KXmlParser parser = new KXmlParser();
			FileInputStream input = new FileInputStream(path);
			parser.setInput(input, "UTF-8");
			altMapping = new IntList();
			indexTable = new IntObjectTable();

			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					NodeListParser styleParser;
					if (parser.equalsName("style")) {
						styleParser = new NodeListParser(parser, "style");
						// Without a styleId, the style is registered under the value of each name
						// child instead.
						if (!this.registerStyle(styleParser, styleParser.getAttributeValueINS("styleId"))) {
							LinkedList nodes = styleParser.getNodes();
							int size = nodes.size();

							for (int i = 0; i < size; ++i) {
								XmlNode node = (XmlNode) nodes.get(i);
								if (node.getType() == 2 && node.getLocalName().equals("name")) {
									this.registerStyle(styleParser, node.getAttr("val"));
								}
							}
						}
					} else if (parser.equalsName("docDefaults")) {
						this.parseDocDefaults(parser);
					} else if (parser.equalsName("latentStyles")) {
						this.parseLatentStyles(parser);
					}
				}
			}

			parser.close();

			int position = 0;

			// a numbering style is removed from the lists, so the next one moves to the same position
			while (position < indexTable.size()) {
				if (this.applyNumbering(position)) {
					++position;
				}
			}
		} catch (Exception ex) {
		}
	}

	private void parseLatentStyles(KXmlParser parser) throws Exception {
		String lockedState = parser.getAttributeValue("w:defLockedState");
		int index;
		int count;
		if (NameUtils.isTrue(lockedState)) {
			// At most 4094 ids, 0..count-1, are locked up front. lsdException entries below then
			// lock or unlock single styles.
			count = Math.min(NumberParser.parseInt(parser.getAttributeValue("w:count"), 0), 4094);

			for (index = 0; index < count; ++index) {
				this.latentLockedIds.add(index);
			}
		}

		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("lsdException")) {
				String name = parser.getAttributeValue("w:name");
				String locked = parser.getAttributeValue("w:locked");
				if (ColorParser.hasText(name) && ColorParser.hasText(locked)) {
					index = NameUtils.styleIndexOf(name.hashCode(), true);
					// A result of 4094 from the first lookup triggers a retry with false. Only
					// 0..4093 are kept.
					if (index == 4094) {
						index = NameUtils.styleIndexOf(name.hashCode(), false);
					}

					if (index >= 0 && index < 4094) {
						if (NameUtils.isTrue(locked)) {
							// Avoids duplicate ids in the list.
							if (!this.latentLockedIds.contains(index)) {
								this.latentLockedIds.add(index);
							}
						} else {
							this.latentLockedIds.removeValue(index);
						}
					}
				}
			}
		}
	}

	protected void markLockedStyles() {
		int count = this.latentLockedIds.size();

		for (int i = 0; i < count; ++i) {
			int styleIndex = this.layoutEngine.toStyleIndex(this.latentLockedIds.get(i));
			// Negative indices and duplicates are skipped, and the locked list is set only when
			// non-empty.
			if (styleIndex >= 0 && !this.lockedStyles.contains(styleIndex)) {
				this.lockedStyles.add(styleIndex);
			}
		}

		if (this.lockedStyles.size() > 0) {
			this.fontData.setLockedStyles(this.lockedStyles.toArray());
		}
	}

	protected void resolveStyles() throws Exception {
		if (indexTable != null) {
			int count = this.indexTable.size();

			for (int i = 0; i < count; ++i) {
				this.resolveStyle(i, count, false);
			}

			this.writeStyleNames();
		}

	}

	private boolean registerStyle(NodeListParser styleParser, String styleId) {
		if (ColorParser.hasText(styleId)) {
			int hash = styleId.hashCode();
			// altMapping keeps file order for resolving. A repeated hash adds a second position,
			// while indexTable keeps only the later parser.
			altMapping.add(hash);
			indexTable.put(hash, styleParser);
			return true;
		} else {
			return false;
		}
	}

	private void parseDocDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("rPrDefault")) {
					this.parseRunDefaults(parser);
				} else if (parser.equalsName("pPrDefault")) {
					this.parseParaDefaults(parser);
				}
			}
		}

		// The defaults are saved as a snapshot and the buffer is cleared, so the first style
		// starts empty.
		if (this.hasDocDefaults) {
			this.currentStyleKey = this.paraFormat.toArray();
			this.paraFormat.clear();
		}

	}

	private void parseRunDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("rPr")) {
				this.hasDocDefaults = true;
				this.parseRunProperties(parser, null, true, false);
			}
		}

	}

	private void parseParaDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("pPr")) {
				this.hasDocDefaults = true;
				this.readParagraphProps(parser, null, null, true, false);
			}
		}

	}

	/**
	 * Numbering styles only record their numId under the style hash. They are then dropped from
	 * both lists and never become ordinary styles. Returns false only when it removes an entry.
	 */
	private boolean applyNumbering(int position) throws Exception {
		int styleHash = this.altMapping.get(position);
		NodeListParser styleParser = (NodeListParser) this.indexTable.get(styleHash);
		if (styleParser == null) {
			return true;
		} else {
			String type = styleParser.getAttributeValue("w:type");
			if (ColorParser.hasText(type) && "numbering".equals(type)) {
				String elementName = styleParser.getNameINS();

				while (styleParser.next() != 3 || !styleParser.equalsName(elementName)) {
					if (styleParser.getEventType() == 2 && styleParser.equalsName("pPr")) {
						while (styleParser.next() != 3 || !styleParser.equalsName("pPr")) {
							if (styleParser.getEventType() == 2 && styleParser.equalsName("numPr")) {
								while (styleParser.next() != 3 || !styleParser.equalsName("numPr")) {
									if (styleParser.getEventType() == 2 && styleParser.equalsName("numId")) {
										String numId = styleParser.getAttributeValue("w:val");
										if (ColorParser.hasText(numId)) {
											this.numIdTable.put(styleHash, numId);
										}
									}
								}
							}
						}
					}
				}

				this.altMapping.removeAt(position);
				this.indexTable.remove(styleHash);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Returns true once the style has an index in headerList, including when it was resolved
	 * earlier and its parser is gone. Returns false for an out-of-range position, for table
	 * styles, and for character styles when linkedOnly is set.
	 */
	private boolean resolveStyle(int position, int count, boolean linkedOnly) throws Exception {
		if (position >= 0 && position < count) {
			int styleHash = this.altMapping.get(position);
			NodeListParser styleParser = (NodeListParser) this.indexTable.get(styleHash);
			if (styleParser == null) {
				return true;
			} else {
				LinkedList nodes = styleParser.getNodes();
				StyleEntry entry = new StyleEntry();
				String type = styleParser.getAttributeValue("w:type");
				if (ColorParser.hasText(type)) {
					if ("character".equals(type)) {
						if (linkedOnly) {
							return false;
						}

						entry.isCharacter = true;
					} else if ("table".equals(type)) {
						XmlNode node;
						// Copying the parent keeps changes to this table style out of the parent's
						// stored set.
						StyleSet tableStyle = new StyleSet(app);
						int index = 0;

						for (int size = nodes.size(); index < size; ++index) {
							node = (XmlNode) nodes.get(index);
							if (node.getType() == 2 && node.getLocalName().equals("basedOn")) {
								String basedOn = node.getAttr("val");
								if (ColorParser.hasText(basedOn)) {
									int basedOnHash = basedOn.hashCode();
									if (basedOnHash != styleHash) {
										int basedOnIndex = this.altMapping.indexOf(basedOnHash);
										if (basedOnIndex >= 0) {
											this.resolveStyle(basedOnIndex, count, false);
											StyleSet parentStyle = (StyleSet) this.tableStyles.get(basedOnHash);
											if (parentStyle != null) {
												tableStyle = parentStyle.copy(this.app);
											}
										}
									}
								}
								break;
							}
						}

						this.parseStyle(styleParser, styleHash, tableStyle);
						// Table styles get no headerList index.
						this.indexTable.remove(styleHash);
						return false;
					}
				}

				boolean custom = false;
				String customAttr = styleParser.getAttributeValue("w:customStyle");
				if (ColorParser.hasText(customAttr) && "1".equals(customAttr)) {
					custom = true;
				}

				boolean isDefault = false;
				String defaultAttr = styleParser.getAttributeValue("w:default");
				if (ColorParser.hasText(defaultAttr) && "1".equals(defaultAttr)) {
					isDefault = true;
				}

				int styleIndex = this.maxLevel;
				short[] styleArray = null;
				XmlNode node;
				int index;
				int size;
				if (entry.isCharacter) {  // a linked character style takes the index of its paragraph style
					size = nodes.size();

					for (index = 0; index < size; ++index) {
						node = (XmlNode) nodes.get(index);
						if (node.getType() == 2 && node.getLocalName().equals("link")) {
							String link = node.getAttr("val");
							if (ColorParser.hasText(link)) {
								int linkHash = link.hashCode();
								if (linkHash != styleHash) {
									int linkIndex = this.altMapping.indexOf(linkHash);
									// Passing linkedOnly means a link to another character style
									// fails, so only a paragraph style's index is shared.
									if (linkIndex >= 0 && this.resolveStyle(linkIndex, count, true)) {
										// The linked character style gets no entry of its own in
										// bitmapTable or mapping. It only reuses the paragraph
										// style's index.
										this.headerList.put(styleHash, this.headerList.get(linkHash));
										this.indexTable.remove(styleHash);
										return true;
									}
								}
							}
							break;
						}
					}
				}

				boolean hasFormat = false;
				MathFont paraProps = null;
				index = 0;

				for (size = nodes.size(); index < size; ++index) {
					node = (XmlNode) nodes.get(index);
					if (node.getType() == 2 && node.getLocalName().equals("basedOn")) {
						String basedOn = node.getAttr("val");
						if (ColorParser.hasText(basedOn)) {
							int basedOnHash = basedOn.hashCode();
							// A style naming itself as its base is skipped.
							if (basedOnHash != styleHash) {
								int basedOnIndex = this.altMapping.indexOf(basedOnHash);
								if (basedOnIndex >= 0) {
									// The parent is resolved before this style writes anything
									// into paraFormat, because resolving a style ends by clearing
									// that shared buffer. Reversing these two steps would wipe the
									// inherited base.
									this.resolveStyle(basedOnIndex, count, false);
									hasFormat = true;
									this.paraFormat.setBasedOn((Integer) this.headerList.get(basedOnHash));
									paraProps = (MathFont) this.advanceTable.get(basedOnHash);
									if (paraProps != null) {
										paraProps = MathFont.copy(paraProps);
									}
								}
							}
						}
						break;
					}
				}

				// Document defaults are applied only when there is no base style, since a resolved
				// base already carries them.
				if (!hasFormat && !entry.isCharacter && this.hasDocDefaults) {
					hasFormat = true;
					this.paraFormat.load(this.currentStyleKey);
					DocUtil.normalize(this.paraFormat.getAttrs(), this.paraFormat);
				}

				boolean hasName = false;
				boolean hasAliases = false;
				String aliases = null;
				boolean locked = false;
				String elementName = styleParser.getNameINS();

				while (styleParser.next() != 3 || !styleParser.equalsName(elementName)) {
					if (styleParser.getEventType() == 2) {
						if (styleParser.equalsName("name")) {
							String name = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(name)) {
								hasName = true;
								entry.name = name;
								// Custom styles are forced past the built-in lookup and always get
								// a new index.
								int builtIn = custom ? 4094 : NameUtils.styleIndexOf(name.hashCode(), !entry.isCharacter);

								if (builtIn >= 0 && builtIn < 4094) {
									hasFormat = true;
									this.paraFormat.setAttr(-271, builtIn);
									// Built-in 65 maps to index 10, and 0..9 keep their own
									// number. Everything else takes the next free index from 15
									// up, so 11..14 are never handed out here.
									if (builtIn == 65) {
										styleIndex = 10;
									} else if (builtIn >= 0 && builtIn <= 9) {
										styleIndex = builtIn;
										if (builtIn >= 1 && builtIn <= 9) {
											this.paraFormat.setHeadingLevel(builtIn);
										}

										// For built-ins 1..9 the heading level was just set to the
										// same value, so -307 is always removed for them.
										if (styleIndex == this.paraFormat.getHeadingLevel()) {
											this.paraFormat.removeAttr(-307);
										}
									} else {
										styleIndex = this.maxLevel++;
									}
								} else {
									styleIndex = this.maxLevel++;
								}
							}
						} else if (styleParser.equalsName("aliases")) {
							String value = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(value)) {
								hasAliases = true;
								aliases = "," + value;
							}
						} else if (styleParser.equalsName("next")) {
							String value = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(value)) {
								entry.nextStyle = value.hashCode();
							}
						} else if (styleParser.equalsName("autoRedefine")) {
							entry.autoRedefine = true;
						} else if (styleParser.equalsName("pPr")) {
							hasFormat = true;
							paraProps = this.readParagraphProps(styleParser, null, paraProps, true, false);
						} else if (styleParser.equalsName("rPr")) {
							hasFormat = true;
							this.parseRunProperties(styleParser, null, true, false);
						} else if (styleParser.equalsName("locked")) {
							locked = true;
						}
					}
				}

				if (!hasName) {
					entry.name = "Style";
					// A style with no name keeps the default index; incrementing maxLevel reserves
					// it.
					styleIndex = this.maxLevel++;
				}

				if (locked) {
					this.lockedStyles.add(styleIndex);
				}

				if (paraProps != null) {
					hasFormat = true;
					// The props are stored under this style's hash so that derived styles start
					// from a copy.
					this.paraFormat.setParagraphProps(DocUtil.toProps(paraProps));
					this.advanceTable.put(styleHash, paraProps);
				}

				if (hasFormat) {
					styleArray = this.paraFormat.toArray();
					entry.attributes.setAttributes(styleArray);
					this.paraFormat.clear();
					if (styleIndex == 0) {
						// For example, font size 10, line scale 1.0 and attribute -293 of 25 give
						// 10 + 2 × 25 / 100 = 10.5.
						this.defaultCharSpacing = this.layoutEngine.fontSizeOf(entry.attributes) * this.layoutEngine.lineScaleOf(entry.attributes) + 2 * this.layoutEngine.intAttrOf(entry.attributes, -293) / 100.0F;
					}
				}

				if (hasAliases) {
					String baseName = entry.name;
					// For example, the name "Title" with aliases "T" becomes "Title,T".
					// writeStyleNames later prefixes it to "1Title,T".
					entry.name = baseName + aliases;
				}

				if (!entry.isCharacter && isDefault) {
					this.columnStyle = styleIndex;
				}

				if (styleArray != null) {
					this.paraFormat.styleTable.put(styleIndex, styleArray);
					this.document.setAt(50, styleIndex + 2, styleArray);
				}

				this.headerList.put(styleHash, styleIndex);
				if (this.glyphTable != null) {
					int[] listRef = (int[]) this.glyphTable.get(styleHash);
					if (listRef != null) {
						// Uses the same slot layout as initDefaults: 53 plus the level, and the
						// stored index.
						Paragraph para = (Paragraph) this.document.getAt(53 + listRef[1], listRef[0]);
						para.setOutlineLevel(styleIndex);
					}
				}

				this.bitmapTable.put(styleIndex, entry);
				if (!this.mapping.contains(styleIndex)) {
					this.mapping.add(styleIndex);
				}

				// Keeps styleCount at the highest index plus one, so the names array in
				// writeStyleNames can hold every index.
				if (this.styleCount < styleIndex + 1) {
					this.styleCount = styleIndex + 1;
				}

				this.indexTable.remove(styleHash);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Must run only after every style is resolved, so that headerList can answer each next-style
	 * lookup.
	 */
	private void writeStyleNames() {
		int[] keys = this.bitmapTable.keys();
		String[] names = new String[this.styleCount];
		int keyCount = keys.length;

		for (int k = 0; k < keyCount; ++k) {
			int styleIndex = keys[k];
			StyleEntry entry = (StyleEntry) this.bitmapTable.get(styleIndex);
			// the leading digit tells character or paragraph style and whether it redefines itself
			if (entry.isCharacter) {
				if (entry.autoRedefine) {
					entry.name = (new StringBuilder(String.valueOf(Integer.toString(2)))).append(entry.name).toString();
				} else {
					entry.name = (new StringBuilder(String.valueOf(Integer.toString(0)))).append(entry.name).toString();
				}
			} else if (entry.autoRedefine) {
				entry.name = (new StringBuilder(String.valueOf(Integer.toString(3)))).append(entry.name).toString();
			} else {
				entry.name = (new StringBuilder(String.valueOf(Integer.toString(1)))).append(entry.name).toString();
			}

			names[styleIndex] = entry.name;
			if (entry.nextStyle != -1) {
				Integer next = (Integer) this.headerList.get(entry.nextStyle);
				// A next style that is unknown or never became an entry falls back to the style
				// itself.
				if (next != null && next >= 0 && this.bitmapTable.containsKey(next)) {
					this.layoutEngine.setAttr12(entry.attributes, next);
				} else {
					this.layoutEngine.setAttr12(entry.attributes, styleIndex);
				}
			} else {
				this.layoutEngine.setAttr12(entry.attributes, styleIndex);
			}

			// Overwrites the array stored during resolveStyle, now including the next-style
			// attribute.
			this.document.setAt(50, styleIndex + 2, entry.attributes.buildArray(this.charset));
		}

		this.document.setAt(50, 0, names);
	}

	protected void finishStyles() {
		// Index 0 is always in the applied list, added once.
		if (!this.appliedStyles.contains(0)) {
			this.appliedStyles.add(0);
		}
		// The mapping is sorted before export.
		DocUtil.sortStyles(this.mapping);

		this.context2.setAt(19, 4, this.mapping.toArray());

		this.document.setAt(50, 1, this.appliedStyles.toArray());

	}

}
