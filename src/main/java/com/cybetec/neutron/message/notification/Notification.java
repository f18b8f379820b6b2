/*
 * Top-level envelope for incoming notifications. Gson maps each known JSON key, such as opened_tab
 * or closed_tab, to its own typed field, and any key absent from the JSON leaves its field null.
 * equals compares all seven parts pairwise, while hashCode folds in six of them.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;

public class Notification {

    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        if (closedTab != null ? !closedTab.equals(that.closedTab) : that.closedTab != null)
            return false;
        // CompletedPaymentNotification and ChangedPaymentNotification inherit Object.equals, so
        // these two parts match only when both are null or both hold the same instance.
        if (completedPayment != null ? !completedPayment.equals(that.completedPayment) : that.completedPayment != null)
            return false;
        if (joinedTab != null ? !joinedTab.equals(that.joinedTab) : that.joinedTab != null)
            return false;
        if (openedTab != null ? !openedTab.equals(that.openedTab) : that.openedTab != null)
            return false;
        if (paidTab != null ? !paidTab.equals(that.paidTab) : that.paidTab != null)
            return false;
        if (changedPayment != null ? !changedPayment.equals(that.changedPayment) : that.changedPayment != null)
            return false;
        if (updatedTab != null ? !updatedTab.equals(that.updatedTab) : that.updatedTab != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds fields in the order opened, joined, updated, paid, completed, closed, and
        // reordering changes every hash. Equal notifications still hash alike because the one
        // field left out, changedPayment, is also checked by equals.
        int result = openedTab != null ? openedTab.hashCode() : 0;
        result = 31 * result + (joinedTab != null ? joinedTab.hashCode() : 0);
        result = 31 * result + (updatedTab != null ? updatedTab.hashCode() : 0);
        result = 31 * result + (paidTab != null ? paidTab.hashCode() : 0);
        result = 31 * result + (completedPayment != null ? completedPayment.hashCode() : 0);
        result = 31 * result + (closedTab != null ? closedTab.hashCode() : 0);
        return result;
    }
    //endregion

    @SerializedName("opened_tab")
    private OpenedTabNotification openedTab;

    @SerializedName("joined_tab")
    private JoinedTabNotification joinedTab;

    @SerializedName("updated_tab")
    private UpdatedTabNotification updatedTab;

    @SerializedName("paid_tab")
    private PaidTabNotification paidTab;

    @SerializedName("completed_payment")
    private CompletedPaymentNotification completedPayment;

    @SerializedName("changed_payment")
    private ChangedPaymentNotification changedPayment;

    @SerializedName("closed_tab")
    private ClosedTabNotification closedTab;
}
