package emo.interfaces.spreadsheet;


/**
 * A handler that serves requests by a numeric code with one argument: the objects, attributes and
 * commands it answers for.
 */
public interface ObjectMediatorHub {
	/**
	 * Serves the request of a code: with a null value it gives the object that stands under the
	 * code, with a value it hands the value to the code and gives what the code answers.
	 */
	Object invoke(int code, Object value);
}
