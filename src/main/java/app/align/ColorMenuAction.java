/*
 * Turns a click in the shadow color menu into the selected shadow color of the owning ShadowPanel.
 * perform decodes commandId into a tinted theme color, a fixed palette color, gray, a color-dialog
 * result or a page color-table entry. It then writes the result to owner.selectedColor and to
 * property 9 of the color button, marks the entry in shadowColorChooser and calls updatePreset.
 * applyColor and applyPaletteColor set the same owner fields from code, without a menu event.
 * colorIndex and colorTint persist between calls, so a later click on an EButtonMenu item can
 * re-map the last theme or page color.
 */
package app.align;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil2;
import emo.ebeans.EAction;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;

import app.props.ColorScheme;

import app.color.chooser.ColorChooser;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.slide.layout.SheetModel;
import emo.system.AppContext2;

import java.awt.Color;

class ColorMenuAction extends EAction {
    /**
     * The last commandId handled; after a custom color from the dialog it is stored as 41 instead.
     */
    int command;
    final ShadowPanel owner;

    /**
     * Column of the last theme or page color, -1 when the current color is not index-based.
     */
    int colorIndex = -1;
    /**
     * Tint built from the theme row of the last theme pick; null for every other kind of pick.
     */
    ColorScheme colorTint = null;

    ColorMenuAction(ShadowPanel owner) {
        this.owner = owner;
    }

    // 按颜色设置 + 同步菜单选中状态
    void applyColor(Color color) {
        // indexOfColor yields -1 for a color not found in the fixed palette; the ternaries pass
        // every value through unchanged, so such a color leaves both selection and lastColorIndex
        // at -1.
        int index = ColorUtil2.indexOfColor(color);
        setSelectedIndex(index == -1 ? -1 : index);
        owner.lastColorIndex = index == -1 ? -1 : index;
        owner.selectedColor = color;
        owner.colorButton.setProperty(9, color);
    }

    // 按主题色索引（0~11）+ 色彩调整设置颜色
    void applyPaletteColor(int index, ColorScheme tint) {
        // Only the 12 theme columns are accepted; any other index returns before anything is
        // changed.
        if (index < 0 || index >= 12) {
            return;
        }
        // colorIndex is stored before the app and palette lookups, so it stays set even when
        // either of them is null and no color is applied.
        colorIndex = index;
        AppContext2 app = owner.dialog.getApp();
        if (app != null) {
            ColorPalette pal = app.getColorPalette();
            if (pal != null) {
                // lastColorIndex holds the encoded value from encodeIndex, which takes column,
                // tint and selection indexes, not the raw column number.
                owner.lastColorIndex = AttrStyleApplier.encodeIndex(pal, colorIndex, tint,
                        ShapeUtil.getSelectionIndexes(owner.documentContext));
                setSelectedIndex(owner.lastColorIndex);
                int[] indexes = ShapeUtil.getSelectionIndexes(app);
                Color color = pal.getMappedColor(indexes, colorIndex);
                // Without a tint the plain mapped theme color is used as is.
                if (tint != null) {
                    color = tint.applyColor(color, 0);
                }
                owner.selectedColor = color;
                owner.colorButton.setProperty(9, color);
            }
        }
    }

    @Override
    public void perform(int action, int position, EMenuItem item, MenuItemData data, int commandId, int flags) {
        Color newColor = null;
        // A click on the button itself re-applies the color it shows; in app type 2 with an
        // index-based last pick, the color is re-read from the current page's color table so it
        // follows that page's color map.
        if (item instanceof EButtonMenu) {
            newColor = (Color) item.getProperty(9);
            if (colorIndex != -1 && owner.documentContext.appType == 2) {
                SheetModel object = ((SheetContext) owner.documentContext.getShapeMediator().getModel()).getCurrentPage();
                newColor = object.getColorTable().getMappedColor(object.getColorMap(), colorIndex);
            }
        } else {
            // Both are reset first, so only the theme and page-color branches leave an index
            // behind.
            colorIndex = -1;
            colorTint = null;
            this.command = commandId;
            // 1000~1059：主题色，每行 12 种
            if (this.command >= 1000 && this.command < 1060) {
                int[] indexes = ShapeUtil.getSelectionIndexes(owner.documentContext);
                // Worked example: commandId 1026 gives offset 26, column 26 % 12 = 2 and row 26 /
                // 12 = 2, and the row selects the tint; 1000 to 1059 covers 5 rows of 12.
                int offset = commandId - 1000;
                colorIndex = offset % 12;
                int row = offset / 12;
                ColorPalette pal = owner.documentContext.getColorPalette();
                Color mapped = pal.getMappedColor(indexes, colorIndex);
                colorTint = AttrStyleApplier.createFromPalette(pal, row, colorIndex, indexes);
                // When the palette maps no color, newColor stays null and is stored as is.
                if (colorTint != null && mapped != null) {
                    mapped = colorTint.applyColor(mapped, 0);
                }
                newColor = mapped;
            } else if (this.command >= 64) {
                newColor = ColorUtil2.paletteColor(this.command);
            } else if (this.command == 40) {
                newColor = Color.gray;
            } else if (this.command == 41) {
                // Command 41 leaves the owner and the chooser untouched.
                return;
            } else if (this.command == 42) {
                // The dialog starts from the current color; cancelling returns null, and the
                // method then exits without changing anything.
                newColor = ColorChooser.showDialog(owner.documentContext.appType, owner.documentContext.getFrame(), "\u989c\u8272", owner.selectedColor);
                if (newColor == null) {
                    return;
                }

                // A color picked in the dialog is stored under command 41, the same value that
                // returns early when it arrives as a menu command.
                this.command = 41;
            } else {
                // Commands 43 to 63 index the current page's color table, e.g. 45 maps to index 2.
                colorIndex = this.command - 43;
                SheetModel shapeObject = ((SheetContext) owner.documentContext.getShapeMediator().getModel()).getCurrentPage();
                newColor = shapeObject.getColorTable().getMappedColor(shapeObject.getColorMap(), colorIndex);
            }
        }

        // Every path that does not return ends here; the chooser is marked with the raw commandId,
        // not with the rewritten command.
        owner.selectedColor = newColor;
        owner.colorButton.setProperty(9, newColor);
        owner.shadowColorChooser.setSelectedIndex(commandId);
        owner.shadowColorChooser.setProperty(2, commandId, true);
        owner.updatePreset(null);
    }
}
