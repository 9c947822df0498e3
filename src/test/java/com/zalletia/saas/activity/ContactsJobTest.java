/*
 * Adds a department through AddDepartmentActivity, opened as if from inside the department with id
 * 2. It then checks the stub server's "departments" rows, the local DepartmentDbBean table, and
 * the root of DepartmentActivity. An empty name must be refused before anything is sent; after a
 * valid save the screen closes and the new row is found on the server by name. The server-assigned
 * id is then used to look up the local row, whose parent and dotted path are checked. Last, the
 * root list's first entry has to show the head count of its department and sub-departments.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.EnterpriseLinkman;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The admin adds a department under another from the department screen: the server stores it
 * under that parent, and the department increment brings it into the local contacts database; the
 * organisation's head counts include the members of sub-departments.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /**
     * Every test starts from the state set up here, logged in as the admin.
     */
    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /**
     * Filters the server's department rows by exact name; a list is returned so the test can
     * assert that exactly one was stored.
     */
    private static List<JsonObject> departmentsNamed(String name) {
        return BackendServer.start().rows("departments").stream()
                .filter(d -> name.equals(d.get("name").getAsString())).collect(Collectors.toList());
    }

    @Test
    public void aNewDepartmentIsStoredUnderItsParentAndSyncedLocally() throws Exception {
        // As DepartmentActivity starts it from inside 研发部 (id 2), the "(N人)" suffix stripped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDepartmentActivity.class);
        // The parent id and name come in as extras, under the key spelled as it stands here.
        intent.putExtra("depatmentid", 2);
        intent.putExtra("departmentName", "研发部");
        AddDepartmentActivity screen = Robolectric.buildActivity(AddDepartmentActivity.class, intent).setup().get();
        assertEquals("研发部", JobTests.text(screen, R.id.adddepartment_parentname));

        screen.findViewById(R.id.adddepartment_sure).performClick();
        // An empty name is refused with a toast, and the server still holds only its three
        // departments, so nothing was sent.
        assertEquals("部门名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, BackendServer.start().rows("departments").size());

        ((EditText) screen.findViewById(R.id.adddepartment_name)).setText("测试组");
        screen.findViewById(R.id.adddepartment_sure).performClick();
        // Saving is asynchronous, and the screen finishes only after it.
        JobTests.await(screen::isFinishing);
        assertTrue("screen did not close after saving", screen.isFinishing());
        assertEquals("新增部门成功", ShadowToast.getTextOfLatestToast());

        List<JsonObject> stored = departmentsNamed("测试组");
        assertEquals(1, stored.size());
        JsonObject row = stored.get(0);
        // The new department belongs to enterprise 1, with the parent id passed in the intent.
        assertEquals(1, row.get("enterpriseid").getAsInt());
        assertEquals(2, row.get("parent").getAsInt());

        // The local row is looked up by the id the server assigned.
        List<DepartmentDbBean> local = new DbHelper<DepartmentDbBean>()
                .queryForEq(screen, DepartmentDbBean.class, "id", row.get("id").getAsInt());
        assertFalse("the increment did not bring the department into the local table", local.isEmpty());
        assertEquals("测试组", local.get(0).getName());
        assertEquals(2, local.get(0).getParent());
        // The path is the parent's path plus the new id: parent 2 sits under 1, so an id of 7
        // would give "1.2.7".
        assertEquals("1.2." + row.get("id").getAsInt(), local.get(0).getPath());

        // The organisation root (as 联系人 组织架构 opens it) counts 总经办's members with its sub-departments'.
        Intent root = new Intent(RuntimeEnvironment.getApplication(), DepartmentActivity.class).putExtra("depatmentid", 0).putExtra("departmentName", "");
        ListView departments = (ListView) Robolectric.buildActivity(DepartmentActivity.class, root).setup().get().findViewById(R.id.lv_enterpriselinkmen);
        // Polls until the first row's name carries the "(3人)" count, not just until the list has
        // rows.
        JobTests.await(() -> departments.getAdapter().getCount() > 0 && ((EnterpriseLinkman) departments.getAdapter().getItem(0)).getName().endsWith("(3人)"));
        assertEquals("总经办(3人)", ((EnterpriseLinkman) departments.getAdapter().getItem(0)).getName());
    }
}
