/*
 * Service contract for which users manage which realms: adding links one at a time, in bulk or
 * from a RealmManager, removing them by realm and users or by user, listing a realm's managers,
 * paging candidate managers with an optional search, and listing the realms a user manages by guid
 * or login name.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

import org.springframework.data.domain.Page;

public interface RealmManagerDmn {
    List<User> getRealmManagers(String realmGuid);

    Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String searchContent);

    void add(String realmGuid, List<String> userGuids);

    void add(RealmManager rme);

    void add(String realmGuid, String userGuid);

    void delete(String realmGuid, List<String> userGuids);

    List<Realm> getRealmsOfUser(String userGuid);

    List<Realm> getRealmsOfUserByLoginName(String loginName);

    void deleteByUserGuid(String userGuid);

    List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName);
}
