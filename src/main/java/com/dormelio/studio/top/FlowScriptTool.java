/*
 * Generates the Java source of a flow class by filling the BcaFlowFrame template with fragments
 * built from one WfFlowBuildRt. createFlowScript runs three passes in order: subjects first, then
 * nodes, then connections. Each pass writes to its own class and declaration buffers, and all
 * three also append to a shared external-method buffer. Subjects and nodes both append to the node
 * registration method, and connections append to the connection registration method. The
 * registration methods are opened before the passes and closed after them; every buffer is then
 * placed with flow metadata into a map for makeSource. createClassScript builds a single
 * inner-class declaration for one subject.
 */
package com.dormelio.studio.top;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.pool.CodeTemplatePool;

import java.util.HashMap;
import java.util.Map;

public class FlowScriptTool {
    /**
     * The flow build that supplies subjects, nodes, connections and metadata; it is fixed once in
     * the constructor.
     */
    final WfFlowBuildRt fvb;

    public FlowScriptTool(WfFlowBuildRt fvb){
        this.fvb = fvb;
    }

    //创建流程类实现源码------------------------------------------------------------
    public String createFlowScript(){
        StringBuffer errInfo = new StringBuffer();

        CodeTemplatePool sourceTemplatePool = CodeTemplatePool.getPool();
        TlTemplateReg treg = sourceTemplatePool.getTemplateReg("BcaFlowFrame", true);
        assert treg != null;
        sourceTemplatePool.checkTemplateChildrenLoading(treg);  // 装载子模板

        StringBuffer subjectClassScript = new StringBuffer();      // 月实体类源代码
        StringBuffer subjectDeclareScript = new StringBuffer();    // 月实体脚本定义
        StringBuffer nodeDeclareScript = new StringBuffer();       // 节点脚本定义
        StringBuffer connectionDeclareScript = new StringBuffer(); // 连接脚本定义
        StringBuffer nodeClassScript = new StringBuffer();         // 各节点类定义源代码
        StringBuffer connectionClassScript = new StringBuffer();      // 各连接类定义源代码
        StringBuffer externalMethodScript = new StringBuffer();       // 外存储方法集
        // These two buffers begin with their method headers so each pass appends only body lines.
        StringBuffer appenNode2MapsScript = new StringBuffer("  public void appenNode2Maps() {\n");
        StringBuffer appenConnection2MapsScript = new StringBuffer("  public void appenConnection2Maps() {\n");

        // 创建月实体类源代码
        createAllSubjectsScriptNT(subjectClassScript, subjectDeclareScript, appenNode2MapsScript, externalMethodScript);

        // 生成各种节点类的——表达式解析
        fvb.createAllNodesScriptAt(nodeClassScript, nodeDeclareScript, appenNode2MapsScript, externalMethodScript, null, null);

        // 生成各种连接的——源代码
        fvb.createAllConnectionScriptAt(connectionClassScript, connectionDeclareScript, appenConnection2MapsScript, externalMethodScript, null, null);

        // The methods are closed only after every pass has appended its lines; closing them
        // earlier would leave later lines outside the method body.
        appenNode2MapsScript.append("    }\n");
        appenConnection2MapsScript.append("    }\n");

        // 生成FlowFrame的模板
        Map env = new HashMap();
        env.put("appenConnection2MapScript", appenConnection2MapsScript);
        env.put("appenNode2MapScript", appenNode2MapsScript);
        env.put("auxiScript", fvb.getFlowNode().properties.getPropValAsString("auxiScript"));
        env.put("className", fvb.getFlowClassName());  // 取流程名
        env.put("connectionClassScript", connectionClassScript);
        env.put("connectionDeclareScript", connectionDeclareScript);
        env.put("createTime", Timetool.getSysTimestamp());
        env.put("externalMethodScript", externalMethodScript);
        env.put("flowId", fvb.getFlowId());
        env.put("flowVersion", fvb.getVersionName());
        env.put("imports", fvb.getFlowNode().properties.getPropValAsString("imports"));
        env.put("nodeClassScript", nodeClassScript);
        env.put("nodeDeclareScript", nodeDeclareScript);
        env.put("saveSerial", fvb.getSaveSerial());
        env.put("subjectClassScript", subjectClassScript);
        env.put("subjectDeclareScript", subjectDeclareScript);
        env.put("wfPackage", fvb.getWfPackage());
        // Messages from makeSource go into errInfo; any message is passed to the caller as an
        // exception instead of returning the source.
        String src = sourceTemplatePool.makeSource("BcaFlowFrame", "FlowFrame", env, true, errInfo);
        if (errInfo.length() > 0) {
            throw new IllegalStateException(errInfo.toString());
        }
        return src;
    }

    /**
     * Visits each subject once, appending its class, its external methods, a field, and its
     * registration lines. For class X and object name x, the field line is "  public X x = new
     * X(this);". An empty subjects map leaves all four buffers unchanged.
     */
    private void createAllSubjectsScriptNT(StringBuffer subjectClassScript, StringBuffer subjectDeclareScript, StringBuffer appenNode2MapsScript, StringBuffer externalMethodScript) {
        // 创建月实体类源代码
        for (WfSubjectRt subject : fvb.subjects.values()) {

            // 定义月实体类型
            subjectClassScript.append(subject.createClassScript());

            // 定义月实体类型属性、方法集
            externalMethodScript.append(subject.createExternalMethodScriptAt("  ", null));

            // 定义月实体引用
            subjectDeclareScript.append("  public " + subject.getScriptClassName() + " " + subject.getScriptObjectName()
                + " = new " + subject.getScriptClassName() + "(this);\n");

            // 生成主体注册 Maps 函数
            subject.createGlobalMapsScript("    ", appenNode2MapsScript);
        }

    }

    /**
     * Runs checkBasicFunctions on the subject before reading anything from it, then concatenates
     * the class header, the property definitions, the internal methods and a closing brace.
     */
    public String createClassScript(WfSubjectRt subject){
            subject.checkBasicFunctions();   // 检查基础函数

            String superClass = subject.getSuperClass();

            String impl = subject.getObjBindedInterfaces();
            // An empty interface list produces no implements clause. Otherwise a trailing space is
            // added, so class A, superclass B and interface C give "  class A extends B implements
            // C {", and with no interfaces the result is "  class A extends B {".
            if(impl.length() != 0){
                impl = "implements " + impl + " ";
            }

            String script = String.format("  class %s extends %s %s{\n", subject.getScriptClassName(), superClass, impl);

            script += subject.createPropDefineScript("    ");    // 属性

            script += subject.createInternalMethodScript("    ");      // 内部方法

            script += "  }\n";
        return script;
    }
}
