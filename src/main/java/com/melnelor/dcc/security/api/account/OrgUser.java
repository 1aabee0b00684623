/*
 * Read-only view of an org-user link, shared by the entity and the services.
 */
package com.melnelor.dcc.security.api.account;

public interface OrgUser {
    String getGuid();

    String getOrgGuid();

    String getUserGuid();

    Boolean getIsManager();

    Integer getSortNo();
}
