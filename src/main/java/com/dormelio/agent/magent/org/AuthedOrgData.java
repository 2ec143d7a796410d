/*
 * Holds a list of department ids plus an and/or relation, read from and written back to a small
 * JSON text through OrgJson. The constructor parses once. Callers then edit the live list from
 * getDepList or removeAuthedDep, and call toJsonStr to store the result again.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.wfconst.Const;

import java.util.List;
import java.util.Map;

/**
 * 授权的组织: 部门编号列表及其关系(与/或). 以 JSON 存于节点属性, 如
 * {"relation": "and", "depList": ["D01", "D02"]}.
 */
public class AuthedOrgData {

	private Const.AndOrRelation relation = Const.AndOrRelation.and;
	private final List<String> depList;

	/** 由属性的 JSON 文本建立; 空或无效的文本得到空列表与 and 关系 */
	public AuthedOrgData(String json) {
		Map<String, Object> m = OrgJson.parse(json);
		depList = OrgJson.getList(m, "depList");
		relation = parseRelation(m.get("relation"));
	}

	/**
	 * Compares the trimmed text with each constant's toString, ignoring case, so " AND " is
	 * accepted. Null or an unknown name falls back to and. AuthedPositionData uses this too.
	 */
	static Const.AndOrRelation parseRelation(Object o) {
		if (o != null) {
			for (Const.AndOrRelation r : Const.AndOrRelation.values()) {
				if (r.toString().equalsIgnoreCase(o.toString().trim()))
					return r;
			}
		}
		return Const.AndOrRelation.and;
	}

	public List<String> getDepList() {
		return depList;
	}

	public Const.AndOrRelation getRelation() {
		return relation;
	}

	/**
	 * A null relation is stored as and, so toJsonStr never sees null.
	 */
	public void setRelation(Const.AndOrRelation relation) {
		this.relation = relation == null ? Const.AndOrRelation.and : relation;
	}

	/**
	 * Removes only the first equal entry and returns false when the id is absent.
	 */
	public boolean removeAuthedDep(String depId) {
		return depList.remove(depId);
	}

	/**
	 * Writes both keys in the form the constructor reads, with the relation's toString text
	 * quoted.
	 */
	public String toJsonStr() {
		return String.format("{\"relation\": %s, \"depList\": %s}", OrgJson.quote(relation.toString()), OrgJson.array(depList));
	}

	@Override
	public String toString() {
		return toJsonStr();
	}
}
