/*
 * Pairs a Content with a lossless flag; both are plain fields read and set through accessors
 * without checks.
 */
package www.imxiaoyu.com.musiceditor.common.util;

class FlacHeader {

    // 具体信息
    private Content content;

    // 是否无损
    private boolean isLossless;

    public Content getContent() {
        return content;
    }

    public boolean getIsLossless() {
        return isLossless;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setIsLossless(boolean isLossless) {
        this.isLossless = isLossless;
    }
}
