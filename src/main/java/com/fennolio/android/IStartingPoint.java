package com.fennolio.android;

/**
 * A marker interface for activity subclasses.
 */
public interface IStartingPoint
{
}
