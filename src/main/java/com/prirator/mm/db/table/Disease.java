/*
 * Serializable record for one row of the Disease table, keyed by the @Id field id. It links a
 * symptom to a body part, a crowd and a recommended department name and code, plus a common flag.
 */
package com.prirator.mm.db.table;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 智能导诊库（intelligentguide.db）中的疾病表：人群、身体部位、症状及对应科室
 */
@Table(name = "Disease")
public class Disease implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 2984416327416381740L;

	/**
	 * Primary key for the xUtils table mapping; 0 until loaded or set.
	 */
	@Id
	private int		id;
	/**
	 * The String fields start empty rather than null, so getters return "" for values never set.
	 */
	private String	diseaseName			= "";	// 症状名称
	private String	bodyName			= "";	// 身体部位
	/**
	 * A primitive int, so it is 0 when unset, which is none of the listed crowd values.
	 */
	private int		crowdId;					// 人群：1 男，2 女，3 儿童
	private String	crowdName			= "";	// 人群名称
	private String	departmentName		= "";	// 推荐科室
	private String	baiduDepartmentId	= "";	// 推荐科室编码，查询有该科室的医院用
	private int		isCommon;					// 1 常见

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

	public String getBodyName() {
		return bodyName;
	}

	public void setBodyName(String bodyName) {
		this.bodyName = bodyName;
	}

	public int getCrowdId() {
		return crowdId;
	}

	public void setCrowdId(int crowdId) {
		this.crowdId = crowdId;
	}

	public String getCrowdName() {
		return crowdName;
	}

	public void setCrowdName(String crowdName) {
		this.crowdName = crowdName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getBaiduDepartmentId() {
		return baiduDepartmentId;
	}

	public void setBaiduDepartmentId(String baiduDepartmentId) {
		this.baiduDepartmentId = baiduDepartmentId;
	}

	public int getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(int isCommon) {
		this.isCommon = isCommon;
	}
}
