/*
 * Insertion-ordered map from field name to value, which LdapGenericDao reads to build entry
 * attributes.
 */
package com.melnelor.bdf.common.jdbc;

import java.util.LinkedHashMap;

public class FieldMap extends LinkedHashMap<String, Object> {
}
