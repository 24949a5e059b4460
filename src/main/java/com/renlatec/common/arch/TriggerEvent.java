package com.renlatec.common.arch;

//Trigger event is like Event but it's constructor default event constructor to true
public class TriggerEvent extends Event<Boolean> {
    public static TriggerEvent off() {
        return new TriggerEvent(false);
    }

    public static TriggerEvent on() {
        return new TriggerEvent(true);
    }

    /**
     * The default instance is pending with true, so its first handle() returns true.
     */
    public TriggerEvent() {
        this(true);
    }

    public TriggerEvent(Boolean init) {
        super(init);
    }

    @Override
    public synchronized Boolean handle() {
       Boolean b = super.handle();

       if(b == null) {
           return false;
       }
       else {
           return b;
       }
    }

    public void trigger() {
        //sets value to be true and the flag dirty
        set(true);
    }
}
