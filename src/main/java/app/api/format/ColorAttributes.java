package app.api.format;

/**
 * The colour part of a named cell format (FormatStyle.getColor): the colours of the cell's text.
 * A format holds it as one value and hands it on as it was set.
 */
public interface ColorAttributes {
}
