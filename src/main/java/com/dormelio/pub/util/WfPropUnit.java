/*
 * Holds one named variable as a key, a value, a one-character type code and a display serial, and
 * converts between type codes, Java type names and runtime value classes. getVarTypeOfValue maps a
 * value's class to a code, and getVarTypeString maps a code back to a short or fully qualified
 * name, so a unit built from a value can report its type as text. The fields are public, and
 * WfProperties writes them directly as well as through the setters. clone is shallow, so the copy
 * shares the same val object.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 一个属性（变量）：键、值、类型字符与显示序号。
 * 类型字符：s String，i int，l long，f float，d double，b boolean，t java.sql.Timestamp。
 */
public class WfPropUnit implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String key;
    public Object val;
    /**
     * Defaults to 's', which getVarTypeString reports as String, so a unit made by the no-arg
     * constructor reads as a string variable.
     */
    public char varType = 's';
    public int dispSerial;

    public WfPropUnit() {
    }

    public WfPropUnit(String key, Object val, char varType) {
        // The three-argument form leaves the display serial at 0.
        this(key, val, varType, 0);
    }

    public WfPropUnit(String key, Object val, char varType, int dispSerial) {
        this.key = key;
        this.val = val;
        this.varType = varType;
        this.dispSerial = dispSerial;
    }

    public String getKey() {
        return key;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }

    /** 值的字符串形式，null 为 ""。 */
    public String getValAsString() {
        // Returns "" for a null value, so callers can concatenate or compare without a null check.
        return val == null ? "" : val.toString();
    }

    public char getVarType() {
        return varType;
    }

    public void setVarType(char varType) {
        this.varType = varType;
    }

    public int getDispSerial() {
        return dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    /** 类型的简短名，如 "String"、"int"。 */
    public String getVarTypeAsString() {
        return getVarTypeString(varType, false);
    }

    /** 类型的完整名，如 "java.lang.String"、"int"、"java.sql.Timestamp"。 */
    public String getWholeVarTypeString() {
        return getVarTypeString(varType, true);
    }

    /** 类型字符对应的类型名；未知字符按 String。 */
    public static String getVarTypeString(char varType, boolean whole) {
        // Lower-casing first makes 'I' and 'i' both give "int"; any unlisted code, including 's',
        // falls through to the String names.
        switch (Character.toLowerCase(varType)) {
        case 'i':
            return "int";
        case 'l':
            return "long";
        case 'f':
            return "float";
        case 'd':
            return "double";
        case 'b':
            return "boolean";
        case 't':
            return whole ? "java.sql.Timestamp" : "Timestamp";
        default:
            return whole ? "java.lang.String" : "String";
        }
    }

    /** 由值的类推断类型字符。 */
    public static char getVarTypeOfValue(Object val) {
        // Short and Byte are widened into the int code; a null value matches no instanceof test
        // and ends as 's'.
        if (val instanceof Integer || val instanceof Short || val instanceof Byte) {
            return 'i';
        }
        if (val instanceof Long) {
            return 'l';
        }
        if (val instanceof Float) {
            return 'f';
        }
        // BigDecimal is reported with the double code.
        if (val instanceof Double || val instanceof java.math.BigDecimal) {
            return 'd';
        }
        if (val instanceof Boolean) {
            return 'b';
        }
        // Any java.util.Date subclass, such as java.sql.Timestamp, gives 't'.
        if (val instanceof java.util.Date) {
            return 't';
        }
        return 's';
    }

    @Override
    public WfPropUnit clone() {
        try {
            return (WfPropUnit) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        // For key "age", type 'i' and value 5 this gives "age(i)=5".
        return key + "(" + varType + ")=" + val;
    }
}
