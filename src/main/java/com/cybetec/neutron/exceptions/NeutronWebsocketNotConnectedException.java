package com.cybetec.neutron.exceptions;

/**
 * Thrown when the underlying websocket connection is not yet connected.
 */
public class NeutronWebsocketNotConnectedException extends Exception {
}
