/*
 * Holds two integer mode constants, valued 1 and 2.
 */
package com.evnofen.nota.common;

public class Contant {
    public final static int Mode_ImgA1 = 1;
    public final static int Mode_ImgB1 = 2;
}
