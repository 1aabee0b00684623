/*
 * Spring Boot integration tests of OrgUserDmn and RealmManagerDmn against the database. Each test
 * runs in a transaction that is rolled back afterwards, so rows one test adds never reach another,
 * except in the one test marked NEVER. Helpers build stations, add them, and read user guids in
 * the order getByOrgGuid returns. The assertions fix the behaviour of ordering, in-place updates,
 * reordering with tied sort numbers, joins to users and realms, candidate paging, and cleanup on
 * UserLeftEvent.
 */
package com.melnelor.dasc.account;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.api.*;
import com.melnelor.dasc.account.impl.jpa.*;
import com.melnelor.dcc.security.api.account.*;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.*;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.annotation.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** 用户、域与角色成员见data.sql */
@RunWith(SpringRunner.class)
@SpringBootTest
@Transactional
public class AccountDmnTest {
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    RealmManagerDmn realmManagerDmn;
    @Autowired
    ApplicationEventPublisher publisher;

    /**
     * Unsaved station with isManager false and a null guid.
     */
    static OrgUserEntity station(String orgGuid, String userGuid, int sortNo) {
        OrgUserEntity station = new OrgUserEntity();
        station.setOrgGuid(orgGuid);
        station.setUserGuid(userGuid);
        station.setIsManager(false);
        station.setSortNo(sortNo);
        return station;
    }

    /**
     * Returns the guid of the saved station, which is what the reorder methods take.
     */
    String add(String orgGuid, String userGuid, int sortNo) {
        return orgUserDmn.add(station(orgGuid, userGuid, sortNo)).getGuid();
    }

    List<String> usersInOrder(String orgGuid) {
        return orgUserDmn.getByOrgGuid(orgGuid).stream().map(OrgUser::getUserGuid).collect(Collectors.toList());
    }

    /**
     * Sorts the extracted values so assertions do not depend on query order; the values must be
     * comparable with each other.
     */
    static <T> List<Object> sorted(Collection<T> rows, Function<T, Object> field) {
        return rows.stream().map(field).sorted().collect(Collectors.toList());
    }

    @Test
    public void addsAndReadsStations() {
        // Sort numbers go in out of order: u2 with 2 first, then u1 with 1, yet the read-back
        // order is u1, u2.
        String station = add("o1", "u2", 2);
        add("o1", "u1", 1);
        add("o2", "u3", 1);
        // exists is expected to match on org and user guid: sortNo 0 differs from the stored 2,
        // but u2 in o1 is still found.
        assertTrue(orgUserDmn.exists(station("o1", "u2", 0)));
        assertFalse(orgUserDmn.exists(station("o1", "u3", 0)));
        assertEquals(asList("u1", "u2"), usersInOrder("o1"));
        assertEquals(3, orgUserDmn.getByOrgGuidIn(asList("o1", "o2")).size());
        assertEquals(station, orgUserDmn.getByUserGuid("u2").get(0).getGuid());
        assertEquals(station, orgUserDmn.getOrgUser("u2", "o1").getGuid());
        // A user with no station in the org gives null, not an exception.
        assertNull(orgUserDmn.getOrgUser("u3", "o1"));
        assertEquals(station, orgUserDmn.getOrgUsers("u2", "o1").get(0).getGuid());
        assertEquals(asList("u3"), orgUserDmn.getUserGuidsByOrgGuid("o2"));
    }

    @Test
    public void changesStationInPlace() {
        // The DTO carries only a guid, a sortNo and a manager flag; its org and user guids are
        // null.
        OrgUserEntity dto = station(null, null, 7);
        dto.setGuid(add("o1", "u1", 1));
        dto.setIsManager(true);
        orgUserDmn.modify(dto);
        OrgUser stored = orgUserDmn.getByOrgGuid("o1").get(0);
        // stored is the entity managed in this transaction, so later updates show through the same
        // object.
        assertEquals(asList(7, true), asList(stored.getSortNo(), stored.getIsManager()));
        OrgUserEntity update = station("o1", "u1", 3);
        update.setGuid("unknown");
        // The guid does not match any station, yet o1/u1's row changes while keeping its original
        // guid, so updateOrgUser is expected to find the row by org and user guid.
        orgUserDmn.updateOrgUser(update);
        assertEquals(asList(dto.getGuid(), 3, false), asList(stored.getGuid(), stored.getSortNo(), stored.getIsManager()));
        orgUserDmn.setManager("u1", "o1", true);
        assertTrue(stored.getIsManager());
        // Still one station, so none of the updates inserted a row.
        assertEquals(1, orgUserDmn.getByOrgGuid("o1").size());
        try {
            // modify looks rows up by guid, so the unknown guid fails with a message naming the
            // org user.
            orgUserDmn.modify(update);
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("机构用户"));
        }
    }

    @Test
    public void movesStationsUpAndDown() {
        add("o1", "a", 1);
        String second = add("o1", "b", 2);
        String last = add("o1", "c", 3);
        // With a, b, c at 1, 2, 3: the first up gives b, a, c; the second up leaves b on top;
        // moving c down leaves it last.
        orgUserDmn.upStationSort(second);
        orgUserDmn.upStationSort(second);
        orgUserDmn.downStationSort(last);
        assertEquals(asList("b", "a", "c"), usersInOrder("o1"));
        orgUserDmn.downStationSort(second);
        assertEquals(asList("a", "b", "c"), usersInOrder("o1"));
        //排序号相同
        add("o2", "p", 1);
        // p and q tie at 1, yet moving q up still puts it first.
        orgUserDmn.upStationSort(add("o2", "q", 1));
        assertEquals(asList("q", "p"), usersInOrder("o2"));
        String x = add("o3", "x", 1);
        add("o3", "y", 1);
        add("o3", "z", 2);
        // x and y tie at 1 and z is at 2; moving x down places it after y but before z.
        orgUserDmn.downStationSort(x);
        assertEquals(asList("y", "x", "z"), usersInOrder("o3"));
        // The tied numbers are expected to be renumbered to 1, 2, 3.
        assertEquals(asList(1, 2, 3), sorted(orgUserDmn.getByOrgGuid("o3"), OrgUser::getSortNo));
    }

    @Test
    public void listsUsersOfOrgs() {
        add("o1", "u1", 2);
        add("o2", "u2", 1);
        add("o3", "u3", 1);
        List<String> orgs = asList("o1", "o2");
        assertEquals(asList("u1", "u2"), sorted(orgUserDmn.getUsersByOrgGuidIn(orgs), User::getGuid));
        assertEquals(2, orgUserDmn.pageUsersByOrgGuidIn(PageRequest.of(0, 1), orgs).getTotalElements());
        // Ordered by station sortNo, so u2 with 1 comes before u1 with 2.
        assertEquals("u2", ((User) orgUserDmn.getUsersByOrgGuidInWithSort(orgs).get(0)).getGuid());
        // Each row is an array whose index 1 holds the login name.
        assertEquals("login-u2", ((Object[]) orgUserDmn.getOrgUserExts(orgs).get(0))[1]);
    }

    @Test
    public void preparesStationsNotYetMembersOfRole() {
        // A fixed guid lets this station match a role member row, so it is expected to be left out
        // below.
        OrgUserEntity member = station("o1", "u1", 1);
        member.setGuid("s1");
        orgUserDmn.add(member);
        for (String userGuid : asList("u2", "u3", "u4"))
            add("o1", userGuid, 2);
        PageRequest page = PageRequest.of(0, 10);
        // A single space filters nothing, leaving u2 and u3; the expected result has neither u1
        // nor u4.
        assertEquals(asList("u2", "u3"), sorted(orgUserDmn.prepareStationUserMemberByPage(page, "r1", "role", " ").getContent(), OrgUser::getUserGuid));
        assertEquals(asList("u2"), sorted(orgUserDmn.prepareStationUserMemberByPage(page, "r1", "role", "name-u2").getContent(), OrgUser::getUserGuid));
    }

    @Test
    public void removesStationOfUserInOrg() {
        add("o1", "u1", 1);
        add("o1", "u2", 2);
        add("o2", "u1", 1);
        // Only u1's o1 link is removed; its o2 link stays.
        orgUserDmn.deleteByOrgGuidAndUserGuid("o1", "u1");
        assertEquals(asList("u2"), usersInOrder("o1"));
        assertEquals(asList("u1"), usersInOrder("o2"));
    }

    @Test
    public void addsListsAndRemovesManagers() {
        realmManagerDmn.add("r1", "u1");
        realmManagerDmn.add("r1", asList("u2", "u3"));
        RealmManagerEntity manager = new RealmManagerEntity();
        manager.setRealmGuid("r1");
        manager.setUserGuid("u4");
        realmManagerDmn.add(manager);
        // Adding r1/u1 a second time does not create a duplicate, since u1 appears once below.
        realmManagerDmn.add("r1", "u1");
        assertEquals(asList("u1", "u2", "u3", "u4"), sorted(realmManagerDmn.getRealmManagers("r1"), User::getGuid));
        realmManagerDmn.delete("r1", asList("u2", "u3"));
        // deleteByUserGuid removes u1's manager rows in every realm.
        realmManagerDmn.deleteByUserGuid("u1");
        assertEquals(asList("u4"), sorted(realmManagerDmn.getRealmManagers("r1"), User::getGuid));
    }

    @Test
    public void pagesCandidateManagers() {
        realmManagerDmn.add("r1", "u1");
        Page<User> page = realmManagerDmn.getRealmManagerPrepare(0, 1, "r1", "");
        // With u1 already a manager, two realm users remain candidates; page size 1 shows one of
        // them and a total of 2.
        assertEquals(asList(2L, 1), asList(page.getTotalElements(), page.getNumberOfElements()));
        assertEquals(asList("u3"), sorted(realmManagerDmn.getRealmManagerPrepare(0, 10, "r1", "login-u3").getContent(), User::getGuid));
    }

    @Test
    public void listsRealmsOfUser() {
        realmManagerDmn.add("r1", "u1");
        realmManagerDmn.add("r2", "u1");
        realmManagerDmn.add("r3", "u2");
        assertEquals(asList("r1", "r2"), sorted(realmManagerDmn.getRealmsOfUser("u1"), Realm::getGuid));
        // A blank guid or login name gives an empty list, not an error.
        assertTrue(realmManagerDmn.getRealmsOfUser(" ").isEmpty());
        assertTrue(realmManagerDmn.getRealmsOfUserByLoginName("").isEmpty());
        List<Realm> withPublic = realmManagerDmn.getRealmsOfUserByLoginNameContainPublicRoles("login-u1");
        // Sorting would throw on a real null, so the added public entry's guid is the text "null";
        // it comes first in the returned list.
        assertEquals(asList("null", "r1", "r2"), sorted(withPublic, Realm::getGuid));
        assertEquals("公共角色", withPublic.get(0).getName());
    }

    @Test
    @Transactional(propagation = Propagation.NEVER)
    public void userLeftRemovesTheirStationsAndManagerRows() {
        add("left1", "leaver", 1);
        add("left2", "leaver", 1);
        add("left1", "stayer", 2);
        realmManagerDmn.add("r1", asList("leaver", "stayer"));
        realmManagerDmn.add("r2", "leaver");
        // BaseUser has a single method, so a lambda returning the guid serves as the event source.
        publisher.publishEvent(new UserLeftEvent(() -> "leaver"));
        // Every station of leaver, in both orgs, is gone, while stayer's station and manager row
        // remain.
        assertTrue(orgUserDmn.getByUserGuid("leaver").isEmpty());
        assertEquals(asList("stayer"), usersInOrder("left1"));
        assertTrue(realmManagerDmn.getRealmsOfUser("leaver").isEmpty());
        assertEquals(asList("r1"), sorted(realmManagerDmn.getRealmsOfUser("stayer"), Realm::getGuid));
    }
}
