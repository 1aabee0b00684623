/*
 * Wraps UnboundID LDAP SDK calls that connect, read, delete, add and modify directory entries, and
 * turns each LDAPException into a BusinessException whose message names the operation and, where
 * there is one, the DN. New entries are built from a FieldMap: the RDN field's value forms the DN
 * under a base DN, and the objectClass values come from the server schema. Modify sends only the
 * differences between an old and a new entry. No method here closes a connection, so the caller
 * owns each one.
 */
package com.melnelor.dasc.ldap;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class LdapGenericDao {
    interface LdapCall<T> {
        T call() throws LDAPException;
    }

    <T> T call(String error, LdapCall<T> call) {
        try {
            return call.call();
        } catch (LDAPException e) {
            throw new BusinessException(e, error);
        }
    }

    public LDAPConnection getConnection(String host, int port, String bindDn, String pwd) {
        // The constructor connects and binds with the given DN and password in one step, so an
        // unreachable host and a rejected bind both end up here.
        return call("连接LDAP失败。", () -> new LDAPConnection(host, port, bindDn, pwd));
    }

    public Entry getByDn(LDAPConnection conn, String dn) {
        // conn.getEntry returns null, not an exception, when the DN does not exist.
        return call("读取LDAP条目失败：" + dn, () -> conn.getEntry(dn));
    }

    public void deleteByDn(LDAPConnection conn, String dn) {
        call("删除LDAP条目失败：" + dn, () -> conn.delete(dn));
    }

    /** 对象类及其所有上级类，取自服务器的schema，上级在前 */
    public List<Attribute> genObjectClassAttributes(LDAPConnection conn, String objectClass) {
        Schema schema = call("读取LDAP的schema失败。", conn::getSchema);
        ObjectClassDefinition definition = schema.getObjectClass(objectClass);
        LinkedList<String> names = new LinkedList<>();
        names.add(definition.getNameOrOID());
        // Passing true includes all superiors, not just direct ones; each is pushed to the front,
        // so the requested class stays last and the superiors come before it in the reverse of the
        // SDK's order.
        for (ObjectClassDefinition superior : definition.getSuperiorClasses(schema, true))
            names.addFirst(superior.getNameOrOID());
        return Collections.singletonList(new Attribute("objectClass", names));
    }

    public Entry getEntry(String baseDn, List<Attribute> objectClassAttributes, String rdnField, String[] fields, FieldMap fieldMap) {
        // The DN alone does not add the RDN value as an attribute; it becomes one only when
        // rdnField is also listed in fields.
        Entry entry = new Entry(LdapHelper.createDn(rdnField, (String) fieldMap.get(rdnField), baseDn), objectClassAttributes);
        for (String field : fields) {
            String value = (String) fieldMap.get(field);
            // Blank or null values are left out rather than sent as empty attributes.
            if (StringUtils.isNotBlank(value))
                entry.addAttribute(field, value);
        }
        return entry;
    }

    public Entry add(LDAPConnection conn, Entry entry) {
        call("添加LDAP条目失败：" + entry.getDN(), () -> conn.add(entry));
        return entry;
    }

    public Entry add(LDAPConnection conn, String baseDn, List<Attribute> objectClassAttributes, String rdnField, String[] fields, FieldMap fieldMap) {
        return add(conn, getEntry(baseDn, objectClassAttributes, rdnField, fields, fieldMap));
    }

    public Entry modify(LDAPConnection conn, Entry oldEntry, Entry newEntry) {
        // Passing true ignores the RDN, so only attributes are compared; an attribute missing from
        // newEntry becomes a delete on the server.
        List<Modification> modifications = Entry.diff(oldEntry, newEntry, true);
        if (!modifications.isEmpty())
            call("修改LDAP条目失败：" + oldEntry.getDN(), () -> conn.modify(oldEntry.getDN(), modifications));
        // newEntry is returned even when no request was sent; the server change always targets
        // oldEntry's DN.
        return newEntry;
    }
}
