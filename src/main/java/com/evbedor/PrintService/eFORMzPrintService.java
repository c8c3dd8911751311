/*
 * Presents one configured output destination as a Java stream print service that accepts
 * service-formatted Printable and Pageable documents, always reports itself idle and accepting
 * jobs, and advertises a fixed set of attribute categories, defaults and allowed values. Attribute
 * queries dispatch on the category class through if-chains in getSupportedAttributeCategories,
 * isAttributeCategorySupported, getDefaultAttributeValue and getSupportedAttributeValues, so a new
 * category has to be added to each of them. isAttributeValueSupported interprets whatever shape
 * getSupportedAttributeValues returns. createPrintJob binds a new eFORMzPrintJob to this service,
 * and createOutput turns the configured directory and file name into an open file stream.
 */
package com.evbedor.PrintService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterMakeAndModel;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.event.PrintServiceAttributeListener;

/**
 * As a StreamPrintService subclass it must supply getOutputFormat; the stream handed to the
 * superclass is an in-memory buffer created in the constructor.
 */
public class eFORMzPrintService extends StreamPrintService
{
  /**
   * Returned as is by getSupportedDocFlavors; isDocFlavorSupported compares against the same two
   * constants directly instead of reading this array, so both places must change together.
   */
  private static final DocFlavor[] supportedFlavors = {
      DocFlavor.SERVICE_FORMATTED.PRINTABLE,
      DocFlavor.SERVICE_FORMATTED.PAGEABLE
  };

  /**
   * Returned for both the Media and MediaSizeName categories; isAttributeValueSupported scans it
   * with equals, so a requested size absent from this array is reported unsupported.
   */
  private static final MediaSizeName[] supportedMediaSizes = {
      MediaSizeName.NA_LETTER,
      MediaSizeName.NA_LEGAL,
      MediaSizeName.EXECUTIVE,
      MediaSizeName.LEDGER,
      MediaSizeName.FOLIO,
      MediaSizeName.INVOICE,
      MediaSizeName.NA_5X7,
      MediaSizeName.NA_8X10,
      MediaSizeName.QUARTO,
      MediaSizeName.TABLOID,
      MediaSizeName.MONARCH_ENVELOPE,
      MediaSizeName.NA_10X13_ENVELOPE,
      MediaSizeName.NA_10X14_ENVELOPE,
      MediaSizeName.NA_10X15_ENVELOPE,
      MediaSizeName.NA_6X9_ENVELOPE,
      MediaSizeName.NA_7X9_ENVELOPE,
      MediaSizeName.NA_9X11_ENVELOPE,
      MediaSizeName.NA_9X12_ENVELOPE,
      MediaSizeName.NA_NUMBER_10_ENVELOPE,
      MediaSizeName.NA_NUMBER_11_ENVELOPE,
      MediaSizeName.NA_NUMBER_12_ENVELOPE,
      MediaSizeName.NA_NUMBER_14_ENVELOPE,
      MediaSizeName.NA_NUMBER_9_ENVELOPE,
      MediaSizeName.PERSONAL_ENVELOPE,

      MediaSizeName.ISO_A0,
      MediaSizeName.ISO_A1,
      MediaSizeName.ISO_A2,
      MediaSizeName.ISO_A3,
      MediaSizeName.ISO_A4,
      MediaSizeName.ISO_A5,
      MediaSizeName.ISO_A6,
      MediaSizeName.ISO_A7,
      MediaSizeName.ISO_A8,
      MediaSizeName.ISO_A9,
      MediaSizeName.ISO_A10,
      MediaSizeName.ISO_B0,
      MediaSizeName.ISO_B1,
      MediaSizeName.ISO_B2,
      MediaSizeName.ISO_B3,
      MediaSizeName.ISO_B4,
      MediaSizeName.ISO_B5,
      MediaSizeName.ISO_B6,
      MediaSizeName.ISO_B7,
      MediaSizeName.ISO_B8,
      MediaSizeName.ISO_B9,
      MediaSizeName.ISO_B10,
      MediaSizeName.ISO_C0,
      MediaSizeName.ISO_C1,
      MediaSizeName.ISO_C2,
      MediaSizeName.ISO_C3,
      MediaSizeName.ISO_C4,
      MediaSizeName.ISO_C5,
      MediaSizeName.ISO_C6,
      MediaSizeName.ISO_DESIGNATED_LONG,

      MediaSizeName.A,
      MediaSizeName.B,
      MediaSizeName.C,
      MediaSizeName.D,
      MediaSizeName.E,
      MediaSizeName.ITALY_ENVELOPE,

      MediaSizeName.JIS_B0,
      MediaSizeName.JIS_B1,
      MediaSizeName.JIS_B2,
      MediaSizeName.JIS_B3,
      MediaSizeName.JIS_B4,
      MediaSizeName.JIS_B5,
      MediaSizeName.JIS_B6,
      MediaSizeName.JIS_B7,
      MediaSizeName.JIS_B8,
      MediaSizeName.JIS_B9,
      MediaSizeName.JIS_B10,

      MediaSizeName.JAPANESE_DOUBLE_POSTCARD,
      MediaSizeName.JAPANESE_POSTCARD };
  
  /**
   * Only these two orientations pass isAttributeValueSupported; reverse orientations fail the
   * scan.
   */
  private static final OrientationRequested[] supportedOrientations = {
      OrientationRequested.PORTRAIT,
      OrientationRequested.LANDSCAPE };
  
  /**
   * Allowed chromaticities; the default chosen in getDefaultAttributeValue is MONOCHROME.
   */
  private static final Chromaticity[] supportedChromaticities = {
      Chromaticity.MONOCHROME,
      Chromaticity.COLOR };
  
  /**
   * Allowed media names for the MediaName category, including the NA_LETTER_WHITE default.
   */
  private static final MediaName[] supportedMediaNames = {
      MediaName.ISO_A4_TRANSPARENT,
      MediaName.ISO_A4_WHITE,
      MediaName.NA_LETTER_TRANSPARENT,
      MediaName.NA_LETTER_WHITE };
  
  /**
   * Allowed print qualities; HIGH is the default given by getDefaultAttributeValue.
   */
  private static final PrintQuality[] supportedQualities = {
      PrintQuality.DRAFT,
      PrintQuality.NORMAL,
      PrintQuality.HIGH };
  
  /**
   * Supplies the service name, output directory and file name; set once in the constructor and
   * read by getName and createOutput.
   */
  private PrintServiceConfiguration config;

  /**
   * Registered attribute listeners, kept free of duplicates by addPrintServiceAttributeListener;
   * both methods that change it are synchronized on this service.
   */
  private List listeners = new ArrayList( 1 );

  /**
   * Protected, so instances are made by eFORMzPrintServiceLookup or other classes of this package;
   * the new ByteArrayOutputStream only satisfies the StreamPrintService constructor and no other
   * reference to it is kept here.
   */
  protected eFORMzPrintService( PrintServiceConfiguration config )
  {
    super( new ByteArrayOutputStream() );

    this.config = config;
  }

  public PrintServiceConfiguration getPSCfg()
  {
    return this.config;
  }
  
  /**
   * The configured name doubles as the PrinterName attribute and as toString, so anything listing
   * services shows this name.
   */
  public String getName()
  {
    return config.getName();
  }

  public String toString()
  {
    return getName();
  }
  
  /**
   * Create Job Output
   */
  public OutputFileInfo createOutput() throws FileNotFoundException 
  {
    // Output location is derived in three steps: resolve the directory, make sure it exists, then
    // resolve the file name inside it.
    File file;
    String fileName;
    
    file = new File( config.getDirectory() );
    // A relative configured directory is resolved against RTConfiguration's default directory; an
    // absolute one is used unchanged.
    if ( !file.isAbsolute() )
      file = new File( Utilities.fullFileName( RTConfiguration.getDefaultDirectory(), config.getDirectory() ) );
    
    // Creating missing directories first keeps the FileOutputStream below from failing on an
    // absent parent folder.
    Utilities.createDirectories( file.getAbsolutePath() );

    fileName = Utilities.resolveFileName( file, config.getFileName() );

    // The stream is opened on the resolved name plus ".hld", so a resolved name out/job1 is
    // written as out/job1.hld while OutputFileInfo keeps out/job1; an unwritable path throws
    // FileNotFoundException.
    return new OutputFileInfo( fileName, new FileOutputStream( fileName + ".hld" ) );
  }

  /**
   * Wraps createOutput for callers that cannot handle the checked exception: the failure is logged
   * and null returned, so callers must test for null.
   */
  public OutputFileInfo getOutputFileInfo()
  {
    try
    {
      return createOutput();
    }
    catch ( FileNotFoundException e )
    {
      RTConfiguration.logException( e );
      return null;
    }
  }
  
  /**
   * Each call builds a fresh job bound to this service; the service itself keeps no job state.
   */
  public DocPrintJob createPrintJob()
  {
    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintService:createPrintJob()" );

    return new eFORMzPrintJob( this );
  }

  public synchronized void addPrintServiceAttributeListener( PrintServiceAttributeListener listener )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:addPrintServiceAttributeListener()" );
      RTConfiguration.logParameter( "listener", listener );
    }
    
    // Declared outside the loop because its final value tells whether a match was found.
    int i;
    
    // Linear scan with equals; the loop breaks on the first equal listener, leaving i below the
    // list size.
    for ( i = 0; i < this.listeners.size(); i++ )
      if ( ((PrintServiceAttributeListener)this.listeners.get( i )).equals( listener ) )
        break;
    
    // i equal to the size means no equal listener was found, so each listener is added at most
    // once.
    if ( i >= this.listeners.size() )
      this.listeners.add( listener );
  }

  public synchronized void removePrintServiceAttributeListener( PrintServiceAttributeListener listener )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:removePrintServiceAttributeListener()" );
      RTConfiguration.logParameter( "listener", listener );
    }
    
    // List.remove(Object) drops the first equal entry; removing a listener that was never added
    // leaves the list unchanged.
    this.listeners.remove( listener );
  }

  /**
   * Builds a new set on each call with constant values, so the service reports IDLE and
   * ACCEPTING_JOBS even while jobs run.
   */
  public PrintServiceAttributeSet getAttributes()
  {
    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintService:getAttributes()" );

    PrintServiceAttributeSet attributes;

    attributes = new HashPrintServiceAttributeSet();

    attributes.add( PrinterState.IDLE );
    attributes.add( PrinterIsAcceptingJobs.ACCEPTING_JOBS );
    attributes.add( new PrinterName( getName(), Locale.getDefault() ) );

    return attributes;
  }

  public PrintServiceAttribute getAttribute( Class category )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:getAttribute()" );
      RTConfiguration.logParameter( "category", category );
    }
    // Answers only the three categories placed in getAttributes; any other category, including
    // null, yields null.
    if ( PrinterState.class.equals( category ) )
    {
      return PrinterState.IDLE;
    }
    else if ( PrinterIsAcceptingJobs.class.equals( category ) )
    {
      return PrinterIsAcceptingJobs.ACCEPTING_JOBS;
    }
    else if ( PrinterName.class.equals( category ) )
    {
      return new PrinterName( getName(), Locale.getDefault() );
    }
    else
      return null;

  }

  public DocFlavor[] getSupportedDocFlavors()
  {
    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintService:getSupportedDocFlavors()" );

    return eFORMzPrintService.supportedFlavors;
  }

  public boolean isDocFlavorSupported( DocFlavor flavor )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:isDocFlavorSupported()" );
      RTConfiguration.logParameter( "flavor", flavor );
    }
    // Compares references to the two shared constants, so null or a separately constructed but
    // equal DocFlavor returns false.
    if ( flavor != DocFlavor.SERVICE_FORMATTED.PRINTABLE && flavor != DocFlavor.SERVICE_FORMATTED.PAGEABLE )
      return false;
    else
      return true;
  }

  /**
   * These twelve categories are repeated in isAttributeCategorySupported, getDefaultAttributeValue
   * and getSupportedAttributeValues, and the four lists must stay in agreement.
   */
  public Class[] getSupportedAttributeCategories()
  {
    if ( RTConfiguration.isVerbose() )
      RTConfiguration.logMethod( "eFORMzPrintService:getSupportedAttributeCategories()" );

    Class[] categories;
    
    categories = new Class[ 12 ];
    
    categories[ 0 ] = Chromaticity.class;
    categories[ 1 ] = Copies.class;
    categories[ 2 ] = JobName.class;
    categories[ 3 ] = Media.class;
    categories[ 4 ] = MediaName.class;
    categories[ 5 ] = MediaSizeName.class;
    categories[ 6 ] = OrientationRequested.class;
    categories[ 7 ] = RequestingUserName.class;
    categories[ 8 ] = PrintQuality.class;
    categories[ 9 ] = PrinterMakeAndModel.class;
    categories[ 10 ] = PrinterResolution.class;
    categories[ 11 ] = PageRanges.class;
    
    return categories;
  }

  public boolean isAttributeCategorySupported( Class category )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:isAttributeCategorySupported()" );
      RTConfiguration.logParameter( "category", category );
    }

    // Must accept exactly the categories of getSupportedAttributeCategories; null or any other
    // class falls through to false.
    if ( Chromaticity.class.equals( category ) )
      return true;
    else if ( Copies.class.equals( category ) )
      return true;
    else if ( JobName.class.equals( category ) )
      return true;
    else if ( Media.class.equals( category ) )
      return true;
    else if ( MediaName.class.equals( category ) )
      return true;
    else if ( MediaSizeName.class.equals( category ) )
      return true;
    else if ( OrientationRequested.class.equals( category ) )
      return true;
    else if ( RequestingUserName.class.equals( category ) )
      return true;
    else if ( PrintQuality.class.equals( category ) )
      return true;
    else if ( PrinterMakeAndModel.class.equals( category ) )
      return true;
    else if ( PrinterResolution.class.equals( category ) )
      return true;
    else if ( PageRanges.class.equals( category ) )
      return true;
    else
      return false;
  }

  public Object getDefaultAttributeValue( Class category )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:getDefaultAttributeValue()" );
      RTConfiguration.logParameter( "category", category );
    }

    // Defaults are one copy, letter-size white media, portrait, high quality, 600 by 600 dpi and
    // pages 1 through Integer.MAX_VALUE, which covers every page; the Media category is answered
    // with a MediaName, MediaSizeName with a size name.
    if ( Chromaticity.class.equals( category ) )
      return Chromaticity.MONOCHROME;
    else if ( Copies.class.equals( category ) )
      return new Copies( 1 );
    else if ( JobName.class.equals( category ) )
      return new JobName( "eFORMz", Locale.getDefault() );
    else if ( Media.class.equals( category ) )
      return MediaName.NA_LETTER_WHITE;
    else if ( MediaName.class.equals( category ) )
      return MediaName.NA_LETTER_WHITE;
    else if ( MediaSizeName.class.equals( category ) )
      return MediaSizeName.NA_LETTER;
    else if ( OrientationRequested.class.equals( category ) )
      return OrientationRequested.PORTRAIT;
    else if ( RequestingUserName.class.equals( category ) )
      return new RequestingUserName( "eFORMz", Locale.getDefault() );
    else if ( PrintQuality.class.equals( category ) )
      return PrintQuality.HIGH;
    else if ( PrinterMakeAndModel.class.equals( category ) )
      return new PrinterMakeAndModel( "eFORMz", Locale.getDefault() );
    else if ( PrinterResolution.class.equals( category ) )
      return new PrinterResolution( 600, 600, PrinterResolution.DPI );
    else if ( PageRanges.class.equals( category ) )
      return new PageRanges( 1, Integer.MAX_VALUE );
    else
      return null;
  }

  public Object getSupportedAttributeValues( Class category, DocFlavor flavor, AttributeSet attributes )
  {
    if ( RTConfiguration.isVerbose() )
    {
      RTConfiguration.logMethod( "eFORMzPrintService:getSupportedAttributeValues()" );
      RTConfiguration.logParameter( "category", category );
      RTConfiguration.logParameter( "flavor", flavor );
      RTConfiguration.logParameter( "attributes", attributes );
    }

    // Answers take one of four shapes, an array of allowed constants, a CopiesSupported range, a
    // single sample object or null, and isAttributeValueSupported handles exactly these; flavor
    // and attributes are only logged.
    if ( Chromaticity.class.equals( category ) )
      return eFORMzPrintService.supportedChromaticities;
    else if ( Copies.class.equals( category ) )
      return new CopiesSupported( 1, 99 );
    else if ( JobName.class.equals( category ) )
      return null;
    else if ( Media.class.equals( category ) )
      return eFORMzPrintService.supportedMediaSizes;
    else if ( MediaName.class.equals( category ) )
      return eFORMzPrintService.supportedMediaNames;
    else if ( MediaSizeName.class.equals( category ) )
      return eFORMzPrintService.supportedMediaSizes;
    else if ( OrientationRequested.class.equals( category ) )
      return eFORMzPrintService.supportedOrientations;
    else if ( RequestingUserName.class.equals( category ) )
    {
      StackTraceElement[] stack;

      // Logs the stack frame at index 1, normally this method, with "not implemented" at the
      // minimum level before returning null.
      if ( ( stack = Thread.currentThread().getStackTrace() ) != null && stack.length > 2 )
        RTConfiguration.log( stack[ 1 ].toString() + " not implemented", LoggingLevel.minimum );
      return null;
    }
    else if ( PrintQuality.class.equals( category ) )
      return eFORMzPrintService.supportedQualities;
    else if ( PrinterMakeAndModel.class.equals( category ) )
      return new PrinterMakeAndModel( "eFORMz", Locale.getDefault() );
    else if ( PrinterResolution.class.equals( category ) )
      return new PrinterResolution( 600, 600, PrinterResolution.DPI );
    else if ( PageRanges.class.equals( category ) )
      return new PageRanges( 1, Integer.MAX_VALUE );
    else
      return null;
  }

  /**
   * Each private helper returns the same value as the matching branch of
   * getSupportedAttributeValues.
   */
  private static Object getSupportedChromaticity()
  {
    return eFORMzPrintService.supportedChromaticities;
  }

  private static Object getSupportedCopies()
  {
    return new CopiesSupported( 1, 99 );
  }

  private static Object getSupportedJobName()
  {
    return null;
  }

  private static Object getSupportedMediaName()
  {
    return eFORMzPrintService.supportedMediaNames;
  }

  private static Object getSupportedMediaSizeName()
  {
    return eFORMzPrintService.supportedMediaSizes;
  }

  private static Object getSupportedOrientationRequested()
  {
    return eFORMzPrintService.supportedOrientations;
  }

  private static Object getSupportedRequestingUserName()
  {
    StackTraceElement[] stack;

    // Same logging as the RequestingUserName branch of getSupportedAttributeValues.
    if ( ( stack = Thread.currentThread().getStackTrace() ) != null && stack.length > 2 )
      RTConfiguration.log( stack[ 1 ].toString() + " not implemented", LoggingLevel.minimum );
    return null;
  }

  private static Object getSupportedPrintQuality()
  {
    return eFORMzPrintService.supportedQualities;
  }

  public boolean isAttributeValueSupported( Attribute attribute, DocFlavor flavor, AttributeSet attributes )
  {
    Object values;

    // A null attribute throws NullPointerException here, since its category is read first.
    values = getSupportedAttributeValues( attribute.getCategory(), flavor, attributes );

    // A supported category without listed values, such as the job name, accepts any value.
    if ( values == null )
      return isAttributeCategorySupported( attribute.getCategory() );

    // Array answer: supported only if an element equals the attribute, so LANDSCAPE passes and
    // REVERSE_PORTRAIT fails; a CopiesSupported answer instead tests the count, so Copies(5)
    // passes and Copies(100) fails against 1 to 99.
    if ( Object[].class.isAssignableFrom( values.getClass() ) )
    {
      for ( Object value : (Object[])values )
        if ( attribute.equals( value ) )
          return true;

      return false;
    }
    else if ( values instanceof CopiesSupported )
      return ( (CopiesSupported)values ).contains( (Copies)attribute );
    else
    {
      // A single value object stands for every value of its class.
      if ( attribute.getClass().equals( values.getClass() ) )
        return true;
      else
        return false;
    }
  }

  /**
   * Logs "not implemented" the same way and returns null, which the PrintService contract reads as
   * every requested attribute being supported.
   */
  public AttributeSet getUnsupportedAttributes( DocFlavor flavor, AttributeSet attributes )
  {
    StackTraceElement[] stack;

    if ( ( stack = Thread.currentThread().getStackTrace() ) != null && stack.length > 2 )
      RTConfiguration.log( stack[ 1 ].toString() + " not implemented", LoggingLevel.minimum );
    return null;
  }
  
  public ServiceUIFactory getServiceUIFactory() 
  { 
      // Null tells callers that no service-specific user interface is offered.
      return null; 
  }
  
  public String getOutputFormat() 
  { 
      // The MIME type string this stream service reports as its output format.
      return "application/octect-stream"; 
  }}
