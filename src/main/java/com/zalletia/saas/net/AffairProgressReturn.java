/*
 * Parses an XML reply into a result flag and then either a list of node progress records or the
 * need-login flag, error type and error message. The pull loop skips every tag until the result
 * tag, and that tag's text decides which of the two tag sets is read afterwards. A node_instance
 * start tag opens a record, the field tags that follow fill it, and the matching end tag appends
 * it. Listeners hear of success once the whole document is read, or of failure just before the
 * exception is rethrown.
 */
package com.zalletia.saas.net;

import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;

public class AffairProgressReturn extends Return {

	static final String TAG = "AffairProgressReturn";

	public ArrayList<AffairProgress> mProgresses = new ArrayList<AffairProgress>();

	public AffairProgressReturn() {
		super();
	}

	public AffairProgressReturn(GroupHttpListener mListeners) {
		super(mListeners);
	}

	@Override
	public void parse(HttpEntity entity) throws ProtocolException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(entity.getContent(), ENCODING);
			int eventType = parser.getEventType();
			String nameTag;
			String text;
			boolean bParseStart = false;
			AffairProgress currentProgress = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					init();
					break;
				case XmlPullParser.START_TAG:
					nameTag = parser.getName();
					// bParseStart stays false until the result tag is met, so any tag before it is
					// ignored, including error and node tags.
					if (!bParseStart) {
						if (TAG_result.equalsIgnoreCase(nameTag)) {
							text = parser.nextText();
							if (BODY_true.equalsIgnoreCase(text)) {
								mResult = true;
							} else {
								mResult = false;
							}
							bParseStart = true;
						}
					} else {
						if (mResult){
							// Field tags write into the record opened by the latest node_instance
							// start tag. Example:
							// <result>true</result><node_instance><id>7</id><sort_no>2</sort_no></node_instance>
							// yields one record with id 7, sortNo 2 and the other fields null.
							if (TAG_node_instance.equalsIgnoreCase(nameTag)){
								currentProgress = new AffairProgress();
							} else if (TAG_id.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								// A non-numeric id or sort_no throws NumberFormatException, and
								// the catch below turns it into the failure path.
								currentProgress.id = Long.valueOf(text);
							} else if (TAG_sort_no.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								currentProgress.sortNo = Integer.valueOf(text);
							} else if (TAG_node_name.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								currentProgress.nodeName = text;
							} else if (TAG_actor_name.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								currentProgress.actorName = text;
							} else if (TAG_start_date.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								currentProgress.startDate = text;
							} else if (TAG_state.equalsIgnoreCase(nameTag)){
								text = parser.nextText();
								currentProgress.state = text;
							} else if (TAG_duration.equalsIgnoreCase(nameTag)) {
								text = parser.nextText();
								currentProgress.duration = text;
							}
						} else {
							if (TAG_is_need_login.equalsIgnoreCase(nameTag)) {
								text = parser.nextText();
								if (BODY_true.equalsIgnoreCase(text)) {
									mIsNeedLogin = true;
								} else {
									mIsNeedLogin = false;
								}
							} else if (TAG_error_type.equalsIgnoreCase(nameTag)) {
								text = parser.nextText();
								mErrorType = Integer.valueOf(text);
							} else if (TAG_error_message.equalsIgnoreCase(nameTag)) {
								text = parser.nextText();
								mErrorMessage = text;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A record joins mProgresses only when its node_instance element closes.
					if (bParseStart && mResult){
						nameTag = parser.getName();
						if (TAG_node_instance.equalsIgnoreCase(nameTag)){
							mProgresses.add(currentProgress);
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			mListeners.getResponseFinished(this);
		} catch (Exception ex) {
			mListeners.getResponseFailed(this);
			Log.e(TAG, ex.getMessage());
			throw new ProtocolException(ex.getMessage());
		}
	}

	/**
	 * parse sets only id through duration; the remaining fields keep their defaults.
	 */
	public static final class AffairProgress implements Cloneable{
		public long id;
		public int sortNo;
		public String nodeName;
		public String actorName;
		public String startDate;
		public String state;
		public String duration;
		public long durationInMillis;
		public String affairId;
		public String actorAccount;
		public String taskInstanceId;
		public String multiActor;
		public String nodeStartDate;
		public String status;
		public String processedCount;
		public String processingCount;

		@Override
		public AffairProgress clone(){// 复写clone方法
			AffairProgress affairProgress = null;
			try{
				affairProgress = (AffairProgress)super.clone();
			}catch(CloneNotSupportedException e){
				e.printStackTrace();
			}
			return affairProgress;
		}

	}
}
