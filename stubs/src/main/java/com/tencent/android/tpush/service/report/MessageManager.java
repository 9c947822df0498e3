// Stand-in for Tencent push's com.tencent.android.tpush.service.report.MessageManager (cloud push
// reporting), with the two entry points the first commit's ReportTask calls: it records the reports
// asked for and sends nothing.
package com.tencent.android.tpush.service.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {
    public final List<String> reports = new ArrayList<>();

    static void access$7100(MessageManager manager, Context context, Object data) {
        manager.reports.add("report " + data);
    }

    static void access$7200(MessageManager manager, Context context, long time) {
        manager.reports.add("report since " + time);
    }
}
