/*
 * Holds a chat user's profile as a stored row: the xUtils Table annotation maps the class to the
 * table named ChatUserInfo, and it inherits from DbEntity. Every field is a String starting as "",
 * each with a plain getter and setter, so values come back as "" rather than null unless a setter
 * stores null. roleType is meant to be compared with ROLE_TYPE_DOCTOR ("1") and ROLE_TYPE_PATIENT
 * ("2").
 */
package com.prirator.mm.entity;

import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name is fixed in the annotation, so renaming the class does not change which table
 * rows are read from or written to.
 */
@Table(name = "ChatUserInfo")
public class ChatUserInfo extends DbEntity implements Serializable
{
    /**
     * A fixed serial version keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -7887846680279483499L;

    //医生
    public static final String ROLE_TYPE_DOCTOR = "1";

    //患者
    public static final String ROLE_TYPE_PATIENT = "2";

    private String idNo = "";

    private String crtTimeStamp = "";

    private String defaultGroupId = "";

    private String groups = "";

    private String imagePath = "";

    private String nickyName = "";

    /**
     * roleType 1=医生 2=患者
     */
    private String roleType = "";
    
    private String ryToken = "";

    /**
     * sysUserId 融云userID
     */
    private String sysUserId = "";

    private String teams = "";

    private String uptTimeStamp = "";

    private String userId = "";

    private String userName = "";

    /**
     * Only calls the DbEntity constructor; field defaults come from the initializers above.
     */
    public ChatUserInfo()
    {
        super();
    }

    public String getCrtTimeStamp()
    {
        return this.crtTimeStamp;
    }

    public void setCrtTimeStamp(String crtTimeStamp)
    {
        this.crtTimeStamp = crtTimeStamp;
    }

    public String getDefaultGroupId()
    {
        return this.defaultGroupId;
    }

    public void setDefaultGroupId(String defaultGroupId)
    {
        this.defaultGroupId = defaultGroupId;
    }

    public String getGroups()
    {
        return this.groups;
    }

    public void setGroups(String groups)
    {
        this.groups = groups;
    }

    public String getImagePath()
    {
        return this.imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public String getNickyName()
    {
        return this.nickyName;
    }

    public void setNickyName(String nickyName)
    {
        this.nickyName = nickyName;
    }

    /**
     * Compare the result with ROLE_TYPE_DOCTOR or ROLE_TYPE_PATIENT; any other value, including
     * the default "", matches neither.
     */
    public String getRoleType()
    {
        return this.roleType;
    }

    public void setRoleType(String roleType)
    {
        this.roleType = roleType;
    }
    
    public String getRyToken()
    {
        return ryToken;
    }

    public void setRyToken(String ryToken)
    {
        this.ryToken = ryToken;
    }

    public String getSysUserId()
    {
        return this.sysUserId;
    }

    public void setSysUserId(String sysUserId)
    {
        this.sysUserId = sysUserId;
    }

    public String getTeams()
    {
        return this.teams;
    }

    public void setTeams(String teams)
    {
        this.teams = teams;
    }

    public String getUptTimeStamp()
    {
        return this.uptTimeStamp;
    }

    public void setUptTimeStamp(String uptTimeStamp)
    {
        this.uptTimeStamp = uptTimeStamp;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getIdNo()
    {
        return idNo;
    }

    public void setIdNo(String idNo)
    {
        this.idNo = idNo;
    }

}
