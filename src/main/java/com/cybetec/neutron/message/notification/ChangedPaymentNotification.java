/*
 * Marker for a changed_payment notification that carries no fields.
 */
package com.cybetec.neutron.message.notification;

public class ChangedPaymentNotification {
}
