/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.velmelor.network;

public class NetworkInfo {
}
