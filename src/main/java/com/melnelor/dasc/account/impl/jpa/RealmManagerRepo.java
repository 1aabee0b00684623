/*
 * Spring Data repository over RealmManagerEntity. Derived methods find and delete links, and JPQL
 * queries join the links to UserEntity and RealmEntity to list a realm's managers, page the
 * realm's users who are not yet managers, and list the realms a user manages by guid or by login
 * name.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface RealmManagerRepo extends GuidCrudRepository<RealmManagerEntity, Integer> {
    /**
     * ?1 appears twice, so the same realm guid chooses the realm's users and the manager rows to
     * exclude.
     */
    String USER_NOT_MANAGER = "select u from UserEntity u where u.realmGuid=?1"
            + " and u.guid not in (select rm.userGuid from RealmManagerEntity rm where rm.realmGuid=?1)";

    @Transactional
    void deleteByUserGuid(String userGuid);

    @Transactional
    void deleteByRealmGuidAndUserGuidIn(String realmGuid, List<String> userGuids);

    List<RealmManagerEntity> findByRealmGuidAndUserGuid(String realmGuid, String userGuid);

    @Query("select u from UserEntity u, RealmManagerEntity rm where u.guid=rm.userGuid and rm.realmGuid=?1")
    List<User> findUserByRealmGuid(String realmGuid);

    @Query(USER_NOT_MANAGER)
    Page<User> findUserOfRealmNotManager(String realmGuid, Pageable pageable);

    /**
     * Here ?2 is searchContent, wrapped in wildcards and matched against userName or loginName.
     */
    @Query(USER_NOT_MANAGER + " and (u.userName like %?2% or u.loginName like %?2%)")
    Page<User> findUserOfRealmNotManager(String realmGuid, String searchContent, Pageable pageable);

    @Query("select r from RealmEntity r, RealmManagerEntity rm where r.guid=rm.realmGuid and rm.userGuid=?1")
    List<Realm> getRealmByUserGuid(String userGuid);

    /**
     * A user with two manager rows for the same realm yields that realm twice, one result per row.
     */
    @Query("select r from RealmEntity r, RealmManagerEntity rm, UserEntity u"
            + " where r.guid=rm.realmGuid and rm.userGuid=u.guid and u.loginName=?1")
    List<Realm> getRealmByLoginName(String loginName);
}
