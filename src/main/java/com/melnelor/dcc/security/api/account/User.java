/*
 * User identity extended with a login name and a display name.
 */
package com.melnelor.dcc.security.api.account;

public interface User extends BaseUser {
    String getLoginName();

    String getUserName();
}
