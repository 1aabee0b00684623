/*
 * Starts an UnboundID in-memory LDAP server configured from application.properties, with its base
 * DN, extra bind credentials and port. It creates the base entry before listening and stores
 * passwords as unsalted MD5 digests in Base64. Helpers build user DNs and user JSON payloads and
 * check whether a bind succeeds.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONObject;
import com.unboundid.ldap.listener.*;
import com.unboundid.ldap.sdk.*;
import com.unboundid.ldap.sdk.schema.Schema;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/** 示例与测试用的LDAP目录，设置取自application.properties */
public class TestDirectory {
    /** EncryptHelper的密钥下secret1与secret2的AES密文 */
    public static final String AES_SECRET1 = "y0nBJ8/mKWllQrxoGziyfg==";
    public static final String AES_SECRET2 = "4eTMr46/gpCn4Oekr+CniG==";

    public static InMemoryDirectoryServer start() throws Exception {
        Properties settings = PropertiesLoaderUtils.loadAllProperties("application.properties");
        String baseDn = settings.getProperty("dist.dasc.ldap.userContainerDn");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
        config.addAdditionalBindCredentials(settings.getProperty("dist.dasc.ldap.bindUserDn"), settings.getProperty("dist.dasc.ldap.bindUserPassword"));
        // Listens only on the loopback address; the null socket factory means plain LDAP without
        // TLS.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
                Integer.parseInt(settings.getProperty("dist.dasc.ldap.serverPort")), null));
        //与常见的目录服务器一样，l也名为localityName
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry("cn=schema",
                new Attribute("attributeTypes", "( 2.5.4.7 NAME ( 'l' 'localityName' ) SUP name )")))));
        // Lets the server store and check {MD5}-prefixed Base64 digests such as
        // SynchronizeHelper.changePwd writes, so a bind with the clear password succeeds.
        config.setPasswordEncoders(new UnsaltedMessageDigestInMemoryPasswordEncoder("{MD5}",
                Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("MD5")));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // Users can be added only under an existing entry, so the base entry is created before
        // clients connect.
        directory.add("dn: " + baseDn, "objectClass: organizationalUnit", "ou: users");
        directory.startListening();
        return directory;
    }

    public static String dn(String loginName) {
        // The container is fixed in code, so dist.dasc.ldap.userContainerDn must name this same DN
        // for lookups to find synced users.
        return "uid=" + loginName + ",ou=users,dc=melnelor,dc=com";
    }

    public static JSONObject user(String loginName, String userName, String loginPwd) {
        // guid is built as guid- followed by the login name, userType is fixed to employee, and
        // loginPwd is passed through unchanged.
        return new JSONObject().fluentPut("loginName", loginName).fluentPut("userName", userName)
                .fluentPut("guid", "guid-" + loginName).fluentPut("userType", "employee").fluentPut("loginPwd", loginPwd);
    }

    public static boolean binds(InMemoryDirectoryServer directory, String loginName, String password) {
        try {
            // Any LDAPException, whether from an unknown DN or a wrong password, counts as a
            // failed bind.
            directory.bind(dn(loginName), password);
            return true;
        } catch (LDAPException e) {
            return false;
        }
    }
}
