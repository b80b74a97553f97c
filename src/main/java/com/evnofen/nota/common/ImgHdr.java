/*
 * Plain holder of four public fields: a four-byte uid, a type character, a version and a length.
 */
package com.evnofen.nota.common;

public class ImgHdr {
    public byte[] uid = new byte[4];
    public Character imgType;
    public short ver;
    public int len;
}
