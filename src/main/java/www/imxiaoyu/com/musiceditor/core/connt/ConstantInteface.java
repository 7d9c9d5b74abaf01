package www.imxiaoyu.com.musiceditor.core.connt;

/**
 * 常量接口，MyCache 实现它；目前没有常量
 */
public interface ConstantInteface {
}
