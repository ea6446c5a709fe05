// Stand-in for the platform's HTTP header view (com.glide.communications).
package com.glide.communications;

/**
 * One HTTP header line.
 */
public interface IHTTPHeader {

    String getName();

    String getValue();
}
