/*
 * Holds four public int counters with no logic; each stays zero until assigned.
 */
package com.renrilia.autocharge.models;

public class OrderCountBean {
    public int total;

    public int unfinish;

    public int finish;

    public int cancel;

}
