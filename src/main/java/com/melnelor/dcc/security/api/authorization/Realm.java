/*
 * Read-only view of a realm: its guid and its name.
 */
package com.melnelor.dcc.security.api.authorization;

public interface Realm {
    String getGuid();

    String getName();
}
