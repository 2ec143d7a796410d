/*
 * A tree node that carries a fixed node type, a map of client properties, optional display text
 * and an optional icon. WfTreeCellRender reads the text through toString and the icon through
 * getIcon, and it uses isWfBranch to decide folder drawing.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 工作台通用树节点: 节点类型(目录/叶子), 客户属性, 显示文本与图标.
 * 显示文本未设时显示 userObject 本身.
 */
public class WfTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * Only Branch changes drawing, since isWfBranch is true for it alone; Leaf and General nodes
     * keep the renderer's default icon.
     */
    public enum TreeNodeType {
        Branch, Leaf, General
    }

    private final TreeNodeType treeNodeType;
    /**
     * getClientProperties returns this same map, so changes made through it affect the node
     * directly.
     */
    private final Map<String, Object> clientProperties = new HashMap<String, Object>();
    private String displayText;
    private Icon icon;

    public WfTreeNode(TreeNodeType treeNodeType, Object userObject) {
        this(treeNodeType, userObject, (Icon) null);
    }

    public WfTreeNode(TreeNodeType treeNodeType, Object userObject, Icon icon) {
        super(userObject);
        // A null type becomes General, so getTreeNodeType never returns null.
        this.treeNodeType = treeNodeType == null ? TreeNodeType.General : treeNodeType;
        this.icon = icon;
    }

    /** 图标按名称取自工具图标目录 */
    public WfTreeNode(TreeNodeType treeNodeType, Object userObject, String iconName) {
        // A null name gives no icon and skips the lookup; any other name is looked up under the
        // Util icon type.
        this(treeNodeType, userObject, iconName == null ? null : Wftool.getIcon(iconName, Const.WfIconType.Util));
    }

    public TreeNodeType getTreeNodeType() {
        return treeNodeType;
    }

    public boolean isWfBranch() {
        return treeNodeType == TreeNodeType.Branch;
    }

    public Map<String, Object> getClientProperties() {
        return clientProperties;
    }

    public Object getClientProperty(String key) {
        return clientProperties.get(key);
    }

    /** value 为 null 时删除该属性 */
    public void setClientProperty(String key, Object value) {
        if (value == null) {
            clientProperties.remove(key);
        } else {
            clientProperties.put(key, value);
        }
    }

    /** 未设显示文本时为 null */
    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // Display text, once set, replaces the userObject's text, and a null userObject shows as
        // an empty string.
        if (displayText != null) {
            return displayText;
        }
        return userObject == null ? "" : userObject.toString();
    }
}
