/*
 * Checks getMyDirName on the manifest's SaaSApplication. With no current user, a path comes back
 * unchanged. Once a user is stored under "CurrentUser", the path is placed below UserFiles and the
 * MD5 of the user id, while paths under AppImgs, AdImgs or SystemImgs stay shared.
 */
package com.zalletia.saas.app;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The Application from the manifest keeps each user's files in that user's folder. */
@RunWith(RobolectricTestRunner.class)
public class SaaSApplicationTest {

    /** The preferences helper is static: Robolectric's reused class loader keeps an earlier test's. */
    @Before
    public void freshPreferencesHelper() throws Exception {
        // Clearing the field by reflection means renaming it fails this setup with
        // NoSuchFieldException.
        Field helper = SaaSApplication.class.getDeclaredField("sharedPreferencesUtils");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void keepsUserFilesApart() {
        SaaSApplication app = (SaaSApplication) RuntimeEnvironment.getApplication();
        // No current user is saved yet, so the path is returned as given.
        assertEquals("Chat/1.png", app.getMyDirName("Chat/1.png"));

        // A user with only userid 42 is enough to move per-user paths into that user's folder.
        app.getSp().setObject("CurrentUser", new Gson().fromJson("{\"userid\":42}", UserDto.class));
        assertEquals("UserFiles/" + MD5Util.MD5("42") + "/Chat/1.png", app.getMyDirName("Chat/1.png"));
        assertEquals("AppImgs/a.png", app.getMyDirName("AppImgs/a.png"));
        assertEquals("AdImgs/b.png", app.getMyDirName("AdImgs/b.png"));
        assertEquals("SystemImgs/c.png", app.getMyDirName("SystemImgs/c.png"));
    }
}
