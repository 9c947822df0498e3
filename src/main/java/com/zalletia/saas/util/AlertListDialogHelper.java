/*
 * Shows a pick-one list dialog over a string array and reports the tapped row's index through a
 * callback. Both entry points build an AlertDialog and show it, then swap in a custom layout. A
 * SimpleAdapter subclass reads rows straight from the array. A tapped row closes the dialog before
 * the listener is called. The second variant also takes a view whose background is set to white
 * when the dialog is cancelled instead of picked.
 */
package com.zalletia.saas.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;

public class AlertListDialogHelper {
    /**
     * Receives the zero-based position of the tapped row, which is also the index into the
     * contents array.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * 功能描述： ：弹出选择列表的对话框
     *
     * @param context  上下文
     * @param contents 列表内容
     * @param listener 点击回掉
     */
    public static void showDialog(final Context context, final String[] contents, final OnItemClickListener listener) {
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default alert content that show() installs.
        AlertDialog.Builder listDia = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = listDia.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alertlistdialog_layout);
        ListView lv = (ListView) window.findViewById(R.id.alert_dialog_list);
        // The data list, from-keys and to-ids are null because getCount and getView are overridden
        // and never use them. Rows come only from contents, and an empty array gives an empty
        // list.
        SimpleAdapter adapter = new SimpleAdapter(context, null,
                R.layout.alertlistdialog_item, null, null) {
            public int getCount() {
                return contents.length;
            }

            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // A recycled row view is reused and only its text is replaced, so scrolling does
                // not inflate a new row each time.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.alertlistdialog_item, parent, false);
                }
                String content = contents[position];
                TextView contentET = (TextView) convertView
                        .findViewById(R.id.alert_dialog_list_text);
                contentET.setText(content);
                return convertView;

            }
        };
        lv.setAdapter(adapter);
        // The dialog is dismissed before the callback runs. With a null listener a tap just closes
        // the list.
        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.OnItemClick(position);
                }
            }

        });
        // Back or an outside touch closes the dialog without calling the listener.
        alertDialog.setCancelable(true);

    }

    /**
     * 功能描述： ：弹出选择列表的对话框
     *
     * @param context  上下文
     * @param contents 列表内容
     * @param listener 点击回掉
     */
    public static void showDialogs(final Context context, final View view, final String[] contents, final OnItemClickListener listener) {
        // Same list dialog as showDialog, plus a cancel hook that restores the given view's
        // background.
        AlertDialog.Builder listDia = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = listDia.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity	= Gravity.RIGHT|Gravity.TOP;
        lp.height = 500;
        
        lp.flags=WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setContentView(R.layout.alertlistdialog_layout);
        
        ListView lv = (ListView) window.findViewById(R.id.alert_dialog_list);
        SimpleAdapter adapter = new SimpleAdapter(context, null,
                R.layout.alertlistdialog_item, null, null) {
            public int getCount() {
                return contents.length;
            }

            public View getView(int position, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.alertlistdialog_item, parent, false);
                }
                String content = contents[position];
                TextView contentET = (TextView) convertView
                        .findViewById(R.id.alert_dialog_list_text);
                contentET.setText(content);
                return convertView;

            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.OnItemClick(position);
                }
            }

        });
        
        // Runs only when the dialog is cancelled by back or an outside touch. Picking a row calls
        // dismiss(), which does not fire this listener, so the view's background stays as it is
        // then.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        	@Override
        	public void onCancel(DialogInterface dialog) {
        		
        		view.setBackgroundColor(Color.WHITE);
        		Log.i("test", "...............");
        	}
        });
        
        alertDialog.setCancelable(true);

    }
}
