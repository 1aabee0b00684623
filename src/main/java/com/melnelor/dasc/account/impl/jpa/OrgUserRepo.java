/*
 * Spring Data repository over OrgUserEntity. Derived methods find, count and delete links by org
 * and user guid, and JPQL queries join to UserEntity and RoleMemberEntity to page stations not yet
 * in a role and to list the users of a set of orgs.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface OrgUserRepo extends GuidCrudRepository<OrgUserEntity, Integer> {
    /**
     * Matches stations whose user has realmGuid ?1, minus those whose own guid is a memberGuid of
     * role ?2, so role membership counts per station and not per user.
     */
    String STATION_NOT_MEMBER = "select ou from OrgUserEntity ou, UserEntity u where ou.userGuid=u.guid and u.realmGuid=?1"
            + " and ou.guid not in (select rm.memberGuid from RoleMemberEntity rm where rm.roleGuid=?2)";
    /**
     * Uses an in-subquery, so a user linked to several of the listed orgs is returned once.
     */
    String USERS_OF_ORGS = "select u from UserEntity u where u.guid in (select ou.userGuid from OrgUserEntity ou where ou.orgGuid in ?1)";

    /**
     * A derived delete must run inside a transaction; the annotation opens one when the caller has
     * none.
     */
    @Transactional
    void deleteByUserGuid(String userGuid);

    @Transactional
    void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    List<OrgUser> getByOrgGuid(String orgGuid, Sort sort);

    List<OrgUser> findByOrgGuidIn(List<String> orgGuids);

    <T extends OrgUser> List<T> getByUserGuid(String userGuid);

    List<OrgUserEntity> getByOrgGuidAndUserGuid(String orgGuid, String userGuid, Pageable pageable);

    List<OrgUser> getByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    long countByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    @Query(STATION_NOT_MEMBER)
    Page<OrgUser> prepareStationUserMemberByPage(String realmGuid, String roleGuid, Pageable pageable);

    /**
     * Parameter ?3 is wrapped in wildcards and matched against either userName or loginName as a
     * substring.
     */
    @Query(STATION_NOT_MEMBER + " and (u.userName like %?3% or u.loginName like %?3%)")
    Page<OrgUser> prepareStationUserMemberByPage(String realmGuid, String roleGuid, String searchContent, Pageable pageable);

    @Query("select ou.userGuid from OrgUserEntity ou where ou.orgGuid=?1")
    List<String> findUserGuidsByOrgGuid(String orgGuid);

    /** 岗位及其用户的登录名、姓名：[OrgUserEntity, loginName, userName] */
    @Query("select ou, u.loginName, u.userName from OrgUserEntity ou, UserEntity u where ou.userGuid=u.guid and ou.orgGuid in ?1 order by ou.sortNo")
    List findOrgUserExts(List<String> orgGuids);

    @Query(USERS_OF_ORGS)
    Page<User> findUsersByOrgGuidIn(List<String> orgGuids, Pageable pageable);

    @Query(USERS_OF_ORGS)
    List<User> findUsersByOrgGuidIn(List<String> orgGuids);

    /**
     * A join rather than a subquery, so a user in two listed orgs appears twice, once per link,
     * ordered by each link's sortNo.
     */
    @Query("select u from UserEntity u, OrgUserEntity ou where u.guid=ou.userGuid and ou.orgGuid in ?1 order by ou.sortNo")
    List findUsersByOrgGuidInWithSort(List<String> orgGuids);
}
