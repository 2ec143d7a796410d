/*
 * Tree model that rebuilds the subject template directory from the app's local resource container.
 * Directory paths are created first, then each non-abstract template is hung as a leaf under its
 * own path. reloadDirFromRemote asks the server to reload, empties the cached directory list and
 * calls refresh, which then fetches the templates again.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.SubjectTreeLeaf;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.InitTool_bstudio;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

public class SubjDirModel extends DefaultTreeModel {

	WfTreeNode dirRoot;

	public SubjDirModel(WfTreeNode root) {
		this(root, false);
	}

	public SubjDirModel(WfTreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		this.dirRoot = root;
	}

	/**
	 * The root is cleared before validation, so when initialization isn't valid the tree is left
	 * empty and false is returned.
	 */
	public boolean refresh() {
		this.dirRoot.removeAllChildren();
		boolean b = InitTool_bstudio.validateInitialized();
		if (!b) {
			return false;
		}
		BStudioApp app = BstudioGlobal.getApp();
		LocalResContainer localTemplateContainer = app.localResContainer;
		assert localTemplateContainer != null;
		// Templates are fetched only when the directory list is empty; this is how the cleared
		// list in reloadDirFromRemote forces a fresh fetch.
		if (localTemplateContainer.subjectDirs.isEmpty()) {
			localTemplateContainer.loadSubjectTemplatesFromWfBase();//必须要在分类目录前检查
		}

		// Creating every directory path first makes directories appear even when they hold no
		// template.
		for (SubjectTreeLeaf subjTreeLeaf : localTemplateContainer.subjectDirs) {
			Uitool.createWfTreeXPath(subjTreeLeaf.xPath, dirRoot, new ArrayList<>());
		}

		for (WfSubjectTemplateReg subjTempl : localTemplateContainer.subjectTemplates.values()) {
			if (subjTempl.isAbstractFlag()) {//抽象模板不显示在目录中
				continue;
			}
			WfTreeNode xnode = Uitool.createWfTreeXPath(subjTempl.getXpath(), dirRoot, new ArrayList<>());

			if (xnode != null) {
				WfTreeNode subjNode = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, subjTempl.subjectTemplateName, subjTempl.getBestIcon());
				// The "ID" property carries the template id that SubjectDirForm reads when a leaf
				// is dragged.
				subjNode.setClientProperty("ID", subjTempl.getSubjectTemplateId());
				xnode.add(subjNode);
			}
		}
		// Tells the tree that the whole structure under the root changed, so views redraw it.
		this.nodeStructureChanged(this.dirRoot);
		return true;
	}

	public void reloadDirFromRemote() {
		BStudioApp app = BstudioGlobal.getApp();
		Ret ret = app.getWfBaseClientApi().reloadSubjectDir();
		LocalResContainer localTemplateContainer = app.localResContainer;
		assert localTemplateContainer != null;
		// Cleared whatever the remote result, so the refresh below fetches the templates again.
		localTemplateContainer.subjectDirs.clear();
		Wftool.messageDialog(ret.isRetSuccess(), ret.isRetSuccess() ? "重装成功。" : "重装失败：" + ret.toString());

		this.refresh();
	}
}
