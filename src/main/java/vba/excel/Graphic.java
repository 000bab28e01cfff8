/*
 * Macro-facing picture properties: brightness, color type, contrast, four crop edges, file name,
 * size and aspect-ratio lock, each as a getter and setter pair. Every public accessor passes its
 * Impl method's name, parameter type and boxed argument to the inherited invoke. The Impl method
 * writes a log line naming the property and, for setters, the value. The constructor takes
 * vba.word.Application, not the excel Application the sibling wrappers use.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class Graphic extends OfficeBaseImpl
{
	private static final short clsid = 2080;
	
	/**
	 * Passes the word-package Application to the superclass; no field here stores it.
	 */
	public Graphic(vba.word.Application app,Object parent)
	{
		super(app,parent);
	}


	public void setBrightness(double brightness)
	{
		// The double.class entry must match setBrightnessImpl's parameter type so the name and
		// signature handed to invoke describe a real method.
		invoke(this, "setBrightnessImpl", new Class[] {double.class}, new Object[] {brightness});
	}

	public void setBrightnessImpl(double brightness)
	{
		writeLog("Graphic::setBrightness("+brightness+")");
		
	}


	public double getBrightness()
	{
		// Casting invoke's Object to Double and unboxing throws NullPointerException if invoke
		// yields null, and ClassCastException if it yields another type.
		return (Double) invoke(this, "getBrightnessImpl", null, null);
	}

	public double getBrightnessImpl()
	{
		writeLog("Graphic::getBrightness");
		
		return 0;
	}


	public void setColorType(int colorType)
	{
		invoke(this, "setColorTypeImpl", new Class[] {int.class}, new Object[] {colorType});
	}

	public void setColorTypeImpl(int colorType)
	{
		writeLog("Graphic::setColorType("+colorType+")");
		
	}


	public int getColorType()
	{
		// The cast expects an Integer and unboxes it, with the same null and type failures as the
		// double getters.
		return (Integer) invoke(this, "getColorTypeImpl", null, null);
	}

	public int getColorTypeImpl()
	{
		writeLog("Graphic::getColorType");
		return 0;
	}

	/**
	 * The parameter is named obj but is a primitive double, boxed to Double in the argument array.
	 */
	public void setContrast(double obj)
	{
		invoke(this, "setContrastImpl", new Class[] {double.class}, new Object[] {obj});
	}

	public void setContrastImpl(double contrast)
	{
		writeLog("Graphic::setContrast("+contrast+")");
		
	}


	public double getContrast()
	{
		return (Double) invoke(this, "getContrastImpl", null, null);
	}

	public double getContrastImpl()
	{
		writeLog("Graphic::getContrast");
		return 0;
	}

	public void setCropBottom(double arg)
	{
		invoke(this, "setCropBottomImpl", new Class[] {double.class}, new Object[] {arg});
	}

	public void setCropBottomImpl(double cropBottom)
	{
		writeLog("Graphic::setCropBottom("+cropBottom+")");
		
	}


	public double getCropBottom()
	{
		return (Double) invoke(this, "getCropBottomImpl", null, null);
	}

	public double getCropBottomImpl()
	{
		writeLog("Graphic::getCropBottom");
		return 0;
	}
	public void setCropLeft(double arg)
	{
		invoke(this, "setCropLeftImpl", new Class[] {double.class}, new Object[] {arg});
	}

	public void setCropLeftImpl(double cropLeft)
	{
		writeLog("Graphic::setCropLeft("+cropLeft+")");
		
	}


	public double getCropLeft()
	{
		return (Double) invoke(this, "getCropLeftImpl", null, null);
	}

	public double getCropLeftImpl()
	{
		writeLog("Graphic::getCropLeft");
		return 0;
	}
	public void setCropRight(double arg)
	{
		invoke(this, "setCropRightImpl", new Class[] {double.class}, new Object[] {arg});
	}

	public void setCropRightImpl(double cropRight)
	{
		writeLog("Graphic::setCropRight("+cropRight+")");
		
	}


	public double getCropRight()
	{
		return (Double) invoke(this, "getCropRightImpl", null, null);
	}

	public double getCropRightImpl()
	{
		writeLog("Graphic::getCropRight");
		return 0;
	}
	public void setCropTop(double arg)
	{
		invoke(this, "setCropTopImpl", new Class[] {double.class}, new Object[] {arg});
	}

	public void setCropTopImpl(double cropTop)
	{
		writeLog("Graphic::setCropTop("+cropTop+")");
		
	}


	public double getCropTop()
	{
		return (Double) invoke(this, "getCropTopImpl", null, null);
	}

	public double getCropTopImpl()
	{
		writeLog("Graphic::getCropTop");
		return 0;
	}

	public void setFileName(String value)
	{
		invoke(this, "setFileNameImpl", new Class[] {String.class}, new Object[] {value});
	}

	public void setFileNameImpl(String value)
	{
		// String concatenation logs a null file name as the text null.
		writeLog("Graphic::setFileName("+value+")");
		
	}


	public String getFileName()
	{
		// Casting to String lets a null from invoke pass through without error.
		return (String) invoke(this, "getFileNameImpl", null, null);
	}

	public String getFileNameImpl()
	{
		writeLog("Graphic::getFileName");
		
		return "";
	}
	public void setHeight(double obj)
	{
		invoke(this, "setHeightImpl", new Class[] {double.class}, new Object[] {obj});
	}

	public void setHeightImpl(double height)
	{
		writeLog("Graphic::setHeight("+height+")");
		
	}


	public double getHeight()
	{
		return (Double) invoke(this, "getHeightImpl", null, null);
	}

	public double getHeightImpl()
	{
		writeLog("Graphic::getHeight");
		
		return 0;
	}
	/**
	 * Unlike the size and crop properties, the aspect-ratio lock travels as an int, declared
	 * int.class to match setLockAspectRatioImpl.
	 */
	public void setLockAspectRatio(int arg)
	{
		invoke(this, "setLockAspectRatioImpl", new Class[] {int.class}, new Object[] {arg});
	}

	public void setLockAspectRatioImpl(int lockAspectRatio)
	{
		writeLog("Graphic::setLockAspectRatio("+lockAspectRatio+")");
		
	}


	public int getLockAspectRatio()
	{
		return (Integer) invoke(this, "getLockAspectRatioImpl", null, null);
	}

	public int getLockAspectRatioImpl()
	{
		writeLog("Graphic::getLockAspectRatio");
		
		return 0;
	}
	/**
	 * Width follows the same double pattern as height and the crop edges.
	 */
	public void setWidth(double obj)
	{
		invoke(this, "setWidthImpl", new Class[] {double.class}, new Object[] {obj});
	}

	public void setWidthImpl(double width)
	{
		writeLog("Graphic::setWidth("+width+")");
		
	}


	public double getWidth()
	{
		return (Double) invoke(this, "getWidthImpl", null, null);
	}

	public double getWidthImpl()
	{
		writeLog("Graphic::getWidth");
		
		return 0;
	}

}
