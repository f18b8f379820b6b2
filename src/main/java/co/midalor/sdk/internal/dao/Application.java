package co.midalor.sdk.internal.dao;

/**
 * Entity for an application (game) known to Rave; resId points at its RESOURCES row (table APPLICATION).
 */
public class Application {

    private String uuid;
    private String name;
    private Long resId;
    private transient Resources resources;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }
}
