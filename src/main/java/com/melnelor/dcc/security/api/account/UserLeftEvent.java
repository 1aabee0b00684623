/*
 * Spring application event whose source is the user who left.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserLeftEvent extends ApplicationEvent {
    public UserLeftEvent(BaseUser user) {
        super(user);
    }
}
