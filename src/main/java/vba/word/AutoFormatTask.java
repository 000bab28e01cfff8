/*
 * Carries a table auto-format request as a Runnable, holding ten format arguments and a menu id
 * fixed at construction. autoFormat passes the arguments in order to table.autoFormat2.
 * Afterwards, for a nonzero menuId only, it calls EMenus.block with that id. run does no
 * formatting itself and hands this task to table.invoke.
 */
package vba.word;

import emo.enative.EMenus;

class AutoFormatTask implements Runnable {

    final Table table;

    private final Object
            formatArg1,
            formatArg2,
            formatArg3,
            formatArg4,
            formatArg5,
            formatArg6,
            formatArg7,
            formatArg8,
            formatArg9,
            formatArg10;

    private final int menuId;

    AutoFormatTask(Table table, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, int menuId) {
        this.table = table;
        this.formatArg1 = arg1;
        this.formatArg2 = arg2;
        this.formatArg3 = arg3;
        this.formatArg4 = arg4;
        this.formatArg5 = arg5;
        this.formatArg6 = arg6;
        this.formatArg7 = arg7;
        this.formatArg8 = arg8;
        this.formatArg9 = arg9;
        this.formatArg10 = arg10;
        this.menuId = menuId;
    }

    @Override
    public void run() {
        table.invoke(this, "runImpl", null, null);
    }

    public void autoFormat() {
        table.autoFormat2(formatArg1, formatArg2, formatArg3, formatArg4, formatArg5, formatArg6, formatArg7,
            formatArg8, formatArg9, formatArg10);
        
        if(menuId != 0) {
            EMenus.block(menuId);
        }
    }
}
