/*
 * Builds a Swing tree model whose root holds two fixed branches, one for agent processes and one
 * for agent registrations, and fills them from the application's local deploy container. The
 * constructor creates and tags the branches, then calls reload, which clears each branch and adds
 * one leaf per entry through addAgentProcess and addAgentReg. Each node stores its role as a
 * "NodeType" client property, which getNodeType reads back.
 */
package com.dormelio.studio.top.mmc.gen;

import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.tree.DefaultTreeModel;

/**
 *
 * 代理部署的树Model
 *
 */
public class BcaMmc_AgentDistTreeModel extends DefaultTreeModel
{
	/**
	 * Role values stored under the "NodeType" client property so tree code can tell the branches
	 * from the leaves under them.
	 */
	static enum NodeType_onAgentDist
	{
		ProcessDir, AgentDir, Process, Agent
	};
	final Log log = LogFactory.getLog();

	final WfTreeNode rootNode;
	final WfTreeNode processDirNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "代理进程");
	final WfTreeNode agentDirNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "代理部署");

	public BcaMmc_AgentDistTreeModel( )
	{
		super(new WfTreeNode (WfTreeNode.TreeNodeType.Branch, "BCA系统"));
		// The root is created in the super call, so it can only be captured afterwards by casting
		// getRoot.
		this.rootNode = (WfTreeNode) getRoot();
		rootNode.add(processDirNode);
		processDirNode.setClientProperty("NodeType", NodeType_onAgentDist.ProcessDir);
		rootNode.add(agentDirNode);
		agentDirNode.setClientProperty("NodeType", NodeType_onAgentDist.AgentDir);

		// The branches must be attached and tagged before this, because reload clears and fills
		// them.
		reload();
	}

	WfTreeNode addAgentProcess(WfAgentProcessReg p)
	{
		final WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, p);
		tn.setDisplayText(p.getAgentProcess());
		tn.setIcon(Wftool.getIcon("AgentProcess.gif", Const.WfIconType.Util));
		tn.setClientProperty("NodeType", NodeType_onAgentDist.Process);

		processDirNode.add(tn);
		// Fires a structure change on the branch for each added leaf, so a loop of adds refreshes
		// the branch once per item.
		nodeStructureChanged(processDirNode);
		return tn;
	}

	WfTreeNode addAgentReg(WfAgentReg p)
	{
		final WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, p);
		tn.setDisplayText(String.format("%s(%s)", p.getAgentName(), p.getIpAddr()));
		tn.setIcon(Wftool.getIcon("AgentDist.gif", Const.WfIconType.Util));
		tn.setClientProperty("NodeType", NodeType_onAgentDist.Agent);

		agentDirNode.add(tn);
		nodeStructureChanged(agentDirNode);
		return tn;
	}

	NodeType_onAgentDist getNodeType(WfTreeNode tn)
	{
		final Object nt =  tn.getClientProperty("NodeType");
		// The root has no "NodeType" property, so it is reported as ProcessDir, as is any other
		// untagged node.
		return nt == null ? NodeType_onAgentDist.ProcessDir : (NodeType_onAgentDist) nt;
	}
	@Override
	public void reload()
	{
		try
		{
			StringBuffer errInfo = new StringBuffer();
			processDirNode.removeAllChildren();
			//加载所有代理进程
			BstudioGlobal.getApp().checkLocalContainer();
			LocalDeployContainer localDeployContainer = BstudioGlobal.getApp().localDeployContainer;
			for (WfAgentProcessReg p : localDeployContainer.getAgentProcesses(true, errInfo).values())
				addAgentProcess(p);

			//加载所有代理
			agentDirNode.removeAllChildren();
			// The error buffer is reused, so it is emptied before the second lookup.
			errInfo.setLength(0);
			for (WfAgentReg p : localDeployContainer.getAgents(true, errInfo).values())
				addAgentReg(p);
		}catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}finally {
			// Runs even after an exception, so the view matches whatever was loaded before the
			// failure.
			nodeStructureChanged(rootNode);
		}
	}
}
