/*
 * Serializable method definition registered by a template, from which WfMethodUnit instances are
 * initialized. It has a no-arg constructor and a getter/setter pair per field, the bean shape
 * XMLEncoder needs. The full constructor turns null args, body and note into "" but stores retType
 * as given; the setters store values as given.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 方法视图：模板（主体/活动）登记的方法定义，节点按它生成 WfMethodUnit。
 * Bean 形式，可用 XMLEncoder 导出。
 */
public class WfMethodView implements Serializable {

    private static final long serialVersionUID = 1L;

    public String methodName;
    public String retType = "void";
    /** 参数表，如 "" 或 "String s,int i"。 */
    public String args = "";
    /** 缺省方法体。 */
    public String defBody = "";
    public String note = "";
    public int dispSerial;

    public WfMethodView() {
    }

    public WfMethodView(String methodName, String retType, String args, String defBody, String note, int dispSerial) {
        this.methodName = methodName;
        this.retType = retType;
        this.args = args == null ? "" : args;
        this.defBody = defBody == null ? "" : defBody;
        this.note = note == null ? "" : note;
        this.dispSerial = dispSerial;
    }

    /** 方法标识，如 "onEnter()"。 */
    public String getIdentifier() {
        // args is used as stored, unlike WfMethodUnit which renders null args as "".
        return methodName + "(" + args + ")";
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getRetType() {
        return retType;
    }

    public void setRetType(String retType) {
        this.retType = retType;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getDefBody() {
        return defBody;
    }

    public void setDefBody(String defBody) {
        this.defBody = defBody;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getDispSerial() {
        return dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    @Override
    public String toString() {
        return retType + " " + getIdentifier();
    }
}
