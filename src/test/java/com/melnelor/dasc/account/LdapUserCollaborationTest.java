/*
 * Tests how UserCollaborationSvc writes user add, modify and delete calls into an in-memory LDAP
 * directory under three Spring configurations. The Enclosed runner runs each nested class, while
 * the outer class's setup and teardown start and stop one shared directory server held in a static
 * field. Each nested class boots its own context with different properties: defaults,
 * dist.dasc.pwdStyle=MD5, or dist.dasc.realtimeSyncUser=false. The directory is not reset between
 * tests, so each test uses its own uid to keep its entries from colliding with another test's.
 */
package com.melnelor.dasc.account;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.TestDirectory;
import com.melnelor.dasc.account.api.UserCollaborationSvc;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import org.junit.*;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import static com.melnelor.dasc.TestDirectory.*;
import static org.junit.Assert.*;

@RunWith(Enclosed.class)
public class LdapUserCollaborationTest {
    /**
     * Set once before any nested class runs and read by all of them, so entries written by one
     * test stay visible to the others.
     */
    static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        directory = TestDirectory.start();
    }

    @AfterClass
    public static void stopDirectory() {
        // Passing true also closes any connections still open.
        directory.shutDown(true);
    }

    @RunWith(SpringRunner.class)
    @SpringBootTest
    public static class AesStyle {
        @Autowired
        UserCollaborationSvc userCollaborationSvc;

        @Test
        public void addsUserWithMd5OfDecryptedPassword() throws Exception {
            userCollaborationSvc.add(user("zhang", "Zhang San", AES_SECRET1));
            Entry entry = directory.getEntry(dn("zhang"));
            // The array comparison also requires the object classes to come back in exactly this
            // order.
            assertArrayEquals(new String[]{"top", "person", "organizationalPerson", "inetOrgPerson"}, entry.getObjectClassValues());
            for (String name : new String[]{"cn", "sn", "localityName"})
                assertEquals("Zhang San", entry.getAttributeValue(name));
            assertEquals("guid-zhang", entry.getAttributeValue("description"));
            assertEquals("employee", entry.getAttributeValue("employeeType"));
            assertTrue(binds(directory, "zhang", "secret1"));
            assertFalse(binds(directory, "zhang", "wrong"));
        }

        @Test
        public void modifiesChangedAttributesAndKeepsBlankOnes() throws Exception {
            userCollaborationSvc.add(user("li", "Li Si", AES_SECRET1));
            // The modify passes a null password, and the bind check after it expects the old
            // password to still work, so a null password must leave userPassword untouched.
            userCollaborationSvc.modify(user("li", "Li Si 2", null));
            assertEquals("Li Si 2", directory.getEntry(dn("li")).getAttributeValue("localityName"));
            assertTrue(binds(directory, "li", "secret1"));
            userCollaborationSvc.modify(user("li", "Li Si 2", AES_SECRET2));
            assertTrue(binds(directory, "li", "secret2"));
            assertFalse(binds(directory, "li", "secret1"));
        }

        @Test
        public void deletesUser() throws Exception {
            userCollaborationSvc.add(user("wang", "Wang Wu", null));
            // Adding with a null password must create the entry without any userPassword
            // attribute.
            assertFalse(directory.getEntry(dn("wang")).hasAttribute("userPassword"));
            userCollaborationSvc.delete(user("wang", "Wang Wu", null));
            assertNull(directory.getEntry(dn("wang")));
            // The entry is already gone, so this second delete must not throw, or the test fails.
            userCollaborationSvc.delete(user("wang", "Wang Wu", null));
        }

        @Test(expected = BusinessException.class)
        public void unreachableDirectoryGivesBusinessException() throws Exception {
            // The finally block restarts the listener even when the expected exception escapes, so
            // later tests against the shared directory still reach it.
            directory.shutDown(true);
            try {
                userCollaborationSvc.add(user("zhao", "Zhao Liu", null));
            } finally {
                directory.startListening();
            }
        }
    }

    @RunWith(SpringRunner.class)
    @SpringBootTest(properties = "dist.dasc.pwdStyle=MD5")
    public static class Md5Style {
        @Autowired
        UserCollaborationSvc userCollaborationSvc;

        @Test
        public void storesMd5OfClearPassword() {
            // In this context the password is passed in clear text rather than as one of the AES
            // constants the default context uses.
            userCollaborationSvc.add(user("md5", "Md5 User", "secret1"));
            assertTrue(binds(directory, "md5", "secret1"));
            userCollaborationSvc.modify(user("md5", "Md5 User", "secret2"));
            assertTrue(binds(directory, "md5", "secret2"));
        }
    }

    @RunWith(SpringRunner.class)
    @SpringBootTest(properties = "dist.dasc.realtimeSyncUser=false")
    public static class SyncOff {
        @Autowired
        UserCollaborationSvc userCollaborationSvc;

        @Test
        public void writesNothing() throws Exception {
            // The entry is written straight into the directory first. The final check expects cn
            // to still be "off" and not "Off One", showing that add, modify and delete changed
            // nothing while sync is off.
            directory.add("dn: " + dn("off"), "objectClass: inetOrgPerson", "uid: off", "cn: off", "sn: off");
            userCollaborationSvc.add(user("off", "Off One", null));
            userCollaborationSvc.modify(user("off", "Off One", null));
            userCollaborationSvc.delete(user("off", "Off One", null));
            assertEquals("off", directory.getEntry(dn("off")).getAttributeValue("cn"));
        }
    }
}
