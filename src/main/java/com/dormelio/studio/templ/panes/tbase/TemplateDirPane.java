/*
 * Shows the template library of the chosen template domain as a tree and drives template editing
 * from it. One shared instance builds its Swing widgets, installs a renderer and observes the
 * filter pane, so each filter change reloads the tree through the model and re-opens the current
 * selection. Picking a domain stores it, hands it to the GUI state and the route tree, then
 * reloads; until a domain is chosen, refresh does nothing. The popup menu enables items by the
 * type tag on the selected node, and its actions collect the selected nodes and pass create and
 * delete work to the tree model. Argument nodes can be dragged out as a "${name}" text
 * placeholder.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.templ.TemplateGuiState;
import com.dormelio.studio.templ.panes.TemplateDomainSelectPane;
import com.dormelio.studio.templ.panes.tbase.TemplateTreeModel.TemplTreeNodeType;
import com.dormelio.studio.templ.panes.troute.TRouteDirPane;
import com.dormelio.studio.templ.top.TemplateWorkTopComponent;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * Acts as the filter pane's observer and as drag gesture and drag source listener for its own
 * tree. The drag source callbacks other than dragGestureRecognized are left empty.
 */
public class TemplateDirPane extends JPanel implements Observer, DragSourceListener, DragGestureListener {

    static final Log log = LogFactory.getLog();
    /**
     * Created when the class is initialized, so all components are built then and getInstance
     * always returns this one panel.
     */
    private static final TemplateDirPane inst = new TemplateDirPane();

    public static TemplateDirPane getInstance() {
        return inst;
    }

    /**
     * The root is hidden by wfinit and shown again only through the root-visible menu item.
     */
    WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "模板库");
    TemplateTreeModel model = new TemplateTreeModel(root);
    DragSource dragSource = new DragSource();
    /**
     * Created on the first click or open of an Arg node and reused after that, so only one
     * recognizer is ever registered on the tree.
     */
    DragGestureRecognizer dragGestureRecognizer = null;
    /**
     * Null until the user picks a domain in the domain dialog; while null, refresh returns false
     * and leaves the tree as it is.
     */
    TlDomainReg templDomain = null;
    /**
     * Latest text from the filter pane, handed to the model on every refresh; starts empty.
     */
    String filterString = "";
    /**
     * Template node whose children were loaded when it was opened. Opening another template first
     * drops these children through clearSelectState.
     */
    WfTreeNode recentSelectedTreeNode = null;
    /**
     * Path last handled by openSelectedRowItem. It is compared by reference, so asking again with
     * the same path object does nothing.
     */
    TreePath recentSelectionPath = null;
    /**
     * Argument armed by a single click on an Arg node; while null, a drag gesture starts no drag.
     */
    TlArgsReg dragingArg = null;

    /** Creates new form TemplateDirPane */
    protected TemplateDirPane() {
        // initComponents must run first because wfinit configures the tree and filter pane that it
        // creates.
        initComponents();
        wfinit();
    }

    /**
     * Removes the loaded children of the previously opened template node and tells the model its
     * structure changed so the tree redraws it. Then it forgets that node; with no node
     * remembered, it only resets the field.
     */
    void clearSelectState() {
        if (recentSelectedTreeNode != null) {
            recentSelectedTreeNode.removeAllChildren();
            model.nodeStructureChanged(recentSelectedTreeNode);
        }
        recentSelectedTreeNode = null;
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // The payload is plain text, for example an argument named "userName" drags as
        // "${userName}". If startDrag throws InvalidDnDOperationException, the gesture just ends
        // with no drag.
        try {
            if (dragingArg == null) return;
            StringSelection transfer = new StringSelection(String.format("${%s}", dragingArg.getArgName()));
            dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transfer, this);
        } catch (InvalidDnDOperationException ex) {
            //Don't care
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }


    /**
     * Fills both lists from the current selection, one entry per selected path. nodeTypes keeps
     * the types without repeats, so callers use its size to tell whether the selection holds a
     * single type. Callers need at least one selected row, because getSelectionPaths returns null
     * when nothing is selected.
     */
    private void getFocusTreeNode(List<FocusTreeNodeInfo_onTempTree> nodeInfos, UniqueArrayList<TemplTreeNodeType> nodeTypes) {
        for (TreePath tp : templTree.getSelectionPaths()) {
            assert tp != null;
            WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
            // The type tag lives in the node's "TemplTreeNodeType" client property and is null on
            // untagged nodes.
            TemplTreeNodeType type = (TemplTreeNodeType) tn.getClientProperty("TemplTreeNodeType");
            nodeInfos.add(new FocusTreeNodeInfo_onTempTree(tp, tn, type));
            nodeTypes.add(type);
        }
    }

    /**
     * Builds the popup menu, the toolbar with the domain button and label, the filter pane and the
     * tree. Each listener forwards to a private handler in this class.
     */
    private void initComponents() {

        pop = new JPopupMenu();
        popNew = new JMenu();
        miNewFolder = new JMenuItem();
        miNewTempl = new JMenuItem();
        miNewContent = new JMenuItem();
        miNewArg = new JMenuItem();
        miOpen = new JMenuItem();
        miRename = new JMenuItem();
        miDelete = new JMenuItem();
        jSeparator1 = new JSeparator();
        miRootVisible = new JCheckBoxMenuItem();
        jPanel1 = new JPanel();
        toolbar = new JToolBar();
        templDomainSelectButton = new JButton();
        currentDomainLabel = new JLabel();
        filterPane = new DK_FilterPane_NT();
        jScrollPane1 = new JScrollPane();
        // The tree sits on the shared model, so node changes the model makes appear in it
        // directly.
        templTree = new JXTree(model);

        pop.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                popPopupMenuWillBecomeVisible(evt);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });

        popNew.setText("新建");

        miNewFolder.setText("目录");
        miNewFolder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miNewFolderActionPerformed(evt);
            }
        });
        popNew.add(miNewFolder);

        miNewTempl.setText("模版");
        miNewTempl.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miNewTemplActionPerformed(evt);
            }
        });
        popNew.add(miNewTempl);

        miNewContent.setText("内容");
        miNewContent.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miNewContentActionPerformed(evt);
            }
        });
        popNew.add(miNewContent);

        miNewArg.setText("参数");
        miNewArg.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miNewArgActionPerformed(evt);
            }
        });
        popNew.add(miNewArg);

        pop.add(popNew);

        miOpen.setText("打开");
        miOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miOpenActionPerformed(evt);
            }
        });
        pop.add(miOpen);

        miRename.setText("重命名");
        pop.add(miRename);

        miDelete.setText("删除");
        miDelete.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miDeleteActionPerformed(evt);
            }
        });
        pop.add(miDelete);
        pop.add(jSeparator1);

        miRootVisible.setText("显示跟节点");
        miRootVisible.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                miRootVisibleActionPerformed(evt);
            }
        });
        pop.add(miRootVisible);

        setLayout(new BorderLayout());

        // Two rows in one column, with the toolbar on top and the filter pane below it.
        jPanel1.setLayout(new GridLayout(2, 0));

        templDomainSelectButton.setText("模板域");
        templDomainSelectButton.setToolTipText("选择切换模板域");
        templDomainSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                templDomainSelectButtonActionPerformed(evt);
            }
        });
        toolbar.add(templDomainSelectButton);

        currentDomainLabel.setText("(当前模板域：)");
        toolbar.add(currentDomainLabel);

        jPanel1.add(toolbar);
        jPanel1.add(filterPane);

        add(jPanel1, BorderLayout.NORTH);

        // Swing shows this menu on the platform's popup trigger; popPopupMenuWillBecomeVisible
        // sets which items are enabled before each showing.
        templTree.setComponentPopupMenu(pop);
        templTree.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                templTreeKeyReleased(evt);
            }
        });
        templTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                templTreeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(templTree);

        add(jScrollPane1, BorderLayout.CENTER);
    }

    /**
     * Runs on a single left click. For an Arg node it stores the argument to drag and registers a
     * copy-only gesture recognizer on the tree. Other node types clear the argument to drag.
     */
    private void makeNodeForDnd() {
        TreePath tp = templTree.getSelectionPath();
        if (tp == null) return;
        WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
        TemplTreeNodeType type = (TemplTreeNodeType) tn.getClientProperty("TemplTreeNodeType");
        TlTemplateReg t = null;
        // Cleared first, so a single click on any node other than an Arg disarms dragging.
        dragingArg = null;
        if (type != null) {
            switch (type) {
                case Arg:       //参数类型准备拖动
                    t = (TlTemplateReg) ((WfTreeNode) tn.getParent().getParent()).getUserObject();
                    dragingArg = (TlArgsReg) tn.getUserObject();
                    assert dragingArg != null;

                    // Only the first armed click creates the recognizer; later clicks reuse it.
                    if (dragGestureRecognizer == null)
                        dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(templTree, java.awt.dnd.DnDConstants.ACTION_COPY, this);
                    break;
            }
        }
    }
    /**
     * Only the first selected node's type picks the delete path, while the whole selection goes to
     * the model. With several rows the menu enables delete only when all share one type, so the
     * first type stands for all of them. Types other than the four handled ones do nothing.
     */
    private void miDeleteActionPerformed(ActionEvent evt) {
        //获取GUI的焦点TreeNode
        List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
        UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
        getFocusTreeNode(infos, nodeTypes);
        assert infos.size() > 0;

        FocusTreeNodeInfo_onTempTree f = infos.get(0);
        TlTemplateReg t;
        switch (f.type) {
            case Arg:       //删除参数
                // Arg and Content nodes sit under a folder node that is itself under the template
                // node, so the grandparent's user object is the owning template.
                t = (TlTemplateReg) ((WfTreeNode) f.tn.getParent().getParent()).getUserObject();
                model.deleteArg(infos, t);
                break;

            case TemplReg:  //删除模板
                t = (TlTemplateReg) f.tn.getUserObject();
                model.deleteTemplateReg(infos);
                break;

            case Content:   //删除内容
                t = (TlTemplateReg) ((WfTreeNode) f.tn.getParent().getParent()).getUserObject();
                model.deleteContent(infos, t);
                break;

            case Dir:       //删除文件夹
                t = null;
                model.deleteFolder(infos);
                break;

            default:
                t = null;
                break;
        }
    }

    /**
     * Resolves the owning template from a TemplReg node itself or from an ArgDir node's parent. It
     * then asks for a name, allowing up to 3 tries, and rejects names that are already keys in the
     * template's argument map. If no name comes back, nothing is created; otherwise the model adds
     * the argument under the clicked node.
     */
    private void miNewArgActionPerformed(ActionEvent evt) {
        //获取GUI的焦点TreeNode
        List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
        UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
        getFocusTreeNode(infos, nodeTypes);
        assert infos.size() == 1;

        FocusTreeNodeInfo_onTempTree f = infos.get(0);
        final TlTemplateReg t;
        switch (f.type) {
            case TemplReg:      //通过模版注册节点创建参数
                t = (TlTemplateReg) f.tn.getUserObject();
                break;

            case ArgDir:        //通过参数目录节点创建参数
                WfTreeNode p = (WfTreeNode) f.tn.getParent();
                assert p != null;
                t = (TlTemplateReg) p.getUserObject();
                break;

            default:
                t = null;
                break;
        }
        assert t != null;
        //创建输入参数名确认对象
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                // The name is looked up by its exact text. The error adds a retry hint except on
                // the last allowed try: with 3 tries, tries 1 and 2 show the hint and try 3 does
                // not.
                boolean exist = t.getArgs().containsKey(obj.toString());
                if (exist) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "参数<%s>已存在。%s", obj.toString(),
                            times == maxTryTimes ? "" : "请重新输入。");
                }
                return !exist;
            }
        };
        //创建新参数
        String argName = Wftool.inputDialog("建立模版输入参数", JOptionPane.INFORMATION_MESSAGE, "", validate, 3, "请输入参数名称:");
        if (Stringtool.isStringEmpty(argName, true)) return;  //没有输入参数名
        model.createArgOnNode(f.tn, t, argName);   //响应数据库
    }

    /**
     * Works like argument creation but for contents: the template comes from a TemplReg node or a
     * ContentDir node's parent. A label is rejected when the template's content collection already
     * holds it, checked through containsK2.
     */
    private void miNewContentActionPerformed(ActionEvent evt) {
        //获取GUI的焦点TreeNode
        List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
        UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
        getFocusTreeNode(infos, nodeTypes);
        assert infos.size() == 1;

        FocusTreeNodeInfo_onTempTree f = infos.get(0);
        final TlTemplateReg t;
        switch (f.type) {
            case TemplReg:      //通过模版注册节点创建内容
                t = (TlTemplateReg) f.tn.getUserObject();
                break;

            case ContentDir:    //通过内容目录节点创建内容
                WfTreeNode p = (WfTreeNode) f.tn.getParent();
                assert p != null;
                t = (TlTemplateReg) p.getUserObject();
                break;

            default:
                t = null;
                break;
        }
        assert t != null;
        //创建输入内容名确认对象
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                // Duplicate labels are checked with containsK2 on the template's content
                // collection rather than a plain key lookup.
                boolean exist = t.getContents().containsK2(obj.toString());
                if (exist) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "内容<%s>已存在。%s", obj.toString(),
                            times == maxTryTimes ? "" : "请重新输入。");
                }
                return !exist;
            }
        };
        //创建新内容
        String contentName = Wftool.inputDialog("建立模版内容", JOptionPane.INFORMATION_MESSAGE, "", validate, 3, "请输入内容标签:");
        if (Stringtool.isStringEmpty(contentName, true)) return;  //没有输入内容名
        model.createContentOnNode(f.tn, t, contentName);   //响应数据库
    }

    /**
     * Needs one Dir node selected. After the model creates the folder, the new child is selected
     * by extending the clicked path and then opened. A null result from the model leaves the
     * selection unchanged.
     */
    private void miNewFolderActionPerformed(ActionEvent evt) {
        //获取GUI的焦点TreeNode
        List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
        UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
        getFocusTreeNode(infos, nodeTypes);
        assert infos.size() == 1;

        FocusTreeNodeInfo_onTempTree f = infos.get(0);
        assert f.type == TemplTreeNodeType.Dir;
        //创建输入目录名确认对象
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                // The duplicate check uses the folder's "xpath" client property, so the same name
                // is accepted under different folders.
                boolean exist = model.isSubFolderExist((String) f.tn.getClientProperty("xpath"), obj.toString());
                if (exist) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "模版<%s>已存在。%s", obj.toString(),
                            times == maxTryTimes ? "" : "请重新输入。");
                }
                return !exist;
            }
        };
        //创建新目录
        String folderName = Wftool.inputDialog("创建文件夹", JOptionPane.INFORMATION_MESSAGE, "", validate, 3, "请输入文件夹名称:");
        if (Stringtool.isStringEmpty(folderName, true)) return;  //没有输入目录名
        WfTreeNode tn = model.createSubfolder(f.tn, folderName); //响应数据库；
        if (tn != null) { //选择新加节点
            templTree.setSelectionPath(f.tp.pathByAddingChild(tn));
            openSelectedRowItem();
        }
    }

    /**
     * Needs one Dir node selected and creates the template under it. Unlike folder creation, the
     * duplicate check gets only the name and not the folder's xpath. A new node is selected and
     * opened just as a new folder is.
     */
    private void miNewTemplActionPerformed(ActionEvent evt) {
        //获取GUI的焦点TreeNode
        List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
        UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
        getFocusTreeNode(infos, nodeTypes);
        assert infos.size() == 1;

        FocusTreeNodeInfo_onTempTree f = infos.get(0);
        assert f.type == TemplTreeNodeType.Dir;
        //创建输入模版名确认对象
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                boolean exist = model.isTemplateExist(obj.toString());
                if (exist) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "模版<%s>已存在。%s", obj.toString(),
                            times == maxTryTimes ? "" : "请重新输入。");
                }
                return !exist;
            }
        };
        //创建新模版
        String templName = Wftool.inputDialog("建立新模版", JOptionPane.INFORMATION_MESSAGE, "", validate, 3, "请输入模版名称:");
        if (Stringtool.isStringEmpty(templName, true)) return;  //没有输入模版名
        WfTreeNode tn = model.createTemplate(f.tn, templName); //响应数据库
        if (tn != null) { //选择新加节点
            templTree.setSelectionPath(f.tp.pathByAddingChild(tn));
            openSelectedRowItem();
        }
    }

    /**
     * Shows the base editing panel of the main window before loading the selection into it. If the
     * selection path is the one already handled, only the panel is shown.
     */
    private void miOpenActionPerformed(ActionEvent evt) {
        //获取主窗并显示编辑窗
        TemplateWorkTopComponent top = TemplateWorkTopComponent.getDefault();
        top.showBasePanel();
        openSelectedRowItem();
    }

    private void miRootVisibleActionPerformed(ActionEvent evt) {
        templTree.setRootVisible(miRootVisible.isSelected());
    }

    /**
     * Loads the selected node into the shared edit panel according to its type tag. An empty
     * selection shows an empty info card. Dir nodes and untagged nodes change nothing in the
     * editor, although the path is still recorded as handled.
     */
    void openSelectedRowItem() {
        TemplateBaseEditPanel templateEditPane = TemplateBaseEditPanel.getInstance();
        TreePath tp = templTree.getSelectionPath();
        // Reference comparison, not TreePath.equals, so a new path object to the same node is
        // handled again.
        if (tp == recentSelectionPath) return;
        recentSelectionPath = tp;
        if (tp == null) {
            templateEditPane.showInfoCard("");
            return;
        }
        WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
        TemplTreeNodeType type = (TemplTreeNodeType) tn.getClientProperty("TemplTreeNodeType");
        TlTemplateReg t = null;
        if (type != null) {
            switch (type) {

                case Arg:       //参数类型显示详情
                    t = (TlTemplateReg) ((WfTreeNode) tn.getParent().getParent()).getUserObject();
                    TlArgsReg arg = (TlArgsReg) tn.getUserObject();
                    assert arg != null;
                    templateEditPane.showSelectedArg(t, arg);
                    // Opening an Arg node also sets up the drag recognizer, so dragging works even
                    // if the node was never single-clicked.
                    if (dragGestureRecognizer == null)
                        dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(templTree, java.awt.dnd.DnDConstants.ACTION_COPY, this);
                    break;

                case TemplReg:      //模版类型显示详情
                    // The previous template's children are dropped before this one's load, so only
                    // one template node holds loaded children at a time. Reopening the same
                    // template reloads its children.
                    clearSelectState();
                    t = (TlTemplateReg) tn.getUserObject();
                    assert t != null;
                    //刷新子节点
                    model.refresh(t, tn);
                    // expandAll opens the whole tree, not only this template node.
                    templTree.expandAll();
                    recentSelectedTreeNode = tn;
                    templateEditPane.showSelectedTemplate(t);
                    break;

                case Content:   //内容类型显示详情
                    t = (TlTemplateReg) ((WfTreeNode) tn.getParent().getParent()).getUserObject();
                    assert t != null;
                    TlTemplateTextReg d = (TlTemplateTextReg) tn.getUserObject();
                    assert d != null;
                    templateEditPane.showSelectedContent(t, d);
                    break;

                case ArgDir:        //参数目录显示信息

                case ContentDir:    //内容目录显示信息
                    templateEditPane.showInfoCard(type + ": " + tn.toString());
                    break;

                case SyntaxTag:
                case TextSave:
                    templateEditPane.showInfoCard(type + ": " + tn.toString());
                    break;
                case Dir:
                default:
                    break;
            }
        }
    }

    /**
     * Enables menu items by how many rows are selected. With none, new, rename and delete are off
     * while Open stays enabled. With several, only delete can be on, and only when all selected
     * nodes share one type.
     */
    private void popPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        int rows = templTree.getSelectionCount();
        if (rows == 0) {
            popNew.setEnabled(false);
            miRename.setEnabled(false);
            miDelete.setEnabled(false);
        }
        else if (rows > 1) {
            //混选模式菜单刷新
            List<FocusTreeNodeInfo_onTempTree> infos = new ArrayList<FocusTreeNodeInfo_onTempTree>();
            UniqueArrayList<TemplTreeNodeType> nodeTypes = new UniqueArrayList<TemplTreeNodeType>();
            getFocusTreeNode(infos, nodeTypes);

            popNew.setEnabled(false);
            miRename.setEnabled(false);
            miDelete.setEnabled(nodeTypes.size() == 1);
        }
        else {
            //当前选择项类型
            WfTreeNode tn = (WfTreeNode) templTree.getSelectionPath().getLastPathComponent();
            TemplTreeNodeType type = (TemplTreeNodeType) tn.getClientProperty("TemplTreeNodeType");
            if (type == null) return;
            //依据类型刷新右键菜单
            switch (type) {
                // For Arg, Content, SyntaxTag and TextSave only the New submenu is disabled. Its
                // items keep their previous state but cannot be reached while the submenu is off.
                case Arg:
                    popNew.setEnabled(false);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(true);
                    break;
                case TemplReg:
                    popNew.setEnabled(true);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(true);
                    miNewFolder.setEnabled(false);
                    miNewTempl.setEnabled(false);
                    miNewContent.setEnabled(true);
                    miNewArg.setEnabled(true);
                    break;
                case Content:
                    popNew.setEnabled(false);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(true);
                    break;
                case Dir:
                    popNew.setEnabled(true);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(true);
                    miNewFolder.setEnabled(true);
                    miNewTempl.setEnabled(true);
                    miNewContent.setEnabled(false);
                    miNewArg.setEnabled(false);
                    break;
                case ArgDir:
                    popNew.setEnabled(true);
                    miRename.setEnabled(false);
                    miDelete.setEnabled(false);
                    miNewFolder.setEnabled(false);
                    miNewTempl.setEnabled(false);
                    miNewContent.setEnabled(false);
                    miNewArg.setEnabled(true);
                    break;
                case ContentDir:
                    popNew.setEnabled(true);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(false);
                    miNewFolder.setEnabled(false);
                    miNewTempl.setEnabled(false);
                    miNewContent.setEnabled(true);
                    miNewArg.setEnabled(false);
                    break;

                case SyntaxTag:
                    popNew.setEnabled(false);
                    miRename.setEnabled(false);
                    miDelete.setEnabled(false);
                    break;
                case TextSave:
                    popNew.setEnabled(false);
                    miRename.setEnabled(true);
                    miDelete.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false without reloading when no domain is chosen. Otherwise it reloads from the
     * domain with the current filter and expands the whole tree.
     */
    public boolean refresh() {
        if (templDomain == null) return false;
        model.refresh(templDomain, filterString);
        templTree.expandAll();
        return true;
    }

    /**
     * Opens the domain dialog only while no domain has been chosen yet; afterwards calls do
     * nothing.
     */
    public void selectDomainOnFirstOpen() {
        if (templDomain == null) {
            templDomainSelectButtonActionPerformed(null);
        }
    }

    /**
     * Cancelling the dialog returns null and leaves the domain, the state, both trees and the
     * label unchanged. On a choice the domain is stored before either tree refreshes, because
     * refresh reads templDomain.
     */
    private void templDomainSelectButtonActionPerformed(ActionEvent evt) {
        //选择模版系统域
        TemplateDomainSelectPane p = new TemplateDomainSelectPane();
        TlDomainReg d = p.work();
        if (d == null) return;
        templDomain = d;
        //响应配置标签变化
        TemplateGuiState.getInstance().setTemplateDomain(d);
        //模板域改变刷新路由树
        TRouteDirPane.getInstance().refresh();
        //模板域改变刷新模板树
        refresh();
        //显示当前模板域
        if (templDomain != null)
            currentDomainLabel.setText("(当前模板域：" + templDomain.getDomainName() + ")");
    }

    private void templTreeKeyReleased(KeyEvent evt) {
    }

    /**
     * Only the left button counts. One click arms or disarms dragging. Any higher click count
     * opens the item, but only when exactly one row is selected.
     */
    private void templTreeMouseClicked(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
            if (evt.getClickCount() == 1) { //单击，参数拖动前准备
                makeNodeForDnd();
            }
            else {  //双击，编辑模版
                int rows = templTree.getSelectionCount();
                if (rows != 1) return;
                openSelectedRowItem();
            }
        }
    }

    /**
     * Called with the filter pane's value, which becomes the filter string through toStringX. The
     * tree is reloaded and the selection re-opened; an unchanged selection path object is skipped
     * by openSelectedRowItem.
     */
    @Override
    public void update(Observable o, Object arg) {
        filterString = Toolfunc.toStringX(arg);
        refresh();
        openSelectedRowItem();
    }

    /**
     * Leaf nodes get the template icon and the root starts hidden. The panel registers as observer
     * before the filter pane's own wfinit, so any notice that call may send already reaches
     * update.
     */
    void wfinit() {
        WfTreeCellRender render = new WfTreeCellRender();
        render.setLeafIcon(Wftool.getIcon("template.gif", Const.WfIconType.Util));
        templTree.setCellRenderer(render);
        templTree.setRootVisible(false);

        filterPane.getObservable().addObserver(this);
        filterPane.wfinit("", false);
    }
    protected JLabel currentDomainLabel;
    protected DK_FilterPane_NT filterPane;
    protected JPanel jPanel1;
    protected JScrollPane jScrollPane1;
    protected JSeparator jSeparator1;
    protected JMenuItem miDelete;
    protected JMenuItem miNewArg;
    protected JMenuItem miNewContent;
    protected JMenuItem miNewFolder;
    protected JMenuItem miNewTempl;
    protected JMenuItem miOpen;
    protected JMenuItem miRename;
    protected JCheckBoxMenuItem miRootVisible;
    protected JPopupMenu pop;
    protected JMenu popNew;
    protected JButton templDomainSelectButton;
    protected JXTree templTree;
    protected JToolBar toolbar;
    // End of variables declaration//GEN-END:variables
}
