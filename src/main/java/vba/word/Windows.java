package vba.word;

import java.util.ArrayList;

import vba.office.OfficeBaseImpl;

/**
 * The windows of the open documents, numbered from 1 in the order of the documents.
 */
public class Windows extends OfficeBaseImpl {

    public Windows(Application application, Object parent) {
        super(application, parent);
    }

    private ArrayList<Window> collect() {
        ArrayList<Window> list = new ArrayList<Window>();
        Documents docs = ((Application) getApplication()).getDocuments();
        int count = docs.getCount();
        for (int i = 1; i <= count; i++) {
            Document doc = docs.item(Integer.valueOf(i));
            Window w = doc != null ? doc.getActiveWindow() : null;
            if (w != null) {
                list.add(w);
            }
        }
        return list;
    }

    public int getCount() {
        writeLog("Windows::getCount");
        return collect().size();
    }

    /**
     * @param index 1 to getCount()
     * @return the window, or null when index is out of range
     */
    public Window item(int index) {
        writeLog("Windows::item(" + index + ")");
        ArrayList<Window> list = collect();
        return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
    }
}
