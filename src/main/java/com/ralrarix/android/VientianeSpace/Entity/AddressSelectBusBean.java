/*
 * Groups one selected address's id, name, consignee and mobile into a single field holder.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class AddressSelectBusBean {
    public String address_id;
    public String address_name;
    public String consignee;
    public String mobile;
}
