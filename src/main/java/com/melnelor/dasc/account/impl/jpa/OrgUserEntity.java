/*
 * JPA entity for one org-user link, seen by other code as OrgUser: a generated integer key, a
 * guid, the org and user guids, a manager flag and a sort number.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class OrgUserEntity implements OrgUser {
    /**
     * The id has no getter or setter, so it can be reached only through field access such as
     * GenericDmnImpl.save uses.
     */
    @Id
    @GeneratedValue
    private Integer id;
    private String guid;
    private String orgGuid;
    private String userGuid;
    /**
     * Boxed, so it stays null when a caller never sets it.
     */
    private Boolean isManager;
    private Integer sortNo;

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getOrgGuid() { return orgGuid; }
    public void setOrgGuid(String orgGuid) { this.orgGuid = orgGuid; }
    public String getUserGuid() { return userGuid; }
    public void setUserGuid(String userGuid) { this.userGuid = userGuid; }
    public Boolean getIsManager() { return isManager; }
    public void setIsManager(Boolean isManager) { this.isManager = isManager; }
    public Integer getSortNo() { return sortNo; }
    public void setSortNo(Integer sortNo) { this.sortNo = sortNo; }
}
