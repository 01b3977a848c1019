/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package com.teltelin.client.utils;

public class CookieSyncHelper {
}
