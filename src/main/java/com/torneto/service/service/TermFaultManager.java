/*
 * Keeps the current terminal faults in a concurrent map keyed by fault byte, so adds, removals and
 * reads can come from different threads. Codes that TermFault does not know are dropped on add.
 * Adding a known code twice leaves one entry.
 */
package com.torneto.service.service;

import com.torneto.service.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TermFaultManager {

    private Map<Byte, TermFault> map = new ConcurrentHashMap<Byte, TermFault>();

    public void addFault(byte fault) {
        TermFault faultEnum = TermFault.typeToTermFault(fault);
        if (faultEnum != null) {
            map.put(fault, faultEnum);
        }
    }

    public void removeFault(byte fault) {
        map.remove(fault);
    }

    public void removeAllFault() {
        map.clear();
        Logger.log("term disconnect, remove all fault");
    }

    public boolean hasFault(TermFault fault) {
        // Searches values, not keys; since each code holds at most one entry, this matches a key
        // lookup on fault.getType().
        return map.containsValue(fault);
    }

    public TermFault[] getAllFaults() {
        Set<Map.Entry<Byte, TermFault>> set = map.entrySet();
        List<TermFault> all = new ArrayList<TermFault>();
        for (Map.Entry<Byte, TermFault> e : set) {
            all.add(e.getValue());
        }
        // Returns a new array in the map's iteration order, and an empty array when no faults are
        // held.
        return all.toArray(new TermFault[0]);
    }

    private void printState() {
        Logger.log("All faults:%s", Arrays.toString(getAllFaults()));
        Logger.log("tf card has fault:%s", hasFault(TermFault.TF_CARD));
    }

    public static void test() {
        TermFaultManager ftm = new TermFaultManager();
        ftm.addFault(TermFault.TF_CARD.getType());
        ftm.printState();
        ftm.removeFault(TermFault.TF_CARD.getType());
        ftm.printState();
    }
}
