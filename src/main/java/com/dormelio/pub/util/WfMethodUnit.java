/*
 * Mutable, serializable method definition attached to a workflow item: name, return type,
 * parameter list and script body. initMethod fills parameters, body and return type from a
 * WfMethodView, and getIdentifier joins name and parameters into the key used to store the method.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 节点/主体/连接上的一个方法：方法名、返回类型、参数表与脚本体。
 * 以 getIdentifier()（如 "onEnter()"）为键保存在 methods 表中。
 */
public class WfMethodUnit implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String methodName;
    public String retType = "void";
    public String args = "";
    public String body = "";

    public WfMethodUnit() {
    }

    public WfMethodUnit(String methodName, String retType) {
        this.methodName = methodName;
        // A null return type becomes "void".
        this.retType = retType == null ? "void" : retType;
    }

    /** 按方法视图初始化参数表与缺省方法体。 */
    public void initMethod(WfMethodView mv) {
        if (mv == null) {
            return;
        }
        // Overwrites args and body; retType changes only when the view gives one, and methodName
        // is never copied.
        this.args = mv.args == null ? "" : mv.args;
        this.body = mv.defBody == null ? "" : mv.defBody;
        if (mv.retType != null) {
            this.retType = mv.retType;
        }
    }

    /** 方法标识，如 "onEnter()"。 */
    public String getIdentifier() {
        // Null args render as "", so "onEnter" with no args gives "onEnter()"; a null name renders
        // as "null".
        return methodName + "(" + (args == null ? "" : args) + ")";
    }

    public String getMethodName() {
        return methodName;
    }

    public String getRetType() {
        return retType;
    }

    public String getArgs() {
        return args;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    @Override
    public WfMethodUnit clone() {
        try {
            // Shallow copy; every field is an immutable String or primitive, so the copy can be
            // changed independently.
            return (WfMethodUnit) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return retType + " " + getIdentifier();
    }
}
