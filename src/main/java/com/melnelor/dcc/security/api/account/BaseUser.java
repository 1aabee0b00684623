/*
 * Smallest user identity: only a guid, which is what UserLeftEvent carries.
 */
package com.melnelor.dcc.security.api.account;

public interface BaseUser {
    String getGuid();
}
