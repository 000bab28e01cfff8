package vba.office;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;

import app.api.main.VbaHost;

import vba.word.Document;

/**
 * VBAProjects.java
 */
public class VBAProjects{

    /**
     *
     * @param VBAProjects the macro host of the documents.
     */
    public VBAProjects(VbaHost VBAProjects) {
        this.mVBAProjects = VBAProjects;
    }
    private VbaHost mVBAProjects;

    /**
     * get VBAProjects ALL module name macro Name
     * @param doc doc
     * @return module name macro Name [[module],[macro],[parameter]]
     */
    public Object[] getMacros(final Object doc){
        // Only word Documents are accepted; any other object, or null, gives a null result instead
        // of an exception.
        if(!(doc instanceof vba.word.Document)){
            return null;
        }
        final Document vbaDoc = (Document)doc;
        final Workbook2 book = vbaDoc.getMWorkbook();
        Object[] result = mVBAProjects.getMacros((Document2)book);
        if (result == null){
            return null;
        }
        // Each entry is rebuilt as [document, t[1], t[2]]: slot 0 of the host's entry is replaced
        // by the document that was passed in. Each host entry must be an Object[] with at least
        // three slots, or this throws.
        Object[] sss = new Object[result.length];
        for (int i = 0; i < result.length; i++) {
            Object[] temp = new Object[3];
            Object[] t = (Object[])result[i];
            temp[0] = doc;
            temp[1] = t[1];
            temp[2] = t[2];
            sss[i] = temp;
        }
        return sss;
    }

    /**
     * run method
     * @param doc doc
     * @param module name
     * @param macro name
     * @param parameter object[]
     */
    public void run(final Object doc,final Object module,final Object macro,final Object parameter){
        // Any other document type, or null, is silently ignored, while a null module or macro
        // throws.
        if (!(doc instanceof vba.word.Document))
            return;
        if (module == null) {
            throw new NullPointerException("moduleName is null!");
        }

        if (macro == null) {
            throw new NullPointerException("macroName is null!");
        }

        final Document vbaDoc = (Document)doc;
        final Workbook2 book = vbaDoc.getMWorkbook();
        // The names come from toString, so any non-null object is accepted as a module or macro
        // name.
        String mName = module.toString();
        String mCro = macro.toString();
        mVBAProjects.runMacro((Document2)book,mName, mCro,parameter);
    }
}
