package app.storage;

import game.commonkit.ReflectUtil;
import emo.doors.DoorsObject;
import emo.doors.ah;
import emo.doors.v;
import emo.ebeans.data.IPluginObject;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.spreadsheet.CellData;
import emo.macro.model.MacroBean;
import emo.macro.model.ax;
import emo.macro.model.ay;
import emo.macro.model.az;
import emo.macro.model.b1;
import emo.macro.model.b2;
import emo.macro.model.b3;
import emo.macro.model.b6;
import emo.macro.model.b8;
import emo.macro.model.u;
import emo.net.onlinediscussion.SSRangeCells;
import emo.system.AppContext2;
import app.attrs.ac;
import g.border.core.BorderFactory;
import app.format2.s;
import app.imagecache.ChartSheet;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Maps between class names or Class objects and the int type ids used in storage, and builds
 * instances and arrays from those ids.
 */
public final class ClassTypeMapper {
    /**
     * Parallel to typeIds: the name at index i has the id at index i, so both arrays must gain,
     * lose or reorder entries together. createInstance and newArrayOfType keep their own switch
     * tables, so a new id must be added there too.
     */
    public static String[] classNames = new String[]{"emo.doors.d", "emo.doors.ah", "g.o.d.k", "g.o.d.j", "g.o.e.f", "g.a9.c.ah", "g.o.e.i", "g.o.e.h", "g.m.a.a.e", "g.o.e.b.a", "g.o.e.g", "g.o.e.e", "emo.file.ole.OleObject", "emo.graphics.wordart.h", "g.o.e.q", "g.e.s", "g.a7.f.i", "g.d.b.c", "g.a4.f.j", "emo.net.onlinediscussion.SSRangeCells", "emo.commonkit.font.az", "g.k.a.l", "g.o.d.e", "g.o.d.c", "g.k.c.b.a", "g.k.c.b.b", "g.k.c.b.c", "g.a2.c.v", "g.a2.c.g", "g.a2.c.ac", "emo.doors.v", "g.a2.b.c.a", "g.a2.d.c", "g.a2.d.z", "g.a2.d.p", "g.a9.e.d.a", "g.a2.b.d.b", "g.a2.b.d.a", "g.a2.b.e.b", "g.e.d.j", "g.a2.b.h.a", "g.e.d.k", "g.a9.i.f", "g.a9.i.d", "g.a6.d.a.d", "g.e.d.q", "g.a4.n.b.b", "g.a4.o.c", "g.a4.o.f", "g.a6.d.a.l", "g.a6.d.a.n", "g.z.g.o", "g.e.c.d", "g.e.c.h", "g.z.g.c.a", "g.z.g.b.a", "g.e.c.a", "g.d.d.c", "g.d.j.b", "g.d.j.h", "g.d.j.e", "g.n.d.a", "g.z.g.b.g", "g.e.c.c", "g.z.g.c.j", "g.z.g.c.k", "g.z.g.c.m", "g.z.g.c.h", "g.z.g.c.d", "g.z.g.c.i", "emo.ss1.Cell", "emo.ss1.f", "emo.ss1.e", "g.a5.b.c", "g.a4.n.b.d", "g.a5.b.d", "g.j.c.a", "g.a4.n.b.c", "g.a4.n.b.g", "g.e.r", "g.j.c.c", "g.e.a.b", "g.e.a.c", "g.e.a.e", "g.e.a.a", "g.e.a.k", "g.e.a.f", "g.e.a.g", "g.e.a.i", "g.e.a.j", "g.e.a.d", "g.e.a.l", "g.e.a.h", "g.c.c.e", "g.k.d.n", "g.k.d.g", "g.k.d.k", "g.k.d.i", "g.k.d.q", "g.k.d.p", "g.k.d.o", "g.k.d.d", "emo.eiobeans.com.MacroComponentContainer", "g.j.b.i", "g.j.b.h", "emo.macro.model.n", "emo.macro.model.MacroBean", "emo.macro.model.u", "emo.macro.model.b1", "emo.macro.model.b2", "emo.macro.model.b3", "emo.macro.model.b8", "emo.macro.model.q", "emo.macro.model.ay", "emo.macro.model.az", "emo.macro.model.ax", "emo.macro.model.b6", "emo.macro.model.f", "g.a9.h.b1", "g.a9.h.az", "g.a7.f.a.a", "emo.doors.u", "g.a2.c.s", "g.j.b.r", "emo.doors.i", "g.j.b.g", "emo.doors.l", "emo.neiobeans.EIOBean", "emo.sketchapp.model.SketchObj", "emo.sketchapp.model.SketchContent", "emo.sketchapp.model.Animator", "emo.edu.navigation.eduplugin.ScieduPluginContent", "emo.ballot.KeyInfo", "g.e.c.f", "g.e.c.e", "emo.sketchapp.model.IteratorAttr", "g.d.l.f", "g.e.b.d", "g.a4.r.a", "g.a4.k.h", "g.a9.e.a7.b", "g.a4.p.a.c.a", "g.z.g.c.e", "g.o.d.h", "g.j.c.e", "g.j.c.b", "g.j.c.d"};
    public static int[] typeIds = new int[]{983040, 1245184, 1769472, 1794048, 1835008, 3670016, 1847296, 1847552, 1851392, 4849664, 1843200, 1839104, 1708032, 1855488, 1859584, 1703936, 4521984, 4587520, 4653056, 4718592, 4784128, 1376256, 1777664, 1773568, 1781760, 1789952, 1785856, 4259840, 995328, 4325376, 4329472, 3801088, 3342336, 3473408, 3407872, 3735552, 3932160, 3866624, 4063232, 4128768, 4194304, 3997696, 3604480, 3538944, 2031616, 917504, 4390912, 3211264, 3276800, 2097152, 2162688, 2686976, 2621440, 2555904, 2424832, 2293760, 2228224, 1966080, 1716224, 1716480, 1716736, 1720320, 2359296, 2490368, 3358720, 3362816, 3366912, 3350528, 3346432, 3354624, 2818048, 2822144, 2822400, 2883584, 991232, 2949120, 987136, 3014656, 3145728, 3080192, 2752512, 196608, 262144, 393216, 131072, 786432, 458752, 524288, 655360, 720896, 327680, 851968, 589824, 65536, 1572864, 1441792, 1511424, 1507328, 1638400, 1519616, 1515520, 1114112, 1, 16, 15, 2, 5, 6, 10, 11, 12, 13, 7, 8, 14, 3, 4, 9, 17, 18, 27, 36865, 4915200, 65535, 4980736, 5046272, 5111808, 5242880, 5373952, 5439488, 5636096, 5767168, 5832704, 25, 26, 6291456, 5701632, 6356992, 6422528, 6553600, 6750208, 6619136, 6684672, 6815744, 7340032, 7405568, 7471104};

    /**
     * Linear search by exact name. Returns 0 when the name is absent, which is also the id
     * computeTypeKey gives a class it does not recognise. A null name throws NullPointerException.
     */
    public static int typeIdOf(String className) {
        for (int i = 0; i < classNames.length; i++) {
            if (className.equals(classNames[i])) return typeIds[i];
        }
        return 0;
    }

    /**
     * Only these five ids have an array factory. Every other id returns null, so callers must
     * check. The arrays are created with all elements null.
     */
    public static Object[] newArrayOfType(int typeId, int length) {
        switch (typeId) {
            case 3473408: {
                return (Object[]) ReflectUtil.newArrayByName("g.a2.d.z", length);
            }
            case 3407872: {
                return (Object[]) ReflectUtil.newArrayByName("g.a2.d.p", length);
            }
            case 2490368: {
                return new g.e.c.c[length];
            }
            case 1114112: {
                return (Object[]) ReflectUtil.newArrayByName("g.k.d.d", length);
            }
            case 983040: {
                return new emo.doors.d[length];
            }
        }
        return null;
    }

    /**
     * Passes a null AppContext2. Types that take one in a constructor or setter are built without
     * it, for example ids 1, 7, 11, 65536, 589824, 2031616, 3145728, 3276800, 4390912 and 4718592.
     */
    public static Object createDefault(int typeId) {
        return ClassTypeMapper.createInstance(null, typeId);
    }

    /**
     * Unknown ids do not fail: they reach the default branch and produce an r. Several ids in the
     * 36865-38925 range are accepted as aliases of a table id and build the same class.
     */
    public static Object createInstance(AppContext2 mainControl, int typeId) {
        switch (typeId) {
            case 1: {
                MacroComponentContainer container = new MacroComponentContainer();
                container.setMainControl(mainControl);
                return container;
            }
            case 2: {
                return new emo.macro.model.n();
            }
            case 3: {
                return new ax();
            }
            case 4: {
                return new b6();
            }
            case 5: {
                return new MacroBean();
            }
            case 6: {
                return new u();
            }
            case 7: {
                return new emo.macro.model.q(mainControl);
            }
            case 8: {
                return new ay();
            }
            case 9: {
                return new emo.macro.model.f();
            }
            case 10: {
                return new b1();
            }
            case 11: {
                return new b2(mainControl);
            }
            case 12: {
                return new b3();
            }
            case 13: {
                return new b8();
            }
            case 14: {
                return new az();
            }
            case 15: {
                return new h();
            }
            case 16: {
                return new i();
            }
            case 17: {
                return ReflectUtil.newInstance2("g.a9.h.b1");
            }
            case 18: {
                return ReflectUtil.newInstance2("g.a9.h.az");
            }
            case 25: {
                return ReflectUtil.newInstance2("g.e.c.f");
            }
            case 26: {
                return ReflectUtil.newInstance2("g.e.c.e");
            }
            case 27: {
                return ReflectUtil.newInstance2("g.a7.f.a.a");
            }
            case 36865: {
                return new emo.doors.u();
            }
            // 36866 is an alternate id for the class that typeIds lists under 4329472,
            // emo.doors.v.
            case 36866: 
            case 4329472: {
                return new v();
            }
            case 36867: 
            case 1794048: {
                return ReflectUtil.newInstance2("g.o.d.j");
            }
            // These five ids and 2818048 all build emo.ss1.Cell. The next two groups pair ids the
            // same way for emo.ss1.f and g.a5.b.c.
            case 38913: 
            case 38915: 
            case 38917: 
            case 38919: 
            case 38924: 
            case 2818048: {
                return ReflectUtil.newInstance2("emo.ss1.Cell");
            }
            case 38914: 
            case 38916: 
            case 38918: 
            case 38920: 
            case 38925: 
            case 2822144: {
                // The cast throws ClassCastException if the created object is not a CellData, even
                // though the method returns Object.
                return (CellData) ReflectUtil.newInstance2("emo.ss1.f");
            }
            case 38921: 
            case 38922: 
            case 38923: 
            case 2883584: {
                return ReflectUtil.newInstance2("g.a5.b.c");
            }
            case 65536: {
                return ReflectUtil.newInstanceWithArgs("g.c.c.e", mainControl);
            }
            case 131072: {
                return new g.e.a.a();
            }
            case 196608: {
                return new g.e.a.b();
            }
            case 262144: {
                return new g.e.a.c();
            }
            case 327680: {
                return new g.e.a.d();
            }
            case 393216: {
                return new g.e.a.e();
            }
            case 458752: {
                return new g.e.a.f();
            }
            case 524288: {
                return new g.e.a.g();
            }
            case 589824: {
                return new g.e.a.h(mainControl);
            }
            case 655360: {
                return new g.e.a.i();
            }
            case 720896: {
                return new g.e.a.j();
            }
            case 786432: {
                return new g.e.a.k();
            }
            case 851968: {
                return new g.e.a.l();
            }
            case 917504: {
                return ReflectUtil.newInstance2("g.e.d.q");
            }
            case 983040: {
                return new emo.doors.d();
            }
            case 987136: {
                return new g.j.c.a();
            }
            case 991232: {
                return ReflectUtil.newInstance2("g.a4.n.b.d");
            }
            case 995328: {
                return new g.a2.c.g();
            }
            case 1114112: {
                return ReflectUtil.newInstance2("g.k.d.d");
            }
            case 1245184: {
                return new ah();
            }
            case 1376256: {
                return ReflectUtil.newInstance2("g.k.a.l");
            }
            case 1441792: {
                return ReflectUtil.newInstance2("g.k.d.g");
            }
            case 1507328: {
                return ReflectUtil.newInstance2("g.k.d.i");
            }
            case 1511424: {
                return ReflectUtil.newInstance2("g.k.d.k");
            }
            case 1515520: {
                return ReflectUtil.newInstance2("g.k.d.o");
            }
            case 1519616: {
                return ReflectUtil.newInstance2("g.k.d.p");
            }
            case 1572864: {
                return ReflectUtil.newInstance2("g.k.d.n");
            }
            case 1638400: {
                return ReflectUtil.newInstance2("g.k.d.q");
            }
            case 1703936: {
                return new s();
            }
            case 1708032: {
                return ReflectUtil.newInstance2("emo.file.ole.OleObject");
            }
            case 1716224: {
                return new g.d.j.b();
            }
            case 1716480: {
                return new g.d.j.h();
            }
            case 1716736: {
                return new g.d.j.e();
            }
            case 1720320: {
                return new g.n.d.a();
            }
            case 1769472: {
                return ReflectUtil.newInstance2("g.o.d.k");
            }
            case 1773568: {
                return ReflectUtil.newInstance2("g.o.d.c");
            }
            case 1777664: {
                return ReflectUtil.newInstance2("g.o.d.e");
            }
            case 1781760: {
                return ReflectUtil.newInstance2("g.k.c.b.a");
            }
            case 1785856: {
                return ReflectUtil.newInstance2("g.k.c.b.c");
            }
            case 1789952: {
                return ReflectUtil.newInstance2("g.k.c.b.b");
            }
            case 1835008: {
                return ReflectUtil.newInstance2("g.o.e.f");
            }
            case 1839104: {
                return ReflectUtil.newInstance2("g.o.e.e");
            }
            case 1843200: {
                return ReflectUtil.newInstance2("g.o.e.g");
            }
            case 1847296: {
                return ReflectUtil.newInstance2("g.o.e.i");
            }
            case 1847552: {
                return ReflectUtil.newInstance2("g.o.e.h");
            }
            case 1851392: {
                return new g.m.a.a.e();
            }
            case 1855488: {
                return ReflectUtil.newInstance2("emo.graphics.wordart.h");
            }
            case 1859584: {
                return ReflectUtil.newInstance2("g.o.e.q");
            }
            case 1966080: {
                return new g.d.d.c();
            }
            case 2031616: {
                return new g.a6.d.a.d(mainControl);
            }
            case 2097152: {
                return new g.a6.d.a.l();
            }
            case 2162688: {
                return new g.a6.d.a.n();
            }
            case 2228224: {
                return new g.e.c.a();
            }
            case 2293760: {
                return ReflectUtil.newInstance2("g.z.g.b.a");
            }
            case 2359296: {
                return ReflectUtil.newInstance2("g.z.g.b.g");
            }
            case 2424832: {
                return ReflectUtil.newInstance2("g.z.g.c.a");
            }
            case 2490368: {
                return new g.e.c.c();
            }
            case 2555904: {
                return new g.e.c.h();
            }
            case 2621440: {
                return new g.e.c.d();
            }
            case 2686976: {
                return ReflectUtil.newInstance2("g.z.g.o");
            }
            case 2752512: {
                return new g.j.c.c();
            }
            case 2822400: {
                return ReflectUtil.newInstance2("emo.ss1.e");
            }
            case 2949120: {
                return ReflectUtil.newInstance2("g.a5.b.d");
            }
            case 3014656: {
                return ReflectUtil.newInstance2("g.a4.n.b.c");
            }
            case 3080192: {
                return new g.e.r();
            }
            case 3145728: {
                g.a4.n.b.g cellRangeObject = new g.a4.n.b.g();
                cellRangeObject.setContext(mainControl);
                return cellRangeObject;
            }
            case 3211264: {
                return ReflectUtil.newInstance2("g.a4.o.c");
            }
            case 3276800: {
                return ReflectUtil.newInstanceWithArgs("g.a4.o.f", mainControl);
            }
            case 3342336: {
                return ReflectUtil.newInstance2("g.a2.d.c");
            }
            case 3346432: {
                return ReflectUtil.newInstance2("g.z.g.c.d");
            }
            case 3350528: {
                return ReflectUtil.newInstance2("g.z.g.c.h");
            }
            case 3354624: {
                return ReflectUtil.newInstance2("g.z.g.c.i");
            }
            case 3358720: {
                return ReflectUtil.newInstance2("g.z.g.c.j");
            }
            case 3362816: {
                return ReflectUtil.newInstance2("g.z.g.c.k");
            }
            case 3366912: {
                return ReflectUtil.newInstance2("g.z.g.c.m");
            }
            case 3407872: {
                return ReflectUtil.newInstance2("g.a2.d.p");
            }
            case 3473408: {
                return ReflectUtil.newInstance2("g.a2.d.z");
            }
            case 3538944: {
                return ReflectUtil.newInstance2("g.a9.i.d");
            }
            case 3604480: {
                return ReflectUtil.newInstance2("g.a9.i.f");
            }
            case 3670016: {
                return ReflectUtil.newInstance2("g.a9.c.ah");
            }
            case 3735552: {
                return ReflectUtil.newInstance2("g.a9.e.d.a");
            }
            case 3801088: {
                return new g.a2.b.c.a();
            }
            case 3866624: {
                return new g.a2.b.d.a();
            }
            case 3932160: {
                return new g.a2.b.d.b();
            }
            case 3997696: {
                return ReflectUtil.newInstance2("g.e.d.k");
            }
            case 4063232: {
                return new g.a2.b.e.b();
            }
            case 4128768: {
                return ReflectUtil.newInstance2("g.e.d.j");
            }
            case 4194304: {
                return new g.a2.b.h.a();
            }
            case 4259840: {
                return new g.a2.c.v();
            }
            case 4325376: {
                return new ac();
            }
            case 4390912: {
                return ReflectUtil.newInstanceWithArgs("g.a4.n.b.b", mainControl);
            }
            case 4521984: {
                return BorderFactory.create();
            }
            case 4587520: {
                return new g.d.b.c();
            }
            case 4653056: {
                return ReflectUtil.newInstance2("g.a4.f.j");
            }
            case 4718592: {
                return new SSRangeCells(mainControl);
            }
            case 4784128: {
                return new emo.commonkit.font.az();
            }
            case 4849664: {
                return ReflectUtil.newInstance2("g.o.e.b.a");
            }
            case 4915200: {
                return new g.a2.c.s();
            }
            case 4980736: {
                return new emo.doors.i();
            }
            case 5046272: {
                return new g();
            }
            case 5111808: {
                return new emo.doors.l();
            }
            case 5373952: {
                return ReflectUtil.newInstance2("emo.sketchapp.model.SketchObj");
            }
            case 5439488: {
                return ReflectUtil.newInstance2("emo.sketchapp.model.SketchContent");
            }
            case 5636096: {
                return ReflectUtil.newInstance2("emo.sketchapp.model.Animator");
            }
            case 5701632: {
                return ReflectUtil.newInstance2("g.d.l.f");
            }
            case 5767168: {
                return ReflectUtil.newInstance2("emo.edu.navigation.eduplugin.ScieduPluginContent");
            }
            case 5832704: {
                return ReflectUtil.newInstance2("emo.ballot.KeyInfo");
            }
            case 6291456: {
                return ReflectUtil.newInstance2("emo.sketchapp.model.IteratorAttr");
            }
            case 6356992: {
                return ReflectUtil.newInstance2("g.e.b.d");
            }
            case 6422528: {
                return ReflectUtil.newInstance2("g.a4.r.a");
            }
            case 6553600: {
                return ReflectUtil.newInstance2("g.a4.k.h");
            }
            case 6619136: {
                return ReflectUtil.newInstance2("g.a4.p.a.c.a");
            }
            case 6684672: {
                return ReflectUtil.newInstance2("g.z.g.c.e");
            }
            case 6750208: {
                return ReflectUtil.newInstance2("g.a9.e.a7.b");
            }
            case 6815744: {
                return ReflectUtil.newInstance2("g.o.d.h");
            }
            case 7340032: {
                return ReflectUtil.newInstance2("g.j.c.e");
            }
            case 7405568: {
                return ReflectUtil.newInstance2("g.j.c.b");
            }
            case 7471104: {
                return ReflectUtil.newInstance2("g.j.c.d");
            }
            // Any id not listed above, including 0 from an unknown class, yields an r instead of
            // an exception or null.
            default: {
                return new r();
            }
        }
    }

    /**
     * A plain class with table id 983040 gives 983040. A two-dimensional array of it gives
     * 537853952; see encodeTypeKey.
     */
    public static int typeIdOfClass(Class clazz) {
        return ClassTypeMapper.encodeTypeKey(ClassTypeMapper.computeTypeKey(clazz));
    }

    // The array depth from the low word is folded into bits 28-30 of the type id.
    public static int encodeTypeKey(long key) {
        int n = (int)(key >> 32);
        int n2 = (int)key;
        // Non-array keys return the element id unchanged.
        if (n2 == 0) {
            return n;
        }
        // & binds tighter than |, so this is n | ((n2 << 28) & 0x70000000), and only the low three
        // bits of the depth survive. Depth 2 on id 983040 gives 983040 | 536870912 = 537853952.
        // Depth 8 masks to 0 and cannot be told apart from a non-array. An id with any of bits
        // 28-30 set would be altered by the OR; all fixed ids in this file leave them clear.
        return n | 1879048192 & n2 << 28;
    }

    // High word: type id of the element class; low word: number of array dimensions.
    public static long computeTypeKey(Class clazz) {
        // l counts array dimensions and becomes the low word. l2 is the element type id and
        // becomes the high word.
        long l = 0L;
        long l2 = 0L;
        if (clazz.isArray()) {
            // Each array level adds 1 to the low word of its component's key. int[][] therefore
            // ends with depth 2 and the int code in the high word.
            l = ClassTypeMapper.computeTypeKey(clazz.getComponentType()) + 1L;
        } else if (clazz == Boolean.TYPE) {
            // The primitive, boxed and String codes are negative ints whose top nibble is 0x8.
            // Bits 28-30 stay free for the array depth, and these codes cannot clash with the
            // positive table ids.
            l2 = -1879048193L;
        } else if (clazz == Byte.TYPE) {
            l2 = -1879048194L;
        } else if (clazz == Character.TYPE) {
            l2 = -1879048195L;
        } else if (clazz == Short.TYPE) {
            l2 = -1879048196L;
        } else if (clazz == Integer.TYPE) {
            l2 = -1879048197L;
        } else if (clazz == Long.TYPE) {
            l2 = -1879048198L;
        } else if (clazz == Float.TYPE) {
            l2 = -1879048199L;
        } else if (clazz == Double.TYPE) {
            l2 = -1879048200L;
        } else if (clazz == String.class) {
            l2 = -1879048201L;
        } else if (clazz == Boolean.class) {
            l2 = -1879048203L;
        } else if (clazz == Byte.class) {
            l2 = -1879048204L;
        } else if (clazz == Character.class) {
            l2 = -1879048205L;
        } else if (clazz == Short.class) {
            l2 = -1879048206L;
        } else if (clazz == Integer.class) {
            l2 = -1879048207L;
        } else if (clazz == Long.class) {
            l2 = -1879048208L;
        } else if (clazz == Float.class) {
            l2 = -1879048209L;
        } else if (clazz == Double.class) {
            l2 = -1879048210L;
        } else if (clazz == Vector.class) {
            l2 = 268369921L;
        } else if (clazz == ArrayList.class) {
            l2 = 268369922L;
        } else if (clazz == ChartSheet.class) {
            l2 = 3670016L;
        } else if (DoorsObject.class.isAssignableFrom(clazz)) {
            l2 = CachedLayoutEngine.forClass(clazz).getTypeId();
        } else if (IPluginObject.class.isAssignableFrom(clazz)) {
            l2 = 5046272L;
        }
        // An unrecognised non-array class leaves both words 0, so its id is 0. l stays within the
        // low word, so the addition never carries into the element id.
        return (l2 << 32) + l;
    }
}
