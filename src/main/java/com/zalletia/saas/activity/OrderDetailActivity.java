/*
 * Loads one order by applyid and fills the screen once the response arrives. showDetail derives
 * the status label and whether pay and cancel are shown, and lists members and package parameters.
 * Paying asks the server for a payment URL and opens it in WebContainerActivity. Cancelling is
 * confirmed in a dialog, and a successful cancel reloads the order so the status and buttons
 * refresh.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AppOrderDetailResponseDto;
import com.zalletia.saas.remote.dtos.ApplyItemDto;
import com.zalletia.saas.remote.dtos.CancelOrderResponseDto;
import com.zalletia.saas.remote.dtos.OrderBusinessPackageDto;
import com.zalletia.saas.remote.dtos.OrderDetailParameterDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.T;

import java.text.SimpleDateFormat;

/**
 * 订单详情：one order of the current enterprise, by the "applyid" extra ("appid" names the icon
 * cache folder). An order waiting for payment can be paid or cancelled here, as in the order list.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 when the extra is missing.
     */
    private int applyid;
    /**
     * Set only by loadDetail's success callback; showDetail and both button handlers read it.
     */
    private AppOrderDetailResponseDto detail;
    private Button btnPay;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "订单详情");
        setContentView(R.layout.activity_orderdetail);
        applyid = getIntent().getIntExtra("applyid", 0);
        btnPay = (Button) findViewById(R.id.orderdetail_btnPay);
        btnCancel = (Button) findViewById(R.id.orderdetail_btnCancel);
        btnPay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        loadDetail();
    }

    private void loadDetail() {
        T.showLoading(this, "正在加载...");
        SaaSClient.getOrderDetail(this, applyid, getCurrent().getEid(), new HttpResponseHandler<AppOrderDetailResponseDto>() {
            @Override
            public void onSuccess(AppOrderDetailResponseDto result) {
                T.hideLoading();
                detail = result;
                showDetail();
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                showFailure(code);
            }
        });
    }

    private void showDetail() {
        ((TextView) findViewById(R.id.orderdetail_Name)).setText(detail.getAppName());
        ((TextView) findViewById(R.id.orderdetail_Introduction)).setText(detail.getIntroduction());
        ((TextView) findViewById(R.id.orderdetail_ApplyOrderNo)).setText(detail.getApplyOrderNo());
        ((TextView) findViewById(R.id.orderdetail_ApplyType)).setText(getApplyType(detail.getApplyType()));
        // The creation time and the cost are optional; when they are null, those fields keep the
        // text they already had.
        if (detail.getCreated() != null) {
            ((TextView) findViewById(R.id.orderdetail_OrderTime))
                    .setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(detail.getCreated()));
        }
        if (detail.getCost() != null) {
            ((TextView) findViewById(R.id.orderdetail_tvCost)).setText("¥" + detail.getCost().toString());
        }
        ImageView icon = (ImageView) findViewById(R.id.orderdetail_Icon);
        // The icon is cached under AppImgs/<appid> in a file named by the MD5 of its URL, so the
        // same URL reuses one file; appid falls back to 0.
        String localpath = SaaSApplication.getInstance()
                .getMyFilesDir("AppImgs/" + getIntent().getIntExtra("appid", 0)).getPath()
                + "/" + MD5Util.MD5(detail.getIcon());
        new AsynImageLoader().showImageAsyn2(this, icon, localpath, detail.getIcon(), R.drawable.icon_loading);

        // ApplyStatus codes as the order list (TabFragmentOrder) reads them: 2 已取消, 3 已完成,
        // 4 失败, any other in progress. Pay and cancel are offered while in progress with
        // PayStatus 1.
        int status = detail.getApplyStatus();
        // Status 1 with PayStatus 1 gives toPay and "待支付"; status 3 is "已完成" whatever PayStatus
        // is; status 0 with PayStatus 0 is "办理中" with both buttons hidden.
        boolean toPay = detail.getPayStatus() == 1 && (status < 2 || status > 4);
        String applyStatusName = status == 2 ? "已取消" : status == 3 ? "已完成" : status == 4 ? "失败" : toPay ? "待支付" : "办理中";
        ((TextView) findViewById(R.id.orderdetail_ApplyStatus)).setText(applyStatusName);
        btnPay.setVisibility(toPay ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(toPay ? View.VISIBLE : View.GONE);

        // Members the order authorises, joined with "、".
        String members = "";
        if (detail.getItems() != null) {
            for (ApplyItemDto item : detail.getItems()) {
                // A separator is added only after the first name, so items A and B give "A、B".
                members += (members.length() > 0 ? "、" : "") + item.getName();
            }
        }
        ((TextView) findViewById(R.id.orderdetail_members)).setText(members);

        // One line per business package, then one line per parameter it carries.
        LinearLayout llParameters = (LinearLayout) findViewById(R.id.orderdetail_llParameters);
        // Cleared because showDetail runs again after a successful cancel, and the lines would
        // otherwise be added a second time.
        llParameters.removeAllViews();
        if (detail.getBusinessPackages() != null) {
            for (OrderBusinessPackageDto pkg : detail.getBusinessPackages()) {
                addLine(llParameters, pkg.getBusinessPackageName());
                if (pkg.getParameters() != null) {
                    for (OrderDetailParameterDto p : pkg.getParameters()) {
                        addLine(llParameters, p.getText() + "：" + p.getDisplay());
                    }
                }
            }
        }
    }

    private void addLine(LinearLayout parent, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        parent.addView(line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderdetail_btnPay:
                T.showLoading(this, "正在打开支付...");
                // The apply id and user id are sent as strings. The returned URL is opened under
                // the title "支付", and the order is not reloaded here afterwards.
                SaaSClient.payOrder(this, detail.getApplyId() + "", getCurrent().getUserid() + "", 1, new HttpResponseHandler<String>() {
                    @Override
                    public void onSuccess(String url) {
                        T.hideLoading();
                        Intent intent = new Intent(OrderDetailActivity.this, WebContainerActivity.class);
                        intent.putExtra("title", "支付");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();
                        showFailure(code);
                    }
                });
                break;
            case R.id.orderdetail_btnCancel:
                new AlertDialog.Builder(this).setTitle("取消订单")
                        .setMessage("您是否确定取消该订单？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be dismissed by touching outside it, so only
                                // these buttons close it; cancelOrder runs only after the user
                                // confirms.
                                dialog.dismiss();
                                cancelOrder();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    private void cancelOrder() {
        T.showLoading(this, "正在取消订单，请稍后...");
        SaaSClient.CancelOrder(this, detail.getApplyId(), new HttpResponseHandler<CancelOrderResponseDto>() {
            @Override
            public void onSuccess(CancelOrderResponseDto result) {
                T.hideLoading();
                if (result.isSuccess()) {
                    T.showShort(OrderDetailActivity.this, "订单取消成功");
                    // Reloading brings in the new status, so showDetail hides the pay and cancel
                    // buttons once the order is no longer pending.
                    loadDetail();
                } else {
                    T.showLong(OrderDetailActivity.this, "订单取消失败：" + result.getError());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                showFailure(code);
            }
        });
    }

    /**
     * Same reporting as the other screens: the no-network code gets its own message and every
     * other code gets the busy message.
     */
    private void showFailure(int code) {
        if (code == SharedPreferencesConstant.NoNetworkStatusCode)
            T.showLong(this, SharedPreferencesConstant.NoNetworkMessage);
        else
            T.showLong(this, "系统繁忙，请稍后再试...");
    }

    /**
     * The apply type labels of the order list; unknown codes give "".
     */
    private String getApplyType(int applyType) {
        // Codes 0 to 11 each have a label; anything else falls to the default and shows an empty
        // field.
        switch (applyType) {
            case 0:
                return "应用订购";
            case 1:
                return "应用注销";
            case 2:
                return "应用变更";
            case 3:
                return "成员授权";
            case 4:
                return "成员取消授权";
            case 5:
                return "应用续订";
            case 6:
                return "试用转商用";
            case 7:
                return "试用";
            case 8:
                return "应用业务暂停";
            case 9:
                return "应用业务恢复";
            case 10:
                return "应用资源暂停";
            case 11:
                return "应用资源恢复";
            default:
                return "";
        }
    }
}
