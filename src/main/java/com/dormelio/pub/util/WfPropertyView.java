/*
 * Describes how one variable is defined for editing: its key, display name, type code, default,
 * validity condition, live period, edit style, render info and several flags. The full constructor
 * stores its arguments, turns the edit-style name into an EditStyleDef and then calls fixNummValue
 * to replace nulls and blank codes; the no-arg constructor and the setters do not normalise.
 * renderInfo is parsed on demand into combo-box options or check-box texts. equals compares every
 * field, so a copy made with clone can be edited and then checked for changes. getK1 and getK2
 * expose the key and display name to I_DupKeyMap.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.collections.StringEntryMap;
import com.dormelio.pub.pif.I_DupKeyMap;

import java.io.Serializable;

/**
 * 属性视图：模板（主体/活动）或情景变量对一个属性的定义：键、显示名、类型、缺省值、
 * 存活周期、编辑方式等。属性表按它选择编辑器。Bean 形式，可用 XMLEncoder 导出。
 * 在双键映射中 K1 为属性键，K2 为显示名。
 */
public class WfPropertyView implements Serializable, Cloneable, I_DupKeyMap.I_DupKeyItem<String, String> {

    private static final long serialVersionUID = 1L;

    /** 编辑方式。 */
    public enum EditStyleDef {
        /**
         * Matched by name, ignoring case, in getEditStyleDef, so renaming a constant changes which
         * stored names resolve to it.
         */
        TextField, ComboBox, EditableComboBox, CheckBox, PluginDialog, Password, StylePlugin
    }

    private String propKey;
    private int dispSerial;
    private String dispName;
    /** 标记字符：'s' 为情景变量，模板登记的属性为 ' '。 */
    private char markSync = ' ';
    /**
     * Same default as WfPropUnit, which getVarTypeString reports as String.
     */
    private char varType = 's';
    private String defVal = "";
    private String validCondition = "";
    private boolean notifyBindEnable;
    private boolean setable = true;
    /** 存活周期：'s' 状态（随实例保存），'c' 控制。 */
    private char livePeriod = 'c';
    /** 显示信息：下拉框的选项 "k=v;k=v"，或复选框的 "text=..;true=..;false=.."。 */
    private String renderInfo = "";
    private EditStyleDef editStyle = EditStyleDef.TextField;
    private String editStyleCustomPlugin = "";
    /** 编辑插件信息：PluginDialog 方式下的插件类名。 */
    private String editPluginInfo = "";
    private boolean runtimeCheckEnable;
    private boolean optionalFlag4Children;
    private String note = "";
    private boolean reservedFlag;
    /** 定义此属性的活动模板。 */
    private String defActTempl = "";

    /**
     * Leaves every field at its initializer, so propKey and dispName start as null until they are
     * set or fixNummValue turns them into "".
     */
    public WfPropertyView() {
    }

    public WfPropertyView(String propKey, int dispSerial, String dispName, char markSync, char varType,
            String defVal, String validCondition, boolean notifyBindEnable, boolean setable, char livePeriod,
            String renderInfo, String editStyleId, String editStyleCustomPlugin, String editPluginInfo,
            boolean runtimeCheckEnable, boolean optionalFlag4Children, String note, boolean reservedFlag) {
        this.propKey = propKey;
        this.dispSerial = dispSerial;
        this.dispName = dispName;
        this.markSync = markSync;
        this.varType = varType;
        this.defVal = defVal;
        this.validCondition = validCondition;
        this.notifyBindEnable = notifyBindEnable;
        this.setable = setable;
        this.livePeriod = livePeriod;
        this.renderInfo = renderInfo;
        // The style arrives as a name; an unknown or blank name falls back to TextField rather
        // than failing.
        this.editStyle = getEditStyleDef(editStyleId);
        this.editStyleCustomPlugin = editStyleCustomPlugin;
        this.editPluginInfo = editPluginInfo;
        this.runtimeCheckEnable = runtimeCheckEnable;
        this.optionalFlag4Children = optionalFlag4Children;
        this.note = note;
        this.reservedFlag = reservedFlag;
        // Runs last so it sees every argument; for example, a null defVal becomes "" and a varType
        // of ' ' becomes 's'.
        fixNummValue();
    }

    /** 按名称取编辑方式；空或未知的名称为 TextField。 */
    public static EditStyleDef getEditStyleDef(String id) {
        if (id == null || id.trim().length() == 0) {
            return EditStyleDef.TextField;
        }
        for (EditStyleDef d : EditStyleDef.values()) {
            // The id is trimmed and compared ignoring case, so " combobox " yields ComboBox.
            if (d.name().equalsIgnoreCase(id.trim())) {
                return d;
            }
        }
        return EditStyleDef.TextField;
    }

    /** 把 null 值换成缺省值（空串、TextField、类型 's'、周期 'c'）。 */
    public void fixNummValue() {
        if (propKey == null) propKey = "";
        if (dispName == null) dispName = "";
        if (defVal == null) defVal = "";
        if (validCondition == null) validCondition = "";
        if (renderInfo == null) renderInfo = "";
        if (editStyle == null) editStyle = EditStyleDef.TextField;
        if (editStyleCustomPlugin == null) editStyleCustomPlugin = "";
        if (editPluginInfo == null) editPluginInfo = "";
        if (note == null) note = "";
        if (defActTempl == null) defActTempl = "";
        // A char field cannot be null, so the unset value 0 and a space are both treated as
        // missing.
        if (varType == 0 || varType == ' ') varType = 's';
        if (livePeriod == 0 || livePeriod == ' ') livePeriod = 'c';
    }

    /** 下拉框的选项（键=显示值），取自 renderInfo。 */
    public StringEntryMap getVarEnumOnCombox() {
        StringEntryMap m = new StringEntryMap();
        // renderInfo is handed to SimpleStringMapComposer with ';' as the separator, and each
        // resulting pair becomes one option.
        SimpleStringMapComposer c = new SimpleStringMapComposer(renderInfo, ";", false);
        for (java.util.Map.Entry<String, String> e : c.getMap().entrySet()) {
            // "a" 与 "a=" 都以键本身为显示值
            m.put(e.getKey(), e.getValue().length() == 0 ? e.getKey() : e.getValue());
        }
        return m;
    }

    /** 复选框的文字与真/假值，取自 renderInfo 的 text/true/false。 */
    public CheckBoxEnums getValEnumsOnCheckbox() {
        SimpleStringMapComposer c = new SimpleStringMapComposer(renderInfo, ";", true);
        // dispName, "true" and "false" are passed as the fallbacks for the text, true and false
        // entries, so with none of them present the box is labelled with the display name and uses
        // the values "true" and "false".
        return new CheckBoxEnums(c.getVal("text", dispName), c.getVal("true", "true"), c.getVal("false", "false"));
    }

    /** 复选框的文字与真/假两个值。 */
    public static class CheckBoxEnums implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String text;
        private final String trueVal;
        private final String falseVal;

        public CheckBoxEnums(String text, String trueVal, String falseVal) {
            this.text = text;
            this.trueVal = trueVal;
            this.falseVal = falseVal;
        }

        public String getText() {
            return text;
        }

        public String getTrueVal() {
            return trueVal;
        }

        public String getFalseVal() {
            return falseVal;
        }
    }

    /** PluginDialog 方式下的插件类名。 */
    public String getEditorPlugin() {
        // Returns editPluginInfo, the same value as getEditPluginInfo.
        return editPluginInfo;
    }

    /** 存活周期的中文名。 */
    public String getLivePeriodString() {
        // Only 's' reads as the state period; 'c' and any other code read as control.
        return livePeriod == 's' ? "状态" : "控制";
    }

    /** 类型的完整名，如 "java.lang.String"。 */
    public String getWholeVarTypeString() {
        // Delegates to WfPropUnit, so an unknown type code is shown as java.lang.String.
        return WfPropUnit.getVarTypeString(varType, true);
    }

    /**
     * getK1 and getK2 supply the two keys for I_DupKeyMap: the property key first, the display
     * name second.
     */
    public String getK1() {
        return propKey;
    }

    public String getK2() {
        return dispName;
    }

    /* ---- bean properties ---- */

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public int getDispSerial() {
        return dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    public String getDispName() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public char getMarkSync() {
        return markSync;
    }

    public void setMarkSync(char markSync) {
        this.markSync = markSync;
    }

    public char getVarType() {
        return varType;
    }

    public void setVarType(char varType) {
        this.varType = varType;
    }

    public String getDefVal() {
        return defVal;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    public String getValidCondition() {
        return validCondition;
    }

    public void setValidCondition(String validCondition) {
        this.validCondition = validCondition;
    }

    public boolean isNotifyBindEnable() {
        return notifyBindEnable;
    }

    public void setNotifyBindEnable(boolean notifyBindEnable) {
        this.notifyBindEnable = notifyBindEnable;
    }

    public boolean isSetable() {
        return setable;
    }

    public void setSetable(boolean setable) {
        this.setable = setable;
    }

    public char getLivePeriod() {
        return livePeriod;
    }

    public void setLivePeriod(char livePeriod) {
        this.livePeriod = livePeriod;
    }

    public String getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(String renderInfo) {
        this.renderInfo = renderInfo;
    }

    public EditStyleDef getEditStyle() {
        return editStyle;
    }

    public void setEditStyle(EditStyleDef editStyle) {
        this.editStyle = editStyle;
    }

    public String getEditStyleCustomPlugin() {
        return editStyleCustomPlugin;
    }

    public void setEditStyleCustomPlugin(String editStyleCustomPlugin) {
        this.editStyleCustomPlugin = editStyleCustomPlugin;
    }

    public String getEditPluginInfo() {
        return editPluginInfo;
    }

    public void setEditPluginInfo(String editPluginInfo) {
        this.editPluginInfo = editPluginInfo;
    }

    public boolean isRuntimeCheckEnable() {
        return runtimeCheckEnable;
    }

    public void setRuntimeCheckEnable(boolean runtimeCheckEnable) {
        this.runtimeCheckEnable = runtimeCheckEnable;
    }

    public boolean isOptionalFlag4Children() {
        return optionalFlag4Children;
    }

    public void setOptionalFlag4Children(boolean optionalFlag4Children) {
        this.optionalFlag4Children = optionalFlag4Children;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isReservedFlag() {
        return reservedFlag;
    }

    public void setReservedFlag(boolean reservedFlag) {
        this.reservedFlag = reservedFlag;
    }

    public String getDefActTempl() {
        return defActTempl;
    }

    public void setDefActTempl(String defActTempl) {
        this.defActTempl = defActTempl;
    }

    @Override
    public WfPropertyView clone() {
        try {
            // Every field is a primitive, a string or an enum constant, so the shallow copy can be
            // edited without touching the original it is later compared against.
            return (WfPropertyView) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static boolean eq(Object a, Object b) {
        // Null-aware comparison: two nulls are equal, and a null never equals a non-null.
        return a == null ? b == null : a.equals(b);
    }

    /** 所有定义项都相同时相等（用于判断编辑后是否有改动）。 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WfPropertyView)) {
            return false;
        }
        WfPropertyView v = (WfPropertyView) o;
        // All nineteen fields take part, including dispSerial and note, so moving a property or
        // editing its note counts as a change.
        return eq(propKey, v.propKey) && dispSerial == v.dispSerial && eq(dispName, v.dispName)
                && markSync == v.markSync && varType == v.varType && eq(defVal, v.defVal)
                && eq(validCondition, v.validCondition) && notifyBindEnable == v.notifyBindEnable
                && setable == v.setable && livePeriod == v.livePeriod && eq(renderInfo, v.renderInfo)
                && editStyle == v.editStyle && eq(editStyleCustomPlugin, v.editStyleCustomPlugin)
                && eq(editPluginInfo, v.editPluginInfo) && runtimeCheckEnable == v.runtimeCheckEnable
                && optionalFlag4Children == v.optionalFlag4Children && eq(note, v.note)
                && reservedFlag == v.reservedFlag && eq(defActTempl, v.defActTempl);
    }

    @Override
    public int hashCode() {
        // Uses only propKey and varType, both of which equals also compares, so equal views always
        // share a hash code.
        return (propKey == null ? 0 : propKey.hashCode()) * 31 + varType;
    }

    @Override
    public String toString() {
        // For key "age", display name "Age" and type 'i' this gives "age(Age,i)".
        return propKey + "(" + dispName + "," + varType + ")";
    }
}
