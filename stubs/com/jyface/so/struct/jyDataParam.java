/*
 * Stand-in for the jyface engine's data holder (com.jyface.so.struct.jyDataParam, part of the jyface liveness
 * engine that cannot be had): JYManager.getPicDataArray fills DataBuf with the detection packet.
 */
package com.jyface.so.struct;

public class jyDataParam {
    public byte[] DataBuf;
}
