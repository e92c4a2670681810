/*
 * Declares an abstract class with no members, taken as ReportHelper.apply's parameter.
 */
package net.talbera.android.psdx.app.extra.support;

public abstract class Action
{
}
