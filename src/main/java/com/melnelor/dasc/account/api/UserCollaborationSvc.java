/*
 * Receives user changes as JSON objects, with one method each for add, modify and delete.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson.JSONObject;

public interface UserCollaborationSvc {
    void add(JSONObject newObject);

    void modify(JSONObject modifyObject);

    void delete(JSONObject deleteObject);
}
