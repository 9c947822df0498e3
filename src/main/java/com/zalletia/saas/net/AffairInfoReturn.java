/*
 * Turns an XML response about one workflow affair into public fields, form-field lists,
 * attachments, subscription tasks and return steps, and then answers which actions the affair
 * allows. parse walks the stream with a pull parser. A result tag must be read first. After that,
 * catId routes shared child tags such as id or name to whichever field, attachment, subscription
 * or step element was opened last, and each closing tag files the finished object into its list.
 * Field names can be relabelled through convertStr when the response carries sysTag 1 and a
 * processDesc code. The can* methods read taskType, recall, deleteFlag and haltFlag once parsing
 * is done, while getArchiveId is a separate, shorter parse that only extracts a process id.
 */
package com.zalletia.saas.net;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class AffairInfoReturn extends Return {
	static final String TAG = "AffairInfoReturn";

	// 特殊工作流类型
	private static final int OVERTIME = 1;
	/**
	 * Together with OVERTIME, these codes 1 to 7 are the processDesc values that convertStr
	 * switches on; any other code leaves field names unchanged.
	 */
	private static final int VACATION = 2;
	private static final int BUSINESS_TRIP = 3;
	private static final int EXCEPTIION = 4;
	private static final int MATERIALS = 5;
	private static final int ENTRUST = 6;
	private static final int NOTICE = 7;

	/**
	 * Only the opening field, attachment, subscription and backStep tags change catId, and nothing
	 * resets it when an element closes, so later shared tags still go to the last element that was
	 * opened.
	 */
	static final int CAT_DEF = 0; // 解析标志位（默认状态）
	static final int CAT_FIELD = 1; // 解析标志位（表单）
	static final int CAT_ATTA = 2; // 解析标志位（附件）
	static final int CAT_SUBS = 3; // 解析标志位（订阅）
	static final int CAT_STEP = 4; // 解析标志位（回退步骤）

	/**
	 * Minute-precision format used for attachment, subscription and task dates; base-level create
	 * dates go through sDateFormat instead. Being static, this one formatter is shared by every
	 * parse.
	 */
	static SimpleDateFormat sDateFormatOther = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Expected values of importantLevel, which parse copies from info.level.
	 */
	public static final int LEVEL_IMPORTANT = 1;
	public static final int LEVEL_NORMAL = 2;
	public static final int LEVEL_LOW = 3;


	/**
	 * parse sets this to its affairId argument, and getArchiveId sets it to the parsed processId.
	 */
	public long id;
	/**
	 * These type strings, like the other TYPE_ and TEXT_ constants, are matched exactly and
	 * case-sensitively by isSupportField. A field whose type is not accepted there is dropped at
	 * its closing tag.
	 */
	public static final String TYPE_RADIO = "radio"; // 单选框
	public static final String TYPE_CHECKBOX = "checkbox"; // 复选框
	public static final String TYPE_SELECT = "select-single"; // 下拉单选框

	public static final String TYPE_MULTI_SELECT = "select-multiple";// 下拉多选框
	public static final String TYPE_NUMBER = "text-number"; // 数字

	public static final String TYPE_CALCULATE = "text-calculate";// 计算


	/**
	 * A parent is filled for each subscription element and then cloned for each task child, so
	 * every task starts with the parent's id, creator and other values until its t-prefixed tags
	 * overwrite them.
	 */
	public static final class Subscription implements Cloneable {
		/** 订阅内容 */
		public String content;
		/** 订阅状态 */
		public String status;
		/** 订阅时间 */
		public long createDate;
		/** 订阅创建人name */
		public String creatorName;
		/** 订阅创建人Account */
		public String creatorAccout;
		public String taskInstanceId;
		/** 节点名称 */
		public String nodeName;
		/** 协同主键 */
		public long id;
		/** 是否是子协同 */
		public String multiActor;

		/**
		 * The shallow clone copies this reference, so a task and its parent share one list.
		 */
		public List<Subscription> subList = new ArrayList<Subscription>();

		/** 地址(标题) */
		public String addrLocTitle;
		/** 地址 */
		public String addrLocation;

		/**
		 * Object.clone gives a shallow copy. Because the class implements Cloneable the catch
		 * branch is not reached; if it were, the result would be null.
		 */
		@Override
		public Subscription clone() {
			Subscription member = null;
			try {
				member = (Subscription) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return member;
		}
	}

	/**
	 * Copied from info.number, which only the archiveSerial tag fills, and only when mAffairType
	 * is 3.
	 */
	public String processInstanceName; // 流水号
	public String specialMemo; // 特殊说明
	public String startRemark;//发起意见
	public int importantLevel; // 重要程度 (1重要，2普通，3一般)
	public String timeOut; // 时限

	public String processName; // 流程名称
	public String nodeInstanceName; // 节点名称
	public String creatorName; // 开始人姓名
	
	public String creatorDate = ""; // 开始人日期

	public String createDate; // 创建日期

	public long taskInstanceId; // 任务id

	public int status; // 状态

	public String subscrType; // 订阅类型

	/**
	 * Set from info.recallFlag after parsing: an empty or null flag gives 0, otherwise
	 * Integer.parseInt. canRecall treats any non-zero value as allowed.
	 */
	public int recall;

	// 任务类型
	public static final int TASK_TYPE_NONE = 0; // 未知类型
	public static final int TASK_TYPE_DIRECT = 1; // 直接处理
	public static final int TASK_TYPE_CC = 2; // 抄送事项
	public static final int TASK_TYPE_START = 3; // 发起事项

	/**
	 * Drives the can* checks. TASK_TYPE_NONE and TASK_TYPE_CC allow nothing. TASK_TYPE_START
	 * allows only transact, plus delete or terminate when their flags are "1". Any other value
	 * allows entrust, transact, rollback and refuse.
	 */
	public int taskType; // 任务类型

	// 是否上传附件控制
	public String uploadFlag;
	// 是否需要必填附件
	public String mustUploadAttach;

	public String maxFileSize; // 附件大小上限
	public String refuseFlag; // 不同意跳转
	public String backFlag; // 回退开关

	public int forewarntimes; // 流程期限提醒开始时间

	public String accountName;

	public String keyFieldMemo1;
	public String keyFieldMemo2;

	public String nodeStartDate; // 节点开始日期

	public String multiActorFlag = "0"; // 是否存在子协同
	public String notAgreeFlag = "0";
	public String diffAgreeFlag = "0";
	public String processInstanceId = ""; // 流程实例id
	public String workFlowCtgName = "";
	public String processId = "";
	public String duration;
	/**
	 * 是否允许特殊意见
	 */
	public String allowSpecialRemark = "0";
	/**
	 * 是否必填发起意见
	 */
	public String requiredStartRemark = "0";

	/**
	 * Written directly from the serialEditable tag when mAffairType is 3, not through info.
	 */
	public String serialEditable = "0";

	public String receiverTime = "";

	/**
	 * canDelete and canTerminate compare this and haltFlag against the exact string "1". parse
	 * replaces both defaults with info's values.
	 */
	public String deleteFlag = "0";

	public String haltFlag = "0";

	public String titleStatus = "";
	public String addressName = "";
	public String addressLoc = "";

	public String affairType;

	/**
	 * 字段列表
	 * */
	public Map<String, Field> mFields = new LinkedHashMap<String, AffairInfoReturn.Field>();

	/**
	 * 仅用于预览的字段列表
	 * */
	public ArrayList<Field> mViewFields = new ArrayList<Field>();

	/**
	 * 附件列表
	 * */
	public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();

	/**
	 *协同或子协同列表
	 * */
	public ArrayList<Subscription> mSubscriptions = new ArrayList<Subscription>();

	/**
	 * 退回的节点集合
	 * */
	public ArrayList<HandleStep> steps = new ArrayList<HandleStep>();


	/**
	 * These TEXT_ types are also in the isSupportField whitelist.
	 */
	public static final String TEXT_BANKCARD = "text-bankcard";// 银行卡号
	public static final String TEXT_DATE = "text-date";// 日期（年月日）
	public static final String TEXT_DATETIME = "text-datetime";// 日期（年月日时分秒）
	public static final String TEXT_FINANCE_MONEY = "text-finance_money";// 金额

	public AffairInfoReturn() {
	}

	public AffairInfoReturn(GroupHttpListener listeners) {
		super(listeners);
	}

	/**
	 * affairType is only stored here; parse uses its own mAffairType argument instead.
	 */
	public AffairInfoReturn(GroupHttpListener listeners, String affairType) {
		super(listeners);
		this.affairType = affairType;
	}

	/**
	 * Reads the whole stream, then copies the collected header values into this object;
	 * mAffairType 3 enables the archive-header tags in the last branch. A null stream does
	 * nothing: no field changes and no listener is called. Any exception, including
	 * NumberFormatException or ParseException from a malformed value, triggers getResponseFailed
	 * and is rethrown as ProtocolException, and lists filled before the failure keep their
	 * entries.
	 */
	public void parse(InputStream is, long affairId,int mAffairType) throws ProtocolException {
		try {
			// The type-3 branch is the only place info receives values. Everything else copied
			// from it after the loop is whatever a new PendingAffairInfo holds.
			PendingAffairInfo info = new PendingAffairInfo();
			XmlPullParser parser = Xml.newPullParser();
			if (null != is) {
				parser.setInput(is, ENCODING);
				int eventType = parser.getEventType();
				// Until a result tag is met, every other start tag is skipped, so content placed
				// before the result tag is lost.
				boolean tCheckedXML = false; // 是否已经检查过result节点

				int catId = CAT_DEF; // 解析标志位（默认状态/字段/附件/订阅）
				// Holds the sysTag value. processDesc is honoured only while this is 1, so sysTag
				// must come before processDesc in the document.
				int subFlag = 0;
				// Passed to convertStr for each field name, so it must be set before the fields it
				// should relabel. Example: sysTag 1, then processDesc 2, then a field named reason
				// gives the vacation-reason label.
				int processDescValue = 0;//解析标志位(业务描述)
				Field field = null;
				Attachment attachment = null;
				Subscription subscrption = null;
				Subscription subscrptionTask = null;
				HandleStep step = null;

				// True between the opening and closing writable_fields tags; decides whether a
				// finished field goes to mFields or mViewFields.
				boolean isWritable = false;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						init();
						break;
					case XmlPullParser.START_TAG:
						String tagSW = parser.getName();
						if (!tCheckedXML) {
							// 检查是否成功
							if (TAG_result.equalsIgnoreCase(tagSW)) {
								String value = parser.nextText();
								if (BODY_true.equalsIgnoreCase(value)) {
									mResult = true;
								} else {
									mResult = false;
								}
								tCheckedXML = true;
							}
							break;
						} else {
							// On a false result, only the login flag and error tags further below
							// are read; all content tags are ignored.
							if (mResult) {
								// id is shared by several element types and catId picks the
								// target; in CAT_DEF the text is consumed and dropped. Attachment,
								// subscription and step ids go through Long.valueOf, so a
								// non-numeric one fails the whole parse.
								if (TAG_id.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									switch (catId) {
									case CAT_FIELD:
										field.id = value;
										break;
									case CAT_ATTA:
										attachment.id = Long.valueOf(value);
										break;
									case CAT_SUBS:
										subscrption.id = Long.valueOf(value);
										break;
									case CAT_STEP:
										step.id = Long.valueOf(value);
										break;
									}
								} else if (TAG_process_name
									.equalsIgnoreCase(tagSW)) {
								} else if (TAG_node_instance_name
										.equalsIgnoreCase(tagSW)) {
								} else if (TAG_recall_flag
										.equalsIgnoreCase(tagSW)) {
								} else if (TAG_status.equalsIgnoreCase(tagSW)) {
									// Status is kept only for subscriptions; in every other
									// category the text is consumed and dropped.
									String value = parser.nextText();
									switch (catId) {
									case CAT_SUBS:
										subscrption.status = value;
										break;
									}
								} else if (TAG_creatorName
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									switch (catId) {
									case CAT_ATTA:
										attachment.creatorName = value;
										break;
									case CAT_SUBS:
										subscrption.creatorName = value;
										break;
									}
								} else if (TAG_creatorAccount
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									switch (catId) {
									case CAT_ATTA:
										attachment.creatorAccount = value;
										break;
									case CAT_SUBS:
										subscrption.creatorAccout = value;
										break;
									}
								} else if (TAG_piCreatorName.equals(tagSW)
										|| TAG_piCreatorAccout.equals(tagSW)) {
									
								} else if (TAG_create_date
										.equalsIgnoreCase(tagSW)) {
									// In CAT_DEF the date is only parsed with sDateFormat and not
									// kept, yet a value that format rejects still aborts the
									// parse. Attachments skip an empty value and keep createDate
									// 0. Subscriptions parse without an empty check, so an empty
									// value throws.
									String value = parser.nextText();
									Calendar targetDate = Calendar.getInstance();
									switch (catId) {
									case CAT_DEF:
										targetDate
												.setTime(sDateFormat
														.parse(value));
										break;
									case CAT_ATTA:
										if(!"".equals(value)){
											targetDate
											.setTime(sDateFormatOther
													.parse(value));
										attachment.createDate = targetDate
												.getTimeInMillis();
										}
										break;
									case CAT_SUBS:
										targetDate.setTime(sDateFormatOther
												.parse(value));
										subscrption.createDate = targetDate
												.getTimeInMillis();
										break;
									}
								} else if (TAG_duration
										.equalsIgnoreCase(tagSW)
										|| TAG_start_remark
												.equalsIgnoreCase(tagSW)
										|| TAG_task_instance_id
												.equalsIgnoreCase(tagSW)) {
				
								} else if (TAG_field.equalsIgnoreCase(tagSW)) {
									// Starts a new form field. The type, value, option, flag, unit
									// and format tags below write to it without checking catId, so
									// they require a field element to be open.
									catId = CAT_FIELD;
									field = new Field();
								} else if (TAG_name.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									switch (catId) {
									case CAT_FIELD:
										 // Only field names are relabelled; with processDescValue
										 // 0, convertStr returns the name unchanged.
										 value = convertStr(value, processDescValue);
										field.name = value;
										break;
									case CAT_ATTA:
										attachment.name = value;
										break;
									case CAT_STEP:
										step.name = value;
										break;
									}
								} else if (TAG_type.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									field.type = value;
								} else if (TAG_value.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									value = ZRUtils.ltorquotTranslate(value);
									// A field can carry several values and several options; both
									// are appended in document order.
									field.values.add(value);
								} else if (TAG_option.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									value = ZRUtils.ltorquotTranslate(value);
									field.options.add(value);
								} else if (TAG_writtable
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									// An empty flag gives false even though writtable and editable
									// default to true, while a missing tag keeps the default. Any
									// other text is read as an integer where non-zero means true,
									// so 2 counts as true and non-numeric text fails the parse.
									// The same rule holds for the flags below.
									if("".equals(value)){
										field.writtable = false;
									}else{
									int canWriter = Integer.valueOf(value);
									field.writtable = canWriter != 0;
									}
								} else if (TAG_editable.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if("".equals(value)){
										field.editable = false;
									}else{
									int canEdit = Integer.valueOf(value);
									field.editable = canEdit != 0;
									}
								} else if (TAG_refreshable
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if("".equals(value)){
										field.refreshable = false;
									}else{
									int canRefresh = Integer.valueOf(value);
									field.refreshable = canRefresh != 0;
									}
								} else if (TAG_required.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if("".equals(value)){
										field.required = false;
									}else{
									int isRequired = Integer.valueOf(value);
									field.required = isRequired != 0;
									}
								} else if (TAG_secrecy.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if("".equals(value)){
										field.secrecy = false;
									}else{
									int isSecrecy = Integer.valueOf(value);
									field.secrecy = isSecrecy != 0;
									}
								} else if (TAG_unit.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									field.unit = value;
								} else if (TAG_format.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									field.format = value;
								} else if (TAG_attachment.equalsIgnoreCase(tagSW)) {
									catId = CAT_ATTA;
									attachment = new Attachment();
								} else if (TAG_alias.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									attachment.alias = value;
								} else if (TAG_deleteable
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									// Attachment flags are true only for exactly "1"; anything
									// else, including empty text, gives false.
									if ("1".equals(value)) {
										attachment.deleteable = true;
									} else {
										attachment.deleteable = false;
									}
								} else if (TAG_downloadable
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if ("1".equals(value)) {
										attachment.downable = true;
									} else {
										attachment.downable = false;
									}
								} else if (TAG_isCurrentNode
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									if ("1".equals(value)) {
										attachment.isCurrentNode = true;
									} else {
										attachment.isCurrentNode = false;
									}
								} else if (TAG_size.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									// An empty size means 0; any other value must be a valid long.
									if("".equals(value)){
										attachment.size = 0;
									}else{
									attachment.size = Long.valueOf(value);
									}
								} else if (TAG_subscription
										.equalsIgnoreCase(tagSW)) {
									catId = CAT_SUBS;
									// The subscription itself is never added to a list; it only
									// serves as the template each task clone starts from.
									subscrption = new Subscription();
								} else if (TAG_content.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrption.content = value;
								} else if (TAG_node_name
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrption.nodeName = value;
								} else if (TAG_multiActor
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrption.multiActor = value;
								} else if (TAG_task.equalsIgnoreCase(tagSW)) {
									// Requires an open subscription: once a subscription closes,
									// subscrption is null and clone cannot be called on it.
									subscrptionTask = subscrption.clone();
								} else if (TAG_tcontent.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrptionTask.content = value;
								} else if (TAG_tstatus.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrptionTask.status = value;
								} else if (TAG_tnodeName
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrptionTask.nodeName = value;
								} else if (TAG_tcreatorName
										.equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrptionTask.creatorName = value;
								} else if (TAG_tcreateDate
										.equalsIgnoreCase(tagSW)) {
									// Uses the same minute-precision format as subscriptions, and
									// an empty tcreateDate throws and fails the parse.
									String value = parser.nextText();
									Calendar targetDate = Calendar.getInstance();
									targetDate
											.setTime(sDateFormatOther
													.parse(value));
									subscrptionTask.createDate = targetDate
											.getTimeInMillis();
								} else if (TAG_task_type
										.equalsIgnoreCase(tagSW)) {
								} else if ("gpsTitle".equalsIgnoreCase(tagSW)) {
									// gpsTitle and gpsLocation are matched by literal name and
									// always go to the current task clone.
									String value = parser.nextText();
									subscrptionTask.addrLocTitle = value;
								} else if ("gpsLocation".equalsIgnoreCase(tagSW)) {
									String value = parser.nextText();
									subscrptionTask.addrLocation = value;
								} else if (TAG_subscr_type
										.equalsIgnoreCase(tagSW)) {
								} else if (TAG_writable_fields
										.equalsIgnoreCase(tagSW)) {
									isWritable = true;
								} else if (TAG_uploadFlag.equals(tagSW)) {

								} else if (TAG_maxFileSize.equals(tagSW)) {

								} else if (TAG_refuseFlag.equals(tagSW)) {

								} else if (TAG_backFlag.equals(tagSW)) {

								} else if (TAG_specialMemo.equals(tagSW)) {

								} else if (TAG_backStep.equals(tagSW)) {
									// backStep and the tags that follow it are compared
									// case-sensitively with equals, unlike most tags in this
									// method.
									catId = CAT_STEP;
									step = new HandleStep();
								} else if (TAG_step_actor.equals(tagSW)) {
									String value = parser.nextText();
									step.actor = value;
								} else if(TAG_sysTag.equals(tagSW)){ //业务标识
									String sysTag = parser.nextText();
									
									// An empty sysTag resets subFlag to 0, which disables any
									// later processDesc.
									if("".equals(sysTag)){
										subFlag = 0;
									}else{
										subFlag = Integer.parseInt(sysTag);
									}
								} else if(TAG_processDesc.equals(tagSW)){//业务描述，仅在业务标识为1时生效
									
									String value = parser.nextText();
									// A processDesc that arrives before sysTag 1, or an empty one,
									// leaves processDescValue unchanged.
									if(subFlag == 1 && !"".equals(value))
										processDescValue = Integer.parseInt(value);
									
								} else {
									// Archive-header tags are read only for affair type 3; for any
									// other type these tags are ignored.
									if (mAffairType == 3) {
										if (TAG_archiveSerial
												.equalsIgnoreCase(tagSW)) {// 档案流水号
											String value = parser.nextText();
											info.number = value;
										} else if(TAG_serialEditable.equalsIgnoreCase(tagSW)){//是否可以编辑档案流水号
											String value = parser.nextText();
											serialEditable = value;
										}else if (TAG_process_instance_name.equalsIgnoreCase(tagSW)) {
											String value = parser.nextText();
											info.name = value;
										} else if (TAG_allowUploadAttach
												.equalsIgnoreCase(tagSW)) {// 是否允许上传附件
											String value = parser.nextText();
											info.uploadFlag = value;
										} else if (TAG_mustUploadAttach
												.equalsIgnoreCase(tagSW)) {// 是否必须上传附件
											String value = parser.nextText();
											info.mustUploadAttach = value;
										} else if (TAG_important_level
												.equalsIgnoreCase(tagSW)) {
											String value = parser.nextText();
											// Integer.parseInt on an empty or non-numeric level
											// throws and fails the parse.
											info.level = Integer.parseInt(value);
										} else if (TAG_allowSpecialRemark
												.equalsIgnoreCase(tagSW)) {
											String value = parser.nextText();
											info.allowSpecialRemark = value;
										} else if (TAG_requiredStartRemark
												.equalsIgnoreCase(tagSW)) {
											String value = parser.nextText();
											info.requiredStartRemark = value;
										}
									}
								}
							} else if (TAG_is_need_login.equalsIgnoreCase(tagSW)) {
								String value = parser.nextText();
								if (BODY_true.equalsIgnoreCase(value)) {
									mIsNeedLogin = true;
								} else {
									mIsNeedLogin = false;
								}
							} else if (TAG_error_type.equalsIgnoreCase(tagSW)) {
								String value = parser.nextText();
								mErrorType = Integer.valueOf(value);
							} else if (TAG_error_code.equalsIgnoreCase(tagSW)) {
								String value = parser.nextText();
								mErrorCode = Integer.valueOf(value);
							} else if (TAG_error_message.equalsIgnoreCase(tagSW)) {
								mErrorMessage = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Closing tags are handled only after a true result. The open objects stay
						// referenced until the next opening tag of their kind replaces them.
						if (tCheckedXML && mResult) {
							String tagEW = parser.getName();
							if (TAG_field.equalsIgnoreCase(tagEW)) {
								// Fields with an unsupported or missing type are dropped. Writable
								// fields are keyed by id, so a later field with the same id
								// replaces the earlier object but keeps the first one's position
								// in iteration order.
								if(isSupportField(field.type)){
									if (isWritable) {
										mFields.put(field.id, field);
									} else {
										mViewFields.add(field);
									}
								}
							} else if (TAG_attachment.equalsIgnoreCase(tagEW)) {
								mAttachments.add(attachment);
							} else if (TAG_subscription.equalsIgnoreCase(tagEW)) {
								// After this, task tags cannot reach the template until another
								// subscription opens.
								subscrption = null;
							} else if (TAG_task.equalsIgnoreCase(tagEW)) {
								// Each task becomes one entry, so mSubscriptions holds tasks only,
								// never their parent subscriptions.
								mSubscriptions.add(subscrptionTask);
							} else if (TAG_writable_fields
									.equalsIgnoreCase(tagEW)) {
								isWritable = false;
							} else if (TAG_backStep.equals(tagEW)) {
								steps.add(step);
							}
						}
						break;
					}
					eventType = parser.next();
				}

				id = affairId;
				processInstanceName = info.number;
				specialMemo = info.specialMemo;
				startRemark = info.remark;
				importantLevel = info.level;
				timeOut = info.timeOut;
				processName = info.name;
				nodeInstanceName = info.node;
				creatorName = info.creatorName;
				createDate = info.creatorDate;
				// info.taskInstanceId must hold a parseable long; otherwise the parse fails here,
				// after all elements were already collected.
				taskInstanceId = Long.parseLong(info.taskInstanceId);
				status = info.status;
				subscrType = info.subscrType;
				taskType = info.taskType;
				// The equals check comes first but is false for null, so a null flag still reaches
				// the null test and gives 0.
				if (!"".equals(info.recallFlag) && info.recallFlag != null) {
					recall = Integer.parseInt(info.recallFlag);
				} else {
					recall = 0;
				}
				uploadFlag = info.uploadFlag;
				mustUploadAttach = info.mustUploadAttach;
				maxFileSize = info.maxFileSize;
				refuseFlag = info.refuseFlag;
				backFlag = info.backFlag;
				forewarntimes = info.forewarntimes;

				accountName = info.accountName;
				keyFieldMemo1 = info.keyFieldMemo1;
				keyFieldMemo2 = info.keyFieldMemo2;
				nodeStartDate = info.nodeStartDate;
				multiActorFlag = info.multiActorFlag;
				notAgreeFlag = info.notAgreeFlag;
				diffAgreeFlag = info.diffAgreeFlag;
				processInstanceId = info.processInstanceId;
				allowSpecialRemark = info.allowSpecialRemark;
				requiredStartRemark = info.requiredStartRemark;
				creatorDate = info.creatorDate;
				receiverTime = info.receiverTime;
				duration = info.duration;
				workFlowCtgName = info.workFlowCtgName;
				processId = info.processId;
				deleteFlag = info.deleteFlag;
				haltFlag = info.haltFlag;
				titleStatus = info.titleStatus;



				// An exception thrown by getResponseFinished is caught below as well, so the
				// listener would then also receive getResponseFailed.
				if (mListeners != null) {
					mListeners.getResponseFinished(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListeners != null) {
				mListeners.getResponseFailed(this);
			}
			Log.e(TAG, e.getMessage());
			Log.e(TAG, e.toString());
			throw new ProtocolException(e.getMessage());
		}
	}

	/**
	 * One form field from the response. Child tags set its flags and lists; anything the response
	 * leaves out keeps the defaults declared here.
	 */
	public static final class Field implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		/** 字段名 */
		public String name;
		/** 字段类型 */
		public String type;
		/** 字段值 */
		public ArrayList<String> values = new ArrayList<String>();
		/** 字段选项 */
		public ArrayList<String> options = new ArrayList<String>();

		/** 是否可写 */
		public boolean writtable = true;
		/** 是否可编辑 */
		public boolean editable = true;
		/** 是否可刷新 */
		public boolean refreshable = false;
		/** 是否必填 */
		public boolean required = false;
		/** 是否保密 */
		public boolean secrecy = false;
		/** 字段单位 */
		public String unit;
		/**
		 * 显示格式
		 */
		public String format;
		/**
		 * 表格控件列描述
		 */
	    public String cols = "";
		/**
		 * cols starts as an empty string, which JSONArray cannot parse, so this returns null until
		 * setCols stores an array. parse never sets cols.
		 */
		public JSONArray getCols(){
			JSONArray array = null;
			try {
				array = new JSONArray(cols);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * A null argument leaves the previous text in place.
		 */
		public void setCols(JSONArray cols){
			if(cols != null)
				this.cols = cols.toString();
		}
		
		public boolean addRowFlag;
		public boolean delRowFlag;
		
		
		/**
		 * A secret field shows one masked entry. For checkbox and select-multiple with values and
		 * options both non-empty, the selected options are joined in option order: options A, B, C
		 * with values C, A give the single string "A,C", and a selection matching no option gives
		 * one empty string. Every other case returns the values list itself, not a copy, so
		 * changing the result changes the field.
		 */
		public ArrayList<String> getViewValuesBySecrecy() {
			ArrayList<String> returnList = new ArrayList<String>();
			String returnValue = "";
			if (!secrecy) {
				if (("checkbox".equalsIgnoreCase(type) || "select-multiple".equalsIgnoreCase(type))
						&& !OtherUtils.isEmptyArrayList(values) && !OtherUtils.isEmptyArrayList(options)) {
					// 按选项顺序拼接已选中的值
					for (String str : options) {
						if (values.contains(str))
							returnValue += str +",";
					}
					// Strips the comma added after the last selected option.
					if (returnValue.endsWith(",")) {
						returnValue = returnValue.substring(0,returnValue.lastIndexOf(","));
					}
					returnList.add(returnValue);
				} else {
					returnList = values;
				}
			} else {
				returnValue = "******";
				returnList.add(returnValue);
			}
			return returnList;
		}
		
		/**
		 * Exact, case-sensitive match against values. s must be non-null whenever values is
		 * non-empty, because s.equals is called.
		 */
		public boolean isSelected(String s){
			if (!OtherUtils.isEmptyArrayList(values)) {
				Iterator<String> iterator = values.iterator();
				while (iterator.hasNext()) {
					String str = iterator.next();
					if (s.equals(str)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Filled from an attachment element and added to mAttachments when it closes. parse never sets
	 * userId.
	 */
	public static final class Attachment implements Serializable {
		private static final long serialVersionUID = 1L;

		public long id;
		/** 附件文件名 */
		public String name;
		/** 附件别名 */
		public String alias;
		/** 是否可删除 */
		public boolean deleteable = false;
		/** 是否可下载 */
		public boolean downable = false;
		/** 是否在当前节点上 */
		public boolean isCurrentNode = false;
		/** 文件大小 */
		public long size;

		public long createDate;

		public String creatorName;

		public String creatorAccount;

		public String userId;
	}

	public static final class KeyField {
		public String name;
		public String value;
		public String unit;
	}

	/**
	 * A node the affair can be sent back to, added to steps when its backStep element closes.
	 */
	public static final class HandleStep {
		public long id;
		public String name;
		public String actor;
	}

	/**
	 * Any non-zero recall counts, so a flag of 2 allows recall just as 1 does.
	 */
	public boolean canRecall() {
		return recall != 0;
	}

	/**
	 * Allowed only for task types other than NONE, CC and START, so TASK_TYPE_DIRECT or any
	 * unlisted value.
	 */
	public boolean canEntrust() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE
				|| taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike entrust, rollback and refuse, transacting is also allowed for TASK_TYPE_START.
	 */
	public boolean canTransact() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE) {
			return false;
		}
		return true;
	}

	public boolean canRollback() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE
				|| taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	public boolean canRefuse() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE
				|| taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	/**
	 * Both conditions must hold: a directly handled task with deleteFlag "1" still gives false.
	 */
	public boolean canDelete() {
		if (taskType == TASK_TYPE_START && "1".equals(deleteFlag)) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern as canDelete, but based on haltFlag.
	 */
	public boolean canTerminate() {
		if (taskType == TASK_TYPE_START && "1".equals(haltFlag)) {
			return true;
		}
		return false;
	}

	/**
	 * 按特殊工作流类型把字段名转换为显示名称
	 */
	public String convertStr(String s,int processDes) {
		switch (processDes) {
		case OVERTIME:
			if (s.equals("realname")) {
				s = "姓名";
				return s;
			} else if (s.equals("stime至etime")) {
				s = "加班时间";
				return s;
			} else if (s.equals("reason")) {
				s = "加班事由";
				return s;
			} else if (s.equals("content")) {
				s = "加班内容";
				return s;
			} else if (s.equals("checker")) {
				s = "加班确认";
				return s;
			} else if (s.equals("confirmer")) {
				s = "加班审核";
				return s;
			} else if (s.equals("stime")) {
				s = "开始时间";
				return s;
			} else if (s.equals("etime")) {
				s = "结束时间";
				return s;
			}
			break;
		case VACATION:
			if (s.equals("realname")) {
				s = "姓名";
				return s;
			} else if (s.equals("stime至etime")) {
				s = "请假日期";
				return s;
			} else if (s.equals("reason")) {
				s = "请假原因";
				return s;
			} else if (s.equals("holidaytypename")) {
				s = "假期分类";
				return s;
			} else if (s.equals("checker")) {
				s = "请假确认";
				return s;
			} else if (s.equals("confirmer")) {
				s = "考勤审核";
				return s;
			} else if (s.equals("holidaytypedesc")) {
				s = "假期说明";
				return s;
			} else if (s.equals("stime")) {
				s = "开始时间";
				return s;
			} else if (s.equals("etime")) {
				s = "结束时间";
				return s;
			}
			break;
		case BUSINESS_TRIP:
			if (s.equals("realname")) {// 姓名
				s = "姓名";
				return s;
			} else if (s.equals("stime至etime")) {// 出差日期
				s = "出差日期";
				return s;
			} else if (s.equals("destination")) {// 目的地点
				s = "目的地点";
				return s;
			} else if (s.equals("reason")) {// 出差事由
				s = "出差事由";
				return s;
			} else if (s.equals("cash")) {// 预支现金
				s = "预支现金";
				return s;
			} else if (s.equals("checker")) {// 出差确认
				s = "出差确认";
				return s;
			} else if (s.equals("financechecker")) {// 财务确认
				s = "财务确认";
				return s;
			} else if (s.equals("confirmer")) {// 出差审核
				s = "出差审核";
				return s;
			} else if (s.equals("stime")) {// 开始时间
				s = "开始时间";
				return s;
			} else if (s.equals("etime")) {// 结束时间
				s = "结束时间";
				return s;
			}
			break;
		case EXCEPTIION:
			if (s.equals("realname")) {
				s = "姓名";
				return s;
			} else if (s.equals("regdate")) {
				s = "异常记录";
				return s;
			} else if (s.equals("reason")) {
				s = "注销理由";
				return s;
			} else if (s.equals("checker")) {
				s = "注销确认";
				return s;
			} else if (s.equals("confirmer")) {
				s = "考勤审核";
				return s;
			} else if (s.equals("stime")) {
				s = "开始时间";
				return s;
			} else if (s.equals("etime")) {
				s = "结束时间";
				return s;
			}
			break;
		case MATERIALS:
			if (s.equals("sortname")) {
				s = "总类名称";
				return s;
			} else if (s.equals("subsortname")) {
				s = "分类名称";
				return s;
			} else if (s.equals("resname")) {
				s = "物品名称";
				return s;
			} else if (s.equals("applycount")) {
				s = "申请数量";
				return s;
			} else if (s.equals("applydate")) {
				s = "申请日期";
				return s;
			} else if (s.equals("restoredate")) {
				s = "归还日期";
				return s;
			}
			break;
		case ENTRUST:
			if (s.equals("processnames")) {
				s = "委托流程";
				return s;
			} else if (s.equals("realname")) {
				s = "委托人";
				return s;
			} else if (s.equals("checker")) {
				s = "被委托人";
				return s;
			} else if (s.equals("stime至etime")) {
				s = "有效期";
				return s;
			} else if (s.equals("stime")) {
				s = "开始时间";
				return s;
			} else if (s.equals("etime")) {
				s = "结束时间";
				return s;
			}
			break;
		case NOTICE:
			if (s.equals("bulletinTitle")) {
				s = "标题";
				return s;
			} else if (s.equals("bulletinType")) {
				s = "类型";
				return s;
			} else if (s.equals("startDate")) {
				s = "开始日期";
				return s;
			} else if (s.equals("endDate")) {
				s = "结束日期";
				return s;
			} else if (s.equals("content")) {
				s = "公告内容";
				return s;
			} else if (s.equals("realname")) {
				s = "发布人";
				return s;
			} else if (s.equals("confirmer")) {
				s = "确认人";
				return s;
			}
			break;
		}
		;
		return s;
	}

	/**
	 * field.type 判断标志（格式如：text-character）
	 */
	public final static String TYPE_CHARACTOR = "text-character"; // 字符串
	/**
	 * 表格控件
	 */
	public final static String TYPE_EMBEDDEDABLE = "embeddedtable";
	public final static String TYPE_FORMALMONEY = "text-formalmoney";
	public final static String TYPE_MONEY = "text-money";// 金额
	public final static String TYPE_TEXT = "textarea"; // 文本区域text
	public final static String TYPE_HIDDEN = "hidden";// 隐藏

	/**
	 * Whitelist of field types that parse keeps. Matching is exact and case-sensitive, and a null
	 * type gives false.
	 */
	public boolean isSupportField(String fieldType) {
		return TYPE_CHARACTOR.equals(fieldType)
				|| TYPE_FORMALMONEY.equals(fieldType)
				|| TYPE_MONEY.equals(fieldType) || TYPE_RADIO.equals(fieldType)
				|| TYPE_CHECKBOX.equals(fieldType)
				|| TYPE_SELECT.equals(fieldType)
				|| TYPE_MULTI_SELECT.equals(fieldType)
				|| TYPE_TEXT.equals(fieldType)
				|| TYPE_EMBEDDEDABLE.equals(fieldType)
				|| TEXT_DATE.equals(fieldType) || TYPE_HIDDEN.equals(fieldType)
				|| TEXT_DATETIME.equals(fieldType)
				|| TYPE_CALCULATE.equals(fieldType)
				|| TYPE_NUMBER.equals(fieldType)
				|| TEXT_FINANCE_MONEY.equals(fieldType)
				|| TEXT_BANKCARD.equals(fieldType)//银行卡
				;
	}

	/**
	 * Reads result and error tags wherever they appear, with no result gate, and stops at the
	 * first processId tag after storing it in id. Returning there skips getResponseFinished, so
	 * success is reported only when the document ends without a processId. Errors are logged and
	 * reported through getResponseFailed but not rethrown. mListeners must be set, since both
	 * paths call it without a null check.
	 */
	public void getArchiveId(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, ENCODING);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					init();
					break;
				case XmlPullParser.START_TAG:
					String tagSW = parser.getName();
					if (TAG_result.equalsIgnoreCase(tagSW)) {
						String value = parser.nextText();
						if (BODY_true.equalsIgnoreCase(value)) {
							mResult = true;
						} else {
							mResult = false;
						}

					} else if (TAG_is_need_login.equalsIgnoreCase(tagSW)) {
						String value = parser.nextText();
						if (BODY_true.equalsIgnoreCase(value)) {
							mIsNeedLogin = true;
						} else {
							mIsNeedLogin = false;
						}
					} else if (TAG_error_type.equalsIgnoreCase(tagSW)) {
						String value = parser.nextText();
						mErrorType = Integer.valueOf(value);
					} else if (TAG_error_code.equalsIgnoreCase(tagSW)) {
						String value = parser.nextText();
						mErrorCode = Integer.valueOf(value);
					} else if (TAG_error_message.equalsIgnoreCase(tagSW)) {
						mErrorMessage = parser.nextText();
					} else if (TAG_processId.equalsIgnoreCase(tagSW)) {
						String value = parser.nextText();
						// A non-numeric processId throws here and ends in the catch, leaving id
						// unchanged.
						id = Long.parseLong(value);
						return;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			mListeners.getResponseFinished(this);
		} catch (Exception e) {
			mListeners.getResponseFailed(this);
			Log.e(TAG, e.toString());
		}
	}
}
