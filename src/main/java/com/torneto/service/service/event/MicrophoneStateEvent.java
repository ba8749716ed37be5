/*
 * Event holding a single open flag for the microphone, set by the constructor and still changeable
 * afterwards.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

public class MicrophoneStateEvent extends ServiceEvent {
    private boolean open;

    /**
     * The happen argument becomes the open flag.
     */
    public MicrophoneStateEvent(boolean happen) {
        setOpen(happen);
    }


    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
