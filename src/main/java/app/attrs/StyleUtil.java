/*
 * Static helpers for attribute arrays. Each array is a short[] of triples: a key, then two shorts
 * that decodeValue joins into one int. Keys are kept in ascending order so that searchValue and
 * containsKey can binary-search them. Default values come from switch tables keyed by container
 * type in getDefaultAttr and getAttributeValue; type 7 goes to getCommonAttr, or to resolveAttr
 * when a sheet is at hand. putAttr, removeAttr and the merge and diff methods rebuild arrays
 * without breaking that order, and Integer.MIN_VALUE marks an absent value in lookups, defaults
 * and merges. Two lazily created static CellFormat buffers are shared by the style builders,
 * re-pointed at the caller's AttrTable on each use, and dropped by releaseCaches.
 */
package app.attrs;

import app.chart.style2.CharacterStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.format2.CellStyle2;
import app.office.format.OfficeConstants;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import text.lookup.ShortPairTable;

import java.awt.Color;
import java.util.ArrayList;

/**
 * All members are static and there is no instance state. The two buffer fields are the only
 * mutable state the class keeps between calls.
 */
public class StyleUtil {

    private static final int DEFAULT_INDEX = 53;

    /**
     * Lazily built CellFormat of type -1. It is created on first use by measureText or
     * createStyleFromCache and shared by both. Each caller re-points it at its own AttrTable
     * before use, because one instance serves every table. releaseCaches disposes it and sets it
     * back to null, so the next call builds a fresh one.
     */
    private static CellFormat bufferMinus1;

    /**
     * Lazily built CellFormat of type 19, shared by createStyledNode, createDefaultStyle and
     * createStyleFromAttrs. Like bufferMinus1 it carries whichever AttrTable the latest caller
     * set, so every user sets the table first. releaseCaches disposes it and clears the field.
     */
    private static CellFormat buffer19;

    /**
     * 获取指定类型下属性的默认值
     *
     * @return 返回默认值
     */
    public static int getDefaultAttr(int attr, int type) {
        // The outer switch picks one of eight inline tables by type; type 7 is the exception and
        // is handed to getCommonAttr. Within each table an unlisted key falls to its default
        // branch and yields Integer.MIN_VALUE, the same marker getValue returns for an absent key,
        // so callers can tell "no default" from a stored 0. Types not named in any case label,
        // such as 4, 5 or 20, use the last table. mergeAttrsFull calls this with type 0 as its
        // final fallback.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 23:
            case 25:
                switch (attr) {
                    // -2147483647 is Integer.MIN_VALUE + 1, one above the absent-value marker, so
                    // a caller testing for Integer.MIN_VALUE sees a present value for these six
                    // keys. They map to this number in every table of this class. resolveAttr
                    // alone replaces -303 and -299 with the sheet's base colors, and falls back to
                    // this number when a color is null.
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    // -486 and -142 have a default only in this group among the getDefaultAttr
                    // tables. For every other type they reach the default branch and return
                    // Integer.MIN_VALUE. getAttributeValue's table for these same six types lists
                    // them too.
                    case -486:
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                    case -142:
                        return 0;
                    // -483 and -482 are listed only in this group and in getAttributeValue's table
                    // for the same types, giving 1 in both. -65, -56 and -1 also give 1 here.
                    case -483:
                    case -482:
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -65:
                    case -56:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    // -462 and -275 give 100 in every table of this class, resolveAttr included.
                    case -462:
                    case -275:
                        return 100;
                    // -406 depends on the type across the tables. It is 2100 for this group, for
                    // types 6 to 30, 12, 13 and 19, for type 7 and for unlisted types. It is 7200
                    // for types 8, 9, 10 and 14, and 2700 for type 11.
                    case -406:
                        return 2100;
                    // -405 and -36 give 1 only in this group; every other getDefaultAttr table and
                    // getCommonAttr give them 0. getAttributeValue, for these same types, returns
                    // 0 for -405 but 1 for -36.
                    case -405:
                    case -36:
                        return 1;
                    // Here -401, -45 and -44 share 9000, and -400, -47 and -46 share 7200. Most
                    // other tables give these keys 0 or the 360/720 pair, and getCommonAttr
                    // computes them from DlgUtility.POINT_TO_PIXEL.
                    case -401:
                    case -45:
                    case -44:
                        return 9000;
                    case -400:
                    case -47:
                        return 7200;
                    // -398 and -397 give 2 in every getDefaultAttr table, while
                    // getAttributeValue's table for these types gives 1. -385 and -331 appear only
                    // in this group, with 2.
                    case -398:
                    case -397:
                    case -385:
                    case -331:
                        return 2;
                    // -396 gives 3 only here and for type 13; the other tables give 0.
                    case -396:
                        return 3;
                    case -395:
                    case -394:
                    case -390:
                    case -388:
                    case -382:
                    case -376:
                    case -375:
                    case -374:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case -2:
                    // 16369 and 16370, like 16040 and 16043 further down, are the only positive
                    // keys in getDefaultAttr, and all four default to 0 in every table.
                    case 16369:
                    case 16370:
                        return 0;
                    case -386:
                    case -332:
                    case -20:
                    case -19:
                        return 0;
                    // -372 gives 1 only here and for type 13; every other table gives 0.
                    case -372:
                        return 1;
                    case -365:
                    case -363:
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case -282:
                    case 16040:
                    case 16043:
                        return 0;
                    case -361:
                        return 0;
                    // -359 (9) and -361 (0) are listed only in this group among the getDefaultAttr
                    // tables. getStepCount gives both keys 3.
                    case -359:
                        return 9;
                    case -357:
                        return 5;
                    case -333:
                        return 0;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -319:
                        return 1;
                    // -318 gives 53 for this group and type 13, and 5 for types 8, 9, 10, 11 and
                    // 14. Every other type gets 1, including type 7 through getCommonAttr.
                    case -318:
                        return 53;
                    case -317:
                        return 4;
                    // -304 and -302 give 10500 here and for types 12 and 13, and 12000 for most
                    // other types. resolveAttr reaches the same scale from a font size through
                    // fontSize * 1000, so a 10.5 size maps to 10500.
                    case -304:
                    case -302:
                        return 10500;
                    case -290:
                    case -24:
                    case -23:
                        return 100;
                    case -288:
                        return 0;
                    // -268 gives 1033 and -11 gives 1430 in every table of this class.
                    case -268:
                        return 1033;
                    case -46:
                        return 7200;
                    case -42:
                        return 0;
                    case -41:
                        return 4255;
                    case -40:
                        return 4960;
                    case -35:
                        return 34;
                    case -33:
                        return 42;
                    case -31:
                        return 9;
                    // -30 and -29 carry 59535 and 84195 only for this group and type 13. Every
                    // other table returns Integer.MAX_VALUE for both.
                    case -30:
                        return 59535;
                    case -29:
                        return 84195;
                    // -26 and -25 give 400 here, while -24 and -23 give 100. The other tables
                    // return 24 for all four keys.
                    case -26:
                    case -25:
                        return 400;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    // An unlisted key returns Integer.MIN_VALUE, meaning this type has no default
                    // for it.
                    default:
                        return Integer.MIN_VALUE;
                }
            // Types 6, 15, 16, 17, 18, 27 and 30 share this table. Every key of the size group
            // -401, -400, -47, -46, -45 and -44 is 0 here. -58 gives 1, as it also does for types
            // 8, 9, 10, 11 and 14.
            case 6:
            case 15:
            case 16:
            case 17:
            case 18:
            case 27:
            case 30:
                switch (attr) {
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -396:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -288:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -388:
                    case -41:
                        return 0;
                    case -372:
                    case -40:
                        return 0;
                    case -365:
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                    case -65:
                    case -56:
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        // Type 30 alone in this group gets 10000; the others get 12000.
                        // getAttributeValue returns 11000 for type 30 on these keys, so the two
                        // methods give different numbers for that type.
                        return type == 30 ? 10000 : 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -58:
                        return 1;
                    case -46:
                        return 0;
                    case -45:
                    case -44:
                        return 0;
                    case -42:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        // Integer.MAX_VALUE is a stored value here, not a marker; only
                        // Integer.MIN_VALUE means absent.
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Type 7 has no inline table: getCommonAttr answers for it. resolveAttr uses that same
            // table when it cannot reach a sheet view.
            case 7:
                return getCommonAttr(attr, type);
            // Types 8, 9 and 11 share this table. -703 gives 1 for these types and for 10, 12 and
            // 14, and is unlisted elsewhere in getDefaultAttr. The size keys use 360 for -400, -47
            // and -46, and 720 for -45 and -44.
            case 8:
            case 9:
            case 11:
                switch (attr) {
                    case -703:
                        return 1;
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        // Type 11 is the only one in this group with 2700; types 8 and 9 fall
                        // through to 7200.
                        if (type == 11) {
                            return 2700;
                        }
                        return 7200;
                    case -405:
                    case -396:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 360;
                    case -398:
                    case -397:
                        return 2;
                    case -388:
                    case -288:
                    case -32:
                        return 0;
                    case -372:
                    case -41:
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    // -318 gives 5 and -317 gives 2 only for types 8, 9, 10, 11 and 14. The other
                    // tables give -318 either 53 or 1, and -317 4.
                    case -318:
                        return 5;
                    case -317:
                        return 2;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -65:
                    case -56:
                        return 1;
                    case -58:
                        return 1;
                    case -46:
                        return 360;
                    case -45:
                    case -44:
                        return 720;
                    case -42:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                    case -20:
                    case -19:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Types 10 and 14 share this table. It matches the table for 8, 9 and 11, except that
            // -406 is always 7200 and every size key (-400, -47, -46, -45, -44) is 0.
            case 10:
            case 14:
                switch (attr) {
                    case -703:
                        return 1;
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 7200;
                    case -405:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -396:
                        return 0;
                    case -388:
                    case -372:
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                        return 5;
                    case -317:
                        return 2;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -65:
                    case -56:
                        return 1;
                    case -58:
                        return 1;
                    case -46:
                        return 0;
                    case -45:
                    case -44:
                        return 0;
                    case -42:
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Type 12 has its own table. Here -1 gives 0, where the other inline tables give 1,
            // and -65 and -56 sit with the keys that give 1. -406 is 2100 and -304/-302 10500, as
            // in the table for types 0 to 3.
            case 12:
                switch (attr) {
                    case -703:
                        return 1;
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -65:
                    case -56:
                    case -39:
                    case -22:
                    case -18:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -396:
                        if (type == 13) {
                            return 3;
                        }
                        return 0;
                    case -388:
                    case -45:
                    case -44:
                        return 0;
                    case -372:
                        if (type == 13) {
                            return 1;
                        }
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                        if (type == 13) {
                            return 53;
                        }
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        return 10500;
                    case -290:
                        return 100;
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -268:
                        return 1033;
                    case -46:
                        return 0;
                    case -42:
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    // -1 is 0 here and in getCommonAttr, but 1 in every other getDefaultAttr
                    // table.
                    case -1:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Type 13 takes 3, 1 and 53 for -396, -372 and -318, and 59535/84195 for -30/-29, as
            // the first table does. Its size values, 360 and 720, match the table for types 8, 9
            // and 11.
            case 13:
                switch (attr) {
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -65:
                    case -56:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 360;
                    case -398:
                    case -397:
                        return 2;
                    case -396:
                        if (type == 13) {
                            return 3;
                        }
                        return 0;
                    case -388:
                        return 0;
                    case -372:
                        if (type == 13) {
                            return 1;
                        }
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                        if (type == 13) {
                            return 53;
                        }
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        return 10500;
                    case -290:
                        return 100;
                    case -288:
                    case -20:
                    case -19:
                        return 0;
                    case -268:
                        return 1033;
                    case -46:
                        return 360;
                    case -45:
                    case -44:
                        return 720;
                    case -42:
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return 59535;
                    case -29:
                        return 84195;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Type 19 follows the table for types 6 to 30, but -304/-302 is fixed at 12000. It has
            // no entry for -58, which therefore returns Integer.MIN_VALUE.
            case 19:
                switch (attr) {
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -396:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -388:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -372:
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -365:
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -363:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                    case -65:
                    case -56:
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -46:
                        return 0;
                    case -45:
                    case -44:
                        return 0;
                    case -42:
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            // Every type without its own case uses this table, including any negative type. Its
            // values largely match the table for types 8, 9 and 11, but -406 is 2100, -318 is 1
            // and -317 is 4, and -703 and -58 are not listed.
            default:
                switch (attr) {
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -396:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 360;
                    case -398:
                    case -397:
                        return 2;
                    case -388:
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -372:
                    case -41:
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                    case -65:
                    case -56:
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -46:
                        return 360;
                    case -45:
                    case -44:
                        return 720;
                    case -42:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -11:
                        return 1430;
                    case -8:
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
        }
    }

    /**
     * Type-independent table. It answers for type 7 in getDefaultAttr and stands in for
     * resolveAttr when the document holds no sheet view. Its entries follow the shared pattern,
     * but -374 and -333 give 1, -1 gives 0, and four size keys are computed from
     * DlgUtility.POINT_TO_PIXEL instead of being fixed.
     */
    private static int getCommonAttr(int _nAttr, int _cType) {
        switch (_nAttr) {
            case -519:
            case -303:
            case -299:
            case -229:
            case -212:
            case -204:
                return -2147483647;
            case -467:
            case -466:
            case -465:
            case -464:
            case -463:
            case -461:
            case -145:
            case -144:
                return 0;
            case -462:
            case -275:
                return 100;
            case -406:
                return 2100;
            case -405:
            case -396:
            case -395:
            case -394:
            case -390:
            case -376:
            case -375:
            case -351:
            case -349:
            case -347:
            case -309:
            case -308:
            case -279:
            case -272:
            case -265:
            case -50:
            case -43:
            case -38:
            case -37:
            case -36:
            case -28:
            case -27:
            case -21:
            case -17:
            case -16:
            case 16369:
            case 16370:
                return 0;
            case -402:
            case -399:
            case -392:
            case -391:
            case -373:
            case -364:
            case -360:
            case -358:
            case -350:
            case -348:
            case -289:
            case -39:
            case -22:
            case -18:
                return 1;
            case -401:
                return 0;
            case -400:
            case -47:
                // The cast truncates the float quotient toward zero. For a ratio of 1.5, 100 / 1.5
                // = 66.67 becomes 66. -46 uses the same formula, while -45 and -44 put 300 and 400
                // in the numerator, so they scale three and four times as large before truncation.
                return (int) (100.0F / DlgUtility.POINT_TO_PIXEL);
            case -398:
            case -397:
                return 2;
            case -388:
            case -372:
            case -363:
                return 0;
            case -374:
            case -333:
                return 1;
            case -365:
                return 0;
            case -362:
            case -328:
            case -327:
            case -326:
            case -325:
            case -324:
            case -323:
            case -322:
            case -321:
            case -319:
            case -306:
            case -305:
            case -301:
            case -298:
            case -297:
            case -296:
            case -295:
            case -294:
            case -293:
            case -292:
            case -284:
            case -283:
            case 16040:
            case 16043:
                return 0;
            case -357:
                return 5;
            case -329:
                return 0;
            case -320:
                return 6;
            case -318:
            case -65:
            case -56:
                return 1;
            case -317:
                return 4;
            case -304:
            case -302:
                return 12000;
            case -290:
                return 100;
            case -288:
            case -32:
            case -20:
            case -19:
                return 0;
            case -268:
                return 1033;
            case -46:
                return (int) (100.0F / DlgUtility.POINT_TO_PIXEL);
            case -45:
                return (int) (300.0F / DlgUtility.POINT_TO_PIXEL);
            case -44:
                return (int) (400.0F / DlgUtility.POINT_TO_PIXEL);
            case -42:
                return 0;
            case -41:
                return 0;
            case -40:
                return 0;
            case -35:
                return 0;
            case -34:
                return 0;
            case -33:
                return 0;
            case -31:
                return 9;
            case -30:
                return Integer.MAX_VALUE;
            case -29:
                return Integer.MAX_VALUE;
            case -26:
            case -25:
            case -24:
            case -23:
                return 24;
            case -11:
                return 1430;
            case -8:
                return 0;
            case -1:
                return 0;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * 根据当前单元格显示属性来决定适合的默认值
     */
    private static int resolveAttr(int _nAttr, int _cType, DocumentModel docSheet) {
        // Reads the sheet's base CellStyle2, so the font size, color, weight and font-name keys
        // reflect the sheet rather than fixed numbers; all other keys keep fixed values. docSheet
        // and its document are dereferenced before any check, so a null at either step throws.
        // getAttrTable is read up front but used only by keys 106 to 108.
        SpreadsheetView book = null;
        DoorData doorData = docSheet.getDocument().getContent();
        AttrTable spreadSheetAttrTable = docSheet.getAttrTable();
        if (doorData instanceof SheetContent) {
            book = ((SheetContent) doorData).getSheet();
        }
        // Without a SheetContent, or when it yields no sheet, the type-only table answers. On this
        // path keys 106 to 108 return Integer.MIN_VALUE, because getCommonAttr does not list them.
        if (book == null) {
            return getCommonAttr(_nAttr, _cType);
        }
        // The base style is dereferenced only by the font and color keys, so the fixed keys give
        // the same answers whatever getBaseStyle returns.
        CellStyle2 d = book.getBaseStyle();
        switch (_nAttr) {
            case -519:
            case -229:
            case -212:
            case -204:
                return -2147483647;
            case -467:
            case -466:
            case -465:
            case -464:
            case -463:
            case -461:
            case -145:
            case -144:
                return 0;
            case -462:
            case -275:
                return 100;
            case -406:
                return 2100;
            case -405:
            case -396:
            case -395:
            case -394:
            case -390:
            case -376:
            case -375:
            case -351:
            case -349:
            case -347:
            case -309:
            case -308:
            case -279:
            case -272:
            case -265:
            case -50:
            case -43:
            case -38:
            case -37:
            case -36:
            case -28:
            case -27:
            case -21:
            case -17:
            case -16:
            case 16369:
            case 16370:
                return 0;
            case -402:
            case -399:
            case -392:
            case -391:
            case -373:
            case -364:
            case -360:
            case -358:
            case -350:
            case -348:
            case -289:
            case -39:
            case -22:
            case -18:
                return 1;
            case -401:
                return 0;
            case -400:
            case -47:
                return (int) (100.0F / DlgUtility.POINT_TO_PIXEL);
            case -398:
            case -397:
                return 2;
            case -388:
            case -372:
            case -363:
                return 0;
            case -374:
            case -333:
                return 1;
            case -365:
                return 0;
            case -362:
            case -328:
            case -327:
            case -326:
            case -325:
            case -324:
            case -323:
            case -322:
            case -321:
            case -319:
            case -296:
            case -294:
            case -293:
            case -292:
            case 16040:
            case 16043:
                return 0;
            case -357:
                return 5;
            case -329:
                return 0;
            case -320:
                return 6;
            case -318:
            case -65:
            case -56:
                return 1;
            case -317:
                return 4;
            case -306:
            case -284:
                return 0;
            case -305:
            case -283:
                return 0;
            case -304:
            case -302:
                // Converts the base font size to the thousandths scale used by the fixed tables.
                // The cast truncates, so 10.5 gives 10500 and 11 gives 11000.
                return (int) (d.fontSize * 1000.0F);
            case -303:
                // java.awt.Color.getRGB packs alpha and RGB into one int, so an opaque color is a
                // negative int. A missing color gives Integer.MIN_VALUE + 1, the value the fixed
                // tables use for these keys.
                return d.fontColor != null ? d.fontColor.getRGB() : -2147483647;
            case -301:
                // -301, -298, -297 and -295 return the base style's stored ints with no
                // conversion, so they carry whatever encoding CellStyle2 uses.
                return d.fontStyle;
            case -299:
                return d.backgroundColor != null ? d.backgroundColor.getRGB() : -2147483647;
            case -298:
                return d.bold;
            case -297:
                return d.italic;
            case -295:
                return d.underline;
            case -290:
                return 100;
            case -288:
            case -32:
            case -20:
            case -19:
                return 0;
            case -268:
                return 1033;
            case -46:
                return (int) (100.0F / DlgUtility.POINT_TO_PIXEL);
            case -45:
                return (int) (300.0F / DlgUtility.POINT_TO_PIXEL);
            case -44:
                return (int) (400.0F / DlgUtility.POINT_TO_PIXEL);
            case -42:
                // -42 and -8 choose between two values through isFlagEnabled. It returns false for
                // any document, so both give 0 here.
                if (isFlagEnabled(docSheet)) {
                    return 2;
                }
                return 0;
            case -41:
                return 0;
            case -40:
                return 0;
            case -35:
                return 0;
            case -34:
                return 0;
            case -33:
                return 0;
            case -31:
                return 9;
            case -30:
                return Integer.MAX_VALUE;
            case -29:
                return Integer.MAX_VALUE;
            case -26:
            case -25:
            case -24:
            case -23:
                return 24;
            case -11:
                return 1430;
            case -8:
                if (isFlagEnabled(docSheet)) {
                    return 1;
                }
                return 0;
            case -1:
                return 0;
            case 106:
                // Keys 106 and 107 both register the base font name, and 108 the Asian font name,
                // in the sheet's attribute table under 536870972, and return what addObject
                // returns. Reading these defaults therefore writes to the table, and
                // spreadSheetAttrTable must be non-null for them.
                return spreadSheetAttrTable.addObject(d.fontName, 536870972);
            case 107:
                return spreadSheetAttrTable.addObject(d.fontName, 536870972);
            case 108:
                return spreadSheetAttrTable.addObject(d.asianFontName, 536870972);
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * 获取默认值
     */
    public static int getAttributeValue(int attr, int cType, DocumentModel ds) {
        // Routes by type. Type 7 goes to resolveAttr, and types 19, 13 and 12 each have a table
        // inside this block. Inside the nested block, unlisted types, then 8, 9 and 11, then 10
        // and 14 get their own tables, and the 6 to 30 group shares the table after it. Types 0,
        // 1, 2, 3, 23 and 25 skip the whole block for the last table, the only one that reads the
        // view and SheetFormulaUtil.
        if (cType != 0 && cType != 2 && cType != 1 && cType != 3 && cType != 23 && cType != 25) {
            if (cType == 7) {
                // Type 7 is the only route that dereferences ds unconditionally, so it needs a
                // document model. The other types accept a null ds.
                return resolveAttr(attr, cType, ds);
            }
            if (cType == 19) {
                switch (attr) {
                    // -686 sits with -26 to -23 at 24 in every inline table of this method except
                    // the last, which gives -686, -24 and -23 the value 100. getDefaultAttr never
                    // lists -686, so it returns Integer.MIN_VALUE there.
                    case -686:
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 2100;
                    case -405:
                    case -396:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -388:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -372:
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -365:
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -363:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                    case -65:
                    case -56:
                        return 1;
                    case -317:
                        return 4;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -46:
                        return 0;
                    case -45:
                    case -44:
                        return 0;
                    case -42:
                        // Unlike getDefaultAttr's type 19 table, -42 and -8 here depend on
                        // isFlagEnabled(ds), giving 2 and 1 when it is true and 0 otherwise.
                        if (isFlagEnabled(ds)) {
                            return 2;
                        }
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -11:
                        return 1430;
                    case -8:
                        if (isFlagEnabled(ds)) {
                            return 1;
                        }
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            }
            // Types of the 6 to 30 group skip this block and reach the shared table after it.
            if (cType != 6 && cType != 15 && cType != 16 && cType != 17 && cType != 18 && cType != 27 && cType != 30) {
                // Type 13 gets the same numbers as in getDefaultAttr's type 13 table, plus -686.
                // -329, -42 and -8 are switched by isFlagEnabled.
                if (cType == 13) {
                    switch (attr) {
                        case -686:
                        case -26:
                        case -25:
                        case -24:
                        case -23:
                            return 24;
                        case -519:
                        case -303:
                        case -299:
                        case -229:
                        case -212:
                        case -204:
                            return -2147483647;
                        case -467:
                        case -466:
                        case -465:
                        case -464:
                        case -463:
                        case -461:
                        case -145:
                        case -144:
                            return 0;
                        case -462:
                        case -275:
                            return 100;
                        case -406:
                            return 2100;
                        case -405:
                        case -395:
                        case -394:
                        case -390:
                        case -376:
                        case -375:
                        case -365:
                        case -351:
                        case -349:
                        case -347:
                        case -309:
                        case -308:
                        case -279:
                        case -272:
                        case -265:
                        case -50:
                        case -43:
                        case -38:
                        case -37:
                        case -36:
                        case -28:
                        case -27:
                        case -21:
                        case -17:
                        case -16:
                        case 16369:
                        case 16370:
                            return 0;
                        case -404:
                            return 0;
                        case -403:
                            return 0;
                        case -402:
                        case -399:
                        case -392:
                        case -391:
                        case -374:
                        case -373:
                        case -364:
                        case -360:
                        case -358:
                        case -350:
                        case -348:
                        case -289:
                        case -65:
                        case -56:
                        case -39:
                        case -22:
                        case -18:
                        case -1:
                            return 1;
                        case -401:
                            return 0;
                        case -400:
                        case -47:
                            return 360;
                        case -398:
                        case -397:
                            return 2;
                        case -396:
                            if (cType == 13) {
                                return 3;
                            }
                            return 0;
                        case -388:
                            return 0;
                        case -372:
                            if (cType == 13) {
                                return 1;
                            }
                            return 0;
                        case -363:
                            return 0;
                        case -362:
                        case -328:
                        case -327:
                        case -326:
                        case -325:
                        case -324:
                        case -323:
                        case -322:
                        case -321:
                        case -319:
                        case -306:
                        case -305:
                        case -301:
                        case -298:
                        case -297:
                        case -296:
                        case -295:
                        case -294:
                        case -293:
                        case -292:
                        case -284:
                        case -283:
                        case 16040:
                        case 16043:
                            return 0;
                        case -357:
                            return 5;
                        // -329 is 0 in every getDefaultAttr table but follows isFlagEnabled in
                        // most tables of this method.
                        case -329:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -320:
                            return 6;
                        case -318:
                            if (cType == 13) {
                                return 53;
                            }
                            return 1;
                        case -317:
                            return 4;
                        case -304:
                        case -302:
                            return 10500;
                        case -290:
                            return 100;
                        case -288:
                        case -20:
                        case -19:
                            return 0;
                        case -268:
                            return 1033;
                        case -46:
                            return 360;
                        case -45:
                        case -44:
                            return 720;
                        case -42:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -41:
                            return 0;
                        case -40:
                            return 0;
                        case -35:
                            return 0;
                        case -34:
                            return 0;
                        case -33:
                            return 0;
                        case -31:
                            return 9;
                        case -30:
                            return 59535;
                        case -29:
                            return 84195;
                        case -11:
                            return 1430;
                        case -8:
                            if (isFlagEnabled(ds)) {
                                return 1;
                            }
                            return 0;
                        default:
                            return Integer.MIN_VALUE;
                    }
                }
                // Type 12 follows getDefaultAttr's type 12 table, with -686 added and -329, -42
                // and -8 switched by isFlagEnabled. -1 again gives 0.
                if (cType == 12) {
                    switch (attr) {
                        case -686:
                        case -26:
                        case -25:
                        case -24:
                        case -23:
                            return 24;
                        case -519:
                        case -303:
                        case -299:
                        case -229:
                        case -212:
                        case -204:
                            return -2147483647;
                        case -467:
                        case -466:
                        case -465:
                        case -464:
                        case -463:
                        case -461:
                        case -145:
                        case -144:
                            return 0;
                        case -462:
                        case -275:
                            return 100;
                        case -406:
                            return 2100;
                        case -405:
                        case -395:
                        case -394:
                        case -390:
                        case -376:
                        case -375:
                        case -365:
                        case -351:
                        case -349:
                        case -347:
                        case -309:
                        case -308:
                        case -279:
                        case -272:
                        case -265:
                        case -50:
                        case -43:
                        case -38:
                        case -37:
                        case -36:
                        case -28:
                        case -27:
                        case -21:
                        case -17:
                        case -16:
                        case 16369:
                        case 16370:
                            return 0;
                        case -404:
                            return 0;
                        case -403:
                            return 0;
                        case -402:
                        case -399:
                        case -392:
                        case -391:
                        case -374:
                        case -373:
                        case -364:
                        case -360:
                        case -358:
                        case -350:
                        case -348:
                        case -289:
                        case -65:
                        case -56:
                        case -39:
                        case -22:
                        case -18:
                            return 1;
                        case -401:
                            return 0;
                        case -400:
                        case -47:
                            return 0;
                        case -398:
                        case -397:
                            return 2;
                        case -396:
                            if (cType == 13) {
                                return 3;
                            }
                            return 0;
                        case -388:
                        case -45:
                        case -44:
                            return 0;
                        case -372:
                            if (cType == 13) {
                                return 1;
                            }
                            return 0;
                        case -363:
                            return 0;
                        case -362:
                        case -328:
                        case -327:
                        case -326:
                        case -325:
                        case -324:
                        case -323:
                        case -322:
                        case -321:
                        case -319:
                        case -306:
                        case -305:
                        case -301:
                        case -298:
                        case -297:
                        case -296:
                        case -295:
                        case -294:
                        case -293:
                        case -292:
                        case -284:
                        case -283:
                        case 16040:
                        case 16043:
                            return 0;
                        case -357:
                            return 5;
                        case -329:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -320:
                            return 6;
                        case -318:
                            if (cType == 13) {
                                return 53;
                            }
                            return 1;
                        case -317:
                            return 4;
                        case -304:
                        case -302:
                            return 10500;
                        case -290:
                            return 100;
                        case -288:
                        case -32:
                        case -20:
                        case -19:
                            return 0;
                        case -268:
                            return 1033;
                        case -46:
                            return 0;
                        case -42:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -41:
                            return 0;
                        case -40:
                            return 0;
                        case -35:
                            return 0;
                        case -34:
                            return 0;
                        case -33:
                            return 0;
                        case -31:
                            return 9;
                        case -30:
                            return Integer.MAX_VALUE;
                        case -29:
                            return Integer.MAX_VALUE;
                        case -11:
                            return 1430;
                        case -8:
                            if (isFlagEnabled(ds)) {
                                return 1;
                            }
                            return 0;
                        case -1:
                            return 0;
                        default:
                            return Integer.MIN_VALUE;
                    }
                }
                // Types 10 and 14 skip this block for the table after it. Inside, types 8, 9 and
                // 11 take the second table and every other remaining type the first.
                if (cType != 14 && cType != 10) {
                    if (cType != 11 && cType != 8 && cType != 9) {
                        // Fallback table for types with no case elsewhere, such as 4 or 20. -329
                        // and -42 follow isFlagEnabled here, but -8 is fixed at 0, unlike in the
                        // tables for types 8, 9, 11 and 10, 14.
                        switch (attr) {
                            case -686:
                            case -26:
                            case -25:
                            case -24:
                            case -23:
                                return 24;
                            case -519:
                            case -303:
                            case -299:
                            case -229:
                            case -212:
                            case -204:
                                return -2147483647;
                            case -467:
                            case -466:
                            case -465:
                            case -464:
                            case -463:
                            case -461:
                            case -145:
                            case -144:
                                return 0;
                            case -462:
                            case -275:
                                return 100;
                            case -406:
                                return 2100;
                            case -405:
                            case -396:
                            case -395:
                            case -394:
                            case -390:
                            case -376:
                            case -375:
                            case -365:
                            case -351:
                            case -349:
                            case -347:
                            case -309:
                            case -308:
                            case -279:
                            case -272:
                            case -265:
                            case -50:
                            case -43:
                            case -38:
                            case -37:
                            case -36:
                            case -28:
                            case -27:
                            case -21:
                            case -17:
                            case -16:
                            case 16369:
                            case 16370:
                                return 0;
                            case -404:
                                return 0;
                            case -403:
                                return 0;
                            case -402:
                            case -399:
                            case -392:
                            case -391:
                            case -374:
                            case -373:
                            case -364:
                            case -360:
                            case -358:
                            case -350:
                            case -348:
                            case -289:
                            case -39:
                            case -22:
                            case -18:
                            case -1:
                                return 1;
                            case -401:
                                return 0;
                            case -400:
                            case -47:
                                return 360;
                            case -398:
                            case -397:
                                return 2;
                            case -388:
                            case -288:
                            case -32:
                            case -20:
                            case -19:
                                return 0;
                            case -372:
                            case -41:
                                return 0;
                            case -363:
                                return 0;
                            case -362:
                            case -328:
                            case -327:
                            case -326:
                            case -325:
                            case -324:
                            case -323:
                            case -322:
                            case -321:
                            case -319:
                            case -306:
                            case -305:
                            case -301:
                            case -298:
                            case -297:
                            case -296:
                            case -295:
                            case -294:
                            case -293:
                            case -292:
                            case -284:
                            case -283:
                            case 16040:
                            case 16043:
                                return 0;
                            case -357:
                                return 5;
                            case -329:
                                if (isFlagEnabled(ds)) {
                                    return 2;
                                }
                                return 0;
                            case -320:
                                return 6;
                            case -318:
                            case -65:
                            case -56:
                                return 1;
                            case -317:
                                return 4;
                            case -304:
                            case -302:
                                return 12000;
                            case -290:
                                return 100;
                            case -268:
                                return 1033;
                            case -46:
                                return 360;
                            case -45:
                            case -44:
                                return 720;
                            case -42:
                                if (isFlagEnabled(ds)) {
                                    return 2;
                                }
                                return 0;
                            case -40:
                                return 0;
                            case -35:
                                return 0;
                            case -34:
                                return 0;
                            case -33:
                                return 0;
                            case -31:
                                return 9;
                            case -30:
                                return Integer.MAX_VALUE;
                            case -29:
                                return Integer.MAX_VALUE;
                            case -11:
                                return 1430;
                            case -8:
                                return 0;
                            default:
                                return Integer.MIN_VALUE;
                        }
                    }
                    // Types 8, 9 and 11. Here -56 gives 0, while getDefaultAttr gives it 1 for the
                    // same types; -65 and -58 stay at 1.
                    switch (attr) {
                        case -686:
                        case -26:
                        case -25:
                        case -24:
                        case -23:
                            return 24;
                        case -519:
                        case -303:
                        case -299:
                        case -229:
                        case -212:
                        case -204:
                            return -2147483647;
                        case -467:
                        case -466:
                        case -465:
                        case -464:
                        case -463:
                        case -461:
                        case -145:
                        case -144:
                            return 0;
                        case -462:
                        case -275:
                            return 100;
                        case -406:
                            if (cType == 11) {
                                return 2700;
                            }
                            return 7200;
                        case -405:
                        case -396:
                        case -395:
                        case -394:
                        case -390:
                        case -376:
                        case -375:
                        case -365:
                        case -351:
                        case -349:
                        case -347:
                        case -309:
                        case -308:
                        case -279:
                        case -272:
                        case -265:
                        case -50:
                        case -43:
                        case -38:
                        case -37:
                        case -36:
                        case -28:
                        case -27:
                        case -21:
                        case -17:
                        case -16:
                        case 16369:
                        case 16370:
                            return 0;
                        case -404:
                            return 0;
                        case -403:
                            return 0;
                        case -402:
                        case -399:
                        case -392:
                        case -391:
                        case -374:
                        case -373:
                        case -364:
                        case -360:
                        case -358:
                        case -350:
                        case -348:
                        case -289:
                        case -39:
                        case -22:
                        case -18:
                        case -1:
                            return 1;
                        case -401:
                            return 0;
                        case -400:
                        case -47:
                            return 360;
                        case -398:
                        case -397:
                            return 2;
                        case -388:
                        case -288:
                        case -32:
                            return 0;
                        case -372:
                        case -41:
                            return 0;
                        case -363:
                            return 0;
                        case -362:
                        case -328:
                        case -327:
                        case -326:
                        case -325:
                        case -324:
                        case -323:
                        case -322:
                        case -321:
                        case -319:
                        case -306:
                        case -305:
                        case -301:
                        case -298:
                        case -297:
                        case -296:
                        case -295:
                        case -294:
                        case -293:
                        case -292:
                        case -284:
                        case -283:
                        case 16040:
                        case 16043:
                            return 0;
                        case -357:
                            return 5;
                        case -329:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -320:
                            return 6;
                        case -318:
                            return 5;
                        case -317:
                            return 2;
                        case -304:
                        case -302:
                            return 12000;
                        case -290:
                            return 100;
                        case -268:
                            return 1033;
                        case -65:
                            return 1;
                        case -58:
                            return 1;
                        case -56:
                            return 0;
                        case -46:
                            return 360;
                        case -45:
                        case -44:
                            return 720;
                        case -42:
                            if (isFlagEnabled(ds)) {
                                return 2;
                            }
                            return 0;
                        case -40:
                            return 0;
                        case -35:
                            return 0;
                        case -34:
                            return 0;
                        case -33:
                        case -20:
                        case -19:
                            return 0;
                        case -31:
                            return 9;
                        case -30:
                            return Integer.MAX_VALUE;
                        case -29:
                            return Integer.MAX_VALUE;
                        case -11:
                            return 1430;
                        case -8:
                            if (isFlagEnabled(ds)) {
                                return 1;
                            }
                            return 0;
                        default:
                            return Integer.MIN_VALUE;
                    }
                }
                // Types 10 and 14: -406 is fixed at 7200, every size key is 0, and -56 is 0 as in
                // the table above.
                switch (attr) {
                    case -686:
                    case -26:
                    case -25:
                    case -24:
                    case -23:
                        return 24;
                    case -519:
                    case -303:
                    case -299:
                    case -229:
                    case -212:
                    case -204:
                        return -2147483647;
                    case -467:
                    case -466:
                    case -465:
                    case -464:
                    case -463:
                    case -461:
                    case -145:
                    case -144:
                        return 0;
                    case -462:
                    case -275:
                        return 100;
                    case -406:
                        return 7200;
                    case -405:
                    case -395:
                    case -394:
                    case -390:
                    case -376:
                    case -375:
                    case -365:
                    case -351:
                    case -349:
                    case -347:
                    case -309:
                    case -308:
                    case -279:
                    case -272:
                    case -265:
                    case -50:
                    case -43:
                    case -38:
                    case -37:
                    case -36:
                    case -28:
                    case -27:
                    case -21:
                    case -17:
                    case -16:
                    case 16369:
                    case 16370:
                        return 0;
                    case -404:
                        return 0;
                    case -403:
                        return 0;
                    case -402:
                    case -399:
                    case -392:
                    case -391:
                    case -374:
                    case -373:
                    case -364:
                    case -360:
                    case -358:
                    case -350:
                    case -348:
                    case -289:
                    case -39:
                    case -22:
                    case -18:
                    case -1:
                        return 1;
                    case -401:
                        return 0;
                    case -400:
                    case -47:
                        return 0;
                    case -398:
                    case -397:
                        return 2;
                    case -396:
                        return 0;
                    case -388:
                    case -372:
                    case -288:
                    case -32:
                    case -20:
                    case -19:
                        return 0;
                    case -363:
                        return 0;
                    case -362:
                    case -328:
                    case -327:
                    case -326:
                    case -325:
                    case -324:
                    case -323:
                    case -322:
                    case -321:
                    case -319:
                    case -306:
                    case -305:
                    case -301:
                    case -298:
                    case -297:
                    case -296:
                    case -295:
                    case -294:
                    case -293:
                    case -292:
                    case -284:
                    case -283:
                    case 16040:
                    case 16043:
                        return 0;
                    case -357:
                        return 5;
                    case -329:
                        if (isFlagEnabled(ds)) {
                            return 2;
                        }
                        return 0;
                    case -320:
                        return 6;
                    case -318:
                        return 5;
                    case -317:
                        return 2;
                    case -304:
                    case -302:
                        return 12000;
                    case -290:
                        return 100;
                    case -268:
                        return 1033;
                    case -65:
                        return 1;
                    case -58:
                        return 1;
                    case -56:
                        return 0;
                    case -46:
                        return 0;
                    case -45:
                    case -44:
                        return 0;
                    case -42:
                        if (isFlagEnabled(ds)) {
                            return 2;
                        }
                        return 0;
                    case -41:
                        return 0;
                    case -40:
                        return 0;
                    case -35:
                        return 0;
                    case -34:
                        return 0;
                    case -33:
                        return 0;
                    case -31:
                        return 9;
                    case -30:
                        return Integer.MAX_VALUE;
                    case -29:
                        return Integer.MAX_VALUE;
                    case -11:
                        return 1430;
                    case -8:
                        if (isFlagEnabled(ds)) {
                            return 1;
                        }
                        return 0;
                    default:
                        return Integer.MIN_VALUE;
                }
            }
            // Types 6, 15, 16, 17, 18, 27 and 30. No key here depends on isFlagEnabled: -42, -8
            // and -329 are fixed at 0.
            switch (attr) {
                case -686:
                case -26:
                case -25:
                case -24:
                case -23:
                    return 24;
                case -519:
                case -303:
                case -299:
                case -229:
                case -212:
                case -204:
                    return -2147483647;
                case -467:
                case -466:
                case -465:
                case -464:
                case -463:
                case -461:
                case -145:
                case -144:
                    return 0;
                case -462:
                case -275:
                    return 100;
                case -406:
                    return 2100;
                case -405:
                case -396:
                case -395:
                case -394:
                case -390:
                case -376:
                case -375:
                case -351:
                case -349:
                case -347:
                case -309:
                case -308:
                case -288:
                case -279:
                case -272:
                case -265:
                case -50:
                case -43:
                case -38:
                case -37:
                case -36:
                case -28:
                case -27:
                case -21:
                case -17:
                case -16:
                case 16369:
                case 16370:
                    return 0;
                case -402:
                case -399:
                case -392:
                case -391:
                case -374:
                case -373:
                case -364:
                case -360:
                case -358:
                case -350:
                case -348:
                case -289:
                case -39:
                case -22:
                case -18:
                case -1:
                    return 1;
                case -401:
                    return 0;
                case -400:
                case -47:
                    return 0;
                case -398:
                case -397:
                    return 2;
                case -388:
                case -41:
                    return 0;
                case -372:
                case -40:
                    return 0;
                case -365:
                    return 0;
                case -363:
                    return 0;
                case -362:
                case -328:
                case -327:
                case -326:
                case -325:
                case -324:
                case -323:
                case -322:
                case -321:
                case -319:
                case -306:
                case -305:
                case -301:
                case -298:
                case -297:
                case -296:
                case -295:
                case -294:
                case -293:
                case -292:
                case -284:
                case -283:
                case 16040:
                case 16043:
                    return 0;
                case -357:
                    return 5;
                case -329:
                    return 0;
                case -320:
                    return 6;
                case -318:
                case -65:
                case -56:
                    return 1;
                case -317:
                    return 4;
                case -304:
                case -302:
                    // Type 30 gets 11000 here, where getDefaultAttr gives 10000; the other types
                    // of the group get 12000.
                    return cType == 30 ? 11000 : 12000;
                case -290:
                    return 100;
                case -268:
                    return 1033;
                case -58:
                    return 1;
                case -46:
                    return 0;
                case -45:
                case -44:
                    return 0;
                case -42:
                    return 0;
                case -35:
                    return 0;
                case -34:
                    return 0;
                case -33:
                    return 0;
                case -32:
                case -20:
                case -19:
                    return 0;
                case -31:
                    return 9;
                case -30:
                    return Integer.MAX_VALUE;
                case -29:
                    return Integer.MAX_VALUE;
                case -11:
                    return 1430;
                case -8:
                    return 0;
                default:
                    return Integer.MIN_VALUE;
            }
        }
        // Table for types 0, 1, 2, 3, 23 and 25, the only one that reads the view, its frame
        // settings and the SheetFormulaUtil flag. Every view access is guarded by a ds != null
        // test, so a null ds is accepted. Such a caller gets Integer.MIN_VALUE for -484, -404 and
        // -403, and the non-view values for -401 and -400.
        switch (attr) {
            case -686:
            case -290:
            case -24:
            case -23:
                return 100;
            case -519:
            case -303:
            case -299:
            case -229:
            case -212:
            case -204:
            // Key 150 joins the Integer.MIN_VALUE + 1 keys only in this table. isCompatible also
            // treats key 150 specially.
            case 150:
                return -2147483647;
            case -487:
            case -395:
            case -394:
            case -390:
            case -388:
            case -382:
            case -376:
            case -375:
            case -374:
            case -351:
            case -349:
            case -347:
            case -309:
            case -308:
            case -279:
            case -272:
            case -265:
            case -50:
            case -43:
            case -38:
            case -37:
            case -28:
            case -27:
            case -21:
            case -17:
            case -16:
            case -2:
            case 16369:
            case 16370:
                return 0;
            case -486:
            case -467:
            case -466:
            case -465:
            case -464:
            case -463:
            case -461:
            case -145:
            case -144:
            case -142:
                return 0;
            case -484:
                // With a type 3 view, -484 reports whether the frame settings option equals 1.
                // Each object along getView().getComponent().getFrame().getSettings() must then be
                // non-null.
                if (ds != null && ds.getView().getType() == 3) {
                    if (ds.getView().getComponent().getFrame().getSettings().getOption() == 1) {
                        return 1;
                    }
                    return 0;
                }
                return Integer.MIN_VALUE;
            case -483:
            case -482:
            case -402:
            case -399:
            case -392:
            case -391:
            case -373:
            case -364:
            case -360:
            case -358:
            case -350:
            case -348:
            case -289:
            case -65:
            case -56:
            case -39:
            case -22:
            case -18:
            case -1:
                return 1;
            case -462:
            case -275:
                return 100;
            case -406:
                return 2100;
            case -405:
                return 0;
            case -404:
                // -404 and -403 give 900 only for a type 3 view. For any other view, or a null ds,
                // Integer.MIN_VALUE reports no default.
                if (ds != null && ds.getView().getType() == 3) {
                    return 900;
                }
                return Integer.MIN_VALUE;
            case -403:
                if (ds != null && ds.getView().getType() == 3) {
                    return 900;
                }
                return Integer.MIN_VALUE;
            case -401:
                // -401 and -400 give 0 for a type 3 view and otherwise 9000 and 7200, the values
                // getDefaultAttr uses for these types.
                if (ds != null && ds.getView().getType() == 3) {
                    return 0;
                }
                return 9000;
            case -400:
                if (ds != null && ds.getView().getType() == 3) {
                    return 0;
                }
                return 7200;
            case -398:
            // -398 and -397 give 1 in this table but 2 in getDefaultAttr for the same types.
            case -397:
                return 1;
            case -396:
                return 3;
            case -386:
            case -332:
            case -20:
            case -19:
                return 0;
            case -385:
            case -331:
                return 2;
            case -372:
                return 1;
            case -365:
            case -363:
            case -362:
            case -328:
            case -327:
            case -326:
            case -325:
            case -324:
            case -323:
            case -322:
            case -321:
            case -306:
            case -305:
            case -301:
            case -298:
            case -297:
            case -295:
            case -294:
            case -293:
            case -292:
            case -284:
            case -283:
            case -282:
            case 16040:
            case 16043:
                return 0;
            case -361:
                return 0;
            case -359:
                return 9;
            case -357:
                return 5;
            case -333:
                return 0;
            case -329:
                if (isFlagEnabled(ds)) {
                    return 2;
                }
                return 0;
            case -320:
                return 6;
            case -319:
                return 1;
            case -318:
                return 53;
            case -317:
                return 4;
            case -304:
            case -302:
                // SheetFormulaUtil.largeFontDefault is a static field read on every call, so
                // changing it changes later results at once: 12000 when set, otherwise 10500.
                if (SheetFormulaUtil.largeFontDefault) {
                    return 12000;
                }
                return 10500;
            case -296:
                // -296 is 240 here, while every other table in this class gives it 0.
                return 240;
            case -288:
                return 0;
            case -268:
                return 1033;
            // -51 appears only in this table.
            case -51:
                return 1;
            case -47:
                return 7200;
            case -46:
                return 7200;
            case -45:
            case -44:
                return 9000;
            case -42:
                if (isFlagEnabled(ds)) {
                    return 2;
                }
                return 0;
            case -41:
                // -41 4255, -40 4960, -35 34 and -33 42 repeat getDefaultAttr's values for these
                // types.
                return 4255;
            case -40:
                return 4960;
            case -36:
                return 1;
            case -35:
                return 34;
            case -33:
                return 42;
            case -31:
                return 9;
            case -30:
                return 59535;
            case -29:
                return 84195;
            case -26:
            case -25:
                return 400;
            case -11:
                return 1430;
            case -8:
                if (isFlagEnabled(ds)) {
                    return 1;
                }
                return 0;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * 判断当前单元格是否包含属性
     */
    public static boolean hasAttribute(CellRef curCellRef, int where, DocumentModel ds) {
        // Reads the cell's raw triples through ds and searches them with containsKey, which
        // accepts a null array. From four triples up the search is binary and assumes ascending
        // keys.
        return containsKey(curCellRef.getRawAttributes(ds), where);
    }

    /**
     * Same presence test on an attribute set, but it passes null for the document model where
     * hasAttribute passes ds.
     */
    public static boolean hasAttributeIn(AttributeSet2 a, int where) {
        return containsKey(a.getRawAttributes(null), where);
    }

    /**
     * 判断该属性中至少包含( indexFlag & value != 0 ) 中的一个
     */
    public static boolean hasAttrFlag(CellRef curCellRef, int where, int indexFlag, DocumentModel ds) {
        // Scans the triples and stops at the first one whose key equals where; the answer is
        // whether its value shares any bit with indexFlag. A value of 0b0101 with indexFlag 0b0100
        // gives true, and with 0b0010 gives false. A missing key gives false. The array from
        // getRawAttributes is used without a null check; hasAttrFlagIn is the variant that accepts
        // null.
        short[] props = curCellRef.getRawAttributes(ds);
        // The scan goes in array order, so it works on unsorted arrays too. The first triple with
        // a matching key decides, even if a later triple repeats that key.
        for (int i = 0; i < props.length; i += 3) {
            if (props[i] != where) {
                continue;
            }

            int value = StyleUtil.decodeValue(props[i + 1], props[i + 2]);
            if ((value & indexFlag) != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The same first-match bit test on a bare array, with null treated as "flag not set".
     */
    public static boolean hasAttrFlagIn(short[] props, int where, int indexFlag) {
        if (props == null) {
            return false;
        }

        for (int i = 0; i < props.length; i += 3) {
            if (props[i] != where) {
                continue;
            }

            int value = StyleUtil.decodeValue(props[i + 1], props[i + 2]);
            if ((value & indexFlag) != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false for every document, so each flag-dependent branch in the default tables takes
     * its other value: 0 for -42, -8 and -329.
     */
    public static boolean isFlagEnabled(DocumentModel ds) {
        return false;
    }

    /**
     * Applies each triple of diffMap onto a copy of original through putAttr. Later diffMap
     * entries win over earlier ones and over original, and the result keeps keys ascending. A
     * diffMap with fewer than three shorts returns original itself, not a copy; otherwise original
     * must be non-null.
     */
    public static short[] mergeAttrs(short[] original, short[] diffMap) {
        if (diffMap != null && diffMap.length >= 3) {
            // Copying first matters because putAttr overwrites an existing key in the array it is
            // given. Without the copy, the caller's original array would change.
            short[] result = new short[original.length];
            System.arraycopy(original, 0, result, 0, original.length);
            for (int i = 0; i < diffMap.length; i += 3) {
                short key = diffMap[i];
                // Triples whose combined value is Integer.MIN_VALUE are skipped, so the absent
                // marker is never written into the result. This merge uses
                // ShortPairTable.combineValue, while the reads elsewhere use decodeValue.
                int value = ShortPairTable.combineValue(diffMap[i + 1], diffMap[i + 2]);
                if (value != Integer.MIN_VALUE) {
                    result = StyleUtil.putAttr(result, key, value);
                }
            }
            return result;
        }
        return original;
    }

    /**
     * Writes back the merged array because mergeAttrs may return a new, longer array instead of
     * editing to's current one.
     */
    public static void mergeInto(AttributeSet2 to, AttributeSet2 props) {
        to.setAttrs(mergeAttrs(to.getRawAttributes(null), props.getRawAttributes(null)));
    }

    /**
     * Same merge, but props is a CellRef whose raw attributes are read through ds, while to's are
     * read with a null model.
     */
    public static void mergeFromDef(AttributeSet2 to, CellRef props, DocumentModel ds) {
        to.setAttrs(mergeAttrs(to.getRawAttributes(null), props.getRawAttributes(ds)));
    }

    /**
     * Keeps the array sorted by key: an existing key is overwritten, a new key is inserted before
     * the first larger one, or it is appended. A null props yields a new three-element array, and
     * an empty one falls through to the append. Example: with keys -300 and 5, putting key 0 gives
     * a new array with keys -300, 0, 5.
     */
    public static short[] putAttr(short[] props, int key, int value) {
        if (props == null) {
            props = new short[3];
            props[0] = (short) key;
            encodeValue(props, 1, value);
            return props;
        } else {
            for (int i = 0; i < props.length; i += 3) {
                // For an existing key, the value shorts are rewritten in the passed array and that
                // same array is returned. Callers that need the original unchanged copy it first,
                // as mergeAttrs and mergeOverride do.
                if (props[i] == key) {
                    encodeValue(props, i + 1, value);
                    return props;
                } else if (props[i] > key) {
                    short[] newProps = new short[props.length + 3];
                    System.arraycopy(props, 0, newProps, 0, i);
                    newProps[i] = (short) key;
                    encodeValue(newProps, i + 1, value);
                    System.arraycopy(props, i, newProps, i + 3, props.length - i);
                    return newProps;
                }
            }
        }
        // No larger key was found, so the new triple goes at the end.
        short[] newProps = new short[props.length + 3];
        System.arraycopy(props, 0, newProps, 0, props.length);
        newProps[props.length] = (short) key;
        encodeValue(newProps, props.length + 1, value);
        return newProps;
    }

    /**
     * Compares element by element, so the same triples stored in a different key order would not
     * be equal. Arrays built through putAttr are sorted, which makes the order canonical. Two
     * nulls are equal; one null is not.
     */
    public static boolean attrsEqual(short[] x, short[] y) {
        if (x == null && y == null) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        int len = x.length;
        if (len != y.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个style是否可以共存
     */
    public static boolean isCompatible(int styleId1, int styleId2, AttrTable attrTable, int nCell) {
        // Reads both styles from attrTable's nCell group and checks that every key in either one
        // has the same value in the other. A missing key counts as Integer.MIN_VALUE, so a key set
        // in only one style makes them incompatible. Keys 51, 150 and 62 follow their own rule
        // instead.
        short[] props1 = attrTable.getAttrs(nCell, styleId1);
        short[] props2 = attrTable.getAttrs(nCell, styleId2);

        // A null array and an empty one are treated alike: two such styles are compatible, and a
        // null or empty style against a non-empty one is not.
        if (props1 == null) {
            if (props2 != null && props2.length != 0) {
                return false;
            }
            return true;
        }
        if (props2 == null) {
            if (props1.length != 0) {
                return false;
            }
            return true;
        }

        for (int i = 0; i < props1.length; i += 3) {
            short att1 = props1[i];
            int value1 = StyleUtil.decodeValue(props1[i + 1], props1[i + 2]);

            // getValue returns Integer.MIN_VALUE when props2 lacks the key, and that value is
            // negative for the special keys below.
            int value2 = StyleUtil.getValue(props2, att1);

            // For keys 51 and 150 (looked up in table 268435478) and 62 (table 268435479), a
            // negative value on either side skips the equality test. A mixed-sign pair therefore
            // never marks the styles incompatible; only two non-negative values must match.
            switch (att1) {
                case 51:
                case 150:
                    if (value1 < 0 || value2 < 0) {
                        if (value1 < 0) {
                            if (value2 < 0) {
                                return true;
                            }
                            short[] clrs = attrTable.getAttrs(268435478, value2);
                            if (clrs == null || clrs.length == 0) {
                                break;
                            }
                        }
                        if (value2 < 0) {
                            attrTable.getAttrs(268435478, value1);
                        }
                    } else if (value1 != value2) {
                        return false;
                    }
                    break;
                case 62:
                    if (value1 < 0 || value2 < 0) {
                        if (value1 < 0) {
                            if (value2 < 0) {
                                return true;
                            }
                            short[] clrs = attrTable.getAttrs(268435479, value2);
                            if (clrs == null || clrs.length == 0) {
                                break;
                            }
                        }
                        if (value2 < 0) {
                            attrTable.getAttrs(268435479, value1);
                        }
                    } else if (value1 != value2) {
                        return false;
                    }
                    break;

                // All other keys need exact equality, and an absent value equals only another
                // absent value.
                default:
                    if (value1 != value2) {
                        return false;
                    }
                    break;
            }
        }

        // A second pass from props2's side catches keys that props1 lacks. Keys present in both
        // are checked again, with the same outcome as in the first pass.
        for (int i = 0; i < (props2.length); i += 3) {
            short att2 = props2[i];
            int value2 = StyleUtil.decodeValue(props2[i + 1], props2[i + 2]);

            int value1 = StyleUtil.getValue(props1, att2);

            switch (att2) {
                case 51:
                case 150:
                    if (value2 < 0 || value1 < 0) {
                        if (value2 < 0) {
                            if (value1 < 0) {
                                return true;
                            }
                            short[] clrs = attrTable.getAttrs(268435478, value1);
                            if (clrs == null || clrs.length == 0) {
                                break;
                            }
                        }
                        if (value1 < 0) {
                            attrTable.getAttrs(268435478, value2);
                        }
                    } else if (value1 != value2) {
                        return false;
                    }
                    break;
                case 62:
                    if (value2 < 0 || value1 < 0) {
                        if (value2 < 0) {
                            if (value1 < 0) {
                                return true;
                            }
                            short[] clrs = attrTable.getAttrs(268435479, value1);
                            if (clrs == null || clrs.length == 0) {
                                break;
                            }
                        }
                        if (value1 < 0) {
                            attrTable.getAttrs(268435479, value2);
                        }
                    } else if (value1 != value2) {
                        return false;
                    }
                    break;

                default:
                    if (value1 != value2) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Returns Integer.MIN_VALUE for a null or empty array or a missing key, so an absent key
     * cannot be told apart from a stored Integer.MIN_VALUE. mergeAttrs avoids storing that value.
     */
    public static int getValue(short[] props, int key) {
        if (props == null || props.length == 0) {
            return Integer.MIN_VALUE;
        }
        return searchValue(props, key);
    }

    /**
     * Returns a new array without the triple for key, or the same array when the key is absent or
     * props is null or empty. Only the first match is removed, which is enough when keys are
     * unique.
     */
    public static short[] removeAttr(short[] props, int key) {
        if (props == null || props.length == 0) {
            return props;
        }

        for (int i = 0; i < props.length; i += 3) {
            if (props[i] == key) {
                // The new array is three shorts shorter. The two copies join the part before i and
                // the part after the removed triple.
                short[] newProps = new short[props.length - 3];
                System.arraycopy(props, 0, newProps, 0, i);
                System.arraycopy(props, i + 3, newProps, i, props.length - 3 - i);
                return newProps;
            }
        }
        return props;
    }

    /**
     * Independent copy of the array; null stays null.
     */
    public static short[] copyAttrs(short[] x) {
        if (x == null) {
            return null;
        }
        short[] y = new short[x.length];
        System.arraycopy(x, 0, y, 0, x.length);
        return y;
    }

    /**
     * 查找获取指定key的属性
     */
    protected final static int searchValue(short[] props, int key) {
        // Uses a binary search from 12 shorts, four triples, upward, and a linear scan for shorter
        // arrays. Both paths need a length that is a multiple of 3. The binary path needs
        // ascending keys, or it can miss a key that is present.
        int pLen = props.length;
        if (pLen >= 12) {
            int l = 0, h = pLen - 1, i;
            while (l <= h) {
                // Takes the midpoint and snaps it down to a triple start: (l + h) / 6 * 3.
                // Searching keys -300, -20, 5, 100 for 100: l = 0 and h = 11 give i = 3 (key -20),
                // so l becomes 6. (6 + 11) / 6 * 3 = 6 (key 5) moves l to 9, and (9 + 11) / 6 * 3
                // = 9 finds it.
                i = ((l + h) / 6 * 3);
                if (props[i] < key) {
                    l = i + 3;
                } else if (props[i] > key) {
                    h = i - 3;
                } else {
                    return StyleUtil.decodeValue(props[i + 1], props[i + 2]);
                }
            }
        } else {
            // For up to three triples, a scan is used that does not depend on key order.
            for (int i = 0; i < pLen; i += 3) {
                if (props[i] == key) {
                    return StyleUtil.decodeValue(props[i + 1], props[i + 2]);
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Null-safe wrapper; containsKey itself also accepts null.
     */
    public static boolean hasKey(short[] props, int key) {
        if (props == null) {
            return false;
        }
        return containsKey(props, key);
    }

    /**
     * Same search as searchValue, reporting presence instead of the value, with the same length
     * and ordering requirements.
     */
    protected final static boolean containsKey(short[] props, int key) {
        if (props == null) {
            return false;
        }
        int pLen = props.length;
        if (pLen >= 12) {
            int l = 0, h = pLen - 1, i;
            while (l <= h) {
                i = ((l + h) / 6 * 3);
                if (props[i] < key) {
                    l = i + 3;
                } else if (props[i] > key) {
                    h = i - 3;
                } else {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < pLen; i += 3) {
                if (props[i] == key) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the two value shorts of a triple into one int through DoorsUtil.combine. encodeValue
     * is the writing counterpart. Apart from mergeAttrs, which uses ShortPairTable.combineValue,
     * and the byte getters, every value read in this class goes through this method.
     */
    public static int decodeValue(short i1, short i2) {
        return DoorsUtil.combine(i1, i2);
    }

    /**
     * Fills the value slot that starts at index i, the slot decodeValue reads back. Callers pass
     * the index just after a key.
     */
    public static void encodeValue(short[] props, int i, int value) {
        DoorsUtil.putInt(props, i, value);
    }

    /**
     * newValues carries value bits 0 to start-1 and mask bits start to 2*start-1. For each set
     * mask bit, value bit i is copied into origin and the mask bit is set in origin as well;
     * unmasked bits are left alone. Example with start 2, origin 0 and newValues 0b0101: mask bit
     * 2 is set and value bit 0 is 1, so origin becomes 0b0101. Mask bit 3 is clear, so bit 1 is
     * untouched.
     */
    public static int setBits(int origin, int newValues, int start) {
        for (int i = 0; i < start; ++i) {
            // Addition binds tighter than the shift, so this is 1 << (i + start), the mask bit
            // that matches value bit i.
            int flag = 1 << i + start;
            if ((newValues & flag) == flag) {
                if ((newValues & (1 << i)) == 1 << i) {
                    origin |= (1 << i);
                } else {
                    origin &= (Integer.MAX_VALUE - (1 << i));
                }
                origin |= flag;
            }
        }
        return origin;
    }

    /**
     * Uses the same layout as setBits. It returns -1 as soon as a masked bit of origin differs
     * from newValues, 0 when none differ but at least one mask bit is clear, and 1 when every mask
     * bit is set and all match. With start 2: origin 0b01 and newValues 0b1101 give 1, and
     * newValues 0b0100 gives 0. With origin 0, newValues 0b0101 gives -1.
     */
    public static int checkBits(int origin, int newValues, int start) {
        int code = 1;
        for (int i = 0; i < start; ++i) {
            if ((newValues & (1 << i + start)) == (1 << i + start)) {
                int flag = origin & (1 << i);
                int flag1 = newValues & (1 << i);
                if (flag != flag1) {
                    return -1;
                }
            } else {
                code = 0;
            }
        }
        return code;
    }

    /**
     * Fixed table. Every key not named in the switch, positive or negative, gets 8.
     */
    public static int getStepCount(int attr) {
        switch (attr) {
            case -365:
            case 16043:
                return 2;
            case -320:
            case -396:
                return 3;
            case -319:
            case -318:
                return 6;
            case -296:
            case 16040:
                return 4;
            case -361:
            case -359:
                return 3;
        }
        return 8;
    }

    /**
     * 合并属性时用
     */
    public static short[] mergeOverride(short[] attr, short[] subAttr) {
        // Works like mergeAttrs, with three differences: only keys from -304 to 32715 are copied
        // from subAttr, values are decoded with decodeValue, and Integer.MIN_VALUE is not
        // filtered. A key of -329 is skipped and a key of 100 applied. attr must be non-null
        // whenever subAttr holds a triple, and a short subAttr returns attr itself.
        if (subAttr == null || subAttr.length < 3) {
            return attr;
        }
        short[] result = new short[attr.length];
        System.arraycopy(attr, 0, result, 0, attr.length);
        for (int i = 0; i < subAttr.length; i += 3) {
            short key = subAttr[i];
            int value = decodeValue(subAttr[i + 1], subAttr[i + 2]);
            if (key >= -304 && key <= 32715) {
                result = putAttr(result, key, value);
            }
        }
        return result;
    }

    /**
     * Range variant that treats a null attr as empty and copies keys from -329 to 16046 inclusive.
     * So 16369 and 16370 are dropped while -329 is kept. A short subAttr returns attr itself, null
     * included.
     */
    public static short[] mergeRange(short[] attr, short[] subAttr) {
        if (subAttr == null || subAttr.length < 3) {
            return attr;
        }
        short[] result = (attr == null ? new short[0] : new short[attr.length]);
        if (attr != null && attr.length > 0) {
            System.arraycopy(attr, 0, result, 0, attr.length);
        }
        for (int i = 0; i < subAttr.length; i += 3) {
            short key = subAttr[i];
            int value = decodeValue(subAttr[i + 1], subAttr[i + 2]);
            if (key >= -329 && key <= 16046) {
                result = putAttr(result, key, value);
            }
        }
        return result;
    }

    /**
     * Element comparison of the two sets' raw arrays, read with a null model. Unlike attrsEqual,
     * it has no null handling, so both arrays must be non-null.
     */
    public static boolean isSameAttrs(AttributeSet2 a1, AttributeSet2 a2) {
        short[] attrs1 = a1.getRawAttributes(null);
        short[] attrs2 = a2.getRawAttributes(null);

        if (attrs1.length != attrs2.length) {
            return false;
        }
        for (int i = 0; i < attrs1.length; i++) {
            if (attrs1[i] != attrs2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same element comparison as attrsEqual without its null checks; both arguments must be
     * non-null.
     */
    public static boolean sameArrays(short[] s1, short[] s2) {
        if (s1.length != s2.length) {
            return false;
        }
        for (int i = 0; i < s1.length; i++) {
            if (s1[i] != s2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every key appears in OfficeConstants.intCodesE, checked by a linear scan per key.
     * Null gives false and an empty array gives true. The inner loop breaks on a match, so j
     * reaching the table length means the key was not found.
     */
    public static boolean containsOnlyKnown(short[] attrs) {
        if (attrs == null) {
            return false;
        }
        int i, j;
        for (i = 0; i < attrs.length; i += 3) {
            for (j = 0; j < OfficeConstants.intCodesE.length; j++) {
                if (attrs[i] == OfficeConstants.intCodesE[j]) {
                    break;
                }
            }
            if (j >= OfficeConstants.intCodesE.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes back putAttr's result, because an insertion returns a new, longer array.
     */
    public static void putAttrOnto(AttributeSet2 a, int attr, int value) {
        a.setAttrs(putAttr(a.getRawAttributes(null), attr, value));
    }

    /**
     * Turns res into raw triples by applying it to a fresh AttributeSet2 through the shared type
     * -1 buffer. It then passes them to att.addAttrs with group 268435470 and returns that result.
     * This is the group that createStyledNode, createDefaultStyle and createStyleFromCache read by
     * index.
     */
    public static int measureText(CharacterStyle res, AttrTable att) {
        if (bufferMinus1 == null) {
            bufferMinus1 = new CellFormat(null, -1);
        }
        bufferMinus1.setAttrTable(att);
        // A new AttributeSet2 is made on each call, so only the buffer, not the set, carries over
        // between calls.
        AttributeSet2 set = EditorHelper.applyAttributes(bufferMinus1, new AttributeSet2(), res);
        return att.addAttrs(set.getRawAttributes(null), 268435470);
    }

    /**
     * Returns style 85's index, creating the style first when findStyle(85) reports none. The new
     * attributes set underline 2, blue, and size 10 through both font-size setters. If the
     * document has no entry 87 in group 50, they are tagged with key -271 = 85, stored there
     * through CellHelper, and 85 is returned. Otherwise they are added as a named style with id 85
     * and addStyle's result is returned.
     */
    public static int ensureLinkStyle85(DocumentModel docSheet) {
        CellFormat cellFormat = docSheet.getEditor();
        if (cellFormat.findStyle(85) == null) {
            AttributeSet2 a = new AttributeSet2();
            cellFormat.setUnderline(a, 2);
            cellFormat.setColor(a, Color.blue);
            cellFormat.setFontSize(a, 10);
            cellFormat.setFontSizeCs(a, 10);
            if (CellHelper.findEntry(docSheet.getDocument(), 50, 87) == null) {
                putAttrOnto(a, -271, 85);
                CellHelper.putEntry(docSheet, docSheet.getDocument(), 50, 87, a.getRawAttributes(docSheet));
                return 85;
            } else {
                return cellFormat.addStyle(a.getRawAttributes(null), "\u8d85\u94fe\u63a5", 0, 85);
            }
        } else {
            return cellFormat.findStyleIndex(85);
        }
    }

    /**
     * 获取aType类型的textstyle的样式
     */
    public static CharacterStyle createStyledNode(int aType, AttrTable spreadSheetAttrTable, CharacterStyle aStyle) {
        // Fills aStyle, or a new CharacterStyle when it is null, from the triples at index aType
        // of spreadSheetAttrTable's group 268435470, through the shared type 19 buffer. Every mask
        // is switched on before fillStyle runs, so the whole style is treated as set.
        if (aStyle == null) {
            aStyle = new CharacterStyle();
        }
        if (buffer19 == null) {
            buffer19 = new CellFormat(null, 19);
        }
        buffer19.setAttrTable(spreadSheetAttrTable);
        setAllFlags(aStyle);
        AttributeSet2 a = new AttributeSet2();
        short[] props = spreadSheetAttrTable.getAttrs(268435470, aType);
        a.setAttrs(props);
        return CellUtil.fillStyle(buffer19, aStyle, a);
    }

    /**
     * Turns on every mask of aStyle, from font name to Asian font. Each create method calls this
     * before filling the style.
     */
    public static void setAllFlags(CharacterStyle aStyle) {
        aStyle.setFontNameMask(true);
        aStyle.setFontSizeMask(true);
        aStyle.setBoldMask(true);
        aStyle.setItalicMask(true);
        aStyle.setUnderlineMask(true);
        aStyle.setColorMask(true);
        aStyle.setStrikeMask(true);
        aStyle.setDoubleStrikeMask(true);
        aStyle.setSuperscriptMask(true);
        aStyle.setSubscriptMask(true);
        aStyle.setShadowMask(true);
        aStyle.setOutlineMask(true);
        aStyle.setEmbossMask(true);
        aStyle.setEngraveMask(true);
        aStyle.setSmallCapsMask(true);
        aStyle.setAllCapsMask(true);
        aStyle.setHiddenMask(true);
        aStyle.setEmphasisMask(true);
        aStyle.setSpacingMask(true);
        aStyle.setScaleMask(true);
        aStyle.setPositionMask(true);
        aStyle.setKerningMask(true);
        aStyle.setHighlightMask(true);
        aStyle.setUnderlineColorMask(true);
        aStyle.setAsianFontMask(true);
    }

    /**
     * Same as createStyledNode, but always builds a new style.
     */
    public static CharacterStyle createDefaultStyle(int aType, AttrTable spreadSheetAttrTable) {
        if (buffer19 == null) {
            buffer19 = new CellFormat(null, 19);
        }
        buffer19.setAttrTable(spreadSheetAttrTable);
        CharacterStyle style = new CharacterStyle();

        setAllFlags(style);
        AttributeSet2 set = new AttributeSet2();
        short[] props = spreadSheetAttrTable.getAttrs(268435470, aType);
        set.setAttrs(props);
        return CellUtil.fillStyle(buffer19, style, set);
    }

    /**
     * Builds a style from a caller-supplied attribute array instead of a table index; atable is
     * still set on the buffer.
     */
    public static CharacterStyle createStyleFromAttrs(short[] mask, AttrTable atable) {
        if (buffer19 == null) {
            buffer19 = new CellFormat(null, 19);
        }
        buffer19.setAttrTable(atable);
        CharacterStyle style = new CharacterStyle();

        setAllFlags(style);
        AttributeSet2 props = new AttributeSet2();
        props.setAttrs(mask);
        return CellUtil.fillStyle(buffer19, style, props);
    }

    /**
     * Same as createDefaultStyle, but converts through the type -1 buffer that measureText also
     * uses, so both the buffer type and the shared state differ from the type 19 methods.
     */
    public static CharacterStyle createStyleFromCache(int aType, AttrTable spreadSheetAttrTable) {
        if (bufferMinus1 == null) {
            bufferMinus1 = new CellFormat(null, -1);
        }
        bufferMinus1.setAttrTable(spreadSheetAttrTable);
        CharacterStyle style = new CharacterStyle();

        setAllFlags(style);
        AttributeSet2 props = new AttributeSet2();
        short[] attrs = spreadSheetAttrTable.getAttrs(268435470, aType);
        props.setAttrs(attrs);
        return CellUtil.fillStyle(bufferMinus1, style, props);
    }

    /**
     * Lists every key whose value differs between attrs1 and attrs2, counting a key present on one
     * side only as different. Each listed key gets the value the editor resolves from attrs1 and
     * defAttrs. A null attrs1 gives null, and a null or empty attrs2 returns attrs1 itself. When
     * nothing differs, the result is an empty array, not null. docSheet must be non-null whenever
     * a key differs.
     */
    public static short[] diffAttrs(short[] attrs1, short[] attrs2, short[] defAttrs, DocumentModel docSheet) {
        short[] attrs = null;
        if (attrs1 == null) {
            return attrs;
        }
        if (attrs2 == null || attrs2.length == 0) {
            return attrs1;
        }
        // Raw list of boxed Integers, in the order the keys are found: attrs1's first.
        ArrayList keys = new ArrayList();
        int i, j, key, size;
        // First pass: keys of attrs1 whose value attrs2 does not match. Since getValue returns
        // Integer.MIN_VALUE for absence, a key missing from attrs2 is collected.
        for (i = 0; i < attrs1.length; i += 3) {
            key = attrs1[i];
            if (decodeValue(attrs1[i + 1], attrs1[i + 2]) != getValue(attrs2, key)) {
                keys.add(new Integer(key));
            }
        }

        boolean exist;
        // The second pass adds the attrs2 keys that differ and are not listed yet; the linear
        // duplicate check keeps each key once.
        for (i = 0; i < attrs2.length; i += 3) {
            key = attrs2[i];
            int vSub = decodeValue(attrs2[i + 1], attrs2[i + 2]);
            int vSor = getValue(attrs1, key);
            if (vSor != vSub) {
                exist = false;
                for (j = 0, size = keys.size(); j < size; j++) {
                    if (((Integer) keys.get(j)).intValue() == key) {
                        exist = true;
                    }
                }
                if (!exist) {
                    keys.add(new Integer(key));
                }
            }
        }

        attrs = new short[keys.size() * 3];
        for (i = 0, size = keys.size(); i < size; i++) {
            key = ((Integer) keys.get(i)).intValue();
            attrs[i * 3] = (short) (key);
            // The value always comes from attrs1 and defAttrs through the editor, never from
            // attrs2, so the result describes attrs1's side of each difference.
            int v = docSheet.getEditor().resolveAttrValue(attrs1, defAttrs, key);
            encodeValue(attrs, i * 3 + 1, v);
        }

        // 结果也要保持键从小到大的次序
        if (attrs.length > 0) {
            // The key list follows pass order, not key order, so the triples are insertion-sorted
            // into res. -32768 marks free slots, which means no real key may equal -32768.
            // Example: keys 5, -20, 100 put 5 in slot 0, then -20 shifts 5 right, then 100 fills
            // the next free slot, giving -20, 5, 100.
            short[] res = new short[attrs.length];
            for (int k = 0; k < res.length; k++) {
                res[k] = -32768;
            }
            for (int i1 = 0; i1 < attrs.length; i1 += 3) {
                int k = attrs[i1];
                int i2 = 0;
                for (; i2 < res.length; ) {
                    if (res[i2] == -32768) {
                        res[i2] = (short) (k);
                        res[i2 + 1] = attrs[i1 + 1];
                        res[i2 + 2] = attrs[i1 + 2];
                        break;
                    }
                    if (k < res[i2]) {
                        // Shifting by three drops the last triple of res. That triple is free,
                        // because res has exactly one slot per key and a key is still waiting to
                        // be placed.
                        System.arraycopy(res, i2, res, i2 + 3, res.length - (i2 + 3));
                        res[i2] = (short) (k);
                        res[i2 + 1] = attrs[i1 + 1];
                        res[i2 + 2] = attrs[i1 + 2];
                        break;
                    }
                    i2 += 3;
                }
            }
            attrs = res;
        }

        return attrs;
    }

    /**
     * Passes an empty triple array to addAttrs under cType and returns addAttrs's result.
     */
    public static int getAttrCount(Document2 doc, int cType) {
        AttrTable attrTable = doc.getAttrTable();
        return attrTable.addAttrs(new short[0], cType);
    }

    /**
     * mergeAttrsFull without a template, so a value orig lacks falls back to the shared -307
     * lookup and then to getDefaultAttr(k, 0).
     */
    public static short[] mergeAttrsSimple(short[] orig, short[] diff, CellFormat prot) {
        return mergeAttrsFull(orig, diff, prot, null);
    }

    /**
     * Returns the keys on which orig and diff disagree, each carrying orig's value or a fallback,
     * sorted by key. A null orig gives null and an empty diff returns orig itself. Example: orig
     * (-300, 5) and diff (-300, 5), (-20, 1) drop -300 and keep -20. Orig has no -20 and there is
     * no -307 or template, so getDefaultAttr(-20, 0) gives 0 and the result is (-20, 0).
     */
    public static short[] mergeAttrsFull(short[] orig, short[] diff, CellFormat prot, short[] template) {
        int i, j, k, ik, size;
        if (orig == null) {
            return null;
        }
        if (diff == null || diff.length == 0) {
            return orig;
        }
        int tempAlignIndex = Integer.MIN_VALUE;

        ArrayList keys = new ArrayList();
        for (i = 0; i < orig.length; i += 3) {
            k = orig[i];
            ik = decodeValue(orig[i + 1], orig[i + 2]);
            // Key -322 is kept even when both sides agree. When they agree on -307, its value is
            // remembered as an index into prot's data and used below to fill keys orig lacks; prot
            // must then be non-null.
            if (ik == getValue(diff, k) && k != -322) {
                if (k == -307)
                    tempAlignIndex = ik;
            } else {
                keys.add(new Integer(k));
            }
        }

        boolean exist;
        for (i = 0; i < diff.length; i += 3) {
            k = diff[i];
            int vSub = decodeValue(diff[i + 1], diff[i + 2]);
            int vSor = getValue(orig, k);
            // A key orig lacks and diff sets to 0 counts as no change, so it is not listed.
            if (vSor != vSub && !(vSor == Integer.MIN_VALUE && vSub == 0)) {
                exist = false;
                for (j = 0, size = keys.size(); j < size; j++) {
                    if (((Integer) keys.get(j)).intValue() == k) {
                        exist = true;
                    }
                }
                if (!exist) {
                    keys.add(new Integer(k));
                }
            }
        }

        short[] attrs = new short[keys.size() * 3];
        for (i = 0, size = keys.size(); i < size; i++) {
            k = ((Integer) keys.get(i)).intValue();
            // k & 0xffff then the cast keeps the same 16 bits as (short) k, so negative keys come
            // back unchanged.
            attrs[i * 3] = (short) (k & 0xffff);

            // Fallback order for a key orig lacks. First comes the data prot holds at the shared
            // -307 index. Next, if template has -307, the data prot finds for it; if template has
            // no -307, getDefaultAttr with type 0. When template has -307 but its data is null or
            // lacks the key, the value stays Integer.MIN_VALUE and is encoded as it is.
            int v = getValue(orig, k);
            if (v == Integer.MIN_VALUE) {
                if (tempAlignIndex != Integer.MIN_VALUE) {
                    v = prot.getAttrValue(prot.getData(tempAlignIndex), k);
                }
                if (v == Integer.MIN_VALUE) {
                    if (hasKey(template, -307)) {
                        short[] newTemplate = prot.getData(prot.indexOfAttr307(template));
                        if (newTemplate != null) {
                            v = prot.getAttrValue(newTemplate, k);
                        }
                    } else
                        v = StyleUtil.getDefaultAttr(k, 0);
                }
            }
            encodeValue(attrs, i * 3 + 1, v);
        }

        // 结果保持键从小到大的次序
        if (attrs.length > 0) {
            // Same free-slot insertion sort as diffAttrs. It keeps keys ascending, so the result
            // works with searchValue, containsKey and putAttr.
            short[] res = new short[attrs.length];
            for (k = 0; k < res.length; k++)
                res[k] = -32768;
            for (i = 0; i < attrs.length; i += 3) {
                k = attrs[i];
                for (j = 0; j < res.length; ) {
                    if (res[j] == -32768) {
                        res[j] = (short) k;
                        res[j + 1] = attrs[i + 1];
                        res[j + 2] = attrs[i + 2];
                        break;
                    } else if (k < res[j]) {
                        System.arraycopy(res, j, res, j + 3, res.length - (j + 3));
                        res[j] = (short) k;
                        res[j + 1] = attrs[i + 1];
                        res[j + 2] = attrs[i + 2];
                        break;
                    }
                    j += 3;
                }
            }
            attrs = res;
        }

        return attrs;

    }

    /**
     * Counterpart of ensureLinkStyle85 for style 86. It uses color RGB 128, 0, 128 and entry 88 in
     * group 50, with the same underline and size settings.
     */
    public static int ensureLinkStyle86(DocumentModel docSheet) {
        CellFormat cellFormat = docSheet.getEditor();
        if (cellFormat.findStyle(86) == null) {
            AttributeSet2 a = new AttributeSet2();
            cellFormat.setUnderline(a, 2);
            cellFormat.setColor(a, new Color(128, 0, 128));
            cellFormat.setFontSize(a, 10);
            cellFormat.setFontSizeCs(a, 10);
            if (CellHelper.findEntry(docSheet.getDocument(), 50, 88) == null) {
                putAttrOnto(a, -271, 86);
                CellHelper.putEntry(docSheet, docSheet.getDocument(), 50, 88, a.getRawAttributes(docSheet));
                return 86;
            } else {
                return cellFormat.addStyle(a.getRawAttributes(null), "\u8d85\u94fe\u63a5", 0, 86);
            }
        } else {
            return cellFormat.findStyleIndex(86);
        }
    }

    /**
     * Number of triples: integer division ignores a trailing partial triple, and null counts as 0.
     */
    public static int getAttrTripleCount(short[] props) {
        if (props == null) {
            return 0;
        }
        return props.length / 3;
    }

    /**
     * Combines the shorts at index*3 and index*3 + 1 and divides by 100, so a combined 1250 gives
     * 12.5.
     */
    public static float getFloatValue(short[] props, int index) {
        float f = ((float) (decodeValue(props[index * 3], props[index * 3 + 1])))
                / ((float) 100);
        return f;
    }

    /**
     * Low 8 bits of the third short of the given triple; 0x1234 gives 0x34, 52.
     */
    public static int getLowByte(short[] props, int index) {
        return props[index * 3 + 2] & 0x00ff;
    }

    /**
     * The shift keeps the sign. 0x1234 gives 0x12, 18, but 0xFF00 as a short (-256) gives -1
     * rather than 255.
     */
    public static int getHighByte(short[] props, int index) {
        return props[index * 3 + 2] >> 8;
    }

    /**
     * Types 0 and 1 always get obj's default. Types 2 and 3 get the value of the first 16362
     * triple in obj's attributes when there is one. Any other type, or a missing 16362, falls back
     * to the default.
     */
    public static int getAttrOrDefault(DoorObject obj, int type) {
        int defaultValue = obj.getDefaultValue();
        if (type == 0 || type == 1) {
            return defaultValue;
        }
        short[] tmpAttrs = obj.getAttrs();
        if (tmpAttrs != null) {
            for (int i = 0; i < tmpAttrs.length; i += 3) {
                if (tmpAttrs[i] == 16362 && (type == 2 || type == 3)) {
                    return decodeValue(tmpAttrs[i + 1], tmpAttrs[i + 2]);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Disposes and clears both shared buffers. The next style call rebuilds whichever one it
     * needs, bound to whatever table it sets.
     */
    public static void releaseCaches() {
        if(bufferMinus1!=null)
        {
        	bufferMinus1.dispose();
        	bufferMinus1=null;
        }
        if(buffer19!=null)
        {
        	buffer19.dispose();
        	buffer19=null;
        }
	}

    // ---- the names other callers use for the reads and writes above ----

    public static boolean contains(AttributeSet2 attrs, int key) {
        // Delegates to the set's own hasAttribute instead of the array search that hasAttributeIn
        // uses.
        return attrs.hasAttribute(key);
    }

    /** The index of the triple of key in props, or -1 when props has none. */
    public static int findAttr(short[] props, int key) {
        // Linear scan, so unlike searchValue it works on unsorted arrays. The i + 2 bound stops
        // before a trailing partial triple.
        for (int i = 0; props != null && i + 2 < props.length; i += 3) {
            if (props[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** base with the values of over put over it; a null base gives a copy of over. */
    public static short[] merge(short[] base, short[] over) {
        // mergeAttrs returns base itself when over has fewer than three shorts, so the result may
        // be the same array as base. Two nulls give null.
        return base == null ? copyAttrs(over) : mergeAttrs(base, over);
    }

}
