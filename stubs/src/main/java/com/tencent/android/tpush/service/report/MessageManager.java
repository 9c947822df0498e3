// Stand-in for Tencent push's com.tencent.android.tpush.service.report.MessageManager (cloud push
// reporting), with the two entry points the first commit's ReportTask calls: it sends nothing.
package com.tencent.android.tpush.service.report;

import android.content.Context;

public class MessageManager {
    static void access$7100(MessageManager manager, Context context, Object data) {
    }

    static void access$7200(MessageManager manager, Context context, long time) {
    }
}
