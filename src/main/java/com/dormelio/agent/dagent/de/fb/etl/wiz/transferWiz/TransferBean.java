/*
 * One conversion rule between a source and a target column, holding two Java type names, two
 * column-name patterns and a Velocity expression. checkRuntime compiles the patterns and the
 * expression into transient fields and must run before matches or getRuntimeExpress. matches
 * checks a mapping's type properties and both column names, and getRuntimeExpress renders the
 * expression with ${field} set to the mapping's varName. After deserialization the compiled forms
 * are null until checkRuntime runs again.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz;

import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Templtool;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

/**
 * 定义表单到另一表单的转换表达式
 */
public class TransferBean implements Serializable {
    /**
     * Same value as in TransferBeanSaver. Changing it makes restoring files saved with the old
     * value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 20090527L;

    private String sType;
    private String dType;
    private String sPattern = "*"; // 源字段名pattern
    private String dPattern = "*"; // 目标字段名pattern
    private String express;
    transient Pattern sPatternRegx;
    transient Pattern dPatternRegx;
    transient Template exressTemplate;

    public TransferBean(String sType, String dType, String express) {
        this.sType = sType;
        this.dType = dType;
        this.express = express;
    }

    /**
     * 运行环境检查时刷新 sPatternRegx, dPatternRegx AND exressTemplate
     */
    public void checkRuntime() {
        // Null or empty patterns are not compiled here. matches treats a null compiled pattern as
        // accepting any column name.
        if (sPattern != null && !sPattern.isEmpty()) {
            sPatternRegx = Regxtool.compileRegularX(sPattern, false, false);
        }
        if (dPattern != null && !dPattern.isEmpty()) {
            dPatternRegx = Regxtool.compileRegularX(dPattern, false, false);
        }
        // Cleared so that errInfo holds only what this template build adds.
        errInfo.setLength(0);
        exressTemplate = Templtool.createVelocityTemplate(express, errInfo);
        // A fresh context is needed because the transient field is null after deserialization.
        context = new VelocityContext();
    }

    /**
     * 判断是否匹配 -- 在checkRuntime运行后执行
     */
    public boolean matches(EtlMapBean mapBean, I_WfColumn scol, I_WfColumn tcol) {
        // Exact, case-sensitive checks. For example, a rule int→long passes only if the mapping's
        // varType is "int" and its insertVarType is "long".
        if (!sType.equals(mapBean.getProperties().getPropValAsString("varType"))) {
            return false;
        }
        if (!dType.equals(mapBean.getProperties().getPropValAsString("insertVarType"))) {
            return false;
        }
        // The whole SQL name must match, because the code calls matches, not find.
        if ((sPatternRegx != null && !sPatternRegx.matcher(scol.getSqlName()).matches())) {
            return false;
        }
        if ((dPatternRegx != null && !dPatternRegx.matcher(tcol.getSqlName()).matches())) {
            return false;
        }
        return true;
    }

    StringBuffer errInfo = new StringBuffer();
    /**
     * Shared by every getRuntimeExpress call, whose field entry is overwritten each time.
     */
    transient VelocityContext context = new VelocityContext();

    /**
     * 获得runtime表达式
     */
    public String getRuntimeExpress(EtlMapBean mapBean) {
        // Returns "" while no template is compiled. For example, the expression
        // Numtool.parseFloat(${field}, 0f) with varName price renders as Numtool.parseFloat(price,
        // 0f).
        errInfo.setLength(0);
        context.put("field", mapBean.getProperties().getPropValAsString("varName"));
        return (exressTemplate==null)?"":Templtool.createCodeByTemplate(exressTemplate, context, errInfo);
    }

    public String getSType() {
        return sType;
    }

    public void setSType(String sType) {
        this.sType = sType;
    }

    public String getDType() {
        return dType;
    }

    public void setDType(String dType) {
        this.dType = dType;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getSPattern() {
        return sPattern;
    }

    public void setSPattern(String sPattern) {
        this.sPattern = sPattern;
    }

    public String getDPattern() {
        return dPattern;
    }

    public void setDPattern(String dPattern) {
        this.dPattern = dPattern;
    }

    public Pattern getSPatternRegx() {
        return sPatternRegx;
    }

    public Pattern getDPatternRegx() {
        return dPatternRegx;
    }

    public Template getExressTemplate() {
        return exressTemplate;
    }
}
