/*
 * Plain holder of public mutable fields: a flag, two ints and two date strings.
 */
package com.dorrobex.module;

public class LockTemp {
    public boolean isAddFinger;
    public int fingerIndex;
    public int step;
    public String startDate, endDate;
    public void clear(){
    }
}
