/*
 * Generates the source files for one workflow activity from code templates and writes them under a
 * directory tree that follows the package names. make() first confirms that every template content
 * it needs exists. It then fills the shared env map with activity-level values and with
 * per-property snippets rendered from the BcaActUtils template. After that it renders each
 * BcaActTemplate content against that map and saves it through saveStringToTextFile_onPkgDir.
 * Template calls all append to the shared errInfo, and any non-empty content stops generation. The
 * overwrite answer and the skipped paths persist across the saves of one instance, and the skipped
 * list is added to the note shown at the end.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BcaMmc_ActSourceMaker {

    final static Log log = LogFactory.getLog();

    /**
     * BcaActTemplate supplies one content per generated file. BcaActUtils supplies the
     * per-property snippets, which must be assembled into env before those file contents are
     * rendered.
     */
    final static String CodeTempId_BcaActTemplate = "BcaActTemplate";
    final static String CodeTempId_BcaActUtils = "BcaActUtils";

    final BStudioApp app = BstudioGlobal.getApp();
    CodeTemplatePool sourceTemplatePool = CodeTemplatePool.getPool();

    /**
     * Argument map passed to every makeSource call. buildActEnv sets the activity keys, each loop
     * pass of buildActPropertySrc overwrites the per-property keys, and the aggregated snippet
     * keys are added after that loop.
     */
    final Map env = new HashMap();

    /**
     * Collects template error text. It is cleared before the template check and again before
     * rendering, so any non-empty value afterwards means some makeSource call in the current phase
     * failed.
     */
    final StringBuffer errInfo = new StringBuffer();
    final WfActRegRt act;
    final String rootPackage;
    final String clsNameLeading;
    final String wsContainer ;
    final String fieldDefClass ;
    final String agentConfigClass;
    final String srcSaveDir ;
    /**
     * Filled on the first call to getPropValMethod.
     */
    final Map<Character,String> propValMethods = new HashMap<Character, String>(); // 根据变量类型指定读取方法的映射表。

    final String encoding ;

    public BcaMmc_ActSourceMaker(WfActRegRt actReg,
                                 String pkgNameLeading,
                                 String clsNameLeading,
                                 String wsContainer,
                                 String varDefClass,
                                 String agentConfigClass,
                                 String srcSaveDir,
                                 String encoding) {
        this.act = actReg;
        this.rootPackage = pkgNameLeading;
        this.clsNameLeading = clsNameLeading;
        this.wsContainer = wsContainer;
        this.fieldDefClass = varDefClass;
        this.agentConfigClass = agentConfigClass;
        // When srcSaveDir is empty, output goes under ./exp/act, relative to the working
        // directory.
        this.srcSaveDir = Stringtool.isStringEmpty(srcSaveDir) ? "./exp/act" : srcSaveDir;
        this.encoding = encoding;
    }


    /**
     * Activity-level template arguments. This must run before buildActPropertySrc and the renders
     * in make(), which read these keys. createTime is taken anew on each call.
     */
    private void buildActEnv() {
        env.put("actLabel", act.getActReg().getActivityName());
        env.put("agentContainerName",wsContainer);
        env.put("classRoot",clsNameLeading ); // 前缀.
        env.put("configClassName", agentConfigClass );
        env.put("createTime", Timetool.getSysTimestamp());
        env.put("fieldDefClass", fieldDefClass);
        env.put("rootPackage", rootPackage);
    }

    // 创建属性相关的代码。
    private void buildActPropertySrc() {
        // treg is passed along with each putVelocityEnvArg call below.
        TlTemplateReg treg = sourceTemplatePool.getTemplateReg(CodeTempId_BcaActUtils, true);
        assert treg != null;

        StringBuffer propVarsDefSrc = new StringBuffer();       // 属性变量定义源代码；
        StringBuffer varsRequestSrc = new StringBuffer();       // 需向运行引擎请求注册变量的代码。
        StringBuffer fetchRequestVarSrc = new StringBuffer();   // 从运行引擎获取已注册变量ID的代码。
        StringBuffer logBeanFieldDef = new StringBuffer();      // 日志Bean的属性。
        StringBuffer logBeanBody = new StringBuffer();          // 日志Bean方法的实现。

        String src;
        // Every property adds a field definition, a log-bean field and a log-bean method snippet.
        // Only properties with live period 'c' also add the two request snippets. For example,
        // with two properties of which one is 'c', propVarsDefSrc gets 2 snippets and
        // varsRequestSrc gets 1.
        for (WfPropertyView v : act.propertyViewList) {

            Templtool.putVelocityEnvArg(treg,"propName",  v.getPropKey(),env);  // 属性名，实际上是java字段名。
            Templtool.putVelocityEnvArg(treg,"propLabel", v.getDispName(),env); // 属性标签，在UI中显示。

            // Converts the property's type char into a type name and picks the matching reader
            // method for the snippet templates.
            Templtool.putVelocityEnvArg(treg,"varType", WfRuntimeJavaShell.getVarTypeStringFromChar(v.getVarType()),env);
            Templtool.putVelocityEnvArg(treg,"getPropValMethod", getPropValMethod(v.getVarType()),env);

            // <1> 属性定义源代码
            // $PropVarsDefSrc$
            src = sourceTemplatePool.makeSource(CodeTempId_BcaActUtils, "propVarDefSrc", env, true, errInfo);
            propVarsDefSrc.append(src);

            // <2> 外部请求变量时的源代码
            // $FetchRequestVarSrc$, $VarsRequestSrc$
            if (v.getLivePeriod() == 'c') { // 只处理流程实例存活周期的属性。
                src = sourceTemplatePool.makeSource(CodeTempId_BcaActUtils, "varsRequestSrc", env, true, errInfo);
                varsRequestSrc.append(src);

                src = sourceTemplatePool.makeSource(CodeTempId_BcaActUtils, "fetchRequestVarSrc", env, true, errInfo);
                fetchRequestVarSrc.append(src);
            }

            // <3> 日志对象
            // $LogBeanFieldDef, $LogBeanBody
            src = sourceTemplatePool.makeSource(CodeTempId_BcaActUtils, "logFieldsSrc", env, true, errInfo);
            logBeanFieldDef.append(src);

            src = sourceTemplatePool.makeSource(CodeTempId_BcaActUtils, "logFieldFuncSrc", env, true, errInfo);
            // Dumps the whole env once per property when debug logging is on.
            if (SGlobal.debugLogEnable)
                log.debug(env);

            logBeanBody.append(src);

        }

        // 填写属性定义源代码。
        Templtool.putVelocityEnvArg(treg,"fieldDefSrc", propVarsDefSrc.toString(), env);
        Templtool.putVelocityEnvArg(treg,"logBeanFieldDef", propVarsDefSrc.toString(),env);

        // 填写请求变量的源代码。
        Templtool.putVelocityEnvArg(treg,"varsRequestSrc", varsRequestSrc.toString(),env);
        Templtool.putVelocityEnvArg(treg,"fetchRequestVarSrc", fetchRequestVarSrc.toString(), env);

        // 填写日志对象的源代码。
        Templtool.putVelocityEnvArg(treg,"logBeanFieldDef", logBeanFieldDef.toString(),env);
        Templtool.putVelocityEnvArg(treg,"logBeanBody", logBeanBody.toString(),env);

    }

    /**
     * Counts missing contents: each checkContentExist call that returns false adds 1. It checks 16
     * contents, 11 from BcaActTemplate and 5 from BcaActUtils. Both templates are registered as
     * used by this class whether or not the check passes. The result is success only when the
     * count is zero; otherwise it is a failure carrying errInfo.
     */
    private Ret checkAllEtlCodeTemplatesExist() {
        // 目前源代码需要从两个模板编号取代码：
        //  - BcaActTemplate(1) ,   BcaActUtils(2) 对应存在。

        int absentContents = 0;

        // Cleared so the failure message holds only this check's findings.
        errInfo.setLength(0);

        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "ActImplement", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "LogBean", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "LogBean.jaxb.index", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "LogViewForm", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "ActDesignForm", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "ActJaxbModel", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "ActJaxbModel.jaxb.index", true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "FieldDef", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "LogViewForm.xml", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "ActDesignForm.xml", true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActTemplate, "Note", true, errInfo) ? 0 : 1;

        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActUtils, "propVarDefSrc", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActUtils, "varsRequestSrc", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActUtils, "fetchRequestVarSrc", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActUtils, "logFieldsSrc", true, errInfo) ? 0 : 1;
        absentContents += sourceTemplatePool.checkContentExist(CodeTempId_BcaActUtils, "logFieldFuncSrc", true, errInfo) ? 0 : 1;

        sourceTemplatePool.regTemplateUsing(CodeTempId_BcaActTemplate,this.getClass(),"pxz");
        sourceTemplatePool.regTemplateUsing(CodeTempId_BcaActUtils,this.getClass(),"pxz");

        if (absentContents == 0) return Ret.getSuccessRet();

        return Ret.getFailureRet("缺少模板，无法生成ETL模型代码。\n请查看日志，并检查模板数据库。\n\n%s", errInfo.toString());
    }

    /**
     * Maps a property type char to a reader method name for the templates. Lower and upper case of
     * i, s, f and b share a method: for example 'I' gives getPropValAsInt. Any other char, such as
     * 'd', falls back to getPropVal.
     */
    private String getPropValMethod(char varType) {
        if (propValMethods.isEmpty()) {
            propValMethods.put('i', "getPropValAsInt");
            propValMethods.put('I', "getPropValAsInt");
            propValMethods.put('s', "getPropValAsString");
            propValMethods.put('S', "getPropValAsString");
            propValMethods.put('f', "getPropValAsFloat");
            propValMethods.put('F', "getPropValAsFloat");
            propValMethods.put('b', "getPropValAsBoolean");
            propValMethods.put('B', "getPropValAsBoolean");
        }

        String method = propValMethods.get(varType);
        return method == null? "getPropVal":method;
    }

    /**
     * Failure result carrying the accumulated errInfo, returned after any render step that
     * reported errors.
     */
    private Ret sourceErrorRet() {
        return Ret.getFailureRet("生成代码失败，无法保存活动代码。\n请查看日志，并检查模板数据库。\n\n%s", errInfo.toString());
    }

    /**
     * Runs the full generation. If a template content is missing, it returns the check's failure
     * before writing anything. Otherwise it returns sourceErrorRet at the first render that leaves
     * errInfo non-empty, and files saved before that point stay on disk.
     */
    public Ret make() {
        Ret check = checkAllEtlCodeTemplatesExist();
        if (!check.isRetSuccess())
            return check;
        // Reset so that only render errors from here on lead to sourceErrorRet.
        errInfo.setLength(0);

        StringBuffer info = new StringBuffer();
        String src, fileName;

        // <1> 环境
        buildActEnv();
        buildActPropertySrc();
        // Errors from all property snippets are checked together here, before any directory or
        // file is created.
        if (errInfo.length() > 0) return sourceErrorRet();

        Filetool.createPaths(srcSaveDir);

        // <2> 存到文件

        //  <2.1> 活动类
        // $RootPackage$.act.$ClassRoot$_Impl
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "ActImplement", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        // For example, clsNameLeading "Foo" and rootPackage "a.b" with the default directory give
        // ./exp/act/a/b/act/Foo_Impl.java.
        fileName =  String.format("%s_Impl.java",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".act", fileName, src, info);

        //  <2.2> 日志Bean    $RootPackage$.logbeans.$ClassRoot$_LogBean  /  jaxb.index
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "LogBean", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_LogBean.java",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".logbeans", fileName, src, info);

        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "LogBean.jaxb.index", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        // The two jaxb.index files share a name but go to different package directories, logbeans
        // and model, so neither replaces the other.
        fileName =  "jaxb.index";
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".logbeans", fileName, src, info);

        //  <2.3> 日志显示   $RootPackage$.logviews.$ClassRoot$_LogViewForm / .form
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "LogViewForm", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_LogViewForm.java",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".logviews", fileName, src, info);

        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "LogViewForm.xml", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_LogViewForm.form",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".logviews", fileName, src, info);

        //  <2.4> 活动界面设计器类   $RootPackage$.design.$ClassRoot$_DesignForm / .form
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "ActDesignForm", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_DesignForm.java",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".design", fileName, src, info);

        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "ActDesignForm.xml", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_DesignForm.form",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".design", fileName, src, info);

        //  <2.6> 活动JAXB VO： $RootPackage$.model.$ClassRoot$_Model / Index
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "ActJaxbModel", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  String.format("%s_Model.java",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".model", fileName, src, info);

        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "ActJaxbModel.jaxb.index", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        fileName =  "jaxb.index";
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage + ".model", fileName, src, info);

        //  <2.9> 变量注册描述： $RootPackage$.$FieldDefClass$
        src = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "FieldDef", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();
        // This file is named after fieldDefClass, not the class prefix, and sits directly in
        // rootPackage.
        fileName =  String.format("%s.java",fieldDefClass);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage, fileName, src, info);

        //  <2.10> 生成说明文件。
        String note = sourceTemplatePool.makeSource(CodeTempId_BcaActTemplate, "Note", env, true, errInfo);
        if (errInfo.length() > 0) return sourceErrorRet();

        // skippedFiles holds "path; " entries, and the 2 passed to reduceLength matches that
        // two-character separator. The note file is saved after this point, so if the note itself
        // is skipped it does not appear in its own list.
        if (skippedFiles.length() > 1) {
            Stringtool.reduceLength(skippedFiles, 2);
            note += "\n\n因文件已存在，本次跳过的文件："+skippedFiles.toString();
        }

        fileName =  String.format("%s_说明.txt",clsNameLeading);
        saveStringToTextFile_onPkgDir(srcSaveDir, rootPackage, fileName, note, info);

        // 显示说明界面。
        TextEditPanel editPanel = new TextEditPanel();
        editPanel.setText(note);
        editPanel.work(app.getMainFrame(), "活动代码生成说明.","txt",false,app.getCenterBounds(900, 600));


        return Ret.getSuccessRet();
    }


    /**
     * Carries the overwrite answer across every save made by this instance, starting at 0.
     * skippedFiles collects the paths that were not written.
     */
    int overwriteOption = 0; // 当文件已存在时的选项。
    StringBuffer skippedFiles = new StringBuffer();

    /**
     * Turns pkg into a subdirectory by replacing dots with the file separator, creates that
     * directory, and writes src in the constructor's encoding. For example, homeDir "./exp/act"
     * and pkg "a.b.logviews" give ./exp/act/a/b/logviews on Unix.
     */
    public void saveStringToTextFile_onPkgDir(String homeDir, String pkg,String fileName,
                                              String src, StringBuffer info) {
        String finalDir = homeDir + File.separator + pkg.replace(".", File.separator);
        Filetool.createPaths(finalDir);

        String absFileName = finalDir + File.separator + fileName;

        boolean writeThisTime = true;
        // When the stored option is 0 or 2, the user is asked and the answer replaces it; any
        // other stored value is reused without asking. The file is then written only if the option
        // is 0 or 1. So a stored 1 overwrites every later existing file without a prompt, and a
        // stored value other than 0, 1 or 2 skips every later one without a prompt.
        if(Filetool.isFileExist(absFileName)) {
            switch (overwriteOption) {
              case 0:
                  overwriteOption =  Wftool.messageOverWriteBoxFmt(app.getMainFrame(),"提醒","文件<%s>已存在。覆盖吗?",absFileName);
                  break;
              case 2:
                  overwriteOption = Wftool.messageOverWriteBoxFmt(app.getMainFrame(),"提醒","文件<%s>已存在。覆盖吗?",absFileName);
                  break;
              default:
                  break;
            }

            // 选项为 0 或 1 时覆盖，否则跳过。
            writeThisTime = (overwriteOption==0||overwriteOption==1);
        }

        if (writeThisTime) {
                Filetool.saveStringToTextFile(absFileName, src, encoding);
                if (SGlobal.debugLogEnable)
                      log.debug("创建文件：%s",absFileName);
        } else {
            // make() appends these paths to the note.
            skippedFiles.append(absFileName).append("; " );
        }
    }


}
