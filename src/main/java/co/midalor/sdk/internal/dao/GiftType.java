package co.midalor.sdk.internal.dao;

/**
 * Entity for a gift type of the application (table GIFT_TYPE).
 */
public class GiftType {

    private String key;
    private String name;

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
}
