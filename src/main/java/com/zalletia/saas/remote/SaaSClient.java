/*
 * Turns each remote call the app makes into one static method that builds a request for an
 * endpoint under one of three roots and hands it to HttpBaseClient together with an
 * ObjectHttpResponseHandler. That handler holds the caller's callback and the result class the
 * call expects. Reads send their inputs as query parameters through get. Most writes serialize a
 * request object with the shared Gson into a JSON body through post, and three uploads put a File
 * into RequestParams instead. Every request uses the headers from getRequestHeaders, which are
 * rebuilt per call from the user currently held by SaaSApplication. Most methods catch setup
 * exceptions and report them as callback.onFailure(500, message).
 */
package com.zalletia.saas.remote;

import android.content.Context;
import android.util.Log;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.dtos.AddCommentRequestDto;
import com.zalletia.saas.remote.dtos.AddCommentResponseDto;
import com.zalletia.saas.remote.dtos.AddDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.AddDepartmentResponseDto;
import com.zalletia.saas.remote.dtos.AddGroupUserRequestDto;
import com.zalletia.saas.remote.dtos.AddGroupUserResponseDto;
import com.zalletia.saas.remote.dtos.AddUserRequestDto;
import com.zalletia.saas.remote.dtos.AddUserResponseDto;
import com.zalletia.saas.remote.dtos.AdvertisingMarketingResponseDto;
import com.zalletia.saas.remote.dtos.Agendas;
import com.zalletia.saas.remote.dtos.AllowpushRequest;
import com.zalletia.saas.remote.dtos.AllowpushResponseDto;
import com.zalletia.saas.remote.dtos.AppAuthResponseDto;
import com.zalletia.saas.remote.dtos.AppCommentResponseDto;
import com.zalletia.saas.remote.dtos.AppDetailResponseDto;
import com.zalletia.saas.remote.dtos.AppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.AppIsOrderRequestDto;
import com.zalletia.saas.remote.dtos.AppIsOrderResponseDto;
import com.zalletia.saas.remote.dtos.AppOrderDetailResponseDto;
import com.zalletia.saas.remote.dtos.AppSignResponseDto;
import com.zalletia.saas.remote.dtos.AppStoreGetAllResponseDto;
import com.zalletia.saas.remote.dtos.ApplyRequestDto;
import com.zalletia.saas.remote.dtos.ApplyResponseDto;
import com.zalletia.saas.remote.dtos.AssignDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.AssignDepartmentResponseDto;
import com.zalletia.saas.remote.dtos.AuthorisationCodeResponseDto;
import com.zalletia.saas.remote.dtos.BelongLandResponseDto;
import com.zalletia.saas.remote.dtos.BusinessPackageResponseDto;
import com.zalletia.saas.remote.dtos.CallConferenceRequestDto;
import com.zalletia.saas.remote.dtos.CallConferenceResponseDto;
import com.zalletia.saas.remote.dtos.CallSimpleRequestDto;
import com.zalletia.saas.remote.dtos.CallSimpleResponseDto;
import com.zalletia.saas.remote.dtos.CancelOrderResponseDto;
import com.zalletia.saas.remote.dtos.CheckClientVersionRequestDto;
import com.zalletia.saas.remote.dtos.CheckClientVersionResponseDto;
import com.zalletia.saas.remote.dtos.Content;
import com.zalletia.saas.remote.dtos.CountCostRequestDto;
import com.zalletia.saas.remote.dtos.CountCostResponseDto;
import com.zalletia.saas.remote.dtos.CreateGroupRequestDto;
import com.zalletia.saas.remote.dtos.CreateGroupResponseDto;
import com.zalletia.saas.remote.dtos.CreditQueryRequestDto;
import com.zalletia.saas.remote.dtos.CreditQueryResponseDto;
import com.zalletia.saas.remote.dtos.DeleteDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.DeleteDepartmentResponseDto;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanRequestDto;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanResponseDto;
import com.zalletia.saas.remote.dtos.DepartmentIncrementResponseDto;
import com.zalletia.saas.remote.dtos.EditCalendarReponse;
import com.zalletia.saas.remote.dtos.EditcalendarRequest;
import com.zalletia.saas.remote.dtos.EduworkResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppInstallDetailResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffRequestDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseApplyResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseChangeRequestDto;
import com.zalletia.saas.remote.dtos.EnterpriseChangeResponseDto;
import com.zalletia.saas.remote.dtos.FeedbackRequestDto;
import com.zalletia.saas.remote.dtos.FeedbackResponseDto;
import com.zalletia.saas.remote.dtos.FileUploadResponseDto;
import com.zalletia.saas.remote.dtos.ForPassword;
import com.zalletia.saas.remote.dtos.ForgetPasswordRequestDto;
import com.zalletia.saas.remote.dtos.ForgetPasswordResponseDto;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto;
import com.zalletia.saas.remote.dtos.InstallRequestDto;
import com.zalletia.saas.remote.dtos.InstallResponseDto;
import com.zalletia.saas.remote.dtos.LastMessageGroupRequestDto;
import com.zalletia.saas.remote.dtos.LastMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.LinkManResponseDto;
import com.zalletia.saas.remote.dtos.LoginMobileRequestDto;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.LoginRequestDto;
import com.zalletia.saas.remote.dtos.MapSigninRequestDto;
import com.zalletia.saas.remote.dtos.MapSigninResponseDto;
import com.zalletia.saas.remote.dtos.MapsignlogsResponseDto;
import com.zalletia.saas.remote.dtos.MemberAuthRequestDto;
import com.zalletia.saas.remote.dtos.MemberAuthResponseDto;
import com.zalletia.saas.remote.dtos.MemberUnAuthRequestDto;
import com.zalletia.saas.remote.dtos.MemberUnAuthResponseDto;
import com.zalletia.saas.remote.dtos.MenuRequest;
import com.zalletia.saas.remote.dtos.Menus;
import com.zalletia.saas.remote.dtos.MessagesendRequest;
import com.zalletia.saas.remote.dtos.MessagesendResponseDto;
import com.zalletia.saas.remote.dtos.MmsBaseRequestDto;
import com.zalletia.saas.remote.dtos.MmsBaseResponseDto;
import com.zalletia.saas.remote.dtos.MobileCodeResponseDto;
import com.zalletia.saas.remote.dtos.ModifyUserRequestDto;
import com.zalletia.saas.remote.dtos.ModifyUserResponseDto;
import com.zalletia.saas.remote.dtos.OffLineMessageRequestDto;
import com.zalletia.saas.remote.dtos.OffLineMessageResponseDto;
import com.zalletia.saas.remote.dtos.OrderDetailResponseDto;
import com.zalletia.saas.remote.dtos.OrderIncrementResponseDto;
import com.zalletia.saas.remote.dtos.PasswordRequestDto;
import com.zalletia.saas.remote.dtos.RecommendAppResponseDto;
import com.zalletia.saas.remote.dtos.RegisterRequestDto;
import com.zalletia.saas.remote.dtos.RegisterResponseDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupRequestDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupResponseDto;
import com.zalletia.saas.remote.dtos.ReservationresultReponse;
import com.zalletia.saas.remote.dtos.ResetPassword;
import com.zalletia.saas.remote.dtos.SendMessageRequestDto;
import com.zalletia.saas.remote.dtos.SendMessageResponseDto;
import com.zalletia.saas.remote.dtos.SetallowpushRequest;
import com.zalletia.saas.remote.dtos.SetallowpushResponseDto;
import com.zalletia.saas.remote.dtos.SignInRequestDto;
import com.zalletia.saas.remote.dtos.SignInResponseDto;
import com.zalletia.saas.remote.dtos.SignStatusResponseDto;
import com.zalletia.saas.remote.dtos.SmsModifyRequest;
import com.zalletia.saas.remote.dtos.SmsModifyResponseDto;
import com.zalletia.saas.remote.dtos.SmsSendRequestDto;
import com.zalletia.saas.remote.dtos.SmsSendResponseDto;
import com.zalletia.saas.remote.dtos.StarlevelResponseDto;
import com.zalletia.saas.remote.dtos.SubmitAgendaRequestDto;
import com.zalletia.saas.remote.dtos.SubscriptionmessageResponseDto;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.remote.dtos.Synchronizemessage;
import com.zalletia.saas.remote.dtos.SynchronizemessageResponseDto;
import com.zalletia.saas.remote.dtos.TagIncrementResponseDto;
import com.zalletia.saas.remote.dtos.UpdateDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.UpdateDepartmentResponseDto;
import com.zalletia.saas.remote.dtos.UpdateGroupRequestDto;
import com.zalletia.saas.remote.dtos.UpdateGroupResponseDto;
import com.zalletia.saas.remote.dtos.UpdateHeadphotoResponseDto;
import com.zalletia.saas.remote.dtos.UseRequestDto;
import com.zalletia.saas.remote.dtos.UserAppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.UserAppInstallResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserIncrementResponseDto;
import com.zalletia.saas.remote.dtos.UserInfoResponseDto;
import com.zalletia.saas.remote.dtos.UserRegisterpushResponseDto;
import com.zalletia.saas.remote.dtos.UserRegisterpushResquestDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResponseDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResquestDto;
import com.zalletia.saas.remote.dtos.UserStatusResponseDto;
import com.zalletia.saas.remote.dtos.WorkDataResponseDto;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SaaSClient {

    /**
     * Prefixed to every logged error with no separator, so an exception whose message is timeout
     * is logged as SaaSClienttimeout, and one with no message as SaaSClientnull.
     */
    private static final String TAG = "SaaSClient";

    /**
     * The one server setting: the system property saas.server (e.g. "http://127.0.0.1:8080"), when
     * set, takes the place of the scheme, host and port of every root below and of Pushhttp's.
     */
    public static String root(String url) {
        // The property is read on every call, but the static roots below call root only once,
        // while the class is initialized. Setting saas.server after this class has loaded
        // therefore leaves those roots as they were.
        String server = System.getProperty("saas.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Root for every endpoint built through getUrl. It ends in a slash, so the relative paths
     * handed to getUrl start without one; a leading slash there would produce a double slash in
     * the joined address.
     */
    private static final String baseUrl = root("https://203.0.113.10:44390/saasclientservice/services/");
    /**
     * Separate root for the sign endpoints. signStatus, mapSignin and mapsignlogs concatenate
     * their paths onto it directly instead of going through getUrl, but still use the standard
     * headers.
     */
    private static final String signbaseUrl = root("https://apps.example/attendance/rest/");
    /**
     * Separate root for the calendar endpoints used by getagendaList, getreservationList,
     * editCalendar and Reservationresult, joined by plain string concatenation in each of those
     * methods.
     */
    private static final String agendabaseUrl = root("https://apps.example/calendar_interface/clientservices/");


    /**
     * Sent as the Accept header by both header builders. It is also passed as the content type
     * argument of the two photo uploads, modifyHeadphoto and modifyappimage.
     */
    private static final String accept = "application/json; charset=UTF-8";

    /**
     * These roots are public so other classes can read them. Passing them through root lets the
     * saas.server property move them along with the private roots above.
     */
    public static final String Url = root("https://portal.example/Account/");
    public static final String public_url = root("https://portal.example/store/ViewMaterial");
    public static final String oa_url = root("https://apps.example/qp/outerPostAction.do");

    /**
     * Read only by getAgendaRequestHeaders, which uses it twice: as the key handed to
     * PublicUtils.encrypt for the ticket, and as the client_key part of the signed string. Whoever
     * checks the sign has to hold the same value.
     */
    private static final String AppClientSingleLoginTicketSecret = "CLIENT_KEY_PLACEHOLDER";

    /**
     * Passed as the content type of every JSON post and put into the ContentType header. Inside
     * uploadfile a parameter with the same name hides this field.
     */
    private static final String contentType = "application/json; charset=UTF-8";

    /**
     * One shared Gson serializes every request DTO in this class. Gson instances are thread-safe,
     * so calls made from different threads can use it at the same time.
     */
    private static Gson gson = new Gson();


    private static String getUrl(String url) {
        // Joins a relative path to baseUrl by plain concatenation, so getUrl("account/login")
        // yields baseUrl immediately followed by account/login. No encoding or slash handling
        // takes place, and the caller's path must already be in its final form.
        return baseUrl + url;
    }

    /**
     * 封装请求的param
     */
    private static String urlEncode(String url) {
        // URLEncoder applies form encoding: a space becomes a plus sign and a slash becomes %2F,
        // so my photo.jpg turns into my+photo.jpg. A null argument throws NullPointerException,
        // which this method does not catch and which goes back to its caller.
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // ever did, the line below would return the text unencoded.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 封装请求的header
     */
    private static Map<String, String> getRequestHeaders() {
        // A fresh map is built for every request, so the userid and token always reflect whoever
        // is signed in at the moment the call is made, not when the class was loaded.
        Map<String, String> header = new HashMap<String, String>();
        header.put("ContentType", contentType);
        header.put("Accept", accept);
        header.put("app_platform", "android");
        // With nobody signed in, the next two headers fall back to userid 0 and an empty token.
        // That is what login, registration and code requests carry when no session exists yet.
        UserDto user = SaaSApplication.getInstance().getCurrent();
        header.put("userid", user == null ? "0" : String.valueOf(user.getUserid()));
        header.put("token", user == null ? "" : String.valueOf(user.getToken()));
        // Version and build are read again on each call, from EnvironmentUtil and from the string
        // resource named build, while interfaceversion is fixed at 1.1 in both header builders.
        header.put("version", EnvironmentUtil.getVersion(SaaSApplication.getInstance()));
        header.put("build", SaaSApplication.getInstance().getResources().getString(R.string.build));
        header.put("interfaceversion", "1.1");
        return header;
    }

    protected static Map<String, String> getAgendaRequestHeaders() {
        // Builds a different header set from getRequestHeaders. Instead of userid and token it
        // sends a ticket derived from the username, a timestamp, and an MD5 sign over username,
        // key and timestamp, so a receiver holding the same key can recompute the sign and compare
        // it.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", contentType);
        header.put("Accept", accept);
        header.put("app_platform", "android");
        UserDto user = SaaSApplication.getInstance().getCurrent();
        // No signed-in user gives an empty username, and the ticket and sign are then computed
        // over that empty name rather than skipped.
        String username = user == null ? "" : user.getUsername();

        // The output of PublicUtils.encrypt is URL-decoded before being sent. The one-argument
        // URLDecoder.decode uses the platform default charset and turns each plus sign into a
        // space and each %XX sequence into its byte.
        String ticket = URLDecoder.decode(PublicUtils.encrypt(username, AppClientSingleLoginTicketSecret));
        // The clock is read once, and that single value goes both into the signed string and into
        // the timestamp header. Reading it twice could make the two differ by a millisecond, and a
        // sign recomputed from the header would then not match.
        long timestamp = System.currentTimeMillis();
        // The three parts are run together with no separator. For username amy and timestamp 1000
        // the base is client_id=amy, then client_key= followed by the key, then timestamp=1000,
        // all as one string.
        String signBase = String.format("client_id=%sclient_key=%stimestamp=%d",
                username, AppClientSingleLoginTicketSecret, timestamp);
        String sign = MD5Util.MD5(signBase);

        Log.i("test", "timestamp==========" + timestamp + "=========sign=======" + sign);
        // version and interfaceversion match the main header set, while ticket, timestamp and sign
        // take the place of the userid and token headers.
        header.put("version", EnvironmentUtil.getVersion(SaaSApplication.getInstance()));
        header.put("interfaceversion", "1.1");
        header.put("ticket", ticket);
        header.put("timestamp", timestamp + "");
        header.put("sign", sign);
        return header;
    }

    /**
     * 用户登录
     *
     * @param context  Activity
     * @param access   包含登录名和密码信息
     * @param callback 请求的响应响应
     */
    public static void login(final Context context, LoginRequestDto access,
                             final HttpResponseHandler<LoginMobileResponseDto> callback) {
        // Posts the login DTO as a JSON body to account/login. The result type
        // LoginMobileResponseDto is shared with loginMobile, so both sign-in paths hand the caller
        // the same response shape.
        String url = getUrl("account/login");
        try {
            // gson.toJson runs inside the try, so a failure while serializing the DTO ends in
            // onFailure below instead of escaping to the caller.
            String accessJson = gson.toJson(access);
            // A new client and a new handler are created for each call, and nothing from this
            // request is stored in a field of this class.
            HttpBaseClient<LoginMobileResponseDto> client = new HttpBaseClient<LoginMobileResponseDto>();
            ObjectHttpResponseHandler<LoginMobileResponseDto> handler =
                    new ObjectHttpResponseHandler<LoginMobileResponseDto>(callback, LoginMobileResponseDto.class);
            // getRequestHeaders is evaluated here, when the request is submitted. Before anyone is
            // signed in, it supplies userid 0 and an empty token.
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            // An exception raised while preparing or submitting the request is logged, then
            // reported through onFailure with 500. That is a local code, not a status received
            // from a server, and the message may be null when the exception carries none.
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 用户登录
     *
     * @param context  Activity
     * @param access   包含登录名和密码信息
     * @param callback 请求的响应响应
     */
    public static void loginMobile(final Context context, LoginMobileRequestDto access,
                                   final HttpResponseHandler<LoginMobileResponseDto> callback) {
        // Same shape as login, but posts a LoginMobileRequestDto to account/mobilelogin. The two
        // methods differ only in endpoint and request type.
        String url = getUrl("account/mobilelogin");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<LoginMobileResponseDto> client = new HttpBaseClient<LoginMobileResponseDto>();
            ObjectHttpResponseHandler<LoginMobileResponseDto> handler =
                    new ObjectHttpResponseHandler<LoginMobileResponseDto>(callback, LoginMobileResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 忘记密码
     */
    public static void ForgetPassword(final Context context, ForgetPasswordRequestDto access,
                                      final HttpResponseHandler<ForgetPasswordResponseDto> callback) {
        // Posts the recovery request as JSON. When nobody is signed in, the headers still go out,
        // carrying userid 0 and an empty token.
        String url = getUrl("account/forgetpassword");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<ForgetPasswordResponseDto> client = new HttpBaseClient<ForgetPasswordResponseDto>();
            ObjectHttpResponseHandler<ForgetPasswordResponseDto> handler =
                    new ObjectHttpResponseHandler<ForgetPasswordResponseDto>(callback, ForgetPasswordResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 用户注册
     */
    public static void Register(final Context context, RegisterRequestDto registerRequestDto,
                                final HttpResponseHandler<RegisterResponseDto> callback) {
        // Posts the registration DTO to account/register. Serialization errors surface through
        // onFailure with 500 rather than as an exception thrown to the caller.
        String url = getUrl("account/register");
        try {
            String accessJson = gson.toJson(registerRequestDto);
            HttpBaseClient<RegisterResponseDto> client = new HttpBaseClient<RegisterResponseDto>();
            ObjectHttpResponseHandler<RegisterResponseDto> handler =
                    new ObjectHttpResponseHandler<RegisterResponseDto>(callback, RegisterResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 企业变更
     */
    public static void EnterpriseChange(final Context context, EnterpriseChangeRequestDto request,
                                        final HttpResponseHandler<EnterpriseChangeResponseDto> callback) {
        // Posts the change request as JSON to account/enterprisechange, under the headers of
        // whoever is signed in at the moment of the call.
        String url = getUrl("account/enterprisechange");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<EnterpriseChangeResponseDto> client = new HttpBaseClient<EnterpriseChangeResponseDto>();
            ObjectHttpResponseHandler<EnterpriseChangeResponseDto> handler =
                    new ObjectHttpResponseHandler<EnterpriseChangeResponseDto>(callback, EnterpriseChangeResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取用户信息
     */
    public static void GetUserInfo(final Context context, int userid, String expandkeys,
                                   final HttpResponseHandler<UserInfoResponseDto> callback) {
        // A GET: userid and expandkeys go into RequestParams as query parameters rather than a
        // body, and the handler is given UserInfoResponseDto.class as the expected result type.
        String url = getUrl("user/info");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            // expandkeys is already a String, so String.valueOf changes only a null, turning it
            // into the four-letter text null, which is then sent as a real value.
            params.add("expandkeys", String.valueOf(expandkeys));
            HttpBaseClient<UserInfoResponseDto> client = new HttpBaseClient<UserInfoResponseDto>();
            ObjectHttpResponseHandler<UserInfoResponseDto> handler =
                    new ObjectHttpResponseHandler<UserInfoResponseDto>(callback, UserInfoResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * eid:企业ID
     * lastupdatetime:最后一条部门记录更新时间
     * lastdepartmentid:最后一条记录的departmentid
     */
    public static void GetDepartmentIncrement(final Context context, int eid, String lastupdatetime, int lastdepartmentid,
                                              final HttpResponseHandler<DepartmentIncrementResponseDto> callback) {
        // All three inputs become query text. For eid 12 and lastdepartmentid 340, the strings 12
        // and 340 are sent next to the given lastupdatetime.
        String url = getUrl("department/increment");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            // String.valueOf leaves a non-null lastupdatetime unchanged and sends a null one as
            // the text null, so a null here is not left out of the query.
            params.add("lastupdatetime", String.valueOf(lastupdatetime));
            params.add("lastdepartmentid", String.valueOf(lastdepartmentid));
            HttpBaseClient<DepartmentIncrementResponseDto> client = new HttpBaseClient<DepartmentIncrementResponseDto>();
            ObjectHttpResponseHandler<DepartmentIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<DepartmentIncrementResponseDto>(callback, DepartmentIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * eid:企业ID
     * lastupdatetime:最后一条用户记录更新时间
     * lastuserid:最后一条记录的userid
     */
    public static void GetUserIncrement(final Context context, int eid, String lastupdatetime, int lastuserid,
                                        final HttpResponseHandler<UserIncrementResponseDto> callback) {
        // Mirrors GetDepartmentIncrement for user records. eid, lastupdatetime and lastuserid go
        // to user/increment as query parameters, with the same null-to-text rule for
        // lastupdatetime.
        String url = getUrl("user/increment");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            params.add("lastupdatetime", String.valueOf(lastupdatetime));
            params.add("lastuserid", String.valueOf(lastuserid));
            HttpBaseClient<UserIncrementResponseDto> client = new HttpBaseClient<UserIncrementResponseDto>();
            ObjectHttpResponseHandler<UserIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<UserIncrementResponseDto>(callback, UserIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * uid:用户ID
     * lastupdatetime:最后更新时间
     * lastuaid:最后一条获取的记录uaid
     */
    public static void GetUserAppIncrement(final Context context, int uid, String lastupdatetime, int lastuaid,
                                           final HttpResponseHandler<UserAppIncrementResponseDto> callback) {
        // Keyed by user rather than enterprise: uid and the lastupdatetime and lastuaid pair go to
        // user/userappincrement as query parameters.
        String url = getUrl("user/userappincrement");
        try {
            RequestParams params = new RequestParams();
            params.add("uid", String.valueOf(uid));
            params.add("lastupdatetime", String.valueOf(lastupdatetime));
            params.add("lastuaid", String.valueOf(lastuaid));
            HttpBaseClient<UserAppIncrementResponseDto> client = new HttpBaseClient<UserAppIncrementResponseDto>();
            ObjectHttpResponseHandler<UserAppIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<UserAppIncrementResponseDto>(callback, UserAppIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取应用标签
     * lastupdatetime:最后标签获取时间
     * lasttid:最后一次获取的标签id
     */
    public static void GetTagIncrement(final Context context, String lastupdatetime, int lasttid,
                                       final HttpResponseHandler<TagIncrementResponseDto> callback) {
        // Takes no user or enterprise id. Only the lastupdatetime and lasttid pair is sent, so the
        // only user information in the request is what the headers carry.
        String url = getUrl("app/tagincrement");
        try {
            RequestParams params = new RequestParams();
            params.add("lastupdatetime", String.valueOf(lastupdatetime));
            params.add("lasttid", String.valueOf(lasttid));
            HttpBaseClient<TagIncrementResponseDto> client = new HttpBaseClient<TagIncrementResponseDto>();
            ObjectHttpResponseHandler<TagIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<TagIncrementResponseDto>(callback, TagIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 应用数据增量获取
     * lastupdatetime:最后更新时间
     * lastappid:最后一次获取的应用id
     * clienttype:客户端类型
     */
    public static void GetAppIncrement(final Context context, String lastupdatetime, int lastappid, int clienttype,
                                       final HttpResponseHandler<AppIncrementResponseDto> callback) {
        // Adds clienttype to the time-and-id pair. All three are sent as query text, so clienttype
        // 0 becomes the string 0.
        String url = getUrl("app/increment");
        try {
            RequestParams params = new RequestParams();
            params.add("lastupdatetime", String.valueOf(lastupdatetime));
            params.add("lastappid", String.valueOf(lastappid));
            params.add("clienttype", String.valueOf(clienttype));
            HttpBaseClient<AppIncrementResponseDto> client = new HttpBaseClient<AppIncrementResponseDto>();
            ObjectHttpResponseHandler<AppIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<AppIncrementResponseDto>(callback, AppIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取业务套餐
     */
    public static void GetBusinessPackages(final Context context, int appid, int scene,
                                           final HttpResponseHandler<BusinessPackageResponseDto[]> callback) {
        // The handler is given the array class BusinessPackageResponseDto[].class, and the
        // callback is typed for an array, so a JSON array is expected rather than a wrapper
        // object.
        String url = getUrl("app/bplist");
        try {
            RequestParams params = new RequestParams();
            params.add("appid", String.valueOf(appid));
            params.add("scene", String.valueOf(scene));
            HttpBaseClient<BusinessPackageResponseDto[]> client = new HttpBaseClient<BusinessPackageResponseDto[]>();
            ObjectHttpResponseHandler<BusinessPackageResponseDto[]> handler =
                    new ObjectHttpResponseHandler<BusinessPackageResponseDto[]>(callback, BusinessPackageResponseDto[].class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取企业应用增量
     */
    public static void GetEnterpriseAppIncrement(final Context context, int eid, int pageindex, int pagesize,
                                                 final HttpResponseHandler<EnterpriseAppIncrementResponseDto> callback) {
        // Unlike the time-and-id increments above, this call pages by pageindex and pagesize, both
        // sent as decimal query text together with eid.
        String url = getUrl("user/enterpriseappincrement");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            params.add("pageindex", String.valueOf(pageindex));
            params.add("pagesize", String.valueOf(pagesize));
            HttpBaseClient<EnterpriseAppIncrementResponseDto> client = new HttpBaseClient<EnterpriseAppIncrementResponseDto>();
            ObjectHttpResponseHandler<EnterpriseAppIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<EnterpriseAppIncrementResponseDto>(callback, EnterpriseAppIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取用户应用订购记录
     */
    public static void GetorderIncrement(final Context context, int eid, int pageindex, int pagesize,
                                         final HttpResponseHandler<OrderIncrementResponseDto> callback) {
        // Same paging inputs as GetEnterpriseAppIncrement, but sent to user/order. Asking for page
        // 2 of size 20 sends pageindex 2 and pagesize 20.
        String url = getUrl("user/order");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            params.add("pageindex", String.valueOf(pageindex));
            params.add("pagesize", String.valueOf(pagesize));
            HttpBaseClient<OrderIncrementResponseDto> client = new HttpBaseClient<OrderIncrementResponseDto>();
            ObjectHttpResponseHandler<OrderIncrementResponseDto> handler =
                    new ObjectHttpResponseHandler<OrderIncrementResponseDto>(callback, OrderIncrementResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取订购详情
     */
    public static void GetorderDetail(final Context context, int orderid,
                                      final HttpResponseHandler<OrderDetailResponseDto> callback) {
        // Looks up one order by orderid, sent as a single query parameter. Compare getOrderDetail,
        // which takes id and eid and calls user/ordertail with a different result type.
        String url = getUrl("user/orderdetail");
        try {
            RequestParams params = new RequestParams();
            params.add("orderid", String.valueOf(orderid));
            HttpBaseClient<OrderDetailResponseDto> client = new HttpBaseClient<OrderDetailResponseDto>();
            ObjectHttpResponseHandler<OrderDetailResponseDto> handler =
                    new ObjectHttpResponseHandler<OrderDetailResponseDto>(callback, OrderDetailResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取企业应用授权
     *
     * @param callback 请求的响应响应
     */
    public static void GetAppAuth(final Context context, int eid,
                                  final HttpResponseHandler<AppAuthResponseDto> callback) {
        // Only eid is sent, as query text, to user/appauth, and the handler expects an
        // AppAuthResponseDto.
        String url = getUrl("user/appauth");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            HttpBaseClient<AppAuthResponseDto> client = new HttpBaseClient<AppAuthResponseDto>();
            ObjectHttpResponseHandler<AppAuthResponseDto> handler =
                    new ObjectHttpResponseHandler<AppAuthResponseDto>(callback, AppAuthResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 添加评论
     *
     * @param callback 请求的响应响应
     */
    public static void AppAddComment(final Context context, AddCommentRequestDto addCommentRequestDto,
                                     final HttpResponseHandler<AddCommentResponseDto> callback) {
        // Posts the comment DTO as JSON to app/addcomment. The matching read is GetAppComment,
        // which pages the comments of one appid.
        String url = getUrl("app/addcomment");
        try {
            String accessJson = gson.toJson(addCommentRequestDto);
            HttpBaseClient<AddCommentResponseDto> client = new HttpBaseClient<AddCommentResponseDto>();
            ObjectHttpResponseHandler<AddCommentResponseDto> handler =
                    new ObjectHttpResponseHandler<AddCommentResponseDto>(callback, AddCommentResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取应用评论
     */
    public static void GetAppComment(final Context context, int appid, int pageindex, int pagesize,
                                     final HttpResponseHandler<AppCommentResponseDto> callback) {
        // Pages the comments of one app: appid, pageindex and pagesize all go into the query as
        // decimal text.
        String url = getUrl("app/getcomment");
        try {
            RequestParams params = new RequestParams();
            params.add("appid", String.valueOf(appid));
            params.add("pageindex", String.valueOf(pageindex));
            params.add("pagesize", String.valueOf(pagesize));
            HttpBaseClient<AppCommentResponseDto> client = new HttpBaseClient<AppCommentResponseDto>();
            ObjectHttpResponseHandler<AppCommentResponseDto> handler =
                    new ObjectHttpResponseHandler<AppCommentResponseDto>(callback, AppCommentResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取相关推荐
     */
    public static void GetRecommentApp(final Context context, int appid,
                                       final HttpResponseHandler<RecommendAppResponseDto> callback) {
        // Sends only appid, as query text, to app/getrecommend, and expects a
        // RecommendAppResponseDto.
        String url = getUrl("app/getrecommend");
        try {
            RequestParams params = new RequestParams();
            params.add("appid", String.valueOf(appid));
            HttpBaseClient<RecommendAppResponseDto> client = new HttpBaseClient<RecommendAppResponseDto>();
            ObjectHttpResponseHandler<RecommendAppResponseDto> handler =
                    new ObjectHttpResponseHandler<RecommendAppResponseDto>(callback, RecommendAppResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 根据应用ID获取应用
     */
    public static void GetApp(final Context context, int appid,
                              final HttpResponseHandler<AppDetailResponseDto> callback) {
        // Fetches a single app by appid through app/get. GetBusinessPackages, Getstarlevel and
        // GetRecommentApp also take an appid, but call other paths.
        String url = getUrl("app/get");
        try {
            RequestParams params = new RequestParams();
            params.add("appid", String.valueOf(appid));
            HttpBaseClient<AppDetailResponseDto> client = new HttpBaseClient<AppDetailResponseDto>();
            ObjectHttpResponseHandler<AppDetailResponseDto> handler =
                    new ObjectHttpResponseHandler<AppDetailResponseDto>(callback, AppDetailResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 意见反馈
     *
     * @param callback 请求的响应响应
     */
    public static void Feedback(final Context context, FeedbackRequestDto access,
                                final HttpResponseHandler<FeedbackResponseDto> callback) {
        // Posts the feedback DTO as JSON to common/feedback, under the headers of the current
        // user.
        String url = getUrl("common/feedback");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<FeedbackResponseDto> client = new HttpBaseClient<FeedbackResponseDto>();
            ObjectHttpResponseHandler<FeedbackResponseDto> handler =
                    new ObjectHttpResponseHandler<FeedbackResponseDto>(callback, FeedbackResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 检查版本
     *
     * @param callback 请求的响应响应
     */
    public static void CheckVersion(final Context context, CheckClientVersionRequestDto access,
                                    final HttpResponseHandler<CheckClientVersionResponseDto> callback) {
        // Posts the check DTO to common/checkversion. The version and build headers from
        // getRequestHeaders go out alongside the body.
        String url = getUrl("common/checkversion");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<CheckClientVersionResponseDto> client = new HttpBaseClient<CheckClientVersionResponseDto>();
            ObjectHttpResponseHandler<CheckClientVersionResponseDto> handler =
                    new ObjectHttpResponseHandler<CheckClientVersionResponseDto>(callback, CheckClientVersionResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 注册推送信息
     */
    public static void RegisterPush(final Context context, UserRegisterpushResquestDto dto,
                                    final HttpResponseHandler<UserRegisterpushResponseDto> callback) {
        // Posts the push registration DTO as JSON to user/registerpush, with
        // UserRegisterpushResponseDto as the expected result.
        String url = getUrl("user/registerpush");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<UserRegisterpushResponseDto> client = new HttpBaseClient<UserRegisterpushResponseDto>();
            ObjectHttpResponseHandler<UserRegisterpushResponseDto> handler =
                    new ObjectHttpResponseHandler<UserRegisterpushResponseDto>(callback, UserRegisterpushResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 删除推送信息
     */
    public static void RemovePush(final Context context, UserRemovepushResquestDto dto,
                                  final HttpResponseHandler<UserRemovepushResponseDto> callback) {
        // Posts the removal DTO to user/removepush. Because headers come from the current user, a
        // call made after the user has been cleared sends userid 0 and an empty token.
        String url = getUrl("user/removepush");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<UserRemovepushResponseDto> client = new HttpBaseClient<UserRemovepushResponseDto>();
            ObjectHttpResponseHandler<UserRemovepushResponseDto> handler =
                    new ObjectHttpResponseHandler<UserRemovepushResponseDto>(callback, UserRemovepushResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * 申请订购
     *
     * @param callback 请求的响应响应
     */
    public static void AddOrder(final Context context, ApplyRequestDto access,
                                final HttpResponseHandler<ApplyResponseDto> callback) {
        // Posts an ApplyRequestDto as JSON to bussiness/addorder, and the callback receives an
        // ApplyResponseDto.
        String url = getUrl("bussiness/addorder");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<ApplyResponseDto> client = new HttpBaseClient<ApplyResponseDto>();
            ObjectHttpResponseHandler<ApplyResponseDto> handler =
                    new ObjectHttpResponseHandler<ApplyResponseDto>(callback, ApplyResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 计算费用
     *
     * @param callback 请求的响应响应
     */
    public static void OrderCountCost(final Context context, CountCostRequestDto access,
                                      final HttpResponseHandler<CountCostResponseDto> callback) {
        // Posts the cost inputs as JSON to bussiness/cost and hands CountCostResponseDto.class to
        // the handler.
        String url = getUrl("bussiness/cost");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<CountCostResponseDto> client = new HttpBaseClient<CountCostResponseDto>();
            ObjectHttpResponseHandler<CountCostResponseDto> handler =
                    new ObjectHttpResponseHandler<CountCostResponseDto>(callback, CountCostResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 征信查询
     *
     * @param callback 请求的响应响应
     */
    public static void CreditQuery(final Context context, CreditQueryRequestDto access,
                                   final HttpResponseHandler<CreditQueryResponseDto> callback) {
        // Posts the query DTO as JSON to bussiness/creditquery, under the same root and headers as
        // the ordering calls.
        String url = getUrl("bussiness/creditquery");
        try {
            String accessJson = gson.toJson(access);
            HttpBaseClient<CreditQueryResponseDto> client = new HttpBaseClient<CreditQueryResponseDto>();
            ObjectHttpResponseHandler<CreditQueryResponseDto> handler =
                    new ObjectHttpResponseHandler<CreditQueryResponseDto>(callback, CreditQueryResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取手机验证码
     */
    public static void GetMobileCode(final Context context, GetMobileCodeRequestDto request,
                                     final HttpResponseHandler<MobileCodeResponseDto> callback) {
        // Posts a GetMobileCodeRequestDto as a JSON body to common/getcode, rather than sending
        // query parameters.
        String url = getUrl("common/getcode");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<MobileCodeResponseDto> client = new HttpBaseClient<MobileCodeResponseDto>();
            ObjectHttpResponseHandler<MobileCodeResponseDto> handler =
                    new ObjectHttpResponseHandler<MobileCodeResponseDto>(callback, MobileCodeResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取签到状态
     */
    public static void GetStatus(final Context context, int userid,
                                 final HttpResponseHandler<Integer> callback) {
        // The expected result is a plain Integer, so the handler gets Integer.class instead of a
        // DTO. userid goes in the query to attendance/getstatus, which is a different path from
        // GetUserStatus's user/getstatus.
        String url = getUrl("attendance/getstatus");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            HttpBaseClient<Integer> client = new HttpBaseClient<Integer>();
            ObjectHttpResponseHandler<Integer> handler =
                    new ObjectHttpResponseHandler<Integer>(callback, Integer.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 用户签到
     *
     * @param callback 请求的响应响应
     */
    public static void SignIn(final Context context, SignInRequestDto request,
                              final HttpResponseHandler<SignInResponseDto> callback) {
        // Posts the sign-in DTO to attendance/signin under baseUrl. The map-based sign-in in
        // mapSignin goes to signbaseUrl instead.
        String url = getUrl("attendance/signin");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<SignInResponseDto> client = new HttpBaseClient<SignInResponseDto>();
            ObjectHttpResponseHandler<SignInResponseDto> handler =
                    new ObjectHttpResponseHandler<SignInResponseDto>(callback, SignInResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 添加联系人
     *
     * @param callback 请求的响应响应
     */
    public static void adduser(final Context context, AddUserRequestDto request,
                               final HttpResponseHandler<AddUserResponseDto> callback) {
        // Posts an AddUserRequestDto to common/adduser. Addgroupuser is a different call that
        // posts to group/adduser.
        String url = getUrl("common/adduser");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<AddUserResponseDto> client = new HttpBaseClient<AddUserResponseDto>();
            ObjectHttpResponseHandler<AddUserResponseDto> handler =
                    new ObjectHttpResponseHandler<AddUserResponseDto>(callback, AddUserResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * 获取所有应用
     */
    public static void getStoreApps(final Context context, int userid,
                                    final HttpResponseHandler<AppStoreGetAllResponseDto> callback) {
        // Sends userid as query text to appstore/apps and expects an AppStoreGetAllResponseDto.
        String url = getUrl("appstore/apps");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            HttpBaseClient<AppStoreGetAllResponseDto> client = new HttpBaseClient<AppStoreGetAllResponseDto>();
            ObjectHttpResponseHandler<AppStoreGetAllResponseDto> handler =
                    new ObjectHttpResponseHandler<AppStoreGetAllResponseDto>(callback, AppStoreGetAllResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 创建群组
     *
     * @param callback 请求的响应响应
     */
    public static void Creategroup(final Context context, CreateGroupRequestDto request,
                                   final HttpResponseHandler<CreateGroupResponseDto> callback) {
        // Posts the group DTO as JSON to group/add. The group calls that follow each post their
        // own DTO type to their own path under group/.
        String url = getUrl("group/add");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<CreateGroupResponseDto> client = new HttpBaseClient<CreateGroupResponseDto>();
            ObjectHttpResponseHandler<CreateGroupResponseDto> handler =
                    new ObjectHttpResponseHandler<CreateGroupResponseDto>(callback, CreateGroupResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 修改群组
     *
     * @param callback 请求的响应响应
     */
    public static void Updategroup(final Context context, UpdateGroupRequestDto request,
                                   final HttpResponseHandler<UpdateGroupResponseDto> callback) {
        // Posts the changed group as JSON to group/update.
        String url = getUrl("group/update");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<UpdateGroupResponseDto> client = new HttpBaseClient<UpdateGroupResponseDto>();
            ObjectHttpResponseHandler<UpdateGroupResponseDto> handler =
                    new ObjectHttpResponseHandler<UpdateGroupResponseDto>(callback, UpdateGroupResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 群组添加人员
     *
     * @param callback 请求的响应响应
     */
    public static void Addgroupuser(final Context context, AddGroupUserRequestDto request,
                                    final HttpResponseHandler<AddGroupUserResponseDto> callback) {
        // Posts the member addition as JSON to group/adduser.
        String url = getUrl("group/adduser");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<AddGroupUserResponseDto> client = new HttpBaseClient<AddGroupUserResponseDto>();
            ObjectHttpResponseHandler<AddGroupUserResponseDto> handler =
                    new ObjectHttpResponseHandler<AddGroupUserResponseDto>(callback, AddGroupUserResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 群组删除人员
     *
     * @param callback 请求的响应响应
     */
    public static void Removeusergroup(final Context context, RemoveUserGroupRequestDto request,
                                       final HttpResponseHandler<RemoveUserGroupResponseDto> callback) {
        // Posts the member removal as JSON to group/removeuser.
        String url = getUrl("group/removeuser");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<RemoveUserGroupResponseDto> client = new HttpBaseClient<RemoveUserGroupResponseDto>();
            ObjectHttpResponseHandler<RemoveUserGroupResponseDto> handler =
                    new ObjectHttpResponseHandler<RemoveUserGroupResponseDto>(callback, RemoveUserGroupResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取应用星级
     */
    public static void Getstarlevel(final Context context, int appid,
                                    final HttpResponseHandler<StarlevelResponseDto> callback) {
        // Reads the rating for one appid through a GET with a single query parameter.
        String url = getUrl("app/getstarlevel");
        try {
            RequestParams params = new RequestParams();
            params.add("appid", String.valueOf(appid));
            HttpBaseClient<StarlevelResponseDto> client = new HttpBaseClient<StarlevelResponseDto>();
            ObjectHttpResponseHandler<StarlevelResponseDto> handler =
                    new ObjectHttpResponseHandler<StarlevelResponseDto>(callback, StarlevelResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 消息发送
     *
     * @param callback 请求的响应响应
     */
    public static void Sendmessage(final Context context, SendMessageRequestDto request,
                                   final HttpResponseHandler<SendMessageResponseDto> callback) {
        // Posts the message DTO as JSON to message/send. messagesend posts to
        // PublicSubscription/messagesend and is a separate call.
        String url = getUrl("message/send");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<SendMessageResponseDto> client = new HttpBaseClient<SendMessageResponseDto>();
            ObjectHttpResponseHandler<SendMessageResponseDto> handler =
                    new ObjectHttpResponseHandler<SendMessageResponseDto>(callback, SendMessageResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取群组
     */
    public static void GetGroup(final Context context, int groupid,
                                final HttpResponseHandler<GetMessageGroupResponseDto> callback) {
        // Fetches one group by groupid. GetGroupList returns the same element type, as an array.
        String url = getUrl("group/get");
        try {
            RequestParams params = new RequestParams();
            params.add("groupid", String.valueOf(groupid));
            HttpBaseClient<GetMessageGroupResponseDto> client = new HttpBaseClient<GetMessageGroupResponseDto>();
            ObjectHttpResponseHandler<GetMessageGroupResponseDto> handler =
                    new ObjectHttpResponseHandler<GetMessageGroupResponseDto>(callback, GetMessageGroupResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * 获取群组列表
     */
    public static void GetGroupList(final Context context, int userid,
                                    final HttpResponseHandler<GetMessageGroupResponseDto[]> callback) {
        // The handler is given GetMessageGroupResponseDto[].class, so group/getlist is expected to
        // answer with a JSON array, and only userid is sent.
        String url = getUrl("group/getlist");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            HttpBaseClient<GetMessageGroupResponseDto[]> client = new HttpBaseClient<GetMessageGroupResponseDto[]>();
            ObjectHttpResponseHandler<GetMessageGroupResponseDto[]> handler =
                    new ObjectHttpResponseHandler<GetMessageGroupResponseDto[]>(callback, GetMessageGroupResponseDto[].class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 检查是否订购
     *
     * @param callback 请求的响应响应
     */
    public static void APPisorder(final Context context, AppIsOrderRequestDto request,
                                  final HttpResponseHandler<AppIsOrderResponseDto> callback) {
        // Posts an AppIsOrderRequestDto as a JSON body to app/isorder, even though the call only
        // asks a question rather than changing anything.
        String url = getUrl("app/isorder");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<AppIsOrderResponseDto> client = new HttpBaseClient<AppIsOrderResponseDto>();
            ObjectHttpResponseHandler<AppIsOrderResponseDto> handler =
                    new ObjectHttpResponseHandler<AppIsOrderResponseDto>(callback, AppIsOrderResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * 上传文件
     *
     * @param callback 请求的响应响应
     */
    public static void uploadfile(final Context context, String bucketName, String fileName, String contentType, File file,
                                  final HttpResponseHandler<FileUploadResponseDto> callback) {
        // The parameter named contentType hides the static field of the same name. Both the query
        // string below and the post call therefore use the caller's value, not the JSON content
        // type.
        String baseurl = getUrl("file/upload");
        // Each query value is form-encoded on its own. bucketName img, fileName a b.jpg and
        // contentType image/jpeg give bucketName=img&fileName=a+b.jpg&contentType=image%2Fjpeg
        // after the question mark. A null in any of them throws NullPointerException from
        // urlEncode, and with no try block here that exception reaches the caller instead of the
        // callback.
        String url = String.format("%s?bucketName=%s&fileName=%s&contentType=%s", baseurl, urlEncode(bucketName),
                urlEncode(fileName), urlEncode(contentType));

        RequestParams params = new RequestParams();
        try {
            // If the file cannot be opened, the stack trace is printed and execution carries on,
            // so the post below is still sent with whatever params holds.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        HttpBaseClient<FileUploadResponseDto> client = new HttpBaseClient<FileUploadResponseDto>();
        ObjectHttpResponseHandler<FileUploadResponseDto> handler =
                new ObjectHttpResponseHandler<FileUploadResponseDto>(callback, FileUploadResponseDto.class);
        // Unlike the JSON posts, this overload sends RequestParams carrying the File. Any
        // exception from getRequestHeaders or the post itself is not caught in this method.
        client.post(context, getRequestHeaders(), url, params, contentType, handler);
    }


    /**
     * 获取授权码
     */
    public static void getCode(final Context context, int userid, int appid, String url,
                               final HttpResponseHandler<AuthorisationCodeResponseDto> callback) {
        // The local is named baseurl because the parameter url holds an address sent to the server
        // as a value, not the endpoint being called.
        String baseurl = getUrl("user/getcode");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            params.add("appid", String.valueOf(appid));
            // The address is form-encoded before being added, so a space in it becomes a plus sign
            // and a slash becomes %2F. A null url throws inside the try and ends in onFailure with
            // 500.
            params.add("url", urlEncode(url));

            HttpBaseClient<AuthorisationCodeResponseDto> client = new HttpBaseClient<AuthorisationCodeResponseDto>();
            ObjectHttpResponseHandler<AuthorisationCodeResponseDto> handler =
                    new ObjectHttpResponseHandler<AuthorisationCodeResponseDto>(callback, AuthorisationCodeResponseDto.class);
            client.get(context, getRequestHeaders(), baseurl, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the authorization DTO through the post overload that takes an extra argument, here 5 *
     * 60 * 1000, which is 300000. Only this method and memberUnAuth pass that argument; the other
     * JSON posts use the overload without it.
     */
    public static void memberAuth(final Context context, MemberAuthRequestDto request,
                                  final HttpResponseHandler<MemberAuthResponseDto> callback) {
        String url = getUrl("user/memberauth");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<MemberAuthResponseDto> client = new HttpBaseClient<MemberAuthResponseDto>();
            ObjectHttpResponseHandler<MemberAuthResponseDto> handler =
                    new ObjectHttpResponseHandler<MemberAuthResponseDto>(callback, MemberAuthResponseDto.class);
            //5分钟
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler, 5 * 60 * 1000);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Counterpart of memberAuth: posts the revocation DTO to user/memberunauth and passes the same
     * extra argument, 300000, to the post overload.
     */
    public static void memberUnAuth(final Context context, MemberUnAuthRequestDto request,
                                    final HttpResponseHandler<MemberUnAuthResponseDto> callback) {
        String url = getUrl("user/memberunauth");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<MemberUnAuthResponseDto> client = new HttpBaseClient<MemberUnAuthResponseDto>();
            ObjectHttpResponseHandler<MemberUnAuthResponseDto> handler =
                    new ObjectHttpResponseHandler<MemberUnAuthResponseDto>(callback, MemberUnAuthResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler, 5 * 60 * 1000);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Sends one id as query text to userapp/memberauthlist, with UserAppInstallResponseDto as the
     * expected result class.
     */
    public static void getMemberAuthList(final Context context, int id,
                                         final HttpResponseHandler<UserAppInstallResponseDto> callback) {
        String url = getUrl("userapp/memberauthlist");
        try {
            RequestParams params = new RequestParams();
            params.add("id", String.valueOf(id));
            HttpBaseClient<UserAppInstallResponseDto> client = new HttpBaseClient<UserAppInstallResponseDto>();
            ObjectHttpResponseHandler<UserAppInstallResponseDto> handler =
                    new ObjectHttpResponseHandler<UserAppInstallResponseDto>(callback, UserAppInstallResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Sends eid and eaid together, both as decimal query text, to userapp/userlist.
     */
    public static void getLinkmanList(final Context context, int eid, int eaid,
                                      final HttpResponseHandler<LinkManResponseDto> callback) {
        String url = getUrl("userapp/userlist");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            params.add("eaid", String.valueOf(eaid));
            HttpBaseClient<LinkManResponseDto> client = new HttpBaseClient<LinkManResponseDto>();
            ObjectHttpResponseHandler<LinkManResponseDto> handler =
                    new ObjectHttpResponseHandler<LinkManResponseDto>(callback, LinkManResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Differs from GetorderDetail: it sends id and eid to user/ordertail and expects an
     * AppOrderDetailResponseDto.
     */
    public static void getOrderDetail(final Context context, int id, int eid,
                                      final HttpResponseHandler<AppOrderDetailResponseDto> callback) {
        String url = getUrl("user/ordertail");
        try {
            RequestParams params = new RequestParams();
            params.add("id", String.valueOf(id));
            params.add("eid", String.valueOf(eid));
            HttpBaseClient<AppOrderDetailResponseDto> client = new HttpBaseClient<AppOrderDetailResponseDto>();
            ObjectHttpResponseHandler<AppOrderDetailResponseDto> handler =
                    new ObjectHttpResponseHandler<AppOrderDetailResponseDto>(callback, AppOrderDetailResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * applyid and userid arrive as Strings and are added without conversion, while source is
     * converted from int. The result is read as a plain String through String.class.
     */
    public static void payOrder(final Context context, String applyid, String userid, int source,
                                final HttpResponseHandler<String> callback) {
        String url = getUrl("order/payorder");
        try {
            RequestParams params = new RequestParams();
            params.add("applyid", applyid);
            params.add("userid", userid);
            params.add("source", String.valueOf(source));
            // clienttype is always sent as 0 from this method. getAppWorkData sends the same
            // value.
            params.add("clienttype", "0");
            HttpBaseClient<String> client = new HttpBaseClient<String>();
            ObjectHttpResponseHandler<String> handler =
                    new ObjectHttpResponseHandler<String>(callback, String.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 停用企业应用
     *
     * @param callback 请求的响应响应
     */
    public static void EnterpriseAppOff(final Context context, EnterpriseAppOffRequestDto request,
                                        final HttpResponseHandler<EnterpriseAppOffResponseDto> callback) {
        // Posts the stop request as JSON to app/appoff.
        String url = getUrl("app/appoff");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<EnterpriseAppOffResponseDto> client = new HttpBaseClient<EnterpriseAppOffResponseDto>();
            ObjectHttpResponseHandler<EnterpriseAppOffResponseDto> handler =
                    new ObjectHttpResponseHandler<EnterpriseAppOffResponseDto>(callback, EnterpriseAppOffResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * eaid is converted to decimal text, while ecprdcode is added exactly as given, to
     * enterpriseapp/enterpriseappdetail.
     */
    public static void getEnterpriseAppDetail(final Context context, int eaid, String ecprdcode,
                                              final HttpResponseHandler<EnterpriseAppInstallDetailResponseDto> callback) {
        String url = getUrl("enterpriseapp/enterpriseappdetail");
        try {
            RequestParams params = new RequestParams();
            params.add("eaid", String.valueOf(eaid));
            params.add("ecprdcode", ecprdcode);
            HttpBaseClient<EnterpriseAppInstallDetailResponseDto> client = new HttpBaseClient<EnterpriseAppInstallDetailResponseDto>();
            ObjectHttpResponseHandler<EnterpriseAppInstallDetailResponseDto> handler =
                    new ObjectHttpResponseHandler<EnterpriseAppInstallDetailResponseDto>(callback, EnterpriseAppInstallDetailResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    public static void getEnterpriseApplys(final Context context, int eid,
                                           final HttpResponseHandler<EnterpriseApplyResponseDto> callback) {
        // Lists applications for one enterprise: only eid is sent, to user/applys.
        String url = getUrl("user/applys");
        try {
            RequestParams params = new RequestParams();
            params.add("eid", String.valueOf(eid));
            HttpBaseClient<EnterpriseApplyResponseDto> client = new HttpBaseClient<EnterpriseApplyResponseDto>();
            ObjectHttpResponseHandler<EnterpriseApplyResponseDto> handler =
                    new ObjectHttpResponseHandler<EnterpriseApplyResponseDto>(callback, EnterpriseApplyResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 短信发送
     */
    public static void smsSend(final Context context, SmsSendRequestDto request,
                               final HttpResponseHandler<SmsSendResponseDto> callback) {
        // Posts the SMS DTO as JSON to sms/send. mmsSend follows the same pattern for mms/send
        // with its own request and response types.
        String url = getUrl("sms/send");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<SmsSendResponseDto> client = new HttpBaseClient<SmsSendResponseDto>();
            ObjectHttpResponseHandler<SmsSendResponseDto> handler =
                    new ObjectHttpResponseHandler<SmsSendResponseDto>(callback, SmsSendResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 关闭订单
     */
    public static void CancelOrder(final Context context, int applyid,
                                   final HttpResponseHandler<CancelOrderResponseDto> callback) {
        String url = getUrl("business/cancelorder");
        try {
            // The body is only the decimal id, not a serialized DTO. applyid 42 posts the text 42,
            // which is still valid JSON as a bare number and goes out with the JSON content type.
            String accessJson = String.valueOf(applyid);
            HttpBaseClient<CancelOrderResponseDto> client = new HttpBaseClient<CancelOrderResponseDto>();
            ObjectHttpResponseHandler<CancelOrderResponseDto> handler =
                    new ObjectHttpResponseHandler<CancelOrderResponseDto>(callback, CancelOrderResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 语音通话
     */
    public static void callSimple(final Context context, CallSimpleRequestDto request,
                                  final HttpResponseHandler<CallSimpleResponseDto> callback) {
        // Posts the call request as JSON to call/simple. callConference uses the same pattern with
        // a conference DTO.
        String url = getUrl("call/simple");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<CallSimpleResponseDto> client = new HttpBaseClient<CallSimpleResponseDto>();
            ObjectHttpResponseHandler<CallSimpleResponseDto> handler =
                    new ObjectHttpResponseHandler<CallSimpleResponseDto>(callback, CallSimpleResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 语音会议
     */
    public static void callConference(final Context context, CallConferenceRequestDto request,
                                      final HttpResponseHandler<CallConferenceResponseDto> callback) {
        // Posts the conference request as JSON to call/conference.
        String url = getUrl("call/conference");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<CallConferenceResponseDto> client = new HttpBaseClient<CallConferenceResponseDto>();
            ObjectHttpResponseHandler<CallConferenceResponseDto> handler =
                    new ObjectHttpResponseHandler<CallConferenceResponseDto>(callback, CallConferenceResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 离线消息同步
     */
    public static void getOffLineMessage(final Context context, OffLineMessageRequestDto dto,
                                         final HttpResponseHandler<OffLineMessageResponseDto> callback) {

        // Fetching offline messages uses a POST with a JSON body, because its inputs travel in an
        // OffLineMessageRequestDto rather than as query text.
        String url = getUrl("message/getofflinemessage");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<OffLineMessageResponseDto> client = new HttpBaseClient<OffLineMessageResponseDto>();
            ObjectHttpResponseHandler<OffLineMessageResponseDto> handler =
                    new ObjectHttpResponseHandler<OffLineMessageResponseDto>(callback, OffLineMessageResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取广告
     */
    public static void getAds(final Context context,
                              final HttpResponseHandler<AdvertisingMarketingResponseDto> callback) {
        // Sends a GET with an empty RequestParams, so the only inputs are the headers from
        // getRequestHeaders.
        String url = getUrl("app/getad");
        try {
            RequestParams params = new RequestParams();
            HttpBaseClient<AdvertisingMarketingResponseDto> client = new HttpBaseClient<AdvertisingMarketingResponseDto>();
            ObjectHttpResponseHandler<AdvertisingMarketingResponseDto> handler =
                    new ObjectHttpResponseHandler<AdvertisingMarketingResponseDto>(callback, AdvertisingMarketingResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 删除客户联系人
     */
    public static void deleteLinkman(final Context context, DeleteEnterpriseLinkmanRequestDto dto,
                                     final HttpResponseHandler<DeleteEnterpriseLinkmanResponseDto> callback) {

        // Posts the deletion DTO as JSON to user/deletelinkman.
        String url = getUrl("user/deletelinkman");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<DeleteEnterpriseLinkmanResponseDto> client = new HttpBaseClient<DeleteEnterpriseLinkmanResponseDto>();
            ObjectHttpResponseHandler<DeleteEnterpriseLinkmanResponseDto> handler =
                    new ObjectHttpResponseHandler<DeleteEnterpriseLinkmanResponseDto>(callback, DeleteEnterpriseLinkmanResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 彩信发送
     */
    public static void mmsSend(final Context context, MmsBaseRequestDto dto,
                               final HttpResponseHandler<MmsBaseResponseDto> callback) {

        // Posts the MMS DTO as JSON to mms/send.
        String url = getUrl("mms/send");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<MmsBaseResponseDto> client = new HttpBaseClient<MmsBaseResponseDto>();
            ObjectHttpResponseHandler<MmsBaseResponseDto> handler =
                    new ObjectHttpResponseHandler<MmsBaseResponseDto>(callback, MmsBaseResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 修改用户信息
     */
    public static void modifyUser(final Context context, ModifyUserRequestDto dto,
                                  final HttpResponseHandler<ModifyUserResponseDto> callback) {

        // Posts the changed profile as JSON to user/modifyuser. The photo is changed separately,
        // through modifyHeadphoto.
        String url = getUrl("user/modifyuser");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<ModifyUserResponseDto> client = new HttpBaseClient<ModifyUserResponseDto>();
            ObjectHttpResponseHandler<ModifyUserResponseDto> handler =
                    new ObjectHttpResponseHandler<ModifyUserResponseDto>(callback, ModifyUserResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 上传头像
     *
     * @param callback 请求的响应响应
     */
    public static void modifyHeadphoto(final Context context, int userid, int enterpriseid, String fileName, File file,
                                       final HttpResponseHandler<UpdateHeadphotoResponseDto> callback) {
        // Built like uploadfile, but with user and enterprise ids in the query instead of a bucket
        // and a content type.
        String baseurl = getUrl("user/modifyheadphoto");
        // Only fileName is form-encoded, since the ids are plain digits. For fileName me 1.png,
        // userid 7 and enterpriseid 3, the query is fileName=me+1.png&userid=7&enterpriseid=3. A
        // null fileName throws NullPointerException straight to the caller, since nothing here is
        // in a try.
        String url = String.format("%s?fileName=%s&userid=%s&enterpriseid=%s", baseurl, urlEncode(fileName),
                String.valueOf(userid), String.valueOf(enterpriseid));

        RequestParams params = new RequestParams();
        try {
            // A file that cannot be opened only prints a stack trace, and the post below still
            // goes out with whatever params holds.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpBaseClient<UpdateHeadphotoResponseDto> client = new HttpBaseClient<UpdateHeadphotoResponseDto>();
        ObjectHttpResponseHandler<UpdateHeadphotoResponseDto> handler =
                new ObjectHttpResponseHandler<UpdateHeadphotoResponseDto>(callback, UpdateHeadphotoResponseDto.class);
        // The accept constant is passed where uploadfile passes the caller's content type.
        // Exceptions from the headers or the post are not caught in this method.
        client.post(context, getRequestHeaders(), url, params, accept, handler);

    }

    /**
     * 上传应用头像
     *
     * @param callback 请求的响应响应
     */
    public static void modifyappimage(final Context context, int userid, int enterpriseid, String fileName, File file,
                                      final HttpResponseHandler<UpdateHeadphotoResponseDto> callback) {
        // Matches modifyHeadphoto except for the user/modifyappimage path: it has the same query
        // layout, the same file handling and the same uncaught exceptions.
        String baseurl = getUrl("user/modifyappimage");
        String url = String.format("%s?fileName=%s&userid=%s&enterpriseid=%s", baseurl, urlEncode(fileName),
                String.valueOf(userid), String.valueOf(enterpriseid));

        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpBaseClient<UpdateHeadphotoResponseDto> client = new HttpBaseClient<UpdateHeadphotoResponseDto>();
        ObjectHttpResponseHandler<UpdateHeadphotoResponseDto> handler =
                new ObjectHttpResponseHandler<UpdateHeadphotoResponseDto>(callback, UpdateHeadphotoResponseDto.class);
        client.post(context, getRequestHeaders(), url, params, accept, handler);

    }

    /**
     * 添加部门
     */
    public static void addDepartment(final Context context, AddDepartmentRequestDto dto,
                                     final HttpResponseHandler<AddDepartmentResponseDto> callback) {
        // Posts the new department as JSON to department/add. The update, delete and assign calls
        // below follow the same post pattern under department/.
        String url = getUrl("department/add");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<AddDepartmentResponseDto> client = new HttpBaseClient<AddDepartmentResponseDto>();
            ObjectHttpResponseHandler<AddDepartmentResponseDto> handler =
                    new ObjectHttpResponseHandler<AddDepartmentResponseDto>(callback, AddDepartmentResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 更新部门
     */
    public static void updateDepartment(final Context context, UpdateDepartmentRequestDto dto,
                                        final HttpResponseHandler<UpdateDepartmentResponseDto> callback) {
        // Posts the changed department as JSON to department/update.
        String url = getUrl("department/update");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<UpdateDepartmentResponseDto> client = new HttpBaseClient<UpdateDepartmentResponseDto>();
            ObjectHttpResponseHandler<UpdateDepartmentResponseDto> handler =
                    new ObjectHttpResponseHandler<UpdateDepartmentResponseDto>(callback, UpdateDepartmentResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 删除部门
     */
    public static void deleteDepartment(final Context context, DeleteDepartmentRequestDto dto,
                                        final HttpResponseHandler<DeleteDepartmentResponseDto> callback) {
        // Posts the deletion as JSON to department/delete, as a POST rather than an HTTP DELETE.
        String url = getUrl("department/delete");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<DeleteDepartmentResponseDto> client = new HttpBaseClient<DeleteDepartmentResponseDto>();
            ObjectHttpResponseHandler<DeleteDepartmentResponseDto> handler =
                    new ObjectHttpResponseHandler<DeleteDepartmentResponseDto>(callback, DeleteDepartmentResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 分配部门
     */
    public static void assignDepartment(final Context context, AssignDepartmentRequestDto dto,
                                        final HttpResponseHandler<AssignDepartmentResponseDto> callback) {
        // Posts the assignment as JSON to department/assign.
        String url = getUrl("department/assign");
        try {
            String accessJson = gson.toJson(dto);
            HttpBaseClient<AssignDepartmentResponseDto> client = new HttpBaseClient<AssignDepartmentResponseDto>();
            ObjectHttpResponseHandler<AssignDepartmentResponseDto> handler =
                    new ObjectHttpResponseHandler<AssignDepartmentResponseDto>(callback, AssignDepartmentResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 是否有密码
     */
    public static void ForPassword(final Context context, int userid,
                                   final HttpResponseHandler<ForPassword> callback) {
        // The method shares its name with the result class ForPassword. In the lines below,
        // ForPassword as a type argument and ForPassword.class refer to that class, not to this
        // method.
        String baseurl = getUrl("user/ishaspassword");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));

            HttpBaseClient<ForPassword> client = new HttpBaseClient<ForPassword>();
            ObjectHttpResponseHandler<ForPassword> handler =
                    new ObjectHttpResponseHandler<ForPassword>(callback, ForPassword.class);
            client.get(context, getRequestHeaders(), baseurl, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 重置密码
     */
    public static void ResetPassword(final Context context, PasswordRequestDto passwordRequestDto,
                                     final HttpResponseHandler<ResetPassword> callback) {
        // Posts a PasswordRequestDto to user/changepassword. As with ForPassword, the method name
        // matches the result class ResetPassword used below.
        String baseurl = getUrl("user/changepassword");
        try {
            String accessJson = gson.toJson(passwordRequestDto);

            HttpBaseClient<ResetPassword> client = new HttpBaseClient<ResetPassword>();
            ObjectHttpResponseHandler<ResetPassword> handler =
                    new ObjectHttpResponseHandler<ResetPassword>(callback, ResetPassword.class);
            client.post(context, getRequestHeaders(), baseurl, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 通过用户ID获取用户状态
     */
    public static void GetUserStatus(final Context context, int userid,
                                     final HttpResponseHandler<UserStatusResponseDto> callback) {
        // Sends userid to user/getstatus. GetStatus sends the same parameter to
        // attendance/getstatus and expects an Integer instead of a DTO.
        String url = getUrl("user/getstatus");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            HttpBaseClient<UserStatusResponseDto> client = new HttpBaseClient<UserStatusResponseDto>();
            ObjectHttpResponseHandler<UserStatusResponseDto> handler =
                    new ObjectHttpResponseHandler<UserStatusResponseDto>(callback, UserStatusResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 上报应用安装
     */
    public static void install(final Context context, InstallRequestDto installRequestDto,
                               final HttpResponseHandler<InstallResponseDto> callback) {
        // Posts the install report as JSON to bi/install.
        String baseurl = getUrl("bi/install");
        try {
            String accessJson = gson.toJson(installRequestDto);

            HttpBaseClient<InstallResponseDto> client = new HttpBaseClient<InstallResponseDto>();
            ObjectHttpResponseHandler<InstallResponseDto> handler =
                    new ObjectHttpResponseHandler<InstallResponseDto>(callback, InstallResponseDto.class);
            client.post(context, getRequestHeaders(), baseurl, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 上报应用使用
     */
    public static void Use(final Context context, UseRequestDto useRequestDto,
                           final HttpResponseHandler<InstallResponseDto> callback) {
        // Posts the usage report to bi/use, reusing InstallResponseDto as its result type, the
        // same as install.
        String baseurl = getUrl("bi/use");
        try {
            String accessJson = gson.toJson(useRequestDto);

            HttpBaseClient<InstallResponseDto> client = new HttpBaseClient<InstallResponseDto>();
            ObjectHttpResponseHandler<InstallResponseDto> handler =
                    new ObjectHttpResponseHandler<InstallResponseDto>(callback, InstallResponseDto.class);
            client.post(context, getRequestHeaders(), baseurl, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the sync request as JSON to user/lastmessagegroups and expects a
     * LastMessageGroupResponseDto.
     */
    public static void LastMessageGroupsSyn(final Context context, LastMessageGroupRequestDto request,
                                            final HttpResponseHandler<LastMessageGroupResponseDto> callback) {
        String url = getUrl("user/lastmessagegroups");
        try {
            String accessJson = gson.toJson(request);
            HttpBaseClient<LastMessageGroupResponseDto> client = new HttpBaseClient<LastMessageGroupResponseDto>();
            ObjectHttpResponseHandler<LastMessageGroupResponseDto> handler =
                    new ObjectHttpResponseHandler<LastMessageGroupResponseDto>(callback, LastMessageGroupResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 获取工作通知应用数据
     */
    public static void getAppWorkData(final Context context, int userid,
                                      final HttpResponseHandler<WorkDataResponseDto[]> callback) {
        // Expects an array of WorkDataResponseDto; userid and a fixed clienttype of 0 go in the
        // query.
        String url = getUrl("app/mywork");
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            params.add("clienttype", String.valueOf(0));
            HttpBaseClient<WorkDataResponseDto[]> client = new HttpBaseClient<WorkDataResponseDto[]>();

            ObjectHttpResponseHandler<WorkDataResponseDto[]> handler =
                    new ObjectHttpResponseHandler<WorkDataResponseDto[]>(callback, WorkDataResponseDto[].class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * 根据应用编码获取应用签名信息
     */
    public static void getAppSign(final Context context, String appcodeStr,
                                  final HttpResponseHandler<AppSignResponseDto> callback) {
        // appcodeStr is sent unchanged as one query parameter named appcodes, so several codes
        // must already be joined into that one string by the caller.
        String url = getUrl("app/getappsign");
        try {
            RequestParams params = new RequestParams();
            params.add("appcodes", appcodeStr);
            HttpBaseClient<AppSignResponseDto> client = new HttpBaseClient<AppSignResponseDto>();
            ObjectHttpResponseHandler<AppSignResponseDto> handler =
                    new ObjectHttpResponseHandler<AppSignResponseDto>(callback, AppSignResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * timestamp and sign are supplied by the caller rather than computed here, and they travel as
     * query parameters. The headers from getRequestHeaders are sent as well.
     */
    public static void signStatus(final Context context, String timestamp, String sign, int userid,
                                  final HttpResponseHandler<SignStatusResponseDto> callback) {
        try {
            RequestParams params = new RequestParams();
            params.add("userid", "" + userid);
            params.add("timestamp", timestamp);
            params.add("sign", sign);

            HttpBaseClient<SignStatusResponseDto> client = new HttpBaseClient<SignStatusResponseDto>();

            ObjectHttpResponseHandler<SignStatusResponseDto> handler =
                    new ObjectHttpResponseHandler<SignStatusResponseDto>(callback, SignStatusResponseDto.class);
            // The endpoint is signbaseUrl plus sign/signstatus, so this call bypasses getUrl and
            // the baseUrl root.
            client.get(context, getRequestHeaders(), signbaseUrl + "sign/signstatus", params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the map sign-in DTO as JSON to signbaseUrl plus sign/mapsignin, with the headers from
     * getRequestHeaders.
     */
    public static void mapSignin(final Context context, MapSigninRequestDto mapSigninRequestDto,
                                 final HttpResponseHandler<MapSigninResponseDto> callback) {
        try {
            String accessJson = gson.toJson(mapSigninRequestDto);
            HttpBaseClient<MapSigninResponseDto> client = new HttpBaseClient<MapSigninResponseDto>();
            ObjectHttpResponseHandler<MapSigninResponseDto> handler =
                    new ObjectHttpResponseHandler<MapSigninResponseDto>(callback, MapSigninResponseDto.class);
            client.post(context, getRequestHeaders(), signbaseUrl + "sign/mapsignin", accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * All five inputs, userid included, are Strings added as given. The range travels as begintime
     * and end, next to a timestamp and sign supplied by the caller, to sign/mapsignlogs under
     * signbaseUrl.
     */
    public static void mapsignlogs(final Context context, String userid, String begintime, String end, String sign, String timestamp,
                                   final HttpResponseHandler<MapsignlogsResponseDto> callback) {
        try {
            RequestParams params = new RequestParams();
            params.add("userid", userid);
            params.add("begintime", begintime);
            params.add("end", end);
            params.add("timestamp", timestamp);
            params.add("sign", sign);
            HttpBaseClient<MapsignlogsResponseDto> client = new HttpBaseClient<MapsignlogsResponseDto>();
            ObjectHttpResponseHandler<MapsignlogsResponseDto> handler =
                    new ObjectHttpResponseHandler<MapsignlogsResponseDto>(callback, MapsignlogsResponseDto.class);
            client.get(context, getRequestHeaders(), signbaseUrl + "sign/mapsignlogs", params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    public static void getList(final Context context,
                               final HttpResponseHandler<BelongLandResponseDto> callback) {
        // Sends a GET to belongland/getlist with no query parameters.
        String url = getUrl("belongland/getlist");
        try {
            RequestParams params = new RequestParams();

            HttpBaseClient<BelongLandResponseDto> client = new HttpBaseClient<BelongLandResponseDto>();
            ObjectHttpResponseHandler<BelongLandResponseDto> handler =
                    new ObjectHttpResponseHandler<BelongLandResponseDto>(callback, BelongLandResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * Goes to agendabaseUrl plus calendar/agenda. userid becomes text by concatenation with an
     * empty string, which gives the same decimal as String.valueOf.
     */
    public static void getagendaList(final Context context, int userid, String timestamp,
                                     final HttpResponseHandler<Agendas> callback) {
        try {
            RequestParams params = new RequestParams();
            params.add("userid", "" + userid);
            params.add("timestamp", timestamp);

            HttpBaseClient<Agendas> client = new HttpBaseClient<Agendas>();
            ObjectHttpResponseHandler<Agendas> handler =
                    new ObjectHttpResponseHandler<Agendas>(callback, Agendas.class);
            client.get(context, getRequestHeaders(), agendabaseUrl + "calendar/agenda", params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Shares the Agendas result type with getagendaList, but adds a type value and calls
     * calendar/reservation.
     */
    public static void getreservationList(final Context context, int userid, String timestamp, String type,
                                          final HttpResponseHandler<Agendas> callback) {
        try {
            RequestParams params = new RequestParams();
            params.add("userid", String.valueOf(userid));
            params.add("timestamp", timestamp);
            params.add("type", type);
            HttpBaseClient<Agendas> client = new HttpBaseClient<Agendas>();
            ObjectHttpResponseHandler<Agendas> handler =
                    new ObjectHttpResponseHandler<Agendas>(callback, Agendas.class);
            client.get(context, getRequestHeaders(), agendabaseUrl + "calendar/reservation", params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }


    /**
     * Posts the edit request as JSON to calendar/edit under agendabaseUrl, with the standard
     * headers.
     */
    public static void editCalendar(final Context context, EditcalendarRequest editcalendarRequest,
                                    final HttpResponseHandler<EditCalendarReponse> callback) {
        try {
            String accessJson = gson.toJson(editcalendarRequest);
            HttpBaseClient<EditCalendarReponse> client = new HttpBaseClient<EditCalendarReponse>();
            ObjectHttpResponseHandler<EditCalendarReponse> handler =
                    new ObjectHttpResponseHandler<EditCalendarReponse>(callback, EditCalendarReponse.class);
            client.post(context, getRequestHeaders(), agendabaseUrl + "calendar/edit", accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts a SubmitAgendaRequestDto to calendar/reservationresult and expects a
     * ReservationresultReponse.
     */
    public static void Reservationresult(final Context context, SubmitAgendaRequestDto reservationRequest,
                                         final HttpResponseHandler<ReservationresultReponse> callback) {
        try {
            String accessJson = gson.toJson(reservationRequest);
            HttpBaseClient<ReservationresultReponse> client = new HttpBaseClient<ReservationresultReponse>();
            ObjectHttpResponseHandler<ReservationresultReponse> handler =
                    new ObjectHttpResponseHandler<ReservationresultReponse>(callback, ReservationresultReponse.class);
            client.post(context, getRequestHeaders(), agendabaseUrl + "calendar/reservationresult", accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Only the userid of access is sent, as query text; the rest of the DTO is not serialized.
     */
    public static void getsubscriptionslist(final Context context, SubscriptionsDto access,
                                            final HttpResponseHandler<SubscriptionsResponseDto> callback) {
        String url = getUrl("PublicSubscription/subscriptionslist");
        RequestParams params = new RequestParams();
        // This line runs before the try, so a null access throws NullPointerException to the
        // caller, and in that case the callback is never called.
        params.add("userid", "" + access.getUserid());
        try {
            HttpBaseClient<SubscriptionsResponseDto> client = new HttpBaseClient<SubscriptionsResponseDto>();
            ObjectHttpResponseHandler<SubscriptionsResponseDto> handler =
                    new ObjectHttpResponseHandler<SubscriptionsResponseDto>(callback, SubscriptionsResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the menu request as JSON to PublicSubscription/menu.
     */
    public static void getsubscriptionsmenu(final Context context, MenuRequest menuRequest,
                                            final HttpResponseHandler<Menus> callback) {
        String url = getUrl("PublicSubscription/menu");
        try {
            String accessJson = gson.toJson(menuRequest);
            HttpBaseClient<Menus> client = new HttpBaseClient<Menus>();
            ObjectHttpResponseHandler<Menus> handler =
                    new ObjectHttpResponseHandler<Menus>(callback, Menus.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * The parameters are built before the try. subscriptionid and userid are ints turned into
     * text, and keyword is added as given.
     */
    public static void getsubscriptionmessage(final Context context, String keyword, int subscriptionid, int userid,
                                              final HttpResponseHandler<SubscriptionmessageResponseDto> callback) {
        String url = getUrl("PublicSubscription/subscriptionmessage");
        RequestParams params = new RequestParams();
        params.add("keyword", keyword);
        params.add("subscriptionid", "" + subscriptionid);
        params.add("userid", "" + userid);
        try {
            HttpBaseClient<SubscriptionmessageResponseDto> client = new HttpBaseClient<SubscriptionmessageResponseDto>();
            ObjectHttpResponseHandler<SubscriptionmessageResponseDto> handler =
                    new ObjectHttpResponseHandler<SubscriptionmessageResponseDto>(callback, SubscriptionmessageResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * The id argument is sent under the name messageid, together with userid, to
     * PublicSubscription/synchronizemessage.
     */
    public static void synchronizemessage(final Context context, String id, int userid,
                                          final HttpResponseHandler<SynchronizemessageResponseDto> callback) {
        String url = getUrl("PublicSubscription/synchronizemessage");
        RequestParams params = new RequestParams();
        params.add("messageid", id);
        params.add("userid", "" + userid);
        try {
            HttpBaseClient<SynchronizemessageResponseDto> client = new HttpBaseClient<SynchronizemessageResponseDto>();
            ObjectHttpResponseHandler<SynchronizemessageResponseDto> handler =
                    new ObjectHttpResponseHandler<SynchronizemessageResponseDto>(callback, SynchronizemessageResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Calls the same PublicSubscription/subscriptionmessage path as getsubscriptionmessage, but
     * takes subscriptionid as a String and expects Synchronizemessage instead of
     * SubscriptionmessageResponseDto.
     */
    public static void subscriptionmessage(final Context context, String s, String id, int userid,
                                           final HttpResponseHandler<Synchronizemessage> callback) {
        String url = getUrl("PublicSubscription/subscriptionmessage");
        RequestParams params = new RequestParams();
        params.add("keyword", s);
        params.add("subscriptionid", id);
        params.add("userid", "" + userid);
        try {
            HttpBaseClient<Synchronizemessage> client = new HttpBaseClient<Synchronizemessage>();
            ObjectHttpResponseHandler<Synchronizemessage> handler =
                    new ObjectHttpResponseHandler<Synchronizemessage>(callback, Synchronizemessage.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the subscription message as JSON to PublicSubscription/messagesend.
     */
    public static void messagesend(final Context context, MessagesendRequest messagesendRequest,
                                   final HttpResponseHandler<MessagesendResponseDto> callback) {
        String url = getUrl("PublicSubscription/messagesend");
        try {

            String accessJson = gson.toJson(messagesendRequest);
            HttpBaseClient<MessagesendResponseDto> client = new HttpBaseClient<MessagesendResponseDto>();
            ObjectHttpResponseHandler<MessagesendResponseDto> handler =
                    new ObjectHttpResponseHandler<MessagesendResponseDto>(callback, MessagesendResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the AllowpushRequest as JSON to PublicSubscription/allowpush. Setallowpush uses the
     * neighbouring setallowpush path.
     */
    public static void Allowpush(final Context context, AllowpushRequest allowpushRequest,
                                 final HttpResponseHandler<AllowpushResponseDto> callback) {
        String url = getUrl("PublicSubscription/allowpush");
        try {
            String accessJson = gson.toJson(allowpushRequest);
            HttpBaseClient<AllowpushResponseDto> client = new HttpBaseClient<AllowpushResponseDto>();
            ObjectHttpResponseHandler<AllowpushResponseDto> handler =
                    new ObjectHttpResponseHandler<AllowpushResponseDto>(callback, AllowpushResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the setting change as JSON to PublicSubscription/setallowpush.
     */
    public static void Setallowpush(final Context context, SetallowpushRequest setallowpushRequest,
                                    final HttpResponseHandler<SetallowpushResponseDto> callback) {
        String url = getUrl("PublicSubscription/setallowpush");
        try {

            String accessJson = gson.toJson(setallowpushRequest);
            HttpBaseClient<SetallowpushResponseDto> client = new HttpBaseClient<SetallowpushResponseDto>();
            ObjectHttpResponseHandler<SetallowpushResponseDto> handler =
                    new ObjectHttpResponseHandler<SetallowpushResponseDto>(callback, SetallowpushResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Sends messageid, userid and subscriptionid as query text, and expects a bare JSON array,
     * given to the handler as Content[].class.
     */
    public static void historymessage(final Context context, String id, int userid, int subscriptionid,
                                      final HttpResponseHandler<Content[]> callback) {
        String url = getUrl("PublicSubscription/historymessage");
        RequestParams params = new RequestParams();
        params.add("messageid", id);
        params.add("userid", "" + userid);
        params.add("subscriptionid", "" + subscriptionid);
        try {
            HttpBaseClient<Content[]> client = new HttpBaseClient<Content[]>();
            ObjectHttpResponseHandler<Content[]> handler =
                    new ObjectHttpResponseHandler<Content[]>(callback, Content[].class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /**
     * Posts the SmsModifyRequest as JSON to account/modifyissms.
     */
    public static void UserIsSmsModify(final Context context, SmsModifyRequest smsModifyRequest,
                                       final HttpResponseHandler<SmsModifyResponseDto> callback) {
        String url = getUrl("account/modifyissms");
        try {
            String accessJson = gson.toJson(smsModifyRequest);

            HttpBaseClient<SmsModifyResponseDto> client = new HttpBaseClient<SmsModifyResponseDto>();
            ObjectHttpResponseHandler<SmsModifyResponseDto> handler =
                    new ObjectHttpResponseHandler<SmsModifyResponseDto>(callback, SmsModifyResponseDto.class);
            client.post(context, getRequestHeaders(), url, accessJson, contentType, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }

    /*
    * 应用个人工作接口
    * */
    public static void Eduwork(final Context context, int userid, final HttpResponseHandler<EduworkResponseDto> callback) {
        // Sends only userid, added to the parameters before the try, to app/eduwork, and expects
        // an EduworkResponseDto.
        String url = getUrl("app/eduwork");
        RequestParams params = new RequestParams();
        params.add("userid", "" + userid);
        try {
            HttpBaseClient<EduworkResponseDto> client = new HttpBaseClient<EduworkResponseDto>();
            ObjectHttpResponseHandler<EduworkResponseDto> handler =
                    new ObjectHttpResponseHandler<EduworkResponseDto>(callback, EduworkResponseDto.class);
            client.get(context, getRequestHeaders(), url, params, handler);
        } catch (Exception e) {
            L.e(TAG + e.getMessage());
            callback.onFailure(500, e.getMessage());
        }
    }
}
