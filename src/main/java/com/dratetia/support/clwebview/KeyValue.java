/*
 * Plain holder pairing a string key with a string value.
 */
package com.dratetia.support.clwebview;

public class KeyValue {

    public String key;
    public String value;

}
