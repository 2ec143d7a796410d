/*
 * Dialog panel that creates or overwrites one template argument. wfinit binds the given TlArgsReg
 * to the controls and fills the name combo with the existing argument names. Picking an existing
 * name loads a copy of that argument, and the user can swap its archetype text for the selected
 * text. OK saves through the manager pane's updateArgRegData, updates the map, notifies the
 * manager and closes the dialog; Cancel only closes it.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class NewTempArgPane extends VisualNewTempArgPane {
	public NewTempArgPane(final WfShell_Dialog dlg) {
		this.dlg = dlg;
		datatypeBox.addItem("String");
		datatypeBox.addItem("int");
		datatypeBox.addItem("long");
		datatypeBox.addItem("float");
		datatypeBox.addItem("double");
		datatypeBox.addItem("boolean");
		datatypeBox.addItem("java.sql.Timestamp");
		datatypeBox.addItem("String[]");
		datatypeBox.addItem("int[]");
		datatypeBox.addItem("long[]");
		datatypeBox.addItem("float[]");
		datatypeBox.addItem("double[]");
		datatypeBox.addItem("boolean[]");
		datatypeBox.addItem("java.sql.Timestamp[]");
	}

	TemplateManagerPane templateManagerPane;
	final WfShell_Dialog dlg;
	TlTemplateReg templ;
	CompObjBinder<TlArgsReg> binder;
	String selectedArchetypeText;


	/**
	 * This must be called before OK or the name combo fires, because binder and templ are set
	 * here.
	 */
	public void wfinit(TemplateManagerPane templateManagerPane, TlTemplateReg templ, TlArgsReg data, String selectedArchetypeText) {
		this.templateManagerPane = templateManagerPane;
		this.templ = templ;
		this.selectedArchetypeText = selectedArchetypeText;
		binder = new CompObjBinder<TlArgsReg>(data);
		binder.bind("argName", argNameField);
		binder.bind("argTxtName", argTxtNameField);
		binder.bind("varType", datatypeBox);
		binder.bind("defaultValue", defaultValueField);
		binder.bind("txtInArchetype", txtInArchetypeField);
		binder.bind("archetypeRepPriority", archetypeRepPriorityField);
		binder.bind("isBeanProperty", beanPropExtendCheck);
		binder.bind("helpInfo", helpInfoField);
		binder.loadAll();
		// The names are added after loadAll, so the combo lists every argument in the map's
		// iteration order.
		for (TlArgsReg argData : templ.getArgs().values()) {
			argNameField.addItem(argData.getArgName());
		}
	}

	public void okButton_actionPerformed(ActionEvent e) {
		// 同步输入数据到数据模型D
		binder.saveAll();
		TlArgsReg arg = binder.getBindedObj();
		// With a blank name nothing is saved, but the dialog still closes. A name already in the
		// map is saved as Update, and a new name as Insert.
		if (!Stringtool.isStringEmpty((arg.getArgName()), false)) {
			/**
			 * TODO 通用数据库接口
			 */
			templateManagerPane.argsManagerPane.updateArgRegData(arg, templ.getArgs().containsKey(arg.getArgName()) ? Const.DataAction.Update
					: Const.DataAction.Insert);
			// 同步存储模型M
			templ.getArgs().put(arg.getArgName(), arg);
			templateManagerPane.onArgsListRefreshed(NewTempArgPane.class);
			JOptionPane.showMessageDialog(this, "参数已保存", "信息", JOptionPane.INFORMATION_MESSAGE);
		}
		// 关闭面板
		dlg.close();
	}

	public void cancelButton_actionPerformed(ActionEvent e) {
		// 啥也不干。关闭退出就完了
		dlg.close();
	}

	@SuppressWarnings("unchecked")
	public void argNameField_actionPerformed(ActionEvent e) {
		String argName = (String) argNameField.getSelectedItem();
		if (argName == null || argName.length() == 0) {
			return;
		}
		// 创建显示绑定器，需要重新将argData加载到新的对象上去
		// 创建TlArgsReg的拷贝对象，使用拷贝对象初始化GUI
		TlArgsReg arg = templ.getArgs().get(argName);
		// This is null for a newly typed name, and then the binder stays on its current object.
		if (arg == null) {
			return;
		}
		// A copy is edited, so the map's object changes only when OK puts the copy in.
		TlArgsReg narg = new TlArgsReg(arg.getTemplDomainId(), arg.getTemplId(), arg.getArgName(), arg.getArgTxtName(), arg.getVarType(),
				arg.getDefaultValue(), arg.getTxtInArchetype(), arg.getArchetypeRepPriority(), arg.isIsBeanProperty(), arg.getHelpInfo());
		// If the user answers No, the stored archetype text is kept.
		if (!narg.getTxtInArchetype().equals(selectedArchetypeText)) {
			int i = JOptionPane.showConfirmDialog(this, "参数的文本原型替代为<" + selectedArchetypeText + ">，确认吗?", "请确认", JOptionPane.YES_NO_OPTION);
			if (i == JOptionPane.YES_OPTION) {
				narg.setTxtInArchetype(selectedArchetypeText);
			}
		}
		binder.rebind(narg, true);
	}

}
