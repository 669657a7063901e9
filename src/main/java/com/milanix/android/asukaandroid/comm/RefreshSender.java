package com.milanix.android.asukaandroid.comm;

import java.util.Observable;

public class RefreshSender extends  Observable {

    private  static  RefreshSender instances;

    /**
     * Shared instance, created on first use.
     */
    public static RefreshSender getInstances(){
        if(instances== null){
            instances  = new RefreshSender();
        }
        return instances;
    }

    public void sendMessage(String msg){
        // notifyObservers delivers nothing unless setChanged was called first.
        setChanged();
        notifyObservers(msg);
    }
}
