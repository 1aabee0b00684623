/*
 * Service contract for org-user links, each an OrgUser tying a user guid to an org guid with a
 * manager flag and a sort number. It covers creating and changing links, finding them by org, by
 * user or by both, moving one up or down in its org's order, setting the manager flag, deleting,
 * and listing the users of a set of orgs as a whole list or by page.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OrgUserDmn {
    String prepare(String orgGuid);

    OrgUser add(OrgUser dto);

    OrgUser modify(OrgUser dto);

    List<OrgUser> getByOrgGuid(String orgGuid);

    List<OrgUser> getByOrgGuidIn(List<String> orgGuids);

    <T extends OrgUser> List<T> getByUserGuid(String userGuid);

    /**
     * Both reorder methods take the station's own guid, as the tests call them, not an org or user
     * guid.
     */
    void upStationSort(String stationGuid);

    void downStationSort(String stationGuid);

    boolean exists(OrgUser orgUser);

    Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid, String searchContent);

    long count(String orgGuid, String userGuid);

    boolean setManager(String userGuid, String orgGuid, boolean isManager);

    OrgUser getOrgUser(String userGuid, String orgGuid);

    List<OrgUser> getOrgUsers(String userGuid, String orgGuid);

    OrgUser updateOrgUser(OrgUser dto);

    void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    List<String> getUserGuidsByOrgGuid(String orgGuid);

    List getOrgUserExts(List<String> orgGuids);

    Page<User> pageUsersByOrgGuidIn(Pageable pagable, List<String> orgGuids);

    List<User> getUsersByOrgGuidIn(List<String> orgGuids);

    List getUsersByOrgGuidInWithSort(List<String> orgGuids);
}
