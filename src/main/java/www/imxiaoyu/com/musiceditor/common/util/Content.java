/*
 * Plain holder of audio stream properties: bitrate, channel count, an info string, length as a
 * double, sampling rate, a type string and a variable-bitrate flag. It is package-private and held
 * by FlacHeader. Each field has only a getter and a setter, with no checks, so values are whatever
 * the filler sets.
 */
package www.imxiaoyu.com.musiceditor.common.util;

/**
 * 其他信息
 */
class Content {

    // 比特率
    private int BITRATE;

    // 通道数
    private int CHANNB;

    // 信息
    private String INFOS;

    // 时长
    private double LENGTH;

    // 采样率
    private int SAMPLING;

    // 类型
    private String TYPE;

    // 是否变比特率
    private boolean VBR;

    public int getBITRATE() {
        return BITRATE;
    }

    public int getCHANNB() {
        return CHANNB;
    }

    public String getINFOS() {
        return INFOS;
    }

    public double getLENGTH() {
        return LENGTH;
    }

    public int getSAMPLING() {
        return SAMPLING;
    }

    public String getTYPE() {
        return TYPE;
    }

    public boolean getVBR() {
        return VBR;
    }

    public void setBITRATE(int BITRATE) {
        this.BITRATE = BITRATE;
    }

    public void setCHANNB(int CHANNB) {
        this.CHANNB = CHANNB;
    }

    public void setINFOS(String INFOS) {
        this.INFOS = INFOS;
    }

    public void setLENGTH(double LENGTH) {
        this.LENGTH = LENGTH;
    }

    public void setSAMPLING(int SAMPLING) {
        this.SAMPLING = SAMPLING;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public void setVBR(boolean VBR) {
        this.VBR = VBR;
    }


}
