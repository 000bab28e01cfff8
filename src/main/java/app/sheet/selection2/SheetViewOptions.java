/*
 * Keeps a sheet's view switches as bits of one int and writes the whole int back to the sheet
 * after every change. The bits come from the sheet's protection flags at construction or through
 * reloadFlags, or from the caller. Getters test bits of this cached copy only. Each setter sets or
 * clears its bit and calls saveFlags, which stores the flags as sheet property 201/10, refreshes
 * the host and lets the sheet's protection handler refresh its state.
 */
package app.sheet.selection2;

import app.sheet.edit.ProtectionHandler;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SheetViewSettings;

public class SheetViewOptions implements SheetViewSettings {
    /**
     * Bit values: 1 gridlines, 2 page breaks, 4 zero values, 8 headings, 16 outline symbols, 32
     * objects, 64 old symbol, 128 sheet tab, 256 option 9, 512 option 10, 1024 arrow, 2048 right
     * frozen, 4096 option 13, 8192 headings hidden in print, 16384 comments hidden in print.
     */
    int flags;
    WorksheetImpl host;
    /**
     * Name registry, built on the first getNameRegistry call and reused afterwards.
     */
    NamedTargetRegistry cachedAdapter;

    SheetViewOptions(WorksheetImpl context) {
        this.host = context;
        flags = host.getSheet().getProtectionFlags();
    }

    /**
     * Takes the flags as given without reading the sheet; nothing is written until a setter runs.
     */
    public SheetViewOptions(WorksheetImpl context, int flagMask) {
        this.host = context;
        this.flags = flagMask;
    }

    /**
     * Re-reads the sheet's protection flags, replacing the cached copy that the getters test and
     * saveFlags writes.
     */
    void reloadFlags() {
        flags = host.getSheet().getProtectionFlags();
    }

    /**
     * 设置是否显示分页符
     * @param type -1：无，0：有，1：分页预览
     */
    @Override
    public void setPageBreakMode(int type) {
        // The mode is coded in bits 1 and 2: -1 clears both, 0 sets both, and 1 keeps only bit 2.
        // Any other value leaves the bits as they are but still saves.
        if (type == -1) {
            flags &= ~1;
            flags &= ~2;
        } else if (type == 0) {
            flags |= 1;
            flags |= 2;
        } else if (type == 1) {
            flags &= ~1;
            flags |= 2;
        }
        saveFlags();
    }

    /**
     * 得到是否显示分页符:-1:无,0:有,1:分页预览
     * @return flag
     */
    @Override
    public int getPageBreakMode() {
        // Bit 2 decides whether breaks show at all, and bit 1 picks the mode: flags 3 give 0,
        // flags 2 give 1, and flags 1 or 0 give -1.
        if ((this.flags & 2) != 0) {
            if ((this.flags & 1) != 0) {
                return 0;
            }
            return 1;
        }
        return -1;
    }

    /**
     * 设置工作表中是否显示网格线
     * @param flag 是否显示网格线
     */
    @Override
    public void setGridlinesShown(boolean flag) {
        // Bit 1 is also half of the page-break mode, so turning gridlines off while the mode is 0
        // makes getPageBreakMode return 1.
        if (flag) {
            this.flags |= 1;
        } else {
            this.flags &= ~1;
        }
        saveFlags();
    }

    /**
     * 返回是否显示工作表中的网格线
     * @return boolean
     */
    @Override
    public boolean isGridlinesShown() {
        if ((flags & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否显示分页符
     * @param isPageBreak 是否显示分页符
     */
    @Override
    public void setPageBreakShown(boolean isPageBreak) {
        // Clearing bit 2 makes getPageBreakMode return -1 whatever bit 1 holds.
        if (isPageBreak) {
            this.flags |= 2;
        } else {
            this.flags &= ~2;
        }
        saveFlags();
    }

    /**
     * 得到是否显示分页符
     * @return boolean
     */
    @Override
    public boolean isPageBreakShown() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否显示0值
     * @param isZeroShown 是否显示0值
     */
    @Override
    public void setZeroShown(boolean isZeroShown) {
        if (isZeroShown) {
            this.flags |= 4;
        } else {
            this.flags &= ~4;
        }
        saveFlags();
    }

    /**
     * 返回是否显示0值
     * @return boolean
     */
    @Override
    public boolean isZeroShown() {
        if ((this.flags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否显示行/列标题
     * @param isHeadingShown 是否显示行/列标题
     */
    @Override
    public void setHeadingShown(boolean isHeadingShown) {
        if (isHeadingShown) {
            this.flags |= 8;
        } else {
            this.flags &= ~8;
        }
        saveFlags();
    }

    /**
     * 返回是否显示行/列标题
     * @return boolean
     */
    @Override
    public boolean isHeadingShown() {
        if ((this.flags & 8) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置工作表符号
     * @param outlineSymbolShown 是否显示汇总行符号
     */
    @Override
    public void setOutlineSymbolShown(boolean outlineSymbolShown) {
        if (outlineSymbolShown) {
            this.flags |= 16;
        } else {
            this.flags &= ~16;
        }
        saveFlags();
    }

    /**
     * 返回是否显示汇总行符号
     * @return boolean
     */
    @Override
    public boolean isOutlineSymbolShown() {
        if ((this.flags & 16) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置工作表中对象
     * @param objectShown 是否显示对象
     */
    @Override
    public void setObjectShown(boolean objectShown) {
        if (objectShown) {
            this.flags |= 32;
        } else {
            this.flags &= ~32;
        }
        saveFlags();
    }


    /**
     * 返回工作表中是否显示对象
     * @return boolean
     */
    @Override
    public boolean isObjectShown() {
        if ((this.flags & 32) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否为旧单位符号
     * @param isOldSymbol 旧单位符号
     */
    @Override
    public void setOldSymbol(boolean isOldSymbol) {
        if (isOldSymbol) {
            this.flags |= 64;
        } else {
            this.flags &= ~64;
        }
        saveFlags();
    }

    /**
     * 返回工作表是否为旧单位符号
     * @return boolean
     */
    @Override
    public boolean isOldSymbol() {
        if ((this.flags & 64) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置工作表标签
     * @param sheetTabEnabled 工作表标签
     */
    @Override
    public void setSheetTabEnabled(boolean sheetTabEnabled) {
        if (sheetTabEnabled) {
            this.flags |= 128;
        } else {
            this.flags &= ~128;
        }
        saveFlags();
    }

    /**
     * 返回工作表标签
     * @return boolean
     */
    @Override
    public boolean isSheetTabEnabled() {
        if ((this.flags & 128) != 0) {
            return true;
        }
        return false;
    }


    /**
     * 设置状态标志第九位
     * @param enabled 是否设置该位
     */
    @Override
    public void setOption9(boolean enabled) {
        if (enabled) {
            this.flags |= 256;
        } else {
            this.flags &= ~256;
        }
        saveFlags();
    }

    /**
     * 返回状态标志第九位
     * @return boolean
     */
    public boolean isOption9() {
        if ((this.flags & 256) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态标志第十位
     * @param enabled 是否设置该位
     */
    @Override
    public void setOption10(boolean enabled) {
        if (enabled) {
            this.flags |= 512;
        } else {
            this.flags &= ~512;
        }
        saveFlags();
    }

    /**
     * 返回状态标志第十位
     * @return boolean
     */
    public boolean isOption10() {
        if ((this.flags & 512) != 0) {
            return true;
        }
        return false;
    }


    /**
     * 设置状态标志第十一位
     * @param isArrow 箭头指向
     */
    @Override
    public void setArrow(boolean isArrow) {
        if (isArrow) {
            this.flags |= 1024;
        } else {
            this.flags &= ~1024;
        }
        saveFlags();
    }

    /**
     * 返回状态标志第十一位
     * @return boolean
     */
    @Override
    public boolean isArrow() {
        if ((this.flags & 1024) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态标志第十二位
     * @param isRightFrozen 右边冻结
     */
    @Override
    public void setRightFrozen(boolean isRightFrozen) {
        if (isRightFrozen) {
            this.flags |= 2048;
        } else {
            this.flags &= ~2048;
        }
        saveFlags();
    }

    /**
     *  返回状态标志第十二位
     * @return boolean
     */
    @Override
    public boolean isRightFrozen() {
        if ((this.flags & 2048) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态标志第十三位
     * @param inMain 文档主控选项
     */
    @Override
    public void setOption13(boolean inMain) {
        if (inMain) {
            this.flags |= 4096;
        } else {
            this.flags &= ~4096;
        }
        saveFlags();
    }
    public boolean isOption13() {
        if ((this.flags & 4096) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态标志第十四位
     * @param inPrint 隐藏行列标题
     */
    @Override
    public void setHeadingHiddenInPrint(boolean inPrint) {
        if (inPrint) {
            this.flags |= 8192;
        } else {
            this.flags &= ~8192;
        }
        saveFlags();
    }
    @Override
    public boolean isHeadingHiddenInPrint() {
        if ((this.flags & 8192) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态标志第十五位
     * @param inPrint 隐藏公式批注
     */
    @Override
    public void setCommentHiddenInPrint(boolean inPrint) {
        if (inPrint) {
            this.flags |= 16384;
        } else {
            this.flags &= ~16384;
        }
        saveFlags();
    }
    @Override
    public boolean isCommentHiddenInPrint() {
        if ((this.flags & 16384) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public NamedTargetRegistry getNameRegistry() {
        if (this.cachedAdapter == null) {
            this.cachedAdapter = new DefinedNameManager(this.host);
        }
        return this.cachedAdapter;
    }

    /**
     * The Enabled methods below test and set the same bits (256, 512 and 4096) as
     * isOption9/setOption9, isOption10/setOption10 and isOption13/setOption13, so each pair reads
     * and writes one value.
     */
    @Override
    public boolean isOption9Enabled() {
        if ((this.flags & 256) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOption10Enabled() {
        if ((this.flags & 512) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOption13Enabled() {
        if ((this.flags & 4096) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setOption9Enabled(boolean enabled) {
        if (enabled) {
            this.flags |= 256;
        } else {
            this.flags &= ~256;
        }
        saveFlags();
    }

    @Override
    public void setOption10Enabled(boolean enabled) {
        if (enabled) {
            this.flags |= 512;
        } else {
            this.flags &= ~512;
        }
        saveFlags();
    }

    @Override
    public void setOption13Enabled(boolean enabled) {
        if (enabled) {
            this.flags |= 4096;
        } else {
            this.flags &= ~4096;
        }
        saveFlags();
    }

    /**
     * Runs after every setter call, even when the bit already had the wanted value, so each call
     * writes the sheet and refreshes the view.
     */
    private void saveFlags() {
        SheetModel2 sheet = this.host.getSheet();
        Object meta = sheet.getProperty(201, 10);
        if (meta instanceof Long) {
            // flags go into the high word, the stored low word is kept
            sheet.setProperty(201, 10, (int) ((Long) meta & ~0L) | ((long) this.flags) << 32);
        } else {
            // Any stored value that is not a Long, including none, is replaced by the flags as an
            // int.
            sheet.setProperty(201, 10, this.flags);
        }
        // Refreshes the host view, then lets the handler in operation slot 0, if any, refresh its
        // state; a null handler skips that step.
        this.host.refresh();
        ProtectionHandler protectionSwitch = (ProtectionHandler) sheet.getOperations(0);
        if (protectionSwitch != null) {
            protectionSwitch.refreshState();
        }
    }
}
