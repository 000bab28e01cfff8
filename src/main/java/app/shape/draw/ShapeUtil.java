/*
 * Static helpers for the slide editor. They translate and classify placeholder codes, search
 * layout slots, invert or gray paints and images, merge selection ranges, resolve the display
 * colour of text through the slide, layout and master theme chain, lay out grids of rectangles,
 * and copy or merge the attribute index arrays that tie a shape to master defaults. Most state
 * lives in public or private static fields that every caller shares: lazily created caches, one
 * animation timer, and mode flags such as inPictureExport, which exportImage sets while painting
 * and isShapeMode reads. reindexObjects puts a position map in the document properties for one
 * recalculation pass, and resolveTextColor reads and extends it through findCachedParent and
 * cacheParent; at any other time they find it null. collectSelectionLists and restoreSelection
 * work as a pair: the first switches editors to a preview style and saves what it replaced, and
 * the second puts it back from the same list.
 */
package app.shape.draw;

import emo.doors.DoorData;
import game.commonkit.AttrStyleApplier;
import app.shape.GroupShape;
import app.imagecache.DocumentModel;
import game.commonkit.CellAttributes;
import game.commonkit.ColorModes;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectNaming;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontInfo;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageSaver;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.IndexedTexture;
import emo.doors.AttrTable;
import emo.doors.DelegatingTable;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.SheetContainer;
import emo.doors.WorkbookDocument;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.net.Md5Util;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import emo.system.DocWindowManager;
import emo.system.ImageLoader;

import g.common.color.ColorTransform;
import g.common.edit.EditState;
import g.doc.model.DocHelper;
import g.doc.model.PageSheet;
import g.doc.model.SheetPainter;
import g.doc.text.anchor.ShapeTextAnchor;
import app.attrs.TextDocument;
import g.doc.text.model.TextNode;
import g.doc.text.model.TextSheet;
import g.doc.text.model.TextStyle;
import g.doc.text.view.RenderContext;
import app.view2.TextView;
import g.format.keys.FormatKeys;
import g.ole.embed.OleContent;
import g.ole.embed.OleEditor;
import g.res.text.format.FormatNames;
import g.res.text.slide.LayoutNames;
import g.res.text.slide.PlaceholderNames;
import g.shape.attr.LineAttrs;
import app.shape.ShapeObject;
import g.shape.model.JalsaLioObject;
import g.shape.smart.JalsaLioManager;
import app.layout4.JalsaLioUtil;
import app.sheet.view.EditSessionHandler;
import g.style.rich.RichText;
import app.attrs.BitMaskUtil;
import g.text.attrs.CanvasAttr;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import app.doc.util.TextEditor;
import g.text.edit.TextEditors;
import app.api.frame.LinkHandler;
import g.text.paint.DrawParams;
import app.props.ColorScheme;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import g.theme.color.RichStyle;
import g.theme.color.ScreenConfig;
import g.a9.view.DocumentPanel;
import g.wp.core.PositionUtil;
import g.wp.core.SearchBar;
import g.wp.core.TextBox;
import g.wp.kit.locale.EditorKit;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextFrame;
import g.wp.model.TextAttrTable;
import app.style2.WpDocument;
import app.view.layout.DrawObject;
import app.imagecache.SlideTools;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.GridKey;
import g.z.g.sheet.NotesMaster;
import g.z.g.sheet.NotesPage;
import app.slide.layout.PresentationSlide;
import g.z.g.sheet.TemplateSheet;
import app.paste.Environment;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.transition.PageRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorConvertOp;
import java.awt.image.LookupOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public class ShapeUtil {

	public static boolean busy;

	public static boolean dirty;

	public static boolean locked;

	public static int counter;

	/**
	 * Dashed stroke one unit wide that draws three units and skips three, with butt caps and a
	 * miter limit of 10. The field is public and not final, so a caller that reassigns it changes
	 * it for every other user.
	 */
	public static BasicStroke dotStroke = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					3.0f, 3.0f }, 0.0f);

	/**
	 * Built once during class initialisation, with a hotspot of 15 units adjusted for screen DPI.
	 * createCursor swallows any loading failure, so a missing cursor image leaves the default
	 * cursor here instead of failing the class load.
	 */
	public static final Cursor shapeCursor = createCursor(2501, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15));

	/**
	 * Zero and negative codes are rejected before DoorsUtil.isValid is asked, so only positive
	 * codes that it also accepts count.
	 */
	public static final boolean isValidPlaceHolder(int type) {
		if (type > 0 && DoorsUtil.isValid(type)) {
			return true;
		}
		return false;
	}

	private static JLabel sharedLabel;

	/**
	 * Creates the label on the first call and gives the same instance to every later caller, so
	 * text, font or size set by one caller is still there for the next.
	 */
	public static final JLabel getSharedLabel() {
		if (sharedLabel == null) {
			sharedLabel = new JLabel();
		}
		return sharedLabel;
	}

	/**
	 * Maps a code outside the set that isOldCode accepts onto that set; codes already in the set
	 * come back unchanged before the switch runs. For example 13 gives 1, 16 gives 10 and 33 gives
	 * 9; 20, 21 and 24 pass through, and any unlisted code such as 25 or 34 becomes 26. toNewCode
	 * maps the listed results back, so toNewCode(normalizeType(13)) is 13 again.
	 */
	public static final int normalizeType(int holderType) {
		if (isOldCode(holderType)) {
			return holderType;
		}
		switch (holderType) {
		case 11:
			return 4;
		case 12:
			return 5;
		case 13:
			return 1;
		case 14:
			return 2;
		case 15:
			return 3;
		case 16:
			return 10;
		case 17:
			return 27;
		case 18:
			return 28;
		case 20:
		case 21:
		case 24:
			return holderType;
		case 22:
			return 29;
		case 30:
			return 6;
		case 31:
			return 7;
		case 32:
			return 8;
		case 33:
			return 9;
		default:
			return 26;
		}
	}

	/**
	 * A separate small table rather than the inverse of toNewCode. 0 gives 29; 5, 6, 13 and 36
	 * give 26; 7 gives 14; every other value, including codes that isOldCode accepts, gives 0.
	 */
	public static final int toOldCode(int newCode) {
		switch (newCode) {
		case 0:
			return 29;
		case 5:
		case 6:
		case 13:
		case 36:
			return 26;
		case 7:
			return 14;
		default:
			return 0;
		}
	}

	/**
	 * Works in the reverse direction of normalizeType. Codes that isOldCode rejects come back
	 * unchanged, listed codes are remapped, and the remaining accepted code 26 falls to the
	 * default 25. For example 1 gives 13, 10 gives 16 and 27 gives 17, while 26 gives 25, and
	 * normalizeType(25) gives 26 again.
	 */
	public static final int toNewCode(int holderType) {
		if (!isOldCode(holderType)) {
			return holderType;
		}
		switch (holderType) {
		case 1:
			return 13;
		case 2:
			return 14;
		case 3:
			return 15;
		case 4:
			return 11;
		case 5:
			return 12;
		case 6:
			return 30;
		case 7:
			return 31;
		case 8:
			return 32;
		case 9:
			return 33;
		case 10:
			return 16;
		case 19:
		case 29:
			return 22;
		case 20:
		case 21:
		case 24:
			return holderType;
		case 27:
			return 17;
		case 28:
			return 18;
		default:
			return 25;
		}
	}

	/**
	 * Both numberings of the same placeholder land on one index: 6 and 30 both give 3, and 16
	 * alone gives 1. Every other code gives -1, which callers must treat as no index.
	 */
	public static int toLayoutIndex(int holderType) {
		switch (holderType) {
		case 6:
		case 30:
			return 3;
		case 7:
		case 31:
			return 4;
		case 8:
		case 32:
			return 5;
		case 9:
		case 33:
			return 6;
		case 13:
		case 15:
		case 17:
			return 0;
		case 14:
		case 18:
		case 25:
			return 2;
		case 16:
			return 1;
		default:
			return -1;
		}
	}

	/**
	 * Groups codes from the 100 range. 107 and every unlisted code both give 0, so a result of 0
	 * cannot tell them apart.
	 */
	public static final int toAnimGroup(int holderType) {
		switch (holderType) {
		case 101:
		case 102:
		case 103:
		case 116:
		case 117:
			return 2;
		case 104:
		case 108:
		case 109:
			return 3;
		case 106:
			return 1;
		case 107:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * The default is 102, so any code not listed, including negative ones, is treated like the
	 * general case.
	 */
	public static int toAttrType(int holderType) {
		switch (holderType) {
		case 0:
			return 101;
		case 7:
			return 106;
		case 8:
			return 104;
		case 16:
			return 107;
		case 17:
		case 18:
			return 117;
		default:
			return 102;
		}
	}

	public static final boolean isDefaultType(int holderType) {
		if (holderType != 0 && holderType != 13 && holderType != 3
				&& holderType != 5 && holderType != 6) {
			return false;
		}
		return true;
	}

	public static final boolean isSpecialText(int holderType) {
		if (holderType != 2 && holderType != 28 && holderType != 26
				&& holderType != 10) {
			return false;
		}
		return true;
	}

	public static final boolean isPictureLike(int holderType) {
		if (holderType != 1 && holderType != 3 && holderType != 27) {
			return false;
		}
		return true;
	}

	public static final boolean isMediaType(int holderType) {
		if (holderType != 3 && holderType != 10) {
			return false;
		}
		return true;
	}

	public static final boolean isFooterLike(int holderType) {
		if (holderType != 14 && holderType != 16 && holderType != 18
				&& holderType != 25) {
			return false;
		}
		return true;
	}

	/**
	 * Codes 14, 16 and 18 always qualify. 25 qualifies only when the object's direct type is 7 or
	 * its resolved type is 36. A null object throws.
	 */
	public static boolean isBodyPlaceholder(ISolidObject textSolidober) {
		int holderType = textSolidober.getPlaceHolderType();
		if (holderType == 14 || holderType == 16 || holderType == 18) {
			return true;
		}
		if (holderType == 25) {
			if (textSolidober.getObjectTypeDirect() == 7
					|| textSolidober.getObjectType() == 36) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPlaceholderAt(PresentationSlide canObjSheet, int objIndex) {
		ISolidObject textSolidober = canObjSheet.getPlaceholderAt(objIndex);
		if (textSolidober != null) {
			return isBodyPlaceholder(textSolidober);
		}
		return false;
	}

	/**
	 * Uses a different test for each kind of sheet. On a slide (isMaster false, cast to
	 * PresentationSlide) a filled slot holds a body or title placeholder; on a master (cast to
	 * SlideLayout) it holds a picture-like or special text placeholder. An empty slot 0 counts as
	 * filled on both, and this is what makes slot 0 the last resort of findValidSlot.
	 */
	public static boolean isSlotFilled(SheetModel cObj, int objIndex) {
		if (cObj.isMaster() == false) {
			ISolidObject textSolidober = ((PresentationSlide) cObj).getPlaceholderAt(objIndex);
			if (textSolidober != null) {
				int holderType = textSolidober.getPlaceHolderType();
				return isBodyPlaceholder(textSolidober) || isTitleType(holderType);
			} else if (objIndex == 0) {
				return true;
			}
		} else {
			ISolidObject textSolidober = ((SlideLayout) cObj).getSlot(objIndex);
			if (textSolidober != null) {
				int holderType = textSolidober.getPlaceHolderType();
				return isPictureLike(holderType) || isSpecialText(holderType);
			} else if (objIndex == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Header and footer codes in the third argument allow animation at once. Otherwise the object
	 * type and scheme must match one of three fixed rules. For example type 116 passes with scheme
	 * 0 or 1, while type 104 passes only with scheme 0.
	 */
	public static boolean isAnimationAllowed(int canObjType, int scheme, int animScheme) {
		if (isHeaderFooterType(animScheme)) {
			return true;
		}
		if ((canObjType == 99 || canObjType == 102) && scheme <= 1) {
			return true;
		}
		if (scheme == 0 && (canObjType == 104 || canObjType == 105
				|| canObjType == 106 || canObjType == 116 || canObjType == 110)) {
			return true;
		}
		if (scheme == 1 && canObjType == 116) {
			return true;
		}
		return false;
	}

	/**
	 * Searches forward from index + 1, then index itself, then backward to 0, and for a slide
	 * finally its parent layout through findValidSlotIn with the same count. A result of 0 also
	 * means not found, so a hit at slot 0 lets the next stage run as well. Example: with four
	 * slots, index 1 and slot 2 filled, the result is 2. With nothing filled after slot 1 and slot
	 * 1 empty, the backward pass reaches slot 0, which isSlotFilled accepts when empty, and the
	 * result is 0.
	 */
	public static int findValidSlot(PresentationSlide slide, int index) {
		int count = SlideTools.getMaxSlotIndex(slide) + 1;
		// 0 stands both for slot zero and for nothing found yet.
		int found = 0;
		if (index < count - 1) {
			for (int i = index + 1; i < count; i++) {
				if (isSlotFilled(slide, i)) {
					found = i;
					break;
				}
			}
		}
		if (found == 0 && isSlotFilled(slide, index)) {
			found = index;
		}
		if (found == 0) {
			for (int i = index - 1; i >= 0; i--) {
				if (isSlotFilled(slide, i)) {
					found = i;
					break;
				}
			}
		}
		if (found == 0 && !slide.isMaster()) {
			found = findValidSlotIn(slide.getParentSheet(), count, index);
		}
		return found;
	}

	/**
	 * Same search order as findValidSlot, run on the layout and returning at the first hit. count
	 * comes from the slide, so the layout is searched over the slide's slot range, and 0 is
	 * returned when no slot qualifies.
	 */
	public static int findValidSlotIn(SlideLayout master, int count, int index) {
		if (index < count - 1) {
			for (int i = index + 1; i < count; i++) {
				if (isSlotFilled(master, i)) {
					return i;
				}
			}
		}
		if (isSlotFilled(master, index)) {
			return index;
		}
		for (int i = index - 1; i >= 0; i--) {
			if (isSlotFilled(master, i)) {
				return i;
			}
		}
		return 0;
	}

	public static boolean isBasicObject(ISolidObject object) {
		int type = object.getObjectTypeDirect();
		if (type != 14 && type != 13 && type != 0 && type != 5 && type != 6) {
			return false;
		}
		return true;
	}

	/**
	 * Any non-null entry in table 106 answers true at once. Otherwise the first non-null entry of
	 * table 101 decides, through isSystemType on its layout type. With no entries in either table
	 * the answer is true. Entries are cast to SlideLayout.
	 */
	public static boolean hasContentPicture(DocumentModel doc) {
		AttrTable att = doc.getAttrTable();
		int type = 106;
		int count = att.getCount(type);
		for (int i = 0; i < count; i++) {
			SlideLayout picture = (SlideLayout) att.getAttrs(type, i);
			if (picture != null) {
				return true;
			}
		}

		type = 101;
		count = att.getCount(type);
		for (int i = 0; i < count; i++) {
			SlideLayout ms = (SlideLayout) att.getAttrs(type, i);
			if (ms != null) {
				int mType = ms.getLayoutType();
				return isSystemType(mType);
			}
		}

		return true;
	}

	/**
	 * isUserType and isSystemType are exact complements. 99 and every value of 100 or more is
	 * system; all other values, negatives included, are user. For example 42 is user, while 99 and
	 * 101 are system.
	 */
	public static boolean isUserType(int type) {
		if (type < 100 && type != 99) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSystemType(int type) {
		if (type < 100 && type != 99) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isHighCode(int type) {
		if (type >= 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isPictureMode(int holderType, int matchMode) {
		if (holderType == 105 && (matchMode == 1 || matchMode == 3)) {
			return true;
		}
		return false;
	}

	/**
	 * Slides and sheets of the fifth group kind resolve to their parent sheet, and layout
	 * delegates resolve to their master. Any other sheet, such as a master itself, has no owner
	 * and gives null.
	 */
	public static PageSheet resolveOwner(SheetModel solidObject) {
		if (solidObject.isPresentation() || solidObject.isGroupKind5()) {
			return solidObject.getParentSheet();
		}
		if (solidObject.isDrawDelegate() || solidObject.isFlagDelegate()) {
			return ((SlideLayout) solidObject).getMaster();
		}
		return null;
	}

	/**
	 * Reads the sheet's own attribute record, addressed by its attribute type and record index,
	 * and reports true when flag 19 is not set in it.
	 */
	public static boolean isNotBordered(SheetModel item) {
		return !StyleUtil.hasFlag(item.getAttrLib().getAttr(item
				.getAttrType(), item.getRecordIndex()), 19);
	}

	/**
	 * Every result (15, 17 or 13) is a code that isTitleType accepts. 0 and 101 give 15, 117 gives
	 * 17, and everything else gives 13.
	 */
	public static final int toPlaceholderCode(int holderType) {
		switch (holderType) {
		case 0:
		case 101:
			return 15;
		case 117:
			return 17;
		default:
			return 13;
		}
	}

	public static final boolean isTitleType(int holderType) {
		if (holderType != 13 && holderType != 15 && holderType != 17) {
			return false;
		}
		return true;
	}

	public static final boolean isBodyType(int holderType) {
		if (holderType != 25 && holderType != 26) {
			return false;
		}
		return true;
	}

	public static final boolean isContentObject(ISolidObject solidObject) {
		return isBodyType(solidObject.getPlaceHolderType());
	}

	public static final boolean isBodyTypeAt(LayoutRecord cacheData, int atIndex) {
		return ShapeUtil.isBodyType(cacheData.getPlaceholderType(atIndex));
	}

	public static boolean isTableLike(int type) {
		if (type != 9 && type != 10 && type != 14) {
			return false;
		}
		return true;
	}

	public static boolean isLargeCode(int type) {
		if (type >= 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This set decides which branch normalizeType and toNewCode take: 1 to 10 and 26 to 29.
	 * isPlaceholderOfMaster also accepts every code in it without further checks.
	 */
	public static boolean isOldCode(int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 26:
		case 27:
		case 28:
		case 29:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Codes in the isOldCode set qualify outright. Any other code qualifies only on a master
	 * holder, only when isValidPlaceHolder accepts it, and only for 20, 21 or 24.
	 */
	public static boolean isPlaceholderOfMaster(ISolidObject solidObject) {
		int holdType = solidObject.getPlaceHolderType();
		if (isOldCode(holdType)) {
			return true;
		}
		if (solidObject.isMasterHolder() && isValidPlaceHolder(holdType)) {
			if (holdType == 24 || holdType == 20 || holdType == 21) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Union of the two field sets, so each field kind is recognised in both numberings, for
	 * example 6 and its toNewCode counterpart 30.
	 */
	public static final boolean isHeaderFooterType(int holderType) {
		if (!isMasterFieldType(holderType) && !isFieldType(holderType)) {
			return false;
		}
		return true;
	}

	public static final boolean isMasterFieldType(int holderType) {
		if (holderType != 30 && holderType != 32 && holderType != 31
				&& holderType != 33) {
			return false;
		}
		return true;
	}

	public static final boolean isFieldType(int holderType) {
		if (holderType != 6 && holderType != 8 && holderType != 7
				&& holderType != 9) {
			return false;
		}
		return true;
	}

	// date, footer and header fields; slide number fields are excluded
	public static final boolean isNonNumberField(int holderType) {
		if (holderType != 6 && holderType != 8 && holderType != 30
				&& holderType != 32 && holderType != 9 && holderType != 33) {
			return false;
		}
		return true;
	}

	/**
	 * Only the codes 6 to 9 are mapped. Their counterparts 30 to 33 give -1 even though
	 * isMasterFieldType accepts them, so a code gets an index only in the numbering that
	 * normalizeType returns.
	 */
	public static int toFieldIndex(int holderType) {
		switch (holderType) {
		case 6:
			return 2;
		case 7:
			return 3;
		case 8:
			return 1;
		case 9:
			return 4;
		default:
			return -1;
		}
	}

	/**
	 * Attribute ids 75 to 80 step by 2, every other id by 10.
	 */
	public static int getStepForAttr(int attId) {
		switch (attId) {
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
			return 2;
		default:
			return 10;
		}
	}

	/**
	 * Each colour channel becomes 255 minus itself and alpha is kept, so (200, 10, 128, alpha 100)
	 * turns into (55, 245, 127, alpha 100). Solid colours, textures, GradientFillPaint and
	 * GradientPaint are handled by building new paint objects with the same geometry. Any other
	 * Paint type, and null, gives null.
	 */
	public static final Paint invertPaint(Paint paint) {
		Paint dstpaint = null;
		if (paint instanceof Color) {
			Color inColor = (Color) paint;
			dstpaint = ColorUtil.getColor(255 - inColor.getRed(),
					255 - inColor.getGreen(), 255 - inColor.getBlue(),
					inColor.getAlpha());
		} else if (paint instanceof TexturePaint) {
			BufferedImage dstImg = toInvertedImage(((TexturePaint) paint).getImage());
			dstpaint = new TexturePaint(dstImg,
					((TexturePaint) paint).getAnchorRect());
		} else if (paint instanceof GradientFillPaint) {
			GradientFillPaint v = (GradientFillPaint) paint;
			Color[] colors = v.getColors();
			Color[] newColors = new Color[colors.length];
			// Writes into a fresh array, so the colours of the source gradient stay as they were.
			for (int i = newColors.length - 1; i >= 0; i--) {
				newColors[i] = ColorUtil.getColor(255 - colors[i].getRed(),
						255 - colors[i].getGreen(), 255 - colors[i].getBlue(), colors[i].getAlpha());
			}
			dstpaint = new GradientFillPaint(v.getStyle(),
					v.getStartPoint(), v.getEndPoint(), v.getCycle(), newColors);
		} else if (paint instanceof GradientPaint) {
			GradientPaint inPaint = (GradientPaint) paint;
			Color inColor1 = inPaint.getColor1();
			Color dstColor1 = ColorUtil.getColor(
					255 - inColor1.getRed(), 255 - inColor1.getGreen(),
					255 - inColor1.getBlue(), inColor1.getAlpha());

			Color inColor2 = inPaint.getColor2();
			Color dstColor2 = ColorUtil.getColor(255 - inColor2.getRed(),
					255 - inColor2.getGreen(), 255 - inColor2.getBlue(),
					inColor2.getAlpha());
			dstpaint = new GradientPaint(inPaint.getPoint1(), dstColor1,
					inPaint.getPoint2(), dstColor2);
		}
		return dstpaint;
	}

	/**
	 * Copies the image into a new ARGB buffer and runs a lookup that maps every byte value v to
	 * 255 - v. With a single table, LookupOp applies it to the colour bands and leaves alpha
	 * alone. Returns null for a null image or one whose width or height is not positive; this
	 * includes an image still loading, whose size reads as -1.
	 */
	public static final BufferedImage toInvertedImage(Image image) {
		BufferedImage dstImg = null;
		if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
			dstImg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			dstImg.getGraphics().drawImage(image, 0, 0, null);
			byte[] data = new byte[256];
			for (int i = 0; i < 256; i++) {
				data[i] = (byte) (255 - i);
			}
			ByteLookupTable byteLookupTable = new ByteLookupTable(0, data);
			LookupOp filter = new LookupOp(byteLookupTable, null);
			filter.filter(dstImg, dstImg);
		}
		return dstImg;
	}

	/**
	 * Both catch blocks return the default cursor on any failure, including errors such as a
	 * missing class, so callers always get a usable cursor. shapeCursor depends on this during
	 * class initialisation.
	 */
	public static final Cursor createCursor(int cursor, int x, int y) {
		Cursor cur = Cursor.getDefaultCursor();
		try {
			try {
				cur = ImageLoader.getCursor(
						cursor, new Point(x, y), "", 0);
			} catch (Exception e) {
			}
		} catch (Throwable e) {
		}
		return cur;
	}

	/**
	 * Dashed strokes that draw two units and skip two. The thick one is 1.5 wide and the thin one
	 * 1.0. Both are public and can be reassigned.
	 */
	public static BasicStroke dashStrokeThick = new BasicStroke(1.5f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					2.0f, 2.0f }, 0.0f);

	public static BasicStroke dashStrokeThin = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					2.0f, 2.0f }, 0.0f);

	/**
	 * Returns the smallest positive id not in the array, scanning upward from 0 after sorting. The
	 * sort happens in place, so the caller's array is reordered, and duplicates are skipped by the
	 * equality test. Example: {3, 1, 2, 5} sorts to {1, 2, 3, 5}; 1, 2 and 3 step the index up to
	 * 4, then 5 leaves a gap and the result is 4. An array starting at 2 gives 1, and a null or
	 * empty array gives 1.
	 */
	public static final int nextFreeId(int[] ids) {
		int index = 1;
		if (ids != null) {
			Arrays.sort(ids);
			int currId = 0;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == currId) {
					continue;
				}
				if (Math.abs(ids[i] - currId) == 1) {
					currId = ids[i];
					index = currId + 1;
				} else {
					index = currId + 1;
					break;
				}
			}
			return index;
		}
		return index;
	}

	private static boolean printMode2;

	public static boolean isPrintMode2() {
		return printMode2;
	}

	public static void setPrintMode2(boolean pMode2) {
		printMode2 = pMode2;
	}

	public static boolean exporting;

	public static void setExporting(boolean exp) {
		exporting = exp;
	}

	public static boolean isExporting() {
		return exporting;
	}

	private static boolean sessionActive;

	public static boolean isSessionActive() {
		return sessionActive;
	}

	public static void setSessionActive(boolean sessionActived) {
		sessionActive = sessionActived;
	}

	/**
	 * The extension comparison ignores case, so "clip.MPG" and "clip.mpeg" both match.
	 */
	public static boolean isMpegFile(String filePath) {
		String extend = getFileExtension(filePath);
		if (extend.equalsIgnoreCase("mpg") || extend.equalsIgnoreCase("mpeg")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Walks back from the last character to the last dot and returns what follows it. If there is
	 * no dot, the loop stops at position 0 and the result is the whole name without its first
	 * character, so "abc" gives "bc"; an empty path gives "". A dot inside a directory name counts
	 * like any other dot.
	 */
	public static String getFileExtension(String filePath) {
		int index = filePath.length() - 1;
		while (index > 0 && filePath.charAt(index) != '.') {
			index--;
		}
		return filePath.substring(index + 1, filePath.length());
	}

	/**
	 * Created by convertToGray on first use. The field is public, so a caller may put another op
	 * here.
	 */
	public static ColorConvertOp grayOp;

	/**
	 * Creates the shared gray conversion on first use, filters inImg into dstImg, and returns the
	 * dstImg argument itself.
	 */
	public static final BufferedImage convertToGray(BufferedImage inImg, BufferedImage dstImg, boolean colorConvert) {
		if (grayOp == null) {
			grayOp = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		}
		grayOp.filter(inImg, dstImg);
		return dstImg;
	}

	private static BufferedImage spriteCache;

	/**
	 * Copies image 84 into an ARGB buffer on the first call that finds it, then returns the cached
	 * copy. While the loader returns null, nothing is cached and each call tries again.
	 */
	public static BufferedImage getSpriteImage() {
		if (spriteCache == null) {
			Image img = ImageLoader.getImageFor(84, true);
			if (img != null) {
				spriteCache = new BufferedImage(img.getWidth(null), img
						.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				spriteCache.getGraphics().drawImage(img, 0, 0, null);
			}
		}
		return spriteCache;
	}

	private static int savedIndex;

	/**
	 * While a session is active the stored index is hidden and 0 is reported. setSavedIndex stores
	 * its value regardless, so the stored value comes back once the session ends.
	 */
	public static int getSavedIndex() {
		if (isSessionActive()) {
			return 0;
		} else {
			return savedIndex;
		}
	}

	public static void setSavedIndex(int index) {
		savedIndex = index;
	}

	/**
	 * Base directory 6 from AppPaths with a separator appended, ready for a file name to be added.
	 */
	public static String getTempDirPath() {
		return new StringBuilder().append(AppPaths.getPath(6)).append(File.separatorChar).toString();
	}

	private static ImageIcon iconCache;

	public static ImageIcon getIcon() {
		if (iconCache == null) {
			iconCache = ImageLoader.getIcon(2527);
		}
		return iconCache;
	}

	/**
	 * Always false while exportImage is painting (inPictureExport), so painting code that asks
	 * during an export sees false. Otherwise true only when the current slide document is in view
	 * mode 5.
	 */
	public static boolean isShapeMode() {
		if (!inPictureExport && getCurrentDocument() != null && getCurrentDocument().getViewMode() == 5) {
			return true;
		} else {
			return false;
		}
	}

	public static ColorSpace grayColorSpace = ColorSpace
			.getInstance(ColorSpace.CS_GRAY);

	private static ColorConvertOp grayConvertOp;

	/**
	 * When dest is null, the image is first copied into a new ARGB buffer. When dest is given, the
	 * image is not drawn into it and dest is converted as it stands. The conversion runs in place
	 * and the shared op is created on first use. A null image gives null whatever dest is.
	 */
	public static final BufferedImage grayInPlace(BufferedImage image,
			BufferedImage dest) {
		if (image != null) {
			if (dest == null) {
				dest = new BufferedImage(image.getWidth(null), image
						.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				dest.getGraphics().drawImage(image, 0, 0, null);
			}
			if (grayConvertOp == null) {
				grayConvertOp = new ColorConvertOp(grayColorSpace, null);
			}
			return grayConvertOp.filter(dest, dest);
		} else {
			return null;
		}
	}

	/**
	 * Same steps as grayInPlace, except that the op it may create uses a fresh CS_GRAY space. Both
	 * methods share grayConvertOp, so whichever runs first creates it.
	 */
	public static BufferedImage imageToGray(Image image, BufferedImage dest) {
		if (image != null) {
			if (dest == null) {
				dest = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				dest.getGraphics().drawImage(image, 0, 0, null);
			}
			if (grayConvertOp == null) {
				grayConvertOp = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
			}
			return grayConvertOp.filter(dest, dest);
		} else {
			return null;
		}
	}

	/**
	 * Takes a weighted sum of the channels with weights 0.2125, 0.7154 and 0.0721, truncates it,
	 * and uses it for all three channels, keeping alpha. Pure red (255, 0, 0) gives 54.
	 */
	public static Color toGrayColor(Color c) {
		int gray = (int) (c.getRed() * 0.2125f + c.getGreen() * 0.7154f + c
				.getBlue() * 0.0721f);
		return ColorUtil.getColor(gray, gray, gray, c.getAlpha());
	}

	/**
	 * Keeps only the alpha of the input.
	 */
	public static Color toWhiteColor(Color c) {
		return ColorUtil.getColor(255, 255, 255, c.getAlpha());
	}

	/**
	 * Reports 1 only when the machine has more than one screen device and the configured mode is 0
	 * or 2; any other case gives 0.
	 */
	public static int getMultiScreenMode() {
		int code = ScreenConfig.getScreenMode();
		if (GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices().length > 1
				&& (code == 0 || code == 2)) {
			return 1;
		}
		return 0;
	}

	/**
	 * A configured mode above 1 drops to 0 when there are fewer than two screens. With two or more
	 * screens, or for modes 0 and 1, the configured value is returned as it is. For example mode 2
	 * with one screen gives 0.
	 */
	public static int getScreenMode() {
		int code = ScreenConfig.getScreenMode();
		if (GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices().length < 2 && code > 1) {
			return 0;
		}
		return code;
	}

	/**
	 * Extracts a format string from the link text and looks it up in the format tables chosen by
	 * getAttCandidates, in that order. The result holds the index in the matching table and the
	 * position of that table in the candidate list. Slot 2 holds 1 when the long-time table
	 * matched and 0 when the long-date table matched, and it stays 0 for all other tables. For
	 * instance, a match at index 4 of the first candidate gives {4, 0, 0}. null means no table
	 * holds the string.
	 */
	public static int[] parseAttIndex(AppContext2 appContext, TextDocument cell, LinkHandler srcHandler) {
		int[] resl = new int[3];
		String ole = srcHandler.getLinkText(cell, srcHandler);
		// The quoted text wins when a double quote occurs after position 0: the string between the
		// first and the last quote is taken. Otherwise the text after an at sign past position 0
		// is taken and trimmed. A marker at position 0 is not used, and the whole link text is
		// kept.
		if (ole.indexOf("\"") > 0) {
			ole = ole.substring(ole.indexOf("\"") + 1, ole
					.lastIndexOf("\""));
		} else if (ole.indexOf("@") > 0) {
			ole = ole.substring(ole.indexOf("@") + 1).trim();
		}
		int[] candidates = getAttCandidates(appContext);
		if (candidates != null) {
			int index = -1;
			for (int i = 0; i < candidates.length; i++) {
				int key = candidates[i];
				switch (key) {
				case 0:
					index = indexOfObject(FormatKeys.GENERAL, ole);
					break;
				case 1:
					// App type 2 uses a separate date table.
					if (appContext.getAppType() == 2) {
						index = indexOfObject(FormatKeys.SLIDE_DATES, ole);
					} else {
						index = indexOfObject(FormatKeys.DATES, ole);
					}
					break;
				case 2:
					index = indexOfObject(FormatKeys.TIMES, ole);
					break;
				case 3:
					index = indexOfObject(FormatKeys.LONG_DATES, ole);
					// Long dates are tried before long times, and either hit returns at once with
					// its own slot 2 value.
					if (index >= 0) {
						resl[0] = index;
						resl[1] = i;
						resl[2] = 0;
						return resl;
					} else {
						index = indexOfObject(FormatKeys.LONG_TIMES, ole);
						if (index >= 0) {
							resl[0] = index;
							resl[1] = i;
							resl[2] = 1;
							return resl;
						}
					}
					break;
				case 4:
					index = indexOfObject(FormatKeys.EAST_DATES, ole);
					break;
				case 5:
					index = indexOfObject(FormatKeys.WEST_DATES, ole);
					break;
				case 6:
					index = indexOfObject(FormatKeys.ERA_DATES, ole);
					break;
				case 7:
					index = indexOfObject(FormatKeys.LUNAR_DATES, ole);
					break;
				case 8:
					index = indexOfObject(FormatKeys.NUMBERS, ole);
					break;
				case 9:
					index = indexOfObject(FormatKeys.CURRENCIES, ole);
					break;
				default:
					break;
				}
				if (index >= 0) {
					resl[0] = index;
					resl[1] = i;
					return resl;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Linear search by equals. Null entries are passed over, and a null or empty array or a null
	 * target gives -1.
	 */
	private static int indexOfObject(Object[] children, Object child) {
		if (children != null && children.length > 0 && child != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null && children[i].equals(child)) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * Looks up the threshold for the table at candidate position i and returns 80 when j reaches
	 * it, 76 otherwise. Both values lie in the 75 to 80 range for which getStepForAttr gives a
	 * step of 2. i must be a valid position in the candidate list for the current language, which
	 * has two or three entries.
	 */
	public static int getStepSize(AppContext2 appContext, int i, int j) {
		int[] candidates = getAttCandidates(appContext);
		if (j >= FormatKeys.THRESHOLDS[candidates[i]]) {
			return 80;
		} else {
			return 76;
		}
	}

	/**
	 * Every list starts with 1 then 0, so the date table is tried before the general one. Language
	 * codes -2 to 0 get only these two, codes 4 to 7 add their own table, and any other code adds
	 * 7 as code 7 does. The result is never null.
	 */
	public static int[] getAttCandidates(AppContext2 appContext) {
		int languageCode = EditorKit.getLanguageCode(TextEditorUtil.getLocale(appContext));
		int[] candidates = null;
		switch (languageCode) {
		case -2:
		case -1:
		case 0:
			candidates = new int[] { 1, 0 };
			break;
		case 4:
			candidates = new int[] { 1, 0, 4 };
			break;
		case 5:
			candidates = new int[] { 1, 0, 5 };
			break;
		case 6:
			candidates = new int[] { 1, 0, 6 };
			break;
		case 7:
			candidates = new int[] { 1, 0, 7 };
			break;
		default:
			candidates = new int[] { 1, 0, 7 };
			break;
		}
		return candidates;
	}

	public static ArrayList collectSelection(AppContext2 appContext) {
		return collectSelectionLists(appContext, true);
	}

	/**
	 * Returns null unless the active panel is a slide editor. Otherwise it returns four arrays in
	 * a fixed order: text editors now switched to the preview style, the styles they had before,
	 * OLE editors prepared for editing, and their saved states. restoreSelection reads them back
	 * by position. With collectObjs false, every child of the current page is used instead of the
	 * selection.
	 */
	public static ArrayList collectSelectionLists(AppContext2 appContext,
			boolean collectObjs) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (appContext.getActivePanel() instanceof SlideEditorPanel) {
			ArrayList styleEditables = new ArrayList();
			ArrayList styleTargets = new ArrayList();
			ArrayList textEditables = new ArrayList();
			ArrayList textTargets = new ArrayList();
			SlideEditorPanel slidePanel = (SlideEditorPanel) appContext.getActivePanel();
			DocumentModel document = slidePanel.getDocument();
			SheetModel canvDoor = document.getCurrentPage();
			IShapeMediator mediator = appContext.getMediator();
			ISolidObject[] selectObjs = null;
			if (collectObjs) {
				selectObjs = mediator.getSelectedObjects(2);
			} else {
				if (canvDoor != null) {
					selectObjs = canvDoor.getChildren();
				}
			}
			int objSize = selectObjs != null ? selectObjs.length : 0;
			for (int j = 0; j < objSize; ++j) {
				// For type 15 objects, the editor state is saved before prepareEdit changes it, so
				// restoreSelection can undo the preparation.
				if (selectObjs[j].getObjectType() == 15) {
					OleEditor ole = (OleEditor) ((OleContent) selectObjs[j]
							.getDataByPointer()).getEditor();
					textTargets.add(ole.saveState());
					ole.prepareEdit();
					textEditables.add(ole);
				} else {
					addUniqueEntry(slidePanel, TextEditorUtil.getEditor(appContext,
							mediator, selectObjs[j]), styleEditables,
							styleTargets);
				}
			}
			// After the selected objects, the page editors for ids 14 and 10 and the notes and
			// outline editors are added too; addUniqueEntry drops any already collected.
			addUniqueEntry(slidePanel, TextEditors.getEditorRegistry().getEditor(
					document.getCurrentPage(), 14), styleEditables, styleTargets);
			addUniqueEntry(slidePanel, TextEditors.getEditorRegistry().getEditor(
					document.getCurrentPage(), 10), styleEditables, styleTargets);
			addUniqueEntry(slidePanel, slidePanel.getNotesTextEditor(), styleEditables,
					styleTargets);
			addUniqueEntry(slidePanel, slidePanel.getOutlineEditor(), styleEditables,
					styleTargets);
			list.add(styleEditables.toArray());
			list.add(styleTargets.toArray());
			list.add(textEditables.toArray());
			list.add(textTargets.toArray());
			return list;
		}
		return null;
	}

	/**
	 * Records the editor's current style, or the panel default when it has none, before switching
	 * it to the preview style, so entries in editables and targets stay paired by index. An editor
	 * already listed is skipped; otherwise a second visit would record the preview style as the
	 * original.
	 */
	private static void addUniqueEntry(SlideEditorPanel slidePanel,
			TextEditor editable, ArrayList editables, ArrayList targets) {
		if (editable != null && !editables.contains(editable)) {
			TextStyle style = editable.getStyle();
			if (style == null) {
				style = slidePanel.getDefaultStyle();
			}
			editable.setStyle(slidePanel.getPreviewStyle());
			editables.add(editable);
			targets.add(style);
		}
	}

	/**
	 * Expects the four-entry list that collectSelectionLists builds. Pairs are matched by index,
	 * and any pair whose types do not fit is skipped. Styles are restored only when both style
	 * arrays are non-empty, and OLE states are restored independently of them.
	 */
	public static void restoreSelection(ArrayList list) {
		if (list != null && list.size() > 0) {
			Object[] styles = (Object[]) list.get(0);
			Object[] styleDatas = (Object[]) list.get(1);
			if (styles != null && styles.length > 0 && styleDatas != null
					&& styleDatas.length > 0) {
				for (int j = 0; j < styles.length; ++j) {
					if (styles[j] != null && styles[j] instanceof TextEditor
							&& styleDatas[j] != null
							&& styleDatas[j] instanceof TextStyle) {
						((TextEditor) styles[j])
								.setStyle((TextStyle) styleDatas[j]);
					}
				}
			}
			Object[] edits = (Object[]) list.get(2);
			Object[] data = (Object[]) list.get(3);
			if (edits != null && edits.length > 0) {
				for (int j = 0; j < edits.length; ++j) {
					if (edits[j] != null && edits[j] instanceof OleEditor
							&& data[j] != null
							&& data[j] instanceof EditState) {
						((OleEditor) edits[j])
								.restoreState((EditState) data[j]);
					}
				}
			}
		}
	}

	public static long[] getBoundsArray(TextEditor editable) {
		return mergeRanges(editable.getSelections());
	}

	/**
	 * In the input, slot 0 holds the pair count, slot 1 is not read, and pairs of bounds follow
	 * from slot 2. Each pair is put in low-high order and merged with the first stored range that
	 * findOverlapRange reports; a merged range is removed and appended at the end. The rebuilt
	 * array has slot 1 set to 0. Example: {2, x, 5, 1, 3, 8} gives the pairs (1, 5) and (3, 8),
	 * which overlap and yield {1, 0, 1, 8}. null returns null, and a count of 0 returns the input
	 * unchanged.
	 */
	public static long[] mergeRanges(long[] rectArray) {
		if (rectArray != null) {
			int count = (int) rectArray[0];
			ArrayList sColumn = new ArrayList();
			ArrayList eColumn = new ArrayList();
			for (int k = 0; k < count; ++k) {
				long sc = Math.min(rectArray[2 + k * 2], rectArray[1 + 2 + k
						* 2]);
				long ec = Math.max(rectArray[2 + k * 2], rectArray[1 + 2 + k
						* 2]);
				if (k == 0) {
					sColumn.add(sc);
					eColumn.add(ec);
				} else {
					int index = findOverlapRange(sc, ec, sColumn, eColumn);
					if (index == -1) {
						sColumn.add(sc);
						eColumn.add(ec);
					} else {
						long preSC = (Long) sColumn.get(index);
						long preEC = (Long) eColumn.get(index);
						sColumn.remove(index);
						eColumn.remove(index);
						sColumn.add(Math.min(sc, preSC));
						eColumn.add(Math.max(ec, preEC));
					}
				}
			}
			int size = sColumn.size();
			if (size > 0) {
				rectArray = new long[2 + size * 2];
				rectArray[0] = size;
				rectArray[1] = 0;
				for (int k = 0; k < size; ++k) {
					rectArray[2 + k * 2] = (Long) sColumn.get(k);
					rectArray[1 + 2 + k * 2] = (Long) eColumn.get(k);
				}
			}
		}
		return rectArray;
	}

	/**
	 * A stored range matches when the new pair spans its end or spans its start. Touching bounds
	 * count: (5, 9) matches a stored (1, 5) because 5 <= 5 and 9 >= 5. Returns the first match, or
	 * -1.
	 */
	private static int findOverlapRange(long sc, long ec, ArrayList sColumn,
			ArrayList eColumn) {
		int index = -1;
		int size = sColumn.size();
		for (int i = 0; i < size; ++i) {
			if (sc <= (Long) eColumn.get(i) && ec >= (Long) eColumn.get(i)) {
				index = i;
				break;
			} else if (ec >= (Long) sColumn.get(i)
					&& sc <= (Long) sColumn.get(i)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static boolean jalsaLioFlag;

	public static void setJalsaLioFlag(boolean in) {
		jalsaLioFlag = in;
	}

	public static boolean isJalsaLioFlag() {
		return jalsaLioFlag;
	}

	public static boolean isInsertType(int holderType) {
		if (holderType == 22 || holderType == 24
				|| holderType == 21 || holderType == 20) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPictureType(int holderType) {
		if (holderType == 29) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTextType(int holderType) {
		if (holderType == 0 || holderType == 6
				|| holderType == 13 || holderType == 14) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives a fixed label for each of the four codes that isInsertType accepts and null for every
	 * other code.
	 */
	public static String getInsertLabel(int holderType) {
		String name = null;
		switch (holderType) {
		case 24:
			name = "插入媒体剪辑";
			break;
		case 22:
			name = "插入图片";
			break;
		case 20:
			name = "插入图表";
			break;
		case 21:
			name = "插入表格";
			break;
		}
		return name;
	}

	/**
	 * Walks rows from maxRow - 1 down to minRow. While rows keep passing isValidAttr, a row is
	 * accepted unless it is minRow or the range is exactly one row. After the first failing row
	 * the flag stays false, and every row from then on, like minRow, is accepted only with
	 * selection state 3 or 4. Example: rows 2 to 5 with valid flags pass rows 4 and 3, then row 2
	 * needs state 3 or 4. A null anchor gives false; an empty range gives true.
	 */
	public static boolean areRowsValid(ShapeTextAnchor objAtt) {
		if (objAtt == null) {
			return false;
		}
		TextDocument cell = objAtt.getTextView().getDocument();
		CellFormat att = cell.getEditor();
		CanvasAttr att4Canvas = objAtt.getCanvasAttr();
		int minRow = att4Canvas.getFirstRow(cell);
		int maxRow = att4Canvas.getLastRow(cell);
		long canvAttTableNo = att4Canvas.getTableNo(cell);
		Boolean effectiveValue = Boolean.valueOf(true);
		for (int r = maxRow - 1; r >= minRow; r--) {
			FtRangeAttr rowAtt = (FtRangeAttr) cell.getAttrAt(canvAttTableNo, r, 0);
			int rowSelect = att.getSelectState(rowAtt);
			// Recomputed only while still true, so one failing row decides for all rows below it.
			if (effectiveValue.booleanValue()) {
				effectiveValue = Boolean.valueOf(isValidAttr(rowAtt, cell));
			}
			if (effectiveValue.booleanValue()
					&& (maxRow - minRow) != 1 && r != minRow
					|| (rowSelect == 4 || rowSelect == 3)) {
				continue;
			}

			return false;
		}

		return true;
	}

	/**
	 * The flags must equal exactly 1. Zero or any further bit makes the attribute invalid, as does
	 * a null argument.
	 */
	public static boolean isValidAttr(FtRangeAttr attr, TextDocument cell) {
		if (attr == null || cell == null) {
			return false;
		}
		if (attr.getFlags(cell) != 1L) {
			return false;
		}

		return true;
	}

	/**
	 * Gives -1 when the sheet has no attribute table. getColorOrDefault treats only
	 * Integer.MAX_VALUE as unset, so a -1 ends its walk.
	 */
	public static int lookupAttValue(SheetModel objData, int attId, int row, int column) {
		AttrTable att = objData.getAttrLib();
		if (att != null) {
			return att.getInt(attId, row, column);
		}
		return -1;
	}

	/**
	 * Adds the spacing of every view except the last, using spacing kind 0 when sumByPage is true
	 * and kind 1 otherwise. Views that are not LayoutElements add nothing. It stops and returns
	 * the partial sum at the first view whose attribute fails isValidAttr. Example: three views
	 * with spacings 4, 6 and 9 give 10. A null frame gives 0.
	 */
	public static float sumStepValues(TextFrame textFrame, boolean sumByPage) {
		if (textFrame == null) {
			return 0.0f;
		}
		float retValue;
		TextDocument cell = textFrame.getDocument();
		TextView outlineLayout = textFrame.getFirstView();
		int paraCount = textFrame.getViewCount();
		int p;
		for (p = 0, retValue = 0.0f; p < paraCount; ++p) {
			if (outlineLayout != null && outlineLayout instanceof LayoutElement) {
				FtRangeAttr attr = (FtRangeAttr) outlineLayout.getSheet();
				if (!isValidAttr(attr, cell)) {
					return retValue;
				}
				if (p + 1 == paraCount) {
					break;
				}
				if (sumByPage) {
					retValue += ((LayoutElement) outlineLayout)
							.getSpacing((byte) 0);
				} else {
					retValue += ((LayoutElement) outlineLayout)
							.getSpacing((byte) 1);
				}
			}
			outlineLayout = outlineLayout.getNext();
		}
		return retValue;
	}

	private static DocHelper lookupHelper;

	/**
	 * Created by reflection on the first call and then reused by every caller.
	 */
	public static DocHelper getHelper() {
		if (lookupHelper == null) {
			lookupHelper = (DocHelper) ReflectUtil.newInstance2("g.z.h.e");
		}
		return lookupHelper;
	}

	/**
	 * The answer to query 43 is unboxed directly, so a null answer throws NullPointerException.
	 */
	public static int getIntProperty(CallbackHandler panel) {
		return (Integer) panel.queryValue(43, null);
	}

	/**
	 * Joins the text, both ints and the two floats times 100 (truncated) with no separators, and
	 * hashes the string with md5DigitSum. Example: ("r", 3, 7, 1.234f, 0.5f) builds "r3712350".
	 * Float inputs that differ by less than 0.01 can therefore give the same key.
	 */
	public static int hashGeometry(String value, int mask, int value2, float value3, float value4) {
		StringBuffer key = new StringBuffer(value);
		key.append(mask);
		key.append(value2);
		key.append((int) (value3 * 100.0f));
		key.append((int) (value4 * 100.0f));
		return Md5Util.md5DigitSum(key.toString());
	}

	/**
	 * Same key as hashGeometry, with 13 appended for a true flag or 0 for a false one.
	 */
	public static int hashGeometryFlag(String value, int mask, int value2, float value3, float value4, boolean flag) {
		StringBuffer key = new StringBuffer(value);
		key.append(mask);
		key.append(value2);
		key.append((int) (value3 * 100.0f));
		key.append((int) (value4 * 100.0f));
		key.append(flag ? 13 : 0);
		return Md5Util.md5DigitSum(key.toString());
	}

	/**
	 * Null entries are skipped. DoorsObjects contribute their type, attribute type and record
	 * index; a true Boolean contributes 13 times its position and a false one 0; any other object
	 * contributes its string form. Example: {true, "x", true} builds "0x26", so true at position 0
	 * reads the same as false. A null or empty array gives -1 without hashing.
	 */
	public static int hashObjects(Object[] pValue) {
		int key = -1;
		if (pValue != null && pValue.length > 0) {
			StringBuffer pKey = new StringBuffer();
			int i = 0;
			while (i < pValue.length) {
				if (pValue[i] != null) {
					if (pValue[i] instanceof DoorsObject) {
						pKey.append(((DoorsObject) pValue[i]).getDoorsObjectType());
						pKey.append(((DoorsObject) pValue[i]).getAttrType());
						pKey.append(((DoorsObject) pValue[i]).getRecordIndex());
					} else if (pValue[i] instanceof Boolean) {
						pKey.append(((Boolean) pValue[i]).booleanValue() ? i * 13 : 0);
					} else {
						pKey.append(pValue[i]);
					}
				}
				++i;
			}
			key = Md5Util.md5DigitSum(pKey.toString());
		}
		return key;
	}

	public static SheetPainter editorFactory;

	/**
	 * Created lazily by reflection. The field is public, so a value set beforehand is used
	 * instead.
	 */
	public static final SheetPainter getEditorFactory() {
		if (editorFactory == null) {
			editorFactory = (SheetPainter) ReflectUtil.newInstance2("g.z.g.b.g");
		}
		return editorFactory;
	}

	/**
	 * Returns the context's colour scheme.
	 */
	public static ColorPalette getBookmark(AppContext2 appContext) {
		return appContext.getColorScheme();
	}

	/**
	 * Returns the context's colour map, the kind of index array that resolveTextColor falls back
	 * to.
	 */
	public static int[] getSelectionIndexes(AppContext2 appContext) {
		return appContext.getColorMap();
	}

	/**
	 * Does nothing when the sheet is not linked to a slide document or the document has no
	 * mediator.
	 */
	public static void stopAnimations(DoorData table) {
		DocumentModel document = ShapeUtil.getDocumentFromSheet(table);
		if (document != null && document.getMediator() != null) {
			document.getMediator().stopAll();
		}
	}

	/**
	 * Any exception in the chain, such as a missing mediator or view, becomes null.
	 */
	public static ISolidObject getEditObject2(DocumentModel document) {
		try {
			return document.getMediator().getView().getEditObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Picks a colour index, then a theme, then the colour. Unless isRich is set, rich text or a
	 * rich text or paragraph style selects an italic or plain index, with 7 or 6 as fallback. If
	 * that gives no index in 0 to 11, AttrStyleApplier supplies an index and a colour transform.
	 * The scheme id starts from the canvas attribute and is overridden by the owning sheet: a
	 * slide's own scheme if it does not follow the master, otherwise the layout theme or the
	 * master's. Indexes 0 to 11 read the scheme in table 36; -2 and -3 read a theme or direct
	 * colour; anything else falls to the text colour.
	 */
	public static Color resolveTextColor(TextNode node, TextSheet sheet, TextDocument cell, boolean isRich) {
		TextNode doc = sheet.getNode();
		TextAttrTable textAtt = (TextAttrTable) cell.getEditor();
		Color color = null;
		// -Integer.MAX_VALUE lies outside 0 to 11, so the AttrStyleApplier lookup runs when the
		// rich path sets nothing.
		int colorId = -Integer.MAX_VALUE;
		ColorTransform transform = null;
		if (!isRich) {
			boolean richText = false;
			boolean italic = false;
			RichText srcRichText = textAtt.getRichText(node);
			RichStyle textStyle = textAtt.getTextStyle(node);
			RichStyle paraStyle = textAtt.getParaStyle(node);
			if (srcRichText != null || textStyle != null && SlideTextUtil.isRichStyle(textStyle)
					|| paraStyle != null && SlideTextUtil.isRichStyle(paraStyle)) {
				richText = true;
				if (srcRichText != null) {
					italic = srcRichText.isItalic();
				}
				if (textStyle != null && !italic) {
					italic = textStyle.isItalic();
				}
				if (paraStyle != null && !italic && paraStyle.getRichText() != null) {
					italic = paraStyle.getRichText().isItalic();
				}
			}
			if (richText) {
				if (italic) {
					colorId = textAtt.getItalicColorIndex(node, doc);
					// The upper bound is checked on the low 16 bits of the index, through the
					// short cast.
					if (colorId < 0 || (short) colorId > 11) {
						colorId = 7;
					}
				} else {
					colorId = textAtt.getColorIndex(node, doc);
					if (colorId < 0 || (short) colorId > 11) {
						colorId = 6;
					}
				}
			}
		}
		if (colorId < 0 || (short) colorId > 11) {
			colorId = AttrStyleApplier.getColorIndex(textAtt, node, doc);
			if (colorId >= 0) {
				transform = AttrStyleApplier.getColorTransform(textAtt, node, doc);
			}
		}

		CanvasAttr canvasAttr = (CanvasAttr) BitMaskUtil.getCanvasAttr(cell,
				sheet.getTableNo(cell));
		int flag = SlideTextUtil.getColorSchemeId(cell, canvasAttr);
		DocumentModel doc_1 = ShapeUtil.getDocumentOf(cell);
		ColorScheme rTextAtt = null;
		SheetModel canvas = null;
		if (doc_1 != null) {
			// A cached parent exists only while reindexObjects has a position map installed;
			// otherwise the owner is searched for on each call.
			canvas = findCachedParent((DocumentModel) doc_1, canvasAttr);
			if (canvas == null) {
				// Document types 8, 9 and 10 find the sheet by slide index. Other types search the
				// canvas for the object and cache its parent for later calls in the same pass.
				if (cell.getDocType() != 10 && cell.getDocType() != 9 && cell.getDocType() != 8) {
					ISolidObject solidObj = SlideTextUtil.findObject(cell.getCanvasSheet(), canvasAttr.getTableNo(cell));
					if (solidObj != null) {
						canvas = (SheetModel) solidObj.getParent();
						cacheParent((DocumentModel) doc_1, canvas, canvasAttr);
					}
				} else {
					canvas = (SheetModel) doc_1.getSlide(SlideTextUtil.getSlideIndex(cell, canvasAttr.getTableNo(cell)));
				}
			}
			// Falls back to the current page when no owner was found.
			if (canvas == null) {
				canvas = (SheetModel) doc_1.getCurrentPage();
			}
			if (canvas != null) {
				if (canvas instanceof PresentationSlide) {
					if (!((PresentationSlide) canvas).isFollowMaster()) {
						int pType = canvas.getSchemeId();
						if (DoorsUtil.isValid(pType) && flag != pType) {
							flag = pType;
						}
					} else {
						SlideLayout l = (SlideLayout) canvas.getParentSheet();
						int cType = l.getThemeId();
						if (!DoorsUtil.isValid(cType)) {
							cType = l.getMaster().getThemeId();
						}
						if (DoorsUtil.isValid(cType) && flag != cType) {
							flag = cType;
						}
					}
				} else if (canvas.isMaster()) {
					SlideLayout l = (SlideLayout) canvas;
					int cType = l.getThemeId();
					if (!DoorsUtil.isValid(cType)) {
						cType = l.getMaster().getThemeId();
					}
					if (DoorsUtil.isValid(cType) && flag != cType) {
						flag = cType;
					}
				} else if (canvas.isGroupKind5() && flag == Integer.MIN_VALUE) {
					// Notes and handout sheets override the id only when the canvas attribute gave
					// Integer.MIN_VALUE.
					int cType = ((NotesMaster) doc_1.getNotesMaster()).getThemeId();
					if (DoorsUtil.isValid(cType) && flag != cType) {
						flag = cType;
					}
				} else if (canvas.isHandoutMaster() && flag == Integer.MIN_VALUE) {
					int cType = ((NotesMaster) canvas).getThemeId();
					if (DoorsUtil.isValid(cType) && flag != cType) {
						flag = cType;
					}
				}
			}
			rTextAtt = (ColorScheme) doc_1.getAttrTable().getObject(36, flag);
		}
		// The colour map comes from the owning sheet, or else from layer 0 of the document, or
		// else from the app context when no document is linked.
		int[] attIdx = canvas == null ? (doc_1 != null ? doc_1.getLayerObject(0).getColorMap() : getSelectionIndexes(cell.getAppContext()))
				: canvas.getColorMap();

		if (colorId >= 0 && (short) colorId <= 11) {
			// Without a scheme object the default text colour is used and the transform is not
			// applied.
			if (rTextAtt == null) {
				color = textAtt.getDefaultColor(node, doc);
			} else {
				color = rTextAtt.getColor(attIdx, colorId);
				if (transform != null) {
					color = transform.apply(color, 0);
				}
			}
		} else {
			if (colorId == -2) {
				int sIdx = textAtt.getThemeColorIndex(sheet);
				if (sIdx >= 0) {
					color = AttrStyleApplier.getSchemeColor(((WpDocument) cell).getAppContext().getThemeColors(cell.getCanvasSheet()), attIdx,
							sIdx);
				}
			}
			if (colorId == -3) {
				// Attribute -620 of the sheet holds a direct colour. Values at or below
				// -2147483647 leave color null, so the final text colour lookup runs.
				int cColor = DoorsUtil.getValue(sheet.getAttrs(cell), -620);
				if (cColor > -2147483647) {
					color = ColorUtil.getColor(cColor);
				}
			}
			if (color == null) {
				color = textAtt.getTextColor(node, doc, true, false, 0, null);
			}
		}
		return color;
	}

	public static Color resolveColor(RenderContext render, TextView queryValue, TextDocument cell) {
		return resolveTextColor(render.getSheet().getNode(), queryValue.getSheet(), cell, false);
	}

	/**
	 * Each call creates its own painter by reflection for the given sheet and paints the whole
	 * area at scale 1 into the image, creating a width-by-height RGB image when none is given.
	 * inPictureExport is true only during the paint, so isShapeMode reports false to the painting
	 * code. A view with picture clipping has it switched off and marked as changed, and the
	 * clipping is turned back on after the file is saved.
	 */
	public static void exportImage(PageSheet table, int width, int height, BufferedImage image, String cmd) throws IOException {
		if (table != null) {
			SheetPainter factory = (SheetPainter) ReflectUtil.newInstanceWithArgs("g.z.g.b.g", table, 0);
			if (image == null) {
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			inPictureExport = true;
			IShapeMediator mediator = table.getDocument() != null ? table.getDocument().getMediator() : null;
			ShapeView view = mediator != null ? mediator.getView() : null;
			if (view != null && view.isPictureClip()) {
				view.setPictureClip(false);
				view.setIsPCChange(true);
			}
			factory.paint(image.getGraphics(), 0.0f, 0.0f, width, height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
			inPictureExport = false;
			ImageSaver.saveToFileName(image, cmd);
			if (view != null && view.isPCChange()) {
				view.setPictureClip(true);
				view.setIsPCChange(false);
			}
		}
	}

	/**
	 * Set by exportImage for the length of its paint and read by isShapeMode.
	 */
	public static boolean inPictureExport;

	public static float zoomScale = 1.0F;

	/**
	 * Changes the rectangle it is given and returns that same object. Each compound assignment
	 * multiplies the int by the float factor and truncates, so with a factor f an x of 10 becomes
	 * (int) (10 * f).
	 */
	public static final Rectangle scaleRectToPixels(Rectangle rect) {
		rect.x *= (DlgUtility.POINT_TO_PIXEL);
		rect.y *= (DlgUtility.POINT_TO_PIXEL);
		rect.width *= (DlgUtility.POINT_TO_PIXEL);
		rect.height *= (DlgUtility.POINT_TO_PIXEL);
		return rect;
	}

	public static void setZoomScale(float zoom) {
		zoomScale = zoom;
	}

	public static float getZoomScale() {
		return zoomScale;
	}

	/**
	 * Only app mode 2 can report true, and only when the view is editing an object of type 23. A
	 * missing mediator, view or edit object gives false.
	 */
	public static boolean isEditingPicture(AppContext2 appContext) {
		if (appContext.appMode == 2) {
			IShapeMediator mediator = appContext.getMediator();
			if (mediator == null)
				return false;
			ShapeView view = mediator.getView();
			if (view == null)
				return false;
			ISolidObject object = view.getEditObject();
			if (object != null) {
				if (object.getObjectType() == 23) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Same test as isEditingPicture, keyed on the mediator's own app type instead of the context's
	 * mode.
	 */
	public static boolean isMediatorEditingPicture(IShapeMediator mediator) {
		if (mediator != null && mediator.getAppType() == 2) {
			ShapeView view = mediator.getView();
			if (view == null)
				return false;
			ISolidObject object = view.getEditObject();
			if (object != null) {
				if (object.getObjectType() == 23) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Decides in this order: the class of the active panel; then the app type of the mediator's
	 * active cell sheet (0, 11, 12, 16, 18 and 22 give 0); then the mediator's app type; and last
	 * the context's app type. With no active panel, the context's type is returned at once.
	 */
	public static int getAppKind(AppContext2 appContext) {
		CallbackHandler panel = appContext.getActivePanel();
		if (panel != null) {
			if (panel instanceof SlideEditorPanel) {
				return 2;
			}
			if (panel instanceof EditSessionHandler) {
				return 0;
			}
			if (panel instanceof DocumentPanel) {
				return 1;
			}
			IShapeMediator mediator = appContext.getMediator();
			if (mediator != null) {
				DoorData cellSheet = mediator.getActiveCellSheet();
				if (cellSheet != null) {
					int sheetType = cellSheet.getAppType();
					if (sheetType == 0 || sheetType == 11 || sheetType == 12 || sheetType == 16
							|| sheetType == 18 || sheetType == 22) {
						return 0;
					}
					if (sheetType == 1) {
						return 1;
					}
					if (sheetType == 2) {
						return 2;
					}
				}
				int appType = mediator.getAppType();
				if (appType == 0) {
					return 0;
				}
				if (appType == 1) {
					return 1;
				}
				if (appType == 2) {
					return 2;
				}
			}
		}
		return appContext.getAppType();
	}

	/**
	 * Also maps 3 to 0, which the sheet check in getAppKind does not; any unlisted type gives -1.
	 */
	public static int getCellSheetKind(DoorData cellSheet) {
		int appType = cellSheet.getAppType();
		if (appType == 0 || appType == 3 || appType == 11 || appType == 12
				|| appType == 16 || appType == 18 || appType == 22) {
			return 0;
		} else if (appType == 1) {
			return 1;
		} else if (appType == 2) {
			return 2;
		}
		return -1;
	}

	/**
	 * Uses the context found for null and returns a document only when its active panel is a slide
	 * editor.
	 */
	public static DocumentModel getCurrentDocument() {
		CallbackHandler panel = AppContext2.findContext(null).getActivePanel();
		if (panel != null && panel instanceof SlideEditorPanel) {
			return ((SlideEditorPanel) panel).getDocument();
		}
		return null;
	}

	public static Timer getTimer() {
		return getOrCreateTimer(null);
	}

	public static Timer animTimer;

	public static boolean enabledFlag = true;
	public static int cachedCount;

	/**
	 * One timer serves every document. The first call creates it, with timerDelay as read at that
	 * moment and a listener built by reflection for the given document; later calls point the same
	 * listener at the new document. Changing timerDelay afterwards does not affect the existing
	 * timer. The initial delay of 0 makes the first tick fire as soon as the timer starts.
	 */
	public static Timer getOrCreateTimer(DocumentModel document) {
		if (animTimer == null) {
			ActionListener listener = (ActionListener) ReflectUtil.newInstanceWithArgs("g.f.b", document);
			animTimer = new Timer(timerDelay, listener);
			animTimer.setInitialDelay(0);
		} else {
			((b) (animTimer.getActionListeners()[0])).setDocument(document);
		}
		return animTimer;
	}

	public static long lastTimestamp = -1L;
	public static int timerDelay = 300;
	public static int pendingCount;

	/**
	 * The page count of the print setup of the page being printed (SheetPrinter sets it before it
	 * paints a page); the painters get it as their paint mode, and the background is painted only
	 * while it is 0.
	 */
	public static int pageCount;

	public static boolean suspendFlag;

	public static boolean isPreview() {
		return previewFlag;
	}

	public static void setPreview(boolean preview) {
		previewFlag = preview;
	}

	private static boolean hiddenFlag;
	private static boolean previewFlag;

	/**
	 * Hidden content counts as visible only when the hidden flag is set and the read-only flag is
	 * not.
	 */
	public static boolean isHiddenVisible() {
		boolean showHidden = hiddenFlag;
		showHidden &= !readonlyFlag;
		return showHidden;
	}

	private static boolean readonlyFlag;

	public static boolean isReadonly() {
		return readonlyFlag;
	}

	/**
	 * Sets nine action states to fixed values: 454, 455 and 456 on, the rest off.
	 */
	public static void resetViewOptions(AppContext2 app) {
		ActionManager actionManager = app.getActionManager();

		actionManager.setState(452, false);
		actionManager.setState(454, true);
		actionManager.setState(448, false);
		actionManager.setState(453, false);
		actionManager.setState(455, true);
		actionManager.setState(451, false);
		actionManager.setState(450, false);
		actionManager.setState(447, false);
		actionManager.setState(456, true);
	}

	/**
	 * The parameter is the fully qualified app.doc.model.DocumentModel, not the DocumentModel
	 * imported above; the lookup goes through the result of its getDocument.
	 */
	public static DocumentModel getDocumentOf(app.doc.model.DocumentModel cell) {
		return getDocumentFromSheet(cell.getDocument());
	}

	/**
	 * A slide document is stored as value (100, 0) of the sheet's parent when that parent is a
	 * DelegatingTable. Any ClassCastException on the way is swallowed and gives null, as does a
	 * null sheet.
	 */
	public static DocumentModel getDocumentFromSheet(DoorData sheet) {
		if (sheet == null) {
			return null;
		}
		try {
			DoorData cellSheet = sheet.getParentTable();
			if (cellSheet != null && (cellSheet instanceof DelegatingTable)) {
				Object dataObj = cellSheet.getValue(100, 0);
				if (dataObj != null && dataObj instanceof DocumentModel) {
					return (DocumentModel) dataObj;
				}
			}
		} catch (ClassCastException e) {
		}
		return null;
	}

	/**
	 * True when the document is stored where getDocumentFromSheet expects it. Without it, in
	 * server mode for a bound sheet in state 0 or 1, the sheet's own app type decides; otherwise
	 * the context found for the sheet decides. In both cases app type 2 means true.
	 */
	public static boolean hasDocument(DoorData sheet) {
		if (sheet == null) {
			return false;
		}
		try {
			DoorData cellSheet = sheet.getParentTable();
			if (cellSheet == null || !(cellSheet instanceof DelegatingTable)) {
				return false;
			}
			Object dataObj = cellSheet.getValue(100, 0);
			if (dataObj != null && dataObj instanceof DocumentModel) {
				return true;
			}
			if (Environment.getInstance().isServerMode() && sheet.getBinder() != null
					&& (sheet.getState() == 1 || sheet.getState() == 0)) {
				return sheet.getAppType() == 2;
			}
			AppContext2 app = AppContext2.findContext(sheet);
			if (app != null && app.getAppType() == 2) {
				return true;
			}
			return false;
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * A pending kind other than 0 decides first: -1 maps to 0, 1 and 2 map to themselves, and the
	 * result is true only for 2; any other pending value falls through to getAppKind. With no
	 * pending kind, the class of the frame's panel decides when there is a panel.
	 */
	public static boolean isSlideViewActive() {
		AppContext2 app = AppContext2.findContext(null);
		DocWindowManager viewManager = app != null ? app.getWindowManager() : null;
		if (viewManager != null) {
			int value = viewManager.pendingKind;
			if (value != 0) {
				int appType = value == -1 ? 0 : value == 1 ? 1 : value == 2 ? 2 : -1;
				if (appType >= 0) {
					return appType == 2;
				}
			} else if (viewManager.frame != null && viewManager.frame.getPanel() != null) {
				return viewManager.frame.getPanel() instanceof SlideEditorPanel;
			}
		}
		return getAppKind(app) == 2;
	}

	/**
	 * Needs a bound parent table of app type 2. When that table stores a document, the document's
	 * panel must exist and not be read-only; otherwise the active panel is checked.
	 * ClassCastExceptions give false.
	 */
	public static boolean isWritablePresentation(DoorData sheet) {
		try {
			DoorData cellSheet = sheet.getParentTable();
			if (cellSheet == null || cellSheet.getBinder() == null) {
				return false;
			}
			if (cellSheet.getAppType() != 2) {
				return false;
			}
			DocumentModel document = (DocumentModel) cellSheet.getValue(100, 0);
			if (document != null) {
				SlideEditorPanel slidePanel = (SlideEditorPanel) document.getViewport();
				if (slidePanel != null) {
					return !slidePanel.isReadOnly();
				}
				return false;
			}
			CallbackHandler panel = AppContext2.findContext(null).getActivePanel();
			if (panel == null || !(panel instanceof SlideEditorPanel)) {
				return false;
			}
			return !((SlideEditorPanel) panel).isReadOnly();
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Reuses the document of the text view unless the workbook is still loading or there is no
	 * view. In those cases each call asks the factory for a new document for the sheet and box
	 * index.
	 */
	public static TextDocument getCellDocument(TextBox textBox) {
		AttrTable sheet = textBox.getSheet();
		if (!((WorkbookDocument) sheet.getDocument()).isLoading() && textBox.getTextView() != null) {
			return textBox.getTextView().getDocument();
		}
		return TextEditors.getDocumentFactory().createDocument(sheet, textBox.getIndex());
	}

	/**
	 * Sheets without a document or panel report false.
	 */
	public static boolean isReadOnlyDoc(DoorData sheet) {
		boolean value = false;
		DocumentModel document = getDocumentFromSheet(sheet);
		if (document != null && document.getViewport() != null) {
			value = ((SlideEditorPanel) document
					.getViewport()).isReadOnly();
		}
		return value;
	}

	/**
	 * Integer.MAX_VALUE marks an unset entry. When the sheet inherits colours, the lookup climbs:
	 * a slide goes to its layout and, if that inherits too, to the master; a layout goes straight
	 * to its master; a notes-kind sheet goes to the notes master. The climb ends at the master, so
	 * MAX_VALUE can still be returned; a null sheet also gives MAX_VALUE.
	 */
	public static int getColorOrDefault(SheetModel objAtt, int colorId) {
		if (objAtt == null) {
			return Integer.MAX_VALUE;
		}
		int userColor = ShapeUtil.lookupAttValue(objAtt, 268435479, objAtt.getAttrIndexValue(false), colorId);
		if (userColor == Integer.MAX_VALUE && objAtt.isInheritColor()) {
			if (objAtt.isPresentation()) {
				SlideLayout objData = (SlideLayout) objAtt.getParentSheet();
				if (objData != null) {
					userColor = ShapeUtil.lookupAttValue(objData, 268435479, objData.getAttrIndexValue(false), colorId);
					if (userColor == Integer.MAX_VALUE && objData.isInheritColor()) {
						objData = objData.getMaster();
						userColor = ShapeUtil.lookupAttValue(objData, 268435479, objData.getAttrIndexValue(false), colorId);
					}
				}
			} else if (objAtt.isFlagDelegate() || objAtt.isDrawDelegate()) {
				SlideLayout objData = ((SlideLayout) objAtt).getMaster();
				userColor = ShapeUtil.lookupAttValue(objData, 268435479, objData.getAttrIndexValue(false), colorId);
			} else if (objAtt.isGroupKind5()) {
				NotesMaster pageData = objAtt.getDocument().getNotesMaster();
				if (pageData != null) {
					userColor = ShapeUtil.lookupAttValue(pageData, 268435479, pageData.getAttrRow(), colorId);
				}
			}
		}
		return userColor;
	}

	/**
	 * Text modes 2, 4 and 7 give 270 degrees, modes 1 and 3 give 90, and every other mode gives 0.
	 */
	public static float getTextRotation(ISolidObject textSO) {
		float rotation = 0.0f;
		int vertical = CellAttributes.getMode(textSO.getShareAttLib(), textSO.getTextAttRow(), textSO.getTextAttLib());
		switch (vertical) {
		case 7: {
			rotation = 270.0f;
			break;
		}
		case 1:
		case 3: {
			rotation = 90.0f;
			break;
		}
		case 2:
		case 4: {
			rotation = 270.0f;
		}
		}
		return rotation;
	}

	/**
	 * Only auto-fit text of an object in app type 2 that is not a master holder is scaled. The
	 * stored value is in units of 1/100000, so 62500 gives 0.625. Otherwise the result is 1.
	 */
	public static float getFontScale(ISolidObject object) {
		float scale = 1.0f;
		if (object == null || object.getApplicationType() != 2 || object.isMasterHolder()) {
			return scale;
		}
		AttrTable sATT = object.getShareAttLib();
		int att = object.getTextAttRow();
		int id = object.getTextAttLib();
		if (CellAttributes.isAutoFit(sATT, att, id)) {
			scale = (float) CellAttributes.getFontScale(sATT, att, id) / 100000.0f;
		}
		return scale;
	}

	/**
	 * Same conditions as getFontScale, but the default is 0 and the value is the line reduction,
	 * so 20000 gives 0.2.
	 */
	public static float getLineScale(ISolidObject object) {
		float scale = 0.0f;
		if (object == null || object.getApplicationType() != 2 || object.isMasterHolder()) {
			return scale;
		}
		AttrTable sATT = object.getShareAttLib();
		int att = object.getTextAttRow();
		int id = object.getTextAttLib();
		if (CellAttributes.isAutoFit(sATT, att, id)) {
			scale = (float) CellAttributes.getLineReduction(sATT, att, id) / 100000.0f;
		}
		return scale;
	}

	/**
	 * Leaves the font alone for non-text document types, types 8 and 11, objects that are not
	 * ShapeObjects, JalsaLio objects, and locked text when text fitting is off or there is no
	 * context. Otherwise the size is converted to points and scaled so that the new point size is
	 * a whole number: 18 pt at 0.625 is 11.25, rounded to 11, which gives the factor 11/18.
	 */
	public static FontInfo scaleFont(TextDocument cell, TextSheet sheet, FontInfo font, DrawParams drawParamater) {
		if (cell == null || font == null) {
			return font;
		}
		int cellType = cell.getDocType();
		if (!TextEditors.isTextDocType(cellType) || cellType == 8 || cellType == 11) {
			return font;
		}
		ISolidObject object = ShapeUtil.getObjectFor(cell, drawParamater, sheet);
		AppContext2 appContext = AppContext2.findContext(null);
		if (!(object instanceof ShapeObject) || object.isJalsaLio() || (appContext == null || !appContext.fitTextEnabled) && ((ShapeObject) object).isTextLocked()) {
			return font;
		}

		float scale = ShapeUtil.getFontScale(object);
		if (scale != 1.0f) {
			float size = (float) (font.style.size / (DlgUtility.POINT_TO_PIXEL));
			font = FontCache.derive(font, (float) Math.round(size * scale) / size);
		}
		return font;
	}

	/**
	 * Subtracts the line reduction times 100 from a base and rewrites drawParamater.spacingMode to
	 * match the result. The base is 150 for mode 1, 200 for mode 2, the incoming value for mode 5
	 * and 100 otherwise; modes 3 and 4 return at once. A result of exactly 100, 150 or 200 maps
	 * back to mode 0, 1 or 2; anything else becomes mode 5 with a floor of 6. Example: mode 1 with
	 * a reduction of 0.2 gives 130 and mode 5.
	 */
	public static int adjustTransparency(TextDocument cell, TextNode sheet, DrawParams drawParamater, int transparency) {
		if (cell == null || drawParamater == null || !(sheet instanceof TextSheet)) {
			return transparency;
		}
		int cellType = cell.getDocType();
		if (drawParamater.spacingMode == 3 || drawParamater.spacingMode == 4 || !TextEditors.isTextDocType(cellType) || cellType == 8 || cellType == 11) {
			return transparency;
		}
		ISolidObject object = ShapeUtil.getObjectFor(cell, drawParamater, (TextSheet) sheet);
		float scale = object == null ? 0.0f : ShapeUtil.getLineScale(object);
		AppContext2 appContext = AppContext2.findContext(null);
		if (!(object instanceof ShapeObject) || object.isJalsaLio() || (appContext == null || !appContext.fitTextEnabled) && ((ShapeObject) object).isTextLocked()) {
			return transparency;
		}

		// A reduction of 0 leaves both the value and the mode untouched.
		if (scale != 0.0f) {
			int base = 100;
			if (drawParamater.spacingMode == 1) {
				base = 150;
			} else if (drawParamater.spacingMode == 2) {
				base = 200;
			} else if (drawParamater.spacingMode == 5) {
				base = transparency;
			}
			transparency = base - (int) (scale * 100.0f);
			if (transparency == 100) {
				drawParamater.spacingMode = 0;
			} else if (transparency == 150) {
				drawParamater.spacingMode = 1;
			} else if (transparency == 200) {
				drawParamater.spacingMode = 2;
			} else {
				drawParamater.spacingMode = 5;
				transparency = transparency < 6 ? 6 : transparency;
			}
		}
		return transparency;
	}

	/**
	 * Returns {largest MsId, count}. The walk starts at {1, 0} and visits every top-level object
	 * and, through addRange, the children of composites. When the type cannot be counted, slot 1
	 * is set to the largest id minus one. Example: ids 3 and 7 with a type that cannot be counted
	 * give {7, 6}.
	 */
	public static int[] computeMsIdRange(PageSheet owner, int type, Object object) {
		boolean canCount = ObjectNaming.canCount(type);
		int[] retArray = new int[] { 1, 0 };
		for (int i = 0, size = owner.getObjectCount(); i < size; i++) {
			addRange(owner.getObject(i),
					retArray, type, canCount, object);
		}
		if (!canCount) {
			retArray[1] = retArray[0] - 1;
		}
		return retArray;
	}

	/**
	 * An object without an MsId, or one that is a temporary icon, is skipped together with all its
	 * children. Objects with default names never add to the count.
	 */
	private static void addRange(ISolidObject object, int[] retArray,
			int type, boolean canCount, Object idList) {
		if (object != null && object.hasMsId() && !object.isForTempIcon()) {
			int max = retArray[0];
			int count = retArray[1];
			max = Math.max(max, object.getMsId());
			if (canCount && !object.getIsDefaultName()) {
				if (ObjectNaming.matchesName(object, type, idList)) {
					count++;
				}
			}
			retArray[0] = max;
			retArray[1] = count;
			if (object.isComposite()) {
				ISolidObject[] children = object.getDirectChild();
				if (children == null) {
					return;
				}
				for (ISolidObject child : children) {
					addRange(child, retArray, type,
							canCount, idList);
				}
			}
		}
	}

	/**
	 * Appends every type 8 object of the sheet to source, creating a LinkedList only when the
	 * first one is found, so null comes back when neither source nor the sheet had any. A null
	 * sheet returns source unchanged.
	 */
	public static Collection collectType8Objects(Collection source,
			PageSheet slideSheet) {
		if (slideSheet == null) {
			return source;
		}

		int size = slideSheet.getObjectCount();
		for (int i = 0; i < size; i++) {
			ISolidObject object = slideSheet.getObject(i);
			if (object.getObjectType() == 8) {
				if (source == null) {
					source = new LinkedList();
				}
				source.add(object);
			}
		}
		return source;
	}

	/**
	 * The document is looked up from the parent of cellSheet, and getDocumentFromSheet itself goes
	 * one more level up. Sheets are visited in this order: each page, the notes master, the
	 * handout master, then each slide followed by its notes page.
	 */
	public static Collection collectSpecialObjects(DoorData cellSheet) {
		DocumentModel document = ShapeUtil.getDocumentFromSheet(cellSheet.getParentTable());
		if (document == null) {
			return null;
		}
		Collection source = null;
		for (int pageIndex = 0, size = document.getSlideCount(); pageIndex < size; pageIndex++) {
			source = collectType8Objects(source, document.getPage(pageIndex));
		}
		source = collectType8Objects(source, document.getNotesMaster());
		source = collectType8Objects(source, document.getHandoutMaster());
		for (int layerIndex = 0, size = document.getSlideCount(); layerIndex < size; layerIndex++) {
			PageSheet layerSheet = document.getSlide(layerIndex);
			PageSheet mLayerSheet = document.getNotesPage(layerIndex);
			source = collectType8Objects(source, layerSheet);
			source = collectType8Objects(source, mLayerSheet);
		}
		return source;
	}

	/**
	 * A null object counts as outside and an object without a parent does not; otherwise the
	 * panel's standalone flag answers.
	 */
	public static boolean isOutsidePresentation(ISolidObject object) {
		if (object == null) {
			return true;
		}
		PageSheet slideSheet = object.getParent();
		if (slideSheet == null) {
			return false;
		}
		DocumentModel document = slideSheet.getDocument();
		if (document != null && document.getViewport() != null) {
			return ((SlideEditorPanel) document.getViewport()).standalone;
		}
		return false;
	}

	/**
	 * The position map lets resolveTextColor find each anchor's owner without searching while the
	 * objects recalculate. Masters, layouts and slides are recalculated in that order. The map is
	 * cleared afterwards, so findCachedParent returns null outside this pass.
	 */
	public static final void reindexObjects(DocumentModel document) {
		document.setProperties(buildPositionMap(document));
		AppContext2 app = document.getSystemContext();
		SlideLayout[] masters = document.getMasters();
		if (masters != null) {
			for (SlideLayout normal : masters) {
				recalcObjects(app, normal);
			}
		}
		SlideLayout[] layouts = document.getLayouts();
		if (layouts != null) {
			for (SlideLayout annotation : layouts) {
				recalcObjects(app, annotation);
			}
		}
		PresentationSlide[] slides = document.getSlides();
		if (slides != null) {
			for (PresentationSlide slide : slides) {
				recalcObjects(app, slide);
			}
		}
		document.setProperties(null);
	}

	/**
	 * A sheet without children is skipped.
	 */
	public static final void recalcObjects(AppContext2 app,
			SheetModel canvasSheet) {
		ISolidObject[] objects = canvasSheet.getChildren();
		if (objects == null) {
			return;
		}
		for (ISolidObject object : objects) {
			object.reCalcul(app);
		}
	}

	/**
	 * Only table 48 of the current page is scanned. Keys are the int hash codes of the source
	 * attributes, and values pack the owner's table type and index into one long: type 3 and index
	 * 5 give 3 * 2^32 + 5 = 12884901893. Anchors without a source attribute or an owner are left
	 * out.
	 */
	public static HashMap buildPositionMap(DocumentModel document) {
		HashMap map = new HashMap();
		int type = 48;
		AttrTable sheet = document.getCurrentPage();
		int count = sheet.getCount(type);
		for (int i = 0; i < count; i++) {
			Object data = sheet.getObject(type, i);
			if (data instanceof ShapeTextAnchor) {
				ShapeTextAnchor anchor = (ShapeTextAnchor) data;
				CanvasAttr canvasAttr = anchor.getSourceAttr();
				if (canvasAttr != null) {
					SheetModel parent = (SheetModel) anchor.getSolidObject().getParent();
					if (parent != null) {
						// table type in the high word, table index in the low word
						map.put(canvasAttr.hashCode(), parent.getTableType() * 1L << 32 | parent.getTableIndex());
					}
				}
			}
		}
		return map;
	}

	/**
	 * Unpacks the long with a 32-bit shift for the table type and an int cast for the low word,
	 * the reverse of buildPositionMap and cacheParent.
	 */
	private static SheetModel findCachedParent(DocumentModel document, CanvasAttr canvasAttr) {
		HashMap map = document.getProperties();
		if (map != null) {
			int hashCode = canvasAttr.hashCode();
			if (map.containsKey(hashCode)) {
				long position = (Long) map.get(hashCode);
				return (SheetModel) document.getAttrTable().getAttrs((int) (position >> 32), (int) position);
			}
		}
		return null;
	}

	/**
	 * Adds an entry only while a map is installed, so outside reindexObjects nothing is kept.
	 */
	private static void cacheParent(DocumentModel document, SheetModel canvas, CanvasAttr canvasAttr) {
		HashMap map = document.getProperties();
		if (map != null && canvas != null) {
			map.put(canvasAttr.hashCode(), canvas.getTableType() * 1L << 32 | canvas.getTableIndex());
		}
	}

	/**
	 * Collects along the inheritance chain in the order master, layout, own sheet. Inherited
	 * sheets add only objects that are not valid placeholders, while the sheet itself adds all of
	 * its objects. Main, notes and handout masters add only their own objects. Returns null for a
	 * null sheet, an unmatched kind or an empty result.
	 */
	public static ISolidObject[] collectPlaceholders(SheetModel objData) {
		if (objData == null) {
			return null;
		}
		ArrayList list = new ArrayList();

		if (objData.isMainMaster() || objData.isNotesMaster() || objData.isHandoutMaster()) {
			addObjects(objData, list, true);
		} else if (objData.isFlagDelegate() || objData.isDrawDelegate()) {
			addObjects(((SlideLayout) objData).getMaster(), list, false);
			addObjects(objData, list, true);
		} else if (objData.isPresentation()) {
			PresentationSlide slideData = (PresentationSlide) objData;
			SlideLayout layoutData = slideData.getParentSheet();
			addObjects(layoutData.getMaster(), list, false);
			addObjects(layoutData, list, false);
			addObjects(objData, list, true);
		} else if (objData.isGroupKind5()) {
			NotesPage dkData = (NotesPage) objData;
			addObjects(dkData.getParentSheet(), list, false);
			addObjects(objData, list, true);
		}

		if (list.size() > 0) {
			return (ISolidObject[]) list.toArray(new ISolidObject[list.size()]);
		}
		return null;
	}

	/**
	 * With all false, objects whose placeholder type passes isValidPlaceHolder are left out.
	 * Objects already in the list are never added twice.
	 */
	public static void addObjects(SheetModel objData, ArrayList list, boolean all) {
		ISolidObject[] objects = objData.getChildren();
		if (objects != null) {
			for (int i = 0, size = objects.length; i < size; i++) {
				ISolidObject solidObject = objects[i];
				if ((all || !isValidPlaceHolder(solidObject.getPlaceHolderType())) && !list.contains(solidObject)) {
					list.add(solidObject);
				}
			}
		}
	}

	public static CellRendererPane cellRenderer;

	public static final CellRendererPane getCellRendererPane() {
		if (cellRenderer == null) {
			cellRenderer = new CellRendererPane();
		}
		return cellRenderer;
	}

	/**
	 * Shapes of type 20 with a line no wider than 2 pixels get wider bounds: a line under 1 pixel
	 * adds 1 on every side, and otherwise half the width is added, so a 1.5 pixel line adds 0.75
	 * on each side. Other shapes keep their show bounds. Null gives null.
	 */
	public static Rectangle2D.Float getVisualBounds(ISolidObject solidObject) {
		if (solidObject == null) {
			return null;
		}
		Rectangle2D.Float bounds = solidObject.getShowBounds(1);

		float width = LineAttrs.getWidth(solidObject.getShareAttLib(), solidObject.getLineAttRow(), solidObject
				.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL;
		if (solidObject.getShapeType() == 20 && width <= 2) {
			if (width < 1) {
				bounds = new Rectangle2D.Float(bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2);
			} else {
				bounds = new Rectangle2D.Float(bounds.x - width / 2, bounds.y - width / 2, bounds.width + width,
						bounds.height + width);
			}
		}
		return bounds;
	}

	/**
	 * Places cells on a page of objWidth by objHeight according to selectCount: 5 gives one cell,
	 * 0 two, 1 three, 2 four (2 by 2), 3 six and 4 nine (3 by 3); any other count gives one
	 * default rectangle from fixed page fractions. Margins and gaps are subtracted, each cell gets
	 * the size that fitSizeKeepRatio allows for half of maxWidth by maxHeight, each item is
	 * centred in its cell, and the results are scaled to pixels. With flag set the axes swap, so
	 * the two-cell and three-cell cases run across instead of down.
	 */
	public static final Rectangle2D[] computeRectLayout(int selectCount, double objWidth, double objHeight,
			double maxWidth, double maxHeight, boolean flag) {
		double scale = DlgUtility.POINT_TO_PIXEL;
		// margins and gaps are halved when the layout config asks for it
		int pn = LayoutConfig.active != null && LayoutConfig.active.isHalfMargins() ? 2 : 1;
		Rectangle2D[] rectLayout;
		if (!flag) {
			double Mw = 37.41732283464567 / pn;
			double Gw = 11.338582677165354 / pn;
			double Gw2 = 2.0 * Gw;
			double Mh = 70.86614173228347 / pn;
			double Gh = 22.677165354330707 / pn;
			double Gh2 = 2.0 * Gh;
			double cx = objWidth / 2.0;
			double cy = objHeight / 2.0;
			double mw = maxWidth / 2.0;
			double mh = maxHeight / 2.0;
			if (selectCount == 5) {
				rectLayout = new Rectangle2D[1];
				Point2D rect = fitSizeKeepRatio(objWidth - 2.0 * Mw, (objHeight - 2.0 * Mh) / 2.0, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((cx - w / 2.0) * scale, (cy - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 0) {
				rectLayout = new Rectangle2D[2];
				double areaW = objWidth - 2.0 * Mw;
				// Example with pn 1 and a 720 by 540 page: areaH is (540 - 141.73 - 45.35) / 2 =
				// 176.46, so the upper cell centre is at 270 - 22.68 - 88.23 = 159.1 and the lower
				// one at 380.9.
				double areaH = (objHeight - 2.0 * Mh - Gh2) / 2.0;
				double top = cy - Gh - areaH / 2.0;
				double bottom = cy + Gh + areaH / 2.0;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				// With half margins, this two-cell case uses fitSizeCover, whose result can be
				// larger than the cell.
				if (LayoutConfig.active != null && LayoutConfig.active.isHalfMargins()) {
					rect = fitSizeCover(areaW, areaH, mw, mh);
				}
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((cx - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((cx - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 1) {
				rectLayout = new Rectangle2D[3];
				double areaW = (objWidth - 2.0 * Mw - Gw2) / 2.0;
				double areaH = (objHeight - 2.0 * Mh - 2.0 * Gh2) / 3.0;
				// Only the left column centre is used, so the three cells stack in one column left
				// of centre.
				double left = cx - Gw - areaW / 2.0;
				double top = cy - Gh2 - areaH;
				double middle = cy;
				double bottom = cy + Gh2 + areaH;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((left - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 2) {
				rectLayout = new Rectangle2D[4];
				double areaW = (objWidth - 2.0 * Mw - Gw2) / 2.0;
				double areaH = (objHeight - 2.0 * Mh - Gh2) / 2.0;
				double left = cx - Gw - areaW / 2.0;
				double right = cx + Gw + areaW / 2.0;
				double top = cy - Gh - areaH / 2.0;
				double bottom = cy + Gh + areaH / 2.0;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 3) {
				rectLayout = new Rectangle2D[6];
				double areaW = (objWidth - 2.0 * Mw - Gw2) / 2.0;
				double areaH = (objHeight - 2.0 * Mh - 2.0 * Gh2) / 3.0;
				double left = cx - Gw - areaW / 2.0;
				double right = cx + Gw + areaW / 2.0;
				double top = cy - Gh2 - areaH;
				double middle = cy;
				double bottom = cy + Gh2 + areaH;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((left - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((right - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[4] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[5] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 4) {
				rectLayout = new Rectangle2D[9];
				double areaW = (objWidth - 2.0 * Mw - 2.0 * Gw2) / 3.0;
				double areaH = (objHeight - 2.0 * Mh - 2.0 * Gh2) / 3.0;
				double left = cx - Gw2 - areaW;
				double center = cx;
				double right = cx + Gw2 + areaW;
				double top = cy - Gh2 - areaH;
				double middle = cy;
				double bottom = cy + Gh2 + areaH;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((center - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((left - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[4] = new Rectangle2D.Double((center - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[5] = new Rectangle2D.Double((right - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[6] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[7] = new Rectangle2D.Double((center - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[8] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else {
				// Fallback rectangle covering the page from 10% to 90% across and from 8.75% to
				// 91.25% down.
				Rectangle2D rect = new Rectangle2D.Double(0.1, 0.0875, 0.8, 0.825);
				Rectangle2D.Double defRect = new Rectangle2D.Double(
						rect.getX() * objWidth * scale, rect.getY() * objHeight * scale,
						rect.getWidth() * objWidth * scale, rect.getHeight() * objHeight * scale);
				rectLayout = new Rectangle2D[] { defRect };
			}
		} else {
			double Mw = 48.18897637795275 / pn;
			double Gw = 11.338582677165354 / pn;
			double Gw2 = 2.0 * Gw;
			double Mh = 54.425196850393704 / pn;
			double Gh = 17.00787401574803 / pn;
			double Gh2 = 2.0 * Gh;
			// in this orientation the page height runs along x and the page width along y
			double layoutWidth = objHeight;
			double layoutHeight = objWidth;
			double cx = layoutWidth / 2.0;
			double cy = layoutHeight / 2.0;
			double mw = maxWidth / 2.0;
			double mh = maxHeight / 2.0;
			if (selectCount == 5) {
				rectLayout = new Rectangle2D[1];
				Point2D rect = fitSizeKeepRatio((layoutWidth - 2.0 * Mw) / 2.0, layoutHeight - 2.0 * Mh, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((cx - w / 2.0) * scale, (cy - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 0) {
				rectLayout = new Rectangle2D[2];
				double areaW = (layoutWidth - 2.0 * Mw - Gw2) / 2.0;
				double areaH = layoutHeight - 2.0 * Mh;
				double left = cx - Gw - areaW / 2.0;
				double right = cx + Gw + areaW / 2.0;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (cy - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((right - w / 2.0) * scale, (cy - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 1) {
				rectLayout = new Rectangle2D[3];
				double areaH = (layoutHeight - 2.0 * Mh - Gh2) / 2.0;
				double areaW = (layoutWidth - 2.0 * Mw - 2.0 * Gw2) / 3.0;
				double top = cy - Gh - areaH / 2.0;
				// Three cells in the top row: left, centre and right.
				double left = cx - Gw2 - areaW;
				double center = cx;
				double right = cx + Gw2 + areaW;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((center - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 2) {
				rectLayout = new Rectangle2D[4];
				double areaW = (layoutWidth - 2.0 * Mw - Gw2) / 2.0;
				double areaH = (layoutHeight - 2.0 * Mh - Gh2) / 2.0;
				double left = cx - Gw - areaW / 2.0;
				double right = cx + Gw + areaW / 2.0;
				double top = cy - Gh - areaH / 2.0;
				double bottom = cy + Gh + areaH / 2.0;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 3) {
				rectLayout = new Rectangle2D[6];
				double areaH = (layoutHeight - 2.0 * Mh - Gh2) / 2.0;
				double areaW = (layoutWidth - 2.0 * Mw - 2.0 * Gw2) / 3.0;
				double top = cy - Gh - areaH / 2.0;
				double bottom = cy + Gh + areaH / 2.0;
				double left = cx - Gw2 - areaW;
				double center = cx;
				double right = cx + Gw2 + areaW;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((center - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[4] = new Rectangle2D.Double((center - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[5] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else if (selectCount == 4) {
				rectLayout = new Rectangle2D[9];
				double areaW = (layoutWidth - 2.0 * Mw - 2.0 * Gw2) / 3.0;
				double areaH = (layoutHeight - 2.0 * Mh - 2.0 * Gh2) / 3.0;
				double left = cx - Gw2 - areaW;
				double center = cx;
				double right = cx + Gw2 + areaW;
				double top = cy - Gh2 - areaH;
				double middle = cy;
				double bottom = cy + Gh2 + areaH;
				Point2D rect = fitSizeKeepRatio(areaW, areaH, mw, mh);
				double w = rect.getX();
				double hh = rect.getY();
				rectLayout[0] = new Rectangle2D.Double((left - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[1] = new Rectangle2D.Double((center - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[2] = new Rectangle2D.Double((right - w / 2.0) * scale, (top - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[3] = new Rectangle2D.Double((left - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[4] = new Rectangle2D.Double((center - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[5] = new Rectangle2D.Double((right - w / 2.0) * scale, (middle - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[6] = new Rectangle2D.Double((left - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[7] = new Rectangle2D.Double((center - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
				rectLayout[8] = new Rectangle2D.Double((right - w / 2.0) * scale, (bottom - hh / 2.0) * scale, w * scale, hh * scale);
			} else {
				Rectangle2D rect = new Rectangle2D.Double(0.0875, 0.1, 0.825, 0.8);
				Rectangle2D.Double defRect = new Rectangle2D.Double(
						rect.getX() * layoutWidth * scale, rect.getY() * layoutHeight * scale,
						rect.getWidth() * layoutWidth * scale, rect.getHeight() * layoutHeight * scale);
				rectLayout = new Rectangle2D[] { defRect };
			}
		}
		return rectLayout;
	}

	/**
	 * Scales the inner aspect ratio into the area without exceeding the inner size; the longer
	 * side of the area decides which test runs. Example: for an area of 200 by 100 and an inner
	 * size of 160 by 120, 200 * 0.75 = 150 exceeds 100, so the height becomes min(120, 100) = 100
	 * and the width 100 * 160 / 120 = 133.33.
	 */
	private static Point2D fitSizeKeepRatio(double areaWidth, double areaHeight, double innerWidth, double innerHeight) {
		double resultX = areaWidth;
		double resultY = areaHeight;
		if (resultX > resultY) {
			if (resultX * (innerHeight / innerWidth) > resultY) {
				resultY = innerHeight > resultY ? resultY : innerHeight;
				resultX = resultY * (innerWidth / innerHeight);
			} else {
				resultX = innerWidth > resultX ? resultX : innerWidth;
				resultY = resultX * (innerHeight / innerWidth);
			}
		} else {
			if (resultY * (innerWidth / innerHeight) > resultX) {
				resultX = innerWidth > resultX ? resultX : innerWidth;
				resultY = resultX * (innerHeight / innerWidth);
			} else {
				resultY = innerHeight > resultY ? resultY : innerHeight;
				resultX = resultY * (innerWidth / innerHeight);
			}
		}
		return new Point2D.Double(resultX, resultY);
	}

	/**
	 * Same as fitSizeKeepRatio for wide areas, but for tall or square ones it takes the larger
	 * side, so the result can exceed the area. For an area of 100 by 200 and an inner size of 160
	 * by 120, the width is max(160, 100) = 160 and the height 120.
	 */
	private static Point2D fitSizeCover(double areaWidth, double areaHeight, double innerWidth, double innerHeight) {
		double resultX = areaWidth;
		double resultY = areaHeight;
		if (resultX > resultY) {
			if (resultX * (innerHeight / innerWidth) > resultY) {
				resultY = Math.min(innerHeight, resultY);
				resultX = resultY * (innerWidth / innerHeight);
			} else {
				resultX = Math.min(innerWidth, resultX);
				resultY = resultX * (innerHeight / innerWidth);
			}
		} else {
			if (resultY * (innerWidth / innerHeight) > resultX) {
				resultX = Math.max(innerWidth, resultX);
				resultY = resultX * (innerHeight / innerWidth);
			} else {
				resultY = Math.max(innerHeight, resultY);
				resultX = resultY * (innerWidth / innerHeight);
			}
		}
		return new Point2D.Double(resultX, resultY);
	}

	public static void setMainDialog(EDialog in) {
		mainDialog = in;
	}

	public static EDialog mainDialog;
	public static EDialog subDialog;

	public static void setSubDialog(EDialog in) {
		subDialog = in;
	}

	public static boolean autoFitFlag = true;
	public static boolean debugFlag = false;

	/**
	 * Commits any text being edited in place before moving, then moves the range through the slide
	 * sorter, updates the ribbon, and refreshes the view panel when it is showing. Commands 1 and
	 * 2 pass (end, start): command 1 runs only when end is not after start, command 2 only when
	 * end is not before start. Commands 3 and 4 pass (start, end) with the before flag negated,
	 * and run only when that flag is true or false respectively. Other commands only update and
	 * refresh. The active panel must be a slide editor.
	 */
	public static void alignShapes(AppContext2 appContext, int commandId) {
		SlideEditorPanel slidePanel = (SlideEditorPanel) appContext.getActivePanel();
		DocumentModel document = slidePanel.getDocument();
		int sIdx = document.getStartIndex();
		int eIdx = document.getEndIndex();
		boolean isShape = document.isBefore();
		int objectType = document.getMoveKind();
		if (slidePanel.getWorkArea() != null && slidePanel.getWorkArea().getInplaceEditor() != null) {
			if (slidePanel.getWorkArea().getInplaceEditor()
					.isEditing()) {
				slidePanel.getWorkArea().getInplaceEditor()
						.getSession().commit(false);
			}
		}
		switch (commandId) {
		case 1:
			if (eIdx <= sIdx) {
				slidePanel.getSlideSorter().moveSlides(eIdx, sIdx, isShape, objectType, true);
			}
			break;

		case 2:
			if (eIdx >= sIdx) {
				slidePanel.getSlideSorter().moveSlides(eIdx, sIdx, isShape, objectType, true);
			}
			break;

		case 3:
			if (isShape) {
				slidePanel.getSlideSorter().moveSlides(sIdx, eIdx, !isShape, objectType, true);
			}
			break;

		case 4:
			if (!isShape) {
				slidePanel.getSlideSorter().moveSlides(sIdx, eIdx, !isShape, objectType, true);
			}
			break;

		default:
			break;
		}
		RibbonController.update(document);
		PageRenderer slideView = slidePanel.getViewPanel();
		if (slideView != null && slideView.isShowing()) {
			slideView.refresh();
		}
	}

	public static void initNewSlide(SheetContainer doc, DocumentModel document, int[] slideIds) {
		document.getSystemContext();
		// These steps run only in embedded use. The doc is flushed before the sheet at slideIds[2]
		// is read, and the view settings are applied after the panel is built.
		if (AppContext2.embedded) {
			doc.flush();
			AttrTable slideSheet = doc.getSheet(slideIds[2]);
			if (slideSheet != null) {
				new SlideEditorPanel(slideSheet, doc.getOwner());
				document.setZoomPercent(100);
				document.setSlidePanePercent(33);
				document.setEditorPercent(66);
				document.setShowRuler(true);
				document.setShowSlidePane(true);
				document.setViewMode(1);
				document.setShowGrid(false);
				document.setShowGuides(false);
				document.setShowNotes(false);
				document.setShowOutline(false);
				document.initView();
			}
		}
	}

	/**
	 * Example: a main master at level 3 gives 2^29 + 3 * 2^16 = 537067520, and a layout at level 5
	 * under that master gives 3 * 2^16 + 5 = 196613.
	 */
	public static int packMasterKey(SlideLayout master) {
		boolean isMain = master.isMasterLayout();
		// main flag at bit 29, master id in bits 16..28, layout id in the low bits
		return (isMain ? 1 : 0) << 29 | (isMain ? master : master.getMaster()).getLevel() << 16
				| (isMain ? 0 : master.getLevel());
	}

	/**
	 * True when any position other than 4 holds the same index in both arrays. array2 must be at
	 * least as long as array1.
	 */
	public static boolean hasCommonAtt(int[] array1, int[] array2) {
		for (int i = 0; i < array1.length; i++) {
			if (i != 4) {
				if (array1[i] == array2[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null second array counts as a match; otherwise every listed position must hold equal
	 * values in both arrays.
	 */
	public static boolean isAttMatch(int[] array1, int[] array2, int[] index) {
		if (array2 != null) {
			for (int i = 0; i < index.length; i++) {
				if (array1[index[i]] != array2[index[i]]) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Acts only on sheets of kind 1 or 6. If the object shares any entry other than 4 with the
	 * master's title or body defaults, every entry except 4 is replaced by the index that addAttrs
	 * returns for a clone of its rule in table 201326602, and the new array is stored.
	 */
	public static void resetMasterAtt(ISolidObject object) {
		AttrTable att = object.getShareAttLib();
		PageSheet dataSheet = object.getParent();
		int currPageKey = dataSheet.getSheetKind();
		if (currPageKey == 1 || currPageKey == 6) {
			int[] objAttr = object.getMasterAtt();
			int[] newObjAtt = new int[objAttr.length];
			int[] masterDefAtt = null;
			int[] layoutDefAtt = null;
			if (dataSheet instanceof SlideLayout) {
				GridKey l = ((SlideLayout) dataSheet).getMaster();
				masterDefAtt = l.getTitleAtt();
				layoutDefAtt = l.getBodyAtt();
			}
			if (hasCommonAtt(objAttr, masterDefAtt)
					|| hasCommonAtt(objAttr, layoutDefAtt)) {
				for (int i = 0; i < objAttr.length; i++) {
					if (i != 4) {
						short[] rule = (short[]) att.getAttrs(
								201326602, objAttr[i]).clone();
						newObjAtt[i] = att.addAttrs(rule, 201326602);
					} else {
						newObjAtt[i] = objAttr[i];
					}
				}
				object.setMasterAtt(newObjAtt);
			}
		}
	}

	/**
	 * Chooses what to compare with: for field placeholders, the master's placeholder of the same
	 * type; for positions 1 and 3 on a layout of type 105, the layout's slide attributes;
	 * otherwise the master's title and body defaults. When the chosen defaults match at every
	 * listed index, or there are no defaults, each listed entry is replaced by the addAttrs index
	 * of a clone of its rule, and the other entries are copied.
	 */
	public static void applyLayoutAtt(ISolidObject object, int[] indexs) {
		PageSheet dataSheet = object.getParent();
		if (dataSheet == null) {
			return;
		}
		int currPageKey = dataSheet.getSheetKind();
		if (currPageKey == 1 || currPageKey == 6) {
			int[] objAttr = object.getMasterAtt();
			int[] newObjAtt = new int[objAttr.length];
			int[] masterDefAtt = null;
			int[] layoutDefAtt = null;
			int[] slideDefAtt = null;
			if (ShapeUtil.isFieldType(object.getPlaceHolderType())) {
				ISolidObject smObject = ((SlideLayout) dataSheet)
						.getMaster().getPlaceholder(object.getPlaceHolderType());
				masterDefAtt = layoutDefAtt = smObject != null ? smObject
						.getMasterAtt() : null;
			} else if (dataSheet instanceof SlideLayout) {
				int LayoutIndex = object.getLayoutPosition();
				if (((SlideLayout) dataSheet).getLayoutType() == 105
						&& (LayoutIndex == 1 || LayoutIndex == 3)) {
					slideDefAtt = ((SlideLayout) dataSheet).getSlideAtts();
				} else {
					GridKey l = ((SlideLayout) dataSheet).getMaster();
					masterDefAtt = l.getTitleAtt();
					layoutDefAtt = l.getBodyAtt();
				}
			}
			if (slideDefAtt != null) {
				if (isAttMatch(objAttr, slideDefAtt, indexs)) {
					AttrTable att = object.getShareAttLib();
					for (int i = 0; i < objAttr.length; i++) {
						newObjAtt[i] = objAttr[i];
						for (int j = 0; j < indexs.length; j++) {
							if (i == indexs[j]) {
								short[] rule = (short[]) att
										.getAttrs(201326602, objAttr[i])
										.clone();
								newObjAtt[i] = att.addAttrs(rule, 201326602);
							}
						}
					}
					object.setMasterAtt(newObjAtt);
				}
			} else if (masterDefAtt == null && layoutDefAtt == null
					|| isAttMatch(objAttr, masterDefAtt, indexs)
					|| isAttMatch(objAttr, layoutDefAtt, indexs)) {
				AttrTable att = object.getShareAttLib();
				for (int i = 0; i < objAttr.length; i++) {
					newObjAtt[i] = objAttr[i];
					for (int j = 0; j < indexs.length; j++) {
						if (i == indexs[j]) {
							short[] rule = (short[]) att
									.getAttrs(201326602, objAttr[i])
									.clone();
							newObjAtt[i] = att.addAttrs(rule, 201326602);
						}
					}
				}
				object.setMasterAtt(newObjAtt);
			}
		}
	}

	/**
	 * Takes the defaults from the master's placeholders 1 and 2 when they exist, falling back to
	 * its title and body attributes; for field placeholders, from the master's placeholder of the
	 * same type. It then hands them to applyDiffAtt.
	 */
	public static void syncMasterAtt(ISolidObject object) {
		PageSheet dataSheet = object.getParent();
		if (dataSheet == null) {
			return;
		}
		int pageKey = dataSheet.getSheetKind();
		if (pageKey == 1 || pageKey == 6) {
			int[] def1Att = null;
			int[] def2Att = null;
			int phtype = object.getPlaceHolderType();
			if (ShapeUtil.isFieldType(phtype)) {
				ISolidObject smObject = ((SlideLayout) dataSheet)
						.getMaster().getPlaceholder(phtype);
				def1Att = def2Att = smObject != null ? smObject.getMasterAtt() : null;
			} else if (dataSheet instanceof SlideLayout) {
				GridKey l = ((SlideLayout) dataSheet).getMaster();
				ISolidObject titleHolder = l.getPlaceholder(1);
				ISolidObject bodyHolder = l.getPlaceholder(2);
				def1Att = titleHolder != null ? titleHolder.getMasterAtt()
						: l.getTitleAtt();
				def2Att = bodyHolder != null ? bodyHolder.getMasterAtt()
						: l.getBodyAtt();
			}
			applyDiffAtt(object, def1Att, def2Att);
		}
	}

	/**
	 * Types 1 and 3 compare with def1Att, all others with def2Att, with position 4 excluded. When
	 * any position differs, the differing entries get new indexes from cloned rules and the rest
	 * are copied. Entry 4 is then rebuilt with keys 19, 23, 21, 20, 14 and 60 set to entries 0, 1,
	 * 2, 3, 5 and 6. Example: a body object {10, 11, 12, 13, 40, 15, 16} against {10, 99, 12, 13,
	 * 41, 15, 16} renews entry 1 and rebuilds entry 4. The arrays need at least seven entries.
	 */
	public static void applyDiffAtt(ISolidObject object, int[] def1Att,
			int[] def2Att) {
		int phType = object.getPlaceHolderType();
		int[] objAttr = object.getMasterAtt();
		int[] newObjAtt = new int[objAttr.length];
		int[] tembInd = new int[1];
		ArrayList<Integer> att = new ArrayList<Integer>();
		if (phType != 1 && phType != 3) {
			for (int i = 0; i < objAttr.length; i++) {
				tembInd[0] = i;
				if (!isAttMatch(objAttr, def2Att, tembInd) && i != 4) {
					att.add(i);
				}
			}
		} else {
			for (int i = 0; i < objAttr.length; i++) {
				tembInd[0] = i;
				if (!isAttMatch(objAttr, def1Att, tembInd)) {
					att.add(i);
				}
			}
		}
		if (att != null && att.size() > 0) {
			att.add(4);
			AttrTable shareAttLib = object.getShareAttLib();
			for (int i = 0; i < objAttr.length; i++) {
				if (i != 4) {
					if (att.contains(i)) {
						short[] rule = (short[]) shareAttLib.getAttrs(201326602,
								objAttr[i]).clone();
						newObjAtt[i] = shareAttLib.addAttrs(rule, 201326602);
					} else {
						newObjAtt[i] = objAttr[i];
					}
				}
			}
			short[] rule = (short[]) shareAttLib.getAttrs(201326602,
					objAttr[4]).clone();
			rule = DoorsUtil.setValue(rule, 19, newObjAtt[0], false);
			rule = DoorsUtil.setValue(rule, 23, newObjAtt[1], false);
			rule = DoorsUtil.setValue(rule, 21, newObjAtt[2], false);
			rule = DoorsUtil.setValue(rule, 20, newObjAtt[3], false);
			rule = DoorsUtil.setValue(rule, 14, newObjAtt[5], false);
			rule = DoorsUtil.setValue(rule, 60, newObjAtt[6], false);
			newObjAtt[4] = shareAttLib.addAttrs(rule, 201326602);
			object.setMasterAtt(newObjAtt);
		}
	}

	/**
	 * Entries other than 4 that still equal the old defaults take the new defaults, and entries
	 * that differ keep their value. Example: object {5, 6}, old {5, 9} and new {7, 8} give {7, 6}.
	 * A null new array does nothing, and a null old one replaces the whole array. Any change
	 * resets the layout and marks the content size for a reset.
	 */
	public static void mergeMasterAtt(ISolidObject object, int[] oldMaterAtt, int[] newMaterAtt) {
		if (newMaterAtt == null)
			return;

		if (oldMaterAtt == null) {
			object.setMasterAtt(newMaterAtt);
			return;
		}

		int[] objAttr = SlideTools.getMasterAtt(object);
		boolean isAddResult = false;
		for (int i = 0; i < objAttr.length; i++) {
			if (i != 4) {
				if ((objAttr[i] == oldMaterAtt[i])) {
					objAttr[i] = newMaterAtt[i];
					isAddResult = true;
				}
			}
		}

		if (isAddResult) {
			object.setMasterAtt(objAttr);
			DrawObject.resetLayout((ShapeObject) object);
			object.setWantResetContentSize();
		}
	}

	/**
	 * When both documents are the same or srcDoc is null, the style ids are first translated by
	 * name in the target document (fill, line, shadow, threeD, text and lineOther at positions 0
	 * to 3, 5 and 6); a result of -1 keeps the original id. The result starts from oldMaterAtt and
	 * takes each object entry that differs from the style entry. Example: old {1, 2}, style {3, 4}
	 * and object {3, 9} give {1, 9}.
	 */
	public static void mergeStyleAtt(ISolidObject object, int[] oldMaterAtt, int[] styleMaterAtt, WorkbookDocument srcDoc) {
		if (oldMaterAtt == null)
			return;

		if (styleMaterAtt == null) {
			object.setMasterAtt(oldMaterAtt);
			return;
		}

		int[] styleAttr = (int[]) styleMaterAtt.clone();
		WorkbookDocument dstDoc = (WorkbookDocument) object.getCellObjectSheet().getBinder();
		if (srcDoc == null || dstDoc == srcDoc) {
			int newAttId = dstDoc.findStyleId("fill", styleMaterAtt[0]);
			if (newAttId != -1) {
				styleAttr[0] = newAttId;
			}

			newAttId = dstDoc.findStyleId("line", styleMaterAtt[1]);
			if (newAttId != -1) {
				styleAttr[1] = newAttId;
			}

			newAttId = dstDoc.findStyleId("shadow", styleMaterAtt[2]);
			if (newAttId != -1) {
				styleAttr[2] = newAttId;
			}

			newAttId = dstDoc.findStyleId("threeD", styleMaterAtt[3]);
			if (newAttId != -1) {
				styleAttr[3] = newAttId;
			}

			newAttId = dstDoc.findStyleId("text", styleMaterAtt[5]);
			if (newAttId != -1) {
				styleAttr[5] = newAttId;
			}

			newAttId = dstDoc.findStyleId("lineOther", styleMaterAtt[6]);
			if (newAttId != -1) {
				styleAttr[6] = newAttId;
			}
		}

		int[] objAttr = SlideTools.getMasterAtt(object);
		int[] resultAtt = (int[]) oldMaterAtt.clone();

		boolean isAddResult = false;
		for (int i = 0; i < objAttr.length; i++) {
			if (i != 4) {
				if ((objAttr[i] != styleAttr[i])) {
					resultAtt[i] = objAttr[i];
					isAddResult = true;
				}
			}
		}

		if (isAddResult) {
			object.setMasterAtt(resultAtt);
			DrawObject.resetLayout((ShapeObject) object);
			object.setWantResetContentSize();
		}
	}

	/**
	 * Returns null for a null object or a type of 0 or less. Type 1 gets its table name only on a
	 * main master and a fixed literal elsewhere. Types 25 and 26 get a second fixed literal when
	 * the text mode is not -1, 0 or 4. All other types index PlaceholderNames.NAMES directly.
	 */
	public static String getPlaceholderName(ISolidObject object) {
		if (object != null) {
			int placeHolderType = object.getPlaceHolderType();
			if (placeHolderType != 0 && placeHolderType > 0) {
				if (placeHolderType != 26 && placeHolderType != 25) {
					if (placeHolderType == 1) {
						if (object.getParent() != null && object.getParent().isMainMaster()) {
							return PlaceholderNames.NAMES[placeHolderType];
						}
						return "\u6807\u9898";
					}
					return PlaceholderNames.NAMES[placeHolderType];
				}
				int direction = CellAttributes.getMode(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
				if (direction != -1 && direction != 0 && direction != 4) {
					return "\u7ad6\u6392\u5185\u5bb9\u5360\u4f4d\u7b26";
				}
				return PlaceholderNames.NAMES[placeHolderType];
			}
		}
		return null;
	}

	/**
	 * Field codes are checked first, in both numberings. Type 1 reads "Title Placeholder" only on
	 * a main master. Types 25 and 26 use the same text-mode test as getPlaceholderName. Unlisted
	 * types give null.
	 */
	public static String getPlaceholderEnglishName(ISolidObject object) {
		if (object != null) {
			int placeHolderType = object.getPlaceHolderType();
			if (isHeaderFooterType(placeHolderType)) {
				if (placeHolderType != 30 && placeHolderType != 6) {
					if (placeHolderType != 32 && placeHolderType != 8) {
						if (placeHolderType != 31 && placeHolderType != 7) {
							return "Header Placeholder";
						}
						return "Slide Number Placeholder";
					}
					return "Footer Placeholder";
				}
				return "Date Placeholder";
			}
			if (placeHolderType == 1 && object.getParent() != null && object.getParent().isMainMaster()) {
				return "Title Placeholder";
			}
			switch (placeHolderType) {
			case 1:
			case 3:
			case 13:
			case 15:
				return "Title";
			case 2:
			case 14:
				return "Text Placeholder";
			case 4:
			case 11:
				return "Slide Image Placeholder";
			case 5:
			case 12:
				return "Notes Placeholder";
			case 10:
			case 16:
				return "Subtitle";
			case 17:
			case 27:
				return "Vertical Title";
			case 18:
			case 28:
				return "Vertical Text Placeholder";
			case 20:
				return "Chart Placeholder";
			case 21:
				return "Table Placeholder";
			case 22:
			case 29:
				return "Picture Placeholder";
			case 24:
				return "Media Placeholder";
			case 25:
			case 26: {
				int direction = CellAttributes.getMode(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
				if (direction != -1 && direction != 0 && direction != 4) {
					return "Vertical Content Placeholder";
				}
				return "Content Placeholder";
			}
			case 34:
				return "JalsaLio Placeholder";
			case 35:
				return "ClipArt Placeholder";
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * 101 to 109, 116 and 117 map in order onto NAMES 0 to 10; 99 gets a fixed literal and every
	 * other type gives null.
	 */
	public static String getLayoutName(int layoutType) {
		switch (layoutType) {
		case 99:
			return "\u9ed8\u8ba4\u8bbe\u8ba1\u7248\u5f0f";
		case 101:
			return LayoutNames.NAMES[0];
		case 102:
			return LayoutNames.NAMES[1];
		case 103:
			return LayoutNames.NAMES[2];
		case 104:
			return LayoutNames.NAMES[3];
		case 105:
			return LayoutNames.NAMES[4];
		case 106:
			return LayoutNames.NAMES[5];
		case 107:
			return LayoutNames.NAMES[6];
		case 108:
			return LayoutNames.NAMES[7];
		case 109:
			return LayoutNames.NAMES[8];
		case 116:
			return LayoutNames.NAMES[9];
		case 117:
			return LayoutNames.NAMES[10];
		default:
			return null;
		}
	}

	/**
	 * Types 2 and 3 keep the table picked in the first line, which is SECONDARY for any type other
	 * than 0. Type 0 and unlisted types use PRIMARY, and type 1 uses SECONDARY. An index outside
	 * the table gives PRIMARY[1].
	 */
	public static String getFormatName(int type, int index) {
		String[] names = type == 0 ? FormatNames.PRIMARY : FormatNames.SECONDARY;
		switch (type) {
		case 0:
			names = FormatNames.PRIMARY;
			break;
		case 1:
			names = FormatNames.SECONDARY;
			break;
		case 2:
		case 3:
			break;
		default:
			names = FormatNames.PRIMARY;
			break;
		}
		if (index >= 0 && index < names.length) {
			return names[index];
		}
		return FormatNames.PRIMARY[1];
	}

	/**
	 * An object already carried in the draw parameters is returned without a lookup.
	 */
	public static ISolidObject getObjectFor(TextDocument cell, DrawParams drawParamater, TextSheet sheet) {
		if (drawParamater != null && drawParamater.solidObject != null) {
			return drawParamater.solidObject;
		}
		return findObjectAt(cell, sheet.getTableNo(cell));
	}

	/**
	 * Position kind 0 searches the text objects of the slide found by slide index, and kind 5
	 * searches the canvas sheet. Any other kind, or a failed step, gives null.
	 */
	public static ISolidObject findObjectAt(TextDocument cell, long position) {
		int kind = PositionUtil.getKind(position);
		if (kind == 0) {
			DocumentModel document = (DocumentModel) getDocumentOf(cell);
			if (document != null) {
				int slideIndex = SlideTextUtil.getSlideIndex(cell, position);
				if (slideIndex != -1) {
					PresentationSlide slide = document.getSlide(slideIndex);
					if (slide != null) {
						return findObjectInRange(cell, slide.getTextObjects(), position);
					}
				}
			}
		} else if (kind == 5) {
			ISolidObject object = SlideTextUtil.findObject(cell.getCanvasSheet(), position);
			if (object != null) {
				return object;
			}
		}
		return null;
	}

	public static ISolidObject findByPlaceHolderType(ArrayList list, int holderType) {
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ISolidObject object = (ISolidObject) list.get(i);
				if (object.getPlaceHolderType() == holderType) {
					return object;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * A text box owns the half-open span from its table number up to, but not including, its end
	 * table number. The first owner found wins, and any exception gives null.
	 */
	public static ISolidObject findObjectInRange(TextDocument cell, ISolidObject[] objects, long position) {
		if (objects != null && objects.length > 0) {
			try {
				for (int i = 0; i < objects.length; i++) {
					SolidContentInterface dataByPointer = objects[i].getDataByPointer();
					if (dataByPointer != null && dataByPointer instanceof TextBox) {
						CanvasAttr canvasAttr = ((TextBox) dataByPointer).getCanvasAttr();
						if (canvasAttr.getTableNo(cell) <= position && canvasAttr.getEndTableNo(cell) > position) {
							return objects[i];
						}
					}
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Paints slide 0 of the active slide document at slide size into the Temp/ole folder under
	 * base path 6, creating the folder when it is missing. The file is named "s" plus the current
	 * time in milliseconds plus a fixed extension. Returns the path as built, or null when there
	 * is no slide document, no slide, or the export fails.
	 */
	public static String exportFirstSlideImage() {
		AppContext2 app = AppContext2.findContext(null);
		if (app != null) {
			CallbackHandler panel = app.getActivePanel();
			if (panel != null && panel instanceof SlideEditorPanel) {
				DocumentModel document = ((SlideEditorPanel) panel).getDocument();
				if (document != null && document.getSlideCount() > 0) {
					PresentationSlide slide = document.getSlide(0);
					if (slide != null) {
						Dimension dimension = document.getSlideSize();
						int width = dimension.width;
						int height = dimension.height;
						BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
						String basePath = AppPaths.getPath(6);
						String dirPath = new StringBuilder(String.valueOf(basePath)).append(File.separatorChar).append("Temp")
								.append(File.separatorChar).append("ole").append(File.separatorChar).toString();
						File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String filePath = new StringBuilder(String.valueOf(dirPath)).append("s").append(System.currentTimeMillis())
								.append(FormatTable.EXTENSIONS[4]).toString();
						File file = new File(filePath);
						try {
							SlideTools.exportSlideImage(slide, width, height, image, file.getCanonicalPath());
							return filePath;
						} catch (IOException e) {
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	public static int getTextureIndex(TexturePaint paint) {
		if (paint != null && paint instanceof IndexedTexture) {
			return ((IndexedTexture) paint).getIndex();
		}
		return -1;
	}

	/**
	 * Checks the current page and, when it inherits its background, one level further: for a
	 * slide, its template, and then the template's master if the template also inherits and is a
	 * master; for a notes-kind sheet, its notes master; for a layout, its master. No current page
	 * gives false.
	 */
	public static boolean usesPaint(DocumentModel document, Paint paint) {
		SheetModel sheet = document.getCurrentPage();
		if (sheet == null) {
			return false;
		}
		if (sheet != null && sheet.hasPaint(paint)) {
			return true;
		}
		if (sheet.isInheritBackground()) {
			if (sheet.isPresentation()) {
				TemplateSheet template = (TemplateSheet) sheet.getParentSheet();
				if (template.hasPaint(paint)) {
					return true;
				}
				if (template.isInheritBackground() && template.isMaster()) {
					GridKey master = ((SlideLayout) template).getMaster();
					if (master != null && master.hasPaint(paint)) {
						return true;
					}
				}
			} else if (!sheet.isDrawDelegate() && !sheet.isFlagDelegate()) {
				if (sheet.isGroupKind5()) {
					NotesMaster notesMaster = ((NotesPage) sheet).getParentSheet();
					if (notesMaster != null && notesMaster.hasPaint(paint)) {
						return true;
					}
				}
			} else {
				GridKey master = ((SlideLayout) sheet).getMaster();
				if (master != null && master.hasPaint(paint)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs a last object in the document for every kind of sheet. A slide matches the level of
	 * that object; a master matches only in view mode 5 as the current master; handout and notes
	 * masters match by view modes 8 and 7; a notes page matches in view mode 9 by its slide id.
	 */
	public static boolean isCurrentSheet(PageSheet sheet) {
		DocumentModel document = (DocumentModel) sheet.getDocument();
		if (document != null && document.getLastObject() != null) {
			if (sheet.isSlide()) {
				return document.getLastObject().getLevel() == sheet.getSheetId();
			}
			if (sheet.isMaster()) {
				if (document.getViewMode() == 5) {
					return document.getCurrentMaster().getSheetId() == sheet.getSheetId();
				}
				return false;
			}
			if (sheet.isHandoutMaster()) {
				return document.getViewMode() == 8;
			}
			if (sheet.isNotesMaster()) {
				return document.getViewMode() == 7;
			}
			if (sheet.isNotesPage()) {
				if (document.getViewMode() == 9) {
					return ((NotesPage) sheet).getSlideId() == document.getLastObject().getLevel();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Sets the object-selected flag of the shape mediator in front from its selection: true only
	 * while a single text object (type 3) is selected.
	 */
	public static void refreshSelectionFlag(AppContext2 appContext) {
		IShapeMediator mediator = appContext.getShapeMediator();
		if (mediator != null) {
			ISolidObject[] objects = mediator.getSelectedObjects();
			mediator.setObjectSelected(objects != null && objects.length == 1 && objects[0].getObjectType() == 3);
		}
	}

	/**
	 * Looks only at the first selected object. A JalsaLio object is laid out and then updated, a
	 * group is searched through refreshGroupJalsaLio, and anything else is left alone.
	 */
	public static void refreshJalsaLio(AppContext2 appContext) {
		IShapeMediator mediator = appContext.getMediator();
		JalsaLioManager manager = JalsaLioManager.get(appContext);
		ISolidObject[] objects = mediator != null ? mediator.getSelectedObjects() : null;
		if (objects != null && objects.length > 0) {
			ISolidObject object = objects[0];
			if (object.isJalsaLio()) {
				JalsaLioObject jalsaLio = JalsaLioUtil.getJalsaLio(object);
				if (mediator != null && jalsaLio != null && manager != null) {
					manager.getLayouter().layout(jalsaLio, mediator, false);
					manager.update(mediator, jalsaLio, 0);
				}
			} else if (object instanceof GroupShape) {
				refreshGroupJalsaLio(mediator, manager, object);
			}
		}
	}

	/**
	 * Goes depth-first through nested groups, laying out each JalsaLio child before updating it.
	 */
	public static void refreshGroupJalsaLio(IShapeMediator mediator, JalsaLioManager manager, ISolidObject object) {
		ISolidObject[] objects = object != null ? ((GroupShape) object).getDirectChild() : null;
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof JalsaLioObject) {
					JalsaLioObject jalsaLio = (JalsaLioObject) objects[i];
					if (mediator != null && jalsaLio != null && manager != null) {
						manager.getLayouter().layout(jalsaLio, mediator, false);
						manager.update(mediator, jalsaLio, 0);
					}
				} else if (objects[i] instanceof GroupShape) {
					refreshGroupJalsaLio(mediator, manager, objects[i]);
				}
			}
		}
	}

	/**
	 * Only a high-contrast view of a linked slide document can give gray. With weights 2.5, 5 and
	 * 1, a background of (40, 40, 40) scores 340, which is at most 515 and gives (168, 168, 168),
	 * while (200, 200, 200) scores 1700 and gives black. Every other case gives black.
	 */
	public static Color getContrastColor(TextEditor editor, boolean check) {
		if (check && editor != null) {
			DocumentModel document = (DocumentModel) getDocumentOf(editor.getDocument());
			if (document != null && document.getViewport() != null && document.getViewport().isHighContrast()) {
				Color background = editor.getBackground();
				// weighted brightness of the background
				if (background.getRed() * 2.5 + background.getGreen() * 5 + background.getBlue() <= 515.0) {
					return new Color(168, 168, 168);
				}
			}
		}
		return Color.black;
	}

	/**
	 * Black has red 0, so this is true exactly when getContrastColor returned the gray.
	 */
	public static boolean isLightTextColor(TextEditor editor) {
		if (getContrastColor(editor, true).getRed() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * False when the object has no parent, document or panel.
	 */
	public static boolean hasViewOption(ISolidObject object) {
		if (object != null) {
			PageSheet parent = object.getParent();
			if (parent != null && parent.getDocument() != null) {
				SlideEditorPanel slidePanel = ((DocumentModel) parent.getDocument()).getViewport();
				if (slidePanel != null) {
					return slidePanel.getViewOptions().isEnabled(1);
				}
			}
		}
		return false;
	}

	/**
	 * Mode 1 gives gray, modes 2 and WHITE_MODE give white with the alpha kept, and any other mode
	 * returns the colour unchanged; null gives null.
	 */
	public static Color adjustColorForMode(Color color, int mode) {
		if (color != null) {
			if (mode == 1) {
				return toGrayColor(color);
			}
			if (mode != 2 && mode != ColorModes.WHITE_MODE) {
				return color;
			}
			return toWhiteColor(color);
		}
		return null;
	}

	public static Color markColor;

	public static final Color getMarkColor() {
		return markColor;
	}

	public static final void setMarkColor(Color color) {
		markColor = color;
	}

	/**
	 * Acts only when action 321 is selected and the search bar is active. With an active editor,
	 * its own search panel is closed and the editor refreshed; otherwise the shared bar is closed.
	 */
	public static void closeSearch(AppContext2 appContext) {
		TextEditor editor = TextEditors.getActiveEditor(appContext);
		if (appContext.getActionManager().isSelected(321) && SearchBar.isActive()) {
			if (editor != null) {
				editor.getSearchPanel().setActive(false);
				editor.refresh();
			} else {
				SearchBar.setActive(appContext, false);
			}
		}
	}

	/**
	 * True when the owning panel is in view mode 1; objects without a parent, document or panel
	 * give false.
	 */
	public static boolean isPresentationMode(ShapeObject owner) {
		if (owner.getParent() != null) {
			DocumentModel document = owner.getParent().getDocument();
			if (document != null && document.getViewport() != null) {
				return ((SlideEditorPanel) document.getViewport()).getViewMode() == 1;
			}
		}
		return false;
	}

	private static BufferedImage overlayImage;

	/**
	 * Cached in the same way as getSpriteImage, for image 2502.
	 */
	public static BufferedImage getOverlayImage() {
		if (overlayImage == null) {
			Image img = ImageLoader.getImageFor(2502, true);
			if (img != null) {
				overlayImage = new BufferedImage(img.getWidth(null), img
						.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				overlayImage.getGraphics().drawImage(img, 0, 0, null);
			}
		}
		return overlayImage;
	}

	public static void setReadonly(boolean readonlyFlag) {
		ShapeUtil.readonlyFlag = readonlyFlag;
	}

	public static void setHidden(boolean hiddenFlag) {
		ShapeUtil.hiddenFlag = hiddenFlag;
	}

	public static void setLastTimestamp(long ltimestamp) {
		lastTimestamp = ltimestamp;
	}

	private static ShapeView activeView;

	public static boolean recalcFlag;

	public static void setActiveView(ShapeView view) {
		activeView = view;
	}

	public static ShapeView getActiveView() {
		return activeView;
	}

	public static float ratioX;
	public static float ratioY;
	public static float ratio;
	public static int stepCount;
	public static boolean isEditing;
	public static boolean forceFlag = false;

	/**
	 * Tries nextFileName until the name is free, rejects a name ending in a separator, creates
	 * missing parent folders and then the file itself, so the name is taken before it is returned.
	 * Example: with "a.png" present the result is the absolute path of "a_1.png", or of "a_2.png"
	 * if that exists too. Any failure gives null.
	 */
	public static String createUniqueFile(String filename) {
		File file = new File(filename);
		while (file.exists()) {
			filename = nextFileName(file.getPath());
			file = new File(filename);
		}

		if (filename.endsWith(File.separator)) {
			return null;
		}
		if (!file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				return null;
			}
		}
		try {
			if (!file.createNewFile()) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits off the extension at the last dot after position 0 and increments the number after
	 * the last underscore, provided that underscore comes after the last backslash. "report.pdf"
	 * gives "report_1.pdf" and "report_7.pdf" gives "report_8.pdf". A non-numeric tail counts as
	 * 0, so "a_b.txt" gives "a_1.txt".
	 */
	private static String nextFileName(String oldName) {
		String extName = null;
		int n = oldName.lastIndexOf(".");
		String basicName;
		if (n > 0) {
			extName = oldName.substring(n, oldName.length());
			basicName = oldName.substring(0, n);
		} else {
			basicName = oldName;
		}
		String newName = null;
		int a = basicName.lastIndexOf("_");
		int b = basicName.lastIndexOf("\\");
		if (a > 0 && a > b) {
			String sub = basicName.substring(a + 1, basicName.length());
			long subNumber;
			try {
				subNumber = Long.parseLong(sub);
			} catch (Exception e) {
				subNumber = 0;
			}
			subNumber++;
			newName = basicName.substring(0, a + 1) + subNumber
					+ ((extName == null) ? "" : extName);
		} else {
			newName = basicName + "_1" + ((extName == null) ? "" : extName);
		}
		return newName;
	}

	/**
	 * Transfers the whole source through file channels. Errors are printed rather than thrown, and
	 * both streams and both channels are closed in the finally block.
	 */
	public static void copyFile(String oldPath, String newPath) {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;

		try {

			fis = new FileInputStream(oldPath);
			fos = new FileOutputStream(newPath);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
