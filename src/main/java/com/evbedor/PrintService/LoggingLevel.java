/*
 * Names the two detail settings, verbose and minimum, that LoggingConfiguration reads from its
 * Level attribute.
 */
package com.evbedor.PrintService;

public enum LoggingLevel 
{
	verbose,
	minimum
}
