/*
 * Pairs an int index with a String name as a key; equals is true only for another CacheKey with
 * the same index and a name equal by String.equals.
 */
package app.macro.support;

public class CacheKey {
    int index;
    String name;
    
    public CacheKey(int i, String n) {
        index = i;
        name = n;
    }
    
    public int getIndex() {
        return index;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof CacheKey) {
            CacheKey ck = (CacheKey)o;
            
            if(ck.getIndex() == index && ck.getName().equals(name)) {
                return true;
            }

            return false;
        }
        
        return false;
    }
}
