/*
 * Plugin entry that answers the host's numeric queries for the PDF viewer. The constructor creates
 * the PdfActionFlagSet and registers it on the context under its class, where ActionStateUpdater
 * later finds it. resolve maps request codes to controllers, flags, resource paths and action ids,
 * with the request in the low 16 bits of the code and a sub-key in the high 16 bits.
 */
package app.pdf.view;

import emo.doors.DoorData;
import emo.ebeans.data.Methods;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ValueResolver;

public class PdfPluginMethods extends Methods implements ValueResolver {

    private AppContext2 context;
    private PdfActionFlagSet actions;                               //存储Action状态

    public PdfPluginMethods(AppContext2 ce) {
        context = ce;
        actions = new PdfActionFlagSet(ce);
        ce.putProperty(PdfActionFlagSet.class, actions);
    }

    @Override
    protected Object getMethodsClass(int key) {
        // Only the low 7 bits select the entry, so key 0x8A (138) resolves like 10.
        key = key & 0x7f;
        switch (key) {
            case 0:
                return "g.y.d.a.a";
            case 1:
                return "g.y.d.a.PDFEditMethods";
            case 2:
                return "g.y.d.a.c";
            case 10:
                return "g.y.d.a.PDFHelpMethods";
            case 12:
                return "g.y.d.a.b";
        }
        return null;
    }

    public ActionManager getActions() {
        return actions;
    }

    @Override
    public Object resolve(int id, Object subID) {
        // The cast keeps the low 16 bits as the request code, while id >> 16 gives the sub-key: (2
        // << 16) | 4113 is request 4113 with type 2.
        switch ((short) id) {
            case 4096:
                DoorData data = (DoorData) subID;
                // Slot (1, 0) is where PdfSupport.openDocument stores the opened document; when it
                // is empty, no controller is built.
                Object document = data.getValue(1, 0);
                if (document == null)
                    return null;

                return new PdfViewController(data, context);
            case 4097:
                return this;
            case 4098:
                return 255;
            case 4113:
                int type = id >> 16;
                int bookShelfActionId = context.navPanel.findPageId("pdf", 1, "书签");
                int searchActionId = context.navPanel.findPageId("pdf", 1, "搜索");
                int editModeAction=context.getMode();
                // With a mode other than -1, only the two navigation pages found by name and type
                // 9 are accepted. Mode -1 also accepts types 0, 2, 3 and -1.
                if(editModeAction!=-1) {
                    return type == bookShelfActionId || type == searchActionId ||type==9;
                }
                else {
                    return (type == 2 || type == 3 || type == 0 || type == 9 || type == bookShelfActionId || type == searchActionId || type==-1) ? true : false;
                }
            case 4114:
                type = id >> 16;
                if (type == 259) {
                    return true;
                } else if (type == 93) {
                    return true;
                } else {
                    return null;
                }
            case 4160: {//固定菜单
                int offx = id >> 16;
                if (offx == 8198) {
                    return new int[]{28685};
                } else if (offx == 8199) {
                    return new int[]{2, 3, -1, 1426};
                }
                return null;
            }
            case 4162:
                // Passes the sub-key with the top bit set to the flag set's getAction.
                return actions.getAction(id >> 16 | 0x80000000);
            case 4164:
                type = id >> 16;
                if (type == 0)
                    return "PDF 阅读";
                else if (type == 2)
                    return "书签";
                else if (type == 3)
                    return "g.y.e.a.b";
                else if (type == 4)
                    return "搜索";
                else if (type == 5)
                    return "g.y.e.c.i";
                return null;
            case 4169:
                type = id >> 16;
                // The registered pdf type id is compared only when the sub-key is 58 or more;
                // types -1, 0, 48 and 18 always return this.
                if (type >= 58 && type == context.appTypes.lookupTypeId("pdf", "PDF", null, 0))
                    return this;
                if (type == -1 || type == 0 || type == 48 || type == 18)
                    return this;
                else
                    return null;
            case 4185:
                return "示例 PDF 阅读";
            case 4183:
                return 4579;
            case 4184:
                return 4599;
            case 4188:
                return 28699;
            case 4189:
                return 28699;
            case 4190:
                return 28700;
            case 4191:
                return 28698;
            case 4176:
                return "/g/y/g/pdfmenudata";
            case 4177:
                return "/g/y/g/pdfbarCompose";
            case 4234:
                // Refreshes all action states against the currently active page before returning
                // this plugin.
                ActionStateUpdater.updateFor(context, actions);
                return this;
            case 4179:
                switch (id >> 16) {
                    case 10:
                        return "/g/y/g/accelerator";
                    case 11:
                        return "/g/y/g/menuAccelerator";
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    /**
     * Branches that read context or actions can no longer work after this.
     */
    public void release() {
        context = null;
        actions = null;
    }
}
