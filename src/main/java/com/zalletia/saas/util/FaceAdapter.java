/*
 * Grid adapter for one page of the emoji panel. It shows the ChatEmoji list it is given as one
 * ImageView cell per item, using each item's id as a drawable resource. The list is held by
 * reference, so getCount follows any later change to it.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.ChatEmoji;

import java.util.List;

/**
 * 表情面板一页的表格
 */
public class FaceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ChatEmoji> data;

    public FaceAdapter(Context context, List<ChatEmoji> list) {
        this.inflater = LayoutInflater.from(context);
        this.data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, since the items carry no separate key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and a new cell is inflated only when none is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_face, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_iv_face);
        ChatEmoji emoji = data.get(position);
        // 空位没有图片
        if (emoji.getId() == 0) {
            image.setImageDrawable(null);
        } else {
            image.setImageResource(emoji.getId());
        }
        return convertView;
    }
}
