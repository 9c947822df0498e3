/*
 * Holds the outcome of one server response and the key names used to read such responses. mResult,
 * mIsNeedLogin, mErrorType, mErrorCode and mErrorMessage carry the outcome; init resets them to
 * failure defaults, and markError does the same but keeps a message. parse(HttpEntity) unwraps
 * gzip and passes the stream to parse(InputStream), whose body here is empty, so reading content
 * depends on an override of that method. The many TAG constants name JSON or XML keys, several of
 * which share the same string. parseTime formats millisecond timestamps through one shared date
 * format.
 */
package com.zalletia.saas.net;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class Return {
	static final String TAG = "Return";

	/**
	 * Static and shared by every call to parseTime. The pattern uses a 24-hour clock and the JVM's
	 * default time zone.
	 */
	static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	
	static String ENCODING = "UTF-8";

	/**
	 * Body text compared as strings, not parsed as booleans.
	 */
	static String BODY_true = "true";
	static String BODY_false = "false";

	static String TAG_result = "result";
	static String TAG_is_need_login = "is-need-login";
	
	static String TAG_error_type = "error-type";
	static String TAG_error_code = "error-code";
	static String TAG_error_message = "error-message";
	
	static String TAG_data_count = "dataCount";
	static String TAG_page_num = "pageNum";
	static String TAG_page_count = "pageCount";
	
	/**
	 * These statistics keys are public while most of the static keys are package-private, so only
	 * they can be read from outside this package.
	 */
	public static String TAG_OPERATEFLAG = "operateFlag";
	public static String TAG_MONTHAVERAGE = "monthAverage";
	public static String TAG_DAYAVERAGEISRAISE = "dayAverageIsRaise";
	public static String TAG_DEPTRANKING = "deptRanking";
	public static String TAG_DEPTRANKINGISRAISE = "deptRankingIsRaise";
	public static String TAG_RANKING = "ranking";
	public static String TAG_RANKINGISRAISE = "rankingIsRaise";
	public static String TAG_MONTHARCHIVENUM = "monthArchiveNum";
	public static String TAG_EFFICIENCYGRADE = "efficiencyGrade";
	public static String TAG_EFFICIENCYGRADETITLE = "efficiencyGradeTitle";
	
	static String TAG_process_instance = "processInstance";
	/**
	 * TAG_id, TAG_push_congfigid and TAG_flowId all hold "id", so which one applies depends only
	 * on the element being read.
	 */
	static String TAG_id = "id";
	static String TAG_process_instance_name = "processInstanceName";
	static String TAG_process_name = "processName";
	static String TAG_important_level = "importantLevel";
	static String TAG_nodeInstanceId = "nodeInstanceId";
	static String TAG_node_instance_name = "nodeInstanceName";
	
	/**
	 * The value is spelled "creatorAccout", unlike the field name; lookups use the value as
	 * written.
	 */
	static String TAG_creatorAccount = "creatorAccout";
	static String TAG_creatorName = "creatorName";
	
	static String TAG_piCreatorName = "piCreatorName";
	static String TAG_piCreatorAccout = "piCreatorAccout";
	static String TAG_piDuration = "piDuration";
	
	/**
	 * Field names and key strings differ here: deleteable reads "deleteFlag" and downloadable
	 * reads "downFlag".
	 */
	static String TAG_deleteable = "deleteFlag";
	static String TAG_downloadable = "downFlag";
	
	static String TAG_isCurrentNode = "isCurrentNode";
	
	
	static String TAG_archiveSerial = "archiveSerial";
	
	static String TAG_serialEditable = "serialEditable";
	
	static String TAG_allowSpecialRemark = "allowSpecialRemark";
	
	static String TAG_allowUploadAttach = "allowUploadAttach";
	
	static String TAG_importantOptions = "importantOptions";
	
	static String TAG_requiredStartRemark = "requiredStartRemark";
	
	static String TAG_processIds = "processIds";
	
	static String TAG_create_date = "createDate";
	
	static String TAG_status = "status";
	
	static String TAG_start_remark = "startRemark";
	
	static String TAG_task_type = "taskType";
	
	static String TAG_subscr_type = "subscrType";
	
	/**
	 * TAG_recall_flag and TAG_recallFlag hold the same "recallFlag" string, so either one matches
	 * the same key.
	 */
	static String TAG_recall_flag = "recallFlag";
	
	static String TAG_forewarntimes = "forewarntimes";
	
	static String TAG_workFlowCtgId = "workFlowCtgId";
	
	static String TAG_actorFlag = "actorFlag";
	
	static String TAG_recallFlag = "recallFlag";
	
	static String TAG_refuseFlag = "refuseFlag";
	
	static String TAG_taskInstanceId = "taskInstanceId";
	
	static String TAG_backFlag = "backFlag";
	
	static String TAG_requiredFieldsFlag = "requiredFieldsFlag";
	
	static String TAG_agreeFlag = "agreeFlag";
	
	/**
	 * The key is "entrust", without the "Flag" suffix of the field name.
	 */
	static String TAG_entrustFlag = "entrust";
	
	
	
	static String TAG_processId = "processId";
	
	static String TAG_attachCount = "attachCount";
	
	static String TAG_specialMemo = "specialMemo";
	
	static String TAG_nodeStartDate = "nodeStartDate";
	
	static String TAG_timeout = "timeout";
	
	static String TAG_gpsTitle = "gpsTitle";
	
	static String TAG_gpsLocation = "gpsLocation";
	
	static String TAG_workFlowCtgName = "workFlowCtgName";
	
	static String TAG_parentworkFlowCtgName = "parentworkFlowCtgName";
	
	static String TAG_version = "version";
	
	
	
	/**
	 * TAG_operateType holds "flag", not "operateType".
	 */
	static String TAG_operateType = "flag";
	static String TAG_operater = "operater";
	
	/**
	 * TAG_field and TAG_keyField both hold "field", and TAG_unit and TAG_keyFieldUnit both hold
	 * "unit"; they differ only by the element they are looked up under.
	 */
	static String TAG_field = "field";
	
	/**
	 * TAG_name, TAG_step_name and the instance field TAG_processName all hold "name".
	 */
	static String TAG_name = "name";
	
	static String TAG_type = "type";
	
	static String TAG_value = "value";
	
	static String TAG_option = "option";
	
	static String TAG_writtable = "writtable";
	
	static String TAG_editable = "editable";
	
	static String TAG_refreshable = "refreshable";
	
	static String TAG_required = "required";
	
	static String TAG_secrecy = "secrecy";
	
	static String TAG_unit = "unit";
	
	static String TAG_format = "format";
	
	static String TAG_mustSelect = "mustSelect";
	
	static String TAG_attachment = "attachment";
	
	static String TAG_alias = "alias";
	
	static String TAG_size = "size";
	
	static String TAG_subscription = "subscription";
	
	static String TAG_content = "content";
	
	static String TAG_node_name = "nodeName";
	
	static String TAG_node_instance = "nodeInstance";
	
	static String TAG_sort_no = "sortNo";
	
	static String TAG_actor_name = "actorName";
	
	static String TAG_actorAccount = "actorAccount";
	
	static String TAG_start_date = "startDate";
	
	/**
	 * TAG_state and TAG_push_state both hold "state".
	 */
	static String TAG_state = "state";
	
	static String TAG_duration = "duration";
	
	static String TAG_durationInMillis = "durationInMillis";
	
	static String TAG_nid = "nid";
	
	static String TAG_selFlag = "selFlag";
	
	static String TAG_transactor = "transactor";
	
	static String TAG_user_id = "userId";
	static String TAG_user_name = "userName";
	static String TAG_dept_name = "deptName";
	
	/**
	 * Same string as TAG_taskInstanceId, so the two are interchangeable.
	 */
	static String TAG_task_instance_id = "taskInstanceId";
	
	static String TAG_transition = "transition";
	
	static String TAG_user = "user";
	
	static String TAG_process_ctg = "processCtg";
	
	static String TAG_process_ctg_name = "processCtgName";
	
	/**
	 * These keys are hyphenated, while Pushhttp reads "viewFields" in camel case directly.
	 */
	static String TAG_view_fields = "view-fields";
	
	static String TAG_writable_fields = "writable-fields";
	
	static String TAG_uploadFlag = "uploadFlag";
	
	static String TAG_maxFileSize = "maxFileSize";
	
	static String TAG_mustUploadAttach = "mustUploadAttach";

	static String TAG_push_congfigid = "id";
	
	static String TAG_push_userid = "userid";
	
	static String TAG_push_state = "state";
	
	static String TAG_push_tel = "tel";
	
	static String TAG_push_domain = "domain";
	
	static String TAG_pushState = "pushState";
	
	
	static String TAG_backSteps = "backSteps";
	
	static String TAG_backStep = "backStep";
	
	/**
	 * A step's id is read from "sid".
	 */
	static String TAG_step_id = "sid";
	
	static String TAG_step_name = "name";
	
	static String TAG_step_actor = "actor";
	
	static String TAG_sysTag = "sysTag";
	
	static String TAG_processDesc = "processDesc";
	
	static String TAG_keyFields = "key-fields";
	
	static String TAG_keyField = "field";
	
	static String TAG_keyFieldName = "keyname";
	
	static String TAG_keyFieldValues = "keyvalue";
	
	static String TAG_keyFieldUnit = "unit";
	
	static String TAG_formate = "formate";
	
	static String TAG_data = "data";
	
	
	
	static String TAG_notice = "notice";
	
	static String TAG_noticeID = "noticeID";
	
	static String TAG_noticeName = "noticeName";
	
	static String TAG_noticeContent = "content";
	
	static String TAG_noticeType = "noticeType";
	
	/**
	 * Same "createDate" string as TAG_create_date.
	 */
	static String TAG_createDate = "createDate";
		
	static String TAG_endDate = "endDate";
	
	static String TAG_noticeStatus = "noticeStatus";
	
	static String TAG_attachFlag = "attachFlag";
	
	
	static String TAG_picFlag = "picFlag";
	
	/**
	 * TAG_picCount reads the "hasImage" key, not a count key.
	 */
	static String TAG_picCount = "hasImage";
	
	static String TAG_isRead = "isRead";
	
	static String TAG_isShow = "isShow";
	
	static String TAG_updateDate = "updateDate";
	
	
	static String TAG_attchID = "attchID";
	
	static String TAG_attachName = "attachName";
	
	static String TAG_attachType = "attachType";
	
	static String TAG_attachSize = "attachSize";
	
	static String TAG_attachURL = "attachURL";
	
	

	/**
	 * Left null by the no-argument constructor; only the one-argument constructor sets it.
	 */
	GroupHttpListener mListeners = null;

	public Return() {
	}

	public Return(GroupHttpListener l) {
		mListeners = l;
	}

	/**
	 * Resets to a failure state: mResult false and mIsNeedLogin true. mErrorCode is left
	 * unchanged.
	 */
	public void init() {
		mResult = false;
		mIsNeedLogin = true;
		mErrorType = 0;
		mErrorMessage = "";
	}

	/**
	 * Calls init first, so a marked error always reads as mResult false and mIsNeedLogin true,
	 * with the given message.
	 */
	public void markError(String info) {
		init();
		mErrorMessage = info;
	}
	

	/**
	 * If getContent throws, instream stays null and null is passed on. If getContent succeeds but
	 * the gzip wrapper throws, the raw compressed stream is passed on instead. Either way
	 * parse(InputStream) is still called.
	 */
	public void parse(HttpEntity entity) throws ProtocolException {
		Header header = entity.getContentEncoding();
		InputStream instream = null;
		try {
			instream = entity.getContent();
			// 定义gzip压缩接受
			if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
				instream = new GZIPInputStream(instream);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parse(instream);
	}

	/**
	 * Empty here, so parsing an entity on a plain Return changes none of the result fields.
	 */
	public void parse(InputStream s) throws ProtocolException {
	}

	/**
	 * Example: parseTime(System.currentTimeMillis()) gives the current local time as "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	public static String parseTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return sDateFormat.format(c.getTime());
	}

	/**
	 * Before init runs, these hold Java defaults: false, false, 0, 0 and null. So mIsNeedLogin
	 * reads false until init sets it to true.
	 */
	public boolean mResult;
	public boolean mIsNeedLogin;
	public int mErrorType;
	public int mErrorCode;
	public String mErrorMessage;
	
	/**
	 * From here on the key names are instance fields, unlike the static ones above. Each Return
	 * object carries its own copies, and reading them needs an instance.
	 */
	public String TAG_picture = "picture";
	
	public String TAG_picID = "picID";
	
	public String TAG_picInfo = "picInfo";
	
	public String TAG_picURL = "picURL";
	
	public String TAG_picSize = "picSize";
	
	
	
	public String TAG_multiActorFlag = "multiActorFlag";
	
	public String TAG_label = "label";
	
	public String TAG_multiActor = "multiActor";
	
	public String TAG_processingCount = "processingCount";
	
	public String TAG_processedCount = "processedCount";
	
	public String TAG_taskInstance = "taskInstance";
	
	public String TAG_tid = "tid";
	
	public String TAG_tnodeName = "tnodeName";
	
	public String TAG_tduration = "tduration";
	
	public String TAG_tactorName = "tactorName";
	
	public String TAG_tactorAccout = "tactorAccout";
	
	public String TAG_tstartDate = "tstartDate";
	
	public String TAG_tstate = "tstate";

	
	
	public String TAG_task = "task";

	public String TAG_tcontent = "tcontent";
	
	public String TAG_tstatus = "tstatus";
	
	public String TAG_tcreatorName = "tcreatorName";
	
	public String TAG_tcreatorAccout  = "tcreatorAccout";
	
	public String TAG_tcreateDate = "tcreateDate";
	
	public String TAG_archiveId = "archiveId";
	
	public String TAG_processDefinition = "processDefinition";
	
	/**
	 * TAG_flowId and TAG_processName reuse the generic "id" and "name" keys.
	 */
	public String TAG_flowId = "id";
	
	public String TAG_processName = "name";
	
	public String TAG_ctgId = "ctgId";
	
	public String TAG_ctgName = "ctgName";
	
	public String TAG_commonSn = "commonSn";
}
