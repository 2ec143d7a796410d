/*
 * Keeps a Swing tree model of one template domain: folder nodes located by an "xpath" client
 * property, template registrations as leaves below them, and, once a template node is expanded, a
 * content directory and an argument directory under it. Every node is tagged with a
 * "TemplTreeNodeType" client property, and the lookup helpers and callers switch on that tag. Each
 * create, delete or query takes a handle from the application's persistence API, runs saves or HQL
 * on it, and frees it in a finally block. The tree and the template's cached maps change only
 * after the store reports success, followed by nodeStructureChanged. refresh(TlDomainReg, String)
 * must run before the other operations, because it sets templDomain, the filter pattern, psApi and
 * the serial generator that createTemplate draws ids from.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlFolder;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

import org.hibernate.Hibernate;

/*
 算法导引。

 在一个生成模板文件中，存在一个丰富的模板注册表，用于在脚本中生成代码。
 这里设立一个树结构model,用于可视化一件一件单一脚本生成。
 root
 |- templ-reg node
    |- Dir: text contents
      |- content-text obj
      |- content-text obj
         |- text saved with syntax-tag obj
         |- text saved with syntax-tag obj
    |- Dir: template arg
      |- x-1
      |- x-2
 */
public class TemplateTreeModel extends DefaultTreeModel {
/**
 * Shared logger; persistence failures that get no dialog are only logged here.
 */
static final Log log = LogFactory.getLog();
/**
 * Stored under the "TemplTreeNodeType" client property of every node: Dir for the root and
 * folders, TemplReg for template leaves, ContentDir/Content and ArgDir/Arg for a template's
 * children.
 */
public enum TemplTreeNodeType {
  Dir,  TemplReg, ArgDir, Arg, ContentDir, Content, SyntaxTag, TextSave
}  ;
/**
 * Same node passed to super; kept typed as WfTreeNode so client properties can be read without
 * casting.
 */
final WfTreeNode root;
/**
 * Reassigned from the application by most methods; the delete methods do not fetch it, so one of
 * the others must have run first.
 */
PersistClientApi psApi = null;
/**
 * Shared between methods: refresh holds it while loadTemplatesOnFolder queries with it, then
 * resets it to -1.
 */
int handle = -1;
/**
 * Null means no filter; otherwise set by refresh and tested by isNameMatched against whole
 * template names.
 */
Pattern pattern = null;
private boolean contentsNodeVisible = true;//是否让图树展示内容目录。
private boolean argsNodeVisible = true;//是否让图树展示参数目录。
/**
 * Obtained in refresh(TlDomainReg, String) and passed to getNextSerial by createTemplate, so
 * templates can only be created after a refresh.
 */
String serialGenHandle_onTemplReg;
/**
 * Current domain; its id scopes every query, folder and template created by this model.
 */
private TlDomainReg templDomain = null;
/**
 * Running maximum of template ids seen by either loader, raised with Math.max even for rows the
 * filter hides.
 */
int maxTemplateID = 0;

final Icon textLeafIcon = Wftool.getIcon("Text.gif", Const.WfIconType.Util);
final Icon argLeafIcon = Wftool.getIcon("InArgs.gif", Const.WfIconType.Toolbar);

/**
 * Tags the root as a Dir with an empty xpath, so a folder created directly under it gets a path
 * such as "/name".
 */
public TemplateTreeModel(WfTreeNode root) {
  super(root);
  this.root = root;
  root.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Dir);
  root.setClientProperty("xpath", "") ;
}

/**
 * Saves a new argument whose name is also used as its second text field, typed java.lang.String,
 * then adds its leaf under the template's ArgDir node; tn may be the TemplReg node or the ArgDir
 * node itself. Returns null and leaves the tree untouched when no handle is obtained or the save
 * fails.
 */
WfTreeNode createArgOnNode(WfTreeNode tn, TlTemplateReg t, String argName) {
  TlArgsReg arg = new TlArgsReg(
          t.getTemplDomainId(),
          t.getTemplId(),
          argName,
          argName,
          "java.lang.String",
          "","",
          0, false,
          "");
  AbstractStudioApp app = AbstractStudioApp.getApp();
  psApi = app.getPersistClientApi();
  assert (psApi!=null && psApi.isReady());
  final Ret ret = new Ret();
  handle = psApi.getHandle("bca", ret);
  if (handle>0) {
    try {
      // The handle is freed in finally, so it is released even if updatePo throws.
      psApi.updatePo(handle, PoUpdateAction.Save, arg, ret);
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    if (!ret.isRetSuccess()) {
      log.error(ret.getInfoString());
      return null;
    }
    WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, arg, argLeafIcon);
    n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Arg);
    n.setDisplayText(arg.getArgName());
    // Keyed by argument name, so an existing entry with the same name is replaced in the
    // template's map.
    t.getArgs().put(arg.getArgName(), arg);
    WfTreeNode argDirNode = getArgDirNode(tn);
    // getArgDirNode returns null when the argument directory is hidden by argsNodeVisible or tn is
    // neither a TemplReg nor an ArgDir node.
    assert(argDirNode!=null);
    argDirNode.add(n);
    // Fired on tn rather than the arg directory, so the whole template subtree is reloaded by the
    // view.
    nodeStructureChanged(tn);
    return n;
  } else {
    log.error(ret.getInfoString());
    return null;
  }
}

/**
 * Creates a content entry with the template's next content id plus a text save under syntax tag 0
 * with empty byte arrays, then adds a Content leaf under the ContentDir node. Returns null when
 * the handle or any store step fails.
 */
public WfTreeNode createContentOnNode(WfTreeNode tn, TlTemplateReg t, String contentName) {
  TlTemplateTextReg textReg = new TlTemplateTextReg(t.getTemplDomainId(),
          t.getTemplId(), t.getNextContentId(), 0, contentName, contentName, false, "");
  TlTemplateTextSave save = new TlTemplateTextSave(
                textReg.getTemplDomainId(), textReg.getTemplId(), textReg.getContentId(),
                0, 
                new byte[0],
                new byte[0],
                "");
  textReg.getTextSaves().put(save.getSyntaxTagId(), save);
  PoUpdateQueue q = new PoUpdateQueue();
  q.add(PoUpdateAction.Save, textReg);
  q.add(PoUpdateAction.Save, save);
  AbstractStudioApp app = AbstractStudioApp.getApp();
  psApi = app.getPersistClientApi();
  assert (psApi!=null && psApi.isReady());
  final Ret ret = new Ret();
  handle = psApi.getHandle("bca", ret);
  if (handle>0) {
    try {
      // Before saving, rows already stored under the same domain, template and content id are
      // deleted from both tables, so the new pair cannot collide with leftovers under that id.
      String hql = String.format("delete from %s t where t.templDomainId=%d and t.templId=%d and t.contentId=%d",
              TlTemplateTextReg.class.getName(),
              textReg.getTemplDomainId(), textReg.getTemplId(), textReg.getContentId() );
      psApi.hqlUpdate(handle, hql, ret);
      hql = String.format("delete from %s t where t.templDomainId=%d and t.templId=%d and t.contentId=%d",
              TlTemplateTextSave.class.getName(),
              textReg.getTemplDomainId(), textReg.getTemplId(), textReg.getContentId() );
      // Each later step runs only while ret still reports success, so the first failure skips the
      // rest and is reported once below.
      if (ret.isRetSuccess()) psApi.hqlUpdate(handle, hql, ret);
      // The queue holds the text registration first and then its save, in that order.
      if (ret.isRetSuccess()) psApi.updatePojos(handle, q, ret);
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    if (!ret.isRetSuccess()) {
      log.error(ret.getInfoString());
      return null;
    }
    WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, textReg, textLeafIcon);
    n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Content);
    n.setDisplayText(textReg.getContentName());
    t.getContents().put(textReg);
    WfTreeNode contentDirNode = getContentDirNode(tn);
    assert(contentDirNode!=null);
    contentDirNode.add(n);
    if (textReg.isSyntaxTagEnable()) {
      loadTextBySyntaxTags(textReg, n);
    }
    nodeStructureChanged(tn);
    return n;
  } else {
    log.error(ret.getInfoString());
    return null;
  }
}
  /**
   * Saves a TlFolder whose path is the parent's xpath plus '/' plus the name, e.g. parent "/a" and
   * name "b" give "/a/b", and adds a Dir branch for it. A failed save shows an error dialog and
   * returns null; no existence check happens here, isSubFolderExist does that.
   */
  WfTreeNode createSubfolder(WfTreeNode folderNode, final String folderName) {
    AbstractStudioApp app = AbstractStudioApp.getApp();
    psApi = app.getPersistClientApi();
    assert (psApi!=null && psApi.isReady());
    final Ret ret = new Ret();
    handle = psApi.getHandle("bca", ret);
    if (handle>0) {
      final String parentPath = (String)folderNode.getClientProperty("xpath");
      try {
        TlFolder folder = new TlFolder(templDomain.getTemplDomainId(), parentPath+'/'+folderName, parentPath, "");
        psApi.updatePo(handle, PoUpdateAction.Save, folder, ret);
        if (ret.isRetSuccess()) {
          WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, folder);
          n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Dir);
          n.setClientProperty("xpath", folder.getPath());
          n.setDisplayText(folderName);
          folderNode.add(n);
          nodeStructureChanged(folderNode);
          return n;
        } else {
         Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "保存错误：%s\n(创建子目录).", ret.toString());
        }
      } finally {
        psApi.freeHandle(handle, new Ret());
      }      
      return null;
    } else {
      log.error(ret.getInfoString());
      return null;
    }
  }

  /**
   * Takes the next template id from the serial generator set up by refresh and saves a
   * TlTemplateReg in the given folder. Returns the new leaf, or null after a dialog or log entry
   * on failure.
   */
  WfTreeNode createTemplate(WfTreeNode folderNode, final String templName) {
    AbstractStudioApp app = AbstractStudioApp.getApp();
    psApi = app.getPersistClientApi();
    assert (psApi!=null && psApi.isReady());
    final Ret ret = new Ret();
    handle = psApi.getHandle("bca", ret);
    if (handle>0) {
      try {
        final int tid = psApi.getNextSerial(handle,serialGenHandle_onTemplReg, ret);
        assert(ret.isRetSuccess());
        String xpath;
        // Folder nodes created from TlFolder records carry their path in the user object; the root
        // and auto-created path nodes only have the xpath property.
        if (folderNode.getUserObject() instanceof TlFolder) {
          xpath = ((TlFolder)folderNode.getUserObject()).getPath();
        } else {
          xpath = (String)folderNode.getClientProperty("xpath");
        }
        TlTemplateReg textReg = new TlTemplateReg(templDomain.getTemplDomainId(), tid, templName, templName, xpath, "");
        psApi.updatePo(handle, PoUpdateAction.Save, textReg, ret);
        if (ret.isRetSuccess()) {
          WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, textReg);
          n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.TemplReg);
          n.setDisplayText(textReg.getTemplName());
          folderNode.add(n);
          nodeStructureChanged(folderNode);
          return n;
        } else {
         Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "保存错误：%s\n创建模版。", ret.toString());
        }
      } finally {
        psApi.freeHandle(handle, new Ret());
      }      
      return null;
    } else {
      log.error(ret.getInfoString());
      return null;
    }
  }

  /**
   * Asks for confirmation, listing the argument names joined by commas, then deletes all selected
   * arguments in one queued call. Only on success are they removed from the template's map and
   * from the tree. Returns false on cancel or failure.
   */
  boolean deleteArg(final List<FocusTreeNodeInfo_onTempTree> infos, final TlTemplateReg t) {
    List<TlArgsReg> args = new ArrayList<TlArgsReg>();
    StringBuffer sb = new StringBuffer();
    for (FocusTreeNodeInfo_onTempTree f : infos) {
      assert (f.type == TemplTreeNodeType.Arg);
      TlArgsReg arg = (TlArgsReg) f.tn.getUserObject();
      args.add(arg);
      sb.append(arg.getArgName()).append(",");
    }
    // Drops the trailing comma left by the loop, so "x,y," becomes "x,y".
    Stringtool.reduceLength(sb, 1);
    boolean b = Wftool.confirmDialogFmt("小心","删除模版<%s>中的参数<%s>。确认吗？", t.getTemplName(),  sb.toString());
    if (!b) return false;
    Ret ret = new Ret();
    // Local handle that hides the field; it is freed in finally below.
    final int handle = psApi.getHandle("bca", ret);
    assert(handle>0);
    try {
      psApi.updatePojos(handle, new PoUpdateQueue(PoUpdateAction.Delete, args), ret);
      if (ret.isRetSuccess()) {
        for (TlArgsReg arg : args) {
          t.getArgs().remove(arg.getArgName());
        }
        for (FocusTreeNodeInfo_onTempTree f : infos) {
          WfTreeNode p = (WfTreeNode) f.tn.getParent();
          f.tn.removeFromParent();
          nodeStructureChanged(p);
        }
      }
      else {
        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除数据错误：%s",ret.toString());
      }
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    return ret.isRetSuccess();
  }

  /**
   * Same flow as deleteArg for Content nodes: confirm, delete the TlTemplateTextReg records in one
   * queue, then update the template's content map and the tree only on success.
   */
  boolean deleteContent(final List<FocusTreeNodeInfo_onTempTree> infos, final TlTemplateReg t) {
    List<TlTemplateTextReg> contents = new ArrayList<TlTemplateTextReg>();
    StringBuffer sb = new StringBuffer();
    for (FocusTreeNodeInfo_onTempTree f : infos) {
      assert (f.type == TemplTreeNodeType.Content);
      TlTemplateTextReg content = (TlTemplateTextReg) f.tn.getUserObject();
      contents.add(content);
      sb.append(content.getContentName()).append(",");
    }
    Stringtool.reduceLength(sb, 1);
    boolean b = Wftool.confirmDialogFmt("小心","删除模版<%s>中的内容<%s>。确认吗？", t.getTemplName(),  sb.toString());
    if (!b) return false;
    Ret ret = new Ret();
    final int handle = psApi.getHandle("bca", ret);
    assert(handle>0);
    try {
      psApi.updatePojos(handle, new PoUpdateQueue(PoUpdateAction.Delete, contents), ret);
      if (ret.isRetSuccess()) {
        for (TlTemplateTextReg arg : contents) {
          t.getContents().remove(arg);
        }
        for (FocusTreeNodeInfo_onTempTree f : infos) {
          WfTreeNode p = (WfTreeNode) f.tn.getParent();
          f.tn.removeFromParent();
          nodeStructureChanged(p);
        }
      }
      else {
        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除内容错误：%s", ret.toString());
      }
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    return ret.isRetSuccess();
  }

  /**
   * Each selected folder's xpath is matched itself and as a prefix with "/", so "/a" covers "/a"
   * and "/a/b" (not "/ab") along with every template and folder below them. Single quotes are doubled before the path
   * goes into the literal. Returns false only when the user cancels.
   */
  boolean deleteFolder(final List<FocusTreeNodeInfo_onTempTree> infos) {
    List<String> xpaths = new ArrayList<String>();
    StringBuffer sb = new StringBuffer();
    for (FocusTreeNodeInfo_onTempTree f : infos) {
      assert (f.type == TemplTreeNodeType.Dir);
      String xpath = (String)f.tn.getClientProperty("xpath");
      xpaths.add(xpath);
      sb.append(xpath).append(",");
    }
    Stringtool.reduceLength(sb, 1);
    boolean b = Wftool.confirmDialogFmt("小心","删除模版<%s>。\n" 
            +"特别小心：该目录以及所有子目录下的模版都将被删除。\n确认吗？",sb.toString());
    if (!b) return false;
    // Template ids are gathered first so their rows can be deleted by id in the same batch as the
    // folder rows.
    List<Integer> templRegs = new ArrayList<Integer>();
    List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
    for (String xp : xpaths) {
      // The LIKE clause declares '!' as its escape character, so the prefix goes through
      // Stringtool.escapeLike before its quotes are doubled; %% in the format string yields a
      // literal % wildcard.
      hqls.add(new ParaBindedHql(String.format("select t.templId from %s t where t.templDomainId=%d and (t.path='%3$s' or t.path like '%4$s/%%' escape '!')", TlTemplateReg.class.getName(),
              templDomain.getTemplDomainId(), escapeHqlLiteral(xp), escapeHqlLiteral(Stringtool.escapeLike(xp)) ), null));
    }
    Ret ret = new Ret();
    final int handle = psApi.getHandle("bca", ret);
    assert(handle>0);
    try {
      for (ParaBindedHql hql : hqls) {
        List<Integer> tids = psApi.hqlQuery(handle, hql.hql, ret);
        // A null result, for example from a failed query, adds nothing, and the delete batch is
        // still built.
        if (tids!=null) templRegs.addAll(tids);
      }
      // The list is reused for the delete statements once the select statements have run.
      hqls.clear();
      for (String xp : xpaths) {
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and (t.path='%3$s' or t.path like '%4$s/%%' escape '!')", TlFolder.class.getName(), 
                templDomain.getTemplDomainId(), escapeHqlLiteral(xp), escapeHqlLiteral(Stringtool.escapeLike(xp)) ), null));
      }
      // Four deletes per template: registration, arguments, text registrations and text saves.
      // Overlapping selections such as "/a" and "/a/b" can collect the same id twice and repeat
      // its deletes.
      for (Integer tid : templRegs) {
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateReg.class.getName(), 
                templDomain.getTemplDomainId(), tid ), null));
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlArgsReg.class.getName(), 
                templDomain.getTemplDomainId(), tid ), null));
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateTextReg.class.getName(),
                templDomain.getTemplDomainId(), tid), null));
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateTextSave.class.getName(),
                templDomain.getTemplDomainId(), tid), null));
      }      
      // All deletes go through one hqlsUpdate call; nodes are removed from the tree only if it
      // reports success.
      psApi.hqlsUpdate(handle, hqls, ret);
      if (ret.isRetSuccess()) {
        for (FocusTreeNodeInfo_onTempTree f : infos) {
          WfTreeNode p = (WfTreeNode) f.tn.getParent();
          f.tn.removeFromParent();
          nodeStructureChanged(p);
        }
      }
      else {
        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除目录错误：%s", ret.toString());
      }
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    return true;
  }

  /**
   * Confirms with the template names, then deletes each selected template's registration,
   * arguments, text registrations and text saves in one batch, keyed by that template's own domain
   * and id. Nodes leave the tree only on success; the result is true unless the user cancels.
   */
  boolean deleteTemplateReg(final List<FocusTreeNodeInfo_onTempTree> infos) {
    List<TlTemplateReg> templRegs = new ArrayList<TlTemplateReg>();
    StringBuffer sb = new StringBuffer();
    for (FocusTreeNodeInfo_onTempTree f : infos) {
      assert (f.type == TemplTreeNodeType.TemplReg);
      TlTemplateReg arg = (TlTemplateReg) f.tn.getUserObject();
      templRegs.add(arg);
      sb.append(arg.getTemplName()).append(",");
    }
    Stringtool.reduceLength(sb, 1);
    boolean b = Wftool.confirmDialogFmt("小心","删除模版<%s>。确认吗？", sb.toString());
    if (!b) return false;
    List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
    for (TlTemplateReg arg : templRegs) {
      hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateReg.class.getName(), 
              arg.getTemplDomainId(), arg.getTemplId() ), null));
      hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlArgsReg.class.getName(), 
              arg.getTemplDomainId(), arg.getTemplId() ), null));
      hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateTextReg.class.getName(), 
              arg.getTemplDomainId(), arg.getTemplId() ), null));
      hqls.add(new ParaBindedHql(String.format("delete %s t where t.templDomainId=%d and t.templId=%d", TlTemplateTextSave.class.getName(), 
              arg.getTemplDomainId(), arg.getTemplId() ), null));
    }
    Ret ret = new Ret();
    final int handle = psApi.getHandle("bca", ret);
    assert(handle>0);
    try {
      psApi.hqlsUpdate(handle, hqls, ret);
      if (ret.isRetSuccess()) {
        for (FocusTreeNodeInfo_onTempTree f : infos) {
          WfTreeNode p = (WfTreeNode) f.tn.getParent();
          f.tn.removeFromParent();
          nodeStructureChanged(p);
        }
      }
      else {
        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除数据错误：%s", ret.toString());
      }
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
    return true;
  }

/**
 * Given a TemplReg node, returns its first child tagged ArgDir; an ArgDir node returns itself. Any
 * other type returns null, and a node without the tag throws NullPointerException at the enum
 * switch.
 */
private WfTreeNode getArgDirNode(WfTreeNode tn) {
  WfTreeNode rtn_tn = null;
  final TemplTreeNodeType type = (TemplTreeNodeType)tn.getClientProperty("TemplTreeNodeType");
  switch (type) {
     case TemplReg: {
       Enumeration it = tn.children();
       while (it.hasMoreElements()) {
         WfTreeNode n = (WfTreeNode) it.nextElement();
         TemplTreeNodeType stype = (TemplTreeNodeType)n.getClientProperty("TemplTreeNodeType");
         if (stype==TemplTreeNodeType.ArgDir) {
           rtn_tn = n;
           break;
         }
       }
       break;
     }
     case ArgDir: {
       rtn_tn = tn;
       break;
     }

  }
  return rtn_tn;
}

/**
 * Counterpart of getArgDirNode for the ContentDir child, with the same null cases.
 */
private WfTreeNode getContentDirNode(WfTreeNode tn) {
  WfTreeNode rtn_tn = null;
  final TemplTreeNodeType type = (TemplTreeNodeType)tn.getClientProperty("TemplTreeNodeType");
  switch (type) {
     case TemplReg: {
       Enumeration it = tn.children();
       while (it.hasMoreElements()) {
         WfTreeNode n = (WfTreeNode) it.nextElement();
         TemplTreeNodeType stype = (TemplTreeNodeType)n.getClientProperty("TemplTreeNodeType");
         if (stype==TemplTreeNodeType.ContentDir) {
           rtn_tn = n;
           break;
         }
       }
       break;
     }
     case ContentDir: {
       rtn_tn = tn;
       break;
     }

  }
  return rtn_tn;
}

public TlDomainReg getTemplDomain() {
  return templDomain;
}

/**
 * With no pattern every name passes; otherwise Matcher.matches requires the whole name to match,
 * not just a substring.
 */
private boolean isNameMatched(String name) {
  if (pattern==null)
    return true;
  final Matcher matcher = pattern.matcher(name);
  return matcher.matches();
}

// Doubles single quotes so the value can be embedded in a quoted HQL string literal.
private static String escapeHqlLiteral(String s) {
  // For example a'b becomes a''b; null passes through unchanged.
  return s == null ? null : s.replace("'", "''");
}

/**
 * Counts TlFolder rows in the current domain whose path is exactly xpath plus '/' plus subFolder,
 * so "/a" and "b" look for "/a/b". Returns false when no handle can be obtained.
 */
boolean isSubFolderExist(String xpath, String subFolder) {
  AbstractStudioApp app = AbstractStudioApp.getApp();
  psApi = app.getPersistClientApi();
  assert (psApi!=null && psApi.isReady());
  final Ret ret = new Ret();
  handle = psApi.getHandle("bca", ret);
  if (handle>0) {
    String hql = String.format("select count(*) from %s t where t.templDomainId=%d and t.path='%s'",
              TlFolder.class.getName(), templDomain.getTemplDomainId(), escapeHqlLiteral(xpath+'/'+subFolder) );
          try {
          Number i = (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
          return i!=null && i.intValue()>0;
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
  } else {
    log.error(ret.getInfoString());
    return false;
  }
}

/**
 * Checks the template name across the whole domain, not only within one folder; returns false when
 * no handle can be obtained.
 */
public boolean isTemplateExist(String templName) {
  AbstractStudioApp app = AbstractStudioApp.getApp();
  psApi = app.getPersistClientApi();
  assert (psApi!=null && psApi.isReady());
  final Ret ret = new Ret();
  handle = psApi.getHandle("bca", ret);
  if (handle>0) {
    String hql = String.format("select count(*) from %s t where t.templDomainId=%d and t.templName='%s'",
              TlTemplateReg.class.getName(), templDomain.getTemplDomainId(), escapeHqlLiteral(templName) );
          try {
          Number i = (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
          return i!=null && i.intValue()>0;
    } finally {
      psApi.freeHandle(handle, new Ret());
    }
  } else {
    log.error(ret.getInfoString());
    return false;
  }
}

/**
 * Used when a filter is active. It walks the cached pool instead of the store. The highest id is
 * taken over every template, including those the filter hides. Each leaf's user object is the
 * TlTemplateReg, shown by its template name.
 */
private void loadTemplates() {
  CodeTemplatePool pool = CodeTemplatePool.getPool(this.templDomain.getTemplDomainId());
  assert(pool!=null);
  for (TlTemplateReg d : pool.getTemplateRegs().values()) {
    maxTemplateID = Math.max(maxTemplateID, d.getTemplId());
    if (!isNameMatched(d.getTemplName()))
      continue;
    // Builds or finds the folder chain for the template's path under root and returns the deepest
    // node, to which the leaf is added.
    WfTreeNode xnode = Uitool.createWfTreeXPath(d.getPath(), root, new ArrayList<WfTreeNode>());
    assert(xnode!=null);
    WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d);
    tn.setDisplayText(d.getTemplName());
    tn.getClientProperties().put("TemplTreeNodeType", TemplTreeNodeType.TemplReg);
    xnode.add(tn);
  }
}

/**
 * Called only from the unfiltered branch of refresh, so pattern is null there and every row passes
 * isNameMatched. It queries with the handle field, so it only works while refresh holds that
 * handle.
 */
private void loadTemplatesOnFolder(final String xpath) {
  String hql = String.format("from %s t where t.templDomainId=? and t.path=?",
              TlTemplateReg.class.getName() );
  HqlParameters p = new HqlParameters();
  p.addParameter(Hibernate.INTEGER, templDomain.getTemplDomainId());
  p.addParameter(Hibernate.STRING, xpath);
  Ret ret = new Ret();
  List<TlTemplateReg> datas = psApi.hqlQuery(handle, hql, p, ret);
  List<WfTreeNode> autoCreatedNodes = new ArrayList<WfTreeNode>();
  for (TlTemplateReg d : datas) {
    if (isNameMatched(d.getTemplName())) {
      // The list is cleared for each row so only the nodes created for this row get the Dir tag.
      autoCreatedNodes.clear();
      WfTreeNode xnode = Uitool.createWfTreeXPath(d.getPath(), root, autoCreatedNodes);
      for (WfTreeNode atn : autoCreatedNodes) { atn.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Dir); }
      assert (xnode != null);
      WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d);
      tn.setDisplayText(d.getTemplName());
      tn.getClientProperties().put("TemplTreeNodeType", TemplTreeNodeType.TemplReg);
      xnode.add(tn);
    }
    // Updated after the match test so that filtered-out templates also count toward the maximum
    // id.
    maxTemplateID = Math.max(maxTemplateID, d.getTemplId());
  }  
}

private void loadTextBySyntaxTags(TlTemplateTextReg d, WfTreeNode n) {
  throw new UnsupportedOperationException("Not yet implemented");
}

/**
 * Sets the domain and filter, then rebuilds the whole tree. A non-empty filter rebuilds from the
 * cached pool, showing only matching templates; otherwise every stored folder is loaded with its
 * templates. Finally it requests the template id generator and releases the handle.
 */
void refresh(TlDomainReg templDomain, String filterString) {
  this.templDomain = templDomain;
  pattern = Stringtool.isStringEmpty(filterString) ? null : Regxtool.compileRegularX(filterString, true,true);
  AbstractStudioApp app = AbstractStudioApp.getApp();
  psApi = app.getPersistClientApi();
  assert (psApi != null && psApi.isReady());
  final Ret ret = new Ret();
  handle = psApi.getHandle("bca", ret);
  if (handle<=0) {
    log.error(ret.getInfoString());
  }
  if (!ret.isRetSuccess()) {
    log.error(ret.getInfoString());
  }
  if (pattern!=null) {
    // The tree is cleared before loading from the pool; in the unfiltered branch it is cleared
    // only after the folder query succeeds, so a failed query leaves the old tree in place.
    root.removeAllChildren();
    loadTemplates();
  }
  else {
    // Ordering by parentPath and then path sorts each level's folders by path; createWfTreeXPath
    // also creates any missing intermediate folders on its own.
    String hql = String.format("from %s t where t.templDomainId=? order by t.parentPath, t.path",
              TlFolder.class.getName() );
    HqlParameters p = new HqlParameters();
    p.addParameter(Hibernate.INTEGER, templDomain.getTemplDomainId());
    List<TlFolder> datas = psApi.hqlQuery(handle, hql, p, ret);
    if (ret.isRetSuccess()) {
      root.removeAllChildren();

      for (TlFolder d : datas) {
        List<WfTreeNode> autoCreatedNodes = new ArrayList<WfTreeNode>();
        autoCreatedNodes.clear();
        // Also creates folders that hold no templates, so empty folders still show in the tree.
        Uitool.createWfTreeXPath(d.getPath(), root, autoCreatedNodes);
        for (WfTreeNode atn : autoCreatedNodes) {
          atn.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Dir);
        }
        loadTemplatesOnFolder(d.getPath());
      }
    }
    else
      log.error("hqlQuery: %s", ret.getInfoString());
  }
  nodeStructureChanged(root);
  { // serial generator
    HqlFieldValuePairList pairs = new HqlFieldValuePairList();
    pairs.addParameter("templDomainId", Hibernate.INTEGER, templDomain.getTemplDomainId());
    serialGenHandle_onTemplReg = psApi.requestSerialGenerator(handle, TlTemplateReg.class.getName(),
            "templId", pairs, 1220, ret);
  }
  psApi.freeHandle(handle, ret);
  // Reset so the shared field no longer refers to the freed handle.
  handle = -1;
}

/**
 * Rebuilds one template's children: a ContentDir with one leaf per content and an ArgDir with one
 * leaf per argument, each only if its visibility flag is set. A null template just clears the
 * node.
 */
void refresh(final TlTemplateReg t, final WfTreeNode tn) {
  tn.removeAllChildren();
  if (t==null) {
    nodeStructureChanged(tn);
    return;
  }
  WfTreeNode tnContentDir = null;
  if (contentsNodeVisible) {
    tnContentDir = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "内容");
    tnContentDir.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.ContentDir);
    tn.add(tnContentDir);

    String hql = String.format("from %s t where t.templDomainId=? and t.templId=? order by t.contentName",
              TlTemplateTextReg.class.getName() );
    HqlParameters p = new HqlParameters();
    p.addParameter(Hibernate.INTEGER, t.getTemplDomainId());
    p.addParameter(Hibernate.INTEGER, t.getTemplId());
    CodeTemplatePool pool = CodeTemplatePool.getPool(templDomain.getTemplDomainId());
    assert(pool!=null);
    // Lets the pool load the template's contents and arguments if needed before the maps below are
    // read.
    pool.checkTemplateChildrenLoading(t);
    // Leaves follow the iteration order of the contents' K2 map.
    for (TlTemplateTextReg d : t.getContents().getMapByK2().values()) {
      WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d, textLeafIcon);
      n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Content);
      n.setDisplayText(d.getContentName());
      tnContentDir.add(n);
      if (d.isSyntaxTagEnable()) {
        loadTextBySyntaxTags(d, n);
      }
    }
  }
  WfTreeNode tnArgDir = null;
  if (argsNodeVisible) {
    tnArgDir = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "参数");
    tnArgDir.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.ArgDir);
    tn.add(tnArgDir);
    for (TlArgsReg d : t.getArgs().values()) {
      WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d, argLeafIcon);
      n.setClientProperty("TemplTreeNodeType", TemplTreeNodeType.Arg);
      n.setDisplayText(d.getArgName());
      tnArgDir.add(n);
    }
  }
  nodeStructureChanged(tn);
}

/**
 * Takes effect the next time refresh(TlTemplateReg, WfTreeNode) rebuilds a template node; when
 * false, no ArgDir exists, so createArgOnNode cannot find one.
 */
public void setArgsNodeVisible(boolean argsNodeVisible) {
  this.argsNodeVisible = argsNodeVisible;
}

/**
 * Like setArgsNodeVisible, applied on the next template refresh; when false, createContentOnNode
 * finds no ContentDir.
 */
public void setContentsNodeVisible(boolean contentsNodeVisible) {
  this.contentsNodeVisible = contentsNodeVisible;
}

}
