/*
 * Turns a flow build into Java source, opens it in a text editor window, and compiles the edited
 * text through WfBaseClientApi when the user applies. The result reaches the caller through
 * funcRet, which the editor's apply or cancel callback fills. A cancel also sets cancelFlag[0].
 * The editor is shown, and a compile can happen, only when the GUI is enabled.
 */
package com.dormelio.studio.tools;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * Maketool -- 编译 流程 的代码的工具
 */
public class Maketool
{
    final static Log log = LogFactory.getLog();
    final static AbstractApp app = AbstractApp.getApp();
    final static PubConfig pubcfg = PubConfig.getConfig();

    public static Ret makeFlowClass(final WfBaseClientApi api, final WfFlowBuildRt flowBuild, boolean serialIncrease,
            final boolean[] cancelFlag)
    {
        // 产生 source.
        int originalSerial = flowBuild.getSaveSerial();
        // The serial is raised by 1 for this build. It is restored to originalSerial when script
        // creation fails, after compiling and on cancel. setBasicProperties is re-run after each serial
        // change.
        if (serialIncrease) {
            // 编译式，增1 --》存盘直接编译--》编译式
            flowBuild.getPojo().setSaveSerial(flowBuild.getSaveSerial() + 1);
        }
        flowBuild.getFlowNode().setBasicProperties();
        // The test-class flag is set before script creation and is not reset on any path below.
        flowBuild.setTestClassFlag(true);

        // 编译流程 -- 产生类的源码。
        if (flowBuild.createFlowScript() != null) {
            // createFlowScript signals failure by returning non-null. The message is built before
            // the serial is restored, so it reports the raised serial.
            Ret ret = Ret.getFailureRet("createFlowScript flowBuild: " + flowBuild.getFlowId() + ", "
                    + flowBuild.getSaveSerial() + " failed. Please look up the log.");
            log.error(ret.toString());
            flowBuild.getPojo().setSaveSerial(originalSerial);
            flowBuild.getFlowNode().setBasicProperties();
            return ret;
        }

        // 按外部编辑器编辑
        /* 固定用编辑器给出编译.... */
        final Ret funcRet = new Ret();
        // Without a GUI neither callback can run, so funcRet comes back as a fresh Ret and the
        // serial is not put back here.
        if (app.isGuiEnabled()) {
            app.getMainFrame().repaint();

            // This local app shadows the static AbstractApp field for everything below, including
            // the callbacks.
            final BStudioApp app = BstudioGlobal.getApp();
            boolean workContinue = false;
            I_TextEditor apply = new I_TextEditor()
                {
                    public Ret applyPerfermed(String text)
                    {
                        ProgressbarWindow p;
                        if (app.isGuiEnabled()) {
                            p = new ProgressbarWindow("编译流程....");
                            p.setAlwaysOnTop(true);
                            p.runFuzzyProgress(15, 2, true);
                            app.getMainFrame().repaint();
                        }
                        else {
                            p = null;
                        }

                        // Compiles the text as edited in the panel, not the script stored in
                        // flowBuild.
                        Ret ret = api.compileSource(text, flowBuild.getFlowScriptFileName(), "flow");

                        if (p != null) {
                            p.close();
                        }
                        if (ret.isRetSuccess()) {
                            log.info(ret.getInfoString());
                        }
                        else {
                            log.error(ret.getInfoString());
                        }

                        // 不论如何，都要回复原状
                        flowBuild.getPojo().setSaveSerial(originalSerial);
                        flowBuild.getFlowNode().setBasicProperties();
                        // Copying into the outer funcRet is how the compile result reaches the
                        // caller of makeFlowClass; the returned ret goes to the editor panel.
                        funcRet.copyFrom(ret);
                        return ret;
                    }

                    public void cancelPerfermed()
                    {
                        funcRet.setFailure("canceled");
                        flowBuild.getPojo().setSaveSerial(originalSerial);
                        flowBuild.getFlowNode().setBasicProperties();
                        // This write needs cancelFlag to be a non-null array with at least one
                        // element.
                        cancelFlag[0] = true;
                    }

                    public void editorReSelected(String newEditor)
                    {
                        app.getBStudioConfig().saveExternalEditor(newEditor);
                    }
                };

            TextEditPanel p = new TextEditPanel(apply, Wftool.getIcon("make.gif", Const.WfIconType.Toolbar), "编译",
                    app.getBStudioConfig().getCfgBean().externalEditor);
            p.setText(flowBuild.getScript());
            // funcRet holds a result when makeFlowClass returns only if work returns after apply
            // or cancel.
            p.work(app.getMainFrame(), String.format("流程源码编辑器:%s.%s", flowBuild.getFlowName(),
                    flowBuild.getSaveSerial()), "java", false, Layouttool.getScreenBounds());
        }

        return funcRet;
    }

}
