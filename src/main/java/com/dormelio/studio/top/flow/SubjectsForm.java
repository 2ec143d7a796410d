/*
 * Lists the subjects of the active flow build as collapsed panes, one per subject. The scroll pane
 * is a drop target for template drags from SubjectDirForm. A drop leads to onDropSubject, which
 * checks the template, gets a name (asking the user for all templates but "sys"), builds the
 * subject from the template's property and method views, registers it with the flow build and adds
 * its pane. refresh rebuilds the list from a given flow build.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.pub.ui.SubjectCollapsiblePane;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXCollapsiblePane;

public class SubjectsForm extends JPanel implements DropTargetListener {

	static Log log = LogFactory.getLog();

	private static SubjectsForm inst = null;

	public static SubjectsForm getInst() {
		if (inst == null) inst = new SubjectsForm();
		return inst;
	}

	/**
	 * Resolved once, when the form is built.
	 */
	final BStudioApp app = BStudioApp.getApp();

	DropTarget dropTarget;

	private JXCollapsiblePane collapsiblePane;

	private JScrollPane jScrollPane1;

	private SubjectsForm() {
		initComponents();
		// The drop target is the scroll pane, so drops land over the listed subjects' area.
		this.dropTarget = new DropTarget(this.jScrollPane1, this);
	}

	public void clear() {
		this.collapsiblePane.removeAll();
		this.collapsiblePane.updateUI();
	}

	/**
	 * The subject id comes from the flow build's counter. Each template property view supplies
	 * key, default value, type and display serial. Method units are keyed by identifier, so views
	 * with the same identifier leave only the last one. The subject is then added to the flow
	 * build and its name is recorded under the template id.
	 */
	private WfSubjectRt createSubject(WfFlowBuildRt fvb, WfSubjectTemplateReg subjTempl, String subjectName) {
		StringBuffer s = new StringBuffer();
		int subjId = fvb.getNextSubjectId();

		WfSubject pojo = new WfSubject(fvb.getDomainId(), fvb.getFlowId(), fvb.getSaveSerial(), subjId, subjectName, subjectName, subjTempl.getSubjectTemplateId(), null, WfSubjectRt.dispSerialPtr + 1,
				"", 0, null);

		WfSubjectRt subjRt = new WfSubjectRt(pojo);
		subjRt.flowBuild = fvb;

		subjRt.subjectTemplate = subjTempl;
		for (WfPropertyView pv : subjTempl.finalPropertyViews.values()) {
			subjRt.properties.setProp(pv.getPropKey(), pv.getDefVal(), pv.getVarType(), pv.getDispSerial());
		}
		subjRt.setBasicProperties();

		for (WfMethodView mv : subjTempl.finalMethodViews.values()) {
			WfMethodUnit mu = new WfMethodUnit(mv.methodName, mv.retType);
			mu.initMethod(mv);
			subjRt.methods.put(mu.getIdentifier(), mu);
		}

		fvb.addWfSubject(subjRt);
		fvb.saveNamePointer(subjTempl.subjectTemplateId, subjectName);
		return subjRt;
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

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// Only the first serialized-object flavor is handled; the copy is accepted before the data
		// is read. Objects of an unknown type are logged but the drop is still reported as
		// complete. When no such flavor exists the drop is reported as failed.
		try {
			Transferable tr = dtde.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
					// Say that you want to accept the drop
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					Object o = tr.getTransferData(flavors[i]);
					if (o instanceof TransferableHashMap) {
						@SuppressWarnings("unchecked")
						TransferableHashMap<String, String> mapSelection = (TransferableHashMap<String, String>) o;
						Point location = dtde.getLocation();
						if ("SubjectTemplate".equals(mapSelection.getDndIdentify())) {
							String id = mapSelection.get("SubjectTemplateID");
							assert id != null;
							// A failure while creating the subject is only logged and does not
							// fail the drop.
							try {
								onDropSubject(id);
							}
							catch (Exception ex) {
								log.error(ex.toString());
							}
						}
						else {
							log.warn("unknown DndIdentify<%s> DND:%s. ignored.", mapSelection.getDndIdentify(), o.getClass().getName());
						}
					}
					else {
						log.warn("unknown transfered object in DND:%s. ignored.", o.getClass().getName());
					}
					// Say that you dropped successfully
					dtde.dropComplete(true);

					return;
				}
			}
			dtde.dropComplete(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Guarded so that an exception from the failure report is ignored as well.
			try {
				dtde.dropComplete(false);
			}
			catch (Exception ee) {
			}
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	private void initComponents() {
		this.jScrollPane1 = new JScrollPane();
		this.collapsiblePane = new JXCollapsiblePane();

		setName("Form");
		setLayout(new BorderLayout());

		this.jScrollPane1.setName("jScrollPane1");

		this.collapsiblePane.setName("collapsiblePane");
		this.jScrollPane1.setViewportView(this.collapsiblePane);

		add(this.jScrollPane1, BorderLayout.CENTER);
	}

	/**
	 * With no active flow build nothing is created. A static template allows only one subject per
	 * flow build, and that subject's name is the template id. Other templates get a recommended
	 * name. Every template except "sys" then goes through a naming dialog with 3 as the try limit,
	 * and an empty or null result creates nothing.
	 */
	public void onDropSubject(String subjectTemplateId) {
		final WfFlowBuildRt fvb = BstudioGlobal.getActiveWfFlowBuild();
		if (fvb == null) {
			this.log.info("工作流程为空。主体创建被放弃。");
			return;
		}
		try {
			WfSubjectTemplateReg subjTempl = this.app.localResContainer.getSubjectTemplateByID(subjectTemplateId);
			assert subjTempl != null;

			if (subjTempl.isStaticFlag() && fvb.getSubjectCount(subjectTemplateId) != 0) {
				Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "主体<%s>只可以创建一个。", subjectTemplateId);
				return;
			}

			String subjectCode;
			if (subjTempl.isStaticFlag()) {
				subjectCode = subjTempl.subjectTemplateId;
			}
			else subjectCode = fvb.recommendObjName(subjTempl.subjectTemplateId, false);

			if (!"sys".equals(subjectTemplateId)) {

				I_Validatable validate = new I_Validatable() {

					@Override
					public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
						assert obj != null;
						try {
							if (!fvb.isNameOccupied(obj.toString())) return true;
							Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "名称<%s>已被占用。%s", obj.toString(), maxTryTimes == times ? "" : "请换一个名称。");
							return false;
						}
						catch (Exception ex) {
							log.error(ex.toString());
							return false;
						}
					}
				};
				subjectCode = Wftool.inputDialog("请命名", JOptionPane.QUESTION_MESSAGE, subjectCode, validate, 3, "请输入主体名称:");
			}

			if (!Stringtool.isStringEmpty(subjectCode)) {
				WfSubjectRt wfSubject = createSubject(fvb, subjTempl, subjectCode);
				showWfSubjectTaskBar(wfSubject);
			}
		}
		catch (Exception ex) {
			this.log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}

	}

	/**
	 * Panes are rebuilt in the iteration order of the flow build's subjects map.
	 */
	public void refresh(WfFlowBuildRt flowBuild) {
		this.collapsiblePane.removeAll();
		for (WfSubjectRt subj : flowBuild.subjects.values()) {
			showWfSubjectTaskBar(subj);
		}
		this.collapsiblePane.updateUI();
	}

	/**
	 * New panes start collapsed, and the container is refreshed after each one is added.
	 */
	private void showWfSubjectTaskBar(WfSubjectRt subj) {
		SubjectCollapsiblePane tp = new SubjectCollapsiblePane(subj);
		tp.setExpanded(false);

		this.collapsiblePane.add(tp);
		this.collapsiblePane.updateUI();
	}
}
