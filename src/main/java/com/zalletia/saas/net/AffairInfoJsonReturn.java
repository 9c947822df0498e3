/*
 * Parses the JSON detail of one affair into inherited collections: writable fields keyed by id in
 * mFields, view fields in mViewFields, subscriptions with their nested entries in mSubscriptions,
 * and attachments in mAttachments. Only field types accepted by isSupportField are kept. After the
 * arrays are read, parse copies header values from the info object into inherited fields, taking
 * id from the affairId argument, and then calls the listener's getResponseFinished. Any exception,
 * including one thrown from that success callback, triggers getResponseFailed and is rethrown as
 * ProtocolException.
 */
package com.zalletia.saas.net;

import android.util.Log;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffairInfoJsonReturn extends AffairInfoReturn {

	static final String TAG = "AffairInfoJsonReturn";

	/**
	 * Replaced by a new PendingAffairInfo at the start of every parse call. Its values feed the
	 * header fields copied at the end of parse.
	 */
	PendingAffairInfo info;

	public AffairInfoJsonReturn() {

	}

	public AffairInfoJsonReturn(GroupHttpListener listeners) {
		super(listeners);
	}

	/**
	 * Reads the whole stream first. The "sucess" value is fetched as text and passed to
	 * Boolean.parseBoolean, so only "true" in any letter case counts as success. Any other value
	 * leaves the collections untouched but still runs the header copy and the finished callback.
	 */
	@Override
	public void parse(InputStream instream, long affairId, int mAffairType) throws ProtocolException {
		try {
			info = new PendingAffairInfo();
			String infoText = OtherUtils.inputStreamToString(instream);
			Log.i(TAG, "待办事务详细数据 218 json ：" + infoText);
			OAJSONObject jsonInfo = new OAJSONObject(infoText);

			mResult = Boolean.parseBoolean(jsonInfo.getString("sucess"));
			if (mResult) {
				OAJSONObject jsonData = jsonInfo.getJSONObject(TAG_result);
				// Each writable field has its string flags turned into booleans, so "1" is true
				// and any other text is false.
				JSONArray ja = jsonData.getJSONArray("writableFields");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						OAJSONObject jsobject = new OAJSONObject((JSONObject) ja.opt(i));
						Field aif = new Field();
						aif.id = jsobject.getString(TAG_id);
						aif.name = jsobject.getString(TAG_name);
						aif.type = jsobject.getString(TAG_type);
						aif.unit = jsobject.getString(TAG_unit);
						aif.format = jsobject.getString(TAG_format);
						aif.writtable = jsobject.getString(TAG_writtable)
								.equals("1");
						aif.editable = jsobject.getString(TAG_editable)
								.equals("1");
						aif.refreshable = jsobject.getString(TAG_refreshable)
								.equals("1");
						aif.required = jsobject.getString(TAG_required).equals(
								"1");
						aif.secrecy = jsobject.getString(TAG_secrecy).equals("1");
						aif.addRowFlag = jsobject.getString("addRowFlag").equals("1");
						aif.delRowFlag = jsobject.getString("delRowFlag").equals("1");
						aif.setCols(jsobject.getJSONArray("cols"));
						JSONArray jaValue = jsobject.getJSONArray("values");
						if (jaValue != null) {
							// Embedded-table values also get ASCII commas replaced by full-width
							// commas. For example, "a,b<br>c" becomes "a，b" followed by a newline
							// and "c". Other types only have <br> turned into a newline.
							if(aif.type.equalsIgnoreCase("embeddedtable")){
								for (int s = 0; s < jaValue.length(); s++) {
									aif.values.add(jaValue.getString(s)
											.replaceAll("<br>", "\n")
											.replaceAll(",", "，")
											.replaceAll("|", ""));
								}
							}else{
								for (int s = 0; s < jaValue.length(); s++) {
									aif.values.add(jaValue.getString(s).replaceAll(
											"<br>", "\n"));
								}
							}
						}
						JSONArray jaOptions = jsobject.getJSONArray("options");
						if (jaOptions != null) {
							for (int s = 0; s < jaOptions.length(); s++) {
								aif.options.add(jaOptions.getString(s)
										.replaceAll("<br>", "\n"));
							}
						}
						// Fields whose type isSupportField rejects are parsed but dropped;
						// accepted ones are stored under their id.
						if (isSupportField(aif.type)) {
							mFields.put(aif.id, aif);
						}
					}
				}
				// View fields are parsed like writable ones but without the embedded-table comma
				// handling. They are kept in arrival order in a list instead of by id.
				JSONArray vja = jsonData.getJSONArray("viewFields");
				if (vja != null) {
					for (int i = 0; i < vja.length(); i++) {
						OAJSONObject jsobject = new OAJSONObject((JSONObject) vja.opt(i));
						Field aif = new Field();
						aif.id = jsobject.getString(TAG_id);
						aif.name = jsobject.getString(TAG_name);
						aif.type = jsobject.getString(TAG_type);
						aif.unit = jsobject.getString(TAG_unit);
						aif.format = jsobject.getString(TAG_format);
						aif.writtable = jsobject.getString(TAG_writtable).equals(
								"1");
						aif.editable = jsobject.getString(TAG_editable)
								.equals("1");
						aif.refreshable = jsobject.getString(TAG_refreshable)
								.equals("1");
						aif.required = jsobject.getString(TAG_required).equals(
								"1");
						aif.secrecy = jsobject.getString(TAG_secrecy).equals(
								"1");
						aif.addRowFlag = jsobject.getString("addRowFlag").equals("1");
						aif.delRowFlag = jsobject.getString("delRowFlag").equals("1");
						aif.setCols(jsobject.getJSONArray("cols"));
						JSONArray jaValue = jsobject.getJSONArray("values");
						if (jaValue != null) {
							for (int s = 0; s < jaValue.length(); s++) {
								String str = jaValue.getString(s).replaceAll(
										"<br>", "\n");
								aif.values.add(str);
							}
						}
						JSONArray jaOptions = jsobject.getJSONArray("options");
						if (jaOptions != null) {
							for (int s = 0; s < jaOptions.length(); s++) {
								aif.options.add(jaOptions.getString(s)
										.replaceAll("<br>", "\n"));
							}
						}
						if (isSupportField(aif.type)) {
							mViewFields.add(aif);
						}
					}

				}
				// Each subscription id must be numeric, since Long.parseLong throws otherwise. An
				// empty create date leaves createDate unset instead of failing.
				JSONArray ja2 = jsonData.getJSONArray("subscriptions");
				if (ja2 != null) {
					for (int i = 0; i < ja2.length(); i++) {
						OAJSONObject jsobject = new OAJSONObject(
								(JSONObject) ja2.opt(i));
						Subscription sub = new Subscription();
						sub.id = Long.parseLong(jsobject.getString(TAG_id));
						sub.content = jsobject.getString(TAG_content).replaceAll(
								"<br>", "\n");
						sub.status = jsobject.getString(TAG_status);
						sub.nodeName = jsobject.getString(TAG_node_name);
						sub.creatorName = jsobject.getString(TAG_creatorName);
						sub.creatorAccout = jsobject
								.getString(TAG_creatorAccount);
                        sub.addrLocTitle = jsobject.getString("gpsTitle");
                        sub.addrLocation = jsobject.getString("gpsLocation");
						String date = jsobject.getString(TAG_create_date);
						if (!"".equals(date)) {
							sub.createDate = Long.parseLong(date);
						}
						sub.multiActor = jsobject.getString(TAG_multiActor);
						JSONArray subList = jsobject.getJSONArray("subscrs");
						for (int s = 0; s < subList.length(); s++) {
							OAJSONObject jsobject1 = new OAJSONObject((JSONObject) subList.opt(s));
							Subscription subList1 = new Subscription();
							subList1.id = Long
									.parseLong(jsobject1.getString(TAG_id));
							subList1.content = jsobject1.getString(TAG_content)
									.replaceAll("<br>", "\n");
							subList1.status = jsobject1.getString(TAG_status);
							// The first nested entry's status replaces the parent's own status. A
							// parent with status "0" whose first child has "1" therefore ends up
							// with "1".
							if(s == 0){
								sub.status = subList1.status;
							}
							subList1.nodeName = jsobject1
									.getString(TAG_node_name);
							subList1.creatorName = jsobject1
									.getString(TAG_creatorName);
							subList1.creatorAccout = jsobject
									.getString(TAG_creatorAccount);
							String date1 = jsobject1.getString(TAG_create_date);
							if (!"".equals(date1)) {
								subList1.createDate = Long.parseLong(date1);
							}
							subList1.addrLocTitle = jsobject1.getString("gpsTitle");
							subList1.addrLocation = jsobject1.getString("gpsLocation");
							sub.subList.add(subList1);
						}
						// The subscription is appended only after its nested list has been filled.
						mSubscriptions.add(sub);
					}
				}
				// Attachment id, size and create date all go through Long.parseLong. Unlike
				// subscriptions, an empty create date here throws and aborts the whole parse.
				JSONArray ja3 = jsonData.getJSONArray("attachments");
				if (ja3 != null) {
					for (int i = 0; i < ja3.length(); i++) {
						OAJSONObject jsobject = new OAJSONObject((JSONObject) ja3.opt(i));
						Attachment at = new Attachment();
						at.id = Long.parseLong(jsobject.getString(TAG_id));
						at.alias = jsobject.getString(TAG_alias);
						at.name = jsobject.getString(TAG_name);
						at.size = Long.parseLong(jsobject.getString(TAG_size));
						at.creatorName = jsobject.getString(TAG_creatorName);
						at.creatorAccount = jsobject.getString(TAG_creatorAccount);
						at.createDate = Long.parseLong(jsobject
								.getString(TAG_create_date));
						at.downable = jsobject.getString(TAG_downloadable)
								.equals("1");
						at.deleteable = jsobject.getString(TAG_deleteable)
								.equals("1");
						at.isCurrentNode = jsobject.getString(TAG_isCurrentNode)
								.equals("1");
						mAttachments.add(at);
					}
				}

			}
			// These assignments run whether or not the reply reported success, copying from info.
			// Only id comes from the caller's affairId.
			id = affairId;
			processInstanceName = info.number;
			// specialMemo, startRemark and the two key-field memos have <br> turned into newlines,
			// like the field values above.
			specialMemo = info.specialMemo.replaceAll("<br>", "\n");
			startRemark = info.remark.replaceAll("<br>", "\n");
			importantLevel = info.level;
			timeOut = info.timeOut;
			processName = info.name;
			nodeInstanceName = info.node;
			creatorName = info.creatorName;
			createDate = info.creatorDate;
			// taskInstanceId must hold a numeric string; otherwise parsing throws and the catch
			// reports failure.
			taskInstanceId = Long.parseLong(info.taskInstanceId);
			status = info.status;
			subscrType = info.subscrType;
			taskType = info.taskType;
			// recall is the parsed recallFlag when that flag is non-empty, so "2" gives 2;
			// otherwise recall is 0.
			if(!"".equals(info.recallFlag)&&info.recallFlag!=null){
				recall = Integer.parseInt(info.recallFlag);
			}else{
				recall = 0;
			}
			uploadFlag = info.uploadFlag;
			mustUploadAttach = info.mustUploadAttach;
			maxFileSize = info.maxFileSize;
			refuseFlag = info.refuseFlag;
			backFlag = info.backFlag;
			forewarntimes = info.forewarntimes;
			accountName = info.accountName;
			keyFieldMemo1 = info.keyFieldMemo1.replaceAll("<br>", "\n");
			keyFieldMemo2 = info.keyFieldMemo2.replaceAll("<br>", "\n");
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
			// The listener is optional here; without one, the results are only left on this
			// object.
			if (mListeners != null) {
				mListeners.getResponseFinished(this);
			}
		} catch (Exception e) {
			// On any failure the listener is told first, the message is logged when present, and
			// the exception is rethrown with the same message. Callers therefore see both the
			// failed callback and the ProtocolException.
			e.printStackTrace();
			if (mListeners != null) {
				mListeners.getResponseFailed(this);
			}
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
			throw new ProtocolException(e.getMessage());
		}
	}
}
