/*
 * Tree model for the runtime view, with one branch that holds a leaf per running process, labelled
 * with its name and IP. refresh starts a background thread that polls the process registry a given
 * number of times and rebuilds the branch on the event thread after each poll. Each node is tagged
 * with a NodeType client property so that getNodeType can tell the branch from a process.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.api.local.WfProcessRegApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.studio.tools.BstudioGlobal;

import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

public class BcaResTreeModel_onRuntime extends DefaultTreeModel {

    final WfTreeNode rootNode;

    static enum NodeType_onRuntime {

        ProcessDir,
        Process,;
    }
    final WfTreeNode processeDirNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "进程");
    /**
     * Result holder shared by all polls. Each poll copies the success flag into got right after
     * its call, before the event-thread step runs.
     */
    final Ret ret = new Ret();

    public BcaResTreeModel_onRuntime() {
        super(new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "BCA系统"));
        rootNode = (WfTreeNode) this.getRoot();
        // 添加进程项目
        rootNode.add(this.processeDirNode);
        processeDirNode.setClientProperty("NodeType", NodeType_onRuntime.ProcessDir);
    }

    NodeType_onRuntime getNodeType(WfTreeNode tn) {
        Object nt = tn.getClientProperty("NodeType");
        // Nodes without the property, such as the root, count as ProcessDir.
        return nt == null ? NodeType_onRuntime.ProcessDir : (NodeType_onRuntime) nt;
    }

    /**
     * Returns true at once after starting the thread, and the polls happen later. For example,
     * refresh(3, 500) waits 500 ms, polls and redraws, three times, taking about 1.5 s plus query
     * time. A refreshTimes of 0 or less starts a thread that ends without polling.
     */
    boolean refresh(final int refreshTimes, final int interval_ms) {
        Thread t = new Thread() {

            @Override
            public void run() {
                for (int i = 0; i < refreshTimes; i++) {
                    try {
                        sleep(interval_ms);
                    } catch (InterruptedException ex) {
                    }
                    WfProcessRegApi baseApi = BstudioGlobal.getApp().getWfBaseClientApi();
                    final Map<Integer, WfProcessBean> processes = baseApi.getAllProcesses(BcaResTreeModel_onRuntime.this.ret);
                    final boolean got = BcaResTreeModel_onRuntime.this.ret.isRetSuccess();
                    // The tree nodes are changed, and the change told, on the event thread only.
                    try {
                        // invokeAndWait blocks this thread until the rebuild is done, so the next
                        // wait starts only after the tree has been updated.
                        SwingUtilities.invokeAndWait(new Runnable() {

                            public void run() {
                                // 清理子结点
                                BcaResTreeModel_onRuntime.this.processeDirNode.removeAllChildren();
                                // 显示进程
                                if (got) {
                                    for (WfProcessBean p : processes.values()) {
                                        WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, p);
                                        n.setDisplayText(String.format("%s(%s)", p.getProcessName(), p.getIp()));
                                        n.setClientProperty("NodeType", NodeType_onRuntime.Process);
                                        BcaResTreeModel_onRuntime.this.processeDirNode.add(n);
                                    }
                                }
                                // 通知结构改变
                                BcaResTreeModel_onRuntime.this.nodeStructureChanged(BcaResTreeModel_onRuntime.this.processeDirNode);
                            }
                        });
                    } catch (Exception ex) {
                        // Any failure in the event-thread step ends this thread, and the remaining
                        // polls are skipped.
                        throw new RuntimeException(ex);
                    }
                }
            }
        };
        t.start();
        return true;
    }
}
