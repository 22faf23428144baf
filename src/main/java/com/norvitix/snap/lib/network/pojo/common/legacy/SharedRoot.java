/*
 * Wraps a payload with a status holder. The System part always exists and starts with Status 0,
 * while Data is whatever object the subclass passes to the constructor and cannot be replaced
 * afterwards.
 */
package com.norvitix.snap.lib.network.pojo.common.legacy;

/**
 * The legacy "Root" envelope: System[0] (the API status) and Data[0], here a single object.
 */
public class SharedRoot<T> {
    private final SystemInfo System = new SystemInfo();
    private final T Data;

    public SharedRoot(T data) {
        this.Data = data;
    }

    public SystemInfo getSystem() {
        return System;
    }

    public T getData() {
        return Data;
    }

    public static class SystemInfo {
        /**
         * Stays 0 until setStatus is called.
         */
        private int Status;

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            this.Status = status;
        }
    }
}
