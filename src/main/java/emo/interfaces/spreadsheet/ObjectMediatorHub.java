package emo.interfaces.spreadsheet;


/**
 * A handler that serves requests by a numeric code with one argument: the objects, attributes and
 * commands it answers for.
 */
public interface ObjectMediatorHub {
	Object invoke(int i0, Object o1);
	boolean request(int i0, Object o1);
	Object dispatch(int i0, Object o1);
	Object query(int i0, Object o1);
	Object getAttribute(int i0, Object o1);
	Object getObject(int i0, Object o1);
	Object execute(int i0, int[] i1);
	int getProperty(int i0, Object o1);
	Object perform(int i0, Object o1);
	Object getMediator(int i0, Object o1);
	Object lookup(int i0, Object o1);
	Object getValue(int i0, Object o1);
	Object handleCommand(int i0, Object o1);
}
