/*
 * Holds one ad entry with an ID, app name, ad type, link and image address.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

public class MusicAdUrl {
    private Integer id;

    private String appName;

    private String adType;

    private String adUrl;

    private String adImg;
    
    public MusicAdUrl() {
		super();
	}

	/**
	 * Stores the arguments exactly as given, while the string setters trim spaces, so a value
	 * built here can keep surrounding whitespace that the setters would remove.
	 */
	public MusicAdUrl(Integer id, String appName, String adType, String adUrl, String adImg) {
		super();
		this.id = id;
		this.appName = appName;
		this.adType = adType;
		this.adUrl = adUrl;
		this.adImg = adImg;
	}

	public String getAdImg() {
        return adImg;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAppName() {
        return appName;
    }

    public Integer getId() {
        return id;
    }

    public void setAdImg(String adImg) {
        // Null passes through unchanged; any other value is stored trimmed, so "  a.png " becomes
        // "a.png".
        this.adImg = adImg == null ? null : adImg.trim();
    }

    public void setAdType(String adType) {
        this.adType = adType == null ? null : adType.trim();
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl == null ? null : adUrl.trim();
    }

    public void setAppName(String appName) {
        this.appName = appName == null ? null : appName.trim();
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
