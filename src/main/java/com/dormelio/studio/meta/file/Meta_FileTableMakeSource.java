/*
 * Generates the Java source of a parser class for a file table from code templates. action first
 * checks that all six template sections exist; make then fills the env map with class, script and
 * format values, renders the read and write conversion pieces for each column, and finally renders
 * the Frame section from everything in env. env and errInfo are fields reused across calls: action
 * resets the counter and the check clears errInfo, but env keeps every key from earlier runs.
 */
package com.dormelio.studio.meta.file;

import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.MF_FileColumnAttr;
import com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel;
import com.dormelio.db.meta.file.model.Meta_FileDataModel;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.file.model.Meta_TextFileDataModel;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * File table parser source file maker.
 */

public class Meta_FileTableMakeSource {

    final static Log log = LogFactory.getLog();
    final BStudioApp app = BstudioGlobal.getApp();

    CodeTemplatePool sourceTemplatePool = CodeTemplatePool.getPool();

    private class VarAttr {
        final String varName;
        final String varType;

        VarAttr(String varName, String varType) {
            this.varName = varName;
            this.varType = varType;
        }
    }

    //Env对象代表着生成代码模板的变量环境！！
    Map<String,Object> env = new HashMap<>();

    StringBuffer directConvertSource = new StringBuffer();

    /**
     * Collects messages from the template check and from each makeSource call; it is cleared only
     * in checkAllEtlCodeTemplatesExist.
     */
    final StringBuffer errInfo = new StringBuffer();

    final Meta_FileTableDataModel model;

    int etlProcCounter = 0;

    Map<String, VarAttr> tempVarsOnEtl = new HashMap<>();

    public Meta_FileTableMakeSource(Meta_FileTableDataModel model) {
        this.model = model;
    }


    /**
     * 先检查所需模板是否齐全，齐全则生成源代码，否则把失败信息复制到ret并返回null。
     */
    public String action(Ret ret) {

        // Reset so that names from getEtlProcName restart at etl_subplan_0001 on each run.
        etlProcCounter = 0;

        //----抽取需要用的模板出来---
        Ret r0 = checkAllEtlCodeTemplatesExist();
        // On failure ret receives the check's message and no source is produced; on success make
        // sets ret.
        if (r0.isRetSuccess()) {
            return make(ret);
        } else {
            ret.copyFrom(r0);
            return null;
        }
    }


    /*
     *  检查所有需要用的模板是否存在（防止生成ETL代码的时候再出现找不到模板的异常）。
     */
    private Ret checkAllEtlCodeTemplatesExist() {

        int absentContents = 0;
        // Cleared first so the failure message shows only text added during this check.
        errInfo.setLength(0);

        // Each missing section adds one; if readFilterBody and WriteConvertFunction are absent,
        // the count is 2 and a failure is returned.
        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "Frame",
                true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "readFilterBody",
                true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "ReadConvertSwitchCase",
                true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "WriteConvertSwitchCase",
                true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "ReadConvertFunction",
                true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(MfConst.CodeTempIds.Parser_Frame, "WriteConvertFunction",
                true, errInfo) ? 0 : 1;

        // Registers this class as a user of the template whether or not any section is missing.
        sourceTemplatePool.regTemplateUsing(MfConst.CodeTempIds.Parser_Frame, this.getClass(), "bca");

        if (absentContents == 0) {
            return Ret.getSuccessRet();
        }
        else {
            return Ret.getFailureRet("缺少模板，无法生成ETL模型代码。\n请查看日志，并检查模板数据库。\n\n%s", errInfo.toString());
        }
    }

    /**
     * Determine the ETL approach to implement the schedule.
     * <p/>
     * 决定实现算法，目前总是Jdbc方式。
     */
    private Const.EtlImplMethod getEtlImplementMode(EtlTableBean stable, EtlTableBean dtable) {
        return Const.EtlImplMethod.Jdbc;
    }


    /** 获得ETL每个阶段的过程名字
     *  动态生成。
     */
    private String getEtlProcName() {

        // Incremented before formatting, so the first call yields etl_subplan_0001 and the tenth
        // etl_subplan_0010; past 9999 the number grows beyond four digits.
        this.etlProcCounter++;
        return String.format("etl_subplan_%04d", etlProcCounter);
    }

    /**
     * Source file build.
     */
    private String make(Ret ret) {

        String wholeClassName = model.getWholeClassName();

        env.put("packageName", Toolfunc.getPackageNameFromWholeName(wholeClassName));
        env.put("className", Toolfunc.getSimpleClassName(wholeClassName, ""));

        Meta_FileDataModel tdm = model.getFileDataModel();

        // At most one of these is non-null; the text-only keys below fall back to an empty string
        // when the model is not a text file.
        Meta_ExcelFileDataModel excelModel = tdm instanceof Meta_ExcelFileDataModel ? (Meta_ExcelFileDataModel) tdm : null;
        Meta_TextFileDataModel txtModel = tdm instanceof Meta_TextFileDataModel ? (Meta_TextFileDataModel) tdm : null;

        env.put("imports", tdm.getImports());

        String s = tdm.getFormatCheckScript();
        // A null or empty check script becomes return true;, so the generated check always passes.
        env.put("fileFormatCheckScript", s == null || s.length() == 0 ? "return true;" : s);
        s = tdm.getRecordCheckScript();
        env.put("recordCheckScript", s == null || s.length() == 0 ? "return true;" : s);

        env.put("auxCodeSource", tdm.getAuxCode());


        env.put("colEdgeSymbol", txtModel == null ? "" : WfRuntimeJavaShell.replaceSpecialSymbol_2_Source(txtModel.getFieldEdgeSymbol()));
        env.put("createTime", Timetool.getSysTimestamp().toString());

        // Holds a Boolean for text models and an empty string otherwise, so the template may see
        // either type under this key.
        env.put("colNamesOnFirstLine", txtModel == null ? "" : txtModel.isColNamesOnFirstLine());


        // readFilter 过滤器脚本
        env.put("readFilterScript", Stringtool.isStringEmpty(tdm.getFilterCondition()) ? "return true;" : tdm.getFilterCondition());


        //----Execute read filter body template process----
        String passReadFilterBody = sourceTemplatePool.makeSource(
                MfConst.CodeTempIds.Parser_Frame, "readFilterBody", env, true, errInfo);

        // The filter body rendered from readFilterScript goes back into env so that the Frame
        // section can embed it.
        env.put("passReadFilterBody", passReadFilterBody);


        //----Conver Switch case build----
        StringBuilder readConvertSwitchBody = new StringBuilder();
        StringBuilder individualReadConvertSources = new StringBuilder();
        StringBuilder writeConvertSwitchBody = new StringBuilder();
        StringBuilder individualWriteConvertSource = new StringBuilder();

        //--> Loop each columns, create convert switch case sub-block code Frame file.
        int i = 0;
        // Columns are processed in the iteration order of the model's column map; that order
        // decides colIdx and the order of the generated cases and functions.
        for (Meta_DbColumn col : tdm.getColumns().values()) {

            MF_FileColumnAttr attr = col.getFileColumnAttr();

            // A column without file attributes gets empty scripts and so produces no read or write
            // code.
            String readConvertScript = attr == null ? "" : attr.getReadTransferScript();
            String writeConvertScript = attr == null ? "" : attr.getWriteTransferScript();

            env.put("colIdx", i + 1);                   // 从1开始
            env.put("colName", col.getSqlName());       // column name.
            env.put("colDataType", col.getSqlTypeName());// 数据类型

            //--> Read convert script
            if (!Stringtool.isStringEmpty(readConvertScript)) {

                // Any occurrence of the substring return counts, so a script like return v.trim();
                // gets both a switch case and a separate ReadConvertFunction whose body is the
                // script, while v.trim() produces only the switch case.
                boolean b = readConvertScript.contains("return");

                env.put("colRead_IndividualFlag", b);  // 含有return关键词则生成独立的转换函数
                env.put("colReadConvertExpress", readConvertScript);

                // The case is rendered from env as it stands, so it sees colIdx, colName,
                // colDataType and the flag and expression set just above.
                String switchCaseSource = sourceTemplatePool.makeSource(
                        MfConst.CodeTempIds.Parser_Frame, "ReadConvertSwitchCase", env, true, errInfo);

                readConvertSwitchBody.append(switchCaseSource);
                //-> Make individual convert function.
                if (b) {
                    // functionBody is shared by the read and write functions and is overwritten
                    // before each render.
                    env.put("functionBody", readConvertScript);
                    String s1 = sourceTemplatePool.makeSource(MfConst.CodeTempIds.Parser_Frame, "ReadConvertFunction", env, true, errInfo);
                    individualReadConvertSources.append(s1);
                }

            }

            //--> Write convert script
            if (!Stringtool.isStringEmpty(writeConvertScript)) {

                // Same rule as for reading: a separate write function is generated only when the
                // script contains return.
                boolean b = writeConvertScript.contains("return");

                env.put("colWrite_IndividualFlag", b); // 含有return关键词则生成独立的转换函数
                env.put("colWriteConvertExpress", writeConvertScript);

                String writeSwitchCaseSource = sourceTemplatePool.makeSource(
                        MfConst.CodeTempIds.Parser_Frame, "WriteConvertSwitchCase", env, true, errInfo);
                writeConvertSwitchBody.append(writeSwitchCaseSource);

                //-> Make individual convert function.
                if (b) {
                    env.put("functionBody", writeConvertScript);
                    String s1 = sourceTemplatePool.makeSource(MfConst.CodeTempIds.Parser_Frame, "WriteConvertFunction", env, true, errInfo);
                    individualWriteConvertSource.append(s1);
                }


            }

            i++;
        }


        // The accumulated pieces are put into env only after the loop, for the Frame section to
        // place.
        env.put("individualReadConvertSources", individualReadConvertSources.toString());
        env.put("colConvertBody", readConvertSwitchBody.toString());
        env.put("writeConvertSwitchBody", writeConvertSwitchBody.toString());
        env.put("individualWriteConvertSource", individualWriteConvertSource.toString());


        //----Fill env fields's values and process code Frame making----
        StringBuilder sourceNew = new StringBuilder();
        // Frame is rendered last because it uses every key set above.
        sourceNew.append(sourceTemplatePool.makeSource(MfConst.CodeTempIds.Parser_Frame, "Frame", env, true, errInfo));

        // ret is marked successful with an empty message.
        ret.setSuccess("");
        return sourceNew.toString();

    }

}
