package app.api.doc;

/**
 * The tracked revisions of a text document as its API hands them on (app.bridge.RevisionList): their
 * count, a cursor on each, accepting or rejecting them all, and the view settings kept beside them
 * (the numbered slots of the document's view settings, zoom and zoom mode, the layout item shown).
 */
public interface Revisions {

	int getCount();

	app.api.text.Revision getCursor(int index);

	void applyAll();

	void clearAll();

	void setSlot1(int v);

	int getSlot1();

	int getDocState();

	void setAutoMode(boolean enable);

	void setSlot0(int v);

	int getSlot0();

	void setSlot3(int v);

	int getSlot3();

	void setSlot5(int v);

	int getSlot5();

	void setSlot2(int v);

	int getSlot2();

	void setSlot4(int v);

	int getSlot4();

	void setSlot6(int v);

	int getSlot6();

	void setSlot7(int v);

	int getSlot7();

	void setSlot9(int v);

	int getSlot9();

	void setZoom(float fZoom);

	float getZoom();

	void setZoomMode(int nZoomType);

	int getZoomMode();

	void setSlot12(int v);

	int getSlot12();

	void setFlag13(boolean enabled);

	boolean isFlag13();

	void setSlot14(int v);

	int getSlot14();

	float getSuggestedZoom();

	void setCurrentLayoutItem(int nCurrentLayout);
}
