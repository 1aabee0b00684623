/*
 * Transactional base for domain services over a GuidCrudRepository; a subclass supplies the
 * repository and an entity name for error messages. On save, an entity without a guid gets a
 * random UUID, and an entity with a guid but no id takes the stored row's id, so the repository
 * updates that row instead of inserting a copy. Loading by guid throws BusinessException when
 * nothing matches.
 */
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConfigurablePropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public abstract class GenericDmnImpl<E, ID> {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    public abstract String getEntityName();

    public abstract GuidCrudRepository<E, ID> getRepository();

    public E save(E entity) {
        // Fields are read directly, not through getters, so every entity type needs fields named
        // guid (a String) and id.
        ConfigurablePropertyAccessor fields = PropertyAccessorFactory.forDirectFieldAccess(entity);
        String guid = (String) fields.getPropertyValue("guid");
        if (StringUtils.isBlank(guid)) {
            // A blank guid, including one of only whitespace, counts as new and is replaced.
            fields.setPropertyValue("guid", UUID.randomUUID().toString());
        } else if (fields.getPropertyValue("id") == null) {//未给出id时，按guid更新已存在的记录
            E stored = getRepository().findByGuid(guid);
            if (stored != null)
                fields.setPropertyValue("id", PropertyAccessorFactory.forDirectFieldAccess(stored).getPropertyValue("id"));
        }
        return getRepository().save(entity);
    }

    public E loadByGuid(String guid) {
        E entity = getRepository().findByGuid(guid);
        // The message puts the guid in brackets after the entity name, e.g. name X and guid g give
        // X[g] followed by "does not exist".
        if (entity == null)
            throw new BusinessException(null, String.format("%s[%s]不存在。", getEntityName(), guid));
        return entity;
    }
}
