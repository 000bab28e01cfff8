package emo.interfaces.spreadsheet;

import formula.eval.CellEvaluator;
import sheet.formula.text.token.FormulaToken;

/**
 * What a cell stores: its value or formula tokens, the display text and cached result, the style
 * index, and flags (volatile, encrypted, compressed, marked).
 */
public interface SheetStorage {
	Object getPayload();
	int getSize();
	FormulaToken[] getItems();
	boolean hasFlag(int i);
	int getCount();
	FormulaToken[] getTokens();
	void setValid(boolean b0, int i1);
	int getType();
	boolean getValue();
	int getIndex();
	void setSize(int i);
	int getKind();
	int getFlags();
	boolean isEncrypted();
	int getAreaIndex();
	void setTokens(FormulaToken[] formulaToken);
	/** Replaces the formula tokens the cell stores (getItems gives them back). */
	void setItems(FormulaToken[] items);
	Object clone();
	Object getContent();
	void setCount(int i);
	void setFlag(int i);
	void setFlag(boolean b0, int i1);
	void setEncrypted(boolean b);
	void setBytes(byte[] b);
	byte[] getBytes3();
	Object getResult();
	void setPayload(Object o);
	int getMode();
	void setRangeIndex(int i);
	boolean isVolatile();
	void setCompressed(boolean b);
	String getKey();
	void setValue(Object o);
	Object getText();
	boolean isCompressed();
	void setResult(Object o);
	Object getProperties();
	byte[] getBytes();
	int getStyleIndex();
	Object getDisplayText();
	Object getReference();
	void setSource(Object o);
	Object getData();
	void setMode(int i);
	boolean hasTargetRange();
	int getErrorCode();
	Object getEmbedded();
	boolean isMarked();
	boolean hasOption(int i);
	void setMarked(boolean b);
	void setOption(boolean b0, int i1);
	Object getRangeIndex();
	int getArrayIndex();
	void setCachedValue(Integer integer);
	void setOffset(int i);
	void setKind(int i);
	void clearFlag(int i);
	void writeItem(Object oldValue, Object newValue, CellEvaluator evaluator);
	boolean isValid();
	void setLength(int mask);
}
