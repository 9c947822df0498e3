/*
 * Shows sorted phone contacts with a letter header on the first row of each section and the
 * divider hidden before the next section. Each row also shows the number and the last two
 * characters of the name on a coloured badge. The shared count field carries state between getView
 * calls: it resets on a section's first row and grows on later rows, and count modulo 5 picks one
 * of five badge backgrounds. Tapping a row looks its number up in users and opens the member
 * detail screen for each match, or the phone detail screen when none matches.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.LinkManDetailActivity;
import com.zalletia.saas.activity.TelPhoneDetailActivity;
import com.zalletia.saas.db.bean.Contact;
import com.zalletia.saas.db.bean.UserDbBean;

import java.util.List;

public class MobilePhoneAdapter extends BaseAdapter implements SectionIndexer {

    private List<Contact> list = null;

    private Context mContext;

    private int count = 0;

    /**
     * App users checked on tap; a contact whose mobile equals a user's mobile opens that user's
     * detail screen.
     */
    List<UserDbBean> users;

    public MobilePhoneAdapter(Context mContext, List<Contact> list, List<UserDbBean> users) {
        this.mContext = mContext;
        this.list = list;
        this.users = users;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Contact mContent = list.get(position);
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_phonebook, null);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
        final ImageView tvImg = (ImageView) itemView.findViewById(R.id.img);
        TextView tvPhone = (TextView) itemView.findViewById(R.id.phone);
        final TextView phone_name = (TextView) itemView.findViewById(R.id.phone_name);
        TextView tvLetter = (TextView) itemView.findViewById(R.id.catalog);
        RelativeLayout item_line = (RelativeLayout) itemView.findViewById(R.id.item_line);

        tvTitle.setText(mContent.getName());
        tvPhone.setText(mContent.getMobile());

        // The section is the raw first char of the sort letters; the row gets the header only when
        // it is the first row whose uppercased first letter equals it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(mContent.getSortLetters());
            count = 0;
            // Hides this row's divider when the next row starts a new section; the bound check
            // keeps the last row from reading past the list.
            if (list.size()>position+1) {
                int section1 = getSectionForPosition(position + 1);
                if (position + 1 == getPositionForSection(section1)) {
                    item_line.setVisibility(View.GONE);
                }
            }
        } else {
            tvLetter.setVisibility(View.GONE);
            // Because count is shared, a row's colour depends on the order getView runs: binding
            // rows 0 to 6 of one section in order gives count 0 to 6, so backgrounds
            // 1,2,3,4,5,1,2; binding them out of order shifts these.
            count++;

            if (list.size()>position+1) {
                int section1 = getSectionForPosition(position + 1);
                if (position + 1 == getPositionForSection(section1)) {
                    item_line.setVisibility(View.GONE);
                }
            }
        }

        final int imageIndex = count % 5;
        //根据imageindex的度数代替imageview的背景色
        if (imageIndex == 0){
            tvImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneback1));
        }
        if (imageIndex == 1){
            tvImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneback2));
        }
        if (imageIndex == 2){
            tvImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneback3));
        }
        if (imageIndex == 3){
            tvImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneback4));
        }
        if (imageIndex == 4){
            tvImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneback5));
        }
        // The badge text is the last two characters, e.g. "abcde" gives "de"; names of two
        // characters or fewer show whole.
        if (mContent.getName().length()>2){
            phone_name.setText(mContent.getName().substring(mContent.getName().length()-2,mContent.getName().length()));
        }else {

            phone_name.setText(mContent.getName());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean has = false;
                // Does not stop at the first hit, so each user with the same mobile starts its own
                // detail screen.
                for (int j=0;j<users.size();j++){
                    if (users.get(j).getMobile().equals(mContent.getMobile())){
                        Intent intent = new Intent(mContext, LinkManDetailActivity.class);
                        intent.putExtra("userid", users.get(j).getUserid());
                        mContext.startActivity(intent);
                        has = true;
                    }
                }
                if (!has){
                    Intent intent = new Intent(mContext, TelPhoneDetailActivity.class);
                    intent.putExtra("name",mContent.getName());
                    intent.putExtra("phoneNumber",mContent.getMobile());
                    // Passes the badge index, 0 to 4, under the key count.
                    intent.putExtra("count",imageIndex);
                    mContext.startActivity(intent);
                }
            }
        });

        return itemView;
    }

    @Override
    public Object[] getSections() {
        // Provides no section objects; only the position and section lookups are implemented.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as its int code without uppercasing; an empty sort string
        // throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    private String getAlpha(String str) {
        // Takes the first character of the trimmed string, uppercased: "bob" gives "B" and "3x"
        // gives "#"; an empty or blank string throws from substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

}
