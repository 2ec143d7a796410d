/*
 * Generates the Java source of an ETL data-flow model by filling named code templates from the
 * single env map. action first checks that every required template exists, then make runs three
 * steps in order. makeEnvSource derives source-to-target table flows and connection aliases,
 * makeSessionSource expands per-alias connection fragments, and makeSubPlansSource expands one
 * procedure plus one call snippet per flow. The ETL_FRAME template then merges these pieces. All
 * steps share env and errInfo, and env keys are overwritten just before each expansion, so a
 * template sees whatever was put last. Any message left in errInfo makes the whole run fail.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.agent.dagent.etl.model.EtlColPortID;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferPortID;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.Entry;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * ETL数据流模型转换为Java实现源码
 * 
 */
public class EtlSourceMaker {
  
  //主类中使用的模板范围
  //    框架：ETL.FRAME
  //    函数：ETL.FUNC
  //    子函数构造项：ETL.ITEM
  
  private class VarAttr {
    /**
     * varName is the variable the generated code reads a source column into; varType is the Java
     * type returned by the JDBC field-attribute lookup for that column, not the model's own type
     * string.
     */
    final String varName, varType;
    VarAttr(String varName, String varType) {
      this.varName = varName;
      this.varType = varType;
    }
  }
  
  /**
   * env is the only input to every template expansion; keys set for one table pair stay in it
   * until overwritten, so conditional puts can leave values from an earlier pair.
   */
  static final Log log = LogFactory.getLog();
  final CodeTemplatePool sourceTemplatePool = CodeTemplatePool.getPool();
  final Map<String, Object> env = new HashMap<>();
  /**
   * errInfo gathers messages from the template existence check and every makeSource call; it is
   * cleared only at the start of checkAllEtlCodeTemplatesExist, so one action run accumulates into
   * it.
   */
  final StringBuffer errInfo = new StringBuffer();
  // 源头数据
  // -----------------------------------------------------------------------------
  final EtlDataModel model;
  /**
   * Properties bound as "me.<prop>" resolve against this node in getNodeProp.
   */
  final WfNodeRt         wfNode;
  /**
   * Taken from wfNode.flowBuild; getNodeProp uses it to find other nodes by name for
   * "<node>.<prop>" bindings.
   */
  final WfFlowBuildRt fvb;

  // 处理的临时数据
  // -----------------------------------------------------------------------------
  /** 源表-目标表流向列表 */
  List<Entry<Integer, Integer>> tableFlowList = new UniqueArrayList();

  /** etlXXXProc 函数序列 */
  int etlProcCounter = 0;

  // 结果数据
  // -----------------------------------------------------------------------------

  Map<String, VarAttr> tempVarsOnEtl = new HashMap<>();

  // -----------------------------------------------------------------------------

  /** EtlSourceMaker 构造方法 */
  public EtlSourceMaker(EtlDataModel model, WfNodeRt wfNode) {
    this.model = model;
    this.wfNode = wfNode;
    // wfNode must not be null, because its flowBuild is read here.
    this.fvb = wfNode.flowBuild;
  }

  /**
   * 生成 ETL Java代码
   */
  public String action(Ret ret) {
    // 重置
    etlProcCounter = 0;

    // 检查代码模板
    Ret checkRet = checkAllEtlCodeTemplatesExist();
    // Only the counter is reset above; env and tableFlowList keep what an earlier run put in them.
    // Generation runs only when no template is missing; otherwise the check's failure is copied
    // into the caller's ret and null is returned.
    if (checkRet.isRetSuccess()) {
      return make(ret);
    } else {
      ret.copyFrom(checkRet);
      return null;
    }
  }

  /**
   * Sets the env keys the insert side of etlFunction_jdbc uses; targetCols and targetQuestions
   * must already be comma-joined by prepareTargetCols.
   */
  private void buildInsertEnv(EtlTableBean dtable, String targetCols, String targetQuestions, String targetOfSets) {
    env.put("sourceOnSetFields", targetOfSets.toString());

    // Example: table "s.t", cols "a,b", questions "?,?" gives "insert into s.t (a,b) values
    // (?,?)".
    String insertSql = String.format("insert into %s (%s) values (%s)",
        dtable.getSchemaPrefixedTableName(),
        targetCols.toString(), targetQuestions.toString());
    env.put("insertSQL", insertSql);

    env.put("targetTableId", dtable.getTableId());
    env.put("targetCols", targetCols.toString());
    env.put("seizeSymbols", targetQuestions.toString());
    env.put("defaultTargetTableName", dtable.getSchemaPrefixedTableName());

    // File-table targets also get a meta id and file name, and append mode is the negation of
    // clearBeforeLoad, so clearBeforeLoad "true" yields append mode false.
    if (dtable.getDbObjType() == DbConst.DbObjType.FileTable) {
      env.put("destTableMetaId", dtable.checkFileTableAttr().getFileTableMetaId());
      env.put("destFileName", dtable.getProperties().getPropValAsString("fileName"));
      boolean clearBeforeLoad = Numtool.parseBoolean(dtable.getProperties().getPropValAsString("clearBeforeLoad"));
      env.put("destFileNameAppendMode", !clearBeforeLoad);
    }
    

  }

  /**
   * wantedCols must already be filled by prepareQueryOutCols, since its order fixes the SELECT
   * column order the generated getters index into.
   */
  private void buildQueryEnv(EtlTableBean stable, List<String> wantedCols, String selectWhere) {
    String outCols = Stringtool.mergeStringFromList(wantedCols, ",");
    stable.getAliasX();
    String tableName = stable.getSchemaPrefixedTableName();
    String queryCriteria = stable.getProperties().getPropValAsString("criteria");
    // selectWhere is appended directly after the table name, so it must be empty or start with a
    // space; example: [a,b], table s.t, "" gives "select a,b from s.t".
    String sql = String.format("select %s from %s%s", outCols, stable.getSchemaPrefixedTableName(), selectWhere);
    // Prefixes each SQL line with "    // " so the statement can sit as a comment inside the
    // generated source.
    String commentSQL = Stringtool.addLineLeadingString(sql, "    // ");
    env.put("querySQL", sql);
    env.put("commentSQL", commentSQL);
    env.put("sourceTableId", stable.getTableId());
    env.put("outCols", outCols);
    env.put("defaultSourceTableName", tableName);
    // The "criteria" property is passed separately to the template and does not enter querySQL.
    env.put("defaultQueryCriteria", queryCriteria);
    
    // Only file-table sources get the meta id and file name keys.
    if (stable.getDbObjType() == DbConst.DbObjType.FileTable) {
      env.put("sourceTableMetaId", stable.checkFileTableAttr().getFileTableMetaId());
      env.put("sourceFileName", stable.getProperties().getPropValAsString("fileName"));
    }

  }

  // check
  /**
   * 检查模板是否齐备
   * <p>必要时，进行提示信息</p> 
   */
  private Ret checkAllEtlCodeTemplatesExist() {
    // Counts missing templates; every check runs even after a miss, so errInfo lists all missing
    // templates, not only the first.
    int absentContents = 0;

    errInfo.setLength(0);
    absentContents += sourceTemplatePool.checkContentExist("ETL.FRAME", "ETL_FRAME", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.FUNC", "etlFunction_jdbc", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.FUNC", "etlFunction_sql", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "assertConnectNotNull", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "callEtlSubPlan", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "closeSession", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "sessionFatoryDefine", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "sessionFatoryInit", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "getJdbcConnection", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "getFromJdbc", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "getFromJdbc_encodingTran", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "getFromJdbc_byCharSet", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.ITEM", "setToJdbc", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.SQL", "Insert", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.SQL", "Select", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.SQL", "Delete", true, errInfo) ? 0 : 1;
    absentContents += sourceTemplatePool.checkContentExist("ETL.SCRIPT.ITEM", "GET_DYN_EXPR_VALUE", true, errInfo) ? 0 : 1;
    
    // Usage registration for these four scopes runs whether or not any template was missing.
    sourceTemplatePool.regTemplateUsing("ETL.FRAME", this.getClass(), "pxz");
    sourceTemplatePool.regTemplateUsing("ETL.FUNC", this.getClass(), "pxz");
    sourceTemplatePool.regTemplateUsing("ETL.ITEM", this.getClass(), "pxz");
    sourceTemplatePool.regTemplateUsing("ETL.SCRIPT.ITEM", this.getClass(), "pxz");

    if (absentContents == 0) {
      return Ret.getSuccessRet();
    } else {
      // errInfo is passed as the argument for the %s placeholder in the message.
      return Ret.getFailureRet("缺少模板，无法生成ETL模型代码。"
          + "\n请查看日志，并检查模板数据库。"
          + "\n\n%s", errInfo.toString());
    }
  }

  // 工具方法
  // -----------------------------------------------------------------------------
  /**
   * 构造并写入一个ETL过程实现的 Java源码 段 （表级）
   */
  private String createOneEtlProc_onJDBC(String targetPackageName, String targetClassName,
                                 int subPlanId, String etlProcName, 
                                 EtlTableBean stable, EtlTableBean dtable) {
    // Builds one procedure for one source/target pair. The order matters: prepareQueryOutCols
    // fills wantedCols before buildQueryEnv builds the SELECT, and prepareTargetCols fills the
    // three builders before buildInsertEnv builds the INSERT. All of them write into env before
    // etlFunction_jdbc expands.
    StringBuilder sourceNew = new StringBuilder();

    //target transform in
    env.put("destHdcAlias", dtable.getAlias());
    env.put("destTableName", dtable.getSchemaPrefixedTableName());
    env.put("destPartition", dtable.getProperties().getPropValAsString("partition"));
    
    //sub plan setting
    env.put("subPlanId", subPlanId);
    env.put("etlFuncName", etlProcName);

    //source transform out
    env.put("sourceHdcAlias", stable.getAlias());
    env.put("sourceTableName", stable.getSchemaPrefixedTableName());
    env.put("sourcePartition", stable.getProperties().getPropValAsString("partition"));

    //source record check
    String recordCheck = stable.getProperties().getPropValAsString("recordCheckSrc");
    // An empty or absent recordCheckSrc becomes "return true;", so the generated record check
    // accepts every row.
    env.put("readCheck_Body", (recordCheck == null || recordCheck.length() == 0) ? "return true;" : recordCheck);

    // 从结果集中查询的字段
    List<String> wantedCols = new ArrayList<>();
    prepareQueryOutCols(stable, wantedCols);
    
    // Its result is appended right after the table name in the SELECT built by buildQueryEnv.
    String selectWhere = prepareQueryCriteria(stable);
    
    // Must run before expansion so clearBeforeLoad reflects this target table.
    prepareClear(dtable);
    
    buildQueryEnv(stable, wantedCols, selectWhere);

    //target transform in
    StringBuilder targetCols = new StringBuilder();
    StringBuilder targetQuestions = new StringBuilder();
    StringBuilder targetOfSets = new StringBuilder();
    prepareTargetCols(dtable, targetCols, targetQuestions, targetOfSets);

    buildInsertEnv(dtable, targetCols.toString(), targetQuestions.toString(), targetOfSets.toString());

    
    //source new
    sourceNew.append(sourceTemplatePool.makeSource("ETL.FUNC","etlFunction_jdbc", env, true, errInfo));
    
    return sourceNew.toString();
  }
  
  private String createOneEtlProc_onSql(String targetPackageName, String targetClassName,
      String etlProcName, 
      EtlTableBean stable, EtlTableBean dtable) {
    return null;
  }
  
  private Const.EtlImplMethod getEtlImplementMode(EtlTableBean stable, EtlTableBean dtable) {
    return Const.EtlImplMethod.Jdbc;
  }
  
  /**
   * Example: id 3, source alias "src" table "a.b", target alias "dst" table "c" gives
   * "etl_subplan_0003_src_a_b_to_dst_c"; %04d pads to four digits, and larger ids print in full.
   */
  private String getEtlProcName(int subPlanId, EtlTableBean stable, EtlTableBean dtable) {
    String procName = String.format("etl_subplan_%04d_%s_%s_to_%s_%s", 
                                    subPlanId,
                                    stable.getAlias(),
                                    stable.getTableName(), 
                                    dtable.getAlias(),
                                    dtable.getTableName());
    // Dots, colons and parentheses become underscores so they do not appear in the generated
    // method name.
    return procName.replace('.', '_').replace(':', '_').replace('(', '_').replace(')', '_');
  }
  
  // etl sub function name counter
  private int getNextEtlProcId() {
    return ++etlProcCounter;
  }

  /**
   * 按绑定变量名寻址节点属性
   */
  private WfPropUnit getNodeProp(String bindVarName) {
    // "me.x" reads property x of wfNode; the substring drops the three-character "me." prefix, so
    // "me.a.b" looks up "a.b".
    if (bindVarName.startsWith("me.")) {
      // ME属性绑定
      return wfNode.properties.getPropUnit(bindVarName.substring(3));
    } else {
      // 其他节点：<节点>.<属性>
      List<String> parts = Stringtool.split(bindVarName, '.');
      // Only exactly "<node>.<prop>" is accepted; "a" or "a.b.c" return null, as does an unknown
      // node name.
      if (parts.size() != 2) return null;

      WfNodeRt node = fvb.getNode(parts.get(0));
      if (node == null)return null;
      
      return node.properties.getPropUnit(parts.get(1));
    }
  }

  // 主控流程
  // -----------------------------------------------------------------------------

  /**
   * 整流程驱动
   */
  private String make(Ret ret) {
    // 环境表对象生成
    List<String> aliasList = new UniqueArrayList();
    // Must run first: it fills tableFlowList, which makeSubPlansSource iterates, and aliasList,
    // which makeSessionSource iterates.
    makeEnvSource(aliasList);
    
    //数据库联接相关辅助函数生成
    makeSessionSource(aliasList);

    // 数据流程Make
    StringBuilder callSubPlansSource =new StringBuilder();
    StringBuilder subPlanFuncBody = new StringBuilder();
    makeSubPlansSource(callSubPlansSource, subPlanFuncBody);

    //function body
    StringBuilder sourceNew = new StringBuilder();
    env.put("etlFunctionSource", subPlanFuncBody.toString());
    env.put("callEtlFuncSource", callSubPlansSource.toString());
    // Counts every flow, including any whose generated body turned out empty.
    env.put("totalProcedures", tableFlowList.size());

    // batchSize is passed as the raw property value, not converted to a string or number.
    env.put("batchSize", model.getProperties().getPropVal("batchSize"));

    
    //whole content
    sourceNew.append(sourceTemplatePool.makeSource("ETL.FRAME","ETL_FRAME", env, true, errInfo));
    // errInfo here holds messages from every expansion in this run, so a failure in any fragment
    // rejects the whole result even though the frame was produced.
    if (errInfo.length() > 0) {
      ret.setFailure(errInfo.toString());
      return null;
    }
    
    ret.setSuccess("");
    return sourceNew.toString();
  }

  private void makeEnvSource(List<String> aliasList) {
    // 生成 TableFlowList
    for (EtlMapBean mb : model.getEtlMapBeans().values()) {
      // Only maps with column ports on both ends define a table flow; the casts below rely on this
      // check.
      if (Detools.isColPort(mb.getSourcePortType()) && Detools.isColPort(mb.getTargetPortType())) {
        EtlColPortID sbean = (EtlColPortID)mb.getSourcePortID();
        EtlColPortID tbean = (EtlColPortID)mb.getTargetPortID();
        Entry<Integer, Integer> e = new Entry(sbean.getTableId(), tbean.getTableId());
        tableFlowList.add(e);
      }
    }

    // Aliases come from every table in the model, including tables in no flow.
    for (EtlTableBean tb : model.getEtlTableBeans().values()) {
      aliasList.add(tb.getAlias());
    }
    
    env.put("destPackageName", model.getTargetPackageName());
    env.put("className", model.getTargetClassName());
    
    env.put("transactionEnable", model.getProperties().getPropValAsBoolean("transactionEnable"));
    env.put("initSource", model.getProperties().getPropValAsString("initSource"));
    env.put("closeSource", model.getProperties().getPropValAsString("closeSource"));
    
    env.put("importText", model.getProperties().getPropValAsString("imports"));
    env.put("auxCode", model.getProperties().getPropValAsString("auxCode"));

    env.put("exlogClass", model.getProperties().getPropValAsString("exlogClass"));
    env.put("recordErrorPolicy", model.getProperties().getPropValAsString("recordErrorPolicy"));
    
    StringBuilder aliases = new StringBuilder();
    for (String alias: aliasList) {
      // Example aliases [a, (FileTable), b] give "a","b" with quotes; file-table aliases are left
      // out of this array but remain in aliasList for the session fragments.
      if ("(FileTable)".equals(alias)) continue;
      aliases.append("\"").append(alias).append("\",");
    }
    // Drops the trailing comma; with no alias the value is an empty string.
    if (aliases.length() > 0) {
      aliases.setLength(aliases.length()-1);
    }
    env.put("hdcAliasArray", aliases.toString());
  }
  
  /**
   * For each alias, hdcAlias is set and five fragments are expanded, so every fragment list
   * follows the same alias order.
   */
  private void makeSessionSource(List<String> aliasList) {
    StringBuilder sessionFatoryDefineSource = new StringBuilder();
    StringBuilder sessionFactoryInitSource = new StringBuilder();
    StringBuilder getJdbcConnectionSource = new StringBuilder();
    StringBuilder closeSessionSource = new StringBuilder();
    StringBuilder assertConnectNotNullSource = new StringBuilder();
    
    for (String alias: aliasList) {
      env.put("hdcAlias", alias);
      sessionFatoryDefineSource.append(sourceTemplatePool.makeSource("ETL.ITEM", "sessionFatoryDefine", env, true, errInfo));
      sessionFactoryInitSource.append(sourceTemplatePool.makeSource("ETL.ITEM", "sessionFatoryInit", env, true, errInfo));
      getJdbcConnectionSource.append(sourceTemplatePool.makeSource("ETL.ITEM", "getJdbcConnection", env, true, errInfo));
      closeSessionSource.append(sourceTemplatePool.makeSource("ETL.ITEM", "closeSession", env, true, errInfo));
      assertConnectNotNullSource.append(sourceTemplatePool.makeSource("ETL.ITEM", "assertConnectNotNull", env, true, errInfo));
    }
    
    env.put("sessionFatoryDefineSource", sessionFatoryDefineSource.toString());
    env.put("sessionFactoryInitSource", sessionFactoryInitSource.toString());
    env.put("getJdbcConnectionSource", getJdbcConnectionSource.toString());
    env.put("closeSessionSource", closeSessionSource.toString());
    env.put("assertConnectNotNullSource", assertConnectNotNullSource.toString());
  }

  private void makeSubPlansSource(StringBuilder callSubPlansSource, StringBuilder subPlanFuncBody) {
    // One procedure per flow, in list order; the table ids come from the flow entry.
    for (Entry<Integer, Integer> flow : tableFlowList) {
      String procBody = "";
      
      EtlTableBean stable = model.getEtlTableBeans().get(flow.getK());
      EtlTableBean dtable = model.getEtlTableBeans().get(flow.getV());

      // These asserts only run with assertions enabled; otherwise a missing table surfaces later
      // when its getters are called.
      assert stable != null;
      assert dtable != null;
      
      // The id is taken before generation, so numbering counts every flow, including ones whose
      // body ends up empty.
      int subPlanId = getNextEtlProcId();
      String etlProcName = getEtlProcName(subPlanId, stable, dtable);

      switch (getEtlImplementMode(stable, dtable)) {
        case Jdbc:
          procBody = createOneEtlProc_onJDBC(model.getTargetPackageName(), model.getTargetClassName(),
              subPlanId, etlProcName, stable, dtable);
          break;
        case Sql:
          procBody = createOneEtlProc_onSql(model.getTargetPackageName(), model.getTargetClassName(),
              etlProcName, stable, dtable);
          break;
      }
      // Only non-empty bodies are added and get a call snippet; etlFuncName is set again so
      // callEtlSubPlan sees this flow's name.
      if (procBody.length() != 0) {
        subPlanFuncBody.append(procBody);

        env.put("etlFuncName", etlProcName);
        callSubPlansSource.append(sourceTemplatePool.makeSource("ETL.ITEM","callEtlSubPlan", env, true, errInfo));
      }
    }
  }
  
  private void prepareClear(EtlTableBean dtable) {
    // clearBeforeLoad is always put; clearMethod and clearCriteria are put only when it is true,
    // otherwise env keeps any earlier table's values.
    boolean clearBeforeLoad = Numtool.parseBoolean(dtable.getProperties().getPropValAsString("clearBeforeLoad"));
    env.put("clearBeforeLoad", clearBeforeLoad);
    
    if (clearBeforeLoad) {
      String clearMethod = dtable.getProperties().getPropValAsString("clearMethod");
      String clearCriteria = dtable.getProperties().getPropValAsString("clearCriteria");
      env.put("clearMethod", clearMethod);
      env.put("clearCriteria", clearCriteria);
    }
  }
  
  /**
   * The returned text is spliced right after the table name in querySQL, which is why a non-empty
   * value begins with " where ".
   */
  private String prepareQueryCriteria(EtlTableBean stable) {
    if (stable instanceof EtlTableBean) {
        
      String criteriaOnSelect = "";
      if (criteriaOnSelect != null && criteriaOnSelect.length() != 0) {
        return " where " + criteriaOnSelect;
      } else {
        return "";
      }
      
    } else {
      // 源表定义不正确
      return "";
    }
  }

  /**
   * Walks the source table's outgoing maps in order and numbers each one found from 1; a missing
   * map id is logged and skipped without using an index. For each map it derives the variable,
   * looks up the JDBC getter for its type, puts the keys and expands one getter fragment, choosing
   * the charset variant when a charset is configured.
   */
  private void prepareQueryOutCols(EtlTableBean stable, List<String> wantedCols) {
    
    StringBuilder sourceOfGets = new StringBuilder();
    StringBuilder sourceOfGets_encodingTran = new StringBuilder();
    StringBuilder readCheck_FieldInput = new StringBuilder();  //input list
    StringBuilder readCheck_ArgString = new StringBuilder();  //param declare list
    
    LocalMetaDataContainer localMetaDataContainer = LocalMetaDataContainer.getLocalMetaDataContainer(); 
    assert localMetaDataContainer != null;
    
    tempVarsOnEtl.clear();
    // For named queries the select list is the query's own column list, and field positions are
    // looked up in it instead of columns being appended.
    if (stable.getDbObjType() == DbConst.DbObjType.NamedQry) {
      //named query的结构信息根据其列定义确定。
      for (Meta_DbColumn col: stable.getColumns().values()) {
        wantedCols.add(col.getSqlName());
      }
    }

    // query charsetOnGetString
    String charsetOnGetString = localMetaDataContainer.getHdcArgValue(stable.getAliasX(), "bca.connection.charsetOnGetString", "");
    env.put("charsetOnGetString", charsetOnGetString);
    
    int idx=0;
    for (Integer mid : stable.getOutMapBeans()) {
      EtlMapBean m = model.getEtlMapBeans().get(mid);
      if (m == null) {
        //error here
        log.error("EtlMapBean <%d> not found. prepareQueryOutCols skipped.", mid);
        continue;
      }
      assert m != null;

      idx++;
      StringBuffer varNameBuffer= new StringBuffer();
      StringBuffer varTypeBuffer= new StringBuffer();
      model.getColOutVarName(m, varNameBuffer, varTypeBuffer);
      DaJdbcFieldAttrReg fa = Dbtool.getJdbcFieldAttrByJavaType(varTypeBuffer.toString(), new StringBuffer());
      VarAttr tvar = new VarAttr(varNameBuffer.toString(), fa.getJavaVarType()); //将类别 java.lang.Date 此类值存入 varType中
      env.put("varJavaType", tvar.varType);
      env.put("fieldVarName", tvar.varName);
      // Fixed name of the result-set variable the generated getter code reads from.
      env.put("resultsetObjName", "rs_BoncReservedName");
      env.put("getFunc", fa.getFuncGetName());
      env.put("fieldIndex", idx);

      switch (m.getSourcePortType()) {
        case ColPort:
          EtlColPortID pbean = (EtlColPortID)m.getSourcePortID();
          if (stable.getDbObjType() == DbConst.DbObjType.NamedQry) {
            // Position in the named query's columns, 1-based; example columns [id,name] and a map
            // from "name" give fieldIndex 2.
            env.put("fieldIndex", wantedCols.indexOf(pbean.getColName())+1);
          } else {
            // For ordinary tables the column is appended, so its SELECT position matches this
            // map's idx when every map is a column port.
            wantedCols.add(pbean.getColName());
          }
          // Example: variables v1 and v2 of types java.lang.String and java.lang.Integer build
          // "v1, v2, " and "java.lang.String v1, java.lang.Integer v2, " before the trailing ", "
          // is cut.
          readCheck_FieldInput.append(tvar.varName).append(", ");
          readCheck_ArgString.append(tvar.varType).append(' ').append(tvar.varName).append(", ");
          break;
        default:
          break;
      }
      if (charsetOnGetString != null && !charsetOnGetString.isEmpty()) {
        sourceOfGets.append(sourceTemplatePool.makeSource("ETL.ITEM", "getFromJdbc_byCharSet", env, true, errInfo));
      } else {
        sourceOfGets.append(sourceTemplatePool.makeSource("ETL.ITEM", "getFromJdbc", env, true, errInfo));
      }
      // The encoding-transfer variant is expanded for every map, regardless of charset.
      sourceOfGets_encodingTran.append(sourceTemplatePool.makeSource("ETL.ITEM", "getFromJdbc_encodingTran", env, true, errInfo));
      
      switch (m.getSourcePortType()) {
        case ColPort:
          EtlColPortID pbean = (EtlColPortID)m.getSourcePortID();
          tempVarsOnEtl.put(pbean.getColName(), tvar);
          break;
        default:
          break;
      }
    }

    // Removes the trailing ", " left by the loop above.
    Stringtool.reduceLength(readCheck_FieldInput, 2);
    Stringtool.reduceLength(readCheck_ArgString, 2);

    env.put("sourceOnGetFields", sourceOfGets.toString());
    env.put("sourceOnGetFields_encodingTran", sourceOfGets_encodingTran.toString());
    env.put("readCheck_FieldInput", readCheck_FieldInput.toString());
    env.put("readCheck_ArgString", readCheck_ArgString.toString());
    
  }

  /**
   * Walks the target table's incoming maps and builds the INSERT column list, one "?" per column
   * and one setter fragment each. A map is skipped entirely, with no index used, when its id is
   * unknown or a column or variable source yields an empty variable name. A source port of any
   * other type leaves the inserted expression null.
   */
  private void prepareTargetCols(EtlTableBean dtable,
      StringBuilder targetCols, StringBuilder targetQuestions, StringBuilder targetOfSets) {
    int idx=0;
    for (Integer mid : dtable.getInMapBeans()) {
      EtlMapBean m = model.getEtlMapBeans().get(mid);
      if (m == null) {
        //error here
        log.error("EtlMapBean<%d> not found. insert one col to table <%s> ignored.", mid, dtable.getSchemaPrefixedTableName());
        continue;
      }
      assert m != null;

      String insertVarType = m.getProperties().getPropValAsString("insertVarType");
      // Setter name and Java type come from the map's own insertVarType property, not from the
      // source column.
      DaJdbcFieldAttrReg fa = Dbtool.getJdbcFieldAttrByJavaType(insertVarType, new StringBuffer());
      // 默认值 null
      String insertExpress = null;
      
      switch (m.getSourcePortType()) {
      case ColPort:
      case VarPort:
        StringBuffer varNameBuffer= new StringBuffer();
        model.getColInVarName(m, varNameBuffer);
        if (varNameBuffer.length() == 0)continue;
        // 实现转换表达式选项
        String convertExpress = m.getProperties().getPropValAsString("convertExpress");
        // A non-empty convertExpress replaces the plain variable name as the value bound to the
        // parameter.
        insertExpress =  Stringtool.isStringEmpty(convertExpress) ? varNameBuffer.toString(): convertExpress;
        break;
      case TransferPort:
        EtlTransferPortID pbean = (EtlTransferPortID)m.getSourcePortID();
        EtlTransferBean tbean = model.getEtlTransferBeans().get(pbean.getTransferId());
        assert tbean != null;
        // 将表达式部分作为插值
        insertExpress = tbean.getProperties().getPropValAsString("expression");

        // 处理属性绑定寻址
        String bindVarName = Wftool.parsePropBindTarget(insertExpress);
        if (bindVarName != null) {
          // 找到 bind 数据
          WfPropUnit p = getNodeProp(bindVarName);
          // When the binding resolves, the expression is replaced by a GET_DYN_EXPR_VALUE snippet
          // keyed by the transfer id; if it does not resolve, the raw expression text stays.
          if (p != null) {
            // 寻址bind数据成功，生成反射调用片段
            env.put("exprId", tbean.getTransferId());
            env.put("varDataType", p.getWholeVarTypeString());
            // Example: "java.lang.Integer" becomes "Integer" after the leading "java.lang." is
            // removed.
            env.put("expectVarType", Stringtool.removeLeadingString(fa.getJavaVarType(), "java.lang."));
            insertExpress = sourceTemplatePool.makeSource("ETL.SCRIPT.ITEM", "GET_DYN_EXPR_VALUE", env, true, errInfo);
            // Removes the trailing CRLF so the snippet can be used inline as an argument.
            insertExpress = Stringtool.removeTrailingString(insertExpress, "\r\n");
          }
        }
        break;
      }

      idx++;
      String colName = "";
      //colName
      switch (m.getTargetPortType()) {
      case ColPort:
        EtlColPortID pbean = (EtlColPortID)m.getTargetPortID();
        targetCols.append(pbean.getColName()).append(",");
        colName = pbean.getColName();
        break;
      }

      // Example: two maps to columns a and b give targetCols "a,b", targetQuestions "?,?" after
      // trimming, with fieldIndex 1 and 2.
      targetQuestions.append("?,");

      // setToJdbc
      env.put("setFunc", fa.getFuncSetName());
      // idx is the JDBC parameter position, matching the order of the "?" placeholders appended
      // above.
      env.put("fieldIndex", idx);
      env.put("fieldVarName", insertExpress);
      env.put("colName", colName);
      targetOfSets.append(sourceTemplatePool.makeSource("ETL.ITEM", "setToJdbc", env, true, errInfo));
    }

    // remove trailing ","
    Stringtool.reduceLength(targetCols, 1);
    Stringtool.reduceLength(targetQuestions, 1);
  }
}
