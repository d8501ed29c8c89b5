// Stand-in for a settable setting of the Datalogic decoding SDK's configuration groups (device only).
package com.datalogic.decode.configuration;

public class Property<T> {
    private T mValue;

    public Property(T value) {
        mValue = value;
    }

    public void set(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }
}
