/*
 * Sets an entry's userpassword attribute to {MD5} plus the Base64 MD5 of the plain password,
 * replacing any earlier values.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.unboundid.ldap.sdk.Entry;

public class SynchronizeHelper {
    public Entry changePwd(Entry entry, String pwd) {
        entry.setAttribute("userpassword", "{MD5}" + EncryptHelper.md5(pwd));
        return entry;
    }
}
