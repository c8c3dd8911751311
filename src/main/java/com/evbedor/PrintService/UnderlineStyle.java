/*
 * Lists the underline styles, each with a display label; none is the default.
 */
package com.evbedor.PrintService;

public enum UnderlineStyle {
                  none("None"),
                  singleSolid("Single Solid"),
                  doubleSolid("Double Solid");
                  
    private String label;
    private UnderlineStyle(String label) {
      this.label = label;
    }
    
    /**
     * Printing a constant yields its label, for example "Single Solid" instead of singleSolid.
     */
    public final String toString() { return this.label; }
    
    public static UnderlineStyle DefaultValue() {
    	return UnderlineStyle.none;
    }
}
