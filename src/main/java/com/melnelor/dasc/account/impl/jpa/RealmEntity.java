/*
 * JPA entity for a realm that exposes its guid and name through Realm; the generated integer id
 * has no accessor.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Realm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class RealmEntity implements Realm {
    @Id
    @GeneratedValue
    private Integer id;
    private String guid;
    private String name;

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
