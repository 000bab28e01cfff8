package emo.interfaces.ss.ma;

/**
 * Makes the search query for a source and the cell position it starts from.
 */
public interface SearchQueryFactory {
	SearchQuery createQuery(Object source, CellPosition range, Object context);
}
