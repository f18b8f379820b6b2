package com.cybetec.neutron.message.command;

/**
 * This interface is here to provide compile-time type checking that Commands will be passed
 */
public interface Command {
}
