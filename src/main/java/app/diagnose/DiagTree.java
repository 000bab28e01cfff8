package app.diagnose;

import emo.ebeans.ETree;
import emo.ebeans.ETreeNode;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.data.PluginUtility;
import emo.system.AppContext2;

import javax.swing.Icon;

public class DiagTree extends ETree {

    public static String[] commandNames = {"IMainControl", "ApplicationPane", "Container", "Binder", "Sheet", "EIOFrame", "MainPanel", "Shortcut", "IClipBoard", "UIConstants", "ScreenUtil", "Plugins" };

    // An int[] expands the node at that child-index path; a name builds a new tree for that object.
    public static Object resolve(Object name) throws Throwable {

        DiagTree instance = DiagTree.instance;

        if (name instanceof int[]) {
            if (instance != null) {

                int[] path = (int[]) name;
                ObjectNode r = (ObjectNode) instance.getRoot();
                for (int i : path) {
                    r = (ObjectNode) r.getChildAt(i);
                }
                r.setFlag(4194304);

                instance.checkExpandNode(r, true);
                return r;
            }
            return null;
        }

        Object root = null;
        if (name instanceof String) {
            AppContext2 sharedObject = AppContext2.findContext(null);

            int index = commandNames.length;
            while (index-- > 0) {
                if (commandNames[index].equals(name)) {
                    break;
                }
            }

            switch (index) {
            case 0:
                root = sharedObject;
                break;

            case 1:
                root = sharedObject.getApplicationPane();
                break;

            case 2:
                root = sharedObject.getView(17, null);
                break;

            case 3:
                root = sharedObject.getDocument().binder;
                break;

            case 4:
                root = sharedObject.getView(15, sharedObject);
                break;

            case 5:
                root = sharedObject.getFrame();
                break;

            case 6:
                root = sharedObject.mainPanel;
                break;

            case 7:
                root = sharedObject.componentHelper;
                break;

            case 8:
                root = sharedObject.getClipBoard();
                break;

            case 9:
                root = new UIConstants();
                break;

            case 10:
                root = new ScreenUtil();
                break;

            case 11:
                root = new PluginUtility();
                break;
            }
        }

        if (instance != null)
            instance.clearReference();

        DiagTree obj = null;
        if (root != null) {
            obj = new DiagTree();
            obj.setRoot(root);
        }

        DiagTree.instance = obj;
        if (obj != null)
            return obj.root;
        return null;
    }

    private static DiagTree instance;

    public DiagTree() {
        super(null, 5);
        rowHeight = UIConstants.DPIAdjust(16);
    }

    public void setRoot(Object root) {
        ObjectNode rootNode = new ObjectNode(null, "root", root, 0);
        this.root = rootNode;
        rootNode.ensureLoaded();
        rootNode.setFlag(2);
        checkNodes(rootNode, 0, true, true);
        revalidate();
        repaint();
    }

    @Override
    protected void nodeStateChanged(ETreeNode node, int type) {
        if (type == 1) {
            ((ObjectNode) node).ensureLoaded();
        }
    }

    @Override
    protected Icon getTreeNodeIcon(ETreeNode node, boolean isExpand, boolean asText) {
        return null;
    }

    @Override
    protected String getTreeNodeName(ETreeNode node, boolean isExpand) {
        return node.toString();
    }

    @Override
    protected void popup(ETreeNode node, int x, int y, int flag) {
    }

    @Override
    protected boolean renameTreeNode(ETreeNode node, String name, boolean focus) {
        return false;
    }

}
