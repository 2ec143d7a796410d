/*
 * Node designer for an ETL workflow node: a panel shown in a modal dialog, with a toolbar above a
 * docking form that holds the canvas, the data-connection panel and the property panel. setEnv
 * must come first, because onInit, designNode and the make action all read wfNode. onInit loads
 * the node's graphics onto the canvas and turns the palette buttons into drag sources, and
 * designNode then shows the dialog and returns which button ended it. OK serializes the canvas's
 * ETL data model with JAXB into bytes stored on the node, while cancel and window close ask for
 * confirmation. The make button generates Java source from the model and opens an editor whose
 * apply action publishes the class through the data client.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlCanvas;
import com.dormelio.agent.dagent.de.fb.etl.canvas.I_EtlCanvasContainer;
import com.dormelio.agent.dagent.de.fb.etl.dnd.EtlDragSource_Transfer;
import com.dormelio.agent.dagent.de.fb.etl.dnd.EtlDragSource_Var;
import com.dormelio.agent.dagent.de.fb.etl.wiz.EtlWiz_BatchMapPanel;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.pub.ui.JpegCreator;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class EtlDesignDialog extends JPanel implements I_NodeDesigner,I_EtlCanvasContainer
{
	public static final Log log=LogFactory.getLog();
    final static public Font defFont=new Font("宋体",Font.PLAIN,12);
    public EtlDesignDialog()
    {
        initComponents();

        // dockForm is a field initialized before this constructor body runs, so its root window
        // already exists here; it fills the center, and the toolbar panel goes NORTH.
        add(dockForm.getRootWindow(),BorderLayout.CENTER);
    }
    
    /**
     * The dock form creates the canvas on the first request, so every caller here shares one
     * instance.
     */
    private EtlCanvas getCanvas(){return dockForm.getCanvas();}

    private void initComponents()
    {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        jToolBar2 = new JToolBar();
        selectButton = new javax.swing.JToggleButton();
        connectButton = new javax.swing.JToggleButton();
        batchMapButton = new javax.swing.JButton();
        jToolBar3 = new javax.swing.JToolBar();
        refreshAllMetasButton = new javax.swing.JButton();
        varPaletteButton = new javax.swing.JButton();
        transferPaletteButton = new javax.swing.JButton();
        makeButton = new javax.swing.JButton();

        setLayout(new BorderLayout());

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        okButton.setText("确定");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(okButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // null is passed because the handler never reads its event; the same handler also
                // serves window closing.
                cancelButtonMouseClicked(null);
            }
        });

        jToolBar1.add(cancelButton);
        jPanel2.add(jToolBar1);

        selectButton.setIcon(Wftool.getIcon("select.gif",Const.WfIconType.Toolbar));
        // Select and connect share a ButtonGroup, so at most one of them is pressed;
        // isConnectWorking exposes the connect state through the container interface.
        buttonGroup1.add(selectButton);
        selectButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                selectButtonActionPerformed(evt);
            }
        });

        jToolBar2.add(selectButton);

        connectButton.setIcon(Wftool.getIcon("DrawConnecion.gif",Const.WfIconType.Toolbar));
        buttonGroup1.add(connectButton);
        connectButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                connectButtonActionPerformed(evt);
            }
        });

        jToolBar2.add(connectButton);

        batchMapButton.setText("批量映射");
        batchMapButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                batchMapButtonActionPerformed(evt);
            }
        });

        jToolBar2.add(batchMapButton);

        jPanel2.add(jToolBar2);

        refreshAllMetasButton.setIcon(Wftool.getIcon("refresh.gif",Const.WfIconType.Toolbar));
        jToolBar3.add(refreshAllMetasButton);
        refreshAllMetasButton.setToolTipText("刷新所有对象(表，视图）元数据");
        refreshAllMetasButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                refreshAllMetasButtonActionPerformed(evt);
            }
        });

        // No action listener is added: this button and the transfer button act as drag sources
        // once onInit attaches gesture recognizers to them.
        varPaletteButton.setIcon(Wftool.getIcon("Var.gif",Const.WfIconType.Toolbar));
        jToolBar3.add(varPaletteButton);
        varPaletteButton.setToolTipText("创建一个变量");

        transferPaletteButton.setIcon(Wftool.getIcon("Transfer.gif",Const.WfIconType.Toolbar));
        jToolBar3.add(transferPaletteButton);
        transferPaletteButton.setToolTipText("创建一个转换表达式");

        makeButton.setIcon(Wftool.getIcon("source.gif",Const.WfIconType.Toolbar));
        jToolBar3.add(makeButton);
        makeButton.setToolTipText("生成ETL源码并编译发布");
        makeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                makeButtonActionPerformed(evt);
            }
        });

        jPanel2.add(jToolBar3);
        add(jPanel2, BorderLayout.NORTH);
    }

    /**
     * Returned by designNode; it starts as Cancel and becomes Ok only in the OK handler.
     */
    Const.DialogButton exitButton= Const.DialogButton.Cancel;
    private void loadProperties()
    {
    	
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        exitButton= Const.DialogButton.Ok;
        // Draw properties are updated in the graph model before the ETL data model is read, so the
        // serialized model reflects the canvas.
        getCanvas().getModel().updateCellsDrawProperty();
        
        EtlDataModel dataModel=getCanvas().getModel().getEtlDataModel();
        for(EtlMapBean mapBean : dataModel.getEtlMapBeans().values()){
        	// Debug log of each map bean's connection id and properties; it does not change the
        	// saved data.
        	log.debug("m:%d, <%s>",mapBean.getConnectionId(),mapBean.getProperties());
        }
   	    // The JAXB tool is looked up by the data model's package name, and the bytes from
   	    // zipMarshal become the node's JAXB text.
   	    Jaxbtool jaxb=Jaxbtool.getJaxbtool(dataModel.getClass().getPackage().getName());
   	    byte[] bytes=jaxb.zipMarshal(dataModel);
        
        dlg.setVisible(false);
        wfNode.setJaxbText(bytes);
    }

    /**
     * Created in designNode; the OK and cancel handlers hide it, so they depend on designNode
     * having run.
     */
    JDialog dlg;
    private void cancelButtonMouseClicked(java.awt.event.MouseEvent evt)
    {
        boolean confirmed=Wftool.confirmDialog("小心", "放弃所有ETL模型更改。确定吗？");
        // Declining the confirmation leaves the dialog open and exitButton unchanged.
        if (confirmed){
            exitButton= Const.DialogButton.Cancel;
            dlg.setVisible(false);
        }
    }

    private void saveProperties()
    {
    	
    }

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Switching mode only calls allCellsChanged on the graph model; the mode itself is read
        // through isConnectWorking.
        getCanvas().getModel().allCellsChanged();
    }

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        getCanvas().getModel().allCellsChanged();
    }

    /**启动向导**/
    private void batchMapButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The batch-mapping wizard works directly on the live graph model.
        EtlWiz_BatchMapPanel wiz=new EtlWiz_BatchMapPanel(getCanvas().getModel());
        wiz.work();
    }

    private void refreshAllMetasButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        getCanvas().getModel().refreshAllMetas();
    }

    /**
     * Holds whatever the last make run returned, whether or not generation succeeded.
     */
    String etlSource=null;
    private void makeButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        final EtlDataModel model=getCanvas().getModel().getEtlDataModel();

        // Class and package names are derived from the node name and the flow name, so a renamed
        // node gets a new target class on the next make.
        model.setTargetClassName(Detools.getEtlClassName(wfNode.getNodeName()));
        model.setTargetPackageName(Detools.getEtlPackageName(wfNode.flowBuild.getFlowName(),wfNode.getNodeName()));
        
        EtlSourceMaker maker=new EtlSourceMaker(model,wfNode);
        Ret ret=new Ret();
        etlSource=maker.action(ret);
        if (ret.isRetSuccess()){
            // Inside this editor, app refers to the panel's app field, because the local app is
            // declared after it.
            I_TextEditor editor = new I_TextEditor(){
            	public Ret applyPerfermed(String text)
            	{
                    StringBuffer errInfo=new StringBuffer();

                    // Publishing needs the data client; if it is not ready, a failure Ret is
                    // returned without calling makeDeClass.
                    boolean b=app.checkDClientReady();
                    if (!b){
                        return Ret.getFailureRet("数据代理未就绪.");
                    }
                    // The edited text is compiled rather than etlSource, so edits made in the
                    // editor are what gets published; errInfo carries the client's message into
                    // either result.
                    int result=app.getDclientApi().makeDeClass(model.getTargetPackageName(),model.getTargetClassName(),text,errInfo);
                    if (Ret.isRetSuccess(result)){
                        return Ret.getSuccessRet("ETL(%s.%s)发布成功:%s.",model.getTargetPackageName(),model.getTargetClassName(),errInfo.toString());
                    }else{
                        return Ret.getFailureRet("ETL发布失败:%s.",errInfo.toString());
                    }
            	}
                public void cancelPerfermed()
                {
                }
                public void editorReSelected(String newEditor)
                {
                    // Stores the user's chosen external editor in the studio configuration.
                    app.getBStudioConfig().saveExternalEditor(newEditor);
                }
        	};
        	BStudioApp app=BStudioApp.getApp();
            // Opens with the previously saved external editor and a publish button, centered at
            // 900x600.
            TextEditPanel editPanel=new TextEditPanel(editor,Wftool.getIcon("upload.gif",Const.WfIconType.Toolbar),"发布",app.getBStudioConfigBean().externalEditor);
            editPanel.setText(etlSource);
            editPanel.work(app.getMainFrame(),String.format("ETL脚本:%s.%s",model.getTargetPackageName(),model.getTargetClassName()),"java", true, app.getCenterBounds(900, 600));
        }else{
            // On failure, the ret info text is shown in an error dialog and no editor opens.
            Wftool.messageDialogFmt("错误",JOptionPane.ERROR_MESSAGE,"生成ETL脚本失败:%s.",ret.getInfoString());
        }
    }
    
    //流程图的各种环境属性；
    WfNodeRt wfNode;
    int propertyPaneWidth=150;
    @Override
    public void setEnv(AbstractStudioApp app,WfNodeRt wfNode, Map<String, String> envProps)
    {
        this.wfNode=wfNode;
        assert wfNode!=null;
    }
    @Override
    public void onDestroy()
    {

    }

    StringBuffer errInfo=new StringBuffer();
    final BStudioApp app=BStudioApp.getApp();
    @Override
    public boolean onInit(StringBuffer errInfo)
    {
        // The progress window stays above other windows while the dock form initializes and the
        // node's graphics load.
        ProgressbarWindow bar=new ProgressbarWindow("正在装入ETL模型....",null);
        bar.setVisible(true);
    	bar.setAlwaysOnTop(true);
    	bar.runFuzzyProgress(30, 1, true);
    	
        dockForm.onInit(errInfo);
       	// Called after dockForm.onInit; getCanvas creates the canvas here if nothing requested it
       	// earlier.
       	this.getCanvas().loadGraphics(wfNode);

       	// Gesture recognizers make the two palette buttons drag sources for transfers and
       	// variables.
       	transferDragSource.createGestureRecognizer(transferPaletteButton);
    	varDragSource.createGestureRecognizer(varPaletteButton);
       	bar.close();
        // Always returns true; errInfo is passed to the dock form but not inspected here.
        return true;
    }

    List<String> showingDbPanels=new ArrayList<String>();

    @Override
    public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo)
    {
        String title=String.format("设计ETL节点：<%s.%s>",wfNode.getSubjectName(),wfNode.getNodeName());
        // Modal dialog on the main frame: processWindowEvent routes the close box to the cancel
        // handler, and DO_NOTHING_ON_CLOSE keeps the window open unless the user confirms.
        dlg=new javax.swing.JDialog(app.getMainFrame(),title,true){
            protected void processWindowEvent(WindowEvent e)
            {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    cancelButtonMouseClicked(null);
                }
            }
        	
        };
        dlg.setBounds(r);
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.setContentPane(this);
 
        loadProperties();
        // Blocks until OK or a confirmed cancel hides the modal dialog.
        dlg.setVisible(true);

        if (exitButton == Const.DialogButton.Ok){
            saveProperties();

            // On OK, a JPEG of the canvas is written to ./temp/RecentEtl.jpg, a path relative to
            // the working directory.
            JpegCreator jpg=new JpegCreator();
            jpg.setComponent(getCanvas());
            jpg.setFileName("./temp/RecentEtl.jpg");
            jpg.drawJpeg();
        }
        // Disposed after either outcome; a later designNode call builds a new dialog.
        dlg.dispose();
        return exitButton;
    }
    
    private javax.swing.JButton batchMapButton;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JToggleButton connectButton;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton makeButton;
    private javax.swing.JToolBar jToolBar3;
    private javax.swing.JButton okButton;
    private javax.swing.JButton refreshAllMetasButton;
    private javax.swing.JToggleButton selectButton;
    private javax.swing.JButton transferPaletteButton;
    private javax.swing.JButton varPaletteButton;

	@Override
	public boolean isConnectWorking()
	{
		// Connect mode is on while the connect toggle is pressed; pressing select releases it
		// through the button group.
		return connectButton.isSelected();
	}
	
	/**
	 * Created during field initialization with this as the canvas container, before the
	 * constructor body adds its root window.
	 */
	final EtlDockForm dockForm=new EtlDockForm(this);
	final EtlDragSource_Transfer transferDragSource=new EtlDragSource_Transfer();
	final EtlDragSource_Var varDragSource=new EtlDragSource_Var();
}
