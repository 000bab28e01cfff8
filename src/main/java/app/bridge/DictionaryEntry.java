/*
 * Holds one dictionary's display name and path; only the name "main.dic" marks the main
 * dictionary, which isMain reports as true and getType as 0, while every other name gives false
 * and 1.
 */
package app.bridge;

import app.office.api.DictionaryItem;

/**
 * Dictionary entry with a file name and its path.
 */
public class DictionaryEntry implements DictionaryItem {

    private String name;
    private String path;

    public DictionaryEntry(String name, String path){
        this.name = name;
        this.path = path;
    }

    @Override
    public void delete() {

    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public String getPath() {

        return path;
    }

    @Override
    public boolean isMain() {

        if (getName().equals("main.dic")) {
            return true;
        }
        return false;
    }

    @Override
    public int getType() {

        if(getName().equals("main.dic"))
            return 0;
        return 1;
    }
}
