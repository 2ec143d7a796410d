/*
 * Builds the text of an instance-creation list XML from three templates in the pool category
 * 实例创建配置XML. action first checks that the InstBody, Frame and ArgBody templates exist, then make
 * renders one instance per step. For each instance, makeOneInst renders ArgBody once per
 * non-built-in argument in the buffer and places the joined results into InstBody. The
 * concatenated instances fill the Frame template, whose output is returned. Every rendering shares
 * the one env map, whose keys are overwritten in place and stay set across calls, along with the
 * errInfo buffer.
 */
package com.dormelio.studio.act.debug;

import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 使用模板池中的模板组装实例创建清单XML文本。
 */
public class InstCreaterXmlMaker {

    final static Log log = LogFactory.getLog();
    final BStudioApp app;
    final CodeTemplatePool sourceTemplatePool;
    /** 模板生成使用的环境变量 */ 
    final Map<String, Object> env = new HashMap();
    /**
     * Cleared at the start of each template check and then passed to every makeSource call. make
     * treats any text left in it as failure of the whole run.
     */
    final StringBuffer errInfo = new StringBuffer();
    final WfFlowBuildRt fvb ;
    int instCounter =0 ;
    
    /**
     * The app and the template pool are fetched from their global holders once for each maker.
     */
    public InstCreaterXmlMaker(WfFlowBuildRt fvb) {
        app = BstudioGlobal.getApp();
        sourceTemplatePool = CodeTemplatePool.getPool();
        this.fvb = fvb ;
    }

    /**
     * 创建 实例清单文本框架模板  
     * @param inArgsBuffer 实参缓冲区 
     * @param instGrp 分组
     * @param dynInArgName 有变动的参数名
     * @param instances   实例数量
     * @param startIdx    起始标识
     * @param step         递进
     * @param idxToTextFmt_arg  标识字段的数字格式
     */
    String action(WfProperties inArgsBuffer, String instGrp,
            String dynInArgName, int instances, int startIdx, int step,
            String idxToTextFmt_arg, Ret ret) {
        instCounter = 0;
        // Nothing is rendered unless all three templates exist. On failure the check result is
        // copied into ret and null is returned, so callers must test ret before using the text.
        Ret r0 = checkAllTemplatesExist();
        if (r0.isRetSuccess()) {
            return make(inArgsBuffer, instGrp, dynInArgName, instances, startIdx, step, idxToTextFmt_arg, ret);
        } else {
            ret.copyFrom(r0);
            return null;
        }
    }

/** 为建子函数准备insert语句环境变量 **/
    private void buildInsertEnv(EtlTableBean dtable, String targetCols, String targetQuestions, String targetOfSets) {
        env.put("sourceOnSetFields", targetOfSets.toString());
        String insertSql = String.format("insert into %s (%s) values (%s)", dtable.getSchemaPrefixedTableName(), targetCols.toString(), targetQuestions.toString());
        env.put("insertSQL", insertSql);
        env.put("targetTableId", dtable.getTableId());
        env.put("targetCols", targetCols.toString());
        env.put("seizeSymbols", targetQuestions.toString());
        env.put("defaultTargetTableName", dtable.getProperties().getPropValAsString("tableName"));
        if (dtable.getDbObjType() == DbConst.DbObjType.FileTable) {
            env.put("destTableMetaId", dtable.checkFileTableAttr().getFileTableMetaId());
            env.put("destFileName", dtable.getProperties().getPropValAsString("fileName"));
            boolean clearBeforeLoad = Numtool.parseBoolean(dtable.getProperties().getPropValAsString("clearBeforeLoad"));
            env.put("destFileNameAppendMode", !clearBeforeLoad);
        }
    }

    
     /** 为建子函数准备select语句环境变量 **/
    private void buildQueryEnv(EtlTableBean stable,List<String> wantedCols,String selectWhere)
    {
        String outCols =Stringtool.mergeStringFromList(wantedCols, ",");
        String tableName = stable.getProperties().getPropValAsString("tableName");
        String queryCriteria = stable.getProperties().getPropValAsString("criteria");
        String sql = String.format("select %s from %s%s", outCols, stable.getSchemaPrefixedTableName(), selectWhere);
        String  commentSQL =Stringtool.addLineLeadingString(sql, "    // ");
        env.put("querySQL", sql);
        env.put("commentSQL", commentSQL);
        env.put("sourceTableId", stable.getTableId());
        env.put("outCols", outCols);
        env.put("defaultSourceTableName", tableName);
        env.put("defaultQueryCriteria", queryCriteria);
        if (stable.getDbObjType() == DbConst.DbObjType.FileTable) {
            env.put("sourceTableMetaId", stable.checkFileTableAttr().getFileTableMetaId());
            env.put("sourceFileName", stable.getProperties().getPropValAsString("fileName"));
        }
    }

     /** 检查所有用到的模板是否都在数据库中存在 */
   private Ret checkAllTemplatesExist() {
        int absentContents = 0;
        errInfo.setLength(0);
        // Each absent template adds 1 to the count, and errInfo is passed along for its message.
        // For example, with only ArgBody missing the count is 1 and the failure Ret carries
        // errInfo's text.
        absentContents += sourceTemplatePool.checkContentExist("实例创建配置XML", "CreateInstXml_InstBody", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist("实例创建配置XML", "CreateInstXml_Frame", true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist("实例创建配置XML", "CreateInstXml_ArgBody", true, errInfo) ? 0 : 1;

        // The class is registered as a user of the category before the result is decided, so
        // registration happens whether or not templates are missing.
        sourceTemplatePool.regTemplateUsing("实例创建配置XML", getClass(), "pxz");
        if (absentContents == 0) {
            return Ret.getSuccessRet();
        }
        return Ret.getFailureRet("缺少模板，无法生成ETL模型代码。\n请查看日志，并检查模板数据库。\n\n%s", errInfo.toString());
    }

    // 为无定制的 jdbc 接口产生ETL子函数java 代码
    private String createOneEtlProc_onJDBC(String targetPackageName, 
            String targetClassName, 
            int subPlanId, String etlProcName, 
            EtlTableBean stable, 
            EtlTableBean dtable, 
            int batchSize) {
        StringBuilder sourceNew = new StringBuilder();
        errInfo.setLength(0);
       
        env.put("batchSize", batchSize);
        env.put("destHdcAlias", dtable.getAlias());
        env.put("destTableName", dtable.getSchemaPrefixedTableName());
        env.put("destPartition",dtable.getProperties().getPropValAsString("partition"));
        env.put("subPlanId", subPlanId);
        env.put("etlFuncName", etlProcName);
        env.put("sourceHdcAlias", stable.getAlias());
        env.put("sourceTableName", stable.getSchemaPrefixedTableName());
        env.put("sourcePartition", stable.getProperties().getPropValAsString("partition"));
        
        String s = stable.getProperties().getPropValAsString("recordCheckSrc");
        env.put("readCheck_Body" , (s == null || s.length() == 0)?"return true;":s);
        List<String> wantedCols = new ArrayList<>();
      String selectWhere = prepareQueryCriteria(stable);
        prepareClear(dtable);

       buildQueryEnv(stable, wantedCols, selectWhere);
      
        StringBuilder targetCols = new StringBuilder();
        StringBuilder targetQuestions = new StringBuilder();
        StringBuilder targetOfSets = new StringBuilder();

        buildInsertEnv(dtable, targetCols.toString(), targetQuestions.toString(), targetOfSets.toString());

        sourceNew.append(sourceTemplatePool.makeSource("实例创建配置XML", "etlFunction_jdbc", env, true, errInfo));

        return sourceNew.toString();
    }

     
    private String createOneEtlProc_onSql(String targetPackageName, String targetClassName, String etlProcName, EtlTableBean stable, EtlTableBean dtable, int batchSize) {
        return null;
    }

 
    private Const.EtlImplMethod getEtlImplementMode(EtlTableBean stable, EtlTableBean dtable) {
        return Const.EtlImplMethod.Jdbc;    
    }

    /**
     * 按实例数量依次生成各实例的XML文本(标识从startIdx开始、每次递进step),
     * 再套入框架模板生成实例创建清单。
     */
    private String make(WfProperties inArgsBuffer, String instGrp, String dynInArgName, int instances, int startIdx, int step, String idxToTextFmt_arg, Ret ret) {
        StringBuffer instancesText = new StringBuffer();
        // For example, instances 3, startIdx 10, step 5 and format "%03d" give the index texts
        // 010, 015 and 020. With zero or negative instances the frame is rendered with an empty
        // body.
        int idx = startIdx;
        while (instances > 0) {
            // The format must accept a single int argument, such as "%d"; otherwise String.format
            // throws.
            String idxTxt_arg = String.format(idxToTextFmt_arg, idx);
            // The group passed to action becomes the flowGrpId of every instance.
            instancesText.append(makeOneInst(instGrp, fvb.getFlowName(), inArgsBuffer, dynInArgName, idx, idxTxt_arg));
            idx += step;
            --instances;
        }

        env.put("instancesBody", instancesText.toString()); /** 实例清单 */
        // Success is set first and replaced by failure if any ArgBody, InstBody or Frame rendering
        // since the template check left text in errInfo. The XML is returned either way.
        ret.setSuccess("");
        String xml = sourceTemplatePool.makeSource("实例创建配置XML", "CreateInstXml_Frame", env, true, errInfo);
        if (errInfo.length() > 0) ret.setFailure(errInfo.toString());
        return xml;
    }

    private String makeOneInst(String flowGrpId,
            String flowName,
            WfProperties inArgsBuffer,
            String dynInArgName,
            int instIdx,
            String idxTxt_arg) {
        StringBuilder inArgsBodyXml = new StringBuilder();

        for (WfPropUnit p : inArgsBuffer.values()) {
            if (WfNodeRt.basicPropNames.contains(p.getKey())) {
                continue;
            }
            // argName and argValue are overwritten for each argument, and after the loop they
            // still hold the last argument's values when InstBody renders.
            env.put("argName", p.getKey());

            // Only the argument named dynInArgName varies between instances, taking the formatted
            // index text; the others keep their buffered value as is. If no argument has that
            // name, every instance gets identical argument values.
            if (p.getKey().equals(dynInArgName)) {
                env.put("argValue", idxTxt_arg);
            } else {
                env.put("argValue", p.getVal());
            }
            inArgsBodyXml.append(sourceTemplatePool.makeSource("实例创建配置XML", "CreateInstXml_ArgBody", env, true, errInfo));
        }

        // These keys are set only after the argument loop, so within ArgBody they still hold the
        // previous instance's values, and nothing for the first instance.
        env.put("instIdx", instIdx);
        env.put("flowGrpId", flowGrpId);
        env.put("flowName", flowName);
        env.put("inArgsBody", inArgsBodyXml.toString());

        return sourceTemplatePool.makeSource("实例创建配置XML", "CreateInstXml_InstBody", env, true, errInfo);
    }

    private void makeSubPlansSource(StringBuilder callSubPlansSource, StringBuilder subPlanFuncBody) {
    }

    private void prepareClear(EtlTableBean dtable) {
        boolean clearBeforeLoad = Numtool.parseBoolean(dtable.getProperties().getPropValAsString("clearBeforeLoad"));

        env.put("clearBeforeLoad", clearBeforeLoad);
        if (clearBeforeLoad) {
            String clearMethod = dtable.getProperties().getPropValAsString("clearMethod");
            String clearCriteria = dtable.getProperties().getPropValAsString("clearCriteria");
            env.put("clearMethod", clearMethod);
            env.put("clearCriteria", clearCriteria);
        }
    }

    /** 为数据源准备sql select 语句的where条件 */
    private String prepareQueryCriteria(EtlTableBean stable) {
        
        if(!(stable instanceof EtlTableBean)){
            return "";
        }
        
        String criteriaOnSelect ="" ;
     
        if (criteriaOnSelect == null || criteriaOnSelect.length() == 0) {
            return "";
        } else {
            return " where " + criteriaOnSelect;
        }
    }
}
