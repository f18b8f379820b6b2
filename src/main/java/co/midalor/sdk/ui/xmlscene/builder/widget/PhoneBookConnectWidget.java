package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>Connect phone book.</p>
 */
public class PhoneBookConnectWidget extends AbsPWidgetBuilder {

    private String contactsAddedMessage;

    /**
     * Sets the message to be shown showing users have been added to friends list after phone book has been connected.
     * @param contactsAddedMessage to be shown after connecting phone book
     */
    public void setContactsAddedMessage(String contactsAddedMessage) {
        // The message is stored exactly as given. Null or empty values are accepted.
        this.contactsAddedMessage = contactsAddedMessage;
    }
}
