/*
 * Docking layout for the ETL designer: the canvas in a scroll pane in the center, with the
 * data-connection tree and the property panel sharing the right side. The constructor creates the
 * dock windows, builds the units and shows them. The canvas itself is created only when getCanvas
 * is first called, and that call also attaches rulers. onInit forwards to the tree panel and
 * clears the property panel's graph model.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlCanvas;
import com.dormelio.agent.dagent.de.fb.etl.canvas.I_EtlCanvasContainer;
import com.dormelio.agent.dagent.de.fb.etl.prop.EtlPropertyPanel;
import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.pub.graph.ruler.Ruler;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

/**
 * 基于DockingForm的模型图纸
 *
 */
public class EtlDockForm extends BcaDockingForm 
{
	final I_EtlCanvasContainer container;
	
    /**构造器**/
    public EtlDockForm(I_EtlCanvasContainer container)
    {	
    	this.container=container;
    	setLayout(new BorderLayout());
        // Dock windows are created before createViews loads units into them, and shown only
        // afterwards.
        super.doCreateDockWindows();
        createViews();
        super.showViews();     
    }

    void onInit(StringBuffer errInfo)
    {
        dbObjTreeForm.onInit(errInfo);
        propertyForm.setEtlGraphModel(null);
    }

    private BcaDockingUnit[] centerDockUnit = new BcaDockingUnit[1];
    private BcaDockingUnit[] rightDockUnit=new BcaDockingUnit[2];
    private EtlCanvas canvas = null;	
    private EtlDbObjTreeForm dbObjTreeForm=new EtlDbObjTreeForm();
    private EtlPropertyPanel propertyForm=EtlPropertyPanel.getInstance();

    private void createViews()
    {
        centerDockUnit[0] = new BcaDockingUnit(canvasSP, 1f, null, "ETL映射模型", super.getVIEW_ICON(),false);
        rightDockUnit[0]=new BcaDockingUnit(dbObjTreeForm,0.5f,null,"数据连接",super.getVIEW_ICON(),false);
        rightDockUnit[1]=new BcaDockingUnit(propertyForm,0.5f,null,"属性",super.getVIEW_ICON(),false);
        
        super.setHorizontalLayout(0.0f, 0.8f, 0.2f); // 水平停靠区比例
        super.setVerticalLayout(0.9f, 0.1f); // 垂直停靠区比例
        // The left and bottom areas get null, so only the center unit and the two right units,
        // each with a 0.5 share, are loaded.
        super.loadDockingForms(null, rightDockUnit, null, centerDockUnit);
    }
    private void initComponents(){

    }

    JScrollPane canvasSP=new JScrollPane();

    /**首次调用时创建画板并配置标尺**/
    public EtlCanvas getCanvas(){
        // Every later call returns the same canvas; only the first adds it to the scroll pane's
        // viewport.
        if (canvas != null){
            return canvas;
        }
        canvas=new EtlCanvas(container);
        canvasSP.getViewport().add(canvas);
        
        // Horizontal ruler of 2000 and vertical of 1000, both fed by the canvas's ruler point
        // model.
        Ruler hRule=new Ruler(2000,0);
        hRule.setPointModel(canvas.getRulerPointModel());
   
        Ruler vRule=new Ruler(1000,1);
        vRule.setPointModel(canvas.getRulerPointModel());
        
        canvasSP.setRowHeaderView(vRule);
        canvasSP.setColumnHeaderView(hRule);
  
        canvasSP.setBackground(Color.WHITE);
        return canvas;
    }
}
