/*
 * Shows a leave request passed in the intent extra "agenda". Its title and remark are shown
 * directly, while the start time, end time, department, position and reason are found by scanning
 * the agenda's key/value properties for fixed Chinese key strings.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.util.CommonTitleBar;

public class AffairDetailActivity extends BaseActivity {
	private Agenda agenda;
	private TextView title,begin_time,end_time,department,job,reanson,remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(AffairDetailActivity.this, "事件详情");
		setContentView(R.layout.activity_affair_detail);
		agenda = (Agenda) getIntent().getSerializableExtra("agenda");
		title = (TextView) findViewById(R.id.title);
		begin_time= (TextView) findViewById(R.id.begin_time);
		end_time = (TextView) findViewById(R.id.end_time);
		department = (TextView) findViewById(R.id.department);
		job = (TextView) findViewById(R.id.job);
		reanson = (TextView) findViewById(R.id.reanson);
		remark = (TextView) findViewById(R.id.remark);
		remark.setText(agenda.getRemark());
		title.setText(agenda.getTitle());
		// Each property is compared with all five keys. Keys that match none are ignored, and if a
		// key repeats, its last value is shown. Views with no matching property keep their layout
		// text.
		for (int i = 0; i < agenda.getProperties().size(); i++) {
			/**
			 * 开始请假时间
			 */
			if (agenda.getProperties().get(i).getKey().equals("开始请假时间")) {
				begin_time.setText(agenda.getProperties().get(i).getValue());
			}
			/**
			 * 结束请假时间
			 */
			if (agenda.getProperties().get(i).getKey().equals("结束请假时间")) {
				end_time.setText(agenda.getProperties().get(i).getValue());
			}
			/**
			 * 部门
			 */
			if (agenda.getProperties().get(i).getKey().equals("部门")) {
				department.setText(agenda.getProperties().get(i).getValue());
			}
			/**
			 * 岗位
			 */
			if (agenda.getProperties().get(i).getKey().equals("岗位")) {
				job.setText(agenda.getProperties().get(i).getValue());
			}
	/**
	 * 
	 * 请假原因
	 */
			if (agenda.getProperties().get(i).getKey().equals("请假原因")) {
				reanson.setText(agenda.getProperties().get(i).getValue());
			}
		}
	}

}
