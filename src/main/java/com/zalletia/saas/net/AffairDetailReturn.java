/*
 * Parses a server reply describing one pending affair into a PendingAffairInfo, plus inherited
 * lists of return steps and node progress entries. The constructor stores affairType, and parse
 * reads it to decide which key supplies the affair id and which task type to assume. parse reads
 * the whole stream as text and checks the "sucess" flag. Only on success does it fill affair,
 * stepsList and affairProgressList; the listener's getResponseFinished is called afterwards on
 * either outcome. Any parsing error is logged and rethrown as ProtocolException, so a failure
 * during parsing skips the listener callback.
 */
package com.zalletia.saas.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffairDetailReturn extends PendingAffairReturn {

	private final String TAG = AffairDetailReturn.class.getSimpleName();

	public AffairDetailReturn() {

	}

	public AffairDetailReturn(GroupHttpListener listeners, String affairType) {
		super(listeners, affairType);
		// Kept on this object because parse compares it with "p" in two places.
		this.affairType = affairType;
	}

	/**
	 * Consumes the whole stream before any parsing starts. Numeric fields go through
	 * Integer.parseInt or Long.parseLong, so a non-numeric value throws NumberFormatException,
	 * which the catch turns into ProtocolException.
	 */
	@Override
	public void parse(InputStream instream) throws ProtocolException {
		try {
			String infoText = OtherUtils.inputStreamToString(instream);
			Log.i(TAG, "待办事务详细数据++：" + infoText);
			OAJSONObject jsonInfo = new OAJSONObject(infoText);
			// The key is read exactly as "sucess". When it is false, affair and the lists stay
			// untouched, yet the listener still gets the finished callback.
			mResult = jsonInfo.getBoolean("sucess");
			if (mResult) {
				affair = new PendingAffairInfo();
				OAJSONObject jsonResult = jsonInfo.getJSONObject("result");
				// For affairType "p" the affair id comes from the task instance id; otherwise it
				// comes from the generic id key, which also feeds processInstanceId below. For
				// example, type "p" with a task instance id of "1024" gives affair.id 1024.
				if ("p".equals(affairType)) {
					affair.id = Long.parseLong(jsonResult.getString(TAG_task_instance_id));
				} else {
					affair.id = Long.parseLong(jsonResult.getString(TAG_id));
				}

				affair.taskInstanceId = jsonResult.getString(TAG_task_instance_id, "0");
				affair.processInstanceId = jsonResult.getString(TAG_id);
				affair.creatorName = jsonResult.getString(TAG_piCreatorName);
				affair.accountName = jsonResult.getString(TAG_piCreatorAccout);
				affair.updateTime = jsonResult.getString("updateTime");
				affair.name = jsonResult.getString("processName");
				affair.remark = jsonResult.getString(TAG_start_remark);
				affair.attachCount = jsonResult.getString(TAG_attachCount, "0");
				affair.subscrType = jsonResult.getString(TAG_subscr_type);
				affair.level = Integer.parseInt(jsonResult.getString("importantLevel"));
				affair.timeOut = jsonResult.getString("timeout");
				affair.node = jsonResult.getString("nodeInstanceName");
				affair.status = Integer.parseInt(jsonResult.getString(TAG_status));
				affair.forewarntimes = Integer.parseInt(jsonResult.getString(TAG_forewarntimes));
				affair.multiActorFlag = jsonResult.getString(TAG_multiActorFlag);
				affair.recallFlag = jsonResult.getString(TAG_recallFlag);
				affair.backFlag = jsonResult.getString(TAG_backFlag);
				affair.agreeFlag = jsonResult.getString(TAG_agreeFlag);
				affair.refuseFlag = jsonResult.getString(TAG_refuseFlag);

				// The fallback task type depends on affairType: "p" falls back to "1" and any
				// other type to "0". The chosen string is then parsed to an int.
				affair.taskType = Integer.parseInt(jsonResult.getString(TAG_task_type, "p".equals(affairType) ? "1" : "0"));
				affair.haltFlag = jsonResult.getString("haltFlag");
				affair.deleteFlag = jsonResult.getString("deleteFlag");
				affair.titleStatus = jsonResult.getString("titleStatus");
				affair.duration = jsonResult.getString((TAG_duration));
				affair.number = jsonResult.getString(TAG_process_instance_name);
				affair.processId = jsonResult.getString(TAG_processId);
				affair.nodeId = jsonResult.getString(TAG_nodeInstanceId);
				// creatorTime and creatorDate both receive the same create-date value.
				affair.creatorTime = jsonResult.getString(TAG_create_date);
				affair.creatorDate = jsonResult.getString(TAG_create_date);
				// version is always empty here, and entrustFlag below is always "1", whatever the
				// reply contains.
				affair.version = "";
				affair.uploadFlag = jsonResult.getString(TAG_uploadFlag);
				affair.mustUploadAttach = jsonResult.getString(TAG_mustUploadAttach);
				affair.maxFileSize = jsonResult.getString(TAG_maxFileSize);
				affair.parentWorkFlowCtgName = jsonResult.getString(TAG_parentworkFlowCtgName);
				affair.workFlowCtgName = jsonResult.getString(TAG_workFlowCtgName);
				affair.workFlowCtgId = jsonResult.getString(TAG_workFlowCtgId);
				affair.actorFlag = jsonResult.getString(TAG_actorFlag);
				affair.requiredFieldsFlag = jsonResult.getString(TAG_requiredFieldsFlag);
				affair.entrustFlag = "1";
				affair.specialMemo = jsonResult.getString(TAG_specialMemo);
				affair.allowSpecialRemark = jsonResult.getString(TAG_allowSpecialRemark);
				affair.requiredStartRemark = jsonResult.getString(TAG_requiredStartRemark);
				affair.nodeStartDate = jsonResult.getString("nodeStartDate");
                affair.sysTag = jsonResult.getString("sysTag");
                affair.addressName = jsonResult.getString("gpsTitle");
                affair.addressLoc = jsonResult.getString("gpsLocation");
				// Only two key-field slots exist. The first entry fills keyFieldMemo1 and every
				// later entry overwrites keyFieldMemo2, so with three entries the third one wins.
				JSONArray keyfields = jsonResult.getJSONArray("keyFields");
				for (int j = 0; j < keyfields.length(); j++) {
					OAJSONObject keyfield = new OAJSONObject((JSONObject) keyfields
							.opt(j));
					JSONArray jsonValues = keyfield.getJSONArray("values");
					// Values are joined with no separator, so ["10","5"] becomes "105".
					String values = "";
					for (int k = 0; k < jsonValues.length(); k++) {
						values += jsonValues.getString(k);
					}
					if (j == 0) {
						affair.keyFieldMemo1 = createKetFieldString(keyfield.getString("name"),
								values, keyfield.getString("unit"));

					} else {
						affair.keyFieldMemo2 = createKetFieldString(keyfield.getString("name"),
								values, keyfield.getString("unit"));
					}

				}

				JSONArray jsonBackSteps = jsonResult.getJSONArray("backSteps");
				// A null backSteps array leaves stepsList unchanged; otherwise each step is
				// appended to the existing list.
				if (jsonBackSteps != null) {
					for (int i = 0; i < jsonBackSteps.length(); i++) {
						OAJSONObject jsonStep = new OAJSONObject((JSONObject) jsonBackSteps
								.opt(i));
						AffairInfoReturn.HandleStep step = new AffairInfoReturn.HandleStep();
						step.id = jsonStep.getLong("id");
						step.actor = jsonStep.getString(TAG_step_actor);
						step.name = jsonStep.getString(TAG_step_name);
						stepsList.add(step);
					}
				}
				JSONArray jsonProgresses = jsonResult.getJSONArray("nodeInstances");
				if (jsonProgresses != null) {
					for (int i = 0; i < jsonProgresses.length(); i++) {
						OAJSONObject jsonProgress = new OAJSONObject((JSONObject) jsonProgresses
								.opt(i));
						AffairProgressReturn.AffairProgress progress = new AffairProgressReturn.AffairProgress();
						progress.id = jsonProgress.getLong("id");
						progress.startDate = jsonProgress.getString(TAG_start_date);
						progress.multiActor = jsonProgress.getString(TAG_multiActor);
						progress.duration = jsonProgress.getString(TAG_duration);
						progress.nodeName = jsonProgress.getString(TAG_node_name);
						progress.sortNo = jsonProgress.getInt(TAG_sort_no);
						progress.processingCount = jsonProgress.getString(TAG_processingCount);
						progress.processedCount = jsonProgress.getString(TAG_processedCount);
						progress.durationInMillis = jsonProgress.getLong(TAG_durationInMillis);
						// A multiActor of "0" marks a single-actor node, whose actor name, account
						// and state are copied from its task instances. With several tasks, the
						// last one overwrites the earlier ones.
						if ("0".equals(progress.multiActor)) {
							JSONArray jsonTasks = jsonProgress.getJSONArray("taskInstances");
							for (int j = 0; j < jsonTasks.length(); j++) {
								OAJSONObject jsonTaskProgress = new OAJSONObject(
										(JSONObject) jsonTasks
												.opt(j));
								progress.actorName = jsonTaskProgress
										.getString(TAG_actor_name);
								progress.actorAccount = jsonTaskProgress
										.getString("actorAccout");
								progress.state = jsonTaskProgress
										.getString(TAG_state);
							}
						} else {
							// Multi-actor nodes get a fixed multi-person label and empty account
							// and state instead of one actor's details.
							progress.actorName = "多人";
							progress.actorAccount = "";
							progress.state = "";
							// operations is read from the top-level result, not from the node, so
							// the same scan repeats for each multi-actor node. The flags are only
							// ever set to "1" here and never cleared.
							JSONArray jsonOperations = jsonResult
									.getJSONArray("operations");
							if (jsonOperations != null) {
								for (int k = 0; k < jsonOperations.length(); k++) {
									OAJSONObject jsonOp = new OAJSONObject(
											(JSONObject) jsonOperations.opt(k));
									String OpLabel = jsonOp.getString(TAG_label);
									//不同意  保留意见
									if (OpLabel.indexOf("不同意") >= 0){
										affair.notAgreeFlag = "1";
									}else if (OpLabel.indexOf("保留意见") >= 0) {
										affair.diffAgreeFlag = "1";
									}
								}
							}
						}
						// Each progress entry is tied back to the affair by the affair id rendered
						// as text and by the task instance id.
						progress.affairId = Long.toString(affair.id);
						progress.taskInstanceId = affair.taskInstanceId;
						affairProgressList.add(progress);

					}
				}
			}
			// Reached whether or not the reply reported success, so the listener has to check
			// mResult itself.
			mListeners.getResponseFinished(this);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			throw new ProtocolException(e.getMessage());
		}
	}

	/**
	 * Builds the name, a full-width colon and the value, with the unit appended directly. For
	 * example, name "Amount", value "300" and unit "kg" give "Amount：300kg". An empty value yields
	 * an empty string even when name and unit are set, and an empty unit is simply omitted.
	 */
	private String createKetFieldString(String name, String value, String unit) {
		String s = "";
		if (!TextUtils.isEmpty(value)) {
			s = name + "：" + value;
			if (!TextUtils.isEmpty(unit)) {
				s += unit;
			}
		}
		return s;
	}
}
