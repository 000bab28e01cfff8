package app.export.html;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.export.common.NameTable;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureWriter;
import app.graphics.media.core.ImageNames;
import app.format.presets.PatternFills;
import app.slide.model.core.SheetView;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.MediaPaths;
import game.commonkit.OleFileUtils;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.DocumentModel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetAccess;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import org.milato.Element;
import org.milato.QName;

/**
 * Writes the fill and 3-D settings of the current shape as attributes on dom4j elements. Each
 * writer returns true when it wrote a usable setting, so the caller can tell whether the element
 * carries one.
 */
public class BackgroundWriter {
	
	private int counter;
	
	private String unit = "pt";
	
	private PresentationExporter drawing;
	
	private int exportMode;

	private ISolidObject currentObject;
	
	private SheetView sheet;
	
	private SheetAccess spreadsheet;
	
	protected int exportFlags = 1026;
	
	protected ExportContext context;
	
	private OutputTarget target;
	
	private int position;
	
	private int offsetX;
	
	private int offsetY;
	
	private DocumentModel document;
	
	private HashMap attributeCache;
	
	private boolean useRelativePaths;
	
	protected HashMap styleMap;
	
	private boolean cacheEnabled;
	
	protected boolean exportAsGroup;
	
	protected int formatVersion = 2;
	
	public static boolean serverMode; 
	
	private String currentFileName;
	
	protected boolean hasImageMap;

	/**
	 * Writes the 3-D settings of the current object, read from its attribute table at (row, col).
	 * It returns false and leaves the parent untouched when 3-D is not enabled.
	 */
	private boolean writeThreeDAttributes(Element parent) {
		AttrTable at = this.currentObject.getCellObjectSheet().getBook().getAttrTable();
		int col = this.currentObject.getThreeDAttLib();
		int row = this.currentObject.getThreeDAttRow();
		if (CellAttributes2.isEnabledAt(at, row, col)) {
			parent.addAttribute("on", "t");
			float angle = CellAttributes2.getAngleStart(at, row, col);
			// An angle of -135 writes no viewpoint, viewpointorigin or skewangle. The same value
			// also controls the legacy shift below.
			if (angle != -135.0F) {
				StringBuffer sb = new StringBuffer();
				StringBuffer points = new StringBuffer();
				// The angle is truncated to int. A value with no matching case leaves both buffers
				// empty, so only skewangle is written.
				switch ((int) angle) {
				case 180:
					sb.append(',');
					sb.append(0);

					points.append(',');
					points.append(0);
					break;
				case 135:
					sb.append(',');
					sb.append(1250000);

					points.append(',');
					points.append(0.5D);
					break;
				case 90:
					sb.append(0);
					sb.append(',');
					sb.append(1250000);

					points.append(0);
					points.append(',');
					points.append(0.5D);
					break;
				case 45:
					sb.append(-1250000);
					sb.append(',');
					sb.append(1250000);

					points.append(-0.5D);
					points.append(',');
					points.append(0.5D);
					break;
				case 0:
					sb.append(0);
					sb.append(',');
					sb.append(0);

					points.append(0);
					points.append(',');
					points.append(0);
					break;
				case -45:
					sb.append(-1250000);

					points.append(-0.5D);
					break;
				case -90:
					sb.append(0);

					points.append(0);
					break;
				case -360:
					sb.append(-1250000);
					sb.append(',');
					sb.append(0);

					points.append(-0.5D);
					points.append(',');
					points.append(0);
				}
				if (sb.length() > 0)
					parent.addAttribute("viewpoint", sb.toString());
				if (points.length() > 0)
					parent.addAttribute("viewpointorigin", points.toString());
				parent.addAttribute("skewangle", String.valueOf(angle));
			}
			float x = CellAttributes2.getOffsetX(at, row, col);
			float y = CellAttributes2.getOffsetY(at, row, col);
			// In legacy mode, shape type 95 at the -135 angle has its x offset reduced by 10
			// before it is written.
			if (this.context.legacyMode && this.currentObject.getShapeType() == 95 && angle == -135)
				x -= 10;
			// Written only when an offset is non-zero, with x negated. For example, x=20 and y=5
			// give "-20.0,5.0".
			if (x != 0.0F || y != 0.0F)
				parent.addAttribute("rotationangle", -x + "," + y);
			float depth = CellAttributes2.getScale(at, row, col);
			// The sign of the scale picks the attribute. Zero and positive values go to backdepth.
			// Negative values go to foredepth as a positive number, so -36 gives "36.0pt".
			if (depth >= 0) {
				parent.addAttribute("backdepth", depth + this.unit);
			} else {
				parent.addAttribute("foredepth", -depth + this.unit);
			}
			if (CellAttributes2.isHatched(at, row, col)) {
				parent.addAttribute("type", "perspective");
			}
			int n = CellAttributes2.getLineStyle(at, row, col);
			switch (n) {
			case 0:
				parent.addAttribute("render", "wireFrame");
				break;
			case 2:
				parent.addAttribute("specularity", "80000f");
				break;
			case 3:
				parent.addAttribute("specularity", "80000f");
				parent.addAttribute("diffusity", "43712f");
				parent.addAttribute("metal", "t");
			}
			float light = CellAttributes2.getLineWidth(at, row, col);
			// Exact float comparison: only 0.7F and 0.4F produce lighting attributes, and any
			// other width writes none.
			if (light == 0.7F) {
				parent.addAttribute("brightness", "10000f");
				parent.addAttribute("lightlevel", "44000f");
				parent.addAttribute("lightlevel2", "24000f");
			} else if (light == 0.4F) {
				parent.addAttribute("brightness", "4000f");
				parent.addAttribute("lightlevel", "52000f");
				parent.addAttribute("lightlevel2", "14000f");
			}
			String s = VmlColors.format(CellAttributes2.getColor(at, row, col), null);
			if (s != null)
				parent.addAttribute("color", s);
			StringBuffer sb = new StringBuffer();
			StringBuffer points = new StringBuffer();
			float[] values = CellAttributes2.getFillOffsets(at, row, col);
			// Offsets are truncated to int. A first fill value of 50000, a first stroke value of
			// -50000 and a second value of 0 are not written. When only the second value is
			// written, the string starts with a comma, as in ",-20000".
			int z = (int) values[0];
			if (z != 50000)
				sb.append(z);
			z = (int) values[1];
			if (z != 0) {
				sb.append(',');
				sb.append(z);
			}
			values = CellAttributes2.getStrokeOffsets(at, row, col);
			z = (int) values[0];
			if (z != -50000)
				points.append(z);
			z = (int) values[1];
			if (z != 0) {
				points.append(',');
				points.append(z);
			}
			if (sb.length() > 0)
				parent.addAttribute("lightposition", sb.toString());
			if (points.length() > 0) {
				parent.addAttribute("lightposition2", points.toString());
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes the fill of the shape at (row, col) in the given table. It returns true when a fill
	 * type was written and false when the caller should not use the element.
	 */
	protected boolean writeFillAttributes(Element parent, AttrTable at, int row, int col) {
		// Merged state writes a solid background fill from the sheet. The type and the child FILL
		// are added before the sheet check, so they stay even when this returns false.
		if (CellAttributes3.isMergedState(at, row, col)) {
			parent.addAttribute("type", "solid");
			parent.addElement(new QName("FILL", this.context.namespace)).addAttribute("type", "background");
			if (this.sheet == null)
				return false;
			String s = null;
			// In this branch color2 is always "white [0]".
			String s2 = "white [0]";
			int column = this.sheet.getIndex();
			AttrTable aa = this.sheet.getAttributes();
			int row2 = 268435479;
			if (CellAttributes3.isFlag(aa, row2, column)) {
				Color color = ColorUtil.DEFAULT_COLOR;
				if (CellAttributes3.isWrapText(aa, row2, column)) {
					color = UIConstants.WINDOW_BACKCOLOR;
				}
				else if (CellAttributes3.getLevel(aa, row2, column) != 0 || CellAttributes3.getVerticalAlign(aa, row2, column) == 2) {
					color = CellAttributes3.getColor2(aa, row2, column);
				}
				else {
					color = CellAttributes3.getTopColor(aa, row2, column);
				}
				s = colorToString((color), CellAttributes3.getBorderSide(aa, row2, column), "white");
			}
			if (s != null)
				parent.addAttribute("color", s);
			if (s2 != null)
				parent.addAttribute("color2", s2);
			return true;
		}
		// Renderable objects get no fill attributes here.
		if (ObjectLayouter.isRenderable(this.currentObject))
			return false;
		// Without the fill flag, only export mode 7 placeholders of type 11 or 4 produce output,
		// and that output is detectmouseclick.
		if (!CellAttributes3.isFlag(at, row, col)) {
			if (this.exportMode == 7 && this.currentObject != null) {
				int type = this.currentObject.getPlaceHolderType();
				if (type == 11 || type == 4) {
					parent.addAttribute(new QName("detectmouseclick", this.context.namespace), "t");
					return true;
				}
			}
			return false;
		}
		String flip = null;
		if (CellAttributes3.isFillStyle(at, row, col)) {
			flip = "t";
		}
		int level = CellAttributes3.getLevel(at, row, col);
		String s, s2;
		s = s2 = null;
		int[] value = CellAttributes3.getPaletteIndices(at, row, col);
		if (value == null) {
			ColorPalette palette = null;
			int[] map = null;
			// Modes 1 and 2 never use the sheet palette. Without a sheet palette, the application
			// default is used.
			if (this.exportMode != 1 && this.exportMode != 2 && this.sheet != null) {
				palette = this.sheet.getPalette();
				map = this.sheet.getPaletteMap();
			}
			if (palette == null) {
				palette = AppContext2.getInstance(null).getDefaultPalette();
			}
			value = CellAttributes3.getColorAsInts(at, row, col, palette, map);
		}
		// transparency in percent, taken from the alpha of the first and last colour
		int opac1 = 0;
		int opac2 = 0;
		if (value != null) {
			opac1 = (int) (100 - (value[0] >> 24 & 0xFF) / 255.0F * 100 + 0.5D);
			opac2 = (int) (100 - (value[value.length - 1] >> 24 & 0xFF) / 255.0F * 100 + 0.5D);
		}
		if (opac1 != 0) {
			// Converts a percentage to a 16.16 fraction. For example, alpha 128 gives 100 - 50.2 +
			// 0.5, which truncates to 50, and 65536 - 50 * 655.36 gives "32768f". A fully opaque
			// colour writes no opacity.
			s = Integer.toString((int) (65536.0D - opac1 * 655.36D)).concat("f");
		}
		int alignment = CellAttributes3.getAlignment(at, row, col);
		// The alignment value serves as a fallback percentage only when the first colour is fully
		// opaque.
		if (s == null & alignment != 0) {
			s = Integer.toString((int) (65536.0D - alignment * 655.36D)).concat("f");
		}
		if (opac2 != 0) {
			s2 = Integer.toString((int) (65536.0D - opac2 * 655.36D)).concat("f");
		}
		// Level 2 copies opacity into opacity2, including the case where opacity is null.
		if (level == 2) {
			s2 = s;
		}
		if (s != null)
			parent.addAttribute("opacity", s);
		if (s2 != null)
			parent.addAttribute("opacity2", s2);
		// Level 3 writes a picture frame, 1 a tile, 2 a pattern, 0 a gradient and -1 an
		// opacity-only fill. Other levels return false, but the opacity attributes written above
		// stay.
		switch (level) {
		default:
			return false;
		case 3:
			String src = null;
			String desc = CellAttributes3.getRichTextFallback(at, row, col);
			src = MediaPaths.getPath(desc, 3);
			if (src == null || src.length() == 0)
				return false;
			
			// Compressed metafiles are converted. If the conversion fails or throws, the original
			// path is kept.
			if (src != null && (src.endsWith(".wmz") || src.endsWith(".emz")))
			{
				try {
					String filename = MediaPaths.getConvertedPath(src);
					if (OleFileUtils.convert(src, filename))
						src = filename;
				} catch (Exception e) {
				}
			}
			// The title comes from the source file name before the path is resolved.
			String title = extractBaseName(src);
			String realSource = src;
			boolean ext = CellAttributes3.getFontSize(at, row, col) == 2;
			String size = null;
			String aspect = null;
			String origin = null;
			String position = null;
			// A font size value of 2 writes fixed size, aspect, origin and position attributes.
			if (ext) {
				size = "0, 0";
				aspect = "atLeast";
				origin = "-32767f,-32767f";
				position = "-32767f,-32767f";
			}
			src = realSource;
			src = this.context.resolveImagePath(src, useRelativePaths);
			this.context.setCurrentFileName(src.substring(src.lastIndexOf(File.separator) + 1));
			Color color = ColorUtil.DEFAULT_COLOR;
			if (CellAttributes3.isWrapText(at, row, col)) {
				color = UIConstants.WINDOW_BACKCOLOR;
			} else {
				color = CellAttributes3.getColor2(at, row, col);
			}
			int mode = CellAttributes3.getBorderSide(at, row, col);
			if (color == null && (mode <= 0 || mode >= 7) && color != null && this.currentObject.getFillInfo() != null) {
				color = this.currentObject.getFillInfo().resolveFillColor(at, row, col, this.sheet == null ? null : this.sheet.getPalette(), 0, 1, null);
			}
			parent.addAttribute("color", colorToString((color), mode, null));
			if (this.context.legacyMode)
				src = "file:///" + src;
			parent.addAttribute("src", src);
			parent.addAttribute(new QName("title", this.context.namespace), title == null ? "" : title);
			if (aspect != null) {
				parent.addAttribute("size", size);
				parent.addAttribute("aspect", aspect);
				parent.addAttribute("origin", origin);
				parent.addAttribute("position", position);
			}
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "frame");
			return true;
		case -1:
			if (s == null)
				return false;
			break;
		case 1:
			Color color2;
			int def = CellAttributes3.getHangingIndent(at, row, col);
			src = null;
			title = CellAttributes3.getPlainText(at, row, col);
			// Values of 32 and above take the image path from the rich-text value. Other values
			// except -1 index the built-in resources. A value of -1 leaves src null, so the method
			// returns false.
			if (def >= 32) {
				String fileName = CellAttributes3.getRichTextValue(at, row, col);
				fileName = MediaPaths.getPath(fileName, 3);
				if (fileName == null || fileName.length() == 0)
					return false;
				if (fileName.endsWith(".wmz") || fileName.endsWith(".emz"))
				{
					try {
						String filename = MediaPaths.getConvertedPath(fileName);
						if (OleFileUtils.convert(fileName, filename))
							fileName = filename;
					} catch (Exception e) {
					}
				}
				src = this.context.resolveImagePath(fileName, useRelativePaths);
			} else if (def != -1) {
				String res = ImageNames.resources[def];
				String suffix;
				String name = ImageLoader.resourcePath(res).toLowerCase();
				if (name.endsWith(".gif"))
					suffix = ".gif";
				else
					suffix = ".png";
				name = this.context.createImageName(this.context.imageNameBase, suffix);
				this.context.initImageDir();
				// If the resource cannot be exported directly, the loaded image is saved under the
				// new name instead.
				if (!PictureWriter.exportResource(res, name)) {
					ImageSaver.saveToFileName(ImageLoader.getImage3(res), name);
				}
				// The base path is initialised lazily the first time a relative path is needed.
				if (useRelativePaths) {
					if (this.context.basePath == null)
						this.context.initBasePath();
					src = this.context.basePath.concat(name.substring(name.lastIndexOf(File.separator) + 1));
				} else {
					src = name.substring(name.lastIndexOf(File.separator) + 1);
				}
			}
			if (src == null || src.length() == 0)
				return false;
			this.context.setCurrentFileName(src.substring(src.lastIndexOf(File.separator) + 1));
			color2 = ColorUtil.DEFAULT_COLOR;
			if (CellAttributes3.isWrapText(at, row, col)) {
				color2 = UIConstants.WINDOW_BACKCOLOR;
			} else {
				color2 = CellAttributes3.getColor2(at, row, col);
			}
			mode = CellAttributes3.getBorderSide(at, row, col);
			// When the border side is outside 1..6, the object's fill info replaces the colour.
			if (this.currentObject != null && this.currentObject.getFillInfo() != null && (mode <= 0 || mode >= 7)) {
				color2 = this.currentObject.getFillInfo().resolveFillColor(at, row, col, this.sheet == null ? null : this.sheet.getPalette(), 0, 1, null);
			}
			parent.addAttribute("color", colorToString((color2), mode, null));

			if (this.context.legacyMode)
				src = "file:///" + src;
			parent.addAttribute("src", src);
			parent.addAttribute(new QName("title", this.context.namespace), title == null ? "" : title);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "tile");
			return true;
		case 2:
			int type = CellAttributes3.getFirstLineIndent(at, row, col);
			color = CellAttributes3.getFillColor(at, row, col);
			mode = CellAttributes3.getStackLevel(at, row, col);
			String s3 = colorToString((color), mode, "black");
			color = CellAttributes3.getPatternColor(at, row, col);
			mode = CellAttributes3.getPatternType(at, row, col);
			String s4 = colorToString((color), mode, "white");
			if (s3 != null)
				parent.addAttribute("color", s3);
			parent.addAttribute("src", createBulletImage(type));
			String label = NameTable.getName(PatternFills.patternFillNames, type);
			parent.addAttribute(new QName("title", this.context.namespace), label == null ? "" : label);
			if (s4 != null)
				parent.addAttribute("color2", s4);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "pattern");
			return true;
		case 0:
			String cycle = null;
			String size2 = null;
			String angle = null;
			String type2 = null;
			String nodes = null;
			String method = null;
			String colors = null;
			String s5 = null;
			String s6 = null;
			int mode3 = CellAttributes3.getVerticalAlign(at, row, col);
			Color[] values = CellAttributes3.getColorArray(at, row, col);
			// A two-colour array forces mode 1, so the second colour comes from that array.
			if (values != null && values.length == 2) {
				mode3 = 1;
			}
			if (mode3 == 2) {
				method = "none";
				ColorPalette palette = null;
				int[] paletteRefs = null;
				Color[] colorList = null;
				if (this.exportMode != 1 && this.exportMode != 2 && this.sheet != null) {
					palette = this.sheet.getPalette();
					paletteRefs = this.sheet.getPaletteMap();
				}
				if (palette == null) {
					palette = AppContext2.getInstance(null).getDefaultPalette();
				}
				
				colorList = CellAttributes3.getColorArrayWithPalette(at, row, col, palette, paletteRefs);
				float[] offsets = CellAttributes3.getFloatArrayDefault(at, row, col);
				// One more colour than offsets gives cumulative stops, and equal counts give plain
				// stops. Any other combination leaves colors null, and the method returns false.
				if (colorList != null && offsets != null)
					if (colorList.length == offsets.length + 1) {
						colors = buildCumulativeStops(colorList, offsets);
					} else if (colorList.length == offsets.length) {
						colors = buildStops(colorList, offsets);
					}
				if (colors == null || colors.length() == 0)
					return false;
				
				s5 = colorToString((colorList[0]), -1, null);
				s6 = colorToString((colorList[(colorList.length - 1)]), -1, null);
			} else {
				if (mode3 == 0) {
					method = "linear sigma";
				}
				Color[] rgbColors = CellAttributes3.getColorArray(at, row, col);
				if (rgbColors != null)
					s5 = colorToString((rgbColors[0]), -1, null);
				if (mode3 == 0) {
					int brightness = CellAttributes3.getTopWidth(at, row, col);
					// A value of -1 or above 510 falls back to 118. Above 255 the colour is
					// lightened by 510 - b, so 300 gives "lighten(210)". Otherwise it is darkened,
					// so 118 gives "darken(118)".
					if (brightness == -1 || brightness > 510) {
						brightness = 118;
					}
					if (brightness > 255) {
						s6 = new StringBuilder("fill lighten(").append(510 - brightness).append(")").toString();
					} else {
						s6 = new StringBuilder("fill darken(").append(brightness).append(")").toString();
					}
				} else {
					String secondColor = "black";
					if (values != null && values.length == 2) {
						secondColor = colorToString((values[1]), -1, secondColor);
					}
					s6 = colorToString((CellAttributes3.getLeftColor(at, row, col)), CellAttributes3.getLeftWidth(at, row, col), secondColor);
				}
			}
			int cycleType = CellAttributes3.getLeftIndent(at, row, col);
			int typeVariant = CellAttributes3.getRightIndent(at, row, col);
			// Cycle types 4 and 5 are radial. Type 4 also adds a child FILL and picks its focus
			// position by variant.
			if (cycleType == 4 || cycleType == 5) {
				if (cycleType == 4) {
					Element e = parent.addElement(new QName("FILL", this.context.namespace));
					e.addAttribute(new QName("ext", this.context.vmlNamespace), "view");
					e.addAttribute("type", "gradientCenter");
					nodes = null;
					if (typeVariant == 1) {
						nodes = "1";
					} else if (typeVariant == 2) {
						nodes = ",1";
					} else if (typeVariant == 3) {
						nodes = "1,1";
					}
				} else {
					nodes = ".5,.5";
				}
				cycle = "100%";
				if (cycleType == 5 && typeVariant == 1) {
					cycle = null;
				}
				type2 = "gradientRadial";
			} else {
				if (cycleType == 1) {
					angle = "-90";
				}
				if (cycleType == 2) {
					angle = "-135";
				}
				if (cycleType == 3) {
					angle = "-45";
				}
				if (typeVariant == 3) {
					if (cycleType == 0) {
						cycle = "-50%";
					} else {
						cycle = "50%";
					}
				} else if (typeVariant == 2) {
					if (cycleType == 0) {
						cycle = "50%";
					} else {
						cycle = "-50%";
					}
				} else if (typeVariant == 1) {
					if (cycleType == 3) {
						cycle = "100%";
					}
				} else if (cycleType != 3) {
					cycle = "100%";
				}
				type2 = "gradient";
			}
			if (s5 != null)
				parent.addAttribute("color", s5);
			if (s6 != null)
				parent.addAttribute("color2", s6);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			if (nodes != null)
				parent.addAttribute("focusposition", nodes);
			if (size2 != null)
				parent.addAttribute("focussize", size2);
			if (angle != null) {
				parent.addAttribute("angle", angle);
			} else {
				int dir = CellAttributes3.getBorderOffset(at, row, col);
				// Converts the stored direction. For example, 30 gives 60, 180 gives 270, and 90
				// gives 0, which is not written.
				if (dir <= 90) {
					dir = 90 - dir;
				} else {
					dir = 450 - dir;
				}
				if (dir != 0)
					parent.addAttribute("angle", String.valueOf(dir));
			}
			if (colors != null)
				parent.addAttribute("colors", colors);
			else if (mode3 == 2) {
				return false;
			}
			if (method != null)
				parent.addAttribute("method", method);
			if (cycle != null)
				parent.addAttribute("focus", cycle);
			parent.addAttribute("type", type2);
			return true;
		}
		return true;
	}

	/**
	 * Returns the name between the last separator and the last dot, so "/a/b.png" gives "b". It
	 * returns null when there is no separator or when the dot is missing or comes before the name.
	 */
	private String extractBaseName(String path) {
		if (path != null)
		{
			int index = path.lastIndexOf('.');
			int index2 = path.lastIndexOf(File.separator) + 1;
			if (index2 > 0 && index2 < index)
				return path.substring(index2, index);
		}
		return null;
	}

	/**
	 * True only for object types 5, 12 and 6 whose data is a PictureObject with a non-null media
	 * path.
	 */
	private boolean hasImageData(ISolidObject obj) {
		int type = obj.getObjectType();
		if (type == 5 || type == 12 || type == 6) {
			SolidContentInterface data = obj.getDataByPointer();
			if (data != null && data instanceof PictureObject) {
				String src = MediaPaths.getPath(data, 0);
				if (src != null) {
					return true;
				}
			}
		}
		return false;
	}
}
