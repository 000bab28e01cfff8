/*
 * Leaf shape node carrying fill, line and effect styles, rotation, arrow type, opacity, scales, a
 * line colour and a list of geometry items read from a record. After layout it takes up one offset
 * through a marker from the parent's list. Its view encodes the styles, arrow settings, scales and
 * colour into an attribute set for a shape equation and turns each item into geometry data.
 * Defaults from the constructor stay for any style the record marks as absent.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.chart.model.ModelItem;
import app.chart.model.StyleEncoder;
import app.chart.style.PatternStyle;
import app.chart.style.ShapeStyle;
import app.doc.group.GeometryData;
import app.doc.group.ShapeEquation;
import app.doc.util.EquationUtil;
import app.listformat.ShapeBorderAttributes;
import app.view2.ViewItem;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.IOException;

public class StyledNode extends BaseNode implements Cloneable {
	private ShapeStyle fillStyle;
	private ShapeStyle lineStyle;
	private PatternStyle effectStyle;
	private int rotation;
	private int arrowType;
	private float opacity;
	private float xOffset;
	private float yOffset;
	private float scaleX;
	private float scaleY;
	private float baseScaleX;
	private float baseScaleY;
	protected OffsetMarker marker;
	private SizedData[] items;
	private Color lineColor;
	boolean visible;

	public StyledNode() {
		// Defaults: arrow type 2, opacity 0.75, scales of 1, a white line colour, a line style
		// with pattern 20, an effect pattern with a black line colour and a hidden fill.
		this.arrowType = 2;
		this.opacity = 0.75F;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		this.baseScaleX = 1.0F;
		this.baseScaleY = 1.0F;
		this.lineColor = Color.white;
		this.visible = true;
		this.lineStyle = new ShapeStyle();
		this.lineStyle.setType(2);
		this.lineStyle.setPattern(new PatternStyle(20, Color.black, Color.white));
		this.effectStyle = new PatternStyle(-1, Color.black, Color.white);
		this.effectStyle.setLineColor(Color.black);
		this.fillStyle = new ShapeStyle();
		this.fillStyle.setVisible(false);
	}

	@Override
	public int layout(Node2 parent, int offset) {
		super.layout(parent, offset);
		MarkerList markers = parent.getCharStyle();
		if(markers != null) {
			this.marker = markers.createMarker(offset);
		}

		return 1;
	}

	@Override
	public Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		// styleVersion is read first and passed to both style reads that follow.
		int styleVersion = reader.readInt();
		if(reader.readBoolean()) {
			this.fillStyle = ModelItem.readStyle(reader, styleVersion);
		}

		if(reader.readBoolean()) {
			this.lineStyle = ModelItem.readStyle(reader, styleVersion);
		}

		this.rotation = reader.readInt();
		this.arrowType = reader.readInt();
		this.opacity = reader.readFloat();
		if(reader.readBoolean()) {
			int patternType = reader.readInt();
			// Colours are stored as packed RGB ints; Color(int) ignores the alpha byte, so every
			// colour read here is opaque.
			Color foreColor = new Color(reader.readInt());
			Color backColor = new Color(reader.readInt());
			this.effectStyle = new PatternStyle(patternType, foreColor, backColor);
			// Width and dash type come after the two colours; a final flag says whether a line
			// colour is stored as well.
			this.effectStyle.setWidth(reader.readInt());
			this.effectStyle.setDashType(reader.readInt());
			if(reader.readBoolean()) {
				this.effectStyle.setLineColor(new Color(reader.readInt()));
			}
		}

		int itemCount = reader.readInt();
		if(itemCount < 0) {
			throw new IOException("Invalid item count: " + itemCount);
		}

		this.items = new SizedData[itemCount];

		for(int i = 0; i < this.items.length; ++i) {
			// A false flag leaves that item slot null.
			if(reader.readBoolean()) {
				this.items[i] = new SizedData();
				this.items[i].type = reader.readInt();
				int valueCount = reader.readInt();
				if(valueCount < 0) {
					throw new IOException("Invalid value count: " + valueCount);
				}

				float[] values = new float[valueCount];

				// Types below 7 hold point lengths, except the two ratios of type 1
				for(int index = 0; index < values.length; ++index) {
					if(this.items[i].type < 7) {
						// For type 1, the values at index 4 and 5 are kept as read, while index 0
						// to 3 are multiplied by POINT_TO_PIXEL.
						if(this.items[i].type == 1 && (index == 4 || index == 5)) {
							values[index] = reader.readFloat();
						} else {
							values[index] = reader.readFloat() * DlgUtility.POINT_TO_PIXEL;
						}
					} else {
						values[index] = reader.readFloat();
					}
				}

				this.items[i].values = values;
			}
		}

		this.scaleX = reader.readFloat();
		this.scaleY = reader.readFloat();
		// The base scales begin equal to the scales just read.
		this.baseScaleX = this.scaleX;
		this.baseScaleY = this.scaleY;
		this.lineColor = new Color(reader.readInt());
		return this;
	}

	public int getIndex() {
		return 0;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public final int getStart() {
		if(this.marker == null) {
			throw new Error("getStartOffset before setParent");
		} else {
			return this.marker.offset;
		}
	}

	@Override
	public final int getEnd() {
		if(this.marker == null) {
			throw new Error("getEndOffset before setParent");
		} else {
			return this.marker.offset + 1;
		}
	}

	public ShapeStyle getFillStyle() {
		return this.fillStyle;
	}

	public PatternStyle getEffectStyle() {
		return this.effectStyle;
	}

	public ShapeStyle getLineStyle() {
		// Each call copies the current line colour into the line pattern's fill colour before
		// returning, so the returned style reflects lineColor.
		if(this.lineStyle.getPattern() != null && this.lineColor != null) {
			this.lineStyle.getPattern().setFillColor(this.lineColor);
		}

		return this.lineStyle;
	}

	public int getRotation() {
		return this.rotation;
	}

	public int getArrowType() {
		return this.arrowType;
	}

	public float getOpacity() {
		return this.opacity;
	}

	@Override
	public int getLength() {
		return 1;
	}

	public boolean hasHighlight() {
		// Every item must be non-null here, since each one's type is read.
		for(int i = 0; i < this.items.length; ++i) {
			if(this.items[i].type == 7) {
				return true;
			}
		}

		return false;
	}

	public float getTopOffset() {
		// Looks only at the second-to-last item: if its type is 7, its third value divided by 100
		// is returned, so 250 gives 2.5. There must be at least two items.
		return this.items[this.items.length - 2].type == 7?this.items[this.items.length - 2].values[2] / 100.0F:0.0F;
	}

	public float getXOffset() {
		return this.xOffset;
	}

	public float getYOffset() {
		return this.yOffset;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public float getBaseScaleY() {
		return this.scaleY;
	}

	public void setItems(SizedData[] items) {
		this.items = items;
	}

	public SizedData[] getItems() {
		return this.items;
	}

	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public ViewItem createView(DoorData door) {
		ShapeEquation shape = new ShapeEquation(door);
		shape.setShapeType(1);
		AppContext2 context = door.getBinder().getContext();
		AttrTable table = EquationUtil.resolveAttrTable(context, door);
		ShortPairBuffer buffer = table.getPairBuffer();
		// Fill, line and effect are each encoded into the resolved attribute table, and the
		// results are stored as pairs.
		buffer.putPair(166, StyleEncoder.encodeFill(EquationUtil.resolveAttrTable(context, door), 268435479, this.fillStyle, true));
		buffer.putPair(165, StyleEncoder.encodeLine(EquationUtil.resolveAttrTable(context, door), 268435479, this.lineStyle));
		buffer.putPair(164, StyleEncoder.encodeEffect(EquationUtil.resolveAttrTable(context, door), 268435479, this.effectStyle));
		buffer.putPair(-71, 1);
		buffer.putPair(167, ShapeBorderAttributes.createArrowSetWithScale(table, 268435483, 1, this.rotation, 0, this.opacity));
		buffer.putFloat(-77, this.scaleX);
		buffer.putFloat(-76, this.scaleY);
		buffer.putFloat(-75, this.baseScaleX);
		buffer.putFloat(-74, this.baseScaleY);
		// The line colour is stored as its packed RGB int.
		buffer.putPair(-70, this.lineColor.getRGB());
		// The flushed index replaces the shape's own attribute index.
		int attrIndex = buffer.flushTo(268435504, shape.getAttrIndex());
		shape.setAttrIndex(attrIndex);
		GeometryData[] geometry = new GeometryData[this.items.length];

		for(int i = 0; i < this.items.length; ++i) {
			// Each item must be non-null; toData turns it into geometry data in the same order.
			geometry[i] = this.items[i].toData();
		}

		shape.setGeometry(geometry);
		return shape;
	}
}
