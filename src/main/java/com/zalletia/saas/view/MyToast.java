/*
 * Toast subclass that only passes the context to Toast's constructor.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast extends Toast {

    public MyToast(Context context){
        super(context);
    }

}
