/*
 * JPA entity tying a role guid to a member guid; it has no accessors and is used only inside JPQL.
 */
package com.melnelor.dasc.account.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** 角色成员，memberGuid为岗位的guid */
@Entity
public class RoleMemberEntity {
    @Id
    @GeneratedValue
    private Integer id;
    private String guid;
    private String roleGuid;
    private String memberGuid;
}
