/*
 * Builds a read-only dictionary list from the keys of the lexicon's custom_dic.properties under
 * the install path. Each key becomes a DictionaryEntry whose path is the key and whose name is the
 * key's last path segment. The list is rebuilt on construction and on every getCount call, and the
 * main dictionary is looked up again by name each time. The add, create and save members do
 * nothing.
 */
package app.bridge;

import dict.lexicon.DictFileUtil;
import app.office.api.DictionaryCollection;
import app.office.api.DictionaryItem;
import emo.product.install.InstallKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Collection of the custom dictionaries listed in the lexicon's custom_dic.properties.
 */
public class CustomDictionaries implements DictionaryCollection{

    /**
     * Filled only by loadDictionaries; getItem and findByName read whatever the latest load left
     * here.
     */
    private ArrayList entries = new ArrayList();
    private DictionaryItem mainDict;

    public CustomDictionaries(){

        loadDictionaries();
    }

    /***
     * load the dictionaries listed in custom_dic.properties
     */
    public void loadDictionaries(){

        // Clearing first keeps repeated loads from duplicating entries.
        entries.clear();
        String propertyPath = InstallKit.getInstallPath() + File.separator + "Lexicon" + File.separator + "custom_dic.properties";

        Properties p = DictFileUtil.loadProperties(propertyPath);
        Enumeration e = p.propertyNames();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            p.getProperty(key);
            if (key==null) continue;
            String name = key;
            // Example: key "a/b/user.dic" with "/" as the separator gives the name "user.dic"; a
            // key with no separator is used whole.
            if (key.contains(File.separator)){
                name = key.substring(key.lastIndexOf(File.separator)+1);
            }
            DictionaryEntry de = new DictionaryEntry(name, key);
            entries.add(de);
        }

        // Stays null when no key ends in a segment named main.dic.
        mainDict = findByName("main.dic");
    }

    @Override
    public void add(DictionaryItem item) {

    }

    @Override
    public DictionaryItem getMainDictionary() {

        return mainDict;
    }

    @Override
    public DictionaryItem create(String s) {

        return null;
    }

    @Override
    public void save() {

    }

    /***
     * return the number of dictionaries
     *
     * @return - the number of dictionaries
     */
    @Override
    public int getCount() {

        // Reloading here means the count, and the indices getItem uses afterwards, follow the file
        // as it stands now; Properties yields its keys in no fixed order, so an index may point at
        // a different entry after another load.
        loadDictionaries();
        return entries.size();
    }

    @Override
    public int getMaxCount() {

        return Integer.MAX_VALUE;
    }

    /***
     * return the dictionary at specified index
     *
     * @param i - index
     *
     * @return  - dictionary at the specified index
     */
    @Override
    public DictionaryItem getItem(int i) {

        return (DictionaryItem)(entries.get(i));
    }

    @Override
    public DictionaryItem findByName(String key) {

        Iterator it = entries.iterator();
        while(it.hasNext()){
            DictionaryItem et = (DictionaryItem)it.next();
            if(key.equals(et.getName())){
                return et;
            }
        }

        return null;
    }
}
