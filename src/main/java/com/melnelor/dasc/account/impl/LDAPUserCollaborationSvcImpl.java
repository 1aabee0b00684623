/*
 * Pushes user records from JSON objects into an LDAP directory when real-time sync is switched on.
 * add and modify both go through saveUser, which maps the JSON to LDAP attribute names and builds
 * the DN from the RDN attribute and the user container. It then either creates the entry or edits
 * a copy of the stored one, turning the password into an "{MD5}" value along the way. delete
 * removes the entry at the DN built from loginName. All three share one lazily opened connection,
 * and when sync is off they do nothing.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.dasc.account.api.UserCollaborationSvc;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.ldap.LdapGenericDao;
import com.melnelor.dasc.ldap.LdapHelper;
import com.melnelor.dasc.util.PwdStyleUtil;
import com.melnelor.dasc.util.SynchronizeHelper;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LDAPUserCollaborationSvcImpl extends SynchronizeHelper implements UserCollaborationSvc {
    /**
     * Read as a string and checked by isEnabled, so a value such as " TRUE " also turns sync on.
     */
    @Value("${dist.dasc.realtimeSyncUser:true}")
    private String enabled;
    @Value("${dist.dasc.ldap.serverName}")
    private String url;
    @Value("${dist.dasc.ldap.serverPort}")
    private String port;
    @Value("${dist.dasc.ldap.userContainerDn}")
    private String baseDn;
    @Value("${dist.dasc.ldap.bindUserDn}")
    private String user;
    @Value("${dist.dasc.ldap.bindUserPassword}")
    private String userPass;
    /**
     * The field initializers on these two fields match the placeholder defaults, so the result is
     * the same whether or not the property is set.
     */
    @Value("${dist.dasc.ldap.userObjectClass:inetOrgPerson}")
    private String userObjectClass="inetOrgPerson";
    @Value("${dist.dasc.ldap.userRdnFieldName:uid}")
    private String userRdnFieldName="uid";


    Logger logger= LoggerFactory.getLogger(getClass());

    @Autowired
    LdapGenericDao ldapGenericDao;
    @Autowired
    ExtendedInfoDmn extendedInfoDmn;
    @Autowired
    PwdStyleUtil pwdStyleUtil;

    /**
     * Shared by every call through getLdapConnection, which is synchronized so that two threads
     * don't both open it.
     */
    LDAPConnection ldapConnection=null;


    public boolean isEnabled(){
        // Compares after lower-casing and trimming, so only a value that reads "true" ignoring
        // case and outer spaces enables sync.
        return StringUtils.equals("true",enabled.toLowerCase().trim());
    }

    /**
     * Opens the connection eagerly only when sync is enabled and no connection exists yet;
     * otherwise getLdapConnection opens it on first use.
     */
    public void init(){
        if(ldapConnection==null && isEnabled())
            ldapConnection=ldapGenericDao.getConnection(url,Integer.valueOf(port),user,userPass);
    }

    /**
     * Creates the connection if needed and reconnects it if it has dropped, so callers always get
     * a connected handle. A failed reconnect is rethrown as a BusinessException.
     */
    public synchronized LDAPConnection getLdapConnection(){
        if(ldapConnection==null)
            ldapConnection=ldapGenericDao.getConnection(url,Integer.valueOf(port),user,userPass);
        try {
            if(!ldapConnection.isConnected())
                ldapConnection.reconnect();
        } catch (LDAPException e) {
            throw new BusinessException(e,"连接LDAP失败。");
        }
        return ldapConnection;
    }

    @Override
    public void add(JSONObject newObject) {
        saveUser(newObject);
    }

    @Override
    public void modify(JSONObject modifyObject) {
        saveUser(modifyObject);
    }

    @Override
    public void delete(JSONObject deleteObject) {
        // The DN uses the configured RDN attribute with the loginName value. Any failure is
        // printed and swallowed, so callers never see a delete error.
        if(isEnabled()){
            String value=deleteObject.getString("loginName");
            String dn=LdapHelper.createDn(userRdnFieldName,value,baseDn);
            try {
                ldapGenericDao.deleteByDn(getLdapConnection(),dn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the added or modified entry, or null when sync is disabled.
     */
    Entry saveUser(JSONObject user){
        Entry entry=null;
        if(isEnabled()){//已启用同步功能
            logger.info("已经启用了密码时时同步功能，正在将密码同步到ldap中，");
            FieldMap ldapFiledMap=json2FieldMap(user);
            String dn= LdapHelper.createDn(userRdnFieldName,(String)ldapFiledMap.get(userRdnFieldName),baseDn);
            // Whether an entry already exists at this DN decides between creating it and editing
            // it.
            Entry oldEntry=ldapGenericDao.getByDn(getLdapConnection(),dn);
            if(oldEntry==null){//不存在，新添加
                List<Attribute> objectClassAttributes=ldapGenericDao.genObjectClassAttributes(getLdapConnection(),userObjectClass);
                try {
                    String pwdFromAes=user.getString("loginPwd");
                    if(StringUtils.isNotEmpty(pwdFromAes)){//创建用户时提供了密码
                        // In MD5 style the entry is built first and handed with the raw loginPwd
                        // value to changePwd. Otherwise the password is turned into "{MD5}" form
                        // before the add.
                        if(pwdStyleUtil.isPwdStyleMD5()){//根据明文密码生成摘要密码
                            Entry entryBeforeHandle= ldapGenericDao.getEntry(baseDn,objectClassAttributes,userRdnFieldName, ldapFiledMap.keySet().toArray(new String[0]),ldapFiledMap);
                            entry= ldapGenericDao.add(getLdapConnection(),changePwd(entryBeforeHandle,pwdFromAes));
                        }else{
                            ldapFiledMap.put("userpassword", changePwdFromAesToMd5(pwdFromAes));
                            entry= ldapGenericDao.add(getLdapConnection(),baseDn,objectClassAttributes,userRdnFieldName, ldapFiledMap.keySet().toArray(new String[0]),ldapFiledMap);
                        }
                    }else{//创建用户时未提供密码
                        entry = ldapGenericDao.add(getLdapConnection(),baseDn,objectClassAttributes,userRdnFieldName, ldapFiledMap.keySet().toArray(new String[0]),ldapFiledMap);
                    }
                }catch (RuntimeException e){
                    logger.error("添加用户到ldap失败，用户信息[{}]",toLogString(ldapFiledMap));
                    throw new BusinessException(e);
                }
            }else{
                // Edits a copy so that the stored entry and the new one can both be passed to
                // modify.
                Entry newEntry=oldEntry.duplicate();
                for(String key: ldapFiledMap.keySet()){
                    String attrValue=(String)ldapFiledMap.get(key);
                    // Blank values are skipped, so an empty loginPwd or userName keeps the stored
                    // attribute as it is rather than clearing it.
                    if(StringUtils.isBlank(attrValue))
                        continue;
                    // Removing before adding replaces every value of the attribute instead of
                    // appending another one.
                    newEntry.removeAttribute(key);
                    if(StringUtils.equalsIgnoreCase(key,"userpassword")){
                        if(pwdStyleUtil.isPwdStyleMD5())
                            newEntry=changePwd(newEntry,attrValue);
                        else{
                            attrValue = changePwdFromAesToMd5(attrValue);
                            newEntry.addAttribute(key,attrValue);
                        }
                    }
                    else
                        newEntry.addAttribute(key,attrValue);
                }
                try{
                    entry= ldapGenericDao.modify(getLdapConnection(),oldEntry,newEntry);
                }catch (RuntimeException e){
                    logger.error("添加ldap用户失败，用户信息[{}]",toLogString(ldapFiledMap));
                    throw new BusinessException(e);
                }

            }
        }
        // Runs even when sync is disabled, logging a null DN.
        logger.info("同步密码完成，entry=[{}]",entry==null?null:entry.getDN());
        return entry;
    }

    /**
     * Works on a copy so that removing the password does not alter the map the caller still uses.
     */
    private String toLogString(FieldMap fieldMap){//日志中不输出密码
        Map<String,Object> copy=new HashMap<>(fieldMap);
        copy.remove("userpassword");
        return JSON.toJSONString(copy);
    }

    /**
     * A value already containing "{MD5}" is returned unchanged. Anything else is decrypted with
     * EncryptHelper, hashed with EncryptHelper.md5 and prefixed with "{MD5}".
     */
    private String changePwdFromAesToMd5(String pwd){//已经是MD5则不作处理，否则先为明文，后转为MD5
        if(pwd.contains("{MD5}"))
            return pwd;
        String clearPwd=EncryptHelper.decrypt(pwd);
        return "{MD5}"+ EncryptHelper.md5(clearPwd);
    }

    /**
     * Maps JSON keys to LDAP attribute names: cn, sn and localityName all take userName,
     * description takes guid and employeeType takes userType. Missing keys become null values.
     */
    FieldMap json2FieldMap(JSONObject json){
        FieldMap ldapFiledMap=new FieldMap();
        ldapFiledMap.put("uid", json.getString("loginName"));
        ldapFiledMap.put("cn", json.getString("userName"));
        ldapFiledMap.put("sn", json.getString("userName"));
        ldapFiledMap.put("description", json.getString("guid"));
        ldapFiledMap.put("localityName", json.getString("userName"));
        ldapFiledMap.put("employeeType", json.getString("userType"));
        ldapFiledMap.put("userpassword", json.getString("loginPwd"));
        return ldapFiledMap;
    }
}
