/*
 * Serializable holder for a device's name, MAC text and an integer count; DeviceListAdapter
 * displays the name and MAC.
 */
package com.dorrobex.moduleSmartLock;

import java.io.Serializable;

public class DeviceItem implements Serializable
{
    private String strName;
    private int nCount;
    private String strMac;

    /**
     * strMac is not set here, so getMac returns null until setMac is called, while the name starts
     * as an empty string.
     */
    public DeviceItem()
    {
        strName = "";
        nCount = 0;
    }

    public DeviceItem(String strName, String strMac, int nCount)
    {
        this.strName = strName;
        this.strMac = strMac;
        this.nCount = nCount;
    }

    public String getName()
    {
        return strName;
    }

    public void setName(String strDevName)
    {
        this.strName = strDevName;
    }

    public int getCount()
    {
        return nCount;
    }

    public void setCount(int nCount)
    {
        this.nCount = nCount;
    }

    public String getMac()
    {
        return strMac;
    }

    public void setMac(String strDevMac)
    {
        this.strMac = strDevMac;
    }
}
