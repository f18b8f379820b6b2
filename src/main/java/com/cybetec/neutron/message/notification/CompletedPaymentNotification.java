/*
 * Fieldless completed_payment notification; it has no equals override, so instances compare by
 * identity.
 */
package com.cybetec.neutron.message.notification;

public class CompletedPaymentNotification {
}
