package app.sheet.calc;

/**
 * A dependent that the recalculation registers against a range: a plain formula cell (CellValue),
 * an array formula (SheetState), a shared or shifted formula (ExtendedKey) or a dependent entry.
 * FormulaRecalc and the caches tell them apart by type and read each through its own class.
 */
public interface ViewState {
}
