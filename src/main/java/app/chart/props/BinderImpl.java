/*
 * Maps chart property objects to and from integer attribute slots of the editor's selected shape.
 * It reads and writes them through CommonKit, keyed either by the sheet index (scope 655360) or by
 * a packed sheet-and-item key (scope 327680), plus a few shape-wide attributes in scope 196608.
 * Getters that return line, fill, border or text objects refill one cached instance per field and
 * return it, so a later call overwrites what an earlier caller received. Setters copy the caller's
 * object back slot by slot, and some of them then call context.flush(). The value setMode writes
 * at slot -180 decides which of two shape-wide attributes the border-option and indent methods
 * use.
 */
package app.chart.props;

import app.attrs.StyleUtil;
import app.chart.data.ChartUtil;
import doc.edit.ShapeEditor;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import app.model.chart.CellVisitState;
import app.model.chart.CheckBoxUtility;
import app.model.chart.LegendStyle;
import app.model.chart.FillInfo;
import app.model.chart.LineChain;
import app.model.chart.SettingsStore;
import app.chart.style2.CharacterStyle;
import emo.chart.control.ChartActions;
import emo.chart.dialog.wizard.ChartElementLists;
import emo.chart.control.ChartHelper;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.doors.DoorData;

/**
 * Reads and writes the chart properties stored for one index through the
 * document of the owning editor.
 */
public class BinderImpl implements CellVisitState, CheckBoxUtility, PanelStyleSet {

    private int reserved;

    /**
     * Used directly as the lookup key in the per-sheet scope and shifted into the high 16 bits of
     * the per-item key; applyCell and applyCellFormat do nothing when it is negative.
     */
    private int sheetIndex;
    /**
     * Source of everything read and written: each call fetches the selected shape and draw state
     * anew from it, so results follow whatever shape the editor has selected at that moment rather
     * than one fixed at construction.
     */
    private ShapeEditor context;

    /**
     * Only the in-memory copy kept by setMode for getMode; the document value derived from it is
     * written separately at slot -180.
     */
    private int mode;

    /**
     * Reused by getLineStyle; each cached style field is created on first use and refilled on
     * every call, so callers share one instance per field until clearCaches sets it back to null.
     */
    private LineStyle lineStyle;
    private LineStyle lineStyleAlt;
    private LineStyle lineStyleAt;
    private LineStyle lineStyleTemp;
    private FillStyle fillStyle;
    private FillStyle fillStyleAt;
    private BorderStyle borderStyle;
    private BorderStyle borderStyleAt;
    private TextStyle textStyle;

    /**
     * Keeps both arguments as given; no document access happens until a getter or setter is
     * called.
     */
    public BinderImpl(int sheetIndex, ShapeEditor context) {
        this.sheetIndex = sheetIndex;
        this.context = context;
    }

    @Override
    public int getSheetIndex() {
        return this.sheetIndex;
    }

    /**
     * Reads pattern, weight, width and color from group 72 of the sheet's slot; the color integer
     * is turned into a color object through ColorUtil, while the other three are stored as read.
     */
    @Override
    public LegendStyle getLineStyle() {
        if (this.lineStyle == null) {
            this.lineStyle = new LineStyle();
        }

        this.lineStyle.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -155));
        this.lineStyle.setWeight(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -154));
        this.lineStyle.setWidth(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -153));
        this.lineStyle.setColor(ColorUtil.getColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -151)));
        return this.lineStyle;
    }

    /**
     * Writes the same four group 72 fields that getLineStyle reads. Nothing is written when the
     * argument is null or the editor has no transform; the color field is skipped when the style
     * has no color, which leaves the stored color unchanged, and no flush follows.
     */
    @Override
    public void setLineStyle(LegendStyle surface) {
        if (surface == null) {
            return;
        } else if (this.context.getTransform() == null) {
            return;
        } else {
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -155, surface.getPattern());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -154, surface.getWeight());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -153, surface.getWidth());
            if (surface.getColor() != null) {
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 72, -151, surface.getColor().getRGB());
            }

        }
    }

    /**
     * Accepts only FormatAttributes; any other sink, null included, fails the instanceof test and
     * is ignored. The attributes are turned into a style index against the editor geometry, and
     * that index is stored at slot 66, which getFormat and getColorWith read back.
     */
    @Override
    public void setFormat(AttributeSink attributes) {
        if (!(attributes instanceof FormatAttributes)) {
            return;
        } else {
            int index = StyleUtils.applyDefaultStyle((FormatAttributes)attributes, this.context.getGeometry());
            CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 66, index);
        }
    }

    /**
     * Reads the index at slot 66 and resolves it against the same geometry setFormat encodes with.
     */
    @Override
    public AttributeSink getFormat() {
        int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 66);
        return StyleUtils.readDefaultStyle(this.context.getGeometry(), index);
    }

    /**
     * Uses the same slot 66 index as getFormat, but resolves it through readStyleInto with table
     * 268435479, mode 2 and the caller's format instead of readDefaultStyle.
     */
    public AttributeSink getColorWith(FormatAttributes format) {
        int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 66);
        return StyleUtils.readStyleInto(this.context.getGeometry(), 268435479, index, (AttributeSink)null, format, 2);
    }

    /**
     * True only when slot -182 holds exactly 1; any other value reads as false.
     */
    @Override
    public boolean isShown() {
        return CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -182) == 1;
    }

    /**
     * Stores 1 or 0, the two values isShown distinguishes; no flush follows.
     */
    @Override
    public void setShown(boolean shown) {
        CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -182, shown ? 1 : 0);
    }

    /**
     * Fills the cached border object from group 31. The six edges are unpacked from the single
     * packed value at -134 by position 0 to 5, and the raw value comes from field 125. The option
     * flag comes from shape-wide attribute 16422 when slot -180 is 1 and from 16423 otherwise, so
     * the answer changes with the mode set through setMode.
     */
    @Override
    public SettingsStore getSettings() {
        if (this.borderStyle == null) {
            this.borderStyle = new BorderStyle();
        }

        int edges = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 31, -134);
        this.borderStyle.setEdge0(CommonKit.unpackEdge(edges, 0));
        this.borderStyle.setEdge1(CommonKit.unpackEdge(edges, 1));
        this.borderStyle.setEdge2(CommonKit.unpackEdge(edges, 2));
        this.borderStyle.setEdge3(CommonKit.unpackEdge(edges, 3));
        this.borderStyle.setEdge4(CommonKit.unpackEdge(edges, 4));
        this.borderStyle.setEdge5(CommonKit.unpackEdge(edges, 5));
        this.borderStyle.setRaw(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 31, 125));
        if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1) {
            this.borderStyle.setOption(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16422) == 1);
        } else {
            this.borderStyle.setOption(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16423) == 1);
        }

        return this.borderStyle;
    }

    /**
     * Rewrites group 31 from the settings and flushes once all writes are done; a null argument
     * does nothing, not even the action call. The edges are read-modify-write: the current packed
     * value is read and each of the six edges is packed into it, so anything packEdge does not
     * touch keeps its stored value. The option goes to the same 16422 or 16423 attribute that
     * getSettings reads, picked by slot -180.
     */
    @Override
    public void setSettings(SettingsStore settings) {
        if (settings == null) {
            return;
        } else {
            // Runs before the edge value is read, so the merge below starts from the state left
            // after this action.
            ChartActions.applyAction(this.context.getSelectedShape(), this.context.getDrawState(), this.sheetIndex, 1, 0);
            int edges = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 31, -134);
            edges = CommonKit.packEdge(edges, settings.getEdge0(), 0);
            edges = CommonKit.packEdge(edges, settings.getEdge1(), 1);
            edges = CommonKit.packEdge(edges, settings.getEdge2(), 2);
            edges = CommonKit.packEdge(edges, settings.getEdge3(), 3);
            edges = CommonKit.packEdge(edges, settings.getEdge4(), 4);
            edges = CommonKit.packEdge(edges, settings.getEdge5(), 5);
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 31, -134, edges);
            CommonKit.setRaw(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 31, 125, settings.getRaw());
            if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1) {
                CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16422, settings.isOption() ? 1 : 0);
            } else {
                CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16423, settings.isOption() ? 1 : 0);
            }

            this.context.flush();
        }
    }

    /**
     * Returns this object itself, since the class implements CheckBoxUtility; no copy is made.
     */
    @Override
    public CheckBoxUtility toCheckBoxUtility() {
        return this;
    }

    /**
     * Selecting sets stroke width 13 and a handle size of (sheetIndex + 1) << 16, because + binds
     * tighter than <<. For sheet 0 that is 65536 and for sheet 2 it is 196608; the +1 keeps sheet
     * 0's value apart from the cleared value 0. Deselecting sets -1 and 0.
     */
    @Override
    public void setSelectionMode(boolean selected) {
        if (selected) {
            this.context.setStrokeWidth(13);
            this.context.setHandleSize(this.sheetIndex + 1 << 16);
        } else {
            this.context.setStrokeWidth(-1);
            this.context.setHandleSize(0);
        }

    }

    /**
     * True when the editor's fill mode is 13 and the handle size equals the value setSelectionMode
     * computes for this sheet, so a handle size set for another sheet index reads as false.
     */
    @Override
    public boolean isSelectionMode() {
        return this.context.getFillMode() == 13 && this.context.getHandleSize() == this.sheetIndex + 1 << 16;
    }

    /**
     * Writes per-item properties under the packed key, skipping each null part: border settings
     * into group 31, line style into group 74, and format into slot 68 with the flag at -178.
     * Nothing happens, not even the flush, when the sheet index or the item is negative. The
     * border option still goes to the shape-wide 16422 or 16423 attribute, so getBorderAt reports
     * the same option for every item.
     */
    @Override
    public void applyCell(int item, SettingsStore settings, LegendStyle surface, AttributeSink attributes, boolean flag) {
        if (this.sheetIndex >= 0 && item >= 0) {
            // the sheet index goes into the high 16 bits, the item into the low ones
            int key = (this.sheetIndex << 16) + item;
            // With sheet 2 and item 5 the key is 2 * 65536 + 5 = 131077; every per-item getter
            // below builds the same key, so what is written here is what they read back.
            if (settings != null) {
                // Read-modify-write as in setSettings, but under the packed key in scope 327680.
                int edges = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31, -134);
                edges = CommonKit.packEdge(edges, settings.getEdge0(), 0);
                edges = CommonKit.packEdge(edges, settings.getEdge1(), 1);
                edges = CommonKit.packEdge(edges, settings.getEdge2(), 2);
                edges = CommonKit.packEdge(edges, settings.getEdge3(), 3);
                edges = CommonKit.packEdge(edges, settings.getEdge4(), 4);
                edges = CommonKit.packEdge(edges, settings.getEdge5(), 5);
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31, -134, edges);
                CommonKit.setRaw(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31, 125, settings.getRaw());
                if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1) {
                    CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16422, settings.isOption() ? 1 : 0);
                } else {
                    CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16423, settings.isOption() ? 1 : 0);
                }
            }

            // Group 74 is the group getLineStyleAt reads back for this item.
            if (surface != null) {
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -155, surface.getPattern());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -154, surface.getWeight());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -153, surface.getWidth());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -151, surface.getColor().getRGB());
            }

            // Converted against the shape binder's default style, the same source getFormatAt
            // resolves with. The flag is stored only together with a format, so a call without
            // FormatAttributes leaves the stored flag as it was.
            if (attributes instanceof FormatAttributes) {
                int index = StyleUtils.applyDefaultStyle((FormatAttributes)attributes, this.context.getSelectedShape().getBinder().getDefaultStyle());
                CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 68, index);
                CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, -178, flag ? 1 : 0);
            }

            this.context.flush();
        }
    }

    /**
     * Delegates to getBorderAt, so it returns the shared borderStyleAt instance, or null for a
     * negative item.
     */
    @Override
    public SettingsStore getLabelSettings(int item) {
        return getBorderAt(item);
    }

    /**
     * Forwards all arguments to applyCell unchanged; nothing else happens here.
     */
    @Override
    public void applySettings(int item, SettingsStore settings, LegendStyle surface, AttributeSink attributes, boolean flag) {
        applyCell(item, settings, surface, attributes, flag);
    }

    /**
     * Only a CharacterStyle is encoded; anything else, null included, is ignored. The encoded
     * index goes to slot 10 of the sheet, with no flush.
     */
    @Override
    public void setFontAttributes(FontAttributes font) {
        if (!(font instanceof CharacterStyle)) {
            return;
        } else {
            int index = StyleUtil.encodeCharacterStyle((CharacterStyle)font, this.context.getSelectedShape().getBinder().getDefaultStyle());
            CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 10, index);
        }
    }

    /**
     * A stored -1 at slot 10 is replaced by the shape's default index before decoding, so that
     * case reports the shape default; getFontAtIndex has no such fallback.
     */
    @Override
    public FontAttributes getFontAttributes() {
        int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 10);
        if (index == -1) {
            index = CommonKit.getDefaultIndex(this.context.getSelectedShape());
        }

        return StyleUtil.decodeFontAttributes(index, this.context.getSelectedShape().getBinder().getDefaultStyle());
    }

    /**
     * Stores 1 or 0 at slot -179 and flushes at once, unlike setShown.
     */
    @Override
    public void setLocked(boolean locked) {
        CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -179, locked ? 1 : 0);
        this.context.flush();
    }

    /**
     * Only a stored 1 counts as locked.
     */
    @Override
    public boolean isLocked() {
        return CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -179) == 1;
    }

    /**
     * Same as getLineStyle but on group 73, filling its own cached object, so the two results
     * never share an instance.
     */
    @Override
    public LegendStyle getLineStyleAlt() {
        if (this.lineStyleAlt == null) {
            this.lineStyleAlt = new LineStyle();
        }

        this.lineStyleAlt.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -155));
        this.lineStyleAlt.setWeight(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -154));
        this.lineStyleAlt.setWidth(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -153));
        this.lineStyleAlt.setColor(ColorUtil.getColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -151)));
        return this.lineStyleAlt;
    }

    /**
     * Writes the four group 73 fields that getLineStyleAlt reads; a null style writes nothing and
     * no flush follows.
     */
    @Override
    public void setLineStyleAlt(LegendStyle surface) {
        if (surface == null) {
            return;
        } else {
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -155, surface.getPattern());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -154, surface.getWeight());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -153, surface.getWidth());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 73, -151, surface.getColor().getRGB());
        }
    }

    /**
     * Reads slot 67 and resolves it against the shape binder's default style, where setFormatAlt
     * also encodes; getFormat uses the editor geometry instead.
     */
    @Override
    public AttributeSink getFormatAlt() {
        int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 67);
        return StyleUtils.readDefaultStyle(this.context.getSelectedShape().getBinder().getDefaultStyle(), index);
    }

    /**
     * Non-FormatAttributes input, null included, is ignored; the encoded index is stored at slot
     * 67.
     */
    @Override
    public void setFormatAlt(AttributeSink attributes) {
        if (!(attributes instanceof FormatAttributes)) {
            return;
        } else {
            int index = StyleUtils.applyDefaultStyle((FormatAttributes)attributes, this.context.getSelectedShape().getBinder().getDefaultStyle());
            CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 67, index);
        }
    }

    /**
     * Fills the cached fill object from group 26: enabled is true only for a stored 1, while
     * color, alpha, pattern and size are copied as read.
     */
    @Override
    public FillInfo getFillInfo() {
        if (this.fillStyle == null) {
            this.fillStyle = new FillStyle();
        }

        this.fillStyle.setEnabled(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -149) == 1);
        this.fillStyle.setColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -255));
        this.fillStyle.setAlpha(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -148));
        this.fillStyle.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -259));
        this.fillStyle.setSize(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -258));
        return this.fillStyle;
    }

    /**
     * Writes the same five group 26 fields, with enabled as 1 or 0; a null fill writes nothing and
     * no flush follows.
     */
    @Override
    public void setFillInfo(FillInfo fill) {
        if (fill == null) {
            return;
        } else {
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -149, fill.isEnabled() ? 1 : 0);
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -255, fill.getColor());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -148, fill.getAlpha());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -259, fill.getPattern());
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 26, -258, fill.getSize());
        }
    }

    /**
     * Per-item counterpart of the sheet setters, with applyCell's guard and key. Line style goes
     * to group 75 (read by getLineStyleTemp), format to slot 69 with its flag at -176 (read by
     * getFormatAltAt), font to slot 10 (read by getFontAtIndex) and fill to group 26 (read by
     * getFillInfoAt). Each null or wrong-typed part is skipped, and flush runs once whenever the
     * guard passes, even if every part was skipped.
     */
    @Override
    public void applyCellFormat(int item, LegendStyle surface, AttributeSink attributes, boolean flag, FontAttributes font, FillInfo fill) {
        if (this.sheetIndex >= 0 && item >= 0) {
            int key = (this.sheetIndex << 16) + item;
            if (surface != null) {
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -155, surface.getPattern());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -154, surface.getWeight());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -153, surface.getWidth());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -151, surface.getColor().getRGB());
            }

            if (attributes instanceof FormatAttributes) {
                int formatIndex = StyleUtils.applyDefaultStyle((FormatAttributes)attributes, this.context.getSelectedShape().getBinder().getDefaultStyle());
                CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 69, formatIndex);
                CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, -176, flag ? 1 : 0);
            }

            if (font instanceof CharacterStyle) {
                int fontIndex = StyleUtil.encodeCharacterStyle((CharacterStyle)font, this.context.getSelectedShape().getBinder().getDefaultStyle());
                CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 10, fontIndex);
            }

            if (fill != null) {
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -149, fill.isEnabled() ? 1 : 0);
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -255, fill.getColor());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -148, fill.getAlpha());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -259, fill.getPattern());
                CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -258, fill.getSize());
            }

            this.context.flush();
        }
    }

    /**
     * Returns null for a negative item. Otherwise the cached object is cleared first, so when the
     * item's group 74 reads below zero the caller gets an emptied style rather than values left
     * from a previous item.
     */
    @Override
    public LegendStyle getLineStyleAt(int item) {
        if (item < 0) {
            return null;
        } else {
            if (this.lineStyleAt == null) {
                this.lineStyleAt = new LineStyle();
            } else {
                this.lineStyleAt.clear();
            }

            int key = (this.sheetIndex << 16) + item;
            // A negative result returns before any field is read.
            if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74) < 0) {
                return this.lineStyleAt;
            } else {
                this.lineStyleAt.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -155));
                this.lineStyleAt.setWeight(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -154));
                this.lineStyleAt.setWidth(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -153));
                this.lineStyleAt.setColor(ColorUtil.getColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 74, -151)));
                return this.lineStyleAt;
            }
        }
    }

    /**
     * Same pattern as getLineStyleAt on group 26: null for a negative item, a cleared object when
     * the group reads below zero, otherwise the five fill fields decoded as in getFillInfo.
     */
    @Override
    public FillInfo getFillInfoAt(int item) {
        if (item < 0) {
            return null;
        } else {
            if (this.fillStyleAt == null) {
                this.fillStyleAt = new FillStyle();
            } else {
                this.fillStyleAt.clear();
            }

            int key = (this.sheetIndex << 16) + item;
            if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26) < 0) {
                return this.fillStyleAt;
            } else {
                this.fillStyleAt.setEnabled(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -149) == 1);
                this.fillStyleAt.setColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -255));
                this.fillStyleAt.setAlpha(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -148));
                this.fillStyleAt.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -259));
                this.fillStyleAt.setSize(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 26, -258));
                return this.fillStyleAt;
            }
        }
    }

    /**
     * Like getSettings but under the packed key. clearEdges runs before the group check, so an
     * item whose group 31 reads below zero comes back with its edges cleared. Raw and option are
     * set only when that read is not negative.
     */
    @Override
    public SettingsStore getBorderAt(int item) {
        if (item < 0) {
            return null;
        } else {
            if (this.borderStyleAt == null) {
                this.borderStyleAt = new BorderStyle();
            } else {
                this.borderStyleAt.clearEdges();
            }

            int key = (this.sheetIndex << 16) + item;
            if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31) < 0) {
                return this.borderStyleAt;
            } else {
                int edges = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31, -134);
                this.borderStyleAt.setEdge0(CommonKit.unpackEdge(edges, 0));
                this.borderStyleAt.setEdge1(CommonKit.unpackEdge(edges, 1));
                this.borderStyleAt.setEdge2(CommonKit.unpackEdge(edges, 2));
                this.borderStyleAt.setEdge3(CommonKit.unpackEdge(edges, 3));
                this.borderStyleAt.setEdge4(CommonKit.unpackEdge(edges, 4));
                this.borderStyleAt.setEdge5(CommonKit.unpackEdge(edges, 5));
                this.borderStyleAt.setRaw(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 31, 125));
                // The option is shape-wide and chosen by slot -180 of the sheet, not by the item.
                if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1) {
                    this.borderStyleAt.setOption(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16422) == 1);
                } else {
                    this.borderStyleAt.setOption(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16423) == 1);
                }

                return this.borderStyleAt;
            }
        }
    }

    /**
     * Reads slot 68 under the packed key, where applyCell stores formats, and resolves it against
     * the binder's default style; a negative item gives null.
     */
    @Override
    public AttributeSink getFormatAt(int item) {
        if (item < 0) {
            return null;
        } else {
            int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, (this.sheetIndex << 16) + item, 68);
            return StyleUtils.readDefaultStyle(this.context.getSelectedShape().getBinder().getDefaultStyle(), index);
        }
    }

    /**
     * Decodes slot 10 under the packed key directly, with no -1 fallback as in getFontAttributes.
     */
    @Override
    public FontAttributes getFontAtIndex(int item) {
        if (item < 0) {
            return null;
        } else {
            int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, (this.sheetIndex << 16) + item, 10);
            return StyleUtil.decodeFontAttributes(index, this.context.getSelectedShape().getBinder().getDefaultStyle());
        }
    }

    /**
     * Reads slot 69, the slot applyCellFormat fills, and resolves it like getFormatAt.
     */
    @Override
    public AttributeSink getFormatAltAt(int item) {
        if (item < 0) {
            return null;
        } else {
            int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, (this.sheetIndex << 16) + item, 69);
            return StyleUtils.readDefaultStyle(this.context.getSelectedShape().getBinder().getDefaultStyle(), index);
        }
    }

    /**
     * Same as getLineStyleAt but on group 75, the line group applyCellFormat writes, with its own
     * cached object.
     */
    @Override
    public LegendStyle getLineStyleTemp(int item) {
        if (item < 0) {
            return null;
        } else {
            if (this.lineStyleTemp == null) {
                this.lineStyleTemp = new LineStyle();
            } else {
                this.lineStyleTemp.clear();
            }

            int key = (this.sheetIndex << 16) + item;
            if (CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75) < 0) {
                return this.lineStyleTemp;
            } else {
                this.lineStyleTemp.setPattern(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -155));
                this.lineStyleTemp.setWeight(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -154));
                this.lineStyleTemp.setWidth(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -153));
                this.lineStyleTemp.setColor(ColorUtil.getColor(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 327680, key, 75, -151)));
                return this.lineStyleTemp;
            }
        }
    }

    /**
     * Like setSelectionMode but with stroke width 17. Deselecting resets the same two values, so
     * it also clears a handle size set by setSelectionMode.
     */
    @Override
    public void setAltSelectionMode(boolean selected) {
        if (selected) {
            this.context.setStrokeWidth(17);
            this.context.setHandleSize(this.sheetIndex + 1 << 16);
        } else {
            this.context.setStrokeWidth(-1);
            this.context.setHandleSize(0);
        }

    }

    /**
     * Checks fill mode 17 with the same handle-size rule as isSelectionMode.
     */
    @Override
    public boolean isAltSelectionMode() {
        return this.context.getFillMode() == 17 && this.context.getHandleSize() == this.sheetIndex + 1 << 16;
    }

    /**
     * Reads the index at group 25 of the sheet, then looks up the string at -260 and the offset at
     * 124 in table 268435485 at that index. Enabled comes from slot -175 and is true only for a
     * stored 1.
     */
    @Override
    public LineChain getLineChain() {
        if (this.textStyle == null) {
            this.textStyle = new TextStyle();
        }

        int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 25);
        this.textStyle.setValue(CommonKit.getAttrString(this.context.getSelectedShape(), 268435485, index, -260));
        this.textStyle.setOffset(CommonKit.read(this.context.getSelectedShape(), 268435485, index, 124));
        this.textStyle.setEnabled(CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -175) == 1);
        return this.textStyle;
    }

    /**
     * The string is written first; then the group 25 index is read back, setIntAt stores the
     * offset and returns an index, and that returned index is written to group 25. Without the
     * final store, group 25 would keep the index read before setIntAt even when setIntAt returns a
     * different one. A null chain writes nothing.
     */
    @Override
    public void setLineChain(LineChain chain) {
        if (chain == null) {
            return;
        } else {
            CommonKit.setSubAttr(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 25, -260, chain.getValue());
            int index = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 25);
            index = CommonKit.setIntAt(this.context.getSelectedShape(), 268435485, index, 124, chain.getOffset());
            CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, 25, index);
            CommonKit.setSubValue(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -175, chain.isEnabled() ? 1 : 0);
        }
    }

    /**
     * Does nothing unless the shape has exactly one cell. Otherwise the new indent is the current
     * one plus delta, clamped at 0, and written to 16424 or 16425 according to slot -180, the same
     * pair getIndent reads. Example: indent 2 and delta -5 give -3, which is stored as 0.
     */
    public void changeIndent(int delta) {
        if (CommonKit.getCellCount(this.context.getSelectedShape(), this.context.getDrawState()) != 1) {
            return;
        } else {
            int indent = delta + this.getIndent();
            if (indent < 0) {
                indent = 0;
            }

            boolean primary = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1;
            CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, primary ? 16424 : 16425, indent);
            this.context.selectIndex(16426);
            int originX = this.context.getOriginX();
            int originY = this.context.getOriginY();
            // At indent 0, attribute 16209 is rewritten for origin pairs (3,4), (3,3) and (6,1);
            // at a nonzero indent, for pairs (3,0), (3,1) and (6,0). The value is originX in the
            // high 16 bits plus a small code: origin (3,4) at indent 0 gives (3 << 16) + 0 =
            // 196608, and (3,0) at a nonzero indent gives (3 << 16) + 4 = 196612. Any other pair
            // leaves 16209 unchanged.
            if (indent == 0) {
                if (originX == 3) {
                    if (originY == 4) {
                        CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 0);
                    } else if (originY == 3) {
                        CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 1);
                    }
                } else if (originX == 6 && originY == 1) {
                    CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 0);
                }
            } else if (originX == 3) {
                if (originY == 0) {
                    CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 4);
                } else if (originY == 1) {
                    CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 3);
                }
            } else if (originX == 6 && originY == 0) {
                CommonKit.setAttribute(this.context.getSelectedShape(), this.context.getDrawState(), 196608, 16209, (originX << 16) + 1);
            }

            // Runs whenever the one-cell check passed, even if 16209 was left alone.
            this.context.flush();
        }
    }

    /**
     * Reads 16424 when slot -180 is 1 and 16425 otherwise, and reports a stored -1 as 0; any other
     * value, negatives included, is returned as stored.
     */
    public int getIndent() {
        boolean primary = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 655360, this.sheetIndex, -180) == 1;
        int indent = CommonKit.read(this.context.getSelectedShape(), this.context.getDrawState(), 196608, primary ? 16424 : 16425);
        return indent == -1 ? 0 : indent;
    }

    @Override
    public ShapeEditor getContext() {
        return this.context;
    }

    /**
     * Returns the last value passed to setMode, or 0 before any call; it is not read back from the
     * document.
     */
    @Override
    public int getMode() {
        return this.mode;
    }

    /**
     * Stores the mode, writes slot -180 as 1 for every mode except 2, then rebuilds the chart.
     * Indices are selected, with the first flag true only for mode 0. The chart is prepared from
     * this sheet's state, row and column flags are derived from the cells, and the range and flag
     * are set before the chart is updated and marked modified. Because slot -180 picks between
     * 16422/16423 and 16424/16425, changing the mode also changes which stored border option and
     * indent the other methods report.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
        DoorData shape = this.context.getSelectedShape();
        int drawState = this.context.getDrawState();
        int sheet = this.sheetIndex;
        int originX = this.context.getOriginX();
        this.context.getGeometry();
        CommonKit.setSubValue(shape, drawState, 655360, sheet, -180, mode != 2 ? 1 : 0);
        int[] selection = ChartUtil.selectIndices(shape, drawState, mode == 0, false, false);
        int sheetState = CommonKit.getSheetState(shape, drawState, sheet);
        ChartHelper.prepareChart(shape, drawState, selection, originX, sheetState);
        // Both flags start at -1 and are fixed by the first item whose kind decides them: kind 3
        // sets rowFlag to 1 and kind 6 sets it to 0; kind 0 sets columnFlag to 1 and kind 1 sets
        // it to 0. A set flag is never changed by later items, and a flag no item decides is
        // passed to setChartRange as -1. Example: kinds 1, 3, 0 give rowFlag 1 and columnFlag 0.
        int rowFlag = -1;
        int columnFlag = -1;
        int count = CommonKit.getCellCount(shape, drawState);

        for(int index = 0; index < count; ++index) {
            int[] item = ChartUtil.getChartItem(shape, drawState, index);
            // Indices for which getChartItem returns null are skipped.
            if (item != null) {
                // The kind is the high 16 bits of the item's sheet state, the same shift applied
                // to this sheet's state when it is passed to updateChart below.
                int kind = CommonKit.getSheetState(shape, drawState, item[0]) >> 16;
                if (rowFlag == -1) {
                    if (kind == 3) {
                        rowFlag = 1;
                    } else if (kind == 6) {
                        rowFlag = 0;
                    }
                }

                if (columnFlag == -1) {
                    if (kind == 0) {
                        columnFlag = 1;
                    } else if (kind == 1) {
                        columnFlag = 0;
                    }
                }
            }
        }

        ChartUtil.setChartRange(shape, drawState, rowFlag, columnFlag);
        ChartUtil.setChartFlag(shape, drawState, false);
        ChartHelper.updateChart(shape, drawState, sheet, sheetState >> 16);
        ChartElementLists.applyFirstChartStyle(shape.getBinder().getActiveStyle());
        ChartElementLists.applySecondChartStyle(shape.getBinder().getActiveStyle());
        CommonKit.setModified(shape, drawState, true);
    }

    /**
     * Drops every cached style, so the next getter builds a fresh one. Line styles are released
     * and border styles reset before being dropped, while the fill and text objects are only
     * dropped. A caller still holding an earlier result keeps an object that may have been
     * released or reset here.
     */
    public void clearCaches() {
        if (this.lineStyle != null) {
            this.lineStyle.release();
            this.lineStyle = null;
        }

        if (this.lineStyleAlt != null) {
            this.lineStyleAlt.release();
            this.lineStyleAlt = null;
        }

        if (this.lineStyleAt != null) {
            this.lineStyleAt.release();
            this.lineStyleAt = null;
        }

        if (this.lineStyleTemp != null) {
            this.lineStyleTemp.release();
            this.lineStyleTemp = null;
        }

        if (this.borderStyle != null) {
            this.borderStyle.reset();
            this.borderStyle = null;
        }

        if (this.borderStyleAt != null) {
            this.borderStyleAt.reset();
            this.borderStyleAt = null;
        }

        this.fillStyle = null;
        this.fillStyleAt = null;
        this.textStyle = null;
    }
}
