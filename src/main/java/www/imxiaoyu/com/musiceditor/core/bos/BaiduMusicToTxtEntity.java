/*
 * Gson data holder for the transcription service's JSON replies. It has getters only, no setters,
 * so its values come only from parsing. The nested classes follow the JSON nesting: each TaskInfo
 * in tasks_info carries a TaskResult, which holds the full text and a list of TaskDetailedResult
 * sentences.
 */
package www.imxiaoyu.com.musiceditor.core.bos;

import java.util.List;

/**
 * 百度音频文件转写的回答：创建任务时有 task_id，查询时有 tasks_info；出错时有 error_code。
 * 字段名与接口的 JSON 相同，由 Gson 填入。
 */
public class BaiduMusicToTxtEntity {

    private String task_id;
    /**
     * 出错时才有，否则为 null
     */
    private Integer error_code;
    /**
     * 查询结果，一个任务一项
     */
    private List<TaskInfo> tasks_info;

    public String getTask_id() {
        return task_id;
    }

    public Integer getError_code() {
        return error_code;
    }

    public List<TaskInfo> getTasks_info() {
        return tasks_info;
    }

    /**
     * 一个任务：task_status 为 "Running"、"Success" 或 "Failure"
     */
    public static class TaskInfo {
        private String task_status;
        private TaskResult task_result;

        public String getTask_status() {
            return task_status;
        }

        public TaskResult getTask_result() {
            return task_result;
        }
    }

    /**
     * 识别结果：result 为整段文字，detailed_result 为分句
     */
    public static class TaskResult {
        private List<String> result;
        private List<TaskDetailedResult> detailed_result;

        public List<String> getResult() {
            return result;
        }

        public List<TaskDetailedResult> getDetailed_result() {
            return detailed_result;
        }
    }

    /**
     * 一句：begin_time 为开始的毫秒数，res 为识别出的文字
     */
    public static class TaskDetailedResult {
        /**
         * A primitive int, so a sentence without begin_time reads as 0 rather than null.
         */
        private int begin_time;
        private List<String> res;

        public int getBegin_time() {
            return begin_time;
        }

        public List<String> getRes() {
            return res;
        }
    }
}
