/*
 * Turns an XML response about one pending affair into a PendingAffairInfo, plus lists of progress
 * entries, back steps and key fields, and then reports to the listener group. parse walks
 * pull-parser events. The result tag sets mResult. While mResult is true, each start tag writes
 * its text into the affair or into the node, step or key field currently held in a local variable.
 * End tags of those container elements move the finished object into its list. After the document
 * ends, the key fields are condensed into two memo strings and the node start date is derived from
 * the progress list. Any exception reports failure and is rethrown as ProtocolException.
 */
package com.zalletia.saas.net;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class PendingAffairReturn extends Return {
	static final String TAG = "PendingAffairReturn";
	
	
	/**
	 * Created at the process_instance start tag; every affair field tag writes into it, so that
	 * tag must come before them in the stream.
	 */
	public  PendingAffairInfo affair = null;
	/**
	 * Filled at end tags: one entry per multi-actor node, or one cloned entry per task instance of
	 * a single-actor node.
	 */
	public  ArrayList<AffairProgressReturn.AffairProgress> affairProgressList = new ArrayList<AffairProgressReturn.AffairProgress>();
	/**
	 * Receives each back step when its backStep end tag is reached.
	 */
	public  ArrayList<AffairInfoReturn.HandleStep> stepsList = new ArrayList<AffairInfoReturn.HandleStep>();
	// 关键字段列表
	public ArrayList<AffairInfoReturn.KeyField> keyFieldsList = new ArrayList<AffairInfoReturn.KeyField>();
	public ArrayList<PendingAffairInfo> mAffairs = new ArrayList<PendingAffairInfo>();

	public int mDataCount;
	public int mPageCount;
	public int mPageNum;

	public static final int TASK_TYPE_NONE = 0;
	public static final int TASK_TYPE_DIRECT = 1;
	public static final int TASK_TYPE_CC = 2;
	public static final int TASK_TYPE_START = 3;

	public static final int LEVEL_IMPORTANT = 1;
	public static final int LEVEL_NORMAL = 2;
	public static final int LEVEL_LOW = 3;

	/**
	 * 事项类型，p:待办
	 */
	public String affairType;

	public PendingAffairReturn() {
		super();
	}

	/**
	 * The listeners receive the finished or failed callback from parse. An affairType of "p"
	 * changes how the id and task_instance_id tags are mapped.
	 */
	public PendingAffairReturn(GroupHttpListener listeners, String affairType) {
		super(listeners);
		this.affairType = affairType;
	}

	@Override
	public void parse(InputStream instream) throws ProtocolException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(instream, ENCODING);
			int eventType = parser.getEventType();
			// 当前标签
			String tag;
			// 是否已解析到result标签
			boolean check = false;
			// 当前解析中的流程节点
			AffairProgressReturn.AffairProgress nodeOfAffair = null;
			// A per-person copy of the enclosing node, used only when that node is not
			// multi-actor.
			AffairProgressReturn.AffairProgress nodeOfTaskInstance = null;
			AffairInfoReturn.HandleStep step = null;

			// 关键字段
			AffairInfoReturn.KeyField keyField = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					init();
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					Log.v(TAG, tag + "-----------------------");

					if (TAG_result.equalsIgnoreCase(tag)) {
						
						String valueIsTrue = parser.nextText();
						// Any text other than BODY_true, in any letter case, counts as a failed
						// result and disables all later mapping.
						if (BODY_true.equalsIgnoreCase(valueIsTrue)) {
							mResult = true;
						} else {
							mResult = false;
						}
						check = true;
					}

					// 若mResult为false，则后续不再解析
					if (mResult) {

						if (TAG_process_instance.equalsIgnoreCase(tag)) {
							affair  = new PendingAffairInfo();
						}
						else if (TAG_id.equalsIgnoreCase(tag)) {
							String value = parser.nextText();
							// Non-numeric text makes Long.valueOf throw. The catch block below
							// turns that into a failure callback and a ProtocolException.
							affair.id = Long.valueOf(value);
							if ("p".equalsIgnoreCase(affairType)) {
								// 如果是处理事项，则为流程ID
								affair.processInstanceId = value;
							}
							log(tag, value);
						} else if (TAG_process_instance_name
								.equalsIgnoreCase(tag)) {
							String processInstanceName = parser.nextText();
							affair.number = processInstanceName;
							log(tag, processInstanceName);
						}
						// 流程ID
						else if (TAG_processId.equals(tag)) {
							String processId = parser.nextText();
							affair.processId = processId;
							log(tag, processId);
						} else if (TAG_process_name.equalsIgnoreCase(tag)) {
							String name = parser.nextText();
							affair.name = name;
							log(tag, name);
						} else if (TAG_important_level.equalsIgnoreCase(tag)) {
							String level = parser.nextText();
							affair.level = Integer.valueOf(level);
							log(tag, level);
						} else if (TAG_node_instance_name
								.equalsIgnoreCase(tag)) {
							// 当前节点名
							String nodeName = parser.nextText();
							affair.node = nodeName;
							log(tag, nodeName);
						} else if (TAG_nodeInstanceId
								.equalsIgnoreCase(tag)) {
							// 当前节点ID
							String nodeId = parser.nextText();
							affair.nodeId = nodeId;
							log(tag, nodeId);
						} else if (TAG_piCreatorName.equals(tag)) {
							String creatorName = parser.nextText();
							affair.creatorName = creatorName;
							log(tag, creatorName);
						} 
						// 发起人账号
						else if (TAG_piCreatorAccout.equals(tag)) {
							String creatorAccount = parser.nextText();
							affair.accountName = creatorAccount;
							log(tag, creatorAccount);
						} else if (TAG_create_date
								.equalsIgnoreCase(tag)) {
							String time = parser.nextText();
							Calendar currentTime = Calendar.getInstance();
							// Parsing the text through sDateFormat means a malformed date aborts
							// the whole parse. The affair itself stores the raw string in both
							// creator fields.
							currentTime.setTime(sDateFormat.parse(time));
							affair.creatorTime = time;
							affair.creatorDate = time;
							log(tag, time);
						} else if (TAG_piDuration
								.equalsIgnoreCase(tag)) {
							String duration = parser.nextText();
							affair.duration = duration;
							log(tag, duration);
						} else if (TAG_status.equalsIgnoreCase(tag)) {
							String result = parser.nextText();
							log(tag, result);
							affair.status = Integer.valueOf(result);
						} else if (TAG_version.equalsIgnoreCase(tag)) {
							String version = parser.nextText();
							log(tag, version);
							affair.version = version;
						} else if (TAG_start_remark.equalsIgnoreCase(tag)) {
							String remark = parser.nextText();
							affair.remark = remark;
							log(tag, remark);
						} 
						// 任务ID
						else if (TAG_task_instance_id.equalsIgnoreCase(tag)) {
							String value = parser.nextText();
							affair.taskInstanceId = value;
							if ("p".equalsIgnoreCase(affairType)) {
								// 如果是处理事项，则为任务ID
								affair.id = Long.parseLong(value);
							}
							log(tag, value);
						} else if (TAG_task_type
								.equalsIgnoreCase(tag)) {
							String value = parser.nextText();
							affair.taskType = Integer.valueOf(value);
							log(tag, value);
						} 
						// 撤回标识
						else if (TAG_recallFlag.equals(tag)) {
							String value = parser.nextText();
							affair.recallFlag = value;
							log(tag, value);
						}
						// 上传附件标识
						else if (TAG_uploadFlag.equals(tag)) {
							String value = parser.nextText();
							affair.uploadFlag = value;
							log(tag, value);
						}
						// 是否必上传附件
						else if (TAG_mustUploadAttach.equals(tag)) {
							String value = parser.nextText();
							affair.mustUploadAttach = value;
							log(tag, value);
						} 
						// 最大可上传文件大小
						else if (TAG_maxFileSize.equals(tag)) {
							String value = parser.nextText();
							affair.maxFileSize = value;
							log(tag, value);
						} 
						else if (TAG_subscr_type.equals(tag)) {
							String subscrType = parser.nextText();
							Log.i(TAG, "subscrType=" + subscrType);
							affair.subscrType = subscrType;
							log(tag, subscrType);
						} 
						// 提前提醒
						else if (TAG_forewarntimes.equals(tag)) {
							String forewarntimes = parser.nextText();
							affair.forewarntimes = Integer.parseInt(forewarntimes);
							log(tag,forewarntimes);
						}
						// 父流程类型名称
						else if (TAG_parentworkFlowCtgName.equals(tag)) {
							String parentworkFlowCtgName = parser.nextText();
							affair.parentWorkFlowCtgName = parentworkFlowCtgName;
							log(tag, parentworkFlowCtgName);
						}
						// 流程类型名称
						else if (TAG_workFlowCtgName.equals(tag)) {
							String workFlowCtgName = parser.nextText();
							affair.workFlowCtgName = workFlowCtgName;
							log(tag, workFlowCtgName);
						}
						// 流程类型id
						else if (TAG_workFlowCtgId.equals(tag)) {
							String workFlowCtgId = parser.nextText();
							affair.workFlowCtgId = workFlowCtgId;
							log(tag, workFlowCtgId);
						} 
						// 待办转发标识
						else if (TAG_actorFlag.equals(tag)) {
							String actorFlag = parser.nextText();
							affair.actorFlag = actorFlag;
							log(tag, actorFlag);
						} 
						// 附件个数
						else if (TAG_attachCount.equals(tag)) {
							String attachCount = parser.nextText();
							affair.attachCount = attachCount;
							log(tag, attachCount);
						} 
						// 是否具有 回退
						else if (TAG_backFlag.equals(tag)) {
							String backFlag = parser.nextText();
							affair.backFlag = backFlag;
							log(tag, backFlag);
						} 
						// 是否具有 退件
						else if (TAG_refuseFlag.equals(tag)) {
							String refuseFlag = parser.nextText();
							affair.refuseFlag = refuseFlag;
							log(tag, refuseFlag);
						} 
						// 必填字段标识
						else if (TAG_requiredFieldsFlag.equals(tag)) {
							String requiredFieldsFlag = parser.nextText();
							affair.requiredFieldsFlag = requiredFieldsFlag;
							log(tag, requiredFieldsFlag);
						} 
						// 是否具有 同意
						else if (TAG_agreeFlag.equals(tag)) {
							String agreeFlag = parser.nextText();
							affair.agreeFlag = agreeFlag;
							log(tag, agreeFlag);
						} 
						// 是否委托
						else if (TAG_entrustFlag.equals(tag)) {
							String entrustFlag = parser.nextText();
							affair.entrustFlag = entrustFlag;
							log(tag, entrustFlag);
						} 
						// 特殊附言
						else if (TAG_specialMemo.equalsIgnoreCase(tag)) {
							String specialMemo = parser.nextText();
							affair.specialMemo = specialMemo;
							log(tag, specialMemo);
						} 
						// 回退步骤
						else if (TAG_backStep.equals(tag)) {
							// The step_id, step_actor and step_name tags that follow fill this
							// object. The backStep end tag then appends it to stepsList.
							step = new AffairInfoReturn.HandleStep();
						} else if (TAG_step_id.equals(tag)) {
							String stepId = parser.nextText();
							step.id  = Long.valueOf(stepId);
							log(tag, stepId);
						} else if (TAG_step_actor.equals(tag)) {
							String stepactor = parser.nextText();
							step.actor = stepactor;
							log(tag, stepactor);
						} else if (TAG_step_name.equals(tag)) {
							String mastStei = parser.nextText();
							step.name = mastStei;
							log(tag, mastStei);
						} 
						// 流程进度标签
						else if (TAG_node_instance
								.equalsIgnoreCase(tag)) {
							// Starts a progress node. The tags up to its end tag describe it, and
							// task instance tags inside it use it as a template.
							nodeOfAffair = new AffairProgressReturn.AffairProgress();
						} 
						// 节点ID
						else if (TAG_nid.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							// An nid tag outside a node_instance is read and dropped.
							if (nodeOfAffair != null) {
								nodeOfAffair.id = Long.valueOf(items);
								log(tag, items);
							}
						} else if (TAG_sort_no.equalsIgnoreCase(tag)) {
							String sortNo = parser.nextText();
							nodeOfAffair.sortNo = Integer.valueOf(sortNo);
							log(tag, sortNo);
						} else if (TAG_node_name
								.equalsIgnoreCase(tag)) {
							String sort = parser.nextText();
							nodeOfAffair.nodeName = sort;
							log(tag, sort);
						} else if (TAG_actor_name
								.equalsIgnoreCase(tag)) {
							String actor = parser.nextText();
							nodeOfAffair.actorName = actor;
							log(tag, actor);
						} 
						// 办理人账号
						else if (TAG_actorAccount
								.equalsIgnoreCase(tag)) {
							String actor = parser.nextText();
							nodeOfAffair.actorAccount = actor;
							log(tag, actor);
						} else if (TAG_start_date
								.equalsIgnoreCase(tag)) {
							String startDate = parser.nextText();
							nodeOfAffair.startDate = startDate;
							log(tag, startDate);
						} else if (TAG_state.equalsIgnoreCase(tag)) {
							String nodeState = parser.nextText();
							nodeOfAffair.state = nodeState;
							log(tag, nodeState);
						} else if (TAG_duration
								.equalsIgnoreCase(tag)) {
							String duration = parser.nextText();
							// The same duration tag means node time inside a node_instance and
							// affair time outside one. This works because nodeOfAffair is reset to
							// null at each node end tag.
							if (nodeOfAffair != null) {
								nodeOfAffair.duration = duration;
								log(tag, duration);
							} else {
								// 设置事项页面中的耗时
								affair.duration = duration;
							}
						} 
						// 耗时（毫秒）
						else if (TAG_durationInMillis.equalsIgnoreCase(tag)) {
							String duration = parser.nextText();
							nodeOfAffair.durationInMillis = Long.parseLong(duration);
						} 
						// 是否流转到多人
						else if (TAG_multiActor.equalsIgnoreCase(tag)) {
							String isShowMulti = parser.nextText();
							nodeOfAffair.multiActor = isShowMulti;
							log(tag, isShowMulti);
						} 
						// 处理中人数
						else if (TAG_processingCount.equalsIgnoreCase(tag)) {
							String processingCount = parser.nextText();
							nodeOfAffair.processingCount = processingCount;
							log(tag, processingCount);
						} 
						// 已处理人数
						else if (TAG_processedCount.equalsIgnoreCase(tag)) {
							String processedCount = parser.nextText();
							nodeOfAffair.processedCount = processedCount;
							log(tag, processedCount);
						} 
						// 获取每一个人处理的数据
						else if (TAG_taskInstance
								.equalsIgnoreCase(tag)) {
							// multiActor must already be read for the node. When it is "0", each
							// task instance starts as a clone of the node, and its t-prefixed tags
							// override the node's values. Any other value nulls the copy, so those
							// tags are skipped and nothing is added at the task end tag.
							if ("0".equals(nodeOfAffair.multiActor)) {
								nodeOfTaskInstance = new AffairProgressReturn.AffairProgress();
								nodeOfTaskInstance = nodeOfAffair.clone();
							} else {
								nodeOfTaskInstance = null;
							}
						} 
						// 任务ID
						else if (TAG_tid.equalsIgnoreCase(tag)) {
							String tid = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.taskInstanceId = tid;
								log(tag, tid);
							}
						} 
						// 节点名称
						else if (TAG_tnodeName.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.nodeName = items;
								log(tag, items);
							}
						} 
						// 流程办理人名字
						else if (TAG_tactorName.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.actorName = items;
								log(tag, items);
							}
						} 
						// 流程办理人账号
						else if (TAG_tactorAccout
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.actorAccount = items;
								log(tag, items);
							}
						} 
						// 开始时间
						else if (TAG_tstartDate
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.startDate = items;
								log(tag, items);
							}
						} 
						// 状态
						else if (TAG_tstate.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.state = items;
								log(tag, items);
							}
						} 
						// 耗时
						else if (TAG_tduration.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (nodeOfTaskInstance != null) {
								nodeOfTaskInstance.duration = items;
								log(tag, items);
							}
						} 
						// 添加关键字段
						else if (TAG_keyField.equalsIgnoreCase(tag)) {
							log(tag, "create keyField");
							keyField = new AffairInfoReturn.KeyField();
						} else if (TAG_keyFieldName.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							// Key field parts outside a keyField element are ignored.
							if (keyField != null) {
								keyField.name = items;
								log(tag, items);
							}
						} else if (TAG_keyFieldValues
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (keyField != null) {
								keyField.value = items;
								log(tag, items);
							}
						} else if (TAG_keyFieldUnit
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							if (keyField != null) {
								keyField.unit = items;
								log(tag, items);
							}
						} 
						// 是否多人会签环节
						else if (TAG_multiActorFlag
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							affair.multiActorFlag = items;
							log(tag, items);
						} 
						// 意见标签中含“不同意”或“保留意见”时置标识
						else if (TAG_label.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							// Only one flag is set per label. For example, text containing both
							// "不同意" and "保留意见" sets notAgreeFlag alone.
							if (items.indexOf("不同意") >= 0) {
								affair.notAgreeFlag = "1";
							} else if (items.indexOf("保留意见") >= 0) {
								affair.diffAgreeFlag = "1";
							}
							log(tag, items);
						} 
						// 允许特殊附言
						else if (TAG_allowSpecialRemark
								.equalsIgnoreCase(tag)) {
							String items = parser.nextText();
							affair.allowSpecialRemark = items;
						}
						// 是否要求填写附言
						else if (TAG_requiredStartRemark
								.equalsIgnoreCase(tag)) {
							String remark2 = parser.nextText();
							affair.requiredStartRemark = remark2;
						}
						// gps定位
						 else if (TAG_gpsTitle
								.equalsIgnoreCase(tag)) {
							 String addressName = parser.nextText();
							affair.addressName = addressName;
						 } else if (TAG_gpsLocation
								.equalsIgnoreCase(tag)) {
							 String addressLoc = parser.nextText();
							affair.addressLoc = addressLoc;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 只有在标记为true时才获取这些信息
					if (check && mResult) {
						tag = parser.getName();
						if (TAG_node_instance
								.equalsIgnoreCase(tag)) {
							// A multi-actor node is listed once under the name "多人". A
							// single-actor node is not listed itself, because its cloned task
							// instances were added instead.
							if ("1".equals(nodeOfAffair.multiActor)) {
								nodeOfAffair.actorName = "多人";
								affairProgressList.add(nodeOfAffair);
							}
							// Clearing both references sends later duration tags back to the
							// affair and makes stray task tags ignored until the next node.
							nodeOfAffair = null;
							nodeOfTaskInstance = null;
						} else if (TAG_taskInstance
								.equalsIgnoreCase(tag)) {
							if (nodeOfTaskInstance != null)
								affairProgressList.add(nodeOfTaskInstance);
						} 
						// 步骤实例化结束
						else if (TAG_backStep.equalsIgnoreCase(tag)) {
							stepsList.add(step);
						} 
						// 关键字段的结束
						else if (TAG_keyField.equalsIgnoreCase(tag)) {
							keyFieldsList.add(keyField);
						}

					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			//获取关键字段
			getKeyFieldMemo(keyFieldsList);
			//获取当前节点进入时的时间
			getNodeLastDate(affairProgressList);

			mListeners.getResponseFinished(this);

		} catch (Exception e) {
			e.printStackTrace();
			mListeners.getResponseFailed(this);
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}

			throw new ProtocolException(e.getMessage());
		}
	}

	/**
	 * Copies the startDate of the entry with the largest sortNo into affair.nodeStartDate. The
	 * comparison is strict, so on a tie the earlier entry wins. For example, sortNos 1, 3, 3 take
	 * the first entry with 3. Starting from -1 lets a sortNo of 0 qualify.
	 */
	private void getNodeLastDate(
			ArrayList<AffairProgressReturn.AffairProgress> progressList) {
		if (affair == null) {
			return;
		}
		int lastSortNo = -1;
		for (int i = 0; i < progressList.size(); i++) {
			if (lastSortNo < progressList.get(i).sortNo) {
				lastSortNo = progressList.get(i).sortNo;
				//取排序号最大的节点的开始时间
				affair.nodeStartDate = progressList.get(i).startDate;
			}
		}
		// An empty list, or a chosen start date that is blank or the literal string "null", falls
		// back to receiverTime.
		if (TextUtils.isEmpty(affair.nodeStartDate) || "null".equals(affair.nodeStartDate)) {
			affair.nodeStartDate = affair.receiverTime;
		}
	}

	/**
	 * Fills the two memo lines from the first two key fields that have a non-empty value,
	 * formatted as name, "：", value, then the unit if present, with single quotes removed. For
	 * example, fields A with an empty value, B with "5" and unit "kg", and C with "x" give memo1
	 * "B：5kg" and memo2 "C：x". Both memos start as "" so that missing fields leave them empty.
	 */
	private void getKeyFieldMemo(
			ArrayList<AffairInfoReturn.KeyField> keyfieldList) {
		if (affair != null) {
			affair.keyFieldMemo1 = "";
			affair.keyFieldMemo2 = "";
			int keyfieldNum = 0;
			for (int i = 0; i < keyfieldList.size(); i++) {
				AffairInfoReturn.KeyField tmpKf = keyfieldList.get(i);
				if (TextUtils.isEmpty(tmpKf.value)) {
					// Fields without a value neither count toward the two slots nor produce text.
					continue;
				}
				else {
					keyfieldNum++;
				}
				String keyFieldStr = tmpKf.name + "："
						+ tmpKf.value;
				if (!TextUtils.isEmpty(tmpKf.unit)) {
					keyFieldStr = keyFieldStr + tmpKf.unit;
				}
				if (keyfieldNum == 1) {
					affair.keyFieldMemo1 = keyFieldStr.replace("'","");
				} else if (keyfieldNum >= 2){
					affair.keyFieldMemo2 = keyFieldStr.replace("'","");
					// Stops after the second slot, so any later fields are ignored.
					break;
				}
			}
		}
	}
	
	/**
	 * Verbose log line pairing a tag name with the text read for it.
	 */
	public void log(String key, String content) {
		Log.v(TAG, key + "-----------------------" + content);
	}
}
