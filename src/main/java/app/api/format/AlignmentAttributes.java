package app.api.format;

/**
 * The alignment part of a named cell format (FormatStyle.getAlignment): how the text of a cell
 * is placed in it. A format holds it as one value and hands it on as it was set.
 */
public interface AlignmentAttributes {
}
