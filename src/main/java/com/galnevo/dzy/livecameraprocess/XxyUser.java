/*
 * Declares an empty class with no fields or methods.
 */
package com.galnevo.dzy.livecameraprocess;

public class XxyUser {
}
