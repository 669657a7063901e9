// Stand-in for LeanCloud's AVCallback: subclasses get their answer in internalDone0.
package com.avos.avoscloud;

public abstract class AVCallback<T> {
    public void internalDone(T t, AVException e) {
        internalDone0(t, e);
    }

    protected abstract void internalDone0(T t, AVException e);
}
