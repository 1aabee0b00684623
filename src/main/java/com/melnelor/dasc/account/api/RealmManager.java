/*
 * Read view of a realm-manager link: the realm guid and the managing user's guid.
 */
package com.melnelor.dasc.account.api;

public interface RealmManager {
    String getRealmGuid();

    String getUserGuid();
}
