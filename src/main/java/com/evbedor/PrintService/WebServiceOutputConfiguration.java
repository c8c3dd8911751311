/*
 * Describes a web-service output target, built from a DOM configuration element. The static open
 * method reads the Url and ContentType attributes, with an empty string as the fallback, and
 * converts each RequestHeader element into a RequestHeaderConfiguration. toString flattens the
 * result into a one-line summary.
 */
package com.evbedor.PrintService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebServiceOutputConfiguration extends OutputConfiguration {
    private String url;
    private String contentType;
    /**
     * Raw list whose entries are cast to RequestHeaderConfiguration by toString. It stays null on
     * a directly constructed instance until setHeaders is called, but open always assigns a list.
     */
    private List headers = null;

    public static final String AttributeUrl = "Url";
    public static final String AttributeContentType = "ContentType";

    public WebServiceOutputConfiguration() {
        super(OutputType.ws);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List getHeaders() {
        return headers;
    }

    public void setHeaders(List headers) {
        this.headers = headers;
    }

    public static WebServiceOutputConfiguration open(Element configuration) {
        WebServiceOutputConfiguration webserviceConfiguration = new WebServiceOutputConfiguration();
        webserviceConfiguration.url = Utilities.getAttributeValue(configuration, AttributeUrl, "");
        webserviceConfiguration.contentType = Utilities.getAttributeValue(configuration, AttributeContentType, "");

        NodeList headers = null;
        // getElementsByTagName matches RequestHeader elements at any depth below configuration, in
        // document order, and not only direct children.
        if ((headers = configuration.getElementsByTagName("RequestHeader")) != null && headers.getLength() > 0) {
            int length = headers.getLength();
            webserviceConfiguration.headers = new ArrayList(length);
            Element header = null;
            for(int count = 0; count < length; count++) {
                header = (Element) headers.item(count);
                webserviceConfiguration.headers.add(RequestHeaderConfiguration.open(header));
            }
        } else {
            // An empty list rather than null, so code using open's result can iterate headers
            // without a null check.
            webserviceConfiguration.headers = new ArrayList(0);
        }

        return webserviceConfiguration;
    }

    @Override
    public String toString() {
        StringBuilder display = new StringBuilder();
        display.append("URL=").append(this.getUrl()).append(", ContentType=").append(this.getContentType());

        List headers = this.getHeaders();
        if (headers != null && headers.size() > 0) {
            StringBuilder headerDisplay = new StringBuilder();
            RequestHeaderConfiguration config = null;
            Iterator hdrs = headers.iterator();
            while (hdrs.hasNext()) {
                // Any entry that is not a RequestHeaderConfiguration, for example one added via
                // setHeaders, throws ClassCastException here.
                config = (RequestHeaderConfiguration)hdrs.next();
                if (headerDisplay.length() > 0) {
                    headerDisplay.append(", ");
                }
                headerDisplay.append(config.getName()).append("=").append(config.getValue());
            }

            // The Headers part is omitted when the list is null or empty, so a full result reads
            // like "URL=u, ContentType=c, Headers={A=1, B=2}".
            display.append(", Headers={").append(headerDisplay).append("}");
        }

        return display.toString();
    }
}
