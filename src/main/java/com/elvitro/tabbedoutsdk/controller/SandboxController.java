/*
 * Serves a fixed payment card and a fixed one-item tab for sandbox mode, whose on/off flag lives
 * in UserController and is read and switched through this singleton. Every getter builds new
 * objects from the constants, so a caller can change what it receives without affecting later
 * results. The tab total, the price of its single item and the balance all come from
 * TAB_ITEM_AMOUNT, so all three stay equal at 10 USD.
 */
package com.elvitro.tabbedoutsdk.controller;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabContent;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabItem;
import com.elvitro.tabbedoutsdk.capi.request.tab.Portion;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Controller class to manage sandbox mode in the SDK.
 * In this mode a mocked payment source and a mocked tab are used.
 */
public class SandboxController {

    private static final String PAYMENT_SOURCE_FIRST_NAME = "Sandbox";
    private static final String PAYMENT_SOURCE_LAST_NAME = "Mode";
    private static final String PAYMENT_SOURCE_NICKNAME = "Sandbox";
    private static final String PAYMENT_SOURCE_ZIP_CODE = "78746";
    private static final String PAYMENT_SOURCE_PAN = "411111111111"; //Mock card number to sandbox payment source on SDK side
    private static final String PAYMENT_SOURCE_CVC = "123";
    private static final boolean PAYMENT_SOURCE_IS_PREFERRED = true;
    private static final int PAYMENT_SOURCE_EXPIRATION_MONTH = 12;
    private static final int PAYMENT_SOURCE_EXPIRATION_YEAR = 2020;
    private static final int PAYMENT_SOURCE_DATABASE_ID = 0;

    //Mock data for sandbox tab
    private static final String TAB_NATIVE_ID = "sandbox";
    private static final String TAB_CODE = "sandbox";

    private static final String TAB_ITEM_DESCRIPTION = "Sandbox Drink";
    private static final String TAB_ITEM_CURRENCY = "USD";
    private static final String TAB_ITEM_CHECK_NUMBER = "sandbox";
    private static final int TAB_ITEM_AMOUNT = 10;

    /**
     * Private so the only instance is the one created by Holder.
     */
    private SandboxController() {
    }

    /**
     * Holder is loaded on the first call, so the instance is created lazily, and the JVM's class
     * initialization makes that creation happen once even under concurrent calls.
     */
    public static SandboxController getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isActive() {
        return UserController.getInstance().isSandboxMode();
    }

    /**
     * The new flag is stored before sign-out, and sign-out runs even when the mode does not
     * change, so every call ends the current user session.
     */
    public void switchMode(boolean mode) {
        UserController.getInstance().setSandboxMode(mode);
        UserController.getInstance().signOutCurrentUser(null);
    }

    /**
     * Builds a new USER-type card from the constants on every call, marked as the preferred card.
     */
    private PaymentSource buildSandboxPaymentSource() {
        PaymentSource paymentSource = new PaymentSource();
        paymentSource.setCvc(PAYMENT_SOURCE_CVC);
        paymentSource.setDatabaseID(PAYMENT_SOURCE_DATABASE_ID);
        paymentSource.setExpirationMonth(PAYMENT_SOURCE_EXPIRATION_MONTH);
        paymentSource.setExpirationYear(PAYMENT_SOURCE_EXPIRATION_YEAR);
        paymentSource.setFirstName(PAYMENT_SOURCE_FIRST_NAME);
        paymentSource.setLastName(PAYMENT_SOURCE_LAST_NAME);
        paymentSource.setNickname(PAYMENT_SOURCE_NICKNAME);
        paymentSource.setPreferredCard(PAYMENT_SOURCE_IS_PREFERRED);
        paymentSource.setZipCode(PAYMENT_SOURCE_ZIP_CODE);
        paymentSource.setPan(PAYMENT_SOURCE_PAN);
        paymentSource.setSourceType(PaymentSourceType.USER);
        return paymentSource;
    }

    public PaymentSource getPreferredPaymentSource() {
        return buildSandboxPaymentSource();
    }

    public List<PaymentSource> getPaymentSources() {
        // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds one
        // freshly built sandbox card, so the list always holds exactly one element.
        return new ArrayList<PaymentSource>() {{
            add(getPreferredPaymentSource());
        }};
    }

    public TabContent getTabContent() {
        TabContent sandboxTabContent = new TabContent();

        //set the quantity to 1
        int tabQuantity = 1;

        //Set the tab amount to what we display as tab balance
        TabAmount tabAmount = new TabAmount();
        // new BigDecimal(10) is exact, giving an amount of 10 with scale 0.
        tabAmount.setAmount(new BigDecimal(TAB_ITEM_AMOUNT));
        tabAmount.setCurrency(TAB_ITEM_CURRENCY);

        //Build tab item with mocked data
        TabItem[] tabItems = new TabItem[tabQuantity];
        // The array has tabQuantity (1) slots, so index 0 is its only item.
        tabItems[0] = new TabItem();
        tabItems[0].setDescription(TAB_ITEM_DESCRIPTION);
        // Quantity is sent as text, so 1 becomes "1".
        tabItems[0].setQuantity(tabQuantity + "");
        tabItems[0].setPrice(tabAmount);

        //Finally set TabItems [] array, CheckTotal and checkNumber to TabContent object
        sandboxTabContent.setItems(tabItems);
        // The same TabAmount instance is both the item price and the check total, so a change to
        // one shows in the other.
        sandboxTabContent.setCheckTotal(tabAmount);
        sandboxTabContent.setCheckNumber(TAB_ITEM_CHECK_NUMBER);

        return sandboxTabContent;
    }

    /**
     * Returns balance for sandbox tab.
     *
     * @return Portion with hard coded balance value
     */
    public Portion getTabBalance() {
        Portion sandboxTabBalance = new Portion();
        // The balance is the string "10", matching the amount in getTabContent.
        sandboxTabBalance.setAmount(TAB_ITEM_AMOUNT + "");
        return sandboxTabBalance;
    }

    public String getTabCode() {
        return TAB_CODE;
    }

    public String getTabNativeId() {
        return TAB_NATIVE_ID;
    }

    public String generateTabEventUUID() {
        // Returns a new random (version 4) UUID on each call, so two events in practice never
        // share an ID.
        return UUID.randomUUID().toString();
    }

    private static class Holder {
        private static final SandboxController INSTANCE = new SandboxController();
    }
}
