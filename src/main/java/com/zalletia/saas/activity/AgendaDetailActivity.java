/*
 * Shows an agenda item passed in the intent extra "agenda", turning its flags and status into
 * yes/no and state labels, and hiding the repeat rows when the item does not repeat.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.util.CommonTitleBar;

public class AgendaDetailActivity extends BaseActivity{
	private Agenda agenda;
	private TextView title,forallday,time,detail,forrepeate,repeate,remark,state,begin_time,repeatemark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(AgendaDetailActivity.this, "事件详情");
		setContentView(R.layout.activity_agendadetail);
		agenda = (Agenda) getIntent().getSerializableExtra("agenda");
		title = (TextView) findViewById(R.id.title);
		forallday = (TextView) findViewById(R.id.forallday);
		time = (TextView) findViewById(R.id.time);
		detail = (TextView) findViewById(R.id.detail);
		forrepeate = (TextView) findViewById(R.id.forrepeate);
		state = (TextView) findViewById(R.id.state);
		remark = (TextView) findViewById(R.id.remark);
		begin_time= (TextView) findViewById(R.id.begin_time);
		repeate = (TextView) findViewById(R.id.repeate);
		repeatemark = (TextView) findViewById(R.id.repeatemark);
		title.setText(agenda.getTitle());
		if (agenda.isAllday()) {
			forallday.setText("是");
		}else {
			forallday.setText("否");
		}
		// Keeps the first 16 characters of begin and end and joins them with a dash; if either
		// string is shorter than 16 characters, substring throws StringIndexOutOfBoundsException.
		time.setText(agenda.getBegin().substring(0, 16)+"-"+agenda.getEnd().substring(0, 16));
		detail.setText(agenda.getInstruction());
		if (agenda.isRepeat()) {
			forrepeate.setText("是");
			repeatemark.setText(agenda.getRepeatremark());
		}else {
			forrepeate.setText("否");
			// Both the repeat label and its remark are hidden for items that do not repeat.
			repeate.setVisibility(View.GONE);
			repeatemark.setVisibility(View.GONE);
		}
		remark.setText(agenda.getRemark());
		// The modified value is the one shown in the begin_time view.
		begin_time.setText(agenda.getModified());
		// Status 1 means pending, 2 accepted and 3 rejected; any other value leaves the layout's
		// default text.
		if (agenda.getStatus()==1) {
			state.setText("待接受");
		}
		if (agenda.getStatus()==2) {
			state.setText("已接受");
		}
		if (agenda.getStatus()==3) {
			state.setText("已拒绝");
		}
	}
}
