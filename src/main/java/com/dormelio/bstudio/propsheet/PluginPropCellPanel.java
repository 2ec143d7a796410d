/*
 * Shows a property value in a text field with a "..." button beside it, and is the editing
 * component of a table cell. The button loads the plugin class registered for the property and
 * runs it in the order setEnv, setPropVal, onInit, runWizard, onClose, starting from the text in
 * the field. On success the plugin's string value replaces the text and the owning cell editor is
 * told to stop editing. Pressing Enter in the field also stops editing. The cell editor link is
 * set by PropCellEditor_Plugin after construction, so stopping is a no-op until then.
 */
package com.dormelio.bstudio.propsheet;

import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * PluginDialog 编辑方式的单元格面板: 显示属性值的文本框和 "..." 按钮。
 * 按钮实例化属性登记的插件类(I_PropDefinePlugin), 以当前值运行它, 取回的值填入文本框并结束编辑。
 */
public class PluginPropCellPanel extends JPanel {

	static final Log log = LogFactory.getLog();

	final String pluginClassName;
	final Object bindBean;
	final String propKey;
	final JTextField valueField = new JTextField();
	final JButton pluginButton = new JButton("...");
	PropCellEditor_Plugin cellEditor;

	public PluginPropCellPanel(String value, String pluginClassName, Object bindBean, String propKey) {
		super(new BorderLayout());
		this.pluginClassName = pluginClassName;
		this.bindBean = bindBean;
		this.propKey = propKey;
		// 插件的值可以有多行(如 PropEditPlugin), 文本框不滤掉换行
		valueField.getDocument().putProperty("filterNewlines", Boolean.FALSE);
		valueField.setText(value);
		valueField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		pluginButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
		pluginButton.setPreferredSize(new Dimension(24, 16));
		pluginButton.setToolTipText("打开编辑插件: " + pluginClassName);
		pluginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runPlugin();
			}
		});
		// Enter in the field commits the typed text through the cell editor, the same way a
		// finished plugin run does.
		valueField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing();
			}
		});
		add(valueField, BorderLayout.CENTER);
		add(pluginButton, BorderLayout.EAST);
	}

	/**
	 * Called from the PropCellEditor_Plugin constructor; until then cellEditor is null and
	 * stopEditing does nothing.
	 */
	void setCellEditor(PropCellEditor_Plugin cellEditor) {
		this.cellEditor = cellEditor;
	}

	public void setValue(Object value) {
		valueField.setText(value == null ? "" : value.toString());
	}

	public String getValue() {
		return valueField.getText();
	}

	void stopEditing() {
		if (cellEditor != null)
			cellEditor.stopCellEditing();
	}

	/** 运行编辑插件, 成功时返回 true 并把新值填入文本框 */
	public boolean runPlugin() {
		if (Stringtool.isStringEmpty(pluginClassName)) {
			Wftool.messageDialogFmt(false, "属性<%s>没有登记编辑插件。", propKey);
			return false;
		}
		AbstractStudioApp app = AbstractStudioApp.getApp();
		StringBuffer errInfo = new StringBuffer();
		// When no instance is returned, errInfo carries the loading error that is shown in the
		// dialog below.
		Object o = app.getClassPool().getNewInstance(pluginClassName, errInfo, log);
		if (!(o instanceof I_PropDefinePlugin)) {
			String s = o == null ? errInfo.toString()
					: String.format("插件类<%s>没有实现接口<%s>", pluginClassName, I_PropDefinePlugin.class.getName());
			Wftool.messageDialogFmt(false, "装载属性编辑插件失败: %s", s);
			return false;
		}
		I_PropDefinePlugin plugin = (I_PropDefinePlugin) o;
		// The panel always edits a property ('p') and passes no environment properties, so
		// envProps is null for plugins started here.
		plugin.setEnv(app, bindBean, propKey, 'p', null);
		plugin.setPropVal(valueField.getText());
		plugin.onInit();
		// The buffer may still hold text from loading; it is cleared so that only the wizard's own
		// error text decides whether a message appears.
		errInfo.setLength(0);
		boolean b = plugin.runWizard(-1, -1, 640, 480, errInfo);
		plugin.onClose();
		// On failure the text field keeps its old value and editing stays open; a message is shown
		// only if the plugin wrote something into errInfo.
		if (!b) {
			if (errInfo.length() > 0)
				Wftool.messageDialog(false, errInfo.toString());
			return false;
		}
		// The value is read only after onClose, so the plugin must keep its result past close.
		valueField.setText(plugin.getPropValAsString());
		stopEditing();
		return true;
	}
}
