package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The enterprise's public account (the 工作 tab's 企业服务号 row opens PublicNewsActivity): its
 * menu's page and keyword reply, the push setting, the history and a message's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        // As the login does, the user's public account is stored under "subscriptions".
        SubscriptionsDto request = new SubscriptionsDto();
        request.setUserid(1);
        SubscriptionsResponseDto[] answer = new SubscriptionsResponseDto[1];
        SaaSClient.getsubscriptionslist(RuntimeEnvironment.getApplication(), request, new HttpResponseHandler<SubscriptionsResponseDto>() {
            @Override
            public void onSuccess(SubscriptionsResponseDto result) {
                answer[0] = result;
            }
        });
        JobTests.await(() -> answer[0] != null);
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setObject("subscriptions", answer[0].getSubscriptions().get(0));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void theMenuPageKeywordReplyPushSettingAndHistoryWork() throws Exception {
        PublicNewsActivity news = Robolectric.buildActivity(PublicNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicNewsActivity.class)).setup().get();
        GridView menu = (GridView) news.findViewById(R.id.gv);
        JobTests.await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        assertEquals(3, menu.getAdapter().getCount());

        // 最新消息 (type 1) opens the stand-in's page of the account's messages.
        menu.performItemClick(null, 0, 0);
        Intent page = shadowOf(news).getNextStartedActivity();
        WebViewUrlActivity web = Robolectric.buildActivity(WebViewUrlActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BackendServer.start().url() + "/pages/public"));
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("新版考勤规则发布") && html.contains("欢迎关注云帆服务号"));

        // 办事指南 (type 2) asks for its keyword's reply, which shows in the conversation.
        menu.performItemClick(null, 1, 0);
        View conversation = news.findViewById(R.id.public_message);
        JobTests.await(() -> shows(conversation, "办事指南：请假"));
        assertTrue(shows(conversation, "办事指南：请假"));

        // The title's right image opens the settings; turning push off is stored at the server.
        news.findViewById(R.id.head_title_right).performClick();
        PublicShezhiActivity settings = Robolectric.buildActivity(PublicShezhiActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        JobTests.await(() -> new SharedPreferencesUtils(settings).getValue(SharedPreferencesConstant.reciveMessge, false));
        settings.findViewById(R.id.btn1).performClick();
        JobTests.await(() -> !BackendServer.start().rows("allowpush").isEmpty());
        assertFalse(BackendServer.start().rows("allowpush").get(0).get("allowpush").getAsBoolean());

        // The history lists the account's messages; an article opens its detail.
        settings.findViewById(R.id.rl_history).performClick();
        HistoyMessageActivity history = Robolectric.buildActivity(HistoyMessageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewGroup messages = (ViewGroup) history.findViewById(R.id.public_message);
        JobTests.await(() -> shows(messages, "新版考勤规则发布"));
        assertTrue(shows(messages, "欢迎关注云帆服务号"));
        View article = null;
        for (int i = 0; i < messages.getChildCount(); i++)
            if (shows(messages.getChildAt(i), "新版考勤规则发布")) article = messages.getChildAt(i);
        article.performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("messageid"));
    }
}
