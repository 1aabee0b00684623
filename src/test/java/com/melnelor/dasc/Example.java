/*
 * Demo that starts the in-memory test directory before the Spring context, runs each step, and
 * shuts the directory down in finally. The finally block runs after try-with-resources has closed
 * the context, so the directory stops even if startup or a step throws. The LDIF printed at the
 * end shows what the user sync wrote to the directory.
 */
package com.melnelor.dasc;

import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.UserCollaborationSvc;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/** 示例：机构中添加三个岗位，上移一个，再将一个用户同步到LDAP */
public class Example {
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer directory = TestDirectory.start();
        try (ConfigurableApplicationContext context = SpringApplication.run(DascApplication.class, args)) {
            OrgUserDmn orgUserDmn = context.getBean(OrgUserDmn.class);
            for (int i = 1; i <= 3; i++) {
                OrgUserEntity station = new OrgUserEntity();
                station.setOrgGuid("org");
                station.setUserGuid("user" + i);
                station.setSortNo(i);
                orgUserDmn.add(station);
            }
            // Prints each user guid with its sortNo in the order getByOrgGuid returns, so the
            // second run shows the effect of the move.
            Runnable print = () -> orgUserDmn.getByOrgGuid("org").forEach(station -> System.out.println(station.getUserGuid() + " sortNo=" + station.getSortNo()));
            print.run();
            // getOrgUser takes the user guid first and the org guid second; its guid is what the
            // reorder call needs.
            orgUserDmn.upStationSort(orgUserDmn.getOrgUser("user3", "org").getGuid());
            print.run();
            // The password passed in is AES ciphertext, not plain text.
            context.getBean(UserCollaborationSvc.class).add(TestDirectory.user("zhang", "Zhang San", TestDirectory.AES_SECRET1));
            System.out.println(directory.getEntry(TestDirectory.dn("zhang")).toLDIFString());
        } finally {
            directory.shutDown(true);
        }
    }
}
