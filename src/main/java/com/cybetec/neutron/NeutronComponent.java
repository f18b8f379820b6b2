/*
 * Entry point of the dependency graph; neutron() returns a Neutron built from NeutronModule.
 */
package com.cybetec.neutron;

public interface NeutronComponent {
    Neutron neutron();
}
