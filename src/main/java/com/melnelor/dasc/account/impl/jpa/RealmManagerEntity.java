/*
 * JPA entity linking a realm guid to a managing user guid, readable through RealmManager.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.account.api.RealmManager;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class RealmManagerEntity implements RealmManager {
    @Id
    @GeneratedValue
    private Integer id;
    /**
     * guid has no accessor here, though the inherited findByGuid queries this property.
     */
    private String guid;
    private String realmGuid;
    private String userGuid;

    public String getRealmGuid() { return realmGuid; }
    public void setRealmGuid(String realmGuid) { this.realmGuid = realmGuid; }
    public String getUserGuid() { return userGuid; }
    public void setUserGuid(String userGuid) { this.userGuid = userGuid; }
}
