/*
 * Client-side cache of the organization: departments, roles and users, each in an
 * insertion-ordered map keyed by id. checkOrgLoad creates the one shared instance and calls reload
 * until a load succeeds, so after a failure every later call tries again and shows the error
 * dialog again. reload clears all three maps, queries them in turn over one database handle, and
 * leaves them empty unless all three queries succeed. getMappedUsers and isInDepartments answer
 * role and department questions from the cached maps.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * 客户端的组织机构缓存: 部门, 角色与用户. 首次使用时经持久化服务从基础库("bca")读入.
 */
public class OrgManager_onClient {

	public static Log log = LogFactory.getLog();
	public static final String DB_ALIAS = "bca";
	private static OrgManager_onClient instance;

	private final Map<String, DepartmentData> departments = new LinkedHashMap<String, DepartmentData>();
	private final Map<String, PositionData> positionBase = new LinkedHashMap<String, PositionData>();
	private final Map<String, LoginData> loginBase = new LinkedHashMap<String, LoginData>();
	/** 组织树显示的最大层级, 0 为不限 */
	private int orgShrinkLevel = 0;
	private boolean loaded = false;

	/**
	 * 返回已读入组织机构的管理器; 尚未读入(或上次读入失败)时读入. 失败时提示并返回空的组织机构.
	 */
	public static synchronized OrgManager_onClient checkOrgLoad() {
		// The class-level lock keeps two callers from creating two instances or starting two loads
		// at once.
		if (instance == null)
			instance = new OrgManager_onClient();
		if (!instance.loaded) {
			Ret ret = instance.reload();
			if (!ret.isRetSuccess())
				Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "读取组织机构失败：%s", ret.getInfoString());
		}
		return instance;
	}

	/** 重新读入部门, 角色与用户 */
	public synchronized Ret reload() {
		Ret ret = new Ret();
		departments.clear();
		positionBase.clear();
		loginBase.clear();
		// Clearing first means a failed reload never leaves old and new rows mixed.
		loaded = false;
		AbstractStudioApp app = AbstractStudioApp.getApp();
		PersistClientApi api = app == null ? null : app.getPersistClientApi();
		if (api == null || !api.isReady()) {
			ret.setFailure("持久化服务未连接");
			return ret;
		}
		int handle = api.getHandle(DB_ALIAS, ret);
		if (!ret.isRetSuccess())
			return ret;
		// Any early return or exception inside the try still passes through finally, which empties
		// the maps unless loaded was set and always frees the handle.
		try {
			List<DepartmentData> deps = api.hqlQuery(handle,
					String.format("from %s t order by t.xpath", DepartmentData.class.getName()), ret);
			if (!ret.isRetSuccess())
				return ret;
			for (DepartmentData d : deps)
				departments.put(d.getDepartmentId(), d);
			List<PositionData> poses = api.hqlQuery(handle,
					String.format("from %s t order by t.xpath", PositionData.class.getName()), ret);
			if (!ret.isRetSuccess())
				return ret;
			for (PositionData p : poses)
				positionBase.put(p.posID, p);
			List<LoginData> users = api.hqlQuery(handle,
					String.format("from %s t order by t.loginID", LoginData.class.getName()), ret);
			if (!ret.isRetSuccess())
				return ret;
			for (LoginData u : users)
				loginBase.put(u.loginID, u);
			loaded = true;
			log.info("组织机构已读入：部门%d，角色%d，用户%d", departments.size(), positionBase.size(), loginBase.size());
		} finally {
			if (!loaded) {
				departments.clear();
				positionBase.clear();
				loginBase.clear();
			}
			// A fresh Ret is passed, so a failure while freeing the handle cannot overwrite the
			// query result returned to the caller.
			api.freeHandle(handle, new Ret());
		}
		return ret;
	}

	/**
	 * Returns the live map, which the next reload empties and refills in place.
	 */
	public Map<String, DepartmentData> getDepartments() {
		return departments;
	}

	public DepartmentData getDepartment(String depId) {
		return depId == null ? null : departments.get(depId);
	}

	public Map<String, PositionData> getPositionBase() {
		return positionBase;
	}

	public PositionData getPositionData(String posId) {
		return posId == null ? null : positionBase.get(posId);
	}

	public Map<String, LoginData> getLoginBase() {
		return loginBase;
	}

	public LoginData getLoginData(String loginId) {
		return loginId == null ? null : loginBase.get(loginId);
	}

	public int getOrgShrinkLevel() {
		return orgShrinkLevel;
	}

	public void setOrgShrinkLevel(int orgShrinkLevel) {
		this.orgShrinkLevel = orgShrinkLevel;
	}

	/**
	 * 担任角色 posId 的用户. depList 非空时只取其中部门(含下级部门)的用户.
	 */
	public List<LoginData> getMappedUsers(String posId, List<String> depList) {
		List<LoginData> l = new ArrayList<LoginData>();
		if (posId == null)
			return l;
		// A null or empty depList means no department filter. Results follow loginBase order,
		// which is the loginID order of the query.
		List<String> deps = depList == null ? Collections.<String>emptyList() : depList;
		for (LoginData u : loginBase.values()) {
			if (!u.getPositionList().contains(posId))
				continue;
			if (deps.isEmpty() || isInDepartments(u.departmentId, deps))
				l.add(u);
		}
		return l;
	}

	/** 部门 depId 是否为 deps 中某部门或其下级(按 xpath 前缀判断) */
	boolean isInDepartments(String depId, List<String> deps) {
		if (depId == null)
			return false;
		// A direct id hit succeeds even when that department is missing from the cache.
		if (deps.contains(depId))
			return true;
		DepartmentData d = departments.get(depId);
		if (d == null || d.getXpath() == null)
			return false;
		// For example, with deps [D01] whose xpath is "/HQ", a user department at "/HQ/Dev"
		// matches because it starts with "/HQ/". "/HQX" does not match, because the slash is
		// appended before comparing.
		for (String id : deps) {
			DepartmentData p = departments.get(id);
			if (p != null && p.getXpath() != null && d.getXpath().startsWith(p.getXpath() + "/"))
				return true;
		}
		return false;
	}
}
