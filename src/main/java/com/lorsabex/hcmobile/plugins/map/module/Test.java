/*
 * Holds only an empty public class, with no fields or methods.
 */
package com.lorsabex.hcmobile.plugins.map.module;

public class Test {
}
