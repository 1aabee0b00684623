/*
 * Keeps the records that link a user to an organization, each with a manager flag and a sortNo,
 * stored through OrgUserRepo and saved with the inherited save. Members of an organization are
 * listed in ascending sortNo. upStationSort and downStationSort depend on that order to find a
 * record's neighbours and move it by one place. When a UserLeftEvent arrives, all of that user's
 * organization records are deleted.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class OrgUserDmnImpl extends GenericDmnImpl<OrgUserEntity,Integer> implements OrgUserDmn {
    @Autowired
    OrgUserRepo orgUserRepo;

    /**
     * The event source is cast to BaseUser, and every link holding its GUID is removed.
     */
    @EventListener void onUserLeft(UserLeftEvent event){
        orgUserRepo.deleteByUserGuid(((BaseUser) event.getSource()).getGuid());
    }

    /**
     * Ascending sortNo, used by getByOrgGuid, so list positions in the reorder methods follow
     * sortNo order.
     */
    private Sort sort= new Sort(new Sort.Order(Sort.Direction.ASC,"sortNo"));

    @Override
    public String getEntityName() {
        return "机构用户";
    }

    public GuidCrudRepository<OrgUserEntity, Integer> getRepository() {
        return orgUserRepo;
    }

    @Override
    public String prepare(String orgGuid) {
        return "";
    }
    @Override
    public OrgUser add(OrgUser dto) {
        // A DTO that is already an entity is saved as is; any other is copied into a new
        // OrgUserEntity first.
        return super.save((dto instanceof OrgUserEntity)?(OrgUserEntity)dto:BeanHelper.copyProperties(dto,OrgUserEntity.class));
    }

    @Override
    public OrgUser modify(OrgUser dto) {
        // Only isManager and sortNo are taken from the DTO; the record's other fields keep their
        // stored values.
        OrgUserEntity oldOrgUser=loadByGuid(dto.getGuid());
        oldOrgUser.setIsManager(dto.getIsManager());
        oldOrgUser.setSortNo(dto.getSortNo());
        return super.save(oldOrgUser);
    }

    @Override
    public List<OrgUser> getByOrgGuid(String orgGuid) {
        return orgUserRepo.getByOrgGuid(orgGuid,sort);
    }

    @Override
    public List<OrgUser> getByOrgGuidIn(List<String> orgGuids) {
        return orgUserRepo.findByOrgGuidIn(orgGuids);
    }

    @Override
    public <T extends OrgUser> List<T> getByUserGuid(String userGuid) {
        return orgUserRepo.getByUserGuid(userGuid);
    }

    /**
     * Looks up the record by its GUID and returns every record of the same organization in sortNo
     * order.
     */
    List<OrgUser> getColleagueInSameOrg(String stationGuid){
        OrgUserEntity s=orgUserRepo.findByGuid(stationGuid);
        return getByOrgGuid(s.getOrgGuid());
    }

    @Override
    public void upStationSort(String stationGuid) {
        List<OrgUser> colleagues=getColleagueInSameOrg(stationGuid);
        OrgUserEntity himself=null;
        if(CollectionUtils.isNotEmpty(colleagues)){
            int position=0;
            for(int i=position;i<colleagues.size();i++){
                himself=(OrgUserEntity)colleagues.get(i);
                if(StringUtils.equals(stationGuid,himself.getGuid())){
                    position=i;
                    break;
                }
            }
            // Also reached when the GUID is not in the list, since position then stays 0, so
            // nothing changes.
            if(position==0) return;//已经是第一个
            //交换自己与上一个岗位的排序号
            OrgUserEntity upperStation=(OrgUserEntity)colleagues.get(position-1);
            // Different numbers are simply swapped: sortNos [1,2,3] with the record at index 2
            // become [1,3,2].
            if(!upperStation.getSortNo().equals(himself.getSortNo())){
                swapStationSort(upperStation,himself);
                return;
            }
            //如果交换的两个岗位排序号相同，则上一个岗位加1，且后面岗位都加1
            upperStation.setSortNo(upperStation.getSortNo()+1);
            save(upperStation);
            for(int i=position+1;i<colleagues.size();i++){
                OrgUserEntity ou=(OrgUserEntity)colleagues.get(i);
                ou.setSortNo(ou.getSortNo()+1);
                save(ou);
            }
        }
    }

    @Override
    public void downStationSort(String stationGuid) {
        List<OrgUser> colleagues=getColleagueInSameOrg(stationGuid);
        OrgUserEntity himself=null;
        if(CollectionUtils.isNotEmpty(colleagues)){
            int position=0;
            for(int i=position;i<colleagues.size();i++){
                himself=(OrgUserEntity)colleagues.get(i);
                if(StringUtils.equals(stationGuid,himself.getGuid())){
                    position=i;
                    break;
                }
            }
            if(position==colleagues.size()-1) return;//已经是最后一个
            //交换自己与下一个岗位的排序号
            OrgUserEntity downStation=(OrgUserEntity)colleagues.get(position+1);
            if(!downStation.getSortNo().equals(himself.getSortNo())){
                swapStationSort(downStation,himself);
                return;
            }
            //如果交换的两个岗位排序号相同，则自己排序号加1，且下一个岗位之后的所有岗位都加1
            himself.setSortNo(himself.getSortNo()+1);
            save(himself);
            for(int i=position+2;i<colleagues.size();i++){
                OrgUserEntity ou=(OrgUserEntity)colleagues.get(i);
                ou.setSortNo(ou.getSortNo()+1);
                save(ou);
            }
        }
    }

    @Override
    public boolean exists(OrgUser orgUser) {
        // Shares the count query with count, so it is true for one or more matching links.
        return orgUserRepo.countByOrgGuidAndUserGuid(orgUser.getOrgGuid(),orgUser.getUserGuid())>0;
    }

    @Override
    public Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable,
                                                         String realmGuid,
                                                         String roleGuid,
                                                         String searchContent) {
        // A blank search term uses the repository overload that has no search parameter.
        if(StringUtils.isBlank(searchContent))
            return orgUserRepo.prepareStationUserMemberByPage(realmGuid,roleGuid, pageable);
        return orgUserRepo.prepareStationUserMemberByPage(realmGuid,roleGuid,searchContent,pageable);
    }

    @Override
    public long count(String orgGuid, String userGuid) {
        return orgUserRepo.countByOrgGuidAndUserGuid(orgGuid, userGuid);
    }

    /**
     * Both records are saved, because each one's sortNo changes.
     */
    void swapStationSort(OrgUserEntity ou1,OrgUserEntity ou2){
        Integer temp=ou1.getSortNo();
        ou1.setSortNo(ou2.getSortNo());
        ou2.setSortNo(temp);
        save(ou1);
        save(ou2);
    }

    @Override
    public boolean setManager(String userGuid, String orgGuid, boolean isManager) {
        OrgUserEntity orgUser=(OrgUserEntity)getOrgUser(userGuid,orgGuid);
        orgUser.setIsManager(isManager);
        save(orgUser);
        return true;
    }
    @Override
    public OrgUser getOrgUser(String userGuid, String orgGuid) {
        // Asks for a page of size one and returns the first match, or null when there is none.
        List<OrgUserEntity> entitys=orgUserRepo.getByOrgGuidAndUserGuid(orgGuid, userGuid, new PageRequest(0,1));
        return (entitys==null || entitys.size()==0)?null:entitys.get(0);
    }

    @Override
    public List<OrgUser> getOrgUsers(String userGuid, String orgGuid) {
        return orgUserRepo.getByOrgGuidAndUserGuid(orgGuid,userGuid);
    }

    @Override
    public OrgUser updateOrgUser(OrgUser dto) {
        String[] canUpdatedField = new String[]{ "isManager", "sortNo"};
        // Looks the record up by the user and organization pair first and falls back to its own
        // GUID.
        OrgUserEntity orgUser = (OrgUserEntity)getOrgUser(dto.getUserGuid(), dto.getOrgGuid());
        if(orgUser == null){
            orgUser = loadByGuid(dto.getGuid());
        }
        // Only isManager and sortNo can change. Each field is copied on its own, so a failure on
        // one is logged and the other is still updated.
        for (String fieldString : canUpdatedField) {
            try {
                BeanUtil.updateEntity(orgUser,dto,fieldString);
            } catch (IllegalArgumentException e) {
                logger.error(String.format("设置属性%s失败,出现了参数异常。",fieldString),e);
            } catch (IllegalAccessException e) {
                logger.error(String.format("设置属性%s失败,出现了无法访问的属性",fieldString),e);
            } catch (Exception e) {
                logger.error(String.format("设置属性%s失败,出现了异常",fieldString),e);
            }
        }
        return save(orgUser);
    }

    @Override
    public void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
        orgUserRepo.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
    }

    @Override
    public List<String> getUserGuidsByOrgGuid(String orgGuid) {
        return orgUserRepo.findUserGuidsByOrgGuid(orgGuid);
    }

    @Override
    public List getOrgUserExts(List<String> orgGuids) {
        return orgUserRepo.findOrgUserExts(orgGuids);
    }

    @Override
    public Page<User> pageUsersByOrgGuidIn(Pageable pagable, List<String> orgGuids){
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids,pagable);
    }

    @Override
    public List<User> getUsersByOrgGuidIn(List<String> orgGuids) {
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids);
    }
    @Override
    public List getUsersByOrgGuidInWithSort(List<String> orgGuids) {
        return orgUserRepo.findUsersByOrgGuidInWithSort(orgGuids);
    }
}
