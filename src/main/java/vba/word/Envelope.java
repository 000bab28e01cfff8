/*
 * Models an envelope as pairs of methods. Each public accessor or action passes the inherited
 * invoke three things: the name of its Impl counterpart, that method's parameter types and the
 * arguments boxed into an Object array. Every Impl method shown only writes one log line, shaped
 * Envelope::name for reads and Envelope::name(args) for writes and actions, and getters also
 * return a fixed value. No instance field records what a setter receives, so at the Impl level a
 * getter never reflects an earlier set. A public method refers to its Impl only through the name
 * string and Class array, so both must change together.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * Extends OfficeBaseImpl, whose invoke and writeLog are the only inherited members every method
 * here uses.
 */
public class Envelope extends OfficeBaseImpl
{
    private final static short clsid = 0x0044;
    
    /**
     * Adds no setup of its own; parent and no go unchanged to the base constructor.
     */
    public Envelope(Application parent, Object no)
    {
        super(parent, no);
    }
    
    
    
    // getAddress
    public Range getAddress()
    {
        
        // The null type and argument arrays match the no-argument getAddressImpl, and the Range
        // cast accepts the null that the Impl returns.
        return (Range) invoke(this, "getAddressImpl", null, null);
        
    }
    
    /**
     * Logs Envelope::getAddress and returns null, so callers of getAddress must handle having no
     * Range.
     */
    public Range getAddressImpl()
    {
        writeLog("Envelope::getAddress");
        return null;
    }
    
    
    // setAddressFromLeft
    public void setAddressFromLeft(double Top)
    {
        
        // The one-entry Class array names double.class, the primitive parameter type of the Impl,
        // while Top is autoboxed to Double to fit the Object array.
        invoke(this, "setAddressFromLeftImpl", new Class[]{double.class}, new Object[]{Top});
        
    }
    
    /**
     * Only logs, for example 12.5 yields Envelope::setAddressFromLeft(12.5); the value is not kept
     * anywhere.
     */
    public void setAddressFromLeftImpl(double Top)
    {
        writeLog("Envelope::setAddressFromLeft("+Top+")");
    }
    
    
    // getAddressFromLeft
    public double getAddressFromLeft()
    {
        
        // The Double cast is unboxed to double on return, so a null result from invoke would throw
        // NullPointerException here.
        return (Double) invoke(this, "getAddressFromLeftImpl", null, null);
        
    }
    
    /**
     * Returns 0.0 regardless of any earlier setAddressFromLeft call, since no field holds that
     * value.
     */
    public double getAddressFromLeftImpl()
    {
        writeLog("Envelope::getAddressFromLeft");
        return 0.0;
    }
    
    
    // setAddressFromTop
    public void setAddressFromTop(double Top)
    {
        
        // Same routing as setAddressFromLeft, with double.class matching the primitive parameter
        // of setAddressFromTopImpl.
        invoke(this, "setAddressFromTopImpl", new Class[]{double.class}, new Object[]{Top});
        
    }
    
    public void setAddressFromTopImpl(double Top)
    {
        // Logs the value inside parentheses; no state changes.
        writeLog("Envelope::setAddressFromTop("+Top+")");
    }
    
    
    // getAddressFromTop
    public double getAddressFromTop()
    {
        
        // Unboxes the Double from invoke, so the Impl must keep returning a non-null value.
        return (Double) invoke(this, "getAddressFromTopImpl", null, null);
        
    }
    
    public double getAddressFromTopImpl()
    {
        writeLog("Envelope::getAddressFromTop");
        // Fixed result: after setAddressFromTop(30.0) this still returns 0.0.
        return 0.0;
    }
    
    
    // getAddressStyle
    public Style getAddressStyle()
    {
        
        // The Style cast accepts null, which is what getAddressStyleImpl returns.
        return (Style) invoke(this, "getAddressStyleImpl", null, null);
        
    }
    
    public Style getAddressStyleImpl()
    {
        writeLog("Envelope::getAddressStyle");
        // Returns null, so a caller reading properties from the style gets NullPointerException.
        return null;
    }
    
    
    // setDefaultFaceUp
    public void setDefaultFaceUp(boolean up)
    {
        
        // boolean.class matches the primitive Impl parameter; up is boxed to Boolean for the
        // argument array.
        invoke(this, "setDefaultFaceUpImpl", new Class[]{boolean.class}, new Object[]{up});
        
    }
    
    public void setDefaultFaceUpImpl(boolean up)
    {
        // Logs true or false in parentheses and stores nothing.
        writeLog("Envelope::setDefaultFaceUp("+up+")");
    }
    
    
    // isDefaultFaceUp
    public boolean isDefaultFaceUp()
    {
        
        // The Boolean cast is unboxed to boolean, which would throw NullPointerException if invoke
        // returned null.
        return (Boolean) invoke(this, "isDefaultFaceUpImpl", null, null);
        
    }
    
    public boolean isDefaultFaceUpImpl()
    {
        writeLog("Envelope::isDefaultFaceUp");
        // Always false, even after setDefaultFaceUp(true).
        return false;
    }
    
    
    // setDefaultHeight
    public void setDefaultHeight(double Height)
    {
        
        // Height is boxed to Double; the Class entry stays double.class so the Impl signature
        // matches.
        invoke(this, "setDefaultHeightImpl", new Class[]{double.class}, new Object[]{Height});
        
    }
    
    public void setDefaultHeightImpl(double Height)
    {
        // Logs only, for example Envelope::setDefaultHeight(5.0).
        writeLog("Envelope::setDefaultHeight("+Height+")");
    }
    
    
    // getDefaultHeight
    public double getDefaultHeight()
    {
        
        // Unboxes the Impl result; a null would fail here rather than in the caller.
        return (Double) invoke(this, "getDefaultHeightImpl", null, null);
        
    }
    
    public double getDefaultHeightImpl()
    {
        writeLog("Envelope::getDefaultHeight");
        // Fixed 0.0: setDefaultHeight(5.0) followed by getDefaultHeight() returns 0.0, not 5.0.
        return 0.0;
    }
    
    
    // setDefaultWidth
    public void setDefaultWidth(double Width)
    {
        
        // Mirrors setDefaultHeight, with Width passed as the single boxed argument.
        invoke(this, "setDefaultWidthImpl", new Class[]{double.class}, new Object[]{Width});
        
    }
    
    public void setDefaultWidthImpl(double Width)
    {
        // Records the width in the log; nothing else changes.
        writeLog("Envelope::setDefaultWidth("+Width+")");
    }
    
    
    // getDefaultWidth
    public double getDefaultWidth()
    {
        
        // Unboxes the Double result of invoke to double.
        return (Double) invoke(this, "getDefaultWidthImpl", null, null);
        
    }
    
    public double getDefaultWidthImpl()
    {
        writeLog("Envelope::getDefaultWidth");
        // Returns 0.0 whatever width was set before.
        return 0.0;
    }
    
    
    // setDefaultOmitReturnAddress
    public void setDefaultOmitReturnAddress(boolean Omit)
    {
        
        // boolean.class in the Class array must match setDefaultOmitReturnAddressImpl's parameter.
        invoke(this, "setDefaultOmitReturnAddressImpl", new Class[]{boolean.class}, new Object[]{Omit});
        
    }
    
    public void setDefaultOmitReturnAddressImpl(boolean Omit)
    {
        // Logs the flag, for example Envelope::setDefaultOmitReturnAddress(false).
        writeLog("Envelope::setDefaultOmitReturnAddress("+Omit+")");
    }
    
    
    // isDefaultOmitReturnAddress
    public boolean isDefaultOmitReturnAddress()
    {
        
        // Unboxes the Boolean returned through invoke.
        return (Boolean) invoke(this, "isDefaultOmitReturnAddressImpl", null, null);
        
    }
    
    public boolean isDefaultOmitReturnAddressImpl()
    {
        writeLog("Envelope::isDefaultOmitReturnAddress");
        // Returns false regardless of earlier calls to the setter.
        return false;
    }
    
    
    // setDefaultOrientation
    public void setDefaultOrientation(int Orientation)
    {
        
        // int.class names the primitive parameter type, and Orientation is boxed to Integer for
        // the argument array.
        invoke(this, "setDefaultOrientationImpl", new Class[]{int.class}, new Object[]{Orientation});
        
    }
    
    public void setDefaultOrientationImpl(int Orientation)
    {
        // Logs the integer as given; no range check is made, so negative values are logged like
        // any other.
        writeLog("Envelope::setDefaultOrientation("+Orientation+")");
    }
    
    
    // getDefaultOrientation
    public int getDefaultOrientation()
    {
        
        // The Integer cast is unboxed to int, so a null result would throw NullPointerException
        // here.
        return (Integer) invoke(this, "getDefaultOrientationImpl", null, null);
        
    }
    
    public int getDefaultOrientationImpl()
    {
        writeLog("Envelope::getDefaultOrientation");
        // Returns 1, unlike the 0 that getFeedSource returns; setDefaultOrientation(0) followed by
        // this getter still yields 1.
        return 1;
    }
    
    
    // setDefaultPrintBarCode
    public void setDefaultPrintBarCode(boolean Print)
    {
        
        // Routes the flag with boolean.class so setDefaultPrintBarCodeImpl is the one matched by
        // name and type.
        invoke(this, "setDefaultPrintBarCodeImpl", new Class[]{boolean.class}, new Object[]{Print});
        
    }
    
    public void setDefaultPrintBarCodeImpl(boolean Print)
    {
        // Logs the flag and keeps nothing.
        writeLog("Envelope::setDefaultPrintBarCode("+Print+")");
    }
    
    
    // isDefaultPrintBarCode
    public boolean isDefaultPrintBarCode()
    {
        
        // Unboxes the Boolean result of invoke.
        return (Boolean) invoke(this, "isDefaultPrintBarCodeImpl", null, null);
        
    }
    
    public boolean isDefaultPrintBarCodeImpl()
    {
        writeLog("Envelope::isDefaultPrintBarCode");
        // Always false, independent of setDefaultPrintBarCode.
        return false;
    }
    
    
    // setDefaultPrintFIMA
    public void setDefaultPrintFIMA(boolean Print)
    {
        
        // Same routing as setDefaultPrintBarCode, naming setDefaultPrintFIMAImpl instead.
        invoke(this, "setDefaultPrintFIMAImpl", new Class[]{boolean.class}, new Object[]{Print});
        
    }
    
    public void setDefaultPrintFIMAImpl(boolean Print)
    {
        // Only writes the flag to the log.
        writeLog("Envelope::setDefaultPrintFIMA("+Print+")");
    }
    
    
    // isDefaultPrintFIMA
    public boolean isDefaultPrintFIMA()
    {
        
        // Unboxes the Boolean returned through invoke.
        return (Boolean) invoke(this, "isDefaultPrintFIMAImpl", null, null);
        
    }
    
    public boolean isDefaultPrintFIMAImpl()
    {
        writeLog("Envelope::isDefaultPrintFIMA");
        // Returns false whatever was set.
        return false;
    }
    
    
    // setDefaultSize
    public void setDefaultSize(String Size)
    {
        
        // String.class matches the Impl parameter, and because String is a reference type a null
        // Size passes through without unboxing.
        invoke(this, "setDefaultSizeImpl", new Class[]{String.class}, new Object[]{Size});
        
    }
    
    public void setDefaultSizeImpl(String Size)
    {
        // String concatenation prints a null Size as null, so setDefaultSize(null) logs
        // Envelope::setDefaultSize(null).
        writeLog("Envelope::setDefaultSize("+Size+")");
    }
    
    
    // getDefaultSize
    public String getDefaultSize()
    {
        
        // The String cast needs no unboxing, so a null from invoke would reach the caller as null.
        return (String) invoke(this, "getDefaultSizeImpl", null, null);
        
    }
    
    public String getDefaultSizeImpl()
    {
        writeLog("Envelope::getDefaultSize");
        // Returns the empty string rather than null, whatever size was set.
        return "";
    }
    
    
    // setFeedSource
    public void setFeedSource(int Source)
    {
        
        // int.class and an Integer-boxed Source route to setFeedSourceImpl.
        invoke(this, "setFeedSourceImpl", new Class[]{int.class}, new Object[]{Source});
        
    }
    
    public void setFeedSourceImpl(int Source)
    {
        // Logs the source number unchanged, with no validation.
        writeLog("Envelope::setFeedSource("+Source+")");
    }
    
    
    // getFeedSource
    public int getFeedSource()
    {
        
        // Unboxes the Integer from invoke to int.
        return (Integer) invoke(this, "getFeedSourceImpl", null, null);
        
    }
    
    public int getFeedSourceImpl()
    {
        writeLog("Envelope::getFeedSource");
        // Returns 0, even after setFeedSource(3).
        return 0;
    }
    
    
    // insert
    public void insert(Object Item, Object Vertical, Object FaceUp, Object FromRow, Object FromColumn, Object ToRow, Object ToColumn, Object OptimizeFor, Object VerticalBarCode, Object HorizontalBarCode, Object ShadingPattern, Object FillColor, Object LineColor, Object WidthRule, Object WidthMeasurement, Object HeightRule, Object HeightMeasurement, Object VerticalAlignment, Object DistanceFromBarCode, Object MaintainAspect, Object DoNotResizePhoto, Object Orientation, Object LineStyle, Object StampDate, Object Language, Object IncludeYear, Object Default, Object Reserved)
    {
        
        // Each of the 28 parameters is declared Object, so the Class array holds 28 Object.class
        // entries, and the Object array must list the arguments in the Impl's declared order,
        // since entries are matched by position.
        invoke(this, "insertImpl", new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{Item, Vertical, FaceUp, FromRow, FromColumn, ToRow, ToColumn, OptimizeFor, VerticalBarCode, HorizontalBarCode, ShadingPattern, FillColor, LineColor, WidthRule, WidthMeasurement, HeightRule, HeightMeasurement, VerticalAlignment, DistanceFromBarCode, MaintainAspect, DoNotResizePhoto, Orientation, LineStyle, StampDate, Language, IncludeYear, Default, Reserved});
        
    }
    
    public void insertImpl(Object Item, Object Vertical, Object FaceUp, Object FromRow, Object FromColumn, Object ToRow, Object ToColumn, Object OptimizeFor, Object VerticalBarCode, Object HorizontalBarCode, Object ShadingPattern, Object FillColor, Object LineColor, Object WidthRule, Object WidthMeasurement, Object HeightRule, Object HeightMeasurement, Object VerticalAlignment, Object DistanceFromBarCode, Object MaintainAspect, Object DoNotResizePhoto, Object Orientation, Object LineStyle, Object StampDate, Object Language, Object IncludeYear, Object Default, Object Reserved)
    {
        // Joins all 28 arguments with commas in declaration order; a null argument prints as null,
        // so a call with every argument null logs 28 null entries.
        writeLog("Envelope::insert("+Item+","+Vertical+","+FaceUp+","+FromRow+","+FromColumn+","+ToRow+","+ToColumn+","+OptimizeFor+","+VerticalBarCode+","+HorizontalBarCode+","+ShadingPattern+","+FillColor+","+LineColor+","+WidthRule+","+WidthMeasurement+","+HeightRule+","+HeightMeasurement+","+VerticalAlignment+","+DistanceFromBarCode+","+MaintainAspect+","+DoNotResizePhoto+","+Orientation+","+LineStyle+","+StampDate+","+Language+","+IncludeYear+","+Default+","+Reserved+")");
    }
    
    
    // options
    public void options()
    {
        
        // No parameters, so both arrays are null, as in the plain getters.
        invoke(this, "optionsImpl", null, null);
        
    }
    
    public void optionsImpl()
    {
        // Writes the log line only; no dialog or other effect comes from this code.
        writeLog("Envelope::options");
    }
    
    
    // updateDocument
    public void updateDocument()
    {
        
        // Passes no arguments to invoke, matching the parameterless updateDocumentImpl.
        invoke(this, "updateDocumentImpl", null, null);
        
    }
    
    public void updateDocumentImpl()
    {
        // Only logs the call.
        writeLog("Envelope::updateDocument");
    }
    
    
    // printOut
    public void printOut(Object Vertical, Object Process, Object FeedSource, Object Address, Object DownloadFont, Object Frankings, Object Faces, Object Graphics, Object OptimizeFor, Object LaserMessage, Object JetMessage, Object PrintLaserMessage, Object PrintJetMessage, Object IncludeBarCode, Object IncludeFFaces, Object VertBARPlacement, Object HorzBARPlacement, Object FIMAPlacement, Object OmitReturnAddress, Object ERRORBoxPlacement, Object HasPrinted, Object UseDefaultSizes, Object PrintPostALOnly, Object PrintFontOnly, Object PrintBarCodeOnly, Object BarCodeText, Object PrintenclosingGraphics, Object Reserved)
    {
        
        // As with insert, 28 Object.class entries line up by position with the 28 arguments.
        invoke(this, "printOutImpl", new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{Vertical, Process, FeedSource, Address, DownloadFont, Frankings, Faces, Graphics, OptimizeFor, LaserMessage, JetMessage, PrintLaserMessage, PrintJetMessage, IncludeBarCode, IncludeFFaces, VertBARPlacement, HorzBARPlacement, FIMAPlacement, OmitReturnAddress, ERRORBoxPlacement, HasPrinted, UseDefaultSizes, PrintPostALOnly, PrintFontOnly, PrintBarCodeOnly, BarCodeText, PrintenclosingGraphics, Reserved});
        
    }
    
    public void printOutImpl(Object Vertical, Object Process, Object FeedSource, Object Address, Object DownloadFont, Object Frankings, Object Faces, Object Graphics, Object OptimizeFor, Object LaserMessage, Object JetMessage, Object PrintLaserMessage, Object PrintJetMessage, Object IncludeBarCode, Object IncludeFFaces, Object VertBARPlacement, Object HorzBARPlacement, Object FIMAPlacement, Object OmitReturnAddress, Object ERRORBoxPlacement, Object HasPrinted, Object UseDefaultSizes, Object PrintPostALOnly, Object PrintFontOnly, Object PrintBarCodeOnly, Object BarCodeText, Object PrintenclosingGraphics, Object Reserved)
    {
        // Logs every argument in declaration order, separated by commas; Object parameters allow
        // nulls, which print as null.
        writeLog("Envelope::printOut("+Vertical+","+Process+","+FeedSource+","+Address+","+DownloadFont+","+Frankings+","+Faces+","+Graphics+","+OptimizeFor+","+LaserMessage+","+JetMessage+","+PrintLaserMessage+","+PrintJetMessage+","+IncludeBarCode+","+IncludeFFaces+","+VertBARPlacement+","+HorzBARPlacement+","+FIMAPlacement+","+OmitReturnAddress+","+ERRORBoxPlacement+","+HasPrinted+","+UseDefaultSizes+","+PrintPostALOnly+","+PrintFontOnly+","+PrintBarCodeOnly+","+BarCodeText+","+PrintenclosingGraphics+","+Reserved+")");
    }
    
    
    // setRecipientNamefromLeft
    public void setRecipientNamefromLeft(double Recipient)
    {
        
        // Recipient is boxed to Double and typed double.class to match
        // setRecipientNamefromLeftImpl.
        invoke(this, "setRecipientNamefromLeftImpl", new Class[]{double.class}, new Object[]{Recipient});
        
    }
    
    public void setRecipientNamefromLeftImpl(double Recipient)
    {
        // Logs the position only.
        writeLog("Envelope::setRecipientNamefromLeft("+Recipient+")");
    }
    
    
    // getRecipientNamefromLeft
    public double getRecipientNamefromLeft()
    {
        
        // Unboxes the Double result.
        return (Double) invoke(this, "getRecipientNamefromLeftImpl", null, null);
        
    }
    
    public double getRecipientNamefromLeftImpl()
    {
        writeLog("Envelope::getRecipientNamefromLeft");
        // Fixed 0.0 regardless of the setter.
        return 0.0;
    }
    
    
    // setRecipientNamefromTop
    public void setRecipientNamefromTop(double Recipient)
    {
        
        // Same shape as setRecipientNamefromLeft, naming the Top variant of the Impl.
        invoke(this, "setRecipientNamefromTopImpl", new Class[]{double.class}, new Object[]{Recipient});
        
    }
    
    public void setRecipientNamefromTopImpl(double Recipient)
    {
        writeLog("Envelope::setRecipientNamefromTop("+Recipient+")");
    }
    
    
    // getRecipientNamefromTop
    public double getRecipientNamefromTop()
    {
        
        // Unboxes the Double from invoke.
        return (Double) invoke(this, "getRecipientNamefromTopImpl", null, null);
        
    }
    
    public double getRecipientNamefromTopImpl()
    {
        writeLog("Envelope::getRecipientNamefromTop");
        // Returns 0.0 whatever was set.
        return 0.0;
    }
    
    
    // setRecipientPostalfromLeft
    public void setRecipientPostalfromLeft(double Recipient)
    {
        
        // Routes the boxed value with double.class to setRecipientPostalfromLeftImpl.
        invoke(this, "setRecipientPostalfromLeftImpl", new Class[]{double.class}, new Object[]{Recipient});
        
    }
    
    public void setRecipientPostalfromLeftImpl(double Recipient)
    {
        writeLog("Envelope::setRecipientPostalfromLeft("+Recipient+")");
    }
    
    
    // getRecipientPostalfromLeft
    public double getRecipientPostalfromLeft()
    {
        
        return (Double) invoke(this, "getRecipientPostalfromLeftImpl", null, null);
        
    }
    
    public double getRecipientPostalfromLeftImpl()
    {
        writeLog("Envelope::getRecipientPostalfromLeft");
        // Fixed 0.0, not the value from setRecipientPostalfromLeft.
        return 0.0;
    }
    
    
    // setRecipientPostalfromTop
    public void setRecipientPostalfromTop(double Recipient)
    {
        
        // double.class keeps the lookup aligned with setRecipientPostalfromTopImpl's primitive
        // parameter.
        invoke(this, "setRecipientPostalfromTopImpl", new Class[]{double.class}, new Object[]{Recipient});
        
    }
    
    public void setRecipientPostalfromTopImpl(double Recipient)
    {
        writeLog("Envelope::setRecipientPostalfromTop("+Recipient+")");
    }
    
    
    // getRecipientPostalfromTop
    public double getRecipientPostalfromTop()
    {
        
        return (Double) invoke(this, "getRecipientPostalfromTopImpl", null, null);
        
    }
    
    public double getRecipientPostalfromTopImpl()
    {
        writeLog("Envelope::getRecipientPostalfromTop");
        // Always 0.0.
        return 0.0;
    }
    
    
    // getReturnAddress
    public Range getReturnAddress()
    {
        
        // The Range cast accepts null, which is what getReturnAddressImpl returns.
        return (Range) invoke(this, "getReturnAddressImpl", null, null);
        
    }
    
    public Range getReturnAddressImpl()
    {
        writeLog("Envelope::getReturnAddress");
        // Returns null, like getAddressImpl.
        return null;
    }
    
    
    // setReturnAddressFromLeft
    public void setReturnAddressFromLeft(double Return)
    {
        
        // Boxes Return to Double, with double.class as the declared type.
        invoke(this, "setReturnAddressFromLeftImpl", new Class[]{double.class}, new Object[]{Return});
        
    }
    
    public void setReturnAddressFromLeftImpl(double Return)
    {
        writeLog("Envelope::setReturnAddressFromLeft("+Return+")");
    }
    
    
    // getReturnAddressFromLeft
    public double getReturnAddressFromLeft()
    {
        
        return (Double) invoke(this, "getReturnAddressFromLeftImpl", null, null);
        
    }
    
    public double getReturnAddressFromLeftImpl()
    {
        writeLog("Envelope::getReturnAddressFromLeft");
        // Fixed 0.0, whatever setReturnAddressFromLeft received.
        return 0.0;
    }
    
    
    // setReturnAddressFromTop
    public void setReturnAddressFromTop(double Return)
    {
        
        // Same routing, naming setReturnAddressFromTopImpl.
        invoke(this, "setReturnAddressFromTopImpl", new Class[]{double.class}, new Object[]{Return});
        
    }
    
    public void setReturnAddressFromTopImpl(double Return)
    {
        writeLog("Envelope::setReturnAddressFromTop("+Return+")");
    }
    
    
    // getReturnAddressFromTop
    public double getReturnAddressFromTop()
    {
        
        return (Double) invoke(this, "getReturnAddressFromTopImpl", null, null);
        
    }
    
    public double getReturnAddressFromTopImpl()
    {
        writeLog("Envelope::getReturnAddressFromTop");
        // Always 0.0.
        return 0.0;
    }
    
    
    // setSenderNamefromLeft
    public void setSenderNamefromLeft(double Sender)
    {
        
        // Sender is boxed, and double.class names the Impl parameter type.
        invoke(this, "setSenderNamefromLeftImpl", new Class[]{double.class}, new Object[]{Sender});
        
    }
    
    public void setSenderNamefromLeftImpl(double Sender)
    {
        writeLog("Envelope::setSenderNamefromLeft("+Sender+")");
    }
    
    
    // getSenderNamefromLeft
    public double getSenderNamefromLeft()
    {
        
        return (Double) invoke(this, "getSenderNamefromLeftImpl", null, null);
        
    }
    
    public double getSenderNamefromLeftImpl()
    {
        writeLog("Envelope::getSenderNamefromLeft");
        // Fixed 0.0.
        return 0.0;
    }
    
    
    // getReturnAddressStyle
    public Style getReturnAddressStyle()
    {
        
        // The Style cast passes through the null from getReturnAddressStyleImpl.
        return (Style) invoke(this, "getReturnAddressStyleImpl", null, null);
        
    }
    
    public Style getReturnAddressStyleImpl()
    {
        writeLog("Envelope::getReturnAddressStyle");
        // Returns null, as getAddressStyleImpl does.
        return null;
    }
    
    
    // setSenderNamefromTop
    public void setSenderNamefromTop(double Sender)
    {
        
        // Routes to setSenderNamefromTopImpl with double.class.
        invoke(this, "setSenderNamefromTopImpl", new Class[]{double.class}, new Object[]{Sender});
        
    }
    
    public void setSenderNamefromTopImpl(double Sender)
    {
        writeLog("Envelope::setSenderNamefromTop("+Sender+")");
    }
    
    
    // getSenderNamefromTop
    public double getSenderNamefromTop()
    {
        
        return (Double) invoke(this, "getSenderNamefromTopImpl", null, null);
        
    }
    
    public double getSenderNamefromTopImpl()
    {
        writeLog("Envelope::getSenderNamefromTop");
        // Always 0.0.
        return 0.0;
    }
    
    
    // setSenderPostalfromLeft
    public void setSenderPostalfromLeft(double Postal)
    {
        
        // Postal is boxed to Double; the Class entry stays double.class.
        invoke(this, "setSenderPostalfromLeftImpl", new Class[]{double.class}, new Object[]{Postal});
        
    }
    
    public void setSenderPostalfromLeftImpl(double Postal)
    {
        writeLog("Envelope::setSenderPostalfromLeft("+Postal+")");
    }
    
    
    // getSenderPostalfromLeft
    public double getSenderPostalfromLeft()
    {
        
        return (Double) invoke(this, "getSenderPostalfromLeftImpl", null, null);
        
    }
    
    public double getSenderPostalfromLeftImpl()
    {
        writeLog("Envelope::getSenderPostalfromLeft");
        // Fixed 0.0.
        return 0.0;
    }
    
    
    // setSenderPostalfromTop
    public void setSenderPostalfromTop(double Postal)
    {
        
        // Same shape as setSenderPostalfromLeft, naming the Top variant.
        invoke(this, "setSenderPostalfromTopImpl", new Class[]{double.class}, new Object[]{Postal});
        
    }
    
    public void setSenderPostalfromTopImpl(double Postal)
    {
        writeLog("Envelope::setSenderPostalfromTop("+Postal+")");
    }
    
    
    // getSenderPostalfromTop
    public double getSenderPostalfromTop()
    {
        
        return (Double) invoke(this, "getSenderPostalfromTopImpl", null, null);
        
    }
    
    public double getSenderPostalfromTopImpl()
    {
        writeLog("Envelope::getSenderPostalfromTop");
        // Always 0.0, independent of the setter.
        return 0.0;
    }
    
    
    // setVertical
    public void setVertical(boolean Vertical)
    {
        
        // boolean.class matches setVerticalImpl, and Vertical is boxed to Boolean.
        invoke(this, "setVerticalImpl", new Class[]{boolean.class}, new Object[]{Vertical});
        
    }
    
    public void setVerticalImpl(boolean Vertical)
    {
        // Logs the flag; nothing is stored.
        writeLog("Envelope::setVertical("+Vertical+")");
    }
    
    
    // isVertical
    public boolean isVertical()
    {
        
        // Unboxes the Boolean from invoke, so a null result would throw NullPointerException here.
        return (Boolean) invoke(this, "isVerticalImpl", null, null);
        
    }
    
    public boolean isVerticalImpl()
    {
        writeLog("Envelope::isVertical");
        // Returns false even after setVertical(true).
        return false;
    }
    
    
    
}
