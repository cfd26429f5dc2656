package com.alterel.cpu.temp.model;

/**
 * One temperature, in degrees.
 */
public class TempReading {
    /**
     * Stays 0 until a reader sets it; the class does no conversion.
     */
    public float temperature;
}
