/*
 * Holds one pending workflow affair as serializable public fields with paging counters, and
 * derives the allowed actions from taskType and two string flags. Entrust, rollback and refuse
 * share one rule: they are allowed for any taskType other than TASK_TYPE_NONE, TASK_TYPE_CC and
 * TASK_TYPE_START. Transact is also allowed for TASK_TYPE_START. Delete and terminate are allowed
 * only for TASK_TYPE_START, and only when deleteFlag or haltFlag, respectively, is "1". Example:
 * taskType 3 with deleteFlag "1" and haltFlag "0" allows transact and delete, but not entrust,
 * rollback, refuse or terminate.
 */
package com.zalletia.saas.net;

import java.io.Serializable;

/**
 * 待办事务列表数据
 *
 */
public class PendingAffairInfo implements Serializable {

	/**
	 * taskType is compared only against these values, so a value outside them, such as 4, passes
	 * every check that TASK_TYPE_DIRECT passes.
	 */
	public static final int TASK_TYPE_NONE = 0;
	public static final int TASK_TYPE_DIRECT = 1;
	public static final int TASK_TYPE_CC = 2;
	public static final int TASK_TYPE_START = 3;

	public static final int LEVEL_IMPORTANT = 1;
	public static final int LEVEL_NORMAL = 2;
	public static final int LEVEL_LOW = 3;

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	public long id;
	public int statusId;
	public String number = "";
	public String parentWorkFlowCtgName; // 父流程名称：发文管理
	public String name; // 标题、事务名称：“发一份拟紧急发文”
	public String timeOut = ""; // 超时时间：“30天7小时59分”、“24小时”
	public String nodeId = ""; // 当前所在的节点：“开始节点”、“最后打印节点”
	public String node = ""; // 当前所在的节点：“开始节点”、“最后打印节点”
	public int status = 0; // 状态id，-1为查询所有的状态
	public String creatorName = "";// 创建人员的名称，代表发起人姓名
	public String creatorDate = "";// 代表发起时间
	public String requiredFieldsFlag = "0";// 是否是必填项，1为必填，0为不必填
	public String entrustFlag = "0";
	public String workFlowCtgName; // 流程目录名称，所属分类\所属流程：系统管理
	public String workFlowCtgId; // 流程目录Id，流程所属的目录Id：1
	public int level; // 优先级：重要1、普通2、低3
	public long durationInMillis;// 用于超时高亮后重新绑定数据鉴别
	public String duration;// 表示运行的时间间隔：“10天10时”、“2小时”
	public String version;
	public String subscrType;
	public String processId;
	public String creatorTime;
	public String receiverTime;
	public String remark;
	public String maxFileSize;
	public String allowSpecialRemark;// 是否允许批注（0否，1是）：1
	public String mustUploadAttach;// 是否必须上传附件（0为不传，1为必传）：1
	public String attachCount;// 上传的附件数目限定
	public String uploadFlag;

	public String taskInstanceId;

	public boolean cuibanFlag = false;

	public String requiredStartRemark;// 是否必须填写发起人附言(0否，1是，默认1)

	public int sortStatus;// 当前节点的状态(0待办，1已办，2办理中)
	/**
	 * canEntrust and canTransact do not read these two flags; they decide from taskType alone.
	 */
	public boolean taskType_Entrust = true;// 是否允许转办
	public boolean taskType_Transact = true;// 是否允许直接办理
	public String backFlag;
	public String agreeFlag;
	public String refuseFlag;
	public String recallFlag;// 是否允许撤销流程（0否，1是，默认0）
	public String specialMemo = "";

	public String userId;
	// 指时间字段
	public String keyFieldMemo1 = "";
	// 指人员字段
	public String keyFieldMemo2 = "";
	public String accountName;

	public String actorFlag;

	public boolean isNew;

	/** 是否阅读：阅读后children.put("isRead", "1");//0 标题未读 1 标题已读 2 标题失效 3 标题可订阅 */
	public int isRead = 0;
	// 0不是会签，1是会签，2按自定义顺序执行
	public String multiActorFlag = "0";

	// 0 正常，1是表示为会签已经打回，如果为1不显示撤销按钮
	public String notAgreeFlag = "0";

	// 0 正常，1代表正常审批回退,现在为了下载使用
	public String diffAgreeFlag = "0";

	/**
	 * Holds one of the TASK_TYPE_ constants. Its default of 0 equals TASK_TYPE_NONE, so a fresh
	 * object allows no action.
	 */
	public int taskType;// 表示待办节点的类型
	/**
	 * 0待发 1在途 2已办 3待办监控(别名叫已发)注意：这里的已发并非发文中的已发事务；
	 * 而是我的办理中为参与过，待办监控表示流程我创建我不参与，这里的已办数目和我的办理中已经办数目一致
	 *
	 */
	public int affairType;

	public int isShow;
	// 表示流程当前表的id
	public String processInstanceId = "";

	/**
	 * 是否是我发起的流程
	 */
	public boolean isMysend = false;

	public String nodeStartDate;// 待发事务当前节点的开始时间

	public String steps; // 签批步骤

	public int forewarntimes;// 提醒时间的数量

    /**
     * Compared with "1".equals, so any other value, including null, means not allowed.
     */
    public String haltFlag = "0";// 是否允许终止流程（0否，1是，默认0）
    public String deleteFlag = "0";// 是否允许删除代发流程（0否，1是，默认0）

	public String titleStatus = "";

	/**
	 * 最后状态修改的时间
	 */
	public String updateTime = "";

	/**
	 * 系统标志：“1”为产品,“0”,为非产品
	 */
	public String sysTag = "0";

	/**
	 * 地区名称
	 */
	public String addressName = "";

	/**
	 * 地区定位
	 */
	public String addressLoc = "";

	/**
	 * 当前页
	 */
	public int mPageNum; // 当前页
	public int mPageCount;// 共有多少页
	public int mDataCount; // 共有多少条数据

	/**
	 * 权限判断
	 */
	public boolean canEntrust() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE || taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	public boolean canTransact() {
		if (taskType == TASK_TYPE_NONE || taskType == TASK_TYPE_CC) {
			return false;
		}
		return true;
	}

	public boolean canRollback() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE || taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	public boolean canRefuse() {
		if (taskType == TASK_TYPE_CC || taskType == TASK_TYPE_NONE || taskType == TASK_TYPE_START) {
			return false;
		}
		return true;
	}

	public boolean canDelete() {
		if (taskType == TASK_TYPE_START && "1".equals(deleteFlag)) {
			return true;
		}
		return false;
	}

	public boolean canTerminate() {
		if (taskType == TASK_TYPE_START && "1".equals(haltFlag)) {
			return true;
		}
		return false;
	}

}
