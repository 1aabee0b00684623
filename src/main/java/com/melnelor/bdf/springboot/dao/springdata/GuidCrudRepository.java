/*
 * Base for CRUD repositories that can also find one entity by its guid property; Spring Data
 * creates no bean for this interface itself.
 */
package com.melnelor.bdf.springboot.dao.springdata;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface GuidCrudRepository<E, ID> extends CrudRepository<E, ID> {
    E findByGuid(String guid);
}
