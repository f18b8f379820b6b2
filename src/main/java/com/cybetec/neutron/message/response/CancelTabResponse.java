package com.cybetec.neutron.message.response;

/**
 * Only the outer code and message: 0, or e.g. 112 with "Items on tab".
 */
public class CancelTabResponse extends ResponseDataAdapter {
}
