/*
 * Bean for one RESOURCES row. id stays null until ResourcesDao inserts the entity and copies the
 * assigned row id in.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity for an application's resources (images) (table RESOURCES).
 */
public class Resources {

    private Long id;
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
