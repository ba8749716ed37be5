package com.torneto.service.service.data;

/**
 * Reply data of setMachine, bindDevice, shareMachine and addMaintain: the machine's id.
 */
public class SetMachineData {
    private String id;

    public String getId() {
        return id;
    }
}
