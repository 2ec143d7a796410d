/*
 * Shows the arguments of one template in a list, edits the selected one through a field binder,
 * and writes inserts, updates and deletes to the database. wfinit must run first: it sets templ
 * and contentEditor and loads the rows, ordered by argName, into both listModel and
 * templ.getArgs(). Each action calls updateArgRegData first, then changes the in-memory map, calls
 * contentEditor.onArgsListRefreshed, and adjusts the list. NewTempArgPane also calls
 * updateArgRegData through the owning manager pane.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 参数管理面板。
 * <p>
 * 这是subframe。它同时作为父frame的field的主动控制对象来对数据库进行更新。
 */
public class ArgsManagerPane extends VisualArgsManagerPane {
	static final Log log = LogFactory.getLog();

	TlTemplateReg templ;
	/**
	 * This is null until an argument is selected and is set back to null after a delete.
	 * saveButton does nothing while it is null.
	 */
	CompObjBinder<TlArgsReg> componentsBinder = null;
	/**
	 * Session helpers and updateArgRegData append error text here. Only wfinit empties it, so a
	 * failure dialog shows every message added since the last wfinit.
	 */
	final StringBuffer errInfo = new StringBuffer();
	/**
	 * TODO 形成代码插入参数的机制
	 */
	TemplateManagerPane contentEditor;

	/** Creates new form ArgsManagerPane */
	public ArgsManagerPane() {
		// These are the type names offered for varType. The binder ties this box to the selected
		// argument's varType.
		datatypeBox.addItem("String");
		datatypeBox.addItem("int");
		datatypeBox.addItem("long");
		datatypeBox.addItem("float");
		datatypeBox.addItem("double");
		datatypeBox.addItem("boolean");
		datatypeBox.addItem("java.sql.Timestamp");

		datatypeBox.addItem("String[]");
		datatypeBox.addItem("int[]");
		datatypeBox.addItem("float[]");
		datatypeBox.addItem("boolean[]");
		datatypeBox.addItem("java.sql.Timestamp[]");
	}

	/**
	 * @param e
	 */
	public void exitButton_actionPerformed(ActionEvent e) {
	}

	public void newButton_actionPerformed(ActionEvent e) {
		String argName = JOptionPane.showInputDialog(this, "请输入参数名称", "输入", JOptionPane.QUESTION_MESSAGE);
		// The loop repeats until the user cancels or gives a name that Stringtool treats as empty.
		// A name already in the map prompts again instead of overwriting it.
		while (!Stringtool.isStringEmpty(argName, false)) {
			if (!templ.getArgs().containsKey(argName)) {
				// TODO 修改各个数据的默认值
				TlArgsReg tlArgsReg = new TlArgsReg(templ.getTemplDomainId(), templ.getTemplId(), argName, argName, "String", "", "", 10, false,
						"");
				// The row is written first, so if the write fails neither the list nor the map
				// changes.
				if (!updateArgRegData(tlArgsReg, Const.DataAction.Insert)) {
					JOptionPane.showMessageDialog(this, "创建失败：\n" + errInfo.toString(), "错误", JOptionPane.ERROR_MESSAGE);
					return;
				}
				listModel.addElement(argName);
				// 同步存储模型
				templ.getArgs().put(tlArgsReg.getArgName(), tlArgsReg);
				// The editor is notified only after the map holds the new argument. Then the new
				// name is selected and bound to the controls through onJListSelected.
				contentEditor.onArgsListRefreshed(ArgsManagerPane.class);
				// 传递消息到编辑器。argsJList控件选中
				argsJList.setSelectedValue(argName, true);
				onJListSelected();
				return;
			} else {
				argName = JOptionPane.showInputDialog(this, "参数<" + argName + ">已经存在。请重新输入参数名称", "输入",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * @param e
	 */
	public void renameButton_actionPerformed(ActionEvent e) {
	}

	/**
	 * @param e
	 */
	public void saveButton_actionPerformed(ActionEvent e) {
		if (componentsBinder == null) {
			return;
		}
		// 同步表现数据到模型
		componentsBinder.saveAll();
		// saveAll has just copied the control values into this bound object.
		TlArgsReg arg = componentsBinder.getBindedObj();
		boolean success = updateArgRegData(arg, Const.DataAction.Update);
		// 同步存储模型
		templ.getArgs().put(arg.getArgName(), arg);
		// The map is updated and the editor is notified whether or not the update succeeded; only
		// the dialog shown differs.
		contentEditor.onArgsListRefreshed(ArgsManagerPane.class);
		if (success) {
			JOptionPane.showMessageDialog(this, "保存完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "保存失败：\n" + errInfo.toString(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * @param e
	 */
	public void deleteButton_actionPerformed(ActionEvent e) {
		String argName = (String) argsJList.getSelectedValue();
		if (argName == null || argName.length() == 0) {
			return;
		}
		int i = JOptionPane.showConfirmDialog(this, "模板<" + templ.getTemplName() + ">参数<" + argName + ">将被删除。确认吗？", "删除确认",
				JOptionPane.YES_NO_OPTION);
		// Any answer other than YES (0), including closing the dialog, cancels the delete.
		if (i != 0) {
			return;
		}
		// The delete matches on domain id, template id and name, not on object identity.
		assert (templ.getArgs().containsKey(argName));
		// 从数据库中持久化删除
		// TODO 删除前要在项目文件里检查数据引用，
		// 如果有引用要给出警告
		// 当前使用参数列表的类型来避免
		if (!updateArgRegData(templ.getArgs().get(argName), Const.DataAction.Delete)) {
			JOptionPane.showMessageDialog(this, "删除失败：\n" + errInfo.toString(), "错误", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// 同步存储模型
		templ.getArgs().remove(argName);
		// The binder still points at the deleted object, so it is dropped to keep saveButton from
		// acting on it.
		componentsBinder = null;
		contentEditor.onArgsListRefreshed(ArgsManagerPane.class);
		// 从listModel中删除
		listModel.removeElement(argName);
	}

	/**
	 * @param e
	 */
	public void onJListRightClick(MouseEvent e) {
		JPopupMenu pop = new JPopupMenu();
		Action act = new AbstractAction("创建") {
			public void actionPerformed(ActionEvent ae) {
				newButton_actionPerformed(ae);
			}
		};
		pop.add(act);
		act = new AbstractAction("删除") {
			public void actionPerformed(ActionEvent ae) {
				deleteButton_actionPerformed(ae);
			}
		};
		pop.add(act);
		// The menu opens at the click point relative to argsJList. Its items reuse the button
		// handlers.
		pop.show(argsJList, e.getX(), e.getY());
	}

	public void onJListSelected() {
		// 取得被选中的元素内容
		String argName = (String) argsJList.getSelectedValue();
		if (argName == null) {
			return;
		}
		// 设置各控件数据绑定管理器
		TlArgsReg arg = templ.getArgs().get(argName);
		assert arg != null;
		// A fresh binder is made for each selection. Each string is a TlArgsReg property name tied
		// to one control.
		componentsBinder = new CompObjBinder<TlArgsReg>(arg);
		componentsBinder.bind("argName", argNameField);
		componentsBinder.bind("argTxtName", argTxtNameField);
		componentsBinder.bind("varType", datatypeBox);
		componentsBinder.bind("defaultValue", defaultValueText);
		componentsBinder.bind("txtInArchetype", txtInArchetype);
		componentsBinder.bind("archetypeRepPriority", archetypeRepPriorityField);
		componentsBinder.bind("isBeanProperty", beanPropExtendCheck);
		componentsBinder.bind("helpInfo", helpInfoText);
		// After loadAll fills the controls from arg, saveAll copies the control values back into
		// arg, the same sync that saveButton does.
		componentsBinder.loadAll();
		componentsBinder.saveAll();
	}

	public boolean wfinit(TlTemplateReg templ, TemplateManagerPane contentEditor) {
		this.templ = templ;
		this.contentEditor = contentEditor;
		assert contentEditor != null;
		// The buffer is cleared so this load reports only its own errors.
		errInfo.setLength(0);
		// 建立V表操作事务管理器
		WfSessionManager sm = Htool.getBcaSessionManager(errInfo);
		sm.loadBStudioPoClasses();
		Session session = sm.getSession(null);
		// A null session ends with false before the list or map is touched.
		if (session == null) {
			return false;
		}
		// 事务管理器建立完成
		try {
			// 建立查询语句
			String hql = String.format("from %s t where t.templDomainId=? and t.templId=? order by t.argName", TlArgsReg.class.getName());
			// The first positional parameter is the domain id and the second is the template id.
			// The order by argName sets the list order.
			Query qry = session.createQuery(hql);
			qry.setInteger(0, templ.getTemplDomainId());
			qry.setInteger(1, templ.getTemplId());
			// 执行查询并关闭事务管理器
			List<TlArgsReg> datas = qry.list();
			// The session is closed as soon as the rows are read, before the models are filled.
			Htool.closeSession(session, errInfo);
			// 将数据逐行存储到listModel内存数据C和args内存数据M，
			// 同时由listModel进行其M到V的同步响应
			templ.getArgs().clear();
			// Both models are cleared so that calling wfinit again replaces the contents instead
			// of appending to them.
			listModel.clear();
			for (TlArgsReg arg : datas) {
				listModel.addElement(arg.getArgName());
				templ.getArgs().put(arg.getArgName(), arg);
			}
			return true;
		} catch (Exception ex) {
			// If the query fails, the old list and map contents stay as they were.
			errInfo.append(String.format("queryTlArgsReg  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
			Htool.closeSession(session, errInfo);
			log.error(errInfo.toString());
			return false;
		}
	}

	/**
	 * 只用于站内组件之间的调用。
	 * 
	 * @param argReg
	 * @param dataAction
	 * @return
	 */
	boolean updateArgRegData(TlArgsReg argReg, Const.DataAction dataAction) {
		// 建立事务管理器并启动事务
		WfSessionManager wfSessionManager = Htool.getBcaSessionManager(errInfo);
		// Each call opens its own session and runs one transaction.
		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return false;
		}
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Insert and Update pass the object to Hibernate. Delete runs a bulk HQL delete by
			// key, so argReg need not belong to this session.
			switch (dataAction) {
			case Insert:
				session.save(argReg);
				break;
			case Update:
				session.update(argReg);
				break;
			case Delete:
				String hql = String.format(
						"delete from %s t where  t.templDomainId=? and t.templId = ? and t.argName = ?", TlArgsReg.class.getName());
				Query qry = session.createQuery(hql);
				qry.setInteger(0, argReg.getTemplDomainId());
				qry.setInteger(1, argReg.getTemplId());
				qry.setString(2, argReg.getArgName());
				qry.executeUpdate();
				break;
			}
			// The method returns true only after commit and close return without an exception.
			Htool.closeSessionWithCommit(tx, session, errInfo);
			if (SGlobal.debugLogEnable) {
				log.debug("%s TlArgsReg  ok: %s.", dataAction, argReg.getTemplId());
			}
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("%s TlArgsReg failed(%s). %s : %s.", dataAction, argReg.getTemplId(), ex
					.getClass().getName(), ex.toString()));
			// tx is still null here if beginTransaction itself threw.
			Htool.closeSessionWithRollback(tx, session, errInfo);
			log.error(errInfo.toString());
			return false;
		}
	}
}
