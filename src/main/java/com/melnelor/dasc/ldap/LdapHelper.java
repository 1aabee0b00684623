/*
 * Builds a DN by placing the RDN before the base DN, e.g. uid, zhang and ou=users give
 * uid=zhang,ou=users; RDN escapes special characters in the value.
 */
package com.melnelor.dasc.ldap;

import com.unboundid.ldap.sdk.RDN;

public class LdapHelper {
    public static String createDn(String rdnField, String value, String baseDn) {
        return new RDN(rdnField, value) + "," + baseDn;
    }
}
