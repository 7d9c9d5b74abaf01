/*
 * Mirrors one separation task record: who created it, the task ID, type and status codes, input
 * and output file addresses, and create and finish times. It also keeps remarks, the membership
 * flag at creation, finishUid and a sort number. Every numeric field is an Integer, so any of them
 * can be null; only sortNumber is given a value, 0, by the constructor.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class WebSeparateEntity {

    private Integer id;             // ID

    private String userId;          // 用户ID

    private String taskId;          // 任务ID

    private Integer taskType;       // 任务类型

    private Integer taskStatus;     // 任务状态

    private String inputUrl;        // 原文件

    private String outputUrl;       // 生成的文件

    /**
     * createTime and finishTime are Integer here, but createTime is an int in AppSeparateEntity,
     * so copying a null from this class into it would throw on unboxing.
     */
    private Integer createTime;     // 创建时间

    private Integer finishTime;     // 完成时间

    private String taskRemarks;     // 任务备注

    private Integer isMember;       // 创建任务时的会员状态

    private String finishUid;

    private Integer sortNumber; // 排序

    /**
     * Starting sortNumber at 0 lets getSortNumber be unboxed or compared without a null check for
     * new objects; setSortNumber(null) can still put null back.
     */
    public WebSeparateEntity(){
        this.sortNumber = 0;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public Integer getFinishTime() {
        return finishTime;
    }

    public String getFinishUid() {
        return finishUid;
    }

    public Integer getId() {
        return id;
    }

    public String getInputUrl() {
        return inputUrl;
    }

    public Integer getIsMember() {
        return isMember;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public Integer getSortNumber() {
        return sortNumber;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskRemarks() {
        return taskRemarks;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public void setFinishTime(Integer finishTime) {
        this.finishTime = finishTime;
    }

    public void setFinishUid(String finishUid) {
        this.finishUid = finishUid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public void setOutputUrl(String outputUrl) {
        this.outputUrl = outputUrl;
    }

    public void setSortNumber(Integer sortNumber) {
        this.sortNumber = sortNumber;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskRemarks(String taskRemarks) {
        this.taskRemarks = taskRemarks;
    }

    /**
     * Status codes are stored as given; their meanings are not defined in this class.
     */
    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
