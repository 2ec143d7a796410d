/*
 * Empty public class with no members, fields or behavior.
 */
package com.dormelio.studio.tools;

public class UiSolutions {
}
