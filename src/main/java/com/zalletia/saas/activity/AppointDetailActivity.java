package com.zalletia.saas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ReservationresultReponse;
import com.zalletia.saas.remote.dtos.SubmitAgendaRequestDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;

public class AppointDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView time;
    private TextView forallday;
    private TextView detail;
    private TextView forrepeate;
    private TextView repeate, repeatemark;
    private TextView remark;
    private TextView begin_time;
    private TextView state;
    private Button refuse;
    private Button delect;
    private Button accept;
    private Agenda agenda;
    String tile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "agenda" extra is required; every later line reads it without a null check.
        agenda = (Agenda) getIntent().getSerializableExtra("agenda");
        // Status 1 means an invitation awaiting a reply; any other status is shown as a plain
        // event.
        if (agenda.getStatus()==1){
            tile = "预约详情";
        }else tile = "事件详情 ";

        CommonTitleBar.getTitleBar(this, tile);
        setContentView(R.layout.activity_appoint_detail);
        title = (TextView) findViewById(R.id.title);
        forallday = (TextView) findViewById(R.id.forallday);
        time = (TextView) findViewById(R.id.time);
        detail = (TextView) findViewById(R.id.detail);
        forrepeate = (TextView) findViewById(R.id.forrepeate);
        state = (TextView) findViewById(R.id.state);
        remark = (TextView) findViewById(R.id.remark);
        begin_time = (TextView) findViewById(R.id.begin_time);
        refuse = (Button) findViewById(R.id.refuse);
        delect = (Button) findViewById(R.id.delect);
        accept = (Button) findViewById(R.id.accept);
        repeate = (TextView) findViewById(R.id.repeate);
        repeatemark = (TextView) findViewById(R.id.repeatemark);
        title.setText(agenda.getTitle());
        if (agenda.isAllday()) {
            forallday.setText("是");
        } else {
            forallday.setText("否");
        }
        // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value is cut to minutes. Both
        // begin and end must be at least 16 characters long, or substring throws.
        time.setText(agenda.getBegin().substring(0, 16) + "-" + agenda.getEnd().substring(0, 16));
        detail.setText(agenda.getInstruction());
        if (agenda.isRepeat()) {
            forrepeate.setText("是");
            repeatemark.setText(agenda.getRepeatremark());

        } else {
            forrepeate.setText("否");
            repeate.setVisibility(View.GONE);
            repeatemark.setVisibility(View.GONE);
        }
        remark.setText(agenda.getRemark());
        begin_time.setText(agenda.getModified());

        // Pending items (status 1) get only the refuse and accept buttons; all other items get
        // only the delete button.
        if (agenda.getStatus() == 1) {
            state.setText("待接受");
            refuse.setBackgroundDrawable(getResources().getDrawable(R.drawable.refuse_btn));
            accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
            refuse.setOnClickListener(this);
            accept.setOnClickListener(this);
            refuse.setTextColor(Color.BLACK);
            accept.setTextColor(Color.WHITE);
        } else {
            delect.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape));
            delect.setOnClickListener(this);
            delect.setTextColor(Color.WHITE);
        }

        // Status 2 is accepted and 3 is refused. Any other non-1 status keeps the layout's default
        // text.
        if (agenda.getStatus() == 2) {
            state.setText("已接受");
        }
        if (agenda.getStatus() == 3) {
            state.setText("已拒绝");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept) {
            SubmitAgendaRequestDto reservationRequest = new SubmitAgendaRequestDto();
            Log.i("test", "Id================" + agenda.getId());

            reservationRequest.setUserid(getCurrent().getUserid());
            // Action codes used by this screen: 1 accept, 3 delete, 0 refuse. The type is always
            // 0.
            reservationRequest.setAction(1);
            reservationRequest.setAgendaid(agenda.getId());
            reservationRequest.setType(0);
            T.showLoading(this, "正在加载数据，请稍后...");
            SaaSClient.Reservationresult(this, reservationRequest, new HttpResponseHandler<ReservationresultReponse>() {
                @Override
                public void onSuccess(ReservationresultReponse result) {
                    T.hideLoading();
                    // The view changes only when the server reports success. On failure or an
                    // unsuccessful result, only the loading dialog is hidden.
                    if (result.isSuccess()) {
                        state.setText("已接受");
                        // Accepted items grey out both reply buttons and restyle delete.
                        refuse.setBackgroundColor(Color.parseColor("#e1e1e1"));
                        accept.setBackgroundColor(Color.parseColor("#e1e1e1"));
                        delect.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape));
                        refuse.setTextColor(Color.parseColor("#b3b3b3"));
                        accept.setTextColor(Color.parseColor("#b3b3b3"));
                        delect.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);
                    T.hideLoading();
                }
            });
        }
        if (v.getId() == R.id.delect) {
            SubmitAgendaRequestDto reservationRequest = new SubmitAgendaRequestDto();
            Log.i("test", "Id================" + agenda.getId());
            reservationRequest.setUserid(getCurrent().getUserid());
            reservationRequest.setAction(3);
            reservationRequest.setAgendaid(agenda.getId());
            reservationRequest.setType(0);
            T.showLoading(this, "正在加载数据，请稍后...");
            SaaSClient.Reservationresult(this, reservationRequest, new HttpResponseHandler<ReservationresultReponse>() {
                @Override
                public void onSuccess(ReservationresultReponse result) {
                    T.hideLoading();
                    if (result.isSuccess()) {
                        // After a successful delete the item no longer exists, so the screen
                        // closes.
                        finish();
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);
                    T.hideLoading();
                }
            });
        }
        if (v.getId() == R.id.refuse) {
            SubmitAgendaRequestDto reservationRequest = new SubmitAgendaRequestDto();
            Log.i("test", "Id================" + agenda.getId());
            reservationRequest.setUserid(getCurrent().getUserid());
            reservationRequest.setAction(0);
            reservationRequest.setAgendaid(agenda.getId());
            reservationRequest.setType(0);
            T.showLoading(this, "正在加载数据，请稍后...");
            SaaSClient.Reservationresult(this, reservationRequest, new HttpResponseHandler<ReservationresultReponse>() {
                @Override
                public void onSuccess(ReservationresultReponse result) {
                    T.hideLoading();
                    if (result.isSuccess()) {
                        // A refusal greys out the reply buttons like an acceptance and sets the
                        // state text to refused.
                        refuse.setBackgroundColor(Color.parseColor("#e1e1e1"));
                        accept.setBackgroundColor(Color.parseColor("#e1e1e1"));
                        delect.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape));
                        refuse.setTextColor(Color.parseColor("#b3b3b3"));
                        accept.setTextColor(Color.parseColor("#b3b3b3"));
                        delect.setTextColor(Color.WHITE);
                        state.setText("已拒绝");
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);
                    T.hideLoading();
                }
            });
        }
    }
}
