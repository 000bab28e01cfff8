/*
 * Bridges a native macro engine. getInfo and errMsg supply strings, a window handle and formatted
 * error output, and the native calls manage projects, modules, compilation, runs and value cells.
 * callFunc allocates a result cell, invokes a function, and converts the cell to a Java object
 * before freeing it.
 */
package emo.enative;

import emo.doors.Document2;
import emo.ebeans.data.ReadUtil;

import app.desktop.messages.MacroConsole;

import java.util.Hashtable;

public class EVBA {
	static {
		ENativeMethods.loadLib("/EVBA.dll", "EVBA", false);
	}
	
	public static Object getInfo(int id, Object obj) {
		// Only the low 16 bits of id pick the case, and for case 4 the high bits carry the message
		// number. For example, (5 << 16) | 4 = 327684 casts to 4 and looks up key "5". A negative
		// number keeps its sign through id >> 16.
		switch ((short) id) {
		case 0:
			return "示例办公套件";
		case 1:
			// obj must be a Document2 here. A handle comes back in a long[] only for a
			// Windows frame with a native handle.
			long handle = ENativeMethods.getComponentHwnd(((Document2) obj).getApp().frame);
			if (handle > 0) {
				return new long[] { handle };
			}
			return null;
		case 2:
			return "确定";
		case 3:
			return "取消";
		case 4:
			// The table is read once. If reading fails, EVBA.class is stored as a marker, so later
			// calls skip the read and return null through the instanceof check.
			Object obj2 = errMsgTable;
			if (obj2 == null) {
				obj2 = ReadUtil.readProperties("/emo/enative/em.txt", 0);
				if(obj2 == null){
					obj2 = EVBA.class;
				}
				errMsgTable = obj2;
			}
			if(obj2 instanceof Hashtable){
				return ((Hashtable)obj2).get(String.valueOf(id >> 16));
			}
			return null;
		}
		return null;
	}

	static Object errMsgTable;

	/**
	 * Numbers at or below -128 show s as is. Otherwise the table text for n is used, with s
	 * appended after a space. If there is no text, a positive n falls back to message 1, and
	 * anything still missing becomes "(n)", e.g. "(-7)". Type 0 prints a compile error, type 4
	 * prints s alone, and other types print a run error with the line and n.
	 */
	public static void errMsg(Object dll, Object o, int errType, int line, int n, String s) {
		String str;
		if (n <= -128) {
			str = s;
		} else {
			str = (String) getInfo((n << 16) | 4, null);
			if (str == null) {
				if (n > 0) {
					str = (String) getInfo(1 << 16 | 4, null);
				}
				if (str == null) {
					str = "(" + n + ')';
				}
			} else {
				if (s != null) {
					str += ' ' + s;
				}
			}
		}

		if (errType == 0) {
			MacroConsole.printMessage(errType, "Compile Error  :   第" + line + "行  : " + str);
		} else {
			if (errType == 4) {
				MacroConsole.printMessage(errType, s);
			} else {
				MacroConsole.printMessage(errType, "Run Error  :  第" + line + "行  : " + n + "   " + str);
			}
		}
	}

	public static native long createProject(int type, String name, long help, Object code);

	public static native void setTypeLib(long p, String name, String tlb, String id);

	public static native void closeProject(long p);

	public static native void renameProject(long p, String name);

	public static native void setModule(long p, int type, long module, String name, char[] code, Object info);

	public static native void compile(long p, Object info);

	public static native Object[] getMacros(long p);

	public static native int hasSub(long p, String sub, String module);

	public static native int run(long p, String sub, String name, Object info);

	public static native void bindView(long p, String name, long view);

	public static native long getFunc(long p, String fn, String info);
	
	/**
	 * Takes ownership of args and frees it when nonzero; host is always freed. On success the cell
	 * type picks the conversion: Long, Double, a Boolean that is true for any nonzero int, a
	 * String, or processResult for any other type. A nonzero error code is returned as an Integer
	 * instead.
	 */
	public static Object callFunc(long p, long args) {
		Object r;
		long host = vAlloc(1);
		int errcode = call(p, args, host);
		if (args != 0) {
			vFree(args);
		}
		if (errcode == 0) {
			switch (vType(host)) {
			// integer result types
			case 0:
			case 2:
			case 3:
			case 17:
				r = (long) vInt(host);
				break;
			// floating point result types
			case 4:
			case 5:
			case 6:
			case 7:
				r = (double) vDouble(host);
				break;
			case 11:
				r = vInt(host) != 0;
				break;
			case 8:
				r = vString(host);
				break;
			default:
				r = processResult(vResult(host));
				break;
			}
		} else {
			r = errcode;
		}
		vFree(host);
		return r;
	}

	/**
	 * Converts arrays in place, recursing into nested Object[]. Each long[] is replaced by a new
	 * plain Object, and reading its first element throws on an empty long[].
	 */
	private static Object processResult(Object r) {
		Object obj;
		if (r instanceof Object[]) {
			Object arr[] = (Object[]) r;
			int len = arr.length;
			for (int i = 0; i < len; i++) {
				arr[i] = processResult(arr[i]);
			}
			obj = r;
		} else if (r instanceof long[]) {
			long value = ((long[]) r)[0];
			obj = new Object();
		} else {
			obj = r;
		}
		return obj;
	}

	public static native long[] getFuncs(long p);

	private static native int call(long p, long param, long rt);

	public static native int pType(long fun, int index);

	public static native String getName(long p);

	public static native int pCount(long p);

	public static native String pName(long p, int i);

	public static native long vAlloc(int type);

	public static native void vFree(long p);

	public static native void vSet(long p, int id, int ty, long i, double d, Object o);

	public static native int vType(long p);

	public static native int vInt(long p);

	public static native double vDouble(long p);

	public static native String vString(long p);

	public static native Object vResult(long p);

}
