/*
 * Plain holder grouping a list of records, a base reading and a count.
 */
package com.alterel.cpu.temp.model;

import java.util.List;

public class TempHistory {
    public List records;
    public TempReading baseRecord;
    public int count;
    public TempHistory() {
    }
}
