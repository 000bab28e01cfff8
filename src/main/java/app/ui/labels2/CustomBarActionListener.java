package app.ui.labels2;

/**
 * The base of the help topic listings ({@link ColorNames} adds its keyword lists to it). The
 * tree reads no topic through this type, and the lists it held stand nowhere in the tree, so it
 * declares none.
 */
public interface CustomBarActionListener {
}
