/*
 * Reports whether the dist.dasc.pwdStyle setting is MD5, ignoring case; if the setting is missing
 * it defaults to AES, which gives false.
 */
package com.melnelor.dasc.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PwdStyleUtil {
    @Value("${dist.dasc.pwdStyle:AES}")
    private String pwdStyle;

    public boolean isPwdStyleMD5() {
        return "MD5".equalsIgnoreCase(pwdStyle);
    }
}
