/*
 * Keeps the links that make users managers of a realm, stored through RealmManagerRepo. Links can
 * be added singly or in bulk, deleted in bulk, and dropped for a user when a UserLeftEvent
 * arrives. Queries return the managers of a realm, or page through the realm's users who are not
 * yet managers, optionally filtered by a search term. The realm lookups by user never return null.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealmManager;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.RealmManagerEntity;
import com.melnelor.dasc.account.impl.jpa.RealmManagerRepo;
import com.melnelor.dasc.util.PageUtil;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class RealmManagerDmnImpl extends GenericDmnImpl<RealmManagerEntity, Integer> implements RealmManagerDmn {

	@Autowired
	RealmManagerRepo realmManagerRepo;

	@EventListener
	void onUserLeft(UserLeftEvent event) {
		// Deletes every realm-manager link of the user held in the event source.
		realmManagerRepo.deleteByUserGuid(((BaseUser) event.getSource()).getGuid());

	}

	@Override
	public String getEntityName() {
		return "域管理";
	}

	public GuidCrudRepository<RealmManagerEntity, Integer> getRepository() {
		return this.realmManagerRepo;
	}

	@Override
	public List<User> getRealmManagers(String realmGuid) {
		return realmManagerRepo.findUserByRealmGuid(realmGuid);
	}

	@Override
	public Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid,
			String searchContent) {
		// A non-blank search term picks the filtered query; otherwise all non-manager users of the
		// realm are paged.
		Pageable pageable = PageUtil.getPageable(pageIndex, pageSize);
		if (StringUtils.isNotBlank(searchContent)) {
			return realmManagerRepo.findUserOfRealmNotManager(realmGuid, searchContent, pageable);
		} else {
			return realmManagerRepo.findUserOfRealmNotManager(realmGuid, pageable);
		}
	}

	@Override
	public void add(String realmGuid, List<String> userGuids) {
		// Adds one link per user GUID; pairs that already exist are skipped by the single add.
		for (String userGuid : userGuids) {
			add(realmGuid, userGuid);
		}
	}

	@Override
	public void add(RealmManager rme) {
		this.add(rme.getRealmGuid(), rme.getUserGuid());
	}

	@Override
	public void add(String realmGuid, String userGuid) {
		// Checks for an existing realm and user pair first, so calling add twice stores only one
		// link.
		List realmUsers = realmManagerRepo.findByRealmGuidAndUserGuid(realmGuid, userGuid);
		if (CollectionUtils.isEmpty(realmUsers)) {
			RealmManagerEntity realmUser = new RealmManagerEntity();
			realmUser.setRealmGuid(realmGuid);
			realmUser.setUserGuid(userGuid);
			getRepository().save(realmUser);
		}
	}

	@Override
	public void delete(String realmGuid, List<String> userGuids) {
		realmManagerRepo.deleteByRealmGuidAndUserGuidIn(realmGuid, userGuids);
	}

	@Override
	public List<Realm> getRealmsOfUser(String userGuid) {
		List<Realm> realms = null;
		// A blank GUID skips the query, and a null result is replaced with an empty list.
		if (StringUtils.isNotBlank(userGuid)) {
			realms = realmManagerRepo.getRealmByUserGuid(userGuid);
		}
		if (realms == null) {
			realms = new ArrayList<>();
		}
		return realms;
	}

	@Override
	public List<Realm> getRealmsOfUserByLoginName(String loginName) {
		List<Realm> realms = null;
		if (StringUtils.isNotBlank(loginName)) {
			realms = realmManagerRepo.getRealmByLoginName(loginName);
		}
		if (realms == null) {
			realms = new ArrayList<>();
		}
		return realms;
	}

	@Override
	public void deleteByUserGuid(String userGuid) {
		realmManagerRepo.deleteByUserGuid(userGuid);
	}

	@Override
	public List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName) {
		// Copies into a new list so that the list returned by the lookup is not changed.
		List<Realm> realms = getRealmsOfUserByLoginName(loginName);
		List<Realm> changeList = new ArrayList<>();
		changeList.addAll(realms);
		// An unsaved RealmEntity whose guid is the four-character text "null" is put at index 0,
		// ahead of the user's realms.
		RealmEntity realmEntity = new RealmEntity();
		realmEntity.setName("公共角色");
		realmEntity.setGuid("null");
		changeList.add(0, realmEntity);
		return changeList;
	}
}
