/*
 * Keeps one shared set of property, argument, method and help views and loads them for whatever
 * object is selected. Its constructor takes the shared property and method sheets and their table
 * models, and creates its own help sheet. Each loadPropAndMethod overload fills a different subset
 * of the views and records the object in recentBean. reloadProperties dispatches on the runtime
 * type of recentBean to repeat the matching load, or clears everything when it is null.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.studio.tools.Nbtool_bstudio;
import com.dormelio.studio.top.prop.buf.NewPropertyTableModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.SwingUtilities;

/**
 * 属性管理器（单例）
 * <p>
 * 保存对属性、方法、帮助各表格的引用，支持刷新等功能。
 *
 */
public class PropertyManager
{

    final static Log log = LogFactory.getLog();

    /* >>>>>>>>>>>>>>> 静态方法 >>>>>>>>>>>>>>>>>>>>>>> */
    private static PropertyManager inst = null;

    /**
     * 获取单例
     */
    public static PropertyManager getPropertyManager() {
        if (inst == null) {
            inst = new PropertyManager();
        }
        return inst;
    }
    private final PropertySheet_nb propertySheet_nb;
    private final NewPropertyTableModel propertyTableModel;

    private final WfPropertyTableModel inArgsTableModel;

    private final WfPropertyTableModel outArgsTableModel;
    private final MethodSheet_nb methodSheet_nb;
    private final WfMethodTableModel methodTableModel;
    private final HelpSheet_nb helpSheet_nb;

    /**
     * 构造函数
     */
    private PropertyManager() {
        // These sheets are obtained through their own getters, and the table models are read from
        // them once and kept for the lifetime of this manager.
        this.propertySheet_nb = PropertySheet_nb.getPropertySheet();
        this.propertyTableModel = propertySheet_nb.getPropertyTableModel();

        this.inArgsTableModel = propertySheet_nb.getInArgsTableModel();
        this.outArgsTableModel = propertySheet_nb.getOutArgsTableModel();

        this.methodSheet_nb = MethodSheet_nb.getMethodSheet();
        this.methodTableModel = methodSheet_nb.getTableModel();

        this.helpSheet_nb = new HelpSheet_nb();
    }
    /**
     * 记录最近显示的对象。
     */
    Object recentBean = null;

    /**
     * 清除所有属性列表、方法列表及帮助内容。
     */
    public void clear() {
        // Flow mode is turned off, then the sheet's UI is refreshed so its layout matches the
        // mode.
        this.propertySheet_nb.setPropertyToFlow(false);
        SwingUtilities.updateComponentTreeUI(propertySheet_nb);

        this.propertyTableModel.clear();
        this.methodTableModel.clear();
        this.helpSheet_nb.clear();
        recentBean = null;
    }

    /**
     * 获取help表格
     */
    public HelpSheet_nb getHelpSheet() {
        return this.helpSheet_nb;
    }

    /**
     * 获取method表格
     */
    public MethodSheet_nb getMethodSheet() {
        return this.methodSheet_nb;
    }

    /**
     * 获取property表格
     */
    public PropertySheet_nb getPropertySheet() {
        return this.propertySheet_nb;
    }

    /* ************************* Toolfunc << ************************* */
    /**
     * 对指定对象获取其属性、方法列表。
     *
     * @param bean
     */
    public void loadPropAndMethod(BcaSuperBean bean) {
        // With a null bean only the status bar is blanked, and recentBean and the tables keep
        // their previous content.
        if (bean == null) {
            Nbtool_bstudio.writeStatusBar("");
            return;
        }

        // Any active cell edit is ended before the table models are reloaded.
        this.propertySheet_nb.stopEditing();
        // An object counts as a flow only when its name is exactly "flow". Flow mode also fills
        // the input and output argument tables from flowBuild.
        boolean isFlow = "flow".equals(bean.getName());
        this.propertySheet_nb.setPropertyToFlow(isFlow);
        SwingUtilities.updateComponentTreeUI(propertySheet_nb);

        this.propertyTableModel.loadProperties(bean);
        if (isFlow) {
            this.inArgsTableModel.loadProperties(bean.flowBuild.getInArgsNode());
            this.outArgsTableModel.loadProperties(bean.flowBuild.getOutArgsNode());
        }
        this.methodTableModel.loadProperties(bean);
        this.helpSheet_nb.loadHelp(bean);
        this.recentBean = bean;
        Nbtool_bstudio.writeStatusBarFmt("%s %s", bean.getObjTypeString(), bean.getName());
    }

    /**
     * 按图元类型加载其对应对象的属性、方法列表。
     *
     * @param cell
     */
    public void loadPropAndMethod(I_GRoot cell) {
        // Each graph item is unwrapped to its model object before loading. Any other item type
        // leaves the views unchanged and is only logged when debug logging is on.
        switch (cell.getGItemType()) {
            case NodeCell:
                loadPropAndMethod(((WfNodeCell) cell).getWfNode());
                break;
            case WfConnectionRt:
                WfConnectionRt connection = ((WfConnectionEdge) cell).getWfConnection();
                loadPropAndMethod(connection);
                break;
            default:
                if (SGlobal.debugLogEnable) {
                    log.debug("loadPropMethod skipped: %s", cell);
                }
                return;
        }
    }

    private void loadPropAndMethod(I_Propertiable bean) {
        // The assert is checked only when assertions are enabled.
        assert (bean != null);
        {
            this.propertySheet_nb.stopEditing();
            // Only the property table is reloaded. The flow mode, method table, help and status
            // bar keep what the previous load set.
            this.propertyTableModel.loadProperties(bean);
            this.recentBean = bean;
        }
    }

    /**
     * 加载线属性。
     *
     * @param wfConnection 选中的线。
     */
    public void loadPropAndMethod(WfConnectionRt wfConnection) {
        this.propertySheet_nb.stopEditing();
        this.propertySheet_nb.setPropertyToFlow(false);
        SwingUtilities.updateComponentTreeUI(propertySheet_nb);
        // The models are loaded before the null check, so a null connection is also passed to both
        // loadProperties calls.
        this.propertyTableModel.loadProperties(wfConnection);

        this.methodTableModel.loadProperties(wfConnection);
        this.recentBean = wfConnection;
        if (wfConnection == null) {
            Nbtool_bstudio.writeStatusBar("");
        } else {
            // Each non-empty part is wrapped in parentheses. For example, return values "A" and
            // expression "x>1" give "(A)(x>1)", and if both are empty the text is "".
            String s = wfConnection.getSnRetvalues().isEmpty() ? "" : '(' + wfConnection.getSnRetvalues() + ')';
            s += wfConnection.getExpression().isEmpty() ? "" : '('+wfConnection.getExpression()+')';

            Nbtool_bstudio.writeStatusBarFmt("%s %s %s", wfConnection.getObjTypeString(),
                    wfConnection.getConnectionName(),
                    s);

        }
    }

    public void openPropertyWindow() {
    }

    /**
     * < 重新加载属性 >
     * <p>
     * 按最近显示的对象重新加载属性。
     */
    public void reloadProperties() {
        // The order matters when an object matches several types. BcaSuperBean is checked first,
        // and connections are checked before I_Propertiable so they also get the method table and
        // status text. An object that matches none of these types is left as it is.
        if (this.recentBean == null) {
            clear();
        } else if (this.recentBean instanceof BcaSuperBean) {
            loadPropAndMethod((BcaSuperBean) this.recentBean);
        } else if (this.recentBean instanceof WfConnectionRt) {
            loadPropAndMethod((WfConnectionRt) this.recentBean);
        } else if (this.recentBean instanceof I_Propertiable) {
            loadPropAndMethod((I_Propertiable) this.recentBean);
        }
    }
}
