/*
 * Provides the JGraph canvas on which a workflow's nodes and connections are edited, and routes
 * menu, keyboard and selection actions to the FlowGraphModel it shares with the model listener,
 * marquee handler, view factory and drop target installed in wfinit. One popup menu is built once
 * in initComponents and re-targeted in createPopupMenu before each display, and its handlers act
 * on the cell held by that menu. Copy places the selected nodes, their top-left points, their
 * connections and their subjects, with the source flow build, in the system clipboard as a
 * TransferableHashMap under fixed string keys. Paste reads those keys back and takes the
 * same-canvas or the cross-canvas path. Selection changes push the chosen cell, or the flow's own
 * node, into the global property manager, and the align and spread actions rewrite node bounds in
 * place before notifying the model.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.gui.util.MessagePanel;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.dialog.PasteSubjectSelectPanel;
import com.dormelio.studio.flow.canvas.dialog.SceneVarsManagerDialog;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.pub.graph.I_BcaCanvas;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.studio.pub.graph.ruler.RulerPointModel;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.NCanvasForm;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.flow.I_FlowCanvasContainer;
import com.dormelio.studio.top.prop.WfConnectionCustomPane;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

public class FlowCanvas extends JGraph implements
        GraphSelectionListener,
        KeyListener,
        I_BcaCanvas {

    /**
     * Shared by every canvas; used for paste failures and node-designer errors.
     */
    static final Log log = LogFactory.getLog();
    /**
     * Single drawing-state holder shared across canvases; isPortsVisible reads its current draw
     * state.
     */
    protected static final BcaDrawUtils drawUtils = BcaDrawUtils.getDrawUtils();

    protected BStudioApp app = BStudioApp.getApp();
    protected String pageName;
    /**
     * Ruler model owned by this canvas and exposed through getRulerPointModel.
     */
    protected final RulerPointModel rulerPointModel = new RulerPointModel();

    /**
     * Created in wfinit with the model as its listener, so drops onto the canvas are handled by
     * the model.
     */
    DropTarget dropTarget;

    /**
     * Cut, copy and paste actions wrap the TransferHandler actions in an EventRedirector and back
     * the matching popup items.
     */
    protected Action cut;
    protected Action copy;
    protected Action paste;
    /**
     * Container this canvas was opened in, kept final for the canvas's lifetime.
     */
    final I_FlowCanvasContainer canvasContainer;
    /**
     * Same object handed to the JGraph superclass, kept here with its concrete type so model
     * methods can be called without a cast.
     */
    final FlowGraphModel model;
    /**
     * Alias of popupMenu under its concrete type, assigned once initComponents has created the
     * menu.
     */
    final FlowCellPopMenu cellPopMenu;
    /**
     * Receives graph model events; registered on the model in wfinit.
     */
    final FlowGraphModelListener flowGraphModelListener;

    /**
     * Builds a fresh FlowGraphModel bound to the given container and delegates to the
     * three-argument constructor.
     */
    public FlowCanvas(I_FlowCanvasContainer canvasContainer, String pageName) {
        this(canvasContainer, pageName, new FlowGraphModel(canvasContainer));
    }

    public FlowCanvas(I_FlowCanvasContainer canvasContainer, String pageName, FlowGraphModel model) {
        // The model must reach the superclass first; only then can it be linked back to this
        // canvas.
        super(model);
        this.canvasContainer = canvasContainer;
        this.model = model;
        model.setFlowCanvas(this);
        setPageName(pageName);

        // The actions are created before initComponents because the cut, copy and paste menu items
        // are built from these fields and would otherwise get null actions.
        cut = new EventRedirector(this, TransferHandler.getCutAction());
        copy = new EventRedirector(this, TransferHandler.getCopyAction());
        paste = new EventRedirector(this, TransferHandler.getPasteAction());

        initComponents();
        // popupMenu is null until initComponents runs, so this cast has to come after it.
        cellPopMenu = (FlowCellPopMenu) popupMenu;
        // The listener must exist before wfinit, which registers it on the model.
        this.flowGraphModelListener = new FlowGraphModelListener(this);

        wfinit();
    }

    @Override
    public void connect(Port sp, Port tp, boolean arrowEnable) {
        // Passes null as the third argument; the model builds the connection from the two ports
        // and the arrow flag.
        model.connect(sp, tp, null, arrowEnable);
    }

    public void scrollCellToCenter(Object cell) {
        // Bounds are null when the cell has no view, and then nothing scrolls.
        Rectangle2D bounds = this.getCellBounds(cell);
        if (bounds != null) {
            // toScreen scales the rectangle it is given in place, so a clone is converted to leave
            // the cell's own bounds object untouched.
            Rectangle2D b2 = toScreen((Rectangle2D) bounds.clone());
            // Coordinates are truncated to int for the Swing rectangle; the call scrolls only as
            // far as needed to make that rectangle visible.
            Rectangle nrect = new Rectangle((int) b2.getX(),
                    (int) b2.getY(),
                    (int) b2.getWidth(),
                    (int) b2.getHeight());
            scrollRectToVisible(nrect);
        }
    }

    /**
     * Collects selected node and connection data into id-keyed maps so processPaste can rebuild
     * them and reconnect edges by node id.
     */
    private void copySelectionCells() {
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();

        // The name given here labels the map; processPaste recognises clipboard contents by the
        // TransferableHashMap type, not by this name.
        TransferableHashMap<String, Object> datas = new TransferableHashMap<String, Object>("FlowCanvas_Cells");
        Map<Integer, WfNodeRt> nodes = new HashMap<Integer, WfNodeRt>();
        Map<Integer, Point> nodePoints = new HashMap<Integer, Point>();
        Map<Integer, WfConnectionRt> connections = new HashMap<Integer, WfConnectionRt>();
        Map<Integer, WfSubjectRt> subjects = new HashMap<Integer, WfSubjectRt>();

        // Cells that are neither nodes nor connections are skipped, so documents, labels and line
        // segments are never copied.
        for (Object o : getSelectionCells()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
                WfNodeRt n = cell.getWfNode();
                nodes.put(n.getNodeId(), n);
                Rectangle2D rect = getCellBounds(cell);
                assert rect != null;
                // Stores the model-space top-left corner truncated to int, e.g. bounds at (120.7,
                // 45.2) are stored as (120, 45); paste uses it as the new node's position.
                nodePoints.put(n.getNodeId(), new Point((int) rect.getX(), (int) rect.getY()));
                // Keyed by subject id, so several nodes of one subject contribute a single subject
                // entry.
                subjects.put(n.getSubjectId(), n.getMySubject());
            } else if (o instanceof WfConnectionEdge) {
                WfConnectionEdge edge = (WfConnectionEdge) o;
                connections.put(edge.getWfConnection().getConnectionId(), edge.getWfConnection());
            }
        }
        // The source build is stored so processPaste can tell whether the target canvas holds the
        // same flow.
        datas.put("FlowBuild", model.getFlowBuild());
        datas.put("nodes", nodes);
        datas.put("nodePoints", nodePoints);
        datas.put("connections", connections);
        datas.put("subjects", subjects);
        // No clipboard owner is registered, so the canvas is not told when other content replaces
        // these cells.
        system.setContents(datas, null);
    }

    /**
     * Re-targets the single shared menu at the clicked cell and point, then toggles items to fit
     * that cell's type.
     */
    @Override
    public JPopupMenu createPopupMenu(Point pt, Object cell) {

        FlowCellPopMenu m = (FlowCellPopMenu) popupMenu;

        m.setCell(cell);
        m.setPoint(pt);
        if (cell != null) {
            if (cell instanceof I_GRoot) {
                assert cell instanceof I_GRoot;
                // Hidden by default for any graph cell; only the node case can show it again.
                miEnterSubFlow.setVisible(false);


                switch (((I_GRoot) cell).getGItemType()) {
                    case NodeCell: {
                        sceneVarsItem.setEnabled(true);
                        designItem.setText("设计节点");
                        WfNodeRt wfNode = ((WfNodeCell) cell).getWfNode();

                        // Designing and jaxb editing both need a designer plugin name on the node.
                        designItem.setEnabled(wfNode.getDesingPluginName() != null);
                        editJaxb.setEnabled(wfNode.getDesingPluginName() != null);

                        // Entering a sub-flow is offered only for sub-flow nodes.
                        miEnterSubFlow.setVisible(wfNode.isSubFlowNode());
                        fixPropItem.setEnabled(true);
                        break;
                    }
                    // Connections can be designed through WfConnectionCustomPane, but they have no
                    // jaxb text and no property fixing.
                    case WfConnectionRt:
                        sceneVarsItem.setEnabled(false);
                        designItem.setText("设计连接");
                        designItem.setEnabled(true);
                        editJaxb.setEnabled(false);
                        fixPropItem.setEnabled(false);
                        break;
                    case DocCell:
                    case LabelCell:
                    case Weld:
                    case Inflexion:
                    case LineSegment:
                        designItem.setText("设计");
                        designItem.setEnabled(false);
                        editJaxb.setEnabled(false);
                        fixPropItem.setEnabled(false);
                        break;
                }
            } else {
                // A cell outside the graph item hierarchy gets no popup menu at all.
                return null;
            }
        } else {
            // A null cell means the click hit empty canvas: the menu then acts on the flow as a
            // whole, so scene variables and property fixing stay enabled.
            miEnterSubFlow.setVisible(false);
            sceneVarsItem.setEnabled(true);
            designItem.setText("设计");
            designItem.setEnabled(false);
            editJaxb.setEnabled(false);
            fixPropItem.setEnabled(true);
        }
        return popupMenu;
    }
    /**
     * Temporary edge kept only while a link is being drawn; removeTempEdge clears it.
     */
    private DefaultEdge tempEdge;

    @Override
    public void createTempEdge(PortView firstPort) {
        assert (firstPort != null);
        // Any edge left from an earlier link attempt is removed first.
        removeTempEdge();
        if (firstPort == null) {
            return;
        }
    }

    @Override
    public void removeTempEdge() {
        // Removing through the layout cache takes the edge off both view and model; the field is
        // cleared either way, so repeated calls do nothing.
        if (tempEdge != null) {
            getGraphLayoutCache().remove(new Object[]{tempEdge});
        }
        tempEdge = null;
    }

    /**
     * Copy has to run before delete, since deleting removes the very cells whose data the
     * clipboard needs.
     */
    private void cutSelectionCells() {
        copySelectionCells();
        deleteSelectionCells();
    }

    /**
     * Acts on the cell the popup was opened on, not on the selection; each check runs, and a cell
     * can yield at most one of them.
     */
    private void deleteItemActionPerformed(ActionEvent evt) {
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode != null) {
            model.deleteWfNode(wfNode);
        }

        WfConnectionRt c = cellPopMenu.getWfConnection_onPossible();
        if (c != null) {
            model.deleteWfConnection(c);
        }
    }

    private void deleteSelectionCells() {
        // Loops over the selection array fetched once at the start; only nodes and connections are
        // deleted through the model, and every other cell type is left alone.
        for (Object cell : getSelectionCells()) {
            assert cell instanceof I_GRoot;
            switch (((I_GRoot) cell).getGItemType()) {
                case NodeCell: {
                    WfNodeRt wfNode = ((WfNodeCell) cell).getWfNode();
                    model.deleteWfNode(wfNode);
                }
                break;
                case WfConnectionRt: {
                    WfConnectionRt wfc = ((WfConnectionEdge) cell).getWfConnection();
                    model.deleteWfConnection(wfc);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the connection editor for the current flow build, then reloads the property view so
     * edits appear there.
     */
    private void design(WfConnectionRt c) {

        try {
            WfConnectionCustomPane pane = new WfConnectionCustomPane();
            pane.work(getModel().getFlowBuild(), c);

            BstudioGlobal.getPropertyManager().loadPropAndMethod(c);
        } catch (Exception ex) {
            // Any failure is logged with its call location and shown as an error dialog naming the
            // connection, the exception class and its message.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            Wftool.messageDialogFmt("错误",
                    JOptionPane.ERROR_MESSAGE,
                    "设计连接<%s>时发生异常：\n%s:%s",
                    c.getConnectionName(),
                    ex.getClass().getSimpleName(),
                    ex.getMessage());
        }
    }

    /**
     * Loads the node's designer plugin by class name, runs it through its lifecycle and then
     * refreshes the property view.
     */
    private void design(WfNodeRt wfNode) {
        // 尝试装载插件
        if (wfNode.getDesingPluginName() == null) {
            return;
        }
        StringBuffer errInfo = new StringBuffer();
        // The class pool writes a reason into errInfo when it cannot create the instance and
        // returns null.
        Object o = app.getClassPool().getNewInstance(wfNode.getDesingPluginName(),
                errInfo,
                log);

        if (o == null) {
            String s = String.format("DesignNodeAction warn: %s.\nDesignNodeAction on node %s failed.",
                    errInfo,
                    wfNode.getNodeName());
            Wftool.logAndShowErrors(app.getMainFrame(), s, "装载设计插件错误", true, 'e');
            return;
        }
        // An instance of the wrong type is reported the same way as a load failure, and nothing
        // more is done.
        if (!(o instanceof I_NodeDesigner)) {
            String s = String.format("DesignNodeAction warn: class %s does not implements %s.\nDesignNodeAction on node %s failed.",
                    wfNode.getDesingPluginName(),
                    I_NodeDesigner.class.getName(),
                    wfNode.getNodeName());
            Wftool.logAndShowErrors(app.getMainFrame(), s, "装载设计插件错误", true, 'e');
            return;
        }

        I_NodeDesigner nodeDesigner = (I_NodeDesigner) o;
        errInfo.setLength(0);

        assert wfNode.activityTemplate != null;
        // setEnv must precede onInit, since it gives the designer the app, the node and the
        // environment string from the activity template.
        nodeDesigner.setEnv(app,
                wfNode,
                wfNode.activityTemplate.getDesignerPluginEnv_String());

        errInfo.setLength(0);
        nodeDesigner.onInit(errInfo);
        // The dialog rectangle is parsed from the node's stored design draw info, with the
        // designer's preferred size passed along for the parse.
        Rectangle rect = Layouttool.getRectangleFromString(wfNode.getDesignDrawInfo(), true, nodeDesigner.getPreferredSize());
        // The size is then grown by 10 horizontally and 30 vertically, e.g. 400x300 becomes
        // 410x330, before designNode opens it.
        rect.width += 10;
        rect.height += 30;
        nodeDesigner.designNode(rect, errInfo);
        // onDestroy runs once designNode returns, and the property view is reloaded afterwards so
        // any changes show up.
        nodeDesigner.onDestroy();

        BstudioGlobal.getPropertyManager().loadPropAndMethod(wfNode);
    }

    /**
     * A node target takes priority; a connection is designed only when the popup is not on a node.
     */
    private void designItemActionPerformed(ActionEvent evt) {
        StringBuffer errInfo = new StringBuffer();
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode != null) {
            design(wfNode);
            return;
        }

        WfConnectionRt c = cellPopMenu.getWfConnection_onPossible();
        if (c != null) {
            design(c);
            return;
        }
    }

    /**
     * Works only when exactly one cell is selected, for menu-free design of a node or connection.
     */
    public void designSelectionCell() {
        if (getSelectionCount() != 1) {
            return;
        }
        Object cell = this.getSelectionCell();
        if (cell instanceof WfNodeCell) {
            WfNodeCell node = (WfNodeCell) cell;
            design(node.getBean());
        } else if (cell instanceof WfConnectionEdge) {
            WfConnectionEdge edge = (WfConnectionEdge) cell;
            design(edge.getBean());
        }
    }

    /**
     * The node keeps its jaxb text zipped; it is unzipped for editing and zipped again only when
     * the user applies and confirms.
     */
    private void editJaxb(WfNodeRt wfNode) {
        byte[] bytes = wfNode.getJaxbText();
        String text = Ziptool.unzipByteArrayToString(bytes, new StringBuffer());
        I_TextEditor apply = new I_TextEditor() {

            @Override
            public Ret applyPerfermed(String text) {
                // Applying asks for confirmation first; declining returns a failure result with an
                // empty message and leaves the stored bytes as they were.
                boolean b = Wftool.confirmDialog("小心",
                        "jaxb文本是节点存储复杂模型时用，对于格式要求十分严格。\n" +
                        "该数据一般不主张直接修改，修改时有格式破坏从而丢失数据的风险。\n\n" +
                        "确定要修改吗?");
                if (!b) {
                    return Ret.getFailureRet("");
                }
                byte[] nbytes = Ziptool.zipStringToByteArray(text, new StringBuffer());
                wfNode.setJaxbText(nbytes);
                return Ret.getSuccessRet();
            }

            @Override
            public void cancelPerfermed() {
            }

            @Override
            public void editorReSelected(String newEditor) {
                // The external editor the user picks is saved to the studio configuration, so the
                // next panel opens with it.
                app.getBStudioConfig().saveExternalEditor(newEditor);
            }
        };
        TextEditPanel p = new TextEditPanel(apply,
                Wftool.getIcon("ok.gif", Const.WfIconType.Toolbar),
                "确定",
                app.getBStudioConfigBean().externalEditor);
        p.setText(text);

        // Opens a centred 900x600 editor titled with the node name and set up for xml text.
        p.work(app.getMainFrame(),
                String.format("jaxb文本编辑器:%s", wfNode.getNodeName()),
                "xml",
                true,
                app.getCenterBounds(900, 600));
    }

    /**
     * Only a node target applies; for connections or blank canvas the item is disabled anyway.
     */
    private void editJaxbActionPerformed(ActionEvent evt) {
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode != null) {
            editJaxb(wfNode);
            return;
        }
    }

    /**
     * Opens the find dialog bound to this canvas, centred at 600x80.
     */
    private void findCells() {
        WfFindCellDialog dlg = new WfFindCellDialog(app.getMainFrame(), this);
        dlg.setBounds(app.getCenterBounds(600, 80));
        dlg.setVisible(true);
    }

    /**
     * Linear scan of the current flow build's subjects, returning every subject made from the
     * given template id; the list is empty when none match.
     */
    private List<WfSubjectRt> findSubjectsByTempId(String subjTempId) {
        List<WfSubjectRt> m = new ArrayList<WfSubjectRt>();
        for (WfSubjectRt s : model.getFlowBuild().subjects.values()) {
            if (s.getSubjectTemplateId().equals(subjTempId)) {
                m.add(s);
            }
        }
        return m;
    }

    /**
     * With no node under the popup, properties are fixed across the whole flow; an empty report
     * string means nothing needed fixing.
     */
    private void fixPropItemActionPerformed(ActionEvent evt) {
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        String s;
        if (wfNode != null) {
            s = model.fixProperties(wfNode);
        } else {
            s = model.fixProperties();
        }
        if (s.length() == 0) {
            Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "没有需要修复的属性。");
        } else {
            Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "修复的属性:\n" + s);
        }
    }

    /**
     * The constructor hands a FlowGraphModel to the superclass, and this narrows the inherited
     * getter to that type.
     */
    @Override
    public FlowGraphModel getModel() {
        return (FlowGraphModel) super.getModel();
    }

    public String getPageName() {
        return pageName;
    }

    public RulerPointModel getRulerPointModel() {
        return rulerPointModel;
    }

    /**
     * Builds every popup item once; the order of the add calls fixes the menu order, and cut, copy
     * and paste carry their own actions so they need no listener.
     */
    private void initComponents() {
        popupMenu = new FlowCellPopMenu();
        cutItem = new JMenuItem(cut);
        copyItem = new JMenuItem(copy);
        pasteItem = new JMenuItem(paste);
        deleteItem = new JMenuItem();
        renameItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        fixPropItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        sceneVarsItem = new JMenuItem();
        designItem = new JMenuItem();
        editJaxb = new JMenuItem();
        jSeparator2 = new JSeparator();
        actInfoItem = new JMenuItem();
        miEnterSubFlow = new JMenuItem();

        // Component names are set so each item can be looked up by name.
        popupMenu.setName("popupMenu"); // NOI18N

        cutItem.setText("剪切");
        cutItem.setName("cutItem"); // NOI18N
        popupMenu.add(cutItem);

        copyItem.setText("复制");
        copyItem.setName("copyItem"); // NOI18N
        popupMenu.add(copyItem);

        pasteItem.setText("粘贴");
        pasteItem.setName("pasteItem"); // NOI18N
        popupMenu.add(pasteItem);

        deleteItem.setText("删除");
        deleteItem.setName("deleteItem"); // NOI18N
        deleteItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deleteItemActionPerformed(evt);
            }
        });
        popupMenu.add(deleteItem);

        renameItem.setText("重命名");
        renameItem.setName("renameItem"); // NOI18N
        renameItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                renameItemActionPerformed(evt);
            }
        });
        popupMenu.add(renameItem);

        jSeparator3.setName("jSeparator3"); // NOI18N
        popupMenu.add(jSeparator3);

        fixPropItem.setText("检查补充属性");
        fixPropItem.setName("fixPropItem"); // NOI18N
        fixPropItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                fixPropItemActionPerformed(evt);
            }
        });
        popupMenu.add(fixPropItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        popupMenu.add(jSeparator1);

        sceneVarsItem.setText("情景变量管理");
        sceneVarsItem.setName("sceneVarsItem"); // NOI18N
        sceneVarsItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sceneVarsItemActionPerformed(evt);
            }
        });
        popupMenu.add(sceneVarsItem);

        designItem.setText("设计");
        designItem.setName("designItem"); // NOI18N
        designItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                designItemActionPerformed(evt);
            }
        });
        popupMenu.add(designItem);

        editJaxb.setText("编辑jaxb文本");
        editJaxb.setName("editJaxb"); // NOI18N
        editJaxb.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editJaxbActionPerformed(evt);
            }
        });
        popupMenu.add(editJaxb);

        jSeparator2.setName("jSeparator2"); // NOI18N
        popupMenu.add(jSeparator2);

        actInfoItem.setText("活动信息");
        actInfoItem.setName("actInfoItem"); // NOI18N
        actInfoItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                actInfoItemActionPerformed(evt);
            }
        });
        popupMenu.add(actInfoItem);

        miEnterSubFlow.setText("进入子流程");
        miEnterSubFlow.setName("miEnterSubFlow"); // NOI18N
        miEnterSubFlow.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miEnterSubFlowActionPerformed(evt);
            }
        });
        popupMenu.add(miEnterSubFlow);
    }

    /**
     * Works from the current selection rather than the popup cell, and needs exactly one selected
     * sub-flow node.
     */
    private void miEnterSubFlowActionPerformed(ActionEvent evt) {
        if (getSelectionCount() != 1) {
            return;
        }
        Object cell = this.getSelectionCell();
        if (cell instanceof WfNodeCell) {
            WfNodeCell node = (WfNodeCell) cell;
            WfNodeRt nrt = node.getBean();
            if (nrt.isSubFlowNode()) {
                // The target flow comes from the node's subFlowName property; with no value
                // nothing is opened.
                String subFlowName = nrt.properties.getPropValAsString("subFlowName");
                if (Stringtool.isStringEmpty(subFlowName)) {
                    Wftool.messageDialog(false,
                            "节点的subFlowName属性为空，无法打开子流程。\n" +
                            "可能子流程名称为动态，通过脚本指定。如果要打开子流程的样例，" +
                            "请指定subFlowName属性值。");
                    return;
                }
                int opt = JOptionPane.showConfirmDialog(AbstractApp.getMainFrameOnPossible(),
                        "打开子流程，当前画板需要关闭。如果您的修改尚未保存，请先保存数据。\n要保存数据吗?",
                        "提醒",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // 0 is YES: save the current flow, then open. 1 is NO: open without saving. Cancel
                // or closing the dialog does nothing.
                switch (opt) {
                    case 0:
                        NCanvasForm.getInst().saveCurrentFlow();
                        this.openCanvasToFlow(subFlowName);
                        break;
                    case 1:
                        this.openCanvasToFlow(subFlowName);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Ctrl is needed for find, copy, paste and cut; Delete works alone and removes the selection
     * through deleteSelectionCells.
     */
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_F:
            case 102:
                if (e.isControlDown()) {
                    findCells();
                }
                break;
            case KeyEvent.VK_C:
            case 99:
                if (e.isControlDown()) {
                    copySelectionCells();
                }
                break;
            case KeyEvent.VK_V:
            case 118:
                if (e.isControlDown()) {
                    pasteSelectionCells();
                }
                break;
            case KeyEvent.VK_X:
            case 120:
                if (e.isControlDown()) {
                    cutSelectionCells();
                }
                break;
            case KeyEvent.VK_DELETE:
                deleteSelectionCells();
                break;
            default:
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Opens and activates the global flow worksheet, then starts its active flow model on the
     * named flow.
     */
    public void openCanvasToFlow(String flowName) {
        I_FlowCanvasContainer container = BstudioGlobal.getFlowWorkSheet();
        container.open();
        container.requestActive();
        FlowModel flowModel = BstudioGlobal.getActiveFlowModel();
        flowModel.startWorkSpace(flowName, 1, true, false);
    }

    /**
     * Each clipboard flavor whose data is a TransferableHashMap is handed to processPaste; any
     * failure while reading the clipboard is only logged.
     */
    private void pasteSelectionCells() {
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data = system.getContents(null);
        try {
            for (DataFlavor d : data.getTransferDataFlavors()) {
                Object o = data.getTransferData(d);
                if (o instanceof TransferableHashMap) {
                    processPaste((TransferableHashMap<String, Object>) o);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    private void processPaste(final TransferableHashMap<String, Object> m) {
        // The keys read here must match the ones copySelectionCells writes.
        WfFlowBuildRt sourceFlowBuild = (WfFlowBuildRt) m.get("FlowBuild");
        Map<Integer, WfNodeRt> nodes = (Map<Integer, WfNodeRt>) m.get("nodes");
        Map<Integer, Point> nodePoints = (Map<Integer, Point>) m.get("nodePoints");
        Map<Integer, WfConnectionRt> connections = (Map<Integer, WfConnectionRt>) m.get("connections");
        Map<Integer, WfSubjectRt> subjects = (Map<Integer, WfSubjectRt>) m.get("subjects");

        // Pasting into the flow the cells came from keeps each node's own subject; any other flow
        // needs subjects mapped first.
        if (Toolfunc.isObjectEquals(sourceFlowBuild, model.getFlowBuild(), false)) {
            processPaste_onSameCanvas(sourceFlowBuild, nodes, nodePoints, connections, subjects);
        } else {
            processPaste_onAnotherCanvas(sourceFlowBuild, nodes, nodePoints, connections, subjects);
        }
    }

    /**
     * Maps copied subjects onto target subjects, pastes nodes at their copied points, then
     * recreates only connections whose two ends were both pasted.
     */
    private void processPaste_onAnotherCanvas(WfFlowBuildRt sourceFlowBuild, Map<Integer, WfNodeRt> nodes, Map<Integer, Point> nodePoints, Map<Integer, WfConnectionRt> connections, Map<Integer, WfSubjectRt> subjects) {
        Map<Integer, WfNodeCell> createNodeCells_bySourceNodeId = new HashMap<Integer, WfNodeCell>();
        List pastedCells = new ArrayList();
        PasteSubjectSelectPanel pasteSubjectSelectPanel = new PasteSubjectSelectPanel();
        for (WfSubjectRt s : subjects.values()) {
            // The "sys" subject is never offered for mapping; its nodes go straight to the
            // target's own "sys" subject.
            if (s.getSubjectName().equals("sys")) {
                continue;
            }
            // Target subjects sharing the copied subject's template id become the choices offered
            // for it.
            List<WfSubjectRt> p = this.findSubjectsByTempId(s.getSubjectTemplateId());

            pasteSubjectSelectPanel.addSubjMapSelection(s, p);
        }
        // The dialog appears only when at least one subject needs mapping; Cancel aborts before
        // any node is created.
        if (pasteSubjectSelectPanel.getTableModel().getRowCount() != 0) {
            Const.DialogButton button = pasteSubjectSelectPanel.work();
            if (button == Const.DialogButton.Cancel) {
                return;
            }
        }
        for (WfNodeRt sn : nodes.values()) {
            // Each copied node is pointed back at its source build before the model copies it.
            sn.flowBuild = sourceFlowBuild;
            WfNodeCell createdCell = null;
            if ("sys".equals(sn.getSubjectName())) {
                createdCell = model.pasteWfNode(model.getFlowBuild().getSubject("sys"), sn, nodePoints.get(sn.getNodeId()));
            } else {
                // Mapped by the source subject id; a node whose subject got no mapping is skipped,
                // and its connections then drop out too.
                WfSubjectRt subj = (WfSubjectRt) pasteSubjectSelectPanel.getMappedSubjects().get(sn.getSubjectId());
                if (subj != null) {
                    createdCell = model.pasteWfNode(subj, sn, nodePoints.get(sn.getNodeId()));
                }
            }
            if (createdCell != null) {
                pastedCells.add(createdCell);
                createNodeCells_bySourceNodeId.put(sn.getNodeId(), createdCell);
            }
        }
        // Endpoints are looked up by source node id, e.g. with nodes 5 and 7 pasted, a 5→7
        // connection is recreated but a 5→9 one is dropped.
        for (WfConnectionRt sc : connections.values()) {
            WfNodeCell cell01 = createNodeCells_bySourceNodeId.get(sc.getSourceNodeId());
            WfNodeCell cell02 = createNodeCells_bySourceNodeId.get(sc.getDestNodeId());
            if (cell01 != null && cell02 != null) {
                WfConnectionEdge cedge = model.pasteWfConnection(sc, cell01, cell02);
                pastedCells.add(cedge);
            }
        }
        // The new cells become the selection, so they can be moved together right away.
        setSelectionCells(pastedCells.toArray());
    }

    /**
     * Pastes each node into its own subject; nodes whose subject is null are skipped, and
     * connections are rebuilt only when both ends were pasted.
     */
    private void processPaste_onSameCanvas(WfFlowBuildRt sourceFlowBuild, Map<Integer, WfNodeRt> nodes, Map<Integer, Point> nodePoints, Map<Integer, WfConnectionRt> connections, Map<Integer, WfSubjectRt> subjects) {
        Map<Integer, WfNodeCell> createNodeCells_bySourceNodeId = new HashMap<Integer, WfNodeCell>();
        List<Object> pastedCells = new ArrayList<Object>();
        for (WfNodeRt sn : nodes.values()) {
            sn.flowBuild = sourceFlowBuild;
            WfSubjectRt subj = sn.getMySubject();
            if (subj != null) {
                WfNodeCell cell = model.pasteWfNode(sn.getMySubject(), sn, nodePoints.get(sn.getNodeId()));
                if (cell != null) {
                    pastedCells.add(cell);
                    createNodeCells_bySourceNodeId.put(sn.getNodeId(), cell);
                }
            }
        }
        for (WfConnectionRt sc : connections.values()) {
            WfNodeCell cell01 = createNodeCells_bySourceNodeId.get(sc.getSourceNodeId());
            WfNodeCell cell02 = createNodeCells_bySourceNodeId.get(sc.getDestNodeId());

            if (cell01 != null && cell02 != null) {
                WfConnectionEdge cedge = model.pasteWfConnection(sc, cell01, cell02);
                pastedCells.add(cedge);
            }
        }
        setSelectionCells(pastedCells.toArray());
    }

    /**
     * Shows the registered activity's id, name, implementing class and help text, or a
     * not-registered notice when the node has no template or registration.
     */
    private void actInfoItemActionPerformed(ActionEvent evt) {
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode != null) {
            WfActReg act = wfNode.activityTemplate == null ? null : wfNode.activityTemplate.getActReg();
            String info = act == null ? "活动未注册。" : String.format("活动:%s(%s)\n实现者:%s\n\n帮助信息:【%s】",
                    act.getActivityId(),
                    act.getActivityName(),
                    act.getActImplementClass(),
                    act.getHelpInfo());
            MessagePanel.showMessageDialog("节点" + wfNode.getNodeName() + ":活动信息", info);
            return;
        }
    }

    /**
     * Renames the node or connection under the popup; with neither, the flow itself is renamed.
     */
    private void renameItemActionPerformed(ActionEvent evt) {
        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode != null) {
            model.renameWfNode(wfNode);
            return;
        }

        WfConnectionRt c = cellPopMenu.getWfConnection_onPossible();
        if (c != null) {
            model.renameWfConnection(c);
            return;
        }
        model.renameFlow();
    }

    /**
     * Scene variables belong to the popup's node or, on blank canvas, to the working flow build's
     * flow node; the property view is reloaded after the dialog closes.
     */
    private void sceneVarsItemActionPerformed(ActionEvent evt) {
        SceneVarsManagerDialog custPropDialog = new SceneVarsManagerDialog();

        custPropDialog.wfinit();

        WfNodeRt wfNode = cellPopMenu.getWfNode_onPossible();
        if (wfNode == null) {
            wfNode = app.getWorkingWfFlowBuild().getFlowNode();
        }
        custPropDialog.loadObjectProperties(wfNode);
        custPropDialog.work();
        BstudioGlobal.getPropertyManager().loadPropAndMethod(wfNode);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * With no flow build the property view is cleared; with nothing selected it shows the flow
     * node; otherwise it shows the first selected graph item.
     */
    @Override
    public void valueChanged(GraphSelectionEvent e) {
        WfFlowBuildRt fb = getModel().getFlowBuild();
        if (fb == null) {
            BstudioGlobal.getPropertyManager().clear();
            return;
        }
        Object cell = getSelectionCell();
        if (cell == null) {
            // 描述流程的那个节点
            BstudioGlobal.getPropertyManager().loadPropAndMethod(fb.getFlowNode());
            return;
        }
        if (cell instanceof I_GRoot) {
            I_GRoot bcaCell = (I_GRoot) cell;
            BstudioGlobal.getPropertyManager().loadPropAndMethod(bcaCell);
        }
    }

    /**
     * Installs the view factory, marquee handler and listeners; the constructor calls it last,
     * once the model listener exists.
     */
    void wfinit() {
        getGraphLayoutCache().setFactory(new WfCellViewFactory(this));
        setMarqueeHandler(new FlowMarqueeHandler(this));

        addKeyListener(this);

        // Register a listener for cell events
        getSelectionModel().addGraphSelectionListener(this);

        // Register a listener for graph model event
        getModel().addGraphModelListener(flowGraphModelListener);

        // Grid visibility follows the studio configuration at creation time.
        setGridVisible(app.getBStudioConfigBean().gridEnable);

        dropTarget = new DropTarget(this, model);
    }

    /**
     * Ports are drawn only while the shared draw state is NodeLink, i.e. while the user is linking
     * nodes.
     */
    @Override
    public boolean isPortsVisible() {
        return FlowCanvas.drawUtils.getDrawState() == BcaDrawUtils.DrawState.NodeLink;
    }

    /**
     * Gives all selected nodes the top edge of the highest one, e.g. tops at 40, 75 and 120 all
     * become 40; other cells are ignored.
     */
    public void aligenHorizontalAction() {
        List<WfNodeCell> selectCells_byY = new ArrayList<WfNodeCell>();

        Double minY = Double.MAX_VALUE;
        double k = 0;
        for (Object o : getSelectionCells()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
                Rectangle2D rect = getCellBounds(cell);
                assert rect != null;
                selectCells_byY.add(cell);
                minY = Math.min(minY, rect.getY());
            }
        }
        if (selectCells_byY.isEmpty()) {
            return;
        }
        for (WfNodeCell cell : selectCells_byY) {
            // The bounds in the cell's attribute map are edited in place and must be a
            // Rectangle2D.Double for this cast.
            Rectangle2D.Double rect = (Rectangle2D.Double) GraphConstants.getBounds(cell.getAttributes());
            rect.y = minY;
        }

        // Announcing the change to the model refreshes the views from the edited bounds.
        model.cellsChanged(selectCells_byY.toArray());
    }

    /**
     * Gives all selected nodes the left edge of the leftmost one, using the same in-place edit and
     * model notification as horizontal alignment.
     */
    public void aligneVerticalAction() {
        List<WfNodeCell> selectCells_byX = new ArrayList<WfNodeCell>();

        Double minX = Double.MAX_VALUE;
        double k = 0;
        for (Object o : getSelectionCells()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
                Rectangle2D rect = getCellBounds(cell);
                assert rect != null;
                selectCells_byX.add(cell);
                minX = Math.min(minX, rect.getX());
            }
        }
        if (selectCells_byX.isEmpty()) {
            return;
        }
        for (WfNodeCell cell : selectCells_byX) {
            Rectangle2D.Double rect = (Rectangle2D.Double) GraphConstants.getBounds(cell.getAttributes());
            rect.x = minX;
        }

        model.cellsChanged(selectCells_byX.toArray());
    }

    /**
     * Spaces selected nodes evenly between the leftmost and rightmost ones; the TreeMap keeps them
     * sorted by x.
     */
    public void spreadHorizontalAction() {
        TreeMap<Double, WfNodeCell> selectCells_byX = new TreeMap<Double, WfNodeCell>();
        for (Object o : getSelectionCells()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
                Rectangle2D rect = getCellBounds(cell);
                assert rect != null;
                Double key = rect.getX();
                // A node sharing an x already in the map gets a small random offset added to its
                // key, so both nodes are kept.
                while (selectCells_byX.containsKey(key)) {
                    key += (Toolfunc.random().nextFloat() % 0.01);
                }
                selectCells_byX.put(key, cell);
            }
        }
        // At least three nodes are needed, as two would just keep their positions.
        if (selectCells_byX.size() < 3) {
            return;
        }
        double firstX = selectCells_byX.firstKey();
        double lastX = selectCells_byX.lastKey();
        // Step is the span split into n-1 gaps, e.g. x of 0, 50 and 300 gives a step of 150 and
        // new x of 0, 150 and 300; the two end nodes stay put.
        double stepWidth = (lastX - firstX) / (selectCells_byX.size() - 1);

        double offset = 0;
        for (WfNodeCell cell : selectCells_byX.values()) {
            Rectangle2D.Double rect = (Rectangle2D.Double) GraphConstants.getBounds(cell.getAttributes());
            rect.x = (firstX + offset);
            offset += stepWidth;

        }

        model.cellsChanged(selectCells_byX.values().toArray());
    }

    /**
     * The vertical counterpart: sorts selected nodes by y, nudges duplicate keys, and needs at
     * least three nodes.
     */
    public void spreadVerticalAction() {
        TreeMap<Double, WfNodeCell> selectCells_byY = new TreeMap<Double, WfNodeCell>();
        for (Object o : getSelectionCells()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
                Rectangle2D rect = getCellBounds(cell);
                assert rect != null;
                Double key = rect.getY();
                while (selectCells_byY.containsKey(key)) {
                    key += (Toolfunc.random().nextFloat() % 0.01);
                }
                selectCells_byY.put(key, cell);
            }
        }
        if (selectCells_byY.size() < 3) {
            return;
        }
        double firstY = selectCells_byY.firstKey();
        double lastY = selectCells_byY.lastKey();
        // Same rule on y, e.g. 10, 20 and 70 give a step of 30 and become 10, 40 and 70.
        double stepWidth = (lastY - firstY) / (selectCells_byY.size() - 1);

        double offset = 0;
        for (WfNodeCell cell : selectCells_byY.values()) {
            Rectangle2D.Double rect = (Rectangle2D.Double) GraphConstants.getBounds(cell.getAttributes());
            rect.y = (firstY + offset);
            offset += stepWidth;

        }

        model.cellsChanged(selectCells_byY.values().toArray());
    }

    // Variables declaration - do not modify
    javax.swing.JMenuItem actInfoItem;
    javax.swing.JMenuItem copyItem;
    javax.swing.JMenuItem cutItem;
    javax.swing.JMenuItem deleteItem;
    javax.swing.JMenuItem designItem;
    javax.swing.JMenuItem editJaxb;
    javax.swing.JMenuItem fixPropItem;
    javax.swing.JSeparator jSeparator1;
    javax.swing.JSeparator jSeparator2;
    javax.swing.JSeparator jSeparator3;
    javax.swing.JMenuItem miEnterSubFlow;
    javax.swing.JMenuItem pasteItem;
    /**
     * Created once in initComponents and re-targeted for every popup; cellPopMenu refers to the
     * same object.
     */
    javax.swing.JPopupMenu popupMenu;
    javax.swing.JMenuItem renameItem;
    javax.swing.JMenuItem sceneVarsItem;
    // End of variables declaration
}
