/*
 * Loads and saves studio settings from config/bstudio.properties under the start directory.
 * basic.* keys are copied into the bean from BStudioConfigBean.getInst(), while debug.* keys,
 * including per-flow run arguments, stay in the PropertiesConfiguration. updateBasicSetting, the
 * save* methods and DebugConfig change only the in-memory configuration, and writeFile must be
 * called to persist them. reload discards memory, re-reads the file if it exists and refills the
 * bean, so unsaved changes are lost. The inner DebugConfig reads and writes the same cfg object as
 * its outer instance.
 */
package com.dormelio.studio;

import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.I_StudioConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Studio配置: 保存在 config/bstudio.properties
 * basic.* 基本设置(装入到 BStudioConfigBean), debug.* 调试设置(每个流程的运行输入参数).
 */
public class BStudioConfig implements I_StudioConfig
{
    static final Log log = LogFactory.getLog();

    /**
     * Shared by the outer class and DebugConfig.
     */
    final PropertiesConfiguration cfg = new PropertiesConfiguration();

    final DebugConfig debugConfig = new DebugConfig();

    public BStudioConfig()
    {
        // With list splitting disabled, a value containing commas, such as a tool path with
        // arguments, stays one string instead of becoming a list; it is set before the file is
        // loaded so the load already follows it.
        cfg.setDelimiterParsingDisabled(true);
        cfg.setFile(new File(Systool.getStartDir(), "config/bstudio.properties"));
        try {
            reload();
        }
        catch (ConfigurationException ex) {
            // A failed load is logged, and construction continues with whatever the bean already
            // holds.
            log.warn("Studio配置装入失败: %s", ex.getMessage());
        }
    }

    public BStudioConfigBean getCfgBean()
    {
        return BStudioConfigBean.getInst();
    }

    public DebugConfig getDebugConfig()
    {
        return debugConfig;
    }

    public void reload() throws ConfigurationException
    {
        cfg.clear();
        // A missing file is not an error: cfg stays empty, and loadConfig keeps the bean's current
        // values as defaults.
        if (cfg.getFile().isFile()) {
            cfg.load();
        }
        loadConfig();
    }

    public boolean loadConfig()
    {
        BStudioConfigBean b = getCfgBean();
        // 未设置的外部工具为空串(配置对话框按串处理)
        b.externalEditor = cfg.getString("basic.externalEditor", b.externalEditor == null ? "" : b.externalEditor);
        b.externalCompareTool = cfg.getString("basic.externalCompareTool", b.externalCompareTool == null ? "" : b.externalCompareTool);
        // Each read falls back to the bean's current value, so a key absent from the file leaves
        // that setting unchanged.
        b.defaultEditingFlowName = cfg.getString("basic." + BStudioConfigBean.fbXml_pa_recentEditFlow, b.defaultEditingFlowName);
        b.propertyNameTextMode = cfg.getBoolean("basic.propertyNameTextMode", b.propertyNameTextMode);
        b.gridEnable = cfg.getBoolean("basic.gridEnable", b.gridEnable);
        b.zipRmiObjects = cfg.getBoolean("basic.zipRmiObjects", b.zipRmiObjects);
        b.detaSaveSerial_4_AutoClearHistory = cfg.getInt("basic.detaSaveSerial_4_AutoClearHistory", b.detaSaveSerial_4_AutoClearHistory);
        b.frameSize = cfg.getString("basic.frameSize", b.frameSize);
        // Unlike the basic settings, this flag falls back to false rather than to its current
        // value.
        debugConfig.alwaysOpenArgInputDialog = cfg.getBoolean("debug.alwaysOpenArgInputDialog", false);
        return true;
    }

    public String getExternalEditor()
    {
        return getCfgBean().externalEditor;
    }

    public String getExternalCompareTool()
    {
        return getCfgBean().externalCompareTool;
    }

    public void saveExternalEditor(String editor)
    {
        getCfgBean().externalEditor = editor;
        updateBasicSetting("externalEditor", editor);
    }

    public void saveExternalCompareTool(String tool)
    {
        getCfgBean().externalCompareTool = tool;
        updateBasicSetting("externalCompareTool", tool);
    }

    public void updateBasicSetting(String key, String val)
    {
        // Stored under "basic." + key; it reaches disk only through writeFile.
        cfg.setProperty("basic." + key, val);
    }

    public boolean writeFile()
    {
        // The flag is copied into cfg here so it is saved along with the other keys.
        cfg.setProperty("debug.alwaysOpenArgInputDialog", debugConfig.alwaysOpenArgInputDialog);
        try {
            // mkdirs creates the config directory on first save; save then writes every key
            // currently in cfg.
            cfg.getFile().getParentFile().mkdirs();
            cfg.save();
            return true;
        }
        catch (ConfigurationException ex) {
            log.error("Studio配置保存失败", ex);
            return false;
        }
    }

    /**
     * 调试设置: 运行流程时的输入参数值, 按流程ID保存
     */
    public class DebugConfig
    {
        public boolean alwaysOpenArgInputDialog;

        String argKey(int flowId, String argName)
        {
            // Flow 12 with argument "date" gives "debug.flow.12.date".
            return "debug.flow." + flowId + "." + argName;
        }

        /** 流程输入参数的缺省值, 用保存过的值覆盖 */
        public WfProperties loadArgInput(int flowId, WfProperties defaults)
        {
            WfProperties args = new WfProperties();
            if (defaults != null) {
                for (WfPropUnit p : defaults.values()) {
                    // Cloning leaves the caller's defaults untouched. A saved value replaces val
                    // as a String while the unit keeps its default type code and serial, so an int
                    // argument saved as "7" comes back as the text "7" with type 'i'.
                    WfPropUnit u = p.clone();
                    String saved = cfg.getString(argKey(flowId, p.key), null);
                    if (saved != null) {
                        u.setVal(saved);
                    }
                    args.put(u.key, u);
                }
            }
            return args;
        }

        public void saveFlowDebugSettings(int flowId, WfProperties args)
        {
            String prefix = "debug.flow." + flowId + ".";
            List<String> old = new ArrayList<String>();
            // getKeys with "debug.flow.12" matches that key and keys below it, such as
            // "debug.flow.12.date", but not "debug.flow.123.date", so only this flow's old
            // arguments are removed.
            for (Iterator<String> it = cfg.getKeys(prefix.substring(0, prefix.length() - 1)); it.hasNext();) {
                // Keys are copied into a list first so properties are not cleared while the key
                // iterator is still in use.
                old.add(it.next());
            }
            for (String k : old) {
                cfg.clearProperty(k);
            }
            for (WfPropUnit p : args.values()) {
                // Values are stored as strings, the form in which loadArgInput later restores
                // them.
                cfg.setProperty(argKey(flowId, p.key), p.getValAsString());
            }
        }
    }
}
