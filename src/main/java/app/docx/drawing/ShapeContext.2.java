package app.docx.drawing;

import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import doc.paragraph.Paragraph;
import app.style2.WpDocument;
import app.numfmt.NumberParser;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.XmlPullParser;

import app.shape.ShapeObject;
import app.xml.nodes.NodeListParser;
import app.view.control.ControlEditor;
import app.propset.ChartData;
import app.core.io.DataStream;
import color.BitFlags;
import app.storage.BinaryPicture;
import app.solid.content.SolidContent;
import app.shape.line.CurveLine;
import app.drawing.reader.DocumentConverter;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.ooxml.DrawingContext;

public class ShapeContext {
	private byte docType;
	private DocumentConverter converter;
	private WStyleSheet styleSheet;
	private SheetModel2 sheetModel;
	private DoorData document;
	private String name;
	private WpDocument context;
	private DrawingContext colorParser;
	private String objectKind;
	private StringBuffer textBuffer;
	private Paragraph paragraph;
	protected HashMap attributeMap;

	private int[] parseAdjustments(String source, String shapeType, ShapeObject shape) {
		int[] ias = null;
		if (source != null) {
			String[] adjustValues = source.split(",");
			int length = adjustValues.length;
			ias = new int[length];
			int adjustValue;
			for (int i = 0; i < length; i++) {
				adjustValue = DEFAULT_ADJUST;
				String adjustValueStr = adjustValues[i];
				try {
					// Empty entries and entries that fail to parse keep DEFAULT_ADJUST in the
					// result and are not set on the shape.
					if (adjustValueStr == null || adjustValueStr.length() == 0) {
						// do nothing
					} else if (shapeType.equalsIgnoreCase("ROUNDRECT")) {
						float f = NumberParser.parseFloat(adjustValueStr);
						if (f > 1) {
							// Values above 1 are scaled down by 65536 before scaling to 21600, so
							// 32768 gives 10800; values of 1 or less are scaled directly, so 0.5
							// also gives 10800.
							adjustValue = (int)(21600f * f / 65536);
						} else {
							adjustValue = (int)(21600f * f);
						}
						shape.getShapeByPointer().setAdj(i, adjustValue);
					} else {
						adjustValue = NumberParser.parseInt(adjustValueStr);
						shape.getShapeByPointer().setAdj(i, adjustValue);
					}
				} catch (NumberFormatException e) {
					ObjectLayouter.logException(e);
				}
				ias[i] = adjustValue;
			}
			DrawingUtils.normalizeAdjustments(shape, ias, adjustValues);
			// shape type 67 needs a second adjustment value
			if (this.shapeType == 67 && ias != null && ias.length == 1) {
				int firstValue = ias[0];
				ias = new int[2];
				ias[0] = firstValue;
				ias[1] = 5400;
			}
		} else if (this.shapeType >= 32 && this.shapeType <= 40) {
			ias = new int[3];
			Arrays.fill(ias, DEFAULT_ADJUST);
		}
		return ias;
	}

	private void parseFill(XmlPullParser pullParser) throws Exception {
		String filledAttribute = pullParser.getAttributeValueINS("filled");
		this.name = pullParser.getAttributeValueINS("fillcolor");
		if (filledAttribute != null) {
			// A "false" value is stored as "f"; any other value is stored unchanged.
			if ("false".equals(filledAttribute)) {
				this.defaultOn = "f";
			} else {
				this.defaultOn = filledAttribute;
			}
		}

		boolean fillFlag = false;
		// This shape only builds the fill. It is removed from item list 26 below, and only its
		// fill attribute is stored under the context's attribute id.
		ShapeObject shape = new ShapeObject(this.document, 1, 1, null, null);
		String mark = pullParser.getNameINS();
		while (true) {
			int event = pullParser.next();
			// The loop stops at the end tag that has the same name as the opening element.
			if (event == XmlPullParser.END_TAG && pullParser.equalsName(mark)) {
				break;
			}
			if (pullParser.getEventType() == XmlPullParser.START_TAG && pullParser.equalsName("fill")) {
				fillFlag = true;
				int fillType = 0;
				if ("BACKGROUND".equalsIgnoreCase(mark)) {
					// Only a BACKGROUND element gets a fill type other than 0, and that type
					// depends on docType.
					fillType = docType == 28 ? 1 : 2;
				}
				shape.setFillAttLib(this.createFill(pullParser, shape, fillType, false, mark));
			}
		}
		if (!fillFlag) {
			// Without a fill child, a solid fill is built from fillcolor, or white if no color is
			// found.
			Color color = this.lookupColor(this.name, Color.WHITE);
			shape.setFillAttLib(CellAttributes3.createSolidFill(converter.getShareAttLib(), shape.getFillAttRow(), -1,
					false, -1, color, 0));
		}
		this.document.removeItem(26, shape.getShapePointer());
		int id = this.document.getOwner().getAttributeStore().putAttribute(268435467, this.context.getAttributeId(),
				61, shape.getFillAttLib());
		this.context.setAttributeId(id);
	}

	private void parseTextboxFont(ShapeObject shape, NodeListParser parser) throws Exception {
		if (parser != null) {
			// The parser is rewound so that the textbox can be scanned from its start.
			parser.setPosition(0);
		}
		boolean fontFlag = false;
		if ("drop".equalsIgnoreCase(this.objectKind)) {
			if (parser != null) {
				ControlEditor editor = (MacroComponentContainer) shape.getDataByPointer();
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.END_TAG && parser.equalsName("textbox")) {
						break;
					}
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
						fontFlag = true;
						this.applyFontAttributes(parser, editor, null);
					}
				}
				// Without a font element, the bean keeps its font name and style, and the size is
				// set to DEFAULT_FONT_SIZE.
				if (!fontFlag) {
					Font font = ((IBean) editor.getBean()).getFont();
					editor.setProperty("font", new Font(font.getFontName(), font.getStyle(), DEFAULT_FONT_SIZE));
				}
			}
		} else if ("List".equalsIgnoreCase(this.objectKind)) {
			if (parser != null) {
				ControlEditor editor = (MacroComponentContainer) shape.getDataByPointer();
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.END_TAG && parser.equalsName("textbox")) {
						break;
					}
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
						fontFlag = true;
						this.applyFontAttributes(parser, editor, null);
					}
				}
				if (!fontFlag) {
					Font font = ((IBean) editor.getBean()).getFont();
					editor.setProperty("font", new Font(font.getFontName(), font.getStyle(), DEFAULT_FONT_SIZE));
				}
			}
		}
	}

	public void applyObjectData(ShapeObject shape, Object[] params) {
		if (params.length > 4 && "YozoEqu".equals(params[3]) && ((String) params[4]).startsWith("_")) {
			// the embedded equation stream is copied to a temporary file when present
			String target = (String) params[0];
			try {
				ChartData chartData = new ChartData();
				chartData.open(null, new File(target), false);
				if (chartData.root != null) {
					DataStream input = chartData.openStream("equ_embed", false);
					if (input != null) {
						int length = input.length();
						byte[] extraData = new byte[length];
						input.read(extraData, 0, length);
						input.close();
						String tempPath = BitFlags.createTempFile(".bin");
						DataStream output = BitFlags.openStream(tempPath, "rw", length, false);
						output.write(extraData);
						output.close();
						// The object file then points at the temporary copy. If the stream is
						// missing or any step throws, target keeps the path from params[0].
						target = tempPath;
					}
				}
				chartData.close();
			} catch (Exception e) {
			}
			this.colorParser.getStore().setObjectFile(shape, target);
		} else if (params.length <= 4 || !"SealObj".equals(params[3]) || !((String) params[4]).startsWith("_")) {
			OleObject object = (OleObject) shape.getDataByPointer();
			object.setMetaFilePath((String) params[0]);
			object.setDisType((Integer) params[1]);
			if (this.docType == 28) {
				boolean isEmbed = params[2] != null && ((String) params[2]).equalsIgnoreCase("Embed");
				if (params.length > 3 && params[3] != null && params[3] instanceof String) {
					object.setProgId((String) params[3]);
				}
			}
		} else {
			AppContext2 app = this.document.getOwner().getAppContext();
			if (app != null) {
				BinaryPicture seal = new BinaryPicture(new File((String) params[0]));
				Object obj = seal.toObject(app);
				if (obj != null) {
					if (obj instanceof SolidContentInterface) {
						this.shapeType = 1;
						// The id is the text after the leading underscore, so "_12" gives 12; a
						// non-numeric suffix throws NumberFormatException out of this method.
						int id = Integer.valueOf(((String) params[4]).substring(1));
						shape = new ShapeObject(this.document, id, 1, null, null);
						shape.setPlugID(id);
						shape.setDataByPointer((SolidContentInterface) obj);
						shape.setSeal(true);
						shape.setCanSelectInProtect(true);
						shape.setSizeLock(1);
						shape.setCanCopy(false);
						shape.setCanRotate(false);
						shape.setCanGroup(false);
						shape.setDeleteMode(0);
					}
				}
			}
		}
	}

	private void applyEmbeddedData(String[] embedded, ShapeObject shape) {
		// A "t" flag marks the line only for object type 1 with shape type 0. Any other flag reads
		// embedded[1] as MIME Base64 data.
		if ("t".equalsIgnoreCase(embedded[0])) {
			if (shape.getObjectType() == 1 && shape.getShapeType() == 0) {
				((CurveLine) shape.getShapeByPointer()).setMarked(true);
			}
		} else {
			String name = embedded[1];
			if (ColorParser.isEncodedData(name)) {
				byte[] data = Base64.getMimeDecoder().decode(name.getBytes());
				SolidContent solid = new SolidContent(data, null);
				if (solid.getGroup() != null) {
					// Only a decoded group that is not empty replaces the shape data and sets
					// object type 1001.
					if (!solid.getGroup().isEmpty()) {
						solid.setSolidObject(shape);
						shape.setDataByPointer(solid);
						shape.setObjectType(1001);
						shape.changeType(1);
						shape.setFillAttLib(CellAttributes3.copyAttLib(shape.getShareAttLib(), shape.getFillAttRow(),
								shape.getFillAttLib(), false));
						shape.setLineOtherLib(CellAttributes3.copyAttLib(shape.getShareAttLib(), shape.getFillAttRow(),
								shape.getLineOtherLib(), false));
						shape.setCanSelect(false);
					}
				}
			}
		}
	}

	private String defaultOn;
	private int shapeType = -1;
	private static final int DEFAULT_ADJUST = 0x2A30;
	private static final int DEFAULT_FONT_SIZE = 9;

}
