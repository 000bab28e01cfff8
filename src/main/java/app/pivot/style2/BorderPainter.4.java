package app.pivot.style2;
import app.format2.CellStyle2;
import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.pivot.view.SheetView;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class BorderPainter
{
    
    private static int currentRow;
    private static int cellFlag;
    
    // Minor static fields
    private static final char IDEOGRAPHIC_SPACE = '\u3000';
    private static final char SPACE = ' ';
    
    private static int MIN_INDEX = 1;
    private static int MAX_BYTE = 255;
    /**
     * 256, one past the largest unsigned byte value.
     */
    private static int BYTE_RANGE = BorderPainter.MAX_BYTE + 1;
    
    private static String[] pivotStyleNames = {
        "PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10",
        "PivotStyleLight11", "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"
    };
    
    /**
     * Does nothing when either style is null; borders are merged before fills.
     */
    private static void mergeStyles(CellStyle2 base, CellStyle2 additions)
    {
        if (base == null || additions == null)
        {
            return;
        }
        base.mergeBorders(additions);
        base.mergeFills(additions);
    }
    
    /**
     * The flags cross over: the source top edge is copied only when bottomSet is true, and the
     * source bottom only when topSet is true. Left and right map straight. Copies run first, so
     * the pivot-style and fallback blocks below can only fill edges whose flag is false.
     */
    private static void applyInheritedStyle(FormulaEvaluator evaluator, CellStyle2 result, CellStyle2 source, boolean bottomSet,
            boolean topSet, boolean leftSet, boolean rightSet)
    {
        boolean applySimpleTop = source.topSet && bottomSet;
        if (applySimpleTop)
        {
            result.topSet = true;
            result.topValueA = source.topValueA;
            result.topValueB = source.topValueB;
            result.topValueC = source.topValueC;
        }
        boolean applySimpleBottom = source.bottomSet && topSet;
        if (applySimpleBottom)
        {
            result.bottomSet = true;
            result.bottomValueA = source.bottomValueA;
            result.bottomValueB = source.bottomValueB;
            result.bottomValueC = source.bottomValueC;
        }
        boolean applySimpleRight = source.rightSet && rightSet;
        if (applySimpleRight)
        {
            result.rightSet = true;
            result.rightValueA = source.rightValueA;
            result.rightValueB = source.rightValueB;
            result.rightValueC = source.rightValueC;
        }
        boolean applySimpleLeft = source.leftSet && leftSet;
        if (applySimpleLeft)
        {
            result.leftSet = true;
            result.leftValueA = source.leftValueA;
            result.leftValueB = source.leftValueB;
            result.leftValueC = source.leftValueC;
        }
        // The name sets are rebuilt on every call. Results also depend on the static currentRow
        // and cellFlag, which must hold the target cell before this runs.
        if (source.pivotStyleEnabled)
        {
            CellRangeResolver resolver = evaluator.getResolver();
            Set<String> styleSet = new HashSet<>(Arrays.asList(BorderPainter.pivotStyleNames));
            String[] totalStyleNames = { "PivotStyleDark1", "PivotStyleDark2", "PivotStyleDark3", "PivotStyleDark4",
                "PivotStyleDark5", "PivotStyleDark6", "PivotStyleDark7" };
            String[] pivotMedium = { "PivotStyleMedium1", "PivotStyleMedium2", "PivotStyleMedium3", "PivotStyleMedium4",
                "PivotStyleMedium5", "PivotStyleMedium6", "PivotStyleMedium7" };
            Set<String> totalMedium = new HashSet<>(Arrays.asList(pivotMedium));
            Set<String> totalDark = new HashSet<>(Arrays.asList(totalStyleNames));
            boolean filterPresent = (evaluator.getFilterBounds() != null)
                    && evaluator.getFilterBounds().containsCell(currentRow, cellFlag);
            Vector<FilterColumn> presentFilters = resolver.isLoaded();
            // top border from the pivot style
            if (!bottomSet && (!totalDark.contains(resolver.isLinkDate().getKey()) || !filterPresent)
                    && (!totalMedium.contains(resolver.isLinkDate().getKey()) || presentFilters.isEmpty()
                            || !((FilterColumn) presentFilters.get(0)).isActive()
                            || evaluator.getLayout().getColumnIndex() != cellFlag || !resolver.getShowTotals()))
            {
                // This can only happen when bottomSet is false, so it never overwrites a top edge
                // copied above.
                result.topSet = true;
                result.topValueA = source.pivotValueA;
                result.topValueB = source.pivotValueB;
                result.topValueC = source.pivotValueC;
            }
            boolean darkWithFilter = totalDark.contains(resolver.isLinkDate().getKey()) && filterPresent;
            // left border from the pivot style
            if (!leftSet && !darkWithFilter && !styleSet.contains(resolver.isLinkDate().getKey()) && !filterPresent
                    && (!totalMedium.contains(resolver.isLinkDate().getKey())
                            || evaluator.getSheet().getCell(currentRow + 1, cellFlag) != null
                            || !resolver.getShowTotals()))
            {
                result.leftSet = true;
                result.leftValueA = source.pivotValueA;
                result.leftValueB = source.pivotValueB;
                result.leftValueC = source.pivotValueC;
            }
        }
        // Fallback fills the bottom when topSet is false and the right when rightSet is false.
        // These are exactly the cases where the matching copy above was skipped.
        if (source.fallbackEnabled)
        {
            if (!(topSet))
            {
                result.bottomSet = true;
                result.bottomValueA = source.fallbackValueA;
                result.bottomValueB = source.fallbackValueB;
                result.bottomValueC = source.fallbackValueC;
            }
            if (!rightSet)
            {
                result.rightSet = true;
                result.rightValueA = source.fallbackValueA;
                result.rightValueB = source.fallbackValueB;
                result.rightValueC = source.rightValueC;
            }
        }
    }
    
    /**
     * An itemIndex of -1 never equals a list position, so an item match in the owning column gives
     * 2 here, never 5.
     */
    public static byte resolveStyleType(FormulaEvaluator evaluator, String segment, boolean borderFlag, int columnIndex)
    {
        return resolveStyleTypeIndexed(evaluator, segment, borderFlag, columnIndex, -1);
    }
    
    /**
     * Return codes: -1 when there is no evaluator, 0 when nothing matches. A matched field name
     * gives 5, 3 or 1. A matched item gives 5 or 2 in the same column and 4 in another.
     */
    public static byte resolveStyleTypeIndexed(FormulaEvaluator evaluator, String segment, boolean borderFlag,
            int columnIndex, int itemIndex)
    {
        if (evaluator == null)
        {
            return -1;
        }
        CellRangeResolver resolver = evaluator.getResolver();
        SheetView view = evaluator.getPivotSettings();
        if (segment == null || segment.length() == 0)
        {
            return 0;
        }
        // strip surrounding single quotes
        String value = segment;
        // A lone "'" passes both checks but keeps its quote, because the length guard needs at
        // least two characters.
        if ((segment.charAt(0) == '\'') && (segment.charAt(segment.length() - 1) == '\''))
        {
            if (segment.length() > 1)
            {
                value = segment.substring(1, segment.length() - 1);
            }
        }
        Vector<FilterColumn> filters = resolver.isShowEmpty();
        // The loop walks from size-1 down to 0, so with duplicate names the last entry wins. An
        // empty list skips it.
        for (int fiterIndex = filters.size(); fiterIndex-- > 0;)
        {
            FilterColumn id = (FilterColumn) filters.get(fiterIndex);
            if (value.equals(id.getDisplayName()))
            {
                if (id.isLinkSpecial() && id.findIndex() == columnIndex)
                {
                    return 5;
                }
                if (!borderFlag)
                {
                    return 3;
                }
                return 1;
            }
        }
        if (borderFlag)
        {
            return 0;
        }
        // The bracket form needs '[' after position 0 and ']' as the final character. Anything
        // else is treated as a plain item name.
        if ((segment.indexOf('[') <= 0) || (segment.indexOf(']') != segment.length() - 1))
        {
            if (view.getRuleSet().getRule(columnIndex) == null)
            {
                return 0;
            }
            if (segment.length() > 1 && segment.charAt(0) == '\'' && segment.charAt(segment.length() - 1) == '\'')
            {
                value = segment.substring(1, segment.length() - 1);
            }
            Vector columnIds = view.getRuleSet().getRuleList();
            for (int columnIndexCopy = columnIds.size(); columnIndexCopy-- > 0;)
            {
                FilterColumn columnId1 = (FilterColumn) columnIds.get(columnIndexCopy);
                Vector listEntries = columnId1.getVisibleItems();
                int value1 = columnId1.findIndex();
                if (listEntries == null)
                {
                    continue;
                }
                for (int listIndexCopy = listEntries.size(); listIndexCopy-- > 0;)
                {
                    ItemFlags ct = (ItemFlags) listEntries.get(listIndexCopy);
                    if (value.equals(columnId1.getDisplayText(ct).toString()))
                    {
                        if (value1 == columnIndex)
                        {
                            // The item must sit at itemIndex in the owning column for 5. Any other
                            // position there gives 2.
                            if (listIndexCopy != itemIndex)
                            {
                                return 2;
                            }
                            return 5;
                        }
                        return 4;
                    }
                }
            }
            return 0;
        }
        // form: 'name'[item]
        String result = segment.substring(1, segment.length() - 1);
        // This expects the segment to open with a quote. For "'Region'['East']" the name is
        // "Region".
        String columnNameValue = result.substring(0, result.indexOf('\''));
        // The +2 and -2 step over the quotes inside the brackets. For "'Region'['East']" (length
        // 16, '[' at 8) this is substring(10, 14), which gives "East".
        String targetValue = segment.substring(segment.indexOf('[') + 2, segment.length() - 2);
        for (int columnIndexCopy1 = filters.size(); columnIndexCopy1-- > 0;)
        {
            FilterColumn fieldsTable = (FilterColumn) filters.get(columnIndexCopy1);
            // Special fields are skipped here, so the bracket form never yields 5.
            if (fieldsTable.isLinkSpecial())
            {
                continue;
            }
            if (((FilterColumn) filters.get(columnIndexCopy1)).getDisplayName().equals(columnNameValue))
            {
                Vector listEntries = fieldsTable.getVisibleItems();
                int value1 = fieldsTable.findIndex();
                for (int listIndexCopy = listEntries.size(); listIndexCopy-- > 0;)
                {
                    if (targetValue.equals(fieldsTable.getDisplayText((ItemFlags) listEntries.get(listIndexCopy)).toString()))
                    {
                        if (value1 == columnIndex)
                        {
                            return 2;
                        }
                        return 4;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Skips leading ASCII or ideographic spaces, matches term as a whole word and
     * returns the index after the trailing spaces, or 0 when it does not match.
     */
    public static int matchToken(String text, String term, int offset)
    {
        // Both ASCII space and U+3000 count as leading padding.
        int position = offset;
        for (; position < text.length(); position++)
        {
            
            if (text.charAt(position) == IDEOGRAPHIC_SPACE || text.charAt(position) == SPACE)
            {
                continue;
            }
            break;
        }
        int available = text.length() - position;
        int length = term.length();
        // If the term is longer than what is left after the padding, it cannot match.
        if (length > available)
        {
            return 0;
        }
        else
        {
            for (int idx = 0; idx < length; idx++, position++)
            {
                if (text.charAt(position) != term.charAt(idx))
                {
                    return 0;
                }
            }
            // This is a whole-word check. When the term ends exactly at the end of the text,
            // available equals length and the short-circuit avoids reading past the end. Otherwise
            // the next character must be a space.
            if ((available != length) && (text.charAt(position) != IDEOGRAPHIC_SPACE) && (text.charAt(position) != SPACE))
            {
                return 0;
            }
            else
            {
                // Trailing spaces are consumed as well. For text "  SUM  x", term "SUM" and offset
                // 0, the match runs over 2..4 and the result is 7. A return of 0 always means no
                // match here, because a real match ends past at least one character.
                for (; position < text.length(); position++)
                {
                    
                    if (text.charAt(position) == IDEOGRAPHIC_SPACE || text.charAt(position) == SPACE)
                    {
                        continue;
                    }
                    break;
                }
                return position;
            }
        }
    }
    
}
