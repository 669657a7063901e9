package com.milanix.android.asukaandroid.base;

import java.io.Serializable;

/**
 * Serializable base class with a public no-argument constructor.
 */
public class Entity implements Serializable {

    public Entity(){}

}
