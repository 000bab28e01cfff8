/*
 * Exposes a VBA-style collection of content controls backed by an SdtController. The add, getCount
 * and item methods each pass through invoke to their matching Impl method, and each Impl method
 * logs the call before using the controller. When the parent is a Range, counting and lookup cover
 * only controls between that range's start and end offsets; otherwise they cover every control the
 * controller holds. Adding maps the VBA type code to the internal code and places the control over
 * a resolved range. Results are wrapped as ContentControl objects that share this collection's
 * application and parent.
 */
package vba.word;

import app.contentcontrol.SdtController;
import app.bridge.ContentControlAccess;
import tools.word.model.Host;

import vba.office.OfficeBaseImpl;

public class ContentControls extends OfficeBaseImpl {

    private static final short clsid = 39;

    private SdtController mControls;

    public ContentControls(Object app, Object parent, SdtController controls) {
        super(app, parent);
        mControls = controls;
    }

    public ContentControl add(int type, Object range) {
        // The method name and parameter types given to invoke must stay in step with the addImpl
        // declaration.
        return (ContentControl) invoke(this, "addImpl", new Class[]{int.class, Object.class}, new Object[]{type, range});
    }

    public ContentControl addImpl(int type, Object range) {
        writeLog("ContentControls::add(" + type + "," + range + ")");
        // map the VBA control type to the internal control type
        switch (type) {
            // For example, VBA type 3 becomes 6 and type 8 becomes 5, type 9 keeps 9, and any
            // value outside 0 to 9 passes through unchanged.
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 6;
                break;
            case 4:
                type = 7;
                break;
            case 5:
                type = 4;
                break;
            case 6:
                type = 8;
                break;
            case 7:
                type = 11;
                break;
            case 8:
                type = 5;
                break;
            case 9:
                type = 9;
                break;
        }
        // An explicit Range argument is used first, then a Selection argument's range. Failing
        // both, the parent decides: a Document's current selection, the parent Range itself, or a
        // Selection parent's range.
        Range rr = null;
        if (range instanceof Range) {
            rr = (Range) range;
        } else if (range instanceof Selection) {
            rr = ((Selection) range).getRange();
        }
        if (rr == null) {
            Object parent = getParent();
            if (parent instanceof Document) {
                rr = ((Document) parent).getSelection().getRange();
            } else if (parent instanceof Range) {
                rr = (Range) parent;
            } else if (parent instanceof Selection) {
                rr = ((Selection) parent).getRange();
            }
        }
        rr.isProtect();
        long star = rr.getMRange().getStart();
        long end = rr.getMRange().getEnd();
        // The new control spans the resolved range's start and end offsets, and a null from the
        // controller is returned to the caller as null.
        ContentControlAccess mControl = mControls.addControl(type, star, end);
        if (mControl == null) {
            return null;
        }
        return new ContentControl((vba.word.Application) getApplication(), getParent(), mControl);
    }

    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("ContentControls::getCount");
        Object obj = getParent();
        // A Range parent limits the count to controls inside its offsets, so the same collection
        // type can report either a range-local count or a document-wide count.
        if (obj instanceof Range) {
            Range range = (Range) obj;
            Host mRange = range.getMRange();
            long start = mRange.getStart();
            long ends = mRange.getEnd();
            SdtController cc = (SdtController) mControls;
            return cc.countControlsIn(start, ends);
        } else {
            return mControls.getControlCount();
        }

    }

    public ContentControl item(Object index) {
        return (ContentControl) invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
    }

    public ContentControl itemImpl(Object index) {
        writeLog("ContentControls::item(" + index + ")");
        ContentControlAccess mcontrol = null;
        Object parent = getParent();
        if (index instanceof Number) {
            int n = ((Number) index).intValue();
            // Indexes are 1-based and checked against getCount, which applies the same Range
            // scoping. For example, with 3 controls in scope, index 3 fetches the third control,
            // while index 0 or 4 skips the lookup.
            int count = getCount();
            if (n > 0 && n <= count) {
                if (parent instanceof Range) {
                    Range range = (Range) parent;
                    Host mRange = range.getMRange();
                    long start = mRange.getStart();
                    long end = mRange.getEnd();
                    SdtController cc = (SdtController) mControls;
                    mcontrol = cc.getItemIn(start, end, n);
                } else {
                    mcontrol = mControls.getItem(n);
                }
                if (mcontrol == null) {
                    return null;
                }
            }
        } else if (index instanceof String) {
            // A string index is matched by name, within the parent range's offsets when the parent
            // is a Range.
            if (parent instanceof Range) {
                Range range = (Range) parent;
                Host mRange = range.getMRange();
                long start = mRange.getStart();
                long end = mRange.getEnd();
                SdtController cc = (SdtController) mControls;
                mcontrol = cc.getItemInRangeByName(start, end, (String) index);
            } else {
                mcontrol = mControls.getItemByName((String) index);
            }
            if (mcontrol == null) {
                return null;
            }
        }

        return new ContentControl((vba.word.Application) getApplication(), getParent(), mcontrol);
    }
}
