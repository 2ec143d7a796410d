/*
 * Command-line agent that loads a stored workflow build by name and batch-processes its nodes
 * whose activity id is "ETL". main connects to the workflow services and then dispatches on an
 * exact /Act: argument, which needs a /Flow: argument, to one of three routines. One regenerates
 * and compiles each ETL node's source on the data agent. One converts each ETL model's batch size
 * to string form, then saves and uploads the flow. One adds input-argument properties, reworks
 * every ETL node, then saves and uploads. ETL node content is zipped JAXB bytes on the node,
 * unmarshalled into an EtlDataModel, changed, and marshalled back when it must persist.
 */
package com.dormelio.studio.tools;

import com.dormelio.agent.dagent.de.fb.etl.EtlSourceMaker;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.api.local.DClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class Projtool extends AbstractAgent {
    public static Log log = LogFactory.getLog();

    public String getAppName() {
        return "Projtool";
    }

    /**
     * Sets the stack-printing log level from PubConfig before super.sinit() runs the agent's base
     * initialisation.
     */
    public Projtool() {
        log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
        super.sinit();
    }


    /**
     * 连接BWE.
     */
    boolean connectBWE() {
        // Checks the workflow base connection first; success depends only on checkBweClientReady
        // returning a non-null client.
        checkWfBaseConnection(true);
        return checkBweClientReady() != null;
    }


    public boolean reloadConfig() {
        return false;
    } // 不支持重新加载配置.

    protected void prepareShutdown() {
    }


    StringBuffer info = new StringBuffer();
    List<String> failedVarList = new ArrayList<String>();


    /**
     * 按 /Act: 与 /Flow: 参数执行相应的流程处理.
     */
    public static void main(String[] args) {
        // Config arguments are parsed before the agent is constructed, because the constructor
        // already reads PubConfig.
        SGlobal.parseConfigArgs(args);
        Projtool appx = new Projtool();
        log.info("Projtool start.");

        // Nothing can run without the workflow connection, so failure shows a dialog and exits
        // with status 1.
        if (!appx.connectBWE()) {
            Wftool.messageDialog(true, "System.exit:" + Toolfunc.getCurrentFunctionName());
            System.exit(1);
        }

        String leading = "/Act:";
        // The whole argument is matched (for example "/Act:etlBatchBuild"), so the comparisons
        // below need exact, case-sensitive action strings; an unknown or missing action falls
        // through to a normal exit.
        String act = Stringtool.findStringFromArray(args, leading + "*", true);
        if ("/Act:etlBatchBuild".equals(act)) {
            String flowName = Stringtool.findStringFromArray(args, "/Flow:*", true);
            if (flowName != null) {
                // Strips the prefix, so "/Flow:Orders" becomes "Orders"; without a /Flow: argument
                // the action is silently skipped.
                flowName = flowName.replace("/Flow:", "");
                Timetool.logSysTimeFmt("##---------------------##批量编译ETL节点--开始:%s", flowName);
                appx.etlBatchBuild(flowName);
                Timetool.logSysTimeFmt("##---------------------##批量编译ETL节点--结束:%s", flowName);
            }
        }
        if ("/Act:etlBatchSiz_FixToString".equals(act)) {
            String flowName = Stringtool.findStringFromArray(args, "/Flow:*", true);
            if (flowName != null) {
                flowName = flowName.replace("/Flow:", "");
                Timetool.logSysTimeFmt("##---------------------##批量修改ETL节点batchSize--开始:%s", flowName);
                appx.etlBatchSize_FixToString(flowName);
                Timetool.logSysTimeFmt("##---------------------##批量修改ETL节点batchSize--结束:%s", flowName);
            }
        }
        if ("/Act:jiangsubFlowFix".equals(act)) {
            String flowName = Stringtool.findStringFromArray(args, "/Flow:*", true);
            if (flowName != null) {
                flowName = flowName.replace("/Flow:", "");
                Timetool.logSysTimeFmt("##---------------------##江苏项目流程修补工具--开始:%s", flowName);
                appx.jiangsubFlowFix(flowName);
                Timetool.logSysTimeFmt("##---------------------##江苏项目流程修补工具--结束:%s", flowName);
            }
        }
        log.info(appx.getClass().getName() + " exit.\n\n\n\n\n");
        Wftool.messageDialog(true, "System.exit:" + Toolfunc.getCurrentFunctionName());
        // Reached after any action, including one that logged errors, so the exit status is 0
        // whenever the connection succeeded.
        System.exit(0);
    }

    protected void mainLoopProc() {
    }

    public String getRmiName() {
        return "demo";
    }

    @Override
    protected String[] getEmbededPoClasses() {
        return new String[0];
    }

    /**
     * 获取日志组件
     */
    public Log getLog() {
        return log;
    }

    private DClientApi dclientApi;

    /**
     * Creates the client lazily on first use and reconnects only when it is not ready, so every
     * ETL node in a run reuses one connection; returns the readiness after the connect attempt.
     */
    public boolean checkDClientReady() {

        if (dclientApi == null)
            dclientApi = new DClientApi();

        if (!dclientApi.isReady())
            dclientApi.connectServer();

        return dclientApi.isReady();
    }

    /**
     * Only the node's stored bytes change; the caller must save and upload the flow build for the
     * change to take effect.
     */
    private void fixEtl_BatchSizeToString(WfFlowBuildRt fvb, WfNodeRt wfNode) {
        byte[] bytes = wfNode.getJaxbText();
        Jaxbtool t = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());
        if (t == null) {
            log.error("Jaxbtool not found.");
            return;
        }
        // A null result, for example from bytes that cannot be unmarshalled, leaves the node
        // untouched.
        EtlDataModel model = (EtlDataModel) t.unzipUnmarshal(bytes);
        if (model == null) {
            log.error("EtlDataModel create failure.");
            return;
        }

        model.modiBatchSizeToString();


        // Writes the converted model back onto the node in the same zipped form it was read in.
        bytes = t.zipMarshal(model);
        wfNode.setJaxbText(bytes);                     // 回存
    }

    /**
     * Compiles and publishes every ETL node in version build 0 but never saves the flow, so the
     * target names set in buildEtl stay in memory only.
     */
    private void etlBatchBuild(String flowName) {
        WfFlowRegRt flow = localResContainer.getFlow(flowName, true);
        if (flow == null) {
            log.error("flow <%s> not exist, create inst ignored.", flowName);
            return;
        }
        WfFlowBuildRt fvb = localResContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
        if (fvb == null) {
            log.error("WfFlowBuildRt <%s> not exist, create inst ignored.", flowName);
            return;     // 工作流无效...
        }

        for (WfNodeRt n : fvb.nodes.values()) {
            if (n.getActivityId().equals("ETL")) {
                buildEtl(fvb, n);
            }
        }
    }


    /**
     * Rewrites every ETL node of build 0; the flow is saved and uploaded only when at least one
     * node was touched.
     */
    private void etlBatchSize_FixToString(String flowName) {
        WfFlowRegRt flow = localResContainer.getFlow(flowName, true);
        if (flow == null) {
            log.error("flow <%s> not exist, create inst ignored.", flowName);
            return;
        }
        WfFlowBuildRt fvb = localResContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
        if (fvb == null) {
            log.error("WfFlowBuildRt <%s> not exist, create inst ignored.", flowName);
            return;     // 工作流无效...
        }
        int counter = 0;
        for (WfNodeRt n : fvb.nodes.values()) {
            if (n.getActivityId().equals("ETL")) {
                fixEtl_BatchSizeToString(fvb, n);
                counter++;
            }
        }
        // With zero ETL nodes there is nothing to persist, so the save and upload are skipped.
        if (counter == 0)
            return;
        // Graph objects are loaded for the build's save serial before updateFlowBuild, which is
        // passed fvb.flowPages.
        localResContainer.loadGraphObjectsOnFlowBuild(fvb.getFlowId(), fvb.getSaveSerial());
        Ret ret1 = localResContainer.wfBaseClientApi.updateFlowBuild(fvb, fvb.flowPages, false, new int[]{0});
        if (ret1.isRetSuccess())
            log.info("flow saved:%s", fvb.getFlowName());
        else
            log.error("flow %s save error:%s", fvb.getFlowName(), ret1.getInfo());

        // The upload is attempted whatever the save returned, and only logs its own outcome.
        ret1 = bweClientApi.uploadFlowVerBuild(fvb.getFlowId(), 0);
        if (ret1.isRetSuccess())
            log.info("flow make and upload ok:%s", fvb.getFlowName());
        else
            log.error("flow %s make and upload error:%s", fvb.getFlowName(), ret1.getInfo());


    }


    /**
     * Each failure step (unmarshal, source generation, agent readiness, compilation) logs and
     * returns, so one bad node does not stop the loop in the caller.
     */
    private void buildEtl(WfFlowBuildRt fvb, WfNodeRt wfNode) {


        byte[] bytes = wfNode.getJaxbText();
        Jaxbtool t = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());
        if (t == null) {
            log.error("Jaxbtool not found.");
            return;
        }
        EtlDataModel model = (EtlDataModel) t.unzipUnmarshal(bytes);
        if (model == null) {
            log.error("EtlDataModel create failure.");
            return;
        }

        // The class name comes from the node name, and the package from the flow name plus the
        // node name; makeDeClass below uses the same pair.
        model.setTargetClassName(Detools.getEtlClassName(wfNode.getNodeName()));
        model.setTargetPackageName(Detools.getEtlPackageName(wfNode.flowBuild.getFlowName(), wfNode.getNodeName()));

        // 源码生成:
        EtlSourceMaker m = new EtlSourceMaker(model, wfNode);
        Ret ret = new Ret();
        // The generator reports failure through ret rather than the return value, so ret must be
        // checked before etlSource is used.
        String etlSource = m.action(ret);
        if (!ret.isRetSuccess()) {
            log.error("ETL源码生成失败:%s.", ret.getInfo());
            return;
        }

        // 编译并上传源代码到数据代理(DClient)上:
        StringBuffer errInfo = new StringBuffer();
        boolean b = checkDClientReady();
        if (!b) {
            log.error("数据代理未就绪.");
            return;
        }
        // The compile result is an int status code; errInfo collects the agent's messages and is
        // logged on success as well as failure.
        int i = dclientApi.makeDeClass(model.getTargetPackageName(), model.getTargetClassName(),
                etlSource, errInfo);
        if (Ret.isRetSuccess(i)) {
            log.info("ETL(%s.%s)发布成功:%s.", model.getTargetPackageName(), model.getTargetClassName(),
                    errInfo.toString());
        } else
            log.error("ETL发布失败:%s.", errInfo.toString());
    }


    /**
     * 为ETL节点创建遇故障处理模式属性栏, 修补onEnter()方法,
     * 绑定批大小/外部日志类/遇故障处理模式, 全部字段改为String, 然后重新生成并发布ETL.
     *
     * @param fvb      工作流
     * @param wfNode   ETL节点
     */

    private void fixJiangSuEtlNode(WfFlowBuildRt fvb, WfNodeRt wfNode) {
        // Gives the node a string property "recordErrorPolicy" with initial value "AbortAll"; the
        // ETL model binds to it further down.
        createNewPropertyView(wfNode, "recordErrorPolicy", "遇故障处理模式", 's', "AbortAll");
        WfMethodUnit mu = wfNode.methods.get("onEnter()");
        assert mu != null;
        String src = "inArgs.localPath + \"/\" + inArgs.filename;";
        String dst = "inArgs.localPath + inArgs.filename;";
        // Paths are joined without the "/" separator, so the localPath input argument must end
        // with one; the two fixed directory literals below are replaced by that argument.
        mu.body = mu.body.replace(src, dst);
        mu.body = mu.body.replace("\"/down_file/MA/\"", "inArgs.localPath");
        mu.body = mu.body.replace("\"/down_file/MQ/\"", "inArgs.localPath");

        // The guard keeps repeated runs from appending the line twice; at runtime batchSize 1
        // gives "Continue" and 10000 gives "AbortAll".
        if (!mu.body.contains("me.recordErrorPolicy = inArgs.batchSize")) {
            mu.body = mu.body +
                    "\n// 第一次：10000条提交，遇错误就停。 第二次：遇错继续（检查错误）\n";
            mu.body = mu.body +
                    "me.recordErrorPolicy = inArgs.batchSize == 1 ? \"Continue\" : \"AbortAll\";\n";
        }

        byte[] bytes = wfNode.getJaxbText();
        Jaxbtool t = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());
        if (t == null) {
            log.error("Jaxbtool not found.");
            return;
        }
        EtlDataModel model = (EtlDataModel) t.unzipUnmarshal(bytes);
        if (model == null) {
            log.error("EtlDataModel create failure.");
            return;
        }

        // The batch size, external log class and error policy become bindings to the flow's input
        // arguments and the node variable, and every mapping bean's varType is forced to "String".
        model.modiBatchSizeToString();
        model.getProperties().setProp("batchSize", "@bind:inArgs.batchSize");
        model.getProperties().setProp("exlogClass", "@bind:inArgs.exLogClass");
        model.getProperties().setProp("recordErrorPolicy", "@bind:me.recordErrorPolicy");
        for (EtlMapBean m : model.getEtlMapBeans().values()) {
            m.getProperties().setProp("varType", "String");
        }

        model.setTargetClassName(Detools.getEtlClassName(wfNode.getNodeName()));
        model.setTargetPackageName(Detools.getEtlPackageName(wfNode.flowBuild.getFlowName(), wfNode.getNodeName()));

        // The node bytes are saved back before source generation, so the stored model and the
        // published class come from the same state.
        bytes = t.zipMarshal(model);
        wfNode.setJaxbText(bytes);                     // 回存

        // 源码生成:
        EtlSourceMaker m = new EtlSourceMaker(model, wfNode);
        Ret ret = new Ret();
        String etlSource = m.action(ret);
        if (!ret.isRetSuccess()) {
            log.error("ETL源码生成失败:%s.", ret.getInfo());
            return;
        }

        // 编译并上传源代码到数据代理(DClient)上:
        StringBuffer errInfo = new StringBuffer();
        boolean b = checkDClientReady();
        if (!b) {
            log.error("数据代理未就绪.");
            return;
        }
        int i = dclientApi.makeDeClass(model.getTargetPackageName(), model.getTargetClassName(),
                etlSource, errInfo);
        if (Ret.isRetSuccess(i)) {
            log.info("ETL(%s.%s)发布成功:%s.", model.getTargetPackageName(), model.getTargetClassName(),
                    errInfo.toString());
        } else
            log.error("ETL发布失败:%s.", errInfo.toString());

    }


    /**
     * Builds a TextField-edited property view whose declared type is varType (passed twice),
     * stores it under its property key, and seeds the node's property value with val.
     */
    private void createNewPropertyView(WfNodeRt inArgsNode, String varName, String label, char varType, Object val) {
        WfPropertyView p = new WfPropertyView(
                varName, 1, label,
                varType, varType,
                "", "",
                false, true,
                'c',
                "", "TextField", "",
                "", false, false,
                "", false);
        inArgsNode.custPropViewList.put(p.getPropKey(), p);
        inArgsNode.properties.setProp(varName, val);
    }

    /**
     * 为流程的输入参数创建属性栏：
     * 本地路径
     * 提交批大小
     * 外部日志类
     * 并修补所有ETL节点（遇故障处理模式，全部字段为String模式），然后保存并上传流程。
     */
    private void jiangsubFlowFix(String flowName) {
        WfFlowRegRt flow = localResContainer.getFlow(flowName, true);
        if (flow == null) {
            log.error("flow <%s> not exist, create inst ignored.", flowName);
            return;
        }
        WfFlowBuildRt fvb = localResContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
        if (fvb == null) {
            log.error("WfFlowBuildRt <%s> not exist, create inst ignored.", flowName);
            return;     // 工作流无效...
        }


        // Adds three input arguments: localPath and exLogClass start empty, and batchSize starts
        // as the int 1000; the ETL nodes bind to these by name.
        createNewPropertyView(fvb.getInArgsNode(), "localPath", "本地路径", 's', "");
        createNewPropertyView(fvb.getInArgsNode(), "batchSize", "提交批大小(通常设10000条，设1条是可以将错误定位到行，但效率低下)", 'i', 1000);
        createNewPropertyView(fvb.getInArgsNode(), "exLogClass", "外部日志类(用于记录详细错误)", 's', "");


        // Node fixes run after the input arguments exist, because fixJiangSuEtlNode binds to
        // inArgs.batchSize and inArgs.exLogClass.
        for (WfNodeRt n : fvb.nodes.values()) {
            if (n.getActivityId().equals("ETL")) {
                fixJiangSuEtlNode(fvb, n);
            }
        }

        // Unlike the batch-size routine, this saves and uploads even when the flow has no ETL
        // nodes, since the input-argument properties always change.
        localResContainer.loadGraphObjectsOnFlowBuild(flow.getFlowId(), fvb.getSaveSerial());
        Ret ret1 = localResContainer.wfBaseClientApi.updateFlowBuild(fvb, fvb.flowPages, false, new int[]{0});
        if (ret1.isRetSuccess())
            log.info("flow saved:%s", flowName);
        else
            log.error("flow %s save error:%s", flowName, ret1.getInfo());

        ret1 = bweClientApi.uploadFlowVerBuild(flow.getFlowId(), 0);
        if (ret1.isRetSuccess())
            log.info("flow make and upload ok:%s", flowName);
        else
            log.error("flow %s make and upload error:%s", flowName, ret1.getInfo());
    }

}
