/*
 * Reflection settings object in which the blur, offset, size and transparency accessors call their
 * Impl methods directly. The type accessors instead go through the base class's invoke with the
 * Impl name and parameter types. The getter Impls return 0, and no Impl writes a log entry.
 */
package vba.office;

public class ReflectionFormat extends OfficeBaseImpl {

	private static final short clsid = 10051;

	public ReflectionFormat(Object app, Object paper) {
		super(app, paper);
	}

	public float getBlur() {
		 return getBlurImpl();
	}

	public float getBlurImpl() {
		return 0;
	}

	public void setBlur(float item) {
		setBlurImpl(item);
	}

	public void setBlurImpl(float item) {

	}

	public float getOffset()   {
		 return getOffsetImpl();
	}

	public float getOffsetImpl()   {
		return 0;
	}

	public void setOffset(float item)   {
		setOffsetImpl(item);
	}

	public void setOffsetImpl(float item)   {

	}


	public float getSize()   {
		 return getSizeImpl();
	}

	public float getSizeImpl()   {
		return 0;
	}

	public void setSize(float item)   {
		setSizeImpl(item);
	}

	public void setSizeImpl(float item)   {

	}

	public float getTransparency()   {
		return getTransparencyImpl();
	}

	public float getTransparencyImpl()   {
		return 0;
	}

	public void setTransparency(float item)   {
		setTransparencyImpl(item);
	}

	public void setTransparencyImpl(float item)   {
	}

	public int getType()   {
		// The Integer result is unboxed to int, so a null from invoke would throw
		// NullPointerException.
		return (Integer)invoke(this,"getTypeImpl",null,null);
	}

	public int getTypeImpl()   {
		return 0;
	}

	public void setType(int item)    {
		invoke(this,"setTypeImpl",new Class[]{int.class},new Object[]{item});
	}

	public void setTypeImpl(int item)    {
	}
}
