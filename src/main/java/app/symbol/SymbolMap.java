/*
 * Adds only a serial version to Properties, so loading, storing and lookups behave exactly as in
 * Properties.
 */
package app.symbol;

import java.util.Properties;

/**
 * 符号与最近使用记录的键值表，可以从流中读入、写回流中。
 */
public class SymbolMap extends Properties {

	/**
	 * Deserialization checks this fixed value instead of a hash computed from the class.
	 */
	private static final long serialVersionUID = 1L;
}
