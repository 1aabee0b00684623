insert into user_entity (id, guid, login_name, user_name, realm_guid) values (1001, 'u1', 'login-u1', 'name-u1', 'r1'),
  (1002, 'u2', 'login-u2', 'name-u2', 'r1'), (1003, 'u3', 'login-u3', 'name-u3', 'r1'), (1004, 'u4', 'login-u4', 'name-u4', 'r2');
insert into realm_entity (id, guid) values (1001, 'r1'), (1002, 'r2'), (1003, 'r3');
insert into role_member_entity (id, role_guid, member_guid) values (1001, 'role', 's1');
