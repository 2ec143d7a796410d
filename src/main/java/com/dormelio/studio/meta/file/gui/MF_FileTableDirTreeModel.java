/*
 * Keeps a Swing tree of file-table metadata in step with the database. loadAll reads every
 * file-table name, derives a directory path from each name's package and hangs a leaf for the name
 * under that path. Every node is tagged with a "FileTableDirTreeNodeType" client property (Root,
 * Dir or FileTable), which the tree panel reads to tell leaves from directories. Save and delete
 * write through the persistence API, show a result dialog and then reshape the tree and fire a
 * structure change. Each database method obtains a "bca" handle and frees it in a finally block.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.hibernate.Hibernate;

/**
 * <p>
 * Title: 文件表结构文件表管理Model(Dir->MF_FileTable)
 * </p>
 */
public class MF_FileTableDirTreeModel extends DefaultTreeModel {

	/**
	 * Values stored under the "FileTableDirTreeNodeType" client property: the constructor tags the
	 * root, and loadAll tags directory and leaf nodes.
	 */
	public enum FileTableDirTreeNodeType {
		Root, Dir, FileTable
	}

	static final Log log = LogFactory.getLog();
	WfTreeNode dirRoot;

	/**
	 * Returns the one MetaFileTable whose fileTableName matches, or null when no row matches; a
	 * null result shows an error dialog when warnOnNull is true and is only logged otherwise.
	 */
	public static MetaFileTable getPojo(String fileTableName, boolean warnOnNull) {
		PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
		Ret ret = new Ret();
		int handle = api.getHandle("bca", ret); //$NON-NLS-1$
		api.checkPoClassLoaded(handle, MetaFileTable.class.getName(), ret);
		// This check runs only when the JVM has assertions enabled.
		assert ret.isRetSuccess();
		try {
			String hql = String.format("from %s t where t.fileTableName=?", MetaFileTable.class.getName()); //$NON-NLS-1$
			HqlParameters params = new HqlParameters();
			params.addParameter(Hibernate.STRING, fileTableName);
			MetaFileTable ft = (MetaFileTable) api.hqlQuery_uniqueResult(handle, hql, params, ret);
			if (ft == null) {
				String message = String.format(
						"元数据(文件表)<%s>在db中不存在。", fileTableName); //$NON-NLS-1$
				if (warnOnNull)
					Wftool.messageDialog(false, message);
				else
					log.error(message);
			}
			return ft;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	final StringBuffer errInfo = new StringBuffer();

	/**
	 * The same node becomes the model root and dirRoot, so loadAll rebuilds exactly the tree that
	 * views of this model display.
	 */
	public MF_FileTableDirTreeModel(final WfTreeNode root) {
		super(root);
		dirRoot = root;
		root.setClientProperty("FileTableDirTreeNodeType", FileTableDirTreeNodeType.Root); //$NON-NLS-1$

	}

	/**
	 * 检查DB中是否已存在该名称的文件表。
	 * 
	 * @param newName
	 *            待检查文件表名称
	 * @param errInfo
	 *            错误信息
	 * @return true：DB中已存在
	 */
	public boolean checkFlowExistInBase(String newName, StringBuffer errInfo) {
		BStudioApp app = BstudioGlobal.getApp();
		PersistClientApi api = app.getPersistClientApi();
		Ret ret = new Ret();
		int handle = api.getHandle("bca", ret); //$NON-NLS-1$
		api.checkPoClassLoaded(handle, MetaFileTable.class.getName(), ret);
		assert ret.isRetSuccess();
		String hql = String.format("select count(*) from %s t where t.fileTableName=?", MetaFileTable.class.getName()); //$NON-NLS-1$
		HqlParameters params = new HqlParameters();
		params.addParameter(Hibernate.STRING, newName);
		try {
			Integer count = (Integer) api.hqlQuery_uniqueResult(handle, hql, params, ret);
			// A null count is treated like zero, so true means at least one row already carries
			// the name.
			return !(count == null || count == 0);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/**
	 * The node's user object is the full file-table name used as the delete key; on success the
	 * node leaves its parent and the parent's structure change is fired, so tn must belong to this
	 * model.
	 */
	public Ret deleteMetaFileTable(WfTreeNode tn) {
		String ftName = (String) tn.getUserObject();
		BStudioApp app = BstudioGlobal.getApp();
		PersistClientApi api = app.getPersistClientApi();
		Ret ret = new Ret();
		int handle = api.getHandle("bca", ret); //$NON-NLS-1$
		assert ret.isRetSuccess();
		try {
			String hql = String.format("delete %s t where t.fileTableName=?", MetaFileTable.class.getName()); //$NON-NLS-1$
			HqlParameters params = new HqlParameters();
			params.addParameter(Hibernate.STRING, ftName);
			api.hqlUpdate(handle, hql, params, ret);
			if (ret.isRetSuccess()) {
				Wftool.messageDialogFmt(true, "删除成功: 元数据(文件表):%s", ftName); //$NON-NLS-1$
				// The parent is read before the node is detached, because the structure-change
				// event must name the node that lost a child.
				TreeNode tnParent = tn.getParent();
				tn.removeFromParent();
				nodeStructureChanged(tnParent);
			} else
				Wftool.messageDialogFmt(false, "删除元数据(文件表):%s 失败:%s", ftName, ret.toString()); //$NON-NLS-1$
			return ret;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/**
	 * Returns every file-table name in ascending order; failures are recorded in the caller's Ret.
	 */
	private List<String> getFileTableMetaDir(Ret ret) {
		BStudioApp app = BstudioGlobal.getApp();
		PersistClientApi api = app.getPersistClientApi();
		int handle = api.getHandle("bca", ret); //$NON-NLS-1$
		api.checkPoClassLoaded(handle, MetaFileTable.class.getName(), ret);
		assert ret.isRetSuccess();
		try {
			String hql = String.format("select t.fileTableName from %s t order by t.fileTableName", MetaFileTable.class //$NON-NLS-1$
					.getName());
			List<String> list = api.hqlQuery(handle, hql, ret);
			return list;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/**
	 * 从元数据dir表刷新dirTree.
	 */
	public void loadAll() {
		// Clearing first keeps repeated loads from duplicating nodes; loadAll fires no model event
		// itself, so saveMetaFileTable follows it with nodeStructureChanged.
		dirRoot.removeAllChildren();
		Ret ret = new Ret();
		List<String> list = getFileTableMetaDir(ret);
		for (String ftName : list) {
			String pkg = Toolfunc.getPackageNameFromWholeName(ftName);
			Toolfunc.getSimpleClassName(ftName, ""); //$NON-NLS-1$
			String flexXPath = Wftool.getFlexXPath(pkg);
			List<WfTreeNode> dirNodes = new ArrayList<WfTreeNode>();
			// dirNodes receives the directory nodes reported for this path, and each is tagged Dir
			// with its package; a null xnode means no leaf is added for that name.
			WfTreeNode xnode = Uitool.createWfTreeXPath(flexXPath, dirRoot, dirNodes);
			for (WfTreeNode dirNode : dirNodes) {
				dirNode.setClientProperty("FileTableDirTreeNodeType", FileTableDirTreeNodeType.Dir); //$NON-NLS-1$
				dirNode.setClientProperty("package", pkg); //$NON-NLS-1$
			}
			if (xnode != null) {
				// The leaf's user object is the full name, which getPojo and deleteMetaFileTable
				// later use as the lookup key.
				WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, ftName);
				n.setClientProperty("FileTableDirTreeNodeType", FileTableDirTreeNodeType.FileTable); //$NON-NLS-1$
				xnode.add(n);
			}
		}
	}

	/**
	 * 保存元数据文件表结构表.
	 */
	public Ret saveMetaFileTable(Meta_FileTableDataModel dataModel) {
		BStudioApp app = BstudioGlobal.getApp();
		log.debug("e.FileDataModel:%s", dataModel.getFileDataModel()); //$NON-NLS-1$

		MetaFileTable pojo = dataModel.getPojo();
		PersistClientApi api = app.getPersistClientApi();
		Ret ret = new Ret();
		int handle = api.getHandle("bca", ret); //$NON-NLS-1$
		api.checkPoClassLoaded(handle, MetaFileTable.class.getName(), ret);
		assert ret.isRetSuccess();
		try {
			// An id of 0 marks a record with no id yet; it gets the current maximum plus one, so
			// with ids up to 7 the new record gets 8, and an empty table gives 1.
			if (pojo.getFileTableId() == 0) {
				String hql = String.format("select max(t.fileTableId) from %s t", MetaFileTable.class.getName()); //$NON-NLS-1$
				Number maxSerial = (Number) api.hqlQuery_uniqueResult(handle, hql, ret);
				pojo.setFileTableId(maxSerial == null ? 1 : maxSerial.intValue() + 1);
			}
			// SaveOrUpdate lets the same call both insert new records and overwrite existing ones.
			api.updatePo(handle, PoUpdateAction.SaveOrUpdate, pojo, ret);
			if (ret.isRetSuccess()) {
				Wftool.messageDialogFmt(true,
						"保存成功: 元数据(文件表):%s", dataModel.getFileTableMetaName()); //$NON-NLS-1$
				// The whole tree is rebuilt rather than patched, so a renamed or newly added table
				// appears under its package path.
				loadAll();
				nodeStructureChanged(dirRoot);
			} else
				Wftool.messageDialogFmt(false, "保存元数据(文件表):%s 失败:%s", dataModel.getFileTableMetaName(), ret
						.toString());
			return ret;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

}
