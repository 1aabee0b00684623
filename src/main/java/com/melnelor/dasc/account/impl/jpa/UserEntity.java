/*
 * JPA entity for a user that exposes its guid, login name and user name through User; realmGuid
 * and id have no accessors and are read only from JPQL.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** 用户，realmGuid为其所属的域 */
@Entity
public class UserEntity implements User {
    @Id
    @GeneratedValue
    private Integer id;
    private String guid;
    private String loginName;
    private String userName;
    private String realmGuid;

    public String getGuid() { return guid; }
    public String getLoginName() { return loginName; }
    public String getUserName() { return userName; }
}
