/*
 * Builds the list from the system Contacts provider: each phone row becomes a Contact with spaces
 * and dashes removed from the number and a sort letter. The list is then ordered by that letter.
 * The current enterprise's colleagues are loaded from the local database and passed with the
 * contacts to MobilePhoneAdapter, which does the matching.
 */
package com.zalletia.saas.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ListView;

import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.Contact;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.MobilePhoneAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机通讯录：the phone's own contacts, one row per phone number, grouped by the first pinyin
 * letter of the name ("#" last). A number that belongs to a colleague opens the colleague.
 */
public class MobilephoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "手机通讯录");
        setContentView(R.layout.activity_mobilephonet);
        ListView lv_mobile_phone = (ListView) findViewById(R.id.lv_mobile_phone);

        List<Contact> contacts = new ArrayList<>();
        CharacterParser characterParser = CharacterParser.getInstance();
        // The Phone table has one row per number, so a contact with two numbers gives two entries;
        // the projection order makes index 0 the name and index 1 the number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String mobile = cursor.getString(1);
                // Rows with no number are skipped, so every Contact has a mobile.
                if (TextUtils.isEmpty(mobile)) {
                    continue;
                }
                // Numbers are shown without the spaces and dashes the phone book keeps.
                mobile = mobile.replace(" ", "").replace("-", "");
                String name = cursor.getString(0);
                if (TextUtils.isEmpty(name)) {
                    // Without a name the cleaned number is shown; its first character is a digit,
                    // which lands it under "#".
                    name = mobile;
                }
                Contact contact = new Contact();
                contact.setName(name);
                contact.setMobile(mobile);
                String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
                // Any first character other than A–Z after upper-casing, such as a digit or
                // symbol, is grouped under "#".
                contact.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
                contacts.add(contact);
            }
            cursor.close();
        }
        // Equal letters compare as 0, and Collections.sort is stable, so each group keeps the
        // provider's order; "#" sorts after every letter.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                if (o1.getSortLetters().equals(o2.getSortLetters())) {
                    return 0;
                } else if (o1.getSortLetters().equals("#")) {
                    return 1;
                } else if (o2.getSortLetters().equals("#")) {
                    return -1;
                }
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        });

        // Colleagues of the current enterprise, matched by mobile when a row is tapped.
        List<UserDbBean> users = new DbHelper<UserDbBean>().queryForEq(this, UserDbBean.class,
                "enterpriseid", getCurrent().getEid());
        // A null query result is treated as having no colleagues, so the adapter always gets a
        // list.
        if (users == null) {
            users = new ArrayList<>();
        }
        lv_mobile_phone.setAdapter(new MobilePhoneAdapter(this, contacts, users));
    }
}
