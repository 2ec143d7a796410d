/*
 * A JGraph canvas for editing an ETL mapping diagram of tables, transfer components, variables and
 * mapping lines. The constructor links the model back to the canvas and wraps cut, copy and paste
 * in EtlEventRedirector actions. It then builds one shared EtlCellPopMenu and finally calls wfinit
 * to install the view factory, marquee handler, listeners and drop target. createPopupMenu records
 * the right-clicked cell and point on that menu and sets up its items for the cell's type; the
 * menu handlers later read the cell back from the menu. Selection changes reload the singleton
 * EtlPropertyPanel, and deletes go to the EtlGraphModel by item type.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.agent.dagent.de.fb.etl.EtlCellPopMenu;
import com.dormelio.agent.dagent.de.fb.etl.EtlMapEdge;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTableCell;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTransferCell;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlVarCell;
import com.dormelio.agent.dagent.de.fb.etl.dlg.Etl_ModifyConnectPropertyForm;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.de.fb.etl.prop.EtlPropertyPanel;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferBean;
import com.dormelio.agent.dagent.etl.model.EtlVarBean;
import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.pub.graph.GItemType;
import com.dormelio.studio.pub.graph.I_BcaCanvas;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.studio.pub.graph.ruler.RulerPointModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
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

public class EtlCanvas extends JGraph implements GraphSelectionListener, KeyListener, I_BcaCanvas {

    static final Log log = LogFactory.getLog();
    protected static final BcaDrawUtils drawUtils = BcaDrawUtils.getDrawUtils();
    JMenuItem copyItem;
    JMenuItem cutItem;

    JMenuItem deleteItem;
    JMenuItem designItem;
    JSeparator jSeparator1;
    JSeparator jSeparator2;
    JMenuItem miModifyConnectProperty;
    JMenuItem miRefreshMeta;

    JCheckBoxMenuItem miSetSource;
    JCheckBoxMenuItem miSetTarget;

    JMenuItem pasteItem;

    JPopupMenu popupMenu;
    JMenuItem sceneVarsItem;
    /**
     * Read in wfinit to decide whether the grid is shown.
     */
    protected BStudioApp app = BStudioApp.getApp();
    protected String pageName;
    protected final RulerPointModel rulerPointModel = new RulerPointModel();
    DropTarget dropTarget;

    protected Action cut;

    protected Action copy;

    protected Action paste;

    /**
     * Consulted by isPortsVisible, so port visibility follows the container's connect mode.
     */
    private final I_EtlCanvasContainer canvasContainer;
    /**
     * The same instance passed to the JGraph superclass, so it is the object getModel() returns.
     */
    final EtlGraphModel model;

    /**
     * The very object held in popupMenu, stored as its EtlCellPopMenu type.
     */
    final EtlCellPopMenu cellPopMenu;

    final EtlGraphModelListener etlGraphModelListener;


    /**
     * Cleared by removeTempEdge, which first takes it out of the layout cache.
     */
    private DefaultEdge tempEdge;

    /**
     * Builds a new EtlGraphModel bound to the same container that the canvas uses.
     */
    public EtlCanvas(I_EtlCanvasContainer canvasContainer) {
        this(canvasContainer, new EtlGraphModel(canvasContainer));
    }

    public EtlCanvas(I_EtlCanvasContainer canvasContainer, EtlGraphModel model) {
        super(model);
        this.canvasContainer = canvasContainer;
        this.model = model;
        // Gives the model its back-reference to this canvas before any listeners are attached.
        model.setEtlCanvas(this);

        // initComponents builds the cut, copy and paste menu items from these three fields, so the
        // fields must be assigned before it runs.
        this.cut =new EtlEventRedirector(this, TransferHandler.getCutAction());
        this.copy = new EtlEventRedirector(this, TransferHandler.getCopyAction());
        this.paste = new EtlEventRedirector(this, TransferHandler.getPasteAction());

        initComponents();
        // initComponents has put an EtlCellPopMenu into popupMenu, so this cast holds.
        this.cellPopMenu = (EtlCellPopMenu) popupMenu;

        this.etlGraphModelListener = new EtlGraphModelListener(this);

        // Runs last because it registers etlGraphModelListener and uses the model, both of which
        // are set above.
        this.wfinit();
    }

    @Override
    public void connect(Port sp, Port tp, boolean arrowEnable) {
        if (sp instanceof EtlMapPort && tp instanceof  EtlMapPort) {
            EtlMapPort esp = (EtlMapPort) sp;
            EtlMapPort tsp = (EtlMapPort) tp;
            if (esp.canOutput() && tsp.canInput()) {
                model.connect(esp, tsp, null, false);
                return;
            }

        }
        log.error("非法连接:(%s) -> (%s)", sp, tp);
    }

    private void copySelectionCells() {

    }

    @Override
    public JPopupMenu createPopupMenu(Point pt, Object cell) {
        EtlCellPopMenu m = (EtlCellPopMenu)this.popupMenu;
        m.setCell(cell);
        m.setPoint(pt);
        if(cell != null){
            if ((cell instanceof I_GRoot)) {
                assert cell instanceof I_GRoot;
                I_GRoot root = (I_GRoot) cell;
                GItemType type = root.getGItemType();
                switch (type) {
                    case EtlTable: //表
                        EtlTableCell tcell = (EtlTableCell) cell;
                        this.designItem.setText("编辑");
                        this.designItem.setEnabled(true);
                        this.miModifyConnectProperty.setEnabled(true);
                        this.miRefreshMeta.setEnabled(true);
                        this.miSetSource.setEnabled(true);
                        this.miSetTarget.setEnabled(true);
                        // The check boxes show the table's current source and target flags, and
                        // the set-source and set-target handlers write these flags back.
                        this.miSetSource.setSelected(tcell.getEtlTable().isSourceFlag());
                        this.miSetTarget.setSelected(tcell.getEtlTable().isTargetFlag());
                        break;
                    case EtlTransfer://中间组件
                        EtlTransferCell trcell = (EtlTransferCell) cell;
                        this.miRefreshMeta.setEnabled(false);
                        this.miModifyConnectProperty.setEnabled(false);
                        // A transfer component always shows as a source and that item is locked;
                        // the target item mirrors and toggles the component's input-enable state.
                        this.miSetSource.setSelected(true);
                        this.miSetSource.setEnabled(false);
                        this.miSetTarget.setSelected(trcell.getBean().isInputEnable());
                        this.miSetTarget.setEnabled(true);
                        break;
                    case EtlVar:
                        // A variable shows as both source and target, and neither item can be
                        // changed.
                        EtlVarCell vcell = (EtlVarCell) cell;
                        this.miRefreshMeta.setEnabled(false);
                        this.miModifyConnectProperty.setEnabled(false);
                        this.miSetSource.setSelected(true);
                        this.miSetTarget.setSelected(true);
                        this.miSetSource.setEnabled(false);
                        this.miSetTarget.setEnabled(false);
                        break;
                    default:
                        this.miRefreshMeta.setEnabled(false);
                        this.miModifyConnectProperty.setEnabled(false);
                        this.miSetSource.setEnabled(false);
                        this.miSetTarget.setEnabled(false);
                        this.miSetSource.setSelected(false);
                        this.miSetTarget.setSelected(false);
                        break;

                }
            }else return null;
        }else{
            // Right-clicking empty space resets the design item's text, disables every
            // cell-specific item and clears both check boxes.
            this.designItem.setText("设计");
            this.designItem.setEnabled(false);
            this.miModifyConnectProperty.setEnabled(false);
            this.miRefreshMeta.setEnabled(false);
            this.miSetSource.setEnabled(false);
            this.miSetTarget.setEnabled(false);
            this.miSetSource.setSelected(false);
            this.miSetTarget.setSelected(false);

        }
        return this.popupMenu;
    }

    @Override
    public void createTempEdge(PortView firstPort) {
        assert firstPort != null;
        this.removeTempEdge();
        if (firstPort == null)
            return;
    }

    private void cutSelectionCells() {

    }


    private void deleteItemActionPerformed(ActionEvent evt)
    {
        deleteSelectionCells();
    }

    /**
     * Sends each selected cell to the model's delete method for its item type; types other than
     * table, transfer, variable and mapping line are ignored. Each cast relies on the item type
     * matching the cell class.
     */
    private void deleteSelectionCells() {
        for (Object cell : this.getSelectionCells()){
            assert cell instanceof I_GRoot;
            switch(((I_GRoot)cell).getGItemType()){
                case EtlTable:
                    EtlTableBean tableBean = ((EtlTableCell)cell).getEtlTable();
                    model.deleteTableBean(tableBean);
                    break;
                case EtlTransfer:
                    EtlTransferBean transferBean = ((EtlTransferCell)cell).getTransferBean();
                    model.deleteTransferBean(transferBean);
                    break;
                case EtlVar:
                    EtlVarBean varBean = ((EtlVarCell)cell).getVarBean();
                    model.deleteVarBean(varBean);
                    break;
                case EtlMapLine:
                    EtlMapBean wfc = ((EtlMapEdge)cell).getMapBean();
                    model.deleteEtlMapLine(wfc);
                    break;
                default:
                     break;
            }
        }
    }

    /**
     * Acts only when the recorded cell is a table. It opens the dynamic SQL dialog with the
     * table's alias and "tsql" property. A null grabbed meta means the dialog was cancelled, and
     * the bean is left untouched.
     */
    private void designItemActionPerformed(ActionEvent evt) {

        EtlCellPopMenu m = (EtlCellPopMenu)this.popupMenu;
        I_GRoot cell = m.getCell();
        if(cell instanceof EtlTableCell){
            EtlTableCell tcell = (EtlTableCell)cell;
            if(SGlobal.debugLogEnable)
                log.debug("rect: %s", GraphConstants.getBounds(tcell.getAttributes()));
            EtlTableBean tbean = tcell.getBean();
            Meta_NamedQryElement qe = new Meta_NamedQryElement(tbean.getAliasX(), new GeneralMetaTool());
            // This name is copied back into the table name after the dialog, unless the dialog
            // changes it.
            qe.setName("__dyn_query__");
            qe.setTsql(tbean.getProperties().getPropValAsString("tsql"));
            EtlDlg_DynSql dlg = new EtlDlg_DynSql(tbean.getAliasX(),qe);
            dlg.setQryName(tbean.getTableName());
            dlg.setIbatisWizEnable(false);
            dlg.setBounds(Layouttool.getCenterBounds(dlg.getPreferredSize()));
            dlg.setVisible(true);
            if (dlg.getGrabbedMeta() == null) return; // cancelled
            try{
                tbean.setTableName(qe.getName());
                tbean.getSchemaPrefixedTableName();
                tbean.getProperties().setProp("tsql", qe.getTsql());

                String sql = tbean.getProperties().getPropValAsString("sql");
                // A "sql" value such as "@bind x" is kept as it is, while any other value is
                // replaced by the new tsql.
                if(!sql.startsWith("@bind"))
                    tbean.getProperties().setProp("sql", qe.getTsql());

                tcell.refreshMeta(dlg.getGrabbedMeta(), false);
            }catch(Exception ex){
                // Any failure while writing the bean is logged with its call location and shown to
                // the user, and the metadata refresh is skipped.
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                Wftool.messageDialog(false, "错误:" + ex.toString());
                return;
            }
        }

    }

    public I_EtlCanvasContainer getCanvasContainer() {
        return canvasContainer;
    }

    @Override
    public EtlGraphModel getModel() {
        return (EtlGraphModel)super.getModel();
    }

    public RulerPointModel getRulerPointModel() {
        return this.rulerPointModel;
    }

    /**
     * Menu order is cut, copy, paste, delete, separator, scene variables (disabled), design,
     * change connection properties, separator, refresh metadata, set source, set target. Each
     * listener forwards its event to a private handler on this canvas.
     */
    private void initComponents() {

        this.popupMenu = new EtlCellPopMenu();
        this.cutItem = new javax.swing.JMenuItem(this.cut);
        this.copyItem = new javax.swing.JMenuItem(this.copy);
        this.pasteItem = new javax.swing.JMenuItem(this.paste);
        this.deleteItem = new javax.swing.JMenuItem();
        this.jSeparator1 = new javax.swing.JSeparator();
        this.sceneVarsItem = new javax.swing.JMenuItem();
        this.designItem = new javax.swing.JMenuItem();
        this.miModifyConnectProperty = new javax.swing.JMenuItem();
        this.jSeparator2 = new javax.swing.JSeparator();
        this.miRefreshMeta = new javax.swing.JMenuItem();
        this.miSetSource = new javax.swing.JCheckBoxMenuItem();
        this.miSetTarget = new javax.swing.JCheckBoxMenuItem();

        this.cutItem.setText("剪切");
        this.popupMenu.add(this.cutItem);

        this.copyItem.setText("复制");
        this.popupMenu.add(this.copyItem);

        this.pasteItem.setText("粘贴");
        this.popupMenu.add(this.pasteItem);

        this.deleteItem.setText("删除");
        this.deleteItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.deleteItemActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.deleteItem);
        this.popupMenu.add(this.jSeparator1);

        this.sceneVarsItem.setText("情景变量管理");
        this.sceneVarsItem.setEnabled(false);
        this.sceneVarsItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.sceneVarsItemActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.sceneVarsItem);

        this.designItem.setText("设计");
        this.designItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.designItemActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.designItem);

        this.miModifyConnectProperty.setText("变更连接属性");
        this.miModifyConnectProperty.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.miModifyConnectPropertyActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.miModifyConnectProperty);
        this.popupMenu.add(this.jSeparator2);

        this.miRefreshMeta.setText("更新元数据");
        this.miRefreshMeta.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.miRefreshMetaActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.miRefreshMeta);

        this.miSetSource.setText("设为源");
        this.miSetSource.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.miSetSourceActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.miSetSource);

        this.miSetTarget.setText("设为目标");
        this.miSetTarget.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EtlCanvas.this.miSetTargetActionPerformed(evt);
            }
        });
        this.popupMenu.add(this.miSetTarget);
    }

    @Override
    public boolean isPortsVisible() {
        return this.canvasContainer.isConnectWorking();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_DELETE:
                deleteSelectionCells();
                break;
            case KeyEvent.VK_C:
                if (e.isControlDown())
                    copySelectionCells();
                break;
            case KeyEvent.VK_X:
                if (e.isControlDown())
                    cutSelectionCells();
                break;
            case KeyEvent.VK_V:
                if (e.isControlDown())
                    pasteSelectionCells();
                break;
            default:
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }


    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Clears the selection after the model loads the node's graphics, so no cell stays selected.
     */
    public void loadGraphics(WfNodeRt wfNode) {
        getModel().loadGraphics(wfNode);
        this.setSelectionCells(new Object[0]);
    }

    /**
     * Works on every selected table cell rather than the menu's recorded cell. It opens the
     * connection form for each table and marks that cell changed, then reloads the property panel
     * once at the end.
     */
    private void miModifyConnectPropertyActionPerformed(ActionEvent evt)
    {
        for (Object cell : this.getSelectionCells()){
            assert cell instanceof I_GRoot;
            if(((I_GRoot)cell).getGItemType() == GItemType.EtlTable){
                EtlTableBean tableBean = ((EtlTableCell)cell).getEtlTable();
                Etl_ModifyConnectPropertyForm dlg = new Etl_ModifyConnectPropertyForm(tableBean);
                dlg.work();
                this.model.cellsChanged(new Object[]{cell});
            }
        }
        reloadSelectionProperties();
    }


    /**
     * Uses the cell recorded by createPopupMenu; only tables are refreshed. The panel is reloaded
     * before the model is told the cell changed.
     */
    private void miRefreshMetaActionPerformed(ActionEvent evt)
    {
        EtlCellPopMenu m = (EtlCellPopMenu)this.popupMenu;
        I_GRoot cell = m.getCell();
        switch(cell.getGItemType()){
            case EtlTable:
                EtlTableCell cell01 = (EtlTableCell)cell;
                cell01.refreshMeta(true, null);
                this.reloadSelectionProperties();
                this.model.cellsChanged(new Object[]{cell});
                break;
            default:break;
        }
    }
    /**
     * A JCheckBoxMenuItem flips its state before firing, so isSelected is the new value:
     * unchecking a table that was a source passes false.
     */
    private void miSetSourceActionPerformed(ActionEvent evt)
    {
        EtlCellPopMenu m = (EtlCellPopMenu)this.popupMenu;
        I_GRoot cell = m.getCell();
        switch(cell.getGItemType()){
            case EtlTable:
                EtlTableCell tcell = (EtlTableCell)cell;
                tcell.setSourceFlag(this.miSetSource.isSelected());
                break;
            default:break;
        }
    }
    /**
     * Tables take the new state as their target flag, transfer components as their input-enable
     * state, and other types are ignored.
     */
    private void miSetTargetActionPerformed(ActionEvent evt)
    {
        EtlCellPopMenu m = (EtlCellPopMenu)this.popupMenu;
        I_GRoot cell = m.getCell();
        switch(cell.getGItemType()){
            case EtlTable:
                EtlTableCell cell01 = (EtlTableCell)cell;
                cell01.setTargetFlag(this.miSetTarget.isSelected());
                break;
            case EtlTransfer:
                EtlTransferCell cell03 = (EtlTransferCell)cell;
                cell03.setInputEnable(this.miSetTarget.isSelected());
                break;
            default:break;
        }
    }

    private void pasteSelectionCells() {

    }

    /**
     * Does nothing without a data model. With no selection it shows the whole data model's
     * properties. Otherwise it shows the first selected cell's bean, but only when that bean is an
     * I_EtlProperty; in any other case the panel is left as it is.
     */
    private void reloadSelectionProperties() {
        EtlDataModel dm = this.getModel().getEtlDataModel();
        if(dm == null)return;
        EtlPropertyPanel p = EtlPropertyPanel.getInstance();
        p.setEtlGraphModel(this.model);
        Object cell = this.getSelectionCell();
        if(cell == null){
            p.loadProperties(dm, this.getModel().getWfNode());
            return;
        }
        if (cell instanceof I_GRoot) {
            I_GRoot gcell = (I_GRoot) cell;
            if (gcell.getBean() instanceof I_EtlProperty) {
                I_EtlProperty bean = (I_EtlProperty) gcell.getBean();
                p.loadProperties(bean, this.getModel().getWfNode());
            }
        }

    }

    @Override
    public void removeTempEdge() {
        if (this.tempEdge != null)
            this.getGraphLayoutCache().remove(new Object[]{this.tempEdge});
        tempEdge = null;
    }

    private void sceneVarsItemActionPerformed(ActionEvent evt) {
    }

    /**
     * The panel is cleared first, so a selection whose bean has no ETL properties leaves it empty
     * instead of showing the previous cell.
     */
    public void valueChanged(GraphSelectionEvent e) {
        EtlPropertyPanel p = EtlPropertyPanel.getInstance();
        p.setEtlGraphModel(this.model);
        p.clear(true);
        this.reloadSelectionProperties();
    }

    void wfinit() {
        // Installs the view factory and marquee handler, then key, selection and model listeners,
        // then the grid. The model doubles as the DropTargetListener for drops onto the canvas.
        this.getGraphLayoutCache().setFactory(new EtlCellViewFactory(this));
        this.setMarqueeHandler(new EtlMarqueeHandler(this));
        this.addKeyListener(this);
        this.getSelectionModel().addGraphSelectionListener(this);
        this.getModel().addGraphModelListener(this.etlGraphModelListener);
        this.setGridVisible(app.getBStudioConfigBean().gridEnable);
        this.setGridColor(Color.MAGENTA);
        this.dropTarget = new DropTarget(this, this.model);
    }



    /**
     * Acts only when exactly one cell is selected and it is a mapping line; that line's map bean
     * is then opened for editing in the property panel.
     */
    public void designSelectionCell() {
        if(this.getSelectionCount() != 1)return;
        Object cell = this.getSelectionCell();
        if(cell instanceof EtlMapEdge){
            EtlMapEdge edge = (EtlMapEdge)cell;
            EtlPropertyPanel.getInstance().editEtlMapBean(edge.getMapBean());
            return;
        }

    }
}
