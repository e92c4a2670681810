/*
 * Declares a public class with no fields, constructors or methods.
 */
package net.talbera.android.psdx.app.extra.support;

public class Settings
{
}
