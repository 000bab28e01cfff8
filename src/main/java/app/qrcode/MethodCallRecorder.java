package app.qrcode;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread record of checked method names and an execution count.
 */
class MethodCallRecorder extends ThreadLocal {

	private static final String checkMethodsKey = MethodCallRecorder.class.getName() + "_record_check_methods.";

 	private static final String executeCountKey = MethodCallRecorder.class.getName() + "_method_execute_count.";

	@Override
	protected Map initialValue() {
		Map map = new HashMap();
		// The check record starts as an empty string, so appended parts concatenate instead of
		// starting with "null".
		map.put(checkMethodsKey, "");
		return map;
	}

	protected void restoreRecords(Map other) {
		Map map = (Map) get();
		map.putAll(other);
	}

	protected void incrementExecuteCount() {
		Object obj = ((Map) get()).get(executeCountKey);
		// The count is kept as an Integer but read back through its string form.
		int count = obj == null?0:Integer.parseInt(obj.toString());
		Map map = (Map) get();
		map.put(executeCountKey, ++count);
	}

	protected boolean hasExecuted() {
		Object obj = ((Map) get()).get(executeCountKey);
		return obj != null;
	}

	/**
	 * Appends to the recorded string and clears this thread's record once it equals {@code compareWith}.
	 */
	protected Map appendCheck(String str, String compareWith) {
		Map map = (Map) get();
		map.put(checkMethodsKey, ((Map) get()).get(checkMethodsKey) + str);
		if(map.get(checkMethodsKey).toString().equals(compareWith)) {
			// Once the appended record matches, this thread's map is dropped and the next get
			// starts a fresh one; the returned map is still the old instance.
			remove();
		}
		return map;
	}

}
