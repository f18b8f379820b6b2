/*
 * Checked exception that NaclChain throws while parsing, carrying a message and a Reason value
 * that says which check on the chain failed.
 */
package com.cybetec.neutron.keys;

public class InvalidChainException extends Exception {

    private Reason reason;

    public static enum Reason {
        InvalidChainLength,
        NonterminatedString,
        InvalidSubject,
        SignatureFailed,
        RuleValidation,
        InvalidKeySize,
        MissingSubject,
        ChildCannotBeNull,
        ParentMustBeOlderThanChild
    }

    public InvalidChainException(String detailMessage, Reason reason) {
        super(detailMessage);

        this.reason = reason;
    }
}
