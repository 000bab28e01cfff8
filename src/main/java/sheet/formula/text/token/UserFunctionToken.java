/*
 * Represents a call to a user function by name, reusing ParenToken with the fixed kind 110 as its
 * function number.
 */
package sheet.formula.text.token;

/**
 * 自定义函数（宏中写的函数）的调用记号（种类 110）：functionName 是函数名，argCount 是参数个数。
 */
public class UserFunctionToken extends ParenToken {
	/** 种类 */
	public static final short USER_FUNCTION_TYPE = 110;

	/** 函数名 */
	public String functionName;

	public UserFunctionToken(String functionName, byte argCount) {
		// Both functionId and type become 110, so only functionName tells two user functions
		// apart.
		super(USER_FUNCTION_TYPE, argCount);
		this.functionName = functionName;
	}
}
