/*
 * Keeps a JGraph model of a workflow canvas in step with the flow build held by the canvas
 * container. Each node cell and connection edge is indexed by its workflow id in two maps, and
 * creating or deleting one changes both the graph layout cache and the flow build. Nodes come from
 * dropped activity templates, dropped lists of sub-flow names, or pasting. Edges come from
 * connect, which creates a fresh connection record when given null. setFlowCanvas must run before
 * any drawing method, because the canvas field starts out null. Renames go through a validating
 * input dialog and then reload the shared property manager.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Ooptool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.flow.canvas.dialog.DndSubFlowsDialog;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.Gtool;
import com.dormelio.studio.tools.Jgtool;
import com.dormelio.studio.top.NCanvasDockForm;
import com.dormelio.studio.top.flow.I_FlowCanvasContainer;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.beanutils.PropertyUtils;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;

/**
 * Only drop does any work; the other DropTargetListener callbacks are empty, so dragging gives no
 * feedback and nothing is decided until release.
 */
public class FlowGraphModel extends DefaultGraphModel implements DropTargetListener {
    static Log log = LogFactory.getLog();
    /**
     * Taken from the static AbstractStudioApp.getApp() once at construction; later lookups of
     * templates, flows and dialog bounds all go through this reference.
     */
    private final AbstractStudioApp app;
    private final I_FlowCanvasContainer canvasContainer;
    /**
     * Stays null until setFlowCanvas is called; connect, createNodeCell, createWfNodeCell,
     * buildNodeDrawInfo and onDropSubFlows dereference it directly.
     */
    private FlowCanvas flowCanvas;
    /**
     * One error buffer shared by the three rename paths and the flow-name validator; only
     * renameFlow clears it, right before the local rename call.
     */
    final StringBuffer errInfo = new StringBuffer();
    /** key: nodeId(int) */
    protected Map<Integer, WfNodeCell> nodeCells = new HashMap<>();
    /** key: connectionId(int) */
    protected Map<Integer, WfConnectionEdge> nodeEdges = new HashMap<>();

    /**
     * Stores the container, which is the single source of the flow build; getFlowBuild asks it
     * again on every call instead of caching the result.
     */
    public FlowGraphModel(I_FlowCanvasContainer canvasContainer) {
        this.app = AbstractStudioApp.getApp();
        this.canvasContainer = canvasContainer;
    }

    /**
     * Copies each node cell's current on-canvas rectangle into the page at scale 1.0. Connections
     * are recorded by id with an empty string, so no edge geometry is stored; the edge bounds are
     * fetched only to feed the assertion.
     */
    public void buildNodeDrawInfo(WfFlowPageRt flowPage) {
        for (WfNodeCell cell : this.nodeCells.values()) {
            Rectangle2D rect = this.flowCanvas.getCellBounds(cell);
            assert rect != null;
            flowPage.addNodeDrawInfo(cell.getWfNode().getNodeId(), Uitool.getRectangle(rect, 1.0),
                    true);
        }
        for (WfConnectionEdge edge : this.nodeEdges.values()) {
            Rectangle2D rect = this.flowCanvas.getCellBounds(edge);
            assert rect != null;
            flowPage.addConnectionDrawInfo(edge.getWfConnection().getConnectionId(), "", true);
        }
    }

    /**
     * Both ports must be DefaultPorts whose parents are WfNodeCells, or the casts throw. The edge
     * object is returned even when it was rejected and never inserted; in that case its connection
     * is whatever wfc was passed, possibly null.
     */
    public WfConnectionEdge connect(Port sp, Port tp, WfConnectionRt wfc, boolean arrowEnable) {
        assert sp instanceof DefaultPort;
        assert tp instanceof DefaultPort;
        DefaultPort source = (DefaultPort) sp;
        DefaultPort target = (DefaultPort) tp;
        WfNodeCell scell = (WfNodeCell) source.getParent();
        WfNodeCell tcell = (WfNodeCell) target.getParent();
        WfConnectionEdge edge = new WfConnectionEdge(wfc);
        // These are the inherited DefaultGraphModel hooks; if either refuses, nothing is inserted,
        // no connection id is used up, and only a warning is logged.
        if (acceptsSource(edge, sp) && acceptsTarget(edge, tp)) {
            // arrowEnable chooses between a classic arrow head and no head at the target end; the
            // fill and label-along-edge settings apply either way.
            int arrow = arrowEnable ? GraphConstants.ARROW_CLASSIC : GraphConstants.ARROW_NONE;
            GraphConstants.setLineEnd(edge.getAttributes(), arrow);
            GraphConstants.setEndFill(edge.getAttributes(), true);
            GraphConstants.setLabelAlongEdge(edge.getAttributes(), true);
            this.flowCanvas.getGraphLayoutCache().insertEdge(edge, sp, tp);

            // A null wfc means a brand-new connection. Its id comes from the flow build and its
            // name is "cn_" plus that id, so id 7 gives "cn_7". A non-null wfc is indexed as it is
            // and is not added to the flow build here.
            if (wfc == null) {
                WfFlowBuildRt fvb = this.getFlowBuild();// 动作发生时总应处于流程编辑状态。
                int cnId = fvb.getNextConnectionId();
                assert cnId > 0;
                String cnName = "cn_" + cnId;
                WfConnection2 cpojo = new WfConnection2();
                try {
                    // Every bean property the source node's pojo shares with WfConnection2 is
                    // copied first, so id, name, label and priority must be set afterwards to
                    // override it. A copy failure is only logged, and the connection is still
                    // built from the fields set below.
                    PropertyUtils.copyProperties(cpojo, scell.getWfNode().getPojo());// source node内容被互联线(出)继承
                }
                catch (Exception ex) {
                    FlowGraphModel.log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                }
                cpojo.setConnectionId(cnId);
                cpojo.setConnectionName(cnName);
                cpojo.setConnectionLabel("");
                // The starting priority is whatever the source node recommends for its next
                // outgoing connection; pasteWfConnection later overwrites it with the copied
                // priority.
                cpojo.setPriority(scell.getWfNode().getRecommendOutgoingConnectPriority());
                wfc = new WfConnectionRt(cpojo);
                wfc.setSourceNode(scell.getWfNode());
                wfc.setDestNode(tcell.getWfNode());
                if (SGlobal.debugLogEnable) {
                    FlowGraphModel.log.debug("create connection:<%s>, <%s> -> <%s>", wfc.getConnectionName(),
                            scell.getWfNode().getNodeName(), tcell.getWfNode().getNodeName());
                }

                edge.setWfConnection(wfc);
                fvb.addWfConnection(wfc);
            }
            // Indexed under the connection id, for both new and passed-in connections;
            // deleteWfConnection and deleteWfNode find the edge again through this key.
            this.nodeEdges.put(wfc.getConnectionId(), edge);

            // The label is a separate cell bound to the edge. It is inserted after the edge and
            // sent behind it, so the line is drawn over its label's opaque white background.
            DefaultGraphCell labelCell = this.createEdgeLabelCell(edge);
            this.flowCanvas.getGraphLayoutCache().insert(labelCell);
            this.flowCanvas.getGraphLayoutCache().toFront(new Object[] { edge });
            this.flowCanvas.getGraphLayoutCache().toBack(new Object[] { labelCell });
        }
        else {
            FlowGraphModel.log.warn("connect (%s)->(%s) failure. for acceptsSource && acceptsTarget failure.",
                    sp, tp);
        }
        return edge;
    }

    /**
     * The node is drawn as a 40 by 40 box whose corner is the given point cut to int, so x 120.7
     * becomes 120. The Timetool calls only mark progress under the "BStudioSpeed" tag and do not
     * change the result.
     */
    public WfNodeCell createNodeCell(WfNodeRt wfNode, double x, double y) {
        Timetool.logCodePointX("BStudioSpeed");
        WfNodeCell cell = new WfNodeCell((ImageIcon) wfNode.getIcon(), wfNode.getActivityId());
        Timetool.logCodePointX("BStudioSpeed");
        cell.setWfNode(wfNode);
        cell.getAttributes().applyMap(Jgtool.createBounds((int) x, (int) y, 40, 40, Color.blue));
        Timetool.logCodePointX("BStudioSpeed");
        this.flowCanvas.getGraphLayoutCache().insert(cell);
        Timetool.logCodePointX("BStudioSpeed");
        // A HashMap put, so a second cell with the same node id replaces the first in the index
        // without removing the older cell from the graph.
        this.nodeCells.put(wfNode.getNodeId(), cell);

        DefaultGraphCell labelCell = cell.getBindLabelCell();
        // The label text is the node's tip string, and its bounds are placed relative to the
        // node's bounds just set, so the node must be positioned before this runs.
        String text = wfNode.getTipString(true);
        labelCell.setUserObject(text);
        Rectangle2D rect = Jgtool.relocateLabelBounds(GraphConstants.getBounds(cell.getAttributes()),
                text);
        GraphConstants.setBounds(labelCell.getAttributes(), rect);
        // The label cannot be selected, so rubber-band or click selection picks only the node;
        // being opaque and white, it hides lines running behind it.
        GraphConstants.setSelectable(labelCell.getAttributes(), false);
        GraphConstants.setOpaque(labelCell.getAttributes(), true);
        GraphConstants.setResize(labelCell.getAttributes(), true);
        GraphConstants.setForeground(labelCell.getAttributes(), Jgtool.Color_4_NodeLabel);
        GraphConstants.setBackground(labelCell.getAttributes(), Color.WHITE);

        Timetool.logCodePointX("BStudioSpeed");
        this.flowCanvas.getGraphLayoutCache().insert(labelCell);
        Timetool.logCodePointX("BStudioSpeed");

        Timetool.logCodePointX("BStudioSpeed");
        this.flowCanvas.getGraphLayoutCache().toFront(new Object[] { cell });
        this.flowCanvas.getGraphLayoutCache().toBack(new Object[] { labelCell });
        Timetool.logCodePointX("BStudioSpeed");
        return cell;
    }

    /**
     * Builds the runtime node from the container's flow build. The name is suggested from "n" plus
     * the activity id (activity "Approve" gives base "nApprove"), and the id comes from
     * getNextNodeId. The node is filled from the template, registered, drawn and then selected.
     */
    public WfNodeCell createWfNodeCell(WfSubjectRt subj, WfActRegRt act, double x, double y) {
        WfFlowBuildRt fb = this.canvasContainer.getFlowBuild();
        assert fb != null;
        String nodeName = fb.recommendObjName("n" + act.getActivityId(), true);
        WfNode cpojo = new WfNode(fb.getDomainId(), fb.getFlowId(), fb.getSaveSerial(), fb.getNextNodeId(),
                nodeName, subj.getSubjectId(), act.getActivityId(), "", null, true, "", "", 0, "");
        WfNodeRt n = new WfNodeRt(fb, cpojo);
        n.activityTemplate = act;
        // Only property views the template marks as integrant are seeded with their default value,
        // type and display order; the others are left for fixProperties to skip as well.
        for (WfPropertyView pv : act.finalPropertyViews.values()) {
            if (act.isWfPropertyViewIntegrant(pv)) {
                n.properties.setProp(pv.getPropKey(), pv.getDefVal(), pv.getVarType(), pv.getDispSerial());
            }
        }
        n.setBasicProperties();
        // Each template method view becomes a fresh WfMethodUnit keyed by its identifier, so two
        // views with the same identifier leave only the last one.
        for (WfMethodView mv : act.finalMethodViews.values()) {
            WfMethodUnit mu = new WfMethodUnit(mv.methodName, mv.retType);
            mu.initMethod(mv);
            n.methods.put(mu.getIdentifier(), mu);
        }

        // The node is registered in the flow build before its cell exists; if createNodeCell then
        // throws, the node stays in the build with no cell.
        fb.addWfNode(n);
        WfNodeCell cell = this.createNodeCell(n, x, y);
        this.flowCanvas.setSelectionCell(cell);
        return cell;
    }

    /**
     * Works even when no edge is indexed, such as a connection that was never drawn. The node
     * links and the flow build entry are removed in every case, and null source or target nodes
     * are skipped.
     */
    public void deleteWfConnection(WfConnectionRt wfc) {
        WfConnectionEdge edge = this.nodeEdges.remove(wfc.getConnectionId());
        if (edge != null) {
            this.remove(new Object[] { edge, edge.getBindLabelCell() });
        }
        WfNodeRt n = wfc.getSourceNode();
        if (n != null) {
            n.removeOutgoingConnection(wfc.getConnectionId());
        }
        n = wfc.getDestNode();
        if (n != null) {
            n.removeIncommingConnection(wfc.getConnectionId());
        }

        WfFlowBuildRt fvb = this.getFlowBuild();// 动作发生时总应处于流程编辑状态。
        assert fvb != null;
        fvb.removeConnection(wfc.getConnectionId());
    }

    /**
     * Collects the edges of all incoming and outgoing connections, the node cell and every bound
     * label into one list, then removes them from the graph with a single call. Connection lookups
     * happen before fvb.removeNode runs.
     */
    public void deleteWfNode(WfNodeRt wfNode) {
        WfFlowBuildRt fvb = this.getFlowBuild();// 动作发生时总应处于流程编辑状态。
        assert fvb != null;
        List array = new ArrayList();
        // Connection ids are resolved through the flow build. Each id is expected to exist there,
        // which the assertion checks; without assertions a missing id throws on getConnectionId.
        for (Integer cid : wfNode.incommingConnections) {
            WfConnectionRt wfc = fvb.getConnection(cid);
            assert wfc != null;
            WfConnectionEdge edge = this.nodeEdges.remove(wfc.getConnectionId());
            if (edge != null) {
                array.add(edge);
                array.add(edge.getBindLabelCell());
            }
        }
        for (Integer cid : wfNode.outgoingConnections) {
            WfConnectionRt wfc = fvb.getConnection(cid);
            assert wfc != null;
            WfConnectionEdge edge = this.nodeEdges.remove(wfc.getConnectionId());
            if (edge != null) {
                array.add(edge);
                array.add(edge.getBindLabelCell());
            }
        }

        fvb.removeNode(wfNode.getNodeId());

        WfNodeCell ncell = this.nodeCells.remove(wfNode.getNodeId());
        if (ncell != null) {
            array.add(ncell);
            array.add(ncell.getBindLabelCell());
            // onClose is called on the cell before the graph removal below.
            ncell.onClose();
        }

        this.remove(array.toArray());
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    /**
     * Uses the first flavor carrying a Java serialized object and accepts the drop as a copy
     * before reading the data. Two payloads are handled: a map tagged "WfActRegRt" holding a
     * subject and activity template, and a list tagged "FlowNamesList" holding sub-flow names.
     * Anything else is logged or rejected.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Object o = tr.getTransferData(flavors[i]);
                    java.awt.Point pt = dtde.getLocation();
                    if (o instanceof TransferableHashMap) {
                        @SuppressWarnings("unchecked")
                        TransferableHashMap<String, Object> mapSelection = (TransferableHashMap<String, Object>) o;
                        if ("WfActRegRt".equals(mapSelection.getDndIdentify())) {
                            WfSubjectRt subj = (WfSubjectRt) mapSelection.get("WfSubjectRt");
                            WfActRegRt act = (WfActRegRt) mapSelection.get("WfActRegRt");
                            assert act != null;
                            // A failure while building the node is logged and the drop still
                            // returns normally, so the user sees no node and no error dialog.
                            try {
                                this.createWfNodeCell(subj, act, pt.x, pt.y);
                            }
                            catch (Exception ex) {
                                FlowGraphModel.log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                            }
                            // Returning here stops the flavor loop; later flavors are never tried
                            // once a serialized-object flavor has been handled.
                            return;
                        }
                        FlowGraphModel.log.warn("unknown DndIdentify<%s> DND:%s. ignored.", mapSelection.getDndIdentify(),
                                o.getClass().getName());
                        return;
                    }

                    if (o instanceof TransferableArrayList) {
                        @SuppressWarnings("unchecked")
                        TransferableArrayList<String> sflowList = (TransferableArrayList<String>) o;
                        if ("FlowNamesList".equals(sflowList.getDndIdentify())) {
                            this.onDropSubFlows(sflowList, pt);
                            return;
                        }
                        FlowGraphModel.log.warn("unknown transfered object in DND:%s. ignored.", o.getClass().getName());
                        return;
                    }
                    // Reached only for serialized data that is neither of the two transferable
                    // types; the drop is reported as failed.
                    dtde.dropComplete(false);
                    return;
                }
            }
        }
        catch (Exception e) {
            // Any exception from reading the transferable is logged and the drop is marked failed.
            // A second exception from dropComplete, for example when the drop was never accepted,
            // is swallowed.
            FlowGraphModel.log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
            try {
                dtde.dropComplete(false);
            }
            catch (Exception ex) {
                // do nothing
            }
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Repairs all subjects first and then all nodes, and joins their reports. The result is empty
     * when nothing was missing, so callers can test for an empty string.
     */
    public String fixProperties() {
        WfFlowBuildRt fb = this.canvasContainer.getFlowBuild();
        StringBuffer sb = new StringBuffer();
        for (WfSubjectRt s : fb.subjects.values()) {
            sb.append(this.fixProperties(s));
        }
        for (WfNodeRt n : fb.nodes.values()) {
            sb.append(this.fixProperties(n));
        }
        return sb.toString();
    }

    /**
     * For a subject with a template, adds every integrant template property the subject lacks,
     * using the template defaults. Existing values are never overwritten. A subject "s1" missing
     * keys a and b produces "s1.a; s1.b; " before reduceLength and the newline are applied.
     */
    public String fixProperties(WfSubjectRt wfSubj) {
        if (wfSubj.subjectTemplate == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        WfSubjectTemplateReg subjTempl = wfSubj.subjectTemplate;
        for (WfPropertyView pv : subjTempl.finalPropertyViews.values()) {
            if (wfSubj.properties.containsKey(pv.getPropKey())) {
                continue;
            }
            if (!subjTempl.isWfPropertyViewIntegrant(pv)) {
                continue;// 该属性已被取消
            }
            wfSubj.properties.setProp(pv.getPropKey(), pv.getDefVal(), pv.getVarType(), pv.getDispSerial());
            sb.append(wfSubj.getSubjectName()).append('.').append(pv.getPropKey()).append("; ");
        }
        Stringtool.reduceLength(sb, 2);
        if (sb.length() != 0) {
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Same repair as the subject version, applied to nodes. Virtual nodes and nodes without an
     * activity template are left untouched and add nothing to the report.
     */
    public String fixProperties(WfNodeRt wfNode) {
        if (wfNode.isVirtualNode()) {
            return "";
        }
        if (wfNode.activityTemplate == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        WfActRegRt act = wfNode.activityTemplate;
        for (WfPropertyView pv : act.finalPropertyViews.values()) {
            if (wfNode.properties.containsKey(pv.getPropKey())) {
                continue;
            }
            if (!act.isWfPropertyViewIntegrant(pv)) {
                continue;// 该属性已被取消
            }
            wfNode.properties.setProp(pv.getPropKey(), pv.getDefVal(), pv.getVarType(), pv.getDispSerial());
            sb.append(wfNode.getNodeName()).append('.').append(pv.getPropKey()).append("; ");
        }
        Stringtool.reduceLength(sb, 2);
        if (sb.length() != 0) {
            sb.append("\n");
        }
        return sb.toString();
    }

    public I_FlowCanvasContainer getCanvasContainer() {
        return this.canvasContainer;
    }

    public WfFlowBuildRt getFlowBuild() {
        return this.canvasContainer.getFlowBuild();
    }

    public FlowCanvas getFlowCanvas() {
        return this.flowCanvas;
    }

    public Map<Integer, WfNodeCell> getNodeCells() {
        return this.nodeCells;
    }

    public Map<Integer, WfConnectionEdge> getNodeEdges() {
        return this.nodeEdges;
    }

    public WfNodeCell getWfNodeCell(int nodeId) {
        return this.nodeCells.get(nodeId);
    }

    /**
     * Draws a new edge between the two pasted cells through connect with a null connection, so it
     * gets a fresh id and "cn_" name. Routing, priority, script, help text and note are then
     * copied from the source connection, and each method is cloned so the two do not share units.
     */
    public WfConnectionEdge pasteWfConnection(WfConnectionRt sc, WfNodeCell cell01, WfNodeCell cell02) {
        WfConnectionEdge cedge = this.connect(cell01.getPort(), cell02.getPort(), (WfConnectionRt) null, true);
        assert cedge != null;
        WfConnectionRt dc = cedge.getWfConnection();
        assert dc != null;
        dc.getPojo().setSnRetvalues(sc.getSnRetvalues());
        dc.setExpression(sc.getExpression());
        dc.getPojo().setPriority(sc.getPojo().getPriority());
        dc.setMethodScript(sc.getMethodScript());
        dc.getPojo().setConnectHelp(sc.getPojo().getConnectHelp());
        dc.getPojo().setNote(sc.getPojo().getNote());
        for (WfMethodUnit mth : sc.methods.values()) {
            dc.methods.put(mth.getIdentifier(), mth.clone());// key: WfMethodUnit.getIdentifier()
        }
        return cedge;
    }

    /**
     * Rebuilds the node from the activity template registered for the target subject's template
     * and the source node's activity id. If none exists, an error dialog is shown and null is
     * returned. The copy is placed 40 pixels right and down, so point (100, 50) gives (140, 90).
     */
    public WfNodeCell pasteWfNode(WfSubjectRt subj, WfNodeRt sourceNode, java.awt.Point point) {
        assert point != null;
        WfActRegRt actReg = this.app.getLocalResContainer().getActivityTemplateByID(subj.getSubjectTemplateId(),
                sourceNode.getActivityId());
        if (actReg == null) {
            Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
                    "主体<%s>下的活动<%s>未找到，粘贴失败。", subj.getSubjectName(), sourceNode.getActivityId());
            return null;
        }
        WfNodeCell cell = this.createWfNodeCell(subj, actReg, point.getX() + 40.0,
                point.getY() + 40.0);
        assert cell != null;
        WfNodeRt newNode = cell.getWfNode();
        byte[] jaxbBytes;
        // The jaxb bytes are copied element by element, so editing one node's array never changes
        // the other's; a null source stays null.
        if (sourceNode.getJaxbText() == null) {
            jaxbBytes = null;
        }
        else {
            byte[] sbytes = sourceNode.getJaxbText();
            jaxbBytes = new byte[sbytes.length];// 复制数组，新旧节点不共用
            for (int i = 0; i < jaxbBytes.length; i++) {
                jaxbBytes[i] = sbytes[i];
            }
        }
        newNode.setJaxbText(jaxbBytes);
        // Source property values overwrite the template defaults set by createWfNodeCell, except
        // keys Gtool refuses to copy.
        for (WfPropUnit p : sourceNode.properties.values()) {
            if (!Gtool.isPropKeyCopyRefused(p.getKey())) {
                newNode.properties.setProp(p.getKey(), (Object) p.getVal());
            }
        }
        for (WfMethodUnit mth : sourceNode.methods.values()) {
            newNode.methods.put(mth.getIdentifier(), mth.clone());// key: WfMethodUnit.getIdentifier()
        }
        // Custom property views are cloned and re-keyed by the clone's property key, so the new
        // node can edit them separately.
        for (WfPropertyView pv : sourceNode.custPropViewList.values()) {
            WfPropertyView pv2 = pv.clone();
            newNode.custPropViewList.put(pv2.getPropKey(), pv2);
        }

        // 拷贝 runtime properties binding
        Ret ret = new Ret();
        // Each input binding is cloned, then every bean property it shares with the new node is
        // copied from that node into it. The clone therefore takes the new node's values for those
        // fields, such as its identity, instead of the source node's. A copy failure keeps the
        // clone as it was.
        for (WfNodeRuntimePropBindI b : sourceNode.runtimePropBindList_Input.values()) {
            WfNodeRuntimePropBindI newBindI = (WfNodeRuntimePropBindI) Ooptool.cloneObject(b, ret);
            assert newBindI != null;
            try {
                PropertyUtils.copyProperties(newBindI, newNode);
            }
            catch (Exception ex) {
                // 忽略
            }
            newNode.runtimePropBindList_Input.put(newBindI.getRuntimePropKey(), newBindI);// key: RuntimePropKey
        }

        // Same handling for output bindings: clone, take the new node's shared fields, then key
        // the clone by its runtime property key.
        for (WfNodeRuntimePropBindO b : sourceNode.runtimePropBindList_Output.values()) {
            WfNodeRuntimePropBindO newBindO = (WfNodeRuntimePropBindO) Ooptool.cloneObject(b, ret);
            assert newBindO != null;
            try {
                PropertyUtils.copyProperties(newBindO, newNode);
            }
            catch (Exception ex) {
                // 忽略
            }
            newNode.runtimePropBindList_Output.put(newBindO.getRuntimePropKey(), newBindO);// key: RuntimePropKey
        }

        return cell;
    }

    /**
     * Order matters here. The user confirms, the editing build is saved, and only then is a new
     * name asked for and the local rename done. Cancelling the name dialog therefore still leaves
     * the flow saved.
     */
    public void renameFlow() {
        WfFlowBuildRt fb = this.canvasContainer.getFlowBuild();
        assert fb != null;
        boolean b = Wftool.confirmDialog("小心", "流程重命名操作必须伴随保存操作实现。\n确认吗？");
        if (!b) {
            return;
        }
        StringBuffer info = new StringBuffer();
        this.canvasContainer.getActiveFlowModel().saveEditingFlowBuildToBase(true, info);
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                assert obj != null;
                try {
                    AbstractStudioApp app = AbstractStudioApp.getApp();
                    // The validator accepts a name only when the check for that flow name in the
                    // base does not report success. Otherwise it shows a message, and the "choose
                    // another" hint is left out on the final try.
                    boolean b = Ret.isRetSuccess(
                            app.getWfBaseClientApi().checkFlowExistInBase(obj.toString(), FlowGraphModel.this.errInfo));
                    if (!b) {
                        return true;
                    }
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
                            "流程名称<%s>已被占用。%s", obj.toString(), maxTryTimes == times ? "" : "请换一个名称。");
                    return false;
                }
                catch (Exception ex) {
                    FlowGraphModel.log.error(ex.toString());
                    return false;
                }
            }
        };
        String newName = Wftool.inputDialog("输入", JOptionPane.QUESTION_MESSAGE, fb.getFlowName(), validate, 1,
                "请输入新名称:");
        // An empty or unchanged name ends the rename with nothing changed beyond the save already
        // done.
        if (Stringtool.isStringEmpty(newName) || newName.equals(fb.getFlowName())) {
            return;
        }
        this.errInfo.setLength(0);
        b = this.app.getLocalResContainer().renameFlow(fb.getFlowId(), newName, this.errInfo);
        // On success, the flow build, property panel, flow directory tree and dock title are all
        // updated to the new name; on failure, the text gathered in errInfo is shown.
        if (b) {
            fb.onRenameFlow(newName);
            BstudioGlobal.getPropertyManager().reloadProperties();
            BstudioGlobal.getFlowDirModel().refreshDir(null, false);
            NCanvasDockForm.getInst().setTitle(newName);
        }
        else {
            Wftool.messageDialog("重命名错误", JOptionPane.ERROR_MESSAGE, this.errInfo.toString());
        }
    }

    /**
     * Asks for a new connection name that the flow build does not already use, then renames
     * through the build and reloads the property panel so the name shown there refreshes.
     */
    void renameWfConnection(WfConnectionRt c) {
        WfFlowBuildRt fvb = c.getFlowBuild();
        if (fvb == null || c == null) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "fb is null, rename WfConnectionRt action failure.");
            return;
        }
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                assert obj != null;
                try {
                    if (!fvb.isNameOccupied(obj.toString())) {
                        return true;
                    }
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
                            "名称<%s>已被占用。%s", obj.toString(), maxTryTimes == times ? "" : "请换一个名称。");
                    return false;
                }
                catch (Exception ex) {
                    FlowGraphModel.log.error(ex.toString());
                    return false;
                }
            }
        };
        String cname = Wftool.inputDialog("输入", JOptionPane.QUESTION_MESSAGE, c.getConnectionName(), validate, 1,
                "请输入新名称:");
        if (Stringtool.isStringEmpty(cname) || cname.equals(c.getConnectionName())) {
            return;
        }
        // The build reports problems into the shared errInfo; this method does not clear it first
        // or show its contents.
        fvb.renameConnection(c, cname, this.errInfo);
        BstudioGlobal.getPropertyManager().reloadProperties();
    }

    /**
     * Virtual nodes cannot be renamed. For other nodes the new name must not be occupied in the
     * node's flow build, and after renaming, any rename message the activity template supplies is
     * shown.
     */
    void renameWfNode(WfNodeRt wfNode) {
        if (wfNode.isVirtualNode()) {
            return;
        }
        WfFlowBuildRt fvb = wfNode.flowBuild;
        if (fvb == null || wfNode == null) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "fb or subject is null, rename node action failure.");
            return;
        }

        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                assert obj != null;
                try {
                    if (!fvb.isNameOccupied(obj.toString())) {
                        return true;
                    }
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
                            "名称<%s>已被占用。%s", obj.toString(), maxTryTimes == times ? "" : "请换一个名称。");
                    return false;
                }
                catch (Exception ex) {
                    FlowGraphModel.log.error(ex.toString());
                    return false;
                }
            }
        };
        String nodeCode = Wftool.inputDialog("输入", JOptionPane.QUESTION_MESSAGE, wfNode.getName(), validate, 1,
                "请输入新名称:");
        if (Stringtool.isStringEmpty(nodeCode) || nodeCode.equals(wfNode.getName())) {
            return;
        }
        fvb.renameNode(wfNode, nodeCode, this.errInfo);
        // A node without an activity template has no rename message; an empty message is treated
        // the same as none.
        String warn = wfNode.activityTemplate == null ? null : wfNode.activityTemplate.getActReg().getMsgOnRename();
        if (warn != null && !warn.isEmpty()) {
            Wftool.messageDialog(true, warn);
        }
        BstudioGlobal.getPropertyManager().reloadProperties();
    }

    public void setFlowCanvas(FlowCanvas flowCanvas) {
        this.flowCanvas = flowCanvas;
    }

    /**
     * Sets up the edge's own bound label cell rather than creating one. Its text is the
     * connection's tip string, and relocateLabelCellRounds positions it from the edge.
     */
    private DefaultGraphCell createEdgeLabelCell(WfConnectionEdge edge) {
        DefaultGraphCell labelCell = edge.getBindLabelCell();
        String text = edge.getBean().getTipString(true);
        labelCell.setUserObject(text);
        GraphConstants.setSelectable(labelCell.getAttributes(), false);
        GraphConstants.setOpaque(labelCell.getAttributes(), true);
        GraphConstants.setResize(labelCell.getAttributes(), true);
        edge.relocateLabelCellRounds();
        GraphConstants.setForeground(labelCell.getAttributes(), Jgtool.Color_4_ConnectionLabel);
        GraphConstants.setBackground(labelCell.getAttributes(), Color.WHITE);
        return labelCell;
    }

    /**
     * The modal dialog lists the names joined by "; " and returns a type character. 's', 'a' and
     * 'b' choose the synchronous, asynchronous or batch sub-flow activity of the "sys" subject,
     * and any other value creates nothing.
     */
    private void onDropSubFlows(TransferableArrayList<String> sflowList, java.awt.Point pt) {
        DndSubFlowsDialog dlg = new DndSubFlowsDialog();
        dlg.setBounds(this.app.getCenterBounds(dlg.getPreferredSize()));
        dlg.setText(Toolfunc.listArray(sflowList, "; "));
        dlg.setVisible(true);// modal
        char subtype = dlg.getSubFlowType();
        String acdId = "";
        switch (subtype) {
            case 's':
                acdId = "SyncSubFlow";
                break;
            case 'a':
                acdId = "AsynSubFlow";
                break;
            case 'b':
                acdId = "SysAct_BatchSubFlow";
                break;
            default:
                return;
        }
        WfNodeCell[] cells = new WfNodeCell[sflowList.size()];
        int idx = 0;
        // Each name becomes one node, stacked 60 pixels below the one before, because pt itself is
        // moved. A drop at y 100 with three names gives y 100, 160 and 220.
        for (String subFlowName : sflowList) {
            WfSubjectRt subj = this.getFlowBuild().getSubject("sys");
            assert subj != null;
            WfActRegRt act = this.app.getLocalResContainer().getActivityTemplateByID("sys", acdId);
            assert act != null;
            try {
                WfNodeCell cell = this.createWfNodeCell(subj, act, pt.x, pt.y);
                // A slot is filled only after createWfNodeCell returns, so nodes that failed to
                // build leave no null in the copied selection array.
                cells[idx++] = cell;
                WfNodeRt n = cell.getBean();
                n.properties.setProp("subFlowName", subFlowName);
                n.properties.setProp("nodeLabel", "子流程:" + subFlowName);

                this.createSubflowArgs(n, subtype);

                pt.y += 60;
            }
            catch (Exception ex) {
                FlowGraphModel.log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            }
        }

        this.flowCanvas.setSelectionCells(Arrays.copyOf(cells, idx));
    }

    /**
     * Fills the node with scene variables named after the sub-flow's argument nodes: "inArg_" plus
     * each input key, and "outArg_" plus each output key. Output variables are added only when the
     * node's activity is "SyncSubFlow". The sub-flow is looked up by the node's subFlowName
     * property, and each lookup failure shows a message and stops.
     */
    private void createSubflowArgs(WfNodeRt wfNode, char subFlowType) {
        boolean outArgsEnable = wfNode.getActivityId().equals("SyncSubFlow");
        String subFlowName = wfNode.getPropValAsString("subFlowName");
        if (subFlowName == null || subFlowName.length() == 0) {
            Wftool.messageDialog(false, "subFlowName空。无法定位子流程:" + subFlowName);
            return;
        }
        WfFlowRegRt subFlow = this.app.getLocalResContainer().getFlow(subFlowName, true);
        if (subFlow == null) {
            Wftool.messageDialogFmt(false, "子流程未找到：%s", subFlowName);
            return;
        }
        WfFlowBuildRt subFvb = this.app.getLocalResContainer().getFlowVerBuild(subFlow.getFlowId(), 0, true);
        if (subFvb == null) {
            Wftool.messageDialogFmt(false, "子流程WfFlowBuildRt未找到：%s", subFlowName);
            return;
        }

        String inVarNameLeading = "inArg_";
        String outVarNameLeading = "outArg_";

        List<String> varsToRemove = wfNode.listSceneVars(inVarNameLeading + "*");
        if (outArgsEnable) {
            varsToRemove.addAll(wfNode.listSceneVars(outVarNameLeading + "*"));
        }

        // The counter is shared by inputs and outputs and is incremented before use. Two inputs
        // get display order 101 and 102, and the first output gets 103.
        AtomicInteger sceneSerial = new AtomicInteger(100);

        // inArgs
        for (String k : subFvb.getInArgsNode().properties.keySet()) {
            // Keys in the basic property set are skipped, so only the sub-flow's own arguments
            // become variables.
            if (WfNodeRt.basicPropNames.contains(k)) {
                continue;
            }
            String custProp = inVarNameLeading + k;// 自定义属性名称
            WfPropUnit argPu = subFvb.getInArgsNode().properties.getPropUnit(k);
            WfPropUnit pu;
            // For batch sub-flows, each input argument is turned into a string-typed unit holding
            // its value as text, so the variable created below is typed from 's'. The other types
            // keep the argument's own unit and type.
            if (subFlowType == 'b') {// 批子流程转字符串处理
                pu = new WfPropUnit(argPu.getKey(), Toolfunc.toStringX(argPu.getVal()), 's');
            }
            else {
                pu = argPu;
            }
            this.createSceneVar(wfNode, custProp, pu, sceneSerial);
        }
        // outArgs
        if (outArgsEnable) {
            for (String k : subFvb.getOutArgsNode().properties.keySet()) {
                if (WfNodeRt.basicPropNames.contains(k)) {
                    continue;
                }
                String custProp = outVarNameLeading + k;// 自定义属性名称
                this.createSceneVar(wfNode, custProp, subFvb.getOutArgsNode().properties.getPropUnit(k), sceneSerial);
            }
        }
    }

    /**
     * The type character is derived from the unit's full Java type string. The variable is
     * registered both as a custom property view and as a property with an empty value of that
     * type. An empty name creates nothing and uses up no display number.
     */
    private void createSceneVar(WfNodeRt wfNode, String varName, WfPropUnit p, AtomicInteger sceneSerial) {
        String mappedJavaType = p.getWholeVarTypeString();
        char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
        if (!Stringtool.isStringEmpty(varName)) {
            WfPropertyView pv = new WfPropertyView(varName, sceneSerial.incrementAndGet(), varName, 's',
                    varTypeChar, "", "", false, true, 'c', "", "", "", "", false, false, "", false);
            wfNode.custPropViewList.put(varName, pv);
            wfNode.properties.setProp(varName, "", varTypeChar);
        }
    }
}
