/*
 * Stand-in for TAF JCE's JceStruct (not served by any registry here): a struct writes its own
 * fields to the encoder.
 */
package com.qq.taf.jce;

import jce.codec.JceEncoder;

public abstract class JceStruct {
    public abstract void writeTo(JceEncoder out);
}
