package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which contact field a contacts post carries, with its JSON name.
 */
public enum ContactsPostField {
    EMAILS("emails");

    private final String fieldName;

    ContactsPostField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
