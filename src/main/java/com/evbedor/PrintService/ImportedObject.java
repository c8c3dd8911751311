/*
 * Contract for imported items that write themselves through an XMLOutputter.
 */
package com.evbedor.PrintService;

import java.io.IOException;

public interface ImportedObject 
{
    void output(XMLOutputter o) throws IOException;
}
