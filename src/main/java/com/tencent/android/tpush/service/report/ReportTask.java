/*
 * Runnable that runs one deferred report on a MessageManager: the constructor stores the manager,
 * context and a type code, and run picks one of two manager calls by that code.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

import com.tencent.android.tpush.logging.Logger;

class ReportTask implements Runnable
{
	final MessageManager manager;
	Context context;
	int reportType;

	public ReportTask(MessageManager manager, Context context, int reportType)
	{
		this.manager = manager;
		this.context = context;
		this.reportType = reportType;
	}

	@Override
	public void run()
	{
		// Type 1 passes null as the last argument and type 2 passes -1L; any other code only logs
		// a warning, so nothing is reported.
		switch(this.reportType)
		{
			case 1:
				MessageManager.access$7100(this.manager, this.context, null);
				break;
			case 2:
				MessageManager.access$7200(this.manager, this.context, -1L);
				break;
			default:
				Logger.warn("MessageManager" , "unknown report type");
		}
	}
}
