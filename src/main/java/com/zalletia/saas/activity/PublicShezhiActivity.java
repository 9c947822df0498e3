/*
 * Shows the details of a subscription (alias, description, enterprise name, head image) and three
 * on/off switches. The Subscription is read from shared preferences before the views are built,
 * because initView fills them from it and every push request uses its id. The first switch mirrors
 * a server-side push permission: it is drawn from a locally cached value, then corrected by an
 * Allowpush request, and changed only through Setallowpush. The other two switches are kept purely
 * in local preferences under keys that include the current user id. The turn drawable marks a
 * switch as on and off marks it as off.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AllowpushRequest;
import com.zalletia.saas.remote.dtos.AllowpushResponseDto;
import com.zalletia.saas.remote.dtos.SetallowpushRequest;
import com.zalletia.saas.remote.dtos.SetallowpushResponseDto;
import com.zalletia.saas.remote.dtos.Subscription;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;

public class PublicShezhiActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Local key-value store for the three switch states. It is created after initView, so nothing
     * in initView may use it.
     */
    SharedPreferencesUtils prefs;
    private Button btn1,btn2,btn3;
    /**
     * These fields mirror the switch states; each click handler toggles or replaces the matching
     * field before redrawing and saving it.
     */
    private boolean reciveMessge,sticky,messgenotice;
    private RelativeLayout historymessage;

    private ImageView image;
    private TextView title;
    private TextView e_name;
    private TextView description;
    /**
     * Read from preferences under "subscriptions". initView and both push requests dereference it,
     * so a stored object must exist before this screen opens.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads the subscription's alias, description and image
        // URL.
        subscription = (Subscription) getSharedPreferences().getObject("subscriptions",null);
        CommonTitleBar.getTitleBar(this, "服务号详情");
        setContentView(R.layout.activity_public_shezhi);
        initView();
        prefs = new SharedPreferencesUtils(this);
        // The push key is shared across users and defaults to on. The sticky and notice keys
        // append the user id and default to off; for example, user id 42 reads sticky followed by
        // "42".
        reciveMessge = prefs.getValue(SharedPreferencesConstant.reciveMessge, true);
        sticky = prefs.getValue(SharedPreferencesConstant.sticky + getCurrent().getUserid(), false);
        messgenotice = prefs.getValue(SharedPreferencesConstant.messgenotice + getCurrent().getUserid(), false);
        if(reciveMessge){
            btn1.setBackgroundResource(R.drawable.turn);
        }else{
            btn1.setBackgroundResource(R.drawable.off);
        }

        if(sticky){
            btn2.setBackgroundResource(R.drawable.turn);
        }else{
            btn2.setBackgroundResource(R.drawable.off);
        }

        if(messgenotice){
            btn3.setBackgroundResource(R.drawable.turn);
        }else{
            btn3.setBackgroundResource(R.drawable.off);
        }

        subscription = (Subscription) getSharedPreferences().getObject("subscriptions",null);
        AllowpushRequest allowpushRequest = new AllowpushRequest();
        allowpushRequest.setSubscriptionid(subscription.getSubscriptionid());
        allowpushRequest.setUserid(getCurrent().getUserid());
        // The server's answer replaces the cached value in the button, the field and preferences.
        // If the request fails or returns not-success, the cached value shown earlier stays in
        // place.
        SaaSClient.Allowpush(this,allowpushRequest,new HttpResponseHandler<AllowpushResponseDto>() {
            @Override
            public void onSuccess(AllowpushResponseDto result) {
                if(result.isSuccess()){
                    if(result.isAllowpush()){
                        btn1.setBackgroundResource(R.drawable.turn);
                    }else{
                        btn1.setBackgroundResource(R.drawable.off);
                    }
                    reciveMessge = result.isAllowpush();
                    prefs.setValue(SharedPreferencesConstant.reciveMessge, result.isAllowpush());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }
        });

    }
    private void initView() {
        image = (ImageView)findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        historymessage = (RelativeLayout)findViewById(R.id.rl_history);
        historymessage.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        e_name = (TextView)findViewById(R.id.e_name);
        description = (TextView)findViewById(R.id.description);
        title.setText(subscription.getSubscriptionalias());
        description.setText(subscription.getSubscriptiondescription());
        e_name.setText(getCurrent().getEname());
        // The cache file name is the MD5 of the image URL under AddressHeadImgs, so the same URL
        // always maps to the same local file; icon_loading is shown while it loads. Without a URL,
        // the bundled icon is drawn with rounded corners of radius 85.
        if(!TextUtils.isEmpty(subscription.getBigHeadImg())){
            AsynImageLoader2 loader = new AsynImageLoader2();
            String fileName = MD5Util.MD5(subscription.getBigHeadImg());
            String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
            loader.showImageAsyn2(PublicShezhiActivity.this,image, localpath, subscription.getBigHeadImg(), R.drawable.icon_loading);
        }else{
            Bitmap bp = PicUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_public), 85);
            image.setImageBitmap(bp);
        }

    }

    @Override
    public void onClick(View v) {
        // Sends the opposite of the current state but redraws only after the server confirms,
        // using the returned value rather than the assumed toggle. Two quick taps before a reply
        // both send the same requested value.
        if(v.getId() == R.id.btn1) {
            SetallowpushRequest setallowpushRequest = new SetallowpushRequest();
            setallowpushRequest.setUserid(getCurrent().getUserid());
            setallowpushRequest.setSubscriptionid(subscription.getSubscriptionid());
            setallowpushRequest.setAllowpush(!reciveMessge);
            SaaSClient.Setallowpush(this, setallowpushRequest, new HttpResponseHandler<SetallowpushResponseDto>() {
                @Override
                public void onSuccess(SetallowpushResponseDto result) {
                    if (result.isSuccess()) {
                    reciveMessge = result.isAllowpush();
                    if (reciveMessge) {
                        btn1.setBackgroundResource(R.drawable.turn);
                    } else {
                        btn1.setBackgroundResource(R.drawable.off);
                    }
                    prefs.setValue(SharedPreferencesConstant.reciveMessge, reciveMessge);
                    }
                }
                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);
                }
        });
        }
        // The sticky and notice switches flip, redraw and save immediately, with no server call.
        if(v.getId() == R.id.btn2) {
            sticky = !sticky;
            if (sticky) {
                btn2.setBackgroundResource(R.drawable.turn);
            } else {
                btn2.setBackgroundResource(R.drawable.off);
            }
            prefs.setValue(SharedPreferencesConstant.sticky + getCurrent().getUserid(), sticky);
        }

        if(v.getId() == R.id.btn3) {
            messgenotice = !messgenotice;
            if (messgenotice) {
                btn3.setBackgroundResource(R.drawable.turn);
            } else {
                btn3.setBackgroundResource(R.drawable.off);
            }
            prefs.setValue(SharedPreferencesConstant.messgenotice + getCurrent().getUserid(), messgenotice);
        }

        // Opens the history list; this screen stays on the back stack.
        if(v.getId() == R.id.rl_history){
            Intent intent = new Intent(PublicShezhiActivity.this, HistoyMessageActivity.class);
            startActivity(intent);
        }
    }


}
