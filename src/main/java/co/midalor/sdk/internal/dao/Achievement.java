/*
 * Mutable bean for one achievement row. Its fields map to the KEY, NAME, DESCRIPTION and UNLOCKED
 * columns through AchievementDao, and any of them may be null.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity for a Rave achievement (table ACHIEVEMENT).
 */
public class Achievement {

    private String key;
    private String name;
    private String description;
    /**
     * Null when the UNLOCKED column is NULL, otherwise stored as 1 or 0.
     */
    private Boolean unlocked;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }
}
