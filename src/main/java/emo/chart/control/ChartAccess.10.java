package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.chart.data.ChartUtil;
import app.render.kit.api.DocumentController;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * 图表控制器集合
 */
public class ChartAccess implements DocumentController {

    private static Color selectionColor = new Color(87, 124, 164);

    private static Rectangle cachedBounds = null;

    private static void updateLinkedAttributes(ChartControl control, int[] indices, int attrType) {
        // A null index array changes nothing.
        if (indices == null)
            return;
        for (int index : indices) {
            // 按属性类型选择关联的类型
            if (attrType == -155 || attrType == -154 || attrType == -153 || attrType == -151) {
                ChartUtil.applyAttribute(control.model, control.modelIndex, 0x50000, index, 75, attrType, true);
            } else if (attrType == 69 || attrType == 75 || attrType == -173 || attrType == -176 || attrType == 26
                    || attrType == 10) {
                ChartUtil.applyAttribute(control.model, control.modelIndex, 0x50000, index, -1, attrType, true);
            } else if (attrType == -259 || attrType == -258 || attrType == -255 || attrType == -256) {
                ChartUtil.applyAttribute(control.model, control.modelIndex, 0x50000, index, 26, attrType, true);
            }
        }
    }

    /**
     * Returns the isFillDisabled result unchanged.
     */
    public static boolean isEditable(ChartControl control) {
        return ChartUtils.isFillDisabled(control);
    }

    /**
     * Same as setEditable(control, true).
     */
    public static void enableEditing(ChartControl control) {
        ChartUtils.updateChartMenuState(control, true);
    }

    public static void setEditable(ChartControl control, boolean flag) {
        ChartUtils.updateChartMenuState(control, flag);
    }

    public static boolean isSelectableTarget(DoorData model, int shapeId) {
        int index = shapeId;

        // Bit 2 of the -197 flag value decides eligibility; for example 0b0100 gives 1 and passes,
        // while 0b0011 gives 0 and fails.
        boolean ret = ((CommonKit.getFlagValue(model, index, 0x30000, -197) >> 2) & 0x01) == 1 ? true : false;

        if (ret) {
            // The chart type sits in the upper 16 bits of the 16209 value; for example 0x00050003
            // gives 5. The mask keeps it in 0..65535, so "< 3" here means 0, 1 or 2.
            int chartType = (CommonKit.getIntValue(model, index, 0x30000, 16209) >> 16) & 0xffff;
            // Only chart types 0, 1, 2, 5, 9, 10, 11 and 12 stay eligible; any other type clears
            // ret.
            if (!(chartType < 3 || chartType == 5 || chartType == 9 || chartType == 0x0A || chartType == 0x0B || chartType == 0x0C))
                ret = false;
            else
                ret = true;

        }

        // This runs even when ret is already false. A null or empty result always makes the method
        // return false.
        int[] nos = ChartUtil.selectIndices(model, index, true, true, true);
        // True only when the flag bit, the chart type, the plain-range check and a non-empty index
        // list all agree.
        if (ret && ChartUtil.isPlainRange(model, index) && nos != null && nos.length != 0)
            return true;
        else
            return false;
    }

    /**
     * 设置按钮的显示标志位
     **/
    public static void applyDefaultFlags(AppContext2 ac) {
        ActionManager mgr = ac.getActionManager();

        // These ids are the ones the fill and line branches of the update methods set with -9.
        mgr.changeFlag(297, 8);
        mgr.changeFlag(298, 8);
        mgr.changeFlag(299, 8);
        mgr.changeFlag(513, 8);
        mgr.changeFlag(514, 8);
        mgr.changeFlag(515, 8);
        mgr.changeFlag(517, 8);
        mgr.changeFlag(518, 8);
        mgr.changeFlag(322, 8);
        mgr.changeFlag(300, 8);
        mgr.changeFlag(301, 8);
        mgr.changeFlag(303, 8);
    }

    // 根据选区状态更新
    public static void updateFlagsForSelection(ChartControl control) {

        // A null control is ignored.
        if (control == null)
            return;

        AppContext2 ac = control.getSurface();

        if (ac.getMainControl().getActiveFrame() != null) {
            SpreadsheetView view = ac.getMainControl().getActiveFrame().getSheetView();
            if (view != null) {
                SheetModel2 sheet = view.getSheetModel();
                // On a protected sheet without edit permission, the method returns and leaves
                // every flag exactly as it was.
                if (sheet != null && !sheet.isUnprotected() && !ac.getProtectionHandler().canEditProtected(ac)) {
                    return;
                }
            }
        }

        ActionManager mgr = ac.getActionManager();
        int fillmode = control.getFillMode();
        boolean enableFill = false;
        boolean enableLine = false;
        boolean enableArrow = false;
        // The mode lists overlap. 5, 6, 19, 20 and 33 enable both fill and arrow, while 17, 18 and
        // 32 enable arrow, fill and line.
        if (fillmode == 0 || fillmode == 2 || fillmode == 3 || fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19
                || fillmode == 12 || fillmode == 33) {
            enableFill = true;
        }
        if (fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 33) {
            enableArrow = true;
        }
        if (fillmode == 7 || fillmode == 9 || fillmode == 8 || fillmode == 15 || fillmode == 16 || fillmode == 24
                || fillmode == 25 || fillmode == 22 || fillmode == 23 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 34) {
            enableFill = true;
            enableLine = true;
        }

        if (enableArrow) {
            mgr.changeFlag(308, -9);
            mgr.changeFlag(307, -9);
            mgr.changeFlag(309, -9);
            mgr.changeFlag(572, 8);
        }

        if (enableFill) {
            mgr.changeFlag(161, 8);
            mgr.changeFlag(934, 8);
            mgr.changeFlag(136, 8);
            mgr.changeFlag(102, 8);
            mgr.changeFlag(156, 8);

            IShapeMediator med = ac.getShapeMediator();
            if (med != null) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    // Layout type 6 skips this group of ids.
                    boolean notInline = ((ISolidObject) shapes[0]).getLayoutType() != 6;
                    if (notInline) {
                        mgr.changeFlag(569, 8);
                        mgr.changeFlag(510, 8);
                        mgr.changeFlag(217, 8);
                        mgr.changeFlag(775, 8);
                        mgr.changeFlag(9, 8);
                        mgr.changeFlag(300, 8);
                        mgr.changeFlag(301, 8);
                    }
                }
            }
            if (fillmode == 0 || fillmode == 7)
                mgr.changeFlag(284, 8);

            if (fillmode >= 0) {
                mgr.setVisible(515, false);
                mgr.setVisible(1015, true);
            }
            // -9 equals ~8 and -65 equals ~64, so each negative argument is the complement of the
            // positive value used for the same ids elsewhere.
            mgr.changeFlag(297, -9);
            mgr.changeFlag(298, -9);
            mgr.changeFlag(299, -9);
            mgr.changeFlag(931, -9);
            mgr.changeFlag(784, -9);
            mgr.changeFlag(513, -9);
            // App type 1 with fill mode 32 is the only case that keeps 514 at 8.
            if (ac.getAppType() == 1 && fillmode == 32)
                mgr.changeFlag(514, 8);
            else
                mgr.changeFlag(514, -9);
            mgr.changeFlag(515, -9);
            mgr.changeFlag(517, -9);
            mgr.changeFlag(518, -9);
            mgr.changeFlag(325, -9);
            mgr.changeFlag(138, -9);
            mgr.changeFlag(322, -9);
        }

        // This runs after the fill block, so its calls on 300 and 301 follow any made in the
        // not-layout-6 branch above.
        if (enableLine) {
            mgr.changeFlag(300, -9);
            mgr.changeFlag(301, -9);
            mgr.changeFlag(303, -9);
            mgr.changeFlag(831, 8);
        }
    }
    // 更新状态

    public static void updateFlagsForState(ChartControl control) {

        // A null control is ignored.
        if (control == null)
            return;
        AppContext2 ac = control.getSurface();

        // 是否在整表保护
        if (ac.getMainControl().getActiveFrame() != null) {
            SpreadsheetView view = ac.getMainControl().getActiveFrame().getSheetView();
            if (view != null) {
                SheetModel2 sheet = view.getSheetModel();
                // On a protected sheet without edit permission, the method returns and leaves
                // every flag exactly as it was.
                if (sheet != null && !sheet.isUnprotected() && !ac.getProtectionHandler().canEditProtected(ac)) {
                    return;
                }
            }
        }

        ActionManager mgr = ac.getActionManager();
        int fillmode = control.getFillMode();
        // A negative fill mode returns before any flag is changed.
        if (fillmode < 0)
            return;

        // A group, a multi-object selection or an object inside a group gets 8 on every formatting
        // id, and their selection is cleared. None of the per-mode logic below runs.
        if (ac.getSelectionInfo().groupObject == true || ac.getSelectionInfo().selectSize > 1
                || (control.getSurface().getSelectionInfo().objectInfo != null && ac.getSelectionInfo().objectInfo.isInGroup())) {

            mgr.changeFlag(297, 8);
            mgr.changeFlag(298, 8);
            mgr.changeFlag(299, 8);
            mgr.changeFlag(931, 8);
            mgr.changeFlag(784, 8);

            mgr.setSelected(297, false);
            mgr.setSelected(298, false);
            // These three ids take an index; -1 is passed with false.
            mgr.setSelectedIndex(299, -1, false);

            mgr.setSelectedIndex(931, -1, false);
            mgr.setSelectedIndex(784, -1, false);

            mgr.changeFlag(513, 8);
            mgr.changeFlag(514, 8);
            mgr.changeFlag(515, 8);
            mgr.changeFlag(517, 8);
            mgr.changeFlag(518, 8);
            mgr.changeFlag(322, 8);
            mgr.changeFlag(303, 8);
            mgr.changeFlag(308, 8);
            mgr.changeFlag(307, 8);
            mgr.changeFlag(309, 8);

            mgr.setSelected(513, false);
            mgr.setSelected(514, false);
            mgr.setSelected(515, false);
            mgr.setSelected(517, false);
            mgr.setSelected(518, false);
            mgr.setSelected(322, false);
            mgr.setSelected(300, false);
            mgr.setSelected(301, false);
            mgr.setSelected(303, false);
            mgr.setSelected(308, false);
            mgr.setSelected(307, false);
            mgr.setSelected(309, false);

            return;
        }

        boolean enableFill = false;
        boolean enableLine = false;
        boolean enableArrow = false;
        if (fillmode == 0 || fillmode == 2 || fillmode == 3 || fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19
                || fillmode == 12 || fillmode == 33) {
            enableFill = true;
        }

        if (fillmode == 7 || fillmode == 9 || fillmode == 8 || fillmode == 15 || fillmode == 16 || fillmode == 24
                || fillmode == 25 || fillmode == 22 || fillmode == 23 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 34) {
            enableFill = true;
            enableLine = true;
        }

        if (enableArrow) {
            mgr.changeFlag(308, -9);
            mgr.changeFlag(307, -9);
            mgr.changeFlag(309, -9);
            mgr.changeFlag(572, 8);
        } else {
            mgr.changeFlag(308, 8);
            mgr.changeFlag(307, 8);
            mgr.changeFlag(309, 8);
        }

        if (enableFill) {
            mgr.changeFlag(161, 8);
            mgr.changeFlag(934, 8);
            mgr.changeFlag(136, 8);
            mgr.changeFlag(102, 8);
            mgr.changeFlag(156, 8);
            IShapeMediator med = ac.getShapeMediator();
            // Unlike updateFlagsForSelection, the layout-dependent flags here apply only when the
            // app type is 1.
            if (med != null && ac.getAppType() == 1) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    if (((ISolidObject) shapes[0]).getLayoutType() != 6) {
                        mgr.changeFlag(569, 8);
                        mgr.changeFlag(510, 8);
                        mgr.changeFlag(119, 8);
                        mgr.changeFlag(775, 8);
                        mgr.changeFlag(9, 8);
                        mgr.changeFlag(300, 8);
                        mgr.changeFlag(301, 8);
                        mgr.changeGroupFlag(37, 8);
                    } else if (((ISolidObject) shapes[0]).getLayoutType() == 6 && fillmode == 12) {
                        mgr.setVisible(321, true);
                    } else if (((ISolidObject) shapes[0]).getLayoutType() == 6 && fillmode == 0) {
                        mgr.changeFlag(110, -9);
                        mgr.changeFlag(112, -9);
                    }
                }
                // Fill mode 0 takes the -65 form on 130. Every other fill mode takes 64 and also
                // sets 112 and 284.
                if (fillmode != 0) {
                    mgr.changeFlag(130, 64);
                    mgr.changeFlag(301, 64);

                    // 110 gets 8 only while the control is not ready.
                    if (!control.isReady()) {
                        mgr.changeFlag(110, 8);
                    }
                    mgr.changeFlag(112, 8);

                    mgr.changeFlag(284, 8);
                } else
                    mgr.changeFlag(130, -65);
            }

            // Modes 0 and 7 get 284 whatever the app type.
            if (fillmode == 0 || fillmode == 7)
                mgr.changeFlag(284, 8);

            if (fillmode >= 0) {
                mgr.setVisible(515, false);
                mgr.setVisible(1015, true);
            }
            mgr.changeFlag(297, -9);
            mgr.changeFlag(298, -9);
            mgr.changeFlag(299, -9);
            mgr.changeFlag(931, -9);
            mgr.changeFlag(784, -9);
            mgr.changeFlag(219, -9);
            mgr.changeFlag(513, -9);
            // App type 1 with fill mode 32 is the only case that keeps 514 at 8.
            if (ac.getAppType() == 1 && fillmode == 32)
                mgr.changeFlag(514, 8);
            else
                mgr.changeFlag(514, -9);
            mgr.changeFlag(515, -9);
            mgr.changeFlag(517, -9);
            mgr.changeFlag(518, -9);
            mgr.changeFlag(325, -9);
            mgr.changeFlag(138, -9);
            mgr.changeFlag(322, -9);
            if (fillmode != 10 && fillmode != 11) {
                mgr.changeFlag(320, -9);
                mgr.changeFlag(1132, -9);
            }
        } else {
            mgr.changeFlag(161, 8);
            mgr.changeFlag(297, 8);
            mgr.changeFlag(298, 8);
            mgr.changeFlag(299, 8);
            mgr.changeFlag(931, 8);
            mgr.changeFlag(784, 8);
            mgr.changeFlag(219, 8);
            mgr.changeFlag(934, 8);

            if (ac.getAppType() == 1) {
                mgr.changeFlag(284, 8);
                mgr.changeFlag(130, 64);
                mgr.changeFlag(102, 8);
                IShapeMediator med = ac.getShapeMediator();
                if (med != null) {
                    ISolidObject shapes[] = med.getSelectedObjects();
                    if (shapes != null && shapes.length > 0) {
                        // This is the same value as fillmode. Mode 0 with layout type 6 is the one
                        // case that skips 110 to 112.
                        boolean positiveMode = control.getFillMode() > 0;
                        if (positiveMode || shapes[0].getLayoutType() != 6) {
                            mgr.changeFlag(110, 8);
                            mgr.changeFlag(111, 8);
                            mgr.changeFlag(112, 8);
                        }
                        if (shapes[0].getLayoutType() != 6) {
                            mgr.changeFlag(569, 8);
                            mgr.changeFlag(510, 8);
                            mgr.changeFlag(119, 8);
                            mgr.changeFlag(775, 8);
                            mgr.changeFlag(9, 8);
                            mgr.changeFlag(300, 8);
                            mgr.changeFlag(301, 8);
                            mgr.changeGroupFlag(37, 8);
                        }
                    }
                }
            }
            ac.getFontState().bold = false;
            ac.getFontState().italic = false;
            ac.getFontState().underline = false;
            mgr.setSelected(299, false);
            mgr.setSelected(298, false);
            mgr.setSelected(931, false);
            mgr.setSelected(784, false);

            mgr.changeFlag(513, 8);
            mgr.changeFlag(514, 8);
            mgr.changeFlag(515, 8);
            mgr.changeFlag(517, 8);
            mgr.changeFlag(518, 8);
            mgr.changeFlag(322, 8);
            mgr.setSelected(513, false);
            mgr.setSelected(514, false);
            mgr.setSelected(515, false);
            mgr.setSelected(517, false);
            mgr.setSelected(518, false);
            mgr.setSelected(322, false);

        }

        if (enableLine) {
            // View mode 1 leaves 300, 301, 303 and 831 untouched.
            if (ac.viewMode != 1) {
                mgr.changeFlag(300, 8);
                mgr.changeFlag(301, 8);
                mgr.changeFlag(303, -9);
                mgr.changeFlag(831, 8);
            }
            mgr.changeFlag(261, 8);

            IShapeMediator med = ac.getShapeMediator();
            if (med != null) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    // Layout type 6 gets 130 set to 8 on top of the earlier setting.
                    if (((ISolidObject) shapes[0]).getLayoutType() == 6) {
                        mgr.changeFlag(130, 8);
                    }
                }
            }
        } else {
            mgr.changeFlag(301, -9);
            mgr.changeFlag(831, -9);

            mgr.changeFlag(130, -9);

            mgr.changeFlag(1144, -9);
            mgr.changeFlag(303, 8);
            mgr.setSelected(303, false);
        }

        // App type 2 is handled last, so its settings for 515, 136, 261 and 300 follow the ones
        // made above. With fill mode 0, 136 and 261 get -9 here.
        if (ac.getAppType() == 2) {
            mgr.setSelected(515, false);
            mgr.changeFlag(515, 8);
            mgr.changeFlag(973, 8);
            mgr.setSelected(973, false);
            if (fillmode == 0) {
                mgr.changeFlag(136, -9);
                mgr.changeFlag(261, -9);
                mgr.changeFlag(300, 8);
            } else {
                mgr.changeFlag(136, 8);
                mgr.changeFlag(261, 8);
            }
        }
        // Every app type other than 1 gets 571 set to 8.
        if (ac.getAppType() != 1) {
            mgr.changeFlag(571, 8);
        }

    }

}
