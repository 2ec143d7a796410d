/*
 * Edits the text of one template content in a text area and accepts drops into it. wfinit binds
 * the template and content and loads the text. A dropped string is inserted at the caret, such as
 * the "${arg}" placeholders dragged from the editor pane. Each dropped text file replaces the
 * whole text, after an optional confirmation dialog. When archetypeFlag is set, right-clicking a
 * selection offers turning the selected text into a new template argument through NewTempArgPane.
 */
package com.dormelio.studio.templ.gui.old;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.templ.gui.NewTempArgPane;
import com.dormelio.studio.templ.gui.TemplateManagerPane;
import com.dormelio.studio.templ.gui.Template_ContentReplaceConfirmDialog;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * 类说明：编辑一个内容的窗口。
 * 
 */
public class TemplateTextPane_old extends VisualTemplateTextPane_old implements DropTargetListener {
	final Log log = LogFactory.getLog();

	public TemplateManagerPane templateManagerPane;
	public TlTemplateReg templ;
	public TlTemplateTextReg content;

	protected DropTarget dropTarget;

	/**
	 * Set only through wfinit; when false, the right-click action on selected text is disabled.
	 */
	boolean archetypeFlag = false;

	/**
	 * Requires non-null content. The caret is placed at offset 0 after loading so nothing is
	 * selected.
	 */
	public void wfinit(TemplateManagerPane templateManagerPane, TlTemplateReg templ, TlTemplateTextReg content,
			boolean archetypeFlag) {
		this.templateManagerPane = templateManagerPane;

		assert content != null;
		this.templ = templ;
		this.content = content;
		this.archetypeFlag = archetypeFlag;

		if (archetypeFlag) {
			throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
		} else {
			contentText.setText(content.getContentText());
		}
		contentText.setSelectionStart(0);
		contentText.setSelectionEnd(0);
	}

	@Override
	public void contentText_mouseClicked(MouseEvent e) {
		if (!archetypeFlag) {
			return;
		}
		// The selection is read at click time and captured as final so the popup action later uses
		// that text, even if the selection changes.
		final String t = contentText.getSelectedText();
		if (Stringtool.isStringEmpty(t, false)) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			JPopupMenu pop = new JPopupMenu();
			Action act = new AbstractAction("转为参数...") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					transText_2_Arg(t);
				}
			};
			pop.add(act);
			pop.show(contentText, e.getX(), e.getY());
		}
	}

	/**
	 * Prefills a new argument with this content's domain and template ids and the selected text,
	 * then shows the dialog centered at 420x500.
	 */
	void transText_2_Arg(String text) {
		WfShell_Dialog dlg = new WfShell_Dialog(this.templateManagerPane.container.getWinApp());
		NewTempArgPane pane = new NewTempArgPane(dlg);
		dlg.setTitle("新建模板参数");
		dlg.getContentPane().add(pane, BorderLayout.CENTER);
		TlArgsReg tlArg = new TlArgsReg(this.content.getTemplDomainId(), this.content.getTemplId(), "", "", "String",
				text, text, 10, false, "");

		pane.wfinit(this.templateManagerPane, this.templ, tlArg, text);
		dlg.setBounds(Layouttool.getCenterBounds(420, 500));
		dlg.open();
	}

	/**
	 * Moves the caret back to the start so the new text is not left selected.
	 */
	public void setText(String text) {
		this.contentText.setText(text);
		this.contentText.setSelectionStart(0);
		this.contentText.setSelectionEnd(0);
	}

	/**
	 * Empty text is returned as a single space: "" becomes " ", and any other text comes back
	 * unchanged.
	 */
	public String getText() {
		String s = contentText.getText();
		if (s.length() == 0) {
			s = " ";
		}
		return s;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragExit(DropTargetEvent dte) {

	}

	/**
	 * Static, so one choice applies to every pane for the rest of the run. Once the user confirms
	 * with the tip refused, later file drops replace text without asking.
	 */
	static boolean contentReplaceConfirm = true;

	/**
	 * Each flavor offered by the drop is checked in turn, so data offered both as a string and as
	 * a file list goes through both branches.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			// 指定接收拖拽的动作类型
			dtde.acceptDrop(DnDConstants.ACTION_COPY);

			// 读取拖入的数据
			Transferable tr = dtde.getTransferable();

			DataFlavor[] flavors = tr.getTransferDataFlavors();
			if (SGlobal.debugLogEnable) {
				log.debug("%s", flavors.toString());
			}

			for (int i = 0; i < flavors.length; i++) {
				if (SGlobal.debugLogEnable) {
					log.debug("%s", flavors[i].toString());
				}

				if (flavors[i].isMimeTypeEqual(DataFlavor.stringFlavor)) {
					// The string replaces the current selection, or is inserted at the caret when
					// nothing is selected.
					contentText.replaceSelection((String) tr.getTransferData(DataFlavor.stringFlavor));
				} else if (flavors[i].isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
					Object o = tr.getTransferData(flavors[i]);
					assert o instanceof List;
					List<File> filesList = (List<File>) o;

					for (Iterator<File> iterator = filesList.iterator(); iterator.hasNext();) {
						File file = iterator.next();
						Ret errInfo = new Ret();
						// An unreadable or empty file becomes " ". With several files, each one
						// replaces the whole text in turn, so the last accepted file is what
						// remains.
						String sb = Filetool.readStringFromTextFile(file, new int[] { 0 }, errInfo);
						if (sb == null || sb.length() == 0) {
							sb = " ";
						}

						// No confirmation is asked when prompting is switched off or the current
						// text is only whitespace.
						if (!contentReplaceConfirm || this.contentText.getText().trim().length() == 0) {
							setText(sb.toString());
							continue;
						}
						String s = String.format("模板<%s>的原型<%s>将被文件<%s>替代。确认吗?", this.templ.getTemplId(), this.content
								.getContentId(), file.getName());
						Template_ContentReplaceConfirmDialog dlg = new Template_ContentReplaceConfirmDialog(null, s,
								"请确认", true);
						JFrame frame = this.templateManagerPane.container.getWinApp().getMainFrame();
						dlg.setBounds(Layouttool.getCenterBounds(frame, 410, 150));
						Const.DialogButton b = dlg.work();
						// Only Ok replaces the text and updates the prompt flag; any other button
						// leaves both unchanged.
						if (b == Const.DialogButton.Ok) {
							contentReplaceConfirm = !dlg.isTipRefused();
							setText(sb.toString());
						}
					}
				}
			}
			// Reached only if no flavor threw. Any exception completes the drop as failed instead.
			dtde.dropComplete(true);
			repaint();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or applying the data is printed and the drop is reported
			// as unsuccessful.
			dtde.dropComplete(false);
		}
	}
}
