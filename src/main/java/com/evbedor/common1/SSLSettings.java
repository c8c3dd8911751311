/*
 * Declares an empty public class with no fields or methods.
 */
package com.evbedor.common1;

public class SSLSettings {
}
