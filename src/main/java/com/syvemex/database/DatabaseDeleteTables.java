/*
 * Declares an empty class with no fields or methods.
 */
package com.syvemex.database;

public class DatabaseDeleteTables
{
}
