/*
 * Presents the views held in a ViewRegistry as a collection that scripts can count, add to and
 * index. Each public method passes the name of its Impl counterpart, the parameter types and the
 * arguments to the inherited invoke, then casts what comes back. The Impl methods log the call and
 * then work on the shared registry. Every CustomView they return is built with that same registry
 * and a view title, so the collection keeps no per-view state of its own.
 */
package vba.excel;

import emo.interfaces.ss.ma.ViewRegistry;

import vba.office.OfficeBaseImpl;

/**
 * 返回CustomViews对象
 */
public class CustomViews extends OfficeBaseImpl{
    
    private static final short clsid = 0x801;
    
    /**
     * Shared with every CustomView this collection creates; counts, names and new views all come
     * from here.
     */
    ViewRegistry views;
    
    public CustomViews(Object application, Object parent, ViewRegistry views){
        super(application, parent);
        this.views = views;
    }
    public int getCount(){
        return (Integer) invoke(this, "getCountImpl", null, null);
    }
    public int getCountImpl(){
        writeLog("CustomViews::getCount");
        return views.getViewCount();
    }
    public CustomView add(String title, boolean pageSetup, boolean autoFilter){
        return (CustomView) invoke(this, "addImpl", new Class[]{String.class, boolean.class, boolean.class},
                new Object[]{title, pageSetup, autoFilter});
    }
    public CustomView addImpl(String title, boolean pageSetup, boolean autoFilter){
        writeLog("CustomViews::add(" + title + "," + pageSetup + "," + autoFilter + ")");
        views.addNamedView(title, autoFilter);
        // The wrapper holds only the title and the registry, so it refers to the view by name
        // rather than holding a copy of it.
        CustomView customView = new CustomView(getApplication(), getParent(), views, title);
        return customView;
    }
    public CustomView item(Object item){
        return (CustomView) invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{item});
    }
    public CustomView itemImpl(Object item){
        writeLog("CustomViews::item(" + item + ")");
        CustomView customView = null;
        // Integer positions are 1-based. For item(1) the code reads titles[0], and for item(3)
        // with only two names it returns null. Arguments of any other type fall through both
        // branches and also give null.
        if(item instanceof Integer){
            int index = (Integer) item;
            if(index < 1){
                return null;
            }
            String[] titles = views.getViewNames();
            if(titles != null && titles.length >= index){
                customView = new CustomView(getApplication(), getParent(), views, titles[index - 1]);
            }
        }else if(item instanceof String){
            // The title is not looked up here, so a wrapper is returned for any string, whether or
            // not the registry holds that name.
            String title = (String)item;
            customView = new CustomView(getApplication(), getParent(), views, title);
        }
        return customView;
    }

}
