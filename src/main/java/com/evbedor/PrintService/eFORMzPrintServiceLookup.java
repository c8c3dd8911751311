/*
 * Serves as a PrintServiceLookup provider that turns each print service configuration held by
 * RTConfiguration into an eFORMzPrintService. Each lookup method first calls
 * RTConfiguration.initialize(), and services are built anew on every call, so repeated lookups
 * return distinct instances. When a security manager denies print job access, the lookups return
 * an empty array or null instead of throwing.
 */
package com.evbedor.PrintService;

import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class eFORMzPrintServiceLookup extends PrintServiceLookup
{
  public eFORMzPrintServiceLookup()
  {
    super();
  }

  /**
   * The flavor and attribute filters are only logged; every configured service is returned, in
   * configuration order, whatever they ask for.
   */
  public PrintService[] getPrintServices( DocFlavor flavor, AttributeSet attributes )
  {
    RTConfiguration.initialize();
    
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintServiceLookup:getPrintServices()" );
      RTConfiguration.logParameter( "Flavor", flavor );
      RTConfiguration.logParameter( "Attributes", attributes );
    }

    if ( isPrintAllowed() )
    {
      eFORMzPrintService printserv[];
      List configs;
      
      configs = RTConfiguration.getPrintServiceConfigurations();
      
      // Sized from the configuration list; zero configurations give an empty array.
      printserv = new eFORMzPrintService[ configs.size() ];

      for ( int i = 0; i < configs.size(); i++ )
      {
        printserv[ i ] = new eFORMzPrintService( (PrintServiceConfiguration)configs.get( i ) );

        RTConfiguration.log( "Service: " + ((PrintServiceConfiguration)configs.get( i )).getName(), LoggingLevel.verbose );
      }

      return printserv;
    }
    else
      return new PrintService[] {};
  }

  /**
   * Same body as the filtered overload above, so the two must be kept in step.
   */
  public PrintService[] getPrintServices()
  {
    RTConfiguration.initialize();

    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintServiceLookup:getPrintServices()" );

    if ( isPrintAllowed() )
    {
      eFORMzPrintService printserv[];
      List configs;
      
      configs = RTConfiguration.getPrintServiceConfigurations();
      
      printserv = new eFORMzPrintService[ configs.size() ];

      for ( int i = 0; i < configs.size(); i++ )
      {
        printserv[ i ] = new eFORMzPrintService( (PrintServiceConfiguration)configs.get( i ) );

        RTConfiguration.log( "Service: " + ((PrintServiceConfiguration)configs.get( i )).getName(), LoggingLevel.verbose );
      }

      return printserv;
    }
    else
      return new PrintService[] {};
  }

  public MultiDocPrintService[] getMultiDocPrintServices( DocFlavor[] flavors, AttributeSet attributes )
  {
    RTConfiguration.initialize();

    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintServiceLookup:getMultiDocPrintServices()" );
      RTConfiguration.logParameter( "Flavors", flavors );
      RTConfiguration.logParameter( "Attributes", attributes );
    }

    // Always empty, so no multi-document service is offered even when printing is allowed.
    return new MultiDocPrintService[] {};
  }

  public PrintService getDefaultPrintService()
  {
    RTConfiguration.initialize();

    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintServiceLookup:getDefaultPrintService()" );

    PrintService service;

    if ( isPrintAllowed() )
    {
      List configs;
      
      configs = RTConfiguration.getPrintServiceConfigurations();
    
      // The first configuration serves as the default; an empty list or denied access yields null,
      // and the instance is new, not one returned by getPrintServices.
      if ( configs.size() > 0 )
        service = new eFORMzPrintService((PrintServiceConfiguration)configs.get( 0 ) );
      else
        service = null;
    }
    else
      service = null;
    
    return service;
  }
  
  private static boolean isPrintAllowed()
  {
    SecurityManager security; 
    
    // No security manager means printing is allowed; otherwise checkPrintJobAccess decides and its
    // SecurityException becomes false.
    if ( ( security = System.getSecurityManager() ) == null )
      return true;
    else
    {
      try
      {
        security.checkPrintJobAccess();
      }
      catch ( SecurityException e )
      {
        return false;
      }

      return true;
    }    
  }
  
}
