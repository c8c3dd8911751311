/*
 * Streams XML to an output stream, encoding each fragment as UTF-8 as soon as it is written. The
 * open element is kept in currentElement and its ancestors on tagStack. startTagOpen marks a start
 * tag whose ">" is still pending, so attributes can be added only until a child, CDATA or an end
 * tag is written. Calls must nest: writeStartElement, then writeAttribute, then children or CDATA,
 * then writeEndElement. Failures in methods that declare no exceptions reach the caller unchanged
 * through rethrowUnchecked.
 */
package com.evbedor.PrintService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Stack;

public class XMLOutputter {
	private Charset charset = Charset.forName("UTF-8");

  private OutputStream out;
  private Stack tagStack = new Stack();
  /**
   * While true, writeAttribute is allowed; any other write first closes the tag with ">".
   */
  private boolean startTagOpen = false;
  private String currentElement = null;
  private static final char[] SPECIAL_CHARS = {'<', '>', '"', '\'', '&'};
  /**
   * Matched to SPECIAL_CHARS by index; escape adds the closing ";".
   */
  private static final String[] ESCAPES = {"&lt", "&gt", "&quot", "&apos", "&amp"};

  public XMLOutputter(OutputStream out) {
    this.out = out;
  }

  public void writeStartElement(String element) throws IOException {
    if (startTagOpen) {
      write(">");
      startTagOpen = false;
    }

    // The parent is saved so writeEndElement can make it current again.
    if (currentElement != null) {
      tagStack.push(currentElement);
    }

    write("<" + element);
    startTagOpen = true;
    currentElement = element;
  }

  public void writeEndElement() {
    try {
      if (currentElement != null) {
        if (startTagOpen) {
          write(">");
          startTagOpen = false;
        }

        // Each end tag ends a line. After the root is closed, currentElement is null and another
        // call fails.
        write("</" + currentElement + ">\n");
        if (!tagStack.empty()) {
          currentElement = (String)tagStack.pop();
        } else {
          currentElement = null;
        }
      }
      else {
        throw new Exception("There is no open element");
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public void writeAttribute(String attributeName, String value) {
  	try {
      if (currentElement != null && startTagOpen) {
        write(" " + attributeName + "=\"" + escape(value, SPECIAL_CHARS, ESCAPES) + "\"");
      } 
      else {
				throw new Exception("There is no open element or the current open element's attributes are closed");
			}
    } 
    catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public void writeCData(String cData) {
  	try {
      if (currentElement != null) {
        if (startTagOpen) {
          write(">");
          startTagOpen = false;
        }

        // A "]]>" inside the data is split across two CDATA sections
        write("<![CDATA[" + String.valueOf(cData).replace("]]>", "]]]]><![CDATA[>") + "]]>");
      }
      else {
        throw new Exception("There is no open element");
      }
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  public void flush() throws IOException {
    out.flush();
  }

  public void close() throws IOException {
    out.close();
  }

  private void write(String s) throws IOException {
  	
		// The encoded buffer may have spare capacity, so only limit() bytes are copied and
		// written.
		ByteBuffer buffer = charset.encode(s);
		
		byte [] bytes = new byte[buffer.limit()];
		buffer.get(bytes);
    out.write(bytes);
  }

  private static String escape(String s, char[] specialChars, String[] escapes) {
    String encoded = "";

    // Each character is checked against the five specials, so "a<b" becomes "a&lt;b" and a quote
    // cannot end the attribute value.
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);

      int j;
      for (j = 0; j < specialChars.length; ++j) {
        if (c == specialChars[j]) {
          break;
        }
      }

      if (j < specialChars.length) {
        encoded = encoded + escapes[j] + ";";
      } else {
        encoded = encoded + c;
      }
    }

    return encoded;
  }

    // Throws any Throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is erased, so the original exception, checked or not, is thrown as is; the
        // return type only lets callers write throw.
        throw (T) throwable;
    }
}
