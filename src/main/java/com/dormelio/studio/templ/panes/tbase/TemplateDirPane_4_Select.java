/*
 * Shows the templates of one template domain as a filtered tree and publishes whatever the user
 * selects, both to observers and as a drag payload. A domain arrives through openTemplateDomain,
 * setTemplDomain or the domain-select button; refresh then rebuilds the TemplateTreeModel with
 * content directories shown and argument directories hidden. Text from the filter pane reaches
 * update, which stores it as the filter and rebuilds. Key releases and left clicks run
 * showSelectedRowInfo, which refills the shared transfer map and calls notifyObservers on the
 * shared observable. That same map is what dragGestureRecognized hands to startDrag as a copy
 * drop.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.gui.util.I_HasObservable;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.gui.util.WfObservable;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.templ.panes.TemplateDomainSelectPane;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * 目录树面板   采用TemplateTreeModel为树模型
 *
 */
public class TemplateDirPane_4_Select extends javax.swing.JPanel implements Observer,
		I_HasObservable, DragSourceListener, DragGestureListener {
	static final Log log = LogFactory.getLog();
	
	/**  取得应用程序实例. */
	final BStudioApp app = BStudioApp.getApp();
	
	/**
	 * The root stays hidden because wfinit calls setRootVisible(false), so the domain's nodes
	 * appear as top-level rows.
	 */
	WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "模板库");
	TemplateTreeModel model = new TemplateTreeModel(root);
	DragSource dragSource = new DragSource();
	/**
	 * Created only in showSelectedRowInfo after a non-null selection, so no drag can start before
	 * something is selected.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;
	protected javax.swing.JLabel currentDomainLabel;
	protected DK_FilterPane_NT filterPane;
	protected JPanel jPanel1;
	protected JScrollPane jScrollPane1;
	protected JXTree jtree;
	protected JButton templDomainSelectButton;
	protected JToolBar toolbar;

	private TlDomainReg templDomain = null;
	/**
	 * Set from the selection whenever a TemplReg, Content or Arg node is chosen, so it tracks the
	 * template of the most recent such selection.
	 */
	private TlTemplateReg templateReg = null;
	/**
	 * Replaced in update with the filter pane's value; refresh passes it to the model.
	 */
	String filterString = "";
	final WfObservable observable = new WfObservable();
	/**
	 * The template node whose children showSelectedRowInfo last loaded; clearSelectState empties
	 * it again.
	 */
	WfTreeNode recentSelectedTreeNode = null;
	/**
	 * Compared by reference in showSelectedRowInfo to skip selections that are not new.
	 */
	TreePath recentSelectionPath = null;
	/**
	 * One map reused for every selection: it is cleared, refilled, sent to observers and used as
	 * the drag Transferable.
	 */
	TransferableHashMap<String, Object> transfer = new TransferableHashMap<String, Object>("TemplTreeNodeType");
	
	public TemplateDirPane_4_Select() {
		initComponents();
		
		wfinit();
	}

	/**
	 * Drops the children loaded into the previously selected template node, so only one template
	 * at a time shows its details. nodeStructureChanged makes the tree redraw that subtree.
	 */
	void clearSelectState() {
		if (recentSelectedTreeNode != null) {
			recentSelectedTreeNode.removeAllChildren();
			model.nodeStructureChanged(recentSelectedTreeNode);
		}
		recentSelectedTreeNode = null;
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {

	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {

	}

	@Override
	public void dragExit(DragSourceEvent dse) {

	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		// An empty map means the last selection was cleared or was null, so the gesture is
		// ignored.
		if (transfer.isEmpty())
			return;

		// An InvalidDnDOperationException from startDrag is caught and dropped, so the gesture
		// just produces no drag.
		try {
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transfer, this);
		} catch (InvalidDnDOperationException ex) {
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {

	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {

	}

	@Override
	public Observable getObservable() {
		return observable;
	}

	public TlTemplateReg getTemplateReg() {
		return templateReg;
	}

	public TlDomainReg getTemplDomain() {
		return templDomain;
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		toolbar = new JToolBar();
		templDomainSelectButton = new JButton();
		currentDomainLabel = new JLabel();
		filterPane = new DK_FilterPane_NT();
		jScrollPane1 = new JScrollPane();
		// The model field is initialised before the constructor body runs, so the tree is built on
		// the live model.
		jtree = new JXTree(model);

		setLayout(new java.awt.BorderLayout());

		// Two rows: the toolbar first, then the filter pane.
		jPanel1.setLayout(new java.awt.GridLayout(2, 0));

		templDomainSelectButton.setText("模板域");
		templDomainSelectButton.setToolTipText("选择切换模板域");
		templDomainSelectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				templDomainSelectButtonActionPerformed(evt);
			}
		});
		toolbar.add(templDomainSelectButton);

		currentDomainLabel.setText("(当前模板域：)");
		toolbar.add(currentDomainLabel);

		jPanel1.add(toolbar);
		jPanel1.add(filterPane);

		add(jPanel1, java.awt.BorderLayout.NORTH);

		jtree.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent evt) {
				jtreeKeyReleased(evt);
			}

		});
		jtree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jtreeMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jtree);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);

	}

	private void jtreeKeyReleased(KeyEvent evt) {
		showSelectedRowInfo();
	}

	private void jtreeMouseClicked(java.awt.event.MouseEvent evt) {
		// Other mouse buttons leave the selection data and the transfer map untouched.
		if (SwingUtilities.isLeftMouseButton(evt)) {
			showSelectedRowInfo();
		}
	}

	private void loadTextsOnSyntaxTagDisable(TlTemplateTextReg t) {
		// Content saves are loaded only once, when the list is still empty. A persistence handle
		// is borrowed for the load and freed right after.
		if (t.getTextSaves().isEmpty()) {
			PersistClientApi psApi = app.getPersistClientApi();
			assert psApi != null && psApi.isReady();
			
			Ret ret = new Ret();
			int handle = psApi.getHandle("bca", ret);
			assert handle > 0;
			Templtool.loadContentSaves(t, psApi, handle);
			psApi.freeHandle(handle, ret);
			handle = -1;
		}
	}

	/**
	 * 打开模板域面板
	 * 
	 * @param k1  模板域主键
	 * @return TlDomainReg 模板域参数
	 */
	public TlDomainReg openTemplateDomain(int k1) {
		// An unknown key returns null and leaves the current domain, the tree and the label
		// unchanged.
		TlDomainReg d = (TlDomainReg) CodeTemplatePool.getTemplateDomains().getByK1(k1);
		if (d != null) {
			templDomain = d;
			refresh();
			if (templDomain != null)
				currentDomainLabel.setText("(当前模板域：" + templDomain.getDomainName() + ")");
		}

		return d;
	}

	/**
	 * refresh
	 * 
	 * @return true：刷新成功，false：刷新失败
	 */
	public boolean refresh() {
		// With no domain there is nothing to build, so the tree keeps its old contents.
		if (templDomain == null)
			return false;

		model.setContentsNodeVisible(true);
		model.setArgsNodeVisible(false);
		model.refresh(templDomain, filterString);
		// Every rebuild ends fully expanded.
		jtree.expandAll();
		
		return true;
	}

	public void setTemplateReg(TlTemplateReg templateReg) {
		this.templateReg = templateReg;
	}

	/**
	 * Only stores the domain and updates the label. The tree changes only when refresh is called
	 * afterwards, and a null domain keeps the old label text.
	 */
	public void setTemplDomain(TlDomainReg templDomain) {
		this.templDomain = templDomain;
		if (templDomain != null)
			currentDomainLabel.setText("(当前模板域：" + templDomain.getDomainName() + ")");
	}

	void showSelectedRowInfo() {
		TreePath tp = jtree.getSelectionPath();
		// Reference comparison: only a different TreePath object counts as a new selection.
		// A repeated key or click on the same path keeps the current transfer, so it can still be dragged.
		if (tp == recentSelectionPath)
			return;
		
		transfer.clear();
		recentSelectionPath = tp;
		// A cleared selection notifies with no argument and leaves the map empty, which also
		// disables dragging.
		if (tp == null) {
			observable.notifyObservers();
			return;
		}

		WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
		// The node's kind comes from a client property. A node without one leaves only that key in
		// the map, and no observer is notified.
		TemplateTreeModel.TemplTreeNodeType type = (TemplateTreeModel.TemplTreeNodeType) tn.getClientProperty("TemplTreeNodeType");
		
		transfer.put("TemplTreeNodeType", type);
		if (dragGestureRecognizer == null)
			dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(jtree, DnDConstants.ACTION_COPY, this);
		
		if (type != null) {
			WfTreeNode templNode;
			switch (type) {
			// Selecting a template collapses the previous one's details, loads this template's
			// children under tn and records it for the next clearSelectState.
			case TemplReg:
				clearSelectState();
				
				templateReg = (TlTemplateReg) tn.getUserObject();
				assert templateReg != null;
				model.refresh(templateReg, tn);
				jtree.expandAll();
				recentSelectedTreeNode = tn;
				
				transfer.put("TlTemplateReg", templateReg);
				observable.notifyObservers(transfer);
				break;

			case ContentDir:
			case ArgDir:
				observable.notifyObservers(transfer);
				break;
				
			case TextSave:
			case SyntaxTag:
				observable.notifyObservers(transfer);
				break;
				
			case Content:
				TlTemplateTextReg d = (TlTemplateTextReg) tn.getUserObject();
				assert d != null;
				transfer.put("TlTemplateTextReg", d);
				// Content nodes sit two levels below their template (template, content directory,
				// content), so the grandparent holds the TlTemplateReg.
				templNode = (WfTreeNode) tn.getParent().getParent();
				templateReg = (TlTemplateReg) templNode.getUserObject();
				// Stored texts are fetched only for content whose syntax tagging is off.
				if (!d.isSyntaxTagEnable()) {
					loadTextsOnSyntaxTagDisable(d);
				}
				assert templateReg != null;
				transfer.put("TlTemplateReg", templateReg);
				observable.notifyObservers(transfer);
				break;
			case Arg:
				String argName = (String) tn.getUserObject();
				TlArgsReg arg = (TlArgsReg) tn.getClientProperty("TlArgsReg");
				assert arg != null;
				transfer.put("TlArgsReg", arg);
				// Arg nodes sit two levels below their template (template, argument directory,
				// argument), the same as content nodes.
				templNode = (WfTreeNode) tn.getParent().getParent();
				templateReg = (TlTemplateReg) templNode.getUserObject();
				assert templateReg != null;
				transfer.put("TlTemplateReg", templateReg);
				observable.notifyObservers(transfer);
				break;
			default:
				break;
			}
			// The type is stored a second time under "type", after the notification, so it travels
			// with a later drag.
			if (!transfer.isEmpty())
			transfer.put("type", type);
		}
	}

	private void templDomainSelectButtonActionPerformed(ActionEvent evt) {
		TemplateDomainSelectPane p = new TemplateDomainSelectPane();
		// A null result means no domain was chosen, and the current one is kept.
		TlDomainReg d = p.work();
		if (d == null)
			return;
		
		templDomain = d;
		refresh();
		if (templDomain != null)
			currentDomainLabel.setText("(当前模板域：" + templDomain.getDomainName() + ")");
	}

	@Override
	public void update(Observable o, Object arg) {
		// Each filter change rebuilds the tree with the new filter and then re-runs the selection
		// handling.
		filterString = Toolfunc.toStringX(arg);
		refresh();
		showSelectedRowInfo();
	}

	void wfinit() {
		WfTreeCellRender render = new WfTreeCellRender();
		render.setLeafIcon(Wftool.getIcon("template.gif", Const.WfIconType.Util));
		jtree.setCellRenderer(render);
		jtree.setRootVisible(false);
		// Registration comes before filterPane.wfinit, so any notification that call raises
		// already reaches update.
		filterPane.getObservable().addObserver(this);
		filterPane.wfinit("", false);
	}
}
