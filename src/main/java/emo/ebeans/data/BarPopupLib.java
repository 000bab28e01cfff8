package emo.ebeans.data;

/**
 * The toolbar and popup compositions of the program or of a plugin: the chars of its barCompose
 * resource, kept with the index of the plugin they come from (-1 for the program's own) and the
 * name of the set.
 */
public class BarPopupLib {

	protected int pluginIndex;

	protected char[] composeData;

	protected String name;

	public BarPopupLib(int pIndex, char[] data, String name) {
		pluginIndex = pIndex;
		composeData = data;
		this.name = name;
	}
}
